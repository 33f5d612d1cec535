package com.brightcove.ssai.live;

import com.brightcove.iab.common.Extension;
import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.AdSourcePlaceholder;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdBreakMapper;

/**
 * Maps a VMAP ad break placed at a given start. A break whose extensions hold an
 * AdSourcePlaceholder becomes a slate of the placeholder's duration.
 */
class TimedAdBreakMapper implements Function2<AdBreak, Long, com.brightcove.ssai.ad.AdBreak> {

    private static final long MILLISECONDS_PER_SECOND = 1000L;
    private final AdBreakMapper mAdBreakMapper;

    /**
     * Long.MAX_VALUE as the maximum places no cap on ad break length.
     */
    TimedAdBreakMapper(long contentLength) {
        // No limit is set on the ad break duration
        mAdBreakMapper = new AdBreakMapper(contentLength, Long.MAX_VALUE);
    }

    @Override
    public com.brightcove.ssai.ad.AdBreak apply(AdBreak vastAdBreak, Long adPodStartPosition) throws Exception {

        // if the vast ad break has an ad source placeholder, that means we should send a slate
        com.brightcove.ssai.ad.AdBreak adBreak;
        AdSourcePlaceholder placeholder = findAdSourcePlaceholder(vastAdBreak);
        if ( placeholder != null){
            adBreak = createAdBreakWithAdSourcePlaceholder(placeholder, adPodStartPosition);
        } else {
            adBreak = com.brightcove.ssai.ad.AdBreak.create(adPodStartPosition, vastAdBreak, mAdBreakMapper);
        }
        return adBreak;
    }

    /**
     *
     * @param placeholder the placeholder object that was parsed from the AdBreak data
     * @param adBreakStartPosition where the ad break started in the stream
     * @return an AdBreak object that represents the slate data
     */
    private com.brightcove.ssai.ad.AdBreak createAdBreakWithAdSourcePlaceholder(AdSourcePlaceholder placeholder, long adBreakStartPosition) {
        long adBreakDuration = placeholder.getDurationMs();

        // The duration for the slate ad needs to be rounded to the nearest whole second (round up if frac >= .5)
        long roundedDuration = Math.round((float) adBreakDuration / MILLISECONDS_PER_SECOND) * MILLISECONDS_PER_SECOND;
        long adBreakEndPosition = adBreakStartPosition + roundedDuration;
        return com.brightcove.ssai.ad.AdBreak.createSlate(adBreakStartPosition, adBreakEndPosition);
    }

    /**
     * Try to find an {@link AdSourcePlaceholder} from the given ad break's extension.
     *
     * @param vastAdBreak the ad break from where the {@link AdSourcePlaceholder} will be extracted.
     * @return the first {@link AdSourcePlaceholder} found, null otherwise
     */
    private AdSourcePlaceholder findAdSourcePlaceholder(AdBreak vastAdBreak) {
        AdSourcePlaceholder adSourcePlaceholder = null;
        Extensions extensions = vastAdBreak.getExtensions();
        if (extensions != null) {
            // The first extension with a placeholder wins, and later ones are ignored.
            for (Extension extension : extensions.getExtensionList()) {
                if (extension.getAdSourcePlaceholder() != null) {
                    adSourcePlaceholder = extension.getAdSourcePlaceholder();
                    break;
                }
            }
        }
        return adSourcePlaceholder;
    }
}
