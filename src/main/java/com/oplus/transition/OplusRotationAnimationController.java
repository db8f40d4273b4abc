/*
 * Supplies the exit and enter animation pairs for a screen rotation and sets the color of the
 * rotation backdrop surface. The rotation delta picks the pair in quarter turns (0, 1, 2 or 3).
 * getDefaultRotationAnimations also records the delta, which startScreenRotateBackColorAnimation
 * reads later, so it must be called first for the color step to see the current rotation.
 * onConfigurationChanged raises a one-shot flag when night mode flips. The next delta-0 request
 * from either loader consumes that flag and plays a dark-mode exit animation instead of the normal
 * one, unless the dark-mode loading feature is present. The mutable fields are kept without
 * locking.
 */
package com.oplus.transition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.android.wm.shell.R;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.oplus.content.OplusFeatureConfigManager;

public class OplusRotationAnimationController {
    private static final String LAUNCHER_PKG = "com.android.launcher";
    private ShellExecutor mMainExecutor;
    private ShellExecutor mAnimExecutor;
    private Context mContext;
    /**
     * Set by getDefaultRotationAnimations; 1 and 3 are the quarter-turn deltas that allow the
     * alpha-only backdrop branch.
     */
    private int mCurrentScreenRotationDelta = 0;
    /**
     * Read once from the feature config in the constructor; when true, the dark-mode exit
     * animation is never chosen.
     */
    private boolean mUseDarkModeLoading = false;
    /**
     * One-shot flag: set on a night-mode change and cleared by the next delta-0 request from
     * either loader, but only while dark-mode loading is off.
     */
    private boolean mFromUiModeChange = false;
    /**
     * Starts false, so a first configuration that is already in night mode counts as a change and
     * sets mFromUiModeChange.
     */
    private boolean mIsNightMode;

    public OplusRotationAnimationController(Context context, ShellExecutor mainExecutor,
                                            ShellExecutor animExecutor) {
        mContext = context;
        mUseDarkModeLoading = OplusFeatureConfigManager.getInstance().hasFeature("oplus.dark_mode.switch.loading");
        mMainExecutor = mainExecutor;
        mAnimExecutor = animExecutor;
    }

