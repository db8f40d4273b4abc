package com.android.launcher.togglebar.state;

import android.text.TextUtils;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher3.Workspace;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;

/**
 * Abstract class of all toggle bar state.
 */
public abstract class ToggleBarBaseState {
    protected Launcher mLauncher;
    protected Workspace mWorkspace;
    protected ToggleBarBaseUIController mUIController;

    /**
     * Identity of the state: equals compares only this name.
     */
    private String mStateName;

    private static final String TAG = "ToggleBarBaseState";
    private static final String MAIN_STATE = "main";

    public ToggleBarBaseState(Launcher launcher, String stateName) {
        mLauncher = launcher;
        mWorkspace = mLauncher.getWorkspace();
        mStateName = stateName;
        // Called from the base constructor, so subclass field initialisers have not run yet;
        // subclasses assign their own controller field inside createUIController to keep a
        // reference.
        mUIController = createUIController();
    }

    public abstract ToggleBarBaseUIController createUIController();

    /**
     * If we can snapping workspace page when the toggle bar state is current.
     */
    public boolean canSnapWorkspacePage() {
        return true;
    }

    /**
     * Change the toggle bar state to the target state.
     *
     * @param toState the target state
     * @param duration the duration of the animation
     */
    public void changeToggleBarState(ToggleBarBaseState toState, int duration) {
        // Delegates to the manager, which decides the actual transition.
        mLauncher.getToggleBarManager().changeToggleBarState(toState, duration);
    }

    public void create(int layoutId) {
        LogUtils.d("Togglebar", TAG, "create, this = " + this);
        // The controller may be null if a subclass returns none, so every forwarding call checks
        // for it.
        if (mUIController != null) {
            mUIController.createView(layoutId);
        }
    }

    public void destroy(boolean animate, boolean animationContinued) {
        LogUtils.d("Togglebar", TAG, "destroy, animate = " + animate
                + ",this = " + this);
        if (mUIController != null) {
            mUIController.destroy(animate, animationContinued);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two states are equal when they share a non-empty name, even if they are different
        // instances or subclasses.
        if (!(obj instanceof ToggleBarBaseState)) {
            return false;
        }

        ToggleBarBaseState targetState = (ToggleBarBaseState) obj;
        // An empty or null name never equals anything, itself included.
        return !TextUtils.isEmpty(mStateName)
                && mStateName.equals(targetState.mStateName);
    }

    public String getStateName() {
        return mStateName;
    }

    /**
     * Returns the content height of the current ToggleBar.
     *
     * @return the content height of the current ToggleBar.
     */
    public int getToggleBarContentHeight() {
        // Returns 0 when there is no controller.
        return mUIController != null ? mUIController.getContentViewHeight() : 0;
    }

    /**
     * Get the title string of toggle bar.
     * If the title is empty, nothing would be set for the toggle bar
     */
    public String getToolbarTitle() {
        // Null means no title is set for the toggle bar; subclasses override to supply one.
        return null;
    }

    /**
     * Determine whether it is currently in the main screen state.
     * @return true if is in MainState.
     */
    public boolean isInMainState() {
        // Throws if the state was constructed with a null name.
        return mStateName.equals(MAIN_STATE);
    }

    /**
     * A notification when underlying data has changed.
     */
    public void notifyDataChange() {
        if (mUIController != null) {
            mUIController.notifyDataChange();
        }
    }

    /**
     * To do something when the system return key or goBack key is pressed.
     * @param withAnimator if need show animator when exit toggle bar
     * @return true if the BackPressed event is consumed.
     */
    public boolean onBackPressed(boolean withAnimator) {
        // Default back handling finishes this state and always reports the event as consumed.
        mLauncher.getToggleBarManager().finish(this, withAnimator, true);
        return true;
    }

    /**
     * When the content parameters of a toggle bar item are changed, its views should refresh.
     * @param itemInfo the toggle bar item whose parameters are changed.
     */
    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {
        if (mUIController != null) {
            mUIController.onToggleBarItemParamsChanged(itemInfo);
        }
    }

    public void onWallpaperBrightnessChanged() {
        if (mUIController != null) {
            mUIController.onWallpaperBrightnessChanged();
        }
    }

    /**
     * Call when ToggleBar to the background
     * @param index to default select one of entry item
     * @param entryAnimationContinued true if leaving toggle bar with continued animation
     */
    public void pause(int index, boolean entryAnimationContinued) {
        LogUtils.d("Togglebar", TAG, "pause, clickItemIndex = " + index
                + ",this = " + this);
        if (mUIController != null) {
            mUIController.pause(index, entryAnimationContinued);
        }
    }

    /**
     * Call when ToggleBar to the front
     * @param removePreviousState true if need to remove the previous state when receiving
     *          backPress event
     * @param startMainState true if start from the main state of ToggleBar
     */
    public void resume(boolean removePreviousState, boolean startMainState) {
        // removePreviousState is only logged here; the controller receives startMainState alone.
        LogUtils.d("Togglebar", TAG, "resume, backResume = " + removePreviousState
                + ", launcher state = " + mLauncher.getStateManager().getState() + ",this = "
                + this);
        if (mUIController != null) {
            mUIController.resume(startMainState);
        }
    }

    /**
     * Whether to support checking status during ripple preview
     */
    public boolean supportIconSelected() {
        // Only the main state overrides this to return true.
        return false;
    }
}
