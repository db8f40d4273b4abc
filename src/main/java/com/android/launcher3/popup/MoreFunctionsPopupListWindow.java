/*
 * Drives a popup list window for a "more" item in a container with an arrow, showing only the sub
 * menu. The constructor adds a one-time layout listener that lines the hidden main menu up with
 * the anchor text, clicks its first row, then removes it from the root view. Content touches go
 * through onContentTouch, which flips mIsTouched on each ACTION_DOWN, forwards presses elsewhere
 * in the container to the launcher window, and closes floating views on presses outside it. On
 * screens without large-display features, a spring animation scales and fades the container when
 * menus switch. mSubMenuTransitionProgress and its final position are shared by the click handlers
 * and the spring listener.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.fragment.app.ErrorAndDebugLog;
import androidx.recyclerview.widget.SpringForces;

import com.android.common.util.DebugLogUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.R;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.COUIPopupMenuRootView;
import com.garberex.appcompat.poplist.RoundFrameLayout;
import com.garberex.appcompat.uiutil.UIUtil;

public class MoreFunctionsPopupListWindow extends COUIPopupListWindow {
    private static final String TAG = "MoreFunctionsPopupListWindow";
    /**
     * Scale and alpha endpoints passed to UIUtil.h in the spring listener: scale between 0.9 and
     * 1, alpha between 1 and 0.6.
     */
    private static final float DEFAULT_MAIN_MENU_ENTER_SCALE_START_VALUE = 0.9f;
    private static final float DEFAULT_MAIN_MENU_ENTER_SCALE_END_VALUE = 1f;
    private static final float DEFAULT_MAIN_MENU_ENTER_ALPHA_START_VALUE = 0.1f;
    private static final float DEFAULT_MAIN_MENU_ENTER_ALPHA_END_VALUE = 1f;
    private static final float DEFAULT_MAIN_MENU_ALPHA_PERCENT = 0.6f;
    /**
     * Spring target and usual final position; progressPercent is value divided by it, so a value
     * of 5000 gives 0.5.
     */
    private static final float DEFAULT_SPRING_FACTOR = 10000f;
    private static final float DEFAULT_SUB_MENU_SPRING_BOUNCE = 0.0f;
    private static final float DEFAULT_SUB_MENU_SPRING_RESPONSE = 0.35f;
    /**
     * Milliseconds dismissImmediately waits after removing the sub menu frame before it calls
     * superDismiss.
     */
    private static final int CLOSE_DELAY = 50;
    private Launcher mLauncher;
    /**
     * Parent of the main frame, captured in the first layout pass; while it is null,
     * dismissImmediately does nothing.
     */
    private COUIPopupMenuRootView mMenuRootView;
    private final ListView mMainListView;
    private final RoundFrameLayout mMainRoundFrameLayout;
    /**
     * Read again from getSubMenuListView on every main-menu item click.
     */
    private MoreFunctionCOUITouchListView mSubMenuListView;
    private final RoundFrameLayout mSubMenuRoundFrameLayout;

    /**
     * Fifth ancestor of the anchor view; the cast throws ClassCastException if the hierarchy is
     * shaped differently.
     */
    private final OplusPopupContainerWithArrow mContainerWithArrow;
    /**
     * Created on the first main-menu click on regular screens; onSubMenuListViewClick uses it
     * without a null check.
     */
    private COUISpringAnimation mContainerWithArrowAnimation = null;
    /**
     * Chooses the direction of the listener's scale and fade; on regular screens it flips on each
     * sub-menu click.
     */
    private boolean mIsShowMainMenu = false;
    private float mSubMenuTransitionProgress = 0F;
    /**
     * Divisor for progressPercent; while it is 0 the listener returns early instead of dividing by
     * zero.
     */
    private float mSubMenuTransitionProgressFinalPosition = 0F;
    private final View mView;
    /**
     * Starts true and is inverted on every ACTION_DOWN, so only every other down press is handled.
     */
    private boolean mIsTouched = true;
    /**
     * Set by presses inside the container; the sub menu frame's removal dismisses the window only
     * while this is true.
     */
    private boolean mIsMainMenuTouched = false;
    /**
     * After the first successful forward, every later non-move event is forwarded wherever it
     * lands.
     */
    private boolean mIsOtherItemClick = false;

    /**
     * The context is cast straight to Launcher, so it must be one.
     */
    public MoreFunctionsPopupListWindow(Context context,View view) {
        super(context);
        mLauncher = (Launcher) context;
        mView = view;
        mContainerWithArrow = (OplusPopupContainerWithArrow) view.getParent().getParent()
                .getParent().getParent().getParent();
        mMainListView = getMainMenuListView();
        mSubMenuListView = (MoreFunctionCOUITouchListView) getSubMenuListView();
        setUseBackgroundBlur(false);

        // Both list views' parents must be RoundFrameLayouts; they get the shortcut background,
        // and the main one is later made transparent.
        mSubMenuRoundFrameLayout = (RoundFrameLayout) mSubMenuListView.getParent();
        mSubMenuRoundFrameLayout.setBackgroundColor(context.getResources()
                .getColor(R.color.launcher_deep_shortcut_bg_color));
        mMainRoundFrameLayout = (RoundFrameLayout) mMainListView.getParent();
        mMainRoundFrameLayout.setBackgroundColor(context.getResources()
                .getColor(R.color.launcher_deep_shortcut_bg_color));

        // Outside presses don't dismiss the window; onContentTouch decides what they do.
        setDismissTouchOutside(false);
        setAnimationStyle(0);

        getContentView().setOnTouchListener(new ContentTouchListener());

        // Once laid out, align the main menu with the anchor text and open the sub menu directly.
        mMainListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the alignment and the synthetic click run on the
                        // first layout pass only.
                        mMainListView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        TextView tv = (TextView) mMainListView.getChildAt(0).findViewById(
                                R.id.popup_list_window_item_title);
                        TextView bubbleTv = view.findViewById(R.id.bubble_text);
                        int[] location = new int[2];
                        bubbleTv.getLocationOnScreen(location);
                        // Screen baselines, e.g. a bubble baseline at y=820 and a row baseline at
                        // y=790 move the main frame down 30 pixels so the texts line up.
                        int firstBse = location[1] + bubbleTv.getBaseline();
                        tv.getLocationOnScreen(location);
                        int secondBse = location[1] + tv.getBaseline();
                        mMainRoundFrameLayout.setTranslationY(firstBse - secondBse);
                        mMainRoundFrameLayout.setBackgroundColor(Color.TRANSPARENT);
                        // Kept attached but invisible and muted so the synthetic click on row 0
                        // opens the sub menu without showing the main menu or making a sound.
                        mMainRoundFrameLayout.setVisibility(View.INVISIBLE);
                        mMainListView.setSoundEffectsEnabled(false);
                        mMainListView.performItemClick(mMainListView
                                .getChildAt(0), 0, mMainListView
                                .getItemIdAtPosition(0));
                        mMenuRootView = (COUIPopupMenuRootView) mMainRoundFrameLayout.getParent();
                        // After this, the sub menu frame is the only menu frame left in the root
                        // view.
                        mMenuRootView.removeView(mMainRoundFrameLayout);

                        mMenuRootView.setOnHierarchyChangeListener(
                                new ViewGroup.OnHierarchyChangeListener() {
                                    @Override
                                    public void onChildViewAdded(View parent, View child) {
                                        DebugLogUtils.logChildView(
                                                child, "onChildViewAdded child=", TAG);
                                    }

                                    @Override
                                    public void onChildViewRemoved(View parent, View child) {
                                        DebugLogUtils.logChildView(
                                                child, "onChildViewRemoved child=", TAG);
                                        // The sub menu frame leaving the root view closes the
                                        // whole window, but only after a press inside the
                                        // container.
                                        if (child == mSubMenuRoundFrameLayout && mIsMainMenuTouched) {
                                            dismiss();
                                        }
                                    }
                                });
                    }
                });

        // Runs for the synthetic click and for later main-menu clicks; the sub-menu listener is
        // set in a posted runnable, so it is installed after this click handler returns.
        setOnItemClickListener((parent, itemView, pos, id) -> {
            onMainMenuListViewClick();
            mSubMenuListView = (MoreFunctionCOUITouchListView) getSubMenuListView();
            mSubMenuListView.post(new Runnable() {
                @Override
                public void run() {
                    mSubMenuListView.setOnSubMenuItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent, View view, int position, long id) {
                                    // Integer division makes this true only for positions 0 and 1
                                    // (and -1); only those rows switch menus and reset mIsTouched.
                                    if (position / 2 == 0) {
                                        mIsTouched = true;
                                        onSubMenuListViewClick();
                                    }
                                }
                            });
                }
            });
        });

        mSubMenuRoundFrameLayout.setAlpha(1.0f);
        // Registers this window with the container, which keeps a reference to it.
        mContainerWithArrow.setSubPopWindow(this);
    }

    private class ContentTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return onContentTouch(v, ev);
        }
    }

    /**
     * Returns true for every ACTION_DOWN so the content consumes it; other actions return false,
     * sometimes after forwarding.
     */
    private boolean onContentTouch(View v, MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();

        int[] location = new int[2];
        mView.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];

        int right = left + mView.getWidth();
        int bottom = top + mView.getHeight();

        boolean eventOnMoreView;
        // Raw screen coordinates are tested against the anchor's screen rectangle, with left and
        // top inclusive and right and bottom exclusive.
        eventOnMoreView = x >= left && x < right && y >= top && y < bottom;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only alternate down presses reach this block, because mIsTouched flips below on
            // every down.
            if (mIsTouched) {
                // Get the containerWithArrow's coordinates in system.
                int[] containerWithArrowLocation = new int[2];
                mContainerWithArrow.getLocationOnScreen(containerWithArrowLocation);

                int containerWithArrowLeft = containerWithArrowLocation[0];
                int containerWithArrowTop = containerWithArrowLocation[1];

                int containerWithArrowRight = containerWithArrowLeft + mContainerWithArrow.getWidth();
                int containerWithArrowBottom = containerWithArrowTop + mContainerWithArrow.getHeight();

                // Touch inside the container with arrow.
                if (x >= containerWithArrowLeft
                        && x < containerWithArrowRight
                        && y >= containerWithArrowTop
                        && y < containerWithArrowBottom) {
                    mIsMainMenuTouched = true;
                    // While the main menu is the target, a press elsewhere in the container goes
                    // to the launcher window; otherwise it acts on the more item.
                    if (mIsShowMainMenu && !eventOnMoreView) {
                        otherItemClick(ev);
                    } else {
                        moreItemClick();
                    }
                } else {
                    mIsMainMenuTouched = false;
                    // Outside the container, the close types depend on whether an open view of
                    // that type exists and on its pending drag-guide flag.
                    boolean isGuideOpen = false;
                    final ItemResizeFrame resizeFrame = (ItemResizeFrame) AbstractFloatingView.getOpenView(
                            mLauncher, 33554432);
                    if (resizeFrame != null) {
                        isGuideOpen = !resizeFrame.mIsPendingShowDragGuide;
                    }
                    int types = isGuideOpen ? 33554434 : 2;
                    AbstractFloatingView.closeOpenViews(mLauncher, true, types);
                }
            }
            // Flipped after handling, even when the press was skipped; moreItemClick may clear it
            // just before.
            mIsTouched = !mIsTouched;
            return true;
        } else if (ev.getAction() != MotionEvent.ACTION_MOVE
                && (!eventOnMoreView || mIsOtherItemClick)) {
            otherItemClick(ev);
        }
        return false;
    }

    /**
     * On regular screens this builds the spring once or restarts it; on large screens it only
     * marks the main menu as shown and touched.
     */
    private void onMainMenuListViewClick() {
        // On large screens no alpha and scale animation is needed. Otherwise animate alpha
        // and scale while transitioning to the sub menu.
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            mIsShowMainMenu = false;
            if (mContainerWithArrowAnimation == null) {
                // The listener stores each value and sets the alpha of the anchor's grandparent
                // and the scale of the container from progressPercent.
                mContainerWithArrowAnimation = new COUISpringAnimation(new FloatValueHolder());
                COUISpringForce springForce =
                        SpringForces.withBounceAndResponse(
                                DEFAULT_SUB_MENU_SPRING_BOUNCE,
                                DEFAULT_SUB_MENU_SPRING_RESPONSE);
                mContainerWithArrowAnimation.A = springForce;

                View grandParentContainer = (View) mView.getParent().getParent();

                mContainerWithArrowAnimation
                        .b((animation, value, velocity) -> {
                            mSubMenuTransitionProgress = value;
                            if (mSubMenuTransitionProgressFinalPosition == 0) {
                                return;
                            }
                            // For example, a value of 2500 with a final position of 10000 gives
                            // 0.25.
                            float progressPercent =
                                    value / mSubMenuTransitionProgressFinalPosition;
                            // The two branches pass the same endpoints to UIUtil.h in opposite
                            // order, so the two menu directions mirror each other.
                            if (mIsShowMainMenu) {
                                // On the main menu's relative position, change its alpha.
                                grandParentContainer.setAlpha(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ALPHA_PERCENT,
                                                DEFAULT_MAIN_MENU_ENTER_ALPHA_END_VALUE,
                                                progressPercent));
                                mContainerWithArrow.setScaleX(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_START_VALUE,
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_END_VALUE,
                                                progressPercent));
                                mContainerWithArrow.setScaleY(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_START_VALUE,
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_END_VALUE,
                                                progressPercent));
                            } else {
                                grandParentContainer.setAlpha(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ENTER_ALPHA_END_VALUE,
                                                DEFAULT_MAIN_MENU_ALPHA_PERCENT,
                                                progressPercent));
                                mContainerWithArrow.setScaleX(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_END_VALUE,
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_START_VALUE,
                                                progressPercent));
                                mContainerWithArrow.setScaleY(
                                        UIUtil.h(
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_END_VALUE,
                                                DEFAULT_MAIN_MENU_ENTER_SCALE_START_VALUE,
                                                progressPercent));
                            }
                        });
            }
            // Set before the calls below so the listener stops returning early and divides by
            // 10000.
            mSubMenuTransitionProgressFinalPosition = DEFAULT_SPRING_FACTOR;
            mContainerWithArrowAnimation.m(mSubMenuTransitionProgress);
            mContainerWithArrowAnimation.p(DEFAULT_SPRING_FACTOR);
        } else {
            mIsMainMenuTouched = true;
            mIsShowMainMenu = true;
        }
    }

    /**
     * Acts only while the sub list is shown. On large screens the anchor's selected state picks
     * between clicking the main frame and clicking main row 0 again.
     */
    private void moreItemClick() {
        if (mSubMenuListView.isShown()) {
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                if (mView.isSelected()) {
                    mMainRoundFrameLayout.performClick();
                    mView.setSelected(false);
                } else {
                    // onContentTouch flips this back to true right after this method returns, so
                    // the next press is still handled.
                    mIsTouched = false;
                    mMainListView.performItemClick(mMainListView.getChildAt(0), 0,
                            mMainListView.getItemIdAtPosition(0));
                    mView.setSelected(true);
                }
            } else {
                // On regular screens, clicking sub row 0 passes the position check in the sub-menu
                // listener and switches menus.
                mSubMenuListView.performItemClick(mSubMenuListView.getChildAt(0), 0,
                        mSubMenuListView.getItemIdAtPosition(0));
            }
        }
    }

    /**
     * Hides the main frame and list on every call; on regular screens it also flips the target and
     * drives the spring again.
     */
    private void onSubMenuListViewClick() {
        mIsMainMenuTouched = true;
        mMainRoundFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        mMainListView.setBackgroundColor(Color.TRANSPARENT);
        mMainRoundFrameLayout.setVisibility(View.GONE);
        mMainListView.setVisibility(View.GONE);

        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            mIsShowMainMenu = !mIsShowMainMenu;

            // If the spring is moving, its current progress becomes the new divisor; e.g. if it is
            // stopped at 6000, progressPercent is measured against 6000.
            if (mContainerWithArrowAnimation.running) {
                mContainerWithArrowAnimation.m(0f);
                mSubMenuTransitionProgressFinalPosition = mSubMenuTransitionProgress;
                mContainerWithArrowAnimation.p(mSubMenuTransitionProgress);
            } else {
                // When the spring is idle, progress resets to 0 and the full 10000 range is used.
                mSubMenuTransitionProgress = 0f;
                mContainerWithArrowAnimation.m(0f);
                mSubMenuTransitionProgressFinalPosition = DEFAULT_SPRING_FACTOR;
                mContainerWithArrowAnimation.p(DEFAULT_SPRING_FACTOR);
            }
        }
    }

    private void otherItemClick(MotionEvent ev) {
        // A copy is dispatched to the launcher's decor view and recycled afterwards, even when
        // dispatch throws an Exception.
        MotionEvent motionEvent = MotionEvent.obtain(ev);
        try {
            mLauncher.getWindow().getDecorView().dispatchTouchEvent(motionEvent);
            // Reached only when dispatch did not throw.
            mIsOtherItemClick = true;
        } catch (Exception e) {
            ErrorAndDebugLog.logError("otherItemClick e=", TAG, e);
        }
        motionEvent.recycle();
    }

    /**
     * Removing the frame can itself call dismiss through the hierarchy listener if
     * mIsMainMenuTouched is set; superDismiss follows after CLOSE_DELAY.
     */
    public void dismissImmediately() {
        if (mMenuRootView != null) {
            mMenuRootView.removeView(mSubMenuRoundFrameLayout);
            mMenuRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MoreFunctionsPopupListWindow.this.superDismiss();
                }
            }, CLOSE_DELAY);
        }
    }
}
