/*
 * Binds the launcher's background model (desktop items, hotseat items, widgets, cards and folders)
 * to the registered Callbacks, on top of the LoaderResults base class. A bind starts with
 * startBinding, which raises the model's bind id and queues a clear-and-start on each callback;
 * screens and then per-screen or hotseat items follow. Items are filtered from copies of the
 * mBgDataModel lists, sorted, passed through the shared ScreenRotationHelper, and queued on either
 * the UI executor or a pending executor. finishBindWorkspace queues the finish calls on two
 * pending executors and then hands their RunnableLists to the callbacks through
 * onInitialBindComplete. executeCallbacksTask is overridden so that worker threads first wait
 * briefly for a workspace page transition to settle.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.model.MarketRecommendModel;
import com.android.launcher.folder.download.utils.StorePreAssetLoader;
import com.android.launcher.folder.recommend.RecommendContentSwitchHelper;
import com.android.launcher.layout.DebugRectLogger;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel.CallbackTask;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.OplusLauncherProvider;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.model.BgDataModel.Callbacks;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.taskbar.OplusTaskbarModelCallbacks;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.RunnableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Triple;

/**
 * Abstract base that extends the stock loader results with per-screen binding, hotseat
 * de-duplication, fold-state hotseat rebinds, filling empty cells on the first screen, and a
 * suggested folder; the all-apps hooks further down are empty here.
 */
public abstract class OplusBaseLoaderResults extends LoaderResults {

    /**
     * Upper bound in milliseconds on how long flingFirstWhenLoad keeps polling a page transition
     * before it lets binding continue.
     */
    private static final long FLING_FIRST_PROTECT_TIME = 300L;
    /**
     * Polling step in milliseconds between checks of isPageInTransition.
     */
    private static final long FLING_FIRST_SLEEP_TIME = 16L;

    private static final String TAG = "OplusBaseLoaderResults";

    /**
     * Receives work queued for non-taskbar callbacks during finishBindWorkspace; this same list is
     * later passed to their onInitialBindComplete.
     */
    private final RunnableList mPendingTasks = new RunnableList();
    /**
     * Executor that wraps mPendingTasks; getDeferredExecutor returns it for deferred binds that
     * are not forced.
     */
    private final Executor mPendingExecutor = new DelayedDetachTask(mPendingTasks);

    /**
     * Taskbar counterpart of mPendingTasks, kept apart so taskbar callbacks get only their own
     * pending work in runOnInitialBindComplete.
     */
    private final RunnableList mTaskbarPendingTasks = new RunnableList();
    private final Executor mTaskbarPendingExecutor = new DelayedDetachTask(mTaskbarPendingTasks);

    /**
     * Shared singleton that every bind path calls twice: once to cache and convert the items to be
     * bound, then replaceCellXYIfNeeded inside the queued task, when the items reach a callback.
     */
    private ScreenRotationHelper mRotationHelper;

    public OplusBaseLoaderResults(LauncherAppState appState, BgDataModel bgDataModel,
                              AllAppsList allAppsList, int bgPageStart,
                              Callbacks[] newCallbacks) {
        // bgPageStart is not passed on; only the app state, model, all-apps list and callbacks go
        // to LoaderResults.
        super(appState, bgDataModel, allAppsList, newCallbacks);
        mRotationHelper = ScreenRotationHelper.getInstance();
    }

