/*
 * Answers ordered broadcasts that query or change which custom launcher should become the default
 * home app, and applies that choice around a suppress/panel-state handshake. A SET request only
 * records the requested package in static state, together with the default launcher at that
 * moment. A later INTENT_SUPPRESS_ASK applies the recorded package on a worker thread and blocks
 * further SET requests. INTENT_PANEL_STATE_RESULT restores the remembered launcher and unblocks
 * SET requests. INTENT_NETWORK_DISCONNECT_CONFIRM clears the suppress flags so the cycle can start
 * again.
 */
package com.android.launcher2.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.launcher2.LauncherSettingPreferences;
import com.android.launcher2.PreferenceActivitySetting;

import java.util.List;

public class CustomLauncherReceiver extends BroadcastReceiver {

    /**
     * Callers never see this value; GET and SET map it to and from an empty string.
     */
    public static final String STANDARD_LAUNCHER_PACKAGE_NAME = "com.android.launcher";

    private static final String TAG = "Launcher:" + CustomLauncherReceiver.class.getSimpleName();

    private static final String INTENT_GET_CUSTOM_LAUNCHER = "com.android.launcher.action.GET_CUSTOMIZE_LAUNCHER";
    public static final String INTENT_SET_CUSTOM_LAUNCHER = "com.android.launcher.action.SET_CUSTOMIZE_LAUNCHER";

    private static final String INTENT_SUPPRESS_ASK = "jp.co.ricoh.advop.monitorservice.SUPPRESS_ASK";
    private static final String INTENT_PANEL_STATE_RESULT = "jp.co.ricoh.advop.monitorservice.PANEL_STATE_RESULT";
    private static final String INTENT_NETWORK_DISCONNECT_CONFIRM = "jp.co.ricoh.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM";

    public static final String KEY_RESULT = "RESULT";

    private static final String KEY_CUSTOMIZE_LAUNCHER = "CUSTOMIZE_LAUNCHER";
    private static final String KEY_PACKAGE = "PACKAGE_NAME";
    public static final String KEY_CURRENT_CUSTOMIZE_LAUNCHER_NAME =
            "CURRENT_CUSTOMIZE_LAUNCHER_NAME";
    private static final String KEY_NEXT_CUSTOMIZE_LAUNCHER_NAME = "NEXT_CUSTOMIZE_LAUNCHER_NAME";

    /**
     * GET and SET status codes travel in the result bundle under KEY_RESULT, not in the broadcast
     * result code.
     */
    private static final int GET_RESULT_SUCCESS = 0;
    private static final int GET_RESULT_PARAM_ERR = 1;
    private static final int GET_RESULT_OTHER_ERR = 99;

    private static final int SET_RESULT_SUCCESS = 0;
    private static final int SET_RESULT_PARAM_ERR = 1;
    private static final int SET_RESULT_NOT_EXIST = 2;
    private static final int SET_RESULT_NO_LAUNCHER = 3;
    private static final int SET_RESULT_OTHER_ERR = 99;

