/*
 * Reads a resource element's text body as a string and as a URI, which is null when the text is
 * empty; getElementName labels validation and finish. No attributes are read, and unlike
 * BaseClick, parse may be overridden.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Common base for resource elements. */
public abstract class BaseResource extends XppBase {
    public String getText() {
        return text;
    }

    public URI getTextAsUri() {
        return textAsUri;
    }

    private String text;
    private URI textAsUri;
    public BaseResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected void parse() throws XmlPullParserException {
        int token = getNextTextEvent();
        text = getXppText();
        textAsUri = (text.isEmpty())
                ? null
                : validateUri(getElementName(), text);
        finish(token, getElementName());
    }
}
