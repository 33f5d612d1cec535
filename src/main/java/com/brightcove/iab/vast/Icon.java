/*
 * Parses an <Icon> element in two phases. First, while the parser sits on the start tag,
 * processAttributes stores every attribute as raw text, converting width and height to ints and
 * offset and duration to microseconds, and then the five required attributes are checked. Next,
 * the child loop fills one resource, the click data and the view-tracking URI, throwing on any
 * other child. Values are kept both raw and converted, and a converted field holds 0 when its
 * attribute is absent.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <Icon> element holding the icon resource, click and view tracking data, and its placement attributes.
 */
public class Icon extends XppBase {
    private static final String ATTR_PROGRAM = "program";
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_XPOSITION = "xPosition";
    private static final String ATTR_YPOSITION = "yPosition";
    private static final String ATTR_API_FRAMEWORK = "apiFramework";
    private static final String ATTR_OFFSET = "offset";
    private static final String ATTR_DURATION = "duration";

    private static final String ELEMENT_NAME = "Icon";
    private static final String ELEMENT_HTML_RESOURCE = "HTMLResource";
    private static final String ELEMENT_ICON_CLICKS = "IconClicks";
    private static final String ELEMENT_STATIC_RESOURCE = "StaticResource";
    private static final String ELEMENT_IFRAME_RESOURCE = "IFrameResource";
    private static final String ELEMENT_ICON_VIEW_TRACKING = "IconViewTracking";

    private String apiFramework;
    /**
     * Holds whichever of the three resource kinds came last, since each case overwrites it.
     */
    private BaseResource iconResource;
    private IconClicks iconClicks;
    private String iconViewTracking;

    /**
     * Set from the validated <IconViewTracking> text; stays null when that child is absent.
     */
    private URI iconViewTrackingAsUri;

    // Attributes defining the location, timing, and size of the icon placement
    private String duration;
    private String height;
    private String width;
    private String offset;
    private String program;
    private String xPosition;
    private String yPosition;

    /**
     * Primitive fields default to 0, so an absent width, height, offset or duration reads as 0
     * here while its string getter returns null.
     */
    private int heightAsInt;
    private int widthAsInt;
    private long offsetUs;
    private long durationUs;

    public String getProgram() {
        return program;
    }

    public String getHeight() {
        return height;
    }

    public int getHeightAsInt() {
        return heightAsInt;
    }

    public String getWidth() {
        return width;
    }

    public int getWidthAsInt() {
        return widthAsInt;
    }

    public String getXPosition() {
        return xPosition;
    }

    public String getYPosition() {
        return yPosition;
    }

    public BaseResource getIconResource() {
        return iconResource;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public String getOffset() {
        return offset;
    }

    public long getOffsetUs() {
        return offsetUs;
    }

    public String getDuration() {
        return duration;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public IconClicks getIconClicks() {
        return iconClicks;
    }

    public String getIconViewTracking() {
        return iconViewTracking;
    }

    public URI getIconViewTrackingAsUri() {
        return iconViewTrackingAsUri;
    }

    public Icon(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        // Attributes must be processed first: the map below reads the fields they fill, and
        // XmlPullParser exposes attributes only on the start tag.
        processAttributes();

        // A missing attribute is put into the map as null, so checkRequiredAttributes receives all
        // five names either way.
        Map<String, String> attrMap = new HashMap<>();
        attrMap.put(ATTR_PROGRAM, program);
        attrMap.put(ATTR_WIDTH, width);
        attrMap.put(ATTR_HEIGHT, height);
        attrMap.put(ATTR_XPOSITION, xPosition);
        attrMap.put(ATTR_YPOSITION, yPosition);
        checkRequiredAttributes(attrMap);

        int token = getNextElementEvent();
        while (token == XmlPullParser.START_TAG) {
            String name = xpp.getName();

            switch (name) {
                case ELEMENT_STATIC_RESOURCE:
                    // Each resource case passes null as the prior value rather than iconResource,
                    // so a later resource element replaces an earlier one.
                    iconResource = getElement(name, StaticResource.class, null);
                    break;

                case ELEMENT_IFRAME_RESOURCE:
                    iconResource = getElement(name, IFrameResource.class, null);
                    break;

                case ELEMENT_HTML_RESOURCE:
                    iconResource = getElement(name, HTMLResource.class, null);
                    break;

                case ELEMENT_ICON_CLICKS:
                    // The current iconClicks is passed as the prior value, unlike the resource
                    // cases.
                    iconClicks = getElement(name, IconClicks.class, iconClicks);
                    break;

                case ELEMENT_ICON_VIEW_TRACKING:
                    iconViewTracking = getElement(name, iconViewTracking);
                    // The URI is validated against the "Icon" element name, not
                    // "IconViewTracking", and is derived again if the element repeats.
                    iconViewTrackingAsUri = validateUri(ELEMENT_NAME, iconViewTracking);
                    break;

                default:
                    // Unknown children throw here, whereas Linear routes them to
                    // processUnexpectedElement.
                    throwException(String.format("Unexpected element enountered: <%s>", name));
            }

            token = getNextElementEvent();
        }
        finish(token, ELEMENT_NAME);
    }

    private void processAttributes() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            switch (name) {
                // Required
                case ATTR_PROGRAM:
                    program = value;
                    break;
                case ATTR_WIDTH:
                    width = value;
                    // positiveRequired is true, so width is validated as a positive integer;
                    // height follows the same path.
                    widthAsInt = validateInt(ELEMENT_NAME, name, value, true /*positiveRequired*/);
                    break;
                case ATTR_HEIGHT:
                    height = value;
                    heightAsInt = validateInt(ELEMENT_NAME, name, value, true /*positiveRequired*/);
                    break;
                case ATTR_XPOSITION:
                    xPosition = value;
                    break;
                case ATTR_YPOSITION:
                    yPosition = value;
                    break;

                // Optional
                case ATTR_API_FRAMEWORK:
                    // apiFramework, offset and duration are optional and are left out of the
                    // required-attribute map in parse.
                    apiFramework = value;
                    break;
                case ATTR_OFFSET:
                    offset = value;
                    // offset and duration are both converted with validateDurationUs into
                    // microsecond values kept beside the raw strings.
                    offsetUs = validateDurationUs(ELEMENT_NAME, name, value);
                    break;
                case ATTR_DURATION:
                    duration = value;
                    durationUs = validateDurationUs(ELEMENT_NAME, name, value);
                    break;
                default:
                    processUnexpectedAttribute(name);
                    break;
            }
        }
    }

    /**
     * Returns the offset in milliseconds.
     */
    public int getOffsetAsInt() {
        // Long division truncates before the int cast, and the cast wraps if the quotient exceeds
        // Integer.MAX_VALUE; an absent offset gives 0.
        return (int) (offsetUs / MILLIS_IN_MICROSECONDS);
    }

    /**
     * Returns the duration in milliseconds.
     */
    public int getDurationAsInt() {
        // Same truncation and int cast as getOffsetAsInt; an absent duration gives 0.
        return (int) (durationUs / MILLIS_IN_MICROSECONDS);
    }


}
