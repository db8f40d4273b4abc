package com.android.launcher3.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.OplusLauncherAnimUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.Launcher;
import com.android.launcher.bottomsearch.BottomSearchBoxContainerView;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.guide.GuidePageManager;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.layout.WrapCardViewContainerBase;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.layoutparam.ConfigParam;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.operators.GeneralCustomizer;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.views.VHPageScrollRecyclerView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.AppWidgetResizeFrame;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WrapWidgetViewContainer;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.card.EngineCardView;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.card.groupcard.SupportGCRemoveUtils;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.LauncherDragView;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.hotseat.HotseatDragController;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.popup.pendingcard.PendingCardAdapter;
import com.android.launcher3.popup.pendingcard.PendingCardContainer;
import com.android.launcher3.shortcuts.DeepShortcutCardDragView;
import com.android.launcher3.shortcuts.DeepShortcutFolderDragView;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.shortcuts.DeepSystemShortcutView;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetFilter;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.LauncherLayoutStatisticsManager;
import com.android.statistics.WidgetCardStatisticsManager;
import com.garberex.appcompat.animation.COUISpringInterpolator;
import com.garberex.appcompat.indicator.COUIPageIndicator2;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.RoundFrameLayout;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.android.common.util.ColorUtils;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.graphics.OplusOutlineAdapter;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Several inherited fields carry state between steps: mTempRect receives the target bounds in
 * every orient routine and is read again by calculatePivotX and both open/close animators, while
 * mIsAboveIcon, mIsLeftAligned and mGravity record the placement that the animators, onLayout and
 * touch handling depend on. Orientation therefore has to run before the open animation is built.
 */
public class OplusPopupContainerWithArrow extends PopupContainerWithArrow<Launcher> {

    private static final float ANI_ROTAION = 90f;

    private static final float ANI_SCALE = 2;

    /**
     * Full close fade time when a card preview is shown. The close fades scale it by the current
     * alpha, so a popup that is only half faded in (alpha 0.5) fades out in (long) (333 * 0.5) =
     * 166 ms.
     */
    private static final long DURATION_CLOSE_ALPHA_WITH_CARD = 333;

    /**
     * Alpha fade time for the plain popup when it is not fast-closing. The sub-menu fade on close
     * uses it too.
     */
    private static final int DURATION_POPUP_ALPHA = 250;

    /**
     * Fade-in time for both the shortcut rows and the separate system-shortcut row when a card
     * preview is shown.
     */
    private static final long DURATION_POPUP_ALPHA_WITH_CARD = 750;

    /**
     * Scale-up time of the plain popup on open; it runs with a separate interpolator from the
     * alpha fade.
     */
    private static final int DURATION_POPUP_OPEN_SCALE = 500;

    /**
     * Scale-down time of the plain popup on close when it is not fast-closing. The sub-menu scale
     * and translation on close use it too.
     */
    private static final int DURATION_POPUP_SCALE = 330;

    private static final int MAX_COLOR = 255;

    /**
     * Preference key that records whether the scroll guide is still due. It is read with default
     * true in populateAndShow and written false the first time the shortcut list scrolls.
     */
    private static final String POPUP_SHORTCUT_SHOW_GUIDE = "popup_shortcut_show_guide";

    private static final int SHORTCUT_SHOW_BOUNDARY_INSIDE_FOLDER = 1;

    private static final int SHORTCUT_SHOW_BOUNDARY_NORMAL = 3;

    private static final int SHORTCUT_SHOW_BOUNDARY_SIMPLE = 2;

    /**
     * Return values of getShortcutType: none while closed, normal for a plain popup, and with-card
     * while a pending-card preview is shown.
     */
    public static final int SHORTCUT_TYPE_NONE = -1;

    public static final int SHORTCUT_TYPE_NORMAL = 0;

    public static final int SHORTCUT_TYPE_WITH_CARD = 1;

    private static final float SYSTEM_SHORTCUT_ALPHA = 0.8f;

    private static final String TAG = "OplusPopupContainerWithArrow";

    /**
     * Trace ids checked with TracePrintUtil.isWindowAnimating in closeBegin and closeComplete.
     * While either window animation runs, the original icon's dot and visibility are left alone.
     */
    private static final int GESTURE_TO_HOME = TracePrintUtil.Type.GESTURE_TO_HOME.getId();

    private static final int MENU_BACK_TO_HOME = TracePrintUtil.Type.MENU_BACK_TO_HOME.getId();

    /**
     * Shared by every popup instance. It starts true, becomes false in onCreateOpenAnimation and
     * in showForIcon after a successful populate, and returns to true in handleClose,
     * onCreateCloseAnimation and onDetachedFromWindow. closeComplete and the pre-drag callbacks
     * only restore the icon dot while it is true.
     */
    private static boolean sIsPopupDismissed = true;
    /**
     * Frame inflated from popup_shortcut_scroll_container. getCurrScrollView expects its first
     * child to be the scroll view, and the scroll-guide animation view is also added here.
     */
    private FrameLayout mAllPopupShortcutContainer;

    /**
     * Row holding the app's deep shortcuts. populateAndShow only creates it when the shortcut list
     * is not empty and the count passed as numNotifications is positive. onInterceptTouchEvent
     * never intercepts touches that land inside it.
     */
    protected LinearLayout mAppShortcutContainer;

    /**
     * Drag view captured in onPreDragStart when the pressed view passes the bubble-text subclass
     * check. alphaFadeOutDragView uses it to fade the icon inside the drawer's fade region.
     */
    private DragView mDragIconView;

    /**
     * View the user long-pressed, set by populateAndShow or showEditPopupContainer. Its runtime
     * type selects the orient routine, the target bounds, which pre-drag visibility rules apply
     * and which clean-up handleClose and closeComplete perform.
     */
    public View mLongPressedView;

    /**
     * ACTION_DOWN that closed the popup from outside, kept so handleClose can pass it on to an
     * open AppWidgetResizeFrame.
     */
    private MotionEvent mMotionEvent;

    /**
     * Non-null only while a card preview is shown. It routes orientation to
     * orientAboutPendingCard, supplies card sizes and alignment to the animator, and can veto
     * handleClose through canClosePopContainer.
     */
    private PendingCardContainer mPendingCardContainer;

    /**
     * Blur helper for this popup. showForIcon may hand over the instance from a popup that is
     * closing, so the same blur carries on into the edit popup.
     */
    private PopupBlurView mPopBlurView;

    /**
     * Parent that receives every shortcut row. It starts as this popup and is switched to the
     * inner popup_shortcut_container once the scroll frame has been inflated.
     */
    private LinearLayout mPopupShortcutContainer;

    /**
     * Secondary list window, if any. It is scaled and faded out together with the popup on close,
     * and dismissed at once when handleClose runs without animation.
     */
    private MoreFunctionsPopupListWindow mSubPopWindow;

    /**
     * Close listeners. handleClose iterates over a copy from getClosePopupContainerListeners, so a
     * listener can remove itself during the callback.
     */
    private final ArrayList<OnClosePopupContainerListener> mOnCloseCallbackList = new ArrayList<>();

    /**
     * Touch-down point in popup coordinates, kept from ACTION_DOWN so later MOVE and UP events are
     * judged by where the gesture started.
     */
    private final PointF mTouchDownLocation = new PointF();

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so it only hears
     * launcher state changes while the popup is attached.
     */
    private final PopupLauncherStateListener mPopupLauncherStateListener = new PopupLauncherStateListener();

    /**
     * True when populateAndShow found card configurations for a pressed view that passes the
     * bubble-text subclass check. It selects the card-aware animator and disables shortcut-area
     * interception.
     */
    public boolean mNeedShowCardPreview = false;

    /**
     * Set from outside when a long click on a preview card starts a drag. onDragStart then closes
     * without animation and clears the flag.
     */
    public boolean mIsLongClickPreviewCard = false;

    /**
     * Loaded from the guide preference. It is cleared on the first scroll so the guide is removed
     * and stored once.
     */
    private boolean mIsShowGuideScrollAnima = true;

    private boolean mIsNotReversed = true;

    /**
     * &#x5982;&#x679C;&#x4E3A;{@code true}&#xFF0C;&#x8BF4;&#x660E;&#x6709;&#x5E94;&#x7528;&#x5FEB;&#x6377;&#x548C;&#x7CFB;&#x7EDF;&#x5FEB;&#x6377;&#xFF0C;&#x9700;&#x8981;&#x5E73;&#x5747;&#x5206;&#x5E03;&#x6DE1;&#x5165;
     */
    private boolean mHaveAppAndSystemShortcuts = false;

    /**
     * Result reported by onPreDragEnd. closeComplete and handleClose skip group-card and stack
     * restoration when a real drag took over.
     */
    private boolean mDragStarted = false;

    /**
     * True between onPreDragStart and onPreDragEnd(false). closeComplete only clears the icon's
     * forced-hidden dot when no drag is pending or the drag actually started.
     */
    private boolean mIsDragging = false;

    /**
     * Set by onDragStart just before handleClose so the group card does not receive the
     * "LongClickExit" notification when a drag caused the close. handleClose resets it on every
     * path that runs to its end.
     */
    private volatile boolean mStartDragClose = false;

    /**
     * Switched off through setIsAllowControllerInterceptTouchEvent. While false,
     * onControllerInterceptTouchEvent returns false at once and the popup never closes on outside
     * touches.
     */
    private volatile boolean mIsAllowControllerInterceptTouchEvent = true;

    /**
     * Set by isShortcutAboveIconForDrawer when the popup opens from the drawer with the IME
     * showing. handleClose reads and clears it to close without animation once the IME has gone.
     */
    private volatile boolean mIsShowInDrawerWithImeVisible = false;

    /**
     * Cleared on an edit popup that reuses the blur from the popup it replaces, so
     * onCreateOpenAnimation does not start a second blur-in.
     */
    private boolean mAddPopupBlurView = true;

    /**
     * Cleared on a popup that is being replaced by the edit popup. closeBegin,
     * onCreateCloseAnimation and closeComplete then leave the shared blur in place instead of
     * animating it out or finishing it.
     */
    private boolean mRemovePopupBlurView = true;

    /**
     * Intersection last computed by calculateOverlap, replaced by a new Rect on each call and
     * logged on every dispatchDraw.
     */
    Rect mOverlapRect = new Rect();


