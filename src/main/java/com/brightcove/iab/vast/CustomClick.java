/*
 * Parses a <CustomClick> element with BaseClick's logic, supplying only the expected element name.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

public class CustomClick extends BaseClick {

    public CustomClick(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getElementName() {
        return "CustomClick";
    }
}
