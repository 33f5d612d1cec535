package com.brightcove.ssai.live;

import com.brightcove.ssai.ad.AdPod;

/**
 * Told of each ad pod found in the stream's timed metadata.
 */
interface TimedAdPodListener {

    void onTimedAdPodFound(AdPod adPod);
}
