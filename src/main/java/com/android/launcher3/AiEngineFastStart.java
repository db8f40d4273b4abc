/*
 * Keeps a package list read from a content provider and passes it, with a duration of 2000 and a
 * Binder token, to an enterFastStart method found by reflection on a system activity-manager
 * class. getInstance builds the single instance, and its constructor resolves that class and its
 * instance through hookAms. startWatching registers a MyContentObserver once, then reloads the
 * data and makes the first reflective call. Each later provider change rebuilds mMap and
 * mCommonPkgList together. enterFastStart(String) repeats the call with the current list and then
 * clears the cache for that one package.
 */
package com.android.launcher3;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.quickstep.memory.KillAppWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiEngineFastStart {
    private static final int DURATION = 2000;
    private static final Uri CONTENT_URI_PKG = Uri.parse("content://com.realme.aiengine.ai.aiprovider/aipkg");
    private static AiEngineFastStart sINSTANCE;
    /**
     * One Binder made in the constructor and reused as the token for every enterFastStart call, so
     * all calls from this instance pass the same object.
     */
    private final IBinder mBinder;
    /**
     * Package names in provider row order; a package that appears in two rows appears twice here
     * but only once in mMap.
     */
    private final List<String> mCommonPkgList;
    private final Context mContext;
    private MyContentObserver mContentObserver;
    private final Handler mHandler;
    /**
     * Maps each package name to the Integer parsed after its first dash; a repeated package keeps
     * the value from its last row.
     */
    private final Map mMap;
    /**
     * Both stay null if hookAms fails; enterFastStart then catches the resulting exception and
     * returns null.
     */
    private Class<?> mAmClass;
    private Object mAmInstance;
    private final String TAG = "fastStart";

    /**
     * Rebuilds the outer list and map from the provider, reaching them through the static
     * accessors of the outer class.
     */
    public class MyContentObserver extends ContentObserver {
        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.d(TAG, "Data changed for URI: " + AiEngineFastStart.getContentUriPkg());
            // Only the cached list and map are refreshed here; the new list reaches the reflective
            // call at the next enterFastStart(String).
            queryData(AiEngineFastStart.getContentUriPkg());
        }

        public void queryData(Uri uri) {
            try {
                Cursor cursor = getContext(AiEngineFastStart.this).getContentResolver().query(uri, null, null, null, null);
                LogUtils.i(TAG, "go to query launcher cursor: " + cursor);
                // A null cursor leaves the previous list and map intact, while a non-null one
                // clears both first, even when it has no rows.
                if (cursor != null) {
                    getCommonPkgList(AiEngineFastStart.this).clear();
                    getMap(AiEngineFastStart.this).clear();
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("Package");
                            do {
                                // Each row is "<package>-<value>"
                                String[] split = cursor.getString(columnIndexOrThrow).split("-", 2);
                                String packageName = split[0];
                                // split with a limit of 2 cuts at the first dash, so
                                // "com.app.demo-12" gives key "com.app.demo" and value 12. A row
                                // with no dash or a non-numeric tail throws, and the outer catch
                                // ends the scan, keeping the rows already stored.
                                int value = Integer.parseInt(split[1]);
                                getMap(AiEngineFastStart.this).put(packageName, Integer.valueOf(value));
                                LogUtils.d(TAG, "packageInformation: " + packageName + value);
                                getCommonPkgList(AiEngineFastStart.this).add(packageName);
                            } while (cursor.moveToNext());
                        } else {
                            LogUtils.e(TAG, "Cursor is empty");
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    LogUtils.e(TAG, "Failed to retrieve JSON data");
                }
            } catch (Exception unused) {
                LogUtils.e(TAG, "queryData Exception");
            }
        }
    }

    private AiEngineFastStart(Context context) {
        ArrayList arrayList = new ArrayList();
        this.mCommonPkgList = arrayList;
        HashMap hashMap = new HashMap();
        this.mMap = hashMap;
        this.mContext = context.getApplicationContext();
        // Looper.myLooper() ties observer callbacks to the looper of the thread that first called
        // getInstance.
        this.mHandler = new Handler(Looper.myLooper());
        this.mBinder = new Binder();
        // Reflection is resolved once here; a failure is only logged, and every later
        // enterFastStart call then returns null.
        hookAms();
    }

    /**
     * These accessors return the live collections, so the inner observer clears and fills the
     * shared state directly.
     */
    public static List getCommonPkgList(AiEngineFastStart aiEngineFastStart) {
        return aiEngineFastStart.mCommonPkgList;
    }

    public static Context getContext(AiEngineFastStart aiEngineFastStart) {
        return aiEngineFastStart.mContext;
    }

    public static Map getMap(AiEngineFastStart aiEngineFastStart) {
        return aiEngineFastStart.mMap;
    }

    private void clearCacheForAi(Context context, String packageName) {
        // Clears nothing if packageName has no entry in mMap.
        Integer value = (Integer) this.mMap.get(packageName);
        LogUtils.i(TAG, "go to clear cache: " + packageName + value);
        // The cache is cleared only when the package has a value in mMap and also appears in
        // mCommonPkgList; KillAppWrapper receives the value, not the name.
        if (value != null && isInCommonPkgList(packageName)) {
            KillAppWrapper.clearCacheForAi(context, value.intValue());
        }
    }

    public static Uri getContentUriPkg() {
        return CONTENT_URI_PKG;
    }

    private Object enterFastStart(List<String> pkgList, int duration, IBinder token) {
        LogUtils.d(TAG, "enterFastStart: start ---> pkgList: " + pkgList);
        try {
            // The Method is looked up on every call and its return value is passed back unchanged;
            // any lookup or invocation failure yields null.
            return this.mAmClass.getMethod("enterFastStart", new Class[]{List.class, Integer.TYPE, IBinder.class}).invoke(this.mAmInstance, new Object[]{pkgList, Integer.valueOf(duration), token});
        } catch (Exception unused) {
            LogUtils.e(TAG, "launcher fast start-up error");
            return null;
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized AiEngineFastStart getInstance(Context context) {
        AiEngineFastStart aiEngineFastStart;
        synchronized (AiEngineFastStart.class) {
            if (sINSTANCE == null) {
                sINSTANCE = new AiEngineFastStart(context);
            }
            aiEngineFastStart = sINSTANCE;
        }
        return aiEngineFastStart;
    }

    // Resolves the OplusActivityManager singleton through reflection.
    private void hookAms() {
        LogUtils.d(TAG, "hookAms: start ---> ");
        try {
            this.mAmClass = Class.forName("android.app.OplusActivityManager");
            this.mAmInstance = this.mAmClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException unused) {
            LogUtils.e(TAG, "hookAms error");
        }
        LogUtils.d(TAG, "hookAms: end ---->");
    }

    private void queryInit() {
        // Loads data on the calling thread before the fast-start call, so the first call already
        // carries the provider's list. mContentObserver must be set, which startWatching does
        // first.
        this.mContentObserver.queryData(CONTENT_URI_PKG);
        enterFastStart(this.mCommonPkgList, DURATION, this.mBinder);
    }

    public boolean isInCommonPkgList(String packageName) {
        return this.mCommonPkgList.contains(packageName);
    }

    public void startWatching() {
        // Registration happens at most once per observer. Calling startWatching again skips it but
        // still reloads the data and repeats the fast-start call.
        if (this.mContentObserver == null) {
            try {
                MyContentObserver myContentObserver = new MyContentObserver(this.mHandler);
                this.mContentObserver = myContentObserver;
                // The field is assigned before registering, so queryInit below can still use it if
                // registration throws.
                ContentResolverExtKt.asyncRegisterContentObserverPurely(this.mContext.getContentResolver(), CONTENT_URI_PKG, true, myContentObserver);
            } catch (Exception unused) {
                LogUtils.e(TAG, "startWatching Exception");
            }
        }
        queryInit();
    }

    public void stopWatching() {
        if (this.mContentObserver != null) {
            try {
                ContentResolverExtKt.asyncUnregisterObserverPurely(this.mContext.getContentResolver(), this.mContentObserver);
                // The field is cleared only after unregistering succeeds, so a failed attempt can
                // be retried; the cached list and map are kept.
                this.mContentObserver = null;
            } catch (Exception unused) {
                LogUtils.e(TAG, "stopWatching Exception");
            }
        }
    }

    public void enterFastStart(String packageName) {
        // The whole cached list goes to the reflective call whatever packageName is; packageName
        // only decides which cache, if any, is cleared afterwards.
        enterFastStart(this.mCommonPkgList, DURATION, this.mBinder);
        clearCacheForAi(this.mContext, packageName);
    }
}
