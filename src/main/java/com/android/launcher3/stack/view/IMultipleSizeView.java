/*
 * Default behaviour for widget, card and stack views that can show a delete icon while they switch
 * size state. The icon's shown amount is a fraction kept in a draw param owned by the implementer.
 * applySwitchState animates that fraction or sets it directly. isTouchInDeleteIconRect hit-tests
 * the icon only in page preview or toggle bar state. deleteSizeVariableView runs lock, sale-mode
 * and operator checks before opening a delete confirm panel. Implementers supply the draw param,
 * the animator holder and the icon rect. Until they do, the defaults return null or an empty rect,
 * and hit-testing answers false.
 */
package com.android.launcher3.stack.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.common.config.AnimationConstant;
import com.android.common.util.NullClientLogHelper;
import com.android.common.util.DebugLogHelper;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.SupportGCRemoveUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackViewHelper;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.statistics.WidgetCardStatisticsManager;
import com.oplus.basecommon.log.LogUtils;

import java.util.List;

import kotlin.Pair;

/**
 * 一个视图由多种尺寸构成<br/>
 */
public interface IMultipleSizeView extends IAreaWidget {
    String TAG = "IMultipleSizeView";

    /**
     * 获取当前缩放比例的动画插值
     *
     * @return 当前缩放比例的动画插值
     */
    default SwitchStateRenderer.WidgetStateSwitchDrawParam getSwitchStateDrawParam() {
        // A null result makes isTouchInDeleteIconRect answer false and makes applySwitchState skip
        // its snapshot and equality steps.
        return null;
    }

    /**
     * 获取当前缩放比例的动画
     *
     * @return 当前缩放比例的动画
     */
    default ValueAnimator getWidgetSwitchStateAnimator() {
        return null;
    }

    /**
     * 设置当前缩放比例的动画
     *
     * @param animator 当前缩放比例的动画
     */
    default void setWidgetSwitchStateAnimator(ValueAnimator animator) {

    }

    /**
     * 获取给定缩放比例的动画
     *
     * @param maxPercent 给定缩放比例
     * @return 给定缩放比例的动画
     */
    default ObjectAnimator getDeleteIconAnimator(float maxPercent) {
        return null;
    }

    /**
     * 获取删除按钮区域
     *
     * @return 删除按钮区域
     */
    default Rect getDeleteIconRect() {
        // A fresh empty rect fails isDeleteIconRectValid, so isTouchInDeleteIconRect falls back to
        // letting the renderer fill this same instance.
        return new Rect();
    }

    /**
     * The icon counts as visible whenever the fraction is above zero, including partway through an
     * animation; a null param means hidden.
     */
    private boolean isDeleteIconVisible(SwitchStateRenderer.WidgetStateSwitchDrawParam drawParam) {
        if (drawParam == null) {
            return false;
        }
        return drawParam.mAnimationFraction > 0;
    }

    /**
     * Besides being non-empty, all four edges must be strictly positive; for example (0, 10, 40,
     * 50) is rejected because left is 0, which sends the caller down the recalculation path.
     */
    private boolean isDeleteIconRectValid(Rect rect) {
        return !rect.isEmpty() && rect.left > 0 && rect.top > 0 && rect.right > 0 && rect.bottom > 0;
    }

    /**
     * 在指定位置是否为删除按钮
     *
     * @param x x坐标
     * @param y y坐标
     * @return true：是，false：否
     */
    default boolean isTouchInDeleteIconRect(float x, float y) {
        // The launcher comes from the child view when possible, otherwise from the shared helper;
        // with no launcher the touch never hits.
        Launcher launcher;
        if (this instanceof IBaseChildView view) {
            launcher = view.getLauncher();
        } else {
            launcher = CommonUtils.getLauncher();
        }
        if (launcher == null) {
            return false;
        }
        // Delete icons only exist in page preview and toggle bar states, so in any other state a
        // touch is never treated as a delete tap.
        if (!(launcher.isInState(LauncherState.PAGE_PREVIEW) || launcher.isInState(
                LauncherState.TOGGLE_BAR))) {
            return false;
        }
        SwitchStateRenderer.WidgetStateSwitchDrawParam drawParam = getSwitchStateDrawParam();
        if (!isDeleteIconVisible(drawParam)) {
            if (this instanceof LauncherCardView cardView) {
                LogUtils.d("STACK", TAG, "delete icon not visible " + cardView.logCardInfo());
            } else {
                LogUtils.d("STACK", TAG, "delete icon not visible");
            }
            return false;
        }
        //先获取删除按钮区域
        Rect deleteRect = getDeleteIconRect();
        // On the fallback the renderer computes the rect by view kind: widget host, card or stack
        // group; any other type, or a non-View, keeps the invalid rect and is tested as it is.
        if (!isDeleteIconRectValid(deleteRect)) {
            //当获取的按钮无效时，自己再算一遍
            LogUtils.w("STACK", TAG, "mDeleteIconRect isEmpty");
            if (this instanceof View widgetView) {
                if (this instanceof CustomLauncherAppWidgetHostView) {
                    launcher.getDeviceProfile().icon().getMSwitchStateRenderer()
                            .getWidgetDeleteIconRect(widgetView, drawParam, deleteRect);
                } else if (this instanceof LauncherCardView) {
                    launcher.getDeviceProfile().icon().getMSwitchStateRenderer()
                            .getCardDeleteIconRect(widgetView, drawParam, deleteRect);
                } else if (this instanceof StackGroupView) {
                    launcher.getDeviceProfile().icon().getMSwitchStateRenderer()
                            .getStackDeleteIconRect(widgetView, drawParam, deleteRect);
                }
            }
        }
        // The bottom label is appended without its value, which is handed to the dump helper
        // separately.
        StringBuilder builder = new StringBuilder();
        builder.append(" deleteIconRect left = ");
        builder.append(deleteRect.left);
        builder.append(" deleteIconRect top = ");
        builder.append(deleteRect.top);
        builder.append(" deleteIconRect right = ");
        builder.append(deleteRect.right);
        builder.append(" deleteIconRect bottom = ");
        com.android.common.config.DumpSizeLogHelper.logDumpSize(builder, deleteRect.bottom, TAG);
        // Coordinates are truncated to int, and Rect.contains accepts left and top but excludes
        // right and bottom, so a tap at x == right misses.
        if (deleteRect.contains((int) x, (int) y)) {
            LogUtils.d("STACK", TAG, "mDeleteIconRect contains");
            return true;
        }
        return false;
    }

