/*
 * Parses a video clicks element by looping over its child start tags. One ClickThrough is kept in
 * a field, and any number of ClickTracking and CustomClick elements are appended to lists. Other
 * children go to processUnexpectedElement, and the final non-start event is handed to finish.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;VideoClicks&gt;</code> element.
 * 
 */
public class VideoClicks extends XppBase {

    private ClickThrough clickThrough;
    public ClickThrough getClickThrough() { return clickThrough; }

    private List<ClickTracking> clickTrackingList = new ArrayList<ClickTracking>();
    public List<ClickTracking> getClickTrackingList() { return clickTrackingList; }

    private List<CustomClick> customClick = new ArrayList<CustomClick>();
    public List<CustomClick> getCustomClick() { return customClick; }

    public VideoClicks(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        int event;

        // Process the required child elements.
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String name = xpp.getName();
            if (name.equals("ClickThrough")) {
                // The current clickThrough is passed in and the result replaces it, so a second
                // ClickThrough does not add an entry. The two lists, by contrast, grow with every
                // occurrence.
                clickThrough = getElement(name, ClickThrough.class, clickThrough);
            } else if (name.equals("ClickTracking")) {
                processInlineElementList("ClickTracking", ClickTracking.class, clickTrackingList);
            } else if (name.equals("CustomClick")) {
                processInlineElementList("CustomClick", CustomClick.class, customClick);
            } else {
                processUnexpectedElement(name);
            }
        }
        finish(event, "VideoClicks");
    }

}
