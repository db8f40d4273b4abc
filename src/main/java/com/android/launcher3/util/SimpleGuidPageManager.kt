/*
 * Opens an external guide activity for one of three guide types (drag icon, add folder, pull down)
 * and records in the launcher's shared preferences which types have been opened. callPage builds
 * an intent for a fixed package and action with a type extra. If the start succeeds, it sets
 * isPageCalling and commits that type's boolean. If no activity resolves, it returns false and
 * writes nothing. isPageCalled reads those per-type flags back.
 */
package com.android.launcher3.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.android.common.util.LauncherSharedPrefs
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

object SimpleGuidPageManager {
    private const val TAG = "SimpleGuidPageManager"

    private const val ACTION_PULL_GUID = "oplus.action.simple_launcher_guide"

    private const val PKG_PULL_GUID = "com.coloros.scenemode"

    private const val TYPE_PULL_GUID = "type"

    const val PULL_DOWN_TYPE_VALUE = 2
    const val ADD_FOLDER_TYPE_VALUE = 1
    const val DRAG_ICON_TYPE_VALUE = 0

    /**
     * Only callPage sets this, to true, after a successful start. Nothing in this object clears
     * it.
     */
    var isPageCalling = false

    /**
     * 是否调出引导页
     */
    private const val PREF_KEY_SIMPLE_GUID_CALL_DRAG_ICON = "sp_key_simple_guid_pull_drag"
    private const val PREF_KEY_SIMPLE_GUID_CALL_ADD_FOLDER = "sp_key_simple_guid_pull_add_folder"
    private const val PREF_KEY_SIMPLE_GUID_CALL_PULL_DOWN = "sp_key_simple_guid_pull_down"

    /**
     * 唤起引导页
     * @param context 上下文
     * @param type 类型
     */
    @JvmStatic
    fun callPage(context: Context, type: Int): Boolean {
        // Prefs are fetched before the try, so a failure here is not caught below.
        val prefs = LauncherSharedPrefs.getLauncherPrefs(context)
        try {
            Intent().apply {
                this.setPackage(PKG_PULL_GUID)
                this.action = ACTION_PULL_GUID
                // NEW_TASK lets the activity start from a non-Activity context, such as the
                // application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // An unknown type adds no extra, but the activity is still started.
                when (type) {
                    DRAG_ICON_TYPE_VALUE -> {
                        this.putExtra(TYPE_PULL_GUID, DRAG_ICON_TYPE_VALUE)
                    }

                    ADD_FOLDER_TYPE_VALUE -> {
                        this.putExtra(TYPE_PULL_GUID, ADD_FOLDER_TYPE_VALUE)
                    }

                    PULL_DOWN_TYPE_VALUE -> {
                        this.putExtra(TYPE_PULL_GUID, PULL_DOWN_TYPE_VALUE)
                    }
                }
                // If this throws ActivityNotFoundException, control jumps to the catch before
                // isPageCalling or any preference is written.
                context.startActivity(this)
                isPageCalling = true
            }.also {
                // For an unknown type, an edit with no changes is committed and true is still
                // returned.
                prefs.edit().apply {
                    when (type) {
                        DRAG_ICON_TYPE_VALUE -> {
                            putBoolean(PREF_KEY_SIMPLE_GUID_CALL_DRAG_ICON, true)
                        }
                        ADD_FOLDER_TYPE_VALUE -> {
                            putBoolean(PREF_KEY_SIMPLE_GUID_CALL_ADD_FOLDER, true)
                        }
                        PULL_DOWN_TYPE_VALUE -> {
                            putBoolean(PREF_KEY_SIMPLE_GUID_CALL_PULL_DOWN, true)
                        }
                    }
                    // commit writes synchronously, so the flag is stored before callPage returns.
                    commit()
                }
            }
            LogUtils.d(TAG, "call guid page successful, type is $type")
            return true
        }
        catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught. Any other exception from startActivity
            // propagates to the caller.
            LogUtils.d(TAG, "call guid page failed, page not found")
            return false
        }
    }

    /**
     * 引导页是否已经调出
     */
    @JvmStatic
    fun isPageCalled(context: Context, type: Int): Boolean {
        val prefs = LauncherSharedPrefs.getLauncherPrefs(context)
        // Each known type maps to its own key, defaulting to false until callPage has succeeded
        // for it.
        return when(type) {
            DRAG_ICON_TYPE_VALUE -> {
                prefs.getBoolean(PREF_KEY_SIMPLE_GUID_CALL_DRAG_ICON, false)
            }
            ADD_FOLDER_TYPE_VALUE -> {
                prefs.getBoolean(PREF_KEY_SIMPLE_GUID_CALL_ADD_FOLDER, false)
            }
            PULL_DOWN_TYPE_VALUE -> {
                prefs.getBoolean(PREF_KEY_SIMPLE_GUID_CALL_PULL_DOWN, false)
            }
            else -> {
                // Unknown types report true, so a caller treats them as already opened. For
                // example, type 5 returns true.
                true
            }
        }
    }
}
