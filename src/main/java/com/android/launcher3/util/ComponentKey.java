/*
 * Value key of a component name and a user. Equal keys have equal hash codes because the hash is
 * computed once from the same two fields that equals compares.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Arrays;

/**
 * A component of a given user: the key of an app or widget across profiles.
 */
public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandle user;

    /**
     * Computed once in the constructor, since both fields are final.
     */
    private final int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
        mHashCode = Arrays.hashCode(new Object[] {componentName, user});
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.user.equals(user);
    }

    /**
     * Encodes a component key as a string of the form [flattenedComponentString#userId].
     */
    @Override
    public String toString() {
        return componentName.flattenToString() + "#" + user.hashCode();
    }
}
