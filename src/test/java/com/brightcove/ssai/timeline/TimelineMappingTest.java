/*
 * Builds Timelines from SSAIWrapper data and checks how ads are laid out and how positions map
 * between stream and content. staticTimeline is shared by the seek and trigger tests, whose
 * numbers rest on this layout. The layout is a 15-second pre-roll at 0 and a 20-second mid-roll at
 * stream 135000, which is content 120000. The last test builds a dynamic timeline without a VMAP
 * and sets its window directly.
 */
package com.brightcove.ssai.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.talterio.encore.tv.localserver.AdRoutesAccess;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineMappingTest {

    /** The static timeline of the local server's VMAP for a 22-minute episode. */
    public static Timeline staticTimeline() throws Exception {
        // The local server's VMAP text for id V1 with 1320000 ms of content.
        VMAP vmap = new VMAP(AdRoutesAccess.vmap("V1", 1320000));
        vmap.parse();
        return TimelineFactory.create(SSAIWrapper.createWithStaticTimeline(vmap, Video.createVideo("http://127.0.0.1/v.m3u8")));
    }

    @Test
    public void adsAreLaidOutBetweenTheContentBlocks() throws Exception {
        Timeline timeline = staticTimeline();
        assertEquals(1320000, timeline.getContentLength());
        // 1320000 + 15000 + 20000 of ads.
        assertEquals(1355000, timeline.getTotalLength());
        List<AdPod> pods = timeline.getAdPods();
        assertEquals(2, pods.size());
        assertEquals(0, pods.get(0).getAbsoluteStartPosition());
        assertEquals(135000, pods.get(1).getAbsoluteStartPosition());
        assertEquals(120000, pods.get(1).getRelativeStartPosition());
        Ad<?> second = pods.get(1).getAdAt(150000);
        assertEquals("V1-mid2", second.getId());
        // The second mid-roll ad starts at 145000, so the first runs 10 seconds.
        assertEquals(145000, second.getAbsoluteStartPosition());
        assertEquals(5000, pods.get(0).getAdAt(0).getSkipOffset());
        // An ad without a skip offset reports -1.
        assertEquals(-1, second.getSkipOffset());
        // Markers are in content time, so the mid-roll's marker is at 120000, not 135000.
        assertEquals(List.of(120000L), timeline.getAdMarkerPositions());
    }

    @Test
    public void positionsMapBetweenStreamAndContent() throws Exception {
        Timeline timeline = staticTimeline();
        // 60000 in content plus the 15000 pre-roll gives 75000; past the mid-roll, 180000 + 35000
        // gives 215000.
        assertEquals(75000, timeline.getAbsolutePlayheadPosition(60000));
        assertEquals(60000, timeline.getContentPlayheadPosition(75000));
        assertEquals(215000, timeline.getAbsolutePlayheadPosition(180000));
        assertEquals(180000, timeline.getContentPlayheadPosition(215000));
        assertTrue(timeline.isPlayingAd(140000));
        assertFalse(timeline.isPlayingAd(160000));
        // Inside an ad, the relative position is the position in its pod.
        assertEquals(5000, timeline.getRelativePlayheadPosition(140000));
    }

    @Test
    public void aLiveWindowSpansFromItsStartToItsEnd() throws Exception {
        Timeline timeline = TimelineFactory.create(SSAIWrapper.createWithDynamicTimeline(Video.createVideo("http://127.0.0.1/live.m3u8")));
        // A window from 10000 to 70000 gives a total length of 60000.
        timeline.updatePlayableWindow(10000, 70000);
        assertEquals(60000, timeline.getTotalLength());
    }
}
