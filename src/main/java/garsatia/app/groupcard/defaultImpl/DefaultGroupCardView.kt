/*
 * Shows the default group card: a FrameLayout that paints a rounded background through
 * GroupCardBgPaint behind an inflated empty-state view. initView must run first, because it builds
 * the paint and then applies the configured margin and outer radius, which set both the padding
 * and the background radius. onMeasure passes the measured size to the paint, dispatchDraw paints
 * it, and playAnimation forwards background in and out actions to it. Until initView runs the
 * paint is null, so those calls do nothing.
 */
package garsatia.app.groupcard.defaultImpl

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import logging.PantanalLogger
import garsatia.app.groupcard.GroupCardConfig
import garsatia.app.groupcard.R
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.app.groupcard.utils.PocketCardIntentManager

internal class DefaultGroupCardView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attr, defStyleAttr, defStyleRes) {
    /**
     * outerRadius:外半径
     */
    private var outerRadius: Float = 0f
        set(value) {
            // The background radius extends past the content by the margin, so outerRadius 24 with
            // margin 8 gives 32; before initView bgPaint is null and only the field changes.
            field = value
            bgPaint?.setRadius(value + margin)
        }

    private var margin = 0

    /**
     * 背景画笔
     */
    private var bgPaint: GroupCardBgPaint? = null

    /**
     * Created the first time the empty view is clicked.
     */
    private val pocketCardIntentManager by lazy {
        PocketCardIntentManager()
    }

    companion object {
        private const val TAG = "DefaultGroupCardView"
    }

    /**
     * 设置内容垂直居中和标题行垂直居中的位置.
     *
     * @param view 需要处理的view
     */
    private fun setTitleCenterPosition(view: View) {
        (view.findViewById<TextView>(R.id.empty_card_title).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            0
        (view.findViewById<TextView>(R.id.empty_card_subtitle).layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
            0
        // A click loads the introduce intents and starts them, passing an empty list when the
        // callback delivers null.
        view.setOnClickListener {
            pocketCardIntentManager.getIntroduceIntentList(context) {
                pocketCardIntentManager.onStartActivity(context, it ?: emptyList())
            }
        }
    }

    /**
     * The background is painted before super.dispatchDraw so the children draw over it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        //绘制背景
        bgPaint?.drawBackground(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * 使用[GroupCardConfig]初始化组合卡片的外半径，背景颜色等.
     *
     * @param groupCardConfig 组合卡片配置
     */
    fun initView(groupCardConfig: GroupCardConfig) {
        val color = (resources.getColor(
            R.color.group_card_container_bg_color,
            context.theme
        ))
        // The paint must exist before setMargin and the outerRadius assignment, since both push
        // their values into it; the radius and padding given here are the old values and are
        // overwritten just below.
        bgPaint = GroupCardBgPaint(
            GroupCardBgPaint.Config(
                color = color,
                radius = outerRadius,
                padding = margin
            ), this
        )
        setMargin(groupCardConfig.margin)
        outerRadius = groupCardConfig.outerRadius

        // 获取布局并进行绘制
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.group_card_empty_view, null, false
        )
        setTitleCenterPosition(emptyView)
        val layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        emptyView.apply {
            (this as? ViewGroup)?.run {
                setLayoutParams(layoutParams)
                //内容按外轮廓裁剪
                clipToOutline = true
                // Content is clipped to the configured outer radius, without the margin that the
                // background radius adds.
                outlineProvider = ClipSmoothOutlineProvider(groupCardConfig.outerRadius)
            }
        }

        if (indexOfChild(emptyView) == -1) {
            addView(emptyView)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is read after super.onMeasure so measuredWidth and measuredHeight are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //设置卡片size,绘制背景用
        bgPaint?.setSize(measuredWidth, measuredHeight)
    }

    /**
     * 触发背景动画
     *
     * @param animAction 动画类型
     */
    fun playAnimation(animAction: AnimAction) {
        PantanalLogger.logger.d(TAG, "playAnimation,animAction:$animAction")
        // Only IN and OUT actions on the BACKGROUND target are acted on; any other action is only
        // logged.
        if (animAction.target == AnimAction.Target.BACKGROUND) {
            if (animAction.action == AnimAction.Action.IN) {
                bgPaint?.animIn()
            } else if (animAction.action == AnimAction.Action.OUT) {
                bgPaint?.animOut()
            }
        }
    }

    /**
     * 设置外间距，并更新内间距.
     *
     * @param margin 外间距
     */
    fun setMargin(margin: Int) {
        this.margin = margin
        // The same margin on all four sides insets the children inside the background, and the
        // radius is recomputed because it depends on margin, so margin 8 with outerRadius 24 gives
        // 32.
        setPadding(this.margin, this.margin, this.margin, this.margin)
        bgPaint?.setBgMargin(this.margin)
        bgPaint?.setRadius(outerRadius + this.margin)
    }
}
