/*
 * Names the separate stores that keep SDK data apart from app data.
 */
package com.oplus.drs.common.store;

public final class KvStoreConstants {
    private KvStoreConstants() {}
    public static final String SDK_STORAGE_NAME = "drs_sdk_storage";
    public static final String APP_STORAGE_NAME = "drs_app_storage";
}
