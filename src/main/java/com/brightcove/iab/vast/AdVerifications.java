/*
 * Collects Verification children into a list created in the constructor, so getVerifications
 * returns an empty list rather than null when there are none. Children are read in a loop until
 * the next element event is no longer a start tag. TAG, the simple class name, labels the element
 * when finishing.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdVerifications extends XppBase {
    public static final String TAG = AdVerifications.class.getSimpleName();

    public List<Verification> getVerifications() {
        return verifications;
    }

    private List<Verification> verifications;

    public AdVerifications(XmlPullParser xpp) {
        super(xpp);
        verifications = new ArrayList<>();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        String elName;
        // Each pass handles one child start tag and then fetches the next element event, and the
        // final event is passed to finish.
        while (event == XmlPullParser.START_TAG) {
            elName = xpp.getName();
            if (Verification.TAG.equals(elName)) {
                processInlineElementList(elName, Verification.class, verifications);
            } else {
                // Names other than Verification.TAG go to processUnexpectedElement instead of
                // raising an error here.
                processUnexpectedElement(elName);
            }
            event = getNextElementEvent();
        }
        finish(event, TAG);
    }
}
