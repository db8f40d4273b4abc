package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.statemanager.OplusStateManager;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.views.ActivityContext;

import java.util.List;

/**
 * The home screen activity: the workspace, hotseat, all apps and the state machine between
 * them.
 */
public abstract class Launcher extends StatefulActivity<LauncherState> {

    public static final String TAG = "Launcher";

    public static final ActivityTracker<Launcher> ACTIVITY_TRACKER = new ActivityTracker<>();

    protected OplusStateManager<LauncherState> mStateManager;

    public static Launcher getLauncher(Context context) {
        return fromContext(context);
    }

    /** The launcher of the context, or null when the context is not in a launcher. */
    public static Launcher getLauncherOrNull(Context context) {
        try {
            BaseActivity activity = fromContext(context);
            return activity instanceof Launcher ? (Launcher) activity : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T extends Launcher> T cast(ActivityContext activityContext) {
        return (T) activityContext;
    }

    @Override
    public OplusStateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateManager.StateHandler<LauncherState>> out) {
    }

    @Override
    public boolean isOplusLauncher() {
        return true;
    }
}
