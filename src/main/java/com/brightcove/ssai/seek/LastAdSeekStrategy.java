/*
 * Picks the ad pod to play when the viewer seeks. findSkippedAdPods collects the pods whose
 * absolute start lies inside the seeked range, and selectAdPods returns a queue holding only the
 * last pod collected, or an empty queue.
 */
package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

/**
 *
 * Returns the last AdBlocks in between the seek segment.
 *
 */
class LastAdSeekStrategy implements AdSelectionStrategy {

    @Override
    public Queue<AdPod> selectAdPods(final Timeline timeline, long absoluteStartSeekPosition,
                                     long absoluteEndSeekPosition) {
        // Pods arrive in the order timeline.getAdPods() yields them, so getLast is the last match
        // in that order.
        Deque<AdPod> foundAdPods = findSkippedAdPods(timeline, absoluteStartSeekPosition,
                absoluteEndSeekPosition);

        Deque<AdPod> filteredDeque = new ArrayDeque<>();
        if (!foundAdPods.isEmpty()) {
            filteredDeque.add(foundAdPods.getLast());
        }
        return filteredDeque;
    }

    private Deque<AdPod> findSkippedAdPods(Timeline timeline,
                                           long absoluteStartSeekPosition,
                                           long absoluteEndSeekPosition) {
        Deque<AdPod> adPods = new ArrayDeque<>();
        long totalLength = timeline.getTotalLength();

        boolean isActualSeek = true;
        // Both ends must lie in [0, total length]. A seek out of that range, or one whose start
        // equals its end, yields no pods.
        boolean isWithinBounds = absoluteStartSeekPosition >= 0 && absoluteStartSeekPosition <= totalLength
                                && absoluteEndSeekPosition >= 0 && absoluteEndSeekPosition <= totalLength;

        if (absoluteStartSeekPosition == absoluteEndSeekPosition) {
            isActualSeek = false;
        }

        if (isWithinBounds && isActualSeek) {
            long lowEnd = absoluteStartSeekPosition;
            long highEnd = absoluteEndSeekPosition;
            // A backward seek is swapped so one range test covers both directions. For example,
            // 5000 to 2000 becomes lowEnd 2000 and highEnd 5000, and both ends are inclusive.
            if (lowEnd > highEnd) {
                lowEnd = absoluteEndSeekPosition;
                highEnd = absoluteStartSeekPosition;
            }

            for (AdPod adPod : timeline.getAdPods()) {
                long adAbsoluteOffset = adPod.getAbsoluteStartPosition();
                if (adAbsoluteOffset >= lowEnd && adAbsoluteOffset <= highEnd) {
                    adPods.add(adPod);
                }
            }
        }

        return adPods;
    }
}
