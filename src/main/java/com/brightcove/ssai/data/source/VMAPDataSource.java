package com.brightcove.ssai.data.source;

import com.brightcove.iab.vmap.VMAP;

import java.net.URI;

/**
 * Fetches and parses a VMAP document.
 */
public interface VMAPDataSource {

    void getVMAP(URI vmap, SSAICallback<VMAP> callback);
}
