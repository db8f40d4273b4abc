/*
 * Migrates an old edited icon of the safe center hidden-app launcher to the safe center icon pack,
 * and applies to that single component only. tryMigrateEditIcon decodes the edited icon file and
 * loads every drawable of the pack. Each pack bitmap is resized to the edited bitmap's size with
 * scaleBitmapToTargetSize and scored with areBitmapsSimilar, which counts pixels whose summed ARGB
 * difference exceeds a threshold. The pack drawable with the lowest count is saved as the edited
 * icon under its drawable name. An existing icon-choose config file is taken to mean there is
 * nothing to migrate.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import com.oplus.uxicon.ui.util.IconPackDrawables.IconKey
import com.oplus.uxicon.ui.util.UxFileUtils
import com.oplus.uxicon.ui.util.UxIconPackHelper
import com.oplus.uxicon.ui.util.UxLogger.error
import com.oplus.uxicon.ui.util.UxLogger.info
import com.oplus.uxicon.ui.util.UxLogger.warn
import kotlin.math.abs

/**
 * Just a helper, to support safe center migrate old edited icon to new one of icon pack.
 */
@Suppress("MemberVisibilityCanBePrivate")
class MigrateHelper {

    companion object {
        private const val LOG_TAG = "MorphIcon_Migrate"
        private const val SAFE_CENTER_ICON_PACK = "com.oplus.safecenter"
        /**
         * unflattenFromString expands the leading dot against the package, so the class becomes
         * "com.oplus.safecenter.privacy.view.space.AppHideLauncherActivity".
         */
        private val SAFE_CENTER_APP_HIDE_LAUNCHER_ACTIVITY: ComponentName? =
            ComponentName.unflattenFromString("$SAFE_CENTER_ICON_PACK/.privacy.view.space.AppHideLauncherActivity")

        /**
         * Compared against calculateColorDiff, whose range is 0..1020 (four channels of 0..255
         * each).
         */
        private const val BITMAP_COMPARE_THRESHOLD = 100
        /**
         * Up to 30% of pixels may mismatch before two bitmaps stop counting as similar.
         */
        private const val ALLOWED_MISMATCH_PERCENTAGE = 0.3f
    }

    /**
     * Returns the number of mismatching pixels, or Int.MAX_VALUE for "not similar". That happens
     * for null inputs, different sizes, a percentage outside 0..1, or more mismatches than
     * allowed. For example, 100x100 bitmaps with 0.3 allow 3000 mismatches, and the 3001st returns
     * Int.MAX_VALUE at once.
     */
    private fun areBitmapsSimilar(
        bitmap1: Bitmap?,
        bitmap2: Bitmap?,
        perPixelThreshold: Int = 0,
        allowedMismatchPercentage: Float = 0.0f,
        allowedMismatchPixels: Int = 0
    ): Int {
        if (bitmap1 == null || bitmap2 == null || bitmap1.width != bitmap2.width) {
            return Int.MAX_VALUE
        }

        if (bitmap1.height != bitmap2.height) {
            return Int.MAX_VALUE
        }

        // The sameAs shortcut applies only with zero tolerance, where any differing pixel would
        // already count as a mismatch.
        if (perPixelThreshold == 0 && bitmap1.sameAs(bitmap2)) {
            // fast check
            return 0
        }

        if (allowedMismatchPercentage !in 0.0f..1.0f) {
            warn(LOG_TAG, "allowedMismatchPercentage must be in 0.0~1.0")
            return Int.MAX_VALUE
        }

        val pixels = bitmap1.width * bitmap1.height
        // A positive pixel allowance takes priority and is capped at the total pixel count.
        // Otherwise the percentage applies, and with neither set no mismatch is allowed.
        val allowedMismatchCount = when {
            allowedMismatchPixels > 0 -> if (allowedMismatchPixels > pixels) pixels else allowedMismatchPixels
            allowedMismatchPercentage > 0.0f -> (pixels * allowedMismatchPercentage).toInt()
            else -> 0
        }

        val bitmap1FgPixels = IntArray(size = pixels)
        bitmap1.getPixels(bitmap1FgPixels, 0, bitmap1.width, 0, 0, bitmap1.width, bitmap1.height)
        val bitmap2FgPixels = IntArray(size = pixels)
        bitmap2.getPixels(bitmap2FgPixels, 0, bitmap2.width, 0, 0, bitmap2.width, bitmap2.height)

        var mismatchCount = 0
        for (pos in 0 until pixels) {
            // check pixels
            val color1 = bitmap1FgPixels[pos]
            val color2 = bitmap2FgPixels[pos]
            val colorDiff = calculateColorDiff(color1, color2)
            if (colorDiff > perPixelThreshold) {
                mismatchCount++
                if (mismatchCount > allowedMismatchCount) {
                    return Int.MAX_VALUE
                }
            }
        }

        return mismatchCount
    }

