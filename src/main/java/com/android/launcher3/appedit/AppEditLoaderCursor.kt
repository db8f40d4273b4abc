/*
 * Wraps a database cursor over the app-edit table and looks up each column index once, at
 * construction, so readers can reuse the stored indices on every row. A table without one of these
 * columns fails here with IllegalArgumentException.
 */
package com.android.launcher3.appedit

import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.CursorWrapper
import com.oplus.basecommon.log.LogUtils

class AppEditLoaderCursor(cursor: Cursor) : CursorWrapper(cursor) {
    val mIdIndex = getColumnIndexOrThrow("_id")
    val mComponentNameIndex = getColumnIndexOrThrow("componentName")
    val mExIndex = getColumnIndexOrThrow("ex")
    val mModifiedIndex = getColumnIndexOrThrow("modified")
    val mTitleIndex = getColumnIndexOrThrow("title")
    val mProfileIdIndex = getColumnIndexOrThrow("profileId")
    val mIconStatusIndex = getColumnIndexOrThrow("icon_status")
    val mTittleStatusIndex = getColumnIndexOrThrow("tittle_status")

    /**
     * Moving past the end returns false and logs a warning instead of throwing, so a while
     * (moveToNext()) loop ends as though the cursor were exhausted.
     */
    override fun moveToNext(): Boolean {
        try {
            return super.moveToNext()
        } catch (cursorIndexOutOfBoundsException: CursorIndexOutOfBoundsException) {
            LogUtils.w("AppEdit", TAG, cursorIndexOutOfBoundsException.toString())
            return false
        }
    }

    companion object {
        private const val TAG = "AppEditLoaderCursor"
    }
}
