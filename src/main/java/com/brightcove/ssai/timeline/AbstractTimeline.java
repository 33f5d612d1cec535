package com.brightcove.ssai.timeline;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for all timelines, it contains the logic necessary for common operations
 * and properties between different timeline implementations.
 */
abstract class AbstractTimeline implements Timeline {

    /**
     * Set once and never replaced, so getType() reports the type the wrapper held at construction
     * time.
     */
    private final SSAIWrapper mSSAIWrapper;

    AbstractTimeline(SSAIWrapper ssaiWrapper) {
        mSSAIWrapper = ssaiWrapper;
    }

    SSAIWrapper getSSAIWrapper() {
        return mSSAIWrapper;
    }

    @Override
    public Type getType() {
        return mSSAIWrapper.getTimelineType();
    }

    @Override
    public long getContentPlayheadPosition(long absolutePlayheadPosition) {
        return findContentPlayheadPositionMs(absolutePlayheadPosition);
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return verifyPlayheadPositionBelongsToAdBlock(playheadPositionMs);
    }

    @Override
    public long getRelativePlayheadPosition(long absolutePlayheadPositionMs) {
        return findRelativePosition(absolutePlayheadPositionMs);
    }

    @Override
    public long getAbsolutePlayheadPosition(long contentPlayheadPositionMs) {

        // Returned unchanged when no content block contains the capped position.
        long playheadPosition = -1;
        // Negative input stays at 0 and input past the content length is capped to it, so the
        // lookup below never sees an out-of-range position.
        long cappedPosition = 0L;

        if (contentPlayheadPositionMs >= 0) {
            if (contentPlayheadPositionMs > getContentLength()) {
                cappedPosition = getContentLength();
            } else {
                cappedPosition = contentPlayheadPositionMs;
            }
        }

        TimelineBlock block = findContentTimelineBlock(cappedPosition);

        if (block != null) {
            // Example: block at absolute 40000 ms and content offset 10000 ms, content position
            // 15000 ms, gives 40000 + (15000 - 10000) = 45000 ms.
            playheadPosition = (block.getAbsoluteOffset() + (cappedPosition - block.getRelativeOffset()));
        }

        return playheadPosition;
    }

    @Override
    public TimelineBlock getTimelineBlockAt(long playheadPosition) {
        return findTimelineBlock(playheadPosition);
    }

    @Override
    public AdPod getAdPodAt(long absolutePlayheadPosition) {
        AdPod adPod = null;
        TimelineBlock block = findTimelineBlock(absolutePlayheadPosition);
        if (block != null && block.isAd()) {
            adPod = block.getAdPod();
        }
        return adPod;
    }

    @Override
    public List<AdPod> getAdPods() {
        List<AdPod> adPods = new ArrayList<>();
        for (TimelineBlock block : getBlockList()) {
            if (block.isAd()) {
                adPods.add(block.getAdPod());
            }
        }
        return adPods;
    }

    /**
     * The lookups below stop at the first match, so the list must be in playback order.
     */
    abstract List<TimelineBlock> getBlockList();

    /**
     * Tries to find the {@link TimelineBlock} to which the argument position belongs to.
     * The position provided is absolute and therefore it will take into consideration both
     * content and ads to find the timeline block to which it belongs to.
     *
     * @param absolutePlayheadPositionMs is the absolute position in the timeline (in milliseconds)
     */
    private TimelineBlock findTimelineBlock(long absolutePlayheadPositionMs) {

        // Negative positions never match any block.
        if (absolutePlayheadPositionMs < 0) {
            return null;
        }

        TimelineBlock foundBlock = null;
        for (TimelineBlock block : getBlockList()) {

            long startLimit = block.getAbsoluteOffset();
            long endLimit = block.getDuration() + startLimit;
            boolean isTargetBetweenLimits =
                    (absolutePlayheadPositionMs >= startLimit && absolutePlayheadPositionMs < endLimit);
            // A block ending exactly at the total length matches any position. Positions at or
            // past the end therefore resolve to that block, as long as no earlier block matched
            // first.
            boolean isEndLimitSameAsTimelineLength = (endLimit == getTotalLength());

            if (isTargetBetweenLimits || isEndLimitSameAsTimelineLength) {
                foundBlock = block;
                break;
            }
        }

        return foundBlock;
    }

