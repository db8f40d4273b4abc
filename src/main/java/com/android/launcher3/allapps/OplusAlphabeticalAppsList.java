/*
 * Builds and keeps the app list behind an all-apps drawer. Each store or prediction update
 * re-reads the store's apps, filters them, gives each a category type, sorts them by the saved
 * rule, assigns section letters and then rebuilds the adapter items. Category-page changes are
 * applied as DiffUtil diffs right away, or are queued after
 * setIsDrawerRefreshAfterLauncherStopOrResume until the next stop or resume callback flushes them
 * in order. Package rename, icon and runtime-flag changes swap the matching items for clones
 * before changing them. Predicted-app items are inserted at a given adapter position and cached
 * across the middle passes of a batch load.
 */
package com.android.launcher3.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;
import android.os.Trace;
import android.text.TextUtils;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import com.android.common.LauncherAssetManager;
import com.android.common.config.AnimLogPrinter;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogBuilderAppender;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LogFormatter;
import com.android.common.util.ScreenUtils;
import com.android.launcher.FancyIconKey;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem;
import com.android.launcher3.allapps.BaseAllAppsAdapter.CategoryAdapterItem;
import com.android.launcher3.allapps.appcategory.CategoryType;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.sort.ComplexSortUtils;
import com.oplus.basecommon.util.TraceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import logging.DebugLogger;

public class OplusAlphabeticalAppsList<T extends Context & ActivityContext> extends AlphabeticalAppsList<T> implements  LauncherTaskbarAllAppsContainerView.DrawAppSortUpdateListener, AllAppsStore.OnPredictListener
{
    private static final int CATEGORY_REFRESH_DELAY = 500;
    /**
     * Sort rule values saved under "draw_app_sort_rule_key"; alphabetical is also the default when
     * that preference is missing.
     */
    public static final int DRAWER_APP_SORT_BY_ALPHABETICAL = 0;
    /**
     * Section letter cache keyed by order info; drawAppSort clears it when the locale changes so
     * that the letters are worked out again.
     */
    protected HashMap<CharSequence, String> mCachedSectionNames = new HashMap<>();
    /**
     * Number of apps per section name for this pass, filled only outside zh/en locales;
     * removeRedundantkey uses it to choose which sections to drop.
     */
    private final HashMap<String, Integer> mSortIndexNumberMaps = new HashMap<>();
    /**
     * Distinct section names in the order first met during the section pass, which follows the
     * sorted order of mApps; cleared at the start of each drawAppSort.
     */
    private final ArrayList<String> mIndexSortArray = new ArrayList<>();
    /**
     * Makes registration and unregistration happen at most once each, in matching pairs.
     */
    private boolean mHasRegisterAppStoreUpdateListener = false;
    /**
     * When true, letters outside A–Z become "#" and no section index or counts are kept.
     */
    private boolean mLocaleZhOrEn = false;
    /**
     * While set, category diffs are queued instead of applied; only flushPendingCategoryUpdates
     * clears it.
     */
    private boolean mIsRefreshAfterOnStopOrResume = false;
    /**
     * Queued category updates in arrival order; the flush runs them in that order.
     */
    private ArrayList<ExecuteOnceRunnable> mRunnableList = new ArrayList<>();
    /**
     * Rule used by the last drawAppSortUpdate; drawAppSort compares it with the new rule to decide
     * whether to re-sort.
     */
    private int mAppSortRule = DRAWER_APP_SORT_BY_ALPHABETICAL;
    public static final int DRAWER_APP_SORT_BY_USE_FREQUENCY = 1;
    public static final int DRAWER_APP_SORT_BY_INSTALL_TIME = 2;
    /**
     * More than 27 index entries triggers trimming, which cuts the index down to 23 entries.
     */
    private static final int DRAW_APP_SORT_COUNT_MAX = 27;
    private static final int DRAW_APP_SORT_COUNT = 23;
    private static final int DRAW_APP_SORT_UPDATE_DELAY = 1000;
    /**
     * Passed to the AllAppsUtils filters along with mIsColor; -1 until updateColorType sets it.
     */
    private int mColorType = -1;
    /**
     * Cached predicted-app adapter items; null means the next refill must build them again.
     */
    private List<AdapterItem> mPredictedItems = null;
    /**
     * True when the last drawAppSort ran in the middle of a batch load, set from the store's batch
     * state.
     */
    private boolean mIsBatchLoading = false;

    /**
     * Wraps one category diff so that it is applied at most once, whether the delayed handler post
     * runs it or the flush forces it; both paths share mHasExecute.
     */
    public class ExecuteOnceRunnable implements Runnable {
        private boolean mHasExecute = false;
        private ArrayList<CategoryAdapterItem> mOldCategoryItems;
        private ArrayList<CategoryAdapterItem> mNewCategoryItems;

        public ExecuteOnceRunnable(ArrayList<CategoryAdapterItem> oldCategoryItems, ArrayList<CategoryAdapterItem> newCategoryItems) {
            this.mOldCategoryItems = oldCategoryItems;
            this.mNewCategoryItems = newCategoryItems;
        }

