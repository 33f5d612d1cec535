/*
 * Parses a Companion element. Attributes are read first, width and height are required, and every
 * size is also converted to an int. A loop then handles children until no start tag follows: the
 * three resource kinds are treated as one union, and other children fill single fields or append
 * to the click-tracking and tracking lists. All state is written during parse and read through
 * getters afterwards.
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

/** Companion tag. */
public class Companion extends XppBase {

    public String getId() {
        return id;
    }

    public String getWidth() {
        return width;
    }

    public int getWidthAsInt() {
        return widthAsInt;
    }

    public String getHeight() {
        return height;
    }

    public int getHeightAsInt() {
        return heightAsInt;
    }

    public String getAssetWidth() {
        return assetWidth;
    }

    public int getAssetWidthAsInt() {
        return assetWidthAsInt;
    }

    public String getAssetHeight() {
        return assetHeight;
    }

    public int getAssetHeightAsInt() {
        return assetHeightAsInt;
    }

    public String getExpandedWidth() {
        return expandedWidth;
    }

    public int getExpandedWidthAsInt() {
        return expandedWidthAsInt;
    }

    public String getExpandedHeight() {
        return expandedHeight;
    }

    public int getExpandedHeightAsInt() {
        return expandedHeightAsInt;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public StaticResource getStaticResource() {
        return staticResource;
    }

    public IFrameResource getIFrameResource() {
        return iFrameResource;
    }

    public HTMLResource getHtmlResource() {
        return htmlResource;
    }

    public CreativeExtensions getCreativeExtensions() {
        return creativeExtensions;
    }

    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    public URI getCompanionClickThroughAsUri() {
        return companionClickThroughAsUri;
    }

    public List<CompanionClickTracking> getCompanionClickTrackingList() {
        return companionClickTrackingList;
    }

    public String getAltText() {
        return altText;
    }

    public AdParameters getAdParameters() {
        return adParameters;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    private String id;
    private String width;
    /**
     * Stays 0, Java's int default, when the width attribute is absent; the same holds for each
     * other AsInt field.
     */
    private int widthAsInt;
    private String height;
    private int heightAsInt;
    private String assetWidth;
    private int assetWidthAsInt;
    private String assetHeight;
    private int assetHeightAsInt;
    private String expandedWidth;
    private int expandedWidthAsInt;
    private String expandedHeight;
    private int expandedHeightAsInt;
    private String adSlotId;
    private String apiFramework;
    private StaticResource staticResource;
    private IFrameResource iFrameResource;
    private HTMLResource htmlResource;
    private CreativeExtensions creativeExtensions;
    /**
     * Starts empty; Tracking children of TrackingEvents are appended to it.
     */
    private List<Tracking> trackingEvents = new ArrayList<>();
    private String companionClickThrough;
    private URI companionClickThroughAsUri;

    /**
     * Starts empty; each CompanionClickTracking child is appended to it.
     */
    private List<CompanionClickTracking> companionClickTrackingList = new ArrayList<>();

    private String altText;

    private AdParameters adParameters;

    public Companion(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected final void parse() throws XmlPullParserException {
        final String ELEMENT_NAME = "Companion";

        // Must run before the required check so that width and height hold their parsed values.
        processAttributes(ELEMENT_NAME);

        // An absent attribute puts null into the map; e.g. a Companion without height maps
        // "height" to null before checkRequiredAttributes runs.
        Map<String, String> attributeMap = new HashMap<>();
        attributeMap.put("width", width);
        attributeMap.put("height", height);
        checkRequiredAttributes(attributeMap);

        final String UNION_NAME = "resource";
        // The three resource kinds share the union name UNION_NAME. Each one below is read through
        // getElementUnion with that same name.
        registerUnionElements(UNION_NAME,
                "StaticResource",
                "IFrameResource",
                "HTMLResource");

        // Each pass handles one child start tag and then fetches the next element event, and the
        // event that ends the loop is passed to finish.
        int event = getNextElementEvent();
        String elName;
        while (event == XmlPullParser.START_TAG) {
            elName = xpp.getName();
            if (elName.equals("StaticResource")) {
                // StaticResource, IFrameResource and HTMLResource each go to their own field.
                staticResource = getElementUnion(UNION_NAME, elName, StaticResource.class);
            } else if (elName.equals("IFrameResource")) {
                iFrameResource = getElementUnion(UNION_NAME, elName, IFrameResource.class);
            } else if (elName.equals("HTMLResource")) {
                htmlResource = getElementUnion(UNION_NAME, elName, HTMLResource.class);
            } else if (elName.equals("CreativeExtensions")) {
                creativeExtensions = getElement(elName, CreativeExtensions.class, creativeExtensions);
            } else if (elName.equals("CompanionClickThrough")) {
                companionClickThrough = getElement(elName, companionClickThrough);
                // Validated right after reading, with ELEMENT_NAME as the context for any error.
                companionClickThroughAsUri = validateUri(ELEMENT_NAME, companionClickThrough);
            } else if (elName.equals("CompanionClickTracking")) {
                // These sit directly under Companion with no wrapper, so they are appended inline.
                processInlineElementList(elName, CompanionClickTracking.class, companionClickTrackingList);
            } else if (elName.equals("AltText")) {
                altText = getElement(elName, altText);
            } else if (elName.equals("AdParameters")) {
                adParameters = getElement(elName, AdParameters.class, adParameters);
            } else if (elName.equals("TrackingEvents")) {
                // TrackingEvents wraps Tracking children, which are parsed into trackingEvents.
                processWrappedElementList(elName, "Tracking", Tracking.class, trackingEvents);
            } else {
                // Any child name not listed above stops parsing with an error.
                throwException(String.format("Unexpected element enountered: <%s>", elName));
            }
            event = getNextElementEvent();
        }
        finish(event, ELEMENT_NAME);
    }

    /**
     * Reads every attribute of the current start tag. width and height go to validateInt with true
     * and the asset and expanded sizes with false, while id, adSlotId and apiFramework stay raw
     * strings. Anything else goes to processUnexpectedAttribute.
     */
    private void processAttributes(final String elementName) throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("id")) {
                id = attValue;
            } else if (attName.equals("width")) {
                width = attValue;
                // The size is converted as soon as it is read, so the string and int fields are
                // filled in the same pass; e.g. width="300" sets width to "300" and widthAsInt to
                // whatever validateInt returns.
                widthAsInt = validateInt(elementName, attName, width, true);
            } else if (attName.equals("height")) {
                height = attValue;
                heightAsInt = validateInt(elementName, attName, height, true);
            } else if (attName.equals("assetWidth")) {
                assetWidth = attValue;
                // Absent asset and expanded sizes leave their string null and int 0.
                assetWidthAsInt = validateInt(elementName, attName, assetWidth, false);
            } else if (attName.equals("assetHeight")) {
                assetHeight = attValue;
                assetHeightAsInt = validateInt(elementName, attName, assetHeight, false);
            } else if (attName.equals("expandedWidth")) {
                expandedWidth = attValue;
                expandedWidthAsInt = validateInt(elementName, attName, expandedWidth, false);
            } else if (attName.equals("expandedHeight")) {
                expandedHeight = attValue;
                expandedHeightAsInt = validateInt(elementName, attName, expandedHeight, false);
            } else if (attName.equals("adSlotId")) {
                adSlotId = attValue;
            } else if (attName.equals("apiFramework")) {
                apiFramework = attValue;
            } else {
                processUnexpectedAttribute(attName);
            }
        }
    }
}
