package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AdSourcePlaceholder is used to hold data about a SSAI specific Placeholder, AdSource.  This class is present when using the Brightcove SSAI XML format.
 */
public class AdSourcePlaceholder extends XppBase {

    public static final String TAG = "AdSourcePlaceholder";

    /**
     * Brightcove SSAI specific XML tags
     */
    static final String VALUE_DURATION_MS = "durationMs";
    static final String VALUE_AD_SOURCE = "adSource";

    /**
     * Both fields stay null when their element is absent, because parse applies no defaults here.
     */
    private Long durationMs;
    private String adSource;

    /**
     * Gets the duration of the Ad Source stream.
     *
     * @return The duration of the Ad Source stream. Measured in milliseconds.
     */
    public Long getDurationMs() {
        return durationMs;
    }

    /**
     * Gets the Url of the Ad Source stream.
     *
     * @return The Url of the Ad Source stream.
     */
    public String getAdSource() {
        return adSource;
    }

    public AdSourcePlaceholder(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected void parse() throws XmlPullParserException {
        // Reads child elements until the next event is not a start tag, which ends the loop at
        // this element's closing tag.
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {

            switch (xpp.getName()) {

                case VALUE_DURATION_MS:

                    String durationMsString = getElement(VALUE_DURATION_MS, durationMs);
                    // Long.valueOf accepts only a plain decimal integer such as "30000". Text like
                    // "30.5" throws NumberFormatException out of parse.
                    durationMs = Long.valueOf(durationMsString);
                    break;
                case VALUE_AD_SOURCE:

                    adSource = getElement(VALUE_AD_SOURCE, adSource);
                    break;
                default:

                    // Any other child tag goes to processUnexpectedElement, and the loop then
                    // moves on to the next element.
                    processUnexpectedElement(xpp.getName());
                    break;
             }

            event = getNextElementEvent();
        }

        finish(event, TAG);
    }

    @Override
    public String toString() {
        return "AdSourcePlaceholder{" +
                "durationMs=" + durationMs +
                ", adSource='" + adSource + '\'' +
                '}';
    }
}
