/*
 * Shows a pull-down guide for the launcher: a looping animation over the drag layer with a tooltip
 * bubble, and a bottom-sheet dialog for choosing a slide-down option. Subclasses supply the option
 * texts, hints, whether a cancel button shows, and whether global search is offered. The nullable
 * fields double as "already showing" guards. showBubble and showDialog return early while their
 * field is set, and the dismiss paths clear it again. Confirming the dialog stores the adapter's
 * checked value through SlideDownTypeHelper.
 */
package com.android.launcher.touch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AnimationLogHelper
import com.android.launcher.Launcher
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher3.R
import com.android.overlay.OverlayUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

abstract class BasePullDownContent {

    companion object {
        @JvmStatic
        var sIsAppShelfEnable: Boolean = false

        /**
         * Passed to the guide animation's repeatCount in showBubble.
         */
        private const val EFFECT_ANIMATION_REPEAT_COUNT = 10

        /**
         * Fade-out time in milliseconds for the guide view before it is removed from the drag
         * layer.
         */
        private const val EFFECT_DISAPPEAR_DURATION = 250

        /**
         * Animation asset loaded into the guide view.
         */
        private const val BUBBLE_ANIMATION_JSON = "pull_down_shelf.json"


        private const val TAG = "BasePullDownDialog"

        /**
         * Casts each string to CharSequence and keeps the order; an empty vararg gives an empty
         * array. This suits the getOptions and getHints return type.
         */
        @JvmStatic
        fun stringsToArray(vararg texts: String): Array<CharSequence> {
            return texts.map { it as CharSequence }.toTypedArray()
        }

        @JvmStatic
        var sIsFirstPullInExpVersion = false

        /**
         * Checked-row indexes handed to the dialog adapter; showDialog picks one from the incoming
         * type.
         */
        const val POSITION_0 = 0
        const val POSITION_1 = 1
        const val POSITION_2 = 2
    }

    /**
     * Added to the drag layer by showBubble and removed in the fade-out end action of
     * bubbleDismissAction.
     */
    var mGuideAnimationView: EffectiveAnimationView? = null

    /**
     * Non-null while a bubble is up; showBubble returns early when it is set.
     */
    var mCOUIToolTips: COUIToolTips? = null

    /**
     * Set by showDialog and cleared by the dialog's dismiss listener, so only one dialog exists at
     * a time.
     */
    var mBottomSheetDialog: COUIBottomSheetDialog? = null


    /**
     * Cancels the animation and fades the guide view to alpha 0 over EFFECT_DISAPPEAR_DURATION,
     * then removes it from the drag layer. The tooltip reference is cleared at once, not after the
     * fade.
     */
    internal fun bubbleDismissAction(launcher: Launcher) {
        mGuideAnimationView?.let {
            it.cancelAnimation()
            it.run{
                animate().apply {
                    alpha(0f)
                    duration = EFFECT_DISAPPEAR_DURATION.toLong()
                    withEndAction{
                        launcher.dragLayer.removeView(mGuideAnimationView)
                    }
                }.start()
            }
        }
        this.mCOUIToolTips = null
    }

    fun cancelBubble(launcher: Launcher) {
        // No-op when no bubble is showing.
        val bubble = mCOUIToolTips ?: return
        bubble.dismiss()
        bubbleDismissAction(launcher)
    }

    abstract fun getOptions(context: Context): Array<CharSequence>

    abstract fun getHints(context: Context): Array<CharSequence>

    abstract fun hasCancelButton(): Boolean

    abstract val supportGlobalSearch: Boolean

    fun dismissDialog() {
        mBottomSheetDialog?.dismiss()
    }

    fun isShowDialog(): Boolean{
        // False when no dialog has been created.
        return mBottomSheetDialog?.isShowing ?: false
    }

