/*
 * Ad selection that returns a new, empty queue, so a seek task built with it seeks straight to the
 * end position.
 */
package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 *
 * Returns no AdBlocks.
 *
 */
class NoAdSeekStrategy implements AdSelectionStrategy {
    @Override
    public Queue<AdPod> selectAdPods(Timeline timeline, long absoluteStartSeekPosition,
                                     long absoluteEndSeekPosition) {
        return new ArrayDeque<>();
    }
}
