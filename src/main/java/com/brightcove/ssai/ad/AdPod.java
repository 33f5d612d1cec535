/*
 * Groups ad breaks that play as one pod, keeps them in insertion order, and answers position
 * lookups across them. The pod's absolute start, end and duration come from the first and last
 * breaks, so breaks must be added in time order. An empty pod reports -1 for all three, and
 * empty() also sets the relative start to -1.
 */
package com.brightcove.ssai.ad;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public class AdPod {

    private final Deque<AdBreak> mAdBreakList;
    private long mRelativeStartPosition;

    public static AdPod empty() {
        return new AdPod(-1, new ArrayDeque<AdBreak>());
    }

    public boolean isEmpty() {
        return mAdBreakList.isEmpty();
    }

    public static AdPod create(long relativeStartPosition) {
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>());
    }

    public static AdPod create(long relativeStartPosition, Deque<AdBreak> adBreaks) {
        // Copies the given deque, so later changes to it do not reach the pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>(adBreaks));
    }

    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreaks) {
        mRelativeStartPosition = relativeStartPosition;
        mAdBreakList = adBreaks;
    }

    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }

    public void addAdBreak(AdBreak adBreak) {
        mAdBreakList.addLast(adBreak);
    }

    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }

    public long getAbsoluteStartPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    public long getAbsoluteEndPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition();
    }

    public long getDuration() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition()
                - mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    /**
     * Inclusive on both ends, and the last match wins, so a position where one break ends and the
     * next begins belongs to the later break; returns null when no break covers it.
     */
    public AdBreak getAdBreakAt(long absolutePosition) {
        AdBreak adBreakResult = null;
        for (AdBreak adBreak : mAdBreakList) {
            if (absolutePosition >= adBreak.getAbsoluteStartPosition()
                    && absolutePosition <= adBreak.getAbsoluteEndPosition()) {
                adBreakResult = adBreak;
            }
        }
        return adBreakResult;
    }

    public Ad<?> getAdAt(long absolutePosition) {
        AdBreak adBreak = getAdBreakAt(absolutePosition);
        if (adBreak != null) {
            return adBreak.getAdAt(absolutePosition);
        }
        return null;
    }
}
