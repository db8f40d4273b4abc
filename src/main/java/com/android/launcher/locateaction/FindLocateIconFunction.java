/*
 * Locates a requested app icon and draws a highlight over it. An event-bus message carries JSON
 * naming a package, class, user id and item type. The code finds the matching view on a home
 * screen page, in the hotseat-style container, inside a folder or stack, or in the all-apps
 * drawer. It snaps pages, opens groups or scrolls the list until that view is on screen, then lays
 * a bitmap copy of it on the drag layer, which fades in, scales and fades out. The static sState
 * holds START, END, CANCEL, PAUSE or STOP, and most delayed steps recheck isStart so a cancel
 * stops the chain. The listener set in onResume tears the overlay down on every state except
 * START.
 */
package com.android.launcher.locateaction;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.FeatureOption;
import com.android.common.util.OplusLauncherAnimUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.exceptionmonitor.util.ViewLostCheckHelper;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.light.AppLaunchAnimUtil;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.StackGroupStatisticsManager;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.quickstep.events.EventBus;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs as a launcher lifecycle observer. onCreate subscribes it to the event bus and fetches the
 * status bar service; onDestroy unsubscribes it and drops the launcher reference, so later
 * callbacks find mLauncher null.
 */
public class FindLocateIconFunction implements ILauncherLifecycleObserver {
    private static final int ADD_VIEW_DELAY_MILLIS = 100;
    private static final int FIND_ICON_DURATION = 3000;
    private static final int FOLDER_SNAP_TO_PAGE_DURATION = 600;
    private static final int ICON_ANIMATION_DURATION = 360;
    private static final int OPEN_FOLDER_DURATION = 300;
    private static final int WORK_SNAP_TO_PAGE_DURATION = 10;
    private final Context mContext;
    /**
     * Snapshot of the target view, taken in executeFindIcon. It sets the overlay image size, and
     * removeView recycles it and sets it to null.
     */
    private Bitmap mBitmap;
    private ComponentName mComponentName;
    /**
     * Overlay inflated by addView and attached to the drag layer. The fade animators change its
     * alpha, and removeView detaches it.
     */
    private View mFindLocateIconView;
    /**
     * Result of the workspace lookup for the current request. Null sends executeLocationIcon down
     * the drawer path.
     */
    private View mFindView;
    /**
     * The real view being highlighted. It is hidden while the overlay scales, and removeView makes
     * it visible again and clears this field.
     */
    private View mIconVIew;
    private Launcher mLauncher = null;
    private String mLocationMessage;
    private OnLocationListener onLocationListener;
    /**
     * Set when a request arrives while the launcher is not resumed. onResume runs the deferred
     * search and then clears the flag.
     */
    private boolean mIsCanLocateIcon = false;
    private StatusBarManager mStatusBarManager;
    private int mUserId;
    /**
     * True only between disableStatusBar and restoreStatusBar, so the bars are re-enabled at most
     * once for each disable.
     */
    private boolean mIsDisable;
    public static final int CANCEL = 2;
    private static final String TAG = "FindLocateIcon";
    public static final int END = 1;
    public static final int PAUSE = 3;
    public static final int START = 0;
    /**
     * Chooses how executeFindIcon places the overlay. It is true for folder and stack targets,
     * where the overlay is added at once; otherwise the add waits for getAnimDuration().
     */
    private boolean mIsFindFolder;
    /**
     * Only the first guide-page hide during a locate sets the guide manager's first-drag flag.
     */
    private boolean mIsFirstLocateAndDrag;
    public static final int STOP = 4;
    /**
     * Static, so every instance shares one state. It starts at -1, which matches none of the state
     * constants.
     */
    public static int sState = -1;
    public static final String METHOD_ON_OVERVIEW_TOGGLE_PRESSED = "onOverviewTogglePressed";

    /**
     * Receives START and each later state. The one set in onResume starts teardown for any value
     * except START.
     */
    public interface OnLocationListener {
        void onLocateStateChange(int locationState);
    }

    /**
     * Keeps the application context for inflating and resources; the launcher reference stays
     * until onDestroy.
     */
    public FindLocateIconFunction(Launcher launcher) {
        this.mIsFirstLocateAndDrag = true;
        this.mIsDisable = false;
        this.mIsFindFolder = false;
        this.mContext = launcher.getApplicationContext();
        this.mLauncher = launcher;
    }

    /**
     * Builds the overlay over iconView. It needs an ItemInfo tag and a bitmap; if either is
     * missing it logs and returns without cancelling. The image is sized to the bitmap and placed
     * using getFindViewRect. For example, an LTR view at left 120 and top 400 with a 96x96 bitmap
     * gets a 96x96 image with start margin 120 and top margin 400.
     */
    private void addView(View iconView) {
        if (iconView.getTag() == null) {
            LogUtils.i(TAG, "iconView.getTag()  is  null");
            return;
        }
        if (this.mBitmap == null) {
            LogUtils.i(TAG, "bitmap  is  null");
            return;
        }
        ItemInfo itemInfo = (ItemInfo) iconView.getTag();
        // Statistics receive the item before any view work, so they are recorded even if the
        // overlay is never shown.
        AppIconShortcutStatisticsManager.getInstance().setLocateInformation(itemInfo);
        ViewGroup dragLayer = this.mLauncher == null ? null : this.mLauncher.getDragLayer();
        if (dragLayer != null) {
            // Inflated without attaching, so layout params can be set first; the view is added to
            // the drag layer only after the image is configured.
            View locateIconView = LayoutInflater.from(this.mContext).inflate(R.layout.launcher_find_locate_icon, dragLayer, false);
            this.mFindLocateIconView = locateIconView;
            ImageView imageView = (ImageView) locateIconView.findViewById(R.id.locate_icon);
            Rect findViewRect = getFindViewRect(iconView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mBitmap.getWidth(), this.mBitmap.getHeight());
            layoutParams.topMargin = findViewRect.top;
            if (Utilities.isRtl(this.mContext.getResources())) {
                // In RTL the rect's right field is the gap from the screen's right edge, which
                // matches a start margin measured from the right.
                layoutParams.setMarginStart(findViewRect.right);
            } else {
                layoutParams.setMarginStart(findViewRect.left);
            }
            if (imageView != null) {
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(this.mBitmap);
                dragLayer.addView(this.mFindLocateIconView);
                startAddViewAnimation(iconView, itemInfo, imageView);
                return;
            }
            // Layout without the locate_icon image: nothing is attached and the search is
            // cancelled.
            onCancel();
        }
    }

