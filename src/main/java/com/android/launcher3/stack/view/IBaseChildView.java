/*
 * Shared behaviour for launcher item views that may sit inside a group view. Default methods find
 * the enclosing group container or its visible child through CommonUtils. Whether padding, the
 * delete icon, the dot, the title or the selected icon is suppressed comes from two
 * group-membership checks (isExcludeFolder false and true) and from whether the view is a
 * BubbleTextView. The suggestion-card check picks a loaded or not-yet-loaded path through
 * isInitLoaded. Title setup on attach either runs at once or waits for the first global layout
 * when a group copy has no container yet.
 */
package com.android.launcher3.stack.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.common.config.DebugLog2;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.Launcher;
import com.android.launcher3.anim.IconPressAnimManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LongClickEffectHandler;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.utils.StackViewHelper;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;

public interface IBaseChildView {


    /**
     * Log tag with a STACK- prefix, so every stack view interface logs under the same prefix.
     */
    String TAG = "STACK-" + IBaseChildView.class.getSimpleName();

    /** 若是组合控件中的item，则返回所在的组合View，否则返回当前View */
    default View getContainerView(boolean isExcludeFolder) {
        // Non-View implementers cannot have a container, so they log an error and return null;
        // setTitleNameOnAttached and onDragEnter both check for that null.
        if (this instanceof View) {
            if (CommonUtils.isGroupItem(this, isExcludeFolder)) {
                return CommonUtils.getGroupView((View) this, isExcludeFolder);
            }
            return (View) this;
        }
        LogUtils.e(TAG, "getContainerView e, isExcludeFolder:" + isExcludeFolder + ", this is not a view, this:" + this);
        return null;
    }

    /** 若当前的item是一个组合控件，则返回可见的child view,*/
    default View getCurrentVisibleView(boolean isExcludeFolder) {
        if (this instanceof View) {
            // Unlike getContainerView, there is no isGroupItem check first; the view is resolved
            // through a group only when getGroupView yields an IGroupView, and otherwise this view
            // is returned.
            View groupView = CommonUtils.getGroupView((View) this, isExcludeFolder);
            if (groupView instanceof IGroupView) {
                View visibleItemView = ((IGroupView) groupView).getVisibleItemViewInGroup();
                // A null visible child is only logged and still returned, so callers get null
                // rather than falling back to this view.
                if (visibleItemView == null) {
                    LogUtils.e(TAG, "getCurrentVisibleView e, visibleItemViewInGroup is null, this:" + this);
                }
                return visibleItemView;
            }
            return (View) this;
        }
        LogUtils.e(TAG, "getCurrentVisibleView e, this is not a view, this:" + this);
        return null;
    }

    /** 隐藏或显示 itemView的标题*/
    void hideOrShowItemTitle(boolean hide);

    /** 获取自身的title，对于FlexibleFolderIcon 是getLabelAndIndicator 的title*/
    BubbleTextView getSelfTitle();

    /** 获取自身的title，对于FlexibleFolderIcon 是右边可见的title,对于单个item同getSelfTitle() */
    BubbleTextView getTitle();

    /** 获取Launcher*/
    default Launcher getLauncher() {
        return CommonUtils.getLauncher();
    }

    /**
     * Defaults for implementers that have no notification dot: no dot and no draw parameters.
     */
    default boolean hasDot() {
        return false;
    }

    default DotRenderer.DrawParams getDotParams() {
        return null;
    }

    default void drawDot(Canvas canvas) {
        if (noNeedDot()) return;
    }

    default boolean isInitLoaded() {
        return false;
    }

    /**
     * Once loaded, only the card info's isSupportNoPadding counts. Before loading, the card must
     * also be a suggestion card with mIsLauncherSupportNoPadding set. A view that is not a
     * TitleCardView tagged with LauncherCardInfo gives false on both paths.
     */
    default boolean isSuggestCardNoBg() {
        // 推荐卡片逻辑
        if (isInitLoaded()) {
            boolean ret = isSuggestCardNoBgInit();
            DebugLog2.logBool("isSuggestCardNoBg ret = ", TAG, ret);
            return ret;
        } else {
            boolean ret = isSuggestCardNoBgNoInit();
            DebugLog2.logBool("isSuggestCardNoBg noInit ret = ", TAG, ret);
            return ret;
        }
    }

