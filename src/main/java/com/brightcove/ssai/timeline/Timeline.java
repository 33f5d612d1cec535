package com.brightcove.ssai.timeline;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.List;

/**
 * This interface is used to represent a playback timeline.
 * It is necessary to have a common interface that allows different timeline implementation.
 * The current implementations are a static timeline based on
 * <a href="https://www.iab.com/wp-content/uploads/2015/08/VMAP-1_0-73115-IS.pdf">VMAP 1.0</a>
 * and a dynamic timeline.
 */
public interface Timeline {

    /**
     * 1000 microseconds per millisecond.
     */
    long MILLISECONDS_IN_MICROS = 1000L;

    enum Type {
        STATIC,
        DYNAMIC
    }

    Type getType();

    long getContentLength(); // milliseconds

    long getTotalLength(); // milliseconds

    /**
     * Returns the playhead position relative to the content (ignoring ads).
     * If the playhead is within an ad, the content position at which the ad pod starts is returned.
     *
     * @param absolutePlayheadPosition is the actual playhead position relative to the entire payload (no ads ignored)
     * @return the position in the playhead relative to the content only
     */
    long getContentPlayheadPosition(long absolutePlayheadPosition); // milliseconds

    /**
     *
     * Converts a playhead position which is relative to the content (ads ignored) to a playhead
     * position which is relative to the whole payload.
     *
     * @param contentPlayheadPositionMs position measured in milliseconds relative to the content only
     * @return a position measured in milliseconds relative to the payload, or -1 if none is found
     */
    long getAbsolutePlayheadPosition(long contentPlayheadPositionMs); // milliseconds

    /**
     * The position is absolute, with ads included. Returns null for negative positions or when no
     * block matches.
     */
    TimelineBlock getTimelineBlockAt(long playheadPosition);

    boolean isPlayingAd(long playheadPositionMs);

    /**
     * Inside an ad, returns the offset from the ad block's start. Otherwise returns the content
     * position. Returns 0 when no block matches.
     */
    long getRelativePlayheadPosition(long absolutePlayheadPositionMs);

    /**
     * Content positions in milliseconds.
     */
    List<Long> getAdMarkerPositions();

    AdPod getAdPodAt(long absolutePlayheadPosition);

    List<AdPod> getAdPods();

    /**
     * The defaults below do nothing. Timelines that change during playback override them.
     */
    default void updatePlayableWindow(long minimumPlayheadPosition, long maximumPlayheadPosition) {
    }

    default void notifyTimedAdPodFound(AdPod adPod) {

    }

    default void reset() {

    }

}
