/*
 * Describes the launcher settings entry for the settings tile library. It supplies a drawable
 * resource ID under a dynamic-image key, metadata with order 20 and a localized title, the fixed
 * key ITEM_KEY, and an intent for LauncherSettingsActivity. openImageFile returns null, so the
 * image comes only from getDynamicImage's resource ID.
 */
package com.oplus.quickstep.locksetting.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor

import com.android.launcher.settings.LauncherSettingsActivity
import com.android.launcher3.R
import com.oplus.settingstilelib.application.DynamicImageUri
import com.oplus.settingstilelib.application.OplusDynamicController

class LauncherSettingDynamicController(var mContext: Context) :
    OplusDynamicController(mContext),
    DynamicImageUri {

    override fun getDynamicImage(): Bundle? {
        return Bundle().apply {
            // Only the resource ID is sent, under the key string the host reads.
            putInt("com.oplus.settings.dynamic_image_id", R.drawable.desktop_setting_drawable)
        }
    }

    override fun getMetaData(): MetaData {
        return MetaData().apply {
            order = 20
            title =mContext.getString(R.string.launcher_setting)
        }
    }

    override fun getItemKey(): String {
        // The same constant key is returned for every instance.
        return ITEM_KEY
    }


    override fun getTargetIntent(): Intent {
        return LauncherSettingsActivity.newIntent(mContext)
    }

    override fun openImageFile(uri: Uri?, action: String?): ParcelFileDescriptor? {
        return null
    }

    companion object{
        const val TAG = "LauncherSettingDynamicController"
        const val ITEM_KEY = "key_desktop_setting"
    }

}
