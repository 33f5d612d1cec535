/*
 * Parses CompanionAds: the optional required attribute, then Companion children, then a check of
 * required against the Type values. getRequiredAsEnum converts the attribute text to an enum on
 * each call, mapping anything it cannot match to UNSUPPORTED.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The wrapper of all Companions. */
public class CompanionAds extends XppBase {

    public enum Type { UNSUPPORTED, ALL, ANY, NONE }

    public String getRequired() {
        return required;
    }

    public List<Companion> getCompanionList() {
        return companionList;
    }

    private String required;
    private List<Companion> companionList = new ArrayList<>();

    public CompanionAds(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("required")) {
                required = attValue;
            } else {
                processUnexpectedAttribute(attName);
            }
        }
        int event = getNextElementEvent();
        // A single check, not a loop: one child start tag is handled here, then the next event is
        // read and passed to finish.
        if (event == XmlPullParser.START_TAG) {
            String elName = xpp.getName();
            if (elName.equals("Companion")) {
                processInlineElementList(elName, Companion.class, companionList);
            } else {
                processUnexpectedElement(elName);
            }
            event = getNextElementEvent();
        }
        // An absent required attribute skips validation entirely.
        if (required != null) {
            validateType("CompanionAds", getRequiredAsEnum(), required);
        }
        finish(event, "CompanionAds");
    }

    public Type getRequiredAsEnum() {
        Type type;
        try {
            // Locale.US keeps upper-casing free of locale-specific rules. E.g. "any" gives ANY,
            // while "sometimes" makes valueOf throw; a null required fails too. Both of those are
            // caught and give UNSUPPORTED.
            type = Type.valueOf(this.required.toUpperCase(Locale.US));
        } catch (Exception e) {
            type = Type.UNSUPPORTED;
        }
        return type;
    }
}
