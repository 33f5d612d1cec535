package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ContentImpressions is a list of UnicornImpression objects.
 */
public class ContentImpressions extends XppBase {

    /**
     * The list starts empty and is never reassigned, so the getter returns an empty list rather
     * than null when no Impression child appears.
     */
    private List<UnicornImpression> impressionList = new ArrayList<>();

    public ContentImpressions(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Gets all of the content impressions.
     * @return a list of impressions.
     */
    public List<UnicornImpression> getImpressionList() {
        return impressionList;
    }

    /**
     * Parses elements required to populate the class fields.
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String name = xpp.getName();
            // Each Impression child is parsed as a UnicornImpression and appended in document
            // order. Other tags go to processUnexpectedElement.
            if (name.equals("Impression")) {
                processInlineElementList(name, UnicornImpression.class, impressionList);
            } else {
                processUnexpectedElement(name);
            }

            event = getNextElementEvent();
        }

        finish(event, "contentImpressions");
    }
}
