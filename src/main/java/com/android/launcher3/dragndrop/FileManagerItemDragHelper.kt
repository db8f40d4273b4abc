/*
 * Starts a launcher drag for an item dragged in from a file manager, using the
 * PendingAddShortcutInfo found on the given view's tag. startDrag first checks that the tag and a
 * created Launcher exist, then cuts short any folder that is animating closed. It gets a bitmap
 * from getPreviewBitmap, which uses a copy of the pin request's preview or else the shortcut's
 * full-resolution icon. It scales that bitmap towards the workspace icon size, sets the drag
 * options, sends a badge broadcast and hands everything to the drag controller. When no usable
 * bitmap or device profile exists, no drag is started.
 */
package com.android.launcher3.dragndrop

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DragSource
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.LauncherAppState
import com.android.launcher3.folder.RtSpringAnimatorSet
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.icons.LauncherIcons
import com.android.launcher3.pm.ShortcutConfigActivityInfo
import com.android.launcher3.widget.PendingAddShortcutInfo
import com.android.launcher3.widget.PendingItemDragHelper
import com.oplus.basecommon.log.LogUtils

class FileManagerItemDragHelper(view: View) : PendingItemDragHelper(view) {

    /**
     * The tag is read once, when the helper is built. If the tag is missing or of another type,
     * this is null and startDrag returns early.
     */
    private val mAddInfo: PendingAddShortcutInfo? = view.tag as? PendingAddShortcutInfo

    companion object {

        private const val TAG = "FileManagerItemDragHelper"
        /**
         * The action and extra for the broadcast that sendCornerMarkBroadcast sends when a drag
         * begins.
         */
        private const val COM_OPLUS_VIEW_DRAGBADGE = "com.oplus.view.DRAGBADGE"
        private const val BADGE_STATUS = "badge_status"
        private const val BADGE_STATUS_VALUE = 1
        // No scaling
        private const val SCALE_FACTOR = 1f
    }

