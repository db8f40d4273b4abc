/*
 * Receives file manager drags through the base DragEvent listener and keeps the pin request and
 * platform ShortcutInfo passed to the second constructor. createDragHelper wraps the request in a
 * PendingAddShortcutInfo and sets it as the tag of a new view, which is where
 * FileManagerItemDragHelper reads it. After a drop completes or cleanup runs,
 * clearRequestReferences recycles the request's preview bitmap, drops both references and clears
 * the controller's global file manager drag flag.
 */
package com.android.launcher3.dragndrop

import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.view.DragEvent
import android.view.View

import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.widget.PendingAddShortcutInfo
import com.oplus.basecommon.log.LogUtils

/**
 * DragEvent listener for handling drag and drop operations for files from file manager.
 */
class FileManagerItemDragListener : BaseItemDragListener {

    companion object {
        const val MIME_TYPE = "fileManager/*"
        private const val TAG = "FileManagerItemDragListener"
    }

    private var mPinShortcutRequestActivityInfo: PinShortcutRequestActivityInfo? = null
    private var mShortcutInfo: ShortcutInfo? = null

    /**
     * This constructor leaves both fields null. createDragHelper then gives the helper a view with
     * a null tag, and the helper's startDrag returns early.
     */
    constructor(previewRect: Rect?, previewBitmapWidth: Int, previewViewWidth: Int) :
        super(previewRect, previewBitmapWidth, previewViewWidth)
    constructor(
        previewRect: Rect,
        previewBitmapWidth: Int,
        previewViewWidth: Int,
        pinShortcutRequestActivityInfo: PinShortcutRequestActivityInfo,
        shortcutInfo: ShortcutInfo
    ) : this(previewRect, previewBitmapWidth, previewViewWidth) {
        mPinShortcutRequestActivityInfo = pinShortcutRequestActivityInfo
        LogUtils.d(TAG, "mPinShortcutRequestActivityInfo:$pinShortcutRequestActivityInfo")
        mShortcutInfo = shortcutInfo
    }

    /**
     * Clear all references to PinShortcutRequestActivityInfo and stop the global file manager drag
     */
    fun clearRequestReferences() {
        // The bitmap is recycled only if it is not recycled yet. The references are cleared only
        // when a request is held, but the global drag flag is reset every time. Because both
        // onDropCompleted and postCleanup call this method, a second call only resets the flag.
        mPinShortcutRequestActivityInfo?.let {
            it.dragPreviewBitmap?.let{ bmp ->
                if (!bmp.isRecycled) bmp.recycle()
            }
            it.dragPreviewBitmap = null
            mPinShortcutRequestActivityInfo = null
            mShortcutInfo = null
        }
        mLauncher?.dragController?.setFileManagerGlobalDragging(false)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearRequestReferences: cleared references")
        }
    }

    override fun getMimeType(): String = MIME_TYPE

    fun getShortcutInfo(): ShortcutInfo? = mShortcutInfo

    override fun onDragStart(event: DragEvent?): Boolean {
        return super.onDragStart(event)
    }

    override fun onDropCompleted(target: View?, d: DropTarget.DragObject?, success: Boolean) {
        super.onDropCompleted(target, d, success)
        clearRequestReferences()
    }

    override fun postCleanup() {
        super.postCleanup()
        clearRequestReferences()
    }

    override fun createDragHelper(): FileManagerItemDragHelper {
        val dragView = View(mLauncher)
        // The tag is null when no request is held.
        dragView.tag = mPinShortcutRequestActivityInfo?.let { PendingAddShortcutInfo(it) }
        return FileManagerItemDragHelper(dragView)
    }

    override fun init(launcher: Launcher?, alreadyOnHome: Boolean): Boolean {
        // false is always passed to the base init, whatever value the caller gives for
        // alreadyOnHome.
        return super.init(launcher, false)
    }
}
