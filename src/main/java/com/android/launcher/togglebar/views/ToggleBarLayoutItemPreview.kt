/*
 * Draws a miniature of a launcher grid layout as rounded cells: setColumnRow picks the grid size
 * and the cell metrics, and onDraw then lays the cells out inside the view. Cell size, padding,
 * radius, text size and gap come first from styled attributes, and setColumnRow replaces the size,
 * gap and radius from dimension resources. The four top-left cells are drawn as one merged cell.
 * When the view is selected, its accessibility description reads the columns and rows joined by
 * the multiply string.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet

import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.views.AdaptiveScreenRotateView
import com.android.launcher3.R
import com.oplus.graphics.OplusPath

class ToggleBarLayoutItemPreview : AdaptiveScreenRotateView {

    /**
     * Written by setColumnRow but not read in this class.
     */
    private var mText: String? = null

    private var mColumn = 0
    private var mRow = 0
    /**
     * The single paint shared by every cell; its colour and text size are set once in the
     * constructor.
     */
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val mCellRect = Rect()
    private val mTextRect = Rect()
    private var mPreviewCellWidth = 0
    private var mPreviewCellHeight = 0
    /**
     * Horizontal and vertical spacing between cells, recomputed on each draw from mPreviewCellGap
     * or from the measured size.
     */
    private var mPreviewCellGapLeft = 0
    private var mPreviewCellGapTop = 0
    private var mPreviewPaddingStart = 0
    private var mPreviewPaddingTop = 0
    private var mPreviewCellRadius = 0
    private var mPreviewTextSize = 0
    private var mPreviewCellGap = 0

    private var mSymbol: String? = null
    /**
     * Filled in the constructor from UiConfig.getCurrentLayoutSettings.
     */
    private lateinit var mCurrentLayoutConfig: IntArray

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        // Keeps force dark from recolouring the preview cell colour.
        setForceDarkAllowed(false)
        val previewItemCellStyle = context.obtainStyledAttributes(attrs, R.styleable.PreviewItemCellStyle)
        mPreviewCellWidth = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellWidth, 0)
        // Cells are square, so height always follows width, both here and in setColumnRow.
        mPreviewCellHeight = mPreviewCellWidth
        mPreviewPaddingStart = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellPaddingStart, 0)
        mPreviewPaddingTop = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellPaddingTop, 0)
        mPreviewCellRadius = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellRadius, 0)
        // If the style gives no value, the text size falls back to 30 px and the gap to 6 px.
        mPreviewTextSize = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellTextSize, 30)
        mPreviewCellGap = previewItemCellStyle.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellGap, 6)
        previewItemCellStyle.recycle()
        mSymbol = context.getString(R.string.multiply)
        mPaint.color = context.getColor(R.color.launcher_toggle_bar_layout_preview_content)
        mPaint.textSize = mPreviewTextSize.toFloat()
        mCurrentLayoutConfig = UiConfig.getCurrentLayoutSettings(context)
    }

    private fun drawPreviewCell(cv: Canvas) {
        cv.save()
        var lineWidth = width
        // On long tablets, the gaps are fixed fractions of mPreviewCellGap for 5x5, 4x6 and 5x6
        // only. Any other size keeps the gap values from the last draw, which start at 0.
        if (ScreenUtils.isTabletInLongSize()) {
            if (mRow == 5 && mColumn == 5) {
                mPreviewCellGapLeft = mPreviewCellGap
                mPreviewCellGapTop = mPreviewCellGap * 3 / 2
            } else if (mRow == 4 && mColumn == 6) {
                mPreviewCellGapLeft = mPreviewCellGap / 2
                mPreviewCellGapTop = (mPreviewCellGap * 2)
            } else if (mRow == 5 && mColumn == 6) {
                mPreviewCellGapLeft = mPreviewCellGap / 2
                mPreviewCellGapTop = mPreviewCellGap * 3 / 2
            }
            lineWidth = width
        } else {
            // The space left after padding and cells is shared among column - 1 gaps. For example,
            // a width of 300, a padding of 20, a cell of 40 and 5 columns give (300 - 40 - 200) /
            // 4 = 15.
            mPreviewCellGapLeft =
                (measuredWidth - mPreviewPaddingStart * 2 - mPreviewCellWidth * mColumn) / (mColumn - 1)
            mPreviewCellGapTop =
                (measuredHeight - mPreviewPaddingTop * 2 - mPreviewCellHeight * mRow) / (mRow - 1)
        }
        // Cell coordinates below are relative to the padded origin; the save and restore pair
        // undoes this translate.
        cv.translate(mPreviewPaddingStart.toFloat(), mPreviewPaddingTop.toFloat())
        var firstLeft = 0
        var firstTop = 0
        var twoLeft = 0
        for (i in 0 until mRow) {
            for (j in 0 until mColumn) {
                var radius: Int = mPreviewCellRadius
                var left: Int = j * (mPreviewCellWidth + mPreviewCellGapLeft)
                var top: Int = i * (mPreviewCellHeight + mPreviewCellGapTop)
                mCellRect.set(left, top, left + mPreviewCellWidth, top + mPreviewCellHeight)
                // The top-left 2x2 cells are drawn once, as a single merged cell at (1, 1).
                if (i == 0 && j == 0) {
                    // With a cell of 40 and a gap of 15, cell (0,0) records left 0 and top 0, and
                    // cell (0,1) records twoLeft = 55 + 40 = 95. The merged cell then spans x
                    // 0..95 and ends at the bottom of row 1.
                    firstLeft = left
                    firstTop = top
                    continue
                } else if (i == 0 && j == 1) {
                    twoLeft = left + mPreviewCellWidth
                    continue
                } else if (i == 1 && j == 0) {
                    // Cell (1,0) lies inside the merged cell, so it is skipped.
                    continue
                } else if (i == 1 && j == 1) {
                    val bottom: Int = top + mPreviewCellHeight
                    left = firstLeft
                    top = firstTop
                    val right: Int = twoLeft
                    mCellRect.set(left, top, right, bottom)
                    // The merged cell takes the dialog item radius instead of the per-layout cell
                    // radius.
                    radius = context.resources.getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_radius)
                }
                mPaint.isAntiAlias = true
                // A fresh path per cell; the smooth round-rect helper writes the outline into
                // path, which is what gets drawn.
                val path = Path()
                val oplusPath = OplusPath(path)
                val rectF = RectF(mCellRect)
                oplusPath.addSmoothRoundRect(rectF, radius.toFloat(), radius.toFloat(), 1.1f, Path.Direction.CCW)
                cv.drawPath(path, mPaint)
            }
        }
        cv.restore()
    }

    /**
     * Does not call super, so selection requests never change the view's selected flag through
     * this override.
     */
    override fun setSelected(selected: Boolean) {
    }

    override fun getContentDescription(): CharSequence {
        if (isSelected()) {
            // Columns come first, then the multiply string, then rows. When the view is not
            // selected, the description is TALKBACK_DEFAULT.
            return "$mColumn $mSymbol $mRow"
        } else {
            return TALKBACK_DEFAULT
        }
    }

    override fun toString(): String {
        return super.toString() + ": " + mRow +
                " x " + mColumn
    }

    override fun onDraw(cv: Canvas) {
        drawPreviewCell(cv)
    }

    /**
     * Must be called before drawing, because the draw loop and the gap division depend on mColumn
     * and mRow. The 5x9 grid uses its own cell width, gap and radius resources.
     */
    fun setColumnRow(column: Int, row: Int) {
        mColumn = column
        mRow = row
        mText = "$column x $row"
        if (column == 5 && row == 9) {
            mPreviewCellWidth = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_width_for_5x9)
            mPreviewCellHeight = mPreviewCellWidth
            mPreviewCellGap = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_gap_for_5x9)
            mPreviewCellRadius = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_radius_for_5x9)
        } else {
            mPreviewCellWidth = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_width)
            mPreviewCellHeight = mPreviewCellWidth
            mPreviewCellGap = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_gap)
            mPreviewCellRadius = context.resources.getDimensionPixelSize(R.dimen.layout_preview_item_cell_radius)
        }
    }

    companion object {
        private const val TAG = "ToggleBarLayoutItemPreview"
        const val PERCENT: Float = 0.4f
        const val RELEASE_ANIMATION_DURATION: Long = 200L + 155L
        const val PRESS_ANIMATION_DURATION: Long = 200L
        const val SCALE: Float = 0.9f
        private const val NUM_3 = 3
        private const val MAX_ROM = 6
        private const val TALKBACK_DEFAULT = ""
    }
}
