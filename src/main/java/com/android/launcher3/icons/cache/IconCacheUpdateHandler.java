package com.android.launcher3.icons.cache;

/** Utility class to handle updating the Icon cache after package changes. */
public class IconCacheUpdateHandler {
}
