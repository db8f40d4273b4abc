/*
 * Defines the in-memory form of one app edit row, plus the column names shared by the table
 * schema, the queries and the ContentValues in AppEditDBManager, and the provider URI built from
 * the current table name.
 */
package com.android.launcher3.appedit

import android.net.Uri
import android.provider.BaseColumns
import com.android.common.util.OplusLauncherDbUtils

/**
 * The nullable fields mirror TEXT columns and the status columns, while profileId and modified are
 * non-null Ints; BaseColumns matches the _id column.
 */
class AppEditInfo(var id: Int = 0,
                  var componentName: String?,
                  var ex: String?,
                  var profileId: Int,
                  var modified: Int,
                  var title: String?,
                  var iconStatus: Int?,
                  var tittleStatus: Int?) : BaseColumns {
    companion object{
        const val ID = "_id"

        const val COMPONENT_NAME = "componentName"

        const val EX = "ex"

        const val PROFILE_ID = "profileId"

        const val MODIFIED = "modified"

        const val TITLE = "title"

        const val ICON_STATUS = "icon_status"

        const val TITTLE_STATUS = "tittle_status"

        /**
         * Built once, when the companion is first loaded, from the table name current at that
         * moment; being a var, it can be reassigned.
         */
        var CONTENT_URI = Uri.parse("content://com.android.launcher.settings/" + OplusLauncherDbUtils.getCurrentAppEditTable())

        /**
         * The column order here fixes the positions of the columns in cursors queried with this
         * projection.
         */
        val PROJECTION = arrayOf(
                ID, COMPONENT_NAME, EX, PROFILE_ID,
                MODIFIED, TITLE, ICON_STATUS, TITTLE_STATUS
        )
    }

    // Drops the last two '_'-separated parts of the component name.
    fun getPackageName(): String? {
        // Needs at least two underscores, e.g. "a_b_c_d" is cut to "a_b_c" and then to "a_b",
        // while "a_b" yields null because the second search finds none.
        if (componentName == null || componentName?.length == 0) {
            return null
        }
        var index = componentName?.lastIndexOf('_')
        if (index!! < 0) {
            return null
        }
        val tmp = componentName?.substring(0, index)
        index = tmp?.lastIndexOf('_')
        if (index!! < 0) {
            return null
        }
        return tmp?.substring(0, index)
    }

    override fun toString(): String {
        return "AppEditInfo{" +
                "mId=" + id +
                ", mComponentName='" + componentName + '\''.toString() +
                ", ex='" + ex + '\''.toString() +
                ", mProfileId='" + profileId + '\''.toString() +
                ", mModified='" + modified + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", icon_status='" + iconStatus + '\''.toString() +
                ", tittleStatus='" + tittleStatus + '\''.toString() +
                '}'.toString()
    }

}
