/*
 * Plays the window animations for two custom transition types, 1100 and 1101, using per-change
 * bundle flags that say whether the change's activity, the one in front of it, or the top one is
 * "flexible". startAnimation turns down other types, orders the layers and sorts the changes into
 * opening and closing sets. For each change it prepares the start and finish surface state (alpha,
 * metadata, shadow, crop, corner radius), and loadAnimation picks a view Animation through a
 * translucent or normal open/close picker and the create* factories. Each transition gets its own
 * list of animators, kept in mAnimations and shared with the fold-state observer.
 * onAnimationListFinished calls the finish callback and drops the list from mAnimations only once
 * that list is empty.
 */
package com.oplus.flexibleactivity;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.ArraySet;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

import com.android.launcher.togglebar.LogBooleanHelper;
import com.android.launcher3.DispatchingRunnable;
import com.android.launcher3.anim.ConsumeKeyListener;
import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.DefaultSurfaceAnimator;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.Transitions;
import com.oplus.foldswitch.OplusFoldSwitchStateObserver;
import com.oplus.foldswitch.ReflectionHelper;
import com.oplus.transition.FlexibleSubDisplayTransition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles a transition only when startAnimation accepts its type, and never claims one in
 * handleRequest.
 */
public class FlexibleActivityTransitionHandler implements Transitions.TransitionHandler {
    /**
     * Bundle key for the change's visibility flag; loadAnimation reads the same string as a
     * literal.
     */
    public static final String ACTIVITY_VISIBLE = "isVisible";
    private static final int ANIM_BACK_ENTER_DURATION = 400;
    private static final float ANIM_BACK_ENTER_FROM_XDELTA = -0.3f;
    private static final float ANIM_BACK_ENTER_TO_XDELTA = 0.0f;
    private static final int ANIM_BACK_EXIT_DURATION = 400;
    private static final float ANIM_BACK_EXIT_FROM_XDELTA = 0.0f;
    private static final float ANIM_BACK_EXIT_TO_XDELTA = 1.0f;
    private static final int ANIM_BACK_NORMAL_ENTER_DURATION = 317;
    private static final float ANIM_BACK_NORMAL_FROM_SCALE = 0.7f;
    private static final float ANIM_BACK_NORMAL_TO_SCALE = 1.0f;
    private static final int ANIM_ENTER_DURATION = 250;
    private static final int ANIM_EXIT_DURATION = 150;
    private static final float ANIM_FROM_ALPHA = 0.0f;
    private static final float ANIM_FROM_SCALE = 0.8f;
    private static final float ANIM_FROM_YDELTA = 0.0f;
    private static final int ANIM_START_NORMAL_ENTER_ALPHA_DURATION = 133;
    private static final float ANIM_START_NORMAL_ENTER_FROM_ALPHA = 0.0f;
    private static final float ANIM_START_NORMAL_ENTER_FROM_SCALE = 0.7f;
    private static final int ANIM_START_NORMAL_ENTER_SCALE_DURATION = 275;
    private static final float ANIM_START_NORMAL_ENTER_TO_ALPHA = 1.0f;
    private static final float ANIM_START_NORMAL_ENTER_TO_SCALE = 1.0f;
    private static final int ANIM_START_NORMAL_EXIT_DURATION = 167;
    private static final int ANIM_START_NORMAL_EXIT_STARTOFFSET = 167;
    private static final int ANIM_SWITCH_ENTER_DURATION = 400;
    private static final float ANIM_SWITCH_ENTER_FROM_XDELTA = 1.0f;
    private static final float ANIM_SWITCH_ENTER_TO_XDELTA = 0.0f;
    private static final int ANIM_SWITCH_EXIT_DURATION = 400;
    private static final float ANIM_SWITCH_EXIT_FROM_XDELTA = 0.0f;
    private static final float ANIM_SWITCH_EXIT_TO_XDELTA = -0.3f;
    private static final float ANIM_TO_ALPHA = 1.0f;
    private static final float ANIM_TO_SCALE = 1.0f;
    private static final float ANIM_TO_YDELTA = 0.0f;
    private static final int DP_CORNER_RADIUS = 20;
    /**
     * Read once when the class loads, from a system property that defaults to false.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    private static final float FLEXIBLEACTIVITY_SHADOW_DEFAULT = 0.0f;
    /**
     * The shadow values are read from system properties once, when the class loads, so a change to
     * a property takes effect only after the process restarts.
     */
    private static final float FLEXIBLEACTIVITY_SHADOW_OFFSET_X =
            (float) SystemProperties.getInt("persist.flexibleactivity.shadows.offsetX", 0);
    /**
     * Raw offset in pixels; setupStartState divides it by the start bounds width before passing it
     * on (80 / 1080 ≈ 0.074).
     */
    private static final float FLEXIBLEACTIVITY_SHADOW_OFFSET_Y =
            (float) SystemProperties.getInt("persist.flexibleactivity.shadows.offsetY", 80);
    /**
     * Stored as a percentage and scaled to a fraction, so the default 22 becomes 0.22.
     */
    private static final float FLEXIBLEACTIVITY_SHADOW_SPOT_ALPHA =
            ((float) SystemProperties.getInt("persist.flexibleactivity.shadows.spotAlpha", 22)) / 100.0f;
    private static final float FLEXIBLEACTIVITY_SHADOW_RADIUS =
            (float) SystemProperties.getInt("persist.flexibleactivity.shadows.radius", 200);

