/*
 * Manages one session with a device over a byte stream. `open` calls the subclass's `connectImpl`,
 * then runs a text login handshake. Only after a successful login does it create a single-thread
 * writer executor and start a `ReaderTask` thread, which forwards each received chunk to the
 * message handler as a READ message. `close` queues a `DisconnectTask` on that same executor, so
 * writes already queued go out before the link is torn down. `lockObject`, the volatile
 * `connectionState` and the `sessionClosing` flag are shared by the caller's thread, the reader
 * thread and the writer thread; subclasses supply the `connectImpl`, `disconnectImpl`, `readImpl`
 * and `writeImpl` transport calls.
 */
package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;
import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * The abstract connector, which is the basis for every physical media connector.
 * Implements the common functions: read and write.
 */
abstract class AbstractSystemConnector implements SystemConnector, Application.ActivityLifecycleCallbacks {
    /**
     * Held during state changes in open and close, during each WriterTask write, during the
     * disconnect and while the reader hands over a chunk, so none of these overlap.
     */
    protected final Object lockObject = new Object();
    /**
     * Volatile so that getState and close can read it without the lock; it moves Closed, Opening,
     * Open, Closing, Closed.
     */
    protected volatile SystemConnectorState connectionState = SystemConnectorState.Closed;
    protected Logger logger;
    /**
     * Created anew on each successful open; its single thread runs queued writes, command tasks
     * and the disconnect task in submission order.
     */
    protected ExecutorService writerExecutor;
    /**
     * Package-private so that DisconnectTask can stop it and clear it.
     */
    ReaderTask readerTask;
    private SystemConnectorMessageHandler messageHandler;

    /**
     * Sends the user name, the password and a result-type command, then reads reply text until a
     * complete line decides the result. A line containing "Login failed" gives false, "Login
     * succeeded" gives true, and any other complete line also gives true. A read result of -1, or
     * the deadline passing, gives false. A timeOutMs of 0 waits without limit.
     */
    protected boolean authenticate(String username, String password, int timeOutMs) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;

        StringBuilder sb = new StringBuilder();
        try {
            // Only a failure to send the user name aborts with an exception; later write failures
            // are left for the reply to reveal.
            writeString(username + "\r\n");
        } catch (Exception e) {
            throw new IOException("Failed to write to stream", e);
        }

        try {
            writeString(password + "\r\n");
            writeString("||;1>SET DATA.RESULT-TYPE 0" + "\r\n");
        } catch (Exception ignored) {
            // Best effort: failures of these writes are ignored.
        }

