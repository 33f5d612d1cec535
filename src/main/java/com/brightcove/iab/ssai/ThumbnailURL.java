package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The ThumbnailURL class is used to hold data relevant to a thumbnail URL.
 */
public class ThumbnailURL extends XppBase {

    public static final String TAG = "thumbnailURL";

    private static final String TYPE = "type";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String BANDWIDTH = "bandwidth";

    private String type;
    /**
     * These stay 0 when the attribute is absent and become -1 when it is present but not an
     * integer.
     */
    private int width;
    private int height;
    private int bandwidth;
    private String url;

    /**
     * Gets the type field of the ThumbnailURL Tag.
     *
     * @return The type field of the ThumbnailURL Tag.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the contents of the ThumbnailURL Tag.
     *
     * @return The contents of the ThumbnailURL Tag.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the width field of the ThumbnailURL Tag.
     *
     * @return The width field of the ThumbnailURL Tag.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets the height field of the ThumbnailURL Tag.
     *
     * @return The height field of the ThumbnailURL Tag.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the bandwidth field of the ThumbnailURL Tag.
     *
     * @return The bandwidth field of the ThumbnailURL Tag.
     */
    public int getBandwidth() {
        return bandwidth;
    }

    public ThumbnailURL(XmlPullParser xpp) {
        super(xpp);

        attributeNameList.addAll(Arrays.asList(TYPE, WIDTH, HEIGHT, BANDWIDTH));
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            // Names are lower-cased before matching, so "Width" and "WIDTH" both reach the WIDTH
            // case.
            String key = xpp.getAttributeName(i).toLowerCase();
            String value = xpp.getAttributeValue(i);

            switch (key) {

                case TYPE:

                    type = value;
                    break;
                case WIDTH:

                    width = getIntegerValue(value);
                    break;
                case HEIGHT:

                    height = getIntegerValue(value);
                    break;
                case BANDWIDTH:

                    bandwidth = getIntegerValue(value);
                    break;
                default:

                    processUnexpectedAttribute(key);
                    break;
            }

        }

        // Attributes must be read before this call. Once the parser leaves the start tag,
        // XmlPullParser no longer reports its attributes.
        int event = getNextTextEvent();
        // The element's text content is the URL.
        url = getXppText();

        finish(event, TAG);
    }

    /**
     * Gets the integer value of a string.
     *
     * @param value The value of an attribute.
     * @return The integer form of value if valid, otherwise -1.
     */
    private int getIntegerValue(String value) {
        int intValue;

        try {
            // parseInt rejects decimals, blanks and values outside the int range, such as "1.5" or
            // "3000000000". All of these give -1.
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            intValue = -1;
        }

        return intValue;
    }

}
