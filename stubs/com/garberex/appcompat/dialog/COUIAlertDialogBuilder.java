// Stand-in for the phone maker's UI library dialog builder
// com.garberex.appcompat.dialog.COUIAlertDialogBuilder: the AppCompat alert dialog builder, with the
// blurred-background switch kept.
package com.garberex.appcompat.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private boolean mBlurBackground;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public COUIAlertDialogBuilder setBlurBackgroundDrawable(boolean blur) {
        mBlurBackground = blur;
        return this;
    }

    public boolean isBlurBackgroundDrawable() {
        return mBlurBackground;
    }
}