    /**
     * 在指定位置是否为删除按钮
     *
     * @param ev motionEvent
     * @return true：是，false：否
     */
    default boolean isTouchInDeleteIconRect(MotionEvent ev) {
        return isTouchInDeleteIconRect(ev.getX(), ev.getY());
    }

    /**
     * 缩放比例发生变化时触发
     *
     * @param isDeleteIconShow 是否显示删除按钮
     */
    default void applySwitchState(boolean isDeleteIconShow, int delayDuration,
            boolean isCanvasAnimation) {
        // Showing targets the per-view show fraction and hiding targets 0; the float overload then
        // animates to it or sets it directly.
        float showFraction = SwitchStateRenderer.WidgetStateSwitchDrawParam.getDeleteIconShowFraction(this);
        float targetFraction = isDeleteIconShow ? showFraction : 0.0f;
        applySwitchState(targetFraction, delayDuration, isCanvasAnimation);
    }

    /**
     * Removal entry point: it returns quietly when there is no launcher, this is not a View, the
     * launcher is locked, the widget is a sale-mode item or the operator disables removing the
     * card.
     */
    default void deleteSizeVariableView(ItemInfo info) {
        Launcher launcher;
        if (this instanceof IBaseChildView view) {
            launcher = view.getLauncher();
        } else {
            launcher = CommonUtils.getLauncher();
        }
        if (launcher == null || !(this instanceof View itemView)) {
            return;
        }
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
            NullClientLogHelper.logWithItemInfo("checkLauncherLockedAndToast itemInfo:", info, "STACK");
            return;
        }

        if (SaleModeGenerateXmlUtils.isDisableDragAndRemoveForSaleWidget(info)) {
            NullClientLogHelper.logWithItemInfo("isDisableDragAndRemoveForSaleWidget itemInfo:", info, "STACK");
            return;
        }

        // remove 禁卡  && remove 禁窗
        CustomWidgetHelper instance = CustomWidgetHelper.getInstance();
        if (instance.isDisableRemoveCard(info)) {
            DebugLogHelper.logWithItemInfo("isDisableRemoveCard, itemInfo: ", info, "Card");
            return;
        }

        List<String> disableRemoveSpecialCards = instance.getSpecialCard();
        List<String> disableRemoveSpecialWidgets = instance.getSpecialWidgets();
        // The operator's special card and widget lists are consulted only when at least one is
        // non-empty. For a stack, one blocked content item stops the whole stack from being
        // deleted.
        if (!disableRemoveSpecialCards.isEmpty() || !disableRemoveSpecialWidgets.isEmpty()) {
            if (instance.isDisableRemoveWidget(info, launcher)) {
                DebugLogHelper.logWithItemInfo("isDisableRemoveWidget, itemInfo: ", info, "Widget");
                return;
            }

            //叠加态数据时，遍历其中每一项
            if (info instanceof StackInfo stackInfo) {
                //只要有一个 item 禁用删除，就不删除
                List<ItemInfo> infos = stackInfo.getMContents();
                for (ItemInfo infoItem : infos) {
                    if(instance.isDisableRemoveCard(infoItem)
                            || instance.isDisableRemoveWidget(infoItem, launcher, disableRemoveSpecialWidgets)) {
                        return;
                    }
                }
            }
        }

