/*
 * Base for split-screen popups that must close on display rotation or on a close-system-dialogs
 * event. Subclasses call onShown to subscribe to both observers and onHidden to unsubscribe, and
 * each event posts hidePopup to the main executor.
 */
package com.oplus.splitscreen;

import android.content.Context;

import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.oplus.splitscreen.observer.CloseSystemDialogObserver;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;

import java.util.concurrent.Executor;

public abstract class SplitScreenBasePopup implements CloseSystemDialogObserver.OnCloseSystemDialogListener, DisplayConfigurationObserver.OnDisplayConfigChangeListener {
    private final Executor mMainExecutor;

    public abstract void hidePopup();

    public SplitScreenBasePopup(Context context, Executor mainExecutor) {
        this.mMainExecutor = mainExecutor;
    }

    /**
     * Posting keeps hidePopup on the main executor whichever thread delivered the event.
     */
    private void hidePopupInMainThread() {
        this.mMainExecutor.execute(this::hidePopup);
    }

    public void onHidden() {
        DisplayConfigurationObserver.getInstance().removeListener(this);
        CloseSystemDialogObserver.getInstance().removeListener(this);
    }

    public void onShown() {
        DisplayConfigurationObserver.getInstance().addListener(this);
        CloseSystemDialogObserver.getInstance().addListener(this);
    }

    @Override // com.oplus.splitscreen.observer.CloseSystemDialogObserver.OnCloseSystemDialogListener
    public void onCloseSystemDialog() {
        hidePopupInMainThread();
    }

    @Override // com.oplus.splitscreen.observer.DisplayConfigurationObserver.OnDisplayConfigChangeListener
    @ShellMainThread
    public void onDisplayRotationChange(int displayId, int rotation) {
        hidePopupInMainThread();
    }
}
