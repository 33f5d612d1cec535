package com.brightcove.ssai.ad;

/**
 * Told when the playhead enters and leaves an ad pod.
 */
public interface AdPodListener {

    void onAdPodStarted(AdPod adPod);

    void onAdPodEnded(AdPod adPod);
}
