/*
 * Parses an <Impression> element: the id attribute is stored, the element text is read as the
 * beacon string, and non-empty text is also validated into a URI.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The <Impression> element provides a beaconing URI to be called when the ad is displayed.
 */
public class Impression extends XppBase {

    private String id;
    private String text;
    private URI textAsUri;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public URI getTextAsUri() {
        return textAsUri;
    }

    public Impression(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String ELEMENT_NAME="Impression";
        String name;
        String value;

        for (int i=0 ; i < xpp.getAttributeCount() ; i++) {
            name = xpp.getAttributeName(i);
            value = xpp.getAttributeValue(i);

            // Only "id" is recognized; every other attribute goes to processUnexpectedAttribute.
            if (name.equals("id")) {
                id = value;
            }
            else {
                processUnexpectedAttribute(name);
            }
        }
        int token=getNextTextEvent();

        text = getXppText();
        // Empty text skips validation and leaves textAsUri null.
        if(!text.isEmpty())
            textAsUri = validateUri(ELEMENT_NAME,text);
        else
            textAsUri = null;

        // The token from getNextTextEvent is what finish checks against "Impression".
        finish(token,ELEMENT_NAME);
    }
}
