/*
 * Extends the launcher drag view with three detach callbacks that other code sets through public
 * fields. It also holds a resize-frame stroke manager and a check for whether the dragged content
 * is a pending card. When the view leaves the window, the superclass detach runs first. Then each
 * callback set at that moment runs once and is cleared.
 */
package com.android.launcher3.dragndrop;

import android.view.View;

import com.android.launcher3.Launcher;

/** The launcher's drag view with its drop, stroke and screen bookkeeping. */
public class OplusDragView extends LauncherDragView {

    /** Hides the dot of the dragged icon when the drag view detaches; set by the dot renderer. */
    public Runnable dettachHideDotRunnale;

    /** Restores the dots of a shortcut container being dragged when the drag view detaches. */
    public Runnable dettachShortCutContainerHideDotRunnale;

    /** Restores the badge of a shortcut container being dragged when the drag view detaches. */
    public Runnable dettachRunnale;

    /** The stroke of the resize frame drawn around this drag view, or null. */
    private com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager mStrokeManager;

    public OplusDragView(Launcher launcher, android.graphics.drawable.Drawable drawable, int registrationX,
            int registrationY, float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher, drawable, registrationX, registrationY, initialScale, scaleOnDrop, finalScaleDps);
    }

    public OplusDragView(Launcher launcher, View content, int width, int height,
            int registrationX, int registrationY, float initialScale, float scaleOnDrop,
            float finalScaleDps) {
        super(launcher, content, width, height, registrationX, registrationY, initialScale,
                scaleOnDrop, finalScaleDps);
    }

    public void setStrokeManager(
            com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager strokeManager) {
        mStrokeManager = strokeManager;
    }

    /** Whether a card offered by the card store (a pending card) is dragged. */
    public boolean isPendingCardType() {
        // False without a content view, and false when the tag is null or of another type.
        View content = getContentView();
        return content != null && content.getTag() instanceof com.android.launcher3.card.PendingAddCardInfo;
    }

    /** The runnables set for this drag run once, when the drag view leaves the window. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callbacks are read into a local array and their fields nulled before any of them
        // runs. So a callback that sets a field again, or causes another detach, does not run
        // twice here. A newly set one waits for the next detach.
        Runnable[] runnables = {dettachHideDotRunnale, dettachShortCutContainerHideDotRunnale,
                dettachRunnale};
        dettachHideDotRunnale = null;
        dettachShortCutContainerHideDotRunnale = null;
        dettachRunnale = null;
        // Runs in a fixed order, the dot first, then container dots, then badge; empty slots are
        // skipped.
        for (Runnable runnable : runnables) {
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
