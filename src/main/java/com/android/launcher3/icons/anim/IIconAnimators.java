/*
 * Gathers every animation an icon view runs into one interface: it extends the press animator and
 * the touch processor and redeclares the fade, scale and text-alpha methods with the same
 * signatures, so one class can implement this alongside IIconViewFadeAnimator, IIconScaleAnimator
 * and ITextAlphaAnimator. The rest covers pointer, hover and enter or exit animations plus hooks
 * around the icon's draw.
 */
package com.android.launcher3.icons.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;

/** All the animations of one icon view (press, scale, fade, text alpha, hover). */
public interface IIconAnimators extends IIconViewPressAnimator,
        com.android.launcher3.icons.touch.ITouchProcessor {

    /**
     * Same signature as in IIconViewFadeAnimator, whose implementation returns false when the view
     * already has the target alpha.
     */
    boolean applyViewFadeState(boolean isFadeIn, int animatorDelay, boolean animate,
            ViewAlphaAnimatorCallBacks callBacks);

    void cancelPointerAnim();

    void cancelTextAlphaAnimator();

    boolean enableBackGroundShadow();

    void enableHardwareLayer(boolean hasLayer);

    void executeAfterIconDraw(Canvas canvas);

    Paint getBGPaint();

    RectF getCurrentIconArea();

    float getCurrentTranslationX();

    float getCurrentTranslationY();

    float getEventX();

    float getEventY();

    float getIconRadius();

    float getPressAnimationCurrentValue();

    ResizeSpringAnimationSet getTransAnimator();

    void initSpiritAnimParams();

    boolean isEnterAnim();

    boolean isPointerAnimRunning();

    boolean isSimpleExitAnim();

    boolean isSpiritAnimEnable();

    boolean onInterceptIconDraw(Canvas canvas);

    /**
     * Takes the same IconAnimationParams as the IIconScaleAnimator method of this name.
     */
    void playIconScaleAnimation(IconAnimationParams params, boolean isHoming);

    void playSpiritAnimation(boolean isEnter, boolean isSlow);

    void playTextAlphaAnimation(long duration, Interpolator path, boolean show);

    void recoveryIconWhenEnterToggleBar();

    void resetAllFlagImmediately(boolean needRecover);

    void resetPressAnimStateForFloating();

    void resetPressAnimStateForLongClick();

    void resetPressAnimatorStateForTouch(boolean animate);

    void setLeftLocation(MotionEvent ev);

    void setTranslationTo(float position);

    boolean textInVisibleAnimation();

    void updateIconBounds();

    void upgradeTranslation(MotionEvent ev);

    int whereIsThePointer(BubbleTextView view, MotionEvent ev);
}
