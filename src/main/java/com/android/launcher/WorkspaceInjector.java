/*
 * Holds helpers that the workspace calls during drag and drop, and all of them work through the
 * Launcher set by init. When a drag begins, it either opens a popup over the icon or chooses the
 * pre-drag condition that decides when the drag really starts. While an item hovers over a cell,
 * it picks the drop radius and builds the preview background shown as feedback. On drop, it
 * creates a folder or stack at the target cell, or decides whether a batch of icons joins an
 * existing folder. Several methods dereference mLauncher without a null check, so init must run
 * first.
 */
package com.android.launcher;

import static com.android.launcher3.LauncherState.ALL_APPS;
import static com.android.launcher3.LauncherState.NORMAL;
import static com.android.launcher3.LauncherState.PAGE_PREVIEW;

import android.view.View;

import com.android.common.util.FolderNameHelper;
import com.android.common.util.ToastUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.OplusPreviewBackground;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.DropToCreateUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.IDropToCreatableView;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.stack.view.StackCreator;
import com.android.launcher3.stack.view.StackGroupView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.Arrays;

import strings.MessageFormatter;

public class WorkspaceInjector {
    private static final String TAG = "WorkspaceInjector";

    /**
     * Share of the icon size used as the folder-creation radius. A 100 px icon gives a 45 px
     * radius.
     */
    public static final float MAX_DISTANCE_FOLDER_CREATION_FACTOR = 0.45f;
    /**
     * Returned as-is, not scaled by icon size, when the target is a folder with extended grids.
     */
    public static final float MAX_DISTANCE_FOR_BIG_FOLDER = 2f;
    /**
     * Share of the icon size used when the target cell can hold one more item. A 100 px icon gives
     * a 1 px radius.
     */
    public static final float MAX_DISTANCE_FOLDER_CREATION_FACTOR_BIG_ICON = 0.01f;

    private static final long LONG_CLICK_FOLDER_TIP_DELAY_TIME = 1000;
    private Launcher mLauncher;

    /**
     * Static accessor the anonymous pre-drag conditions use to read the launcher through
     * WorkspaceInjector.this.
     */
    public static Launcher getLauncher(WorkspaceInjector injector) {
        return injector.mLauncher;
    }

    /**
     * Acts only in the all-apps and normal states, and never for accessibility drags. It opens a
     * popup for the icon unless all-apps is in select state (it vibrates instead), the view is a
     * work folder, or a stack is already open for a stack item. A popup supplies the pre-drag
     * condition. Without one, group views get a condition that hides the source view once dragging
     * starts, and landscape bubble icons get one that cancels the drag.
     */
    public void beginDragSharedInject(View view, ItemInfo dragInfo, DragOptions options) {

        if (mLauncher == null) {
            LogUtils.w(TAG, "mLauncher is null!", new NullPointerException("mLauncher is null"));
            return;
        }

        Launcher launcher = mLauncher;
        if (launcher.isInState(ALL_APPS) || launcher.isInState(NORMAL)) {
            if (options.isAccessibleDrag) {
                return;
            }

            PopupContainerWithArrow popupContainer = null;
            if (launcher.isInState(ALL_APPS) && launcher.isAllAppsViewInSelectState()) {
                LogUtils.i(TAG, "no popup for all apps select state");
                VibrationUtils.vibrate(mLauncher, 69, 50);
            } else if (view instanceof FolderIcon && dragInfo != null &&
                    ProvisionManager.getInstance().isWorkFolder(launcher, dragInfo.id)){
                LogUtils.i(TAG, "no popup for work folder");
            } else if (StackUtils.Views.isStackItem(view) && AbstractFloatingView.getOpenStack(launcher) != null) {
                LogUtils.i(TAG, "no popup for open stack");
            } else {
                popupContainer = OplusPopupContainerWithArrow.showForIcon(view);
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "beginDragSharedInject : popupContainer is null = " + (popupContainer == null));
            }

            // With no popup, an item that is still installing runs the launcher-locked check,
            // which may show a toast.
            if(popupContainer == null && dragInfo != null && dragInfo.mInstallState.isInstallingState()) {
                LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher);
            }

