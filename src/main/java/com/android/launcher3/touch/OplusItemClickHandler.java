/*
 * Decides whether a tap on a launcher item is acted on, and how. onClick is the entry point: it
 * looks up the created launcher activity, closes popups or resize frames, and may start camera or
 * AI-engine warm-up work in the background. It then asks isClickEnable and dispatchOnClickEvent
 * whether the tap may go on. When it may, onClickInner records launch timing and handleClick
 * routes by view and tag to the shortcut, folder, stack, app or widget handlers; several of these
 * gate on canStartApp before passing to ItemClickHandler. Static timestamps shared by every caller
 * debounce rapid taps. The public *Inject methods return booleans for their callers to act on.
 */
package com.android.launcher3.touch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.IOplusCameraManager;
import android.hardware.camera2.OplusCameraManager;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.AppLaunchRespondTracker;
import com.android.common.util.ElapsedTimeLogger;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.DebugLogUtils;
import com.android.launcher.FancyIconKey;
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.InstallState;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.operators.GeneralCustomizer;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.predictedapps.PredictionAppsCommercialHelper;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarWidgetState;
import com.android.launcher.widget.OplusUserLockedAppWidgetHostView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.AiEngineFastStart;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusBubbleTextViewSubscribe;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.R;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget;
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.hotseat.subscribe.SubscribeItemHelper;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.morphicon.IMorphIconView;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.ShortcutUtil;
import com.android.launcher3.viewcontainer.GridRecyclerView;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.viewcontainer.StateRestorer;
import com.android.launcher3.widget.PendingAppWidgetHostView;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.DrawerStatisticsManager;
import com.android.statistics.FolderStatisticsManager;
import com.android.statistics.LauncherLayoutStatisticsManager;
import com.android.statistics.LayoutDockerTaskBarStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.noresoponsemonitor.EventType;
import com.oplus.quickstep.utils.noresoponsemonitor.OplusTracker;
import com.oplus.systemui.GlobalSearchAdServer;

import java.util.concurrent.atomic.AtomicLong;

import logging.LogConcatHelper;

/**
 * Every member is static, so the debounce timestamps, launch timing and one-handed flag are shared
 * by all callers in the process rather than held per launcher instance.
 */
public class OplusItemClickHandler extends ItemClickHandler {
    private static final String TAG = OplusItemClickHandler.class.getSimpleName();
    /**
     * Threshold for repeated clicks on the same icon when adaptive low animation is used.
     */
    public static final long FAST_CLICK_THRESHOLD_FOR_ADAPTIVE_LOW = 1000;
    /**
     * Window in milliseconds used by both isFastClick and isFastDownForPreStart. A call within 200
     * ms of the last accepted call on the same timestamp counts as fast.
     */
    public static final long FAST_CLICK_THRESHOLD = 200;
    /**
     * Wall-clock time of the last click that isFastClick accepted. Starting at 0 means the first
     * call is accepted, because the gap to the current time is far above 200 ms.
     */
    private static long sFastClickTimestamp = 0;
    /**
     * Kept separate from sFastClickTimestamp so that touch-down debouncing for pre-start and click
     * debouncing do not reset each other.
     */
    private static long sFastDownTimestamp = 0;
    /**
     * Only isFastClickOnExpand uses this wider 500 ms window.
     */
    private static final long FAST_CLICK_THRESHOLD_WHEN_SPLIT_ITEM = 500;
    private static long sFastClickTimestampForExpand = 0;
    /**
     * Unlike the other timestamps this one holds SystemClock.uptimeMillis values, so it must only
     * be compared with uptime, never with currentTimeMillis.
     */
    private static long sClickSameIconTimestampForAdaptiveLowAnim = 0;

    /**
     * Holds a System.nanoTime value set at the start of onClickInner for OplusBubbleTextView taps;
     * it stays 0 until the first such tap and is read back by getClickStartTime.
     */
    private static AtomicLong sClickStartTime = new AtomicLong(0);
    /**
     * Label of the last OplusBubbleTextView that went through onClickInner; it is cleared and
     * refilled on each such tap, and read through getCurLaunchAppName.
     */
    private static StringBuffer sCurLaunchAppName = new StringBuffer();
    /**
     * Set from outside through isTouchStartedOneHandedModeInput; isClickEnable consumes it by
     * resetting it to false when it blocks a hotseat tap.
     */
    private static boolean sIsTouchStartedOneHandedModeInput = false;

    /**
     * Returns true when the tap is consumed here. onClick only proceeds to onClickInner when this
     * returns false and isClickEnable was true. onClick calls it even when clicks are disabled, so
     * the outside-folder close and the backup toast still happen for a blocked tap.
     */
    public static boolean dispatchOnClickEvent(View v, com.android.launcher.Launcher launcher, boolean isClickEnable) {
        // 判断folder是打开状态， 而且点击到了folder以外的区域
        if (onInterceptClickOutsideFolder(v, launcher)) {
            LogUtils.i(TAG,"dispatchOnClickEvent true -- folder is open and icon outside folder");
            Folder folder = Folder.getOpen(launcher);
            if (folder != null) {
                folder.handleClose(true);
            }
            return true;
        }
        // Any ShortcutContainer tap is consumed. It only has an effect in TOGGLE_BAR or
        // PAGE_PREVIEW with clicks enabled, where the tap becomes a batch-drag selection.
        if (v instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) v;
            if (isClickEnable && (launcher.isInState(LauncherState.TOGGLE_BAR)
                    || launcher.isInState(LauncherState.PAGE_PREVIEW))) {
                // 支持ShortcutContainer的框选
                BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
                if (batchDragViewManager != null && batchDragViewManager.selectView(shortcutContainer)) {
                    // 此时退出togglebar, 到page preview状态
                    if (batchDragViewManager.getSelectedViewCount() > 0 && launcher.isInState(LauncherState.TOGGLE_BAR)) {
                        launcher.getStateManager().goToState(LauncherState.PAGE_PREVIEW);
                    }
                    return true;
                }
            }
            return true;
        }
            // A child of a container whose resize frame is animating is swallowed, so the tap
            // cannot launch an app while the container is changing size.
            ShortcutContainer scContainer = ShortcutContainer.getShortcutContainer(v);
        if (scContainer != null && scContainer.isResizeFrameRunning()) {
            LogUtils.i(TAG,"View's parent is shortcut container and resize animating, return!");
            return true;
        }

