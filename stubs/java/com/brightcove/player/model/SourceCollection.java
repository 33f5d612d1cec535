// Stand-in for the player SDK's source collection: the sources of one delivery type.
package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class SourceCollection {

    private final Set<Source> sources = new LinkedHashSet<>();

    public Set<Source> getSources() {
        return sources;
    }
}
