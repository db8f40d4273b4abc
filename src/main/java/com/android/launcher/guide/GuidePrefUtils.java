/*
 * Static helpers for the launcher's guide screens. Most methods read or write one flag per guide
 * through LauncherSharedPrefs. Every boolean getter defaults to true, so a guide stays pending
 * until its matching setter stores false, and the statistics integer defaults to 0. The
 * slide-align getter also repairs a key stored with another type. The remaining helpers act on
 * views and the window around a guide: they measure a view at its own size, test direct
 * parenthood, turn off overscroll on a leading RecyclerView and check the system animation-scale
 * settings.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.Launcher;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class GuidePrefUtils {
    private static final String ANIMATION_ON_VALUE = "0";
    private static final int DEFAULT_SINGLE_PAGE_ALIGN_TIME = 3;
    private static final String PREF_KEY_BATCH_PROCESS_ICONS_GUIDE =
            "show_batch_process_icons_guide";
    private static final String PREF_KEY_GUIDE_STATISTICS = "guide_statistics";
    private static final String PREF_KEY_PENDING_CARD_LONG_PRESS_GUIDE =
            "show_pending_card_long_press_guide";
    private static final String PREF_KEY_PENDING_CARD_PIN_TIP = "show_pending_card_pin_tip";
    private static final String PREF_KEY_PENDING_CARD_SLIDE_GUIDE =
            "show_pending_card_slide_guide";
    private static final String PREF_KEY_SHOW_MULTI_FINGER_GUIDE =
            "show_multi_finger_operation_guide";
    private static final String PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE =
            "show_single_page_align_guide";
    private static final String PREF_KEY_WIDGET_MOVE_GUIDE = "show_widget_move_guide";
    private static final boolean TEST = false;
    private static final String TAG = "GuidePrefUtils";

    public static void changeNavigationColor(Launcher launcher){
        if (launcher == null) {
            return;
        }
        // Chooses the bright or dark guide-panel navigation bar color resource by whether
        // WallpaperResolver reports the workspace wallpaper as bright.
        if (WallpaperResolver.isWorkspaceWpBright()) {
            launcher.getWindow().setNavigationBarColor(launcher.getColor(
                    R.color.guide_panel_navigation_bar_bright));
        } else {
            launcher.getWindow().setNavigationBarColor(launcher.getColor(
                    R.color.guide_panel_navigation_bar_dark));
        }
        launcher.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Both specs are size 0 with mode 0, which is MeasureSpec.UNSPECIFIED, so the view reports the
     * width and height it wants with no parent limit. The result is {width, height}, or {0, 0} for
     * a null view.
     */
    public static int[] getDisplayViewSize(View contentView) {
        int[] size = new int[2];
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        if (contentView != null) {
            // measure() replaces the view's stored measured size, so later getMeasuredWidth()
            // calls by its parent see these values until the next layout pass.
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            size[0] = contentView.getMeasuredWidth();
            size[1] = contentView.getMeasuredHeight();
        }
        return size;
    }

    /**
     * Returns 0 until setGuideStatisticsData has stored a value under the same key.
     */
    public static int getGuideStatisticsData(Context context)
    {
        return LauncherSharedPrefs.getInt(context, PREF_KEY_GUIDE_STATISTICS, 0);
    }

    /**
     * Boolean guide flags default to true, so a fresh install reports every guide as still to be
     * shown.
     */
    public static boolean getShowBatchProcessIconsGuide(Context context) {
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_BATCH_PROCESS_ICONS_GUIDE, true);
    }

    public static boolean getShowMultiFingerOperationGuide(Context context){
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_SHOW_MULTI_FINGER_GUIDE, true);
    }

    public static boolean getShowPendingCardLongPressGuide(Context context){
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_PENDING_CARD_LONG_PRESS_GUIDE, true);
    }

    public static boolean getShowPendingCardPinTip(Context context){
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_PENDING_CARD_PIN_TIP, true);
    }

    public static boolean getShowPendingCardSlideGuide(Context context){
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_PENDING_CARD_SLIDE_GUIDE, true);
    }

    /**
     * Returns false, not the default true, when the read throws ClassCastException, which happens
     * when the key holds a value of another type. The repair below then makes later reads succeed
     * with false.
     */
    public static boolean getShowSlideAlignGuide(Context context) {
        boolean showGuide = false;
        try {
            showGuide = LauncherSharedPrefs.getBoolean(context, PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE, true);
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "maybe old data exist");
            // Stored value has an old type; overwrite it with a boolean
            setShowSlideAlignGuide(context, false);
        }
        return showGuide;
    }

    /**
     * Compares by identity against the direct children only, not deeper descendants. Returns false
     * for a null child or for a parent that is not a ViewGroup, and the result is a boxed Boolean.
     */
    public static Boolean isChildView(View parent, View child) {
        if (null == child) {
            return false;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                if (((ViewGroup) parent).getChildAt(i) == child) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * True only when all three global animation scales read back as exactly the string "0". An
     * unset key makes Settings.Global.getString return null, which TextUtils.equals treats as
     * unequal to "0", so any missing setting yields false.
     */
    public static boolean isRemoveAnimationOn(Context context) {
        return TextUtils.equals(Settings.Global.getString(context.getContentResolver(), "window_animation_scale"), "0")
                && TextUtils.equals(Settings.Global.getString(context.getContentResolver(), "transition_animation_scale"), "0")
                && TextUtils.equals(Settings.Global.getString(context.getContentResolver(), "animator_duration_scale"), "0");
    }

    public static boolean needShowWidgetMoveGuide(Context context){
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_WIDGET_MOVE_GUIDE, true);
    }

    /**
     * Looks only at the first child. ViewGroup.getChildAt(0) returns null for an empty group, so a
     * null or empty group falls through without change.
     */
    public static void removeOverScrollShade(ViewGroup viewGroup) {
        View child = viewGroup != null ? viewGroup.getChildAt(0) : null;
        if (child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Overwrites the whole stored value. A caller that counts must read the current value with
     * getGuideStatisticsData first and then write the new total.
     */
    public static void setGuideStatisticsData(Context context, int guideStatisticsData){
        LauncherSharedPrefs.putInt(context, PREF_KEY_GUIDE_STATISTICS, guideStatisticsData);
    }

    public static void setPendingCardLongPressGuide(Context context, boolean isEnable){
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_PENDING_CARD_LONG_PRESS_GUIDE, isEnable);
    }

    public static void setPendingCardPinTip(Context context, boolean isEnable){
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_PENDING_CARD_PIN_TIP, isEnable);
    }

    public static void setPendingCardSlideGuide(Context context, boolean isEnable){
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_PENDING_CARD_SLIDE_GUIDE, isEnable);
    }

    public static void setShowBatchProcessIconsGuide(Context context, boolean isEnable) {
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_BATCH_PROCESS_ICONS_GUIDE, isEnable);
    }

    public static void setShowMultiFingerOperationGuide(Context context, boolean isEnable){
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_SHOW_MULTI_FINGER_GUIDE, isEnable);
    }

    /**
     * Also called from getShowSlideAlignGuide with false, to replace a stored value of the wrong
     * type.
     */
    public static void setShowSlideAlignGuide(Context context, boolean isEnable) {
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE, isEnable);
    }

    public static void setWidgetMoveGuide(Context context, boolean isEnable){
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_WIDGET_MOVE_GUIDE, isEnable);
    }
}
