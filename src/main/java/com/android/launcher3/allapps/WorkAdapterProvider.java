package com.android.launcher3.allapps;

/**
 * Adapter provider of the work profile tab.
 */
public class WorkAdapterProvider extends BaseAdapterProvider {
}
