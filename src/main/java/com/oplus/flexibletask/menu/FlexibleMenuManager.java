/*
 * Builds, positions, shows and dismisses a long-press popup menu for one flexible task window, and
 * turns a menu click into a task event plus an animation. The constructor caches task geometry
 * through updateInfo and measures the menu once, sharing that size through the controller.
 * showPopupWindowMenu marks the menu as shown and queues showPopupWindowMenuNow at the front of
 * the main handler, which rebuilds the item list, attaches a full-screen window, passes geometry
 * to the animation manager and reports state 2011. The volatile flags stop a second show or a
 * second click, and stop dismissal while the click animation runs.
 */
package com.oplus.flexibletask.menu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.util.StatsEvent;
import android.util.StatsLog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.android.wm.shell.R;
import com.android.wm.shell.common.SchedUtil;
import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;
import com.garberex.appcompat.poplist.COUIIsolatedPopupListWindow;
import com.garberex.appcompat.poplist.COUIPopupMenuRootView;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.animation.DynamicAnimation;
import com.oplus.flexibletask.FlexibleController;
import com.oplus.flexibletask.animation.FlexibleAnimationManager;
import com.oplus.flexibletask.animation.FlexibleSpringAnimationSet;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.settings.FlexibleSettingsObserver;
import com.oplus.flexibletask.tips.FlexibleTaskLingGuangTipsManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.onehanded.OneHandedHelper;
import com.oplus.zoom.common.ZoomDisplayController;

import java.util.ArrayList;

/**
 * 柔性框体长按菜单选框管理类
 */
public class FlexibleMenuManager {
    public static final String TAG = "FlexibleMenuManager";

    /**
     * Pixel offset is found with dip2px and is not multiplied by the task scale, unlike
     * MENU_MINI_PADDING.
     */
    private static final int MENU_MINI_TOP_PADDING = 8;

    /**
     * Converted with dip2pxAndScale using mCurrentScale, so the screen-edge margin grows and
     * shrinks with the task.
     */
    private static final int MENU_MINI_PADDING = 16;

    /**
     * Put as true into the event bundle only for the full-screen event when the light animation
     * level is on.
     */
    public static final String BUNDLE_KEY_NOTIFY_EVENT_ASYNC = "notify_event_async";

    /**
     * Carries mLayoutMode with the split event 2100.
     */
    private static final String SPLIT_LAYOUT_MODE = "split_layoutmode";

    /**
     * Together with large screen, in pocket studio and not minimized, a true value removes the
     * split item from the list.
     */
    private static final boolean IS_NOT_SUPPORT_THREESPLIT = SystemProperties.getBoolean("ro.oplus.is_not_support_threesplit", false);

    private static final long RESET_UX_DELAY = 1000;
    /**
     * Turns the render-thread optimization off; showPopupWindowMenuNow removes any pending copy
     * and reposts it RESET_UX_DELAY ms later, so repeated shows restart the delay.
     */
    private final Runnable mResetUxRunnable = this::restoreSystemUIThreadUx;

    private final Context mContext;
    /**
     * Fixed at construction; updateInfo replaces the task info but never this id.
     */
    private final int mTaskId;
    /**
     * Its looper is treated as the UI thread: dismissals from other threads are posted to it and
     * shows are queued on it.
     */
    private final Handler mMainHandler;

    /**
     * Latest non-null info from updateInfo; handed to the animation manager when an item is
     * clicked.
     */
    private ActivityManager.RunningTaskInfo mTaskInfo;
    //当前框体的Bounds
    private Rect mCurrentBounds = new Rect();
    //当前框体的Scale
    private float mCurrentScale = 1f;
    //当前框体的初始顶边
    private Point mFloatPoint = new Point();

    private final FlexibleAnimationManager mAnimationManager;

    private final FlexibleController mController;

