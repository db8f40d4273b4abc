/*
 * Shows two pieces of launcher UI whose state lives in this singleton: a guide bubble (an
 * animation view added to the drag layer, with a tooltip anchored to it) and a bottom sheet for
 * choosing the pull-down action. Each piece is guarded by a nullable field. showBubble does
 * nothing while mCOUIToolTips is set, and showDialog does nothing while mBottomSheetDialog is set.
 * Dismissing the tooltip runs bubbleDismissAction, which fades out the view and clears the tooltip
 * field. Dismissing the dialog clears its field through a dismiss listener, so the next call
 * builds a fresh dialog.
 */
package com.android.launcher.touch

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher.R
import com.android.launcher.settings.SlideDownTypeHelper
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView

/**
 * Bottom sheet dialog for choosing the pull-down action, plus the guide bubble for it.
 */
object ShelfDialog {
    const val TAG = "ShelfDialog"
    const val EFFECT_ANIMATION_REPEAT_COUNT = 10
    const val EFFECT_DISAPPEAR_DURATION = 250
    var mBottomSheetDialog: COUIBottomSheetDialog? = null
    var mCOUIToolTips: COUIToolTips? = null

    // support bubble
    const val BUBBLE_ANIMATION_JSON = "pull_down_shelf.json"
    var mGuideAnimationView: EffectiveAnimationView? = null

    /**
     * Removes the view from the drag layer only when the fade ends, so the fade stays visible.
     * mCOUIToolTips is cleared at once, so showBubble can run again before the fade finishes.
     */
    private fun bubbleDismissAction(launcher: Launcher) {
        mGuideAnimationView?.cancelAnimation()
        mGuideAnimationView?.apply {
            animate()?.apply {
                alpha(0.0f)
                duration = EFFECT_DISAPPEAR_DURATION.toLong()
                withEndAction { launcher.dragLayer.removeView(mGuideAnimationView) }
                start()
            }
        }
        mCOUIToolTips = null
    }

    /**
     * The tooltip is not created until the first pre-draw below, so mCOUIToolTips stays null until
     * the guide view is about to draw.
     */
    fun showBubble(launcher: Launcher) {
        if (null != mCOUIToolTips) {
            return
        }
        LogUtils.d(TAG, "show bubble")
        mGuideAnimationView = EffectiveAnimationView(launcher)
        mGuideAnimationView?.apply {
            setAnimation(BUBBLE_ANIMATION_JSON)
            launcher.dragLayer.addView(this)
            var lp: FrameLayout.LayoutParams = layoutParams as FrameLayout.LayoutParams
            lp.topMargin = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_margin_top)
            lp.width = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_width)
            lp.height = launcher.resources.getDimensionPixelSize(R.dimen.shelf_guide_view_height)
            // Centers the view horizontally. For example, a drag layer 1080 px wide and a view 600
            // px wide give a left margin of (1080 - 600) / 2 = 240.
            lp.leftMargin = (launcher.dragLayer.width - lp.width) / 2
            layoutParams = lp

            // added to layout in Draw stage
            OneShotPreDrawListener.add(this) {
                mCOUIToolTips = COUIToolTips(launcher).apply {
                    setDismissOnTouchOutside(false);
                    setContent(launcher.resources.getString(R.string.pull_down_shelf_toast))
                    // Any dismissal of the tooltip, from either cancelBubble or the tooltip
                    // itself, goes through this cleanup.
                    setOnDismissListener { bubbleDismissAction(launcher) }
                    showWithDirection(mGuideAnimationView, 4, false)
                }
            }
            repeatCount = EFFECT_ANIMATION_REPEAT_COUNT
            playAnimation()
        }
    }

    /**
     * A second call while a dialog exists returns early, so at most one dialog is built at a time.
     */
    fun showDialog(launcher: Launcher) {
        if (null != mBottomSheetDialog){
            return
        }
        LogUtils.d(TAG, "showDialog: ")
        var inflater: LayoutInflater = LayoutInflater.from(launcher);
        var transparentPanelView =
            inflater.inflate(R.layout.silde_bottom_sheet_dialog_layout, null);
        // The content view must be set here because the findViewById lookups below search the
        // dialog's content.
        mBottomSheetDialog = COUIBottomSheetDialog(launcher, R.style.ShelfDialogStyle).apply {
            setContentView(transparentPanelView)
        }
        var recyclerView: COUIRecyclerView? =
            mBottomSheetDialog?.findViewById<COUIRecyclerView>(R.id.select_dialog_listview)
        var manager: COUIPanelPreferenceLinearLayoutManager =
            COUIPanelPreferenceLinearLayoutManager(launcher)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView?.setLayoutManager(manager)
        // Passing null turns off item animations, so changes to the list redraw without animating.
        recyclerView?.setItemAnimator(null)
        var toolbar: COUIToolbar? = mBottomSheetDialog?.findViewById<COUIToolbar>(R.id.toolbar)
        toolbar?.setTitle(R.string.pull_down_dialog_title)
        toolbar?.setMinTitleTextSize(launcher.resources.getDimension(R.dimen.guide_panel_title_text_size))
        toolbar?.setIsTitleCenterStyle(true)
        toolbar!!.setIsTitleCenterStyle(true)
        // Option titles and their summaries come from two resource arrays that are passed side by
        // side.
        var adapter: BottomSheetChoiceListAdapter = BottomSheetChoiceListAdapter(
            launcher, R.layout.pull_down_dialog_singlechoice, launcher.resources.getTextArray(R.array.slide_down_option),
            launcher.resources.getTextArray(R.array.slide_down_summary),
            0, false
        )
        // hide the drag handle of the panel
        mBottomSheetDialog?.f?.dragView?.setVisibility(View.INVISIBLE)
        recyclerView?.setAdapter(adapter)
        // Clearing the field on every dismissal lets the next showDialog build a new dialog and
        // makes isShowDialog report false.
        mBottomSheetDialog?.setOnDismissListener { mBottomSheetDialog = null }
        mBottomSheetDialog?.findViewById<COUIButton>(R.id.confirm_button)
            ?.setOnClickListener {
                // The saved value is read from the adapter's checked item at the moment confirm is
                // pressed, not when the dialog opened.
                SlideDownTypeHelper.setSlideDownTypeWithCheck(
                    launcher,
                    adapter.getShelfDialogValueForCheckedItem()
                )
                Toast.makeText(
                    launcher,
                    R.string.pull_down_action_set_success,
                    Toast.LENGTH_SHORT
                ).show()
                mBottomSheetDialog?.dismiss()
            }
        mBottomSheetDialog?.findViewById<TextView>(R.id.cancel_button)?.setOnClickListener {
            mBottomSheetDialog?.dismiss()
        }
        mBottomSheetDialog?.show()
    }

    /**
     * If a dialog is showing, its dismiss listener then clears mBottomSheetDialog.
     */
    fun dismissDialog() {
        mBottomSheetDialog?.dismiss()
    }

    /**
     * Returns false when no dialog has been created.
     */
    fun isShowDialog(): Boolean? {
        return mBottomSheetDialog?.isShowing() ?: false
    }

    /**
     * Does nothing when no tooltip exists. Otherwise it closes the tooltip and starts the fade-out
     * cleanup.
     */
    fun cancelBubble(launcher: Launcher) {
        mCOUIToolTips?.apply {
            dismiss()
            bubbleDismissAction(launcher)
        }
    }

}
