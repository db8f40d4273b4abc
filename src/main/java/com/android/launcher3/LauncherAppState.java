package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.MainThreadInitializedObject;

/**
 * The process-wide launcher state: the model, the icon cache and the grid profile.
 */
public class LauncherAppState {

    public static final String TAG = "LauncherAppState";

    public static final MainThreadInitializedObject<LauncherAppState> INSTANCE =
            new MainThreadInitializedObject<>(LauncherAppState::new);

    private final Context mContext;
    private final OplusInvariantDeviceProfile mInvariantDeviceProfile;
    private final IconCache mIconCache;
    private final OplusLauncherModel mModel;

    public static LauncherAppState getInstance(Context context) {
        return INSTANCE.get(context);
    }

    public static LauncherAppState getInstanceNoCreate() {
        return INSTANCE.getNoCreate();
    }

    public static OplusInvariantDeviceProfile getIDP(Context context) {
        return (OplusInvariantDeviceProfile) InvariantDeviceProfile.INSTANCE.get(context);
    }

    public LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = getIDP(context);
        mIconCache = new IconCache(mContext, mInvariantDeviceProfile);
        mModel = new OplusLauncherModel(mContext, this, mIconCache,
                new OplusAppFilter(mContext), true);
    }

    public OplusLauncherModel getModel() {
        return mModel;
    }

    /** Whether a backup restore is installing apps right now. */
    public boolean isAppRestoring() {
        return mModel != null && mModel.isAppRestoring();
    }

    /** Whether the icons are drawn for the dark theme. */
    public boolean isDarkIconActive() {
        return mIconCache.isDarkIconActive();
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public Context getContext() {
        return mContext;
    }

    public OplusInvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }
}
