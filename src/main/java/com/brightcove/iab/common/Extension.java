/*
 * Parses one Extension element by walking its tokens until the matching closing Extension tag and
 * gathering its content into a single text string. Character data and CDATA are copied as they
 * come, while nested AdSourcePlaceholder and Extension elements are parsed as objects and their
 * string forms are spliced in. After the loop, the declared type is checked and the end tag is
 * confirmed. Any failure is logged, and it is rethrown only in strict mode.
 */
package com.brightcove.iab.common;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.AdSourcePlaceholder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Extension extends XppBase {
    /**
     * The simple class name, "Extension", serves as the log tag and also as the element name that
     * ends the parse loop and marks nested extensions.
     */
    protected final static String TAG = Extension.class.getSimpleName();
    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public AdSourcePlaceholder getAdSourcePlaceholder() {
        return adSourcePlaceholder;
    }

    private String type;
    private String text;
    private AdSourcePlaceholder adSourcePlaceholder;
    /**
     * Holds the most recent nested Extension, and its current value is handed back to getElement
     * on each later nested occurrence.
     */
    private Extension extension;


    public Extension(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        try {
            int eventType = xpp.nextToken();
            text = "";
            StringBuilder inlineXml = new StringBuilder();
            // The loop stops only on an END_TAG named Extension. Because of short-circuiting,
            // getName is read only for END_TAG events.
            while (eventType != XmlPullParser.END_TAG || !xpp.getName().equals(TAG)) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        if ("AdSourcePlaceholder".equals(tagName)) {
                            adSourcePlaceholder = getElement("AdSourcePlaceholder", AdSourcePlaceholder.class, adSourcePlaceholder);
                            // Appending the parsed placeholder's string form keeps the text in
                            // document order around the nested element.
                            inlineXml.append(adSourcePlaceholder.toString());
                        } else if (TAG.equals(tagName)) {
                            extension = getElement(tagName, Extension.class, extension);
                            inlineXml.append(extension.toString());
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                        inlineXml.append(xpp.getText());
                        break;
                }
                eventType = xpp.nextToken();
            }
            text = inlineXml.toString();
            validateType(TAG, getTypeAsEnum(), type);
            finish(eventType, TAG);
        } catch (Exception e) {
            String msg = "Invalid Extension element.";
            Log.w(TAG, msg, e);
            // Outside strict mode the error is swallowed, and text keeps whatever was assigned
            // before the failure.
            if (strict) {
                throwException(msg, e);
            }
        }
    }

    public enum Type {
        UNSUPPORTED
    }

    /**
     * Enum.valueOf throws on a null type and on any unknown name, and Type has only one constant,
     * so every input resolves to UNSUPPORTED.
     */
    public Type getTypeAsEnum() {
        Type type = null;
        try {
            type = Enum.valueOf(Type.class, this.type);
        } catch (Exception e) {
            type = Type.UNSUPPORTED;
        }
        return type;
    }

    public Object getExtension() {
        Object ext = null;
        switch (getTypeAsEnum()) {
            case UNSUPPORTED:
                break;
        }
        return ext;
    }
}
