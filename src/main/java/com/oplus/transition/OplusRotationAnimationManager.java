/*
 * Builds the exit and enter animation pair for a screen rotation, chosen by the rotation delta,
 * and shows a background color on a leash once rotation starts. getDefaultRotationAnimations and
 * getLightScreenRotationAnimations load animation resources for each Surface rotation constant.
 * For 90 and 270, the default path also adds a clip from the old size to the new size and a
 * translate back to zero through externalRotationAnimation. getDefaultRotationAnimations records
 * the delta, and startScreenRotateBackColorAnimation reads it later, so it must be called first
 * for the color step to match. onConfigurationChanged flags a night-mode flip, and the next
 * 0-delta request uses that flag to pick the dark-mode exit animation.
 */
package com.oplus.transition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.wm.shell.R;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.TransactionPool;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.oplus.content.OplusFeatureConfigManager;

public class OplusRotationAnimationManager {
    private Context mContext;

    /**
     * Delta from the last getDefaultRotationAnimations call, read by
     * startScreenRotateBackColorAnimation; starts at ROTATION_0.
     */
    private int mCurrentScreenRotationDelta = Surface.ROTATION_0;

    /**
     * When true the dark-mode exit animation is never chosen, so mFromUiModeChange is not cleared
     * by either loader.
     */
    private boolean mUseDarkModeLoading = false;
    /**
     * Set by onConfigurationChanged when the night bit changes; cleared only when a ROTATION_0
     * request loads the dark-mode exit animation.
     */
    private boolean mFromUiModeChange = false;
    /**
     * Night state seen at the last configuration change; it starts false, so a first configuration
     * already in night mode counts as a change.
     */
    private boolean mIsNightMode;

    private ShellExecutor mAnimExecutor;
    private ShellExecutor mMainExecutor;


    public OplusRotationAnimationManager(Context context, ShellExecutor mainexecutor, ShellExecutor animExecutor) {
        mContext = context;

        // Read once here, so the feature value is fixed for the life of this instance.
        mUseDarkModeLoading = OplusFeatureConfigManager.getInstance().hasFeature("oplus.dark_mode.switch.loading");
        mMainExecutor = mainexecutor;
        mAnimExecutor = animExecutor;
    }

    /**
     * Adds to each loaded animation a clip from startRect to endRect and a translate from
     * (translateX, translateY) to zero, over the enter animation's duration with the rotation
     * interpolator. The first returned set, held in enterAnimationSet, wraps exitAnimation, and
     * the second wraps enterAnimation, so the array is ordered exit then enter as callers expect.
     * Returns null if either resource failed to load.
     */
    private AnimationSet[] externalRotationAnimation(Animation enterAnimation, Animation exitAnimation,
                                                     Rect startRect, Rect endRect, float translateX, float translateY){
        if (null == exitAnimation || null == enterAnimation){
            TransitionLog.w("load animation res error");
            return null;
        }

        AnimationSet enterAnimationSet = new AnimationSet(false);
        AnimationSet exitAnimationSet = new AnimationSet(false);

        // Both sets take the enter resource's duration, so the added clip and translate finish
        // together with it.
        long duration = enterAnimation.getDuration();
        // The cast needs the interpolator resource to inflate to a PathInterpolator; any other
        // type throws ClassCastException.
        PathInterpolator interpolator = (PathInterpolator) AnimationUtils.loadInterpolator(mContext, R.interpolator.oplus_screen_rotation_rotate_interpolator);

        Animation enterClipAnimation = new ClipRectAnimation(startRect, endRect);
        enterClipAnimation.setDuration(duration);
        enterClipAnimation.setInterpolator(interpolator);

        Animation enterTranslateAnimation = new TranslateAnimation(translateX, 0, translateY, 0);
        enterTranslateAnimation.setDuration(duration);
        enterTranslateAnimation.setInterpolator(interpolator);

        enterAnimationSet.addAnimation(enterClipAnimation);
        enterAnimationSet.addAnimation(exitAnimation);
        enterAnimationSet.addAnimation(enterTranslateAnimation);

        Animation exitClipAnimation = new ClipRectAnimation(startRect, endRect);
        exitClipAnimation.setDuration(duration);
        exitClipAnimation.setInterpolator(interpolator);

        Animation exitTranslateAnimation = new TranslateAnimation(translateX, 0, translateY, 0);
        exitTranslateAnimation.setDuration(duration);
        exitTranslateAnimation.setInterpolator(interpolator);

        exitAnimationSet.addAnimation(exitClipAnimation);
        exitAnimationSet.addAnimation(enterAnimation);
        exitAnimationSet.addAnimation(exitTranslateAnimation);

        return new AnimationSet[]{enterAnimationSet, exitAnimationSet};
    }

