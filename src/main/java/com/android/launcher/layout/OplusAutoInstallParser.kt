package com.android.launcher.layout

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.oplus.basecommon.log.LogUtils
import java.io.File

/**
 * Parser side of the default layout's auto-installed items; its companion reads the icons that
 * the layout keeps as files on a device partition.
 */
class OplusAutoInstallParser {

    companion object {
        private const val TAG = "OplusAutoInstallParser"

        /**
         * The icon stored as [fileName] in the partition directory [directory], decoded for a
         * screen of [densityDpi]; null when there is no such file or it holds no image.
         */
        fun getDrawableFromSpecificPartition(directory: String, fileName: String, densityDpi: Int): Bitmap? {
            val file = File(directory, fileName)
            if (!file.isFile) {
                LogUtils.d(TAG, "getDrawableFromSpecificPartition: no file $file")
                return null
            }
            val options = BitmapFactory.Options().apply { inTargetDensity = densityDpi }
            return BitmapFactory.decodeFile(file.path, options)
        }
    }
}
