/*
 * Wraps one SimpleResult with the id sets ResultCollector fills while parsing it: ids the result
 * holds itself, ids of results and images it points to, and results expected to arrive with it.
 * Every constructor ends in the SimpleResult one, which first calls the no-argument constructor so
 * all five sets exist before use.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Date;
import java.util.HashSet;

/**
 * Holds a {@link SimpleResult} together with the ids parsed from its data
 * and the results expected to arrive with it.
 */
public class SimpleResultEntry {
    private SimpleResult result;
    /**
     * ResultCollector reports an entry as dropped on removal only while this is below 1, and
     * resets it to 0 each time it stores an entry.
     */
    private int numRaisedCompletedEvents = 0;

    public HashSet containedResultIds;
    public HashSet containedImageIds;
    public HashSet referredResultIds;
    public HashSet referredImageIds;

    /**
     * Holds SimpleResultId values, unlike the sets above, which hold Integer ids. Being a set, a
     * repeated id is kept once.
     */
    public HashSet expectedSimpleResults;

    public SimpleResultEntry() {
        containedResultIds = new HashSet();
        containedImageIds = new HashSet();
        referredResultIds = new HashSet();
        referredImageIds = new HashSet();
        expectedSimpleResults = new HashSet();
    }

    /**
     * The result gets no data, so isArrived() is false and its arrival date stays null.
     */
    public SimpleResultEntry(ResultType type, int id) {
        this(new SimpleResultId(type, id));
    }

    public SimpleResultEntry(ResultType type, int id, Object data, Date arrivedAtUtc) {
        this(new SimpleResult(new SimpleResultId(type, id), data, arrivedAtUtc));
    }

    public SimpleResultEntry(SimpleResult result) {
        this();
        this.result = result;
    }

    public SimpleResultEntry(SimpleResultId resultId) {
        this(new SimpleResult(resultId));
    }

    public SimpleResultEntry(SimpleResultId resultId, Object data, Date arrivedAtUtc) {
        this(new SimpleResult(resultId, data, arrivedAtUtc));
    }

    public void addContainedImageId(int imageId) {
        this.containedImageIds.add(imageId);
    }

    public void addContainedResultId(int resultId) {
        this.containedResultIds.add(resultId);
    }

    public void addContainedResultIds(Iterable resultIds) {
        // Each element is cast to Integer, so an iterable of any other type fails here with
        // ClassCastException.
        for(Integer resultId: (Iterable<Integer>)resultIds) {
            this.containedResultIds.add(resultId);
        }
    }

    public void addExpectedSimpleResult(SimpleResultId expectedSimpleResult) {
        this.expectedSimpleResults.add(expectedSimpleResult);
    }

    public void addReferredImageId(int imageId) {
        this.referredImageIds.add(imageId);
    }

    public void addReferredImageIds(Iterable imageIds) {
        for(Integer imageId: (Iterable<Integer>)imageIds) {
            this.referredImageIds.add(imageId);
        }
    }

    public void addReferredResultId(int resultId) {
        this.referredResultIds.add(resultId);
    }

    public void addReferredResultIds(Iterable resultIds) {
        for(Integer resultId: (Iterable<Integer>)resultIds) {
            this.referredResultIds.add(resultId);
        }
    }

    public int getNumRaisedCompletedEvents() {
        return this.numRaisedCompletedEvents;
    }

    public SimpleResult getResult() {
        return this.result;
    }

    public void setNumRaisedCompletedEvents(int numRaisedCompletedEvents) {
        this.numRaisedCompletedEvents = numRaisedCompletedEvents;
    }
}
