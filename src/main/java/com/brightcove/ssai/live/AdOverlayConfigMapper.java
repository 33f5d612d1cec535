/*
 * Converts the client options carried in a VMAP player extension into an AdOverlayConfig. The
 * remaining-ads count, ad-break remaining time and ad remaining time overlays are each switched on
 * or off from the matching option flag.
 */
package com.brightcove.ssai.live;

import com.brightcove.iab.ssai.ClientOptions;
import com.brightcove.player.util.functional.Function;
import com.brightcove.ssai.ui.AdOverlayConfig;

class AdOverlayConfigMapper implements Function<ClientOptions, AdOverlayConfig>{

    @Override
    public AdOverlayConfig apply(ClientOptions clientOptions) {
        return new AdOverlayConfig.Builder()
                .setNumberOfRemainingAdsEnabled(clientOptions.getShowNumberOfRemainingAds())
                .setRemainingAdBreakDurationEnabled(clientOptions.getShowAdBreakRemainingTime())
                .setRemainingAdDurationEnabled(clientOptions.getShowAdRemainingTime())
                .build();
    }
}
