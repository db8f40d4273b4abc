/*
 * Drives the app drawer's multi-select mode: it enters and leaves the mode, keeps the selected-app
 * list and the icon selection marks in step, and acts on the selection through a bottom tip panel.
 * showSelectedViews turns the mode on by creating the panel, copying the initial selection and
 * refreshing the predicted-row animations, search bar and grid. The panel's uninstall path splits
 * the selection into encrypted and uninstallable apps before confirming, and its add path places
 * the apps on the workspace and jumps to a chosen page. clearSelectedViews reverses all of it. The
 * shared state is mNeedShowIconSelect plus mBatchTipButtonDialog, and a null dialog means the
 * panel must be rebuilt.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.PackageUtils;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.launcher.UninstallRemoveAppPanel;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher.views.CommonAlertView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.DrawerStatisticsManager;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid adapter for the launcher's all-apps list that adds selection handling, drawer-only item
 * counts and a fixed label color on top of the shared base adapter.
 */
public class LauncherAllAppsGridAdapter extends OplusAllAppsGridAdapter<Launcher>
{
    /**
     * Resolved once in the constructor from the drawer label color resource and applied to every
     * bound icon label.
     */
    private final int mDrawerIconTextColor;
    
    /**
     * Stays null until setSelectedContainer is called; getContainerView falls back to the apps
     * view while it is null.
     */
    protected OplusSelectedContainer mSelectedContainer = null;
    
    /**
     * Prefers an explicitly set container; while none is set it uses the apps view if that is an
     * OplusLauncherAllAppsContainerView, and otherwise returns null, so every caller must handle
     * null.
     */
    private OplusSelectedContainer getContainerView()
    {
        if (mSelectedContainer == null && (this.mActivityContext.getAppsView() instanceof OplusLauncherAllAppsContainerView))
        {
            return (OplusSelectedContainer)this.mActivityContext.getAppsView();
        }

        return mSelectedContainer;
    }
    
    public LauncherAllAppsGridAdapter(Launcher launcher, LayoutInflater layoutInflater, AlphabeticalAppsList list, BaseAdapterProvider[] adapterProviderArr)
    {
        super(launcher, layoutInflater, list, adapterProviderArr);
        // Read from resources once so binding each icon needs no lookup.
        this.mDrawerIconTextColor = launcher.getResources().getColor(R.color.drawer_icon_text_color);
    }

    //设置了选择容器
    public void setSelectedContainer(OplusSelectedContainer oplusSelectedContainer)
    {
        this.mSelectedContainer = oplusSelectedContainer;
    }


