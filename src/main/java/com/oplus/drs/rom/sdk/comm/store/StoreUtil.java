/*
 * Gives the shared key-value store named "drs_sdk_storage", opened through KvStore with the
 * application context from AppCxt.
 */
package com.oplus.drs.rom.sdk.comm.store;

import com.oplus.drs.common.store.IKvStore;
import com.oplus.drs.common.store.KvStore;
import com.oplus.drs.rom.sdk.comm.AppCxt;

/**
 * 存储帮助工具
 *
 */
public class StoreUtil {
    private static final String TAG = "StoreUtil";

    public static IKvStore getComm() {
        return KvStore.get(AppCxt.get(), "drs_sdk_storage");
    }
}
