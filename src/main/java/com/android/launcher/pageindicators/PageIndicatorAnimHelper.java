/*
 * Drives the animated state of the launcher's page indicator: the background alpha and padding,
 * each dot's horizontal offset and fade alpha, and the indicator's own alpha. The indicator view
 * reads the getters (getBackgroundAlpha, getLeft, getPageSwitchAlpha, getDrawPageNum and others)
 * while drawing, and the animators here only update fields and request a redraw. Page count
 * changes reach onPageNumChanged, which may start the dot and background animation when the
 * launcher moves between NORMAL and TOGGLE_BAR. Press drags fade the background in and out. Once
 * registered through registerStateChangeListener, it records transition start and completion so
 * the background can stay visible while leaving TOGGLE_BAR.
 */
package com.android.launcher.pageindicators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.common.config.AnimationConstant;
import com.android.common.config.BooleanPairMessage;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.OplusLauncherAnimUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.Launcher;
import com.android.launcher.controller.FloatPairLogger;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarEffectState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StateManager;
import com.oplus.basecommon.log.LogUtils;

public class PageIndicatorAnimHelper implements StateManager.StateListener<LauncherState> {
    private static final String TAG = "PageIndicatorAnimHelper";
    private static final int MAX_ALPHA = 255;
    private static final int ANIM_DURATION = 250;
    private static final int ANIM_DURATION_450 = 450;

    private final Launcher mLauncher;
    private final OplusPageIndicator mPageIndicator;

    /**
     * Resting left position of each dot, keyed by page index. putPageLeft fills it only while no
     * page change animation runs, so it stays a stable base for the offsets added in
     * startIndicatorDotAnim.
     */
    private final SparseArray<Float> mIndicatorLeft = new SparseArray<>();
    /**
     * Animated left positions: each entry of mIndicatorLeft plus the current offset. They are
     * rebuilt on every frame of the page change animation, and getLeft reads them only while
     * mPageChangeAnimating is true.
     */
    private final SparseArray<Float> mIndicatorAnimLeft = new SparseArray<>();

    /**
     * Per-page alpha of a fading dot, written by updateFadingDotAlpha and read through
     * getPageSwitchAlpha; pages that never faded read as 0.
     */
    private final SparseIntArray mDotFadingAlpha = new SparseIntArray();
    /**
     * One cached DotFadeAnimator per page index, created on first use in startDragSwitchPageAnim
     * and reused afterwards.
     */
    private final SparseArray<DotFadeAnimator> mDotFadingAnimators = new SparseArray<>();

    private AnimatorSet mPageChangeAnimatorSet;
    private ValueAnimator mPageNumChangeAnim;
    private ObjectAnimator mAnimator;
    /**
     * Set when entering TOGGLE_BAR started an indicator animation, so the matching exit animation
     * back to NORMAL runs once and then clears it.
     */
    private boolean mNeedExitToggleBarAnim;
    private boolean mPressDragging;
    private boolean mPageChangeAnimating;
    /**
     * Background alpha in 0..255. It is driven by mBgAlphaAnimator or by the page change
     * animation, and can also be set from outside through setBgAlpha.
     */
    private int mBgAlpha = 0;
    /**
     * Extra background inset. It shrinks toward 0 when pages are added and grows to half the width
     * difference when pages are removed.
     */
    private int mBgPadding = 0;
    private int mNewDotAlpha = 0;
    /**
     * Larger of the old and new page counts for the running page change animation, so dots that
     * are leaving are still drawn until it ends.
     */
    private int mDrawingNumPages = 0;
    private ValueAnimator mBgAlphaAnimator;
    /**
     * Target of the transition in progress. During a transition mFinalState still holds the
     * previously completed state, so the two together detect a move from TOGGLE_BAR to NORMAL.
     */
    private LauncherState mToState;
    private LauncherState mFinalState;
    private boolean mInStateTransition = false;
    /**
     * True from the start to the end of the indicator alpha animation; while it is set,
     * onPageNumChanged skips its quick-drag animations.
     */
    private boolean mInAlphaAnim = false;

