/*
 * Maps one VAST ad to an SSAI Ad that starts at a given absolute position. It rejects non-InLine
 * ads with InvalidVMAPException, collects the impression and error URIs into a tracking multimap,
 * and builds a creative through Creatives and CreativeMapper. Only a linear creative yields a real
 * ad; any other result is Ads.invalid(), which AdBreakMapper drops.
 */
package com.brightcove.ssai.ad;

import com.brightcove.iab.vast.Impression;
import com.brightcove.iab.vast.InLine;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class AdMapper implements Function2<com.brightcove.iab.vast.Ad, Long, Ad> {

    /**
     * Created once per mapper with the payload length and reused for every ad.
     */
    private final CreativeMapper mCreativeMapper;

    AdMapper(long payloadLength) {
        mCreativeMapper = new CreativeMapper(payloadLength);
    }

    @Override
    public Ad apply(com.brightcove.iab.vast.Ad vastAd, Long adStartPosition) throws Exception {

        if (vastAd.getType() != com.brightcove.iab.vast.Ad.Type.IN_LINE) {
            throw new InvalidVMAPException("non-InLine adType is not supported");
        }

        // Non-InLine ads were rejected above, so the ad is InLine
        InLine inLine = vastAd.getInLine();

        // A missing id or title becomes an empty string.
        String id = vastAd.getId() == null ? "" : vastAd.getId();
        String title = inLine.getAdTitle() == null ? "" : inLine.getAdTitle();
        Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap = mapTrackingEvents(inLine);

        List<com.brightcove.iab.vast.Creative> vastCreatives = inLine.getCreatives();
        // An ad without a creative list is also returned as invalid.
        if (vastCreatives != null) {
            // Return valid ad only if the underlying creative is linear
            Creative<?> ssaiCreative = Creatives.create(adStartPosition, vastCreatives, mCreativeMapper);
            if (ssaiCreative.isLinear()) {
                return Ads.create(id, title, ssaiCreative, trackingMultimap, vastAd);
            }
        }

        return Ads.invalid();
    }

    /**
     * Impressions without a usable URI are skipped. The error URI, when present, is stored once
     * under ERROR, paired with the value of getError().
     */
    private Multimap<Ad.TrackingType, TrackingEvent> mapTrackingEvents(InLine inLine) {
        List<Impression> impressions = inLine.getImpressionList();
        Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap = new Multimap<>();
        for (Impression impression : impressions) {
            if (impression.getTextAsUri() != null) {
                trackingMultimap.put(
                        Ad.TrackingType.IMPRESSION,
                        TrackingEvent.create(impression.getTextAsUri(), impression)
                );
            }
        }

        URI error = inLine.getErrorAsUri();
        if (error != null) {
            trackingMultimap.put(
                    Ad.TrackingType.ERROR,
                    TrackingEvent.create(error, inLine.getError())
            );
        }
        return trackingMultimap;
    }
}
