package com.android.launcher3.icons;

/** Caching logic for shortcuts. */
public class ShortcutCachingLogic {
}
