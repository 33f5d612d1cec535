/*
 * Fetches a Brightcove SSAI VMAP document and turns it into an SSAIWrapper plus a Timeline,
 * delivered through an SSAICallback. Both requestSSAI overloads first append the stored
 * ad-targeting values to the VMAP URL and fetch the VMAP asynchronously. They then read the
 * content URI from the VMAP's Brightcove extension and adjust a Video before building the wrapper
 * and timeline. One overload builds a new Video from the content URI; the other rewrites the
 * source that a SourceSelector picks on an existing Video. updateAdTargetingValues sets the map
 * that later requests read, so it must run before a request for its values to be sent.
 */
package com.brightcove.ssai;

import android.net.Uri;
import android.util.Pair;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

class SSAIProxy {

    /**
     * Query parameters added to every VMAP request; insertion order is kept, so they are appended
     * in the order they were given.
     */
    private final Map<String, String> mAdTargetingValues = new LinkedHashMap<>();

    void requestSSAI(URI vmapURL, SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        // Only the fetched URL carries the targeting values; the vmap property set on each source
        // below stores vmapURL as it was passed in.
        URI updatedVmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
        new VMAPHttpDataSource().getVMAP(updatedVmapURL, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(VMAP vmap) {
                try {
                    // Any exception from here on, including a VMAP without a content URI, goes to
                    // callback.onError instead of escaping the data source callback.
                    String contentUri = getBrightcoveContentUri(vmap);
                    Video video = Video.createVideo(contentUri);
                    for (SourceCollection sourceCollection : video.getSourceCollections().values()) {
                        for (Source source : sourceCollection.getSources()) {
                            // Every source of the new Video is tagged with the VMAP URL under the
                            // key vmap, the same property the Video overload reads to find its
                            // VMAP.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }
                    new PreviewThumbnailUpdater().update(video, vmap);
                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                    Timeline timeline = TimelineFactory.create(ssaiWrapper);
                    Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    void requestSSAI(final Video video, SourceSelector sourceSelector, final SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        try {
            final Source selectedSource = sourceSelector.selectSource(video);

            // The VMAP URL comes from the selected source's vmap property; without it,
            // NoVMAPSourceFoundException is thrown before any network call.
            Object vmapObj = selectedSource.getProperties().get("vmap");
            if (vmapObj == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }

            URI vmapURL = new URI(vmapObj.toString());
            vmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
            new VMAPHttpDataSource().getVMAP(vmapURL, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(VMAP vmap) {
                    try {
                        String contentUri = getBrightcoveContentUri(vmap);
                        // The token is looked up on the Video before the source is changed, and it
                        // is reapplied only when one was found.
                        BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        String brightcoveAuthorizationToken = brightcoveTokenAuthorizer.findAuthorizationToken(video);
                        // Replace the URL on the currently selected Source with the one found in VMAP
                        if (!contentUri.equals(selectedSource.getUrl())) {
                            selectedSource.getProperties().put("url", contentUri);
                        }
                        if (brightcoveAuthorizationToken != null) {
                            brightcoveTokenAuthorizer.configure(video, brightcoveAuthorizationToken);
                        }
                        new PreviewThumbnailUpdater().update(video, vmap);
                        // Sidecar caption sources are removed from the Video before it is wrapped,
                        // so the wrapper is built from the Video without them.
                        VideoUtil.removeSidecarClosedCaptionSources(video);
                        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                        Timeline timeline = TimelineFactory.create(ssaiWrapper);
                        Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }
            });
        } catch (NoSourceFoundException | URISyntaxException e) {
            // A failed source selection or a malformed vmap string ends the request here, with no
            // VMAP fetch.
            callback.onError(e);
        }
    }

    /**
     * Walks from the extensions to the Brightcove SSAI block to its content URI; a null at any
     * level throws InvalidVMAPException.
     */
    private String getBrightcoveContentUri(VMAP vmap) throws InvalidVMAPException {
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = extensions != null ? extensions.getBrightcoveSSAI() : null;
        String contentUri = brightcoveSSAI != null ? brightcoveSSAI.getContentUri() : null;
        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP.Unable to find the content URI");
        }
        return contentUri;
    }

    /**
     * Replaces the stored values rather than merging them, so a later request sends only the most
     * recent map.
     */
    void updateAdTargetingValues(Map<String, String> adTargetingValues) {
        mAdTargetingValues.clear();
        mAdTargetingValues.putAll(adTargetingValues);
    }

    /**
     * Each stored pair is appended with Uri.Builder, which encodes it and leaves existing
     * parameters in place, even ones with the same name. For example, a query of x=1 with stored
     * values a=1 then b=2 becomes x=1&a=1&b=2; with no stored values, no parameter is added.
     */
    URI appendAudienceSegmentTargetingValuesToVMAP(URI vmapUri) {
        Uri.Builder vmapBuilder = Uri.parse(vmapUri.toString()).buildUpon();
        for (Map.Entry<String, String> entry : mAdTargetingValues.entrySet()) {
            vmapBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return URI.create(vmapBuilder.toString());
    }

}