        //是否支持组件删除能力
        boolean isSupportRemoveCard = SupportGCRemoveUtils.isSupportGCRemoveFeature(null);
        // Cards go straight to the group-card removal panel when that feature is supported;
        // everything else takes the posted path below.
        if (this instanceof LauncherCardView && isSupportRemoveCard) {
            // 根据当前launcher,卡片删除
            LauncherSettingsUtils.showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature(
                    (com.android.launcher.Launcher) launcher, (View) this, info);
        } else {
            ItemInfo deleteInfo = info;
            // A stack holding exactly one content is deleted as that single inner item, so the
            // panel and statistics receive its info instead of the StackInfo.
            if (this instanceof StackGroupView && deleteInfo instanceof StackInfo stackInfo) {
                int contentsSize = stackInfo.getContentsSize();
                if (contentsSize == 1) {
                    //叠加态变成单个时，改变删除相关信息
                    deleteInfo = stackInfo.getTargetItemInfo(0);
                }
            }
            ItemInfo finalDeleteInfo = deleteInfo;
            ((View) this).post(() -> {
                if (launcher instanceof com.android.launcher.Launcher && launcher.getWorkspace()
                        != null) {
                    //找到叠加态入口上叠加的列表中对应的卡片，长按删除
                    Pair<Boolean, View> pair = StackViewHelper.getDeleteStackItemView((View) this,
                            finalDeleteInfo, launcher.getWorkspace());
                    boolean isDelete = pair.getFirst();
                    View deleteView = pair.getSecond();
                    // When a stack lookup applies but no view was found, the panel is not shown at
                    // all rather than falling back to this view.
                    if (isDelete && deleteView == null) {
                        LogUtils.e("STACK",
                                "showAreaWidgetDeleteConfirmPanel failed, no deleteStackItemView! deleteInfo:"
                                        + finalDeleteInfo);
                        return;
                    }
                    View remove = (View) this;
                    if (isDelete) {
                        LogUtils.i("STACK",
                                "showAreaWidgetDeleteConfirmPanel, change " + remove + " to "
                                        + deleteView + "! deleteInfo:" + finalDeleteInfo);
                        remove = deleteView;
                    }
                    LauncherSettingsUtils.showAreaWidgetDeleteConfirmPanel(
                            (com.android.launcher.Launcher) launcher, remove, finalDeleteInfo);
                    // Browser widget removal statistics are recorded as soon as the panel is
                    // shown, only for app widget infos.
                    if (finalDeleteInfo instanceof LauncherAppWidgetInfo) {
                        WidgetCardStatisticsManager.getInstance().statsRemoveBrowserWidget(
                                (LauncherAppWidgetInfo) finalDeleteInfo);
                    }
                } else {
                    DebugLogHelper.logWithItemInfo(
                            "showAreaWidgetDeleteConfirmPanel failed, launcher is null! deleteInfo:",
                            finalDeleteInfo, "STACK");
                }
            });
        }
    }

    /**
     * 缩放比例发生变化时触发
     *
     * @param currentFraction 当前缩放比
     */
    default void applySwitchState(float currentFraction, int delayDuration,
            boolean isCanvasAnimation) {
        // When an animator holds a value, it is copied into the draw param and the animator is
        // cancelled. A new run then starts from the on-screen fraction, and the equality check
        // below compares against it.
        if (getSwitchStateDrawParam() != null && getWidgetSwitchStateAnimator() != null
                && getWidgetSwitchStateAnimator().getAnimatedValue() != null) {
            getSwitchStateDrawParam().mAnimationFraction = (
                    float) getWidgetSwitchStateAnimator().getAnimatedValue();
            getWidgetSwitchStateAnimator().cancel();
        }
        // If the fraction already equals the target, only a redraw happens and no animator is
        // created or started.
        if (getSwitchStateDrawParam() != null
                && getSwitchStateDrawParam().mAnimationFraction == currentFraction) {
            invalidateView();
            return;
        }
        // Canvas path: a fresh animator from getDeleteIconAnimator runs for 150 ms on the opacity
        // curve after delayDuration ms.
        if (isCanvasAnimation) {
            setWidgetSwitchStateAnimator(getDeleteIconAnimator(currentFraction));
            getWidgetSwitchStateAnimator().setDuration(150L);
            getWidgetSwitchStateAnimator()
                    .setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
            getWidgetSwitchStateAnimator().setStartDelay(delayDuration);
            getWidgetSwitchStateAnimator().start();
        } else {
            // Non-canvas path: the animator reference is dropped and the fraction jumps straight
            // to the target, followed by a redraw.
            setWidgetSwitchStateAnimator(null);
            if (getSwitchStateDrawParam() != null) {
                getSwitchStateDrawParam().mAnimationFraction = currentFraction;
                invalidateView();
            } else {
                LogUtils.e(TAG, "applySwitchState(), getSwitchStateDrawParam is null");
            }
        }
    }

    /**
     * 刷新
     */
    default void invalidateView() {
        // Implementers that are not Views have nothing to invalidate, so the call does nothing.
        if (this instanceof View itemView) {
            itemView.invalidate();
        }
    }
}
