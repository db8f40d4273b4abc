package com.android.launcher.folder.recommend.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class FolderRecommendSwitchBean(
    /**
     * Is the FolderRecommendEnable enabled
     */
    @SerializedName("folderRecommendEnable")
    var folderRecommendEnable: Int,

    @SerializedName("folderStatus")
    val folderStatus: ArrayList<RecommendSwitchBean>
) {

    data class RecommendSwitchBean(
        /**
         * This is the recommended ID to display what is the recommendation type
         */
        @SerializedName("recommendId")
        val recommendId: Int,

        /**
         * Is the recommended type enabled
         */
        @SerializedName("status") var status: Int,

        @SerializedName("pageSize")
        var pageSize: Int = 0,

        /**
         * Folder ID number
         */
        @SerializedName("folderId")
        var folderId: Int = 0,
    ) {
        /**
         * Declared outside the constructor, so it takes no part in equals, hashCode, copy or the
         * custom toString.
         */
        @SerializedName("appNum")
        var appNum: Int = 0

        override fun toString(): String =
            "RecommendSwitchBean(recommendId=$recommendId, status=$status, pageSize=$pageSize, folderId=$folderId)"

    }

    /**
     * Serializes through Gson, so the output uses the JSON keys and includes nested appNum values.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
