/*
 * Delivers a loaded workspace to every registered callbacks on the UI executor, in a fixed order:
 * clear pending binds and start binding, bind the screens, bind all items and widgets together,
 * bind each fixed container, then finish. bindWorkspace snapshots the model's item and widget
 * lists and its screen ids under the model lock, so later model changes do not alter what is
 * bound. It can also raise the bind id so that others can tell a new bind happened.
 * rebindWorkSpace does the sorting and posting, and can be given lists from elsewhere.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;

import java.util.ArrayList;

/**
 * Binds the loaded workspace in one go: the ordered screens, the items sorted top-left first,
 * the widgets, and the end of binding.
 */
public class LoaderResults extends BaseLoaderResults {

    public LoaderResults(LauncherAppState app, BgDataModel dataModel, AllAppsList allAppsList,
            BgDataModel.Callbacks[] callbacks) {
        super(app, dataModel, allAppsList, callbacks);
    }

    @Override
    public void bindWorkspace(boolean incrementBindId, long startTime) {
        if (incrementBindId) {
            // The shared lastBindId is raised and this binding keeps its value.
            // ModelWriter.ModelVerifier compares lastBindId to decide whether a rebind has already
            // happened.
            mMyBindingId = ++mBgDataModel.lastBindId;
        }
        final ArrayList<ItemInfo> workspaceItems;
        final ArrayList<LauncherAppWidgetInfo> appWidgets;
        final IntArray orderedScreenIds;
        // Copies are taken inside the lock so the background model cannot change the lists while
        // the UI binds them.
        synchronized (mBgDataModel) {
            workspaceItems = new ArrayList<>(mBgDataModel.workspaceItems);
            appWidgets = new ArrayList<>(mBgDataModel.appWidgets);
            orderedScreenIds = mBgDataModel.collectWorkspaceScreens();
        }
        // No extra containers and 0 corrupt items are passed, so only the screens and the
        // workspace items are bound.
        rebindWorkSpace(workspaceItems, appWidgets, orderedScreenIds, new ArrayList<>(), 0);
    }

    /**
     * Binds the given items: the screens, the items sorted top-left first with the widgets, the
     * items of the fixed containers, and the end of binding.
     */
    public void rebindWorkSpace(ArrayList<ItemInfo> workspaceItems,
            ArrayList<LauncherAppWidgetInfo> appWidgets, IntArray orderedScreenIds,
            ArrayList<BgDataModel.FixedContainerItems> extraItems, long numCorruptItemsToShowToast) {
        // Sorting happens in place on the caller's list before it is copied, so callers see their
        // own list reordered.
        sortWorkspaceItemsSpatially(mApp.getInvariantDeviceProfile(), workspaceItems);
        final ArrayList<ItemInfo> allItems = new ArrayList<>(workspaceItems);
        allItems.addAll(appWidgets);
        // The pages passed to finishBindingItems are the same screen ids that were bound.
        final IntSet boundPages = IntSet.wrap(orderedScreenIds);

        // Each task is queued on the UI executor in call order, so callbacks see start, screens,
        // items, extras and finish in that order.
        executeCallbacksTask(c -> {
            c.clearPendingBinds();
            c.startBinding();
        }, mUiExecutor);
        executeCallbacksTask(c -> c.bindScreens(orderedScreenIds), mUiExecutor);
        executeCallbacksTask(c -> c.bindItems(allItems, false), mUiExecutor);
        // Each fixed container gets its own separate task.
        for (BgDataModel.FixedContainerItems extra : extraItems) {
            executeCallbacksTask(c -> c.bindExtraContainerItems(extra), mUiExecutor);
        }
        executeCallbacksTask(c -> c.finishBindingItems(boundPages), mUiExecutor);
    }
}
