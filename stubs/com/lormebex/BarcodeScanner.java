// Stand-in for the decoder engine (a native library in the app, not to be had here). It keeps the
// configuration it is given (active codes and subcodes, flags, params, scanning rectangles per
// code mask, minimum lengths, level, direction, result type, duplicates) and decodes grey frames
// by handing them to ZXing (com.google.zxing:core): only the enabled codes, inside each code's
// scanning rectangle, several codes when the multi-code flag (256 on code 0) is on. All state sits
// behind one lock and every scan works on its own readers, so it may be called from several
// threads. Licence registration always refuses (-1, "Invalid Key"); it makes no key and changes
// nothing.
//
// Raw result (what MWBscanGrayscaleImage returns and MWResults parses), big-endian:
//   int 0x4D575232 ("MWR2"), int count, int frameWidth, int frameHeight,
//   int orientation (quarter turns clockwise that make the frame upright: 1 when flag 16 is on
//   code 0, 3 when flags 16 and 8 are, else 0), frameWidth*frameHeight grey bytes (the frame),
//   then per code: int type, byte isGS1 (0/1), int n + n data bytes, int m + m bytes of the
//   encoding name (ASCII), 8 floats p1.x, p1.y .. p4.x, p4.y (frame pixels).
package com.lormebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BarcodeScanner {

    /** {code mask, subcode (0 = the code alone), engine type code} per ZXing format below. */
    private static final int[][] CODES = {
            {1, 1, 13}, {2, 0, 1}, {4, 1, 3}, {4, 8, 6}, {8, 0, 2}, {16, 1, 7}, {16, 2, 8}, {16, 4, 9},
            {16, 8, 10}, {32, 0, 11}, {64, 1, 12}, {128, 0, 14}, {256, 1, 15}, {512, 0, 17},
            {1024, 0, 18}, {16384, 0, 29}};
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC,
            BarcodeFormat.ITF, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.MAXICODE};
    private static final Set<BarcodeFormat> TWO_D = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE);
    private static final Set<String> GS1_IDS = new java.util.HashSet<>(Arrays.asList("]C1", "]e0", "]d2", "]Q3", "]J1"));
    private static final int MAGIC = 0x4D575232;

    private static final Object lock = new Object();
    private static int activeCodes = 0x1FFFF;
    private static final Map<Integer, Integer> subcodes = new HashMap<>(Map.of(1, 3, 4, 13, 16, 31, 64, 3, 256, 127, 32768, 31));
    private static final Map<Integer, Integer> flags = new HashMap<>();
    private static final Map<Long, Integer> params = new HashMap<>();
    private static final Map<Integer, RectF> rects = new HashMap<>();
    private static final Map<Integer, Integer> minLengths = new HashMap<>();
    private static RectF targetRect = null;
    private static int level = 2;
    private static int direction = 3;
    private static int resultType = 2;
    private static int duplicatesTimeout = 0;
    private static final Map<String, Long> duplicates = new HashMap<>();

    public static int MWBregisterSDK(String key, Context context) {
        return -1;
    }

    public static int MWBregisterSDKCustom(String key, String customData, Context context) {
        return -1;
    }

    /** 32 hex digits derived from the device's build identity; the same on every call. */
    public static String MWBgetDeviceID() {
        String identity = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public static String MWBgetLibVersionText() {
        return "3.5.4";
    }

    public static void MWBsetActiveCodes(int codeMask) {
        synchronized (lock) { activeCodes = codeMask; }
    }

    public static int MWBgetActiveCodes() {
        synchronized (lock) { return activeCodes; }
    }

    public static void MWBenableCode(int codeMask) {
        synchronized (lock) { activeCodes |= codeMask; }
    }

    public static void MWBdisableCode(int codeMask) {
        synchronized (lock) { activeCodes &= ~codeMask; }
    }

    public static void MWBsetActiveSubcodes(int codeMask, int subcodeMask) {
        synchronized (lock) { subcodes.put(codeMask, subcodeMask); }
    }

    public static int MWBgetActiveSubcodes(int codeMask) {
        synchronized (lock) { return subcodes.getOrDefault(codeMask, 0); }
    }

    public static void MWBenableSubcode(int codeMask, int subcode) {
        synchronized (lock) { subcodes.put(codeMask, subcodes.getOrDefault(codeMask, 0) | subcode); }
    }

    public static void MWBdisableSubcode(int codeMask, int subcode) {
        synchronized (lock) { subcodes.put(codeMask, subcodes.getOrDefault(codeMask, 0) & ~subcode); }
    }

    public static void MWBenableFlag(int codeMask, int flag) {
        synchronized (lock) { flags.put(codeMask, flags.getOrDefault(codeMask, 0) | flag); }
    }

    public static void MWBdisableFlag(int codeMask, int flag) {
        synchronized (lock) { flags.put(codeMask, flags.getOrDefault(codeMask, 0) & ~flag); }
    }

    public static int MWBgetFlags(int codeMask) {
        synchronized (lock) { return flags.getOrDefault(codeMask, 0); }
    }

    /** Param 128 (quiet zone) starts at 50; every other param at 0. */
    public static void MWBsetParam(int codeMask, int paramId, int value) {
        synchronized (lock) { params.put(((long) codeMask << 32) | paramId, value); }
    }

    public static int MWBgetParam(int codeMask, int paramId) {
        synchronized (lock) { return params.getOrDefault(((long) codeMask << 32) | paramId, paramId == 128 ? 50 : 0); }
    }

    /** rect holds percent left, top, width and height (right and bottom are width and height). */
    public static void MWBsetScanningRect(int codeMask, Rect rect) {
        MWBsetScanningRect(codeMask, rect.left, rect.top, rect.right, rect.bottom);
    }

    /** Percent of the frame: left, top, width, height. */
    public static void MWBsetScanningRect(int codeMask, float left, float top, float width, float height) {
        synchronized (lock) { rects.put(codeMask, new RectF(left, top, left + width, top + height)); }
    }

    /** The union, in percent (left, top, right, bottom), of the rectangles of the codes in codeMask. */
    public static RectF MWBgetScanningRect(int codeMask) {
        RectF union = new RectF();
        synchronized (lock) {
            for (Map.Entry<Integer, RectF> entry : rects.entrySet()) {
                if ((entry.getKey() & codeMask) != 0) union.union(entry.getValue());
            }
        }
        return union.isEmpty() ? new RectF(0, 0, 100, 100) : union;
    }

    /** Percent left, top, width, height; only codes that overlap it are reported. All 0 turns it off. */
    public static void MWBsetTargetRect(float left, float top, float width, float height) {
        synchronized (lock) { targetRect = width > 0 && height > 0 ? new RectF(left, top, left + width, top + height) : null; }
    }

    /** Codes of codeMask with fewer characters are dropped; 0 = no minimum. */
    public static void MWBsetMinLength(int codeMask, int minLength) {
        synchronized (lock) { minLengths.put(codeMask, minLength); }
    }

    /** Effort 1..5: from 2 on ZXing tries harder, from 4 on it also tries the inverted image. */
    public static void MWBsetLevel(int newLevel) {
        synchronized (lock) { level = newLevel; }
    }

    /** Bits: 1 horizontal, 2 vertical, 4 omni. Vertical or omni also scans the frame turned a quarter. */
    public static void MWBsetDirection(int newDirection) {
        synchronized (lock) { direction = newDirection; }
    }

    public static int MWBgetDirection() {
        synchronized (lock) { return direction; }
    }

    public static void MWBsetResultType(int type) {
        synchronized (lock) { resultType = type; }
    }

    public static int MWBgetResultType() {
        synchronized (lock) { return resultType; }
    }

    /** A code with these bytes is not reported again within the duplicates timeout. */
    public static void MWBsetDuplicate(byte[] bytes, int length) {
        synchronized (lock) { duplicates.put(new String(bytes, 0, length, StandardCharsets.ISO_8859_1), System.currentTimeMillis()); }
    }

    /** Seconds; 0 reports every code. */
    public static void MWBsetDuplicatesTimeout(int seconds) {
        synchronized (lock) { duplicatesTimeout = seconds; }
    }

    /**
     * Scans the first width*height bytes of gray (one byte a pixel) and returns the raw result
     * described at the top, or null when no enabled code is found.
     */
    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) return null;

        Map<RectF, Set<BarcodeFormat>> formatsByRect = new LinkedHashMap<>();
        Map<BarcodeFormat, Integer> minLength = new EnumMap<>(BarcodeFormat.class);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        RectF target;
        boolean multi, turned;
        int orientation;
        synchronized (lock) {
            for (int i = 0; i < CODES.length; i++) {
                int mask = CODES[i][0], subcode = CODES[i][1];
                if ((activeCodes & mask) == 0 || (subcode != 0 && (subcodes.getOrDefault(mask, 0) & subcode) == 0)) continue;
                formatsByRect.computeIfAbsent(rects.getOrDefault(mask, new RectF(0, 0, 100, 100)),
                        r -> EnumSet.noneOf(BarcodeFormat.class)).add(FORMATS[i]);
                minLength.put(FORMATS[i], minLengths.getOrDefault(mask, 0));
            }
            if (level >= 2) hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            if (level >= 4) hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
            if ((flags.getOrDefault(8, 0) & 2) != 0) hints.put(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, Boolean.TRUE);
            int globalFlags = flags.getOrDefault(0, 0);
            multi = (globalFlags & 256) != 0;
            orientation = (globalFlags & 16) == 0 ? 0 : (globalFlags & 8) != 0 ? 3 : 1;
            turned = (direction & 6) != 0;
            target = targetRect == null ? null : new RectF(targetRect.left * width / 100f, targetRect.top * height / 100f,
                    targetRect.right * width / 100f, targetRect.bottom * height / 100f);
        }

        List<Result> found = new ArrayList<>();
        List<PointF[]> corners = new ArrayList<>();
        for (Map.Entry<RectF, Set<BarcodeFormat>> entry : formatsByRect.entrySet()) {
            RectF r = entry.getKey();
            int left = clamp(Math.round(r.left * width / 100f), 0, width - 1);
            int top = clamp(Math.round(r.top * height / 100f), 0, height - 1);
            int w = clamp(Math.round(r.right * width / 100f), left + 1, width) - left;
            int h = clamp(Math.round(r.bottom * height / 100f), top + 1, height) - top;
            decode(gray, width, left, top, w, h, false, entry.getValue(), hints, multi, found, corners);
            Set<BarcodeFormat> oneD = EnumSet.copyOf(entry.getValue());
            oneD.removeAll(TWO_D);
            if (turned && !oneD.isEmpty() && (multi || found.isEmpty())) {
                decode(gray, width, left, top, w, h, true, oneD, hints, multi, found, corners);
            }
        }

        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(codes);
        int count = 0;
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < found.size() && (multi || count == 0); i++) {
                Result result = found.get(i);
                byte[] bytes = result.getText().getBytes(StandardCharsets.UTF_8);
                PointF[] p = corners.get(i);
                if (result.getText().length() < minLength.get(result.getBarcodeFormat())) continue;
                if (target != null && !RectF.intersects(target, new RectF(p[0].x, p[0].y, p[2].x, p[2].y))) continue;
                synchronized (lock) {
                    Long seen = duplicates.get(new String(bytes, StandardCharsets.ISO_8859_1));
                    if (seen != null && now - seen < duplicatesTimeout * 1000L) continue;
                }
                Object symbologyId = result.getResultMetadata() == null ? null
                        : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
                out.writeInt(CODES[Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat())][2]);
                out.writeByte(GS1_IDS.contains(symbologyId) ? 1 : 0);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.writeInt(5);
                out.writeBytes("UTF-8");
                for (PointF point : p) {
                    out.writeFloat(point.x);
                    out.writeFloat(point.y);
                }
                count++;
            }
            if (count == 0) return null;

            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(raw);
            header.writeInt(MAGIC);
            header.writeInt(count);
            header.writeInt(width);
            header.writeInt(height);
            header.writeInt(orientation);
            header.write(gray, 0, width * height);
            codes.writeTo(raw);
            return raw.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the region (left, top, w, h) of the frame, or its transpose when turned (a quarter
     * turn mirrored, which the 1D readers read either way), and adds each new code with its
     * bounding corners in frame pixels: p1 top-left, p2 top-right, p3 bottom-right, p4 bottom-left.
     */
    private static void decode(byte[] gray, int frameWidth, int left, int top, int w, int h, boolean turned,
                               Set<BarcodeFormat> formats, Map<DecodeHintType, Object> baseHints, boolean multi,
                               List<Result> found, List<PointF[]> corners) {
        PlanarYUVLuminanceSource source;
        if (turned) {
            byte[] transposed = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    transposed[x * h + y] = gray[(top + y) * frameWidth + left + x];
                }
            }
            source = new PlanarYUVLuminanceSource(transposed, h, w, 0, 0, h, w, false);
        } else {
            source = new PlanarYUVLuminanceSource(gray, frameWidth, top + h, left, top, w, h, false);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(baseHints);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result[] results;
        try {
            results = multi ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
                    : new Result[]{reader.decodeWithState(bitmap)};
        } catch (ReaderException e) {
            return;
        }

        next:
        for (Result result : results) {
            for (Result known : found) {
                if (known.getBarcodeFormat() == result.getBarcodeFormat() && known.getText().equals(result.getText())) {
                    continue next;
                }
            }
            RectF box = null;
            for (ResultPoint point : result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints()) {
                if (point == null) continue;
                float x = left + (turned ? point.getY() : point.getX());
                float y = top + (turned ? point.getX() : point.getY());
                if (box == null) box = new RectF(x, y, x, y);
                else box.union(x, y);
            }
            if (box == null) box = new RectF(left, top, left + w, top + h);
            found.add(result);
            corners.add(new PointF[]{new PointF(box.left, box.top), new PointF(box.right, box.top),
                    new PointF(box.right, box.bottom), new PointF(box.left, box.bottom)});
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The corners of a code in frame pixels. */
    public static class MWLocation {
        public PointF p1;
        public PointF p2;
        public PointF p3;
        public PointF p4;
    }

    public static class MWResult {
        public String text;
        public byte[] bytes;
        public int bytesLength;
        public int type;
        public String textEncoding;
        public boolean isGS1;
        public MWLocation locationPoints;
        public int imageWidth;
        public int imageHeight;
        public float modulesCountX;
        public float moduleSizeX;
        public float moduleSizeY;
        /** Quarter turns clockwise that make image upright (see the raw format). */
        public int imageOrientation;
        public float imageOrientationAngle;
        /** The decoded frame, shared by the codes of one scan. */
        public Bitmap image;
    }

    public static class MWResults {
        public int count;
        private final List<MWResult> results = new ArrayList<>();

        /** Parses the raw result described at the top; anything else gives count 0. */
        public MWResults(byte[] raw) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
                if (in.readInt() != MAGIC) return;
                int n = in.readInt(), width = in.readInt(), height = in.readInt(), orientation = in.readInt();
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = 0xFF000000 | (in.readUnsignedByte() * 0x010101);
                }
                Bitmap image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < n; i++) {
                    MWResult result = new MWResult();
                    result.type = in.readInt();
                    result.isGS1 = in.readByte() != 0;
                    result.bytes = new byte[in.readInt()];
                    in.readFully(result.bytes);
                    result.bytesLength = result.bytes.length;
                    byte[] encoding = new byte[in.readInt()];
                    in.readFully(encoding);
                    result.textEncoding = new String(encoding, StandardCharsets.US_ASCII);
                    result.text = new String(result.bytes, result.textEncoding);
                    result.locationPoints = new MWLocation();
                    result.locationPoints.p1 = new PointF(in.readFloat(), in.readFloat());
                    result.locationPoints.p2 = new PointF(in.readFloat(), in.readFloat());
                    result.locationPoints.p3 = new PointF(in.readFloat(), in.readFloat());
                    result.locationPoints.p4 = new PointF(in.readFloat(), in.readFloat());
                    result.imageWidth = width;
                    result.imageHeight = height;
                    result.imageOrientation = orientation;
                    result.imageOrientationAngle = orientation * 90f;
                    result.image = image;
                    results.add(result);
                }
                count = n;
            } catch (IOException e) {
                results.clear();
                count = 0;
            }
        }

        public MWResult getResult(int index) {
            return results.get(index);
        }
    }
}
