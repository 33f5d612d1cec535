package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The TimedTextURL class is used to hold the attributes and URL of the TimedTextURL Tag.
 */
public class TimedTextURL extends XppBase {

    private String type;
    private String languageCode;
    private String url;

    /**
     * Gets the languageCode attribute of the TimedTextURL Tag.
     *
     * @return The languageCode attribute of the TimedTextURL Tag.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Gets the contents of the top node of the TimedTextURL Tag.
     *
     * @return The contents of the top node of the TimedTextURL Tag.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the type field of the TimedTextURL Tag.
     *
     * @return The type field of the TimedTextURL Tag.
     */
    public String getType() {
        return type;
    }

    public TimedTextURL(XmlPullParser xpp) {
        super(xpp);

        attributeNameList.addAll(Arrays.asList("languageCode"));
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        // Names are compared case-sensitively, so "languagecode" goes to
        // processUnexpectedAttribute. This loop must finish before getNextTextEvent leaves the
        // start tag.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String key = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (key.equals("languageCode")) {
                languageCode = value;
            } else if (key.equals("type")) {
                type = value;
            } else {
                processUnexpectedAttribute(key);
            }
        }

        // This advances to the element's text, which becomes the URL, and attributes can no longer
        // be read afterwards.
        int event = getNextTextEvent();
        url = getXppText();

        finish(event, "timedTextURL");
    }
}
