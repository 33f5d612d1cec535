/*
 * One ad or content segment of the timeline. The update defaults do nothing, so a block changes
 * only where an implementation overrides them.
 */
package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

public interface TimelineBlock {
  boolean isAd();
  AdPod getAdPod();
  long getDuration();
  long getAbsoluteOffset();
  long getRelativeOffset();

  default boolean isDynamic() {
    return false;
  }

  default void updateDuration(long duration) {
  }

  default void updateAbsoluteOffset(long absoluteOffset) {
  }

  default void updateRelativeOffset(long relativeOffset) {
  }

  default void updateAdPod(AdPod adPod) {
  }
}
