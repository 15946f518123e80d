package com.solvilio.mobile.barcode.sdk.resultcollector;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The parsing utility class.
 */
abstract class DmccResponseParserUtils {

    /**
     * Extracts ids from the read XML string.
     *
     * @param readXml
     *            the read XML
     * @return the extracted ids from the XML.
     */
    public static XmlIds extractIdsFromReadXml(String readXml) {
        XmlIds xmlIds = new XmlIds();

        // Keeps the first positive result id seen, e.g. ids 4 then 9 leave 4; used only when no
        // version attribute is found.
        int lastResultId = -1;

        try {
            XmlTextReader xmlReader = new XmlTextReader(readXml);
            while (xmlReader.readToFollowing("result")) {
                Integer resultIdInt = xmlReader.getAttributeInteger("id");
                if (resultIdInt != null) {
                    int resultId = resultIdInt;
                    // Zero and negative ids are dropped, as are missing or non-numeric ones, for
                    // which getAttributeInteger gives null.
                    if (resultId > 0) {
                        xmlIds.containedResultIds.add(resultIdInt);
                        lastResultId = (lastResultId > 0) ? lastResultId : resultId;
                    }
                }

                Integer imageIdInt = xmlReader.getAttributeInteger("image_id");
                if (imageIdInt != null) {
                    int imageId = imageIdInt;
                    if (imageId > 0) {
                        xmlIds.referredImageIds.add(imageIdInt);
                    }
                }

                Integer xmlVersionInt = xmlReader.getAttributeInteger("version");
                if (xmlVersionInt != null) {
                    // The last result tag carrying a numeric version wins.
                    xmlIds.xmlVersion = xmlVersionInt;
                }
            }
        } catch (Exception e) {
            // Malformed input is ignored; the ids read so far are kept.
        }

        // No version attribute means version 1; then, if results were found but none named an
        // image, the first result id is used as the referred image, e.g. ids {4, 9} give referred
        // images {4}.
        if (xmlIds.xmlVersion == -1) {
            xmlIds.xmlVersion = 1;
            if ((xmlIds.containedResultIds.size() > 0) && (xmlIds.referredImageIds.size() == 0)) {
                xmlIds.referredImageIds.add(lastResultId);
            }
        }

        return xmlIds;
    }

    /**
     * Extracts ids from an SVG string.
     *
     * @param svg
     *            the SVG string.
     * @return the extracted ids from the string.
     */
    static SvgIds extractIdsFromSvg(String svg) {
        SvgIds svgIds = new SvgIds();

        int svgId = -1;

        try {
            XmlTextReader xmlReader = new XmlTextReader(svg);

            if (xmlReader.readToFollowing("svg")) {

                // Depth 0 means svg is the root element; only a root svg's id is read. A missing
                // or non-numeric id throws and leaves svgId at -1.
                boolean svgIsRoot = xmlReader.depth == 0;
                try {
                    if (svgIsRoot) {
                        svgId = Integer.valueOf(xmlReader.getAttribute("id"));
                    }
                } catch (Exception e) {
                }

                while (xmlReader.readToFollowing("g")) {
                    // Depth 1 takes only groups that are direct children of the root; nested
                    // groups and groups without a numeric id are skipped.
                    if (xmlReader.depth == 1) {
                        try {
                        	svgIds.referredResultIds.add(Integer.valueOf(xmlReader.getAttribute("id")));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed input is ignored; the ids read so far are kept.
        }

        // Only a positive svg id is taken as the referred image id
        if (svgId > 0) {
        	svgIds.referredImageId = svgId;
        }

        return svgIds;
    }

    /**
     * Ids referred by an SVG.
     */
    static class SvgIds {
        public int referredImageId = -1;
        public HashSet referredResultIds = new HashSet();
    }

    /**
     * Ids contained in or referred by a read XML.
     */
    static class XmlIds {
        public HashSet containedResultIds = new HashSet();
        public HashSet referredImageIds = new HashSet();
        public int xmlVersion = -1;
    }

    /**
     * A light XML text stream reader that uses XmlPullParserFactory under the hood
     */
    static class XmlTextReader {
        private XmlPullParser xpp;
        /**
         * -1 means no tag read yet; after a match it holds the matched tag's nesting level, the
         * root being 0.
         */
        int depth = -1;

        /**
         * Instantiates a new xml text reader.
         *
         * @param xml
         *            the xml string.
         * @throws XmlPullParserException
         *             If the parser cannot be created or given the input
         */
        public XmlTextReader(String xml) throws XmlPullParserException {
            // Create a new XmlPullParser based on the given XML string.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
        }

        /**
         * Gets the attribute value.
         *
         * @param name
         *            the attribute name.
         * @return the attribute value or null if the attribute does not exist.
         */
        public String getAttribute(String name) {
            return xpp.getAttributeValue(null, name);
        }

        /**
         * Gets the attribute value as int.
         *
         * @param name
         *            the attribute name.
         * @return the attribute value as int or null if not possible or the attribute does not exist.
         */
        public Integer getAttributeInteger(String name) {
            Integer attrInteger = null;
            try {
                // An absent attribute gives null here, which Integer.valueOf rejects, so absent
                // and non-numeric values both return null.
                attrInteger = Integer.valueOf(getAttribute(name));
            } catch (Exception e) {
            }

            return attrInteger;
        }

        /**
         * Moves the current reader position to next instance of a tag with the given name.
         *
         * @param name
         *            the name of the tag.
         * @return True if the tag of the given name is found.
         * @throws IOException
         *             If some IO error occur
         * @throws XmlPullParserException
         *             If the XML cannot be parsed
         */
        public boolean readToFollowing(String name) throws IOException, XmlPullParserException {
            boolean found = false;
            int eventType;
            // The first call examines the current event; later calls advance first so the
            // previously matched tag is not matched again.
            if (depth > -1)
                eventType = xpp.next();
            else
                eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();
                    depth++;
                    if (tagName.equals(name)) {
                        found = true;
                        break;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    depth--;
                }

                eventType = xpp.next();
            }

            return found;
        }
    }
}
