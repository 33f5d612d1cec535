/*
 * Keeps a growing timeline for live-style streams as a deque of blocks that starts as one open
 * content block. Player window updates and ad pods found during playback are passed to a
 * DynamicTimelineUpdater, which resizes the last block or appends new blocks through addBlock.
 * This class then re-sums the cached content and total lengths that the inherited lookups rely on.
 * A pod that overlaps an existing ad block is merged into that block instead of being added as a
 * new one.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

class DynamicTimeline extends AbstractTimeline {

    /**
     * Blocks in timeline order. New blocks are only ever appended at the tail, so the last block
     * is the one a window update resizes or follows.
     */
    private Deque<TimelineBlock> mBlockList = new ArrayDeque<>();
    private DynamicTimelineUpdater mDynamicTimelineUpdater;
    private long mContentLength;
    private long mTotalLength;

    DynamicTimeline(SSAIWrapper ssaiWrapper) {
        super(ssaiWrapper);

        ContentBlock contentBlock = ContentBlock.createDynamicBlock();
        mBlockList.add(contentBlock);
        mDynamicTimelineUpdater = new DynamicTimelineUpdater();
    }

    @Override
    List<TimelineBlock> getBlockList() {
        // Returns a copy, so the inherited searches iterate over a snapshot while the updater
        // appends to the live deque.
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mTotalLength;
    }

    @Override
    public List<Long> getAdMarkerPositions() {
        return new ArrayList<>();
    }

    @Override
    public void updatePlayableWindow(long minimumPlayheadPosition, long maximumPlayheadPosition) {
        // The updater reads getTotalLength before the lengths are recomputed, so its zero check
        // sees the state from before this call. The recompute has to come after it.
        mDynamicTimelineUpdater.updateLastBlockDuration(this, mBlockList.getLast(), minimumPlayheadPosition, maximumPlayheadPosition);
        updateLengthValues();
    }

    @Override
    public void notifyTimedAdPodFound(AdPod newAdPod) {

        Objects.requireNonNull(newAdPod, "AdPod must not be null");

        Optional<TimelineBlock> blockOptional = findCollidingTimelineBlockWithAdPod(mBlockList, newAdPod);
        // The collision search only ever returns ad blocks, so a present value is merged into that
        // block. Lengths are not re-summed on this path.
        if (blockOptional.isPresent() && blockOptional.get().isAd()) {
            mDynamicTimelineUpdater.updateAdBlock(blockOptional.get(), newAdPod);
        } else {
            mDynamicTimelineUpdater.addNewAdBlock(this, newAdPod);
            updateLengthValues();
        }

    }

    /**
     * Sums the durations from scratch. For example, content 20000, ad 30000 and content 10000 give
     * a content length of 30000 and a total of 60000.
     */
    private void updateLengthValues() {

        mContentLength = 0;
        mTotalLength = 0;

        for (TimelineBlock block : mBlockList) {
            if (!block.isAd()) {
                mContentLength += block.getDuration();
            }
            mTotalLength += block.getDuration();
        }

    }

    @Override
    public void reset() {
        mBlockList.clear();
        // The fresh block replaces everything, so the next window update can re-anchor it when the
        // total comes out as zero.
        mBlockList.add(ContentBlock.createDynamicBlock());

        updateLengthValues();
    }

    void addBlock(TimelineBlock timelineBlock) {
        mBlockList.add(timelineBlock);
    }

    private Optional<TimelineBlock> findCollidingTimelineBlockWithAdPod(Deque<TimelineBlock> blockList, AdPod adPod) {

        long adPodStart = adPod.getAbsoluteStartPosition();
        long adPodEnd = adPod.getAbsoluteEndPosition();
        TimelineBlock collidingAdBlock = null;

        for (TimelineBlock block : blockList) {

            if (!block.isAd()) {
                continue;
            }

            long blockStart = block.getAbsoluteOffset();
            long blockEnd = block.getAbsoluteOffset() + block.getDuration();
            // The range is inclusive, so a pod whose start or end touches either edge of an ad
            // block counts as colliding. The first such block in order wins.
            boolean isAdPodStartColliding = (adPodStart >= blockStart && adPodStart <= blockEnd);
            boolean isAdPodEndColliding = (adPodEnd >= blockStart && adPodEnd <= blockEnd);

            if (isAdPodStartColliding || isAdPodEndColliding) {
                collidingAdBlock = block;
                break;
            }

        }

        return new Optional<>(collidingAdBlock);
    }

}
