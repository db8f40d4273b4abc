// Stand-in for the window manager shell's com.android.wm.shell.shared.CounterRotator (system UI):
// a container surface under a rotated parent that turns its children back by the rotation delta.
package com.android.wm.shell.shared;

import android.graphics.Point;
import android.util.RotationUtils;
import android.view.SurfaceControl;

public class CounterRotator {
    private SurfaceControl mSurface = null;

    public SurfaceControl getSurface() {
        return mSurface;
    }

    /** Parent sizes are in the end rotation; a delta of 0 needs no counter rotation. */
    public void setup(SurfaceControl.Transaction t, SurfaceControl parent, int rotateDelta,
            float parentW, float parentH) {
        if (rotateDelta == 0) {
            return;
        }
        mSurface = new SurfaceControl.Builder().setName("Transition Unrotate")
                .setContainerLayer().setParent(parent).build();
        RotationUtils.rotateSurface(t, mSurface, rotateDelta);
        final Point tmpPt = new Point(0, 0);
        if ((rotateDelta % 2) != 0) {
            final float w = parentW;
            parentW = parentH;
            parentH = w;
        }
        RotationUtils.rotatePoint(tmpPt, rotateDelta, (int) parentW, (int) parentH);
        t.setPosition(mSurface, tmpPt.x, tmpPt.y);
        t.show(mSurface);
    }

    public void addChild(SurfaceControl.Transaction t, SurfaceControl child) {
        if (mSurface == null) {
            return;
        }
        t.reparent(child, mSurface);
    }

    public void cleanUp(SurfaceControl.Transaction t) {
        if (mSurface == null) {
            return;
        }
        t.remove(mSurface);
    }
}
