/*
 * Static helpers for theme cards on the workspace. Two suspend functions run on the IO dispatcher:
 * each allocates a widget id, copies the position of an existing item onto a new widget info, and
 * binds the id to a provider. A successful bind is recorded in
 * AreaWidgetTransformViewModel.pendingStoreWidgetId, and a refused bind releases the id. Other
 * helpers turn cell spans into size codes or strings, read a JSON description stored as a view
 * tag, and gather theme cards across workspace pages into a JSON array. The tag readers return -1,
 * an empty string or false instead of throwing.
 */
package com.android.launcher3.card.theme.util

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.text.TextUtils
import android.view.View

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.PackageUtils
import com.android.common.util.ExceptionLogger
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.theme.data.AreaWidgetTransformViewModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.oplus.basecommon.log.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

object ThemeCardUtils {
    private const val TAG = "ThemeCardUtils"
    /**
     * Key under which a theme card view keeps its JSON description as a String tag; the three tag
     * readers below look it up here.
     */
    const val THEME_CARD_TAG_KEY = 0x3000000
    private const val THEME_CARD_SIZE_KEY = "current_morph_size" //主题card的size
    private const val THEME_CARD_TITLE_KEY = "title" //主题card的title
    private const val THEME_CARD_EDITABLE_KEY = "editable" //主题card的判断是否可编辑

