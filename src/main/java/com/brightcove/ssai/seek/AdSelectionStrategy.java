package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.Queue;

/**
 * Chooses the ad pods to play on a seek from one absolute position to another.
 */
interface AdSelectionStrategy {

    Queue<AdPod> selectAdPods(Timeline timeline, long absoluteStartSeekPosition, long absoluteEndSeekPosition);
}