        @Override
        public void run() {
            // Once either path has applied the diff, any later handler post does nothing.
            if (mHasExecute) {
                return;
            }
            // Still waiting for the launcher to stop or resume, try again later
            if (mIsRefreshAfterOnStopOrResume) {
                // Reposts itself every 500 ms for as long as deferral lasts; the flush also
                // removes this post and forces the run.
                com.oplus.basecommon.thread.Executors.MAIN_EXECUTOR.getHandler().postDelayed(this, 500);
                return;
            }
            mHasExecute = true;
            OplusAlphabeticalAppsList.this.updateCategoryPageInternal(mOldCategoryItems, mNewCategoryItems);
        }

        /**
         * Used by the flush; it applies the diff without checking the deferral flag.
         */
        public void forceExecute() {
            if (mHasExecute) {
                return;
            }
            mHasExecute = true;
            OplusAlphabeticalAppsList.this.updateCategoryPageInternal(mOldCategoryItems, mNewCategoryItems);
        }
    }

    /**
     * Takes the column count from the activity's device profile, or from the invariant profile
     * through LauncherAppState when the activity has none yet.
     */
    public OplusAlphabeticalAppsList(Context context, AllAppsStore appsStore, WorkAdapterProvider adapterProvider, boolean isColor) {
        super(context, appsStore, adapterProvider);
        if (mActivityContext.getDeviceProfile() == null) {
            mNumAppsPerRowAllApps = LauncherAppState.getIDP(mActivityContext).getDeviceProfile(mActivityContext).config().getInv().numAllAppsColumns;
            if (LogUtils.isLoggableInfo()) {
                LogFormatter.log(new StringBuilder("OplusAlphabeticalAppsList getDeviceProfile error ! create it again, mNumAppsPerRowAllApps : "), mNumAppsPerRowAllApps, "AlphabeticalAppsList");
            }
        } else {
            mNumAppsPerRowAllApps = mActivityContext.getDeviceProfile().config().getInv().numAllAppsColumns;
        }
        mLocaleZhOrEn = ComplexSortUtils.getInstance().isLocaleZhOrEn();
        // Must come before registerUpdateListener, which reads mIsColor and skips registration for
        // color lists.
        setColor(isColor);
        registerUpdateListener();
    }

    private void setColor(boolean isColor) {
        this.mIsColor = isColor;
    }

    /**
     * Ignores its argument, so the column count stays the one set in the constructor.
     */
    public void setNumAppsPerRow(int numAppsPerRow) {
    }

    public int getFastScrollerVisibility(int visibility) {
        return visibility;
    }

    /**
     * Lists with mIsColor set never register, so store updates and prediction changes do not reach
     * them through these listeners.
     */
    public void registerUpdateListener() {
        if (!mHasRegisterAppStoreUpdateListener && !mIsColor) {
            mAllAppsStore.addUpdateListener(this);
            mAllAppsStore.addPredictListener(this);
            mHasRegisterAppStoreUpdateListener = true;
        }
    }

    @Override
    public void onPredictUpdated(boolean force) {
        onAppsUpdated();
    }

    public void unRegisterUpdateListener() {
        if (mHasRegisterAppStoreUpdateListener && !mIsColor) {
            mAllAppsStore.removeUpdateListener(this);
            mAllAppsStore.removePredictListener(this);
            mHasRegisterAppStoreUpdateListener = false;
        }
    }

	@Override
	public boolean isPredictionChangeList(List<BaseAllAppsAdapter.AdapterItem> oldItems, List<BaseAllAppsAdapter.AdapterItem> newItems) {
		return oldItems.size() > 1 && newItems.size() > 1 && oldItems.get(1).viewType != newItems.get(1).viewType && (oldItems.get(1).viewType == 256 || newItems.get(1).viewType == 256);
	}

