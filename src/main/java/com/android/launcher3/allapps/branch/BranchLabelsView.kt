/*
 * Shows a list of data items as clickable TextView labels that flow left to right and wrap into
 * rows, with optional caps on columns per row and on rows. setLabels rebuilds every child from the
 * data through a LabelTextProvider and tags each label with its item and index, so onClick can
 * hand both back to the OnLabelClickListener. Styling is read from XML attributes in init and can
 * be changed later by setters that restyle the existing children. measureMultiLine and onLayout
 * walk the children with the same wrap rules, so the measured size fits where the children are
 * placed.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.android.launcher3.R
import kotlin.math.max

/**
 * The view is the single click listener for all of its labels, and onClick tells them apart by
 * their tags.
 */
class BranchLabelsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    ViewGroup(context, attrs, defStyle), View.OnClickListener {

    var lines = 0
    // 每行最多允许的label数量
    var maxColumns: Int = 0
        set(value) {
            // Only a changed value triggers requestLayout, so setting the same count again causes
            // no layout pass.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    // 标签宽度
    private var mLabelWidth = LayoutParams.WRAP_CONTENT
    // 标签高度
    private var mLabelHeight = LayoutParams.WRAP_CONTENT
    // 标签背景图形
    private var mLabelBg: Drawable? = null

    // 标签文字颜色
    var labelTextColor: ColorStateList? = null
        set(value) {
            // Applies the new color to every existing child; each child is cast to TextView, so
            // all children must be labels made by addLabel.
            field = value
            val childCount = childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    getChildAt(i).apply {
                        (this as TextView).setTextColor(field)
                    }
                }
            }
        }

    /**
     * Holds the items from the last setLabels call; getLabels returns them with an unchecked cast,
     * so the caller's T must match what was passed in.
     */
    private val mLabels: MutableList<Any?> = mutableListOf()
    private var mLabelClickListener: OnLabelClickListener? = null
    var lineMargin: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    /**
     * Row limit, read only from XML; 0 means no limit, and children past the last allowed row are
     * neither measured nor laid out.
     */
    private var mMaxLines = 0
    var wordMargin: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Builds one label from the current styling, tags it with its item and index for onClick, and
     * adds it with the configured width and height. Each label gets its own drawable from the
     * background's constant state, so labels do not share one Drawable's bounds and state; a
     * background with no constant state leaves the label without one.
     */
    private fun <T> addLabel(
        data: T,
        position: Int,
        provider: LabelTextProvider<T>
    ) {
        val label = TextView(mContext)
        label.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom)
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
        label.gravity = Gravity.CENTER
        label.setTextColor(this.labelTextColor)
        label.background = if (mLabelBg?.constantState != null) {
            mLabelBg?.constantState?.newDrawable()
        } else {
            null
        }
        label.setTag(KEY_DATA, data)
        label.setTag(KEY_POSITION, position)
        label.setOnClickListener(this)
        addView(label, mLabelWidth, mLabelHeight)
        // The provider receives the label already attached to this view, and its result becomes
        // the label's text.
        label.text = provider.getLabelText(label, position, data)

    }

    /**
     * setOnClickListener in addLabel turns clicking on for every label, so this runs after each
     * rebuild and after each listener change to keep labels clickable only while a listener is
     * set.
     */
    private fun ensureLabelClickable() {
        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                getChildAt(i).apply {
                    (this as TextView).isClickable = mLabelClickListener != null
                }
            }
        }
    }

    // label的文字大小
    var labelTextSize: Float = 0f
        set(value) {
            // The value is in raw pixels, as getDimension in getAttrs returns it, and existing
            // labels are resized only when it changes.
            if (field != value) {
                field = value
                val childCount = childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        getChildAt(i).apply {
                            (this as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
                        }
                    }
                }
            }
        }
    /**
     * These padding fields are plain properties: assigning one directly affects only labels built
     * afterwards, while setLabelTextPadding also re-pads existing labels.
     */
    var textPaddingBottom = 0
    var textPaddingLeft = 0
    var textPaddingRight = 0
    var textPaddingTop = 0

    /**
     * The init block runs after the property initializers above it, so the setters it triggers
     * find the view still without children.
     */
    init {
        getAttrs(context, attrs)
    }

    // 参数为R.styleable.BranchLabelsView中的属性下标
    private fun getAttrs(context: Context, attrs: AttributeSet?) {
        // When the view is built without attrs, every value keeps its default and mLabelBg stays
        // null, so labels get no background.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.BranchLabelsView
            )
            mMaxLines = typedArray.getInteger(
                12,
                0
            )
            maxColumns = typedArray.getInteger(
                11,
                0
            )
            mLabelWidth = typedArray.getLayoutDimension(
                9,
                mLabelWidth
            )
            mLabelHeight = typedArray.getLayoutDimension(
                2,
                mLabelHeight
            )
            labelTextColor = if (typedArray.hasValue(
                    1
                )
            ) {
                typedArray.getColorStateList(
                    1
                )
            } else {
                ColorStateList.valueOf(0xff000000.toInt())
            }
            labelTextSize = typedArray.getDimension(
                8,
                0f
            )
            textPaddingLeft = typedArray.getDimensionPixelOffset(
                5, 0
            )
            textPaddingTop = typedArray.getDimensionPixelOffset(
                7, 0
            )
            textPaddingRight = typedArray.getDimensionPixelOffset(
                6, 0
            )
            textPaddingBottom = typedArray.getDimensionPixelOffset(
                4, 0
            )
            lineMargin = typedArray.getDimensionPixelOffset(
                10, 0
            )
            wordMargin = typedArray.getDimensionPixelOffset(
                13, 0
            )
            // The background attribute may be a drawable or a plain color: a non-zero resource id
            // loads the drawable, otherwise the color value is wrapped in a ColorDrawable; without
            // the attribute a default drawable resource is used.
            if (typedArray.hasValue(0)) {
                val resourceId: Int = typedArray.getResourceId(
                    0, 0
                )
                mLabelBg = if (resourceId != 0) {
                    resources.getDrawable(resourceId)
                } else {
                    val color: Int = typedArray.getColor(
                        0, 0
                    )
                    ColorDrawable(color)
                }
            } else {
                mLabelBg = resources.getDrawable(R.drawable.branch_default_label_bg)
            }
            // The TypedArray goes back to the framework here and must not be read after this call.
            typedArray.recycle()
        }

    }


    /**
     * EXACTLY uses the spec size, AT_MOST caps the content size at the spec size, and UNSPECIFIED
     * uses the content size. For example, AT_MOST 200 with content 250 gives 200, and with content
     * 150 gives 150; the result is then raised to suggestedMinimumWidth before
     * resolveSizeAndState.
     */
    private fun measureSize(measureSpec: Int, defaultSize: Int): Int {
        val mode: Int = MeasureSpec.getMode(measureSpec)
        val size: Int = MeasureSpec.getSize(measureSpec)
        val result: Int
        result = if (mode == MeasureSpec.EXACTLY) {
            size
        } else {
            if (mode == MeasureSpec.AT_MOST && defaultSize > size) {
                size
            } else {
                defaultSize
            }
        }
        return View.resolveSizeAndState(
            max(result, suggestedMinimumWidth), measureSpec, 0
        )

    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any?> getLabels(): List<T> {
        return mLabels as List<T>
    }

    /**
     * The tags written in addLabel give back the item and its index; without a listener a click
     * does nothing.
     */
    override fun onClick(v: View) {
        if (v is TextView) {
            mLabelClickListener?.onLabelClick(
                v, v.getTag(KEY_DATA), v.getTag(KEY_POSITION) as Int
            )
        }
    }

    /**
     * A child starts a new row when it would cross the right padding or when the row already holds
     * maxColumns labels. Example: width 300, padding 10 on each side, wordMargin 8, labels 100
     * wide: the first two sit at x 10 and 118, and the third wraps because 226 + 100 + 10 = 336 >
     * 300.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childRight = paddingLeft
        var childTop = paddingTop
        var parentWidth = r - l
        var maxBottom = 0
        val childCount = childCount
        if (childCount > 0) {
            var lineNum = 1
            // childLeft counts the labels in the current row; it is not a pixel position.
            var childLeft = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (parentWidth < childRight + child.measuredWidth + paddingRight || (maxColumns > 0 && childLeft == maxColumns)
                ) {
                    ++lineNum
                    // Once the row number passes mMaxLines the loop stops, and the remaining
                    // children get no layout.
                    if (mMaxLines > 0 && 1 <= mMaxLines && mMaxLines < lineNum) {
                        break
                    } else {
                        childRight = paddingLeft
                        childLeft = 0
                        // The next row starts below the tallest child of the row just ended, plus
                        // lineMargin.
                        childTop += lineMargin + maxBottom
                        maxBottom = 0
                    }
                }
                child.layout(
                    childRight,
                    childTop,
                    childRight + child.measuredWidth,
                    childTop + child.measuredHeight
                )
                childRight += child.measuredWidth + wordMargin
                if (maxBottom < child.measuredHeight) {
                    maxBottom = child.measuredHeight
                }
                ++childLeft
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureMultiLine(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Measures the labels with the same row wrapping that onLayout uses.
     */
    private fun measureMultiLine(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no width limit, rows never wrap for width; only maxColumns can break them.
        val widthSize = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        var rowRight = paddingLeft
        var maxRight = paddingLeft
        var rowHeight = 0
        var totalHeight = 0
        var lineNum = 1
        var columns = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is measured before the wrap test, because the test needs its measured
            // width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (widthSize < rowRight + child.measuredWidth + paddingRight || (maxColumns > 0 && columns == maxColumns)) {
                ++lineNum
                if (mMaxLines > 0 && mMaxLines < lineNum) {
                    break
                }
                totalHeight += rowHeight + lineMargin
                rowRight = paddingLeft
                rowHeight = 0
                columns = 0
            }
            // maxRight tracks the widest row's right edge without the trailing wordMargin that
            // rowRight already includes.
            maxRight = max(maxRight, rowRight + child.measuredWidth)
            rowRight += child.measuredWidth + wordMargin
            rowHeight = max(rowHeight, child.measuredHeight)
            ++columns
        }
        // The loop adds a row's height only when a later child wraps, so the last row is added
        // here; with no children the content height is just the vertical padding.
        totalHeight += rowHeight
        setMeasuredDimension(
            measureSize(widthMeasureSpec, maxRight + paddingRight),
            measureSize(heightMeasureSpec, totalHeight + paddingTop + paddingBottom)
        )
    }

    fun setLabelBackgroundColor(@ColorInt color: Int) {
        setLabelBackgroundDrawable(ColorDrawable(color))
    }

    /**
     * Replaces the background used for later labels and gives each existing label its own copy
     * from the constant state; a null drawable clears their backgrounds.
     */
    fun setLabelBackgroundDrawable(labelBg: Drawable?) {
        mLabelBg = labelBg
        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                getChildAt(i).apply {
                    (this as TextView).setBackgroundDrawable(
                        if (mLabelBg?.constantState != null) {
                            mLabelBg?.constantState?.newDrawable()
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }

    fun setLabelBackgroundResource(@DrawableRes resId: Int) {
        setLabelBackgroundDrawable(resources.getDrawable(resId))
    }

    fun setLabelTextColor(@ColorInt textColor: Int) {
        labelTextColor = ColorStateList.valueOf(textColor)
    }

    /**
     * Existing labels are re-padded only when at least one side changes.
     */
    fun setLabelTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (textPaddingLeft != left || textPaddingTop != top
            || textPaddingRight != right || textPaddingBottom != bottom
        ) {
            textPaddingLeft = left
            textPaddingTop = top
            textPaddingRight = right
            textPaddingBottom = bottom
            val childCount = childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    getChildAt(i).apply {
                        (this as TextView).setPadding(left, top, right, bottom)
                    }
                }
            }
        }

    }

    /**
     * Shortcut for plain strings: each label shows its string with leading and trailing characters
     * up to the space code point trimmed, which covers whitespace and control characters.
     */
    fun setLabels(labels: List<String>) {
        setLabels(labels, object : LabelTextProvider<String> {
            override fun getLabelText(label: TextView?, position: Int, data: String): CharSequence {
                return data.trim { it <= ' ' }
            }
        })
    }

    /**
     * 设置lebel的点击监听器
     */

    fun setOnLabelClickListener(listener: OnLabelClickListener?) {
        mLabelClickListener = listener
        // Updating clickability at once makes existing labels follow the listener as it is set or
        // cleared.
        ensureLabelClickable()
    }

    /**
     * All existing children and stored items are dropped first, then one label is added per item
     * in list order, so each label's index tag equals its list position; an empty list leaves the
     * view with no children.
     */
    fun <T : Any?> setLabels(labels: List<T>, provider: LabelTextProvider<T>) {
        removeAllViews()
        mLabels.clear()
        mLabels.addAll(k1.ListCopies.copyOf(labels))
        val size = labels.size
        if (size > 0) {
            for (i in 0 until size) {
                addLabel(labels[i], i, provider)
            }
        }
        ensureLabelClickable()
    }


    /**
     * Called once per item from addLabel, after the label is attached, to supply the label's text.
     */
    interface LabelTextProvider<T : Any?> {
        fun getLabelText(label: TextView?, position: Int, data: T): CharSequence
    }

    /**
     * 点击监听器接口
     */

    interface OnLabelClickListener {
        /**
         * position is the item's index in the list last given to setLabels.
         */
        fun onLabelClick(label: TextView, data: Any?, position: Int)
    }

    companion object {
        /**
         * Resource ids are used as view tag keys, so these two tags do not collide with other tags
         * on the label.
         */
        private val KEY_DATA = R.id.branch_key_data
        private val KEY_POSITION = R.id.branch_key_position
    }

}