    /**
     * Tries to find the content {@link TimelineBlock} to which the argument position belongs to.
     * The position provided must be relative to the content and therefore it should not
     * include ads. If the argument is negative or bigger than the content length, it returns null.
     *
     * @param relativePlayheadPositionMs is the relative position in the timeline (in milliseconds)
     */
    private TimelineBlock findContentTimelineBlock(long relativePlayheadPositionMs) {

        // Null outside [0, content length], both ends inclusive.
        if (relativePlayheadPositionMs < 0 || relativePlayheadPositionMs > getContentLength()) {
            return null;
        }

        TimelineBlock foundBlock = null;
        for (TimelineBlock block : getBlockList()) {
            // Ad blocks take up no content time, so they are skipped.
            if (block.isAd()) {
                continue;
            }

            long start = block.getRelativeOffset();
            long endLimit = block.getDuration() + start;
            // The end is inclusive, so a position on the boundary between two content blocks
            // resolves to the earlier one. Example: the first block covers content 0 to 10000 ms
            // and an ad follows. Content 10000 maps to the first block's end, which is the
            // absolute start of the ad.
            boolean isTargetBetweenLimits =
                    (relativePlayheadPositionMs >= start && relativePlayheadPositionMs <= endLimit);

            if (isTargetBetweenLimits) {
                foundBlock = block;
                break;
            }
        }

        return foundBlock;
    }

    private boolean verifyPlayheadPositionBelongsToAdBlock(long playheadPositionMs) {
        TimelineBlock timelineBlock = findTimelineBlock(playheadPositionMs);
        return (timelineBlock != null && timelineBlock.isAd());
    }

    private long findContentPlayheadPositionMs(long absolutePlayheadPositionMs) {
        // 0 is returned when no block is found.
        long contentPlayheadPositionMs = 0L;
        TimelineBlock block = findTimelineBlock(absolutePlayheadPositionMs);
        if (block != null) {
            if (block.isAd()) {
                // Inside an ad, the content position is where the pod sits in the content.
                contentPlayheadPositionMs = block.getRelativeOffset();
            } else {
                // Example: absolute 45000 ms in a block at absolute 40000 ms and content offset
                // 10000 ms gives 15000 ms.
                contentPlayheadPositionMs = absolutePlayheadPositionMs
                        - block.getAbsoluteOffset() + block.getRelativeOffset();
            }
        }
        return contentPlayheadPositionMs;
    }

    private long findRelativePosition(long absolutePlayheadPositionMs) {

        TimelineBlock foundBlock = findTimelineBlock(absolutePlayheadPositionMs);
        long position = 0L; // not found logic case

        if (foundBlock != null) {
            if (foundBlock.isAd()) {
                long lowestAbsoluteOffset = foundBlock.getAbsoluteOffset();
                // Inside an ad this is the offset from the ad block's start, e.g. absolute 47000
                // ms in an ad starting at 40000 ms gives 7000 ms.
                position = absolutePlayheadPositionMs - lowestAbsoluteOffset;
            } else {
                position = getContentPlayheadPosition(absolutePlayheadPositionMs);
            }
        }

        return position;
    }

    private long findTimelineBlockDuration(long absolutePlayheadPositionMs) {
        TimelineBlock foundBlock = findTimelineBlock(absolutePlayheadPositionMs);
        long duration = 0L; // not found logic case

        if (foundBlock != null && foundBlock.isAd()) {
            duration = foundBlock.getDuration();
        }

        return duration;
    }

    /**
     * The next three are no-ops here. Only the dynamic timeline reacts to these events.
     */
    @Override
    public void updatePlayableWindow(long minimumPlayheadPosition, long maximumPlayheadPosition) {
    }

    @Override
    public void notifyTimedAdPodFound(AdPod adPod) {
    }

    @Override
    public void reset() {
    }
}
