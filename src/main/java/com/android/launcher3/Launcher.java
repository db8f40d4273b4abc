/*
 * Hosts the home screen. It inflates the launcher layout and wires the drag controller, the all
 * apps transition and the page preview to the views. It then registers with the process-wide
 * model, which calls back through startBinding, bindScreens, bindItems and finishBindingItems to
 * fill the pages and the hotseat. Most helper objects are built by getters on first request and
 * kept for the life of the activity. Shared flags (mWorkspaceLoading, mPendingRequestArgs, the
 * force-invisible bits) are read by other parts to decide whether items may be dragged or whether
 * the launcher counts as visible. Items added outside a drop, removed items and disbanded folders
 * are written through the model writer, and then the affected views are bound again.
 */
package com.android.launcher3;

import com.android.launcher3.util.IntArray;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.keyguardservice.ScreenLockState;
import com.android.keyguardservice.ScreenLockStateMonitor;
import com.android.launcher.batchdrag.AllAppsBatchDragViewManager;
import com.android.launcher.guide.GuidePageManager;
import com.android.launcher.pagepreview.PagePreviewManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarArrangeState;
import com.android.launcher.touch.BlurScrimWindowController;
import com.android.launcher.touch.IconFallenStatesTouchController;
import com.android.launcher.touch.WorkspacePullDownDetectController;
import com.android.launcher.wallpaper.LauncherWallpaperManager;
import com.android.launcher3.allapps.OplusAllAppsTransitionController;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.card.theme.data.AreaWidgetEditViewModel;
import com.android.launcher3.card.theme.data.AreaWidgetTransformViewModel;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dragndrop.AssistantDragCallBack;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.folder.FolderIconHolder;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.statemanager.OplusStateManager;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.launcher3.util.ActivityResultInfo;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.util.PendingRequestArgs;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.FloatingIconViewContainer;
import com.android.launcher3.views.ScrimView;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.oplus.card.helper.StartCardActivityHelper;
import com.oplus.quickstep.anim.LauncherContentAnimManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen activity: the workspace, hotseat, all apps and the state machine between
 * them. The parts are made when first asked for.
 */
