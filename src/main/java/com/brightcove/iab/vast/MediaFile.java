/*
 * Reads one media file element from a pull parser sitting on its start tag. It keeps every known
 * attribute as its raw string, and keeps the element's text both as a string and as a URI. parse()
 * has to copy the attributes first, because a pull parser only exposes them while it is on the
 * start tag. It then checks the four required attributes, moves to the text and hands the
 * resulting event to finish.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;MediaFile&gt;</code> element.
 * 
 */
public class MediaFile extends XppBase {

    private String delivery;
    public String getDelivery() { return delivery; }

    private String type;
    public String getType() { return type; }

    private String width;
    public String getWidth() { return width; }

    private String height;
    public String getHeight() { return height; }

    private String codec;
    public String getCodec() { return codec; }

    private String id;
    public String getId() { return id; }

    /**
     * Set from the attribute spelled "bitrate" in lower case. Every name match in parse is exact
     * and case-sensitive, so an attribute written "bitRate" would go to processUnexpectedAttribute
     * instead.
     */
    private String bitRate;
    public String getBitRate() { return bitRate; }

    private String minBitRate;
    public String getMinBitRate() { return minBitRate; }

    private String maxBitRate;
    public String getMaxBitRate() { return maxBitRate; }

    private String scalable;
    public String getScalable() { return scalable; }

    private String maintainAspectRatio;
    public String getMaintainAspectRatio() { return maintainAspectRatio; }

    private String apiFramework;
    public String getApiFramework() { return apiFramework; }

    private String text;
    public String getText() { return text; }

    /**
     * Null when the element text is empty; otherwise it holds the result of validateUri on that
     * text.
     */
    private URI textAsUri;
    public URI getTextAsUri() { return textAsUri; }

    public MediaFile(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            
            if (name.equals("delivery")) {
                delivery = value;
            } else if (name.equals("type")) {
                type = value;
            } else if (name.equals("width")) {
                width = value;
            } else if (name.equals("height")) {
                height = value;
            } else if (name.equals("codec")) {
                codec = value;
            } else if (name.equals("id")) {
                id = value;
            } else if (name.equals("bitrate")) {
                bitRate = value;
            } else if (name.equals("minBitrate")) {
                minBitRate = value;
            } else if (name.equals("maxBitrate")) {
                maxBitRate = value;
            } else if (name.equals("scalable")) {
                scalable = value;
            } else if (name.equals("maintainAspectRatio")) {
                maintainAspectRatio = value;
            } else if (name.equals("apiFramework")) {
                apiFramework = value;
            } else {
                processUnexpectedAttribute(name);
            }
        }

        // Validate the required attributes.
        Map<String, String> attrMap = new HashMap<String, String>();
        // A missing attribute is still put into the map, with a null value, so
        // checkRequiredAttributes sees all four names. Width and height stay unparsed strings in
        // this class.
        attrMap.put("delivery", delivery);
        attrMap.put("type", type);
        attrMap.put("width", width);
        attrMap.put("height", height);
        checkRequiredAttributes(attrMap);

        final String tag = "MediaFile";

        // The event returned here is kept and passed to finish after the text has been read.
        int event = getNextTextEvent();

        text = getXppText();
        // An empty body skips URI validation, so an element with no URL leaves parse with text ""
        // and textAsUri null.
        if (!text.isEmpty()) {
            textAsUri = validateUri(tag, text);
        }
        else {
            textAsUri = null;
        }

        finish(event, tag);

    }

}
