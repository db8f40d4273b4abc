/*
 * Applies feature-config-driven customizations to the launcher: it places configured carrier apps
 * on the workspace once, resets the launcher database when SIM or layout config calls for it, and
 * rewrites placeholder favorites rows after the device is provisioned. It also decides whether an
 * icon click is consumed with a toast, whether an item is protected from removal, and how items
 * are ordered. onApplicationCreated must run before onActivityCreated and
 * replaceAutoInstallAfterOOBE, because both read the stored mContext. Two one-shot flags in
 * launcher prefs stop repeats: a layout-init key from AppFeatureUtils and HAVE_RESET_LAUNCHER_KEY.
 * setHasCustomized writes one of them, and hasInitLayout and hasResetLauncher read them.
 */
package com.android.launcher.operators;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.FeatureOption;
import com.android.common.config.DebugLog2;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.Launcher;
import com.android.launcher.db.DbTracker;
import com.android.launcher.layout.SpecialAppCompatHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisioningStateUtil;
import com.android.launcher3.allapps.OplusAllAppsStore;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hooks called by the launcher at app creation, activity creation, default-layout loading and app
 * add, plus helpers used by click, popup and reload code.
 */
public class GeneralCustomizer extends Customizer{

    /**
     * Shared instance. mContext, mCarrierAppList and mMyCarrierComponent live on it, so every
     * caller reads and writes the same state.
     */
    public static final GeneralCustomizer INSTANCE = new GeneralCustomizer();

    private static final String TAG = "GeneralCustomizer";

    /**
     * Feature key whose string list holds entries of the form "family|package/class", read by
     * getReplaceComname. A non-empty list turns on placeholder replacement.
     */
    private static final String FEATURE_REPLACE_AUTOINSTALL_INFO = "com.android.launcher.replace_placeHolder_dbInfo";
    /**
     * Fallback inserted into the click toast text when AppFeatureUtils gives no tag or an empty
     * one.
     */
    private static final String TOAST_DEAFAULT_TAG = "OPERATOR";
    /**
     * Checked per SIM slot in isNeedToShowToast. When neither slot reports it, listed apps always
     * toast on click.
     */
    private static final String FEATURE_CLICK_ICON_TOAST_DISABLE = "com.android.launcher.click_icon_toast_disable";
    /**
     * Checked on both SIM slots by isInsertCorrectSimCard, which gates the SIM-driven reset and
     * widget skipping.
     */
    private static final String FEATURE_OPERATOR_SIM_CHANGE = "com.android.launcher.operator_sim_change";

    /**
     * Assigned only in onApplicationCreated and stays null until then.
     */
    @Nullable
    private Context mContext;

    /**
     * Sentinel for id and itemType in queryAndUpdateDbInfo, meaning no matching favorites row was
     * found.
     */
    private static final int DEFAULT_LOCATION_VALUE = -1;
    /**
     * Keys accepted by getReplaceIconFeatureInfo. They select the package part, the class part, or
     * the whole "package/class" string.
     */
    private static final String PACKAGE_NAME      = "pkgname";
    private static final String CLASS_NAME        = "clsname";
    private static final String COMPONENT_NAME    = "comname";

    /**
     * Pref flag read by hasResetLauncher and written by setHasCustomized when layout pref
     * customization is off.
     */
    private static final String HAVE_RESET_LAUNCHER_KEY = "have_reset_launcher";

    /**
     * Carrier apps found in the all-apps store when the activity is created, later bound to the
     * workspace in one batch.
     */
    private ArrayList<AppInfo> mCarrierAppList;

    /**
     * Overwritten on each pass of the carrier loop, so after the loop it holds the last key built.
     */
    @Nullable
    private ComponentKey mMyCarrierComponent = null;

