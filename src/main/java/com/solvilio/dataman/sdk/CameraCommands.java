/*
 * Translates DMCC-style commands into calls on the BarcodeScanner library and into fields of a
 * shared CameraConnector. Each instance binds one DmccCommands constant to a symbology
 * (mw_command_arg1), a setting, flag or subcode (mw_command_arg2) and up to three defaults. run()
 * first picks a command group by comparing the command's ordinal with the inherited commandGroups
 * limits, then branches on GET, SET or OTHER. It checks the argument count and the value ranges,
 * and returns a value, "" for success or an error code string. setSymbologySubcode keeps
 * whole-symbology enablement in step with subcodes for the symbologies listed in
 * typesThatAreToggledBySubtypes.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.SolvilioCameraManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class handles the associations between a DMCC command and the scanner library or connector parameters it controls, as
 * well as some basic checks on the command values.
 */
class CameraCommands extends CommonData {

    /**
     * The enum constant this instance serves. Its ordinal decides which group branch of run()
     * applies, and the constant itself selects the case inside that branch.
     */
    public final DmccCommands command;
    /**
     * The ordinal is cached once so run() can compare it against the commandGroups limits without
     * calling ordinal() again on every request.
     */
    public final int commandOrdinal;
    /**
     * First argument passed to the scanner calls, normally a symbology bit value. It is final, so
     * it never changes after construction.
     */
    public final int mw_command_arg1;
    public final boolean sets;
    /**
     * Capability flags copied from the constructor as given.
     */
    public final boolean defaults;
    public final boolean resets;
    /**
     * Only default1 is read inside run(): a GET of DEVICE_ID returns it. The shorter constructors
     * set the defaults they do not take to -1.
     */
    public final int default1;
    public final int default2;
    public final int default3;
    /**
     * Not final because SET stores new values here for several commands, such as
     * UPC_EAN_SUPPLEMENT, the C11 and MSI checksum options, the minimum length, the decoder
     * effort, the 1D orientation, the aimer and the aimer timeout. The matching GET then reports
     * this stored value rather than reading it back from the scanner.
     */
    public int mw_command_arg2;
    /**
     * Upper length limit for the length group. It is stored and reported by GET, but the shown
     * code sends only the minimum to the scanner. It starts at 40 until a valid SET replaces it.
     */
    private int maxLength = 40;
    /**
     * Whether the minimum length is enforced. When it is false, the length SET sends 0 to
     * MWBsetMinLength instead of the stored minimum.
     */
    private boolean minlen_state_ON_OFF = true;
    /**
     * The same connector handed to the superclass. run() reads and writes many of its param_
     * fields directly, so every CameraCommands built on one connector shares that state.
     */
    private CameraConnector cameraConnector;
    /**
     * Symbology values whose whole-code enablement follows their subcodes in setSymbologySubcode.
     * The list is raw, but contains() with an int argument autoboxes it to Integer and compares it
     * by equals, so int lookups match the stored values.
     */
    private final ArrayList typesThatAreToggledBySubtypes = new ArrayList<Integer>(Arrays.asList(
            256,
            32768,
            64));


    /**
     * The basic constructor.
     *
     * @param cameraConnector a reference to the CameraConnector instance.
     * @param command         the command handled by this instance
     * @param symbology       the symbology the command applies to
     * @param setting         the setting, flag or subcode the command applies to
     * @param gets            not stored
     * @param sets            whether the command can be set
     * @param defaults        whether the command has defaults
     * @param resets          whether the command can be reset
     * @param default1        first default value
     */
    CameraCommands(CameraConnector cameraConnector, DmccCommands command, int symbology, int setting, boolean gets, boolean sets, boolean defaults, boolean resets, int default1) {
        // The superclass constructor must run first. It receives the same connector, which gives
        // access to inherited data such as commandGroups, libVersion and the option arrays.
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        this.command = command;
        // Ordinals depend on declaration order in DmccCommands. Reordering the constants moves
        // commands between the ordinal ranges that run() tests.
        this.commandOrdinal = command.ordinal();
        this.mw_command_arg1 = symbology;
        // This value is only the starting value of the setting. Later SETs may overwrite it.
        this.mw_command_arg2 = setting;
        this.sets = sets;
        this.defaults = defaults;
        this.resets = resets;
        this.default1 = default1;
        // -1 marks a default this constructor does not take. The same marker is used for default3.
        this.default2 = -1;
        this.default3 = -1;
    }

    /**
     * Same as the basic constructor, with a second default value.
     *
     * @param cameraConnector a reference to the CameraConnector instance.
     * @param command         the command handled by this instance
     * @param symbology       the symbology the command applies to
     * @param setting         the setting, flag or subcode the command applies to
     * @param gets            not stored
     * @param sets            whether the command can be set
     * @param defaults        whether the command has defaults
     * @param resets          whether the command can be reset
     * @param default1        first default value
     * @param default2        second default value
     */
    CameraCommands(CameraConnector cameraConnector, DmccCommands command, int symbology, int setting, boolean gets, boolean sets, boolean defaults, boolean resets, int default1, int default2) {
        // Field setup matches the basic constructor, except that default2 takes the supplied value
        // and only default3 falls back to -1.
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        this.command = command;
        this.commandOrdinal = command.ordinal();
        this.mw_command_arg1 = symbology;
        this.mw_command_arg2 = setting;
        this.sets = sets;
        this.defaults = defaults;
        this.resets = resets;
        this.default1 = default1;
        this.default2 = default2;
        this.default3 = -1;
    }