    /**
     * The bitmap comes from one of two sources, in order: a mutable ARGB_8888 copy of the pin
     * request's drag preview, or the shortcut's full-resolution icon rendered by LauncherIcons.
     * Copying keeps the drag image apart from the request's bitmap, which
     * FileManagerItemDragListener.clearRequestReferences recycles. A bitmap that is recycled or
     * has zero size is discarded at the end. Any exception inside runCatching is swallowed, and
     * the method then returns whatever targetBitmap held at that point, which may be null.
     */
    private fun getPreviewBitmap(
        shortcutActivityInfo: ShortcutConfigActivityInfo,
        launcher: Launcher
    ): Bitmap? {
        var targetBitmap: Bitmap? = null
        runCatching {
            if (shortcutActivityInfo is PinShortcutRequestActivityInfo) {
                val originalBitmap = shortcutActivityInfo.dragPreviewBitmap
                targetBitmap = when {
                    // A recycled bitmap cannot be copied, so it counts as absent and the icon
                    // fallback below is used instead.
                    originalBitmap?.isRecycled == true -> null
                    originalBitmap != null -> {
                        originalBitmap.copy(Bitmap.Config.ARGB_8888, true) // true for mutable bitmap
                    }

                    else -> null
                }
            }

            // This block only logs. It reads the request fields again and does not change
            // targetBitmap.
            if (LogUtils.isLoggableInfo()) {
                val dragPreviewBitmap = when (shortcutActivityInfo) {
                    is PinShortcutRequestActivityInfo -> shortcutActivityInfo.dragPreviewBitmap
                    else -> null
                }
                val isRecycled = when (shortcutActivityInfo) {
                    is PinShortcutRequestActivityInfo -> shortcutActivityInfo.dragPreviewBitmap?.isRecycled
                    else -> null
                }
                LogUtils.i(
                    TAG,
                    "getPreviewBitmap : targetBitmap = $targetBitmap" +
                        ", shortcutActivityInfo is PinShortcutRequestActivityInfo = ${shortcutActivityInfo is PinShortcutRequestActivityInfo}" +
                        ", dragPreviewBitmap = $dragPreviewBitmap, dragPreviewBitmap.isRecycled = $isRecycled"
                )
            }

            // This fallback also runs when the info is not a PinShortcutRequestActivityInfo. If
            // either the tag or the app state is null, fullResIcon stays null and targetBitmap
            // stays null.
            if (targetBitmap == null) {
                val appState = LauncherAppState.getInstance(launcher)
                val launcherIcons = LauncherIcons.obtain(launcher)

                // Fall back to the shortcut's full resolution icon when there is no preview bitmap
                val fullResIcon: Drawable? = mAddInfo?.activityInfo?.let { activityInfo ->
                    appState?.let { activityInfo.getFullResIcon(it.iconCache) }
                }

                val preparedDrawable: Bitmap? = fullResIcon?.let { icon ->
                    launcherIcons.createScaledBitmap(icon, 3)
                }
                // Returns the LauncherIcons instance obtained above, once its createScaledBitmap
                // call is done.
                launcherIcons.recycle()
                if (preparedDrawable != null) {
                    targetBitmap = preparedDrawable
                }
            }

            // This final check applies to both sources. A recycled bitmap or one with a width or
            // height of 0 or less becomes null, so startDrag stops.
            targetBitmap?.let { bitmap ->
                when {
                    bitmap.isRecycled -> {
                        LogUtils.e(TAG, "getPreviewBitmap : targetBitmap is recycled")
                        targetBitmap = null
                    }

                    bitmap.width <= 0 || bitmap.height <= 0 -> {
                        LogUtils.e(
                            TAG,
                            "getPreviewBitmap : targetBitmap has invalid dimensions, width = ${bitmap.width}, height = ${bitmap.height}"
                        )
                        targetBitmap = null
                    }
                }
            }
        }
        return targetBitmap
    }