        // Deadline for the whole handshake, e.g. timeOutMs 3000 stops the loop once 3 s have
        // passed. Each read gets its own 5000 ms timeout, so the deadline is checked only between
        // reads.
        Date endDate = new Date(new Date().getTime() + timeOutMs);
        while (timeOutMs == 0 || endDate.getTime() - new Date().getTime() > 0) {
            bytesRead = read(buffer, 0, buffer.length, 5000);
            // In the read convention used here, 0 means nothing arrived within the read timeout
            // and -1 means the stream failed.
            if (bytesRead == 0) {
                continue; // timeout occured
            } else if (bytesRead == -1) {
                return false; // connection error occured
            }

            // Each byte becomes one char without charset decoding. The text is tested only when a
            // '\n' ends a line, and sb is never cleared, so earlier lines stay part of each test.
            for (int i = 0; i < bytesRead; i++) {
                sb.append((char) buffer[i]);

                if (buffer[i] != '\n') {
                    continue;
                }

                if (sb.toString().contains("Login failed")) {
                    return false; // login failed.
                } else if (sb.toString().contains("Login succeeded")) {
                    for (int x = i; x < bytesRead; x++) {
                        if (buffer[x] == '\n') {
                            return true; // login succeeded
                        }
                    }

                    while (timeOutMs == 0 || endDate.getTime() - new Date().getTime() > 0) {
                        bytesRead = read(buffer, 0, buffer.length, 5000);
                        if (bytesRead == 0) {
                            continue; // timeout occured
                        } else if (bytesRead != 1) {
                            return false;
                        } else {
                            for (int x = 0; x < bytesRead; x++) {
                                if (buffer[x] == '\n') {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    // any other complete line means the reader is already talking to us,
                    // so the login is assumed to have succeeded.
                    return true;
                }
            }
        }
        // Reached when the deadline passes before any complete line arrives.
        return false;
    }

    @Override
    public void open(String username, String password, int timeOutMs)
            throws CameraPermissionException, LoginFailedException,
            MXConnectException, UnsupportedCameraModeException, IOException {
        // Cleared before the state check so that the reader and writer tasks of the coming session
        // are not stopped at once.
        sessionClosing.set(false);
        synchronized (lockObject) {
            // A repeated open while connecting or connected returns without error and does
            // nothing.
            if (connectionState == SystemConnectorState.Open || connectionState == SystemConnectorState.Opening) {
                return;
            }
            // Set under the lock so that a concurrent open sees Opening and returns early.
            connectionState = SystemConnectorState.Opening;

            // without a logger the current session id is kept
            if (logger != null) {
                // The new id tags every traffic log entry of this session.
                sessionId = logger.getNextUniqueSessionId();
            }

            log("Connector.connect",
                    String.format("Connecting, timeout = %s...", timeOutMs > 0 ? timeOutMs + "ms" : "infinite"));
            try {
                // connectImpl reports the milliseconds it spent, and the login gets the rest of
                // the budget: timeOutMs 10000 with a 3000 ms connect leaves 7000 ms; 0 stays 0,
                // meaning no limit.
                int connectTimeMs = connectImpl(timeOutMs);
                if (!authenticate(username, password, timeOutMs != 0 ? timeOutMs - connectTimeMs : 0)) {
                    throw new LoginFailedException();
                }
                lastOperationTime = new Date();
                // The reader thread starts only after the handshake, so it cannot consume the
                // login reply that authenticate is reading.
                writerExecutor = Executors.newSingleThreadExecutor();
                readerTask = new ReaderTask(this);
                new Thread(readerTask).start();
                connectionState = SystemConnectorState.Open;
                log("Connection.connect", "Connection succeeded.");
            } catch (Exception e) {
                // Any failure, including a rejected login, closes the transport and rethrows the
                // original exception. If disconnectImpl itself throws, that exception propagates
                // instead.
                connectionState = SystemConnectorState.Closed;
                disconnectImpl();
                log("Connector.connect", "Failed to connect.");
                throw e;
            }
        }
    }

    @Override
    public void close() {
        // Captured before taking the lock; it alone decides below whether a real disconnect is
        // needed.
        SystemConnectorState oldState = connectionState;
        synchronized (lockObject) {
            // Set unconditionally, because DisconnectTask does its work only while the state is
            // Closing.
            connectionState = SystemConnectorState.Closing;
            log("Connector.disconnect", "Disconnecting...");
        }

        // A live or opening session is shut down through the writer executor: the disconnect runs
        // after pending writes, then close waits up to 4900 ms. Otherwise the state goes straight
        // to Closed without calling disconnectImpl.
        if (oldState == SystemConnectorState.Open || oldState == SystemConnectorState.Opening) {
            if (writerExecutor != null && !writerExecutor.isShutdown()) {
                try {
                    writerExecutor.execute(new DisconnectTask(this));
                } catch (RejectedExecutionException ignored) {
                }
                writerExecutor.shutdown();
                try {
                    writerExecutor.awaitTermination(4900, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            connectionState = SystemConnectorState.Closed;
        }
        this.log("Connector.disconnect", "Disconnection succeeded.");
    }

    /**
     * The last time that a connection or a read succeeded
     */
    private Date lastOperationTime = new Date(0);

    public Date getLastOperationTime() {
        return lastOperationTime;
    }

    public Logger getLogger() {
        return logger;
    }

    public SystemConnectorState getState() {
        return connectionState;
    }

    /**
     * Does nothing when no logger is set or the logger is disabled.
     */
    protected void log(String tag, String message) {
        if (logger != null && logger.isEnabled()) {
            logger.log(tag, message);
        }
    }

    protected void logTraffic(boolean inbound, byte[] data, int offset, int length) {
        if (logger != null && logger.isEnabled()) {
            logger.logTraffic(sessionId, inbound, data, offset, length);
        }
    }

    /**
     * Implements: ActivityLifecycleCallbacks
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void open(String username, String password)
            throws CameraPermissionException, LoginFailedException,
            MXConnectException, UnsupportedCameraModeException, IOException {

        // A zero timeout means the connect and the login both wait without limit.
        this.open(username, password, 0);
    }

    /**
     * Must return the milliseconds spent connecting, which open subtracts from the login budget.
     */
    protected abstract int connectImpl(int timeOutMs) throws CameraPermissionException, UnsupportedCameraModeException, IOException;

    protected abstract void disconnectImpl() throws MXConnectException, IOException;

    /**
     * Used by the reader thread; passes a timeout of 0 to readImpl.
     */
    public int read(byte[] data, int offset, int length) {
        return read(data, offset, length, 0);
    }

    /**
     * Callers treat a positive result as a byte count, 0 as nothing within the timeout, and -1 as
     * a closed or failed stream. Only positive counts refresh lastOperationTime and are logged as
     * inbound traffic.
     */
    public int read(byte[] data, int offset, int length, int timeOutMs) {
        int bytesRead;
        bytesRead = readImpl(data, offset, length, timeOutMs);
        if (bytesRead > 0) {
            lastOperationTime = new Date();
            logTraffic(true, data, offset, bytesRead);
        }

        return bytesRead;
    }

    protected abstract int readImpl(byte[] data, int offset, int length, int timeOutMs);

    /**
     * Silently drops the task when there is no executor (before open) or it has been shut down; a
     * failed submission is reported to the handler as WRITE_ERROR.
     */
    protected void runOnWriterExecutor(Runnable runnable) {
        if (writerExecutor != null && !writerExecutor.isShutdown()) {
            try {
                writerExecutor.execute(runnable);
            } catch (Exception e) {
                log("Connector.runOnWriterExecutor", "runOnWriterExecutor " + e.toString());
                sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
            }
        }
    }

    public void sendMessageToHandler(SystemConnectorMessageType type) {
        sendMessageToHandler(type, null);
    }

    /**
     * A null payload selects the one-argument handler call, so null is never passed on; without a
     * handler, messages are dropped.
     */
    public void sendMessageToHandler(SystemConnectorMessageType type, Object obj) {
        if (messageHandler != null) {
            if(obj != null) {
                messageHandler.sendMessageToHandler(type, obj);
            } else {
                messageHandler.sendMessageToHandler(type);
            }
        }
    }

    public void setConnectionHandler(SystemConnectorMessageHandler handler) {
        messageHandler = handler;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Traffic is logged before the write, so a write that then fails still appears in the traffic
     * log; the exception is logged and rethrown.
     */
    protected void writeBytes(byte[] data, int offset, int length)
            throws IOException, InterruptedException {

        try {
            logTraffic(false, data, offset, length);
            writeImpl(data, offset, length);

        } catch (Exception e) {
            log("Connector.write", "Exception occured: " + e.getMessage());
            throw e;
        }
    }

    protected abstract void writeImpl(byte[] data, int offset, int length) throws IOException, InterruptedException;

    protected void writeString(String string) throws IOException, InterruptedException {
        // String.getBytes replaces characters outside US-ASCII with '?'.
        byte[] data = string.getBytes(StandardCharsets.US_ASCII);
        writeBytes(data, 0, data.length);
    }

    /**
     * Does nothing before open or after close. The array is held by reference, so changing it
     * before the task runs changes what is sent.
     */
    public void writeBytesOnExecutor(byte[] data) {
        if (writerExecutor == null || writerExecutor.isShutdown()) {
            return;
        }
        try {
            writerExecutor.execute(new WriterTask(this, data, 0, data.length));
        } catch (Exception e) {
            sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
        }
    }

    /**
     * Goes through the writer executor, so commands keep their order relative to the other queued
     * writes. Unlike WriterTask, the command task neither takes lockObject nor checks
     * sessionClosing.
     */
    void writeCommandInfo(CommandInfo cmdInfo,
                          String extraHeaderData,
                          Charset charset,
                          boolean writeBinaryDataInChunks,
                          CommandInfoWriterTaskListener listener) {
        runOnWriterExecutor(
                new CommandInfoWriterTask(
                        this,
                        cmdInfo,
                        extraHeaderData,
                        charset,
                        writeBinaryDataInChunks,
                        listener));
    }

    protected int sessionId = 0;

    /**
     * While true, ReaderTask stops instead of dispatching and WriterTask skips its write; open
     * resets it.
     */
    protected volatile AtomicBoolean sessionClosing = new AtomicBoolean(false);

    /**
     * Called once per command task after the write finishes, whether it succeeded or failed.
     */
    interface CommandInfoWriterTaskListener {
        void onCommandInfoHandled(CommandInfo cmdInfo);
    }

    /**
     * Writer task that writes the given command to the device
     */
    static class CommandInfoWriterTask implements Runnable {
        final AbstractSystemConnector connector;
        private final CommandInfo commandInfo;
        private final Charset charset;
        private final boolean writeBinaryDataInChunks;
        private final String extraHeaderData;
        /**
         * Weakly held so that a queued task does not keep the listener alive; if the listener has
         * been collected, no callback happens.
         */
        private final WeakReference<CommandInfoWriterTaskListener> listenerReference;

        CommandInfoWriterTask(AbstractSystemConnector connector, CommandInfo commandInfo, String extraHeaderData, Charset charset, boolean writeBinaryDataInChunks, CommandInfoWriterTaskListener listener) {
            this.connector = connector;
            this.commandInfo = commandInfo;
            this.extraHeaderData = extraHeaderData;
            this.charset = charset;
            this.writeBinaryDataInChunks = writeBinaryDataInChunks;
            this.listenerReference = new WeakReference<>(listener);
        }

        /**
         * A null payload means there is nothing to send. In chunked mode a payload is sent in
         * 4096-byte writes, e.g. 10000 bytes go as 4096, 4096 and 1808. Any failure is wrapped in
         * an IOException.
         */
        private void writeBinaryData(byte[] binaryData) throws IOException {
            if(binaryData == null) {
                return;
            }

            if(this.writeBinaryDataInChunks) {
                byte[] buffer = new byte[4096];
                try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryData)) {
                    int n;
                    while((n = byteArrayInputStream.read(buffer)) > 0) {
                        this.connector.writeBytes(buffer, 0, n);
                    }
                } catch (Exception e) {
                    throw new IOException("Command binary data write has failed", e);
                }
            } else {
                try {
                    this.connector.writeBytes(binaryData, 0, binaryData.length);
                } catch (Exception e) {
                    throw new IOException("Command binary data write has failed", e);
                }
            }
        }

        /**
         * This actually writes the command and the binary data to the device
         */
        private void writeCommand() throws IOException {
            String extra = "";
            if(this.extraHeaderData != null && !this.extraHeaderData.isEmpty()) {
                extra = ";" + this.extraHeaderData;
            }

            // Example: id 7, extra "X" and command "GET" give "||0:7;1;X>GET\r\n"; without extra
            // data it is "||0:7;1>GET\r\n".
            String cmdString = String.format("||0:%s;1%s>%s\r\n", this.commandInfo.getId(), extra, this.commandInfo.getCommand());
            this.connector.log("WriterTask.writeCommand", String.format(Locale.getDefault(), "Sending command [#%d] to wire: ", this.commandInfo.getId()) + cmdString.replace("\r\n", ""));
            this.writeCommandString(cmdString);

            // The payload follows the command line within the same task, so no other queued write
            // on the single writer thread can land between them.
            this.writeBinaryData(this.commandInfo.getBinaryData());
        }

        /**
         * Converts the command string into a byte array, then writes it to the device
         */
        private void writeCommandString(String string) throws IOException {
            // Uses the caller's charset, unlike writeString, which always encodes as US-ASCII.
            byte[] data = string.getBytes(this.charset);

            try {
                this.connector.writeBytes(data, 0, data.length);
            } catch (Exception e) {
                throw new IOException("Command write has failed");
            }
        }

        /**
         * Errors are stored on the CommandInfo rather than thrown, so the writer thread keeps
         * running and the listener, if still reachable, is always told.
         */
        public void run() {
            try {
                this.writeCommand();
            } catch (Exception e) {
                this.connector.log("WriterTask.run", String.format(Locale.getDefault(), "Command \"%s\" [#%d] could not be sent.", this.commandInfo.getCommand(), this.commandInfo.getId()));
                this.commandInfo.setError(e);
            }

            CommandInfoWriterTaskListener listener = this.listenerReference.get();
            if(listener != null) {
                listener.onCommandInfoHandled(this.commandInfo);
            }

        }
    }

    /**
     * Runs on the writer thread after every write queued before close.
     */
    public static class DisconnectTask implements Runnable {
        final AbstractSystemConnector connector;

        protected DisconnectTask(AbstractSystemConnector connector) {
            this.connector = connector;
        }

        public void run() {
            synchronized(this.connector.lockObject) {
                // If the state has left Closing, for example because open ran again before this
                // task, nothing is torn down.
                if(this.connector.connectionState != SystemConnectorState.Closing) {
                    return;
                }

                this.connector.log("Connection.disconnect", "Disconnecting...");

                Exception ex = null;
                try {
                    // A transport error is only logged, so the reader still stops and the state
                    // still reaches Closed.
                    this.connector.disconnectImpl();
                } catch (Exception e) {
                    // Failures are only logged; disconnecting goes on.
                    ex = e;
                }

                if(ex != null) {
                    this.connector.log("Connection.disconnect", "Exception occurred: " + ex.getMessage());
                }

                // forceStop only clears a flag; the reader leaves its loop at the next check,
                // after its current read returns.
                if(this.connector.readerTask != null && this.connector.readerTask.isRunning()) {
                    this.connector.readerTask.forceStop();
                    this.connector.readerTask = null;
                }

                this.connector.connectionState = SystemConnectorState.Closed;
                // Sent while the lock is still held, after the state is already Closed.
                this.connector.sendMessageToHandler(SystemConnectorMessageType.DISCONNECTED);
            }

            this.connector.log("Connection.disconnect", "Disconnection succeeded.");
        }
    }

    static class ReaderTask implements Runnable {
        final AbstractSystemConnector connector;
        private volatile boolean running;

        ReaderTask(AbstractSystemConnector connector) {
            this.connector = connector;
            this.running = false;
        }

        void forceStop() {
            this.running = false;
        }

        public boolean isRunning() {
            return this.running;
        }

        public void run() {
            // One 16 KB buffer is reused for every read; each chunk is copied before being handed
            // on, so later reads cannot overwrite it.
            byte[] buffer = new byte[16384];
            this.running = true;
            this.connector.log("ReaderThread.run", "Starting main loop...");

            while(this.running && !Thread.interrupted()) {
                int bytesRead;
                // An end of stream calls close, which, when the state is still Open, queues the
                // disconnect on the writer executor.
                if((bytesRead = this.connector.read(buffer, 0, buffer.length)) == -1) {
                    this.connector.log("ReaderThread.run", "Stream closed");
                    this.running = false;

                    this.connector.close();
                    break;
                }

                if(bytesRead == 0) {
                    this.connector.log("ReaderThread.run", "0 bytes read");
                } else {
                    // Holding the lock during dispatch keeps a chunk from being delivered while a
                    // write or the disconnect is in progress.
                    synchronized(this.connector.lockObject) {
                        if(!this.connector.sessionClosing.get()) {
                            byte[] message = Arrays.copyOf(buffer, bytesRead);
                            this.connector.sendMessageToHandler(SystemConnectorMessageType.READ, message);
                        } else {
                            // Once the session is closing, the chunk just read is dropped and the
                            // loop ends.
                            this.running = false;
                        }
                    }
                }
            }
        }
    }

    static class WriterTask implements Runnable {
        final AbstractSystemConnector connector;
        private final byte[] data;
        private final int offset;
        private final int length;

        WriterTask(AbstractSystemConnector connector, byte[] data, int offset, int length) {
            this.connector = connector;
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        public void run() {
            synchronized(this.connector.lockObject) {
                // Skips the write once the session is closing; the check and the write run under
                // the same lock.
                if(this.connector.sessionClosing.get()) {
                    return;
                }

                try {
                    this.connector.writeBytes(this.data, this.offset, this.length);
                } catch (Exception e) {
                    // Reported instead of thrown, so the single writer thread continues with the
                    // next queued task.
                    this.connector.sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
                }

            }
        }
    }
}
