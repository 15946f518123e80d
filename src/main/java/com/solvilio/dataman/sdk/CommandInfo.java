package com.solvilio.dataman.sdk;

import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 * Represents the information that we have regarding a send command call.
 */
class CommandInfo implements AsyncResult, Runnable {
	// give this class something to synchronize
 	private final Object lockObject = new Object();
 
 	// save the id of the command 
	private int mId;
	
	// save the command
	private String mCommand;
	
	// save the optional binary data to be sent with the command
	private byte[] mBinaryData;
	
	// save the optional timeout for the command.
	private int mTimeout;
	
	// whether or not this command expects a binary data response, e.g. for image commands
	private boolean mExpectBinaryResponse;
	
	// save the optional callback function passed by the caller.
	DataManSystem.OnResponseReceivedListener mOnResponseReceivedListener;
	
	// the container DataManSystem object.
	DataManSystem mDataManSystem;
	
	// the DmccResponse object was created with the completion of this command.
	DmccResponse mResponse;
	
	/**
	 * Only ever goes from false to true, once, under lockObject. Volatile so isCompleted() and the
	 * unlocked check in run() see the change without taking the lock.
	 */
	private volatile boolean mCompleted;
	/**
	 * Set only by setError(); stays null when the command completes with a response.
	 */
	private Exception mException;
	
	// This is used to be able to assert how long the system took to return a response.
	// The start time is taken when the command object is created.
	protected Date mStartTime;
	private Date mCompletionTime;

	/**
	 * getCurrentDate() is overridable and runs inside this constructor, so an override executes
	 * before any subclass fields are initialized.
	 */
	CommandInfo(final DataManSystem dataManSystem, final int id, final String command, final byte[] binaryData, final int timeout, final boolean expectBinaryResponse, final DataManSystem.OnResponseReceivedListener onResponseReceivedListener)
	{
		mDataManSystem = dataManSystem;
		mId = id;
		mCommand = command;
		mBinaryData = binaryData;
		mTimeout = timeout;
		mExpectBinaryResponse = expectBinaryResponse;
		mOnResponseReceivedListener = onResponseReceivedListener;
		mStartTime = getCurrentDate();
	}
	
	/**
	 * Logging is skipped when there is no logger or it is disabled; mDataManSystem must not be
	 * null.
	 */
	private void log(final String tag, final String value)
	{
		final Logger logger = mDataManSystem.getLogger();
		if(logger != null && logger.isEnabled())
			logger.log(tag, value);
	}
	
	/**
	 * The listener is posted to the DataManSystem handler rather than called directly. It
	 * therefore runs on that handler's thread, after the lock held by setComplete()/setError() has
	 * been released.
	 */
	private void raiseUserCallback()
	{
		if(mOnResponseReceivedListener != null)
		{
			mDataManSystem.getHandler().post(new Runnable()
			{
				@Override
				public void run() {
					// Read the field once so the null check and the call use the same value.
					final DataManSystem.OnResponseReceivedListener onResponseReceivedListener = mOnResponseReceivedListener;
					if(onResponseReceivedListener != null)
						onResponseReceivedListener.onResponseReceived(mDataManSystem, mResponse);
				}
			});
		}
	}
		
	@Override
	public DmccResponse get() throws InterruptedException {
		synchronized(lockObject)
		{
			while(!mCompleted)
			{	
				log("CommandInfo.get", String.format("Waiting for command \"%s\" [#%d] to complete.", mCommand, mId));
				// Ends with the notifyAll() in setComplete() or setError(); a wakeup before that
				// waits again. There is no time limit.
				lockObject.wait();
			}
		}

		return mResponse;
	}

	@Override
	public DmccResponse get(long timeoutInMilliseconds) throws InterruptedException, TimeoutException {
		synchronized(lockObject)
		{
			if(!mCompleted)
			{	
				log("CommandInfo.get",  String.format("Waiting for command \"%s\" [#%d] to complete with timeout = %d.", mCommand, mId, timeoutInMilliseconds));
				// Per Object.wait, 0 means wait with no limit and a negative value throws
				// IllegalArgumentException. A wakeup before completion waits again for the time left.
				long end = System.currentTimeMillis() + timeoutInMilliseconds;
				long left = timeoutInMilliseconds;
				do {
					lockObject.wait(left);
					left = timeoutInMilliseconds == 0 ? 0 : end - System.currentTimeMillis();
				} while(!mCompleted && (timeoutInMilliseconds == 0 || left > 0));
				
				// The command stays in the pending commands; only this caller stops waiting.
				if(!mCompleted)
				{
					log("CommandInfo.get", String.format("Waiting timed out for command \"%s\" [#%d]", mCommand, mId));
					throw new TimeoutException();
				}
			}
		}

		return mResponse;
	}

