/*
 * Keeps an in-memory list of SmallApp records loaded from the notification settings provider, and
 * answers badge-option lookups by package name. Construction posts a first load to the UI helper
 * executor. After registerObserverOnUIThread, each change notification from the provider
 * re-queries it on that same executor and swaps in the new list. Both loaders build a fresh list
 * aside and replace the shared field while holding the static lock object, which readers also hold
 * while iterating. Static helpers read notification extras to tell whether a notification comes
 * from a small app and which package it names.
 */
package com.android.launcher3.dot;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.List;

public class SmallAppUtils {

    private static final String TAG = SmallAppUtils.class.getSimpleName();

    public static final MainThreadInitializedObject<SmallAppUtils> INSTANCE = new MainThreadInitializedObject<>(SmallAppUtils::create);

    private static final Uri URI_ALL_APP = Uri.parse("content://com.nearme.instant.setting/notification");

    /**
     * Static, so every instance and the inner observer synchronize on one object; getLockObject
     * hands it to code outside this class.
     */
    private static final Object mLockObject = new Object();

    private Context mContext;

    private ContentProviderClient mProviderClient = null;

    /**
     * Built with a main-looper Handler, so change callbacks arrive on the main thread before being
     * posted to the executor.
     */
    private SmallAppWhiteListObserver mSmallAppWhiteListObserver = new SmallAppWhiteListObserver();

    /**
     * Replaced as a whole rather than changed in place. It starts empty, so lookups made before
     * the first load finishes get the default of 0.
     */
    private List<SmallApp> mSmallAppWhiteList = new ArrayList<>();

    private SmallAppUtils(Context context) {
        LogUtils.d("Badge", TAG, "SmallAppUtils begin init.");
        // Keeping the application context means this long-lived object holds no shorter-lived
        // context.
        mContext = context.getApplicationContext();
        // The provider query runs later on the executor, not on the thread that constructs the
        // object.
        OplusExecutors.getUI_HELPER_EXECUTOR().post(() -> initSmallAppList());
    }

    public static Object getLockObject() {
        return mLockObject;
    }

    public static SmallAppUtils create(Context context) {
        return new SmallAppUtils(context);
    }

    /**
     * Linear scan under the lock; with duplicate packages, the first match wins. Returns 0 when
     * nothing matches, including while the list is still empty.
     */
    public int getSmallAppBadgeOption(String smallAppPkg) {
        LogUtils.d("Badge", TAG, "getSmallAppBadgeOption ：" + smallAppPkg);
        synchronized (mLockObject) {
            for (SmallApp smallApp : mSmallAppWhiteList) {
                if (smallApp.getPkg().equals(smallAppPkg)) {
                    return smallApp.getBadgeOption();
                }
            }
        }
        LogUtils.d("Badge", TAG, "getSmallAppBadgeOption： fail--" + smallAppPkg);
        return 0;
    }

    /**
     * Reads the boolean extra "small_app". A missing key, a null notification or a null sbn all
     * give false.
     */
    public static boolean isSmallApp(StatusBarNotification sbn) {
        if ((sbn == null) || (sbn.getNotification() == null)) {
            return false;
        }
        Bundle extras = sbn.getNotification().extras;
        boolean isSmallApp = extras.getBoolean("small_app", false);
        return isSmallApp;
    }

    /**
     * Returns the "small_app_package" extra, or an empty string when it is absent or when sbn or
     * its notification is null.
     */
    public static String getShortCutIdForSmallApp(StatusBarNotification sbn) {
        if ((sbn == null) || (sbn.getNotification() == null)) {
            return "";
        }
        Bundle extras = sbn.getNotification().extras;
        String smallAppPkg = extras.getString("small_app_package", "");
        return smallAppPkg;
    }

    public static Context getContext(SmallAppUtils utils) {
        return utils.mContext;
    }


    /**
     * Accessors used by the inner observer; the list is returned and stored by reference, with no
     * copy made, and setWhiteList's caller holds the lock.
     */
    public static List getWhiteList(SmallAppUtils utils) {
        return utils.mSmallAppWhiteList;
    }

    public static void setWhiteList(SmallAppUtils utils, ArrayList whiteList) {
        utils.mSmallAppWhiteList = whiteList;
    }

    public static Uri getAllAppUri() {
        return URI_ALL_APP;
    }

    public class SmallAppWhiteListObserver extends ContentObserver {

        private final String TAG = "SmallAppWhiteListObserver";

