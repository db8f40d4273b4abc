/*
 * Works out, for a big-folder open or close animation, where each folder child should start
 * relative to the folder icon's preview. checkCurrentPreviewParams must run first: it takes the
 * preview params of the relevant page and flattens any stacked group into mCurrentAllParams. The
 * other methods index into that flat list by child position. They copy a preview drawable onto a
 * child, add placeholder children when the preview shows more items than the page holds, and build
 * each child's AnimParam from its preview params and cell. When opening, snapToTargetIfNeed jumps
 * the folder to the page that matches the preview page.
 */
package com.android.launcher3.folder.big

import android.graphics.drawable.Drawable
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.folder.OplusFolderAnimationManager
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.PreviewItemManager
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapUtils
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import util.LogBooleanHelper

class FolderOpenAnimHelper(
        private val folderAnimationManager: OplusFolderAnimationManager
) {

    companion object {
        private const val TAG = "FolderOpenAnimHelper"

        private const val MAY_NEED_ADD_MIN_COUNT = 4
        private const val MAY_NEED_ADD_MAX_COUNT = 10

        // 根据预览页计算文件夹展开时应显示的页
        @JvmStatic
        private fun getExpandTargetPage(folderIcon: FlexibleFolderIcon?): Int {
            // Integer division maps the preview page to a folder page; for example, preview page 2
            // with 8 unstacked icons per preview and 9 items per folder page gives (16 + 1) / 9 =
            // 1.
            var targetPage = 0
            if (folderIcon == null) {
                return targetPage
            }
            val previewItemManager: PreviewItemManager = folderIcon.previewItemManager
            val previewPage: Int = previewItemManager.mPreviewPage
            if (previewPage == 0) {
                return targetPage
            }
            val previewVerifier = folderIcon.previewVerifier
            val maxItemsPerPage = previewVerifier.maxItemsPerPage
            return (previewPage * folderIcon.folderInfo.maxPreviewIconWithoutStacked + 1) / maxItemsPerPage
        }

    }

    /**
     * 大文件夹参数
     */
    private var mCurrentPageParams: ArrayList<PreviewItemDrawingParams> = arrayListOf()
    /**
     * Flat view of mCurrentPageParams in which each stacked group is replaced by its inner params,
     * so position i lines up with folder child i.
     */
    private val mCurrentAllParams: MutableList<PreviewItemDrawingParams> = mutableListOf()

    fun checkCurrentPreviewParams() {
        // While opening, the list is the preview manager's own current-page list. While closing,
        // params are rebuilt for whatever page the folder shows, with page 0 when the folder or
        // its content is null.
        val previewViewManager = folderAnimationManager.folderIcon.previewItemManager as BigFolderPreviewItemManager
        if (folderAnimationManager.isOpening) {
            val cpParams = previewViewManager.currentPageParams
            mCurrentPageParams = cpParams
        } else {
            val folder = folderAnimationManager.folderIcon.folder
            val page = folder?.content?.let {
                if (folder != null) {
                    it.currentPage
                } else {
                    0
                }
            } ?: 0
            if (page != 0) {
                mCurrentPageParams = ArrayList()

                val folderIcon = folderAnimationManager.folderIcon as FlexibleFolderIcon
                val previewVerifier = folderIcon.previewVerifier
                val oldDoClosing = previewVerifier.doClosingAnim
                // doClosingAnim is forced on only while params for a non-first page are built,
                // then put back, so the verifier's flag is unchanged after this call.
                previewVerifier.doClosingAnim = true
                previewViewManager.buildParamsForPage(page,
                        mCurrentPageParams, false)
                previewVerifier.doClosingAnim = oldDoClosing
            } else {
                mCurrentPageParams = ArrayList()
                previewViewManager.buildParamsForPage(page,
                        mCurrentPageParams, false)
            }
        }
        mCurrentAllParams.clear()
        // For example, 7 plain params followed by one stacked group of 3 give 10 flat entries.
        for (param in mCurrentPageParams) {
            if (param is BFPreviewItemDrawingParams) {
                mCurrentAllParams.addAll(param.currentStackedParams)
            } else {
                mCurrentAllParams.add(param)
            }
        }
    }

    fun updatePreviewDrawableAlpha(bubbleTextView: BubbleTextView, alpha: Int) {
        bubbleTextView.mOPlusBtvExtV2.updateBFPreviewItemAlpha(alpha)
    }

    /**
     * 是否需要对该位置的子视图做缩放动画
     */
    fun requireScaleChild(index: Int): Boolean {
        // Only children past the end of the flattened preview params are scaled; for example, with
        // 6 params, index 6 and up return true. An empty list turns scaling off entirely.
        return if (mCurrentAllParams.isEmpty()) false else index >= mCurrentAllParams.size
    }

    fun requireAlphaChild(index: Int): Boolean {
        return false
    }

    fun setDrawableForBigFolder(bubbleTextView: BubbleTextView, drawable: Drawable?, isFolderAnim: Boolean) {
        bubbleTextView.mOPlusBtvExtV2.setBFPreviewDrawable(drawable, isFolderAnim)
    }

    fun addPreviewDrawableToBubble(bubbleTextView: BubbleTextView, index: Int): Boolean {
        if (mCurrentAllParams.isEmpty()) {
            return false
        }
        if (index >= mCurrentAllParams.size) {
            return false
        }
        // No drawable is set when there is no param at this position, when the param has no
        // drawable, or when the child already shows that item or that exact drawable. The false
        // result tells the caller nothing was copied.
        var drawable: Drawable = mCurrentAllParams[index].drawable ?: return false
        if ((bubbleTextView.tag is WorkspaceItemInfo && mCurrentAllParams[index].item != null
                        && mCurrentAllParams[index].item == bubbleTextView.tag)
                || drawable == bubbleTextView.icon) {
            return false
        }
        // Fancy drawables are turned into a plain icon before they are handed to the child.
        if (drawable is IconFancyDrawable) {
            drawable = FastBitmapUtils.newIconFromFancyDrawable(drawable)
        }
        bubbleTextView.mOPlusBtvExtV2.setBFPreviewDrawable(drawable, true)
        return true
    }

    /**
     * 如果需要，补bubbleTextView。
     */
    fun addBubbleTextViewIfNeeded(
            content: FolderPagedView,
            cell: CellLayout,
            page: ShortcutAndWidgetContainer,
            iconSize: Int
    ): Int {
        val countX = page.childCount
        val realIconCount = countX

        val paramsCount = mCurrentAllParams.size

        // Nothing is added when the page already has at least as many children as there are
        // flattened preview params.
        if (paramsCount <= countX) {
            return 0
        }

        val needAddCount = mCurrentAllParams.size - countX
        // Placeholders take the tail of the params list. With 7 params and 4 children, i = 0, 1
        // and 2 read params 4, 5 and 6.
        for (i in 0 until needAddCount) {
            // 添加一个占位icon。
            val info = WorkspaceItemInfo()
            info.title = ""
            val d: Drawable =
                    content.resources.getDrawable(R.drawable.bf_holder_drawable).mutate()
            // The holder drawable is drawn at iconSize square, and BitmapInfo.fromBitmap wraps the
            // result as the placeholder item's bitmap.
            val bg = m1.LogBooleanHelper.toBitmap(d, iconSize, iconSize, 4)
            info.bitmap = BitmapInfo.fromBitmap(bg)
            val btv =
                    content.createNewView(info) as? BubbleTextView

            // mutate() gives this view its own drawable state, so forcing alpha to 255 does not
            // change the preview's copy.
            btv?.setIcon(mCurrentAllParams[mCurrentAllParams.size - (needAddCount - i)].drawable?.mutate())
            btv?.icon?.alpha = 255

            if (btv is OplusBubbleTextView) {
                btv.setAddForAnimation(true)
                if (AppFeatureUtils.isTablet()) {
                    btv.updateIconDisplay(-1)
                }
            }

            // A tap on a placeholder is forwarded to the cell as if the cell itself were tapped.
            btv?.setOnClickListener { cell.callOnClick() }
            btv?.setDisableIconPressAnim(true)

            val lp = btv?.layoutParams
            val clp = if (lp is CellLayoutLayoutParams) lp else null
            // Placeholders fill cells in row-major order after the real icons. With 4 icons and a
            // cell width of 3, the first placeholder goes to column 1, row 1.
            clp?.setCellXY((realIconCount + i) % cell.countX,
                    (realIconCount + i) / cell.countX)
            page.addView(btv)
            page.measureChild(btv)
        }
        // The count of placeholder children added is returned, so the caller knows how many extra
        // views now sit on the page.
        return needAddCount
    }

    fun getFolderAnimParma(
            childCount: Int,
            child: BubbleTextView,
            folderIcon: FolderIcon,
            index: Int,
    ): OplusFolderAnimationManager.AnimParam {
        val result = OplusFolderAnimationManager.AnimParam()

        var pIcount = 0
        var pIcountN = 0

        val folderInfo = folderIcon.folderInfo
        // pIcountN is the preview capacity including the stack, and pIcount is the number of plain
        // slots before the stack starts. In highlight-grid mode both shrink by DEL_ICON_NUM, but
        // only when the current page has exactly that reduced count.
        pIcountN = folderInfo.getMaxPreviewIconWithStacked()
        pIcount = folderInfo.getMaxPreviewIconWithoutStacked()
        if (folderInfo.isCurrentDisplayHighLightGrid) {
            if (mCurrentPageParams.size == folderInfo.getMaxPreviewIconWithStacked() - SizeSpacingConfig.DEL_ICON_NUM) {
                pIcountN -= SizeSpacingConfig.DEL_ICON_NUM
                pIcount -= SizeSpacingConfig.DEL_ICON_NUM
            }
        }

        var row = 0
        var column = 0

        val hasStacked = childCount > pIcountN

        val previewDrawableParam =
                if (index < mCurrentAllParams.size) {
                    // When the preview holds more than fits without a stack, items from pIcount on
                    // sit inside the last page param, which is the stack container. They get a
                    // copy moved into its space so the shared param is not changed.
                    if (mCurrentAllParams.size > pIcountN && index >= pIcount) {
                        val bfParams = mCurrentAllParams[index].copy()
                        initStackedParams(bfParams, mCurrentPageParams[mCurrentPageParams.size - 1])
                        bfParams
                    } else {
                        mCurrentAllParams[index]
                    }
                } else {
                    // With no preview param, the start is computed here. Positions before the
                    // stack slot, or any position when the folder has no stack, get the ordinary
                    // preview slot. Otherwise the stacked layout for position 3 is placed inside
                    // the stack slot.
                    val big = PreviewItemDrawingParams(0, 0.0f, 0.0f, 1.0f)
                    val f = if (folderInfo.isCurrentDisplayHighLightGrid) SizeSpacingConfig.DEL_ICON_NUM else 0

                    if (index < folderInfo.getMaxPreviewIconWithStacked() - 1 - f) {
                        folderIcon.previewItemManager.computePreviewItemDrawingParams(
                                index, 0, big)
                    } else if (!hasStacked) folderIcon.previewItemManager.computePreviewItemDrawingParams(
                            index, 0, big) else {
                        val nextPreviewItemDrawingParams =
                                folderIcon.previewItemManager.computePreviewItemDrawingParams(
                                        folderInfo.getMaxPreviewIconWithStacked() - 1 - f,
                                        0, PreviewItemDrawingParams(0, 0f, 0f, 1f))
                        folderIcon.previewItemManager.computeStackedPreviewItemDrawingParams(
                                3, big)
                        initStackedParams(big, nextPreviewItemDrawingParams!!)
                    }
                    big
                }
        result.previewItemDrawingParams = previewDrawableParam

        val lp = child.layoutParams
        val clp = if (lp is CellLayoutLayoutParams) lp else null
        // Children without cell layout params report column 0, row 0.
        result.bubbleTextViewColumn = clp?.cellX ?: column
        result.bubbleTextViewRow = clp?.cellY ?: row

        return result
    }

    /**
     * Expresses a param that is local to a container in the container's space. For example,
     * container transX 10 and scale 0.5 with child transX 4 and scale 0.8 gives transX 12 and
     * scale 0.4.
     */
    private fun initStackedParams(param: PreviewItemDrawingParams, param1: PreviewItemDrawingParams) {
            param.transX = param1.transX + param1.scale * param.transX
            param.transY = param1.transY + param1.scale * param.transY
            param.scale *= param1.scale
    }

    private var targetPage: Int = 0

    fun snapToTargetIfNeed() {
        // Only acts while a big folder is opening. Target page 0 needs no jump because the folder
        // already starts there.
        if (!folderAnimationManager.isOpening) return
        if (!(folderAnimationManager.folderIcon.isBigFolderIcon)) return
        val folderIcon = folderAnimationManager.folderIcon as FlexibleFolderIcon
        val targetPage = getExpandTargetPage(folderIcon)
        if (targetPage == 0) {
            return
        }

        // 直接跳到展开的页面
        this.targetPage = targetPage
        folderAnimationManager.folderIcon.folder?.content?.snapToPageImmediately(targetPage)
    }
}
