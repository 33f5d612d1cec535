/*
 * Common parse for click elements: an optional id attribute, then the text body, kept both as a
 * string and, when non-empty, as a validated URI. getElementName labels validation and finish.
 * parse is final, so subclasses cannot change this order, and the fields are protected so
 * subclasses can read them.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Common base for click elements. */
public abstract class BaseClick extends XppBase {

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public URI getTextAsUri() {
        return textAsUri;
    }

    protected String id;

    protected String text;

    protected URI textAsUri;

    public BaseClick(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("id")) {
                id = attValue;
            } else {
                processUnexpectedAttribute(attName);
            }
        }
        int event = getNextTextEvent();
        text = getXppText();
        // isEmpty is called on text directly, so this relies on getXppText returning non-null;
        // empty text leaves textAsUri null.
        textAsUri = (text.isEmpty())
                ? null
                : validateUri(getElementName(), text);
        finish(event, getElementName());
    }

}
