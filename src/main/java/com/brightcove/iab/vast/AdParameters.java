/*
 * Reads an AdParameters element: the optional xmlEncoded attribute is kept as a raw string and the
 * text body is captured unchanged. Any other attribute goes to processUnexpectedAttribute.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The AdParameters element. */
public class AdParameters extends XppBase {

    public String getXmlEncoded() {
        return xmlEncoded;
    }

    public String getText() {
        return text;
    }

    private String xmlEncoded;
    private String text;

    public AdParameters(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("xmlEncoded")) {
                xmlEncoded = attValue;
            } else {
                processUnexpectedAttribute(attName);
            }
        }
        // The event returned by getNextTextEvent is passed on to finish with the element name.
        int token = getNextTextEvent();
        text = getXppText();
        finish(token, "AdParameters");
    }
}
