package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * ComplexResultEntry keeps track of SimpleResults found in the same scan.
 * This class also manages rules for collecting connected SimpleResults.
 */
public class ComplexResultEntry {
    private HashSet containedResultIds = new HashSet();
    private HashSet referredResultIds = new HashSet();
    private HashSet containedImageIds = new HashSet();
    private HashSet referredImageIds = new HashSet();
    private HashSet expectedSimpleResults = new HashSet();

    /**
     * Public and mutable; isComplete depends on its exact contents.
     */
    public EnumSet collectedResultTypes = EnumSet.noneOf(ResultType.class);

    /**
     * Keyed by SimpleResultId; adding an entry whose id is already present replaces the earlier
     * entry.
     */
    public HashMap simpleResults = new HashMap();

    /**
     * Converts a complex result entry into a complex result.
     *
     * @param complexResultEntry
     *            the complex result entry
     * @param collectOnlyArrived
     *            whether only arrived results are collected
     * @return the complex result
     */
    public static ComplexResult convertToComplexResult(ComplexResultEntry complexResultEntry, boolean collectOnlyArrived) {

        ComplexResult complexResult = new ComplexResult();

        HashSet collectedIds = new HashSet(complexResultEntry.getSimpleResults().size());
        for (Object o : complexResultEntry.getSimpleResults().keySet()) {
            SimpleResultId resultId = (SimpleResultId)o;

            if (!collectedIds.contains(resultId)) {
                // With collectOnlyArrived false every entry is taken; list order follows HashMap
                // iteration, not arrival order.
                if (((SimpleResultEntry)(complexResultEntry.getSimpleResults().get(resultId))).getResult().isArrived() || !collectOnlyArrived) {
                    complexResult.getSimpleResults().add(((SimpleResultEntry)(complexResultEntry.getSimpleResults().get(resultId))).getResult());
                    collectedIds.add(resultId);
                }
            }
        }

        return complexResult;
    }

    /**
     * Every element must be an Integer or the cast throws. Ids {3, 7} give "3,7", an empty set
     * gives an empty string, and order follows set iteration.
     */
    static String getIdsAsString(Iterable keys) {
        StringBuilder idsAsString = new StringBuilder();

        for (Object o : keys) {
            Integer key = (Integer)o;
            String separator = (idsAsString.length() > 0) ? "," : "";
                idsAsString.append(String.format("%s%s", separator, key));
        }

        return idsAsString.toString();
    }

    /**
     * Checks if images are being collected.
     *
     * @param resultTypesCollected
     *            the result types collected.
     * @return True if images are being collected.
     */
    public static boolean isImageCollected(EnumSet resultTypesCollected) {
        return resultTypesCollected.contains(ResultType.IMAGE);
    }

    /**
     * Checks if image graphics are being collected.
     *
     * @param resultTypesCollected
     *            the result types collected.
     * @return True if image graphics are being collected.
     */
    public static boolean isImageGraphicsCollected(EnumSet resultTypesCollected) {
        return resultTypesCollected.contains(ResultType.IMAGE_GRAPHICS);
    }

    /**
     * Checks if result IDs are being collected.
     *
     * @param resultTypesCollected
     *            The result types collected.
     * @return True if result IDs are being collected.
     */
    public static boolean isResultIdCollected(EnumSet resultTypesCollected) {
        // Result id links are tracked only when READ_XML results are collected.
        return resultTypesCollected.contains(ResultType.READ_XML);
    }