public abstract class Launcher extends StatefulActivity<LauncherState>
        implements BgDataModel.Callbacks {

    public static final String TAG = "Launcher";

    /**
     * One tracker shared by the whole process. onCreate, onNewIntent and onDestroy each report to
     * it, so it follows this activity's create, new-intent and destroy events in that order.
     */
    public static final ActivityTracker<Launcher> ACTIVITY_TRACKER = new ActivityTracker<>();

    /** Whether the system's super power save mode was on when the launcher last resumed. */
    public static volatile boolean IS_POWER_SAVE_MODE;
    /**
     * Settings.System key read on every onResume. A stored value of 1 sets IS_POWER_SAVE_MODE; any
     * other value, or a missing key (read with the default 0), clears it.
     */
    private static final String SUPER_POWER_MODE_SETTING = "super_powersave_launcher_enter";

    // Flags the launcher sets on itself to be treated as invisible (during an app launch...)
    public static final int INVISIBLE_BY_STATE_HANDLER = 1 << 0;
    /**
     * Each reason is its own bit, so several can hold at once and each is added or cleared without
     * touching the others.
     */
    public static final int INVISIBLE_BY_APP_TRANSITIONS = 1 << 1;
    public static final int INVISIBLE_BY_PENDING_FLAGS = 1 << 2;
    public static final int PENDING_INVISIBLE_BY_WALLPAPER_ANIMATION = 1 << 3;
    /**
     * Union of the four bits, 0b1111 (15). isForceInvisible tests against it, so any one bit makes
     * the launcher count as invisible. For example, after
     * addForceInvisibleFlag(INVISIBLE_BY_APP_TRANSITIONS) mForceInvisible is 2 and
     * isForceInvisible is true; clearing the same bit brings it back to 0.
     */
    public static final int INVISIBLE_ALL = INVISIBLE_BY_STATE_HANDLER
            | INVISIBLE_BY_APP_TRANSITIONS | INVISIBLE_BY_PENDING_FLAGS
            | PENDING_INVISIBLE_BY_WALLPAPER_ANIMATION;

    /**
     * Assigned in onCreate before super.onCreate runs, with NORMAL as its first state, so
     * getStateManager already returns it during the base activity's creation.
     */
    protected OplusStateManager<LauncherState> mStateManager;
    /**
     * The view fields below are filled by setupViews from the launcher layout and stay null until
     * onCreate has inflated it.
     */
    protected OplusWorkspace mWorkspace;
    protected OplusHotseat mHotseat;
    protected OplusDragLayer mDragLayer;
    public OplusLauncherAllAppsContainerView mAppsView;
    protected OplusLauncherRootView mRootView;
    protected WorkSpaceScrimView mWorkspaceScrim;
    protected ScrimView mScrimView;
    /** A folder's next close is skipped once: it is held open for its recommendations. */
    private boolean mHoldFolderOpen;
    /** A folder's next close is skipped once: it is held open while the work education shows. */
    private boolean mHoldFolderOpenForWorkEdu;

    /**
     * Made by getDragController, which setupViews calls, so this field is set once onCreate has
     * run. Code that reads the field directly before then sees null.
     */
    public OplusDragController mDragController;
    private OplusAllAppsTransitionController mAllAppsController;
    private OplusDepthController mDepthController;
    private ToggleBarManager mToggleBarManager;
    private PagePreviewManager mPagePreviewManager;
    private RotationHelper mRotationHelper;
    /**
     * Made from the model by getModelWriter on first use; setModelWriter can replace it.
     */
    private com.android.launcher3.model.OplusModelWriter mModelWriter;
    private WorkspacePullDownDetectController mPullDownDetectController;
    private IconFallenStatesTouchController mIconFallenStatesTouchController;
    private LauncherWallpaperManager mWallpaperManager;
    private GuidePageManager mGuidePageManager;
    private StartCardActivityHelper mStartCardActivityHelper;
    private BlurScrimWindowController mBlurScrimWindowController;
    private AllAppsBatchDragViewManager mAllAppsBatchDragViewManager;
    private AssistantDragCallBack mAssistantDragCallBack;
    private LauncherContentAnimManager mContentViewAnimManager;
    private AreaWidgetTransformViewModel mAreaWidgetTransformViewModel;
    private AreaWidgetEditViewModel mAreaWidgetEditViewModel;
    /**
     * Made with the activity and never replaced, so every caller of getFolderIconHolder shares the
     * one holder.
     */
    private final FolderIconHolder mFolderIconHolder = new FolderIconHolder();

    /**
     * Non-null while a request is outstanding, for example while addPendingItem is building its
     * item. isWorkspaceLocked reads it.
     */
    public PendingRequestArgs mPendingRequestArgs;
    public ActivityResultInfo mPendingActivityResult;
    /**
     * -1 means no result request is outstanding. startActivityForResult records any other code,
     * and resetPendingActivityRequestCode restores -1.
     */
    private int mPendingActivityRequestCode = -1;
    /**
     * Bit set of INVISIBLE_* reasons; 0 means the launcher is not forced invisible.
     */
    private int mForceInvisible;
    /**
     * Starts true, so the workspace counts as loading until the first finishBindingItems.
     * Callbacks given to addWorkspaceLoadedCallback before then are queued.
     */
    private boolean mWorkspaceLoading = true;
    private boolean mIsBindingItems;
    /**
     * Turns true on the first setWorkspaceLoading(false), and nothing in this class sets it back
     * to false.
     */
    private boolean mHasFirstLoaded;
    private boolean mCreateShortcutForPopup;
    private boolean mBackToAllApps;
    private boolean mAllAppsViewInSelectState;
    /**
     * Never null: setLauncherState stores an empty string in place of null.
     */
    private String mLauncherState = "";
    /**
     * True when onCreate received a saved-state bundle, that is, when the system is creating the
     * activity again rather than for the first time.
     */
    public boolean mReCreated;
    public boolean mHasRestoreGoToState;

    public static Launcher getLauncher(Context context) {
        // Delegates to fromContext. Unlike getLauncherOrNull, any failure of the lookup reaches
        // the caller.
        return fromContext(context);
    }

    /** The launcher of the context, or null when the context is not in a launcher. */
    public static Launcher getLauncherOrNull(Context context) {
        // A RuntimeException from the lookup and an activity that is not a Launcher both give
        // null, so callers need only one null check.
        try {
            BaseActivity activity = fromContext(context);
            return activity instanceof Launcher ? (Launcher) activity : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The launcher behind {@code activityContext}. It is typed as the home activity (the only
     * launcher there is), so callers (Kotlin ones too) reach all of its members without a cast.
     */
    public static com.android.launcher.Launcher cast(ActivityContext activityContext) {
        // A plain cast: it throws ClassCastException when the context is not that activity.
        return (com.android.launcher.Launcher) activityContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The state manager is created before super.onCreate, so anything the base activity
        // reaches through getStateManager during its own creation already gets this instance.
        mStateManager = new OplusStateManager<>(this, LauncherState.NORMAL);
        super.onCreate(savedInstanceState);
        // Recorded after the base class has handled the bundle; a null bundle means a first
        // launch.
        mReCreated = savedInstanceState != null;
        // The device profile is in place before setupViews inflates the views.
        initDeviceProfile(LauncherAppState.getIDP(this));
        mIconCache = LauncherAppState.getInstance(this).getIconCache();
        // From here on mDragLayer and the other view fields are set, which the listener
        // registration and reapplyState below rely on.
        setupViews();
        // The drag layer follows the keyguard's lock state as the monitor keeps it.
        ScreenLockStateMonitor.getInstance(this).registerListener(mDragLayer);
        // The views take the look of the first state (the home screen).
        mStateManager.reapplyState();
        // The model loads and binds the home screen's items to this activity.
        mModel = getModel();
        // Registers this activity as the model's BgDataModel.Callbacks and starts loading. The
        // bind callbacks below then arrive, starting with startBinding. onDestroy removes the
        // registration. mModel above refers to the same process-wide model.
        getModel().addCallbacksAndLoad(this);
        ACTIVITY_TRACKER.handleCreate(this);
    }

    /** Inflates the home screen and finds its parts. */
    protected void setupViews() {
        // Every findViewById below depends on this layout; an id missing from it leaves its field
        // null.
        setContentView(R.layout.launcher);
        mRootView = findViewById(R.id.launcher);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        // Needs mWorkspace, so it is created only after the workspace has been found.
        mBatchDragViewManager = new com.android.launcher.batchdrag.BatchDragViewManager(
                (com.android.launcher.Launcher) this, mWorkspace);
        mHotseat = findViewById(R.id.hotseat);
        mDropTargetBar = findViewById(R.id.drop_target_bar);
        mScrimView = findViewById(R.id.scrim_view);
        mWorkspaceScrim = findViewById(R.id.workspace_scrim);
        mAppsView = findViewById(R.id.apps_view);
        mRecentContainer = findViewById(R.id.recent_container);
        mFloatingIconContainer = findViewById(R.id.floating_icon_container);
        // Cast to OplusRecentsViewImpl on the next line, so the layout's overview_panel must be
        // that type, or onCreate throws ClassCastException.
        mOverviewPanel = findViewById(R.id.overview_panel);
        ((com.android.quickstep.views.OplusRecentsViewImpl<?, ?>) mOverviewPanel)
                .setDockView(findViewById(R.id.dockview_panel));
        // The workspace finds its page indicator beside it in the drag layer.
        mWorkspace.mPageIndicatorViewId = R.id.page_indicator;
        // The indicator id is assigned before this call, which is handed the drag layer holding
        // the workspace's sibling views.
        mWorkspace.initParentViews(mDragLayer);
        // Drags, touches and the all apps transition reach the views.
        OplusDragController dragController = getDragController();
        // The drag layer gets the controller and workspace first. The workspace is then added as
        // drag listener, drop target and scroller, so a drag started after setupViews reaches all
        // three.
        mDragLayer.setup(dragController, mWorkspace);
        dragController.addDragListener(mWorkspace);
        dragController.addDropTarget(mWorkspace);
        dragController.setDragScroller(mWorkspace);
        mDropTargetBar.setup(dragController);
        // The all apps transition gets the scrim and the apps view it animates; both must already
        // be found.
        getAllAppsController().setupViews(mScrimView, mAppsView);
        // Runs after all the wiring above, so the drag layer's touch controllers are built against
        // the finished setup.
        mDragLayer.recreateControllers();
        // The page preview manager is made here, if not made yet, and set up once the views it
        // uses exist.
        getPagePreviewManager().setupViews();
    }

    // ----- Binding the model (BgDataModel.Callbacks) -----

    /**
     * The pages and the hotseat are cleared before the model binds them again; their group views
     * stop listening to their groups first.
     */
    @Override
    public void startBinding() {
        // Both flags go up first. isWorkspaceLocked and isDraggingEnabled then block drags, and
        // addWorkspaceLoadedCallback queues callbacks until finishBindingItems.
        setWorkspaceLoading(true);
        setBindingItems(true);
        // Group views stop listening while their screens still exist, before
        // removeAllWorkspaceScreens takes the screens away.
        WorkspaceHelper.removeGroupListeners(mWorkspace);
        mWorkspace.removeAllWorkspaceScreens();
        // The hotseat is emptied too, because bindItems adds hotseat items again.
        mHotseat.resetLayout(false);
    }

    /** Makes a page for each screen id, in order; the first page is always there. */
    @Override
    public void bindScreens(IntArray orderedScreenIds) {
        // With no saved screens, the first screen id is still added, so the workspace has a page
        // to bind into. A non-empty list is used as it is given.
        if (orderedScreenIds.isEmpty()) {
            addScreenIfMissing(WorkspaceLayoutManager.FIRST_SCREEN_ID);
        }
        // Existing pages are kept: addScreenIfMissing inserts only ids that have no page yet, so a
        // repeated id in the list adds nothing.
        for (int i = 0; i < orderedScreenIds.size(); i++) {
            addScreenIfMissing(orderedScreenIds.get(i));
        }
    }

    private void addScreenIfMissing(int screenId) {
        // getScreenWithId returning null is taken to mean the id has no page yet; the new page is
        // then inserted for it.
        if (mWorkspace.getScreenWithId(screenId) == null) {
            mWorkspace.insertNewWorkspaceScreen(screenId);
        }
    }

    /**
     * Adds the views of the items on the pages and the hotseat; items inside folders and stacks
     * are bound by their container.
     */
    @Override
    public void bindItems(List<ItemInfo> items, boolean forceAnimateIcons) {
        // Desktop items first make sure their page exists, because an item may name a screen that
        // bindScreens did not create. Hotseat items go straight on. Every other container, such as
        // folder or stack contents, is skipped here.
        for (ItemInfo item : items) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                addScreenIfMissing(item.screenId);
            } else if (item.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                continue;
            }
            // For hotseat items this is the hotseat, whatever screenId the item carries; for
            // desktop items it is the page just ensured.
            CellLayout parent = getCellLayout(item.container, item.screenId);
            // Widgets go through inflateAppWidget, which casts the item to LauncherAppWidgetInfo.
            // Every other item type is built and bound by StackViewHelper against the parent
            // layout.
            View view = item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    ? inflateAppWidget(item)
                    : com.android.launcher3.stack.utils.StackViewHelper.createAndBindView(
                    (com.android.launcher.Launcher) this, item, parent, item.itemType);
            // A null view means the item could not be built. It is left out, and the rest of the
            // list still binds.
            if (view != null) {
                mWorkspace.addInScreenFromBind(view, item);
            }
        }
    }

    /** Items the model added later (new apps): their new pages, then their views. */
    @Override
    public void bindAppsAdded(IntArray newScreens, java.util.ArrayList<ItemInfo> addNotAnimated,
            java.util.ArrayList<ItemInfo> addAnimated) {
        // Pages are added before items, so desktop items find their page. Then non-animated items
        // bind before animated ones. Any of the three arguments may be null; a null one is
        // skipped.
        if (newScreens != null) {
            for (int i = 0; i < newScreens.size(); i++) {
                addScreenIfMissing(newScreens.get(i));
            }
        }
        if (addNotAnimated != null) {
            bindItems(addNotAnimated, false);
        }
        if (addAnimated != null) {
            bindItems(addAnimated, true);
        }
    }

    @Override
    public void finishBindingItems(com.android.launcher3.util.IntSet pagesBoundFirst) {
        // Clearing mWorkspaceLoading runs every callback queued through addWorkspaceLoadedCallback
        // and marks the first load as done.
        setBindingItems(false);
        setWorkspaceLoading(false);
    }

    /** The page shown now is bound first (the first page when there is no such page). */
    @Override
    public com.android.launcher3.util.IntSet getPagesToBindSynchronously(IntArray orderedScreenIds) {
        com.android.launcher3.util.IntSet pages = new com.android.launcher3.util.IntSet();
        if (!orderedScreenIds.isEmpty()) {
            // The next page is clamped to the list. For example, next page 5 with three screens
            // picks index 2, and a next page of -1 picks index 0. An empty list returns an empty
            // set.
            int index = Math.max(0, Math.min(mWorkspace.getNextPage(), orderedScreenIds.size() - 1));
            pages.add(orderedScreenIds.get(index));
        }
        return pages;
    }

    /**
     * The binds held back while the first pages were bound (the other pages, the end of
     * binding) run once the bound pages have had their frame.
     */
    @Override
    public void onInitialBindComplete(com.android.launcher3.util.IntSet boundPages,
            com.oplus.basecommon.util.RunnableList pendingTasks) {
        // post defers the held-back binds to a later turn of the UI thread's message queue, after
        // the current work. executeAllAndDestroy runs each task once and then empties the list.
        mWorkspace.post(pendingTasks::executeAllAndDestroy);
    }

    /** All apps show the apps the model loaded. */
    @Override
    public void bindAllApplications(com.android.launcher3.model.data.AppInfo[] apps, int flags) {
        // When apps_view was not found, the apps are dropped rather than stored.
        if (mAppsView != null) {
            mAppsView.getAppsStore().setApps(apps, flags);
        }
    }

    /** Apps installed or changed since the load join all apps (or replace their old entry). */
    @Override
    public void bindAppsAddedOrUpdated(
            java.util.ArrayList<com.android.launcher3.model.data.AppInfo> apps) {
        if (mAppsView != null) {
            mAppsView.getAppsStore().addOrUpdateApps(apps);
        }
    }

    /** The counts of the apps' shortcuts, which the long-press popups show. */
    @Override
    public void bindDeepShortcutMap(
            java.util.HashMap<com.android.launcher3.util.ComponentKey, Integer> deepShortcutMap) {
        // Goes to the provider created by getPopupDataProvider, which is made here if no one has
        // asked for it yet.
        getPopupDataProvider().setDeepShortcutMap(deepShortcutMap);
    }

    /** The installed widgets, which the widget picker lists. */
    @Override
    public void bindAllWidgets(
            java.util.List<com.android.launcher3.widget.model.WidgetsListBaseEntry> widgets) {
        // Stored in the same popup data provider as the shortcut counts; the widget picker reads
        // it there.
        getPopupDataProvider().setAllWidgets(widgets);
    }

    /** All apps take the apps of a batch (start to end) of the loaded apps. */
    @Override
    public void bindAllAppBatch(com.android.launcher3.model.data.AppInfo[] apps, int start,
            int end, int flags) {
        if (mAppsView != null) {
            // Only the range from start to end of the array is handed over, together with the
            // flags, so the app list fills batch by batch.
            mAppsView.getAppsStore().setApps(apps, start, end, flags);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tracker hears the new intent after the base activity has handled it.
        ACTIVITY_TRACKER.handleNewIntent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, the model stops calling back into this activity and the drag
        // layer stops hearing lock-state changes. Both undo registrations made in onCreate.
        getModel().removeCallbacks(this);
        ScreenLockStateMonitor.getInstance(this).unregisterListener(mDragLayer);
        ACTIVITY_TRACKER.onActivityDestroyed(this);
    }

    @Override
    public void onBackPressed() {
        // An open floating view (a folder, a pop-up) takes back first
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(this);
        // Only a floating view that returns true consumes back. Otherwise the current state's
        // handler decides, as onStateBack also does.
        if (topView != null && topView.onBackPressed()) {
            return;
        }
        getStateManager().getState().onBackPressed(this);
    }

    @Override
    public OplusStateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateManager.StateHandler<LauncherState>> out) {
        // The handlers come back as an array; the raw List cast lets them be added to the typed
        // output list in one call.
        java.util.Collections.addAll((List) out, com.android.launcher.statemanager.OplusUiFactoryInjector
                .getStateHandlers((com.android.launcher.Launcher) this));
    }

    @Override
    public boolean isOplusLauncher() {
        return true;
    }

    /** Whether the state the launcher comes from (the last stable one) is {@code state}. */
    public boolean isFromState(LauncherState state) {
        // Compares with the last stable state the manager recorded, not with the current one.
        return getStateManager().getLastState() == state;
    }

    /** The model, as kept once the launcher is created. */
    public OplusLauncherModel mModel;
    public com.android.launcher3.icons.IconCache mIconCache;

    /** The model of the launcher data (the process-wide one). */
    public OplusLauncherModel getModel() {
        // Reads LauncherAppState on every call instead of using mModel, so it gives the model
        // before onCreate has stored it.
        return LauncherAppState.getInstance(this).getModel();
    }

    private com.android.launcher3.popup.PopupDataProvider mPopupDataProvider;

    /** The accessibility delegate the launcher sets on its item views. */
    private final com.android.launcher3.accessibility.LauncherAccessibilityDelegate
            mAccessibilityDelegate =
            new com.android.launcher3.accessibility.LauncherAccessibilityDelegate();

    public com.android.launcher3.accessibility.LauncherAccessibilityDelegate getAccessibilityDelegate() {
        return mAccessibilityDelegate;
    }

    /** The launcher's shared preferences. */
    public android.content.SharedPreferences getPrefs() {
        return Utilities.getPrefs(this);
    }

    /** Whether the launcher rests in the state: it is the current one and no transition runs. */
    public boolean isInStableState(LauncherState state) {
        // False during any transition, even one that is heading to the given state.
        return !getStateManager().isInTransition() && getStateManager().getState() == state;
    }

    /** Shortcut counts and notification dots of the apps; a change redraws the workspace. */
    public com.android.launcher3.popup.PopupDataProvider getPopupDataProvider() {
        // Made on first call. Its listener invalidates the workspace whenever dots change, so
        // badges are redrawn; before the workspace exists it does nothing.
        if (mPopupDataProvider == null) {
            mPopupDataProvider = new com.android.launcher3.popup.PopupDataProvider(
                    updatedDots -> {
                        if (getWorkspace() != null) {
                            getWorkspace().invalidate();
                        }
                    });
        }
        return mPopupDataProvider;
    }

    /** The options of a drag that starts on the workspace. */
    public com.android.launcher3.dragndrop.DragOptions getDefaultWorkspaceDragOptions() {
        // A new options object on each call, so a caller's changes never reach other drags.
        return new com.android.launcher3.dragndrop.DragOptions();
    }

    public com.android.launcher3.widget.WidgetManagerHelper getWidgetManagerHelper() {
        return getAppWidgetManager();
    }

    public OplusWorkspace getWorkspace() {
        return mWorkspace;
    }

    public OplusHotseat getHotseat() {
        return mHotseat;
    }

    public OplusDragLayer getDragLayer() {
        return mDragLayer;
    }

    public OplusLauncherAllAppsContainerView getAppsView() {
        return mAppsView;
    }

    @Override
    public OplusLauncherRootView getRootView() {
        return mRootView;
    }

    public WorkSpaceScrimView getWorkspaceScrim() {
        return mWorkspaceScrim;
    }

    /** The scrim over the workspace pages. */
    public ScrimView getScrimView() {
        return mScrimView;
    }

    /** The recents view of the launcher (in the recent container). */
    private View mOverviewPanel;

    @Override
    public <T extends View> T getOverviewPanel() {
        // Unchecked cast to whatever view type the caller asks for; a wrong type fails only where
        // the result is used.
        return (T) mOverviewPanel;
    }

    /** Whether the layout is the hotseat's. */
    public boolean isHotseatLayout(View layout) {
        // False whenever the hotseat has not been found, so a null layout never matches.
        return mHotseat != null && layout == mHotseat;
    }

    /** A tap on an app of the drawer or a folder starts it, as one on the home screen does. */
    @Override
    public android.view.View.OnClickListener getItemOnClickListener() {
        return com.android.launcher3.touch.ItemClickHandler.INSTANCE;
    }

    /** A long press on an app of the drawer starts dragging it. */
    @Override
    public android.view.View.OnLongClickListener getAllAppsItemLongClickListener() {
        return com.android.launcher3.touch.ItemLongClickListener.INSTANCE_ALL_APPS;
    }

    /**
     * Like the other lazy getters here, the controller is made on the first call and the same
     * instance is returned afterwards.
     */
    public OplusDragController getDragController() {
        if (mDragController == null) {
            mDragController = new OplusDragController(cast(this));
        }
        return mDragController;
    }

    public OplusAllAppsTransitionController getAllAppsController() {
        if (mAllAppsController == null) {
            mAllAppsController = new OplusAllAppsTransitionController(this);
        }
        return mAllAppsController;
    }

    public OplusDepthController getDepthController() {
        if (mDepthController == null) {
            mDepthController = new OplusDepthController(this);
        }
        return mDepthController;
    }

    /** Attaches the overlay (the screen left of the workspace) the workspace scrolls to; null detaches it. */
    public void setLauncherOverlay(
            com.android.systemui.plugins.shared.LauncherOverlayManager.LauncherOverlay overlay) {
        // Before the workspace exists, the overlay is not stored anywhere, so a later workspace
        // does not get it from here.
        if (getWorkspace() != null) {
            getWorkspace().setLauncherOverlay(overlay);
        }
    }

    /** The blurred still wallpaper view the depth controller fades, or null when none is set. */
    public com.android.launcher.views.OplusStaticBlurView getStaticBlurView() {
        // Makes the depth controller if needed and returns whatever blur view it holds.
        return getDepthController().getStaticBlurView();
    }

    public ToggleBarManager getToggleBarManager() {
        if (mToggleBarManager == null) {
            mToggleBarManager = new ToggleBarManager(cast(this));
        }
        return mToggleBarManager;
    }

    public PagePreviewManager getPagePreviewManager() {
        if (mPagePreviewManager == null) {
            mPagePreviewManager = new PagePreviewManager(this);
        }
        return mPagePreviewManager;
    }

    public RotationHelper getRotationHelper() {
        if (mRotationHelper == null) {
            mRotationHelper = new RotationHelper(this);
        }
        return mRotationHelper;
    }

    /** Frees the blurred wallpaper that the view model kept across a relaunch. */
    public void recycleBlurBitmapFromVM() {
        // The view model is looked up through this activity; when none is found nothing is
        // recycled.
        com.android.launcher.wallpaper.BlurBitmapViewModel model =
                com.oplus.basecommon.util.ViewModelUtils.getViewModel(this,
                        com.android.launcher.wallpaper.BlurBitmapViewModel.class);
        if (model != null) {
            model.recycle();
        }
    }

    /** The rotation of the display the launcher is shown on (Surface.ROTATION_*). */
    public int getCurrentRotation() {
        android.view.Display display = getDisplay();
        // With no display attached, the rotation is reported as ROTATION_0.
        return display == null ? android.view.Surface.ROTATION_0 : display.getRotation();
    }

    /** The writer of item changes, made for this launcher from the model. */
    public com.android.launcher3.model.OplusModelWriter getModelWriter() {
        if (mModelWriter == null) {
            // The writer is requested from the model once with these arguments; later calls return
            // it until setModelWriter replaces it.
            mModelWriter = getModel().getWriter(false, true, this);
        }
        return mModelWriter;
    }

    public void setModelWriter(com.android.launcher3.model.OplusModelWriter modelWriter) {
        mModelWriter = modelWriter;
    }

    public WorkspacePullDownDetectController getPullDownDetectController() {
        if (mPullDownDetectController == null) {
            mPullDownDetectController = new WorkspacePullDownDetectController(cast(this));
        }
        return mPullDownDetectController;
    }

    public IconFallenStatesTouchController getIconFallenStatesTouchController() {
        if (mIconFallenStatesTouchController == null) {
            mIconFallenStatesTouchController = new IconFallenStatesTouchController(cast(this));
        }
        return mIconFallenStatesTouchController;
    }

    /** Reloads the widgets and shortcuts of the package (all packages for null) and binds them. */
    public void refreshAndBindWidgetsForPackageUser(com.android.launcher3.util.PackageUserKey packageUser) {
        // The model does the reload and the binding; this method only forwards the package and
        // user key.
        getModel().refreshAndBindWidgetsAndShortcuts(packageUser);
    }

    public LauncherWallpaperManager getWallpaperManager() {
        if (mWallpaperManager == null) {
            mWallpaperManager = new LauncherWallpaperManager(cast(this));
        }
        return mWallpaperManager;
    }

    public GuidePageManager getGuidePageManager() {
        if (mGuidePageManager == null) {
            mGuidePageManager = new GuidePageManager(this);
        }
        return mGuidePageManager;
    }

    /** Forgets the card launch recorded for the package, so returning to it does not go back to the card. */
    public void clearCardStateByPackageName(String packageName) {
        // Goes through getStartCardActivityHelper, so the helper is made if it does not exist yet.
        getStartCardActivityHelper().clearLastStartByPackageName(packageName);
    }

    /** Makes the view of the widget and adds it where its item says; returns the view. */
    public View bindAppWidget(com.android.launcher3.model.data.LauncherAppWidgetInfo info) {
        // Unlike bindItems, which uses addInScreenFromBind, this path adds with addInScreen. A
        // view that could not be built is returned as null and nothing is added.
        View view = inflateAppWidget(info);
        if (view != null) {
            mWorkspace.addInScreen(view, info);
        }
        return view;
    }

    /** Closes the open folder before a density or orientation change. */
    public void closeOpenFolderForDpiChange(boolean animate) {
        com.android.launcher3.folder.Folder folder =
                com.android.launcher3.folder.Folder.getOpen(this);
        // With no open folder, nothing happens.
        if (folder != null) {
            folder.close(animate);
        }
    }

    /** Closes the open stack editor, if any. */
    public void closeOpenStack(boolean animate) {
        com.android.launcher3.stack.view.Stack stack =
                com.android.launcher3.stack.view.Stack.getOpen(this);
        // With no open stack, nothing happens.
        if (stack != null) {
            stack.close(animate);
        }
    }

    public StartCardActivityHelper getStartCardActivityHelper() {
        if (mStartCardActivityHelper == null) {
            mStartCardActivityHelper = new StartCardActivityHelper(cast(this));
        }
        return mStartCardActivityHelper;
    }

    public BlurScrimWindowController getBlurScrimWindowController() {
        if (mBlurScrimWindowController == null) {
            mBlurScrimWindowController = new BlurScrimWindowController(this);
        }
        return mBlurScrimWindowController;
    }

    public AllAppsBatchDragViewManager getAllAppsBatchDragViewManager() {
        if (mAllAppsBatchDragViewManager == null) {
            mAllAppsBatchDragViewManager = new AllAppsBatchDragViewManager(cast(this), getWorkspace());
        }
        return mAllAppsBatchDragViewManager;
    }

    public AssistantDragCallBack getAssistantDragCallBack() {
        if (mAssistantDragCallBack == null) {
            mAssistantDragCallBack = new AssistantDragCallBack(cast(this));
        }
        return mAssistantDragCallBack;
    }

    public LauncherContentAnimManager getContentViewAnimManager() {
        if (mContentViewAnimManager == null) {
            mContentViewAnimManager = new LauncherContentAnimManager(this);
        }
        return mContentViewAnimManager;
    }

    public AreaWidgetTransformViewModel getAreaWidgetTransformViewModel() {
        if (mAreaWidgetTransformViewModel == null) {
            mAreaWidgetTransformViewModel = new AreaWidgetTransformViewModel(cast(this));
        }
        return mAreaWidgetTransformViewModel;
    }

    public AreaWidgetEditViewModel getAreaWidgetEditViewModel() {
        if (mAreaWidgetEditViewModel == null) {
            mAreaWidgetEditViewModel = new AreaWidgetEditViewModel(cast(this));
        }
        return mAreaWidgetEditViewModel;
    }

    public FolderIconHolder getFolderIconHolder() {
        return mFolderIconHolder;
    }

    /** The keyguard's lock state, as the monitor keeps it. */
    public ScreenLockState getCurScreenLockState() {
        // Asks the monitor's shared instance on each call; nothing is cached here.
        return ScreenLockStateMonitor.getInstance(this).getCurScreenLockState();
    }

    /**
     * Asks the system to uninstall the item's app; a system app cannot be uninstalled, so its
     * details screen (where it can be disabled) opens instead.
     */
    public void uninstallOrDisableApplication(com.android.launcher3.model.data.ItemInfoWithIcon info) {
        // A null info, or an item without a target component, stops here and nothing is started.
        android.content.ComponentName component = info == null ? null : info.getTargetComponent();
        if (component == null) {
            return;
        }
        String packageName = component.getPackageName();
        android.net.Uri uri = android.net.Uri.fromParts("package", packageName, null);
        // System apps get their app details screen. Others get an uninstall request that carries
        // the item's user, so the removal applies to that profile.
        Intent intent = com.android.common.util.PackageUtils.isSystemApp(getPackageManager(), packageName)
                ? new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                : new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri).putExtra(Intent.EXTRA_USER, info.user);
        // FLAG_ACTIVITY_NEW_TASK starts the screen as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // When no activity handles the intent, the failure is logged and the call returns
            // normally.
            android.util.Log.w("Launcher", "uninstallOrDisableApplication: nothing handles " + intent, e);
        }
    }

    /** The dot (badge) of the item, or null when it has none. */
    public com.android.launcher3.dot.OplusDotInfo getDotInfoForItem(ItemInfo info) {
        return null;
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    private final java.util.ArrayList<Runnable> mWorkspaceLoadedCallbacks =
            new java.util.ArrayList<>();

    public void setWorkspaceLoading(boolean value) {
        // Setting true only raises the flag. Setting false also runs and empties the queued load
        // callbacks.
        mWorkspaceLoading = value;
        if (!value) {
            mHasFirstLoaded = true;
            // The list is copied and cleared before any callback runs. A callback that queues
            // another (which now runs at once, since loading is false) therefore cannot change the
            // list being iterated, and each queued callback runs once.
            java.util.ArrayList<Runnable> callbacks = new java.util.ArrayList<>(
                    mWorkspaceLoadedCallbacks);
            mWorkspaceLoadedCallbacks.clear();
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }

    /** Runs the callback once the workspace has loaded (right away when it is not loading). */
    public void addWorkspaceLoadedCallback(Runnable callback) {
        // While loading, the callback is queued for setWorkspaceLoading(false). Otherwise it runs
        // at once, on the calling thread.
        if (mWorkspaceLoading) {
            mWorkspaceLoadedCallbacks.add(callback);
        } else {
            callback.run();
        }
    }

    public boolean isWorkspaceLocked() {
        // Either an ongoing load or an outstanding request, such as the one addPendingItem holds
        // while making its item, locks the workspace.
        return mWorkspaceLoading || mPendingRequestArgs != null;
    }

    public boolean hasFirstLoaded() {
        return mHasFirstLoaded;
    }

    public boolean isHoldFolderOpen() {
        return mHoldFolderOpen;
    }

    public void setHoldFolderOpen(boolean holdFolderOpen) {
        mHoldFolderOpen = holdFolderOpen;
    }

    public boolean isHoldFolderOpenForWorkEdu() {
        return mHoldFolderOpenForWorkEdu;
    }

    public void setHoldFolderOpenForWorkEdu(boolean holdFolderOpenForWorkEdu) {
        mHoldFolderOpenForWorkEdu = holdFolderOpenForWorkEdu;
    }

    public boolean isBindingItems() {
        return mIsBindingItems;
    }

    public void setBindingItems(boolean bindingItems) {
        mIsBindingItems = bindingItems;
    }

    /** Items can be dragged unless a state or a pending request locks the workspace. */
    public boolean isDraggingEnabled() {
        return !isWorkspaceLoading();
    }

    public void setWaitingForResult(PendingRequestArgs args) {
        mPendingRequestArgs = args;
    }

    public PendingRequestArgs getPendingRequestArgs() {
        return mPendingRequestArgs;
    }

    public void resetPendingActivityRequestCode() {
        mPendingActivityRequestCode = -1;
    }

    public int getPendingActivityRequestCode() {
        return mPendingActivityRequestCode;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // -1 is the code startActivity passes for no result, so it never overwrites a recorded
        // request code.
        if (requestCode != -1) {
            mPendingActivityRequestCode = requestCode;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public void addForceInvisibleFlag(int flag) {
        // OR-ing keeps any bits already set, so adding a reason that is already there changes
        // nothing.
        mForceInvisible |= flag;
    }

    public void clearForceInvisibleFlag(int flag) {
        // Clears only the given bits. For example, with mForceInvisible 3, clearing
        // INVISIBLE_BY_STATE_HANDLER leaves 2, and the launcher still counts as invisible.
        mForceInvisible &= ~flag;
    }

    @Override
    public boolean isForceInvisible() {
        return hasSomeInvisibleFlag(INVISIBLE_ALL);
    }

    public boolean hasSomeInvisibleFlag(int mask) {
        // True when any bit of the mask is set. For example, mask 12 (the pending-flags and
        // wallpaper bits) against mForceInvisible 2 gives 0, so false.
        return (mForceInvisible & mask) != 0;
    }

    public boolean isCreateShortcutForPopup() {
        return mCreateShortcutForPopup;
    }

    public void setCreateShortcutForPopup(boolean createShortcutForPopup) {
        mCreateShortcutForPopup = createShortcutForPopup;
    }

    /** Whether back goes to all apps (the state left for the current one was all apps). */
    public boolean isBackToAllApps() {
        return mBackToAllApps;
    }

    public void setBackToAllApps(boolean backToAllApps) {
        mBackToAllApps = backToAllApps;
    }

    public void setLauncherState(String state) {
        // A null state is stored as the empty string, so getLauncherState never returns null.
        mLauncherState = state == null ? "" : state;
    }

    public String getLauncherState() {
        return mLauncherState;
    }

    public boolean inToggleBarArrangeState() {
        // Needs both the TOGGLE_BAR launcher state and an arrange state on top of the toggle bar
        // manager. The second check makes the manager if it does not exist yet.
        return isInState(LauncherState.TOGGLE_BAR)
                && getToggleBarManager().getTopState() instanceof ToggleBarArrangeState;
    }

    /** Whether a widget is being added by a drag (the toggle bar keeps its back action then). */
    public boolean dragAddWidget;

    /** The arrange page's controller while the arrange state is on top of the toggle bar, else null. */
    public com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
            getToggleBarArrangeUIController() {
        // Any other top state, or none, gives null, so callers must check the result.
        Object top = getToggleBarManager() == null ? null : getToggleBarManager().getTopState();
        return top instanceof com.android.launcher.togglebar.state.ToggleBarArrangeState
                ? ((com.android.launcher.togglebar.state.ToggleBarArrangeState) top).getUiController()
                : null;
    }

    /** Whether an app opening or closing animation of the launcher runs (none without recents). */
    public boolean isAppTransitionAnimRunning() {
        return false;
    }

    /** Whether a tip about arranging by category may show now: the arrange page is up and focused. */
    public boolean couldOperateArrangeCategoryTip() {
        // Both the arrange page and window focus are required; the arrange page behind a dialog
        // has no window focus and so gives false.
        return inToggleBarArrangeState() && hasWindowFocus();
    }

    public boolean isAllAppsViewInSelectState() {
        return mAllAppsViewInSelectState;
    }

    public void setAllAppsViewInSelectState(boolean inSelectState) {
        mAllAppsViewInSelectState = inSelectState;
    }

    public void hideKeyboard() {
        // Only the focused view's window can hide the soft keyboard; with no focused view, nothing
        // is done.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showToastMsg(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the message in the given context, for longer when longDuration. */
    public void showToastMsg(android.content.Context context, CharSequence msg, boolean longDuration) {
        // Uses the given context rather than this activity, so the message can be shown for a
        // context other than the launcher's.
        Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Runs the deferred part of an activity launch, once the launcher is paused. */
    public void onDeferredActivityLaunch() {
    }

    /** The views that the drag layer shows for the cell layout of the screen. */
    public List<View> getDragViewOnCellLayout(int screenId) {
        // Returns only direct children of the drag layer whose tag is an ItemInfo with the given
        // screenId. Before the drag layer is found, the list is empty.
        ArrayList<View> out = new ArrayList<>();
        if (mDragLayer == null) {
            return out;
        }
        for (int i = 0; i < mDragLayer.getChildCount(); i++) {
            View child = mDragLayer.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof ItemInfo && ((ItemInfo) tag).screenId == screenId) {
                out.add(child);
            }
        }
        return out;
    }

    /** The cell layout of the container and screen: the hotseat, or a workspace page. */
    public CellLayout getCellLayout(int container, int screenId) {
        // The hotseat is returned for its container whatever screenId is given.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return mHotseat;
        }
        // Null when the workspace has not been found or the screen has no page.
        return mWorkspace == null ? null : mWorkspace.getScreenWithId(screenId);
    }

    // ----- Overlays (assistant screen, browser news) -----

    /** The overlay left of the home screen; one that shows nothing until an assistant screen is set. */
    private com.android.systemui.plugins.shared.LauncherOverlayManager mOverlayManager =
            new com.android.systemui.plugins.shared.LauncherOverlayManager() { };
    /** The browser's news overlay; its client is made once the user's storage is unlocked. */
    private com.android.systemui.plugins.shared.LauncherOverlayManager mBrowserOverlayManager =
            new browserlauncher.BrowserLauncherCycleCallbacks();
    /**
     * Read by hideAssistScreenIfShown, which closes the overlay only while this is true.
     */
    private boolean mAssistScreenShown;
    private boolean mAssistantScreenVisible;
    private boolean mBrowserNewsVisible;
    private boolean mOverlayScrolling;
    private boolean mIsBracketSpaceRunning;

    /** Hides the overlay to the left of the home screen, if one is attached. */
    public void closeOverlay() {
        // The default overlay manager is an empty implementation, so this call is allowed even
        // before an assistant screen is set.
        if (mOverlayManager != null) {
            mOverlayManager.hideOverlay(true);
        }
    }

    public com.android.systemui.plugins.shared.LauncherOverlayManager getOverlayManager() {
        return mOverlayManager;
    }

    public void setOverlayManager(com.android.systemui.plugins.shared.LauncherOverlayManager m) {
        mOverlayManager = m;
    }

    public com.android.systemui.plugins.shared.LauncherOverlayManager getBrowserOverlayManager() {
        return mBrowserOverlayManager;
    }

    public void setBrowserOverlayManager(
            com.android.systemui.plugins.shared.LauncherOverlayManager m) {
        mBrowserOverlayManager = m;
    }

    /** Hides the assistant screen when it is the one shown. */
    public void hideAssistScreenIfShown() {
        // Only when the assistant screen is marked as shown; otherwise the overlay is left alone.
        if (mAssistScreenShown) {
            closeOverlay();
        }
    }

    /** Badge changes go to the assistant screen only while one is attached. */
    public boolean isAcceptNotifyAssistScreenBadgeChange() {
        // Only the LauncherCallbacksImp overlay accepts badge changes; the default empty overlay
        // and any other kind refuse them.
        return mOverlayManager instanceof com.android.launcher.LauncherCallbacksImp;
    }

    /** Whether the assistant screen (left of the first page) is shown. */
    public boolean isAssistScreenShown() {
        return mAssistScreenShown;
    }

    public void setAssistScreenShown(boolean shown) {
        mAssistScreenShown = shown;
    }

    public boolean isAssistantScreenVisible() {
        return mAssistantScreenVisible;
    }

    public void setAssistantScreenVisible(boolean visible) {
        mAssistantScreenVisible = visible;
    }

    public boolean isBrowserNewsVisible() {
        return mBrowserNewsVisible;
    }

    public void setBrowserNewsVisible(boolean visible) {
        mBrowserNewsVisible = visible;
    }

    /** Whether the user is scrolling between the workspace and an overlay. */
    public boolean isOverlayScrolling() {
        return mOverlayScrolling;
    }

    public void setOverlayScrolling(boolean scrolling) {
        mOverlayScrolling = scrolling;
    }

    public boolean getIsBracketSpaceRunning() {
        return mIsBracketSpaceRunning;
    }

    public void setIsBracketSpaceRunning(boolean running) {
        mIsBracketSpaceRunning = running;
    }

    // ----- Navigation and taskbar -----

    public boolean isThreeButtonNav() {
        // Reads the current navigation mode on every call, so a mode change is seen at once.
        return com.android.launcher3.util.DisplayController.getNavigationMode(this)
                == com.android.launcher3.util.DisplayController.NavigationMode.THREE_BUTTONS;
    }

    public boolean isTransientTaskbar() {
        return com.android.launcher3.util.DisplayController.isTransientTaskbar(this);
    }

    private com.android.launcher3.taskbar.TaskbarProfile mTaskbarProfile;

    public com.android.launcher3.taskbar.TaskbarProfile getTaskbarProfile() {
        if (mTaskbarProfile == null) {
            // Made on first request with this activity and kept afterwards.
            mTaskbarProfile = new com.android.launcher3.taskbar.TaskbarProfile(this);
        }
        return mTaskbarProfile;
    }

    // ----- Other parts -----

    private com.android.launcher3.card.CardBackgroundBlurManager mCardBlurManager;
    private com.oplus.quickstep.integration.ui.IntegrationUIManager mIntegrationUIManager;
    private com.oplus.quickstep.taskviewremoteanim.TaskViewManager mTaskViewManager;
    private com.android.launcher3.stack.view.StackHolder mStackHolder;
    protected RecentContainerView mRecentContainer;
    protected FloatingIconViewContainer mFloatingIconContainer;
    protected com.android.launcher.OplusDropTargetBar mDropTargetBar;
    protected com.android.quickstep.views.OplusPanoramaLayout mOplusPanoramaLayout;

    public com.android.launcher3.card.CardBackgroundBlurManager getCardBlurManager() {
        if (mCardBlurManager == null) {
            mCardBlurManager = new com.android.launcher3.card.CardBackgroundBlurManager(this);
        }
        return mCardBlurManager;
    }

    public com.oplus.quickstep.integration.ui.IntegrationUIManager getIntegrationUIManager() {
        if (mIntegrationUIManager == null) {
            // The manager is given the main executor along with the launcher.
            mIntegrationUIManager = new com.oplus.quickstep.integration.ui.IntegrationUIManager(
                    cast(this), com.android.launcher3.util.Executors.MAIN_EXECUTOR);
        }
        return mIntegrationUIManager;
    }

    public com.oplus.quickstep.taskviewremoteanim.TaskViewManager getTaskViewManager() {
        if (mTaskViewManager == null) {
            // The task id is read once, when the manager is first made, and is not updated
            // afterwards.
            mTaskViewManager = new com.oplus.quickstep.taskviewremoteanim.TaskViewManager(cast(this),
                    getTaskId());
        }
        return mTaskViewManager;
    }

    /** The popups of the launcher (menus and prompts over it). */
    public PopupWindows devicePerm() {
        // Each call returns a new small wrapper around this launcher; nothing is cached.
        return new PopupWindows(this);
    }

    /** Closes the popups that stand over a launcher. */
    public static final class PopupWindows {
        private final Launcher mLauncher;

        PopupWindows(Launcher launcher) {
            mLauncher = launcher;
        }

        public void closeAllPopupWindow() {
            // Closes every open floating view of the launcher, folders and popups alike, with
            // false as the second argument.
            AbstractFloatingView.closeAllOpenViews(mLauncher, false);
        }
    }

    public com.android.launcher3.stack.view.StackHolder getStackHolder() {
        if (mStackHolder == null) {
            mStackHolder = new com.android.launcher3.stack.view.StackHolder();
        }
        return mStackHolder;
    }

    public RecentContainerView getRecentContainer() {
        return mRecentContainer;
    }

    public FloatingIconViewContainer getFloatingIconContainer() {
        return mFloatingIconContainer;
    }

    public com.android.launcher.OplusDropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    /** The panorama layout of recents, which the recent container inflates when first asked. */
    public com.android.quickstep.views.OplusPanoramaLayout getOplusPanoramaLayout() {
        // Cached once found. While the recent container is unset, null is returned and the lookup
        // is tried again on the next call.
        if (mOplusPanoramaLayout == null && mRecentContainer != null) {
            mOplusPanoramaLayout = mRecentContainer.getMOplusPanoramaLayout();
        }
        return mOplusPanoramaLayout;
    }

    // ----- Items -----

    /** Removes the home screen widget of the id, view and database row; whether there was one. */
    @Override
    public boolean removeAppWidgetById(int appWidgetId, String reason) {
        // Without a workspace there is nothing to search, so the result is false.
        if (mWorkspace == null) {
            return false;
        }
        View[] found = new View[1];
        // The lambda returns true on the first match, which ends the search. The one-element array
        // carries the found view out of the lambda, because a captured local must be effectively
        // final.
        mWorkspace.mapOverItems((info, v) -> {
            if (info instanceof com.android.launcher3.model.data.LauncherAppWidgetInfo
                    && ((com.android.launcher3.model.data.LauncherAppWidgetInfo) info).appWidgetId
                    == appWidgetId) {
                found[0] = v;
                return true;
            }
            return false;
        });
        // The found view's tag is taken as the item, and both the view and its database row are
        // removed. When no widget has that id, the result is false.
        return found[0] != null && removeItem(found[0], (ItemInfo) found[0].getTag(), true, reason);
    }

    /**
     * Removes the item's view from its parent and, when asked, the item from the database.
     * @return whether the item was removed
     */
    public boolean removeItem(View v, ItemInfo itemInfo, boolean deleteFromDb) {
        // Uses the reason "removeItem", removes the view without animation, and runs no callback.
        return removeItem(v, itemInfo, deleteFromDb, true, false, "removeItem", null, null);
    }

    public boolean removeItem(View v, ItemInfo itemInfo, boolean deleteFromDb, String reason) {
        return removeItem(v, itemInfo, deleteFromDb, true, false, reason, null, null);
    }

    /**
     * Removes the item's view and, when asked, the item (and a folder's contents) from the
     * database; {@code onRemoved} runs once it is gone.
     */
    public boolean removeItem(View v, ItemInfo itemInfo, boolean deleteFromDb,
            boolean removeView, boolean animate, String reason, String callers) {
        return removeItem(v, itemInfo, deleteFromDb, removeView, animate, reason, callers, null);
    }

    /**
     * As above; {@code reason} and {@code callers} (the caller stack) name the delete in the
     * database log, either may be null.
     */
    public boolean removeItem(View v, ItemInfo itemInfo, boolean deleteFromDb,
            boolean removeView, boolean animate, String reason, String callers,
            Runnable onRemoved) {
        // A null reason falls back to callers, so either one can name the delete.
        if (reason == null) {
            reason = callers;
        }
        // The only false return. Every other path returns true, even when neither a view nor a row
        // was touched.
        if (itemInfo == null) {
            return false;
        }
        // Marked only when the row is deleted, and before the view is detached below, so that
        // detach ends the subscription. A card view removed but kept in the database stays
        // subscribed.
        if (deleteFromDb && v instanceof com.oplus.card.manager.domain.ICardView) {
            // A deleted card unsubscribes from its card service once its view is gone.
            ((com.oplus.card.manager.domain.ICardView) v).markUnsubscribedOnDetach();
        }
        // removeWorkspaceItem runs first so the cells are freed. The parent is checked again
        // afterwards because that call may already have detached the view.
        if (removeView && v != null && v.getParent() instanceof ViewGroup) {
            // A home or dock item frees its cells with it
            getWorkspace().removeWorkspaceItem(v);
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        if (deleteFromDb) {
            // Group items (IGroupInfo) are deleted together with their contents. Any other item
            // loses only its own row, logged with the reason.
            if (itemInfo instanceof com.android.launcher3.stack.mode.IGroupInfo) {
                getModelWriter().deleteGroupAndContentsFromDatabase(
                        (com.android.launcher3.stack.mode.IGroupInfo) itemInfo);
            } else {
                getModelWriter().deleteItemFromDatabase(itemInfo, reason);
            }
        }
        // Runs on the calling thread right after the steps above, whether or not a view or a row
        // was removed.
        if (onRemoved != null) {
            onRemoved.run();
        }
        return true;
    }

    /** Reads the device profile again (after the grid or the window changed). */
    public void initDeviceProfile(InvariantDeviceProfile idp) {
        DeviceProfile dp = idp.getDeviceProfile(this);
        // A null profile keeps the previous one, so mDeviceProfile is not cleared by a failed
        // read.
        if (dp != null) {
            mDeviceProfile = dp;
        }
    }

    /** Reads the device profile again and tells its listeners. */
    public void updateDeviceProfile() {
        initDeviceProfile(LauncherAppState.getIDP(this));
        // Listeners are told after mDeviceProfile is set, so they read the new profile.
        dispatchDeviceProfileChanged();
    }


    protected com.android.launcher3.OplusLauncherAppWidgetHost mAppWidgetHost;

    /** The host of the home screen's widgets, made on first use. */
    public com.android.launcher3.OplusLauncherAppWidgetHost getAppWidgetHost() {
        if (mAppWidgetHost == null) {
            // Made on first request with this activity; onStart and onStop use the same instance.
            mAppWidgetHost = new com.android.launcher3.OplusLauncherAppWidgetHost(this);
        }
        return mAppWidgetHost;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widgets are updated while the home screen can be seen.
        try {
            // Listening starts in onStart and stops in onStop, so widgets get updates only while
            // the activity is started. A failure is logged and the launcher keeps running.
            getAppWidgetHost().startListening();
        } catch (RuntimeException e) {
            android.util.Log.w("Launcher", "widget host cannot listen: " + e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Same failure handling as in onStart: logged and not rethrown.
            getAppWidgetHost().stopListening();
        } catch (RuntimeException e) {
            android.util.Log.w("Launcher", "widget host cannot stop listening: " + e);
        }
    }

    private com.android.launcher3.dragndrop.OverWindowDragHandler mDragEventHandler;
    private com.android.launcher.batchdrag.BatchDragViewManager mBatchDragViewManager;
    private android.widget.FrameLayout mTaskViewContainer;
    private boolean mIsFromApp;

    /** Handles drags that come from over the launcher's window (another app's window). */
    public com.android.launcher3.dragndrop.OverWindowDragHandler getDragEventHandler() {
        if (mDragEventHandler == null) {
            // Made on first request from this activity and kept for later drags.
            mDragEventHandler = new com.android.launcher3.dragndrop.OverWindowDragHandler(
                    (com.android.launcher.Launcher) this);
        }
        return mDragEventHandler;
    }

    /** The selection of several home screen items dragged together (made once the workspace is found). */
    public com.android.launcher.batchdrag.BatchDragViewManager getBatchDragViewManager() {
        // Set in setupViews once the workspace has been found, and null before that.
        return mBatchDragViewManager;
    }

    /** The full-screen frame over the drag layer that task views opened from the home screen go in. */
    public android.view.ViewGroup getTaskViewContainer() {
        if (mTaskViewContainer == null) {
            // The frame is created and, when the drag layer exists, added to it filling its whole
            // area, once. Later calls return the same frame.
            mTaskViewContainer = new android.widget.FrameLayout(this);
            if (mDragLayer != null) {
                mDragLayer.addView(mTaskViewContainer, new android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return mTaskViewContainer;
    }

    /** Whether the home screen was opened from an app (so back goes back to it). */
    public boolean isFromApp() {
        return mIsFromApp;
    }

    public void setFromApp(boolean fromApp) {
        mIsFromApp = fromApp;
    }

    /** A new, empty shortcut icon view for {@code parent}; bind it with initShortcutView. */
    public BubbleTextView createShortcutView(android.view.ViewGroup parent) {
        // Uses the parent's context when one is given; with no parent, it uses the launcher
        // itself.
        return new OplusBubbleTextView(parent != null ? parent.getContext() : this);
    }

    /** Shows {@code info} in the shortcut icon view; clicks and long presses act on it. */
    public void initShortcutView(BubbleTextView view,
            com.android.launcher3.model.data.WorkspaceItemInfo info, android.view.ViewGroup parent,
            boolean promiseStateChanged) {
        // promiseStateChanged is passed through to applyFromWorkspaceItem, and the view gets the
        // shared workspace click and long-press handlers.
        view.applyFromWorkspaceItem(info, promiseStateChanged, false);
        view.setOnClickListener(com.android.launcher3.touch.ItemClickHandler.INSTANCE);
        view.setOnLongClickListener(
                com.android.launcher3.touch.ItemLongClickListener.INSTANCE_WORKSPACE);
    }

    /** A new, empty widget host view, of the host's kind; bind it with initAppWidgetView. */
    public com.android.launcher3.widget.LauncherAppWidgetHostView inflateAppWidgetView() {
        // Each call returns a new, unbound view; nothing is reused.
        return new com.android.launcher3.widget.CustomLauncherAppWidgetHostView(this);
    }

    /** Shows the widget of {@code info} from {@code providerInfo} in the host view. */
    public void initAppWidgetView(com.android.launcher3.widget.LauncherAppWidgetHostView view,
            com.android.launcher3.model.data.LauncherAppWidgetInfo info,
            com.android.launcher3.widget.LauncherAppWidgetProviderInfo providerInfo) {
        // The item is set as the tag so the view can be mapped back to it later, as
        // removeAppWidgetById and updateItemLocationsInDatabase do.
        view.setAppWidget(info.appWidgetId, providerInfo);
        view.setTag(info);
    }

    /** Makes the icon view of {@code info} for {@code parent}; clicks and long presses act on it. */
    public android.view.View createShortcut(android.view.ViewGroup parent,
            com.android.launcher3.model.data.WorkspaceItemInfo info) {
        // Same view and handlers as createShortcutView plus initShortcutView, done in one step
        // with promiseStateChanged false.
        OplusBubbleTextView icon = new OplusBubbleTextView(
                parent != null ? parent.getContext() : this);
        icon.applyFromWorkspaceItem(info, false, false);
        icon.setOnClickListener(com.android.launcher3.touch.ItemClickHandler.INSTANCE);
        icon.setOnLongClickListener(
                com.android.launcher3.touch.ItemLongClickListener.INSTANCE_WORKSPACE);
        return icon;
    }

    private final java.util.ArrayList<Runnable> mOplusOnResumeCallbacks = new java.util.ArrayList<>();
    private boolean mIsOpenFromHomeAnimating;

    /** Runs {@code callback} once, the next time the launcher is resumed. */
    public void addOplusOnResumeCallback(Runnable callback) {
        // Null and a callback already waiting (by equals) are ignored, so one callback runs at
        // most once per resume.
        if (callback != null && !mOplusOnResumeCallbacks.contains(callback)) {
            mOplusOnResumeCallbacks.add(callback);
        }
    }

    public void removeOplusOnResumeCallback(Runnable callback) {
        // Removing a callback that is not waiting does nothing.
        mOplusOnResumeCallbacks.remove(callback);
    }

    /** Drops every callback that waits for the next resume. */
    public void clearOplusOnResumeCallback() {
        mOplusOnResumeCallbacks.clear();
    }

    /** Goes back from the current state, as the back key does. */
    public void onStateBack() {
        getStateManager().getState().onBackPressed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting is read again on each resume, so code elsewhere sees the value as of the
        // last resume.
        IS_POWER_SAVE_MODE = android.provider.Settings.System.getInt(getContentResolver(),
                SUPER_POWER_MODE_SETTING, 0) == 1;
        if (!mOplusOnResumeCallbacks.isEmpty()) {
            // The list is copied and cleared first, so a callback that adds itself again waits for
            // the next resume instead of running in a loop.
            java.util.ArrayList<Runnable> callbacks = new java.util.ArrayList<>(mOplusOnResumeCallbacks);
            mOplusOnResumeCallbacks.clear();
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    /** Whether the launcher can be seen (started and not forced invisible). */
    public boolean isActivityVisible() {
        // Both started and no force-invisible bit set; a started launcher hidden by an app
        // transition counts as not visible.
        return isStarted() && !isForceInvisible();
    }

    /** Whether an app opening from the home screen is being animated. */
    public boolean isOpenFromHomeAnimating() {
        return mIsOpenFromHomeAnimating;
    }

    public void setOpenFromHomeAnimating(boolean animating) {
        mIsOpenFromHomeAnimating = animating;
    }

    /** Makes the view of the widget {@code info} through the widget host, tagged with the item. */
    public android.view.View inflateAppWidget(com.android.launcher3.model.data.ItemInfo item) {
        // The cast throws ClassCastException for any item that is not a LauncherAppWidgetInfo;
        // bindItems calls this only for ITEM_TYPE_APPWIDGET items. The provider info comes from
        // the system AppWidgetManager for the stored id, and the host builds the view from it.
        com.android.launcher3.model.data.LauncherAppWidgetInfo info =
                (com.android.launcher3.model.data.LauncherAppWidgetInfo) item;
        android.appwidget.AppWidgetProviderInfo providerInfo =
                android.appwidget.AppWidgetManager.getInstance(this)
                        .getAppWidgetInfo(info.appWidgetId);
        android.appwidget.AppWidgetHostView view =
                getAppWidgetHost().createView(this, info.appWidgetId, providerInfo);
        view.setTag(info);
        return view;
    }

    private com.android.launcher3.widget.WidgetManagerHelper mAppWidgetManager;

    /** The launcher's access to the widget service (binding ids, provider infos). */
    public com.android.launcher3.widget.WidgetManagerHelper getAppWidgetManager() {
        // Made on first request; getWidgetManagerHelper returns this same instance.
        if (mAppWidgetManager == null) {
            mAppWidgetManager = new com.android.launcher3.widget.WidgetManagerHelper(this);
        }
        return mAppWidgetManager;
    }
    // ----- Items added or changed outside a drop -----

    /**
     * Adds an item the way a drop would, at {@code cell} of the container and screen with the
     * given spans. {@code newItem} is the item already made from {@code info} (a card); without
     * it a widget is bound from the pending widget's provider.
     */
    public void addPendingItem(com.android.launcher3.PendingAddItemInfo info, int container,
            int screenId, int[] cell, int spanX, int spanY) {
        // Passes no ready-made item, so createItemFromPending builds one from info.
        addPendingItem(info, container, screenId, cell, spanX, spanY, null);
    }

    public void addPendingItem(com.android.launcher3.PendingAddItemInfo info, int container,
            int screenId, int[] cell, int spanX, int spanY, ItemInfo newItem) {
        // The pending info takes the target location first, so the database write below uses it. A
        // null cell keeps info's own cellX and cellY.
        info.container = container;
        info.screenId = screenId;
        if (cell != null) {
            info.cellX = cell[0];
            info.cellY = cell[1];
        }
        info.spanX = spanX;
        info.spanY = spanY;
        // The request counts as pending only while the item is being made, so isWorkspaceLocked
        // reports true during createItemFromPending and false again afterwards.
        setWaitingForResult(new PendingRequestArgs(info));
        ItemInfo item = newItem != null ? newItem : createItemFromPending(info);
        setWaitingForResult(null);
        // A card without a config, or a widget that could not be bound, yields no item. The call
        // is logged and nothing is written.
        if (item == null) {
            android.util.Log.w(TAG, "addPendingItem: nothing to add for " + info);
            return;
        }
        // The requested spans are copied onto the item, because an item made from info may carry
        // other spans.
        item.spanX = spanX;
        item.spanY = spanY;
        // The row is written before the view is bound. bindItems then adds the item with
        // animation, making its page first if needed.
        getModelWriter().addItemToDatabase(item, container, screenId, info.cellX, info.cellY);
        java.util.ArrayList<ItemInfo> items = new java.util.ArrayList<>();
        items.add(item);
        bindItems(items, true);
    }

    /**
     * Adds a widget or card from the toggle bar (or a plugin) to the current page, or, when that
     * page is full, to the first page after it with room; false when no page has room.
     */
    public boolean addWidgetFromToggleItemOps(com.android.launcher3.PendingAddItemInfo info,
            boolean isDrop, boolean fromNcPlugin) {
        OplusWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return false;
        }
        IntArray order = workspace.getScreenOrder();
        // getCurrentPage is a page index, while order holds screen ids. With screens [1, 5, 7] and
        // page index 1 showing, screens 5 and then 7 are tried. Pages before the current one are
        // never tried, and a negative current page starts at 0.
        for (int i = Math.max(0, workspace.getCurrentPage()); i < order.size(); i++) {
            if (addWidgetFromToggleItemOps(info, order.get(i), isDrop, fromNcPlugin)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the item to the first free cells of its size on the given screen. */
    public boolean addWidgetFromToggleItemOps(com.android.launcher3.PendingAddItemInfo info,
            int screenId, boolean isDrop, boolean fromNcPlugin) {
        OplusWorkspace workspace = getWorkspace();
        CellLayout layout = workspace == null ? null : workspace.getScreenWithId(screenId);
        int[] cell = new int[2];
        // findCellForSpan fills cell with a free position for the span. A missing page, or no
        // room, gives false and nothing is added.
        if (layout == null || !layout.findCellForSpan(cell, info.spanX, info.spanY)) {
            return false;
        }
        // Always a home screen item, placed at the cell just found with info's own spans.
        addPendingItem(info, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cell,
                info.spanX, info.spanY);
        return true;
    }

    /** Adds the item to the page at that index when the page has room; false when it has none. */
    public boolean findCellToAddWidget(com.android.launcher3.PendingAddItemInfo info, int pageIndex) {
        OplusWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return false;
        }
        int screenId = workspace.getScreenIdForPageIndex(pageIndex);
        // A negative screen id is taken as no page at that index, and nothing is added.
        return screenId >= 0 && addWidgetFromToggleItemOps(info, screenId, false, false);
    }

    /** Leaves the toggle bar (widget and arrange bar) state for the home screen. */
    public void backFromToggleState() {
        if (isInState(LauncherState.TOGGLE_BAR)) {
            // Only from TOGGLE_BAR; in any other state the call does nothing.
            getStateManager().goToState(LauncherState.NORMAL, true);
        }
    }

    /**
     * Adds a card of the type picked in the card store (or dragged from the assistant) where the
     * home screen has room, from the current page on; false without a config or room.
     */
    public boolean tryAddCardByStore(int cardType, android.os.Bundle metaData) {
        com.oplus.card.config.domain.model.CardConfigInfo config =
                com.oplus.card.manager.domain.CardManager.getInstance().getCardConfigInfo(cardType);
        // An unknown card type gives no config, and nothing is added.
        if (config == null) {
            return false;
        }
        // initSpans runs before the pending info is built, so the spans used to look for room are
        // set.
        config.initSpans();
        // Searches from the current page onward; pages before it are not tried.
        return addWidgetFromToggleItemOps(
                new com.android.launcher3.card.PendingAddCardInfo(config, cardType), false, false);
    }

    /** Adds a card to the first page, counted from the first screen, that has room for it. */
    public boolean addCardFromFirstScreen(com.android.launcher3.PendingAddItemInfo info,
            boolean isDrop) {
        OplusWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return false;
        }
        IntArray order = workspace.getScreenOrder();
        // Unlike the current-page variant, this starts at the first screen, so a full home screen
        // is searched from its start.
        for (int i = 0; i < order.size(); i++) {
            if (addWidgetFromToggleItemOps(info, order.get(i), isDrop, false)) {
                return true;
            }
        }
        return false;
    }

    public com.android.launcher3.card.LauncherCardHost getCardHost() {
        return com.android.launcher3.card.LauncherCardHost.getInstance();
    }

    public com.oplus.card.manager.domain.CardManager getCardManager() {
        return com.oplus.card.manager.domain.CardManager.getInstance();
    }

    /** Lets the package bind widgets without asking the user; false when that is refused. */
    public boolean grantBindAppWidgetPermission(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // The system may refuse this call with a SecurityException; it is logged and reported
            // as false.
            android.appwidget.AppWidgetManager.getInstance(this)
                    .setBindAppWidgetPermission(packageName, true);
            return true;
        } catch (SecurityException e) {
            android.util.Log.w(TAG, "grantBindAppWidgetPermission refused for " + packageName, e);
            return false;
        }
    }

    /** A card from its config, or a widget bound to a new id; null when neither can be made. */
    private ItemInfo createItemFromPending(com.android.launcher3.PendingAddItemInfo info) {
        // A card needs a config and a widget needs a provider info. Any other kind, or either one
        // without its data, gives null.
        if (info instanceof com.android.launcher3.card.PendingAddCardInfo
                && ((com.android.launcher3.card.PendingAddCardInfo) info).getCardConfigInfo()
                        != null) {
            return com.android.launcher3.card.LauncherCardInfo.newFromCardConfigInfo(
                    ((com.android.launcher3.card.PendingAddCardInfo) info).getCardConfigInfo());
        }
        if (info instanceof com.android.launcher3.widget.PendingAddWidgetInfo
                && ((com.android.launcher3.widget.PendingAddWidgetInfo) info).info != null) {
            android.appwidget.AppWidgetProviderInfo provider =
                    ((com.android.launcher3.widget.PendingAddWidgetInfo) info).info;
            // A fresh id is allocated and bound to the provider only when the system allows that
            // without asking. When it refuses, the id is deleted again so no unused id stays
            // allocated on the host.
            int appWidgetId = getAppWidgetHost().allocateAppWidgetId();
            if (getAppWidgetManager().bindAppWidgetIdIfAllowed(appWidgetId, provider.provider)) {
                return new com.android.launcher3.model.data.LauncherAppWidgetInfo(
                        appWidgetId, provider.provider);
            }
            getAppWidgetHost().deleteAppWidgetId(appWidgetId);
        }
        return null;
    }

    /**
     * Breaks a folder up: its first item takes the folder's cell, the others the free cells of
     * the same page (or hotseat) in reading order; then the folder is removed. Nothing changes
     * when the items do not all fit.
     */
    public void disbandFolder(View folderView, ItemInfo info) {
        if (!(info instanceof com.android.launcher3.model.data.FolderInfo)) {
            return;
        }
        com.android.launcher3.model.data.FolderInfo folderInfo =
                (com.android.launcher3.model.data.FolderInfo) info;
        // A snapshot of the contents, so the list used below is unaffected by changes to the
        // folder after this point.
        List<ItemInfo> items = new ArrayList<>(folderInfo.getContents());
        CellLayout layout = getCellLayout(folderInfo.container, folderInfo.screenId);
        List<int[]> cells = new ArrayList<>();
        // The folder's own cell comes first, because the folder still occupies it and so it is not
        // among the empty cells.
        cells.add(new int[] {folderInfo.cellX, folderInfo.cellY});
        // Only an OplusCellLayout reports its empty cells. Any other layout, or none, offers only
        // the folder's cell, so a folder of two or more items is then left as it is.
        if (layout instanceof OplusCellLayout) {
            for (android.graphics.Point p : ((OplusCellLayout) layout).getEmptyCells()) {
                cells.add(new int[] {p.x, p.y});
            }
        }
        // For example, four items on a page with two empty cells give three cells, so the folder
        // stays unchanged and nothing is written.
        if (items.size() > cells.size()) {
            android.util.Log.w(TAG, "disbandFolder: no room for " + items.size() + " items");
            return;
        }
        // The view is removed without touching the database. Then only the folder's own row is
        // deleted; its items are moved below, not deleted.
        removeItem(folderView, folderInfo, false, true, false, "disbandFolder", null, null);
        getModelWriter().deleteItemFromDatabase(folderInfo, "disbandFolder");
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);
            int[] cell = cells.get(i);
            // Rank orders items inside a folder; it is reset to 0 because the items now sit in
            // cells of their own.
            item.rank = 0;
            // Each item gets the folder's container and screen and the i-th cell, so the first
            // item lands where the folder was and the rest follow in the order of the cells list.
            getModelWriter().moveItemInDatabase(item, folderInfo.container, folderInfo.screenId,
                    cell[0], cell[1]);
        }
        // Binding animates the freed items in; bindItems makes their page first if it is missing.
        bindItems(items, true);
    }

    private final ItemProcessor mItemProcessor = new ItemProcessor();

    public ItemProcessor getItemProcessor() {
        return mItemProcessor;
    }

    /**
     * Whether child can skip its move animation to (cellX, cellY): while several items are
     * dragged together, the views taken along are gone and need none.
     */
    public boolean noNeedAnimateToTopLeft(View child, int cellX, int cellY) {
        // Both conditions are needed: a hidden view outside a batch drag still animates. cellX and
        // cellY do not enter the decision.
        return child.getVisibility() == View.GONE && getBatchDragViewManager().isDragging();
    }

    /** An id for a child of a cell layout, unique per container, screen and cell. */
    public static int getCellLayoutChildId(int container, int screenId, int cellX, int cellY,
            int spanX, int spanY) {
        // Each value keeps its low 8 bits in a byte of its own. Container 1, screen 2, cell (3, 4)
        // gives 0x01020304. Values outside 0 to 255 wrap into their byte, and the spans do not
        // enter the id.
        return ((container & 0xFF) << 24) | ((screenId & 0xFF) << 16) | ((cellX & 0xFF) << 8)
                | (cellY & 0xFF);
    }

    /** Tells a widget view its size range for the given span; cellLayoutName names its layout. */
    public void updateWidgetSizeRanges(View view, String cellLayoutName, int spanX, int spanY) {
        if (view instanceof android.appwidget.AppWidgetHostView) {
            // Views that are not AppWidgetHostView are ignored. cellLayoutName is not used in the
            // computation.
            com.android.launcher3.widget.util.WidgetSizes.updateWidgetSizeRanges(
                    (android.appwidget.AppWidgetHostView) view, this, spanX, spanY);
        }
    }

    /** The location {x, y} of view in the drag layer. */
    public int[] getDropTargetLayoutLocation(View view) {
        int[] loc = new int[2];
        // The array is filled by the drag layer with the view's position in its own coordinates.
        getDragLayer().getLocationInDragLayer(view, loc);
        return loc;
    }

    /** Writes the cell, span and screen of the item that view shows to the database. */
    public void updateItemLocationsInDatabase(View view) {
        // Views without an ItemInfo tag are ignored. The write uses the item's own fields, so they
        // must be updated before this call.
        if (view != null && view.getTag() instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) view.getTag();
            getModelWriter().modifyItemInDatabase(info, info.container, info.screenId,
                    info.cellX, info.cellY, info.spanX, info.spanY);
        }
    }

    /**
     * Gathers items whose rows changed outside the model and writes them together, so that the
     * model sees one consistent update.
     */
    public class ItemProcessor {
        /**
         * Guarded by the ItemProcessor's lock, which processItem and commitDeferredUpdates both
         * take.
         */
        private final ArrayList<ItemInfo> mDeferredItems = new ArrayList<>();

        public synchronized void processItem(ItemInfo info) {
            // An item already waiting (by equals) is not added twice, so it is written once per
            // commit. A null item is ignored.
            if (info != null && !mDeferredItems.contains(info)) {
                mDeferredItems.add(info);
            }
        }

        public void commitDeferredUpdates() {
            ArrayList<ItemInfo> items;
            synchronized (this) {
                // The list is copied and cleared under the lock and then written outside it, so
                // processItem callers are not held up by database writes. Items added meanwhile
                // wait for the next commit.
                items = new ArrayList<>(mDeferredItems);
                mDeferredItems.clear();
            }
            for (ItemInfo item : items) {
                getModelWriter().updateItemInDatabase(item);
            }
        }
    }

    /**
     * Asks once more before apps are uninstalled: {@code callback} hears true only when the user
     * confirmed ({@code confirmed}) and, with {@code showTip}, accepted the prompt.
     */
    public void tryToUninstallApp(boolean confirmed, boolean showTip,
            com.android.launcher.UninstallConfirmCallback callback) {
        // Without confirmation, or with confirmation but no tip wanted, the answer goes straight
        // to the callback as false or true, and no dialog is shown.
        if (!confirmed || !showTip) {
            callback.onCallback(confirmed);
            return;
        }
        // answered ensures a single callback. OK sets it before the dialog dismisses, so the
        // dismiss listener that follows adds nothing. Cancel, back or a tap outside only dismiss,
        // and the listener then reports false.
        boolean[] answered = new boolean[1];
        new android.app.AlertDialog.Builder(this)
                .setMessage(com.android.launcher.R.string.uninstall_apps_confirm_tip)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    answered[0] = true;
                    callback.onCallback(true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(d -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        callback.onCallback(false);
                    }
                })
                .show();
    }

    /** Redraws the drag layer when a home screen view gains or loses focus (its indicator). */
    public final View.OnFocusChangeListener mFocusHandler = (v, hasFocus) -> {
        // Before the drag layer is found, focus changes redraw nothing.
        if (mDragLayer != null) {
            mDragLayer.invalidate();
        }
    };

    /** The launcher extension, when the overlay manager is one (null otherwise). */
    public LauncherCallbacks getLauncherCallbacks() {
        // Null when the overlay manager is the default empty one or any other kind that does not
        // implement LauncherCallbacks.
        return mOverlayManager instanceof LauncherCallbacks
                ? (LauncherCallbacks) mOverlayManager : null;
    }

    public android.content.res.Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    /** The activity's own dump (the views and fragments), under the launcher's. */
    public void superDump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer,
            String[] args) {
        // Calls the base activity's dump directly, so a caller can print the activity's own state
        // under the launcher's dump.
        super.dump(prefix, fd, writer, args);
    }

    /** Launcher state that no other part dumps. */
    public void dumpMisc(String prefix, java.io.PrintWriter writer) {
        // Prints the loading, binding, pending-request and state fields, one per line, each after
        // the given prefix.
        writer.println(prefix + "mWorkspaceLoading=" + mWorkspaceLoading);
        writer.println(prefix + "hasFirstLoaded=" + mHasFirstLoaded);
        writer.println(prefix + "isBindingItems=" + mIsBindingItems);
        writer.println(prefix + "pendingRequestArgs=" + mPendingRequestArgs);
        writer.println(prefix + "state=" + getStateManager().getState());
    }

    /** Whether the assistant screen left of the first page may be used now. */
    public boolean isAssistScreenEnable() {
        // Only the LauncherCallbacksImp overlay can enable it, and only when that overlay agrees
        // for this launcher.
        return mOverlayManager instanceof com.android.launcher.LauncherCallbacksImp
                && ((com.android.launcher.LauncherCallbacksImp) mOverlayManager)
                        .isAssistScreenEnable(this);
    }

    /** Authority of OplusShareFileProvider, declared in the manifest. */
    private static final String SHARE_FILE_PROVIDER_AUTHORITY = "com.android.launcher.share_file_provider";

    /** Offers an app's APK file to other apps through the share chooser. */
    public void shareApkFile(java.io.File apkFile) {
        // The file must lie in a path the provider declares; FileProvider.getUriForFile throws
        // IllegalArgumentException otherwise.
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(this,
                SHARE_FILE_PROVIDER_AUTHORITY, apkFile);
        // The read grant lets the receiving app open the content URI without having file access of
        // its own.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser gets a null title, so the system shows its default one. A missing
            // chooser is logged and not rethrown.
            startActivity(Intent.createChooser(intent, null));
        } catch (android.content.ActivityNotFoundException e) {
            android.util.Log.w("Launcher", "shareApkFile: no app to share with", e);
        }
    }
}
