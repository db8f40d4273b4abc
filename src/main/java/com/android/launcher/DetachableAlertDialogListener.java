/*
 * Forwards dialog click, key, show and dismiss callbacks to a wrapped listener, and can drop that
 * listener once the dialog window detaches. Each wrap overload calls a private constructor that
 * fills exactly one delegate field, so a given instance forwards just one kind of callback and
 * ignores the other three. clearOnDetach registers a window-attach listener on the dialog's decor
 * view, and its onWindowDetached nulls all four delegates through the static clear helpers. After
 * that every callback does nothing.
 */
package com.android.launcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.view.KeyEvent;
import android.view.ViewTreeObserver.OnWindowAttachListener;

/**
 * 将AlertDialog的回调委托给内部持有的监听器，
 * 并在Window Detach时将这些委托对象置空，以释放对其的引用。
 */
public final class DetachableAlertDialogListener implements OnClickListener, OnKeyListener, OnShowListener, OnDismissListener {
    /**
     * Only one of these four fields is ever set by construction. They are never set again after
     * construction, only cleared to null.
     */
    private OnClickListener delegateOrNull;
    private OnDismissListener delegateDismissListener;
    private OnKeyListener delegateKeyListener;
    private OnShowListener delegateShowListener;

    public static void clearDelegateDismissListener(DetachableAlertDialogListener dal) {
        dal.delegateDismissListener = null;
    }

    public static void clearDelegateKeyListener(DetachableAlertDialogListener dal) {
        dal.delegateKeyListener = null;
    }

    public static void clearDelegateOrNull(DetachableAlertDialogListener dal) {
        dal.delegateOrNull = null;
    }

    public static void clearDelegateShowListener(DetachableAlertDialogListener dal) {
        dal.delegateShowListener = null;
    }

    /**
     * Each wrap overload creates a new wrapper, so one listener wrapped twice gives two
     * independent wrappers, and each must have clearOnDetach called separately.
     */
    public static DetachableAlertDialogListener wrap(OnClickListener onClickListener) {
        return new DetachableAlertDialogListener(onClickListener);
    }

    /**
     * The dialog must already have a window, since getWindow is dereferenced without a check. A
     * null dialog is ignored. Each call adds a further attach listener.
     */
    public void clearOnDetach(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    // All four fields are cleared, not just the one that was set, so the wrapper
                    // holds no delegate whichever overload built it.
                    DetachableAlertDialogListener.clearDelegateOrNull(DetachableAlertDialogListener.this);
                    DetachableAlertDialogListener.clearDelegateKeyListener(DetachableAlertDialogListener.this);
                    DetachableAlertDialogListener.clearDelegateShowListener(DetachableAlertDialogListener.this);
                    DetachableAlertDialogListener.clearDelegateDismissListener(DetachableAlertDialogListener.this);
                }
            });
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.delegateOrNull != null) {
            this.delegateOrNull.onClick(dialog, which);
        }
    }

    public void onDismiss(DialogInterface dialog) {
        if (this.delegateDismissListener != null) {
            this.delegateDismissListener.onDismiss(dialog);
        }
    }

    /**
     * With no key delegate, for example after detach, this returns false, which tells the dialog
     * the key was not consumed.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return this.delegateKeyListener != null ? this.delegateKeyListener.onKey(dialog, keyCode, event) : false;
    }

    public void onShow(DialogInterface dialog) {
        if (this.delegateShowListener != null) {
            this.delegateShowListener.onShow(dialog);
        }
    }

    public static DetachableAlertDialogListener wrap(OnDismissListener onDismissListener) {
        return new DetachableAlertDialogListener(onDismissListener);
    }

    public static DetachableAlertDialogListener wrap(OnKeyListener onKeyListener) {
        return new DetachableAlertDialogListener(onKeyListener);
    }

    public static DetachableAlertDialogListener wrap(OnShowListener onShowListener) {
        return new DetachableAlertDialogListener(onShowListener);
    }

    private DetachableAlertDialogListener(OnClickListener onClickListener) {
        this.delegateOrNull = onClickListener;
    }

    private DetachableAlertDialogListener(OnDismissListener onDismissListener) {
        this.delegateDismissListener = onDismissListener;
    }

    private DetachableAlertDialogListener(OnKeyListener onKeyListener) {
        this.delegateKeyListener = onKeyListener;
    }

    private DetachableAlertDialogListener(OnShowListener onShowListener) {
        this.delegateShowListener = onShowListener;
    }
}
