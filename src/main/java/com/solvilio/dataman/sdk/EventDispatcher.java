/*
 * Forwards DataMan SDK events to application listeners by posting each call onto the thread of the
 * Android Handler given at construction. Each event type has one optional listener field, which a
 * setter replaces; passing null unregisters it. A raise method first checks its listener and posts
 * nothing when none is set. The posted Runnable reads the field again when it runs, so it calls
 * whichever listener is current at delivery time and skips the call if the listener was cleared in
 * between. Image events are the one exception to one listener per event: a single posted task can
 * feed both the raw-data and the decoded-image listener.
 */
package com.solvilio.dataman.sdk;

import android.os.Handler;

/**
 * This class abstracts all events operations related to the dispatching of DataMan SDK events exposed by {@link com.solvilio.dataman.sdk.DataManSystem}.
 */
class EventDispatcher {

    /**
     * Handler shared by every raise method, so all callbacks run on its Looper's thread rather
     * than the caller's. Because the tasks go through one message queue, events raised in sequence
     * by one thread reach listeners in that same sequence.
     */
    private final Handler mHandler;

    /**
     * Each listener field is read twice per event, once before posting and once inside the posted
     * task. Whatever value the second read finds is the listener that receives the event.
     */
    DataManSystem.OnBinaryDataTransferProgressListener mOnBinaryDataTransferProgressListener;
    DataManSystem.OnCodeQualityDataArrivedListener mOnCodeQualityDataArrivedListener;
    DataManSystem.OnConnectedListener mOnConnectedListener;
    DataManSystem.OnConnectionErrorListener mOnConnectionErrorListener;
    DataManSystem.OnDisconnectedListener mOnDisconnectedListener;
    DataManSystem.OnHeartbeatResponseMissedListener mOnHeartbeatResponseMissedListener;
    DataManSystem.OnImageArrivedListener mOnImageArrivedListener;
    DataManSystem.OnImageDataArrivedListener mOnImageDataArrivedListener;
    DataManSystem.OnImageGraphicsArrivedListener mOnImageGraphicsArrivedListener;
    DataManSystem.OnOffProtocolByteReceivedListener mOnOffProtocolByteReceivedListener;
    DataManSystem.OnReadStringArrivedListener mOnReadStringArrivedListener;
    DataManSystem.OnStatusEventArrivedListener mOnStatusEventArrivedListener;
    DataManSystem.OnSystemWentOfflineListener mOnSystemWentOfflineListener;
    DataManSystem.OnSystemWentOnlineListener mOnSystemWentOnlineListener;
    DataManSystem.OnTrainingResultArrivedListener mOnTrainingResultArrivedListener;
    DataManSystem.OnXmlResultArrivedListener mOnXmlResultArrivedListener;
    DataManSystem.OnXmlStatisticsArrivedListener mOnXmlStatisticsArrivedListener;

    /**
     * The handler is stored without a null check. A null handler only fails, with a
     * NullPointerException, the first time a raise method finds its listener set and calls post.
     */
    EventDispatcher(Handler handler) {
        mHandler = handler;
    }

