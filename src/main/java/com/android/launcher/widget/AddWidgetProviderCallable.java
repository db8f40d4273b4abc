/*
 * Places a widget for a given provider and user on the launcher desktop, running on a worker
 * thread and returning an AddWidgetProviderCallableResult, or null when the add cannot go ahead.
 * call resolves the provider, checks for an existing instance, and, unless operator widget
 * packages are registered, asks findSpaceForItem for a free spot. The search is tried first at the
 * widget's full span and then at its minimum span. It then allocates and binds a widget id and
 * fills in the widget info. findSpaceForItem may append a new screen id to the screen lists passed
 * in, and those same lists are returned to the caller in the result.
 */
package com.android.launcher.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.util.LongSparseArray;
import android.util.Pair;

import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.operators.AppWidgetReloadHelper;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class AddWidgetProviderCallable implements Callable<AddWidgetProviderCallableResult> {
    private static final String TAG = "AddWidgetProviderCallable";
    private LauncherAppState mAppState;
    private BgDataModel mBgDataModel;
    private ComponentName mProvider;
    private UserHandle mUser;
    private LauncherAppWidgetHost mWidgetHost;
    /**
     * Left null when appState is null; call passes it to WidgetManagerHelper and the screen
     * database load as is.
     */
    private Context mContext;

    // Search by screen order even while the launcher is resumed
    private boolean mIsPreferScreenId;

    public AddWidgetProviderCallable(LauncherAppState appState, BgDataModel bgDataModel, ComponentName provider,
                                     UserHandle user, LauncherAppWidgetHost mWidgetHost, boolean isPreferScreenId) {
        this.mAppState = appState;
        this.mBgDataModel = bgDataModel;
        this.mProvider = provider;
        this.mUser = user;
        this.mWidgetHost = mWidgetHost;
        if (appState != null) {
            this.mContext = appState.getContext();
        }
        mIsPreferScreenId = isPreferScreenId;
    }

    @Override
    public AddWidgetProviderCallableResult call() {
        // Provider lookup, the screen database read and the new-screen content provider call below
        // all block, so call must not run on the main thread.
        Preconditions.assertWorkerThread();
        WidgetManagerHelper widgetHelper = new WidgetManagerHelper(mContext);
        LauncherAppWidgetProviderInfo appWidgetProviderInfo = widgetHelper.findProvider(mProvider, mUser);
        // An uninstalled or unknown provider gives null here and the whole add is abandoned before
        // any widget id is allocated.
        if (appWidgetProviderInfo == null) {
            LogUtils.i("Widget", TAG, "call, widget provider do not exist! provider = " + mProvider);
            return null;
        }
        // When operator widget packages are registered, placement is left to
        // AppWidgetReloadHelper, so the space search below is skipped entirely.
        boolean hasOperator = AppWidgetReloadHelper.getInstance().getPackageCount() != 0;
        boolean hasDuplicate;
        synchronized (mBgDataModel) {
            // The lookup holds the model lock so the duplicate check sees a consistent item set;
            // the result only matters together with hasOperator.
            LauncherAppWidgetInfo appWidget = (LauncherAppWidgetInfo) mAppState.getModel().findWidgetInfoInWorkHandler(appWidgetProviderInfo.getComponent());
            hasDuplicate = appWidget != null;
        }
        // A duplicate blocks the add only when operator packages exist; with none, a further
        // instance of the same provider is placed as usual.
        if (hasDuplicate && hasOperator) {
            LogUtils.i("Widget", TAG, "call, widget is exist! appWidgetProviderInfo = " + appWidgetProviderInfo);
            return null;
        }

        int[] coordinates = null;
        IntArray addedWorkspaceScreensFinal = new IntArray();
        // This list is passed into findSpaceForItem, which may append a newly generated screen id,
        // so the result's allWorkspaceScreens includes screens created during this call.
        IntArray workspaceScreens = LauncherModel.loadWorkspaceScreensDb(mContext);

        PendingAddWidgetInfo pendingInfo = new PendingAddWidgetInfo(appWidgetProviderInfo, -105);

        int ownerScreenId = -1;
        // These start at the full span and drop to the minimum span only if the second, smaller
        // search is the one that succeeds.
        int placedSpanX = pendingInfo.getSpanX();
        int placedSpanY = pendingInfo.getSpanY();
        if (!hasOperator) {
            synchronized (mBgDataModel) {
                Activity createdActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                // -2: search by screen order, 0: start from the last screen
                int searchMode = (createdActivity == null || (createdActivity.isResumed() && !mIsPreferScreenId))
                        ? 0
                        : -2;
                // Example: a launcher activity that is resumed, with mIsPreferScreenId false,
                // gives mode 0 (last screen first); a paused activity gives -2 (screen order);
                // with no created activity the mode is 0.
                int[] coordinate = findSpaceForItem(mAppState, mBgDataModel, workspaceScreens,
                        addedWorkspaceScreensFinal, pendingInfo.getSpanX(), pendingInfo.getSpanY(), searchMode);
                int screenId = coordinate[0];
                // Any negative entry means findSpaceForItem returned its not-found triple, so the
                // full-size widget fits nowhere.
                if (screenId < 0 || coordinate[1] < 0 || coordinate[2] < 0) {
                    LogUtils.i("Widget", TAG, "no space for add item, item = " + pendingInfo);
                    // 坑位没法装下了，使用widget的最小宽高，尝试找到合适的坑位
                    coordinate = findSpaceForItem(mAppState, mBgDataModel, workspaceScreens,
                            addedWorkspaceScreensFinal, pendingInfo.minSpanX, pendingInfo.minSpanY, searchMode);
                    screenId = coordinate[0];
                    if (screenId < 0 || coordinate[1] < 0 || coordinate[2] < 0) {
                        LogUtils.i("Widget", TAG, "call, no space for add item, item = " + mProvider);
                        return null;
                    }
                    placedSpanX = pendingInfo.minSpanX;
                    placedSpanY = pendingInfo.minSpanY;
                }
                ownerScreenId = screenId;
                coordinates = coordinate;
            }
        }

        // The id is allocated only after a place is found, so the early returns above never leave
        // an unused id behind.
        int appWidgetId = mWidgetHost.allocateAppWidgetId();
        boolean success = widgetHelper.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo, null);
        if (!success) {
            LogUtils.w("Widget", TAG, "call, bind widget fail! " + mProvider);
            // A failed bind releases the allocated id so the host does not keep an orphaned id.
            mWidgetHost.deleteAppWidgetId(appWidgetId);
            return null;
        }
        LauncherAppWidgetInfo addedWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, pendingInfo.componentName);
        // In the operator branch coordinates is still null, so only the else branch may read it;
        // container -100 is the value findSpaceForItem treats as a desktop item.
        if (hasOperator) {
            AppWidgetReloadHelper.getInstance().addOperatorWidget(addedWidgetInfo, pendingInfo);
        } else {
            // Placed at the span that the successful space search used.
            addedWidgetInfo.setCellAndSpan(coordinates[1], coordinates[2], placedSpanX, placedSpanY);
            addedWidgetInfo.minSpanX = pendingInfo.minSpanX;
            addedWidgetInfo.minSpanY = pendingInfo.minSpanY;
            addedWidgetInfo.user = pendingInfo.user;
            addedWidgetInfo.container = -100;
            addedWidgetInfo.screenId = ownerScreenId;
        }
        LogUtils.d("Widget", TAG, "add widget info = "+addedWidgetInfo);

        // Both screen lists are the same objects findSpaceForItem mutated, so the caller can tell
        // new screens from all screens.
        AddWidgetProviderCallableResult resultBean = new AddWidgetProviderCallableResult();
        resultBean.addedWidgetInfo = addedWidgetInfo;
        resultBean.addedWorkspaceScreensFinal = addedWorkspaceScreensFinal;
        resultBean.allWorkspaceScreens = workspaceScreens;
        return resultBean;
    }

    /**
     * Find a position on the screen for the given size or adds a new screen.
     *
     * @return screenId and the coordinates for the item.
     */
    public int[] findSpaceForItem(LauncherAppState app, BgDataModel dataModel, IntArray workspaceScreens,
                                  IntArray addedWorkspaceScreensFinal, int spanX, int spanY, int searchMode) {
        // Stays 0 only if screen-order mode is skipped and there are no screens at all; every path
        // that reaches the final return assigns it.
        int screenId = 0;
        boolean foundCellSpan = false;

        // Group desktop items by screen id
        LongSparseArray<ArrayList<ItemInfo>> screenItems = new LongSparseArray<>();
        // Items are grouped under the model lock into a per-screen map so each screen search below
        // only scans that screen's desktop items.
        synchronized (dataModel) {
            for (ItemInfo item : dataModel.itemsIdMap) {
                if (item.container == -100) {
                    ArrayList<ItemInfo> items = screenItems.get(item.screenId);
                    if (items == null) {
                        items = new ArrayList<>();
                        screenItems.put(item.screenId, items);
                    }
                    items.add(item);
                }
            }
        }

        //找到空余的cell xy
        int[] cellXY = new int[2];
        // Read before any new screen is appended, so count is the number of screens that existed
        // on entry.
        int count = workspaceScreens.size();

        // Search by screen order first
        if (searchMode == -2) {
            Pair<Boolean, Integer> res = FindSpaceHelper.findNextAvailableSpaceByScreenOrder(app, screenItems,
                    cellXY, spanX, spanY);
            foundCellSpan = res.first;

            // A negative screen id from the helper is treated as not found even if its boolean
            // said found, and screenId falls back to 0.
            screenId = res.second >= 0 ? res.second : 0;
            if (res.second < 0) {
                foundCellSpan = false;
            }
            LogUtils.d("Widget", TAG, "findSpaceForItem,found:" + res.first + ",res.second:" + res.second
                    + ",workspaceScreens:"+ Arrays.toString(workspaceScreens.toArray()));
        }
        // 此处当第一分支查找后少些判断，or第一分支未启动，则查找workspaceScreens 最后一页是否可以放下
        LogUtils.d("Widget", TAG, "preferredIndex = " + (!workspaceScreens.isEmpty() ? (count - 1) : 0)
                + ", count = " + count + ", spanX = " + spanX + ", spanY = " + spanY);

        // Reached in mode 0, or when screen-order search failed; the last existing screen is tried
        // with the helper's last-available search.
        if (!foundCellSpan && count > 0) {
            screenId = workspaceScreens.get(count - 1);
            foundCellSpan = FindSpaceHelper.findLastAvailableIconSpaceInScreen(app, screenItems.get(screenId), cellXY, spanX, spanY, false);
        }

        // Walk back through the existing screens when no new screen may be added
        if (!foundCellSpan) {
            LogUtils.i("Widget", TAG, "found false, count = " + count + ", id = " + screenId);
            // Example: with 3 screens and a page limit of 3, screens at index 2, 1 and 0 are
            // searched in turn; with a limit of 5 a new screen is created instead.
            if (count == LauncherModeManager.getInstance().getMaxWorkspacePages()) {
                for (int i = count - 1; i >=0; i--) {
                    screenId = workspaceScreens.get(i);
                    foundCellSpan = FindSpaceHelper.findNextAvailableIconSpaceInScreen(app, screenItems.get(screenId), cellXY, spanX, spanY);
                    if (foundCellSpan) {
                        LogUtils.d("Widget", TAG, "found, id = " + screenId + ", index = " + i);
                        break;
                    } else {
                        LogUtils.i("Widget", TAG, "findSpaceForItem, found fail, screenId = " + screenId);
                    }
                }
            } else { // add to workspaceScreens
                // The new id comes from the launcher settings provider; it is appended both to the
                // full list and to the added-screens list so the caller can create that screen.
                screenId = LauncherSettings.Settings.call(app.getContext().getContentResolver(),
                        "generate_new_screen_id")
                        .getInt("value");
                workspaceScreens.add(screenId);
                addedWorkspaceScreensFinal.add(screenId);
                foundCellSpan = FindSpaceHelper.findNextAvailableIconSpaceInScreen(app, screenItems.get(screenId), cellXY, spanX, spanY);
            }

            // Returned as a triple of -1 so call's negative checks on any entry detect failure.
            if (!foundCellSpan) {
                // Still no position found.
                return new int[] { -1, -1, -1 };
            }
        }

        // Order is screen id, then cell X and cell Y from cellXY as filled by whichever helper
        // succeeded.
        return new int[] { screenId, cellXY[0], cellXY[1] };
    }
}
