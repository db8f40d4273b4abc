/*
 * Shows the relay entry of the stack-style recents layout. When
 * CommonSettingsValueProxy.isStackLayout() is true, it draws its own rounded background, adds a
 * title and a from-device text beside the inherited iconView, and sizes and places itself at a
 * fixed width centered in the window. Otherwise most overrides hand off to RecentRelayContainer.
 * onMeasure and onLayout share spaceSize and the margin fields, so the widths measured there match
 * the positions used in layout. A click starts the pending relay data and then clears it; in
 * launcher recents this waits until the move to the NORMAL state has finished.
 */
package com.oplus.quickstep.relay.widget

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Surface.ROTATION_0
import android.view.ViewGroup
import android.widget.TextView
import com.android.common.config.ScreenInfo
import com.android.common.util.ThemeUtils
import com.android.launcher.Launcher
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorListeners
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusCanvas
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.relay.RecentRelayInteraction
import com.oplus.quickstep.relay.data.RelayState

class OplusStackRecentRelayContainer(mRecentsView: OplusRecentsViewImpl<*, *>, interaction: RecentRelayInteraction) :
    RecentRelayContainer(mRecentsView, interaction) {

    companion object {
        private const val TAG = "OplusStackRecentRelayContainer"

        /**
         * Moves a relay still in EnterRecent to ExitRecentImmediately first. It then starts the
         * pending relay data with the activity and sets it to null, so a repeated call starts
         * nothing. The docker connect data is cleared even when no relay data was pending.
         */
        fun startRelayOnStateChange(interaction: RecentRelayInteraction, activity: StatefulActivity<*>) {
            if (interaction.relayState == RelayState.EnterRecent) {
                interaction.update(RelayState.ExitRecentImmediately)
            }
            val relayData = interaction.relayData
            relayData?.start(activity)
            interaction.relayData = null
            ExpandDataManager.clearDockerAppConnectData(true)
        }
    }

    /**
     * Holds the title's starting text size in sp; onConfigurationChanged reapplies it in sp so the
     * pixel size follows a new font scale.
     */
    private var textSizeSp = 1f
    /**
     * Holds the last font scale seen, so onConfigurationChanged resizes the text only when the
     * scale actually changes.
     */
    private var lastFontScale = 1f

    var title = RecentRelayTitleView(mContext, interaction)
    var fromDeviceText = RecentRelayFromDeviceText(mContext, interaction)

    private val iconMarginLeft = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_icon_margin_left
    )
    private val iconMarginRight = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_icon_margin_right
    )
    private val titleMarginRight = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_title_margin_right
    )
    private val relayViewWidth = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_width
    )
    private val relayViewHeight = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_height
    )
    private val relayViewradius = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_radius
    )
    private val relayViewMarginEnd = mRecentsView.resources.getDimensionPixelSize(
        R.dimen.relay_view_margin_end
    )
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    /**
     * Width of one space in the title's paint. Layout moves the title toward the icon by this
     * much, and measuring adds the same amount back to the available width.
     */
    private var spaceSize = 0

    init {
        if (CommonSettingsValueProxy.isStackLayout()) {
            updateBackground()
            title.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            fromDeviceText.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            lastFontScale = mRecentsView.resources?.configuration?.fontScale ?: 1f
            val scale = mRecentsView.resources?.displayMetrics?.scaledDensity ?: 1f
            // A scaledDensity of exactly 0 is replaced by 1, so the px-to-sp conversion never
            // receives a zero density.
            val density = if (scale.compareTo(0f) == 0) 1f else scale
            textSizeSp = Utilities.pxToSp(title.textSize, density)
            addView(title)
            addView(fromDeviceText)
            setOnClickListener {
                val activity = interaction.recentsView.activity
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onClick(), startType=${interaction.relayData?.startType}")
                }
                // Marks the relay as clicked before any state change or start happens.
                interaction.clicked = true
                // In launcher recents the relay starts only from the end callback of the animated
                // move to NORMAL. Other hosts run the same steps at once, but without the
                // EnterRecent to ExitRecentImmediately switch.
                if (interaction.recentsView is LauncherRecentsView) {
                    (activity as? Launcher)?.stateManager?.goToState(
                        LauncherState.NORMAL, true,
                        AnimatorListeners.forEndCallback(
                            Runnable { startRelayOnStateChange(interaction, activity) }
                        )
                    )
                } else {
                    val relayData = interaction.relayData
                    relayData?.start(activity)
                    interaction.relayData = null
                    ExpandDataManager.clearDockerAppConnectData(true)
                }
            }
            // Computed only after the title's text size is known; it is recomputed on every
            // font-scale change.
            spaceSize = getSpaceSizeFun()
        }
    }

    // Width of a single space in the title's current text size
    private fun getSpaceSizeFun(): Int {
        val paint = title.paint
        // Writes to the title's own paint, so the measured space uses the text size the title
        // currently has.
        paint.textSize = title.textSize
        return paint.measureText(" ").toInt()
    }

    override fun createLastDismissAnim(
        anim: PendingAnimation,
        taskCount: Int,
        dragIndex: Int,
        currentPage: Int
    ) {
        // In stack layout no last-dismiss animation is added to the pending animation.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.createLastDismissAnim(anim, taskCount, dragIndex, currentPage)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            // Example: with a stored size of 14 sp, a font scale change from 1.0 to 1.3 sets both
            // texts to 14 sp again, and the platform turns that into a larger pixel size.
            if (it.fontScale != lastFontScale) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                fromDeviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                lastFontScale = it.fontScale
                spaceSize = getSpaceSizeFun()
            }
        }
    }

    override fun onDockViewAlphaChange(alpha: Float) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.onDockViewAlphaChange(alpha)
        }
    }

    override fun onDockViewScroll() {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.onDockViewScroll()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        // Any exception while placing the children is only logged, and only when debug logging is
        // on; the children then keep their earlier positions.
        runCatching {
            val windowWidth = ScreenInfo.getWindowBounds().width()
            // The container sets its own bounds and ignores l, t, r and b. Example: a window 1080
            // wide with relayViewWidth 600 gives left 240 and right 840.
            top = mRecentsView.resources.getDimensionPixelSize(R.dimen.relay_view_top)
            left = windowWidth / 2 - relayViewWidth / 2
            right = left + relayViewWidth
            bottom = top + this.relayViewHeight
            var currentStart: Int
            val centerY = relayViewHeight / 2
            // When isRecentRtl() is true the children go from the left edge in the order icon,
            // title, text. The icon is centered vertically on centerY, and each text runs from 0
            // to its measured height.
            if (isRecentRtl()) {
                currentStart = iconMarginLeft
                iconView.layout(currentStart, centerY - iconView.measuredHeight / 2, currentStart + iconView.measuredWidth, centerY + iconView.measuredHeight / 2)

                // The title starts one space width before the icon margin ends, which pulls it
                // spaceSize closer to the icon.
                currentStart = iconView.right + iconMarginRight - spaceSize
                title.layout(currentStart, 0, currentStart + title.measuredWidth, title.measuredHeight)

                currentStart = title.right + titleMarginRight
                fromDeviceText.layout(currentStart, 0, currentStart + fromDeviceText.measuredWidth, fromDeviceText.measuredHeight)
            } else {
                // The mirrored order starts at width - iconMarginLeft and places each child to the
                // left of the one before it, adding spaceSize back for the title.
                currentStart = width - iconMarginLeft
                iconView.layout(currentStart - iconView.measuredWidth, centerY - iconView.measuredHeight / 2, currentStart, centerY + iconView.measuredHeight / 2)
                currentStart = iconView.left - iconMarginRight + spaceSize
                title.layout(currentStart - title.measuredWidth, 0, currentStart, title.measuredHeight)

                currentStart = title.left - titleMarginRight
                fromDeviceText.layout(currentStart - fromDeviceText.measuredWidth, 0, currentStart, fromDeviceText.measuredHeight)
            }
        }.onFailure {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onLayout(), e=$it")
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Example: width 600, margins 20 and 10, space 8 and end margin 30 give 548. Children are
        // measured in child order, so each TextView gets at most the width left after the children
        // before it, and never less than 0.
        var availableWidth = relayViewWidth - iconMarginLeft - iconMarginRight + spaceSize - relayViewMarginEnd
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (availableWidth <= 0) {
                availableWidth = 0
            }
            if (child is TextView) {
                measureChild(child, MeasureSpec.makeMeasureSpec(availableWidth,
                    MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(relayViewHeight, MeasureSpec.EXACTLY))
            } else {
                // Views that are not TextView, such as the icon, get the parent's width spec
                // unchanged, but are still held to the fixed height.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(relayViewHeight, MeasureSpec.EXACTLY))
            }
            // The title also uses up titleMarginRight, which matches the gap onLayout leaves after
            // it.
            availableWidth -= if (child is RecentRelayTitleView) {
                child.measuredWidth + titleMarginRight
            } else {
                child.measuredWidth
            }
        }
        // The container always reports the fixed relay size, whatever specs it was given.
        setMeasuredDimension(relayViewWidth, relayViewHeight)
    }

    override fun setRelayContainerTranslationZ(isRecover: Boolean) {
        if (isRecover) {
            if (translationZ != originalZ) {
                translationZ = originalZ
            }
        } else {
            // When not recovering, translationZ is set to a very large negative value, which draws
            // the container below its siblings. Recovering restores originalZ, and only when the
            // value differs.
            translationZ = -2.14748364E9f
        }
    }

    override fun show(immediately: Boolean) {
        if (!CommonSettingsValueProxy.isStackLayout()) {
            super.show(immediately)
            return
        }
        // Runs only while not yet fully visible and while the rotation is ROTATION_0. It then
        // returns early unless the clear-all enter animator is running or the activity is in
        // OVERVIEW, and it also returns while the activity is minimized.
        if ((alpha != 1f || visibility != VISIBLE) && mRecentsView.mOrientationHandler.rotation == ROTATION_0) {
            if (!mRecentsView.clearAllButton.isEnterAnimatorRunning && !mRecentsView.mActivity.isInState(LauncherState.OVERVIEW)) {
                return
            }
            mRecentsView.mActivity?.run {
                if (this.isInMinimize()) {
                    return
                }
            }
            LogUtils.d(
                TAG, "show: mScale:${animator.mScale}, " +
                        "immediately:$immediately, translationX:$translationX, " +
                        "mCurrentPage:${mRecentsView.currentPage}, alpha:$alpha, " +
                        "iconView.alpha:${iconView.alpha}"
            )
            // Restores Z before showing, so an earlier push below the siblings does not hide the
            // container.
            setRelayContainerTranslationZ(true)
            if (immediately) {
                // Cancels any running show or hide animation, so it cannot override the alpha and
                // visibility set here.
                animator.cancelAll()
                alpha = 1f
                visibility = VISIBLE
                return
            }
            // Does not restart a show animation that is already running.
            if (!animator.isShowing()) {
                animator.startShow()
            }
        }
    }

    override fun showTipsAfterEnterAnimation() {
        // Ignores the layout mode and shows the tips only if they are not already showing.
        if (!tipsView.isShowing) {
            tipsView.show()
        }
    }

    fun updateBackground() {
        // The bright night color is chosen only when dark mode and an extremely dark wallpaper are
        // both true; all other cases use the default relay color.
        val backgroundColor = if (ThemeUtils.isDarkMode(context) && WallpaperResolver.isExtremeDarkWallpaper()) {
            mRecentsView.resources.getColor(
                R.color.oplus_relay_view_bg_night_bright,
                null
            )
        } else {
            mRecentsView.resources.getColor(
                R.color.oplus_relay_view_bg,
                null
            )
        }
        // Each call allocates a new bitmap at the fixed relay size, which matches the size
        // onMeasure reports, so the rounded rect fills the whole view.
        val bitmap = Bitmap.createBitmap(relayViewWidth, relayViewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val oplusCanvas = OplusCanvas(canvas)
        backgroundPaint.color = backgroundColor
        oplusCanvas.drawSmoothRoundRect(
            0f,
            0f,
            canvas.width.toFloat(),
            canvas.height.toFloat(),
            relayViewradius.toFloat(),
            relayViewradius.toFloat(),
            backgroundPaint,
            0.99f
        )
        // Replaces any earlier background; after a theme or wallpaper change, calling this again
        // recolors the container.
        background = BitmapDrawable(resources, bitmap)
    }
}
