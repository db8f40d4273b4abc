/*
 * Shows a guide screen that offers to switch the launcher to its new layout. On creation it checks
 * that layout switching is supported, makes the window full-screen with transparent bars, and sets
 * up the views. It also records which entry point opened it (the Settings message, launcher
 * settings or the launcher itself) as an upgrade type. The container animates in on every resume.
 * The button animates it out and opens a confirm dialog, whose upgrade button passes the recorded
 * type to LayoutUpgradeSwitchManager.switchToNewLayoutConfig. Any dismissal of that dialog
 * finishes the activity, and so does a configuration change to a display with large-display
 * features.
 */
package com.android.launcher.guide.layoutupgrade;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ToolbarUtils;
import com.android.launcher3.R;
import com.android.launcher3.util.DisplayController;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.thread.Executors;

public class FoldScreenLayoutUpgradeGuideActivity extends Activity {

    /**
     * Written as a boolean by LayoutUpgradeSwitchManager.showLayoutUpgradeGuidePage; true selects
     * UPGRADE_TYPE_LAUNCHER_SETTINGS and false selects UPGRADE_TYPE_LAUNCHER in onCreate.
     */
    public static final String INTENT_EXTRA_FROM_LAUNCHER_SETTINGS = "is_from_launcher_settings";

    /**
     * String extra naming what triggered the launch; only the value "com.android.settings" changes
     * the upgrade type.
     */
    private static final String INTENT_EXTRA_MESSAGE_TRIGGER = "message_trigger";

    /**
     * Upgrade type codes are passed through switchToNewLayoutConfig and stored there under
     * KEY_UPGRADE_TYPE.
     */
    private static final int UPGRADE_TYPE_LAUNCHER = 1;

    private static final int UPGRADE_TYPE_SETTINGS_ENTRY = 2;

    private static final int UPGRADE_TYPE_LAUNCHER_SETTINGS = 3;

    private EffectiveAnimationView mAnimationView;

    private ConstraintLayout mContainer;

    private Button mUpdateButton;

    /**
     * Stays at the int default 0 when the trigger extra is present but holds any other string,
     * because that branch in onCreate assigns nothing.
     */
    private int mUpgradeType;

