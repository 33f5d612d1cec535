/*
 * Parses an <IFrameResource> element through BaseResource, supplying only the element name;
 * parsing itself is inherited unchanged.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * Creative resource of type <IFrameResource>.
 */
public class IFrameResource extends BaseResource {

    public IFrameResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return "IFrameResource";
    }

}
