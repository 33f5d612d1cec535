/*
 * Parses a Creative: the id, sequence, AdID and apiFramework attributes as raw strings, then a
 * loop over children in which Linear, CompanionAds and NonLinearAds are read under one union name.
 * Any other child raises an error. getType reports which of the three children was stored.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Creative tag. */
public class Creative extends XppBase {

    public enum Type { UNSUPPORTED, LINEAR, COMPANION_ADS, NONLINEAR_ADS }

    public String getId() {
        return id;
    }

    public String getSequence() {
        return sequence;
    }

    public String getAdId() {
        return adId;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public Linear getLinear() {
        return linear;
    }

    public CompanionAds getCompanionAds() {
        return companionAds;
    }

    public NonLinearAds getNonLinearAds() {
        return nonLinearAds;
    }

    private String id;
    private String sequence;
    private String adId;
    private String apiFramework;
    private Linear linear;
    private CompanionAds companionAds;
    private NonLinearAds nonLinearAds;

    public Creative(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("id")) {
                id = attValue;
            } else if (attName.equals("sequence")) {
                sequence = attValue;
            } else if (attName.equals("AdID")) {
                adId = attValue;
            } else if (attName.equals("apiFramework")) {
                apiFramework = attValue;
            } else {
                processUnexpectedAttribute(attName);
            }
        }
        // The three kinds of creative share this union name when registered and when each is read.
        final String UNION_NAME = "ad";
        registerUnionElements(UNION_NAME,
                "Linear",
                "CompanionAds",
                "NonLinearAds");

        int event = getNextElementEvent();
        String elName;
        // Each pass handles one child start tag; the event that ends the loop is passed to finish.
        while (event == XmlPullParser.START_TAG) {
            elName = xpp.getName();
            if (elName.equals("Linear")) {
                linear = getElementUnion(UNION_NAME, elName, Linear.class);
            } else if (elName.equals("CompanionAds")) {
                companionAds = getElementUnion(UNION_NAME, elName, CompanionAds.class);
            } else if (elName.equals("NonLinearAds")) {
                nonLinearAds = getElementUnion(UNION_NAME, elName, NonLinearAds.class);
            } else {
                throwException(String.format("Unexpected element enountered: <%s>", elName));
            }
            event = getNextElementEvent();
        }
        finish(event, "Creative");
    }

    /**
     * Linear takes precedence over CompanionAds, which takes precedence over NonLinearAds; with
     * none stored, e.g. before parse, the result is UNSUPPORTED.
     */
    public Type getType() {
        Type t = Type.UNSUPPORTED;
        if (linear != null) {
            t = Type.LINEAR;
        } else if (companionAds != null) {
            t = Type.COMPANION_ADS;
        } else if (nonLinearAds != null) {
            t = Type.NONLINEAR_ADS;
        }
        return t;
    }
}
