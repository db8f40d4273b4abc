/*
 * Holds the launcher's view of machine state, namely the boot intent of the functions and the
 * panel-off flag, and answers per-app visibility checks from it. An app's limiting function comes
 * from its priority-function metadata through getLimitFunc. The auth checks combine that function
 * with AuthManager's setting and state, the boot checks with extras of the boot intent, and the
 * HDD check with HddStateManager. Static parts track the time since the last operation for the
 * reset timeout and fix the page grid at 4 by 4.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.android.launcher2.priorityapp.AuthManager;
import com.android.launcher2.priorityapp.PriorityMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The panel's state as the machine reports it (boot state of the functions, panel off) and the
 * checks of the home screen's apps against it, the HDD state and the login state.
 */
public class LauncherModel {

    /**
     * getLimitFunc prepends this, and the checks elsewhere match the result against it plus a
     * function name.
     */
    private static final String LIMIT_FUNC_PREFIX = "limit_func_";
    private static final String PREF_USER_CUSTOMIZE = "userCustomize";

    /** The cells of a home screen page, across and down. */
    private static final int CELL_COUNT_X = 4;
    private static final int CELL_COUNT_Y = 4;

    /** The machine goes back to its reset state after this time without an operation. */
    static final long SYSTEM_RESET_TIME = 60 * 1000;

    /**
     * Starts at class load, so the reset timeout counts from then until the first reset call.
     */
    private static long sLastOperationTime = SystemClock.elapsedRealtime();
    private static boolean sAllJobStopScreenClosing;

    private final Context mContext;
    private Intent mBootIntent;
    private boolean mPanelOff;
    /**
     * Additions lock on the list itself.
     */
    private final List<String> mPriorityAppRequestIdList = new ArrayList<String>();
    private AllAppsList mAllAppsList;

    LauncherModel(Context context) {
        mContext = context;
    }

