/*
 * Helpers for opening an app in a separate window through a service in the linker package, plus a
 * static flag recording whether the latest touch came from the PC device id. isMirageApp asks a
 * content provider whether a package is listed in its mirage table, running the query on a
 * background pool and waiting only briefly. openNewWindow starts the service with the package name
 * and user id. NewWindowTouchController writes the flag through setPCDeviceTouch, and
 * isPCDeviceTouch reads it back.
 */
package com.android.launcher3.popup.newwindowpc;

import logging.DebugLogger;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.common.config.DebugLog2;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import libcore.io.IoUtils;

public class NewWindowUtil {
    private static final String ACTION_SYNERGY_OPEN_MIRAGE = "com.oplus.synergy.action.synergy_open_mirage";
    private static final String AUTHORITY = "com.oplus.linker.synergy.provider.pcconnect";
    private static final Uri AUTHORITY_URI = Uri.parse("content://com.oplus.linker.synergy.provider.pcconnect");
    /**
     * Milliseconds isMirageApp waits for the provider query before giving up with false.
     */
    private static final long ENTER_QUERY_TIP_TIME = 150;
    private static final String MIRAGE_TABLE_NAME = "mirage";
    private static final String PACKAGE_NAME = "package_name";
    private static final String PACKAGE_NAME_OP_SYNERGY = "com.oplus.linker";
    private static final String TAG = "NewWindowUtil";
    private static final String USER_ID = "user_id";
    private static final Uri URI_MIRGAE_APP = Uri.withAppendedPath(AUTHORITY_URI, "mirage");
    /**
     * Last value set by setPCDeviceTouch; it is false until the first down event has been seen.
     */
    private static boolean sIsPCDeviceTouch = false;

    /**
     * Returns true only if some row's package_name column equals packageName exactly. The query
     * runs on THREAD_POOL_EXECUTOR and the caller blocks for at most ENTER_QUERY_TIP_TIME. A
     * timeout, interruption or task failure yields false, and a timed-out task is not cancelled,
     * so it may still finish and log later.
     */
    public static boolean isMirageApp(Context context, String packageName) {
        LogUtils.d(TAG, "isMirageApp ");
        if (packageName == null) {
            return false;
        }
        Future<Boolean> future = Executors.THREAD_POOL_EXECUTOR.submit(() -> {
            boolean result = false;
            Cursor cursor = null;
            ContentProviderClient providerClient = null;
            try {
                // With an unstable client, the death of the provider process makes the query throw
                // rather than affecting this process, and the catch below turns that into false.
                providerClient = context.getContentResolver().acquireUnstableContentProviderClient(URI_MIRGAE_APP);
                if (providerClient != null) {
                    cursor = providerClient.query(URI_MIRGAE_APP, new String[]{PACKAGE_NAME}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // Scanning continues after a match, so every row is visited either way.
                        while (cursor.moveToNext()) {
                            if (packageName.equals(cursor.getString(0))) {
                                result = true;
                            }
                        }
                    }
                }
                // The cursor and the client are closed on every path (normal return, Exception and
                // other Throwable) before the result or the error leaves the task.
                if (cursor != null) {
                    cursor.close();
                }
                if (providerClient != null) {
                    IoUtils.closeQuietly(providerClient);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "isMirageApp cursor Exception !!!");
                if (cursor != null) {
                    cursor.close();
                }
                if (providerClient != null) {
                    IoUtils.closeQuietly(providerClient);
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                if (providerClient != null) {
                    IoUtils.closeQuietly(providerClient);
                }
                throw th;
            }
            LogUtils.d(TAG, "isMirageApp " + result);
            return Boolean.valueOf(result);
        });
        try {
            return future.get(ENTER_QUERY_TIP_TIME, TimeUnit.MILLISECONDS).booleanValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "isMirageApp Future Exception !!!");
            return false;
        }
    }

    public static boolean isPCDeviceTouch() {
        DebugLogger.logBoolean(TAG, new StringBuilder("isPCDeviceTouch  "), sIsPCDeviceTouch);
        return sIsPCDeviceTouch;
    }

    /**
     * The intent is explicit to the linker package, and a failed startService is only logged, so
     * callers get no signal of success or failure.
     */
    public static void openNewWindow(Context context, String packageName, int userID) {
        if (context == null) {
            LogUtils.d(TAG, "openNewWindow, context == null, return");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME_OP_SYNERGY);
        intent.setAction(ACTION_SYNERGY_OPEN_MIRAGE);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(USER_ID, userID);
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.w(TAG, "StartService error!!!");
        }
        LogUtils.d(TAG, "openNewWindow  startService");
    }

    public static void setPCDeviceTouch(boolean isTouch) {
        DebugLog2.logBoolean("setPCDeviceTouch  ", TAG, isTouch);
        sIsPCDeviceTouch = isTouch;
    }
}