    default boolean isSuggestCardNoBgInit() {
        if (this instanceof TitleCardView) {
            TitleCardView view = (TitleCardView) this;
            Object tag = view.getTag();
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                return cardInfo.isSupportNoPadding();
            }
        }
        return false;
    }

    default boolean isSuggestCardNoBgNoInit() {
        if (this instanceof TitleCardView) {
            TitleCardView view = (TitleCardView) this;
            Object tag = view.getTag();
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                // Both conditions must hold: a suggestion card whose launcher no-padding flag is
                // false keeps its background.
                return LauncherCardUtil.isSuggestCard(cardInfo) && cardInfo.mIsLauncherSupportNoPadding;
            }
        }
        return false;
    }

    /** 桌面标题是否绘制在内部, 或者不需要标题，则设置标题内缩进iconView 的处理*/
    default boolean noNeedPadding() {
        // True for a non-BubbleTextView group member under the isExcludeFolder=false check, for
        // any member under the true check, or for a background-less suggestion card. For example,
        // a BubbleTextView that only passes the false check gets false unless it is such a card.
        return (!(this instanceof BubbleTextView)
                && CommonUtils.isGroupItem(this, false))
                || CommonUtils.isGroupItem(this, true)
                || isSuggestCardNoBg();
    }

    /** 是否删除按钮不需要展示*/
    default boolean noNeedDeleteIcon() {
        // Same group test as noNeedDot, but the leading negation makes any stack item keep its
        // delete icon whatever its group membership.
        return !StackUtils.Views.isStackItem(this)
                && ((!(this instanceof BubbleTextView)
                    && CommonUtils.isGroupItem(this, false))
                    || CommonUtils.isGroupItem(this, true));
    }

    /** 是否需要dot不需要绘制*/
    default boolean noNeedDot() {
        // Same test as noNeedPadding without the suggestion-card clause, so a background-less card
        // still draws its dot.
        return (!(this instanceof BubbleTextView)
                && CommonUtils.isGroupItem(this, false))
                || CommonUtils.isGroupItem(this, true);
    }


    /** 是否不需要展示标题 */
    default boolean noNeedTitle() {
        // Only the first clause of the dot test, so a BubbleTextView group member, or one found
        // only by the isExcludeFolder=true check, still shows its title.
        return !(this instanceof BubbleTextView)
                && CommonUtils.isGroupItem(this, false);
    }

    /** 长按时是否不需要显示选中图标*/
    default boolean noNeedSelectedIcon() {
        // With no parentheses, && binds tighter than ||, so this evaluates exactly like noNeedDot.
        return !(this instanceof BubbleTextView)
                && CommonUtils.isGroupItem(this, false)
                || CommonUtils.isGroupItem(this, true);
    }

    /** 强制隐藏dot*/
    default void forceHideDot(boolean hidePermanently, boolean hide) {
    }

    /** 获取归一化缩放类 */
    default IconPressAnimManager getIconPressAnimManager() {
        // Null means no press-scale manager; the default setter discards its argument, so
        // implementers that need a manager must override both.
        return null;
    }

    /** 设置归一化缩放类 */
    default void setIconPressAnimManager(IconPressAnimManager iconPressAnimManager) {
    }

    /** 生成拖拽view的副本iconBitmap*/
    default Drawable getDragViewContentDrawable(View dragViewView) {
        return null;
    }

    /** 卡片名称的底部边距*/
    default int getCardNameBottomMargin() {
        return 0;
    }

    /** 点击容器View时的处理，默认交给StackViewHelper*/
    default void onClickContainer(View container) {
        // Implementers can override this to handle container clicks themselves instead of using
        // the shared helper.
        StackViewHelper.clickContainerView(container);
    }

    /** 长按点击操作辅助类*/
    default CheckLongPressHelper getLongPressHelper() {
        return null;
    }

    /** 获取长按点击操作反馈动画辅助类*/
    default LongClickEffectHandler getLongClickEffectHandler() {
        return null;
    }

    /** 设置title*/
    default void setTitleName(ActivityContext activity) {
    }

    /** 在onviewAttached回调设置title，对于组合副本，若还取不到所在的容器，则在onGlobalLayout回调中设置title*/
    default void setTitleNameOnAttached(ActivityContext activity) {
        // Defers only when this is a group item whose container lookup gave null or this view
        // itself, meaning the enclosing group could not be resolved yet; every other case sets the
        // title at once.
        boolean groupItem = CommonUtils.isGroupItem(this, false);
        View container = getContainerView(false);
        if (groupItem && (container == null || container == this)) {
            // A non-View implementer has no view tree, so in the deferred case it returns without
            // setting any title.
            if (this instanceof View) {
                View view = (View) this;
                // 对于组合副本，由于直接获取到的iconContainer可能为null,需要在onGlobeListener的回调中重新获取进行设置
                IBaseChildView self = this;
                ViewTreeObserver.OnGlobalLayoutListener globeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        self.setTitleName(activity);
                        // The listener removes itself after its first callback, so the title is
                        // set once per deferral; each call to this method registers a new
                        // listener.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                view.getViewTreeObserver().addOnGlobalLayoutListener(globeListener);
            }
            return;
        }
        setTitleName(activity);
    }

}