    @Override
    public void onActivityCreated(Activity activity) {
        // Skips all work once the layout-init flag is set, and for any activity that is not a
        // Launcher.
        if (hasInitLayout(mContext)) {
            return;
        }
        if (!(activity instanceof Launcher)) {
            return;
        }

        Launcher launcher = (Launcher) activity;
        OplusLauncherModel model = launcher.getModel();

        // Carrier placement runs only when at least one grid placement entry is configured. The
        // app list is collected now, but binding waits for the next all-apps update.
        if (AppFeatureUtils.INSTANCE.getPlaceAppsInSpecificGrid().size() > 0) {
            OplusAllAppsStore appsStore = launcher.getAppsView().getAppsStore();
            mCarrierAppList = new ArrayList<>();
            // The package and component lists are read in parallel by index, pairing the i-th
            // package with the i-th component under the current user. The loop bound is the
            // package list size.
            for (int i = 0; i < AppFeatureUtils.INSTANCE.getCarrierSpecificPackage().size(); i++) {
                mMyCarrierComponent = new ComponentKey(
                        new ComponentName(getCarrierPackage(i), getCarrierComponent(i)),
                        Process.myUserHandle());
                AppInfo carrierApp = appsStore.getApp(mMyCarrierComponent);
                LogUtils.d(TAG, "mMyCarrierComponent = " + mMyCarrierComponent);
                // Apps the store does not return are left out, so the bound list holds only apps
                // that resolved.
                if (carrierApp == null) {
                    LogUtils.i(TAG, "no myapps or no mygames");
                } else {
                    mCarrierAppList.add(carrierApp);
                    LogUtils.d(TAG, "mCarrierAppList = " + Arrays.asList(mCarrierAppList));
                }
            }

            LogUtils.d(TAG, "ale customize mMyAppsComponent = "
                    + mMyCarrierComponent);
            // The store may still be empty at activity creation, so binding is deferred to update
            // callbacks. Each callback rechecks the flag, and once it is set, later updates do
            // nothing.
            appsStore.addUpdateListener(() -> {
                LogUtils.d(TAG, "on all apps update");

                if (hasInitLayout(mContext)) {
                    return;
                }
                model.enqueueModelUpdateTask(new BaseModelUpdateTask() {
                    @Override
                    public void execute(
                            @NonNull LauncherAppState app, @NonNull BgDataModel dataModel,
                            @NonNull AllAppsList apps) {

                        // Rechecked on the model worker thread, because a flag may have been set
                        // between the listener firing and this task running, for example by a
                        // SIM-triggered reset.
                        if (hasInitLayout(mContext) || hasResetLauncher(mContext)) return;

                        // The flag is set before the bind is scheduled, so any task queued by a
                        // later store update returns early instead of binding the apps again.
                        setHasCustomized(mContext);

                        scheduleCallbackTask(callbacks -> {
                                LogUtils.d(TAG, "acme customize success");
                                callbacks.bindAppsAddedToWorkspace(mCarrierAppList);
                            });
                    }
                });
            });
        }

        // Placeholder replacement path. It reads the target package from the "target" family entry
        // and uses mContext, so onApplicationCreated must have run.
        if (AppFeatureProviderUtils.getStringList(mContext.getContentResolver(), FEATURE_REPLACE_AUTOINSTALL_INFO).size() > 0) {
            String replacePkgName = getReplaceIconFeatureInfo(mContext, "target", PACKAGE_NAME);
            if (!TextUtils.isEmpty(replacePkgName) && replacePkgName != null) {
                replaceAutoInstallAfterOOBE(model, replacePkgName);
            }
        }
    }

    @Override
    public boolean onInitAddWidget(Context context, ComponentName componentName) {
        String widgetPackageName = componentName != null ? componentName.getPackageName() : null;
        StatusBarBitmapLogRunnable.logWithTags("onInitAddWidget widgetPackageName: ", widgetPackageName, "Widget", TAG);
        if (TextUtils.equals(getCarrierPackage(0), widgetPackageName) && !isInsertCorrectSimCard(context) && !hasInitLayout(context)) {
            LogUtils.d("Widget", TAG, "onInitAddWidget: false.");
            return false;
        }
        return true;
    }

    @Override
    public boolean onInitAddAutoInstallApp(Context context, ComponentName componentName) {
        try {
            // Queries the package service for the system user's identifier. Only an explicit
            // DISABLED state rejects the app; any exception while querying is logged and the app
            // is still added.
            IPackageManager pm = IPackageManager.Stub.asInterface(
                    ServiceManager.getService("package"));
            int appState = pm.getApplicationEnabledSetting(
                    componentName.getPackageName(), UserHandle.SYSTEM.getIdentifier());
            if (appState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                LogUtils.d(TAG, "onInitAddAutoInstallApp package disabled " + componentName.getPackageName());
                return false;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "onInitAddAutoInstallApp exception " + e.getMessage());
        }
        return true;
    }

