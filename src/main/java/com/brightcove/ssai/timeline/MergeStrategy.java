package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;

/**
 * Merges an incoming value into the current one; an empty result means nothing was merged.
 */
interface MergeStrategy<T> {

    Optional<T> merge(T current, T incoming);
}
