/*
 * Sorts MWResult scan results by one coordinate of their location points, choosing the point, the
 * axis and the direction from an orientation code that is fixed when the comparator is built.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner.MWResult;

import java.util.Comparator;

/**
 * Orders scan results by their location in the frame, depending on the frame orientation.
 */
class ResultOrderComparator implements Comparator<MWResult> {
    private int frameOrientation;


    public ResultOrderComparator(int frameOrientation) {
        this.frameOrientation = frameOrientation;
    }

    public int compare(MWResult one, MWResult two) {
        // Codes 1 and 3 compare p1.y, ascending and descending. Code 2 compares p4.x descending.
        // Any other value, including 0, compares p4.x ascending.
        switch (frameOrientation) {
            case 1:
                return Float.compare(one.locationPoints.p1.y, two.locationPoints.p1.y);
            case 2:
                return Float.compare(two.locationPoints.p4.x, one.locationPoints.p4.x);
            case 3:
                return Float.compare(two.locationPoints.p1.y, one.locationPoints.p1.y);
            default:
                return Float.compare(one.locationPoints.p4.x, two.locationPoints.p4.x);
        }
    }
}
