/*
 * Maps DataMan model strings to the integer device type codes used in CogNamer device type
 * records, and back again: fromDataManDeviceType matches a name case-insensitively, and toString
 * turns a code into a display name. The two directions are not exact inverses, because several
 * names share one code and several codes share one name. For example, "DM302" gives DM300 (1290),
 * which toString renders as "DM300", and DM8050_HP (1282) renders as "DM8100".
 */
package com.solvilio.dataman.sdk.cognamer;

/** Defines device type constants for frequently used scanner classes.
 *
 */
public class CogNamerDeviceType {

    /** Device type is unknown.
     *
     */
    public static final int Unknown = 1280;

    /** DM200 device family.
     *
     */
    public static final int DM200 = 1281;

    /** DM8050-HP
     *
     */
    public static final int DM8050_HP = 1282;

    /** DM8100
     *
     */
    public static final int DM8100 = 1283;

    /** DM8000
     *
     */
    public static final int DM8000 = 1287;

    /** DM8050-LP
     *
     */
    public static final int DM8050_LP = 1299;

    /** DM8500-HP
     *
     */
    public static final int DM8500_HP = 1284;

    /** DM8500
     *
     */
    public static final int DM8500 = 1285;

    /** DM8600
     *
     */
    public static final int DM8500_LP = 1304;

    /** DM500
     *
     */
    public static final int DM500 = 1286;

    /** DM503
     *
     */
    public static final int DM503 = 1293;

    /** DM9500
     *
     */
    public static final int DM9500 = 1292;

    /** DM300
     *
     */
    public static final int DM300 = 1290;

    /** DM60
     *
     */
    public static final int DM60 = 1295;

    /** DM50
     */
    public static final int DM50 = 1294;

    /** DM360
     *
     */
    public static final int DM360 = 1307;

    /** DM260
     *
     */
    public static final int DM260 = 1301;

    /** Returns the CogNamerDeviceType for the specified DataMan device type string (e.g. DM50, DM8100)
     *
     * @param dataManDeviceType DataMan device type.
     * @return the CogNamerDeviceType value for the specified device type string.
     */
    public static final int fromDataManDeviceType(String dataManDeviceType) {
        // Starts at Unknown (1280), so a string that matches no branch below returns 1280.
        int deviceType = Unknown;

        // Comparison is case-insensitive, so "dm8100" yields DM8100 (1283); the argument must be
        // non-null, since a null reference throws NullPointerException on this first
        // equalsIgnoreCase call.
        if (dataManDeviceType.equalsIgnoreCase("DM50")) {
            deviceType = DM50;
        } else if (dataManDeviceType.equalsIgnoreCase("DM60")) {
            deviceType = DM60;
        } else if (dataManDeviceType.equalsIgnoreCase("DM200")) {
            deviceType = DM200;
        } else if (dataManDeviceType.equalsIgnoreCase("DM260")) {
            deviceType = DM260;
        } else if (dataManDeviceType.equalsIgnoreCase("DM300")) {
            deviceType = DM300;
        } else if (dataManDeviceType.equalsIgnoreCase("DM302")) {
            // DM302 and DM303 share the DM300 code, so they cannot be told apart after conversion.
            deviceType = DM300;
        } else if (dataManDeviceType.equalsIgnoreCase("DM303")) {
            deviceType = DM300;
        } else if (dataManDeviceType.equalsIgnoreCase("DM360")) {
            deviceType = DM360;
        } else if (dataManDeviceType.equalsIgnoreCase("DM362")) {
            // DM362 and DM363 likewise collapse onto DM360 (1307).
            deviceType = DM360;
        } else if (dataManDeviceType.equalsIgnoreCase("DM363")) {
            deviceType = DM360;
        } else if (dataManDeviceType.equalsIgnoreCase("DM500")) {
            deviceType = DM500;
        } else if (dataManDeviceType.equalsIgnoreCase("DM503")) {
            deviceType = DM503;
        } else if (dataManDeviceType.equalsIgnoreCase("DM8000")) {
            deviceType = DM8000;
        } else if (dataManDeviceType.equalsIgnoreCase("DM8050")) {
            // The plain "DM8050" name selects the LP code 1299, never DM8050_HP (1282).
            deviceType = DM8050_LP;
        } else if (dataManDeviceType.equalsIgnoreCase("DM8100")) {
            deviceType = DM8100;
        } else if (dataManDeviceType.equalsIgnoreCase("DM8500")) {
            deviceType = DM8500;
        } else if (dataManDeviceType.equalsIgnoreCase("DM8600")) {
            // DM8600 is stored under the constant DM8500_LP (1304), and toString maps 1304 back to
            // "DM8600".
            deviceType = DM8500_LP;
        } else if (dataManDeviceType.equalsIgnoreCase("MX-1000")) {
            // The MX names have no named constants, so these literal codes must stay equal to the
            // ones in toString, where 1309 renders as "MX-1000".
            deviceType = 1309;
        } else if (dataManDeviceType.equalsIgnoreCase("MX-1500")) {
            deviceType = 1312;
        } else if (dataManDeviceType.equalsIgnoreCase("MX-1502")) {
            // MX-1502 shares 1312 with MX-1500, so it comes back from toString as "MX-1500".
            deviceType = 1312;
        } else if (dataManDeviceType.equalsIgnoreCase("DM9500")) {
            deviceType = DM9500;

        } else {
            deviceType = Unknown;
        }

        return deviceType;
    }

    /** Converts the provided device type into a device string (e.g. DM50, DM8100).
     *
     * @param value The CogNamerDeviceType value to convert.
     * @return The device string
     */
    public static final String toString(int value) {
        switch(value) {
            case DM200:
                return "DM200";

            // DM8050_HP is grouped with DM8100 and so is reported as "DM8100", not as a DM8050.
            case DM8100:
            case DM8050_HP:
                return "DM8100";

            case DM8000:
                return "DM8000";

            // Codes 1297 and 1298 have no constant but still render as "DM8050"; 1302 and 1303
            // below do the same for "DM8600".
            case 1297:
            case 1298:
            case DM8050_LP:
                return "DM8050";

            case DM8500:
            case DM8500_HP:
                return "DM8500";

            case 1302:
            case 1303:
            case DM8500_LP:
                return "DM8600";

            case DM500:
                return "DM500";

            case DM503:
                return "DM503";

            case DM9500:
                return "DM9500";

            case DM300:
                return "DM300";

            case DM60:
                return "DM60";

            case DM50:
                return "DM50";

            case DM360:
                return "DM360";

            case DM260:
                return "DM260";

            case 1309:
                return "MX-1000";

            case 1312:
                return "MX-1500";

            // Any code not listed, including Unknown (1280) and 0, renders as "Unknown".
            default:
                return "Unknown";
        }
    }
}