    /**
     * Entry point into select mode. It does nothing on a null list, outside the ALL_APPS state, or
     * when select mode is already on, so repeated calls never stack a second tip panel.
     */
    public void showSelectedViews(final List<AppInfo> list)
    {
        if (list == null)
        {
            LogUtils.d("AppsGridAdapter", "showSelectedViews , selectedList : null");
            return;
        }

        LogUtils.d("AppsGridAdapter", "showSelectedViews , size: " + list.size());
        Launcher mLauncher = Launcher.getLauncher(this.mActivityContext);
        if (!mLauncher.isInState(LauncherState.ALL_APPS))
        {
            LogUtils.d("AppsGridAdapter", "Launcher state is not all apps");
            return;
        }
        // The tip panel and its callbacks are built only on the first entry; later selection
        // changes reach it through updateEnableUninstallBtn.
        if (!mNeedShowIconSelect)
        {
            Launcher launcher = this.mActivityContext;
            AllAppsBatchTipView batchTipView = (AllAppsBatchTipView)CommonAlertView.createPanel(launcher, (int)launcher.getResources().getDimension(R.dimen.alert_dialog_tips_height));
            // The panel is stored before updateEnableUninstallBtn runs at the end of this branch,
            // so that call finds a non-null dialog and does not route back into this method.
            this.mBatchTipButtonDialog = batchTipView;
            batchTipView.showTipsView(new AllAppsBatchTipView.ButtonClickCallBack()
            {
                @Override
                public void onCloseButtonDialogCallBack()
                {
                    // Closing the panel leaves select mode only if it is still on.
                    if (LauncherAllAppsGridAdapter.this.isShowSelectedView())
                    {
                        LauncherAllAppsGridAdapter.this.clearSelectedViews();
                    }
                }

                @Override
                public void onUninstallButtonClick(final CommonAlertView dialog)
                {
                    // The anonymous callbacks reach private members through the static forwarding
                    // helpers below.
                    OplusSelectedContainer containerView = getContainerViewOf(LauncherAllAppsGridAdapter.this);
                    final List<AppInfo> selectedList = containerView != null ? containerView.getSelectedViewList() : null;

                    // With nothing selected the uninstall button does nothing and the panel stays
                    // open.
                    if (selectedList == null || selectedList.size() == 0)
                    {
                        return;
                    }

                    ArrayList<ItemInfoWithIcon> uninstallableList = new ArrayList<>();
                    List<ItemInfoWithIcon> encryptedList = new ArrayList<>();
                    // Apps that cannot be uninstalled are dropped. Apps that can are split by
                    // whether their package is user-encrypted, and an app with no target component
                    // counts as not encrypted.
                    for (int i = 0; i < selectedList.size(); i++)
                    {
                        AppInfo info = selectedList.get(i);
                        if (PackageUtils.isCanUninstall(info, LauncherAllAppsGridAdapter.this.mActivityContext))
                        {
                            if (info.getTargetComponent() != null && DeepProtectedAppsManager.isPackageUserEncrypted(LauncherAllAppsGridAdapter.this.mActivityContext, info.getTargetComponent().getPackageName(), info.user))
                            {
                                encryptedList.add(info);
                            }
                            else
                            {
                                uninstallableList.add(info);
                            }
                        }
                    }

                    // When every uninstallable pick is encrypted, only a hint dialog is shown, and
                    // only when the activity is the com.android.launcher.Launcher subclass;
                    // otherwise control falls through to the empty check below and returns.
                    if (LauncherAllAppsGridAdapter.this.mActivityContext instanceof com.android.launcher.Launcher && encryptedList.size() > 0 && uninstallableList.size() == 0)
                    {
                        ((com.android.launcher.Launcher) LauncherAllAppsGridAdapter.this.mActivityContext).showAppEncryptedHintDialog();
                        return;
                    }

                    if (uninstallableList.size() == 0)
                    {
                        return;
                    }

                    // Captured as final so the confirm callback can decide later whether to show
                    // the toast.
                    final boolean hasEncrypted = encryptedList.size() > 0;
                    // Only the non-encrypted apps are offered for confirmation; the encrypted ones
                    // are left out silently, apart from the toast shown on confirm.
                    new UninstallRemoveAppPanel(LauncherAllAppsGridAdapter.this.mActivityContext).showConfirmPanel(uninstallableList, null, new UninstallRemoveAppPanel.ButtonClickListener() //卸载提示弹框
                    {
                        @Override
                        public void onDialogOutsideClick()
                        {
                            // A tap outside brings the panel back only if select mode is still on;
                            // cancelling brings it back regardless.
                            if (LauncherAllAppsGridAdapter.this.mNeedShowIconSelect)
                            {
                                LauncherAllAppsGridAdapter.runBatchTipViewShow(LauncherAllAppsGridAdapter.this);
                            }
                        }

                        @Override
                        public void onNegativeButtonClick()
                        {
                            LauncherAllAppsGridAdapter.runBatchTipViewShow(LauncherAllAppsGridAdapter.this);
                        }

                        @Override
                        public void onPositiveButtonClick()
                        {
                            // After confirming, the container's selection is emptied and the page
                            // title is reset to its zero-count plural before the search bar and
                            // panel are refreshed.
                            OplusSelectedContainer containerView = getContainerViewOf(LauncherAllAppsGridAdapter.this);
                            if (containerView instanceof OplusLauncherAllAppsContainerView)
                            {
                                OplusLauncherAllAppsContainerView appsContainerView = (OplusLauncherAllAppsContainerView) containerView;
                                appsContainerView.clearSelectlist();
                                TextView secondPageTitle = (TextView) appsContainerView.findViewById(R.id.second_page_title);
                                if (secondPageTitle != null)
                                {
                                    secondPageTitle.setText(LauncherAllAppsGridAdapter.this.mActivityContext.getResources().getQuantityString(R.plurals.page_preview_title_plurals, 0, 0));
                                }
                            }
                            LauncherAllAppsGridAdapter.refreshSearchViewState(LauncherAllAppsGridAdapter.this);
                            LauncherAllAppsGridAdapter.runBatchTipViewShow(LauncherAllAppsGridAdapter.this);
                            if (hasEncrypted)
                            {
                                Launcher launcher = LauncherAllAppsGridAdapter.this.mActivityContext;
                                // A toast duration of 0 is Toast.LENGTH_SHORT; this tells the user
                                // some selected apps were skipped.
                                Toast.makeText(launcher, launcher.getString(R.string.security_dialog_title), 0).show();
                            }
                            // Rebinds every cell so the cleared selection marks disappear.
                            LauncherAllAppsGridAdapter.this.notifyDataSetChanged();
                        }
                    });
                    if (dialog != null)
                    {
                        // The tip panel closes as soon as the confirm panel opens; the callbacks
                        // above decide whether it comes back.
                        dialog.animateClose(false);
                    }
                }

                @Override
                public void onAddButtonClick(final CommonAlertView dialog)
                {
                    OplusSelectedContainer containerView = getContainerViewOf(LauncherAllAppsGridAdapter.this);
                    final List<AppInfo> selectList = containerView != null ? containerView.getSelectedViewList() : null;

                    // With nothing selected the add button does nothing.
                    if (selectList == null || selectList.size() == 0)
                    {
                        return;
                    }

                    // Pending-install entries are swapped for their installed versions first, so
                    // the workspace gets the current app records.
                    List<AppInfo> promiseSelectList = syncPromiseStateOf(LauncherAllAppsGridAdapter.this, selectList);
                    // Raw list of (AppInfo, null) pairs, in the form
                    // batchAndBindAddedWorkspaceItems accepts.
                    ArrayList appList = new ArrayList<>();

                    for (AppInfo info : promiseSelectList)
                    {
                        appList.add(Pair.create(info, null));
                    }

                    final OplusWorkspace workspace = LauncherAllAppsGridAdapter.this.mActivityContext.getWorkspace();
                    // Example: pageCount 5, more than one child, and screens with ids -201 and
                    // -200 both present gives 5 - 2 = 3 and a preferred index of 2. With no pages,
                    // Math.max keeps the index at 0 instead of -1.
                    int screenCount = workspace.getPageCount();
                    if (workspace.getChildCount() > 1)
                    {
                        int specialScreenCount = workspace.getScreenWithId(-201) != null ? 1 : 0;
                        if (workspace.getScreenWithId(-200) != null)
                        {
                            specialScreenCount++;
                        }
                        screenCount -= specialScreenCount;
                    }
                    // A one-element array so the same int can be handed to the model and read back
                    // inside the callback task.
                    final int[] preferScreenIndex = new int[]{0};
                    preferScreenIndex[0] = Math.max(0, screenCount - 1);

                    if (LogUtils.isLoggableInfo())
                    {
                        AnimSpeedLogHelper.log(new StringBuilder("onAddButtonClick: childCount=").append(workspace.getChildCount()).append(", minScreens=1, pageCount=").append(screenCount).append(", preferScreenIndex="), preferScreenIndex[0], "AppsGridAdapter");
                    }

                    // Runs after the model has bound the new items: it returns to the NORMAL
                    // state, snaps to the preferred page and records the batch-add statistic.
                    final LauncherModel.CallbackTask task = new LauncherModel.CallbackTask() //添加回调，添加完成后跳转到对应页面
                    {
                        @Override
                        public void execute(BgDataModel.Callbacks callbacks)
                        {
                            LauncherAllAppsGridAdapter.this.mActivityContext.getStateManager().goToState(LauncherState.NORMAL, true);
                            // The array element is read when the task runs, so it reflects
                            // whatever value the array holds at that moment.
                            workspace.snapToPageImmediately(preferScreenIndex[0]);
                            AppIconShortcutStatisticsManager.getInstance().statsBatchAddAppToWorkspace();
                        }
                    };

                    DrawerStatisticsManager.getInstance().addAppToDesktop();
                    LauncherAllAppsGridAdapter.this.mActivityContext.getModel().batchAndBindAddedWorkspaceItems(appList, task, preferScreenIndex);

                    // An open category folder is closed so the user lands on the workspace, not
                    // inside the folder.
                    final CategoryFolder categoryFolder = CategoryFolder.getOpen(LauncherAllAppsGridAdapter.this.mActivityContext);
                    if (categoryFolder != null)
                    {
                        categoryFolder.closeQuitAllApp(true);
                    }
                    if (dialog != null)
                    {
                        dialog.animateClose(false);
                    }
                    // Select mode is left without animating the search bar, because the launcher
                    // is already moving to the workspace.
                    if (LauncherAllAppsGridAdapter.this.isShowSelectedView())
                    {
                        LauncherAllAppsGridAdapter.runClearSelectedViews(LauncherAllAppsGridAdapter.this);
                    }
                    if (dialog != null)
                    {
                        // closeComplete comes after the selection is cleared, which follows the
                        // earlier animateClose call.
                        dialog.closeComplete();
                    }
                }
            });

            OplusSelectedContainer containerView = getContainerView();
            // The identity check skips the copy when the argument is the very list object the
            // container returns, which would otherwise be appended to itself; an empty list copies
            // nothing.
            if (list.size() > 0 && containerView != null && containerView.getSelectedViewList() != list)
            {
                containerView.getSelectedViewList().addAll(list);
            }
            // The flag is set before animatePredictedItem so the predicted items animate toward
            // the selecting target of 0.2.
            mNeedShowIconSelect = true;
            animatePredictedItem();
            updateEnableUninstallBtn(true);
            updateSearchViewState(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces, in place in the given list, each PromiseAppInfo that is still not installed with
     * the first adapter item of the same package that is installed. Entries of other types, or
     * with no match, stay as they are, and the same list object is returned. Example: a pending
     * entry for package p and adapter items [pending p, installed p] leads to the first being
     * skipped and the second written into that slot.
     */
    private List<AppInfo> syncPromiseStateIfNeeded(List<AppInfo> appInfos)
    {
        List<AdapterItem> items = getAdapterItems();
        // A null or empty selection, or an empty adapter, returns the input unchanged.
        if (appInfos != null && !appInfos.isEmpty() && items != null && !items.isEmpty())
        {
            for (int i = 0; i < appInfos.size(); i++)
            {
                AppInfo info = appInfos.get(i);
                if (info instanceof PromiseAppInfo)
                {
                    for (int j = 0; j < items.size(); j++)
                    {
                        AdapterItem item = items.get(j);
                        if (item != null)
                        {
                            AppInfo newInfo = item.itemInfo;

                            if (newInfo != null && info.componentName != null && newInfo.componentName != null && info.isNonInstalledApp() && info.componentName.getPackageName().equals(newInfo.componentName.getPackageName()))
                            {
                                // A match that is itself still pending cannot serve as a
                                // replacement, so the search goes on to later items.
                                if (newInfo.isNonInstalledApp())
                                {
                                    continue;
                                }
                                if (LogUtils.isLoggableDebug())
                                {
                                    LogUtils.d("AppsGridAdapter", "syncPromiseStateIfNeeded ,i = " + i + " ,itemInfo = " + newInfo);
                                }
                                appInfos.set(i, newInfo);
                                // The first installed match wins; later items with the same
                                // package are not looked at.
                                break;
                            }
                        }
                    }
                }
            }
            return appInfos;
        }
        LogUtils.i("AppsGridAdapter", "syncPromiseStateIfNeeded , empty list");
        return appInfos;
    }

    /**
     * Pushes the current select-mode flag to the search UI manager. It does nothing unless the
     * launcher is in ALL_APPS, the apps view is an OplusLauncherAllAppsContainerView and its
     * search manager is an OplusSearchUiManager.
     */
    private void updateSearchViewState(final boolean animate)
    {
        Context context = this.mActivityContext;
        if (context == null)
        {
            return;
        }
        if (((Launcher) context).isInState(LauncherState.ALL_APPS))
        {
            if (this.mActivityContext.getAppsView() instanceof OplusLauncherAllAppsContainerView)
            {
                OplusLauncherAllAppsContainerView oplusLauncherAllAppsContainerView = this.mActivityContext.getAppsView();
                if (oplusLauncherAllAppsContainerView != null && oplusLauncherAllAppsContainerView.getSearchUiManager() instanceof OplusSearchUiManager)
                {
                    ((OplusSearchUiManager) oplusLauncherAllAppsContainerView.getSearchUiManager()).updateNeedShowIconSelected(mNeedShowIconSelect, animate);
                }
            }
        }
    }

    /**
     * Collects the visible children whose view type is 256 or 268435456 and builds a spring
     * animation for each, with target 0.2 in select mode and 1.0 otherwise. The animations are
     * gathered in mPredictedAnimationItems, and both lists are cleared first so items from an
     * earlier call do not carry over.
     */
    private void animatePredictedItem()
    {
        final AllAppsRecyclerView activeRecyclerView = this.mActivityContext.getAppsView().getActiveRecyclerView();
        if (activeRecyclerView == null)
        {
            return;
        }
        this.mPredictedItems.clear();
        this.mPredictedAnimationItems.clear();
        for (int i = 0; i < activeRecyclerView.getChildCount(); i++)
        {
            RecyclerView.ViewHolder childViewHolder = activeRecyclerView.getChildViewHolder(activeRecyclerView.getChildAt(i));
            if (childViewHolder.getItemViewType() == 256 || childViewHolder.getItemViewType() == 268435456)
            {
                View view = childViewHolder.itemView;
                this.mPredictedItems.add(view);
            }
        }
        Iterator<View> it = this.mPredictedItems.iterator();
        while (it.hasNext())
        {
            final View next = it.next();
            final COUISpringAnimation animation = new COUISpringAnimation(next, COUIDynamicAnimation.z, this.mNeedShowIconSelect ? 0.2f : 1.0f);
            // The spring force is configured with values 0.0 and 0.2 before the end listener is
            // attached.
            COUISpringForce springForce = animation.A;
            springForce.a(0.0f);
            springForce.d(0.2f);
            animation.a((dynamicAnimation, canceled, value, velocity) ->
            {
                // Enabled state is set only when the spring finishes uncancelled; items are
                // disabled in select mode and re-enabled outside it. The inner icon view is used
                // when it is an OplusBubbleTextView, otherwise the whole cell.
                if (!canceled)
                {
                    View findViewById = next.findViewById(R.id.icon);
                    if (findViewById instanceof OplusBubbleTextView)
                    {
                        ((OplusBubbleTextView) findViewById).setEnabled(!mNeedShowIconSelect);
                    }
                    else
                    {
                        next.setEnabled(!mNeedShowIconSelect);
                    }
                }
                // Each item removes itself from mPredictedItems when its animation ends, cancelled
                // or not.
                mPredictedItems.remove(next);
            });
            this.mPredictedAnimationItems.add(animation);
        }
    }

    
    /**
     * Static forwarders that let the anonymous callbacks in showSelectedViews call the private
     * methods of a given adapter instance.
     */
    public static void runBatchTipViewShow(LauncherAllAppsGridAdapter launcherAllAppsGridAdapter)
    {
        launcherAllAppsGridAdapter.batchTipViewShow();
    }

    public static void runClearSelectedViews(LauncherAllAppsGridAdapter launcherAllAppsGridAdapter)
    {
        launcherAllAppsGridAdapter.clearSelectedViews(false);
    }

    public static OplusSelectedContainer getContainerViewOf(LauncherAllAppsGridAdapter launcherAllAppsGridAdapter)
    {
        return launcherAllAppsGridAdapter.getContainerView();
    }

    public static List syncPromiseStateOf(LauncherAllAppsGridAdapter launcherAllAppsGridAdapter, List list)
    {
        return launcherAllAppsGridAdapter.syncPromiseStateIfNeeded(list);
    }

    public static void refreshSearchViewState(LauncherAllAppsGridAdapter launcherAllAppsGridAdapter)
    {
        launcherAllAppsGridAdapter.updateSearchViewState(true);
    }


    /** Leaves select mode, animating the search bar back. */
    @Override
    public void clearSelectedViews()
    {
        clearSelectedViews(true);
    }

    /**
     * Leaves select mode in a fixed order: clear the container data and any open category folder's
     * selection, reset the flag, animate predicted items back toward 1.0, update the search bar,
     * then drop the panel reference. The null panel makes the next updateEnableUninstallBtn(true)
     * rebuild it through showSelectedViews.
     */
    private void clearSelectedViews(final boolean animate)
    {
        final OplusSelectedContainer oplusSelectedContainer = getContainerView();
        if (oplusSelectedContainer instanceof OplusLauncherAllAppsContainerView)
        {
            // Container data is cleared only when the container is the all-apps view itself.
            oplusSelectedContainer.clearSelectData();
        }
        final CategoryFolder categoryFolder = CategoryFolder.getOpen(this.mActivityContext);
        if (categoryFolder != null && categoryFolder.isOpen())
        {
            categoryFolder.clearSelectedViewsInCategoryFolder();
        }
        this.mNeedShowIconSelect = false;
        animatePredictedItem();
        updateSearchViewState(animate);
        this.mBatchTipButtonDialog = null;
        notifyDataSetChanged();
    }

    /**
     * Shows the stored panel again if there is one, then refreshes its button state.
     * updateEnableUninstallBtn(true) re-enters showSelectedViews when the panel is null.
     */
    private void batchTipViewShow()
    {
        final CommonAlertView batchTipButtonDialog = this.mBatchTipButtonDialog;
        if (batchTipButtonDialog != null)
        {
            batchTipButtonDialog.animateShow();
        }
        updateEnableUninstallBtn(true);
    }

    
    /**
     * Keeps select mode on rather than leaving it, and refreshes predicted items, the search bar
     * without animation, the cells and the panel buttons.
     */
    public void clearSelectionOnly()
    {
        mNeedShowIconSelect = true;
        animatePredictedItem();
        updateSearchViewState(false);
        notifyDataSetChanged();
        updateEnableUninstallBtn(true);
    }

    @Override
    public int getItemCount()
    {
        // The grid lists items only in drawer mode; in any other launcher mode it reports zero
        // items and so shows nothing.
        if (LauncherModeManager.getInstance().isInDrawerMode())
        {
            return super.getItemCount();
        }
        return 0;
    }


    //更新选择状态
    public void updateEnableUninstallBtn(boolean showDialog)
    {
        // An empty list stands in when there is no container, so the loop below sees no selection.
        OplusSelectedContainer containerView = getContainerView();
        List<AppInfo> arrayList = new ArrayList<>();
        if (containerView != null)
        {
            arrayList = containerView.getSelectedViewList();
        }

        //卸载弹框弹出
        if (showDialog && this.mBatchTipButtonDialog == null)
        {
            LogUtils.d("AppsGridAdapter", "updateEnableUninstallBtn , mBatchTipButtonDialog : null");
            // With showDialog set and no panel yet, this hands off to showSelectedViews with the
            // current selection and returns. That method only builds the panel in ALL_APPS while
            // select mode is off, and it calls back here once the panel exists.
            showSelectedViews(arrayList);
            return;
        }

        //弹框消失，重新弹出
        if (showDialog && !this.mBatchTipButtonDialog.isViewShow())
        {
            LogUtils.d("AppsGridAdapter", "updateEnableUninstallBtn , mBatchTipButtonDialog : close");
            this.mBatchTipButtonDialog.animateShow();
        }

        // The uninstall button is enabled if at least one selected app can be uninstalled; the
        // other flag is true when anything is selected at all.
        boolean canUninstall = false;
        Iterator<AppInfo> it = arrayList.iterator();
        while (it.hasNext())
        {
            if (PackageUtils.isCanUninstall(it.next(), this.mActivityContext))
            {
                canUninstall = true;
                break;
            }
        }

        //更改提示
        AllAppsBatchTipView allAppsBatchTipView = this.mBatchTipButtonDialog;
        if (allAppsBatchTipView != null)
        {
            allAppsBatchTipView.showEnableContainer(canUninstall, !arrayList.isEmpty());
        }
    }

    /**
     * Returns false, keeping the icon's current state, in three cases: in drawer mode when
     * entering ALL_APPS from NORMAL while not selecting and with no icon-change animation pending;
     * when a floating view of type 2097152 is on top and select mode is off; and when an
     * icon-change animation is pending on a view of type 256 or 2. Example: select mode on with no
     * animation pending gives true.
     */
    @Override
    public boolean isNeedResetIcon(BaseAllAppsAdapter.ViewHolder holder, BubbleTextView bubbleTextView)
    {
        boolean isPredictIcon = holder.getItemViewType() == 256 || holder.getItemViewType() == 2;
        boolean isNeedIconChangeAnim = bubbleTextView.getIsNeedIconChangeAnim();

        boolean isShowingView = AbstractFloatingView.getTopView(this.mActivityContext, 2097152) != null;
        boolean isSelected = mNeedShowIconSelect;
        boolean needResetIconState = isShowingView && !isSelected;

        LauncherMode curMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LauncherState tarState = this.mActivityContext.getStateManager().getState();
        LauncherState preState = this.mActivityContext.getStateManager().getLastState();
        // The drawer-entry case can only return false; otherwise control falls through to the
        // general check below.
        if (curMode == LauncherMode.Drawer && tarState == LauncherState.ALL_APPS && preState == LauncherState.NORMAL)
        {
            if (!mNeedShowIconSelect && !isNeedIconChangeAnim)
            {
                return false;
            }
        }

        if (needResetIconState || (isNeedIconChangeAnim && isPredictIcon))
        {
            return false;
        }
        return true;
    }

    /**
     * Marks a cell selected if the container reports its app as selected. Failing that, it checks
     * for a selected pending entry of the same package and user that this installed app replaces.
     */
    @Override
    public void onBindViewHolderByViewTypeNotPredictionIcon(BubbleTextView bubbleTextView, AppInfo appInfo)
    {
        if (this.mActivityContext.getAppsView() instanceof OplusLauncherAllAppsContainerView)
        {
            bubbleTextView.setTextColor(this.mDrawerIconTextColor);
            OplusSelectedContainer containerView = getContainerView();
            if (containerView != null && containerView.isAppSelected(appInfo))
            {
                bubbleTextView.setSelected(true);
            }
            else
            {
                List<AppInfo> selectedViewList = containerView != null ? containerView.getSelectedViewList() : null;
                AppInfo matchedInfo = null;
                // The scan stops at the first selected entry with no component name, so later
                // entries are not compared.
                if (!(selectedViewList == null || appInfo.componentName == null))
                {
                    Iterator<AppInfo> it = selectedViewList.iterator();
                    while (true)
                    {
                        if (!it.hasNext())
                        {
                            break;
                        }
                        AppInfo next = it.next();
                        if (next.componentName == null || appInfo.componentName == null)
                        {
                            break;
                        }
                        // A match needs the selected entry to be still pending and the bound app
                        // to be installed, with the same package and a non-null equal user.
                        if (next.isNonInstalledApp() && next.componentName.getPackageName().equals(appInfo.componentName.getPackageName()) && appInfo.user != null && appInfo.user.equals(next.user) && !appInfo.isNonInstalledApp())
                        {
                            matchedInfo = next;
                            break;
                        }
                    }
                }
                if (matchedInfo != null)
                {
                    // The pending entry is swapped for the installed one in the same position, so
                    // the selection keeps its order and later actions use the installed record.
                    int indexOf = selectedViewList.indexOf(matchedInfo);
                    selectedViewList.remove(matchedInfo);
                    selectedViewList.add(indexOf, appInfo);
                    bubbleTextView.setSelected(true);
                }
                else
                {
                    bubbleTextView.setSelected(false);
                }
            }
        }
        else
        {
            // Any other apps view gets the base class binding.
            super.onBindViewHolderByViewTypeNotPredictionIcon(bubbleTextView, appInfo);
        }
    }

    /**
     * Every icon label gets the same drawer color, whatever its state.
     */
    @Override
    public void onBindViewHolderIconColor(BubbleTextView bubbleTextView)
    {
        bubbleTextView.setTextColor(this.mDrawerIconTextColor);
    }

    /**
     * Acts only on a one-element list. If that app object backs a cell of view type 256 or 32, the
     * list is refilled with the info of a cell whose view type is neither of those and whose
     * target component has the same package and class. If no such cell exists the list is left
     * unchanged.
     */
    public void replacePredictionIcon(ArrayList<AppInfo> apps)
    {
        if (apps == null || apps.size() != 1)
        {
            return;
        }
        List<AdapterItem> adapterItemList = getAdapterItems();
        AppInfo iconInfo = apps.get(0);
        for (int i = 0; i < adapterItemList.size(); i++)
        {
            if (adapterItemList.get(i) != null)
            {
                AdapterItem temp = adapterItemList.get(i);
                int viewType = temp.viewType;
                // Matching is by object identity, not by component, so an equal but distinct
                // AppInfo does not match.
                if (adapterItemList.get(i).itemInfo == iconInfo && (viewType == 256 || viewType == 32))
                {
                    // Example: a cell of type 256 for app A, where A's component is also shown in
                    // a type-32 cell and in one other cell, ends with apps holding the info of
                    // that other cell.
                    String packageName = iconInfo.getTargetComponent().getPackageName();
                    String className = iconInfo.getTargetComponent().getClassName();
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className))
                    {
                        for (int k = 0; k < adapterItemList.size(); k++)
                        {
                            AdapterItem gridAdapter = adapterItemList.get(k);
                            if (gridAdapter != null)
                            {
                                AppInfo appInfo = gridAdapter.itemInfo;
                                if (appInfo != null && appInfo.getTargetComponent() != null && packageName.equals(gridAdapter.itemInfo.getTargetComponent().getPackageName()) && className.equals(gridAdapter.itemInfo.getTargetComponent().getClassName()) && gridAdapter.viewType != 256 && gridAdapter.viewType != 32)
                                {
                                    apps.clear();
                                    apps.add(gridAdapter.itemInfo);
                                    return;
                                }
                            }
                        }
                        // Without a replacement the outer scan goes on to any later cell holding
                        // the same object.
                        continue;
                    }
                    // An empty package or class name ends the search with the list unchanged.
                    return;
                }
            }
        }
    }
}
