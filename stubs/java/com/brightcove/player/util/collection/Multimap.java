// Stand-in for the player SDK's Multimap: get gives an empty list, never null.
package com.brightcove.player.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Multimap<K, V> {

    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<V> get(K key) {
        List<V> values = map.get(key);
        return values == null ? Collections.emptyList() : values;
    }
}
