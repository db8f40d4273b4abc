// Stand-in for the phone maker's UI library dialog builder
// com.garberex.appcompat.dialog.COUIAlertDialogBuilder: the AppCompat alert dialog builder, with the
// blurred-background switch kept.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private boolean mBlurBackground;
    private int mWindowType;
    private int mWindowGravity;
    private int mWindowAnimStyle;
    private int mDialogStyle;

    /** The library's AppCompat alert theme where the context's theme names no dialog theme. */
    public COUIAlertDialogBuilder(Context context) {
        super(context, context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme,
                new android.util.TypedValue(), true) ? 0 : com.support.appcompat.R.style.Theme_COUI_Dialog_Alert);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** With the library's dialog style on top of the theme; the AppCompat dialog keeps the theme. */
    public COUIAlertDialogBuilder(Context context, int themeResId, int dialogStyle) {
        super(context, themeResId);
        mDialogStyle = dialogStyle;
    }

    public COUIAlertDialogBuilder setBlurBackgroundDrawable(boolean blur) {
        mBlurBackground = blur;
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    /** The positive button; {@code emphasized} asks for the library's stressed button style. */
    public COUIAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener,
            boolean emphasized) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    /** The message under the title (the dialog's own message view stands for the custom one). */
    public COUIAlertDialogBuilder setCustomMessage(CharSequence message) {
        setMessage(message);
        return this;
    }

    public boolean isBlurBackgroundDrawable() {
        return mBlurBackground;
    }

    /** The window type the created dialog's window takes, 0 for the default. */
    public COUIAlertDialogBuilder setWindowType(int type) {
        mWindowType = type;
        return this;
    }

    /** Where the created dialog's window sits (a Gravity), 0 for the default. */
    public COUIAlertDialogBuilder setWindowGravity(int gravity) {
        mWindowGravity = gravity;
        return this;
    }

    /** The window animation style of the created dialog, 0 for the default. */
    public COUIAlertDialogBuilder setWindowAnimStyle(int style) {
        mWindowAnimStyle = style;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (dialog.getWindow() != null) {
            if (mWindowType != 0) {
                dialog.getWindow().setType(mWindowType);
            }
            if (mWindowGravity != 0) {
                dialog.getWindow().setGravity(mWindowGravity);
            }
            if (mWindowAnimStyle != 0) {
                dialog.getWindow().setWindowAnimations(mWindowAnimStyle);
            }
        }
        return dialog;
    }

    /** The plain AppCompat dialog lays itself out when shown: nothing to adjust after. */
    public void updateViewAfterShown() {
    }
}
