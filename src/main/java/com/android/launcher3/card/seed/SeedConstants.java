/*
 * Defines a source-retained annotation grouping three unregister mode codes, 0, 1 and 2, with the
 * same values mirrored on a nested Companion for Kotlin-style access.
 */
package com.android.launcher3.card.seed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SeedConstants {

    int UNREGISTER_SPECIFIED = 0;
    int UNREGISTER_ENTRANCE = 1;
    int UNREGISTER_ALL = 2;

    Companion Companion = SeedConstants.Companion.$$INSTANCE;

    /**
     * Repeats the three values as static finals, so any new mode must be added in both places to
     * keep them in step.
     */
    final class Companion {
        public static final int UNREGISTER_SPECIFIED = 0;
        public static final int UNREGISTER_ENTRANCE = 1;
        public static final int UNREGISTER_ALL = 2;

        private Companion() {}

        public static final Companion $$INSTANCE = new Companion();
    }
}