    /**
     * True when any element of setSecond is in setFirst; an empty setSecond always gives false.
     */
    private static boolean overlaps(Set setFirst, Set setSecond) {
        for (Object item : setSecond) {
            if (setFirst.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a simple result to the complex result.
     *
     * @param simpleResultEntry
     *            the simple result to add.
     */
    public void addSimpleResult(SimpleResultEntry simpleResultEntry) {
        // The map entry is replaced for a repeated id, but the id sets below only grow, so ids of
        // a replaced entry stay.
        this.simpleResults.put(simpleResultEntry.getResult().getResultId(), simpleResultEntry);

        // Types only accumulate; isComplete compares this set with the expected types.
        this.collectedResultTypes.add(simpleResultEntry.getResult().getResultId().getType());

        for (Object id : simpleResultEntry.containedResultIds) {
            this.containedResultIds.add(id);
        }

        for (Object id : simpleResultEntry.containedImageIds) {
            this.containedImageIds.add(id);
        }

        for (Object id : simpleResultEntry.referredResultIds) {
            this.referredResultIds.add(id);
        }

        for (Object id : simpleResultEntry.referredImageIds) {
            this.referredImageIds.add(id);
        }

        for (Object id : simpleResultEntry.expectedSimpleResults) {
            this.expectedSimpleResults.add(id);
        }
    }

    /**
     * Gets all ImagesIds in this ComplexResult as a comma separated string.
     *
     * @return The comma separated list of imageIds.
     */
    public String getContainedImageIdsAsString() {
        return getIdsAsString(this.containedImageIds);
    }

    /**
     * Gets all ResultIds in this ComplexResult as a comma separated string.
     *
     * @return The comma separated list of resultIds.
     */
    public String getContainedResultIdsAsString() {
        return getIdsAsString(this.containedResultIds);
    }

    /**
     * Gets all imageIds referred from this ComplexResult as a comma separated
     * string.
     *
     * @return The comma separated list of imageIds.
     */
    public String getReferredImageIdsAsString() {
        return getIdsAsString(this.referredImageIds);
    }

    /**
     * Gets all resultIds referred from this ComplexResult as a comma separated
     * string.
     *
     * @return The comma separated list of resultIds.
     */
    public String getReferredResultIdsAsString() {
        return getIdsAsString(this.referredResultIds);
    }

    /** Get all simple results. */
    public HashMap getSimpleResults() {
        return this.simpleResults;
    }

    /**
     * Gets all SimpleResultIDs of simple results in this complex result as a
     * comma separated string.
     *
     * @return A comma separated list of SimpleResultIDs.
     */
    public String getSimpleResultsAsString() {
        StringBuilder simpleResultsAsString = new StringBuilder();

        for (Object o : this.simpleResults.keySet()) {
            SimpleResultId key = (SimpleResultId)o;
            String separator = (simpleResultsAsString.length() > 0) ? "," : "";
            // Each key renders as its type followed by its result id in brackets, joined by
            // commas; the result id must be integral for %d.
            simpleResultsAsString.append(String.format("%s%s[%d]", separator, key.getType(), key.getResultId()));
        }

        return simpleResultsAsString.toString();
    }

    /**
     * Checks if all results that connected to this ComplexResult collected.
     *
     * @param resultTypesExpected
     *            the result types expected.
     * @return true, if ComplexResult is complete.
     */
    public boolean isComplete(EnumSet resultTypesExpected) {

        // Make sure all requested results were collected
        if (!this.collectedResultTypes.equals(resultTypesExpected)) {
            // Equality, not containment: a type collected but not expected also keeps the entry
            // incomplete.
            return false;
        }

        // When images are collected, every referred image must have been collected
        if (ComplexResultEntry.isImageCollected(this.collectedResultTypes)) {

            // Skipped when no IMAGE result is in the entry, so unresolved image references alone
            // do not block completion then.
            for (Object id : this.referredImageIds) {
                if (!this.containedImageIds.contains(id)) {
                    return false;
                }
            }
        }

        // Only with READ_XML collected must every referred result id be among the contained ones.
        if (ComplexResultEntry.isResultIdCollected(this.collectedResultTypes)) {

            for (Object id : this.referredResultIds) {
                if (!this.containedResultIds.contains(id)) {
                    return false;
                }
            }
        }

        // Every SimpleResultId announced by an added entry must itself have been added.
        for (Object expectedSimpleResult : this.expectedSimpleResults) {
            if (!this.simpleResults.containsKey(expectedSimpleResult)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Connects two complex results if they are connected.
     *
     * @param destination
     *            the destination complex result.
     * @return true if two complex results connected.
     */
    public boolean joinInto(ComplexResultEntry destination) {

        // only merge overlapping ComplexResults
        if (((overlaps(this.containedResultIds, destination.referredResultIds))
                || (overlaps(this.containedImageIds, destination.referredImageIds))
                || (overlaps(destination.containedResultIds, this.referredResultIds))
                || (overlaps(destination.containedImageIds, this.referredImageIds))
                || (overlaps(this.containedResultIds, destination.containedResultIds)))) {

            // all simple results should be collected to a single entry
            // until a complex result is complete
            for (Object simpleResultEntry : this.simpleResults.values()) {
                // Destination gains this entry's results, ids and types; this entry itself is left
                // unchanged.
                destination.addSimpleResult((SimpleResultEntry) simpleResultEntry);
            }

            // True tells the caller that destination now holds everything from this entry.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a string that represents the current object.
     *
     * @return A string that represents the current object.
     */
    @Override
    public String toString() {
        return String.format("SimpleResults=(%s), Contains: Results=%s, Images=%s; RefersTo: Results=%s, Images=%s", getSimpleResultsAsString(),
                getContainedResultIdsAsString(), getContainedImageIdsAsString(), getReferredResultIdsAsString(), getReferredImageIdsAsString());
    }
}
