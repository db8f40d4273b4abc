/*
 * Opens the recommended-folder switch panel as a floating view pinned to the bottom of the
 * launcher's drag layer. The constructor resolves the Launcher from the given context.
 * showRecommendSwitchPanel builds the panel through RecommendFolderSwitchPanelView.Builder, hands
 * it the dismiss callback, and animates it in.
 */
package com.android.launcher.folder.recommend.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.android.launcher.folder.recommend.DialogDismissCallback;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.views.BaseDragLayer;
import com.oplus.basecommon.log.LogUtils;

public class RecommendSwitchPanel {
    private static final String TAG = RecommendSwitchPanel.class.getSimpleName();

    private Context mContext;
    private Launcher mLauncher;
    private DialogDismissCallback mDialogDismissCallback;

    public RecommendSwitchPanel(Context context, DialogDismissCallback dialogDismissCallback) {
        mContext = context;
        // The cast throws ClassCastException if the context's activity is not a Launcher.
        mLauncher = (Launcher) BaseActivity.fromContext(mContext);
        mDialogDismissCallback = dialogDismissCallback;
    }

    /**
     * 显示推荐文件夹切换面板.
     */
    public void showRecommendSwitchPanel() {
        // This returns early if a floating view of the given type flag is already open on top. The
        // log treats that case as the panel already showing, so a second panel is not stacked.
        if (AbstractFloatingView.getTopOpenViewWithType(mLauncher, 1048576) != null) {
            LogUtils.w(TAG, "the panel is showing!");
            return;
        }
        RecommendFolderSwitchPanelView.Builder builder = new RecommendFolderSwitchPanelView.Builder(mContext);
        builder.setDialogDismissCallback(mDialogDismissCallback);
        BaseDragLayer.LayoutParams params = new BaseDragLayer.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel spans the full width, is sized to its content, and sits at bottom center.
        // ignoreInsets keeps the drag layer's insets from shifting it.
        params.ignoreInsets = true;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        builder.create(params).animateShow();
    }
}
