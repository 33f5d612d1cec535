/*
 * A BaseClick for ClickTracking elements: it passes the XML pull parser up and reports that
 * element name.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

public class ClickTracking extends BaseClick {

    public ClickTracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getElementName() {
        return "ClickTracking";
    }
}
