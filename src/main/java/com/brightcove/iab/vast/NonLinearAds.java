/*
 * Collects the tracking events and the non-linear creatives of a non-linear ad group. It loops
 * over child start tags until the parser leaves them, then passes that final event to finish, and
 * unrecognized children go to processUnexpectedElement.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;NonLinearAds&gt;</code> element.
 * 
 */
public class NonLinearAds extends XppBase {

    private List<Tracking> trackingEvents = new ArrayList<Tracking>();

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    private List<NonLinear> nonLinearList = new ArrayList<NonLinear>();

    public List<NonLinear> getNonLinearList() {
        return nonLinearList;
    }

    public NonLinearAds(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        int event;

        // Process the required child elements.
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String name = xpp.getName();
            if (name.equals("TrackingEvents")) {
                // TrackingEvents is a wrapper, so its Tracking children are gathered into
                // trackingEvents. NonLinear elements sit directly under this element and are
                // appended one at a time.
                processWrappedElementList("TrackingEvents", "Tracking", Tracking.class, trackingEvents);
            }
            else if (name.equals("NonLinear")) {
                processInlineElementList(name, NonLinear.class, nonLinearList);
            }
            else {
                processUnexpectedElement(name);
            }
        }
        finish(event, "NonLinearAds");
    }

}
