package com.android.launcher3;

/** Manages the animations between the workspace states. */
public class WorkspaceStateTransitionAnimation {

    private final Launcher mLauncher;
    private final Workspace<?> mWorkspace;

    public WorkspaceStateTransitionAnimation(Launcher launcher, Workspace<?> workspace) {
        mLauncher = launcher;
        mWorkspace = workspace;
    }
}
