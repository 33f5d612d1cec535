package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Clicks of one creative: a click-through plus click-tracking and custom-click lists. The
 * factories fix the ad type.
 */
public class CreativeClicks {

    private final Ad.Type mAdType;
    private final Click mClickThrough;
    private final List<Click> mClickTrackingList;
    private final List<Click> mCustomClickList;

    /**
     * Creates a {@code CreativeClicks} of type LINEAR.
     *
     * @param clickThrough the click through of the creative
     * @param clickTrackingList the click tracking events of the creative
     * @param customClickList the custom clicks of the creative
     * @return the created {@code CreativeClicks}
     */
    static CreativeClicks createVideoClicks(@NonNull Click clickThrough,
                                            @NonNull List<Click> clickTrackingList,
                                            @NonNull List<Click> customClickList) {
        return new CreativeClicks(Ad.Type.LINEAR, clickThrough, clickTrackingList, customClickList);
    }

    /**
     * Creates a {@code CreativeClicks} of type COMPANION.
     *
     * @param clickThrough the click through of the creative
     * @param clickTrackingList the click tracking events of the creative
     * @return the created {@code CreativeClicks}
     */
    static CreativeClicks createCompanionClicks(@NonNull Click clickThrough,
                                                @NonNull List<Click> clickTrackingList) {
        // Companions never carry custom clicks. An empty list keeps getCustomClickList non-null.
        return new CreativeClicks(Ad.Type.COMPANION, clickThrough, clickTrackingList,
                Collections.<Click>emptyList());
    }

    /**
     * Constructor for a {@code CreativeClicks}
     */
    private CreativeClicks(@NonNull Ad.Type adType,
                           @NonNull Click clickThrough,
                           @NonNull List<Click> clickTrackingList,
                           @NonNull List<Click> customClickList) {
        mAdType = adType;
        mClickThrough = clickThrough;
        // Copies the lists, so later changes to the caller's lists are not seen. Getters return
        // unmodifiable views, so the copies cannot be changed from outside either.
        mClickTrackingList = new ArrayList<>(clickTrackingList);
        mCustomClickList = new ArrayList<>(customClickList);
    }

    /**
     * Returns the click through of the creative.
     *
     * @return the click through of the creative
     */
    @NonNull
    public Click getClickThrough() {
        return mClickThrough;
    }

    /**
     * Returns the click tracking events of the creative.
     *
     * @return an immutable list of click tracking events
     */
    @NonNull
    public List<Click> getClickTrackingList() {
        return Collections.unmodifiableList(mClickTrackingList);
    }

    /**
     * Returns the custom clicks of the creative.
     *
     * @return an immutable list of custom clicks
     */
    @NonNull
    public List<Click> getCustomClickList() {
        return Collections.unmodifiableList(mCustomClickList);
    }

    /**
     * @return the creative's ad type -- one of {@link Ad.Type#LINEAR} or
     * {@link Ad.Type#COMPANION}
     */
    public Ad.Type getAdType() {
        return mAdType;
    }

}
