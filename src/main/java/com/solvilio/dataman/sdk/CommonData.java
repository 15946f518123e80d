/*
 * Keeps the table of DMCC command settings: DmccCommands names each setting, commandStrings gives
 * its text form, and commandData holds its value, all three in the same order so one index (the
 * enum ordinal) reaches each of them. For example, index 0 is SYMBOL_AZTECCODE, "SYMBOL.AZTECCODE"
 * and 128. The strings and option tables are static and shared by every instance. commandData
 * belongs to each instance and is filled once in the constructor, partly from the settings of the
 * given CameraConnector.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

/**
 * Abstract, so an instance exists only through a subclass, which must pass a CameraConnector up to
 * the constructor below.
 */
abstract class CommonData {
	/**
	 * Cached result of DmccCommands.values(), taken once at class load so a lookup by ordinal does
	 * not allocate a new array each time; element i is the constant whose ordinal is i.
	 */
	final static DmccCommands[] dmccCommandsArray = DmccCommands.values();
	
    static final int[] commandGroups = { 
        0x0e, 0x22, 0x29, 0x30, 0x33, 0x4f, 0x5b
    };

    /**
     * Order matters: each constant's position is its index into commandStrings and commandData, so
     * a constant added or moved here must be added or moved at the same place in both arrays; for
     * example, TRIGGER_TYPE sits at index 51 and lines up with "TRIGGER.TYPE" and
     * param_triggerType.
     */
    static enum DmccCommands {SYMBOL_AZTECCODE, SYMBOL_CODABAR, SYMBOL_C11, SYMBOL_C128, SYMBOL_C39, SYMBOL_C93, SYMBOL_DATAMATRIX, SYMBOL_DOTCODE, SYMBOL_MAXICODE, SYMBOL_MSI, SYMBOL_PDF417, SYMBOL_QR, SYMBOL_DATABAR, SYMBOL_UPC_EAN, DATABAR_EXPANDED, DATABAR_LIMITED, DATABAR_RSS14, DATABAR_RSS14STACK, SYMBOL_C25, SYMBOL_COOP, SYMBOL_IATA, SYMBOL_I2O5, SYMBOL_INVERTED, SYMBOL_ITF14, SYMBOL_MATRIX, UPC_EAN_EAN13, UPC_EAN_EAN8, UPC_EAN_UPC_A, UPC_EAN_UPC_E, UPC_EAN_UPCE1, SYMBOL_POSTNET, SYMBOL_PLANET, SYMBOL_4STATE_IMB, SYMBOL_4STATE_RMC, C11_CHKCHAR_OPTION, I2O5_CHKCHAR, C39_CHKCHAR, C39_ASCII, C93_ASCII, UPC_EAN_SUPPLEMENT, MSI_CHKCHAR_OPTION, C11_CODESIZE, C25_CODESIZE, I2O5_CODESIZE, C39_CODESIZE, C93_CODESIZE, CODABAR_CODESIZE, MSI_CODESIZE, DEVICE_FIRMWARE_VER, DECODER_EFFORT, DECODER_1D_SYMBOLORIENTATION, TRIGGER_TYPE, TRIGGER, LIGHT_AIMER, LIGHT_AIMER_TIMEOUT, LIGHT_INTERNAL_ENABLE, IMAGE_LOAD, IMAGE_FORMAT, IMAGE_QUALITY, IMAGE_SIZE, DATA_RESULT_TYPE, CONFIG_DEFAULT, DEVICE_DEFAULT, DEVICE_ID, DEVICE_NAME, DEVICE_SERIAL_NUMBER, DEVICE_TYPE, FOCUS_FOCUSTIME, DECODER_MAX_SCAN_TIMEOUT, COM_DMCC_RESPONSE, COM_DMCC_HEADER, BEEP, BEEP_GOOD, SYMBOL_MICROPDF417, MULTICODE_NUMBER_OF_CODES, MULTICODE_ALLOW_PARTIAL, MULTICODE_ALLOW_REREAD, MULTICODE_MAX_NUMBER_OF_CODES, SYMBOL_TELEPEN, DECODER_THREADS_USED, DECODER_TARGET_DECODING, DECODER_CENTERING_WINDOW, DECODER_DISPLAY_TARGET, DECODER_ROI_PERCENT, CAMERA_ZOOM, CAMERA_ZOOM_PERCENT, DECODER_REREAD_TIME, SYMBOL_4STATE_AUS, SYMBOL_C39_CONVERT_TO_C32, DECODER_USE_CENTERING, DATABAR_GROUP, C25_QZ_SIZE, CODABAR_QZ_SIZE, I205_QZ_SIZE, MSI_QZ_SIZE, QR_MODEL2, QR_MICRO, TELEPEN_VERIFICATION, C11_VERIFICATION, C128_VERIFICATION, C25_VERIFICATION, C93_VERIFICATION, C39_VERIFICATION, CODABAR_VERIFICATION, I2O5_VERIFICATION, UPC_EAN_VERIFICATION, MSI_VERIFICATION, DATABAR_VERIFICATION, TELEPEN_FORCE_NUMERIC, C11_QZ_SIZE, C39_QZ_SIZE, C128_QZ_SIZE }