    private Animation[] getOplusRotateAnimations(int delta) {
        AnimationSet[] animations = null;
        Animation anim = null;
        Animation animLast = null;
        // Deltas outside 0 to 3 match no case and leave both entries null.
        switch(delta) {
            case 0:
                if (!mUseDarkModeLoading && mFromUiModeChange) {
                    // When the adaptive manager asks for light rotation animations, a different
                    // dark-mode exit resource is loaded.
                    if (AdaptiveSmoothShellAnimManager.getInstance().loadLightScreenRotationAnimations()) {
                        anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_darkmode_exit_low);
                    } else {
                        anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_darkmode_exit);
                    }
                    // Clearing the flag here makes the dark-mode exit play only for the first
                    // rotation-0 request after a night-mode change.
                    mFromUiModeChange = false;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_0_exit);
                }
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_0_enter);
                break;
            case 1:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_plus_90_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_plus_90_enter);
                break;
            case 2:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_180_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_180_enter);
                break;
            case 3:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_minus_90_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_screen_rotate_minus_90_enter);
                break;
        }

        animations = new AnimationSet[2];
        // The casts expect each loaded resource to have an AnimationSet at its root.
        animations[0] = (AnimationSet) anim;
        animations[1] = (AnimationSet) animLast;
        return animations;
    }

    public Animation[] getDefaultRotationAnimations(int delta, int originWidth, int originHeight, int finalWidth, int finalHeight) {
        StringBuilder rotateInfo = new StringBuilder();
        rotateInfo.append("getScreenRotationAnimations ==> delta =:");
        rotateInfo.append(delta);
        rotateInfo.append(",originWidth =:");
        rotateInfo.append(originWidth);
        rotateInfo.append(",originHeight =:");
        rotateInfo.append(originHeight);
        rotateInfo.append(",finalWidth =:");
        rotateInfo.append(finalWidth);
        rotateInfo.append(",finalHeight =:");
        rotateInfo.append(finalHeight);
        TransitionLog.debug(rotateInfo.toString());
        Animation[] animate = getOplusRotateAnimations(delta);

        // Stored for startScreenRotateBackColorAnimation, which chooses its branch from this
        // value.
        mCurrentScreenRotationDelta = delta;
        if (animate != null) {
            // Rounded corners are turned on for both animations except on the light OS build.
            TransitionAnimationUtil.setAnimationHasRoundedCorners(animate[0], !OplusShellLightOSTransition.IS_LIGHTOS);
            TransitionAnimationUtil.setAnimationHasRoundedCorners(animate[1], !OplusShellLightOSTransition.IS_LIGHTOS);
        }
        return animate;
    }

    /**
     * Unlike the default path, this loader neither records the delta nor sets rounded corners, and
     * its dark-mode exit has no adaptive variant.
     */
    public Animation[] getLightScreenRotationAnimations(int delta, int originWidth, int originHeight, int finalWidth, int finalHeight) {
        TransitionLog.debug("getLightScreenRotationAnimations");
        Animation anim = null;
        Animation animLast = null;
        switch(delta) {
            case 0:
                if (!mUseDarkModeLoading && mFromUiModeChange) {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_darkmode_exit);
                    mFromUiModeChange = false;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_0_exit);
                }
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_0_enter);
                break;
            case 1:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_plus_90_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_plus_90_enter);
                break;
            case 2:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_180_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_180_enter);
                break;
            case 3:
                anim = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_minus_90_exit);
                animLast = AnimationUtils.loadAnimation(mContext, R.anim.oplus_light_screen_rotate_minus_90_enter);
                break;
        }

        return new Animation[]{anim, animLast};
    }

    public void onConfigurationChanged(Configuration newConfiguration) {
        // A masked part of uiMode is compared with a fixed value, and the flag is raised only when
        // the result differs from the last mode seen.
        boolean nightMode = (newConfiguration.uiMode & 48) == 32;
        if (mIsNightMode != nightMode) {
            mIsNightMode = nightMode;
            mFromUiModeChange = true;
        }
    }

    public boolean startScreenRotateBackColorAnimation(float[] backColor, Animation set, SurfaceControl leash, TransactionPool transactionPool) {
        boolean alphaAnim = false;
        StringBuilder rotateInfo = new StringBuilder();
        rotateInfo.append("startScreenRotateBackColorAnimation ==> leash =:");
        rotateInfo.append(String.valueOf(leash));
        rotateInfo.append(",mCurrentScreenRotationDelta =:");
        rotateInfo.append(mCurrentScreenRotationDelta);
        rotateInfo.append(",backColor =:0x");
        // backColor must hold at least three components; they are read as red, green and blue
        // floats for the hex log.
        rotateInfo.append(Integer.toHexString(Color.rgb(backColor[0], backColor[1], backColor[2])));
        TransitionLog.debug(rotateInfo.toString());

        // An invalid leash returns false before any transaction is taken from the pool.
        if (!leash.isValid()) {
            return false;
        }

        if (OplusShellLightOSTransition.IS_LIGHTOS) {
            return false;
        }
        // The alpha-only path needs a red component of at least 0.1 and a quarter-turn delta. For
        // example, backColor {0.2, 0.2, 0.2} with delta 1 sets full alpha and the color, while the
        // same color with delta 2 takes the else branch.
        if (backColor[0] >= 0.1f && (mCurrentScreenRotationDelta == 1 || mCurrentScreenRotationDelta == 3)) {
            alphaAnim = true;
        }

        SurfaceControl.Transaction t = transactionPool.acquire();
        if (alphaAnim) {
            t.setAlpha(leash, 1.0f)
                    .setColor(leash, backColor)
                    .apply();
        } else {
            t.setColor(leash, backColor)
                    .apply();

            Animation mAnimation = new AlphaAnimation(1.0f,0.0f);

            final int totalDuration = mContext.getResources().getInteger(R.integer.oplus_screen_rotation_total_duration);
            final Interpolator interpolator = AnimationUtils.loadInterpolator(mContext, R.interpolator.oplus_screen_rotation_alpha_interpolator);
            mAnimation.setDuration(totalDuration);
            mAnimation.setInterpolator(interpolator);
        }
        // Returns true whenever the color was applied, whichever branch ran.
        return true;
    }
}
