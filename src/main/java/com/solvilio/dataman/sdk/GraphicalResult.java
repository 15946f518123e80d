package com.solvilio.dataman.sdk;

/**
 * This class is the receive object for all Graphical data (images and image graphics) from Vision System.
 */
class GraphicalResult {
    private int id = 0;
    private byte[] imageData = null;
    /**
     * Unset graphics read as an empty string, while unset image data reads as null.
     */
    private String imageGraphicsData = "";

    /**
     * Returns the value just stored, so a caller can set and use the ID in one expression.
     */
    public int setID(int id) {
        this.id = id;
        return id;
    }

    public int getID() {
        return id;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getImageGraphicsData() {
        return imageGraphicsData;
    }

    public void setImageGraphicsData(String imageGraphicsData) {
        this.imageGraphicsData = imageGraphicsData;
    }
}
