/*
 * Timeline block for an ad pod. Its duration and offsets are read from the pod on each call, so a
 * pod swapped in by updateAdPod changes them at once.
 */
package com.brightcove.ssai.timeline.block;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;

public class AdBlock implements TimelineBlock {

  private AdPod mAdPod;
  private final boolean mIsDynamic;

  public AdBlock(AdPod adPod) {
    this(adPod, false);
  }

  /**
   * A null pod is rejected here. isDynamic fixes for the block's lifetime whether updateAdPod may
   * replace the pod.
   */
  public AdBlock(AdPod adPod, boolean isDynamic) {
    mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
    mIsDynamic = isDynamic;
  }

  @Override
  public boolean isAd() {
    return true;
  }

  @Override
  public AdPod getAdPod() {
    return mAdPod;
  }

  @Override
  public long getDuration() {
    return mAdPod.getDuration();
  }

  @Override
  public long getAbsoluteOffset() {
    return mAdPod.getAbsoluteStartPosition();
  }

  @Override
  public long getRelativeOffset() {
    return mAdPod.getRelativeStartPosition();
  }

  /**
   * Is the metadata of this AdBlock dynamic?
   * 
   * @return true if the metadata can change for this AdBlock.
   */
  @Override
  public boolean isDynamic() {
    return mIsDynamic;
  }

  /**
   * Silently ignored for non-dynamic blocks. A dynamic block still rejects a null pod.
   */
  @Override
  public void updateAdPod(AdPod adPod) {
    if (mIsDynamic) {
      mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
    }
  }

  @Override
  public String toString() {
    return "AdBlock{" +
        "mAdPod=" + mAdPod +
        ", mDurationMs=" + getDuration() +
        ", mAbsoluteOffsetMs=" + getAbsoluteOffset() +
        ", mRelativeOffsetMs=" + getRelativeOffset() +
        ", mIsDynamic=" + isDynamic() +
        ", isAd=" + isAd() +
        "}";
  }
}
