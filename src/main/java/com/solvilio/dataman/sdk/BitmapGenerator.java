/*
 * Builds an uncompressed 24-bit BMP file in memory from an Android Bitmap. The public
 * generateBitmap reads each pixel into a flat int array, holding one gray value or three R, G, B
 * values per pixel, and passes it to the private overload. That overload sizes the output, writes
 * the 14-byte file header and the 40-byte info header through convertIntToFixedSizeByteArray in
 * little-endian order, then copies the rows bottom-up as B, G, R bytes, padding each row to a
 * multiple of four bytes. A failed check returns null instead of a byte array.
 */
package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

import java.math.BigInteger;

/**
 * Abstract and holding only static methods, so callers use it without creating an instance.
 */
abstract class BitmapGenerator {

    /**
     * Byte order for convertIntToFixedSizeByteArray; LITTLE_ENDIAN puts the least significant byte
     * first, as BMP header fields require.
     */
    enum Endianness {
        LITTLE_ENDIAN,
        BIG_ENDIAN
    }

    /**
     * Writes integer into a sizeInBytes array, taking its minimal two's-complement bytes from
     * BigInteger and filling the rest with zeros. For LITTLE_ENDIAN the loop walks temp backwards
     * so the lowest byte lands at index 0; for example, 2835 (0x0B13) gives 13 0B 00 00.
     * BIG_ENDIAN puts the zeros first, giving 00 00 0B 13. A value that needs more than
     * sizeInBytes bytes returns null.
     */
    private static byte[] convertIntToFixedSizeByteArray(int integer, int sizeInBytes,
                                                         Endianness endianness) {
        byte[] fixedSizeByteArray = new byte[sizeInBytes];
        byte[] temp = BigInteger.valueOf(integer).toByteArray();
        int offset = sizeInBytes - temp.length;
        if (offset < 0) {
            return null;
        }
        if (endianness == Endianness.LITTLE_ENDIAN) {
            for (int i = temp.length - 1, idx = 0; i >= -offset; ++idx, --i) {
                fixedSizeByteArray[idx] = i >= 0 ? temp[i] : 0;
            }
        } else {
            for (int i = -offset, idx =0; i <= temp.length -1; ++idx, ++i) {
                fixedSizeByteArray[idx] = i >= 0 ? temp[i] : 0;
            }
        }
        return fixedSizeByteArray;
    }

    /**
     * Convert the input bitmap (grayscale or RGB) into a 24-bit bitmap file.
     */
    public static byte[] generateBitmap(Bitmap inputImage, boolean isImageGrayscale) {
        // Validate input image.
        if (inputImage == null)
            return null;
        // Any other configuration returns null before a pixel is read.
        if (inputImage.getConfig() != Bitmap.Config.ARGB_8888)
            return null;

        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int channels;
        int bpp;
        int[] imageData;
        if (isImageGrayscale) {
            channels = 1;
            bpp = 8;
            imageData = new int[width * height * channels]; // one channel (gray)
            int idx = 0;
            for (int yPos = 0; yPos < height; ++yPos) {
                // Row yPos starts at yPos*width*channels; idx already runs on from the previous
                // row, so this reset gives the same value.
                idx = yPos * width * channels;
                for (int xPos = 0; xPos < width; ++xPos, ++idx) {
                    imageData[idx] = inputImage.getPixel(xPos, yPos); // ARGB => 0xAARRGGBB
                    // Keeps bits 8 to 15, the green channel, as the gray level, so 0xFF336699
                    // becomes 0x66.
                    imageData[idx] = (imageData[idx] >> 8) & 0xFF;
                }
            }
        } else {
            channels = 3;
            bpp = 24;
            imageData = new int[width * height * channels]; // RGB components
            int idx = 0;
            for (int yPos = 0; yPos < height; ++yPos) {
                idx = yPos * width * channels;
                for (int xPos = 0; xPos < width; ++xPos, idx +=
                        channels) {
                    int argbPixel = inputImage.getPixel(xPos, yPos); // ARGB => 0xAARRGGBB
                    imageData[idx + 0] = (argbPixel >> 16) & 0xFF;  // R
                    imageData[idx + 1] = (argbPixel >> 8) & 0xFF;   // G
                    imageData[idx + 2] = (argbPixel >> 0) & 0xFF;   // B
                }
            }
        }
        // Origin 0 and these channel and bit counts are exactly the values the private overload
        // checks for, and imageData has exactly the length it requires.
        return generateBitmap(imageData, 0, channels, bpp, width, height, isImageGrayscale);
    }

