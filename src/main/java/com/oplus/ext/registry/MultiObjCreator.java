/*
 * Holds object getters for one extension interface, keyed by exact base class. `ExtRegistry`
 * checks it ahead of all other lookups. `getObject` calls the matching getter on every lookup and
 * returns its result. It returns null for a null or unregistered base, and the stored getter's
 * type is not checked against T.
 */
package com.oplus.ext.registry;

import android.util.ArrayMap;

import com.oplus.ext.core.IExtCreator;

import java.util.Map;

class MultiObjCreator {
    private final Map<Class<?>, IExtCreatorObjGetter<?>> EXT_GETTERS = new ArrayMap<>();
    public <T> MultiObjCreator(Class<?> base, IExtCreatorObjGetter<T> creatorClass) {
        putGetter(base, creatorClass);
    }

    public <T> IExtCreator<T> getObject(Class<?> base) {
        if (base == null) return null;
        @SuppressWarnings("unchecked")
        IExtCreatorObjGetter<T> creator = (IExtCreatorObjGetter<T>) EXT_GETTERS.get(base);
        if (creator == null) return null;
        return creator.get();
    }

    public <T> void putGetter(Class<?> base, IExtCreatorObjGetter<T> creatorGetter) {
        EXT_GETTERS.put(base, creatorGetter);
    }
}