    /**
     * Returns {exit, enter} for the delta. For 0 and 180 the loaded resources are cast to
     * AnimationSet, which needs those files to have a set root. For 90 and 270 the result is null
     * if a resource failed to load. For any other delta both entries stay null.
     */
    private Animation[] getOplusRotateAnimations(int delta, int width, int height, int screenWidth,
                                                     int screenHeight){
        AnimationSet[] result=new AnimationSet[2];

        // startRect is the size before rotation and endRect the final screen size, both anchored
        // at the origin.
        Rect startRect  = new Rect(0,0,width,height);
        Rect endRect    = new Rect(0,0,screenWidth,screenHeight);;

        switch (delta){
            case Surface.ROTATION_0:{
                Animation exitAnimation=null, enterAnimation=null;
                // A pending night-mode change swaps the 0-delta exit for the dark-mode animation
                // once, then clears the flag so later rotations use the normal exit.
                if (!mUseDarkModeLoading && mFromUiModeChange) {
                    exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_darkmode_exit);
                    mFromUiModeChange = false;
                } else {
                    exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_0_exit);
                }
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_0_enter);
                result[0] = (AnimationSet) exitAnimation;
                result[1] = (AnimationSet) enterAnimation;
                break;
            }
            case Surface.ROTATION_90:{
                Animation exitAnimation=null, enterAnimation=null;
                exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_plus_90_exit);
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_plus_90_enter);
                // Half the width-height difference on both axes; for example, screenWidth 2400 and
                // screenHeight 1080 give 660 for each, and the content slides from there back to
                // 0.
                float translateX = ((float) screenWidth - (float) screenHeight) / 2;
                float translateY = ((float) screenWidth - (float) screenHeight) / 2;
                result =externalRotationAnimation(enterAnimation, exitAnimation, startRect, endRect,
                        translateX, translateY);

                break;
            }
            case Surface.ROTATION_180:{
                Animation exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_180_exit);
                Animation enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_180_enter);
                result[0] = (AnimationSet) exitAnimation;
                result[1] = (AnimationSet) enterAnimation;
                break;
            }
            case Surface.ROTATION_270:{
                Animation exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_minus_90_exit);
                Animation enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_minus_90_enter);

                // The sign is the reverse of the 90 case: screenWidth 2400 and screenHeight 1080
                // give -660 on both axes.
                float translateX = ((float) screenHeight - (float) screenWidth) / 2.0f;
                float translateY = ((float) screenHeight - (float) screenWidth) / 2.0f;

                result =externalRotationAnimation(enterAnimation, exitAnimation, startRect, endRect, translateX, translateY);
                break;
            }
        }
        return result;
    }

    /**
     * Builds the pair, stores delta for the later background-color step, and marks both animations
     * as having rounded corners unless IS_LIGHTOS is set.
     */
    public Animation[] getDefaultRotationAnimations(int delta, int width, int height, int screenWidth,
                                             int screenHeight) {
        TransitionLog.debug("getScreenRotationAnimations ==> delta =:" + delta + ",originWidth =:" + width + ",originHeight =:" + height
                + ",finalWidth =:" + screenWidth + ",finalHeight =:" + screenHeight);

        Animation[] result=getOplusRotateAnimations(delta,width,height,screenWidth,screenHeight);
        // Stored even when result is null, so the color step always sees the latest requested
        // delta.
        mCurrentScreenRotationDelta = delta;

        if (result != null) {
            TransitionAnimationUtil.setAnimationHasRoundedCorners(result[0], !OplusLightOSTransition.IS_LIGHTOS);
            TransitionAnimationUtil.setAnimationHasRoundedCorners(result[1], !OplusLightOSTransition.IS_LIGHTOS);
        }

        return result;
    }

    /**
     * Loads the light variants as plain Animation objects, with no cast and no clip or translate
     * added, and does not update mCurrentScreenRotationDelta. For a delta outside the four
     * constants, both entries are null.
     */
    public Animation[] getLightScreenRotationAnimations(int delta, int width, int height, int screenWidth,
                                                        int screenHeight) {
        TransitionLog.debug("getLightScreenRotationAnimations");
        Animation[] result = new Animation[2];
        Animation exitAnimation=null, enterAnimation=null;

        switch (delta){
            case Surface.ROTATION_0:{
                // mFromUiModeChange is shared with the default path, so whichever path handles the
                // next 0 delta first uses up the pending change.
                if (!mUseDarkModeLoading && mFromUiModeChange) {
                    exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_darkmode_exit);
                    mFromUiModeChange = false;
                } else {
                    exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_0_exit);
                }
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_0_enter);
                break;
            }

            case Surface.ROTATION_90:{
                exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_plus_90_exit);
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_plus_90_enter);
                break;
            }

            case Surface.ROTATION_180:{
                exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_180_exit);
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_180_enter);
                break;
            }

            case Surface.ROTATION_270:{
                exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_minus_90_exit);
                enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_minus_90_enter);
                break;
            }
        }

        result[0] = exitAnimation;
        result[1] = enterAnimation;
        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the night bit is compared, so other uiMode changes leave mFromUiModeChange as it
        // was.
        boolean isNightModeChange = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (mIsNightMode != isNightModeChange) {
            mIsNightMode = isNightModeChange;
            mFromUiModeChange = true;
        }
    }

    /**
     * 在旋转开始后立马显示背景色
     * delta为90/270且背景色红色分量不低于0.1时直接以不透明方式显示背景色，否则设置背景色并创建淡出动画
     * leash无效或为LightOS时返回false
     */
    public boolean startScreenRotateBackColorAnimation(float[] rgbColor, Animation animation, SurfaceControl leash, TransactionPool transactionPool) {
        final String leashName = String.valueOf(leash);
        // Uses the delta stored by the last getDefaultRotationAnimations call, not a value passed
        // in.
        int delta = mCurrentScreenRotationDelta;
        TransitionLog.debug("startScreenRotateBackColorAnimation ==> leash =:" + leashName
                + ",mCurrentScreenRotationDelta =:" + delta
                + ",backColor =:0x" + Integer.toHexString(Color.rgb(rgbColor[0], rgbColor[1], rgbColor[2])));

        // rgbColor must have at least three entries, since the log above reads indexes 0 to 2
        // before this check.
        if (!leash.isValid() || OplusLightOSTransition.IS_LIGHTOS) {
            return false;
        }

        //显示背景色
        boolean needFadeAnimation = !(rgbColor[0] >= 0.1f && (delta == Surface.ROTATION_90 || delta == Surface.ROTATION_270));
        final SurfaceControl.Transaction transaction = transactionPool.acquire();
        if (needFadeAnimation) {
            transaction.setColor(leash, rgbColor).apply();
            //淡出动画
            Animation animation2 = new AlphaAnimation(1f, 0f);
            // Duration comes from an integer resource and the fade curve from a separate alpha
            // interpolator resource.
            int duration = mContext.getResources().getInteger(R.integer.oplus_screen_rotation_total_duration);
            Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                    R.interpolator.oplus_screen_rotation_alpha_interpolator);
            animation2.setDuration(duration);
            animation2.setInterpolator(interpolator);
        } else {
            transaction.setAlpha(leash, 1f).setColor(leash, rgbColor).apply();
        }

        return true;
    }

}
