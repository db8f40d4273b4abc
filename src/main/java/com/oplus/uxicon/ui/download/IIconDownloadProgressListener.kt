package com.oplus.uxicon.ui.download

interface IIconDownloadProgressListener {

    /**
     * Callback when download state is changed.
     * @param downloadItemList List of downloaded item who's state is changed.
     */
    fun onDownloadStateChange(downloadItemList: List<DownloadItem>)
}
