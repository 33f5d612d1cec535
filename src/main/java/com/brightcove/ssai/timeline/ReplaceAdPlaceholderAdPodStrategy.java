/*
 * Merges a re-reported ad pod into the current one by pairing their ad breaks in order and
 * replacing each slate placeholder with the matching non-slate break from the new pod. A merged
 * pod is returned only when at least one replacement happened, so callers can skip updates that
 * would change nothing.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.Collection;
import java.util.Iterator;

final class ReplaceAdPlaceholderAdPodStrategy implements MergeStrategy<AdPod> {

    @Override
    public Optional<AdPod> merge(AdPod currentAdPod, AdPod newAdPod) {

        Optional<AdPod> adPodOptional;
        // The merged pod keeps the current pod's content-relative start. Pairing stops at the
        // shorter break list, so unpaired breaks from either pod are not carried into the result.
        AdPod mergedAdPod = AdPod.create(currentAdPod.getRelativeStartPosition());
        Collection<AdBreak> currentAdBreakList = currentAdPod.getAdBreakList();
        Collection<AdBreak> newAdBreakList = newAdPod.getAdBreakList();
        Iterator<AdBreak> currentAdBreakIterator  = currentAdBreakList.iterator();
        Iterator<AdBreak> newAdBreakIterator = newAdBreakList.iterator();
        boolean didMergeHappen = false;

        while (currentAdBreakIterator.hasNext() && newAdBreakIterator.hasNext()) {

            AdBreak currentAdBreak = currentAdBreakIterator.next();
            AdBreak newAdBreak = newAdBreakIterator.next();

            boolean replaceHappened = maybeReplaceSlate(currentAdBreak, newAdBreak, mergedAdPod);
            if (replaceHappened) {
                didMergeHappen = true;
            } else {
                mergedAdPod.addAdBreak(currentAdBreak);
            }
        }


        if (didMergeHappen) {
            adPodOptional = new Optional<>(mergedAdPod);
        } else {
            adPodOptional = Optional.empty();
        }

        return adPodOptional;

    }

    /**
     * Returns true only when the current break is slate and the new one is not, after adding the
     * new break. Otherwise the caller keeps the current break.
     */
    private boolean maybeReplaceSlate(AdBreak currentAdBreak, AdBreak newAdBreak, AdPod mergedAdPod) {

        boolean replaceHappened = false;

        if (currentAdBreak.isSlate() && !newAdBreak.isSlate()) {
            mergedAdPod.addAdBreak(newAdBreak);
            replaceHappened = true;
        }

        return replaceHappened;
    }
}
