package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.iab.vast.BaseClick;
import com.brightcove.iab.vast.ClickTracking;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.CompanionClickTracking;
import com.brightcove.iab.vast.CustomClick;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps the VAST creatives of one ad, with its absolute start position, to an SSAI Creative. End
 * positions never exceed the payload length given at construction.
 */
class CreativeMapper implements Function2<List<com.brightcove.iab.vast.Creative>, Long, com.brightcove.ssai.ad.Creative> {

    private static final String TAG = CreativeMapper.class.getSimpleName();
    /**
     * Upper bound for every end position, in the same unit as the positions (milliseconds).
     */
    private final long mPayloadLength;

    /**
     * Constructor for a {@code CreativeMapper}
     *
     * @param payloadLength the payload length
     */
    CreativeMapper(long payloadLength) {
        mPayloadLength = payloadLength;
    }

    @Override
    public com.brightcove.ssai.ad.Creative apply(@NonNull List<com.brightcove.iab.vast.Creative> creatives,
                                                 @NonNull Long absoluteStartPosition) {
        CreativeType ssaiLinear;
        final Linear linear = findLinearCreative(creatives);
        // Without a linear creative the result holds CreativeType.UNSUPPORTED, and companions are
        // skipped below, so such a Creative has none.
        if (linear == null) {
            ssaiLinear = CreativeType.UNSUPPORTED;
        } else {
            ssaiLinear = mapLinear(linear, absoluteStartPosition);
        }

        List<CreativeType<?>> companions = Collections.emptyList();
        // Companions take their start, end and skip offset from the linear, so they are only
        // mapped when a real linear exists. The sentinel is compared by identity.
        if (ssaiLinear != CreativeType.UNSUPPORTED) {
            final CompanionAds companionAds = findCompanionAds(creatives);
            if (companionAds != null) {
                companions = mapCompanionAds(companionAds, ssaiLinear);
            }
        }

        return Creatives.create(ssaiLinear, companions);
    }

    /**
     * Finds {@link Linear} in a list of VAST {@link com.brightcove.iab.vast.Creative}
     *
     * @param creatives the list of {@code Creative}
     * @return the {@code Linear} if found, {@code null} otherwise
     */
    private Linear findLinearCreative(List<com.brightcove.iab.vast.Creative> creatives) {
        Linear linear = null;
        // The scan does not stop at the first match. When several LINEAR creatives exist, the last
        // one wins.
        for (final com.brightcove.iab.vast.Creative vastCreative : creatives) {
            if (vastCreative.getType() == com.brightcove.iab.vast.Creative.Type.LINEAR) {
                linear = vastCreative.getLinear();
            }
        }

        return linear;
    }

    /**
     * Finds {@link CompanionAds} in a list of VAST {@link com.brightcove.iab.vast.Creative}
     *
     * @param creatives the list of {@code Creative}
     * @return the {@code CompanionAds} if found, {@code null} otherwise
     */
    private CompanionAds findCompanionAds(List<com.brightcove.iab.vast.Creative> creatives) {
        CompanionAds companionAds = null;
        // As with the linear, the last COMPANION_ADS entry wins.
        for (final com.brightcove.iab.vast.Creative vastCreative : creatives) {
            if (vastCreative.getType() == com.brightcove.iab.vast.Creative.Type.COMPANION_ADS) {
                companionAds = vastCreative.getCompanionAds();
            }
        }

        return companionAds;
    }

    /**
     * Maps a {@link Linear} to a {@link CreativeType} of type linear.
     *
     * @param linear the linear to be mapped.
     * @param absoluteStartPosition the start position of the linear.
     * @return the mapped linear.
     */
    private CreativeType mapLinear(@NonNull final Linear linear, final long absoluteStartPosition) {
        // VAST duration is in microseconds. Integer division truncates, e.g. 15_500_700 us gives
        // 15_500 ms.
        final long duration = linear.getDurationUs() / 1000;
        final long skipOffset = linear.getSkipoffsetAsPosition();
        // Null when the linear has no click-through.
        final CreativeClicks creativeClicks = mapVideoClicks(linear.getVideoClicks());
        long absoluteEndPosition = absoluteStartPosition + duration;
        // Clamp to the payload: start 50_000 plus duration 15_000 gives 65_000, which becomes
        // 60_000 with a payload of 60_000. The creative's duration then reads 10_000.
        if (absoluteEndPosition > mPayloadLength) {
            absoluteEndPosition = mPayloadLength;
        }
        final Multimap<TrackingType, TrackingEvent> trackingMultimap =
                mapTrackingEvents(linear.getTrackingEvents());

        return CreativeTypes.createLinear(absoluteStartPosition, absoluteEndPosition, skipOffset,
                trackingMultimap, creativeClicks, linear);
    }

