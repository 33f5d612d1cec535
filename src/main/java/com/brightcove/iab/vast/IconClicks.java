/*
 * Parses an <IconClicks> element: each <IconClickThrough> sets the single click-through string and
 * its URI, and each <IconClickTracking> appends to two parallel lists. Any other child throws, and
 * finish checks the closing event against "IconClicks".
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The <IconClicks> element of an {@code Icon}: one <IconClickThrough> URI and any number of
 * <IconClickTracking> URIs.
 */
public class IconClicks extends XppBase {
    private static final String ELEMENT_NAME = "IconClicks";
    private static final String ELEMENT_ICON_CLICK_THROUGH = "IconClickThrough";
    private static final String ELEMENT_ICON_CLICK_TRACKING = "IconClickTracking";

    private String iconClickThrough;
    /**
     * Index-aligned with iconClickTrackingAsUriList: both lists grow together or not at all.
     */
    private List<String> iconClickTrackingList= new ArrayList<>();

    private URI iconClickThroughAsUri;

    private List<URI> iconClickTrackingAsUriList= new ArrayList<>();

    public IconClicks(XmlPullParser xpp) {
        super(xpp);
    }

    public String getIconClickThrough() {
        return iconClickThrough;
    }

    public URI getIconClickThroughAsUri() {
        return iconClickThroughAsUri;
    }

    public List<String> getIconClickTrackingList() {
        return iconClickTrackingList;
    }

    public List<URI> getIconClickTrackingAsUriList() {
        return iconClickTrackingAsUriList;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        int token=getNextElementEvent();
        while (token==XmlPullParser.START_TAG) {
            String name=xpp.getName();

            switch (name) {
                case ELEMENT_ICON_CLICK_THROUGH:
                    // The URI is recomputed from whatever getElement returns each time this
                    // element appears.
                    iconClickThrough = getElement(name, iconClickThrough);
                    iconClickThroughAsUri = validateUri(ELEMENT_NAME, iconClickThrough);
                    break;

                case ELEMENT_ICON_CLICK_TRACKING:
                    // Each tracking element starts from null rather than a previous value, so
                    // every occurrence is read on its own.
                    String trackingString=getElement(name,(String)null);
                    URI trackingURI = validateUri(ELEMENT_NAME, trackingString);
                    // An entry whose text or URI is null is dropped from both lists; for example,
                    // three tracking elements with one null URI give two entries in each list.
                    if ((trackingString!=null) && (trackingURI!=null)) {
                        iconClickTrackingList.add(trackingString);
                        iconClickTrackingAsUriList.add(trackingURI);
                    }
                    break;

                default:
                    // Unknown children throw, unlike Linear, which passes them to
                    // processUnexpectedElement.
                    throwException(String.format("Unexpected element enountered: <%s>",name));
            }

            token=getNextElementEvent();
        }
        finish(token,ELEMENT_NAME);
    }


}