    /**
     * Same as the basic constructor, with a second and a third default value.
     *
     * @param cameraConnector a reference to the CameraConnector instance.
     * @param command         the command handled by this instance
     * @param symbology       the symbology the command applies to
     * @param setting         the setting, flag or subcode the command applies to
     * @param gets            not stored
     * @param sets            whether the command can be set
     * @param defaults        whether the command has defaults
     * @param resets          whether the command can be reset
     * @param default1        first default value
     * @param default2        second default value
     * @param default3        third default value
     */
    CameraCommands(CameraConnector cameraConnector, DmccCommands command, int symbology, int setting, boolean gets, boolean sets, boolean defaults, boolean resets, int default1, int default2, int default3) {
        // Field setup matches the other constructors, and all three defaults come from the
        // arguments.
        super(cameraConnector);
        this.cameraConnector = cameraConnector;
        this.command = command;
        this.commandOrdinal = command.ordinal();
        this.mw_command_arg1 = symbology;
        this.mw_command_arg2 = setting;
        this.sets = sets;
        this.defaults = defaults;
        this.resets = resets;
        this.default1 = default1;
        this.default2 = default2;
        this.default3 = default3;
    }

    /**
     * Disables all the given flags for a symbology.
     *
     * @param symbology     The symbology for which the flags will be disabled
     * @param flags         The flags to disable
     */
    public static void disableAllFlags(int symbology, int[] flags) {
        // Clears each listed flag on the symbology one by one. An empty array leaves the scanner
        // unchanged. The checksum SETs call this before enabling one chosen option, so at most one
        // option flag from the array stays on.
        for (int flag : flags) {
            BarcodeScanner.MWBdisableFlag(symbology, flag);
        }
    }

    //Various functions for getting and setting symbology settings.

    /**
     * Checks if the given symbology is active in the current set.
     *
     * @param symbology The symbology to check.
     * @return true if the symbology is active, false otherwise
     */
    private boolean isBarcodeSymbologyActive(int symbology) {
        // MWBgetActiveCodes returns a bitmask with one bit per active symbology.
        int codes = BarcodeScanner.MWBgetActiveCodes();
        // Every bit of symbology must be present in the mask. Example: codes 6 and symbology 4
        // gives 6 & 4 = 4, so the result is true; symbology 8 gives 0, so it is false. A symbology
        // of 0 would always test true.
        return (codes & symbology) == symbology;
    }

    /**
     * Checks if the given subcode is active in the current set.
     *
     * @param symbology The symbology to check.
     * @param subcode   The subcode to check.
     * @return true if the subcode is active, false otherwise
     */
    private boolean isBarcodeSymbologySubcodeActive(int symbology, int subcode) {
        // Reads the active-subcode bitmask of a single symbology.
        int subcodes = BarcodeScanner.MWBgetActiveSubcodes(symbology);
        // Same all-bits test as above, applied to the subcode mask. Example: subcodes 3 and
        // subcode 2 gives 3 & 2 = 2, so the subcode is active.
        return (subcodes & subcode) == subcode;
    }

    /**
     * Returns if a certain flag is set for the given symbology.
     *
     * @param symbology Symbology to check.
     * @param flag      Flag to check.
     */
    public final boolean isBarcodeSymbologySettingActive(int symbology, int flag) {
        // MWBgetFlags returns the flag bitmask currently set for the symbology.
        int flags = BarcodeScanner.MWBgetFlags(symbology);
        // True only when every bit of flag is set. This is the ON/OFF source for flag-style
        // commands such as the Code 39 and Code 93 options and Telepen numeric mode.
        return (flags & flag) == flag;
    }

