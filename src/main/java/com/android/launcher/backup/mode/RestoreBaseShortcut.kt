/*
 * Provides the Parcelable base for restorable shortcuts, holding package and class names, an
 * explicit intent, a category, user handles and a metadata Bundle. It has two construction paths:
 * from a live ComponentInfo, or from a Parcel read in a fixed field order. Assigning metaData
 * derives a shortcut id from the "com.android.app.shortcuts_id" meta-data entry and caches it in
 * mShortcutId. Subclasses supply component lookup, label, icon, description and id.
 */
package com.android.launcher.backup.mode

import android.content.Context
import android.content.Intent
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.text.TextUtils
import com.oplus.basecommon.log.LogUtils

abstract class RestoreBaseShortcut : Parcelable {

    var mUserHandle: ArrayList<UserHandle> = ArrayList()
    var mContext: Context? = null
    var mComponentInfo: ComponentInfo? = null

    /**
     * Backup data category.
     */
    var mCategory: String
    val mPackageName: String?
    val mComponentName: String?
    var mIntent: Intent? = null

    constructor(context: Context?, info: ComponentInfo?, category: String?) {
        mContext = context
        mComponentInfo = info
        // A null category is stored as an empty string, so mCategory is never null.
        mCategory = category ?: ""
        if (info != null) {
            mPackageName = info.packageName
            mComponentName = info.name

            // The explicit intent is only built when both names are known; otherwise mIntent stays
            // null.
            if (mPackageName != null && mComponentName != null) {
                mIntent = Intent().setClassName(mPackageName, mComponentName)
            }
        } else {
            mPackageName = null
            mComponentName = null
            // With no component info the intent is empty and carries no target component.
            mIntent = Intent()
        }
    }

    var mMetaData: Bundle? = null
    /**
     * Every assignment through this property runs initData; writing mMetaData directly skips the
     * id derivation.
     */
    var metaData: Bundle?
        set(value) {
            mMetaData = value
            initData()
        }
        get() = mMetaData

    private var mShortcutId: String? = null

    /**
     * Nothing is derived without both metadata and a context, so the parcel-built path leaves
     * mShortcutId unset.
     */
    private fun initData() {
        if (mMetaData == null){
            LogUtils.d("initData, mMetaData is null.")
            return
        }

        mContext?.let { mShortcutId = getShortcutId(it) }
    }

    fun getShortcutId(context: Context): String? {
        var shid: String? = null
        // A cached id wins; null and empty strings both count as not yet cached. This method does
        // not store its result itself, only initData does.
        if (!TextUtils.isEmpty(mShortcutId)) {
            return mShortcutId
        }
        val pm: PackageManager = context.packageManager
        mMetaData?.let {
            // An Int value is treated as a string resource id and resolved against the owning
            // package's Resources.
            if (it.get("com.android.app.shortcuts_id") is Int) {
                try {
                    // With a null package name there are no Resources and the id stays null.
                    val  appRes = mPackageName?.let { it1 -> pm.getResourcesForApplication(it1) }
                    val resId: Int = it.getInt("com.android.app.shortcuts_id")
                    shid = appRes?.getString(resId)
                } catch (nne: PackageManager.NameNotFoundException) {
                    LogUtils.d("getShortcutId, Couldn't find info: " + nne.message)
                } catch (nfe: Resources.NotFoundException) {
                    LogUtils.d("getShortcutId, Couldn't find info: " + nfe.message)
                }
            } else {
                // Any other value is read as a plain string; Bundle.getString returns null if it
                // is not a String.
                shid = it.getString("com.android.app.shortcuts_id")
            }
        }
        return shid
    }

    /**
     * Fields are read in order: package, class, user-handle count and handles, category, metadata
     * bundle. A writer must produce exactly this order.
     */
    constructor(parcel: Parcel?) {
        mPackageName = parcel?.readString()
        mComponentName = parcel?.readString()
        if (mPackageName != null && mComponentName != null) {
            mIntent = Intent().setClassName(mPackageName, mComponentName)
        }

        // A null parcel gives a null count, so no user handles are read.
        val count: Int? = parcel?.readInt()
        if (count != null) {
            for (idx in 0 until count) {
                val userHandle = UserHandle.CREATOR.createFromParcel(parcel)
                mUserHandle.add(userHandle)
            }
        }
        mCategory = parcel?.readString() ?: ""

        val metaData = parcel?.readBundle()
        // Assigned to the backing field, so no shortcut id is derived here and mContext stays
        // null.
        mMetaData = metaData
    }

    abstract fun getComponentInfo(context: Context?): ComponentInfo?
    abstract fun getComponentLabel(context: Context?): CharSequence?

    abstract fun getComponentIcon(info: ComponentInfo?): Int

    abstract fun getDescription(): String?

    abstract fun getId(): Int
}
