package com.android.launcher3.viewcontainer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.CacheUtils
import com.android.common.util.IconUtils
import com.android.launcher.SpringForceUtils
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.MorphIconLoader
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

class ShortcutContainer : FrameLayout,
        IAreaWidget,
        DraggableView,
        IResizeFramePainter,
        IVariableSizeHostView,
        TouchController,
        OplusPopupContainerWithArrow.OnClosePopupContainerListener,
        DragController.DragListener,
        ISelectRender,
        ISelectable<View>,
        WordlessDesktopNotifiable,
        StateManager.StateListener<LauncherState>,
        ICreateFolderBaseView,
        StateRestorer,
        IGainFocusOrHoverPainter {

    enum class ContainerState {
        NORMAL, ACTIVE, EDITING, REPLACE, DRAGGING
    }

    private var mBadge: Drawable? = null
    private var mBadgeSize = 0
    private var mClusterIconLoader: MorphIconLoader<*>? = null

    private var mDotScaleSpringAnim: COUISpringAnimation? = null

    @JvmField
    var mInfo: ShortcutContainerInfo? = null
    private var mIsDraggingOrAnim = false
    private var mResizeAnimManager: ResizeFrameAnimManager? = null

    @JvmField
    var mWaitingCleanUpFancyDrawable: IconFancyDrawable? = null

    @JvmField
    var mDotPrams = DotRenderer.DrawParams()

    // Drives the scale of the dot drawn by this container
    private val dotScaleProperty = object : COUIFloatPropertyCompat<ShortcutContainer>("dotScale") {
        override fun getValue(container: ShortcutContainer): Float = container.mDotPrams.scale

        override fun setValue(container: ShortcutContainer, value: Float) {
            container.mDotPrams.scale = value
            container.invalidate()
        }
    }
    private var mTransitionImg = ImageView(context)

    /**
     * Any running dot spring is cancelled first, so only one animation writes the dot scale at a
     * time. The reference is cleared when the spring ends, so a finished spring is never cancelled
     * again.
     */
    private fun startDotScaleSpring(endScale: Float, response: Float, bounce: Float, startScale: Float = mDotPrams.scale) {
        mDotScaleSpringAnim?.c()
        val spring = COUISpringAnimation(this, dotScaleProperty).apply {
            A = SpringForceUtils.createSpringForce(endScale, bounce, response)
            m(startScale)
            a { _, _, _, _ ->
                mDotScaleSpringAnim = null
            }
            v()
        }
        mDotScaleSpringAnim = spring
    }

    /**
     * Only item rows that are bound and have a text view receive the new state; positions without
     * a view holder are skipped.
     */
    private fun startRemoveDotAnim(anim: Boolean) {
        val adapter = contentView.adapter ?: return
        for (index in 0 until adapter.itemCount) {
            val viewHolder = contentView.findViewHolderForAdapterPosition(index)
            if (viewHolder is GridViewHolder && viewHolder.bubbleTextView != null && viewHolder.info?.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
                viewHolder.animState(this, mState, anim)
            }
        }
    }

    /**
     * 角标大小调整
     * @param size 角标所在桌面图标尺寸
     */
    private fun updateBadgeBounds(size: Float) {
        // With no application user nothing is done, so neither the badge nor its bounds are
        // touched.
        val user = shortcutContainerInfo?.applicationItem?.user ?: return
        // not a clone user: the badge is only shown for an archived app
        if (!MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
            val targetPackage = mInfo?.targetPackage ?: ""
            if (!AppArchiveManager.isShowAppArchivedBadge(targetPackage, user)) {
                return
            }
        }
        // The badge drawable is resolved once and then reused. A clone user gets the clone badge;
        // any other user gets the archive badge only while the app shows as archived.
        if (mBadge == null) {
            if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                mBadge = CacheUtils.getCloneAppDrawable(user)
            } else {
                if (AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)) {
                    mBadge = CacheUtils.getAppArchiveBadgeDrawable()
                }
            }
        }
        val backgroundBounds = backgroundBounds
        // The badge is placed as a square of mBadgeSize in the bottom-right corner of the
        // background bounds. Its size is not derived from the size parameter.
        mBadge?.let {
            val right = backgroundBounds.right
            val width = mBadgeSize
            val bottom = backgroundBounds.bottom
            it.setBounds(right - width, bottom - width, right, bottom)
        }
        mBadge?.callback = this
    }

    /**
     * Any pending cluster icon load is cancelled before a new one starts on the model thread, so a
     * late result from an older load cannot replace a newer one.
     */
    private fun updateClusterIcon() {
        mClusterIconLoader?.let {
            it.cancel()
            mClusterIconLoader = null
        }
        mClusterIconLoader = mInfo?.let {
            loadClusterIconInBackground(it, mWorkHandle)
        }
    }

    private fun updateClusterIconEnd() {
        mWaitingCleanUpFancyDrawable?.let {
            IconUtils.updateFancyIconStateInCurrentThread(it, 3, "clean when cache update")
        }
    }


    private fun updateLayoutParams() {
        val launcher = launcher ?: return
        val dp = launcher.deviceProfile ?: return
        val areaIconSizeConfig = dp.areaIcon()?.areaIconSizeConfig ?: return
        val info = mInfo ?: return

        val bgMarginLeft = areaIconSizeConfig.getBgHorizontalBySpan(context, cellWidth, info.spanX, info.spanY)
        val bgMarginTop = areaIconSizeConfig.getBgPaddingTopBySpan(context, cellWidth, cellHeight)
        val bgMarginBottom = areaIconSizeConfig.getBgPaddingBottomBySpan(context, cellWidth, cellHeight)
        val previewSize = areaIconSizeConfig.getPreviewIconSize(context, cellWidth, cellHeight, info.spanX, info.spanY, true, false)
        val contentPaddingXY = areaIconSizeConfig.getContentPadding(context, cellWidth, cellHeight, previewSize, info.spanX, info.spanY, true, false)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("ShortcutContainer", "bgMarginLeft = $bgMarginLeft, bgMarginTop = $bgMarginTop, bgMarginBottom = $bgMarginBottom, previewSize = $previewSize, cellWidth = $cellWidth, contentPaddingXY = $contentPaddingXY cellHeight = $cellHeight, caller =${Debug.getCallers(3)}")
        }
        val iconSize = this.launcher?.deviceProfile?.icon()?.iconSizePx ?: 0f
        // While a resize animation runs the frame's current radius is kept so the corner does not
        // jump to the target span's radius mid-animation.
        var radius = if (mResizeAnimManager?.isResizeAnimRunning() == true) {
            resizeFrameRadius
        } else {
            IconUtils.getFolderIconRadius(context, iconSize, info.spanX, info.spanY, true)
        }

        // For round icons of the middle span in the toggle bar state, the radius is divided by
        // iconSize / badgeBaseLine; for example a 120 px icon with a 100 px baseline gives scale
        // 1.2, so a 24 px radius becomes 20 px.
        if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(info.spanX, info.spanY)) {
            val launcher = this.launcher
            if (launcher != null && launcher.isInState(LauncherState.TOGGLE_BAR)) {
                val originalSize = LauncherIconConfig.getInstance().badgeBaseLine
                val scale = iconSize / originalSize
                radius /= scale
            }
        }

        // The list is attached and the badge bounds are updated before padding and margins change.
        // The adapter is then refreshed so the rows pick up the new geometry.
        val recyclerView = findViewById<GridRecyclerView>(R.id.recyclerView)
        recyclerView.setAttachedShortcutContainer(this)
        updateBadgeBounds(iconSize)
        recyclerView.setPadding(contentPaddingXY.first, contentPaddingXY.second, contentPaddingXY.first, contentPaddingXY.second)

        (recyclerView.layoutParams as LayoutParams).also {
            it.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
            recyclerView.layoutParams = it
        }
        // During a drag or animation the radius is left to whoever drives that motion, so a layout
        // pass does not overwrite it.
        if (!mIsDraggingOrAnim) {
            recyclerView.setRadius(radius)
        }
        mRecyclerView = recyclerView
        LogUtils.d("ShortcutContainer", "updateLayoutParams,radius=$radius,iconSize=$iconSize")

        val transitionImg = findViewById<ImageView>(R.id.transition_img)
        (transitionImg.layoutParams as LayoutParams).also {
            it.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
            transitionImg.layoutParams = it
        }
        mTransitionImg = transitionImg
        updateTextHeight()
        mRecyclerView.safeRun {
            mRecyclerView.adapter?.notifyDataSetChanged()
        }
        requestLayout()
    }

    private fun updateResizeAnimInfo(spanX: Int, spanY: Int) {
        val info = mInfo ?: return
        val iconSize = launcher?.deviceProfile?.icon()?.iconSizePx ?: 0f
        // A 1x1 span shows only the application's own morph icon, so the container background
        // drawable is cleared.
        if (spanX == 1 && spanY == 1) {
            info.applicationItem?.apply {
                LogUtils.i("Cluster_Icon", "ShortcutContainer", "step 2-3: updateResizeAnimInfo 1X1.")
                bitmap = loadFromMorphIconCache(1, 1)
            }
            mRecyclerView.backDrawable = null
        } else {
            val drawable = info.loadClusterIconFromCache(info.spanX, info.spanY)
            mRecyclerView.backDrawable = drawable?.background
            if (drawable != null && drawable.foreground != null) {
                val foreground = drawable.foreground

                // The cached foreground is drawn into a square hardware bitmap of the icon size,
                // and that becomes the application item's bitmap for the resize animation.
                val bitmap: Bitmap = BitmapRenderer.createHardwareBitmap(iconSize.toInt(), iconSize.toInt()) { canvas ->
                    foreground?.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                    foreground?.draw(canvas)
                }
                info.applicationItem?.apply {
                    this.bitmap = BitmapInfo.fromBitmap(bitmap)
                }
                LogUtils.i("Cluster_Icon", "ShortcutContainer", "step 2-4: updateResizeAnimInfo spanX: ${info.spanX}, spanY: ${info.spanY}")

            }
        }
        // A cached cluster icon with the default foreground and background colours is replaced by
        // the placeholder colour pair; colours that differ from the defaults are kept.
        if (info.loadClusterIconFromCache(info.spanX, info.spanY) != null
                && info.containerColorPair.first == CacheUtils.getDefaultFgColor()
                && info.containerColorPair.second == CacheUtils.getDefaultBgColor()) {
            info.containerColorPair = info.placeHolderColor
        }
        // The background drawable is only given bounds once the list has been measured, so a
        // zero-size view never sets empty bounds on it.
        if (mRecyclerView.width > 0 && mRecyclerView.height > 0) {
            mRecyclerView.backDrawable?.setBounds(0, 0, mRecyclerView.width, mRecyclerView.height)
        }
        mRecyclerView.safeRun {
            mRecyclerView.adapter?.notifyItemChanged(0)
        }
    }

    private var mState: ContainerState = ContainerState.NORMAL
    private var mWorkHandle = Handler(OplusExecutors.getMODEL_EXECUTOR().looper)

    companion object {
        // The row is rebound only when it is a workspace item in the given list. It is bound as
        // editable whenever the container is not NORMAL. The result is always false.
        private fun applyShortcutIfMatched(shortcuts: List<*>, container: ShortcutContainer, info: ItemInfo?, v: View?): Boolean {
            if (info is WorkspaceItemInfo && v is BubbleTextView && shortcuts.contains(info)) {
                v.applyFromWorkspaceItem(info, false, container.mState != ContainerState.NORMAL)
            }
            return false
        }
    }
}
