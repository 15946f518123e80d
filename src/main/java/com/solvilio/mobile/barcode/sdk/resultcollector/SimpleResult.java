package com.solvilio.mobile.barcode.sdk.resultcollector;

import android.graphics.BitmapFactory;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Date;

/**
 * Contains a single raw result and its id as received from the DataMan service.
 */
public class SimpleResult {
    private boolean arrived;
    private Date arrivedAtUtc;
    private SimpleResultId resultId;
    private Object data;
    private String dataString;

    /**
     * Creates a SimpleResult with only an id specified.
     *
     * @param type      The type of this result.
     * @param id        The id for this result supplied by the DMS.
     */
    public SimpleResult(ResultType type, int id) {
        // The id is wrapped in a SimpleResultId. Data and arrivedAtUtc stay null, and isArrived()
        // is false.
        this(new SimpleResultId(type, id));
    }

    /**
     * Creates a SimpleResult with only an id specified.
     *
     * @param resultId  The result type/id to identify this result.
     */
    public SimpleResult(SimpleResultId resultId) {
        // getArrivedAtUtc() returns null until setData is called.
        this.resultId = resultId;
    }

    /**
     * Creates a SimpleResult with an id and data specified.
     *
     * @param resultId  The result type/id to identify this result.
     * @param data      The data/text returned from the DMS for this id.
     * @param arrivedAtUtc Specifies the UTC date/time that this result entry
     *                     was initialized or when the text was assigned.
     */
    public SimpleResult(SimpleResultId resultId, Object data, Date arrivedAtUtc) {
        this.resultId = resultId;
        setData(data, arrivedAtUtc);
    }

    /**
     * The UTC date used to store how long this result has been in the cache.
     *
     * @return The currently saved UTC date/time.
     */
    public Date getArrivedAtUtc() {
        return this.arrivedAtUtc;
    }

    /**
     * Returns a Bitmap decoded from the raw data for IMAGE results; for all
     * other result types the stored data is returned unchanged.
     *
     * @return The data or object referenced by this entry.
     */
    public Object getData() {
        if (ResultType.IMAGE.equals(resultId.getType())) {
            // A new Bitmap is decoded on every call, and BitmapFactory returns null when the bytes
            // cannot be decoded. Data that is not a byte[] throws ClassCastException.
            return BitmapFactory.decodeByteArray(getRawData(), 0, getRawData().length);
        }
        else {
            return data;
        }
    }
    /**
     * Returns the data converted to text by its <b>toString()</b>
     * implementation, or an empty string if there is no data. The text is
     * cached until new data is set.
     *
     * @return The data referenced by this SimpleResult as text.
     */
    public String getDataAsString() {
        // The text is computed once and reused until setData clears it.
        if(dataString != null)
        {
            return dataString;
        }
        else if(data != null)
        {
            dataString = data.toString();
            return dataString;
        }
        // Missing data is cached as an empty string, so later calls skip the null check.
        dataString = "";
        return dataString;
    }
    /**
     * This raw byte[] array reference should only be used if the SimpleResult
     * result type is ResultType.IMAGE.
     *
     * @return The data referenced by this SimpleResult cast to byte[].
     */
    public byte[] getRawData() {
        return (byte[])data;
    }

    /**
     * @return A {@link SimpleResultId} instance that represents this
     *          {@link SimpleResult SimpleResult's} result type and id.
     */
    public SimpleResultId getResultId() {
        return this.resultId;
    }

    /**
     * @return true if {@link SimpleResult SimpleResult's} data was assigned.
     */
    public boolean isArrived() {
        return this.arrived;
    }

    /**
     * Updates the current data and its associated parameters.
     *
     * @param data              The data to store as the text of the data
     *                          referenced by this SimpleResult.
     * @param arrivedAtUtc      The UTC date it arrived on.
     */
    public void setData(Object data, Date arrivedAtUtc) {
        this.data = data;
        dataString = null;
        // Null data marks the result as not arrived and sets its time to the epoch (0 ms), which
        // the collector's timeout check treats as expired.
        if(data != null) {
            arrived = true;
            this.arrivedAtUtc = arrivedAtUtc;
        }
        else {
            arrived = false;
            this.arrivedAtUtc = new Date(0);
        }
    }
}
