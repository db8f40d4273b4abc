/*
 * Home activity that adds hooks on top of the quickstep launcher. It forwards lifecycle, back,
 * home-key, focus, item-binding and activity-start events to one lifecycle observer, and drives a
 * fast-unlock manager through resume, stop, focus and destroy. It also listens for grid changes so
 * it can rebuild its device profile. onCreate snapshots the configuration used by the locale
 * check, creates the fast-unlock manager and registers the grid listener; onDestroy releases the
 * manager and removes the listener. Folder creation writes the folder to the database first, then
 * inflates and places its icon, and most other members null-check one part of the UI before
 * forwarding a call to it.
 */
package com.android.launcher;

import android.content.Context;
import android.os.Bundle;

import com.android.keyguardservice.FastUnlockManager;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.OplusLauncherInjector;
import com.android.launcher3.uioverrides.QuickstepLauncher;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.views.ActivityContext;

/**
 * The home activity of the app.
 */
public class Launcher extends QuickstepLauncher implements InvariantDeviceProfile.OnIDPChangeListener {

    /** The same tracker as the base launcher's, typed to this class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ActivityTracker<Launcher> ACTIVITY_TRACKER =
            (ActivityTracker) com.android.launcher3.Launcher.ACTIVITY_TRACKER;

    /** The launcher's state handlers, as the UI factory builds them (workspace, toggle bar, page preview...). */
    @Override
    @SuppressWarnings("unchecked")
    protected void collectStateHandlers(
            java.util.List<com.android.launcher3.statemanager.StateManager.StateHandler<com.android.launcher3.LauncherState>> out) {
        // The factory's handlers arrive with a raw type, so each one is added through an unchecked
        // conversion, in the order the factory gives them.
        for (com.android.launcher3.statemanager.StateManager.StateHandler handler
                : com.android.launcher.statemanager.OplusUiFactoryInjector.getStateHandlers(this)) {
            out.add(handler);
        }
    }

    /** Whether the last app click launched the package of the task already running. */
    public boolean mClickSamePackage;

    /** Tells the keyguard service when the home screen may skip the unlock animation. */
    public FastUnlockManager mFastUnlockManager;

    /** The hotseat is still being bound: its expand area takes updates only once binding ends. */
    public boolean isHotseatBinding() {
        // The expand-data flag is false while binding is in progress, so it is inverted here:
        // isHotseatBinding is true until the flag turns on.
        return !com.android.launcher3.hotseat.expand.ExpandDataManager.INSTANCE.getEnableUpdateExpandFlag();
    }

    /** Set when a UI-mode change relaunches the launcher while the screen is unlocked: the unlock animation is skipped. */
    private boolean mIsShowScreenWithoutUnLockAnim;

    public void setIsShowScreenWithoutUnLockAnim(boolean show) {
        mIsShowScreenWithoutUnLockAnim = show;
    }

    public boolean isShowScreenWithoutUnLockAnim() {
        return mIsShowScreenWithoutUnLockAnim;
    }

    /**
     * The grid changed: the launcher takes the profile of the new grid, tells its listeners and
     * binds the model again (reloading it when the change flags say the columns or rows changed).
     */
    public void onIdpChanged(OplusInvariantDeviceProfile idp, int changeFlags) {
        // The new profile is installed before listeners are told, so anything reacting to
        // dispatchDeviceProfileChanged already reads the new grid. The model is bound only after
        // that.
        initDeviceProfile(idp);
        dispatchDeviceProfileChanged();
        OplusLauncherInjector.injectLauncherOnIdpChanged(this, getModel(), mHandler, changeFlags,
                false, true);
    }

    /** The grid was read again; the flags a grid switch kept are added to the change. */
    @Override
    public void onIdpChanged(boolean modelPropertiesChanged) {
        OplusInvariantDeviceProfile idp = LauncherAppState.getIDP(this);
        // When the model properties changed, the columns-or-rows flag is handed to
        // injectOnConfigChanged, and whatever flags it returns become the change flags. Otherwise
        // 0 goes in, and only flags it adds itself take effect.
        onIdpChanged(idp, idp.injectOnConfigChanged(modelPropertiesChanged
                ? OplusInvariantDeviceProfile.CHANGE_FLAG_COLUMNS_OR_ROWS : 0));
    }

    /** Whether a touch on a widget's resize frame may resize it; set when the frame takes a touch. */
    private boolean mWidgetTouchResizeEnable;