    @Override
    public void onAddApp(Launcher launcher, List<AppInfo> cur) {
        // When both flags hold, BranchManager sees the full list before the folder filtering below
        // runs on the same list.
        if (FeatureOption.isRLMDevice && FeatureOption.isExp) {
            BranchManager branchManager = BranchManager.INSTANCE;
                branchManager.placeAllPAIAppsInWorkspace(launcher, cur);
        }
        // Matching apps are collected and removed after the loop, because removing from cur while
        // iterating it would throw ConcurrentModificationException.
        Set<AppInfo> removeList = new HashSet<>();
        SpecialAppCompatHelper compatHelper = SpecialAppCompatHelper.getInstance();
        for (AppInfo appInfo : cur) {
            if (appInfo == null) {
                continue;
            }
            String pkg = appInfo.getTargetPackage();
            // Entries with no target package, or not flagged by the helper, stay in cur.
            if (TextUtils.isEmpty(pkg) || !compatHelper.shouldAddToFolder(pkg)) {
                continue;
            }

            compatHelper.addToFolder(appInfo, launcher);

            removeList.add(appInfo);
        }
        // cur is changed in place, so the caller continues with a list that no longer holds apps
        // moved into folders.
        if (!removeList.isEmpty()) {
            cur.removeAll(removeList);
        }
    }

    /**
     * Launcher instance has been created.
     * @param context Application context
     */
    @Override
    public void onApplicationCreated(Context context) {
        // The context is stored before anything else. onActivityCreated and the provisioning
        // observer rely on it.
        mContext = context;
        if(hasInitLayout(mContext)) {
            LogUtils.d(TAG, "onApplicationCreated hasInitLayout");
        }

    }

    @Override
    public void onPreBindNoPositionItems(Context context, List<ItemInfo> items) {

    }

    /**
     * Get preferred location for the item.
     */
    @Override
    public int[] getPreferredPosition(ItemInfo info) {
        // Entries have the form "a,b,c:package". For example, "0,2,3:com.example.app" with an item
        // whose target package is com.example.app returns {0, 2, 3}. The first matching entry
        // wins, and null means no entry matched or none are configured.
        List<String> placeAppsInSpecificGrid = AppFeatureUtils.INSTANCE.getPlaceAppsInSpecificGrid();
        if (placeAppsInSpecificGrid.size() == 0) {
            return null;
        }
        for (int i = 0; i < placeAppsInSpecificGrid.size(); i++) {
            String replaceIcon = placeAppsInSpecificGrid.get(i);
            String[] split = replaceIcon.split(":");
            // An entry without exactly one colon is logged and skipped, and the search goes on
            // with the next entry.
            if (split.length != 2) {
                LogUtils.d(TAG, "config place item error: " + replaceIcon);
                continue;
            }

            String screenId = split[0];
            String packageName = split[1];

            try {
                String[] screenLocation = screenId.split(",");
                // Items without a target component cannot match any package, so each entry is
                // skipped for them.
                if (info == null || info.getTargetComponent() == null) {
                    continue;
                }
                if (TextUtils.equals(info.getTargetComponent().getPackageName(),packageName )) {
                    LogUtils.d(TAG, "[getPreferredPosition] " + "itemInfo = " + info.getTargetComponent().getPackageName()
                            + ", screenLocation = " + Arrays.toString(screenLocation));
                    return new int[]{
                            Integer.parseInt(screenLocation[0]),
                            Integer.parseInt(screenLocation[1]),
                            Integer.parseInt(screenLocation[2])
                    };
                }
            } catch (NumberFormatException e) {
                // A non-numeric location value skips only this entry, so a later entry for the
                // same package can still match.
                LogUtils.d(TAG, "config screen id error: " + replaceIcon);
                continue;
            }
        }
        return null;
    }

    public boolean hasInitLayout(Context context) {
        // The key comes from AppFeatureUtils, so the same name is shared with setHasCustomized. It
        // reads false when the flag was never written.
        boolean hasInit = LauncherSharedPrefs.getLauncherPrefs(context).getBoolean(getLayoutSpInit(), false);
        return hasInit;
    }

    public boolean hasUpdateApp(ArrayList<AppInfo> newList) {
        // True as soon as any app's component package equals the first carrier package. A null
        // list gives false.
        boolean hasUpdate = false;
        if (newList == null) {
            return hasUpdate;
        }

        for (AppInfo appInfo : newList) {
            if (getCarrierPackage(0).equals(appInfo.componentName.getPackageName())) {
                hasUpdate = true;
                break;
            }
        }
        return hasUpdate;
    }

