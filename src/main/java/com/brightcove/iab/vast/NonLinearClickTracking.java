/*
 * A BaseClick for NonLinearClickTracking elements: it passes the XML pull parser up and reports
 * that element name.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

public class NonLinearClickTracking extends BaseClick {

    public NonLinearClickTracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getElementName() {
        return "NonLinearClickTracking";
    }
}
