/*
 * Turns VMAP XML found in timed ID3 text frames into ad state. When a frame's value matches the
 * VMAP pattern, it is parsed and mapped into an ad pod positioned from the playhead, and the pod
 * is passed on if it is not empty. The same VMAP's client options, when present, also yield an
 * overlay configuration and then a tracking configuration, each pushed to its own listener in that
 * order. Parse and mapping errors are logged and dropped rather than thrown to the caller.
 */
package com.brightcove.ssai.live;

import android.util.Log;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.ClientOptions;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

class ID3AdMetadataProcessor implements TextInformationFrameListener {

    private final static String TAG = ID3AdMetadataProcessor.class.getSimpleName();

    /**
     * Pattern used to match the XML document pulled from ID3 buffer
     */
    private final static Pattern PATTERN_VMAP = Pattern.compile("<vmap:VMAP.*>(.*)</vmap:VMAP>", Pattern.DOTALL);

    private final TimedAdPodMapper mTimedAdPodMapper;

    private final TimedAdPodListener mTimedAdPodListener;

    private final AdOverlayConfigListener mAdOverlayConfigListener;

    private final TrackingConfigListener mTrackingConfigListener;

    private final AdOverlayConfigMapper mAdOverlayConfigMapper;

    /**
     * All four collaborators are required, and a null one fails construction at once; the overlay
     * mapper is built here because it needs no input.
     */
    ID3AdMetadataProcessor(TimedAdPodMapper timedAdPodMapper,
                           TimedAdPodListener timedAdPodListener,
                           AdOverlayConfigListener adOverlayConfigListener,
                           TrackingConfigListener trackingConfigListener) {
        mTimedAdPodMapper = Objects.requireNonNull(timedAdPodMapper, "TimedAdPodMapper must not be null");
        mTimedAdPodListener = Objects.requireNonNull(timedAdPodListener, "TimedAdPodListener must not be null");
        mAdOverlayConfigListener = Objects.requireNonNull(adOverlayConfigListener, "AdOverlayConfigListener must not be null");
        mTrackingConfigListener = Objects.requireNonNull(trackingConfigListener, "TrackingConfigListener must not be null");
        mAdOverlayConfigMapper = new AdOverlayConfigMapper();
    }


    @Override
    public void onTextInformationFrame(TextInformationFrame textInformationFrame, long playheadPositionMs) {
        Matcher m = PATTERN_VMAP.matcher(textInformationFrame.value);
        // find() only checks that a VMAP root element appears somewhere in the frame, spanning
        // lines thanks to DOTALL; the whole frame value, not the captured group, is what gets
        // parsed below.
        if (m.find()) {
            Log.i(TAG, "SSAI Ad Metadata found: " + textInformationFrame.value);

            try {
                VMAP vmap = new VMAP(textInformationFrame.value);
                vmap.parse();

                // Map the timed ad pod
                AdPod adPod = mTimedAdPodMapper.apply(vmap, playheadPositionMs);
                // Pods without ad breaks are not forwarded; for example, TimedAdPodMapper returns
                // an empty pod for a negative playhead.
                if (!adPod.isEmpty()) {
                    mTimedAdPodListener.onTimedAdPodFound(adPod);
                }

                // Map the ad overlay configuration
                Extensions rawExtensions = vmap.getExtensions();
                // Extensions, player and client options may each be absent, and a null anywhere
                // skips both overlay and tracking configuration, after the ad pod has already been
                // delivered.
                Player player = rawExtensions == null ? null : rawExtensions.getPlayer();
                ClientOptions clientOptions = player == null ? null : player.getClientOptions();
                if (clientOptions != null) {
                    AdOverlayConfig config = mAdOverlayConfigMapper.apply(clientOptions);
                    mAdOverlayConfigListener.onAdOverlayConfigChanged(config);

                    // Configure tracking settings
                    TrackingConfig trackingConfig = new TrackingConfig.Builder()
                            .setTimedTrackingEventsEnabled(clientOptions.getClientOnlyTracking())
                            .build();
                    // The client-only tracking flag from the options decides whether timed
                    // tracking events are enabled.
                    mTrackingConfigListener.onTrackingConfigChanged(trackingConfig);
                }
            } catch (XmlPullParserException e) {
                // Parser errors are caught before the general Exception so they are logged apart
                // from mapping failures; neither reaches the caller of onTextInformationFrame.
                Log.w(TAG, "Could not parse ID3 VMAP", e);
            } catch (Exception e) {
                Log.w(TAG, "Error mapping the VMAP", e);
            }
        }
    }
}
