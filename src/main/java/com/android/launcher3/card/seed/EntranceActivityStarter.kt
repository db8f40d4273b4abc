/*
 * Handles a seedling card's request to start activities. It finds the LauncherCardView that hosts
 * the seedling's view, either as its direct parent or as its grandparent, and records click
 * statistics. It then passes the intents to the launch listener held by SmartEngineHelper. The
 * result is true only when such a listener exists and has been called. Any exception gives false.
 */
package com.android.launcher3.card.seed

import android.content.Intent
import com.android.common.debug.LogUtils
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.uscard.USCardView
import com.android.statistics.LauncherStatistics
import com.oplus.card.helper.SmartEngineHelper
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling

class EntranceActivityStarter : StartActivityCallback {

    companion object {
        private const val TAG = "StartCardActivityHelper"
    }

    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean {
        return runCatching {
            var cardView: LauncherCardView? = null
            val parent = seedling.view.parent
            // In the direct case the parent is the card view. Otherwise the view sits one level
            // deeper, and the grandparent is checked.
            if (parent is LauncherCardView) {
                cardView = parent
            } else {//us
                // A USCardView grandparent also records a valid-click statistic, separately from
                // the general click statistic below.
                if (parent?.parent is USCardView) {
                    LogUtils.d(TAG, "onStartActivity, seedling card click.")
                    (parent.parent as USCardView)?.let {
                        LauncherStatistics.getInstance(it.context).statCardValidClickEvent(it)
                    }
                }
                parent?.parent?.let {
                    if (it is LauncherCardView) {
                        cardView = it
                    }
                }
            }
            cardView?.let {
                LauncherStatistics.getInstance(it.context).statCardClickEvent(it)
            }
            if (LogUtils.isLogOpen()) {
                // Logs only the first intent, and logs null for an empty list.
                LogUtils.d(TAG, "intent = ${intentList.takeIf { !it.isNullOrEmpty() }?.get(0)}")
            }

            val smartEngineListener: SmartEngineHelper.LaunchCardListener? =
                SmartEngineHelper.listener
            // run returns true after calling the listener, whatever the listener did. A missing
            // listener yields false.
            val mStartActivityResult = smartEngineListener?.run {
                onSeedStartActivity(cardView, intentList, true, seedling)
                true
            } ?: false
            LogUtils.d(TAG, "onStartActivity,mStartActivityResult = $mStartActivityResult")
            mStartActivityResult
        }.onFailure {
            LogUtils.d(
                TAG,
                "onStartActivity,onFailure,it =" + it.message + ",mStartActivityResult = false"
            )
        }.getOrDefault(false)
    }
}