    /**
     * The arguments are captured as final values when the event is raised. For example, a task
     * posted with totalDataSize 4096 and bytesTransferred 1024 still reports 1024 even if the
     * transfer has moved on before the Handler runs it.
     */
    void raiseBinaryDataTransferProgressEvent(final DataManSystem dataManSystem, final TransferDirection direction, final int totalDataSize, final int bytesTransferred) {
        if (mOnBinaryDataTransferProgressListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is re-read inside the task because a setter may have replaced or
                    // cleared it after posting. A new listener receives the pending event, and a
                    // cleared one causes the event to be dropped silently.
                    DataManSystem.OnBinaryDataTransferProgressListener listener = mOnBinaryDataTransferProgressListener;
                    if (listener != null)
                        listener.onBinaryDataTransferProgress(dataManSystem, direction, totalDataSize, bytesTransferred);
                }
            });
        }
    }

    /**
     * The code-quality string is handed to the listener exactly as received, with no parsing or
     * null check here.
     */
    void raiseCodeQualityDataArrivedEvent(final DataManSystem dataManSystem, final String codeQualityData) {
        if (mOnCodeQualityDataArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnCodeQualityDataArrivedListener listener = mOnCodeQualityDataArrivedListener;
                    if (listener != null)
                        listener.onCodeQualityDataArrived(dataManSystem, codeQualityData);
                }
            });
        }
    }

    /**
     * No connection state is kept here. Each call posts one onConnected notification, so calling
     * it twice delivers two.
     */
    void raiseConnectedEvent(final DataManSystem dataManSystem) {
        if (mOnConnectedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnConnectedListener listener = mOnConnectedListener;
                    if (listener != null)
                        listener.onConnected(dataManSystem);
                }
            });
        }
    }

    /**
     * The exception object itself is carried into the posted task and delivered later on the
     * Handler thread. By that time the raising thread may already have moved on past the error.
     */
    void raiseConnectionErrorEvent(final DataManSystem dataManSystem, final Exception e) {
        if (mOnConnectionErrorListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnConnectionErrorListener listener = mOnConnectionErrorListener;
                    if (listener != null)
                        listener.onConnectionError(dataManSystem, e);
                }
            });
        }
    }

    /**
     * This mirrors raiseConnectedEvent. Nothing here ties connect and disconnect together, so
     * their order to the listener is simply the order in which they were raised.
     */
    void raiseDisconnectedEvent(final DataManSystem dataManSystem) {
        if (mOnDisconnectedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnDisconnectedListener listener = mOnDisconnectedListener;
                    if (listener != null)
                        listener.onDisconnected(dataManSystem);
                }
            });
        }
    }

    /**
     * This only reports the miss. Whether the connection is then dropped is decided by the caller,
     * not by this class.
     */
    void raiseHeartbeatResponseMissedEvent(final DataManSystem dataManSystem) {
        if (mOnHeartbeatResponseMissedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnHeartbeatResponseMissedListener listener = mOnHeartbeatResponseMissedListener;
                    if (listener != null)
                        listener.onHeartbeatResponseMissed(dataManSystem);
                }
            });
        }
    }

    /**
     * A task is posted when at least one of the two image listeners is set. Inside the task, each
     * listener is checked on its own, so either one or both may be called.
     */
    void raiseImageArrivedEvent(final DataManSystem dataManSystem, final int resultId, final DmccResponse response) {
        if (mOnImageArrivedListener != null || mOnImageDataArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // save local listener value for thread safety.
                    DataManSystem.OnImageDataArrivedListener imageDataListener = mOnImageDataArrivedListener;
                    DataManSystem.OnImageArrivedListener imageListener = mOnImageArrivedListener;
                    // The raw binary payload goes to the data listener first. This happens before
                    // any image decoding, so a slow decode cannot delay that callback.
                    if (imageDataListener != null) {
                        imageDataListener.onImageDataArrived(dataManSystem, resultId, response.getBinaryData());
                    }
                    if (imageListener != null) {
                        // Decoding runs on the Handler thread and only when an image listener is
                        // present. With only the data listener set, no decode happens at all.
                        imageListener.onImageArrived(dataManSystem, resultId, DmccUtils.retrieveImageFromDmccResponse(response));
                    }
                }
            });
        }
    }

    /**
     * The graphics string is passed unchanged together with its resultId.
     */
    void raiseImageGraphicsArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String imageGraphics) {
        if (mOnImageGraphicsArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnImageGraphicsArrivedListener listener = mOnImageGraphicsArrivedListener;
                    if (listener != null)
                        listener.onImageGraphicsArrived(dataManSystem, resultId, imageGraphics);
                }
            });
        }
    }

    /**
     * A single byte is delivered per call. A stream of such bytes therefore becomes one posted
     * task per byte, arriving in the order raised.
     */
    void raiseOffProtocolByteReceivedEvent(final DataManSystem dataManSystem, final byte receivedOffProtocolByte) {
        if (mOnOffProtocolByteReceivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnOffProtocolByteReceivedListener listener = mOnOffProtocolByteReceivedListener;
                    if (listener != null)
                        listener.onOffProtocolByteReceived(dataManSystem, receivedOffProtocolByte);
                }
            });
        }
    }

    /**
     * The read string and its resultId are forwarded unchanged. Like every other raise method, it
     * posts nothing unless the listener is non-null at call time.
     */
    void raiseReadStringArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String readString) {
        if (mOnReadStringArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnReadStringArrivedListener listener = mOnReadStringArrivedListener;
                    if (listener != null)
                        listener.onReadStringArrived(dataManSystem, resultId, readString);
                }
            });
        }
    }

    /**
     * The status payload is forwarded as a plain string.
     */
    void raiseStatusEventArrivedEvent(final DataManSystem dataManSystem, final String statusEventData) {
        if (mOnStatusEventArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnStatusEventArrivedListener listener = mOnStatusEventArrivedListener;
                    if (listener != null)
                        listener.onStatusEventArrived(dataManSystem, statusEventData);
                }
            });
        }
    }

    /**
     * Offline and online notifications are independent posts. No state here prevents two offline
     * events in a row.
     */
    void raiseSystemWentOfflineEvent(final DataManSystem dataManSystem) {
        if (mOnSystemWentOfflineListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnSystemWentOfflineListener listener = mOnSystemWentOfflineListener;
                    if (listener != null)
                        listener.onSystemWentOffline(dataManSystem);
                }
            });
        }
    }

    /**
     * This is the counterpart of raiseSystemWentOfflineEvent, using the same check, post and
     * re-read pattern.
     */
    void raiseSystemWentOnlineEvent(final DataManSystem dataManSystem) {
        if (mOnSystemWentOnlineListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnSystemWentOnlineListener listener = mOnSystemWentOnlineListener;
                    if (listener != null)
                        listener.onSystemWentOnline(dataManSystem);
                }
            });
        }
    }

    /**
     * The training result string is forwarded unchanged to the training listener.
     */
    void raiseTrainingResultArrivedEvent(final DataManSystem dataManSystem, final String trainingResult) {
        if (mOnTrainingResultArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnTrainingResultArrivedListener listener = mOnTrainingResultArrivedListener;
                    if (listener != null)
                        listener.onTrainingResultArrived(dataManSystem, trainingResult);
                }
            });
        }
    }

    /**
     * The XML result and its resultId are forwarded without parsing. Any interpretation of the XML
     * is left to the listener.
     */
    void raiseXmlResultArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String xmlResult) {
        if (mOnXmlResultArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnXmlResultArrivedListener listener = mOnXmlResultArrivedListener;
                    if (listener != null)
                        listener.onXmlResultArrived(dataManSystem, resultId, xmlResult);
                }
            });
        }
    }

    /**
     * The statistics XML is forwarded as received. Like the other events, it is dropped if the
     * listener is cleared before the task runs.
     */
    void raiseXmlStatisticsArrivedEvent(final DataManSystem dataManSystem, final String xmlStats) {
        if (mOnXmlStatisticsArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSystem.OnXmlStatisticsArrivedListener listener = mOnXmlStatisticsArrivedListener;
                    if (listener != null)
                        listener.onXmlStatisticsArrived(dataManSystem, xmlStats);
                }
            });
        }
    }

    /**
     * Setters only assign the field, with no synchronization. A change affects tasks already
     * posted but not yet run, because those tasks read the field when they run.
     */
    void setOnBinaryDataTransferProgressListener(DataManSystem.OnBinaryDataTransferProgressListener onBinaryDataTransferProgressListener) {
        mOnBinaryDataTransferProgressListener = onBinaryDataTransferProgressListener;
    }

    void setOnCodeQualityDataArrivedListener(DataManSystem.OnCodeQualityDataArrivedListener onCodeQualityDataArrivedListener) {
        mOnCodeQualityDataArrivedListener = onCodeQualityDataArrivedListener;
    }

    void setOnConnectedListener(DataManSystem.OnConnectedListener onConnectedListener) {
        mOnConnectedListener = onConnectedListener;
    }

    void setOnConnectionErrorListener(DataManSystem.OnConnectionErrorListener onConnectionErrorListener) {
        mOnConnectionErrorListener = onConnectionErrorListener;
    }

    void setOnDisconnectedListener(DataManSystem.OnDisconnectedListener onDisconnectedListener) {
        mOnDisconnectedListener = onDisconnectedListener;
    }

    void setOnHeartbeatResponseMissedListener(DataManSystem.OnHeartbeatResponseMissedListener onHeartbeatResponseMissedListener) {
        mOnHeartbeatResponseMissedListener = onHeartbeatResponseMissedListener;
    }

    /**
     * The image and image-data listeners are independent. Setting either one is enough for
     * raiseImageArrivedEvent to post a task.
     */
    void setOnImageArrivedListener(DataManSystem.OnImageArrivedListener onImageArrivedListener) {
        mOnImageArrivedListener = onImageArrivedListener;
    }

    /**
     * When only this listener is set, the posted image task passes the response's binary data and
     * skips decoding.
     */
    void setOnImageDataArrivedListener(DataManSystem.OnImageDataArrivedListener onImageDataArrivedListener) {
        mOnImageDataArrivedListener = onImageDataArrivedListener;
    }

    void setOnImageGraphicsArrivedListener(DataManSystem.OnImageGraphicsArrivedListener onImageGraphicsArrivedListener) {
        mOnImageGraphicsArrivedListener = onImageGraphicsArrivedListener;
    }

    void setOnOffProtocolByteReceivedListener(DataManSystem.OnOffProtocolByteReceivedListener onOffProtocolByteReceivedListener) {
        mOnOffProtocolByteReceivedListener = onOffProtocolByteReceivedListener;
    }

    void setOnReadStringArrivedListener(DataManSystem.OnReadStringArrivedListener onReadStringArrivedListener) {
        mOnReadStringArrivedListener = onReadStringArrivedListener;
    }

    void setOnStatusEventArrivedListener(DataManSystem.OnStatusEventArrivedListener onStatusEventArrivedListener) {
        mOnStatusEventArrivedListener = onStatusEventArrivedListener;
    }

    void setOnSystemWentOfflineListener(DataManSystem.OnSystemWentOfflineListener onSystemWentOfflineListener) {
        mOnSystemWentOfflineListener = onSystemWentOfflineListener;
    }

    void setOnSystemWentOnlineListener(DataManSystem.OnSystemWentOnlineListener onSystemWentOnlineListener) {
        mOnSystemWentOnlineListener = onSystemWentOnlineListener;
    }

    void setOnTrainingResultArrivedListener(DataManSystem.OnTrainingResultArrivedListener onTrainingResultArrivedListener) {
        mOnTrainingResultArrivedListener = onTrainingResultArrivedListener;
    }

    void setOnXmlResultArrivedListener(DataManSystem.OnXmlResultArrivedListener onXmlResultArrivedListener) {
        mOnXmlResultArrivedListener = onXmlResultArrivedListener;
    }

    /**
     * This is the last setter. Passing null stops further statistics delivery, including any task
     * already queued but not yet run.
     */
    void setOnXmlStatisticsArrivedListener(DataManSystem.OnXmlStatisticsArrivedListener onXmlStatisticsArrivedListener) {
        mOnXmlStatisticsArrivedListener = onXmlStatisticsArrivedListener;
    }
}
