/*
 * Builds the all apps panel's five lists at construction, one AdapterHolder each, stored in mAH at
 * the index equal to the holder's type constant, and binds them to their recycler views once the
 * layout is inflated. The constructor creates the OplusAllAppsStore first because every holder's
 * apps list is made from it, and it registers the panel as the store's listener last, so
 * onAppsUpdated reaches every adapter. Insets flow in through setInsets (sides) and
 * setWindowInsets (bottom) into each holder's mPadding, which reaches a recycler view only once
 * that holder is set up. The search, colour and folder mode methods here only record flags, run
 * callbacks at once or do nothing.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Insettable;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.allapps.search.TranslateInsetsAnimationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the all apps panels: the floating header, the search container and the recycler views
 * of the personal, work and search lists, one {@link AdapterHolder} each. The apps come from an
 * {@link AllAppsStore}; the panel is a drag source for the app icons.
 */
public abstract class BaseAllAppsContainerView<T extends Context & ActivityContext>
        extends RelativeLayout implements DragSource, Insettable, AllAppsStore.OnUpdateListener {

    /** The apps list, adapter and recycler view of one of the panel's lists. */
    @SuppressWarnings("unchecked")
    public class AdapterHolder {
        /**
         * Holder types double as indices into mAH: the constructor adds holders in this order, and
         * onActivePageChanged and switchToTab use a page number the same way.
         */
        public static final int MAIN = 0;
        public static final int WORK = 1;
        public static final int CATEGORY = 2;
        public static final int SEARCH = 3;
        /** A second search list, for the animation from the old results to the new ones. */
        public static final int SEARCH_FOR_ANIMATE = 4;

        /**
         * Fixed at construction; it picks the list kind and the search and animate flags the
         * holder's adapter gets.
         */
        public final int mType;
        /**
         * May be null when getAdapter returns null; the apps list then gets no adapter and
         * mLayoutManager stays null, and the loops over mAH check for null before use.
         */
        public BaseAllAppsAdapter<T> adapter;
        public final AlphabeticalAppsList<T> mAppsList;
        /**
         * Kept apart from the view so values set before setup still reach the recycler view once
         * it is bound: applyAdapterPaddings fills left and right, setWindowInsets fills bottom,
         * and top is never set in this class.
         */
        public final Rect mPadding = new Rect();
        /**
         * Null until setup runs; CATEGORY and SEARCH_FOR_ANIMATE are never bound by
         * rebindAdapters, so callers below check for null.
         */
        public AllAppsRecyclerView mRecyclerView;
        public RecyclerView.LayoutManager mLayoutManager;

        /**
         * Runs from the outer constructor, after mAllAppsStore is set but while mAdapterProviders
         * is still the empty array. Since createAppsList and getAdapter are overridable and called
         * during superclass construction, a subclass's own field initializers have not yet run
         * when they execute.
         */
        public AdapterHolder(int type) {
            mType = type;
            mAppsList = createAppsList(type);
            // Both search types get the search flag; only SEARCH_FOR_ANIMATE also gets the animate
            // flag.
            adapter = (BaseAllAppsAdapter<T>) getAdapter(mAppsList, mAdapterProviders,
                    type == SEARCH || type == SEARCH_FOR_ANIMATE, type == SEARCH_FOR_ANIMATE);
            if (adapter != null) {
                // Links the list to its adapter so the list can hand its item updates to it.
                mAppsList.setAdapter(adapter);
                mLayoutManager = adapter.getLayoutManager();
            }
        }

        public AlphabeticalAppsList<T> getAppsListInHolder() {
            return mAppsList;
        }

        /**
         * Binds the holder to the recycler view in {@code rv}; a non-null {@code matcher} limits
         * the list to the items it accepts.
         */
        public void setup(View rv, java.util.function.Predicate<com.android.launcher3.model.data.ItemInfo> matcher) {
            // A null matcher leaves whatever filter the list already has.
            if (matcher != null) {
                mAppsList.updateItemFilter(matcher);
            }
            setup(rv);
        }

        /** Binds the holder to the recycler view in {@code rv}. */
        public void setup(View rv) {
            // rv must be an AllAppsRecyclerView, otherwise the cast throws ClassCastException.
            mRecyclerView = (AllAppsRecyclerView) rv;
            mRecyclerView.setEdgeEffectFactory(createEdgeEffectFactory());
            mRecyclerView.setApps(mAppsList);
            // The fast scroller is looked up in the whole panel, so every bound list gets the same
            // one.
            mRecyclerView.setScrollbar(findViewById(R.id.fast_scroller));
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(adapter);
            // Tells RecyclerView that adapter changes do not change the view's own size, so it
            // need not re-measure itself on item changes.
            mRecyclerView.setHasFixedSize(true);
            // With no item animator, the full refreshes from onAppsUpdated and setSearchResults
            // show at once without change animations.
            mRecyclerView.setItemAnimator(null);
            // Lets the store reach this view's icons; undone in onDetachedFromWindow.
            if (mAllAppsStore != null) {
                mAllAppsStore.registerIconContainer(mRecyclerView);
            }
            // Applied last so padding recorded before binding reaches the newly bound view.
            applyPadding();
        }

        /** Applies {@link #mPadding} to the recycler view. */
        public void applyPadding() {
            // Before setup there is no view; the values wait in mPadding until setup calls this.
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(mPadding.left, mPadding.top, mPadding.right,
                        mPadding.bottom);
            }
        }
    }

    /**
     * Looked up once from the context; supplies the device profile and the drag controller.
     */
    protected final T mActivityContext;
    protected final OplusAllAppsStore mAllAppsStore;
    /**
     * Indexed by AdapterHolder type, MAIN at 0 through SEARCH_FOR_ANIMATE at 4.
     */
    protected final List<AdapterHolder> mAH = new ArrayList<>();
    /**
     * Still empty when the constructor makes the holders' adapters.
     */
    protected BaseAdapterProvider[] mAdapterProviders = new BaseAdapterProvider[0];
    protected final Rect mInsets = new Rect();
    /**
     * Together with mViewPager, decides whether page 1 means the work list in
     * getActiveRecyclerView, rebindAdapters and switchToTab.
     */
    public boolean mUsingTabs;
    protected boolean mHasWorkApps;
    protected FloatingHeaderView mHeader;
    protected View mBottomSheetBackground;
    /**
     * Null when the panel has no pager; the page methods then fall back to page 0.
     */
    protected PagedView<?> mViewPager;
    /**
     * Last bottom window inset, recorded by setWindowInsets.
     */
    protected int mNavBarScrimHeight;
    protected int mFastScrollerOffset;
    /**
     * Set by setLastSearchQuery and setSearchResults, cleared by onClearSearchResult.
     */
    protected String mLastSearchQuery;
    protected boolean mHasEnterSearchMode;
    protected boolean mHasEnterColorMode;
    /**
     * Starts true; changed only through setCanRefreshPredictedDataAfterAnimEnd.
     */
    protected boolean mCanRefreshPredictedDataAfterAnimEnd = true;
    protected boolean mTabsDisabled;

    public BaseAllAppsContainerView(Context context) {
        this(context, null);
    }

    public BaseAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
        // The store must exist before the holders, since createAppsList passes it to getAppsList.
        mAllAppsStore = createAllAppsStore();
        mWorkManager = new WorkProfileManager(context);
        // ArrayList.add at an index needs that index to be at most the current size, so holders
        // must be added in type order 0 to 4; reordering these lines throws
        // IndexOutOfBoundsException.
        mAH.add(AdapterHolder.MAIN, new AdapterHolder(AdapterHolder.MAIN));
        mAH.add(AdapterHolder.WORK, new AdapterHolder(AdapterHolder.WORK));
        mAH.add(AdapterHolder.CATEGORY, new AdapterHolder(AdapterHolder.CATEGORY));
        mAH.add(AdapterHolder.SEARCH, new AdapterHolder(AdapterHolder.SEARCH));
        mAH.add(AdapterHolder.SEARCH_FOR_ANIMATE,
                new AdapterHolder(AdapterHolder.SEARCH_FOR_ANIMATE));
        // Registered last, so an update callback always finds all five holders in mAH.
        mAllAppsStore.addUpdateListener(this);
    }

    /** The store the panel's apps come from. */
    protected OplusAllAppsStore createAllAppsStore() {
        // Called from the constructor, before any subclass field initializer has run.
        return new OplusAllAppsStore(getContext());
    }

    /** The apps list of the list of {@code type}. */
    @SuppressWarnings("unchecked")
    protected AlphabeticalAppsList<T> createAppsList(int type) {
        // Example: SEARCH_FOR_ANIMATE gives isCategory false and isSearch true; WORK gives both
        // false; CATEGORY gives only isCategory.
        boolean isCategory = type == AdapterHolder.CATEGORY;
        boolean isSearch = type == AdapterHolder.SEARCH || type == AdapterHolder.SEARCH_FOR_ANIMATE;
        // No work adapter provider is passed, so every list is made with null here.
        AlphabeticalAppsList<T> list = (AlphabeticalAppsList<T>) getAppsList(getContext(),
                mAllAppsStore, null, isCategory, isSearch);
        // When getAppsList returns null the flags are skipped and the holder keeps a null list.
        if (list != null) {
            list.mIsCategoryPage = isCategory;
            list.mIsSearchPage = isSearch;
        }
        return list;
    }

    /** The apps the index page's clusters pick a section's apps from: the main list. */
    public AlphabeticalAppsList<T> getClusterApps() {
        return mAH.get(AdapterHolder.MAIN).mAppsList;
    }

    /** The apps list of the work tab. */
    public AlphabeticalAppsList<T> getAppsForWork() {
        return mAH.get(AdapterHolder.WORK).mAppsList;
    }

    /** The apps list of the category page. */
    public AlphabeticalAppsList<T> getAppsForCategory() {
        return mAH.get(AdapterHolder.CATEGORY).mAppsList;
    }

    /** Makes the adapter of a list (subclasses may give it another context type). */
    public abstract BaseAllAppsAdapter<?> getAdapter(AlphabeticalAppsList<T> appsList,
            BaseAdapterProvider[] adapterProviders, boolean isSearch, boolean isSearchForAnimate);

    /** Makes the apps list of a list (subclasses may give it another context type). */
    public abstract AlphabeticalAppsList<?> getAppsList(Context context, AllAppsStore store,
            WorkAdapterProvider adapterProvider, boolean isCategory, boolean isSearch);

    /**
     * Called by each holder's setup, so every bound recycler view gets its own factory.
     */
    public RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        return new RecyclerView.EdgeEffectFactory();
    }

    public OplusAllAppsStore getAppsStore() {
        return mAllAppsStore;
    }

    /** The apps list of the personal tab. */
    public AlphabeticalAppsList<T> getApps() {
        // The same list as getClusterApps and getAlphabeticalAppsList.
        return mAH.get(AdapterHolder.MAIN).mAppsList;
    }

    public AlphabeticalAppsList<T> getAlphabeticalAppsList() {
        return getApps();
    }

    public FloatingHeaderView getFloatingHeaderView() {
        return mHeader;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public AdapterHolder getSearchAdapterHolder() {
        return mAH.get(AdapterHolder.SEARCH);
    }

    /**
     * Null until rebindAdapters or setupSearchHolder finds the search list view.
     */
    public AllAppsRecyclerView getActiveSearchRecyclerView() {
        return mAH.get(AdapterHolder.SEARCH).mRecyclerView;
    }

    /** The recycler view of the tab now shown. */
    public AllAppsRecyclerView getActiveRecyclerView() {
        // Uses the page the pager is heading to, so mid-swipe toward the work tab the work list
        // already counts as active; any page other than 0 maps to WORK.
        if (mUsingTabs && mViewPager != null && mViewPager.getNextPage() != 0) {
            return mAH.get(AdapterHolder.WORK).mRecyclerView;
        }
        return mAH.get(AdapterHolder.MAIN).mRecyclerView;
    }

    public boolean isPersonalTab() {
        // With no pager there is only the personal list.
        return mViewPager == null || mViewPager.getNextPage() == 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findViewById(R.id.all_apps_header);
        mBottomSheetBackground = findViewById(R.id.bottom_sheet_background);
        // Runs after the header and background are found; the work list is bound here only if
        // mUsingTabs and mViewPager are already set.
        rebindAdapters();
    }

    /** Binds the lists to their recycler views, with or without the personal/work tabs. */
    public void rebindAdapters() {
        // A view missing from the layout leaves its holder unbound.
        View main = findViewById(R.id.apps_list_view);
        if (main != null) {
            mAH.get(AdapterHolder.MAIN).setup(main);
        }
        View search = findViewById(R.id.search_results_list_view);
        if (search != null) {
            mAH.get(AdapterHolder.SEARCH).setup(search);
        }
        // The work list is the pager's second child; CATEGORY and SEARCH_FOR_ANIMATE are never
        // bound here.
        if (mUsingTabs && mViewPager != null && mViewPager.getChildCount() > 1) {
            mAH.get(AdapterHolder.WORK).setup(mViewPager.getChildAt(1));
        }
        // Spreads the side insets over the views just bound.
        applyAdapterPaddings(mActivityContext.getDeviceProfile());
    }

    /** Same as {@link #rebindAdapters()}, which always rebinds, so {@code force} changes nothing. */
    public void rebindAdapters(boolean force) {
        rebindAdapters();
    }

    /** Shows the tab at {@code tabIndex}. */
    public void switchToTab(int tabIndex) {
        // Without tabs or a pager this does nothing, so the panel stays on its only list.
        if (mUsingTabs && mViewPager != null) {
            mViewPager.snapToPage(tabIndex);
        }
    }

    /** Every list back at its top (the panel opens from there). */
    public void resetScrollState() {
        for (AdapterHolder holder : mAH) {
            if (holder.mRecyclerView != null) {
                holder.mRecyclerView.scrollToTop();
            }
        }
    }

    /** Back to the top of the personal tab, and no search. */
    public void reset(boolean animate) {
        // Scrolls every bound list, hidden ones included, to its top, then snaps to page 0 (MAIN's
        // type doubles as that page number).
        for (AdapterHolder holder : mAH) {
            if (holder.mRecyclerView != null) {
                holder.mRecyclerView.scrollToTop();
            }
        }
        switchToTab(AdapterHolder.MAIN);
    }

    public void setLastSearchQuery(String query) {
        mLastSearchQuery = query;
        // Every holder's adapter gets the query, whether its list is bound or not.
        for (AdapterHolder holder : mAH) {
            if (holder.adapter != null) {
                holder.adapter.setLastSearchQuery(query);
            }
        }
    }

    /** The search results were cleared: the lists show all apps again. */
    public void onClearSearchResult() {
        mLastSearchQuery = null;
        // Only the main list is told to recompute its items here.
        getApps().updateAdapterItems();
    }

    @Override
    public void onAppsUpdated() {
        // Called by the store after its apps change; every adapter is refreshed in full rather
        // than by item.
        for (AdapterHolder holder : mAH) {
            if (holder.adapter != null) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Spreads the panel's side paddings over the lists. */
    public void applyAdapterPaddings(DeviceProfile deviceProfile) {
        // Only left and right are written, so the bottom from setWindowInsets survives. Example:
        // insets left 24, right 0 give every holder padding left 24, right 0.
        for (AdapterHolder holder : mAH) {
            holder.mPadding.left = mInsets.left;
            holder.mPadding.right = mInsets.right;
            holder.applyPadding();
        }
    }

    @Override
    public void setInsets(Rect insets) {
        // Rect.set copies the values, so later changes to the caller's Rect do not reach the
        // panel.
        mInsets.set(insets);
        applyAdapterPaddings(mActivityContext.getDeviceProfile());
    }

    /** The insets of the window: the bottom one keeps the lists above the navigation bar. */
    public void setWindowInsets(Rect insets) {
        // Only the bottom is taken. Example: bottom 48 gives mNavBarScrimHeight 48 and every list
        // 48 px of bottom padding, sides untouched.
        mNavBarScrimHeight = insets.bottom;
        for (AdapterHolder holder : mAH) {
            holder.mPadding.bottom = insets.bottom;
            holder.applyPadding();
        }
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes setup's registerIconContainer for each bound view; in this class only setup
        // registers them again.
        for (AdapterHolder holder : mAH) {
            if (holder.mRecyclerView != null) {
                mAllAppsStore.unregisterIconContainer(holder.mRecyclerView);
            }
        }
    }

    // ---- the drawer's modes, shown by the launcher's panel ----

    /** The distance the panel is shifted down by its header, for the open animation. */
    public int getOffSetY() {
        // No header shift here, so the open animation gets 0.
        return 0;
    }

    public boolean hasEnterSearchMode() {
        return mHasEnterSearchMode;
    }

    /** The panel shows search results from now on. */
    public void onEnterSearchMode() {
        mHasEnterSearchMode = true;
    }

    /** Shows {@code results} for {@code query} in the search list. */
    public void setSearchResults(ArrayList<BaseAllAppsAdapter.AdapterItem> results, String query,
            TranslateInsetsAnimationCallback callback) {
        AdapterHolder holder = getSearchAdapterHolder();
        mLastSearchQuery = query;
        // The adapter is refreshed only when the list's setSearchResults returns true; the query
        // is stored either way.
        if (holder.mAppsList.setSearchResults(results, query) && holder.adapter != null) {
            holder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the panel for the IME showing or hiding. This panel has no such motion, so it is done
     * at once: the end callback runs right away.
     */
    public void animateForSearch(boolean showIme, kotlin.jvm.functions.Function0<kotlin.Unit> onAnimationEnd,
            TranslateInsetsAnimationCallback callback, boolean immediate) {
        // The end callback runs on this thread before the method returns; a null callback is
        // skipped.
        if (onAnimationEnd != null) {
            onAnimationEnd.invoke();
        }
    }

    /** Binds the search list to its recycler view again. */
    public void setupSearchHolder() {
        // Does nothing when the layout has no search list view.
        View search = findViewById(R.id.search_results_list_view);
        if (search != null) {
            getSearchAdapterHolder().setup(search);
        }
    }

    public AdapterHolder getSearchAdapterHolderForAnimate() {
        return mAH.get(AdapterHolder.SEARCH_FOR_ANIMATE);
    }

    public boolean searchBackgroundAnimationsRunning() {
        return false;
    }

    public boolean hasEnterColorMode() {
        return mHasEnterColorMode;
    }

    public boolean isEnterColorModeAnimationRunning() {
        return false;
    }

    /** Shows the apps by colour. */
    public void enterColorMode() {
        mHasEnterColorMode = true;
    }

    public void exitColorMode(boolean isNeedPlayExitModeAnim, boolean colorFilterPagedViewLoadFinished) {
        mHasEnterColorMode = false;
    }

    /** The container of the category list (null where the layout has none). */
    protected View mRvContainer;
    /** Whether the category page shows (the predicted apps are then worked out for it too). */
    protected boolean mShowCategory;
    /** Whether search results show (set when a search starts, cleared when it is reset). */
    protected boolean mIsSearching;

    /** The work profile's switch and state. */
    protected WorkProfileManager mWorkManager;

    public WorkProfileManager getWorkManager() {
        return mWorkManager;
    }

    /** Whether an item is being dragged (out of this panel or over it). */
    public boolean isDragging() {
        com.android.launcher3.dragndrop.DragController<?> dragController =
                mActivityContext.getDragController();
        // No drag controller means no drag.
        return dragController != null && dragController.isDragging();
    }

    /** The tab page the pager is on or going to (0 without tabs). */
    public int getNextPage() {
        // Unlike getCurrentPage, this gives the target page while the pager is still scrolling.
        return mViewPager != null ? mViewPager.getNextPage() : 0;
    }

    /** The tab page the pager is on (0 without tabs). */
    public int getCurrentPage() {
        return mViewPager != null ? mViewPager.getCurrentPage() : 0;
    }

    /** The view that holds the header and the lists. */
    public View getContentView() {
        return findViewById(R.id.all_apps_content);
    }

    /** Whether the pager shows mostly the page: it is nearer to it than to any other. */
    public boolean isClosingToPage(int page) {
        if (mViewPager == null) {
            // Without a pager only page 0 exists.
            return page == 0;
        }
        // Distance to the page's scroll, doubled, must be under the width. Example: width 1000,
        // scrollX 300: page 0 gives 600 < 1000, true; page 1 at scroll 1000 gives 1400, false.
        // Math.max keeps a width of 0 from making every page false.
        return Math.abs(mViewPager.getScrollX() - mViewPager.getScrollForPage(page))
                * 2 < Math.max(1, mViewPager.getWidth());
    }

    public AllAppsRecyclerView getMainRecyclerView() {
        return mAH.get(AdapterHolder.MAIN).mRecyclerView;
    }

    public AllAppsRecyclerView getWorkRecyclerView() {
        return mAH.get(AdapterHolder.WORK).mRecyclerView;
    }

    /** The list of the category page. */
    public AllAppsRecyclerView getCategoryRecyclerView() {
        return mAH.get(AdapterHolder.CATEGORY).mRecyclerView;
    }

    public AllAppsRecyclerView getActiveColorRecyclerView() {
        // No colour lists in this class: null here and an empty list from getAllColorRecyclerView.
        return null;
    }

    public List<OplusAllAppsRecyclerView> getAllColorRecyclerView() {
        return Collections.emptyList();
    }

    /** Shows the blurred backdrop under an opened category folder. */
    public void showGaussianBlurViewForFolder() {
    }

    public void hideGaussianBlurViewForFolder(View view, boolean withAlphaAnim,
            boolean isGaussianBlurEnabled) {
    }

    public void resetFolderAnimState() {
    }

    /** True when the panel shows tabs (personal and work). */
    public boolean showTabs() {
        return mUsingTabs;
    }

    public boolean needShowCategoryTab() {
        return false;
    }

    public void disableTabView(boolean isDisable) {
        // Only recorded in this class.
        mTabsDisabled = isDisable;
    }

    /** Switches between the list and the pages of the drawer. */
    public void switchDrawer() {
    }

    public void resetAll() {
        // Same as resetAllAppsView: every list to its top and page 0.
        reset(false);
    }

    public void resetAllAppsView() {
        reset(false);
    }

    public void resetToMainPageWhenSupportCategory() {
        // Changes only the page; scroll positions are kept.
        switchToTab(AdapterHolder.MAIN);
    }

    public void onDrawerShowAnimationStart() {
    }

    public void onDrawerShowAnimationEnd() {
    }

    public boolean isDrawerReboundAnimationDisabled() {
        return false;
    }

    public boolean canRefreshPredictedDataAfterAnimEnd() {
        return mCanRefreshPredictedDataAfterAnimEnd;
    }

    public void setCanRefreshPredictedDataAfterAnimEnd(boolean canRefresh) {
        mCanRefreshPredictedDataAfterAnimEnd = canRefresh;
    }

    /** Keeps the fast scroller beside the list while the header collapses. */
    public void animateFastScroller(int verticalOffset, int totalScrollRange) {
    }

    public void applyRvContainerMargin() {
    }

    public void applySearchContainerPadding() {
    }

    /** An app is being started from {@code view}. */
    public void onStartingActivity(BubbleTextView view) {
    }

    /** The tab at {@code currentActivePage} is now shown. */
    public void onActivePageChanged(int currentActivePage) {
        // The page number is used as an mAH index; out-of-range pages fall back to MAIN. Example:
        // page 1 focuses the work list, page 7 the main list.
        if (mAH.get(currentActivePage < mAH.size() ? currentActivePage : 0).mRecyclerView != null) {
            mAH.get(currentActivePage < mAH.size() ? currentActivePage : 0).mRecyclerView
                    .requestFocus();
        }
    }

    /** The device profile changed: the lists take the new paddings. */
    public void onDeviceProfileChanged(DeviceProfile dp) {
        // The padding values come from mInsets; dp is only passed along.
        applyAdapterPaddings(dp);
    }
}
