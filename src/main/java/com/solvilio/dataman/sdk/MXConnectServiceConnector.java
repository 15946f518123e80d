package com.solvilio.dataman.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solvilio.dataman.sdk.exceptions.MXConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * This class is responsible to handle communication with MXConnect service.
 *
 */
class MXConnectServiceConnector extends AbstractSystemConnector {

    /**
     * Monitor for the connect handshake: connectImpl waits on it, and the service's connected or
     * failed events and terminate() notify it.
     */
    final Object connectLock = new Object();

    /**
     * Monitor that wakes a reader blocked in readImpl when data arrives or the connection ends.
     */
    final Object readLock = new Object();

    boolean isBound = false;

    /**
     * Volatile because it is written on the handler thread and read again in connectImpl after
     * leaving the connectLock block.
     */
    volatile boolean connected = false;

    /**
     * Also used as the monitor that guards readBufferPos. Bytes from the service are appended here
     * and consumed from readBufferPos onward.
     */
    ByteArrayOutputStream readBuffer = new ByteArrayOutputStream(65536);
    /**
     * A value of -1 marks the connection as terminated, and readImpl then returns -1.
     */
    private int readBufferPos = 0;
    private boolean fullDisconnect = false;

    /**
     * Service Messenger helps to communicate with MXConnect service.
     */
    Messenger mServiceMessenger;
    /**
     * Client Messenger helps MXConnect service to communicate with SDK.
     */
    Messenger mClientMessenger;

    /**
     * Runs on the main thread. The event receiver can only be registered here because both
     * Messengers exist from this point on.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            isBound = true;
            mServiceMessenger = new Messenger(service);
            mClientMessenger = new Messenger(new MessageHandler(MXConnectServiceConnector.this));
            registerEventReceiver();
        }

        public void onServiceDisconnected(ComponentName className) {
            mServiceMessenger = null;
            isBound = false;
            // Losing the service ends the connection and wakes any thread waiting to connect or
            // read.
            terminate();
        }
    };
    private Context context;

    MXConnectServiceConnector(Context context, boolean fullDisconnect) {
        this.context = context;
        this.fullDisconnect = fullDisconnect;
    }

    /**
     * Caller must hold the readBuffer lock. toByteArray copies all pending bytes on each call.
     * Example: 10 bytes held, position 4, length 8: 6 bytes are copied, the position reaches 10
     * and the buffer is reset. Returns 0 when nothing is pending.
     */
    private int feedBuffer(byte[] buffer, int offset, int length) {
        byte[] mainBuffer = readBuffer.toByteArray();

        int toCopy = length;
        if (readBufferPos + toCopy > mainBuffer.length) {
            toCopy = mainBuffer.length - readBufferPos;
        }

        System.arraycopy(mainBuffer, readBufferPos, buffer, offset, toCopy);
        readBufferPos += toCopy;

        if (readBufferPos >= mainBuffer.length) {
            readBuffer.reset();
            readBufferPos = 0;
        }

        return toCopy;
    }

    /**
     * Register to MXConnect service
     */
    final void registerEventReceiver() {
        // 100: register event receiver
        Message msg = Message.obtain(null, 100, 0, 0);
        // Without replyTo the service has no way to send data and connection events back to
        // MessageHandler.
        msg.replyTo = mClientMessenger;

        Bundle bundle = new Bundle();
        bundle.putString("package_name", context.getApplicationContext().getPackageName());
        msg.setData(bundle);

        try {
            mServiceMessenger.send(msg);
        } catch (Exception e) {
            log("registerEventReceiver", "Failed to send message " + e.getMessage());
        }
    }

