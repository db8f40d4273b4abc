/*
 * Turns a launcher item into a FileManagerClickBean and asks a FileManagerContentProvider to open
 * a file window for it. getFileManagerClickBeanData takes one of two paths: shortcuts on container
 * -101 on a tablet or unfolded screen are read from their ShortcutInfo extras, while other items
 * are filled from their own title and options when their itemType and user match.
 * clickItemOpenWindow packs the bean's shortcut id, category and directory with a launch point
 * into a Bundle and makes the provider call on the docker task executor, so the caller returns
 * before the window opens.
 */
package com.android.launcher3.taskbar.filemanager

import android.os.Bundle
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.hotseat.expand.FileManagerContentProvider
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmStatic

object FileManagerClickHelper {

  const val TAG = "FileManagerClickHelper"
  const val KEY_CURRENT_DIR = "CurrentDir"
  const val KEY_FILE_TYPE = "file_type"
  const val KEY_CATEGORY_TYPE = "category_type"
  const val KEY_FILE_SIZE = "file_size"
  const val KEY_CURRENT_RECENT = "filebag"

  const val KEY_SHORTCUT_RECENT_ID = "filemanager_recent"
  const val KEY_SHORTCUT_LINK_ID = "filemanager_dfm"
  const val KEY_SHORTCUT_OTG_ID = "filemanager_otg"
  const val KEY_SHORTCUT_RESULT = "result"
  const val KEY_SHORTCUT_POSITION = "position"
  const val KEY_SHORTCUT_DROP_POSITION = "dropPosition"
  const val KEY_SHORTCUT_FROM_FILE_MANAGER = "shortcut_from_file_manager"

  private const val KEY_ICON_ID = "icon_id"
  private const val KEY_LAUNCH_X = "launchX"
  private const val KEY_LAUNCH_Y = "launchY"

  const val DEFAULT = 0
  const val DESKTOP = 1
  const val HOTSEAT = 2

  /**
   * SOURCE retention keeps this annotation out of compiled classes; it declares no members.
   */
  @Retention(AnnotationRetention.SOURCE)
  annotation class ItemContainer {}

  data class FileManagerClickBean(
    var currentDir: String? = null,
    var fileType: Int = 0,
    var categoryType: Int = 0,
    var isFromFileManager: Boolean = false,
    var isFileManager: Boolean = false,
    var shortcutId: String? = null
  ) {
    /**
     * Leaves fileType at 0 and both flags false.
     */
    constructor(currentDir: String?, categoryType: Int, shortcutId: String?) :
      this(currentDir, 0, categoryType, false, false, shortcutId)
  }

