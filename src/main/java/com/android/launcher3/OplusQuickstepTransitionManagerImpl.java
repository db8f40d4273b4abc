/*
 * Chooses the window animation the launcher plays when an app launches from it or closes back to
 * it. getActivityLaunchOptions picks and caches the source view, preStartActivity can begin an
 * icon-surface animation before the app window exists, and startIconLaunchAnimator plays either a
 * light window animation or the helper's icon-matched one. startAppCloseAnimator tries an ordered
 * chain of cases; the first match adds its animation to the given MultiAnimatorSet and returns,
 * and only when none matches does the icon-matched close run. The nested runner builds the go-home
 * animation and retries until the launcher window is visible. mToggleBarStartTaskId is cleared on
 * each launch and consumed by the next close.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherState.ALL_APPS;
import static com.android.launcher3.LauncherState.OVERVIEW;
import static com.android.launcher3.LauncherState.TOGGLE_BAR;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.text.TextUtils;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.LauncherApplication;
import com.android.common.config.AnimLogPrinter;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.AppLaunchRespondTracker;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.IndexLogger;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherJankManager;
import com.android.common.util.LogMessageBuilder;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StartActivityCookieHelper;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.UiConfig;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.controller.DualBoolLogHelper;
import com.android.launcher.custom.OplusGameBounceUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.locateaction.FindLocateIconFunction;
import com.android.launcher.togglebar.ToggleBarAppTransitionManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher3.allapps.BaseAllAppsContainerView;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.ThumbSurfaceControlUtils;
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager;
import com.android.launcher3.anim.light.AppLaunchAnimUtil;
import com.android.launcher3.capsule.CapsuleAnimationController;
import com.android.launcher3.capsule.CapsuleManager;
import com.android.launcher3.circlesearch.OplusCircleToSearchActivityWatchEvent;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.android.launcher3.util.ActivityOptionsWrapper;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.quickstep.LauncherBackParams;
import com.android.quickstep.OplusViewUtils;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TaskViewUtils;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.quickstep.views.OplusPanoramaLayout;
import com.android.quickstep.views.OplusPanoramaTaskView;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.basecommon.util.RunnableList;
import com.oplus.blocksdk.common.IBlockAnimClient;
import com.oplus.quickstep.integration.AbsClientResult;
import com.oplus.quickstep.integration.FetchCallback;
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.quickstep.integration.LocalTransInfo;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils;
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.RoundCornerLoader;
import com.oplus.systemui.shared.system.RemoteAnimationUtil;
import com.oplus.systemui.shared.system.RemoteScene;

import logging.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public class OplusQuickstepTransitionManagerImpl extends QuickstepTransitionManager {

    private static final String TAG = "OplusQuickstepTransitionManagerImpl";

    /**
     * Built in the constructor and asked in two places: startLauncherContentAnimation uses its
     * config to pick the capsule content animation, and startAppCloseAnimator refreshes that
     * config from the closing targets before testing it. The nested runner reaches it through the
     * static getCapsuleAnimationController accessor.
     */
    private final CapsuleAnimationController mCapsuleAnimationController;

    public static final int MAX_TIME_TO_WAIT_FRAME = 2;

    public static final float CLOSE_WINDOW_STOP_CLIP = 0.6f;

    public static final float CLOSE_WINDOW_START_CLIP = 0f;

    public static final float CLOSE_ICON_ALPHA_THRESHOLD = 0.9f;

    public static final float OPEN_WINDOW_START_CLIP = 0.3f;

    public static final float OPEN_WINDOW_STOP_CLIP = 1.00f;

    public static final float OPEN_ICON_STOP_CLIP = 0.5f;

    public static final float OPEN_ICON_ALPHA_THRESHOLD = 0.2f;

    public static final int TASK_BAR_ALIGNMENT_DURATION = 450;

    public static final float LAUNCHER_RESUME_ANIM_START_SCALE_ALL_APPS = 0.85f;

    private final Rect mCropRect = new Rect();

    /**
     * Evaluated once, while this object is being built, by calling the superclass implementation
     * through super. Because of that call the override below cannot recurse. The override only
     * logs and returns this cached answer, so a permission change after construction is not seen.
     */
    private final boolean hasControlRemoteAppTransitionPermission = super.hasControlRemoteAppTransitionPermission();

    /**
     * Holds activity class names, despite its name. isWidgetsFullSheetAnim compares them with
     * getClassName of the first closing target, and a match turns on the fade variant of the light
     * close animation.
     */
    private static final ArrayList<String> ONLY_ALPHA_ANIMATION_PACKAGE = new ArrayList<>(Arrays.asList(
            "com.oplus.assistantscreen.card.store.ui.CardStoreActivity",
            "com.heytap.browser.app.search.content.SearchHomeActivity",
            "com.android.browser.BrowserActivity",
            "com.heytap.docksearch.home.DockHomeActivity"));

    /**
     * Class names compared by isPanelActivity with the first closing target's getClassName;
     * package names never match here.
     */
    private static final ArrayList<String> PANEL_ACTIVITY_LIST = new ArrayList<>(Arrays.asList(
        "com.android.launcher3.appedit.AppEditActivity"));

    /**
     * Consulted only by isTranslucentActivityFromClassList, where it widens NO_ANIMATION_PACKAGES.
     * The per-target checks in isTranslucent and isTranslucentActivityWithoutAnimate do not read
     * it.
     */
    private static final ArrayList<String> NO_ANIMATION_PACKAGES_EXTRA_INTEGRATION = new ArrayList<>(Arrays.asList(
            "com.oplus.assistantscreen.card.store.ui.CardStoreActivity",
            "com.oplus.scanner.ui.main.CameraActivity"));

    /*
    * Activity class names that run without a launcher transition animation.
    * */
    public static final List<String> NO_ANIMATION_PACKAGES = Collections.unmodifiableList(
            Arrays.asList(
                    "com.tencent.mm.plugin.finder.ui.FinderHomeAffinityUI",
                    "com.oplus.gallery.widgetpage.ui.picturemanager.CustomPictureManagerActivity",
                    "com.oplus.gallery.widgetpage.ui.picturemanager.RecommendedManagerActivity",
                    "com.oplus.consumerIRApp.card.CardAddDeviceActivity",
                    "com.google.android.apps.search.assistant.surfaces.voice.ui.host.activity" +
                    ".defaultactivity.FragmentHostDefaultActivity",
                    "com.nearme.themespace.preview.widget.halfscreen.WidgetHalfScreenActivity",
                    "com.google.android.apps.lens.ContextualSearchEntrypoint",
                    "com.google.android.apps.search.omnient.host.activity.OmnientActivity",
                    "com.google.android.apps.search.lens.LensientActivity",
                    "com.oplus.melody.onespace.OneSpaceDetailActivity",
                    "com.oplus.mydevices.remotecards.settings.CardSettingsActivity",
                    "com.oplus.mydevices.bluetooth.BlueToothDetailActivity",
                    "com.heytap.speechassist.home.boot.guide.ui.GuideActivity",
                    "com.oplus.assistantscreen.card.supermusic.ui.MusicAggregateActivity",
                    "com.tencent.qqmusic.third.DispacherActivityForThird",
                    "com.oplus.multiapp.chooser.MultiAppResolverActivity",
                    "org.brivirel.dispatch.activity.FreezeAlertActivity",
                    "org.brivirel.permission.PermissionPromptActivity",
                    "com.oplus.linker.synergy.ui.activity.UnifyPanelActivity",
                    "com.oplus.oshare.ui.ShareActivity"
            ));


    /**
     * Matched against getPackageName, not the class name, so every activity of a listed package is
     * affected. In isTranslucent an opening or changing target from one of these packages makes
     * the launch count as opaque at once, even if the window is translucent.
     */
    public static final ArrayList<String> NO_ICON_ANIMATION_PACKAGES = new ArrayList<>(Arrays.asList(
            "com.teamtalk.im",
            "com.coloros.familyguard",
            "com.iknow.client",
            "com.huajiao",
            "com.qidian.QDReader",
            "bubei.tingshu",
            "com.byfen.market",
            "com.yueme.itv",
            "com.google.android.contacts",
            "com.heytap.speechassist",
            "com.tencent.qqmusic",
            "com.ss.android.article.news",
            "com.tencent.mm",
            "com.eg.android.AlipayGphone",
            "com.zeptoconsumerapp",
            "com.nearme.instant.platform",
            "com.smile.gifmaker",
            "com.clover.daysmatter"));

    // Task id started from the toggle bar, -1 if none.
    private int mToggleBarStartTaskId = -1;

    /**
     * Created in the constructor and told when the activity is destroyed; nothing else in this
     * class touches it.
     */
    private AppLaunchAnimSpeedHandler mAppLaunchAnimSpeedHandler;

    /**
     * Runs super first because mLauncher, passed to both helpers below, is set up by the
     * superclass constructor.
     */
    public OplusQuickstepTransitionManagerImpl(Context context) {
        super(context);
        mAppLaunchAnimSpeedHandler = new AppLaunchAnimSpeedHandler(mLauncher);
        PlatformLevelUtils.logToFile(context);
        mCapsuleAnimationController = new CapsuleAnimationController(mLauncher);
    }

    /**
     * Returns true only while all apps is showing and its active list is an
     * OplusAllAppsRecyclerView that is in motion. That means it is being dragged or settling, the
     * search view was touched, or a laid-out child has an alpha other than exactly 1.
     * startAppCloseAnimator then uses the light window animation instead of flying to an icon.
     * When the apps view is null or the list is another type, the answer is false.
     */
    private boolean checkAllAppsStateStopFloatViewAnima() {
        if (!mLauncher.isInState(ALL_APPS)) {
            return false;
        }
        final BaseAllAppsContainerView<?> allAppsContainerView = mLauncher.mAppsView;
        if (allAppsContainerView == null) {
            return false;
        }
        if (allAppsContainerView.getActiveRecyclerView() instanceof OplusAllAppsRecyclerView) {
            final OplusAllAppsRecyclerView oplusAllAppsRecyclerView =
                    (OplusAllAppsRecyclerView) allAppsContainerView.getActiveRecyclerView();
            final int state = oplusAllAppsRecyclerView.getScrollState();
            if (state == RecyclerView.SCROLL_STATE_DRAGGING || state == RecyclerView.SCROLL_STATE_SETTLING) {
                LogUtils.i(TAG, "all apps stop by scroll");
                return true;
            }

            if (oplusAllAppsRecyclerView.searchViewTouched()) {
                LogUtils.i(TAG, "all apps stop by search");
                return true;
            }

            // Only children the layout manager currently holds are scanned, and the scan stops at
            // the first hit. For example, with 12 children where the fourth has alpha 0.4, result
            // becomes true after four checks.
            boolean result = false;
            final RecyclerView.LayoutManager layoutManager = oplusAllAppsRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                for (int i = 0; i < layoutManager.getChildCount(); i++) {
                    View view = layoutManager.getChildAt(i);
                    if (view != null && view.getAlpha() != 1.0f) {
                        result = true;
                        break;
                    }
                }
            }
            DebugLogUtils.b("all apps stop by result:", TAG, result);
            return result;
        }
        return false;
    }

    /**
     * get component name.
     *
     * @param app app
     * @return create ComponentName
     */
    public static ComponentName findComponent(RemoteAnimationTargetCompat app) {
        // Prefers the base intent's component when it has a non-empty package name. Otherwise it
        // falls back through origActivity, realActivity, baseActivity and topActivity, taking the
        // first whose package name is not null. A null target or null taskInfo yields null, and so
        // does a fallback chain that ends on a component without a package.
        ComponentName componentName = null;
        if (app == null) {
            return null;
        }
        if (app.taskInfo == null) {
            return null;
        }
        if ((app.taskInfo.baseIntent == null)
                || (app.taskInfo.baseIntent.getComponent() == null)
                || TextUtils.isEmpty(app.taskInfo.baseIntent.getComponent().getPackageName())) {
            // baseIntent has no usable component, fall back to the task's activities.
            componentName = app.taskInfo.origActivity;
            if (componentName == null || componentName.getPackageName() == null) {
                componentName = app.taskInfo.realActivity;
            }
            if (componentName == null || componentName.getPackageName() == null) {
                componentName = app.taskInfo.baseActivity;
            }
            if (componentName == null || componentName.getPackageName() == null) {
                componentName = app.taskInfo.topActivity;
            }
            // Reached only when topActivity was the last candidate and still has no package name,
            // so the caller gets null rather than a half-filled component.
            if (componentName != null && componentName.getPackageName() == null) {
                componentName = null;
            }
        } else {
            componentName = app.taskInfo.baseIntent.getComponent();
        }
        return componentName;
    }

    /**
     * find  task which is the same as param mode.
     *
     * @param apps app list
     * @param mode target mode to match
     * @return RemoteAnimationTargetCompat
     */
    public static RemoteAnimationTargetCompat findTask(RemoteAnimationTargetCompat[] apps, int mode) {
        // Linear scan that skips null entries and returns the first target whose mode equals the
        // requested one, so with two closing targets only the earlier one is seen. Null is
        // returned for a null or empty array and when nothing matches.
        if (apps == null || apps.length == 0) {
            return null;
        }
        for (RemoteAnimationTargetCompat app : apps) {
            if (app == null) {
                continue;
            }
            if (app.mode == mode) {
                return app;
            }
        }
        return null;
    }

    /**
     * get TargetBounds.
     *
     * @return rect
     */
    private RectF getCenterTargetBounds() {
        // Builds a square the size of one icon centred in the available area; size is half the
        // icon edge, rounded down by integer division. For example, a 144 px icon on a 1080 x 2340
        // available area gives centre (540, 1170) and RectF(468, 1098, 612, 1242).
        final int size = mDeviceProfile.icon().getIconSizePx() / 2;
        final float x = mDeviceProfile.config().getAvailableWidthPx() / 2f;
        final float y = mDeviceProfile.config().getAvailableHeightPx() / 2f;
        return new RectF(x - size, y - size, x + size, y + size);
    }

    /**
     * True only when the targets come from hidden apps and the virtual hidden-apps folder exists
     * with its folder open. It feeds the fade choice of the light close animation.
     */
    private boolean isAppHideTarget(RemoteAnimationTargetCompat[] apps) {
        FolderIcon virtualFolderIcon = DeepProtectedAppsManager.getInstance(LauncherApplication.getAppContext())
                .getVirtualFolderIcon();
        // The && binds tighter than ?:, so isOpen() is called only when both the folder icon and
        // its folder are non-null; otherwise the value is false.
        boolean isFolderOpen = virtualFolderIcon != null
                && virtualFolderIcon.getFolder() != null ? virtualFolderIcon.getFolder().isOpen() : false;
        return DeepProtectedAppsManager.isAppHiddenTargetCompat(mLauncher, apps) &&
                isFolderOpen;
    }

    /**
     * Whether is close from split screen.
     */
    private boolean isCloseFromSplitScreen(RemoteAnimationTargetCompat[] apps) {
        // Counts closing targets; two or more, such as both halves of a split closing together,
        // count as a close from split screen, while a single closing target does not. A null or
        // empty array gives false.
        if (apps == null || apps.length < 1) {
            return false;
        }
        int count = 0;
        for (RemoteAnimationTargetCompat target : apps) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Starts at true and ANDs in isTranslucent of every opening or changing target, so one opaque
     * window makes the result false. The list checks return at once: a class in
     * NO_ANIMATION_PACKAGES forces true, and a package in NO_ICON_ANIMATION_PACKAGES forces false,
     * so the first listed target decides. With no opening or changing target the result stays
     * true. startIconLaunchAnimator uses this as freeformLaunch and passes its negation to the
     * helper.
     */
    private boolean isTranslucent(RemoteAnimationTargetCompat[] appTargets) {
        boolean isTransLucent = true;
        for (int i = 0; i < appTargets.length; ++i) {
            final RemoteAnimationTargetCompat appTarget = appTargets[i];
            if (appTarget.mode == RemoteAnimationTargetCompat.MODE_OPENING ||
                    appTarget.mode == RemoteAnimationTargetCompat.MODE_CHANGING) {
                isTransLucent &= appTarget.isTranslucent;
                final ComponentName componentName = findComponent(appTarget);
                if (componentName != null) {
                    if (NO_ANIMATION_PACKAGES.contains(componentName.getClassName())) {
                        return true;
                    } else if (NO_ICON_ANIMATION_PACKAGES.contains(componentName.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return isTransLucent;
    }

    /**
     * True only for a view whose tag is an ItemInfo stored in the hotseat container; a null view
     * or any other tag gives false.
     */
    private boolean isViewInHotseat(View v) {
        if (v == null) {
            return false;
        }
        Object tag = v.getTag();
        if (tag != null && tag instanceof ItemInfo) {
            int container = ((ItemInfo) tag).container;
            if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the closing activity only uses an alpha animation.
     *
     * @param apps app list
     * @return isWidgetsFullSheetAnim
     */
    private boolean isWidgetsFullSheetAnim(RemoteAnimationTargetCompat[] apps) {
        // Looks only at the first closing target; when there is none, findComponent returns null
        // and the answer is false.
        RemoteAnimationTargetCompat app = findTask(apps, RemoteAnimationTargetCompat.MODE_CLOSING);
        ComponentName appComponent = findComponent(app);
        if (null != appComponent && null != appComponent.getClassName()) {
            return ONLY_ALPHA_ANIMATION_PACKAGE.contains(appComponent.getClassName());
        }
        return false;
    }

    /**
     * Check whether application support lite close anim .
     *
     * @param apps RemoteAnimationTargetCompat[]
     * @return true if support light close anim,false other
     */
    private boolean liteAppCloseAnim(RemoteAnimationTargetCompat[] apps) {
        // Gathers every condition under which closing to home skips the icon-matched animation,
        // and returns their OR. It casts mLauncher to com.android.launcher.Launcher without an
        // instanceof check, so it assumes that subclass. The conditions include disabled icon
        // animation, toggle bar transitions, split close, a destroyed launcher, the assistant
        // screen and hidden apps. Bottom search launches, moving cells and display-size mismatches
        // on the drag layer also count.
        final boolean isAppComeFromHiddenTarget = DeepProtectedAppsManager.isAppHiddenTargetCompat(mLauncher, apps);
        ToggleBarManager toggleBarManager = ((com.android.launcher.Launcher) mLauncher).getToggleBarManager();
        boolean isToggleBarPending = toggleBarManager.hasPendingState();
        // A toggle bar secondary page means the launcher is in TOGGLE_BAR but the top toggle bar
        // state is something other than its main state.
        boolean isToggleBarSecPage = mLauncher.isInState(TOGGLE_BAR)
                && !(toggleBarManager.getTopState() instanceof ToggleBarMainState);
        boolean closeFromSplitScreen = isCloseFromSplitScreen(apps);
        boolean isNotFinishUpdateExpandItems = !ExpandDataManager.isFinishUpdateExpandItems();
        // The assistant screen is showing, yet isAppStartFromAssistantScreen does not tie the
        // closing app to it, so there is no launcher view to animate into.
        boolean isStartAssistantScreenWithoutLauncherInfo =
                ((com.android.launcher.Launcher) mLauncher).isAssistantScreenVisible()
                        && !isAppStartFromAssistantScreen(apps);

        // Set only when a bottom search box exists and the item recorded by
        // StartActivityCookieHelper targets exactly the domestic bottom search widget component.
        boolean launchFromBottomSearch = false;
        if (BottomSearchManager.hasOplusBottomSearchBoxView(mLauncher)) {
            StartActivityCookieHelper cookieHelper = StartActivityCookieHelper.INSTANCE;
            if (cookieHelper.getMStartItemInfo() != null) {
                if (BottomSearchManager.getDomesticBottomSearchWidgetComponentName().equals(
                        cookieHelper.getMStartItemInfo().getTargetComponent())) {
                    launchFromBottomSearch = true;
                }
            }
        }

        // On the current drop page, a running child animation or a pending reorder animation also
        // selects the light close animation.
        Workspace workspace = mLauncher.getWorkspace();
        CellLayout currentCellLayout = workspace.getCurrentDropLayout();
        boolean cellLayoutAnimatorRunning = false;
        if (currentCellLayout instanceof OplusCellLayout) {
            final OplusCellLayout oplusCellLayout = (OplusCellLayout)currentCellLayout;
            cellLayoutAnimatorRunning = oplusCellLayout.isChildAnimateRunning()
                    || !oplusCellLayout.isReorderAnimatorsEmpty();
        }
        final boolean isDisableIconAnim = LauncherAnimConfig.INSTANCE.isDisableIconAnim();
        final boolean lightAnim = isDisableIconAnim || isToggleBarPending || isToggleBarSecPage
                || closeFromSplitScreen || mLauncher.isDestroyed()
                || isStartAssistantScreenWithoutLauncherInfo
                || isAppComeFromHiddenTarget || launchFromBottomSearch
                || cellLayoutAnimatorRunning
                || ScreenUtils.isDragLayerDiffDeviceDisplay(mLauncher)
                || ScreenUtils.isDragLayerUsingLargeScreenSize(mLauncher)
                || ScreenUtils.isDragLayerUsingSmallScreenSize(mLauncher)
                || AppFeatureUtils.INSTANCE.isCAnimationLevelEnabled();
        // The long message is built only when info logging is enabled.
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isToggleBarPending = " + isToggleBarPending
                    + ", cellLayoutAnimatorRunning = " + cellLayoutAnimatorRunning
                    + ", isBottomSearchBox = " + launchFromBottomSearch
                    + ", closeFromSplitScreen = " + closeFromSplitScreen
                    + ", isNotFinishUpdateExpandItems = " + isNotFinishUpdateExpandItems
                    + ", destroyed = " + mLauncher.isDestroyed()
                    + " , isStartAssistantScreenWithoutLauncherInfo : "
                    + isStartAssistantScreenWithoutLauncherInfo
                    + ", isToggleBarSecPage: " + isToggleBarSecPage
                    + ", isAppHiddenTargetCompat = " + isAppComeFromHiddenTarget
                    + ", lightAnim=" + lightAnim);
        }
        return lightAnim;
    }

    /**
     * Puts every child of the apps view back to scale 1. Alpha becomes 1 when all apps is the
     * current state and 0 otherwise, so leaving the drawer hides its content. The fast scroller
     * and its popup are skipped and keep whatever scale and alpha they had.
     */
    private void resetAppsView() {
        float finalSheetAlphaValue = mLauncher.isInState(ALL_APPS) ? 1f : 0f;
        ViewGroup appsView = mLauncher.getAppsView();
        for (int i = 0; i < appsView.getChildCount(); i++) {
            View child = appsView.getChildAt(i);
            if (child.getId() == R.id.fast_scroller_popup || child.getId() == R.id.fast_scroller) {
                // Fast scroller views are left untouched.
                continue;
            }
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setAlpha(finalSheetAlphaValue);
        }
    }

    /**
     * Widens what counts as the launcher closing before deferring to the superclass. When
     * launcherClosing is false and the only target is a translucent opening window from another
     * task, the flag is flipped to true. For example, a single translucent target with a task id
     * different from the launcher's is treated as a launcher-closing launch.
     */
    @Override
    public void composeRecentsLaunchAnimator(AnimatorSet anim, View v,
                                             RemoteAnimationTargets targets, boolean launcherClosing,
                                             MultiAnimatorSet multiAnimatorSet,
                                             Bundle resultSurface,
                                             LauncherAnimationRunner.AnimationResult result) {
        final RemoteAnimationTargetCompat[] unfilteredApps = targets.unfilteredApps;
        if (!launcherClosing && unfilteredApps.length == 1 && unfilteredApps[0].isTranslucent
                && unfilteredApps[0].mode == RemoteAnimationTargetCompat.MODE_OPENING
                && unfilteredApps[0].taskId != mLauncher.getTaskId()) {
            AnimSpeedLogHelper.a(
                    new StringBuilder("composeRecentsLaunchAnimator(), modify launcherClosing to true, taskId="),
                    unfilteredApps[0].taskId, TAG);
            launcherClosing = true;
        }
        super.composeRecentsLaunchAnimator(anim, v, targets, launcherClosing, multiAnimatorSet, resultSurface, result);
    }

    /**
     * Supplies the runner class nested below, so every go-home transition goes through its retry
     * and client-proxy logic.
     */
    @Override
    public LauncherAnimationRunner.RemoteAnimationFactory createWallpaperOpenRunner(boolean wallpaperOpen) {
        return new OplusWallpaperOpenLauncherAnimationRunner(this, mHandler, wallpaperOpen);
    }

    /**
     * Resolves the view to animate from, using the delegate a view declares through
     * IAppTransitionAnimaDelegateTarget when it is non-null. The same substitution is made in
     * startAppCloseAnimator, so launch and close match the same view. The toggle bar task id is
     * cleared here, so only a launch that sets it again after this call keeps it for the next
     * close.
     */
    @Override
    public ActivityOptionsWrapper getActivityLaunchOptions(View v, Bundle extra) {
        View v1 = v;
        if (v instanceof IAppTransitionAnimaDelegateTarget) {
            View delegate = ((IAppTransitionAnimaDelegateTarget) v).getAppTransitionDelegateView();
            if (delegate != null) {
                v1 = delegate;
            }
        }
        final boolean fromRecents = isLaunchingFromRecents(v1, null);

        mToggleBarStartTaskId = -1;
        if (LogUtils.isLoggableDebug()) {
            LogControllerWriter.a("getActivityLaunchOptions: fromRecents = ", "Common", TAG, fromRecents);
        }
        // The resolved view, not the original one, is cached for the animation controller.
        OplusAnimManager.getAnimController().cacheLocalTransInfo(
                new LocalTransInfo(v1, null, null, false));
        // While minimized, the observer stays registered until the first value change. Then it
        // removes itself, and resets the starting-multiple-tasks state only if the new value is
        // false. Each call made while minimized adds a new observer.
        if (mLauncher.isInMinimize()) {
            SystemUiProxy.INSTANCE.get(mLauncher).setIsStartingMultipleTasks();
            MultiWindowManager.getSplitScreenManager().addMinimizedObserver(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (!aBoolean) {
                        TaskViewAnimationUtil.TaskViewOpenCloseAnimation.resetStartingMultipleTasks();
                    }
                    MultiWindowManager.getSplitScreenManager().removeMinimizedObserver(this);
                }
            });
        }
        // Grouped by precedence as (not from recents, not in OVERVIEW and minimized) or (tablet
        // light animation and from recents). Either case returns basic options with an empty
        // RunnableList, so super never sets up its remote launch animation for this launch.
        if (!fromRecents && mLauncher.getStateManager().getState() != OVERVIEW
                && mLauncher.isInMinimize() || UiConfig.isTabletLightAnimation() && fromRecents) {
            final RunnableList animationTrigger = new RunnableList();
            return new ActivityOptionsWrapper(ActivityOptions.makeBasic(), animationTrigger);
        }
        // Before the normal path, an overlay of type LauncherCallbacksImp is told to clear its
        // launch view info through a one-key bundle.
        final LauncherOverlayManager overlayManager = mLauncher.getOverlayManager();
        if (overlayManager instanceof LauncherCallbacksImp) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("forceClearLaunchViewInfo", true);
            ((LauncherCallbacksImp) overlayManager).onRecentsAnimationFinished(bundle);
        }
        return super.getActivityLaunchOptions(v1, extra);
    }

    /**
     * Logs each query and answers from the value captured at construction.
     */
    @Override
    public boolean hasControlRemoteAppTransitionPermission() {
        AnimLogPrinter.c(new StringBuilder("hasControlRemoteAppTransitionPermission: "),
                hasControlRemoteAppTransitionPermission, "Common", TAG);
        return hasControlRemoteAppTransitionPermission;
    }

    /**
     * Answers false when back-to-assistant is unsupported, there are no targets, or the launcher
     * is not a connected com.android.launcher.Launcher. It is also false when the closing target
     * has no package. It is true when a non-closing target flagged startFromAssistScreen has
     * launchPkg equal to the closing package. For example, closing "a.b" with an opening target
     * launched from the assistant screen for "a.b" gives true. Otherwise the answer is simply
     * whether the assistant screen is visible.
     */
    @Override
    public boolean isAppStartFromAssistantScreen(RemoteAnimationTargetCompat[] apps) {
        if (!RemoteAnimationUtil.isBackToAssistantSupported() || apps == null
                || apps.length < 1) {
            return false;
        }
        if (!(mLauncher instanceof com.android.launcher.Launcher)
                || !((com.android.launcher.Launcher) mLauncher).isAssistScreenConnected()) {
            return false;
        }
        RemoteAnimationTargetCompat appTarget = findTask(apps, RemoteAnimationTargetCompat.MODE_CLOSING);
        final ComponentName appTargetCompName = findComponent(appTarget);
        if (appTargetCompName == null || appTargetCompName.getPackageName() == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat app : apps) {
            if (app.mode != RemoteAnimationTargetCompat.MODE_CLOSING
                    && app.startFromAssistScreen
                    && appTargetCompName.getPackageName().equals(app.launchPkg)) {
                return true;
            }
        }
        return ((com.android.launcher.Launcher) mLauncher).isAssistantScreenVisible();
    }

    /**
     * check if launched from recent.
     *
     * @param v launched view
     * @param apps app targets
     * @return true if launched from recent
     */
    @Override
    public boolean isLaunchingFromRecents(View v, RemoteAnimationTargetCompat[] apps) {
        // Panorama task views and layouts always count as recents. A plain TaskView counts only
        // when the interrupt spring animation is enabled. Otherwise, while an overview UI state is
        // active or a spring to recents is set, the launch is from recents only if a task view to
        // launch can be found for v and apps. The overview panel is cast to OplusRecentsViewImpl
        // unconditionally.
        if (v instanceof OplusPanoramaTaskView
                || v instanceof OplusPanoramaLayout) {
            return true;
        }
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && v instanceof TaskView) {
            return true;
        }
        if (mLauncher.getStateManager().getState().overviewUi
                || ((OplusRecentsViewImpl) mLauncher.getOverviewPanel()).getSpringAnimToRecent()) {
            return TaskViewUtils.findTaskViewToLaunch((RecentsView) mLauncher.getOverviewPanel(), v, apps) != null;
        }
        return false;
    }

    /**
     * Exact class-name match against both no-animation lists; a package name alone never matches.
     */
    @Override
    public boolean isTranslucentActivityFromClassList(String param) {
        return NO_ANIMATION_PACKAGES.contains(param) || NO_ANIMATION_PACKAGES_EXTRA_INTEGRATION.contains(param);
    }

    /**
     * Super runs first, then this class drops its own records, so no animation record is kept
     * after destruction.
     */
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        mAppLaunchAnimSpeedHandler.onActivityDestroyed();
        mAppTransitionHelper.onActivityDestroy();
        mRecentAnimRecord = null;
        mLauncherBackRecord = null;
    }

    /**
     * Creates an OPEN_FROM_HOME animator set and passes it, with a runnable, to
     * startIconSurfaceAnim, which decides when the runnable runs. The runnable adds the launch
     * window animation to the set. When no pre-start animation is running, it also adds the
     * launcher content animation and starts the set itself.
     */
    @Override
    public void preStartActivity(Intent intent, final View v) {
        final MultiAnimatorSet systemAnim = new MultiAnimatorSet(CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME);
        Runnable startActivityRunnable = new Runnable() {
            public void run() {
                AnimSeqTimeStamp.resetLastStartAppTime();
                AnimSeqTimeStamp.resetLastRecentFinishTime();

                // The preload hash is passed on only when v is the exact view cached by the last
                // preload. For example, a cached pair (42, iconA) with v == iconA gives 42, while
                // a null v or another view gives -1.
                Pair<Integer, View> lastPreLoadView = OplusAnimManager.getAnimController().getLastPreLoadView();
                int lastPreLoadViewHashCode = -1;
                if (v != null && v.equals(lastPreLoadView.getSecond())) {
                    lastPreLoadViewHashCode = lastPreLoadView.getFirst();
                }
                final int screenWidth = mLauncher.getDeviceProfile().config().getWidthPx();
                final int screenHeight = mLauncher.getDeviceProfile().config().getHeightPx();
                // Uses the full screen size from the device profile config, not the available
                // size, as the window bounds.
                final Rect windowAnimBounds = new Rect(0, 0, screenWidth, screenHeight);

                boolean isPreStartAnimRunning = OplusAnimManager.getAnimController().isPreStartAnimRunning();
                if (!isPreStartAnimRunning) {
                    startLauncherContentAnimationIfNeed(systemAnim, v, null, false, false, false);
                }
                mAppTransitionHelper.startAppLaunchWindowAnim(v, null, windowAnimBounds,
                        true, 0, systemAnim, null, lastPreLoadViewHashCode, null);
                // When a pre-start animation is already running, the set is not started here and
                // the launcher content animation is skipped; the window animation is still added
                // to the set.
                if (!isPreStartAnimRunning) {
                    systemAnim.start();
                }
            }
        };
        mAppTransitionHelper.startIconSurfaceAnim(intent, systemAnim, v, startActivityRunnable);
    }

    /**
     * Puts the drag layer back to no hardware or software layer.
     */
    public void resetBaseInfoWhenEnd() {
        mDragLayer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Read and reset to -1 by the next startAppCloseAnimator, and also reset by every
     * getActivityLaunchOptions call.
     */
    public void setToggleBarStartTaskId(int id) {
        mToggleBarStartTaskId = id;
    }

    /**
     * Picks one of four launcher content animations and passes the three caller flags along in a
     * bundle. The resident-remote branch runs when that scene is active with no open folder
     * outside ALL_APPS and TOGGLE_BAR. The all-apps branch runs in all apps while the drawer is
     * not exiting, or when an all-apps item was clicked. Otherwise the capsule animation is used
     * for a close when capsule is supported, and the regular one in all other cases.
     */
    @Override
    public void startLauncherContentAnimation(
            MultiAnimatorSet multiAnimatorSet,
            View v,
            Boolean isFromLauncherBack,
            Boolean isStrategyContinueAnyway,
            Boolean isFlexibleWindowScene) {
        // True when the current state is overview entered from all apps, so that case is handled
        // like being in all apps.
        boolean isLastStateAllApps = false;
        if (mLauncher.getStateManager().getState() instanceof OverviewState
                && ((OverviewState) mLauncher.getStateManager().getState()).getIsLastStateAllApps()) {
            isLastStateAllApps = true;
        }
        boolean fromAllApps = mLauncher.isInState(ALL_APPS) || isLastStateAllApps;
        boolean isClickAllAppsView = v != null
                && v.getTag() instanceof ItemInfo
                && ((ItemInfo) v.getTag()).container == LauncherSettings.Favorites.CONTAINER_ALL_APPS
                // if OPEN_FROM_HOME and not fromAllApps, isClickAllAppsView = false
                && (multiAnimatorSet.getAnimType() != CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME || fromAllApps);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startLauncherContentAnimation, animType: "
                    + multiAnimatorSet.getAnimType() + ", " + mLauncher.getStateManager().getState()
                    + ", isLastStateAllApps: " + isLastStateAllApps
                    + ", isClickAllAppsView: " + isClickAllAppsView
                    + ", isFromBack: " + isFromLauncherBack);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_launcher_back_runner", isFromLauncherBack);
        bundle.putBoolean("is_strategy_continue_anyway", isStrategyContinueAnyway);
        bundle.putBoolean("is_flexible_window_scene", isFlexibleWindowScene);

        // The scene is read from the launcher's transition manager, not from this instance.
        if (mLauncher.getAppTransitionManager().mScene == RemoteScene.RESIDENT_REMOTE_TRANSITION
                && Folder.getOpen(mLauncher) == null
                && mLauncher.getStateManager().getState() != ALL_APPS
                && mLauncher.getStateManager().getState() != TOGGLE_BAR) {
            mLauncher.getContentViewAnimManager().residentRemoteRecoverContentAnim(multiAnimatorSet, bundle);
        } else if ((mLauncher.isInState(ALL_APPS) && !OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(mLauncher))
                || isClickAllAppsView) {
            // An exiting drawer is only treated as all apps when an all apps item was clicked.
            bundle.putBoolean("is_all_apps_anim", true);
            // Apart from the flag added above, this branch calls the same content animation as the
            // default case below, and it leaves the page indicator running.
            mLauncher.getContentViewAnimManager().startLauncherContentAnim(
                    multiAnimatorSet, multiAnimatorSet.isAppOpenType(), bundle);
        } else {
            // With the assistant screen shown and overlay blur disabled on the workspace, no
            // content animation is started and page indicator animations are not paused.
            if (((com.android.launcher.Launcher) mLauncher).isAssistScreenShown()
                    && mLauncher.getWorkspace().isOverlayBlurDisabled()) {
                return;
            }
            if (mCapsuleAnimationController.getConfig().isAppSupportCapsule()
                    && multiAnimatorSet.isAppCloseType()) {
                mLauncher.getContentViewAnimManager().startLauncherContentAnimForCapsule(
                        0, multiAnimatorSet, null, false);
            } else {
                mLauncher.getContentViewAnimManager().startLauncherContentAnim(
                        multiAnimatorSet, multiAnimatorSet.isAppOpenType(), bundle);
            }
            // Reached only in the default branch, after either content animation has been started.
            mLauncher.getWorkspace().getPageIndicator().pauseAnimations();
        }
    }

    /**
     * Uses the first closing target; a missing component becomes the text "null", which is not in
     * the list, so the answer is false then, as it is when there is no closing target.
     */
    @Override
    public boolean isPanelActivity(RemoteAnimationTargetCompat[] apps) {
        RemoteAnimationTargetCompat app = findTask(apps, RemoteAnimationTargetCompat.MODE_CLOSING);
        ComponentName componentName = findComponent(app);
        String curPackageName = componentName != null ? componentName.getClassName() : "null";
        return app != null && PANEL_ACTIVITY_LIST.contains(curPackageName);
    }

    /**
     * True when the first closing target is translucent, its class is in NO_ANIMATION_PACKAGES and
     * the home key was not pressed. startAppCloseAnimator then adds nothing to the set, and the
     * runner skips the client icon animation. For example, a listed translucent activity closed
     * with back gives true, while the same close caused by the home key gives false.
     */
    @Override
    public boolean isTranslucentActivityWithoutAnimate(RemoteAnimationTargetCompat[] apps) {
        RemoteAnimationTargetCompat app = findTask(apps, RemoteAnimationTargetCompat.MODE_CLOSING);
        ComponentName componentName = findComponent(app);
        String curPackageName = componentName != null ? componentName.getClassName() : "null";
        return app != null && app.isTranslucent && !mLauncher.isHomeKeyPress && NO_ANIMATION_PACKAGES.contains(curPackageName);
    }

    /**
     * Finds targets whose window type is 2034 and that have a leash, and sets alpha 0 on all of
     * them in one transaction. All dividers therefore hide in the same frame. Nothing is created
     * or applied when the array is null, empty or has no such target. The runner calls this with
     * the non-app targets when its animation starts.
     */
    public void makeDividerHidden(RemoteAnimationTargetCompat[] apps) {
        if (apps == null || apps.length == 0) {
            return;
        }
        final SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        final ArrayList<SurfaceControl> dividerLeashes = new ArrayList<>(apps.length);
        boolean isExited = false;
        for (RemoteAnimationTargetCompat app : apps) {
            SurfaceControl dividerSc = app.leash;
            // 2034: dock divider window type
            if (app.windowType == 2034 && dividerSc != null) {
                dividerLeashes.add(dividerSc);
                isExited = true;
            }
        }
        if (!isExited) {
            return;
        }
        for (final SurfaceControl sc : dividerLeashes) {
            transaction.setAlpha(sc, 0.0f);
        }
        transaction.apply();
        LogUtils.i(TAG, "makeDividerHidden()");
    }

    /**
     * Tries the close cases in a fixed order, and each one returns after adding its animation to
     * systemAnim. Order decides the outcome: capsule wins over task view, toggle bar, light and
     * game cases, and all of these win over the icon-matched close at the end. Any ongoing gesture
     * to recents on the drag layer is cancelled first.
     */
    @Override
    public void startAppCloseAnimator(RemoteAnimationTargets targets,
            LauncherAnimationRunner.AnimationResult result, MultiAnimatorSet systemAnim,
            LauncherBackParams launcherBackParams, boolean isFromLauncherBackRunner) {
        LogUtils.i(TAG, "startAppCloseAnimator");
        final DragLayer dragLayer = this.mDragLayer;
        if (dragLayer instanceof OplusDragLayer) {
            ((OplusDragLayer) dragLayer).cancelGestureToRecentIfNeed("startAppCloseAnimator");
        }
        // Copied and cleared before any return, so the toggle bar task id applies to this close
        // only, even when an earlier case returns.
        int toggleBarStartTaskId = mToggleBarStartTaskId;
        mToggleBarStartTaskId = -1;

        RemoteAnimationTargetCompat[] apps = targets.unfilteredApps;
        // Returns without adding any animator, so systemAnim stays empty for these listed
        // translucent activities.
        if (isTranslucentActivityWithoutAnimate(apps)) {
            LogUtils.i(TAG, "startAppCloseAnimator isTranslucentActivityWithoutAnimate");
            return;
        }
        TaskViewCommonUtils.ClosingAppInfo closingAppInfo =
                TaskViewCommonUtils.findClosingAppInfo(apps);
        String packageName = closingAppInfo != null ? closingAppInfo.getPkgName() : null;
        // The capsule config is refreshed from these targets here and then read just below;
        // startLauncherContentAnimation later reads the same config.
        mCapsuleAnimationController.checkAppTargetsSupportCapsuleAnim(apps, mLauncher, true);
        if (mCapsuleAnimationController.getConfig().isAppSupportCapsule()) {
            LogUtils.i(TAG, "Capsule Animation");
            CustomRectFSpringAnim capsuleAnim =
                    mCapsuleAnimationController.createCapsuleAnimationForSwipeSide(
                            apps, mLauncher, isFromLauncherBackRunner, launcherBackParams);
            systemAnim.play(capsuleAnim);
            capsuleAnim.setAnimParamByType(CustomRectFSpringAnim.AnimType.SWIPE_TO_CAPSULE, false);
            // Light-style cases mark the break parameter so the animation is not interrupted, and
            // make the back animation view visible; both steps repeat in each light case below.
            // The result and its break parameter may be null and are checked first.
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator isAppSupportCapsule");
            return;
        }
        // Back to task view animation.
        if (TaskViewCommonUtils.canGoBackToTaskView(mLauncher)) {
            // Chosen when the launcher can go back to a task view; that close animation is built
            // only from the launcher and the targets.
            LogUtils.i(TAG, "Back to task view animation");
            systemAnim.play(TaskViewAnimationUtil.HomeAnimation.
                    getMenuClosingWindowAnimators(mLauncher, apps));
            LogUtils.i(TAG, "startAppCloseAnimator backToTaskView");
            return;
        }
        // Toggle bar animation sometimes.
        if (ToggleBarAppTransitionManager.isToggleBarAppCloseAnim(mLauncher,
                toggleBarStartTaskId, apps)) {
            // Uses the toggle bar task id copied at the start of this method, together with the
            // window corner radius.
            LogUtils.i(TAG, "Toggle bar state animation");
            systemAnim.play(ToggleBarAppTransitionManager.Companion.getClosingWindowAnimators(
                    apps, (com.android.launcher.Launcher) mLauncher,
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher)));
            LogUtils.i(TAG, "startAppCloseAnimator isToggleBarAppCloseAnim");
            return;
        }
        if (liteAppCloseAnim(apps)) {
            // A back gesture starts the window from the rect, corner radius and crop given in
            // launcherBackParams, and ends it at the closing source bounds adjusted for rotation.
            if (isFromLauncherBackRunner) {
                //back to home
                systemAnim.play(
                        AppLaunchAnimUtil.getLightWindowAnimationLauncherBack(
                                targets,
                                mLauncher,
                                launcherBackParams.getPossibleStartRect(),
                                getClosingSourceWinBounds(apps,
                                        QuickstepTransitionManager.getRotationChange(apps)),
                                launcherBackParams.getPossibleStartCornerRadius(),
                                launcherBackParams.getPossibleStartCropRect()));
            } else {
                // The fade variant is chosen when the app is a hidden app with the hidden folder
                // open, or when the closing activity is in ONLY_ALPHA_ANIMATION_PACKAGE.
                boolean isAppHideTarget = isAppHideTarget(apps);
                boolean isWidgetsFullSheetAnim = isWidgetsFullSheetAnim(apps);
                boolean isNeedFadeAnim = isAppHideTarget || isWidgetsFullSheetAnim;
                DualBoolLogHelper.a("Light animation"
                        + " widgetsFullSheetAnim:", isWidgetsFullSheetAnim
                        , ",isAppHideTarget:", isAppHideTarget, TAG);
                AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
                systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                        targets,
                        false,
                        mLauncher,
                        LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                        isCloseFromSplitScreen(apps),
                        isNeedFadeAnim));
            }
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator lightAnim");
            return;
        }

        AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
        // Applies when game bounce is supported and the closing package was recorded as a game
        // open. The record is reset at once so only one close uses it.
        if (appFeatureUtils.isSupportGameBounce()
                && packageName != null
                && OplusGameBounceUtils.getInstance().isGameOpenPackage(packageName)) {
            LogUtils.i(TAG, "Game open animation");
            OplusGameBounceUtils.getInstance().resetGameBouncePackage();
            systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                    targets,
                    false,
                    mLauncher,
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                    false,
                    false));
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator isGameOpen");
            return;
        }

        /*
        * assistantScreen switching animation to a activity
        * */
        if (isAppStartFromAssistantScreen(apps)) {
            // The spring version also uses the back gesture's start corner radius and rect and the
            // closing source bounds; the plain version uses only the launcher and the targets.
            boolean springAnimation = AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mLauncher);
            DebugLogUtils.b("Back to assistant screen animation, springAnima: ", TAG,
                    springAnimation);
            if (springAnimation) {
                systemAnim.play(AssistantScreenRemoteAnimUtil.HomeAnimation
                        .getMenuClosingWindowSpringAnimators(mLauncher, apps, result,
                                launcherBackParams.getPossibleStartCornerRadius(),
                                getClosingSourceWinBounds(apps,
                                        QuickstepTransitionManager.getRotationChange(apps)),
                                launcherBackParams.getPossibleStartRect()));
            } else {
                systemAnim.play(AssistantScreenRemoteAnimUtil.HomeAnimation
                        .getMenuClosingWindowAnimators(mLauncher, apps));
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator isAppStartFromAssistantScreen");
            return;
        }

        /*
        * check whether the target view in the allApps page
        * */
        if (checkAllAppsStateStopFloatViewAnima()) {
            // The scrolling, search or mid-animation state of the all-apps list found by
            // checkAllAppsStateStopFloatViewAnima leads to the same light animations as
            // liteAppCloseAnim.
            DebugLogUtils.b("Light animation for scrolled all apps state, isFromLauncherBackRunner:",
                    TAG, isFromLauncherBackRunner);
            if (isFromLauncherBackRunner) {
                systemAnim.play(
                        AppLaunchAnimUtil.getLightWindowAnimationLauncherBack(
                                targets,
                                mLauncher,
                                launcherBackParams.getPossibleStartRect(),
                                getClosingSourceWinBounds(apps,
                                        QuickstepTransitionManager.getRotationChange(apps)),
                                launcherBackParams.getPossibleStartCornerRadius(),
                                launcherBackParams.getPossibleStartCropRect()));
            } else {
                systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                        targets,
                        false,
                        mLauncher,
                        LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                        false,
                        false));
            }
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator checkAllAppsStateStopFloatViewAnima");
            return;
        }
        // From here on the close targets an icon, so the view matching the closing app is looked
        // up and replaced by its delegate when it provides one.
        View realIconView = findLauncherView(apps);

        if (realIconView instanceof IAppTransitionAnimaDelegateTarget) {
            View delegateView = ((IAppTransitionAnimaDelegateTarget) realIconView).getAppTransitionDelegateView();
            if (null != delegateView) {
                realIconView = delegateView;
            }
        }

        // Sizes stay 0 when no view is found or a big folder item has no parent icon, and the
        // check below treats 0 by 0 as having no target.
        int measuredHeight = 0;
        int measuredWidth = 0;

        boolean withSoftKeyboardOpen = false;
        // Widgets take their size from the rect given by getLocation, cast to int. For example, a
        // 480.7 x 240.2 rect gives width 480 and height 240.
        if (realIconView instanceof CustomLauncherAppWidgetHostView) {
            final RectF rectF = new RectF();
            ((CustomLauncherAppWidgetHostView)realIconView).getLocation(rectF);
            measuredHeight = (int)rectF.height();
            measuredWidth = (int)rectF.width();
        } else if (realIconView instanceof BigFolderItemIcon) {
            final View icon = ((BigFolderItemIcon) realIconView).getParentFolderIcon();
            if (null != icon) {
                measuredHeight = icon.getMeasuredHeight();
                measuredWidth = icon.getMeasuredWidth();
            }
        } else if (null == realIconView) {
            // With no view, any closing target whose package supports translucency sets the soft
            // keyboard flag; it only matters for the fade choice below.
            for (RemoteAnimationTargetCompat app : apps) {
                if (app.mode == RemoteAnimationTargetCompat.MODE_CLOSING && OplusSpecialListHelper.getInstance()
                        .isSupportTranslucentPkg(getPkgFromRemoteTask(app), null)) {
                    withSoftKeyboardOpen = true;
                }
            }
        } else {
            measuredHeight = realIconView.getMeasuredHeight();
            measuredWidth = realIconView.getMeasuredWidth();
        }

        // The fade is used only when transition animation support is absent, and below it is also
        // dropped for an IndicatorEntry view.
        boolean needFadeAnim = withSoftKeyboardOpen
                && !OplusAnimManager.INSTANCE.supportBreenoTransitionAnim();

        boolean inPageTransition = mLauncher.getWorkspace().isPageInTransition();
        boolean isDockView = isViewInHotseat(realIconView);
        // An IndicatorEntry view gets the light animation when a folder is open, all apps is
        // showing, or its indicator rect is not valid.
        boolean isBreenoIndicator = IndicatorEntry.Companion.isBreenoIndicator(realIconView);
        // With a folder open, in all apps or without a valid indicator rect,
        // the breeno indicator uses the light animation.
        boolean isBreenoIndicatorNonSeamlessAnimation = isBreenoIndicator && (Folder.isFolderOpened(mLauncher)
                || mLauncher.isInState(ALL_APPS)
                || !IndicatorEntry.Companion.isIndicatorRectValid(null, realIconView));
        // Only on animation level B or B plus does a request to open the hidden apps folder force
        // the light close.
        boolean isHiddenAppsFolderCalledToOpen = LauncherAnimConfig.isLevelBOrBPlus()
                && DeepProtectedAppsManager.getInstance(mLauncher.getApplicationContext())
                .isHiddenAppsFolderCalledToOpen();
        // Light fallback cases: no view, a size of 0 by 0, the hidden-folder request, or the
        // indicator's non-seamless case. A page transition also counts, unless the view is in the
        // hotseat or is the indicator. For example, closing to a hotseat icon while pages move
        // still plays the icon-matched close.
        if (realIconView == null
                || (measuredHeight == 0 && measuredWidth == 0)
                || isHiddenAppsFolderCalledToOpen
                || inPageTransition && !isDockView && !isBreenoIndicator
                || isBreenoIndicatorNonSeamlessAnimation) {
            IndexLogger.a(measuredWidth, measuredHeight, "Light animation for no matched icon view measuredWidth = ",
                    ", measuredHeight = ", TAG);
            if (isFromLauncherBackRunner) {
                // back to home
                systemAnim.play(
                        AppLaunchAnimUtil.getLightWindowAnimationLauncherBack(
                                targets,
                                mLauncher,
                                launcherBackParams.getPossibleStartRect(),
                                getClosingSourceWinBounds(apps,
                                        QuickstepTransitionManager.getRotationChange(apps)),
                                launcherBackParams.getPossibleStartCornerRadius(),
                                launcherBackParams.getPossibleStartCropRect()));
            } else {
                systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                        targets,
                        false,
                        mLauncher,
                        LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                        false,
                        needFadeAnim && !isBreenoIndicator));
            }
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            StringBuilder sb = new StringBuilder();
            sb.append("startAppCloseAnimator appIconView = ")
                    .append(realIconView)
                    .append(",measuredHeight = ").append(measuredHeight)
                    .append(",measuredWidth = ").append(measuredWidth)
                    .append(",isHiddenAppsFolderCalledToOpen = ").append(isHiddenAppsFolderCalledToOpen)
                    .append(",inPageTransition = ").append(inPageTransition)
                    .append(",isDockView = ").append(isDockView)
                    .append(",isBreenoIndicator = ").append(isBreenoIndicator)
                    .append(",isBreenoIndicatorNonSeamlessAnimation = ").append(isBreenoIndicatorNonSeamlessAnimation);
            LogUtils.i(TAG, sb.toString());
            return;
        } else if (realIconView instanceof LauncherAppWidgetHostView
                && ((LauncherAppWidgetHostView) realIconView).isIrregularWidget()) {
            // Irregular widgets always get the light animation, with the split-screen flag passed
            // through and no fade.
            LogUtils.i(TAG, " isIrregularWidget Light animation");
            systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                    targets,
                    false,
                    mLauncher,
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                    isCloseFromSplitScreen(apps),
                    false));
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator appIconView instanceof LauncherAppWidgetHostView");
            return;
        } else if (realIconView instanceof CustomLauncherAppWidgetHostView &&
                ((CustomLauncherAppWidgetHostView) realIconView).isNonSeamlessAnimation()) {
            // Custom widgets that report a non-seamless animation get the same light animation as
            // irregular widgets.
            LogUtils.i(TAG, "hasBlurBgWhenLiveWallpaper");
            systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                    targets,
                    false,
                    mLauncher,
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                    isCloseFromSplitScreen(apps),
                    false));
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator appIconView instanceof CustomLauncherAppWidgetHostView");
            return;
        }
        // State 0: locate icon function started.
        if (FindLocateIconFunction.getState() == 0) {
            // While the locate icon function is in this state, the close never flies to an icon.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "FindLocateIconFunction is start");
            }
            systemAnim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                    targets,
                    false,
                    mLauncher,
                    LauncherRemoteAnimUtil.getWindowCorner(mLauncher),
                    isCloseFromSplitScreen(apps),
                    false));
            if (result != null && result.getBreakParam() != null) {
                result.getBreakParam().noNeedInterrupt = true;
            }
            setBackAnimViewVisibility(true);
            LogUtils.i(TAG, "startAppCloseAnimator state is FindLocateIconFunction.START");
            return;
        }

        // Only when no case above returned: the helper animates the window into realIconView from
        // the closing source bounds adjusted for rotation.
        mAppTransitionHelper.startAppCloseWindowAnim(targets, getClosingSourceWinBounds(apps,
                        QuickstepTransitionManager.getRotationChange(apps)), realIconView, systemAnim,
                result, launcherBackParams);
    }

    /**
     * Starts the app launch animation from an icon.
     *
     * @param v IconView
     * @param targets RemoteAnimationTargetCompat
     * @param result animation result
     * @param anim animator set to play
     * @param launchType launch type
     */
    @Override
    public void startIconLaunchAnimator(View v, final RemoteAnimationTargets targets,
                                        final LauncherAnimationRunner.AnimationResult result, MultiAnimatorSet anim,
                                        int launchType) {

        // Returns without adding anything while minimized, unless this is a resident remote
        // transition. The recents view is marked as launching from an icon, and every later return
        // clears that mark again.
        CapsuleManager.INSTANCE.updateAnimState(2, null);
        if (mLauncher.isInMinimize()
                && result.mRemoteScene != RemoteScene.RESIDENT_REMOTE_TRANSITION) {
            return;
        }

        OplusRecentsViewImpl overviewPanel = (OplusRecentsViewImpl)mLauncher.getOverviewPanel();
        overviewPanel.setLaunchIconAnimStarted(true);

        String packageName = null;
        RemoteAnimationTargetCompat app = RemoteAnimationUtil.findAppLaunchTarget(targets.unfilteredApps);
        ComponentName componentName = findComponent(app);
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }
        // Task views and disabled icon animation always take the light launch with the screen
        // corner radius. That launch also starts the content animation and registers anim with the
        // state manager. A known package is also tracked for launch response.
        if (v instanceof TaskView || LauncherAnimConfig.INSTANCE.isDisableIconAnim()) {
            if (packageName != null) {
                AppLaunchRespondTracker.Companion.getInstance().addAppLaunchRespondTracker(packageName, anim);
            }
            AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
            anim.play(appFeatureUtils.isAdaptiveSmoothAnim(), AppLaunchAnimUtil.getLightWindowAnimation(
                    targets,
                    true,
                    mLauncher,
                    RoundCornerLoader.INSTANCE.get(mLauncher).getScreenRoundCornerRadiusPx(),
                    false,
                    false));
            startLauncherContentAnimationIfNeed(anim, v, targets, false, false, false);
            if (LauncherAnimConfig.INSTANCE.isAppTransitionByLightAnim()) {
                OplusExitDrawerCanBeBlockedUtils.finishDrawerExitAnimationIfNeed(mLauncher);
            }
            mLauncher.getStateManager().setCurrentAnimation(anim, true);
            overviewPanel.setLaunchIconAnimStarted(false);
            return;
        }
        // While the drawer is exiting, anim is not registered as the state manager's current
        // animation.
        if (OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(mLauncher)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.i(TAG, "startIconLaunchAnimator : no execution required cancelAnimation-2.");
            }
        } else {
            mLauncher.getStateManager().setCurrentAnimation(anim, false);
        }

        final RemoteAnimationTargetCompat[] appTargets = targets.unfilteredApps;
        // fromRecents here means the launcher itself is one of the closing targets.
        final boolean fromRecents = launcherIsATargetWithMode(appTargets, RemoteAnimationTargetCompat.MODE_CLOSING);
        final int rotationChange = QuickstepTransitionManager.getRotationChange(appTargets);
        final Rect windowAnimBounds = getWindowTargetBounds(appTargets,
                QuickstepTransitionManager.getRotationChange(appTargets));
        final boolean freeformLaunch = isTranslucent(appTargets);
        final boolean isPreStartAnimRunning = OplusAnimManager.getAnimController().isPreStartAnimRunning();
        // When a pre-start animation is already running, the helper updates that animation with
        // the real targets instead of starting a new one. The launcher content animation is not
        // started here.
        if (isPreStartAnimRunning) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAppLaunchWindowAnim");
            AnimSeqTimeStamp.resetLastPreStartAppTime();
            ThumbSurfaceControlUtils.removeReleaseThumbSurfaceRunnable();
            mAppTransitionHelper.updateAppLaunchWindowAnim(v, targets, windowAnimBounds,
                    !freeformLaunch, anim, result, launchType);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            overviewPanel.setLaunchIconAnimStarted(false);
            return;
        } else if (LauncherAnimConfig.isSupportPreStart3()
                && AnimSeqTimeStamp.isLastPreStartAppTimeSet()
                && AnimSeqTimeStamp.getTimeGapToLastPreStartAppTime() < 1200) {
            LogUtils.i(TAG, "startIconLaunchAnimator, transition not ready in time");
            AnimSeqTimeStamp.resetLastPreStartAppTime();
            ThumbSurfaceControlUtils.removeReleaseThumbSurfaceRunnable();
            mAppTransitionHelper.showAppWindowDirectly(targets.allApps, targets.wallpapers
                    , targets.nonApps, anim);
            overviewPanel.setLaunchIconAnimStarted(false);
            return;
        }
        LogUtils.d(TAG, "startAppLaunchWindowAnimV1, mRemoteScene " + result.mRemoteScene
                + " Folder.getOpen == null " + (Folder.getOpen(mLauncher) == null)
                + " LauncherState " + mLauncher.getStateManager().getState());
        // The helper receives !freeformLaunch, so a launch that isTranslucent reports as
        // translucent is animated as freeform.
        mAppTransitionHelper.startAppLaunchWindowAnim(v, targets, windowAnimBounds,
                !freeformLaunch,
                rotationChange,
                anim, result,
                launchType, packageName);

        boolean isResidentWithoutAllApps = result.mRemoteScene == RemoteScene.RESIDENT_REMOTE_TRANSITION
                && (Folder.getOpen(mLauncher) == null)
                && mLauncher.getStateManager().getState() != ALL_APPS;

        // The content animation starts when the launcher is closing, or for an opaque launch with
        // interruption support and a floating icon enabled. A resident transition with no open
        // folder outside all apps also starts it.
        if (fromRecents
                || (!freeformLaunch
                && OplusAnimManager.INSTANCE.supportInterruption()
                && !IconSurfaceManager.disableFloatingIcon(v, true))
                || isResidentWithoutAllApps) {
            startLauncherContentAnimationIfNeed(anim, v, targets, false, false, false);
        }
        overviewPanel.setLaunchIconAnimStarted(false);
    }

    /**
     * Static accessor for the private controller, used by the nested runner with the transition
     * manager it holds.
     */
    public static CapsuleAnimationController getCapsuleAnimationController(OplusQuickstepTransitionManagerImpl impl) {
        return impl.mCapsuleAnimationController;
    }

    /**
     * Runs the go-home transition. When a client proxy exists, it can first fetch an icon surface
     * that getMatchViewId later identifies.
     */
    public static class OplusWallpaperOpenLauncherAnimationRunner extends WallpaperOpenLauncherAnimationRunner {

        /**
         * Set by initClientProxyIfNeeded; when it is non-null, the client icon surface path and
         * the client content animation are used.
         */
        private IBlockAnimClient mClientProxy;
        /**
         * Filled by the fetch callback in startClientAppAnim, reset and dropped at the start of
         * the next one, and read by getClientKeyCodeId.
         */
        private IconSurfaceInfoWrapper mIconSurfaceInfo;
        /**
         * Reset to false on each onCreateAnimation; while it stays false, the animation listener
         * opens and closes the GO_HOME jank trace.
         */
        public boolean mHasAlreadyUpdateAppScene = false;
        /**
         * GPU boost handle; -1 means none is open. It is opened when the animation starts and
         * closed and reset when it ends.
         */
        private long mGpuBoostFd = -1;

        public OplusWallpaperOpenLauncherAnimationRunner(
                OplusQuickstepTransitionManagerImpl transitionManager, Handler handler, boolean fromUnlock) {
            super(transitionManager, handler, fromUnlock);
        }

        /**
         * Entry point from the system; starts with retry count 0.
         */
        @Override
        public void onCreateAnimation(int transit, RemoteAnimationTargets targets,
                LauncherAnimationRunner.AnimationResult result) {
            onCreateAnimation(transit, targets, result, 0);
        }

        /**
         * index counts retries made while the launcher window is not yet visible. Every path that
         * cannot build an animation still sets a null result, except the visibility path, which
         * returns early and leaves the result to a later call. Floating views are closed, except
         * the kinds kept by the flag, unless the hidden apps folder is open.
         */
        private void onCreateAnimation(int transit, RemoteAnimationTargets targets,
                LauncherAnimationRunner.AnimationResult result, final int index) {
            final OplusQuickstepTransitionManagerImpl transitionManager = getTransitionManager();
            final BaseQuickstepLauncher launcher = getLauncher();
            if (transitionManager == null || launcher == null) {
                LogUtils.w(TAG, "onCreateAnimation: TransitionManager or Launcher has been recycled!");
                result.setAnimation(null, null, false);
                return;
            }

            if (launcher.getOverviewPanel() != null && launcher.getOverviewPanel() instanceof OplusRecentsViewImpl) {
                ((OplusRecentsViewImpl)launcher.getOverviewPanel()).setAppToOverviewActive(false);
            }
            mHasAlreadyUpdateAppScene = false;
            mGpuBoostFd = -1;
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis();
            if (!DeepProtectedAppsManager.getInstance(launcher).isHiddenAppsFolderOpen()) {
                // Floating view types that stay open.
                int flag = 256;
                // A circle-to-search started from all apps swaps in a different set of view types
                // to keep open.
                if (OplusCircleToSearchActivityWatchEvent.isRecentEnteredCircleToSearchFromAllApps()) {
                    flag = 2097408;
                }
                // The stack flag is cleared as soon as it is read, so it keeps the stack open for
                // this one transition only.
                if (Stack.getIsStartActivityFromStack()) {
                    if (LogUtils.isLoggableWarn()) {
                        LogUtils.w(TAG, "onCreateAnimation: isStartActivityFromStack = true, do not close stack.");
                    }
                    Stack.setIsStartActivityFromStack(false);
                    flag |= 0x4000000;
                }
                AbstractFloatingView.closeAllOpenViewsExcept(launcher, false, flag);
            }
            // A destroyed launcher still gets a close animation: startAppCloseAnimator runs
            // directly with default back params and not as a back gesture.
            if (launcher.isDestroyed()) {
                LogUtils.i(TAG, "onCreateAnimation: launcher already destroyed!");
                MultiAnimatorSet systemAnim = new MultiAnimatorSet(CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME);
                transitionManager.startAppCloseAnimator(targets, result, systemAnim, new LauncherBackParams(), false);
                result.setAnimation(systemAnim, null, true);
                return;
            }

            if (targets.unfilteredApps == null) {
                LogUtils.e(TAG, "Null app targets");
                result.setAnimation(null, null, false);
                return;
            }

            LogUtils.i(TAG, "onCreateAnimation: windowVisiblity: "
                    + launcher.getDragLayer().isWindowVisiblity() + ", resumed: "
                    + launcher.hasBeenResumed() + ", index: "
                    + index + ", launcher hashcode: "
                    + launcher.hashCode());

            // Launcher window not visible outside split screen: retry once it has been drawn.
            if (!launcher.getDragLayer().isWindowVisiblity() && !launcher.isInSplitScreenMode()) {
                // postNextDraw schedules this method again with index + 1 after the next draw.
                // When it cannot, and index is at most 2, the retry runs at once if the launcher
                // has been resumed, or otherwise on resume.
                if (!OplusViewUtils.postNextDraw(launcher.getDragLayer(), () -> {
                    onCreateAnimation(transit, targets, result, index + 1);
                })) {
                    // For example, failures at index 0, 1 and 2 schedule retries with index 1, 2
                    // and 3; at index 3 no retry is made.
                    if (index <= 2) { // retry max 3 time
                        LogUtils.i(TAG, "onCreateAnimation: postNextDraw failed retry onCreateAnimation");
                        Runnable retryRunnable = () -> runPostedOnCreateAnimation(transit, targets, result, index);
                        if (launcher.hasBeenResumed()) {
                            retryRunnable.run();
                        } else {
                            if (launcher instanceof com.android.launcher.Launcher) {
                                ((com.android.launcher.Launcher) launcher).addOplusOnResumeCallback(retryRunnable);
                            } else {
                                launcher.addOnResumeCallback(retryRunnable);
                            }
                        }
                    }
                }

                // After the retries are used up and the window is still invisible, the result is
                // ended with no animation.
                if (index > 2 && !launcher.getDragLayer().isWindowVisiblity()) {
                    result.setAnimation(null, null, false);
                }
                return;
            }

            // Invisible flag 8 set: add force invisible flag 4 and move to the rest state.
            if (launcher.hasSomeInvisibleFlag(8)) {
                // The force-invisible flag is added before the move to the rest state.
                launcher.addForceInvisibleFlag(4);
                launcher.getStateManager().moveToRestState();
            }


            // The back params describe the closing app's source bounds, adjusted for rotation, and
            // the device window corner radius, with scale 1; the client proxy and any fetched icon
            // surface are passed in too.
            android.util.Pair pair = transitionManager.createWallpaperOpenAnimations(
                targets, mFromUnlock, new LauncherBackParams(
                    transitionManager.getClosingSourceWinBounds(targets.unfilteredApps,
                        QuickstepTransitionManager.getRotationChange(targets.unfilteredApps)),
                    QuickStepContract.getWindowCornerRadius(launcher),
                    null, 1.0f, 1.0f, null, -1),
                result, false, mClientProxy, mIconSurfaceInfo);

            mAnimSet = (MultiAnimatorSet) pair.second;
            // The listener looks up the transition manager again when the animation starts, and
            // skips hiding dividers when it is null.
            mAnimSet.addListener(new NullableAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    final OplusQuickstepTransitionManagerImpl transitionManager = getTransitionManager();
                    if (transitionManager != null) {
                        transitionManager.makeDividerHidden(targets.nonApps);
                    }
                    if (!mHasAlreadyUpdateAppScene) {
                        LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.GO_HOME);
                    }
                    // The handle is kept so the end callback closes the same boost.
                    mGpuBoostFd = LauncherBooster.getGpu().openWithType("OSENSE_ACTION_LAUNCHER_CLOSE_APP_ANIMATION",
                            1000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mHasAlreadyUpdateAppScene) {
                        LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.GO_HOME);
                    }
                    LauncherBooster.getGpu().closeAction(mGpuBoostFd);
                    mGpuBoostFd = -1;
                    final Launcher launcher = getLauncher();
                    if (launcher != null && launcher.getOverviewPanel() != null && launcher.getOverviewPanel() instanceof OplusRecentsViewImpl) {
                        ((OplusRecentsViewImpl)launcher.getOverviewPanel()).setAppToOverviewActive(false);
                    }
                }
            });
            // Force-invisible flags are cleared just before the result is handed over.
            launcher.clearForceInvisibleFlag(15);
            result.setAnimation((MultiAnimatorSet) pair.second, null, true);
        }

        /**
         * Posts the next attempt, with index + 1, through the runner's handler instead of calling
         * it synchronously.
         */
        private void runPostedOnCreateAnimation(int transit, RemoteAnimationTargets targets,
                                                LauncherAnimationRunner.AnimationResult result, int index) {
            Utilities.postAsyncCallback(mHandler, () -> {
                onCreateAnimation(transit, targets, result, index + 1);
            });
        }

        /**
         * Fetches the proxy again on every call, so a proxy that has gone away turns the client
         * path off for this transition.
         */
        @Override
        public boolean initClientProxyIfNeeded() {
            mClientProxy = IntegrationRemoteAnimManager.INSTANCE.get().getBlockAnimClientProxy();
            DebugLogger.b(TAG, new StringBuilder().append("initClientProxyIfNeeded: "),
                    mClientProxy != null);
            return mClientProxy != null;
        }

        /**
         * With a client proxy, the reverse content animation is driven from mAnimSet for that app;
         * otherwise the superclass version runs.
         */
        @Override
        public void invokeReverseContentAnimation(RemoteAnimationTargetCompat app) {
            final Launcher launcher = getLauncher();
            if (launcher == null) {
                LogUtils.w(TAG, "invokeReverseContentAnimation: Launcher has been recycled!");
                return;
            }
            if (mClientProxy != null) {
                launcher.getContentViewAnimManager().startClientSceneContentAnim(mAnimSet, app, true, false);
            } else {
                super.invokeReverseContentAnimation(app);
            }
        }

        /**
         * Follows the shared capsule animation state, not this runner's own fields.
         */
        @Override
        public boolean isCapsuleAnim() {
            return CapsuleManager.INSTANCE.getCapsuleAnimState().isCloseState();
        }

        /**
         * Same test as the one initClientProxyIfNeeded returns.
         */
        @Override
        public boolean isClientAppAnim() {
            return mClientProxy != null;
        }

        /**
         * Whatever branch runs, runningAnim is run on the main thread at the front of its queue.
         * In the client branch it runs only from the fetch callback, after the icon surface is
         * stored. In every other branch app transitions are ended first.
         */
        @Override
        public void startClientAppAnim(Runnable runningAnim, RemoteAnimationTargetCompat[] apps) {
            final OplusQuickstepTransitionManagerImpl transitionManager = getTransitionManager();
            final BaseQuickstepLauncher launcher = getLauncher();
            if (transitionManager == null || launcher == null) {
                LogUtils.w(TAG, "startClientAppAnim: "
                        + "TransitionManager or Launcher has been recycled!");
                Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(() -> {
                    IntegrationRemoteAnimManager.INSTANCE.get()
                            .endAppTransitions(SpringAnimConstants.ReasonEndTransition.UNKNOWN, null);
                    runningAnim.run();
                });
                return;
            }

            // Any icon surface left from a previous transition is reset and dropped before a new
            // one is fetched.
            if (mIconSurfaceInfo != null) {
                mIconSurfaceInfo.reset(true);
                mIconSurfaceInfo = null;
            }

            final CapsuleAnimationController controller = getCapsuleAnimationController(transitionManager);
            // The client icon surface is used only when the app is not hidden, capsule does not
            // apply and the activity is not a no-animate translucent one; any of these skips
            // straight to runningAnim.
            controller.checkAppTargetsSupportCapsuleAnim(apps, launcher, true);
            if (!DeepProtectedAppsManager.isAppHiddenTargetCompat(launcher, apps)
                    && !controller.getConfig().isAppSupportCapsule()
                    && !transitionManager.isTranslucentActivityWithoutAnimate(apps)) {
                LogUtils.d(TAG, "Try to start client app exit anim.");
                // The result callback only logs what the client reported for the icon surface.
                AbsClientResult result = new AbsClientResult() {
                    @Override
                    public void onResult(int result, int reqCode, boolean isEnter) {
                        AnimSpeedLogHelper.a(
                            LogMessageBuilder.b("Client App exit show icon surface result=",
                                    ", reqCode=", ", type=", result, isEnter),
                            reqCode, TAG);
                    }
                };
                FetchCallback fetchIconCallback = (iconSurfaceInfo) -> {
                    LogUtils.i(TAG, "Client App exit fetched icon surface");
                    mIconSurfaceInfo = iconSurfaceInfo;
                    Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(runningAnim);
                };
                IntegrationRemoteAnimManager.INSTANCE.get().getClientIconSfHelper()
                    .fetchAndShowIconSurface(
                        result, apps, mClientProxy, launcher, false, fetchIconCallback);
            } else {
                Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(() -> {
                    IntegrationRemoteAnimManager.INSTANCE.get()
                            .endAppTransitions(SpringAnimConstants.ReasonEndTransition.UNKNOWN, null);
                    runningAnim.run();
                });
                LogUtils.i(TAG, "No need for integrated animation");
            }
        }

        /**
         * Narrows the superclass value to this class and returns null for any other type, which is
         * why callers here check for null.
         */
        @Override
        public OplusQuickstepTransitionManagerImpl getTransitionManager() {
            final QuickstepTransitionManager transitionManager = super.getTransitionManager();
            if (transitionManager instanceof OplusQuickstepTransitionManagerImpl) {
                return (OplusQuickstepTransitionManagerImpl)transitionManager;
            }
            LogUtils.e(TAG, "getTransitionManager, not OplusQuickstepTransitionManagerImpl, return null");
            return null;
        }

        /**
         * Returns the id used to match the launcher view. For a client animation it is the fetched
         * icon surface key code. Otherwise it is the hash code of the view last clicked in the
         * app-close record. -1 means there is no view, holder or record, and -1 is also returned
         * when the launcher is gone.
         */
        @Override
        public int getMatchViewId() {
            if (isClientAppAnim()) {
                return getClientKeyCodeId();
            } else {
                BaseQuickstepLauncher launcher = getLauncher();
                if (launcher == null) {
                    return -1;
                }

                QuickstepTransitionManager tm = launcher.getAppTransitionManager();
                AnimationRecord appCloseRecord = tm.getAppCloseAnimRecord();
                if (appCloseRecord != null && appCloseRecord.getIconLayerHolder() != null) {
                    View lastClickedView = appCloseRecord.getIconLayerHolder().getLastClickedView();
                    if (lastClickedView == null) {
                        return -1;
                    }
                    int id = lastClickedView.hashCode();
                    DisplayDensityLogger.a(id, "getClickView lastClickedView Id:", TAG);
                    return id;
                }
                return -1;
            }
        }

        /**
         * -1 until a fetched icon surface with info is present.
         */
        private int getClientKeyCodeId() {
            int id = -1;
            if (mIconSurfaceInfo != null && mIconSurfaceInfo.getInfo() != null) {
                id = mIconSurfaceInfo.getInfo().getKeyCode();
                DisplayDensityLogger.a(id, "getClientIconSurfaceId keyCode:", TAG);
            }
            return id;
        }
    }

}
