/*
 * Holds the launcher's shared animation values: durations in milliseconds, scales, and Bezier,
 * path and spring interpolators, plus static factories that build press-scale, translation and
 * alpha animators. Each view-based factory returns null for a null view and returns the animator
 * unstarted, so the caller starts it. The folder-animation range helpers read the launcher's
 * current state and device profile to produce two-element start and end scale arrays for the
 * workspace, hotseat and page indicator. The remaining helpers pick an orientation handler from
 * two rectangles' aspect ratios, check whether an animator is running and push an alpha down a
 * view tree.
 */
package com.android.common.config;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.garberex.appcompat.animation.COUISpringInterpolator;

/**
 * 该类定义了桌面中动效用到的大部分值：时长、插值器
 */
public class AnimationConstant {
    /**
     * Durations in this block are milliseconds, because values such as TIME_PRESS_SCALE are passed
     * straight to setDuration.
     */
    public static final int TIME_MOMENT = 100;
    public static final int TIME_TOUCH_START = 66;
    public static final int TIME_PRESS_SCALE = 200;
    public static final int TIME_MOVE_VERY_FAST = 150;
    public static final int TIME_MOVE_FAST = 240;
    public static final int TIME_MOVE = 330;
    public static final int TIME_ICON_FALLEN_RESET = 330;
    public static final int TIME_MOVE_SLOW = 420;
    public static final int TIME_UNINSTALL_DIALOG_CLOSE_DELAY = 450;

    /**
     * Target scale of the press-down animation in createPressChangedScaleAnimation; NORMAL_SCALE
     * is its release target.
     */
    public static final float PRESSED_MIN_SCALE = 0.9f;
    public static final int DEFAULT_ANIMATION_TIME = 250;// Default Animation Time
    public static final int INTEGER_MAX_ALPHA = 255;
    public static final int INTEGER_MIN_ALPHA = 0;
    public static final int ICON_TEXT_ALPHA_DURATION = 200;
    public static final int DRAG_SNAP_PAGE_DURATION = 550;
    public static final Float DELETEVIEW_ANIM_SPEECH = 1.8f;

    public static final float NORMAL_SCALE = 1.0f;
    public static final float STACK_ANIM_SCALE_FACTOR = 0.92f;
    public static final float FOLDER_ANIM_WP_MIN_SCALE = 0.92f;
    public static final int TOGGLE_BAR_SWITCH_DOT_ANIM_TIME = 417;

    public static final long TEXT_ALPHA_ANIMATION = 150;

    public static final long FOLDER_PREVIEW_ANIMATION_DURATION = 300;

    /**
     * Folder-animation workspace scales used only in the toggle bar state, chosen by
     * getMinWpScaleForFolderAnim according to whether the device shows two panels.
     */
    private static final float TOGGLE_FOLDER_ANIM_WP_MIN_SCALE_SINGLE_PANEL = 0.85f;
    private static final float TOGGLE_FOLDER_ANIM_WP_MIN_SCALE_TWO_PANELS = 0.76f;

    /* ———————————Interpolator——————————— */

    //[REQUIRED]该插值器主要用于单一元素移动、二级页面弹出等
    public static final OplusBezierInterpolator CURVE_MOVE_EASE =
            new OplusBezierInterpolator(0.35,0.62,0.2,1,true);
    //[REQUIRED]Move in，该插值器主要用于进场动效
    public static final OplusBezierInterpolator CURVE_MOVE_IN =
            new OplusBezierInterpolator(0.0,0.0,0.05,1,true);
    //[REQUIRED]Move out，该插值器通常用于退场动效。
    public static final OplusBezierInterpolator CURVE_MOVE_OUT =
            new OplusBezierInterpolator(0.2,0.0,1,1,true);

    public static final OplusBezierInterpolator CURVE_OPACITY_IN =
            new OplusBezierInterpolator(0,0,0.33,1,true);

