/*
 * Extends the all-apps drawer container with a letter-index fast scroller, sort-rule listeners,
 * column switching, window-inset layout, keyboard and touch routing, and predicted-app loading.
 * onFinishInflate gives one shared LetterIndexFastScrollHelper to holders 0 and 1, and records the
 * starting sort rule, indicator setting and configuration; later calls compare against these
 * snapshots. Predicted apps are fetched on a thread pool, and missing titles and icons are filled
 * on the model executor. The results go to the apps store and prediction row on the main executor,
 * and ad exposure is reported on the UI helper executor. Adapter holders are reached by fixed
 * index in mAH, 0 through 4.
 */
package com.android.launcher3.allapps;

import logging.DebugLogger;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.common.config.FeatureOption;
import com.android.common.config.LogBuilderAppender;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.UxConfigUtils;
import com.android.common.util.LogMessageBuilder;
import com.android.launcher.LauncherInputDeviceManager;
import com.android.launcher.AnimationResetRunnable;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.predictedapps.PredictionAppsCommercialHelper;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.CloseFrameCallback;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPagedView;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.appprediction.PredictionRowView;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContainerView;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.AppLauncher;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.utils.RoundCornerLoader;
import com.oplus.systemui.GlobalSearchAdServer;
import com.oplus.systemui.parcel.SystemUiAdList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holder indices used below: 0 is the main list, 1 the second tab, 2 the category list, and 3 and
 * 4 the holders resized by the search column updates; each index access assumes mAH is that long.
 */
public class LauncherTaskbarAllAppsContainerView<T extends Context & AppLauncher & DeviceProfile.DeviceProfileListenable> extends ActivityAllAppsContainerView<T> implements SystemWindowInsettable {
    protected static final String TAG = "LauncherTaskbarAllAppsContainerView";
    /**
     * Shared-preferences key for the drawer sort rule; every read here defaults to 0, and a stored
     * 1 always forces predicted-app reordering in isAppSortRuleNeedChange.
     */
    public static final String DRAW_APP_SORT_RULE_KEY = "draw_app_sort_rule_key";
    private static final int UPDATE_SCROLLER_COLOR_DELAY = 1000;
    private static final int SHOW_EXIT_TIME = 200;
    /**
     * Cubic Bezier with control points (0.33, 0) and (0.67, 1), symmetric around the midpoint.
     */
    public static final PathInterpolator INTERPOLATOR_INDICATOR_SHOW = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Filled in onFinishInflate with up to three listeners and notified in registration order by
     * notifyAppSortUpdateListener.
     */
    private final ArrayList<DrawAppSortUpdateListener> mDrawAppSortUpdateListenerList = new ArrayList<>();
    /**
     * When true, the outline provider rounds the view to the screen corner radius instead of using
     * square corners.
     */
    protected boolean mIsInTranslate = false;
    public OplusColorFilterPagedView mColorFilterPagedView;
    public LetterIndexFastScrollHelper mScrollHelper;
    protected OplusRecyclerViewFastScroller mRecyclerViewFastScroller = null;
    /**
     * Sort rule seen by the last updatePredictedData call, or at inflate; isAppSortRuleNeedChange
     * compares the current rule with it.
     */
    protected int mOldAppSortRule = 0;
    /**
     * Delay in milliseconds for the callback posted on the content view at the end of
     * onFinishInflate.
     */
    protected int mUpdateScrollerColorDelay = 1000;
    /**
     * Looked up at the start of onFinishInflate; setWindowInsets changes its margins and padding,
     * so inset dispatch must come after inflation.
     */
    protected RelativeLayout mContentView;

    public RelativeLayout getContentView() {
        return mContentView;
    }

    protected OplusSearchUiManager mActivityAppsSearchContainerLayout = null;
    /**
     * Indicator-app setting seen by the last updatePredictedData call, or at inflate; a change in
     * it also forces reordering.
     */
    private boolean mOldIsShowPredictedApp = false;
    /**
     * Snapshot of the configuration, diffed against each new one to decide whether scroller colors
     * reload; it stays null before onFinishInflate.
     */
    private Configuration mOldConfig;
    /**
     * Pending title-and-icon loader on the model executor; non-null only between its creation in
     * updatePredictedApps and the moment it starts running.
     */
    private Runnable mGetPredictedTitleAndIconRunnable = null;
    private StateManager.StateListener<LauncherState> mWorkTabListener;
    /**
     * Set when the second tab is requested before tabs are in use; onAppsUpdated consumes it once
     * tabs exist.
     */
    private boolean mSwitchToWorkTabPending;
    private ValueAnimator mShowExitAnimator;

    public LauncherTaskbarAllAppsContainerView(Context context) {
        super(context);
    }

    public LauncherTaskbarAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherTaskbarAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Entry points used by the deferred tasks posted from this view.
    public static void invokeSetArchivedPredictedApps(LauncherTaskbarAllAppsContainerView view, List list) {
        // Static forwarders let posted lambdas and other classes reach these private instance
        // methods without widening their access.
        view.setArchivedPredictedApps(list);
    }

    public static void invokeSetLimitedStatePredictedApps(LauncherTaskbarAllAppsContainerView view, List list) {
        // Called from the main-executor task that refreshLimitedStatePredictedApps posts, so the
        // prediction row is changed on the main thread.
        view.setLimitedStatePredictedApps(list);
    }

    public static void invokeRefreshLimitedStatePredictedApps(LauncherTaskbarAllAppsContainerView view) {
        view.refreshLimitedStatePredictedApps();
    }

    public static void invokeRefreshArchivedRecommendedApps(LauncherTaskbarAllAppsContainerView view) {
        view.refreshArchivedRecommendedApps();
    }

    public static void invokeUpdateGlobalColorIfHelperReady(LauncherTaskbarAllAppsContainerView view) {
        view.updateGlobalColorIfHelperReady();
    }

