package com.brightcove.ssai.live;

import android.util.Log;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.ssai.TimingData;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Builds the pod for an ID3 VMAP at a playhead position. Ad breaks are placed back to back from
 * the pod start, then a slate fills out the reported ad break duration.
 */
class TimedAdPodMapper implements Function2<VMAP, Long, AdPod> {

    private static final String TAG = TimedAdPodMapper.class.getSimpleName();

    /**
     * The amount of milliseconds (or 0.5 seconds) used to identify if a given {@link AdPod} is the current
     * one based on its absolute start position and the given playhead position.
     */
    private static final int START_POSITION_TOLERANCE_MS = 500;


    private final Timeline mTimeline;

    TimedAdPodMapper(Timeline timeline) {
        mTimeline = timeline;
    }

    @Override
    public AdPod apply(VMAP raw, Long playheadPosition) throws Exception {
        AdPod adPod = AdPod.empty();
        // A negative playhead yields an empty pod.
        if (playheadPosition < 0) {
            Log.w(TAG, "The playhead position cannot be negative");
            return adPod;
        }

        Extensions rawExtensions = raw.getExtensions();
        // Extensions and player are read without null checks, unlike timingData, which may be
        // null.
        Player rawPlayer = rawExtensions.getPlayer();
        TimingData timingData = rawPlayer.getTimingData();

        long adPodStartPosition = calculateAdBreakStartPosition(playheadPosition, timingData);
        adPod = AdPod.create(adPodStartPosition);

        // Map the ad breaks one after the other
        long offset = 0;
        for (AdBreak rawAdBreak : raw.getAdBreakList()) {
            TimedAdBreakMapper adBreakMapper = new TimedAdBreakMapper(mTimeline.getContentLength());
            Long adBreakStartPosition = adPodStartPosition + offset;
            com.brightcove.ssai.ad.AdBreak adBreak = com.brightcove.ssai.ad.AdBreak.create(adBreakStartPosition, rawAdBreak, adBreakMapper);
            adPod.addAdBreak(adBreak);
            offset += adBreak.getDuration();
        }

        // If needed, append the slate
        if (timingData != null && timingData.getAdBreakDurationMs() > adPod.getDuration()) {
            long slateStartPosition;
            long adPodDuration;
            boolean adBreaksEmpty = adPod.getAdBreakList().isEmpty();
            if (adBreaksEmpty) {
                // There are no ad breaks yet. Just assume the slate will start where the "fake" ad break
                // is supposed to have started
                slateStartPosition = calculateAdBreakStartPosition(playheadPosition, timingData);
                adPodDuration = 0;
            } else {
                // Slate starts where the ad pod ends
                slateStartPosition = adPod.getAbsoluteEndPosition();
                adPodDuration = adPod.getDuration();
            }

            // Calculate the duration and create the slate
            long slateDuration = timingData.getAdBreakDurationMs() - adPodDuration;
            long slateEndPosition = slateStartPosition + slateDuration;
            com.brightcove.ssai.ad.AdBreak slateAdBreak = com.brightcove.ssai.ad.AdBreak.createSlate(slateStartPosition, slateEndPosition);
            adPod.addAdBreak(slateAdBreak);
        }

        return adPod;
    }

    /**
     * Backs up from the playhead by the break's progress: with duration 60000, remaining 45000 and
     * playhead 100000, the result is 85000. A timeline pod starting near that value supplies its
     * own start instead, so repeated frames line up.
     */
    private long calculateAdBreakStartPosition(long playheadPositionMs, TimingData timingData) {
        long adProgress = 0;
        if (timingData != null) {
            adProgress = timingData.getAdBreakDurationMs() - timingData.getAdBreakRemainingMs();
        }
        long startPositionMs = playheadPositionMs - adProgress;
        AdPod adPod = findAdPodWithPlayheadPosition(startPositionMs);
        if (adPod != null) {
            return adPod.getAbsoluteStartPosition();
        }
        return startPositionMs;
    }

    private AdPod findAdPodWithPlayheadPosition(long startPositionMs) {
        AdPod result = null;
        for (AdPod pod : mTimeline.getAdPods()) {
            long positionDiff = Math.abs(pod.getAbsoluteStartPosition() - startPositionMs);
            // The first pod in timeline order within tolerance wins.
            if (positionDiff < START_POSITION_TOLERANCE_MS) {
                result = pod;
                break;
            }
        }
        return result;
    }
}