  @JvmStatic
  fun clickItemOpenWindow(fileManagerClickBean: FileManagerClickBean?, parentLocationX: Int, parentLocationY: Int) {

    if (fileManagerClickBean != null) {
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG, "fileManagerClickBean:$fileManagerClickBean")
      }
    }

    OplusExecutors.DOCKER_TASK_EXECUTOR.execute {
      try {
        // A fresh provider object is created for each click and called directly rather than
        // through a ContentResolver.
        val providerClient = FileManagerContentProvider()

        val bundle = Bundle()
        bundle.apply {
          putString(KEY_ICON_ID, fileManagerClickBean?.shortcutId)
          putInt(KEY_CATEGORY_TYPE, fileManagerClickBean?.categoryType ?: 0)
          putString(KEY_CURRENT_DIR, fileManagerClickBean?.currentDir)
          putFloat(KEY_LAUNCH_X, parentLocationX.toFloat())
          putFloat(KEY_LAUNCH_Y, parentLocationY.toFloat())
        }

        providerClient.call("openFileWindow", null, bundle)
        LogUtils.d(TAG, "clickItemOpenWindow executed successfully in background thread")
      } catch (e: Throwable) {
        LogUtils.e(TAG, "Error executing clickItemOpenWindow", e)
      }
    }
  }

  @JvmStatic
  fun getFileManagerClickBeanData(workspaceItemInfo: WorkspaceItemInfo?): FileManagerClickBean {
    // Every early return hands back this default bean: null strings, zero types and false flags.
    val fileManagerClickBean = FileManagerClickBean()

    if (workspaceItemInfo == null) {
      return fileManagerClickBean
    }

    val isTaskBarHotseat = workspaceItemInfo.container == -101
    val isAppOrFolder =
      workspaceItemInfo.itemType == 6
        || workspaceItemInfo.itemType == 1
    val isTabletDevice = AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()

    // All three conditions must hold for the shortcut path; failing any one falls through to the
    // check below.
    if (!isTaskBarHotseat || !isAppOrFolder || !isTabletDevice) {
      // Only items with itemType 202 and user identifier 666 are filled here; anything else
      // returns the default bean.
      if (workspaceItemInfo.itemType == 202
        && workspaceItemInfo.user.identifier == 666
      ) {
        fileManagerClickBean.isFileManager = true
        fileManagerClickBean.categoryType = workspaceItemInfo.options
        var title = workspaceItemInfo.title?.toString() ?: ""
        // An empty title is replaced by a shortcut id: options 1007 with no title gives currentDir
        // and shortcutId both "filemanager_otg".
        title = getDeviceName(title, workspaceItemInfo.options)
        fileManagerClickBean.currentDir = title
        if (workspaceItemInfo.options == 1007) {
          fileManagerClickBean.shortcutId = KEY_SHORTCUT_OTG_ID
        } else if (workspaceItemInfo.options == 2054) {
          fileManagerClickBean.shortcutId = KEY_SHORTCUT_LINK_ID
        }
      }
      return fileManagerClickBean
    }

    val shortcutInfo = workspaceItemInfo.shortcutInfo
    if (shortcutInfo == null) {
      LogUtils.e(TAG, "shortcutInfo is null:")
      return fileManagerClickBean
    }

    // The shortcut id is set even when the extras turn out to be null, so the bean then holds only
    // that id.
    fileManagerClickBean.shortcutId = shortcutInfo.id

    val persistableBundle = shortcutInfo.extras

    if (persistableBundle != null) {
      fileManagerClickBean.isFromFileManager =
        persistableBundle.getBoolean(KEY_SHORTCUT_FROM_FILE_MANAGER, false)
      fileManagerClickBean.currentDir = persistableBundle.getString(KEY_CURRENT_DIR)
      fileManagerClickBean.fileType = persistableBundle.getInt(KEY_FILE_TYPE, 0)
      fileManagerClickBean.categoryType = persistableBundle.getInt(KEY_CATEGORY_TYPE, 0)

      // True only when the item came from the file manager and its fileType is exactly 1; a
      // fileType of 2 leaves it false.
      fileManagerClickBean.isFileManager =
        fileManagerClickBean.isFromFileManager && fileManagerClickBean.fileType == 1

      if (LogUtils.isLoggableDebug()) {

        val message = "shortcutId:" +
          fileManagerClickBean.shortcutId + "， fileType = " +
          fileManagerClickBean.fileType + ", isFromFileManager = " +
          fileManagerClickBean.isFromFileManager + ", CurrentDir = " +
          fileManagerClickBean.currentDir + ", isFileManager = " +
          fileManagerClickBean.isFileManager + ", categoryType = " +
          fileManagerClickBean.categoryType

        LogUtils.d(TAG, message)
      }

    } else {
      LogUtils.e(TAG, "persistableBundle is null:")
    }

    return fileManagerClickBean
  }

  private fun getDeviceName(name: String, options: Int): String {
    var title: String = name
    // A non-empty name is returned unchanged, and an empty one stays empty unless options is 1007
    // or 2054.
    if (title.isEmpty()) {
      when (options) {
        1007 -> title = KEY_SHORTCUT_OTG_ID
        2054 -> title = KEY_SHORTCUT_LINK_ID
      }
    }
    return title
  }

}