    /**
     * Convert the input bitmap components (8-bit grayscale or 24-bit RGB) into a 24-bit bitmap file.
     * There presumed to be no padding in the image data.
     */
    private static byte[] generateBitmap(int[] inputImage, int imageOrigin,
                                         int componentsPerPixel,
                                         int bitsPerComponent, int width, int height,
                                         boolean isImageGrayscale) {
        // Validate input image.
        if(isImageGrayscale) {
            if (inputImage == null || imageOrigin != 0 || componentsPerPixel != 1 ||
                    bitsPerComponent != 8 ||
                    inputImage.length < width * height * componentsPerPixel) {
                return null;
            }
        } else {
            // Here bitsPerComponent must be 24, the value the public method passes for RGB data,
            // and the array must hold at least width*height*3 entries.
            if(inputImage == null || imageOrigin != 0 || componentsPerPixel != 3 || bitsPerComponent != 24 ||
                    inputImage.length < width * height * componentsPerPixel) {
                return null;
            }
        }
        // Each BMP row holds width*3 bytes rounded up to a multiple of four. For width 5, 15 % 4 =
        // 3, so there is one pad byte; for width 4, the outer % 4 turns 4 into 0.
        int padBytesPerRow = (4 - (width * 3) % 4) % 4;

        int numColorComponentBytes = width * height * 3;
        // For a 5x2 image this is 54 header bytes + 30 pixel bytes + 1*2 pad bytes = 86.
        int fileSize = 14 + 40 + numColorComponentBytes + (padBytesPerRow * height);
        int reserved1 = 0;
        int reserved2 = 0;
        int offsetToData = 14 + 40;
        int dibHeaderSize = 40;
        // 2835 pixels per metre is about 72 pixels per inch (2835 × 0.0254 ≈ 72).
        int xPelsPerMeter = 2835;
        int yPelsPerMeter = 2835;
        int clrUsed = 0;
        int clrImportant = 0;
        byte[] bmpData = new byte[fileSize];
        int idx = 0;

        // Set the standard Bitmap header sequence.
        bmpData[0] = 'B';
        bmpData[1] = 'M';
        idx = 2;


        // Convert fileSize to a byte array.
        byte[] ba = convertIntToFixedSizeByteArray(fileSize, 4,
                Endianness.LITTLE_ENDIAN);
        if (ba == null)
            return null;
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];

        // Set the 2 16 bit reserved values.
        bmpData[idx] = (byte) reserved1;
        idx += 1;
        // Each 16-bit field is written low byte first, matching the little-endian order of the
        // other header fields.
        bmpData[idx] = (byte) (reserved1 >> 8);
        idx += 1;
        bmpData[idx] = (byte) reserved2;
        idx += 1;
        bmpData[idx] = (byte) (reserved2 >> 8);
        idx += 1;

