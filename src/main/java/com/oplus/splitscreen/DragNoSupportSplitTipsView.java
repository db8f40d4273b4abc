/*
 * Shows and removes a banner inside a drag root view telling the user that the top app cannot
 * enter split screen. setDragNoSupportSplitTipsShowIfNeeded is the entry point: it routes to the
 * show path, which inflates a tablet or a phone layout, or to the hide path, and catches any
 * exception with a log. mTipsLayout is the shared state; while it is non-null a new show is
 * ignored, and hide removes it and clears it so the next show inflates afresh.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.SplitScreenUtils;

public class DragNoSupportSplitTipsView {
    private static final String TAG = "DragNoSupportSplitTipsView";
    private static final int TIPS_TOP = 24;
    private Context mContext;
    private FrameLayout mDragRootView;
    private ImageView mTipsImageView;
    private FrameLayout mTipsLayout;
    private TextView mTipsTextview;

    public DragNoSupportSplitTipsView(Context context, FrameLayout frameLayout) {
        // Stores the application context, which is used for inflation, strings and colours.
        this.mContext = context.getApplicationContext();
        this.mDragRootView = frameLayout;
    }

    /**
     * Picks the message: a fixed hidden-app text when the package is hidden for the task's user,
     * otherwise the app name formatted into the failure text, or the generic incompatible-app text
     * when no name is found.
     */
    private String getTipsText(ActivityManager.RunningTaskInfo runningTaskInfo) {
        String string;
        String runningTaskPackageName = SplitScreenUtils.getRunningTaskPackageName(runningTaskInfo);
        if (SplitScreenDragUtils.isAppHiden(runningTaskPackageName, runningTaskInfo.userId)) {
            string = this.mContext.getString(R.string.oplus_split_screen_for_hide_app_failed_to_dock_text);
        } else {
            CharSequence applicationName = SplitScreenDragUtils.getApplicationName(runningTaskInfo, this.mContext);
            string = TextUtils.isEmpty(applicationName) ? this.mContext.getString(R.string.recents_incompatible_app_message) : String.format(this.mContext.getString(R.string.oplus_split_screen_failed_to_dock_text), applicationName);
        }
        return string;
    }

    private void hideTopAppNoSupportSplitTips(ActivityManager.RunningTaskInfo runningTaskInfo) {
        FrameLayout frameLayout = this.mTipsLayout;
        if (frameLayout != null) {
            LogUtil.debugD(TAG, "hideTopAppNoSupportSplitTips() tip=" + frameLayout);
            this.mDragRootView.removeView(this.mTipsLayout);
            this.mTipsLayout = null;
        }
    }

    /**
     * Null task info is only logged. A banner already on screen is left in place, so repeated
     * calls do nothing until hide. Tablets get the full-size layout with the extra top offset, and
     * other devices ignore the offset.
     */
    private void showTopAppNoSupportSplitTips(ActivityManager.RunningTaskInfo runningTaskInfo, int extraTopMargin) {
        if (runningTaskInfo == null) {
            LogUtil.debugD(TAG, "showTopAppNoSupportSplitTips() taskInfo was NULL");
        } else if (this.mTipsLayout == null) {
            if (SplitToggleHelper.getInstance().isTabletDevice()) {
                showTopAppNoSupportSplitTipsPad(runningTaskInfo, extraTopMargin);
                return;
            }
            showTopAppNoSupportSplitTipsNormal(runningTaskInfo);
            LogUtil.debugD(TAG, "showTopAppNoSupportSplitTips() tip=" + this.mTipsLayout + ",taskInfo=" + runningTaskInfo);
        }
    }

    private void showTopAppNoSupportSplitTipsNormal(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Phone path: the banner spans the root's width and wraps its height, and both text colour
        // and icon follow dark mode.
        this.mTipsLayout = (FrameLayout) LayoutInflater.from(this.mContext).inflate(R.layout.drag_layout_no_support_split_title, null);
        this.mTipsImageView = (ImageView) this.mTipsLayout.findViewById(R.id.drag_no_support_split_tips_imageview);
        this.mTipsTextview = (TextView) this.mTipsLayout.findViewById(R.id.drag_no_support_split_tips_textview);
        boolean isDarkMode = SplitScreenDragUtils.isDarkMode(this.mContext);
        String tipsText = getTipsText(runningTaskInfo);
        // The params are MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
        this.mDragRootView.addView(this.mTipsLayout, new FrameLayout.LayoutParams(-1, -2));
        this.mTipsTextview.setTextColor(isDarkMode ? this.mContext.getResources().getColor(R.color.drag_no_support_split_tips_text_color_dark) : this.mContext.getResources().getColor(R.color.drag_no_support_split_tips_text_color_normal));
        this.mTipsTextview.setText(tipsText);
        this.mTipsImageView.setImageResource(isDarkMode ? R.drawable.drag_top_app_no_support_tip_icon_dark : R.drawable.drag_top_app_no_support_tip_icon_normal);
        // 0 is View.VISIBLE.
        this.mTipsLayout.setVisibility(0);
    }

    private void showTopAppNoSupportSplitTipsPad(ActivityManager.RunningTaskInfo runningTaskInfo, int padTopOffset) {
        this.mTipsLayout = (FrameLayout) LayoutInflater.from(this.mContext).inflate(R.layout.drag_layout_no_support_split_title_pad, null);
        this.mTipsTextview = (TextView) this.mTipsLayout.findViewById(R.id.drag_no_support_split_tips_textview);
        boolean isDarkMode = SplitScreenDragUtils.isDarkMode(this.mContext);
        String tipsText = getTipsText(runningTaskInfo);
        ((FrameLayout.LayoutParams) this.mTipsTextview.getLayoutParams()).topMargin = DividerUtils.dpToPx(24.0f, this.mContext.getResources()) + padTopOffset;
        // Fills the root in both directions; -1 is MATCH_PARENT.
        this.mDragRootView.addView(this.mTipsLayout, new FrameLayout.LayoutParams(-1, -1));
        this.mTipsTextview.setTextColor(isDarkMode ? this.mContext.getResources().getColor(R.color.drag_no_support_split_tips_text_color_dark_pad) : this.mContext.getResources().getColor(R.color.drag_no_support_split_tips_text_color_normal_pad));
        this.mTipsTextview.setText(tipsText);
        LogUtil.debugD(TAG, "showTopAppNoSupportSplitTipsPad:" + padTopOffset);
        this.mTipsLayout.setVisibility(0);
    }

    /**
     * Exceptions from inflation or view changes are caught and logged with the arguments, so they
     * do not propagate to the caller.
     */
    public void setDragNoSupportSplitTipsShowIfNeeded(boolean show, ActivityManager.RunningTaskInfo runningTaskInfo, int tipsTopOffset) {
        try {
            if (show) {
                showTopAppNoSupportSplitTips(runningTaskInfo, tipsTopOffset);
            } else {
                hideTopAppNoSupportSplitTips(runningTaskInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDragNoSupportSplitTipsShowIfNeeded  show=" + show + ",taskInfo=" + runningTaskInfo);
            e.printStackTrace();
        }
    }
}
