package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.URI;

/**
 * Single click entry. Fields are assigned only in the constructor and never changed afterwards.
 */
class ClickBase implements Click {

    private Type mClickType;
    private String mId;
    private URI mClickThroughUri;

    /**
     * Constructor for {@code ClickBase}.
     *
     * @param clickType the click type (click-through, click-tracking, custom-click).
     * @param id the ID of the click.
     * @param clickThroughUri the click through URI of the click.
     */
    ClickBase(Type clickType, String id, URI clickThroughUri) {
        mClickType = clickType;
        // A null or empty ID becomes "", so getId can honour its @NonNull contract.
        mId = TextUtils.isEmpty(id) ? "" : id;
        mClickThroughUri = clickThroughUri;
    }

    @Override
    @NonNull
    public String getId() {
        return mId;
    }

    @Override
    public URI getURI() {
        return mClickThroughUri;
    }

    @Override
    public Type getType() {
        return mClickType;
    }

}