    /**
     * Maps a {@link CompanionAds} to {@code List<CreativeType>}.
     *
     * @param companionAds the companion ads to be mapped.
     * @param ssaiLinear the linear {@code CreativeType} associated with the companion ads.
     * @return a list of mapped companion ad types.
     */
    private List<CreativeType<?>> mapCompanionAds(@NonNull final CompanionAds companionAds,
                                                  final CreativeType ssaiLinear) {
        List<Companion> vastCompanionList = companionAds.getCompanionList();
        List<CreativeType<?>> companions = Collections.emptyList();
        // A null or empty VAST list yields an immutable empty list.
        if (vastCompanionList != null && !vastCompanionList.isEmpty()) {
            companions = new ArrayList<>();
            for (final Companion companion : vastCompanionList) {
                // Companions without a static resource are dropped, so the companion count can be
                // lower than the VAST list size.
                if (companion.getStaticResource() != null) {
                    // Every companion shares the linear's time window and skip offset.
                    CreativeType creativeType =
                            mapCompanion(companion, ssaiLinear.getSkipOffset(),
                                    ssaiLinear.getAbsoluteStartPosition(),
                                    ssaiLinear.getAbsoluteEndPosition());
                    companions.add(creativeType);
                }
            }
        }

        return companions;
    }

    /**
     * Maps a {@link Companion} to a {@link CreativeType} of type companion.
     *
     * @param vastCompanion the companion to map.
     * @param skipOffset the skip offset of the companion (derived from the linear).
     * @param absoluteStartPosition the start position of the companion (derived from the linear).
     * @param absoluteEndPosition the end position of the companion (derived from the linear).
     * @return a mapped {@code CreativeType}.
     */
    private CreativeType mapCompanion(Companion vastCompanion,
                                      long skipOffset,
                                      long absoluteStartPosition,
                                      long absoluteEndPosition) {
        // getStaticResource is non-null here because mapCompanionAds only passes companions that
        // have one.
        URI uri = vastCompanion.getStaticResource().getTextAsUri();
        Multimap<TrackingType, TrackingEvent> trackingMultimap =
                mapTrackingEvents(vastCompanion.getTrackingEvents());
        CreativeClicks creativeClicks = mapCompanionClicks(vastCompanion);

        return CreativeTypes.createCompanion(absoluteStartPosition, absoluteEndPosition,
                skipOffset, uri, trackingMultimap, creativeClicks, vastCompanion);
    }

    /**
     * Maps click through and click tracking from a {@link Companion} to a {@link CreativeClicks}.
     *
     * @param vastCompanion the companion to be mapped.
     * @return the mapped creative clicks
     */
    private CreativeClicks mapCompanionClicks(Companion vastCompanion) {
        CreativeClicks creativeClicks = null;
        // Without a click-through URI the companion gets null clicks, even if click-tracking
        // entries exist.
        final URI uri = vastCompanion.getCompanionClickThroughAsUri();
        if (uri != null) {
            // A companion click-through has no ID, so ClickBase stores "".
            final Click clickThrough = new ClickBase(Click.Type.CLICK_THROUGH, null, uri);
            final List<Click> clickTrackingList = new ArrayList<>();
            for (final CompanionClickTracking clickTracking :
                 vastCompanion.getCompanionClickTrackingList()) {
                // Null entries are skipped, so the list holds no nulls.
                if (clickTracking != null) {
                    clickTrackingList.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
                }
            }

            creativeClicks = CreativeClicks.createCompanionClicks(clickThrough, clickTrackingList);
        }

        return creativeClicks;
    }

