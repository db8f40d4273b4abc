// Stands in for the cloud-config SDK's retry policy type (outside code).
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

interface IRetryPolicy {
    fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>)
    fun getRetryTime(): Long
    fun onCheckUpdateFailed(tag: String)
    fun onNetChanged()
    fun onRetrySuccess()
}
