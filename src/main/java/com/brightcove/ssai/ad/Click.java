package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.net.URI;

/**
 * A click of a creative: its click-through, a click-tracking or a custom click.
 */
public interface Click {

    enum Type {
        CLICK_THROUGH, CLICK_TRACKING, CUSTOM_CLICK
    }

    @NonNull
    String getId();

    URI getURI();

    Type getType();
}
