/*
 * Parses a <CreativeExtensions> wrapper: each <CreativeExtension> child is parsed and appended to
 * creativeExtensions in order, and any other child goes to processUnexpectedElement. The loop
 * stops at the first non-start event, which finish checks against the wrapper's name.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreativeExtensions extends XppBase {

    /**
     * Empty when the wrapper has no <CreativeExtension> children.
     */
    List<CreativeExtension> creativeExtensions = new ArrayList<>();

    public CreativeExtensions(XmlPullParser xpp) {
        super(xpp);
    }

    public List<CreativeExtension> getCreativeExtensions() {
        return creativeExtensions;
    }

    @Override
    protected void parse() throws XmlPullParserException {
        int token = getNextElementEvent();
        while (token == XmlPullParser.START_TAG) {
            String name = xpp.getName();

            if (name.equals("CreativeExtension")) {
                processInlineElementList("CreativeExtension", CreativeExtension.class, creativeExtensions);
            } else {
                processUnexpectedElement(name);
            }

            token = getNextElementEvent();
        }
        finish(token, "CreativeExtensions");
    }

}