    /** pre load widget without card */
    private void bindAppWidgets(List<LauncherAppWidgetInfo> shortcutAndWidgets,
                                Executor executor, boolean usingCallbackTask) {
        // The helper receives a fresh ArrayList, so any change it makes to that list does not
        // reach the caller's list; it still receives the same item objects.
        mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(), usingCallbackTask,
                new ArrayList<>(shortcutAndWidgets), executor);
        // Each widget is bound in its own task, not in chunks, so every widget is a separate call
        // to bindItems on the executor.
        for (int i = 0; i < shortcutAndWidgets.size(); i++) {
            ItemInfo item = shortcutAndWidgets.get(i);
            // replaceCellXYIfNeeded runs when the task executes, not when it is queued, so it sees
            // whatever the helper cached above.
            CallbackTask task = oplusCallbacks -> oplusCallbacks.bindItems(
                        mRotationHelper.replaceCellXYIfNeeded(Collections.singletonList(item)), false);
            executeCallbacksTask(task, executor);
        }
    }

    /**
     * Same pattern as bindAppWidgets: cache a copy of the list through the rotation helper, then
     * queue one bindItems task per card.
     */
    private void bindCards(List<LauncherCardInfo> cards, Executor executor, boolean usingCallbackTask) {
        mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(), usingCallbackTask,
                new ArrayList<>(cards), executor);
        for (int i = 0; i < cards.size(); i++) {
            ItemInfo item = cards.get(i);
            CallbackTask task = oplusCallbacks -> oplusCallbacks.bindItems(
                    mRotationHelper.replaceCellXYIfNeeded(Collections.singletonList(item)), false);
            executeCallbacksTask(task, executor);
        }
    }

    /**
     * Binds one desktop screen: its icons and folders, with folder contents, then its widgets,
     * then its cards, all on the executor picked from deferred and forceChange.
     */
    private void bindWorkspaceScreenItems(int id, boolean deferred, boolean forceChange) {
        ArrayList<ItemInfo> currentWorkspaceItems = new ArrayList<>();
        ArrayList<LauncherAppWidgetInfo> currentAppWidgets = new ArrayList<>();
        ArrayList<LauncherCardInfo> currentCards = new ArrayList<>();

        // The model lists are copied because filterCurrentWorkspaceItems removes nulls from and
        // re-sorts the list it is given; filtering the model lists directly would reorder
        // mBgDataModel.
        ArrayList<ItemInfo> allItemList = new ArrayList<>(mBgDataModel.workspaceItems);
        ArrayList<LauncherAppWidgetInfo> allItemWidgetList = new ArrayList<>(mBgDataModel.appWidgets);
        ArrayList<LauncherCardInfo> allItemCardList = new ArrayList<>(mBgDataModel.cards);
        // With isHotSeat false, only items whose container is the desktop and whose screenId
        // equals id are kept, plus the contents of folders accepted on that screen.
        filterCurrentWorkspaceItems(id, allItemList, currentWorkspaceItems, false);
        filterCurrentWorkspaceItems(id, allItemWidgetList, currentAppWidgets, false);
        filterCurrentWorkspaceItems(id, allItemCardList, currentCards, false);

        LogUtils.toFile(TAG, "bindWorkspaceScreenItems, screenId = " + id
                + ", item size = " + currentWorkspaceItems.size()
                + ", widget size " + currentAppWidgets.size()
                + ", card size =" + currentCards.size(), true);

        // Only icons and folders are sorted spatially; widgets and cards are bound in the order
        // filtering left them.
        sortWorkspaceItemsSpatially(mApp.getInvariantDeviceProfile(), currentWorkspaceItems);
        ArrayList<ItemInfo> allItems = new ArrayList<>();
        allItems.addAll(currentWorkspaceItems);
        allItems.addAll(currentAppWidgets);
        allItems.addAll(currentCards);
        // All three kinds go through the rotation cache together, with usingCallbackTask true,
        // before any of them is queued for binding.
        mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(), true,
                allItems, getDeferredExecutor(deferred, forceChange));
        // Items, widgets and cards are queued in this order on the same executor, so on a serial
        // executor icons reach the callbacks before live components.
        bindWorkspaceItems(currentWorkspaceItems, getDeferredExecutor(deferred, forceChange), false);

        // Add live components
        bindAppWidgets(currentAppWidgets, getDeferredExecutor(deferred, forceChange), false);

        // Add card components
        bindCards(currentCards, getDeferredExecutor(deferred, forceChange), false);
    }

    /**
     * Throws CancellationException when no callbacks array is set; callers that use it before
     * touching mCallbacksList therefore abort the bind, not fail with a null dereference.
     */
    private void checkCallbacks() {
        if (mCallbacksList == null) {
            throw new CancellationException("LoaderTask running with no launcher");
        }
    }

    /**
     * Collects into currentScreenItems either one desktop screen or the hotseat, together with the
     * contents of folders that were accepted. It mutates allWorkspaceItems: nulls are removed and
     * the list is re-sorted by container. The sort puts desktop and hotseat items, whose container
     * constants are negative in Launcher3, ahead of folder contents, whose container is a folder
     * id. So a folder's id is already in itemsOnScreen when its children are checked. Example:
     * folder 12 on screen 1 is added and id 12 recorded, so an item with container 12 follows; a
     * folder on screen 2 is skipped, and so are its children.
     */
    public static <T extends ItemInfo> void filterCurrentWorkspaceItems(int id, ArrayList<T> allWorkspaceItems,
                                     ArrayList<T> currentScreenItems,
                                     boolean isHotSeat) {
        // Purge any null ItemInfos
        allWorkspaceItems.removeIf(s -> s == null);
        // Ids of every accepted item, including folders; used only to decide whether a folder's
        // child belongs to the result.
        IntSet itemsOnScreen = new IntSet();
        allWorkspaceItems.sort(Comparator.comparingInt(item -> item.container));
        for (T item : allWorkspaceItems) {
            if (item.container == Favorites.CONTAINER_DESKTOP ) {
                // In hotseat mode desktop items are always skipped, whatever their screenId.
                if (!isHotSeat && item.screenId == id) {
                    // 将桌面根目录所有项放入数组
                    currentScreenItems.add(item);
                    itemsOnScreen.add(item.id);
                }
            } else if (item.container == Favorites.CONTAINER_HOTSEAT ) {
                // 将Hotseat内容放入数组
                if(isHotSeat) {
                    // The id argument is ignored here; every hotseat item is taken.
                    currentScreenItems.add(item);
                    itemsOnScreen.add(item.id);
                }
            }  else {
                // 将桌面文件夹内内容放入数组
                if (itemsOnScreen.contains(item.container)) {
                    currentScreenItems.add(item);
                    itemsOnScreen.add(item.id);
                }
            }
        }
    }

    /**
     * Waits while the workspace is still in a page transition, for at most about
     * FLING_FIRST_PROTECT_TIME.
     */
    private void flingFirstWhenLoad() {
        // Any exception, from the workspace lookup or from an interrupted sleep, is logged and
        // ends the wait, so binding goes on rather than failing.
        try {
            PagedView paged = mApp.getModel().getLauncher().getWorkspace();
            if (paged == null) {
                return;
            }

            // Recorded only to decide whether to log; the loop itself re-checks the live state.
            boolean preIsPageInTransition = paged.isPageInTransition();
            long interval = SystemClock.uptimeMillis();
            boolean canSleep = true;
            // totally sleep less than PROTECT_TIME
            while (paged.isPageInTransition() // sleep if page in scroll
                    && canSleep) {
                // canSleep is worked out before each sleep, so one more sleep follows after the
                // limit is passed. Trace: at 299 ms canSleep stays true and the sleep ends near
                // 315 ms; the next pass sets it false, sleeps to about 331 ms, then exits. The
                // worst case is therefore about 300 plus two 16 ms steps.
                canSleep = (SystemClock.uptimeMillis() - interval) < FLING_FIRST_PROTECT_TIME; // never sleep more than PROTECT_TIME
                // This blocks the calling thread; executeCallbacksTask calls this only when not on
                // the main looper, so the UI thread never sleeps here.
                Thread.sleep(FLING_FIRST_SLEEP_TIME);
            }
            if (preIsPageInTransition && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "flingFirstWhenLoad pre isPageInTransition:true cur isPageInTransition:"
                        + paged.isPageInTransition() + " canSleep:" + canSleep
                        + " interval：" + (SystemClock.uptimeMillis() - interval));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "flingFirst exception :", e);
        }
    }

    /**
     * Only while the fold screen is expanded, removes repeated subscribe items that share an
     * itemType and keeps the last one seen; other items pass through unchanged. Example: [subA
     * type 6, app, subB type 6] gives [subB, app], size 3 to 2, and the new list is returned.
     * Subscribe items come first in the result and the rest follow in their original order. The
     * caller's list is returned unchanged when the fold is closed, the input is null or empty,
     * nothing was removed, or the stream work throws.
     */
    @SuppressWarnings({"unchecked", "CodeBlock2Expr"})
    public <T extends ItemInfo> ArrayList<T> filterAndDeduplicateSubscribeItem(ArrayList<T> items) {
        // only deduplicate while the fold screen is expanded
        if (!ScreenUtils.isFoldScreenExpanded() || items == null || items.isEmpty()) {
            return items;
        }

        try {
            // 1. 使用分区收集，将数据分为两组
            Map<Boolean, List<T>> partitioned = items.stream()
                    .collect(Collectors.partitioningBy(ItemInfo::isSubscribeItem));
            // 2. 处理第一组数据 - 使用 Collectors.toMap 按 itemType 进行去重
            List<T> packageNonEmptyItems = partitioned.getOrDefault(true, Collections.emptyList());
            // Collectors.toMap builds a HashMap by default, so the surviving subscribe items come
            // out in hash order, not in input order.
            Map<Object, T> uniqueMap = packageNonEmptyItems.stream()
                    .collect(Collectors.toMap(
                            item -> item.itemType, // itemType作为键
                            Function.identity(), // 值为Item本身
                            (existing, replacement) -> replacement // 重复时保留后出现的元素
                    ));

            List<T> uniquePackageNonEmptyItems = uniqueMap.values().stream()
                    .collect(Collectors.toList());
            // 3. 获取第二组数据
            List<T> packageEmptyItems = partitioned.getOrDefault(false, Collections.emptyList());
            // 4. 合并两组数据
            ArrayList<T> result = Stream.concat(
                            uniquePackageNonEmptyItems.stream(),
                            packageEmptyItems.stream())
                    .collect(Collectors.toCollection(ArrayList::new));
            // Equal sizes mean no duplicate was found, so the original list is returned and its
            // order is kept, not the reordered copy.
            if (result.size() == items.size()) {
                return items;
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "filterAndDeduplicateSubscribeItem, result size = "
                        + items.size() + " --> " + result.size());
            }
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "filterAndDeduplicateSubscribeItem, e = ", e);
            // On any failure the unfiltered input is bound rather than nothing.
            return items;
        }
    }

    /**
     * Closes a workspace bind. For each callback, a finishBindingItems call is queued on the
     * pending executor that matches its type, and bindStringCache is called at once on the current
     * thread. Then the install-queue resume is queued behind the main-side finish calls, and an
     * InitialBindCompleteTask is sent through the UI executor. start is a System.currentTimeMillis
     * value used only for the cost logs.
     */
    public void finishBindWorkspace(boolean stopped, IntSet currentSynchronouslyBoundPages, long start) {
        final Executor mainExecutor = mPendingExecutor;
        if (mCallbacksList != null && mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                if (cb instanceof OplusTaskbarModelCallbacks) {
                    // Taskbar callbacks are finished on their own pending executor, so their
                    // pending work ends up in mTaskbarPendingTasks, not in mPendingTasks.
                    mTaskbarPendingExecutor.execute(() -> {
                        ((OplusTaskbarModelCallbacks) cb).finishBindingItems(currentSynchronouslyBoundPages);
                    });
                } else {
                    mainExecutor.execute(() -> {
                        cb.finishBindingItems(currentSynchronouslyBoundPages);
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(LoaderTask.TAG, "finishBindingItems, 【total cost】:"  + getTotalTimeCost(start));
                        }
                    });
                }
                // This runs immediately rather than being queued; each callback receives the
                // result of its own clone() call on the string cache.
                cb.bindStringCache(mBgDataModel.stringCache.clone());
            }
        }
        // resume the item install queue once the pending tasks run
        mainExecutor.execute(this::resumeModelPushQueue);
        // Queued after the finish calls above have been handed to the pending executors, so
        // callbacks receive the pending lists already filled with that work.
        InitialBindCompleteTask task = new InitialBindCompleteTask(this, currentSynchronouslyBoundPages, start);
        executeCallbacksTask(task, mUiExecutor);
    }

    /**
     * CallbackTask that carries the synchronously bound pages and the start time to
     * runOnInitialBindComplete for whichever callbacks it is executed with.
     */
    private static class InitialBindCompleteTask implements CallbackTask {

        final OplusBaseLoaderResults mOplusBaseLoaderResults;
        final IntSet mCurrentSynchronouslyBoundPages;
        final long mStart;

        InitialBindCompleteTask(OplusBaseLoaderResults oplusresults,
                                IntSet currentSynchronouslyBoundPages,
                                long start) {
            mOplusBaseLoaderResults = oplusresults;
            mCurrentSynchronouslyBoundPages = currentSynchronouslyBoundPages;
            mStart = start;
        }

        @Override
        public void execute(Callbacks callbacks) {
            mOplusBaseLoaderResults.runOnInitialBindComplete(mCurrentSynchronouslyBoundPages, mStart, callbacks);
        }
    }

    /**
     * Gives each callback the RunnableList that matches its type: taskbar callbacks get
     * mTaskbarPendingTasks and all others get mPendingTasks. Only the non-taskbar path logs the
     * total cost.
     */
    private void runOnInitialBindComplete(IntSet mCurrentSynchronouslyBoundPages, long start, Callbacks cb) {
        if (cb instanceof OplusTaskbarModelCallbacks) {
            cb.onInitialBindComplete(mCurrentSynchronouslyBoundPages, mTaskbarPendingTasks);
        } else {
            cb.onInitialBindComplete(mCurrentSynchronouslyBoundPages, mPendingTasks);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(LoaderTask.TAG, "onInitialBindComplete, 【total cost】:"  + getTotalTimeCost(start));
            }
        }
    }

    /**
     * Throws CancellationException when there are no callbacks; an empty array gives an empty set.
     * Otherwise only the first callback decides which pages are bound synchronously.
     */
    public IntSet getCurrentScreenIds(IntArray orderedScreenIds) {
        checkCallbacks();
        if (mCallbacksList.length < 1) {
            return new IntSet();
        } else {
            return mCallbacksList[0].getPagesToBindSynchronously(orderedScreenIds);
        }
    }

    /**
     * Only deferred true with forceChange false yields the pending executor; every other
     * combination goes to the UI executor. For example, rebindWidgets passes (true, true) and so
     * binds on the UI executor.
     */
    public Executor getDeferredExecutor(boolean deferred, boolean forceChange) {
        return forceChange || !deferred ? mUiExecutor : mPendingExecutor;
    }

    /**
     * Elapsed wall-clock milliseconds, so start must be a System.currentTimeMillis value for the
     * result to make sense.
     */
    public long getTotalTimeCost(long start) {
        return System.currentTimeMillis() - start;
    }

    /**
     * Empty hook; the all-apps hooks down to bindAllAppsBatch do nothing here and can be
     * overridden.
     */
    public void preBindAllApps() {
    }

    public void preBindAllAppsBatch(AppInfo[] internalBatchV, int offset, int limit) {
    }

    /**
     * Returns 0 without reading its arguments.
     */
    public int beforeBindAllApps(AppInfo[] internalBatchV, Triple<Integer, Integer, Locale> result) {
        return 0;
    }

    public void bindAllAppsBatch(AppInfo[] batchV, int offset, int limit, long start) {
    }

    /**
     * In hotseat mode the id passed to filtering is ignored; the list is a copy of the model's
     * items, so filtering does not reorder the model.
     */
    public void bindHotSeatItems(boolean deferred, boolean forceChange) {
        ArrayList<ItemInfo> workspaceItems = new ArrayList<>();
        filterCurrentWorkspaceItems(0,
                new ArrayList<>(mBgDataModel.workspaceItems), workspaceItems, true);
        ArrayList<ItemInfo> filterDeduplicateItemInfos = filterAndDeduplicateSubscribeItem(workspaceItems);
        LogUtils.toFile(TAG, "bindHotSeatItems, size = " + filterDeduplicateItemInfos.size());

        // The icon count is updated from the de-duplicated list before binding, and that list
        // includes hotseat folders' contents. Example: three apps and one folder holding two apps
        // give 6; with numShownHotseatIcons 5 the stored value is 5.
        updateCurrentStandardModeNumHotseatIcons(filterDeduplicateItemInfos);
        sortWorkspaceItemsSpatially(mApp.getInvariantDeviceProfile(), filterDeduplicateItemInfos);
        bindWorkspaceItems(filterDeduplicateItemInfos, getDeferredExecutor(deferred, forceChange), false);
    }

    /**
     * A null folder or no callbacks does nothing. The bind is posted straight to the UI executor,
     * so it skips executeCallbacksTask and its wait for page transitions.
     */
    public void bindVirtualFolder(FolderInfo folderInfo) {
        if (folderInfo != null && mCallbacksList != null && mCallbacksList.length > 0) {
            for(Callbacks cb : mCallbacksList) {
                mUiExecutor.execute(() -> bindVirtualFolderItem(folderInfo, cb));
            }
        }
    }

    /**
     * Binds the folder alone as a one-item list, without passing it through the rotation helper as
     * the other bind paths do.
     */
    private static void bindVirtualFolderInfo(FolderInfo folderInfo, Callbacks cb) {
        ArrayList<ItemInfo> singleFolderList = new ArrayList<>();
        singleFolderList.add(folderInfo);
        cb.bindItems(singleFolderList, false);
    }

    private void updateCurrentStandardModeNumHotseatIcons(ArrayList<ItemInfo> filterDeduplicateItemInfos) {
        // Despite the m prefix this is a local value; the result is written into the shared device
        // profile from LauncherAppState.getIDP, so every reader of that profile sees it.
        int mInitStandardModeNumHotseatIcons = LauncherAppState.getIDP(mApp.getContext()).numShownHotseatIcons;
        int size = filterDeduplicateItemInfos.size();
        // Clamped so the value never exceeds the configured number of shown hotseat icons, and
        // equals the item count when there are fewer.
        LauncherAppState.getIDP(mApp.getContext()).currentStandardModeNumHotseatIcons = Math.min(size, mInitStandardModeNumHotseatIcons);
    }

    /**
     * Dispatches to the hotseat or a single desktop screen; a negative id on a deferred desktop
     * bind is only logged, and binding still goes ahead with that id.
     */
    public void bindWorkspaceItems(int id, boolean isHotSeat, boolean deferred, boolean forceChange) {
        LogUtils.i(TAG, "bindWorkspaceItems, id = " + id + ", hotSeat = " + isHotSeat);
        if (!isHotSeat && deferred && id < 0) {
            LogUtils.w(TAG, "bindWorkspaceItems, screen id must > 0 when not bind hot seat! screenId = " + id);
        }
        if (isHotSeat) {
            bindHotSeatItems(deferred, forceChange);
        } else {
            bindWorkspaceScreenItems(id, deferred, forceChange);
        }
    }

    /**
     * Throws CancellationException when there are no callbacks; otherwise each callback gets its
     * own BindScreensTask with the same ordered screen ids.
     */
    public void bindWorkspaceScreen(final IntArray orderedScreens) {
        checkCallbacks();
        if (mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                LogUtils.i(TAG, "bindWorkspaceScreen: cb=" + cb);
                executeCallbacksTask(new BindScreensTask(cb, orderedScreens), mUiExecutor);
            }
        }
    }

    /**
     * Holds its target callback, so the screens go to that callback whatever callbacks the task is
     * executed with.
     */
    private static class BindScreensTask implements CallbackTask {

        final Callbacks mCallback;
        final IntArray mScreenList;

        BindScreensTask(Callbacks callback, IntArray screenList) {
            mCallback = callback;
            mScreenList = screenList;
        }

        @Override
        public void execute(Callbacks callbacks) {
            // The callbacks argument is ignored; mCallback was fixed when the task was built.
            mCallback.bindScreens(mScreenList);
        }
    }

    /**
     * Adds a wait for page transitions before the base class handles the task, on any thread whose
     * looper is not the main looper, including threads with no looper at all.
     */
    @Override
    public void executeCallbacksTask(CallbackTask task, Executor executor) {
        // off the main thread, let a running page transition settle first
        if (!(Looper.myLooper() == Looper.getMainLooper())) {
            flingFirstWhenLoad();
        }
        super.executeCallbacksTask(task, executor);
    }

    /**
     * For each Launcher callback, fills consecutive vacant cells at the tail of the first screen
     * with listed apps taken out of folders. Candidates are folder items whose target class is in
     * the items_fill_empty_space_on_first_screen array. Each moved item is removed from its folder
     * and rewritten in the database as a desktop item on the UI executor, while a copy placed at
     * the vacant cell is bound to the launcher.
     */
    public void rebindForEmptySpaceOnFirstScreen() {
        if (mCallbacksList != null && mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                if (cb instanceof Launcher) {
                    Launcher launcher = (Launcher) cb;
                    GridOccupancy occupancy = FindSpaceHelper.getOccupancyForSpecialScreen(
                            mApp, mBgDataModel, mBgDataModel.mBgDataModelHelper.workspaceScreens,
                            0);
                    ArrayList<android.util.Pair<Integer, Integer>> vacantOut = new ArrayList<>();
                    // Fills vacantOut with (cellX, cellY) pairs; when it stays empty, nothing in
                    // this callback's branch changes.
                    occupancy.findConsecutiveVacantCellsInTail(vacantOut);
                    LogUtils.d(TAG, new Object[] {"rebindForEmptySpaceOnFirstScreen, vacantOut: " + vacantOut,
                            "  Occupied:", occupancy});
                    if (!vacantOut.isEmpty()) {
                        List<String> classesToFill = Arrays.stream(launcher.getResources()
                                .getStringArray(R.array.items_fill_empty_space_on_first_screen))
                                .collect(Collectors.toList());
                        LogUtils.d(TAG,
                                "rebindForEmptySpaceOnFirstScreen, class list for filling: "
                                        + classesToFill);
                        // contains all folders cache
                        HashMap<Integer, FolderInfo> idFolderMap = new HashMap<>();
                        // contains all folder items with a target component name
                        ArrayList<ItemInfo> targetItems = new ArrayList<>();
                        // contains items to be added
                        ArrayList<WorkspaceItemInfo> toBeBindList = new ArrayList<>();
                        // search all items in all folders to find out items with target
                        // component name
                        for (FolderInfo folderInfo : mBgDataModel.folders) {
                            // Maps every folder by id so a chosen item's original folder can be
                            // found from its container.
                            idFolderMap.put(folderInfo.id, folderInfo);
                            // add matched items from folder
                            folderInfo.contents.stream()
                                    .filter(itemInfo -> isTargetClassInList(classesToFill,
                                            itemInfo)).forEach(targetItems::add);
                        }
                        LogUtils.d(TAG, "rebindForEmptySpaceOnFirstScreen, targetItems: "
                                + targetItems);
                        // order the target items by the class list
                        for (String toBeFilledName : classesToFill) {
                            for (ItemInfo itemInfo : targetItems) {
                                // Matching here uses the item's string form, not its target
                                // component as in the filter above.
                                if (itemInfo.toString().contains(toBeFilledName)) {
                                    toBeBindList.add((WorkspaceItemInfo)itemInfo);
                                }
                            }
                        }
                        ArrayList<ItemInfo> bindItems = new ArrayList<>();
                        // move one item into each vacant cell
                        for (android.util.Pair<Integer, Integer> cellXY : vacantOut) {
                            // Stops when candidates run out; leftover vacant cells stay empty, and
                            // leftover candidates stay in their folders.
                            if (toBeBindList.isEmpty()) {
                                break;
                            }
                            // Takes candidates in class-array order, one for each vacant cell.
                            final WorkspaceItemInfo toBeBind = toBeBindList.remove(0);
                            // if the original folder of these items exist, remove item
                            // in folder
                            FolderInfo folderFound = idFolderMap.get(toBeBind.container);
                            // When the container is not a known folder id, the copy is still
                            // bound, but nothing is removed or written to the database.
                            if (folderFound != null) {
                                // remove from folder and database
                                mUiExecutor.execute(() -> {
                                    folderFound.remove(toBeBind, false);
                                    launcher.getModelWriter().modifyItemInDatabase(toBeBind,
                                            Favorites.CONTAINER_DESKTOP, 0,
                                            cellXY.first, cellXY.second,
                                            toBeBind.getSpanX(), toBeBind.getSpanY());
                                });
                            }
                            // clone a new item and bind to workspace
                            WorkspaceItemInfo item = new WorkspaceItemInfo(toBeBind);
                            item.setCellXY(cellXY.first, cellXY.second);
                            item.screenId = 0;
                            item.container = Favorites.CONTAINER_DESKTOP;
                            bindItems.add(item);
                        }
                        LogUtils.toFile(TAG, "rebindForEmptySpaceOnFirstScreen, toBeBindList: " + bindItems);
                        if (!bindItems.isEmpty()) {
                            // The rotation cache sees the final cell positions before
                            // BindFillerItemsTask applies replaceCellXYIfNeeded on the UI thread.
                            mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(),
                                    true, bindItems, mUiExecutor);
                            mUiExecutor.execute(new BindFillerItemsTask(this, launcher, bindItems));
                        }
                    }
                }
            }
        }
    }

    /**
     * Exact match on the target component's class name; an item with no target component never
     * matches.
     */
    public static boolean isTargetClassInList(List<String> classNames, WorkspaceItemInfo itemInfo) {
        ComponentName cp = itemInfo.getTargetComponent();
        if (cp == null) {
            return false;
        }

        LogUtils.v(TAG, "rebindForEmptySpaceOnFirstScreen, cp.getClassName: " + cp.getClassName());
        return classNames.contains(cp.getClassName());
    }

    /**
     * Plain Runnable, not a CallbackTask, bound to one specific Launcher and posted straight to
     * the UI executor.
     */
    private static class BindFillerItemsTask implements Runnable {

        final OplusBaseLoaderResults mOplusBaseLoaderResults;
        final Launcher mLauncher;
        final ArrayList<ItemInfo> mItems;
        BindFillerItemsTask(OplusBaseLoaderResults oplusresults,
                            Launcher launcher,
                            ArrayList<ItemInfo> items) {
            mOplusBaseLoaderResults = oplusresults;
            mLauncher = launcher;
            mItems = items;
        }

        @Override
        public void run() {
            mOplusBaseLoaderResults.bindFillerItemsOnLauncher(mLauncher, mItems);
        }
    }

    /**
     * Binds with true as the second argument, unlike the false used by the other item binds in
     * this class.
     */
    private void bindFillerItemsOnLauncher(Launcher launcher, ArrayList<ItemInfo> bindItems) {
        launcher.bindItems(mRotationHelper.replaceCellXYIfNeeded(bindItems), true);
    }
    /**
     * Opens a bind: under the model lock lastBindId is raised and recorded in mMyBindingId, then
     * each callback gets a StartBindingTask on the UI executor. Callbacks are checked before and
     * after the lock, so a bind with no callbacks throws CancellationException.
     */
    public void startBinding() {
        checkCallbacks();
        synchronized (mBgDataModel) {
            mBgDataModel.lastBindId++;
            LogUtils.i(TAG, "startBinding: mBgDataModel.lastBindId=" + mBgDataModel.lastBindId);
            mMyBindingId = mBgDataModel.lastBindId;
        }
        checkCallbacks();
        if (mCallbacksList.length > 0) {
            // Clear out all binding steps.
            for (Callbacks cb : mCallbacksList) {
                LogUtils.i(TAG, "startBinding: cb=" + cb);
                executeCallbacksTask(new StartBindingTask(cb), mUiExecutor);
            }
        }
    }
    /**
     * Clears pending binds before startBinding on its captured callback; the callbacks argument is
     * ignored.
     */
    private static class StartBindingTask implements CallbackTask {

        final Callbacks mCallback;

        StartBindingTask(Callbacks callback) {
            mCallback = callback;
        }

        @Override
        public void execute(Callbacks callbacks) {
            mCallback.clearPendingBinds();
            mCallback.startBinding();
        }
    }

    /**
     * Restarts only the taskbar callbacks' binding after a fold-state change. The expand-update
     * flag is turned off here and turned back on only by finishBindHotseatForFoldStateChange, so
     * the two must be called as a pair. The bind id is raised the same way as in startBinding.
     */
    public void startHotseatBindingForFoldStateChange() {
        ExpandDataManager.INSTANCE.setEnableUpdateExpandFlag(false);
        LogUtils.d("Hotseat_expand", TAG, "startHotseatBindingForFoldStateChange,"
                + "setEnableUpdateExpandFlag false");
        checkCallbacks();
        synchronized (mBgDataModel) {
            mBgDataModel.lastBindId++;
            LogUtils.i(TAG, "startHotseatBindingForFoldStateChange: mBgDataModel.lastBindId="
                    + mBgDataModel.lastBindId);
            mMyBindingId = mBgDataModel.lastBindId;
        }
        checkCallbacks();
        Launcher launcher = TaskbarUtils.getOplusLauncher();
        if (launcher != null && launcher.getHotseat() != null) {
            // Runs on the calling thread, before any callback's clear-and-start is posted, so the
            // hotseat layout matches the current bar orientation first.
            launcher.getHotseat().resetLayout(launcher.getDeviceProfile().config().isVerticalBarLayout());
        }
        if (mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                if (cb instanceof OplusTaskbarModelCallbacks) {
                    // Non-taskbar callbacks are not restarted, and this post skips
                    // executeCallbacksTask and its transition wait.
                    mUiExecutor.execute(() -> clearAndStartBinding(cb, cb));
                }
            }
        }
    }
    public void finishBindHotSeat() {
        // Runs DebugRectLogger as a callback task on the model executor, not on the UI executor.
        executeCallbacksTask(new DebugRectLogger(), OplusExecutors.getMODEL_EXECUTOR());
    }

    /**
     * Turns the expand-update flag back on, finishes only taskbar callbacks synchronously on the
     * calling thread, then refreshes the dock's recent-task data with both flags false.
     */
    public void finishBindHotseatForFoldStateChange(IntSet currentSynchronouslyBoundPages) {
        ExpandDataManager.INSTANCE.setEnableUpdateExpandFlag(true);
        LogUtils.d("Hotseat_expand", TAG, "finishBindHotseatForFoldStateChange,"
                + "setEnableUpdateExpandFlag true");
        if (mCallbacksList != null && mCallbacksList.length > 0) {
            LogUtils.d("Hotseat_expand", TAG, "finishBindHotseatForFoldStateChange,"
                    + "mCallbacksList.length:" + mCallbacksList.length);
            for (Callbacks cb : mCallbacksList) {
                if (cb instanceof OplusTaskbarModelCallbacks) {
                    cb.finishBindingItems(currentSynchronouslyBoundPages);
                }
            }
        }
        ExpandDataManager.updateDockerRecentTaskData(LauncherApplication.getAppContext(),
                false, false);
    }

    /**
     * Each task calls the callback it captured, whatever callbacks it is executed with; the cost
     * is logged only when both the captured and the executing callbacks are Launcher instances.
     */
    public void finishBindCurrentScreens(int currentFirstScreenId, long start) {
        if (mCallbacksList != null && mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                CallbackTask task = oplusCallbacks -> {
                    cb.finishBindCurrentScreen(currentFirstScreenId);
                    if (cb instanceof Launcher && oplusCallbacks instanceof Launcher) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(LoaderTask.TAG, "finishBindCurrentScreen, "
                                    + "screenId:" + currentFirstScreenId + "【total cost】:"  + getTotalTimeCost(start));
                        }
                    }
                };
                executeCallbacksTask(task, mUiExecutor);
            }
        }
    }

    /**
     * Same pattern as finishBindCurrentScreens, for one requested screen.
     */
    public void finishBindScreen(int requestScreenId, long start) {
        if (mCallbacksList != null && mCallbacksList.length > 0) {
            for (Callbacks cb : mCallbacksList) {
                CallbackTask task = oplusCallbacks -> {
                    cb.finishBindScreen(requestScreenId);
                    if (cb instanceof Launcher && oplusCallbacks instanceof Launcher) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(LoaderTask.TAG, "finishBindScreen, "
                                    + "screenId:" + requestScreenId + "【total cost】:"  + getTotalTimeCost(start));
                        }
                    }
                };
                executeCallbacksTask(task, mUiExecutor);
            }
        }
    }

    /**
     * Requires mCallbacksList to be non-null; each callback is notified synchronously on the
     * calling thread.
     */
    public void updateViewPool(int viewType) {
        for (Callbacks cb : mCallbacksList) {
            cb.onAllActivityListUpdate(viewType);
        }
    }

    /** Adds the suggested folder to the last screen when it is not there yet. */
    public void loadAndBindSuggestedFolder() {
        // Five guards each return early with a log line: restore in progress, all-apps folder
        // unsupported, layout not from the default XML, recommend switch disabled, or no
        // pre-market app infos.
        if (RestoreStateHelper.isLayoutLoadFromRestore()) {
            LogUtils.d(TAG, "loadAndBindSuggestedFolder return, isLoadFromRestore true");
            return;
        }
        if (!FolderRecommendUtils.isSupportAllAppsFolder()) {
            LogUtils.d(TAG, "loadAndBindSuggestedFolder return,"
                    + " isSupportRecommendApp:" + FeatureOption.getSIsSupportFolderContentRecommend()
                    + ", mPreAssetPath:" + StorePreAssetLoader.getSInstance().getMPreAssetPath());
            return;
        }
        if (!OplusLauncherProvider.isLoadingFromDefaultXml()) {
            LogUtils.d(TAG, "loadAndBindSuggestedFolder return, isLoadingFromDefaultXml false");
            return;
        }
        if (RecommendContentSwitchHelper.isSwitchDisable()) {
            LogUtils.d(TAG, "loadAndBindSuggestedFolder return, isWitchEnable false");
            return;
        }
        StorePreAssetLoader storePreAssetLoader = StorePreAssetLoader.getSInstance();
        if(storePreAssetLoader.getMPreMarketAppInfos().size() == 0){
            LogUtils.d(TAG, "loadAndBindSuggestedFolder return, mPreMarketAppInfos size is 0");
            return;
        }

        final long loadStartTime = System.currentTimeMillis();
        // The folder is added only when no folder with recommend id 5 exists yet; the lookup is
        // done once, before the loop over callbacks.
        FolderInfo folderInfo = mBgDataModel.mBgDataModelHelper.findFolderByRecommendId(5);
        LogUtils.d(TAG, "loadAndBindSuggestedFolder"
                + ":loadStartTime:" + loadStartTime
                + ",folderInfo:" + folderInfo);
        //add suggested folder
        if (folderInfo == null && mCallbacksList != null && mCallbacksList.length > 0) {
            for (int i = 0; i < mCallbacksList.length; i++) {
                final Callbacks cb = mCallbacksList[i];
                if (cb instanceof Launcher) {
                    Launcher launcher = (Launcher) cb;
                    // The folder goes on the last screen in the model's list of screens, at the
                    // first consecutive vacant cell at its tail.
                    final int lastScreenIndex = mBgDataModel.mBgDataModelHelper.workspaceScreens.size() - 1;
                    GridOccupancy occupancy = FindSpaceHelper.getOccupancyForSpecialScreen(
                            mApp, mBgDataModel, mBgDataModel.mBgDataModelHelper.workspaceScreens, lastScreenIndex);
                    int[] vacantOut = new int[2];
                    boolean found = occupancy.findConsecutiveVacantCellInTail(vacantOut);
                    LogUtils.d(TAG, "loadAndBindSuggestedFolder found:" + found + ", vacantOut:" + vacantOut[0] + "," + vacantOut[1] + ", lastScreenIndex:" + lastScreenIndex + ", lastOccupied:" + occupancy);
                    if (found) {
                        // The folder is created at the found cell and the pre-workspace items are
                        // updated; when no cell is found, nothing is added for this callback.
                        storePreAssetLoader.updatePreWorkSpaceItems(storePreAssetLoader.addSuggestedFolder(lastScreenIndex,vacantOut[0],vacantOut[1]));
                        final FolderInfo suggestedFolderInfo = storePreAssetLoader.getMSuggestedFolderInfo();
                        if (suggestedFolderInfo != null) {
                            ArrayList<ItemInfo> suggestedFolderList = new ArrayList<>();
                            suggestedFolderList.add(suggestedFolderInfo);
                            LogUtils.d(TAG,"loadAndBindSuggestedFolder suggestedFolderInfo:" + suggestedFolderInfo);
                            mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(),
                                    true, suggestedFolderList, mUiExecutor);
                            // Bound on the UI executor after the rotation cache has seen the
                            // folder, the same order as the other bind paths.
                            mUiExecutor.execute(() -> launcher.bindItems(
                                    mRotationHelper.replaceCellXYIfNeeded(suggestedFolderList), false));

                            // pre-load the content of the suggested folder
                            LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                            if(appState == null){
                                LogUtils.d(TAG, "loadAndBindSuggestedFolder appState == null");
                                // This return leaves the whole method, so the cost log at the end
                                // is skipped, and so are any remaining callbacks.
                                return;
                            }else {
                                MarketRecommendModel marketRecommendModel = appState.getModel().mBgDataModel.marketRecommendModel;
                                // Fills the new folder from the market recommend model's app and
                                // market lists so its contents are ready before it is opened.
                                suggestedFolderInfo.updateRecommendContent(marketRecommendModel.getMAllApps(),
                                        marketRecommendModel.getMAllMarketInfoList(), true, 2);

                            }
                        }
                    }
                }
            }
        }
        LogUtils.d(TAG, "loadAndBindSuggestedFolder cost:" + (System.currentTimeMillis() - loadStartTime));
    }

    /**
     * Null or empty input only logs; otherwise widgets are bound on the UI executor, since
     * forceChange is true, and with usingCallbackTask true.
     */
    public void rebindWidgets(List<LauncherAppWidgetInfo> appWidgetInfoList){
        if (appWidgetInfoList == null || appWidgetInfoList.isEmpty()) {
            LogUtils.i(TAG, "rebindWidgets, appWidgetInfoList is null or appWidgetInfoList isEmpty");
            return;
        }
        bindAppWidgets(appWidgetInfoList, getDeferredExecutor(true, true), true);
    }

    /**
     * Two-argument form; it always passes usingCallbackTask true to the rotation helper.
     */
    public void bindWorkspaceItems(ArrayList<ItemInfo> workspaceItems, Executor executor) {
        bindWorkspaceItems(workspaceItems, executor, true);
    }

    /**
     * Queues workspace items in chunks of ITEMS_CHUNK. Example: with N = 13 and a chunk size of 6,
     * tasks bind [0,6), [6,12) and [12,13). Each task holds a subList view of workspaceItems, so
     * the list must not be structurally changed before every task has run.
     */
    public void bindWorkspaceItems(ArrayList<ItemInfo> workspaceItems, Executor executor, boolean usingCallbackTask) {
        mRotationHelper.cacheAndConvertToVerticalScreenItemInfo(mApp.getContext(), usingCallbackTask,
                workspaceItems, executor);
        int N = workspaceItems.size();
        for (int i = 0; i < N; i += LoaderResults.ITEMS_CHUNK) {
            // The last chunk is shortened to the remaining count so subList never runs past N.
            int chunkSize = (i+LoaderResults.ITEMS_CHUNK <= N) ? LoaderResults.ITEMS_CHUNK : (N-i);
            final int start = i;
            final int chunk = chunkSize;
            executeCallbacksTask(cb -> cb.bindItems(mRotationHelper.replaceCellXYIfNeeded(
                    workspaceItems.subList(start,start+chunk)), false), executor);
        }
    }

    /**
     * Identity helper, the same role as Function.identity in the de-duplication above.
     */
    public static ItemInfo passThroughItem(ItemInfo itemInfo) {
        return itemInfo;
    }

    public static Integer getItemTypeKey(ItemInfo itemInfo) {
        return itemInfo.itemType;
    }

    public static int getContainerKey(ItemInfo itemInfo) {
        return itemInfo.container;
    }

    /**
     * Merge rule that keeps the later item, as in filterAndDeduplicateSubscribeItem.
     */
    public static ItemInfo keepLaterItem(ItemInfo a, ItemInfo b) {
        return b;
    }

    public static void bindVirtualFolderItem(FolderInfo folderInfo, Callbacks cb) {
        bindVirtualFolderInfo(folderInfo, cb);
    }

    /**
     * The third callbacks parameter is not used; screens go only to cb.
     */
    public static void bindScreensToCallbacks(Callbacks cb, IntArray orderedScreens, Callbacks unusedCb) {
        cb.bindScreens(orderedScreens);
    }

    public static void bindFillerItemsToLauncher(OplusBaseLoaderResults oplusresults, Launcher launcher, ArrayList<ItemInfo> bindItems) {
        oplusresults.bindFillerItemsOnLauncher(launcher, bindItems);
    }

    public static void resumeItemInstallQueue(OplusBaseLoaderResults oplusresults) {
        oplusresults.resumeModelPushQueue();
    }

    /**
     * Resumes the ItemInstallQueue pushes that were held under FLAG_LOADER_RUNNING;
     * finishBindWorkspace queues this after the main-side finish calls.
     */
    private void resumeModelPushQueue() {
        ItemInstallQueue.INSTANCE.get(mApp.getContext()).resumeModelPush(ItemInstallQueue.FLAG_LOADER_RUNNING);
    }

    public static void finishBindTaskbarItems(OplusTaskbarModelCallbacks cb,
                                              IntSet currentSynchronouslyBoundPages) {
        finishBindingItemsStatic(cb, currentSynchronouslyBoundPages);
    }

    private static void finishBindingItemsStatic(Callbacks cb, IntSet currentSynchronouslyBoundPages) {
        cb.finishBindingItems(currentSynchronouslyBoundPages);
    }

    /**
     * startNanoTime is passed as the start of getTotalTimeCost, which subtracts it from
     * System.currentTimeMillis, so it must be in those milliseconds.
     */
    public static void onInitialBindCompleteTask(long startNanoTime,
                                                 Callbacks cb,
                                                 OplusBaseLoaderResults oplusresults, IntSet currentSynchronouslyBoundPages) {
        oplusresults.runOnInitialBindComplete(currentSynchronouslyBoundPages, startNanoTime, cb);
    }

    public static void clearAndStartBinding(Callbacks cb, Callbacks unusedCb) {
        clearPendingAndStart(cb, unusedCb);
    }

    /**
     * The same order as StartBindingTask: pending binds are cleared before startBinding; unusedCb
     * is ignored.
     */
    private static void clearPendingAndStart(Callbacks cb, Callbacks unusedCb) {
        cb.clearPendingBinds();
        cb.startBinding();
    }
}
