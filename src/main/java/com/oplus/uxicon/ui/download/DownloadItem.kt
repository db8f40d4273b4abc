package com.oplus.uxicon.ui.download

data class DownloadItem(
    var downloadState: Int? = null,
    var packageName: String? = null,
    var theme: Int? = null,
    var requireDownload: Boolean? = null
) {
    companion object {
        /**
         * Public constant for download result item
         * Download state, 0:success, 1:failed, 2:progress change
         */
        const val DOWNLOAD_STATE_SUCCESS = 0
        const val DOWNLOAD_STATE_FAILED = 1
        const val DOWNLOAD_STATE_PROGRESS_CHANGE = 2
    }
}
