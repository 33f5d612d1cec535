package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Parameter class is used to hold key, value pairs.
 */
public class Parameter extends XppBase {

    private String key;
    private String value;

    /**
     * Gets the key of the key,pair value.
     *
     * @return The key of the key,pair value.
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the value of the key,pair value.
     *
     * @return The value of the key,pair value.
     */
    public String getValue() {
        return value;
    }

    public Parameter(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String key = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);

            // A second key or value attribute on one element throws instead of overwriting. The
            // check runs before assignment, so the message shows the first value beside the new
            // one.
            if ((key.equals("key") && this.key != null) || key.equals("value") && this.value != null) {
                final String msg = "Attribute overwrite exception.  Current: key=%s, value=%s; New: key=%s, value=%s";
                throwException(String.format(msg, this.key, this.value, key, value));
            }

            if (key.equals("key")) {
                this.key = value;
            } else if (key.equals("value")) {
                this.value = value;
            } else {
                processUnexpectedAttribute(key);
            }
        }

        // This element carries only attributes, so no child elements or text are read before
        // finish.
        finish("parameter");
    }
}
