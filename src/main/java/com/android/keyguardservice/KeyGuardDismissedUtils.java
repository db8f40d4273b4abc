/*
 * Builds and later undoes the home-screen animation played after the keyguard is dismissed.
 * Workspace items shrink from an enlarged start scale toward a shared pivot, in timed bands by
 * distance, while item labels fade in and the hotseat, page indicator and bottom search bar slide
 * up from below. addUnLockAnim is the entry point: it sets pivots and start scales, builds the
 * ValueAnimators through buildForLayer, buildBubbleTextViewAnimation, addHotSeatAnim and
 * setBottomSearchAnim, and hands them to the caller's AnimatorSet. Static flags are shared with
 * callers: clicks stay blocked until labels are mostly visible, and one view can be excluded from
 * scaling and resetting. Other helpers toggle hardware layers and multi-node text around the
 * animation, restore pivots and translations, and answer keyguard queries through a cached
 * KeyguardManager.
 */
package com.android.keyguardservice;

import logging.DebugLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.RenderNode;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.config.AnimDebugLogger;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.RenderNodeHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.PagedView;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.OSpringInterpolator;
import com.android.launcher3.card.EngineCardView;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.views.ActivityContext;
import com.android.quickstep.OplusBaseRecentsAnimationDeviceState;
import com.android.quickstep.OplusBaseTouchInteractionService;
import com.android.quickstep.util.animation.AnimInfo;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


/**
 * Every field and method is static, so the flags and the card layer-type map below are shared by
 * every caller in the process. An unlock animation and any later reset call therefore see the same
 * values.
 */
public class KeyGuardDismissedUtils {
    public static final int ANIM_DURATION = 260;
    private static final int DISMISS_ANIMATION_DURATION = 850;
    private static final int DISMISS_ANIMATION_DURATION_FOLD_SCREEN_EXPAND = 1000;
    private static final int DISMISS_ANIMATION_DURATION_FOLD_SCREEN_EXPAND_ANIM_LEVEL_B_PLUS = 750;
    /**
     * The *_RATE_B_PLUS and ICON_RATE_B_PLUS factors are the times argument of getArg and only
     * take effect on the adaptive-animation path. For example, a small-screen drag layer fade
     * there lasts 200 * 0.01 = 2 ms.
     */
    private static final float DRAGLAYER_ALPHA_RATE_B_PLUS = 0.01f;
    private static final int DRAG_LAYER_DURATION = 200;
    /**
     * applyBubbleTextAlpha clears sDisableClick as soon as the label animator's value, which runs
     * from 0 to 1, exceeds this, so taps work again before the fade finishes.
     */
    private static final float ENABLE_CLICK_PERCENT = 0.8f;
    public static final float FLOAT_2 = 2.0f;
    private static final int HOTSEAT_ANIMATION_DURATION = 850;
    private static final int HOTSEAT_ANIMATION_DURATION_ANIM_LEVEL_B_PLUS = 637;
    private static final float HOTSEAT_DAMPING_RATIO = 0.89f;
    private static final float HOTSEAT_DAMPING_RATIO_FOLD_SCREEN_EXPAND = 0.76f;
    private static final int HOTSEAT_DELAY = 200;
    private static final int HOTSEAT_DELA_DURATION_ANIM_LEVEL_B_PLUS = 150;
    private static final float HOTSEAT_RATE_B_PLUS = 0.6f;
    /**
     * Stiffness shared by the hotseat spring and the bottom search spring, so both slide in step.
     */
    private static final long HOTSEAT_STIFFNESS = 170;
    private static final float ICON_RATE_B_PLUS = 0.6f;
    private static final int INT_0 = 0;
    private static final int INT_1 = 1;
    private static final int INT_2 = 2;
    private static final int INT_3 = 3;
    private static final int INT_4 = 4;
    /**
     * Start scale for workspace items; addUnLockAnim chooses among the four scale constants by
     * humming mode and screen size.
     */
    private static final float KEYGUARD_SCALE_MAX = 6.0f;
    private static final float KEYGUARD_SCALE_MAX_FOLD_SCREEN_EXPAND = 5.0f;
    private static final float LAYER_DAMPING_RATIO = 0.89f;
    private static final float LAYER_DAMPING_RATIO_FOLD_SCREEN_EXPAND = 0.86f;
    /**
     * Start delays in ms for the five distance bands built in addUnLockAnim: the band nearest the
     * focus point starts at once and the farthest band starts 66 ms later.
     */
    private static final int LAYER_DELAY_1 = 0;
    private static final int LAYER_DELAY_2 = 33;
    private static final int LAYER_DELAY_3 = 50;
    private static final int LAYER_DELAY_4 = 58;
    private static final int LAYER_DELAY_5 = 66;
    private static final float LAYER_STIFFNESS = 120f;
    private static final float LAYER_VELOCITY = 12000f;
    private static final int OOS_DISMISS_ANIMATION_DURATION = 550;
    private static final int OOS_DISMISS_ANIMATION_DURATION_FOLD_SCREEN_EXPAND = 850;
    private static final float OOS_HOTSEAT_DAMPING_RATIO_FOLD_SCREEN_EXPAND = 0.89f;
    private static final int OOS_HOTSEAT_DELAY = 100;
    private static final float OOS_KEYGUARD_SCALE_MAX = 3.0f;
    private static final float OOS_KEYGUARD_SCALE_MAX_FOLD_SCREEN_EXPAND = 6.0f;
    /**
     * The halo effect on the page indicator fires once, when the hotseat slide progress first
     * drops below this value.
     */
    private static final float PROGRESS_FOR_INDICATOR_BREENO_ANIM = 0.5f;
    private static final String TAG = "KeyGuardDismissedUtils";
    private static final int TEXT_ALPHA_DELAY = 200;
    private static final int TEXT_ALPHA_DURATION = 350;
    private static final float TEXT_ALPHA_STIFFNESS = 150.0f;
    /**
     * Overwritten on every call of getDismissHotSeatTranslationY, so it holds only the last
     * computed distance.
     */
    private static float sDissmissHotseatTranslateY;
    /**
     * Lazily cached by getKeyguardManager under keyguardManagerLock; it is volatile so the
     * unlocked first check sees a fully published value.
     */
    private static volatile KeyguardManager sKeyguardManagerInstance;
    /**
     * Per-view layer types saved by recursionAllChild when hardware layers are enabled and read
     * back when they are disabled. Entries remain until clearCardLayerTypes is called.
     */
    private static ArrayMap<View, Integer> sCardLayerTypes = new ArrayMap<>();
    /**
     * The one view that applyLayerScale and resetShortcutAndWidgetContainer leave untouched. It is
     * held weakly so this reference does not keep a detached view alive.
     */
    private static WeakReference<View> sDisableAnimView = null;
    /**
     * True from the start of addUnLockAnim until the labels pass ENABLE_CLICK_PERCENT or their
     * animator ends; callers read it with getDisableClick.
     */
    private static boolean sDisableClick = false;
    /**
     * Only stored and read through setUnlockAnimRunning and getUnlockAnimRunning; nothing in this
     * class changes it on its own.
     */
    private static boolean sUnlockAnimRunning = false;
    private static final Object keyguardManagerLock = new Object();
    /**
     * Reset each time addHotSeatAnim builds a new animator, so the halo effect can fire once per
     * unlock.
     */
    private static boolean mHasRunIndicatorBreenoAnim = false;

