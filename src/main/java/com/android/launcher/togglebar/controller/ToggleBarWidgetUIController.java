/*
 * Drives the widget and card picker sheet shown over the drag layer, and moves the launcher
 * between the picker, page preview and toggle bar states as the user acts. The base createView
 * inflates widgets_full_sheet into drag_layer; this class then wires itself to the sheet as its
 * click and drag/drop listener. A click adds the item directly. A long press allows a drag, and
 * drag start closes the sheet and enters page preview; the drop or cancel callbacks return to the
 * toggle bar state. During a drag it is also registered as the popup data listener, so item or
 * binding changes can refresh the "already added" or size text on visible cells.
 */
package com.android.launcher.togglebar.controller;

import android.content.ComponentName;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.Launcher;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardHost;
import com.android.launcher3.card.PendingAddCardInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.util.PendingRequestArgs;
import com.android.launcher3.views.OplusWidgetsFullSheet;
import com.android.launcher3.widget.OplusWidgetCell;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.statistics.WidgetCardStatisticsManager;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.util.ClickUtils;

public class ToggleBarWidgetUIController extends ToggleBarBaseUIController implements OplusWidgetsFullSheet.OnDragDropWidgetListener, OplusWidgetsFullSheet.OnClickWidgetListener, PopupDataProvider.PopupDataChangeListener {
    private static final String TAG = "ToggleBarWidgetUIController";
    private OplusWidgetsFullSheet mOplusWidgetsFullSheet;
    /**
     * Set from outside; when false and card global drag is supported, destroy picks an alpha close
     * animation and resumes the main UI alpha.
     */
    private boolean mStartByToggleBar;

    public ToggleBarWidgetUIController(Launcher launcher) {
        super(launcher);
    }

    @Override
    public void createView(int index) {
        super.createView(index);
        mOplusWidgetsFullSheet = findViewById(R.id.widget_full_sheet);
        if (mOplusWidgetsFullSheet != null) {
            mOplusWidgetsFullSheet.getBehavior();
            mOplusWidgetsFullSheet.setOnDragDropWidgetListener(this);
            mOplusWidgetsFullSheet.setOnClickWidgetListener(this);
        }
        final COUIToolbar toolBar = findViewById(R.id.toolbar);
        if (toolBar != null) {
            // ClickUtils.clickable debounces repeated taps before the back press is forwarded to
            // the toggle bar manager.
            toolBar.setNavigationOnClickListener(v -> {
                if (!ClickUtils.clickable()) {
                    return;
                }
                mLauncher.getToggleBarManager().onBackPressed(true);
            });
        }
    }

    @Override
    public boolean canScrollVerticallyDown(int x, int y) {
        if (mOplusWidgetsFullSheet == null) {
            return false;
        }

        Rect rect = new Rect();
        mOplusWidgetsFullSheet.getWidgetsRecyclerView().getGlobalVisibleRect(rect);
        if (!rect.contains(x, y)) {
            LogUtils.d(TAG, "not in scroll area");
            return false;
        }
        return mOplusWidgetsFullSheet.getWidgetsRecyclerView().canScrollVertically(-1);
    }

    public void closePanel(boolean breakAnim) {
        if (mOplusWidgetsFullSheet != null) {
            mOplusWidgetsFullSheet.closePanel(breakAnim, OplusWidgetsFullSheet.CloseAnim.TRANSLATION);
        }
    }

    @Override
    public void destroy(boolean animate, boolean finalDestroy) {
        OplusWidgetsFullSheet.CloseAnim alpha = OplusWidgetsFullSheet.CloseAnim.TRANSLATION;
        boolean isCardGlobalDrag = FeatureOption.getSIsSupportCardGlobalDrag()
                && !mStartByToggleBar && !DisplayUtils.isTwoPanelEnabled(mLauncher)
                && !AppFeatureUtils.isTablet() && finalDestroy;
        if (isCardGlobalDrag) {
            if (PlatformLevelUtils.isAnimationLevel(4)) {
                alpha = OplusWidgetsFullSheet.CloseAnim.ALPHA;
            } else {
                alpha = OplusWidgetsFullSheet.CloseAnim.ALPHA_FAST;
            }
        }
        if (mOplusWidgetsFullSheet != null) {
            mOplusWidgetsFullSheet.closePanel(animate, alpha);
        }
        if (FeatureOption.getSIsSupportCardGlobalDrag() && !mStartByToggleBar) {
            mLauncher.getToggleBarManager().mainUiResumeContentAlphaAnimation(animate, 500);
        }
        mLauncher.getToggleBarManager().clearBackAction();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widgets_full_sheet;
    }

