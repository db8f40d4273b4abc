/*
 * Page preview state. It reports no visible elements, keeps the toggle bar's workspace scale,
 * makes the workspace and hotseat inaccessible, and returns to the toggle bar through history.
 * Each lifecycle callback first runs the base behaviour and then forwards to the launcher's page
 * preview manager. Enable, disable and transition end forward only when the activity is a
 * com.android.launcher.Launcher. Disable transition end and cancel forward only when a manager
 * exists.
 */
package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher.pagepreview.PagePreviewManager;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StatefulActivity;

/**
 * The page preview (all workspace pages as thumbnails, to reorder them), entered from the
 * toggle bar.
 */
public class PagePreviewState extends OplusBaseLauncherState {

    private static final int STATE_FLAGS = FLAG_DISABLE_RESTORE | FLAG_WORKSPACE_INACCESSIBLE
            | FLAG_HOTSEAT_INACCESSIBLE;

    public PagePreviewState(int id) {
        super(id, ToggleBarState.ContainerType.PAGE_PREVIEW, STATE_FLAGS);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // The same 350 for entering and leaving, since isToState is not read.
        return 350;
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // 0 sets no element flag, so none of the listed elements is reported visible.
        return 0;
    }

    /** The pages keep the toggle bar's scale, which leaves room for the preview's buttons and list. */
    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher);
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        // Going back from the page preview always lands on the toggle bar, whatever the previous
        // state was.
        return TOGGLE_BAR;
    }

    /** Entering the page preview shows its layout: the page list and the buttons. */
    @Override
    public void onStateEnabled(StatefulActivity activity) {
        super.onStateEnabled(activity);
        // Activities of other types get only the base behaviour.
        if (activity instanceof com.android.launcher.Launcher) {
            getPagePreviewManager((Launcher) activity).onStateEnabled();
        }
    }

    @Override
    public void onStateDisabled(StatefulActivity activity) {
        super.onStateDisabled(activity);
        if (activity instanceof com.android.launcher.Launcher) {
            getPagePreviewManager((Launcher) activity).onStateDisabled();
        }
    }

    /** Once the launcher is in the page preview, its page list is fully enabled. */
    @Override
    public void onStateTransitionEnd(StatefulActivity activity) {
        super.onStateTransitionEnd(activity);
        if (activity instanceof com.android.launcher.Launcher) {
            getPagePreviewManager((Launcher) activity).onStateTransitionEnd();
        }
    }

    /** The preview layout is hidden once the launcher has left the page preview. */
    @Override
    public void onStateDisableTransitionEnd(Launcher launcher) {
        super.onStateDisableTransitionEnd(launcher);
        PagePreviewManager manager = getPagePreviewManager(launcher);
        // Skipped when the launcher has no manager.
        if (manager != null) {
            manager.onStateDisableTransitionEnd();
        }
    }

    @Override
    public void onStateDisableTransitionCancel(Launcher launcher) {
        super.onStateDisableTransitionCancel(launcher);
        PagePreviewManager manager = getPagePreviewManager(launcher);
        // Cancel mirrors the end case and is skipped when the launcher has no manager.
        if (manager != null) {
            manager.onStateDisableTransitionCancel();
        }
    }
}
