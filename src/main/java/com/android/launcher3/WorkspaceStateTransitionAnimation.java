package com.android.launcher3;

import android.util.FloatProperty;

import com.android.launcher3.states.PageAlphaProvider;

/** Applies the workspace properties of a launcher state: the scale and the page alphas. */
public class WorkspaceStateTransitionAnimation {

    /** The scale of the workspace (both axes) that state transitions animate. */
    public static final FloatProperty<Workspace<?>> WORKSPACE_SCALE_PROPERTY =
            new FloatProperty<Workspace<?>>("workspaceScale") {
                @Override
                public void setValue(Workspace<?> workspace, float value) {
                    workspace.setScaleX(value);
                    workspace.setScaleY(value);
                }

                @Override
                public Float get(Workspace<?> workspace) {
                    return workspace.getScaleX();
                }
            };

    private final Launcher mLauncher;
    private final Workspace<?> mWorkspace;

    public WorkspaceStateTransitionAnimation(Launcher launcher, Workspace<?> workspace) {
        mLauncher = launcher;
        mWorkspace = workspace;
    }

    /** Sets the alpha of the page's items to what the state gives the page at that index. */
    public void applyChildState(LauncherState state, CellLayout cl, int childIndex) {
        if (state == null || cl == null) {
            return;
        }
        PageAlphaProvider provider = state.getWorkspacePageAlphaProvider(mLauncher);
        float alpha = provider == null ? 1f : provider.getPageAlpha(childIndex);
        cl.getShortcutsAndWidgets().setAlpha(alpha);
    }
}