        public SmallAppWhiteListObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        /**
         * Does the same query and parsing as initSmallAppList, but an empty result keeps the
         * previous list instead of clearing it. For example, a provider that returns zero rows
         * leaves the old entries in place.
         */
        private void updateAppWhiteList() {
            Log.d(TAG, "onChange -start: " + getWhiteList(SmallAppUtils.this));
            Cursor query = null;
            ArrayList smallAppList = new ArrayList<SmallApp>();
            ContentProviderClient mSmallAppProvider = null;
            try {
                mSmallAppProvider = SmallAppUtils.getContext(SmallAppUtils.this)
                                                 .getContentResolver()
                                                 .acquireUnstableContentProviderClient(getAllAppUri());
                if (mSmallAppProvider != null) {
                    query = mSmallAppProvider.query(getAllAppUri(), null, null, null, null);
                    // moveToFirst returns false for an empty cursor, so the loop body never runs
                    // on zero rows.
                    if ((query != null) && (query.moveToFirst())) {
                        do {
                            SmallApp smallApp = SmallApp.createByCursor(query);

                            LogUtils.i("Badge", TAG, "updateSmallAppList-smallApp:" + smallApp);
                            if (smallApp != null) {
                                smallAppList.add(smallApp);
                            }
                        } while (query.moveToNext());
                    }
                } else {
                    LogUtils.w("Badge", TAG, "fail to get content provider");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "updateSmallAppList-e:" + e.getMessage());
            } finally {
                if (query != null) {
                    query.close();
                }
                if (mSmallAppProvider != null) {
                    mSmallAppProvider.close();
                }
            }
            LogUtils.d("Badge", TAG, "updateSmallAppList smallAppList size is :" + smallAppList.size());
            if (smallAppList.isEmpty()) {
                LogUtils.d("Badge", TAG, "onChange: smallAppList isEmpty ");
                return;
            }
            synchronized (SmallAppUtils.getLockObject()) {
                setWhiteList(SmallAppUtils.this, smallAppList);
            }

            LogUtils.d("Badge", TAG, "onChange -end mSmallAppWhiteList size is : " + getWhiteList(SmallAppUtils.this).size());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The reload runs on the executor rather than on the main looper where callbacks
            // arrive.
            OplusExecutors.getUI_HELPER_EXECUTOR().post(() -> updateAppWhiteList());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The base implementation forwards to the one-argument onChange, so callbacks that
            // carry a URI also trigger a reload.
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Unlike the observer path, this always replaces the list, even with an empty one when the
     * provider is missing or the query throws.
     */
    public void initSmallAppList() {
        List<SmallApp> smallAppList = new ArrayList<>();
        Cursor query = null;
        ContentProviderClient mSmallAppProvider = null;
        try {
            mSmallAppProvider = mContext.getContentResolver().acquireUnstableContentProviderClient(URI_ALL_APP);
            if (mSmallAppProvider != null) {
                query = mSmallAppProvider.query(URI_ALL_APP, null, null, null, null);
                if ((query != null) && (query.moveToFirst())) {
                    do {
                        SmallApp smallApp = SmallApp.createByCursor(query);
                        LogUtils.d("Badge", TAG, "initSmallAppList-smallApp:" + smallApp);
                        if (smallApp != null) {
                            smallAppList.add(smallApp);
                        }
                    } while (query.moveToNext());
                }
            } else {
                LogUtils.i("Badge", TAG, "fail to get content provider");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "initSmallAppList-e:" + e.getMessage());
        } finally {
            if (query != null) {
                query.close();
            }
            if (mSmallAppProvider != null) {
                mSmallAppProvider.close();
            }
        }

        LogUtils.i("Badge", TAG, "initSmallAppList back from URI:" + smallAppList);
        // Only the swap of the reference is locked; the list itself was built outside the lock,
        // where no reader can see it.
        synchronized (mLockObject) {
            mSmallAppWhiteList = smallAppList;
        }
    }

    /**
     * The lock covers only reading the reference; callers receive the shared list itself, not a
     * copy.
     */
    public List<SmallApp> getSmallAppWhiteList() {
        LogUtils.d(TAG, "getSmallAppWhiteList size is : " + mSmallAppWhiteList.size());

        synchronized (mLockObject) {
            return mSmallAppWhiteList;
        }
    }

    /**
     * Acquiring a client first checks that the provider exists, and the observer is registered
     * only when it does. The client is closed in the finally block either way, so it serves only
     * as that check.
     */
    public void registerSmallAppWhiteListObserver() {
        try {
            mProviderClient = mContext.getContentResolver().acquireUnstableContentProviderClient(URI_ALL_APP);
            if (mProviderClient == null) {
                LogUtils.i("Badge", TAG, "fail to find smallApp engine uri");
            } else {
                LogUtils.d("Badge", TAG, "succeed to find smallApp engine uri");
                mContext.getContentResolver()
                        .registerContentObserver(URI_ALL_APP, true, mSmallAppWhiteListObserver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "registerSmallAppWhiteListObserver-e:" + e.getMessage());
        } finally {
            if (mProviderClient != null) {
                mProviderClient.close();
            }
        }
    }

    /**
     * Unregisters the observer and drops the stored client reference, so the next registration
     * acquires a new one.
     */
    public void unRegisterSmallAppWhiteListObserver() {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (mSmallAppWhiteListObserver != null) {
            LogUtils.d("Badge", TAG, "unRegisterSmallAppWhiteListObserver");
            contentResolver.unregisterContentObserver(mSmallAppWhiteListObserver);
        }
        if (mProviderClient != null) {
            mProviderClient.close();
            mProviderClient = null;
        }
    }

    /**
     * Registration, including the provider lookup, runs on the UI helper executor rather than on
     * the caller's thread.
     */
    public void registerObserverOnUIThread() {
        OplusExecutors.getUI_HELPER_EXECUTOR().post(() -> registerSmallAppWhiteListObserver());
    }
}
