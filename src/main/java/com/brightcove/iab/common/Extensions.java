/*
 * Parses the children of an Extensions element, sending each child start tag by name to a single
 * field or a list of typed elements. The loop pulls the next element event, handles one child, and
 * repeats until the next event is not a start tag. Then finish checks the closing Extensions tag.
 * Single elements are parsed through getElement, repeated ones through the inline or wrapped list
 * helpers, and Player through a registered element union.
 */
package com.brightcove.iab.common;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.ssai.ContentImpressions;
import com.brightcove.iab.ssai.DynamicDeliverySSAI;
import com.brightcove.iab.ssai.Parameter;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.ssai.ThumbnailURL;
import com.brightcove.iab.ssai.TimedText;
import com.brightcove.iab.ssai.TimedTextURL;
import com.brightcove.iab.ssai.UnicornOnce;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Extensions extends XppBase {
    public List<Extension> getExtensionList() {
        return extensionList;
    }

    /**
     * Every list starts empty, so its getter returns an empty list rather than null when the
     * matching elements are absent.
     */
    private List<Extension> extensionList = new ArrayList<>();

    public ContentImpressions getContentImpressions() {
        return contentImpressions;
    }

    public List<Parameter> getRequestParameters() {
        return requestParameters;
    }

    private List<Parameter> requestParameters = new ArrayList<>();
    public BrightcoveSSAI getBrightcoveSSAI() {
        return brightcoveSSAI;
    }

    private BrightcoveSSAI brightcoveSSAI;
    private ContentImpressions contentImpressions;

    public Player getPlayer() {
        return player;
    }

    private Player player;
    private List<TimedTextURL> timedTextURLList = new ArrayList<>();
    public List<TimedTextURL> getTimedTextURLList() {
        return timedTextURLList;
    }

    public List<TimedText> getTimedTextList() {
        return timedTextList;
    }

    private List<TimedText> timedTextList = new ArrayList<>();

    public List<ThumbnailURL> getThumbnailURLList() {
        return thumbnailURLList;
    }

    private List<ThumbnailURL> thumbnailURLList = new ArrayList<>();

    public Extensions(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        String tagName;
        int eventType = getNextElementEvent();
        // Only START_TAG continues the loop, so the first other event (normally the closing tag)
        // ends it.
        while (eventType == XmlPullParser.START_TAG) {
            tagName = xpp.getName();
            // unicornOnce and Brightcove both fill brightcoveSSAI, with different subclasses. The
            // current value is passed in each time, so whichever appears later goes to getElement
            // with the earlier result.
            if (tagName.equals("unicornOnce")) {
                brightcoveSSAI = getElement("unicornOnce", UnicornOnce.class, brightcoveSSAI);
            } else if (tagName.equals("Brightcove")) {
                brightcoveSSAI = getElement("Brightcove", DynamicDeliverySSAI.class, brightcoveSSAI);
            } else if (tagName.equals("contentImpressions")) {
                contentImpressions = getElement("contentImpressions", ContentImpressions.class, contentImpressions);
            } else if (tagName.equals("requestParameters")) {
                // requestParameters is a wrapper whose parameter children are collected into
                // requestParameters, unlike the inline lists below, where each repeated element
                // sits directly under Extensions.
                processWrappedElementList("requestParameters", "parameter", Parameter.class, requestParameters);
            } else if (tagName.equals("Extension")) {
                processInlineElementList("Extension", Extension.class, extensionList);
            } else if (tagName.equals("timedTextURL")) {
                processInlineElementList("timedTextURL", TimedTextURL.class, timedTextURLList);
            } else if (tagName.equals("thumbnailURL")) {
                processInlineElementList("thumbnailURL", ThumbnailURL.class, thumbnailURLList);
            } else if (tagName.equals("timedText")) {
                // timedText wraps item children in the same way.
                processWrappedElementList("timedText", "item", TimedText.class, timedTextList);
            } else if ("Player".equals(tagName)) {
                String elementUnion = "Player";
                // The ClientOptions and TimingData names are registered under the Player union
                // before getElementUnion runs, since that call resolves the union by this name.
                registerUnionElements(elementUnion, "ClientOptions", "TimingData");
                player = getElementUnion(elementUnion, tagName, Player.class);
            } else {
                // Any other tag goes to processUnexpectedElement instead of stopping the loop.
                processUnexpectedElement(tagName);
            }
            eventType = getNextElementEvent();
        }
        finish(eventType, "Extensions");
    }
}
