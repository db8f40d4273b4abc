/*
 * Retry policy that schedules nothing: it reports a fixed 30 s retry time and only logs failed
 * update checks.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context

import com.heytap.nearx.tangramconfig.TangramConfigCtrl

class DefaultRetryPolicy : IRetryPolicy {
    private var cloudCtrl: TangramConfigCtrl? = null

    override fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>) {
        cloudCtrl = cloudConfigCtrl
    }

    override fun getRetryTime(): Long {
        // Interval in milliseconds: 30 * 1000 = 30000.
        return 30 * 1000L
    }

    override fun onCheckUpdateFailed(tag: String) {
        cloudCtrl?.logger?.log("DefaultRetryPolicyTAG", "request failed.....default policy catch", throwable = null)
    }

    override fun onNetChanged() {
    }

    override fun onRetrySuccess() {
    }
}
