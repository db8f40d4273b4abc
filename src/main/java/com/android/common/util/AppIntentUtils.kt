/*
 * Builds a still-image camera intent that is pinned to one camera package, so the system resolves
 * it to that app only.
 */
package com.android.common.util

import android.content.Intent
import android.provider.MediaStore
import com.android.common.config.Constants

class AppIntentUtils {

    companion object {

        const val START_CAMERA_KEYCODE = 289

        @JvmStatic
        fun getCameraIntent(): Intent {
            return Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).also {
                // Because the package is set, no other camera app can handle this intent.
                it.setPackage(Constants.Packages.OPLUS_CAMERA_PACKAGE_NAME)
            }
        }
    }
}