    public void setWidgetTouchResizeEnable(boolean enable) {
        mWidgetTouchResizeEnable = enable;
    }

    public boolean isWidgetTouchResizeEnable() {
        return mWidgetTouchResizeEnable;
    }

    /** The view that leaves children mode while the launcher shows one; null otherwise. */
    private android.view.View mExitChildrenModeView;

    /** Where the view that leaves children mode sits on screen, or null while none is shown. */
    public android.graphics.Rect getRectOfExitChildrenModeIcon() {
        android.view.View view = mExitChildrenModeView;
        // A missing or detached view has no screen position to report, so null is returned in both
        // cases.
        if (view == null || !view.isAttachedToWindow()) {
            return null;
        }
        // For example, a view whose top-left is at screen (40, 100) with size 80x80 gives the Rect
        // (40, 100, 120, 180).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new android.graphics.Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** The wallpaper behind the children-mode exit view turned brighter or darker: it redraws. */
    public void onExitChildrenModeIconWallpaperBrightnessChanged() {
        // With no exit view shown there is nothing to redraw.
        if (mExitChildrenModeView != null) {
            mExitChildrenModeView.invalidate();
        }
    }

    /** An app was archived: the all apps view refreshes its archived-app predictions. */
    public void tryAndUpdateArchivesPredictedApps() {
        // Nothing happens before an all apps view exists.
        if (getAppsView() != null) {
            getAppsView().updateArchivedPredictedApps();
        }
    }

    /** The drawer opens: the all apps view refreshes its predicted apps. */
    public void tryAndUpdatePredictedApps() {
        if (getAppsView() != null) {
            getAppsView().updatePredictedApps();
        }
    }

    /** The same, asked from the loader's thread: the views update on the main thread. */
    public void tryAndUpdatePredictedAppsInWorkThread() {
        // The update is handed to the main executor because the views it touches belong to the
        // main thread.
        com.android.launcher3.util.Executors.MAIN_EXECUTOR.execute(this::tryAndUpdatePredictedApps);
    }

    /** The delay of the setup wizard's home animation; -1 (none) once it will not run. */
    private int mWsnAnimDelay = -1;

    /**
     * The value is stored as given, with no check of its range.
     */
    public void setWsnAnimDelay(int delay) {
        mWsnAnimDelay = delay;
    }

    /** Tells the views drawn over the wallpaper that its brightness changed. */
    public void onWallpaperBrightnessChanged() {
        // Each part is null-checked on its own, so a missing root view, hotseat, toggle bar or
        // page preview does not stop the others from being told.
        if (getRootView() != null) {
            getRootView().onWallpaperBrightnessChanged();
        }
        if (getHotseat() != null) {
            getHotseat().onWallpaperBrightnessChanged();
        }
        if (getToggleBarManager() != null) {
            getToggleBarManager().onWallpaperBrightnessChanged();
        }
        if (getPagePreviewManager() != null) {
            getPagePreviewManager().onWallpaperBrightnessChanged();
        }
    }

    /** The configuration the launcher was last created or changed with. */
    private android.content.res.Configuration mLastActivityConfiguration;

    /**
     * The menu entries a long-pressed item may offer, in menu order; each factory gives no entry
     * where it does not apply.
     */
    public java.util.stream.Stream<com.android.launcher3.popup.SystemShortcut.Factory<Launcher>> getSupportedShortcuts() {
        // Stream.of builds a fresh stream on every call, and a stream can be consumed only once,
        // so each caller must call this again rather than keep the result.
        return java.util.stream.Stream.of(
                com.android.launcher3.popup.OplusBaseSystemShortcut.ICON_DELETE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_EDIT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_UNINSTALL,
                com.android.launcher3.popup.OplusBaseSystemShortcut.SAFE_ICON_DELETE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_SHARE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.MORE_FUNCIONS,
                com.android.launcher3.popup.OplusBaseSystemShortcut.FOLDER_DISBAND,
                com.android.launcher3.popup.OplusBaseSystemShortcut.DISABLE_PREDICTION,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_INFO,
                com.android.launcher3.popup.OplusBaseSystemShortcut.AppOpenNewWindow,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CARD_SETTNG,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CARD_ADD,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_CLEAR_DOT_NUM,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CARD_DRAG,
                com.android.launcher3.popup.OplusBaseSystemShortcut.BIG_FOLDER_CONVERT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.FOLDER_CONVERT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.FOLDER_EXPAND,
                com.android.launcher3.popup.OplusBaseSystemShortcut.FOLDER_EXPAND_AND_RENAME,
                com.android.launcher3.popup.OplusBaseSystemShortcut.TASKBAR_SUBSCRIBE_REMOVE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.TASKBAR_SETTING,
                com.android.launcher3.popup.OplusBaseSystemShortcut.THEME_MARKET_AREA_WIDGET_REPLACE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.THEME_MARKET_AREA_WIDGET_EDIT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.FIXED_WIDGET_SHORTCUT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CUSTOMIZE_SEARCH_BOX_APPEARANCE,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CUSTOMIZE_SEARCH_BOX_APPEARANCE_SETTING,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CUSTOMIZE_QSB_SEARCH_BOX_APPEARANCE_SETTING,
                com.android.launcher3.popup.OplusBaseSystemShortcut.PRIVACY_LOCK,
                com.android.launcher3.popup.OplusBaseSystemShortcut.CLOSE_PRIVACY_LOCK,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_HIDE_SETTING,
                com.android.launcher3.popup.OplusBaseSystemShortcut.STACK_OPEN,
                com.android.launcher3.popup.OplusBaseSystemShortcut.STACK_EDIT,
                com.android.launcher3.popup.OplusBaseSystemShortcut.MOVE_CATEGORY,
                com.android.launcher3.popup.OplusBaseSystemShortcut.APP_ARCHIVE_RESOTRE);
    }

    /** Hands the launcher's lifecycle and events on to the parts that observe them. */
    private final LauncherLifecycleObserver mLauncherLifecycleObserver = new LauncherLifecycleObserver();

    /**
     * The lifecycle observer is created by a field initializer, so it exists before onCreate and
     * every callback can use it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The live configuration is copied so that later changes to the resources' object cannot
        // alter this snapshot, which forceNonGesture compares against.
        mLastActivityConfiguration =
                new android.content.res.Configuration(getResources().getConfiguration());
        mFastUnlockManager = new FastUnlockManager(this);
        getLifecycle().addObserver(mLauncherLifecycleObserver);
        // Registration is balanced by the removal in onDestroy; without that removal the device
        // profile would keep calling a destroyed activity.
        LauncherAppState.getIDP(this).addOnChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The snapshot is replaced with a copy of the new configuration before the observer runs,
        // so the observer and forceNonGesture both see the post-change state.
        mLastActivityConfiguration = new android.content.res.Configuration(newConfig);
        mLauncherLifecycleObserver.onPostConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // The observer returns true when it consumed the back press; only when it did not does the
        // default back handling run.
        if (!mLauncherLifecycleObserver.onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // The observer hears about the new intent only when isHomeKeyPress is set; other new
        // intents only get the base handling.
        if (isHomeKeyPress) {
            mLauncherLifecycleObserver.onHomeKeyPressed(this);
        }
    }

    @Override
    public void finishBindingItems(com.android.launcher3.util.IntSet pagesBoundFirst) {
        // The base finishes binding first, so the observer is told only after every item has been
        // bound.
        super.finishBindingItems(pagesBoundFirst);
        mLauncherLifecycleObserver.onLauncherItemsFinishBinding();
    }

    @Override
    public boolean startActivitySafely(android.view.View v, android.content.Intent intent,
            com.android.launcher3.model.data.ItemInfo item) {
        // The observer gets the outcome whether the start succeeded or failed. The result is
        // returned unchanged.
        boolean result = super.startActivitySafely(v, intent, item);
        mLauncherLifecycleObserver.onPostStartActivitySafely(result, v, intent, item);
        return result;
    }

    public android.content.res.Configuration getLastActivityConfiguration() {
        return mLastActivityConfiguration;
    }

    /**
     * Whether gestures must take the key path: the launcher still shows the language it was
     * built with while the system has changed to another.
     */
    public boolean forceNonGesture() {
        // The result is false until onCreate has stored a configuration. Otherwise it compares the
        // stored locale list with the application's current one. For example, a launcher built
        // under en-US while the system is now fr-FR gives differing lists, so the result is true.
        return mLastActivityConfiguration != null && !mLastActivityConfiguration.getLocales()
                .equals(getApplicationContext().getResources().getConfiguration().getLocales());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value is sampled again on every resume, so it reflects the most recent resume only.
        isAssistScreenShownWhenResume = isAssistScreenShown();
        // The manager is null once onDestroy has run, so late lifecycle calls skip it.
        if (mFastUnlockManager != null) {
            mFastUnlockManager.onLauncherResume();
        }
    }

    /** Whether the assistant screen was shown when the launcher last resumed. */
    public boolean isAssistScreenShownWhenResume;
    /** While set, an unlock shows the home screen at once instead of animating it in. */
    public boolean mIsIgnoreUnLockScreenAnimation;
    /** Whether app transitions animate the home screen's content too (not with low animation). */
    public boolean isAppTransitionWithContentAnim() {
        return !com.android.common.util.LauncherAnimConfig.isAdaptiveLowAnimation();
    }

    /** The swipe-to-recents controller the touch controllers reuse while it fits this launcher. */
    private com.android.quickstep.touch.SwipeToRecentTouchController mSwipeToRecentTouchController;

    public com.android.quickstep.touch.SwipeToRecentTouchController getSwipeToRecentTouchController() {
        return mSwipeToRecentTouchController;
    }

    /**
     * Before the touch controllers are made again: those of the recents panel are made again, and
     * a new swipe-to-recents one unless it still fits.
     */
    public void recreateRecentTouController() {
        // The recents panel's touch controllers are rebuilt unconditionally.
        getRecentContainer().recreateTouchController();
        // The swipe-to-recents controller is built on the first call, and afterwards only when
        // canBeReused rejects the current one for this launcher.
        if (mSwipeToRecentTouchController == null
                || !mSwipeToRecentTouchController.canBeReused(this)) {
            mSwipeToRecentTouchController =
                    new com.android.quickstep.touch.SwipeToRecentTouchController(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same null guard as in onResume, for calls after onDestroy.
        if (mFastUnlockManager != null) {
            mFastUnlockManager.onLauncherOnStop();
        }
    }

    /** Told each change of the window's focus (each callback once, however often added). */
    private final java.util.LinkedHashSet<java.util.function.Consumer<Boolean>> mOplusOnFocusChangeCallbacks =
            new java.util.LinkedHashSet<>();

    /**
     * Created on the first getOptionManager call and then kept for the activity's life.
     */
    private OptionManager mOptionManager;

    /** The options of the launcher's menu key (multi-tap menu). */
    public OptionManager getOptionManager() {
        if (mOptionManager == null) {
            mOptionManager = new OptionManager();
        }
        return mOptionManager;
    }

    /** Holds the popup menu the menu key brings up over the launcher. */
    public class OptionManager {
        /**
         * Each OptionManager owns exactly one PopUpMenu, so getPopUpMenu always returns the same
         * instance.
         */
        private final PopUpMenu mPopUpMenu = new PopUpMenu();

        public PopUpMenu getPopUpMenu() {
            return mPopUpMenu;
        }
    }

    /** The menu key's popup menu; back pressed on it goes back from the launcher's state. */
    public class PopUpMenu {
        public void performMenuActionBackPressed(android.view.View view) {
            // The work is done by the enclosing launcher's onStateBack, which this inner class can
            // reach because it is not static.
            onStateBack();
        }
    }

    /** Whether the assistant screen (the overlay left of home) is connected now. */
    /** Loads the wallpaper again, e.g. when a customization package brought a new default one. */
    public void initWallpaper() {
        // Without a wallpaper manager nothing is reloaded.
        if (getWallpaperManager() != null) {
            getWallpaperManager().tryLoadWallpaper();
        }
    }

    /** The children mode was entered or left: the model reloads with that mode's apps. */
    public void onChildrenModeChanged() {
        // Forcing a reload rebuilds the model from its data, so items hidden or shown by the mode
        // change appear on the next bind.
        getModel().forceReload();
    }

    /** The pages of the open folder, or null when no folder is open. */
    public com.android.launcher3.folder.FolderPagedView getOplusFolderPagedView() {
        com.android.launcher3.folder.Folder folder = com.android.launcher3.folder.Folder.getOpen(this);
        // folder.mContent holds the open folder's pages; null is returned when no folder is open.
        return folder == null ? null : folder.mContent;
    }

    /** Refreshes the dots of the workspace and open folder icons whose package key matches. */
    public void updateNotificationDots(
            java.util.function.Predicate<com.android.launcher3.util.PackageUserKey> updatedDots) {
        // The method reference adapts the Predicate to the functional type the workspace helper
        // takes, keeping the same test.
        com.android.launcher3.WorkspaceHelper.updateNotificationDots(this, updatedDots::test);
    }

    /** Whether an app window animation (open, close, back to home) runs now. */
    public boolean isAppWindowAnimRunning() {
        return com.oplus.quickstep.utils.LauncherRemoteAnimUtil.isAppWindowAnimRunning(this);
    }

    public boolean isAssistScreenConnected() {
        // Only the overlay manager of type LauncherCallbacksImp can report a connection; any other
        // overlay manager, or none, gives false.
        return getOverlayManager() instanceof LauncherCallbacksImp
                && ((LauncherCallbacksImp) getOverlayManager()).isAssistScreenConnected();
    }

    public void addOplusOnFocusChangeCallback(java.util.function.Consumer<Boolean> callback) {
        // A null callback is ignored, so the dispatch loop never meets null. The set drops
        // duplicates and keeps insertion order, so callbacks run in the order they were first
        // added.
        if (callback != null) {
            mOplusOnFocusChangeCallbacks.add(callback);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mLauncherLifecycleObserver.onWindowFocusChanged(this, hasFocus);
        // Order on each focus change: base handling, then the lifecycle observer, then the
        // fast-unlock manager (when alive), then the registered callbacks.
        if (mFastUnlockManager != null) {
            mFastUnlockManager.onWindowFocusChanged(hasFocus);
        }
        for (java.util.function.Consumer<Boolean> callback
                : new java.util.ArrayList<>(mOplusOnFocusChangeCallbacks)) {
            callback.accept(hasFocus);
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is released and nulled before super.onDestroy, so every later guarded call
        // (onResume, onStop, onWindowFocusChanged) skips it.
        if (mFastUnlockManager != null) {
            mFastUnlockManager.onLauncherDestroy();
            mFastUnlockManager = null;
        }
        // Undoes the registration made in onCreate.
        LauncherAppState.getIDP(this).removeOnChangeListener(this);
        super.onDestroy();
    }

    public static Launcher getLauncher(Context context) {
        return BaseActivity.fromContext(context);
    }

    public static Launcher getLauncherOrNull(Context context) {
        com.android.launcher3.Launcher launcher =
                com.android.launcher3.Launcher.getLauncherOrNull(context);
        // The base class may hand back a launcher that is not this subclass; that case gives null
        // rather than a failed cast.
        return launcher instanceof Launcher ? (Launcher) launcher : null;
    }

    /** Drags coming over the launcher's window (the drag service is connected) go to their handler. */
    public void setDragListener() {
        if (getDragLayer() != null) {
            // Every drag event on the drag layer goes to the drag event handler. Its boolean
            // result is returned to the framework as whether the event was handled. With no drag
            // layer, no listener is set.
            getDragLayer().setOnDragListener((v, event) -> getDragEventHandler().handleDragEvent(event));
        }
    }

    /** The pages' backgrounds follow the new layout (one or two panels): every page redraws it. */
    public void updateCellLayoutBgRender() {
        // With no workspace yet there are no pages to redraw.
        if (getWorkspace() == null) {
            return;
        }
        // Each child of the workspace is invalidated, so every page draws its background again on
        // the next frame.
        for (int i = 0; i < getWorkspace().getChildCount(); i++) {
            getWorkspace().getChildAt(i).invalidate();
        }
    }

    /**
     * A folder made over the target item (screen before container, as the drop hooks pass them):
     * it takes the target's cell of the other orientation.
     */
    public com.android.launcher3.folder.FlexibleFolderIcon addFolder(
            com.android.launcher3.CellLayout layout, int screenId, int container, int cellX,
            int cellY, com.android.launcher3.model.data.ItemInfo targetInfo, String title,
            boolean userCreate) {
        // The argument order changes here: this overload takes screenId before container, but the
        // full overload takes container first, so the two are passed swapped. The target's
        // other-orientation cell comes from its own getters.
        return addFolder(layout, container, screenId, cellX, cellY, targetInfo.getAnotherCellX(),
                targetInfo.getAnotherCellY(), title, userCreate);
    }

    /** An untitled folder made over the target item. */
    public com.android.launcher3.folder.FlexibleFolderIcon addFolder(
            com.android.launcher3.CellLayout layout, int screenId, int container, int cellX,
            int cellY, com.android.launcher3.model.data.ItemInfo targetInfo, boolean userCreate) {
        // The title passed on is "", so the folder starts untitled.
        return addFolder(layout, screenId, container, cellX, cellY, targetInfo, "", userCreate);
    }

    /**
     * Creates an empty folder titled {@code title} at the given cell (and cell of the other
     * orientation), writes it to the database and adds its icon to {@code layout}'s screen.
     */
    public com.android.launcher3.folder.FlexibleFolderIcon addFolder(
            com.android.launcher3.CellLayout layout, int container, int screenId, int cellX,
            int cellY, int anotherCellX, int anotherCellY, String title, boolean userCreate) {
        com.android.launcher3.model.data.FolderInfo folderInfo =
                new com.android.launcher3.model.data.FolderInfo();
        // The title and the other-orientation cell are set before the database write, so the
        // stored row carries them.
        folderInfo.title = title;
        folderInfo.setAnotherCellXY(anotherCellX, anotherCellY);
        // The write assigns the folder's container, screen and cell, which addInScreen below
        // relies on to place the icon.
        getModelWriter().addItemToDatabase(folderInfo, container, screenId, cellX, cellY);
        com.android.launcher3.folder.FlexibleFolderIcon newFolder =
                com.android.launcher3.folder.FolderIcon.inflateFolderAndIcon(
                        com.android.launcher3.R.layout.flexible_folder_icon, this, layout,
                        folderInfo, false, userCreate);
        // The icon is placed using the position just written into folderInfo.
        getWorkspace().addInScreen(newFolder, folderInfo);
        com.android.launcher3.CellLayout parent = getWorkspace().getParentCellLayoutForView(newFolder);
        // The icon is measured at once so it has a size before the next layout pass; when no
        // parent cell layout is found, measuring is skipped.
        if (parent != null) {
            parent.getShortcutsAndWidgets().measureChild(newFolder);
        }
        return newFolder;
    }

    /**
     * The app store sent new recommendations: each recommendation folder keeps them to show once
     * it is out of sight.
     */
    public void updateRecommendFolder(
            com.android.launcher3.util.IntSparseArrayMap<com.android.launcher3.model.data.FolderInfo> folders,
            com.android.launcher.folder.download.model.MarketRecommendModel marketRecommendModel) {
        // All the work is done by FolderRecommendUtils; this method only forwards the folders and
        // the model.
        com.android.launcher.folder.download.FolderRecommendUtils.updateFolderFromStore(folders,
                marketRecommendModel);
    }

    /** A key went down while overview showed: on tablets the recents view takes its key events. */
    public boolean mKeyEventDownInOverviewTablet;

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only ACTION_DOWN samples the state. The matching up event sees the value set at its
        // down, even if the state changed in between.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            mKeyEventDownInOverviewTablet =
                    isInState(com.android.launcher3.LauncherState.OVERVIEW);
        }
        return super.dispatchKeyEvent(event);
    }

    /** Tells the user that the selected apps are encrypted, so they are not uninstalled. */
    public void showAppEncryptedHintDialog() {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new com.garberex.appcompat.dialog.COUIAlertDialogBuilder(this)
                .setTitle(com.android.launcher3.R.string.security_dialog_title)
                .setMessage(com.android.launcher3.R.string.security_toast_title_new)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Readies the launch animation of the view right before the activity of the intent starts. */
    public void preStartActivity(android.content.Intent intent, android.view.View v) {
        // Preparation goes to the app transition manager, which must receive the call before the
        // activity is started.
        getAppTransitionManager().preStartActivity(intent, v);
    }

    /** Opens the settings screen of the card, as its config names it. */
    public void launchCardSetting(com.android.launcher3.card.LauncherCardInfo info,
            android.view.View view) {
        com.oplus.card.config.domain.model.CardConfigInfo config =
                com.oplus.card.manager.domain.CardManager.getInstance()
                        .getCardConfigInfoManager().getCardConfig(info.mCardType);
        // Nothing is launched when the card type has no config, or when the config has an empty
        // setting URL.
        if (config == null || config.getSettingUrl().isEmpty()) {
            return;
        }
        getStartCardActivityHelper().launchCardSetting(info, view, config.getSettingUrl(),
                config.getPackageName());
    }
}
