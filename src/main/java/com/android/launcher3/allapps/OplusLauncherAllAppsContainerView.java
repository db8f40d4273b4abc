package com.android.launcher3.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.LauncherAssetManager;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogBuilderAppender;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.LauncherInputDeviceManager;
import com.android.launcher.UiConfig;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherModeSettingActivity;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.shimmer.IconShimmerManager;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.appcategory.CategoryType;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.allapps.categoryfolder.BackgroundAnimationManager;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.allapps.cluster.OplusClusterIconLayout;
import com.android.launcher3.allapps.cluster.OplusClusterLayout;
import com.android.launcher3.allapps.colorfilter.DrawerIconPalette;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.allapps.colorfilter.SubBtnColor;
import com.android.launcher3.allapps.search.AllAppsSearchBar;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.allapps.search.OplusAllAppsSearchAdapter;
import com.android.launcher3.allapps.search.SearchListUtils;
import com.android.launcher3.allapps.search.SimpleImeAnimationControlListener;
import com.android.launcher3.allapps.search.TranslateInsetsAnimationCallback;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.uioverrides.states.BackgroundAppState;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.OplusBlurViewUtil;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.views.HighlightStrokeSearchBgView;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;
import com.android.launcher3.views.RecyclerViewFastScroller;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.statistics.DrawerStatisticsManager;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.searchview.COUISearchBar;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.view.OplusViewBackgroundRenderEffect;

import logging.DebugLogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

import formatting.MessageFormatter;

