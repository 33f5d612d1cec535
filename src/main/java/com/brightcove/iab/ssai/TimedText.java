package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The TimedText class is used to hold the attributes and URL of the TimedText Tag.
 */
public class TimedText extends XppBase {

    private String type;
    private String languageCode;
    private String url;

    /**
     * Gets the type attribute of the TimedText Tag.
     *
     * @return The type attribute of the TimedText Tag.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the languageCode attribute of the TimedText Tag.
     *
     * @return The languageCode attribute of the TimedText Tag.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Gets the Url contained within the top node of the TimedText Tag.
     *
     * @return The Url contained within the top node of the TimedText Tag.
     */
    public String getUrl() {
        return url;
    }

    public TimedText(XmlPullParser xpp) {
        super(xpp);

        // These names are mixed case and compared case-sensitively in parse, unlike ThumbnailURL,
        // which lower-cases first.
        attributeNameList.addAll(Arrays.asList("languageCode", "type"));
    }

    /**
     * Parses elements required to populate the class fields.
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        // This must run while the parser is still on the start tag, because getNextTextEvent moves
        // past it and its attributes.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String key = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (key.equals("languageCode")) {
                languageCode = value;
            } else if (key.equals("type")) {
                type = value;
            } else {
                processUnexpectedAttribute(key);
            }
        }

        int event = getNextTextEvent();
        // The text content of the element becomes the URL.
        url = getXppText();

        finish(event, "item");
    }
}
