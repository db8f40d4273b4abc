/*
 * Represents a restorable shortcut backed by an activity, built on the shared base class. The
 * constructor hands the component to the base and then sets metadata, which through the base
 * setter derives the shortcut id. getComponentInfo resolves the activity lazily: it queries
 * PackageManager with the explicit intent built by the base, caches the first match and refreshes
 * metadata from it.
 */
package com.android.launcher.backup.mode

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Parcel
import com.oplus.basecommon.log.LogUtils
import java.util.Objects

class RestoreActivityShortcut : RestoreBaseShortcut {

    constructor(context: Context?, info: ComponentInfo, category: String?) : super(
        context,
        info,
        category
    ) {
        metaData = info.metaData
    }

    override fun getDescription(): String {
        // The package name is returned whenever it is non-null; only otherwise is "/" joined with
        // the component name, which gives "/null" when both are null.
        return mPackageName ?: ("/" + mComponentName)
    }

    /**
     * Objects.hash over both names means two shortcuts for the same package and class share an id
     * regardless of category; a null name hashes as 0.
     */
    override fun getId(): Int {
        // get id by package and name
        return Objects.hash(mPackageName, mComponentName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getComponentInfo(context: Context?): ComponentInfo? {
        // The cached component is reused, so PackageManager is queried at most until one lookup
        // succeeds.
        if (mComponentInfo == null) {
            val applicationContext =
                context?.applicationContext
            val packageManager =
                applicationContext?.packageManager
            val intent = mIntent
            var infoList: List<ResolveInfo>? = null
            if (intent != null && packageManager != null) {
                // GET_META_DATA is needed so that activityInfo.metaData is filled in for the
                // metadata step below.
                infoList = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)
            }
            if (infoList == null || infoList.isEmpty()){
                LogUtils.d(TAG, "getComponentInfo, cannot find package info for ${intent?.component?.flattenToString()}")
            } else {
                // When several activities match, the first result is used.
                mComponentInfo = infoList[0].activityInfo
                // This goes through the base setter and reruns initData, but an already-derived
                // non-empty shortcut id stays as it is.
                metaData = (mComponentInfo as? ActivityInfo)?.metaData
            }
        }
        return mComponentInfo
    }

    override fun getComponentLabel(context: Context?): CharSequence? {
        return null
    }

    override fun getComponentIcon(info: ComponentInfo?): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        private const val TAG = "ActivityShortcut"
    }
}
