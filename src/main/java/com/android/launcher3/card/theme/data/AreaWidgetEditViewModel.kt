/*
 * Carries card-add requests from the theme store to the launcher and reports each outcome back.
 * requestAdd posts a request into a state flow that the launcher's lifecycle scope collects while
 * the launcher is at least CREATED. For each real request, the extras are saved in themeCardMap
 * under the card type, and then the launcher is asked to add that card. addCardResultToThemeStore
 * and removeCardResultToThemeStore look up or drop that saved entry and notify a content provider,
 * trying partner_theme before partner_theme.basic.
 */
package com.android.launcher3.card.theme.data

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.dragndrop.LauncherDragContract
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class AreaWidgetEditViewModel(launcher: Launcher) {

    companion object {
        private const val TAG = "AreaWidgetEditViewModel"
        private const val NO_REQUEST = "NO_REQUEST"
        private val EMPTY_BUNDLE = Bundle()
        /**
         * The collector skips any request whose first element equals NO_REQUEST, so this pair
         * marks an idle flow.
         */
        val INIT_REQUEST = NO_REQUEST to EMPTY_BUNDLE
        const val ADD_SUCCESS = 0
        const val ADD_ERROR_1 = -1
        const val ADD_ERROR_2 = -2
        const val ADD_ERROR_3 = -3
        const val ADD_ERROR_4 = -4
        const val ADD_ERROR_5 = -5
        const val ADD_ERROR_6 = -6
        const val SOURCE_TYPE_THEME_STORE = 9
    }

    /**
     * Because the reference is weak, get() returns null once the launcher is collected, and init
     * then starts no collector.
     */
    private var launcherRef: WeakReference<Launcher> = WeakReference(launcher)
    internal val _addRequestFlow: MutableStateFlow<Pair<String, Bundle>> = MutableStateFlow(INIT_REQUEST)

    /**
     * The map is written from a coroutine and cleared on UTILS_EXECUTOR, so it needs concurrent
     * access. A new request for the same type overwrites the earlier extras.
     */
    var themeCardMap: ConcurrentHashMap<Int/**cardType**/, Bundle> = ConcurrentHashMap()

    init {
        launcherRef.get()?.run {
            // runCatching only guards starting the coroutine; exceptions thrown inside the
            // launched bodies are not caught here.
            kotlin.runCatching {
                lifecycleScope.launch {
                    launcherRef.get()?.run {
                        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                            _addRequestFlow.collect {
                                if (!TextUtils.equals(NO_REQUEST, it.first)) {
                                    // The flow is reset before handling. The reset value is then
                                    // skipped by the check above, and a later request equal to
                                    // this one still counts as a change.
                                    _addRequestFlow.value = INIT_REQUEST
                                    LogUtils.d(TAG, "request add, cardType = ${it.first}, bundle = ${it.second}")
                                    lifecycleScope.launch {
                                        // first must be a decimal card type such as "12", since it
                                        // is parsed with toInt. The extras are saved before the
                                        // add so the result report can find them.
                                        saveThemCardInfo(it.first.toInt(), it.second)
                                        tryAddCardByThemeStore(this@run, it.first)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun requestAdd(request: String, extras: Bundle) {
        _addRequestFlow.value = request to extras
    }

    fun saveThemCardInfo(cardType: Int/**cardType**/, extras: Bundle) {
        LogUtils.d(TAG, "saveThemCardInfo: cardType = $cardType, extras = $extras")
        themeCardMap[cardType] = extras
    }

    fun tryAddCardByThemeStore(launcher: Launcher, arg: String) {
        launcher.tryAddCardByStore(arg.toInt(), LauncherDragContract.subscribeMetadataOther())
    }

    fun addCardResultToThemeStore(itemInfo: LauncherCardInfo?, success: Boolean, launcher: Launcher, cardType : Int, reason: Int) {
        // Nothing is reported for a card type with no saved extras.
        if (themeCardMap.containsKey(cardType)) {
            val cardInfoThemeBundle = themeCardMap[cardType]
            val forThemeInfo = cardInfoThemeBundle?.getString("forThemeInfo")
            val resultParam = if (success) {
                ADD_SUCCESS
            } else {
                ToastUtils.toastSingle(launcher, R.string.area_widget_add_faild)
                // Dropping the entry here makes the check below yield -1, so a failed add always
                // reports result ADD_ERROR_1 with requestId -1.
                themeCardMap.remove(cardType)
                ADD_ERROR_1
            }
            val requestId: Int? = if (themeCardMap.containsKey(cardType)) {
                // getInt gives 0 when the extras carry no requestId. The value is null only if the
                // entry disappears between the check and the read.
                themeCardMap[cardType]?.getInt("requestId")
            } else {
                LogUtils.d(TAG, "addCardResultToThemeStore no this cardType")
                -1
            }

            val bundle = Bundle()
            bundle.putInt("result", resultParam)
            // A null itemInfo is reported as itemInfoId -1 with an empty cardName.
            if (null != itemInfo) {
                bundle.putInt("itemInfoId", itemInfo.id)
            } else {
                bundle.putInt("itemInfoId", -1)
            }
            bundle.putString("forThemeInfo", forThemeInfo)
            bundle.putString("cardName", itemInfo?.createCardName() ?: "")
            bundle.putInt("reason", reason)

            requestId?.let {
                bundle.putInt("requestId", it)
            }

            try {
                // If neither authority resolves, no result is sent. use closes the client after
                // the call.
                val client = launcher.contentResolver.acquireUnstableContentProviderClient("partner_theme")
                if (null != client) {
                    LogUtils.d(TAG, "addCardResultToThemeStore authority: partner_theme")
                    client.use { it.call("onCardAddingResult", null, bundle) }
                } else {
                    // Fall back to the basic provider when the main one is unavailable
                    launcher.contentResolver.acquireUnstableContentProviderClient("partner_theme.basic")
                        ?.run {
                            LogUtils.d(TAG, "addCardResultToThemeStore authority: partner_theme.basic")
                            use { it.call("onCardAddingResult", null, bundle) }
                        }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "addCardResultToThemeStore:", e)
            }
        }
    }

    fun removeCardResultToThemeStore(itemInfo: ItemInfo, launcher: Launcher) {
        // Only a LauncherCardInfo has a card name; any other item returns without a notification.
        val cardName = (itemInfo as? LauncherCardInfo)?.createCardName() ?: return
        OplusExecutors.UTILS_EXECUTOR.execute {
            val bundle = Bundle()
            bundle.putInt("itemInfoId", itemInfo.id)
            bundle.putString("cardName", cardName)
            (itemInfo as? LauncherCardInfo)?.let {
                // Once the entry is removed, later adds of this type go unreported, and
                // checkAndSetThemeCardInfo leaves editability alone until a new request arrives.
                themeCardMap.remove(it.mCardType)
            }
            try {
                val client = launcher.contentResolver.acquireUnstableContentProviderClient("partner_theme")
                if (null != client) {
                    LogUtils.d(TAG, "removeCardResultToThemeStore authority: partner_theme")
                    client.use { it.call("onCardDeleted", null, bundle) }
                } else {
                    // Fall back to the basic provider when the main one is unavailable
                    launcher.contentResolver.acquireUnstableContentProviderClient("partner_theme.basic")
                        ?.run {
                            LogUtils.d(TAG, "removeCardResultToThemeStore authority: partner_theme.basic")
                            use { it.call("onCardDeleted", null, bundle) }
                        }

                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "addCardResultToThemeStore:", e)
            }
        }
    }

    fun checkAndSetThemeCardInfo(itemInfo: LauncherCardInfo) {
        val cardType = itemInfo.mCardType
        if (themeCardMap.containsKey(cardType)) {
            val cardInfoThemeBundle = themeCardMap[cardType]

            // The card is editable only when the saved extras hold editable == 1. Without a saved
            // entry, isEditable keeps its current value.
            itemInfo.isEditable = cardInfoThemeBundle != null && cardInfoThemeBundle.getInt("editable") == 1

            LogUtils.d(TAG, "checkThemeCardInfo isEditable = ${itemInfo.isEditable}")
        }
    }

    /**
     * Uses the typed getParcelable(String, Class) overload, which needs API 33.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String) : T? =
        getParcelable(key, T::class.java)

}
