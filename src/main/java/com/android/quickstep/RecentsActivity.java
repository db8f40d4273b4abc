/*
 * Builds its views from a binding and hands them to a state manager whose only state handler is
 * the fallback recents view. It registers itself with the static ACTIVITY_TRACKER on create, new
 * intent and destroy. Code elsewhere can then find the live instance through the tracker and move
 * it between recents states, such as the home state that startHome sets.
 */
package com.android.quickstep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.databinding.OplusFallbackRecentsActivityBinding;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.ActivityTracker;
import com.android.quickstep.fallback.RecentsDragLayer;
import com.android.quickstep.fallback.RecentsState;

import java.util.List;

/**
 * Shows overview when another app is the home: a window with the fallback recents view only.
 */
public final class RecentsActivity extends OplusBaseRecentsActivity {

    /**
     * Static, so one tracker is shared by every instance in the process.
     */
    public static final ActivityTracker<RecentsActivity> ACTIVITY_TRACKER =
            new ActivityTracker<>();

    private StateManager<RecentsState> mStateManager;
    private RecentsDragLayer mDragLayer;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceProfile = com.android.launcher3.LauncherAppState.getIDP(this).getDeviceProfile(this);
        // Opened, it shows overview; a gesture that opens it takes it to its own states after.
        mStateManager = new StateManager<RecentsState>(this, RecentsState.DEFAULT);
        OplusFallbackRecentsActivityBinding binding =
                OplusFallbackRecentsActivityBinding.inflate(getLayoutInflater());
        mRootView = binding.getRoot();
        mDragLayer = binding.dragLayer;
        mFallbackRecentsView = binding.overviewPanel;
        mFallbackRecentsView.setClearAllButton(binding.oplusClearAllPanel.clearAllPanel);
        setContentView(mRootView);
        initView();
        // The state is reapplied only after setContentView and initView, so it lands on views that
        // exist.
        mStateManager.reapplyState();
        // Registered last, so anything the tracker notifies gets a fully built activity.
        ACTIVITY_TRACKER.handleCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ACTIVITY_TRACKER.handleNewIntent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITY_TRACKER.onActivityDestroyed(this);
    }

    @Override
    public StateManager<RecentsState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateManager.StateHandler<RecentsState>> out) {
        // The recents view is the only handler, so it alone applies each state change.
        out.add(mFallbackRecentsView);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public RecentsDragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) mFallbackRecentsView;
    }

    /** The intent that opens overview in this activity. */
    public Intent getOverviewIntent() {
        // Builds a new intent on each call, with no flags; it names this activity directly.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT)
                .setComponent(new android.content.ComponentName(this, RecentsActivity.class));
    }

    /** Leaves recents for the home, and takes overview to its home state. */
    public void startHome() {
        // No component is set, so the system opens whichever home is the default; the state then
        // moves to HOME without animation.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mStateManager.goToState(RecentsState.HOME, false);
    }
}