    public static final OplusBezierInterpolator CURVE_OPACITY_INOUT =
            new OplusBezierInterpolator(0.33,0,0.67,1,true);

    //[REQUIRED]该插值器主要用于消失
    public static final OplusBezierInterpolator CURVE_EASE_OUT =
            new OplusBezierInterpolator(0.42,0,1,1,true);
    //[REQUIRED]该插值器主要用于点击屏幕启动应用
    public static final OplusBezierInterpolator CURVE_TOUCH_START =
            new OplusBezierInterpolator(0.25,0.1,0.1,1,true);

    public static final OplusBezierInterpolator CURVE_TOUCH_END =
            new OplusBezierInterpolator(0.25,0.1,0.25,1,true);

    public static final COUISpringInterpolator FOLDER_WALLPAPER =
            new COUISpringInterpolator(0.8, 0.0);

    public static final COUISpringInterpolator FOLDER_DROP =
            new COUISpringInterpolator(0.8, 0.0);

    public static final COUIMoveEaseInterpolator COUI_MOVE_EASE_INTERPOLATOR = new COUIMoveEaseInterpolator();

    //文件夹打开
    public static final OplusBezierInterpolator ICON_SCALE_FOR_FOLDER_OPEN =
            new OplusBezierInterpolator(0.35,0.62,0.03,1,true);