    @Override
    public View getContentView() {
        return mOplusWidgetsFullSheet;
    }

    @Override
    public int getContentViewHeight() {
        return mOplusWidgetsFullSheet == null ? 0 : mOplusWidgetsFullSheet.getContentViewHeight();
    }

    @Override
    public int getRootContainerViewId() {
        return R.id.drag_layer;
    }

    public boolean isStartByToggleBar() {
        return mStartByToggleBar;
    }

    @Override
    public void onClickOutside() {
        gotoToggleBarState();
    }

    @Override
    public void onClickWidget(PendingAddWidgetInfo addWidgetInfo) {
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
            LogUtils.i(TAG, "onClickWidget, checkLauncherLockedAndToast");
            return;
        }
        if (!CustomWidgetHelper.getInstance().getSpecialWidgets().isEmpty()) {
            if (CustomWidgetHelper.getInstance().addedSpecialWidget(mLauncher, addWidgetInfo)) {
                Toast.makeText(mLauncher, R.string.disable_add_repetitive_custom_widget, Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG, "onClickWidget, add disableRemoveWidget");
                return;
            }
        }
        if (addWidgetInfo.itemType == 100) {
            PendingAddCardInfo addCardInfo = (PendingAddCardInfo) addWidgetInfo;
            if (!LauncherCardHost.getInstance().checkCardAddAble(mLauncher, addCardInfo.mCardType)) {
                LogUtils.i(TAG, "onClickWidget, checkCardAddAble, addCardInfo: " + addCardInfo.info);
                return;
            }
            // Marks the card as added by click rather than by drop before it goes to
            // addWidgetFromToggleItemOps.
            addCardInfo.mFromDrop = false;
        }
        if (mLauncher.addWidgetFromToggleItemOps(addWidgetInfo, /* isDrop = */false, /* fromNcPlugin = */false)) {
            // When stacks support widgets, the open stack is told not to close on this action.
            if (StackUtils.Func.isStackSupportWidget()) {
                Stack currentStack = Stack.getOpenStack();
                if (currentStack != null) {
                    currentStack.avoidCloseAction(true);
                }
            }
            mLauncher.getToggleBarManager().clearBackAction();
            mLauncher.getToggleBarManager().animCardStoreExpandCollapse(false, false);
            gotoToggleBarState();
        } else {
            LogUtils.w(TAG, "add widget failed, filter addWidgetFromToggleItemClick log");
        }
        WidgetCardStatisticsManager.getInstance().statsClickToAddWidget(addWidgetInfo);
    }

    @Override
    public void onDragWidgetCancel() {
        gotoWidgetListState();
    }

    @Override
    public void onDragWidgetStart() {
        mLauncher.getToggleBarManager().setCardStoreExpandState(false);
        gotoPagePreviewState();
    }

    @Override
    public void onDropWidgetToDesktop(boolean success) {
        if (success) {
            gotoToggleBarState();
        } else {
            gotoWidgetListState();
        }
    }

    @Override
    public void onDropWidgetToPagePreview(int screenId, PendingAddWidgetInfo addWidgetInfo) {
        int page = mLauncher.getWorkspace().getPageIndexForScreenId(screenId);
        if (page >= 0) {
            mLauncher.getWorkspace().snapToPage(page);
        }
        mLauncher.getDragLayer().post(() ->
                onDropWidgetToDesktop(mLauncher.addWidgetFromToggleItemOps(addWidgetInfo, /* isDrop = */true, /* fromNcPlugin = */false))
        );
    }

    @Override
    public boolean onLongClickWidget(PendingAddItemInfo addWidgetInfo) {
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
            return false;
        }
        // 卡片是否可以被长按拖动
        if (addWidgetInfo.itemType == 100) {
            final PendingAddCardInfo pendingAddCardInfo = (PendingAddCardInfo) addWidgetInfo;
            boolean res = LauncherCardHost.getInstance().checkCardAddAble(mLauncher, pendingAddCardInfo.mCardType);
            if (!res) {
                return false;
            }
        }

        if (!CustomWidgetHelper.getInstance().getSpecialWidgets().isEmpty()) {
            if (CustomWidgetHelper.getInstance().addedSpecialWidget(mLauncher, addWidgetInfo)) {
                return false;
            }
        }

        WidgetCardStatisticsManager.getInstance().statsLongClickToAddWidget(addWidgetInfo);

        if (StackUtils.Func.canDragWidget()) {
            return true;
        } else {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "stack: from stack and don`t drag widget");
            }
            return false;
        }
    }

    /**
     * 当卡片/小组件的信息发生变化时
     */
    @Override
    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {
        if (mOplusWidgetsFullSheet == null) {
            return;
        }
        searchAndUpdateWidgetCell(mOplusWidgetsFullSheet.getWidgetsRecyclerView(), itemInfo);
    }

    @Override
    public void onWidgetsBound() {
        if (mOplusWidgetsFullSheet != null) {
            mOplusWidgetsFullSheet.onWidgetsBound();
        }
    }

    public void playPullDownAnimation(float alpha) {
        if (mOplusWidgetsFullSheet != null) {
            mOplusWidgetsFullSheet.setAlpha(alpha);
        }
    }

    private void gotoPagePreviewState() {
        // Attaches this controller as the popup data listener; gotoToggleBarState detaches it, so
        // the listener lasts only for the drag.
        closePanel(true);
        mLauncher.getPopupDataProvider().setChangeListener(this);
        ToggleBarUtils.onDragStart(mLauncher);
    }

    /**
     * Closes the sheet and resets page preview buttons, then asks the current launcher state to
     * handle a back press to leave preview or picker.
     */
    private void gotoToggleBarState() {
        closePanel(true);
        mLauncher.getPagePreviewManager().setupDefaultButtonState();
        mLauncher.getPopupDataProvider().setChangeListener(null);
        mLauncher.getStateManager().getState().onBackPressed(mLauncher);
    }

    private void gotoWidgetListState() {
        mLauncher.getToggleBarManager().clearBackAction();
        gotoToggleBarState();
    }

    /**
     * -1 means no provider; otherwise the model's screen index, which is negative when the widget
     * is not on any screen.
     */
    private int findFirstScreenIndexForWidget(ComponentName provider) {
        if (provider != null) {
            return mLauncher.getModel().findScreenIndexForWidget(provider);
        } else {
            return -1;
        }
    }

    public void setStartByToggleBar(boolean startByToggleBar) {
        mStartByToggleBar = startByToggleBar;
    }

    /**
     * Gets the provider from three item info types and ignores any other type. It then walks
     * visible children depth-first: OplusWidgetCell tags with the same component are updated, and
     * other ViewGroups are searched again. Hidden children and their subtrees are skipped. A null
     * root is treated as having no children.
     */
    private void searchAndUpdateWidgetCell(ViewGroup root, ItemInfo itemInfo) {
        ComponentName cn;
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            cn = ((LauncherAppWidgetInfo) itemInfo).providerName;
        } else if (itemInfo instanceof PendingAddWidgetInfo) {
            cn = ((PendingAddWidgetInfo) itemInfo).componentName;
        } else if (itemInfo instanceof PendingRequestArgs) {
            cn = ((PendingRequestArgs) itemInfo).getPendingWidgetProvider();
        } else {
            return;
        }
        if (cn == null) {
            LogUtils.w(TAG, "cn is null! itemInfo = " + itemInfo);
            return;
        }
        int count = root == null ? 0 : root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (child instanceof OplusWidgetCell) {
                    final OplusWidgetCell widgetCell = (OplusWidgetCell) child;
                    Object itemInfoTag = widgetCell.getTag();
                    if (itemInfoTag instanceof PendingAddWidgetInfo) {
                        ComponentName componentName = ((PendingAddWidgetInfo) widgetCell.getTag()).componentName;
                        if (cn.equals(componentName)) {
                            updateWidgetCellText(cn, widgetCell, itemInfo.getSpanX(), itemInfo.getSpanY());
                        }
                    }
                } else if (child instanceof ViewGroup) {
                    searchAndUpdateWidgetCell((ViewGroup) child, itemInfo);
                }
            }
        }
    }

    private void updateWidgetCellText(
            ComponentName provider, OplusWidgetCell widget, int width, int height) {
        int firstScreenIndex = findFirstScreenIndexForWidget(provider);
        if (firstScreenIndex >= 0) {
            widget.getWidgetDims().setText(mLauncher.getString(R.string.already_added));
            widget.getWidgetDims().setContentDescription(mLauncher.getString(R.string.already_added));
        } else {
            widget.getWidgetDims().setText(mLauncher.getString(R.string.widget_dims_format, width, height));
            widget.getWidgetDims().setContentDescription(mLauncher.getString(R.string.widget_accessible_dims_format, width, height));
        }
    }
}
