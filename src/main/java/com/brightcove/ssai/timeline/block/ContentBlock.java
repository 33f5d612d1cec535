/*
 * Timeline block for a stretch of main content, built only through the static factories. Duration
 * and offsets are stored directly rather than derived from a pod. The update methods change them
 * only on blocks made dynamic. isAd is always false, whatever pod is attached.
 */
package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

public class ContentBlock implements TimelineBlock {

  private long mDurationMs;
  private long mAbsoluteOffsetMs;
  private long mRelativeOffsetMs;
  private boolean mIsDynamic;
  private AdPod mAdPod;

  public static ContentBlock create(long duration, long absoluteOffset, long relativeOffset) {
    // Without a caller-supplied pod, the block gets one from AdPod.create(-1), and the block is
    // not dynamic, so its values are fixed.
    return new ContentBlock(duration, absoluteOffset, relativeOffset, AdPod.create(-1), false);
  }

  public static ContentBlock create(long duration, long absoluteOffset, long relativeOffset, AdPod adPod) {
    return new ContentBlock(duration, absoluteOffset, relativeOffset, adPod, false);
  }

  /**
   * Starts with zero duration and offsets. Because it is marked dynamic, the update methods are
   * the only way to give it real values afterwards.
   */
  public static ContentBlock createDynamicBlock() {
    return new ContentBlock(0, 0, 0, AdPod.create(-1), true);
  }

  private ContentBlock(long duration, long absoluteOffset, long relativeOffset, AdPod adPod, boolean isDynamic) {
    mDurationMs = duration;
    mAbsoluteOffsetMs = absoluteOffset;
    mRelativeOffsetMs = relativeOffset;
    mIsDynamic = isDynamic;
    mAdPod = adPod;
  }

  @Override
  public boolean isAd() {
    return false;
  }

  @Override
  public AdPod getAdPod() {
    return mAdPod;
  }

  @Override
  public long getDuration() {
    return mDurationMs;
  }

  @Override
  public long getAbsoluteOffset() {
    return mAbsoluteOffsetMs;
  }

  @Override
  public long getRelativeOffset() {
    return mRelativeOffsetMs;
  }

  @Override
  public boolean isDynamic() {
    return mIsDynamic;
  }

  /**
   * This and the two offset setters only write when the block is dynamic; values are taken as
   * given, with no range check.
   */
  @Override
  public void updateDuration(long duration) {
    if (mIsDynamic) {
      mDurationMs = duration;
    }
  }

  @Override
  public void updateAbsoluteOffset(long absoluteOffset) {
    if (mIsDynamic) {
      mAbsoluteOffsetMs = absoluteOffset;
    }
  }

  @Override
  public void updateRelativeOffset(long relativeOffset) {
    if (mIsDynamic) {
      mRelativeOffsetMs = relativeOffset;
    }
  }

  @Override
  public String toString() {
    return "ContentBlock{" +
        "mAdPod=" + mAdPod +
        ", mDurationMs=" + mDurationMs +
        ", mAbsoluteOffsetMs=" + mAbsoluteOffsetMs +
        ", mRelativeOffsetMs=" + mRelativeOffsetMs +
        ", mIsDynamic=" + mIsDynamic +
        ", isAd=" + isAd() +
        "}";
  }
}
