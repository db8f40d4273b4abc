/*
 * Sizes and places a multi-size group's title and page indicator, and colours the indicator for
 * the wallpaper. placeGroupName derives the title height from the cell size and the area-icon
 * config, applies it to the title and raises the indicator above the text. relayoutOnAttached
 * retries that placement on each global layout until it succeeds. The pending listener is kept in
 * implementer-held state through the getter and setter pair, so a later call reuses it instead of
 * building another.
 */
package com.android.launcher3.stack.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.garberex.appcompat.indicator.COUIPageIndicator2;
import com.oplus.basecommon.log.LogUtils;

/**
 * 多尺寸面扳图标接口
 */
public interface IMultipleSizeGroupView extends IGroupView, IMultipleSizeView {

    String TAG = "STACK-IMultipleSizeGroupView";

    /**
     * 放置群组名称及指示器，返回是否放置成功
     */
    default boolean placeGroupName(Launcher mLauncher, DeviceProfile mDeviceProfile) {
        // 非折叠屏展开、非平板的横屏下不做处理
        if (!ScreenUtils.isFoldScreenExpanded() && !ScreenUtils.isTablet()
                && (mDeviceProfile.config().isPhysicalLandscape())) {
            LogUtils.i(TAG, "placeGroupName isPhysicalLandscape return");
            return false;
        }
        // Every false return leaves the relayoutOnAttached listener registered, so placement is
        // tried again on the next layout pass.
        BubbleTextView groupName = getTitle();
        if (groupName == null) {
            LogUtils.i(TAG, "placeGroupName groupName is null return");
            return false;
        }
        // Top padding is reset from the dimension on every call, while left, right and bottom
        // padding are kept.
        int titleMarginTop = mLauncher.getResources().getDimensionPixelSize(R.dimen.folder_icon_title_padding_top);
        groupName.setPadding(groupName.getPaddingLeft(), titleMarginTop, groupName.getPaddingRight(), groupName.getPaddingBottom());
        ToggleBarBaseState topState = mLauncher.getToggleBarManager().getTopState();
        boolean isToggleBarNew = topState instanceof ToggleBarLayoutState;

        int itemFolderWidthSpan = mDeviceProfile.cellLayout().getCellWidthPx();
        int itemFolderHeightSpan;
        // With the new toggle-bar layout state, the row height is measured from the view itself.
        // For example, a view 600px tall with spanY 2 gives 300px, and missing item info counts as
        // one row. Otherwise the device profile's cell height is used.
        if (isToggleBarNew && this instanceof View) {
            // 取当前View每行的高度
            ItemInfo itemInfo = CommonUtils.getItemInfo(this);
            int spanY = itemInfo != null ? itemInfo.getSpanY() : 1;
            itemFolderHeightSpan = ((View) this).getHeight() / spanY;
        } else {
            itemFolderHeightSpan = mDeviceProfile.cellLayout().getCellHeightPx();
        }
        // FlexibleFolderIcon supplies its own indicator; other implementers use getExtraIndicator,
        // which defaults to null.
        View extraIndicator = this instanceof FlexibleFolderIcon
                ? ((FlexibleFolderIcon) this).getIndicator() : getExtraIndicator();
        int textViewHeight = mDeviceProfile.areaIcon().getAreaIconSizeConfig().
                getTextHeight(mLauncher, itemFolderWidthSpan,
                        itemFolderHeightSpan, mDeviceProfile, this);
        // 文本高度不足以显示标题时不处理
        if (textViewHeight < groupName.getTextSize()) {
            LogUtils.i(TAG, "placeGroupName textViewHeight < title.textSize return");
            // When the title cannot fit, a folder icon's indicator bottom margin is reset to 0, so
            // no space stays reserved for text.
            if (this instanceof FlexibleFolderIcon && extraIndicator != null) {
                ViewGroup.LayoutParams extraIndicatorLayoutParams = extraIndicator.getLayoutParams();
                if (extraIndicatorLayoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) extraIndicatorLayoutParams).bottomMargin = 0;
                }
            }
            return false;
        }
        if (groupName.getLayoutParams() != null) {
            groupName.getLayoutParams().height = textViewHeight;
        }
        // The indicator is raised by the text height minus the icon text size; for example, 60px
        // of text height and a 36px text size give a 24px bottom margin.
        if (extraIndicator != null) {
            ViewGroup.LayoutParams extraIndicatorLayoutParams = extraIndicator.getLayoutParams();
            if (extraIndicatorLayoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) extraIndicatorLayoutParams).bottomMargin = textViewHeight
                        - mDeviceProfile.icon().getIconTextSizePx();
            }
        }
        return true;
    }

    default COUIPageIndicator2 getExtraIndicator() {
        return null;
    }

    default void updatePageIndicatorColor(COUIPageIndicator2 pageIndicator) {
        if (pageIndicator != null) {
            // Picks the bright or default colours for both the selected and unselected dots by
            // wallpaper brightness; a null indicator is left alone.
            final boolean isWallpaperBright = WallpaperResolver.isWorkspaceWpBright();
            if (isWallpaperBright) {
                pageIndicator.setTraceDotColor(
                        pageIndicator.getResources().getColor(R.color.folder_page_indicator_dot_selected_bright, null));
                pageIndicator.setPageIndicatorDotsColor(
                        pageIndicator.getResources().getColor(R.color.folder_page_indicator_dot_default_bright, null));
            } else {
                pageIndicator.setTraceDotColor(
                        pageIndicator.getResources().getColor(R.color.folder_page_indicator_dot_selected, null));
                pageIndicator.setPageIndicatorDotsColor(
                        pageIndicator.getResources().getColor(R.color.folder_page_indicator_dot_default, null));
            }
        }
    }

    default void relayoutOnAttached(final Launcher launcher, final DeviceProfile grid) {
        if (!(this instanceof View)) return;
        final IMultipleSizeGroupView finalView = this;
        // Reuses the stored listener while a placement is still pending; a new one is created and
        // stored only when none is held.
        ViewTreeObserver.OnGlobalLayoutListener listener = getGlobalLayoutListener();
        if (listener == null) {
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removal and clearing happen only when placeGroupName succeeds, so attempts
                    // that fail (phone landscape, no title, too little text height) run again on
                    // later layout passes.
                    if (finalView.placeGroupName(launcher, grid)) {
                        ((View) finalView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        finalView.setGlobalLayoutListener(null);
                    }
                }
            };
            setGlobalLayoutListener(listener);
        }
        ((View) this).getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Holds the pending listener between calls, so relayoutOnAttached and the listener itself can
     * read and clear it.
     */
    void setGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener);

    ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener();

}
