// Stands in for the cloud-config SDK's statistics entry (outside code; its upload server is outside).
package com.heytap.nearx.tangramconfig.statistic

import android.content.Context

object Statistics {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
    }
}
