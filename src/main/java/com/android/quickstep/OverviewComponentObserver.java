/*
 * Resolves the default home activity through the package manager and derives three things from it:
 * the activity interface that overview uses, the intent that opens overview, and the component
 * pinned into the shared home intent. Resolution runs once in the constructor. It runs again
 * whenever updateOverviewTargetIfNeed sees the default home change, or when
 * setMyHomeComponentAndUpdateOverviewTargets is called. The latest result is also published in
 * static fields, so code without an instance can ask whether another app is the home. The time zen
 * mode was left is tracked separately and read back only by isShortTimeExitZenMode.
 */
package com.android.quickstep;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.Nullable;

import com.android.launcher3.util.Executors;

/**
 * Follows which activity is the home, and from it which activity shows overview: the launcher
 * when it is the home, the fallback recents activity when another home is the default.
 */
public class OverviewComponentObserver {

    /**
     * These fields are static and volatile: every instance writes them, the last update wins, and
     * reads from other threads see that latest write.
     */
    private static volatile boolean sIsOtherDesk;
    @Nullable
    private static volatile ComponentName sDefaultHome;

    private final Context mContext;
    private final RecentsAnimationDeviceState mDeviceState;
    /**
     * The one Intent object handed out by getHomeIntent. Its component is rewritten on every
     * update, so callers that hold it see the change.
     */
    private final Intent mCurrentHomeIntent;
    private final Intent mMyHomeIntent;
    private final Intent mFallbackIntent;

    private Intent mOverviewIntent;
    private BaseActivityInterface mActivityInterface;
    private boolean mIsHomeAndOverviewSame;
    private boolean mIsPowerSaveLauncher;
    private long mZenModeExitTime;

    public OverviewComponentObserver(Context context, RecentsAnimationDeviceState deviceState) {
        mContext = context;
        mDeviceState = deviceState;
        mCurrentHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricted to this package so that it resolves to this launcher's own home activity. The
        // component is pinned when one is found and left unset otherwise.
        mMyHomeIntent = new Intent(mCurrentHomeIntent).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(mMyHomeIntent, 0);
        if (info != null && info.activityInfo != null) {
            mMyHomeIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name));
        }
        // Targets RecentsActivity directly; it becomes the overview intent when another app is the
        // home.
        mFallbackIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setComponent(new ComponentName(context, RecentsActivity.class))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Running the update here means the getters return set values from the first call.
        updateOverviewTargets();
    }

    /** Whether the default home is another app than this launcher. */
    public static boolean isOtherDesk() {
        return sIsOtherDesk;
    }

    /** The default home activity, as last resolved. */
    @Nullable
    public static ComponentName getDefaultHome() {
        return sDefaultHome;
    }

    /** Resolves the default home again and updates the overview targets if it changed. */
    public void updateOverviewTargetIfNeed() {
        ComponentName oldHome = sDefaultHome;
        ComponentName newHome = resolveDefaultHome();
        // The comparison handles null: null to null is no change, while null to a component, or
        // one component to another, triggers an update.
        if (newHome == null ? oldHome != null : !newHome.equals(oldHome)) {
            updateOverviewTargets();
        }
    }

    /**
     * Makes this launcher the home the observer uses (as when the power-save launcher hands
     * back), then updates the targets.
     */
    public void setMyHomeComponentAndUpdateOverviewTargets(Context context,
            boolean isPowerSaveLauncher) {
        mIsPowerSaveLauncher = isPowerSaveLauncher;
        updateOverviewTargets();
    }

    @Nullable
    private ComponentName resolveDefaultHome() {
        PackageManager pm = mContext.getPackageManager();
        // The copy has its component cleared because updateOverviewTargets pins a component on
        // mCurrentHomeIntent. Resolving the pinned intent would return that activity instead of
        // the current default.
        ResolveInfo info = pm.resolveActivity(new Intent(mCurrentHomeIntent).setComponent(null),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private void updateOverviewTargets() {
        ComponentName defaultHome = resolveDefaultHome();
        sDefaultHome = defaultHome;
        // A null default home counts as this launcher, so overview takes the launcher path when
        // nothing resolves.
        boolean isMine = defaultHome == null
                || mContext.getPackageName().equals(defaultHome.getPackageName());
        sIsOtherDesk = !isMine;
        mIsHomeAndOverviewSame = isMine;
        if (isMine) {
            mActivityInterface = LauncherActivityInterface.INSTANCE;
            mOverviewIntent = mMyHomeIntent;
            // Pinning the component makes the home intent open exactly the chosen home activity,
            // without resolving again.
            mCurrentHomeIntent.setComponent(mMyHomeIntent.getComponent());
        } else {
            mActivityInterface = OplusRecentsActivityInterface.INSTANCE;
            mOverviewIntent = mFallbackIntent;
            mCurrentHomeIntent.setComponent(defaultHome);
        }
    }

    /** Whether the activity handles the configuration change itself (no restart needed). */
    public boolean canHandleConfigChanges(ComponentName component, int changes) {
        try {
            ActivityInfo info = mContext.getPackageManager().getActivityInfo(component, 0);
            // Every bit of changes must be handled. With handled bits 0b0110, changes of 0b0010
            // give true and 0b0011 give false; a component the package manager cannot find gives
            // false.
            return (info.getRealConfigChanged() & changes) == changes;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Intent getOverviewIntent() {
        return mOverviewIntent;
    }

    public Intent getHomeIntent() {
        return mCurrentHomeIntent;
    }

    public boolean isHomeAndOverviewSame() {
        return mIsHomeAndOverviewSame;
    }

    public boolean isPowerSaveLauncher() {
        return mIsPowerSaveLauncher;
    }

    /** Records that zen mode was just left. */
    public void onZenModeExited() {
        // uptimeMillis stops in deep sleep, so the one-second window below is measured in awake
        // time.
        mZenModeExitTime = android.os.SystemClock.uptimeMillis();
    }

    /** Whether zen mode was left less than a second ago, when gestures still wait. */
    public boolean isShortTimeExitZenMode() {
        // mZenModeExitTime starts at 0, so before any exit this is true only in the first second
        // of uptime. With an exit at 5000 ms, a check at 5600 ms gives 600 < 1000 and true, while
        // a check at 6000 ms gives false.
        return android.os.SystemClock.uptimeMillis() - mZenModeExitTime < 1000;
    }

    public BaseActivityInterface getActivityInterface() {
        return mActivityInterface;
    }

    public BaseActivityInterface getCurrentActivityInterface() {
        return mActivityInterface;
    }

}
