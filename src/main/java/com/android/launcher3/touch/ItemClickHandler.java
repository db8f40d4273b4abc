/*
 * Routes clicks and touches on launcher item views to their actions. INSTANCE sends every item
 * click to a separate static handler. The public helpers here open folders and stacks, start
 * activities or store pages, and forward the fast-click and click-enable queries to that same
 * handler. TOUCH_LISTENER keeps the down time of the latest touch in one shared static field,
 * which only changes when that listener receives events. onClickAppShortcut runs its install hooks
 * first and falls through to startAppShortcutOrInfoActivity only when none of them takes the
 * click.
 */
package com.android.launcher3.touch;

import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.widget.PendingAppWidgetHostView;

/**
 * Click handling of the launcher items: the listener set on the item views, and the actions of
 * a click (open a folder or stack, start an app or its store page).
 */
public class ItemClickHandler {

    /** The click listener of the item views. */
    public static final View.OnClickListener INSTANCE = OplusItemClickHandler::onClick;

    /** Notes when a touch on an item view starts, for the fast click checks. */
    public static final View.OnTouchListener TOUCH_LISTENER = (v, event) -> {
        // Only ACTION_DOWN updates the time; moves and ups leave the start of the gesture in
        // place, because getDownTime is the same for every event of one gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sLastTouchDownTime = event.getDownTime();
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // handling still runs.
        return false;
    };

    /**
     * One static field for all item views, so it holds only the most recent down on any of them,
     * and 0 before the first touch.
     */
    private static long sLastTouchDownTime;

    /** When the last touch on an item view started. */
    public static long getLastTouchDownTime() {
        return sLastTouchDownTime;
    }

    /** Opens the folder of the folder icon, unless it is already open. */
    public static void onClickFolderIcon(View v) {
        // Any view that is not a FolderIcon makes this a no-op.
        if (!(v instanceof FolderIcon)) {
            return;
        }
        Folder folder = ((FolderIcon) v).getFolder();
        // A null folder, one already open or one marked destroyed is skipped, so repeated taps
        // don't restart the open animation.
        if (folder != null && !folder.isOpen() && !folder.isDestroyed()) {
            // Open the requested folder
            folder.animateOpen();
        }
    }

    /** Opens the edit view of the stack. */
    public static void onClickStackGroupView(View v) {
        if (v instanceof StackGroupView) {
            ((StackGroupView) v).onOpenStackEditView();
        }
    }

    /** Opens the store page of the package. */
    public static void startMarketIntentForPackage(View v, Launcher launcher, String packageName) {
        // The market intent is built for the given package and started with null item info, so no
        // launcher item is tied to the launch.
        launcher.startActivitySafely(v,
                new PackageManagerHelper(launcher).getMarketIntent(packageName), null);
    }

    /**
     * This getter and the three methods after it only forward to the static handler behind
     * INSTANCE, so the click timing state lives there rather than here.
     */
    public static long getClickStartTime() {
        return OplusItemClickHandler.getClickStartTime();
    }

    public static String getCurLaunchAppName() {
        return OplusItemClickHandler.getCurLaunchAppName();
    }

    public static boolean isFastClick() {
        return OplusItemClickHandler.isFastClick();
    }

    public static boolean isFastClickOnExpand() {
        return OplusItemClickHandler.isFastClickOnExpand();
    }

    public static boolean isClickEnable(View v, com.android.launcher.Launcher launcher) {
        return OplusItemClickHandler.isClickEnable(v, launcher);
    }

    /**
     * Starts the shortcut's app, unless the launcher's hooks take the click: a promise icon still
     * downloading or installing, an auto-install icon whose app is not available.
     */
    public static void onClickAppShortcut(View v, WorkspaceItemInfo item, Launcher launcher) {
        // Check for abandoned promise
        if (v instanceof com.android.launcher3.BubbleTextView && item.hasPromiseIconUi()) {
            // The component's package wins; the intent's own package is used only when no
            // component is set.
            String packageName = item.intent.getComponent() != null
                    ? item.intent.getComponent().getPackageName() : item.intent.getPackage();
            // A null or empty package skips the promise hook, and the click goes on to the
            // auto-install check.
            if (!android.text.TextUtils.isEmpty(packageName) && OplusItemClickHandler
                    .onClickAppShortcutPromiseOrInstallSessionActiveInject(item, launcher, packageName)) {
                return;
            }
        }
        // The order is promise check, then auto-install, then the deep shortcut hook, whose result
        // is ignored, so it never stops the launch.
        if (OplusItemClickHandler.onClickAppShortcutAutoInstallInject(v, item, launcher)) {
            return;
        }
        OplusItemClickHandler.onClickAppShortcutDeepShortcutInject(v, item, launcher);
        // Start activities
        startAppShortcutOrInfoActivity(v, item, launcher);
    }

    /** A widget whose app is still being installed or restored: the app's store page opens. */
    public static void onClickPendingWidget(PendingAppWidgetHostView v, Launcher launcher) {
        // The tag must be a LauncherAppWidgetInfo with a non-null providerName, or the cast or the
        // call throws.
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) v.getTag();
        startMarketIntentForPackage(v, launcher, info.providerName.getPackageName());
    }

    public static boolean onClickBigFolderSmallIcon(View v, WorkspaceItemInfo item,
            Launcher launcher, String packageName) {
        return OplusItemClickHandler.onClickBigFolderSmallIcon(v, item, launcher, packageName);
    }

    /** Starts the item's activity; a promise app's click may go to its download instead. */
    public static boolean startAppShortcutOrInfoActivity(View v, ItemInfo item,
            Launcher launcher) {
        // Only a PromiseAppInfo whose hook returns true skips the launch; if the hook returns
        // false, its intent is still started.
        if (item instanceof com.android.launcher.model.data.PromiseAppInfo && OplusItemClickHandler
                .startAppShortcutOrInfoActivityPromiseAppInfoInject(
                        (com.android.launcher.model.data.PromiseAppInfo) item, launcher)) {
            return true;
        }
        // The result is whatever startActivitySafely reports.
        return launcher.startActivitySafely(v, item.getIntent(), item);
    }
}