    public boolean checkUpdateApp(ArrayList<AppInfo> newList, Context context) {
        // A reload is attempted only with a context and only when the new apps include the carrier
        // package. The result is whether simStateChangedToReLoadLauncher queued a reset.
        if (context == null) {
            return false;
        }
        if (!hasUpdateApp(newList)) {
            return false;
        }
        return simStateChangedToReLoadLauncher(context.getApplicationContext());
    }

    private String getLayoutSpInit() {
        return AppFeatureUtils.INSTANCE.getLayoutSpInit();
    }

    /**
     * Resets the database once the device is provisioned, waiting for provisioning if needed.
     */
    public void replaceAutoInstallAfterOOBE(LauncherModel launcherModel, String packageName) {
        // If the device is not yet provisioned, an observer on the global DEVICE_PROVISIONED
        // setting waits. On the first change that reports provisioned, it unregisters itself and
        // then resets. Changes that still report unprovisioned leave it registered.
        if (!ProvisioningStateUtil.isDeviceProvisioned(mContext)) {
            ContentObserver mObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    LogUtils.d(TAG, "provision " + ProvisioningStateUtil.isDeviceProvisioned(mContext));
                    if (ProvisioningStateUtil.isDeviceProvisioned(mContext)) {
                        ContentResolverExtKt.asyncUnregisterObserverPurely(mContext.getContentResolver(), this);
                        resetDatabaseAndReload(mContext, launcherModel, packageName);
                    }
                }
            };
            ContentResolverExtKt.asyncRegisterContentObserverPurely(mContext.getContentResolver(),
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                    false,
                    mObserver);
            return;
        }

        // Already provisioned, so the reset runs straight away.
        resetDatabaseAndReload(mContext, launcherModel, packageName);
    }

   public void resetDatabaseAndReload(@NonNull Context context, LauncherModel launcherModel, String packageName) {
        // The reload uses the model from LauncherAppState, while placeholder replacement uses the
        // model passed in.
        OplusLauncherModel oplusLauncherModel = LauncherAppState.getInstance(context).getModel();
        // Does nothing once the reset flag is set. Otherwise the reset is queued to the worker,
        // and setHasCustomized runs right away on the calling thread, before the queued work
        // starts.
        if (!hasResetLauncher(context)) {
            Runnable reset = () -> {
                LogUtils.d(TAG, "" + "resetDatabaseAndReload.");
                LauncherSettings.Settings.call(context.getContentResolver(),
                        "create_empty_db");
                oplusLauncherModel.forceReload();
                // Replacement is posted from inside the reset runnable, so it runs after the empty
                // database is created and the reload is requested.
                replacePlaceHolderDbInfo(context, launcherModel, packageName);
            };
            LauncherModel.runOnWorkerThreadDelayed(reset, 0);
            setHasCustomized(context);
        }
    }

    public void replacePlaceHolderDbInfo(Context context, LauncherModel launcherModel, String packageName) {
        if (launcherModel == null) {
            LogUtils.i(TAG, "replacePlaceHolderDbInfo launcherModel is null");
            return;
        }
        // All three modes are queried before the check, so each mode's table is updated even when
        // an earlier one already succeeded. A single reload follows if any row changed.
        LauncherModel.runOnWorkerThreadDelayed(() -> {
                boolean resultDrawer =  queryAndUpdateDbInfo(context, packageName, LauncherMode.Drawer);
                boolean resultStandard =  queryAndUpdateDbInfo(context, packageName, LauncherMode.Standard);
                boolean resultSimple =  queryAndUpdateDbInfo(context, packageName, LauncherMode.Simple);
                if (resultDrawer || resultStandard || resultSimple) {
                    LogUtils.d(TAG, "replacePlaceHolderDbInfo success to forceReload");
                    launcherModel.forceReload();
                }
            }, 0);
    }

    @Override
    public void setHasCustomized(Context context) {
        // Exactly one of the two flags is written. It is the layout-init key when layout pref
        // customization is on, otherwise HAVE_RESET_LAUNCHER_KEY.
        LogUtils.d(TAG, "setHasCustomized");
        boolean isLayoutSpCustomize = isLayoutSpCustomize();
        if (isLayoutSpCustomize) {
            LauncherSharedPrefs.putBoolean(context, getLayoutSpInit(), true);
        } else {
            LauncherSharedPrefs.putBoolean(context, HAVE_RESET_LAUNCHER_KEY, true);
        }
    }

    private static boolean hasResetLauncher(@NonNull Context context) {
        // Reads false when the key has never been written.
        boolean haveReset = LauncherSharedPrefs.getBoolean(context,HAVE_RESET_LAUNCHER_KEY,false);
        DebugLog2.logBoolean("hasResetLauncher: ", TAG, haveReset);
        return haveReset;
    }

    private static String getCarrierPackage(int position) {
        // Returns "" when no carrier packages are configured, otherwise the element at position.
        List<String> carrierSpecificPackage = AppFeatureUtils.INSTANCE.getCarrierSpecificPackage();
        if (carrierSpecificPackage.size() == 0) {
            return "";
        }
        return carrierSpecificPackage.get(position);
    }

    private String getCarrierComponent(int position) {
        List<String> carrierSpecificComponent = AppFeatureUtils.INSTANCE.getCarrierSpecificComponent();
        if (carrierSpecificComponent.size() == 0) {
            return "";
        }
        return carrierSpecificComponent.get(position);
    }

    private String generateDbIntentStrByPackageName(String packageName, String className) {
        // Builds the same launcher intent URI string stored in the favorites intent column. Source
        // and target strings share this form, so the LIKE search in queryAndUpdateDbInfo can find
        // the source.
        ComponentName componentName = new ComponentName(packageName, className);
        return new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .toUri(0);
    }

    public boolean simStateChangedToReLoadLauncher(Context context) {
        // Either flag means a reset or layout init already happened, so nothing is queued twice.
        if (hasInitLayout(context) || hasResetLauncher(context)) {
            LogUtils.d(TAG, "simStateChangedToReLoadLauncher has reset just return!");
            return false;
        }

        // Two triggers exist. The SIM-change feature on either slot comes first; otherwise it
        // needs layout customization plus AppFeatureUtils.isCotaReload. Only these paths return
        // true.
        boolean isInsertCorrectSimCard = isInsertCorrectSimCard(context);
        if (isInsertCorrectSimCard) {
            LogUtils.i(TAG, "simStateChangedToReLoadLauncher resetDatabaseAndReload by sim");
            resetDatabaseAndReload(context);
            return true;
        } else {
            if (isLayoutSpCustomize() && AppFeatureUtils.isCotaReload()) {
                LogUtils.i(TAG, "simStateChangedToReLoadLauncher resetDatabaseAndReload by cota");
                resetDatabaseAndReload(context);
                return true;
            }
        }

        return false;
    }

    public static boolean carrierCotaDataReady(Context context) {
        // Ready means the first carrier package is installed. With no carriers configured, the
        // empty package name is checked.
        boolean ready = PackageUtils.isPackageInstalled(context,getCarrierPackage(0));
        DebugLog2.logBoolean("carrierCotaDataReady: ", TAG, ready);
        return ready;
    }

    private boolean isInsertCorrectSimCard(Context context) {
        // True when the SIM-change feature is reported for slot 1 or slot 2. Slot 2 is only
        // queried when slot 1 does not report it.
        boolean featureSupport = AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(),
                AppFeatureProviderUtils.FeatureID.DYNAMIC_SIMSLOT_1,
                FEATURE_OPERATOR_SIM_CHANGE) ||
                AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(),
                        AppFeatureProviderUtils.FeatureID.DYNAMIC_SIMSLOT_2,
                        FEATURE_OPERATOR_SIM_CHANGE);
        DebugLog2.logBoolean("isInsertCorrectSimCard featureSupport = ", TAG, featureSupport);
        return featureSupport;
    }

    private void resetDatabaseAndReload(@NonNull Context context) {
        OplusLauncherModel oplusLauncherModel = LauncherAppState.getInstance(context).getModel();
        // The reset is queued with no delay. setHasCustomized is then set right away, so
        // hasInitLayout blocks a repeat reset when layout preference customization is on.
        Runnable reset = () -> resetEmptyDatabase(context, oplusLauncherModel);
        LauncherModel.runOnWorkerThreadDelayed(reset, 0);
        setHasCustomized(context);
    }

    private boolean isLayoutSpCustomize() {
        return AppFeatureUtils.INSTANCE.isLayoutSpCustomize();
    }

    private boolean isForbidRemovalIcon(String packageName) {
        // Exact string match against the configured list. A null or empty list gives false.
        List<String> strings = AppFeatureUtils.INSTANCE.getForbidRemovalIcon();
        if (strings == null || strings.size() == 0) {
            LogUtils.i(TAG, "not forbid removal icon feature ");
            return false;
        }
        if (strings.size() > 0) {
            for (String string : strings) {
                if (string.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInterceptItemClick(Context context, Object object) {
        // Only WorkspaceItemInfo and AppInfo with a target component are considered. It returns
        // true, meaning the click is consumed, only after showing the toast.
        if (context == null) {
            return false;
        }
        ComponentName targetComponent = null;
        if (object instanceof WorkspaceItemInfo) {
            targetComponent = ((WorkspaceItemInfo) object).getTargetComponent();
        } else if (object instanceof AppInfo){
            targetComponent = ((AppInfo) object).getTargetComponent();
        }
        if (targetComponent == null) {
            return false;
        }
        String packageName = targetComponent.getPackageName();
        if (packageName == null) {
            return false;
        }
        if (needToastApp(packageName)) {
            if (isNeedToShowToast(context,packageName)) {
                String clickIconToastTag = AppFeatureUtils.INSTANCE.getClickIconToastTag();
                // The configured tag is used unless null or empty. Otherwise TOAST_DEAFAULT_TAG is
                // formatted into the toast string.
                String toastTagToShow = (clickIconToastTag == null || TextUtils.isEmpty(clickIconToastTag))?
                        TOAST_DEAFAULT_TAG : clickIconToastTag;
                Toast.makeText(context,context.getString(R.string.operator_place_holder_app_click_toast, toastTagToShow),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    public boolean needDuplicatedShortcut(String packageName) {
        // Exact match against the configured duplicated-shortcut list. A null or empty list gives
        // false.
        List<String> strings = AppFeatureUtils.INSTANCE.getNeedDuplicatedShortcut();
        if (strings == null || strings.size() == 0) {
            LogUtils.i(TAG, "not duplicated shortcut feature ");
            return false;
        }
        if (strings.size() > 0) {
            for (String string : strings) {
                if (string.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean needToastApp(String packageName) {
        // Exact match against the configured toast-app list. A null or empty list gives false.
        List<String> strings = AppFeatureUtils.INSTANCE.getNeedToastApp();
        if (strings == null || strings.size() == 0) {
            LogUtils.d(TAG, "not operator cust app feature ");
            return false;
        }
        if (strings.size() > 0) {
            for (String string : strings) {
                if (string.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNeedToShowToast(Context context, String packageName) {
        // Without the disable feature on either slot, the toast always shows. With it, the toast
        // shows only while the app is not enabled, so clicks then pass through to the enabled app.
        boolean featureSupport = AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(),
                AppFeatureProviderUtils.FeatureID.DYNAMIC_SIMSLOT_1,
                FEATURE_CLICK_ICON_TOAST_DISABLE) ||
                AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(),
                        AppFeatureProviderUtils.FeatureID.DYNAMIC_SIMSLOT_2,
                        FEATURE_CLICK_ICON_TOAST_DISABLE);
        DebugLog2.logBoolean("isInsertOperatorSimcard feature value =", TAG, featureSupport);
        if (!featureSupport) {
            return true;
        }

        boolean operatorAppEnable = isOperatorAppEnable(context,packageName);
        return !operatorAppEnable;
    }

    private boolean isOperatorAppEnable(Context context, String pacakgeName) {
        if (context == null) {
            LogUtils.i(TAG, "isOperatorAppEnable context is null");
            return false;
        }
        // Starts as DISABLED, so a lookup that throws, such as for a package not installed, counts
        // as not enabled.
        int appState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        try {
            PackageManager packageManager = context.getPackageManager();
            appState = packageManager.getApplicationEnabledSetting(pacakgeName);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("getApplicationEnabledSetting Exception: ", TAG, e);
        }

        LogUtils.d(TAG, "isOperatorAppEnable packageName =" + pacakgeName + ",appState=" + appState);
        // Only ENABLED and DEFAULT count as enabled. Any other state, including the disabled-user
        // variants, does not.
        return appState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || appState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;

    }

    public boolean isOperatorPlaceHolderItem(Context context, ItemInfo info) {
        // Only WorkspaceItemInfo entries are checked. True marks a listed package whose app is not
        // enabled, and the caller then skips its popup.
        ComponentName targetComponent = null;
        if (info instanceof WorkspaceItemInfo) {
            targetComponent = info.getTargetComponent();
        }
        if (targetComponent == null) {
            return false;
        }
        String packageName = targetComponent.getPackageName();
        if (packageName == null) {
            return false;
        }
        if (isForbidRemovalIcon(packageName) && !isOperatorAppEnable(context, packageName)) {
            LogUtils.d(TAG, "isOperatorPlaceHolderItem can not be removed do not show PopupContainerWithArrow");
            return true;
        }
        return false;
    }

    /**
     * Runs on the calling thread. resetDatabaseAndReload queues it on the model worker rather than
     * calling it directly.
     */
    public static void resetEmptyDatabase(Context context, OplusLauncherModel launcherModel) {
        resetEmptyDatabaseAndReload(context, launcherModel);
    }

    private static void resetEmptyDatabaseAndReload(Context context, LauncherModel launcherModel) {
        // The provider empties the table first, the model reload then reads that empty state, and
        // the drawer first-load flag is set last.
        LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
        launcherModel.forceReload();
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, true);
    }

    public static ComponentName getReplaceIconCompName(Context context) {
        // Builds the component from the "target" entry's package and class. If either part is
        // empty, it returns the fixed fallback created below.
        if (AppFeatureProviderUtils.getStringList(context.getContentResolver(), FEATURE_REPLACE_AUTOINSTALL_INFO).size() > 0) {
            String replacePkgName = getReplaceIconFeatureInfo(context, "target", PACKAGE_NAME);
            String replaceClsName = getReplaceIconFeatureInfo(context, "target", CLASS_NAME);
            if (!TextUtils.isEmpty(replacePkgName) && !TextUtils.isEmpty(replaceClsName)) {
                LogUtils.d(TAG, "replacePkgName: ", replacePkgName, ", replaceClsName: ", replaceClsName);
                return ComponentName.createRelative(replacePkgName, replaceClsName);
            }
        }
        return ComponentName.createRelative("", " ");
    }

    public static String getReplaceIconFeatureInfo(Context context, String family, String key) {
        // For the entry "target|com.example.app/.Main", COMPONENT_NAME gives
        // "com.example.app/.Main", PACKAGE_NAME gives "com.example.app", and CLASS_NAME gives
        // ".Main". A null family or key, or an unknown key, gives null.
        if (family == null || key == null) {
            return null;
        }
        String value = null;
        switch (key) {
            case PACKAGE_NAME:
                String pkgInfo = getReplaceComname(context, family);
                String[] info = null;
                if (pkgInfo != null && (info = pkgInfo.split("/")) != null) {
                    value = info[0];
                }
                if (value != null) {
                    return value;
                }
                break;
            case CLASS_NAME:
                String clsInfo = getReplaceComname(context, family);
                String[] pkgClsInfo = null;
                if (clsInfo != null && (pkgClsInfo = clsInfo.split("/")) != null) {
                    value = pkgClsInfo[1];
                }
                if (value != null) {
                    return value;
                }
                break;
            case COMPONENT_NAME:
                return getReplaceComname(context, family);
            default:
                break;
        }
        return null;
    }

    private static String getReplaceComname(Context context, String family) {
        // Entries are split on "|", escaped because split takes a regex. The first entry whose
        // left part equals family returns its right part. Whenever the list is non-empty, the
        // "replaceIcon_init_launcher" pref is written, even if nothing matches.
        List<String> autoInstallList = AppFeatureProviderUtils.getStringList(context.getContentResolver(), FEATURE_REPLACE_AUTOINSTALL_INFO);
        if (autoInstallList == null || autoInstallList.size() == 0) {
            LogUtils.d(TAG, "not replace icon feature");
            return null;
        }
        if (autoInstallList.size() > 0) {
            //success init replace icon feature
            LauncherSharedPrefs.putBoolean(context, "replaceIcon_init_launcher", true);
            for (String replaceIcon : autoInstallList) {
                String[] replace = replaceIcon.split("\\|");
                if (replace != null) {
                    String fromPackageName = replace[0];
                    String toPackageName = replace[1];
                    if (fromPackageName != null && toPackageName != null && family.equals(fromPackageName)) {
                        return toPackageName;
                    }

                }
            }
        }
        return null;
    }

    private boolean queryAndUpdateDbInfo(Context context, String packageName, LauncherMode mLauncherMode) {
        // Finds the first row in this mode's favorites table whose intent contains the source
        // intent and rewrites it to point at the target. It returns true only when exactly one row
        // was updated; no context or a missing table gives false.
        if (context == null) {
            LogUtils.i(TAG, " queryAndUpdateDbInfo context is null");
            return false;
        }
        Uri uri = OplusLauncherDbUtils.getItemTableUri(context, mLauncherMode);
        if (!OplusLauncherDbUtils.isTableExist(context, uri)) {
            LogUtils.d(TAG, "queryAndSaveEnableAppLocation db table is not exit mode= " + mLauncherMode);
            return false;
        }
        String replaceClsName  = getReplaceIconFeatureInfo(context,"target",CLASS_NAME);
        String targetIntent = generateDbIntentStrByPackageName(packageName,replaceClsName);
        String sourceIntent = null;

        String sourcePackageName = getReplaceIconFeatureInfo(context,"source",PACKAGE_NAME);
        String sourceClassName = getReplaceIconFeatureInfo(context,"source",CLASS_NAME);
        sourceIntent = generateDbIntentStrByPackageName(sourcePackageName,sourceClassName);

        if (TextUtils.isEmpty(targetIntent) && TextUtils.isEmpty(sourceIntent)) {
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        int id = DEFAULT_LOCATION_VALUE;
        int itemType = DEFAULT_LOCATION_VALUE;

        try {
            // The "%" on both sides makes LIKE a substring match, and only the first returned row
            // is used.
            c = resolver.query(uri, null, LauncherSettings.Favorites.INTENT + " LIKE ?", new String[]{"%" + sourceIntent + "%"}, null);
            if (c != null && c.moveToFirst()) {
                LogUtils.d(TAG, "shortcut already exists");
                id = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
                itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE));
            }
        } catch (Exception e) {
            // A failed query is logged and leaves id at the sentinel, so no update follows.
            LogUtils.e(TAG, "queryAndSaveEnableAppLocation Exception  = " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // id changes only when a matching row was read, so this branch runs only for a found
        // source row.
        if (id != DEFAULT_LOCATION_VALUE) {
            DbTracker.i(TAG, DbTracker.getDbUpdateReason("queryAndUpdateDbInfo update " + mLauncherMode + " item:"+ packageName + " dbInfo", Debug.getCallers(10)));
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.INTENT, targetIntent);
            // item type 102 entries are turned into plain application entries
            if(itemType == 102) {
                values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
                values.put(LauncherSettings.Favorites.ICON_PACKAGE, "");
                values.put(LauncherSettings.Favorites.ICON_RESOURCE, "");
            }
            // The update targets that row by its id URI, so no selection arguments are needed.
            Uri favoriteUri = LauncherSettings.Favorites.getContentUri(context, mLauncherMode, id);
            int result = context.getContentResolver().update(favoriteUri, values, null, null);
            DumpSizeLogHelper.logAppendedInt(new StringBuilder("update Db packageName = ").append(packageName)
                    .append(",mode = ").append(mLauncherMode).append(",updateResult = "), result, TAG);
            return result == 1;
        }
        return false;
    }

    /**
     * Sorts items whose package appears in the given array ahead of the rest, in array order.
     */
    public class OrderPackageComparator implements Comparator<ItemInfo> {
        String[] mOrderPackage;
        public OrderPackageComparator(String[] order) {
            mOrderPackage = order;
        }

        private int getOrderIndex(String pkg) {
            // Earlier array positions get higher values. With {"a","b","c"}, "a" gives 2, "c"
            // gives 0, and an empty or unlisted package gives -1.
            if (TextUtils.isEmpty(pkg)) {
                return -1;
            }

            final int count = mOrderPackage.length;
            for (int i = 0; i < count; i ++) {
                if (pkg.equals(mOrderPackage[i])) {
                    return count - i - 1;
                }
            }

            return -1;
        }

        @Override
        public int compare (ItemInfo lhs, ItemInfo rhs) {
            ComponentName lhsCompName = lhs != null ? lhs.getTargetComponent() : null;
            String lhsPkg = lhsCompName != null ? lhsCompName.getPackageName() : null;

            ComponentName rhsCompName = rhs != null ? rhs.getTargetComponent() : null;
            String rhsPkg = rhsCompName != null ? rhsCompName.getPackageName() : null;

            int lhsOrder = getOrderIndex(lhsPkg);
            int rhsOrder = getOrderIndex(rhsPkg);

            // Subtracting lhs from rhs sorts by descending value. With the array above, "a"
            // against "c" gives 0 - 2 = -2, so "a" comes first, and unlisted items at -1 sort
            // after all listed ones.
            return rhsOrder - lhsOrder;
        }
    }

}
