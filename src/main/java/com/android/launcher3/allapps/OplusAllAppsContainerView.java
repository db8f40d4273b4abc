/*
 * Drives the launcher's app drawer view. It lays out the app lists around system insets and a
 * letter-index fast scroller, and it offers a popup menu that leads to a sort dialog, a
 * multi-select mode or drawer settings. Inflation wires up the search container, the fast scroller
 * and the scroll helper, and registers the apps list and the scroller as sort listeners. A chosen
 * sort index then flows through notifyAppSortUpdateListener to each listener and finally to the
 * scroll helper. State listeners toggle mIsInTranslate, which the outline provider reads to round
 * corners during drawer transitions, and they close the popup when heading to the home screen or
 * overview. The selected apps live in mSelectedViewList, which selectView, the package-removal
 * update and the selection getters share.
 */
package com.android.launcher3.allapps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ClickUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ScreenUtils;
import com.android.common.util.UxConfigUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.hiddenapps.HiddenAppsGestureHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.shimmer.IconShimmerManager;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.allapps.branch.games.RecommendGamesManager;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.allapps.OplusSearchUiManager;
import com.android.launcher3.appprediction.PredictionRowView;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.statemanager.OplusStateManager;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.OplusBaseLauncherState;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.Executors;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;
import com.android.launcher3.views.RecyclerViewFastScroller;
import com.android.statistics.LauncherStatistics;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.panel.COUIListBottomSheetDialog;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.quickstep.utils.RoundCornerLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OplusAllAppsContainerView extends LauncherAllAppsContainerView
        implements SystemWindowInsettable, OplusSelectedContainer {
    /**
     * Symmetric ease-in-out cubic curve with control points (0.33, 0) and (0.67, 1), exposed as a
     * public constant for other classes.
     */
    public static final PathInterpolator INTERPOLATOR_INDICATOR_SHOW = new PathInterpolator(0.33f, 0.f, 0.67f, 1.f);

    /**
     * Shared-preferences key holding the sort rule index. getDrawAppSortRule reads it with a
     * default of 0, and that value becomes the option preselected in the sort dialog.
     */
    public static final String DRAW_APP_SORT_RULE_KEY = "draw_app_sort_rule_key";
    /**
     * Delay in milliseconds that refreshDrawSortDialogWidth waits before resizing the dialog's
     * views.
     */
    private static final int INT_10 = 10;

    private static final int SHOW_EXIT_TIME = 200;
    private static final String TAG = "OplusAllAppsContainerView";
    /**
     * Delay in milliseconds after inflation before the first updateGlobalColor call runs.
     */
    private static final int UPDATE_SCROLLER_COLOR_DELAY = 1000;
    private COUIPopupListWindow mPopupWindow;
    /**
     * Popup entries in display order. The click handler maps positions back to actions, so the
     * order built in initColorPopListWindow must stay in step with onItemClick.
     */
    private List<PopupListItem> mItemList;
    private LetterIndexFastScrollHelper mScrollHelper;
    /**
     * Kept after the dialog is built so that refreshDrawSortDialogWidth can reach the dialog on
     * later configuration changes. While it is null, width refreshes do nothing.
     */
    private COUIListBottomSheetDialog.Builder mDrawSortAlertDialogBuilder;
    public OplusRecyclerViewFastScroller mRecyclerViewFastScroller = null;
    /**
     * Apps picked in multi-select mode. selectView caps the size at rows times columns from
     * UiConfig.
     */
    private List<AppInfo> mSelectedViewList = new ArrayList<>();
    private COUIListBottomSheetDialog mDrawSortAlertDialog = null;
    private OplusSearchUiManager mOplusAppsSearchContainerLayout = null;
    /**
     * Listeners receive the chosen sort index in registration order. onFinishInflate adds the apps
     * list first and the fast scroller second.
     */
    private ArrayList<LauncherTaskbarAllAppsContainerView.DrawAppSortUpdateListener> mDrawAppSortUpdateListenerList = new ArrayList<>();
    private ValueAnimator mShowExitAnimator;
    /**
     * True from the start of a transition toward NORMAL, ALL_APPS, or SPRING_LOADED entered from
     * the drawer, until any transition completes. The outline provider rounds corners only while
     * this is true.
     */
    private boolean mIsInTranslate = false;
    private StateManager.StateListener<LauncherState> mStateListener;
    private RelativeLayout mContentView;
    /**
     * Snapshot of the last seen configuration, diffed against each new one to decide whether
     * colors must be reloaded.
     */
    private Configuration mOldConfig;
    private HiddenAppsGestureHelper mHiddenAppsGestureHelper;
    /**
     * Set when the work tab is requested before tabs are in use. onAppsUpdated consumes it once
     * tabs exist.
     */
    private boolean mSwitchToWorkTabPending;
    @SuppressWarnings("unused")
    private StateManager.StateListener<LauncherState> mWorkTabListener;
    /**
     * Callback taking the sort rule index chosen in the sort dialog.
     */
    public interface DrawAppSortUpdateListener {
        void drawAppSortUpdate(int appSortRule);
    }

    public OplusAllAppsContainerView(Context context) {
        super(context);
    }

    public OplusAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusAllAppsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the search container found in onFinishInflate, so it is null until inflation
     * finishes.
     */
    public OplusSearchUiManager getColorAppsSearchContainerLayout() {
        return mOplusAppsSearchContainerLayout;
    }

    /**
     * Outline for setClipToOutline. While mIsInTranslate is set, the radius is the screen's corner
     * radius and the rectangle extends that far below the view. Only the top corners then show as
     * rounded, because the lower ones fall outside the view. For example, with a radius of 40 the
     * rect ends 40 px past getBottom(). Otherwise the radius is 0 and the outline is a plain
     * rectangle.
     */
    public ViewOutlineProvider mOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            final int radius = mIsInTranslate
                    ? RoundCornerLoader.INSTANCE.get(mActivityContext).getScreenRoundCornerRadiusPx()
                    : 0;
            outline.setRoundRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + radius, radius);
        }
    };

    @Override
    public void onFinishInflate() {
        mContentView = (RelativeLayout) findViewById(R.id.all_apps_content);
        super.onFinishInflate();
        // Builds the manager popup and its click mapping before the search and scroller views are
        // looked up.
        initColorPopListWindow();
        mOplusAppsSearchContainerLayout = (OplusSearchUiManager) findViewById(
                R.id.search_container_all_apps);
        View lineView = findViewById(R.id.v_line);
        mOplusAppsSearchContainerLayout.setSearchLine(lineView);
        mRecyclerViewFastScroller =
                (OplusRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        // The apps list is registered before the fast scroller, so on a sort change the list
        // reorders first and the scroller is told second.
        registeredAppSortUpdateListener((OplusAlphabeticalAppsList) getApps());
        registeredAppSortUpdateListener(mRecyclerViewFastScroller);
        LogUtils.d(TAG, "BranchManager.featureSupport() = " + BranchManager.featureSupport());
        // BranchManager takes precedence; the recommended-games UI is set up only when branch
        // support is off.
        if (BranchManager.featureSupport()) {
            BranchManager.INSTANCE.initUIManagerImpl(mActivityContext, (OplusAlphabeticalAppsList) getApps(), this);
        } else if(RecommendGamesManager.featureAndRusSupport()){
            RecommendGamesManager.INSTANCE.initUIManagerImpl(mActivityContext, (OplusAlphabeticalAppsList) getApps(),
                    this);
        }
        // The scroll helper is created after the adapters exist and then immediately evaluates
        // whether the letter index should be visible.
        mScrollHelper = new LetterIndexFastScrollHelper(this);
        mScrollHelper.updateFastScrollerVisibility();
        // Deferred color pass; the null check guards the run in case the helper is gone by the
        // time the delay expires.
        mContentView.postDelayed(() -> {
            if (mScrollHelper != null) {
                updateGlobalColor();
            }
        }, UPDATE_SCROLLER_COLOR_DELAY);
        // Search is initialized before the main adapter and recycler view receive the scroll
        // helper they share with this container.
        mSearchUiManager.initializeSearch(this);
        ((OplusAllAppsGridAdapter) mAH.get(AdapterHolder.MAIN).adapter).setScrollHelper(mScrollHelper);
        ((OplusAllAppsRecyclerView) mAH.get(AdapterHolder.MAIN).mRecyclerView)
                .setScrollHelper(mScrollHelper);
        // Animator from 0 to 1, created once per inflation.
        mShowExitAnimator = ValueAnimator.ofFloat(0.f, 1.f);

        // Listener registered once per inflation, apart from mStateListener, which follows attach
        // and detach. Entering NORMAL or OVERVIEW closes the popup and calls a() on a sort dialog
        // whose a is showing, both when the transition starts and when it completes. Any completed
        // state other than ALL_APPS resets the scroll helper.
        mActivityContext.getStateManager().addStateListener(
                new StateManager.StateListener<LauncherState>() {
                    @Override
                    public void onStateTransitionComplete(LauncherState finalState) {
                        if (finalState == LauncherState.NORMAL ||
                                finalState == LauncherState.OVERVIEW) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            // Calls a() only when the dialog and its a field both exist and a
                            // reports it is showing.
                            if (mDrawSortAlertDialog != null && (mDrawSortAlertDialog.a != null
                                    ? mDrawSortAlertDialog.a.isShowing() : false)) {
                                mDrawSortAlertDialog.a();
                            }
                        }
                        if (finalState != LauncherState.ALL_APPS) {
                            mScrollHelper.reset();
                        }
                    }

                    @Override
                    public void onStateTransitionStart(LauncherState finalState) {
                        if (finalState == LauncherState.NORMAL ||
                                finalState == LauncherState.OVERVIEW) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            if (mDrawSortAlertDialog != null && (mDrawSortAlertDialog.a != null
                                    ? mDrawSortAlertDialog.a.isShowing() : false)) {
                                mDrawSortAlertDialog.a();
                            }
                        }
                    }
                });

        // Clipping makes the rounded outline from mOutlineProvider visible; without it the outline
        // would affect only shadows.
        setOutlineProvider(mOutlineProvider);
        setClipToOutline(true);
        hideFloatingHeader();
        mHiddenAppsGestureHelper = new HiddenAppsGestureHelper(mActivityContext);
        // A copy, so that setTo in onConfigurationChanged updates this snapshot without touching
        // the resources' own configuration.
        mOldConfig = new Configuration(mActivityContext.getResources().getConfiguration());
        // The explore entry launches branch search and then clears any leftover query in the
        // drawer's own search box.
        getMainAdapter().setOnExploreBranchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = mActivityContext;
                BranchSearchHelper.startBranchSearch(c, Launcher.getLauncher(c));
                resetSearchIfNessary();
            }
        });
    }

    public LauncherAllAppsGridAdapter getMainAdapter() {
        return (LauncherAllAppsGridAdapter) mAH.get(AdapterHolder.MAIN).adapter;
    }

    public LetterIndexFastScrollHelper getScrollHelper() {
        return mScrollHelper;
    }

    /**
     * Hooks the floating header. Whenever its max translation changes, every adapter holder gets
     * that value as top padding, is re-padded and scrolled to position 0, and the header is then
     * reset without animation. Nothing changes while ProvisionManager reports isProfileManage() as
     * false or the header is null.
     */
    public void onFinishInflateInject() {
        ((OplusFloatingHeaderView) mHeader).setMaxTranslationChangeListener(() -> {
            LogUtils.d(TAG, "onGlobalLayoutAndMaxTranslationChange ");
            if (!ProvisionManager.getInstance().isProfileManage()) {
                LogUtils.d(TAG, "onFinishInflate_app_container not provision");
                return;
            }
            if (mHeader == null) {
                LogUtils.d(TAG, "onGlobalLayoutAndMaxTranslationChange header is null");
                return;
            }
            int top = mHeader.getMaxTranslation();
            LogUtils.d(TAG,
                    "onGlobalLayoutAndMaxTranslationChange padding = " + top + " size = "
                            + mAH.size());
            for (int i = 0; i < mAH.size(); i++) {
                mAH.get(i).mPadding.top = top;
                mAH.get(i).applyPadding();
                if (mAH.get(i).mRecyclerView != null) {
                    mAH.get(i).mRecyclerView.scrollToPosition(0);
                } else {
                    LogUtils.d(TAG, "onGlobalLayoutAndMaxTranslationChange rc is null");
                }
            }
            mHeader.reset(false);
        });
    }

    /**
     * Large-display devices always use the base paddings. Otherwise the choice follows the letter
     * index: when it is visible, extra end padding is added. This needs mScrollHelper, which
     * onFinishInflate creates.
     */
    @Override
    public void applyAdapterPaddings(DeviceProfile deviceProfile) {
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            super.applyAdapterPaddings(deviceProfile);
            return;
        }
        View fastScroller = mScrollHelper.getFastScroller();
        // 拼音快速滚动
        if (fastScroller.getVisibility() == VISIBLE) {
            applyAdapterPaddingsForSortAlphabetical(deviceProfile);
        } else {
            super.applyAdapterPaddings(deviceProfile);
        }
    }

    /**
     * Bottom padding is the larger of the bottom inset and the nav bar scrim height, so an inset
     * of 0 with a scrim of 48 gives 48. The start side gets the base padding and the end side gets
     * the base plus all_apps_extra_padding_end. With a base of 24 and an extra of 16, LTR gives
     * left 24 and right 40, and RTL mirrors it to left 40 and right 24.
     */
    private void applyAdapterPaddingsForSortAlphabetical(DeviceProfile grid) {
        int bottom = Math.max(mInsets.bottom, mNavBarScrimHeight);
        for (int i = 0; i < mAH.size(); i++) {
            mAH.get(i).mPadding.bottom = bottom;
            int startEndRight = getResources().getDimensionPixelSize(R.dimen.all_apps_extra_padding_end);
            if (!Utilities.isRtl(getResources())){
                mAH.get(i).mPadding.left = grid.allapps().getAllAppsLeftRightPadding();
                mAH.get(i).mPadding.right = grid.allapps().getAllAppsLeftRightPadding() + startEndRight;
            } else {
                mAH.get(i).mPadding.right = grid.allapps().getAllAppsLeftRightPadding();
                mAH.get(i).mPadding.left = grid.allapps().getAllAppsLeftRightPadding() + startEndRight;
            }
            mAH.get(i).applyPadding();
        }
    }

    /**
     * The color check diffs against mOldConfig before setTo overwrites it; reversing those steps
     * would make the diff empty and skip needed recolors.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mScrollHelper != null && needUpdateScrollerColorWhenConfigurationChanged(newConfig)) {
            LogUtils.d(TAG, "onConfigurationChanged updateScrollerColor");
            updateGlobalColor();
        }
        updateWorkTabColor();
        mOldConfig.setTo(newConfig);
        refreshDrawSortDialogWidth(newConfig);
    }

    /**
     * Does nothing for a null anchor or when the popup is already open. When branch support is on
     * and refreshListDot reports a change, the item list is passed to c() again before d(view) is
     * called.
     */
    public void handleManagerClick(View view) {
        LogUtils.i(TAG, "handleManagerClick");
        if ((view != null) && (!mPopupWindow.isShowing())) {
            if (BranchManager.featureSupport() && BranchManager.INSTANCE.refreshListDot(mItemList)) {
                mPopupWindow.c(mItemList);
            }
            mPopupWindow.d(view);
        }
    }

    /**
     * Entries are built in this order: sort (unless app ranking is disabled), select (always),
     * then drawer-mode settings on RLM devices. In onItemClick, position 0 opens the sort dialog
     * only when sort is present, the last position opens drawer settings on RLM devices, and every
     * other position starts multi-select. For example, with ranking disabled on an RLM device the
     * list is [select, settings], so 0 starts select and 1 opens settings.
     */
    public void initColorPopListWindow() {
        mPopupWindow = new COUIPopupListWindow(mContext);
        mItemList = new ArrayList<>();
        LogUtils.d(TAG, "AppFeatureUtils.INSTANCE.isAppRankDisabled()： " + AppFeatureUtils.INSTANCE.isAppRankDisabled());
        if (!AppFeatureUtils.INSTANCE.isAppRankDisabled()) {
            mItemList.add(new PopupListItem(mContext.getString(R.string.drawer_app_sort_sort), true));
        }
        mItemList.add(new PopupListItem(mContext.getString(R.string.drawer_app_sort_select), true));
        if (FeatureOption.isRLMDevice) {
            mItemList.add(new PopupListItem(mContext.getString(R.string.branch_drawer_mode_settings), true));
        }
        mPopupWindow.c(mItemList);
        mPopupWindow.a(true);
        mPopupWindow.m = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i(TAG,
                        "initColorPopListWindow onItemClick view = " + view + "position = " + position + " id "
                                + id);
                mPopupWindow.dismiss();
                if (position == 0 && !AppFeatureUtils.INSTANCE.isAppRankDisabled()) {
                    createDrawSortOptionDialog();
                } else if ((position == mItemList.size() - 1) && FeatureOption.isRLMDevice()) {
                   BranchManager.INSTANCE.gotoDrawerSetting(mActivityContext);
                } else {
                    drawManagerChooseClick();
                }
            }
        };
    }

    /**
     * Uses the pager's next page, not its current one, so during a swipe toward the work tab the
     * work list is already the active one.
     */
    @Override
    public AllAppsRecyclerView getActiveRecyclerView() {
        if (mUsingTabs && mViewPager != null && mViewPager.getNextPage() != 0) {
            return mAH.get(AdapterHolder.WORK).mRecyclerView;
        }
        return mAH.get(AdapterHolder.MAIN).mRecyclerView;
    }

    /**
     * Debounced through ClickUtils. The options come from draw_sort_options with the stored rule
     * preselected, and a tap goes to onDrawSortOptionSelected. The width is fixed up before a is
     * shown, and nothing is shown if a is null.
     */
    public void createDrawSortOptionDialog() {
        if (!ClickUtils.INSTANCE.clickable()) {
            LogUtils.w(TAG, "sort. clickable false.");
            return;
        }
        mDrawSortAlertDialogBuilder = new COUIListBottomSheetDialog.Builder(mContext);
        int drawAppSortRule = getDrawAppSortRule(mContext);
        mDrawSortAlertDialogBuilder.b(R.array.draw_sort_options, drawAppSortRule,
                (dialog, which) -> onDrawSortOptionSelected(dialog, which));
        mDrawSortAlertDialogBuilder.g = mContext.getString(R.string.drawer_app_sort);
        mDrawSortAlertDialog = mDrawSortAlertDialogBuilder.a();
        refreshDrawSortDialogWidth(getResources().getConfiguration());
        if (mDrawSortAlertDialog.a != null){
            mDrawSortAlertDialog.a.show();
        }
    }

    /**
     * Resizes only in multi-window mode on a fold screen, and only after a sort dialog has been
     * built. The content view e must already sit two levels deep in the hierarchy, because
     * applyDialogWidth casts and resizes both ancestors.
     */
    private void refreshDrawSortDialogWidth(Configuration config){
        if (mDrawSortAlertDialogBuilder == null) {
            return;
        } 
        if (!mActivityContext.isInMultiWindowMode()) {
            return;
        } 
        if (!AppFeatureUtils.INSTANCE.isFoldScreen()) {
            return;
        }
        if (mDrawSortAlertDialogBuilder.e.a instanceof COUIBottomSheetDialog) {
            COUIBottomSheetDialog dialog = mDrawSortAlertDialogBuilder.e.a;
            if (dialog == null) {
                return;
            }
            if (dialog.e != null && dialog.e.getParent() != null && dialog.e.getParent().getParent() != null) {
                dialog.e.postDelayed(() -> applyDialogWidth(dialog, config), INT_10);
            }
        }
    }

    /**
     * Sets the width of the content view, its parent and its grandparent to the window-bounds
     * width of the given configuration, so a window 1200 px wide makes all three 1200. Each view's
     * existing layout params are reused and then set again so a layout pass is requested.
     */
    private static void applyDialogWidth(COUIBottomSheetDialog dialog,
            Configuration newConfig) {
        ViewGroup pParent = (ViewGroup) ((ViewGroup) dialog.e.getParent()).getParent();
        ViewGroup.LayoutParams params = pParent.getLayoutParams();
        params.width = newConfig.windowConfiguration.getBounds().width();
        pParent.setLayoutParams(params);

        ViewGroup parent = (ViewGroup) dialog.e.getParent();
        ViewGroup.LayoutParams paramsParent = parent.getLayoutParams();
        paramsParent.width = newConfig.windowConfiguration.getBounds().width();
        parent.setLayoutParams(paramsParent);

        ViewGroup content = (ViewGroup) dialog.e;
        ViewGroup.LayoutParams paramsContent = content.getLayoutParams();
        paramsContent.width = newConfig.windowConfiguration.getBounds().width();
        content.setLayoutParams(paramsContent);
    }

    /**
     * Returns early in drawer mode outside ALL_APPS, and in simple or standard mode. It also
     * returns early when the launcher is locked (which shows a toast) or when clicks are
     * debounced. Otherwise it closes open floating containers for flag value 2 and fills a list
     * through replacePredictionIcon, which showSelectedViews then uses to enter selection mode.
     */
    public void drawManagerChooseClick() {
        if ((LauncherModeManager.getInstance().isInDrawerMode()
                        && (mActivityContext instanceof StatefulActivity)
                        && !((StatefulActivity)mActivityContext).isInState(LauncherState.ALL_APPS))
                || LauncherModeManager.getInstance().isInSimpleMode()
                || LauncherModeManager.getInstance().isStandardMode()) {
            return;
        }
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mActivityContext)) {
            return;
        }
        if (!ClickUtils.INSTANCE.clickable()) {
            LogUtils.w(TAG, "AppChoose. clickable false.");
            return;
        }
        AbstractFloatingView.closeOpenContainer(mActivityContext, 2);
        ArrayList<AppInfo> expandedApps = new ArrayList<>();
        getMainAdapter().replacePredictionIcon(expandedApps);
        getMainAdapter().showSelectedViews(expandedApps);
    }

    /**
     * Insets are only passed down to children here; this view's own paddings come from
     * setWindowInsets.
     */
    @Override
    public void setInsets(Rect insets) {
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    /**
     * Horizontal padding is the workspace left padding plus the cell layout left padding, so 20
     * and 8 give 28. Wide tablets outside multi-window add a search margin that depends on
     * orientation. The vertical-bar layout adds an edge offset on the right only.
     */
    @Override
    public void setWindowInsets(Rect insets) {
        DeviceProfile grid = mActivityContext.getDeviceProfile();
        int searchBarPadding = grid.workspace().getPaddingLeft() + grid.cellLayout().getPaddingLeft();
        if (AppFeatureUtils.INSTANCE.isTablet() && ScreenUtils.isTabletInWideSize() && !mActivityContext.isInMultiWindowMode()) {
            searchBarPadding += ScreenUtils.isLandscape(getContext()) ?
                    mActivityContext.getResources().getDimensionPixelOffset(R.dimen.all_apps_search_margin_land) :
                    mActivityContext.getResources().getDimensionPixelOffset(R.dimen.all_apps_search_margin);
        }
        int indicatorOffset = grid.config().isVerticalBarLayout() ?
                getResources().getDimensionPixelSize(R.dimen.all_apps_edge_land_offset) :
                0;
        for (int i = 0; i < mAH.size(); i++) {
            mAH.get(i).mPadding.bottom = insets.bottom;
            mAH.get(i).mPadding.left = searchBarPadding;
            mAH.get(i).mPadding.right = searchBarPadding + indicatorOffset;
            mAH.get(i).applyPadding();
        }
        RelativeLayout.LayoutParams contentViewLayoutParams =
                (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
        // In the vertical-bar layout, the content view takes the side insets as margins. When the
        // nav bar shows in nav mode, the nav bar height is subtracted from the right padding at
        // ROTATION_90 and from the left padding otherwise.
        if (grid.config().isVerticalBarLayout()) {
            contentViewLayoutParams.leftMargin = insets.left;
            contentViewLayoutParams.rightMargin = insets.right;
            if (grid.config().isNarBarShowingInNavMode()){
                if (DisplayController.INSTANCE.get(mActivityContext).getInfo().rotation == Surface.ROTATION_90){
                    mContentView.setPadding(grid.workspace().getPaddingLeft(), 0, grid.workspace().getPaddingRight() - grid.config().getNavBarHeight(), 0);
                } else {
                    mContentView.setPadding(grid.workspace().getPaddingLeft() - grid.config().getNavBarHeight(), 0, grid.workspace().getPaddingRight(), 0);
                }
            } else {
                mContentView.setPadding(grid.workspace().getPaddingLeft(), 0, grid.workspace().getPaddingRight(), 0);
            }
        } else {
            contentViewLayoutParams.leftMargin = 0;
            contentViewLayoutParams.rightMargin = 0;
            mContentView.setPadding(0, 0, 0, 0);
        }
        mContentView.setLayoutParams(contentViewLayoutParams);
        // While overview is stable but was entered from the drawer, the drawer's progress is set
        // to the ALL_APPS value. Otherwise it matches the current stable state.
        if (mActivityContext.getStateManager() instanceof OplusStateManager &&
                ((OplusStateManager) mActivityContext.getStateManager()).getBackState()
                        == LauncherState.ALL_APPS
                && mActivityContext.getStateManager().isInStableState(LauncherState.OVERVIEW)) {
            mActivityContext.getAllAppsController().setProgress(LauncherState.ALL_APPS.getVerticalProgress(mActivityContext));
        } else {
            mActivityContext.getAllAppsController().setProgress(mActivityContext.getStateManager().getCurrentStableState().getVerticalProgress(mActivityContext));
        }
        UpArrowHelper.INSTANCE.reLayoutUpArrow();
    }

    public int getDrawAppSortRule(Context context) {
        return LauncherSharedPrefs.getInt(context, DRAW_APP_SORT_RULE_KEY, 0);
    }

    /**
     * A fresh listener is created on each attach and removed on detach. On completion it clears
     * mIsInTranslate so the outline goes square again. On start it sets the flag for transitions
     * into or out of the drawer, clearing search focus when heading to overview or home. Any stale
     * query is also reset on attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mStateListener = new StateManager.StateListener<LauncherState>() {
            @Override
            public void onStateTransitionComplete(LauncherState finalState) {
                if (finalState == LauncherState.ALL_APPS) {
                    mScrollHelper.updateFastScrollerVisibility();
                } else if (finalState == LauncherState.NORMAL) {
                    if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                        UpArrowHelper.INSTANCE.onShowUpArrow();
                    }
                }
                mIsInTranslate = false;
                invalidateOutline();
                refreshBackgroundColor();
                // The branch search guide appears only on arrival in ALL_APPS, with the launcher
                // search layout in use, a divider item present, and the guide not yet due to be
                // hidden.
                if (finalState == LauncherState.ALL_APPS
                        && mOplusAppsSearchContainerLayout instanceof LauncherAppsSearchContainerLayout
                        && getMainAdapter().getAllAppsDividerItemView() != null
                        && BranchSearchHelper.needShowBranchSearchGuide(mContext)) {
                    ((LauncherAppsSearchContainerLayout) mOplusAppsSearchContainerLayout).showBranchSearchGuide();
                }
            }

            @Override
            public void onStateTransitionStart(LauncherState toState) {
                if (toState == LauncherState.OVERVIEW) {
                    if (mOplusAppsSearchContainerLayout.isSearchEditHasFocus()) {
                        mOplusAppsSearchContainerLayout.clearSearchEditFocus();
                    }
                    UpArrowHelper.INSTANCE.onPageBeginTransitionForUpArrow();
                } else if (toState == OplusBaseLauncherState.TOGGLE_BAR) {
                    if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                        UpArrowHelper.INSTANCE.readyGoToToggleBarState();
                    }
                } else if (toState == LauncherState.NORMAL) {
                    if (mOplusAppsSearchContainerLayout.isSearchEditHasFocus()) {
                        mOplusAppsSearchContainerLayout.clearSearchEditFocus();
                    }
                    mIsInTranslate = true;
                    invalidateOutline();
                } else if (toState == LauncherState.ALL_APPS) {
                    mIsInTranslate = true;
                    invalidateOutline();
                    updateWorkTabColor();
                } else if (toState == LauncherState.SPRING_LOADED) {
                    // In spring-loaded mode, corners are rounded only when the state manager
                    // records ALL_APPS as the back state, meaning the drag started from the
                    // drawer.
                    if (((OplusStateManager) ((StatefulActivity) mActivityContext).getStateManager())
                            .getBackState() == LauncherState.ALL_APPS) {
                        mIsInTranslate = true;
                        invalidateOutline();
                    }
                    if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                        UpArrowHelper.INSTANCE.onShowPageIndicator();
                    }
                }
            }
        };
        mActivityContext.getStateManager().addStateListener(mStateListener);
        resetSearchIfNessary();
        mActivityContext.addMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivityContext.getStateManager().removeStateListener(mStateListener);
        mActivityContext.removeMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success) {
        super.onDropCompleted(target, dragObject, success);
        // Only successful drops from the drawer onto the workspace are counted in statistics.
        if (success) {
            LauncherStatistics.getInstance(mContext).statsDragAppToWorkspaceFromDrawer(dragObject.dragInfo);
        }
    }

    /**
     * Null listeners are logged and skipped. Duplicates are not filtered, so registering one
     * listener twice makes it receive each sort change twice.
     */
    public void registeredAppSortUpdateListener(LauncherTaskbarAllAppsContainerView.DrawAppSortUpdateListener sortUpdateListener) {
        if (mDrawAppSortUpdateListenerList != null) {
            if (sortUpdateListener != null) {
                mDrawAppSortUpdateListenerList.add(sortUpdateListener);
            } else {
                LogUtils.i(TAG, "registeredAppSortUpdateListener sortUpdateListener is null");
            }
        }
    }

    /**
     * The keyboard opens only with the feature flag on and a search container of the right type,
     * and then only when the user's drawer-keyboard switch is on or BranchManager asks for it from
     * a notification.
     */
    public void showKeyboardInDrawerPage() {
        if (FeatureOption.isSupportShowInputInDrawer && mSearchContainer != null
                && mSearchContainer instanceof OplusSearchUiManager) {
            boolean isAutoShown = LauncherSharedPrefs.getBoolean(mContext,
                    "show_inputmethod_in_drawer_switch", false)
                    || BranchManager.INSTANCE.needKeyboardFromNotification();
            if (isAutoShown) {
                ((OplusSearchUiManager) mSearchContainer).showKeyboard();
            }
        }
    }

    /**
     * When branch support and launcher support hold, entering the drawer is handed to
     * BranchManager and the keyboard logic is skipped entirely.
     */
    public void onScrollUpEnd() {
        if (FeatureOption.isSupportIconShimmer) {
            IconShimmerManager.getInstance().checkToShimmer(11);
        }
        if (BranchManager.featureAndRusSupport() && BranchManager.INSTANCE.launcherSupport(mActivityContext)) {
            BranchManager.INSTANCE.enterDrawer();
        } else {
            showKeyboardInDrawerPage();
        }
    }

    /**
     * Assumes the activity context is the com.android.launcher Launcher; any other context fails
     * the cast.
     */
    public void onScrollUpStart() {
        ((com.android.launcher.Launcher) mActivityContext).tryAndUpdatePredictedApps();
    }

    /**
     * The hidden-apps gesture helper sees every event before normal dispatch, whether or not a
     * child later consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mHiddenAppsGestureHelper.dispatchSlideMotionEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pending request for the work tab is honored at most once, and only after the app update
     * has enabled tabs.
     */
    @Override
    public void onAppsUpdated() {
        super.onAppsUpdated();
        mScrollHelper.updateFastScrollerVisibility();
        if (mUsingTabs && mSwitchToWorkTabPending) {
            mSwitchToWorkTabPending = false;
            switchToTab(AdapterHolder.WORK);
        }
    }

    /**
     * The search container's bounds come from the drag layer, because that call replaces the
     * window coordinates written into the same array. The comparisons are strict, so a touch
     * exactly on an edge counts as outside.
     */
    private boolean isInTopSearchViewArea(MotionEvent ev) {
        if (mSearchContainer != null){
            int ptrIdx = ev.getActionIndex();
            int[] searchViewCoord = new int[2];
            mSearchContainer.getLocationInWindow(searchViewCoord);
            mActivityContext.getDragLayer()
                    .getLocationInDragLayer(mSearchContainer, searchViewCoord);
            int left = searchViewCoord[0];
            int right = left + mSearchContainer.getWidth();
            int top = searchViewCoord[1];
            int bottom = top + mSearchContainer.getHeight();

            return ev.getX(ptrIdx) > left && ev.getX(ptrIdx) < right
                    && ev.getY(ptrIdx) > top && ev.getY(ptrIdx) < bottom;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Outside ALL_APPS every event is intercepted, so no child in the drawer receives touches
        // during other states.
        if (mActivityContext instanceof StatefulActivity) {
            if (!((StatefulActivity) mActivityContext).isInState(LauncherState.ALL_APPS)) {
                Log.e(TAG, "intercept touch event if not in all app state");
                return true;
            }
        }

        // On a down event, the fast scroller becomes the touch handler when it was hit. A down
        // that lands outside both the search box and the branch hint area hides the keyboard and
        // resets the search view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AllAppsRecyclerView mainRv = getActiveRecyclerView();
            if (mainRv != null && mainRv.getScrollbar().isHitInParent(ev.getX(), ev.getY(),
                    mFastScrollerOffset)) {
                mTouchHandler = mainRv.getScrollbar();
            } else {
                mTouchHandler = null;
            }
            if (!isInTopSearchViewArea(ev)
                    && (mSearchContainer instanceof OplusSearchUiManager)
                    && !BranchManager.isInBranchHintArea(ev,
                            mAH.get(AdapterHolder.MAIN).mRecyclerView, mActivityContext)) {
                ((OplusSearchUiManager) mSearchContainer).hideKeyboardAndResetSearchView();
            }
        }

        //不处理多点触控
        if (ev.getPointerId(ev.getActionIndex()) > 0) {
            return true;
        }

        // A down on the search box is intercepted only while the selection view is shown, which
        // keeps taps in the search field away from it during multi-select.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (isInTopSearchViewArea(ev)) {
                return getActiveRecyclerView() != null
                        && getActiveRecyclerView().getAdapter() instanceof AllAppsGridAdapter
                        && ((OplusAllAppsGridAdapter) getActiveRecyclerView().getAdapter()).isShowSelectedView();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void setLastSearchQuery(String query) {
        // The letter index's visibility is evaluated again after the base class records the new
        // query.
        super.setLastSearchQuery(query);
        mScrollHelper.updateFastScrollerVisibility();
    }

    @Override
    public void onClearSearchResult() {
        super.onClearSearchResult();
        mScrollHelper.updateFastScrollerVisibility();
    }

    /**
     * When the base class ignores the event in ALL_APPS, a down is claimed only if it lies outside
     * the rectangle spanning the list and its scrollbar horizontally, and from the search
     * container's top to the list's bottom vertically. In LTR that rectangle runs from the list's
     * left to the scrollbar's right. Non-down events then return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (!result) {
            if (mActivityContext instanceof StatefulActivity && ((StatefulActivity)mActivityContext).isInState(LauncherState.ALL_APPS)) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = ev.getX();
                    float y = ev.getY();
                    boolean isRtl = Utilities.isRtl(getResources());
                    AllAppsRecyclerView rv = getActiveRecyclerView();
                    float left = isRtl ? rv.getScrollbar().getLeft() : rv.getLeft();
                    float right = isRtl ? rv.getRight() : rv.getScrollbar().getRight();
                    float top = mSearchContainer.getTop();
                    float bottom = getActiveRecyclerView().getBottom();
                    return !(x >= left && x <= right && y >= top && y <= bottom);
                } else {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Clears selections only when the active adapter is showing the selection view, but always
     * removes the batch tip view.
     */
    public void resetSelectState() {
        if (getActiveRecyclerView() != null && getActiveRecyclerView().getAdapter() != null && ((OplusAllAppsGridAdapter) getActiveRecyclerView().getAdapter()).isShowSelectedView()) {
            ((OplusAllAppsGridAdapter) getActiveRecyclerView().getAdapter()).clearSelectedViews();
        }
        AllAppsBatchTipView.checkAndRemoveAllAppsBatchTipView(mActivityContext);
    }

    @Override
    public void reset(boolean animate) {
        super.reset(animate);
        resetAllAppsDividerItemView();
        refreshBackgroundColor();
        resetSelectState();
        // A fast-scroll drag still in progress is ended explicitly, since reset can happen without
        // an up event reaching the scroller.
        if (mTouchHandler != null) {
            ((OplusRecyclerViewFastScroller) mTouchHandler).handleUpEvent();
        }
        if (BranchManager.featureSupport()){
            BranchManager.INSTANCE.exitDrawer();
        }
    }

    /**
     * Toggles one app's selection. Views without a tag, or whose tag is not an AppInfo, are only
     * logged. A new pick beyond rows times columns shows a toast instead, so with 6 rows and 4
     * columns the 25th pick is refused. Deselecting is always allowed, and the uninstall button
     * state is refreshed whenever the tag is an AppInfo, refused pick included.
     */
    public void selectView(View view) {
        if (view == null) {
            LogUtils.w(TAG, "selectView, view is null!");
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            LogUtils.w(TAG, "selectView, tag is null!");
            return;
        }
        if (tag instanceof AppInfo) {
            AppInfo info = (AppInfo) tag;
            if (!mSelectedViewList.contains(info)) {
                int maxCount = UiConfig.getRows() * UiConfig.getCols();
                if (mSelectedViewList.size() >= maxCount) {
                    Toast.makeText(mActivityContext,
                            String.format(mActivityContext.getString(
                                    R.string.selected_item_exceeded_the_max_count),
                                    maxCount), Toast.LENGTH_SHORT).show();
                } else {
                    view.setSelected(true);
                    mSelectedViewList.add(info);
                }
            } else {
                view.setSelected(false);
                mSelectedViewList.remove(info);
            }
            getMainAdapter().updateEnableUninstallBtn(true);
        } else {
            LogUtils.w(TAG, "select view not a shortcut, tag = " + tag);
        }
    }

    @Override
    public void clearSelectData() {
        // Empties the shared selection list in place, so holders of the list returned by
        // getSelectedViewList see it emptied.
        if (mSelectedViewList != null && mSelectedViewList.size() > 0) {
            mSelectedViewList.clear();
        }
    }

    @Override
    public List<AppInfo> getSelectedViewList() {
        // Returns the field itself rather than a copy; changes made through it alter the selection
        // directly.
        return mSelectedViewList;
    }

    /**
     * Update the selectedItem list after app deleted.
     *
     * @param packageName which is uninstalled.
     * @param userHandle the user which executed uninstalled.
     */
    public void updateSelectedViewListAfterPackageDeleted(String packageName,
            UserHandle userHandle) {
        // Returns without change for an empty package name, a null user or an empty selection.
        if (TextUtils.isEmpty(packageName) || userHandle == null || mSelectedViewList == null
                || mSelectedViewList.size() == 0) {
            LogUtils.d(TAG, "updateSelectedViewList , packageName " + packageName
                    + " , userHandle: " + userHandle + " , mSelectedViewList : "
                    + mSelectedViewList);
            return;
        }
        // Matches are collected first and removed afterwards, because removing while iterating the
        // same ArrayList would throw ConcurrentModificationException. Apps without a target
        // component never match.
        List<AppInfo> deleteViews = new ArrayList<>();
        for (AppInfo info : mSelectedViewList) {
            if (info.getTargetComponent() != null) {
                if (packageName.equals(info.getTargetComponent().getPackageName())
                        && userHandle.equals(info.user)) {
                    deleteViews.add(info);
                }
            }
        }
        LogUtils.d(TAG,
                "updateSelectedViewList , deleteViews size: " + deleteViews.size()
                        + " , mSelectedViewList size: " + mSelectedViewList.size());
        if (deleteViews.size() == 0) {
            return;
        }
        mSelectedViewList.removeAll(deleteViews);
        // Runs only when at least one selected app belonged to the removed package and user.
        getMainAdapter().updateEnableUninstallBtn(false);
    }

    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener =
            new BaseActivity.MultiWindowModeChangedListener() {
        @Override
        public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
            // Leaving multi-window mode closes the sort dialog
            if (!isInMultiWindowMode && mDrawSortAlertDialog != null) {
                mDrawSortAlertDialog.a();
            }
        }
    };

    /**
     * The floating header is hidden at inflation; a null header is skipped.
     */
    public void hideFloatingHeader() {
        if (getFloatingHeaderView() != null) {
            getFloatingHeaderView().setVisibility(GONE);
        }
    }

    public void refreshBackgroundColor() {
        LauncherMode curMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LauncherState curState = mActivityContext.getStateManager().getState();
        LogUtils.d(TAG, "refreshBackgroundColor cur = " + curMode + " state = " + curState);
        // Only drawer mode while in ALL_APPS forces the search view alpha to 1; other mode and
        // state combinations leave it unchanged.
        if (curMode == LauncherMode.Drawer && curState == LauncherState.ALL_APPS) {
            mOplusAppsSearchContainerLayout.setSearchViewAnimateAlpha(1);
        }
    }

    /**
     * Resets only a non-empty query, and a missing search manager makes it a no-op.
     */
    private void resetSearchIfNessary() {
        if (null == mSearchUiManager) {
            return;
        }
        String query = mSearchUiManager.getQuery();
        if ((query != null) && (!TextUtils.isEmpty(query))) {
            LogUtils.d(TAG, "resetSearch query:" + query);
            mSearchUiManager.resetSearch();
        }
    }

    /**
     * Makes the divider item of the active adapter visible again and recolors its title from the
     * couiColorPrimary attribute, with 0 as the fallback.
     */
    private void resetAllAppsDividerItemView() {
        OplusAllAppsGridAdapter adapter = (OplusAllAppsGridAdapter) getActiveRecyclerView().getAdapter();
        View allAppsDivider = adapter.getAllAppsDividerItemView();
        if (null != allAppsDivider) {
            allAppsDivider.setVisibility(View.VISIBLE);
            TextView title = (TextView) allAppsDivider.findViewById(R.id.header_divider_manager_title);
            if (null != title) {
                title.setTextColor(COUIContextUtil.b(getContext(),
                        R.attr.couiColorPrimary, 0));
            }
        }
    }

    @Override
    public void switchToTab(int tabIndex) {
        super.switchToTab(tabIndex);
        // Before tabs exist the base switch cannot reach the work list, so the request is
        // remembered for onAppsUpdated.
        if (!mUsingTabs && tabIndex == AdapterHolder.WORK) {
            LogUtils.d(TAG, "switch to work tab pending");
            mSwitchToWorkTabPending = true;
        }
    }
    
    /**
     * Recolors the fast scroller, then the divider title inside the active list, which is absent
     * when the header item is not bound.
     */
    public void updateGlobalColor(){
        mScrollHelper.updateScrollerColor();
        AllAppsRecyclerView rv = getActiveRecyclerView();
        if (rv != null) {
            TextView title = (TextView) rv.findViewById(R.id.header_divider_manager_title);
            if (null != title) {
                title.setTextColor(
                        COUIContextUtil.b(getContext(), R.attr.couiColorPrimary, 0));
            }
        }       
    }

    /**
     * Reapplies the tab text color list to both tabs, so their colors follow the current
     * configuration. It runs only when tabs are used and both buttons are found.
     */
    private void updateWorkTabColor() {
        if (!mUsingTabs) {
            return;
        }
        LogUtils.d(TAG, "updateWorkTabColor");
        Button personalTab = (Button) findViewById(R.id.tab_personal);
        Button workTab = (Button) findViewById(R.id.tab_work);
        if (personalTab != null && workTab != null) {
            personalTab.setTextColor(mContext.getColorStateList(R.color.all_apps_tab_text));
            workTab.setTextColor(mContext.getColorStateList(R.color.all_apps_tab_text));
        }
    }

    /**
     * Predictions always go to the apps store. With tabs, the prediction row in the floating
     * header also gets them, copied into an ItemInfo list because setPredictedApps takes that
     * type.
     */
    public void updatePredictedData(List<AppInfo> predictedApps) {
        getAppsStore().setPredictedApps(predictedApps, false, false, true);
        if (mUsingTabs) {
            PredictionRowView prv = getFloatingHeaderView().findFixedRowByType(PredictionRowView.class);
            if (prv != null) {
                ArrayList<ItemInfo> items = new ArrayList<>();
                items.addAll(predictedApps);
                prv.setPredictedApps(items);
            }
        }
    }

    /**
     * Listeners are notified before the dialog's a() call and the statistics entry, so lists
     * reorder with the new index right away.
     */
    private void onDrawSortOptionSelected(DialogInterface dialog, int which) {
        Log.i(TAG, "createDrawSortOptionDialog which = " + which);
        notifyAppSortUpdateListener(which);
        mDrawSortAlertDialog.a();
        LauncherStatistics.getInstance(mActivityContext).statsClickDrawerAppSort(which);
    }

    /**
     * The scroll helper is updated with the rule even when no listener is registered.
     */
    public void notifyAppSortUpdateListener(int sortRule) {
        if (mDrawAppSortUpdateListenerList != null && mDrawAppSortUpdateListenerList.size() > 0) {
            for (LauncherTaskbarAllAppsContainerView.DrawAppSortUpdateListener listener : mDrawAppSortUpdateListenerList) {
                listener.drawAppSortUpdate(sortRule);
            }
        }
        mScrollHelper.updateFastScrollerVisibility(sortRule);
    }

    /**
     * Whether the scroller color has to be reloaded for the new configuration.
     */
    private boolean needUpdateScrollerColorWhenConfigurationChanged(Configuration newConfig){
        // Without a snapshot, a reload is assumed. Otherwise the diff bitmask of changed fields
        // decides.
        if (mOldConfig == null) {
            return true;
        }
        return UxConfigUtils.isNeedReloadColor(mOldConfig.diff(newConfig));
    }

    /**
     * When the indicator setting is on, predictions are fetched for the sort rule on a pool thread
     * and applied on the main thread. When it is off, an empty list is applied at once to clear
     * any shown predictions.
     */
    public void updatePredictedApps(int sortRule) {
        if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(getContext())) {
            Executors.THREAD_POOL_EXECUTOR.execute(() -> {
                List<AppInfo> appInfos = PredictedAppManager.getInstance().getPredictedApps(sortRule);
                LogUtils.d(TAG, "tryAndUpdatePredictedApps,recommendedPkgs : " + appInfos);
                Executors.MAIN_EXECUTOR.execute(() -> updatePredictedData(appInfos));
            });
        } else {
            updatePredictedData(Collections.emptyList());
        }
    }

    /**
     * Reapplies paddings only when the letter index is visible and the active list's end padding
     * differs from the base plus the extra end padding. For example, with 24 and 16, any end
     * padding other than 40 triggers a re-pad.
     */
    public void updatePaddingsIfNeeded(DeviceProfile grid) {
        if (grid == null || mScrollHelper == null || mScrollHelper.getFastScroller() == null) return;
        if (mScrollHelper.getFastScroller().getVisibility() == VISIBLE) {
            int startEndPadding = grid.allapps().getAllAppsLeftRightPadding();
            int startEndRight = getResources().getDimensionPixelSize(R.dimen.all_apps_extra_padding_end);
            int expectedPaddingEnd = startEndPadding + startEndRight;
            if (getActiveRecyclerView() != null && getActiveRecyclerView().getPaddingEnd() != expectedPaddingEnd) {
                LogUtils.d(TAG,"need to update all apps paddings");
                applyAdapterPaddings(grid);
            }
        }
    }

    /**
     * Only the active list's scrollbar gets its width recomputed, and it must be the extended fast
     * scroller type for the cast to succeed.
     */
    public void updateAllAppsParamsWhenIdpChanged() {
        RecyclerViewFastScroller fastScroller =
                getActiveRecyclerView() == null ? null : getActiveRecyclerView().getScrollbar();
        if (fastScroller != null) {
            ((OplusRecyclerViewFastScroller) fastScroller).updateWidth();
        }
    }
}
