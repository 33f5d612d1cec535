/*
 * Parses one non-linear creative. Its attributes are copied as raw strings, the size attributes
 * are also turned into ints and the minimum suggested duration into microseconds, and its children
 * fill single fields or a list. parse() runs processAttributes while the parser is still on the
 * start tag, checks width and height, registers the three resource names as one union, then loops
 * over child start tags. The loop stops when getNextElementEvent returns anything else, and that
 * event goes to finish. Unlike NonLinearAds and VideoClicks, an unlisted child element goes to
 * throwException, not processUnexpectedElement.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;NonLinear&gt;</code> element.
 * 
 */
public class NonLinear extends XppBase {

    private String id;
    public String getId() { return id; }

    private String width;
    public String getWidth() { return width; }

    /**
     * Stays 0 when the width attribute is missing, because it is only assigned from validateInt
     * when the attribute appears.
     */
    private int widthAsInt;
    public int getWidthAsInt() { return widthAsInt; }

    private String height;
    public String getHeight() { return height; }

    private int heightAsInt;
    public int getHeightAsInt() { return heightAsInt; }

    private String expandedWidth;
    public String getExpandedWidth() { return expandedWidth; }

    private int expandedWidthAsInt;
    public int getExpandedWidthAsInt() { return expandedWidthAsInt; }

    private String expandedHeight;
    public String getExpandedHeight() { return expandedHeight; }

    private int expandedHeightAsInt;
    public int getExpandedHeightAsInt() { return expandedHeightAsInt; }

    private String scalable;
    public String getScalable() { return scalable; }

    private String maintainAspectRatio;
    public String getMaintainAspectRatio() { return maintainAspectRatio; }

    private String minSuggestedDuration;
    public String getMinSuggestedDuration() { return minSuggestedDuration; }

    /**
     * Microseconds from validateDurationUs. It is 0 when the attribute is absent, since the field
     * is then never assigned.
     */
    private long minSuggestedDurationUs;
    public long getMinSuggestedDurationUs() { return minSuggestedDurationUs; }

    private String apiFramework;
    public String getApiFramework() { return apiFramework; }

    private StaticResource staticResource;
    public StaticResource getStaticResource() { return staticResource; }

    private IFrameResource iFrameResource;
    public IFrameResource getIFrameResource() { return iFrameResource; }

    private HTMLResource htmlResource;
    public HTMLResource getHtmlResource() { return htmlResource; }

    private String nonLinearClickThrough;
    public String getNonLinearClickThrough() { return nonLinearClickThrough; }

    private URI nonLinearClickThroughAsUri;
    public URI getNonLinearClickThroughAsUri() { return nonLinearClickThroughAsUri; }

    /**
     * Created empty and only appended to, so the getter never returns null; callers get the live
     * list.
     */
    private List<NonLinearClickTracking> nonLinearClickTrackingList = new ArrayList<NonLinearClickTracking>();
    public List<NonLinearClickTracking> getNonLinearClickTrackingList() { return nonLinearClickTrackingList; }

    private AdParameters adParameters;
    public AdParameters getAdParameters() { return adParameters; }

    public NonLinear(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String tag = "NonLinear";
        int event;

        processAttributes(tag);

        // Validate the required attributes.
        Map<String, String> attrMap = new HashMap<String, String>();
        // The required check runs after processAttributes, so a missing width or height reaches it
        // here as null.
        attrMap.put("width", width);
        attrMap.put("height", height);
        checkRequiredAttributes(attrMap);

        final String resource = "resource"; // union tag
        // Puts the three resource element names under one union key, which each getElementUnion
        // call below passes. The names here must match the case labels exactly, for example
        // "HTMLResource".
        registerUnionElements(resource, "StaticResource", "IFrameResource", "HTMLResource");

        // Process the required child elements.
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String name = xpp.getName();
            switch (name) {
                case "StaticResource":
                    // Each resource kind fills its own field. Whether several may coexist is left
                    // to getElementUnion under the shared union key.
                    staticResource = getElementUnion(resource, name, StaticResource.class);
                    break;
                case "IFrameResource":
                    iFrameResource = getElementUnion(resource, name, IFrameResource.class);
                    break;
                case "HTMLResource":
                    htmlResource = getElementUnion(resource, name, HTMLResource.class);
                    break;
                case "NonLinearClickThrough":
                    // The text is checked as a URI at once, so nonLinearClickThroughAsUri always
                    // matches the most recently read NonLinearClickThrough.
                    nonLinearClickThrough = getElement("NonLinearClickThrough", nonLinearClickThrough);
                    nonLinearClickThroughAsUri = validateUri(tag, nonLinearClickThrough);
                    break;
                case "NonLinearClickTracking":
                    // The same list is handed over on each occurrence, so repeated
                    // NonLinearClickTracking elements collect in that one list.
                    processInlineElementList("NonLinearClickTracking", NonLinearClickTracking.class,
                            nonLinearClickTrackingList);
                    break;
                case "AdParameters":
                    // Each occurrence is parsed with the previous value passed in, and the
                    // returned object replaces the field.
                    adParameters = getElement(name, AdParameters.class, adParameters);
                    break;
                default:
                    throwException(String.format("Unexpected element enountered: <%s>", name));
            }
        }

        finish(event, tag);

    }

    /**
     * Copies each attribute of the current start tag, so it must run before the parser leaves that
     * tag. validateInt gets true for width and height and false for the expanded sizes. Unknown
     * names go to processUnexpectedAttribute.
     */
    private void processAttributes(final String tag) throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            switch (name) {
                case "id":
                    id = value;
                    break;
                case "width":
                    width = value;
                    widthAsInt = validateInt(tag, name, value, true);
                    break;
                case "height":
                    height = value;
                    heightAsInt = validateInt(tag, name, value, true);
                    break;
                case "expandedWidth":
                    expandedWidth = value;
                    expandedWidthAsInt = validateInt(tag, name, value, false);
                    break;
                case "expandedHeight":
                    expandedHeight = value;
                    expandedHeightAsInt = validateInt(tag, name, value, false);
                    break;
                case "scalable":
                    scalable = value;
                    break;
                case "maintainAspectRatio":
                    maintainAspectRatio = value;
                    break;
                case "minSuggestedDuration":
                    minSuggestedDuration = value;
                    if (value != null) {
                        minSuggestedDurationUs = validateDurationUs("NonLinear", "minSuggestedDuration", value);
                    }
                    break;
                case "apiFramework":
                    apiFramework = value;
                    break;
                default:
                    processUnexpectedAttribute(name);
            }
        }
    }

    /**
     * Divides the stored microseconds by MILLIS_IN_MICROSECONDS and truncates to int. Without a
     * minSuggestedDuration attribute the field is 0, so this returns 0.
     */
    public int getMinSuggestedDurationAsPosition() {
        return (int)(minSuggestedDurationUs / MILLIS_IN_MICROSECONDS);
    }

}
