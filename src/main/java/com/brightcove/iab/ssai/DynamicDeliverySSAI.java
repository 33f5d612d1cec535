package com.brightcove.iab.ssai;

import org.xmlpull.v1.XmlPullParser;

/**
 * DynamicDeliverySSAI holds data about AdBreaks supported by the Brightcove SSAI extension, DynamicDelivery.
 */
public class DynamicDeliverySSAI extends BrightcoveSSAI {

    public DynamicDeliverySSAI(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getExtensionName() {
        // BrightcoveSSAI.parse passes this name to finish.
        return "Brightcove";
    }
}
