/*
 * Captures the raw text content of a verification parameters element, joining text and CDATA
 * tokens so the CDATA content is kept.
 */
package com.brightcove.iab.vast;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VerificationParameters extends XppBase {
    public static final String TAG = VerificationParameters.class.getSimpleName();

    private String text = "";
    public String getText() { return text; }

    public VerificationParameters(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {

        try {
            StringBuilder builder = new StringBuilder();
            // nextToken reports CDATA and entity references as separate tokens. Only TEXT and
            // CDSECT are appended, and the loop stops at the first END_TAG.
            for (int eventType = xpp.nextToken(); eventType != XmlPullParser.END_TAG; eventType = xpp.nextToken()) {
                switch (eventType) {
                    case XmlPullParser.CDSECT:
                    case XmlPullParser.TEXT:
                        builder.append(xpp.getText());
                        break;
                }
            }
            text = builder.toString();
            finish(XmlPullParser.END_TAG, TAG);
        }
        catch (Exception ex) {
            Log.w(TAG, "Invalid VerificationParameters element.", ex);
            // Outside strict mode the failure is only logged. If the loop did not finish, text
            // keeps its initial empty string.
            if (strict) {
                throwException("Invalid VerificationParameters element.", ex);
            }
        }
    }
}