    /**
     * This is an internal method to communicate with MXConnect device. The method makes a Message
     * toward MXconnect service
     *
     * @param messageType MX Connect message type
     * @param message     The message body
     * @throws RemoteException
     */
    private void sendMessageToServer(int messageType, Bundle message) throws RemoteException {
        Message msg = Message.obtain(null, messageType);
        if (message != null) {
            msg.setData(message);
        }
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            log("sendMessageToServer", "Failed to send message to remote " + e.getMessage());
            throw e;
        }
    }

    /**
     * Terminates connection. All pending reads are aborted.
     */
    final void terminate() {
        // Setting the position to -1 makes current and later reads return -1 until connectImpl
        // resets it. notify wakes only one waiter on each lock.
        log("MXConnectServiceConnector.terminate", "");
        connected = false;
        synchronized (readBuffer) {
            readBufferPos = -1;
        }
        synchronized (readLock) {
            readLock.notify();
        }
        synchronized (connectLock) {
            connectLock.notify();
        }
    }

    /**
     * Kills the bond to MXConnect service
     */
    final void unbindService() {
        if (null != serviceConnection) {
            try {
                // Unbinding a connection that is not bound throws; this is swallowed so the method
                // can run from any state.
                context.unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            log("unbindService", "Service unbound");
        }
        isBound = false;
    }

    @Override
    protected boolean authenticate(String username, String password, int timeout) {
        return true;
    }

    /**
     * Connects to MXConnect server. Initiates binding to MXConnect service. Might take some time. If connection was not establish than Exception will be thrown
     *
     * @param timeout
     * @throws MXConnectException
     */
    @Override
    protected int connectImpl(int timeout) {
        long before = System.currentTimeMillis();
        log("MXConnectServiceConnector.connectImpl", "timeout=" + timeout);

        // A timeout of 0 means the 15000 ms default.
        if (timeout == 0) {
            timeout = 15000;
        }

        // Clears leftover bytes and a -1 left by an earlier terminate, so reads on the new
        // connection do not end at once.
        synchronized (readBuffer) {
            this.readBufferPos = 0;
            this.readBuffer.reset();
        }

        try {
            // If neither MXConnect app is found, the package name is null and the failure ends up in
            // the generic catch below.
            ComponentName cn = new ComponentName(MXHelper.getMXConnectApplicationId(context), "com.solvilio.mxconnect.service.MXConnectService");
            Intent service = new Intent();
            service.setComponent(cn);

            // Start as foreground service from API 26 on, as plain service below
            ComponentName startedService = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startedService = context.startForegroundService(service);
            } else {
                startedService = context.startService(service);
            }
            // A null result means no matching service was found to start.
            if (startedService == null) {
                throw new MXConnectException("Unable to start service, please check, whether MXConnect app is installed on your device.");
            }
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

            log("MXConnectServiceConnector.connectImpl", "Service bound");

            synchronized (connectLock) {
                // Checking first avoids waiting out the full timeout when the connected event came
                // before this point. Because the wait can also end on timeout or terminate,
                // connected is tested again below.
                if (!connected) {
                    connectLock.wait(timeout);
                }
            }
            if (!connected) {
                log("MXConnectServiceConnector.connectImpl", "Connection has failed: The device might be busy or offline.");
                throw new MXConnectException("The device might be busy or offline.");
            }
        } catch (InterruptedException e) {
            log("connectImpl", "Interrupted: " + e.getMessage());
            // An interrupt fails the connect, and the thread keeps its interrupt flag.
            Thread.currentThread().interrupt();
            throw sneakyThrow(new MXConnectException("Interrupted while connecting via MX Connect."));
        } catch (MXConnectException e) {
            // sneakyThrow lets the checked MXConnectException escape, although connectImpl
            // declares none.
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new MXConnectException("An unknown error is occurred while connecting via MX Connect. Please make sure that you have the latest version of MX Connect installed."));
        } finally {
            // Every path that did not reach the connected state gives up the binding.
            if (!connected) {
                unbindService();
            }
        }

        // Elapsed milliseconds, including service start and the handshake wait.
        return (int) (System.currentTimeMillis() - before);
    }

    /**
     * Disconnects from MXConnect server. The full disconnect flag is passed on to the service.
     *
     * @throws MXConnectException
     */
    @Override
    protected void disconnectImpl() throws MXConnectException {
        // When not bound, nothing is sent and terminate is not called.
        if (isBound) {
            log("MXConnectServiceConnector.disconnectImpl", "");

            // 101: disconnect
            Message msg = Message.obtain(null, 101, 0, 0);
            msg.replyTo = mClientMessenger;

            Bundle bundle = new Bundle();
            bundle.putString("package_name", context.getApplicationContext().getPackageName());
            bundle.putBoolean("full_disconnect", fullDisconnect);
            msg.setData(bundle);

            try {
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                throw new MXConnectException(e.getMessage());
            } finally {
                // terminate runs whether or not the send succeeded, so blocked readers are
                // released either way.
                if (connected) {
                    unbindService();
                }
                terminate();
            }
        }
    }

    /**
     * Reads specified number of data from receiving buffer. If no data present it waits. If
     * MXConnectServiceConnector is disconnected -1 is returned. If there are not enough data for
     * read present only existing will be read
     *
     * @param buffer
     * @param offset
     * @param length
     * @param timeout
     * @return
     */
    @Override
    protected int readImpl(byte[] buffer, int offset, int length, int timeout) {
        // A zero-length read returns at once, without touching the buffer or waiting.
        if (length == 0) {
            return 0;
        }

        log("MXConnectServiceConnector.readImpl", "timeout=" + timeout);

        try {
            // The timeout limits each wait, not the whole call. The loop keeps retrying until data
            // arrives, terminate sets -1, or the thread is interrupted. readLock is held from the
            // check to the wait, so a notify that comes after the check waits for the wait and is
            // not missed. A timeout of 0 waits with no limit.
            while (true) {
                synchronized (readLock) {
                    synchronized (readBuffer) {
                        if (readBufferPos == -1) {
                            return -1;
                        }
                        int read = feedBuffer(buffer, offset, length);
                        if (read > 0) {
                            log("MXConnectServiceConnector.readImpl", "ReadLen " + read);
                            return read;
                        }
                    }

                    readLock.wait(timeout);
                }
            }

        } catch (InterruptedException e) {
        }
        // An interrupt is reported as -1, the same as a terminated connection.
        return -1;
    }

    /**
     * Sends battery status information to MXConnectService
     *
     * @param percentage full percentage of battery
     */
    protected void sendBatteryStatusUpdateToMXConnect(int percentage) {
        Bundle params = new Bundle();
        params.putInt("battery_percentage", percentage);
        try {
            // 103: battery status
            sendMessageToServer(103, params);
        } catch (Exception e) {
        }
    }

    /**
     * Sends data over ipc connection to mx connect service
     *
     * @param buffer data bytes to be sent
     * @param start  from what offset
     * @param len    number of bytes to send
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    protected void writeImpl(byte[] buffer, int start, int len) throws IOException, InterruptedException {
        Bundle bundle = new Bundle();
        int end = start + len;
        // A copy is made only for a sub-range. Example: start 2 and len 3 send bytes 2 to 4, while
        // the whole array is sent as is.
        if (start > 0 || end < buffer.length) {
            bundle.putByteArray("data", Arrays.copyOfRange(buffer, start, end));
        } else {
            bundle.putByteArray("data", buffer);
        }

        try {
            // 102: data
            sendMessageToServer(102, bundle);
        } catch (Exception e) {
            throw new IOException("Failed to send IPC message");
        }

        // Pauses 1 ms after each message. An interrupt here surfaces as InterruptedException.
        Thread.sleep(1);
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased, so the original throwable is rethrown unchanged. The
        // RuntimeException return type only allows callers to write "throw sneakyThrow(e)", and
        // nothing is ever returned.
        throw (T) throwable;
    }

    /**
     * Custom handler for incoming messages from MXConnectDevice
     */
    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so the handler does not keep the connector alive. Messages that arrive
         * after the connector is collected are dropped.
         */
        private WeakReference<MXConnectServiceConnector> weakConnector;

        public MessageHandler(MXConnectServiceConnector connector) {
            weakConnector = new WeakReference<>(connector);
        }

        @Override
        public void handleMessage(Message msg) {
            final MXConnectServiceConnector connector = weakConnector.get();

            if (connector != null) {
                switch (msg.what) {
                    case 102: { // data
                        Bundle params = msg.getData();
                        byte[] bytes = params.getByteArray("data");

                        synchronized (connector.readBuffer) {
                            try {
                                // A message without data makes write throw; this is logged, and
                                // the reader is still notified below.
                                connector.readBuffer.write(bytes);
                            } catch (Exception e) {
                                connector.log("MXConnectServiceConnector.handleMessage MESSAGE_ID_DATA", "Error " + e.getMessage());
                            }
                        }
                        if (bytes != null) {
                            connector.log("MXConnectServiceConnector.handleMessage", "Read data len: " + bytes.length);
                        }
                        synchronized (connector.readLock) {
                            connector.readLock.notify();
                        }
                        break;
                    }
                    case 1001: { // connected
                        // Setting the flag and notifying under the lock pairs with the
                        // check-then-wait in connectImpl.
                        synchronized (connector.connectLock) {
                            connector.connected = true;
                            connector.connectLock.notify();
                        }
                        break;
                    }
                    case 1002: { // disconnected
                        connector.log("MXConnectServiceConnector.handleMessage", "disconnected");
                        connector.unbindService();
                        connector.terminate();
                        break;
                    }
                    case 1005: { // connection failed
                        connector.log("MXConnectServiceConnector.handleMessage", "Connection failed");
                        // Wakes connectImpl early, so a failed connect is reported without waiting
                        // out the timeout.
                        synchronized (connector.connectLock) {
                            connector.connected = false;
                            connector.connectLock.notify();
                        }
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        }
    }
}