    /**
     * Plays the scale pulse on the overlay image. When it ends, the real view is shown again and
     * the fade-out starts. Loading happens before the state check, so a cancelled search loads the
     * resource but plays nothing.
     */
    private void animationIcon(final View iconView, ItemInfo itemInfo, View iconImageView) {
        if (iconView != null) {
            final Animation loadAnimation;
            // Item type 5 uses its own scale resource; every other type shares the locationscale
            // resource.
            if (itemInfo.itemType == 5) {
                loadAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.widget_location_scale);
            } else {
                loadAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.locationscale);
            }
            if (!isStart()) {
                return;
            }
            if (loadAnimation != null) {
                loadAnimation.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2);
                iconImageView.startAnimation(loadAnimation);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // onAddViewAnimationUpdate hid the real view when the fade-in reached full
                        // alpha; it is shown again before the overlay fades out.
                        if (iconView.getVisibility() == View.INVISIBLE) {
                            iconView.setVisibility(View.VISIBLE);
                        }
                        starRemoveViewAnimation();
                    }
                });
                return;
            }
            onCancel();
        }
    }

    /**
     * Closes the overlay panel before the search. When the light-OS option is on and the platform
     * is not at animation level 3, the panel is hidden instantly with hideOverlay(false);
     * otherwise closeAlphaOverlay is used.
     */
    private void closeAlphaOverlay() {
        com.android.launcher3.Launcher launcher = this.mLauncher;
        if (!(launcher == null || launcher.getOverlayManager() == null)) {
            if (!FeatureOption.isRLMDomesticLightOS() || PlatformLevelUtils.isAnimationLevel(3)) {
                this.mLauncher.getOverlayManager().closeAlphaOverlay();
                return;
            }
            this.mLauncher.getOverlayManager().hideOverlay(false);
        }
    }

    /**
     * Sends a back press to the integration UI manager, except while the overlay manager reports
     * the assist screen as shown.
     */
    private void closeFlexibleTaskViewIfNeed() {
        LauncherOverlayManager overlayManager;
        com.android.launcher3.Launcher launcher = this.mLauncher;
        if (launcher != null && (overlayManager = launcher.getOverlayManager()) != null && (overlayManager instanceof LauncherCallbacksImp) && ((LauncherCallbacksImp) overlayManager).isAssistScreenShown()) {
            return;
        }
        if (this.mLauncher != null && this.mLauncher.getIntegrationUIManager() != null) {
            this.mLauncher.getIntegrationUIManager().onBackPressed();
        }
    }

    /**
     * Closes any folder that is open and not destroyed. The close is posted with runOnUiThread, so
     * it may run after the rest of onBusEvent.
     */
    private void closeFolder() {
        Launcher launcher = this.mLauncher;
        if (launcher != null) {
            final Folder openFolder = AbstractFloatingView.getOpenFolder(launcher);
            if (openFolder != null && openFolder.isOpen() && !openFolder.isDestroyed()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "close folder");
                }
                this.mLauncher.runOnUiThread(new RecreateOnLauncherDestroyRunnable(openFolder, 0));
            }
        }
    }

    /**
     * Scans the drawer adapter items in order and returns the index of the first one whose
     * component and user id match the request, or -1. Items without item info or a component are
     * skipped. For example, in [header, A, target] it returns 2.
     */
    private int drawerViewItem(AllAppsRecyclerView allAppsRecyclerView) {
        List<BaseAllAppsAdapter.AdapterItem> drawerViewList = drawerViewList(allAppsRecyclerView);
        int i = 0;
        while (i < drawerViewList.size()) {
            if (drawerViewList.get(i).itemInfo == null || drawerViewList.get(i).itemInfo.componentName == null || !isComponentName(drawerViewList.get(i).itemInfo.componentName.getPackageName(), drawerViewList.get(i).itemInfo.componentName.getClassName()) || drawerViewList.get(i).itemInfo.user.getIdentifier() != this.mUserId) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    private List<BaseAllAppsAdapter.AdapterItem> drawerViewList(AllAppsRecyclerView allAppsRecyclerView) {
        return allAppsRecyclerView.getApps().getAdapterItems();
    }

    /**
     * Last step of every search path. It needs START and a non-null view; a null view cancels. The
     * view and its bitmap are stored, then the overlay is added at once for folder and stack
     * targets, or posted after getAnimDuration() for the rest.
     */
    private void executeFindIcon(final View iconView) {
        if (!isStart()) {
            return;
        }
        if (iconView != null) {
            this.mIconVIew = iconView;
            // The snapshot is taken while the view is still visible, before the fade-in hides it.
            this.mBitmap = BitmapUtils.getSoftBitmapOfView(iconView, null);
            if (this.mIsFindFolder) {
                addView(iconView);
            } else {
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        addView(iconView);
                    }
                }, getAnimDuration());
            }
        } else {
            onCancel();
        }
    }

    /**
     * Parses mLocationMessage with Gson into a list of FindItemInfo. A null or empty result does
     * nothing, with no cancel. Otherwise it finds the workspace view for the first entry and
     * routes on its container and item type.
     */
    private void executeLocationIcon() {
        List<FindItemInfo> list = (List) new Gson().fromJson(this.mLocationMessage, new TypeToken<ArrayList<FindItemInfo>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            // Only the first entry counts. Its component and user id are kept for the
            // isComponentName and user checks used by the later matchers.
            this.mComponentName = new ComponentName(list.get(0).mPackageName, list.get(0).mClassName);
            this.mUserId = list.get(0).mUserId;
            // Bus events and onResume arrive on the main thread, where the main executor runs the
            // lookup at once, so mFindView below holds the view found for this search, or null.
            Executors.MAIN_EXECUTOR.execute(() -> invokeExecuteLocationLookup(this, list));
            View view = this.mFindView;
            if (view != null) {
                if (view.getTag() != null) {
                    ItemInfo itemInfo = (ItemInfo) this.mFindView.getTag();
                    int container = itemInfo.container;
                    int itemType = itemInfo.itemType;
                    // Container -100 routes types 0, 6, 225 and 1 to a page snap, group infos to
                    // folder or stack opening, 100 to the card path and 5 to the widget path.
                    // Container -101 routes types 0, 6 and 1 to a direct lookup, groups likewise,
                    // and 202 to the drawer. Any other container, or an untagged view, does
                    // nothing.
                    if (container != -101) {
                        if (container == -100) {
                            if (itemType == 0 || itemType == 6 || itemType == 225 || itemType == 1) {
                                findWorkSpaceDeskTopView(itemInfo, -100);
                            } else if (itemInfo instanceof IGroupInfo) {
                                findWorkSpaceGroupView(itemInfo);
                            } else if (itemType == 100) {
                                findWorkSpaceDeskTopCardView(itemInfo);
                            } else if (itemType == 5) {
                                findWorkSpaceDeskTopWidgetView(itemInfo);
                            }
                        }
                    } else if (itemType == 0 || itemType == 6 || itemType == 1) {
                        findWorkSpaceDeskTopView(itemInfo, -101);
                    } else if (itemInfo instanceof IGroupInfo) {
                        findWorkSpaceGroupView(itemInfo);
                    } else if (itemType == 202) {
                        findWorkSpaceOtherView();
                    }
                }
            } else {
                // Nothing matched on the workspace, so the drawer is searched instead.
                findWorkSpaceOtherView();
            }
        }
    }

    /**
     * The index is a child index among attached rows, not an adapter position;
     * getDrawerViewPositionInVisibleRect converts between them.
     */
    private View findDrawerItemView(LinearLayoutManager linearLayoutManager, int index) {
        return linearLayoutManager.getChildAt(index);
    }

    private void findDrawerView(AllAppsRecyclerView allAppsRecyclerView, StateManager stateManager) {
        goToState(allAppsRecyclerView, stateManager);
    }

    /**
     * Page inside the folder that holds the match: the item index divided by items per page. For
     * example, index 20 with 16 per page gives page 1. A view that is not a FlexibleFolderIcon is
     * cast to FolderIcon.
     */
    private int findFolderPage(View view) {
        int findFolderPosition = findFolderPosition(folderViews(view));
        if (view instanceof FlexibleFolderIcon) {
            return findFolderPosition / ((FlexibleFolderIcon) view).getFolder().mContent.itemsPerPage();
        }
        return findFolderPosition / ((FolderIcon) view).getFolder().mContent.itemsPerPage();
    }

    /**
     * Returns the first folder entry whose target component and user id match. Type-1 entries also
     * need the app filter to allow locating that package. With no match the loop ends and 0 is
     * returned, so the first entry is used.
     */
    private int findFolderPosition(List<WorkspaceItemInfo> list) {
        OplusAppFilter newInstance = OplusAppFilter.newInstance(this.mContext);
        int position = 0;
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).getTargetComponent() != null && isComponentName(list.get(index).getTargetComponent().getPackageName(), list.get(index).getTargetComponent().getClassName()) && list.get(index).getUser().getIdentifier() == this.mUserId && (list.get(index).itemType != 1 || newInstance.isShortcutSupportLocate(list.get(index).getTargetComponent().getPackageName()))) {
                return index;
            }
        }
        return position;
    }

    /**
     * Resolves the matched entry to the view inside the opened folder. A null result makes
     * snapToFolderPage cancel.
     */
    private View findFolderPositionView(View view) {
        List<WorkspaceItemInfo> folderViews = folderViews(view);
        WorkspaceItemInfo workspaceItemInfo = folderViews.get(findFolderPosition(folderViews));
        if (view instanceof FlexibleFolderIcon) {
            return ((FlexibleFolderIcon) view).getFolder().getViewForInfo(workspaceItemInfo);
        }
        return ((FolderIcon) view).getFolder().getViewForInfo(workspaceItemInfo);
    }

    /**
     * Like findFolderPosition, but it matches the component only, with no user check, and always
     * skips type-1 entries. It returns 0 when nothing matches.
     */
    private int findStackPosition(List<ItemInfo> list) {
        int position = 0;
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).getTargetComponent() != null && isComponentName(list.get(index).getTargetComponent().getPackageName(), list.get(index).getTargetComponent().getClassName()) && list.get(index).itemType != 1) {
                return index;
            }
        }
        return position;
    }

    /**
     * Card targets go through the plain page snap and use the delayed overlay.
     */
    private void findWorkSpaceDeskTopCardView(ItemInfo itemInfo) {
        if (this.mLauncher != null) {
            this.mIsFindFolder = false;
            OplusWorkspace workspace = this.mLauncher.getWorkspace();
            if (workspace != null) {
                snapToPage(workspace, itemInfo);
            }
        }
    }

    /**
     * Container -100 snaps to the item's page first. Other containers look the view up by id
     * without snapping and cancel if it is absent.
     */
    private void findWorkSpaceDeskTopView(ItemInfo itemInfo, int container) {
        if (this.mLauncher != null) {
            this.mIsFindFolder = false;
            OplusWorkspace workspace = this.mLauncher.getWorkspace();
            if (workspace != null) {
                View findWorkspaceView;
                if (container == -100) {
                    snapToPage(workspace, itemInfo);
                } else {
                    findWorkspaceView = findWorkspaceView(workspace, itemInfo.id);
                    if (findWorkspaceView != null) {
                        executeFindIcon(findWorkspaceView);
                    } else {
                        onCancel();
                    }
                }
            }
        }
    }

    private void findWorkSpaceDeskTopWidgetView(ItemInfo itemInfo) {
        if (this.mLauncher != null) {
            this.mIsFindFolder = false;
            OplusWorkspace workspace = this.mLauncher.getWorkspace();
            if (workspace != null) {
                snapToPage(workspace, itemInfo);
            }
        }
    }

    /**
     * Folder and stack targets set mIsFindFolder, so the overlay is added as soon as the group has
     * opened and paged.
     */
    private void findWorkSpaceGroupView(ItemInfo itemInfo) {
        if (this.mLauncher != null) {
            this.mIsFindFolder = true;
            OplusWorkspace workspace = this.mLauncher.getWorkspace();
            if (workspace != null) {
                snapToPageOpenGroup(workspace, itemInfo);
            }
        }
    }

    /**
     * Drawer search, used only in drawer mode; otherwise the search is cancelled and the drag
     * layer flag cleared. With profile management or category tabs, the tabs are shown and tab 0
     * selected first, so the all-apps list is the active recycler searched.
     */
    private void findWorkSpaceOtherView() {
        this.mIsFindFolder = false;
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            if (this.mLauncher != null) {
                ActivityAllAppsContainerView appsView = this.mLauncher.getAppsView();
                if (appsView instanceof OplusLauncherAllAppsContainerView) {
                    OplusLauncherAllAppsContainerView oplusLauncherAllAppsContainerView = (OplusLauncherAllAppsContainerView) appsView;
                    if (ProvisionManager.getInstance().isProfileManage() || this.mLauncher.getAppsView().needShowCategoryTab()) {
                        oplusLauncherAllAppsContainerView.updateCategoryTabVisibility(true, false);
                        oplusLauncherAllAppsContainerView.switchToTab(0);
                    }
                }
            }
            if (!(this.mLauncher == null || this.mLauncher.getAppsView() == null || this.mLauncher.getStateManager() == null)) {
                findDrawerView(this.mLauncher.getAppsView().getActiveRecyclerView(), this.mLauncher.getStateManager());
            }
            return;
        }
        onCancel();
        setDragLayerLocationIcon(false);
    }

    /**
     * Looks up the home screen view by item id; null when it is not laid out.
     */
    private View findWorkspaceView(OplusWorkspace workspace, int itemId) {
        return WorkspaceHelper.getHomescreenIconByItemId(workspace, itemId);
    }

    private List<WorkspaceItemInfo> folderViews(View view) {
        if (view instanceof FlexibleFolderIcon) {
            return ((FlexibleFolderIcon) view).getFolder().mInfo.contents;
        }
        return ((FolderIcon) view).getFolder().mInfo.contents;
    }

    /**
     * Scales the launch animation duration by the speed factor, with a floor of 360 ms. For
     * example, 500 ms times 0.5 gives 250, so 360 is used; 500 ms times 1.0 gives 500.
     */
    private static long getAnimDuration() {
        return Math.max((long) (((float) AppLaunchAnimUtil.getAnimDuration()) * AppLaunchAnimSpeedHandler.sDurationScale), 360);
    }

    /**
     * Adapter position minus the first visible position gives the attached-child index. For
     * example, target 37 with first visible 30 gives child 7; a target above the first visible row
     * gives a negative index.
     */
    private int getDrawerViewPositionInVisibleRect(int position, LinearLayoutManager linearLayoutManager) {
        return position - linearLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * LTR uses the global visible rect, which covers only the visible part of the view. RTL uses
     * the screen location. For example, with a 1080 px screen, left 900 and width 96, the right
     * field is 84.
     */
    private Rect getFindViewRect(View view) {
        Rect rect = new Rect();
        if (Utilities.isRtl(this.mContext.getResources())) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            // In RTL the right field holds the distance from the screen's right edge
            rect.set(left, top, TaskbarUtils.getScreenWidth(this.mContext) - left - view.getWidth(), view.getHeight() + top);
        } else {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * Items of a stack view's group. It returns a new empty list when the view is not a stack or
     * its tag is not group info.
     */
    private List<ItemInfo> getStackViews(View view) {
        if (view instanceof StackGroupView) {
            Object tag = ((StackGroupView) view).getTag();
            if (tag instanceof IGroupInfo) {
                return (List<ItemInfo>) ((IGroupInfo) tag).getContents();
            }
        }
        return new ArrayList<>();
    }

    public static int getState() {
        return sState;
    }

    /**
     * Animates into all apps and starts the scroll only from the end callback, once the drawer is
     * in place.
     */
    private void goToAllApps(StateManager stateManager, final OplusAllAppsRecyclerView allAppsRecyclerView) {
        stateManager.goToState(LauncherState.ALL_APPS, true, AnimatorListeners.forEndCallback(new Runnable() {
            public void run() {
                smoothScrollToPosition(allAppsRecyclerView);
            }
        }));
    }

    /**
     * Posts the all-apps transition after 300 ms. It only runs in START with the all-apps recycler
     * subclass; any other recycler does nothing and does not cancel.
     */
    private void goToState(final AllAppsRecyclerView allAppsRecyclerView, final StateManager stateManager) {
        if (isStart() && (allAppsRecyclerView instanceof OplusAllAppsRecyclerView)) {
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> invokeGoToAllApps(this, stateManager, (OplusAllAppsRecyclerView) allAppsRecyclerView), 300);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal. mComponentName must already be set, which
     * executeLocationIcon does before any matcher runs.
     */
    private boolean isComponentName(String packageName, String className) {
        return TextUtils.equals(packageName, this.mComponentName.getPackageName()) && TextUtils.equals(className, this.mComponentName.getClassName());
    }

    private boolean isStart() {
        return getState() == 0;
    }

    /**
     * Enters START, flags the drag layer, opens a trace and notifies the listener. In three-button
     * navigation it disables the bars on the helper executor and hides the guide page. restore is
     * scheduled for getAnimDuration() plus 3000 ms, for example 360 + 3000 = 3360 ms; it resets
     * the bars and flag but not sState.
     */
    private void onStartLocateIcon() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStartLocateIcon----->cell:" + 5);
        }
        setState(0);
        setDragLayerLocationIcon(true);
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.FIND_LOCATE_ICON);
        if (this.onLocationListener != null) {
            this.onLocationListener.onLocateStateChange(0);
        }
        if (DisplayController.getNavigationMode(this.mContext) == DisplayController.NavigationMode.THREE_BUTTONS) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(this::disableStatusBar);
            setHideGuidePage();
        }
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(new Runnable() {
            public void run() {
                restore();
            }
        }, getAnimDuration() + 3000L);
    }

    /**
     * Opens the folder behind a folder icon if it is not already open, destroyed or closing. The
     * state listener is set even when the folder was already open: state 2 pages to the match, and
     * state 0 removes the listener. Nothing happens outside START or when the folder is null.
     */
    private void openFolder(final View view) {
        Folder folder;
        if (view instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
            // The focus frame flags are reset before the folder is opened.
            if (flexibleFolderIcon.getFocusFrameAnimManager() != null) {
                flexibleFolderIcon.getFocusFrameAnimManager().resetAllFlagImmediately(false);
            }
            folder = flexibleFolderIcon.getFolder();
        } else {
            folder = ((FolderIcon) view).getFolder();
        }
        if (isStart() && folder != null) {
            if (!folder.isOpen() && !folder.isDestroyed() && !folder.isAnimateClosing()) {
                folder.animateOpen();
            }
            final Folder targetFolder = folder;
            folder.setOnFolderStateChangedListener(n -> {
                if (n == 2) {
                    snapToFolderPage(view);
                } else if (n == 0) {
                    targetFolder.setOnFolderStateChangedListener(null);
                }
            });
        }
    }

    /**
     * Stack version of openFolder. It records an open-stack statistic and marks the open type as
     * FIND_LOCATION before animating. State 2 runs snapToStackPage, and state 0 removes the
     * listener.
     */
    private void openStack(final View view) {
        Stack stack = null;
        if (view instanceof StackGroupView) {
            stack = ((StackGroupView) view).getStack();
        }
        if (stack != null && isStart()) {
            if (!stack.isOpen() && !stack.isDestroyed() && !stack.isAnimateClosing()) {
                StackGroupStatisticsManager.INSTANCE.statsOpenStack(Stack.OpenStackType.FIND_LOCATION.getDescription(), StackUtils.ToggleBar.isToggleBarState());
                stack.setOpenStackType(Stack.OpenStackType.FIND_LOCATION);
                stack.animateOpen();
            }
            final Stack targetStack = stack;
            stack.setOnStackStateChangedListener(state -> {
                if (state == 2) {
                    snapToStackPage(view);
                } else if (state == 0) {
                    targetStack.setOnStackStateChangedListener(null);
                }
            });
        }
    }

    /**
     * Waits 300 ms after the page transition before opening the folder.
     */
    private void openFolderDelayed(final View view) {
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> invokeOpenFolderFromGroup(this, view), 300);
    }

    private void openStackDelayed(final View view) {
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> invokeOpenStackFromPage(this, view), 300);
    }

    /**
     * Teardown. It recycles the bitmap, detaches the overlay and shows the real view again. Each
     * step clears its field after acting, so a repeated call does not repeat that step.
     */
    private void removeView() {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.mBitmap = null;
        }
        if (!(this.mFindLocateIconView == null || this.mLauncher == null || this.mLauncher.getDragLayer() == null)) {
            this.mLauncher.getDragLayer().removeView(this.mFindLocateIconView);
            this.mFindLocateIconView = null;
        }
        if (this.mIconVIew != null) {
            this.mIconVIew.setVisibility(View.VISIBLE);
            this.mIconVIew = null;
        }
    }

    /**
     * The bars are restored on the helper executor; the drag layer flag is cleared on the calling
     * thread.
     */
    private void restore() {
        OplusExecutors.getUI_HELPER_EXECUTOR().execute(this::restoreStatusBar);
        setDragLayerLocationIcon(false);
    }

    /**
     * Only undoes a disable this object made; disable(0) clears all disable flags.
     */
    private void restoreStatusBar() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "restoreStatusBar:" + this.mIsDisable);
        }
        if (this.mIsDisable) {
            StatusBarManager statusBarManager = this.mStatusBarManager;
            if (statusBarManager != null) {
                this.mIsDisable = false;
                statusBarManager.disable(0);
            }
        }
    }

    /**
     * Sets the drag layer's isLocationIcon field. It is true from START until teardown, restore, a
     * cancel from the drawer path or a configuration change.
     */
    private void setDragLayerLocationIcon(boolean isLocationIcon) {
        com.android.launcher3.Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getDragLayer() != null) {
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder("setDragLayerLocationIcon----->isLocationIcon:");
                sb.append(isLocationIcon);
                LogUtils.d(TAG, sb.toString());
            }
            this.mLauncher.getDragLayer().isLocationIcon = isLocationIcon;
        }
    }

    /**
     * Hides a showing guide page with the "on_pause" reason. Only the first such hide sets the
     * guide manager's first-drag flag.
     */
    private void setHideGuidePage() {
        Launcher launcher = this.mLauncher;
        if (!(launcher == null || launcher.getGuidePageManager() == null || !this.mLauncher.getGuidePageManager().isGuideShowing())) {
            this.mLauncher.getGuidePageManager().hideGuidePage("on_pause");
            if (this.mIsFirstLocateAndDrag) {
                this.mIsFirstLocateAndDrag = false;
                this.mLauncher.getGuidePageManager().mIsFirstDrag = true;
            }
        }
    }

    /**
     * Leaves all apps for NORMAL without animation, so the search starts from the workspace.
     */
    private void setLauncherState() {
        StatefulActivity statefulActivity = this.mLauncher;
        if (statefulActivity != null && statefulActivity.isInState(LauncherState.ALL_APPS) && this.mLauncher.getStateManager() != null) {
            this.mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    }

    private void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }

    /**
     * Writes the static state shared by every instance; the listener is not notified from here.
     */
    public static void setState(int state) {
        sState = state;
    }

    /**
     * Brings the matched drawer row on screen and highlights it. The last visible position is read
     * before the target index is computed. With no match (-1) or a state other than START it
     * cancels or returns; other cases are split below.
     */
    private void smoothScrollToPosition(final OplusAllAppsRecyclerView allAppsRecyclerView) {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) allAppsRecyclerView.getLayoutManager();
        int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        final int drawerViewItem = drawerViewItem(allAppsRecyclerView);
        if (!isStart()) {
            return;
        }
        if (drawerViewItem > -1) {
            View findDrawerItemView;
            int bottomFadeLimit;
            // A target index above the last visible one needs a scroll. Targets above the first
            // visible row are not scrolled here; their child lookup may return null.
            if (drawerViewItem > findLastVisibleItemPosition) {
                allAppsRecyclerView.smoothScrollToPosition(drawerViewItem);
                allAppsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                        // 0 is RecyclerView's idle state, so the child lookup waits until the
                        // smooth scroll has settled.
                        if (state == 0) {
                            int visiblePosition = getDrawerViewPositionInVisibleRect(drawerViewItem, linearLayoutManager);
                            View itemView = findDrawerItemView(linearLayoutManager, visiblePosition);
                            if (itemView != null) {
                                executeFindIcon(itemView);
                            } else {
                                onCancel();
                            }
                            // This replaces the recycler's single scroll listener, then clears it,
                            // so later scrolls do not run the lookup again.
                            allAppsRecyclerView.setOnScrollListener(null);
                        }
                    }
                });
                return;
            }
            findDrawerItemView = findDrawerItemView(linearLayoutManager, getDrawerViewPositionInVisibleRect(drawerViewItem, linearLayoutManager));
            if (findDrawerItemView != null) {
                bottomFadeLimit = allAppsRecyclerView.getBottomFadeLimit(false);
                // If the row's bottom lies below the fade limit, the list is scrolled by the
                // overlap. For example, y 1800 plus height 200 against limit 1900 scrolls by 100.
                // executeFindIcon follows at once, and the overlay itself is posted later.
                float y = findDrawerItemView.getY() + ((float) findDrawerItemView.getHeight());
                float fadeLimit = (float) bottomFadeLimit;
                if (y > fadeLimit) {
                    allAppsRecyclerView.smoothScrollBy(0, (int) ((findDrawerItemView.getY() + ((float) findDrawerItemView.getHeight())) - fadeLimit));
                }
                executeFindIcon(findDrawerItemView);
                return;
            }
            onCancel();
            return;
        }
        onCancel();
    }

    /**
     * Pages the open folder to the match and then highlights it. Flexible folders snap only when
     * the target page differs from the current page, because they may already be on another page.
     * Other folders snap whenever the target page is above 0. Snaps take 600 ms, and the highlight
     * waits for the transition end callback.
     */
    private void snapToFolderPage(final View view) {
        int findFolderPage = findFolderPage(view);
        final View findFolderPositionView = findFolderPositionView(view);
        PagedView pagedView = view instanceof FlexibleFolderIcon ? ((FlexibleFolderIcon) view).getFolder().mContent : ((FolderIcon) view).getFolder().mContent;
        if (!isStart()) {
            return;
        }
        if (findFolderPositionView == null) {
            onCancel();
        } else if (view instanceof FlexibleFolderIcon) {
            if (findFolderPage > 0 || pagedView.getCurrentPage() > 0) {
                if (findFolderPage != pagedView.getCurrentPage()) {
                    pagedView.snapToPage(findFolderPage, 600);
                    pagedView.setOnPageTransitionEndCallback(() -> invokeExecuteFromFolderPage(this, findFolderPositionView));
                    return;
                }
                executeFindIcon(findFolderPositionView);
                return;
            }
            executeFindIcon(findFolderPositionView);
        } else if (findFolderPage > 0) {
            pagedView.snapToPage(findFolderPage, 600);
            pagedView.setOnPageTransitionEndCallback(() -> invokeExecuteFromFolderPage(this, findFolderPositionView));
        } else {
            executeFindIcon(findFolderPositionView);
        }
    }

    /**
     * Target view and page are resolved before the state check. The workspace snaps in 10 ms, and
     * the transition end callback highlights the view or cancels if it was null.
     */
    private void snapToPage(OplusWorkspace workspace, ItemInfo itemInfo) {
        View findWorkspaceView = findWorkspaceView(workspace, itemInfo.id);
        int pageIndexForScreenId = workspace.getPageIndexForScreenId(itemInfo.screenId);
        if (!isStart()) {
            return;
        }
        workspace.snapToPage(pageIndexForScreenId, 10);
        workspace.setOnPageTransitionEndCallback(() -> invokeSnapToPageCallback(this, findWorkspaceView));
    }

    /**
     * After the snap, a folder icon is opened and a stack view expanded, each 300 ms later. Any
     * other view gets the snap but no callback and no cancel.
     */
    private void snapToPageOpenGroup(OplusWorkspace workspace, ItemInfo itemInfo) {
        View findWorkspaceView = findWorkspaceView(workspace, itemInfo.id);
        int pageIndexForScreenId = workspace.getPageIndexForScreenId(itemInfo.screenId);
        if (!isStart()) {
            return;
        }
        workspace.snapToPage(pageIndexForScreenId, 10);
        if (findWorkspaceView instanceof FolderIcon) {
            workspace.setOnPageTransitionEndCallback(() -> invokeOpenGroupDelayed(this, (FolderIcon) findWorkspaceView));
        } else if (findWorkspaceView instanceof StackGroupView) {
            final StackGroupView stackGroupView = (StackGroupView) findWorkspaceView;
            workspace.setOnPageTransitionEndCallback(() -> openStackDelayed(stackGroupView));
        }
    }

    /**
     * Finds the matched stack item, then walks the stack's edit view to find the child whose item
     * id equals it, keeping that child in an AtomicReference. If there is no edit view or no child
     * matches, it cancels. Otherwise it scrolls the edit view to the index and highlights the
     * child.
     */
    private void snapToStackPage(final View view) {
        List<ItemInfo> stackViews = getStackViews(view);
        int findStackPosition = findStackPosition(stackViews);
        final AtomicReference atomicReference = new AtomicReference();
        final ItemInfo itemInfo = stackViews.get(findStackPosition);
        boolean hasEditView = view instanceof StackGroupView;
        if (hasEditView) {
            StackGroupView stackGroupView = (StackGroupView) view;
            hasEditView = (stackGroupView.getStack() == null || stackGroupView.getStack().getEditView() == null) ? false : true;
        }
        if (hasEditView) {
            ((StackGroupView) view).getStack().getEditView().iterateOverContainer((viewInfo, childView) -> {
                if (viewInfo.id != itemInfo.id) {
                    return false;
                }
                atomicReference.set(childView);
                return true;
            });
        }
        if (!isStart()) {
            return;
        }
        final View stackChildView = (View) atomicReference.get();
        if (!hasEditView || stackChildView == null) {
            onCancel();
            return;
        }
        ((StackGroupView) view).getStack().getEditView().scrollToPosition(findStackPosition);
        executeFindIcon(stackChildView);
    }

    /**
     * Fades the overlay from 1 to 0 over 400 ms. Reaching 0 calls onEnd, which starts teardown
     * through the listener.
     */
    private void starRemoveViewAnimation() {
        if (!(this.mFindLocateIconView == null || this.mLauncher == null || this.mLauncher.getDragLayer() == null)) {
            ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
            if (fadeOutAnimator != null) {
                fadeOutAnimator.setDuration(400);
                fadeOutAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2);
                fadeOutAnimator.addUpdateListener(animator -> invokeRemoveViewAnimationUpdate(this, animator, fadeOutAnimator));
                fadeOutAnimator.start();
                return;
            }
            onCancel();
        }
    }

    /**
     * Fades the overlay in from 0 to 1 over 400 ms. It cancels if the overlay, launcher, drag
     * layer or view is missing.
     */
    private void startAddViewAnimation(final View view, final ItemInfo itemInfo, final View iconImageView) {
        if (this.mFindLocateIconView != null && this.mLauncher != null && this.mLauncher.getDragLayer() != null && view != null) {
            ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            if (fadeInAnimator != null) {
                fadeInAnimator.setDuration(400);
                fadeInAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2);
                fadeInAnimator.addUpdateListener(animator -> invokeAddViewAnimationUpdate(this, animator, view, itemInfo, iconImageView, fadeInAnimator));
                fadeInAnimator.start();
                return;
            }
            onCancel();
        } else {
            onCancel();
        }
    }

    /**
     * Read and written under the instance lock.
     */
    public synchronized boolean isCanLocateIcon() {
        return this.mIsCanLocateIcon;
    }

    /**
     * While in START it returns false instead of the default back handling.
     */
    @Override
    public boolean onBackPressed(Launcher launcher) {
        if (isStart()) {
            return false;
        }
        return ILauncherLifecycleObserver.super.onBackPressed(launcher);
    }

    /**
     * Handles the two bus methods it knows; others are ignored. A request leaves all apps, closes
     * any folder, enters START, stores the message, closes panels and overlays, then searches now
     * if the launcher is resumed or defers to onResume. An overview toggle press cancels.
     */
    public final void onBusEvent(final LocateEvent locateEvent) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getMethod" + locateEvent.getMethod());
        }
        String method = locateEvent.getMethod();
        if (!method.equals("request_locate_item_info")) {
            if (method.equals(METHOD_ON_OVERVIEW_TOGGLE_PRESSED)) {
                onCancel();
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "locationMessage" + locateEvent.getMessage());
        }
        setLauncherState();
        closeFolder();
        onStartLocateIcon();
        // The message is stored after onStartLocateIcon and before executeLocationIcon, which
        // parses it.
        this.mLocationMessage = locateEvent.getMessage();
        closeFlexibleTaskViewIfNeed();
        closeAlphaOverlay();
        Activity activity = this.mLauncher;
        if (activity == null || !activity.isResumed()) {
            setIsCanLocateIcon(true);
        } else {
            executeLocationIcon();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        EventBus.getDefault().register(this);
        // Fetches the status bar service by its name; disableStatusBar and restoreStatusBar use
        // it.
        this.mStatusBarManager = (StatusBarManager) this.mContext.getSystemService("statusbar");
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        EventBus.getDefault().unregister(this);
        // Cleared so that later callbacks see null; the paths that use it then stop.
        this.mLauncher = null;
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        // The default handling runs first; a search still in START is then cancelled.
        ILauncherLifecycleObserver.super.onHomeKeyPressed(launcher);
        if (isStart()) {
            onCancel();
        }
    }

    /**
     * Leaving the foreground moves the state to PAUSE, which the listener treats as teardown.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        onPause();
    }

    /**
     * A configuration change cancels the search and clears the drag layer flag.
     */
    @Override
    public void onPostConfigurationChanged(Launcher launcher, Configuration configuration) {
        onCancel();
        setDragLayerLocationIcon(false);
    }

    /**
     * Runs a deferred request, clears the flag either way and replaces the listener. The deferred
     * search starts before this call sets its own listener, so a state change during it reaches
     * the listener that was already set.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        boolean isLoggableDebug = LogUtils.isLoggableDebug();
        if (isLoggableDebug) {
            LogUtils.d(TAG, "onResume mIsCanLocateIcon:" + isCanLocateIcon());
        }
        if (isCanLocateIcon()) {
            executeLocationIcon();
        }
        setIsCanLocateIcon(false);
        setOnLocationListener(new OnLocationListener() {
            public void onLocateStateChange(int locationState) {
                if (isLoggableDebug) {
                    LogUtils.d(TAG, "locationState:" + locationState);
                }
                // START only flags the drag layer. Every other state ends the trace, clears the
                // flag, restores the bars and removes the overlay.
                if (locationState == START) {
                    setDragLayerLocationIcon(true);
                    return;
                }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.FIND_LOCATE_ICON);
                setDragLayerLocationIcon(false);
                restore();
                removeView();
            }
        });
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        onStop();
    }

    public synchronized void setIsCanLocateIcon(boolean canLocateIcon) {
        this.mIsCanLocateIcon = canLocateIcon;
    }

    /**
     * Reached when the fade-out hits 0; sets END and notifies the listener.
     */
    private void onEnd() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onEnd");
        }
        setState(1);
        if (this.onLocationListener != null) {
            this.onLocationListener.onLocateStateChange(1);
        }
    }

    private void onPause() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onPause");
        }
        setState(3);
        if (this.onLocationListener != null) {
            this.onLocationListener.onLocateStateChange(3);
        }
    }

    private void onStop() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStop");
        }
        setState(4);
        if (this.onLocationListener != null) {
            this.onLocationListener.onLocateStateChange(4);
        }
    }

    /**
     * Moves to CANCEL only from START, but always notifies the listener with CANCEL, so teardown
     * runs even after END, PAUSE or STOP.
     */
    private void onCancel() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCancel");
        }
        if (isStart()) {
            setState(2);
        }
        if (this.onLocationListener != null) {
            this.onLocationListener.onLocateStateChange(2);
        }
    }

    /**
     * Applies the fade-out alpha; a missing overlay cancels. At 0 the search ends.
     */
    private void onRemoveViewAnimationUpdate(ValueAnimator valueAnimator, ValueAnimator boxAlphaAnimator) {
        if (this.mFindLocateIconView != null) {
            this.mFindLocateIconView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
        } else {
            onCancel();
        }
        if (((Float) valueAnimator.getAnimatedValue()).floatValue() == 0.0f) {
            onEnd();
        }
    }

    private void snapToPageCallback(View view) {
        if (view != null) {
            executeFindIcon(view);
        } else {
            onCancel();
        }
    }

    /**
     * Applies the fade-in alpha. At 1, and only in START, the real view is hidden so just the
     * overlay shows, and the scale pulse starts.
     */
    private void onAddViewAnimationUpdate(ValueAnimator valueAnimator, View view, ItemInfo itemInfo, View iconImageView, ValueAnimator boxAlphaAnimator2) {
        if (this.mFindLocateIconView != null) {
            this.mFindLocateIconView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
        } else {
            onCancel();
        }
        if (((Float) valueAnimator.getAnimatedValue()).floatValue() == 1.0f && isStart()) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
            animationIcon(view, itemInfo, iconImageView);
        }
    }

    /**
     * Static entry point for the fade-in update lambda; it forwards every argument unchanged.
     */
    public static void invokeAddViewAnimationUpdate(FindLocateIconFunction findLocateIconFunction, ValueAnimator valueAnimator, View view, ItemInfo itemInfo, View iconImageView, ValueAnimator boxAlphaAnimator2) {
        findLocateIconFunction.onAddViewAnimationUpdate(valueAnimator, view, itemInfo, iconImageView, boxAlphaAnimator2);
    }

    public static void invokeRemoveViewAnimationUpdate(FindLocateIconFunction findLocateIconFunction, ValueAnimator valueAnimator, ValueAnimator boxAlphaAnimator) {
        findLocateIconFunction.onRemoveViewAnimationUpdate(valueAnimator, boxAlphaAnimator);
    }

    /**
     * Closes the folder only when it reports open.
     */
    public static void closeFolderIfOpen(Folder folder) {
        if (folder.isOpen()) {
            folder.close(false);
        }
    }

    /**
     * Forwards to findDrawerItemView with the arguments reordered.
     */
    public static View findDrawerItemViewAt(int position, LinearLayoutManager layoutManager, FindLocateIconFunction findLocateIconFunction) {
        return findLocateIconFunction.findDrawerItemView(layoutManager, position);
    }

    public static int getDrawerViewPositionVisible(int position, LinearLayoutManager layoutManager, FindLocateIconFunction findLocateIconFunction) {
        return findLocateIconFunction.getDrawerViewPositionInVisibleRect(position, layoutManager);
    }

    public static void invokeAddViewDelayed(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.addView(view);
    }

    public static void invokeCancel(FindLocateIconFunction findLocateIconFunction) {
        findLocateIconFunction.onCancel();
    }

    /**
     * Forwards to disableStatusBar; the service must already be fetched in onCreate.
     */
    public static void invokeDisableStatusBar(FindLocateIconFunction findLocateIconFunction) {
        findLocateIconFunction.disableStatusBar();
    }

    // Hides the home, back and recents navigation buttons while an icon is being located
    private void disableStatusBar() {
        // The flag is set before the service call, so restoreStatusBar re-enables the bars even if
        // this disable is the only one made.
        mIsDisable = true;
        this.mStatusBarManager.disable(23068672);
    }

    /**
     * Forwards to executeFindIcon, which rechecks START.
     */
    public static void invokeExecuteFindIcon(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.executeFindIcon(view);
    }

    public static void invokeOpenFolderFromGroup(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.openFolder(view);
    }

    /**
     * Used as the page-transition callback for folder icons; it posts the 300 ms folder open.
     */
    public static void invokeOpenGroupDelayed(FindLocateIconFunction findLocateIconFunction, FolderIcon folderIcon) {
        findLocateIconFunction.openFolderDelayed(folderIcon);
    }

    public static void invokeOpenStackDelayed(FindLocateIconFunction findLocateIconFunction, StackGroupView stackGroupView) {
        findLocateIconFunction.openStackDelayed(stackGroupView);
    }

    /**
     * Runs the stack open after its 300 ms delay.
     */
    public static void invokeOpenStackFromPage(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.openStack(view);
    }

    public static void invokeRestore(FindLocateIconFunction findLocateIconFunction) {
        findLocateIconFunction.restoreStatusBar();
    }

    /**
     * Forwards to restore, which resets both the bars and the drag layer flag.
     */
    public static void invokeRestoreDelayed(FindLocateIconFunction findLocateIconFunction) {
        findLocateIconFunction.restore();
    }

    public static void invokeSmoothScrollToPosition(FindLocateIconFunction findLocateIconFunction, OplusAllAppsRecyclerView allAppsRecyclerView) {
        findLocateIconFunction.smoothScrollToPosition(allAppsRecyclerView);
    }

    public static void invokeStarRemoveAnimation(FindLocateIconFunction findLocateIconFunction) {
        findLocateIconFunction.starRemoveViewAnimation();
    }

    public static void invokeSnapToFolderIcon(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.executeFindIcon(view);
    }

    /**
     * Workspace page-transition target: it highlights the view or cancels when it is null.
     */
    public static void invokeSnapToPageCallback(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.snapToPageCallback(view);
    }

    /**
     * Runs the highlight once a folder page snap has finished.
     */
    public static void invokeExecuteFromFolderPage(FindLocateIconFunction findLocateIconFunction, View view) {
        findLocateIconFunction.executeFindIcon(view);
    }

    /**
     * Looks up the workspace view by the stored component, a UserHandle built from the stored user
     * id, and the first entry's item type. A null result sends the search to the drawer.
     */
    private void findLocateItemInWorkspace(List<FindItemInfo> list) {
        this.mFindView = ViewLostCheckHelper.locateSearchItemInWorkspace(this.mComponentName, new UserHandle(this.mUserId), list.get(0).mItemType);
    }

    /**
     * Runs the lookup on the main executor; executeLocationIcon reads mFindView right after.
     */
    public static void invokeExecuteLocationLookup(FindLocateIconFunction findLocateIconFunction, List<FindItemInfo> list) {
        findLocateIconFunction.findLocateItemInWorkspace(list);
    }

    /**
     * Starts the all-apps transition after the 300 ms delay in goToState.
     */
    public static void invokeGoToAllApps(FindLocateIconFunction findLocateIconFunction, StateManager stateManager, OplusAllAppsRecyclerView allAppsRecyclerView) {
        findLocateIconFunction.goToAllApps(stateManager, allAppsRecyclerView);
    }
}
