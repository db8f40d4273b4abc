package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.keyguardservice.ScreenLockState;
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
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.statemanager.OplusStateManager;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.util.PendingRequestArgs;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.FloatingIconViewContainer;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.oplus.card.helper.StartCardActivityHelper;
import com.oplus.quickstep.anim.LauncherContentAnimManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen activity: the workspace, hotseat, all apps and the state machine between
 * them. The parts are made when first asked for.
 */
public abstract class Launcher extends StatefulActivity<LauncherState> {

    public static final String TAG = "Launcher";

    public static final ActivityTracker<Launcher> ACTIVITY_TRACKER = new ActivityTracker<>();

    // Flags the launcher sets on itself to be treated as invisible (during an app launch...)
    public static final int INVISIBLE_BY_STATE_HANDLER = 1 << 0;
    public static final int INVISIBLE_BY_APP_TRANSITIONS = 1 << 1;
    public static final int INVISIBLE_BY_PENDING_FLAGS = 1 << 2;
    public static final int PENDING_INVISIBLE_BY_WALLPAPER_ANIMATION = 1 << 3;
    public static final int INVISIBLE_ALL = INVISIBLE_BY_STATE_HANDLER
            | INVISIBLE_BY_APP_TRANSITIONS | INVISIBLE_BY_PENDING_FLAGS
            | PENDING_INVISIBLE_BY_WALLPAPER_ANIMATION;

    protected OplusStateManager<LauncherState> mStateManager;
    protected OplusWorkspace mWorkspace;
    protected OplusHotseat mHotseat;
    protected OplusDragLayer mDragLayer;
    protected OplusLauncherAllAppsContainerView mAppsView;
    protected OplusLauncherRootView mRootView;
    protected WorkSpaceScrimView mWorkspaceScrim;

    private OplusDragController mDragController;
    private OplusAllAppsTransitionController mAllAppsController;
    private OplusDepthController mDepthController;
    private ToggleBarManager mToggleBarManager;
    private PagePreviewManager mPagePreviewManager;
    private RotationHelper mRotationHelper;
    private ModelWriter mModelWriter;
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
    private final FolderIconHolder mFolderIconHolder = new FolderIconHolder();
    private ScreenLockState mCurScreenLockState;

    private PendingRequestArgs mPendingRequestArgs;
    private int mPendingActivityRequestCode = -1;
    private int mForceInvisible;
    private boolean mWorkspaceLoading = true;
    private boolean mIsBindingItems;
    private boolean mHasFirstLoaded;
    private boolean mCreateShortcutForPopup;
    private boolean mBackToAllApps;
    private boolean mAllAppsViewInSelectState;
    private String mLauncherState = "";
    public boolean mReCreated;
    public boolean mHasRestoreGoToState;

    public static Launcher getLauncher(Context context) {
        return fromContext(context);
    }