    /**
     * Sum of absolute per-channel differences. For example, opaque black versus opaque 0x808080
     * gives 0+128+128+128 = 384, above the threshold of 100.
     */
    private fun calculateColorDiff(color1: Int, color2: Int): Int {
        return abs(Color.alpha(color1) - Color.alpha(color2)) +
                abs(Color.red(color1) - Color.red(color2)) +
                abs(Color.green(color1) - Color.green(color2)) +
                abs(Color.blue(color1) - Color.blue(color2))
    }

    /**
     * Support safe center migrate old edited icon to new one of icon pack.
     */
    fun tryMigrateEditIcon(context: Context, cn: ComponentName): Boolean {
        // Every other component returns false, leaving its icon untouched.
        if (SAFE_CENTER_APP_HIDE_LAUNCHER_ACTIVITY != cn) {
            return false // skip
        }

        val editIconFile = UxFileUtils.getEditedIconFile(iconPackName = SAFE_CENTER_ICON_PACK)
        if (!editIconFile.exists()) {
            return false
        }

        val iconChooseCfgFile = UxFileUtils.getIconChooseCfgFile(iconPackName = SAFE_CENTER_ICON_PACK)
        // Returns true without migrating, treating an existing choose config as already handled.
        if (iconChooseCfgFile.exists()) {
            return true
        }

        val startMillis = SystemClock.uptimeMillis()

        // step1: get bitmap of targetEditIcon
        var bitmapOfEdit: Bitmap? = null
        try {
            bitmapOfEdit = BitmapFactory.decodeFile(editIconFile.absolutePath)
            if (bitmapOfEdit == null) {
                throw IllegalArgumentException("Bitmap is null!")
            }
        } catch (t: Throwable) {
            error(LOG_TAG, "Failed to parse editIcon:${editIconFile.absolutePath}. $t")
            return false
        }

        // step2: get items from iconPackName
        val items = UxIconPackHelper.getIconPackItems(
            context = context,
            iconPackName = SAFE_CENTER_ICON_PACK
        )
        // Only an empty item list stops here; a null list is still passed on to
        // getIconPackAllIcons.
        if (items != null && items.isEmpty()) {
            error(LOG_TAG, "Icon pack[$SAFE_CENTER_ICON_PACK] is empty!")
            return false
        }

        val iconPackKeyItemDrawableMap = UxIconPackHelper.getIconPackAllIcons(
            context = context,
            iconPackName = SAFE_CENTER_ICON_PACK,
            spanX = 0,
            itemMap = items
        )
        if (iconPackKeyItemDrawableMap != null && iconPackKeyItemDrawableMap!!.isEmpty()) {
            error(LOG_TAG, "Icon pack [$SAFE_CENTER_ICON_PACK] drawable is empty!")
            return false
        }

        val bitmapCompareResultMap = HashMap<IconKey, Int>()
        for ((key, iconDrawable) in iconPackKeyItemDrawableMap) {
            // Non-bitmap drawables yield null; scaleBitmapToTargetSize then returns null, and the
            // entry is skipped.
            var bitmapOfIconMaybeNulll: Bitmap? = (iconDrawable as? BitmapDrawable)?.bitmap
            var previousResult: Int? = null
            try {
                // The scaled result is a fresh bitmap (a copy or a resized one), so recycling it
                // in finally leaves the pack drawable's own bitmap intact.
                bitmapOfIconMaybeNulll = scaleBitmapToTargetSize(
                    source = bitmapOfIconMaybeNulll,
                    target = bitmapOfEdit,
                    filter = true
                )
                if (bitmapOfIconMaybeNulll != null && !bitmapOfIconMaybeNulll.isRecycled) {
                    val compareResult = areBitmapsSimilar(
                        bitmap1 = bitmapOfEdit,
                        bitmap2 = bitmapOfIconMaybeNulll,
                        perPixelThreshold = BITMAP_COMPARE_THRESHOLD,
                        allowedMismatchPercentage = ALLOWED_MISMATCH_PERCENTAGE
                    )
                    // put returns the earlier score when the same key is scored twice, and that
                    // ends the loop.
                    previousResult = bitmapCompareResultMap.put(key, compareResult)
                }
            } finally {
                // release the scaled copy
                bitmapOfIconMaybeNulll?.recycle()
            }
            if (previousResult != null) {
                break
            }
        }

        // The lowest mismatch count wins; Int.MAX_VALUE entries never win.
        val entry = bitmapCompareResultMap.entries.filter { it.value != Int.MAX_VALUE }.minByOrNull { it.value }
        val keyOfKeyItem = entry?.key
        if (keyOfKeyItem == null) {
            error(
                LOG_TAG,
                "No match item found for:${editIconFile.absolutePath}" +
                        ", cost:${SystemClock.uptimeMillis() - startMillis} ms"
            )
            return false
        }
        // The key comes from this map's own entries, so the lookup is present.
        val keyItemDrawable = iconPackKeyItemDrawableMap[keyOfKeyItem]!!
        // The drawable name is passed as the activity name, so the saved file is keyed by the
        // matched pack item.
        UxFileUtils.saveEditDrawableToDir(
            drawable = keyItemDrawable,
            iconPackName = SAFE_CENTER_ICON_PACK,
            componentPackageName = SAFE_CENTER_ICON_PACK,
            componentActivityName = keyOfKeyItem.drawableName
        )
        info(
            LOG_TAG,
            "Success migrate editIcon for:${keyOfKeyItem.drawableName} @ $SAFE_CENTER_ICON_PACK" +
                    ", similarValue:${entry?.value}" +
                    ", cost:${SystemClock.uptimeMillis() - startMillis} ms"
        )

        // return true to full-skip calc
        bitmapOfEdit?.apply {
            try {
                recycle()
            } catch (ignore: Throwable) {
            }
        }
        return true
    }

