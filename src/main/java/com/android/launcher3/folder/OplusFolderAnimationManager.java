/*
 * Builds the open and close animations of a launcher folder and tracks the spring animators behind
 * them. getAnimator picks one of several results: a prebuilt light or super-light animation, a
 * disband animation, or an RtSpringAnimatorSet. That set is assembled from spring wrappers for the
 * footer, for each icon on the folder's current page, and for the header. Wrappers live in a
 * concurrent map keyed by tag, so a rebuild that finds a stored wrapper retunes it instead of
 * making a new spring. The RtSpringAnimatorStatusListener callbacks keep that map in step with the
 * running set and pass its completion on to the listeners of the folder's current animator.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.SpringForces;

import com.android.common.config.FeatureOption;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.RenderNodeHelper;
import com.android.launcher.batchdrag.AngleInterpolationUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.iconfallen.IconFallenUtils;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.anim.light.FolderAnimUtil;
import com.android.launcher3.anim.light.animparams.FolderAnimPropsHolder;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.folder.big.FolderOpenAnimHelper;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.icons.FastBitmapUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.LauncherBoosterExtKt;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/**
 * One instance serves a single direction, fixed by mIsOpening at construction. getAnimator
 * registers it as the full set's wrapper listener, so additions, removals, cancellations and
 * completion come back through the four callbacks below.
 */
public class OplusFolderAnimationManager extends FolderAnimationManager implements RtSpringAnimatorStatusListener{

    private static final boolean DEBUG = false ;
    private static final String TAG = "OplusFolderAnimationManager";

    /**
     * Open springs for icon translation and scale use this bounce and response for every icon,
     * whatever its level.
     */
    private static final float OPEN_TRANS_BOUNCE = 0.15f;
    private static final float OPEN_TRANS_RESPONSE = 0.45f;

    /**
     * On close the bounce is mapped from CLOSE_TRANS_MAX_BOUNCE down to CLOSE_TRANS_MIN_BOUNCE by
     * (level + 1) / (mMaxLevel + 1). With mMaxLevel 3, level 0 gives 0.16 + (0.1 - 0.16) * 0.25 =
     * 0.145 and level 3 gives 0.1.
     */
    private static final float CLOSE_TRANS_MIN_BOUNCE = 0.1f;
    private static final float CLOSE_TRANS_MAX_BOUNCE = 0.16f;
    private static final float CLOSE_TRANS_RESPONSE = 0.4f;

    private static final float ICON_RESPONSE_DELAY = 0;
    private static final float ICON_ALPHA_BOUNCE = 0;
    /**
     * Icon alpha springs use these values in both directions, running 0 to 1 on open and 1 to 0 on
     * close.
     */
    private static final float ICON_ALPHA_RESPONSE = 0.3f;
    private static final int ICON_DURATION_DELAY = 0;

    /**
     * Shared by the header and page indicator alpha springs; the open response is longer than the
     * close one.
     */
    private static final float HEADER_SPRING_BOUNCE = 0f;
    private static final float HEADER_SPRING_OPEN_RESPONSE = 0.4f;
    private static final float HEADER_SPRING_CLOSE_RESPONSE = 0.15f;

    private static final float OPEN_ANIM_SCALE_RATIO = 0.2f;

    /**
     * Tags of the single header, page indicator and work switch row wrappers in
     * mRtSpringAnimatorMap; the map holds at most one wrapper per tag.
     */
    private static final String RT_INDICATOR_ALPHA_TAG = "indicator-alphaAnim";
    private static final String RT_WORKLL_ALPHA_TAG = "worklinearlayout-alphaAnim";
    private static final String RT_FOLDERHEADER_ALPHA_TAG = "folderHeader-alphaAnim";

    /**
     * Prefixes joined with a BubbleTextView's hashCode, as in RT_CHILD_ALPHA_TAG + hashCode, to
     * key the four per-icon wrappers, so a rebuild for the same view finds its earlier springs.
     */
    public static final String RT_CHILD_ALPHA_TAG = "child-alphaAnim-";
    public static final String RT_CHILD_SCALE_TAG = "child-scaleAnim-";
    public static final String RT_CHILD_TRANSX_TAG = "child-transXAnim-";
    public static final String RT_CHILD_TRANSY_TAG = "child-transYAnim-";

    /**
     * Content background fade lengths in milliseconds; the appear fade also waits
     * mFolderOpenDuration before it starts.
     */
    public static final int BACKGROUND_APPEAR_DURATION = 200;
    public static final int BACKGROUND_DISAPPEAR_DURATION = 100;

    /**
     * Thresholds on the available width and height that sort the folder icon's center into the
     * start, middle or end third of the screen.
     */
    private static final float ONE_THIRD = 0.33f;
    private static final float TWO_THIRD = 0.66f;
    /**
     * When the page holds more than this many children, getFolderAnimProps places the content
     * center three half-rows down instead of one.
     */
    private static final int MAX_FOLDER_ICON_LIGHT_ANIM = 7;
    /**
     * Location codes stored in mNeedXTransition and mNeedYTransition and read by getLevel and
     * getMaxLevel.
     */
    private static final int FOLDER_ICON_LOCATION_START = 1;
    private static final int FOLDER_ICON_LOCATION_MIDDLE = 2;
    private static final int FOLDER_ICON_LOCATION_END = 3;
    /**
     * Subtracting a location code from 4 mirrors it for closing: START (1) becomes END (3), END
     * becomes START, and MIDDLE stays 2.
     */
    private static final int ICON_TRANSITION_FOR_REVERSE = 4;
    private static final int FOLDER_CENTER_POS_DEFAULT = 3;
    private static final float TEXT_DELAY_PERCENT = 0.5f;
    /**
     * Full Drawable alpha on the 0 to 255 scale.
     */
    private static final int MAX_ALPHA = 255;

    private final FolderOpenAnimHelper mFolderOpenAnimHelper;
    /**
     * Kept so the next background request can cancel a fade that is still running.
     */
    private ObjectAnimator mContentBackgroundAnim;
    private final Launcher mLauncher;
    private final OplusFolder mColorFolder;
    private final FolderInterruptParam mInterruptParam;
    private final FrameLayout mFolderContentRoot;
    /**
     * Number of icons FolderOpenAnimHelper appended to the current page for the animation. The end
     * listener in addChildrenAnimListeners removes that many views from the end of the container.
     */
    private int mAddCount = 0;
    /**
     * Child count of the current page before any icons are added. It is used at the end to tell
     * whether the added views are still present.
     */
    private int mRealCount = 0;
    /**
     * Screen third of the folder icon center on each axis, one of the FOLDER_ICON_LOCATION codes,
     * set in getChildrenAnimatorSet.
     */
    private int mNeedXTransition;
    private int mNeedYTransition;
    /**
     * Highest level for the close layout; the per-level close bounce divides by it plus one.
     */
    private int mMaxLevel = 0;
    /**
     * Last alpha written to the header by its spring; a newly built header spring starts from it.
     */
    private float mFolderNameAlpha = 0;

    /**
     * Wrappers by unique tag. Builders look here first and retune an existing entry,
     * onRtSpringAnimatorAdded stores new ones, and the removal and cancellation callbacks delete
     * entries so the next build creates fresh springs.
     */
    private final ConcurrentHashMap<String, RtSpringAnimatorWrapper> mRtSpringAnimatorMap =
            new ConcurrentHashMap<>();
    /**
     * Handed to the full set through setCounter; this class does not read it otherwise.
     */
    private AtomicInteger mRunningAnimationsCount = new AtomicInteger(0);

    private final ArrayList<FolderAnimParam> mChildTempAnimParam = new ArrayList<>();
    /**
     * One listener per animated icon. getChildrenAnimatorSet rebuilds the list and
     * addChildrenAnimListeners attaches it, so it must be filled before it is attached.
     */
    private final ArrayList<AnimatorListenerAdapter> mChildListeners = new ArrayList<>();

    /**
     * Read from resources in the constructor, with separate values for the light folder animation.
     */
    private final int mFolderCloseDuration;
    private final int mFolderOpenDuration;

    /**
     * A null wrapper is ignored. Otherwise the wrapper is stored under its unique tag, replacing
     * any wrapper already there.
     */
    @Override
    public void onRtSpringAnimatorAdded(RtSpringAnimatorWrapper springAnimatorWrapper) {
        if (springAnimatorWrapper != null) {
            addRtSpringAnimatorList(springAnimatorWrapper);
        }
    }

    /**
     * A tag that is not in the map leaves it unchanged.
     */
    @Override
    public void onRtSpringAnimatorRemoved(String tag) {
        mRtSpringAnimatorMap.remove(tag);
    }

