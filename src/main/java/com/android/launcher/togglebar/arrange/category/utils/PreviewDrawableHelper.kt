/*
 * Captures the launcher's home-screen pages and hotseat as full-window preview bitmaps, stores
 * them as files and turns stored ones into small rounded thumbnails over the static wallpaper.
 * buildLauncherBitmap forces the workspace to full alpha and unit scale and then draws pages
 * through makePreviewBitmap, one bitmap per page, or through makeFSEPreviewBitmap, one bitmap for
 * all pages when a fold screen is expanded. Before a page container is drawn, modifyChild makes
 * group cards draw a picture and seed-engine title cards draw a snapshot, and restoreChild undoes
 * that afterwards, so the two must bracket every draw. Saved files named previewBitmap_<n> are
 * read back by getHistoryPreviewIcon, ordered by n, and passed to buildIconWithWallpaper.
 */
package com.android.launcher.togglebar.arrange.category.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.wallpaper.WallpaperUtil
import com.android.launcher3.CellLayout
import com.android.launcher3.Hotseat
import com.android.launcher3.Launcher
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.graphics.OplusPath

import java.io.File
import java.io.FileOutputStream

/**
 * Stateless singleton: every member works only on the views, files and bitmaps passed in or looked
 * up from the running launcher.
 */
object PreviewDrawableHelper {
    /**
     * Log tag used by every log call here except the empty-input message in
     * buildIconWithWallpaper.
     */
    private const val TAG = "PreviewDrawableHelper"

    /**
     * Prepares the child views so that group cards and seed cards draw with
     * pictures or snapshots while the preview bitmap is being generated
     */
    private fun modifyChild(containerLayout: ShortcutAndWidgetContainer)  {
        // Walks only the direct children of the container; cards nested deeper are reached only
        // through a stack group's current cached card.
        val childCount = containerLayout.childCount
        for (j in 0 until childCount) {
            val child = containerLayout.getChildAt(j)
            // Group cards get a flag, while title cards get a preset snapshot; setShotForSeedCard
            // ignores cards that are not driven by a seed engine.
            if (child is GroupCardView) {
                child.setDrawPicForDrag(true)
            } else if (child is TitleCardView) {
                // Children of Card minimalist type use the bitmap to draw
                setShotForSeedCard(child)
            } else if (child is StackGroupView) {
                (child.getCurrentCardViewFromCaches() as? TitleCardView)?.let { cardView ->
                    setShotForSeedCard(cardView)
                }
            }
        }
    }

    /**
     * Mirror of modifyChild, run after the container is drawn so that each card again draws live
     * content instead of the picture or snapshot.
     */
    private fun restoreChild(containerLayout: ShortcutAndWidgetContainer) {
        val childCount = containerLayout.childCount
        for (j in 0 until childCount) {
            val child = containerLayout.getChildAt(j)
            if (child is GroupCardView) {
                child.setDrawPicForDrag(false)
            } else if (child is TitleCardView) {
                val cardView = child as TitleCardView
                // This seed-engine check repeats the one inside resetShotForSeedCard, so non-seed
                // cards are untouched either way.
                if (cardView.engine?.isSeedCardEngine == true) {
                    resetShotForSeedCard(cardView)
                }
            } else if (child is StackGroupView) {
                (child.getCurrentCardViewFromCaches() as? TitleCardView)?.let { cardView ->
                    resetShotForSeedCard(cardView)
                }
            }
        }
    }


    /**
     * Resets the snapshot status of TitleCardView for sub-card seed mode.
     *
     * This method performs the following cleanup operations:
     * 1. Checks if the card uses seed card engine
     * 2. If yes, clears the preset snapshot bitmap
     * 3. Removes snapshot drawing callback
     *
     * @param view The TitleCardView to reset, must not be null
     * @see setShotForSeedCard setShotForSeedCard for how snapshots are set up
     *
     */
    @JvmStatic
    fun resetShotForSeedCard(view: TitleCardView) {
        // The parameter is non-null in Kotlin, so the safe calls only matter for callers that pass
        // null from Java through the JvmStatic entry point.
        view?.let { cardView ->
            if (cardView?.engine?.isSeedCardEngine == true) {
                // Clearing the preset snapshot and the callback together returns the card to
                // normal drawing; clearing only one would leave the two out of step.
                cardView.presetSnapshot(null, true)
                cardView.setDrawWithSnapshotCallback(null)
            }
        }
    }