    /**
     * Maps {@link VideoClicks} to a {@link CreativeClicks}.
     *
     * @param videoClicks the {@code VideoClicks} to be mapped
     * @return the mapped {@code CreativeClicks}
     */
    private CreativeClicks mapVideoClicks(VideoClicks videoClicks) {
        CreativeClicks creativeClicks = null;
        // A linear without a click-through gets null clicks, and its tracking and custom clicks
        // are discarded.
        if (videoClicks != null && videoClicks.getClickThrough() != null) {
            final Click clickThrough =
                    mapClick(Click.Type.CLICK_THROUGH, videoClicks.getClickThrough());
            final List<Click> clickTrackingList = new ArrayList<>();
            for (final ClickTracking clickTracking : videoClicks.getClickTrackingList()) {
                if (clickTracking != null) {
                    clickTrackingList.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
                }
            }

            final List<Click> customClickList = new ArrayList<>();
            for (final CustomClick customClick : videoClicks.getCustomClick()) {
                // Null entries are skipped here too.
                if (customClick != null) {
                    customClickList.add(mapClick(Click.Type.CUSTOM_CLICK, customClick));
                }
            }

            creativeClicks = CreativeClicks.createVideoClicks(clickThrough, clickTrackingList,
                    customClickList);
        }

        return creativeClicks;
    }

    /**
     * Maps a {@link BaseClick} to {@link Click}
     *
     * @param clickType the type of the click
     * @param baseClick the base click to map
     * @return an instance of {@code Click}
     */
    private Click mapClick(Click.Type clickType, BaseClick baseClick) {
        String id = baseClick.getId();
        URI uri = baseClick.getTextAsUri();

        return new ClickBase(clickType, id, uri);
    }

    /**
     * Maps the {@link Tracking} in a {@link Linear} or {@link Companion} to a {@link Multimap} of
     * {@link TrackingEvent}. Progress events are only kept when they carry an offset.
     *
     * @param vastTracking the VAST tracking to extract the events from.
     * @return A {@code Multimap} containing {@code TrackingEvent} mapped by the {@code TrackingType}.
     */
    private Multimap<TrackingType, TrackingEvent> mapTrackingEvents(List<Tracking> vastTracking) {
        Multimap<TrackingType, TrackingEvent> trackingMultimap = new Multimap<>();

        // Entries without a URI are dropped. Progress entries are also dropped when their offset
        // is -1 (absent).
        for (final Tracking tracking : vastTracking) {
            TrackingType creativeTrackingType = mapTrackingType(tracking.getEventAsEnum());

            if (tracking.getTextAsUri() != null) {
                // Every type, including UNSUPPORTED, can receive several events.
                if (creativeTrackingType == TrackingType.PROGRESS) {
                    if (tracking.getOffsetUs() != -1) {
                        // Offset converted from microseconds to milliseconds, e.g. 5_000_000 us
                        // gives 5_000 ms.
                        TrackingEvent event = TrackingEvent.create(tracking.getTextAsUri(),
                                tracking.getOffsetUs() / 1000, tracking);
                        trackingMultimap.put(creativeTrackingType, event);
                    }
                } else {
                    TrackingEvent event = TrackingEvent.create(tracking.getTextAsUri(), tracking);
                    trackingMultimap.put(creativeTrackingType, event);
                }
            }
        }

        return trackingMultimap;
    }

    /**
     * Maps a {@link Tracking.Type} to an {@link TrackingType}
     *
     * @param vastEvent the type of the {@code Tracking.Type} to map.
     * @return an instance of {@code TrackingType}
     */
    private TrackingType mapTrackingType(Tracking.Type vastEvent) {
        // One-to-one mapping. A null vastEvent throws NullPointerException, and any constant not
        // listed falls to UNSUPPORTED.
        switch (vastEvent) {
            case UNSUPPORTED:
                return TrackingType.UNSUPPORTED;
            case CREATIVE_VIEW:
                return TrackingType.CREATIVE_VIEW;
            case START:
                return TrackingType.START;
            case FIRST_QUARTILE:
                return TrackingType.FIRST_QUARTILE;
            case MIDPOINT:
                return TrackingType.MIDPOINT;
            case THIRD_QUARTILE:
                return TrackingType.THIRD_QUARTILE;
            case COMPLETE:
                return TrackingType.COMPLETE;
            case PROGRESS:
                return TrackingType.PROGRESS;
            case PAUSE:
                return TrackingType.PAUSE;
            case RESUME:
                return TrackingType.RESUME;
            case SKIP:
                return TrackingType.SKIP;
            case FULLSCREEN:
                return TrackingType.FULLSCREEN;
            case EXIT_FULLSCREEN:
                return TrackingType.EXIT_FULLSCREEN;
            default:
                return TrackingType.UNSUPPORTED;
        }
    }

}
