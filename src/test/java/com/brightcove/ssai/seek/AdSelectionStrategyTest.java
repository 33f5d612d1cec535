/*
 * Checks which ad pods LastAdSeekStrategy queues when the playhead jumps, using the static
 * timeline whose pods start at stream positions 0 and 135000.
 */
package com.brightcove.ssai.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineMappingTest;

import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSelectionStrategyTest {

    @Test
    public void aForwardSeekPlaysOnlyTheLastPodItSkips() throws Exception {
        Timeline timeline = TimelineMappingTest.staticTimeline();
        // A jump from 20000 to 400000 crosses only the mid-roll, so that pod alone is queued.
        Queue<AdPod> pods = new LastAdSeekStrategy().selectAdPods(timeline, 20000, 400000);
        assertEquals(1, pods.size());
        assertEquals(135000, pods.peek().getAbsoluteStartPosition());
        // 100000 stops short of 135000, so no pod is crossed.
        assertTrue(new LastAdSeekStrategy().selectAdPods(timeline, 20000, 100000).isEmpty());
        // Out of the stream, or not moving, is no seek.
        assertTrue(new LastAdSeekStrategy().selectAdPods(timeline, 20000, 2000000).isEmpty());
        assertTrue(new LastAdSeekStrategy().selectAdPods(timeline, 135000, 135000).isEmpty());
    }
}