    /**
     * Alpha is reset to 1 first so the container starts visible. Fill-after keeps the view at the
     * animation's end state instead of snapping back, which matters for the exit animation played
     * before the dialog.
     */
    private void animContainerView(boolean animEnter) {
        if (mContainer != null) {
            mContainer.setAlpha(1.0f);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                    animEnter ? R.anim.coui_center_dialog_enter : R.anim.coui_center_dialog_exit);
            if (animationSet != null) {
                animationSet.setFillAfter(true);
                animationSet.setFillBefore(false);
                animationSet.setFillEnabled(true);
                mContainer.startAnimation(animationSet);
            }
        }
    }

    private void initViews() {
        mContainer = findViewById(R.id.layout_upgrade_guide_container);
        mAnimationView = findViewById(R.id.layout_upgrade_animation_view);
        // When folded, the container becomes a full-width panel docked at the bottom. The cast
        // assumes the container's parent is a CoordinatorLayout.
        if (ScreenUtils.isFoldScreenFolded()) {
            mContainer.setBackgroundResource(R.drawable.coui_bottom_panel_bg);
            ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) lp;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            // setFullScreen lets content draw behind the navigation bar, so the bottom margin
            // lifts the panel above it.
            if (DisplayController.hasNavigationBar()) {
                layoutParams.bottomMargin = ScreenInfo.getNavigationBarHeight(this);
                if (!COUIDarkModeUtil.a(this)) {
                    getWindow().setNavigationBarColor(getColor(R.color.layout_upgrade_guide_bg_color));
                }
            }
            mContainer.setLayoutParams(layoutParams);
        }
        mAnimationView.setRepeatMode(ValueAnimator.RESTART);
        mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        mAnimationView.setCacheComposition(false);
        mAnimationView.setAnimation(R.raw.layout_upgrade_guide);
        // Playback starts ANIM_DELAY_TIME (1500 ms) later on the main thread. The posted lambda
        // holds this activity until it runs.
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> runInitAnimation(this),
                LayoutUpgradeSwitchManager.ANIM_DELAY_TIME);
        mUpdateButton = findViewById(R.id.layout_upgrade_guide_button);
        mUpdateButton.setOnClickListener((view) -> {
            // The exit animation runs while the dialog appears. The activity finishes only once
            // the dialog is dismissed.
            animContainerView(false);
            showConfirmDialog();
        });
        // Tablets replace the default title and message text with their own strings.
        if (AppFeatureUtils.isTablet()) {
            TextView guideTitle = findViewById(R.id.two_panel_guide_title);
            guideTitle.setText(R.string.two_panel_guide_settings_title);
            TextView guideMessage = findViewById(R.id.two_panel_guide_message);
            guideMessage.setText(R.string.layout_upgrade_guide_message_pad);
        }
    }

    public static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void playGuideAnimation() {
        mAnimationView.playAnimation();
    }

    /**
     * Static target of the delayed post in initViews, which simply starts the looping animation.
     */
    public static void runInitAnimation(FoldScreenLayoutUpgradeGuideActivity activity) {
        activity.playGuideAnimation();
    }

    /**
     * The layout flags let the content extend under the status and navigation bars, and both bars
     * are made transparent so the panel's own background shows through.
     */
    private void setFullScreen() {
        ToolbarUtils.setSystemUiVisibility(getWindow().getDecorView(),
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Every close path, including the dialog's dismiss listener and onConfigurationChanged, goes
     * through here and so gets the fast fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Large-display features close the guide. Otherwise, a folded screen only re-applies the
        // bottom panel background; the layout params set in initViews are not changed here.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            finish();
        } else if (ScreenUtils.isFoldScreenFolded()) {
            if (mContainer != null) {
                mContainer.setBackgroundResource(R.drawable.coui_bottom_panel_bg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that opening uses the same fade as finish.
        overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
        super.onCreate(savedInstanceState);
        if (!LayoutUpgradeSwitchManager.supportLayoutSwitch()) {
            finish();
        }
        setContentView(R.layout.layout_upgrade_guide_layout);
        setFullScreen();
        initViews();
        Intent intent = getIntent();
        // The trigger extra takes precedence: if it is present, the launcher-settings extra is
        // ignored even when both are set. With no extras at all the type is UPGRADE_TYPE_LAUNCHER.
        if (intent.hasExtra(INTENT_EXTRA_MESSAGE_TRIGGER)) {
            if ("com.android.settings".equals(getIntent().getStringExtra(INTENT_EXTRA_MESSAGE_TRIGGER))) {
                // Opening from the Settings message marks it shown and deletes it, so it is not
                // offered again.
                LayoutUpgradeSwitchManager.clearSettingsGuideMessage(this);
                mUpgradeType = UPGRADE_TYPE_SETTINGS_ENTRY;
            }
        } else if (intent.hasExtra(INTENT_EXTRA_FROM_LAUNCHER_SETTINGS)) {
            mUpgradeType = intent.getBooleanExtra(INTENT_EXTRA_FROM_LAUNCHER_SETTINGS, false)
                    ? UPGRADE_TYPE_LAUNCHER_SETTINGS : UPGRADE_TYPE_LAUNCHER;
        } else {
            mUpgradeType = UPGRADE_TYPE_LAUNCHER;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        animContainerView(true);
    }

    /**
     * Tablets get their own confirm message. The upgrade button dismisses the dialog before
     * switching the layout, and dismissal from any source finishes this activity.
     */
    public void showConfirmDialog() {
        int confirmMessage = AppFeatureUtils.isTablet()
                ? R.string.layout_upgrade_guide_confirm_message_pad
                : R.string.two_panel_guide_confirm_message;
        Dialog confirmDialog = new COUIAlertDialogBuilder(this)
                .setTitle(R.string.two_panel_guide_confirm_title)
                .setMessage(confirmMessage)
                .setNegativeButton(R.string.two_panel_guide_confirm_later, new LaterClickListener())
                .setPositiveButton(R.string.two_panel_guide_confirm_upgrade, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    LayoutUpgradeSwitchManager.switchToNewLayoutConfig(this, mUpgradeType);
                })
                .create();
        // A tap outside cancels the dialog, which dismisses it and so also finishes the activity
        // without upgrading.
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setOnDismissListener((dialogInterface) -> finish());
        confirmDialog.show();
    }
}
