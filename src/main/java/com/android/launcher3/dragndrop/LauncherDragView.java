package com.android.launcher3.dragndrop;

import android.view.View;

import com.android.launcher3.Launcher;

/** The drag view of the launcher activity. */
public class LauncherDragView extends DragView<Launcher> {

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
}
