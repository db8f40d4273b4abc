/*
 * Keeps one shared watcher on a Settings.Global integer and passes each change on to registered
 * listeners. registerObserver attaches the ContentObserver for the current user and
 * unRegisterObserver detaches it; listeners added with registerListener receive nothing until the
 * observer is registered. On every change the value is read again on the utils executor's handler
 * thread and handed unchanged to each listener in registration order.
 */
package com.android.launcher3.taskbar.cui

import android.app.ActivityManager
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely

class CuiConversationListenHelper {
    companion object {
        /**
         * Delivered to listeners when the setting is absent.
         */
        const val UNKNOWN_VALUE = -1
        const val STATE_NOT_FOREGROUND = 0
        const val STATE_FOREGROUND = 1

        private const val TAG = "CuiConversationListenHelper"
        private const val KEY_CUI_CONVERSATION_STATE = "oplus.speechassist.conversation.state"
        private val URI_CUI_CONVERSATION_STATE: Uri =
            Settings.Global.getUriFor(KEY_CUI_CONVERSATION_STATE)

        /**
         * The default lazy mode is synchronized, so only one instance is built, on the first
         * getInstance call.
         */
        private val sInstance: CuiConversationListenHelper by lazy { CuiConversationListenHelper() }

        @JvmStatic
        fun getInstance(): CuiConversationListenHelper {
            return sInstance
        }
    }

    private val listeners = ArrayList<CuiConversationStateListener>()

    private val cuiConversationObserver =
        object : ContentObserver(OplusExecutors.UTILS_EXECUTOR.handler) {
            override fun onChange(selfChange: Boolean) {
                // The observer is not given the new value, so it reads the setting back itself.
                val state = Settings.Global.getInt(
                    LauncherApplication.getAppContext().contentResolver,
                    KEY_CUI_CONVERSATION_STATE,
                    UNKNOWN_VALUE
                )
                ConfigLogUtils.logValue(state, " cui conversation state, ", TAG)
                for (listener in listeners) {
                    listener.onConversationStateChange(state)
                }
            }
        }

    fun registerListener(listener: CuiConversationStateListener) {
        // Duplicates are ignored, so a listener added twice is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun registerObserver() {
        LauncherApplication.getAppContext().contentResolver.asyncRegisterContentObserverPurely(
            URI_CUI_CONVERSATION_STATE,
            false,
            cuiConversationObserver,
            ActivityManager.getCurrentUser()
        )
    }

    fun unRegisterListener(listener: CuiConversationStateListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun unRegisterObserver() {
        LauncherApplication.getAppContext().contentResolver.asyncUnregisterObserverPurely(
            cuiConversationObserver
        )
    }

    interface CuiConversationStateListener {
        fun onConversationStateChange(state: Int)
    }
}
