/*
 * Bottom sheet dialog for a user statement that picks a panel status type from the screen
 * configuration: TINY, MINI, SMALL_LAND, SPLIT_SCREEN or NORMAL. show() first applies tiny styling
 * on narrow small screens, opens the dialog, then evaluates the status. Later configuration
 * changes re-evaluate it only when the screen size in dp changes. The max-height choice made
 * through the public setter is kept in a field, while internal code calls the base setter directly
 * so its own adjustments leave that choice alone.
 */
package com.garberex.appcompat.statement

import android.content.res.Configuration
import android.text.style.ImageSpan
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.statement.COUIStatementPanelStateChangeListener.PanelStatusTypeEnum

/**
 * Api class for user statement dialog
 *
 */
open class COUIUserStatementDialog protected constructor() : COUIBottomSheetDialog(null) {

    /**
     * Last value passed to the public setIsShowInMaxHeight; it starts false, which meets the MINI
     * condition until a caller sets it.
     */
    private var maxHeightShown: Boolean = false

    //记录屏幕宽高dp值
    private var lastScreenWidthDp: Int = 0
    /**
     * Both start at 0, so the first matching configuration change always counts as a size change.
     */
    private var lastScreenHeightDp: Int = 0

    private val changeEnumUIListener = object : COUIStatementPanelStateChangeListener {}


    /**
     * 根据当前配置确定面板状态
     * */
    private fun updatePanelStatus(
        configuration:
        Configuration
    ) {
        // TINY needs both a small-screen width and a width below tinyScreenWidthDp, the same test
        // that show() uses.
        if (COUIResponsiveUtils.isSmallScreenDp(configuration.screenWidthDp)
            && configuration.screenWidthDp < COUIStatementPanelStateChangeListener.tinyScreenWidthDp.value
        ) {
            handlePanelStatusType(PanelStatusTypeEnum.TINY)
        }

        if (!maxHeightShown) {
            handlePanelStatusType(PanelStatusTypeEnum.MINI)
        }

        if (!COUIPanelMultiWindowUtils.isInMultiWindowMode(COUIPanelMultiWindowUtils.contextToActivity(context))) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // SMALL_LAND needs a screen layout that is both normal-size and long, read through
                // the size and long masks, and applies only outside multi-window mode in
                // landscape.
                if (((configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_NORMAL) and
                    ((configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK)
                            == Configuration.SCREENLAYOUT_LONG_YES)

                ) {
                    super.setIsShowInMaxHeight(maxHeightShown)
                    setIsInTinyScreen(false, false)
                    handlePanelStatusType(
                        PanelStatusTypeEnum.SMALL_LAND
                    )

                }
            }
        }

        // Each case reapplies the stored maxHeightShown through the base setter and clears tiny
        // mode before it reports its status.
        if (configuration.screenHeightDp <= COUIStatementPanelStateChangeListener.splitScreenHeightDp.value) {
            super.setIsShowInMaxHeight(maxHeightShown)
            setIsInTinyScreen(false, false)
            handlePanelStatusType(PanelStatusTypeEnum.SPLIT_SCREEN)
        }

        super.setIsShowInMaxHeight(maxHeightShown)
        setIsInTinyScreen(false, false)
        handlePanelStatusType(PanelStatusTypeEnum.NORMAL)

    }


    /**
     * 这个方法用变量记录maxHeightShown
     * 内部调用这个方法的地方，都改成 super.**
     * 然后以变量的方式传入
     * */
    @Deprecated("Deprecated in Java")
    final override fun setIsShowInMaxHeight(isShowInMaxHeight: Boolean) {
        super.setIsShowInMaxHeight(isShowInMaxHeight)
        this.maxHeightShown = isShowInMaxHeight
    }


    /**
     * 小屏尺寸的界面和大屏的样式不同
     * 所以进入dialog前要知道，是不是小屏样式，然后再设置tiny默认属性
     * */
    final override fun show() {
        // Tiny mode and max height are set before super.show() so the panel opens in the tiny
        // style; maxHeightShown itself is left unchanged.
        if (COUIResponsiveUtils.isSmallScreenDp(
                context.resources.configuration.screenWidthDp
            )
            && context.resources.configuration.screenWidthDp < COUIStatementPanelStateChangeListener
                .tinyScreenWidthDp.value
        ) {
            setIsInTinyScreen(true, false)
            super.setIsShowInMaxHeight(true)
        }
        super.show()

        val configuration: Configuration = context.resources.configuration
        updatePanelStatus(configuration)
    }

    /**
     * configuration改变，酌情调用一次update**方法，来旧显新
     * */
    final override fun updateLayoutWhileConfigChange(configuration: Configuration) {
        super.updateLayoutWhileConfigChange(configuration)

        // Updates only when the passed size matches the resources and differs from the last
        // recorded one, e.g. resources and passed configuration both 360x780 with last 0x0 record
        // 360x780 and update; a repeated 360x780 is skipped.
        if (context.resources.configuration.screenWidthDp == configuration.screenWidthDp) {
            if (context.resources.configuration.screenHeightDp == configuration.screenHeightDp) {
                if (configuration.screenWidthDp != lastScreenWidthDp || configuration.screenHeightDp != lastScreenHeightDp) {
                    lastScreenWidthDp = configuration.screenWidthDp
                    lastScreenHeightDp = configuration.screenHeightDp
                    updatePanelStatus(configuration)
                }
            }
        }
    }


    /**
     * The callback to notify the item is clicked
     * */
    interface OnItemClickListener

    /**
     * The callback to notify the button is clicked
     * */
    interface OnButtonClickListener


    /**
     * Unified item supports adding video, images or description when use
     */
    data class COUIUserStatementListItem(
        val icon: ImageSpan? = null,
        val title: String? = null,
        val message: String? = null
    )

    inner class ListItemViewHolder

    /**
     * Only the normal and small-landscape holders extend ContentViewHolder.
     */
    open class ContentViewHolder

    class NormalContentViewHolder : ContentViewHolder()
    class MINIContentViewHolder
    class SmallLandContentViewHolder : ContentViewHolder()
    class TinyContentViewHolder


    companion object {

        private fun handlePanelStatusType(pste: PanelStatusTypeEnum) {
            // 面板视图不存在，任何状态都无法处理
            throw NullPointerException()
        }
    }
}
