// Stand-in for the player SDK's IMA ad player. It plays no ad, so there is no current ad.
package com.brightcove.ima;

import com.google.ads.interactivemedia.v3.api.Ad;

public class GoogleIMAVideoAdPlayer {

    public Ad getAd() {
        return null;
    }

    public int getCurrentPosition() {
        return 0;
    }

    /** No ad plays, so there is nothing to pause. */
    public void pauseAd() {
    }
}