    /**
     * Adds the hotseat slide-up animator to animList, plus a matching bottom search animator when
     * that view exists; nothing is added while a folder is open. The hotseat, indicator and search
     * bar are first made opaque and moved down by the computed distance, so the spring from that
     * offset back to 0 shows them rising into place. The hotseat and indicator are measured and
     * moved here, so the caller must pass both non-null.
     */
    private static void addHotSeatAnim(final Launcher launcher, List<Animator> animList, final OplusHotseat hotseat, final OplusPageIndicator pagePointView, View bottomSearchView, boolean isBigScreen) {
        // A null launcher short-circuits, so Folder.getOpen is only called with a real launcher;
        // an open folder skips the whole hotseat slide.
        if (launcher == null || Folder.getOpen(launcher) == null) {
            mHasRunIndicatorBreenoAnim = false;
            // Every view in the hotseat group starts this far below its resting place; see
            // getDismissHotSeatTranslationY for how the distance is added up.
            float dismissHotseatTranslateY = getDismissHotSeatTranslationY(hotseat, bottomSearchView, pagePointView);
            // The hotseat may have been hidden before unlock and has to be
            // visible for the slide to show.
            if (hotseat.getVisibility() != View.VISIBLE) {
                hotseat.setVisibility(View.VISIBLE);
            }
            hotseat.getAnimationImpl().setAlphaWithoutAnim(1.0f, 128);
            hotseat.setTranslationY(dismissHotseatTranslateY);
            if (bottomSearchView != null) {
                if (bottomSearchView.getVisibility() != View.VISIBLE) {
                    bottomSearchView.setVisibility(View.VISIBLE);
                }
                if (BottomSearchManager.getBottomViewAnimation() != null) {
                    BottomSearchManager.getBottomViewAnimation().setAlphaWithoutAnim(1.0f, 128);
                }
                bottomSearchView.setTranslationY(dismissHotseatTranslateY);
            }
            pagePointView.setTranslationY(dismissHotseatTranslateY);
            // Spring with zero initial velocity; its damping depends on screen size and humming
            // mode through getHotseatDampingRatio.
            final OSpringInterpolator interpolator = new OSpringInterpolator((double) HOTSEAT_STIFFNESS, (double) getHotseatDampingRatio(isBigScreen), 0.0d, 1.0f);
            // The animated value runs from the offset down to 0 and is used directly as the
            // translation on each frame.
            ValueAnimator value = ValueAnimator.ofFloat(new float[]{dismissHotseatTranslateY, 0.0f});
            value.setDuration((long) getHotseatAnimationDuration(isBigScreen)).setInterpolator(interpolator);
            value.setStartDelay((long) getHotseatDelay(isBigScreen));
            // Each frame writes the same translation to the hotseat and the indicator through
            // OplusAsyncAnimatorUtils, so both move together.
            value.addUpdateListener(animation -> {
                OplusAsyncAnimatorUtils.setTranslationY((View) hotseat, ((Float) animation.getAnimatedValue()).floatValue());
                // progress maps the current translation from the range 0..offset onto 0..1 through
                // the interpolator, so it falls from about 1 toward 0 as the hotseat rises.
                float progress = Utilities.mapBoundToRange(((Float) animation.getAnimatedValue()).floatValue(), 0.0f, dismissHotseatTranslateY, 0.0f, 1.0f, interpolator);
                if (pagePointView != null) {
                    OplusAsyncAnimatorUtils.setTranslationY(pagePointView, ((Float) animation.getAnimatedValue()).floatValue());
                    // The flag makes loadHaloEffect run at most once per animator run, even though
                    // many frames pass the threshold.
                    if (!KeyGuardDismissedUtils.mHasRunIndicatorBreenoAnim && progress < PROGRESS_FOR_INDICATOR_BREENO_ANIM) {
                        LogUtils.d(KeyGuardDismissedUtils.TAG, "loadHaloEffect");
                        pagePointView.loadHaloEffect();
                        KeyGuardDismissedUtils.mHasRunIndicatorBreenoAnim = true;
                    }
                }
            });
            value.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On end, alpha is only restored in a stable NORMAL state with nothing open
                    // (see updateHotSeatAndIndicatorAlpha); the translations are cleared in every
                    // case.
                    LogUtils.i(KeyGuardDismissedUtils.TAG, "addHotSeatAnim onAnimationEnd");
                    KeyGuardDismissedUtils.restoreHotSeatAndIndicatorAlpha(launcher, hotseat, (View) null, pagePointView);
                    OplusAsyncAnimatorUtils.setTranslationY(hotseat, 0.0f);
                    OplusPageIndicator oplusPageIndicator = pagePointView;
                    if (oplusPageIndicator != null) {
                        OplusAsyncAnimatorUtils.setTranslationY(oplusPageIndicator, 0.0f);
                    }
                    // After the async setter, the hotseat's own View translation is also set to 0
                    // on the main thread, after this callback returns.
                    Executors.MAIN_EXECUTOR.post(() -> {
                        hotseat.setTranslationY(0.0f);
                    });
                }
            });
            animList.add(value);
            // The search bar gets its own animator with the same spring, duration and delay; that
            // animator also writes the hotseat and indicator translation on each frame.
            if (bottomSearchView != null) {
                setBottomSearchAnim(bottomSearchView, dismissHotseatTranslateY, launcher, hotseat, pagePointView, animList, isBigScreen);
            }
        }
    }

    /**
     * Fills animSet with the whole post-unlock animation. Each item is made visible, has its label
     * hidden, gets a pivot near grid row 2 and the start scale, and is sorted into one of five
     * bands by its cell distance from a focus point; each band gets one spring scale animator with
     * its own delay. originalState 0 also adds a drag layer fade-in, and on an expanded fold
     * screen it decides which container edge the pivot uses. With a null animSet the views are
     * still prepared but nothing is played.
     */
    public static void addUnLockAnim(ViewGroup shortcutAndWidgetContainer, OplusHotseat hotseat, OplusPageIndicator pagePointView, Launcher launcher, AnimatorSet animSet, int originalState) {
        boolean isBigScreen;
        float objectY;
        boolean hasTextLabel;
        float shortestDistance;
        // A fold screen only counts when two-panel mode is on. isBigScreen then selects the
        // big-screen durations, springs and scales in every getter below.
        boolean isFoldScreen = AppFeatureUtils.isFoldScreen() && DisplayUtils.isTwoPanelEnabled((ActivityContext) launcher);
        if (isFoldScreen || AppFeatureUtils.isTablet()) {
            isBigScreen = true;
        } else {
            isBigScreen = false;
        }
        // Clicks stay blocked until the label fade passes ENABLE_CLICK_PERCENT, or until its
        // animator ends or is cancelled.
        sDisableClick = true;
        ArrayList<Animator> animList = new ArrayList<>();
        if (launcher != null && originalState == 0) {
            OplusDragLayer dragLayer = launcher.getDragLayer();
            if (dragLayer != null) {
                // Fades the drag layer linearly from its current alpha to 1 after 66 ms; on a
                // small screen in adaptive mode the fade lasts only 2 ms.
                animList.add(createDragLayerAlphaRenderAnim(dragLayer, getDragLayerAlphaDuration(isBigScreen), 1.0f, 66));
            }
        }
        // The hotseat slide is added only when both the hotseat and the indicator exist, because
        // addHotSeatAnim measures and moves both.
        if (!(hotseat == null || pagePointView == null)) {
            addHotSeatAnim(launcher, animList, hotseat, pagePointView, BottomSearchManager.INSTANCE.getBottomView(), isBigScreen);
        }
        // Without a launcher the setting is null, which is handled like first value 1: labels are
        // hidden now and faded in later.
        kotlin.Pair<Integer, Integer> uxSettings = launcher != null ? IconStyleFontSizeObserver.getUxSettings((Context) launcher) : null;
        int childCount = shortcutAndWidgetContainer != null ? shortcutAndWidgetContainer.getChildCount() : 0;
        if (shortcutAndWidgetContainer != null) {
            // objectY is the container's horizontal centre in its parent's coordinates, right
            // minus half the width; with left 0 and width 1080 it is 540.
            objectY = ((float) shortcutAndWidgetContainer.getRight()) - (((float) shortcutAndWidgetContainer.getWidth()) / 2.0f);
        } else {
            objectY = 0.0f;
        }
        // Start scale by case: with humming, 6 on a big screen and 3 on a small one; without
        // humming, 5 on a big screen and 6 on a small one.
        float startScale = isNeedHummingAnim() ? (isBigScreen ? KEYGUARD_SCALE_MAX : OOS_KEYGUARD_SCALE_MAX)
                : (isBigScreen ? KEYGUARD_SCALE_MAX_FOLD_SCREEN_EXPAND : KEYGUARD_SCALE_MAX);
        // Five bands by distance: below 1, 2, 3 and 4 cells, then everything farther. Each band
        // becomes one animator.
        ArrayList<View> shortestMin1 = new ArrayList<>();
        ArrayList<View> shortestMin2 = new ArrayList<>();
        ArrayList<View> shortestMin3 = new ArrayList<>();
        ArrayList<View> shortestMin4 = new ArrayList<>();
        ArrayList<View> shortestOther = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = shortcutAndWidgetContainer.getChildAt(i);
            if (view != null) {
                // Every child is forced visible, including children without an ItemInfo tag, which
                // are not scaled.
                view.setVisibility(View.VISIBLE);
                // Labels start fully transparent so the label animator can fade them in; the icons
                // keep their alpha.
                if (uxSettings == null || uxSettings.getFirst().intValue() == 1) {
                    if (view instanceof BubbleTextView) {
                        ((BubbleTextView) view).setAlphaWithoutIcon(0.0f);
                    } else {
                        if (view instanceof GroupCardView) {
                            BubbleTextView name = ((GroupCardView) view).getLauncherCardName();
                            if (name != null) {
                                name.setTextAlpha(0.0f);
                            }
                        } else {
                            if (view instanceof EngineCardView) {
                                ((EngineCardView) view).setTextAlpha(0.0f);
                            } else {
                                if (view instanceof FlexibleFolderIcon) {
                                    FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) view;
                                    folderIcon.getFolderName().setTextAlpha(0.0f);
                                    // For folders whose info reports a 2x2 grid the indicator is
                                    // hidden here. applyBubbleTextAlpha then only fades the name
                                    // while that indicator stays invisible or absent.
                                    if (folderIcon.getFolderInfo() != null && folderIcon.getFolderInfo().hasGrid2x2()) {
                                        View indicator = folderIcon.getIndicator();
                                        if (indicator != null) {
                                            indicator.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Only children tagged with ItemInfo are pivoted, scaled and put into a band;
                // other children keep their scale and get no animator.
                Object tag = view.getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) tag;
                    // A span of 0 is treated as 1, which avoids a division by zero in the pivot
                    // calculation.
                    int cellSpanY = info.getSpanY() != 0 ? info.getSpanY() : 1;
                    boolean isRtl;
                    if (launcher == null || launcher.getWorkspace() == null || !((PagedView) launcher.getWorkspace()).mIsRtl) {
                        isRtl = false;
                    } else {
                        isRtl = true;
                    }
                    // On an expanded fold the pivot sits on a container edge. In state 0 it is the
                    // right edge (width - left) in LTR and the left edge (-left) in RTL; other
                    // states swap the two.
                    if (isFoldScreen) {
                        if (originalState == 0) {
                            if (isRtl) {
                                view.setPivotX((float) (-view.getLeft()));
                            } else {
                                view.setPivotX(((float) shortcutAndWidgetContainer.getWidth()) - ((float) view.getLeft()));
                            }
                        } else if (isRtl) {
                            view.setPivotX(((float) shortcutAndWidgetContainer.getWidth()) - ((float) view.getLeft()));
                        } else {
                            view.setPivotX((float) (-view.getLeft()));
                        }
                        // pivotY is the per-cell height (integer division) times the number of
                        // rows from the item's top row to row 2, so every item scales about the
                        // same row. With height 300 and span 1, cellY 0 gives 600 and cellY 3
                        // gives -300.
                        view.setPivotY((float) ((view.getHeight() / cellSpanY) * (2 - info.getCellY())));
                        float mCurrentX = 0.0f;
                        // The focus point is column cols in state 0 and column 0 otherwise, always
                        // at row 2.
                        if (originalState == 0) {
                            mCurrentX = (float) UiConfig.getCols();
                        }
                        shortestDistance = calculateShortestDistance(mCurrentX, 2.0f, (float) info.getCellX(), (float) (info.getCellX() + info.getSpanX()), (float) info.getCellY(), (float) (info.getCellY() + info.getSpanY()));
                    } else {
                        // Off the fold, the pivot is the container centre measured from the item's
                        // left edge: objectY 540 and left 270 give pivotX 270.
                        view.setPivotX(objectY - ((float) view.getLeft()));
                        view.setPivotY((float) ((view.getHeight() / cellSpanY) * (2 - info.getCellY())));
                        // The focus point is the middle column at row 2. With 4 columns it is (2,
                        // 2); a 1x1 item at (0, 0) spans x 0..1 and y 0..1, so its distance is 1 +
                        // 1 = 2 and it lands in the third band with a 50 ms delay.
                        shortestDistance = calculateShortestDistance(((float) UiConfig.getCols()) / 2.0f, 2.0f, (float) info.getCellX(), (float) (info.getCellX() + info.getSpanX()), (float) info.getCellY(), (float) (info.getCellY() + info.getSpanY()));
                    }
                    // buildForLayer starts from the same scale, so the icons do not jump on the
                    // first frame.
                    view.setScaleX(startScale);
                    view.setScaleY(startScale);
                    // The bands are half-open, so a distance of exactly 1.0 falls into the second
                    // band, not the first.
                    if (shortestDistance < 1.0f) {
                        shortestMin1.add(view);
                    } else if (shortestDistance < 2.0f) {
                        shortestMin2.add(view);
                    } else if (shortestDistance < 3.0f) {
                        shortestMin3.add(view);
                    } else if (shortestDistance < 4.0f) {
                        shortestMin4.add(view);
                    } else {
                        shortestOther.add(view);
                    }
                }
            }
        }
        // Clipping is turned off so items scaled about a distant pivot are not cut at the
        // container or padding bounds.
        if (shortcutAndWidgetContainer != null) {
            shortcutAndWidgetContainer.setAlpha(1.0f);
            shortcutAndWidgetContainer.setClipChildren(false);
            shortcutAndWidgetContainer.setClipToPadding(false);
            shortcutAndWidgetContainer.setClipBounds(null);
        }
        if (uxSettings == null || uxSettings.getFirst().intValue() == 1) {
            hasTextLabel = true;
        } else {
            hasTextLabel = false;
        }
        // The label spring uses damping 1.0 and no initial velocity, unlike the layer spring
        // below.
        OSpringInterpolator textAlphaInterpolator = new OSpringInterpolator((double) TEXT_ALPHA_STIFFNESS, 1.0d, 0.0d, 1.0f);
        ValueAnimator textAlphaAnim = buildBubbleTextViewAnimation(shortcutAndWidgetContainer, (long) getTextAlphaDuration(isBigScreen), (long) getTextAlphaDelay(isBigScreen), textAlphaInterpolator, hasTextLabel);
        // The label animator is played on its own, and the scale, hotseat and drag layer animators
        // are added together at the end; a null animSet plays none of them.
        if (animSet != null) {
            animSet.play(textAlphaAnim);
        }
        // The layer spring starts with velocity 12000. All five bands share this interpolator and
        // duration and differ only in delay.
        OSpringInterpolator layerInterpolator = new OSpringInterpolator((double) LAYER_STIFFNESS, (double) getLayerDampingRatio(isBigScreen), (double) LAYER_VELOCITY, 1.0f);
        // On a small screen this is 850 ms, 550 ms with humming, or 510 ms in adaptive mode.
        long time = getLayerDuration(isBigScreen);
        buildForLayer(animList, shortestMin1, time, LAYER_DELAY_1, layerInterpolator, startScale);
        buildForLayer(animList, shortestMin2, time, LAYER_DELAY_2, layerInterpolator, startScale);
        buildForLayer(animList, shortestMin3, time, LAYER_DELAY_3, layerInterpolator, startScale);
        buildForLayer(animList, shortestMin4, time, LAYER_DELAY_4, layerInterpolator, startScale);
        buildForLayer(animList, shortestOther, time, LAYER_DELAY_5, layerInterpolator, startScale);
        if (animSet != null) {
            animSet.playTogether(animList);
        }
    }

    /**
     * Public hook called by the layer animators' update listener; it forwards to applyLayerScale.
     */
    public static void updateLayerScale(ArrayList<View> otherIcons, ValueAnimator animator) {
        applyLayerScale(otherIcons, animator);
    }

    /**
     * Builds the 0-to-1 label animator; applyBubbleTextAlpha writes its value as the alpha of
     * every label. The end listener re-enables clicks and sets the final label alphas.
     */
    private static ValueAnimator buildBubbleTextViewAnimation(ViewGroup shortcutAndWidgetContainer, long duration, long delay, OSpringInterpolator interpolator, boolean hasTextLabel) {
        ValueAnimator labelAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        labelAnimator.setDuration(duration).setInterpolator(interpolator);
        labelAnimator.setStartDelay(delay);
        labelAnimator.addUpdateListener(animation -> updateBubbleTextAlpha(hasTextLabel, shortcutAndWidgetContainer, animation));
        labelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(KeyGuardDismissedUtils.TAG, "buildBubbleTextViewAnimation : onAnimationEnd");
                }
                KeyGuardDismissedUtils.resetDisableClick();
                // On end, group card and engine card names get 1 or 0 by hasTextLabel, while plain
                // icons and folder names are set to 1.
                for (int i = 0; shortcutAndWidgetContainer != null && i < shortcutAndWidgetContainer.getChildCount(); i++) {
                    View child = shortcutAndWidgetContainer.getChildAt(i);
                    if (child instanceof BubbleTextView) {
                        ((BubbleTextView) child).setAlphaWithoutIcon(1.0f);
                    } else if (child instanceof GroupCardView) {
                        BubbleTextView name = ((GroupCardView) child).getLauncherCardName();
                        if (name != null) {
                            name.setTextAlpha(hasTextLabel ? 1.0f : 0.0f);
                        }
                    } else if (child instanceof EngineCardView) {
                        float textAlpha = 1.0f;
                        LauncherCardView launcherCardView = (LauncherCardView) child;
                        if (!hasTextLabel) {
                            textAlpha = 0.0f;
                        }
                        launcherCardView.setTextAlpha(textAlpha);
                    } else if (child instanceof FlexibleFolderIcon) {
                        FolderIcon folderIcon = (FlexibleFolderIcon) child;
                        if (folderIcon.getFolderName() != null) {
                            folderIcon.getFolderName().setTextAlpha(1.0f);
                        }
                    }
                }
                // Closes the async trace section opened in onAnimationStart.
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.KEYGUARD_DISMISS_TEXT);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(KeyGuardDismissedUtils.TAG, "buildBubbleTextViewAnimation : onAnimationStart");
                }
                super.onAnimationStart(animation);
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.KEYGUARD_DISMISS_TEXT);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(KeyGuardDismissedUtils.TAG, "buildBubbleTextViewAnimation : onAnimationCancel");
                }
                // Cancel reuses the end logic, so clicks and label alpha are restored when the
                // unlock animation is interrupted too.
                onAnimationEnd(animation);
            }
        });
        return labelAnimator;
    }

    /**
     * Creates one spring scale animator from startScale to 1 for a band of views and appends it to
     * animList; the caller is still responsible for starting it. For an empty band the animator
     * changes nothing.
     */
    private static ValueAnimator buildForLayer(ArrayList<Animator> animList, ArrayList<View> iconArrayList, long duration, long delay, OSpringInterpolator interpolator, float startScale) {
        // startScale is the scale addUnLockAnim gave the listed views.
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(new float[]{startScale, 1.0f});
        iconAnimator.setDuration(duration).setInterpolator(interpolator);
        iconAnimator.setStartDelay(delay);
        // updateLayerScale applies this value to the listed views.
        iconAnimator.addUpdateListener(animation -> updateLayerScale(iconArrayList, animation));
        animList.add(iconAnimator);
        return iconAnimator;
    }

    // Distance in cells from the point (px, py) to the rectangle; 0 when the point lies inside it.
    private static float calculateShortestDistance(float px, float py, float left, float right, float top, float bottom) {
        // A point inside the rectangle or on its border counts as distance 0.
        if (px >= left && px <= right && py >= top && py <= bottom) {
            return 0.0f;
        }
        float dx1 = Math.abs(px - left);
        float dx2 = Math.abs(px - right);
        float dy1 = Math.abs(py - top);
        // When the point lies within the column span, only the vertical distance to the nearer row
        // edge counts.
        if (px >= left && px <= right) {
            return Math.min(dy1, Math.abs(py - bottom));
        }
        // When the point is outside both spans, the horizontal and vertical gaps to the nearer
        // edges are added: point (2, 2) against x 0..1, y 0..1 gives 1 + 1 = 2.
        if (py < top || py > bottom) {
            return Math.min(dx1, dx2) + Math.min(dy1, Math.abs(py - bottom));
        }
        // When the point lies within the row span, only the horizontal gap remains.
        return Math.min(dx1, dx2);
    }

    /**
     * Drops the saved layer types; after this, disabling hardware layers gives views with no saved
     * entry layer type 0.
     */
    public static void clearCardLayerTypes() {
        ArrayMap<View, Integer> arrayMap = sCardLayerTypes;
        if (arrayMap != null) {
            arrayMap.clear();
        }
    }

    /**
     * Builds an alpha animator from the drag layer's current alpha to finalValue, set as a render
     * animation and not reset at the end, so the final alpha stays.
     */
    private static Animator createDragLayerAlphaRenderAnim(OplusDragLayer dragLayer, int duration, float finalValue, long startDelay) {
        AnimInfo animInfo = new AnimInfo(dragLayer.getAlpha(), finalValue).setResetWhenEnd(false).setRenderAnim(true);
        Animator anim = dragLayer.getAnimationImpl().createAlphaAnim(animInfo);
        anim.setDuration((long) duration);
        anim.setStartDelay(startDelay);
        anim.setInterpolator(Interpolators.LINEAR);
        return anim;
    }

    /**
     * Public hook called by the label animator's update listener; it forwards to
     * applyBubbleTextAlpha.
     */
    public static void updateBubbleTextAlpha(boolean hasTextLabel, ViewGroup shortcutAndWidgetContainer, ValueAnimator value) {
        applyBubbleTextAlpha(hasTextLabel, shortcutAndWidgetContainer, value);
    }

    public static void resetDisableClick() {
        sDisableClick = false;
    }

    public static void restoreHotSeatAndIndicatorAlpha(Launcher launcher, CellLayout hotseat, View bottomSearchView, View pagePointView) {
        updateHotSeatAndIndicatorAlpha(launcher, hotseat, bottomSearchView, pagePointView);
    }

    /**
     * Chooses a timing: humming mode wins, then the plain value when adaptive animation is off,
     * else bParam times the factor, truncated. Example: getHotseatDelay(false) gives 100 with
     * humming, 200 without adaptive animation, and (int) (200 * 0.6) = 120 in adaptive mode.
     */
    private static int getArg(int other, int hummingParam, int bParam, float times) {
        if (isNeedHummingAnim()) {
            return hummingParam;
        }
        if (!LauncherAnimConfig.isAdaptiveAnimation()) {
            return other;
        }
        return (int) (((float) bParam) * times);
    }

    public static boolean getDisableClick() {
        return sDisableClick;
    }

    /**
     * Computes how far below its place the hotseat group starts. If the indicator has margin
     * params, the offset is indicator height plus its bottom margin, so height 40 and margin 20
     * give 60. Otherwise the hotseat's margins and height, or failing that the search bar's, are
     * added to the indicator height. With none of these params the result is 0 and the slide moves
     * nothing.
     */
    private static float getDismissHotSeatTranslationY(CellLayout hotseat, View bottomSearchView, View pagePointView) {
        ViewGroup.LayoutParams hotseatLP = hotseat.getLayoutParams();
        ViewGroup.LayoutParams pagePointViewLP = pagePointView.getLayoutParams();
        ViewGroup.LayoutParams bottomSearchViewLP = null;
        if (bottomSearchView != null) {
            bottomSearchViewLP = bottomSearchView.getLayoutParams();
        }
        // Reset first so that a value from an earlier call never adds up through the += below.
        sDissmissHotseatTranslateY = 0.0f;
        if (pagePointViewLP instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams pagePointViewParams = (ViewGroup.MarginLayoutParams) pagePointViewLP;
            sDissmissHotseatTranslateY += (float) (pagePointView.getHeight() + pagePointViewParams.bottomMargin);
            if (LogUtils.isLoggableDebug()) {
                DumpSizeLogHelper.logInt(new StringBuilder("pointViewParams.bottomMargin: "), pagePointViewParams.bottomMargin, TAG);
            }
        } else {
            if (hotseatLP instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams hotSeatParams = (ViewGroup.MarginLayoutParams) hotseatLP;
                sDissmissHotseatTranslateY += (float) (pagePointView.getHeight() + hotSeatParams.bottomMargin + hotSeatParams.topMargin + hotseat.getHeight());
                if (LogUtils.isLoggableDebug()) {
                    DumpSizeLogHelper.logInt(new StringBuilder("hotSeatParams.bottomMargin: ").append(hotSeatParams.bottomMargin).append(" hotSeatParams.topMargin: "), hotSeatParams.topMargin, TAG);
                }
            } else if (bottomSearchViewLP instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams bottomSearchParams = (ViewGroup.MarginLayoutParams) bottomSearchViewLP;
                sDissmissHotseatTranslateY += (float) (pagePointView.getHeight() + bottomSearchParams.bottomMargin + bottomSearchParams.topMargin + bottomSearchView.getHeight());
                if (LogUtils.isLoggableDebug()) {
                    DumpSizeLogHelper.logInt(new StringBuilder("bottomSearchParams.bottomMargin: ").append(bottomSearchParams.bottomMargin).append(" bottomSearchParams.topMargin: "), bottomSearchParams.topMargin, TAG);
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.logFloat(new StringBuilder("sDissmissHotseatTranslateY: "), sDissmissHotseatTranslateY, TAG);
        }
        return sDissmissHotseatTranslateY;
    }

    /**
     * Small-screen adaptive mode shrinks the fade to 200 * 0.01 = 2 ms; every other case is 200
     * ms.
     */
    private static int getDragLayerAlphaDuration(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(DRAG_LAYER_DURATION, DRAG_LAYER_DURATION, DRAG_LAYER_DURATION, 1.0f);
        }
        return getArg(DRAG_LAYER_DURATION, DRAG_LAYER_DURATION, DRAG_LAYER_DURATION, DRAGLAYER_ALPHA_RATE_B_PLUS);
    }

    /**
     * Big screen: 850 ms, or 637 ms in adaptive mode. Small screen: 850 ms, or 510 ms in adaptive
     * mode.
     */
    public static int getHotseatAnimationDuration(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(HOTSEAT_ANIMATION_DURATION, HOTSEAT_ANIMATION_DURATION, HOTSEAT_ANIMATION_DURATION_ANIM_LEVEL_B_PLUS, 1.0f);
        }
        return getArg(HOTSEAT_ANIMATION_DURATION, HOTSEAT_ANIMATION_DURATION, HOTSEAT_ANIMATION_DURATION, HOTSEAT_RATE_B_PLUS);
    }

    /**
     * Humming mode always uses 0.89; otherwise big screens get the lower ratio 0.76.
     */
    private static float getHotseatDampingRatio(boolean isBigScreen) {
        return isNeedHummingAnim() ? HOTSEAT_DAMPING_RATIO : isBigScreen ? HOTSEAT_DAMPING_RATIO_FOLD_SCREEN_EXPAND : HOTSEAT_DAMPING_RATIO;
    }

    /**
     * Big screen: 200 ms, 100 ms with humming, 150 ms in adaptive mode. Small screen: 200 ms, 100
     * ms with humming, 120 ms in adaptive mode.
     */
    public static int getHotseatDelay(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(HOTSEAT_DELAY, OOS_HOTSEAT_DELAY, HOTSEAT_DELA_DURATION_ANIM_LEVEL_B_PLUS, 1.0f);
        }
        return getArg(HOTSEAT_DELAY, OOS_HOTSEAT_DELAY, HOTSEAT_DELAY, HOTSEAT_RATE_B_PLUS);
    }

    /**
     * Double-checked lazy init. The first non-null context supplies the keyguard service of its
     * application context, and every later call returns that cached manager, whatever context it
     * passes. With a null context and nothing cached it returns null.
     */
    public static KeyguardManager getKeyguardManager(Context context) {
        if (sKeyguardManagerInstance == null && context != null) {
            synchronized (keyguardManagerLock) {
                if (sKeyguardManagerInstance == null) {
                    sKeyguardManagerInstance = (KeyguardManager) context.getApplicationContext().getSystemService("keyguard");
                }
            }
        }
        return sKeyguardManagerInstance;
    }

    /**
     * Unlike the hotseat ratio, this one ignores humming mode.
     */
    private static float getLayerDampingRatio(boolean isBigScreen) {
        return isBigScreen ? LAYER_DAMPING_RATIO_FOLD_SCREEN_EXPAND : LAYER_DAMPING_RATIO;
    }

    /**
     * Big screen: 1000 ms, 850 ms with humming, 750 ms in adaptive mode.
     */
    private static int getLayerDuration(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(DISMISS_ANIMATION_DURATION_FOLD_SCREEN_EXPAND, DISMISS_ANIMATION_DURATION, DISMISS_ANIMATION_DURATION_FOLD_SCREEN_EXPAND_ANIM_LEVEL_B_PLUS, 1.0f);
        }
        return getArg(DISMISS_ANIMATION_DURATION, OOS_DISMISS_ANIMATION_DURATION, DISMISS_ANIMATION_DURATION, ICON_RATE_B_PLUS);
    }

    /**
     * Small-screen adaptive mode gives (int) (200 * 0.6) = 120 ms; every other case is 200 ms.
     */
    private static int getTextAlphaDelay(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(TEXT_ALPHA_DELAY, TEXT_ALPHA_DELAY, TEXT_ALPHA_DELAY, 1.0f);
        }
        return getArg(TEXT_ALPHA_DELAY, TEXT_ALPHA_DELAY, TEXT_ALPHA_DELAY, ICON_RATE_B_PLUS);
    }

    /**
     * Small-screen adaptive mode gives 210 ms; every other case is 350 ms.
     */
    private static int getTextAlphaDuration(boolean isBigScreen) {
        if (isBigScreen) {
            return getArg(TEXT_ALPHA_DURATION, TEXT_ALPHA_DURATION, TEXT_ALPHA_DURATION, 1.0f);
        }
        return getArg(TEXT_ALPHA_DURATION, TEXT_ALPHA_DURATION, TEXT_ALPHA_DURATION, ICON_RATE_B_PLUS);
    }

    public static boolean getUnlockAnimRunning() {
        return sUnlockAnimRunning;
    }

    /**
     * Sets a layer type on the label's text render node only, leaving the rest of the view alone;
     * a missing node is skipped.
     */
    private static void handleSetTextHardwareLayer(BubbleTextView textView) {
        RenderNode drawTextRenderNode = textView.getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_TEXT_NODE);
        if (drawTextRenderNode != null) {
            drawTextRenderNode.setLayerType(2);
        }
    }

    /**
     * The same test addUnLockAnim uses to decide isBigScreen.
     */
    public static boolean isFoldScreenExpandOrTablet(ActivityContext activityContext) {
        return (AppFeatureUtils.isFoldScreen() && DisplayUtils.isTwoPanelEnabled(activityContext)) || AppFeatureUtils.isTablet();
    }

    /**
     * Returns false when no KeyguardManager can be obtained, so a null context before first use
     * reports the keyguard as not locked.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = getKeyguardManager(context);
        if (keyguardManager != null) {
            return keyguardManager.isKeyguardLocked();
        }
        return false;
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = getKeyguardManager(context);
        if (keyguardManager != null) {
            return keyguardManager.isKeyguardSecure();
        }
        return false;
    }

    /**
     * Asks the touch interaction service's device state; returns false while the service or its
     * state is not available.
     */
    public static boolean isKeyguardShowing() {
        OplusBaseRecentsAnimationDeviceState oplusBaseRecentsAnimationDeviceState;
        boolean isKeyguardShowing = false;
        OplusBaseTouchInteractionService service = OplusBaseTouchInteractionService.getInstance();
        if (!(service == null || (oplusBaseRecentsAnimationDeviceState = service.mDeviceState) == null)) {
            isKeyguardShowing = oplusBaseRecentsAnimationDeviceState.isKeyguardShowing();
        }
        return isKeyguardShowing;
    }

    /**
     * True only when humming is enabled and the app launch speed level, clamped to 0..1, is 0,
     * that is, a level of 0 or below.
     */
    private static boolean isNeedHummingAnim() {
        return AppFeatureUtils.INSTANCE.isHummingEnabled() && Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1) == 0;
    }

    /**
     * Writes the animated scale to every view in the band except the excluded view, so a view
     * driven elsewhere is not overwritten.
     */
    private static void applyLayerScale(ArrayList<View> iconArrayList, ValueAnimator value) {
        float scale = ((Float) value.getAnimatedValue()).floatValue();
        for (View icon : iconArrayList) {
            if (sDisableAnimView == null || !Objects.equals(icon, sDisableAnimView.get())) {
                OplusAsyncAnimatorUtils.setScaleX(icon, scale);
                OplusAsyncAnimatorUtils.setScaleY(icon, scale);
            }
        }
    }

    private static void applyBubbleTextAlpha(boolean hasTextLabel, ViewGroup shortcutAndWidgetContainer, ValueAnimator value) {
        // Clicks are re-enabled once the value passes 0.8; this check runs even when labels are
        // not shown.
        if (sDisableClick && ((Float) value.getAnimatedValue()).floatValue() > ENABLE_CLICK_PERCENT) {
            sDisableClick = false;
        }
        // Without labels the animator only acts as the timer for re-enabling clicks.
        if (hasTextLabel && shortcutAndWidgetContainer != null) {
            float alpha = ((Float) value.getAnimatedValue()).floatValue();
            for (int i = 0; i < shortcutAndWidgetContainer.getChildCount(); i++) {
                View child = shortcutAndWidgetContainer.getChildAt(i);
                if (child instanceof BubbleTextView) {
                    ((BubbleTextView) child).setAlphaWithoutIcon(alpha);
                } else if (child instanceof GroupCardView) {
                    BubbleTextView name = ((GroupCardView) child).getLauncherCardName();
                    if (name != null) {
                        name.setTextAlpha(alpha);
                    }
                } else if (child instanceof EngineCardView) {
                    ((EngineCardView) child).setTextAlpha(alpha);
                } else if (child instanceof FlexibleFolderIcon) {
                    FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) child;
                    // For a 2x2 folder the name only fades while its indicator is absent or still
                    // invisible; once the indicator is visible, the name alpha is left as it is.
                    if (folderIcon.getFolderInfo() == null || !folderIcon.getFolderInfo().hasGrid2x2()) {
                        folderIcon.getFolderName().setTextAlpha(alpha);
                    } else {
                        View indicator = folderIcon.getIndicator();
                        if (indicator == null || indicator.getVisibility() == View.INVISIBLE) {
                            folderIcon.getFolderName().setTextAlpha(alpha);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every item to scale 1 with the pivot at its centre, undoing the pivots set in
     * addUnLockAnim; the excluded view keeps its pivot and scale. A null container is logged and
     * ignored.
     */
    public static void resetShortcutAndWidgetContainer(ShortcutAndWidgetContainer shortcutAndWidgetContainer) {
        if (shortcutAndWidgetContainer == null) {
            LogUtils.w(TAG, "reset ShortcutAndWidgetContainer is null!");
            return;
        }
        for (int i = 0; i < shortcutAndWidgetContainer.getChildCount(); i++) {
            View view = shortcutAndWidgetContainer.getChildAt(i);
            if (sDisableAnimView == null || !Objects.equals(view, sDisableAnimView.get())) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setPivotX(((float) view.getWidth()) / 2.0f);
                view.setPivotY(((float) view.getHeight()) / 2.0f);
            } else if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "resetShortcutAndWidgetContainer pivot has resumed, child: " + view.getTag());
            }
        }
    }

    /**
     * The order matters: both containers are reset while sDisableAnimView is still set, so that
     * view is skipped, and only then is the exclusion cleared.
     */
    public static void resetViewsAndStatus(ShortcutAndWidgetContainer shortcutAndWidgetContainer, ShortcutAndWidgetContainer folderContainer, Hotseat hotseat) {
        resetShortcutAndWidgetContainer(shortcutAndWidgetContainer);
        resetShortcutAndWidgetContainer(folderContainer);
        if (hotseat != null) {
            hotseat.setTranslationY(0.0f);
        }
        sDisableClick = false;
        setDisableAnimView((View) null);
    }

    /**
     * Search bar counterpart of the hotseat animator, built with the same spring, duration and
     * delay. Its end listener also restores the search bar's alpha and sets all three translations
     * to zero.
     */
    private static void setBottomSearchAnim(View bottomSearchView, float dismissHotseatTranslateY, final Launcher launcher, final CellLayout hotseat, final View pagePointView, List<Animator> animList, boolean isBigScreen) {
        final OSpringInterpolator interpolator = new OSpringInterpolator((double) HOTSEAT_STIFFNESS, (double) getHotseatDampingRatio(isBigScreen), 0.0d, 1.0f);
        ValueAnimator bottomSearchAnim = ValueAnimator.ofFloat(new float[]{dismissHotseatTranslateY, 0.0f});
        bottomSearchAnim.setDuration((long) getHotseatAnimationDuration(isBigScreen)).setInterpolator(interpolator);
        bottomSearchAnim.setStartDelay((long) getHotseatDelay(isBigScreen));
        bottomSearchAnim.addUpdateListener(valueAnimator ->
                applyBottomSearchTranslation(hotseat, bottomSearchView, pagePointView, valueAnimator));
        bottomSearchAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.i(KeyGuardDismissedUtils.TAG, "addHotSeatAnim onAnimationEnd");
                KeyGuardDismissedUtils.restoreHotSeatAndIndicatorAlpha(launcher, hotseat, bottomSearchView, pagePointView);
                OplusAsyncAnimatorUtils.setTranslationY(bottomSearchView, 0.0f);
                OplusAsyncAnimatorUtils.setTranslationY(hotseat, 0.0f);
                View view = pagePointView;
                // The indicator arrives here as a plain View, so it is only moved when it really
                // is an OplusPageIndicator.
                if (view instanceof OplusPageIndicator) {
                    OplusAsyncAnimatorUtils.setTranslationY(view, 0.0f);
                }
            }
        });
        animList.add(bottomSearchAnim);
    }

    private static void applyBottomSearchTranslation(CellLayout hotseat, View bottomSearchView, View pagePointView, ValueAnimator animation) {
        OplusAsyncAnimatorUtils.setTranslationY(hotseat, ((Float) animation.getAnimatedValue()).floatValue());
        OplusAsyncAnimatorUtils.setTranslationY(bottomSearchView, ((Float) animation.getAnimatedValue()).floatValue());
        if (pagePointView instanceof OplusPageIndicator) {
            OplusAsyncAnimatorUtils.setTranslationY(pagePointView, ((Float) animation.getAnimatedValue()).floatValue());
        }
    }

    /**
     * Makes the same clipping change as addUnLockAnim, for callers that prepare the container
     * separately.
     */
    public static void setClipDisable(ViewGroup shortcutAndWidgetContainer) {
        if (shortcutAndWidgetContainer != null) {
            shortcutAndWidgetContainer.setClipChildren(false);
            shortcutAndWidgetContainer.setClipToPadding(false);
            shortcutAndWidgetContainer.setClipBounds(null);
        }
    }

    /**
     * Null clears the exclusion; a non-null view is wrapped in a WeakReference.
     */
    public static void setDisableAnimView(View view) {
        if (view != null) {
            sDisableAnimView = new WeakReference<>(view);
        } else {
            sDisableAnimView = null;
        }
    }

    /**
     * Prepares (true) or restores (false) item views around the unlock animation; plain icons are
     * skipped. Group cards with scene ability hide their indicator on enable, and show it on
     * restore unless the launcher is missing or in the toggle-bar or page-preview state. Stack
     * groups are notified, and folder and card names get a hardware layer (2) or none (0). Every
     * descendant of a card view is also switched through recursionAllChild.
     */
    public static void setHardwareLayer(ViewGroup shortcutAndWidgetContainer, boolean enableHardwareLayer) {
        if (shortcutAndWidgetContainer != null) {
            for (int j = 0; j < shortcutAndWidgetContainer.getChildCount(); j++) {
                View child = shortcutAndWidgetContainer.getChildAt(j);
                if (!(child instanceof BubbleTextView)) {
                    if (child instanceof GroupCardView) {
                        GroupCardView groupCardView = (GroupCardView) child;
                        if (groupCardView.isSupportSceneAbility()) {
                            if (enableHardwareLayer) {
                                groupCardView.hideIndicator();
                            } else {
                                Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                                if (!(launcher == null || launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW))) {
                                    groupCardView.showIndicator();
                                }
                            }
                        }
                    }
                    if (child instanceof StackGroupView) {
                        ((StackGroupView) child).getIndicatorHelper().onKeyGuardDismissed(enableHardwareLayer);
                    } else if (child instanceof FlexibleFolderIcon) {
                        View folderName = ((FlexibleFolderIcon) child).getFolderName();
                        if (folderName != null) {
                            folderName.setLayerType(enableHardwareLayer ? 2 : 0, null);
                        }
                    } else if (child instanceof LauncherCardView) {
                        View cardName = ((LauncherCardView) child).getLauncherCardName();
                        if (cardName != null) {
                            cardName.setLayerType(enableHardwareLayer ? 2 : 0, null);
                        }
                    }
                    if (child instanceof LauncherCardView) {
                        recursionAllChild((ViewGroup) child, enableHardwareLayer);
                    }
                }
            }
        }
    }

    /**
     * Switches labels to or from multi-node text drawing. On enable every label is hidden and its
     * text node gets a layer; on disable icons and folder names return to alpha 1, while card
     * names stay at 0 while WordlessDesktopHelper reports open. The container is used without a
     * null check, so callers must pass a non-null one.
     */
    public static void setMultiNodeEnable(ViewGroup shortcutAndWidgetContainer, boolean enable) {
        for (int i = 0; i < shortcutAndWidgetContainer.getChildCount(); i++) {
            View child = shortcutAndWidgetContainer.getChildAt(i);
            if (child instanceof BubbleTextView) {
                BubbleTextView bubbleTextView = (BubbleTextView) child;
                bubbleTextView.setMultiNodeEnable(enable, false, false);
                // For plain icons the text layer is set only on enable; card and folder names get
                // it in both directions.
                if (enable) {
                    bubbleTextView.setAlphaWithoutIcon(0.0f);
                    handleSetTextHardwareLayer(bubbleTextView);
                } else {
                    bubbleTextView.setAlphaWithoutIcon(1.0f);
                }
            } else if (child instanceof GroupCardView) {
                BubbleTextView name = ((GroupCardView) child).getLauncherCardName();
                if (name != null) {
                    name.setMultiNodeEnable(enable, false, false);
                    name.setTextAlpha((enable || WordlessDesktopHelper.isOpened()) ? 0.0f : 1.0f);
                    handleSetTextHardwareLayer(name);
                }
            } else if (child instanceof LauncherCardView) {
                LauncherCardView engineCardView = (LauncherCardView) child;
                BubbleTextView cardName = engineCardView.getLauncherCardName();
                if (cardName != null) {
                    cardName.setMultiNodeEnable(enable, false, false);
                    engineCardView.setTextAlpha((enable || WordlessDesktopHelper.isOpened()) ? 0.0f : 1.0f);
                    handleSetTextHardwareLayer(cardName);
                }
            } else if (child instanceof FlexibleFolderIcon) {
                BubbleTextView folderName = ((FlexibleFolderIcon) child).getFolderName();
                if (folderName != null) {
                    folderName.setMultiNodeEnable(enable, false, false);
                    folderName.setTextAlpha(enable ? 0.0f : 1.0f);
                    handleSetTextHardwareLayer(folderName);
                }
            }
        }
    }

    /**
     * Logs the old and new value, when info logging is on, before storing the new one.
     */
    public static void setUnlockAnimRunning(boolean isUnlockAnimRunning) {
        if (LogUtils.isLoggableInfo()) {
            AnimDebugLogger.logBooleanChange(new StringBuilder("setUnlockAnimRunning :"), sUnlockAnimRunning, "-->", isUnlockAnimRunning, TAG);
        }
        sUnlockAnimRunning = isUnlockAnimRunning;
    }

    /**
     * Sets alpha back to 1 only when a launcher exists, no folder or stack is open and the state
     * manager is stable in NORMAL; otherwise the views keep their current alpha.
     */
    private static void updateHotSeatAndIndicatorAlpha(Launcher launcher, CellLayout hotseat, View bottomSearchView, View pagePointView) {
        if (launcher != null && AbstractFloatingView.getOpenFolder(launcher) == null && AbstractFloatingView.getOpenStack(launcher) == null && launcher.getStateManager() != null && launcher.getStateManager().isInStableState(LauncherState.NORMAL)) {
            RenderNodeHelper.INSTANCE.setViewAlpha(hotseat, 1.0f);
            if (bottomSearchView != null) {
                RenderNodeHelper.INSTANCE.setViewAlpha(bottomSearchView, 1.0f);
            }
            if (pagePointView instanceof OplusPageIndicator) {
                RenderNodeHelper.INSTANCE.setViewAlpha(pagePointView, 1.0f);
            }
        }
    }

    /**
     * Walks every descendant depth-first. Enabling records each child's current layer type before
     * forcing a hardware layer; disabling puts the recorded type back, or 0 when none was saved,
     * so an exact restore needs the map contents from the matching enable.
     */
    private static void recursionAllChild(ViewGroup viewGroup, boolean enableHardwareLayer) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            try {
                if (enableHardwareLayer) {
                    if (sCardLayerTypes != null) {
                        sCardLayerTypes.put(child, Integer.valueOf(child.getLayerType()));
                    }
                    child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else if (sCardLayerTypes != null) {
                    child.setLayerType(sCardLayerTypes.getOrDefault(child, 0).intValue(), null);
                }
            } catch (ClassCastException e) {
                LogUtils.e(TAG, "setLayerTypeError:" + e.getMessage());
            }
            if (child instanceof ViewGroup) {
                recursionAllChild((ViewGroup) child, enableHardwareLayer);
            }
        }
    }
}
