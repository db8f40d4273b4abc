package com.android.launcher3;

/** Resource lookups by name and unit conversions. */
public class ResourceUtils {

    private ResourceUtils() {
    }
}
