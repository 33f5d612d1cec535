/*
 * Supplies "unicornOnce" as the extension name to the shared BrightcoveSSAI parsing; the
 * constructor only passes the parser up.
 */
package com.brightcove.iab.ssai;

import org.xmlpull.v1.XmlPullParser;

public class UnicornOnce extends BrightcoveSSAI {

    public UnicornOnce(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected String getExtensionName() {
        return "unicornOnce";
    }
}