	/**
	 * @return the binary data that's part of this command.
	 */
	byte[] getBinaryData() 
	{
		return mBinaryData;
	}

	/**
	 * @return gets the command itself as a string.
	 */
	String getCommand() 
	{
		return mCommand;
	}
	
	/**
	 * This is basically a hook to be able to adjust the time returned.
	 * @return The current date / time
	 */
	protected Date getCurrentDate()
	{
		return new Date();
	}
	
	/**
	 * @return gets the exception that happened.
	 */
	Exception getException()
	{
		return mException;
	}

	/**
	 * @return whether or not the command expects a binary data response, e.g. for commands to acquire the image.
	 */
	boolean getExpectBinaryResponse() 
	{
		return mExpectBinaryResponse;
	}

	/**
	 * Gets the id for this command.  Good for identifying a command in the log file.
	 * @return the id of the command.
	 */
	int getId() 
	{
		return mId;
	}

	/**
	 * @return gets the timeout that was set for the command.
	 */
	int getTimeout() 
	{
		return mTimeout;
	}

	/**
	 * Determines if the request has completed.  Also can be completed if there is an error.
	 * @return whether or not the command has completed.
	 */
	@Override
	public boolean isCompleted() 
	{
		return mCompleted;
	}

	/**
	 *  Will be called if the command times out.
	 */
	@Override
	public void run()
	{
		// Timeout task. Removing from pending commands under the lock decides who finishes the
		// command; null means another path already removed it.
		if(!mCompleted)
		{
			synchronized(lockObject)
			{
				// remove the command from the pending commands.
				// if it returns null, then the command has already finished some other way.
				if(mDataManSystem.getPendingCommands().remove(mId) == null)
					return;
			}

			log("CommandInfo.run", String.format("Command \"%s\" [#%d] timed out, removing from queue.", mCommand, mId));
			
			// setError() takes the lock again and does nothing if the command completed in the
			// meantime.
			setError(new TimeoutException());
		}
	}
		
	/**
	 * Signifies that the command completed with a normal response from the camera.
	 * i.e. the response may indicate an error
	 * @param response: The DmccResponse object that has been created for this command.
	 */
	void setComplete(DmccResponse response) 
	{
		synchronized(lockObject)
		{
			// The first of setComplete()/setError() wins; later calls are ignored.
			if(mCompleted)
				return;
			
			log("CommandInfo.setComplete", String.format("Command \"%s\" [#%d] completed successfully.", mCommand, mId));
			
			// Roundtrip is completion minus start, e.g. start 1000 ms, completion 1250 ms gives
			// 250 ms. The response must not be null.
			mCompletionTime = getCurrentDate();
			mResponse = response;
	
			// set roundtrip time.
			mResponse.setCommandRoundtripTime(mCompletionTime.getTime() - mStartTime.getTime());
			
			// Set after the response and time are stored, so a thread that sees true also sees
			// mResponse.
			mCompleted = true;
	
			lockObject.notifyAll();
			
			//raise user callback, if any
			raiseUserCallback();
		}
	}

	/**
	 * Signifies that the command completed with an error, i.e. timeout or exception or data parsing errors.
	 * @param exception: an exception that represents why the command ended in an error.
	 */
	void setError(Exception exception)
	{
		synchronized(lockObject)
		{
			if(mCompleted)
				return;
			
			log("CommandInfo.setError", String.format("Command \"%s\" [#%d] completed with error.", mCommand, mId));
	
			mCompletionTime = getCurrentDate();
			mException = exception;
			// A failed command still yields a non-null response that wraps the exception, so get()
			// never returns null after completion.
			mResponse = new DmccResponse(exception);

			// set the response roundtrip time.
			mResponse.setCommandRoundtripTime(mCompletionTime.getTime() - mStartTime.getTime());
			
			mCompleted = true;
	
			lockObject.notifyAll();
			
			//raise user callback, if any
			raiseUserCallback();
		}
	}
}
