package com.solvilio.mobile.barcode.sdk;

import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Container class with {@link ReadResult}s from all of the decoded symbols.
 */
public class ReadResults implements Serializable, Iterable {
    private ArrayList results;
    private String xml;

    ReadResults() {
        results = new ArrayList();
    }

    /**
     * Instance constructor.
     *
     * @param results list of {@link ReadResult}s
     * @param xml original XML
     */
    ReadResults(ArrayList results, String xml) {
        this.results = results;
        this.xml = xml;
    }

    public static ReadResults parse(ComplexResult complexResult, ReaderDevice.ResultParser parser, ReadStringEncoding defaultEncoding,  DataManDeviceClass deviceClass) throws IOException, XmlPullParserException {
        ReadResultsParser impl = new ReadResultsParser();
        return impl.parse(complexResult, parser, defaultEncoding, deviceClass);
    }

    /**
     * Returns the number of {@link ReadResult}s
     *
     * @return number of {@link ReadResult}s
     */
    public int getCount() {
        return results.size();
    }

    /**
     * Returns the result at the specified index
     *
     * @param index index of a result
     * @return {@link ReadResult}
     */
    public ReadResult getResultAt(int index) {
        return (ReadResult) results.get(index);
    }

    /**
     * Returns the list of the sub results
     *
     * @return the sub results
     */
    public List getSubResults() {
        List subResults = null;
        if ((results != null) && (results.size() > 1)) {
            subResults = results.subList(1, results.size());
        }

        return subResults;
    }

    /**
     * Returns the original XML.
     *
     * @return XML
     */
    public String getXml() {
        return xml;
    }

    /**
     * Returns {@link Iterator} object.
     *
     * @return {@link Iterator} object.
     */
    @Override
    public Iterator iterator() {
        return results.iterator();
    }
}
