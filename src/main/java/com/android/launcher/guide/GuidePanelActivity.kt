/*
 * Shows a bottom guide panel that slides up over a fading backdrop and pages through title and tip
 * pairs chosen by the int extra read in onCreate. onCreate turns that extra into a page count,
 * then initView sets up the sheet behavior, layout, pager adapter, indicator and close button in
 * that order. The panel appears on the first pre-draw pass, once the layout has a measured height
 * to slide from. The close button hides the sheet, fades the backdrop out and finishes the
 * activity. The nested adapter turns the same guide type into the list of pages it binds.
 */
package com.android.launcher.guide

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.android.common.util.ScreenUtils
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R
import com.android.launcher3.databinding.GuidePanelLayoutBinding
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.panel.COUIGuideBehavior
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Serves as its own pre-draw listener so that the show animation starts once, just before the
 * first frame is drawn.
 */
class GuidePanelActivity : OplusBaseAppCompatActivity(), ViewTreeObserver.OnPreDrawListener  {
    companion object {
        const val TAG = "GuidePanelActivity"

        const val DURATION_DO_COLLAPSED_ANIM = 300L
        const val INTENT_EXTRA_KEY = "guide_type"
        const val REQUEST_CODE_FOR_GUIDE_PANEL_WORK_EDU = 20001

        const val TYPE_NO_GUIDE = 0
        const val TYPE_BATCH_PROCESS = 1
        const val TYPE_MULTI_FINGER = 2
    }
    /**
     * Holds the application context; it is set in onCreate before initView, which initPagerAdapter
     * needs because it dereferences it with !!.
     */
    var mContext: Context? = null
    /**
     * Page count for the guide type: 1 for batch process, 2 for multi finger, 0 otherwise. It
     * decides whether the indicator is shown and whether the bottom margin is adjusted.
     */
    private var mGuidePagerNum: Int = 0
    private var mGuideType: Int = 0
    private var mPanelGuideBehavior: COUIGuideBehavior<FrameLayout>? = null
    private lateinit var mBinding: GuidePanelLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = GuidePanelLayoutBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        ToolbarUtils.setStatusBarTransparentAndBlackFontOS12(this)
        // A missing extra falls back to TYPE_NO_GUIDE, giving 0 pages and an empty adapter; an
        // extra of 2 gives 2 pages with dots.
        mGuideType = intent.getIntExtra(INTENT_EXTRA_KEY, TYPE_NO_GUIDE)
        mGuidePagerNum = when (mGuideType) {
            TYPE_BATCH_PROCESS -> 1
            TYPE_MULTI_FINGER -> 2
            else -> 0
        }
        mContext = this.applicationContext
        // Runs only after mContext is assigned, since the adapter is built from it.
        initView()
    }

    override fun onDestroy() {
        // Hides the panel and puts the sheet into the hidden state before the activity is torn
        // down.
        mBinding.guideLayout.visibility = View.INVISIBLE
        mPanelGuideBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        super.onDestroy()
    }

    private fun doTranslateAnim() {
        // Slides the panel from its own height below its resting place up to 0; a 600 px panel
        // moves its translationY from 600 to 0 over 300 ms. It reads the height, so it must run
        // after layout.
        val startY = mBinding.guideLayout.height
        val startAnim = ValueAnimator.ofFloat(startY.toFloat(), 0f).setDuration(
            GuidePanelActivity.DURATION_DO_COLLAPSED_ANIM * 1
        )
        startAnim.interpolator =
            PathInterpolator(0f, 0f, 0.15f, 1f)
        startAnim.addUpdateListener { animation ->
            mBinding.guideLayout.translationY = animation.animatedValue as Float
        }
        startAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The sheet is expanded and the panel made visible only as the slide begins, so
                // the panel is not seen at its resting place first.
                mPanelGuideBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                mBinding.guideLayout.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        startAnim.start()
    }

    private fun doAlphaAnim(isShow: Boolean) {
        // Fades the outside view: 0 to 1 when showing, 1 to 0 when hiding, over the same 300 ms
        // and curve as the slide.
        val startAlpha = if (isShow) 0f else 1f
        val endAlpha = if (isShow) 1f else 0f
        val duration = GuidePanelActivity.DURATION_DO_COLLAPSED_ANIM
        val startAnim = ValueAnimator.ofFloat(startAlpha, endAlpha).setDuration(
            duration
        )
        startAnim.interpolator =
            PathInterpolator(0f, 0f, 0.15f, 1f)
        startAnim.addUpdateListener { animation ->
            mBinding.guideOutsizeView.alpha = animation.animatedValue as Float
        }

        startAnim.doOnEnd {
            // Only the hiding fade resets the navigation bar color, undoing the color that
            // showGuide set under the same check.
            if (!isShow) {
                // 恢复导航栏
                if (COUIDarkModeUtil.a(this)) {
                    window.navigationBarColor = COUIContextUtil.b(
                        mContext,
                        R.attr.couiColorBackground,
                        0
                    )
                }
            }
        }
        startAnim.start()
    }

    private fun showGuide() {
        if (COUIDarkModeUtil.a(this)) {
            // Tints the navigation bar to match the panel while it is shown; the end of the hiding
            // fade puts it back.
            window.navigationBarColor = getResources().getColor(R.color.coui_panel_layout_tint_dark, theme)
        }
        doTranslateAnim()
        doAlphaAnim(true)
    }

    private fun hideGuide() {
        // The sheet is hidden at once while the backdrop fades; the caller then finishes the
        // activity, so the fade runs while the activity is finishing.
        mPanelGuideBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        doAlphaAnim(false)
    }

    private fun initGuideBehavior() {
        mPanelGuideBehavior = COUIGuideBehavior.from(mBinding.guideLayout)
        // Hideable, skips the collapsed state and cannot be dragged, so the user cannot swipe the
        // panel away and the close button is the way to hide it.
        mPanelGuideBehavior?.isHideable = true
        mPanelGuideBehavior?.isSkipCollapsed = true
        mPanelGuideBehavior?.isDraggable = false
        mPanelGuideBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun initGuideLayout() {
        // The listener removes itself in onPreDraw, so showGuide runs once, when the layout has
        // been measured.
        window.decorView.viewTreeObserver.
        addOnPreDrawListener(this)

        val isFolded = ScreenUtils.isFoldScreenExpanded()
        val inMWMode = COUIPanelMultiWindowUtils.isInMultiWindowMode(this)
        // On an expanded foldable outside multi-window mode the panel gets a fixed width instead
        // of the width its layout gives it.
        if (isFolded && !inMWMode) {
            val width: Int = resources.getDimension(R.dimen.panel_guide_width).toInt()
            val params = mBinding.guideLayout.layoutParams as? CoordinatorLayout.LayoutParams
            params?.width = width
            params?.gravity = 1
        }
        if (mGuidePagerNum <= 1) {
            // 引导项只有一项时，几何图标指示区域会消失，翻页控件区域整体底部距离需要一致
            val guideContentParam =
                mBinding.guideContentContainer.layoutParams as? ConstraintLayout.LayoutParams
            guideContentParam?.bottomMargin = resources.getDimension(R.dimen.panel_guide_indicator_margin_bottom).toInt()
        }
    }

    private fun initGuideBottom() {
        mBinding.guideButton.setOnClickListener {
            hideGuide()
            finish()
        }
    }

    private fun initPagerIndicator() {
        val pageIndicator = mBinding.guideContentIndicator
        if (pageIndicator != null) {
            // With more than one page the dot count comes from the adapter, so initPagerAdapter
            // must run first; for multi finger this gives 2 dots, and tapping a dot jumps the
            // pager to that page.
            if (mGuidePagerNum > 1) {
                val itemCount = mBinding.guideContentContainer.adapter?.itemCount
                pageIndicator.setDotsCount(itemCount ?: 0)
                pageIndicator.setOnDotClickListener { position ->
                    // 点击指示器选择翻页
                    mBinding.guideContentContainer.currentItem = position
                }
            } else {
                // A single page or no page needs no indicator, which the margin set in
                // initGuideLayout makes up for.
                pageIndicator.setVisibility(View.GONE)
            }
        }
    }

    private fun initPagerAdapter() {
        val viewPager2 = mBinding.guideContentContainer
        // Throws if mContext is still null, so this must not run before onCreate assigns it.
        viewPager2.adapter = ImagePagerAdapter(mContext!!, mGuideType)
        // Only multi-page guides forward scroll progress and page selection to the indicator; with
        // one page the indicator is hidden and gets no callbacks.
        if (mGuidePagerNum > 1) {
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    val indicator: COUIPageIndicator = mBinding.guideContentIndicator
                    indicator.b(position, positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val indicator: COUIPageIndicator = mBinding.guideContentIndicator
                    indicator.a(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }
            })
        }
    }

    private fun initView() {
        // The order matters: the behavior must exist before the layout pass that shows it, and the
        // adapter must be set before the indicator reads its item count.
        initGuideBehavior()
        initGuideLayout()
        initPagerAdapter()
        initPagerIndicator()
        initGuideBottom()
    }

    // 触发引导面板弹出动画
    override fun onPreDraw(): Boolean {
        // Removing the listener first keeps the animation from starting again on later frames;
        // returning true lets this frame draw.
        window.decorView.viewTreeObserver.removeOnPreDrawListener(this)
        showGuide()
        return true
    }

    // 回到第一个pager
    override fun onSaveInstanceState(outState: Bundle) {
        // Set before super so that the pager state saved with the view hierarchy records page 0.
        mBinding.guideContentContainer.currentItem = 0
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds one page per title and tip pair for the guide type, so the item count is 0, 1 or 2.
     */
    class ImagePagerAdapter (context: Context, guideType: Int) : RecyclerView.Adapter<ImagePagerAdapter.ViewHolder>() {
        private val mInflater: LayoutInflater

        // The title and tip of each page, as the guide type's page count gives them: the batch
        // process guide's one page and the multi finger guide's two (the tips of the launcher's
        // own guide panel, the titles of the multi finger guide).
        private val mPages = when (guideType) {
            TYPE_BATCH_PROCESS -> listOf(R.string.guide_panel_batch_process_title to R.string.panel_guide_click_multiple_choice_and_long_press)
            TYPE_MULTI_FINGER -> listOf(R.string.move_icon_label to R.string.multipoint_operation_desc,
                R.string.edit_mode_label to R.string.double_finger_kneading_desc)
            else -> emptyList()
        }

        /**
         * itemView must not be null, because both the superclass call and the init block assert it
         * with !!.
         */
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var mTileView: TextView?
            var mDescriptionView: TextView?
            var mImageView: ImageView?
            init {
                mTileView = itemView!!.findViewById(R.id.guide_tips_title)
                mDescriptionView = itemView.findViewById(R.id.guide_tips_description)
                mImageView = itemView.findViewById(R.id.guide_pager_image)
                mTileView?.let { COUIChangeTextUtil.b(it, 4) }
                mDescriptionView?.let { COUIChangeTextUtil.b(it, 4) }
            }
        }

        init {
            // The inflater is taken from the context passed in, which the activity supplies as its
            // application context.
            mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Not attached to the parent here; RecyclerView attaches the view itself when it lays
            // out the item.
            val inflate = mInflater.inflate(R.layout.guide_panel_pager_item, parent, false)
            return ViewHolder(inflate)
        }

        /**
         * Sets only the title and tip text; the image view found by the holder is left as the
         * layout defines it.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.mTileView?.setText(mPages[position].first)
            holder.mDescriptionView?.setText(mPages[position].second)
        }

        override fun getItemCount(): Int {
            return mPages.size
        }
    }
}
