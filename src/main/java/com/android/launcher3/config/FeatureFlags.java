package com.android.launcher3.config;

/** Defines a set of flags used to control various launcher behaviors. */
public final class FeatureFlags {

    private FeatureFlags() {
    }
}