public class OplusLauncherAllAppsContainerView extends LauncherAllAppsContainerView implements SystemWindowInsettable,
        OplusSelectedContainer, OplusAllAppsRecyclerView.OnSearchRecyclerViewTouchListener,
        DrawerIconPalette.ColorChangedListener {
    /**
     * Serves two roles: the pager page number that onActivePageChanged and
     * applyRefreshCategoryPageLayout compare against for the category page, and the mAH index of
     * the active holder when mUsingTabs is set. The category list itself is read from mAH index 2,
     * so page 1 and holder 2 are the pair that refreshCategoryPageIfEmpty links.
     */
    private static final int CATEGORY_TAB_PAGED_INDEX = 1;

    /**
     * Debounce in milliseconds for reapplying category tab visibility;
     * scheduleCategoryTabVisibilityAfterIdle posts with the same 32 ms value written inline.
     */
    private static final int CATEGORY_TAB_VISIBILITY_AFTER_IDLE_DEBOUNCE_MS = 32;

    /**
     * Wait in milliseconds after a device-profile change before mFocusedRequstRunnable restores
     * the remembered focus, giving the relaid-out list time to bind its children; a newer change
     * removes the pending post and posts again.
     */
    private static final long FOCUS_DELAY = 500;

    /**
     * Type values given to the manage popup's entries through the builder; the item click listener
     * dispatches on the clicked entry's type, with select as 0, sort as 1 and settings as 2.
     */
    private static final int ITEM_SELECT = 0;

    /**
     * Besides being the popup type, this value 2 is used as a page number in
     * changeToMainPageWhenSupportCategory and as the mAH index of the active holder when tabs are
     * not in use.
     */
    private static final int ITEM_SETTING = 2;

    /**
     * Sort has no branch in the item click listener; a chosen sort order arrives through the
     * sub-menu listener instead.
     */
    private static final int ITEM_SORT = 1;

    /**
     * Extra names that match the literals the settings entry puts on the
     * LauncherModeSettingActivity intent.
     */
    public static final String KEY_FROM = "from";

    public static final String KEY_USE_LOTTIE_CACHE = "use_lottie_cache";

    /**
     * Created in onAttachedToWindow and replaced on each attach, so it is null until the view is
     * first attached; most callers check it before use for that reason.
     */
    private BackgroundAnimationManager mBackgroundAnimationManager;

    /**
     * Scaled system touch slop in pixels, read once in the constructor. It decides tap versus drag
     * on the search list container, and resetRecyclerViewSlop writes it back into every holder's
     * recycler view after the panel finishes opening.
     */
    private final int mMinScrollSlop;

    /**
     * Entries of the manage popup. initColorPopListWindowData clears and refills this same list
     * before each show, so the sort entry appears or disappears with the page the pager is heading
     * to.
     */
    private List<PopupListItem> mItemList;

    /**
     * Created in onAttachedToWindow; handleManagerClick starts its preload, and a configuration
     * change marks that a preload is needed again.
     */
    private LauncherModePreloader mLauncherModePreloader;

    /**
     * Built lazily on the first manage click or by initColorPopListWindow, and set to null on
     * every configuration change so the next click builds it again for the new configuration.
     */
    private COUIPopupListWindow mPopupWindow;

    /**
     * Focused view inside a category row before a device-profile change, or null when focus sat on
     * a plain list item; restoreFocusAfterRotationOn matches icons against its tag.
     */
    private View mPreRotationCategoryChildView;

    private View mSearchListContainer;

    /**
     * The listener registered in onAttachedToWindow, kept so onDetachedFromWindow removes that
     * same instance; the listener added in onFinishInflate is a separate object that is not kept.
     */
    private StateManager.StateListener<LauncherState> mStateListener;

    /**
     * Item view type of the last icon launched from the drawer in ALL_APPS, recorded by
     * onStartingActivity; 0 until such a launch.
     */
    public int startActivityItemViewType = 0;

    /**
     * Display type of the category icon container the last launched icon sat in; stays -1 until an
     * icon is launched from a category row, and is not reset by later launches from elsewhere.
     */
    public int startActivityCategoryDisplayType = -1;

    /**
     * Category type name of the row the last launched icon came from; empty until a launch from a
     * category row.
     */
    public String startActivityCategoryTypeName = "";

    /**
     * Set by the item click listener before it dismisses the popup, so the dismiss listener counts
     * only outside-tap dismissals as a blank click; the dismiss listener clears it again every
     * time.
     */
    private boolean mIsClickItemDismiss = false;

    /**
     * Apps chosen in select mode. addSelectedList keeps it free of duplicates (same component and
     * user) and capped at one grid page of rows times columns; getSelectedViewList hands out this
     * live list.
     */
    private final List<AppInfo> mSelectedViewList = new ArrayList<>();

    /**
     * Position the active list is scrolled back to when ALL_APPS completes, if it is above 0; both
     * state-listener paths reset it to 0 whenever the launcher heads to or settles in NORMAL.
     */
    private int mFirstVisibleItemPosition = 0;

    /**
     * Last value seen of the show-indicated-apps setting; onVisibilityChanged refreshes
     * predictions only when the setting differs from it, and onScrollUpStart rereads it.
     */
    private boolean mShowIndicatedApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(getContext());

    /**
     * Last value seen of the show-app-name setting; updateAllAppsShowNameIfNecessary rebinds every
     * page only when the setting differs from it.
     */
    private boolean mShowAppName = LauncherSettingsUtils.isShowAppNameIndrawerMode(getContext());

    /**
     * True from the start of a fast scroller fade until its end or cancel; while set,
     * animateFastScroller retargets the running fade and onClearSearchResult skips its visibility
     * update.
     */
    private boolean mIsInAlphaAnimating = false;

    /**
     * Target alpha of the current or last fast scroller fade, either 0 or 1; the cancel handler
     * snaps the scroller to it and the end handler hides the scroller when it is 0.
     */
    private float mFinalToValue = 0.0f;

    /**
     * True between dispatchWindowInsetsAnimationPrepare and dispatchWindowInsetsAnimationEnd;
     * applySearchContainerTranslateY passes its negation as the last argument to updateTranslateY.
     */
    private boolean mIsInWindowInsetsAnimation = false;

    /**
     * Springs of the latest animateForSearch run. Each run passes the old ones to
     * cancelSearchAnimations and empties the list before adding new ones, so
     * searchBackgroundAnimationsRunning reports on the latest run only.
     */
    private ArrayList<COUISpringAnimation> mSearchAnimations = new ArrayList<>();

    /**
     * Follows the showIme argument of animateForSearch. A show request while it is already true
     * returns at once, and setSearchResults reads it to decide whether a keyboard query should
     * open the search bar.
     */
    private boolean mHasEnterSearchMode = false;

    /**
     * Set by enterColorMode and cleared first thing in exitColorMode; sub-button clicks are
     * ignored while it is false.
     */
    private boolean mHasEnterColorMode = false;

    /**
     * Created in onFinishInflate; getClusterLayout returns null until then.
     */
    private ClusterAppsContainer mClusterAppsContainer = null;

    /** The index page's cluster layout, or null while it was never shown. */
    public OplusClusterLayout getClusterLayout() {
        return mClusterAppsContainer == null ? null : mClusterAppsContainer.getClusterLayout();
    }

    /**
     * The search container layout, found by initColorFilter and used for the colour filter's
     * search-box width and collapse animations.
     */
    public LauncherAppsSearchContainerLayout mColorFilterContainerLayout;

    /**
     * Colour filter button bar; while colour mode is on, its sub-button clicks switch pages of
     * mColorFilterPagedView.
     */
    public OplusColorFilterContainerView mColorFilterContainerView;

    /**
     * Set when animateFastScroller turns a fade-in into a fade-out because the pager is being
     * dragged.
     */
    private boolean mIsChangeForMoveEvent = false;

    /**
     * Last verticalOffset passed to animateFastScroller outside a scroll-up; -1 until the first
     * such call.
     */
    private int mCurScroll = -1;

    /**
     * Holds the totalScrollRange argument of the last animateFastScroller call outside a
     * scroll-up.
     */
    private int mWidth = 0;

    /**
     * Set when an icon is launched while the search list is showing; onPause then hides the
     * keyboard once and clears it.
     */
    private boolean mHasClickSearchItem = false;

    /**
     * Page last reported to onActivePageChanged, -1 before the first report. Profile-manage mode
     * forwards a report to the parent only when it differs, and the posted category relayout runs
     * only while it equals the category page.
     */
    private int mCurrentActivePage = -1;

    private static final String TAG = "LauncherTaskbarAllAppsContainerView";

    /**
     * Tap tracking for the search list container: a move beyond mMinScrollSlop on either axis
     * clears it, and ACTION_UP reads it to choose between the click and the scroll callback.
     */
    private boolean mIsClick = false;

    /**
     * Down coordinates of the current touch on the search list container; both are reset to 0
     * after every ACTION_UP, and a 0 at ACTION_UP is read as no recorded down.
     */
    private float mDownX = 0.0f;

    private float mDownY = 0.0f;

    /**
     * Whether predicted data may be refreshed after an animation ends; each lifecycle callback
     * here sets it back to true.
     */
    private boolean mCanRefreshPredictedData = true;

    /**
     * True between onScrollUpStart and onScrollUpEnd; during that span animateFastScroller returns
     * at once without recording offsets.
     */
    private boolean mIsInScrollingUp = false;

    /**
     * Set by switchDrawer and consumed by the next onScrollUpStart, which rebuilds the blur and
     * colour filter backgrounds on level A or A-plus animation configs and then clears it.
     */
    private boolean mSwitchDrawer = false;

    /**
     * Adapter position (list) or child index (cluster layout) that held focus before a
     * device-profile change; -1 means there is nothing to restore, and then no delayed restore is
     * posted.
     */
    private int mPreRotationAdapterPosition = -1;

    /**
     * Guards the idle handler so it sits in the main queue at most once; adding sets it and
     * removing clears it.
     */
    private boolean mIsIdleHandlerAdded = false;

    /**
     * Set once the drawer's show rebound has ended, or when the list is idle at the end of a
     * scroll-up, and cleared when the rebound starts; applyCategoryTabVisibilityIdle shows tabs
     * only while it is true.
     */
    private boolean mIsEdgeAnimationEnd = false;
    /**
     * Event time of the last ACTION_DOWN for which the active list reported that the container
     * should scroll, or -1 when it did not or no list was active.
     */
    private long mShouldScrollEventTime = -1;

    /**
     * Held in a field so removeCallbacks gets the same instance that was posted; evaluating the
     * method reference again would produce a different object.
     */
    private final Runnable mApplyCategoryTabVisibilityAfterIdle = this::applyCategoryTabVisibilityIdle;

    /**
     * Kept as one instance so the listener removed on detach is the same one added on attach.
     */
    private final BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener;

    /**
     * Same-instance runnable that asks the pager for a new layout; refreshCategoryPageIfEmpty
     * removes any pending copy before posting, and onDestroy and onDetachedFromWindow remove it.
     */
    private final Runnable mRefreshCategoryPageLayoutRunnable = this::applyRefreshCategoryPageLayout;

    /**
     * Restores focus after a device-profile change; posted with FOCUS_DELAY and removed on detach.
     */
    private Runnable mFocusedRequstRunnable;

    /**
     * Created only in initColorFilter, on tablets with the drawer colour filter enabled; otherwise
     * it stays null and both the add and the remove helper return at once.
     */
    private MessageQueue.IdleHandler mUpdateFirstPageIdleHandler;

    public OplusLauncherAllAppsContainerView(Context context) {
        this(context, null);
    }

    /**
     * Rebinds every item of a non-empty adapter with one range change. Layout on the list is
     * suppressed only around the notification and released right after; a null or empty adapter is
     * left untouched.
     */
    private void adapterNotify(BaseAllAppsAdapter adapter, AllAppsRecyclerView recyclerView) {
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.suppressLayout(true);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            recyclerView.suppressLayout(false);
        }
    }

    /**
     * Toggles an app in the selection together with the view's selected state. A tap on an app
     * already present removes the stored entry, which may be a different AppInfo object carrying
     * the same component and user.
     */
    private void addSelectedList(View view, AppInfo item) {
        AppInfo sameItem = findSameAppInSelectedList(item);
        if (sameItem != null) {
            view.setSelected(false);
            this.mSelectedViewList.remove(sameItem);
            return;
        }
        // The cap is one page of the grid: with 5 rows and 4 columns, 20 apps can be chosen, and a
        // 21st tap shows a short toast naming 20 while the view stays unselected.
        int itemCount = UiConfig.getRows() * UiConfig.getCols();
        if (this.mSelectedViewList.size() >= itemCount) {
            Toast.makeText(this.mActivityContext, String
                    .format(this.mActivityContext.getString(
                            R.string.selected_item_exceeded_the_max_count), Integer.valueOf(itemCount)),
                    0)
                    .show();
        } else {
            view.setSelected(true);
            this.mSelectedViewList.add(item);
        }
    }

    /**
     * Puts the first-page preload handler on the main looper's queue when a queue exists and the
     * handler is not queued already; after its single run the handler removes itself, which also
     * clears the flag.
     */
    private void addUpdateFirstPageIdleHandlerIfNeeded() {
        if (this.mUpdateFirstPageIdleHandler == null) {
            return;
        }
        if (!this.mIsIdleHandlerAdded) {
            MessageQueue queue = Executors.MAIN_EXECUTOR.getHandler().getLooper().getQueue();
            if (queue != null) {
                queue.addIdleHandler(this.mUpdateFirstPageIdleHandler);
                this.mIsIdleHandlerAdded = true;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "addUpdateFirstPageIdleHandler: added end");
                }
            }
        }
    }

    /**
     * Lifts the search container above the keyboard and passes the search list's matching target
     * offset to the search layout's insets callback. Nothing happens unless the insets, the
     * container, holder 3 and its list all exist.
     */
    private void applySearchContainerTranslateY(WindowInsets insets) {
        View searchContainer = findViewById(R.id.search_container_all_apps);
        AdapterHolder searchAdapterHolder = this.mAH.get(3);
        if (insets == null || searchContainer == null || searchAdapterHolder == null || searchAdapterHolder.mRecyclerView == null) {
            return;
        }
        Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
        boolean isImeVisible = insets.isVisible(WindowInsets.Type.ime());
        boolean isAllAppsState = Launcher.getLauncher(this.mActivityContext).isInState(LauncherState.ALL_APPS);
        float searchViewTranslateY = 0.0f;
        if (isImeVisible) {
            // Keyboard height less the container's own bottom padding, because that padding
            // already spaces the box from the bottom. Example: keyboard insets bottom 900 and top
            // 0, padding 40 and margin 24 give 860 + 24 = 884, so the box moves by -884.
            int imeHeight = (imeInsets.bottom - imeInsets.top) - searchContainer.getPaddingBottom();
            int landscapeSearchViewMarginBottom = getResources().getDimensionPixelSize(R.dimen.all_apps_category_search_container_margin_bottom_search);
            int increaseY = landscapeSearchViewMarginBottom + imeHeight;
            // A negative sum leaves the offset at 0, so the box is never pushed down; with the
            // keyboard hidden the offset is 0 as well, which returns the box to its resting place.
            if (increaseY >= 0) {
                searchViewTranslateY = -increaseY;
            }
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder("applySearchContainerTranslateY mIsInWindowInsetsAnimation ");
            builder.append(this.mIsInWindowInsetsAnimation);
            builder.append(", searchRecyclerView is null = ");
            LogBuilderAppender.appendPairs(builder, getActiveSearchRecyclerView() == null,
                    ", imeVisible = ", isImeVisible, ", isAllAppsState ");
            androidx.compose.ui.node.BooleanAndLongLines.appendBooleanAndFloat(builder, isAllAppsState, ", searchViewTranslateY ",
                    searchViewTranslateY, ", currentY ");
            LogUtils.d(TAG, builder.append(searchContainer.getTranslationY()).toString());
        }
        // The list's target offset is derived from the box offset just computed and the search
        // icon size, so the box and the list move by amounts that fit together.
        float searchListTranslateY = SearchListUtils.getSearchListTargetTranslateY(
                searchAdapterHolder,
                searchContainer,
                this.mActivityContext,
                SearchListUtils.getSearchListIconSize(searchAdapterHolder),
                searchViewTranslateY);
        OplusSearchUiManager searchUiManager = getColorAppsSearchContainerLayout();
        if (searchUiManager instanceof LauncherAppsSearchContainerLayout) {
            LauncherAppsSearchContainerLayout colorLayout = (LauncherAppsSearchContainerLayout) searchUiManager;
            // The callback hears about the change only while the search list is showing; during an
            // insets animation the last argument is false, otherwise true.
            if (getActiveSearchRecyclerView() != null) {
                colorLayout.getInsetsCallback().updateTranslateY(
                        isImeVisible,
                        searchViewTranslateY,
                        searchListTranslateY,
                        !this.mIsInWindowInsetsAnimation);
            }
        }
    }

    /**
     * Adds one sub-entry per string in draw_sort_options, in array order, so a sub-menu click
     * position equals the sort rule it stands for. Only the current rule's entry is given true,
     * and its label is passed to the parent entry. The current rule must be a valid index into the
     * array, since it indexes the array directly.
     */
    private void buildSubList(PopupListItem.Builder itemBuilder) {
        List<PopupListItem> itemSubList = new ArrayList<>();
        int curSortMode = getDrawAppSortRule(mContext);
        String[] subMenus = mContext.getResources().getStringArray(R.array.draw_sort_options);
        for (int i = 0; i < subMenus.length; i++) {
            PopupListItem.Builder subBuilder = new PopupListItem.Builder();
            subBuilder.d();
            subBuilder.j(subMenus[i]);
            subBuilder.f(i == curSortMode);
            subBuilder.g();
            itemSubList.add(subBuilder.a());
        }
        itemBuilder.c(subMenus[curSortMode]);
        itemBuilder.i(itemSubList);
    }

    /**
     * Forgets the remembered focus so a later restore finds nothing to do.
     */
    private void clearSelectionFocusState() {
        this.mPreRotationCategoryChildView = null;
        this.mPreRotationAdapterPosition = -1;
    }

    /**
     * Empties the selection without leaving select mode. It applies only with the grid adapter
     * active and the secondary container visible; it resets a visible page title to the zero count
     * and lets the adapter clear its own marks.
     */
    private void clearSelectionOnly() {
        if (getActiveAdapter() instanceof LauncherAllAppsGridAdapter) {
            View secondaryPageContainer = findViewById(R.id.secondary_container);
            if (secondaryPageContainer == null || secondaryPageContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            clearSelectlist();
            TextView secondPageTitle = findViewById(R.id.second_page_title);
            if (secondPageTitle != null && secondPageTitle.getVisibility() == View.VISIBLE) {
                // Quantity 0 picks the plural form for zero and fills the count placeholder with
                // 0.
                secondPageTitle.setText(this.mActivityContext.getResources().getQuantityString(
                        R.plurals.page_preview_title_plurals, 0, 0));
            }
            ((LauncherAllAppsGridAdapter) getActiveAdapter()).clearSelectionOnly();
        }
    }

    /**
     * Enters select mode from the manage popup. It returns early outside ALL_APPS in drawer mode,
     * in simple or standard mode, when the layout is locked (which shows its own toast) or when
     * the click debounce rejects the click.
     */
    private void drawManagerChooseClick() {
        if (LauncherModeManager.getInstance().isInDrawerMode()
                && this.mActivityContext != null
                && !this.mActivityContext.isInState(LauncherState.ALL_APPS)) {
            return;
        }
        if (LauncherModeManager.getInstance().isInSimpleMode()
                || LauncherModeManager.getInstance().isStandardMode()
                || LauncherSettingsUtils.checkLauncherLockedAndToast(this.mActivityContext)) {
            return;
        }
        if (!ClickUtils.clickable()) {
            LogUtils.w(TAG, "AppChoose. clickable false.");
            return;
        }
        // Clears the selected state held by the batch drag manager, so no mark from an earlier
        // selection survives into the new one.
        com.android.launcher.Launcher launcher =
                (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            launcher.getAllAppsBatchDragViewManager().clearViewSelectedState();
        }
        AbstractFloatingView.closeOpenContainer(this.mActivityContext, 2);
        // If the pager is still tracking a drag, it gets a synthetic event at the current uptime
        // so its gesture ends before the grid switches to selection.
        if (this.mViewPager != null && this.mViewPager.isHandlingTouch()) {
            long uptimeMillis = SystemClock.uptimeMillis();
            // Cancel the touch the pager is still handling.
            MotionEvent cancelEvent = MotionEvent.obtain(
                    uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
            this.mViewPager.dispatchTouchEvent(cancelEvent);
            // The event was taken from the MotionEvent pool, so it goes back right after dispatch.
            cancelEvent.recycle();
        }
        ArrayList<AppInfo> selectedViews = new ArrayList<>();
        // Tabs are disabled before the grid changes, so pages cannot be switched while apps are
        // being chosen; clearSelectData enables them again.
        changeTabViewStatus(false);
        BaseAllAppsAdapter<?> adapter = getActiveAdapter();
        // Only the grid adapter has a select view; it gets one fresh empty list for both the
        // prediction replacement and the selected views.
        if (adapter instanceof LauncherAllAppsGridAdapter) {
            LauncherAllAppsGridAdapter gridAdapter = (LauncherAllAppsGridAdapter) adapter;
            gridAdapter.replacePredictionIcon(selectedViews);
            gridAdapter.showSelectedViews(selectedViews);
        }
    }

    /**
     * An open category folder leaves its own edit state; otherwise the launcher's back handling is
     * used to leave select mode.
     */
    private void exitSelectMode() {
        CategoryFolder folder = CategoryFolder.getOpen(this.mActivityContext);
        if (folder != null && folder.isOpen()) {
            folder.exitEdit();
        } else {
            Launcher.getLauncher(this.mContext).onBackPressed();
        }
    }

    /**
     * Linear search by component and user that returns the stored entry, so the caller can remove
     * that exact object; a null item gives null.
     */
    private AppInfo findSameAppInSelectedList(AppInfo item) {
        if (this.mSelectedViewList == null || item == null) {
            return null;
        }
        for (AppInfo appInfo : this.mSelectedViewList) {
            if (isSameAppInfo(appInfo, item)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Picks the view group that owns keyboard focus: the search list while it shows, then the
     * cluster icon layout when the cluster state is available, else the active list.
     */
    private ViewGroup getActivityViewGroup() {
        ViewGroup viewGroup = getActiveSearchRecyclerView();
        if (viewGroup == null) {
            OplusClusterLayout clusterLayout = getClusterLayout();
            if (clusterLayout != null
                    && clusterLayout.isStateAvailable()
                    && clusterLayout.getIconLayout() != null) {
                return clusterLayout.getIconLayout();
            }
            viewGroup = getActiveRecyclerView();
        }
        return viewGroup;
    }

    /**
     * Looks up the colour filter views, wires the sub-button listener and, on tablets with the
     * colour filter enabled, builds the first-page idle handler and registers for palette changes.
     * onFinishInflate calls it after the cluster container exists.
     */
    private void initColorFilter() {
        LogUtils.i(TAG, "initColorFilter");
        this.mColorFilterPagedView = findViewById(R.id.all_apps_color_filter_paged_view);
        this.mColorFilterPagedView.onInit(this.mActivityContext, this.mAllAppsStore, this);
        this.mColorFilterPagedView.initParentViews(this);
        this.mColorFilterContainerView = findViewById(R.id.color_filter_container_view);
        this.mColorFilterContainerLayout = findViewById(R.id.search_container_all_apps);
        this.mColorFilterContainerView.setOnSubButtonClickListener(new OplusColorFilterContainerView.OnSubButtonClickListener() {
            @Override
            public void onSubButtonClick(
                    int index, SubBtnColor color, boolean isColorSelected, boolean isClickSameButton) {
                LogUtils.d(TAG,
                        androidx.appcompat.widget.IntLineAndSizeLog.lineWithInt(index,
                                "点击子按钮 index: ", ", color: ")
                                .append(color.name())
                                .toString());

                // Clicks count only in colour mode. A click that also selects the colour animates
                // to its page; otherwise the page is set at once.
                if (OplusLauncherAllAppsContainerView.this.mHasEnterColorMode) {
                    if (isColorSelected) {
                        OplusLauncherAllAppsContainerView.this.mColorFilterPagedView.switchPageWithAnimation(index);
                    } else {
                        OplusLauncherAllAppsContainerView.this.mColorFilterPagedView.setCurrentPage(index);
                    }
                    // Clicking the button that is already selected announces nothing; otherwise
                    // the chosen colour's accessible name is spoken.
                    if (!isClickSameButton) {
                        String contentDescription = String.format(
                                OplusLauncherAllAppsContainerView.this.mContext
                                        .getString(R.string.drawer_color_sub_btn_selected_msg),
                                OplusLauncherAllAppsContainerView.this.mColorFilterContainerView
                                        .getColorNameForAccessibility(color)
                        );
                        OplusLauncherAllAppsContainerView.this.announceForAccessibility(contentDescription);
                    }
                }
            }
        });
        if (AppFeatureUtils.isTablet() && !AppFeatureUtils.INSTANCE.getDisableDrawerColorFilter()) {
            // Runs once when the main queue is idle: it preloads the first colour page while
            // keeping the paged view invisible, then unregisters itself; returning false also
            // tells the queue to drop it.
            this.mUpdateFirstPageIdleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (OplusLauncherAllAppsContainerView.this.mColorFilterPagedView != null) {
                        OplusLauncherAllAppsContainerView.this.mColorFilterPagedView.setVisibility(View.INVISIBLE);
                        OplusLauncherAllAppsContainerView.this.mColorFilterPagedView.preLoadFirstPageIfNeed();
                    }
                    OplusLauncherAllAppsContainerView.this.removeUpdateFirstPageIdleHandler();
                    return false;
                }
            };
            DrawerIconPalette.INSTANCE.registerColorUpdateListener(this);
            // The palette listener is removed on activity destroy as well as on detach, so neither
            // path leaves it on the palette singleton.
            if (this.mActivityContext instanceof LifecycleOwner) {
                ((LifecycleOwner) this.mActivityContext).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        if (AppFeatureUtils.isTablet() && !AppFeatureUtils.INSTANCE.getDisableDrawerColorFilter()) {
                            DrawerIconPalette.INSTANCE.unregisterColorUpdateListener(OplusLauncherAllAppsContainerView.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the manage popup once, with background blur, its entries, outside-touch dismissal and
     * three listeners; later calls return while a popup exists.
     */
    private void initColorPopListWindowCreate() {
        if (this.mPopupWindow != null) {
            return;
        }
        this.mPopupWindow = new COUIPopupListWindow(this.mContext);
        this.mPopupWindow.setUseBackgroundBlur(true);
        initColorPopListWindowData();
        LogUtils.d(TAG, "AppFeatureUtils.INSTANCE.isAppRankDisabled()： "
                + AppFeatureUtils.INSTANCE.isAppRankDisabled());
        this.mPopupWindow.setItemList(this.mItemList);
        this.mPopupWindow.setDismissTouchOutside(true);
        // Counts the click, marks the dismiss as caused by an item, then dispatches on the clicked
        // entry's type; an out-of-range position only logs.
        this.mPopupWindow.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {
            ButtonGesturesStatisticsManager
                    .getInstance().statsEventClickManagePopupsAllApp(position);
            LogUtils.i(TAG,
                    "onItemClick view = " + view + "position = " + position
                            + " id " + id);
            this.mIsClickItemDismiss = true;
            if (this.mItemList != null && this.mItemList.size() > position) {
                int curType = this.mItemList.get(position).a;
                if (curType == ITEM_SELECT) {
                    this.mPopupWindow.dismiss();
                    drawManagerChooseClick();
                } else if (curType == ITEM_SETTING) {
                    // RLM devices open the branch drawer settings. Other devices force-dismiss the
                    // popup and start the settings activity only in drawer mode, in ALL_APPS and
                    // past the click debounce; each failed check just logs.
                    if (FeatureOption.isRLMDevice()) {
                        this.mPopupWindow.dismiss();
                        BranchManager.INSTANCE.gotoDrawerSetting(this.mActivityContext);
                    } else {
                        this.mPopupWindow.forceDismiss();
                        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                            LogUtils.d(TAG, "draw setting. no InDrawerMode.");
                        } else if (!Launcher.getLauncher(this.mActivityContext).isInState(LauncherState.ALL_APPS)) {
                            LogUtils.d(TAG, "draw setting. no in ALL_APPS.");
                        } else if (!ClickUtils.clickable()) {
                            LogUtils.d(TAG, "draw setting. clickable false.");
                        } else {
                            Intent intent = new Intent(this.mActivityContext, LauncherModeSettingActivity.class);
                            intent.putExtra("from", true);
                            intent.putExtra("use_lottie_cache", true);
                            intent.addFlags(270565376);
                            this.mActivityContext.startActivity(intent);
                            // With the low-animation config, a dedicated enter transition replaces
                            // the default one, with no exit animation.
                            if (LauncherAnimConfig.INSTANCE.isAdaptiveLowAnimation()) {
                                this.mActivityContext.overridePendingTransition(R.anim.oplus_drawer_setting_enter, 0);
                            }
                            DrawerStatisticsManager.getInstance().onSettingClick();
                        }
                    }
                }
            } else {
                LogUtils.i(TAG, "mItemList is null, return");
            }
        });
        // Counts a blank-area dismissal only when no entry click caused it, then clears the marker
        // for the next showing.
        this.mPopupWindow.setOnDismissListener(() -> {
            if (!this.mIsClickItemDismiss) {
                ButtonGesturesStatisticsManager.getInstance().statsEventClickManagePopupsAllApp(
                        ButtonGesturesStatisticsManager.DrawerOperatePopups.MANAGE_BLANK.ordinal());
            }
            this.mIsClickItemDismiss = false;
        });
        // A sub-entry position is the chosen sort rule, because buildSubList adds entries in array
        // order; the rule is applied before the popup closes and the choice is counted.
        this.mPopupWindow.setSubMenuClickListener(
                (AdapterView.OnItemClickListener)
                        (parent, view, position, id) -> {
                            notifyAppSortUpdateListener(position);
                            this.mPopupWindow.dismiss();
                            AppIconShortcutStatisticsManager.getInstance().statsClickDrawerAppSort(position);
                        });
    }

    /**
     * Rebuilds the entries in place with one reused builder. Select is always first and settings
     * always last; sort sits between them only when ranking is enabled, drawer sort is supported
     * and the pager is heading to page 0, giving two or three entries.
     */
    private void initColorPopListWindowData() {
        if (this.mItemList == null) {
            this.mItemList = new ArrayList<>();
        }
        this.mItemList.clear();
        PopupListItem.Builder itemBuilder = new PopupListItem.Builder();
        itemBuilder.j(this.mContext.getString(R.string.drawer_app_sort_select));
        itemBuilder.g();
        itemBuilder.e(ITEM_SELECT);
        this.mItemList.add(itemBuilder.a());
        if (!AppFeatureUtils.INSTANCE.isAppRankDisabled()
                && FeatureOption.isSupportDrawerSort() && getNextPage() == 0) {
            itemBuilder.b();
            itemBuilder.j(this.mContext.getString(R.string.drawer_app_sort_sort));
            itemBuilder.g();
            itemBuilder.e(ITEM_SORT);
            buildSubList(itemBuilder);
            this.mItemList.add(itemBuilder.a());
        }
        itemBuilder.b();
        // RLM devices get the branch drawer-mode label on the settings entry.
        itemBuilder.j(FeatureOption.isRLMDevice
                ? this.mContext.getString(R.string.branch_drawer_mode_settings)
                : this.mContext.getString(R.string.category_settings));
        itemBuilder.g();
        itemBuilder.e(ITEM_SETTING);
        this.mItemList.add(itemBuilder.a());
    }

    /**
     * True only while the drawer is exiting, the activity is minimized and the target progress is
     * 0; setWindowInsets then leaves the panel's progress alone.
     */
    private boolean isIgnoreSetProgressWhenWindowInsets(float targetProgress) {
        boolean isIgnore = OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(this.mActivityContext)
                && this.mActivityContext.isInMinimize()
                && targetProgress == 0.0f;

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                    MessageFormatter.format(
                                    "isIgnoreSetProgressWhenWindowInsets : isIgnore = ",
                                    ", isInMinimize = ", isIgnore)
                            .append(this.mActivityContext.isInMinimize())
                            .append(", targetProgress = ")
                            .append(targetProgress)
                            .toString());
        }

        return isIgnore;
    }

    /**
     * A move event in progress on the pager; false when there is no pager.
     */
    private boolean isPageInTouch() {
        return this.mViewPager != null && this.mViewPager.isInMoveEvent();
    }

    /**
     * Null-safe match on component name and user; a null on either side makes the two differ.
     */
    private static boolean isSameAppInfo(AppInfo item1, AppInfo item2) {
        return item1 != null && item2 != null && item1.componentName != null && item1.componentName
                .equals(item2.componentName) && item1.user != null && item1.user.equals(item2.user);
    }

    /**
     * When the panel becomes visible in drawer mode, predicted apps are refreshed only if the
     * show-indicated-apps setting changed meanwhile; old predictions are cleared first only when
     * the setting was turned on.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && LauncherModeManager.getInstance().isInDrawerMode()) {
            boolean isShowIndicateAppNow = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(this.getContext());
            if (this.mShowIndicatedApp != isShowIndicateAppNow) {
                if (LogUtils.isLoggableDebug()) {
                    DebugLog2.logWithFlag("onVisibilityChanged updatePredictedApps ",
                            "LauncherTaskbarAllAppsContainerView",
                            isShowIndicateAppNow);
                }
                this.mShowIndicatedApp = isShowIndicateAppNow;
                if (isShowIndicateAppNow) {
                    this.getAppsStore().clearOldPredictedApps();
                }
                this.updatePredictedApps();
            }
        }
    }

    /**
     * After inflation, registers a state listener that closes popups on the way to NORMAL or
     * OVERVIEW and restores the scroll position in ALL_APPS. It then wires branch search, the
     * search list container, the cluster container and the colour filter, in that order.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mActivityContext.getStateManager().addStateListener(
                new StateManager.StateListener<LauncherState>() {
                    @Override
                    public void onStateTransitionStart(LauncherState toState) {
                        // Popups are closed at the start as well as at the completion of the
                        // transition; heading to NORMAL also drops the remembered scroll position.
                        if (toState == LauncherState.NORMAL || toState == LauncherState.OVERVIEW) {
                            if (toState == LauncherState.NORMAL) {
                                OplusLauncherAllAppsContainerView.this.mFirstVisibleItemPosition = 0;
                            }
                            if (OplusLauncherAllAppsContainerView.this.mPopupWindow != null
                                    && OplusLauncherAllAppsContainerView.this.mPopupWindow.isShowing()) {
                                OplusLauncherAllAppsContainerView.this.mPopupWindow.dismiss();
                            }
                            OplusLauncherAllAppsContainerView.this.getCategoryTabView().dismissPopupIfShowing();
                            OplusLauncherAllAppsContainerView.this.closSearchViewPop();
                        }
                    }

                    @Override
                    public void onStateTransitionComplete(LauncherState finalState) {
                        if (finalState == LauncherState.NORMAL || finalState == LauncherState.OVERVIEW) {
                            if (OplusLauncherAllAppsContainerView.this.mPopupWindow != null
                                    && OplusLauncherAllAppsContainerView.this.mPopupWindow.isShowing()) {
                                OplusLauncherAllAppsContainerView.this.mPopupWindow.dismiss();
                            }
                            OplusLauncherAllAppsContainerView.this.getCategoryTabView().dismissPopupIfShowing();
                            OplusLauncherAllAppsContainerView.this.closSearchViewPop();
                        } else if (finalState == LauncherState.BACKGROUND_APP) {
                            boolean isLinearLayout = OplusLauncherAllAppsContainerView.this.getActiveRecyclerView()
                                    .getLayoutManager() instanceof LinearLayoutManager;
                        }
                        // Settling in ALL_APPS scrolls a linear list back to the remembered
                        // position with no offset; any other final state resets the scroll helper
                        // instead.
                        if (finalState == LauncherState.ALL_APPS) {
                            if (OplusLauncherAllAppsContainerView.this.mFirstVisibleItemPosition > 0) {
                                AllAppsRecyclerView recyclerView = OplusLauncherAllAppsContainerView.this.getActiveRecyclerView();
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager instanceof LinearLayoutManager) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                    linearLayoutManager.scrollToPositionWithOffset(
                                            OplusLauncherAllAppsContainerView.this.mFirstVisibleItemPosition,
                                            0);
                                }
                            }
                        } else {
                            OplusLauncherAllAppsContainerView.this.mScrollHelper.reset();
                            if (finalState == LauncherState.NORMAL) {
                                OplusLauncherAllAppsContainerView.this.mFirstVisibleItemPosition = 0;
                            }
                        }
                        // The keyboard is hidden on settling in OVERVIEW, but only when
                        // isOplusLauncher accepts the activity.
                        if (finalState == LauncherState.OVERVIEW
                                && OplusLauncherAllAppsContainerView.this.mActivityContext.isOplusLauncher()) {
                            OplusLauncherAllAppsContainerView.this.mActivityContext.hideKeyboard();
                        }
                    }
                });
        // Branch features are set up only on RLM export builds whose app list is the launcher's
        // alphabetical list.
        if (getApps() instanceof LauncherAlphabeticalAppsList && FeatureOption.isRLMDevice && FeatureOption.isExp) {
            BranchManager.INSTANCE.initContext(this.mActivityContext, (LauncherAlphabeticalAppsList) getApps(),
                    this);
        }
        // Explore-branch clicks in the search adapter start a branch search and then clear the
        // drawer query.
        AdapterHolder searchHolder = getSearchAdapterHolder();
        if (searchHolder != null
                && searchHolder.adapter instanceof OplusAllAppsGridAdapter) {
            ((OplusAllAppsGridAdapter) searchHolder.adapter).setOnExploreBranchClickListener(
                    clickedView -> startBranchSearchFromView(clickedView));
        }
        // The search list container must be found before its touch listener and margins are set
        // just below.
        this.mSearchListContainer = findViewById(R.id.all_apps_search);
        setupSearchListContainerTouchListener();
        layoutSearchRecyclerview();
        this.mClusterAppsContainer = new ClusterAppsContainer(this);
        initColorFilter();
    }

    /**
     * In ALL_APPS, a multi-touch event during the scroll helper's continued gesture is never
     * intercepted, so the extra finger reaches the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.mActivityContext.isInState(LauncherState.ALL_APPS)) {
            return super.onInterceptTouchEvent(ev);
        }
        if (this.mScrollHelper != null
                && this.mScrollHelper.isInContinueEvent()
                && ev.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * In ALL_APPS and while shown, hover events are reported as handled here, without the parent's
     * handling.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!this.mActivityContext.isInState(LauncherState.ALL_APPS) || !isShown()) {
            return super.onHoverEvent(event);
        }
        return true;
    }

    /**
     * Re-allows the predicted refresh and forwards resume to the search insets callback and to the
     * category app list.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        setCanRefreshPredictedDataAfterAnimEnd(true);
        OplusSearchUiManager uiManager = getColorAppsSearchContainerLayout();
        if (uiManager instanceof LauncherAppsSearchContainerLayout) {
            ((LauncherAppsSearchContainerLayout) uiManager).getInsetsCallback().onActivityResume();
        }
        getAppsForCategory().onActivityResume();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        setCanRefreshPredictedDataAfterAnimEnd(true);
        getAppsForCategory().onActivityStop();
    }

    /**
     * Also drops a pending category page relayout so it cannot run after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        if (this.mViewPager != null) {
            this.mViewPager.removeCallbacks(this.mRefreshCategoryPageLayoutRunnable);
        }
    }

    public OplusLauncherAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * If a search result was launched while the search list showed, the keyboard is hidden now;
     * the flag is then cleared on every pause, and the insets callback is told of the pause.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        setCanRefreshPredictedDataAfterAnimEnd(true);
        if (this.mHasClickSearchItem && getActiveSearchRecyclerView() != null) {
            WindowInsetsController controller = getWindowInsetsController();
            if (controller != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "hide ime after click search item");
                }
                controller.hide(WindowInsets.Type.ime());
            }
        }
        this.mHasClickSearchItem = false;
        OplusSearchUiManager colorAppsSearchContainerLayout =
                getColorAppsSearchContainerLayout();
        if (colorAppsSearchContainerLayout instanceof LauncherAppsSearchContainerLayout) {
            LauncherAppsSearchContainerLayout searchContainerLayout = ((LauncherAppsSearchContainerLayout) colorAppsSearchContainerLayout);
            searchContainerLayout.getInsetsCallback().onActivityPause();
        }
    }

    /**
     * The touch slop, the same-instance listener and the runnable are fixed here, so later add and
     * remove calls pair up.
     */
    public OplusLauncherAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mMinScrollSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.mMultiWindowModeChangedListener = this::onMultiWindowModeChangedBody;
        this.mFocusedRequstRunnable = () -> restoreFocusAfterRotationOn();
    }

    /**
     * Marks the panel as translating and redraws its outline before the search layout's own start
     * handling.
     */
    private void onAllAppsStateTransitionStart() {
        LogUtils.d("AllApps", TAG, "onAllAppsStateTransitionStart");
        this.mIsInTranslate = true;
        invalidateOutline();
        updateWorkTab();

        mActivityAppsSearchContainerLayout.onAllAppsStateTransitionStart();
    }

    /**
     * Runs only with the category tab in use and a pager. If the category list is visible but has
     * no size or no children yet, one pager relayout is posted, replacing any pending one.
     */
    private void refreshCategoryPageIfEmpty() {
        if (!needShowCategoryTab() || this.mViewPager == null) {
            return;
        }

        AdapterHolder holder = this.mAH.get(2);
        AllAppsRecyclerView categoryRV = holder.mRecyclerView;
        if (categoryRV != null && categoryRV.getVisibility() == View.VISIBLE) {
            if (categoryRV.getWidth() <= 0
                    || categoryRV.getHeight() <= 0
                    || categoryRV.getChildCount() <= 0) {
                this.mViewPager.removeCallbacks(this.mRefreshCategoryPageLayoutRunnable);
                this.mViewPager.post(this.mRefreshCategoryPageLayoutRunnable);
            }
        }
    }

    /**
     * Focus is given once, then the remembered state is forgotten so it is not applied again.
     */
    private void requestFocusView(View child) {
        child.requestFocus();
        clearSelectionFocusState();
    }

    /**
     * Second attempt after scrolling to the remembered position; if the child is still not bound,
     * focus is not tried again.
     */
    private void requestPreRotationFocusOn(AllAppsRecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager;
        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View selectedChild = layoutManager.findViewByPosition(mPreRotationAdapterPosition);
        if (selectedChild != null) {
            requestFocusView(selectedChild);
        }
    }

    /**
     * Resets the B-level translate layer's children: the search container is shown unless the
     * cluster view is showing, and the all-apps content gets full scale, alpha and visibility only
     * when shouldResetAllAppsContent allows.
     */
    private void resetBLevelAppsViewTranslateChilds(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view.getId() == R.id.search_container_all_apps) {
                if (this.mClusterAppsContainer != null && !this.mClusterAppsContainer.isCurViewShowCluster()) {
                    view.setVisibility(View.VISIBLE);
                }
            } else if (view.getId() == R.id.apps_view_translate && view instanceof ViewGroup) {
                ViewGroup translateViewGroup = (ViewGroup) view;

                if (translateViewGroup.getChildCount() > 0) {
                    View child = translateViewGroup.getChildAt(0);
                    if (child.getId() == R.id.all_apps_content) {
                        if (!shouldResetAllAppsContent()) {
                            continue;
                        }
                        child.setVisibility(View.VISIBLE);
                        child.setScaleX(1.0f);
                        child.setScaleY(1.0f);
                        child.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /**
     * Writes the stored touch slop into every holder's recycler view; onScrollUpEnd calls it last.
     */
    private void resetRecyclerViewSlop() {
        if (this.mAH != null && !this.mAH.isEmpty()) {
            for (AdapterHolder holder : this.mAH) {
                COUIRecyclerView recyclerView = holder.mRecyclerView;
                if (recyclerView != null) {
                    recyclerView.setCustomTouchSlop(this.mMinScrollSlop);
                }
            }
        }
    }

    /**
     * Clears the grid's selected views if its select view is showing, and removes the batch tip
     * view in any case.
     */
    private void resetSelectState() {
        if (getActiveRecyclerView() != null && getActiveRecyclerView().getAdapter() != null && getActiveRecyclerView()
                .getAdapter() instanceof LauncherAllAppsGridAdapter) {
            LauncherAllAppsGridAdapter gridAdapter = (LauncherAllAppsGridAdapter) getActiveRecyclerView().getAdapter();
            if (gridAdapter.isShowSelectedView()) {
                gridAdapter.clearSelectedViews();
            }
        }
        AllAppsBatchTipView.checkAndRemoveAllAppsBatchTipView(this.mActivityContext);
    }

    /**
     * Sets one holder's list visibility; a missing holder or list is skipped, and a changed value
     * is logged with its caller when info logging is on.
     */
    private void setRecyclerViewVisibility(int holderType, int visibility) {
        AdapterHolder adapterHolder = this.mAH.get(holderType);

        if (adapterHolder == null || adapterHolder.mRecyclerView == null) {
            return;
        }

        AllAppsRecyclerView recyclerView = adapterHolder.mRecyclerView;
        int oldVisibility = recyclerView.getVisibility();
        adapterHolder.mRecyclerView.setVisibility(visibility);

        if (LogUtils.isLoggableInfo() && oldVisibility != visibility) {
            StackTraceLogger.log(
                    androidx.recyclerview.widget.TwoValueLineStarter.startLine(
                            holderType,
                            visibility,
                            "setRecyclerViewVisibility holderType=",
                            ", visibility=",
                            ", caller:"),
                    5,
                    TAG);
        }
    }

    /**
     * Turns raw touches on the search list container into one click or scroll callback per
     * gesture. The listener returns true, so the container takes every event it is given.
     */
    private void setupSearchListContainerTouchListener() {
        this.mSearchListContainer.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.mIsClick = true;
                    this.mDownX = event.getX();
                    this.mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = Math.abs(event.getX() - this.mDownX);
                    float moveY = Math.abs(event.getY() - this.mDownY);
                    // Either axis beyond the slop makes the gesture a scroll: with a 24 px slop, a
                    // 30 px move turns the click off for the rest of the gesture.
                    if (moveX > this.mMinScrollSlop || moveY > this.mMinScrollSlop) {
                        this.mIsClick = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A 0 on either coordinate at ACTION_UP is read as no recorded down: nothing
                    // is dispatched and both are cleared.
                    if (this.mDownX == 0.0f || this.mDownY == 0.0f) {
                        this.mDownX = 0.0f;
                        this.mDownY = 0.0f;
                        break;
                    }
                    if (this.mIsClick) {
                        onSearchRecyclerViewClick();
                    } else {
                        onSearchRecyclerViewScroll();
                    }
                    this.mDownX = 0.0f;
                    this.mDownY = 0.0f;
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * True while the colour paged view exists and its first page has not loaded.
     */
    private boolean shouldAddUpdateFirstPageIdleHandler() {
        return this.mColorFilterPagedView != null && !this.mColorFilterPagedView.hasFirstPageLoaded();
    }

    /**
     * The content may be reset only when neither search nor colour mode is on, no floating view of
     * the given type is open and the cluster layout is not in its available state.
     */
    private boolean shouldResetAllAppsContent() {
        if (this.mHasEnterSearchMode) {
            return false;
        }
        if (this.mHasEnterColorMode) {
            return false;
        }

        if (AbstractFloatingView.getOpenView(
                this.mActivityContext,
                1073741824) != null) {
            return false;
        }
        OplusClusterLayout clusterLayout =
                getClusterLayout();
        if (clusterLayout != null && clusterLayout.isStateAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Only alphabetical sorting shows the scroller. Without tabs it shows on page 0 only; with
     * tabs the work manager decides, told whether page 1 is the target. getNextPage gives the page
     * the pager is heading to, so the answer holds during a snap.
     */
    private boolean shouldShowFastScroller() {
        int currentActivePage = getNextPage();
        boolean isAtAllAppsPage = currentActivePage == 0;
        boolean isAtCategoryPage = currentActivePage == 1;
        boolean showFastScroller = false;
        if (getAlphabeticalAppsList() != null && getAlphabeticalAppsList().getAppSortRule() == OplusAlphabeticalAppsList.DRAWER_APP_SORT_BY_ALPHABETICAL) {
            showFastScroller = (!this.mUsingTabs && isAtAllAppsPage)
                    || (this.mUsingTabs
                    && !this.mWorkManager.shouldHideFastScroller(isAtCategoryPage));
        }
        return showFastScroller;
    }

    /**
     * Rebinds the rows of the category list that can show this app: the suggestion row and the row
     * of the app's stored or recommended category. Positions with no bound view in the active
     * list's layout manager are skipped.
     */
    private void syncSelectionForApp(AppInfo item) {
        if (item == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = null;
        if (getActiveRecyclerView() != null) {
            layoutManager = getActiveRecyclerView().getLayoutManager();
        }
        if (layoutManager == null) {
            return;
        }
        String category = LauncherAssetManager.getInstance(this.mActivityContext)
                .getUserDbOrRecommendedCategoryType(item.getTargetPackage(), item.getTargetComponent());
        for (int i = 0; i < this.mAH.get(2).adapter.getItemCount(); i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view instanceof OplusCategoryLayout) {
                String categoryType = ((OplusCategoryLayout) view).categoryType;
                if (Objects.equals(categoryType, CategoryType.TYPE_SUGGESTION.getAliasName())
                        || Objects.equals(categoryType, category)) {
                    this.mAH.get(2).adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * If the keyboard is visible, takes control of its insets animation with a 100 ms duration and
     * hands it to a listener built with the same 100; without a controller nothing happens.
     */
    private void tryHideImeQuickly() {
        if (getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "tryHideImeQuickly");
            }
            WindowInsetsController controller = getWindowInsetsController();
            if (controller != null) {
                controller.controlWindowInsetsAnimation(
                        WindowInsets.Type.ime(),
                        100,
                        null,
                        null,
                        new SimpleImeAnimationControlListener(100));
            }
        }
    }

    /**
     * Fades the fast scroller in at a scroll end and out elsewhere, one 200 ms fade at a time. It
     * returns early during a scroll-up (before recording offsets), for any sort rule other than 0,
     * without a scroller, or in or entering colour mode.
     */
    @Override
    public void animateFastScroller(int verticalOffset, int totalScrollRange) {
        if (this.mIsInScrollingUp) {
            return;
        }
        this.mCurScroll = verticalOffset;
        this.mWidth = totalScrollRange;
        if (getAlphabeticalAppsList() != null && getAlphabeticalAppsList().getAppSortRule() != 0) {
            return;
        }
        View fastScroller = this.mScrollHelper.getFastScroller();
        if (fastScroller == null) {
            return;
        }
        if (hasEnterColorMode() || isEnterColorModeAnimationRunning()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "animateFastScroller, entering color mode. return.");
            }
            return;
        }
        float toAlpha = 0.0f;
        boolean isScrollAtEnd;
        // With tabs, the scroller counts as at an end within 2 px of either limit; without tabs
        // only at the start, which in RTL is the far limit. Example: with range 300, offset 298 is
        // an end and offset 297 is not.
        if (showTabs()) {
            isScrollAtEnd = verticalOffset <= 0
                    || verticalOffset >= totalScrollRange - 2;
        } else {
            boolean isRtl = Utilities.isRtl(getResources());
            if (isRtl) {
                isScrollAtEnd = verticalOffset >= totalScrollRange - 2;
            } else {
                isScrollAtEnd = verticalOffset <= 0;
            }
        }
        if (isScrollAtEnd) {
            toAlpha = 1.0f;
        }
        boolean isPageScrolling = isPageInTouch();
        // While the pager is being dragged, a fade-in becomes a fade-out and the swap is recorded.
        if (Float.compare(toAlpha, 1.0f) == 0 && isPageScrolling) {
            this.mIsChangeForMoveEvent = true;
            toAlpha = 0.0f;
        }
        if (shouldShowFastScroller() || this.mIsInAlphaAnimating) {
            ViewPropertyAnimator animator = fastScroller.animate();
            // A running fade toward the same target is left alone; one toward the other target is
            // cancelled and replaced.
            if (this.mIsInAlphaAnimating) {
                if (this.mFinalToValue == toAlpha) {
                    return;
                } else {
                    animator.cancel();
                }
            }
            // Already at the target alpha, so there is nothing to animate.
            if (fastScroller.getAlpha() == toAlpha) {
                return;
            }
            this.mFinalToValue = toAlpha;
            // The view is made visible before a fade-in; after a fade-out ends it goes GONE.
            if (toAlpha == 1.0f) {
                LogUtils.d(TAG, "fastscroller is visible");
                fastScroller.setVisibility(View.VISIBLE);
            }
            animator
                    .setDuration(200)
                    .alpha(toAlpha)
                    .setInterpolator(new COUIMoveEaseInterpolator())
                    .setListener(
                            new AnimatorListenerAdapter() {
                                // On cancel the scroller jumps to mFinalToValue and the animating
                                // flag drops, so the next call starts from a settled alpha.
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animator.setListener(null);
                                    fastScroller.setAlpha(OplusLauncherAllAppsContainerView.this.mFinalToValue);
                                    OplusLauncherAllAppsContainerView.this.mIsInAlphaAnimating = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animator.setListener(null);
                                    OplusLauncherAllAppsContainerView.this.mIsInAlphaAnimating = false;
                                    if (OplusLauncherAllAppsContainerView.this.mFinalToValue == 0.0f) {
                                        fastScroller.setVisibility(View.GONE);
                                    }
                                    OplusLauncherAllAppsContainerView.this.mScrollHelper
                                            .updateFastScrollerVisibility();
                                }
                            })
                    .start();
            this.mIsInAlphaAnimating = true;
        } else {
            fastScroller.setAlpha(1.0f);
            fastScroller.setVisibility(View.GONE);
        }
    }

    /**
     * Cross-fades the all-apps content and the search list when the keyboard shows or hides, and
     * the fast scroller as well when search mode is entered or left. Springs for this run are
     * collected in mSearchAnimations, and each gets v() once all are built; an immediate hide sets
     * final values directly instead.
     */
    @Override
    public void animateForSearch(boolean showIme, Function0<kotlin.Unit> onAnimationEnd,
            TranslateInsetsAnimationCallback callback, boolean immediate) {
        // A second show while already in search mode is ignored.
        if (showIme && this.mHasEnterSearchMode) {
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            androidx.room.BooleanInfoLogAndAppender.logInfo(TAG,
                    LogMessageBuilder.build("animateForSearch showIme= ", showIme, ", immediate=",
                            immediate, " mHasEnterSearchMode="),
                    this.mHasEnterSearchMode);
        }
        // Showing search ends any category folder close animation at once.
        if (showIme) {
            cancelFolderClosingAnimIfNeed();
        }
        // The fast scroller only takes part when search mode is entered or left.
        boolean isSearchModeChanging = showIme || this.mHasEnterSearchMode;
        this.mHasEnterSearchMode = showIme;
        // The previous run's springs go through cancelSearchAnimations, and the list is emptied
        // before this run's springs are added.
        cancelSearchAnimations();
        this.mSearchAnimations.clear();
        View contentView = findViewById(R.id.all_apps_content);
        COUITouchSearchView fastScroller = this.mScrollHelper.getFastScroller();
        // A missing content view, scroller or search list stops here, after the mode flag has
        // already been updated.
        if (contentView == null || fastScroller == null || this.mSearchListContainer == null) {
            return;
        }
        // The work manager's visibility follows the opposite of showIme.
        this.mWorkManager.updateCurrentVisibility(!showIme);
        // The immediate hide is skipped while colour mode or a category folder is open.
        if (!showIme && immediate) {
            if (!hasEnterColorMode() && AbstractFloatingView.getAnyCategory(this.mActivityContext) == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "animateForSearch hide immediate");
                }
                // The immediate path sets final visibility and alpha, then runs both end callbacks
                // synchronously and returns before any spring is built.
                contentView.setVisibility(View.VISIBLE);
                contentView.setAlpha(1.0f);
                if (isSearchModeChanging && shouldShowFastScroller()) {
                    fastScroller.setVisibility(View.VISIBLE);
                    fastScroller.setAlpha(1.0f);
                }
                this.mSearchListContainer.setAlpha(0.0f);
                this.mSearchListContainer.setVisibility(View.GONE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.invoke();
                }
                if (callback != null && callback.getSearchViewAnimationOnEnd() != null) {
                    callback.getSearchViewAnimationOnEnd().invoke();
                }
                return;
            }
            LogUtils.i(TAG, "animateForSearch hide immediate, in colormode or category folder opened. return");
            return;
        }
        // On a hide, the insets callback's pending callbacks are removed first.
        if (callback != null && !showIme) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "animateForSearch, removeCallbacks");
            }
            callback.removeCallbacks();
        }
        // Direction decides the targets: showing fades content to 0 and the list to 1. The value
        // passed to the content spring's force is 0.15 on show and 0.2 on hide, and the list uses
        // the reverse pair.
        float contentResponse = showIme ? 0.15f : 0.2f;
        float contentToAlpha = showIme ? 0.0f : 1.0f;
        // On hide the content is made visible before it fades in, unless the colour mode entry
        // animation is running; the scroller too, when search mode is changing and it should be
        // shown.
        if (contentToAlpha == 1.0f) {
            if (this.mBackgroundAnimationManager == null
                    || !this.mBackgroundAnimationManager.isIsEnterColorModeAnimRunning()) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (isSearchModeChanging && shouldShowFastScroller()) {
                fastScroller.setVisibility(View.VISIBLE);
            }
        }
        // A content spring is built only if the content's alpha differs from the target. The
        // content uses a hardware layer meanwhile, and the spring's callback drops the layer and
        // hides the content when the target was 0.
        if (contentView.getAlpha() != contentToAlpha) {
            COUISpringAnimation contentAnimation =
                    new COUISpringAnimation(contentView, COUIDynamicAnimation.z, contentToAlpha);
            COUISpringForce contentForce = contentAnimation.A;
            contentForce.a(0.0f);
            contentForce.d(contentResponse);
            contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            contentAnimation.a((animation, canceled, value, velocity) -> {
                if (contentToAlpha == 0.0f) {
                    contentView.setVisibility(View.INVISIBLE);
                }
                contentView.setLayerType(View.LAYER_TYPE_NONE, null);
            });
            this.mSearchAnimations.add(contentAnimation);
        }
        // The scroller spring is added only when search mode is changing and the colour mode entry
        // animation is not running; its callback hides the scroller after a fade to 0.
        if (fastScroller.getAlpha() != contentToAlpha && isSearchModeChanging && !isEnterColorModeAnimationRunning()) {
            COUISpringAnimation fastScrollerAnimation =
                    new COUISpringAnimation(fastScroller, COUIDynamicAnimation.z, contentToAlpha);
            COUISpringForce fastScrollerForce = fastScrollerAnimation.A;
            fastScrollerForce.a(0.0f);
            fastScrollerForce.d(contentResponse);
            fastScrollerAnimation.a((animation, canceled, value, velocity) -> hideSearchViewOnAnimationEndBody(
                    contentToAlpha, fastScroller, animation, canceled, value, velocity));
            this.mSearchAnimations.add(fastScrollerAnimation);
        }
        // On show the list is made visible at alpha 0 first, so it fades in from transparent.
        if (this.mSearchListContainer.getVisibility() != View.VISIBLE && showIme) {
            this.mSearchListContainer.setVisibility(View.VISIBLE);
            this.mSearchListContainer.setAlpha(0.0f);
        }
        float searchListToAlpha = showIme ? 1.0f : 0.0f;
        float searchListResponse = showIme ? 0.2f : 0.15f;
        COUISpringAnimation searchListAnimation =
                new COUISpringAnimation(this.mSearchListContainer, COUIDynamicAnimation.z, searchListToAlpha);
        COUISpringForce searchListForce = searchListAnimation.A;
        searchListForce.a(0.0f);
        searchListForce.d(searchListResponse);
        // On hide, the list's callback runs the end callbacks only when not canceled, so a hide
        // cut short by a new show never reports completion.
        if (!showIme) {
            searchListAnimation.a((animation, canceled, value, velocity) -> {
                if (!canceled) {
                    this.mSearchListContainer.setVisibility(View.GONE);
                    if (onAnimationEnd != null) {
                        onAnimationEnd.invoke();
                    }
                    if (callback != null && callback.getSearchViewAnimationOnEnd() != null) {
                        callback.getSearchViewAnimationOnEnd().invoke();
                    }
                }
            });
        }
        this.mSearchAnimations.add(searchListAnimation);
        for (COUISpringAnimation searchAnimation : this.mSearchAnimations) {
            searchAnimation.v();
        }
    }

    @Override
    public void applyRvContainerMargin() {
        if (this.mRvContainer != null && !OplusBlurProperties.isSupportDrawerBlur()) {
            LogUtils.d(TAG, "applyRvContainerMargin");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mRvContainer
                    .getLayoutParams();
            if (DisplayController.INSTANCE.get(this.mActivityContext).isInThreeButtonMode()) {
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_category_rv_margin_bottom_three_button);
            } else {
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_category_rv_margin_bottom_gesture);
            }
        }
    }

    @Override
    public void applySearchContainerPadding() {
        LogUtils.d(TAG, "applySearchContainerPadding");
        View searchContainer = findViewById(R.id.search_container_all_apps);
        if (searchContainer != null) {
            if (DisplayController.INSTANCE.get(this.mActivityContext).isInThreeButtonMode()) {
                searchContainer.setPadding(0, 0, 0, getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_category_search_container_padding_bottom_three_button));
            } else {
                searchContainer.setPadding(0, 0, 0, getResources()
                        .getDimensionPixelSize(R.dimen.all_apps_category_search_container_padding_bottom_gesture));
            }
        }
    }

    @Override
    public boolean canRefreshPredictedDataAfterAnimEnd() {
        return this.mCanRefreshPredictedData;
    }

    /**
     * Leaves mSearchAnimations as it is; animateForSearch empties the list right after calling
     * this.
     */
    public void cancelSearchAnimations() {
        for (COUISpringAnimation searchAnimation : this.mSearchAnimations) {
            searchAnimation.c();
        }
    }

    /**
     * In ALL_APPS, a down the parent did not consume is claimed only when it falls outside the box
     * from the list's left edge to the scrollbar's right edge (mirrored in RTL) and from the
     * search container's top to the list's bottom. Example: with the box spanning x 40 to 1040, a
     * down at x 20 returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.d(TAG, "onTouchEvent, ev == null, return false");
            return false;
        }
        boolean isTouchEventConsumed = super.onTouchEvent(ev);
        if (!isTouchEventConsumed && (this.mActivityContext.isInState(LauncherState.ALL_APPS)
                && ev.getAction() == MotionEvent.ACTION_DOWN)) {
            float x = ev.getX();
            float y = ev.getY();
            boolean isRtl = Utilities.isRtl(getResources());
            AllAppsRecyclerView activeRecyclerView = getActiveRecyclerView();
            float left = (isRtl ? activeRecyclerView.getScrollbar() : activeRecyclerView).getLeft();
            float right = (isRtl ? getActiveRecyclerView() : getActiveRecyclerView().getScrollbar()).getRight();
            float top = this.mSearchContainer.getTop();
            float bottom = getActiveRecyclerView().getBottom();
            return x < left || x > right || y < top || y > bottom;
        }
        return isTouchEventConsumed;
    }

    /**
     * Cancels the mode change animation and, if the search box width animation is still running,
     * tells the layout to skip its colour page update.
     */
    public void cancelColorFilterModeChangeAnim() {
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.cancelColorFilterModeChangeAnim();
        }
        if (this.mColorFilterContainerLayout != null && this.mColorFilterContainerLayout.isColorFilterExpandAnimRunning()) {
            this.mColorFilterContainerLayout.setShouldSkipColorPagedViewUpdate(true);
        }
    }

    public void cancelDeferredCategoryTabVisibilityAfterIdle() {
        removeCallbacks(this.mApplyCategoryTabVisibilityAfterIdle);
    }

    /**
     * A folder caught in its close animation is finished at once instead.
     */
    public void cancelFolderClosingAnimIfNeed() {
        CategoryFolder folder = AbstractFloatingView.getAnyCategory(this.mActivityContext);
        if (folder != null && folder.isAnimateClosing()) {
            folder.setAnimateClosing(false);
            folder.closeComplete(true);
        }
    }

    public void cancelFolderSearchRelatedAnimAndResetToClosedState() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "cancelFolderSearchRelatedAnimAndResetToClosedState");
        }
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.cancelFolderCloseSearchRelatedAnimAndResetToClosedState();
        }
    }

    /**
     * With drawer categories, when the target differs from the current page, holder 0 is hidden
     * for page 2 and shown otherwise, holder 2 the opposite, and the pager snaps without
     * animation. The tab view switches in either case.
     */
    public void changeToMainPageWhenSupportCategory(int nextPage) {
        if (FeatureOption.isNeedShowDrawerCategory()) {
            if (this.mViewPager != null && getCurrentPage() != nextPage) {
                setRecyclerViewVisibility(
                        0,
                        nextPage == ITEM_SETTING ? View.GONE : View.VISIBLE);
                setRecyclerViewVisibility(
                        ITEM_SETTING,
                        nextPage == ITEM_SETTING ? View.VISIBLE : View.GONE);
                this.mViewPager.snapToPageImmediately(nextPage);
                if (this.mScrollHelper != null) {
                    this.mScrollHelper.updateFastScrollerVisibility();
                }
            }
            if (getCategoryTabView() != null) {
                getCategoryTabView().switchTabByPageId(nextPage);
            }
        }
    }

    /**
     * Empties the selection and enables the tabs again; clearSelectlist below does only the first
     * part.
     */
    @Override
    public void clearSelectData() {
        if (this.mSelectedViewList != null && this.mSelectedViewList.size() > 0) {
            this.mSelectedViewList.clear();
        }
        changeTabViewStatus(true);
    }

    public void clearSelectlist() {
        if (this.mSelectedViewList != null && this.mSelectedViewList.size() > 0) {
            this.mSelectedViewList.clear();
        }
    }

    /** Lets the tabs be used (or not, while apps are being selected). */
    private void changeTabViewStatus(boolean enable) {
        disableTabView(!enable);
    }

    /** The tab bar of the all apps and category pages: the one of the category tab header. */
    public OplusCategoryTabView getCategoryTabView() {
        View tabView = findViewById(R.id.category_tabView);
        return tabView instanceof OplusCategoryTabView ? (OplusCategoryTabView) tabView : null;
    }

    /**
     * Enables or disables the menu button, the category tabs and their long-press together, and
     * lets the background manager animate the change.
     */
    @Override
    public void disableTabView(boolean isDisable) {
        View menuView = findViewById(R.id.all_apps_menu);
        if (menuView != null) {
            menuView.setEnabled(!isDisable);
        }
        if (getCategoryTabView() != null) {
            getCategoryTabView().setLongClickEnabled(!isDisable);
            getCategoryTabView().setEnabled(!isDisable);
        }
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.disableTabWithAnim(isDisable);
        }
    }

    public void dismissPopupWindow() {
        if (this.mPopupWindow != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "mPopupWindow dismiss");
            }
            this.mPopupWindow.dismiss();
        }
    }

    /**
     * The parent's dispatch runs first; the search lift is then computed from the incoming insets
     * rather than the returned ones, and the search list margin is refreshed.
     */
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets newInsets = super.dispatchApplyWindowInsets(insets);
        applySearchContainerTranslateY(insets);
        layoutSearchRecyclerview();
        return newInsets;
    }

    @Override
    public void dispatchWindowInsetsAnimationEnd(WindowInsetsAnimation animation) {
        this.mIsInWindowInsetsAnimation = false;
        super.dispatchWindowInsetsAnimationEnd(animation);
    }

    /**
     * Marks an insets animation as running for applySearchContainerTranslateY; the end dispatch
     * above clears it.
     */
    @Override
    public void dispatchWindowInsetsAnimationPrepare(WindowInsetsAnimation animation) {
        this.mIsInWindowInsetsAnimation = true;
        super.dispatchWindowInsetsAnimationPrepare(animation);
    }

    /**
     * Enters colour mode: ends a running app close transition, shows the colour paged view, loads
     * or refreshes its pages, sets page alphas, selects sub-button 0 and starts the mode change
     * animation.
     */
    @Override
    public void enterColorMode() {
        if (this.mActivityContext instanceof BaseQuickstepLauncher) {
            BaseQuickstepLauncher baseQuickstepLauncher = (BaseQuickstepLauncher) this.mActivityContext;
            if (baseQuickstepLauncher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                baseQuickstepLauncher.getAppTransitionManager().endAppTransition(false, null);
            }
        }

        // Whether the paged view was already visible decides below whether the first page starts
        // transparent.
        boolean colorPagedViewPreviouslyVisible = this.mColorFilterPagedView.getVisibility() == View.VISIBLE;
        if (!colorPagedViewPreviouslyVisible) {
            this.mColorFilterPagedView.setVisibility(View.VISIBLE);
            this.mColorFilterPagedView.setAlpha(1.0f);
        }

        // An uninitialised view loads its first page; an initialised one whose apps finished
        // updating scrolls every page to the top and updates again.
        if (!this.mColorFilterPagedView.hasInitComplete()) {
            this.mColorFilterPagedView.updateFirstPageIfNeed();
        } else if (this.mColorFilterPagedView.isAppsUpdatedCompleted()) {
            this.mColorFilterPagedView.scrollAllColorFilterPagesToTop();
            this.mColorFilterPagedView.onAppsUpdated();
        }

        // Only when the view was just shown does the first page start at alpha 0, so the mode
        // animation can reveal it; the later pages are always set opaque.
        if (!colorPagedViewPreviouslyVisible
                && this.mColorFilterPagedView.getChildCount() > 0) {
            View firstPage = this.mColorFilterPagedView.getChildAt(0);
            firstPage.setAlpha(0.0f);
        }

        int totalPages = this.mColorFilterPagedView.getChildCount();
        if (totalPages > 1) {
            for (int i = 1; i < totalPages; i++) {
                View page = this.mColorFilterPagedView.getChildAt(i);
                page.setAlpha(1.0f);
            }
        }

        this.mHasEnterColorMode = true;
        this.mColorFilterContainerLayout.endSearchWidthWithColorFilterAnim();
        // The paged view takes part in the animation only when the sort rule is 0.
        boolean shouldAnimateColorFilterPagedView = getDrawAppSortRule(this.mContext) == 0;
        this.mColorFilterContainerView.setSelectedSubButtonIndex(
                0,
                false,
                true,
                false,
                true,
                true
        );
        this.mBackgroundAnimationManager.startColorFilterModeChangeAnim(
                true,
                shouldAnimateColorFilterPagedView,
                false
        );
    }

    /**
     * Leaves colour mode, either through the mode animation or at once. The flag is cleared first,
     * and a running app close transition is ended unless its only targets are panorama tasks.
     */
    @Override
    public void exitColorMode(
            boolean isNeedPlayExitModeAnim,
            boolean colorFilterPagedViewLoadFinished) {
        boolean isExitingWithColorPage;

        this.mHasEnterColorMode = false;
        if (this.mActivityContext instanceof BaseQuickstepLauncher) {
            BaseQuickstepLauncher baseQuickstepLauncher =
                    (BaseQuickstepLauncher) this.mActivityContext;
            if (baseQuickstepLauncher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                AnimationRecord record = baseQuickstepLauncher.getAppTransitionManager().getRecentAnimRecord();
                if (record == null || !PanoramaUtil.isOnlyPanoramaTasks(record.getTargets())) {
                    baseQuickstepLauncher.getAppTransitionManager().endAppTransition(false, null);
                }
            }
        }

        if (this.mColorFilterContainerLayout != null) {
            this.mColorFilterContainerLayout.unregisterColorPagesAsyncTraceListener();
            this.mColorFilterContainerLayout.endSearchWidthWithColorFilterAnim();
        }

        isExitingWithColorPage = getDrawAppSortRule(this.mContext) == 0;
        // Animated exit: the mode animation plays while the button bar collapses without its
        // callback and the search layout runs only its collapse animation.
        if (isNeedPlayExitModeAnim) {
            this.mBackgroundAnimationManager.startColorFilterModeChangeAnim(
                    false,
                    isExitingWithColorPage,
                    colorFilterPagedViewLoadFinished
            );
            this.mColorFilterContainerView.changeStateToCollapsedWithoutCallback();
            if (this.mColorFilterContainerLayout != null) {
                this.mColorFilterContainerLayout.executeCollapseAnimationOnly();
            }
        } else {
            this.mColorFilterPagedView.clearAllPages();
            this.mColorFilterPagedView.setVisibility(View.GONE);
            if (this.mContentView != null) {
                this.mContentView.setVisibility(View.VISIBLE);
                this.mContentView.setAlpha(1.0f);
            }
            if (isExitingWithColorPage && this.mScrollHelper != null
                    && this.mScrollHelper.getFastScroller() != null) {
                this.mScrollHelper.updateFastScrollerVisibility();
                if (this.mScrollHelper.getFastScroller().getVisibility() == View.VISIBLE) {
                    this.mScrollHelper.getFastScroller().setAlpha(1.0f);
                }
            }
            if (this.mColorFilterContainerLayout != null) {
                this.mColorFilterContainerLayout.resetColorFilter(true);
            }
            AllAppsSearchBar searchBox = findViewById(R.id.search_box_input);
            if (searchBox != null
                    && searchBox.getVisibility() != View.VISIBLE) {
                searchBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder 0 when there is no pager or the personal tab is active; otherwise holder 1 with tabs
     * and holder 2 without.
     */
    public BaseAllAppsAdapter<?> getActiveAdapter() {
        if (this.mViewPager == null || isPersonalTab()) {
            return this.mAH.get(0).adapter;
        }
        return this.mUsingTabs
                ? this.mAH.get(CATEGORY_TAB_PAGED_INDEX).adapter
                : this.mAH.get(ITEM_SETTING).adapter;
    }

    @Override
    public AllAppsRecyclerView getActiveColorRecyclerView() {
        if (this.mColorFilterPagedView != null) {
            return this.mColorFilterPagedView.getActiveRecyclerView();
        }
        return null;
    }

    /**
     * Same selection rule as getActiveAdapter, returning the holder's list.
     */
    @Override
    public AllAppsRecyclerView getActiveRecyclerView() {
        if (this.mViewPager == null || isPersonalTab()) {
            return this.mAH.get(0).mRecyclerView;
        }
        return this.mUsingTabs
                ? this.mAH.get(CATEGORY_TAB_PAGED_INDEX).mRecyclerView
                : this.mAH.get(ITEM_SETTING).mRecyclerView;
    }

    /** Writes the drawer items shown now whose icon is a fancy (animated) drawable. */
    public void dumpDrawerFancyIconsToPrintWriter(java.io.PrintWriter writer, String prefix) {
        writer.println(prefix + "Drawer fancy icons:");
        AllAppsRecyclerView recyclerView = getActiveRecyclerView();
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof BubbleTextView
                    && ((BubbleTextView) child).originFancyDrawable != null) {
                writer.println(prefix + "\t" + child.getTag());
            }
        }
    }

    /**
     * Non-null only while the search list container is visible and holder 3 has a list; many
     * methods here use it as the test for a showing search list.
     */
    @Override
    public AllAppsRecyclerView getActiveSearchRecyclerView() {
        if (this.mSearchListContainer != null
                && this.mSearchListContainer.getVisibility() == View.VISIBLE
                && getSearchAdapterHolder() != null
                && getSearchAdapterHolder().mRecyclerView != null) {
            return getSearchAdapterHolder().mRecyclerView;
        }
        return null;
    }

    /**
     * The animated search holder gets the search adapter with its extra true flag, the plain
     * search holder the search adapter, and every other holder the grid adapter.
     */
    @Override
    public BaseAllAppsAdapter getAdapter(
            AlphabeticalAppsList<Launcher> appsList, BaseAdapterProvider[] adapterProviders,
            boolean isSearch, boolean isSearchAnimate) {
        if (isSearchAnimate) {
            return new OplusAllAppsSearchAdapter(
                    this.mActivityContext, getLayoutInflater(), appsList, adapterProviders, true);
        }
        if (isSearch) {
            return new OplusAllAppsSearchAdapter(
                    this.mActivityContext, getLayoutInflater(), appsList, adapterProviders);
        }
        return new LauncherAllAppsGridAdapter(
                this.mActivityContext, getLayoutInflater(), appsList, adapterProviders);
    }

    /**
     * Null when there is no colour paged view.
     */
    @Override
    public List<OplusAllAppsRecyclerView> getAllColorRecyclerView() {
        if (this.mColorFilterPagedView != null) {
            return this.mColorFilterPagedView.getAllRecyclerView();
        }
        return null;
    }

    /**
     * Always the launcher's alphabetical list, with false as its last argument.
     */
    @Override
    public AlphabeticalAppsList getAppsList(
            Context context,
            AllAppsStore store,
            WorkAdapterProvider adapterProvider,
            boolean usingTabs,
            boolean hasWorkProfile) {
        return new LauncherAlphabeticalAppsList(
                context, store, adapterProvider, usingTabs, hasWorkProfile, false);
    }

    @Override
    public int getOffSetY() {
        return this.mBackgroundAnimationManager != null
                ? this.mBackgroundAnimationManager.getOffSetY()
                : 0;
    }

    @Override
    public AdapterHolder getSearchAdapterHolder() {
        return this.mAH.get(3);
    }

    @Override
    public AdapterHolder getSearchAdapterHolderForAnimate() {
        return this.mAH.get(4);
    }

    /**
     * Returns the live selection list, not a copy.
     */
    @Override
    public List<AppInfo> getSelectedViewList() {
        return this.mSelectedViewList;
    }

    /**
     * Starts the mode preload, builds the popup if needed and shows it unless it is already
     * showing. The entries are rebuilt just before each show, so the sort entry follows the
     * current page; with branch support the entry dots are refreshed first.
     */
    @Override
    public void handleManagerClick(View view) {
        LogUtils.i(TAG, "handleManagerClick");
        this.mLauncherModePreloader.startPreload(getContext());
        if (view != null && this.mPopupWindow == null) {
            initColorPopListWindowCreate();
        }
        if (view == null || this.mPopupWindow == null || this.mPopupWindow.isShowing()) {
            return;
        }
        if (BranchManager.INSTANCE.supportBranch()) {
            if (BranchManager.INSTANCE.refreshListDot(this.mItemList)) {
                this.mPopupWindow.setItemList(this.mItemList);
            }
        }
        ButtonGesturesStatisticsManager
                .getInstance().statsEventClickAllAppOperate(
                        ButtonGesturesStatisticsManager.DrawerOperate.MANAGE_BTN.ordinal());
        initColorPopListWindowData();
        this.mPopupWindow.show(view);
    }

    @Override
    public boolean hasEnterColorMode() {
        return this.mHasEnterColorMode;
    }

    @Override
    public boolean hasEnterSearchMode() {
        return this.mHasEnterSearchMode;
    }

    @Override
    public void hideGaussianBlurViewForFolder(
            View view, boolean withAlphaAnim, boolean isGaussianBlurEnabled) {
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.hideGaussianBlurViewForFolder(
                    view, withAlphaAnim, isGaussianBlurEnabled);
        }
    }

    @Override
    public void initColorPopListWindow() {
        initColorPopListWindowCreate();
    }

    /**
     * The rebound animation is off on level B animation configs.
     */
    @Override
    public boolean isDrawerReboundAnimationDisabled() {
        return LauncherAnimConfig.isLevelB();
    }

    @Override
    public boolean isEnterColorModeAnimationRunning() {
        if (this.mBackgroundAnimationManager != null) {
            return this.mBackgroundAnimationManager.isIsEnterColorModeAnimRunning();
        }
        return false;
    }

    @Override
    public boolean needShowCategoryTab() {
        return FeatureOption.isNeedShowDrawerCategory();
    }

    /** Whether the category tab is in use and its view is shown. */
    public boolean isShowingCategoryTab() {
        View categoryTab = findViewById(R.id.category_tab);
        return needShowCategoryTab() && categoryTab != null
                && categoryTab.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebinds the main list, holder 1 as well in profile-manage mode, and every colour page once
     * the first has loaded.
     */
    public void notifyAllPageView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "checkIsNeedRefresh notifyAllPageView updateShowAppName");
        }
        adapterNotify(this.mAH.get(0).adapter, this.mAH.get(0).mRecyclerView);
        if (ProvisionManager.getInstance().isProfileManage()) {
            adapterNotify(this.mAH.get(CATEGORY_TAB_PAGED_INDEX).adapter, this.mAH.get(CATEGORY_TAB_PAGED_INDEX).mRecyclerView);
        }
        if (this.mColorFilterPagedView != null && this.mColorFilterPagedView.hasFirstPageLoaded()) {
            this.mColorFilterPagedView.notifyAllColorFilterPages();
        }
    }

    /**
     * isChangeAppSortRule is true only during the parent's update and only if the rule changed:
     * old 0 and new 1 gives true, 1 and 1 gives false. The new rule is then remembered and the
     * flag cleared.
     */
    @Override
    public void notifyAppSortUpdateListener(int newAppSortRule) {
        getAlphabeticalAppsList().isChangeAppSortRule = this.mOldAppSortRule != newAppSortRule;
        super.notifyAppSortUpdateListener(newAppSortRule);
        this.mOldAppSortRule = newAppSortRule;
        getAlphabeticalAppsList().isChangeAppSortRule = false;
    }

    /**
     * Profile-manage mode forwards only real page changes. With category tabs the parent is never
     * told; instead tabs are shown if the panel is fully open (progress 0), the category list is
     * told when apps were not batch-loaded, and an empty category page is relaid out. The page is
     * recorded in every case.
     */
    @Override
    public void onActivePageChanged(int currentActivePage) {
        if (ProvisionManager.getInstance().isProfileManage()) {
            if (currentActivePage != this.mCurrentActivePage) {
                super.onActivePageChanged(currentActivePage);
            }
        } else if (needShowCategoryTab()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.i(TAG, "ignore onActivePageChanged in launcher all app page");
            }
            if (this.mActivityContext.getAllAppsController() != null
                    && this.mActivityContext.getAllAppsController().getProgress() == 0.0f) {
                updateCategoryTabVisibility(true, false);
            }
            if (AllAppsLoaderHelper.isNotBatchLoad(this.mAllAppsStore)) {
                AlphabeticalAppsList<Launcher> appsList = getAppsForCategory();
                if (appsList instanceof OplusAlphabeticalAppsList) {
                    ((OplusAlphabeticalAppsList) appsList).onAppsUpdatedWhenBatchEndNotLoad();
                }
            }
            if (currentActivePage == CATEGORY_TAB_PAGED_INDEX) {
                refreshCategoryPageIfEmpty();
            }
        }
        this.mCurrentActivePage = currentActivePage;
    }

    @Override
    public void onApplyButtonClicked() {
        exitSelectMode();
    }

    /**
     * Registers the state listener, clears a stale search query, joins multi-window notices and
     * async tracing, and creates the background manager and preloader; onDetachedFromWindow undoes
     * the registrations.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mStateListener =
                new StateManager.StateListener<LauncherState>() {
                    @Override
                    public void onStateTransitionStart(LauncherState toState) {
                        // Leaving a stable ALL_APPS for OVERVIEW closes popups at once and hides
                        // the keyboard; any search focus is cleared and the up arrow is told that
                        // a page transition began.
                        if (toState == LauncherState.OVERVIEW) {
                            if (OplusLauncherAllAppsContainerView.this.mActivityContext
                                    .getStateManager().getCurrentStableState()
                                    == LauncherState.ALL_APPS
                                    && OplusLauncherAllAppsContainerView.this.mActivityContext.isOplusLauncher()) {
                                if (OplusPopupContainerWithArrow.getPopupContainer(
                                        OplusLauncherAllAppsContainerView.this.mActivityContext)
                                        != null) {
                                    OplusPopupContainerWithArrow.closeOpenContainerImmediately(
                                            (com.android.launcher.Launcher)
                                                    OplusLauncherAllAppsContainerView.this.mActivityContext);
                                }
                                OplusLauncherAllAppsContainerView.this.mActivityContext.hideKeyboard();
                            }
                            if (OplusLauncherAllAppsContainerView.this.mActivityAppsSearchContainerLayout
                                    .isSearchEditHasFocus()) {
                                OplusLauncherAllAppsContainerView.this.mActivityAppsSearchContainerLayout
                                        .clearSearchEditFocus();
                            }
                            UpArrowHelper.INSTANCE.onPageBeginTransitionForUpArrow();
                        } else if (toState == LauncherState.TOGGLE_BAR) {
                            if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                                UpArrowHelper.INSTANCE.readyGoToToggleBarState();
                            }
                        } else if (toState == LauncherState.NORMAL) {
                            if (OplusLauncherAllAppsContainerView.this.mActivityAppsSearchContainerLayout
                                    .isSearchEditHasFocus()) {
                                OplusLauncherAllAppsContainerView.this.mActivityAppsSearchContainerLayout
                                        .clearSearchEditFocus();
                            }
                            OplusLauncherAllAppsContainerView.this.mIsInTranslate = true;
                            OplusLauncherAllAppsContainerView.this.invalidateOutline();
                        } else if (toState == LauncherState.ALL_APPS) {
                            OplusLauncherAllAppsContainerView.this.onAllAppsStateTransitionStart();
                            if (OplusLauncherAllAppsContainerView.this.mActivityAppsSearchContainerLayout instanceof LauncherAppsSearchContainerLayout
                                    && OplusLauncherAllAppsContainerView.this.getMainAdapter()
                                    .getAllAppsDividerItemView()
                                    != null) {
                                ((LauncherAppsSearchContainerLayout)
                                        OplusLauncherAllAppsContainerView.this
                                                .mActivityAppsSearchContainerLayout)
                                        .resetQueryHint();
                            }
                        } else if (toState == LauncherState.SPRING_LOADED) {
                            if (OplusLauncherAllAppsContainerView.this.mActivityContext instanceof StatefulActivity
                                    && (((StatefulActivity) OplusLauncherAllAppsContainerView.this.mActivityContext)
                                    .getStateManager()
                                    != null)
                                    && (((StatefulActivity) OplusLauncherAllAppsContainerView.this.mActivityContext)
                                    .getStateManager()
                                    .getStateManagerInjector()
                                    .getBackState()
                                    == LauncherState.ALL_APPS)) {
                                OplusLauncherAllAppsContainerView.this.mIsInTranslate = true;
                                OplusLauncherAllAppsContainerView.this.invalidateOutline();
                            }
                            if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                                UpArrowHelper.INSTANCE.onShowPageIndicator();
                            }
                        }
                    }

                    @Override
                    public void onStateTransitionComplete(LauncherState toState) {
                        // On completion in ALL_APPS the fast scroller is recomputed and the toggle
                        // bar hidden; in NORMAL the up arrow shows.
                        if (toState == LauncherState.ALL_APPS) {
                            OplusLauncherAllAppsContainerView.this.mScrollHelper.updateFastScrollerVisibility();
                            if (OplusLauncherAllAppsContainerView.this
                                            .mActivityContext
                                    instanceof com.android.launcher.Launcher) {
                                com.android.launcher.Launcher mLauncher =
                                        (com.android.launcher.Launcher) OplusLauncherAllAppsContainerView.this.mActivityContext;
                                if (mLauncher.getToggleBarManager() != null) {
                                    mLauncher.getToggleBarManager().setToggleBarVisible(false);
                                }
                            }
                        } else if (toState == LauncherState.NORMAL) {
                            if (UpArrowHelper.INSTANCE.isEnableUpArrow()) {
                                UpArrowHelper.INSTANCE.onShowUpArrow();
                            }
                        }
                        // Every completed transition ends translating mode, redraws the outline
                        // and refreshes the background colour.
                        OplusLauncherAllAppsContainerView.this.mIsInTranslate = false;
                        OplusLauncherAllAppsContainerView.this.invalidateOutline();
                        OplusLauncherAllAppsContainerView.this.refreshBackgroundColor();
                        // Guide animations resume only when NORMAL is reached from ALL_APPS.
                        if (toState == LauncherState.NORMAL
                                && OplusLauncherAllAppsContainerView.this.mActivityContext
                                instanceof com.android.launcher.Launcher
                                && OplusLauncherAllAppsContainerView.this.mActivityContext
                                .isFromState(LauncherState.ALL_APPS)) {
                            DrawerGuideManager.INSTANCE.resumeAllAnim();
                        }
                    }
                };
        this.mActivityContext.getStateManager().addStateListener(this.mStateListener);
        resetSearchIfNessary();
        this.mActivityContext.addMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
        getAppsStore().registerAsyncTraceListener();
        this.mBackgroundAnimationManager = new BackgroundAnimationManager(this);
        this.mLauncherModePreloader = new LauncherModePreloader();
    }

    /**
     * A blur switch closes any open category folder without animation, rebinds adapters, resets
     * the search list and the category page, and relays out the colour views. Outside ALL_APPS the
     * tabs are hidden and the search box and colour buttons made transparent.
     */
    @Override
    public void onBlurEnableStateChanged(boolean enable) {
        AbstractFloatingView openFolder = AbstractFloatingView.getAnyCategory(this.mActivityContext);
        if (openFolder != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "close open categoryFolder for blur state change");
            }
            openFolder.close(false);
        }

        rebindAdapters(true);
        if (this.mActivityContext
                .getStateManager()
                .getState()
                != LauncherState.ALL_APPS) {
            updateCategoryTabVisibility(false, false);
        }
        layoutSearchRecyclerview();
        AdapterHolder holder = this.mAH.get(3);
        AllAppsRecyclerView searchRv = holder.mRecyclerView;
        if (searchRv instanceof OplusAllAppsRecyclerView) {
            ((OplusAllAppsRecyclerView) searchRv).resetFadeParams();
        }
        if (FeatureOption.isNeedShowDrawerCategory()) {
            resetToMainPageWhenSupportCategory();
        }
        if (this.mColorFilterPagedView != null && this.mColorFilterPagedView.hasFirstPageLoaded()) {
            this.mColorFilterPagedView.updateLayoutForBlurStateChange();
        }
        // On level A or A-plus with the filter enabled, the bar's blur is 1 with A-plus and the
        // material blur switch on in ALL_APPS, unchanged with that pair outside ALL_APPS, and 0 in
        // every other case. Render effects on the bar and its parts are cleared in all cases.
        if (this.mColorFilterContainerView != null
                && this.mColorFilterContainerView.getColorFilterEnabled()
                && LauncherAnimConfig.isLevelAOrAPlus()) {
            if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                if (this.mActivityContext.getStateManager().getState()
                        == LauncherState.ALL_APPS) {
                    this.mColorFilterContainerView.setColorFilterBgBlur(1.0f);
                }
            } else {
                this.mColorFilterContainerView.setColorFilterBgBlur(0.0f);
            }
            this.mColorFilterContainerView.setRenderEffect(null);
            this.mColorFilterContainerView.getBtnsView().setRenderEffect(null);
            this.mColorFilterContainerView.getBgView().setRenderEffect(null);
        }
        if (this.mActivityContext.getStateManager().getState()
                != LauncherState.ALL_APPS) {
            COUISearchBar containerView = (COUISearchBar) findViewById(R.id.search_box_input);
            if (containerView != null) {
                containerView.setAlpha(0.0f);
            }
            if (this.mColorFilterContainerView != null
                    && this.mColorFilterContainerView.getColorFilterEnabled()
                    && LauncherAnimConfig.isLevelAOrAPlus()) {
                this.mColorFilterContainerView.getBtnsView().setAlpha(0.0f);
            }
        }
    }

    /**
     * With nothing selected, cancel leaves select mode; otherwise it only clears the selection, in
     * the grid and in any open category folder, and stays in the mode. The click is always
     * reported as handled.
     */
    @Override
    public boolean onCancelButtonClicked() {
        if (this.mSelectedViewList.isEmpty()) {
            exitSelectMode();
            return true;
        }
        com.android.launcher.Launcher launcher =
                (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            launcher.getAllAppsBatchDragViewManager().clearViewSelectedState();
        }
        clearSelectionOnly();
        CategoryFolder folder = CategoryFolder.getOpen(this.mActivityContext);
        if (folder != null && folder.isOpen()) {
            folder.clearSelectedViewsInCategoryFolderForCancel();
        }
        return true;
    }

    /**
     * Clears the searching flag and recomputes the scroller, unless a scroller fade is running.
     */
    @Override
    public void onClearSearchResult() {
        this.mIsSearching = false;
        if (this.mScrollHelper != null && !this.mIsInAlphaAnimating) {
            this.mScrollHelper.updateFastScrollerVisibility();
        }
    }

    @Override
    public void onColorTypeUpdate() {
    }

    /**
     * The popup is dropped so it is rebuilt for the new configuration. On foldables in drawer mode
     * the paddings are updated and, when folded, the selection is cleared; the tablet new layout
     * also refreshes the adapter items.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }
        this.mPopupWindow = null;
        this.mLauncherModePreloader.updateNeedPreload(true);
        if (LauncherModeManager.getInstance().isInDrawerMode() && AppFeatureUtils.isFoldScreen()) {
            updatePaddingsIfNeeded(this.mActivityContext.getDeviceProfile());
            if (FoldStateMonitor.getInstance(this.mContext).isFold()) {
                resetSelectState();
            }
        }
        if (LauncherModeManager.getInstance().isInDrawerMode()
                && TabletDrawerNewLayoutConfig.isEnabled()) {
            getApps().updateAdapterItems();
        }
    }

    /**
     * Undoes the attach work and removes every posted runnable and the idle handler, so none of
     * them runs on a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mActivityContext.getStateManager().removeStateListener(this.mStateListener);
        this.mActivityContext.removeMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
        closSearchViewPop();
        getAppsStore().unregisterAsyncTraceListener();
        this.mBackgroundAnimationManager.onDetach();
        SearchListUtils.onDetach();
        removeCallbacks(this.mFocusedRequstRunnable);
        if (AppFeatureUtils.isTablet() && !AppFeatureUtils.INSTANCE.getDisableDrawerColorFilter()) {
            removeUpdateFirstPageIdleHandler();
            DrawerIconPalette.INSTANCE.unregisterColorUpdateListener(this);
        }
        cancelDeferredCategoryTabVisibilityAfterIdle();
        if (this.mViewPager != null) {
            this.mViewPager.removeCallbacks(this.mRefreshCategoryPageLayoutRunnable);
        }
    }

    /**
     * On tablets in drawer mode in ALL_APPS, the focused child is remembered and its group blocked
     * from giving focus to children before the parent relays out; afterwards a delayed restore is
     * posted when something was remembered.
     */
    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        if (AppFeatureUtils.isTablet() && this.mActivityContext.isInState(
                LauncherState.ALL_APPS) && LauncherModeManager.getInstance().isInDrawerMode()) {
            // Remember the focused child so focus can be restored once the new profile is laid out.
            clearSelectionFocusState();
            ViewGroup activityGroup = getActivityViewGroup();
            if (activityGroup instanceof AllAppsRecyclerView) {
                AllAppsRecyclerView recyclerView = (AllAppsRecyclerView) activityGroup;
                View focusChild = recyclerView.getFocusedChild();
                if (focusChild != null) {
                    if (focusChild instanceof OplusCategoryLayout) {
                        this.mPreRotationCategoryChildView = focusChild.findFocus();
                    }
                    // For a category row, the focused icon inside it is kept as well; a position
                    // of -1 leaves focus unblocked and nothing to restore.
                    this.mPreRotationAdapterPosition = recyclerView.getChildLayoutPosition(focusChild);
                    if (this.mPreRotationAdapterPosition != -1) {
                        recyclerView.setDescendantFocusability(
                                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                }
            } else if (activityGroup instanceof OplusClusterIconLayout) {
                ViewGroup clusterIconLayout = ((OplusClusterIconLayout) activityGroup);
                View focusChild = clusterIconLayout.getFocusedChild();
                if (focusChild != null) {
                    this.mPreRotationAdapterPosition = clusterIconLayout.indexOfChild(focusChild);
                    if (this.mPreRotationAdapterPosition != -1) {
                        clusterIconLayout.setDescendantFocusability(
                                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                }
            }
        }

        super.onDeviceProfileChanged(dp);
        if (this.mViewPager instanceof OplusCategoryPagedView) {
            OplusCategoryPagedView pagedView = (OplusCategoryPagedView) this.mViewPager;
            // An unfinished pager scroll is aborted through the category pager.
            if (!this.mViewPager.mScroller.isFinished()) {
                pagedView.abortScrollerWhenProfileChanged();
            }
        }
        // A showing search list has its holders set up again for the new profile.
        if (getActiveSearchRecyclerView() != null) {
            setupSearchHolder();
        }
        if (AppFeatureUtils.isTablet() && this.mActivityContext.isInState(
                LauncherState.ALL_APPS) && LauncherModeManager.getInstance().isInDrawerMode()) {
            if (this.mPreRotationAdapterPosition != -1) {
                removeCallbacks(this.mFocusedRequstRunnable);
                postDelayed(this.mFocusedRequstRunnable, FOCUS_DELAY);
            }
        }

        // Loaded colour pages take the new column count and relay out.
        if (this.mColorFilterPagedView != null && this.mColorFilterPagedView.hasFirstPageLoaded()) {
            this.mColorFilterPagedView.updateAllAppsColumns(dp.allapps().getNumAllAppsColumns(this.mActivityContext));
            this.mColorFilterPagedView.updateLayout();
        }
        // An initialised colour filter resets itself when enabled; otherwise only the search box
        // width is reset.
        if (this.mColorFilterContainerLayout != null && this.mColorFilterContainerLayout.hasInitColorFilter()) {
            if (this.mColorFilterContainerLayout.getColorFilterEnable()) {
                this.mColorFilterContainerLayout.resetColorFilter(false);
            } else {
                this.mColorFilterContainerLayout.resetSearchBoxToOriginalWidthInNonColorMode();
            }
        }
    }

    /**
     * Marks the rebound as done and, if the panel is fully open, schedules the deferred tab
     * visibility.
     */
    @Override
    public void onDrawerShowAnimationEnd() {
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ALL_APPS_PANEL_REBOUND);
        this.mIsEdgeAnimationEnd = true;
        if (this.mActivityContext.getAllAppsController() != null
                && this.mActivityContext.getAllAppsController().getProgress() == 0.0f) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onDrawerShowAnimationEnd");
            }
            scheduleCategoryTabVisibilityAfterIdle();
        }
    }

    @Override
    public void onDrawerShowAnimationStart() {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ALL_APPS_PANEL_REBOUND);
        this.mIsEdgeAnimationEnd = false;
    }

    /**
     * Shows the search list at alpha 0 for its fade and empties the last query and results, so the
     * previous results are not shown again.
     */
    @Override
    public void onEnterSearchMode() {
        this.mSearchListContainer.setVisibility(View.VISIBLE);
        this.mSearchListContainer.setAlpha(0.0f);
        BaseAllAppsContainerView.AdapterHolder searchHolder = getSearchAdapterHolder();
        if (searchHolder != null) {
            searchHolder.mAppsList.setLastQuery("");
            searchHolder.mAppsList.getSearchResults().clear();
        }
    }

    /**
     * On tablets in ALL_APPS, once icons are parsed, the first-page handler is queued from a
     * posted runnable if the first page has not loaded.
     */
    @Override
    public void onParseAllIconEnd() {
        if (AppFeatureUtils.isTablet() && this.mActivityContext.isInState(
                LauncherState.ALL_APPS)) {
            if (shouldAddUpdateFirstPageIdleHandler()) {
                post(() -> addUpdateFirstPageIdleHandlerOnParse());
            }
        }
    }

    @Override
    public void onParseAllIconStart() {
    }

    /**
     * Finishes opening the drawer: statistics, icon shimmer, branch handling, deferred tabs,
     * gradient blur, colour pages, the first-page idle handler and list touch slop.
     */
    public void onScrollUpEnd() {
        DrawerStatisticsManager.getInstance().onEnterDrawer();
        if (FeatureOption.isSupportIconShimmer) {
            IconShimmerManager.getInstance().checkToShimmer(11);
        }
        // Non-RLM devices skip the branch calls. RLM devices enter the branch drawer when search
        // is supported and the launcher allows it; otherwise the keyboard is shown in the drawer
        // page.
        if (!FeatureOption.isRLMDevice || ((BranchManager.INSTANCE.supportDrawerSearch()
                || BranchManager.INSTANCE.supportGlobalSearch()) && BranchManager.INSTANCE.launcherSupport(this.mActivityContext))) {
            if (FeatureOption.isRLMDevice) {
                BranchManager.INSTANCE.enterDrawer();
            }
        } else {
            BranchManager.INSTANCE.showKeyboardInDrawerPage(
                    this.mActivityContext, this,
                    0.0f, false);
        }
        // An idle list lets the tabs be scheduled now; otherwise they wait for
        // onDrawerShowAnimationEnd.
        if (!isEdgeGlowSpringAnimationRunning()) {
            this.mIsEdgeAnimationEnd = true;
            scheduleCategoryTabVisibilityAfterIdle();
        }
        LogUtils.d(TAG, "onScrollUpEnd()");
        this.mIsInScrollingUp = false;
        View searchContainer = findViewById(R.id.drawer_tab_view);
        if (searchContainer != null) {
            if (OplusBlurProperties.isSupportDrawerBlur()) {
                OplusBlurViewUtil.createGradientBlurEffect(searchContainer, true);
            }
        }
        // A visible, initialised colour paged view shows all its pages and finishes an unfinished
        // app update.
        if (this.mColorFilterPagedView != null
                && this.mColorFilterPagedView.getVisibility() == View.VISIBLE
                && this.mColorFilterPagedView.hasInitComplete()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "colorFilterPagedView updated onScrollUpEnd");
            }
            this.mColorFilterPagedView.setAllPagesVisible();
            if (!this.mColorFilterPagedView.isAppsUpdatedCompleted()) {
                this.mColorFilterPagedView.onAppsUpdated();
            }
        }
        // Tablets queue the first-page preload once the palette has loaded and the first page is
        // still missing.
        if (AppFeatureUtils.isTablet()
                && DrawerIconPalette.INSTANCE.loadFinished() && shouldAddUpdateFirstPageIdleHandler()) {
            addUpdateFirstPageIdleHandlerIfNeeded();
        }
        resetRecyclerViewSlop();
    }

    /**
     * Starts opening the drawer: rereads the indicated-apps setting, refreshes predictions, refits
     * columns, icons and paddings, returns to the default page if already in ALL_APPS, and
     * refreshes archived recommendations on the thread pool.
     */
    public void onScrollUpStart() {
        LogUtils.d(TAG, "onScrollUpStart()");
        this.mIsInScrollingUp = true;
        this.mShowIndicatedApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(getContext());
        if (this.mActivityContext instanceof com.android.launcher.Launcher) {
            com.android.launcher.Launcher mLauncher = (com.android.launcher.Launcher) this.mActivityContext;
            getAppsStore().clearOldPredictedApps();
            mLauncher.tryAndUpdatePredictedApps();
            if (this.mSearchContainer != null) {
                this.mSearchContainer.setVisibility(VISIBLE);
            }
        }
        updateAllAppsColumnsIfNecessary();
        updateStackedFancyIconIfNecessary();
        updatePaddingsIfNeeded(this.mActivityContext.getDeviceProfile());
        if (this.mActivityContext.isInState(LauncherState.ALL_APPS)) {
            resetToMainPageWhenSupportCategory();
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> invokeRefreshArchivedRecommendedApps(this));
        // After a drawer switch, the blur and colour backgrounds are rebuilt on A or A-plus
        // configs; the flag is cleared in every case.
        if (LauncherAnimConfig.isLevelAOrAPlus() && this.mSwitchDrawer) {
            initBlurViewAndHighLightStroke();
            initColorFilterBgView();
        }
        this.mSwitchDrawer = false;
    }

    /** Whether the list is still moved by its edge spring (the rebound of an overscroll). */
    private boolean isEdgeGlowSpringAnimationRunning() {
        AllAppsRecyclerView recyclerView = getActiveRecyclerView();
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /** After a drawer switch: the tab bar's blur and the search box's highlight stroke again. */
    private void initBlurViewAndHighLightStroke() {
        View tabView = findViewById(R.id.drawer_tab_view);
        if (tabView != null && OplusBlurProperties.isSupportDrawerBlur()) {
            OplusBlurViewUtil.createGradientBlurEffect(tabView, true);
        }
        View searchBg = findViewById(R.id.drawer_search_container_bg);
        if (searchBg instanceof HighlightStrokeSearchBgView) {
            ((HighlightStrokeSearchBgView) searchBg).setHighlightStrokeRect(0, 0,
                    searchBg.getWidth(), searchBg.getHeight());
        }
    }

    /** After a drawer switch: the colour filter bar's background again. */
    private void initColorFilterBgView() {
        if (this.mColorFilterContainerView != null) {
            this.mColorFilterContainerView.initBackgroundContainerColor();
        }
    }

    /** The time of the last touch-down that moves the panel itself rather than its list. */
    public long getShouldScrollEventTime() {
        return this.mShouldScrollEventTime;
    }

    /**
     * Only a DOWN updates the stored time; later events of the same gesture keep it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            AllAppsRecyclerView recyclerView = getActiveRecyclerView();
            this.mShouldScrollEventTime = recyclerView != null
                    && recyclerView.shouldContainerScroll(ev, this) ? ev.getEventTime() : -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSearchRecyclerViewClick() {
        this.mSearchUiManager.onSearchRecyclerViewClick();
    }

    @Override
    public void onSearchRecyclerViewScroll() {
        this.mSearchUiManager.onSearchRecyclerViewScroll();
    }

    /**
     * Records where a drawer icon was launched from and marks the category drawer for refresh
     * unless the app is archived; for search results it may hide the keyboard, and it marks the
     * launch for onPause.
     */
    @Override
    public void onStartingActivity(BubbleTextView view) {
        if (this.mActivityContext.isInState(LauncherState.ALL_APPS)
                && LauncherModeManager.getInstance().isInDrawerMode()) {
            this.startActivityItemViewType = view.getItemViewType();
            ViewParent itemContainer = view.getParent();
            if (itemContainer instanceof OplusCategoryIconContainer) {
                OplusCategoryIconContainer categoryIconContainer = (OplusCategoryIconContainer) itemContainer;
                this.startActivityCategoryDisplayType = categoryIconContainer.getDisplayType();
                ViewParent itemContainerParent = categoryIconContainer.getParent();
                if (itemContainerParent instanceof OplusCategoryLayout) {
                    OplusCategoryLayout categoryLayout = (OplusCategoryLayout) itemContainerParent;
                    this.startActivityCategoryTypeName = categoryLayout.categoryType;
                }
            }
            Object tag = view.getTag();
            boolean isArchived = false;
            if (tag instanceof ItemInfoWithIcon) {
                ItemInfo itemInfo = (ItemInfoWithIcon) tag;
                // An app counts as archived only if it is not recovering or waiting.
                isArchived = itemInfo.getIsArchived() && !itemInfo.isRecoverOrWaitingApp();
            }
            if (isShowingCategoryTab() && !isArchived) {
                getAppsForCategory().setIsDrawerRefreshAfterLauncherStopOrResume();
            }
            if (getActiveSearchRecyclerView() != null) {
                Object itemTag = view.getTag();
                // A hidden, privacy-locked app launched from search hides the keyboard at once.
                if ((itemTag instanceof ItemInfo) && DeepProtectedAppsManager.getInstance(
                                this.mActivityContext)
                        .isAppHiddenEntryAndSupportPrivacyLock((ItemInfo) itemTag)) {
                    tryHideImeQuickly();
                }
                this.mHasClickSearchItem = true;
            }
        }
    }

    /**
     * Drawer in ALL_APPS: the search view gets full alpha and, with no folder open and no select
     * view, an invisible search input is shown with full blur. Drawer in NORMAL: the tab bar's
     * render effect is cleared and leaving the drawer is counted.
     */
    @Override
    public void refreshBackgroundColor() {
        LauncherMode curMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LauncherState state = this.mActivityContext.getStateManager().getState();
        LogUtils.d(TAG, "refreshBackgroundColor cur = " + curMode + " state = " + state);
        if (curMode == LauncherMode.Drawer && state == LauncherState.ALL_APPS) {
            mActivityAppsSearchContainerLayout.setSearchViewAnimateAlpha(1.0f);
            View container = this.findViewById(R.id.search_box_input);
            View searchBoxBg = this.findViewById(R.id.drawer_search_container_bg);

            AbstractFloatingView openFolder = CategoryFolder.getOpen(this.mActivityContext);
            boolean categoryFolderIsOpen = openFolder != null && openFolder.isOpen();
            if (this.getActiveRecyclerView() != null
                    && this.getActiveRecyclerView().getAdapter() != null) {
                RecyclerView.Adapter innerAdapter = this.getActiveRecyclerView().getAdapter();
                if (innerAdapter instanceof LauncherAllAppsGridAdapter) {
                    OplusAllAppsGridAdapter gridAdapter = (LauncherAllAppsGridAdapter) innerAdapter;
                    if (!categoryFolderIsOpen
                            && !gridAdapter.isShowSelectedView()
                            && container != null
                            && container.getVisibility() == View.INVISIBLE) {
                        container.setVisibility(View.VISIBLE);

                        if (searchBoxBg != null
                                && OplusBlurProperties.isSupportDrawerBlur()) {
                            OplusBlurProperties.setBlurProgress(searchBoxBg, 1.0f);
                        }
                    }
                }
            }
        } else if (curMode == LauncherMode.Drawer && state == LauncherState.NORMAL) {
            View view = this.findViewById(R.id.drawer_tab_view);
            if (view != null) {
                OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, view);
            }
            DrawerStatisticsManager.getInstance().onExitDrawer();
        }
    }

    /**
     * Removes the idle handler if it is queued; a null handler or one not queued makes this a
     * no-op.
     */
    public void removeUpdateFirstPageIdleHandler() {
        if (this.mUpdateFirstPageIdleHandler == null) {
            return;
        }

        if (this.mIsIdleHandlerAdded) {
            MessageQueue queue = Executors.MAIN_EXECUTOR.getHandler().getLooper().getQueue();
            if (queue != null) {
                queue.removeIdleHandler(this.mUpdateFirstPageIdleHandler);
                this.mIsIdleHandlerAdded = false;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "removeUpdateFirstPageIdleHandler: removed end");
                }
            }
        }
    }

    /**
     * Resets the parent, then the selection and the panel's views, and tells the branch manager on
     * RLM devices.
     */
    @Override
    public void reset(boolean animate) {
        super.reset(animate);
        resetSelectState();
        resetAllAppsView();

        if (FeatureOption.isRLMDevice()) {
            BranchManager.INSTANCE.exitDrawer();
        }
    }

    /**
     * With the grid adapter and the secondary page showing, empties the selection and, if the
     * title shows, resets it to zero and re-enables uninstall; otherwise it only logs.
     */
    @Override
    public void resetAll() {
        if (getActiveAdapter() instanceof LauncherAllAppsGridAdapter) {
            View secondaryPageContainer = findViewById(R.id.secondary_container);
            if (secondaryPageContainer != null && secondaryPageContainer.getVisibility() == View.VISIBLE) {
                this.mSelectedViewList.clear();
                TextView secondPageTitle = findViewById(R.id.second_page_title);
                if (secondPageTitle != null && secondPageTitle.getVisibility() == View.VISIBLE) {
                    secondPageTitle.setText(this.mActivityContext.getResources().getQuantityString(
                            R.plurals.page_preview_title_plurals, 0, 0));
                    ((LauncherAllAppsGridAdapter) getActiveAdapter()).updateEnableUninstallBtn(true);
                }
            } else {
                LogUtils.d(TAG, "resetAll");
            }
        }
    }

    /**
     * Restores the panel to its resting look. It is skipped in BACKGROUND_APP unless the staging
     * state is ALL_APPS or a panoramic window is present.
     */
    @Override
    public void resetAllAppsView() {
        StateManager stateManager = this.mActivityContext.getStateManager();
        if (stateManager.getState() == LauncherState.BACKGROUND_APP
                && stateManager.getStateManagerInjector().getStagingState() != LauncherState.ALL_APPS
                && !PanoramaUtil.hasPanoramicWindow()) {
            LogUtils.d(TAG, "no need to reset Apps view as in Background state");
            return;
        }

        boolean inDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
        // Drawer mode hides the secondary page and shows the tabs; the menu shows only when tabs
        // are not in use.
        if (inDrawerMode) {
            View secondContainer = findViewById(R.id.secondary_container);
            if (secondContainer != null) {
                secondContainer.setVisibility(GONE);
                secondContainer.setAlpha(0.0f);
            }
            if (needShowCategoryTab() || showTabs()) {
                View categoryTab = findViewById(R.id.category_tab);
                if (categoryTab != null) {
                    categoryTab.setVisibility(View.VISIBLE);
                    categoryTab.setAlpha(1.0f);
                }
                View pageMenu = findViewById(R.id.all_apps_menu);
                if (pageMenu != null) {
                    if (!this.mUsingTabs) {
                        pageMenu.setVisibility(View.VISIBLE);
                        pageMenu.setAlpha(1.0f);
                    }
                }
            }
        }
        LogUtils.d(TAG, "reset Apps view now");
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        // Every child except the background layer gets full scale and alpha; the B-level layer
        // also has its children reset.
        allAppsContentAnimProgress.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getId() == R.id.all_apps_bg_layer) {
                continue;
            }

            if (view.getId() == R.id.b_level_apps_view_translate &&
                    view instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup) view;
                view.setVisibility(View.VISIBLE);
                resetBLevelAppsViewTranslateChilds(layout);
            }

            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(1.0f);
        }
    }

    @Override
    public void resetFolderAnimState() {
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.resetFolderAnimState();
        }
    }

    /**
     * Clears a non-empty query; an empty one is left as is.
     */
    public void resetSearchIfNessary() {
        SearchUiManager uiManager = this.mSearchUiManager;
        if (uiManager == null) {
            return;
        }
        String query = uiManager.getQuery();
        if (!TextUtils.isEmpty(query)) {
            DebugLogHelper.log("resetSearch query:", query, TAG);
            this.mSearchUiManager.resetSearch();
        }
    }

    /**
     * Snaps without animation to the default drawer page from settings when the pager exists,
     * categories are shown and the current page differs.
     */
    @Override
    public void resetToMainPageWhenSupportCategory() {
        int nextPage = LauncherSettingsUtils.getDrawerDefaultPageView(mContext);
        if (this.mViewPager != null && getCurrentPage() != nextPage && needShowCategoryTab()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "resetToMainPageWhenSupportCategory");
            }
            this.mViewPager.snapToPageImmediately(nextPage);
            if (this.mScrollHelper != null) {
                this.mScrollHelper.updateFastScrollerVisibility();
            }
        }
    }

    /**
     * Debounce: each call drops the pending run and posts a new one 32 ms out, so three calls 10
     * ms apart give a single run 32 ms after the last.
     */
    public void scheduleCategoryTabVisibilityAfterIdle() {
        removeCallbacks(this.mApplyCategoryTabVisibilityAfterIdle);
        postDelayed(this.mApplyCategoryTabVisibilityAfterIdle, 32L);
    }

    /**
     * True if any spring of the latest run is running.
     */
    @Override
    public boolean searchBackgroundAnimationsRunning() {
        boolean isRunning = false;
        for (COUISpringAnimation animation : this.mSearchAnimations) {
            isRunning |= animation.running;
        }
        return isRunning;
    }

    /**
     * Toggles an app, or a folder item's app, in the selection, rebinds its category rows and
     * updates the title count and uninstall button; any other tag only logs.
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
            AppInfo item = (AppInfo) tag;
            addSelectedList(view, item);
            syncSelectionForApp(item);
        } else if (tag instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo item = (WorkspaceItemInfo) tag;
            addSelectedList(view, item.getFloderAppInfo());
            syncSelectionForApp(item.getFloderAppInfo());
        } else {
            LogUtils.w(TAG, "select view not a shortcut, tag = " + tag);
            return;
        }
        if (getActiveAdapter() instanceof LauncherAllAppsGridAdapter) {
            TextView textView = this.mActivityContext.getAppsView()
                    .findViewById(
                            R.id.second_page_title);
            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                // Example: after a third app is chosen, the title shows the plural form for 3.
                int count = this.mSelectedViewList.size();
                textView.setText(this.mActivityContext.getResources().getQuantityString(
                        R.plurals.page_preview_title_plurals, count, count));
            }
            ((LauncherAllAppsGridAdapter) getActiveAdapter()).updateEnableUninstallBtn(true);
        }

    }

    /**
     * Logs alpha changes with a caller trace when info logging is on and shouldPrintAlphaLog
     * accepts the change.
     */
    @Override
    public void setAlpha(float alpha) {
        float oldAlpha = getAlpha();
        super.setAlpha(alpha);
        if (LogUtils.isLoggableInfo() && FunctionsKt.shouldPrintAlphaLog(alpha, oldAlpha)) {
            CallerTraceLogger.log(
                    androidx.fragment.app.LineAndLogHelper.lineWithTwoValues(
                            "setAlpha ", alpha, "; oldAlpha = ", oldAlpha, "; caller = "),
                    10,
                    TAG);
        }
    }

    @Override
    public void setCanRefreshPredictedDataAfterAnimEnd(boolean canRefresh) {
        DebugLog2.logWithFlag(
                "setCanRefreshPredictedDataAfterAnimEnd=", TAG, canRefresh);
        this.mCanRefreshPredictedData = canRefresh;
    }

    /**
     * One market search intent is built per query and shared by the click listener given to every
     * holder's adapter; searching is then marked and the scroller recomputed.
     */
    @Override
    public void setLastSearchQuery(String query) {
        Intent marketSearchIntent = PackageManagerHelper
                .getMarketSearchIntent(this.mActivityContext, query);
        OnClickListener onMarketClickListener =
                view -> this.mActivityContext.startActivitySafely(view, marketSearchIntent, null);
        for (int i = 0; i < this.mAH.size(); i++) {
            this.mAH.get(i).adapter.setLastSearchQuery(query, onMarketClickListener);
        }
        this.mIsSearching = true;
        if (this.mScrollHelper != null) {
            this.mScrollHelper.updateFastScrollerVisibility();
        }
    }

    /**
     * Applies results to the search holder and lines up its animated copy. A non-empty query
     * outside ALL_APPS is dropped.
     */
    @Override
    public void setSearchResults(
            ArrayList<BaseAllAppsAdapter.AdapterItem> results,
            String query,
            TranslateInsetsAnimationCallback callback) {
        if (this.mActivityContext != null
                && (this.mActivityContext.getStateManager() != null)
                && !(this.mActivityContext
                .getStateManager()
                .getState() == LauncherState.ALL_APPS)
                && !TextUtils.isEmpty(query)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setSearchResults, not in all apps, return");
            }
            return;
        }
        AdapterHolder allAppsAdapterHolder = getSearchAdapterHolder();
        AdapterHolder searchAdapterHolder = getSearchAdapterHolderForAnimate();
        // Scroll offset before the update, 0 without a bound list; it is the starting point of the
        // result animation.
        int oldListScrollY =
                (allAppsAdapterHolder == null
                        || allAppsAdapterHolder.mRecyclerView == null
                        || allAppsAdapterHolder.mRecyclerView.getAdapter() == null)
                        ? 0
                        : allAppsAdapterHolder.mRecyclerView.getCurrentScrollY();
        boolean showKeyboard =
                AppFeatureUtils.isTablet()
                        && LauncherInputDeviceManager.getInstance().hasKeyboard();
        // On tablets with a hardware keyboard, a non-empty query that arrives before search mode
        // opens the search bar as if it had been tapped.
        if (!this.mHasEnterSearchMode) {
            OplusSearchUiManager uiManager = getColorAppsSearchContainerLayout();
            if (uiManager instanceof LauncherAppsSearchContainerLayout) {
                LauncherAppsSearchContainerLayout oplusUiManager = (LauncherAppsSearchContainerLayout) uiManager;
                if (!TextUtils.isEmpty(query) && showKeyboard) {
                    oplusUiManager.onSearchBarClick();
                }
            }
        }
        // Stops when a holder is missing or the app list reports no change.
        if (allAppsAdapterHolder == null
                || searchAdapterHolder == null
                || !allAppsAdapterHolder.mAppsList.setSearchResults(results, query)) {
            return;
        }
        for (int i = 0; i < this.mAH.size(); i++) {
            if (this.mAH.get(i).mRecyclerView != null) {
                this.mAH.get(i).mRecyclerView.onSearchResultsChanged();
            }
        }
        // A running list animation is cancelled and the list placed at its target offset before
        // the results animate.
        if (callback != null) {
            float currentTranslateY = callback.cancelRunningRecyclerAnimationAndGetTargetTranslateY();
            SearchListUtils.updateSearchRecyclerViewTranslateY(
                    this.mSearchContainer,
                    this.mActivityContext,
                    allAppsAdapterHolder,
                    searchAdapterHolder,
                    currentTranslateY);
        }
        // When alpha was off for this update it is skipped once and switched back on for the next
        // result set.
        if (SearchListUtils.getIsNeedSearchAlpha()) {
            SearchListUtils.animateSearchRecyclerView(
                    allAppsAdapterHolder, searchAdapterHolder, oldListScrollY);
        } else {
            SearchListUtils.setIsNeedSearchAlpha(true);
        }
    }

    /**
     * Logs visibility changes with their caller when info logging is on.
     */
    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            CallerTraceLogger.log(
                    androidx.recyclerview.widget.TwoValueLineStarter.startLine(
                            visibility,
                            oldVisibility,
                            "setVisibility ",
                            "; oldVisibility = ",
                            "; caller = "),
                    10,
                    TAG);
        }
    }

    /**
     * Recomputes the all-apps progress after the insets change, from the state the launcher is in,
     * then relays out the up arrow.
     */
    @Override
    public void setWindowInsets(Rect insets) {
        super.setWindowInsets(insets);
        if (this.mActivityContext.getStateManager() != null) {
            BaseState backState = this.mActivityContext
                    .getStateManager()
                    .getStateManagerInjector()
                    .getBackState();
            OPlusBaseState allAppsState = LauncherState.ALL_APPS;
            // Stable in OVERVIEW with ALL_APPS as the back state: the progress is that of
            // ALL_APPS.
            if (backState == allAppsState
                    && this.mActivityContext
                    .getStateManager()
                    .isInStableState(LauncherState.OVERVIEW)) {
                this.mActivityContext.getAllAppsController().setProgress(
                        allAppsState.getVerticalProgress(this.mActivityContext));
                UpArrowHelper.INSTANCE.reLayoutUpArrow();
                return;
            }
        }
        StateManager stateManager = this.mActivityContext.getStateManager();
        if (stateManager != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, new StringBuilder("setWindowInsets-getCurrentStableState:")
                        .append(stateManager.getCurrentStableState()).append("-getState:")
                        .append(stateManager.getState()).append("-mAppsView.isShown():")
                        .append(this.mActivityContext.getAllAppsController().mAppsView == null ? null
                                : Boolean.valueOf(this.mActivityContext.getAllAppsController().mAppsView.isShown()))
                        .toString());
            }
            // Stable ALL_APPS while the state is NORMAL and the panel is not shown: the progress
            // is that of NORMAL.
            if (stateManager.getCurrentStableState() == LauncherState.ALL_APPS &&
                    stateManager.getState() == LauncherState.NORMAL &&
                    this.mActivityContext.getAllAppsController().mAppsView != null
                    && !this.mActivityContext.getAllAppsController().mAppsView.isShown()) {
                this.mActivityContext.getAllAppsController().setProgress(
                        ((LauncherState) stateManager.getState()).getVerticalProgress(this.mActivityContext));
            } else {
                float finalStateProgress = ((LauncherState) stateManager.getCurrentStableState())
                        .getVerticalProgress(this.mActivityContext);
                // Otherwise the stable state's progress is applied, except in BACKGROUND_APP
                // reached from all apps, or while a minimized drawer exit targets 0.
                if ((stateManager.getState() != LauncherState.BACKGROUND_APP
                        || !((BackgroundAppState) stateManager.getState()).getIsLastStateAllApps())
                        && !isIgnoreSetProgressWhenWindowInsets(finalStateProgress)) {
                    this.mActivityContext.getAllAppsController().setProgress(finalStateProgress);
                }
            }
        }
        UpArrowHelper.INSTANCE.reLayoutUpArrow();
    }

    /**
     * Binds holders 3 and 4 to their lists, with this view as the search list's touch listener,
     * then fills the adapter and registers the list with the app store.
     */
    @Override
    public void setupSearchHolder() {
        AdapterHolder searchHolder = getSearchAdapterHolder();
        AdapterHolder animatingHolder = getSearchAdapterHolderForAnimate();
        if (searchHolder != null && animatingHolder != null) {
            OplusAllAppsRecyclerView searchRecyclerView = findViewById(R.id.apps_list_view_search);
            searchRecyclerView.setOnSearchRecyclerViewTouchListener(this);
            searchHolder.setup(searchRecyclerView, null);
            animatingHolder.setup(findViewById(R.id.apps_list_view_search_animate), null);
            searchHolder.mAppsList.updateAdapterItems();
            this.mAllAppsStore.registerIconContainer(searchRecyclerView);
        }
    }

    @Override
    public void showGaussianBlurViewForFolder() {
        if (this.mBackgroundAnimationManager != null) {
            this.mBackgroundAnimationManager.showGaussianBlurViewForFolder();
        }
    }

    /**
     * Tabs follow whether work apps exist.
     */
    @Override
    public boolean showTabs() {
        return mHasWorkApps;
    }

    @Override
    public void switchDrawer() {
        this.mSwitchDrawer = true;
    }

    /**
     * Width refresh for the custom fast scroller after grid parameters change.
     */
    public void updateAllAppsParamsWhenIdpChanged() {
        RecyclerViewFastScroller scrollBar = getActiveRecyclerView() == null ? null
                : getActiveRecyclerView().getScrollbar();
        if (scrollBar instanceof OplusRecyclerViewFastScroller) {
            OplusRecyclerViewFastScroller oplusScrollBar = (OplusRecyclerViewFastScroller) scrollBar;
            oplusScrollBar.updateWidth();
        }
    }

    /**
     * Rebinds all pages only when the show-app-name setting changed.
     */
    public void updateAllAppsShowNameIfNecessary() {
        boolean currentShowName = LauncherSettingsUtils.isShowAppNameIndrawerMode(getContext());
        if (this.mShowAppName != currentShowName) {
            this.mShowAppName = currentShowName;
            notifyAllPageView();
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateAllAppsShowNameIfNecessary isState Not Changed");
        }

    }

    /**
     * Off the main thread, the call is reposted there and dropped if the launcher activity is gone
     * by then. Without category tabs only a show request is applied.
     */
    public void updateCategoryTabVisibility(boolean isVisible, boolean forceUpdateVisibility) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (Launcher.ACTIVITY_TRACKER.getCreatedActivity() == null) {
                    LogUtils.w(TAG, "updateCategoryTabVisibility: Activity already destroyed, skip");
                    return;
                }
                updateCategoryTabVisibility(isVisible, forceUpdateVisibility);
            });
            return;
        }
        if (!needShowCategoryTab() && !isVisible) {
            return;
        }
        // A forced update with category tabs shows the main and category lists.
        if (needShowCategoryTab() && forceUpdateVisibility) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateCategoryTabVisibility reset visibility after restore");
            }
            setRecyclerViewVisibility(ITEM_SETTING, View.VISIBLE);
            setRecyclerViewVisibility(0, View.VISIBLE);
        } else {
            // A plain show request first cancels a pending deferred show.
            if (isVisible && !forceUpdateVisibility) {
                cancelDeferredCategoryTabVisibilityAfterIdle();
            }
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            int defaultPage = LauncherSettingsUtils.getDrawerDefaultPageView(mContext);
            // Showing applies to all three holders. Hiding keeps the default page's list: default
            // page 0 hides holders 1 and 2, default page 2 hides holder 0, and any other default
            // hides nothing.
            if (isVisible) {
                if (LogUtils.isLoggableDebug()) {
                    ConfigLogUtils.logWithValue(defaultPage, "updateCategoryTabVisibility visible, default ", TAG);
                }
                setRecyclerViewVisibility(0, visibility);
                setRecyclerViewVisibility(CATEGORY_TAB_PAGED_INDEX, visibility);
                setRecyclerViewVisibility(ITEM_SETTING, visibility);
            } else if (defaultPage == 0) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateCategoryTabVisibility gone, default MAIN");
                }
                setRecyclerViewVisibility(CATEGORY_TAB_PAGED_INDEX, visibility);
                setRecyclerViewVisibility(ITEM_SETTING, visibility);
            } else if (defaultPage == 2) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateCategoryTabVisibility gone, default CATEGORY");
                }
                setRecyclerViewVisibility(0, visibility);
            }
        }
    }

    /**
     * Removes the view's app, or a folder item's app, from the selection without toggling, rebinds
     * its category rows and updates the title; uninstall is updated with false.
     */
    public void updateSelectedStateUI(View view) {
        Object appInfo = view.getTag();
        if (appInfo instanceof AppInfo) {
            AppInfo item = (AppInfo) appInfo;
            if (this.mSelectedViewList != null) {
                AppInfo sameItem = findSameAppInSelectedList(item);
                if (sameItem != null) {
                    this.mSelectedViewList.remove(sameItem);
                }
                syncSelectionForApp(item);
            }
        } else {
            Object workItem = view.getTag();
            if (workItem instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo item = (WorkspaceItemInfo) workItem;
                if (this.mSelectedViewList != null) {
                    AppInfo floderApp = item.getFloderAppInfo();
                    AppInfo sameApp = findSameAppInSelectedList(floderApp);
                    if (sameApp != null) {
                        this.mSelectedViewList.remove(sameApp);
                    }
                    syncSelectionForApp(floderApp);
                }
            }
        }
        TextView titleView = findViewById(R.id.second_page_title);
        if (titleView != null && titleView.getVisibility() == View.VISIBLE && this.mSelectedViewList != null) {
            int count = this.mSelectedViewList.size();
            titleView.setText(this.mActivityContext.getResources().getQuantityString(
                    R.plurals.page_preview_title_plurals, count, count));
        }
        if (getActiveAdapter() instanceof LauncherAllAppsGridAdapter) {
            ((LauncherAllAppsGridAdapter) getActiveAdapter()).updateEnableUninstallBtn(false);
        }

    }

    /**
     * Drops every selected app of the deleted package for that user. Empty input or an empty
     * selection does nothing, and the uninstall button is updated only when something was removed.
     */
    public void updateSelectedViewListAfterPackageDeleted(String packageName, UserHandle userHandle) {
        if (packageName == null || TextUtils.isEmpty(packageName) || userHandle == null
                || this.mSelectedViewList == null || this.mSelectedViewList.size() == 0) {
            LogUtils.d(TAG, "updateSelectedViewList , packageName " + packageName
                    + " , userHandle: " + userHandle + " , mSelectedViewList : " + this
                    .mSelectedViewList);
            return;
        }
        ArrayList<AppInfo> deleteViews = new ArrayList<>();
        for (AppInfo info : this.mSelectedViewList) {
            if (info.getTargetComponent() != null && packageName
                    .equals(info.getTargetComponent().getPackageName()) && userHandle
                    .equals(info.user)) {
                deleteViews.add(info);
            }
        }
        LogUtils.d(TAG, "updateSelectedViewList , deleteViews size: "
                + deleteViews.size() + " , mSelectedViewList size: "
                + this.mSelectedViewList.size());
        if (deleteViews.size() == 0) {
            return;
        }
        this.mSelectedViewList.removeAll(deleteViews);
        if (getActiveAdapter() instanceof LauncherAllAppsGridAdapter) {
            ((LauncherAllAppsGridAdapter) getActiveAdapter()).updateEnableUninstallBtn(false);
        }
    }

    /**
     * Recomputes the container width, then reapplies adapter paddings only when the active list's
     * end padding differs from the profile's side padding.
     */
    public void updatePaddingsIfNeeded(DeviceProfile profile) {
        if (profile != null) {
            profile.allapps().updateAllAppsContainerWidth(getResources());
            int allAppsLeftRightPadding = profile.allapps().getAllAppsLeftRightPadding();
            if (getActiveRecyclerView() != null && getActiveRecyclerView().getPaddingEnd() != allAppsLeftRightPadding) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "need to update all apps paddings");
                }
                applyAdapterPaddings(profile);
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "no need to update all apps paddings");
            }
        }
    }

    /**
     * Without drawer blur, the search list's bottom margin follows the navigation mode; with blur
     * it is 0.
     */
    private void layoutSearchRecyclerview() {
        if (this.mSearchListContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mSearchListContainer
                    .getLayoutParams();
            if (!OplusBlurProperties.isSupportDrawerBlur()) {
                if (DisplayController.INSTANCE.get(this.mActivityContext).isInThreeButtonMode()) {
                    layoutParams.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.all_apps_category_rv_margin_bottom_three_button);
                } else {
                    layoutParams.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.all_apps_category_rv_margin_bottom_gesture);
                }
            } else {
                layoutParams.bottomMargin = 0;
            }
        }
    }

    /**
     * Starts a branch search, then clears the drawer query.
     */
    private void startBranchSearchFromView(View viewOnClick) {
        BranchSearchHelper.startBranchSearch(this.mActivityContext, this.mActivityContext);
        resetSearchIfNessary();
    }

    private void addUpdateFirstPageIdleHandlerOnParse() {
        addUpdateFirstPageIdleHandlerIfNeeded();
    }

    /**
     * Deferred tab show: it needs category tabs, a finished rebound and an idle list.
     */
    private void applyCategoryTabVisibilityIdle() {
        if (!needShowCategoryTab()) {
            return;
        }
        if (!this.mIsEdgeAnimationEnd) {
            return;
        }
        AllAppsRecyclerView recyclerView = getActiveRecyclerView();
        if (recyclerView instanceof OplusAllAppsRecyclerView
                && ((OplusAllAppsRecyclerView) recyclerView).getScrollState()
                != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        updateCategoryTabVisibility(true, false);
    }

    /**
     * Relays out the pager only while the category page is active.
     */
    private void applyRefreshCategoryPageLayout() {
        if (this.mCurrentActivePage != CATEGORY_TAB_PAGED_INDEX) {
            LogUtils.i(TAG, "RefreshCategoryPageLayoutRunnable not CATEGORY page return");
            return;
        }
        if (this.mViewPager != null) {
            this.mViewPager.requestLayout();
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "RefreshCategoryPageLayoutRunnable");
        }
    }

    /**
     * Leaving multi-window closes the manage popup; the tab and search popups close on any change.
     */
    private void onMultiWindowModeChangedBody(boolean isInMultiWindowMode) {
        if (!isInMultiWindowMode && this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }
        getCategoryTabView().dismissPopupIfShowing();
        closSearchViewPop();
    }

    /**
     * Restores the remembered focus after a profile change: child focus is re-enabled first, then
     * the remembered child is found by position or index.
     */
    private void restoreFocusAfterRotationOn() {
        ViewGroup activityGroup = getActivityViewGroup();
        if (activityGroup == null) {
            return;
        }

        activityGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        if (activityGroup instanceof AllAppsRecyclerView) {
            AllAppsRecyclerView recyclerView = (AllAppsRecyclerView) activityGroup;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            View selectedChild = layoutManager.findViewByPosition(mPreRotationAdapterPosition);
            // A plain item gets focus if bound; otherwise the list scrolls to it and tries once
            // more from a posted runnable.
            if (mPreRotationCategoryChildView == null) {
                if (selectedChild != null) {
                    requestFocusView(selectedChild);
                } else {
                    // The child is not laid out yet; scroll to it and retry afterwards.
                    recyclerView.scrollToPosition(mPreRotationAdapterPosition);
                    recyclerView.post(() -> requestPreRotationFocusOn(recyclerView));
                }
            } else {
                // Inside a category row, a remembered stacked icon focuses the row's first stacked
                // icon; otherwise the icon with the same app is focused.
                if (selectedChild != null) {
                    if (selectedChild instanceof OplusCategoryLayout) {
                        View category = ((OplusCategoryLayout) selectedChild).findViewById(R.id.category);
                        if (category instanceof OplusCategoryIconContainer) {
                            OplusCategoryIconContainer categoryIconContainer = (OplusCategoryIconContainer) category;
                            for (int i = 0; i < categoryIconContainer.getChildCount(); i++) {
                                View child = categoryIconContainer.getChildAt(i);
                                if (mPreRotationCategoryChildView instanceof OplusStackedBubbleTextView
                                        && child instanceof OplusStackedBubbleTextView) {
                                    requestFocusView(child);
                                    return;
                                }
                                Object tag = child.getTag();
                                if (tag instanceof AppInfo) {
                                    AppInfo item = (AppInfo) tag;
                                    Object preChildTag = mPreRotationCategoryChildView.getTag();
                                    if (preChildTag instanceof AppInfo && isSameApp((AppInfo) preChildTag, item)) {
                                        requestFocusView(child);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (activityGroup instanceof OplusClusterIconLayout) {
            OplusClusterIconLayout clusterIconLayout = (OplusClusterIconLayout) activityGroup;
            // A cluster index out of range gives no child and no focus.
            View selectedChild = clusterIconLayout.getChildAt(mPreRotationAdapterPosition);
            if (selectedChild != null) {
                requestFocusView(selectedChild);
            }
        }
    }

    /**
     * Matches user and component; both apps' fields must be non-null.
     */
    private boolean isSameApp(AppInfo item1, AppInfo item2) {
        return item1.user.equals(item2.user) && item1.componentName.equals(item2.componentName);
    }

    /**
     * Only the target value is read: a fade to 0 leaves the scroller GONE.
     */
    private static void hideSearchViewOnAnimationEndBody(float toValue, COUITouchSearchView fastScroller, COUIDynamicAnimation clusterViewAnimation, boolean canceled, float value, float velocity) {
        if (toValue == 0.0f) {
            fastScroller.setVisibility(View.GONE);
        }
    }
}