    /**
     * Static so the handshake state carries over between onReceive calls, even when each broadcast
     * gets a new receiver instance.
     */
    private static boolean sIsSuppress = false;
    private static boolean sIsUpdated = false;
    private static boolean sIsReject = false;
    /**
     * Empty means no SET request is pending; once non-empty, GET reports it as the next launcher
     * and SUPPRESS_ASK applies it.
     */
    private static String sNextPackageName = "";
    /**
     * Default launcher captured when a SET request succeeds, and restored on PANEL_STATE_RESULT.
     */
    private static String sOldnextPackageName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (INTENT_GET_CUSTOM_LAUNCHER.equals(action)) {
            Bundle bundle = new Bundle();
            int ret = GET_RESULT_SUCCESS;
            String inPackageName = intent.getStringExtra(KEY_PACKAGE);
            Log.i(TAG, "onReceive " + action + ",packageName=" + inPackageName);
            if (null == inPackageName || inPackageName.length() == 0) {
                ret = GET_RESULT_PARAM_ERR;
            } else {
                final String currentPackageName = LauncherSettingPreferences
                        .getDefaultLauncherPackageName(context);
                Log.i(TAG, "currentPackageName :" + currentPackageName);
                // Example: with the standard launcher as default and nothing pending, both current
                // and next are returned as "". If "com.example.home" is pending, next becomes that
                // name.
                final String retCurrentPackageName = currentPackageName.equals(STANDARD_LAUNCHER_PACKAGE_NAME) ? "" : currentPackageName;
                String nextPackageName = null != getNextPackageName() && !getNextPackageName().equals("") ? getNextPackageName() : currentPackageName;
                final String retNextPackageName = nextPackageName.equals(STANDARD_LAUNCHER_PACKAGE_NAME) ? "" : nextPackageName;

                bundle.putString(KEY_PACKAGE, inPackageName);
                bundle.putString(KEY_CURRENT_CUSTOMIZE_LAUNCHER_NAME, retCurrentPackageName);
                bundle.putString(KEY_NEXT_CUSTOMIZE_LAUNCHER_NAME, retNextPackageName);
            }
            bundle.putInt(KEY_RESULT, ret);
            // The broadcast result code is always GET_RESULT_SUCCESS; callers must read KEY_RESULT
            // in the extras for the real status.
            setResult(GET_RESULT_SUCCESS, action, bundle);
        } else if (INTENT_SET_CUSTOM_LAUNCHER.equals(action)) {
            Bundle bundle = new Bundle();
            int ret = SET_RESULT_SUCCESS;
            String tmpPackageName = intent.getStringExtra(KEY_PACKAGE);
            String tmpCustomizeLauncherName = intent.getStringExtra(KEY_CUSTOMIZE_LAUNCHER);
            Log.i(TAG, "onReceive " + action + ",packageName=" + tmpPackageName + ",Customize_LauncherName=" + tmpCustomizeLauncherName + ",sIsReject=" + sIsReject);
            // While a suppress cycle is active, every SET request is answered with
            // SET_RESULT_OTHER_ERR and nothing is recorded.
            if (sIsReject) {
                ret = SET_RESULT_OTHER_ERR;
                bundle.putString(KEY_PACKAGE, tmpPackageName);
                bundle.putInt(KEY_RESULT, ret);
                setResult(GET_RESULT_SUCCESS, action, bundle);
            } else {
                // An empty launcher name passes this check on purpose, because it selects the
                // standard launcher.
                if (null == tmpPackageName || tmpPackageName.length() == 0 || null == tmpCustomizeLauncherName) {
                    ret = SET_RESULT_PARAM_ERR;
                    bundle.putString(KEY_PACKAGE, tmpPackageName);
                    bundle.putInt(KEY_RESULT, ret);
                    setResult(GET_RESULT_SUCCESS, action, bundle);
                } else {
                    // An empty name skips the launcher checks entirely, so ret stays
                    // SET_RESULT_SUCCESS.
                    if (tmpCustomizeLauncherName.length() == 0) {
                        Log.i(TAG, "Standard Launcher Set");
                        tmpCustomizeLauncherName = STANDARD_LAUNCHER_PACKAGE_NAME;
                    } else {
                        if (PreferenceActivitySetting.isLauncherApp(context, tmpCustomizeLauncherName)) {
                            ret = SET_RESULT_SUCCESS;
                        } else {
                            // An installed package that is not a launcher yields 3; a package that
                            // is not installed at all is downgraded to 2.
                            ret = SET_RESULT_NO_LAUNCHER;
                            if (!isInstalledPackage(context, tmpCustomizeLauncherName)) {
                                ret = SET_RESULT_NOT_EXIST;
                            }
                        }
                    }
                    // Only a successful SET updates the pending name; failed requests leave any
                    // earlier pending choice in place.
                    if (ret == SET_RESULT_SUCCESS) {
                        setNextPackageName(tmpCustomizeLauncherName);
                        sOldnextPackageName = LauncherSettingPreferences
                                .getDefaultLauncherPackageName(context);
                    }
                    bundle.putString(KEY_PACKAGE, tmpPackageName);
                    bundle.putInt(KEY_RESULT, ret);
                    setResult(GET_RESULT_SUCCESS, action, bundle);
                }
            }
        } else if (INTENT_SUPPRESS_ASK.equals(action)) {
            Log.i(TAG, "onReceive " + action + ",sIsSuppss=" + sIsSuppress + " sNextPackageName=" + sNextPackageName);
            // From here on, SET requests are rejected until a PANEL_STATE_RESULT arrives with
            // suppress on and a pending name.
            sIsReject = true;
            List<ResolveInfo> homeActivityList = PreferenceActivitySetting.getLauncherList(context);

            // The switch runs only on the first SUPPRESS_ASK of a cycle, with at least two home
            // activities and a pending package name; otherwise the state is simply marked as
            // updated.
            if (!getIsSuppress() && homeActivityList.size() >= 2 && null != getNextPackageName() && !getNextPackageName().equals("")) {
                CustomLauncherPrefs.setUpdateName(getNextPackageName());
                setUpdated(false);
                // The default-launcher change runs off the broadcast thread; sIsUpdated turns true
                // only after it returns.
                new Thread(new Runnable() {
                    public void run() {
                        PreferenceActivitySetting.setDefaultLauncherSetting(context, getNextPackageName());
                        setUpdated(true);
                    }
                }).start();
            } else {
                setUpdated(true);
            }
            setIsSuppress(true);
            // If the switch has not finished yet, the result extras get false under the standard
            // launcher package key.
            if (!getUpdated()) {
                getResultExtras(true).putBoolean(STANDARD_LAUNCHER_PACKAGE_NAME, false);
            } else {
                Log.i(TAG, "NOP");
            }
        } else if (INTENT_PANEL_STATE_RESULT.equals(action)) {
            Log.i(TAG, "onReceive " + action + ",sIsSuppss=" + sIsSuppress + " sNextPackageName=" + sNextPackageName);
            // Restoring only happens after a SUPPRESS_ASK in this cycle and with a non-empty
            // pending name; otherwise sIsReject also stays true.
            if (getIsSuppress() && null != getNextPackageName() && !getNextPackageName().equals("")) {
                CustomLauncherPrefs.setUpdateName(sOldnextPackageName);
                PreferenceActivitySetting.setDefaultLauncherSetting(context, sOldnextPackageName);
                sIsReject = false;
            }
        } else if (INTENT_NETWORK_DISCONNECT_CONFIRM.equals(action)) {
            // Re-arms SUPPRESS_ASK so the next one can switch again; the pending name and
            // sIsReject are left unchanged.
            setIsSuppress(false);
            setUpdated(false);
        }
    }

    private synchronized void setUpdated(boolean flg) {
        sIsUpdated = flg;
    }

    private synchronized boolean getUpdated() {
        return sIsUpdated;
    }

    private synchronized static void setIsSuppress(boolean flg) {
        sIsSuppress = flg;
    }

    private synchronized boolean getIsSuppress() {
        return sIsSuppress;
    }

    private synchronized static void setNextPackageName(String packageName) {
        sNextPackageName = packageName;
    }

    public synchronized static String getNextPackageName() {
        return sNextPackageName;
    }

    /**
     * Linear scan of all installed applications for an exact package-name match; it returns false
     * when the list is empty.
     */
    private static boolean isInstalledPackage(Context context, String packageName) {
        final List<ApplicationInfo> appInfoList = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        boolean isRet = false;
        for (ApplicationInfo info : appInfoList) {
            if (info.packageName.equals(packageName)) {
                isRet = true;
                break;
            }
        }
        Log.i(TAG, "isRet : " + isRet);
        return isRet;
    }

    /**
     * Clears the suppress flag, the pending name and the stored update name; sIsReject, sIsUpdated
     * and sOldnextPackageName keep their values.
     */
    public static void init(Context context) {
        Log.i(TAG, "init");
        setIsSuppress(false);
        setNextPackageName("");
        CustomLauncherPrefs.setUpdateName("");
    }
}
