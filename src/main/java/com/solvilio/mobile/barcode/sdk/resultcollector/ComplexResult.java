package com.solvilio.mobile.barcode.sdk.resultcollector;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code ComplexResult} is a group of related SimpleResults.
 */
public class ComplexResult {
    private List simpleResults = new ArrayList();

    /**
     * Package-private, so only the result collector package creates instances.
     */
    ComplexResult()
    {
    }

    /**
     * Gets the simple results collected.
     *
     * @return The simple results collected.
     */
    public List getSimpleResults() {
        // Returns the live list; changes made by the caller alter this result.
        return simpleResults;
    }

    /**
     * Sets the simple results collected.
     *
     * @param value The simple results collected.
     */
    public void setSimpleResults(List value) {
        this.simpleResults = value;
    }
}