    /**
     * A pending forced sort wins. Otherwise the stored last locale is compared with the
     * configuration locale. With no stored locale but a current one the result is true; with
     * missing resources, or both locales null, it is false.
     */
    private boolean shouldForceSortForLocaleChange() {
        Locale lastLocale;
        Locale curLocale;
        if (AllAppsLoaderHelper.getInstance().isPendingLocaleForceSort()){
            return true;
        } else {
            if (mActivityContext.getResources() == null || mActivityContext.getResources().getConfiguration() == null) {
                return false;
            }
            lastLocale = AllAppsLoaderHelper.getInstance().getLastLocale();
            curLocale = mActivityContext.getResources().getConfiguration().locale;
            if (lastLocale != null) {
                return !lastLocale.equals(curLocale);
            }
            if (curLocale != null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onActivityStop() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("AlphabeticalAppsList", "onActivityStop");
        }
        flushPendingCategoryUpdates();
    }

    @Override
    public void onActivityResume() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("AlphabeticalAppsList", "onActivityResume");
        }
        flushPendingCategoryUpdates();
    }

    @Override
    public void setIsDrawerRefreshAfterLauncherStopOrResume() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("AlphabeticalAppsList", "setIsDrawerRefreshAfterLauncherStopOrResume");
        }
        // Updates queued before this point are applied now in their queued order, and only
        // category updates that arrive after it are deferred.
        flushPendingCategoryUpdates();
        mIsRefreshAfterOnStopOrResume = true;
    }

    /**
     * Clears the flag first so that diffs arriving after this point are applied at once. Each
     * queued runnable's handler post is removed before it is forced, and the list is emptied so
     * that nothing runs twice.
     */
    private void flushPendingCategoryUpdates() {
        if (mIsRefreshAfterOnStopOrResume) {
            mIsRefreshAfterOnStopOrResume = false;
            for (ExecuteOnceRunnable runnable : mRunnableList) {
                com.oplus.basecommon.thread.Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(runnable);
                runnable.forceExecute();
            }
            mRunnableList.clear();
        }
    }

    /**
     * Diffs the old category list against the new one and sends the inserts, removes, moves and
     * changes to mAdapter. An IllegalStateException is logged and swallowed, which leaves the
     * adapter as it was.
     */
    private void updateCategoryPageInternal(ArrayList<CategoryAdapterItem> oldCategoryItems, ArrayList<CategoryAdapterItem> newCategoryItems) {
        LogUtils.d("AlphabeticalAppsList", "updateCategoryPageInternal");
        try {
            DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(new CategoryDiffCallback(oldCategoryItems, newCategoryItems));
			calculateDiff.dispatchUpdatesTo(new AdapterListUpdateCallback(mAdapter));
        } catch (IllegalStateException unused) {
            LogUtils.e("AlphabeticalAppsList", "try refresh category page error.");
        }
    }

    @Override
    public void notifyCategoryPageUpdate(ArrayList<CategoryAdapterItem> oldCategoryItems, ArrayList<CategoryAdapterItem> newCategoryItems) {
        DebugLogger.log("AlphabeticalAppsList", new StringBuilder("notifyCategoryPageUpdate, mIsRefreshAfterOnStopOrResume="), mIsRefreshAfterOnStopOrResume);
        if (mIsRefreshAfterOnStopOrResume) {
        	ExecuteOnceRunnable runnable = new ExecuteOnceRunnable(oldCategoryItems,newCategoryItems);
            mRunnableList.add(runnable);
            com.oplus.basecommon.thread.Executors.MAIN_EXECUTOR.getHandler().postDelayed(runnable, 500);
            return;
        }
        updateCategoryPageInternal(oldCategoryItems, newCategoryItems);
    }

	/**
	 * Unless the ignore flag is set, a header is wanted only when the store is the extended type
	 * with a non-empty predicted-app list, and only outside the search page and color lists.
	 */
	public boolean isNeedAddPredictionsAppsHeader(boolean ignoreValidDataAndCurrentPage) {
		if (ignoreValidDataAndCurrentPage){
            return true;
        }
        boolean allAppsNeedShowPredictedApps=false;
        AllAppsStore store = mAllAppsStore;
        OplusAllAppsStore oplusStore = null;
        if (store instanceof OplusAllAppsStore){
            oplusStore = (OplusAllAppsStore) store;
        }
        if (oplusStore == null || oplusStore.getPredictedApps().isEmpty() || mIsSearchPage || mIsColor){
            allAppsNeedShowPredictedApps=false;
        }else {
        	allAppsNeedShowPredictedApps=true;
        }
        return allAppsNeedShowPredictedApps;
	}

    @Override
    public void onAppsUpdated() {

        AppInfo[] drawAppSortApps = getDrawAppSortApps();
        if (drawAppSortApps.length == 0) {
            return;
        }
        drawAppSortUpdate(LauncherSharedPrefs.getInt(mActivityContext, "draw_app_sort_rule_key", DRAWER_APP_SORT_BY_ALPHABETICAL));
    }

    /**
     * Re-sorts only when the list is still empty or the last sort ran mid-batch. The flag is reset
     * first, and drawAppSort sets it again from the store's batch state.
     */
    public void onAppsUpdatedWhenBatchEndNotLoad() {
        if (mApps.isEmpty() || mIsBatchLoading){


            mIsBatchLoading = false;
            LogUtils.i("AlphabeticalAppsList", "onAppsUpdatedWhenBatchEndNotLoad onAppsUpdated! isBatchLoading:" + mIsBatchLoading + ", app is empty:" + mApps.isEmpty());
            onAppsUpdated();
        }
    }

    public AppInfo[] getDrawAppSortApps() {
        return this.mAllAppsStore.getApps();
    }

    @Override
    public void drawAppSortUpdate(int appSortRule) {
        int start = -1;
        int end = -1;
        AllAppsStore store = mAllAppsStore;
        if (store instanceof OplusAllAppsStore) {
            OplusAllAppsStore oplusStore = (OplusAllAppsStore) store;
            start = oplusStore.getBatchStart();
            end = oplusStore.getBatchEnd();
        }
        TraceHelper.INSTANCE.traceBegin(Trace.TRACE_TAG_VIEW, "drawAppSortUpdate#appSortRule:" + appSortRule + " " + getTypeInfo() + ", batch[" + start + "," + end + (LogUtilsConfig.DEBUG_LOADER_TASK ? ", caller:" + Debug.getCallers(5) : ""));
        drawAppSort(appSortRule);
        mAppSortRule = appSortRule;
        LauncherSharedPrefs.putInt(mActivityContext, "draw_app_sort_rule_key", appSortRule);
        TraceHelper.INSTANCE.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Rebuilds mApps from the store: it filters and categorizes every app, re-sorts when something
     * changed, assigns sections on the list page and then refreshes the adapter items. Timings are
     * taken for the sort, section and adapter steps.
     */
    public void drawAppSort(int appSortRule) {
        ArrayList<AppInfo> newApps;
        long start = System.currentTimeMillis();
        String typeInfo = (LogUtilsConfig.DEBUG_LOADER_TASK || LogUtils.isLoggableInfo()) ? getTypeInfo() : null;
        // The section counts and index are rebuilt from scratch in this pass.
        this.mSortIndexNumberMaps.clear();
        ArrayList<String> previousIndex = this.mIndexSortArray;
        if (previousIndex != null) {
            previousIndex.clear();
        }
        boolean isNotBatchLoad = AllAppsLoaderHelper.isNotBatchLoad(this.mAllAppsStore);
        boolean isBatchLoadEnd = AllAppsLoaderHelper.isBatchLoadEnd(this.mAllAppsStore);
        // Mid-batch means the store is batch loading and that load has not ended.
        this.mIsBatchLoading = !isNotBatchLoad && !isBatchLoadEnd;
        boolean shouldForceSortForLocaleChange = shouldForceSortForLocaleChange();
        // A locale change refreshes the zh/en flag and drops cached letters; each app's alphabetic
        // index is reset in the loop below.
        if (shouldForceSortForLocaleChange) {
            this.mLocaleZhOrEn = ComplexSortUtils.getInstance().isLocaleZhOrEn();
            this.mCachedSectionNames.clear();
        }
        newApps = new ArrayList<>();
        // Refreshes mItemFilter before the loop uses it in isValidApp.
        updateItemFilter();
        LauncherAssetManager instance = LauncherAssetManager.getInstance(this.mActivityContext);
        HashMap<String, Integer> allcategoryMap = instance.getAllCategoryMap();
        String callDialerPackage = BrandComponentUtils.getString(BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME);
        boolean forceSort = shouldForceSortForLocaleChange;
        // An app is kept when it passes the color check or the general check. Category types are
        // set on every app in the store, including those filtered out.
        for (AppInfo appInfo : getDrawAppSortApps()) {
            if (AllAppsUtils.isValidColor(this.mIsColor, this.mColorType, appInfo)) {
                newApps.add(appInfo);
            } else if (AllAppsUtils.isValidApp(this.mIsColor, this.mColorType, this.mActivityContext, appInfo, this.mItemFilter, hasFilter())) {
                newApps.add(appInfo);
            }
            if (shouldForceSortForLocaleChange) {
                appInfo.resetAlphabeticIndex();
            }
            // Once a locale change or any single app's force-sort flag makes this true, it stays
            // true.
            if (!forceSort) {
                forceSort = appInfo.isForceSort();
            }
            String targetPackage = appInfo.getTargetPackage();
            ComponentName targetComponent = appInfo.getTargetComponent();
            if (TextUtils.isEmpty(targetPackage)) {
                appInfo.setCategoryType(CategoryType.TYPE_OTHER.getAliasName());
            } else {
                String targetComponentName = targetComponent != null ? targetComponent.flattenToString() : null;
                // The component name is used in the lookup only for the dialer package with a
                // non-empty component; every other app is looked up by package alone.
                if (!targetPackage.equals(callDialerPackage) || targetComponentName == null || targetComponentName.isEmpty()) {
                    targetComponentName = null;
                }
                // Lookup order: the moved-category map first, then OTHER when the asset map is
                // missing, else the asset manager with -1 for a package that has no id.
                String categoryFromCategoryMap = CategoryMoveHelper.getCategoryFromMap(targetPackage, targetComponentName);
                if (categoryFromCategoryMap != null) {
                    appInfo.setCategoryType(categoryFromCategoryMap);
                } else if (allcategoryMap == null) {
                    appInfo.setCategoryType(CategoryType.TYPE_OTHER.getAliasName());
                } else {
                    Integer categoryId = allcategoryMap.get(targetPackage);
                    appInfo.setCategoryType(instance.getCategoryType(categoryId == null ? -1 : categoryId, targetPackage));
                }
            }
        }
        if (LogUtilsConfig.DEBUG_LOADER_TASK) {
            StringBuilder append = new StringBuilder("drawAppSort -- newApps.size = ").append(newApps.size()).append(", mApps.size = ").append(this.mApps.size()).append(", appSortRule = ").append(appSortRule).append(", oldAppSortRule:").append(this.mAppSortRule).append(", mIsSearchPage:").append(this.mIsSearchPage).append(", isBatchLoading:");
            LogBuilderAppender.append(append, this.mIsBatchLoading, ", isNotBatchLoad:", isNotBatchLoad, ", isBatchLoadEnd:");
            LogBuilderAppender.append(append, isBatchLoadEnd, ", localeChangedForceSort:", shouldForceSortForLocaleChange, ", forceSort:");
            LogMessageBuilder.build(append, forceSort, "AllApps", "AlphabeticalAppsList");
        }
        // The search page and mid-batch passes copy the filtered apps without sorting. Settled
        // passes re-sort only when something changed.
        if (!this.mIsSearchPage) {
            if (isNotBatchLoad || isBatchLoadEnd) {
                // Example: the rule stays alphabetical and the same 40 apps come back, so the old
                // order is reused. Use-frequency always re-sorts, as do a new rule, a changed app
                // set or a forced sort.
                if (appSortRule == DRAWER_APP_SORT_BY_USE_FREQUENCY || appSortRule != this.mAppSortRule || newApps.size() != this.mApps.size() || !newApps.containsAll(this.mApps) || forceSort) {
                    this.mApps.clear();
                    this.mApps.addAll(newApps);
                    Comparator<AppNameComparator.IAppOrderInfo> launcherComparator = AllAppsUtils.getLauncherComparator(this.mActivityContext, this.mIsCategoryPage, this.mIsColor, appSortRule);
                    try {
                        // On a comparator failure the error is logged and mApps still holds the
                        // new apps.
                        this.mApps.sort(launcherComparator);
                    } catch (Exception exception) {
                        LogUtils.e("AlphabeticalAppsList", "drawAppSort:" + getTypeInfo() + " sort, failed, e = " + exception);
                    }
                    if (LogUtils.isLoggableInfo()) {
                        AnimLogPrinter.print(new StringBuilder("drawAppSort:").append(typeInfo).append(" sort done! size:").append(this.mApps.size()).append(", appSortRule:").append(appSortRule).append(", colorType:").append(this.mColorType).append(", isBatchLoading:"), this.mIsBatchLoading, "AllApps", "AlphabeticalAppsList");
                    }
                    // The locale is stored only when this re-sort branch ran, so a change seen
                    // mid-batch still forces a sort on the next pass.
                    if (shouldForceSortForLocaleChange) {
                        AllAppsLoaderHelper.getInstance().updateLastLocale(this.mActivityContext);
                    }
                } else if (LogUtils.isLoggableInfo()) {
                    AnimLogPrinter.print(new StringBuilder("drawAppSort:").append(typeInfo).append(" use last mApps! size:").append(this.mApps.size()).append(", appSortRule:").append(appSortRule).append(", colorType:").append(this.mColorType).append(", isBatchLoading:"), this.mIsBatchLoading, "AllApps", "AlphabeticalAppsList");
                }
            } else {
                this.mApps.clear();
                this.mApps.addAll(newApps);
            }
        } else {
            this.mApps.clear();
            this.mApps.addAll(newApps);
        }
        long sortEndTime = System.currentTimeMillis();
        // Section letters, and with them the index and counts, are made only for settled loads on
        // the plain list page.
        if ((isNotBatchLoad || isBatchLoadEnd) && !this.mIsCategoryPage && !this.mIsSearchPage) {
            for (AppInfo appInfo : this.mApps) {
                updateSectionName(appInfo);
            }
            if (LogUtils.isLoggableInfo()) {
                StringBuilder append = new StringBuilder("drawAppSort:").append(typeInfo).append(", mIndexSortArray.size = ");
                ArrayList<String> indexSortArray = this.mIndexSortArray;
                LogUtils.i("AllApps", "AlphabeticalAppsList", append.append(indexSortArray != null ? indexSortArray.size() : 0).append(", mIndexSortArray=").append(this.mIndexSortArray).toString());
            }
        }
        long sectionEndTime = System.currentTimeMillis();
        if (isNotBatchLoad) {
            AllAppsLoaderHelper.getInstance();
            AllAppsLoaderHelper.recoverAllRecyclerViewItemAnim();
        }
        // Uses the current animation flag and then turns it on, so later passes animate.
        updateAdapterItems(isNeedAnimation, false);
        isNeedAnimation = true;
        long adapterEndTime = System.currentTimeMillis();
        // Logs the timings always in loader debug mode, or when the adapter step took over 1000
        // ms.
        if (LogUtilsConfig.DEBUG_LOADER_TASK || (adapterEndTime - sectionEndTime > 1000 && LogUtils.isLoggableInfo())) {
            LogUtils.i("AllApps", "AlphabeticalAppsList", new StringBuilder(" drawAppSort:").append(typeInfo).append(" cost to muchTime sortCost = ").append(sortEndTime - start).append(" sectionUpdateCost = ").append(sectionEndTime - sortEndTime).append(" adapterUpdateCost = ").append(adapterEndTime - sectionEndTime).toString());
        }
    }

    public int getAppSortRule() {
        return this.mAppSortRule;
    }

    public int getColorType() {
        return this.mColorType;
    }

    public void updateColorType(int colorType) {
        this.mColorType = colorType;
    }

    /**
     * Keeps names unique, in the order they are first met.
     */
    private void addIndexSortList(String sectionName) {
        ArrayList<String> indexSortArray = this.mIndexSortArray;
        if (indexSortArray == null) {
            return;
        }
        if (!indexSortArray.contains(sectionName)) {
            this.mIndexSortArray.add(sectionName);
        }
    }

    /**
     * Counts apps per section; for example, three apps under "B" leave B mapped to 3.
     */
    private void setSortIndexMaps(String sectionName) {
        Integer value = this.mSortIndexNumberMaps.get(sectionName);
        this.mSortIndexNumberMaps.put(sectionName, Integer.valueOf(value == null ? 1 : 1 + value.intValue()));
    }

    public boolean supportsFastScrolling(boolean booleanValue) {
        return booleanValue;
    }

    /**
     * Replaces the polyphonic prefix, then takes the first letter and upper-cases a–z. In zh/en
     * locales anything outside A–Z becomes "#": "x" gives "X" and "3" gives "#". Other locales
     * keep the character as it is. The cache entry is stored under the raw order info.
     */
    public String updateSectionName(AppInfo appInfo) {
        String orderInfo = ComplexSortUtils.getInstance().replacePolyphonicPrefix(appInfo.getOrderInfo());
        String sectionName = this.mCachedSectionNames.get(orderInfo);
        if (sectionName == null) {
            char firstSpellForSearchBar = AppNameComparator.getFirstSpellForSearchBar(orderInfo, FeatureOption.isExp);
            if (LogUtils.isLoggableInfo() && orderInfo != null && orderInfo.startsWith("Q")) {
                LogUtils.i("AlphabeticalAppsList", String.format("getFirstSpellForSearchBar %s==>%c", orderInfo, Character.valueOf(firstSpellForSearchBar)));
            }
            if (firstSpellForSearchBar >= 'a' && firstSpellForSearchBar <= 'z') {
                firstSpellForSearchBar = Character.toUpperCase(firstSpellForSearchBar);
            }
            sectionName = String.valueOf((!this.mLocaleZhOrEn || (firstSpellForSearchBar >= 'A' && firstSpellForSearchBar <= 'Z')) ? firstSpellForSearchBar : '#');
            this.mCachedSectionNames.put(appInfo.getOrderInfo(), sectionName);
        }
        // Index and counts are kept only outside zh/en locales, so getIndexSortArray stays empty
        // there.
        if (!this.mLocaleZhOrEn) {
            addIndexSortList(sectionName);
            setSortIndexMaps(sectionName);
        }
        appInfo.sectionName = sectionName;
        return sectionName;
    }

    public boolean isNeedAddPredictionsAppsHeader() {
        return isNeedAddPredictionsAppsHeader(false);
    }

    @Override
    public List<AppInfo> getApps() {
        return this.mApps;
    }

    /**
     * Trims in place and returns the field itself, so the trim lasts until the next drawAppSort
     * clears the index.
     */
    public ArrayList<String> getIndexSortArray() {
        ArrayList<String> indexSortArray = this.mIndexSortArray;
        if (indexSortArray != null && indexSortArray.size() > DRAW_APP_SORT_COUNT_MAX) {
            removeRedundantkey(this.mIndexSortArray);
        }
        return this.mIndexSortArray;
    }

    /**
     * The first and last keys are taken out of the count map, so they can never be chosen and stay
     * in the index. Each pass then removes one key with the lowest count, ties going by HashMap
     * order. Example: 30 entries give 7 removals, leaving 23.
     */
    private void removeRedundantkey(ArrayList<String> indexSortArray) {
        int removeCount = indexSortArray.size() - DRAW_APP_SORT_COUNT;
        this.mSortIndexNumberMaps.remove(indexSortArray.get(0));
        this.mSortIndexNumberMaps.remove(indexSortArray.get(indexSortArray.size() - 1));
        // Drop the least used section keys until the index fits
        for (int i = 0; i < removeCount; i++) {
            int minCount = Collections.min(this.mSortIndexNumberMaps.values()).intValue();
            for (String key : this.mSortIndexNumberMaps.keySet()) {
                if (this.mSortIndexNumberMaps.get(key).intValue() == minCount && indexSortArray.contains(key)) {
                    this.mSortIndexNumberMaps.remove(key);
                    indexSortArray.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * Checks only the first count apps; an empty list or a count of 0 gives true.
     */
    private boolean isAllHasTitleAndIcon(List<AppInfo> apps,int count) {
        for (int i = 0; i < apps.size() && i < count; i++) {
            AppInfo appInfo = apps.get(i);
            if (TextUtils.isEmpty(appInfo.title) || appInfo.bitmap == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPackageRename(String packageName) {
        replaceAdapterItemWithCloneAppInfoForPackage(packageName, null);
    }

	   /**
	    * On the list page every adapter item whose target package matches is cloned in place, and
	    * setup receives its itemInfo afterwards; the branch manager also sees each item when
	    * drawer search is supported. On the category page only the first matching app in each
	    * category list is replaced with its clone() result.
	    */
	   private void replaceAdapterItemWithCloneAppInfoForPackage(String packageName, Consumer<AppInfo> setup) {
        if (!mIsCategoryPage) {
            for (int i = 0; i < mAdapterItems.size(); i++) {
                AdapterItem adapterItem = mAdapterItems.get(i);
                if (BranchManager.INSTANCE.supportDrawerSearch()) {
                    BranchManager.INSTANCE.replaceAdapterItemWithCloneAppInfoForPackage(packageName, adapterItem);
                }
                if (adapterItem.itemInfo != null && TextUtils.equals(adapterItem.itemInfo.getTargetPackage(), packageName)) {
                    adapterItem.cloneAppInfo();
                    if (setup != null) {
                        setup.accept(adapterItem.itemInfo);
                    }
                }
            }
            return;
        }
        for (int i = 0; i < mCategoryAdapterItems.size(); i++) {
            ArrayList<AppInfo> itemInfoList = mCategoryAdapterItems.get(i).itemInfoList;
            for (int j = 0; j < itemInfoList.size(); j++) {
                AppInfo appInfo = itemInfoList.get(j);
                if (appInfo != null && TextUtils.equals(appInfo.getTargetPackage(), packageName)) {
                    AppInfo clonedInfo = appInfo.clone();
                    itemInfoList.set(j, clonedInfo);
                    if (setup != null) {
                        setup.accept(clonedInfo);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void notifyPackageRenameAndResetTitle(HashMap<AppInfo, String> cloneSet) {
        for (Map.Entry<AppInfo, String> entry : cloneSet.entrySet()) {
            AppInfo appInfo = entry.getKey();
            String title = entry.getValue();
            appInfo.resetAlphabeticIndex();
            replaceAdapterItemWithCloneAppInfoForPackage(appInfo.getTargetPackage(), info -> {
                if (!TextUtils.isEmpty(title) && info != null) {
                    info.title = title;
                }
            });
        }
    }

    @Override
    public void notifyPackageIconChanged(HashMap<AppInfo, BitmapInfo> iconSet) {
        for (Map.Entry<AppInfo, BitmapInfo> entry : iconSet.entrySet()) {
            BitmapInfo bitmap = entry.getValue();
            replaceAdapterItemWithCloneAppInfoForPackage(entry.getKey().getTargetPackage(), info -> {
                if (info != null && bitmap != BitmapInfo.LOW_RES_INFO) {
                    info.bitmap = bitmap;
                }
            });
        }
    }

    @Override
    public void onPackageRuntimeStatusFlagChanged(List<String> packageNames, boolean clearFlag, int flag) {
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                replaceAdapterItemWithCloneAppInfoForPackage(packageName, appInfo -> {
                    if (appInfo != null) {
                        if (clearFlag) {
                        	appInfo.runtimeStatusFlags &= ~flag;
                        } else {
                        	appInfo.runtimeStatusFlags |= flag;
                        }
                    }
                });
            }
        }
    }

    /**
     * The limit is rows times columns; for example, 2 rows of 5 columns cap the list at 10. A
     * longer list is returned as a subList view of the predicted list.
     */
    public List<AppInfo> getTargetPredictedApps(OplusAllAppsStore allAppsStore, boolean requireComplete) {
        int numAllAppsColumns = mActivityContext.getDeviceProfile().allapps().getNumAllAppsColumns(mActivityContext);
        int predictedAppsRowNum = getPredictedAppsRowNum() * numAllAppsColumns;
        List<AppInfo> predictedApps = getPredictedApps(allAppsStore);
        // When requireComplete is true and any app within the shown rows lacks a title or icon, no predictions
        // are returned, so a half loaded row is never shown.
        if (predictedApps == null || (requireComplete && !isAllHasTitleAndIcon(predictedApps, predictedAppsRowNum))) {
            return new ArrayList<>();
        }
        return predictedApps.size() <= predictedAppsRowNum ? predictedApps : predictedApps.subList(0, predictedAppsRowNum);
    }

    @Override
    public int refillAdapterItemsPredictedAppsAndAllAppsDividerInject(int position) {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            ConfigLogUtils.log(position, "refillAdapterItemsPredictedAppsAndAllAppsDividerInject return when not in Drawer mode, curPost=", "AlphabeticalAppsList");
            return position;
        } else if (AllAppsUtils.isNeedRefillPredictionsApps(null, (ActivityContext) mActivityContext, this)) {
            boolean isNotBatchLoad = AllAppsLoaderHelper.isNotBatchLoad(this.mAllAppsStore);
            boolean isBatchLoadStart = AllAppsLoaderHelper.isBatchLoadStart(this.mAllAppsStore);
            boolean isBatchLoadEnd = AllAppsLoaderHelper.isBatchLoadEnd(this.mAllAppsStore);
            if (isNotBatchLoad || isBatchLoadStart || isBatchLoadEnd) {
                List<AdapterItem> staleItems = this.mPredictedItems;
                if (staleItems != null) {
                    staleItems.clear();
                }
                this.mPredictedItems = null;
            }
            // Adds an untitled fast-scroll section that begins at the first predicted item.
            FastScrollSectionInfo fastScrollSectionInfo = new FastScrollSectionInfo("", position);
            this.mFastScrollerSections.add(fastScrollSectionInfo);
            int addPredictedItems = addPredictedItems(fastScrollSectionInfo, position);
            List<AdapterItem> predictedItems = this.mPredictedItems;
            if (predictedItems != null && !predictedItems.isEmpty()) {
                addPredictedItems = this.addAllAppsDividerInject(addPredictedItems);
            }
            if (isNotBatchLoad || isBatchLoadEnd) {
                List<AdapterItem> staleItems = this.mPredictedItems;
                if (staleItems != null) {
                    staleItems.clear();
                }
                this.mPredictedItems = null;
            }
            return addPredictedItems;
        } else {
            return position;
        }
    }

    /**
     * With no cache, the items are built by one of two paths. With a cache, the position only
     * advances by its size. Either way the cached items are appended to mAdapterItems.
     */
    private int addPredictedItems(FastScrollSectionInfo fastScrollSectionInfo, int curPost) {
        if (mPredictedItems == null) {
            AllAppsStore store = mAllAppsStore;
            OplusAllAppsStore oplusAllAppsStore = null;
            if (store instanceof OplusAllAppsStore){
                oplusAllAppsStore = (OplusAllAppsStore) store;
            }
            if (AllAppsUtils.isRlmSupportPredict(mActivityContext)) {
                curPost = addPredictedItemsRml(oplusAllAppsStore, fastScrollSectionInfo, curPost);
            } else if (oplusAllAppsStore != null) {
                curPost = addPredictedItemsOP(oplusAllAppsStore, fastScrollSectionInfo, curPost);
            }
        } else {
            curPost += mPredictedItems.size();
        }
        if (mPredictedItems != null) {
            mAdapterItems.addAll(mPredictedItems);
        }
        return curPost;
    }

    /**
     * Each predicted app copies mLimitedStart from the store's entry and swaps a low-res icon for
     * the store's bitmap. Items get consecutive positions from curPost, and the first one becomes
     * the section's scroll target. An incomplete set yields no items, so mPredictedItems stays
     * null and the next pass retries.
     */
    private int addPredictedItemsOP(OplusAllAppsStore oplusAllAppsStore,FastScrollSectionInfo fastScrollSectionInfo, int curPost) {
        List<AppInfo> targetPredictedApps = getTargetPredictedApps(oplusAllAppsStore, true);
        int post = curPost;
        for (AppInfo appInfo : targetPredictedApps) {
            ItemInfoWithIcon app = oplusAllAppsStore.getApp(new ComponentKey(appInfo.componentName, appInfo.user));
            if (app != null) {
                appInfo.mLimitedStart = app.mLimitedStart;
                if (appInfo.bitmap == BitmapInfo.LOW_RES_INFO) {
                    appInfo.bitmap = app.bitmap;
                }
            }
            appInfo.setAppLocationType(FancyIconKey.AppLocationType.DRAWER_PREDICTION);
            int nextPost = post + 1;
            AdapterItem asPredictedApp = OplusAllAppsGridAdapter.asPredictedApp(post, "", appInfo);
            if (fastScrollSectionInfo.fastScrollToItem == null) {
                fastScrollSectionInfo.fastScrollToItem = asPredictedApp;
            }
            if (this.mPredictedItems == null) {
                this.mPredictedItems = new ArrayList();
            }
            this.mPredictedItems.add(asPredictedApp);
            post = nextPost;
        }
        AllAppsLoaderHelper.getInstance().updateLastPredictedApps(targetPredictedApps);
        return post;
    }

    /**
     * Lets the branch manager append its items to a copy of the adapter list, then keeps only the
     * items that were not already present.
     */
    private int addPredictedItemsRml(OplusAllAppsStore oplusAllAppsStore,FastScrollSectionInfo fastScrollSectionInfo, int curPost) {
        ArrayList branchItems = new ArrayList(this.mAdapterItems);
        int fillBranchPredictedItems = BranchManager.INSTANCE.refillAdapterItemsPredictedAppsAndAllAppsDividerInject((OplusAlphabeticalAppsList<Launcher>) (OplusAlphabeticalAppsList) this, branchItems, oplusAllAppsStore, curPost, fastScrollSectionInfo, true);
        // Keep only the items the branch manager added
        branchItems.removeAll(this.mAdapterItems);
        if (this.mPredictedItems == null) {
            this.mPredictedItems = new ArrayList();
        }
        this.mPredictedItems.addAll(branchItems);
        return fillBranchPredictedItems;
    }

    /**
     * Adds nothing here and returns the position unchanged.
     */
    public int addAllAppsDividerInject(int position) {
        return position;
    }

    /**
     * A single row only when the new tablet layout is on and a large display is in landscape;
     * otherwise two rows.
     */
    public int getPredictedAppsRowNum() {
        return !TabletDrawerNewLayoutConfig.isEnabled() || !ScreenUtils.isLandscapeForLargeDisplay(this.mActivityContext) ? 2 : 1;
    }

    /**
     * Returns null here, which getTargetPredictedApps turns into an empty list.
     */
    public List<AppInfo> getPredictedApps(OplusAllAppsStore oplusAllAppsStore) {
        /*should be override by subclass*/
    	return null;
    }

    @Override
    public int refillAdapterItemsEmptyHeader(int position) {
        if (this.mIsCategoryPage) {
            this.mCategoryAdapterItems.add(new BaseAllAppsAdapter.CategoryAdapterItem(2048, CategoryType.TYPE_OTHER.getAliasName()));
        }else if (!FeatureOption.isRLMDevice() || !mIsSearchPage || (!BranchManager.INSTANCE.supportDrawerSearch())
                && !BranchManager.INSTANCE.supportGlobalSearch()) {
            mAdapterItems.add(OplusAllAppsGridAdapter.asEmptyHeader(position));
            position++;
        } else {
            LogUtils.w("AlphabeticalAppsList", "realme exp search don't need add empty header");
        }
        return position;
    }

    @Override
    public int refillAdapterItemsSelectedEmptyPosFooterInject(int position) {
        if (this.mIsCategoryPage) {
            this.mCategoryAdapterItems.add(new BaseAllAppsAdapter.CategoryAdapterItem(512,  CategoryType.TYPE_OTHER.getAliasName()));
        } else {
            mAdapterItems.add(OplusAllAppsGridAdapter.asSelectedEmptyPosFooter(position));
            position++;
        }
        return position;
    }

}