    public static void invokeExposePredictedData(LauncherTaskbarAllAppsContainerView view, SystemUiAdList list, String[] exposureApp) {
        view.exposePredictedData(list, exposureApp);
    }

    private void getNoTitleOrIconList(List<AppInfo> recommendedApps, boolean needUpdateSuggestedData, List<AppInfo> noTitleOrIcon, List<AppInfo> hasTitleOrIcon) {
        // Sorting happens only when every check passes: a non-null list, an update allowed, the
        // store reporting a change in the first value of its pair, a refill needed, and no RLM
        // prediction support. Otherwise both output lists stay empty and the caller applies the
        // list without any icon loading.
        if (recommendedApps != null && needUpdateSuggestedData && this.mAllAppsStore.isPredictedAppsUpdate(recommendedApps, isAppSortRuleNeedChange(), this.mShowCategory).getFirst().booleanValue() && AllAppsUtils.isNeedRefillPredictionsApps(null, (ActivityContext) this.mActivityContext, getApps(), true) && !AllAppsUtils.isRlmSupportPredict(this.mActivityContext)) {
            for (AppInfo appInfo : recommendedApps) {
                // An app goes to noTitleOrIcon if either its title is empty or its bitmap is null.
                // For example, three apps where one has an empty title give one entry here and two
                // in hasTitleOrIcon.
                if (TextUtils.isEmpty(appInfo.title) || appInfo.bitmap == null) {
                    noTitleOrIcon.add(appInfo);
                } else {
                    hasTitleOrIcon.add(appInfo);
                }
            }
        }
    }

