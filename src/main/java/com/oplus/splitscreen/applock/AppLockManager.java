/*
 * Tracks whether the current split-screen start came from the safe-control flow and keeps that
 * start's PendingStartInfo for later readers. updateStartFromSafeControl must run on each start's
 * options bundle: it resets the flags, then parses a nested extra bundle into the pending info
 * when that bundle carries an enterSplitType. createExtraBundle is the writing side. It fills a
 * bundle with the same keys, but only on non-tablet devices when an encrypted app whose password
 * has not been passed is involved. The divider-visibility and toast decisions read the flags kept
 * here, and the single instance is created lazily.
 */
package com.oplus.splitscreen.applock;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.app.OPlusAccessControlManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

public class AppLockManager {
    /**
     * Keys shared by createExtraBundle and PendingStartInfo.fromBundle; both sides must use the
     * same names for a value to survive the round trip.
     */
    public static String PENDING_ENTER_KEY_FROM_TYPE = "enterSplitType";
    public static String PENDING_ENTER_KEY_TO_TYPE = "toSplitType";
    public static String PENDING_ENTER_KEY_MAININTENT = "mainIntent";
    public static String PENDING_ENTER_KEY_SIDEINTENT = "sideIntent";
    public static String PENDING_ENTER_KEY_SIDEPOSITION = "sidePosition";
    public static String PENDING_ENTER_KEY_MAINTASKID = "mainTaskId";
    public static String PENDING_ENTER_KEY_SIDETASKID = "sideTaskId";
    public static String PENDING_ENTER_KEY_MAINUSER = "mainUser";
    public static String PENDING_ENTER_KEY_SIDEUSER = "sideUser";
    public static String PENDING_ENTER_KEY_SPLITTATIO = "splitRatio";
    /**to minimize*/
    public static final int PENDING_TO_MINIZIED = 0;
    /**to normal*/
    public static final int PENDING_TO_NORMAL = 1;

    public static final String PACKAGE_SAFECONTROL_APP =
            "com.oplus.safecenter";
    public static final int DEFAULT_SPLIT_RATIO =0;
    private static final String TAG = "AppLockManager";
    private PendingStartInfo mCurrentStartInfo;

    /**
     * True only after updateStartFromSafeControl found an enterSplitType in the options' extra
     * bundle; reset() clears it.
     */
    private boolean mStartFromSafeControl;
    /**
     * Set once the safe-control app's task has finished.
     */
    private boolean mIsSafeControlAppFinish = false;

    private static volatile AppLockManager sInstance;

    private AppLockManager() {
    }

    /**
     * When srcExtraBundle is non-null, the caller's bundle itself is filled and returned, not a
     * copy. Keys are added only when the device is not a tablet, at least one intent targets an
     * encrypted package, and hasEncryptNoPassApp reports a package not yet passed. Otherwise the
     * bundle comes back unchanged, or as a new empty bundle if none was given.
     */
    public static Bundle createExtraBundle(PendingStartInfo info, Bundle srcExtraBundle) {
        Bundle bundle = new Bundle();
        if (srcExtraBundle != null) {
            bundle = srcExtraBundle;
        }
        if (SplitToggleHelper.getInstance().isTabletDevice()) {
            LogUtil.d(TAG, "createExtraBundle is table device!");
            return bundle;
        }
        if (!hasEncryptApp(info)) {
            return bundle;
        }

        if (!hasEncryptNoPassApp(info)) {
            LogUtil.d(TAG, "createExtraBundle isEncryptAndNoPassApp has return false!");
            return bundle;
        }
        LogUtil.d(TAG, "createExtraBundle info=\n" + info);
        bundle.putInt(PENDING_ENTER_KEY_FROM_TYPE, info.enterSplitType);
        bundle.putInt(PENDING_ENTER_KEY_TO_TYPE, info.toType);
        bundle.putParcelable(PENDING_ENTER_KEY_MAININTENT, info.mainIntent);
        bundle.putParcelable(PENDING_ENTER_KEY_SIDEINTENT, info.sideIntent);
        bundle.putInt(PENDING_ENTER_KEY_SIDEPOSITION, info.sidePosition);
        bundle.putFloat(PENDING_ENTER_KEY_SPLITTATIO, info.splitRatio);
        bundle.putInt(PENDING_ENTER_KEY_MAINUSER, info.mainUser);
        bundle.putInt(PENDING_ENTER_KEY_SIDEUSER, info.sideUser);
        bundle.putInt(PENDING_ENTER_KEY_MAINTASKID, info.mainTaskId);
        bundle.putInt(PENDING_ENTER_KEY_SIDETASKID, info.sideTaskId);

        return bundle;
    }
    /**
     * Return package name by intent
     * @param intent    specify intent
     * @return      the package name
     */
    private static String getAppPackageName(Intent intent) {
        // Prefers the explicit component's package and falls back to Intent.getPackage(). If
        // neither is set, the result is null.
        String pkg = "";
        if (intent.getComponent() != null) {
            pkg = intent.getComponent().getPackageName();
        } else {
            pkg = intent.getPackage();
        }
        return pkg;
    }

