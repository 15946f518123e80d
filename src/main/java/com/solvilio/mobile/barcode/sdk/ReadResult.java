/*
 * Carries one decode result from the reader to callers: the decoded string, symbology, XML, image
 * bytes and graphics, and parser output. Its setters are package-private, so code in this package
 * fills it in while outside code can only read it. Equality covers every field, and the image is
 * compared by content.
 */
package com.solvilio.mobile.barcode.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class ReadResult implements Serializable {
    /**
     * Stays 0 until setResultID is called; goodRead likewise stays false until set.
     */
    private int resultID = 0;
    private boolean goodRead = false;

    private String readString;
    /**
     * The image is kept as encoded bytes rather than as a Bitmap, which lets the object be
     * serialized. getImage decodes a fresh Bitmap on each call.
     */
    private byte[] imageData;
    private String imageGraphics;
    private String xml;
    private Symbology symbology;
    private String parsedText;
    private String parsedJSON;

    /**
     * Package-private, unlike the other fields, so code in this package may read or set it
     * directly as well as through setIsGS1.
     */
    boolean isGS1 = false;

    ReadResult() {
    }

    public int getID() {
        return resultID;
    }

    public Bitmap getImage() {
        Bitmap bmp;
        try {
            // With no image data, the length lookup throws and the catch returns null.
            // BitmapFactory also returns null for bytes it cannot decode.
            bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (Exception e) {
            bmp = null;
        }
        return bmp;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getImageGraphics() {
        return imageGraphics;
    }

    public boolean getIsGS1() {
        return isGS1;
    }

    public String getParsedJSON() {
        return parsedJSON;
    }

    public String getParsedText() {
        return parsedText;
    }

    public String getReadString() {
        return readString;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public String getXml() {
        return xml;
    }

    public boolean isGoodRead() {
        return goodRead;
    }

    void setGoodRead(boolean goodRead) {
        this.goodRead = goodRead;
    }

    void setImageData(byte[] data) {
        imageData = data;
    }

    void setImageGraphics(String imageGraphics) {
        this.imageGraphics = imageGraphics;
    }

    void setIsGS1(boolean isGS1) {
        this.isGS1 = isGS1;
    }

    void setParsedJSON(String parsedJSON) {
        this.parsedJSON = parsedJSON;
    }

    void setParsedText(String parsedText) {
        this.parsedText = parsedText;
    }

    void setReadString(String readString) {
        this.readString = readString;
    }

    void setResultID(int resultID) {
        this.resultID = resultID;
    }

    void setSymbology(Symbology symbology) {
        this.symbology = symbology;
    }

    void setXml(String xml) {
        this.xml = xml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReadResult that = (ReadResult) o;
        return resultID == that.resultID &&
                goodRead == that.goodRead &&
                isGS1 == that.isGS1 &&
                Objects.equals(readString, that.readString) &&
                Arrays.equals(imageData, that.imageData) &&
                Objects.equals(imageGraphics, that.imageGraphics) &&
                Objects.equals(xml, that.xml) &&
                symbology == that.symbology &&
                Objects.equals(parsedText, that.parsedText) &&
                Objects.equals(parsedJSON, that.parsedJSON);
    }

    @Override
    public int hashCode() {
        // imageData is kept out of Objects.hash, which would hash the array by identity, and is
        // mixed in by content instead, matching the Arrays.equals check in equals.
        int result = Objects.hash(resultID, goodRead, readString, imageGraphics, xml, symbology, parsedText, parsedJSON, isGS1);
        result = 31 * result + Arrays.hashCode(imageData);
        return result;
    }
}
