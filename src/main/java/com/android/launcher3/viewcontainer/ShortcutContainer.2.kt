package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.CacheUtils
import com.android.common.util.IconUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.BaseIconFactory
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.graphics.OplusCanvas

class ShortcutContainer @JvmOverloads constructor(
    context: Context
) : FrameLayout(context), IAreaWidget, DraggableView, IResizeFramePainter, IVariableSizeHostView, TouchController,
    OplusPopupContainerWithArrow.OnClosePopupContainerListener, DragController.DragListener, ISelectRender,
    ISelectable<View>, WordlessDesktopNotifiable, StateManager.StateListener<LauncherState>, ICreateFolderBaseView,
    StateRestorer, IGainFocusOrHoverPainter {

    @JvmField
    internal   var mInfo: ShortcutContainerInfo? = null

    private   var mResizeAnimManager: ResizeFrameAnimManager? = null
    private   var mTransitionImg = ImageView(context)
    private   var mBadge: Drawable? = null
    private   var mBadgeSize = 0
    private   var mLimitedPaint: Paint? = null

    private   fun drawLimitedMask(canvas: Canvas, cornerRadius: Float) {
        // The mask is drawn when the info is null or the app is in limited start; it returns early
        // only when the info exists and is not limited.
        if (mInfo != null && !mInfo!!.mLimitedStart) return;
        // The paint is created lazily once and reused on every later draw.
        if (null == mLimitedPaint) {
            mLimitedPaint = Paint()
            mLimitedPaint?.color = context.getColor(R.color.app_limited_color);
            mLimitedPaint?.style = Paint.Style.FILL
        }

        // Round icon styles use a plain rounded rectangle; otherwise a smooth-corner rectangle is
        // drawn so the mask matches the icon shape.
        if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
            canvas.drawRoundRect(RectF(resizeFrameBounds), cornerRadius,
                    cornerRadius, mLimitedPaint!!)
        } else {
            OplusCanvas(canvas).drawSmoothRoundRect(RectF(resizeFrameBounds),
                    cornerRadius, cornerRadius, mLimitedPaint!!, 1.1f)
        }
    }

    @Volatile
    private var mLoadClusterIconComplete = true
    private var mWorkHandle = Handler(OplusExecutors.getMODEL_EXECUTOR().looper)

    private fun initTransitionImg(drawable: Drawable?) {
        LogUtils.d("ShortcutContainer", "initTransitionImg: alpha = ${mTransitionImg.alpha}, V = ${mTransitionImg.visibility}")
        mTransitionImg.setImageDrawable(drawable)
        updatePivot(mTransitionImg)
        mTransitionImg.invalidate()
        // Scale is copied from the recycler view only when the image becomes visible, so a
        // transition that is already showing keeps its current scale.
        if (mTransitionImg.visibility != VISIBLE) {
            mTransitionImg.scaleX = mRecyclerView.scaleX
            mTransitionImg.scaleY = mRecyclerView.scaleY
            mTransitionImg.visibility = VISIBLE
        }
    }

    private fun flipToClusterIconWhenLoadFinish(result: IconUtils.MorphIconLoadRequest?) {
        LogUtils.d(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 4: flipToClusterIconWhenLoadFinish!"
        )
        if (result == null) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-1: flipToClusterIconWhenLoadFinish: --result is null !"
            )
            return
        }
        mResizeAnimManager?.apply {
            if (isResizeAnimRunning) {
                LogUtils.d(
                    "Cluster_Icon",
                    "ShortcutContainer",
                    "step 4-2: flipToClusterIconWhenLoadFinish: --SpringFlipMorphIconAnim is Running "
                )
            }
        }

        if (result.loadFailed) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-3: flipToClusterIconWhenLoadFinish: --loadFailed "
            )
            mInfo?.setMorphIconNetWorkError(true)
            return
        }

        // A successful load without a cluster drawable leaves both the error flag and the
        // completion flag unchanged.
        if (result.clusterDrawable == null) {
            return
        }

        LogUtils.d(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 4-4: flipToClusterIconWhenLoadFinish check pass and update Info! "
        )

        val mInfoTempX = mInfo?.spanX;
        val mInfoTempY = mInfo?.spanY;

        // The load result is applied only when its span still matches the current span; if the
        // user resized while the icon was loading, the stale result is dropped and the load is not
        // marked complete.
        if (mInfoTempX == null ||result.spanX != mInfoTempX || mInfoTempY == null ||result.spanY != mInfoTempY) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-5: flipToClusterIconWhenLoadFinish check pass fail! "
            )
        } else {
            // The change animation runs only when the transition image is fully opaque, meaning
            // the placeholder is still on screen and needs to hand over to the loaded icon.
            if (mTransitionImg.alpha == 1f) {
                createChangeAnim(true, null, false).v()
            }

            flushAllItemInfoBeforeShow()
            mLoadClusterIconComplete = true
        }

        // The network error flag is cleared for every non-failed result that reaches this point,
        // even when the span check fails, so only a reported load failure leaves it set.
        mInfo?.setMorphIconNetWorkError(false)
    }

    // save data to item info before view show
    private fun flushAllItemInfoBeforeShow() {
        LogUtils.i(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 1-1: flushAllItemInfoBeforeShow: spanX = ${mInfo?.spanX},spanY = ${mInfo?.spanY}"
        )
        val uselessWidth = 0f

        // With no launcher or device profile the size falls back to 0, which gives a 0x0
        // foreground bitmap.
        val iconSize = launcher?.deviceProfile?.icon()?.iconSizePx ?: uselessWidth

        mInfo?.apply {
            // single icon
            if (spanX == 1 && spanY == 1) {
                // A 1x1 container shows only the morph icon bitmap, so any cluster background is
                // removed.
                applicationItem?.bitmap = applicationItem?.loadFromMorphIconCache(1, 1)
                mRecyclerView.backDrawable = null
            } else {
                // 判断本地是否有缓存，如果有进行赋值
                val clusterDrawable = loadClusterIconFromCache(spanX, spanY)

                if (clusterDrawable != null) {
                    // 一行一列的开始不会走 这段代码
                    mRecyclerView.backDrawable = clusterDrawable.background

                    // 根据高温保护状态更新背景效果
                    run {
                        // A missing target component maps to an empty package name before the
                        // whitelist lookup.
                        val packageName = targetComponent?.packageName ?: ""
                        var isProtectedEnable = HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable() &&
                        !HighTemperatureProtectionManager.getInstance(context).isAppInWhiteList(packageName)

                        if (isProtectedEnable) {
                            mRecyclerView.backDrawable?.let {
                                HighTemperatureProtectionManager.getInstance(context).updateTempProtectedDrawableState(isProtectedEnable, it, this)
                            }
                        }
                    }

                    // the foreground becomes the application item's bitmap
                    clusterDrawable.foreground?.let { fore ->
                        val hardwareBitmap =
                            BitmapRenderer.createHardwareBitmap(iconSize.toInt(), iconSize.toInt()) { canvas ->
                                fore.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                                fore.draw(canvas)
                            }
                        applicationItem?.bitmap = BitmapInfo.fromBitmap(hardwareBitmap)
                    }

                    mRecyclerView.safeRun {
                        mRecyclerView.adapter?.notifyItemChanged(0)
                    }

                } else {
                    LogUtils.i(
                        "Cluster_Icon",
                        "ShortcutContainer",
                        "init error! try to load fall back icon"
                    )
                    // With no cached cluster icon, loading continues on the model executor's
                    // looper rather than blocking the UI thread.
                    loadClusterIconInBackground(this, mWorkHandle)
                }
            }
        }
    }

    // x offset of this view inside the drag layer, including parents' translation
    private fun getDragLayerLeft(): Float {
        var result = left * 1.0f
        var view = parent as? View
        // The walk stops at the drag layer, or at a non-View parent; each ancestor adds both its
        // layout position and its translation.
        while (view != null && view !is OplusDragLayer) {
            result += view.translationX + view.left
            view = view.parent as? View
        }
        return result
    }

    // y offset of this view inside the drag layer, including parents' translation
    private fun getDragLayerTop(): Float {
        var result = top * 1.0f
        var view = parent as? View
        while (view != null && view !is OplusDragLayer) {
            result += view.translationY + view.top
            view = view.parent as? View
        }
        return result
    }

    private fun getExtendedGridsBackground(toSpanX: Int, toSpanY: Int): Drawable? {
        val info = mInfo ?: return null
        val drawable = info.loadClusterIconFromCache(toSpanX, toSpanY)
        // The cache entry for the requested size is used only when the span maps to a nonzero icon
        // spec and has a background.
        if (IconUtils.switchInfo2IconSpe(toSpanX, toSpanY) != 0 && drawable != null && drawable.background != null) {
            return drawable.background
        }
        // fall back to any cached background of another size except 1x1
        for (x in 1..info.maxSpanX) {
            for (y in 1..info.maxSpanY) {
                if (x != 1 || y != 1) {
                    val fallbackDrawable = info.loadClusterIconFromCache(x, y)
                    if (fallbackDrawable != null && fallbackDrawable.background != null) {
                        return fallbackDrawable.background
                    }
                }
            }
        }
        return null
    }

    private fun getLastItemRectInDragLayer(): Rect {
        val currentLauncher = launcher
        val sizeConfig = currentLauncher?.deviceProfile?.areaIcon()?.areaIconSizeConfig
        if (currentLauncher != null && sizeConfig != null) {
            val info = mInfo
            if (info != null) {
                val location = intArrayOf(0, 0)
                // With no children, getChildAt(-1) returns null before the location lookup.
                val lastChild = mRecyclerView.getChildAt(mRecyclerView.childCount - 1)
                currentLauncher.dragLayer.getLocationInDragLayer(lastChild, location)
                val previewIconSize = sizeConfig.getPreviewIconSize(context, cellWidth,
                    cellHeight, info.spanX, info.spanY, true, false)
                val contentPadding = sizeConfig.getContentPadding(context, cellWidth, cellHeight,
                    previewIconSize, info.spanX, info.spanY, true, false)
                // Item size is the content area split evenly per span: for example, a width of 400
                // with padding 20 and spanX 2 gives (400 - 40) / 2 = 180.
                val itemWidth = (mRecyclerView.width - contentPadding.first * 2) / info.spanX
                val itemHeight = (mRecyclerView.height - contentPadding.second * 2) / info.spanY
                return Rect(location[0], location[1], itemWidth + location[0], itemHeight + location[1])
            }
        }
        // An empty rect is returned when the launcher, size config or info is missing.
        return Rect(0, 0, 0, 0)
    }

    // sums left/top offsets up to topView; null if topView is not an ancestor
    private fun getRelativePositionForTopView(view: View, topView: View): IntArray? {
        val position = intArrayOf(0, 0)
        var current: View = view
        while (current != topView) {
            position[0] = current.left + position[0]
            position[1] = current.top + position[1]
            // Reaching a parent that is not a View means topView was not an ancestor, so null is
            // returned.
            current = current.parent as? View ?: return null
        }
        return position
    }

    private fun hasCachedIcon(toSpanX: Int, toSpanY: Int): Boolean {
        val info = mInfo ?: return false
        val morphIcon = if (info.mIsFancyIcon) {
            info.loadFromFancyMorphIconCache(toSpanX, toSpanY)
        } else {
            info.loadFromMorphIconCache(toSpanX, toSpanY)
        }
        // Both the morph icon for the icon type and the cluster icon must be cached for the size
        // to count as cached.
        return morphIcon != null && info.loadClusterIconFromCache(toSpanX, toSpanY) != null
    }

    private fun inItemArea(event: MotionEvent): Boolean {
        val offsetX = (scrollX - mRecyclerView.left).toFloat()
        val offsetY = (scrollY - mRecyclerView.top).toFloat()
        event.offsetLocation(offsetX, offsetY)
        val inItemArea = mRecyclerView.inItemArea(event)
        event.offsetLocation(-offsetX, -offsetY)
        return inItemArea
    }

    private fun initBadge(size: Float) {
        val user = shortcutContainerInfo?.applicationItem?.user ?: return
        // The method returns unless the user is a multi-app clone or the app shows an archived
        // badge.
        if (!MultiAppManager.getInstance().isMultiAppUserEquals(user) &&
            !AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)
        ) {
            return
        }
        // An existing badge drawable is kept, and only its size is recalculated.
        if (mBadge == null) {
            if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                mBadge = CacheUtils.getCloneAppDrawable(user)
            } else if (AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)) {
                mBadge = CacheUtils.getAppArchiveBadgeDrawable()
            }
        }
        // For example, a size of 100 with a badge scale of 0.444 gives a 44 px badge.
        mBadgeSize = (size * BaseIconFactory.ICON_BADGE_SCALE).toInt()
        DisplayDensityLogger.logWithValue(mBadgeSize, "initBadge: mBadgeSize = ", "ShortcutContainer")
        // Setting the view as the callback lets the drawable request redraws of this container.
        mBadge?.callback = this
    }
}