    /** The launcher activities of the installed apps, read when first asked. */
    public AllAppsList getAllAppsList() {
        // Built once on the first call and cached; this method never adds apps installed later.
        if (mAllAppsList == null) {
            mAllAppsList = new AllAppsList();
            PackageManager pm = mContext.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
                // One entry per launcher activity, so a package with two such activities appears
                // twice.
                mAllAppsList.add(new ApplicationInfo(pm, info));
            }
        }
        return mAllAppsList;
    }

    /**
     * Null until setBootIntent is called; the boot checks treat null as nothing booted.
     */
    public Intent getBootIntetnt() {
        return mBootIntent;
    }

    public void setBootIntent(Intent bootIntent) {
        mBootIntent = bootIntent;
    }

    public boolean isPanelOff() {
        return mPanelOff;
    }

    public void setPanelOff(boolean panelOff) {
        mPanelOff = panelOff;
    }

    public boolean isUserLogin() {
        return AuthManager.getInstance().getCurrentState() == AuthManager.AuthState.USER_LOGIN;
    }

    public boolean isGuestUser() {
        AuthManager.AuthState state = AuthManager.getInstance().getCurrentState();
        // Anything other than a user or admin login, including logout, counts as a guest.
        return state != AuthManager.AuthState.USER_LOGIN && state != AuthManager.AuthState.ADMIN_LOGIN;
    }

    /** An app whose function is limited is shown when the setting is off or someone is logged in. */
    public boolean isAuthVisibleApp(String reqFunc) {
        // A null or empty function means the app is not limited, and the app is also shown
        // whenever the setting is anything but ON.
        if (reqFunc == null || reqFunc.isEmpty()
                || AuthManager.getInstance().getCurrentSetting() != AuthManager.AuthSetting.ON) {
            return true;
        }
        // With the setting ON, a user or admin login shows the app and any other state hides it.
        return !isGuestUser();
    }

    public boolean isAuthVisible(String reqFunc, Intent intent) {
        // The intent is not used; only the required function decides.
        return isAuthVisibleApp(reqFunc);
    }

    /** Fax, scan and print apps wait for their function to boot, known by its icon codes. */
    public boolean isBootVisibleApp(String reqFunc, String packageName) {
        // Only these three functions wait for boot; any other function, or null, passes.
        if (reqFunc == null || !(reqFunc.contains("limit_func_fax") || reqFunc.contains("limit_func_scan")
                || reqFunc.contains("limit_func_printer"))) {
            return true;
        }
        if (mBootIntent == null) {
            // With no boot intent yet, apps of these functions stay hidden.
            return false;
        }
        // Looks for a map entry whose value equals the function and whose key, turned into a
        // string, names a true boolean extra of the boot intent.
        for (Map.Entry<Integer, String> e : IndividualInfo.sRequiredFunctionMap.entrySet()) {
            if (reqFunc.equals(e.getValue()) && mBootIntent.getBooleanExtra(String.valueOf(e.getKey()), false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBootVisible(String reqFunc, Intent intent) {
        // Unlike isBootVisibleApp, any non-empty function waits for boot, and the extra is named
        // by the intent's icon code.
        if (reqFunc == null || reqFunc.isEmpty()) {
            return true;
        }
        return mBootIntent != null
                && mBootIntent.getBooleanExtra(String.valueOf(IndividualInfo.getIconCode(intent)), false);
    }

    public boolean canMachineManage(int type) {
        // The type is not used; only an admin login may manage.
        return AuthManager.getInstance().getCurrentState() == AuthManager.AuthState.ADMIN_LOGIN;
    }

    public boolean canDocumentManage() {
        return AuthManager.getInstance().getCurrentState() == AuthManager.AuthState.ADMIN_LOGIN;
    }

    /** With the setting on and nobody logged in, a limited app is still shown so that it asks for a login. */
    public boolean needShowAppForDisableHomeLogin(String reqFunc, Intent intent) {
        // Same test as needAuthenticationForLogoutState.
        return needAuthenticationForLogoutState(reqFunc, intent);
    }

    public boolean needAuthenticationForLogoutState(String reqFunc, Intent intent) {
        // All three must hold: a non-empty function, the setting ON and exactly the LOGOUT state.
        return reqFunc != null && !reqFunc.isEmpty()
                && AuthManager.getInstance().getCurrentSetting() == AuthManager.AuthSetting.ON
                && AuthManager.getInstance().getCurrentState() == AuthManager.AuthState.LOGOUT;
    }

    public boolean isPriorityAppActive(Context context) {
        // The context is not used.
        return PriorityMode.getInstance().isPriorityMode(PriorityMode.eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
    }

    public void addPriorityAppRequestIdList(String requestId) {
        synchronized (mPriorityAppRequestIdList) {
            mPriorityAppRequestIdList.add(requestId);
        }
    }

    public static List<String> getInstalledPackageNameList(Context context) {
        List<String> list = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // Keeps each package once, in the order it is first seen.
            if (!list.contains(info.activityInfo.packageName)) {
                list.add(info.activityInfo.packageName);
            }
        }
        return list;
    }

    /** The function an app is limited by: its priority function metadata, as "limit_func_" + function. */
    public static String getLimitFunc(Context context, String packageName) {
        String function = PriorityMode.getPriorityFunction(context, packageName);
        // Only the first comma-separated function counts: "copy,scan" gives "limit_func_copy".
        return function == null ? null : LIMIT_FUNC_PREFIX + function.split(",")[0];
    }

    /** The document box keeps its documents on the HDD. */
    public static boolean isNeedHddApp(Context context, String packageName) {
        // An exact match, unlike the contains tests used for the job functions.
        return packageName != null && "limit_func_docbox".equals(getLimitFunc(context, packageName));
    }

    public static boolean isHddVisibleApp(Context context, String packageName) {
        // Apps that do not need the HDD are always visible; the rest are visible only while the
        // HDD is AVAILABLE.
        return !isNeedHddApp(context, packageName)
                || HddStateManager.getInstance().getState() == HddStateManager.HddState.AVAILABLE;
    }

    public static boolean getUserCustomizeSettings(Context context) {
        // False when the value was never saved.
        return context.getSharedPreferences("LauncherSetting", Context.MODE_PRIVATE)
                .getBoolean(PREF_USER_CUSTOMIZE, false);
    }

    /** Restarts the time after which the machine goes back to its reset state. */
    public static void resetTimerForSystemReset() {
        sLastOperationTime = SystemClock.elapsedRealtime();
    }

    static boolean isSystemResetTimeOver() {
        // elapsedRealtime keeps counting in deep sleep and ignores clock changes. For example, 59
        // 999 ms since the last reset call is not over, while 60 000 ms counts as over.
        return SystemClock.elapsedRealtime() - sLastOperationTime >= SYSTEM_RESET_TIME;
    }

    public static int getCellCountX() {
        return CELL_COUNT_X;
    }

    public static int getCellCountY() {
        return CELL_COUNT_Y;
    }

    public static boolean isAllJobStopScreenClosing() {
        return sAllJobStopScreenClosing;
    }
}
