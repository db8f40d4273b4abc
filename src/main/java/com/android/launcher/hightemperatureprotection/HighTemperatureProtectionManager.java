/*
 * Decides whether launcher item clicks are blocked while a system high-temperature protection
 * setting is on, letting only whitelisted packages start. The on/off flag is read from a
 * Settings.System value in init and refreshed by a ContentObserver on the main looper, which then
 * asks a weakly held callback to refresh workspace and all-apps UI. The whitelist lives in memory,
 * is persisted as a slash-joined string in shared preferences, and on every load is merged with
 * built-in packages plus the current default dialer and SMS apps. A permission-guarded broadcast
 * can replace the stored list, with the work posted to the launcher worker thread. Until init
 * runs, the flag is false and the list is empty.
 */
package com.android.launcher.hightemperatureprotection;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.android.common.util.IconUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.internal.telephony.SmsApplication;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.iconctrl.IAppsFancyDrawable;
import com.oplus.iconctrl.IDarkEffectCtrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HighTemperatureProtectionManager {

    private static final String TAG = "HighTemperatureProtectionManager";

    private static final boolean DEBUG = false;

    /**
     * Written by init and the observer, and read by click checks, which may run on different
     * threads; volatile makes each read see the latest write without locking.
     */
    private volatile boolean mIsHighTempProtectedEnable;

    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private volatile static HighTemperatureProtectionManager sInstance;

    private Context mContext;

    /**
     * Contacts: com.android.contacts
     * Phone: com.android.incallui
     * Message: com.android.mms
     */
    private static final ArrayList<String> DEFAULT_HIGH_TEMP_WHITE_LIST = new ArrayList<String>() {
        {
            // These entries are merged into every loaded list, so a broadcast list cannot remove
            // them.
            add("com.android.contacts");
            add("com.android.incallui");
            add("com.android.mms");
            add("com.google.android.dialer");
            add("com.google.android.apps.messaging");
        }
    };

    private static final String ACTION_HIGH_TEMP_STATE_CHANGE =
            "oplus.intent.action.HIGH_TEMP_WHITE_LIST"; // 配置广播action
    /**
     * Key of the ArrayList<String> extra carrying the new package list.
     */
    private static final String EXTRA_INTENT_GET_WHITE_LIST = "filterapplist"; // arraylist string

    // 监听广播，动态改白名单
    private final BroadcastReceiver mTempProtectedStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            LogUtils.d(TAG, "onReceive -- action = " + action);
            if (ACTION_HIGH_TEMP_STATE_CHANGE.equals(action)) {
                // A missing extra passes null, which applyWhiteList treats as "keep the current
                // list and save nothing".
                updateWhiteList(intent.getStringArrayListExtra(EXTRA_INTENT_GET_WHITE_LIST));
            }
        }
    };

    private HighTemperatureProtectionManager(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static HighTemperatureProtectionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HighTemperatureProtectionManager.class) {
                if (sInstance == null) {
                    sInstance = new HighTemperatureProtectionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Stored value is each package followed by "/", for example "a.b/c.d/".
     */
    private static final String PREF_LOCAL_HIGHT_TEMP_APPS = "pref_local_white_list_apps_under_hightemp_state";
    private static final String PREF_APP_SPLIT_CHAR = "/";

    /**
     * The list object is also the lock: every read and replacement synchronizes on it.
     */
    private final ArrayList<String> mWhiteListUnderHigtTemperatureState = new ArrayList<>();
    /**
     * Held weakly so the manager does not keep the registrant alive; once it is collected, a state
     * change only logs.
     */
    private WeakReference<HighTemperatureProtectionCallback> mCallbacks;

    /**
     * 监听高温保护开关的状态变化
     */
    private TempProtectedStateObserver mTempProtectedStateObserver = new TempProtectedStateObserver();

    /**
     * A value other than zero means protection is on; an absent setting reads as 0, meaning off.
     */
    public static final String SETTING_PROVIDER_KEY_HIGH_TEMPE_SAFETY_STATE = "oplus_settings_hightemp_safety_state";

    /**
     * Registration is asynchronous and comes first, then the setting and whitelist are read once
     * on the calling thread; initLocalWhiteListInWorkHandler is the worker-thread form of the
     * whitelist load.
     */
    public void init() {
        // 注册监听，监听开关变化和白名单广播
        try {
            registerTempProtectedStateObserver();
            final IntentFilter filter = new IntentFilter(ACTION_HIGH_TEMP_STATE_CHANGE);
            ContextExtKt.asyncRegisterReceiverPurely(mContext, mTempProtectedStateReceiver,
                    filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            // A registration failure is only logged; init still reads the setting and list, but
            // the flag then gets no live updates.
            LogUtils.e(TAG, "register observer fail! e = " + e);
        }

        // 接入开关状态查询
        int settingState = Settings.System.getIntForUser(mContext.getContentResolver(), SETTING_PROVIDER_KEY_HIGH_TEMPE_SAFETY_STATE, 0, 0);
        mIsHighTempProtectedEnable = settingState != 0;
        LogUtils.toFile(TAG, "init flag is : " + mIsHighTempProtectedEnable);
        initWhiteListFromLoacal();
    }

    public void initLocalWhiteListInWorkHandler() {
        LauncherModel.runOnWorkerThread(this::initWhiteListFromLoacal);
    }

    @WorkerThread
    public void initWhiteListFromLoacal() {
        // The merged list is built before taking the lock, so preference and telecom lookups do
        // not block readers.
        List<String> localWhiteList = getWhiteListFromLocal(mContext);
        LogUtils.d(TAG, "initWhiteList: , size: " + localWhiteList.size());
        synchronized (mWhiteListUnderHigtTemperatureState) {
            // Clear and addAll happen under one lock, so a concurrent isAppInWhiteList never sees
            // a half-replaced list.
            mWhiteListUnderHigtTemperatureState.clear();
            mWhiteListUnderHigtTemperatureState.addAll(localWhiteList);
        }
    }

    /**
     * check intent is in white list
     */
    public boolean isAppInWhiteList(String intent) {
        // A null or empty package counts as not whitelisted.
        if (TextUtils.isEmpty(intent)) {
            return false;
        }
        List<String> targetPkgList = mWhiteListUnderHigtTemperatureState;

        synchronized (mWhiteListUnderHigtTemperatureState) {
            // Exact string match on package name.
            return targetPkgList.contains(intent);
        }
    }

    /**
     * 外部获取高温保护开关状态
     */
    public boolean isHighTempProtectedEnable() {
        return mIsHighTempProtectedEnable;
    }

    /**
     * Returns true when the click must be swallowed, and shows the warning toast as a side effect.
     */
    public boolean isInterceptItemClickFromHighTempreatureProtection(Context context, Object itemObject) {
        if (mContext == null) return false;

        Launcher launcher = Launcher.getLauncher(context);
        // In the toggle bar or page preview states a click is never intercepted.
        if (launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW)) {
            LogUtils.d(TAG, "in togglebar state return true");
            return false;
        }

        // Only these four item types yield a component; any other object leaves cn null and the
        // click is allowed.
        ComponentName cn = null;
        if (itemObject instanceof WorkspaceItemInfo) {
            cn = ((WorkspaceItemInfo) itemObject).getTargetComponent();
        } else if (itemObject instanceof AppInfo) {
            cn = ((AppInfo) itemObject).getTargetComponent();
        } else if (itemObject instanceof LauncherAppWidgetInfo) {
            cn = ((LauncherAppWidgetInfo) itemObject).getTargetComponent();
        } else if (itemObject instanceof LauncherCardInfo) {
            cn = ((LauncherCardInfo) itemObject).getTargetComponent();
        }

        if (cn == null) {
            return false;
        }

        final String pkg = cn.getPackageName();
        if (pkg == null) {
            return false;
        }

        // Example: protection on and package "com.example.x" not listed gives a toast and true;
        // "com.android.mms" is always merged into the list, so it gives false.
        if (isHighTempProtectedEnable() && !isAppInWhiteList(pkg)) {
            Toast.makeText(mContext, mContext.getString(R.string.temperature_protection_only_contact_and_message), Toast.LENGTH_LONG).show();
            LogUtils.d(TAG, "It's too hot to start shortcut :" + itemObject.toString());
            return true;
        }

        return false;
    }

    // 高温保护设置状态改变后，更新UI
    private void refreshUIWhenHighTempStateChanged() {
        HighTemperatureProtectionCallback callback = mCallbacks != null ? mCallbacks.get() : null;
        if (callback != null) {
            LogUtils.d(TAG, "refreshUIWhenHighTempStateChanged, run callback");
            // Workspace is notified before all apps on every setting change, even when the value
            // did not change.
            callback.onWorkspaceHighTemperatureProtectionStateChange();
            callback.onAllAppHighTemperatureProtectionStateChange();
        } else {
            LogUtils.d(TAG, "refreshUIWhenHighTempStateChanged, call back is null!");
        }
    }

    public void registerTempProtectedStateObserver() {
        // notifyForDescendants is false, so only changes to this exact setting URI trigger
        // onChange.
        ContentResolverExtKt.asyncRegisterContentObserverPurely(mContext.getContentResolver(),
                Settings.System.getUriFor(SETTING_PROVIDER_KEY_HIGH_TEMPE_SAFETY_STATE),
                false, mTempProtectedStateObserver);
    }

    public void unRegisterTempProtectedStateObserver() {
        ContentResolverExtKt.asyncUnregisterObserverPurely(mContext.getContentResolver(),
                mTempProtectedStateObserver);
    }

    /**
     * 根据高温保护状态更新图标的颜色效果
     */
    public void updateTempProtectedDrawableState(boolean isLimited, Drawable drawable, ItemInfoWithIcon info) {
        // Fancy drawables get a full-alpha dark effect whose filter is chosen in order: limited,
        // then disabled, then none.
        if (drawable instanceof IAppsFancyDrawable) {
            if (isLimited) {
                ((IDarkEffectCtrl) drawable).setDarkEffect(MAX_ALPHA,
                        AppLimitedStartUpManager.LimitedDrawable.sLimitColorFilter);
            } else if (info != null && info.isDisabled()) {
                ((IDarkEffectCtrl) drawable).setDarkEffect(MAX_ALPHA, IconUtils.getDisabledColorFilter(1.0f));
            } else {
                ((IDarkEffectCtrl) drawable).setDarkEffect(MAX_ALPHA, null);
            }
            // Invalidate so the new filter is drawn on the next frame.
            drawable.invalidateSelf();
        } else if (drawable != null) {
            // Plain drawables only get the limited filter or have it cleared; the disabled state
            // is not applied to them.
            if (isLimited) {
                drawable.setColorFilter(AppLimitedStartUpManager.LimitedDrawable.sLimitColorFilter);
            } else {
                drawable.setColorFilter(null);
            }
            drawable.invalidateSelf();
        }
    }

    public class TempProtectedStateObserver extends ContentObserver {
        private final String TAG = "TempProtectedStateObserver";
        public TempProtectedStateObserver() {
            // A main-looper handler makes onChange, and so the UI callbacks, run on the main
            // thread.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Unlike init, the user id here comes from the process's UserHandle; the default of 0
            // again means off.
            int settingState = Settings.System.getIntForUser(mContext.getContentResolver()
                    , SETTING_PROVIDER_KEY_HIGH_TEMPE_SAFETY_STATE, 0, android.os.Process.myUserHandle().hashCode());
            mIsHighTempProtectedEnable = settingState != 0;
            LogUtils.toFile(TAG, "onchange--:" + mIsHighTempProtectedEnable);
            refreshUIWhenHighTempStateChanged();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // ContentObserver's base implementation forwards to onChange(boolean), so the override
            // above still handles these notifications.
            super.onChange(selfChange, uri);
        }
    }

    public static final String EXTRA_LIMIT_USE_LIST = "limit_use_list";
    public static final ArrayList<String> sShortcutList = new ArrayList<>();
    /**
     * Full opacity on the 0–255 alpha scale, passed to every setDarkEffect call.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * 注册回调
     * @param callbacks
     */
    public void setCallbacks(HighTemperatureProtectionCallback callbacks) {
        // Passing null keeps any earlier callback; there is no way to clear it here.
        if (callbacks != null) {
            mCallbacks = new WeakReference<>(callbacks);
        }
        LogUtils.d(TAG, "setCallBacks: callbacks: " + callbacks);
    }

    public interface HighTemperatureProtectionCallback {
        /**
         *  高温保护状态变化，刷新UI
         */
        void onWorkspaceHighTemperatureProtectionStateChange();

        void onAllAppHighTemperatureProtectionStateChange();
    }

    private void applyWhiteList(List<String> whiteListFromPlatform) {
        // oldWhiteList is the same object as the field, so edits below change the live list.
        List<String> oldWhiteList = mWhiteListUnderHigtTemperatureState;
        synchronized (mWhiteListUnderHigtTemperatureState) {
            LogUtils.d(TAG, "updateWhiteList,new size = "
                    + (whiteListFromPlatform == null ? " null " : whiteListFromPlatform.size())
                    + ", old size = " + oldWhiteList.size());
            //存
            saveWhiteListToLocal(whiteListFromPlatform);
            // The new list is saved first and then reloaded from preferences, so defaults get
            // merged in. Example: ["a.b"] is stored as "a.b/" and loads as a.b, the five
            // built-ins, the dialer and the SMS app, with no duplicates.
            if (whiteListFromPlatform != null) {
                // 更新白名单
                oldWhiteList.clear();
                oldWhiteList.addAll(getWhiteListFromLocal(mContext));
            }
        }
    }

    /**
     * @param context
     * @return 获取本地保存的白名单列表
     */
    private ArrayList<String> getWhiteListFromLocal (Context context) {
        ArrayList<String> list = new ArrayList<>();
        String whiteListPrefs = LauncherSharedPrefs.getString(context,PREF_LOCAL_HIGHT_TEMP_APPS, null);

        if (!TextUtils.isEmpty(whiteListPrefs)) {
            try {
                // String.split drops trailing empty strings, so "a.b/c.d/" gives ["a.b", "c.d"]. A
                // saved empty list becomes "", which is read as absent, leaving only the defaults.
                String[] whiteListsArray = whiteListPrefs.split(PREF_APP_SPLIT_CHAR);
                list.addAll(Arrays.asList(whiteListsArray));
                LogUtils.d(TAG, "whiteList prefs: " + list);
            } catch (Exception e){
                LogUtils.e(TAG, "getLimitAppListFromLocal, " +" e = " +  e);
            }
        } else {
            LogUtils.e(TAG, "getWhiteListFromLocal: list is null !");
        }

        // Built-ins are appended after the stored entries, and only when not already present.
        for (int index = 0; index < DEFAULT_HIGH_TEMP_WHITE_LIST.size(); index++) {
            String packageName = DEFAULT_HIGH_TEMP_WHITE_LIST.get(index);
            if (!list.contains(packageName)) {
                list.add(packageName);
            }
        }

        // The user's current default dialer and SMS apps are added at each load, so they pass even
        // if missing from the stored list.
        @SuppressLint("MissingPermission") final String defaultDailerPackage = getDefaultDialerPackageName(mContext);
        LogUtils.d(TAG, "dialer: " + defaultDailerPackage);
        if (defaultDailerPackage != null && !list.contains(defaultDailerPackage)) {
            list.add(defaultDailerPackage);
        }

        final String defaultMmsPackage = getDefaultMmsPackageName(mContext);
        LogUtils.d(TAG, "mms: " + defaultMmsPackage);
        if (defaultMmsPackage != null && !list.contains(defaultMmsPackage)) {
            list.add(defaultMmsPackage);
        }

        LogUtils.d(TAG, "whiteList: " + list);

        return list;
    }

    /**
     * 保存白名单
     */
    private void saveWhiteListToLocal(List<String> targetPkgList) {
        if (targetPkgList != null) {
            StringBuilder builder = new StringBuilder();
            // A trailing "/" after every entry, including the last, matches the split in
            // getWhiteListFromLocal.
            for (String targetPkg : targetPkgList) {
                builder.append(targetPkg);
                builder.append(PREF_APP_SPLIT_CHAR);
            }
            LauncherSharedPrefs.putString(mContext, PREF_LOCAL_HIGHT_TEMP_APPS,
                    builder.toString());
        } else {
            LogUtils.i(TAG, "saveWhiteListToLocal: list is null!");
        }
    }

    public void updateWhiteList(List<String> whiteListFromPlatform) {
        // Posted to the worker thread so saving preferences and merging defaults stay off the
        // broadcast thread.
        LauncherModel.runOnWorkerThread(() -> applyWhiteList(whiteListFromPlatform));
    }

    public static String getDefaultMmsPackageName(Context context) {
        ComponentName defaultMmsApp = SmsApplication.getDefaultMmsApplication(context, false);
        // Returns null when no default SMS app is reported, and the caller then adds nothing.
        return defaultMmsApp != null ? defaultMmsApp.getPackageName() : null;
    }

    public static String getDefaultDialerPackageName(Context context) {
        // A null context or missing telecom service yields null instead of throwing.
        final TelecomManager tm =
                context != null
                        ? (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)
                        : null;
        return tm != null ? tm.getDefaultDialerPackage() : null;
    }
}