    /**
     * 获取当前扫描的AppWidgetProviderInfo
     * @param context
     * @return
     */
    @JvmStatic
    suspend fun getAppWidgetInfoByProviderName(
        widgetProvider: String, originInfo: ItemInfo, context: Context
    ): LauncherAppWidgetInfo? = withContext(Dispatchers.IO) {
        // Takes the currently created activity; if there is none, the call returns null before any
        // widget id is allocated.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher == null) {
            LogUtils.d(TAG, "getAppWidgetInfo failed for launcher is null")
            return@withContext null
        }
        val targetWidgetInfos = AreaWidgetTransformViewModel.targetWidgetInfosOfWhiteList
        try {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // When the map's size differs from the whitelist's component count,
            // initTargetWidgetInfos is called before the provider lookup.
            if (targetWidgetInfos.size != AreaWidgetTransformViewModel.themeCardWhiteList.targetWidgetComponents.size){
                launcher.areaWidgetTransformViewModel?.initTargetWidgetInfos(LauncherApplication.getAppContext())
            }
            // A provider string missing from the map makes the call return null after logging the
            // map and the whitelist.
            val appWidgetProviderInfo = targetWidgetInfos[widgetProvider]
            if (appWidgetProviderInfo == null) {
                LogUtils.w(
                    TAG,
                    "getAppWidgetInfo failed, targetWidgetInfosOfWhiteList $widgetProvider  $targetWidgetInfos ${AreaWidgetTransformViewModel.themeCardWhiteList}"
                )
                return@withContext null
            }
            val appWidgetHost = LauncherAppWidgetHost(context)
            // A refused bind deletes this id below, so the host does not keep it.
            val widgetId = appWidgetHost.allocateAppWidgetId()
            val launcherAppWidgetInfo =
                LauncherAppWidgetInfo(widgetId, appWidgetProviderInfo.provider)
            // Copies screen, cell, span, minimum span and container from the item being replaced,
            // so the new widget takes the same slot.
            keepPositionConsistentBetween(originInfo, launcherAppWidgetInfo)
            LogUtils.d(TAG, "getAppWidgetInfoByProviderName  appWidgetHost:$appWidgetHost")
            // bindAppWidgetIdIfAllowed returns false when the caller may not bind this provider
            // without asking the user; no prompt is shown here.
            val isAllowedBindWidget = appWidgetManager.bindAppWidgetIdIfAllowed(
                widgetId, appWidgetProviderInfo.provider
            )
            if (!isAllowedBindWidget) {
                appWidgetHost.deleteAppWidgetId(widgetId)
                LogUtils.w(TAG, "getAppWidgetInfo  deleteAppWidgetId widgetId $widgetId")
                return@withContext null
            }
            // The id is recorded in the shared view model field only after a successful bind.
            AreaWidgetTransformViewModel.pendingStoreWidgetId = widgetId
            launcherAppWidgetInfo
        } catch (e: Exception) {
            ExceptionLogger.log("getAppWidgetInfo  e:", TAG, e)
            null
        }
    }

    /**
     * 获取当前扫描的AppWidgetProviderInfo
     * @param context
     * @return
     */
    @JvmStatic
    suspend fun getAppWidgetInfoByWidgetId(
        keyInfo: String, originInfo: ItemInfo, context: Context
    ): LauncherAppWidgetInfo? = withContext(Dispatchers.IO) {
        try {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // keyInfo must have the form "package;class"; any other shape returns null before an
            // id is allocated.
            val componentName = getWidgetComponentName(keyInfo) ?: return@withContext null
            val appWidgetHost = LauncherAppWidgetHost(context)
            val widgetId = appWidgetHost.allocateAppWidgetId()
            val launcherAppWidgetInfo =
                LauncherAppWidgetInfo(widgetId, componentName)
            keepPositionConsistentBetween(originInfo, launcherAppWidgetInfo)
            LogUtils.d(TAG, "getAppWidgetInfoByCardType  appWidgetHost:$appWidgetHost")
            val isAllowedBindWidget = appWidgetManager.bindAppWidgetIdIfAllowed(
                widgetId, componentName
            )
            if (!isAllowedBindWidget) {
                appWidgetHost.deleteAppWidgetId(widgetId)
                LogUtils.w(TAG, "getAppWidgetInfo  deleteAppWidgetId widgetId $widgetId")
                return@withContext null
            }
            AreaWidgetTransformViewModel.pendingStoreWidgetId = widgetId
            launcherAppWidgetInfo
        } catch (e: Exception) {
            ExceptionLogger.log("getAppWidgetInfo  e:", TAG, e)
            null
        }
    }

    /**
     * 获取小部件span对应size
     * @param spanX
     * @param spanY
     * @return
     */
    @JvmStatic
    fun getSizeBySpan(spanX: Int, spanY: Int): Int {
        // With the conversion feature on, a 3x3 span gives 3. Otherwise spanY decides: 4 gives 3;
        // 2 gives 2 when spanX is at least 3 and 1 otherwise; every other height, 3x3 included,
        // gives 4. For example, 4x2 gives 2, 2x2 gives 1 and 4x1 gives 4.
        if (AppFeatureUtils.isSupportCardSizeConvert && spanX == 3 && spanY == 3) {
            return 3
        } else {
            return when (spanY) {
                4 -> 3
                2 -> {
                    if (spanX >= 3) 2 else 1
                }

                else -> 4
            }
        }
    }

    /**
     * 小部件spanX spanY对应的launcher能力
     * @param spanX
     * @param spanY
     * @return
     */
    @JvmStatic
    fun getSizeBySpanOfWidget(spanX: Int, spanY: Int, context: Context): String {
        val idp = LauncherAppState.getIDP(context)
        // The checks run in order, so the first match wins. For example, 4x4 gives 3 and 5x2 gives
        // 2. 3x2 gives 1 only on a 5-column grid and 2 otherwise. 2x3 gives 1, 4x1 gives 5, and
        // 1x4 or 2x1 fall through to 4.
        val sizeType = if (spanX >= 3 && spanY >= 3) {
            3
        } else if (spanX >= 3 && spanY >= 2) {
            if (idp.numColumns == 5 && spanX == 3 && spanY == 2) {
                1
            } else {
                2
            }
        } else if (spanX >= 2 && spanY > 1) {
            1
        } else if (spanX >= 3 && spanY == 1) {
            5
        } else {
            4
        }
        // Turns the code into a width_height string; code 4 and any other value give "0_0".
        val result = when (sizeType) {
            3 -> "4_4"
            2 -> "4_2"
            1 -> "2_2"
            5 -> "4_1"
            else -> "0_0"
        }
        val numColumns = idp.numColumns
        LogUtils.d(
            TAG,
            "getSizeBySpanOfWidget spanX $spanX spanY $spanY res:$result $numColumns"
        )
        return result
    }

    /**
     * 获取主题卡片的size
     */
    @JvmStatic
    fun getThemeCardSize(view: View?): Int {
        try {
            // A null view, a missing tag or a tag that is not a String returns -1 at once.
            // Malformed JSON or a missing size key is caught below and also gives -1.
            val tag = view?.getTag(THEME_CARD_TAG_KEY) as? String ?: return -1
            val jsonObject = JSONObject(tag)
            LogUtils.d(TAG, "getThemeCardSize json:$tag")
            return jsonObject.getInt(THEME_CARD_SIZE_KEY)
        } catch (ex: Throwable) {
            LogUtils.e(TAG, "getThemeCardSize error tag:" + view?.getTag(THEME_CARD_TAG_KEY))
            return -1
        }
    }
    /**
     * 获取主题卡片的title
     */
    @JvmStatic
    fun getThemeCardTitle(view: View?): String {
        try {
            // Uses the same lookup as the size reader; every failure falls back to an empty
            // string.
            val tag = view?.getTag(THEME_CARD_TAG_KEY) as? String ?: return ""
            val jsonObject = JSONObject(tag)
            LogUtils.d(TAG, "getThemeCardSize json:$tag")
            return jsonObject.getString(THEME_CARD_TITLE_KEY)
        } catch (ex: Throwable) {
            LogUtils.e(TAG, "getThemeCardTitle error tag:" + view?.getTag(THEME_CARD_TAG_KEY))
            return ""
        }
    }

    /**
     *
     * 获取主题卡片的是否可编辑
     */
    @JvmStatic
    fun getThemeCardEditable(view: View?): Boolean {
        try {
            val tag = view?.getTag(THEME_CARD_TAG_KEY) as? String ?: return false
            val jsonObject = JSONObject(tag)
            // Size and title are read here only for the log, but if either key is missing the read
            // throws and the result is false.
            val size = jsonObject.getInt(THEME_CARD_SIZE_KEY)
            val title = jsonObject.getString(THEME_CARD_TITLE_KEY)
            val editable = jsonObject.getInt(THEME_CARD_EDITABLE_KEY)
            LogUtils.d(
                TAG,
                "getThemeCardSize json:$tag, size:$size,title:$title, editable:$editable"
            )
            // Only the integer 1 counts as editable; 0 or any other number gives false.
            return editable == 1
        } catch (ex: Throwable) {
            LogUtils.e(TAG, "getThemeCardEditable error tag:" + view?.getTag(THEME_CARD_TAG_KEY))
            return false
        }
    }

    /**
     * 是否安装主题商店
     * @param context
     * @return
     */
    @JvmStatic
    fun isThemeStoreAppInstalled(context: Context): Boolean {
        // Checks whether a fixed package name is installed, through PackageUtils.
        return PackageUtils.isPackageInstalled(context, "com.heytap.themestore")
    }

    /**
     * 查询所有主题卡片信息List
     * @param launcher
     * @return
     */
    @JvmStatic
    fun queryThemeCardList(launcher: Launcher): String {
        val jsonArray = JSONArray()
        // Walks each workspace page; only OplusCellLayout pages are searched.
        val childCount = launcher.workspace.childCount
        for (index in 0 until childCount) {
            val view = launcher.workspace.getChildAt(index)
            if (view is OplusCellLayout) {
                (view as CellLayout).getAreaWidgets(2)?.forEach {
                    val cardView = it as? TitleCardView
                    val itemInfo = cardView?.itemInfo
                    // Views that are not TitleCardView, or whose item is not a theme card, are
                    // skipped; each match adds an object with its id and card name.
                    if (itemInfo != null && itemInfo.isThemeCard) {
                        val jsonObject = JSONObject()
                        jsonObject.put("itemInfoId", itemInfo.id)
                        jsonObject.put("cardName", itemInfo.createCardName())
                        jsonArray.put(jsonObject)
                    }
                }
            }
        }
        // With no theme cards, the result is the string "[]".
        return jsonArray.toString()
    }

    /**
     * 使桌面上widget对应的ItemInfo布局信息，和实际表象UI信息保持一致
     */
    @JvmStatic
    fun keepPositionConsistentBetween(originInfo: ItemInfo, targetOutInfo: ItemInfo) {
        // Writes the layout fields of originInfo into targetOutInfo in place; originInfo itself is
        // left unchanged.
        targetOutInfo.screenId = originInfo.screenId
        targetOutInfo.setCellAndSpanAndAnother(originInfo)
        targetOutInfo.minSpanX = originInfo.minSpanX
        targetOutInfo.minSpanY = originInfo.minSpanY
        targetOutInfo.container = originInfo.container
    }

    @JvmStatic
    private fun getWidgetComponentName(keyInfo: String):ComponentName?{
        // For example, "a.b;a.b.W" gives package a.b and class a.b.W; a string with no separator
        // or with two separators gives null.
        val split : List<String> = keyInfo.split(";")
        if (split.size != 2) {
            return null
        }
        return ComponentName(split[0],split[1])
    }

    @JvmStatic
    fun changeCardSizeToString(spanX:Int,spanY:Int):String{
        // For example, spans 4 and 2 give "4x2".
        return StringBuffer().append(spanX.toString()).append("x").append(spanY.toString()).toString()
    }

    @JvmStatic
    fun getWidgetProviderInfo(widgetProvider: String,context: Context):AppWidgetProviderInfo?{
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Returns the first provider whose class name equals the part after "/"; the package part
        // is not compared, and no match gives null.
        val providers = OplusAppWidgetUtils.getAllProviders(context, appWidgetManager, null)
        for (provider in providers){
            if (TextUtils.equals(provider.provider.className, widgetProvider.split("/")[1])) {
                return provider
            }
        }
        return null
    }

}
