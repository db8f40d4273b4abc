/*
 * Reports stack and card usage to StatisticsHelper. The public stats* methods each build a string
 * map, or pass none, and send one event at once. onDailyStatsUpdated, as a StatsDailyListener,
 * takes a snapshot of the launcher's stacks and sends three events: the stack count, the card
 * count per stack, and the card titles per stack grouped by item type. Every event goes through
 * the shared mStatistics helper, built from the application context when the object is first
 * initialised; if it is null, events are dropped without error. Per-stack scroll counts go through
 * LauncherLayoutStatisticsManager under keys sharing one prefix, and clearAllStackScrollRecords
 * removes those keys from the launcher preferences.
 */
package com.android.statistics

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener
import com.oplus.splitscreen.OplusAmEncryptionUtils
import debug.DebugLogHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object StackGroupStatisticsManager : StatsDailyListener {
    private const val BREENO_GROUP_TAG = "event_tag"
    private const val BREENO_STATS_APP_ID = "118102"
    private const val PREF_KEY_STACK_SCROLL_COUNT_PREFIX = "stack_scroll_count_"
    private const val TAG = "StackGroupStatisticsManager"
    private var mContext: Context? = LauncherApplication.getAppContext()
    /**
     * Nullable, so every send below uses a safe call and simply does nothing when no helper was
     * obtained.
     */
    private var mStatistics: StatisticsHelper? = StatisticsHelper.getInstance(StackGroupStatisticsManager.mContext)
    /**
     * Turns numeric itemType values into readable names that become the JSON keys of the content
     * event; any type not listed is reported as "UNKNOWN_ITEM_TYPE".
     */
    private val itemTypeToStringMap = mapOf(
        0 to "ITEM_TYPE_APPLICATION",
        3 to "ITEM_TYPE_FOLDER",
        5 to "ITEM_TYPE_APPWIDGET",
        6 to "ITEM_TYPE_SHORTCUT",
        99 to "ITEM_TYPE_CUSTOM_APPWIDGET",
        100 to "ITEM_TYPE_CARD",
        101 to "ITEM_TYPE_SEARCH_APP",
        102 to "ITEM_TYPE_BIG_FOLDER",
        103 to "ITEM_TYPE_GROUP_CARD",
        105 to "ITEM_TYPE_STACK"
    )

    /**
     * Each description carries its ordinal as a prefix, for example SLIDE_OVER_AREA_DEL reports
     * "5.SLIDE_OVER_AREA".
     */
    enum class RemoveCardWayType(val description: String) {
        CLICK_DEL_ICON("1.CLICK_DEL_ICON"),
        CLICK_DEL_BUTTON_IN_TOGGLE("2.CLICK_DEL_BUTTON_IN_TOGGLE"),
        CLICK_DEL_BUTTON("3.CLICK_DEL_BUTTON"),
        SLIDE_OVER_AREA_DEL_IN_TOGGLE("4.SLIDE_OVER_AREA_IN_TOGGLE"),
        SLIDE_OVER_AREA_DEL("5.SLIDE_OVER_AREA")
    }

    /**
     * The count is sent as a string under a key equal to the event name, e.g. 3 stacks gives
     * {"stack_count": "3"}.
     */
    private fun statsStackCountInfo(stackCount: Int) {
        HashMap<String, String>().apply {
            put("stack_count", stackCount.toString())
            mStatistics?.onEvent("stack_count", this, false)
        }
    }

    /**
     * Builds one JSON object keyed by stack id and sends it serialised as a single string value.
     */
    private fun statsCardCountInfo(stackInfos: IntSparseArrayMap<StackInfo>) {
        HashMap<String, String>().apply {
            JSONObject().let { cardsCountInStacks ->
                stackInfos.forEach { stackInfo ->
                    val stackKey = "StackId_" + stackInfo.id
                    val cardsCount = stackInfo.contents.size.toString()
                    // The count is stored as a string, e.g. stack id 7 with 3 cards adds
                    // "StackId_7": {"cardCount": "3"}.
                    cardsCountInStacks.put(stackKey, JSONObject().apply {
                        put(
                            "cardCount",
                            cardsCount
                        )
                    })
                }
                put("card_count_in_one_stack", cardsCountInStacks.toString())
                mStatistics?.onEvent("card_count_in_one_stack", this, false)
            }
        }
    }

    private fun statsOpenStack(openType: String) {
        HashMap<String, String>().apply {
            this["open_stack"] = openType
            mStatistics?.onEvent("open_stack", this, true)
        }
    }

    fun statsOpenStackEdit(way: String) {
        HashMap<String, String>().apply {
            this["open_stack_edit"] = way
            mStatistics?.onEvent("open_stack_edit", this, true)
        }
        DebugLogHelper.logWithValue(
            "statsOpenStackEdit eventname = open_stack_edit , way is ",
            way,
            "StackGroupStatisticsManager"
        )
    }

    /**
     * For each stack, groups card titles by their mapped item-type name and sends all stacks as
     * one serialised JSON string.
     */
    private fun statsStackContentInfo(stackInfos: IntSparseArrayMap<StackInfo>) {
        HashMap<String, String>().apply {
            JSONObject().let { stackContentTitles ->
                stackInfos.forEach { stackInfo ->
                    val stackKey = "StackId_" + stackInfo.id
                    JSONObject().let { contentJson ->
                        val typeTitles = HashMap<String, MutableList<String>>()

                        // Example: titles "Clock" and "Mail" of type 0 plus "Weather" of type 100
                        // give {"ITEM_TYPE_APPLICATION": ["Clock", "Mail"], "ITEM_TYPE_CARD":
                        // ["Weather"]}; a null title becomes "Unknown Title".
                        stackInfo.mContents.forEach { itemInfo ->
                            val itemTitle = itemInfo.title?.toString() ?: "Unknown Title"
                            val itemType = itemInfo.itemType
                            val itemTypeString =
                                itemTypeToStringMap.getOrDefault(itemType, "UNKNOWN_ITEM_TYPE")
                            if (!typeTitles.containsKey(itemTypeString)) {
                                typeTitles[itemTypeString] = mutableListOf()
                            }
                            typeTitles[itemTypeString]?.add(itemTitle)
                        }

                        // typeTitles is a HashMap, so the order of the type keys in the output
                        // JSON is not fixed.
                        typeTitles.forEach { (type, titles) ->
                            val jsonArray = JSONArray(titles)
                            contentJson.put(type, jsonArray)
                        }

                        stackContentTitles.put(stackKey, contentJson)
                    }
                }
                put("all_card_title_in_one_stack", stackContentTitles.toString())
                mStatistics?.onEvent("all_card_title_in_one_stack", this, false)
            }
        }
    }

    /**
     * Each missing piece ends the daily report silently: no created launcher activity, no context,
     * no model, or no cloned stack data.
     */
    override fun onDailyStatsUpdated() {
        (Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?)?.apply {
            if (mContext == null) return
            (model ?: return).let { oplusLauncherModel ->
                val bgDataModel = oplusLauncherModel.cloneStackInfosInWorkHandler() ?: return
                // If there are no stacks, none of the three daily events is sent.
                bgDataModel.stacks.takeIf { !it.isEmpty() }?.run {
                    statsStackCountInfo(size())
                    statsCardCountInfo(this)
                    statsStackContentInfo(this)
                }
            }
        }
    }

    /**
     * Uses the four-argument onEvent with the app id and group tag constants and no payload map;
     * the edit and more-services events below follow the same form.
     */
    fun statsBreenoCloseCard() {
        mStatistics?.onEvent(
            BREENO_STATS_APP_ID,
            BREENO_GROUP_TAG,
            "event_breeno_close_card",
            null as Map<String, String>?
        )
    }

    fun statsBreenoEditCard() {
        mStatistics?.onEvent(
            BREENO_STATS_APP_ID,
            BREENO_GROUP_TAG,
            "event_breeno_edit_card",
            null as Map<String, String>?
        )
    }

    fun statsClickAddCardInStackEdit() {
        // Recorded only while a stack is open and the toggle bar is showing; otherwise the call
        // does nothing.
        val isToggleState =
            (Stack.getOpen(CommonUtils.getLauncher()) != null) && StackUtils.ToggleBar.isToggleBarState()
        if (isToggleState) {
            mStatistics?.onEvent(
                "click_add_card_in_stack_edit",
                null as Map<String, String>?,
                true
            )
            LogUtils.d(
                TAG,
                "statsClickAddCardInStackEdit event name = " + "click_add_card_in_stack_edit"
            )
        }
    }

    fun statsMoreServices() {
        mStatistics?.onEvent(
            BREENO_STATS_APP_ID,
            BREENO_GROUP_TAG,
            "event_breeno_more_services",
            null as Map<String, String>?
        )
    }

    /**
     * Removes every launcher preference whose key starts with the scroll-count prefix, and applies
     * the editor only if at least one key matched.
     */
    private fun clearAllStackScrollRecords() {
        mContext?.let {
            val prefs = LauncherSharedPrefs.getLauncherPrefs(it)
            val editor = prefs.edit()
            var hasChanges = false
            prefs.all.keys.forEach { key ->
                if (key != null && key.startsWith(PREF_KEY_STACK_SCROLL_COUNT_PREFIX)) {
                    editor.remove(key)
                    hasChanges = true
                }
            }
            if (hasChanges) {
                editor.apply()
            }
        }
    }

    /**
     * Routes one description either to the open_stack_edit event, in toggle state, or to the plain
     * open_stack event.
     */
    fun statsOpenStack(desc: String, isToggleState: Boolean) {
        if (isToggleState) {
            statsOpenStackEdit(desc)
        } else return statsOpenStack(desc)
    }

    /**
     * The way string is sent as given, so it is not limited to the RemoveCardWayType descriptions.
     */
    fun statsRemoveCard(way: String) {
        HashMap<String, String>().apply {
            this["remove_stack_card_way"] = way
            mStatistics?.onEvent(
                "remove_stack_card_way",
                this, true
            )
            DebugLogHelper.logWithValue(
                "statsRemoveCardWay event name = remove_stack_card_way , way = ",
                way,
                "StackGroupStatisticsManager"
            )
        }
    }

    fun statsUploadStackDaily() {
    }

    fun statsStackScrollCount(stackId: Int) {
        // An id of -1 is skipped; otherwise stack 4, for example, increments the counter under
        // "stack_scroll_count_4".
        if (stackId == -1) return
        LauncherLayoutStatisticsManager.INSTANCE.increaseCount(
            PREF_KEY_STACK_SCROLL_COUNT_PREFIX + stackId
        )
    }

    /**
     * Builds one JSON object per item, recording its list index as position. Cards report their
     * card type and title, widgets report a hashed class name and their provider label, and any
     * other item gets empty id and name. Every entry carries a hashed package name.
     */
    private fun getStacksByItemInfoList(cards: List<ItemInfo>): JSONArray {
        return JSONArray().apply {
            cards.forEachIndexed { index, item ->
                try {
                    JSONObject().apply {
                        put("position", index)
                        if (item is LauncherCardInfo) {
                            put("id", item.mCardType)
                            put("name", item.title ?: "")
                        } else if (item is LauncherAppWidgetInfo) {
                            // Widget class names are reported hashed
                            put(
                                "id",
                                OplusAmEncryptionUtils.getPackageNameHash(item.targetComponent?.className ?: "")
                            )
                            put("name", item.providerInfo?.label ?: "")
                        } else {
                            put("id", "")
                            put("name", "")
                        }
                        put(
                            "package_name",
                            OplusAmEncryptionUtils.getPackageNameHash(item.targetComponent?.packageName ?: "")
                        )
                    }.also {
                        put(it)
                    }
                } catch (e: JSONException) {
                    LogUtils.d(TAG, "getStacksByItemInfoList json exception: " + e.message + ", index=" + index)
                }
            }
        }
    }
}
