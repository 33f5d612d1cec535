package com.brightcove.ssai.controller;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;
import java.util.Set;

/**
 * The default implementation of the source selector. This implementation selects a DASH or HLS
 * {@link Source} that has a VMAP property.
 */
public class SSAISourceSelector implements SourceSelector {

    /**
     * Preference order is DASH with vmap, then HLS with ext_x_version "5", then "4", then any HLS
     * with vmap. A null video throws IllegalArgumentException. A null or empty collection map, or
     * no match at all, throws NoSourceFoundException.
     */
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }

        Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
        if (sourceCollections == null || sourceCollections.size() == 0) {
            throw new NoSourceFoundException();
        }
        Source foundSource = null;

        // Step 1: lookup DASH
        SourceCollection dashSources = sourceCollections.get(DeliveryType.DASH);
        // A null version means DASH sources are matched on the vmap property alone.
        foundSource = findSourceByType(dashSources, DeliveryType.DASH, null);

        // Step 2: lookup HLS and look for interstitial versions
        if (foundSource == null) {
            SourceCollection hlsSources = sourceCollections.get(DeliveryType.HLS);

            // Look for v5
            foundSource = findSourceByType(hlsSources, DeliveryType.HLS, "5");
            // Versions are compared with equals against these Strings, so a property value of
            // another type never matches.
            if (foundSource == null) {
                // Look for v4
                foundSource = findSourceByType(hlsSources, DeliveryType.HLS, "4");
            }

            // Step 3: look for any VMAP supporting HLS
            if (foundSource == null) {
                foundSource = findSourceByType(hlsSources, DeliveryType.HLS, null);
            }
        }

        if (foundSource == null) {
            throw new NoSourceFoundException("No suitable source was found for playback.");
        }

        return foundSource;
    }

    /**
     * Look for a source with a matching delivery type that also has a vmap property
     *
     * @param sourceCollection Source collection to look in.
     * @param type Delivery type to match with
     * @param version HLS version to match, or null to accept any version
     * @return the matching source, preferring an https one, or null if none was found
     */
    private Source findSourceByType(SourceCollection sourceCollection, DeliveryType type, String version) {
        boolean matchVersion = false;
        if (sourceCollection == null) {
            return null;
        }
        Source foundSource = null;
        if(version != null) {
            // Only validate the source is a specific version, if that was specified.
            // In the case of DASH, we are not trying to get a specific source, just the "best" source
            matchVersion = true;
        }

        Set<Source> sources = sourceCollection.getSources();
        // The first vmap source is kept until a later one has an https URL. That later source
        // replaces it and the loop stops. Set iteration order decides which source counts as
        // first.
        for(Source currentSource : sources) {
            Map<String, Object> properties = currentSource.getProperties();

            // Version filtering applies only to HLS. For any other type the version argument is
            // ignored.
            if (matchVersion && type == DeliveryType.HLS) {
                Object extXVersion = properties.get("ext_x_version");
                if (extXVersion != null) {
                    if (extXVersion.equals(version)) {
                        // the version matches, go on with the vmap check
                    } else {
                        // the version did not match
                        continue;
                    }
                } else {
                   // This source doesn't have a version, skip it when looking for a specific version
                   continue;
                }
            }

            // A source without a vmap property is never returned.
            if(properties.get("vmap") != null) {
                // We found a source with vmap.
                if (foundSource == null) {
                    foundSource = currentSource;
                } else if (currentSource.getUrl().startsWith("https")) {
                    // Prefer a later source with https and stop looking
                    foundSource = currentSource;
                    break;
                }
            }
        }
        return foundSource;
    }

}
