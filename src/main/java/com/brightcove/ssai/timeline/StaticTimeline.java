/*
 * Builds a fixed timeline once, at construction, from the VMAP payload in the wrapper. Content and
 * payload lengths come from the SSAI extension, and the ad breaks, sorted by time offset, are laid
 * out as alternating content and ad blocks. Each block records an absolute offset within the full
 * payload and a relative offset in content-only time, which the inherited lookups use to convert
 * between the two. Ad markers are derived on each request from the ad blocks' relative offsets.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class StaticTimeline extends AbstractTimeline {

    private long mContentLength;
    /**
     * Length of the whole payload in milliseconds, ads included. It is returned as the total
     * length.
     */
    private long mPayloadLength;
    private Deque<TimelineBlock> mBlockList = new ArrayDeque<>();

    StaticTimeline(SSAIWrapper ssaiWrapper) throws Exception {
        super(ssaiWrapper);
        createTimeline();
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mPayloadLength;
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return super.isPlayingAd(playheadPositionMs);
    }

    @Override
    public List<Long> getAdMarkerPositions() {
        return calculateAdMarkers();
    }

    private void createTimeline() throws Exception {

        VMAP vmap = getSSAIWrapper().getVMAP();
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = extensions.getBrightcoveSSAI();

        // The extension reports microseconds, and integer division truncates the value to whole
        // milliseconds.
        mContentLength = brightcoveSSAI.getContentLengthUs() / MILLISECONDS_IN_MICROS; // milliseconds
        mPayloadLength = brightcoveSSAI.getPayloadLengthUs() / MILLISECONDS_IN_MICROS; // milliseconds
        List<AdBreak> adBreakList = vmap.getAdBreakList();

        // Sorting makes adsOffset accumulate only the durations of breaks that come earlier in the
        // payload. Ties keep their list order because the sort is stable.
        Collections.sort(adBreakList, new SortByAbsoluteOffset());

        // adsOffset is the total ad time seen so far. relativeTimelinePositionMs is the content
        // time covered so far and is never advanced by ads.
        long adsOffset = 0;
        long relativeTimelinePositionMs = 0;

        for (AdBreak vmapAdBreak : adBreakList) {
            AdBreakMapper adBreakMapper = new AdBreakMapper(mContentLength, mPayloadLength);
            com.brightcove.ssai.ad.AdBreak ssaiAdBreak = com.brightcove.ssai.ad.AdBreak.create(adsOffset,
                    vmapAdBreak, adBreakMapper);

            // Subtracting the preceding ad time turns the break's payload position into a content
            // position. For example, with 60000 ms of content, a 10000 ms break at 0 and then a
            // 15000 ms break at payload 40000, the second break gives 30000. That adds a content
            // block at absolute 10000 and relative 0 lasting 30000.
            long adBreakOffsetMs = ssaiAdBreak.getAbsoluteStartPosition() - adsOffset;
            // if there is a gap between the relative timeline position and the offset of the ad break
            // a content block needs to be added

            if (adBreakOffsetMs > relativeTimelinePositionMs) {

                long contentBlockDuration = adBreakOffsetMs - relativeTimelinePositionMs;
                long contentBlockOffset = relativeTimelinePositionMs + adsOffset;
                addContentBlock(contentBlockDuration, contentBlockOffset, relativeTimelinePositionMs);
                // update relative timeline position
                relativeTimelinePositionMs += contentBlockDuration;
            }

            addAdBreak(ssaiAdBreak, adBreakOffsetMs);
            adsOffset += ssaiAdBreak.getDuration();
        }

        // verify if the relative timeline position is in par with the content length
        if (relativeTimelinePositionMs < mContentLength) {
            // create a leftover content block because there is a distance between the offsets and the content length
            long contentBlockDuration = mContentLength - relativeTimelinePositionMs;
            // The trailing content sits after all ads. In the example, it starts at payload 55000
            // and relative 30000 and lasts 30000.
            long contentBlockOffset = relativeTimelinePositionMs + adsOffset;
            addContentBlock(contentBlockDuration, contentBlockOffset, relativeTimelinePositionMs);
        }

    }

    private void addAdBreak(com.brightcove.ssai.ad.AdBreak adBreak, long relativeOffset) {

        TimelineBlock lastBlock = mBlockList.peekLast();
        // Consecutive breaks at the same content position join one pod instead of forming separate
        // ad blocks.
        boolean isLastBlockAd = (lastBlock != null &&
                lastBlock.isAd() &&
                lastBlock.getRelativeOffset() == relativeOffset);

        if (isLastBlockAd) {
            lastBlock.getAdPod().addAdBreak(adBreak);
        } else {
            AdPod adPod = AdPod.create(relativeOffset);
            adPod.addAdBreak(adBreak);

            AdBlock adBlock = new AdBlock(adPod);
            mBlockList.add(adBlock);
        }
    }

    private void addContentBlock(long contentDuration, long absoluteOffset, long relativeOffset) {
        ContentBlock contentBlock = ContentBlock.create(contentDuration, absoluteOffset, relativeOffset);
        mBlockList.addLast(contentBlock);
    }

    private List<Long> calculateAdMarkers() {
        Set<Long> adMarkerOrderedSet = new TreeSet<>();
        for (TimelineBlock block : mBlockList) {
            if (block.isAd()) {
                long relativeOffset = block.getRelativeOffset();
                // Skips a pre-roll at 0 and any pod at or past the content end. The TreeSet
                // removes duplicates and sorts ascending.
                if (relativeOffset != 0 && relativeOffset < getContentLength()) {
                    adMarkerOrderedSet.add(block.getRelativeOffset());
                }
            }
        }
        return new ArrayList<>(adMarkerOrderedSet);
    }

    @Override
    List<TimelineBlock> getBlockList() {
        return new ArrayList<>(mBlockList);
    }

    private class SortByAbsoluteOffset implements Comparator<AdBreak> {


        @Override
        public int compare(AdBreak o1, AdBreak o2) {
            // Orders breaks ascending by time offset, and equal offsets compare as 0.
            int compare = 0;
            if (o1.getTimeOffsetUs() < o2.getTimeOffsetUs()) {
                compare = -1;
            } else if (o1.getTimeOffsetUs() > o2.getTimeOffsetUs()) {
                compare = 1;
            }
            return compare;
        }
    }
}