    fun showBubble(launcher: Launcher) {
        if (mCOUIToolTips != null) {
            return
        }
        // Only types 5 and 4 get a bubble: 5 shows the global search text and 4 the shelf text;
        // any other value returns after an optional debug log.
        val slideDownType: Int = SlideDownTypeHelper.getSlideDownTypeWithCheck(launcher)
        if (slideDownType != 5 && slideDownType != 4) {
            if (LogUtils.isLoggableDebug()) {
                AnimationLogHelper.logDebug(
                    "show bubble slideDownType:",
                    slideDownType, " return",
                    TAG
                )
            }
            return
        }
        LogUtils.d(
            TAG, "show bubble"
        )
        // The guide view is sized from dimens and centred horizontally. For example, a 1080 px
        // drag layer and a 600 px width give leftMargin (1080 − 600) / 2 = 240. The cast requires
        // the drag layer to hand out FrameLayout.LayoutParams.
        mGuideAnimationView = EffectiveAnimationView(launcher)
            .also {
                it.setAnimation(BUBBLE_ANIMATION_JSON)
                launcher.dragLayer.addView(it)
                (it.layoutParams as FrameLayout.LayoutParams).apply {
                    topMargin = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_margin_top)
                    width = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_width)
                    height = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_height)
                    leftMargin = (launcher.dragLayer.width - width) / 2
                }.also { layoutParams -> it.layoutParams = layoutParams }
        }
        mGuideAnimationView?.let {
            // The tooltip is built in doOnPreDraw so its anchor, the guide view, has been laid out
            // before showWithDirection positions against it.
            it.doOnPreDraw {
                mCOUIToolTips = COUIToolTips(launcher).also { tip ->
                    tip.run{
                        // Outside touches do not close the bubble; it goes away through
                        // cancelBubble or its own dismissal.
                        setDismissOnTouchOutside(false)
                        when {
                            slideDownType == 5 -> {
                                setContent(
                                    launcher.resources.getString(
                                        R.string.pull_down_global_search_toast
                                    )
                                )
                            }
                            slideDownType == 4 -> {
                                setContent(
                                    launcher.resources.getString(
                                        R.string.pull_down_shelf_toast
                                    )
                                )
                            }
                        }
                        // Whenever the tooltip closes, the guide view is faded out and removed.
                        setOnDismissListener {
                            bubbleDismissAction(launcher)
                        }
                        run {
                            val tipsViewHolder = mGuideAnimationView
                            val popDirection = 4
                            showWithDirection(
                                tipsViewHolder,
                                popDirection,
                                false
                            )
                        }
                        mCOUIToolTips = this
                    }
                }
            }
            // The animation starts right away, before the pre-draw callback shows the tooltip.
            mGuideAnimationView?.run {
                repeatCount = EFFECT_ANIMATION_REPEAT_COUNT
                playAnimation()
            }
        }
    }

    fun showDialog(launcher: Launcher, type: Int) {
        if (mBottomSheetDialog != null) {
            return // dialog has show, return;
        }
        LogUtils.d(
            TAG, "showDialog: "
        )
        // Inflated without a parent; the dialog becomes its container through setContentView.
        val view = LayoutInflater.from(launcher)
            .inflate(R.layout.silde_bottom_sheet_dialog_layout, null as ViewGroup?)
        mBottomSheetDialog = COUIBottomSheetDialog(launcher, R.style.ShelfDialogStyle)

        mBottomSheetDialog?.setContentView(view)
        val mSelectListView = mBottomSheetDialog?.findViewById<COUIRecyclerView>(R.id.select_dialog_listview)
        val linearLayoutManager: LinearLayoutManager = COUIPanelPreferenceLinearLayoutManager(launcher)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        mSelectListView?.layoutManager = linearLayoutManager
        // Disables RecyclerView change animations for the list.
        mSelectListView?.itemAnimator = null

        val itemDecoration = COUIRecyclerView.DividerItemDecoration(launcher)
        itemDecoration.dividerColor = launcher.getColor(R.color.launcher_pull_down_dialog_divider_color)
        // The paint colour is copied from dividerColor so the drawn divider uses the configured
        // colour.
        itemDecoration.paint.color = itemDecoration.dividerColor

        mSelectListView?.invalidateItemDecorations()
        mSelectListView?.addItemDecoration(itemDecoration)

        val toolbar: COUIToolbar? = mBottomSheetDialog?.findViewById(R.id.toolbar)
        toolbar?.run {
            setTitle(R.string.pull_down_dialog_title)
            setMinTitleTextSize(launcher.resources.getDimension(R.dimen.guide_panel_title_text_size))
            setIsTitleCenterStyle(true)
        }
        // With global search and the shelf item both available, type 6 maps to POSITION_2 and 5 to
        // POSITION_1. Otherwise only type 6 maps to POSITION_1. Anything else stays at POSITION_0;
        // for example, type 5 without global search gives 0.
        var mSelectSlideDownType = POSITION_0
        when {
            supportGlobalSearch && (OverlayUtils.shouldShowSwipeDownShelfItem()) -> {
                when (type) {
                        6 -> {
                            mSelectSlideDownType = POSITION_2
                        }
                        5 -> {
                            mSelectSlideDownType = POSITION_1
                        }
                        else -> {}
                    }
            }
            (OverlayUtils.shouldShowSwipeDownShelfItem()) &&
                    (type == 6) -> {
                mSelectSlideDownType = POSITION_1
            }
            type == 6 -> {
                mSelectSlideDownType = POSITION_1
            }
        }

        // The adapter starts with mSelectSlideDownType checked and later reports the choice
        // through getShelfDialogValueForCheckedItem.
        val mBottomSheetAdapter = BottomSheetChoiceListAdapter(
            launcher, R.layout.pull_down_dialog_singlechoice,
            getOptions(launcher),
            getHints(launcher),
            mSelectSlideDownType, supportGlobalSearch
        )
        val mBottomSheetDragView: ImageView? = mBottomSheetDialog?.dragableLinearLayout?.dragView
        // Hides the sheet's drag handle.
        mBottomSheetDragView?.visibility = View.INVISIBLE

        mSelectListView?.adapter = mBottomSheetAdapter
        // Clearing the field here is what allows showDialog to open a new dialog later.
        mBottomSheetDialog?.setOnDismissListener {
            mBottomSheetDialog = null
        }
        val mSureButton = mBottomSheetDialog?.findViewById<COUIButton>(R.id.confirm_button)
        val mCancelButton = mBottomSheetDialog?.findViewById<TextView>(R.id.cancel_button)
        // Confirm saves the checked value, shows a success toast, then dismisses, which also
        // clears mBottomSheetDialog.
        mSureButton?.setOnClickListener {
            SlideDownTypeHelper.setSlideDownTypeWithCheck(
                launcher,
                mBottomSheetAdapter.getShelfDialogValueForCheckedItem()
            )
            Toast.makeText(
                launcher,
                R.string.pull_down_action_set_success, Toast.LENGTH_SHORT
            ).show()
            mBottomSheetDialog?.dismiss()
        }
        mCancelButton?.setOnClickListener { mBottomSheetDialog?.dismiss() }
        // Subclasses that return false from hasCancelButton get no cancel button.
        if (!hasCancelButton()) {
            mCancelButton?.visibility = View.GONE
        }
        mBottomSheetDialog?.show()
    }


}