    public PageIndicatorAnimHelper(Launcher launcher, OplusPageIndicator pageIndicator) {
        mLauncher = launcher;
        mPageIndicator = pageIndicator;
    }

    /**
     * Plays the shared background animator backwards so the alpha returns toward 0. It does
     * nothing if the animator was never created, and skips the reverse when the background is
     * already hidden and nothing has started.
     */
    private void reverseIndicatorBgAnim() {
        if (mBgAlphaAnimator == null) {
            return;
        }

        if (mBgAlpha != 0 || mBgAlphaAnimator.isStarted()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "reverseIndicatorBgAnim");
            }
            mBgAlphaAnimator.reverse();
        }
    }

    /**
     * Fades the background in from 0 to 255 over 250 ms. Alpha and padding are zeroed first so the
     * fade begins from a hidden background with no inset.
     */
    private void startIndicatorBgAnim() {
        if (LogUtils.isLoggableDebug()) {
            StackTraceLogger.logWithCallers(new StringBuilder("startIndicatorBgAnim: caller="), 3, TAG);
        }

        mBgAlpha = 0;
        mBgPadding = 0;
        // The animator is created once and kept, because reverseIndicatorBgAnim reuses the same
        // instance to fade back out.
        if (mBgAlphaAnimator == null) {
            mBgAlphaAnimator = ValueAnimator.ofInt(0, MAX_ALPHA);
            mBgAlphaAnimator.addUpdateListener(animation -> {
                mBgAlpha = (Integer) animation.getAnimatedValue();
                mPageIndicator.postInvalidate();
            });
            mBgAlphaAnimator.setDuration(ANIM_DURATION);
            mBgAlphaAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_1);
        }
        mBgAlphaAnimator.start();
    }

    /**
     * Fades one page's dot from 255 to 0 over 250 ms, passing each frame value to
     * updateFadingDotAlpha together with the page index it was built for.
     */
    public class DotFadeAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

        private static final int ANIM_DURATION = 250;
        int mPageIndex;

        public DotFadeAnimator(int index) {
            this.mPageIndex = index;
            setIntValues(255, 0);
            addUpdateListener(this);
            setDuration(ANIM_DURATION);
            setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateFadingDotAlpha(mPageIndex, (Integer) animation.getAnimatedValue());
        }
    }

    /**
     * Scales the animated alpha by the indicator's fade factor for the dot's current left. For
     * example, alpha 200 with factor 0.5 stores 100, and the int cast drops any fraction.
     */
    private void updateFadingDotAlpha(int index, int alpha) {
        float leftMove = getLeft(index);
        float fading = mPageIndicator.getFadeOutAlpha(leftMove);
        int newAlpha = (int) (alpha * fading);
        mDotFadingAlpha.put(index, newAlpha);
        mPageIndicator.postInvalidate();
    }

    public void cancelPageNumChangeAnim() {
        if (mPageNumChangeAnim != null && mPageNumChangeAnim.isRunning()) {
            mPageNumChangeAnim.cancel();
        }
    }

    /**
     * Ends a press drag. With indicator-entry support the entry runs its replace animation;
     * otherwise the background fades out only for a folder host or outside TOGGLE_BAR, the same
     * cases in which startPressDragging faded it in.
     */
    public void cancelPressDragging() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "cancelPressDragging: mPressDragging=false");
        }
        mPressDragging = false;

        if (mPageIndicator.isIndicatorEntrySupport()) {
            mPageIndicator.getIndicatorEntry().doReplaceAnimation(true, true, 1, false);
        } else if (mPageIndicator.isFolderHost() || !mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            reverseIndicatorBgAnim();
        }
    }

    /**
     * Gets the alpha of new dots drawn during page change animation.
     * @return If page change animating, the alpha of new dots in that animation; Else, 255.
     */
    public int getAnimAlpha(boolean lastPage) {
        return (mPageChangeAnimating & lastPage) ? mNewDotAlpha : MAX_ALPHA;
    }

    /**
     * Picks the background alpha by precedence. A hidden indicator gives 0, an enabled indicator
     * entry gives 255, and a supported but disabled entry gives the animated mBgAlpha. Without
     * quick drag, without a toggle bar manager, or with an effect state on top, the result is 0.
     */
    public int getBackgroundAlpha() {
        if (!mPageIndicator.getIndicatorVisible()) {
            return 0;
        }

        if (mPageIndicator.isIndicatorEntryEnable()) {
            return 0xFF;
        } else if (mPageIndicator.isIndicatorEntrySupport()) {
            return mBgAlpha;
        }

        if (!mPageIndicator.supportQuickDrag()) return 0;
        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();

        if (toggleBarManager == null) return 0;
        if (toggleBarManager.getTopState() instanceof ToggleBarEffectState) return 0;

        // Outside a folder the animated alpha is shown while dragging, during a page change
        // animation, while leaving TOGGLE_BAR for NORMAL, while the background animator runs, or
        // in TOGGLE_BAR; any other case falls through to 0.
        if (!mPageIndicator.isFolderHost()) {
            if (mPressDragging || mPageChangeAnimating ||
                    (mInStateTransition &&
                        mFinalState == LauncherState.TOGGLE_BAR &&
                        mToState == LauncherState.NORMAL) ||
                    (mBgAlphaAnimator != null && mBgAlphaAnimator.isRunning()) ||
                    mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
                return mBgAlpha;
            }
        }

        // In a folder the background shows only during a press drag.
        if (mPageIndicator.isFolderHost() && mPressDragging) {
            return mBgAlpha;
        } else {
            return 0;
        }
    }

    public int getBackgroundPadding() {
        return mBgPadding;
    }

    /**
     * @return While the page change animation runs with quick drag support, the larger of the old and
     *         new page counts; else the current page count.
     */
    public int getDrawPageNum() {
        if (mPageChangeAnimating && mPageIndicator.supportQuickDrag()) {
            return mDrawingNumPages;
        } else {
            return mPageIndicator.mNumPages;
        }
    }

    public ObjectAnimator getIndicatorAlphaAnim() {
        return mAnimator;
    }

    /**
     * While the page change animation runs, returns the dot's animated left. For pages with no
     * stored resting left it falls back to the indicator's own position.
     */
    public float getLeft(int oldNum) {
        if (mPageChangeAnimating) {
            return (mIndicatorAnimLeft.contains(oldNum) && (mIndicatorAnimLeft.get(oldNum) != null)) ?
                    mIndicatorAnimLeft.get(oldNum) : mPageIndicator.getLeftByPosition(oldNum);
        } else {
            return mPageIndicator.getLeftByPosition(oldNum);
        }
    }

    /**
     * Same lookup with a fallback supplied by the caller: SparseArray.get returns position when
     * index has no animated entry.
     */
    public float getLeft(int index, float position) {
        return mPageChangeAnimating ? mIndicatorAnimLeft.get(index, position) : position;
    }

    /**
     * Fade alphas count only during a press drag; outside one, every dot reports 0.
     */
    public int getPageSwitchAlpha(int index) {
        return mPressDragging ? mDotFadingAlpha.get(index, 0) : 0;
    }

    public boolean isPageChangeAnimating() {
        return mPageChangeAnimating;
    }

    public boolean isPressDragging() {
        return mPressDragging;
    }

    /**
     * Returns true when it started an indicator animation for the page count change, false
     * otherwise. Nothing is animated when the indicator entry is enabled on an expanded fold
     * screen.
     */
    public boolean onPageNumChanged(int oldNumPages, int numPages) {

        if (mPageIndicator.isIndicatorEntryEnable() && ScreenUtils.isFoldScreenExpanded()) {
            return false;
        }

        // Read before any animation starts and used only for the debug log.
        int mBackgroundAlpha = getBackgroundAlpha();
        StateManager<LauncherState> stateManager = mLauncher.getStateManager();
        BaseState state = stateManager.getState();
        BaseState lastState = stateManager.getLastState();

        if (LogUtils.isLoggableDebug()) {
            DumpSizeLogHelper.appendAndLog(new StringBuilder("onPageNumChanged: mBackgroundAlpha=").append(mBackgroundAlpha)
                    .append(", state=").append(state)
                    .append(", lastState=").append(lastState)
                    .append(", oldNumPages=").append(oldNumPages)
                    .append(", numPages="), numPages, TAG);
        }

        // When quick drag is unsupported or the alpha animation is running, no animation starts
        // here and any pending exit flag is dropped.
        if (mPageIndicator.supportQuickDrag() && !mInAlphaAnim) {
            // Entering TOGGLE_BAR from NORMAL, or from PAGE_PREVIEW while the background is hidden.
            if (state == LauncherState.TOGGLE_BAR  //NOSONAR
                    && (lastState == LauncherState.NORMAL
                        || (lastState == LauncherState.PAGE_PREVIEW
                                && mBgAlpha == 0))) {
                // Pages added on entry run the dot animation; with equal counts, only a two-panel
                // layout gets a background fade-in. Either way the exit flag is armed for the
                // return to NORMAL.
                if (numPages > oldNumPages) {
                    startIndicatorDotAnim(oldNumPages, numPages);
                    mNeedExitToggleBarAnim = true;
                    return true;
                } else if (numPages == oldNumPages) {
                    if (androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
                        startIndicatorBgAnim();
                        mNeedExitToggleBarAnim = true;
                        return true;
                    }
                }
            } else if (mNeedExitToggleBarAnim
                    && state == LauncherState.NORMAL
                    && lastState == LauncherState.TOGGLE_BAR) {
                // The exit mirrors the entry and runs only if the entry armed
                // mNeedExitToggleBarAnim. Fewer pages run the shrinking dot animation, and equal
                // counts on two panels fade the background out.
                if (numPages < oldNumPages) {
                    startIndicatorDotAnim(oldNumPages, numPages);
                    mNeedExitToggleBarAnim = false;
                    return true;
                } else if (numPages == oldNumPages) {
                    if (androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
                        reverseIndicatorBgAnim();
                        mNeedExitToggleBarAnim = false;
                        return true;
                    }
                }
            }
        } else {
            if (mNeedExitToggleBarAnim) {
                LogUtils.d(TAG, "exit supportQuickDrag");
                mNeedExitToggleBarAnim = false;
            }
        }
        return false;
    }

    /**
     * Positions reported during the page change animation are ignored, so the offsets keep
     * applying to the positions captured before it began.
     */
    public void putPageLeft(int index, float left) {
        if (!mPageChangeAnimating) {
            mIndicatorLeft.put(index, left);
        }
    }

    public void registerStateChangeListener() {
        mLauncher.getStateManager().addStateListener(this);
    }

    /**
     * Stops the page change animation and the background animator, then zeros the padding.
     * Cancelling a running set also fires its end listener, which clears mPageChangeAnimating.
     */
    public void resetBgPadding() {
        if (AnimationConstant.isAnimatorRunning(mPageChangeAnimatorSet)) {
            if (mPageChangeAnimatorSet != null) {
                mPageChangeAnimatorSet.cancel();
            }
        }

        if (AnimationConstant.isAnimatorRunning(mBgAlphaAnimator)) {
            if (mBgAlphaAnimator != null) {
                mBgAlphaAnimator.cancel();
            }
        }

        mBgPadding = 0;
    }

    /**
     * Overwrites the alpha directly; a running animator replaces it on its next frame.
     */
    public void setBgAlpha(int alpha) {
        mBgAlpha = alpha;
    }

    /**
     * The page the drag left has its fade cancelled, and its alpha is zeroed only if that animator
     * had started. The fade of the page reached then starts, using an animator cached per index on
     * first use.
     */
    public void startDragSwitchPageAnim(int fniStart, int fniEnd) {

        DotFadeAnimator fadeAnimator = mDotFadingAnimators.get(fniStart);
        if (fadeAnimator != null && fadeAnimator.isStarted()) {
            fadeAnimator.cancel();
            mDotFadingAlpha.put(fniStart, 0);
        }

        fadeAnimator = mDotFadingAnimators.get(fniEnd);
        if (fadeAnimator == null) {
            fadeAnimator = new DotFadeAnimator(fniEnd);
            mDotFadingAnimators.put(fniEnd, fadeAnimator);
        }
        fadeAnimator.start();
    }

    /**
     * Sets this indicator's alpha to the specified alpha.
     *
     * @param alpha
     *            The alpha to be animated to.
     */
    public void startIndicatorAlphaAnim(final float alpha) {
        // Each call builds a new 330 ms animator on the indicator's alpha property and stores it
        // in mAnimator, which onStateTransitionStart cancels.
        mAnimator = ObjectAnimator.ofFloat(mPageIndicator, LauncherAnimUtils.VIEW_ALPHA, alpha);
        mAnimator.setDuration(330);
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the target alpha is applied directly, so an interrupted fade still
                // ends at alpha. onAnimationEnd follows the cancel and clears mInAlphaAnim.
                super.onAnimationCancel(animation);
                mPageIndicator.setAnimAlpha(alpha);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mInAlphaAnim = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mInAlphaAnim = true;
            }
        });
        mAnimator.start();
    }

    /**
     * Starts a press drag. Indicators with entry support run their replace animation; otherwise
     * the background fades in for a folder host or outside TOGGLE_BAR. In TOGGLE_BAR outside a
     * folder, no fade starts here.
     */
    public void startPressDragging() {
        if (mPageIndicator.isIndicatorEntrySupport()) {
            mPressDragging = true;
            mPageIndicator.getIndicatorEntry().doReplaceAnimation(false, false, 4, false);
        } else if (mPageIndicator.isFolderHost() || !mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            startIndicatorBgAnim();
        }
        mPressDragging = true;

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startPressDragging: mPressDragging=true");
        }
    }

    /**
     * Animates the background width offset between the old and new page counts when moving from
     * NORMAL into TOGGLE_BAR, or into or out of PAGE_PREVIEW. Any other transition just requests a
     * layout.
     */
    public void startPageNumChangeAnim(int oldNum, int newPageNum) {
        StateManager<LauncherState> stateManager = mLauncher.getStateManager();
        BaseState state = stateManager.getState();
        BaseState lastState =stateManager.getLastState();
        LogUtils.d(TAG, "startPageNumChangeAnim: state=" + state + ", lastState=" + lastState );
        if ((state == LauncherState.TOGGLE_BAR && lastState == LauncherState.NORMAL)
                || (state == LauncherState.PAGE_PREVIEW
                    || lastState == LauncherState.PAGE_PREVIEW)) {

            int mOldBackgroundWidth = mPageIndicator.getTargetWidthByPages(oldNum);
            int mWidth = mPageIndicator.getTargetWidthByPages(newPageNum);

            // Runs only when the new target width exceeds the entry's minimum width; otherwise
            // nothing is animated and no layout is requested.
            if ((mWidth > mPageIndicator.getAtLeastIndicatorEntryWidth())) {
                // Each offset is half the difference between target width and measured width:
                // measured 200 with old target 240 and new target 300 gives a start of 20 and an
                // end of 50.
                float startOfset = (0.0f + mOldBackgroundWidth - (float) mPageIndicator.getMeasuredWidth()) / 2.0f;
                float endOfSet = (0.0f + mWidth - mPageIndicator.getMeasuredWidth()) / 2.0f;

                LogUtils.i(TAG, "startPageNumChangeAnim: state=" + state
                        + ", lastState=" + lastState
                        + " , " + "startOffset : " + startOfset
                        + " endOffset : " + endOfSet
                        + " oldNum " + oldNum + " ,newPageNum " + newPageNum);

                mPageNumChangeAnim = ValueAnimator.ofFloat(startOfset, endOfSet);
                mPageNumChangeAnim.addUpdateListener(valueAnimator -> {
                    // Frame values reach the indicator only while its current state equals 4;
                    // otherwise they are discarded.
                    if (mPageIndicator.getCurrentState() == 4) {
                        float offSet = (float) valueAnimator.getAnimatedValue();
                        mPageIndicator.setBgWidthOffset(offSet);
                    }
                });

                mPageNumChangeAnim.setDuration(ANIM_DURATION);
                mPageNumChangeAnim.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_1);
                mPageNumChangeAnim.start();
            } else {
                LogUtils.i(TAG, "startPageNumChangeAnim: page indicator num < 5 return");
            }
            return;
        }

        mPageIndicator.requestLayout();
    }

    /**
     * Animates a page count change over 450 ms as three parallel parts: dot offsets, background
     * and new-dot alpha, and background padding. A running set is cancelled first, so its end
     * listener runs before the new set starts.
     */
    public void startIndicatorDotAnim(int oldNum, int newNum) {
        if (mPageChangeAnimatorSet != null
                && mPageChangeAnimatorSet.isStarted()) {
            mPageChangeAnimatorSet.cancel();
        }

        mDrawingNumPages = Math.max(oldNum, newNum);
        boolean pageIncreased = newNum > oldNum;
        mIndicatorAnimLeft.clear();
        int oldBackgroundWidth = mPageIndicator.getTargetWidthByPages(oldNum);
        // diff is the absolute width change: old target 300 and new target 400 give 100.
        int diff = Math.abs(mPageIndicator.getTargetWidthByPages(newNum) - oldBackgroundWidth);

        boolean isRtl = mPageIndicator.isLayoutRtl();
        mPageChangeAnimatorSet = new AnimatorSet();

        float start;
        float end;
        // With diff 100 and pages added, dots start 50 off and move to 0 in LTR, or on to 100 in
        // RTL. With pages removed they move from 0 to 50 in LTR, or to -50 in RTL.
        if (isRtl) {
            start = pageIncreased ? diff / 2.0f : 0;
            end = pageIncreased ? diff : -diff / 2.0f;
        } else {
            start = pageIncreased ? diff / 2.0f : 0;
            end = pageIncreased ? 0 : diff / 2.0f;
        }

        // Seeds the animated positions with the start offset before the first frame, so the first
        // draw after the set starts already sees shifted lefts.
        for (int i = 0; i < mIndicatorLeft.size(); i++) {
            mIndicatorAnimLeft.put(
                    mIndicatorLeft.keyAt(i), mIndicatorLeft.valueAt(i) + start);
        }

        if (LogUtils.isLoggableDebug()) {
            FloatPairLogger.appendAndLog(BooleanPairMessage.build("startIndicatorDotAnim: pageIncreased=",
                    pageIncreased, ", isRtl=", isRtl, ", start="), start, ", end=", end, TAG);
        }

        final ValueAnimator mA = ValueAnimator.ofFloat(start, end);
        mA.addUpdateListener(animation -> {
            float offSet = (float) animation.getAnimatedValue();
            for (int i = 0; i < mIndicatorLeft.size(); i++) {
                mIndicatorAnimLeft.put(mIndicatorLeft.keyAt(i), mIndicatorLeft.valueAt(i) + offSet);
            }
        });
        mA.setDuration(ANIM_DURATION_450);

        mBgAlpha = 0;
        mNewDotAlpha = 0;
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, MAX_ALPHA);
        alphaAnim.addUpdateListener(animation -> {
            int alpha = (Integer) animation.getAnimatedValue();
            // When the count increases, alpha fades in from 0 to 255; when it decreases, the same
            // values run inverted, from 255 down to 0.
            alpha = pageIncreased ? alpha : MAX_ALPHA - alpha;
            mBgAlpha = alpha;
            mNewDotAlpha = alpha;
        });
        alphaAnim.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2);
        alphaAnim.setDuration(ANIM_DURATION_450);

        mBgPadding = 0;
        // Integer halving truncates, so diff 101 gives padding 50 while the offset start is 50.5.
        // Adding pages shrinks padding from endPadding to 0; removing pages grows it from 0 to
        // endPadding.
        int endPadding = diff / 2;
        ValueAnimator paddingAnim = ValueAnimator.ofInt(0, endPadding);
        paddingAnim.addUpdateListener(animation -> {
            int padding = (Integer) animation.getAnimatedValue();
            mBgPadding = pageIncreased ? endPadding - padding : padding;
            mPageIndicator.postInvalidate();
        });
        paddingAnim.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_11);
        paddingAnim.setDuration(ANIM_DURATION_450);

        mPageChangeAnimatorSet.playTogether(mA, alphaAnim, paddingAnim);
        mPageChangeAnimatorSet.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_1);
        mPageChangeAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a shrink the padding is dropped and a layout is requested, so the
                // indicator settles at the smaller page count.
                mPageChangeAnimating = false;
                if (!pageIncreased) {
                    mBgPadding = 0;
                    mPageIndicator.requestLayout();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Set on start rather than at build time, so getLeft and getDrawPageNum switch to
                // animated values only while the set actually runs.
                mPageChangeAnimating = true;
            }
        });
        mPageChangeAnimatorSet.start();
    }

    public void unregisterStateChangeListener() {
        mLauncher.getStateManager().removeStateListener(this);
    }

    @Override
    public void onStateTransitionCancel(LauncherState state) {
        // Only a cancelled transition to TOGGLE_BAR is handled, and only when the page indicator
        // and its animation helper exist. The hotseat is then hidden. The indicator alpha is set
        // without animation unless a folder or stack is open, the toggle bar manager or its top
        // state is missing, or the top state is a layout state.
        if (state != LauncherState.TOGGLE_BAR) {
            return;
        }
        OplusWorkspace workspace = mLauncher.getWorkspace();
        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
        if (workspace != null) {
            OplusPageIndicator pageIndicator = workspace.getPageIndicator();
            if (pageIndicator != null && pageIndicator.getAnimationImpl() != null) {
                if (!Folder.mIsFolderOpen.get() && !Stack.isStackOpened(mLauncher) && (toggleBarManager != null)
                        && (toggleBarManager.getTopState() != null)
                        && !(toggleBarManager.getTopState() instanceof ToggleBarLayoutState)) {
                    pageIndicator.getAnimationImpl().setAlphaWithoutAnim(1.0f, 128);
                }
                workspace.getHotseat().setAlpha(0.0F);
            }
        }
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        // The completed state stays in mFinalState during the next transition, where
        // getBackgroundAlpha uses it to recognise leaving TOGGLE_BAR.
        mFinalState = finalState;
        mInStateTransition = false;
        mPageIndicator.resetIndicatorEntryState();
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        // Each transition start zeroes the padding and cancels the indicator alpha animation,
        // whose cancel listener applies its target alpha at once.
        mToState = toState;
        mInStateTransition = true;

        mBgPadding = 0;
        if (AnimationConstant.isAnimatorRunning(mAnimator)) {
            mAnimator.cancel();
        }

    }
}
