/*
 * Loads a bitmap from a named file inside a given directory, scaling it from the default density
 * to the caller's density. The parser class itself holds nothing else.
 */
package com.android.launcher.layout

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import com.oplus.basecommon.log.LogUtils
import java.io.File

/**
 * Parser side of the preinstalled layouts. Its companion reads icons that a partition of the
 * device image ships for specific components.
 */
class OplusAutoInstallParser {
    companion object {
        private const val TAG = "OplusAutoInstallParser"

        /**
         * The icon file [fileName] under the partition directory [partition], scaled for
         * [density]; null when the file is missing or no image.
         */
        @JvmStatic
        fun getDrawableFromSpecificPartition(partition: String, fileName: String, density: Int): Bitmap? {
            val file = File(partition, fileName)
            // isFile is also false for a directory or a missing path, so both cases log and return
            // null.
            if (!file.isFile) {
                LogUtils.d(TAG, "no icon file $file")
                return null
            }
            // The decoder treats the file as drawn for the default density and scales it to the
            // target density. At 480, a 48-pixel icon becomes 144 pixels.
            val options = BitmapFactory.Options().apply {
                inDensity = DisplayMetrics.DENSITY_DEFAULT
                inTargetDensity = density
            }
            // decodeFile returns null when the file is not a decodable image.
            return BitmapFactory.decodeFile(file.path, options)
        }
    }
}