        // Convert offsetToData to a byte array.
        ba = convertIntToFixedSizeByteArray(offsetToData, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert dibHeaderSize to a byte array.
        ba = convertIntToFixedSizeByteArray(dibHeaderSize, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert width of bitmap into bytes.
        ba = convertIntToFixedSizeByteArray(width, 4, Endianness.LITTLE_ENDIAN);
        if (ba == null)
            return null;
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert height of bitmap into bytes.
        ba = convertIntToFixedSizeByteArray(1 * height, 4, Endianness.LITTLE_ENDIAN);
        if (ba == null)
            return null;
        // A positive height tells BMP readers that rows are stored bottom-up, which the copy loops
        // below follow.
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert planes count into bytes.
        ba = convertIntToFixedSizeByteArray(1, 2, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert bits per pixel into bytes.
        int bitsPerPixel = 24;
        // The output is 24 bits per pixel even for grayscale input, so no colour table is written
        // and clrUsed stays 0.
        ba = convertIntToFixedSizeByteArray(bitsPerPixel, 2, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert compression type (0 = non-compressed) into bytes.
        int compressionType = 0;
        ba = convertIntToFixedSizeByteArray(compressionType, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert image size (inc. padding) into bytes.
        ba = convertIntToFixedSizeByteArray(fileSize - (14 + 40), 4, Endianness.LITTLE_ENDIAN);
        // Image size is the pixel bytes plus row padding; the 5x2 example gives 86 - 54 = 32.
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];


        // Convert XPelsPerMetre into bytes.
        ba = convertIntToFixedSizeByteArray(xPelsPerMeter, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];

        // Convert YPelsPerMetre into bytes.
        ba = convertIntToFixedSizeByteArray(yPelsPerMeter, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];

        // Convert Colour Used into bytes.
        ba = convertIntToFixedSizeByteArray(clrUsed, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];

        // Convert Colour Important into bytes.
        ba = convertIntToFixedSizeByteArray(clrImportant, 4, Endianness.LITTLE_ENDIAN);
        for (int i = 0; i < ba.length; ++i, ++idx)
            bmpData[idx] = ba[i];

        // Copy into the array the image colour component data.
        // The BMP colour data is stored from left to right and rows are inserted "bottom up".

        int y = height - 1;

        int offset;
        int srcIdx;
        // idx is 54 here: 14 file-header bytes plus 40 info-header bytes.
        int destIdx = idx;
        int componentIdx;
        if(isImageGrayscale) {
            while (y >= 0) {
                // Gray data has one value per pixel, so row y starts at y*width. Rows are read
                // from last to first because the bottom row is stored first.
                srcIdx = y * width;
                offset = 0;

                // Process width components.
                while (offset < width) {
                    componentIdx = srcIdx + offset;
                    // The same gray byte is written as B, G and R, giving a neutral colour; the
                    // byte cast keeps the low eight bits of the 0..255 value.
                    bmpData[destIdx] = (byte) inputImage[componentIdx];
                    ++destIdx;
                    bmpData[destIdx] = (byte) inputImage[componentIdx];
                    ++destIdx;
                    bmpData[destIdx] = (byte) inputImage[componentIdx];
                    ++destIdx;

                    ++offset;
                }

                // Process the padding.
                offset = 0;
                while (offset < padBytesPerRow) {
                    // bmpData is already zero-filled by new, so these writes only advance destIdx
                    // past the pad bytes.
                    bmpData[destIdx] = 0;
                    ++destIdx;
                    ++offset;
                }

                --y;
            }
        }else {
            while (y >= 0) {
                srcIdx = y * width * componentsPerPixel;
                offset = 0;

                // Process width components.
                while (offset < width * componentsPerPixel) {
                    componentIdx = srcIdx + offset;
                    // BMP stores each pixel as B, G, R, so the components are written from offset
                    // +2 down to +0, reversing the R, G, B order of the source array.
                    bmpData[destIdx] = (byte) inputImage[componentIdx + 2];
                    ++destIdx;
                    bmpData[destIdx] = (byte) inputImage[componentIdx + 1];
                    ++destIdx;
                    bmpData[destIdx] = (byte) inputImage[componentIdx + 0];
                    ++destIdx;

                    offset += componentsPerPixel;
                }

                // Process the padding.
                offset = 0;
                while (offset < padBytesPerRow) {
                    bmpData[destIdx] = 0;
                    ++destIdx;
                    ++offset;
                }

                --y;
            }
        }
        // destIdx now equals fileSize: 54 + height*(width*3 + padBytesPerRow), because every
        // header and pixel byte was written in sequence.
        return bmpData;
    }

}
