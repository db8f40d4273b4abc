/*
 * Wraps the caller's context so that file and preference access go to device protected storage.
 * That storage is usable before the user first unlocks the device.
 */
package com.oplus.drs.base.util;

import android.content.Context;

/**
 * The context the DRS package stores its data through: its device protected storage, readable
 * before the user unlocks.
 */
public final class StorageContextUtils {

    private StorageContextUtils() {
    }

    public static Context getStorageContext(Context context) {
        // Every call returns a new Context and nothing is cached, so callers who need it
        // repeatedly may keep the result.
        return context.createDeviceProtectedStorageContext();
    }
}
