/*
 * Gives the launcher's drag view the two DragView constructors, one for a drawable and one for a
 * content view with an explicit size. It also makes the view a listener for launcher state
 * changes. Every time the view leaves the window, it removes itself from the activity's state
 * manager, so a registered drag view is not kept listening after it is gone.
 */
package com.android.launcher3.dragndrop;

import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StateManager;

/**
 * The drag view of the launcher activity. Subclasses that follow launcher state changes register
 * as a state listener; it is removed when the view leaves the window.
 */
public class LauncherDragView extends DragView<Launcher>
        implements StateManager.StateListener<LauncherState> {

    public LauncherDragView(Launcher launcher, android.graphics.drawable.Drawable drawable, int registrationX,
            int registrationY, float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher, drawable, registrationX, registrationY, initialScale, scaleOnDrop, finalScaleDps);
    }

    public LauncherDragView(Launcher launcher, View content, int width, int height,
            int registrationX, int registrationY, float initialScale, float scaleOnDrop,
            float finalScaleDps) {
        super(launcher, content, width, height, registrationX, registrationY, initialScale,
                scaleOnDrop, finalScaleDps);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivity.getStateManager().removeStateListener(this);
    }
}