    public static final String FRONT_IS_FLEXIBLE = "frontIsFlexibleActivity";
    public static final String IS_FLEXIBLE = "isFlexibleActivity";
    /**
     * Metadata key that setupStartState sets to 1 on each flexible leash, in both the start and
     * the finish transaction.
     */
    private static final int METADATA_FLEXIBLE_ACTIVITY = 200;
    public static final String TAG = "FlexibleActivityTransitionHandler";
    public static final String TOP_IS_FLEXIBLE = "topIsFlexibleActivity";
    /**
     * Custom transition type codes; startAnimation accepts only these two, and setupAnimHierarchy
     * and loadAnimation branch on them.
     */
    private static final int TRANSIT_CLOSE_IN_FLEXIBLE = 1101;
    private static final int TRANSIT_OPEN_IN_FLEXIBLE = 1100;
    private static final int DP_WIDTH = 360;
    private static final int DP_SHADOW_RADIUS = 10;
    private static final int ZERO = 0;
    /**
     * One inner list per running transition, holding that transition's animators; startAnimation
     * adds to it, onAnimationListFinished removes from it, and the fold observer walks it.
     */
    private final ArrayList<ArrayList<Animator>> mAnimations = new ArrayList<>();
    private final ShellExecutor mMainExecutor;
    private final TransactionPool mTransactionPool;
    private final Context mContext;
    private final ShellExecutor mAnimExecutor;

    public FlexibleActivityTransitionHandler(ShellExecutor mainExecutor,
            ShellExecutor animExecutor, TransactionPool transactionPool,
            DisplayController displayController, Context context) {
        this.mMainExecutor = mainExecutor;
        this.mAnimExecutor = animExecutor;
        this.mTransactionPool = transactionPool;
        this.mContext = context;
        // The observer is registered for the whole life of this handler, and its callbacks read
        // mAnimations.
        ReflectionHelper.registerOplusFoldSwitchStateObserver(new FlexibleFoldSwitchStateObserver());
    }

    /**
     * Starts each animator in the list, in index order, on the calling thread.
     */
    public static void startAnimators(ArrayList arrayList) {
        startEachAnimator(arrayList);
    }

    /**
     * Inner (non-static) class, so it reaches the enclosing handler's animation lists and
     * executor.
     */
    public class FlexibleFoldSwitchStateObserver extends OplusFoldSwitchStateObserver {
        private FlexibleFoldSwitchStateObserver() {
        }

        /**
         * On any fold-state change, walks every transition's list and hands each animator that is
         * still running to the animation executor, wrapped in a LogBooleanHelper with argument 4.
         * Animators that are not running are left alone.
         */
        @Override // com.oplus.foldswitch.OplusFoldSwitchStateObserver
        public void onFoldingSwitchStateChanged(Bundle bundle) {
            Iterator listIterator = FlexibleActivityTransitionHandler.this.mAnimations.iterator();
            while (listIterator.hasNext()) {
                Iterator animatorIterator = ((ArrayList) listIterator.next()).iterator();
                while (animatorIterator.hasNext()) {
                    Animator animator = (Animator) animatorIterator.next();
                    if (animator.isRunning()) {
                        Log.d(FlexibleActivityTransitionHandler.TAG,
                                "onFoldingSwitchStateChanged end animations");
                        FlexibleActivityTransitionHandler.getAnimExecutor(FlexibleActivityTransitionHandler.this)
                                .execute(new LogBooleanHelper(animator, 4));
                    }
                }
            }
        }
    }

