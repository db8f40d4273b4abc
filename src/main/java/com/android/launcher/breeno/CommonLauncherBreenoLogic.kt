/*
 * Builds the bundles, JSON strings and intents that the apiproxy_biz card callers read, and
 * carries out their launcher actions. Jump data is a JSON string with type 3 and a data object
 * naming this package and an action. Switch requests run through createCommonSwitchBundle, which
 * records the old state, runs one caller-supplied operation and posts a UIRefreshEvent. Select
 * requests run through createSelectBundleResult in the same way. List cards take their items from
 * buildLauncherModeItems and serialize them with buildListItemJson.
 */
package com.android.launcher.breeno

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogger
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherMode
import com.android.launcher.settings.LauncherSettingsActivity
import com.android.launcher.settings.LauncherTabletTaskbarSettingActivity
import com.android.launcher.settings.LauncherTaskbarSettingActivity
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.events.EventBus
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.JvmStatic

object CommonLauncherBreenoLogic {

    /**
     * 构建桌面设置跳转数据
     */
    @JvmStatic
    fun buildJumpLauncherSettingsData():String{
        // Yields a string shaped like {"type":3,"data":{"packageName":<this
        // app>,"actionName":"com.android.launcher.action.settings.LAUNCHER_SETTINGS"}}, built from
        // the application context, so no activity is needed.
        val context = LauncherApplication.getAppContext()
        val jumpJson = JSONObject()
        jumpJson.put("type",3)
        val jumpData = JSONObject()
        jumpData.put("packageName",context.packageName)
        jumpData.put("actionName","com.android.launcher.action.settings.LAUNCHER_SETTINGS")
        jumpJson.put("data",jumpData)

        return jumpJson.toString()
    }

    /**
     * 构建任务栏配置跳转数据
     */
    @JvmStatic
    fun buildJumpTaskbarSettingsData():String{
        val context = LauncherApplication.getAppContext()
        // On a tablet the jump names the tablet taskbar settings activity. Otherwise it names the
        // phone one. Unlike the launcher settings jump, the data also carries a className.
        val isTablet = AppFeatureUtils.isTablet()
        val activityCls = if(isTablet){
            LauncherTabletTaskbarSettingActivity::class.java
        } else {
            LauncherTaskbarSettingActivity::class.java
        }
        val jumpJson = JSONObject()
        jumpJson.put("type",3)
        val jumpData = JSONObject()
        jumpData.put("packageName",context.packageName)
        jumpData.put("actionName","com.android.settings.MANUFACTURER_APPLICATION_SETTING")
        jumpData.put("className",activityCls.name)
        jumpJson.put("data",jumpData)

        return jumpJson.toString()
    }

    /**
     * @param mode 当前桌面模式，用于标记选中项
     */
    @JvmStatic
    fun buildLauncherModeItems(mode: LauncherMode):List<ListItem>{
        // Yields exactly two items that share the param name launcher_mode_value, each with the
        // same label as name and value. At most one is selected; a mode equal to neither Standard
        // nor Drawer leaves both unselected.
        val list = mutableListOf<ListItem>()
        val ABCItem = ListItem()
        ABCItem.setItemName("标准模式")
        ABCItem.setParamName("launcher_mode_value")
        ABCItem.setParamValue("标准模式")
        ABCItem.setSelected(mode.value == LauncherMode.Standard.value)
        list.add(ABCItem)
        val BCItem = ListItem()
        BCItem.setItemName("抽屉模式")
        BCItem.setParamName("launcher_mode_value")
        BCItem.setParamValue("抽屉模式")
        BCItem.setSelected(mode.value == LauncherMode.Drawer.value)
        list.add(BCItem)
        return list
    }

    @JvmStatic
    fun buildSelectTypeShowValues(bundle: Bundle, items:List<ListItem>?,tips:String,apiName:String){
        // Card type 3 is the list card. The list JSON is "" when items is null or empty, so the
        // bundle always gets a string for that key.
        bundle.putInt("apiproxy_biz_ui_card_type", 3)
        bundle.putString("apiproxy_biz_text", tips)
        bundle.putString("apiproxy_biz_tts", tips)
        bundle.putString("apiproxy_biz_param_list_api", apiName)
        val listItemJson = buildListItemJson(items)
        bundle.putString("apiproxy_biz_list_item_json", listItemJson)
        // The summary is built and logged only when debug logging is on. It changes nothing in the
        // bundle.
        if(LogUtils.isLoggableDebug()){
            val taskbarSettingsData = buildJumpLauncherSettingsData()
            val sb = StringBuilder()
            sb.append("buildSelectTypeShowValues").append("  apiproxy_biz_ui_card_type:3")
                .append(", apiproxy_biz_text:").append(tips)
                .append(", apiproxy_biz_tts:").append(tips)
                .append(", apiproxy_biz_param_list_api:").append(apiName)
                .append(", apiproxy_biz_list_item_json:").append(listItemJson)
                .append(", apiproxy_biz_jump_data:")
            CallerLogger.info(taskbarSettingsData, "CommonLauncherBreenoLogic", sb)
        }
    }

