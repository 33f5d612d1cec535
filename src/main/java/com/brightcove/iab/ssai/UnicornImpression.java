/*
 * Reads an element whose start tag must carry exactly two attributes, "url" first and "time"
 * second. Each value is kept as a raw string and in a parsed form: a URI for the url and an int
 * for the time, read back through the getters after parse has run.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnicornImpression extends XppBase {

    public String getUrl() {
        return url;
    }

    public URI getUrlAsUri() {
        return urlAsUri;
    }

    public String getTime() {
        return time;
    }

    public int getTimeAsInt() {
        return timeAsInt;
    }

    private String url;
    private URI urlAsUri;
    private String time;
    private int timeAsInt;

    public UnicornImpression(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        // Both the count and each name's position are checked, so a tag listing "time" before
        // "url", or adding a third attribute, takes the exception branch.
        if (xpp.getAttributeCount() == 2 && xpp.getAttributeName(0).equals("url") && xpp.getAttributeName(1).equals("time")) {
            final String ELEMENT_NAME = "UnicornImpression";
            url = xpp.getAttributeValue(0);
            // An empty or null url leaves urlAsUri null instead of being validated.
            urlAsUri = (url == null || url.isEmpty())
                    ? null
                    : validateUri(ELEMENT_NAME, url);
            time = xpp.getAttributeValue(1);
            // -1 marks an empty or null time; e.g. time="" gives timeAsInt -1 without calling
            // validateInt.
            timeAsInt = (time == null || time.isEmpty())
                    ? -1
                    : validateInt(ELEMENT_NAME, "time", time, true);
        } else {
            throwException("There must be two, and only two attributes: \"url\" and \"time\".", null);
        }
        finish("Impression");
    }
}
