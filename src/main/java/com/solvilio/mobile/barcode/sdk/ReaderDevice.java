package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.DmccResponse;
import com.solvilio.dataman.sdk.ResultType;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Defines an abstract representation of a physical or virtualized barcode reader device.
 * An instance of this class should be instantiated via its static factory method.
 */
public abstract class ReaderDevice implements DataManSystem.OnConnectedListener,
        DataManSystem.OnDisconnectedListener, DataManSystem.OnConnectionErrorListener,
        ResultCollector.ResultCollectorListener {
    public enum Availability {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE
    }

    /**
     * Parsers that can be applied to the read results.
     */
    public enum ResultParser {
        /**
         * The description states which symbologies must be enabled for the parser to apply. It is
         * empty when there are none.
         */
        NONE("None", ""),
        AUTO("Automatically detect and parse", ""),
        AAMVA("AAMVA", ""),
        GS1("GS1", "Requires QR, 128, Data Matrix or Databar to be enabled"),
        HIBC("HIBC", "Requires Data Matrix to be enabled"),
        ISBT128("ISBT 128", "Requires 128 and Data matrix to be enabled, No FIN remote look-up"),
        IUID("IUID", "Requires Data Matrix to be enabled"),
        SCM("Structured Carrier Message (SCM)", "Used predominantly by UPS. Requires MaxiCode to be enabled.");

        private String name;
        private String description;

        ResultParser(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the display name, not the constant name. For example, AUTO.toString() gives
         * "Automatically detect and parse", so valueOf(toString()) does not round-trip.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnConnectionCompletedListener {
        void onConnectionCompleted(ReaderDevice device, Throwable error);
    }

    protected ReaderDeviceListener readerDeviceListener;

    /**
     * Receives events on the status of the reader device.
     */
    public interface ReaderDeviceListener {
        void onAvailabilityChanged(ReaderDevice device);

        void onConnectionStateChanged(ReaderDevice device);

        // Invoked when a new result has been read and arrived from the device.
        void onReadResultReceived(ReaderDevice device, ReadResults results);
    }

    // ========================================================================
    // Private members
    private ResultCollector resultCollector;
    /**
     * Package-private so that subclasses in this package can report connection completion. It is
     * null when no connect is pending.
     */
    OnConnectionCompletedListener connectionCompletedListener;

    protected String deviceType;
    protected DataManSystem dms;

    private ResultParser parserType = ResultParser.NONE;
    private ReadStringEncoding readStringEncoding = ReadResultsParser.DEFAULT_READ_STRING_ENCODING;

    /**
     * Handler() with no arguments binds to the Looper of the thread that constructs this device,
     * so the device must be created on a thread that has one, normally the main thread. Read
     * results are delivered to the listener on that thread.
     */
    private Handler handler = new Handler();
    /**
     * A single-thread executor is handed to every ResultCollector this device creates, so result
     * processing runs one at a time and in arrival order, even across collector replacements.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    // end private members
    // ========================================================================

    ReaderDevice() {
    }


    public interface OnResetConfigListener {
        void onResetConfigCompleted(ReaderDevice readerDevice, Throwable error);
    }

    /**
     * DataMan devices store internal configuration settings on the device. Use this method to
     * clear the device of all stored settings.
     *
     * @param listener Listen to see when the method has completed.
     */
    public void resetConfig(final OnResetConfigListener listener) {
        // The listener receives reference.get(), which is null once the device has been garbage
        // collected.
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        // CONFIG.DEFAULT restores the device's default settings. Parser and encoding held by this
        // object are left unchanged.
        dms.sendCommand("CONFIG.DEFAULT", new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    listener.onResetConfigCompleted(reference.get(), response.getError());
                }
            }
        });
    }


    public interface OnDeviceBatteryLevelListener {
        void onDeviceBatteryLevelReceived(ReaderDevice readerDevice, int batteryLevel,
                                          Throwable error);
    }

    public void getDeviceBatteryLevel(final OnDeviceBatteryLevelListener listener) {
        dms.sendCommand("GET BATTERY.CHARGE", new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    // Zero is reported when the payload is null or is not a plain integer. For
                    // example, "85" gives 85, while "85%" fails to parse and gives 0. Callers can
                    // tell a real zero apart only by checking error.
                    int batteryLevel = 0;
                    try {
                        if (response.getPayLoad() != null) {
                            batteryLevel = Integer.valueOf(response.getPayLoad());
                        }
                    } catch (Exception e) {
                        // return zero
                    }
                    // The device is passed directly here, not through a WeakReference as the other
                    // commands do.
                    listener.onDeviceBatteryLevelReceived(ReaderDevice.this, batteryLevel,
                            response.getError());
                }
            }
        });
    }

    /**
     * Abstraction of a command used for working with lights
     */
    public interface LightCommand {
        // Returns the command name to get the light state.
        String get();

        // Returns true if the response indicates a light is on. Even if only a subset and not all
        // lights are on the device, this implies that at least one light is on.
        boolean isOn(DmccResponse response);

        // Returns the command to set the specified lights on and off.
        String set(boolean[] lightsOn);

        // Returns the command to turn on and off all of the lights.
        String setAll(boolean on);
    }

    // Returns the implementation for the LightCommand used on the underlying device type.
    protected LightCommand getLightCommand() {
        // Subclasses override this when their device uses a different light command.
        return new DefaultLightCommand();
    }

    // The Default implementation of LightCommand, using the LIGHT.INTERNAL-ENABLE command.
    static class DefaultLightCommand implements LightCommand {
        @Override
        public String get() {
            return "GET LIGHT.INTERNAL-ENABLE";
        }

        @Override
        public boolean isOn(DmccResponse response) {
            // Only an exact "ON" payload counts as on. Null or any other text reads as off.
            return "ON".equals(response.getPayLoad());
        }

        @Override
        public String set(boolean[] lightsOn) {
            // Only supports lighting all, not in sets.
            return null;
        }

        @Override
        public String setAll(boolean on) {
            return "SET LIGHT.INTERNAL-ENABLE " + (on ? "ON" : "OFF");
        }
    }


    public interface OnLightsListener {
        // Invoked when the setLightsOn or isLightsOn methods have completed for this device.
        // The error parameter indicates any error that was present, in which case the
        // lightsOn parameter is undefined.
        void onLightsOnCompleted(ReaderDevice readerDevice, Boolean lightsOn, Throwable error);
    }

    public void setLightsOn(final boolean lightsOn, final OnLightsListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        LightCommand lightCommand = getLightCommand();
        dms.sendCommand(lightCommand.setAll(lightsOn),
                new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    // Reports the requested lightsOn value, not the state read back from the
                    // device.
                    listener.onLightsOnCompleted(reference.get(), lightsOn, response.getError());
                }
            }
        });
    }

    public void isLightsOn(final OnLightsListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        final LightCommand lightCommand = getLightCommand();
        dms.sendCommand(lightCommand.get(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    Boolean isOn = null;
                    // isOn is evaluated only when there is no error, so lightsOn is null on
                    // failure.
                    if(response.getError() == null) {
                        isOn = lightCommand.isOn(response);
                    }
                    listener.onLightsOnCompleted(reference.get(), isOn, response.getError());
                }
            }
        });
    }


    public interface OnSymbologyListener {
        void onSymbologyEnabled(ReaderDevice readerDevice, Symbology symbology,
                                Boolean enabled, Throwable error);
    }

    public void isSymbologyEnabled(final Symbology symbology, final OnSymbologyListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand("GET " + symbology.getDMCC(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    // Any payload other than exactly "ON", including null, reports false. Unlike
                    // isLightsOn, a failed command still yields a non-null value, so callers must
                    // check error first.
                    boolean isOn = "ON".equals(response.getPayLoad());
                    listener.onSymbologyEnabled(reference.get(), symbology, isOn, response.getError());
                }
            }
        });
    }

    public void setSymbologyEnabled(final Symbology symbology, final boolean symbologyOn,
                                    final OnSymbologyListener listener) {
        StringBuilder sb = new StringBuilder("SET ").append(symbology.getDMCC());
        sb.append(symbologyOn ? " ON" : " OFF");

        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand(sb.toString(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                if (listener != null) {
                    // Reports the requested state, not a value read back from the device.
                    listener.onSymbologyEnabled(reference.get(), symbology,
                            symbologyOn, response.getError());
                }
            }
        });
    }


    /**
     * Connects the reader. Call this before {@code startScanning}
     */
    public void connect(OnConnectionCompletedListener connectionCompletedListener) {
        // The listener is stored before connectImpl runs because onConnected or onConnectionError
        // may call it during or after the connection attempt.
        this.connectionCompletedListener = connectionCompletedListener;
        ConnectionState originalState = getConnectionState();
        connectImpl();
        ConnectionState currentState = getConnectionState();
        // The state change is reported here only when connectImpl changed the state synchronously.
        // Later changes arrive through onConnected, onDisconnected and onConnectionError.
        if (currentState != originalState) {
            if (readerDeviceListener != null) {
                readerDeviceListener.onConnectionStateChanged(this);
            }
        }
    }

    protected abstract void connectImpl();

    /**
     * Disconnects the reader.
     */
    public void disconnect() {
        ConnectionState originalState = getConnectionState();
        dms.disconnect();
        ConnectionState currentState = getConnectionState();
        // Listeners are notified here only if dms.disconnect changed the state synchronously.
        // onDisconnected may report the change separately.
        if (currentState != originalState) {
            if (readerDeviceListener != null) {
                readerDeviceListener.onConnectionStateChanged(this);
            }
        }
    }

    // ========================================================================
    // Scanning
    /**
     * Starts scanning. Use this method when you get the user's signal that he is aiming the
     * reader device towards a barcode.
     */
    public void startScanning() {
        // Returns without waiting for a response. Results arrive later through
        // onComplexResultArrived.
        dms.sendCommand("TRIGGER ON");
    }

    /**
     * Stops scanning. Use this method when you get the user's signal that he is no longer aiming
     * the reader device towards a barcode.
     */
    public void stopScanning() {
        dms.sendCommand("TRIGGER OFF");
    }

    /**
     * Starts listening for device availability. When the availability changes the
     * readerDeviceListener's onAvailabilityChanged is invoked with the changed device.
     *
     * @return true is availability can be listened to and false otherwise.
     */
    public abstract boolean startAvailabilityListening();

    /**
     * Stops listening for device availability.
     */
    public abstract void stopAvailabilityListening();

    /**
     * Returns the current availability of the device.
     *
     * @return the Availability of the device.
     */
    public abstract Availability getAvailability();
    // end Scanning
    // ========================================================================

    public void setReaderDeviceListener(ReaderDeviceListener readerDeviceListener) {
        this.readerDeviceListener = readerDeviceListener;
    }

    public ConnectionState getConnectionState() {
        return dms.getConnectionState();
    }

    public DataManSystem getDataManSystem() {
        return dms;
    }

    public void setCameraPreviewContainer(ViewGroup cameraPreviewContainer) {
        dms.setCameraPreviewContainer(cameraPreviewContainer);
    }

    public float[] getCameraExposureCompensationRange() {
        return dms.getCameraExposureCompensationRange();
    }

    public void setCameraExposureCompensation(float index) {
        dms.setCameraExposureCompensation(index);
    }

    public DataManDeviceClass getDeviceClass() {
        return dms.getDeviceClass();
    }

    public ResultParser getParser() {
        return parserType;
    }

    public void setParser(ResultParser parserType) {
        this.parserType = parserType;
    }

    public ReadStringEncoding getReadStringEncoding() {
        return readStringEncoding;
    }

    public void setReadStringEncoding(ReadStringEncoding readStringEncoding) {
        this.readStringEncoding = readStringEncoding;
    }

    public void beep() {
        dms.sendCommand("BEEP 1 1");
    }

    /**
     * Subclasses must call this before using any other method, because nearly every method
     * dereferences dms. The field is assigned before setDMSResultTypes, which reads dms.
     */
    protected void initDMS(DataManSystem dms) {
        dms.setOnConnectedListener(this);
        dms.setOnDisconnectedListener(this);
        dms.setOnConnectionErrorListener(this);
        this.dms = dms;

        // READ_XML and XML_CONTENT are always the starting types. IMAGE and IMAGE_GRAPHICS are
        // added later through enableImage and enableImageGraphics.
        EnumSet<ResultType> resultTypes = EnumSet.of(ResultType.READ_XML, ResultType.XML_CONTENT);
        setDMSResultTypes(resultTypes);
    }

    private void enableResultType(ResultType resultType, boolean enable) {
        // Enabling a type that is already present returns early and keeps the current collector.
        // Disabling always rebuilds it, even when the type was not in the set.
        EnumSet<ResultType> resultTypes = dms.getResultTypes();
        if (enable) {
            if (resultTypes.contains(resultType)) {
                return;
            }
            resultTypes.add(resultType);
        } else {
            resultTypes.remove(resultType);
        }

        setDMSResultTypes(resultTypes);
    }

    public void enableImage(boolean enable) {
        enableResultType(ResultType.IMAGE, enable);
    }

    public void enableImageGraphics(boolean enable) {
        enableResultType(ResultType.IMAGE_GRAPHICS, enable);
    }

    /**
     * The previous collector is released before a new one is built, so only one collector at a
     * time reports to this device. Every change of result types rebuilds the collector.
     */
    private void setDMSResultTypes(EnumSet<ResultType> resultTypes) {
        if (resultCollector != null) {
            resultCollector.release();
        }

        dms.setResultTypes(resultTypes);
        resultCollector = new ResultCollector(dms, resultTypes, executor);
        resultCollector.setResultCollectorListener(this);
    }

    /**
     * Simple results are ignored here; only complex results reach readerDeviceListener.
     */
    @Override
    public void onSimpleResultDropped(SimpleResult result) {

    }

    @Override
    public void onComplexResultArrived(ComplexResult result) {
        // The parser type and string encoding are read when each result arrives, so setParser and
        // setReadStringEncoding affect only later results.
        ReadResults readResults = null;
        try {
            readResults = ReadResults.parse(result, parserType, readStringEncoding, getDeviceClass());
        } catch (Exception e) {
            // A parse failure still produces a callback, carrying an empty ReadResults, so the
            // listener hears about every complex result.
            readResults = new ReadResults();
        }
        final ReadResults finalReadResults = readResults;
        if (readerDeviceListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again on the handler thread because it may have been
                    // replaced or cleared between post and run.
                    if (readerDeviceListener != null) {
                        readerDeviceListener.onReadResultReceived(ReaderDevice.this,
                                finalReadResults);
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected(DataManSystem dms) {
        if (readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(this);
        }
    }

    @Override
    public void onConnectionError(DataManSystem dms, Exception error) {
        if (connectionCompletedListener != null) {
            connectionCompletedListener.onConnectionCompleted(this, error);
            // The listener is cleared so that it fires at most once per connect call, whichever of
            // error or success comes first.
            connectionCompletedListener = null;
        }
        if (readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(this);
        }
    }

    @Override
    public void onConnected(final DataManSystem system) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        // send simple command to prove the connection works
        system.sendCommand("GET DEVICE.TYPE", new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dms, DmccResponse response) {
                // deviceType is set before any listener runs, so listeners can already read it.
                // Completion is reported only after this command gets a response, not when the
                // transport connects, and carries the command's error if it failed.
                ReaderDevice.this.deviceType = response.getPayLoad();
                if (connectionCompletedListener != null) {
                    connectionCompletedListener.onConnectionCompleted(reference.get(), response.getError());
                    // Cleared so that a later onConnectionError for the same connect call does not
                    // invoke it a second time.
                    connectionCompletedListener = null;
                }
                if (readerDeviceListener != null) {
                    readerDeviceListener.onConnectionStateChanged(reference.get());
                }
            }
        });
    }

    // ========================================================================
    // Static Factory methods.
    /**
     * Returns a ReadDevice object that represents the phone's camera.
     *
     * @param context The Android Context of the app.
     * @return The ReadDevice object that represents the phone's camera.
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode,
                                                    int previewOptions) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions);
    }

    /**
     * Returns a ReadDevice object that represents the phone's camera.
     *
     * @param context The Android Context of the app.
     * @param cameraPreviewContainer The view that will contain the camera's live image preview.
     * @return The ReadDevice object that represents the phone's camera.
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode,
                                                    int previewOptions,
                                                    ViewGroup cameraPreviewContainer) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions,
                cameraPreviewContainer);
    }

    /**
     * Returns a ReadDevice object that represents the phone's camera.
     *
     * @param context The Android Context of the app.
     * @param cameraPreviewContainer The view that will contain the camera's live image preview.
     * @return The ReadDevice object that represents the phone's camera.
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode,
                                                    int previewOptions,
                                                    ViewGroup cameraPreviewContainer,
                                                    String resourcePath) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions,
                cameraPreviewContainer, resourcePath);
    }

    /**
     * Returns a ReadDevice object that represents the phone's camera.
     *
     * @param context The Android Context of the app.
     * @param cameraPreviewContainer The view that will contain the camera's live image preview.
     * @return The ReadDevice object that represents the phone's camera.
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode,
                                                    int previewOptions,
                                                    ViewGroup cameraPreviewContainer,
                                                    String callbackInterface,
                                                    String resourcePath) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions,
                cameraPreviewContainer, callbackInterface, resourcePath);
    }

    /**
     * Returns a ReadDevice object that represents physical MX devices.
     *
     * @param context The Android Context of the app.
     * @return The ReadDevice object that represents a physical MX device.
     */
    public static ReaderDevice getMXDevice(Context context) {
        return new MXReaderDevice(context);
    }

}
