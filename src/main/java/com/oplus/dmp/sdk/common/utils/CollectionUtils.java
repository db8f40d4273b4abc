/*
 * Collection checks that accept null: null counts as empty, and two nulls are equal.
 */
package com.oplus.dmp.sdk.common.utils;

import java.util.Collection;
import java.util.Objects;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean equals(Collection<?> a, Collection<?> b) {
        // Otherwise a.equals(b) decides, so for lists the order matters.
        return Objects.equals(a, b);
    }
}
