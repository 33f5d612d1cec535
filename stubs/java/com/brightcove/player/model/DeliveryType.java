// Stand-in for the player SDK's delivery types.
package com.brightcove.player.model;

public enum DeliveryType {
    HLS, DASH, UNKNOWN;

    /** The delivery type that a stream URL's extension names. */
    public static DeliveryType fromUrl(String url) {
        String path = url == null ? "" : url.split("\\?")[0].toLowerCase(java.util.Locale.US);
        if (path.endsWith(".m3u8")) {
            return HLS;
        } else if (path.endsWith(".mpd")) {
            return DASH;
        }
        return UNKNOWN;
    }
}