        BackupRestorePeriodDisableAppsHelper backupRestorePeriodDisableAppsHelper = BackupRestorePeriodDisableAppsHelper.INSTANCE;
        Object tag = v.getTag();
        // 系统在备份和还原过程中, 不能拉起被冻结的应用
        if (backupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(tag)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "dispatchOnClickEvent : the apps is freeze, can't click");
            }
            backupRestorePeriodDisableAppsHelper.showToast(launcher, true);
            return true;
        }
        return false;
    }

    /**
     * Same call that onClick posts to the thread pool; this public form runs on the caller's
     * thread.
     */
    public static void enterAiEngineFastStart(AiEngineFastStart instance, String packageName) {
        runEnterFastStart(instance, packageName);
    }

    /**
     * Runs the camera command on the caller's thread, while onClick posts the same call to the
     * PRECLOSE executor.
     */
    public static void preOpenCamera() {
        runPreOpenCamera();
    }

    public static void clickFolderIcon(final View folderIcon, Boolean isNeedExtraStaticCache) {
        onClickFolderIconCallback(folderIcon, isNeedExtraStaticCache);
    }

    /**
     * The value is from System.nanoTime, not wall-clock time, so it can only be compared with
     * other nanoTime readings. It is 0 before any qualifying tap.
     */
    public static long getClickStartTime() {
        return sClickStartTime.get();
    }

    public static String getCurLaunchAppName() {
        return sCurLaunchAppName.toString();
    }

    /**
     * Despite the question-style name, this is a setter for the static one-handed-mode flag that
     * isClickEnable reads and clears.
     */
    public static void isTouchStartedOneHandedModeInput(boolean sIsTouchStartedOneHandedModeInput) {
        OplusItemClickHandler.sIsTouchStartedOneHandedModeInput = sIsTouchStartedOneHandedModeInput;
    }

    private static void onClickFolderIconCallback(final View folderIcon, Boolean isNeedExtraStaticCache) {
        ItemClickHandler.onClickFolderIcon(folderIcon);
    }

    /**
     * Failures are caught and only logged, so a missing camera service or a rejected command never
     * stops the click that triggered it.
     */
    private static void runPreOpenCamera() {
        try {
            LogUtils.d(TAG,"preOpenCamera begin");
            // The constant is looked up by name. If the enum has no such constant, Enum.valueOf
            // throws IllegalArgumentException, which the catch below handles.
            IOplusCameraManager.Cmd CMD_PRE_CLOSE = Enum.valueOf(IOplusCameraManager.Cmd.class,"CMD_PRE_CLOSE");
            OplusCameraManager.getInstance().sendOplusExtCamCmd(LauncherApplication.getAppContext(), CMD_PRE_CLOSE, new int[]{6});
        } catch (Exception e) {
            LogUtils.e(TAG,"preOpenCamera error");
        }
    }

    private static void runEnterFastStart(AiEngineFastStart instance, String packageName) {
        instance.enterFastStart(packageName);
    }

    /**
     * 判断是否快速点击icon<br/>
     * 200毫秒内连续点击2次及以上icon即快速点击<br/>
     */
    public static boolean isFastClick() {
        // Rejected calls do not move the timestamp, so the window runs from the last accepted
        // click. Example: accepted at 1000, a call at 1150 gives 150 ≤ 200 and is rejected, and a
        // call at 1300 gives 300 and is accepted. Steady tapping every 150 ms is therefore
        // accepted every other tap. Math.abs also lets a large backwards clock jump count as a new
        // click.
        if (Math.abs(System.currentTimeMillis() - sFastClickTimestamp) > FAST_CLICK_THRESHOLD) {
            sFastClickTimestamp = System.currentTimeMillis();
            return false;
        } else {
            LogUtils.w(TAG,"Click too fast, ignore...");
            return true;
        }
    }

    public static boolean isFastClickOnExpand() {
        // Same rule as isFastClick with a 500 ms window and its own timestamp. Example: accepted
        // at 2000, a call at 2400 is rejected and a call at 2600 is accepted.
        if (Math.abs(System.currentTimeMillis() - sFastClickTimestampForExpand) > FAST_CLICK_THRESHOLD_WHEN_SPLIT_ITEM) {
            sFastClickTimestampForExpand = System.currentTimeMillis();
            LogUtils.i(TAG,"System.currentTimeMillis() - sFastClickTimestampForExpand > FAST_CLICK_THRESHOLD_WHEN_SPLIT_ITEM");
            return false;
        } else {
            LogUtils.d(TAG,"Click too fast on expand, ignore...");
            return true;
        }
    }

    public static boolean isFastDownForPreStart() {
        // Same accept-and-stamp rule as isFastClick over 200 ms, but with its own timestamp so it
        // does not interfere with click debouncing.
        if (Math.abs(System.currentTimeMillis() - sFastDownTimestamp) > FAST_CLICK_THRESHOLD) {
            sFastDownTimestamp = System.currentTimeMillis();
            return false;
        } else {
            LogUtils.w(TAG,"isFastDownForPreStart too fast, ignore...");
            return true;
        }
    }

    public static boolean isInsideHotseat(View view) {
        // Walks the whole ancestor chain, not only the direct parent. The loop ends when getParent
        // returns null above the root.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof OplusHotseat) {
                return true;
            }
        }
        return false;
    }

    private static boolean onInterceptClickOutsideFolder(View v, com.android.launcher.Launcher launcher) {
        // All five conditions must hold. Subscribe bubble views are excluded, the screen must be
        // an expanded foldable, the icon display mode must be 0, and the workspace must have
        // recorded that a folder was open at touch-down.
        return v instanceof OplusBubbleTextView && !(v instanceof OplusBubbleTextViewSubscribe)
                && ScreenUtils.isFoldScreenExpanded() && ((OplusBubbleTextView) v).getIconDisplay() == 0
                && launcher.getWorkspace() != null && launcher.getWorkspace().mIsActionDownInFolderOpen;
    }

    private static void handleClick(View v, com.android.launcher.Launcher launcher) {
        // Any routed click turns the expand-update flag back on before the tap is handled.
        ExpandDataManager expandDataManager = ExpandDataManager.INSTANCE;
        if (!expandDataManager.getEnableUpdateExpandFlag()) {
            LogUtils.i("Hotseat_expand", TAG, "onclick item,setEnableUpdateExpandFlag true");
            expandDataManager.setEnableUpdateExpandFlag(true);
        }
        Object tag = v.getTag();
        // BigFolderItemIcon is tested on the view before any tag test, because its item comes from
        // getItemInfo rather than from the tag.
        if (v instanceof BigFolderItemIcon) {
            WorkspaceItemInfo item = ((BigFolderItemIcon) v).getItemInfo();
            String packageName = null;
            // The package comes from the intent's component when present, otherwise from the
            // intent's package. It stays null when the item has no intent, and the handler is
            // still called with null.
            if (item != null && item.intent != null) {
                packageName = item.intent.getComponent() != null
                        ? item.intent.getComponent().getPackageName() : item.intent.getPackage();
            }
            if (item != null && launcher != null) {
                onClickBigFolderSmallIcon(v, item, launcher, packageName);
            }
        } else if (tag instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo item = (WorkspaceItemInfo) tag;
            onClickAppShortcut(v, item, launcher);
            // Expand feedback is sent after onClickAppShortcut returns, whether or not that call
            // launched anything.
            if (FeatureOption.getSIsSupportDockerExpandDevice() && HotseatItemUtils.isExpandItem(item)) {
                ExpandDataManager.feedbackExpandClickEventIfNecessary(item);
            }
        } else if (tag instanceof FolderInfo) {
            if (v instanceof FolderIcon) {
                // Three cases: while a global drag surface animation runs the tap is ignored. With
                // no shell recent-animation running and the launcher resumed, floating views of
                // the masked types close without animation and the folder opens. Otherwise the app
                // transition is ended first and the folder opens in its callback.
                if (DragSurfaceAnimHelper.INSTANCE.isSurfaceAnimRunning()) {
                    LogUtils.i(TAG, "Click folder, but Global drag anim is running.");
                } else if (!LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)
                        && launcher.hasBeenResumed()) {
                    AbstractFloatingView.closeOpenViews(launcher, false, 8388608);
                    ItemClickHandler.onClickFolderIcon(v);
                } else {
                    // 先结束应用过渡动画, 结束后再打开Folder
                    launcher.getAppTransitionManager().endAppTransition(
                            SpringAnimConstants.ReasonEndTransition.OPEN_FOLDER, false,
                            isNeedExtraStaticCache -> onClickFolderIconCallback(v, isNeedExtraStaticCache));
                }
            }
        } else if (tag instanceof StackInfo) {
            // A StackInfo tag on any view other than StackGroupView is ignored.
            if (v instanceof StackGroupView) {
                LogUtils.d(TAG, "StackGroupView");
                ItemClickHandler.onClickStackGroupView(v);
            }
        } else if (tag instanceof AppInfo) {
            // Calls this class's startAppShortcutOrInfoActivity, which runs the edit-state and
            // clickability checks before delegating to ItemClickHandler.
            startAppShortcutOrInfoActivity(v, (AppInfo) tag, launcher);
        } else if (tag instanceof LauncherAppWidgetInfo) {
            // Only pending and user-locked widget host views react; taps on any other widget host
            // view fall through with no action.
            if (v instanceof PendingAppWidgetHostView) {
                onClickPendingWidget((PendingAppWidgetHostView) v, launcher);
            } else if (v instanceof OplusUserLockedAppWidgetHostView) {
                onClickLockedWidget((OplusUserLockedAppWidgetHostView) v, launcher);
            }
        }
    }

    /**
     * Steps run in a fixed order: the edit/select gate, expand-item injection, subscribe-item
     * injection, and then the ItemClickHandler launch. Each step that takes the tap returns before
     * the later steps.
     */
    public static void onClickAppShortcut(View v, WorkspaceItemInfo item, Launcher launcher) {
        if (!canStartApp(launcher, v)) {
            LogUtils.i(TAG, "the application's shortcut fails to start when clicked, return");
            return;
        }
        if (ExpandUtils.injectExpandItemClicked(v, item, launcher)) {
            LogUtils.i(TAG, "click action injected expandItem = " + item);
            return;
        }
        if (SubscribeItemHelper.onSubscribeItemClicked(launcher, item, false)) {
            LogUtils.i(TAG, "click action injected subscribeItem=" + item);
            return;
        }
        ItemClickHandler.onClickAppShortcut(v, item, launcher);
    }

    public static void onClickPendingWidget(final PendingAppWidgetHostView appWidgetHostView, Launcher launcher) {
        // Uses the same canStartApp gate as app shortcuts, so in edit states the widget may be
        // selected instead of started.
        if (!canStartApp(launcher, appWidgetHostView)) {
            LogUtils.i(TAG, "the pending widget cannot be started, return");
            return;
        }
        ItemClickHandler.onClickPendingWidget(appWidgetHostView, launcher);
    }

    /**
     * No canStartApp gate here. A null item or an item with runtime flag 1 returns without change;
     * otherwise the host view is re-inflated in place.
     */
    public static void onClickLockedWidget(final OplusUserLockedAppWidgetHostView HostView, Launcher launcher) {
        LauncherAppWidgetInfo appWidgetInfo = HostView.getItemInfo();
        if (appWidgetInfo == null) {
            LogUtils.i("Widget", TAG,"onClickLockedWidget return ,itemInfo is null ");
            return;
        }
        if (appWidgetInfo.hasRuntimeFlag(1)) {
            LogUtils.i("Widget", TAG,"onClickLockedWidget return ,widget item locked = " + appWidgetInfo);
            return;
        }
        HostView.reInflate();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "userLockedAppWidgetHostView reInflate, itemInfo:" + appWidgetInfo);
        }
    }

    /**
     * Returns true when the current launcher state blocks the tap. Checks run in order and the
     * first match wins; several of them also record a no-response event with OplusTracker.
     */
    private static boolean isDisableClickForSomeState(View v, com.android.launcher.Launcher launcher) {
        // 低动画模式下, 短时间内重复点击同一个图标时不响应
        if (LauncherAnimConfig.INSTANCE.isAdaptiveLowAnimation() && !launcher.getStateManager().getState().supportIconSelected(launcher)) {
            // Example: last stamp 4500, tap at 5000 gives 500 ≤ 1000. If the view is the app view
            // currently being animated and its animation has not started, the tap is blocked
            // without updating the stamp. Otherwise the stamp moves to 5000. A gap over 1000
            // always updates the stamp.
            if (Math.abs(SystemClock.uptimeMillis() - sClickSameIconTimestampForAdaptiveLowAnim) > FAST_CLICK_THRESHOLD_FOR_ADAPTIVE_LOW) {
                sClickSameIconTimestampForAdaptiveLowAnim = SystemClock.uptimeMillis();
            } else {
                if (OplusAnimManager.getAnimController().getClickedAppView() != null && v == OplusAnimManager.getAnimController().getClickedAppView()) {
                    if (!OplusAnimManager.getAnimController().getAppAnimStart()) {
                        LogUtils.w(TAG, "Click too fast for same icon");
                        return true;
                    }
                }
                sClickSameIconTimestampForAdaptiveLowAnim = SystemClock.uptimeMillis();
            }
        }
        // SPRING_LOADED状态下不响应点击
        if (launcher.isInState(LauncherState.SPRING_LOADED)) {
            LogUtils.i(TAG,"isDisableClick -- launcher state is SPRING_LOADED");
            return true;
        }
        // 工作区正在切换状态时不响应点击
        if (OplusExitDrawerCanBeBlockedUtils.isInterceptClickForFolderOrIcon(launcher) && !launcher.isInState(LauncherState.PAGE_PREVIEW)
                && !launcher.isInState(LauncherState.TOGGLE_BAR)) {
            LogUtils.i("Icon", TAG,"isDisableClick -- workspace is switching state");
            OplusTracker.INSTANCE.trackEnd(
                    EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "workspace is switching state");
            return true;
        }
        // In TOGGLE_BAR a folder tap on the widget panel pops back to the previous panel. A top
        // panel without icon selection blocks every tap. A locked desktop blocks any non-folder
        // tap.
        if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
            ToggleBarBaseState state = launcher.getToggleBarManager().getTopState();
            if (state instanceof ToggleBarWidgetState && v.getTag() instanceof FolderInfo) {
                // 返回到上一个state
                launcher.getToggleBarManager().onBackPressed(true);
                LogUtils.i(TAG,"isDisableClick -- Folder onClick to back togglebar last state");
                return true;
            }
            if (state != null && !state.supportIconSelected()) {
                LogUtils.i(TAG,"isDisableClick -- the togglebar does not support icon Selected");
                return true;
            }
            // 系统桌面被锁定时, 只允许点击Folder
            if (!(v.getTag() instanceof FolderInfo)
                    && LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
                LogUtils.i(TAG,"isDisableClick -- the system desktop is locked");
                return true;
            }
        }
        if (launcher.isInState(LauncherState.OVERVIEW)) {
            LogUtils.i(TAG,"isDisableClick -- launcher is in state overview");
            OplusTracker.INSTANCE.trackEnd(
                    EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "launcher is in state overview");
            return true;
        }
        return false;
    }

    /**
     * Returns true only outside TOGGLE_BAR, PAGE_PREVIEW and all-apps select mode. In select mode
     * with the Oplus drawer container, the view is selected for batch drag and false is returned.
     * In the two edit states it always returns false, and selectable views may be selected as a
     * side effect.
     */
    private static boolean canStartApp(final Launcher launcher, View view) {
        boolean isToggleBarState = launcher.isInState(LauncherState.TOGGLE_BAR);
        boolean isPagePreviewState = launcher.isInState(LauncherState.PAGE_PREVIEW);
        boolean isAllAppSelectState = launcher.isAllAppsViewInSelectState();
        if (isAllAppSelectState) {
            ActivityAllAppsContainerView<Launcher> allAppsContainerView = launcher.getAppsView();
            // If the apps view is a different container type, select mode falls through to the
            // ordinary edit-state test below.
            if (allAppsContainerView instanceof OplusLauncherAllAppsContainerView) {
                ((OplusLauncherAllAppsContainerView) allAppsContainerView).selectView(view);
                LogUtils.i(TAG,"isAllAppsViewInSelectState && ActivityAllAppsContainerView instanceof OplusLauncherAllAppsContainerView");
                handleBatchDragInDrawer(launcher, view);
                return false;
            }
        }
        if (!(isToggleBarState || isPagePreviewState)) {
            return true;
        } else {
            // Views that are not ISelectable get no side effect in edit states; they simply fall
            // through to the final false.
            if (view instanceof ISelectable) {
                // ISelectable views are assumed to carry an ItemInfoWithIcon tag; a null tag skips
                // the recommend check.
                ItemInfoWithIcon info = (ItemInfoWithIcon) view.getTag();
                // Recommend items not from the app store show a toast and return before selection,
                // so they can never join a batch drag.
                if (info != null && FolderRecommendUtils.isRecommendItemInfo(info) && !info.mInstallState.isFromOplusAppStore()) {
                    LogUtils.i(TAG,"info != null && isRecommendItemInfo && !isFromOplusAppStore");
                    Toast.makeText(launcher.getApplicationContext(), R.string.recommend_app_edit_toast, Toast.LENGTH_SHORT).show();
                    return false;
                }
                /** 桌面编辑模式时点击热区图标不响应 */
                if (isInsideHotseat(view)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "edite mode, click icon in hotseat enable!");
                    }
                    return false;
                }
                boolean isSelected = false;
                // Selection only happens when the launcher is the com.android.launcher subclass;
                // otherwise isSelected stays false and no state change follows.
                if (launcher instanceof com.android.launcher.Launcher) {
                    isSelected = ((com.android.launcher.Launcher) launcher).getBatchDragViewManager().selectView((ISelectable) view);
                }
                if (isToggleBarState) {
                    // TOGGLEBAR -> PAGE PREVIEW
                    if (isSelected) {
                        launcher.getStateManager().goToState(LauncherState.PAGE_PREVIEW);
                    }
                    // If a state transition is still running and the icon display mode is 2, the
                    // transition is ended at once instead of finishing its animation.
                    if (launcher.getStateManager().isInTransition() && view instanceof OplusBubbleTextView) {
                        OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) view;
                        if (oplusBubbleTextView.getIconDisplay() == 2) {
                            LogUtils.i(TAG,"end state transition anim!");
                            launcher.getStateManager().endTransition();
                        }
                    }
                }
            }
        }
        LogUtils.i(TAG,"isToggleBarState || isPagePreviewState");
        return false;
    }

    private static void handleBatchDragInDrawer(Launcher launcher, View view) {
        // Called only from canStartApp in all-apps select mode, where the view is also being
        // selected in the container. The cast assumes the view implements ISelectable.
        if (launcher instanceof com.android.launcher.Launcher) {
            BatchDragViewManager batchDragViewManager = ((com.android.launcher.Launcher) launcher).getAllAppsBatchDragViewManager();
            if (batchDragViewManager != null) {
                batchDragViewManager.selectView((ISelectable) view);
            }
        }
    }

    /**
     * Only ItemInfo tags are checked; any other tag, including null, is never intercepted.
     */
    private static boolean isInterceptAtAnimation(com.android.launcher.Launcher launcher, Object tag) {
        if (tag instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) tag;
            // An empty zoom-window package short-circuits the whole test, so the zoom list is only
            // consulted when a zoom-window package is set. Example: the target package equals that
            // package, so the tap is intercepted and tracked as no-response.
            if (item.getTargetComponent() != null
                    && !TextUtils.isEmpty(IconUtils.getZoomWindowPackage())
                    && (TextUtils.equals(item.getTargetComponent().getPackageName(), IconUtils.getZoomWindowPackage())
                    || ZoomWindowChangeObserver.isInZoomWindowList(item.getTargetComponent().getPackageName()))) {
                LogUtils.i(TAG,"isClickEnable false -- click app in zoom window, intecept event return, packageName = "  + item.getTargetComponent().getPackageName());
                OplusTracker.INSTANCE.trackEnd(
                        EventType.NORESOPONSE_CLICK_ICON_TO_START_APP,  "click app in zoom window" + item.getTargetComponent().getPackageName());
                return true;
            }

            // Folder正在做关闭动画, 此时任何时刻点击到Folder或Folder内部的Icon, 均不响应
            Folder openFolder = AbstractFloatingView.getAnyFolder(launcher);
            // A non-negative item.container holds the id of the parent item, so this matches only
            // items inside the folder that is animating closed.
            if (openFolder != null && openFolder.isAnimateClosing()
                    && openFolder.getInfo() != null
                    && openFolder.mInfo.id == item.container) {
                LogUtils.i(TAG,"isClickEnable false -- click item is the item closing folder");
                return true;
            }
            // Stack正在做关闭动画, 此时任何时刻点击到Stack或Stack内部的Icon, 均不响应
            Stack openStack = AbstractFloatingView.getAnyStack(launcher);
            // Same rule as for folders: an item whose container is the closing stack's id is
            // ignored until the stack finishes closing.
            if (openStack != null && openStack.isAnimateClosing()
                    && openStack.getInfo() != null
                    && openStack.getInfo().id == item.container) {
                LogUtils.i(TAG,"isClickEnable false -- click item is the item closing stack");
                return true;
            }
        }
        return false;
    }

    /**
     * 是否允许唤起Activity的处理方式, true表示正常处理点击事件, 拉起指定Activity<br>
     * false表示不响应点击<br>
     */
    public static boolean isClickEnable(final View v, com.android.launcher.Launcher launcher) {
        if (v instanceof OplusBubbleTextView && ((OplusBubbleTextView) v).clickForRecentAnimReverse()) {
            LogUtils.i(TAG,"isClickEnable false -- click for recent anim reverse");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP,
                    "clickForRecentAnimReverse is true");
            return false;
        }
        View viewForCheck = v;
        // A view can delegate its app-transition view; that delegate, when non-null, is the one
        // tested for the morph-icon recent-animation case.
        if (v instanceof IAppTransitionAnimaDelegateTarget) {
            IAppTransitionAnimaDelegateTarget target = (IAppTransitionAnimaDelegateTarget) v;
            View view = target.getAppTransitionDelegateView();
            if (view != null) {
                viewForCheck = view;
            }
        }
        // The check only applies when the view is both an IMorphIconView and a GridRecyclerView.
        if (viewForCheck instanceof IMorphIconView && viewForCheck instanceof GridRecyclerView) {
            GridRecyclerView recyclerView = (GridRecyclerView) viewForCheck;
            if (recyclerView.clickForRecentAnimReverse()){
                LogUtils.i(TAG,"isClickEnable false -- click for recent anim reverse (IMorphIconView)");
                OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP,
                        "clickForRecentAnimReverse(IMorphIconView) is true");
                return false;
            }
        }
        // The view passed on is the original v, not the delegate chosen above.
        if (isDisableClickForSomeState(v, launcher)) {
            return false;
        }
        // 显示引导页时不响应点击事件
        if (launcher.getGuidePageManager().isGuideShowing()) {
            LogUtils.i("Icon", TAG,"isClickEnable false -- guide is showing, return");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "GuidePageManager.isGuideShow");
            return false;
        }
        if (v instanceof BubbleTextView) {
            BubbleTextView btv = (BubbleTextView) v;
            // Icon display mode 8 with the one-handed flag set blocks exactly one tap. The flag is
            // reset, so the next tap on the same icon is handled normally.
            if (btv.mOPlusBtvExtV2.getIconDisplay() == 8 && sIsTouchStartedOneHandedModeInput) {
                sIsTouchStartedOneHandedModeInput = false;
                LogUtils.i(TAG,"isClickEnable false -- touch started oneHandedModeInput, hotSet icon not response onClick");
                OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP,
                        "touch started oneHandedModeInput, hotSet icon not response onClick");
                return false;
            }
        }
        Object tag = v.getTag();
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.logTagged(tag, "isClickEnable, tag = ", TAG);
        }
        if (isInterceptAtAnimation(launcher, tag)) {
            return false;
        }
        if (GeneralCustomizer.INSTANCE.isInterceptItemClick(v.getContext(), tag)) {
            LogUtils.i(TAG,"isClickEnable false -- the general customizer is an event that intercepts item clicks");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "isInterceptItemClick is true");
            return false;
        }
        // The high-temperature check receives the launcher activity context derived from the view,
        // while the manager itself is obtained from the view's context.
        if (HighTemperatureProtectionManager.getInstance(v.getContext())
                .isInterceptItemClickFromHighTempreatureProtection(TaskbarUtils.getLauncherActivityContext(v), tag)) {
            LogUtils.i(TAG,"isClickEnable false -- the high temperature protection state intercepts the click event of the item");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "onclick item,isInterceptItemClickFromHighTempreatureProtection true");
            return false;
        }
        return true;
    }

    /**
     * Returns false for app-store items still downloading by expansion and for archived apps;
     * otherwise true. App-store items that are installing return true with no action. Items with
     * an illegal install state refresh the model. The rest start the download flow.
     */
    public static boolean onClickAppShortcutPromiseOrInstallSessionActiveInject(WorkspaceItemInfo item, Launcher launcher, String packageName) {
        // Go to the promise app details in app store
        if (item.mInstallState.isFromOplusAppStore()) {
            if (item.isOplusExpansionDownloadingApp()) {
                LogUtils.i(TAG,"isOplusExpansionDownloadingApp");
                return false;
            }
            if (DownloadAppsManager.getInstance(launcher).isInInstallingState(item)) {
                LogUtils.i(TAG,"isInInstallingState");
                return true;
            }
            if (isInstallStateIllegal(launcher, packageName, item.mInstallState)) {
                verifyIllegalInstallState(launcher, packageName, item.mInstallState);
                // userId 总是myuser
            } else {
                DownloadAppsManager.getInstance(launcher).onClickDownloadApp(item);
            }
        } else if (PackageUtils.isPackageInstalled(launcher, packageName)) {
            LogUtils.i(TAG,"onClickAppShortcut -- shortcut is installed but may has FLAG_INSTALL_SESSION_ACTIVE flag! Update status.");
            // Clears only bit 0x400 of status and keeps the rest. Example: status 0x404 becomes
            // 0x004.
            item.status &= ~0x400;
        } else if (AppArchiveManager.isAppArchived(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * Asks the model to re-read the package for the current process user; the passed InstallState
     * is not consulted.
     */
    private static void verifyIllegalInstallState(Context context, String info, InstallState state) {
        LauncherAppState.getInstance(context).getModel().onPackageChanged(
                android.os.Process.myUserHandle(), info);
    }

    private static boolean isInstallStateIllegal(Context context, String info, InstallState state) {
        // Illegal means a non-empty package name, a new-installing state, and a package that is
        // already installed. A null or empty name is never illegal, so those items go to the
        // download path.
        if (!TextUtils.isEmpty(info) && state.isNewInstallingType()
                && PackageUtils.isPackageInstalled(context, info)) {
            LogUtils.i(TAG,"isInstallStateIllegal, ["
                            + info
                            + "] is installed, install state is illegal: "
                            + state.value()
                            + ", verify it.");
            return true;
        }
        return false;
    }

    /**
     * App-store items either launch directly, when expansion-downloading, or go through install
     * verification or download and return true. Recommend items open their detail page. Items with
     * an updating prompt are consumed. All others launch with an animation extra, and statistics
     * are recorded only when the launch succeeds.
     */
    public static boolean onClickBigFolderSmallIcon(View v, WorkspaceItemInfo item, Launcher launcher, String packageName) {
        if (item.mInstallState.isFromOplusAppStore()) {
            if (item.isOplusExpansionDownloadingApp()) {
                boolean result = launcher.startActivitySafely(v, item.intent, item);
                if (result) {
                    PredictedAppManager.getInstance().reportAppLaunch(item);
                    AppIconShortcutStatisticsManager.getInstance().statsItemClick(item);
                }
                return result;
            }
            if (isInstallStateIllegal(launcher, packageName, item.mInstallState)) {
                verifyIllegalInstallState(launcher, packageName, item.mInstallState);
                // userId 总是myuser
            } else {
                DownloadAppsManager.getInstance(launcher).onClickDownloadApp(item);
            }
            return true;
        }
        if (FolderRecommendUtils.isRecommendItemInfo(item, true)) {
            BigFolderItemIcon folderIcon = (BigFolderItemIcon) v;
            // The preview index wraps by the folder's non-stacked preview count. Example: index 10
            // with a maximum of 9 gives detail index 1.
            int index = folderIcon.getIndex() % folderIcon.getParentFolderIcon().getFolderInfo().getMaxPreviewIconWithoutStacked();
            return FolderRecommendUtils.jumpToDetail(launcher, index, item);
        }
        if (DownloadAppsManager.getInstance(launcher).clickUpdatingAppPrompts(item)) {
            LogUtils.i(TAG,"onClickBigFolderSmallIcon, click on the updateInstallingState app, return");
            return true;
        }
        // The extra is written into the item's own intent object, so it stays set for later
        // launches made with that intent.
        item.intent.putExtra("anim_from_item_click", true);
        boolean result = launcher.startActivitySafely(v, item.intent, item);
        if (result) {
            PredictedAppManager.getInstance().reportAppLaunch(item);
            AppIconShortcutStatisticsManager.getInstance().statsItemClick(item);
        }
        return result;
    }

    /**
     * Records statistics only and launches nothing. Popup deep shortcuts and bubble icons in
     * container -101 are counted in different managers.
     */
    public static void onClickAppShortcutDeepShortcutInject(View v, WorkspaceItemInfo item, Launcher launcher) {

        if (v instanceof DeepShortcutTextView) {
            AppIconShortcutStatisticsManager.getInstance().statsClickDeepShortcutOnPopupWindow(item);
        } else if (v instanceof OplusBubbleTextView && item.container == -101) {
            LayoutDockerTaskBarStatisticsManager.getInstance().statsClickDocker(item);
        }
    }

    // for model auto installer
    public static boolean onClickAppShortcutAutoInstallInject(View v, WorkspaceItemInfo item, Launcher launcher) {
        // auto-install icon whose component is not available: open the market page instead of starting it
        if (((item.status & 2) != 0) && ((item.runtimeStatusFlags & 2) != 0)) {
            if (item.getTargetComponent() != null) {
                ItemClickHandler.startMarketIntentForPackage(v, launcher, item.getTargetComponent().getPackageName());
            } else {
                LogUtils.i(TAG,"onClickAppShortcut targetComponent is null");
            }
            return true;
        }
        return false;

    }

    /**
     * 拉起应用的第0阶段 <br/>
     */
    private static void onClickInner(View v, com.android.launcher.Launcher launcher) {
        // Timing and tracing apply only to OplusBubbleTextView taps. The same boolean guards both
        // Trace.traceBegin and Trace.traceEnd, so the two calls stay paired.
        boolean isOplusBubbleTextView = v instanceof OplusBubbleTextView;
        if (isOplusBubbleTextView) {
            long currentTime = System.nanoTime();
            sClickStartTime.set(currentTime);
            // Clearing before the append makes the buffer hold only the current label rather than
            // accumulate earlier ones.
            sCurLaunchAppName.setLength(0);
            sCurLaunchAppName.append(((BubbleTextView)v).getText());
            if (LogUtils.isLoggableDebug()) {
                ElapsedTimeLogger.logElapsed(currentTime, "cmz_trace_appStart_p0, start, now: ", TAG);
            }
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "____cmz_appStart_p0____");
            LauncherBooster.getSfEx().callSetAnimStatus();
        }
        handleClick(v, launcher);
        if (isOplusBubbleTextView) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            // Nanoseconds become milliseconds with three decimals. Example: a 2,500,000 ns
            // difference logs 2.500.
            float elapsedTimeInMs = (System.nanoTime() - sClickStartTime.get()) / 1000000f;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, String.format("cmz_trace_appStart_p0(ms), timeTotalEx_onClickInner=%.3f", elapsedTimeInMs));
            }
        }
    }

    /**
     * Only acts when the apps view is the Oplus container. For drawer-prediction items it may swap
     * in a commercial intent, falls back to the launch intent when a deeplink cannot resolve, and
     * reports the click for exposed commercial apps. The popup window is then dismissed in every
     * case that reaches this container.
     */
    private static void onClickAdvertisementApp(AppInfo appInfo, Launcher launcher) {
        ActivityAllAppsContainerView<Launcher> allAppsView = launcher.getAppsView();
        if (allAppsView != null && allAppsView instanceof OplusLauncherAllAppsContainerView) {
            if (appInfo.getAppLocationType() == FancyIconKey.AppLocationType.DRAWER_PREDICTION
                    && appInfo.getTargetComponent() != null) {
                String[] exposureApps = PredictedAppManager.getInstance().getExposureApp();
                String packageName = appInfo.getTargetComponent().getPackageName();
                Intent intent;
                Intent srdIntent = PredictionAppsCommercialHelper.getCommercialAppIntent(packageName);
                if (srdIntent != null) {
                    // The commercial intent is copied with new Intent before being stored on the
                    // item, so later changes through appInfo do not reach the helper's intent.
                    intent = new Intent(srdIntent);
                    appInfo.setIntent(intent);
                } else {
                    intent = appInfo.getIntent();
                }
                BaseBundle extras = intent != null ? intent.getExtras() : null;
                // Missing extras or a missing intent leave isJumpDp false.
                boolean isJumpDp = extras != null ? extras.getBoolean("isJumpDp", false) : false;
                if (isJumpDp) {
                    // check if can start the deeplink intent
                    PackageManager pm = launcher.getApplicationContext().getPackageManager();
                    // resolveActivity returns null when no activity can handle the intent. The
                    // launch intent then replaces it when one exists, and the flag is cleared so
                    // the reported click says no deeplink was used.
                    if ((intent).resolveActivity(pm) == null) {
                        LogUtils.e(TAG,"deeplink is false  c is  null");
                        Intent launchIntent = pm.getLaunchIntentForPackage(appInfo.getTargetPackage());
                        if(launchIntent != null) {
                            appInfo.setIntent(launchIntent);
                        }
                        isJumpDp = false;
                    }
                }

                if (exposureApps != null && !TextUtils.isEmpty(packageName)) {
                    int exposureAppPosition = PredictedAppManager.getInstance().getExposureAppPosition(packageName);
                    // A position of -1 means the package is not among the exposed apps. Otherwise
                    // it indexes exposureApps; for example position 2 reports exposureApps[2].
                    if (exposureAppPosition != -1) {
                        if (PredictedAppManager.getInstance().getSystemUiAdList() != null
                                && PredictionAppsCommercialHelper.INSTANCE.isClickCommercialApp(packageName)) {
                            GlobalSearchAdServer.getsInstance().onClick(PredictedAppManager.getInstance().getSystemUiAdList().getRequestId(), exposureAppPosition,
                                    exposureApps[exposureAppPosition], isJumpDp);
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "Click APP:" + exposureApps[exposureAppPosition] + ", isJumpDp = " + isJumpDp);
                            }

                        }
                    }
                }
            }
            ((OplusLauncherAllAppsContainerView)allAppsView).dismissPopupWindow();
        }
    }

    /**
     * Checks run in order: TOGGLE_BAR moves to PAGE_PREVIEW and returns before any other test.
     * canStartApp then gates the launch. ClickUtils.clickable throttles non-promise items. Finally
     * the ItemClickHandler launch runs. Each failure records a no-response event, and statistics
     * run only after a successful launch.
     */
    public static boolean startAppShortcutOrInfoActivity(View v, ItemInfo item, final Launcher launcher) {
        // 处于togglebar的状态下点击任何都要测返回到page preview状态
        if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
            launcher.getStateManager().goToState(LauncherState.PAGE_PREVIEW);
            LogUtils.i(TAG, "startAppShortcutOrInfoActivity, " +
                    "go to state PAGE_PREVIEW by click app in state TOGGLE_BAR, return false");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "launcher state is TOGGLE_BAR");
            return false;
        }
        if (!canStartApp(launcher, v)) {
            LogUtils.i(TAG, "startAppShortcutOrInfoActivity, the application cannot be started, return false");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "canStartApp  is false");
            return false;
        }
        // PromiseAppInfo items bypass the clickable check, so a promise icon can be tapped even
        // while other launches are throttled.
        if (!ClickUtils.clickable() && !(item instanceof PromiseAppInfo)) {
            LogUtils.i(TAG, "startAppShortcutOrInfoActivity, the app icon cannot be clicked or the application is being downloaded, return false");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "clickable  is false");
            return false;
        }
        if (!ItemClickHandler.startAppShortcutOrInfoActivity(v, item, launcher)) {
            LogUtils.i(TAG, "startAppShortcutOrInfoActivity, unable to launch application shortcut or message activity, return false");
            OplusTracker.INSTANCE.trackEnd(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP, "startAppShortcutOrInfoActivity  is false");
            return false;
        }
        // 统计日志
        if (v instanceof OplusBubbleTextView) {
            FancyIconKey.AppLocationType appLocationType = item.getAppLocationType();
            if (appLocationType == FancyIconKey.AppLocationType.DRAWER_PREDICTION) {
                AppIconShortcutStatisticsManager.getInstance().statsClickPredictionApp(item);
            } else if (appLocationType == FancyIconKey.AppLocationType.DRAWER_SEARCH) {
                AppIconShortcutStatisticsManager.getInstance().statsClickSearchResultApp(item);
                // Search status is recorded only in ALL_APPS and only when every link of the apps
                // view's search chain is non-null.
                if (launcher.isInState(LauncherState.ALL_APPS) && launcher.getAppsView() != null
                        && launcher.getAppsView().getSearchAdapterHolder() != null
                        && launcher.getAppsView().getSearchAdapterHolder().getAppsListInHolder() != null
                        && launcher.getAppsView().getSearchUiManager() != null) {
                    DrawerStatisticsManager.getInstance().recordDrawerSearchStatus(
                            launcher.getAppsView().getSearchUiManager().getQuery(),
                            launcher.getAppsView().getSearchAdapterHolder().getAppsListInHolder().hasFilter(), true);
                }
            } else {
                // Docker statistics are added only while a floating view of the masked type is
                // open; general item statistics are recorded either way.
                if (AbstractFloatingView.hasOpenView(launcher, 131072)) {
                    LayoutDockerTaskBarStatisticsManager.getInstance().statsClickDocker(item);
                }
                AppIconShortcutStatisticsManager.getInstance().statsItemClick(item);
            }


        }
        return true;
    }


    // PromiseIcon click can start DownloadApp activity.
    public static boolean startAppShortcutOrInfoActivityPromiseAppInfoInject(PromiseAppInfo promiseAppInfo, Launcher launcher) {
        if (promiseAppInfo.mInstallState.isFromOplusAppStore()) {
            if (promiseAppInfo.isOplusExpansionDownloadingApp()) {
                LogUtils.i(TAG,"isOplusExpansionDownloadingApp");
                return false;
            }
        }
        if (!promiseAppInfo.mInstallState.isFromOplusAppStore()) {
            return true;
        }
        // With no component name the package is null, which makes isInstallStateIllegal false, so
        // the download flow is used.
        String packageName = (promiseAppInfo.componentName != null) ? promiseAppInfo.componentName.getPackageName() : null;
        if (LogUtils.isLoggableDebug()) {
            LogConcatHelper.logWithPrefix("startAppShortcutOrInfoActivity: ", packageName, TAG);
        }
        if (isInstallStateIllegal(launcher, packageName, promiseAppInfo.mInstallState)) {
            verifyIllegalInstallState(launcher, packageName, promiseAppInfo.mInstallState);
        } else {
            DownloadAppsManager.getInstance(launcher).onClickDownloadApp(promiseAppInfo);
        }
        return true;
    }

    /**
     * The tap passes through, in order: the launcher lookup, the container state check, popup and
     * resize dismissal, state restoring, background warm-ups, ad handling, the enable and dispatch
     * checks, handling, and click statistics. Each early return skips every later step.
     */
    public static void onClick(View v) {
        if (v == null) {
            LogUtils.d(TAG,"onClick, v == null, return");
            return;
        }
        // Assumes the tracked created activity is the com.android.launcher.Launcher subclass. The
        // null check only covers the case where there is no created activity at all.
        com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG,"onClick, com.android.launcher.Launcher == null, return");
            return;
        }
        // Containers not in the NORMAL state swallow taps entirely, before any dismissal or
        // statistics.
        if (v instanceof ShortcutContainer && !((ShortcutContainer)v).instate(ShortcutContainer.ContainerState.NORMAL)) {
            LogUtils.i(TAG,"ShortcutContainer is not Normal!!!");
            return;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView(launcher);
        boolean isOplusBubbleTextView = v instanceof OplusBubbleTextView;
        // PopuContainer或者ResizeFrame处于展开的情况下, 点击快捷容器内部区域, 只作为取消Popup或resizeframe的响应
        if (isOplusBubbleTextView && ((OplusBubbleTextView) v).isInShortcutContainerItem() && topOpenView != null) {
            if (topOpenView instanceof OplusPopupContainerWithArrow) {
                topOpenView.close(true);
                return;
            } else if (topOpenView instanceof ItemResizeFrame) {
                topOpenView.close(true);
                return;
            }
            LogUtils.d(TAG,"only dismiss popuWindow And ResizeFrame when click");
        }
        // When the view restores a saved state, that restoration is the whole response to the tap.
        if (v instanceof StateRestorer && ((StateRestorer)v).checkAndRestoreState(v)) {
            DebugLogUtils.logTagged(v, "onClick: checkAndRestoreState == true, v = ", TAG);
            return;
        }
        // Captured before handling, because handling can change the state, for example to
        // PAGE_PREVIEW. The click statistics below then reflect the state at the moment of the
        // tap.
        boolean isEditState = launcher.isInState(LauncherState.TOGGLE_BAR)
                || launcher.isInState(LauncherState.PAGE_PREVIEW);
        // Camera pre-close runs only on RLM devices with the feature enabled, only for the literal
        // camera package, and on the PRECLOSE executor so the click thread does not wait.
        if (FeatureOption.isRLMDevice && AppFeatureUtils.INSTANCE.isCameraPreopencloseEnabled() && isOplusBubbleTextView) {
            Object tag = v.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                String packageName = item.getTargetPackage();
                if (packageName != null && "com.oplus.camera".equals(packageName)) {
                    OplusExecutors.INSTANCE.getPRECLOSE_EXECUTOR().execute(() -> runPreOpenCamera());
                }
            }
        }
        // On RLM devices with AI-engine support, packages in the engine's common list get a fast
        // start on the shared thread pool before the app is launched.
        if (FeatureOption.isRLMDevice && AppFeatureUtils.INSTANCE.isSupportAiEngine()) {
            Object tag = v.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                AiEngineFastStart instance = AiEngineFastStart.getInstance(LauncherApplication.getAppContext());
                String pack = item.getTargetPackage();
                if (pack != null && (instance.isInCommonPkgList(pack))) {
                    Executors.THREAD_POOL_EXECUTOR.execute(() -> runEnterFastStart(instance, pack));
                }
            }
        }
        Object tag = v.getTag();
        // 广告应用点击处理
        if (tag instanceof AppInfo) {
            onClickAdvertisementApp((AppInfo) tag, launcher);
        }
        // 是否允许点击事件
        boolean isClickEnable = isClickEnable(v, launcher);
        // Dispatch runs even when clicks are disabled, so its folder-close, container-selection
        // and backup-toast side effects still happen.
        boolean result = dispatchOnClickEvent(v, launcher, isClickEnable);
        if (!result && isClickEnable) {
            AppLaunchRespondTracker.Companion.getInstance().updateClickUpTime();
            onClickInner(v, launcher);
            Object tagFolder = v.getTag();
            if (tagFolder instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) tagFolder;
                // After handling, an item of type 1 in container -107 also closes open containers
                // of type 2.
                if (workspaceItemInfo.itemType == 1 &&
                        workspaceItemInfo.container == -107) {
                    AbstractFloatingView.closeOpenContainer(launcher, 2);
                }
            }
        } else {
            // The else branch covers both consumed and blocked taps and assumes the apps view is
            // non-null.
            launcher.getAppsView().setCanRefreshPredictedDataAfterAnimEnd(true);
        }
        // 点击统计
        if (isOplusBubbleTextView) {
            Object object = v.getTag();
            if (object instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) object;
                String packageName = info.getTargetPackage();
                // Counted only outside edit states and only for items with a title and a target
                // package; clone apps are told apart by their title.
                if (!isEditState && !TextUtils.isEmpty(info.title) && packageName != null) {
                    boolean isCloneApp = ShortcutUtil.isCloneAppName(v.getContext(), info.title.toString());
                    LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickInfo(packageName, isCloneApp);
                }
                // Non-negative containers are parent item ids, as isInterceptAtAnimation compares
                // them with folder ids, so this block only runs for items inside a folder-like
                // parent.
                if (info.container >= 0) {
                    Folder openFolder = Folder.getOpen(launcher);
                    if (openFolder != null && openFolder.getInfo() != null) {
                        if (!TextUtils.isEmpty(openFolder.getInfo().title)) {
                            // The preference key is "folderId_" plus the folder id and defaults to
                            // true. A stored false makes the tap count as an app click in that
                            // folder.
                            boolean folderEnable = LauncherSharedPrefs.getLauncherPrefs(launcher)
                                    .getBoolean("folderId_" + openFolder.getInfo().id, true);
                            if (!folderEnable) {
                                LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickAppInFolderInfo(packageName);
                            }
                            // Recommend items are excluded, so only local apps in a
                            // recommend-sourced folder are counted. The check reads v.getTag(),
                            // which is the same object as info.
                            if (info instanceof WorkspaceItemInfo && !FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) v.getTag())) {
                                int sourceRecommendId = openFolder.getInfo().mRecommendId;
                                // Only the five listed source recommend ids are counted; any other
                                // value records nothing.
                                if (sourceRecommendId == 3
                                        || sourceRecommendId == 4
                                        || sourceRecommendId == 6
                                        || sourceRecommendId == 7
                                        || sourceRecommendId == 8) {
                                    FolderStatisticsManager.getInstance().statLocalAppClickInRecommendFolder(packageName, sourceRecommendId);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

}
