/*
 * Applies changes to a DynamicTimeline's blocks: stretching the final block to the end of the live
 * window, splitting a content block to insert a newly found ad pod, and refreshing an ad block
 * when a re-reported pod matches it. Pods are compared break by break at one-second granularity. A
 * match is then handed to a merge strategy that swaps slate placeholders for real ad breaks. The
 * class keeps no timeline state of its own, and the caller recomputes lengths afterwards.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.Collection;
import java.util.Iterator;

final class DynamicTimelineUpdater {

    /**
     * Divisor used to round millisecond values to the nearest whole second in the equivalence
     * checks.
     */
    private static final long MILLISECONDS_PER_SECOND = 1000L;
    private MergeStrategy<AdPod> adPodMergeStrategy;

    DynamicTimelineUpdater() {
        adPodMergeStrategy = new ReplaceAdPlaceholderAdPodStrategy();
    }

    void updateAdBlock(TimelineBlock foundBlock, AdPod newAdPod) {
        if (foundBlock.isAd()) {
            AdPod existingAdPod = foundBlock.getAdPod();
            if (areAdPodsEquivalent(existingAdPod, newAdPod)) {
                // An empty result means no break was replaced, so the block keeps its current pod.
                Optional<AdPod> mergedAdPodOptional = adPodMergeStrategy.merge(existingAdPod, newAdPod);
                if (mergedAdPodOptional.isPresent()) {
                    foundBlock.updateAdPod(mergedAdPodOptional.get());
                }
            }
        }
    }

    void addNewAdBlock(DynamicTimeline timeline, AdPod newAdPod) {

        // Looks up the block that holds the pod's start. If no block is found, nothing is added.
        TimelineBlock foundBlock = timeline.getTimelineBlockAt(newAdPod.getAbsoluteStartPosition());
        if (foundBlock != null) {

            long lastBlockEndPosition = foundBlock.getAbsoluteOffset() + foundBlock.getDuration();
            // The found block is cut so it ends where the pod starts. For example, a block at 0
            // lasting 60000 and a pod from 20000 to 50000 shrink the block to 20000, append the ad
            // block, and leave 10000 of content for a new block at 50000.
            long lastBlockDuration = newAdPod.getAbsoluteStartPosition() - foundBlock.getAbsoluteOffset();
            foundBlock.updateDuration(lastBlockDuration);

            // add new ad block with the ad pod
            timeline.addBlock(new AdBlock(newAdPod, true));

            // add new content block if there is leftover content duration
            if (newAdPod.getAbsoluteEndPosition() < lastBlockEndPosition) {
                // The remainder's content-relative offset is the pod's relative start, because ad
                // time does not advance the content position.
                ContentBlock newBlock = ContentBlock.createDynamicBlock();
                newBlock.updateRelativeOffset(newAdPod.getRelativeStartPosition());
                newBlock.updateAbsoluteOffset(newAdPod.getAbsoluteEndPosition());
                newBlock.updateDuration(lastBlockEndPosition - newAdPod.getAbsoluteEndPosition());

                timeline.addBlock(newBlock);
            }
        }
    }

    void updateLastBlockDuration(DynamicTimeline dynamicTimeline,
                                 TimelineBlock lastBlock,
                                 long minimumPlayheadPosition,
                                 long maximumPlayheadPosition) {

        // if the last block is an ad and the playable window extends past its end, add a content block
        if (lastBlock.isAd()) {
            // The content after the ad starts where the ad ends and keeps the ad's relative
            // offset. For example, an ad at 60000 lasting 30000 with a window maximum of 100000
            // adds content at 90000 lasting 10000.
            long lastAdBlockEndPosition = lastBlock.getAbsoluteOffset() + lastBlock.getDuration();
            if (maximumPlayheadPosition > lastAdBlockEndPosition) {

                ContentBlock contentBlock = ContentBlock.createDynamicBlock();
                contentBlock.updateAbsoluteOffset(lastAdBlockEndPosition);
                contentBlock.updateDuration(maximumPlayheadPosition - lastAdBlockEndPosition);
                contentBlock.updateRelativeOffset(lastBlock.getRelativeOffset());

                dynamicTimeline.addBlock(contentBlock);
            }
        } else {

            // The total is the cached value from before this update, so zero marks a block that
            // has not been sized yet (new or after reset), and both of its offsets are anchored at
            // the window start. For example, a window of 5000 to 65000 gives offsets of 5000 and a
            // duration of 60000.
            if (dynamicTimeline.getTotalLength() == 0) {
                lastBlock.updateAbsoluteOffset(minimumPlayheadPosition);
                lastBlock.updateRelativeOffset(minimumPlayheadPosition);
            }
            // Later calls only move the end, stretching the duration from the fixed start to the
            // window maximum.
            long blockDuration = maximumPlayheadPosition - lastBlock.getAbsoluteOffset();
            lastBlock.updateDuration(blockDuration);
        }

    }

    boolean areAdPodsEquivalent(AdPod existingAdPod, AdPod newAdPod) {

        boolean isEqual = true;

        Collection<AdBreak> existingAdBreakList = existingAdPod.getAdBreakList();
        Collection<AdBreak> newAdBreakList = newAdPod.getAdBreakList();

        // Different break counts mean the pods are not equivalent. When the counts match, the two
        // iterators advance in lockstep without running out.
        if (existingAdBreakList.size() == newAdBreakList.size()) {

            Iterator<AdBreak> existingAdBreakIterator = existingAdBreakList.iterator();
            Iterator<AdBreak> newAdBreakIterator = newAdBreakList.iterator();

            while (existingAdBreakIterator.hasNext()) {
                AdBreak existingAdBreak = existingAdBreakIterator.next();
                AdBreak newAdBreak = newAdBreakIterator.next();

                if (!hasSameNumberOfAds(existingAdBreak, newAdBreak)
                        || !hasSameDurationInSeconds(existingAdBreak, newAdBreak)
                        || !hasSameStartPositionInSeconds(existingAdBreak, newAdBreak)) {
                    isEqual = false;
                    break;
                }

            }

        } else {
            isEqual = false;
        }

        return isEqual;
    }

    private boolean hasSameNumberOfAds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        return existingAdBreak.getAds().size() ==  newAdBreak.getAds().size();
    }

    private boolean hasSameDurationInSeconds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        // Rounding to the nearest second tolerates sub-second drift: 29600 and 30400 ms both give
        // 30, while 29400 gives 29. The same rounding applies to start positions below.
        long existingAdBreakDurationSeconds = Math.round(existingAdBreak.getDuration() / (float) MILLISECONDS_PER_SECOND);
        long newAdBreakDurationSeconds = Math.round(newAdBreak.getDuration() / (float) MILLISECONDS_PER_SECOND);
        return existingAdBreakDurationSeconds ==  newAdBreakDurationSeconds;
    }

    private boolean hasSameStartPositionInSeconds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        long existingAdBreakStartPositionSeconds = Math.round(existingAdBreak.getAbsoluteStartPosition() / (float) MILLISECONDS_PER_SECOND);
        long newAdBreakStartPositionSeconds = Math.round(newAdBreak.getAbsoluteStartPosition() / (float) MILLISECONDS_PER_SECOND);
        return existingAdBreakStartPositionSeconds ==  newAdBreakStartPositionSeconds;
    }
}
