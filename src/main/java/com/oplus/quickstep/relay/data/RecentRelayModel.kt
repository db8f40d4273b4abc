/*
 * Parses relay data sent by a calling package into a RelayData and publishes it through the
 * relayData LiveData. updateData reads the first entry of the "data" array and resolves its click
 * intent from the extras Bundle by key. It then posts the data at once or, while the fold screen
 * is expanded, parks it in mDelayData until onFoldStateChange reports the fold closed. Posting
 * generates the icon bitmap in a coroutine tracked by job. An empty array cancels that job and
 * clears both the pending and the published data.
 */
package com.oplus.quickstep.relay.data

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object RecentRelayModel {
    private const val TAG = "RecentRelayModel"
    private const val START_TYPE = "start_type"
    private const val CLICK_INTENT_KEY = "click_intent_key"
    private const val EXTRA_DATA = "extra_data"
    private const val ICON_URL = "icon_url"
    private const val SUB_ICON_URL = "sub_icon_url"
    private const val DEVICE_NAME = "key_device_name"
    private const val PACKAGE_NAME = "key_package_name"

    private const val DATA = "data"
    const val START_ACTIVITY = "startActivity"
    const val START_SERVICE = "startService"

    val relayData = MutableLiveData<RelayData?>()
    private var mDelayData: RelayData? = null
    private var job: Job? = null

    @Throws(JSONException::class)
    fun updateData(callingPackage: String, src: JSONObject, extras: Bundle?): Boolean {
        // A missing or non-array "data" value returns false instead of throwing; the later lookups
        // on the extra object can still throw JSONException.
        val array = runCatching { src.getJSONArray(DATA) }.getOrNull()
        if (array == null) {
            LogUtils.i(TAG, "updateData(), extra array null, return.")
            return false
        }
        // An empty array is a valid clear request: it drops any icon job in progress and any
        // delayed data, then posts null.
        if (array.length() == 0) {
            job?.cancel(null)
            job = null
            mDelayData = null
            relayData.postValue(null)
            return true
        }
        // Only the first element is used; any further elements are ignored.
        val dataJson = array[0] as? JSONObject
        val extra = dataJson?.getJSONObject(EXTRA_DATA)
        if (extra == null) {
            LogUtils.i(TAG, "updateData(), extraData cast JSONObject error, return.")
            return false
        }
        val key = extra.getString(CLICK_INTENT_KEY)
        if (key == null) {
            LogUtils.i(TAG, "updateData(), click_intent_key null, return.")
            return false
        }
        // The JSON carries only a key, so the intent itself must arrive as a Parcelable in the
        // extras Bundle under that key.
        val intent = extras?.getParcelable(key, Intent::class.java)
        if (intent == null) {
            LogUtils.i(TAG, "updateData(), click intent null, return.")
            return false
        }
        val type = if (extra.has(START_TYPE)) extra.getString(START_TYPE) else null
        // A missing start_type falls back to START_ACTIVITY.
        val startType = if (type == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateData(), START_TYPE null.")
            }
            START_ACTIVITY
        } else type
        val packageName = if (extra.has(PACKAGE_NAME)) {
            extra.getString(PACKAGE_NAME).also {
                if (it == null) LogUtils.i(TAG, "updateData(), PACKAGE_NAME null.")
            }
        } else {
            LogUtils.i(TAG, "updateData(), dont has PACKAGE_NAME.")
            null
        }
        val deviceName = if (extra.has(DEVICE_NAME)) {
            extra.getString(DEVICE_NAME).also {
                if (it == null) LogUtils.i(TAG, "updateData(), DEVICE_NAME null.")
            }
        } else {
            LogUtils.i(TAG, "updateData(), dont has DEVICE_NAME.")
            null
        }
        val extraIcon = extra.getString(ICON_URL)
        val extraSubIcon = extra.getString(SUB_ICON_URL)
        val data = RelayData(
            callingPackage,
            extraIcon,
            extraSubIcon,
            intent,
            startType,
            packageName,
            deviceName
        )
        // While the fold is expanded, each new update overwrites mDelayData, so only the latest
        // one is kept.
        if (ScreenUtils.isFoldScreenExpanded()) {
            LogUtils.i(TAG, "updateData(), fold expanded, delay post.")
            mDelayData = data
        } else {
            postData(data)
        }
        return true
    }

    private fun postData(data: RelayData) {
        val activity = LauncherAppState.getInstanceNoCreate()?.model?.launcher
        // Without a launcher, generate the icon from the application context instead.
        job = activity?.lifecycleScope?.launch {
            val bitmap = data.generateIcon(activity)
            // The bitmap is set before postValue, so observers receive data with its icon already
            // attached.
            data.bitmap = bitmap
            relayData.postValue(data)
        } ?: MainScope().launch {
            val bitmap = data.generateIcon(LauncherApplication.getAppContext())
            data.bitmap = bitmap
            relayData.postValue(data)
        }
    }

    fun onFoldStateChange(isExpanded: Boolean) {
        // Only a collapse triggers posting. mDelayData is kept after posting, so each later
        // collapse posts it again until an empty update clears it.
        if (!isExpanded) {
            mDelayData?.also {
                LogUtils.i(TAG, "onFoldStateChange(), post delay data.")
                postData(it)
            }
        }
    }
}
