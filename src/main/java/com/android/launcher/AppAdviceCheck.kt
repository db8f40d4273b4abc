/*
 * Decides whether an app advice card still needs to be put on the home screen, then places it by
 * one of several paths and reports the outcome. tryAddAppAdviceCard checks its guards, sets
 * isWorking and starts tryAddAdviceCard on the launcher's lifecycle coroutine scope.
 * tryAddAdviceCard then checks the device flags, the feature switch, the stored check flag and the
 * card config before calling innerTryAddAdviceCard. That method tries these paths in order:
 * replace cards from the old provider, accept an advice card or card_type row already in the
 * favorites table, swap the old weather widget, and otherwise add a pending card on screen 0 or on
 * the last screen. When the workspace is still loading, the add is deferred until finishBind posts
 * it. Every outcome goes through mReInstallCallback, which records statistics and clears
 * isWorking. Success paths write the preference flag so later non-forced calls stop early.
 */
package com.android.launcher

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.coroutineScope

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.Utilities
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.folder.big.BigFolderUtil
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.util.IntArray
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppAdviceCheck {
    private const val TAG = "AppAdviceCheck"

    // app advice card
    private const val APP_ADVICE_CARD_PROVIDER =
        "com.coloros.assistantscreen/com.oplus.assistantscreen.card.quickapp.provider.QuickAppWidgetProvider"
    /**
     * Flattened component name of the old card provider; isOldAppAdviceCrad compares each card's
     * flattened provider against it, and matching cards are rebuilt under
     * APP_ADVICE_CARD_PROVIDER.
     */
    private const val OLD_APP_ADVICE_CARD_PROVIDER =
        "com.heytap.speechassist/com.heytap.speechassist.home.skillmarket.receiver.BreenoCardWidgetProvider"
    /**
     * The replacement weather provider: copyWidgetInfo binds a fresh widget id to it.
     * OLD_WEATHER_WIDGET_PROVIDER below is the one searched for in the favorites table and removed
     * from the bound views.
     */
    private const val NEW_WEATHER_WIDGET_PROVIDER =
        "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherSingle"
    private const val OLD_WEATHER_WIDGET_PROVIDER =
        "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherVertical"
    /**
     * Card type values stored in the card_type column; isAppAdviceCard compares against the same
     * two literal values.
     */
    private const val APP_ADVICE_4PLUS2 = 82
    private const val APP_ADVICE_2PLUS2 = 83
    /**
     * Set by innerTryAddAdviceCard when the workspace is still loading. finishBind posts it once
     * and then clears it, so it runs at most once for each time it is stored.
     */
    private var mAddCardToLastScreenRunnable: Runnable? = null
    private const val CARD_TYPE = "card_type"
    private const val SPAN2 = 2
    private const val SPAN3 = 3
    private const val SPAN4 = 4
    private const val SPAN5 = 5

    /**
     * Template filled by String.format with provider, item type and spanY, in that order. The
     * spanX list 3, 4, 5 is the same range that isSpan4plus2 accepts.
     */
    private var SEL_WEATHER = "appWidgetProvider=\"%s\" and itemType=%s and spanX in (3,4,5) and spanY=%s"

    private const val DELAY_TIME = 5000L

    /**
     * Pause after a pending card is added and before the favorites table is queried for the new
     * row.
     */
    private const val DELAY_TIME_FOR_QUERY = 500L
    /**
     * Preference key. true means the check has finished, hasCheck reads it with a default of
     * false, and only saveToSp(true) is ever written.
     */
    private const val KEY_APP_ADVICE_CHECK = "app_advice_check"
    /**
     * reInstallType codes are passed to the statistics calls. innerTryAddAdviceCard sets the
     * matching code before it takes a path, so a later failure reports which path was running.
     */
    private const val REINSTALLTYPE_REPLACE_WEATHER = 2
    private const val REINSTALLTYPE_EXIST_ADVICE_CARD = 4
    private const val REINSTALLTYPE_EXIST_XIAOBU_ADVICE_CONTAINER = 6
    private const val REINSTALLTYPE_DEF = -1
    private const val REINSTALLTYPE_REPLACE_OLD_CARD = 1
    private const val REINSTALLTYPE_ADD_LASE_SCREEN = 3
    private const val REINSTALLTYPE_ADD_SCREEN = 5
    /**
     * Used to report "already installed" just once: tryAddAdviceCard calls onExceptionalCase only
     * when reInstallType is not already this value.
     */
    private const val REINSTALLTYPE_UNEXECUTED_INSTALL = -2
    private const val REINSTALLRESULT_HAS_INSTALLED_ALREADY = 2

    /**
     * Shared across calls and read by every callback site. It holds the code of the last path
     * chosen, or REINSTALLTYPE_DEF before any path is chosen.
     */
    private var reInstallType = REINSTALLTYPE_DEF

    /**
     * Guard against overlapping runs. tryAddAppAdviceCard sets it before launching. Each
     * mReInstallCallback method, setLauncher and some early returns in tryAddAdviceCard clear it.
     */
    @JvmField
    var isWorking = false
    /**
     * The single sink for outcomes. Each of its three methods sends a statistics event, clears
     * isWorking so a new attempt can start, and logs.
     */
    private val mReInstallCallback = object : ReInstallCallback {
        override fun onSuccess(reInstallType: Int, widgetInfo: LauncherAppWidgetInfo) {
            WidgetCardStatisticsManager.getInstance().statsAdviceReinstall(
                reInstallType, true, "success", widgetInfo
            )
            isWorking = false
            LogUtils.d(TAG, "tryAddAppAdviceCard onSuccess reInstallType=$reInstallType $widgetInfo")
        }

        override fun onFail(reInstallType: Int, reason: String) {
            WidgetCardStatisticsManager.getInstance().statsAdviceReinstall(reInstallType, false, reason, null)
            isWorking = false
            LogUtils.d(TAG, "tryAddAppAdviceCard onFail reInstallType=$reInstallType $reason")
        }

        // Reached only from tryAddAdviceCard when the check flag is already stored, with
        // REINSTALLRESULT_HAS_INSTALLED_ALREADY as the result.
        override fun onExceptionalCase(reInstallType: Int, reInstallResult: Int, reason: String) {
            WidgetCardStatisticsManager.getInstance().statsAdviceReinstallExceptionalCase(
                reInstallType, reInstallResult, reason, null
            )
            isWorking = false
            LogUtils.d(TAG, "tryAddAppAdviceCard onExceptionalCase reInstallType=$reInstallType $reason")
        }
    }

    /**
     * Must be set through setLauncher before use. onReInstallCallback's callers, saveToSp,
     * hasCheck and dump all read it, and several of them use !!.
     */
    @JvmField
    var mLauncher: Launcher? = null

    /**
     * Places the new weather widget on the old widget's cell and column span, with spanY fixed at
     * 1. For example, an old 4x3 widget at (0,1) becomes a 4x1 widget at (0,1). Its appWidgetId
     * comes from createAppWidgetId and can be -1.
     */
    private fun copyWidgetInfo(oldWidgetInfo: LauncherAppWidgetInfo, context: Context): LauncherAppWidgetInfo {
        return LauncherAppWidgetInfo().apply {
            cellX = oldWidgetInfo.cellX
            cellY = oldWidgetInfo.cellY
            spanX = oldWidgetInfo.spanX
            spanY = 1
            appWidgetId = createAppWidgetId(NEW_WEATHER_WIDGET_PROVIDER, context)
            providerName = ComponentName.unflattenFromString(NEW_WEATHER_WIDGET_PROVIDER)
            screenId = oldWidgetInfo.screenId
            container = oldWidgetInfo.container
        }
    }

    /**
     * Allocates an id from a new LauncherAppWidgetHost and tries to bind it to the component
     * parsed from the given flattened name. If AppWidgetManager refuses the bind, the id is
     * released and -1 is returned.
     */
    private fun createAppWidgetId(intent: String, context: Context): Int {
        val appWidgetHost: AppWidgetHost = LauncherAppWidgetHost(context)
        var appWidgetId = appWidgetHost.allocateAppWidgetId()
        val componentName = ComponentName.unflattenFromString(intent)
        if (!AppWidgetManager.getInstance(DisplayDensityUtils.getDefaultDisplayContext(context))
                .bindAppWidgetIdIfAllowed(appWidgetId, componentName)
        ) {
            appWidgetHost.deleteAppWidgetId(appWidgetId)
            LogUtils.d(TAG, "addGlobalSearchAppwidgetToDB: appWidgetId change from $appWidgetId tobe NO_ID")
            appWidgetId = -1
        }
        return appWidgetId
    }

    private fun getWeatherWidgetInfoFromDB(context: Context): LauncherAppWidgetInfo? {

        val provider: String = OLD_WEATHER_WIDGET_PROVIDER
        // With SPAN3 this yields spanY=3. Ordering by "screen asc" makes getAppwidgetInfoFromDB
        // return the match on the lowest screen id.
        val selection = String.format(SEL_WEATHER, provider, 5, SPAN3)
        return getAppwidgetInfoFromDB(context, selection, "screen asc")
    }

    /**
     * Matches on card_type alone, with no provider condition, and returns the row on the lowest
     * screen.
     */
    private fun getXiaobuAdviceInfoFromDB(context: Context): LauncherAppWidgetInfo? {
        return getAppwidgetInfoFromDB(
            context,
            String.format("card_type = \"%s\"", 222220070),
            "screen asc"
        )
    }

    private fun getAdviceCardInfoFromDB(context: Context): LauncherAppWidgetInfo? {
        // Matches either advice card type under the new provider, on any screen. No order is
        // given, so which row comes first is left to the provider's query.
        val selection = String.format(
            "(%s = %s or  %s = %s) and appWidgetProvider = \"%s\"", CARD_TYPE,
            AppAdviceCheck.APP_ADVICE_4PLUS2, CARD_TYPE, AppAdviceCheck.APP_ADVICE_2PLUS2, AppAdviceCheck.APP_ADVICE_CARD_PROVIDER
        )
        return getAppwidgetInfoFromDB(context, selection, null)
    }

    /**
     * Narrowed form of the lookup: exact type, spans and screen. After an old card is replaced in
     * place, it finds the new row by the old card's attributes.
     */
    private fun getAdviceCardInfoFromDB(
        context: Context,
        cardType: Int,
        spanX: Int,
        spanY: Int,
        screenId: Int
    ): LauncherAppWidgetInfo? {
        val selection = String.format(
            "%s = %s and spanX =%s and spanY=%s and screen=%s and appWidgetProvider = \"%s\"", CARD_TYPE,
            cardType, spanX, spanY, screenId, APP_ADVICE_CARD_PROVIDER
        )
        return getAppwidgetInfoFromDB(context, selection, null)
    }

    /**
     * Only the 4x2 type, and only on the given screen.
     */
    fun getAdviceCardInfoFromScreen(context: Context, screenId: Int): LauncherAppWidgetInfo? {
        val selection = String.format(
            "(%s = %s) and appWidgetProvider = \"%s\" and screen=%s", CARD_TYPE,
            AppAdviceCheck.APP_ADVICE_4PLUS2, AppAdviceCheck.APP_ADVICE_CARD_PROVIDER, screenId
        )
        LogUtils.d(TAG, "getAdviceCardInfoFromScreen sel=$selection")
        return getAppwidgetInfoFromDB(context, selection, null)
    }

    private fun getAdviceCardInfoFromLastScreen(context: Context, screenId: Int): LauncherAppWidgetInfo? {
        // Uses screen >= the given id, so a card on that screen or on any higher id matches.
        val selection = String.format(
            "(%s = %s) and appWidgetProvider = \"%s\" and screen>=%s", CARD_TYPE,
            AppAdviceCheck.APP_ADVICE_4PLUS2, AppAdviceCheck.APP_ADVICE_CARD_PROVIDER, screenId
        )
        LogUtils.d(TAG, "getAdviceCardInfoFromLastScreen sel=$selection")
        return getAppwidgetInfoFromDB(context, selection, null)
    }

    private fun get2Plus2AdviceCardInfo(context: Context, screenId: Int): LauncherAppWidgetInfo? {

        // tryAdd2Plus2CardOnScreen passes 0, so in practice this matches a 2x2 advice card on any
        // screen with a non-negative id.
        val selection = String.format(
            "(%s = %s) and appWidgetProvider = \"%s\" and screen>=%s", CARD_TYPE,
            APP_ADVICE_2PLUS2, APP_ADVICE_CARD_PROVIDER, screenId
        )
        LogUtils.d(TAG, "get2Plus2AdviceCardInfo sel=$selection")
        return getAppwidgetInfoFromDB(context, selection, null)
    }

    /**
     * Queries the favorites content URI with the caller's selection and order, and converts only
     * the first row into a LauncherAppWidgetInfo. It returns null when nothing matches.
     * getColumnIndexOrThrow throws if a projected column is missing, and use closes the cursor on
     * every exit.
     */
    private fun getAppwidgetInfoFromDB(context: Context, selection: String?, orderBy: String?): LauncherAppWidgetInfo? {
        var launcherAppWidgetInfo: LauncherAppWidgetInfo? = null
        val projection = arrayOf(
            LauncherSettings.Favorites._ID,
            LauncherSettings.Favorites.APPWIDGET_ID,
            LauncherSettings.Favorites.SCREEN,
            LauncherSettings.Favorites.CELLX,
            LauncherSettings.Favorites.CELLY,
            LauncherSettings.Favorites.SPANX,
            LauncherSettings.Favorites.SPANY,
            LauncherSettings.Favorites.ITEM_TYPE,
            LauncherSettings.Favorites.CONTAINER,
            CARD_TYPE,
            LauncherSettings.Favorites.APPWIDGET_PROVIDER
        )
        val contentResolver: ContentResolver = context.getContentResolver()
        val uri: Uri = LauncherSettings.Favorites.CONTENT_URI
        contentResolver.query(uri, projection, selection, null, orderBy).use { cursor ->
            val idIndex = cursor!!.getColumnIndexOrThrow(LauncherSettings.Favorites._ID)
            val appWidgetIdIndex =
                cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)
            val screenIndex = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN)
            val cellXIndex = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX)
            val cellYIndex = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY)
            val spanXIndex = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX)
            val spanYIndex = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY)
            val itemTypeIndex =
                cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE)
            val containerIndex =
                cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER)
            val cardTypeIndex =
                cursor.getColumnIndexOrThrow(CARD_TYPE)
            val providerIndex =
                cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER)
            // Only the first row is read and any others are ignored, so the caller's orderBy
            // decides which match wins.
            if (cursor.moveToNext()) {
                val info = LauncherAppWidgetInfo()
                info.id = cursor.getInt(idIndex)
                info.appWidgetId = cursor.getInt(appWidgetIdIndex)
                info.screenId = cursor.getInt(screenIndex)
                info.itemType = cursor.getInt(itemTypeIndex)
                info.cellX = cursor.getInt(cellXIndex)
                info.cellY = cursor.getInt(cellYIndex)
                info.spanX = cursor.getInt(spanXIndex)
                info.spanY = cursor.getInt(spanYIndex)
                info.mCardType = cursor.getInt(cardTypeIndex)
                info.container = cursor.getInt(containerIndex)
                // The stored provider is a flattened component name. unflattenFromString gives
                // null when the string has no '/' separator.
                info.providerName = ComponentName.unflattenFromString(
                    cursor.getString(
                        providerIndex
                    )
                )
                launcherAppWidgetInfo = info
            }
        }
        return launcherAppWidgetInfo
    }

    /**
     * Adds widgetInfo to the background model and the database, then asks every registered
     * callback on the main thread to drop widgets of oldName and bind the new one. The result goes
     * to function as (ok, message). A missing app state or launcher fails at once without touching
     * anything.
     */
    private fun replaceWidget(
        oldName: String,
        widgetInfo: LauncherAppWidgetInfo,
        function: (Boolean, String) -> Unit
    ) {
        val appState = LauncherAppState.getInstanceNoCreate()
        if (null == appState) {
            LogUtils.w(TAG, "replaceWidgetInfo, appState is null! provider = " + widgetInfo)
            function(false, "appState is null")
            return
        }
        val model = appState.getModel() as OplusLauncherModel
        val launcher = model.getLauncher()
        if (launcher == null) {
            LogUtils.d(TAG, "replaceWidgetInfo: launcher is null")
            function(false, "launcher is null")
            return
        }
        // The model task runs on the model's own queue. The database row is written separately by
        // modelWriter right after, not inside the task.
        model.enqueueModelUpdateTask(object : BaseModelUpdateTask() {
            override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
                dataModel.addItem(app.context, widgetInfo, false)
            }
        })
        launcher.modelWriter.addItemToDatabase(
            widgetInfo,
            widgetInfo.container,
            widgetInfo.screenId,
            widgetInfo.cellX,
            widgetInfo.cellY
        )
        // Callbacks touch views, so binding is posted to the main executor. function therefore
        // runs later, on the main thread, after replaceWidget has already returned.
        Executors.MAIN_EXECUTOR.execute(Runnable {
            try {
                val callbacks = model.getCallbacks()
                if (callbacks != null && callbacks.size > 0) {
                    for (callback in callbacks) {
                        // A callback that reports no removal ends the loop, and the callbacks
                        // after it are not asked to bind.
                        if (!callback.bindAppWidgetRemove(oldName)) {
                            break
                        }
                        val screenIds = IntArray()
                        screenIds.add(widgetInfo.screenId)
                        callback.bindAppWidgetAdd(screenIds, widgetInfo, false)
                    }
                    function(true, "ok")
                    return@Runnable
                }
                // Reached only when there are no callbacks registered at all.
                LogUtils.d(TAG, "replaceWidgetInfo: failed")
                function(false, "replaceWidgetInfo: failed")
            } catch (e: SQLiteException) {
                LogUtils.d(TAG, "replaceWidgetInfo: failed", e)
                function(false, "replaceWidgetInfo: failed ${e.message}")
            }
        })
    }

    fun isAppAdviceCard4plus2(cardType: Int): Boolean {
        return cardType == AppAdviceCheck.APP_ADVICE_4PLUS2
    }

    /**
     * Walks every workspace item through mapOverItems. The lambda returns false, which keeps the
     * walk going, so every view holding a card from the old provider is collected.
     */
    private fun getOldAppAdviceInfo(launcher: Launcher): List<View> {
        val oldAppAdviceViews = ArrayList<View>()
        launcher.getWorkspace()
            .mapOverItems { itemInfo, view ->
                if (itemInfo is LauncherCardInfo && isOldAppAdviceCrad(itemInfo) && view != null) {
                    oldAppAdviceViews.add(view)
                }
                false
            }
        return oldAppAdviceViews
    }

    /**
     * 添加应用建议卡片之前检测设备条件
     */
    @Suppress("ComplexCondition")
    private fun isAllowAdd(): Boolean {
        // Allowed only when isExp is false, the device is not a tablet, and at least one of the
        // two device flags is set.
        return !FeatureOption.isExp && !AppFeatureUtils.isTablet() && (
                FeatureOption.isOPPODevice || FeatureOption.isOPDevice
                )
    }

    /**
     * 检测配置
     */
    fun isSupportAppAdviceAutoadd():  Boolean{
        return AppFeatureUtils.supportAppAdviceAutoadd
    }

    @Suppress("ComplexCondition")
    private fun isNewCardConfig(): Boolean {
        val configInfo4 = CardManager.getInstance().getCardConfigInfo(APP_ADVICE_4PLUS2)
        val configInfo2 = CardManager.getInstance().getCardConfigInfo(APP_ADVICE_2PLUS2)
        return if (configInfo4 != null && configInfo2 != null) {
            // 是否是新服务的卡
            if (TextUtils.equals("${configInfo2.packageName}/${configInfo2.componentName}", APP_ADVICE_CARD_PROVIDER)) {
                true
            } else {
                var message = "tryAddAppAdviceCard providername(" + configInfo2.componentName + ") error"
                LogUtils.d(TAG, message)
                mReInstallCallback.onFail(REINSTALLTYPE_DEF, message)
                false
            }

        } else {
            var message =  String.format("tryAddAppAdviceCard cardSize=%s configInfo22=%s configInfo42=%s", CardManager.getInstance().getCardConfigMapSize(),configInfo2,configInfo4)
            LogUtils.d(TAG, message)
            mReInstallCallback.onFail(REINSTALLTYPE_DEF, message)
            false
        }
    }

    /**
     * A null card or null provider is compared as "", which never equals the old provider string,
     * so the result is false.
     */
    private fun isOldAppAdviceCrad(cardInfo: LauncherCardInfo?): Boolean {
        val componentName = cardInfo?.mProviderName
        return TextUtils.equals(
            componentName?.flattenToString() ?: "", AppAdviceCheck.OLD_APP_ADVICE_CARD_PROVIDER
        )
    }

    /**
     * Exactly 2 columns by 2 rows; a null card gives false.
     */
    private fun isSpan2plus2(cardInfo: LauncherCardInfo?): Boolean {
        return cardInfo != null && cardInfo.spanX == SPAN2 && cardInfo.spanY == SPAN2
    }

    /**
     * Columns 3 to 5 and exactly 2 rows. For example, 4x2 and 5x2 pass, while 2x2 and 4x3 do not.
     */
    private fun isSpan4plus2(cardInfo: LauncherCardInfo?): Boolean {
        return cardInfo != null && cardInfo.spanX in SPAN3..SPAN5 && cardInfo.spanY == SPAN2
    }

    /**
     * Returns true only when the list is non-empty and every entry matched the old provider. For
     * example, 3 views with all 3 matching gives 3 == 3, which is true; an empty list gives false.
     * result counts replaceCard calls; failures inside replaceCard are reported through the
     * callback instead.
     */
    private suspend fun tryReplaceCard(launcher: Launcher, oldCardInfos: List<View>): Boolean {
        val count = oldCardInfos.size
        var result = 0
        for (oldCardView in oldCardInfos) {
            val oldCardInfo = oldCardView.tag as LauncherCardInfo
            if (isOldAppAdviceCrad(oldCardInfo)) {
                replaceCard(
                    launcher, oldCardView, oldCardInfo,
                    oldCardInfo.mCardType, APP_ADVICE_CARD_PROVIDER
                )
                result++
            } else {
                LogUtils.d(TAG, "tryReplaceCard fail")
            }
        }
        return count > 0 && result == count
    }

    /**
     * Card creation, view removal and binding all touch the UI, so the work runs on the main
     * dispatcher and the caller suspends until it ends.
     */
    private suspend fun replaceCard(
        launcher: Launcher,
        oldCardView: View,
        oldCardInfo: LauncherCardInfo?,
        cardType: Int,
        providerName: String
    ) {
        withContext(Dispatchers.Main) {
            replaceCardOnMainThread(oldCardInfo, launcher, oldCardView, cardType, providerName)
        }
    }

    /**
     * The guards run in this order: launcher set, card support on, user 0, no run in progress.
     * force reaches tryAddAdviceCard as debug, which skips the stored check flag. The early
     * returns here do not call mReInstallCallback.
     */
    fun tryAddAppAdviceCard(force: Boolean) {
        val launcher = mLauncher
        if (launcher == null) {
            LogUtils.d(TAG, "tryAddAppAdviceCard launcher is null")
            return
        }
        if (!FeatureOption.getSIsSupportCard()) {
            LogUtils.d(TAG, "tryAddAppAdviceCard not surpport card")
            return
        }
        if (launcher.userId != 0) {
            LogUtils.d(TAG, "tryAddAppAdviceCard not surpport userId=" + launcher.userId)
            return
        }
        if (isWorking) {
            LogUtils.d(TAG, "tryAddAppAdviceCard isWorking ...")
            return
        }
        // Set before the coroutine starts, so a second call made while this run is in flight
        // returns at the isWorking check.
        isWorking = true
        launcher.getLifecycle().coroutineScope?.let {
            it.launch {
                tryAddAdviceCard(launcher, force)
            }
        }
    }

    /**
     * No-argument form for Java callers; it never skips the stored check flag.
     */
    @JvmStatic
    fun tryAddAppAdviceCard() {
        tryAddAppAdviceCard(false)
    }

    @JvmStatic
    fun finishBind() {
        if (mLauncher == null) {
            return
        }
        if (mAddCardToLastScreenRunnable != null) {
            mLauncher!!.getMainThreadHandler().post(mAddCardToLastScreenRunnable!!)
            mAddCardToLastScreenRunnable = null
            LogUtils.d(TAG, "tryAddAppAdviceCard post tryAddCardOnScreen")
        }
    }

    @JvmStatic
    private suspend fun innerTryAddAdviceCard(launcher: Launcher) {
        try {
            LogUtils.d(TAG, "tryAddAppAdviceCard innerTryAddAdviceCard")

            // 1.替换旧的应用建议卡片
            val oldAppAdviceViews = getOldAppAdviceInfo(launcher)
            // Once old cards exist, this path ends the method whether the replacement works or
            // not. The later paths are tried only when no old card is on the workspace.
            if (oldAppAdviceViews.isNotEmpty()) {
                reInstallType = REINSTALLTYPE_REPLACE_OLD_CARD
                val replaceCardOk = tryReplaceCard(launcher, oldAppAdviceViews)
                if (replaceCardOk) {
                    // The old views have been removed by now, but they still hold their item info.
                    // Its type, spans and screen are used to find the new row, and
                    // onReInstallCallback falls back to the data model if the query finds none.
                    for (oldCardViews in oldAppAdviceViews) {
                        if (oldCardViews is LauncherCardView) {
                            val info = oldCardViews.getItemInfo()
                            if (info != null) {
                                onReInstallCallback(getAdviceCardInfoFromDB(mLauncher!!,info.mCardType,info.spanX,info.spanY,info.screenId)
                                )
                            }
                            LogUtils.d(TAG, "tryAddAppAdviceCard innerTryAddAdviceCard ${oldCardViews}")
                        }
                    }
                    // The check flag is written only when every old card was replaced. After a
                    // failure the flag stays unset, so a later call tries again.
                    saveToSp(true)
                } else {
                    mReInstallCallback.onFail(reInstallType, "reinstall old advice card fail")
                }
                return
            }

            // 1.1 2.0新架构安装过应用建议卡片，则直接返回
            val exitAdviceCardInfo = getAdviceCardInfoFromDB(launcher)
            // A matching row means nothing is added. It counts as success and the check is marked
            // done.
            if (exitAdviceCardInfo != null) {
                reInstallType = REINSTALLTYPE_EXIST_ADVICE_CARD
                LogUtils.d(TAG, "tryAddAppAdviceCard exist adviceCardInfo=${exitAdviceCardInfo}")
                mReInstallCallback.onSuccess(reInstallType, exitAdviceCardInfo)
                saveToSp(true)
                return
            }

            // 1.2 2.0新架构安装过‘小布建议’容器，则直接返回
            val xiaobuAdviceContainer = getXiaobuAdviceInfoFromDB(launcher)
            if (xiaobuAdviceContainer != null) {
                reInstallType = REINSTALLTYPE_EXIST_XIAOBU_ADVICE_CONTAINER
                LogUtils.d(TAG, "xiaobuAdviceContainer exist xiaobuAdviceInfo=$xiaobuAdviceContainer")
                mReInstallCallback.onSuccess(reInstallType, xiaobuAdviceContainer)
                saveToSp(true)
                return
            }

            // 2.替换天气小部件
            val oldWidgetInfo = getWeatherWidgetInfoFromDB(launcher)
            LogUtils.d(TAG, "tryAddAppAdviceCard oldWidgetInfo=$oldWidgetInfo")
            // replaceWidget finishes asynchronously on the main executor. The return below stops
            // the add path from also running, and the rest of the success work happens in
            // replaceWeatherWidgetAfterSuccess on the main dispatcher.
            if (oldWidgetInfo != null) {
                reInstallType = REINSTALLTYPE_REPLACE_WEATHER
                val newWidgetInfo = copyWidgetInfo(oldWidgetInfo, launcher)
                LogUtils.d(TAG, "tryAddAppAdviceCard replaceWidget newWidgetInfo=$newWidgetInfo")
                replaceWidget(OLD_WEATHER_WIDGET_PROVIDER, newWidgetInfo) { result, resultMsg ->
                    if (result) {
                        launcher.lifecycle.coroutineScope?.launch(Dispatchers.Main) {
                            replaceWeatherWidgetAfterSuccess(oldWidgetInfo, launcher, newWidgetInfo)
                        }
                    } else {
                        mReInstallCallback.onFail(reInstallType, resultMsg)
                        LogUtils.d(TAG, "tryAddAppAdviceCard ${resultMsg}")
                    }
                }
                return
            }
            // Fallback when nothing above applied: a new card is added instead of one being
            // swapped.
            reInstallType = REINSTALLTYPE_ADD_SCREEN
            if (launcher.isWorkspaceLoading()) {
                // 桌面加载中，等绑定结束后再添加
                mAddCardToLastScreenRunnable = Runnable {
                    launcher.lifecycle?.coroutineScope?.launch {
                        if (!tryAdd2Plus2CardOnScreen(launcher)) {
                            tryAddCardOnLastScreen(launcher)
                        }
                    }
                }
                LogUtils.d(TAG, "tryAddAppAdviceCard delay tryAddCardOnScreen")
                return
            }
            // First tries a 2x2 card on screen 0. If that screen is missing or has no free 2x2
            // cell, it falls back to a 4x2 card on the last screen.
            if (!tryAdd2Plus2CardOnScreen(launcher)) {
                tryAddCardOnLastScreen(launcher)
            }
        } catch (e: IllegalStateException) {
            LogUtils.d(TAG, "tryAddAppAdviceCard fail", e)
            mReInstallCallback.onFail(reInstallType, "tryAddAppAdviceCard fail ${e.message}")
        } catch (e: SQLiteException) {
            LogUtils.d(TAG, "tryAddAppAdviceCard fail", e)
            mReInstallCallback.onFail(reInstallType, "tryAddAppAdviceCard fail ${e.message}")
        }
    }


    /**
     * Scans the background model's cards and returns the first one whose type is either advice
     * type, or null if there is none.
     */
    private  fun appAdviceExistInDataModel(): LauncherCardInfo? {
        val dataModel: BgDataModel =LauncherAppState.getInstanceNoCreate().getModel().mBgDataModel;
        val cardCount = dataModel.cards.size
        for (i in 0 until cardCount) {
            val cardInfo: LauncherCardInfo = dataModel.cards.get(i)
            if (isAppAdviceCard(cardInfo.mCardType)) {
                LogUtils.d(TAG, "appAdviceExistInDataModel cardInfo=($cardInfo)")
                return cardInfo
            }
        }
        return null
    }

    /**
     * Adds on screen id 0. On success it waits DELAY_TIME_FOR_QUERY and then reports whatever 2x2
     * advice row the query finds. A failed add reports nothing here, leaving the caller to try the
     * last screen.
     */
    suspend fun tryAdd2Plus2CardOnScreen(launcher: Launcher): Boolean {
        val addOk = tryAdd2Plus2Card(launcher, 0)
        if (addOk) {
            delay(DELAY_TIME_FOR_QUERY)
            onReInstallCallback(get2Plus2AdviceCardInfo(mLauncher!!, 0))
        }
        return addOk
    }

    /**
     * A non-null row marks the check done and reports success. For null, a card of either advice
     * type in the background model counts as success in its place. With neither, it reports
     * failure and leaves the flag unset.
     */
    fun onReInstallCallback(exitAdviceCardInfo: LauncherAppWidgetInfo?) {
        if (exitAdviceCardInfo == null) {
            val appAdviceCardInfo = appAdviceExistInDataModel()
            if (appAdviceCardInfo != null) {
                val newWidgetInfo = LauncherAppWidgetInfo.convertFromCard(appAdviceCardInfo)
                LogUtils.d(
                    TAG,
                    "REINSTALLTYPE_REPLACE_OLD_CARD widgetInfo=null,appAdviceCardInfo!=null,newWidgetInfo=($newWidgetInfo)"
                )
                saveToSp(true)
                mReInstallCallback.onSuccess(reInstallType, newWidgetInfo)
            } else {
                mReInstallCallback.onFail(
                    reInstallType,"reInstallType=$reInstallType query adviceCardInfoFromScreen is null"
                )
            }
        } else {
            saveToSp(true)
            mReInstallCallback.onSuccess(reInstallType, exitAdviceCardInfo)
        }
    }

    /**
     * The getCardConfigInfo(cardType) result must be non-null (the !! on it). The steps are:
     * create the card, copy the old spans, init its data, capture the old container info, remove
     * the old item from view and database, then write the new card data. A failure at any step
     * reports onFail and stops.
     */
    private suspend fun replaceCardOnMainThread(
        oldCardInfo: LauncherCardInfo?,
        launcher: Launcher,
        oldCardView: View,
        cardType: Int,
        providerName: String
    ) {
        LogUtils.d(TAG, "replaceCard cardType:$cardType , newProvider:$providerName")
        val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(cardType)!!
        val card = cardConfigInfo.getCardInstanceFromConfig(cardConfigInfo.cardSingleType, launcher)
        LogUtils.d(TAG, "replaceCard card = $card")
        if (card == null) {
            mReInstallCallback.onFail(reInstallType, "replaceCard card = $card, cardType = $cardType")
            return
        }
        if (oldCardInfo != null) {
            card.spanX = oldCardInfo.spanX
            card.spanY = oldCardInfo.spanY
        }
        val initOk = card.initData(cardConfigInfo.cardSingleType)
        if (!initOk){
            mReInstallCallback.onFail(reInstallType, "replaceCard initOk = $initOk, providerName = $providerName")
            return;
        }
        val containerInfo = CardAdapter.CardContainerInfo()
        if (oldCardInfo != null) {
            containerInfo.convertFromDataInfo(oldCardInfo)
            // The old item is removed from the workspace and the database before the new card's
            // data is written.
            launcher.removeItem(oldCardView, oldCardInfo, false)
            LauncherModel.deleteItemsFromDatabase(launcher, oldCardInfo)
        }
        val state = Executors.CACHED_EXECUTOR.submit(
            addCardDataRunnable(
                launcher,
                card.mCardConfigInfo,
                containerInfo,
                mReInstallCallback
            )
        )
        // get() blocks the main thread until the data runnable finishes. A non-null result is
        // treated as an error carrying a message, and null means success.
        val rc = state.get()
        val cardInfo: LauncherCardInfo? = card.mCardInfo
        if (rc != null) {
            LogUtils.d(TAG, "addCardDataRunnable rc = $rc")
            mReInstallCallback.onFail(
                reInstallType,
                "replaceCard " + rc.getMessage() + " cardType:" + cardType + " providerName:" + providerName + " cardInfo:" + cardInfo
            )
            return
        }
        LogUtils.d(TAG, "addCardDataRunnable success = $cardInfo")
        if (cardInfo == null) {
            mReInstallCallback.onFail(
                reInstallType, "replaceCard localCard == null, cardType = $cardType"
            )
            return
        }
        LogUtils.d(TAG, "replaceCard newInfo.container = ${cardInfo.container}, CardContainer = ${CardAdapter.CardContainer}")
        if (oldCardInfo != null) {
            // A container of -1 is not bound to any screen and only the log line differs.
            // Otherwise the new card takes the old card's cell before it is bound.
            if (cardInfo.container != -1) {
                cardInfo.cellX = oldCardInfo.cellX
                cardInfo.cellY = oldCardInfo.cellY
                launcher.bindItems(mutableListOf<ItemInfo>(cardInfo))
                LogUtils.d(TAG, "replaceCard addInScreen")
            } else {
                LogUtils.d(TAG, "replaceCard addToList")
            }
        }
        mReInstallCallback.onSuccess(reInstallType, LauncherAppWidgetInfo.convertFromCard(cardInfo)!!)
    }

    /**
     * Same flow as replaceCardOnMainThread, but it works from a bare ItemInfo with no view. The
     * initData result is not checked, and the new card's cell is not copied from the old item
     * before binding.
     */
    private suspend fun replaceItemCardOnMainThread(
        oldCardInfo: ItemInfo,
        cardType: Int,
        providerName: String,
        launcher: Launcher?
    ) {
        LogUtils.d(TAG, "replaceCard cardType:$cardType , newProvider:$providerName")
        val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(cardType)!!
        val card = cardConfigInfo.getCardInstanceFromConfig(cardConfigInfo.cardSingleType, launcher)
        if (card == null) {
            mReInstallCallback.onFail(reInstallType, "replaceCard card = $card, cardType = $cardType")
            return
        }
        card.spanX = oldCardInfo.spanX
        card.spanY = oldCardInfo.spanY
        card.initData(cardConfigInfo.cardSingleType)
        val containerInfo = CardAdapter.CardContainerInfo()
        containerInfo.convertFromDataInfo(oldCardInfo)
        launcher!!.removeItem(null, oldCardInfo, false)
        LauncherModel.deleteItemsFromDatabase(launcher, oldCardInfo)

        val result = Executors.CACHED_EXECUTOR.submit(
            addCardDataRunnable(
                launcher,
                cardConfigInfo,
                containerInfo,
                mReInstallCallback
            )
        )
        val resultSync = result.get()
        val newCardInfo = card.mCardInfo
        if (null != resultSync) {
            LogUtils.d(TAG, "addCardDataRunnable resultSync = $resultSync")
            mReInstallCallback.onFail(reInstallType,"replaceCard " + resultSync.getMessage() + " cardType:" + cardType + " providerName:" + providerName + " newInfo:" + newCardInfo)
            return
        }
        LogUtils.d(TAG, "addCardDataRunnable success = $newCardInfo")
        if (newCardInfo == null) {
            mReInstallCallback.onFail(reInstallType, "replaceCard localCard == null, cardType = $cardType")
            return
        }
        LogUtils.d(TAG, "replaceCard newInfo.container = ${newCardInfo.container}, CardContainer = ${CardAdapter.CardContainer}")
        if (newCardInfo.container != -1) {
            launcher.bindItems(mutableListOf<ItemInfo>(newCardInfo))
            LogUtils.d(TAG, "replaceCard addInScreen")
        } else {
            LogUtils.d(TAG, "replaceCard addToList")
        }
        mReInstallCallback.onSuccess(reInstallType, LauncherAppWidgetInfo.convertFromCard(newCardInfo)!!)
    }

    /**
     * Public entry for replacing a single item. It switches to the main dispatcher and suspends
     * until the replacement ends.
     */
    suspend fun replaceCard(launcher: Launcher, oldCardInfo: ItemInfo, cardType: Int, providerName: String) {
        withContext(Dispatchers.Main) {
            replaceItemCardOnMainThread(oldCardInfo, cardType, providerName, launcher)
        }
    }

    /**
     * Runs after replaceWidget reports success. It stores the old row as ITEM_TYPE_EMPTY_INTENT,
     * processes both infos, then retargets the existing weather view to the new widget id and
     * provider instead of inflating a new view.
     */
    private suspend fun replaceWeatherWidgetAfterSuccess(oldWidgetInfo: LauncherAppWidgetInfo?, launcher: Launcher, newWidgetInfo: LauncherAppWidgetInfo?) {
        oldWidgetInfo!!.itemType = ItemInfo.ITEM_TYPE_EMPTY_INTENT
        LogUtils.d(TAG, "tryAddAppAdviceCard replaceWidget store oldWidgetInfo:$oldWidgetInfo")
        LauncherModel.updateItemInDatabase(launcher, oldWidgetInfo)

        launcher.getItemProcessor().processItem(oldWidgetInfo)
        launcher.getItemProcessor().processItem(newWidgetInfo)
        launcher.getItemProcessor().commitDeferredUpdates()
        // The flag is written before the view lookup, so the check counts as done even if the view
        // lookup below fails.
        saveToSp(true)

        // Looks up the view by the old info. Only a LauncherAppWidgetHostView is retargeted;
        // anything else ends with a failure.
        val weatherView = launcher.getWorkspace().getFirstMatch(oldWidgetInfo)
        if (weatherView is LauncherAppWidgetHostView) {
            weatherView.setItemInfo(newWidgetInfo)
            weatherView.changeAppWidgetId(newWidgetInfo!!.appWidgetId, newWidgetInfo.providerName)
            LogUtils.d(TAG, "tryAddAppAdviceCard replaceWidget success")
            mReInstallCallback.onSuccess(REINSTALLTYPE_REPLACE_WEATHER, newWidgetInfo)
        } else {
            mReInstallCallback.onFail(REINSTALLTYPE_REPLACE_WEATHER, "big weatherView is null")
            return
        }

        // 处理小组件位置和大小信息
        launcher.updateWidgetSizeRanges(weatherView, CellLayout.getCardStyleCellLayoutName(weatherView), newWidgetInfo!!.spanX, newWidgetInfo.spanY)
        val layoutParams = weatherView!!.getLayoutParams() as CellLayout.LayoutParams
        layoutParams.isLockedToGrid = true
        // The child id is built from the old container, screen and cell combined with the new
        // spans. The cell passed to setup comes from newWidgetInfo, which copyWidgetInfo gave the
        // same cell.
        layoutParams.setup(
            Launcher.getCellLayoutChildId(
                oldWidgetInfo.container,
                oldWidgetInfo.screenId,
                oldWidgetInfo.cellX,
                oldWidgetInfo.cellY,
                newWidgetInfo.spanX,
                newWidgetInfo.spanY
            ),
            Utilities.isRtl(launcher.resources),
            newWidgetInfo.cellX,
            newWidgetInfo.cellY,
            newWidgetInfo.spanX,
            newWidgetInfo.spanY
        )
        oldWidgetInfo.restoreStatus = LauncherAppWidgetInfo.RESTORE_COMPLETED
        weatherView.setVisibility(View.VISIBLE)
        newWidgetInfo.dropPos = launcher.getDropTargetLayoutLocation(weatherView)
        launcher.updateItemLocationsInDatabase(weatherView)
    }

    /**
     * Returns false when no screen has the given id or findCellForSpan finds no free area of the
     * card's spans. Otherwise it hands a pending card to addPendingItem at the cell found. The
     * body matches tryAddCardOnScreenInMain; only the log text differs.
     */
    private fun tryAdd2Plus2CardInMain(
        cardType: Int,
        screenId: Int,
        providerName: String,
        launcher: Launcher
    ): Boolean {
        LogUtils.d(TAG, "tryAdd2Plus2Card cardType:$cardType screenId:$screenId provider:$providerName")
        val cellLayout = launcher.getWorkspace().getScreenWithId(screenId) ?: return false
        val pendingInfo = buildPendingCardInfo(cardType)
        // Fully qualified because IntArray in this file refers to the launcher's IntArray import.
        // findCellForSpan fills in x and y.
        val cell = kotlin.IntArray(2)
        if (!cellLayout.findCellForSpan(cell, pendingInfo.spanX, pendingInfo.spanY)) {
            return false
        }
        launcher.addPendingItem(pendingInfo, pendingInfo.container, screenId, cell, pendingInfo.spanX, pendingInfo.spanY)
        return true
    }

    private fun tryAddCardOnScreenInMain(
        cardType: Int,
        screenId: Int,
        providerName: String,
        launcher: Launcher
    ): Boolean {
        LogUtils.d(TAG, "tryAddCardOnScreen cardType:$cardType screenId:$screenId provider:$providerName")
        val cellLayout = launcher.getWorkspace().getScreenWithId(screenId) ?: return false
        val pendingInfo = buildPendingCardInfo(cardType)
        val cell = kotlin.IntArray(2)
        if (!cellLayout.findCellForSpan(cell, pendingInfo.spanX, pendingInfo.spanY)) {
            return false
        }
        launcher.addPendingItem(pendingInfo, pendingInfo.container, screenId, cell, pendingInfo.spanX, pendingInfo.spanY)
        return true
    }

    private suspend fun tryAdd2Plus2Card(launcher: Launcher, screenId: Int): Boolean {
        return tryAdd2Plus2Card(launcher, screenId, APP_ADVICE_2PLUS2, APP_ADVICE_CARD_PROVIDER)
    }

    /**
     * Wraps the main-thread placement so suspending callers can run it from a background coroutine
     * and get its boolean back.
     */
    private suspend fun tryAdd2Plus2Card(
        launcher: Launcher,
        screenId: Int,
        cardType: Int,
        providerName: String
    ): Boolean {
        return withContext(Dispatchers.Main) {
            tryAdd2Plus2CardInMain(cardType, screenId, providerName, launcher)
        }
    }

    /**
     * apply() writes asynchronously, so a hasCheck call made right after may still see the old
     * value only if it reads from disk. The in-memory preferences reflect the change at once.
     */
    private fun saveToSp(check: Boolean) {
        Utilities.getPrefs(mLauncher).edit().putBoolean(KEY_APP_ADVICE_CHECK, check).apply()
    }

    /**
     * false on a fresh install, so the first non-forced run goes ahead.
     */
    private fun hasCheck(): Boolean {
        return Utilities.getPrefs(mLauncher).getBoolean(KEY_APP_ADVICE_CHECK, false)
    }

    suspend fun tryAddCardOnLastScreen(launcher: Launcher) {
        // Uses the last page index as the screen id. For example, 3 pages give screenId 2.
        val screenId = launcher.getWorkspace().childCount - 1
        val addOk = tryAddCardOnScreen(launcher, screenId)
        if (!addOk) {
            mReInstallCallback.onFail(reInstallType,"reInstallType=$reInstallType tryAddCardOnScreen addOk=$addOk screenId=$screenId")
        } else {
            delay(DELAY_TIME_FOR_QUERY)
            // The follow-up query matches screen >= screenId, so a card placed on that screen or
            // on a higher id is found.
            onReInstallCallback(getAdviceCardInfoFromLastScreen(mLauncher!!,screenId))
        }
    }

    private suspend fun tryAddCardOnScreen(launcher: Launcher, screenId: Int): Boolean {
        return tryAddCardOnScreen(launcher, screenId, APP_ADVICE_4PLUS2, APP_ADVICE_CARD_PROVIDER)
    }

    /**
     * Same main-dispatcher wrapper as the 2x2 form, but it places the card type passed in, which
     * is 4x2 by default.
     */
    private suspend fun tryAddCardOnScreen(
        launcher: Launcher,
        screenId: Int,
        cardType: Int,
        providerName: String
    ): Boolean {
        return withContext(Dispatchers.Main) {
            tryAddCardOnScreenInMain(cardType, screenId, providerName, launcher)
        }
    }

    @JvmStatic
    suspend fun tryAddAdviceCard(launcher: Launcher, debug: Boolean) {
        // 仅OPPO或OP设备、非平板、非外销版本允许添加
        if (!isAllowAdd()) {
            mReInstallCallback.onFail(REINSTALLTYPE_DEF, "tryAddAppAdviceCard isAllowAdd=false")
            return
        }
        if(!isSupportAppAdviceAutoadd()){
            return
        }
        if (launcher.isWorkspaceLoading()) {
            LogUtils.d(TAG, "tryAddAppAdviceCard isWorkspaceLoading")
            isWorking = false
            return
        }

        // 如果是debug或没check过的情况，才允许装advice card
        if (!debug && hasCheck()) {
            // 非debug的情况check为true则不安装，重置变量
            LogUtils.d(TAG, "tryAddAppAdviceCard hasCheck true")
            isWorking = false
            // Ensures that repeated calls after the check report the exceptional case only once,
            // since later calls see reInstallType already set.
            if (reInstallType != REINSTALLTYPE_UNEXECUTED_INSTALL) {
                reInstallType = REINSTALLTYPE_UNEXECUTED_INSTALL
                mReInstallCallback.onExceptionalCase(reInstallType, REINSTALLRESULT_HAS_INSTALLED_ALREADY, "has installed already")
            }
            return
        }
        if (!isNewCardConfig()) {
            LogUtils.d(TAG, "tryAddAppAdviceCard isNewCardConfig false")
            return
        }
        innerTryAddAdviceCard(launcher)
    }

    @JvmStatic
    fun dump(
        fd: FileDescriptor,
        writer: PrintWriter,
        args: Array<String>
    ) {
        val printArgs = Arrays.toString(args)
        Log.i(TAG, printArgs)
        val action = if (args.isNotEmpty()) args[0] else ""
        if (TextUtils.equals(action, "adviseCheck")) return
        val isExp = FeatureOption.isExp
        val isTablet = AppFeatureUtils.isTablet()
        val isFlipDevice = AppFeatureUtils.isFlipDevice()
        val isFoldScreen = AppFeatureUtils.isFoldScreen()
        val isPhoneCn: Boolean = !(isTablet || isFlipDevice || isFoldScreen || isExp)
        val isOppoDevice = FeatureOption.isOPPODevice
        writer.println(
            "AppAdviceCheck isExp $isExp isTablet=$isTablet isFlipDevice=$isFlipDevice isFoldScreen=$isFoldScreen isPhoneCn=$isPhoneCn isOppoDevice=$isOppoDevice"
        )
        writer.println("AppAdviceCheck isAllowAdd=" + isAllowAdd())
        BigFolderUtil.dump(mLauncher!!, fd, writer, args)
    }

    @JvmStatic
    fun setLauncher(launcher: Launcher) {
        mLauncher = launcher
        isWorking = false
    }

    /**
     * 构建待添加到桌面的卡片信息
     */
    fun buildPendingCardInfo(cardType: Int): PendingAddItemInfo {
        val cardConfigInfo: CardConfigInfo? = CardManager.getInstance().getCardConfigInfo(cardType)
        cardConfigInfo!!.initSpans()
        val cardPendingInfo = PendingAddCardInfo(
            cardConfigInfo, -105
        )
        cardPendingInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
        return cardPendingInfo
    }

    /**
     * Accepts either advice card type: 83 for 2x2 or 82 for 4x2.
     */
    fun isAppAdviceCard(cardType: Int): Boolean {
        return cardType == 83 || cardType == 82
    }

    /**
     * Outcome contract used by mReInstallCallback: success with the placed widget info, failure
     * with a reason, or an exceptional case carrying a separate result code.
     */
    interface ReInstallCallback {
        fun onSuccess(reInstallType: Int, widgetInfo: LauncherAppWidgetInfo)
        fun onFail(reInstallType: Int, reason: String)
        fun onExceptionalCase(reInstallType: Int, reInstallResult: Int, reason: String)
    }
}