    /**
     * Sets up snapshot capability for TitleCardView in seed card mode.
     *
     * This method performs the following setup operations:
     * 1. Checks if the card uses seed card engine
     * 2. If yes, sets up immediate snapshot drawing callback
     * 3. Updates the smooth round bitmap
     * 4. Configures card dimensions from the CardView's own size or measured dimensions
     * 5. Generates a snapshot of the view
     * 6. Stores the snapshot for later use
     *
     * @param view The TitleCardView to set up, must not be null
     * @see resetShotForSeedCard resetShotForSeedCard for how snapshots are cleaned up
     * @see presetSnapshot presetSnapshot for how snapshots are stored
     *
     */
    @JvmStatic
    fun setShotForSeedCard(view: TitleCardView) {
        // A card without an engine, or whose engine is not a seed engine, is left exactly as it
        // was.
        if (view?.engine?.isSeedCardEngine == true) {
            // Set callback to force snapshot drawing
            view.setDrawWithSnapshotCallback {true}
            // The callback always answers true, so the card keeps drawing from its snapshot until
            // resetShotForSeedCard removes the callback.
            view.updateSmoothRoundBitmap()

            // Get CardView's own dimensions with proper fallbacks
            val width = if (view.width > 0) view.width else view.measuredWidth
            // Laid-out size wins over measured size; for example, a card with width 0 but
            // measuredWidth 300 is captured at 300 wide.
            val height = if (view.height > 0) view.height else view.measuredHeight

            // With no usable size the card still keeps the snapshot callback and no snapshot is
            // preset; the warning logs both the chosen and the measured sizes.
            if (width <= 0 || height <= 0) {
                val measuredW = view.measuredWidth
                val measuredH = view.measuredHeight
                LogUtils.w(TAG, "modifyChild: TitleCardView size is 0, cannot generate snapshot, " +
                        "width=$width, height=$height, measuredWidth=$measuredW, measuredHeight=$measuredH")
            } else {
                // A null or already recycled screenshot is dropped, so no snapshot is preset for
                // that card.
                val bitmap = view.getViewScreenshot(false, true)
                if (bitmap != null && !bitmap.isRecycled) {
                    view.presetSnapshot(bitmap, false)
                }
            }
        }
    }

    /**
     * Draws every requested page into one canvas the size of the drag layer, each page at its
     * window position shifted by its scroll distance from the current page, and then the hotseat
     * on top.
     */
    private fun makeFSEPreviewBitmap(pageIndex: IntArray,
                                     currentPage: Int,
                                     workspace: OplusWorkspace,
                                     hotSeat: Hotseat?,
                                     dragLayer: OplusDragLayer) : Bitmap {
        val width = dragLayer.width
        val height = dragLayer.height
        // Exceptions are caught inside the drawing block, so the bitmap is still returned with
        // whatever was drawn before the failure.
        val bitmap = BitmapUtils.createHardWareBitmap(width, height) { canvas ->
            try {
                val pos = IntArray(2)
                for (index in pageIndex) {
                    // Indexes past the workspace's page count, and pages that are not CellLayouts,
                    // are skipped without drawing anything.
                    if (index < workspace.childCount) {
                        val layout = workspace.getChildAt(index)
                        if (layout is CellLayout) {
                            // Unlike makePreviewBitmap, this path does not force the container's
                            // alpha and scale to 1; it only saves those values and puts them back
                            // after drawing.
                            layout?.shortcutsAndWidgets?.let { container->
                                modifyChild(container)
                                val oldAlpha = container.alpha
                                val oldScaleX = container.scaleX
                                val oldScaleY = container.scaleY
                                val location = IntArray(2)
                                container.getLocationInWindow(location)
                                // Scroll difference between the current page and this page; for
                                // example, scrolls of 0 and 1080 with current page 1 give offset
                                // 1080 for page 0, added to its window x position.
                                var offset = workspace!!.getScrollForPage(currentPage) -
                                        workspace!!.getScrollForPage(index)
                                LogUtils.d(TAG, "makeFSEPreviewBitmap: pos = [${location[0]}, ${location[1]}], offset = $offset")
                                location[0] += offset
                                canvas.save()
                                canvas.translate(location[0].toFloat(), location[1].toFloat())
                                container.draw(canvas)
                                canvas.restore()
                                // Restoring right after each page's draw keeps the snapshot state
                                // from leaking into later frames of the live workspace.
                                restoreChild(container)
                                container.alpha = oldAlpha
                                container.scaleX = oldScaleX
                                container.scaleY = oldScaleY
                            }
                        }
                    }
                }

                // The hotseat is placed only vertically: x stays 0 and y comes from its position
                // in the drag layer.
                dragLayer.getLocationInDragLayer(hotSeat, pos)
                canvas.save()
                canvas.translate(0F, pos[1].toFloat())
                hotSeat?.draw(canvas)
                canvas.restore()
            } catch (e: Throwable) {
                LogUtils.e(TAG, "Fail to create bitmap for view, e = $e")
            }
        }

        return bitmap
    }

