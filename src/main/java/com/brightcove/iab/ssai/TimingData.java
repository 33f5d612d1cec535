package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The TimingData class holds data about the playing AdBreak and Ad.
 *
 */
public class TimingData extends XppBase {

    public static final String TAG = "TimingData";

    /**
     * Default for unspecified values, and Brightcove SSAI specific XML tags
     */
    public static final Integer UNSPECIFIED = -1;
    static final String VALUE_SEGMENT_TYPE = "segmentType";
    static final String VALUE_AD_BREAK_DURATION_MS = "adBreakDurationMs";
    static final String VALUE_AD_BREAK_REMAINING_MS = "adBreakRemainingMs";
    static final String VALUE_TOTAL_PLAYABLE_ADS = "totalPlayableAds";
    static final String VALUE_AD_REMAINING_MS = "adRemainingMs";
    static final String VALUE_AD_INDEX = "adIndex";
    static final String VALUE_CURRENT_AD_SOURCE = "currentAdSource";

    public enum SegmentType {

        UNSUPPORTED("unsupported"),
        AD("ad"),
        SLATE("slate");

        private final String value;

        public String getValue() {
            return value;
        }

        SegmentType(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "AD" and "Slate" are recognised. Null or unknown text gives
         * UNSUPPORTED, never null.
         */
        public static SegmentType fromString(String value) {
            SegmentType[] values = values();

            for (SegmentType segmentType : values) {
                if (segmentType.value.equalsIgnoreCase(value)) {
                    return segmentType;
                }
            }

            return UNSUPPORTED;
        }
    }

    /**
     * Boxed types keep an absent element as null until parse substitutes UNSPECIFIED or an empty
     * string.
     */
    private SegmentType segmentType;
    private Long adBreakDurationMs;
    private Long adBreakRemainingMs;
    private Integer totalPlayableAds;
    private Long adRemainingMs;
    private Integer adIndex;
    private String currentAdSource;

    /**
     * Gets the total duration of the entire AdBreak in milliseconds.
     *
     * @return The total duration of the entire AdBreak in milliseconds.
     */
    public Long getAdBreakDurationMs() {
        return adBreakDurationMs;
    }

    /**
     * Gets the remaining duration in milliseconds of the entire AdBreak.
     *
     * @return The remaining duration in milliseconds of the entire AdBreak.
     */
    public Long getAdBreakRemainingMs() {
        return adBreakRemainingMs;
    }

    /**
     * Gets the type of segment playing. This value can be SegmentType.SLATE, SegmentType.AD, or SegmentType.UNSUPPORTED.  This value
     * is SegmentType.UNSUPPORTED if the segment type is missing or not recognized.
     *
     * @return The type of segment playing.
     */
    public SegmentType getSegmentType() {
        return segmentType;
    }

    /**
     * Gets the total playable ads in the current AdBreak.
     *
     * @return The total playable ads in the current AdBreak.
     */
    public Integer getTotalPlayableAds() {
        return totalPlayableAds;
    }

    /**
     * Gets the remaining duration in milliseconds of the current Ad.
     *
     * @return The remaining duration in milliseconds of the current Ad.
     */
    public Long getAdRemainingMs() {
        return adRemainingMs;
    }

    /**
     * Gets the index into the current AdBreak of the playing Ad.
     *
     * @return The index into the current AdBreak of the playing Ad.  Returns UNSPECIFIED if this value is unspecified.
     */
    public Integer getAdIndex() {
        return adIndex;
    }

    /**
     * Gets the currentAdSource
     * @return the currentAdSource
     */
    public String getCurrentAdSource() {
        return currentAdSource;
    }

    public TimingData(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {

            switch (xpp.getName()) {

                case VALUE_SEGMENT_TYPE:

                    String segmentTypeString = getElement(VALUE_SEGMENT_TYPE, segmentType);
                    segmentType = SegmentType.fromString(segmentTypeString);
                    break;
                case VALUE_AD_BREAK_DURATION_MS:

                    String adBreakDurationMsString = getElement(VALUE_AD_BREAK_DURATION_MS, adBreakDurationMs);
                    // Numeric elements must be plain integers. valueOf throws
                    // NumberFormatException on "1.5" or empty text, and the Integer fields also
                    // throw above Integer.MAX_VALUE.
                    adBreakDurationMs = Long.valueOf(adBreakDurationMsString);
                    break;
                case VALUE_AD_BREAK_REMAINING_MS:

                    String adBreakRemainingMsString = getElement(VALUE_AD_BREAK_REMAINING_MS, adBreakRemainingMs);
                    adBreakRemainingMs = Long.valueOf(adBreakRemainingMsString);
                    break;
                case VALUE_TOTAL_PLAYABLE_ADS:

                    String totalPlayableAdsString = getElement(VALUE_TOTAL_PLAYABLE_ADS, totalPlayableAds);
                    totalPlayableAds = Integer.valueOf(totalPlayableAdsString);
                    break;
                case VALUE_AD_INDEX:

                    String adIndexString = getElement(VALUE_AD_INDEX, adIndex);
                    adIndex = Integer.valueOf(adIndexString);
                    break;
                case VALUE_AD_REMAINING_MS:

                    String adRemainingMsString = getElement(VALUE_AD_REMAINING_MS, adRemainingMs);
                    adRemainingMs = Long.valueOf(adRemainingMsString);
                    break;
                case VALUE_CURRENT_AD_SOURCE:

                    currentAdSource = getElement(VALUE_CURRENT_AD_SOURCE, currentAdSource);
                    break;
                default:

                    processUnexpectedElement(xpp.getName());
                    break;
            }

            event = getNextElementEvent();
        }

        // This covers documents with no segmentType element, so validateType always receives a
        // non-null value.
        segmentType = segmentType == null ? SegmentType.UNSUPPORTED : segmentType;
        validateType(VALUE_SEGMENT_TYPE, segmentType);
        // After this block every field is non-null. Missing numbers read -1 and a missing ad
        // source reads as an empty string.
        adBreakDurationMs = verifyNotNullOrDefault(adBreakDurationMs, UNSPECIFIED.longValue());
        adBreakRemainingMs = verifyNotNullOrDefault(adBreakRemainingMs, UNSPECIFIED.longValue());
        totalPlayableAds = verifyNotNullOrDefault(totalPlayableAds, UNSPECIFIED);
        adRemainingMs = verifyNotNullOrDefault(adRemainingMs, UNSPECIFIED.longValue());
        adIndex = verifyNotNullOrDefault(adIndex, UNSPECIFIED);
        currentAdSource = verifyNotNullOrDefault(currentAdSource, "");

        finish(event, TAG);
    }

}
