/*
 * Runs a command-and-reply session with a reader over an AbstractSystemConnector and turns the
 * reader's unsolicited messages into listener events. connect() starts a background handshake that
 * sends setup commands synchronously and only then sets the state to Connected. Each outgoing
 * command becomes a CommandInfo, keyed by a process-wide id in mPendingCommands and handed to the
 * connector; once written, onCommandInfoHandled schedules its timeout on mTimeoutExecutor.
 * Incoming bytes arrive as READ messages on an Android Handler and go through parseReadBuffer into
 * the shared DmccParser. processIncomingMessage then either completes the pending command with the
 * matching id or, for id -1, raises an event through EventDispatcher on mHandler. Each read
 * restarts a one-shot heartbeat, and disconnect or cleanupConnection fails every pending command
 * and shuts both executors down.
 */
package com.solvilio.dataman.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.exceptions.DataManException;
import com.solvilio.dataman.sdk.exceptions.DataManOperationException;
import com.solvilio.dataman.sdk.exceptions.IncorrectChecksumException;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.OperationCanceledException;
import com.solvilio.dataman.sdk.exceptions.ParameterRejectedException;
import com.solvilio.dataman.sdk.exceptions.SystemOfflineException;
import com.solvilio.dataman.sdk.exceptions.UnknownErrorException;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Implements the writer-task listener because this object passes itself to writeCommandInfo, and
 * the connector reports back through onCommandInfoHandled once the command has been written.
 */
public class DataManSystem implements AbstractSystemConnector.CommandInfoWriterTaskListener {
	public interface OnBatchCommandsCompletedListener {
		void onBatchCommandsCompleted(DataManSystem system);
	}

	/**
	 * Receives progress for incoming binary blocks only. It fires with 0 when a block starts, with
	 * the stored byte count at the 4096 checkpoint in parseReadBuffer, and with the total size
	 * when the block completes.
	 */
	public interface OnBinaryDataTransferProgressListener {
		void onBinaryDataTransferProgress(DataManSystem system, TransferDirection transferDirection, int totalBinaryDataSize, int progress);
	}

	public interface OnCodeQualityDataArrivedListener {
		void onCodeQualityDataArrived(DataManSystem system, String codeQuality);
	}

	public interface OnConnectedListener {
		void onConnected(DataManSystem system);
	}

	public interface OnConnectionErrorListener {
		void onConnectionError(DataManSystem system, Exception ex);
	}

	public interface OnDisconnectedListener {
		void onDisconnected(DataManSystem system);
	}

	public interface OnHeartbeatResponseMissedListener {
		void onHeartbeatResponseMissed(DataManSystem system);
	}

	public interface OnImageArrivedListener {
		void onImageArrived(DataManSystem system, int commandId, Bitmap image);
	}

	public interface OnImageDataArrivedListener {
		void onImageDataArrived(DataManSystem system, int commandId, byte[] imageData);
	}

	public interface OnImageGraphicsArrivedListener {
		void onImageGraphicsArrived(DataManSystem system, int commandId, String imageGraphics);
	}

	public interface OnLiveImageArrivedListener {
		void onLiveImageArrived(DataManSystem system, Bitmap image);
	}

	/**
	 * Fires for each incoming byte after which the parser is in its ERROR state.
	 */
	public interface OnOffProtocolByteReceivedListener {
		void onOffProtocolByteReceived(DataManSystem system, byte offProtocolByte);
	}

	/**
	 * The string is the decoded binary block when expect-read-string-as-response is set; otherwise
	 * it is the message payload itself.
	 */
	public interface OnReadStringArrivedListener {
		void onReadStringArrived(DataManSystem system, int commandId, String result);
	}

	public interface OnResponseReceivedListener {
		void onResponseReceived(DataManSystem system, DmccResponse result);
	}

	public interface OnStatusEventArrivedListener {
		void onStatusEventArrived(DataManSystem system, String statusEvent);
	}

	public interface OnSystemWentOfflineListener {
		void onSystemWentOffline(DataManSystem system);
	}

	public interface OnSystemWentOnlineListener {
		void onSystemWentOnline(DataManSystem system);
	}

	public interface OnTrainingResultArrivedListener {
		void onTrainingResultArrived(DataManSystem system, String trainingResult);
	}

	public interface OnXmlResultArrivedListener {
		void onXmlResultArrived(DataManSystem system, int commandId, String xmlResult);
	}

	public interface OnXmlStatisticsArrivedListener {
		void onXmlStatisticsArrived(DataManSystem system, String xmlStatistics);
	}

	/**
	 * Static, so every DataManSystem in the process takes ids from the same counter. Ids from
	 * different systems therefore do not repeat until the counter wraps.
	 */
	private static final AtomicInteger internalCommandId = new AtomicInteger(0);

	/**
	 * Guards only the check-and-set of the connection state in connect and disconnect, so two
	 * callers cannot both start a connect or a disconnect.
	 */
	protected final Object lockObject = new Object();

	final AbstractSystemConnector mConnector;
	/**
	 * Volatile because the state is written by the connect and disconnect worker threads and by
	 * the handler callback, and is read from caller threads. Normal flow is Disconnected,
	 * Connecting, Connected, then Disconnecting and back to Disconnected.
	 */
	volatile ConnectionState mConnectionState = ConnectionState.Disconnected;
	/**
	 * A new parser is created on every connect, and parseReadBuffer needs one to exist. Its state
	 * carries across buffers, so a message split over several reads is still assembled correctly.
	 */
	DmccParser mParser;

	@SuppressLint("UseSparseArrays")
	private final Map<Integer, CommandInfo> mPendingCommands = Collections.synchronizedMap(new HashMap<Integer, CommandInfo>());
	/**
	 * Kept even while disconnected. connect re-applies a non-null value to the reader during its
	 * handshake.
	 */
	EnumSet<ResultType> mResultTypes;
	private final Handler mHandler;

	/**
	 * Created on each connect. It runs each written CommandInfo after that command's timeout, and
	 * cleanupConnection shuts it down.
	 */
	ScheduledExecutorService mTimeoutExecutor;
	/**
	 * Also hosts the 30-second battery reporter when battery reporting is enabled.
	 */
	ScheduledExecutorService mHeartbeatExecutor;
	boolean mHeartbeatEnabled;
	int mHeartbeatInterval;
	/**
	 * The most recently scheduled one-shot heartbeat, which cancelHeartbeat may cancel before it
	 * runs.
	 */
	private ScheduledFuture mHeartbeatFuture;
	boolean mLiveImageEnabled;
	/**
	 * Used both to encode outgoing commands, via the connector, and to decode string payloads
	 * taken from binary blocks.
	 */
	private Charset mCharset = StandardCharsets.US_ASCII;
	Context applicationContext;
	int mTimeout;
	/**
	 * Only the MX connector branch of the constructor creates this. retrieveBatteryStateFromDms
	 * re-posts itself on it every 60 seconds.
	 */
	Handler batteryUpdateHandler;
	private String mExtraHeaderData;
	final EventDispatcher mEventDispatcher;
	private DataManDeviceClass mDeviceClass;
	/**
	 * Decides whether a READ_STRING message is followed by a binary block whose length is its
	 * payload, or whether it carries the read string directly in the payload.
	 */
	private boolean mExpectReadStringAsResponse;
	/**
	 * When false, a disconnect or a failed handshake cleans up this system but leaves the
	 * connector open.
	 */
	final boolean handleConnectorDisconnect;
	boolean mFlushBufferEnabled = true;
	/**
	 * A reply whose command id equals this value closes the connection instead of completing a
	 * command. A value of -1 means none, and messages with id -1 are routed to auto-responses
	 * before this is checked.
	 */
	private int mDisconnectCommandId = -1;
	/**
	 * Passed to the connector with every write. The camera connector turns it off.
	 */
	private boolean writeBinaryDataInChunks = true;


