/*
 * Translates text commands (an operation word, a command name and up to three arguments) into
 * calls on camera command objects, and returns a short acknowledgement string. The constructor
 * fills a map from each name in the inherited command-string table to a CameraCommands object
 * built from the matching entries of the inherited command and data tables. run clears the shared
 * parse fields, then lets parseCommand check the name and turn the arguments into integers. It
 * handles the device name, data result type and the two check-character switches itself, and
 * otherwise passes the parsed values to the mapped command's run. resetSDK resets the
 * BarcodeScanner code settings and replays stored defaults for table entries 34 onward.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acknowledgements used here: 101 means an unknown operation word or command name, or a SET on a
 * command that refuses it; 102 means a bad or missing argument; 501 means an unsupported command;
 * an empty string means a special-case SET succeeded. parseCommand also returns 0, 61, 57, x34 and
 * x40, which run intercepts and never passes on unchanged.
 */
class CommandBridge extends CommonData {

    // fields //

    // object needed for referencing sibling objects
    private CameraConnector cameraConnector;

    // put in command string - object pairs
    Map<String, CameraCommands> commandStringToObjectLink = new HashMap<String, CameraCommands>();

    /**
     * Parse state written by clear_args and parseCommand and read by run within one call. Because
     * it lives in fields, calls to run on one instance must not overlap.
     */
    Operation operation;
    /**
     * -1 means the argument was absent or null, so a numeric argument of -1 cannot be told apart
     * from a missing one. ON and OFF become 1 and 0.
     */
    int arg1_cast;
    int arg2_cast;
    int arg3_cast;
    /**
     * Length of the argument array as given, null elements included; it stays 0 when the array
     * itself is null.
     */
    int arg_count;

