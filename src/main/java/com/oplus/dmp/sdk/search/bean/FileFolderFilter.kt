package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * Filter files or folders in File DocType. You can choose to only get folders or files.
 */
class FileFolderFilter(fileType: FileType): Filter() {
    init {
        // A folder request keeps entries equal to "folder", and a file request keeps everything
        // not equal to it. This means any other FileType value falls to the file branch.
        params =
            if (fileType == FileType.FOLDER) GsonHelper.toJson(Equal("folder")) else GsonHelper.toJson(
                NotEqual("folder")
            )
    }
    /**
     * Only the FOLDER check matters above, so FILE acts as the fallback.
     */
    enum class FileType {
        FOLDER,   //get all folders
        FILE      //get all files but not folders
    }
}