    public static AppLockManager getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second null check inside the lock stops two racing first callers from creating two
        // instances.
        if (sInstance == null) {
            synchronized (AppLockManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLockManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Return whether is pending to start an encrypted app
     * @param info  specify pending start info
     * @return      if true, includes encrypted app
     */
    private static boolean hasEncryptApp(PendingStartInfo info) {
        // A missing intent counts as not encrypted, so one encrypted side is enough: an encrypted
        // main with a null side gives true. Each package is checked for its own user id.
        Intent mainIntent = info.mainIntent;
        Intent sideIntent = info.sideIntent;
        boolean mainPkgEncrypted = false;
        boolean sidePkgEncrypted = false;
        if (mainIntent != null) {
            String mainPkgName = getAppPackageName(mainIntent);
            mainPkgEncrypted = OPlusAccessControlManager.getInstance().isEncryptedPackage(mainPkgName, info.mainUser);
        }
        if (sideIntent != null) {
            String sidePkgName = getAppPackageName(sideIntent);
            sidePkgEncrypted = OPlusAccessControlManager.getInstance().isEncryptedPackage(sidePkgName, info.sideUser);
        }
        return (mainPkgEncrypted || sidePkgEncrypted);
    }

    /**
     * Return whether is pending to start an encrypted app whose password has not been passed
     * @param info  specify pending start info
     * @return  if true, includes an app whose password has not been passed
     */
    private static boolean hasEncryptNoPassApp(PendingStartInfo info) {
        Intent mainIntent = info.mainIntent;
        Intent sideIntent = info.sideIntent;
        boolean isMainNoPass = false;
        boolean isSideNoPass = false;
        if (mainIntent != null) {
            String pkgName = getAppPackageName(mainIntent);
            // Inverts isEncryptPass for each side, so the result is true if either present side
            // has not passed; absent sides contribute false.
            isMainNoPass = !OPlusAccessControlManager.getInstance().isEncryptPass(pkgName, info.mainUser);
        }
        if (sideIntent != null) {
            String pkgName = getAppPackageName(sideIntent);
            isSideNoPass = !OPlusAccessControlManager.getInstance().isEncryptPass(pkgName, info.sideUser);
        }
        return isMainNoPass || isSideNoPass;
    }

    public PendingStartInfo getCurrentStartInfo() {
        return mCurrentStartInfo;
    }

    public int getSplitRatio() {
        // With no pending info this falls back to DEFAULT_SPLIT_RATIO, which is 0.
        return mCurrentStartInfo == null ? DEFAULT_SPLIT_RATIO : mCurrentStartInfo.splitRatio;
    }

    public boolean getStartFromSafeControl() {
        return mStartFromSafeControl;
    }

    public void notifySafeAppFinishIfneed(ActivityManager.RunningTaskInfo taskInfo) {
        // The finish flag is set only when the task's base intent belongs to the safe-control
        // package; other finishing tasks change nothing.
        if (PACKAGE_SAFECONTROL_APP.equals(getAppPackageName(taskInfo.baseIntent))) {
            setSafeAppFinishIfneed(true);
        }
    }

    /**
     * Clearing the start flag through setStartFromSafeControl also replaces the pending info with
     * a default PendingStartInfo. After reset, getCurrentStartInfo() is therefore non-null and
     * holds default fields.
     */
    public void reset() {
        setSafeAppFinishIfneed(false);
        setStartFromSafeControl(false);
    }

    public void setSafeAppFinishIfneed(boolean safeAppFinishIfneed) {
        mIsSafeControlAppFinish = safeAppFinishIfneed;
    }

    public void setStartFromSafeControl(boolean startFromSafeControl) {
        mStartFromSafeControl = startFromSafeControl;
        LogUtil.d(TAG , "setStartFromSafeControl mStartFromSafeControl=" + mStartFromSafeControl);
        // Only the false case replaces the info; on true, updateStartFromSafeControl assigns the
        // parsed info right afterwards.
        if (!mStartFromSafeControl) {
            mCurrentStartInfo = new PendingStartInfo();
        }
    }

    public boolean shouldShowDividerVisibility() {
        // All four conditions must hold: the start came from safe control, that app has finished,
        // pending info exists, and its target type is PENDING_TO_NORMAL. A pending start to
        // minimized (toType 0) returns false.
        if (mStartFromSafeControl
                && mIsSafeControlAppFinish
                && mCurrentStartInfo != null
                && mCurrentStartInfo.toType == PENDING_TO_NORMAL) {
            return true;
        }
        return false;
    }

    public boolean shouldShowToast(String targetPackage,boolean isHiddenApp) {
        if (SplitToggleHelper.getInstance().isTabletDevice()) {
            // 平板 always shown
            return true;
        }
        // Outside tablets, the toast is suppressed for the safe-control package itself and for
        // hidden apps. For example, a hidden app gives false and any other visible app gives true.
        return !PACKAGE_SAFECONTROL_APP.equals(targetPackage) && !isHiddenApp;


    }

    public void updateStartFromSafeControl(Bundle bundle) {
        // A null bundle returns before reset(), so the flags and pending info from the previous
        // start stay in effect.
        if (bundle == null) {
            return;
        }
        reset();
        Bundle extra = bundle.getBundle("androidx.activity.extra");
        if (extra != null) {
            int fromType = extra.getInt(PENDING_ENTER_KEY_FROM_TYPE,-1);
            // -1 marks an absent enterSplitType, so any stored value, including 0, marks the start
            // as coming from safe control.
            if (fromType != -1) {
                setStartFromSafeControl(true);
                mCurrentStartInfo = PendingStartInfo.fromBundle(extra);
                LogUtil.d(TAG , "updateStartFromSafeControl mCurrentStartInfo=" + mCurrentStartInfo);
            }else {
                setStartFromSafeControl(false);
            }

        }else{
            setStartFromSafeControl(false);
        }
    }

    
}