    /** The launcher of the context, or null when the context is not in a launcher. */
    public static Launcher getLauncherOrNull(Context context) {
        try {
            BaseActivity activity = fromContext(context);
            return activity instanceof Launcher ? (Launcher) activity : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T extends Launcher> T cast(ActivityContext activityContext) {
        return (T) activityContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mStateManager = new OplusStateManager<>(this, LauncherState.NORMAL);
        super.onCreate(savedInstanceState);
        mReCreated = savedInstanceState != null;
        ACTIVITY_TRACKER.handleCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ACTIVITY_TRACKER.handleNewIntent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITY_TRACKER.onActivityDestroyed(this);
    }

    @Override
    public void onBackPressed() {
        getStateManager().getState().onBackPressed(this);
    }

    @Override
    public OplusStateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    @Override
    protected void collectStateHandlers(List<StateManager.StateHandler<LauncherState>> out) {
        out.add(getAllAppsController());
    }

    @Override
    public boolean isOplusLauncher() {
        return true;
    }

    /** Whether the state the launcher comes from (the last stable one) is {@code state}. */
    public boolean isFromState(LauncherState state) {
        return getStateManager().getLastState() == state;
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

    @Override
    public <T extends View> T getOverviewPanel() {
        return null;
    }

    /** Whether the layout is the hotseat's. */
    public boolean isHotseatLayout(View layout) {
        return mHotseat != null && layout == mHotseat;
    }

    public OplusDragController getDragController() {
        if (mDragController == null) {
            mDragController = new OplusDragController(this);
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

    public ToggleBarManager getToggleBarManager() {
        if (mToggleBarManager == null) {
            mToggleBarManager = new ToggleBarManager(this);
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

    public ModelWriter getModelWriter() {
        return mModelWriter;
    }

    public void setModelWriter(ModelWriter modelWriter) {
        mModelWriter = modelWriter;
    }

    public WorkspacePullDownDetectController getPullDownDetectController() {
        if (mPullDownDetectController == null) {
            mPullDownDetectController = new WorkspacePullDownDetectController(this);
        }
        return mPullDownDetectController;
    }

    public IconFallenStatesTouchController getIconFallenStatesTouchController() {
        if (mIconFallenStatesTouchController == null) {
            mIconFallenStatesTouchController = new IconFallenStatesTouchController(this);
        }
        return mIconFallenStatesTouchController;
    }

    public LauncherWallpaperManager getWallpaperManager() {
        if (mWallpaperManager == null) {
            mWallpaperManager = new LauncherWallpaperManager(this);
        }
        return mWallpaperManager;
    }

    public GuidePageManager getGuidePageManager() {
        if (mGuidePageManager == null) {
            mGuidePageManager = new GuidePageManager(this);
        }
        return mGuidePageManager;
    }

    public StartCardActivityHelper getStartCardActivityHelper() {
        if (mStartCardActivityHelper == null) {
            mStartCardActivityHelper = new StartCardActivityHelper(this);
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
            mAllAppsBatchDragViewManager = new AllAppsBatchDragViewManager(this, getWorkspace());
        }
        return mAllAppsBatchDragViewManager;
    }

    public AssistantDragCallBack getAssistantDragCallBack() {
        if (mAssistantDragCallBack == null) {
            mAssistantDragCallBack = new AssistantDragCallBack(this);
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
            mAreaWidgetTransformViewModel = new AreaWidgetTransformViewModel(this);
        }
        return mAreaWidgetTransformViewModel;
    }

    public AreaWidgetEditViewModel getAreaWidgetEditViewModel() {
        if (mAreaWidgetEditViewModel == null) {
            mAreaWidgetEditViewModel = new AreaWidgetEditViewModel(this);
        }
        return mAreaWidgetEditViewModel;
    }

    public FolderIconHolder getFolderIconHolder() {
        return mFolderIconHolder;
    }

    public ScreenLockState getCurScreenLockState() {
        return mCurScreenLockState;
    }

    public void setCurScreenLockState(ScreenLockState state) {
        mCurScreenLockState = state;
    }

    /** The dot (badge) of the item, or null when it has none. */
    public DotInfo getDotInfoForItem(ItemInfo info) {
        return null;
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    public void setWorkspaceLoading(boolean value) {
        mWorkspaceLoading = value;
        if (!value) {
            mHasFirstLoaded = true;
        }
    }

    public boolean isWorkspaceLocked() {
        return mWorkspaceLoading || mPendingRequestArgs != null;
    }

    public boolean hasFirstLoaded() {
        return mHasFirstLoaded;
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
        if (requestCode != -1) {
            mPendingActivityRequestCode = requestCode;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public void addForceInvisibleFlag(int flag) {
        mForceInvisible |= flag;
    }

    public void clearForceInvisibleFlag(int flag) {
        mForceInvisible &= ~flag;
    }

    @Override
    public boolean isForceInvisible() {
        return hasSomeInvisibleFlag(INVISIBLE_ALL);
    }

    public boolean hasSomeInvisibleFlag(int mask) {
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
        mLauncherState = state == null ? "" : state;
    }

    public String getLauncherState() {
        return mLauncherState;
    }

    public boolean inToggleBarArrangeState() {
        return isInState(LauncherState.TOGGLE_BAR)
                && getToggleBarManager().getTopState() instanceof ToggleBarArrangeState;
    }

    public boolean isAllAppsViewInSelectState() {
        return mAllAppsViewInSelectState;
    }

    public void setAllAppsViewInSelectState(boolean inSelectState) {
        mAllAppsViewInSelectState = inSelectState;
    }

    public void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showToastMsg(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Runs the deferred part of an activity launch, once the launcher is paused. */
    public void onDeferredActivityLaunch() {
    }

    /** The views that the drag layer shows for the cell layout of the screen. */
    public List<View> getDragViewOnCellLayout(int screenId) {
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
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return mHotseat;
        }
        return mWorkspace == null ? null : mWorkspace.getScreenWithId(screenId);
    }
}
