/*
 * Parses an <HTMLResource> element entirely through BaseResource, adding only its element name.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creative resource of type <HTMLResource>.
 */
public class HTMLResource extends BaseResource {

    public HTMLResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return "HTMLResource";
    }

    /**
     * Overridden only to make parsing final here; the behavior is exactly BaseResource's.
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        super.parse();
    }
}
