package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.DataManSystem.OnCodeQualityDataArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnImageDataArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnImageGraphicsArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnReadStringArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnTrainingResultArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnXmlResultArrivedListener;
import com.solvilio.dataman.sdk.DataManSystem.OnXmlStatisticsArrivedListener;
import com.solvilio.dataman.sdk.ResultType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Collects results received from a DataManSystem and groups them together based
 * on information contained in the raw results.
 * <p>
 * An instance of ResultCollector can be created using
 * {@link ResultCollector#ResultCollector(DataManSystem,EnumSet,Executor)}.
 * </p>
 */
public class ResultCollector implements
        OnCodeQualityDataArrivedListener,
        OnImageDataArrivedListener,
        OnImageGraphicsArrivedListener,
        OnXmlResultArrivedListener,
        OnReadStringArrivedListener,
        OnXmlStatisticsArrivedListener,
        OnTrainingResultArrivedListener
{
    /**
     * Receives the completed and dropped results of a {@link ResultCollector}.
     */
    public interface ResultCollectorListener {
        void onComplexResultArrived(final ComplexResult complexResult);
        void onSimpleResultDropped(final SimpleResult simpleResult);
    }

    /**
     * Periodically removes expired results and stops itself once the cache
     * is empty.
     */
    static class ResultTimeOutTimerTask extends TimerTask
    {
        /**
         * The collector is held only weakly, so a scheduled task does not by itself keep the
         * collector reachable. Once the collector has been collected, run() does nothing.
         */
        private final WeakReference self;

        public ResultTimeOutTimerTask(ResultCollector self)
        {
            this.self = new WeakReference(self);
        }

        @Override
        public void run()
        {
            ResultCollector selfCollector = (ResultCollector)self.get();
            if(selfCollector != null)
            {
                // Expiry runs first, so the emptiness check below sees the cache after this pass's
                // removals.
                selfCollector.removeAllExpiredCacheItems();
                if(selfCollector.collectedSimpleResults.isEmpty()) {
                    // Clearing resultTimeOutTask here lets responseArrived schedule a new task
                    // when the next collected result arrives.
                    selfCollector.cancelTimeOutTimer();
                }
            }
        }
    }

    /**
     * Held weakly, so events are discarded without notice once the listener is no longer
     * referenced elsewhere. It stays null until setResultCollectorListener is called.
     */
    private WeakReference resultCollectorListener;

    /**
     * Defaults are at most 1024 cached results and a 10000 ms timeout. A purge pass runs every
     * 1000 ms once the first timeout has elapsed.
     */
    private int resultCacheLength = 1024;
    private long resultTimeOut = 10000;
    private long purgeOldResultsFrequency = 1000;
    /**
     * Guards collectedSimpleResults and collectedSimpleResultIds. The two must always be changed
     * together so that every listed entry has its id in the map.
     */
    private Object results_lock = new Object();
    /**
     * Kept in arrival order with the oldest entry first, which is the entry cache trimming removes
     * first.
     */
    LinkedList collectedSimpleResults = new LinkedList<>();
    /**
     * Keyed by SimpleResultId, giving a quick membership test before the linear list search.
     */
    private HashMap collectedSimpleResultIds = new HashMap<>();
    private EnumSet collectedResultTypes;
    private Executor executor ;

    private Timer timer;
    private ResultTimeOutTimerTask resultTimeOutTask;

    /**
     * Creates a {@link ResultCollector} instance for a {@link DataManSystem}.
     * <p>
     * The {@link ResultCollector} registers itself as the result listener of
     * the {@link DataManSystem} and groups the {@code classicResultTypes} it
     * receives.
     * </p>
     *
     * @param dms                The associated {@link DataManSystem}.
     * @param classicResultTypes A set of {@link ResultType}s to specify what
     *                           kind of results should be collected.
     * @param executor           The executor the received results are
     *                           processed on.
     */
    public ResultCollector(DataManSystem dms, EnumSet classicResultTypes, Executor executor) {
        // NONE anywhere in the set is rejected, even alongside other types.
        if(classicResultTypes.contains(ResultType.NONE)) {
            throw new IllegalArgumentException("No result type was set for the ResultCollector.");
        }
        // The mapping can shrink the set: {XML_CONTENT, READ_STRING} becomes {READ_STRING}, which
        // then takes the single-type path in parseAndStoreResponse.
        this.collectedResultTypes = replaceIncorrectResultTypes(classicResultTypes);
        this.executor = executor;
        this.timer = new Timer();
        // All seven result callbacks are routed here. Types not in collectedResultTypes are
        // reported as dropped in responseArrived.
        dms.setOnCodeQualityDataArrivedListener(this);
        dms.setOnReadStringArrivedListener(this);
        dms.setOnImageDataArrivedListener(this);
        dms.setOnImageGraphicsArrivedListener(this);
        dms.setOnXmlResultArrivedListener(this);
        dms.setOnXmlStatisticsArrivedListener(this);
        dms.setOnTrainingResultArrivedListener(this);
    }

    /**
     * For every referred image id, adds the image and image graphics results
     * that are expected to arrive, depending on which types are collected.
     *
     * @param resultEntry The entry the expected results are added to.
     * @param imageIds    The referred image ids.
     */
    private void addExpectedMultipleResults(SimpleResultEntry resultEntry, HashSet imageIds) {
        // With ids {3, 5} and both image types collected, four expected ids are added: (IMAGE,3),
        // (IMAGE_GRAPHICS,3), (IMAGE,5) and (IMAGE_GRAPHICS,5).
        for (final int imageId : (HashSet<Integer>)imageIds) {
            if(ComplexResultEntry.isImageCollected(collectedResultTypes)) {
                resultEntry.addExpectedSimpleResult(new SimpleResultId(ResultType.IMAGE, imageId));
            }

            if(ComplexResultEntry.isImageGraphicsCollected(collectedResultTypes)) {
                resultEntry.addExpectedSimpleResult(new SimpleResultId(ResultType.IMAGE_GRAPHICS, imageId));
            }
        }
    }

    /**
     * addCollectedSimpleResult_NonLocked() is not thread-safe. It assumes the
     * caller has already locked the resource lock. It adds a new entry
     * in the collectedSimpleResults list and adds the same result id to the
     * collectedSimpleResultIds.
     *
     * @param resultEntry The {@link SimpleResultEntry} entry that contains both
     *                    the {@link SimpleResult SimpleResult's} result id and
     *                    data and other necessary information that will speed
     *                    up other calculations.
     */
    private void addCollectedSimpleResult_NonLocked(SimpleResultEntry resultEntry) {
        // Must be called under results_lock, together with the map update, so the list and the map
        // never disagree.
        this.collectedSimpleResults.addLast(resultEntry);
        this.collectedSimpleResultIds.put(resultEntry.getResult().getResultId(), Boolean.TRUE);
    }

    /**
     * Joins all collected simple results into partial complex results as far
     * as possible and returns a list of those that are complete. The contained
     * simple results are not removed from the internal lists here; the caller
     * has to do that.
     *
     * @return A list of all completed results. The calling function must
     * raise the completed events, see
     * {@link ResultCollector#raiseCompleted(ComplexResultEntry)}.
     */
    private List buildCompletedComplexResultsList() {
        // Must run under results_lock, because it reads collectedSimpleResults while other threads
        // may add to it.
        LinkedList allPartialComplexResults = new LinkedList<>();

        // Wrap every simple result in a complex result and try to join it
        // into the last partial complex result built so far.
        for(SimpleResultEntry simpleResult : (LinkedList<SimpleResultEntry>) collectedSimpleResults) {
            ComplexResultEntry simpleResultAsComplex = new ComplexResultEntry();
            simpleResultAsComplex.addSimpleResult(simpleResult);

            boolean added_result = false;
            // This first pass only tries the most recent partial result. Results arriving next to
            // each other are grouped cheaply before the full pairwise search below.
            if(allPartialComplexResults.size() > 0) {
                added_result = simpleResultAsComplex.joinInto((ComplexResultEntry) allPartialComplexResults.getLast());
            }

            if(!added_result) {
                allPartialComplexResults.addLast(simpleResultAsComplex);
            }
        }

        // Keep joining pairs of partial complex results until no more
        // pairs can be joined.
        while(allPartialComplexResults.size() >= 2) {
            // Each successful join changes the list, so the scan stops and restarts from index 0.
            // In the worst case this is cubic in the number of partial results.
            boolean joinedSinceLastCheck = false;
            for(int startIndex = 0;!joinedSinceLastCheck && startIndex < allPartialComplexResults.size();) {
                ComplexResultEntry complexA = (ComplexResultEntry) allPartialComplexResults.get(startIndex);

                for(int joinIndex = startIndex + 1;!joinedSinceLastCheck && joinIndex < allPartialComplexResults.size();joinIndex++) {
                    ComplexResultEntry complexB = (ComplexResultEntry) allPartialComplexResults.get(joinIndex);
                    // This is an assignment, not a comparison: the join result also ends both
                    // loops.
                    if(joinedSinceLastCheck = complexA.joinInto(complexB)) {
                        // complexA has been joined into complexB, so it
                        // can be removed from the list.
                        allPartialComplexResults.remove(complexA);
                    }
                }
                startIndex++;
            }
            // No pair could be joined in a full pass, so nothing more can
            // be combined.
            if(joinedSinceLastCheck == false) {
                break;
            }
        }
        // Collect the partial results that are now complete.
        ArrayList allCompletedComplexResults = new ArrayList<>();
        // Partial results that are not yet complete are discarded here. Their simple results stay
        // cached and are regrouped on the next arrival.
        for(Object partialResultObj: allPartialComplexResults) {
            ComplexResultEntry partialResult = (ComplexResultEntry)partialResultObj;
            if(partialResult.isComplete(collectedResultTypes)) {
                allCompletedComplexResults.add(partialResult);
            }
        }

        return allCompletedComplexResults;
    }

    /**
     * Package-private so ResultTimeOutTimerTask can stop itself. A null field means no timeout
     * task is scheduled.
     */
    final void cancelTimeOutTimer() {
        if(resultTimeOutTask != null) {
            resultTimeOutTask.cancel();
            resultTimeOutTask = null;
        }
    }

    /**
     * Converts a received response into a simple result entry and extracts
     * the ids it contains or refers to.
     *
     * @param resultType         The type of port data we received.
     * @param id                 The ID associated with the resultType
     *                           we received a response for.
     * @param resultObj          The raw data we received.
     * @return The parsed entry, or null for an unsupported type.
     */
    private SimpleResultEntry parseResponse(ResultType resultType, int id, Object resultObj) {
        SimpleResultEntry simpleResultEntry;

        // The arrival time is taken when the executor parses the result, not when the callback
        // fired. Expiry is measured from this time.
        Date arrivedAtUtc = new Date();
        switch(resultType) {
            case READ_STRING:
                simpleResultEntry = new SimpleResultEntry(ResultType.READ_STRING, id, resultObj, arrivedAtUtc);
                break;

            case XML_STATISTICS:
                simpleResultEntry = new SimpleResultEntry(ResultType.XML_STATISTICS, id, resultObj, arrivedAtUtc);
                break;

            case TRAINING_RESULTS:
                simpleResultEntry = new SimpleResultEntry(ResultType.TRAINING_RESULTS, id, resultObj, arrivedAtUtc);
                break;
            case IMAGE:
                simpleResultEntry = new SimpleResultEntry(ResultType.IMAGE, id, resultObj, arrivedAtUtc);
                // An image carries its own id as an image id rather than a result id, so it is
                // excluded from the contained-result step at the end.
                simpleResultEntry.addContainedImageId(id);
                break;
            case CODE_QUALITY_DATA:
                simpleResultEntry = new SimpleResultEntry(ResultType.CODE_QUALITY_DATA, id, resultObj, arrivedAtUtc);
                break;

            // Image graphics refer to an image and to other results;
            // extract those ids now.
            case IMAGE_GRAPHICS:
                simpleResultEntry = new SimpleResultEntry(ResultType.IMAGE_GRAPHICS, id, resultObj, arrivedAtUtc);
                DmccResponseParserUtils.SvgIds svgResultIds = DmccResponseParserUtils.extractIdsFromSvg(simpleResultEntry.getResult().getDataAsString());

                int parentImageId = svgResultIds.referredImageId;
                // Only positive ids count as a referred image; 0 or less means the graphics name
                // no image.
                if(parentImageId > 0) {
                    simpleResultEntry.addReferredImageId(parentImageId);
                }
                simpleResultEntry.addReferredResultIds(svgResultIds.referredResultIds);
                break;

            // A "multiple" result contains IDs not only for the current result
            // but also IDs for any other subordinate single results.
            // Extract those now and record the image results that are
            // expected to arrive.
            case READ_XML:
                simpleResultEntry = new SimpleResultEntry(ResultType.READ_XML, id, resultObj, arrivedAtUtc);
                DmccResponseParserUtils.XmlIds xmlResultIds = DmccResponseParserUtils.extractIdsFromReadXml(simpleResultEntry.getResult().getDataAsString());
                // A READ_XML result's own id is added only if the XML lists it among its
                // contained ids.
                simpleResultEntry.addContainedResultIds(xmlResultIds.containedResultIds);
                simpleResultEntry.addReferredImageIds(xmlResultIds.referredImageIds);

                // For the collected image types, the images named by the XML become expected
                // results.
                addExpectedMultipleResults(simpleResultEntry, xmlResultIds.referredImageIds);
                break;

            default:
                simpleResultEntry = null;
                break;
        }
        // These types use the callback id as their own contained result id. Code quality,
        // statistics and training results always arrive with id 0.
        if(simpleResultEntry != null && resultType != ResultType.READ_XML && resultType != ResultType.IMAGE_GRAPHICS
                && resultType != ResultType.IMAGE) {
            simpleResultEntry.addContainedResultId(id);
        }

        return simpleResultEntry;
    }

    private void raiseCompleted(final ComplexResult completedResult) {
        // Used by the single-type path, which builds its ComplexResult directly.
        if (resultCollectorListener != null) {
            final ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListener.get();
            if (listener != null) {
                listener.onComplexResultArrived(completedResult);
            }
        }
    }

    private void raiseCompleted(final ComplexResultEntry completedResult) {
        if (resultCollectorListener != null) {
            final ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListener.get();
            if (listener != null) {
                listener.onComplexResultArrived(ComplexResultEntry.convertToComplexResult(completedResult, false));
            }
        }
    }

    private void raiseDropped(final SimpleResult droppedResult) {
        if (resultCollectorListener != null) {
            final ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListener.get();
            if (listener != null) {
                listener.onSimpleResultDropped(droppedResult);
            }
        }
    }

    /**
     * removeAll is true, so the time and length arguments have no effect here.
     */
    private void removeAllCacheItems() {
        // Pass the largest possible arriveBefore time to remove all.
        removeAllExpiredCacheItems(true, Long.MAX_VALUE, 0);
    }

    final void removeAllExpiredCacheItems() {
        // With the clock at 100000 ms and a 10000 ms timeout the cutoff is 90000, so entries that
        // arrived before that are removed.
        long arrivedBefore = new Date().getTime() - resultTimeOut;
        removeAllExpiredCacheItems(false, arrivedBefore, resultCacheLength);
    }

    /**
     * Go through the complete collectedSimpleResults list and check each entry
     * for arrivedAtUtc dates less than the {@code arrivedBefore} parameter.
     * If the times are too old, remove and drop each entry. Also, check the
     * length of the collectedSimpleResult to see if it is greater than the
     * {@code maxCacheLength} parameter; if it is, remove and drop as many
     * items as necessary until it equals the {@code maxCacheLength}.
     *
     * @param removeAll   Must be passed as true if all entries should be
     *                    removed.
     * @param arrivedBefore   The date we should use to compare the
     *                        .arrivedAtUtc dates.
     * @param maxCacheLength  The maximum allowed size of the
     *                        collectedSimpleResults list. The cache will be
     *                        trimmed such that the cache.length equals the
     *                        maxCacheLength.
     */
    private void removeAllExpiredCacheItems(boolean removeAll,
                                            long arrivedBefore,
                                            int maxCacheLength) {
        ArrayList droppedResults = new ArrayList();

        // Only the collecting happens under the lock. Dropped events are raised after it is
        // released, so listener code never runs while the lock is held.
        synchronized(results_lock) {
            // Iterate over a copy of the list because items are removed
            // from collectedSimpleResults inside the loop.
            SimpleResultEntry[] currentResultEntries =
                    (SimpleResultEntry[]) collectedSimpleResults.toArray(new SimpleResultEntry[collectedSimpleResults.size()]);
            boolean tooOld, tooMany;
            for(SimpleResultEntry entry: currentResultEntries)
            {
                tooOld = entry.getResult().getArrivedAtUtc().getTime() < arrivedBefore;
                // The size is read per entry and shrinks as entries are removed, so the oldest
                // entries go first until the size equals maxCacheLength. With 1030 entries and a
                // maximum of 1024, the first 6 are removed.
                tooMany = collectedSimpleResults.size() > maxCacheLength;

                if(removeAll || tooOld || tooMany) {
                    // Entries that already raised a completed event are removed without a dropped
                    // event.
                    if(entry.getNumRaisedCompletedEvents() < 1) {
                        droppedResults.add(entry.getResult());
                    }
                    removeCollectedSimpleResult_NonLocked(entry);
                }
            }
        }
        for(Object resultObj: droppedResults) {
            raiseDropped((SimpleResult)resultObj);
        }
    }

    /**
     * removeCollectedSimpleResult_NonLocked() is not thread-safe. It assumes
     * the caller has already locked the resource lock. It removes a
     * currently-listed result from the collectedSimpleResults list and the same
     * result id from the collectedSimpleResultIds.
     * <p>
     * The caller must call if(dropped) {@link ResultCollector#raiseDropped(SimpleResult)}
     * before adding the same result id back.
     * </p>
     *
     * @param resultEntry The {@link SimpleResultEntry} entry that contains both
     *                    the {@link SimpleResult SimpleResult's} result id and
     *                    data and other necessary information that will speed
     *                    up other calculations.
     */
    private void removeCollectedSimpleResult_NonLocked(SimpleResultEntry resultEntry) {
        if(resultEntry == null) {
            return;
        }
        SimpleResultId existingResultId = resultEntry.getResult().getResultId();
        // Precondition: the entry's id must be in collectedSimpleResultIds, since the unboxing
        // cast of a missing key throws NullPointerException.
        boolean dropped = (boolean)collectedSimpleResultIds.remove(existingResultId);
        collectedSimpleResults.remove(resultEntry);
    }

    /**
     * The map's keys are the SimpleResultIds to remove, and its values are ignored. Must be called
     * under results_lock.
     */
    private void removeCollectedSimpleResults_NonLocked(HashMap resultIdsToRemove) {
        // Iterate over a copy of the list because items are removed
        // from collectedSimpleResults inside the loop.
        SimpleResultEntry[] currentResultEntries =
                (SimpleResultEntry[]) collectedSimpleResults.toArray(new SimpleResultEntry[collectedSimpleResults.size()]);
        for(SimpleResultEntry resultEntry: currentResultEntries) {
            if(resultIdsToRemove.containsKey(resultEntry.getResult().getResultId())) {
                removeCollectedSimpleResult_NonLocked(resultEntry);
            }
        }
    }

    /**
     * Returns a new set and leaves the caller's set unchanged. For example, {XML_CONTENT, IMAGE}
     * becomes {READ_STRING, IMAGE}.
     */
    private EnumSet replaceIncorrectResultTypes(EnumSet enumSet) {
        // XML_CONTENT is collected as READ_STRING.
        EnumSet newList = EnumSet.noneOf(ResultType.class);
        for(ResultType resultType: (Iterable<ResultType>)enumSet) {
            if(resultType == ResultType.XML_CONTENT) {
                resultType = ResultType.READ_STRING;
            }
            newList.add(resultType);
        }

        return newList;
    }

    private void responseArrived(final ResultType resultType, final int id, final Object resultObj) {
        // Uncollected types are dropped synchronously on the callback thread and never enter the
        // cache.
        if(collectedResultTypes.contains(resultType) == false) {
            // This type is not collected, drop the result right away.
            SimpleResultId resultId =
                    new SimpleResultId(resultType, id);
            raiseDropped(new SimpleResult(resultId, resultObj, new Date()));
            return;
        }
        // Start the timeout checks.
        if(resultTimeOutTask == null) {
            // The timer starts on the callback thread, before parsing is handed to the executor.
            // The first purge comes resultTimeOut ms after the first collected arrival.
            updateResultTimeOutTimer();
        }
        // If the executor rejects the task, the result is neither cached nor reported as dropped.
        try {
            executor.execute(new Runnable() {
                public void run() {
                    parseAndStoreResponse(resultType, id, resultObj);
                }
            });
        }
        catch(RejectedExecutionException e) {
            // Ignored when the executor no longer accepts tasks.
        }
    }

    private SimpleResultEntry searchCollectedSimpleResult_NonLocked(SimpleResultId resultId) {
        SimpleResultEntry existingSimpleResultEntry = null;
        // A miss is answered from the map without scanning the list. On a hit the first matching
        // entry wins; arrivals replace entries with the same id, so there is at most one.
        if(collectedSimpleResultIds.containsKey(resultId)) {
            // This is a slightly more expensive operation. The list is
            // ordered by addition to the list.
            for(SimpleResultEntry checkResultEntry: (LinkedList<SimpleResultEntry>) collectedSimpleResults) {
                if(checkResultEntry.getResult().getResultId().equals(resultId)) {
                    existingSimpleResultEntry = checkResultEntry;
                    break;
                }
            }
        }

        return existingSimpleResultEntry;
    }

    private void updateResultTimeOutTimer() {
        if(resultTimeOutTask != null) {
            resultTimeOutTask.cancel();
        }
        // A cancelled TimerTask cannot be scheduled again, so a new task is created each time.
        resultTimeOutTask = new ResultTimeOutTimerTask(this);
        // The task first runs after resultTimeOut ms, then every purgeOldResultsFrequency ms.
        timer.scheduleAtFixedRate(resultTimeOutTask, resultTimeOut, purgeOldResultsFrequency);
    }

    /**
     * Instructs the {@link ResultCollector} to drop all currently collected
     * results. This method raises dropped events for all results which have not
     * raised a completed event. The ResultCollector continues to be usableafter
     * this call is made so it only needs to be called when there is a specific
     * reason that all stored results will not be needed. This is usually
     * performed when a reading session has ended.
     */
    public void clearCachedResults() {
        this.removeAllCacheItems();
    }

    /**
     * Drops all currently collected results, the same as
     * {@link ResultCollector#clearCachedResults()}.
     *
     * @see ResultCollector#clearCachedResults()
     */
    public void emptyResultQueue() {
        this.removeAllCacheItems();
    }

    /**
     * Gets the maximum number of items held in the collector's cache at one
     * time. When more than this number of {@link SimpleResult}s have been
     * received, the oldest items are dropped.
     *
     * @return The maximum number of items held in cache.
     * @see ResultCollector#setResultCacheLength(int)
     */
    public int getResultCacheLength() {
        return this.resultCacheLength;
    }

    /**
     * Gets the length of time we store a {@link SimpleResult} before assuming
     * that it was lost and should be disposed.
     *
     * @return The timeout for results in milliseconds.
     * @see ResultCollector#setResultTimeOut(long)
     */
    public long getResultTimeOut() {
        return this.resultTimeOut;
    }

    // Interface methods for receiving DMSDK data.

    @Override
    public void onCodeQualityDataArrived(DataManSystem dms,
                                         String xml) {
        // Code quality, training and statistics results carry no id here, so they all share id 0.
        // A newer one replaces an older cached one of the same type.
        responseArrived(ResultType.CODE_QUALITY_DATA, 0, xml);
    }

    @Override
    public void onImageDataArrived(DataManSystem dms,
                                   int graphicsId, byte[] imageBuffer) {
        responseArrived(ResultType.IMAGE, graphicsId, imageBuffer);
    }

    @Override
    public void onImageGraphicsArrived(DataManSystem dms,
                                       int graphicsId, String svgString) {
        responseArrived(ResultType.IMAGE_GRAPHICS, graphicsId, svgString);
    }

    @Override
    public void onReadStringArrived(DataManSystem dms,
                                    int id, String result) {
        responseArrived(ResultType.READ_STRING, id, result);
    }

    @Override
    public void onTrainingResultArrived(DataManSystem dms,
                                        String xml) {
        responseArrived(ResultType.TRAINING_RESULTS, 0, xml);
    }

    @Override
    public void onXmlResultArrived(DataManSystem dms,
                                   int graphicsId, String xml) {
        responseArrived(ResultType.READ_XML, graphicsId, xml);
    }

    @Override
    public void onXmlStatisticsArrived(DataManSystem dms,
                                       String xml) {
        responseArrived(ResultType.XML_STATISTICS, 0, xml);
    }

    // Non-interface methods for preparsing stored SimpleResults.

    public void parseAndStoreResponse(ResultType resultType, int id, Object resultObj) {
        // Convert the current entry to a SimpleResultEntry.
        SimpleResultEntry entry = parseResponse(resultType, id, resultObj);

        if(entry == null) {
            return;
        }
        // With a single collected type every result is complete on its own.
        if(collectedResultTypes.size() == 1) {
            // With only one collected type nothing needs grouping, so the result completes at once
            // and is never cached.
            ComplexResult result = new ComplexResult();
            result.getSimpleResults().add(entry.getResult());
            raiseCompleted(result);
            return;
        }

        List completedResults;
        List droppedResultObjs = new ArrayList();

        synchronized (results_lock) {
            // A result with the same result id may already be cached,
            // so it has to be replaced by the new one.
            SimpleResultEntry existingResultEntry = searchCollectedSimpleResult_NonLocked(entry.getResult().getResultId());
            // An entry with the same SimpleResultId is removed, and the new one is cached in its
            // place.
            if(existingResultEntry != null) {
                if(existingResultEntry.getNumRaisedCompletedEvents() < 1) {
                    // The existing result never completed, report it as
                    // dropped and keep the newer one.
                    droppedResultObjs.add(existingResultEntry.getResult());
                }
                removeCollectedSimpleResult_NonLocked(existingResultEntry);
            }

            // A fresh entry starts with no completed events, so it counts as dropped if it later
            // expires.
            entry.setNumRaisedCompletedEvents(0);
            addCollectedSimpleResult_NonLocked(entry);

            // Completed groups are removed from the cache in the same locked section, so no other
            // thread can regroup them.
            completedResults = buildCompletedComplexResultsList();
            for (Object completeObj: completedResults) {
                // Remove the simple results of each completed result from
                // the cache.
                removeCollectedSimpleResults_NonLocked(((ComplexResultEntry)completeObj).getSimpleResults());
            }
        }

        // Dropped events are raised before completed ones, and both only after the lock is
        // released.
        for(Object droppedObj: droppedResultObjs) {
            raiseDropped((SimpleResult)droppedObj);
        }
        for(Object completeObj: completedResults) {
            raiseCompleted((ComplexResultEntry)completeObj);
        }
    }

    /**
     * The periodic purge and its timer thread stop first, and the remaining results are then
     * reported as dropped.
     */
    public void release() {
        cancelTimeOutTimer();
        timer.cancel();
        removeAllCacheItems();
    }

    /**
     * Sets the maximum number of items held in the collector's cache at one
     * time. When more than this number of {@link SimpleResult}s have been
     * received, the oldest items are dropped.
     *
     * @param maxCacheLength The maximum number of items held in cache.
     * @see ResultCollector#getResultCacheLength()
     */
    public void setResultCacheLength(int maxCacheLength) {
        // The new length applies at once: the trim runs immediately and also removes entries past
        // the timeout. A value of 0 or less empties the cache on each purge.
        resultCacheLength = maxCacheLength;

        removeAllExpiredCacheItems();
    }

    /**
     * Sets the {@link ResultCollector.ResultCollectorListener} that will be
     *          notified when a result has completed or been dropped.
     *
     * @param listener  The listener used to call back results.
     */
    public void setResultCollectorListener(ResultCollectorListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly for
        // callbacks to arrive.
        resultCollectorListener =
                new WeakReference(listener);
    }

    /**
     * Sets the length of time we store a {@link SimpleResult} before assuming
     * that it was lost and should be disposed.
     *
     * @param resultTimeOut The timeout for results in milliseconds.
     * @see ResultCollector#getResultTimeOut()
     */
    public void setResultTimeOut(long resultTimeOut) {
        // The timer is rescheduled even when the cache is empty, so the next purge comes
        // resultTimeOut ms from now.
        this.resultTimeOut = resultTimeOut;
        updateResultTimeOutTimer();
    }
}