    /**
     * Per-page variant: draws one shortcut-and-widget container at full alpha and unit scale,
     * shifted by its scroll offset, plus the hotseat, into a bitmap the size of the drag layer.
     */
    private fun makePreviewBitmap(index: Int,
                                  currentPage: Int,
                                  schortcutWidgets: ShortcutAndWidgetContainer,
                                  hotSeat: Hotseat?,
                                  launcherDragLayer: OplusDragLayer,
                                  mWorkspace: OplusWorkspace) : Bitmap {

        val width = launcherDragLayer.width
        val height = launcherDragLayer.height
        // Errors inside the block are logged and swallowed, so the caller still receives a bitmap
        // and cannot tell that a page was drawn partly.
        val bitmap = BitmapUtils.createHardWareBitmap(width, height) { canvas ->
            // 在这里进行图标绘制
            try {
                // Cards are switched to picture or snapshot drawing before any properties change,
                // and they are switched back straight after the container's draw.
                modifyChild(schortcutWidgets)
                val pos = IntArray(2)
                val oldAlpha = schortcutWidgets.alpha
                val oldScaleX = schortcutWidgets.scaleX
                val oldScaleY = schortcutWidgets.scaleY

                // The container is forced opaque and unscaled so that an edit-mode fade or shrink
                // does not show in the preview.
                schortcutWidgets.alpha = 1F
                schortcutWidgets.scaleX = 1F
                schortcutWidgets.scaleY = 1F

                schortcutWidgets.getLocationInWindow(pos)
                // Same shift as in makeFSEPreviewBitmap: with the user on page 1 and index 0, the
                // page is moved right by the scroll gap between the two pages.
                var offset = mWorkspace!!.getScrollForPage(currentPage) -
                        mWorkspace!!.getScrollForPage(index)
                LogUtils.d(TAG, "makePreviewBitmap: pos = [${pos[0]}, ${pos[1]}], offset = $offset")
                pos[0] += offset

                canvas.save()
                canvas.translate(pos[0].toFloat(), pos[1].toFloat())
                schortcutWidgets.draw(canvas)
                canvas.restore()

                // Restored before the hotseat is drawn, because the hotseat is not a child of this
                // container.
                restoreChild(schortcutWidgets)

                // pos is reused here and overwritten with the hotseat's position in the drag
                // layer.
                launcherDragLayer.getLocationInDragLayer(hotSeat, pos)
                canvas.save()
                canvas.translate(0F, pos[1].toFloat())
                hotSeat?.draw(canvas)
                canvas.restore()

                // The container's own alpha and scale are put back only after both the page and
                // the hotseat have been drawn.
                schortcutWidgets.alpha = oldAlpha
                schortcutWidgets.scaleX = oldScaleX
                schortcutWidgets.scaleY = oldScaleY
            } catch (e: Throwable) {
                LogUtils.e(TAG, "Fail to create bitmap for view, e = $e")
            }
        }

        return bitmap
    }