    //跟手下落插值器
    public final static Interpolator TOUCH_ICON_FALLEN_INTERPOLATOR = new PathInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    //下落重置
    public final static Interpolator TOUCH_ICON_FALLEN_RESET_INTERPOLATOR = new PathInterpolator(0.3f, 0.0f, 0.15f, 1.0f);
    public final static Interpolator TOUCH_ICON_AUTO_FALLEN_INTERPOLATOR = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);

    /*identify all the interpolator @{*/
    public final static Interpolator PATH_INTERPOLATOR_1 = new PathInterpolator(0.3f, 0.f, 0.1f, 1.0f);
    /**
     * Each PathInterpolator maps time through a cubic Bezier from (0,0) to (1,1) with the given
     * control points; PATH_INTERPOLATOR_1, 21 and 26 share the same points, as do 2 and 22, so
     * they produce identical curves.
     */
    public final static Interpolator PATH_INTERPOLATOR_2 = new PathInterpolator(0.33f, 0.f, 0.67f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_3 = new PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_4 = new PathInterpolator(0.0f, 0.f, 0.1f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_5 = new PathInterpolator(0.4f, 0f, 0.2f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_6 = new PathInterpolator(0.33f, 0.f, 0.25f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_7 = new PathInterpolator(0.17f, 0.f, 0.83f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_9 = new PathInterpolator(0.17f, 0.12f, 0.1f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_10 = new PathInterpolator(0.23f, 0.39f, 0.2f, 0.87f);
    public final static Interpolator PATH_INTERPOLATOR_11 = new PathInterpolator(0.33f, 0.f, 0.13f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_12 = new PathInterpolator(0.0f, 0.f, 0.2f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_20 = new PathInterpolator(0.28f, 0.1f, 0.61f, 0.87f);
    public final static Interpolator PATH_INTERPOLATOR_21 = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_22 = new PathInterpolator(0.33f, 0.f, 0.67f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_23 = new PathInterpolator(0.15f, 0.f, 0.05f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_24 = new PathInterpolator(0.33f, 0.f, 0.83f, 0.83f);
    public final static Interpolator PATH_INTERPOLATOR_25 = new PathInterpolator(0.17f, 0.f, 0.67f, 1.0f);
    public final static Interpolator PATH_INTERPOLATOR_26 = new PathInterpolator(0.3f, 0.f, 0.1f, 1.0f);
    /*@}*/

    public final static OplusBezierInterpolator CURVE_MOVE_HOME_TO_OVERVIEW =
            new OplusBezierInterpolator(0.1, 0.0, 0.1, 1, true);

    public final static OplusBezierInterpolator CURVE_MOVE_OVERVIEW_TO_HOME =
            new OplusBezierInterpolator(0.33, 0.0, 0.67, 1, true);

    public static final PathInterpolator CREATE_FOLDER_PREVIEW = new PathInterpolator(0.0f, 0.f, 0.1f, 1.0f);
    public static final PathInterpolator ClEAR_FOLDER_PREVIEW = new PathInterpolator(0.3f, 0.f, 0.1f, 1.0f);

    //添加到主屏幕时缩放插值器
    public final static Interpolator INTERPOLATOR_ALL_APPS_SCALE = new PathInterpolator(0.33f, 0.f, 0.67f, 1.0f);
    //添加到主屏幕时消失插值器
    public final static Interpolator INTERPOLATOR_ALL_APPS_FADE = new PathInterpolator(0.3f, 0.f, 0.1f, 1.0f);
    public final static Interpolator WORKSPACE_FADE_TO_ALL_APPS = new PathInterpolator(0.0f, 0.f, 0.1f, 1.0f);

    /**
     * Both control points have y equal to 0, so the output stays near 0 for most of the duration
     * and rises to 1 only close to the end.
     */
    public final static Interpolator SEARCH_TO_ALL_APPS = new PathInterpolator(1.0f, 0.f, 0.9f, 0f);

    public static final Interpolator HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public static final Interpolator HOTSEAT_EXPAND_ALPHA_INTERPOLATOR = new PathInterpolator(0.33f, 0.f, 0.67f, 1.0f);
    /**
     * The first control point has y equal to 1, so the output climbs close to 1 early and then
     * flattens.
     */
    public static final Interpolator HOTSEAT_ALL_APPS_BLUR_ALPHA_INTERPOLATOR = new PathInterpolator(0.0f, 1.f, 0.5f, 1.0f);
    public static final Interpolator BREENO_CLOSE_ALPHA_INTERPOLATOR = new PathInterpolator(0.9f, 0.f, 0.9f, 1.0f);
    public static final int DOCKER_ANIMATION_DELAY = 200;
    public static final float BREENO_SPRING_STIFFNESS = 150;
    public static final float BREENO_SPRING_MIN_VISIBLE_CHANGE = 0.01f;

    /**
     * Animates from the view's current scaleX toward 0.9 when pressing or 1.0 when releasing, so a
     * release that interrupts a press starts where it stopped, for example 0.95 to 1.0. The
     * listener writes the same value to scaleX and scaleY, so scaleY follows scaleX even if the
     * two differed before.
     */
    public static ValueAnimator createPressChangedScaleAnimation(final View view, boolean scaleDown) {
        if (view == null) {
            return null;
        }
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(view.getScaleX(), scaleDown ? PRESSED_MIN_SCALE : NORMAL_SCALE);
        scaleAnimator.setDuration(TIME_PRESS_SCALE);
        scaleAnimator.setInterpolator(PATH_INTERPOLATOR_5);

        scaleAnimator.addUpdateListener(valueAnimator -> {
            float scale = (float) valueAnimator.getAnimatedValue();
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
        return scaleAnimator;
    }



    /**
     * 根据属性名，创建ObjectAnimator属性动画
     *
     * @param view
     * @param vertical true 为Y方向属性TranslationY
     * @param start   开始值
     * @param end     终点值
     * @param duration  持续时间
     * @param interpolator 状态插值器
     * @return ObjectAnimator
     */
    public static ObjectAnimator createTranslationAnimator(View view, boolean vertical, int start, int end, int duration, Interpolator interpolator){
        if(view == null){
            return null;
        }
        float floatStart = (float) start;
        float floatEnd = (float) end;
        // The property is chosen by name, translationY when vertical is true and translationX
        // otherwise, and the int bounds are widened to float before use.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, vertical ? "translationY" : "translationX", floatStart, floatEnd);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /**
     * For a fade-in the view is set fully transparent immediately, before the animator starts, so
     * it does not show at full alpha until the first frame. The ranges are fixed at 0 to 1 or 1 to
     * 0, so fading out a half-transparent view jumps to alpha 1 when the animator starts.
     */
    public static ObjectAnimator createAlphaAnimator(View view, boolean visible, int duration, Interpolator interpolator) {
        if (view == null) {
            return null;
        }
        if (visible) {
            view.setAlpha(0f);
        }
        ObjectAnimator anim;
        if (visible) {
            anim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0f, 1f});
        } else {
            anim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{1f, 0f});
        }
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /**
     * The start value is read from getAlpha, but for a fade-in the alpha was just set to 0, so
     * that case also runs from 0 to 1; only the fade-out case starts from the view's current
     * alpha, for example 0.4 to 0.
     */
    public static ObjectAnimator createCurrentAlphaAnimator(View view, boolean visible, int duration,
                                                            Interpolator interpolator) {
        if (view == null) {
            return null;
        }
        if (visible) {
            view.setAlpha(0f);
        }
        ObjectAnimator anim;
        if (visible) {
            anim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{view.getAlpha(), 1f});
        } else {
            anim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{view.getAlpha(), 0f});
        }
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }


    /**
     * Whichever rectangle has the larger height-to-width ratio sets the handler: a taller target
     * gives LANDSCAPE, and the distance is how far from's width differs from the width its height
     * would have at the target's ratio. Example: from 100x100 and to 50x200 give ratios 1 and 4,
     * so LANDSCAPE and distance |100 - 100 * 0.25| = 75. Otherwise PORTRAIT with the matching
     * height difference; if either rectangle is null, the result is PORTRAIT and 0.
     */
    public static Pair<PagedOrientationHandler, Float> getAnimOrientationHandler(RectF from, RectF to) {
        PagedOrientationHandler animDependenceHandler = PagedOrientationHandler.PORTRAIT;
        float cellHotseatDistance = 0.0f;
        // 以目标区域与起始区域中高宽比较大的一方为基准
        if(to != null && from != null && to.height() / to.width()
                > from.height() / from.width()){
            animDependenceHandler = PagedOrientationHandler.LANDSCAPE;
            cellHotseatDistance = Math.abs(from.width() - from.height() * (to.width() / to.height()));
        } else {
            if(to != null && from != null){
                animDependenceHandler = PagedOrientationHandler.PORTRAIT;
                cellHotseatDistance = Math.abs(from.height() - from.width() * (to.height() / to.width()));
            }
        }
        return new Pair<>(animDependenceHandler, cellHotseatDistance);
    }

    /**
     * 文件夹动画中桌面的缩放范围
     *
     * @param launcher
     * @param isDestState
     * @return 起始与结束的缩放值
     */
    public static float[] workspaceScaleRangeForFolderAnim(Launcher launcher, boolean isDestState) {
        // Returns the start and end workspace scales. In the spring-loaded state both ends equal
        // that state's scale, so the workspace does not scale. Otherwise one end is the folder
        // minimum scale and the other is 1.0, or the toggle bar state's scale in that state;
        // isDestState true runs from minimum to normal, for example 0.92 to 1.0, and false runs
        // the reverse. A null launcher leaves the minimum at 0, giving 1.0 to 0 or 0 to 1.0.
        float[] range = new float[2];
        if (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED)) {
            range[0] = LauncherState.SPRING_LOADED.getWorkspaceScaleAndTranslation(launcher).scale;
            range[1] = range[0];
        } else {
            float wpNormalScale = 0;
            boolean isToggleBarState = false;
            if (launcher != null) {
                LauncherState state = launcher.getStateManager().getState();
                isToggleBarState = ToggleBarUtils.isToggleBarState(state);
                wpNormalScale = getMinWpScaleForFolderAnim(isToggleBarState,
                        launcher.getDeviceProfile().config().isTwoPanels());
            }

            float normalWorkspaceScalePageSpacing = 1.0f;
            if (isToggleBarState) {
                // isToggleBarState can only be true when launcher was non-null above, so launcher
                // is non-null in this call.
                normalWorkspaceScalePageSpacing = LauncherState.TOGGLE_BAR
                        .getWorkspaceScaleAndTranslation(launcher).scale;
            }
            range[0] = isDestState ? wpNormalScale : normalWorkspaceScalePageSpacing;
            range[1] = isDestState ? normalWorkspaceScalePageSpacing : wpNormalScale;
        }
        return range;
    }

    /**
     * Minimum folder-animation workspace scale: 0.76 for the toggle bar on two panels, 0.85 for
     * the toggle bar on one panel, and 0.92 in any other state.
     */
    private static float getMinWpScaleForFolderAnim(boolean isToggleBarState, boolean isTwoPanels) {
        return isToggleBarState ? (isTwoPanels ? TOGGLE_FOLDER_ANIM_WP_MIN_SCALE_TWO_PANELS
                : TOGGLE_FOLDER_ANIM_WP_MIN_SCALE_SINGLE_PANEL) : FOLDER_ANIM_WP_MIN_SCALE;
    }

    /**
     * Differs from the workspace range only in the spring-loaded state with isDestState true,
     * where the hotseat grows from the spring-loaded scale to 1.0 instead of staying fixed; every
     * other case reuses the workspace range.
     */
    public static float[] hotseatScaleRangeForFolderAnim(Launcher launcher, boolean isDestState) {
        if (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED) && isDestState) {
            float startHotseatScale =
                    LauncherState.SPRING_LOADED.getWorkspaceScaleAndTranslation(launcher).scale;
            float endHotseatScale = NORMAL_SCALE;
            return new float[]{startHotseatScale, endHotseatScale};
        }
        return workspaceScaleRangeForFolderAnim(launcher, isDestState);
    }

    /**
     * Page indicator range between the current state's indicator scale and the same folder minimum
     * scale as the workspace; isReverse true runs from the minimum to the state scale. With a null
     * launcher both ends stay 0.
     */
    public static float[] animIndicatorScaleRange(Launcher launcher, boolean isReverse) {
        LauncherState launcherState = null;
        if (launcher != null) {
            launcherState = launcher.getStateManager().getState();
        }
        boolean isToggleBarState = false;
        if (launcherState != null) {
            isToggleBarState = ToggleBarUtils.isToggleBarState(launcherState);
        }
        float wpNormalScale = 0;
        if (launcher != null) {
            wpNormalScale = getMinWpScaleForFolderAnim(isToggleBarState,
                    launcher.getDeviceProfile().config().isTwoPanels());
        }

        float endPageIndicatorScale = 0;
        if (launcherState != null) {
            endPageIndicatorScale = launcherState.getPageIndicatorScaleAndTranslation(launcher).scale;
        }
        return new float[]{isReverse ? wpNormalScale : endPageIndicatorScale,
                isReverse ? endPageIndicatorScale : wpNormalScale};
    }
    public static boolean isAnimatorRunning(Animator animator) {
        return animator != null && animator.isRunning();
    }

    /**
     * Recurses through visible views and sets alpha only on views that are not ViewGroups, so
     * containers keep their own alpha. Views that are not VISIBLE, along with their whole
     * subtrees, are skipped and keep their previous alpha.
     */
    public static void dispatchChildrenAlpha(View viewGroup, float alpha) {
        if (viewGroup != null && viewGroup.getVisibility() == View.VISIBLE) {
            if (viewGroup instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) viewGroup;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = group.getChildAt(i);
                    if (view.getVisibility() == View.VISIBLE) {
                        dispatchChildrenAlpha(view, alpha);
                    }
                }
            } else {
                viewGroup.setAlpha(alpha);
            }

        }
    }
}
