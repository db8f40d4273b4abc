/*
 * Shows a split-screen guide as a bottom sheet with a looping finger animation, in a system-dialog
 * window. showGuideDialog builds the sheet on its first call and re-shows a hidden one later.
 * Building it registers the guide manager's observer and saves a preference, so hasDisabled
 * reports true from then on. The button, back key and outside touch all go to dismissDialog, which
 * removes listeners, unregisters the observer and drops the sheet, so the next show builds a new
 * one. handleConfigChange rebuilds an open sheet when night mode changes, because the theme and
 * animation asset are fixed when the sheet is built.
 */
package com.oplus.splitscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.wm.shell.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.panel.COUIPanelContentLayout;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerSharedPreferenceHelper;

import theme.ThemeContextWrapper;

public class SplitScreenFingerGuideDialog implements View.OnTouchListener, View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String KEY_DIALOG_DISABLE = "split_screen_finger_guide_dialog_disabled";
    private static final String SPLIT_SCREEN_GUIDE_FINGER = "split_screen_setting_guide_finger.json";
    /**
     * These are the status values showGuideDialog returns.
     */
    public static final int STATUS_HAS_SHOW = 2;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RE_SHOW = 3;
    public static final int STATUS_SHOW = 1;
    private static final String TAG = (SplitScreenGuideManager.TAG + "_finger");
    private static final String UI_MODE_DARK_DIR = "split_screen_dark";
    private static final String UI_MODE_NORMAL_DIR = "split_screen_normal";
    /**
     * Non-null from creation until dismissDialog. That span matches the guide manager's observer
     * registration.
     */
    private COUIBottomSheetDialog mBottomSheetDialog = null;
    private Context mContext;
    /**
     * The night mode at build time, which handleConfigChange compares against the current mode.
     */
    private boolean mNightMode;
    private SplitScreenGuideManager mSplitScreenGuideManager;

    public SplitScreenFingerGuideDialog(Context context, SplitScreenGuideManager sceneManager) {
        this.mContext = context;
        this.mSplitScreenGuideManager = sceneManager;
    }

    /**
     * The observer is registered before show, and the disabled flag is saved right after. A
     * failure in show therefore leaves the flag unset.
     */
    private void createGuideDialogAndShow() {
        LogUtil.d(TAG, "createGuideDialogAndShow() ");
        boolean isNightMode = isDarkMode(this.mContext.getResources().getConfiguration());
        this.mNightMode = isNightMode;
        ThemeContextWrapper context = new ThemeContextWrapper(this.mContext, isNightMode ? com.support.appcompat.R.style.Theme_COUI_Main_Dark : com.support.appcompat.R.style.Theme_COUI_Main);
        COUIThemeOverlay.d().a(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.split_screen_finger_guide_dialog, null);
        COUIBottomSheetDialog cOUIBottomSheetDialog = new COUIBottomSheetDialog(context, com.support.panel.R.style.DefaultBottomSheetDialog);
        this.mBottomSheetDialog = cOUIBottomSheetDialog;
        Window window = cOUIBottomSheetDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.setTitle("SplitScreenFingerGuideDialog");
        attr.privateFlags |= 16;
        // 2008 is TYPE_SYSTEM_DIALOG.
        window.setType(2008);
        window.setAttributes(attr);
        this.mBottomSheetDialog.setContentView(contentView);
        this.mBottomSheetDialog.setCanceledOnTouchOutside(true);
        ((Button) contentView.findViewById(R.id.guide_dialog_button)).setOnClickListener(this);
        this.mBottomSheetDialog.setOutSideViewTouchListener(this);
        this.mBottomSheetDialog.setOnKeyListener(this);
        // Hides the sheet's drag handle when the layout provides one.
        COUIPanelContentLayout contentLayout = this.mBottomSheetDialog.getDragableLinearLayout();
        if (contentLayout != null) {
            ImageView dragView = contentLayout.getDragView();
            if (dragView != null) {
                dragView.setVisibility(View.GONE);
            }
        }
        initGuideAnimate(contentView, this.mNightMode);
        this.mSplitScreenGuideManager.registerObserver();
        this.mBottomSheetDialog.show();
        disabled();
    }

    private boolean isDarkMode(Configuration config) {
        return (config.uiMode & 48) == 32;
    }

    public void disabled() {
        StackDividerSharedPreferenceHelper.getInstance(this.mContext).putBooleanPref(KEY_DIALOG_DISABLE, true);
    }

    /**
     * Does nothing when no sheet exists. Clearing the listeners and the field lets a repeated
     * callback fall into that no-op branch, and the observer is unregistered once per sheet.
     */
    public void dismissDialog(String reason) {
        LogUtil.d(TAG, "dismissDialog   reason=" + reason + ",dialog=" + this.mBottomSheetDialog);
        if (this.mBottomSheetDialog != null) {
            this.mBottomSheetDialog.dismiss();
            this.mBottomSheetDialog.setOutSideViewTouchListener(null);
            this.mBottomSheetDialog.setOnKeyListener(null);
            this.mSplitScreenGuideManager.unRegisterObserver();
            this.mBottomSheetDialog = null;
        }
    }

    /**
     * The config argument is only logged. Night mode is read again from the context's resources,
     * and a new sheet is built and shown only when one exists and the mode has changed.
     */
    public void handleConfigChange(Configuration config) {
        boolean isNightMode = isDarkMode(this.mContext.getResources().getConfiguration());
        LogUtil.d(TAG, "handleConfigChange    new=" + isNightMode + ",old=" + this.mNightMode + ",dialog=" + this.mBottomSheetDialog + ",config=" + config);
        if (this.mBottomSheetDialog != null && isNightMode != this.mNightMode) {
            dismissDialog("DarkModeChange");
            createGuideDialogAndShow();
        }
    }

    public boolean hasDisabled() {
        return StackDividerSharedPreferenceHelper.getInstance(this.mContext).getBooleanPref(KEY_DIALOG_DISABLE, false);
    }

    @Override
    public void onClick(View v) {
        dismissDialog("onClick");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key is consumed, but only keycode 4, the back key, dismisses the sheet.
        if (keyCode != 4) {
            return true;
        }
        dismissDialog("KEYCODE_BACK");
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        dismissDialog("onOutSideTouch");
        return true;
    }

    /**
     * Returns 1 after building a new sheet, 2 if one is already showing, and 3 after re-showing a
     * hidden one. It returns 0 when any step throws.
     */
    public int showGuideDialog() {
        int showStaus = 0;
        try {
            Dialog dialog = this.mBottomSheetDialog;
            if (dialog == null) {
                createGuideDialogAndShow();
                showStaus = 1;
            } else if (dialog.isShowing()) {
                showStaus = 2;
            } else {
                this.mBottomSheetDialog.show();
                showStaus = 3;
            }
        } catch (Exception e) {
            Log.w(TAG, "showDialog failed !");
            e.printStackTrace();
            showStaus = 0;
        }
        LogUtil.d(TAG, "showGuideDialog status=" + showStaus);
        return showStaus;
    }

    /**
     * Builds the asset path from the mode folder and the json name, for example
     * split_screen_dark/split_screen_setting_guide_finger.json, and starts the animation with
     * repeat mode 1 and repeat count -1.
     */
    private void initGuideAnimate(View view, boolean night) {
        StringBuilder sb = new StringBuilder();
        sb.append(night ? UI_MODE_DARK_DIR : UI_MODE_NORMAL_DIR);
        sb.append("/");
        sb.append(SPLIT_SCREEN_GUIDE_FINGER);
        String fileName = sb.toString();
        EffectiveAnimationView animationView = (EffectiveAnimationView) view.findViewById(R.id.guide_dialog_animate);
        animationView.setAnimation(fileName);
        animationView.setRepeatMode(1);
        animationView.setRepeatCount(-1);
        animationView.playAnimation();
    }
}
