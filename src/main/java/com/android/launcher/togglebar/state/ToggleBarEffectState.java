/*
 * Toggle bar state named "effect" that builds a ToggleBarEffectUIController and titles the bar
 * from the effect string resource; the base class drives create, resume, pause and destroy through
 * that controller.
 */
package com.android.launcher.togglebar.state;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarEffectUIController;
import com.android.launcher3.R;

/**
 * Effect state of the toggle bar.
 */
public class ToggleBarEffectState extends ToggleBarBaseState {
    public final static String EFFECT_STATE = "effect";
    private static final String TAG = "ToggleBarEffectState";
    /**
     * Set by createUIController while the base constructor runs; it has no initializer, so the
     * value survives the subclass field setup that follows super().
     */
    private ToggleBarBaseUIController mUiController;

    public ToggleBarEffectState(Launcher launcher) {
        super(launcher, EFFECT_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarEffectUIController(mLauncher);
        return mUiController;
    }

    @Override
    public String getToolbarTitle() {
        return mLauncher.getString(R.string.toggle_bar_title_effect);
    }

    public ToggleBarBaseUIController getUiController() {
        return mUiController;
    }
}
