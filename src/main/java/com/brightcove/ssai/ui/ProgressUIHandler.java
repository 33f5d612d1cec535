/*
 * Rewrites properties of the player's progress, completion and duration-change events so the
 * progress UI shows content positions and lengths with stitched ads left out. The progress
 * listener puts the relative duration and playhead in the event, keeps the raw playhead as
 * originalPlayheadPosition, and shrinks the seek bar max. While an ad plays, it stops the event
 * and re-emits its properties as "adProgress" with the ad's id and title. Completion reports the
 * content length. A duration change swaps in the content length, unless the duration is -1, in
 * which case only the seek bar max is adjusted.
 */
package com.brightcove.ssai.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.NumberUtil;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.List;

/**
 * Responsible for updating the progress bar:
 * * Rewrites the playhead position.
 * * Reduces the seek bar max by the remaining ads duration.
 */
@Emits(
        events = {
                "adProgress",
        }
)
@ListensFor(
        events = {
                "progress",
                "completed",
                "videoDurationChanged",
        }
)
class ProgressUIHandler extends AbstractComponent {

    // Source of the timeline with ad pods and of the current relative and content positions used
    // by all three listeners.
    private final TimelineManager mTimelineManager;

    ProgressUIHandler(EventEmitter eventEmitter, TimelineManager timelineManager) {
        super(eventEmitter);
        mTimelineManager = timelineManager;
        // Listeners are attached at construction, so the events are rewritten from the moment this
        // handler exists.
        addListener("progress", new ProgressEventHandler());
        addListener("completed", new CompletedEventHandler());
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
    }

    private void maybeUpdateSeekBarMax(Event event) {
        int maxPos = event.getIntegerProperty("maxPosition");
        int minPos = event.getIntegerProperty("minPosition");
        // Adjusts only when both bounds are present and sensible; e.g. maxPos 100000, minPos 0,
        // and pods of 15000 and 20000 ms ahead give a new max of 65000.
        if (minPos >= 0 && maxPos > 0) {
            // Subtract the duration of the ads from the seek bar max value.
            long totalAdsDuration = getTotalAdsDurationFromPosition(minPos);
            int newSeekBarMax = (int) (maxPos - totalAdsDuration);
            event.properties.put("maxPosition", newSeekBarMax);
        }
    }

    /**
     * Calculate the total duration of all ads from the given position.
     *
     * @param absolutePosition The playhead position in the absolute timeline.
     *
     * @return The duration.
     */
    private long getTotalAdsDurationFromPosition(long absolutePosition) {
        // Sums ad time lying at or after the given position: the rest of a pod the position is
        // inside, plus the full length of every later pod; earlier pods add nothing.
        Timeline timeline = mTimelineManager.getTimeline();
        List<AdPod> adPodList = timeline.getAdPods();
        long adsDuration = 0;
        for (AdPod adPod : adPodList) {
            long startPosition = adPod.getAbsoluteStartPosition();
            long endPosition = adPod.getAbsoluteEndPosition();
            // Inside a pod only the remaining part counts; pod 10000–25000 at position 12000 adds
            // 13000. A position equal to the start takes this branch and adds the whole span.
            if (absolutePosition >= startPosition && absolutePosition <= endPosition) {
                adsDuration += (endPosition - absolutePosition);
            } else if (absolutePosition <= startPosition) {
                adsDuration += adPod.getDuration();
            }
        }
        return adsDuration;
    }

    private class ProgressEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            int originalPlayheadPosition = event.getIntegerProperty("playheadPosition");
            // Override the duration property with the current relative duration.
            event.properties.put("duration", NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativeDuration()));
            // Keeps the unrewritten absolute playhead for listeners that still need it.
            event.properties.put("originalPlayheadPosition", originalPlayheadPosition);
            event.properties.put("progressBarPlayheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativePlayheadPosition()));

            // Runs after the duration is rewritten, so it uses the event's own min and max
            // positions.
            maybeUpdateSeekBarMax(event);

            boolean isPlayingAd = mTimelineManager.isPlayingAd();
            if (isPlayingAd) {
                // The original progress event is halted during an ad, and its properties are
                // emitted again under "adProgress".
                event.stopPropagation();
                event.preventDefault();
                Ad ad = mTimelineManager.getPlayingAd();
                // Empty strings stand in when no ad object is available, so the id and title keys
                // are set on each path.
                event.properties.put("adId", ad == null ? "" : ad.getId());
                event.properties.put("adTitle", ad == null ? "" : ad.getTitle());
                eventEmitter.emit("adProgress", event.properties);
            }
        }

    }

    private class CompletedEventHandler implements EventListener {

        @Override
        public void processEvent(Event completedEvent) {
            // Report the content length as both the duration and the
            // progress bar playhead position.
            completedEvent.properties.put("duration",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
            completedEvent.properties.put("progressBarPlayheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
        }

    }

    private class VideoDurationChangedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            int duration = event.getIntegerProperty("duration");
            // A real duration is swapped for the content length; -1 instead leads to the seek bar
            // bounds adjustment.
            if (duration != -1) {
                int contentDuration = NumberUtil.safeLongToInt(mTimelineManager.getContentLength());
                event.properties.put("duration", contentDuration);
            } else {
                maybeUpdateSeekBarMax(event);
            }
        }
    }

}