    /**
     * Set before the show is queued, so a second call before it runs is ignored; cleared by
     * realExeDismiss, the window callback and the early-dismiss branches of the click handler.
     */
    private volatile boolean mHasShowMenu = false;
    /**
     * While true, dismissPopupWindowMenu returns at once, so the window is not removed during the
     * click animation.
     */
    private volatile boolean mDoMenuAnimation = false;
    /**
     * Blocks another item click until realExeDismiss removes an attached view or an early-dismiss
     * branch resets it.
     */
    private volatile boolean mClicked = false;
    /**
     * Per-task value from updateInfo; the exchange item is added only when this and the global
     * exchange setting are both true.
     */
    private volatile boolean mKeyExchangeEnable = false;

    /**
     * Replaced on every show; the previous content view is removed first if still attached.
     */
    private COUIIsolatedPopupListWindow mPopupWindow;
    /**
     * Measured once per controller, in pixels; used to clamp the anchor and to derive the point
     * given to the animation manager.
     */
    private int mMenuWidth = 0;
    private int mMenuHeight = 0;

    /**
     * Rebuilt by initPopupList on each call; click positions index into it, so it must be the same
     * list passed to the window.
     */
    private ArrayList<PopupListItem> mPopupListItems = new ArrayList<>();

    /**
     * Captured on a click that animates; realExeDismiss removes it through a transaction when the
     * view is no longer attached.
     */
    private SurfaceControl mSurface;
    /**
     * A single instance so the exact object added at click time can be removed at animation end.
     */
    private FlexibleInsetsListener mFlexibleInsetsListener = new FlexibleInsetsListener();

    /**
     * Split state read while building the list; 0 makes the split item's h value false, and the
     * value is sent with event 2100.
     */
    private int mLayoutMode = 0;

    /**
     * Fields are assigned before updateInfo and initMenuSize because both log with mTaskId and
     * initMenuSize reads mController; measuring also reads mKeyExchangeEnable, so the exchange
     * item is counted only if updateInfo enabled it.
     */
    public FlexibleMenuManager(Context context, Handler mainHandler, ActivityManager.RunningTaskInfo taskInfo,
            FlexibleAnimationManager animationManager, FlexibleController controller) {
        mContext = context;
        mMainHandler = mainHandler;
        mAnimationManager = animationManager;
        mController = controller;
        mTaskId = taskInfo.taskId;
        updateInfo(taskInfo);
        initMenuSize();
        LogUtils.d(TAG, mTaskId, "FlexibleMenuManager init");
    }
    /**
     * Anchors the menu at the horizontal centre of the task bounds, a fixed dp below their top,
     * then clamps: top to at most screenHeight minus the margin, left into [margin + w/2,
     * screenWidth - margin - w/2]. With screen width 1080, margin 48 and menu width 600 the range
     * is [348, 732], so a task centred at 200 gives 348. If the menu is wider than the screen
     * minus margins, the outer Math.min wins and the right bound is used.
     */
    private Point adjustMenuPosition() {
        int left = mCurrentBounds.left + mCurrentBounds.width() / 2;
        int top = mCurrentBounds.top + FlexibleUtils.dip2px(mContext, MENU_MINI_TOP_PADDING);
        int dp = FlexibleUtils.dip2pxAndScale(mContext, MENU_MINI_PADDING, mCurrentScale);
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int minLeft = dp + mMenuWidth / 2;
        top = Math.min(top, screenHeight - dp);
        left = Math.min(Math.max(left, minLeft), screenWidth - dp - mMenuWidth / 2);
        return new Point(left, top);
    }

