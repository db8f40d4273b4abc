/*
 * Wraps a single surface so it can be animated through a leash that the split screen controller
 * places in display area 0, when such a controller exists. The wrapped surface is zeroed inside
 * the leash when the leash is created and is later returned to the same display area.
 */
package com.android.wm.shell.splitscreen;

import android.view.SurfaceControl;

import com.android.wm.shell.splitscreen.animation.Animatable;
import com.oplus.splitscreen.SplitToggleHelper;

public class SurfaceAnimatable implements Animatable {

    private final SurfaceControl mSurface;

    public SurfaceAnimatable(SurfaceControl surfaceControl) {
        mSurface = surfaceControl;
    }

    @Override
    public void attachAnimLeashToParentSurface(SurfaceControl animLeash, SurfaceControl.Transaction t) {
        SplitScreenController controller = SplitToggleHelper.getInstance().peekDivider();
        if (controller != null) {
            controller.attachToDisplayArea(0, animLeash, t);
        }
        // Layer 30000 is applied even when no controller is found, so the leash then gets its
        // layer but no new parent.
        t.setLayer(animLeash, 30000);
    }

    @Override
    public void attachToOriginalParentSurface(SurfaceControl.Transaction t) {
        SplitScreenController controller = SplitToggleHelper.getInstance().peekDivider();
        if (controller != null) {
            controller.attachToDisplayArea(0, mSurface, t);
        }
    }

    @Override
    public SurfaceControl getSurfaceControl() {
        return mSurface;
    }

    @Override
    public void onAnimationLeashCreated(SurfaceControl.Transaction t, SurfaceControl leash) {
        SurfaceControl sc = getSurfaceControl();
        if (sc != null && sc.isValid()) {
            t.setPosition(sc, 0, 0);
        }
    }
}
