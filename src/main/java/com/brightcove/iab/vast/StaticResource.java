/*
 * A BaseResource for StaticResource elements: the constructor passes the XML pull parser up, and
 * getElementName returns that element name.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Creative resource of type <StaticResource>.
 */
public class StaticResource extends BaseResource {

    public StaticResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return "StaticResource";
    }

}
