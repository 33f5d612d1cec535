/*
 * Parses a <Linear> creative. The skipoffset attribute is read first, and then a child loop
 * collects icons, tracking events, media files, clicks, ad parameters, creative extensions and the
 * duration text. After the loop, the duration is converted to microseconds, and a skip offset
 * between 0 and 100 is rescaled against that duration, so the order of these steps matters. A
 * missing <Duration> or an empty <MediaFiles> is reported through logSpecViolation.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Linear extends XppBase {
    /**
     * Bounds of the range of skipOffsetUs values treated as a percentage of the duration.
     */
    private static final int ZERO_PERCENT = 0;
    private static final int ONE_HUNDRED_PERCENT = 100;

    private List<Icon> icons= new ArrayList<>();
    private CreativeExtensions creativeExtensions;
    private String duration;
    /**
     * Stays 0 when <Duration> is missing.
     */
    private long durationUs;
    private String skipoffset;
    /**
     * -1 marks an absent skipoffset attribute; otherwise it holds the converted, and possibly
     * percentage-scaled, offset.
     */
    private long skipOffsetUs;
    private List<Tracking> trackingEvents= new ArrayList<>();
    private VideoClicks videoClicks;
    private List<MediaFile> mediaFiles= new ArrayList<>();
    private AdParameters adParameters;

    /**
     * Returns the raw skipoffset attribute value; see {@link #getSkipOffsetUs()} for the parsed value.
     */
    public String getSkipoffset() {
        return skipoffset;
    }

    public long getSkipOffsetUs() {
        return skipOffsetUs;
    }

    public Linear(XmlPullParser xpp) {
        super(xpp);
    }

    public List<Icon> getIcons() {
        return icons;
    }

    public CreativeExtensions getCreativeExtensions() {
        return creativeExtensions;
    }

    public String getDuration() {
        return duration;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public AdParameters getAdParameters() {
        return adParameters;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String ELEMENT_NAME = "Linear";

        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (name.equals("skipoffset")) {
                skipoffset = value;
            }
            else {
                processUnexpectedAttribute(name);
            }
        }
        // The -1 sentinel keeps an absent attribute out of the percentage range checked after the
        // loop.
        skipOffsetUs = skipoffset != null ? validateDurationUs(ELEMENT_NAME, "skipoffset", skipoffset) : -1;

        // Tells an absent <MediaFiles> wrapper apart from one that is present but empty; only the
        // latter is reported.
        boolean mediaFilesFound = false;
        int token = getNextElementEvent();
        while (token == XmlPullParser.START_TAG) {
            String name = xpp.getName();

            if (name.equals("Icons")) {
                processWrappedElementList("Icons", "Icon", Icon.class, icons);
            }
            else if (name.equals("AdParameters")) {
                adParameters = getElement(name, AdParameters.class, adParameters);
            }
            else if (name.equals("CreativeExtensions")) {
                creativeExtensions = getElement(name, CreativeExtensions.class, creativeExtensions);
            }
            else if (name.equals("Duration")) {
                // Only the text is kept here; conversion waits until the loop ends because
                // <Duration> may appear after other children.
                duration = getElement(name, duration);
            }
            else if (name.equals("TrackingEvents")) {
                processWrappedElementList("TrackingEvents", "Tracking", Tracking.class, trackingEvents);
            }
            else if (name.equals("VideoClicks")) {
                videoClicks = getElement(name, VideoClicks.class, videoClicks);
            }
            else if (name.equals("MediaFiles")) {
                mediaFilesFound= true;
                processWrappedElementList("MediaFiles", "MediaFile", MediaFile.class, mediaFiles);
            }
            else {
                processUnexpectedElement(name);
            }

            token = getNextElementEvent();
        }

        // Without <Duration>, durationUs stays 0, so any skip offset in the percentage range below
        // becomes 0.
        if (duration != null) {
            durationUs = validateDurationUs(ELEMENT_NAME, "duration", duration);
        }
        else {
            logSpecViolation("<Duration> element was expected, but not found.");
        }

        if (skipOffsetUs >= ZERO_PERCENT && skipOffsetUs <= ONE_HUNDRED_PERCENT) {
            // Multiplying before dividing keeps precision in long arithmetic: a value of 50 with a
            // 30,000,000 µs duration gives 50 * 30,000,000 / 100 = 15,000,000. Any value from 0 to
            // 100 is scaled, whatever form the attribute had.
            skipOffsetUs = skipOffsetUs * durationUs / ONE_HUNDRED_PERCENT;
        }

        if (mediaFilesFound && mediaFiles.size() == 0) {
            logSpecViolation("At least one <MediaFile> element was expected, none were found.");
        }

        finish(token,ELEMENT_NAME);
    }

    /**
     * Returns the duration in milliseconds.
     */
    public int getDurationAsPosition() {
        // Long division truncates before the int cast; a missing duration yields 0.
        return (int) (durationUs / MILLIS_IN_MICROSECONDS);
    }

    /**
     * Returns the skip offset in milliseconds, or -1 if none was given.
     */
    public int getSkipoffsetAsPosition() {
        // The -1 sentinel passes through unchanged rather than being divided.
        return skipOffsetUs == -1 ? -1 : (int) (skipOffsetUs / MILLIS_IN_MICROSECONDS);
    }

}