    /**
     * Inflation constructor; passes default style 0 to the three-argument form.
     */
    public OplusPopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusPopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Called from openAnimationEnd. The listener is attached only when the shortcut list can
     * actually scroll. On the first scroll it clears the guide flag in memory and in preferences
     * and removes the guide animation, so later scrolls do nothing.
     */
    private void addScrollViewListener() {
        if (!isCanScroll()) {
            LogUtils.i(TAG, "addScrollViewListener: isCanScroll is false");
            return;
        }

        OplusPopupShortcutScrollView couiScrollView = getCurrScrollView();
        if (couiScrollView == null) {
            LogUtils.i(TAG, "addScrollViewListener: couiScrollView is null");
            return;
        }

        couiScrollView.showScrollbar();
        couiScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mIsShowGuideScrollAnima) {
                    mIsShowGuideScrollAnima = false;
                    OplusSharedPreferenceHelper.getInstance(mContext).putBooleanPref(POPUP_SHORTCUT_SHOW_GUIDE, false);
                    removeAnimGuideView();
                }
            }
        });
    }

    /**
     * Only acts in drawer mode while the all-apps state is stable. It picks the active search
     * recycler, falling back to the normal list, and fades the captured drag view over 150 ms when
     * the view's screen Y and height fall in that recycler's fade region.
     */
    private void alphaFadeOutDragView() {
        if (LauncherModeManager.getInstance().isInDrawerMode() && this.mActivityContext instanceof com.android.launcher3.Launcher) {
            com.android.launcher3.Launcher launcher = (com.android.launcher3.Launcher) mActivityContext;
            if (mDragIconView != null && mActivityContext.getAppsView() != null && launcher.getStateManager().isInStableState(LauncherState.ALL_APPS)) {
                AllAppsRecyclerView allAppsRecyclerView = mActivityContext.getAppsView().getActiveSearchRecyclerView();
                if (allAppsRecyclerView == null) {
                    allAppsRecyclerView = mActivityContext.getAppsView().getActiveRecyclerView();
                }
                if ((allAppsRecyclerView instanceof OplusAllAppsRecyclerView)) {
                    if (((OplusAllAppsRecyclerView) allAppsRecyclerView).isIconInFadeRegion(mDragIconView.getLocationOnScreen()[1], mDragIconView.getHeight())) {
                        mDragIconView.animateAlpha(true, 150L);
                    }
                }
            }
        }
    }

    /**
     * Returns the scale pivot X in popup coordinates, using the target bounds held in mTempRect.
     * Example: popup at x 100 and 400 wide, icon spanning 150 to 250; the popup overhangs both
     * icon edges, so the pivot is 150 - 100 + 50 = 100, the icon centre.
     */
    private int calculatePivotX() {
        float x = getX();
        int measuredWidth = getMeasuredWidth();
        Rect rect = this.mTempRect;
        if (x < rect.left && measuredWidth + x > rect.right) {
            LogUtils.d(TAG, "Correct the x align for animation wider popup");
            return (int) (rect.left - x + (rect.width() / 2));
        } else if (x <= rect.left || x + measuredWidth >= rect.right) {
            return this.mIsLeftAligned ? 0 : measuredWidth;
        } else {
            LogUtils.d(TAG, "Correct the x align for animation wider icon");
            return measuredWidth / 2;
        }
    }

    /**
     * Closes the popup without animation, removes the desktop drag view and runs the drag
     * controller's deferred show-icon operations. It uses getAnyView, whereas
     * closeOpenContainerImmediately uses getOpenView; otherwise the two do the same steps.
     */
    public static void closeContainerImmediately(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        AbstractFloatingView openView = AbstractFloatingView.getAnyView(launcher, 2);
        if (openView != null) {
            openView.close(false);
        }
        OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
        if (dragView != null) {
            dragView.remove();
        }
        launcher.getDragController().showOriginalIconOpsAhead();
    }

    /**
     * Animated close; 180 is passed on as the result code for the drag view's removal animation.
     */
    public static void closeOpenContainer(Launcher launcher) {
        closeOpenContainer(launcher, 180);
    }

    /**
     * Closes an open popup with a 200 ms fast close and queues the runnable for closeComplete.
     * Fast close is turned on only around this single close(true) call and switched off right
     * after it returns. The folder-convert animating flag is raised before closing.
     */
    public static void closeOpenContainerAfter(Launcher launcher, Runnable runnable) {
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().clearAnimatedView();
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getOpenView(launcher, 2);
        if (topOpenView instanceof OplusPopupContainerWithArrow) {
            OplusPopupContainerWithArrow popupContainer = (OplusPopupContainerWithArrow) topOpenView;
            FolderManager.INSTANCE.setIsFolderConvertAnimating(true);
            popupContainer.setFastClose(true, 200);
            popupContainer.setEndRunnable(runnable);
            popupContainer.close(true);
            popupContainer.setFastClose(false, 200);
        }
    }

    /**
     * Leaves the popup itself open; only clears the drag layer's animated view, removes the
     * desktop drag view and flushes the deferred show-icon operations.
     */
    public static void closeOpenContainerExceptPopView(Launcher launcher) {
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().clearAnimatedView();
        }
        OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
        if (dragView != null) {
            dragView.remove();
        }
        launcher.getDragController().showOriginalIconOpsAhead();
    }

    /**
     * Same steps as closeContainerImmediately, but it only finds a popup that getOpenView reports
     * as open.
     */
    public static void closeOpenContainerImmediately(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getOpenView(launcher, 2);
        if (topOpenView != null) {
            topOpenView.close(false);
        }
        OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
        if (dragView != null) {
            dragView.remove();
        }
        launcher.getDragController().showOriginalIconOpsAhead();
    }

    /**
     * Returns the scroll view only when the scroll frame exists, has a child and that first child
     * has the expected scroll-view type; every other case logs and returns null.
     */
    private OplusPopupShortcutScrollView getCurrScrollView() {
        if (mAllPopupShortcutContainer == null) {
            LogUtils.i(TAG, "getCurrScrollView: mAllPopupShortcutContainer is null");
            return null;
        }

        if (mAllPopupShortcutContainer.getChildCount() < 1) {
            LogUtils.i(TAG, "getCurrScrollView: mAllPopupShortcutContainer.getChildCount() < 1");
            return null;
        }

        View scrollView = mAllPopupShortcutContainer.getChildAt(0);
        if (scrollView == null || !(scrollView instanceof OplusPopupShortcutScrollView)) {
            LogUtils.i(TAG, "getCurrScrollView: scrollView is null or is not instanceof OplusPopupShortcutScrollView");
            return null;
        }

        return (OplusPopupShortcutScrollView) scrollView;
    }

    /**
     * Drag-layer height minus the visible IME height. Example: a 2400 px layer with IME insets
     * bottom 900 and top 0 gives 1500 px for a popup placed below the target.
     */
    private int getDrayLayerRealHeight(InsettableFrameLayout dragLayer) {
        WindowInsets rootWindowInsets = getRootWindowInsets();
        if (rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsets.Type.ime())) {
            Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.ime());
            return dragLayer.getHeight() - (insets.bottom - insets.top);
        }
        return dragLayer.getHeight();
    }

    /**
     * Bottom row the item occupies. Example: cellY 2 with spanY 3 covers rows 2 to 4 and returns
     * 4.
     */
    private int getLastCellY(ItemInfo itemInfo) {
        int cellY = itemInfo.getCellY();
        return (cellY + itemInfo.getSpanY()) - 1;
    }

    /**
     * Gets the group's bounds in its own coordinates, then shifts them by the group view's offset
     * inside the drag layer so they match the popup's coordinate space. Null input leaves
     * outBounds untouched.
     */
    private void getOriginalGroupViewBounds(IGroupView intervalGroup, Rect outBounds) {
        if (intervalGroup == null) {
            return;
        }
        intervalGroup.getGroupViewBounds(outBounds);
        Rect originalIconBounds = new Rect();
        getPopupContainer().getDescendantRectRelativeToSelf((View) intervalGroup, originalIconBounds);
        outBounds.offset(originalIconBounds.left, originalIconBounds.top);
    }

    /**
     * Same conversion for the original icon: local icon bounds shifted by the icon's offset within
     * the drag layer. outBounds stays untouched when there is no original icon.
     */
    private void getOriginalIconBounds(Rect outBounds) {
        BubbleTextView bubbleTextView = this.mOriginalIcon;
        if (bubbleTextView != null) {
            bubbleTextView.getIconBounds(outBounds);
            Rect originalIconBounds = new Rect();
            getPopupContainer().getDescendantRectRelativeToSelf(this.mOriginalIcon, originalIconBounds);
            outBounds.offset(originalIconBounds.left, originalIconBounds.top);
        }
    }

    /**
     * Returns any floating view matching type value 2, which the close helpers in this class also
     * use to find the popup.
     */
    public static View getPopupContainer(ActivityContext launcher) {
        return AbstractFloatingView.getAnyView(launcher, 2);
    }

    /**
     * Queued as an end runnable when the popup opened over the drawer with the IME showing. It
     * brings the keyboard back only if a search result list is active.
     */
    private void showKeyboardOnSearch() {
        com.android.launcher3.Launcher launcher = Launcher.getLauncher(this.mContext);
        if (launcher != null) {
            ActivityAllAppsContainerView<com.android.launcher3.Launcher> launcherView = launcher.getAppsView();
            if (launcherView instanceof OplusLauncherAllAppsContainerView) {
                OplusLauncherAllAppsContainerView container = (OplusLauncherAllAppsContainerView) launcherView;
                if (container.getActiveSearchRecyclerView() != null) {
                    container.getColorAppsSearchContainerLayout().showKeyboard();
                }
            }
        }
    }

    /**
     * True when the scroll view can move in either direction, meaning the content is taller than
     * the space it was given.
     */
    private boolean isCanScroll() {
        View scrollView = getCurrScrollView();
        if (scrollView == null) {
            LogUtils.i(TAG, "isCanScroll: getCurrScrollView is null");
            return false;
        }

        return scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1);
    }

    /**
     * True only when the pressed view is a ShortcutContainer in the EDITING state; onTouchEvent
     * then keeps the popup open.
     */
    private boolean isEditShortCutContainer() {
        View view = this.mLongPressedView;
        return view instanceof ShortcutContainer && ShortcutContainer.ContainerState.EDITING.equals(((ShortcutContainer) view).getState());
    }

    /**
     * Prefers the side with more rows: true when more rows lie above the item than below it.
     * Example: 6 rows, cellY 3, spanY 1 gives lastY 3 and 5 - 3 = 2 rows below; 3 > 2, so above.
     * Without a device profile or config it falls back to lastY > 3.
     */
    private boolean isEnoughSpaceAbove(ItemInfo itemInfo) {
        int cellY = itemInfo.getCellY();
        int lastY = getLastCellY(itemInfo);
        DeviceProfile deviceProfile = this.mActivityContext.getDeviceProfile();
        if (deviceProfile != null) {
            ConfigParam configParam = this.mActivityContext.getDeviceProfile().config();
            if (configParam != null) {
                return cellY > ((configParam.getInv().getNumRows() - 1) - lastY);
            }
        }
        return lastY > 3;
    }

    /**
     * Hit-tests the event against the card container's pin view, converted into drag-layer
     * coordinates.
     */
    private boolean isEventOverActivityArea(MotionEvent ev, PendingCardContainer pendingCardContainer) {
        BaseDragLayer container = getPopupContainer();
        Rect bounds = new Rect();
        container.getDescendantRectRelativeToSelf(pendingCardContainer.getPin(), bounds);
        return bounds.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Hit-tests the stored touch-down point against the popup's children. The loop stops before
     * the last child and, when the popup is below the target, also skips index 0.
     */
    private boolean isInShortcutArea(PointF touchDownPoint) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            if ((this.mIsAboveIcon && i == getChildCount() - 1) || (!this.mIsAboveIcon && i == 0)) {
                continue;
            } else {
                View child = getChildAt(i);
                RectF childRectF = new RectF(child.getX(), child.getY(), child.getX() + child.getWidth(),
                        child.getY() + child.getHeight());
                if (childRectF.contains(touchDownPoint.x, touchDownPoint.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the shared flag that every instance updates through setIsPopupDismissed.
     */
    public static boolean isPopupDismissed() {
        return sIsPopupDismissed;
    }

    /**
     * True when the pressed icon or folder sits in the exact middle column of a grid with an odd
     * column count. Example: 5 columns and cellX 2 gives true; any even count gives false. The
     * count comes from the hotseat's child count, the folder column count for items inside a
     * folder, or the current workspace page otherwise.
     */
    private boolean isPressIconInMiddleOddColumn() {
        View view = this.mLongPressedView;
        boolean isWorkspaceOddColumnIcon = (view instanceof OplusBubbleTextView) || (view instanceof FlexibleFolderIcon);
        if (isWorkspaceOddColumnIcon) {
            com.android.launcher3.Launcher launcher;
            int countX;
            ItemInfo info;
            if (view != null) {
                info = (ItemInfo) view.getTag();
            } else {
                info = null;
            }
            launcher = Launcher.getLauncher(this.mActivityContext);
            if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                countX = launcher.getHotseat().getShortcutsAndWidgets().getChildCount();
            } else {
                if ((this.mLongPressedView instanceof OplusBubbleTextView) && info.container >= 0) {
                    countX = LauncherAppState.getIDP(this.mContext).numFolderColumns;
                } else {
                    PagedView activePages = launcher.getWorkspace();
                    CellLayout curPage = (CellLayout) activePages.getPageAt(activePages.getCurrentPage());
                    countX = curPage.getCountX();
                }
            }
            return (countX % 2 == 0 || info.getCellX() != countX / 2) ? false : true;
        }
        return false;
    }

    /**
     * Decides whether the popup opens above the pressed item by OR-ing one rule per container
     * kind. Items without a tag always open below.
     */
    private boolean isShortcutAboveIcon() {
        View view = this.mLongPressedView;
        if (view == null || view.getTag() == null) {
            return false;
        }
        ItemInfo info = (ItemInfo) this.mLongPressedView.getTag();
        return isShortcutAboveIconForDesktop(info) || isShortcutAboveIconForHotseat(info)
                || isShortcutAboveIconForInsideFolder(info) || isShortcutAboveIconForDrawer(info)
                || isShortcutAboveIconForBottomSearch(info) || isShortcutAboveIconForCategory(info);
    }

    /**
     * The bottom search widget always gets its popup above.
     */
    private boolean isShortcutAboveIconForBottomSearch(ItemInfo itemInfo) {
        return BottomSearchManager.INSTANCE.isBottomSearchWidget(itemInfo.getTargetComponent());
    }

    /**
     * For items in container -201, the popup goes above when the target's vertical middle is in
     * the lower half of the display height.
     */
    private boolean isShortcutAboveIconForCategory(ItemInfo itemInfo) {
        if (itemInfo.container == -201) {
            int middle = (this.mTempRect.bottom + this.mTempRect.top) / 2;
            int[] displayScreenSize = ScreenInfo.getDisplayScreenSize(this.mContext);
            return middle > displayScreenSize[1] / 2;
        }
        return false;
    }

    /**
     * Desktop rule: the item must be in the desktop container and have enough rows above it (last
     * row > 2 in simple mode, otherwise isEnoughSpaceAbove). There must then also be more than the
     * reserved minimum height between the target top and the top padding.
     */
    private boolean isShortcutAboveIconForDesktop(ItemInfo itemInfo) {
        int reservedMinSupportedHeight = getResources().getDimensionPixelSize(
                R.dimen.popup_shortcut_reserved_min_supported_height);
        int shortcutDistanceFromTopPadding =
                getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
        boolean enoughSpaceAbove = itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && (LauncherModeManager.getInstance().isInSimpleMode() ? (getLastCellY(itemInfo) > 2) :
                isEnoughSpaceAbove(itemInfo));

        // A zero-height target rect means the bounds are unknown; the row rule alone then decides.
        if (enoughSpaceAbove && (this.mTempRect.bottom - this.mTempRect.top) > 0) {
            boolean hasRoomAboveTarget = ((this.mTempRect.top - shortcutDistanceFromTopPadding) > reservedMinSupportedHeight);
            if (hasRoomAboveTarget && itemInfo instanceof LauncherAppWidgetInfo) {
                // if the space is still not enough, we should set this popup under the icon.
                if (this.mLongPressedView instanceof AppWidgetHostView ||
                        this.mLongPressedView instanceof WrapWidgetViewContainer) {
                    // The popup is measured unconstrained, and its height plus card padding,
                    // status bar and top padding must fit above the widget. Example: popup 600,
                    // padding 30, status bar 80 and top padding 40 need 750 px, so a widget whose
                    // top is at 700 gets its popup below.
                    int statusBarHeight = ScreenInfo.getStatusBarHeight(mContext);
                    measure(0, 0);
                    int heightOfPopup = this.getMeasuredHeight();
                    int EXTRA_HEIGHT_FOR_CARD_AND_WIDGET = getResources().getDimensionPixelSize(
                            R.dimen.popup_vertical_padding_for_card_and_widget);
                    int requiredVerticalSpace = EXTRA_HEIGHT_FOR_CARD_AND_WIDGET + heightOfPopup + statusBarHeight
                            + shortcutDistanceFromTopPadding;
                    int availableSpaceTop = this.mTempRect.top;
                    if (availableSpaceTop < requiredVerticalSpace) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "Widget popup: insufficient space above (required=" + requiredVerticalSpace
                                    + ", available=" + availableSpaceTop + "), forcing popup below");
                        }
                        return false;
                    }
                }
            }
            return hasRoomAboveTarget;
        }

        return enoughSpaceAbove;
    }

    /**
     * Drawer items (AppInfo in container -104, or PromiseAppInfo in container -1) open above when
     * their middle lies in the lower half of the screen. With the IME showing, the IME height is
     * taken from the screen first. This also records the IME case for handleClose and queues the
     * keyboard reopen.
     */
    private boolean isShortcutAboveIconForDrawer(ItemInfo itemInfo) {
        boolean fromDrawer = (itemInfo.container == -104 && itemInfo instanceof AppInfo) ||
                (itemInfo.container == -1 && itemInfo instanceof PromiseAppInfo);
        if (!fromDrawer) {
            this.mIsShowInDrawerWithImeVisible = false;
            return false;
        }
        WindowInsets insets = getRootWindowInsets();
        boolean isShowInDrawerWithImeVisible =
                insets != null && insets.isVisible(WindowInsets.Type.ime());
        if (!isShowInDrawerWithImeVisible) {
            this.mIsShowInDrawerWithImeVisible = false;
            return (this.mTempRect.bottom + this.mTempRect.top) / 2 > ScreenInfo.getDisplayScreenSize(
                    this.mContext)[1] / 2;
        }
        this.mIsShowInDrawerWithImeVisible = true;
        Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
        int imeHeight = imeInsets.bottom - imeInsets.top;
        setEndRunnable(this::showKeyboardOnSearch);
        // Example: screen 2400 and IME 1000 give a cut-off of (2400 - 1000) / 2 = 700, so an icon
        // centred at y 900 gets its popup above.
        return (this.mTempRect.bottom + this.mTempRect.top) / 2 > (
                ScreenInfo.getDisplayScreenSize(mContext)[1] - imeHeight) / 2;
    }

    /**
     * Hotseat items always open above.
     */
    private boolean isShortcutAboveIconForHotseat(ItemInfo itemInfo) {
        return itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /**
     * Items inside a folder (container >= 0) open above once their bottom row is past row 1.
     */
    private boolean isShortcutAboveIconForInsideFolder(ItemInfo itemInfo) {
        return itemInfo.container >= 0 && getLastCellY(itemInfo) > 1;
    }

    /**
     * True only when FeatureOption.isExp is false and the device is not a large-display device.
     */
    private boolean isSystemShortcutHorizontalWithText() {
        return !FeatureOption.isExp && !ScreenUtils.isLargeDisplayDevice();
    }

    /**
     * Update listener for the system-shortcut row's own fade; the log is limited by
     * shouldPrintAlphaLog.
     */
    private void applySystemShortcutAlpha(ValueAnimator animation) {
        if (animation.getAnimatedValue() == null) {
            return;
        }
        float currentAlpha = (float) animation.getAnimatedValue();
        if (LogUtils.isLoggableDebug() && FunctionsKt.shouldPrintAlphaLog(currentAlpha,
                this.mSystemShortcutContainer.getAlpha())) {
            LogUtils.v(TAG, "getOpenCloseAnimator : mSystemShortcutContainer alpha = " + currentAlpha);
        }
        this.mSystemShortcutContainer.setAlpha(currentAlpha);
    }

    /**
     * Applies the animated alpha to every child, except that the system-shortcut row is skipped
     * when it has its own animator (mHaveAppAndSystemShortcuts). Writing it here as well would
     * fight the separate timing.
     */
    private void applyChildrenAlpha(ValueAnimator animation) {
        if (animation.getAnimatedValue() == null) {
            return;
        }
        float currentAlpha = (float) animation.getAnimatedValue();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (this.mHaveAppAndSystemShortcuts && child == this.mSystemShortcutContainer) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "getOpenCloseAnimator : mHaveAppAndSystemShortcuts = true, child == " +
                            "mSystemShortcutContainer");
                }
            } else {
                if (LogUtils.isLoggableDebug() && FunctionsKt.shouldPrintAlphaLog(currentAlpha,
                        child.getAlpha())) {
                    LogUtils.d(TAG, "getOpenCloseAnimator : child = " + child + ", alpha = " + currentAlpha);
                }
                child.setAlpha(currentAlpha);
            }
        }
    }

    /**
     * Method reference used by closeComplete to run each queued end runnable in order.
     */
    private static void runOnEnd(Runnable runnable) {
        runnable.run();
    }

    /**
     * Builds one factory shortcut for the item currently visible inside a stack group. A factory
     * may return null, and callers filter those out.
     */
    private static SystemShortcut createStackItemShortcut(Launcher launcher, ItemInfo itemInfo, View view,
                                                          SystemShortcut.Factory factory) {
        return factory.getShortcut(launcher, itemInfo, view);
    }

    /**
     * Builds one factory shortcut for a group card, appended after the card's own system
     * shortcuts.
     */
    private static SystemShortcut createGroupCardShortcut(Launcher launcher, ItemInfo itemInfo, View view,
                                                          SystemShortcut.Factory factory) {
        return factory.getShortcut(launcher, itemInfo, view);
    }

    /**
     * Builds one factory shortcut for a plain item; null results are filtered by the caller.
     */
    private static SystemShortcut createItemShortcut(Launcher launcher, ItemInfo itemInfo, View view,
                                                     SystemShortcut.Factory factory) {
        return factory.getShortcut(launcher, itemInfo, view);
    }

    /**
     * Places the popup for cards, the bottom search box and stack groups. It prefers a popup
     * centred on the target, then left or right alignment, and finally a position beside the
     * target when the popup would run off the bottom. Below the target, the top edge lands at
     * target bottom + card padding; above it, the bottom edge lands at target top − card padding.
     */
    private void orientAboutCard() {
        measure(0, 0);
        int width = getMeasuredWidth();
        int topDisplacementForCard = getResources().getDimensionPixelSize(
                R.dimen.popup_vertical_padding_for_card_and_widget);
        int shortcutDistanceFromTopPadding =
                getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
        int shortcutDistanceFromBottomPadding = getResources().getDimensionPixelSize(
                R.dimen.popup_shortcut_distance_from_bottom_padding);

        // Card padding is added to the measured height so the gap is kept when the popup is lifted
        // above the target.
        int height = getMeasuredHeight() + topDisplacementForCard;

        getTargetObjectLocation(this.mTempRect);

        BaseDragLayer dragLayer = getPopupContainer();
        Rect insets = dragLayer.getInsets();
        int centerX = this.mTempRect.centerX();
        int y = topDisplacementForCard + this.mTempRect.bottom;
        this.mIsAboveIcon = isShortcutAboveIcon();
        if (this.mIsAboveIcon) {
            y = this.mTempRect.top - height;
        }
        int centeredX = centerX - (width / 2);
        int x;

        // Centring needs both popup edges strictly inside the insets. Example: target centre 540
        // and popup width 600 give centeredX 240, which fits a 1080 px layer with 0 insets.
        boolean enoughSpaceForCentered = centeredX > insets.left
                && (centerX + (width / 2)) < (dragLayer.getRight() - insets.right);
        if (enoughSpaceForCentered) {
            this.mIsCenterAligned = true;
            x = centeredX - insets.left;
            y -= insets.top;
        } else {
            this.mIsCenterAligned = false;
            int leftAlignedX = this.mTempRect.left;
            int rightAlignedX = this.mTempRect.right - width;
            boolean enoughSpaceForLeftAligned =
                    leftAlignedX + width + insets.left < dragLayer.getRight() - insets.right;
            boolean enoughSpaceForRightAligned = rightAlignedX > dragLayer.getLeft() + insets.left;
            // Left alignment wins when it fits and the layout is LTR, or when right alignment does
            // not fit in RTL.
            int alignedX = enoughSpaceForLeftAligned && (!this.mIsRtl || !enoughSpaceForRightAligned)
                    ? leftAlignedX : rightAlignedX;
            this.mIsLeftAligned = alignedX == leftAlignedX;
            int iconWidth = this.mTempRect.width();
            x = alignedX - insets.left;
            y -= insets.top;
            this.mGravity = 0;
            boolean isStackGroup = this.mLongPressedView instanceof StackGroupView;
            // Stack groups never switch to the side position, even when they overflow the bottom.
            if (height + y > dragLayer.getBottom() - insets.bottom && !isStackGroup) {
                // Not enough room vertically, show the popup beside the target instead
                this.mGravity = 16;
                // Side placement: to the right of the target in LTR when it fits, otherwise to the
                // left. In RTL it goes left unless that passes the layer's left edge.
                int besideRightX = leftAlignedX + iconWidth - insets.left;
                x = rightAlignedX - iconWidth - insets.left;
                if (!this.mIsRtl) {
                    if (width + besideRightX < dragLayer.getRight()) {
                        this.mIsLeftAligned = true;
                        x = besideRightX;
                    } else {
                        this.mIsLeftAligned = false;
                    }
                } else if (x <= dragLayer.getLeft()) {
                    this.mIsLeftAligned = true;
                    x = besideRightX;
                } else {
                    this.mIsLeftAligned = false;
                }
                this.mIsAboveIcon = true;
            }
        }

        // Vertical gravity is only set by the side placement; then only X is adjusted, nudged by
        // the card padding away from the target, and the layout params are left as they are.
        if (Gravity.isVertical(this.mGravity)) {
            setX(x + (this.mIsLeftAligned ? topDisplacementForCard : -topDisplacementForCard));
        } else {
            setX(x);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            int availableHeightForPopup;
            if (this.mIsAboveIcon) {
                availableHeightForPopup = this.mTempRect.top - shortcutDistanceFromTopPadding;
            } else {
                availableHeightForPopup = (dragLayer.getHeight() - this.mTempRect.bottom) -
                        shortcutDistanceFromBottomPadding;
            }
            availableHeightForPopup -= topDisplacementForCard;
            // Height is capped by the room left on the chosen side after the padding, so a tall
            // list scrolls instead of leaving the screen.
            lp.height = getMeasuredHeight() < availableHeightForPopup ? getMeasuredHeight() :
                    availableHeightForPopup;
            if (this.mIsAboveIcon) {
                lp.gravity = Gravity.BOTTOM;
                // This expands to layer height − target top + card padding. Example: layer 2400,
                // target top 1000 and padding 30 give bottomMargin 1430, putting the popup's
                // bottom at y 970.
                lp.bottomMargin = (getPopupContainer().getHeight() - y) - getMeasuredHeight() - insets.top;
            } else {
                lp.gravity = Gravity.TOP;
                // In the non-side paths y was reduced by insets.top, so adding it back gives
                // target bottom + card padding.
                lp.topMargin = y + insets.top;
            }
        }
    }

    /**
     * Places the popup for icons, folders and other small targets. It picks left or right
     * alignment (or centring for the middle odd column), decides above or below, caps the height
     * to the room available and anchors it with bottom or top gravity.
     */
    private void orientAboutIcon() {
        measure(0, 0);
        int arrowVerticalOffset;
        int width = getMeasuredWidth();

        arrowVerticalOffset = getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding);
        int shortcutDistanceFromTopPadding =
                getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
        int shortcutDistanceFromBottomPadding = getResources().getDimensionPixelSize(
                R.dimen.popup_shortcut_distance_from_bottom_padding);

        getTargetObjectLocation(this.mTempRect);

        BaseDragLayer dragLayer = getPopupContainer();
        int fixedHeight = dragLayer.getHeight();
        Rect insets = dragLayer.getInsets();
        int leftAlignedX = mTempRect.left;
        int rightAlignedX = mTempRect.right - width;

        int dragLayerRight;
        // In multi-window mode with a navigation bar, the usable right edge is reduced by the
        // bar's size before checking left-alignment room.
        if(this.mActivityContext.getDeviceProfile().config().isMultiWindowMode() && DisplayController.hasNavigationBar()) {
            int right = dragLayer.getRight() - ScreenInfo.getNavigationBarHeight(this.mActivityContext, true);
            dragLayerRight = right;
        } else {
            dragLayerRight = dragLayer.getRight();
        }

        boolean enoughSpaceForLeftAligned = leftAlignedX + width + insets.left < dragLayerRight - insets.right;
        boolean enoughSpaceForRightAligned = rightAlignedX > dragLayer.getLeft() + insets.left;
        int x = rightAlignedX;
        if (enoughSpaceForLeftAligned && (!this.mIsRtl || !enoughSpaceForRightAligned)) {
            x = leftAlignedX;
        }
        this.mIsLeftAligned = x == leftAlignedX;
        int iconWidth = this.mTempRect.width();
        this.mIsAboveIcon = isShortcutAboveIcon();
        // Below the target, the top padding variable is reused as the top margin: target bottom
        // plus the arrow offset.
        if (!this.mIsAboveIcon) {
            // Below the icon the popup starts right under the target
            shortcutDistanceFromTopPadding = mTempRect.bottom + arrowVerticalOffset;
        }

        int insetAdjustedX = x - insets.left;

        if (isPressIconInMiddleOddColumn()) {
            this.mIsLeftAligned = false;
            // Centres the popup on the icon. Example: icon left 400 and 100 wide with popup width
            // 300 gives x = 400 − 100 = 300, so both share the centre 450.
            setX(mTempRect.left - ((width - iconWidth) / 2));
        } else {
            setX(insetAdjustedX);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int availableHeightForPopup;
        if (this.mIsAboveIcon) {
            // Above: room runs from the top padding down to the arrow offset above the target.
            // Below: room runs from the top margin to the real height without the IME, minus the
            // bottom padding.
            availableHeightForPopup = (mTempRect.top - arrowVerticalOffset) - shortcutDistanceFromTopPadding;
        } else {
            availableHeightForPopup = (getDrayLayerRealHeight(dragLayer) -
                    shortcutDistanceFromTopPadding) - shortcutDistanceFromBottomPadding;
        }
        lp.height = getMeasuredHeight() < availableHeightForPopup ? getMeasuredHeight() :
                availableHeightForPopup;

        if (this.mIsAboveIcon) {
            setGravity(Gravity.BOTTOM);
            lp.gravity = Gravity.BOTTOM;
            // Example: layer 2400, target top 1800 and arrow offset 20 give bottomMargin 620,
            // leaving a 20 px gap above the icon.
            lp.bottomMargin = (fixedHeight - mTempRect.top) + arrowVerticalOffset;
        } else {
            lp.gravity = Gravity.TOP;
            lp.topMargin = shortcutDistanceFromTopPadding;
        }
    }

    /**
     * Places a popup that contains a card preview. It reads the card sizes and alignment from the
     * card container, works out the margin from the target, applies horizontal gravity and shifts,
     * derives the height for the shortcut list under the first card, and writes the results back
     * to the card container. Every card-container access is null-guarded, so without one the sizes
     * stay 0 and no alignment branch runs.
     */
    private void orientAboutPendingCard() {
        measure(0, 0);
        int shortcutDistanceFromTopPadding =
                getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
        int shortcutDistanceFromBottomPadding = getResources().getDimensionPixelSize(
                R.dimen.popup_shortcut_distance_from_bottom_padding);
        int pendingCardPadding =
                getResources().getDimensionPixelSize(R.dimen.pending_card_container_padding_vertical);

        getTargetObjectLocation(this.mTempRect);
        BaseDragLayer dragLayer = getPopupContainer();
        FrameLayout.LayoutParams popupContainerLP = (FrameLayout.LayoutParams) getLayoutParams();

        LinearLayout.LayoutParams scrollViewLP = mAllPopupShortcutContainer != null
                ? (LinearLayout.LayoutParams) mAllPopupShortcutContainer.getLayoutParams()
                : null;


        int maxHeight = 0;
        int minHeight = 0;
        int offset = 0;
        boolean isInnerAlignCenter = false;
        int firstCardHeight = 0;

        if (mPendingCardContainer != null) {
            firstCardHeight = mPendingCardContainer.getFirstCardHeight();
            maxHeight = mPendingCardContainer.getOriginMaxCardSize().y;
            minHeight = mPendingCardContainer.getOriginMinCardSize().y;
            offset = mPendingCardContainer.getOriginOffsetUnit();
            isInnerAlignCenter = mPendingCardContainer.getInnerAlignStateVertical() == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER;
        }

        // Starting margin, used as the bottom margin when the popup is above: the distance from
        // the target bottom to the layer bottom.
        int popupMargin = dragLayer.getHeight() - mTempRect.bottom;

        mIsAboveIcon = isShortcutAboveIcon();
        ItemInfo infoForPendingIconView = null;
        if (mPendingCardContainer != null) {
            mPendingCardContainer.setIsAboveIcon(mIsAboveIcon);
            infoForPendingIconView = mPendingCardContainer.getPressViewItemInfo();
        }

        if (!mIsAboveIcon) {
            // Below the target, items lower than row 1 anchor at target bottom minus the minimum
            // card height; others anchor at the target top.
            if (infoForPendingIconView != null && infoForPendingIconView.getCellY() > 1) {
                popupMargin = (mTempRect.bottom - minHeight);
            } else {
                popupMargin = mTempRect.top;
            }
        }

        // Vertically centred cards are shifted up by one offset unit.
        if (isInnerAlignCenter) {
            popupMargin -= offset;
        }

        PendingCardContainer.InnerHorizontalAlignState innerHorizontalAlignState = null;
        PendingCardContainer.InnerVerticalAlignState innerVerticalAlignState = null;
        if (mPendingCardContainer != null) {
            innerHorizontalAlignState = mPendingCardContainer.getInnerAlignStateHorizontal();
            innerVerticalAlignState = mPendingCardContainer.getInnerAlignStateVertical();
        }
        boolean isRtl = Utilities.isRtl(getResources());
        // Start alignment pins the popup to the start edge with its own margin and marks it
        // left-aligned for the animators.
        if (innerHorizontalAlignState == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START) {
            setGravity(mIsAboveIcon ? Gravity.START | Gravity.BOTTOM : Gravity.START);
            popupContainerLP.setMarginStart(getResources().getDimensionPixelSize(R.dimen.pending_card_popup_horizontal_margin_left));
            popupContainerLP.gravity = Gravity.START;
            this.mIsLeftAligned = true;
        } else if (innerHorizontalAlignState == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END) {
            setGravity(mIsAboveIcon ? Gravity.END | Gravity.BOTTOM : Gravity.END);
            popupContainerLP.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.pending_card_popup_horizontal_margin_right));
            popupContainerLP.gravity = Gravity.END;

            // End alignment shifts every child except the shortcut row inward by a fixed amount,
            // negative in LTR and positive in RTL. The row index depends on whether the rows were
            // reversed for the above case.
            int shortcutContainerIndex = mIsAboveIcon ? getChildCount() - 1 : 0;
            int translation = getResources().getDimensionPixelSize(R.dimen.pending_card_transition_right);
            int translate = isRtl ? translation : -translation;
            for (int index = 0; index < getChildCount(); index++) {
                if (index != shortcutContainerIndex) {
                    getChildAt(index).setTranslationX(translate);
                }
            }
            this.mIsLeftAligned = false;
        } else if (innerHorizontalAlignState == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER) {
            setGravity(mIsAboveIcon ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER_HORIZONTAL);
            popupContainerLP.gravity = Gravity.CENTER_HORIZONTAL;

            // Centre alignment shifts only the shortcut row, towards the end in LTR.
            int shortcutContainerIndex = mIsAboveIcon ? getChildCount() - 1 : 0;
            int translation = getResources().getDimensionPixelSize(R.dimen.pending_card_horizontal_transition_for_indicator);
            int translationX = isRtl ? -translation : translation;

            getChildAt(shortcutContainerIndex).setTranslationX(translationX);
            this.mIsLeftAligned = true;
        }

        int availableHeight = 0;
        int distanceCanMoved = 0;
        // Top-aligned cards: the height runs from the top padding to target top + max card height
        // when above, or from the target top to the bottom padding when below. When above, the
        // first card counts as max height.
        if (innerVerticalAlignState == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP) {
            if (mIsAboveIcon) {
                availableHeight = (mTempRect.top + maxHeight) - shortcutDistanceFromTopPadding;
            } else {
                availableHeight = (dragLayer.getHeight()
                        - mTempRect.top)
                        - shortcutDistanceFromBottomPadding;
            }
            if (mIsAboveIcon) {
                firstCardHeight = maxHeight;
            }
        } else if (innerVerticalAlignState == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM) {
            if (mIsAboveIcon) {
                availableHeight = (mTempRect.bottom - shortcutDistanceFromTopPadding);
            } else {
                availableHeight = ((dragLayer.getHeight() - mTempRect.bottom)
                        - shortcutDistanceFromBottomPadding) + maxHeight;
            }
            if (!mIsAboveIcon) {
                firstCardHeight = maxHeight;
            }
        } else if (innerVerticalAlignState == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER) {
            // Centred cards: how far the card can move before hitting the padding. If that goes
            // negative, the margin is clamped to the padding and the whole layer height between
            // the paddings is used.
            int centerMargin = firstCardHeight < maxHeight ? popupMargin : popupMargin - offset;

            int iconTop;
            if (infoForPendingIconView != null && infoForPendingIconView.getCellY() > 1) {
                iconTop = mTempRect.bottom - minHeight;
            } else {
                iconTop = mTempRect.top;
            }

            if (mIsAboveIcon) {
                distanceCanMoved = centerMargin - shortcutDistanceFromBottomPadding;
            } else {
                distanceCanMoved = (centerMargin - pendingCardPadding) - shortcutDistanceFromTopPadding;
            }

            // Example below: centerMargin 100, card padding 40 and top padding 80 give −20, so
            // popupMargin becomes 120 and the height becomes layer height − both paddings.
            if (distanceCanMoved < 0) {
                if (mIsAboveIcon) {
                    popupMargin = shortcutDistanceFromBottomPadding;
                } else {
                    popupMargin = shortcutDistanceFromTopPadding + pendingCardPadding;
                }
                availableHeight = (dragLayer.getHeight() - shortcutDistanceFromTopPadding) - shortcutDistanceFromBottomPadding;
            } else if (mIsAboveIcon) {
                availableHeight = (mTempRect.bottom - shortcutDistanceFromTopPadding) + offset;
            } else {
                availableHeight = ((dragLayer.getHeight() - iconTop) - shortcutDistanceFromBottomPadding) + offset;
            }
            if (firstCardHeight < maxHeight) {
                firstCardHeight += offset;
            } else {
                firstCardHeight = maxHeight;
            }
        } else {
            // No vertical alignment means no first card to reserve space for.
            firstCardHeight = 0;
        }

        if (mPendingCardContainer != null) {
            mPendingCardContainer.setPendingCardDistanceCanMoved(distanceCanMoved);
        }

        if (getMeasuredHeight() < availableHeight) {
            availableHeight = getMeasuredHeight();
        }
        // Shortcut list height is what remains after the padding and the first card, then capped
        // by the list's own measured height. Example: min(1500, 1400) = 1400, minus 40 and 600
        // gives 760, then capped to a measured 500.
        int heightShortcut = (availableHeight - pendingCardPadding) - firstCardHeight;
        if (mPendingCardContainer != null) {
            mPendingCardContainer.setShortcutReservedMaxHeight(heightShortcut);
        }
        if (mAllPopupShortcutContainer != null && mAllPopupShortcutContainer.getMeasuredHeight() < heightShortcut) {
            heightShortcut = mAllPopupShortcutContainer.getMeasuredHeight();
        }
        if (scrollViewLP != null) {
            scrollViewLP.height = heightShortcut;
        }
        if (mPendingCardContainer != null) {
            mPendingCardContainer.setShortcutInitialHeight(heightShortcut);
        }

        // The card padding is subtracted so the card container's padding ends up on the target
        // side.
        int scrollViewTop = popupMargin - pendingCardPadding;
        if (mIsAboveIcon) {
            popupContainerLP.height = getMeasuredHeight();
            popupContainerLP.bottomMargin = scrollViewTop;
            popupContainerLP.gravity |= Gravity.BOTTOM;
        } else {
            popupContainerLP.height = availableHeight;
            popupContainerLP.topMargin = scrollViewTop;
            popupContainerLP.gravity |= Gravity.TOP;
        }
        if (mAllPopupShortcutContainer != null) {
            mAllPopupShortcutContainer.setLayoutParams(scrollViewLP);
        }
        setLayoutParams(popupContainerLP);
    }

    /**
     * Places the popup for app widgets and wrapped widgets. It uses the card routine's strategy
     * (centred, aligned, then beside), with a vertical gap that grows for vertically resizable
     * widgets so the resize frame does not cover the popup.
     */
    private void orientAboutWidget() {
        measure(0, 0);
        int width = getMeasuredWidth();

        int DEFAULT_POPUP_VERTICAL_Y_PADDING = getResources().getDimensionPixelSize(
                R.dimen.popup_vertical_padding_for_card_and_widget);
        int shortcutDistanceFromTopPadding =
                getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
        int shortcutDistanceFromBottomPadding = getResources().getDimensionPixelSize(
                R.dimen.popup_shortcut_distance_from_bottom_padding);
        int verticalOffset = DEFAULT_POPUP_VERTICAL_Y_PADDING;

        AppWidgetProviderInfo widgetInfo = null;

        if (mLongPressedView instanceof AppWidgetHostView) {
            widgetInfo = ((AppWidgetHostView) mLongPressedView).getAppWidgetInfo();
        } else if (mLongPressedView instanceof WrapWidgetViewContainer) {
            widgetInfo = ((WrapWidgetViewContainer) mLongPressedView).curWidgetView().getAppWidgetInfo();
        }

        // Only RESIZE_VERTICAL or RESIZE_BOTH add the resize-frame space; horizontal-only or fixed
        // widgets keep the base padding.
        if (widgetInfo != null) {
            if (widgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL
                    || widgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_BOTH) {
                // Need extra space for the resize outline in the case of resizable widgets
                int EXTRA_POPUP_SPACE_FOR_WIDGET_RESIZE_FRAME =
                        getResources().getDimensionPixelSize(
                                R.dimen.popup_extra_space_for_widget_resize_frame);
                verticalOffset += EXTRA_POPUP_SPACE_FOR_WIDGET_RESIZE_FRAME;
            }
        }

        int height = getMeasuredHeight() + verticalOffset;

        getTargetObjectLocation(this.mTempRect);

        BaseDragLayer dragLayer = getPopupContainer();
        Rect insets = dragLayer.getInsets();
        int centerX = this.mTempRect.centerX();
        int y = verticalOffset + this.mTempRect.bottom;
        this.mIsAboveIcon = isShortcutAboveIcon();
        if (this.mIsAboveIcon) {
            y = this.mTempRect.top - height;
        }
        int centeredX = centerX - (width / 2);
        int x;

        boolean enoughSpaceForCentered = centeredX > insets.left
                && (centerX + (width / 2)) < (dragLayer.getRight() - insets.right);
        if (enoughSpaceForCentered) {
            this.mIsCenterAligned = true;
            x = centeredX - insets.left;
            y -= insets.top;
        } else {
            this.mIsCenterAligned = false;
            int leftAlignedX = mTempRect.left;
            int rightAlignedX = mTempRect.right - width;
            boolean enoughSpaceForLeftAligned =
                    leftAlignedX + width + insets.left < dragLayer.getRight() - insets.right;
            boolean enoughSpaceForRightAligned = rightAlignedX > dragLayer.getLeft() + insets.left;
            int alignedX = enoughSpaceForLeftAligned && (!this.mIsRtl || !enoughSpaceForRightAligned)
                    ? leftAlignedX : rightAlignedX;
            this.mIsLeftAligned = alignedX == leftAlignedX;
            int iconWidth = this.mTempRect.width();
            Resources mResources = getResources();
            int paddingStart = isAlignedWithStart() ?
                    mResources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size) +
                            mResources.getDimensionPixelSize(R.dimen.popup_padding_start) :
                    mResources.getDimensionPixelSize(R.dimen.deep_shortcut_drag_handle_size) +
                            mResources.getDimensionPixelSize(R.dimen.popup_padding_end);
            x = alignedX - insets.left;
            y -= insets.top;
            this.mGravity = 0;
            // Overflowing the bottom puts the popup beside the widget, by the same rules as
            // orientAboutCard.
            if (height + y > dragLayer.getBottom() - insets.bottom) {
                // Not enough room vertically, show the popup beside the widget instead
                this.mGravity = 16;
                int besideRightX = leftAlignedX + iconWidth - insets.left;
                x = rightAlignedX - iconWidth - insets.left;
                if (!this.mIsRtl) {
                    if (width + besideRightX < dragLayer.getRight()) {
                        this.mIsLeftAligned = true;
                        x = besideRightX;
                    } else {
                        this.mIsLeftAligned = false;
                    }
                } else if (x <= dragLayer.getLeft()) {
                    this.mIsLeftAligned = true;
                    x = besideRightX;
                } else {
                    this.mIsLeftAligned = false;
                }
                this.mIsAboveIcon = true;
            }
        }
        if (Gravity.isVertical(this.mGravity)) {
            // Side placement nudges X by the base padding only, not by the resize-frame extra.
            setX(x + (this.mIsLeftAligned ? DEFAULT_POPUP_VERTICAL_Y_PADDING : -DEFAULT_POPUP_VERTICAL_Y_PADDING));
        } else {
            setX(x);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            int availableHeightForPopup;
            if (this.mIsAboveIcon) {
                availableHeightForPopup = this.mTempRect.top - shortcutDistanceFromTopPadding;
            } else {
                // Below: the room excludes the whole vertical offset so the resize frame's extra
                // space is left clear.
                availableHeightForPopup = (dragLayer.getHeight() - this.mTempRect.bottom) -
                        shortcutDistanceFromBottomPadding - verticalOffset;
            }
            lp.height = getMeasuredHeight() < availableHeightForPopup ? getMeasuredHeight() :
                    availableHeightForPopup;
            if (this.mIsAboveIcon) {
                lp.gravity = Gravity.BOTTOM;
                // Expands to layer height − widget top + vertical offset, so the popup's bottom
                // sits one offset above the widget.
                lp.bottomMargin = (getPopupContainer().getHeight() - y) - getMeasuredHeight() - insets.top;
            } else {
                lp.gravity = Gravity.TOP;
                lp.topMargin = y + insets.top;
            }
        }
    }

    /**
     * Adds a looping guide animation centred over the scroll frame, but only when the list can
     * scroll and the guide flag is still set.
     */
    private void playGuideScrollAnima() {
        if (!isCanScroll()) {
            return;
        }

        if (!mIsShowGuideScrollAnima) {
            return;
        }

        EffectiveAnimationView animationView = new EffectiveAnimationView(mContext);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_shortcut_anim_view_height);
        int width = getResources().getDimensionPixelSize(R.dimen.popup_shortcut_anim_view_width);
        BaseDragLayer.LayoutParams params = new BaseDragLayer.LayoutParams(width, height);
        animationView.setAnimation(R.raw.popup_shortcut_guide_scroll);
        // A repeat count of −1 loops until removeAnimGuideView takes the view away.
        animationView.setRepeatCount(-1);
        params.ignoreInsets = true;
        params.gravity = Gravity.CENTER;
        if (mAllPopupShortcutContainer != null) {
            mAllPopupShortcutContainer.addView(animationView, params);
        }
        animationView.playAnimation();
    }

    /**
     * Removes the first guide animation view found. The removal is posted, so the view stays until
     * the posted message runs; this method is also called from inside a scroll callback.
     */
    private void removeAnimGuideView() {
        if (mAllPopupShortcutContainer == null) {
            return;
        }

        for (int i = 0; i < mAllPopupShortcutContainer.getChildCount(); i++) {
            View view = mAllPopupShortcutContainer.getChildAt(i);
            if (view instanceof EffectiveAnimationView) {
                post(() -> mAllPopupShortcutContainer.removeView(view));
                break;
            }
        }
    }

    /**
     * Gives a deep shortcut equal top and bottom padding; other view types are ignored.
     */
    private void setDeepShortcutViewPadding(View view) {
        if (view instanceof DeepShortcutView) {
            int paddingPx = getResources().getDimensionPixelSize(R.dimen.shortcut_containers_top_bottom_padding);
            view.setPadding(0, paddingPx, 0, paddingPx);
        }
    }

    /**
     * Used when a drag is refused. With a card preview and a locked layout, the drag controller's
     * view is made visible again if it was hidden.
     */
    private void setDragViewVisible() {
        com.android.launcher3.Launcher launcher = Launcher.getLauncher(mContext);
        if (launcher == null || launcher.getDragController() == null) {
            return;
        }
        View dragView = (OplusDragView) launcher.getDragController().getDragView();
        if (mNeedShowCardPreview && dragView != null && dragView.getVisibility() != View.VISIBLE &&
                LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(mContext)) {
            dragView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Single writer of the shared flag; logs old and new values when debug logging is on.
     */
    private static void setIsPopupDismissed(boolean isPopupDismissed) {
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("setIsPopupDismissed as ");
            sb.append(sIsPopupDismissed);
            sb.append("-->");
            sb.append(isPopupDismissed);
            LogUtils.d(TAG, sb.toString());
        }
        sIsPopupDismissed = isPopupDismissed;
    }

    /**
     * Shows the pressed view again, but only while the drag controller has no deferred remove
     * callback, which would otherwise handle the view itself.
     */
    public static void setLongClickViewVisible(Launcher launcher, View longPressedView) {
        if (longPressedView != null && launcher != null && launcher.getDragController().getDeferredRemoveCallback() == null) {
            if (longPressedView.getVisibility() != View.VISIBLE) {
                longPressedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drags are refused in landscape; this also cancels any drag the controller has already begun.
     * A null launcher refuses too, without cancelling.
     */
    public static boolean shouldStartDragOrCancelDrag(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        if (launcher.getDeviceProfile().config().isLandscape()) {
            launcher.getDragController().cancelDrag();
            return false;
        }
        return true;
    }

    /**
     * Opens the edit variant for a shortcut container in editing state. It skips population,
     * always uses icon placement and reuses the blur handed over by showForIcon when there is one.
     * The popup stays invisible until animateOpen runs.
     */
    private void showEditPopupContainer(View longPressedView) {
        this.mLongPressedView = longPressedView;
        this.mPopupShortcutContainer = this;
        setAccessibilityPaneTitle(getTitleForAccessibility());
        setLayoutTransition(new LayoutTransition());
        setVisibility(View.INVISIBLE);
        this.mIsOpen = true;
        if (this.mPopBlurView == null) {
            this.mPopBlurView = PopupBlurView.getPopBlurView(this.mContext, getPopupContainer());
        }
        getPopupContainer().addView(this);
        orientAboutIcon();
        animateOpen();
    }

    /**
     * Sets padding on the first and last system shortcuts so the row has space only at its outer
     * ends. With app shortcuts present, a reversed row zeroes the last child and gives top padding
     * to the first; otherwise the last child gets bottom padding. A single child without app
     * shortcuts gets both.
     */
    private void updateSystemShortcuts(boolean hasAppShortcuts, boolean isReversed) {
        int lastIndex = this.mSystemShortcutContainer.getChildCount() - 1;
        if (hasAppShortcuts) {
            if (isReversed) {
                setDeepShortcutViewPadding(this.mSystemShortcutContainer.getChildAt(lastIndex), false, true);
            }
            setDeepShortcutViewPadding(this.mSystemShortcutContainer.getChildAt(isReversed ? 0 : lastIndex), isReversed);
        } else if (lastIndex == 0) {
            setDeepShortcutViewPadding(this.mSystemShortcutContainer.getChildAt(0));
        } else {
            setDeepShortcutViewPadding(this.mSystemShortcutContainer.getChildAt(0), true);
            setDeepShortcutViewPadding(this.mSystemShortcutContainer.getChildAt(lastIndex), false);
        }
    }

    /**
     * Listeners are told about the shortcut views when handleClose runs.
     */
    public void addClosePopupContainerListener(OnClosePopupContainerListener listener) {
        this.mOnCloseCallbackList.add(listener);
    }

    /**
     * Reports the click for statistics, then adds the delete background indicator for custom
     * widgets unless a reorder is in progress.
     */
    @Override
    public void addDeleteBgIndicatorView(boolean isReordering) {
        if (mLongPressedView == null) {
            LogUtils.w(TAG, "addDeleteBgIndicatorView, mLongPressedView = null");
            return;
        }
        WidgetCardStatisticsManager.getInstance().statClickEvent(mLongPressedView);
        if (mLongPressedView instanceof CustomLauncherAppWidgetHostView && !isReordering) {
            ((CustomLauncherAppWidgetHostView) mLongPressedView).addDeleteBgIndicatorView();
        }
    }

    /**
     * With a card preview, mIsOpen is forced true before delegating, so the superclass sees an
     * open popup and runs its close animation. The drawer drag view fade runs afterwards.
     */
    @Override
    public void animateClose() {
        if (this.mPendingCardContainer != null) {
            this.mIsOpen = true;
        }
        super.animateClose();
        alphaFadeOutDragView();
    }

    /**
     * Intersection of the two views' visible rects in global coordinates, or null when they do not
     * overlap. The result is also kept in mOverlapRect for logging.
     */
    public Rect calculateOverlap(View smallView, View largeView) {
        Rect smallerViewRect = new Rect();
        smallView.getGlobalVisibleRect(smallerViewRect);
        Rect largerViewRect = new Rect();
        largeView.getGlobalVisibleRect(largerViewRect);
        mOverlapRect = new Rect();
        return mOverlapRect.setIntersect(smallerViewRect, largerViewRect) ? mOverlapRect : null;
    }

    /**
     * Restores the original icon's state as closing begins, only for bubble-text-subclass icons.
     * An open ItemResizeFrame keeps the dot hidden. A pending drag guide on a bubble item also
     * puts the icon into its drag state so its text stays hidden.
     */
    @Override
    public void closeBegin() {
        if (this.mActivityContext == null) {
            return;
        }
        if (this.mOriginalIcon != null && (this.mOriginalIcon instanceof OplusBubbleTextView)) {
            com.android.launcher3.Launcher launcher = (com.android.launcher3.Launcher) this.mActivityContext;
            boolean needhideDotForever = false;
            AbstractFloatingView stateManagerTopView =
                    AbstractFloatingView.getTopOpenViewWithType(launcher, 33554432);
            if (stateManagerTopView instanceof ItemResizeFrame) {
                ItemResizeFrame resizeFrame = (ItemResizeFrame) stateManagerTopView;
                if (resizeFrame.mIsPendingShowDragGuide && resizeFrame.getItemView() != null && (resizeFrame.getItemView() instanceof BubbleTextView)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "drag guide, icon need hide text.");
                    }
                    this.mOriginalIcon.onDragStateChange(true, false);
                }
                needhideDotForever = true;
            }
            this.mOriginalIcon.mOPlusBtvExtV2.getIconDisplay();
            boolean isInGestureHome = TracePrintUtil.isWindowAnimating(GESTURE_TO_HOME)
                    || TracePrintUtil.isWindowAnimating(MENU_BACK_TO_HOME);
            // The dot reset is skipped during home-gesture or menu-to-home window animations, and
            // while a resize frame keeps the dot hidden.
            if (!isInGestureHome && !needhideDotForever) {
                LogUtils.i(TAG, "reset anim!!");
                this.mOriginalIcon.mOPlusBtvExtV2.forceHideDot(true, false);
            }
            // The icon is made visible only when no drag is running and this popup is not the one
            // removing the blur.
            if (launcher.getDragController() != null && !launcher.getDragController().isDragging()
                    && (this.mPopBlurView == null || !this.mRemovePopupBlurView)) {
                this.mOriginalIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Final clean-up after the close animation: removes the scroll guide, restores text and card
     * visibility on the pressed view, finishes the blur unless it is handed over or an open stack
     * still uses it, clears the icon dot under the shared flag, and runs and clears the end
     * runnables last.
     */
    @Override
    public void closeComplete() {
        super.closeComplete();

        removeAnimGuideView();

        if (this.mLongPressedView instanceof GroupCardView && !mDragStarted) {
            ((GroupCardView) mLongPressedView).setTextVisible(true);
        }
        // The blur is finished only when popups count as dismissed and this popup owns its
        // removal. With an open stack, the blur survives if the pressed stack group belongs to
        // that same stack.
        if (this.mPopBlurView != null && sIsPopupDismissed && this.mRemovePopupBlurView) {
            if (Stack.getOpen(this.mActivityContext) != null && (this.mLongPressedView instanceof StackGroupView)) {
                if (Stack.getOpen(this.mActivityContext) != ((StackGroupView) this.mLongPressedView).getStack()) {
                    this.mPopBlurView.finish(getPopupContainer(), this.mChangeToContainerEdit);
                    this.mPopBlurView = null;
                }
            } else {
                this.mPopBlurView.finish(getPopupContainer(), this.mChangeToContainerEdit);
                this.mPopBlurView = null;
            }
        }
        if (this.mOriginalIcon != null) {
            // Icons inside the all-apps list use the search text rule; all other icons use the
            // normal text visibility rule.
            if (mOriginalIcon.getParent() instanceof OplusAllAppsRecyclerView) {
                this.mOriginalIcon.setTextVisibility(this.mOriginalIcon.shouldDrawSearchTextBeVisible());
            } else {
                this.mOriginalIcon.setTextVisibility(this.mOriginalIcon.shouldTextBeVisible());
            }
            if (!(this.mActivityContext instanceof Launcher)) {
                return;
            }
            Launcher launcher = this.mActivityContext;
            // Icons in drawer select mode, the page preview state or a home-gesture animation keep
            // their current state.
            boolean isSelectModeIcon = this.mOriginalIcon.mOPlusBtvExtV2.getIconDisplay() == 1 && launcher.isAllAppsViewInSelectState();
            boolean isInGestureHome =
                    TracePrintUtil.isWindowAnimating(GESTURE_TO_HOME) || TracePrintUtil.isWindowAnimating(MENU_BACK_TO_HOME);
            AbstractFloatingView stateManagerTopView =
                    AbstractFloatingView.getTopOpenViewWithType(launcher, 33554432);
            boolean isStateManagerTopView = stateManagerTopView instanceof ItemResizeFrame;

            if (!isSelectModeIcon && !launcher.isInState(LauncherState.PAGE_PREVIEW) && !isInGestureHome) {
                this.mOriginalIcon.setIconVisible(true);
                boolean isPopupFromOplusIcon = this.mOriginalIcon instanceof OplusBubbleTextView;
                // The dot is cleared only when no drag is pending or the drag really started, the
                // popup counts as dismissed, and no resize frame is on top.
                if ((!this.mIsDragging || this.mDragStarted) && isPopupDismissed() && !isStateManagerTopView && (this.mOriginalIcon.getShortcutContainer() != null || isPopupFromOplusIcon)) {
                    this.mOriginalIcon.setForceHideDot(false);
                }
            }
        }
        // Folder names are shown again and fade in over 200 ms only if they were hidden.
        if (this.mLongPressedView instanceof FolderIcon) {
            OplusBubbleTextView name = (OplusBubbleTextView) ((FolderIcon) this.mLongPressedView).getFolderName();
            boolean alreadyVisible = name.isTextVisible();
            name.setTextVisibility(true);
            if (!alreadyVisible) {
                name.mOPlusBtvExtV2.playTextAlphaAnimation(200L, AnimationConstant.PATH_INTERPOLATOR_2, true);
            }
        }
        if (this.mLongPressedView instanceof LauncherCardView) {
            LauncherCardView cardView = (LauncherCardView) this.mLongPressedView;
            if (!cardView.mIsDraggingOrAnim) {
                cardView.setTextVisible(true);
                View launcherCardName = cardView.getLauncherCardName();
                if (launcherCardName != null) {
                    launcherCardName.setVisibility(View.VISIBLE);
                }
            }
        }

        // Limited-start shortcut containers get their dot shown again.
        if (mLongPressedView instanceof ShortcutContainer) {
            Object tagObject = mLongPressedView.getTag();
            if (tagObject instanceof ShortcutContainerInfo) {
                if (((ShortcutContainerInfo) tagObject).mLimitedStart) {
                    ((ShortcutContainer) mLongPressedView).forceHideDot(false, true);
                }
            }
        }

        // A wrapped widget's title is restored on its inner target view.
        View actualView = mLongPressedView;
        if (mLongPressedView instanceof WrapWidgetViewContainer) {
            actualView = ((WrapWidgetViewContainer) mLongPressedView).getTargetView();
        }
        if (actualView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) actualView).setSelfTitleVisible(Boolean.TRUE);
        }

        // Stops listening for drags. The slide-slip setting is switched off only outside all apps
        // and with no folder open.
        if (this.mActivityContext instanceof Launcher) {
            this.mActivityContext.getDragController().removeDragListener(this);
            if (!this.mActivityContext.isInState(LauncherState.ALL_APPS)
                    && Folder.getOpen(this.mActivityContext) == null) {
                GuidePageManager.setSlideSlipSettings(getContext(), false);
            }
        }
        // End runnables run after all restoration so they see the final view state, and the list
        // is cleared so each runs only once.
        mEndRunnable.forEach(OplusPopupContainerWithArrow::runOnEnd);
        mEndRunnable.clear();
    }

    /**
     * Hooks the long-press drag: it decides when a drag may start and which visibility to restore
     * when the pre-drag phase ends.
     */
    @Override
    public DragOptions.PreDragCondition createPreDragCondition(boolean createForOnDropCompleted) {
        return new DragOptions.PreDragCondition() {

            @Override
            public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                OplusPopupContainerWithArrow.this.mDragStarted = dragStarted;
                // A real drag began. The pressed view is hidden unless it is a widget, card,
                // wrapped widget or shortcut container, which the drag flow treats on its own.
                // Icon and folder views keep their icon flag set so they show correctly when made
                // visible again.
                if (dragStarted) {
                    if (OplusPopupContainerWithArrow.this.mLongPressedView != null &&
                            !(OplusPopupContainerWithArrow.this.mLongPressedView instanceof AppWidgetHostView) &&
                            !(OplusPopupContainerWithArrow.this.mLongPressedView instanceof LauncherCardView) &&
                            !(OplusPopupContainerWithArrow.this.mLongPressedView instanceof WrapWidgetViewContainer) &&
                            !((OplusPopupContainerWithArrow.this.mLongPressedView instanceof ShortcutContainer))) {
                        OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.INVISIBLE);
                    }
                    if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof BubbleTextView) {
                        ((BubbleTextView) OplusPopupContainerWithArrow.this.mLongPressedView)
                                .setIconVisible(true);
                    } else if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof FolderIcon) {
                        ((FolderIcon) OplusPopupContainerWithArrow.this.mLongPressedView).setIconVisible(true);
                    }
                } else {
                    // No drag started: group cards, bubble icons (while the popup is open), app
                    // widgets, title cards and stack groups are hidden for now. Their restore is
                    // queued on the drag controller so it runs with its other show-icon
                    // operations.
                    if (OplusPopupContainerWithArrow.this.mLongPressedView != null && OplusPopupContainerWithArrow.this.mLongPressedView instanceof GroupCardView) {
                        OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.INVISIBLE);
                        ((GroupCardView) OplusPopupContainerWithArrow.this.mLongPressedView).setTextVisible(false);
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    OplusPopupContainerWithArrow.this.mLongPressedView
                                            .setVisibility(View.VISIBLE);
                                });
                    } else if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof BubbleTextView
                            && OplusPopupContainerWithArrow.this.isOpen()) {
                        final View icon = OplusPopupContainerWithArrow.this.mLongPressedView;
                        icon.setVisibility(View.INVISIBLE);
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    icon.setVisibility(View.VISIBLE);
                                });
                    } else if ((OplusPopupContainerWithArrow.this.mLongPressedView instanceof LauncherAppWidgetHostView) ||
                            (OplusPopupContainerWithArrow.this.mLongPressedView instanceof TitleCardView)) {
                        // Title cards still in a drag or animation are left as they are; others
                        // are hidden only while a desktop drag view exists.
                        if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof LauncherAppWidgetHostView ||
                                (((OplusPopupContainerWithArrow.this.mLongPressedView instanceof TitleCardView)) &&
                                        (!((TitleCardView) OplusPopupContainerWithArrow.this.mLongPressedView).mIsDraggingOrAnim))) {
                            OplusDragView dragView = (OplusDragView) Launcher
                                    .getLauncher(OplusPopupContainerWithArrow.this.mLongPressedView.getContext())
                                    .findViewById(R.id.desktop_drag_view);
                            if (dragView != null) {
                                OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.INVISIBLE);
                            }
                        }
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    // Multi-size wrapped views also make their wrapping parent
                                    // visible again before the view itself.
                                    if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof WrapMultiSizeViewContainer.IWrapContainer &&
                                            ((WrapMultiSizeViewContainer.IWrapContainer)(OplusPopupContainerWithArrow.this.mLongPressedView)).supportMultiSize()) {
                                        ViewParent parent = OplusPopupContainerWithArrow.this.mLongPressedView.getParent();
                                        if (parent instanceof WrapMultiSizeViewContainer) {
                                            ((WrapMultiSizeViewContainer)parent).setVisibility(View.VISIBLE);
                                        }
                                    }
                                    OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.VISIBLE);
                                });
                    } else if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof StackGroupView) {
                        OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.INVISIBLE);
                        ((StackGroupView) OplusPopupContainerWithArrow.this.mLongPressedView).setTextVisible(false);
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    OplusPopupContainerWithArrow.this.mLongPressedView
                                            .setVisibility(View.VISIBLE);
                                });
                    } else if (OplusPopupContainerWithArrow.this.mLongPressedView != null) {
                        OplusPopupContainerWithArrow.this.mLongPressedView.setVisibility(View.VISIBLE);
                    }
                    // Folder icons hide their icon and name while the desktop drag view is up, and
                    // queue the icon's return.
                    if ((OplusPopupContainerWithArrow.this.mLongPressedView instanceof FolderIcon)
                            && Launcher.getLauncher(OplusPopupContainerWithArrow.this.mLongPressedView.getContext()) != null) {
                        FlexibleFolderIcon iconView = (FlexibleFolderIcon) OplusPopupContainerWithArrow.this.mLongPressedView;
                        OplusDragView dragView = (OplusDragView) Launcher
                                .getLauncher(iconView.getContext())
                                .findViewById(R.id.desktop_drag_view);
                        if (dragView != null) {
                            iconView.setIconVisible(false);
                            iconView.getFolderName().setTextVisibility(false);
                        }
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    iconView.setIconVisible(true);
                                });
                    }
                    if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof ShortcutContainer
                            && Launcher.getLauncher(OplusPopupContainerWithArrow.this.mLongPressedView.getContext()) != null) {
                        final ShortcutContainer shortcutContainer = (ShortcutContainer) OplusPopupContainerWithArrow.this.mLongPressedView;
                        Launcher.getLauncher(OplusPopupContainerWithArrow.this.mContext)
                                .getDragController().addShowOriginalIconOpsForPop(() -> {
                                    shortcutContainer.setTextVisible(true);
                                });
                    }
                    // The pre-drag phase is over. The dot is only cleared here if the popup
                    // already counts as dismissed.
                    OplusPopupContainerWithArrow.this.mIsDragging = false;
                    if (OplusPopupContainerWithArrow.this.mOriginalIcon != null &&
                            OplusPopupContainerWithArrow.isPopupDismissed()) {
                        OplusPopupContainerWithArrow.this.mOriginalIcon.setForceHideDot(false);
                    }
                }
            }

            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                // Beyond the threshold, a locked layout or a hotseat item that must not leave
                // closes the popup and refuses the drag.
                if (distanceDragged > OplusPopupContainerWithArrow.this.mStartDragThreshold) {
                    if (LauncherSettingsUtils.checkLauncherLockedAndToast(OplusPopupContainerWithArrow.this.mContext)) {
                        OplusPopupContainerWithArrow.this.handleClose( true);
                        setDragViewVisible();
                        return false;
                    }
                    if (OplusPopupContainerWithArrow.this.mLongPressedView != null && HotseatDragController.abnormalItemShouldNotDragOutAndToast(
                            (ItemInfo) OplusPopupContainerWithArrow.this.mLongPressedView.getTag(), true)) {
                        OplusPopupContainerWithArrow.this.handleClose( true);
                        setDragViewVisible();
                        return false;
                    }
                }
                // The landscape check runs on every call, so in landscape the drag controller's
                // drag is cancelled whatever the distance.
                if (OplusPopupContainerWithArrow.this.mActivityContext instanceof com.android.launcher3.Launcher &&
                        !shouldStartDragOrCancelDrag(OplusPopupContainerWithArrow.this.mActivityContext)) {
                    return false;
                }
                return distanceDragged > OplusPopupContainerWithArrow.this.mStartDragThreshold;
            }


            @Override
            public void onPreDragStart(DropTarget.DragObject dragObject) {
                // Marks the pre-drag phase. For bubble-text-subclass icons it keeps the drag view;
                // with a card preview the launcher drag view is forced visible.
                OplusPopupContainerWithArrow.this.mIsDragging = true;
                if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof OplusBubbleTextView) {
                    OplusPopupContainerWithArrow.this.mDragIconView = dragObject.dragView;
                    if (OplusPopupContainerWithArrow.this.mNeedShowCardPreview
                            && dragObject.dragView instanceof LauncherDragView) {
                        dragObject.dragView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Drag view captured in onPreDragStart, or null if none.
     */
    public DragView currentDragIconView() {
        return mDragIconView;
    }

    /**
     * Logs the last overlap rect on every draw, then draws as usual.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        LogUtils.d(TAG, "dispatchDraw mOverlapRect=" + mOverlapRect);
        super.dispatchDraw(canvas);
    }

    /**
     * Returns a snapshot copy, so callers can iterate while listeners are added or removed.
     */
    public ArrayList<OnClosePopupContainerListener> getClosePopupContainerListeners() {
        synchronized (this.mOnCloseCallbackList) {
            return new ArrayList<>(this.mOnCloseCallbackList);
        }
    }

    /**
     * Builds the open or close animator. Without a card preview it hands off to the scale-and-fade
     * variant. With a preview it computes the card scale pivot for the adapter, fades the shortcut
     * rows (and the system row separately when both kinds exist), and on close also plays the
     * adapter's card close animation.
     */
    @Override
    public AnimatorSet getOpenCloseAnimator(boolean isOpening, int staggerIndex, int staggerCount,
                                            int duration, int originalWidth, int originalHeight, Interpolator interpolator) {
        if (!this.mNeedShowCardPreview) {
            return getOpenCloseAnimatorWithoutPendingCard(isOpening, staggerIndex, staggerCount, duration,
                    originalWidth, originalHeight, interpolator);
        }
        if (isOpening) {
            // On open, every child starts transparent so the fade animators control when they
            // appear.
            setVisibility(View.VISIBLE);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(0.0f);
            }
        }
        PendingCardContainer pendingCardContainer = this.mPendingCardContainer;
        RecyclerView pendingCardRV = null;
        PendingCardContainer.InnerHorizontalAlignState alignStateHorizontal = null;
        boolean isRtl = false;
        int offset = 0;
        if (pendingCardContainer != null) {
            pendingCardRV = pendingCardContainer.getPendingCardRV();
            alignStateHorizontal = this.mPendingCardContainer.getInnerAlignStateHorizontal();
            isRtl = Utilities.isRtl(getResources());
            offset = this.mPendingCardContainer.getOriginOffsetUnit();
        }
        FrameLayout.LayoutParams popupContainerLP = (FrameLayout.LayoutParams) getLayoutParams();
        PointF scalePivot = new PointF();
        Rect rect = this.mTempRect;
        float target = (rect.left + rect.right) / 2.0f;
        // Start alignment in LTR, or end alignment in RTL: the pivot is the target's right edge
        // when its centre is beyond one offset unit, else its left edge, minus the popup's left
        // margin.
        if ((!isRtl && alignStateHorizontal == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START)
                || (isRtl && alignStateHorizontal == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END)) {
            if (target > offset) {
                scalePivot.x = rect.right;
            } else {
                scalePivot.x = rect.left;
            }
            scalePivot.x -= popupContainerLP.leftMargin;
        }
        // The opposite side uses the same idea with a threshold of three offset units. Example:
        // offset 100 and target centre 250 give 250 − 200 = 50, which is not above 100, so the
        // pivot is the target's left edge.
        if ((!isRtl && alignStateHorizontal == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END)
                || (isRtl && alignStateHorizontal == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START)) {
            if (target - (offset * 2) > offset) {
                scalePivot.x = rect.right;
            } else {
                scalePivot.x = rect.left;
            }
            scalePivot.x -= popupContainerLP.rightMargin;
        }
        if (alignStateHorizontal == PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER) {
            scalePivot.x = target;
        }
        // Above: the pivot Y is measured from the top of the tallest card slot, since the popup's
        // bottom is pinned by bottomMargin. Below: it is the target top minus the top margin.
        if (this.mIsAboveIcon) {
            View dragLayer = getPopupContainer();
            if (this.mPendingCardContainer != null) {
                scalePivot.y = this.mTempRect.bottom - ((dragLayer.getBottom() - popupContainerLP.bottomMargin) - this.mPendingCardContainer.getOriginMaxCardSize().y);
            }
        } else {
            scalePivot.y = this.mTempRect.top - popupContainerLP.topMargin;
        }
        if (this.mPendingCardContainer != null) {
            PendingCardContainer.InnerVerticalAlignState alignStateVertical = this.mPendingCardContainer.getInnerAlignStateVertical();
            // Centred cards move the pivot up by one offset unit, bottom-aligned cards by two.
            if (alignStateVertical == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER) {
                scalePivot.y -= this.mPendingCardContainer.getOriginOffsetUnit();
            } else if (alignStateVertical == PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM) {
                scalePivot.y -= this.mPendingCardContainer.getOriginOffsetUnit() * 2;
            }
        }
        PendingCardAdapter pendingCardAdapter = null;
        if (pendingCardRV != null) {
            pendingCardAdapter = (PendingCardAdapter) pendingCardRV.getAdapter();
        }
        if (pendingCardAdapter == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getPendingCardAdapter adapter is null ");
            }
            if (this.mPendingCardContainer != null) {
                pendingCardAdapter = this.mPendingCardContainer.getPendingCardAdapter();
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getOpenCloseAnimator : current PointF = " + scalePivot);
        }
        if (pendingCardAdapter != null) {
            pendingCardAdapter.setPopupScaleAminPivot(scalePivot);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        float startShortcutAlpha;
        // Close: any running open/close animation is cancelled first. The fade starts from the
        // shortcut container's current alpha, which is child 0 when above and the last child when
        // below.
        if (!isOpening) {
            if (this.mOpenCloseAnimator != null) {
                this.mOpenCloseAnimator.cancel();
            }
            View shortcutContainer;
            if (this.mIsAboveIcon) {
                shortcutContainer = getChildAt(0);
            } else {
                shortcutContainer = getChildAt(getChildCount() - 1);
            }
            startShortcutAlpha = shortcutContainer.getAlpha();
            pendingCardAdapter.runCloseAnimation(animatorSet);
        } else {
            startShortcutAlpha = 1.0f;
        }

        if (this.mHaveAppAndSystemShortcuts) {
            float systemShortcutAlpha = this.mSystemShortcutContainer.getAlpha();
            float[] systemShortcutAlphaValues;
            if (isOpening) {
                systemShortcutAlphaValues = new float[]{0.0f, 1.0f};
            } else {
                systemShortcutAlphaValues = new float[]{systemShortcutAlpha, 0.0f};
            }
            final ValueAnimator mSysValueAnimator = ValueAnimator.ofFloat(systemShortcutAlphaValues);
            long durationTime;
            if (isOpening) {
                durationTime = DURATION_POPUP_ALPHA_WITH_CARD;
            } else {
                // The close time scales with the current alpha. Example: alpha 0.6 gives (long)
                // (333 × 0.6) = 199 ms.
                durationTime = (long) (systemShortcutAlpha * DURATION_CLOSE_ALPHA_WITH_CARD);
            }
            mSysValueAnimator.setDuration(durationTime);
            mSysValueAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1);
            mSysValueAnimator.addUpdateListener((animation) -> {
                applySystemShortcutAlpha(animation);
            });
            animatorSet.play(mSysValueAnimator);
        }

        float[] shortcutAlphaValues;
        if (isOpening) {
            shortcutAlphaValues = new float[]{0.0f, 1.0f};
        } else {
            shortcutAlphaValues = new float[]{startShortcutAlpha, 0.0f};
        }
        final ValueAnimator mValueAnimator = ValueAnimator.ofFloat(shortcutAlphaValues);
        long durationTime;
        if (!isOpening) {
            durationTime = (long) (DURATION_CLOSE_ALPHA_WITH_CARD * startShortcutAlpha);
        } else {
            durationTime = DURATION_POPUP_ALPHA_WITH_CARD;
        }
        mValueAnimator.setDuration(durationTime);
        mValueAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1);
        mValueAnimator.addUpdateListener((animation) -> {
            applyChildrenAlpha(animation);
        });
        animatorSet.play(mValueAnimator);


        // The same alpha range and the original size go to fadeInChildViews, which adds its
        // animators to the same set.
        fadeInChildViews(this, shortcutAlphaValues, originalWidth, originalHeight, animatorSet);
        return animatorSet;

    }

    /**
     * Scale-and-fade animator for popups without a card preview. The pivot sits at the target side
     * so the popup grows out of, and shrinks into, the pressed item. Any sub-menu window is
     * scaled, faded and moved onto the popup during close.
     */
    public AnimatorSet getOpenCloseAnimatorWithoutPendingCard(boolean isOpening, int staggerIndex, int staggerCount,
                                                              int duration, int originalWidth, int originalHeight,
                                                              Interpolator interpolator) {
        AnimatorSet animatorSet = new AnimatorSet();
        float endAlpha = isOpening ? 1.0f : 0.0f;
        float endScale = isOpening ? 1.0f : 0.0f;
        // The popup starts collapsed and transparent so the first frame does not flash at full
        // size.
        if (isOpening) {
            setScaleX(0.0f);
            setScaleY(0.0f);
            setAlpha(0.0f);
        }
        setPivotX(calculatePivotX());
        int pivotY;
        // Above: the pivot Y is the target top minus the arrow offset and top padding, capped at
        // the popup height so it stays at or above the bottom edge. Below: the pivot is the top
        // edge, next to the target.
        if (this.mIsAboveIcon) {
            int arrowVerticalOffset = getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding);
            int shortcutDistanceFromTopPadding =
                    getResources().getDimensionPixelSize(R.dimen.popup_shortcut_distance_from_top_padding);
            pivotY = mTempRect.top - arrowVerticalOffset - shortcutDistanceFromTopPadding;
            if (pivotY > getMeasuredHeight()) {
                pivotY = getMeasuredHeight();
            }
        } else {
            pivotY = 0;
        }
        setPivotY(pivotY);
        COUIPopupListWindow subPopWindow = this.mSubPopWindow;
        View subMenuWrapper;
        // The sub-menu wrapper gets the same pivot as the popup so both scale around the same
        // point.
        if (subPopWindow != null) {
            subMenuWrapper = (RoundFrameLayout) subPopWindow.getSubMenuListView().getParent();
            subMenuWrapper.setPivotY(pivotY);
            subMenuWrapper.setPivotX(getPivotX());
            LogUtils.d(TAG, "getOpenCloseAnimatorWithoutPendingCard : isOpening = " + isOpening
                    + ", subMenuWrapper. PivotX = " + subMenuWrapper.getPivotX()
                    + ", subMenuWrapper. PivotY = " + subMenuWrapper.getPivotY());
        } else {
            subMenuWrapper = null;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getOpenCloseAnimatorWithoutPendingCard : isOpening = " + isOpening
                    + ", current PivotX = " + getPivotX() + ", current PivotY = " + getPivotY());
        }
        FloatProperty scaleProperty = LauncherAnimUtils.SCALE_PROPERTY;
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, scaleProperty, endScale);
        Property alphaProperty = View.ALPHA;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, alphaProperty, endAlpha);
        // Fast close swaps in the fast duration for alpha here and for scale below.
        alphaAnimator.setDuration(mFastClose ? mFastDuration : DURATION_POPUP_ALPHA);
        if (isOpening) {
            scaleAnimator.setDuration(DURATION_POPUP_OPEN_SCALE);
            scaleAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_3);
            alphaAnimator.setInterpolator(Interpolators.MOVE_EASE_INTERPOLATOR);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        } else {
            // On close the scroll frame background is set to the popup_container_background
            // drawable before scaling down.
            if (mAllPopupShortcutContainer != null) {
                mAllPopupShortcutContainer.setBackgroundResource(R.drawable.popup_container_background);
            }
            scaleAnimator.setDuration(mFastClose ? mFastDuration : DURATION_POPUP_SCALE);
            animatorSet.setInterpolator(mFastClose ? Interpolators.EASE_INTERPOLATOR : Interpolators.MOVE_EASE_INTERPOLATOR);
            if (subMenuWrapper != null) {
                ObjectAnimator subMenuScaleAnimator = ObjectAnimator.ofFloat(subMenuWrapper, scaleProperty, endScale);
                ObjectAnimator subMenuAlphaAnimator = ObjectAnimator.ofFloat(subMenuWrapper, alphaProperty, endAlpha);
                subMenuScaleAnimator.setDuration(DURATION_POPUP_SCALE);
                subMenuAlphaAnimator.setDuration(DURATION_POPUP_ALPHA);
                // The sub-menu window is dismissed at once when its fade ends, so it does not stay
                // on screen at zero alpha.
                subMenuAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        OplusPopupContainerWithArrow.this.mSubPopWindow.dismissImmediately();
                        super.onAnimationEnd(animation);
                    }
                });
                int[] popupLocation = new int[2];
                getLocationOnScreen(popupLocation);
                int[] subMenuLocation = new int[2];
                subMenuWrapper.getLocationOnScreen(subMenuLocation);
                // Moves the sub-menu by the vertical screen distance between it and the popup. On
                // an expanded foldable it also moves horizontally.
                ObjectAnimator subMenuTranslationYAnimator = ObjectAnimator.ofFloat(subMenuWrapper, "translationY",
                        0.0f, popupLocation[1] - subMenuLocation[1]);
                subMenuTranslationYAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
                subMenuTranslationYAnimator.setDuration(DURATION_POPUP_SCALE);
                calculateOverlap(this, this.mSubPopWindow.getSubMenuListView());
                if (ScreenUtils.isFoldScreenExpanded()) {
                    animatorSet.playTogether(scaleAnimator, alphaAnimator, subMenuScaleAnimator, subMenuAlphaAnimator,
                            subMenuTranslationYAnimator, ObjectAnimator.ofFloat(subMenuWrapper, "translationX",
                                    0.0f, popupLocation[0] - subMenuLocation[0]));
                } else {
                    animatorSet.playTogether(scaleAnimator, alphaAnimator, subMenuScaleAnimator, subMenuAlphaAnimator,
                            subMenuTranslationYAnimator);
                }
                // This early return keeps the main scale and alpha animators from being added to
                // the set a second time.
                return animatorSet;
            }
        }
        animatorSet.playTogether(scaleAnimator, alphaAnimator);
        return animatorSet;
    }

    public PendingCardContainer getPendingCardContainer() {
        return this.mPendingCardContainer;
    }

    public PopupBlurView getPopBlurView() {
        return this.mPopBlurView;
    }

    /**
     * −1 while closed, 1 with a card preview, 0 otherwise.
     */
    public int getShortcutType() {
        if (!this.mIsOpen) {
            return -1;
        }
        if (this.mNeedShowCardPreview) {
            return 1;
        }
        return 0;
    }

    /**
     * Fills outPos with the target's bounds in drag-layer coordinates. Each pressed-view type
     * supplies its own visible content rect, so the popup lines up with the content and not with
     * padding or frames.
     */
    @Override
    public void getTargetObjectLocation(Rect outPos) {
        View originalIcon = this.mOriginalIcon;
        if (originalIcon != null) {
            getOriginalIconBounds(outPos);
        } else {
            View longPressedView = this.mLongPressedView;
            if (longPressedView instanceof IGroupView) {
                getOriginalGroupViewBounds((IGroupView) longPressedView, outPos);
            } else if (longPressedView instanceof GroupCardView) {
                ((GroupCardView) longPressedView).getCardBoundsForPopupShortCut(outPos, getPopupContainer(), this);
            } else if (longPressedView instanceof WrapWidgetViewContainer) {
                // The wrapped widget's bounds are shrunk by the resize frame's inset on each side.
                // Example: frame (10, 20, 290, 180) in a 300 × 200 view moves left +10, top +20,
                // right −10 and bottom −20.
                WrapWidgetViewContainer s = (WrapWidgetViewContainer) longPressedView;
                Rect frameBounds = s.getResizeFrameBounds();
                int viewWidth = s.getWidth();
                int viewHeight = s.getHeight();
                s.curWidgetView().getWidgetBoundsForPopupShortCut(outPos);
                outPos.left += frameBounds.left;
                outPos.top += frameBounds.top;
                outPos.right -= viewWidth - frameBounds.right;
                outPos.bottom -= viewHeight - frameBounds.bottom;
            } else if (longPressedView instanceof CustomLauncherAppWidgetHostView) {
                ((CustomLauncherAppWidgetHostView) longPressedView).getWidgetBoundsForPopupShortCut(outPos);
            } else if (longPressedView instanceof ICardView) {
                // Card views remove their reported card padding from the view rect.
                getPopupContainer().getDescendantRectRelativeToSelf(this.mLongPressedView, outPos);
                Rect padding = new Rect();
                ((ICardView) this.mLongPressedView).getCardPadding(padding);
                outPos.top += padding.top;
                outPos.left += padding.left;
                outPos.right -= padding.right;
                outPos.bottom -= padding.bottom;
            } else {
                // Shortcut containers measure their content view, but the padding removed
                // afterwards comes from the container itself.
                if (longPressedView instanceof ShortcutContainer) {
                    getPopupContainer().getDescendantRectRelativeToSelf(
                            ((ShortcutContainer) this.mLongPressedView).getContentView(), outPos);
                } else {
                    getPopupContainer().getDescendantRectRelativeToSelf(this.mLongPressedView, outPos);
                }
                View pressedView = this.mLongPressedView;
                if (pressedView != null) {
                    outPos.top += pressedView.getPaddingTop();
                    outPos.left += this.mLongPressedView.getPaddingLeft();
                    outPos.right -= this.mLongPressedView.getPaddingRight();
                    outPos.bottom -= this.mLongPressedView.getPaddingBottom();
                }
            }
        }
    }

    /**
     * Closes with animation.
     */
    public void handleClose() {
        handleClose(true);
    }

    /**
     * Inflates one system shortcut row at the index chosen by getInsertIndexForSystemShortcut and
     * binds it according to the inflated view's type. The shortcut becomes the view's tag and
     * click listener.
     */
    public void initializeSystemShortcut(int layoutId, ViewGroup container,
                                         SystemShortcut systemShortcut, View longPressedView) {
        // The divider is shown when the container already had children; a null container is
        // treated the same way.
        boolean hasExistingChildren = container == null || container.getChildCount() != 0;
        int index = getInsertIndexForSystemShortcut(container, systemShortcut);
        View systemShortcutView = inflateAndAdd(layoutId, container, index);
        if (systemShortcutView instanceof DeepShortcutView) {
            DeepShortcutView view = (DeepShortcutView) systemShortcutView;
            systemShortcut.setIconAndLabelFor(view.getIconView(), view.getBubbleText());
            systemShortcut.setRightIcon(view.getRightIconView(), view.getBubbleText());
            view.setSystemShortcut(systemShortcut);
            view.setDividerVisible(hasExistingChildren);
        } else if (systemShortcutView instanceof ImageView) {
            // Icon-only entries share a horizontal row equally through weight 1.
            if ((container instanceof LinearLayout) && (((LinearLayout) container).getOrientation() == LinearLayout.HORIZONTAL)) {
                systemShortcutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
            systemShortcut.setIconAndContentDescriptionFor((ImageView) systemShortcutView);
        } else if (systemShortcutView instanceof DeepSystemShortcutView) {
            if (mActivityContext.getDeviceProfile().config().getInv().textStyleBold) {
                ((DeepSystemShortcutView) systemShortcutView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            systemShortcut.setIconAndLabelFor((DeepSystemShortcutView) systemShortcutView);
        } else {
            // Card-drag entries get the pressed view and the click binding, then return early.
            if (systemShortcutView instanceof DeepShortcutCardDragView
                    && systemShortcut instanceof OplusBaseSystemShortcut.CardDrag) {
                DeepShortcutCardDragView view = (DeepShortcutCardDragView) systemShortcutView;
                view.setLongPressView(mLongPressedView);
                systemShortcutView.setTag(systemShortcut);
                systemShortcutView.setOnClickListener(systemShortcut);
                return;
            }
            if (systemShortcutView instanceof DeepShortcutFolderDragView
                    && systemShortcut instanceof OplusBaseSystemShortcut.BigFolderConvert) {
                DeepShortcutFolderDragView view = (DeepShortcutFolderDragView) systemShortcutView;
                view.setLongPressView(mLongPressedView);
                view.applySystemShortcut(systemShortcut);
            }
        }
        systemShortcutView.setTag(systemShortcut);
        systemShortcutView.setOnClickListener(systemShortcut);
    }

    /**
     * For app widgets, a touch over the open floating view of type 8 cancels any running popup
     * animation and is claimed, so the popup stays put while that view is touched.
     */
    @Override
    public boolean injectOnControllerInterceptTouchEvent(MotionEvent ev) {
        if (mLongPressedView instanceof AppWidgetHostView) {
            AbstractFloatingView topeOpenView =
                    AbstractFloatingView.getTopOpenViewWithType(mActivityContext, 8);
            if (topeOpenView != null
                    && mActivityContext.getDragLayer().isEventOverView(topeOpenView, ev)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "We are touching resize frame while popup showing");
                }
                if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning()) {
                    mOpenCloseAnimator.cancel();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * True when the popup's edge is at the reading start: left-aligned in LTR or right-aligned in
     * RTL.
     */
    public boolean isAlignedWithStart() {
        return (this.mIsLeftAligned && !this.mIsRtl) || (!this.mIsLeftAligned && this.mIsRtl);
    }

    public boolean isDragStarted() {
        return this.mDragStarted;
    }

    /**
     * A card preview needs card support and pending-card preview support on a full OS, then:
     * NORMAL state, no open folder, an item that is not a promise or newly installing, portrait,
     * no split screen, and a pressed view of the bubble-text subclass. Any failure returns false.
     */
    public boolean isPendingCardPreviewAvailable(ItemInfo info) {
        if (FeatureOption.isSupportCard() && !AppFeatureUtils.INSTANCE.isLightWeightOS() &&
                AppFeatureUtils.INSTANCE.isSupportPendingCardPreview()) {
            if (this.mActivityContext.getStateManager().getState() != LauncherState.NORMAL) {
                return false;
            }
            if (Folder.getOpen(this.mActivityContext) != null) {
                return false;
            }
            if ((info instanceof WorkspaceItemInfo) && ((WorkspaceItemInfo) info).isPromise()) {
                return false;
            }
            if (info.mInstallState.isNewInstallingType()) {
                return false;
            }
            if (this.mActivityContext.getDeviceProfile().config().isLandscape()) {
                return false;
            }
            if (this.mActivityContext.isInSplitScreenMode()) {
                return false;
            }
            if (this.mLongPressedView instanceof OplusBubbleTextView) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state listener is tied to the attached lifetime and removed in onDetachedFromWindow.
        this.mActivityContext.getStateManager().addStateListener(this.mPopupLauncherStateListener);
    }

    /**
     * Adds the blur-out to the close animation when this popup owns the blur, and marks popups
     * dismissed at that point. Folder icons recompute their forced dot from whether their resize
     * frame is shown.
     */
    @Override
    public void onCreateCloseAnimation(AnimatorSet anim) {
        if (mLongPressedView instanceof FlexibleFolderIcon) {
            ((FlexibleFolderIcon) mLongPressedView).forceHideDot(
                    ((FlexibleFolderIcon) mLongPressedView).mIsResizeFrameShow, true);
        }
        if (this.mPopBlurView != null && this.mRemovePopupBlurView) {
            setIsPopupDismissed(true);
            ObjectAnimator objectAnimator = this.mPopBlurView.createBlurAnim(false);
            // A title card whose wrapper is in a convert animation gets a shorter 200 ms blur-out
            // with a spring interpolator.
            if (this.mLongPressedView instanceof TitleCardView) {
                ViewParent parent = ((TitleCardView) this.mLongPressedView).getParent();
                if (parent instanceof WrapCardViewContainerBase) {
                    WrapCardViewContainerBase wrapCardViewContainerBase = (WrapCardViewContainerBase) parent;
                    if (wrapCardViewContainerBase.isInConvertAnim()) {
                        objectAnimator.setDuration(200);
                        objectAnimator.setInterpolator(new COUISpringInterpolator(0.4d, 0.0d));
                    }
                }
            }
            // Fast close shortens the blur. When it ends, it restores folder, engine card and
            // original icon visibility, and removes the desktop drag view unless switching to the
            // edit popup. It always flushes the deferred show-icon operations.
            if (mFastClose) {
                objectAnimator.setDuration(mFastDuration);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (OplusPopupContainerWithArrow.this.mLongPressedView != null) {
                            Launcher launcher = Launcher.getLauncher(OplusPopupContainerWithArrow.this.mLongPressedView.getContext());
                            if (launcher != null) {
                                OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
                                if (dragView != null) {
                                    if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof FlexibleFolderIcon) {
                                        FlexibleFolderIcon icon = (FlexibleFolderIcon) OplusPopupContainerWithArrow.this.mLongPressedView;
                                        icon.setVisibility(View.VISIBLE);
                                        icon.setIconVisible(true);
                                    }
                                    if (OplusPopupContainerWithArrow.this.mLongPressedView instanceof EngineCardView) {
                                        EngineCardView engineCardView = (EngineCardView) OplusPopupContainerWithArrow.this.mLongPressedView;
                                        if (engineCardView.supportMultiSize()) {
                                            final ViewParent parent = engineCardView.getParent();
                                            if (parent instanceof WrapCardViewContainerBase) {
                                                ((WrapCardViewContainerBase) parent).setVisibility(View.VISIBLE);
                                            }
                                        }
                                        engineCardView.setVisibility(View.VISIBLE);
                                    }
                                    if (OplusPopupContainerWithArrow.this.mOriginalIcon != null) {
                                        OplusPopupContainerWithArrow.this.mOriginalIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (!OplusPopupContainerWithArrow.this.mChangeToContainerEdit) {
                                        dragView.remove();
                                    }
                                }
                                launcher.getDragController().showOriginalIconOpsAhead();
                            }
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // At blur start, a folder's drag view detaches its content and shows it,
                        // so the folder stays drawn during the fast close.
                        if (OplusPopupContainerWithArrow.this.mLongPressedView != null && (OplusPopupContainerWithArrow.this.mLongPressedView instanceof FlexibleFolderIcon)) {
                            com.android.launcher3.Launcher launcher = Launcher.getLauncher(OplusPopupContainerWithArrow.this.mLongPressedView.getContext());
                            if (launcher != null) {
                                OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
                                if (dragView != null) {
                                    dragView.detachContentView(false);
                                    dragView.getContentView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
            // The blur-out is not played while a stack is open.
            if (Stack.getOpen(this.mActivityContext) == null) {
                anim.play(objectAnimator);
            }
        }
    }

    /**
     * Marks popups as showing, adds the blur-in unless it was handed over, adds the delete
     * indicator without reordering and hides the original icon's text while the popup is up.
     */
    @Override
    public void onCreateOpenAnimation(AnimatorSet anim) {
        setIsPopupDismissed(false);
        if (this.mPopBlurView != null && this.mAddPopupBlurView) {
            anim.play(this.mPopBlurView.createBlurAnim(true));
        }
        addDeleteBgIndicatorView(false);
        if (this.mOriginalIcon != null) {
            this.mOriginalIcon.setTextVisibility(false);
        }
    }

    /**
     * Detach normally marks popups dismissed. When this popup is switching to the edit popup and
     * the newly opened popup is of this class, the flag stays false because that popup is still
     * showing.
     */
    @Override
    public void onDetachedFromWindow() {
        this.mActivityContext.getStateManager().removeStateListener(this.mPopupLauncherStateListener);
        super.onDetachedFromWindow();
        if (this.mChangeToContainerEdit) {
            if (!(PopupContainerWithArrow.getOpen(Launcher.getLauncher(getContext())) instanceof OplusPopupContainerWithArrow)) {
                setIsPopupDismissed(true);
            } else {
                LogUtils.d(TAG, "no need change sIsPopupDismissed status");
            }
            return;
        }
        setIsPopupDismissed(true);
    }

    /**
     * After a drag, a hidden bubble icon is shown again when no restore operations were queued.
     * When they were queued and the popup is still open, the long-press shortcut exposure is
     * reported to statistics.
     */
    @Override
    public void onDragEnd() {
        super.onDragEnd();
        com.android.launcher3.Launcher launcher =
                com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && launcher.getDragController() != null) {
            boolean originalIconOpsForPop = launcher.getDragController().isAddShowOriginalIconOpsForPop();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onDragEnd addShowOriginalIconOpsForPop:" + originalIconOpsForPop);
            }
            if (!originalIconOpsForPop && this.mLongPressedView != null && (this.mLongPressedView instanceof BubbleTextView)
                    && this.mLongPressedView.getVisibility() != View.VISIBLE) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onDragEnd set mLongPressedView VISIBLE");
                }
                this.mLongPressedView.setVisibility(View.VISIBLE);
            }
            if (originalIconOpsForPop && this.mLongPressedView != null && this.mIsOpen) {
                Object tag = this.mLongPressedView.getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) tag;
                    List<ShortcutInfo> shortcutInfoList = PopupPopulator.getShortcutInfoList(launcher, info);
                    AppIconShortcutStatisticsManager.getInstance()
                            .appIconLongClickShowShortcut(shortcutInfoList, info.getTargetPackage());
                }
            }
        }
    }

    /**
     * Starts closing as soon as a real drag begins. Container removal is deferred to the drag
     * flow. In spring-loaded state the icon or folder name text fades out over 200 ms (hidden at
     * once for shortcut items), and group cards leave their long-press look.
     */
    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        boolean playTextAnim;
        OplusBubbleTextView iconView = null;
        this.mDeferContainerRemoval = true;
        if (com.android.launcher3.Launcher.getLauncher(this.mContext).isInState(LauncherState.SPRING_LOADED) && this.mIsOpen) {
            if (this.mOriginalIcon instanceof OplusBubbleTextView) {
                iconView = (OplusBubbleTextView) this.mOriginalIcon;
            } else if (this.mLongPressedView instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon icon = (FlexibleFolderIcon) this.mLongPressedView;
                iconView = (OplusBubbleTextView) icon.getFolderName();
            } else if (this.mLongPressedView instanceof GroupCardView) {
                ((GroupCardView) this.mLongPressedView).animCardAlpha(true, true);
                ((GroupCardView) this.mLongPressedView).exitLongPress();
            }
            if (iconView != null) {
                if (dragObject != null) {
                    ItemInfo dragInfo = dragObject.dragInfo;
                    playTextAnim = dragInfo != null && dragInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT ? false : true;
                } else {
                    playTextAnim = true;
                }
                if (playTextAnim) {
                    iconView.mOPlusBtvExtV2.playTextAlphaAnimation(200L, AnimationConstant.PATH_INTERPOLATOR_2, false);
                } else {
                    iconView.setTextVisibility(false);
                }
            }
        }
        // The flag is raised before handleClose so the group-card exit notice is skipped. A
        // long-click card preview closes without animation, and its flag is consumed.
        this.mStartDragClose = true;
        handleClose(!this.mIsLongClickPreviewCard);
        this.mIsLongClickPreviewCard = false;
    }

    /**
     * After the superclass handles the drop, the simple-mode first-preview marker is reset when
     * bit value 2 is set in it.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        super.onDropCompleted(target, d, success);
        if ((PendingCardContainer.getFirstCardPreviewAfterEnterSimpleMode() & 2) != 0) {
            PendingCardContainer.resetFirstCardPreviewAfterEnterSimpleMode();
        }
    }

    /**
     * Intercepts only when the gesture started in the shortcut area, no card preview is shown and
     * the current point lies outside the app shortcut row. Otherwise children get the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.mTouchDownLocation.set(event.getX(), event.getY());
        }
        if (isInShortcutArea(this.mTouchDownLocation) && !this.mNeedShowCardPreview && (this.mAppShortcutContainer == null || !new RectF(this.mAppShortcutContainer.getX(), this.mAppShortcutContainer.getY(), this.mAppShortcutContainer.getX() + this.mAppShortcutContainer.getWidth(), this.mAppShortcutContainer.getY() + this.mAppShortcutContainer.getHeight()).contains(event.getX(), event.getY()))) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * Shows the arrow only for horizontal gravity and recomputes the scale pivot after every
     * layout, because both size and position can change.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Gravity.isHorizontal(this.mGravity)) {
            this.mArrow.setVisibility(View.VISIBLE);
        }
        setPivotX(calculatePivotX());
    }

    /**
     * Any touch that started outside the shortcut area closes open popups, unless the pressed view
     * is a shortcut container in edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!(isInShortcutArea(this.mTouchDownLocation) || isEditShortCutContainer())) {
            AbstractFloatingView.closeOpenContainer(this.mActivityContext, 2);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scroll tracking starts only after opening, when the list height is final.
     */
    @Override
    public void openAnimationEnd() {
        addScrollViewListener();
    }

    /**
     * Dispatch on the pressed view: widgets first, then cards, search box and stacks, then any
     * card preview, and icon placement for everything else. The order matters because a card
     * preview is only checked for views not caught earlier.
     */
    @Override
    public void orientAboutObject() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "orientAboutObject");
        }
        if ((this.mLongPressedView instanceof AppWidgetHostView) ||
                (this.mLongPressedView instanceof WrapWidgetViewContainer)) {
            orientAboutWidget();
        } else if (
                ((this.mLongPressedView instanceof LauncherCardView) ||
                        (this.mLongPressedView instanceof BottomSearchBoxContainerView)) ||
                        (this.mLongPressedView instanceof StackGroupView)) {
            orientAboutCard();
        } else if (this.mPendingCardContainer != null) {
            orientAboutPendingCard();
        } else {
            orientAboutIcon();
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("orientAboutObject : mIsAboveIcon = ");
            sb.append(this.mIsAboveIcon);
            LogUtils.d(TAG, sb.toString());
        }
    }

    public void removeClosePopupContainerListener(OnClosePopupContainerListener listener) {
        this.mOnCloseCallbackList.remove(listener);
    }

    /**
     * Attaches and shows the populated popup. It makes the popup invisible until animateOpen,
     * resets the drag-box flag, gets a fresh blur, reverses the rows when above so the first
     * entries sit next to the target, orients the popup, hides leading dividers, reports
     * statistics and starts the open animation.
     */
    @Override
    public void reorderAndShow(int additionalVerticalMargin) {
        LogUtils.i(TAG, "reorderAndShow");
        setVisibility(View.INVISIBLE);
        this.mIsOpen = true;
        PendingCardAdapter.Companion.setMIsShowDragBox(false);
        this.mPopBlurView = PopupBlurView.getPopBlurView(this.mContext, getPopupContainer());
        if (this.mLongPressedView instanceof BottomSearchBoxContainerView) {
            this.mActivityContext.getDragLayer().bringChildToFront(this.mLongPressedView);
        }
        getPopupContainer().addView(this);
        this.mIsAboveIcon = isShortcutAboveIcon();
        // Reversal applies above the target for everything but stack groups, and the result is
        // passed to onInflationComplete.
        boolean isEditStackPermitted = this.mIsAboveIcon && !(this.mLongPressedView instanceof StackGroupView);
        if (isEditStackPermitted) {
            int childCount = this.mPopupShortcutContainer.getChildCount();
            ArrayList<View> shortcutList = new ArrayList<>(childCount);
            for (int i = 0; i < childCount; i++) {
                shortcutList.add(this.mPopupShortcutContainer.getChildAt(i));
            }
            // When both shortcut kinds exist, the first app shortcut gets zero padding and the
            // last gets bottom padding, before the system row is updated as reversed.
            if (this.mHaveAppAndSystemShortcuts) {
                int deepShortcutSize = this.mShortcuts.size();
                for (int i = 0; i < deepShortcutSize; i++) {
                    DeepShortcutView shortcutView = this.mShortcuts.get(i);
                    if (i == deepShortcutSize - 1) {
                        setDeepShortcutViewPadding(this.mShortcuts.get(0), true, true);
                        setDeepShortcutViewPadding(shortcutView, false);
                    }
                }
                updateSystemShortcuts(deepShortcutSize > 0, true);
            }
            Collections.reverse(shortcutList);
            this.mPopupShortcutContainer.removeAllViews();
            for (int i = 0; i < childCount; i++) {
                this.mPopupShortcutContainer.addView(shortcutList.get(i));
            }
            // With a card preview the top-level children (card container and scroll frame) are
            // reversed too, so the card stays next to the target.
            if (this.mNeedShowCardPreview) {
                int topChildCount = getChildCount();
                ArrayList<View> topChildren = new ArrayList<>(topChildCount);
                for (int i = 0; i < topChildCount; i++) {
                    topChildren.add(getChildAt(i));
                }
                Collections.reverse(topChildren);
                removeAllViews();
                for (int i = 0; i < topChildCount; i++) {
                    addView(topChildren.get(i));
                }
            }

        }
        orientAboutObject();
        View firstSystemEntry = null;
        View systemEntryAfterDivider = null;
        View firstAppShortcut = null;
        View entryAfterCardDrag = null;
        if (this.mSystemShortcutContainer != null) {
            View systemShortcutDividLine = this.mSystemShortcutContainer.findViewById(R.id.system_shortcut_divide);
            int dividIndex = this.mSystemShortcutContainer.indexOfChild(systemShortcutDividLine);
            // When no divide view exists, indexOfChild returns −1 and the entry at index 0 is
            // used.
            View entryAfterDivider = this.mSystemShortcutContainer.getChildAt(dividIndex + 1);
            View firstEntry = this.mSystemShortcutContainer.getChildAt(0);
            if (this.mHaveAppAndSystemShortcuts && this.mAppShortcutContainer != null) {
                firstAppShortcut = this.mAppShortcutContainer.getChildAt(0);
            }
            if (firstEntry instanceof DeepShortcutCardDragView) {
                entryAfterCardDrag = this.mSystemShortcutContainer.getChildAt(1);
            }
            firstSystemEntry = firstEntry;
            systemEntryAfterDivider = entryAfterDivider;
        } else if (this.mAppShortcutContainer != null) {
            firstAppShortcut = this.mAppShortcutContainer.getChildAt(0);
        }
        // The first entry of each group has no row above it, so its divider is hidden.
        if (systemEntryAfterDivider instanceof DeepShortcutView) {
            View dividerToHide = systemEntryAfterDivider.findViewById(R.id.divider);
            dividerToHide.setVisibility(View.INVISIBLE);
        }
        if (firstSystemEntry instanceof DeepShortcutView) {
            View divider = firstSystemEntry.findViewById(R.id.divider);
            divider.setVisibility(View.INVISIBLE);
        }
        if (firstAppShortcut instanceof DeepShortcutView) {
            View divider = firstAppShortcut.findViewById(R.id.divider);
            divider.setVisibility(View.INVISIBLE);
        }
        // The entry after the card-drag row keeps its divider, resized to the icon-text width with
        // no start margin.
        if (entryAfterCardDrag instanceof DeepShortcutView) {
            View divider = entryAfterCardDrag.findViewById(R.id.divider);
            if (divider != null) {
                ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.width = getResources().
                            getDimensionPixelSize(R.dimen.deep_shortcut_icon_text_width);
                    marginLayoutParams.setMarginStart(0);
                    divider.setLayoutParams(marginLayoutParams);
                }
            }
        }
        onInflationComplete(isEditStackPermitted);
        Object tag = this.mLongPressedView.getTag();
        if (tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            if (info.getTargetPackage() != null) {
                LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseCallMenuCount(info.getTargetPackage());
            }
        }
        animateOpen();
    }

    /**
     * Written from other code; read by onControllerInterceptTouchEvent.
     */
    public void setIsAllowControllerInterceptTouchEvent(boolean isAllowInterceptTouchEvent) {
        this.mIsAllowControllerInterceptTouchEvent = isAllowInterceptTouchEvent;
    }

    public void setSubPopWindow(MoreFunctionsPopupListWindow popWindow) {
        this.mSubPopWindow = popWindow;
    }

    /**
     * Gives the first app shortcut top padding only. It requires mShortcuts to be non-empty, which
     * holds whenever the app row exists.
     */
    @Override
    public void updateHiddenShortcuts() {
        if (this.mAppShortcutContainer == null) {
            return;
        }
        setDeepShortcutViewPadding(this.mShortcuts.get(0), true);
    }

    @Override
    public void updateNotificationHeader() {
        // The header update needs an original icon, so it is skipped for widgets, cards and other
        // non-icon targets.
        if (this.mOriginalIcon == null) {
            LogUtils.w("PopupContainerWithArrow", "updateNotificationHeader: mOriginalIcon is null.");
        } else {
            super.updateNotificationHeader();
        }
    }

    /**
     * Animated close where the resultCode is passed to the drag view's removal animation.
     */
    public static void closeOpenContainer(Launcher launcher, int resultCode) {
        closeOpenContainer(launcher, resultCode, true);
    }

    /**
     * With animate false, it calls the three-argument form with result −1 and false. That still
     * closes the popup with animation but leaves the desktop drag view in place.
     */
    public static void closeOpenContainer(Launcher launcher, boolean animate) {
        if (animate) {
            closeOpenContainer(launcher);
        } else {
            closeOpenContainer(launcher, -1, false);
        }
    }

    /**
     * Closes the popup. Some steps run even when it is already closed: dismissal is marked and the
     * drag box re-enabled before the open check. A card container can veto. Listeners are told,
     * the sub-menu is dropped on immediate close, and the pressed view's long-press decorations
     * are reset.
     */
    @Override
    public void handleClose(boolean animate) {
        // Once the IME is no longer visible, close without animation
        if (mIsShowInDrawerWithImeVisible) {
            mIsShowInDrawerWithImeVisible = false;
            WindowInsets rootWindowInsets = getRootWindowInsets();
            if (rootWindowInsets == null || !rootWindowInsets.isVisible(WindowInsets.Type.ime())) {
                animate = false;
            }
        }

        setIsPopupDismissed(true);
        PendingCardAdapter.Companion.setMIsShowDragBox(true);
        if (!this.mIsOpen) {
            LogUtils.d(TAG, "Handle close but is not open state");
            return;
        }
        PendingCardContainer pendingCardContainer = this.mPendingCardContainer;
        if (pendingCardContainer != null && !pendingCardContainer.canClosePopContainer()) {
            return;
        }

        Iterator<OnClosePopupContainerListener> it = getClosePopupContainerListeners().iterator();
        while (it.hasNext()) {
            OnClosePopupContainerListener l = it.next();
            if (l != null) {
                l.onPopupContainerClosed(this.mShortcuts, animate);
            }
        }
        if (!animate && this.mSubPopWindow != null) {
            this.mSubPopWindow.dismissImmediately();
        }
        // On immediate close, folder icons and bubble icons recompute their forced dot from their
        // resize-frame state, since no close animation will do it.
        super.handleClose(animate);
        if (!animate && this.mLongPressedView != null && (this.mLongPressedView instanceof FlexibleFolderIcon)) {
            ((FlexibleFolderIcon) this.mLongPressedView).forceHideDot(
                    ((FlexibleFolderIcon) this.mLongPressedView).mIsResizeFrameShow, true);
        }
        if (!animate && this.mLongPressedView != null && (this.mLongPressedView instanceof BubbleTextView)) {
            BubbleTextView cell = (BubbleTextView) mLongPressedView;
            cell.setForceHideDot(cell.mIsResizeFrameShow);
        }
        LogUtils.d(TAG, "handle close, mLongPressedView = " + this.mLongPressedView + " mDragStarted:" + this.mDragStarted);
        if (this.mLongPressedView == null) {
            return;
        }
        this.mLongPressedView.requestFocus();
        if (this.mLongPressedView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) this.mLongPressedView).removeDeleteBgIndicatorView();
        }

        // All cards leave long-press mode, title cards lose their popup item and group cards clear
        // their shortcut list, whether or not a drag started.
        LauncherCardUtil.notifyCardsExitLongPress();
        if (this.mLongPressedView instanceof TitleCardView) {
            ((TitleCardView) this.mLongPressedView).setCardPopupItem(null);
        }
        if (this.mLongPressedView instanceof GroupCardView) {
            ((GroupCardView) this.mLongPressedView).clearSystemShortCutList();
        }
        // Group cards and stack groups animate back only when no drag took over. Stacks do so only
        // in NORMAL state.
        if (!this.mDragStarted && (this.mLongPressedView instanceof GroupCardView)) {
            ((GroupCardView) this.mLongPressedView).animCardAlpha(true, false);
            ((GroupCardView) this.mLongPressedView).animBg(false);
            ((GroupCardView) this.mLongPressedView).getLongPressObserver().setValue(false);
        }
        if (!this.mDragStarted && this.mLongPressedView instanceof StackGroupView
                && this.mActivityContext.isInState(LauncherState.NORMAL)) {
            ((StackGroupView) this.mLongPressedView).getIndicatorHelper().hideBgAndIndicator(animate);
        }
        // With a locked layout no drag can start, so bubble icons are shown again right away.
        if (this.mLongPressedView instanceof BubbleTextView) {
            if (LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(this.mContext)) {
                this.mLongPressedView.setVisibility(View.VISIBLE);
            }
        }
        // An open widget resize frame receives the outside ACTION_DOWN that closed the popup.
        AbstractFloatingView topeOpenView = AbstractFloatingView.getTopOpenView(this.mActivityContext);
        if (topeOpenView != null && (topeOpenView instanceof AppWidgetResizeFrame)) {
            ((AppWidgetResizeFrame) topeOpenView).handleCloseWithPopupContainer(this.mMotionEvent);
        }
        if (GroupCardView.getAttachedInstance() != null && !this.mStartDragClose && (this.mLongPressedView instanceof
                GroupCardView)) {
            GroupCardView.getAttachedInstance().notifyCardState("LongClickExit");
        }
        this.mStartDragClose = false;
    }

    /**
     * On ACTION_DOWN, touches over any child, the card list's active area or the card pin go to
     * the superclass. Any other touch closes the popup, clears the widget finger-press list and is
     * consumed, except for custom widget hosts, whose touch continues to the superclass.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        if (!this.mIsAllowControllerInterceptTouchEvent) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent, mIsAllowControllerInterceptTouchEvent = false");
            return false;
        }
        int count;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            BaseDragLayer container = getPopupContainer();
            int i = 0;
            while (true) {
                count = getChildCount();
                if (i >= count) {
                    break;
                }
                View child = getChildAt(i);
                if ((child instanceof PendingCardContainer)) {
                    PendingCardContainer cardContainer = (PendingCardContainer) child;
                    if (cardContainer.getPendingCardRV().isEventOverActivityArea(container, ev) || isEventOverActivityArea(ev, cardContainer)) {
                        return super.onControllerInterceptTouchEvent(ev);
                    }
                } else if (container.isEventOverView(child, ev)) {
                    return super.onControllerInterceptTouchEvent(ev);
                }
                i++;
            }

            this.mMotionEvent = ev;
            close(true);
            WidgetFilter.Companion.getFingerPressList().clear();
            if (!(this.mLongPressedView instanceof CustomLauncherAppWidgetHostView)) {
                TouchLogger.Companion.getINSTANCE().debug(ev.getAction(), "TouchIntercept::" + TAG,
                        "onControllerInterceptTouchEvent had intercepted and mLongPressedView is not instanceof CustomLauncherAppWidgetHostView");
                return true;
            }
        }
        return super.onControllerInterceptTouchEvent(ev);
    }

    /**
     * Splits the enabled shortcuts into typed buckets, shows nothing when there is nothing to
     * show, and otherwise inflates the preview, the scroll frame and the shortcut rows, then calls
     * reorderAndShow. Returns true once shown; for app icons it also queues a model-thread update
     * of shortcuts and notifications.
     */
    public boolean populateAndShow(
            View originalIcon,
            List<ShortcutInfo> shortcutInfoList,
            int numNotifications,
            List<NotificationKeyData> notificationKeys,
            List<SystemShortcut> shortcuts,
            List<SystemShortcut> systemShortcuts
    ) {
        this.mNumNotifications = notificationKeys.size();
        List<SystemShortcut> popShortcuts = new ArrayList<>();
        List<SystemShortcut> popSysShortcuts = new ArrayList<>();
        List<SystemShortcut> newItemShortcuts = new ArrayList<>();
        List<SystemShortcut> cardDragShortcuts = new ArrayList<>();
        List<SystemShortcut> cardAddShortcuts = new ArrayList<>();
        List<SystemShortcut> folderDragShortcuts = new ArrayList<>();
        List<Object> featureShortcuts = new ArrayList<>();
        if (!shortcuts.isEmpty()) {
            // Disabled shortcuts are dropped. MoveCategory is held back to be inserted later, and
            // new-window, card-drag, card-add and folder-convert shortcuts each go to their own
            // list; the rest go to the main list. Theme-widget and search-box exposures are
            // reported as they are seen.
            for (SystemShortcut shortcut : shortcuts) {
                if (shortcut.isEnabled()) {
                    if (shortcut instanceof OplusBaseSystemShortcut.MoveCategory) {
                        popSysShortcuts.add(shortcut);
                    } else {
                        if (shortcut instanceof OplusBaseSystemShortcut.ThemeMarketAreaWidgetEdit) {
                            WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "edit");
                        }
                        if (shortcut instanceof OplusBaseSystemShortcut.ThemeMarketAreaWidgetReplace) {
                            WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "change");
                        }
                        if (shortcut instanceof OplusBaseSystemShortcut.AppOpenNewWindow) {
                            newItemShortcuts.add(shortcut);
                        } else if (shortcut instanceof OplusBaseSystemShortcut.CardDrag) {
                            cardDragShortcuts.add(shortcut);
                        } else if (shortcut instanceof OplusBaseSystemShortcut.CardAdd) {
                            cardAddShortcuts.add(shortcut);
                        } else if (shortcut instanceof OplusBaseSystemShortcut.BigFolderConvert) {
                            folderDragShortcuts.add(shortcut);
                        } else if (shortcut instanceof OplusBaseSystemShortcut.BigFolderConvert) {
                            folderDragShortcuts.add(shortcut);
                        }else {
                            if (shortcut instanceof OplusBaseSystemShortcut.CustomizeSearchBoxAppearance) {
                                WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "appearance");
                            }
                            if (shortcut instanceof OplusBaseSystemShortcut.CustomizeSearchBoxAppearanceSetting) {
                                WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "setting");
                            }
                            popShortcuts.add(shortcut);
                        }
                    }
                }
            }
        }
        this.mLongPressedView = originalIcon;
        ItemInfo itemInfo = (ItemInfo) originalIcon.getTag();
        if (isPendingCardPreviewAvailable(itemInfo)) {
            featureShortcuts.addAll(PendingCardContainer.getCardConfigListForIcon(itemInfo));
        }
        // Card-drag, folder-convert and move-category entries are not counted. Example: shortcut
        // count 0, no notifications and two main shortcuts give 2, so the popup is shown.
        int systemShortcutCounts = numNotifications + mNumNotifications + popShortcuts.size() +
                newItemShortcuts.size() + cardAddShortcuts.size() + featureShortcuts.size();
        if (systemShortcutCounts <= 0) {
            return false;
        }
        if (originalIcon instanceof BubbleTextView) {
            this.mOriginalIcon = (BubbleTextView) originalIcon;
        }
        this.mPopupShortcutContainer = this;

        // The preview container must be inflated first so it becomes child 0, ahead of the scroll
        // frame.
        this.mNeedShowCardPreview = featureShortcuts.size() > 0 && this.mLongPressedView instanceof OplusBubbleTextView;
        if (this.mNeedShowCardPreview) {
            this.mPendingCardContainer = (PendingCardContainer) inflateAndAdd(R.layout.pending_card_container, this);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "populateAndShow mPendingCardContainer " + this.mPendingCardContainer);
            }
            PendingCardContainer pendingCardContainer = this.mPendingCardContainer;
            if (pendingCardContainer != null) {
                pendingCardContainer.initCardPager(this, itemInfo);
            }
        }

        mAllPopupShortcutContainer =
                (FrameLayout) inflateAndAdd(R.layout.popup_shortcut_scroll_container, this);

        // Use an opaque background color
        if ((PlatformLevelUtils.isAnimationLevelValid() && !PlatformLevelUtils.isAnimationLevel(1))
                || AppFeatureUtils.INSTANCE.isLightWeightOS()) {
            Drawable bgDrawable = mAllPopupShortcutContainer.getBackground();
            if (bgDrawable instanceof GradientDrawable) {
                ((GradientDrawable) bgDrawable).setColor(ColorUtils.removeOpacity(getContext().getColor(R.color.launcher_deep_shortcut_bg_color)));
            }
        }

        // Clips the scroll frame to a smooth rounded rect with the theme's couiRoundCornerM
        // radius; a null outline is ignored.
        mAllPopupShortcutContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if( outline == null) {
                    return;
                }

                TypedValue typedValue = new TypedValue();
                mContext.getTheme().resolveAttribute(com.android.launcher3.R.attr.couiRoundCornerM, typedValue,
                        true);
                float cornerValue = typedValue.getDimension(mContext.getResources().getDisplayMetrics());
                OplusOutlineAdapter adapter = new OplusOutlineAdapter(outline, 1);
                Rect rect = new Rect();
                rect.set(0, 0, view.getWidth() , view.getHeight());
                adapter.setSmoothRoundRect(rect, cornerValue);
            }
        });
        mAllPopupShortcutContainer.setClipToOutline(true);
        mAllPopupShortcutContainer.invalidateOutline();

        this.mPopupShortcutContainer = (LinearLayout) mAllPopupShortcutContainer.findViewById(R.id.popup_shortcut_container);
        this.mIsShowGuideScrollAnima =
                OplusSharedPreferenceHelper.getInstance(this.mContext).getBooleanPref(POPUP_SHORTCUT_SHOW_GUIDE, true);

        // App shortcut rows need both shortcut infos and a positive count in numNotifications.
        // Each row shows the long label when it fits the text width minus the text padding, else
        // the short label. Example: 200 px width and 24 px padding leave 176, so a 190 px long
        // label falls back to the short one.
        if (shortcutInfoList.size() > 0 && numNotifications > 0) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "populateAndShow : shortcutInfoList.size() = " + shortcutInfoList.size());
            }
            int textWidth = getResources().getDimensionPixelSize(R.dimen.deep_shortcut_icon_text_width);
            mAppShortcutContainer = (LinearLayout) inflateAndAdd(R.layout.system_shortcut_icon_text_container,
                    this.mPopupShortcutContainer);
            for (int j = 0; j < shortcutInfoList.size(); j++) {
                DeepShortcutView s = (DeepShortcutView) inflateAndAdd(
                        R.layout.oplus_deep_shortcut, this.mAppShortcutContainer);
                ShortcutInfo si = shortcutInfoList.get(j);
                CharSequence longLabel = si.getLongLabel();
                int shortcutAvailWidth = textWidth
                        - s.getBubbleText().getTotalPaddingLeft() - s.getBubbleText().getTotalPaddingRight();
                boolean enoughSpaceForLabel = !TextUtils.isEmpty(longLabel)
                        && s.getBubbleText().getPaint().measureText(longLabel.toString()) <= shortcutAvailWidth;
                s.getBubbleText().setText(enoughSpaceForLabel ? longLabel : si.getShortLabel());
                this.mShortcuts.add(s);
            }
            updateHiddenShortcuts();
            if (!popShortcuts.isEmpty()) {
                inflateAndAdd(R.layout.system_app_shortcut_divide_line, mPopupShortcutContainer);
            }
        }

        // The systemShortcuts list (the stack-item shortcuts from showForIcon) gets its own row,
        // with the same bucketing. Only the plain bucket is inflated here.
        if (!systemShortcuts.isEmpty()) {
            mSystemShortcutContainer = (LinearLayout) inflateAndAdd(R.layout.system_shortcut_icon_text_container,
                        this.mPopupShortcutContainer);

            List<SystemShortcut> shortcutsInFolder = new ArrayList<>();
            List<SystemShortcut> newItemShortcutsInFolder = new ArrayList<>();
            List<SystemShortcut> cardDragShortcutsInFolder = new ArrayList<>();
            List<SystemShortcut> cardAddShortcutsInFolder = new ArrayList<>();
            List<SystemShortcut> folderDragShortcutsInFolder = new ArrayList<>();
            for (SystemShortcut shortcut : systemShortcuts) {
                if (!shortcut.isEnabled()) {
                    continue;
                }
                if (shortcut instanceof OplusBaseSystemShortcut.ThemeMarketAreaWidgetEdit) {
                    WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "edit");
                }
                if (shortcut instanceof OplusBaseSystemShortcut.ThemeMarketAreaWidgetReplace) {
                    WidgetCardStatisticsManager.getInstance().statShortcutExposureEvent(originalIcon, "change");
                }
                if (shortcut instanceof OplusBaseSystemShortcut.AppOpenNewWindow) {
                    newItemShortcutsInFolder.add(shortcut);
                } else if (shortcut instanceof OplusBaseSystemShortcut.CardDrag) {
                    cardDragShortcutsInFolder.add(shortcut);
                } else if (shortcut instanceof OplusBaseSystemShortcut.CardAdd) {
                    cardAddShortcutsInFolder.add(shortcut);
                } else if (shortcut instanceof OplusBaseSystemShortcut.BigFolderConvert) {
                    folderDragShortcutsInFolder.add(shortcut);
                } else {
                    shortcutsInFolder.add(shortcut);
                }
            }

            if (!shortcutsInFolder.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "populateAndShow : systemShortcutsInStackGroup.size() = " + shortcutsInFolder.size());
                }
                for (SystemShortcut shortcut : shortcutsInFolder) {
                    initializeSystemShortcut(R.layout.oplus_deep_shortcut, this.mSystemShortcutContainer, shortcut,
                            originalIcon);
                }
            }

            // The divider goes in only if a main list follows and this row really received
            // entries.
            if (!popShortcuts.isEmpty() && this.mSystemShortcutContainer != null && this.mSystemShortcutContainer.getChildCount() > 0) {
                inflateAndAdd(R.layout.system_app_shortcut_divide_line, mPopupShortcutContainer);
            }
        }
        if (!popShortcuts.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "populateAndShow : systemShortcuts.size() = " + popShortcuts.size());
            }
            // mSystemShortcutContainer now refers to this new row, so later updates and animations
            // apply to it.
            this.mSystemShortcutContainer = (LinearLayout) inflateAndAdd(R.layout.system_shortcut_icon_text_container,
                    this.mPopupShortcutContainer);
            // The app-plus-system flag depends on the count passed as numNotifications, not on
            // whether the app row was inflated.
            if (numNotifications > 0) {
                this.mHaveAppAndSystemShortcuts = true;
            }

            // 固定新增三个排在上方的快捷方式
            if (cardDragShortcuts.size() > 0) {
                initializeSystemShortcut(R.layout.oplus_deep_shortcut_card_drag, this.mSystemShortcutContainer,
                        cardDragShortcuts.get(0), originalIcon);
            }
            if (!cardAddShortcuts.isEmpty()) {
                initializeSystemShortcut(R.layout.oplus_deep_shortcut_card_add, this.mSystemShortcutContainer,
                        cardAddShortcuts.get(0), originalIcon);
            }
            if (folderDragShortcuts.size() > 0) {
                initializeSystemShortcut(R.layout.oplus_deep_shortcut_folder_drag, this.mSystemShortcutContainer,
                        folderDragShortcuts.get(0), originalIcon);
            }

            int moreFunIndex = -1;
            boolean containsMoreFunShortcut = false;
            int uninstallIndex = -1;
            boolean containsUninstallShortcut = false;

            // Records the positions of the MordFunctions and uninstall entries so the
            // move-category entry can be placed before them.
            for (int i = 0; i < popShortcuts.size(); i++) {
                SystemShortcut shortcut = popShortcuts.get(i);
                if (shortcut instanceof OplusBaseSystemShortcut.MordFunctions) {
                    moreFunIndex = i;
                    containsMoreFunShortcut = true;
                } else if (shortcut instanceof OplusBaseSystemShortcut.AppUninstall) {
                    uninstallIndex = i;
                    containsUninstallShortcut = true;
                }
            }

            // 将移动分类快捷方式排在卸载或更多功能之前
            if (!popSysShortcuts.isEmpty()) {
                SystemShortcut<?> shortcut = popSysShortcuts.get(0);
                // Only the first move-category shortcut is used. It goes before uninstall, else
                // before MordFunctions, else at the end. Example: [A, Uninstall, More] becomes [A,
                // Move, Uninstall, More].
                if (containsUninstallShortcut && uninstallIndex >= 0) {
                    popShortcuts.add(uninstallIndex, shortcut);
                } else if (containsMoreFunShortcut && moreFunIndex >= 0) {
                    popShortcuts.add(moreFunIndex, shortcut);
                } else {
                    popShortcuts.add(shortcut);
                }
            }

            for (SystemShortcut shortcut : popShortcuts) {
                initializeSystemShortcut(R.layout.oplus_deep_shortcut, this.mSystemShortcutContainer, shortcut,
                        originalIcon);
                // Shortcuts flagged for it get a divider after them, such as the title card's
                // extra shortcut.
                if (shortcut.isAddDivideLine()) {
                    inflateAndAdd(R.layout.system_shortcut_divide_line, mSystemShortcutContainer);
                }
            }

            // Only the first new-window shortcut is shown, in a nested row after a spacer.
            if (!newItemShortcuts.isEmpty()) {
                // Container to add a little bit of padding between system and default shortcuts
                inflateAndAdd(R.layout.shortcut_containers_space, this.mSystemShortcutContainer);
                ViewGroup container = (ViewGroup) inflateAndAdd(R.layout.system_shortcut_icon_text_container,
                        this.mSystemShortcutContainer);
                initializeSystemShortcut(R.layout.oplus_deep_shortcut, container, newItemShortcuts.get(0),
                        originalIcon);
            }
            updateSystemShortcuts(numNotifications > 0, false);
        }

        reorderAndShow(0);
        setAccessibilityPaneTitle(getTitleForAccessibility());
        setLayoutTransition(new LayoutTransition());
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "populateAndShow : mLongPressedView = " + this.mLongPressedView);
        }
        if ((GroupCardView.getAttachedInstance() != null) && (this.mLongPressedView instanceof
                GroupCardView)) {
            GroupCardView.getAttachedInstance().notifyCardState("JoinLongClick");
        }
        // Non-icon targets are done. Deep-shortcut items skip the update too.
        if (!(this.mLongPressedView instanceof BubbleTextView) && !(this.mLongPressedView instanceof ShortcutContainer)) {
            return true;
        }
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            return true;
        }
        // Queued at the front of the model executor with a main-thread handler, so the visible
        // shortcuts and notification keys are refreshed soon after showing.
        OplusExecutors.getMODEL_EXECUTOR().getHandler().postAtFrontOfQueue(PopupPopulator
                .createUpdateRunnable(this.mActivityContext, itemInfo,
                        new Handler(Looper.getMainLooper()), this, mShortcuts, notificationKeys));
        return true;
    }

    /**
     * Entry point for a long press. It returns the shown popup, or null when nothing can be shown
     * or another popup is already open and this is not an edit switch.
     */
    public static PopupContainerWithArrow showForIcon(View icon) {
        if (icon == null) {
            return null;
        }
        ItemsRippleAnimator.endIfPlaying();
        Launcher launcher = Launcher.getLauncher(icon.getContext());
        boolean isShortcutContainer = icon instanceof ShortcutContainer;
        boolean isEditing = isShortcutContainer
                && ShortcutContainer.ContainerState.EDITING.equals(((ShortcutContainer) icon).getState());
        ArrowPopup openPopup = PopupContainerWithArrow.getOpen(launcher);
        PopupBlurView popBlurView = null;
        // An open popup blocks a new one, except when the pressed view is a shortcut container in
        // edit mode. Then the old popup hands over its blur, is told not to remove it, is marked
        // as changing to edit and closes with animation.
        if (openPopup != null) {
            if (!isEditing) {
                icon.clearFocus();
                return null;
            }
            if (openPopup instanceof OplusPopupContainerWithArrow) {
                OplusPopupContainerWithArrow openContainer = (OplusPopupContainerWithArrow) openPopup;
                popBlurView = openContainer.mPopBlurView;
                openContainer.mRemovePopupBlurView = false;
            }
            openPopup.setChangeToContainerEdit(true);
            openPopup.animateClose();
        }
        if (icon.getTag() instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) icon.getTag();
            if (GeneralCustomizer.INSTANCE.isOperatorPlaceHolderItem(icon.getContext(), itemInfo)) {
                return null;
            }
            VibrationUtils.vibrate(launcher, 69, 50L);
            LayoutInflater inflater = LayoutInflater.from(launcher);
            // Inflated without attaching; reorderAndShow or showEditPopupContainer adds it to the
            // drag layer.
            OplusPopupContainerWithArrow container = (OplusPopupContainerWithArrow) inflater.inflate(
                    R.layout.oplus_popup_container, launcher.getDragLayer(), false);
            container.configureForLauncher(launcher);
            PopupDataProvider popupDataProvider = launcher.getPopupDataProvider();
            int shortcutCount;
            // Items matching the NoBadgeShortcutHelper check count as one shortcut; others use the
            // data provider's count.
            if (NoBadgeShortcutHelper.INSTANCE.isHeytapMarketPopupShortcutItem(itemInfo,
                    popupDataProvider.getShortcutCountForItem(icon.getContext(), itemInfo))) {
                shortcutCount = 1;
            } else {
                shortcutCount = popupDataProvider.getShortcutCountForItem(icon.getContext(), itemInfo);
            }
            itemInfo.mAddShortcutCount = shortcutCount;
            List<NotificationKeyData> notificationKeys = popupDataProvider.getNotificationKeysForItem(itemInfo);
            List<ShortcutInfo> shortcutInfoList = PopupPopulator.getShortcutInfoList(container.mActivityContext,
                    (ItemInfo) icon.getTag());
            // Packages that may add icons to the launcher record the real shortcut list size
            // instead.
            if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(itemInfo.getTargetPackage())) {
                itemInfo.mAddShortcutCount = shortcutInfoList.size();
            }
            List<SystemShortcut> stackGroupShortcuts = new ArrayList<>();
            if (isShortcutContainer) {
                ShortcutContainer.ContainerState editingState = ShortcutContainer.ContainerState.EDITING;
                ShortcutContainer shortcutContainer = (ShortcutContainer) icon;
                if (editingState.equals(shortcutContainer.getState())) {
                    inflater.inflate(R.layout.popup_feature_shortcut_edit_container, container, true);
                    VHPageScrollRecyclerView recyclerView =
                            (VHPageScrollRecyclerView) container.findViewById(R.id.page_recyclerview);
                    COUIPageIndicator2 indicator = (COUIPageIndicator2) container.findViewById(R.id.edit_page_indicator);
                    // Three shortcuts per page
                    int pageCount = (shortcutInfoList.size() + 2) / 3;
                    if (pageCount > 1) {
                        indicator.setDotsCount(pageCount);
                        indicator.setVisibility(View.VISIBLE);
                        recyclerView.setPageAdapter(new VHPageScrollRecyclerView.PageAdapter() {
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Passes the position and offset through to the indicator.
                                indicator.c(position, positionOffset);
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Passes the selected page through to the indicator.
                                indicator.b(position);
                            }
                        });
                    }
                    TextView tipsAdd = (TextView) container.findViewById(R.id.tips_add);
                    TextView tipsRemove = (TextView) container.findViewById(R.id.tips_remove);
                    recyclerView.setAdapter(new FeatureShortcutEditAdapter(
                            PopupPopulator.filterShortcutsForClusterIcon(shortcutInfoList),
                            icon.getContext(), container, shortcutContainer, tipsAdd, tipsRemove));
                    container.addClosePopupContainerListener(shortcutContainer);
                    // A handed-over blur is already showing, so the edit popup must not animate
                    // another blur-in.
                    if (popBlurView != null) {
                        container.mAddPopupBlurView = false;
                    }
                    container.mPopBlurView = popBlurView;
                    container.showEditPopupContainer(icon);
                    return container;
                }
            }
            ArrayList<SystemShortcut> shortcuts = new ArrayList<>();
            // Stack groups take their shortcuts from the visible item, or from the first content
            // item when none is visible. These go to populateAndShow as the systemShortcuts list.
            if (itemInfo instanceof StackInfo && icon instanceof StackGroupView) {
                StackInfo stackInfo = (StackInfo) itemInfo;
                ItemInfo visibleItemInfoInGroup = stackInfo.getVisibleItemInfoInGroup();
                if (visibleItemInfoInGroup == null && stackInfo.getContentsSize() >= 1
                        && stackInfo.getContents().get(0) != null) {
                    visibleItemInfoInGroup = stackInfo.getContents().get(0);
                }
                View visibleItemViewInGroup = ((StackGroupView) icon).getVisibleItemViewInGroup();
                if (visibleItemInfoInGroup != null) {
                    final ItemInfo stackItemInfo = visibleItemInfoInGroup;
                    stackGroupShortcuts = launcher.getSupportedShortcuts()
                            .map(factory -> createStackItemShortcut(launcher, stackItemInfo, visibleItemViewInGroup, factory))
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());
                }
            }
            boolean isGroupCard = icon instanceof GroupCardView;
            // Group cards take the removal scheme only when enabled, else 0. Their shortcut list
            // comes from the attached instance or is built from the card; factory shortcuts are
            // added only when that list is non-empty.
            if (isGroupCard && GroupCardView.getAttachedInstance() != null) {
                List<SystemShortcut<Launcher>> systemShortCutList = GroupCardView.getAttachedInstance()
                        .getSystemShortCutList();
                if (SupportGCRemoveUtils.gcRemoveEnable) {
                    SupportGCRemoveUtils.tempGcRemoveScheme = SupportGCRemoveUtils.gcRemoveScheme;
                } else {
                    SupportGCRemoveUtils.tempGcRemoveScheme = 0;
                }
                if (systemShortCutList.isEmpty()) {
                    GroupCardView groupCardView = (GroupCardView) icon;
                    systemShortCutList = LauncherCardUtil.getUsSystemShortCuts(groupCardView, itemInfo, launcher,
                            groupCardView.getPoupItems());
                }
                if (!systemShortCutList.isEmpty()) {
                    shortcuts.addAll(systemShortCutList);
                    shortcuts.addAll(launcher.getSupportedShortcuts()
                            .map(factory -> createGroupCardShortcut(launcher, itemInfo, icon, factory))
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList()));
                } else {
                    LogUtils.w(TAG, "shortcutsList is empty, don't add item");
                }
            } else {
                // A title card that handles its own touches may add one extra shortcut, marked to
                // get a divider after it.
                if (icon instanceof TitleCardView) {
                    TitleCardView titleCardView = (TitleCardView) icon;
                    if (titleCardView.isCardWillHandleTouchEvent()) {
                        SystemShortcut<Launcher> extraSystemShortCutFromCard = LauncherCardUtil.getExtraSystemShortCutFromCard(
                                launcher, titleCardView.getCard(), itemInfo, icon, titleCardView.getCardPopupItemMsg());
                        if (extraSystemShortCutFromCard != null) {
                            extraSystemShortCutFromCard.setAddDivideLine(Boolean.TRUE);
                            shortcuts.add(extraSystemShortCutFromCard);
                        }
                    }
                }
                shortcuts.addAll(launcher.getSupportedShortcuts()
                        .map(factory -> createItemShortcut(launcher, itemInfo, icon, factory))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()));
            }
            boolean result = container.populateAndShow(icon, shortcutInfoList, shortcutCount, notificationKeys,
                    shortcuts, stackGroupShortcuts);
            // When nothing was shown, the container is still returned for cards and widgets whose
            // removal is disabled, and always for group cards. Otherwise the caller gets null.
            if (!result) {
                LogUtils.i(TAG, "result is false, don't set popup");
                if (CustomWidgetHelper.getInstance().isDisableRemoveCard(itemInfo)
                        || CustomWidgetHelper.getInstance().isDisableRemoveWidget(itemInfo, launcher)) {
                    return container;
                }
            } else {
                setIsPopupDismissed(false);
            }
            if (isGroupCard) {
                return container;
            }
            return result ? container : null;
        }
        if (icon.getTag() == null) {
            LogUtils.w(TAG, "showForIcon item == null, return");
        } else {
            LogUtils.w(TAG, "icon.getTag() is type: " + String.valueOf(icon.getTag().getClass())
                    + ", but ItemInfo is needed");
        }
        return null;
    }

    /**
     * Called by handleClose with the app shortcut views and whether the close animates.
     */
    public interface OnClosePopupContainerListener {
        void onPopupContainerClosed(List<DeepShortcutView> list, boolean needAnim);
    }

    /**
     * Always closes the popup with animation. The boolean only decides whether the desktop drag
     * view is removed with the given result code, and show-icon operations are flushed either way.
     */
    public static void closeOpenContainer(Launcher launcher, int resultCode, boolean immediate) {
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().clearAnimatedView();
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getOpenView(launcher, 2);
        if (topOpenView != null) {
            topOpenView.close(true);
        }
        if (immediate) {
            OplusDragView dragView = (OplusDragView) launcher.findViewById(R.id.desktop_drag_view);
            if (dragView != null) {
                dragView.removeWithAnim(resultCode);
            }
        }
        launcher.getDragController().showOriginalIconOpsAhead();
    }

    /**
     * Two-argument form: top or bottom padding, not in system-shortcut mode.
     */
    private void setDeepShortcutViewPadding(View shortcutView, boolean fromTop) {
        setDeepShortcutViewPadding(shortcutView, fromTop, false);
    }

    /**
     * Runs closeComplete directly on the popup, skipping the close animation; this also runs the
     * queued end runnables.
     */
    public static void tryRemoveViewFromContainer(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getAnyView(launcher, 2);
        if (topOpenView instanceof OplusPopupContainerWithArrow) {
            OplusPopupContainerWithArrow popupContainer = (OplusPopupContainerWithArrow) topOpenView;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "remove view from container");
            }
            popupContainer.closeComplete();
        }
    }

    /**
     * System-shortcut mode clears all padding. Otherwise only the top or bottom edge gets the
     * shared padding, so stacked rows keep space only at the ends of the group.
     */
    private void setDeepShortcutViewPadding(View shortcutView, boolean fromTop, boolean systemShortcut) {
        if (shortcutView instanceof DeepShortcutView) {
            int paddingPx = getResources().getDimensionPixelSize(R.dimen.shortcut_containers_top_bottom_padding);
            if (systemShortcut) {
                shortcutView.setPadding(0, 0, 0, 0);
            } else if (fromTop) {
                shortcutView.setPadding(0, paddingPx, 0, 0);
            } else {
                shortcutView.setPadding(0, 0, 0, paddingPx);
            }
        }
    }
}