    /**
     * The window spans the whole screen from the top-left corner, so the anchor from
     * adjustMenuPosition is used as absolute screen coordinates; it is not focusable and can show
     * over the lock screen. showPopupWindowMenuNow replaces windowAnimations after this returns.
     */
    private WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL);
        params.format = PixelFormat.RGBA_8888;
        params.setTitle("FlexibleTaskMenu");
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.privateFlags = 16;
        params.gravity = Gravity.START | Gravity.TOP;
        params.windowAnimations = com.support.poplist.R.style.Animation_COUI_PopupListWindow;
        params.width = ZoomDisplayController.getInstance().getScreenWidth();
        params.height = ZoomDisplayController.getInstance().getScreenHeight();
        return params;
    }

    /**
     * Must run after initPopupList on every show, because each show creates a new window that has
     * none of the previous callbacks.
     */
    private void initListener() {
        if ((mPopupWindow == null) || (mPopupWindow.getContentView() == null)) {
            LogUtils.d(TAG, mTaskId, "initListener view error.");
            return;
        }
        // Clears the shown flag and reports state 2012, the same state realExeDismiss reports.
        mPopupWindow.a = () -> {
            mHasShowMenu = false;
            notifySystemMenuState(2012, null);
        };
        mPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Only the first click per menu is handled; later ones are logged and dropped.
            if (mClicked) {
                LogUtils.d(TAG, mTaskId, "onItemClickListener already clicked.");
                return;
            }
            // The code is chosen by comparing the clicked item's b() string with resource strings,
            // later matches overriding earlier ones: 2000 by default, 2001 full screen, 2002 mini,
            // 2003 close, 2004 exchange, 2005 alpha, 2100 split. For the close item the first test
            // fails giving 2000, then the close test sets 2003.
            int eventCode;
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.oplus_split_full_screen))) {
                eventCode = 2001;
            } else {
                eventCode = 2000;
            }
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.flexible_task_menu_mini))) {
                eventCode = 2002;
            }
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.zoom_close))) {
                eventCode = 2003;
            }
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.zoom_exchange))) {
                eventCode = 2004;
            }
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.alpha_adjust))) {
                eventCode = 2005;
            }
            Bundle bundle = null;
            if (mPopupListItems.get(position).b().equals(mContext.getResources().getString(R.string.caption_menu_text_split))) {
                // When the split item's d() is false the click returns here with no event, flag
                // change or animation.
                if (!mPopupListItems.get(position).d()) {
                    return;
                } else {
                    bundle = new Bundle();
                    bundle.putInt(SPLIT_LAYOUT_MODE, mLayoutMode);
                    eventCode = 2100;
                }
            }
            // Checked after choosing the code because the window may already have been removed.
            if ((mPopupWindow == null) || (mPopupWindow.getContentView() == null)) {
                return;
            }
            // Set before the event is sent, and the content view is made unclickable, so nothing
            // else reacts while the event is handled.
            mClicked = true;
            mDoMenuAnimation = true;
            mPopupWindow.getContentView().setClickable(false);
            // Under the light animation level the full-screen event gets the async flag, creating
            // a bundle if none exists yet.
            if (OplusShellStartingWindowUtils.LIGHT_OS_ANIM_LEVEL && eventCode == 2001) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean(BUNDLE_KEY_NOTIFY_EVENT_ASYNC, true);
            }
            notifySystemMenuEvent(eventCode, bundle);
            // Split closes the menu at once and resets every flag, with no animation and no
            // render-thread optimization.
            if (eventCode == 2100) {
                // 分屏后需要立即隐藏菜单
                mPopupWindow.dismiss();
                mDoMenuAnimation = false;
                mHasShowMenu = false;
                mClicked = false;
                return;
            }

            // Enabled for the click animation; switched off in onAllAnimationEnd, or right away in
            // the alpha branch.
            setSystemUIThreadUx(true);
            // Alpha adjust shows the seek bar and closes the menu at once, skipping the animation.
            if (eventCode == 2005) {
                FlexibleSeekBarManager.getInstance().showSeekBarView();
                mPopupWindow.dismiss();
                mDoMenuAnimation = false;
                mHasShowMenu = false;
                mClicked = false;
                setSystemUIThreadUx(false);
            } else {
                ViewRootImpl viewRootImpl = mPopupWindow.getContentView().getViewRootImpl();
                // The whole screen is set touchable here, but the insets listener added below
                // empties the touchable region on each insets computation while the animation
                // runs.
                viewRootImpl.setTouchableRegion(new Region(new Rect(
                        0,
                        0,
                        ZoomDisplayController.getInstance().getScreenWidth(),
                        ZoomDisplayController.getInstance().getScreenHeight())));
                // Saved so realExeDismiss can still remove the surface if the view has been
                // detached by then.
                mSurface = viewRootImpl.getSurfaceControl();
                mPopupWindow.getContentView().getViewTreeObserver()
                        .addOnComputeInternalInsetsListener(mFlexibleInsetsListener);
                // The animation manager receives the content view, the event code and the task
                // info set by the last updateInfo call.
                mAnimationManager.startAnimation(mPopupWindow.getContentView(), eventCode,
                        new FlexibleSpringAnimationSet.FlexibleAnimationAdapter() {
                    @Override
                    public void onAnimationStart() {
                        LogUtils.d(TAG, mTaskId, "onAnimationStart.");
                    }

                    @Override
                    public void onAllAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocityValue) {
                        LogUtils.d(TAG, mTaskId, "onAllAnimationEnd mDoMenuAnimation = " + mDoMenuAnimation);
                        // Cleared first, otherwise dismissPopupWindowMenu would see the animation
                        // flag and return without removing the window.
                        mDoMenuAnimation = false;
                        mPopupWindow.getContentView().getViewTreeObserver()
                                .removeOnComputeInternalInsetsListener(mFlexibleInsetsListener);
                        dismissPopupWindowMenu();
                        setSystemUIThreadUx(false);
                    }
                }, mTaskInfo);
            }
        });
    }

    /**
     * Creates a new window under the COUI theme and refills mPopupListItems in a fixed order: full
     * screen, split if allowed, mini, close, exchange if enabled, alpha if enabled. One builder is
     * reused, with its fields set again before each a() call.
     */
    private COUIIsolatedPopupListWindow initPopupList() {
        ContextThemeWrapper mContextCopy = new ContextThemeWrapper(mContext, com.support.appcompat.R.style.Theme_COUI);
        COUIIsolatedPopupListWindow popupWindow = new COUIIsolatedPopupListWindow(mContextCopy);

        if (mPopupListItems == null) {
            mPopupListItems = new ArrayList<>();
        } else {
            mPopupListItems.clear();
        }
        PopupListItem.Builder builder = new PopupListItem.Builder();
        //全屏
        ColorStateList highlightColor = ColorStateList.valueOf(mContext.getColor(com.support.appcompat.R.color.coui_color_label_primary));
        builder.b();
        builder.b = R.drawable.flexible_full_icon;
        builder.l = mContext.getResources().getString(R.string.oplus_split_full_screen);
        builder.h = true;
        builder.e = 0;
        builder.k = highlightColor;
        builder.c = 0;
        mPopupListItems.add(builder.a());

        //分屏
        boolean isMinimizedPocketStudio = FlexibleWindowManager.getInstance().isMinimizedPocketStudio(0);
        boolean isInPocketStudio = FlexibleWindowManager.getInstance().isInPocketStudio(0);
        if (!(FlexibleUtils.isLargeScreen(mContextCopy) && IS_NOT_SUPPORT_THREESPLIT &&
                isInPocketStudio && !isMinimizedPocketStudio) && !OplusShellStartingWindowUtils.LIGHT_OS_ANIM_LEVEL_MID) {
            mLayoutMode = FlexibleUtils.getCurrentZoomToSplitState(mTaskId);
            LogUtils.d(TAG, "getCurrentZoomToSplitState mode: " + mLayoutMode);
            String splitTitle = initSplitScreenTitleByMode(mLayoutMode);
            int splitIcon = initSplitScreenIconByMode(mLayoutMode);
            builder.b();
            builder.b = splitIcon;
            builder.l = splitTitle;
            // The split item's h value is true only when a layout mode was found and the
            // restriction manager does not disable split screen.
            builder.h = mLayoutMode != 0 && !isCustomSplitScreenDisabled();
            builder.c = 0;
            mPopupListItems.add(builder.a());
        }

        //迷你
        ColorStateList highlightColor2 = ColorStateList.valueOf(mContext.getColor(com.support.appcompat.R.color.coui_color_label_primary));
        builder.b();
        builder.b = R.drawable.flexible_mini_icon;
        builder.l = mContext.getResources().getString(R.string.flexible_task_menu_mini);
        builder.h = true;
        builder.e = 0;
        builder.k = highlightColor2;
        builder.c = 0;
        mPopupListItems.add(builder.a());

        //关闭
        ColorStateList highlightColor3 = ColorStateList.valueOf(mContext.getColor(com.support.appcompat.R.color.coui_color_label_primary));
        builder.b();
        builder.b = R.drawable.flexible_close_icon;
        builder.l = mContext.getResources().getString(R.string.zoom_close);
        builder.h = true;
        builder.e = 0;
        builder.k = highlightColor3;
        builder.c = 0;
        mPopupListItems.add(builder.a());

        // Needs both the global exchange setting and the per-task flag from updateInfo.
        if (FlexibleSettingsObserver.getInstance().getExchangeEnable() && mKeyExchangeEnable) {
            //交换
            ColorStateList highlightColor4 = ColorStateList.valueOf(mContext.getColor(com.support.appcompat.R.color.coui_color_label_primary));
            builder.b();
            builder.b = R.drawable.flexible_switch_icon;
            builder.l = mContext.getResources().getString(R.string.zoom_exchange);
            builder.h = true;
            builder.e = 0;
            builder.k = highlightColor4;
            builder.c = 1;
            mPopupListItems.add(builder.a());
        }
        if (FlexibleSettingsObserver.getInstance().getAlphaAdjustEnable()) {
            //透明度
            ColorStateList highlightColor5 = ColorStateList.valueOf(mContext.getColor(com.support.appcompat.R.color.coui_color_label_primary));
            builder.b();
            builder.b = R.drawable.alpha_adjust_icon;
            builder.l = mContext.getResources().getString(R.string.alpha_adjust);
            builder.h = true;
            builder.e = 0;
            builder.k = highlightColor5;
            builder.c = 1;
            mPopupListItems.add(builder.a());
        }

        // The window receives this same list, so a click position maps straight to an entry of
        // mPopupListItems.
        popupWindow.setItemList(mPopupListItems);
        return popupWindow;
    }

    /**
     * Mode 1 on a phone display gets the vertical icon; other modes come in pairs such as 207 and
     * 607 that share an icon, and any unlisted mode, including 0 and mode 1 off a phone, falls
     * through to the horizontal icon.
     */
    private int initSplitScreenIconByMode(int mode) {
        if (mode == 1 && FlexibleUtils.isPhoneDisplay(mContext)) {
            return R.drawable.oplus_flexible_two_layout_vertical_icon;
        }
        switch (mode) {
            case 207:
            case 607:
                return R.drawable.oplus_flexible_three_layout_big_right_icon;
            case 206:
            case 606:
                return R.drawable.oplus_flexible_three_layout_big_left_icon;
            case 204:
            case 604:
                return R.drawable.oplus_flexible_three_layout_big_up_icon;
            case 205:
            case 605:
                return R.drawable.oplus_flexible_three_layout_big_down_icon;
            case 211:
            case 611:
                return R.drawable.oplus_flexible_three_layout_three_line_h_icon;
            case 210:
            case 610:
                return R.drawable.oplus_flexible_three_layout_three_line_v_icon;
            case 101:
            case 401:
            case 501:
            case 601:
                return R.drawable.oplus_flexible_two_layout_vertical_icon;
            default:
                return R.drawable.oplus_flexible_two_layout_horizontal_icon;
        }
    }

    /**
     * Returns the same string for every mode; the click handler finds the split item by this exact
     * string, so the two must stay equal.
     */
    private String initSplitScreenTitleByMode(int mode) {
        return mContext.getResources().getString(R.string.caption_menu_text_split);
    }

    /**
     * Asks the customize restriction manager whether split screen is disabled; with no context it
     * reports false.
     */
    private boolean isCustomSplitScreenDisabled() {
        if (null != mContext) {
            OplusCustomizeRestrictionManager oplusCustomizeRestrictionManager =
                    OplusCustomizeRestrictionManager.getInstance(mContext);

            return oplusCustomizeRestrictionManager.getSplitScreenDisable(null);
        }
        return false;
    }

    private void setSystemUIThreadUx(boolean enable) {
        SchedUtil.optimizeRenderThread(enable);
    }

    /**
     * No-op when there is no window or the click animation is running; otherwise realExeDismiss
     * runs on the main looper, posted when the caller is on another thread.
     */
    public void dismissPopupWindowMenu() {
        if ((mPopupWindow == null) || (mDoMenuAnimation)) {
            return;
        }
        LogUtils.d(TAG, mTaskId, "dismissPopupWindowMenu caller= " + Debug.getCaller());
        if (Looper.myLooper() != mMainHandler.getLooper()) {
            mMainHandler.post(() -> realExeDismiss());
        } else {
            realExeDismiss();
        }
    }

    /**
     * Reuses the size cached in the controller when present; otherwise builds a throwaway window,
     * measures its content view, stores the size in the controller for later instances and removes
     * the view.
     */
    public void initMenuSize() {
        if (mController.getMenuSize() != null) {
            Point menuSize = mController.getMenuSize();
            LogUtils.d(TAG, mTaskId, "initMenuSize already init size " + menuSize);
            mMenuWidth = menuSize.x;
            mMenuHeight = menuSize.y;
            return;
        }
        COUIIsolatedPopupListWindow popupWindow = initPopupList();
        popupWindow.d(mContext, ZoomDisplayController.getInstance().getScreenHeight() / 2);
        View contentView = popupWindow.getContentView();
        contentView.setAlpha(0);
        mMenuWidth = FlexibleUtils.getMenuWidth((COUIPopupMenuRootView) contentView);
        mMenuHeight = FlexibleUtils.getMenuHeight((COUIPopupMenuRootView) contentView);
        mController.setMenuSize(new Point(mMenuWidth, mMenuHeight));
        // 菜单仅用于测量尺寸，测量后移除
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeViewImmediate(contentView);
        }
        // A stats event is written only when the menu is actually measured, not when the cached
        // size is reused.
        StatsEvent.Builder builder = StatsEvent.newBuilder();
        builder.setAtomId(100208)
                .writeLong(System.currentTimeMillis())
                .writeString("initPopupWindow")
                .writeInt(2)
                .writeInt(android.os.Process.myPid())
                .writeInt(0)
                .usePooledBuffer();
        StatsLog.write(builder.build());
        LogUtils.d(TAG, mTaskId, "initMenuSize: mMenuWidth = " + mMenuWidth + " ,mMenuHeight = " + mMenuHeight);
    }

    /**
     * The flag and geometry update happen on the caller's thread, and one-handed mode is stopped
     * before the show; a RemoteException is only logged, and the show still goes ahead. The show
     * itself is put at the front of the main queue.
     */
    public void showPopupWindowMenu(ActivityManager.RunningTaskInfo taskInfo) {
        if (mHasShowMenu) {
            LogUtils.d(TAG, mTaskId, "showPopupWindowMenu already show menu.");
            return;
        }
        mHasShowMenu = true;
        updateInfo(taskInfo);
        try {
            if (OneHandedHelper.getInstance().isInOneHanded()) {
                OneHandedHelper.getInstance().controlOneHandedMode(2, null);
                LogUtils.d(TAG, mTaskId, "controlOneHandedMode stop one-hand mode");
            }
        } catch (RemoteException e) {
            LogUtils.e(TAG, "controlOneHandedMode RemoteException e = " + e.getMessage());
        }
        mMainHandler.postAtFrontOfQueue(() -> showPopupWindowMenuNow());
    }

    /**
     * Turns the render-thread optimization on, removes a previous content view that is still
     * attached, then builds a new window and listener, positions it and attaches it with the
     * isolated-window animation.
     */
    private void showPopupWindowMenuNow() {
        setSystemUIThreadUx(true);
        if ((mPopupWindow != null)
                && (mPopupWindow.getContentView() != null)
                && mPopupWindow.getContentView().isAttachedToWindow()) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.removeViewImmediate(mPopupWindow.getContentView());
            }
        }

        mPopupWindow = initPopupList();
        initListener();
        Point point = adjustMenuPosition();
        WindowManager.LayoutParams params = getWindowParams();
        mPopupWindow.prepareShowMainMenu(COUIIsolatedPopupListWindow.c(mContext, point.x, point.y), 0, 0, false);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params.windowAnimations = com.support.poplist.R.style.Animation_COUI_IsolatedPopupListWindow;
        windowManager.addView(mPopupWindow.getContentView(), params);
        // Adds half the measured size to the anchor; for anchor (540, 200) and a 600x400 menu the
        // animation manager gets (840, 400).
        int x = point.x + mMenuWidth / 2;
        int y = point.y + mMenuHeight / 2;
        Point menuPoint = new Point(x, y);
        mAnimationManager.setMenuInfo(mCurrentBounds, menuPoint, mFloatPoint);
        notifySystemMenuState(2011, null);
        LogUtils.d(TAG, mTaskId, "showPopupWindowMenu: position = " + point + " ,mCurrentBounds = " + mCurrentBounds);
        // The optimization turned on above is reset one second after the show unless the click
        // path resets it first.
        mMainHandler.removeCallbacks(mResetUxRunnable);
        mMainHandler.postDelayed(mResetUxRunnable, RESET_UX_DELAY);
    }

    /**
     * Clears the shown flag first. An attached view is removed, mClicked is reset and state 2012
     * is reported; otherwise, if a saved surface is still valid, it is removed through a
     * transaction and mClicked is left as it is.
     */
    private void realExeDismiss() {
        mHasShowMenu = false;
        LogUtils.d(TAG, mTaskId, "realExeDismiss mPopupWindow = " + mPopupWindow);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && mPopupWindow != null &&
                (mPopupWindow.getContentView() != null) &&
                mPopupWindow.getContentView().isAttachedToWindow()) {
            windowManager.removeViewImmediate(mPopupWindow.getContentView());
            mClicked = false;
            notifySystemMenuState(2012, null);
            LogUtils.d(TAG, mTaskId, "dismissPopupWindowView");
        } else if ((mSurface != null) && mSurface.isValid()) {
            new SurfaceControl.Transaction().remove(mSurface).apply();
            LogUtils.d(TAG, mTaskId, "remove mSurface");
        }
    }

    private void restoreSystemUIThreadUx() {
        setSystemUIThreadUx(false);
    }

    /**
     * Every event goes to FlexibleUtils; close (2003) and full screen (2001) also notify the tips
     * manager.
     */
    private void notifySystemMenuEvent(int eventCode, Bundle bundle) {
        FlexibleUtils.notifyFlexibleTaskEvent(mTaskId, eventCode, bundle);
        if ((eventCode == 2003)
                || (eventCode == 2001)) {
            FlexibleTaskLingGuangTipsManager.notifyFlexibleTaskExitByMenu(mContext, eventCode);
        }
    }

    /**
     * Used for the state codes 2011 and 2012, which are forwarded without the tips notification.
     */
    private void notifySystemMenuState(int eventCode, Bundle bundle) {
        FlexibleUtils.notifyFlexibleTaskEvent(mTaskId, eventCode, bundle);
    }

    /**
     * Registered only between a click and the end of its animation; each pass also overwrites the
     * full-screen touchable region that the click handler set on the view root.
     */
    public class FlexibleInsetsListener implements ViewTreeObserver.OnComputeInternalInsetsListener {
        @Override
        public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo inoutInfo) {
            // 清空可触摸区域，使触摸事件穿透菜单窗口
            Rect rect = new Rect(0, 0, 0, 0);
            inoutInfo.touchableRegion.set(rect);
            inoutInfo.setTouchableInsets(3);
            if ((mPopupWindow != null) && (mPopupWindow.getContentView() != null)) {
                mPopupWindow.getContentView().getViewRootImpl().setTouchableRegion(new Region(rect));
            }
        }
    }

    /**
     * A null task info is ignored and the previous geometry kept; otherwise the bounds, scale,
     * float point and exchange flag used by positioning, animation and list building are
     * refreshed.
     */
    private void updateInfo(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        mTaskInfo = taskInfo;
        mCurrentBounds = FlexibleUtils.getFlexibleTaskScaleBounds(taskInfo);
        mCurrentScale = FlexibleUtils.getFlexibleTaskScale(taskInfo);
        mFloatPoint = FlexibleUtils.getFlexibleFloatPoint(taskInfo);
        mKeyExchangeEnable = FlexibleUtils.getFlexibleExchangeEnable(taskInfo);
        LogUtils.d(TAG, mTaskId, "updateInfo mCurrentBounds  = " + mCurrentBounds + " mFloatPoint = " + mFloatPoint);
    }

}
