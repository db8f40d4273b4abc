/*
 * Adds two things to the base quickstep launcher: the factory for the atomic parts of state
 * animations, and the controller for swipes on recents task views. The class stays abstract, so a
 * concrete subclass still has to finish it.
 */
package com.android.launcher3.uioverrides;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.Launcher;

/**
 * The quickstep launcher: adds the recents task view controller to the base quickstep launcher.
 */
public abstract class QuickstepLauncher extends BaseQuickstepLauncher {

    @Override
    public com.android.launcher3.statemanager.StateManager.AtomicAnimationFactory<
            com.android.launcher3.LauncherState> createAtomicAnimationFactory() {
        // Each call builds a new factory bound to this launcher.
        return new com.android.launcher3.uioverrides.states.OplusQuickstepAtomicAnimationFactoryImpl(
                this);
    }

    /** Swipes on the task views of the recents shown inside the launcher. */
    public static class LauncherTaskViewController
            extends com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl<Launcher> {

        protected final Launcher mLauncher;

        public LauncherTaskViewController(Launcher launcher) {
            super(launcher);
            // Keeps its own Launcher reference beside the one passed to the superclass.
            mLauncher = launcher;
        }
    }
}
