/*
 * Defines the barcode symbologies as enum constants, each pairing a display label with a DMCC key
 * string; the accessors and toString only read these two fixed fields.
 */
package com.solvilio.mobile.barcode.sdk;

/**
 * An enumeration class that lists symbologies.
 * The member {@code UNKNOWN} designates an unknown symbology.
 */
public enum Symbology {
    // Unknown or no symbology
    UNKNOWN("Unknown", ""),

    // Matrix symbologies
    DATAMATRIX("Data Matrix", "SYMBOL.DATAMATRIX"),
    QR("QR", "SYMBOL.QR"),

    // 1D symbologies
    C128("Code 128", "SYMBOL.C128"),
    UPC_EAN("UPC/EAN", "SYMBOL.UPC-EAN"),
    C11("Code 11", "SYMBOL.C11"),
    C39("Code 39", "SYMBOL.C39"),
    C93("Code 93", "SYMBOL.C93"),
    I2O5("Interleaved 2 of 5", "SYMBOL.I2O5"),
    CODABAR("Codabar", "SYMBOL.CODABAR"),
    EAN_UCC("EAN-UCC", "SYMBOL.EAN-UCC"),
    PHARMACODE("Pharmacode", "SYMBOL.PHARMACODE"),

    // 2D symbologies
    MAXICODE("MaxiCode", "SYMBOL.MAXICODE"),
    PDF417("PDF417", "SYMBOL.PDF417"),
    MICROPDF417("Micro PDF417", "SYMBOL.MICROPDF417"),

    DATABAR("Databar", "SYMBOL.DATABAR"),

    PLANET("PLANET", "SYMBOL.PLANET"),
    POSTNET("POSTNET", "SYMBOL.POSTNET"),
    FOUR_STATE_JAP("Japan Post", "SYMBOL.4STATE-JAP"),
    FOUR_STATE_AUS("Australia Post", "SYMBOL.4STATE-AUS"),
    FOUR_STATE_UPU("UPU", "SYMBOL.4STATE-UPU"),
    FOUR_STATE_IMB("IMB", "SYMBOL.4STATE-IMB"),
    VERICODE("VERICODE", "SYMBOL.VERICODE"),
    RPC("RPC", "SYMBOL.RPC"),
    MSI("MSI", "SYMBOL.MSI"),
    AZTECCODE("AztecCode", "SYMBOL.AZTECCODE"),
    DOTCODE("DotCode", "SYMBOL.DOTCODE"),
    C25("Code 25", "SYMBOL.C25"),
    C39_CONVERT_TO_C32("C39 to C32", "SYMBOL.C39-CONVERT-TO-C32"),
    OCR("OCR", "SYMBOL.OCR"),
    FOUR_STATE_RMC("RMC", "SYMBOL.4STATE-RMC"),
    TELEPEN("Telepen", "SYMBOL.TELEPEN")
    ;

    /**
     * This name field is separate from Enum.name(), which still returns the constant identifier
     * such as FOUR_STATE_JAP, while getName returns the label such as Japan Post.
     */
    private final String name, dmcc;

    Symbology(String name, String dmcc) {
        this.name = name;
        this.dmcc = dmcc;
    }

    /**
     * The symbology name in the DMCC format.
     * @return The DMCC string
     */
    public String getDMCC() {
        // Every constant except UNKNOWN returns a key that starts with SYMBOL.; UNKNOWN returns an
        // empty string.
        return dmcc;
    }
    public String getName() {
        return name;
    }

    /**
     * Printing C128 therefore gives Code 128, but Symbology.valueOf still expects the constant
     * name C128.
     */
    @Override
    public String toString() { return name; }
}