            if (popupContainer != null) {
                // The popup's condition takes precedence and ends the method, so the group and
                // landscape branches are skipped.
                options.preDragCondition = popupContainer.createPreDragCondition(true);
                return;
            }

            // Stack edit items fall through, so this branch leaves their condition untouched.
            if (view instanceof IGroupView && !StackUtils.Views.isStackEditItem(view)) {
                IGroupView groupView = (IGroupView) view;
                options.preDragCondition = new DragOptions.PreDragCondition() {

                    @Override
                    public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                        // Once the drag starts, the source view hides. If the drag never starts,
                        // the view and its label come back. Either way the icon is shown again,
                        // undoing onPreDragStart.
                        if (dragStarted) {
                            ((View) groupView).setVisibility(View.INVISIBLE);
                        } else {
                            ((View) groupView).setVisibility(View.VISIBLE);
                            groupView.setTextVisible(true);
                        }
                        groupView.setIconVisible(true);
                    }

                    @Override
                    public void onPreDragStart(DropTarget.DragObject dragObject) {
                        ((View) groupView).setVisibility(View.VISIBLE);
                        groupView.setTextVisible(true);
                        // While the pre-drag is pending, only the icon is hidden and the label
                        // stays visible.
                        groupView.setIconVisible(false);
                    }

                    @Override
                    public boolean shouldStartDrag(double distanceDragged) {
                        // Past the threshold, a locked launcher cancels the drag and refuses it
                        // before any other check runs.
                        if (distanceDragged
                                > getLauncher(WorkspaceInjector.this).getResources().getDimensionPixelSize(
                                R.dimen.deep_shortcuts_start_drag_threshold)) {
                            if (LauncherSettingsUtils.checkLauncherLockedAndToast(
                                    getLauncher(WorkspaceInjector.this))) {
                                getLauncher(WorkspaceInjector.this).getDragController().cancelDrag();
                                return false;
                            }
                        }
                        // Next, the popup helper may veto the drag. Only then does distance
                        // decide: with a 20 px threshold, a 30 px move starts the drag and a 15 px
                        // move does not.
                        if (getLauncher(WorkspaceInjector.this) != null && !OplusPopupContainerWithArrow.shouldStartDragOrCancelDrag(getLauncher(WorkspaceInjector.this))){
                            return false;
                        }
                        return distanceDragged
                                > getLauncher(WorkspaceInjector.this).getResources().getDimensionPixelSize(
                                R.dimen.deep_shortcuts_start_drag_threshold);
                    }
                };
                return;
            }

            // Applies only when nothing has set a condition yet. This condition's shouldStartDrag
            // always cancels and returns false, so the long press never becomes a real drag.
            if (options.preDragCondition == null
                    && launcher.getDeviceProfile().config().isLandscape()
                    && view instanceof BubbleTextView) {
                options.preDragCondition = new DragOptions.PreDragCondition() {
                    @Override
                    public void onPreDragStart(DropTarget.DragObject dragObject) {
                        if (LogUtils.isLoggableDebug() && dragObject != null) {
                            LogUtils.d(TAG, String.format("[onPreDragStart]default preDragCondition,dragInfo=%s",
                                    dragObject.dragInfo));
                        }
                    }

                    @Override
                    public boolean shouldStartDrag(double distanceDragged) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "[shouldStartDrag] default preDragCondition cancelDrag");
                        }
                        Launcher launcher = getLauncher(WorkspaceInjector.this);
                        if (launcher != null) {
                            launcher.getDragController().cancelDrag();
                        }
                        return false;
                    }

                    @Override
                    public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                        if (LogUtils.isLoggableDebug() && dragObject != null) {
                            LogUtils.d(TAG, String.format("[onPreDragEnd]default preDragCondition,dragInfo=%s",
                                    dragObject.dragInfo));
                        }
                    }
                };
                return;
            }
            return;
        }
    }

    /**
     * targetCell must hold at least two entries, column then row. In page preview, a selected view
     * under the drop is first passed to the batch drag view manager's selectView.
     */
    public FlexibleFolderIcon createUserFolderIfNecessaryInject(int screen, CellLayout cellLayout, int container,
            int[] targetCell, ItemInfo targetInfo, View dropOverView, ItemInfo info, boolean paintAsPressed) {
        if (mLauncher.isInState(PAGE_PREVIEW) &&
                dropOverView instanceof ISelectable && dropOverView.isSelected()) {
            mLauncher.getBatchDragViewManager().selectView((ISelectable) dropOverView);
        }
        FlexibleFolderIcon folderIcon;
        // When both items are app shortcuts, name the new folder after their packages.
        if(info instanceof  WorkspaceItemInfo &&
                ((WorkspaceItemInfo)info).getTargetComponent() != null &&
                targetInfo instanceof WorkspaceItemInfo &&
                ((WorkspaceItemInfo)targetInfo).getTargetComponent() != null ) {
            String pkg01 = ((WorkspaceItemInfo)info).getTargetComponent().getPackageName();
            String pkg02 = ((WorkspaceItemInfo)targetInfo).getTargetComponent().getPackageName();
            String folderName = FolderNameHelper.getRecommendFolderName(this.mLauncher, pkg01, pkg02);
            folderIcon = mLauncher.addFolder(cellLayout, screen, container,
                    targetCell[0], targetCell[1], targetInfo, folderName, paintAsPressed);
        } else {
            folderIcon = mLauncher.addFolder(cellLayout, screen, container,
                    targetCell[0], targetCell[1], targetInfo, paintAsPressed);
        }
        return folderIcon;
    }

    /**
     * Runs the same page-preview selection step as folder creation, then lets StackCreator build
     * the stack at targetCell[0], targetCell[1].
     */
    public StackGroupView createUserStackIfNecessaryInject(int screen, CellLayout cellLayout, int container, int[] targetCell,
            ItemInfo targetInfo, View dropOverView, ItemInfo info) {
        if (mLauncher.isInState(PAGE_PREVIEW) && dropOverView instanceof ISelectable
                && dropOverView.isSelected()) {
            mLauncher.getBatchDragViewManager().selectView((ISelectable) dropOverView);
        }
        return StackCreator.addStack(mLauncher, cellLayout, container, screen, targetCell[0], targetCell[1], targetInfo,
                dropOverView, info, true);
    }

    /**
     * Returns the radius within which a drop creates a folder or stack. Checks run in order: a
     * drop that creates or joins a stack gets 5000, far above the icon-scaled values; a flexible
     * folder with extended grids gets 2; anything else gets the icon size times a factor.
     */
    public float getMaxDistanceForFolderCreation(ItemInfo info, CellLayout cellLayout, int[] targetCell) {
        ItemInfo dragInfo = DropToCreateUtils.getDragInfo(mLauncher, info);
        View dropOverView = DropToCreateUtils.getDropOverView(mLauncher, cellLayout, targetCell);
        boolean isCreateOrAddStack = DropToCreateUtils.isCreateOrAddStack(dragInfo, dropOverView, false);
        int[] createSpanXY = DropToCreateUtils.getCreateSpanXY(dropOverView);
        // Logs only when debug logging is enabled, and then either with stack debugging on or when
        // the drag info or drop view lookup returned null.
        if ((LogUtilsConfig.DEBUG_STACK || dragInfo == null || dropOverView == null)
                && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getMaxDistanceForFolderCreation mTargetCell:" + Arrays.toString(targetCell)
                    + ", isCreateOrAddStack:" + isCreateOrAddStack + ", createSpanXY:" + createSpanXY[0] + "x"
                    + createSpanXY[1]+ ", dragInfo:" + dragInfo+ ", dropOverView:" + dropOverView);
        }
        // Stack creation is checked first, so it wins even when the target is a big folder.
        if (isCreateOrAddStack) {
            return 5000;
        }

        // if flexible big folder, there is bigger margin(regards as big value here).
        if (dropOverView instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) dropOverView;
            if (flexibleFolderIcon.getFolderInfo().hasExtendedGrids()) {
                return MAX_DISTANCE_FOR_BIG_FOLDER;
            }
        }

        // if cell can place one more item, there is bigger margin(regards as big value here).
        return IAreaWidget.hasOneMoreGrids(dropOverView) ?
                mLauncher.getDeviceProfile().icon().getIconSizePx() * MAX_DISTANCE_FOLDER_CREATION_FACTOR_BIG_ICON :
                mLauncher.getDeviceProfile().icon().getIconSizePx() * MAX_DISTANCE_FOLDER_CREATION_FACTOR;
    }

    /**
     * Sets the launcher that the other methods and the pre-drag conditions read.
     */
    public void init(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * Builds the hover feedback drawn behind the target. CommonUtils picks the background for
     * creating or adding. It is then sized to the target's measured size and padding, or to an
     * empty cell when no view is there.
     */
    public OplusPreviewBackground manageFolderFeedbackInject(ItemInfo info,
                                                             View dragOverView,
                                                             CellLayout cellLayout,
                                                             boolean createOrAdd) {
        int[] createSpanXY = DropToCreateUtils.getCreateSpanXY(dragOverView);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, MessageFormatter.format("manageFolderFeedbackInject isCreateStack:", ", createSpanXY:",
                    createOrAdd).append(
                    Arrays.toString(createSpanXY)).append("\n, dragInfo:").append(info).append(
                            "\n, dragOverView:").append(dragOverView).toString());
        }
        OplusPreviewBackground mFolderBackground = CommonUtils.getPreviewBackground(createOrAdd);
        int width;
        int height;
        int paddingLeft;
        int paddingTop;
        if (dragOverView == null) {
            // If there is no item on this position, draw a normal preview centered in the cell.
            width = mLauncher.getDeviceProfile().cellLayout().getCellSize().x;
            height = mLauncher.getDeviceProfile().cellLayout().getCellSize().y;
            int previewSize = mLauncher.getDeviceProfile().folder().getFolderIconSizePx();
            // Centers the preview in the cell. A 120 px wide cell with a 100 px folder icon gives
            // 10 px of left padding.
            paddingLeft = (width - previewSize) / 2;
            paddingTop = (height - previewSize) / 2;
            LogUtils.d(TAG, "manageFolderFeedbackInject dragOverView is null!");
        } else {
            // Uses measured size, so the target must already have been measured; before that, both
            // values are 0.
            width = dragOverView.getMeasuredWidth();
            height = dragOverView.getMeasuredHeight();
            paddingLeft = dragOverView.getPaddingLeft();
            paddingTop = dragOverView.getPaddingTop();
        }
        mFolderBackground.setup(mLauncher, mLauncher, cellLayout,
                width, height, paddingLeft, paddingTop, createSpanXY);
        return mFolderBackground;
    }

    /**
     * Tells whether a batch of itemCount items dropped on dropOverView joins it. Stack views
     * accept only while the stack function is open. A full non-stack target refuses and may show
     * its hint as a toast.
     */
    public boolean willAddBatchIconToExistingUserFolder(ItemInfo item, View dropOverView, int itemCount) {
        if (dropOverView != null) {
            // Target views must carry CellLayoutLayoutParams, or this cast throws.
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) dropOverView.getLayoutParams();
            // For example, a view at cell (2,1) moved to temporary cell (3,1) during reorder
            // refuses here. If temporary coords are unused, or match the real ones, the check
            // passes.
            if (lp.isUseTmpCoords() && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                return false;
            }
        }

        if (dropOverView instanceof IDropToCreatableView) {
            IDropToCreatableView dropToCreatableView = (IDropToCreatableView) dropOverView;
            // stack views only accept the drop while the stack function is open.
            if ((StackUtils.Func.isStackFunctionOpen()
                    || !(dropToCreatableView instanceof StackGroupView))
                    && dropToCreatableView.willAcceptBatchDrop(item, itemCount)) {
                return true;
            }

            // if a non-stack target is full, just toast its hint text.
            if (!(dropToCreatableView instanceof StackGroupView)
                    && !dropToCreatableView.isNotOverMaxItems(itemCount)) {
                String resultHintText = dropToCreatableView.getFullHintText();
                // A null or empty hint text shows no toast.
                if (resultHintText != null && !resultHintText.isEmpty()) {
                    ToastUtils.toastSingle(mLauncher, resultHintText);
                }
            }
        }
        // Reached for null or non-creatable targets, for refused drops, and after any full-target
        // toast.
        return false;
    }
}
