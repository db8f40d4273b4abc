package com.android.launcher3.allapps;

/**
 * Provides the views of extra view types (work profile cards, categories, ...) to an all apps
 * adapter.
 */
public abstract class BaseAdapterProvider {
}