    /**
     * Static bridge to the private onAnimationListFinished, taking the handler explicitly.
     */
    public static void finishAnimationList(FlexibleActivityTransitionHandler flexibleActivityTransitionHandler,
            ArrayList arrayList, Transitions.TransitionFinishCallback transitionFinishCallback) {
        flexibleActivityTransitionHandler.onAnimationListFinished(arrayList, transitionFinishCallback);
    }

    /**
     * Static accessor for the private animation executor; the fold observer posts through it.
     */
    public static ShellExecutor getAnimExecutor(FlexibleActivityTransitionHandler handler) {
        return handler.mAnimExecutor;
    }

    /**
     * Back navigation, incoming side: slides in from 30% of its width to the left (type 1 is
     * RELATIVE_TO_SELF) while its clip widens to full size, over 400 ms with one shared
     * interpolator.
     */
    private Animation createBackEnterAnimation(Rect rect) {
        Slog.d(TAG, "**createBackEnterAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.3f, 0.26f, 0.4f, 1.0f));
        // The start clip's left edge is 1 - width * -0.3, which for a 1000 px width gives 301, so
        // the clip opens from x = 301 out to the full 0..1000.
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(
                new Rect((int) (1.0f - (rect.width() * -0.3f)), 0, rect.width(),
                        rect.height()), new Rect(0, 0, rect.width(), rect.height()));
        clipRectAnimation.setDuration(400);
        animationSet.addAnimation(clipRectAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(1, -0.3f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Back navigation, outgoing side: slides right by its own full width while the clip's right
     * edge shrinks to 0, over 400 ms.
     */
    private Animation createBackExitAnimation(Rect rect) {
        Slog.d(TAG, "**createBackExitAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.3f, 1.0f));
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(new Rect(0, 0, rect.width(), rect.height()),
                new Rect(0, 0, 0, rect.height()));
        clipRectAnimation.setDuration(400);
        animationSet.addAnimation(clipRectAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f, 1, 0.0f);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Non-flexible incoming side on back: the clip stays at full size, while scale (0.7 to 1
     * around the centre) and alpha (0 to 1) wait 167 ms and then run for 317 ms, ending about 484
     * ms after the start.
     */
    private Animation createBackNormalEnterAnimation(Rect rect) {
        Slog.d(TAG, "**createBackNormalEnterAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f));
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(new Rect(0, 0, rect.width(), rect.height()),
                new Rect(0, 0, rect.width(), rect.height()));
        clipRectAnimation.setDuration(317);
        animationSet.addAnimation(clipRectAnimation);
        float width = rect.width() / 2.0f;
        float height = rect.height() / 2.0f;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, width, height);
        scaleAnimation.setStartOffset(167);
        scaleAnimation.setDuration(317);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(167);
        alphaAnimation.setDuration(317);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Fades from opaque to transparent over 167 ms with an ease-in curve.
     */
    private Animation createBackNormalExitAnimation() {
        Slog.d(TAG, "**createBackNormalExitAnimation");
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(167);
        alphaAnimation.setInterpolator(new PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f));
        alphaAnimation.setHasRoundedCorners(true);
        return alphaAnimation;
    }

    /**
     * Plain flexible enter used for translucent opens: grows from 0.8 to full size around the
     * centre and fades in over 250 ms.
     */
    private Animation createEnterAnimation(Rect rect) {
        Slog.d(TAG, "**createEnterAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.1f, 0.0f, 0.1f, 1));
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(new Rect(0, 0, rect.width(), rect.height()),
                new Rect(0, 0, rect.width(), rect.height()));
        clipRectAnimation.setDuration(250);
        animationSet.addAnimation(clipRectAnimation);
        float width = rect.width() / 2.0f;
        float height = rect.height() / 2.0f;
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(ANIM_FROM_SCALE, 1.0f, ANIM_FROM_SCALE, 1.0f, width, height);
        scaleAnimation.setDuration(250);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(250);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Before fading out over 150 ms, sets the leash shadow to all zeros in both the start and the
     * finish transaction, which undoes the shadow that setupStartState applied.
     */
    private Animation createExitAnimation(SurfaceControl.Transaction transaction,
            SurfaceControl.Transaction finishTransaction, TransitionInfo.Change change) {
        Slog.d(TAG, "**createExitAnimation");
        com.oplus.wrapper.view.SurfaceControl.Transaction wrappedStartTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(transaction);
        com.oplus.wrapper.view.SurfaceControl.Transaction wrappedFinishTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(finishTransaction);
        wrappedStartTransaction.setShadowParams(change.getLeash(), FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT);
        wrappedFinishTransaction.setShadowParams(change.getLeash(), FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT, FLEXIBLEACTIVITY_SHADOW_DEFAULT);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(150);
        alphaAnimation.setHasRoundedCorners(true);
        return alphaAnimation;
    }

    /**
     * Keeps the surface fully opaque for 133 ms; it is the fallback wherever the pickers want no
     * visible change.
     */
    private Animation createNoAnimation() {
        Slog.d(TAG, "createNoAnimation ");
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setDuration(133);
        return alphaAnimation;
    }

    /**
     * AnimationSet(false), so each child keeps its own interpolator. Both children wait 167 ms:
     * alpha then runs 133 ms and ends at 300 ms, and scale runs 275 ms and ends at 442 ms.
     */
    private Animation createStartNormalEnterAnimation(Rect rect) {
        Slog.d(TAG, "**createStartNormalEnterAnimation");
        AnimationSet animationSet = new AnimationSet(false);
        float width = rect.width() / 2.0f;
        float height = rect.height() / 2.0f;
        PathInterpolator scaleInterpolator = new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, width, height);
        scaleAnimation.setInterpolator(scaleInterpolator);
        scaleAnimation.setDuration(275);
        scaleAnimation.setStartOffset(167);
        animationSet.addAnimation(scaleAnimation);
        PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(alphaInterpolator);
        alphaAnimation.setDuration(133);
        alphaAnimation.setStartOffset(167);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Same values as createBackNormalExitAnimation: a 167 ms ease-in fade out.
     */
    private Animation createStartNormalExitAnimation() {
        Slog.d(TAG, "**createStartNormalExitAnimation");
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(167);
        alphaAnimation.setInterpolator(new PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f));
        alphaAnimation.setHasRoundedCorners(true);
        return alphaAnimation;
    }

    /**
     * Flexible-to-flexible switch, incoming side: starts as a 1 px wide clip one full width to the
     * right, then slides to rest while the clip widens to full size, over 400 ms.
     */
    private Animation createSwitchEnterAnimation(Rect rect) {
        Slog.d(TAG, "**createSwitchEnterAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.3f, 0.1f, 0.3f, 1.0f));
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(new Rect(0, 0, 1, rect.height()),
                new Rect(0, 0, rect.width(), rect.height()));
        clipRectAnimation.setDuration(400);
        animationSet.addAnimation(clipRectAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Switch, outgoing side: slides left by 30% of its width while the clip's left edge moves to
     * 30% of the width (300 for a width of 1000), over 400 ms.
     */
    private Animation createSwitchExitAnimation(Rect rect) {
        Slog.d(TAG, "**createSwitchExitAnimation");
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.3f, 0.15f, 0.3f, 1.0f));
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, -0.3f, 1, 0.0f, 1, 0.0f);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(new Rect(0, 0, rect.width(), rect.height()),
                new Rect((int) (rect.width() * 0.3f), 0, rect.width(), rect.height()));
        clipRectAnimation.setDuration(400);
        animationSet.addAnimation(clipRectAnimation);
        animationSet.setHasRoundedCorners(true);
        return animationSet;
    }

    /**
     * Static accessor for the shared per-transition animator lists.
     */
    public static ArrayList getAnimations(FlexibleActivityTransitionHandler handler) {
        return handler.mAnimations;
    }

    /**
     * Tests bit 4 of the change flags, which TransitionInfo defines as FLAG_TRANSLUCENT.
     */
    private boolean isTranslucent(TransitionInfo.Change change) {
        return (change.getFlags() & 4) != 0;
    }

    /**
     * The callback fires only once the list is empty. A non-empty list returns without finishing
     * the transition, so each animator must be removed from the list before the last call. The
     * null argument means no extra WindowContainerTransaction is sent back.
     */
    private void onAnimationListFinished(ArrayList arrayList,
            Transitions.TransitionFinishCallback transitionFinishCallback) {
        if (!arrayList.isEmpty()) {
            return;
        }
        this.mAnimations.remove(arrayList);
        transitionFinishCallback.onTransitionFinished(null);
    }

    /**
     * Uses a plain index loop, so the list must not change size while its animators start.
     */
    private static void startEachAnimator(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            ((Animator) arrayList.get(i)).start();
        }
    }

    /**
     * Picker for type 1101. Opening side: back enter if both this activity and the top one are
     * flexible, back normal enter if only this one is, and no animation otherwise. Closing side:
     * back exit if this activity and the front one are flexible, the shadow-clearing exit if only
     * this one is, and the normal fade out otherwise.
     */
    private Animation loadActivityClose(boolean isOpening, boolean isFlexible, boolean topIsFlexible,
            boolean frontIsFlexible, Rect rect,
            SurfaceControl.Transaction transaction, SurfaceControl.Transaction finishTransaction,
            TransitionInfo.Change change) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        return isOpening ? isFlexible ? topIsFlexible ? createBackEnterAnimation(rect)
                : createBackNormalEnterAnimation(rect)
                : createNoAnimation()
                : isFlexible ? frontIsFlexible ? createBackExitAnimation(rect) :
                createExitAnimation(transaction, finishTransaction, change) : createBackNormalExitAnimation();
    }

    /**
     * Picker for type 1100. Opening side: switch enter if flexible, otherwise the normal start
     * enter sized by the end bounds. Closing side: switch exit when both this activity and the top
     * one are flexible, the normal start exit when only this one is, and no animation when it is
     * not flexible.
     */
    private Animation loadActivityOpen(boolean isOpening, boolean isFlexible, boolean topIsFlexible, Rect rect,
            Rect endBounds) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        return isOpening ? isFlexible ? createSwitchEnterAnimation(rect) : createStartNormalEnterAnimation(endBounds)
                : isFlexible
                ? topIsFlexible ? createSwitchExitAnimation(rect) : createStartNormalExitAnimation()
                : createNoAnimation();
    }

    /**
     * Translucent close. An opening change animates only when the front activity is flexible,
     * otherwise it keeps the alpha 1 to 1 default, which has no duration set. The closing side
     * uses the same three-way choice as loadActivityClose.
     */
    private Animation loadTranslucentCloseAnimation(boolean isOpening, boolean isFlexible, boolean frontIsFlexible,
            Rect rect, SurfaceControl.Transaction transaction, SurfaceControl.Transaction finishTransaction,
            TransitionInfo.Change change) {
        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        if (isOpening) {
            if (frontIsFlexible) {
                animation =
                        isFlexible ? createBackEnterAnimation(rect) : createBackNormalEnterAnimation(rect);
            }
        } else {
            animation = isFlexible ? frontIsFlexible ? createBackExitAnimation(rect) :
                    createExitAnimation(transaction, finishTransaction, change) : createBackNormalExitAnimation();
        }
        return animation;
    }

    /**
     * Translucent open. Opening side: switch enter for flexible over flexible, the 0.8-scale enter
     * for flexible alone, and the normal start enter otherwise. A closing non-flexible change
     * keeps the alpha 1 to 1 default.
     */
    private Animation loadTranslucentOpenAnimation(boolean isOpening, boolean isFlexible, boolean frontIsFlexible,
            boolean topIsFlexible, Rect rect, Rect endBounds) {
        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        if (isOpening) {
            animation = isFlexible ? frontIsFlexible ? createSwitchEnterAnimation(rect) : createEnterAnimation(rect)
                    : createStartNormalEnterAnimation(endBounds);
        } else if (isFlexible) {
            animation = topIsFlexible ? createSwitchExitAnimation(rect) : createStartNormalExitAnimation();
        }
        return animation;
    }

    // Orders the layers so that the side being shown by the transition type is drawn on top.
    private void setupAnimHierarchy(TransitionInfo transitionInfo, SurfaceControl.Transaction transaction) {
        int size = transitionInfo.getChanges().size();
        // Layers count down from size + 1 as the index rises, and changes whose mode matches the
        // type get an extra size. With two changes, an opening one at index 0 and a closing one at
        // index 1, a type-1100 transition gives the opening one 3 + 2 = 5 and the closing one 3 -
        // 1 = 2.
        int i = size + 1;
        for (int index = transitionInfo.getChanges().size() - 1; index >= 0; index--) {
            TransitionInfo.Change change = (TransitionInfo.Change) transitionInfo.getChanges().get(index);
            SurfaceControl leash = change.getLeash();
            int mode = change.getMode();
            int layer = 0;
            // Modes 1 and 3 are TRANSIT_OPEN and TO_FRONT, and 2 and 4 are CLOSE and TO_BACK; any
            // other mode keeps layer 0.
            if (mode == 1 || mode == 3) {
                if (transitionInfo.getType() == TRANSIT_OPEN_IN_FLEXIBLE) {
                    layer = (i - index) + size;
                } else {
                    layer = (i - index) + 0;
                }
            } else if (mode == 2 || mode == 4) {
                if (transitionInfo.getType() == TRANSIT_CLOSE_IN_FLEXIBLE) {
                    layer = (i - index) + size;
                } else {
                    layer = (i - index) + 0;
                }
            }
            // Written into the start transaction, which startAnimation applies only after every
            // change has been set up.
            transaction.setLayer(leash, layer);
        }
    }

    /**
     * Does nothing unless the change's bundle marks it flexible; otherwise it prepares the start
     * and end surface state that the animation then drives.
     */
    private void setupStartState(TransitionInfo.Change change, SurfaceControl.Transaction transaction,
            SurfaceControl.Transaction finishTransaction) {
        BaseBundle subScenarioBundleFromChange = FlexibleSubDisplayTransition.getSubScenarioBundleFromChange(change);
        Rect startAbsBounds = change.getStartAbsBounds();
        if (!subScenarioBundleFromChange.getBoolean(IS_FLEXIBLE)) {
            return;
        }
        boolean isOpeningType = TransitionUtil.isOpeningType(change.getMode());
        float shadowOffsetY = 0.0f;
        if (isOpeningType) {
            // Opening flexible changes start hidden so nothing shows before the animation's alpha
            // takes over.
            transaction.setAlpha(change.getLeash(), 0.0f);
        }
        transaction.setMetadata(change.getLeash(), METADATA_FLEXIBLE_ACTIVITY, 1);
        com.oplus.wrapper.view.SurfaceControl.Transaction wrappedStartTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(transaction);
        com.oplus.wrapper.view.SurfaceControl.Transaction wrappedFinishTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(finishTransaction);
        // A zero-width start bound keeps the offset at 0 and avoids dividing by zero.
        if (startAbsBounds.width() != 0) {
            shadowOffsetY = FLEXIBLEACTIVITY_SHADOW_OFFSET_Y / startAbsBounds.width();
        }
        wrappedStartTransaction.setShadowParams(change.getLeash(),
                FLEXIBLEACTIVITY_SHADOW_RADIUS, FLEXIBLEACTIVITY_SHADOW_OFFSET_X, shadowOffsetY, FLEXIBLEACTIVITY_SHADOW_SPOT_ALPHA);
        // The crop is the start bounds moved into the parent's coordinates by subtracting the end
        // offset, so it stays on the leash after the transition.
        Rect rect = new Rect(startAbsBounds);
        rect.offset(-change.getEndRelOffset().x, -change.getEndRelOffset().y);
        finishTransaction.setCrop(change.getLeash(), rect);
        wrappedFinishTransaction.setShadowParams(change.getLeash(),
                FLEXIBLEACTIVITY_SHADOW_RADIUS, FLEXIBLEACTIVITY_SHADOW_OFFSET_X, shadowOffsetY, FLEXIBLEACTIVITY_SHADOW_SPOT_ALPHA);
        finishTransaction.setMetadata(change.getLeash(), METADATA_FLEXIBLE_ACTIVITY, 1);
        // Scales the 20 dp radius by the ratio of the width to dip2px(360). When the width equals
        // dip2px(360), the radius is dip2px(20).
        finishTransaction.setCornerRadius(change.getLeash(), (int) TransitionAnimationUtil.dip2px(
                (startAbsBounds.width() / TransitionAnimationUtil.dip2px(360.0f, this.mContext)) * 20.0f,
                this.mContext));
        // Closing flexible leashes are hidden at the end, but only if the leash exists and is
        // still valid.
        if (TransitionUtil.isClosingType(change.getMode()) && change.getLeash() != null
                && change.getLeash().isValid()) {
            finishTransaction.hide(change.getLeash());
        }
    }

    /**
     * Returns null, so this handler asks for no change in response to a transition request.
     */
    @Override // com.android.wm.shell.transition.Transitions.TransitionHandler
    public WindowContainerTransaction handleRequest(IBinder iBinder, TransitionRequestInfo transitionRequestInfo) {
        return null;
    }

    /**
     * Returns false for any type other than 1100 or 1101, so other handlers can take the
     * transition. Otherwise it builds all the animators into one new list, applies the start
     * transaction, hands the list to the animation executor and returns true.
     */
    @Override // com.android.wm.shell.transition.Transitions.TransitionHandler
    public boolean startAnimation(IBinder iBinder, TransitionInfo transitionInfo,
            SurfaceControl.Transaction transaction, SurfaceControl.Transaction finishTransaction,
            Transitions.TransitionFinishCallback transitionFinishCallback) {
        if (transitionInfo.getType() != TRANSIT_OPEN_IN_FLEXIBLE && transitionInfo.getType() != TRANSIT_CLOSE_IN_FLEXIBLE) {
            return false;
        }
        setupAnimHierarchy(transitionInfo, transaction);
        ArrayList<Animator> arrayList = new ArrayList<>();
        // The list is registered before any animator is built, so the fold observer can already
        // reach it.
        this.mAnimations.add(arrayList);
        // A single runnable is shared by every change's animators and is bound to this list and
        // this finish callback.
        DispatchingRunnable finishRunnable = new DispatchingRunnable(this, arrayList, transitionFinishCallback, 1);
        ArraySet openingApps = new ArraySet();
        ArraySet closingApps = new ArraySet();
        // Collects the opening and closing sets from the index ChangeIndexHelper.indexFromEnd
        // returns, walking down to 0, before any per-change work, because loadAnimation needs both
        // whole sets.
        for (int index = ChangeIndexHelper.indexFromEnd(transitionInfo, 1); index >= 0; index--) {
            TransitionInfo.Change change = (TransitionInfo.Change) transitionInfo.getChanges().get(index);
            if (TransitionUtil.isOpeningType(change.getMode())) {
                openingApps.add(change);
            } else if (TransitionUtil.isClosingType(change.getMode())) {
                closingApps.add(change);
            }
        }
        Slog.d(TAG, "Flexible Transition startAnimation, type: " + transitionInfo.getType() + ", openingApps: " + openingApps + ", closingApps: " + closingApps);
        for (int size = transitionInfo.getChanges().size() - 1; size >= 0; size--) {
            TransitionInfo.Change change = (TransitionInfo.Change) transitionInfo.getChanges().get(size);
            // Changes that rotate between two defined rotations are skipped here; -1 means an
            // undefined rotation and counts as no rotation.
            if (change.getStartRotation() == change.getEndRotation() || change.getEndRotation() == -1 || change.getStartRotation() == -1) {
                // The start state must be set before loadAnimation, because some exit animations
                // write further shadow values into the same transactions.
                setupStartState(change, transaction, finishTransaction);
                Animation loadAnimation = loadAnimation(transitionInfo, change, openingApps, closingApps, transaction, finishTransaction);
                Rect startAbsBounds = change.getStartAbsBounds();
                Rect rect = new Rect(startAbsBounds);
                rect.offset(-change.getEndRelOffset().x, -change.getEndRelOffset().y);
                // Initialised with the start size as both its own size and its parent's, so
                // relative translations resolve against this change's width (30% of 1000 px is 300
                // px).
                loadAnimation.initialize(startAbsBounds.width(), startAbsBounds.height(), startAbsBounds.width(), startAbsBounds.height());
                float width = startAbsBounds.width() / TransitionAnimationUtil.dip2px(360.0f, this.mContext);
                // The corner radius uses the same width-scaled 20 dp formula as the finish
                // transaction in setupStartState, so the radius stays the same when the animation
                // ends.
                DefaultSurfaceAnimator.buildSurfaceAnimation(arrayList, loadAnimation, change.getLeash(), finishRunnable, this.mTransactionPool, this.mMainExecutor, change.getEndRelOffset(), (int) TransitionAnimationUtil.dip2px(width * 20.0f, this.mContext), rect, null, FlexibleSubDisplayTransition.getSubScenarioBundleFromChange(change));
            } else {
                Slog.d(TAG, "Flexible Transition startAnimation,  change mode no need handle ");
            }
        }
        // Applied only after every change is set up, so layers, alpha and shadows appear together.
        transaction.apply();
        this.mAnimExecutor.execute(new ConsumeKeyListener(arrayList, 5));
        // Run once directly after the animators are handed to the executor, with the same list and
        // callback bound in.
        finishRunnable.run();
        return true;
    }

    /**
     * Reads the three flexible flags and the visibility flag from the change's bundle. It uses the
     * translucent pickers only when the transition has a single direction and the other side's
     * changes are all translucent; otherwise it picks by transition type.
     */
    private Animation loadAnimation(TransitionInfo transitionInfo, TransitionInfo.Change change, ArraySet<TransitionInfo.Change> openingApps, ArraySet<TransitionInfo.Change> closingApps, SurfaceControl.Transaction transaction, SurfaceControl.Transaction finishTransaction) {
        int type = transitionInfo.getType();
        boolean isOpeningType = TransitionUtil.isOpeningType(change.getMode());
        BaseBundle subScenarioBundleFromChange = FlexibleSubDisplayTransition.getSubScenarioBundleFromChange(change);
        Rect startAbsBounds = change.getStartAbsBounds();
        Rect endAbsBounds = change.getEndAbsBounds();

        boolean isFlexible = subScenarioBundleFromChange.getBoolean("isFlexibleActivity");
        boolean frontIsFlexible = subScenarioBundleFromChange.getBoolean("frontIsFlexibleActivity");
        boolean topIsFlexible = subScenarioBundleFromChange.getBoolean("topIsFlexibleActivity");

        boolean hasOpeningChanges = !openingApps.isEmpty();
        boolean hasClosingChanges = !closingApps.isEmpty();
        // Stays true when the opening changes were not examined (visible, or none present).
        boolean openingsUnchecked = true;
        boolean isVisible = subScenarioBundleFromChange.getBoolean("isVisible");

        // Only a change that is not visible examines the openings; one opaque opening is enough to
        // rule out the translucent open path.
        for (TransitionInfo.Change opeing : openingApps) {
            if (!isVisible) {
                if (!isTranslucent(opeing)) {
                    hasOpeningChanges = false;
                }
                openingsUnchecked = false;
            }
        }
        // One opaque closing change rules out the translucent close path.
        for (TransitionInfo.Change closeing : closingApps) {
            if (!isTranslucent(closeing)) {
                hasClosingChanges = false;
            }
        }

        Log.d(TAG, " loadAnimation, isFlexibleActivity: " + isFlexible + ", frontIsFlexibleActivity: " + frontIsFlexible + ", topIsFlexibleActivity: " + topIsFlexible + ", isVisible: " + isVisible + ","
        + " bounds: " + startAbsBounds);

        // Translucent animations only apply when the transition is purely opening or purely closing.
        if (closingApps.isEmpty() || openingApps.isEmpty()) {
            // For example, type 1100 with a single translucent opening change and no closings
            // takes this branch for every change.
            if (hasOpeningChanges && closingApps.isEmpty()) {
                Slog.d(TAG, "loadTranslucentOpenAnimation ");
                return loadTranslucentOpenAnimation(isOpeningType, isFlexible, frontIsFlexible, topIsFlexible, startAbsBounds, endAbsBounds);
            }
            // Inside this branch a non-empty closing set means the opening set is empty, so
            // openingsUnchecked is true here.
            if (hasClosingChanges && openingsUnchecked) {
                Slog.d(TAG, "loadTranslucentCloseAnimation ");
                return loadTranslucentCloseAnimation(isOpeningType, isFlexible, frontIsFlexible, startAbsBounds, transaction, finishTransaction, change);
            }
        }

        // Reached when there are both openings and closings, or when the translucent checks fail,
        // such as an opaque opening change for a change that is not visible.
        if (type == TRANSIT_OPEN_IN_FLEXIBLE) {
            Slog.d(TAG, "loadActivityOpen ");
            return loadActivityOpen(isOpeningType, isFlexible, topIsFlexible, startAbsBounds, endAbsBounds);
        } else if (type == TRANSIT_CLOSE_IN_FLEXIBLE) {
            Slog.d(TAG, "loadActivityClose ");
            return loadActivityClose(isOpeningType, isFlexible, topIsFlexible, frontIsFlexible, startAbsBounds, transaction, finishTransaction, change);
        } else {
            // Not reached from startAnimation, which accepts only the two types above.
            return createNoAnimation();
        }
    }
}
