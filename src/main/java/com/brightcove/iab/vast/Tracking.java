/*
 * Parses one tracking element: its event and offset attributes, and its body text as a URI. The
 * nested Type enum maps the event text to a constant through a private name map and gives
 * UNSUPPORTED for anything unknown. parse uses that mapping to validate the event, converts the
 * offset to microseconds with -1 meaning none, then reads the text and calls finish.
 * getOffsetAsPosition and getEventAsEnum read the state that parse leaves behind.
 */
package com.brightcove.iab.vast;

import android.text.TextUtils;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>&lt;Tracking&gt;</code> element.
 * 
 */
public class Tracking extends XppBase {

    public enum Type {
        UNSUPPORTED("unsupported"),
        CREATIVE_VIEW("creativeView"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen"),
        EXPAND("expand"),
        COLLAPSE("collapse"),
        ACCEPT_INVITATION("acceptInvitation"),
        CLOSE("close"),
        SKIP("skip"),
        PROGRESS("progress"),
        ;

        // Private singleton map instance.
        private static Map<String, String> textMap = getTextMap();

        // The "real text" value.
        String text;
        public String getText() { return text; }

        // Get my internal map
        private static Map<String, String> getTextMap() {
            // Keys are the attribute spellings and values are constant names for valueOf. A new
            // constant needs an entry here, because getType never reads the text field.
            Map<String, String> result = new HashMap<String, String>();
            result.put("unsupported", "UNSUPPORTED");
            result.put("creativeView", "CREATIVE_VIEW");
            result.put("start", "START");
            result.put("firstQuartile", "FIRST_QUARTILE");
            result.put("midpoint", "MIDPOINT");
            result.put("thirdQuartile", "THIRD_QUARTILE");
            result.put("complete", "COMPLETE");
            result.put("mute", "MUTE");
            result.put("unmute", "UNMUTE");
            result.put("pause", "PAUSE");
            result.put("rewind", "REWIND");
            result.put("resume", "RESUME");
            result.put("fullscreen", "FULLSCREEN");
            result.put("exitFullscreen", "EXIT_FULLSCREEN");
            result.put("expand", "EXPAND");
            result.put("collapse", "COLLAPSE");
            result.put("acceptInvitation", "ACCEPT_INVITATION");
            result.put("close", "CLOSE");
            result.put("skip", "SKIP");
            result.put("progress", "PROGRESS");
            return result;
        }

        // Get Enum by passing the string representation.
        public static Type getType(String text) {
            Type result;
            try {
                // Unknown or null text makes textMap.get return null, and valueOf(null) throws, so
                // the catch yields UNSUPPORTED. For example, "creativeView" gives CREATIVE_VIEW,
                // but "creativeview" gives UNSUPPORTED.
                result = Type.valueOf(textMap.get(text));
            }
            catch (Exception ex) {
                result = Type.UNSUPPORTED;
            }
            return result;
        }

        // Constructor
        Type(String text) {
            this.text = text;
        }
    };

    private String event;
    public String getEvent() { return event; }

    private String offset;
    public String getOffset() { return offset; }

    private long offsetUs;
    public long getOffsetUs() { return offsetUs; }

    private String text;
    public String getText() { return text; }

    private URI textAsUri;
    public URI getTextAsUri() { return textAsUri; }

    public Tracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String tag = "Tracking";

        // Process attributes of the <Tracking> element
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            switch (name) {
                case "event":
                    event = value;
                    break;
                case "offset":
                    offset = value;
                    break;
                default:
                    processUnexpectedAttribute(name);
            }
        }

        // Validate the required attributes.
        Map<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("event", event);
        checkRequiredAttributes(attrMap);
        // The event attribute must have one of the enumerated values.
        validateType(tag, getEventAsEnum(), event);

        // A missing or empty offset is stored as -1, which getOffsetAsPosition passes through
        // unchanged.
        if (TextUtils.isEmpty(offset)) {
            offsetUs = -1L;
        }
        else {
            // Try the offset as a duration first.
            try {
                offsetUs = validateDurationUs(tag, "offset", offset);
            } catch (XmlPullParserException xpex) {
                // The exception from the duration form is swallowed so the whole-seconds form gets
                // a chance, and -1 flags that case for the check below.
                offsetUs = -1L;
            }
            if (offsetUs == -1L) {
                // Otherwise read it as a whole number of seconds.
                offsetUs = validateInt(tag, "offset", offset, false, 0) * SECOND_IN_MICROSECONDS;
            }
        }

        // From here on, event names this local parser event, which hides the String field of the
        // same name. getEventAsEnum has already read the field above.
        int event = getNextTextEvent();

        // Read the element text as a URI.
        text = getXppText();
        // Unlike MediaFile, this passes empty text to validateUri as well.
        textAsUri = validateUri(tag, text);

        finish(event, tag);
    }

    /**
     * Recomputed on each call from the raw event string, so it reflects whatever parse stored,
     * including UNSUPPORTED for unknown values.
     */
    public Type getEventAsEnum() {
        return Type.getType(event);
    }

    public int getOffsetAsPosition() {
        // Checked before dividing, so the -1 marker comes back unchanged instead of being scaled
        // by MILLIS_IN_MICROSECONDS.
        if (offsetUs == -1L) {
            return -1;
        }

        return (int)(offsetUs / MILLIS_IN_MICROSECONDS);
    }

}