    /**
     * 构建任务栏开关Bundle信息
     */
    @JvmStatic
    fun buildTaskbarSwitchBundleInfo(tips:String,switchStatus:Int,openApiName:String,closeApiName:String): Bundle {
        val request = Bundle()
        // Card type 1 is the switch card. Its jump data always points at the taskbar settings
        // page, whatever the tips or API names.
        request.putInt("apiproxy_biz_ui_card_type", 1)
        request.putString("apiproxy_biz_text", tips)
        request.putString("apiproxy_biz_tts", tips)
        request.putInt("apiproxy_biz_switch_status", switchStatus)
        request.putString("apiproxy_biz_switch_open_api", openApiName)
        request.putString("apiproxy_biz_switch_close_api", closeApiName)
        val taskbarSettingsData = buildJumpTaskbarSettingsData()
        request.putString("apiproxy_biz_jump_data", taskbarSettingsData)
        return request
    }

    @JvmStatic
    inline fun createCommonSwitchBundle(
        action: Int?,
        switchCurrentState: () -> Boolean,
        openOperate: (Bundle) -> Unit,
        closeOperate: (Bundle) -> Unit,
        queryOperate: (Bundle) -> Unit): Bundle {
        val result = Bundle()
        // The state is read once, before any operation runs, so switch_status_old is the value
        // from before this request.
        val isOpen = switchCurrentState.invoke()
        result.putBoolean("switch_status_old", isOpen)
        // Action 1 opens, 2 closes and 3 only queries. A null or any other action gets
        // apiproxy_biz_code 500 and no switch_status_new. For example, action 2 on an open switch
        // gives old true and new false, then posts a refresh. Only opening and closing post a
        // refresh.
        when (action) {
            1 -> {
                openOperate.invoke(result)
                result.putBoolean("switch_status_new", true)
                sendUIRefreshEvent()
            }

            2 -> {
                closeOperate.invoke(result)
                result.putBoolean("switch_status_new", false)
                sendUIRefreshEvent()
            }

            3 -> {
                queryOperate.invoke(result)
                result.putBoolean("switch_status_new", isOpen)
            }
            else -> {
                result.putInt("apiproxy_biz_code", 500)
            }
        }
        return result
    }

    @JvmStatic
    inline fun createNotSupportResult(): Bundle {
        val result = Bundle()
        result.putInt("apiproxy_biz_code", 500)
        return result
    }


    @JvmStatic
    inline fun createSelectBundleResult(currentType: () -> String, selectType: (Bundle) -> String): Bundle {
        val result = Bundle()
        // The old type is read before selectType runs, because selectType may change it and may
        // also write extra keys into result. A refresh is posted on every call.
        result.putString("select_type_old", currentType.invoke())
        result.putString("select_type_new", selectType.invoke(result))
        sendUIRefreshEvent()
        return result
    }

    @JvmStatic
    inline fun sendUIRefreshEvent() {
        val bus = EventBus.getDefault()
        bus.post(UIRefreshEvent())
    }

    @JvmStatic
    fun startLauncherArrange(context:Context){
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context, such as the
        // application context.
        val intent = Intent(context, Launcher::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("state", "ToggleBar_arrange")
        context.startActivity(intent)
    }

    @JvmStatic
    fun startLauncherLayout(mContext:Context){
        // Besides the ToggleBar_layout state, the intent carries a back_action that names the
        // wallpaper category settings action.
        val wallpaperIntent = Intent(mContext, Launcher::class.java)
        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        wallpaperIntent.putExtra(
            "back_action",
            "com.android.launcher.action.WALLPAPER_CATEGORY_SETTINGS"
        )
        wallpaperIntent.putExtra("state", "ToggleBar_layout")
        mContext.startActivity(wallpaperIntent)
    }

    @JvmStatic
    fun startLauncherSettingWithLock(mContext:Context,needHighlight:Boolean = true) {
        val intent = Intent(mContext, LauncherSettingsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The fragment args key makes the settings page highlight the launcher_locked entry.
        // Without it the page opens with no highlight.
        if(needHighlight){
            intent.putExtra(":settings:fragment_args_key", "launcher_locked")
        }
        mContext.startActivity(intent)
    }

    @JvmStatic
    fun startLauncherTaskbarSettingPage(needHighlight:Boolean = true){
        // The lambda receives the intent before it is started, so the highlight extra goes in only
        // when needHighlight is true.
        TaskbarUtils.startTaskbarSettingWithParams {
            if(needHighlight){
                it.putExtra(":settings:fragment_args_key", "key_show_taskbar")
            }
        }
    }

    @JvmStatic
    fun buildListItemJson(items:List<ListItem>?):String{
        // Each item becomes one element in list order, so two items give "[{…},{…}]". Null, empty
        // or a result with no elements all give "".
        if(!items.isNullOrEmpty()){
            val array = JSONArray()
            for(item in items){
                array.put(item.toJSONObject())
            }
            if(array.length() > 0){
                return array.toString()
            }
        }
        return ""
    }

}