    /**
     * When the springs in the set have ended, the folder's current animator is notified through
     * its own listeners. Each listener held by an RtSpringAnimatorSet receives onAnimationEnd,
     * which runs the end logic from initAnimListeners and addChildrenAnimListeners. Any other
     * animator type yields an empty list, so no listener is called from here.
     */
    @Override
    public void onAllRtSpringAnimatorEnded() {
        Animator curAnimator = this.mColorFolder != null ? this.mColorFolder.mCurrentAnimator : null;
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onAllRtSpringAnimatorEnded: curAnimator=" + curAnimator);
        }
        // With no current animator the method returns before setInSpringAnim(false), so the
        // spring-animation flag keeps its value.
        if (curAnimator == null) {
            return;
        }
        List<?> listenerList = curAnimator instanceof RtSpringAnimatorSet
                ? ((RtSpringAnimatorSet) curAnimator).getListenerList() : new ArrayList<>();
        for (Object animatorListener : listenerList) {
            ((Animator.AnimatorListener) animatorListener).onAnimationEnd(curAnimator);
        }
        // The flag is cleared only after the listeners have run.
        setInSpringAnim(false);
    }

    /**
     * Cancels the running RT animators of the given wrappers. With forceEnd every running one is
     * cancelled; otherwise only a closing BubbleTextView that is not on the first page qualifies.
     * Null wrappers, and wrappers without an RT animator, are logged and skipped.
     */
    @Override
    public void onRtSpringAnimatorCancelled(List<RtSpringAnimatorWrapper> list, boolean forceEnd) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.log(new StringBuilder("onRtSpringAnimatorCancelled: forceEnd=")
                    .append(forceEnd).append(", caller="), 5, TAG);
        }
        for (RtSpringAnimatorWrapper rtSpringAnimatorWrapper : list) {
            if (rtSpringAnimatorWrapper == null) {
                LogUtils.w(TAG, "onRtSpringAnimatorCancelled: wrapper is null");
            } else {
                Animator rtAnimator = rtSpringAnimatorWrapper.getRtAnimator();
                if (rtAnimator == null) {
                    LogUtils.w(TAG, "onRtSpringAnimatorCancelled: rtAnimator is null");
                } else {
                    COUISpringAnimation springAnimation = rtSpringAnimatorWrapper.getSpringAnimation();

                    boolean shouldCanceled = false;
                    // Opening never marks a wrapper for cancellation here. Targets that are not
                    // BubbleTextViews, such as the header or the indicator, are never marked
                    // either.
                    if (!mIsOpening) {
                        View target = rtSpringAnimatorWrapper.getTarget();
                        if (target instanceof BubbleTextView) {
                            BubbleTextView btv = (BubbleTextView) target;
                            // 兜底逻辑：只取消closing不处于第一个Workspace的BubbleTextView
                            shouldCanceled = !mContent.isBubbleTextViewInFirstPage(btv);
                        }
                    }

                    // A wrapper whose animator is not running is left alone and stays in the map.
                    if ((forceEnd || shouldCanceled) && rtAnimator.isRunning()) {
                        if (!springAnimation.f()) {
                            springAnimation.v();
                        }
                        if (springAnimation.q()) {
                            springAnimation.s();
                        }
                        // Once the springs are stopped, the RT animator is cancelled and the
                        // wrapper is dropped from the map. The next build for this tag then
                        // creates a new spring instead of retuning a cancelled one.
                        rtAnimator.cancel();
                        this.mRtSpringAnimatorMap.remove(rtSpringAnimatorWrapper.getUniqueTag());
                    }
                }
            }
        }
    }

    /**
     * The folder is cast to OplusFolder both here and for mFolderContentRoot, so any other Folder
     * type fails with a ClassCastException.
     */
    public OplusFolderAnimationManager(Folder folder, boolean isOpening) {
        super(folder, isOpening);
        this.mLauncher = folder.mLauncherDelegate.getLauncher();
        this.mColorFolder = (OplusFolder)folder;
        // The device profile comes from the launcher's InvariantDeviceProfile. It is read later
        // for icon sizes, folder cell sizes and the available screen size.
        this.mDeviceProfile =
                InvariantDeviceProfile.INSTANCE.get(mLauncher).getDeviceProfile(mLauncher);
        this.mInterruptParam = FolderInterruptParam.getInstance();
        mFolderOpenAnimHelper = new FolderOpenAnimHelper(this);
        // Durations come from integer resources; the light variants apply when
        // FolderAnimUtil.isLightFolderAnim() is true. mFolderOpenDuration also serves as the start
        // delay of the background fade.
        this.mFolderCloseDuration =
                this.mLauncher.getResources().getInteger(FolderAnimUtil.isLightFolderAnim() ?
                        R.integer.folder_light_close_duration :
                        R.integer.folder_close_duration);
        this.mFolderOpenDuration =
                this.mLauncher.getResources().getInteger(FolderAnimUtil.isLightFolderAnim() ?
                        R.integer.folder_light_open_duration :
                        R.integer.folder_open_duration);
        mFolderContentRoot = ((OplusFolder) mFolder).mFolderContentRoot;
    }

    /**
     * Casts without a check, so it throws ClassCastException when the icon is not a
     * FlexibleFolderIcon.
     */
    public FlexibleFolderIcon getFolderIcon() {
        return (FlexibleFolderIcon)this.mFolderIcon;
    }

    /**
     * Returns the animator for this direction, with the listeners from initAnimListeners attached
     * to whichever animator is returned. There are four paths: the super-light content animation,
     * the AppHiddenFolder path, the disband animation on close, and the full spring set.
     */
    @Override
    public Animator getAnimator() {
        // If the launcher is still leaving the all apps drawer when a folder opens, a running
        // state transition jumps to NORMAL without animation. The hotseat and the workspace page
        // indicator are made transparent, so the drawer exit is finished before the folder
        // animates.
        if (mIsOpening && this.mLauncher instanceof com.android.launcher.Launcher) {
            com.android.launcher.Launcher launcher = (com.android.launcher.Launcher)this.mLauncher;
            if (OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(launcher)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getAnimator: drawer is exiting, finish drawer animation first");
                }
                StateManager<LauncherState> stateManager = launcher.getStateManager();
                if (stateManager.isInTransition()) {
                    stateManager.goToState(LauncherState.NORMAL, false);
                }
                launcher.getHotseat().setAlpha(0.0f);
                launcher.getWorkspace().getPageIndicator().setAlpha(0.0f);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "getAnimator: reset hotseat and pageIndicator alpha to 0");
                }
            }
        }

        // The plain AnimatorSet is the default result. rtSpringAnimatorSet is set to null in every
        // branch but the full one, so the final expression returns the spring set only on that
        // path.
        AnimatorSet animatorSet = new AnimatorSet();
        RtSpringAnimatorSet rtSpringAnimatorSet = new RtSpringAnimatorSet();
        Animator animator = animatorSet;

        if (FolderAnimUtil.isSuperLightFolderAnim()) {
            animatorSet.play(FolderAnimUtil.getSuperLightFolderContentAnimation(mIsOpening,
                    mFolder));
            rtSpringAnimatorSet = null;
        } else if (mFolder instanceof  AppHiddenFolder) {
            // The props are computed fresh, but on a close the stored props are normally reused,
            // so the content collapses toward the point it opened from. The stored values are
            // replaced on open, when the edit-mode state differs from the one recorded, or when
            // the last recorded state was icon fall.
            FolderAnimPropsHolder folderAnimPropsHolder = this.getFolderAnimProps();
            if (folderAnimPropsHolder.getValid()) {
                boolean isEditorState = mLauncher.isInState(LauncherState.TOGGLE_BAR)
                        || mLauncher.isInState(LauncherState.PAGE_PREVIEW);
                boolean isIconFallState = mLauncher.isInState(LauncherState.ICON_FALLEN_DOWN);
                if (mIsOpening
                        || FolderAnimUtil.INSTANCE.isLastStateEditMode() != isEditorState
                        || FolderAnimUtil.INSTANCE.isLastStateIconFallMode()) {
                    FolderAnimUtil.INSTANCE.setLastStateEditMode(isEditorState);
                    FolderAnimUtil.INSTANCE.setLastStateIconFallMode(isIconFallState);
                    FolderAnimUtil.setLastLightFolderPropsHolder(folderAnimPropsHolder);
                }
                folderAnimPropsHolder = FolderAnimUtil.getLastLightFolderPropsHolder();

                animatorSet.play(FolderAnimUtil.getLightFolderContentAnimation(mIsOpening, mFolder,
                        mFolderIcon, folderAnimPropsHolder,
                        mFolderIcon.getFolderInfo().hasExtendedGrids()));
            } else {
                // No page was found, so the props are invalid and the super-light animation is
                // used instead.
                animatorSet.play(FolderAnimUtil.getSuperLightFolderContentAnimation(mIsOpening,
                        mFolder));
            }
            rtSpringAnimatorSet = null;
        } else {
            // Closing a folder that qualifies for disband (see shouldPlayFolderDisbandAnimation)
            // plays the disband animation; otherwise the full spring set is built.
            if (!shouldPlayFolderDisbandAnimation()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getFullFolderAnimatorSet: mIsOpening = " + mIsOpening);
                }
                // The set is filled before this manager is registered as its listener and given
                // the direction and the shared counter.
                getFullFolderAnimatorSet(rtSpringAnimatorSet);
                rtSpringAnimatorSet.setNotifyAnimWrapperListListener(this);
                rtSpringAnimatorSet.setMIsOpenAnim(mIsOpening);
                rtSpringAnimatorSet.setCounter(mRunningAnimationsCount);
                animator = rtSpringAnimatorSet;
            } else {
                animatorSet.play(FolderAnimUtil.getCloseFolderDisbandAnimation(mFolder));
                rtSpringAnimatorSet = null;
            }
        }

        // The listeners go on the animator that is returned, so the caller and these listeners see
        // the same start and end events.
        initAnimListeners(rtSpringAnimatorSet != null ? rtSpringAnimatorSet : animator);

        // Opening clears the folder's suppress-deletion flag.
        if (mIsOpening && ((Folder) mColorFolder).ismSuppressFolderDeletion()) {
            ((Folder) mColorFolder).setmSuppressFolderDeletion(false);
        }

        return rtSpringAnimatorSet != null ? rtSpringAnimatorSet : animator;
    }

    /**
     * Fades the folder's content background in or out, returning null when there is nothing to
     * animate. Any earlier fade is cancelled first so two fades do not compete for the alpha. The
     * ObjectAnimator is given only an end value, so it starts from the view's current alpha.
     */
    @Override
    public AnimatorSet createFolderBackgroundAnimatorSet(boolean showBackground) {
        if (((Folder) mColorFolder).sOPlusFolderExtV2.getContentBackground() == null) {
            return null;
        }
        if (mContentBackgroundAnim != null) {
            mContentBackgroundAnim.cancel();
        }

        // Hiding a background that is not visible to the user just sets its alpha to 0 and returns
        // null.
        if ((!showBackground) && !((Folder) mColorFolder).sOPlusFolderExtV2.getContentBackground()
                .isVisibleToUser()) {
            ((Folder) mColorFolder).sOPlusFolderExtV2.getContentBackground().setAlpha(0);
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        mContentBackgroundAnim =
                ObjectAnimator.ofFloat(((Folder) mColorFolder).sOPlusFolderExtV2.getContentBackground(),
                        "alpha", showBackground ? 1 : 0);
        // Showing waits mFolderOpenDuration and then fades in over 200 ms; when a footer
        // recommendation is supported, the background margin is refreshed first. Hiding starts at
        // once and lasts 100 ms.
        if (showBackground) {
            mContentBackgroundAnim.setDuration(BACKGROUND_APPEAR_DURATION);
            mContentBackgroundAnim.setStartDelay(this.mFolderOpenDuration);
            if (mColorFolder.supportFooterRecommend()) {
                mColorFolder.getFooterController().updateBackgroundMargin();
            }
        } else {
            mContentBackgroundAnim.setDuration(BACKGROUND_DISAPPEAR_DURATION);
        }

        animatorSet.play(mContentBackgroundAnim);
        return animatorSet;
    }

    /**
     * Builds four spring wrappers per icon on the folder's current page, in the order translation
     * X, translation Y, scale and alpha, and fills mChildListeners with one listener per icon.
     * Open springs run from the icon's slot in the folder icon preview to its place in the folder;
     * close springs run the other way. Returns null when the current page or its container is
     * missing.
     */
    public List<RtSpringAnimatorWrapper> getChildrenAnimatorSet() {
        int width = this.mDeviceProfile.folder().getFolderIconSizePx();
        int iconSize = this.mDeviceProfile.icon().getIconSizePx();

        // Icons in the hotseat can differ in size, and this ratio scales the preview geometry. For
        // example, a 120 px hotseat icon against a 150 px regular icon gives 0.8; outside the
        // hotseat the ratio is 1.
        float hotseatScale = mFolderIcon.isInHotseat()
                ? (float) ((FlexibleFolderIcon)this.mFolderIcon).getMHotseatIconSize()
                        / this.mDeviceProfile.icon().getIconSizePx()
                : 1.0f;

        int folderCellWidthPx = this.mDeviceProfile.folder().getFolderCellWidthPx();
        int folderCellHeightPx = this.mDeviceProfile.folder().getFolderCellHeightPx();

        ArrayList<RtSpringAnimatorWrapper> springAnimatorWrapperList = new ArrayList<>();

        // Cleared before the early returns, so a failed build leaves no stale listeners from an
        // earlier build.
        mChildListeners.clear();

        mFolderOpenAnimHelper.snapToTargetIfNeed();

        CellLayout currentCellLayout = this.mContent.getCurrentCellLayout();
        if (currentCellLayout == null) {
            LogUtils.w("Folder", TAG,
                    "getChildrenAnimatorSet, cell layout is null");
            return null;
        }

        ShortcutAndWidgetContainer currentWorkspaceContainer =
                currentCellLayout.getShortcutsAndWidgets();
        if (currentWorkspaceContainer == null) {
            LogUtils.w("Folder", TAG,
                    "getChildrenAnimatorSet, ShortcutAndWidgetContainer is null");
            return null;
        }

        // Clipping is turned off on the page and its container, so icons that are translated
        // toward the folder icon and scaled down still draw outside their cells.
        currentCellLayout.setClipChildren(false);
        currentCellLayout.setClipToPadding(false);
        currentWorkspaceContainer.setClipChildren(false);
        currentWorkspaceContainer.setClipToPadding(false);

        float[] folderIconCoord = new float[2];
        Rect rect = null;
        // A regular folder icon is treated as a square of the folder icon size. With extended
        // grids the preview background rectangle supplies width and height, and rect is passed on
        // to getFolderDistance, which falls back to the square when rect is null.
        int height = width;
        mFolderOpenAnimHelper.checkCurrentPreviewParams();

        if (this.mFolderIcon.getFolderInfo().hasExtendedGrids()) {
            rect = mFolderIcon.getPreviewBackground().getBackgroundRect();
            width = rect.width();
            height = rect.height();
        }

        // Closing while the launcher is still moving to SPRING_LOADED or NORMAL ends that
        // transition at once, before the folder icon's position and scale are read below.
        if (!this.mIsOpening && this.mLauncher.getStateManager().isInTransition() && (
                        this.mLauncher.isInState(LauncherState.SPRING_LOADED) || this.mLauncher.isInState(
                                LauncherState.NORMAL))) {
            LogUtils.i(TAG, "end state transition anim! state = "
                    + this.mLauncher.getStateManager().getState());
            this.mLauncher.getStateManager().endTransition();
        }

        // The folder is reset to scale 1 before any position is read.
        this.mFolder.setScaleX(1.0f);
        this.mFolder.setScaleY(1.0f);

        if (this.mFolderIcon.getFolderInfo().hasExtendedGrids()) {
            rect = mFolderIcon.getPreviewBackground().getBackgroundRect();
            width = rect.width();
            height = rect.height();
        }

        // A closing folder icon still scaled by its press effect has the effect cancelled before
        // its position is read.
        if (!mIsOpening
                && mFolderIcon instanceof FlexibleFolderIcon
                && Float.compare(mFolderIcon.getScaleX(), 1.0f) != 0) {
              ((FlexibleFolderIcon)mFolderIcon).cancelPressEffect();
        }

        // Fills folderIconCoord with the icon's position in the drag layer and returns the
        // accumulated scale between the two. That scale converts folder icon sizes into drag layer
        // pixels below.
        float descendantCoordRelativeToSelf = this.mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(
                this.mFolderIcon, folderIconCoord);
        // Taken before the helper adds any icons.
        this.mRealCount = currentWorkspaceContainer.getChildCount();

        float[] folderDistance = getFolderDistance(rect);
        // Center of the folder icon preview in drag layer pixels. For example, width 150, offset X
        // 10, scale 1 and an icon x of 300 give round((75 + 10) * 1 + 300) = 385.
        int folderIconCenterX = Math.round(
                ((((float)width) / 2.0f) + this.mPreviewBackground.getOffsetX()) * descendantCoordRelativeToSelf
                        + folderIconCoord[0]);
        int folderIconCenterY = Math.round(
                (this.mPreviewBackground.getOffsetY() + ((float)height) / 2.0f) * descendantCoordRelativeToSelf
                        + folderIconCoord[1]);


        // Sorting by thirds: with an available width of 1080, 0.33 * 1080 = 356.4 and 0.66 * 1080
        // = 712.8, so a center X of 385 is MIDDLE. The vertical test does the same with the
        // available height.
        if (folderIconCenterX <= this.mDeviceProfile.config().getAvailableWidthPx()
                * ONE_THIRD) {
            this.mNeedXTransition = FOLDER_ICON_LOCATION_START;
        } else {
            if (folderIconCenterX <= this.mDeviceProfile.config().getAvailableWidthPx()
                    * TWO_THIRD) {
                this.mNeedXTransition = FOLDER_ICON_LOCATION_MIDDLE;
            } else {
                this.mNeedXTransition = FOLDER_ICON_LOCATION_END;
            }
        }

        if (folderIconCenterY <= this.mDeviceProfile.config().getAvailableHeightPx()
                * ONE_THIRD) {
            this.mNeedYTransition = FOLDER_ICON_LOCATION_START;
        } else {
            if (folderIconCenterY <= this.mDeviceProfile.config().getAvailableHeightPx()
                    * TWO_THIRD) {
                this.mNeedYTransition = FOLDER_ICON_LOCATION_MIDDLE;
            } else {
                this.mNeedYTransition = FOLDER_ICON_LOCATION_END;
            }
        }

        // The helper may append extra BubbleTextViews to the page and returns how many. They sit
        // at the end of the container, which is why the last mAddCount children count as added
        // here and are the ones removed when the animation ends.
        this.mAddCount = this.mFolderOpenAnimHelper.addBubbleTextViewIfNeeded(
                this.mContent,
                currentCellLayout,
                currentWorkspaceContainer,
                iconSize);

        int currentChildCount = currentWorkspaceContainer.getChildCount();

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG,
                    "getChildrenAnimatorSet: Folder children anima: isOpening = " + mIsOpening
                            + ", newChildCount = " + currentChildCount
                            + ", needXTransition = " + mNeedXTransition
                            + ", needYTransition = " + mNeedYTransition
                            + " addCount: " + mAddCount
                            + ", folderIconWidth:" + width
                            + ", iconSize:" + iconSize
                            + ", cellWidth:" + folderCellWidthPx
                            + ", cellHeight:" + folderCellHeightPx
                            + ", distance = " + Arrays.toString(folderDistance)
                            + ", folderIconCenterX = " + folderIconCenterX);
        }

        // The row and column of the last child serve as lastRow and lastColumn for the level math,
        // and an empty page gives 0. When there are more children than columns, the column is
        // countX - 1; for example, 6 children on a 4-column page give 3.
        int cellY = currentChildCount == 0 ?
                0 :
                ((CellLayoutLayoutParams)(currentWorkspaceContainer.getChildAt(
                        currentChildCount - 1).getLayoutParams())).cellY;
        int cellX = currentChildCount == 0 ?
                0 :
                currentChildCount > currentCellLayout.getCountX() ?
                        currentCellLayout.getCountX()
                                - 1 :
                        ((CellLayoutLayoutParams)(currentWorkspaceContainer.getChildAt(
                                currentChildCount - 1).getLayoutParams())).cellX;

        for (int childIndex = 0; childIndex < currentChildCount; childIndex++) {
            // Every child is cast to BubbleTextView, so the page must hold only such views.
            BubbleTextView bubbleTextView = (BubbleTextView)currentWorkspaceContainer.getChildAt(childIndex);
            // Lower indexes get a higher Z and draw over later icons where they overlap; the end
            // listener restores Z to 0.
            bubbleTextView.setZ(-childIndex);
            // With 9 children of which 2 were added, indexes 7 and 8 count as added.
            boolean isAddedChild = childIndex >= currentChildCount - this.mAddCount;
            boolean requireGradientReplacement =
                    mFolderOpenAnimHelper.addPreviewDrawableToBubble(bubbleTextView, childIndex);
            boolean requireAlphaChild = mFolderOpenAnimHelper.requireAlphaChild(childIndex);
            // Children the helper marks for scaling start or end at a fifth of their preview
            // scale.
            float scale = mFolderOpenAnimHelper.requireScaleChild(childIndex) ? 0.2f : 1.0f;
            OplusClippedFolderIconLayoutRule clippedFolderIconLayoutRule = this.mFolderIcon.getLayoutRule();
            AnimParam animParam =
                    this.mFolderOpenAnimHelper.getFolderAnimParma(currentChildCount, bubbleTextView,
                            this.mFolderIcon, childIndex);
            // The preview item translation is made relative to the layout rule's base preview
            // offset.
            float previewX =
                    animParam.previewItemDrawingParams.transX - clippedFolderIconLayoutRule.mBasePreviewOffsetX;
            float previewY =
                    animParam.previewItemDrawingParams.transY - clippedFolderIconLayoutRule.mBasePreviewOffsetY;
            int offSet = 0;
            // For icons laid out horizontally, the gap between the center of the icon bounds and
            // the center of the view is combined by AngleInterpolationUtils with the preview and
            // hotseat scales. The result is an extra horizontal offset that is subtracted from x.
            if (((OplusBubbleTextView)bubbleTextView).isLayoutHorizontal()) {
                Rect drawableBounds = new Rect();
                bubbleTextView.getIconBounds(drawableBounds);
                offSet = (int) AngleInterpolationUtils.interpolate(
                        drawableBounds.centerX() - bubbleTextView.getMeasuredWidth() / 2.0f,
                        animParam.previewItemDrawingParams.scale,
                        hotseatScale, 0.5f);
            }

            CellLayoutLayoutParams cellLayoutLayoutParams =
                    (CellLayoutLayoutParams)bubbleTextView.getLayoutParams();
            // Translation that moves the icon from its cell onto its preview slot, measured from
            // the folder content center. It takes the content center minus half a folder cell, the
            // cell position and the paddings, then subtracts the slot's place in the folder icon,
            // converted by the drag layer scale. folderDistance is added later to move from the
            // content center to the folder icon center.
            float x = this.mContent.getWidth() / 2.0f
                    - folderCellWidthPx / 2.0f
                    - cellLayoutLayoutParams.x
                    - this.mContent.getPaddingLeft() - currentCellLayout.getPaddingLeft()
                    - ((width - iconSize * animParam.previewItemDrawingParams.scale * hotseatScale) / 2.0f
                    - previewX)
                    * descendantCoordRelativeToSelf - offSet;
            // Vertical counterpart of x. Besides the slot offset, it accounts for the icon's top
            // padding and for the preview cell height, both shrunk by the preview and hotseat
            // scales.
            float y = this.mContent.getHeight() / 2.0f
                    - folderCellHeightPx / 2.0f
                    - cellLayoutLayoutParams.y
                    - this.mContent.getPaddingTop() - currentCellLayout.getPaddingTop()
                    - (bubbleTextView.getPaddingTop() * animParam.previewItemDrawingParams.scale * hotseatScale
                    + (height / 2.0f
                    - animParam.previewItemDrawingParams.scale * folderCellHeightPx * hotseatScale / 2.0f)
                    - previewY)
                    * descendantCoordRelativeToSelf;

            int level;
            float startX;
            float startY;
            float endX;
            float endY;
            float startScale;
            float endScale;
            float bounce;
            float response;
            // Opening starts each icon over its preview slot at the preview size and settles at
            // zero translation and scale 1. level is computed but multiplied by 0, so every icon
            // gets OPEN_TRANS_RESPONSE.
            if (this.mIsOpening) {
                startX = x + folderDistance[0];
                startY = y + folderDistance[1];
                startScale = animParam.previewItemDrawingParams.scale
                        * descendantCoordRelativeToSelf * hotseatScale * scale;
                level = getLevel(animParam.bubbleTextViewColumn,
                        animParam.bubbleTextViewRow, this.mNeedXTransition, this.mNeedYTransition, cellY,
                        cellX);
                response = level * 0.0f + OPEN_TRANS_RESPONSE;
                bounce = OPEN_TRANS_BOUNCE;
                endY = 0.0f;
                endX = 0.0f;
                endScale = 1.0f;
            } else {
                startX = bubbleTextView.getTranslationX();
                endX = x + folderDistance[0];
                startScale = bubbleTextView.getScaleX();
                endScale = animParam.previewItemDrawingParams.scale
                        * descendantCoordRelativeToSelf * hotseatScale * scale;
                this.mMaxLevel = getMaxLevel(
                        ICON_TRANSITION_FOR_REVERSE - this.mNeedXTransition,
                        ICON_TRANSITION_FOR_REVERSE - this.mNeedYTransition, cellY, cellX);
                level = getLevel(animParam.bubbleTextViewColumn,
                        animParam.bubbleTextViewRow,
                        ICON_TRANSITION_FOR_REVERSE - this.mNeedXTransition,
                        ICON_TRANSITION_FOR_REVERSE - this.mNeedYTransition,
                        cellY, cellX);

                // In the ICON_FALLEN_DOWN state the workspace offset is removed from both ends of
                // the vertical motion.
                float offsetYWorkSpace = this.mLauncher.isInState(LauncherState.ICON_FALLEN_DOWN)
                        ? IconFallenUtils.sOffsetYWorkSpace : 0.0f;
                startY = bubbleTextView.getTranslationY() - offsetYWorkSpace;
                endY = y + folderDistance[1] - offsetYWorkSpace;

                // For example, mMaxLevel 4 and level 1 give a fraction of 2 / 5 = 0.4, and a
                // bounce of 0.16 + (0.1 - 0.16) * 0.4 = 0.136.
                bounce = Utilities.mapRange((level + 1) * 1.0f / (this.mMaxLevel + 1),
                        CLOSE_TRANS_MAX_BOUNCE, CLOSE_TRANS_MIN_BOUNCE);
                response = level * 0.0f + CLOSE_TRANS_RESPONSE;
            }

            // Verbose logging prints every child; debug logging prints only the first.
            if (LogUtils.isLoggableVerbose() || (LogUtils.isLoggableDebug() && childIndex == 0)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("getChildrenAnimatorSet, param child:")
                        .append(childIndex)
                        .append(", title")
                        .append(bubbleTextView.mInfo.title)
                        .append(", hashCode:")
                        .append(bubbleTextView.hashCode())
                        .append(", mContentWidth&Height:")
                        .append(Arrays.toString(new float[]{this.mContent.getWidth(),
                                        this.mContent.getHeight()}))
                        .append(", mContentLeft&Top:")
                        .append(Arrays.toString(new float[]{this.mContent.getPaddingLeft(),
                                        this.mContent.getPaddingTop()}))
                        .append(", cellWidth&height:")
                        .append(Arrays.toString(new float[]{(float)folderCellWidthPx,
                                        folderCellHeightPx}))
                        .append(", cellTLeft&Top:")
                        .append(Arrays.toString(new float[]{
                                        currentCellLayout.getPaddingLeft(),
                                currentCellLayout.getPaddingTop()}))
                        .append(", x&yInPreview:")
                        .append(Arrays.toString(new float[]{previewX, previewY}))
                        .append(",iconSize:")
                        .append(iconSize)
                        .append(", folderIconWidth:")
                        .append(width)
                        .append(", lp.x&y:")
                        .append(Arrays.toString(new float[]{cellLayoutLayoutParams.x,
                                        cellLayoutLayoutParams.y}))
                        .append(", childLeft&Top:")
                        .append(Arrays.toString(new float[]{bubbleTextView.getPaddingLeft(),
                                        bubbleTextView.getPaddingTop()}))
                        .append(", x&yDistanceToFolderCenter:")
                        .append(Arrays.toString(new float[]{x, y}))
                        .append(", scale:")
                        .append(descendantCoordRelativeToSelf)
                        .append(", level = ")
                        .append(level)
                        .append(", startTransX&Y:")
                        .append(Arrays.toString(new float[]{startX, startY}))
                        .append(", endTransX&Y:")
                        .append(Arrays.toString(new float[]{endX, endY}))
                        .append(", start&endScale:")
                        .append(Arrays.toString(new float[]{startScale, endScale}))
                        .append(", params: ")
                        .append(animParam)
                        .append(", mPreviewBackground:{")
                        .append(this.mPreviewBackground.toString())
                        .append("}, rule:{")
                        .append(clippedFolderIconLayoutRule)
                        .append("}");
                LogUtils.d(TAG, stringBuilder);
            }

            // The original fancy drawable is kept so the end listener can restore it.
            IconFancyDrawable iconDrawable = bubbleTextView.getIcon() instanceof IconFancyDrawable ?
                    (IconFancyDrawable)bubbleTextView.getIcon() :
                    null;
            // When the helper asks for a gradient replacement, the icon shows a static bitmap made
            // from the fancy drawable while the animation runs.
            if (requireGradientReplacement && iconDrawable != null) {
                bubbleTextView.setIcon(FastBitmapUtils.newIconFromFancyDrawable(iconDrawable));
            }

            /**
             * 动画1 transX
             */
            RtSpringAnimatorWrapper transXAnimatorWrapper = getRtSpringAnimatorWrapperByTag(
                    RT_CHILD_TRANSX_TAG + bubbleTextView.hashCode());
            // An existing wrapper for this view is retuned, and only its stored final position and
            // its bounce and response change. Otherwise a new spring is built that starts at
            // startX and is registered under the view's tag. The same pattern repeats for Y, scale
            // and alpha.
            if (transXAnimatorWrapper != null) {
                transXAnimatorWrapper.setStoredfinalPosition(endX);
                transXAnimatorWrapper.setBounceAndResponse(bounce, response);
            } else {
                COUISpringAnimation transXSpring =
                        new COUISpringAnimation(new FloatValueHolder());
                COUISpringForce transXForce = SpringForces.withBounceAndResponse(bounce, response);
                transXForce.finalPosition = endX;
                transXSpring.A = transXForce;
                transXSpring.value = startX;
                transXSpring.startValueSet = true;
                transXSpring.k(0.5f);

                // Each value from this spring is written to the icon's translation X through
                // OplusAsyncAnimatorUtils.
                transXSpring.b((animation, value, velocity) ->
                        OplusAsyncAnimatorUtils.setTranslationX(bubbleTextView, value));
                transXAnimatorWrapper = new RtSpringAnimatorWrapper(transXSpring, bubbleTextView,
                        RT_CHILD_TRANSX_TAG + bubbleTextView.hashCode());
                transXAnimatorWrapper.setStoredfinalPosition(endX);
                addRtSpringAnimatorList(transXAnimatorWrapper);
            }

            /**
             * 动画2 transY
             */
            RtSpringAnimatorWrapper transYAnimatorWrapper = getRtSpringAnimatorWrapperByTag(
                    RT_CHILD_TRANSY_TAG + bubbleTextView.hashCode());
            if (transYAnimatorWrapper != null) {
                transYAnimatorWrapper.setStoredfinalPosition(endY);
                transYAnimatorWrapper.setBounceAndResponse(bounce, response);
            } else {
                COUISpringAnimation transYSpring =
                        new COUISpringAnimation(new FloatValueHolder());
                COUISpringForce transYForce = SpringForces.withBounceAndResponse(bounce, response);
                transYForce.finalPosition = endY;
                transYSpring.A = transYForce;
                transYSpring.value = startY;
                transYSpring.startValueSet = true;
                transYSpring.k(0.5f);

                // Translation Y goes through updateChildTranslationY, which ignores the animation
                // and the velocity.
                transYSpring.b((animation, value, velocity) ->
                        updateChildTranslationY(bubbleTextView, animation, value, velocity));

                transYAnimatorWrapper = new RtSpringAnimatorWrapper(transYSpring, bubbleTextView,
                        RT_CHILD_TRANSY_TAG + bubbleTextView.hashCode());
                transYAnimatorWrapper.setStoredfinalPosition(endY);
                addRtSpringAnimatorList(transYAnimatorWrapper);
            }

            // The pivot is centered before the scale spring is built, so the icon scales about its
            // middle.
            updatePivot(bubbleTextView);

            /**
             * 动画3 scale
             */
            RtSpringAnimatorWrapper scaleAnimatorWrapper = getRtSpringAnimatorWrapperByTag(
                    RT_CHILD_SCALE_TAG + bubbleTextView.hashCode());
            if (scaleAnimatorWrapper != null) {
                scaleAnimatorWrapper.setStoredfinalPosition(endScale);
                scaleAnimatorWrapper.setBounceAndResponse(bounce, response);
            } else {
                COUISpringAnimation scaleSpring =
                        new COUISpringAnimation(new FloatValueHolder());
                COUISpringForce scaleForce = SpringForces.withBounceAndResponse(bounce, response);
                scaleForce.finalPosition = endScale;
                scaleSpring.A = scaleForce;
                scaleSpring.value = startScale;
                scaleSpring.startValueSet = true;
                scaleSpring.k(0.002f);
                // One value drives both axes, which keeps the icon's aspect ratio.
                scaleSpring.b((animation, value, velocity) -> {
                    OplusAsyncAnimatorUtils.setScaleX(bubbleTextView, value);
                    OplusAsyncAnimatorUtils.setScaleY(bubbleTextView, value);
                });

                scaleAnimatorWrapper = new RtSpringAnimatorWrapper(scaleSpring, bubbleTextView,
                        RT_CHILD_SCALE_TAG + bubbleTextView.hashCode());
                scaleAnimatorWrapper.setStoredfinalPosition(endScale);
                addRtSpringAnimatorList(scaleAnimatorWrapper);
            }

            /**
             * 动画4 alpha
             */
            RtSpringAnimatorWrapper alphaAnimatorWrapper = getRtSpringAnimatorWrapperByTag(
                    RT_CHILD_ALPHA_TAG + bubbleTextView.hashCode());
            // Alpha runs 0 to 1 on open and 1 to 0 on close, using the fixed bounce and response
            // of the icon alpha springs.
            if (alphaAnimatorWrapper != null) {
                alphaAnimatorWrapper.setStoredfinalPosition(
                        this.mIsOpening ? 1.0f : 0.0f);
                alphaAnimatorWrapper.setBounceAndResponse(ICON_ALPHA_BOUNCE, ICON_ALPHA_RESPONSE);
            } else {
                COUISpringAnimation alphaSpring =
                        new COUISpringAnimation(new FloatValueHolder());
                COUISpringForce alphaForce = SpringForces.withBounceAndResponse(ICON_ALPHA_BOUNCE, ICON_ALPHA_RESPONSE);
                alphaForce.finalPosition = this.mIsOpening ? 1.0f : 0.0f;
                alphaSpring.A = alphaForce;
                alphaSpring.value = this.mIsOpening ? 0.0f : 1.0f;
                alphaSpring.startValueSet = true;
                alphaSpring.k(0.00390625f);

                // On each value, updateChildAnimationFrame receives requireAlphaChild and
                // isAddedChild as its first and third arguments.
                alphaSpring.b((animation, value, velocity) ->
                        updateChildAnimationFrame(requireAlphaChild, bubbleTextView, isAddedChild,
                                requireGradientReplacement, animation, value, velocity));

                alphaAnimatorWrapper = new RtSpringAnimatorWrapper(alphaSpring, bubbleTextView,
                        RT_CHILD_ALPHA_TAG + bubbleTextView.hashCode());
                alphaAnimatorWrapper.setStoredfinalPosition(this.mIsOpening ? 1.0f : 0.0f);
                addRtSpringAnimatorList(alphaAnimatorWrapper);
            }

            // Each icon's listener is later attached to the whole set. On cancel it runs the end
            // logic and then detaches itself.
            this.mChildListeners.add(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    onAnimationEnd(animator);
                    animator.removeListener(this);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // At start the view switches to multi-node drawing, with its text and dots
                    // hidden as set out in refreshViewMultiNodeState.
                    refreshViewMultiNodeState(bubbleTextView, true, requireAlphaChild,
                            requireGradientReplacement, isAddedChild);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At end the icon's Z and translations are reset so it sits normally in its
                    // cell, whichever direction ran.
                    bubbleTextView.setZ(0.0f);
                    bubbleTextView.setTranslationX(0.0f);
                    bubbleTextView.setTranslationY(0.0f);

                    // Opening an extended-grid folder stops the folder icon's item dot animation.
                    // Closing with a navigation bar, outside the light animations, resets a
                    // FancyDrawable's alpha to 255.
                    if (mIsOpening) {
                        if (mFolderIcon.getFolderInfo().hasExtendedGrids()) {
                            ((FlexibleFolderIcon)mFolderIcon).cancelItemDotAnimtion();
                        }
                    } else if (DisplayController.hasNavigationBar()
                            && !FolderAnimUtil.isLightOrSuperLightFolderAnim()
                            && bubbleTextView.getIcon() instanceof FancyDrawable) {
                        bubbleTextView.getIcon().setAlpha(MAX_ALPHA);
                    }

                    // The saved fancy drawable gets full root alpha, is re-rendered and is put
                    // back on the icon; otherwise the current icon's alpha returns to 255.
                    if (requireGradientReplacement
                            && iconDrawable != null) {
                        iconDrawable.getController()
                                .getRoot()
                                .setRootAlpha(MAX_ALPHA);
                        iconDrawable.getController().getRoot().requestRender();
                        bubbleTextView.setIcon(iconDrawable);
                    } else if (bubbleTextView.getIcon() != null) {
                        bubbleTextView.getIcon().setAlpha(MAX_ALPHA);
                    }
                    // Added icons remove their entry, keyed by item info, from mContent's
                    // BubbleTextView cache.
                    if (isAddedChild) {
                        if (bubbleTextView.mInfo != null) {
                            mContent.mBubbleTextViewCache.remove(bubbleTextView.mInfo);
                        }
                    }

                    // The helper's preview drawable is taken off the icon.
                    if (requireGradientReplacement) {
                        mFolderOpenAnimHelper.setDrawableForBigFolder(
                                bubbleTextView,
                                null, false);
                    }
                    refreshViewMultiNodeState(bubbleTextView, false, requireAlphaChild,
                            requireGradientReplacement, isAddedChild);
                }
            });

            // Four wrappers are appended per icon, so the list holds four times the child count.
            springAnimatorWrapperList.add(transXAnimatorWrapper);
            springAnimatorWrapperList.add(transYAnimatorWrapper);
            springAnimatorWrapperList.add(scaleAnimatorWrapper);
            springAnimatorWrapperList.add(alphaAnimatorWrapper);
        }
        return springAnimatorWrapperList;
    }

    /**
     * Switches an icon into or out of multi-node drawing around the child animation. On start the
     * view alpha is 1 and per-part alphas take over. The icon part starts at 0 when opening with
     * an alpha or gradient child, so the alpha spring can raise it, and text and dots start at 0
     * when opening or for added children. On end, text alpha returns to 1, multi-node drawing is
     * turned off, and an opening view is set to alpha 1.
     */
    private void refreshViewMultiNodeState(BubbleTextView bubbleTextView, boolean isMulti,
            boolean requireAlphaChild, boolean requireGradientReplacement, boolean isAsAddedChild) {
        final boolean animationRunning = requireGradientReplacement || requireAlphaChild;
        if (isMulti) {
            bubbleTextView.setAlpha(1.f);
            bubbleTextView.setMultiNodeEnable(true,
                    animationRunning || isAsAddedChild,
                    requireGradientReplacement);

            if (animationRunning && mIsOpening) {
                bubbleTextView.setIconAlpha(0.0f);
            } else {
                bubbleTextView.setIconAlpha(1.0f);
            }

            if (mIsOpening) {
                bubbleTextView.mOPlusBtvExtV2.updateSelectDotAlpha(0.0f);
                bubbleTextView.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(0.0f);
                bubbleTextView.updateNewUpdateDotAlpha(0.0f);
                bubbleTextView.setTextAlpha(0.0f);
            }
            if (isAsAddedChild) {
                bubbleTextView.setTextAlpha(0.0f);
                // The new-update dot is hidden only when its multi-node type is enabled, which
                // matches updateChildAnimationFrame.
                if (bubbleTextView.getMultiNodeEnable(
                        BubbleTextView.MULTI_NODE_TYPE.DRAW_NEW_UPDATER_DOT)) {
                    bubbleTextView.updateNewUpdateDotAlpha(0.0f);
                }
                bubbleTextView.mOPlusBtvExtV2.updateSelectDotAlpha(0.0f);
                bubbleTextView.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(0.0f);
            }
        } else {
            bubbleTextView.setTextAlpha(1.0f);
            bubbleTextView.setMultiNodeEnable(false,
                    false,
                    false);

            if (mIsOpening) {
                bubbleTextView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Attaches the one listener that brackets the whole folder animation with tracing and restores
     * shared view state at the end. For super-light trace types it opens a GPU boost action at
     * start and closes it with the saved handle at end, so start must run before end.
     */
    private void initAnimListeners(Animator animatorSet) {
        final OplusPageIndicator pageIndicator =
                ((Folder)mColorFolder).mContent.getPageIndicator();
        final TracePrintUtil.Type traceType = mIsOpening ?
                FolderAnimUtil.getFolderOpenAnimTraceTag() :
                FolderAnimUtil.getFolderCloseAnimTraceTag();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Handle returned by openScrollAction; it stays -1 when start did not open one.
            private long mGpuFd = -1L;

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
                animation.removeListener(this);
            }

            @Override
            public void onAnimationStart(Animator animation) {

                if(traceType == TracePrintUtil.Type.SUPER_LIGHT_FOLDER_OPEN
                        || traceType == TracePrintUtil.Type.SUPER_LIGHT_FOLDER_CLOSE) {
                    mGpuFd = LauncherBoosterExtKt.openScrollAction(LauncherBooster.getGpu(), false);
                }
                TracePrintUtil.asyncTraceBegin(traceType);

                // Opening redraws the folder icon, and closing makes the page indicator opaque.
                if (isOpening()) {
                    ((Folder)mColorFolder).getFolderIcon().invalidate();
                }
                if (!mIsOpening) {
                    ((Folder)mColorFolder).mContent.getPageIndicator().setAlpha(1.0f);
                }

                super.onAnimationStart(animation);
                // While closing, only the current page is visible, so icons on other pages do not
                // show while the content shrinks; the end callback makes every page visible again.
                if (!mIsOpening) {
                    for (int i = 0; i < mContent.getChildCount(); i++) {
                        CellLayout cellAt = (CellLayout)mContent.getChildAt(i);
                        if (cellAt != null) {
                            if (cellAt.equals(mContent.getCurrentCellLayout())) {
                                cellAt.setVisibility(View.VISIBLE);
                            } else {
                                cellAt.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

                // The folder itself is kept at alpha 1 through RenderNodeHelper, while the
                // children's own alpha springs do the fading.
                RenderNodeHelper.INSTANCE.setViewAlpha(mColorFolder, 1f);

                ItemInfo itemInfo = mFolderIcon.mInfo;
                // Closing a folder on the desktop, or one whose item info is null, hands the
                // workspace a FolderTransition built with the current workspace scroll; the end
                // callback clears it.
                if ((itemInfo == null || itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) &&
                        !mIsOpening) {
                    FolderTransition folderTransition =
                            new FolderTransition(mColorFolder,
                                    mLauncher.getWorkspace().getScrollX());
                    mLauncher.getWorkspace().setFolderTransition(folderTransition);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback makes the folder visible and opaque, with an opaque header,
                // whatever state the animation left behind.
                mColorFolder.setVisibility(View.VISIBLE);
                mColorFolder.setAlpha(1.f);

                mColorFolder.getFolderHeader().setAlpha(1f);
                if (!mIsOpening) {
                    ((Folder)mColorFolder).mContent.getPageIndicator().setAlpha(1.f);
                }

                // After a close, the header loses its translation. The folder page indicator
                // returns to the scale of the current launcher state and to zero translation.
                if (!mIsOpening) {
                    mColorFolder.getFolderHeader().setTranslationX(0f);
                    mColorFolder.getFolderHeader().setTranslationY(0f);

                    final LauncherState launcherState = mLauncher.getStateManager().
                            getState();
                    final float targetIndicatorScale =
                            launcherState.getPageIndicatorScaleAndTranslation(mLauncher).scale;
                    pageIndicator.setScaleX(targetIndicatorScale);
                    pageIndicator.setScaleY(targetIndicatorScale);

                    pageIndicator.setTranslationX(0f);
                    pageIndicator.setTranslationY(0f);
                }

                // All pages become visible again, undoing the hiding done when the close started.
                for (int i = 0; i < mContent.getChildCount(); i ++) {
                    final CellLayout cellAt = (CellLayout)mContent.getChildAt(i);
                    if (cellAt != null) {
                        cellAt.setVisibility(View.VISIBLE);
                    }
                }

                // 结束，发送，异步Trace信息
                TracePrintUtil.asyncTraceEnd(traceType);
                // The GPU action is closed with the handle saved at start, for the same trace
                // types that opened it.
                if(traceType == TracePrintUtil.Type.SUPER_LIGHT_FOLDER_OPEN
                        || traceType == TracePrintUtil.Type.SUPER_LIGHT_FOLDER_CLOSE) {
                    LauncherBooster.getGpu().closeAction(mGpuFd);
                }
                // A closed folder has its translation X reset through OplusAsyncAnimatorUtils.
                if(!mIsOpening) {
                    OplusAsyncAnimatorUtils.setTranslationX(mColorFolder,0f);
                }
                mLauncher.getWorkspace().clearFolderTransition();
            }
        });
    }

    /**
     * Returns a one-element list holding the header alpha wrapper, or null when the header is not
     * visible. Opening fades the header in during the second half of the spring only; closing
     * follows the spring value directly.
     */
    private List<RtSpringAnimatorWrapper> getFolderHeaderAnimator() {
        ConstraintLayout folderHeader = mColorFolder.getFolderHeader();
        if (folderHeader.getVisibility() != View.VISIBLE) {
            return null;
        }

        // 初始化状态
        if (mIsOpening) {
            folderHeader.setAlpha(0.0f);
        }

        RtSpringAnimatorWrapper springAnimatorWrapper = getRtSpringAnimatorWrapperByTag(
                RT_FOLDERHEADER_ALPHA_TAG);
        float bounce = HEADER_SPRING_BOUNCE;
        float response = mIsOpening ? HEADER_SPRING_OPEN_RESPONSE : HEADER_SPRING_CLOSE_RESPONSE;

        if (springAnimatorWrapper != null) {
            springAnimatorWrapper.setStoredfinalPosition(mIsOpening ? 1.0f : 0.f);
            springAnimatorWrapper.setBounceAndResponse(bounce, response);
        } else {
            COUISpringAnimation springAnimation =
                    new COUISpringAnimation(new FloatValueHolder());
            COUISpringForce springForce = SpringForces.withBounceAndResponse(bounce, response);
            springForce.finalPosition = mIsOpening ? 1.0f : 0.f;
            springAnimation.A = springForce;
            // A new spring starts from mFolderNameAlpha, the last alpha written by a header
            // spring.
            springAnimation.value = mFolderNameAlpha;
            springAnimation.startValueSet = true;
            springAnimation.k(0.00390625f);

            springAnimation.b((animation, value, velocity) -> {
                float alpha;
                // Opening maps the spring value so the header stays hidden until the halfway
                // point: 0.4 gives 0, 0.75 gives (0.75 - 0.5) * 2 = 0.5, and 1 gives 1.
                if (mIsOpening) {
                    if (value < 0.5f) {
                        alpha = 0;
                    } else {
                        alpha = (value - 0.5f) * 2;
                    }
                } else {
                    alpha = value;
                }
                RenderNodeHelper.INSTANCE.setViewAlpha(folderHeader, alpha);
                mFolderNameAlpha = alpha;
            });

            // The four-argument lambda posts showFolderHeader or hideFolderHeader to the main
            // executor, setting the header's view alpha to 1 or 0 according to the direction.
            springAnimation.a((animation, canceled, value, velocity) -> {
                if (mIsOpening) {
                    Executors.MAIN_EXECUTOR.execute(() -> showFolderHeader(folderHeader));
                } else {
                    Executors.MAIN_EXECUTOR.execute(() -> hideFolderHeader(folderHeader));
                }
            });

            springAnimatorWrapper = new RtSpringAnimatorWrapper(springAnimation, folderHeader, RT_FOLDERHEADER_ALPHA_TAG);
            springAnimatorWrapper.setStoredfinalPosition(mIsOpening ? 1.0f : 0);
            addRtSpringAnimatorList(springAnimatorWrapper);

        }
        List<RtSpringAnimatorWrapper> springAnimatorWrapperList = new ArrayList<>();
        springAnimatorWrapperList.add(springAnimatorWrapper);
        return springAnimatorWrapperList;
    }

    /**
     * Plays the footer, icon and header wrapper lists into the set, then attaches the icon
     * listeners. The listeners must be added after getChildrenAnimatorSet, because that method
     * fills mChildListeners.
     */
    private Animator getFullFolderAnimatorSet(RtSpringAnimatorSet rtSpringAnimatorSet) {
        // 底部文件夹footer
        rtSpringAnimatorSet.play(getFolderFooterAnimator());
        rtSpringAnimatorSet.play(getChildrenAnimatorSet());
        // folder header区域animator
        rtSpringAnimatorSet.play(getFolderHeaderAnimator());

        addChildrenAnimListeners(rtSpringAnimatorSet, mChildListeners);

        return rtSpringAnimatorSet;
    }

    /**
     * Gathers what the light folder animation needs: the offset from the content center to the
     * folder icon center, the icon's half width and half preview height, and the content center in
     * folder coordinates. In RTL the last page is used, otherwise the current one. With no page it
     * returns an invalid holder of -1 values, and getAnimator then falls back to the super-light
     * animation.
     */
    private FolderAnimPropsHolder getFolderAnimProps() {
        Point offset = new Point();
        float[] folderIconCenter = getFolderIconCenter();
        float[] ancestorCoord = new float[2];
        float[] contentCenter = new float[2];
        CellLayout cellLayout;
        if (Utilities.isRtl(this.mContent.getResources())) {
            View lastPage = this.mContent.getChildAt(Math.max(0, this.mContent.getChildCount() - 1));
            cellLayout = lastPage instanceof CellLayout ? (CellLayout) lastPage : null;
        } else {
            cellLayout = this.mContent.getCurrentCellLayout();
        }
        if (cellLayout == null) {
            LogUtils.w(TAG, "getBackgroundAnimator -- nextPage = " + this.mContent.getNextPage()
                    + ", getBackgroundAnimator currentPage = " + this.mContent.getCurrentPage()
                    + ", getBackgroundAnimator pageCount = " + this.mContent.getPageCount()
                    + ", getBackgroundAnimator isPageInTransition = " + this.mContent.isPageInTransition());
            offset.x = -1;
            offset.y = -1;
            return new FolderAnimPropsHolder(false, -1, -1, new Pair<>(-1, -1), new Pair<>(-1, -1));
        }
        // The page's position in the drag layer is built up from the content's offset inside the
        // folder, the folder's layout position, the page's position and its container's position.
        Utilities.getDescendantCoordRelativeToAncestor(this.mContent, this.mColorFolder, ancestorCoord, false);
        BaseDragLayer.LayoutParams layoutParams =
                (BaseDragLayer.LayoutParams)this.mColorFolder.getLayoutParams();
        ancestorCoord[0] += layoutParams.x;
        ancestorCoord[1] += layoutParams.y;
        ancestorCoord[0] += cellLayout.getLeft();
        ancestorCoord[1] += cellLayout.getTop();
        ancestorCoord[0] += cellLayout.mShortcutsAndWidgets.getLeft();
        ancestorCoord[1] += cellLayout.mShortcutsAndWidgets.getTop();
        // The vertical center of the content is half a child height down, or three halves when the
        // page holds more than MAX_FOLDER_ICON_LIGHT_ANIM children; with 200 px children that is
        // 100 or 300 px. The child height is read from the current page, even in RTL.
        float halfChildHeight = getShortcutsAndWidgetsHeight() / 2.0f;
        float centerOffsetY = cellLayout.mShortcutsAndWidgets.getChildCount() > MAX_FOLDER_ICON_LIGHT_ANIM
                ? halfChildHeight * 3.0f : halfChildHeight;
        contentCenter[0] = cellLayout.mShortcutsAndWidgets.getWidth() / 2.0f + ancestorCoord[0];
        contentCenter[1] = ancestorCoord[1] + centerOffsetY;
        // For example, a folder icon center of (500, 1600) and a content center of (540, 900) give
        // an offset of (-40, 700).
        offset.x = Math.round(folderIconCenter[0] - contentCenter[0]);
        offset.y = Math.round(folderIconCenter[1] - contentCenter[1]);
        Rect previewBounds = new Rect();
        mFolderIcon.getPreviewBackground().getBounds(previewBounds);
        // Adding 0.5 before the int cast rounds non-negative halves to the nearest integer; for
        // example, 151 / 2 + 0.5 gives 76.
        Pair<Integer, Integer> folderIconHalfSize = new Pair<>(
                (int) (mFolderIcon.getWidth() / 2.0f + 0.5f),
                (int) (previewBounds.height() / 2.0f + 0.5f));
        // The content center is turned into folder coordinates by removing the folder's layout
        // position, and a further 0.5 is subtracted before truncation.
        contentCenter[0] -= layoutParams.x + 0.5f;
        contentCenter[1] -= layoutParams.y + 0.5f;
        Pair<Integer, Integer> contentCenterInFolder = new Pair<>(
                (int) contentCenter[0],
                (int) contentCenter[1]);
        return new FolderAnimPropsHolder(true, offset.x, offset.y, folderIconHalfSize, contentCenterInFolder);
    }

    /**
     * Level of a cell relative to the screen location of the folder icon.
     */
    private int getLevel(int column, int row, int xLocation, int yLocation, int lastRow, int lastColumn) {
        if (xLocation == FOLDER_ICON_LOCATION_START) {
            if (yLocation == FOLDER_ICON_LOCATION_START) {
                return (lastColumn + lastRow) - (column + row);
            }
            if (yLocation == FOLDER_ICON_LOCATION_MIDDLE) {
                return lastColumn - column;
            }
            if (yLocation == FOLDER_ICON_LOCATION_END) {
                return lastColumn - column + row;
            }
        } else if (xLocation == FOLDER_ICON_LOCATION_MIDDLE) {
            if (yLocation == FOLDER_ICON_LOCATION_START) {
                return lastRow - row;
            }
            if (yLocation == FOLDER_ICON_LOCATION_END) {
                return row;
            }
        } else if (xLocation == FOLDER_ICON_LOCATION_END) {
            if (yLocation == FOLDER_ICON_LOCATION_START) {
                return column + lastRow - row;
            }
            if (yLocation == FOLDER_ICON_LOCATION_MIDDLE) {
                return column;
            }
            if (yLocation == FOLDER_ICON_LOCATION_END) {
                return column + row;
            }
        }
        return 0;
    }

    /**
     * Upper bound of getLevel for the same location pair, used to normalize the close bounce. It
     * is lastColumn + lastRow for corners, lastColumn for a start or end column in the middle
     * band, lastRow for the middle column at top or bottom, and 0 for the center or unknown codes.
     */
    private int getMaxLevel(int xLocation, int yLocation, int lastRow, int lastColumn) {
        if (xLocation == FOLDER_ICON_LOCATION_MIDDLE) {
            if (yLocation == FOLDER_ICON_LOCATION_START || yLocation == FOLDER_ICON_LOCATION_END) {
                return lastRow;
            }
            return 0;
        }
        if (xLocation != FOLDER_ICON_LOCATION_START && xLocation != FOLDER_ICON_LOCATION_END) {
            return 0;
        }
        if (yLocation == FOLDER_ICON_LOCATION_START) {
            return lastColumn + lastRow;
        }
        if (yLocation == FOLDER_ICON_LOCATION_MIDDLE) {
            return lastColumn;
        }
        if (yLocation == FOLDER_ICON_LOCATION_END) {
            return lastColumn + lastRow;
        }
        return 0;
    }

    /**
     * Height of the first child on the current page, or 0 when the page is empty.
     */
    private int getShortcutsAndWidgetsHeight() {
        CellLayout currentCellLayout = mContent.getCurrentCellLayout();
        return currentCellLayout.mShortcutsAndWidgets.getChildCount() > 0
                ? currentCellLayout.mShortcutsAndWidgets.getChildAt(0).getHeight() : 0;
    }

    /**
     * Center of the folder icon preview in drag layer pixels. The virtual folder icon from
     * DeepProtectedAppsManager uses the center of the available screen area. An extended-grid icon
     * uses the center of its background rectangle, and any other icon uses half its square size
     * plus the preview offset; both are multiplied by the drag layer scale.
     */
    private float[] getFolderIconCenter() {
        float[] ancestorCoord = new float[2];
        float[] folderIconLocation = new float[2];
        int folderIconSize = this.mDeviceProfile.folder().getFolderIconSizePx();
        float scale = this.mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(
                this.mFolderIcon, ancestorCoord);
        if (this.mFolderIcon == DeepProtectedAppsManager.getInstance(mLauncher)
                .getVirtualFolderIcon()) {
            folderIconLocation[0] =
                    this.mDeviceProfile.config().getAvailableWidthPx() / 2f;
            folderIconLocation[1] =
                    this.mDeviceProfile.config().getAvailableHeightPx() / 2f;
        } else {
            boolean hasExtendedGrids = this.mFolderIcon.getFolderInfo().hasExtendedGrids();
            if (!hasExtendedGrids) {
                folderIconLocation[0] = ancestorCoord[0] + (folderIconSize / 2.0f
                        + mPreviewBackground.getOffsetX()) * scale;
                folderIconLocation[1] = ancestorCoord[1] + (folderIconSize / 2.0f
                        + mPreviewBackground.getOffsetY()) * scale;
            } else {
                Rect backgroundRect = mFolderIcon.getPreviewBackground().getBackgroundRect();
                folderIconLocation[0] = ancestorCoord[0] + backgroundRect.centerX() * scale;
                folderIconLocation[1] = ancestorCoord[1] + backgroundRect.centerY() * scale;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getFolderIconCenter hasExtendedGrids: "+ hasExtendedGrids + ", folderIconCenter = "
                        + Arrays.toString(folderIconLocation));
                printFolderLog("getFolderIconCenter", ancestorCoord);
            }
        }
        return folderIconLocation;
    }

    /**
     * Vector from the folder content center to the folder icon center in drag layer pixels, added
     * to each icon's offset so the icon aims at the folder icon. For example, an icon center of
     * (385, 1500) and a content center of (540, 1000) give (-155, 500). Without a current page it
     * returns (-1, -1).
     */
    private float[] getFolderDistance(Rect backgroundRect) {
        int backgroundWidth;
        int backgroundHeight;
        float[] distance = new float[2];
        // A null rect stands for a regular icon, measured as a square of the folder icon size.
        if (backgroundRect != null) {
            backgroundWidth = backgroundRect.width();
            backgroundHeight = backgroundRect.height();
        } else {
            backgroundWidth = this.mDeviceProfile.folder().getFolderIconSizePx();
            backgroundHeight = backgroundWidth;
        }

        boolean isVirtual = this.mFolderIcon
                == DeepProtectedAppsManager.getInstance(this.mLauncher).getVirtualFolderIcon();
        float[] folderIconCenter = new float[2];
        if (!isVirtual) {
            float[] ancestorCoord = new float[2];
            float scale = this.mLauncher.getDragLayer()
                    .getDescendantCoordRelativeToSelf(this.mFolderIcon, ancestorCoord);
            folderIconCenter[0] = ancestorCoord[0] + ((((float)backgroundWidth) / 2.0f)
                    + this.mPreviewBackground.getOffsetX()) * scale;
            folderIconCenter[1] = ancestorCoord[1] + ((((float)backgroundHeight) / 2.0f)
                    + this.mPreviewBackground.getOffsetY()) * scale;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getFolderDistance getBackgroundAnimator:");
                printFolderLog("getFolderDistance", ancestorCoord);
            }
        } else {
            folderIconCenter[0] = this.mDeviceProfile.config().getAvailableWidthPx() / 2f;
            folderIconCenter[1] = this.mDeviceProfile.config().getAvailableHeightPx() / 2f;
        }

        float[] ancestorCoord = new float[2];
        if (this.mContent.getCurrentCellLayout() == null) {
            LogUtils.e(TAG,"getFolderDistance -- nextPage = " + this.mContent.getNextPage()
                    + ", getFolderDistance currentPage = " + this.mContent.getCurrentPage()
                    + ", getFolderDistance pageCount = " + this.mContent.getPageCount()
                    + ", getFolderDistance isPageInTransition = " + this.mContent.isPageInTransition() );
            distance[0] = -1;
            distance[1] = -1;
            return distance;
        } else {
            Utilities.getDescendantCoordRelativeToAncestor(this.mContent, this.mColorFolder,
                    ancestorCoord, false);
            BaseDragLayer.LayoutParams layoutParams =
                    (BaseDragLayer.LayoutParams)this.mColorFolder.getLayoutParams();
            ancestorCoord[0] += layoutParams.x;
            ancestorCoord[1] += layoutParams.y;
            float[] currCoord = new float[]{
                    ancestorCoord[0] + this.mContent.getWidth() / 2.0f,
                    ancestorCoord[1] + this.mContent.getHeight() / 2.0f
            };

            distance[0] = folderIconCenter[0] - currCoord[0];
            distance[1] = folderIconCenter[1] - currCoord[1];
            return distance;
        }
    }

    /**
     * Builds the footer alpha wrappers: one for the folder page indicator and, for a work folder
     * with a switch row, one for that row. Returns null when there is no current page. Closing
     * first settles the workspace and hotseat scale, and both directions set the folder's pivot to
     * the content center in drag layer coordinates.
     */
    private List<RtSpringAnimatorWrapper> getFolderFooterAnimator() {
        float[] folderIconLocation = new float[2];
        int[] folderIconCenter = new int[2];
        int folderIconSize = this.mDeviceProfile.folder().getFolderIconSizePx();
        OplusPageIndicator pageIndicator =
                ((Folder)this.mColorFolder).mContent.getPageIndicator();
        View workspace = this.mLauncher.getWorkspace();

        // On close, the workspace snaps to the current state's scale when it differs. A hotseat
        // scaled below 1 returns to 1, unless the launcher is spring loaded and the folder is
        // outside the hotseat.
        if (!this.mIsOpening) {
            OplusHotseat hotseat = this.mLauncher.getHotseat();
            LauncherState.ScaleAndTranslation workspaceScaleAndTranslation =
                    this.mLauncher.getStateManager().getState().
                getWorkspaceScaleAndTranslation(this.mLauncher);
            LogUtils.d(TAG, "getBackgroundAndIndicatorAnimator, Workspace current scale = "
                    + workspace.getScaleX() + ",State scale = "
                + workspaceScaleAndTranslation.scale);
            if (workspace.getScaleX() != workspaceScaleAndTranslation.scale) {
                workspace.setScaleX(workspaceScaleAndTranslation.scale);
                workspace.setScaleY(workspaceScaleAndTranslation.scale);
            }
            if (hotseat != null && hotseat.getScaleX() < 1.0f) {
                if (mFolderIcon.isInHotseat() || !this.mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                    hotseat.setScaleX(1.0f);
                    hotseat.setScaleY(1.0f);
                }
            }
        }

        float scale = this.mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this.mFolderIcon,
                folderIconLocation);
        if (this.mFolderIcon == DeepProtectedAppsManager.getInstance(this.mLauncher).getVirtualFolderIcon()) {
            // Adding 0.5 before the int cast rounds the half width and half height to the nearest
            // integer.
            folderIconCenter[0] = (int)(this.mDeviceProfile.config().getAvailableWidthPx() / 2.0 + 0.5);
            folderIconCenter[1] = (int)(this.mDeviceProfile.config().getAvailableHeightPx() / 2.0 + 0.5);
        } else {
            boolean hasExtendedGrids = this.mFolderIcon.getFolderInfo().hasExtendedGrids();
            if (!hasExtendedGrids) {
                folderIconCenter[0] = Math.round(
                        (this.mPreviewBackground.getOffsetX() + (float)folderIconSize / 2.0f) * scale
                                + folderIconLocation[0]);
                folderIconCenter[1] = Math.round(
                        (this.mPreviewBackground.getOffsetY() + (float)folderIconSize / 2.0f) * scale
                                + folderIconLocation[1]);
            } else {
                Rect backgroundRect = this.mFolderIcon.getPreviewBackground().getBackgroundRect();
                folderIconCenter[0] = Math.round(folderIconLocation[0] + backgroundRect.centerX() * scale);
                folderIconCenter[1] = Math.round(folderIconLocation[1] + backgroundRect.centerY() * scale);
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getBackgroundAndIndicatorAnimator hasExtendedGrids:" + hasExtendedGrids
                        + ", scale=" + scale + ", folderIconLocation="
                        + Arrays.toString(folderIconLocation) + ", folderIconCenter="
                        + Arrays.toString(folderIconCenter));
                printFolderLog("getBackgroundAndIndicatorAnimator", folderIconLocation);
            }
        }

        float[] ancestorCoord = new float[2];
        if (this.mContent.getCurrentCellLayout() == null) {
            LogUtils.e(TAG,"getBackgroundAndIndicatorAnimator -- nextPage=" + this.mContent.getNextPage()
                    + ", currentPage=" + this.mContent.getCurrentPage()
                    + ", pageCount=" + this.mContent.getPageCount()
                    + ", isPageInTransition=" + this.mContent.isPageInTransition());
            return null;
        } else {
            Utilities.getDescendantCoordRelativeToAncestor(this.mContent, this.mColorFolder, ancestorCoord, false);
            BaseDragLayer.LayoutParams layoutParams = (BaseDragLayer.LayoutParams)this.mColorFolder
                    .getLayoutParams();
            ancestorCoord[0] += layoutParams.x;
            ancestorCoord[1] += layoutParams.y;
            float[] dragLayerCoordinates = new float[]{
                    ancestorCoord[0] + (float)this.mContent.getWidth() / 2.0f,
                    ancestorCoord[1] + (float)this.mContent.getHeight() / 2.0f
            };

            this.mContent.getWidth();
            this.mContent.getHeight();
            float initialX;
            float initialY;
            float finalX;
            float finalY;
            if (this.mIsOpening) {
                initialX = folderIconCenter[0] - dragLayerCoordinates[0];
                initialY = folderIconCenter[1] - dragLayerCoordinates[1];
                this.mFolder.setPivotX(dragLayerCoordinates[0]);
                this.mFolder.setPivotY(dragLayerCoordinates[1]);
                finalY = 0.0f;
                finalX = 0.0f;
            } else {
                initialX = this.mFolder.getTranslationX();
                initialY = this.mFolder.getTranslationY();
                finalX = folderIconCenter[0] - dragLayerCoordinates[0];
                finalY = folderIconCenter[1] - dragLayerCoordinates[1];
                ((View)this.mColorFolder).setPivotX(dragLayerCoordinates[0]);
                ((View)this.mColorFolder).setPivotY(dragLayerCoordinates[1]);
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getBackgroundAndIndicatorAnimator, "
                        + "mIsOpening=" + this.mIsOpening + ", "
                        + "initialTranslation(X,Y)=(" + initialX + "," + initialY + "), "
                        + "finalTranslation(X,Y)=(" + finalX + "," + finalY + ")");
            }

            // Opening hides the indicator view while its content stays opaque, so the alpha spring
            // alone fades it in.
            if (this.mIsOpening) {
                pageIndicator.setAlpha(0.0f);
                pageIndicator.setIndicatorContentAlpha(1.0f);
            }

            float bounce = HEADER_SPRING_BOUNCE;
            float response = this.mIsOpening
                    ? HEADER_SPRING_OPEN_RESPONSE
                    : HEADER_SPRING_CLOSE_RESPONSE;

            List<RtSpringAnimatorWrapper> springAnimatorWrapperList = new ArrayList<>();

            // A reused indicator wrapper is retuned with the header spring values; a new one runs
            // 0 to 1 on open and 1 to 0 on close.
            RtSpringAnimatorWrapper saw = getRtSpringAnimatorWrapperByTag(RT_INDICATOR_ALPHA_TAG);
            if (saw != null) {
                saw.setStoredfinalPosition(this.mIsOpening ? 1.0f : 0.f);
                saw.setBounceAndResponse(bounce, response);
            }
            else {
                COUISpringAnimation springAnimation = new COUISpringAnimation(
                        new FloatValueHolder());
                COUISpringForce springForce = SpringForces.withBounceAndResponse(bounce, response);
                springForce.finalPosition = this.mIsOpening ? 1.0f : 0.f;
                springAnimation.A = springForce;
                springAnimation.value = this.mIsOpening ? 0.0f  : 1.0f;
                springAnimation.startValueSet = true;
                springAnimation.k(0.00390625f);
                springAnimation.b((animation, value, velocity) ->
                        updateIndicatorAlpha(pageIndicator, animation, value, velocity));
                saw = new RtSpringAnimatorWrapper(springAnimation, pageIndicator, RT_INDICATOR_ALPHA_TAG);
                saw.setStoredfinalPosition(this.mIsOpening ? 1.0f : 0.f);
                addRtSpringAnimatorList(saw);
            }
            springAnimatorWrapperList.add(saw);

            if (this.mFolder instanceof OplusFolder) {
                OplusFolder oplusFolder = (OplusFolder)this.mFolder;
                //只有工作区才能响应该逻辑
                if (oplusFolder.isWorkFolder()) {
                    LinearLayout switchLinearLayout = oplusFolder.getSwitchLinearLayout();
                    if (switchLinearLayout != null) {
                        RtSpringAnimatorWrapper rtSpringAnimatorWrapper =
                                getRtSpringAnimatorWrapperByTag(RT_WORKLL_ALPHA_TAG);
                        // A reused switch row wrapper changes only its final position; a new one
                        // uses bounce 0 and response 0.4.
                        if (rtSpringAnimatorWrapper != null) {
                            rtSpringAnimatorWrapper.setStoredfinalPosition(this.mIsOpening ? 1.0f : 0.f);
                        } else {
                            COUISpringAnimation springAnimation = new COUISpringAnimation(
                                    new FloatValueHolder());
                            COUISpringForce springForce = SpringForces.withBounceAndResponse(0, 0.4f);
                            springForce.finalPosition = this.mIsOpening ? 1.0f : 0.f;
                            springAnimation.A = springForce;
                            springAnimation.value = this.mIsOpening ? 0.0f  : 1.0f;
                            springAnimation.startValueSet = true;
                            springAnimation.k(0.00390625f);

                            springAnimation.b((animation, value, velocity) -> RenderNodeHelper.INSTANCE.setViewAlpha(switchLinearLayout, value));
                            rtSpringAnimatorWrapper = new RtSpringAnimatorWrapper(springAnimation, switchLinearLayout, RT_WORKLL_ALPHA_TAG);
                            rtSpringAnimatorWrapper.setStoredfinalPosition(this.mIsOpening ? 1.0f : 0.f);
                            addRtSpringAnimatorList(rtSpringAnimatorWrapper);
                        }
                        springAnimatorWrapperList.add(rtSpringAnimatorWrapper);
                    }
                }
            }

            return springAnimatorWrapperList;
        }
    }

    /**
     * Attaches each icon listener, then one listener for the page as a whole. That last listener
     * is added after the icon listeners, and it is skipped when the current page or its container
     * is missing.
     */
    private void addChildrenAnimListeners(Animator animator, ArrayList<AnimatorListenerAdapter> mChildListeners) {
        for (int i = 0; i < mChildListeners.size(); i ++) {
            animator.addListener(mChildListeners.get(i));
        }

        CellLayout currentCellLayout = this.mContent.getCurrentCellLayout();
        if (currentCellLayout == null) {
            LogUtils.w("Folder", TAG,
                    "addChildrenAnimListeners, cell layout is null");
            return;
        }

        ShortcutAndWidgetContainer currentWorkspaceContainer = currentCellLayout.getShortcutsAndWidgets();
        if (currentWorkspaceContainer == null) {
            LogUtils.w("Folder", TAG,
                    "addChildrenAnimListeners, ShortcutAndWidgetContainer is null");
            return;
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
                animation.removeListener(this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Opening restores text and dots on the icons of every other page, since only the
                // current page's icons are animated and hidden at start.
                if (!mIsOpening) {
                    return;
                }
                for (int i = mContent.getChildCount() - 1; i >= 0; i--) {
                    View child = mContent.getChildAt(i);
                    if (child instanceof CellLayout && child != currentCellLayout) {
                        ViewGroup container = ((CellLayout) child).getShortcutsAndWidgets();
                        for (int j = container.getChildCount() - 1; j >= 0; j --) {
                            View icon = container.getChildAt(j);
                            if (icon instanceof BubbleTextView) {
                                ((BubbleTextView) icon).mOPlusBtvExtV2.updateSelectDotAlpha(1f);
                                ((BubbleTextView) icon).mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(1f);
                                ((BubbleTextView) icon).updateNewUpdateDotAlpha(1f);
                                ((BubbleTextView) icon).setTextAlpha(1.0f);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int realChildCount = currentWorkspaceContainer.getChildCount();

                // The added icons are removed only while they are still present: mAddCount must be
                // positive and no larger than the child count, and the count must differ from
                // mRealCount. For example, mRealCount 9, mAddCount 3 and 12 children remove
                // indexes 9 to 11. Any other case is logged.
                if (mAddCount > 0
                        && mAddCount <= realChildCount
                        && realChildCount != mRealCount) {
                    currentWorkspaceContainer.removeViews(realChildCount - mAddCount, mAddCount);
                } else {
                    LogUtils.e(TAG,"onAnimationEnd,addCount = " + mAddCount
                            + ",currentChildCount = " + realChildCount + ", realChildCount = " + mRealCount);

                }
            }
        });
    }

    public boolean isOpening() {
        return mIsOpening;
    }

    public void clearChildTempState() {
        mChildTempAnimParam.clear();
    }

    private void printFolderLog(String tag, float[] folderIconLocation) {
        LogUtils.d(TAG, tag + " folderIconPos:" + Arrays.toString(folderIconLocation)
                + ", left:" + mFolderIcon.getPaddingLeft()
                + ", offsetx:" + mPreviewBackground.getOffsetX()
                + ", top:" + mFolderIcon.getPaddingTop()
                + ", offsetY:" + mPreviewBackground.getOffsetY());
    }

    /**
     * Recenters the pivot only when it is off center, comparing the pivot doubled and truncated
     * with the view's size. For a width of 150, a pivot of 75 is kept, while a pivot of 0 is set
     * to 75.
     */
    private void updatePivot(BubbleTextView bubbleTextView) {
        if ((((int)(bubbleTextView.getPivotX() * 2f)) != bubbleTextView.getWidth())) {
            bubbleTextView.setPivotX(bubbleTextView.getWidth() / 2f);
        }
        if (((int)(bubbleTextView.getPivotY() * 2f) != bubbleTextView.getHeight())) {
            bubbleTextView.setPivotY(bubbleTextView.getHeight() / 2f);
        }
    }

    /**
     * An entry under the same tag is replaced.
     */
    private void addRtSpringAnimatorList(
            RtSpringAnimatorWrapper rtSpringAnimatorWrapper) {
        mRtSpringAnimatorMap.put(rtSpringAnimatorWrapper.getUniqueTag(), rtSpringAnimatorWrapper);
    }

    private RtSpringAnimatorWrapper getRtSpringAnimatorWrapperByTag(String rtTag) {
        return mRtSpringAnimatorMap.get(rtTag);
    }

    private static void showFolderHeader(View view) {
        view.setAlpha(1);
    }

    private static void hideFolderHeader(View view) {
        view.setAlpha(0);
    }

    /**
     * Only the value is written; the animation and the velocity are ignored.
     */
    private static void updateChildTranslationY(BubbleTextView bubbleTextView, COUIDynamicAnimation animation, float value, float velocity) {
        OplusAsyncAnimatorUtils.setTranslationY(bubbleTextView, value);
    }

    /**
     * Updates an icon's alpha parts from one spring value. When the first flag is set, the icon
     * alpha follows the value; when the third flag is set, it is overridden with mapRange(value,
     * 1, 0), which is 1 - value, and otherwise text, dots and the update dot follow the value.
     * With the gradient flag, the helper's preview drawable gets (int) mapRange(value, 255, 0);
     * for a value of 0.4 that is 255 - 102 = 153.
     */
    private void updateChildAnimationFrame(boolean ignoreIconAlpha, BubbleTextView bubbleTextView, boolean revreseIconAlpha, boolean requireBubbleGradientReplacement, COUIDynamicAnimation animation, float value, float velocity) {
        if (ignoreIconAlpha) {
            bubbleTextView.setIconAlpha(value);
        }
        if (revreseIconAlpha) {
            bubbleTextView.setIconAlpha(Utilities.mapRange(value, 1, 0));
        } else {
            bubbleTextView.setTextAlpha(value);
            bubbleTextView.mOPlusBtvExtV2.updateSelectDotAlpha(value);
            bubbleTextView.mOPlusBtvExtV2.updateDotaAlphaWhenFolderUnfold(value);
            if (bubbleTextView.getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_NEW_UPDATER_DOT)) {
                bubbleTextView.updateNewUpdateDotAlpha(value);
            }
        }
        if (requireBubbleGradientReplacement) {
            mFolderOpenAnimHelper.updatePreviewDrawableAlpha(bubbleTextView, (int)Utilities.mapRange(value, MAX_ALPHA, 0));
        }
    }

    /**
     * Only the value is used, written to the indicator's alpha through RenderNodeHelper.
     */
    private static void updateIndicatorAlpha(OplusPageIndicator pageIndicator, COUIDynamicAnimation animation, float value, float velocity) {
        RenderNodeHelper.INSTANCE.setViewAlpha(pageIndicator, value);
    }

    /**
     * Per-icon preview data returned by FolderOpenAnimHelper.getFolderAnimParma. This class reads
     * the drawing params, the row and the column, and toString prints only those three.
     */
    public static class AnimParam {
        public PreviewItemDrawingParams previewItemDrawingParams;
        public int bubbleTextViewRow;
        public int bubbleTextViewColumn;
        public float folderIconPaddingX, folderIconPaddingY, previewItemWidthWithGap, previewItemHeightWithGap, scale;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{previewItemDrawingParams = ")
                    .append(this.previewItemDrawingParams)
                    .append(", bubbleTextViewRow = ")
                    .append(this.bubbleTextViewRow)
                    .append(", bubbleTextViewColumn = ")
                    .append(this.bubbleTextViewColumn)
                    .append("}");
            return stringBuilder.toString();
        }
    }

    /**
     * True only for a close with no drag in progress, in one of two cases. Either the
     * folder-content recommendation feature is on and a folder with a positive recommend id is
     * empty, or a folder with a negative recommend id holds at most one item. A recommend id of 0
     * never qualifies.
     */
    private boolean shouldPlayFolderDisbandAnimation() {
        return !mIsOpening && !mFolder.mDragInProgress &&
                ((FeatureOption.getSIsSupportFolderContentRecommend()
                        && mFolder.mInfo.mRecommendId > 0
                        && (mFolder.getItemCount() == 0))
                        || (mFolder.mInfo.mRecommendId < 0 && mFolder.getItemCount() <= 1));
    }

    /**
     * Process-wide singleton holding workspace progress, scale and alpha progress, plus the last
     * recorded launcher state. The values start at 1 and NORMAL, and the constructor of each
     * manager fetches this same instance.
     */
    public static class FolderInterruptParam {
        private float mWorkspaceAnimateProgress = 1.0f;
        private float mWorkspaceAnimateScale = 1.0f;
        private float mWorkspaceAlphaProgress = 1.0f;
        private LauncherState mRecordLastState = LauncherState.NORMAL;
        private static final FolderInterruptParam sInterruptParam = new FolderInterruptParam();

        public static FolderInterruptParam getInstance() {
            return sInterruptParam;
        }

        public LauncherState getRecordLastState() {
            return mRecordLastState;
        }

        public float getWorkspaceAlphaProgress() {
            return mWorkspaceAlphaProgress;
        }

        public float getWorkspaceAnimateProgress() {
            return mWorkspaceAnimateProgress;
        }

        public float getWorkspaceAnimateScale() {
            return mWorkspaceAnimateScale;
        }

        public void setRecordLastState(LauncherState recordLastState) {
            this.mRecordLastState = recordLastState;
        }

        public void setWorkspaceAlphaProgress(float workspaceAlphaProgress) {
            this.mWorkspaceAlphaProgress = workspaceAlphaProgress;
        }

        public void setWorkspaceAnimateProgress(float workspaceAnimateProgress) {
            this.mWorkspaceAnimateProgress = workspaceAnimateProgress;
        }

        public void setWorkspaceAnimateScale(float workspaceAnimateScale) {
            this.mWorkspaceAnimateScale = workspaceAnimateScale;
        }
    }

}