    /**
     * Returns null if either bitmap is null or the source has no config. A same-sized source is
     * copied with its own config and mutability. Otherwise it is scaled per axis, which may
     * distort it: 192x192 to 144x144 uses 0.75 on both axes, while 200x100 to 100x100 uses 0.5 and
     * 1.0. The filter flag turns on bilinear filtering, and any failure is logged and gives null.
     */
    fun scaleBitmapToTargetSize(
        source: Bitmap?,
        target: Bitmap?,
        filter: Boolean = true
    ): Bitmap? {
        if (source == null || target == null || source.config == null) {
            return null
        }

        val targetWidth = target.width
        val targetHeight = target.height
        // Check if scaling is necessary
        if (source.width == targetWidth && source.height == targetHeight) {
            return source.copy(source.config!!, source.isMutable)
        }

        return try {
            val matrix = Matrix()
            val scaleWidth = targetWidth.toFloat() / source.width
            val scaleHeight = targetHeight.toFloat() / source.height
            matrix.postScale(scaleWidth, scaleHeight)
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, filter)
        } catch (t: Throwable) {
            error(
                LOG_TAG, "Failed to scale bitmap." +
                        " source[${source.width}x${source.height}" +
                        ", target[${target.width}x${target.height}"
            )
            null
        }
    }
}
