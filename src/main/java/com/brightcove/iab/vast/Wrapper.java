/*
 * Parses a wrapper ad. The VASTAdTagURI child is kept as text and as a validated URI, every other
 * child start tag goes to the inherited parse(tag) overload, and the final event goes to finish.
 */
package com.brightcove.iab.vast;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;Wrapper&gt;</code> element.
 * 
 */
public class Wrapper extends BaseAd {

    private String text;
    public String getText() { return text; }

    private URI textAsUri;
    public URI getTextAsUri() { return textAsUri; }

    public Wrapper(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String tag = "Wrapper";

        // Process the required child elements.
        int event;
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String name = xpp.getName();
            if (name.equals("VASTAdTagURI")) {
                text = getElement("VASTAdTagURI", text);
                textAsUri = validateUri(tag, text);
            }
            else {
                // Kept as the fallback after the VASTAdTagURI check, so every other child reaches
                // the shared BaseAd handling.
                parse(tag);
            }
        }

        finish(event, tag);

    }

}
