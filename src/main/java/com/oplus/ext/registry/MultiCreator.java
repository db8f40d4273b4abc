/*
 * Holds a creator class per exact base class for one extension interface. `ExtRegistry` consults
 * it before the base-less default, and a null base finds nothing.
 */
package com.oplus.ext.registry;

import android.util.ArrayMap;

import java.util.Map;

class MultiCreator {
    private final Map<Class<?>, Class<?>> EXT_CREATORS = new ArrayMap<>();
    public MultiCreator(Class<?> base, Class<?> creatorClass) {
        putClass(base, creatorClass);
    }

    public Class<?> getCreator(Class<?> base) {
        if (base == null) return null;
        return EXT_CREATORS.get(base);
    }

    public void putClass(Class<?> base, Class<?> creatorClass) {
        EXT_CREATORS.put(base, creatorClass);
    }
}