    static enum Operation {GET, SET, OTHER}

    static enum SymbologyGroup {ONED_STACKED_POSTAL, DATA_MATRIX, QR_MAXI_AZTEC_CODE, DOT_CODE, OCR}

    /**
     * Text form of each command, in DmccCommands order; some texts differ from the enum name, for
     * example MULTICODE_ALLOW_REREAD pairs with "DECODER.REREAD-NOT-LAST-N" and I205_QZ_SIZE pairs
     * with "I2O5.QZ-SIZE".
     */
    final static String[] commandStrings = {
            // commands starting with an underscore are disabled
            "SYMBOL.AZTECCODE", "SYMBOL.CODABAR", "SYMBOL.C11", "SYMBOL.C128", "SYMBOL.C39", "SYMBOL.C93", "SYMBOL.DATAMATRIX", "SYMBOL.DOTCODE", "SYMBOL.MAXICODE",
            "SYMBOL.MSI", "SYMBOL.PDF417", "SYMBOL.QR", "SYMBOL.DATABAR", "SYMBOL.UPC-EAN", "DATABAR.EXPANDED", "DATABAR.LIMITED", "DATABAR.RSS14",
            "DATABAR.RSS14STACK", "SYMBOL.C25", "SYMBOL.COOP", "SYMBOL.IATA", "SYMBOL.I2O5", "SYMBOL.INVERTED", "SYMBOL.ITF14", "SYMBOL.MATRIX",
            "UPC-EAN.EAN13", "UPC-EAN.EAN8", "UPC-EAN.UPC-A", "UPC-EAN.UPC-E", "UPC-EAN.UPCE1", "SYMBOL.POSTNET", "SYMBOL.PLANET", "SYMBOL.4STATE-IMB",
            "SYMBOL.4STATE-RMC", "C11.CHKCHAR-OPTION", "I2O5.CHKCHAR", "C39.CHKCHAR", "C39.ASCII", "C93.ASCII", "UPC-EAN.SUPPLEMENT", "MSI.CHKCHAR-OPTION",
            "C11.CODESIZE", "C25.CODESIZE", "I2O5.CODESIZE", "C39.CODESIZE", "C93.CODESIZE", "CODABAR.CODESIZE", "MSI.CODESIZE", "DEVICE.FIRMWARE-VER",
            "DECODER.EFFORT", "DECODER.1D-SYMBOLORIENTATION", "TRIGGER.TYPE", "TRIGGER", "__DISABLED_DMCC_LIGHT.AIMER", "__DISABLED_DMCC_LIGHT.AIMER-TIMEOUT", "LIGHT.INTERNAL-ENABLE",
            "IMAGE.LOAD", "IMAGE.FORMAT", "IMAGE.QUALITY", "IMAGE.SIZE", "DATA.RESULT-TYPE", "CONFIG.DEFAULT", "DEVICE.DEFAULT", "DEVICE.ID", "DEVICE.NAME",
            "DEVICE.SERIAL-NUMBER", "DEVICE.TYPE", "FOCUS.FOCUSTIME", "DECODER.MAX-SCAN-TIMEOUT", "COM.DMCC-RESPONSE", "COM.DMCC-HEADER",
            "BEEP", "BEEP.GOOD", "SYMBOL.MICROPDF417","MULTICODE.NUM-CODES","MULTICODE.PARTIAL-RESULTS",
            "DECODER.REREAD-NOT-LAST-N", "MULTICODE.MAX-NUM-CODES","SYMBOL.TELEPEN",
            "DECODER.THREADS-USED", "DECODER.TARGET-DECODING", "DECODER.CENTERING-WINDOW", "DECODER.DISPLAY-TARGET", "DECODER.ROI-PERCENT",
            "CAMERA.ZOOM", "CAMERA.ZOOM-PERCENT", "DECODER.REREAD-TIME", "SYMBOL.4STATE-AUS", "SYMBOL.C39-CONVERT-TO-C32", "DECODER.USE-CENTERING", "DATABAR.GROUP", "C25.QZ-SIZE",
            "CODABAR.QZ-SIZE", "I2O5.QZ-SIZE", "MSI.QZ-SIZE","QR.MODEL2","QR.MICRO","TELEPEN.VERIFICATION","C11.VERIFICATION","C128.VERIFICATION","C25.VERIFICATION","C93.VERIFICATION","C39.VERIFICATION","CODABAR.VERIFICATION","I2O5.VERIFICATION","UPC-EAN.VERIFICATION","MSI.VERIFICATION","DATABAR.VERIFICATION","TELEPEN.FORCE-NUMERIC","C11.QZ-SIZE","C39.QZ-SIZE","C128.QZ-SIZE"
    }; 