    /**
     * A missing file counts as success; otherwise the result of File.delete is returned, and any
     * exception gives false.
     */
    @JvmStatic
    fun deleteBitmapFile(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            } else {
                true // 文件不存在也算成功
            }
        } catch (e: Exception) {
            false
        }
    }
    @JvmStatic
    fun loadBitmapFromPath(filePath: String): Bitmap? {
        return try {
            val file = File(filePath)
            // Zero-length files are treated as absent and give null rather than a decode attempt;
            // a file that cannot be decoded also gives null.
            if (file.exists() && file.length() > 0) {
                BitmapFactory.decodeFile(filePath)
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadBitmapFromPath: e = $e")
            null
        }
    }
    /**
     * Uses the same "exists and non-empty" rule as loadBitmapFromPath, so an empty file written
     * for a null bitmap reads as missing.
     */
    @JvmStatic
    fun isBitmapFileExists(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            file.exists() && file.length() > 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns one bitmap on an expanded fold screen, otherwise one per usable page; the list is
     * empty when no launcher activity exists or the drag layer has no size yet.
     */
    fun buildLauncherBitmap(): ArrayList<Bitmap> {
        var result: ArrayList<Bitmap> = ArrayList<Bitmap>()
        // Launcher.ACTIVITY_TRACKER.createdActivity can be null, and in that case nothing is
        // touched and an empty list is returned.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity
        if (launcher == null) {
            return result
        }

        // 获取实际编辑布局
        val dragLayer = launcher.getDragLayer()
        val width = dragLayer.width
        val height = dragLayer.height
        // A bitmap the size of the drag layer cannot be built before layout, so a zero width or
        // height stops early.
        if (width <= 0 || height <= 0) {
            LogUtils.i(TAG, "buildLauncherBitmap: wh <= 0!!!")
            return result
        }

        val mWorkspace = launcher.getWorkspace() ?: return result
        val oldAlpha = mWorkspace.alpha
        val oldScaleX = mWorkspace.scaleX
        val oldScaleY = mWorkspace.scaleY

        // Workspace-level alpha and scale are forced to full so that the container draws ignore
        // any edit-mode animation state; they are restored before returning.
        mWorkspace.alpha = 1F
        mWorkspace.scaleX = 1F
        mWorkspace.scaleY = 1F

        val currentPage = mWorkspace.currentPage
        // Tablets capture only page 0, other devices pages 0 and 1; pages beyond the workspace's
        // page count are skipped later.
        val mWorkSpacePages = if (AppFeatureUtils.isTablet()) {
            intArrayOf(0)
        } else {
            intArrayOf(0, 1)
        }
        // The expanded fold case puts all pages side by side in one bitmap, while other cases
        // produce one bitmap per page.
        if (ScreenUtils.isFoldScreenExpanded()) {
            val hotSeat = launcher.hotseat
            val bitmap = makeFSEPreviewBitmap(mWorkSpacePages, currentPage, mWorkspace, hotSeat, dragLayer)
            result.add(bitmap)
        } else {
            for (index in mWorkSpacePages) {
                if (index < mWorkspace.childCount) {
                    val layout = mWorkspace.getChildAt(index)
                    if (layout is CellLayout) {
                        // 获取实际编辑图标布局
                        layout?.let { container ->
                            container.getShortcutsAndWidgets()?.let { schortcutWidgets->
                                val hotSeat = launcher.hotseat
                                val bitmap = makePreviewBitmap(
                                    index,
                                    currentPage, schortcutWidgets, hotSeat, dragLayer, mWorkspace)
                                result.add(bitmap)
                            }
                        }
                    }
                }
            }
        }

        // 恢复 Workspace 原有的透明度与缩放
        mWorkspace.alpha = oldAlpha
        // Restored on every path that reaches here, but the early returns above happen before the
        // values change, so they need no restore.
        mWorkspace.scaleX = oldScaleX
        mWorkspace.scaleY = oldScaleY
        return result
    }

    /**
     * 将CellLayout生成的Bitmap保存成文件
     */
    fun saveCellLayoutToBitmap(bitmap: Bitmap?, filePath: String): Boolean {
        return try {
            val file = File(filePath)
            val parentFile = file.getParentFile()
            // Missing parent directories are created first, so callers may pass a path in a
            // directory that does not exist yet.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }

            val fileOutputStream = FileOutputStream(file)
            // With a null bitmap nothing is compressed, yet the file is still created empty and
            // true is returned.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            // The bitmap is recycled after it is written, so a caller must not draw or save that
            // bitmap again.
            bitmap?.recycle()
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "e = $e")
            false
        }
    }

    /**
     * 拉取历史布局：检索文件夹内以 previewBitmap_ 开头的文件,
     * 按文件名中的数字排序后加载（RTL 时降序）
     */
    private fun findAndLoadPreviewBitmaps(context: Context, directory: File): ArrayList<Bitmap> {
        var bitmapList = ArrayList<Bitmap>()
        if (!directory.exists() || !directory.isDirectory) {
            return bitmapList
        }

        // Collects (number, file) pairs so that ordering follows the numeric suffix rather than
        // the string order, which would put "10" before "2".
        val validFiles = mutableListOf<Pair<Int, File>>()
        directory.listFiles()?.forEach { file ->
            if (file.isFile && file.name.startsWith("previewBitmap_")) {
                try {
                    // The whole remainder after the prefix must be an integer: "previewBitmap_3"
                    // gives 3, while "previewBitmap_3.png" throws and the file is skipped.
                    val number = file.name.substringAfter("previewBitmap_").toInt()
                    validFiles.add(number to file)
                    LogUtils.d(TAG, "findAndLoadPreviewBitmaps: found file ${file.name} with number $number")
                } catch (e: NumberFormatException) {
                    LogUtils.e(TAG, "findAndLoadPreviewBitmaps: invalid number format in file ${file.name}")
                }
            }
        }

        // In right-to-left layouts the pages load in reverse, so files 0, 1 and 2 give bitmaps in
        // the order 2, 1, 0.
        val value: Boolean = Utilities.isRtl(context.resources)
        if (value) {
            // 降序排序
            var sortedFiles = validFiles.sortedByDescending { it.first }
            sortedFiles?.forEach { (number, file) ->
                var bitmap = loadBitmapFromPath(file.absolutePath)
                if (bitmap != null) {
                    LogUtils.d(
                        TAG, "findAndLoadPreviewBitmaps: " +
                                "successfully loaded bitmap from ${file.name}"
                    )
                    bitmapList.add(bitmap)
                } else {
                    LogUtils.e(TAG, "findAndLoadPreviewBitmaps: failed to load bitmap from ${file.name}")
                }
            }
        } else {
            // 升序排序
            var sortedFiles = validFiles.sortedBy { it.first }
            sortedFiles?.forEach { (number, file) ->
                var bitmap = loadBitmapFromPath(file.absolutePath)
                if (bitmap != null) {
                    LogUtils.d(TAG, "findAndLoadPreviewBitmaps: " +
                            "successfully loaded bitmap from ${file.name}")
                    bitmapList.add(bitmap)
                } else {
                    LogUtils.e(TAG, "findAndLoadPreviewBitmaps: failed to load bitmap from ${file.name}")
                }
            }
        }
        // This line is logged on every call, whatever the list holds.
        LogUtils.e(TAG, "findAndLoadPreviewBitmaps: no valid bitmap found in directory ${directory.absolutePath}")
        return bitmapList
    }
    /**
     * Returns an empty list when the directory is missing or holds no loadable previews; otherwise
     * the previews are returned as wallpaper-backed thumbnails.
     */
    @JvmStatic
    fun getHistoryPreviewIcon(context: Context, filePath: String): ArrayList<Bitmap> {
        var previewBitmaps: ArrayList<Bitmap> = arrayListOf()
        val fileDir = File(filePath)
        if (fileDir.exists() && fileDir.isDirectory) {
            previewBitmaps = findAndLoadPreviewBitmaps(context, fileDir)
        }

        if (previewBitmaps.isEmpty()) {
            return previewBitmaps
        }

        return buildIconWithWallpaper(context, previewBitmaps)
    }

    /**
     * 按比例缩放 Bitmap
     */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, scaleFactor: Float): Bitmap {
        // Each side is scaled and truncated separately with filtering on; for example, 1080x2400
        // at 0.5 gives 540x1200.
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scaleFactor).toInt(),
            (bitmap.height * scaleFactor).toInt(),
            true
        )
    }

    /**
     * 给图标加上壁纸背景
     * 壁纸作为缩略图的背景，根据不同屏幕大小计算缩放缩略图的比例
     * 圆角：桌面圆角8 * dp
     */
    @JvmStatic
    fun buildIconWithWallpaper(
        context: Context,
        originBitmaps: ArrayList<Bitmap>,
    ): ArrayList<Bitmap> {
        // Output list: one thumbnail per input bitmap, in the same order.
        val seedBitmaps = ArrayList<Bitmap>()
        if (originBitmaps.isEmpty()) {
            LogUtils.i("Arrange_Layout","PreviewDrawableHelper", "originBitmaps.isEmpty()")
            return seedBitmaps
        }

        // 获取静态壁纸
        val options = BitmapFactory.Options().apply {
            // The wallpaper is decoded at a quarter of its width and height to save memory, and
            // then scaled to the screen size below.
            inSampleSize = 4
        }
        // Without a static wallpaper the original full-size bitmaps are returned unchanged, not
        // thumbnails.
        var backdropBitmap = WallpaperUtil.getStaticWallpaper(context, options, null)
        if (backdropBitmap == null) {
            return originBitmaps
        }

        // A read-only wallpaper bitmap is copied into a mutable ARGB_8888 copy before further use.
        if (!backdropBitmap!!.isMutable) {
            backdropBitmap = backdropBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }

        val screenW = originBitmaps[0].width
        val screenH = originBitmaps[0].height
        // The first preview sets the screen size for all of them; the wallpaper is scaled to match
        // it, so the same source rect fits both images.
        if (backdropBitmap!!.width != screenW || backdropBitmap!!.height != screenH) {
            backdropBitmap = Bitmap.createScaledBitmap(backdropBitmap!!, screenW, screenH, true)
        }
        LogUtils.d(TAG, "getHistoryPreviewIcon: screen width = $screenW, height = $screenH")

        var iterator = originBitmaps.iterator()
        // Thumbnail factor: a 1080x2400 phone preview at 0.13 gives a 140x312 icon, and a tablet
        // uses 0.1.
        val scale = if (AppFeatureUtils.isTablet()) 0.1F else 0.13F
        val iconWidth = (screenW * scale).toInt()
        val iconHeight = (screenH * scale).toInt()

        // The corner radius is the 8 dp dimension in pixels, used for both the x and y radius.
        val rX = context.resources.getDimensionPixelOffset(R.dimen.dp_8).toFloat()
        val rY = rX
        while (iterator.hasNext()) {
            val originBitmap = iterator.next()
            // Each thumbnail is built in two passes: an inner bitmap holding the wallpaper with
            // the preview on top, then an outer canvas that clips it to a rounded shape.
            val drawBlock = BitmapRenderer { canvas: Canvas ->
                var contentBitmap: Bitmap? = null
                try {
                    val paint = Paint()
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                    paint.isDither = true
                    val bounds = RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat())
                    // The wallpaper and the preview are both drawn from the full-screen source
                    // rect into the whole icon rect, so the preview overlays the wallpaper at the
                    // same scale.
                    contentBitmap = BitmapRenderer.createHardwareBitmap(iconWidth, iconHeight) { contentCanvas: Canvas ->
                        // Draw background wall paper
                        val src = Rect(0, 0, screenW, screenH)
                        var dst = RectF(0F,0F,iconWidth.toFloat(), iconHeight.toFloat())
                        contentCanvas.drawBitmap(backdropBitmap!!, src, dst, paint)
                        // Draw application icon arrange information
                        contentCanvas.drawBitmap(originBitmap, src, dst, paint)
                    }
                    // Clip the content to a smooth rounded rect
                    val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    maskPaint.color = Color.WHITE
                    val path = Path()
                    // The smooth rounded rect fills the whole canvas and acts as the mask for the
                    // next step.
                    OplusPath(path).addSmoothRoundRect(bounds, rX, rY, 1.1F, Path.Direction.CCW)
                    canvas.drawARGB(0, 0, 0, 0)
                    canvas.drawPath(path, maskPaint)
                    // SRC_IN keeps the content only where the white mask was painted, so the
                    // corners outside the rounded path stay transparent.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    canvas.drawBitmap(contentBitmap, 0F, 0F, paint)
                    paint.xfermode = null
                } catch (e: Exception) {
                    LogUtils.e(TAG, "Fail to create bitmap for view, e = $e")
                } finally {
                    // The inner bitmap is recycled whether or not drawing failed, once the outer
                    // canvas has used it.
                    if (contentBitmap != null && !contentBitmap.isRecycled) {
                        contentBitmap.recycle()
                    }
                }
            }
            // If the draw block fails, the icon is still added, with whatever the block drew
            // before the exception.
            val icon: Bitmap = BitmapRenderer.createHardwareBitmap(iconWidth, iconHeight, drawBlock)
            seedBitmaps.add(icon)
        }

        return seedBitmaps
    }

}
