/*
 * Holds one ad break: an id, absolute start and end positions, and an ordered sequence of ads,
 * with lookups by position. The collection factories copy the given ads into a new deque. The
 * slate factory builds a break around one slate ad spanning the same range. The generic factory
 * hands the raw input and the ads offset to a mapper such as AdBreakMapper.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.util.functional.Function2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public class AdBreak {

    private String mId;

    private long mStartPosition;

    private long mEndPosition;

    private Deque<Ad> mAds;

    public static <T> AdBreak create(Long adsOffset, T input, Function2<T, Long, AdBreak> mapper) throws Exception {
        return mapper.apply(input, adsOffset);
    }

    public static AdBreak create(long startPosition, long endPosition, Collection<Ad> ads) {
        return new AdBreak("", startPosition, endPosition, new ArrayDeque<Ad>(ads));
    }

    public static AdBreak create(String id, long startPosition, long endPosition, Collection<Ad> ads) {
        return new AdBreak(id, startPosition, endPosition, new ArrayDeque<Ad>(ads));
    }

    public static AdBreak createSlate(long absoluteStartPositionMs, long absoluteEndPositionMs) {
        Ad slateAd = new SlateAd(absoluteStartPositionMs, absoluteEndPositionMs);
        Deque<Ad> slateDeque = new ArrayDeque<>();
        slateDeque.add(slateAd);
        return new AdBreak(
                "",
                absoluteStartPositionMs,
                absoluteEndPositionMs,
                slateDeque
        );
    }

    private AdBreak(String id, long startPosition, long endPosition, Deque<Ad> ads) {
        mId = id;
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mAds = ads;
    }

    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }

    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }

    public long getDuration() {
        return mEndPosition - mStartPosition;
    }

    public String getId() {
        return mId;
    }

    /**
     * A read-only view over the break's own deque: it reflects the ads but does not let callers
     * change them.
     */
    public Collection<Ad> getAds() {
        return Collections.unmodifiableCollection(mAds);
    }

    /**
     * Both bounds are inclusive and the loop keeps the last match, so at a shared boundary the
     * later ad wins. Example: with ads at 0 to 5000 and 5000 to 12000 ms, position 5000 returns
     * the second ad; a position outside every ad returns null.
     */
    public Ad<?> getAdAt(long currentAbsolutePosition) {
        Ad currentAd = null;
        for (Ad ad : mAds) {
            if (currentAbsolutePosition >= ad.getAbsoluteStartPosition()
                    && currentAbsolutePosition <= ad.getAbsoluteEndPosition()) {
                currentAd = ad;
            }
        }
        return currentAd;
    }

    /**
     * Whether or not the SSAI ad break is a Slate.
     *
     * @return true if the break contains a slate Ad, false otherwise.
     */
    public boolean isSlate() {
        // Stops at the first slate ad; a break with no ads is not a slate.
        boolean isSlate = false;
        for (Ad ad : getAds()) {
            if (ad.getCategory() == Ad.Category.SLATE) {
                isSlate = true;
                break;
            }
        }
        return isSlate;
    }
}