    //constructor
    public CommandBridge(CameraConnector ThisCameraConnector) {

        // commandStrings, dmccCommandsArray and commandData are not declared in this class, so
        // they come from CommonData or above it.
        super(ThisCameraConnector);

        // import CameraConnector access for later use
        cameraConnector = ThisCameraConnector;

        // The three tables are indexed together: entry i of each describes the same command. Each
        // table needs at least 112 entries, or the puts below throw
        // ArrayIndexOutOfBoundsException.
        String strs[] = commandStrings;
        DmccCommands cmds[] = dmccCommandsArray;
        int data[] = commandData;

        // add each command to HashMap
        commandStringToObjectLink.put(strs[0], new CameraCommands(cameraConnector, cmds[0], data[0], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[1], new CameraCommands(cameraConnector, cmds[1], data[1], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[2], new CameraCommands(cameraConnector, cmds[2], data[2], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[3], new CameraCommands(cameraConnector, cmds[3], data[3], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[4], new CameraCommands(cameraConnector, cmds[4], data[4], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[5], new CameraCommands(cameraConnector, cmds[5], data[5], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[6], new CameraCommands(cameraConnector, cmds[6], data[6], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[7], new CameraCommands(cameraConnector, cmds[7], data[7], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[8], new CameraCommands(cameraConnector, cmds[8], data[8], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[9], new CameraCommands(cameraConnector, cmds[9], data[9], 0, true, true, false, false, 0) );
        // Entries 0 through 13 pass the data value third and a constant fourth; entries 10, 12 and
        // 13 use 1, 5 and 15 there instead of the 0 used by their neighbours.
        commandStringToObjectLink.put(strs[10], new CameraCommands(cameraConnector, cmds[10], data[10], 1, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[11], new CameraCommands(cameraConnector, cmds[11], data[11], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[12], new CameraCommands(cameraConnector, cmds[12], data[12], 5, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[13], new CameraCommands(cameraConnector, cmds[13], data[13], 15, true, true, false, false, 0) );
        // From entry 14 the data value moves to the fourth position and a constant takes the
        // third: 4 for entries 14–17, 256 for 18–24, 16 for 25–29 and 32768 for 30–33. The same 4,
        // 256, 16 and 32768 are first arguments to MWBsetActiveSubcodes in resetSDK.
        commandStringToObjectLink.put(strs[14], new CameraCommands(cameraConnector, cmds[14], 4, data[14], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[15], new CameraCommands(cameraConnector, cmds[15], 4, data[15], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[16], new CameraCommands(cameraConnector, cmds[16], 4, data[16], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[17], new CameraCommands(cameraConnector, cmds[17], 4, data[17], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[18], new CameraCommands(cameraConnector, cmds[18], 256, data[18], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[19], new CameraCommands(cameraConnector, cmds[19], 256, data[19], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[20], new CameraCommands(cameraConnector, cmds[20], 256, data[20], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[21], new CameraCommands(cameraConnector, cmds[21], 256, data[21], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[22], new CameraCommands(cameraConnector, cmds[22], 256, data[22], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[23], new CameraCommands(cameraConnector, cmds[23], 256, data[23], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[24], new CameraCommands(cameraConnector, cmds[24], 256, data[24], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[25], new CameraCommands(cameraConnector, cmds[25], 16, data[25], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[26], new CameraCommands(cameraConnector, cmds[26], 16, data[26], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[27], new CameraCommands(cameraConnector, cmds[27], 16, data[27], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[28], new CameraCommands(cameraConnector, cmds[28], 16, data[28], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[29], new CameraCommands(cameraConnector, cmds[29], 16, data[29], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[30], new CameraCommands(cameraConnector, cmds[30], 32768, data[30], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[31], new CameraCommands(cameraConnector, cmds[31], 32768, data[31], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[32], new CameraCommands(cameraConnector, cmds[32], 32768, data[32], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[33], new CameraCommands(cameraConnector, cmds[33], 32768, data[33], true, true, false, false, 0) );
        // run's C11.CHKCHAR branch reads this entry back, and its 4096 is the value given to
        // disableAllFlags for C11; entry 40 pairs with 8192 for MSI in the same way. Only entries
        // from here on are replayed by resetSDK.
        commandStringToObjectLink.put(strs[34], new CameraCommands(cameraConnector, cmds[34], 4096, data[34], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[35], new CameraCommands(cameraConnector, cmds[35], 256, data[35], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[36], new CameraCommands(cameraConnector, cmds[36], 8, data[36], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[37], new CameraCommands(cameraConnector, cmds[37], 8, data[37], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[38], new CameraCommands(cameraConnector, cmds[38], 512, data[38], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[39], new CameraCommands(cameraConnector, cmds[39], 16, data[39], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[40], new CameraCommands(cameraConnector, cmds[40], 8192, data[40], true, true, true, true, 0) );
        // Entries 41–47 use the longer constructor form, with two more integers, 4 and 50, after
        // the ninth argument.
        commandStringToObjectLink.put(strs[41], new CameraCommands(cameraConnector, cmds[41], data[41], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[42], new CameraCommands(cameraConnector, cmds[42], data[42], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[43], new CameraCommands(cameraConnector, cmds[43], data[43], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[44], new CameraCommands(cameraConnector, cmds[44], data[44], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[45], new CameraCommands(cameraConnector, cmds[45], data[45], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[46], new CameraCommands(cameraConnector, cmds[46], data[46], 4, true, true, true, true, 0, 4, 50) );
        commandStringToObjectLink.put(strs[47], new CameraCommands(cameraConnector, cmds[47], data[47], 4, true, true, true, true, 0, 4, 50) );
        // Entry 48 is the only one whose sixth argument is false.
        commandStringToObjectLink.put(strs[48], new CameraCommands(cameraConnector, cmds[48], 0, data[48], true, false, false, false, 0) );
        commandStringToObjectLink.put(strs[49], new CameraCommands(cameraConnector, cmds[49], 0, data[49], true, true, true, true, data[49]) );
        commandStringToObjectLink.put(strs[50], new CameraCommands(cameraConnector, cmds[50], 0, data[50], true, true, true, true, data[50]) );
        commandStringToObjectLink.put(strs[51], new CameraCommands(cameraConnector, cmds[51], 0, data[51], true, true, true, true, data[51]) );
        // Several entries from here on (52, 56, 61, 62, 66, 71 and later ones such as 74–76) pass
        // 0 in both the third and fourth positions and carry their data value only in a later
        // integer argument.
        commandStringToObjectLink.put(strs[52], new CameraCommands(cameraConnector, cmds[52], 0, 0, true, true, false, false, data[52]) );
        commandStringToObjectLink.put(strs[53], new CameraCommands(cameraConnector, cmds[53], 0, data[53], true, true, true, false, data[53]) );
        commandStringToObjectLink.put(strs[54], new CameraCommands(cameraConnector, cmds[54], 0, data[54], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[55], new CameraCommands(cameraConnector, cmds[55], 0, data[55], true, true, true, true, data[55]) );
        commandStringToObjectLink.put(strs[56], new CameraCommands(cameraConnector, cmds[56], 0, 0, true, true, false, false, data[56]) );
        commandStringToObjectLink.put(strs[57], new CameraCommands(cameraConnector, cmds[57], 0, data[57], true, true, true, true, data[57]) );
        commandStringToObjectLink.put(strs[58], new CameraCommands(cameraConnector, cmds[58], 0, data[58], true, true, true, true, data[58]) );
        commandStringToObjectLink.put(strs[59], new CameraCommands(cameraConnector, cmds[59], 0, data[59], true, true, true, true, data[59]) );
        commandStringToObjectLink.put(strs[60], new CameraCommands(cameraConnector, cmds[60], 0, data[60], true, true, true, false, data[60]) );
        commandStringToObjectLink.put(strs[61], new CameraCommands(cameraConnector, cmds[61], 0, 0, true, true, false, false, data[61]) );
        commandStringToObjectLink.put(strs[62], new CameraCommands(cameraConnector, cmds[62], 0, 0, true, true, false, false, data[62]) );
        commandStringToObjectLink.put(strs[63], new CameraCommands(cameraConnector, cmds[63], 0, data[63], true, true, false, false, data[63]) );
        commandStringToObjectLink.put(strs[64], new CameraCommands(cameraConnector, cmds[64], 0, data[64], true, true, true, true, data[64]) );
        commandStringToObjectLink.put(strs[65], new CameraCommands(cameraConnector, cmds[65], 0, data[65], true, true, false, false, data[65]) );
        commandStringToObjectLink.put(strs[66], new CameraCommands(cameraConnector, cmds[66], 0, 0, true, true, false, false, data[66]) );
        commandStringToObjectLink.put(strs[67], new CameraCommands(cameraConnector, cmds[67], 0, data[67], true, true, true, true, data[67]) );
        commandStringToObjectLink.put(strs[68], new CameraCommands(cameraConnector, cmds[68], 0, data[68], true, true, true, true, data[68]) );
        commandStringToObjectLink.put(strs[69], new CameraCommands(cameraConnector, cmds[69], 0, data[69], true, true, true, false, data[69]) );
        commandStringToObjectLink.put(strs[70], new CameraCommands(cameraConnector, cmds[70], 0, data[70], true, true, true, false, data[70]) );
        commandStringToObjectLink.put(strs[71], new CameraCommands(cameraConnector, cmds[71], 0, 0, true, true, false, false, data[71]) );
        // Entry 72 repeats its data value in the third, fourth, ninth and tenth positions.
        commandStringToObjectLink.put(strs[72], new CameraCommands(cameraConnector, cmds[72], data[72], data[72], true, true, true, true, data[72], data[72]) );
        commandStringToObjectLink.put(strs[73], new CameraCommands(cameraConnector, cmds[73], data[73], 2, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[74], new CameraCommands(cameraConnector, cmds[74], 0, 0, true, true, true, true, data[74]) );
        commandStringToObjectLink.put(strs[75], new CameraCommands(cameraConnector, cmds[75], 0, 0, true, true, true, true, data[75]) );
        commandStringToObjectLink.put(strs[76], new CameraCommands(cameraConnector, cmds[76], 0, 0, true, true, true, true, data[76]) );
        commandStringToObjectLink.put(strs[77], new CameraCommands(cameraConnector, cmds[77], 0, 0, true, true, true, true, 0, data[77]) );
        commandStringToObjectLink.put(strs[78], new CameraCommands(cameraConnector, cmds[78], data[78], 0, true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[79], new CameraCommands(cameraConnector, cmds[79], 0, 0, true, true, true, true, data[79]) );
        commandStringToObjectLink.put(strs[80], new CameraCommands(cameraConnector, cmds[80], 0, 0, true, true, true, true, data[80]) );
        commandStringToObjectLink.put(strs[81], new CameraCommands(cameraConnector, cmds[81], data[81], 0, true, true, true, true, 50, 10, 10) );
        commandStringToObjectLink.put(strs[82], new CameraCommands(cameraConnector, cmds[82], 0, 0, true, true, true, true, data[82]) );
        // Entry 83 takes its last three integers from the connector's RECT_FULL (right, top,
        // bottom), read once at construction.
        commandStringToObjectLink.put(strs[83], new CameraCommands(cameraConnector, cmds[83], data[83], 0, true, true, true, true, cameraConnector.RECT_FULL.right, cameraConnector.RECT_FULL.top, cameraConnector.RECT_FULL.bottom) );
        commandStringToObjectLink.put(strs[84], new CameraCommands(cameraConnector, cmds[84], 0, 0, true, true, true, true, data[84]) );
        commandStringToObjectLink.put(strs[85], new CameraCommands(cameraConnector, cmds[85], 0, 0, true, true, true, true, data[85], data[85]) );
        commandStringToObjectLink.put(strs[86], new CameraCommands(cameraConnector, cmds[86], 0, 0, true, true, true, true, data[86]) );
        commandStringToObjectLink.put(strs[87], new CameraCommands(cameraConnector, cmds[87], 32768, data[87], true, true, false, false, 0) );
        commandStringToObjectLink.put(strs[88], new CameraCommands(cameraConnector, cmds[88], 8, data[88], true, true, true, true, 0) );
        commandStringToObjectLink.put(strs[89], new CameraCommands(cameraConnector, cmds[89], 0, 0, true, true, true, true, data[89]) );
        commandStringToObjectLink.put(strs[90], new CameraCommands(cameraConnector, cmds[90], 4, data[90], true, true, false, false, 0) );
        // Entries 91–94 and 109–111 share one pattern: data value third, then 128, all four
        // booleans true and 50 last.
        commandStringToObjectLink.put(strs[91], new CameraCommands(cameraConnector, cmds[91], data[91], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[92], new CameraCommands(cameraConnector, cmds[92], data[92], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[93], new CameraCommands(cameraConnector, cmds[93], data[93], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[94], new CameraCommands(cameraConnector, cmds[94], data[94], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[95], new CameraCommands(cameraConnector, cmds[95], 1, data[95], true, true, true, true, 1));
		commandStringToObjectLink.put(strs[96], new CameraCommands(cameraConnector, cmds[96], 1, data[96], true, true, true, true, 1));
		// Entries 97–107 use 32 as the fourth argument. Their last integer is 0 for entries 97,
		// 101 and 105 and 1 for the others.
		commandStringToObjectLink.put(strs[97], new CameraCommands(cameraConnector, cmds[97], data[97], 32, true, true, true, true, 0));
		commandStringToObjectLink.put(strs[98], new CameraCommands(cameraConnector, cmds[98], data[98], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[99], new CameraCommands(cameraConnector, cmds[99], data[99], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[100], new CameraCommands(cameraConnector, cmds[100], data[100], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[101], new CameraCommands(cameraConnector, cmds[101], data[101], 32, true, true, true, true, 0));
		commandStringToObjectLink.put(strs[102], new CameraCommands(cameraConnector, cmds[102], data[102], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[103], new CameraCommands(cameraConnector, cmds[103], data[103], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[104], new CameraCommands(cameraConnector, cmds[104], data[104], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[105], new CameraCommands(cameraConnector, cmds[105], data[105], 32, true, true, true, true, 0));
		commandStringToObjectLink.put(strs[106], new CameraCommands(cameraConnector, cmds[106], data[106], 32, true, true, true, true, 1));
		commandStringToObjectLink.put(strs[107], new CameraCommands(cameraConnector, cmds[107], data[107], 32, true, true, true, true, 1));
    	commandStringToObjectLink.put(strs[108], new CameraCommands(cameraConnector, cmds[108], data[108], 1, true, true, true, true, 0));
    	commandStringToObjectLink.put(strs[109], new CameraCommands(cameraConnector, cmds[109], data[109], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[110], new CameraCommands(cameraConnector, cmds[110], data[110], 128, true, true, true, true, 50) );
		commandStringToObjectLink.put(strs[111], new CameraCommands(cameraConnector, cmds[111], data[111], 128, true, true, true, true, 50) );
    }

    // number of commands available
    public final int implementedCommands = 112;



    //methods//

    // resets the parsed operation and arguments before a new command
    private void clear_args() {
        operation = null;
        // -1 is the "no argument" marker tested in run. In the CHKCHAR branches it falls to the
        // off case.
        arg1_cast = -1;
        arg2_cast = -1;
        arg3_cast = -1;
        arg_count = 0;
    }

    /**
     * Checks run in a fixed order and return at the first failure: operation word, unsupported
     * list, map entry, DEVICE.NAME, the per-command -501 marker, SET permission, then up to three
     * arguments, then the special names. It fills operation, arg_count and the arg fields as it
     * goes, and returns 0 when the normal path may proceed.
     */
    private String parseCommand(String cmd_op, String cmd_string, String[] cmd_args) {

        Operation op;

        switch (cmd_op) {
            // An empty operation word is accepted as OTHER. Nothing in parsing rejects it, so a
            // bare command name reaches the mapped command's run with OTHER.
            case "":
            {
                op = Operation.OTHER;
            }
            break;

            // Matching is exact, so a lower-case "get" or "set" falls to default and returns 101.
            case "GET":
            {
                op = Operation.GET;
            }
            break;

            case "SET":
            {
                op = Operation.SET;
            }
            break;

            default:
            {
                // syntax not recognizable
                return "101";
            }

        }

        operation = op;

        // A null array leaves arg_count at 0, so all argument conversions below are skipped.
        if (cmd_args != null) {
            arg_count = cmd_args.length;
        }

        // The list is built on every call and checked before the map lookup. These names therefore
        // return 501 whether or not they also have a map entry.
        ArrayList<String> unsupportedCommands = new ArrayList<String>();
        unsupportedCommands.add("BATTERY.CHARGE"); //0
        unsupportedCommands.add("LIVEIMG.MODE"); //1
        unsupportedCommands.add("LIVEIMG.SEND"); //2
        unsupportedCommands.add("CAMERA.ZOOM"); //3
        unsupportedCommands.add("CAMERA.ZOOM-PERCENT"); //4
        unsupportedCommands.add("DECODER.MAX-THREADS"); //5
        unsupportedCommands.add("DECODER.THREADS-USED"); //6
        unsupportedCommands.add("VIBRATION.GOOD"); //7
        unsupportedCommands.add("DECODER.ROI-PERCENT"); //8
        unsupportedCommands.add("DECODER.TARGET-DECODING"); //9
        unsupportedCommands.add("DECODER.CENTERING-WINDOW"); //10
        unsupportedCommands.add("DECODER.DISPLAY-TARGET"); //11
        unsupportedCommands.add("LIGHT.INTERNAL-ENABLE"); //12
        unsupportedCommands.add("DECODER.USE-CENTERING"); //13

        if(unsupportedCommands.contains(cmd_string)){
            //return that the command is unsupported
            return "501";
        }

        // The two CHKCHAR names skip the map, DEVICE.NAME, -501 and SET-permission checks and go
        // straight to argument conversion.
        if(cmd_string.equals("C11.CHKCHAR") || cmd_string.equals("MSI.CHKCHAR")) {
            // handled as special commands below
        }else{
            // check  command exists
            if (!commandStringToObjectLink.containsKey(cmd_string)) {
                return "101";
            }

            // DEVICE.NAME (Set device name as ID)
            if ((operation == Operation.SET) && (cmd_string.equals("DEVICE.NAME")) ) {
                // Returned before the arguments are converted, because the name is a quoted string
                // rather than a number or ON/OFF; run reads the raw cmd_args[0] for it.
                return "61";
            }

            // Get command specific settings
            CameraCommands cmd = commandStringToObjectLink.get(cmd_string);

            //check that the command has unsupported command flag
            if(cmd.default1 == -501){
                //return that the command is unsupported
                return "501";
            }

            // need to set?
            if (((operation == Operation.SET) && (cmd.sets == false))) {
                // Only a SET on an entry whose sets flag is false is refused here; GET and OTHER
                // pass.
                return "101";
            }
        }
        // check arg 1
        if (arg_count > 0) {
            // A null element is skipped and keeps the -1 marker, but still counts in arg_count. ON
            // and OFF match in any case; anything else must parse as a decimal int, so "2.5", an
            // empty string or a value beyond int range returns 102.
            if (cmd_args[0] != null) {
                switch (cmd_args[0].toUpperCase()) {
                    case "OFF":
                        arg1_cast = 0;
                        break;
                    case "ON":
                        arg1_cast = 1;
                        break;
                    default: // number
                        try {
                            arg1_cast = Integer.parseInt(cmd_args[0]);
                        } catch (NumberFormatException e) {
                            // return error 102
                            return "102";
                        }
                }
            }
        }

        // check arg 2
        if (arg_count > 1) {
            if (cmd_args[1] != null) {
                switch (cmd_args[1].toUpperCase()) {
                    case "OFF":
                        arg2_cast = 0;
                        break;
                    case "ON":
                        arg2_cast = 1;
                        break;
                    default: // number
                        try {
                            arg2_cast = Integer.parseInt(cmd_args[1]);
                        } catch (NumberFormatException e) {
                            // return error 102
                            return "102";
                        }
                }
            }
        }

        // check arg 3
        if (arg_count > 2) {
            // Arguments past the third are counted in arg_count but never converted.
            if (cmd_args[2] != null) {
                switch (cmd_args[2].toUpperCase()) {
                    case "OFF":
                        arg3_cast = 0;
                        break;
                    case "ON":
                        arg3_cast = 1;
                        break;
                    default: // number
                        try {
                            arg3_cast = Integer.parseInt(cmd_args[2]);
                        } catch (NumberFormatException e) {
                            // return error 102
                            return "102";
                        }
                }
            }
        }

        // Special Commands
        // C11.CHKCHAR
        if (cmd_string.equals("C11.CHKCHAR")) {
            // do special enabling disabling
            return "x34";
        }
        // MSI.CHKCHAR
        if (cmd_string.equals("MSI.CHKCHAR")) {
            // do special enabling disabling
            return "x40";
        }

        // DATA.RESULT-TYPE
        if (operation == Operation.SET && cmd_string.equals("DATA.RESULT-TYPE")) {
            // Returned after conversion so that run can pass arg1_cast to parseDataResultType. A
            // GET of DATA.RESULT-TYPE falls through to 0 and uses the mapped command instead.
            return "57";
        }

        // parsing complete with no errors
        return "0";

    }

    /**
     * Accepts the value only if every set bit is at an allowed position (0, 1, 2, 3, 4 or 7), so
     * 159 is the largest accepted value. For example, 130 (bits 1 and 7) is accepted, while 32
     * (bit 5) rebuilds to 0 and gets 102. On success the whole value goes to param_resultType, and
     * only the allowed positions of param_resultTypeArray are overwritten.
     */
    private String parseDataResultType(int resultType) {
        String ret;

        if (resultType >= 0) {

            int i;                     //counting digits in string
            String binResultType = "";

            binResultType += Integer.toBinaryString(resultType);
            // Reversing puts the least significant bit at index 0, so character i is bit i of the
            // value; for example, 6 gives "110", reversed to "011".
            binResultType = new StringBuilder(binResultType).reverse().toString();    //Reverses the binary sequence

            //length of binResultType
            int length = binResultType.length();

            boolean bits_to_check[] = {true, true, true, true, true, false, false, true, false, false, false};  // bit mapping for data result type
            boolean proposedResultTypeArray[] = new boolean[11];

            // More than 11 digits means a value of 2048 or more, beyond the 11-entry mask that the
            // loop indexes.
            if (length > 11) {
                return "102";
            }

            int intFromResultTypeBitmask = 0;
            for (i = 0; i < length; i++) {
                if (bits_to_check[i] == true) {

                    // Only allowed bits are added back, so the sum equals resultType exactly when
                    // no disallowed bit was set. Math.pow returns a double, which the compound +=
                    // converts back to int.
                    intFromResultTypeBitmask += (binResultType.charAt(i) == '1') ? Math.pow(2, i) : 0;
                    proposedResultTypeArray[i] = (binResultType.charAt(i) == '1');
                }
            }
            //put into parameters only if no unsupported bits were set
            if (resultType == intFromResultTypeBitmask) {
                cameraConnector.param_resultType = resultType;
                for (i = 0; i < proposedResultTypeArray.length; i++) {
                    if (bits_to_check[i] == true) {
                        cameraConnector.param_resultTypeArray[i] = proposedResultTypeArray[i];
                    }
                }
                ret = "0";
            } else {
                ret = "102";
            }
        } else {
            // Negative values are rejected, including the -1 left when the single argument was
            // null.
            ret = "102";
        }
        return ret;
    }

    /**
     * Calls MWBsetActiveCodes(0) and five MWBsetActiveSubcodes calls, then replays stored defaults
     * as SET calls on table entries 34 up to implementedCommands. It then clears both CHKCHAR
     * switches and their flags, and restores the device name, vibration and the partial view's
     * decoder region. With resetAll false, only entries with both defaults and resets are
     * replayed; with true, every entry with defaults is. Entries 0–33 are never replayed.
     */
    public void resetSDK(boolean resetAll) {

        BarcodeScanner.MWBsetActiveCodes(0);
        BarcodeScanner.MWBsetActiveSubcodes(4, 5);
        BarcodeScanner.MWBsetActiveSubcodes(256, 0);
        BarcodeScanner.MWBsetActiveSubcodes(16, 15);
        BarcodeScanner.MWBsetActiveSubcodes(32768, 0);
        BarcodeScanner.MWBsetActiveSubcodes(64, 0);

        try {
            // reset parameters to default
            int startIndex = 34;
            // Tied to implementedCommands, so a new table entry beyond 111 is left out of resets
            // unless that constant grows. A name with no map entry would make the run call throw,
            // the catch below would take it, and the rest of the loop would be skipped.
            int stopIndex = implementedCommands;

            if (!resetAll) {  // not a full reset so only reset resets
                for (int i = startIndex; i < stopIndex; i++) {
                    CameraCommands ThisCommand = commandStringToObjectLink.get(commandStrings[i]);
                    if (ThisCommand.defaults && ThisCommand.resets) {
                        // -1 goes in the position where run passes arg_count.
                        ThisCommand.run(Operation.SET, ThisCommand.default1, ThisCommand.default2, ThisCommand.default3, -1);
                    }
                }
            } else {  // full reset so reset every command that has defaults
                for (int i = startIndex; i < stopIndex; i++) {
                    CameraCommands ThisCommand = commandStringToObjectLink.get(commandStrings[i]);
                    if (ThisCommand.defaults) {
                        ThisCommand.run(Operation.SET, ThisCommand.default1, ThisCommand.default2, ThisCommand.default3, -1);
                    }

                }
            }
            // CHK char reset
            C11_CHKCHAR_STATE = false;
            // Both states are cleared just before their checks, so both disableAllFlags calls run
            // on every reset that gets this far.
            MSI_CHKCHAR_STATE = false;
            if(!C11_CHKCHAR_STATE) {
                CameraCommands.disableAllFlags(4096, CommonData.C11_CHKCHAR_OPTION);
            }
            if(!MSI_CHKCHAR_STATE) {
                CameraCommands.disableAllFlags(8192, CommonData.MSI_CHKCHAR_OPTION);
            }
        } catch (Exception e) {
        }

            // These steps sit after the try block, so they still happen when a default replay
            // throws and the rest of the try is skipped.
            CommonData.deviceName = CommonData.DEFAULT_DEVICE_NAME;
            cameraConnector.vibrateOnDecode = true;
            // The decoder region is set only when a partial view exists.
            if(cameraConnector.partialView != null)
                cameraConnector.partialView.setDecoderROI(new int[]{2,96,2,96}, true, true);

    }

    //runs the string command
    public String run(String cmd_op, String cmd_string, String[] cmd_args) {

        // ---- prepare ----- //

        // reset command and args
        clear_args();

        // parse command and args
        String parse_result = parseCommand(cmd_op, cmd_string, cmd_args);

        // ---- Determine Execution ----- //

        // a SET needs at least one argument
        if (("0".equals(parse_result)) && operation == Operation.SET && arg1_cast == -1) {
            // This check covers only the normal path: a SET whose first argument was absent, null
            // or given as -1 is refused. The special markers below make their own argument checks.
            return "102";
        }

        //--- results from parse() that need special handling
        // DEVICE.NAME
        if ("61".equals(parse_result)) {
            // Exactly one argument, quoted at both ends (a lone quote is not). The quotes are
            // stripped, so "\"Line3\"" stores Line3 and "\"\"" stores an empty name.
            if (arg_count == 1 && cmd_args[0] != null && cmd_args[0].length() > 1 && cmd_args[0].startsWith("\"") && cmd_args[0].endsWith("\"")) {
                // Stored in CommonData.deviceName, which resetSDK sets back to
                // DEFAULT_DEVICE_NAME.
                CommonData.deviceName = cmd_args[0].substring(1, cmd_args[0].length() - 1);
            } else {
                return "102";
            }
            // Success is acknowledged with an empty string, as with the other special SETs.
            return "";
        }
        // DATA.RESULT-TYPE
        if ("57".equals(parse_result)) {

            String dataType_parse_ack;
            // Exactly one argument is needed, and its converted value is passed on, so ON and OFF
            // arrive as 1 and 0.
            if ((arg_count == 1)) {
                dataType_parse_ack = parseDataResultType(arg1_cast);
            } else {
                return "102";
            }
            // A 0 from the bitmask check becomes the empty success acknowledgement; 102 passes
            // through unchanged.
            return ("0".equals(dataType_parse_ack)) ? "" : dataType_parse_ack;
        }

        // C11.CHKCHAR command
        if ("x34".equals(parse_result)) {
            String ack = "102";

            // Entry 34 supplies the BarcodeScanner values: its mw_command_arg1 is the first
            // argument to MWBenableFlag, and its mw_command_arg2 picks the element of
            // C11_CHKCHAR_OPTION.
            CameraCommands ThisCommand = commandStringToObjectLink.get(commandStrings[34]);
            if (operation == Operation.GET) {
                // A GET with any argument, or a SET without exactly one, keeps the 102 default.
                if (arg_count == 0) {
                    ack = C11_CHKCHAR_STATE ? "ON" : "OFF";
                }
            } else if (operation == Operation.SET) {
                if (arg_count == 1) {
                    // Only 1 (ON or the number 1) enables. 0, the -1 from a null argument and any
                    // other number all disable.
                    if (arg1_cast == 1) {
                        C11_CHKCHAR_STATE = true;
                        BarcodeScanner.MWBenableFlag(ThisCommand.mw_command_arg1, C11_CHKCHAR_OPTION[ThisCommand.mw_command_arg2]);
                    } else {
                        C11_CHKCHAR_STATE = false;
                        CameraCommands.disableAllFlags(4096, C11_CHKCHAR_OPTION);
                    }
                    ack = "";

                }
            } else {
                // An empty operation word reaches this branch as OTHER and gets 101.
                ack = "101";
            }
            return ack;
        }

        // MSI.CHKCHAR command
        if ("x40".equals(parse_result)) {
            String ack = "102";

            // Works like the C11 branch, using entry 40, MSI_CHKCHAR_OPTION and 8192.
            CameraCommands ThisCommand = commandStringToObjectLink.get(commandStrings[40]);
            if (operation == Operation.GET) {
                if (arg_count == 0) {
                    ack = MSI_CHKCHAR_STATE ? "ON" : "OFF";
                }
            } else if (operation == Operation.SET) {
                if (arg_count == 1) {
                    if (arg1_cast == 1) {
                        MSI_CHKCHAR_STATE = true;
                        BarcodeScanner.MWBenableFlag(ThisCommand.mw_command_arg1, MSI_CHKCHAR_OPTION[ThisCommand.mw_command_arg2]);
                    } else {
                        MSI_CHKCHAR_STATE = false;
                        CameraCommands.disableAllFlags(8192, MSI_CHKCHAR_OPTION);
                    }
                    ack = "";


                }
            } else {
                ack = "101";
            }
            return ack;
        }

        // all the above are taking care of some non-standard ways of handling commands

        // if errors persist return the error ack
        if (parse_result.equals("0") == false) {

            // Errors from parsing (101, 102, 501) are returned unchanged, and the map is not
            // consulted.
            return parse_result;
        }

        // ---- Execute Command ---- //

        // retrieve corresponding command object from hashmap
        CameraCommands thisCommand = commandStringToObjectLink.get(cmd_string);
        // execute this command with the arguments and return its acknowledgement
        return thisCommand.run(operation, arg1_cast, arg2_cast, arg3_cast, arg_count);

    }
}
