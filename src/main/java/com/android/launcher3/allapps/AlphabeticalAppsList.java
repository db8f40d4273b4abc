/*
 * Keeps the sorted app list from AllAppsStore and flattens it into the adapter items shown by the
 * all-apps grid, along with fast-scroller sections, category groups and each icon's row and
 * column. Store updates arrive through onAppsUpdated, which filters and sorts into mApps and then
 * calls updateAdapterItems, so mApps must be sorted before any rebuild. Search goes through
 * setSearchResults, which stores results in mSearchResults and rebuilds with the search flag set.
 * Several refill and notify methods do nothing here, so subclasses can inject items at fixed
 * points of the rebuild. Each rebuild ends by notifying mAdapter, either with a full refresh or
 * with a DiffUtil diff against the previous items.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Trace;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import com.android.common.multiapp.MultiAppManager;
import com.android.launcher.FancyIconKey;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.LoaderStateHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.LabelComparator;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Listens to AllAppsStore and owns the item lists that the all-apps adapters read. Getters return
 * the live lists, not copies, so callers see each rebuild as soon as it happens.
 */
public class AlphabeticalAppsList<T extends Context & ActivityContext> implements
        AllAppsStore.OnUpdateListener {
    private static final String[] DEFAULT_PACKAGES = {
            "com.factory.mmigroup",
            "com.factory.runintestii"
    };
    public static final String TAG = "AlphabeticalAppsList";

    /**
     * Payload returned by MyDiffCallback.getChangePayload so the adapter can rebind a prediction
     * item partially instead of fully.
     */
    public static final int PREDICTION_ICON_PAYLOAD = 1;
    /**
     * Payload returned by MyDiffCallback.getChangePayload for an icon item whose position is
     * unchanged when isChangeAppSortRule is set.
     */
    public static final int VIEW_TYPE_ICON_CHANGE_APPSORT_PAYLOAD = 2;

    /**
     * Source of the app set; onAppsUpdated reads it on every store change.
     */
    protected final AllAppsStore mAllAppsStore;
    protected final T mActivityContext;
    /**
     * Filtered and sorted apps, rebuilt from scratch by each onAppsUpdated call.
     */
    protected final List<AppInfo> mApps = new ArrayList<AppInfo>();
    protected int mAccessibilityResultsCount = 0;
    /**
     * Orders apps in onAppsUpdated before the optional section grouping.
     */
    private AppInfoComparator mAppNameComparator;
    /**
     * Current search text; an empty or null value means no search is in progress.
     */
    private String mLastQuery;
    /**
     * Non-null only for the work profile list; isWorkPage depends only on this being set.
     */
    protected final WorkAdapterProvider mWorkAdapterProvider;

    // The adapter to update when the apps lists are updated
    protected BaseAllAppsAdapter<T> mAdapter;

    // The adapter to update when the search results are updated, may be null
    protected BaseAllAppsAdapter<T> mAdapterForSearch;

    /**
     * Flat list the adapter displays; updateAdapterItems clears and refills it each time.
     */
    protected final ArrayList<BaseAllAppsAdapter.AdapterItem> mAdapterItems = new ArrayList<BaseAllAppsAdapter.AdapterItem>();
    /**
     * One entry per run of equal section names, holding the appIndex where that run starts.
     */
    protected final List<FastScrollSectionInfo> mFastScrollerSections = new ArrayList<FastScrollSectionInfo>();
    /**
     * Number of icon rows, derived as rowIndex + 1 during a rebuild. It keeps its old value when
     * mNumAppsPerRowAllApps is 0.
     */
    protected int mNumAppRowsInAdapter;
    /**
     * Columns per row, read once from the device profile; the row assignment uses it as the
     * modulus.
     */
    protected int mNumAppsPerRowAllApps;
    /**
     * Applied in onAppsUpdated only while no search results are set. updateItemFilter() may
     * replace it first, based on mAdapterHolderType.
     */
    Predicate<ItemInfo> mItemFilter;
    /**
     * Category groups used when mIsCategoryPage is set, kept in order of each category's first
     * appearance in mApps.
     */
    protected final ArrayList<BaseAllAppsAdapter.CategoryAdapterItem> mCategoryAdapterItems = new ArrayList<>();

    protected boolean mIsCategoryPage = false;
    protected boolean mIsColor = false;
    protected boolean isNeedAnimation = true;
    /**
     * Passed into MyDiffCallback so item comparison and payloads take a sort-rule change into
     * account.
     */
    protected boolean isChangeAppSortRule = false;
    public AllAppsStore getAllAppsStore() {
        return mAllAppsStore;
    }

    /**
     * Resolves the activity context and reads the all-apps column count, falling back to the
     * app-wide device profile when the context has none yet.
     */
    public AlphabeticalAppsList(Context context, AllAppsStore appsStore,
                                WorkAdapterProvider adapterProvider) {
        mAllAppsStore = appsStore;
        // Unchecked cast; the looked-up context must implement both Context and ActivityContext
        // for the type parameter to hold.
        mActivityContext = (T) ActivityContext.lookupContext(context);
        mAppNameComparator = new AppInfoComparator(context);
        mWorkAdapterProvider = adapterProvider;

        // The context's device profile can be null this early, so the count comes from a profile
        // fetched through LauncherAppState instead.
        if (mActivityContext.getDeviceProfile() == null) {
            mNumAppsPerRowAllApps = LauncherAppState.getIDP(mActivityContext)
                    .getDeviceProfile(mActivityContext).config().getInv().numAllAppsColumns;
            LogUtils.d(TAG, "getDeviceProfile error ! create it again, mNumAppsPerRowAllApps : "
                    + mNumAppsPerRowAllApps);
        } else {
            mNumAppsPerRowAllApps = mActivityContext.getDeviceProfile().config()
                    .getInv().numAllAppsColumns;
        }
    }

    public BaseAllAppsAdapter<T> getAdapter() {
        return mAdapter;
    }

    /**
     * Returns the current filtered list of items, used instead of mApps.
     */
    public List<BaseAllAppsAdapter.AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    /**
     * Returns the current list of apps.
     */
    public List<AppInfo> getApps() {
        return mApps;
    }

    public List<BaseAllAppsAdapter.CategoryAdapterItem> getCategoryAdapterItems() {
        return mCategoryAdapterItems;
    }

    public List<FastScrollSectionInfo> getFastScrollerSections() {
        return mFastScrollerSections;
    }

    /**
     * Returns the adapter item which should be focused in the app list view to ensure accessibility
     * when the All Apps view gets opened.
     */
    public BaseAllAppsAdapter.AdapterItem getFocusedChild() {
        // Avoids the scan on an empty list and returns null, the same result as when no item
        // qualifies.
        if (mAdapterItems.size() == 0) return null;
        int index = getFocusedChildIndex();
        return index != -1 ? mAdapterItems.get(index) : null;
    }

    /**
     * Returns the adapter position of the item which should be focused in the app list view to
     * ensure accessibility when the All Apps view gets opened.
     */
    public int getFocusedChildIndex() {
        // Finds the first item counted for accessibility. indexOf returns the position of its
        // first equal element, which is this item, since the scan stops at the first match.
        for (BaseAllAppsAdapter.AdapterItem item : mAdapterItems) {
            if (item.isCountedForAccessibility()) {
                return mAdapterItems.indexOf(item);
            }
        }
        return -1;
    }

    public Predicate<ItemInfo> getItemFilter() {
        return mItemFilter;
    }

    public String getLastQuery() {
        return mLastQuery;
    }

    public int getNumAppRows() {
        return mNumAppRowsInAdapter;
    }

    /**
     * Counts only items that pass isCountedForAccessibility, as tallied during the last rebuild,
     * not all apps.
     */
    public int getNumFilteredApps() {
        return mAccessibilityResultsCount;
    }

    /**
     * 获取适配列表
     *
     * @return AdapterItem
     */
    public ArrayList<BaseAllAppsAdapter.AdapterItem> getSearchAdapterItems() {
        // Snapshot of mAdapterItems taken by setSearchResults(results, query) before that call
        // triggers a rebuild.
        return mAdapterItemsForSearch;
    }

    public ArrayList<BaseAllAppsAdapter.AdapterItem> getSearchResults() {
        return mSearchResults;
    }

    /**
     * Label for traces and logs. Flags are checked in a fixed order, so a search page that also
     * has a work provider reports " isSearchPage".
     */
    public String getTypeInfo() {
        if (isSearchPage()) {
            return " isSearchPage";
        } else if (isColorPage()) {
            return " isColorPage";
        } else if (isWorkPage()) {
            return " isWorkPage";
        } else if (isCategoryPage()) {
            return " isCategoryPage";
        } else {
            return " isMainPage";
        }
    }

    /**
     * Returns whether there are is an active filter the current list of apps.
     */
    public boolean hasFilter() {
        // Depends only on search results; an active mItemFilter does not count as a filter here.
        return !mSearchResults.isEmpty();
    }

    /**
     * Returns whether there is an active filter that yields no results.
     */
    public boolean hasNoFilteredResults() {
        return hasFilter() && mAccessibilityResultsCount == 0;
    }

    /**
     * return true if user is entering a search keyword
     */
    public boolean inSearch() {
        return !TextUtils.isEmpty(mLastQuery);
    }

    public void initItemFilter(Predicate<ItemInfo> filter) {
        mItemFilter = filter;
    }

    /** The rule the apps sort by: this list sorts them by name (0). */
    public int getAppSortRule() {
        return 0;
    }

    public boolean isCategoryPage() {
        return mIsCategoryPage;
    }

    public boolean isColorPage() {
        return mIsColor;
    }

    public boolean isEmptySearch() {
        // True when a query is typed but there are neither results nor counted items, which is the
        // case that leads to the empty-search item.
        return mSearchResults.isEmpty() && mAccessibilityResultsCount == 0 && inSearch();
    }

    public boolean isMainPage() {
        return !isSearchPage() && !isColorPage()
                && !isWorkPage() && !isCategoryPage();
    }

    /**
     * Always false here, so the DiffUtil path is never skipped for prediction changes unless a
     * subclass overrides this.
     */
    public boolean isPredictionChangeList(List<BaseAllAppsAdapter.AdapterItem> oldItems,
                                          List<BaseAllAppsAdapter.AdapterItem> adapterItems) {
        return false;
    }

    public boolean isSearchPage() {
        return mIsSearchPage;
    }

    public boolean isWorkPage() {
        return mWorkAdapterProvider != null;
    }

    public void notifyCategoryPageUpdate(ArrayList<BaseAllAppsAdapter.CategoryAdapterItem>
                                                 oldItems, ArrayList<BaseAllAppsAdapter.CategoryAdapterItem> newItems) {
        // Do nothing
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {

    }

    /**
     * Updates internals when the set of apps are updated.
     */
    @Override
    public void onAppsUpdated() {
        // Rebuilds mApps from the store. The adapter list follows only while no search results are
        // present.
        mApps.clear();

        Stream<AppInfo> appInfoStream = Stream.of(mAllAppsStore.getApps());
        // The item filter is skipped while search results exist. updateItemFilter first swaps in
        // the personal or work matcher that matches the holder type.
        if (!hasFilter() && mItemFilter != null) {
            updateItemFilter();
            appInfoStream = appInfoStream.filter(mItemFilter);
        }
        Stream<AppInfo> appInfoSortedStream = appInfoStream.sorted(mAppNameComparator);
        // With a Simplified Chinese locale, apps are regrouped by sectionName in a TreeMap ordered
        // by LabelComparator. Each group keeps the comparator's order, because the sequential
        // stream collects in encounter order. For example, sorted apps X(section "B") and
        // Y(section "A") come out as Y, X.
        if (mActivityContext.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            // Group by section name, ordering the sections by label
            appInfoSortedStream = appInfoSortedStream
                    .collect(Collectors.groupingBy(info -> info.sectionName,
                            () -> new TreeMap<String, ArrayList<AppInfo>>(new LabelComparator()),
                            Collectors.toCollection(ArrayList::new)))
                    .values().stream()
                    .flatMap(Collection::stream);
        }
        // forEachOrdered keeps the stream order, which the section scan in updateAdapterItems
        // depends on.
        appInfoSortedStream.forEachOrdered(mApps::add);

        // Rebuilding now would replace the visible search results with app items, so the rebuild
        // waits until the results are cleared.
        if (mSearchResults.isEmpty()) {
            updateAdapterItems();
        }
    }

    /**
     * 往AdapterItem中添加项目
     *
     * @param position 用于外部继承
     * @return 位置
     */
    public int refillAdapterItemsEmptyHeader(int position) {
        // Hook for a leading header: subclasses add items and return the advanced app index. Here
        // the index is returned unchanged.
        return position;
    }

    /**
     * 往AdapterItem中添加项目
     *
     * @param position 用于外部继承
     * @return 位置
     */
    public int refillAdapterItemsPredictedAppsAndAllAppsDividerInject(int position) {
        // Hook for predicted apps and a divider, called after the header hook with its returned
        // index.
        return position;
    }

    /**
     * 往AdapterItem中添加项目
     *
     * @param oldItems 老数据列表 用于外部继承
     */
    public void refillAdapterItemsPredictedAppsInSearch(ArrayList<BaseAllAppsAdapter.AdapterItem> oldItems) {
        // do nothing
    }

    /**
     * Hook for trailing items. The rebuild ignores its return value.
     */
    public int refillAdapterItemsSelectedEmptyPosFooterInject(int position) {
        return position;
    }

    public void refillCategoryAdapterItemsPredictedApps() {
        //do nothing
    }

    public void refillCategoryAdapterItemsRecentAddApps() {
        //do nothing
    }

    /**
     * Sets the adapter to notify when this dataset changes.
     */
    public void setAdapter(BaseAllAppsAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setAdapterForSearch(BaseAllAppsAdapter<T> adapterForSearch) {
        mAdapterForSearch = adapterForSearch;
    }

    public void setAdapterHolderType(int holderType) {
        // Holder type 0 selects the personal matcher and 1 the work matcher in updateItemFilter().
        // A type of 1 also forces full refreshes in the Launcher notify path.
        mAdapterHolderType = holderType;
    }

    public void setIsDrawerRefreshAfterLauncherStopOrResume() {
        //do nothing
    }

    /**
     * Set the search query to match.
     */
    public void setLastQuery(String query) {
        // Only stores the query; nothing is rebuilt until a later update.
        mLastQuery = query;
    }

    /**
     * Sets the search results for the given query.
     * Returns true if the adapter items were updated.
     */
    public boolean setSearchResults(ArrayList<BaseAllAppsAdapter.AdapterItem> results, String query) {
        // The emptiness of the previous and new query is compared to detect when a search starts
        // or ends.
        boolean wasEmpty = TextUtils.isEmpty(mLastQuery);
        boolean isEmpty = TextUtils.isEmpty(query);

        mLastQuery = query;

        // Saves the items as they stood before this search update, for callers of
        // getSearchAdapterItems.
        mAdapterItemsForSearch.clear();
        mAdapterItemsForSearch.addAll(mAdapterItems);

        // Example: the query goes from "" to "a" with null results, so wasEmpty is true and
        // isEmpty false. The results are cleared, the list is rebuilt and true is returned, even
        // though the result list itself did not change.
        if (wasEmpty != isEmpty) {
            // The query switched between empty and non-empty, always refresh
            mSearchResults.clear();

            if (results != null) {
                mSearchResults.addAll(results);
            }

            updateAdapterItems(false, true);
            return true;
        } else {
            // When both queries are empty or both are non-empty, the overload decides by comparing
            // the result lists.
            return setSearchResults(results);
        }
    }

    /**
     * Fast-scroller entry: position is the appIndex of the section's first app. fastScrollToItem
     * is left null by the constructor, to be assigned elsewhere.
     */
    public static class FastScrollSectionInfo {
        // The section name
        public final String sectionName;
        // The AdapterItem to scroll to for this section
        public BaseAllAppsAdapter.AdapterItem fastScrollToItem;
        // The index to set for the fast scroller
        public final int position;

        public FastScrollSectionInfo(String sectionName, int position) {
            this.sectionName = sectionName;
            this.position = position;
        }

        @NonNull
        @Override
        public String toString() {
            return "FastScrollSectionInfo{" +
                    "sectionName='" + sectionName + '\'' +
                    ", fastScrollToItem=" + fastScrollToItem +
                    ", position=" + position +
                    '}';
        }
    }

    protected final ArrayList<BaseAllAppsAdapter.AdapterItem> mAdapterItemsForSearch = new ArrayList<BaseAllAppsAdapter.AdapterItem>();
    private int mCount = 0;
    /**
     * Search items shown while a query is active. A non-empty list also makes hasFilter true,
     * which blocks onAppsUpdated from rebuilding.
     */
    protected final ArrayList<BaseAllAppsAdapter.AdapterItem> mSearchResults = new ArrayList<BaseAllAppsAdapter.AdapterItem>();
    /**
     * -1 means no holder type is set, so updateItemFilter() leaves the filter as it is.
     */
    protected int mAdapterHolderType = -1;
    protected boolean mIsSearchPage = false;

    /**
     * Updates the set of filtered apps with the current filter. At this point,
     * we expect mApps to have been sorted.
     */
    public void updateAdapterItems() {
        // Trace section label that includes the sort rule when this is an
        // OplusAlphabeticalAppsList, or -1 otherwise, plus the page type.
        TraceHelper.INSTANCE.traceBegin(Trace.TRACE_TAG_VIEW,
                "updateAdapterItems#appSortRule:"
                + (this instanceof OplusAlphabeticalAppsList ? ((OplusAlphabeticalAppsList<?>) this).
                getAppSortRule() : -1)
                + " " + getTypeInfo()
                + ((LogUtilsConfig.DEBUG_LOADER_TASK) ? ", caller:" + Debug.getCallers(3) : null));
        // This no-argument form always rebuilds without animation and as non-search data.
        updateAdapterItems(false, false);
        TraceHelper.INSTANCE.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Sets the filter and re-runs onAppsUpdated at once, unless this is the search page, whose
     * list comes from search results.
     */
    public void updateItemFilter(Predicate<ItemInfo> itemFilter) {
        mItemFilter = itemFilter;
        if (!mIsSearchPage) {
            onAppsUpdated();
        }
    }

    /**
     * Skips a null adapter. An IllegalStateException thrown by the refresh is logged and not
     * propagated, so a rebuild can still finish.
     */
    private void notifyAdapterDataSetChangedSafely(BaseAllAppsAdapter<T> adapter) {
        if (adapter == null) {
            return;
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "notifyAdapterDataSetChangedSafely", e);
        }
    }

    /**
     * Replaces the filter only when one is already set: type 0 uses the personal matcher, type 1
     * the work matcher, and any other value keeps the current filter.
     */
    public void updateItemFilter() {
        if (mItemFilter != null) {
            if (mAdapterHolderType == 0) {
                mItemFilter = MultiAppManager.getInstance().getPersonalMatcher();
            } else if (mAdapterHolderType == 1) {
                mItemFilter = MultiAppManager.getInstance().getWorkMatcher();
            }
        }
    }

    /**
     * Loads the app's fancy icon at the device icon size and treats the app as fancy when an
     * IconFancyDrawable comes back. A null cache, profile, component or icon parameter gives
     * false. The result is also stored in appInfo.mIsFancyIcon.
     */
    public boolean isFancyIcon(AppInfo appInfo) {
        boolean isFancyIcon = false;
        if (null == appInfo) {
            return isFancyIcon;
        }

        DeviceProfile deviceProfile = LauncherAppState.getIDP(mActivityContext)
                .getDeviceProfile(mActivityContext);
        IconCache iconCache = LauncherAppState.getInstance(mActivityContext).getIconCache();
        IconFancyDrawable d = null;
        if (iconCache != null && deviceProfile != null && appInfo.getTargetComponent() != null) {
            if (deviceProfile.mIconParam != null) {
                Drawable drawable = iconCache.
                sOPlusIconCacheExtV2.loadFancyIcon(appInfo.getTargetComponent()
                        .getPackageName(), deviceProfile.mIconParam.getIconSizePx(),
                        deviceProfile.mIconParam.getIconSizePx());
                if (drawable instanceof IconFancyDrawable) {
                    d = (IconFancyDrawable) drawable;
                    isFancyIcon = true;
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("isFancyIconResult").append(isFancyIcon).append(", appInfo=").append(appInfo)
                    .append(", mIsFancyIcon=").append(appInfo.mIsFancyIcon);
            if (d != null) {
                sb.append("\n, loadedFancy=").append(d);
            }
            LogUtils.d(TAG, sb.append('\n').append(Debug.getCallers(7)).toString());
        }
        // Written back on every call, so a later false result clears an earlier true.
        appInfo.mIsFancyIcon = isFancyIcon;
        return isFancyIcon;
    }

    /**
     * Updates the set of filtered apps with the current filter. At this point,
     * we expect mApps to have been sorted.
     */
    public void updateAdapterItems(boolean isNeedAnimation, boolean isSearchData) {
        System.currentTimeMillis();
        final StringBuilder logInfoBuilder;
        // The builder exists only when info logging is on, and the row-count log reads it under
        // the same check.
        if (LogUtils.isLoggableInfo()) {
            logInfoBuilder = new StringBuilder();
            logInfoBuilder.append(getTypeInfo());
            logInfoBuilder.append(", isNeedAnimation:").append(isNeedAnimation);
        } else {
            logInfoBuilder = null;
        }
        // Sections, items and category items are rebuilt from scratch. The old item lists are
        // copied first so the diff and the hooks can compare against them.
        mFastScrollerSections.clear();
        String lastSectionName = null;
        int appIndex = 0;
        ArrayList<BaseAllAppsAdapter.AdapterItem> oldItems = new ArrayList<>(mAdapterItems);
        mAdapterItems.clear();
        ArrayList<BaseAllAppsAdapter.CategoryAdapterItem> oldCategoryItems = new ArrayList<>(mCategoryAdapterItems);
        mCategoryAdapterItems.clear();
        mAccessibilityResultsCount = 0;
        // Hook order sets appIndex: the header comes first, then predictions and divider. App
        // items then continue numbering from the returned index.
        appIndex = refillAdapterItemsEmptyHeader(appIndex);
        appIndex = refillAdapterItemsPredictedAppsAndAllAppsDividerInject(appIndex);
        refillCategoryAdapterItemsPredictedApps();

        // Any search state (results, typed query or search page) takes this branch, and mApps is
        // not shown at all.
        if (hasFilter() || !TextUtils.isEmpty(mLastQuery) || mIsSearchPage) {
            // Refill the search results with appInfos
            if (!TextUtils.isEmpty(mLastQuery)) {
                // Search results are shown as given, and each item with an itemInfo is tagged with
                // the drawer-search location type.
                mAdapterItems.addAll(mSearchResults);
                for (BaseAllAppsAdapter.AdapterItem item : mAdapterItems) {
                    if (item.itemInfo != null) {
                        // set app location type search
                        item.itemInfo.setAppLocationType(FancyIconKey.AppLocationType.DRAWER_SEARCH);
                    }
                }
            } else {
                // Search page with an empty query: subclasses may refill predicted apps, using the
                // previous items.
                ArrayList<BaseAllAppsAdapter.AdapterItem> oldAdapterItems = oldItems;
                refillAdapterItemsPredictedAppsInSearch(oldAdapterItems);
            }
            //When the search is an empty page, an appropriate status page will be given
            if (!FeatureFlags.ENABLE_DEVICE_SEARCH.get() && isEmptySearch()) {
                if (BranchSearchHelper.needShowBranchEmptySearchTips(mActivityContext,
                        isSearchData)) {
                    // Show the Branch empty search tips
                    mAdapterItems.add(OplusAllAppsGridAdapter.asEmptyBranchSearch(appIndex));
                    appIndex++;
                } else {
                    mAdapterItems.add(new BaseAllAppsAdapter.AdapterItem(4));
                }
                // The previous list already showed an empty search state, so leave the view unchanged
                if (oldItems.size() > 1 && oldItems.get(0).viewType == 2048
                        && (oldItems.get(1).viewType == 4
                        || oldItems.get(1).viewType == 262144)) {
                    // This early return also skips the accessibility count, row assignment, footer
                    // hook, notification and loader callback. mAdapterItems has still been
                    // replaced with the new items.
                    return;
                }
            }
        } else {
            if (mWorkAdapterProvider != null) {
                // The provider appends its items and returns how many it added, which advances the
                // app index. If work apps should not be shown, the rebuild stops after its items,
                // with an optional full refresh.
                appIndex += mWorkAdapterProvider.addWorkItems(mAdapterItems);
                if (!mWorkAdapterProvider.shouldShowWorkApps()) {
                    if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mActivityContext)
                            && mAdapter != null) {
                        notifyAdapterDataSetChangedSafely(mAdapter);
                    }
                    return;
                }
            }

            // Maps each category to its group, so apps of one category join one
            // CategoryAdapterItem whatever their order in mApps.
            Map<String, BaseAllAppsAdapter.CategoryAdapterItem> categoryItemMap = new ArrayMap<>();
            // Recreate the filtered and sectioned apps (for convenience for the
            // grid layout) from the ordered set of
            // sections
            for (AppInfo info : mApps) {
                // Set the app location type
                info.setAppLocationType(hasFilter() ? FancyIconKey.AppLocationType.DRAWER_SEARCH :
                        FancyIconKey.AppLocationType.DRAWER);

                if (mIsCategoryPage) {
                    //锁定原始分类类型
                    String category = info.getRealEnumCategoryType();
                    BaseAllAppsAdapter.CategoryAdapterItem categoryAdapterItem =
                            categoryItemMap.get(category);
                    if (categoryAdapterItem == null) {
                        categoryAdapterItem = new BaseAllAppsAdapter.CategoryAdapterItem(1, category);
                        categoryItemMap.put(category, categoryAdapterItem);
                        mCategoryAdapterItems.add(categoryAdapterItem);
                    }
                    // Fancy icons are added as a copy
                    if (!isFancyIcon(info)) {
                        categoryAdapterItem.addItem(info);
                    } else {
                        categoryAdapterItem.addItem(info.clone());
                    }
                } else {
                    // Section names come from the subclass, so this alphabetical path needs the
                    // instance to be an OplusAlphabeticalAppsList.
                    String sectionName = ((OplusAlphabeticalAppsList<?>) this).updateSectionName(info);

                    // Create a new section if the section names do not match
                    if (!sectionName.equals(lastSectionName)) {
                        lastSectionName = sectionName;
                        mFastScrollerSections.add(new FastScrollSectionInfo(sectionName, appIndex));
                    }

                    // Create an app item
                    mAdapterItems.add(BaseAllAppsAdapter.AdapterItem.asApp(appIndex, sectionName, info));
                    appIndex++;
                }

            }
            refillCategoryAdapterItemsRecentAddApps();
        }

        // Counts every item that passes isCountedForAccessibility, across all branches above, not
        // only app items.
        mAccessibilityResultsCount = (int) mAdapterItems.stream()
                .filter(BaseAllAppsAdapter.AdapterItem::isCountedForAccessibility).count();

        // Assign the app and page indices for app items
        if (mNumAppsPerRowAllApps != 0) {
            int appIndexInRow = 0;
            int rowIndex = -1;

            for (BaseAllAppsAdapter.AdapterItem item : mAdapterItems) {
                item.rowIndex = 0;
                if (BaseAllAppsAdapter.isDividerViewType(item.viewType)) {
                    appIndexInRow = 0;
                } else if (BaseAllAppsAdapter.isIconViewType(item.viewType)) {
                    if ((appIndexInRow % mNumAppsPerRowAllApps) == 0) {
                        rowIndex++;
                        appIndexInRow = 0;
                    }

                    item.rowIndex = rowIndex;
                    item.rowAppIndex = appIndexInRow;
                    appIndexInRow++;
                }
            }

            // rowIndex stays -1 when there are no icons, giving zero rows.
            mNumAppRowsInAdapter = rowIndex + 1;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("AllApps", TAG, "updateAdapterItems:" + logInfoBuilder
                        + ", mNumAppRowsInAdapter=" + mNumAppRowsInAdapter
                        + ", newItems.size=" + mAdapterItems.size()
                        + ", newCategoryItems.size:" + mCategoryAdapterItems.size());
            }
        }
        refillAdapterItemsSelectedEmptyPosFooterInject(appIndex);
        // Without an adapter, nothing is notified and the loader is not told binding finished.
        if (mAdapter != null) {
            // On a category page, animation goes through notifyCategoryPageUpdate, which does
            // nothing here, so only subclasses animate; otherwise a full refresh is used.
            if (mIsCategoryPage) {//Check the status of the Page
                if (isNeedAnimation) {
                    notifyCategoryPageUpdate(oldCategoryItems, mCategoryAdapterItems);
                } else {
                    // just notify the adapter
                    notifyAdapterDataSetChangedSafely(mAdapter);
                }
            } else if (mIsSearchPage) {
                // The search page refreshes both the main adapter and the optional search adapter
                // fully.
                notifyAdapterDataSetChangedSafely(mAdapter);
                if (mAdapterForSearch != null) {
                    notifyAdapterDataSetChangedSafely(mAdapterForSearch);
                }
            } else {
                if (mActivityContext instanceof Launcher) {
                    if (((Launcher) mActivityContext).getAppsView() instanceof OplusLauncherAllAppsContainerView) {
                        // In the Launcher with this container, holder type 1 always takes a full
                        // refresh. A diff is used only when animation is requested and
                        // isPredictionChangeList reports no prediction change.
                        if (mAdapterHolderType == 1) {
                            // The work holder always refreshes fully
                            notifyAdapterDataSetChangedSafely(mAdapter);
                        } else if (isNeedAnimation && !isPredictionChangeList(oldItems, mAdapterItems)) {
                            MyDiffCallback callback = new MyDiffCallback(oldItems, mAdapterItems, isChangeAppSortRule);
                            try {
                                // The old-item snapshot is diffed against the new list, and
                                // AdapterListUpdateCallback turns the result into ranged insert,
                                // remove, move and change notifications on mAdapter.
                                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
                                diffResult.dispatchUpdatesTo(new AdapterListUpdateCallback(mAdapter));
                            } catch (IllegalStateException e) {
                                // A refresh while the diff is being computed throws; ignore it
                                LogUtils.e(TAG, "updateAdapterItems:" + getTypeInfo() + ", try refresh drawer view when computing, ignore it. msg=" + e);
                            }

                        } else {
                            notifyAdapterDataSetChangedSafely(mAdapter);
                        }
                    } else {
                        notifyAdapterDataSetChangedSafely(mAdapter);
                    }
                } else {
                    notifyAdapterDataSetChangedSafely(mAdapter);
                }
            }

            // Reports that binding finished after each rebuild that reached an adapter
            // notification.
            LoaderStateHelper.onAllAppAdapterFinishBinding(mActivityContext);
        }
    }

    /**
     * 设置适配器列表
     *
     * @param result 待设置列表
     */
    public boolean setSearchResults(ArrayList<BaseAllAppsAdapter.AdapterItem> result) {
        // Objects.equals compares the lists element by element, so equal results return false with
        // no rebuild. A null result against the stored (never null) list is unequal: it clears the
        // results, rebuilds and returns true.
        if (Objects.equals(result, mSearchResults)) {
            return false;
        }
        mSearchResults.clear();
        if (result != null) {
            mSearchResults.addAll(result);
        }
        updateAdapterItems(false, true);
        return true;
    }

    /**
     * Diff callback for category groups that delegates identity to isSameAs and content to
     * isContentSame of CategoryAdapterItem.
     */
    public static class CategoryDiffCallback extends DiffUtil.Callback {
        private final List<BaseAllAppsAdapter.CategoryAdapterItem> mOldList;
        private final List<BaseAllAppsAdapter.CategoryAdapterItem> mNewList;

        public CategoryDiffCallback(List<BaseAllAppsAdapter.CategoryAdapterItem> oldList, List<BaseAllAppsAdapter.CategoryAdapterItem> newList) {
            mOldList = oldList;
            mNewList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldList.get(oldItemPosition).isContentSame(mNewList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldList.get(oldItemPosition).isSameAs(mNewList.get(newItemPosition));
        }

        /**
         * @inheritDoc
         */
        @Override
        public int getNewListSize() {
            return mNewList.size();
        }

        /**
         * @inheritDoc
         */
        @Override
        public int getOldListSize() {
            return mOldList.size();
        }
    }

    /**
     * Diff callback for the flat items that forwards the sort-rule flag to both comparisons and to
     * the payload choice.
     */
    public static class MyDiffCallback extends DiffUtil.Callback {

        private final List<BaseAllAppsAdapter.AdapterItem> mOldList;
        private final List<BaseAllAppsAdapter.AdapterItem> mNewList;
        private boolean mIsChangeAppSortRule;

        public MyDiffCallback(List<BaseAllAppsAdapter.AdapterItem> oldList, List<BaseAllAppsAdapter.AdapterItem> newList, boolean isChangeAppSortRule) {
            mOldList = oldList;
            mNewList = newList;
            mIsChangeAppSortRule = isChangeAppSortRule;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldList.get(oldItemPosition).isContentSame(mNewList.get(newItemPosition), mIsChangeAppSortRule);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldList.get(oldItemPosition).isSameAs(mNewList.get(newItemPosition), mIsChangeAppSortRule);
        }

        /**
         * 增加支持深度比较，并添加一些局部刷新规则:1.预测图标变化刷新
         * @param oldItemPosition The position of the item in the old list
         * @param newItemPosition The position of the item in the new list
         * @return A payload object that represents the change between the two items.
         */
        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // A payload is given only when the item kept its position. viewType 256 gets the
            // prediction payload, and viewType 2 gets the sort-rule payload when that flag is set.
            // A null return makes DiffUtil request a full rebind.
            if(oldItemPosition != newItemPosition) {
                return null;
            }
            if( mOldList.get(oldItemPosition).viewType == 256) {
                return PREDICTION_ICON_PAYLOAD;
            } else if (mOldList.get(oldItemPosition).viewType == 2
                    && mIsChangeAppSortRule) {
                return VIEW_TYPE_ICON_CHANGE_APPSORT_PAYLOAD;
            }
            return null;
        }

        @Override
        public int getNewListSize() {
            return mNewList.size();
        }

        @Override
        public int getOldListSize() {
            return mOldList.size();
        }
    }
}
