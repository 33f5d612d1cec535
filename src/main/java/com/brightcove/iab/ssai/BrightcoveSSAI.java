package com.brightcove.iab.ssai;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * BrightcoveSSAI holds data about AdBreaks support by Brightcove SSAI systems.
 */
public abstract class BrightcoveSSAI extends XppBase {

    private static final String TAG = BrightcoveSSAI.class.getSimpleName();

    /**
     * Attribute values are kept as raw strings. Their parsed microsecond forms are stored
     * separately in contentLengthUs and payloadLengthUs.
     */
    private String contentUri;
    private String contentLength;
    private String payloadLength;
    private String contextId;
    private String contentType;

    /**
     * Gets the contentUri field of the AdBreak Tag.
     *
     * @return The contentUri field of the AdBreak Tag.
     */
    public String getContentUri() {
        return contentUri;
    }

    /**
     * Gets the contentUri field of the AdBreak Tag.
     *
     * @return The contentUri field of the AdBreak Tag.
     */
    @Deprecated
    public String getContenturi() {
        return getContentUri();
    }

    /**
     * Gets the contentLength field of the AdBreak Tag.  This number is used for time duration.
     *
     * @return The duration of the AdBreak in seconds, in string format.
     */
    public String getContentLength() {
        return contentLength;
    }

    /**
     * Gets the payloadLength field of the AdBreak Tag.
     *
     * @return The payloadLength field of the AdBreak Tag.
     */
    public String getPayloadLength() {
        return payloadLength;
    }

    /**
     * Gets the payloadLength field of the AdBreak Tag.
     *
     * @return The payloadLength field of the AdBreak Tag.
     */
    @Deprecated
    public String getPayloadlength() {
        return getPayloadLength();
    }

    /**
     * Gets the contextId field of the AdBreak Tag.
     *
     * @return The contextId field of the AdBreak Tag.
     */
    public String getContextId() {
        return contextId;
    }

    /**
     * Gets the contextId field of the AdBreak Tag.
     *
     * @return The contextId field of the AdBreak Tag.
     */
    @Deprecated
    public String getContextid() {
        return getContextId();
    }

    /**
     * Gets the contentType field of the AdBreak Tag.
     *
     * @return The contentType field of the AdBreak Tag.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Gets the contentType field of the AdBreak Tag.
     *
     * @return The contentType field of the AdBreak Tag.
     */
    @Deprecated
    public String getContenttype() {
        return getContentType();
    }

    /**
     * Derived from contentLength in parse. It is Long.MAX_VALUE when the attribute is missing or
     * cannot be read.
     */
    private long contentLengthUs;

    /**
     * Gets the duration of the AdBreak in microseconds.
     *
     * @return The duration of the AdBreak in microseconds.
     */
    public long getContentLengthUs() {
        return contentLengthUs;
    }

    /**
     * Gets the content length as a position.
     *
     * @return The content length in milliseconds, or -1 if the length could not be read.
     */
    public int getContentlengthAsPosition() {
        // Integer division drops sub-millisecond parts, so 12345678 us gives 12345. The int cast
        // cannot hold results above Integer.MAX_VALUE milliseconds, and those wrap.
        return contentLengthUs == Long.MAX_VALUE ? -1 : (int)(contentLengthUs / MILLIS_IN_MICROSECONDS);
    }

    private long payloadLengthUs;

    /**
     * Gets the payload duration of the AdBreak in microseconds.
     *
     * @return The payload duration of the AdBreak in microseconds.
     */
    public long getPayloadLengthUs() {
        return payloadLengthUs;
    }

    protected String ttl;

    /**
     * Gets the Time to Live in string format.
     *
     * @return The Time to Live in string format.
     */
    public String getTtl() {
        return ttl;
    }

    /**
     * Gets the name of the SSAI extension
     *
     * @return The name of the SSAI extension
     */
    protected abstract String getExtensionName();

    /* package */ BrightcoveSSAI(XmlPullParser xpp) {
        super(xpp);

        // The names are all lower case, and the switch in parse matches them case-sensitively, so
        // "contentLength" is reported as unexpected.
        attributeNameList.addAll(Arrays.asList("ttl", "contenturi", "contentlength", "payloadlength", "contextid", "contenttype"));
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String key = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);

            switch (key) {
                case "ttl":
                    ttl = value;
                    break;
                case "contenturi":
                    contentUri = value;
                    break;
                case "contentlength":
                    contentLength = value;
                    break;
                case "payloadlength":
                    payloadLength = value;
                    break;
                case "contextid":
                    contextId = value;
                    break;
                case "contenttype":
                    contentType = value;
                    break;
                default:
                    processUnexpectedAttribute(key);
                    break;
            }
        }

        // Both conversions run after the attribute loop, so they see the final values. A missing
        // attribute gives Long.MAX_VALUE.
        contentLengthUs = calculateLengthUs(contentLength);
        payloadLengthUs = calculateLengthUs(payloadLength);

        // This element carries only attributes, so there is no child loop and finish receives only
        // the subclass's extension name.
        finish(getExtensionName());
    }

    /**
     * Calculates the duration in microseconds.
     *
     * @param rawDuration The duration in string format.
     * @return The duration in microseconds, or Long.MAX_VALUE if it cannot be determined.
     */
    private long calculateLengthUs(String rawDuration) {
        // This stays the result for null, empty or non-numeric input, and for any exception raised
        // while parsing.
        long durationUs = Long.MAX_VALUE;
        Matcher matcher;

        try {
            if (rawDuration != null && rawDuration.length() > 0) {
                // Four fractional digits are ten-thousandths of a second, so each unit is 100 us.
                // "12.3456" gives 12,000,000 + 3456 * 100 = 12,345,600 us.
                Pattern secondsAndFracSecsPattern = Pattern.compile("(\\d+)\\.(\\d{4})");

                matcher = secondsAndFracSecsPattern.matcher(rawDuration);
                if (matcher.matches()) {
                    durationUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS +
                              Long.parseLong(matcher.group(2)) * 100L;
                } else {
                    // Three fractional digits are milliseconds, so "12.345" gives 12,345,000 us.
                    // Other digit counts, such as "12.5", fall through to the seconds-only
                    // pattern.
                    Pattern secondsAndMillisPattern = Pattern.compile("(\\d+)\\.(\\d{3})");
                    matcher = secondsAndMillisPattern.matcher(rawDuration);
                    if (matcher.matches()) {
                        durationUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS +
                                  Long.parseLong(matcher.group(2)) * MILLIS_IN_MICROSECONDS;
                    } else {
                        Pattern secondsPattern = Pattern.compile("(\\d+)");
                        matcher = secondsPattern.matcher(rawDuration);
                        // lookingAt needs digits only at the start. "12.5" therefore yields
                        // 12,000,000 us with the fraction dropped, while a leading non-digit
                        // leaves Long.MAX_VALUE.
                        if (matcher.lookingAt()) {
                            durationUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A digit run too long for a long throws NumberFormatException. It is logged here and
            // Long.MAX_VALUE is returned.
            Log.w(TAG, "There was a problem parsing the string duration " + rawDuration, e);
        }

        return durationUs;
    }
}