	/**
	 * FIFO of batch commands. The head is sent, and after its reply it is removed and the next one
	 * is sent. disconnect clears the list.
	 */
	final List<String> batchDmccCommands = Collections.synchronizedList(new ArrayList<String>());


	ScheduledFuture mBatteryReporterFuture;
	boolean mBatteryReporterEnabled;
	/**
	 * Each run asks the reader for its battery charge. The reply listener posts this runnable
	 * again after 60 s, which forms the MX battery loop.
	 */
	final Runnable batteryStateUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			retrieveBatteryStateFromDms();
		}
	};

	/**
	 * Defaults to managing the connector's lifetime, with no outer handler callback.
	 */
	DataManSystem(Context context, AbstractSystemConnector connector, Handler handler) {
		this(context, connector, true, handler, null);
	}

	/**
	 * new Handler(callback) binds to the Looper of the thread that runs this constructor. READ and
	 * DISCONNECTED messages from the connector are therefore handled on that thread, which must
	 * have a Looper.
	 */
	DataManSystem(Context context, AbstractSystemConnector connector, boolean handleConnectorDisconnect, Handler handler, Handler.Callback handlerCallback) {
		final DataManSystemHandlerCallback innerHandlerCallback = new DataManSystemHandlerCallback(handlerCallback);
		final Handler inputHandler = new Handler(innerHandlerCallback);
		connector.setConnectionHandler(new AndroidSystemConnectorMessageHandler(inputHandler));
		if (context != null) {
			this.applicationContext = context.getApplicationContext();
		}
		this.mConnector = connector;
		this.handleConnectorDisconnect = handleConnectorDisconnect;
		// Events go to the main thread unless a handler is supplied.
		this.mHandler = (handler == null) ? new Handler(Looper.getMainLooper()) : handler;
		mEventDispatcher = new EventDispatcher(mHandler);
		// Defaults are a 5000 ms command timeout and a 2000 ms heartbeat interval.
		this.mTimeout = 5000;
		this.mHeartbeatInterval = 2000;

		// The device class and per-connector behaviour are chosen by connector type. Any other
		// connector leaves mDeviceClass null.
		if (connector instanceof MXConnectServiceConnector) {
			mDeviceClass = DataManDeviceClass.MX;
			batteryUpdateHandler = new Handler();
			mBatteryReporterEnabled = true;
		} else if (connector instanceof CameraConnector) {
			mDeviceClass = DataManDeviceClass.PhoneCamera;
			writeBinaryDataInChunks = false;
		} else if (connector instanceof EthernetConnector) {
			mDeviceClass = DataManDeviceClass.Network;
		}
	}

	DataManSystem(AbstractSystemConnector connector) {
		this(null, connector, null);
	}

	DataManSystem(AbstractSystemConnector connector, Handler handler) {
		this(null, connector, handler);
	}

	/**
	 * Handles READ and DISCONNECTED itself and passes other messages to the optional outer
	 * callback. Only READ counts as consumed, so DISCONNECTED is also forwarded to the outer
	 * callback after it has been handled here.
	 */
	class DataManSystemHandlerCallback implements Handler.Callback {
		private final Handler.Callback innerHandlerCallback;

		DataManSystemHandlerCallback(Handler.Callback callback) {
			innerHandlerCallback = callback;
		}

		public boolean handleMessage(Message msg) {
			SystemConnectorMessageType messageType = SystemConnectorMessageType.messageTypeFromCode(msg.what);
			boolean consumed = false;
			if (messageType != null) {
				// Restarting the heartbeat on every read means a heartbeat is sent only after a
				// full interval with no incoming data.
				if (messageType.equals(SystemConnectorMessageType.READ)) {
					consumed = true;
					cancelHeartbeat();
					if (mHeartbeatEnabled) {
						startHeartbeat();
					}
					// The connector delivers READ payloads as byte arrays in msg.obj.
					byte[] buff = (byte[])(msg.obj);
					parseReadBuffer(buff);


				} else if (messageType == SystemConnectorMessageType.DISCONNECTED && mConnectionState != ConnectionState.Disconnected
						&& mConnectionState != ConnectionState.Disconnecting) {
					// This path runs only for a drop that disconnect() did not start, so a
					// disconnect already in progress does not raise a second Disconnected event
					// from here.
					cleanupConnection();
					mConnectionState = ConnectionState.Disconnected;

					mEventDispatcher.raiseDisconnectedEvent(DataManSystem.this);
				}
			}

			if (!consumed && innerHandlerCallback != null) {
				return innerHandlerCallback.handleMessage(msg);
			} else {
				return consumed;
			}

		}
	}

	/**
	 * Cancels only when the delay is still positive, so a heartbeat that is already due or running
	 * is left alone. cancel(false) never interrupts a running task.
	 */
	final void cancelHeartbeat() {
		if (mHeartbeatFuture != null) {
			long delay = mHeartbeatFuture.getDelay(TimeUnit.MILLISECONDS);
			if (delay > 0)
				mHeartbeatFuture.cancel(false);
		}
	}

	/**
	 * Fails each waiting command with OperationCanceledException and empties the map under its
	 * lock. It then shuts down both executors, after which they reject new tasks, which
	 * startHeartbeat tolerates.
	 */
	final void cleanupConnection() {
		log("cleanupConnection", "cleanup started");
		synchronized (mPendingCommands) {
			for (CommandInfo command : mPendingCommands.values()) {
				command.setError(new OperationCanceledException(command.getCommand(), 0));
			}

			mPendingCommands.clear();
		}

		if (mHeartbeatExecutor != null) {
			mHeartbeatExecutor.shutdown();
		}

		if (mTimeoutExecutor != null) {
			mTimeoutExecutor.shutdown();
		}
	}

	/**
	 * Each deprecated factory forwards to DataManSystemFactory with the same arguments.
	 */
	@Deprecated
	public static DataManSystem createDataManSystemForMXDevice(Context context) {
		return DataManSystemFactory.createDataManSystemForMXDevice(context);
	}

	@Deprecated
	public static DataManSystem createDataManSystemForMXDevice(Context context, Handler handler) {
		return DataManSystemFactory.createDataManSystemForMXDevice(context, handler);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverCamera(Context context, int cameraIndex, int compressionQuality) {
		return DataManSystemFactory.createDataManSystemOverCamera(context, cameraIndex, compressionQuality);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverCamera(Context context, int cameraIndex, int compressionQuality, ViewGroup cameraPreviewContainer) {
		return DataManSystemFactory.createDataManSystemOverCamera(context, cameraIndex, compressionQuality, cameraPreviewContainer);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverCamera(Context context, int cameraIndex, int compressionQuality, ViewGroup cameraPreviewContainer, String barcodeTypes) {
		return DataManSystemFactory.createDataManSystemOverCamera(context, cameraIndex, compressionQuality, cameraPreviewContainer, barcodeTypes);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverCamera(Context context, int cameraIndex, int compressionQuality, ViewGroup cameraPreviewContainer, String barcodeTypes, String dmTypes) {
		return DataManSystemFactory.createDataManSystemOverCamera(context, cameraIndex, compressionQuality, cameraPreviewContainer, barcodeTypes, dmTypes);
	}

	/**
	 * The only deprecated factory that builds directly. A SystemConnector that is not an
	 * AbstractSystemConnector causes a ClassCastException here.
	 */
	@Deprecated
	public static DataManSystem createDataManSystemOverConnector(Context context, SystemConnector connector, boolean handleConnectorDisconnect, Handler.Callback callback) {
		return new DataManSystem(context, (AbstractSystemConnector) connector, handleConnectorDisconnect, null, callback);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverEthernet(InetAddress address) {
		return DataManSystemFactory.createDataManSystemOverEthernet(address);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverEthernet(InetAddress inetAddress, int portNumber) {
		return DataManSystemFactory.createDataManSystemOverEthernet(inetAddress, portNumber);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverEthernet(InetAddress inetAddress, int portNumber, Handler messageHandler) {
		return DataManSystemFactory.createDataManSystemOverEthernet(inetAddress, portNumber, messageHandler);
	}

	@Deprecated
	public static DataManSystem createDataManSystemOverEthernet(InetAddress inetAddress, Handler messageHandler) {
		return DataManSystemFactory.createDataManSystemOverEthernet(inetAddress, messageHandler);
	}

	/**
	 * Requests one live image and expects a binary reply. Each reply hands a Bitmap to the
	 * listener, or null on an error status, and then requests the next image while
	 * mLiveImageEnabled is still set. The loop stops when that flag is cleared or when sendCommand
	 * drops the request because the system is not Connected.
	 */
	final void getLiveImage(final ImageFormat format, final ImageSize size, final ImageQuality quality, final OnLiveImageArrivedListener listener) {
		String command = String.format("LIVEIMG.SEND %s %s %s", size.getValue(), format.getValue(), quality.getValue());
		sendCommand(command, null, mTimeout, true, new OnResponseReceivedListener() {
			public void onResponseReceived(DataManSystem system, DmccResponse result) {
				Bitmap image = null;
				if (result.getStatus() == DmccResponseStatusCode.NO_ERROR) {
					image = DmccUtils.retrieveImageFromDmccResponse(result);
				}

				if (listener != null) {
					listener.onLiveImageArrived(system, image);
				}

				if (mLiveImageEnabled) {
					getLiveImage(format, size, quality, listener);
				}
			}
		});
	}

	/**
	 * Resets the counter from MAX_VALUE to 0 before incrementing, so in single-threaded use ids
	 * run from 1 to MAX_VALUE and then wrap back to 1. Example: a counter at MAX_VALUE becomes 0,
	 * and this call returns 1.
	 */
	private int getNextCommandId() {
		internalCommandId.compareAndSet(Integer.MAX_VALUE, 0);

		return internalCommandId.incrementAndGet();
	}

	/**
	 * Adds each type's value once, since an EnumSet holds no duplicates. An empty set gives 0.
	 */
	private int getResultTypesValue(EnumSet<ResultType> resultTypes) {
		int value = 0;
		for (ResultType resultType : resultTypes) {
			value += resultType.getValue();
		}

		return value;
	}

	public static String getVersion() {
		return "2.6.1 (21)";
	}

	/**
	 * Writes through the connector's logger, and does nothing when there is no logger or it is
	 * disabled.
	 */
	final void log(String method, String message) {
		Logger logger = getLogger();
		if (logger != null && logger.isEnabled()) {
			logger.log(method, message);
		}
	}

	/**
	 * Consumes one chunk from the connector, which may hold a fraction of a message or several
	 * messages. Header bytes go to the parser one at a time, while binary blocks are copied in
	 * bulk at the top of the loop.
	 */
	final void parseReadBuffer(byte[] buffer) {
		int readIndex = 0;
		while (true) {
			if (mParser.getState() == DmccParser.DmccParserState.BINARY_DATA) {
				// The bytes still missing from the current block. Example: a 10000-byte block with
				// 6000 stored needs 4000 more.
				int expectedBytes = mParser.getTotalBinaryDataSize() - mParser.getLastDmccMessage().getBinaryData().size();

				int bytesRead = buffer.length - readIndex;

				log("ParserTask.run", "Processing binary data chunk. Data left: " + expectedBytes);
				// Fewer bytes left than the block needs: store them all. readIndex then reaches
				// buffer.length and the loop exits, keeping the parser in BINARY_DATA for the next
				// chunk.
				if (bytesRead < expectedBytes) {
					log("ParserTask.run", "We have less bytes than we need, storing " + bytesRead + " bytes.");
					mParser.storeBinaryDataBytes(buffer, readIndex, bytesRead);
					readIndex += bytesRead;
				} else {
					// The rest of the block is in this buffer. Example: with 4000 needed,
					// readIndex 100 and a buffer of 8192 bytes, the bytes at 100 to 4099 are
					// stored, the message is dispatched, and parsing resumes at 4100.
					log("ParserTask.run", "We have more bytes than we need, storing " + expectedBytes + " bytes.");
					mParser.storeBinaryDataBytes(buffer, readIndex, expectedBytes);
					readIndex += expectedBytes;
					mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, TransferDirection.Incoming, mParser.getTotalBinaryDataSize(), mParser.getTotalBinaryDataSize());
					processIncomingMessage(mParser.getLastDmccMessage());

					// Resets the parser so the next byte starts a new message header.
					mParser.reset();
				}
			}

			// Leaves the loop once the buffer is used up. An empty buffer does nothing unless a
			// block is pending.
			if (readIndex >= buffer.length)
				break;

			mParser.parseByte(buffer[readIndex]);
			if (mParser.getState() == DmccParser.DmccParserState.ERROR) {
				mEventDispatcher.raiseOffProtocolByteReceivedEvent(this, buffer[readIndex]);
			}

			// The header's closing line feed has arrived, so the code decides here whether a
			// binary block follows. The size starts at 0 and is set only for message kinds that
			// carry a length in their payload.
			if (mParser.getState() == DmccParser.DmccParserState.FOOTER_LF) {
				mParser.setTotalBinaryDataSize(0);

				boolean expectBinaryData = false;
				switch (mParser.getLastDmccMessage().getResponseStatusCode()) {
					case IMAGE:
					case STATUS_EVENT:
					case XML_RESULT:
					case CODE_QUALITY_DATA:
					case IMAGE_GRAPHICS:
					case XML_STATISTICS:
						expectBinaryData = true;
						break;
					case READ_STRING:
						// A READ_STRING carries a length only when the system is set to expect
						// read strings as binary responses.
						expectBinaryData = mExpectReadStringAsResponse;
						break;
				}

				try {
					if (expectBinaryData) {
						// The payload is the block length in decimal. For example, "2048" means
						// 2048 binary bytes follow.
						mParser.setTotalBinaryDataSize(Integer.parseInt(mParser.getLastDmccMessage().getPayLoad()));
					} else if (mParser.getLastDmccMessage().getResponseStatusCode() == DmccResponseStatusCode.NO_ERROR) {
						// A successful reply has a block only if its pending command was sent with
						// expectBinaryResponse.
						CommandInfo cmdInfo = mPendingCommands.get(mParser.getLastDmccMessage().getCommandId());
						if (cmdInfo != null && cmdInfo.getExpectBinaryResponse()) {
							mParser.setTotalBinaryDataSize(Integer.parseInt(mParser.getLastDmccMessage().getPayLoad()));
						}
					}
				} catch (NumberFormatException nfe) {
					// A non-numeric payload is treated as having no block, so the message ends
					// without binary data.
					mParser.setTotalBinaryDataSize(0);
					log("ParserTask.run", "Response not being able to be parsed as a number");
				}

				// After the size is set, the parser's state shows whether a block follows. If it
				// does, a start event with progress 0 is raised.
				mParser.setExpectedBinaryDataSize(mParser.getTotalBinaryDataSize());
				if (mParser.getState() == DmccParser.DmccParserState.BINARY_DATA) {
					mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, TransferDirection.Incoming, mParser.getTotalBinaryDataSize(), 0);
				}
			}

			// Fires only when the byte just parsed left the parser in BINARY_DATA and that byte's
			// index in this buffer is a multiple of 4096. The progress reported is the number of
			// bytes stored so far.
			if (mParser.getState() == DmccParser.DmccParserState.BINARY_DATA && readIndex % 4096 == 0) {
				mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, TransferDirection.Incoming, mParser.getTotalBinaryDataSize(), mParser.getLastDmccMessage().getBinaryData().size());
			}

			// The message ended without a pending block. Any block it had is complete, so a final
			// progress event is raised before the message is dispatched.
			if (mParser.getState() == DmccParser.DmccParserState.AT_MESSAGE_END) {
				if (mParser.getTotalBinaryDataSize() > 0) {
					mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, TransferDirection.Incoming, mParser.getTotalBinaryDataSize(), mParser.getTotalBinaryDataSize());
				}
				processIncomingMessage(mParser.getLastDmccMessage());

				mParser.reset();
			}

			// Advances past the byte just parsed. The bulk path above leaves readIndex on the
			// first unparsed byte, so this increment runs only after parseByte.
			++readIndex;
		}
	}

	/**
	 * Handles messages with command id -1, which no command is waiting for. Each known status goes
	 * to its event raiser, and other statuses are ignored.
	 */
	private void processAutoResponse(DmccResponse response) {
		log("processAutoResponse", String.format("Processing auto-response - CommandID = %d, Status = %d", response.getCommandId(), response.getStatus().getValue()));
		switch (response.getStatus()) {
			case IMAGE:
				processIncomingImage(response);
				break;
			case IMAGE_GRAPHICS:
				processIncomingImageGraphics(response);
				break;
			case READ_STRING:
				processIncomingReadString(response);
				break;
			case STATUS_EVENT:
				processIncomingStatusEvent(response);
				break;
			case TRAINIG_RESULT:
				processIncomingTrainingResult(response);
				break;
			case XML_RESULT:
				processIncomingXmlResult(response);
				break;
			case CODE_QUALITY_DATA:
				processIncomingCodeQualityData(response);
				break;
			case XML_STATISTICS:
				processIncomingXmlStatistics(response);
				break;
			default:
		}
	}

	/**
	 * Removing the entry first means a reply completes its command at most once. A reply whose
	 * command has already timed out or been cancelled finds nothing and is only logged. NO_ERROR
	 * completes the command; each error status is mapped to its exception type, and unknown
	 * statuses become UnknownErrorException.
	 */
	private void processCommandResponse(DmccResponse response) {
		DataManOperationException dataManException;
		CommandInfo command = mPendingCommands.remove(response.getCommandId());
		if (command == null) {
			log("processCommandResponse", String.format("Response to command [#%d] arrived too late, ignoring response. Status: %s", response.getCommandId(), response.getStatus().toString()));
		} else {
			switch (response.getStatus()) {
				case NO_ERROR:
					log("processCommandResponse", String.format("Completing command [#%d]", response.getCommandId()));
					command.setComplete(response);
					return;
				case INVALID_COMMAND:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new InvalidCommandException(command.getCommand(), response.getStatus().getValue());
					break;
				case INVALID_PARAM_OR_MISSING_FEATURE:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new InvalidParameterException(command.getCommand(), response.getStatus().getValue());
					break;
				case INCORRECT_CHECKSUM:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new IncorrectChecksumException(command.getCommand(), response.getStatus().getValue());
					break;
				case PARAMETER_REJECTED:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new ParameterRejectedException(command.getCommand(), response.getStatus().getValue());
					break;
				case READER_OFFLINE:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new SystemOfflineException(command.getCommand(), response.getStatus().getValue());
					break;
				default:
					log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", response.getCommandId(), response.getStatus().getValue()));
					dataManException = new UnknownErrorException(command.getCommand(), response.getStatus().getValue());
					break;
			}
			command.setError(dataManException);
		}
	}

	private void processIncomingCodeQualityData(DmccResponse result) {
		mEventDispatcher.raiseCodeQualityDataArrivedEvent(this, DmccUtils.retrieveStringFromDmccResponse(result, mCharset));
	}

	private void processIncomingImage(DmccResponse result) {
		// Passes the whole response together with its response id to the dispatcher.
		mEventDispatcher.raiseImageArrivedEvent(this, result.getResponseId(), result);
	}

	/**
	 * If the payload cannot be decoded, the exception is swallowed and no event is raised. The XML
	 * result and XML statistics handlers behave the same way.
	 */
	private void processIncomingImageGraphics(DmccResponse result) {
		try {
			String imageGraphics = DmccUtils.retrieveStringFromDmccResponse(result, mCharset);
			mEventDispatcher.raiseImageGraphicsArrivedEvent(this, result.getResponseId(), imageGraphics);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies any binary block into the response, then routes by command id: -1 goes to
	 * auto-responses, the disconnect id closes the connection, and any other id goes to the
	 * waiting command.
	 */
	private void processIncomingMessage(DmccMessage message) {
		byte[] bytes = null;
		if (message.getBinaryData() != null) {
			bytes = message.getBinaryData().toByteArray();
		}

		DmccResponse response = new DmccResponse(message.getCommandId(), message.getResponseId(), message.getResponseStatusCode(), message.getPayLoad(), bytes);
		if (response.getCommandId() == -1) {
			processAutoResponse(response);
		} else if (response.getCommandId() == mDisconnectCommandId) {
			mDisconnectCommandId = -1;

			tryDisconnectAndCleanupConnection();
		} else {
			processCommandResponse(response);
		}
	}

	/**
	 * When binary read strings are expected, the text is decoded from the block using mCharset,
	 * and a decode failure raises nothing. Otherwise the header payload is passed on unchanged.
	 */
	private void processIncomingReadString(DmccResponse result) {
		if (mExpectReadStringAsResponse) {
			try {
				String readString = DmccUtils.retrieveStringFromDmccResponse(result, mCharset);
				mEventDispatcher.raiseReadStringArrivedEvent(this, result.getResponseId(), readString);
			} catch (Exception e) {
			}
		} else {
			mEventDispatcher.raiseReadStringArrivedEvent(this, result.getResponseId(), result.getPayLoad());
		}
	}

	/**
	 * Decodes the event as XML. An event/connection/status value of online or offline, in any
	 * letter case, raises the matching online or offline event instead of the generic event. Any
	 * other document raises StatusEventArrived, and any failure in decoding, parsing or XPath ends
	 * in the catch without raising an event.
	 */
	private void processIncomingStatusEvent(DmccResponse result) {
		try {
			String statusEvent = DmccUtils.retrieveStringFromDmccResponse(result, mCharset);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// the status event is the XML document itself, not a URI pointing to it
			Document doc = builder.parse(new InputSource(new StringReader(statusEvent)));
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			// A relative path from the document: root element event, then its child connection,
			// then status.
			Node statusNode = (Node) xPath.evaluate("event/connection/status", doc, XPathConstants.NODE);
			if (statusNode != null) {
				if ("online".equals(statusNode.getTextContent().toLowerCase(Locale.US))) {
					mEventDispatcher.raiseSystemWentOnlineEvent(this);
					return;
				} else if ("offline".equals(statusNode.getTextContent().toLowerCase(Locale.US))) {
					mEventDispatcher.raiseSystemWentOfflineEvent(this);
					return;
				}
			}

			mEventDispatcher.raiseStatusEventArrivedEvent(this, statusEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Training results carry their text in the payload, not in a binary block.
	 */
	private void processIncomingTrainingResult(DmccResponse result) {
		mEventDispatcher.raiseTrainingResultArrivedEvent(this, result.getPayLoad());
	}

	private void processIncomingXmlResult(DmccResponse result) {
		try {
			String xmlResult = DmccUtils.retrieveStringFromDmccResponse(result, mCharset);
			mEventDispatcher.raiseXmlResultArrivedEvent(this, result.getResponseId(), xmlResult);
		} catch (Exception e) {
		}
	}

	private void processIncomingXmlStatistics(DmccResponse result) {
		try {
			String xmlStatistics = DmccUtils.retrieveStringFromDmccResponse(result, mCharset);
			mEventDispatcher.raiseXmlStatisticsArrivedEvent(this, xmlStatistics);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only while Connected. It sends the reader's battery charge to the MX connector and,
	 * from inside the reply listener, schedules itself again 60 s later. The loop therefore
	 * continues only as long as the listener keeps being called, and disconnect removes the posted
	 * runnable.
	 */
	final void retrieveBatteryStateFromDms() {
		if (isConnected()) {
			sendCommand("GET BATTERY.CHARGE", new OnResponseReceivedListener() {
				@Override
				public void onResponseReceived(DataManSystem system, DmccResponse response) {
					try {
						if (response.getError() == null) {
							// A non-numeric payload is swallowed, but the next poll is still
							// scheduled.
							int btLevel = Integer.parseInt(response.getPayLoad());
							if (mConnector instanceof MXConnectServiceConnector) {
								((MXConnectServiceConnector) mConnector).sendBatteryStatusUpdateToMXConnect(btLevel);
							}
						}
					} catch (Exception e) {
					}
					batteryUpdateHandler.postDelayed(batteryStateUpdateRunnable, 60000);
				}
			});
		}
	}

	/**
	 * Sends the head of the list and recurses from its reply listener, so the commands go out
	 * strictly one at a time. remove takes out the first equal string, which is the head, so
	 * duplicate commands are each sent. If sendCommand drops a command because the system is not
	 * Connected, the chain stops and the listener is not called.
	 */
	final void sendBatchCommandInternal(final OnBatchCommandsCompletedListener listener) {
		if (!batchDmccCommands.isEmpty()) {
			final String command = batchDmccCommands.get(0);
			sendCommand(command, new OnResponseReceivedListener() {
				@Override
				public void onResponseReceived(DataManSystem system, DmccResponse result) {
					log("sendBatchCommandInternal", "Batch command sent: " + command);
					batchDmccCommands.remove(command);
					sendBatchCommandInternal(listener);
				}
			});
		} else {
			if (listener != null) {
				listener.onBatchCommandsCompleted(this);
			}
		}
	}

	/**
	 * When not Connected the command is dropped silently and the listener is never called. The
	 * command is pending before it is written, so a reply however fast finds it.
	 */
	private void sendCommandImpl(String command, byte[] binaryData, int timeout, boolean expectBinaryResponse, OnResponseReceivedListener listener) {
		if (mConnectionState != ConnectionState.Connected) {
			return;
		}

		CommandInfo operationInfo = new CommandInfo(this, getNextCommandId(), command, binaryData, timeout, expectBinaryResponse, listener);
		log("sendCommandImpl", String.format("Queuing command (%d) for execution (%s)", operationInfo.getId(), command));

		mPendingCommands.put(operationInfo.getId(), operationInfo);
		if (mConnector != null)
			mConnector.writeCommandInfo(operationInfo, mExtraHeaderData, mCharset, writeBinaryDataInChunks, this);
	}

	/**
	 * Also allowed while Connecting, which lets the connect handshake use it; in any other state
	 * it returns null. It blocks in CommandInfo.get for the same timeout, throws an error stored
	 * on the response, and rethrows any throwable unchanged through sneakyThrow.
	 */
	final DmccResponse sendCommandInternalSync(String command, byte[] binaryData, int timeout, boolean expectBinaryResponse) throws DataManException, IOException, InterruptedException, TimeoutException {
		if (mConnectionState != ConnectionState.Connecting && mConnectionState != ConnectionState.Connected) {
			return null;
		}

		try {
			CommandInfo operationInfo = new CommandInfo(this, getNextCommandId(), command, binaryData, timeout, expectBinaryResponse, null);
			// Registered before the write so that a reply arriving quickly can still find it.
			mPendingCommands.put(operationInfo.getId(), operationInfo);
			if (mConnector != null)
				mConnector.writeCommandInfo(operationInfo, mExtraHeaderData, mCharset, writeBinaryDataInChunks, this);

			DmccResponse result = operationInfo.get(timeout);
			if (result.getError() != null) {
				throw result.getError();
			}

			return result;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * mResultTypes changes only after the reader has accepted the command, so a failed call leaves
	 * the stored value as it was.
	 */
	final void setResultTypesInternal(EnumSet<ResultType> resultTypes) throws DataManException, IOException, InterruptedException, TimeoutException {
		String command = "SET DATA.RESULT-TYPE " + getResultTypesValue(resultTypes);

		// Uses a fixed 5000 ms timeout rather than mTimeout.
		sendCommandInternalSync(command, null, 5000, false);

		mResultTypes = resultTypes;
	}

	/**
	 * Schedules a single heartbeat, not a repeating one. It is scheduled again by each read and by
	 * the missed-reply path in HeartbeatTask.
	 */
	final void startHeartbeat() {
		try {
			mHeartbeatFuture = mHeartbeatExecutor.schedule(new HeartbeatTask(this), mHeartbeatInterval, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException ignored) {
			// cleanupConnection shut the executor down; the next connect starts the heartbeat anew.
		}
	}

	/**
	 * Closes the connector and cleans up only if the connector is Open or Opening, but sets the
	 * state to Disconnected in every case. It raises no event; callers raise their own.
	 */
	final void tryDisconnectAndCleanupConnection() {
		if (mConnector.getState() == SystemConnectorState.Open
				|| mConnector.getState() == SystemConnectorState.Opening) {
			mConnector.close();
			cleanupConnection();
		}

		mConnectionState = ConnectionState.Disconnected;
	}

	/**
	 * Uses the user name admin with an empty password.
	 */
	public boolean connect() {
		return connect("admin", "");
	}

	/**
	 * Returns true as soon as the handshake has been started; the outcome comes later through
	 * OnConnected or OnConnectionError. It returns false in any state other than Disconnected.
	 */
	public boolean connect(final String userName, final String password) {
		synchronized (lockObject) {
			if (mConnectionState != ConnectionState.Disconnected) {
				return false;
			}

			mConnectionState = ConnectionState.Connecting;
		}

		// Clears commands left over from a previous session before new ids are registered.
		mPendingCommands.clear();

		// A one-task executor. Calling shutdown right after submitting the task lets its thread
		// end when the handshake finishes.
		ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
		connectExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// The parser and both executors must exist before the first command and before the
				// connector's reader starts. Replies are parsed with mParser, onCommandInfoHandled
				// schedules timeouts on mTimeoutExecutor and every read restarts the heartbeat.
				mParser = new DmccParser(mConnector.getLogger());
				mTimeoutExecutor = Executors.newScheduledThreadPool(0);
				mHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor();

				// An already open connector is reused without being opened again.
				if (mConnector.getState() != SystemConnectorState.Open) {

					try {
						mConnector.open(userName, password, mTimeout);
					} catch (Exception e) {
						mConnectionState = ConnectionState.Disconnected;

						mEventDispatcher.raiseConnectionErrorEvent(DataManSystem.this, e);
						return;
					}
				}

				// The DMCC-RESPONSE and DMCC-HEADER commands are required, and a failure rethrows
				// into the outer catch to abort. Result types, events and buffer flushing are
				// best-effort and only logged on failure.
				try {
					try {
						sendCommandInternalSync("SET COM.DMCC-RESPONSE 1", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-RESPONSE 1 (%s)", e.getMessage()));

						throw e;
					}

					try {
						sendCommandInternalSync("SET COM.DMCC-HEADER 1", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-HEADER 1 (%s)", e.getMessage()));

						throw e;
					}

					try {
						// Without setResultTypes the reader keeps the result types it has.
						if (mResultTypes != null)
							setResultTypesInternal(mResultTypes);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SetResultTypes (%s)", e.getMessage()));
					}

					try {
						sendCommandInternalSync("SET COM.DMCC-EVENT 255", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-EVENT 255 (%s)", e.getMessage()));
					}

					if (mFlushBufferEnabled) {
						try {
							sendCommandInternalSync("COM.BUFFER-START-SEND", null, 5000, false);
						} catch (Exception e) {
							log("Connect", String.format("Action failed: COM.BUFFER-START-SEND (%s)", e.getMessage()));
						}
					}

					// A disconnect() issued during the handshake wins. The handshake returns
					// without setting Connected, and disconnect's own task does the cleanup and
					// raises the event.
					if (mConnectionState == ConnectionState.Disconnecting
							|| mConnectionState == ConnectionState.Disconnected) {
						return;
					}
					// Reports the phone's battery every 30 s, starting 30 s after connect, on the
					// heartbeat executor.
					if (mBatteryReporterEnabled) {
						mBatteryReporterFuture = mHeartbeatExecutor.scheduleAtFixedRate(
								new BatteryReporterTask(DataManSystem.this), 30 * 1000, 30 * 1000, TimeUnit.MILLISECONDS);
					}
				} catch (Exception e) {
					// When the connector's lifetime is not managed here, the connector stays open:
					// only this system is cleaned up and returns to Disconnected, and no connection
					// error event is raised.
					mConnectionState = ConnectionState.Disconnecting;
					if (handleConnectorDisconnect) {
						tryDisconnectAndCleanupConnection();

						mEventDispatcher.raiseConnectionErrorEvent(DataManSystem.this, e);
					} else {
						cleanupConnection();
						mConnectionState = ConnectionState.Disconnected;
					}

					return;
				}

				// The state is set to Connected before the event is raised, so listeners can send
				// commands immediately.
				mConnectionState = ConnectionState.Connected;

				mEventDispatcher.raiseConnectedEvent(DataManSystem.this);
				if (mConnector instanceof MXConnectServiceConnector) retrieveBatteryStateFromDms();
			}
		});
		connectExecutor.shutdown();

		return true;
	}

	/**
	 * The flag is cleared before cancelling so that the read path does not start the heartbeat
	 * again.
	 */
	public void disableHeartbeat() {
		mHeartbeatEnabled = false;
		cancelHeartbeat();
	}

	/**
	 * Clearing the flag ends the live-image loop once the request in flight replies. The reader is
	 * then switched out of live mode.
	 */
	public void disableLiveImage() {
		mLiveImageEnabled = false;

		sendCommand("SET LIVEIMG.MODE 0");
	}

	/**
	 * Returns at once, and the actual work runs on a background thread. The Disconnected event is
	 * raised after cleanup whether or not this system manages the connector.
	 */
	public void disconnect() {
		log("disconnect", "Disconnect called state: " + mConnectionState);
		synchronized (lockObject) {
			if (mConnectionState == ConnectionState.Disconnected || mConnectionState == ConnectionState.Disconnecting) {
				// Already Disconnecting or Disconnected, do nothing
				return;
			}

			mConnectionState = ConnectionState.Disconnecting;
		}

		log("disconnect", "Disconnecting...");
		// Cleared synchronously so that a batch chain in progress finds an empty list and ends.
		batchDmccCommands.clear();

		ExecutorService disconnectExecutor = Executors.newSingleThreadExecutor();
		disconnectExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (batteryUpdateHandler != null) {
					batteryUpdateHandler.removeCallbacks(batteryStateUpdateRunnable);
				}
				if (mBatteryReporterEnabled && mBatteryReporterFuture != null) {
					mBatteryReporterFuture.cancel(false);
				}
				if (handleConnectorDisconnect) {
					tryDisconnectAndCleanupConnection();
				} else {
					cleanupConnection();
					mConnectionState = ConnectionState.Disconnected;
				}
				mEventDispatcher.raiseDisconnectedEvent(DataManSystem.this);
			}
		});
		disconnectExecutor.shutdown();
	}

	/**
	 * When not Connected, only the settings are stored; the first read after connecting starts the
	 * heartbeat.
	 */
	public void enableHeartbeat(int heartbeatInterval) {
		mHeartbeatEnabled = true;
		mHeartbeatInterval = heartbeatInterval;

		if (mConnectionState == ConnectionState.Connected) {
			cancelHeartbeat();
			startHeartbeat();
		}
	}

	/**
	 * Switches the reader to live mode and, if that succeeds, starts the request loop in
	 * getLiveImage. If it fails, the listener receives a single null image.
	 */
	public void enableLiveImage(final ImageFormat format, final ImageSize size, final ImageQuality quality, final OnLiveImageArrivedListener listener) {
		mLiveImageEnabled = true;

		sendCommand("SET LIVEIMG.MODE 2", new OnResponseReceivedListener() {
			public void onResponseReceived(DataManSystem system, DmccResponse result) {
				if (result.getStatus() == DmccResponseStatusCode.NO_ERROR) {

					getLiveImage(format, size, quality, listener);
				} else {
					if (listener != null) {
						listener.onLiveImageArrived(system, null);
					}
				}
			}
		});
	}

	/**
	 * Get the available exposure compensation range of the phone camera.
	 *
	 * @return The exposure compensation range reported by the camera manager.
	 */
	public float[] getCameraExposureCompensationRange() {
		// Works only with the phone camera connector; any other connector throws
		// UnsupportedOperationException.
		if (mConnector instanceof CameraConnector) {
			return ((CameraConnector) mConnector).solvilioCameraManager.getExposureCompensationRange();
		} else {
			throw new UnsupportedOperationException("Method is only supported for Phone Camera");
		}
	}

	public Charset getCharset() {
		return mCharset;
	}

	/**
	 * Get the connection state
	 *
	 * @return ConnectionState
	 */
	public ConnectionState getConnectionState() {
		return mConnectionState;
	}

	public DataManDeviceClass getDeviceClass() {
		return mDeviceClass;
	}

	public boolean getExpectReadStringAsResponse() {
		return mExpectReadStringAsResponse;
	}

	public String getExtraHeaderData() {
		return mExtraHeaderData;
	}

	Handler getHandler() {
		return mHandler;
	}

	Logger getLogger() {
		return (mConnector != null) ? mConnector.getLogger() : null;
	}

	/**
	 * Returns the live synchronized map itself, not a copy.
	 */
	Map<Integer, CommandInfo> getPendingCommands() {
		return mPendingCommands;
	}

	/**
	 * Returns the last value set, which may not have been applied to the reader yet.
	 */
	public EnumSet<ResultType> getResultTypes() {
		return mResultTypes;
	}

	@Deprecated
	public ConnectionState getState() {
		return mConnectionState;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public boolean isConnected() {
		return (mConnectionState == ConnectionState.Connected);
	}

	public boolean isFlushBufferEnabled() {
		return mFlushBufferEnabled;
	}

	public boolean isHeartbeatEnabled() {
		return mHeartbeatEnabled;
	}

	public boolean isLiveImageEnabled() {
		return mLiveImageEnabled;
	}

	/**
	 * The CommandInfo is itself the Runnable that mTimeoutExecutor runs once its timeout has
	 * elapsed.
	 */
	@Override
	public void onCommandInfoHandled(CommandInfo operationPendingInfo) {
		// Commands whose write failed are no longer pending; the others time out from here.
		if (operationPendingInfo.getException() != null) {
			mPendingCommands.remove(operationPendingInfo.getId());
			return;
		}

		try {
			mTimeoutExecutor.schedule(operationPendingInfo, operationPendingInfo.getTimeout(), TimeUnit.MILLISECONDS);
		} catch (Exception ex) {
			// Scheduling fails, for example, after cleanupConnection has shut the executor down.
			// The command then stays registered without a timeout.
			log("WriterTask.writeCommand", "Failed to schedule command" + ex.toString());
		}
	}

	/**
	 * Appends the commands to the shared batch list and starts sending from its head.
	 */
	@Deprecated
	public void sendBatchCommands(List<String> dmccCommands, OnBatchCommandsCompletedListener listener) {
		batchDmccCommands.addAll(dmccCommands);

		sendBatchCommandInternal(listener);
	}

	public void sendCommand(String command) {
		sendCommandImpl(command, null, mTimeout, false, null);
	}

	public void sendCommand(String command, OnResponseReceivedListener listener) {
		sendCommandImpl(command, null, mTimeout, false, listener);
	}

	public void sendCommand(String command, byte[] binaryData, int timeout, boolean expectBinaryResponse, OnResponseReceivedListener listener) {
		sendCommandImpl(command, binaryData, timeout, expectBinaryResponse, listener);
	}

	/**
	 * Returns null unless Connected. Declared exceptions are rethrown, and any other exception
	 * also produces null.
	 */
	public DmccResponse sendCommandSync(String command, byte[] binaryData, int timeout, boolean expectBinaryResponse) throws DataManException, IOException, InterruptedException, TimeoutException {
		if (mConnectionState != ConnectionState.Connected) {
			return null;
		}

		try {
			return sendCommandInternalSync(command, binaryData, timeout, expectBinaryResponse);
		} catch (DataManException | InterruptedException | TimeoutException | IOException dme) {
			throw dme;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Set the exposure compensation of the phone camera.
	 *
	 * @param compensation The compensation value to be applied.
	 */
	public void setCameraExposureCompensation(float compensation) {
		// Works only with the phone camera connector; any other connector throws
		// UnsupportedOperationException.
		if (mConnector instanceof CameraConnector) {
			((CameraConnector) mConnector).solvilioCameraManager.setExposureCompensation(compensation);
		} else {
			throw new UnsupportedOperationException("Method is only supported for Phone Camera");
		}
	}

	/**
	 * Set a ViewGroup container for the SDK to attach the phone camera preview to.
	 *
	 * @param cameraPreviewContainer The ViewGroup where the camera
	 *                               preview should be attached to.
	 */
	public void setCameraPreviewContainer(ViewGroup cameraPreviewContainer) {
		if (mConnector instanceof CameraConnector) {
			((CameraConnector) mConnector).setCameraContainer(cameraPreviewContainer);
		} else {
			throw new UnsupportedOperationException("Method is only supported for Phone Camera");
		}
	}

	public void setCharset(Charset charset) {
		mCharset = charset;
	}

	public void setExpectReadStringAsResponse(boolean expectReadStringAsResponse) {
		mExpectReadStringAsResponse = expectReadStringAsResponse;
	}

	public void setExtraHeaderData(String extraHeaderData) {
		mExtraHeaderData = extraHeaderData;
	}

	public void setFlushBufferEnabled(boolean flushBufferEnabled) {
		mFlushBufferEnabled = flushBufferEnabled;
	}

	public void setLogger(Logger value) {
		mConnector.setLogger(value);
	}

	public void setOnBinaryDataTransferProgressListener(OnBinaryDataTransferProgressListener listener) {
		mEventDispatcher.setOnBinaryDataTransferProgressListener(listener);
	}

	public void setOnCodeQualityDataArrivedListener(OnCodeQualityDataArrivedListener listener) {
		mEventDispatcher.setOnCodeQualityDataArrivedListener(listener);
	}

	public void setOnConnectedListener(OnConnectedListener listener) {
		mEventDispatcher.setOnConnectedListener(listener);
	}

	public void setOnConnectionErrorListener(OnConnectionErrorListener listener) {
		mEventDispatcher.setOnConnectionErrorListener(listener);
	}

	public void setOnDisconnectedListener(OnDisconnectedListener listener) {
		mEventDispatcher.setOnDisconnectedListener(listener);
	}

	public void setOnHeartbeatResponseMissedListener(OnHeartbeatResponseMissedListener listener) {
		mEventDispatcher.setOnHeartbeatResponseMissedListener(listener);
	}

	public void setOnImageArrivedListener(OnImageArrivedListener listener) {
		mEventDispatcher.setOnImageArrivedListener(listener);
	}

	public void setOnImageDataArrivedListener(OnImageDataArrivedListener listener) {
		mEventDispatcher.setOnImageDataArrivedListener(listener);
	}

	public void setOnImageGraphicsArrivedListener(OnImageGraphicsArrivedListener listener) {
		mEventDispatcher.setOnImageGraphicsArrivedListener(listener);
	}

	public void setOnOffProtocolByteReceivedListener(OnOffProtocolByteReceivedListener listener) {
		mEventDispatcher.setOnOffProtocolByteReceivedListener(listener);
	}

	public void setOnReadStringArrivedListener(OnReadStringArrivedListener listener) {
		mEventDispatcher.setOnReadStringArrivedListener(listener);
	}

	public void setOnStatusEventArrivedListener(OnStatusEventArrivedListener listener) {
		mEventDispatcher.setOnStatusEventArrivedListener(listener);
	}

	public void setOnSystemWentOfflineListener(OnSystemWentOfflineListener listener) {
		mEventDispatcher.setOnSystemWentOfflineListener(listener);
	}

	public void setOnSystemWentOnlineListener(OnSystemWentOnlineListener listener) {
		mEventDispatcher.setOnSystemWentOnlineListener(listener);
	}

	public void setOnTrainingResultArrivedListener(OnTrainingResultArrivedListener listener) {
		mEventDispatcher.setOnTrainingResultArrivedListener(listener);
	}

	public void setOnXmlResultArrivedListener(OnXmlResultArrivedListener listener) {
		mEventDispatcher.setOnXmlResultArrivedListener(listener);
	}

	public void setOnXmlStatisticsArrivedListener(OnXmlStatisticsArrivedListener listener) {
		mEventDispatcher.setOnXmlStatisticsArrivedListener(listener);
	}

	/**
	 * When Connected, the change is sent asynchronously and its reply is ignored. The value is
	 * stored in every case so that the next connect applies it.
	 */
	public void setResultTypes(EnumSet<ResultType> resultTypes) {
		if (mConnectionState == ConnectionState.Connected) {
			String command = "SET DATA.RESULT-TYPE " + getResultTypesValue(resultTypes);
			sendCommand(command, null);
		}

		mResultTypes = resultTypes;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	// Passes any throwable on unchanged, including checked ones not declared by the caller.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Reads the sticky battery broadcast, which registerReceiver returns when given a null
	 * receiver, and needs applicationContext to be set.
	 */
	class BatteryReporterTask implements Runnable {

		final DataManSystem dataManSystem;

		BatteryReporterTask(DataManSystem system) {
			dataManSystem = system;
		}

		public void run() {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = dataManSystem.applicationContext.registerReceiver(null, ifilter);

			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The fraction is truncated to an integer percentage. Example: level 7 and scale 8
			// give 87.5, which is reported as 87.
			int batteryPct = (int) ((float) level / scale * 100);
			dataManSystem.sendCommand("SET MOBILE-DEVICE.BATTERY-STATE " + batteryPct);
			log(BatteryReporterTask.class.getSimpleName(), "Reporting Battery Percent: " + batteryPct);
		}
	}

	/**
	 * Sends a probe command whose timeout equals the heartbeat interval. A successful reply
	 * produces a READ message, and the read path then reschedules the heartbeat.
	 */
	class HeartbeatTask implements Runnable {

		final DataManSystem dataManSystem;

		HeartbeatTask(DataManSystem system) {
			dataManSystem = system;
		}

		public void run() {
			sendCommand("GET DEVICE.TYPE", null, mHeartbeatInterval, false, new OnResponseReceivedListener() {
				public void onResponseReceived(DataManSystem system, DmccResponse response) {
					// Any status other than NO_ERROR counts as a missed heartbeat.
					if (response.getStatus() != DmccResponseStatusCode.NO_ERROR) {

						dataManSystem.mEventDispatcher.raiseHeartbeatResponseMissedEvent(system);

						long now = new Date().getTime();
						long lastOp = mConnector.getLastOperationTime().getTime();
						long difference = now - lastOp;
						// Restarts the heartbeat only if it is still enabled and the connector has
						// been idle for longer than one interval. Example: with a 2000 ms interval
						// and a last operation 2500 ms ago, a new heartbeat is scheduled.
						if (mHeartbeatEnabled && difference > mHeartbeatInterval) {
							startHeartbeat();
						}
					}
				}
			});
		}
	}

}