    /**
     * Final only as a reference: its elements can still be assigned after construction, so the
     * constructor's values are starting values that other code can overwrite.
     */
    final int[] commandData;

    /**
     * Built by shifting, so each entry has exactly one bit set: {1, 2}.
     */
    static final int[] C11_CHKCHAR_OPTION = {1 << 0, 1 << 1};
    /**
     * Also single-bit flags, but not in ascending order: the array reads {1, 4, 2, 16, 8, 32}, so
     * an entry's index here is not its bit position.
     */
    static final int[] MSI_CHKCHAR_OPTION = {1 << 0, 1 << 2, 1 << 1, 1 << 4, 1 << 3, 1 << 5};
    /**
     * Stored in descending order, so index 0 holds 4 and index 3 holds 1.
     */
    static final int[] DECODER_1D_SYMBOLORIENTATION = {4, 3, 2, 1};

    /**
     * Static, so these two flags are shared across all instances and start false until something
     * sets them.
     */
    public static boolean C11_CHKCHAR_STATE = false;
    public static boolean MSI_CHKCHAR_STATE = false;

    /**
     * Read from the barcode library once, when the class is first initialized.
     */
    protected static final String libVersion = BarcodeScanner.MWBgetLibVersionText();

    /**
     * Built once at class initialization as "MX-" followed by the last six characters of the
     * library's device ID; for example, an ID ending in "A1B2C3" gives "MX-A1B2C3". The ID must
     * have at least six characters, or substring throws and class initialization fails.
     */
    public static final String DEFAULT_DEVICE_NAME = "MX-" + BarcodeScanner.MWBgetDeviceID().substring(BarcodeScanner.MWBgetDeviceID().length() - 6);
    /**
     * A separate String with the same text as the default, kept in a public static field so every
     * instance sees one name; assigning a new name here leaves DEFAULT_DEVICE_NAME unchanged.
     */
    public static String deviceName = new String(DEFAULT_DEVICE_NAME);

    /**
     * Source of the camera settings that are read while commandData is being built.
     */
    private CameraConnector cameraConnector;

    /**
     * Needs a non-null connector whose parameter fields are already set, because they are read
     * right here and copied as values; later changes to the connector do not reach commandData.
     */
    public CommonData(CameraConnector cameraConnector) {
        // Several slots are derived rather than literal. The two param_timeout slots and the
        // param_focusTime slot use integer division by 1000, so 2500 becomes 2 and 999 becomes 0.
        // The LIGHT_AIMER slot is 1 for any param_cameraMode except 0 and 3; for example, mode 1
        // gives 1 and mode 3 gives 0.
        this.cameraConnector = cameraConnector;
        // default values, one per entry of commandStrings
        this.commandData = new int[]{128,
                1024,
                4096,
                32,
                8,
                512,
                2,
                2048,
                16384,
                8192,
                64,
                1,
                4,
                16,
                8,
                4,
                1,
                1,
                2,
                32,
                8,
                1,
                64,
                4,
                16,
                1,
                2,
                4,
                8,
                16,
                1,
                2,
                4,
                8,
                0,
                1,
                2,
                8,
                8,
                0,
                0,
                4096,
                256,
                256,
                8,
                512,
                1024,
                8192,
                0,
                2,
                1,
                this.cameraConnector.param_triggerType,
                -501,
                ((this.cameraConnector.param_cameraMode != 0) && (this.cameraConnector.param_cameraMode != 3)) ? 1 : 0,
                this.cameraConnector.param_timeout / 1000,
                0,
                -501,
                this.cameraConnector.param_imageFormat,
                this.cameraConnector.param_jpegQuality,
                this.cameraConnector.param_imageSize,
                this.cameraConnector.param_resultType,
                -501,
                -501,
                53,
                0,
                0,
                -501,
                this.cameraConnector.param_focusTime / 1000,
                this.cameraConnector.param_timeout / 1000,
                1,
                1,
                -501,
                1,
                64,
                1,
                0,
                0,
                1,
                65536,
                this.cameraConnector.MAX_THREADS,
                0,
                50,
                0,
                this.cameraConnector.RECT_FULL.left,
                0,
                0,
                1000,
                16,
                16,
                1,
                1,
                256,
                1024,
                256,
                8192,
                1,
                2,
                65536,
                4096,
                32,
                256,
                512,
                8,
                1024,
                256,
                16,
                8192,
                4,
                65536,
                4096,
                8,
                32};
    }
}
