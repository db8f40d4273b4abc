/*
 * Callback contract with one hook that dismisses a dialog when called.
 */
package com.android.launcher.folder.recommend;

public interface DialogDismissCallback {
    void dismiss();
}