    private List<AppInfo> getRecommendedApps() {
        // The request size comes from the device profile's column count, with two rows of
        // predictions asked for at each step below.
        int column = ((ActivityContext) this.mActivityContext).getDeviceProfile().allapps().getNumAllAppsColumns((ActivityContext) this.mActivityContext);
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            // With column switching supported, a fixed 5 columns is used, so the request does not
            // change when the user switches the column count.
            column = 5;
        }
        // RLM devices with global search double the capacity. With 4 columns that gives capacity 8
        // and a request of 16 apps; without them, capacity 4 and a request of 8; with column
        // switching, 10 or 20.
        int capacity = FeatureOption.isRLMDevice && BranchManager.INSTANCE.supportGlobalSearch() ? column * 2 : column;
        List<AppInfo> recommendedApps = PredictedAppManager.getInstance().getPredictedApps(capacity * 2);
        LogUtils.d(TAG, "tryAndUpdatePredictedApps, recommendedApps:" + recommendedApps);
        // When commercial suggestions are supported and bound, the list is replaced by the
        // ad-merged list, built from the live column count (not the forced 5) and 2, with the
        // predicted list passed in.
        if (PredictionAppsCommercialHelper.isSupportGlobalSearchSuggestedApps() && PredictionAppsCommercialHelper.isBindCommercialSuccess() && ((ActivityContext) this.mActivityContext).getDeviceProfile() != null && ((ActivityContext) this.mActivityContext).getDeviceProfile().allapps() != null) {
            int columnNum = ((ActivityContext) this.mActivityContext).getDeviceProfile().allapps().getNumAllAppsColumns((ActivityContext) this.mActivityContext);
            recommendedApps = PredictedAppManager.getInstance().getAdvertisementApps(this.mContext, columnNum, 2, recommendedApps);
            LogUtils.d(TAG, "tryAndUpdatePredictedApps, google recommendedApps:" + recommendedApps);
            return recommendedApps;
        }
        return recommendedApps;
    }

    private void getTitleAndIcon(List<AppInfo> noTitleOrIcon) {
        // Runs on the model executor through mGetPredictedTitleAndIconRunnable; the start time is
        // kept only for the debug cost log.
        long start = System.currentTimeMillis();
        IconCache iconCache = LauncherAppState.getInstance(getContext()).getIconCache();
        for (AppInfo appInfo : noTitleOrIcon) {
            // Rechecked per app so an entry filled in since the split is not loaded again.
            if (TextUtils.isEmpty(appInfo.title) || appInfo.bitmap == null) {
                iconCache.getTitleAndIcon(appInfo, false);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "tryAndUpdatePredictedApps, getRecommendedTitleAndIcon noTitleOrIcon.size:" + noTitleOrIcon.size() + ", [cost]:" + (System.currentTimeMillis() - start));
        }
    }

    private boolean isAppSortRuleNeedChange() {
        // Reads the current rule and indicator setting and compares them with the stored ones
        // without updating them; only updatePredictedData moves the snapshot forward.
        int appSortRule = LauncherSharedPrefs.getInt(this.mContext, DRAW_APP_SORT_RULE_KEY, 0);
        boolean isShowPredictedApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext);
        return isAppSortRuleNeedChange(appSortRule, isShowPredictedApp);
    }

    /**
     * Empty hook called from onFinishInflate after the superclass inflate logic; subclasses can
     * override it.
     */
    public void initColorPopListWindow() {
    }

    private boolean isInTopSearchViewArea(MotionEvent event) {
        int[] searchViewLocation;
        boolean res = false;
        // A null search container means no hit. Otherwise the pointer at the action index is
        // tested against the container's bounds in drag-layer coordinates.
        if (this.mSearchContainer != null) {
            int pointId = event.getActionIndex();
            searchViewLocation = new int[2];
            this.mSearchContainer.getLocationInWindow(searchViewLocation);
            ((ActivityContext) this.mActivityContext).getDragLayer().getLocationInDragLayer(this.mSearchContainer, searchViewLocation);
            int area_x_min = searchViewLocation[0];
            int area_x_max = this.mSearchContainer.getWidth() + area_x_min;
            int area_y_min = searchViewLocation[1];
            int area_y_max = this.mSearchContainer.getHeight() + area_y_min;
            // Bounds are strict, so edges do not count. A container at (0, 100) sized 1080x150
            // hits only for 0 < x < 1080 and 100 < y < 250.
            if (event.getX(pointId) > area_x_min && event.getX(pointId) < area_x_max && event.getY(pointId) > area_y_min && event.getY(pointId) < area_y_max) {
                res = true;
            }
            return res;
        }
        return false;
    }

    private boolean isResetWorkModeSwitch() {
        // True only for the taskbar drawer subclass while page 1 is showing and the taskbar
        // context has an all-apps view controller; onInterceptTouchEvent then resets the work-mode
        // switch on ACTION_DOWN.
        return this instanceof OplusTaskbarAllAppsContainerView
                && getCurrentPage() == 1
                && (this.mActivityContext instanceof TaskbarAllAppsContext
                && ((TaskbarAllAppsContext) this.mActivityContext).getAllAppsViewController() != null);
    }

    public int getDrawAppSortRule(Context context) {
        // Returns 0 when the rule was never stored, matching every other read of the key here.
        return LauncherSharedPrefs.getInt(context, DRAW_APP_SORT_RULE_KEY, 0);
    }

    private void updateGlobalColorIfHelperReady() {
        // Guards calls made before onFinishInflate created the helper; in that case it does
        // nothing.
        if (this.mScrollHelper != null) {
            updateGlobalColor();
        }
    }

    @Override
    public View getColorFilterContentView() {
        return this.mColorFilterPagedView;
    }

    public OplusColorFilterPagedView getColorFilterPagedView() {
        return this.mColorFilterPagedView;
    }

    @Override
    public AllAppsRecyclerView getActiveRecyclerView() {
        // Uses the pager's next page rather than the current one, so during a swipe the target
        // tab's list is returned. Holder 0 is returned when tabs are off or the pager is null.
        return this.mUsingTabs && this.mViewPager != null && this.mViewPager.getNextPage() != 0 ? this.mAH.get(1).mRecyclerView : this.mAH.get(0).mRecyclerView;
    }

    public OplusSearchUiManager getColorAppsSearchContainerLayout() {
        return this.mActivityAppsSearchContainerLayout;
    }

    public int getFirstSectionCheckPosition() {
        // Always section position 0; subclasses can override it.
        return 0;
    }

    public LetterIndexFastScrollHelper getScrollHelper() {
        return this.mScrollHelper;
    }

    public void closSearchViewPop() {
        // Returns when the helper or its fast scroller is missing.
        if (this.mScrollHelper == null || this.mScrollHelper.getFastScroller() == null || this.mScrollHelper.getFastScroller() == null) {
            return;
        }
        // Instances of OplusLauncherAllAppsContainerView skip closing the scroller popup here.
        if (!(this instanceof OplusLauncherAllAppsContainerView)) {
            this.mScrollHelper.getFastScroller().closing();
        }
    }

    @Override
    public void onFinishInflateInject() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        COUIThemeOverlay overlay = COUIThemeOverlay.d();
        Context context = getContext();
        if (COUIThemeOverlay.f(context)) {
            COUIThemeOverlay currentOverlay = COUIThemeOverlay.d();
            currentOverlay.a(getContext());
        }
        // Scroller colors reload only when the configuration diff asks for it, or when no snapshot
        // exists yet.
        if (this.mScrollHelper != null && needUpdateScrollerColorWhenConfigurationChanged(newConfig)) {
            LogUtils.d(TAG, "onConfigurationChanged updateScrollerColor");
            updateGlobalColor();
        }
        // Tab text color and size are reapplied from resources so they follow the new
        // configuration.
        updateWorkTab();
        // The snapshot is updated only after the diff check above; copying first would make the
        // diff compare the configuration with itself.
        if (this.mOldConfig != null) {
            this.mOldConfig.setTo(newConfig);
        }
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        super.onDropCompleted(target, d, success);
        // Only successful drops from the drawer are counted in the drag statistics.
        if (success) {
            AppIconShortcutStatisticsManager.getInstance().statsDragAppToWorkspaceFromDrawer(d.dragInfo);
        }
    }

    @Override
    public void onFinishInflate() {
        // The content view is looked up, and branch search started on RLM export builds, before
        // the superclass inflate logic runs.
        this.mContentView = (RelativeLayout) findViewById(R.id.all_apps_content);
        if (FeatureOption.isRLMDevice && FeatureOption.isExp) {
            BranchManager.INSTANCE.initSearch();
        }
        super.onFinishInflate();
        initColorPopListWindow();
        this.mActivityAppsSearchContainerLayout = (OplusSearchUiManager) findViewById(R.id.search_container_all_apps);
        this.mRecyclerViewFastScroller = (OplusRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        // The app lists are cast to OplusAlphabeticalAppsList, so other list types throw here;
        // null lists are logged and skipped by registeredAppSortUpdateListener.
        registeredAppSortUpdateListener((OplusAlphabeticalAppsList) getApps());
        registeredAppSortUpdateListener((OplusAlphabeticalAppsList) getAppsForWork());
        registeredAppSortUpdateListener(this.mRecyclerViewFastScroller);
        // One helper instance is shared by the main and second-tab adapters and recycler views, so
        // scroll and index state stays the same across both tabs.
        this.mScrollHelper = new LetterIndexFastScrollHelper(this);
        this.mScrollHelper.updateFastScrollerVisibility();
        if (this.mAH.get(0).adapter instanceof OplusAllAppsGridAdapter) {
            ((OplusAllAppsGridAdapter) this.mAH.get(0).adapter).setScrollHelper(this.mScrollHelper);
        }
        if (this.mAH.get(0).mRecyclerView instanceof OplusAllAppsRecyclerView) {
            ((OplusAllAppsRecyclerView) this.mAH.get(0).mRecyclerView).setScrollHelper(this.mScrollHelper);
        }
        if (this.mAH.get(1).mRecyclerView instanceof OplusAllAppsRecyclerView) {
            ((OplusAllAppsRecyclerView) this.mAH.get(1).mRecyclerView).setScrollHelper(this.mScrollHelper);
        }
        if (this.mAH.get(1).adapter instanceof OplusAllAppsGridAdapter) {
            ((OplusAllAppsGridAdapter) this.mAH.get(1).adapter).setScrollHelper(this.mScrollHelper);
        }
        // Search is initialized after the holders have the helper, with this container passed to
        // the search UI manager.
        this.mSearchUiManager.initializeSearch(this);
        this.mShowExitAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Copies the current configuration, so later setTo calls on the snapshot do not change the
        // resources' own configuration object.
        this.mOldConfig = new Configuration(this.mActivityContext.getResources().getConfiguration());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (outline == null) {
                    return;
                }
                int cornerRadius = 0;
                if (LauncherTaskbarAllAppsContainerView.this.mIsInTranslate) {
                    RoundCornerLoader loader = RoundCornerLoader.INSTANCE.get(LauncherTaskbarAllAppsContainerView.this.mActivityContext);
                    cornerRadius = loader.getScreenRoundCornerRadiusPx();
                }
                // The rectangle is extended below the view by the radius, so the bottom rounded
                // corners fall outside the view and only the top corners look rounded. For bounds
                // (0, 0, 1080, 2000) and radius 40 this gives (0, 0, 1080, 2040); when not
                // translating, the radius is 0 and the rectangle matches the bounds.
                outline.setRoundRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + cornerRadius, cornerRadius);
            }
        });
        // Clipping to the outline is what makes the rounded top corners visible on the content.
        setClipToOutline(true);
        hideFloatingHeader();
        this.mContentView.postDelayed(new CloseFrameCallback(this, 4), this.mUpdateScrollerColorDelay);
        // The sort rule and indicator setting are recorded at inflate, so the first
        // updatePredictedData call compares against inflate-time values.
        this.mOldAppSortRule = LauncherSharedPrefs.getInt(getContext(), DRAW_APP_SORT_RULE_KEY, 0);
        this.mOldIsShowPredictedApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext);
    }

    public void applyMainAdapterPaddings() {
        // Returns quietly when no holders exist, or the first one is null.
        if (this.mAH == null || this.mAH.size() <= 0 || this.mAH.get(0) == null) {
            return;
        }
        this.mAH.get(0).applyPadding();
    }

    private boolean needUpdateScrollerColorWhenConfigurationChanged(Configuration newConfig) {
        // With no snapshot yet, colors always reload. Otherwise the Configuration.diff bitmask
        // decides.
        if (this.mOldConfig == null) {
            return true;
        }
        int dif = this.mOldConfig.diff(newConfig);
        return UxConfigUtils.isNeedReloadColor(dif);
    }

    private void reApplyForFancy(OplusStackedBubbleTextView categoryIconView) {
        // Only a view whose tag is an ArrayList of apps is handled. The list is reapplied once at
        // the first fancy icon found, and left alone when none is fancy.
        if (categoryIconView != null && (categoryIconView.getTag() instanceof ArrayList)) {
            ArrayList<AppInfo> infos = (ArrayList) categoryIconView.getTag();
            Iterator<AppInfo> it = infos.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                AppInfo appInfo = it.next();
                if (appInfo.mIsFancyIcon) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "Fancy icon found " + appInfo);
                    }
                    categoryIconView.applyFromStackedApplicationInfo(infos, null);
                    return;
                }
            }
        }
    }

    @Override
    public void onAppsUpdated() {
        // The fast scroller's visibility is recomputed because the app set it indexes may have
        // changed.
        super.onAppsUpdated();
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateFastScrollerVisibility();
        }
        // Completes a second-tab switch requested before tabs existed. The flag is cleared before
        // switching, so the request runs only once.
        if (this.mUsingTabs && this.mSwitchToWorkTabPending) {
            this.mSwitchToWorkTabPending = false;
            switchToTab(1);
        }
    }

    @Override
    public void onClearSearchResult() {
        super.onClearSearchResult();
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateFastScrollerVisibility();
        }
    }

    public void refreshBackgroundColor() {
    }

    @Override
    public void reset(boolean animate) {
        // Any active fast-scroller drag is ended with an up event, so a reset during a drag does
        // not leave the scroller held.
        super.reset(animate);
        refreshBackgroundColor();
        if (this.mTouchHandler != null && (this.mTouchHandler instanceof OplusRecyclerViewFastScroller)) {
            ((OplusRecyclerViewFastScroller) this.mTouchHandler).handleUpEvent();
        }
    }

    @Override
    public void setInsets(Rect insets) {
        // Only dispatches to children; padding and margins for system bars come through
        // setWindowInsets instead.
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    @Override
    public void setLastSearchQuery(String lastSearchQuery) {
        super.setLastSearchQuery(lastSearchQuery);
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateFastScrollerVisibility();
        }
    }

    @Override
    public void setWindowInsets(Rect insets) {
        // Each holder gets the bottom inset and the profile's edge padding, plus an extra right
        // offset with a vertical bar. For example, edge padding 24 and offset 16 give left 24 and
        // right 40.
        DeviceProfile grid = ((ActivityContext) this.mActivityContext).getDeviceProfile();
        int edgePadding = grid.allapps().getAllAppsLeftRightPadding();
        int offset = 0;
        if (grid.config().isVerticalBarLayout()) {
            offset = getResources().getDimensionPixelSize(R.dimen.all_apps_edge_land_offset);
        }
        for (int i = 0; i < this.mAH.size(); i++) {
            this.mAH.get(i).mPadding.bottom = insets.bottom;
            this.mAH.get(i).mPadding.left = edgePadding;
            this.mAH.get(i).mPadding.right = edgePadding + offset;
            this.mAH.get(i).applyPadding();
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mContentView.getLayoutParams();
        // With a vertical bar, the content view takes the side insets as margins and the workspace
        // padding as padding.
        if (grid.config().isVerticalBarLayout()) {
            params.leftMargin = insets.left;
            params.rightMargin = insets.right;
            if (grid.config().isNarBarShowingInNavMode()) {
                int rotation = DisplayController.INSTANCE.get(this.mActivityContext).getInfo().rotation;
                // At rotation 1 the nav bar height is taken off the right padding, otherwise off
                // the left. Workspace padding 100/100 and a 48 px bar give (100, 0, 52, 0) or (52,
                // 0, 100, 0).
                if (rotation == 1) {
                    this.mContentView.setPadding(grid.workspace().getPaddingLeft(), 0, grid.workspace().getPaddingRight() - grid.config().getNavBarHeight(), 0);
                } else {
                    this.mContentView.setPadding(grid.workspace().getPaddingLeft() - grid.config().getNavBarHeight(), 0, grid.workspace().getPaddingRight(), 0);
                }
            } else {
                this.mContentView.setPadding(grid.workspace().getPaddingLeft(), 0, grid.workspace().getPaddingRight(), 0);
            }
        } else {
            // Without a vertical bar, margins and padding are reset to zero, which clears values
            // left from a previous vertical layout.
            params.leftMargin = 0;
            params.rightMargin = 0;
            this.mContentView.setPadding(0, 0, 0, 0);
        }
        // The params are set back so the changed margins take effect.
        this.mContentView.setLayoutParams(params);
    }

    @Override
    public void switchToTab(int tabPosition) {
        super.switchToTab(tabPosition);
        // A switch to the second tab requested before tabs are in use is remembered and replayed
        // by onAppsUpdated.
        if (!this.mUsingTabs && tabPosition == 1) {
            LogUtils.d(TAG, "switch to work tab pending");
            this.mSwitchToWorkTabPending = true;
        }
    }

    public void hideFloatingHeader() {
        // The floating header is hidden, not removed, so later code can still find rows in it,
        // such as the prediction row.
        if (getFloatingHeaderView() != null) {
            getFloatingHeaderView().setVisibility(View.GONE);
        }
    }

    public void updateAllAppsColumnsIfNecessary() {
        // Acts only when column switching is supported and the drawer mode is on; otherwise
        // nothing changes.
        if (FeatureOption.isDrawerSupportColumnSwitch() && LauncherModeManager.getInstance().isInDrawerMode()) {
            int appsPerRow = ((ActivityContext) this.mActivityContext).getDeviceProfile().allapps().getNumAllAppsColumns((ActivityContext) this.mActivityContext);
            // The main recycler view always gets the count, even when its adapter already matches
            // it.
            if (this.mAH.get(0).mRecyclerView instanceof OplusAllAppsRecyclerView) {
                ((OplusAllAppsRecyclerView) this.mAH.get(0).mRecyclerView).setNumAppsPerRow(appsPerRow);
            }
            // Each adapter is updated only if its count differs. An adapter at 4 per row with a
            // profile of 5 is updated; one already at 5 is skipped.
            if (shouldChangeAllAppsColumns(0, appsPerRow)) {
                updateAllAppsColumns(appsPerRow);
            }
            // The second tab is resized only while tabs are in use; the color filter view is
            // always told.
            if (this.mUsingTabs && shouldChangeAllAppsColumns(1, appsPerRow)) {
                updateAllAppsColumnsForWorkProfile(appsPerRow);
            }
            if (shouldChangeAllAppsColumns(3, appsPerRow)) {
                updateAllAppsColumnsForSearch(appsPerRow);
            }
            if (shouldChangeAllAppsColumns(4, appsPerRow)) {
                updateAllAppsColumnsForSearchAnimate(appsPerRow);
            }
            updateAllAppsColumnsForColorFilter(appsPerRow);
        }
    }

    private boolean shouldChangeAllAppsColumns(int position, int column) {
        // Non-grid adapters never count as needing a change.
        if (!(this.mAH.get(position).adapter instanceof AllAppsGridAdapter)) {
            return false;
        }
        return column != ((AllAppsGridAdapter) this.mAH.get(position).adapter).getAppsPerRow();
    }

    private void updateAllAppsColumns(int column) {
        if (this.mAH.get(0).adapter instanceof AllAppsGridAdapter) {
            // The store is notified before the new column count is set on the main adapter.
            getAppsStore().notifyUpdate();
            ((AllAppsGridAdapter) this.mAH.get(0).adapter).setAppsPerRow(column);
        }
    }

    private void updateAllAppsColumnsForWorkProfile(int column) {
        // The prediction row's per-row count follows the second tab's column count.
        PredictionRowView predictionRowView = getFloatingHeaderView().findFixedRowByType(PredictionRowView.class);
        if (predictionRowView != null) {
            predictionRowView.updatePredictionAppsNumPerRow(column);
        }
        if (this.mAH.get(1).adapter instanceof AllAppsGridAdapter) {
            ((AllAppsGridAdapter) this.mAH.get(1).adapter).setAppsPerRow(column);
        }
    }

    private void updateAllAppsColumnsForSearch(int column) {
        if (this.mAH.get(3).adapter instanceof AllAppsGridAdapter) {
            this.mAH.get(3).adapter.setAppsPerRow(column);
        }
    }

    private void updateAllAppsColumnsForSearchAnimate(int column) {
        if (this.mAH.get(4).adapter instanceof AllAppsGridAdapter) {
            this.mAH.get(4).adapter.setAppsPerRow(column);
        }
    }

    private void updateAllAppsColumnsForColorFilter(int column) {
        if (this.mColorFilterPagedView != null) {
            this.mColorFilterPagedView.updateAllAppsColumns(column);
        }
    }

    public void updateAllAppsLimitedState() {
        // List animations are turned off before the store is notified, so this refresh does not
        // animate.
        OplusAllAppsStore allAppsStore = getAppsStore();
        if (allAppsStore != null) {
            getAlphabeticalAppsList().isNeedAnimation = false;
            if (getAppsForCategory() != null) {
                getAppsForCategory().isNeedAnimation = false;
            }
            allAppsStore.notifyUpdate();
        }
        // Runs AnimationResetRunnable with code 3 on the thread pool, and only while tabs are in
        // use in indicator-app mode.
        if (this.mUsingTabs && LauncherSettingsUtils.isShowIndicateAppIndrawerMode(getContext())) {
            Executors.THREAD_POOL_EXECUTOR.execute(new AnimationResetRunnable(this, 3));
        }
    }

    private void setLimitedStatePredictedApps(List<AppInfo> recommendedApps) {
        PredictionRowView predictionRowView;
        FloatingHeaderView floatingHeaderView = getFloatingHeaderView();
        // Does nothing when the header or its prediction row is missing.
        if (floatingHeaderView != null && (predictionRowView = floatingHeaderView.findFixedRowByType(PredictionRowView.class)) != null) {
            predictionRowView.setPredictedApps(recommendedApps);
        }
    }

    private void refreshLimitedStatePredictedApps() {
        // Fetches two rows of predictions, for example 8 apps for 4 columns, on the calling
        // thread, then applies them on the main executor.
        int nums = ((ActivityContext) this.mActivityContext).getDeviceProfile().allapps().getNumAllAppsColumns((ActivityContext) this.mActivityContext);
        List<AppInfo> predictAppsList = PredictedAppManager.getInstance().getPredictedApps(nums * 2);
        Executors.MAIN_EXECUTOR.execute(() -> invokeSetLimitedStatePredictedApps(this, predictAppsList));
    }

    public void updateArchivedPredictedApps() {
        // Fetching runs on the thread pool, and refreshArchivedRecommendedApps then applies the
        // result on the main executor.
        Executors.THREAD_POOL_EXECUTOR.execute(this::refreshArchivedRecommendedApps);
    }

    public void updateGlobalColor() {
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateScrollerColor();
        }
    }

    private void setArchivedPredictedApps(List<AppInfo> predictedApps) {
        // Always passes true for the sort-change flag and does not update the stored sort
        // snapshot.
        getAppsStore().setPredictedApps(predictedApps, true, this.mShowCategory, true);
        if (this.mUsingTabs) {
            PredictionRowView predictionRowView = getFloatingHeaderView().findFixedRowByType(PredictionRowView.class);
            if (predictionRowView != null) {
                // The row gets its own copy, so later changes to the store's list do not alter it.
                predictionRowView.setPredictedApps(new ArrayList(predictedApps));
            }
        }
    }

    private void refreshArchivedRecommendedApps() {
        List<AppInfo> recommendedApps = getRecommendedApps();
        // getRecommendedApps runs on the calling thread; only the apply step moves to the main
        // executor.
        Executors.MAIN_EXECUTOR.execute(() -> updatePredictedData(recommendedApps));
    }

    private void exposePredictedData(SystemUiAdList mSystemUiAdList, String[] exposureApp) {
        // Starts exposure with the current indicator-app setting and the ad list's request id.
        GlobalSearchAdServer.getsInstance().onExposureStart(LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext), mSystemUiAdList.getRequestId(), exposureApp);
    }

    public void updatePredictedApps() {
        updatePredictedApps(false);
    }

    public void updatePredictedAppsOnlyInWorkThread() {
        // Updates only the store, with false as the last flag. It touches neither the prediction
        // row, exposure, nor the stored sort snapshot, and does nothing when
        // canRefreshPredictedDataAfterAnimEnd is false.
        List<AppInfo> recommendedApps = getRecommendedApps();
        if (canRefreshPredictedDataAfterAnimEnd()) {
            int appSortRule = LauncherSharedPrefs.getInt(this.mContext, DRAW_APP_SORT_RULE_KEY, 0);
            boolean isShowIndicateApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext);
            boolean appSortRuleNeedChange = isAppSortRuleNeedChange(appSortRule, isShowIndicateApp);
            getAppsStore().setPredictedApps(recommendedApps, appSortRuleNeedChange, this.mShowCategory, false);
        }
    }

    public void updatePredictedApps(boolean refreshAfterAnim) {
        // When the store needs no new query, the cached list is reapplied right away on the
        // calling thread, passed as a copy.
        if (!getAppsStore().isNeedQueryPredictedApps()) {
            LogUtils.i(TAG, "no updatePredictedApps");
            updatePredictedData(new ArrayList(getAppsStore().getPredictedApps()));
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            List<AppInfo> recommendedApps = getRecommendedApps();
            // Without refreshAfterAnim the update is always allowed. With it,
            // canRefreshPredictedDataAfterAnimEnd decides, and a false result ends in the log-only
            // branch of the two-argument updatePredictedData.
            boolean needUpdateSuggestedData = refreshAfterAnim ? canRefreshPredictedDataAfterAnimEnd() : true;
            List<AppInfo> noTitleOrIcon = new ArrayList<>();
            List<AppInfo> hasTitleOrIcon = new ArrayList<>();
            getNoTitleOrIconList(recommendedApps, needUpdateSuggestedData, noTitleOrIcon, hasTitleOrIcon);
            if (!noTitleOrIcon.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "tryAndUpdatePredictedApps noTitleOrIcon.size:" + noTitleOrIcon.size() + ", hasTitleOrIcon.size:" + hasTitleOrIcon.size());
                }
                // A new loader is created only when none is pending. An existing one keeps the
                // lists it captured when it was made.
                if (this.mGetPredictedTitleAndIconRunnable == null) {
                    boolean needUpdate = needUpdateSuggestedData;
                    this.mGetPredictedTitleAndIconRunnable = () -> {
                        // The field is cleared as the loader starts, so a later call builds a
                        // fresh loader for its own lists.
                        this.mGetPredictedTitleAndIconRunnable = null;
                        getTitleAndIcon(noTitleOrIcon);
                        updatePredictedData(recommendedApps, needUpdate);
                    };
                }
                if (this.mGetPredictedTitleAndIconRunnable != null) {
                    // A copy still queued on the model executor's handler is removed before the
                    // loader is submitted again.
                    OplusExecutors.getMODEL_EXECUTOR().getHandler().removeCallbacks(this.mGetPredictedTitleAndIconRunnable);
                    OplusExecutors.getMODEL_EXECUTOR().execute(this.mGetPredictedTitleAndIconRunnable);
                    return;
                }
                return;
            }
            // When every app already has a title and icon, any pending loader is dropped, so it
            // cannot later apply the older list it captured.
            if (this.mGetPredictedTitleAndIconRunnable != null) {
                OplusExecutors.getMODEL_EXECUTOR().getHandler().removeCallbacks(this.mGetPredictedTitleAndIconRunnable);
                this.mGetPredictedTitleAndIconRunnable = null;
            }
            updatePredictedData(recommendedApps, needUpdateSuggestedData);
        });
    }

    private void updatePredictedData(List<AppInfo> recommendedApps, boolean needUpdateSuggestedData) {
        // Always hops to the main executor. With the flag false it only logs; with it true it
        // applies the list and reports exposure.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (needUpdateSuggestedData) {
                updatePredictedData(recommendedApps);
                SystemUiAdList systemUiAdList = PredictedAppManager.getInstance().getSystemUiAdList();
                String[] exposureApp = PredictedAppManager.getInstance().getExposureApp();
                // Exposure is reported on the UI helper executor, and only when both the ad list
                // and the exposure names are present.
                if (systemUiAdList != null && exposureApp != null) {
                    OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> exposePredictedData(systemUiAdList, exposureApp));
                    return;
                }
                return;
            }
            LogUtils.i(TAG, "tryAndUpdatePredictedApps no updatePredictedApps after check");
        });
    }

    public void updatePredictedData(List<AppInfo> predictedApps) {
        int appSortRule = LauncherSharedPrefs.getInt(this.mContext, DRAW_APP_SORT_RULE_KEY, 0);
        boolean isShowIndicateApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.mContext);
        // The change flag is computed against the previous snapshot before the snapshot is
        // replaced, so the next call compares against this call's values.
        boolean appSortRuleNeedChange = isAppSortRuleNeedChange(appSortRule, isShowIndicateApp);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = LogMessageBuilder.build("updatePredictedData appSortRuleNeedChange: ", ", appSortRule: ", ", mOldAppSortRule: ", appSortRule, appSortRuleNeedChange);
            sb.append(this.mOldAppSortRule);
            sb.append(", mUsingTabs: ");
            LogBuilderAppender.append(sb, this.mUsingTabs, ", isShowIndicateApp: ", isShowIndicateApp, ", mOldIsShowIndicateApp: ");
            DebugLogger.appendAndLog(TAG, sb, this.mOldIsShowPredictedApp);
        }
        this.mOldAppSortRule = appSortRule;
        this.mOldIsShowPredictedApp = isShowIndicateApp;
        // The store receives the computed flag and true as its last argument, unlike
        // updatePredictedAppsOnlyInWorkThread, which passes false.
        getAppsStore().setPredictedApps(predictedApps, appSortRuleNeedChange, this.mShowCategory, true);
        if (this.mUsingTabs) {
            PredictionRowView predictionRowView = getFloatingHeaderView().findFixedRowByType(PredictionRowView.class);
            if (predictionRowView != null) {
                predictionRowView.setPredictedApps(new ArrayList(predictedApps));
            }
        }
    }

    private boolean isAppSortRuleNeedChange(int appSortRule, boolean isShowPredictedApp) {
        // && binds tighter than ||, so the result is true for rule 1, for any rule change when the
        // taskbar is supported, or for any indicator change. Rule 0 after 2 with no taskbar
        // support and no indicator change gives false.
        return appSortRule == 1 || FeatureOption.getSIsSupportTaskBar() && appSortRule != this.mOldAppSortRule || isShowPredictedApp != this.mOldIsShowPredictedApp;
    }

    public void updateStackedFancyIconIfNecessary() {
        // Only in drawer mode, and only on the category holder's recycler view, are stacked icons
        // checked.
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }
        ViewGroup categoryRecyclerView = this.mAH.get(2).mRecyclerView;
        if (categoryRecyclerView == null) {
            return;
        }
        for (int i = 0; i < categoryRecyclerView.getChildCount(); i++) {
            View view = categoryRecyclerView.getChildAt(i);
            if (view instanceof OplusCategoryLayout) {
                OplusCategoryIconContainer container = (OplusCategoryIconContainer) view.findViewById(R.id.category);
                // Only containers of display type 1 that are full are checked. Their last child is
                // reapplied if it is a visible stacked icon holding a fancy app.
                if (container.getDisplayType() == 1) {
                    int maxChildCount = container.getMaxChildCount();
                    if (container.getChildCount() == maxChildCount) {
                        View childView = container.getChildAt(maxChildCount - 1);
                        if ((childView instanceof OplusStackedBubbleTextView) && childView.getVisibility() == View.VISIBLE) {
                            reApplyForFancy((OplusStackedBubbleTextView) childView);
                        }
                    }
                }
            }
        }
    }

    public OplusAllAppsGridAdapter getMainAdapter() {
        // Casts without a check, so a main adapter of another type throws here.
        return (OplusAllAppsGridAdapter) this.mAH.get(0).adapter;
    }

    public void updateWorkTab() {
        // Only with tabs; the tab buttons take the shared tab text colors, and a size in pixels
        // (unit 0).
        if (this.mUsingTabs) {
            LogUtils.d(TAG, "updateWorkTabColor");
            Button personalTab = (Button) findViewById(R.id.tab_personal);
            Button workTab = (Button) findViewById(R.id.tab_work);
            if (personalTab == null || workTab == null) {
                return;
            }
            personalTab.setTextColor(this.mContext.getColorStateList(R.color.all_apps_tab_text));
            personalTab.setTextSize(0, getResources().getDimension(R.dimen.all_apps_label_text_size));
            workTab.setTextColor(this.mContext.getColorStateList(R.color.all_apps_tab_text));
            workTab.setTextSize(0, getResources().getDimension(R.dimen.all_apps_label_text_size));
        }
    }

    private void registeredAppSortUpdateListener(DrawAppSortUpdateListener sortUpdateListener) {
        // Null listeners are logged and skipped. Duplicates are not checked, so one registered
        // twice is notified twice.
        if (this.mDrawAppSortUpdateListenerList != null) {
            if (sortUpdateListener != null) {
                this.mDrawAppSortUpdateListenerList.add(sortUpdateListener);
            } else {
                LogUtils.i(TAG, "registeredAppSortUpdateListener sortUpdateListener is null");
            }
        }
    }

    public void notifyAppSortUpdateListener(int appSortRule) {
        // Listeners are told first, then the scroll helper recomputes its visibility with the same
        // rule.
        if (this.mDrawAppSortUpdateListenerList != null && this.mDrawAppSortUpdateListenerList.size() > 0) {
            Iterator<DrawAppSortUpdateListener> it = this.mDrawAppSortUpdateListenerList.iterator();
            while (it.hasNext()) {
                DrawAppSortUpdateListener sortUpdateListener = it.next();
                sortUpdateListener.drawAppSortUpdate(appSortRule);
            }
        }
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateFastScrollerVisibility(Integer.valueOf(appSortRule));
        }
    }

    public void applyPredictionViewPaddings(DeviceProfile deviceProfile) {
        PredictionRowView predictionRowView;
        // Only the tabbed layout has its prediction row padded here; a missing header or row is
        // skipped.
        if (this.mUsingTabs) {
            FloatingHeaderView fhv = getFloatingHeaderView();
            if (fhv != null && (predictionRowView = fhv.findFixedRowByType(PredictionRowView.class)) != null) {
                predictionRowView.updatePredictionAppsPaddings(deviceProfile);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean isStatefulActivity = this.mActivityContext instanceof StatefulActivity;
        boolean isInAllApps = isStatefulActivity && ((StatefulActivity) this.mActivityContext).isInState(LauncherState.ALL_APPS);
        boolean hasKeyboard = LauncherInputDeviceManager.getInstance().hasKeyboard();
        boolean isLauncherAppsSearch = this.mSearchUiManager instanceof LauncherAppsSearchContainerLayout;
        // Focus handling applies only in the ALL_APPS state with a hardware keyboard and the
        // launcher search layout. The event always goes on to the superclass, after any focus
        // change.
        if (isInAllApps && hasKeyboard && isLauncherAppsSearch) {
            LauncherAppsSearchContainerLayout searchContainerLayout = (LauncherAppsSearchContainerLayout) this.mSearchUiManager;
            // isEmpty is false when no search recycler view is active, so arrow keys then still
            // move focus out of the search field.
            boolean isEmpty = getActiveSearchRecyclerView() != null && getSearchAdapterHolder().getAppsListInHolder().isEmptySearch();
            boolean isActionDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
            boolean isUpOrDownKey = keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
            // Up or down on a focused search field with results moves focus off the field; a
            // printing key pressed elsewhere focuses the field, so typing starts a query.
            if (searchContainerLayout.hasFocus() && isActionDown && isUpOrDownKey && !isEmpty) {
                searchContainerLayout.clearSearchEditFocus();
            } else if (!searchContainerLayout.hasFocus() && isActionDown && keyEvent.isPrintingKey()) {
                searchContainerLayout.requestSearchEditFocus();
            }
            return super.dispatchKeyEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;
        // A null event is never intercepted.
        if (ev == null) {
            return false;
        }
        if (this.mActivityContext instanceof StatefulActivity) {
            // Outside the ALL_APPS state every touch is intercepted, so children get nothing.
            if (!((StatefulActivity) this.mActivityContext).isInState(LauncherState.ALL_APPS)) {
                Log.e("LauncherTaskbarAllAppsContainerView", "intercept touch event if not in all app state");
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AllAppsRecyclerView activeRecyclerView = getActiveRecyclerView();
            // On down, the fast scroller becomes the touch handler only when the touch hits its
            // area, taking the scroller offset into account; otherwise any earlier handler is
            // cleared.
            if (activeRecyclerView != null && activeRecyclerView.getScrollbar().isHitInParent(ev.getX(), ev.getY(), this.mFastScrollerOffset)) {
                this.mTouchHandler = activeRecyclerView.getScrollbar();
            } else {
                this.mTouchHandler = null;
            }
            if (this.mSearchContainer instanceof OplusSearchUiManager) {
                if (isResetWorkModeSwitch()) {
                    ((TaskbarAllAppsContext) this.mActivityContext).getAllAppsViewController().resetWorkModeSwitchLocation();
                }
            }
        }
        int pointId = ev.getActionIndex();
        // Pointer ids count up from 0, so this intercepts events from a second finger onward,
        // unless accessibility is enabled.
        if (ev.getPointerId(pointId) > 0 && !AccessibilityManagerCompat.isAccessibilityEnabled(getContext())) {
            return true;
        }
        // On a first or extra finger down, the touch is intercepted only inside the top search
        // area while the grid adapter shows its selected view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (isInTopSearchViewArea(ev) && getActiveRecyclerView() != null && (getActiveRecyclerView().getAdapter() instanceof OplusAllAppsGridAdapter) && ((OplusAllAppsGridAdapter) getActiveRecyclerView().getAdapter()).isShowSelectedView()) {
                res = true;
            }
            return res;
        } else if (OplusPopupContainerWithArrow.getPopupContainer((ActivityContext) this.mActivityContext) != null) {
            LogUtils.i(TAG, "popup is not disappeared, intercept touch events");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the new sort rule from notifyAppSortUpdateListener; implementations are registered
     * in onFinishInflate.
     */
    public interface DrawAppSortUpdateListener {
        void drawAppSortUpdate(int appSortRule);
    }
}
