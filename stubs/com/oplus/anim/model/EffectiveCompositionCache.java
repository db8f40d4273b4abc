// Stand-in for the phone maker's animation library's cache of loaded animation compositions.
package com.oplus.anim.model;

import java.util.HashMap;
import java.util.Map;

public class EffectiveCompositionCache {
    private static final EffectiveCompositionCache INSTANCE = new EffectiveCompositionCache();
    private final Map<String, Object> mCache = new HashMap<>();

    public static EffectiveCompositionCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(String cacheKey) {
        return mCache.get(cacheKey);
    }

    public synchronized void put(String cacheKey, Object composition) {
        mCache.put(cacheKey, composition);
    }

    /** Drops every cached composition (they depend on the screen configuration). */
    public synchronized void clear() {
        mCache.clear();
    }
}