    /**
     * Executes the command function corresponding to the {@link CommonData.Operation} received from the user.
     *
     * @param what the operation to perform: GET, SET or OTHER
     * @param val1 First command parameter
     * @param val2 Second command parameter
     * @param val3 Third command parameter
     * @param argCount The number of parameters supplied (-1 skips the count check)
     * @return a string with an error code (101, 102, 104, 501), a value or "" depending on the operation
     */
    public String run(Operation what, int val1, int val2, int val3, int argCount) {
        boolean state;
        int symbtmp;

        // The branches read commandGroups as ascending ordinal limits. Each branch covers the
        // half-open range from the previous limit up to, but not including, the next one, and this
        // first range starts at 0. Example: with commandGroups[0] = 30, ordinals 0 to 29 land here
        // and 30 goes to the second branch.
        if (this.commandOrdinal >= 0 && commandGroups[0] > this.commandOrdinal) {
            //DECODER COMMANDS
            if (what == Operation.GET) {
                // GET takes no arguments: argCount of 0 or -1 passes, and any positive count gives
                // 102.
                if (argCount <= 0) {
                    // mw_command_arg1 holds the symbology bit value tested below.
                    symbtmp = this.mw_command_arg1;
                    // symbology 64 is toggled through its subcode
                    boolean active = symbtmp == 64
                            ? isBarcodeSymbologySubcodeActive(symbtmp, this.mw_command_arg2)
                            : isBarcodeSymbologyActive(symbtmp);
                    if (active) {
                        return "ON";
                    }
                    return "OFF";
                } else {
                    // "102" is the error string this method returns for a wrong argument count or
                    // a value out of range.
                    return "102";
                }
            } else if (what == Operation.SET) {
                // SET needs exactly one value. A count of -1 skips the check.
                if (argCount != -1 && argCount != 1) {
                    return "102";
                }

                // Only 1 turns the symbology on. Any other value, such as 0, 2 or -5, turns it
                // off.
                state = false;
                if (val1 == 1) {
                    state = true;
                }

                symbtmp = this.mw_command_arg1;
                if (symbtmp == 64) {
                    // setSymbologySubcode switches the subcode and also enables symbology 64, or
                    // disables it once no subcode is left active.
                    setSymbologySubcode(symbtmp, this.mw_command_arg2, state);
                } else if (state) {
                    // All other symbologies in this group are switched as a whole code, and
                    // mw_command_arg2 is not used.
                    BarcodeScanner.MWBenableCode(symbtmp);
                } else {
                    BarcodeScanner.MWBdisableCode(symbtmp);
                }
                return "";
            } else {
                // OTHER does nothing for decoder commands and reports success with "".
                return "";
            }
        } else if (this.commandOrdinal >= commandGroups[0] && commandGroups[1] > this.commandOrdinal) {
            //DECODER COMMANDS #2
            if (what == Operation.GET) {
                if (argCount <= 0) {
                    // Commands in this group map to one subcode of a symbology, so their state is
                    // read from the subcode mask, not from the active-code mask.
                    if (isBarcodeSymbologySubcodeActive(this.mw_command_arg1, this.mw_command_arg2)) {
                        return "ON";
                    }
                    return "OFF";
                } else {
                    return "102";
                }
            } else if (what == Operation.SET) {
                if (argCount != -1 && argCount != 1) {
                    return "102";
                }

                // As in the first group, any value other than 1 disables.
                state = false;
                if (val1 == 1) {
                    state = true;
                }

                // Routing through setSymbologySubcode also keeps the parent symbology enabled or
                // disabled when it is one of the listed types.
                setSymbologySubcode(this.mw_command_arg1, this.mw_command_arg2, state);
                return "";
            } else {
                return "";
            }
        } else if (this.commandOrdinal >= commandGroups[1] && commandGroups[2] > this.commandOrdinal) {
            //CHECKSUM COMMANDS
            if (what == Operation.GET) {
                if (argCount <= 0) {
                    // Flag-style commands read their state live from MWBgetFlags. Option-style
                    // commands return the value stored by their last successful SET, or the
                    // construction value if no SET has succeeded.
                    switch (this.command) {
                        case C39_CHKCHAR:
                            if (isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        case UPC_EAN_SUPPLEMENT:
                            // Reports the supplement setting from 0 to 4 that the last SET stored.
                            return String.valueOf(this.mw_command_arg2);
                        case C39_ASCII:
                            if (isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        case C11_CHKCHAR_OPTION:
                            // Reports the stored option index (0 or 1), not a value read back from
                            // the scanner.
                            return String.valueOf(this.mw_command_arg2);
                        case C93_ASCII:
                            if (isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        case MSI_CHKCHAR_OPTION:
                            // Reports the stored MSI option index, from 0 to 5.
                            return String.valueOf(this.mw_command_arg2);
                        case I2O5_CHKCHAR:

                            if (isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2)) {
                                return "ON";
                            }
                            return "OFF";
                        default:
                            // Commands in this ordinal range without a case return an empty
                            // string.
                            return "";
                    }
                } else {
                    return "102";
                }
            } else if (what == Operation.SET) {
                if (argCount != -1 && argCount != 1) {
                    return "102";
                }

                // Checksum SETs also take exactly one value. Each case below decides for itself
                // how that value is read.
                state = false;
                switch (this.command) {
                    case C39_CHKCHAR:
                        state = false;
                        // 1 sets the flag held in mw_command_arg2 on the symbology, and anything
                        // else clears it.
                        if (val1 == 1) {
                            state = true;
                        }
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    case UPC_EAN_SUPPLEMENT:
                        // Values outside 0 to 4 are refused before anything is stored.
                        if (val1 < 0 || val1 > 4) {
                            return "102";
                        }
                        // Stored so that GET can report it, because the scanner holds only the
                        // on/off state of flag 1.
                        this.mw_command_arg2 = val1;
                        // Any nonzero supplement value disables flag 1 on the symbology, and 0
                        // enables it. Example: 2 stores 2 and disables flag 1; 0 stores 0 and
                        // enables it.
                        boolean flag = val1 > 0;
                        if (flag) {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, 1);
                        } else {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, 1);
                        }
                        return "";
                    case C39_ASCII:
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    case C11_CHKCHAR_OPTION:
                        // Only 0 and 1 are accepted because the value indexes an array. Outside
                        // the case label, the name C11_CHKCHAR_OPTION refers to the inherited int
                        // array, not to the enum constant.
                        if (val1 != 0 && val1 != 1) {
                            return "102";
                        }
                        // Whether the chosen option is applied depends on the inherited
                        // C11_CHKCHAR_STATE, not on val1. When that state is false, every option
                        // flag is cleared and none is set, yet the index is still stored and
                        // returned by GET.
                        state = C11_CHKCHAR_STATE;
                        this.mw_command_arg2 = val1;
                        // All option flags are cleared first, so the one enabled next is the only
                        // one left on.
                        disableAllFlags(this.mw_command_arg1, C11_CHKCHAR_OPTION);
                        if (state) {
                            // Example: val1 1 stores 1 and enables C11_CHKCHAR_OPTION[1] on the
                            // symbology.
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, C11_CHKCHAR_OPTION[this.mw_command_arg2]);
                        }
                        return "";
                    case C93_ASCII:
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    case MSI_CHKCHAR_OPTION:
                        // The range 0 to 5 indexes the inherited MSI_CHKCHAR_OPTION array, which
                        // therefore needs at least six entries.
                        if (val1 >= 0 && val1 <= 5) {
                            // As with C11, the inherited MSI_CHKCHAR_STATE gates whether the
                            // chosen flag is turned on after all option flags are cleared.
                            state = MSI_CHKCHAR_STATE;
                            this.mw_command_arg2 = val1;
                            disableAllFlags(this.mw_command_arg1, MSI_CHKCHAR_OPTION);
                            if (state) {
                                BarcodeScanner.MWBenableFlag(this.mw_command_arg1, MSI_CHKCHAR_OPTION[this.mw_command_arg2]);
                            }
                            return "";
                        }

                        // Out-of-range MSI values change nothing.
                        return "102";
                    case I2O5_CHKCHAR:
                        state = false;
                        if (val1 == 1) {
                            // Same on/off flag handling as the Code 39 checksum.
                            state = true;
                        }
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    default:
                        return "";
                }
            } else {
                return "";
            }
        } else if (this.commandOrdinal >= commandGroups[2] && commandGroups[3] > this.commandOrdinal) {
            //Minimum/maximum length
            state = (val1 == 1);
            if (what == Operation.GET) {
                if (argCount <= 0) {
                    // Reports state, minimum and maximum separated by spaces. Example: "ON 10 40"
                    // after the construction defaults if the setting was 10 and no valid SET has
                    // replaced it.
                    return (minlen_state_ON_OFF ? "ON" : "OFF") + " " + String.valueOf(this.mw_command_arg2) + " "
                            + String.valueOf(this.maxLength);
                } else {
                    return "102";
                }
            } else if (what == Operation.SET) {
                // SET needs three values: state (1 means on), minimum and maximum.
                if (argCount == -1 || argCount == 3) {
                    // Both lengths must lie between 2 and 50, and the maximum must not be below
                    // the minimum. Example: (1, 4, 20) passes; (1, 20, 4) and (1, 1, 20) fail with
                    // 102 and leave every stored value unchanged.
                    if (val2 >= 2 && 50 >= val2 && val3 >= val2 && 50 >= val3) {
                        minlen_state_ON_OFF = state;
                        this.mw_command_arg2 = val2;
                        this.maxLength = val3;
                        if (minlen_state_ON_OFF) {
                            // Only the minimum is pushed to the scanner.
                            BarcodeScanner.MWBsetMinLength(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            // Sending 0 stops minimum-length enforcement, while the stored minimum
                            // remains for GET.
                            BarcodeScanner.MWBsetMinLength(this.mw_command_arg1, 0);
                        }
                        return "";
                    } else {
                        return "102";
                    }
                } else {
                    return "102";
                }
            } else {
                return "";
            }
        } else if (this.commandOrdinal >= commandGroups[3] && commandGroups[4] > this.commandOrdinal) {
            //DEVICE AND DECODER SETTINGS
            if (what == Operation.GET) {
                if (argCount <= 0) {
                    switch (this.command) {
                        case DEVICE_FIRMWARE_VER:
                            // libVersion is inherited from CommonData.
                            return libVersion;
                        case DECODER_EFFORT:
                        case DECODER_1D_SYMBOLORIENTATION:
                            // Both commands report their stored index. For orientation this is the
                            // array index, not the value given to the library.
                            return String.valueOf(this.mw_command_arg2);
                        default:
                            return "";
                    }
                }
                // Reached when a GET in this group carries arguments.
                return "102";
            } else if (what == Operation.SET) {
                switch (this.command) {
                    case DEVICE_FIRMWARE_VER:
                        // The firmware version is read-only: "101" is returned whatever the
                        // argument count is.
                        return "101";
                    case DECODER_EFFORT:
                        // Effort needs exactly one value from 1 to 5.
                        if ((argCount != -1 && argCount != 1) || val1 < 1 || val1 > 5) {
                            return "102";
                        }
                        // The effort level is kept in three places, the connector field,
                        // mw_command_arg2 and the library level, and all three are written
                        // together so they stay in step.
                        this.cameraConnector.param_effortLevel = val1;
                        this.mw_command_arg2 = val1;
                        BarcodeScanner.MWBsetLevel(val1);
                        return "";
                    case DECODER_1D_SYMBOLORIENTATION:
                        if ((argCount != -1 && argCount != 1) || val1 < 0 || val1 > 3) {
                            return "102";
                        }
                        this.mw_command_arg2 = val1;
                        // The index from 0 to 3 is mapped through the inherited
                        // DECODER_1D_SYMBOLORIENTATION array before it reaches MWBsetDirection.
                        // Example: 2 stores 2 and sends element 2 of the array.
                        BarcodeScanner.MWBsetDirection(CommonData.DECODER_1D_SYMBOLORIENTATION[val1]);
                        return "";
                    default:
                        return "";
                }
            } else {
                return "";
            }
        } else if (this.commandOrdinal >= commandGroups[4] && commandGroups[5] > this.commandOrdinal) {
            //APP SETTINGS
            if (what == Operation.GET) {
                // Each case here checks the argument count itself, because
                // MULTICODE_MAX_NUMBER_OF_CODES needs a selector argument while the other GETs
                // take none.
                switch (this.command) {
                    case DATA_RESULT_TYPE:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_resultType);
                        } else {
                            return "102";
                        }
                    case IMAGE_SIZE:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_imageSize);
                        } else {
                            return "102";
                        }
                    case IMAGE_QUALITY:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_jpegQuality);
                        } else {
                            return "102";
                        }
                    case IMAGE_FORMAT:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_imageFormat);
                        } else {
                            return "102";
                        }
                    case DECODER_MAX_SCAN_TIMEOUT:
                        if (argCount <= 0) {
                            // The timeout is stored in milliseconds and reported in seconds with
                            // integer division. Example: 5000 reports "5", and 2500 would report
                            // "2".
                            return String.valueOf(this.cameraConnector.param_timeout / 1000);
                        } else {
                            return "102";
                        }
                    case LIGHT_AIMER:
                        if (argCount <= 0) {
                            // The aimer setting lives only in mw_command_arg2. The shown code
                            // makes no scanner call for it.
                            return String.valueOf(this.mw_command_arg2);
                        } else {
                            return "102";
                        }
                    case SYMBOL_MICROPDF417:
                        if (argCount <= 0) {
                            return (this.isBarcodeSymbologySubcodeActive(this.mw_command_arg1, this.mw_command_arg2) ? "ON" : "OFF");
                        } else {
                            return "102";
                        }
                    case MULTICODE_ALLOW_PARTIAL:
                        if (argCount <= 0) {
                            return (this.cameraConnector.param_allowPartial ? "ON" : "OFF");
                        } else {
                            return "102";
                        }
                    case MULTICODE_ALLOW_REREAD:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_allowReRead);
                        } else {
                            return "102";
                        }
                    case COM_DMCC_HEADER:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_dmcc_header);
                        } else {
                            return "102";
                        }
                    case COM_DMCC_RESPONSE:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_dmcc_response);
                        } else {
                            return "102";
                        }
                    case DEVICE_SERIAL_NUMBER:
                        if (argCount <= 0) {
                            // The serial number comes straight from the library's device ID, not
                            // from stored state.
                            return BarcodeScanner.MWBgetDeviceID();
                        } else {
                            return "102";
                        }
                    case SYMBOL_TELEPEN:
                        if (argCount <= 0) {
                            return (this.isBarcodeSymbologyActive(this.mw_command_arg1) ? "ON" : "OFF");
                        } else {
                            return "102";
                        }
                    case MULTICODE_MAX_NUMBER_OF_CODES:
                        // Unlike the other GETs, this one needs exactly one selector value, or -1,
                        // which leaves val1 as supplied.
                        if (argCount == -1 || argCount == 1) {
                            switch (val1) {
                                case 0: //all symbologies
                                    return String.valueOf(this.cameraConnector.param_numberOfCodes);
                                case 1: //DM
                                    return String.valueOf(this.cameraConnector.param_max_DM);
                                case 2: //QR
                                    return String.valueOf(this.cameraConnector.param_max_QR_Maxi_Aztec);
                                case 3: //1D+ Stacked++
                                    return String.valueOf(this.cameraConnector.param_max_1D_Stacked_Postal);
                                case 4: //...Not defined
                                    // Selector 4 leaves the switch, as does any selector outside 0
                                    // to 5, and both reach the 102 below.
                                    break;
                                case 5: //DotCode
                                    return String.valueOf(this.cameraConnector.param_max_DotCode);
                            }
                        }
                        return "102";
                    case MULTICODE_NUMBER_OF_CODES:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_numberOfCodes);
                        } else {
                            return "102";
                        }
                    case FOCUS_FOCUSTIME:
                        if (argCount <= 0) {
                            // Focus time is stored in milliseconds and reported in whole seconds.
                            return String.valueOf(this.cameraConnector.param_focusTime / 1000);
                        } else {
                            return "102";
                        }
                    case LIGHT_AIMER_TIMEOUT:
                        if (argCount <= 0) {
                            return String.valueOf(this.mw_command_arg2);
                        } else {
                            return "102";
                        }
                    case DEVICE_NAME:
                        if (argCount <= 0) {
                            return deviceName;
                        } else {
                            return "102";
                        }
                    case DEVICE_ID:
                        if (argCount <= 0) {
                            // The device ID is the first default given at construction.
                            return String.valueOf(this.default1);
                        } else {
                            return "102";
                        }
                    case TRIGGER_TYPE:
                        if (argCount <= 0) {
                            return String.valueOf(this.cameraConnector.param_triggerType);
                        } else {
                            return "102";
                        }
                    case BEEP_GOOD:
                        if (argCount <= 0) {
                            // Two numbers separated by a space, such as "2 1" for two beeps at
                            // pitch 1.
                            return String.valueOf(this.cameraConnector.numberOfBeeps) + " " + String.valueOf(this.cameraConnector.beepPitch);
                        } else {
                            return "102";
                        }
                    default:
                        return "";
                }
            } else if (what == Operation.SET) {
                // Shared check for the cases that take exactly one value. A count of -1 also
                // passes.
                boolean oneValue = argCount == -1 || argCount == 1;
                switch (this.command) {
                    case LIGHT_AIMER:
                        // Only 0 or 1 is stored. No scanner call follows.
                        if (!oneValue || (val1 != 0 && val1 != 1)) {
                            return "102";
                        }
                        this.mw_command_arg2 = val1;

                        return "";
                    case SYMBOL_MICROPDF417:
                        if (!oneValue) {
                            return "102";
                        }
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        setSymbologySubcode(this.mw_command_arg1, this.mw_command_arg2, state);
                        return "";
                    case COM_DMCC_RESPONSE:
                        // Header and response modes both accept values from 0 to 2 and otherwise
                        // change nothing.
                        if (oneValue && val1 >= 0 && val1 <= 2) {
                            this.cameraConnector.param_dmcc_response = val1;
                            return "";
                        }
                        return "102";
                    case COM_DMCC_HEADER:
                        if (oneValue && val1 >= 0 && val1 <= 2) {
                            this.cameraConnector.param_dmcc_header = val1;
                            return "";
                        }
                        return "102";
                    case LIGHT_AIMER_TIMEOUT:
                        // The aimer timeout accepts 0 to 600 and is only stored locally.
                        if (oneValue && val1 >= 0 && val1 <= 600) {
                            this.mw_command_arg2 = val1;
                            return "";
                        }
                        return "102";
                    case SYMBOL_TELEPEN:
                        if (!oneValue) {
                            return "102";
                        }
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        symbtmp = this.mw_command_arg1;
                        // Telepen is switched as a whole symbology, with no subcode involved.
                        if (state) {
                            BarcodeScanner.MWBenableCode(symbtmp);
                        } else {
                            BarcodeScanner.MWBdisableCode(symbtmp);
                        }
                        return "";
                    case MULTICODE_MAX_NUMBER_OF_CODES:
                        // SET takes two values: a selector and a limit.
                        if (argCount != -1 && argCount != 2) {
                            return "102";
                        }

                        // Selectors outside 0 to 5 are refused here. Selector 4 is refused inside
                        // the switch.
                        if (val1 < 0 || val1 > 5) {
                            return "102";
                        }

                        // Limits run from 0 to 255. A per-type limit of 0 is accepted, but a total
                        // of 0 under selector 0 is refused.
                        if (val2 < 0 || val2 > 255 || (val1 == 0 && val2 == 0)) {
                            return "102";
                        }
                        switch (val1) {
                            case 0: //all symbologies
                                // Lowering the total caps each per-type limit to the new total,
                                // which keeps every per-type limit at or below it. Example: total
                                // 3 with a DM limit of 5 makes DM 3, while a DM limit of 2 stays
                                // 2.
                                this.cameraConnector.param_numberOfCodes = val2;
                                if (this.cameraConnector.param_max_DM > val2) {
                                    this.cameraConnector.param_max_DM = val2;
                                }
                                if (this.cameraConnector.param_max_QR_Maxi_Aztec > val2) {
                                    this.cameraConnector.param_max_QR_Maxi_Aztec = val2;
                                }
                                if (this.cameraConnector.param_max_1D_Stacked_Postal > val2) {
                                    this.cameraConnector.param_max_1D_Stacked_Postal = val2;
                                }
                                if (this.cameraConnector.param_max_DotCode > val2) {
                                    this.cameraConnector.param_max_DotCode = val2;
                                }
                                // Flag 256 on symbology 0 is enabled when more than one code is
                                // allowed and disabled when the total is 1.
                                if (val2 > 1) {
                                    BarcodeScanner.MWBenableFlag(0, 256);
                                } else {
                                    BarcodeScanner.MWBdisableFlag(0, 256);
                                }
                                return "";
                            case 1: //DM
                                // A per-type limit above the current total is refused with 104 and
                                // nothing is stored. Example: total 3 and a request of 5 returns
                                // "104"; a request of 3 is stored.
                                if (val2 <= this.cameraConnector.param_numberOfCodes) {
                                    this.cameraConnector.param_max_DM = val2;
                                } else {
                                    return "104";
                                }
                                return "";

                            case 2: //QR
                                if (val2 <= this.cameraConnector.param_numberOfCodes) {
                                    this.cameraConnector.param_max_QR_Maxi_Aztec = val2;
                                } else {
                                    return "104";
                                }
                                return "";

                            case 3: //1D+ Stacked++
                                if (val2 <= this.cameraConnector.param_numberOfCodes) {
                                    this.cameraConnector.param_max_1D_Stacked_Postal = val2;
                                } else {
                                    return "104";
                                }
                                return "";

                            case 4: //...Not defined
                                // Selector 4 is refused just as GET refuses it.
                                return "102";

                            case 5: //DotCode
                                if (val2 <= this.cameraConnector.param_numberOfCodes) {
                                    this.cameraConnector.param_max_DotCode = val2;
                                } else {
                                    return "104";
                                }
                                return "";
                        }
                        return "102";
                    case DECODER_MAX_SCAN_TIMEOUT:
                        if (oneValue && val1 >= 0 && val1 <= 120) {
                            // Seconds from 0 to 120 are stored as milliseconds. Example: 5 becomes
                            // 5000, and GET divides it back to "5".
                            this.cameraConnector.param_timeout = val1 * 1000;
                            return "";
                        }
                        return "102";
                    case MULTICODE_NUMBER_OF_CODES:
                        if (argCount != -1 && argCount != 1) {
                            return "102";
                        }

                        // The same capping as selector 0 of the command above, except that the
                        // total here must be at least 1.
                        if (val1 < 1 || val1 > 255) {
                            return "102";
                        }
                        this.cameraConnector.param_numberOfCodes = val1;
                        if (this.cameraConnector.param_max_DM > val1) {
                            this.cameraConnector.param_max_DM = val1;
                        }
                        if (this.cameraConnector.param_max_QR_Maxi_Aztec > val1) {
                            this.cameraConnector.param_max_QR_Maxi_Aztec = val1;
                        }
                        if (this.cameraConnector.param_max_1D_Stacked_Postal > val1) {
                            this.cameraConnector.param_max_1D_Stacked_Postal = val1;
                        }
                        if (this.cameraConnector.param_max_DotCode > val1) {
                            this.cameraConnector.param_max_DotCode = val1;
                        }
                        // Flag 256 on symbology 0 is enabled when more than one code is allowed
                        // and disabled when the total is 1.
                        if (val1 > 1) {
                            BarcodeScanner.MWBenableFlag(0, 256);
                        } else {
                            BarcodeScanner.MWBdisableFlag(0, 256);
                        }
                        return "";
                    case IMAGE_SIZE:
                        // Image size, quality and format each check their own range and store the
                        // value only when it is valid.
                        if (oneValue && val1 >= 0 && val1 <= 3) {
                            this.cameraConnector.param_imageSize = val1;
                            return "";
                        }
                        return "102";
                    case IMAGE_QUALITY:
                        if (oneValue && val1 >= 0 && val1 <= 100) {
                            this.cameraConnector.param_jpegQuality = val1;
                            return "";
                        }
                        return "102";
                    case IMAGE_FORMAT:
                        if (oneValue && val1 >= 0 && val1 <= 2) {
                            this.cameraConnector.param_imageFormat = val1;
                            return "";
                        }
                        return "102";
                    case TRIGGER_TYPE:
                        // Only trigger types 2 and 5 are accepted.
                        if (oneValue && (val1 == 2 || val1 == 5)) {
                            this.cameraConnector.param_triggerType = val1;
                            return "";
                        } else {
                            return "102";
                        }
                    case DATA_RESULT_TYPE:
                        if (!oneValue) {
                            return "102";
                        }
                        // Any integer is stored, with no range check.
                        this.cameraConnector.param_resultType = val1;
                        return "";
                    case FOCUS_FOCUSTIME:
                        if (oneValue && val1 >= 0 && val1 <= 10) {
                            // Seconds from 0 to 10 are converted to milliseconds, so 10 becomes
                            // 10000.
                            this.cameraConnector.param_focusTime = val1 * 1000;
                            // REFOCUSING_DELAY is a static field of SolvilioCameraManager, so the
                            // new delay applies to every camera manager, not just this connector.
                            // Example: 2 stores 2000.
                            SolvilioCameraManager.REFOCUSING_DELAY = this.cameraConnector.param_focusTime;
                            return "";
                        } else {
                            return "102";
                        }
                    case BEEP_GOOD:
                        // Two values are required: a beep count from 0 to 3 and a pitch from 0 to
                        // 2. Either one out of range rejects both.
                        if ((argCount == -1 || argCount == 2) && val1 >= 0 && val1 <= 3 && val2 >= 0 && val2 <= 2) {
                            this.cameraConnector.numberOfBeeps = val1;
                            this.cameraConnector.beepPitch = val2;
                            return "";
                        }
                        return "102";

                    case MULTICODE_ALLOW_REREAD:
                        if (oneValue && val1 >= 0 && val1 <= 100) {
                            this.cameraConnector.param_allowReRead = val1;
                            return "";
                        }
                        return "102";
                    case DEVICE_ID:
                    case DEVICE_SERIAL_NUMBER:
                        // Both identifiers are read-only, and "101" is returned whatever arguments
                        // are given.
                        return "101";
                    case MULTICODE_ALLOW_PARTIAL:
                        // Any value other than 1 disables partial results. The argument count is
                        // checked after this line.
                        state = (val1 == 1);
                        if (argCount == -1 || argCount == 1) {
                            this.cameraConnector.param_allowPartial = state;
                            return "";
                        } else {
                            return "102";
                        }
                    case LIGHT_INTERNAL_ENABLE:
                        if (!oneValue) {
                            return "102";
                        }
                        // The flash preference changes only in camera modes 0 and 3. In other
                        // modes the value is ignored, but the call still returns "" as success.
                        if (this.cameraConnector.param_cameraMode == 0 || this.cameraConnector.param_cameraMode == 3) {
                            this.cameraConnector.param_startWithFlash = (val1 == 1);
                        }
                        return "";
                    default:
                        return "";
                }
            } else if (what == Operation.OTHER) {
                switch (this.command) {
                    case BEEP:
                        // BEEP and TRIGGER answer "501". Other commands under OTHER fall through
                        // to "".
                        return "501";
                    case TRIGGER:
                        return "501";
                }
            }
            return "";

        } else if (this.commandOrdinal >= commandGroups[5] && commandGroups[6] > this.commandOrdinal) {
            //DECODER AND CAMERA CONTROL
            if (what == Operation.GET) {
                switch (this.command) {
                    case DECODER_REREAD_TIME:
                        if (argCount <= 0) {
                            // The reread time is reported in the milliseconds it is stored in.
                            return String.valueOf(this.cameraConnector.param_duplicates_timeout);
                        } else {
                            return "102";
                        }
                    case DATABAR_GROUP:
                    case SYMBOL_4STATE_AUS:
                        if (argCount <= 0) {
                            // DataBar and Australian 4-state each map to a subcode, so the subcode
                            // mask supplies their state.
                            return (this.isBarcodeSymbologySubcodeActive(this.mw_command_arg1, this.mw_command_arg2) ? "ON" : "OFF");
                        } else {
                            return "102";
                        }
                    case SYMBOL_C39_CONVERT_TO_C32:
                        if (argCount <= 0) {
                            return (this.isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2) ? "ON" : "OFF");
                        } else {
                            return "102";
                        }
                    default:
                        return "";
                }
            } else if (what == Operation.SET) {
                boolean oneValue = argCount == -1 || argCount == 1;
                switch (this.command) {
                    case DECODER_REREAD_TIME:
                        // The value is kept in milliseconds, from 0 to 10000, but the library
                        // receives whole seconds by integer division. Example: 2500 sends 2, and
                        // 999 sends 0.
                        if (oneValue && val1 >= 0 && val1 <= 10000) {
                            this.cameraConnector.param_duplicates_timeout = val1;
                            BarcodeScanner.MWBsetDuplicatesTimeout(val1 / 1000);
                            return "";
                        }
                        return "102";
                    case DATABAR_GROUP:
                    case SYMBOL_4STATE_AUS:
                        if (!oneValue) {
                            return "102";
                        }
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        // setSymbologySubcode also keeps the parent symbology in step when it is
                        // one of the listed types.
                        setSymbologySubcode(this.mw_command_arg1, this.mw_command_arg2, state);
                        return "";
                    case SYMBOL_C39_CONVERT_TO_C32:
                        if (!oneValue) {
                            return "102";
                        }
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        // 1 sets the conversion flag, and anything else clears it.
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    case DECODER_THREADS_USED:
                        if (!oneValue) {
                            return "102";
                        }
                        // out-of-range values fall back to the maximum thread count
                        if (val1 < 1 || val1 > this.cameraConnector.MAX_THREADS) {
                            val1 = this.cameraConnector.MAX_THREADS;
                        }
                        // Stores the value, or MAX_THREADS when the value was replaced above.
                        this.cameraConnector.param_maxThreads = val1;
                        return "";
                    case DECODER_DISPLAY_TARGET:
                        if (!oneValue) {
                            return "102";
                        }
                        // Target display, centering use and target decoding are each true only for
                        // value 1.
                        this.cameraConnector.param_displayTargetEnabled = (val1 == 1);
                        return "";
                    case DECODER_USE_CENTERING:
                        if (!oneValue) {
                            return "102";
                        }
                        this.cameraConnector.param_targetDecodingUseCentering = (val1 == 1);
                        return "";
                    case CAMERA_ZOOM:
                        if (!oneValue) {
                            return "102";
                        }
                        // The zoom level is stored as given, with no range check.
                        this.cameraConnector.zoomLevel = val1;
                        return "";
                    case CAMERA_ZOOM_PERCENT:
                        if (!oneValue) {
                            return "102";
                        }
                        // Both zoom level fields receive the same value.
                        this.cameraConnector.param_ZoomLevel1 = val1;
                        this.cameraConnector.param_ZoomLevel2 = val1;
                        return "";
                    case DECODER_TARGET_DECODING:
                        if (!oneValue) {
                            return "102";
                        }
                        this.cameraConnector.param_targetDecodingEnabled = (val1 == 1);
                        return "";
                    case DECODER_CENTERING_WINDOW:
                        // Requires a count of 4 or -1.
                        if (argCount != -1 && argCount != 4) {
                            return "102";
                        }
                        this.cameraConnector.param_targetDecodingLeftPosition = this.mw_command_arg1;
                        this.cameraConnector.param_targetDecodingTopPosition = val1;
                        this.cameraConnector.param_targetDecodingWidth = val2;
                        this.cameraConnector.param_targetDecodingHeight = val3;
                        return "";
                    case DECODER_ROI_PERCENT:
                        if (argCount != -1 && argCount != 4) {
                            return "102";
                        }
                        // Builds the four ROI values in order: mw_command_arg1, then val1, val2
                        // and val3.
                        int[] roi = new int[4];
                        roi[0] = this.mw_command_arg1;
                        roi[1] = val1;
                        roi[2] = val2;
                        roi[3] = val3;
                        // Without a partialView the ROI is not applied, yet the call still returns
                        // "" as success.
                        if (cameraConnector.partialView != null) {
                            cameraConnector.partialView.setDecoderROI(roi, cameraConnector.usePercentageROI, true);
                        }
                        return "";
                    default:
                        return "";

                }
            } else {
                return "";
            }

        } else if (this.commandOrdinal >= commandGroups[6]) {
            //QUIET ZONE, VERIFICATION AND OTHER SYMBOLOGY SETTINGS
            if (what == Operation.GET) {
                // Every GET in this last group refuses any arguments before it looks at the
                // command.
                if (argCount > 0) {
                    return "102";
                }
                switch (this.command) {
                    case MSI_QZ_SIZE:
                    case I205_QZ_SIZE:
                    case C39_QZ_SIZE:
                    case C128_QZ_SIZE:
                    case CODABAR_QZ_SIZE:
                    case C25_QZ_SIZE:
                    case C11_QZ_SIZE:
                        // Quiet zone sizes are read live from the library parameter addressed by
                        // symbology and setting.
                        return String.valueOf(BarcodeScanner.MWBgetParam(this.mw_command_arg1, this.mw_command_arg2));
                    case QR_MODEL2:
                    case QR_MICRO:
                        // Both QR variants are subcodes, so their state comes from the subcode
                        // mask.
                        return (this.isBarcodeSymbologySubcodeActive(this.mw_command_arg1, this.mw_command_arg2) ? "ON" : "OFF");
                    case TELEPEN_VERIFICATION:
                    case DATABAR_VERIFICATION:
                    case C39_VERIFICATION:
                    case C128_VERIFICATION:
                    case C11_VERIFICATION:
                    case C25_VERIFICATION:
                    case C93_VERIFICATION:
                    case UPC_EAN_VERIFICATION:
                    case MSI_VERIFICATION:
                    case I2O5_VERIFICATION:
                    case CODABAR_VERIFICATION:
                        // Verification reads as ON only when the parameter is exactly 1. Any other
                        // stored value reports OFF.
                        return (BarcodeScanner.MWBgetParam(this.mw_command_arg1, this.mw_command_arg2) == 1 ? "ON" : "OFF");
                    case TELEPEN_FORCE_NUMERIC:
                        // Force-numeric is a flag, so its state comes from the flag mask.
                        return (this.isBarcodeSymbologySettingActive(this.mw_command_arg1, this.mw_command_arg2) ? "ON" : "OFF");
                    default:
                        return "";
                }
            } else if (what == Operation.SET) {

                // All SETs in this group take exactly one value, or -1.
                if (!(argCount == -1 || argCount == 1)) {
                    return "102";
                }
                switch (this.command) {
                    case QR_MODEL2:
                    case QR_MICRO: //Enable/disable Micro QR
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        // Turning off the last active QR subcode can also disable the parent
                        // symbology, if it is one of the listed types.
                        setSymbologySubcode(this.mw_command_arg1, this.mw_command_arg2, state);
                        return "";
                    case MSI_QZ_SIZE:
                    case I205_QZ_SIZE: //Quiet zone sizes
                    case C39_QZ_SIZE:
                    case C128_QZ_SIZE:
                    case CODABAR_QZ_SIZE:
                    case C25_QZ_SIZE:
                    case C11_QZ_SIZE:
                        // Quiet zone sizes from 0 to 100 are written to the library parameter.
                        // Other values change nothing.
                        if (val1 >= 0 && val1 <= 100) {
                            BarcodeScanner.MWBsetParam(this.mw_command_arg1, this.mw_command_arg2, val1);
                            return "";
                        } else {
                            return "102";
                        }
                    case TELEPEN_FORCE_NUMERIC:
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }
                        if (state) {
                            BarcodeScanner.MWBenableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        } else {
                            BarcodeScanner.MWBdisableFlag(this.mw_command_arg1, this.mw_command_arg2);
                        }
                        return "";
                    case TELEPEN_VERIFICATION:
                    case DATABAR_VERIFICATION:
                    case C39_VERIFICATION:
                    case C128_VERIFICATION: //Perform verification of...
                    case C11_VERIFICATION:
                    case C25_VERIFICATION:
                    case C93_VERIFICATION:
                    case UPC_EAN_VERIFICATION:
                    case MSI_VERIFICATION:
                    case I2O5_VERIFICATION:
                    case CODABAR_VERIFICATION:
                        state = false;
                        if (val1 == 1) {
                            state = true;
                        }

                        if (state) {
                            // Only 1 or 0 is written, which matches the GET test of == 1.
                            BarcodeScanner.MWBsetParam(this.mw_command_arg1, this.mw_command_arg2, 1);
                        } else {
                            BarcodeScanner.MWBsetParam(this.mw_command_arg1, this.mw_command_arg2, 0);
                        }
                        return "";
                    default:
                        return "";
                }
            } else {
                return "";
            }

        }

        return "";
    }

    /**
     * Switches one subcode, then for symbologies in typesThatAreToggledBySubtypes keeps the whole
     * code in step. Enabling a subcode always enables the symbology. Disabling a subcode disables
     * the symbology only when no subcode remains active. Symbologies not in the list keep their
     * code state.
     */
    public void setSymbologySubcode(int symbology, int subcode, boolean enabled) {
        if (enabled) {
            BarcodeScanner.MWBenableSubcode(symbology, subcode);
        } else {
            BarcodeScanner.MWBdisableSubcode(symbology, subcode);
        }

        // The int symbology is autoboxed to Integer for contains(), so it matches the stored list
        // values.
        if (typesThatAreToggledBySubtypes.contains(symbology)) {
            if (enabled) {
                BarcodeScanner.MWBenableCode(symbology);
            } else {
                // The mask is read after the subcode was disabled above, so it reflects that
                // change. Example: if only the subcode just turned off was active, the mask is 0
                // and the symbology is disabled.
                int subcodes = BarcodeScanner.MWBgetActiveSubcodes(symbology);
                if (subcodes == 0) {
                    BarcodeScanner.MWBdisableCode(symbology);
                }
            }
        }
    }
}
