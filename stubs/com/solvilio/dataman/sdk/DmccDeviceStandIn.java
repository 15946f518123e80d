/*
 * Stand-in for a reader's DMCC command side (no reader can be had here), shared by the stand-in network reader
 * (standin/NetworkReader) and the stand-in MX Connect service (com/solvilio/mxconnect/service/MXConnectService):
 * command lines in, reply and pushed frames out. The frames are those the project's own DMCC emulator
 * (CameraConnector) writes and its DmccParser reads, with the codes of DmccResponseStatusCode:
 *   reply    ||0[:<command id>][<status>]<text>\r\n       or, for LIVEIMG.SEND, ||0:<id>[0]<N>\r\n + N bytes
 *   pushed   ||::<result id>[<code>]<text>\r\n            (read string, training result)
 *            ||::<result id>[<code>]<N>\r\n + N bytes     (XML result, statistics, image, graphics, quality, event)
 * SET x v stores v; GET x returns what is stored (the settings it was started with, then what was SET);
 * TRIGGER ON pushes one result of each type that DATA.RESULT-TYPE asks for (a code's value is its result-type
 * bit; XML_CONTENT, 128, is answered by the read string), made from the read string it was started with (the XML
 * result and the SVG name the image by the result id, the SVG the result in its group too); LIVEIMG.SEND answers
 * with its image; CONFIG.DEFAULT brings back the settings it was started with; TRIGGER OFF, COM.BUFFER-START-SEND
 * and BEEP (counted) are accepted; any other command gets INVALID_COMMAND. setAnswering(false) makes it drop
 * commands unanswered.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmccDeviceStandIn {
    /** Where the frames go (a socket, a Messenger ...). */
    public interface Sink {
        void send(byte[] bytes) throws IOException;
    }

    // ||<checksum>[:<id>][;<status request>[;<extra header>]]><command>
    private static final Pattern COMMAND = Pattern.compile("\\|\\|\\d?(?::(\\d+))?(?:;[^>]*)?>\\s*(\\S*)\\s*(.*)");
    private static final DmccResponseStatusCode[] RESULTS = {DmccResponseStatusCode.READ_STRING,
            DmccResponseStatusCode.XML_RESULT, DmccResponseStatusCode.XML_STATISTICS, DmccResponseStatusCode.IMAGE,
            DmccResponseStatusCode.IMAGE_GRAPHICS, DmccResponseStatusCode.TRAINIG_RESULT,
            DmccResponseStatusCode.CODE_QUALITY_DATA};

    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final String readString;
    private final Sink sink;
    private final StringBuilder line = new StringBuilder();
    private volatile boolean answering = true;
    private volatile byte[] image;
    private int resultId;
    private int triggers;
    private volatile int beeps;

    public DmccDeviceStandIn(String readString, Map<String, String> settings, Sink sink) {
        this.readString = readString;
        this.sink = sink;
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            this.settings.put(setting.getKey().toUpperCase(Locale.US), setting.getValue());
        }
        defaults.putAll(this.settings);
    }

    /** How many BEEP commands it was sent. */
    public int beeps() {
        return beeps;
    }

    /** The value stored under a setting's name, or null. */
    public String get(String name) {
        return settings.get(name.toUpperCase(Locale.US));
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The image sent for the IMAGE result type and for LIVEIMG.SEND (encoded, e.g. PNG or JPEG). */
    public void setImage(byte[] image) {
        this.image = image;
    }

    /** Takes bytes as the host sends them, in pieces of any size; each complete command line is answered. */
    public synchronized void receive(byte[] data, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            line.append((char) (data[i] & 0xff));
            int end = line.length() - 2;
            if (end >= 0 && line.charAt(end) == '\r' && line.charAt(end + 1) == '\n') {
                String command = line.substring(0, end);
                line.setLength(0);
                if (answering) {
                    answer(command);
                }
            }
        }
    }

    /** Pushes an image unasked. */
    public synchronized void pushImage(byte[] image) throws IOException {
        push(DmccResponseStatusCode.IMAGE, ++resultId, image);
    }

    /** Pushes a status event (an XML document such as {@code <event><connection><status>online</status>...}). */
    public synchronized void pushStatusEvent(String xml) throws IOException {
        push(DmccResponseStatusCode.STATUS_EVENT, ++resultId, xml.getBytes(StandardCharsets.UTF_8));
    }

    private void answer(String command) throws IOException {
        Matcher m = COMMAND.matcher(command);
        if (!m.matches()) {
            return; // not a DMCC command line
        }
        int id = m.group(1) == null ? -1 : Integer.parseInt(m.group(1));
        String name = m.group(2).toUpperCase(Locale.US);
        String[] args = m.group(3).trim().split("\\s+", 2);
        String arg = args[0].toUpperCase(Locale.US);
        if (name.equals("SET") && args.length == 2) {
            settings.put(arg, args[1]);
            reply(id, DmccResponseStatusCode.NO_ERROR, "");
        } else if (name.equals("GET") && args.length == 1 && settings.containsKey(arg)) {
            reply(id, DmccResponseStatusCode.NO_ERROR, settings.get(arg));
        } else if (name.equals("SET") || name.equals("GET")) {
            reply(id, DmccResponseStatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
        } else if (name.equals("TRIGGER") && (arg.equals("ON") || arg.equals("OFF"))) {
            reply(id, DmccResponseStatusCode.NO_ERROR, "");
            if (arg.equals("ON")) {
                pushResults();
            }
        } else if (name.equals("LIVEIMG.SEND") && image != null) {
            send(("||0:" + id + "[0]" + image.length + "\r\n").getBytes(StandardCharsets.US_ASCII), image);
        } else if (name.equals("COM.BUFFER-START-SEND") || name.equals("BEEP")) {
            beeps += name.equals("BEEP") ? 1 : 0;
            reply(id, DmccResponseStatusCode.NO_ERROR, "");
        } else if (name.equals("CONFIG.DEFAULT")) {
            settings.clear();
            settings.putAll(defaults);
            reply(id, DmccResponseStatusCode.NO_ERROR, "");
        } else {
            reply(id, DmccResponseStatusCode.INVALID_COMMAND, "");
        }
    }

    private void pushResults() throws IOException {
        int types = Integer.parseInt(settings.getOrDefault("DATA.RESULT-TYPE", "0"));
        int id = ++resultId;
        triggers++;
        String b64 = Base64.getEncoder().encodeToString(readString.getBytes(StandardCharsets.UTF_8));
        for (DmccResponseStatusCode code : RESULTS) {
            // as the camera does, the read string also answers XML_CONTENT (128)
            if ((types & code.getValue()) == 0 && (code != DmccResponseStatusCode.READ_STRING || (types & 128) == 0)) {
                continue;
            }
            switch (code) {
                case READ_STRING:
                case TRAINIG_RESULT:
                    send(("||::" + id + "[" + code.getValue() + "]" + escape(readString) + "\r\n").getBytes(StandardCharsets.UTF_8));
                    break;
                case XML_RESULT:
                    push(code, id, ("<result id=\"" + id + "\" image_id=\"" + id + "\"><general><status>GOOD READ</status><full_string encoding=\"base64\">"
                            + b64 + "</full_string></general></result>").getBytes(StandardCharsets.UTF_8));
                    break;
                case XML_STATISTICS:
                    push(code, id, ("<statistics><triggers>" + triggers + "</triggers><good_reads>" + triggers
                            + "</good_reads></statistics>").getBytes(StandardCharsets.UTF_8));
                    break;
                case IMAGE:
                    if (image != null) {
                        push(code, id, image);
                    }
                    break;
                case IMAGE_GRAPHICS:
                    push(code, id, ("<svg id=\"" + id + "\" xmlns=\"http://www.w3.org/2000/svg\"><g id=\"" + id + "\"><text>"
                            + xml(readString) + "</text></g></svg>").getBytes(StandardCharsets.UTF_8));
                    break;
                default: // CODE_QUALITY_DATA
                    push(code, id, ("<quality id=\"" + id + "\"><full_string encoding=\"base64\">" + b64
                            + "</full_string></quality>").getBytes(StandardCharsets.UTF_8));
                    break;
            }
        }
    }

    private void reply(int id, DmccResponseStatusCode status, String text) throws IOException {
        send(("||0" + (id >= 0 ? ":" + id : "") + "[" + status.getValue() + "]" + escape(text) + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void push(DmccResponseStatusCode code, int id, byte[] data) throws IOException {
        send(("||::" + id + "[" + code.getValue() + "]" + data.length + "\r\n").getBytes(StandardCharsets.US_ASCII), data);
    }

    private void send(byte[]... parts) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            frame.write(part);
        }
        sink.send(frame.toByteArray());
    }

    // the parser's escapes: \\ \r \n
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