    /**
     * The broadcast reaches only receivers that hold the named permission. The three caught
     * exceptions are only logged, so a failed send never stops the drag.
     */
    private fun sendCornerMarkBroadcast(context: Context) {
        try {
            val intent = Intent(COM_OPLUS_VIEW_DRAGBADGE).apply {
                putExtra(BADGE_STATUS, BADGE_STATUS_VALUE)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "sendCornerMarkBroadcast: SecurityException - permission denied", e)
        } catch (e: IllegalStateException) {
            LogUtils.e(TAG, "sendCornerMarkBroadcast: IllegalStateException - context is invalid", e)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "sendCornerMarkBroadcast: IllegalArgumentException - invalid intent", e)
        }
    }

    override
    fun startDrag(
        previewBounds: Rect?,
        previewBitmapWidth: Int,
        previewViewWidth: Int,
        screenPos: Point?,
        source: DragSource,
        options: DragOptions
    ) {
        // This is null when no Launcher activity has been created. In that case no drag starts.
        val launcher = ACTIVITY_TRACKER.getCreatedActivity() as Launcher?

        if (mAddInfo == null || launcher == null) {
            LogUtils.e(TAG, "startDrag : mAddInfo or launcher is null")
            return
        }

        // Interrupt folder closing animation before starting drag
        AbstractFloatingView.getAnyFolder(launcher)?.let { folder ->
            val currentAnimator = folder.mCurrentAnimator.takeIf {
                folder.isAnimateClosing && it?.isRunning == true
            }
            currentAnimator?.let {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "startDrag : currentAnimator is running, cancel folder animation")
                }
                (folder.mCurrentAnimator as? RtSpringAnimatorSet)?.cancel() ?: folder.mCurrentAnimator?.end()
                folder.close(/* animate= */ false)
                launcher.dragLayer?.apply {
                    resetGaussianAnimState()
                }
            }
        }

        val dragObject = DraggableView.ofType(
            DraggableView.DRAGGABLE_ICON
        )

        // Get preview bitmap from shortcut info or create fallback
        val previewBitmap: Bitmap? =
            getPreviewBitmap(mAddInfo.activityInfo, launcher)
        val deviceProfile = launcher.deviceProfile
        // Without a device profile there is no icon size to scale to, and without a bitmap there
        // is nothing to draw. Either way the method returns before any options are changed or the
        // broadcast is sent.
        if (deviceProfile == null || previewBitmap == null) {
            LogUtils.e(TAG, "startDrag : deviceProfile or previewBitmap is null")
            return
        }
        val iconBitmap = FastBitmapDrawable(previewBitmap)
        // Scale the preview to match the icon size in the workspace
        val dragInfoWidth = iconBitmap.intrinsicWidth
        val dragInfoHeight = iconBitmap.intrinsicHeight
        val iconSizePx = deviceProfile.icon().iconSizePx
        // Example: with iconSizePx 150 and a preview 300 px wide, scaleX is 0.5. A zero width
        // falls back to 1f, which leaves the preview at its natural size.
        var scaleX = if (dragInfoWidth != 0) iconSizePx.toFloat() / dragInfoWidth else 1f
        if (scaleX.isNaN()) {
            scaleX = 1f
        }
        var scaleY = if (dragInfoHeight != 0) iconSizePx.toFloat() / dragInfoHeight else 1f
        if (scaleY.isNaN()) {
            scaleY = 1f
        }

        // Drag region should match the actual bitmap size, not the original dragSourceBounds
        val dragRegion: Rect? = Rect(0, 0, dragInfoWidth, dragInfoHeight)
        // These lines centre the preview on the touch point. For example, screenPos (500, 800)
        // with a 300 by 200 preview gives (350, 700). A null screenPos counts as (0, 0), which
        // gives negative offsets.
        val dragLayerX: Int = ((screenPos?.x ?: 0) - dragInfoWidth / 2)
        val dragLayerY: Int = ((screenPos?.y ?: 0) - dragInfoHeight / 2)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "startDrag : previewWidth = $dragInfoWidth, previewHeight = $dragInfoHeight, " +
                    "dragLayerX = $dragLayerX, dragLayerY = $dragLayerY, scaleX = $scaleX, scaleY = $scaleY, " +
                    "screenPos = $screenPos, " +
                    "dragOffset = null, dragRegion = $dragRegion, previewBounds = $previewBounds, " +
                    "launcher.dragController = ${launcher.dragController}, mAddInfo = $mAddInfo"
            )
        }

        // Set drag options: disallow folder management and enable seamless drop
        options.mCanManageFolder = false
        options.mNeedSeamlessDrop = true

        // Send broadcast to show corner mark when drag starts
        sendCornerMarkBroadcast(launcher)

        // scaleX is passed as both the initial scale and the scale on drop, and no callback is
        // given. If the launcher has no drag controller, no drag starts, although the options and
        // broadcast have already been applied.
        launcher.dragController?.let { dragController: OplusDragController ->
            dragController.startDrag(
                /* b= */ iconBitmap,
                /* dragView= */ dragObject,
                /* dragLayerX= */ dragLayerX,
                /* dragLayerY= */ dragLayerY,
                /* source= */ source,
                /* dragInfo= */ mAddInfo,
                /* cb= */ null,
                /* dragVisualizeOffset= */ dragRegion,
                /* initialDragViewScale= */ scaleX,
                /* dragViewScaleOnDrop= */ scaleX,
                options
            )
            (dragController.dragView as? OplusDragView)?.apply {
                // post delays hiding the content view until after the current message, so it runs
                // once startDrag has finished setting up the drag view.
                contentView?.let { contentview ->
                    contentview.post { contentview.visibility = View.INVISIBLE }
                }
            }
        }
    }
}
