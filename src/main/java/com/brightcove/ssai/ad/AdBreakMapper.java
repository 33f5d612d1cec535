/*
 * Converts a VMAP ad break into an AdBreak placed on the stitched timeline. It resolves the
 * break's id, start and end from the VMAP offsets and the ads offset passed in. It then unwraps
 * AdSource and VAST, sorts the VAST ads by sequence and maps each through AdMapper, laying valid
 * ads back to back from the break's start. A missing AdSource or VAST raises InvalidVMAPException,
 * and so does any non-InLine ad through AdMapper, so one bad ad fails the whole break.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class AdBreakMapper implements Function2<com.brightcove.iab.vmap.AdBreak, Long, AdBreak> {

    private final long mContentLength;

    private final long mPayloadLength;

    public AdBreakMapper(long contentLength, long payloadLength) {
        mContentLength = contentLength;
        mPayloadLength = payloadLength;
    }

    @Override
    public AdBreak apply(com.brightcove.iab.vmap.AdBreak vastAdBreak, Long adsOffset) throws Exception {

        // The id falls back from the break id to the AdSource id to an empty string; this runs
        // before the AdSource null check, so it has to stay null-safe.
        String adBreakId = vastAdBreak.getBreakId() == null ? "" : vastAdBreak.getBreakId();

        AdSource adSource = vastAdBreak.getAdSource();

        if (TextUtils.isEmpty(adBreakId)) {
            adBreakId = adSource != null && adSource.getId() != null ? adSource.getId() : "";
        }

        // Microseconds become milliseconds by integer division, which drops any sub-millisecond
        // remainder.
        long adBreakDurationMs = vastAdBreak.getDurationUs() / 1000;

        // A time offset of Long.MAX_VALUE marks a post-roll
        boolean isPostRoll = vastAdBreak.getTimeOffsetUs() == com.brightcove.iab.vmap.AdBreak.POST_ROLL_TIME_OFFSET_US;
        long adBreakOffsetMs = isPostRoll ? mContentLength : vastAdBreak.getTimeOffsetUs() / 1000;

        // A POSITION break starts right at the ads offset; any other offset type adds its own
        // offset. Example: an ads offset of 30000, a time offset of 60000000 us and a duration of
        // 15000000 us give 90000 to 105000, and with a payload length of 100000 the end is clamped
        // to 100000.
        long adBreakStartPosition = vastAdBreak.getOffsetType()
                .equals(com.brightcove.iab.vmap.AdBreak.OffsetType.POSITION)
                ? adsOffset
                : adsOffset + adBreakOffsetMs;

        long adBreakEndPosition = adBreakStartPosition + adBreakDurationMs;

        if (adBreakEndPosition > mPayloadLength) {
            adBreakEndPosition = mPayloadLength;
        }

        Deque<Ad> ssaiAds = new ArrayDeque<>();
        AdMapper adMapper = new AdMapper(mPayloadLength);

        if (adSource == null) {
            throw new InvalidVMAPException("AdBreak does not contain AdSource");
        }

        VASTData vastData = adSource.getVASTData();
        VASTAdData vastAdData = adSource.getVASTAdData();
        if (vastData == null && vastAdData == null) {
            throw new InvalidVMAPException("AdSource does not contain VASTData nor VASTAdData");
        }

        VAST vast;
        // VASTData is used when both are present.
        if (vastData != null) {
            vast = vastData.getVAST();
        } else {
            vast = vastAdData.getVAST();
        }

        if (vast == null) {
            throw new InvalidVMAPException("VASTData does not contain VAST");
        }

        List<com.brightcove.iab.vast.Ad> vastAds = vast.getAdList();

        // Sorts the VAST's own list in place; Collections.sort is stable, so ads with equal
        // sequence keep their document order.
        Collections.sort(vastAds, new SortBySequenceId());

        long adStartPosition = adBreakStartPosition;
        for (com.brightcove.iab.vast.Ad vastAd: vastAds) {
            Ad ssaiAd = adMapper.apply(vastAd, adStartPosition);
            if (Ads.isValid(ssaiAd)) {
                ssaiAds.add(ssaiAd);
                // Invalid ads are skipped and do not advance the start, so the next valid ad takes
                // their slot.
                adStartPosition += ssaiAd.getDuration();
            }
        }

        return AdBreak.create(adBreakId, adBreakStartPosition, adBreakEndPosition, ssaiAds);
    }

    private class SortBySequenceId implements Comparator<com.brightcove.iab.vast.Ad> {
        @Override
        public int compare(com.brightcove.iab.vast.Ad o1, com.brightcove.iab.vast.Ad o2) {
            int result = 0;
            if (o1.getSequenceAsInt() < o2.getSequenceAsInt()) {
                result = -1;
            } else if (o1.getSequenceAsInt() > o2.getSequenceAsInt()) {
                result = 1;
            }
            return result;
        }
    }
}
