package com.android.launcher3.ota

import android.content.ComponentName
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.ArrayMap
import android.util.Pair
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LightOsCardFeatureUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.LauncherSimpleModeHelper
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.R
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.provider.LauncherDbUtils
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AddCardManager {

    private const val TAG = "AddCardManager"

    /**
     * Written true by markAddWeatherStepCardDone.
     */
    private const val PREF_KEY_WEATHER_STEP_CARD_ADDED = "card_added"

    /**
     * Set true by markAddBreenoUsCardDone and reset to false by onRestoreDatabaseEnd. While it is
     * true, shouldAddBreenoUsCard returns false and markAddBreenoUsCardDoneWhenPreinstalled does
     * nothing.
     */
    private const val PREF_KEY_BREENO_US_CARD_ADDED = "breeno_us_card_added"

    /**
     * Set by markAddQuickFunctionCardDone and reset by onRestoreDatabaseEnd. While it is true,
     * getQuickFunctionCardForOta builds no card.
     */
    private const val PREF_KEY_QUICK_FUNCTION_CARD_ADDED = "quickfunction_card_added"

    /**
     * Once true, isSimpleGuidCardAdded returns true without scanning the loaded cards, so
     * shouldAddSimpleGuidCard gives false.
     */
    private const val PREF_KEY_SIMPLE_GUID_CARD_ADDED = "simple_guid_card_added"

    /**
     * Holds the failed placeholder card types as comma-joined integers, for example the set {12,
     * 40} is saved as "12,40". getFailedAddPlaceHolderCardDistinctCardTypesFromSp parses it back.
     */
    const val PREF_KEY_FAILED_ADD_CARD_DISTINCT_CARD_TYPES = "restore_failed_add_card_distinct_card_types"

    const val PREF_KEY_QUICK_FUNCTION_WIDGET_ADDED = "quickfunction_widget_added"

    /**
     * Flattened ComponentName in package/class form, the form that ComponentName.flattenToString
     * produces and unflattenFromString parses.
     */
    const val BREENO_US_CARD_COMPONENT_NAME = "com.coloros.assistantscreen/com.oplus.assistantscreen.card.groupcard.GroupCardProvider"

    /**
     * Card type given to the card that buildSimpleGuidCardInfo builds. It is also matched in
     * isSimpleGuidCardAdded and looked up in the light OS support list.
     */
    private const val SIMPLE_GUILD_CARD_TYPE = 222220046

    private const val SIMPLE_GUILD_CARD_COMPONENT_NAME = "com.coloros.scenemode/com.coloros.scenemode.card.HelpCardProvider"

    const val QUICK_FUNCTION_CARD_COMPONENT_NAME = "com.coloros.scenemode/com.coloros.shortcut.ShortCutSeedlingCardProvider"

    /**
     * Compared with LauncherAppWidgetInfo.providerName.flattenToString() in
     * hasDbQuickFunctionWidget, to tell whether the Simple mode database already holds this
     * widget.
     */
    const val QUICK_FUNCTION_WIDGET_COMPONENT_NAME = "com.coloros.scenemode/com.coloros.widget.OldPeopleFriendlyWidgetProvider"

    /**
     * A widget of this provider spanning three rows is what the clock replacement looks for. It is
     * turned into the provider below with a one-row span, which frees two rows on that screen.
     */
    private const val CLOCK_VERTICAL_WIDGET_COMPONENT_NAME = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherVertical"

    private const val CLOCK_SINGLE_WIDGET_COMPONENT_NAME = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherSingle"

    /**
     * true if the weather card is from a restore. false otherwise.
     */
    @JvmStatic
    var isWeatherStepCardFromBackupRestore = false

    /**
     * true if the breeno us card is from a restore. false otherwise.
     */
    @JvmStatic
    var isBreenoUsCardFromBackupRestore = false

    /** Marks both the weather step card and the breeno us card as coming from a restore. */
    @JvmStatic
    fun setFromBackupRestore(fromBackupRestore: Boolean) {
        // Setting true here arms both the weather step card and the breeno us card checks. Each
        // flag is later cleared on its own, by shouldAddWeatherStepCard or by
        // markAddBreenoUsCardDone.
        isWeatherStepCardFromBackupRestore = fromBackupRestore
        isBreenoUsCardFromBackupRestore = fromBackupRestore
    }

    /**
     * true if the ClockWidget is Replaced. false otherwise.
     */
    @JvmStatic
    var isClockWidgetReplaced = false

    /**
     * cards to be added in standard mode on restore.
     */
    private var standardAllCardDbData: MutableList<DatabaseItemInfo> = mutableListOf()

    /**
     * cards to be added in drawer mode on restore.
     */
    private var drawerAllCardDbData: MutableList<DatabaseItemInfo> = mutableListOf()

    /**
     * cards to be added in simple mode on restore.
     */
    private var simpleAllCardDbData: MutableList<DatabaseItemInfo> = mutableListOf()

    /**
     * widgets to be added in simple mode on restore.
     */
    private var simpleAllWidgetDbData: MutableList<DatabaseItemInfo> = mutableListOf()

    /**
     * true if there are breeno us card info in [LauncherMode] hotseat/workspace database when restore. false otherwise.
     */
    private val hasBreenoUsCardInNewPhoneDbMap = ArrayMap<LauncherMode, Boolean>()

    /**
     * stacks of the cards that failed to be added, per mode.
     */
    private var oldStackMap: ConcurrentHashMap<LauncherMode, IntSparseArrayMap<StackInfo>> =
        ConcurrentHashMap()

    /**
     * Cards that could not be placed, per mode. Each list is a CopyOnWriteArrayList, so
     * addFailedCardToHiddenCardList can iterate it while other code adds to it.
     * addToFailedAddCardMap skips a card equal to one already listed. The lists are emptied by
     * clearFailedAddCardInfo, or once their cards have been moved to the workspace's hidden cards.
     */
    private var failedAddCardMap: ConcurrentHashMap<LauncherMode, CopyOnWriteArrayList<LauncherCardInfo>> =
        ConcurrentHashMap()

    /**
     * card types whose placeholder cards failed to be added.
     * @see [addToFailedAddPlaceHolderCardSet], [isCardTypeInFailedAddPlaceHolderCardList]
     */
    private val failedAddPlaceHolderCardSet: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    /**
     * Scope for sendTurnOnWifiNotificationIfNeed. SupervisorJob keeps one failed launch from
     * cancelling the scope, so later launches still run, and Default runs the work off the main
     * thread. The scope belongs to the object and nothing here cancels it.
     */
    private val mTurnOnWifiNotificationIfNeedScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Suffixes for the clock replacement log lines.
     */
    private const val LOG_SUCCEED = "succeed!"
    private const val LOG_FAILED = "failed!"

    /**
     * Clears the stacks and failed cards of every mode. The placeholder card type set and its
     * saved preference are left as they are.
     */
    @JvmStatic
    fun clearFailedAddCardInfo() {
        oldStackMap.clear()
        failedAddCardMap.clear()
    }

    @JvmStatic
    fun clearHiddenCardInfo() {
        // Reaches the workspace through the created Launcher activity, if there is one. With no
        // activity or no workspace, the ?. chain does nothing. The whole collection is cleared, so
        // the hidden card infos of every mode are removed.
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        launcher?.workspace?.hiddenLauncherCardInfos?.clear()
    }

    /**
     * Returns the live map, not a copy, so callers both see and cause later changes.
     */
    @JvmStatic
    fun getOldStackMap(): ConcurrentHashMap<LauncherMode, IntSparseArrayMap<StackInfo>> = oldStackMap

    /**
     * Records one restored item in the mode's stack map. A card that StackUtils reports as a stack
     * item is appended to the stack keyed by its container. Otherwise backupItemInfo, when
     * present, describes the stack itself and fills the stack keyed by its own id. Both paths can
     * create the stack, so members and stack data may arrive in either order.
     */
    @JvmStatic
    fun addToOldStackMap(
        launcherMode: LauncherMode,
        backupItemInfo: BackupRestoreContract.BackupItemInfo?,
        cardInfo: LauncherCardInfo?
    ) {
        // Creates the mode's map on first use, so the let below always has a map to work on.
        if (oldStackMap[launcherMode] == null) {
            val map = IntSparseArrayMap<StackInfo>()
            oldStackMap[launcherMode] = map
        }
        oldStackMap[launcherMode]?.let {
            // The card's container serves as the stack key, so cards sharing a container gather in
            // one StackInfo.
            if (StackUtils.Views.isStackItem(cardInfo) && cardInfo != null) {
                val stackInfo = findOrMakeStack(cardInfo.container, it)
                stackInfo.mContents.add(cardInfo)
            } else {
                // Here the stack is keyed by the backup item's id converted to Int, so a member
                // whose container equals this id lands in the same StackInfo.
                backupItemInfo?.let { stackItem ->
                    val intId = stackItem.id.toInt()
                    val stackInfo = findOrMakeStack(intId, it)
                    AddCardUtils.covertBackupItemInfoToStackInfo(stackInfo, stackItem)
                }
            }
        }
    }

    @JvmStatic
    fun copyModeFailedAddCard(fromMode: LauncherMode, toMode: LauncherMode) {
        // Errors are logged and swallowed. When fromMode has no entry, toMode's entry is left
        // unchanged.
        runCatching {
            // The same stack map instance is shared, not copied, so changes in one mode affect
            // the other. The failed card list is copied, so each mode clears its own list.
            oldStackMap[fromMode]?.let { oldStackMap.put(toMode, it) }
            failedAddCardMap[fromMode]?.let { failedAddCardMap.put(toMode, CopyOnWriteArrayList(it)) }
        }.onFailure {
            LogUtils.e(TAG, "copyModeFailedAddCard e:$it")
        }
    }

    /**
     * Returns the stack stored under [container], creating an empty one if missing.
     */
    @JvmStatic
    private fun findOrMakeStack(container: Int, stacks: IntSparseArrayMap<StackInfo>): StackInfo {
        // The new stack is stored before it is returned, so the next call with the same container
        // gets the same instance.
        var stack = stacks[container]
        if (stack == null) {
            stack = StackInfo()
            stacks.put(container, stack)
        }
        return stack
    }

    /**
     * generate breeno us card Xml data for [targetMode].
     */
    @JvmStatic
    private fun generateBreenoUsCardXmlData(context: Context, targetMode: LauncherMode) {
        // The mode check limits this to the current mode; generateBreenoUsCardXmlDataTarget makes
        // targetMode current before calling here. After loadDefaultFavorites,
        // generateBreenoUsCardDbDataForRestore reads the card rows back out of that mode's
        // database.
        try {
            // just to generate the BreenoUsCard Xml Data in current mode
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlData")
                generateBreenoUsCardDbDataForRestore(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlData failed e: ${e.message}")
        }
    }

    /** Runs [block], then restores [currentMode] and [lastMode], also when [block] throws. */
    private inline fun restoreModeAfter(currentMode: LauncherMode?, lastMode: LauncherMode?, block: () -> Unit) {
        try {
            block()
        } finally {
            // The finally block runs before any exception from block leaves this helper, so the
            // caller's own catch sees the mode pair already restored.
            LauncherModeManager.getInstance().setCurLauncherMode(currentMode, false, false)
            LauncherModeManager.getInstance().lastLauncherMode = lastMode
        }
    }

    /**
     * generate breeno us card Xml data for [targetMode]
     */
    @JvmStatic
    private fun generateBreenoUsCardXmlDataTarget(context: Context, targetMode: LauncherMode) {
        // If targetMode is already current, the work runs directly. Otherwise the current and last
        // modes are saved, targetMode is made current, and restoreModeAfter puts both back.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlDataTarget start!")
                generateBreenoUsCardXmlData(context, targetMode)
                LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlDataTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                LogUtils.d(
                    TAG,
                    "$targetMode generateBreenoUsCardXmlDataTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                )
                // The mode pair is restored also when generateBreenoUsCardXmlData throws, so
                // targetMode does not stay current. The other *Target helpers do the same.
                restoreModeAfter(currentMode, lastMode) {
                    generateBreenoUsCardXmlData(context, targetMode)
                }
                // Read again after the restore, so the log shows the mode pair as it really ended
                // up.
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode generateBreenoUsCardXmlDataTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlDataTarget failed e: ${e.message}")
        }
    }

    /**
     * generate breeno us card Xml data if need.
     */
    @JvmStatic
    private fun generateBreenoUsCardXmlDataForRestore(
        context: Context,
        targetMode: LauncherMode,
        isBothMode: Boolean
    ) {
        // isBothMode fills Standard and Drawer. Otherwise only targetMode is filled, and Simple is
        // skipped. Example: with targetMode Drawer, isBothMode false and keep-new-cards enabled,
        // only the Drawer list is generated.
        if ((isSupportAddBreenoUsCard() && !FeatureOption.isExp) || shouldKeepNewCardForBackupAndRestore()) {
            if (isBothMode) {
                LogUtils.d(TAG, "generateBreenoUsCardXmlDataForRestore targetMode: Standard and Drawer")
                generateBreenoUsCardXmlDataTarget(context, LauncherMode.Standard)
                generateBreenoUsCardXmlDataTarget(context, LauncherMode.Drawer)
            } else if (targetMode != LauncherMode.Simple) {
                LogUtils.d(TAG, "generateBreenoUsCardXmlDataForRestore targetMode: $targetMode")
                generateBreenoUsCardXmlDataTarget(context, targetMode)
            }
        } else {
            LogUtils.d(
                TAG,
                "generateBreenoUsCardXmlDataForRestore targetMode: $targetMode failed, " +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingContainerCardDisabled: ${AppFeatureUtils.isSeedlingContainerCardDisabled}" +
                        ", isExp: ${FeatureOption.isExp}"
            )
        }
    }

    /**
     * generate breeno us card db data if need for restore.
     */
    @JvmStatic
    private fun generateBreenoUsCardDbDataForRestore(context: Context, targetMode: LauncherMode) {
        // Reset first, so a mode that fails the check below, or Simple, later reads as having no
        // such card in isRestoreCanAddBreenoUsCard.
        hasBreenoUsCardInNewPhoneDbMap[targetMode] = false

        if ((isSupportAddBreenoUsCard() || shouldKeepNewCardForBackupAndRestore()) && targetMode != LauncherMode.Simple) {
            LogUtils.d(TAG, "generateBreenoUsCardDbDataForRestore targetMode: $targetMode")
            val itemInfoDbList: MutableList<DatabaseItemInfo> = mutableListOf()

            if (isSupportAddBreenoUsCard()) {
                LogUtils.d(
                    TAG,
                    "generateBreenoUsCardDbDataForRestore.add for US_CARD. targetMode: $targetMode"
                )
                // Matches rows by the card_type value bound through the selection args; the other
                // nulls leave projection and ordering to getSpecialItemInfoDbData.
                itemInfoDbList.addAll(
                    LauncherDBUtils.getSpecialItemInfoDbData(
                        context,
                        targetMode,
                        null,
                        "card_type = ?",
                        arrayOf("222220070"),
                        null
                    )
                )
            }
            // Taken before the second query adds more rows, so it reflects only the first query's
            // matches. updateClockWidgetInDbForRestore later needs it to be true before it
            // replaces the clock.
            hasBreenoUsCardInNewPhoneDbMap[targetMode] = itemInfoDbList.isNotEmpty()

            if (shouldKeepNewCardForBackupAndRestore()) {
                LogUtils.d(
                    TAG,
                    "generateBreenoUsCardDbDataForRestore.add for not US_CARD. targetMode: $targetMode"
                )
                // Selects the other card rows: the given itemType, any different card_type, and
                // the given container, with the three values bound in order to the three
                // placeholders.
                itemInfoDbList.addAll(
                    LauncherDBUtils.getSpecialItemInfoDbData(
                        context,
                        targetMode,
                        null,
                        "itemType = ? AND card_type != ? AND container = ?",
                        arrayOf("100", "222220070", "-100"),
                        null
                    )
                )
            }
            // After setup completes, card types that are unavailable while card permission is
            // allowed are dropped. During setup every row is kept.
            if (SideSlipGesturesGuideHelper.isUserSetupComplete(LauncherApplication.getAppContext())) {
                itemInfoDbList.removeAll { isUnavailableButHavePermissionCrad(it.mCardType, targetMode) }
            } else {
                LogUtils.toFile(TAG, "isUnavailableButHavePermissionCrad. pass in Boot Reg")
            }

            LogUtils.d(
                TAG,
                "generateBreenoUsCardDbDataForRestore targetMode: $targetMode. itemInfoDbList = ${itemInfoDbList}"
            )

            // Each mode's list is cleared before it is filled, so running this twice leaves one
            // copy of each row. Only Standard and Drawer reach this point, because Simple fails
            // the check above.
            if (targetMode == LauncherMode.Standard) {
                clearStandardAllCardDbData()
                standardAllCardDbData.addAll(itemInfoDbList)
            } else if (targetMode == LauncherMode.Drawer) {
                clearDrawerAllCardDbData()
                drawerAllCardDbData.addAll(itemInfoDbList)
            }
        } else {
            LogUtils.d(
                TAG,
                "generateBreenoUsCardDbDataForRestore targetMode: $targetMode failed, " +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingContainerCardDisabled: ${AppFeatureUtils.isSeedlingContainerCardDisabled}" +
                        ", isDisableBRKeepNewCards: ${AppFeatureUtils.isDisableBRKeepNewCards}"
            )
        }
    }

    /**
     * generate quick function card db data if need for restore.
     */
    @JvmStatic
    private fun generatQuickFunctionCardDbDataForRestore(context: Context, targetMode: LauncherMode) {
        // Unlike the Standard and Drawer version, the result goes to simpleAllCardDbData whatever
        // targetMode is, and the second query has no container filter.
        if ((shouldAddQuickFunctionCard() || shouldKeepNewCardForBackupAndRestore())) {
            LogUtils.d(TAG, "generatQuickFunctionCardDbDataForRestore targetMode: $targetMode")
            val itemInfoDbList: MutableList<DatabaseItemInfo> = mutableListOf()

            if (shouldAddQuickFunctionCard()) {
                LogUtils.d(
                    TAG,
                    "generatQuickFunctionCardDbDataForRestore.add for QUICK_FUNCTION_CARD. targetMode: $targetMode"
                )
                itemInfoDbList.addAll(
                    LauncherDBUtils.getSpecialItemInfoDbData(
                        context,
                        targetMode,
                        null,
                        "card_type = ?",
                        arrayOf("201312"),
                        null
                    )
                )
            }

            if (shouldKeepNewCardForBackupAndRestore()) {
                LogUtils.d(
                    TAG,
                    "generatQuickFunctionCardDbDataForRestore.add for not QUICK_FUNCTION_CARD. targetMode: $targetMode"
                )
                itemInfoDbList.addAll(
                    LauncherDBUtils.getSpecialItemInfoDbData(
                        context,
                        targetMode,
                        null,
                        "itemType = ? AND card_type != ?",
                        arrayOf("100", "201312"),
                        null
                    )
                )
            }
            if (SideSlipGesturesGuideHelper.isUserSetupComplete(LauncherApplication.getAppContext())) {
                itemInfoDbList.removeAll { isUnavailableButHavePermissionCrad(it.mCardType, targetMode) }
            } else {
                LogUtils.toFile(TAG, "generatQuickFunctionCardDbDataForRestore isUnavailableButHavePermissionCrad. pass in Boot Reg")
            }

            LogUtils.d(
                TAG,
                "generatQuickFunctionCardDbDataForRestore targetMode: $targetMode. itemInfoDbList = ${itemInfoDbList}"
            )

            // Replaces rather than appends, so a repeat run does not duplicate rows.
            clearSimpleAllCardDbData()
            simpleAllCardDbData.addAll(itemInfoDbList)

        } else {
            LogUtils.d(
                TAG,
                "generatQuickFunctionCardDbDataForRestore targetMode: $targetMode failed, " +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingCardDisabled: ${AppFeatureUtils.isSeedlingCardDisabled}" +
                        ", isDisableOtaAddQuickFunctionCard: ${AppFeatureUtils.isDisableOtaAddQuickFunctionCard}" +
                        "simpleAllCardDbData:${simpleAllCardDbData}"
            )
        }
    }

    /**
     * generate quick function widget db data for restore.
     */
    @JvmStatic
    private fun generatQuickFunctionWidgetDbDataForRestore(context: Context, targetMode: LauncherMode) {
        // No gate here; onRestoreDatabaseStart checks shouldAddQuickFunctionWidget before reaching
        // this. Rows of the given itemType replace simpleAllWidgetDbData.
        val itemInfoDbList: MutableList<DatabaseItemInfo> = mutableListOf()
        LogUtils.d(
            TAG,
            "generatQuickFunctionWidgetDbDataForRestore.add for QUICK_FUNCTION_WIDGET. targetMode: $targetMode"
        )
        itemInfoDbList.addAll(
            LauncherDBUtils.getSpecialItemInfoDbData(
                context,
                targetMode,
                null,
                "itemType = ?",
                arrayOf("5"),
                null
            )
        )
        clearSimpleAllWidgetDbData()
        simpleAllWidgetDbData.addAll(itemInfoDbList)
        LogUtils.i(
            TAG,
            "generatQuickFunctionWidgetDbDataForRestore targetMode: $targetMode simpleAllWidgetDbData:${simpleAllWidgetDbData}"
        )
    }

    /**
     * generate BreenoUsCard Data For Restore
     * @param context
     */
    @JvmStatic
    private fun generateBreenoUsCardDataForRestore(context: Context) {
        // For each mode, a database with content is read directly. An empty database goes down the
        // layout path, which loads the default favorites into it first and then reads the same
        // rows.
        val isStandardHasTable = AddCardUtils.hasContentInTargetDb(context, LauncherMode.Standard)
        val isDrawerHasTable = AddCardUtils.hasContentInTargetDb(context, LauncherMode.Drawer)
        val isSimpleHasTable = AddCardUtils.hasContentInTargetDb(context, LauncherMode.Simple)
        LogUtils.d(
            TAG,
            "generateBreenoUsCardDataForRestore isStandardHasTable: $isStandardHasTable, isDrawerHasTable: $isDrawerHasTable"
        )

        // A Drawer database with content means drawer mode has been used, and DrawerGuideManager
        // records that.
        if (isDrawerHasTable) {
            DrawerGuideManager.setUsedDrawerMode(context, true)
        }
        if (isStandardHasTable) {
            generateBreenoUsCardDbDataForRestore(context, LauncherMode.Standard)
        } else {
            generateBreenoUsCardXmlDataForRestore(context, LauncherMode.Standard, false)
        }
        if (isDrawerHasTable) {
            generateBreenoUsCardDbDataForRestore(context, LauncherMode.Drawer)
        } else {
            generateBreenoUsCardXmlDataForRestore(context, LauncherMode.Drawer, false)
        }
        // quick function card
        if (isSimpleHasTable) {
            generatQuickFunctionCardDbDataForRestore(context, LauncherMode.Simple)
        } else {
            generateQuickFunctionCardXmlDataForRestore(context, LauncherMode.Simple, false)
        }
    }

    @JvmStatic
    private fun generateQuickFunctionCardXmlDataForRestore(
        context: Context,
        targetMode: LauncherMode,
        isBothMode: Boolean
    ) {
        if (shouldAddQuickFunctionCard()) {
            if (isBothMode) {
                LogUtils.d(TAG, "generateQuickFunctionCardXmlDataForRestore targetMode: Standard and Drawer")
                generateBreenoUsCardXmlDataTarget(context, LauncherMode.Standard)
                generateBreenoUsCardXmlDataTarget(context, LauncherMode.Drawer)
                generateBreenoUsCardXmlDataTarget(context, LauncherMode.Simple)
            } else {
                LogUtils.d(TAG, "generateQuickFunctionCardXmlDataForRestore targetMode: $targetMode")
                generateBreenoUsCardXmlDataTarget(context, targetMode)
            }
        } else {
            LogUtils.d(
                TAG,
                "generateQuickFunctionCardXmlDataForRestore targetMode: $targetMode failed, " +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingContainerCardDisabled: ${AppFeatureUtils.isDisableOtaAddQuickFunctionCard}" +
                        ", isExp: ${FeatureOption.isExp}"
            )
        }
    }

    /**
     * generate QuickFunctionWidget data for restore in simple mode
     */
    @JvmStatic
    private fun generateQuickFuctionWidgetdDataForRestore(context: Context) {
        // quick function widget
        val isSimpleHasTable = AddCardUtils.hasContentInTargetDb(context, LauncherMode.Simple)
        LogUtils.d(
            TAG,
            "generateQuickFuctionWidgetdDataForRestore:$isSimpleHasTable"
        )

        // Same choice as generateBreenoUsCardDataForRestore, for Simple only: read the database if
        // it has content, otherwise start from the default layout.
        if (isSimpleHasTable) {
            generatQuickFunctionWidgetDbDataForRestore(context, LauncherMode.Simple)
        } else {
            generateQuickFunctionWidgetXmlDataForRestore(context, LauncherMode.Simple, false)
        }
    }

    /**
     * generate QuickFunctionWidget Xml data for targetMode
     */
    @JvmStatic
    private fun generateQuickFunctionWidgetXmlDataForRestore(
        context: Context,
        targetMode: LauncherMode,
        isBothMode: Boolean
    ) {
        // Runs only when shouldAddQuickFunctionWidget holds; otherwise the flags behind it are
        // logged.
        if (shouldAddQuickFunctionWidget()) {
            if (isBothMode) {
                LogUtils.d(TAG, "generateQuickFunctionCardXmlDataForRestore targetMode: Standard and Drawer")
                generateQuickWidgetXmlDataTarget(context, LauncherMode.Standard)
                generateQuickWidgetXmlDataTarget(context, LauncherMode.Drawer)
                generateQuickWidgetXmlDataTarget(context, LauncherMode.Simple)
            } else {
                LogUtils.d(TAG, "generateQuickFunctionWidgetXmlDataForRestore targetMode: $targetMode")
                generateQuickWidgetXmlDataTarget(context, targetMode)
            }
        } else {
            LogUtils.d(
                TAG,
                "generateQuickFunctionWidgetXmlDataForRestore targetMode: $targetMode failed, " +
                        ", isLightWeightOS: ${AppFeatureUtils.isLightWeightOS}" +
                        ", isDisableAddQuickFunctionWidget: ${AppFeatureUtils.isDisableAddQuickFunctionWidget}" +
                        ", isExp: ${FeatureOption.isExp}"
            )
        }
    }

    /**
     * generate quick Widget Xml data for targetMode
     */
    @JvmStatic
    private fun generateQuickWidgetXmlDataTarget(context: Context, targetMode: LauncherMode) {
        // Same mode switching as generateBreenoUsCardXmlDataTarget. Any exception ends up here and
        // is only logged, including one rethrown after restoreModeAfter has restored the modes.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode generateQuickWidgetXmlDataTarget start!")
                generateQuickWidgetXmlData(context, targetMode)
                LogUtils.d(TAG, "$targetMode generateQuickWidgetXmlDataTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                LogUtils.d(
                    TAG,
                    "$targetMode generateQuickWidgetXmlDataTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                )
                restoreModeAfter(currentMode, lastMode) {
                    generateQuickWidgetXmlData(context, targetMode)
                }
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode generateQuickWidgetXmlDataTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode generateQuickWidgetXmlDataTarget failed e: ${e.message}")
        }
    }

    /**
     * generate Quick widget Xml data for targetMode
     */
    @JvmStatic
    private fun generateQuickWidgetXmlData(context: Context, targetMode: LauncherMode) {
        try {
            // just to generate the Xml Data in current mode
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlData")
                generateBreenoUsCardDbDataForRestore(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode generateBreenoUsCardXmlData failed e: ${e.message}")
        }
    }

    /**
     * mark add breeno us card done.
     */
    @JvmStatic
    fun markAddBreenoUsCardDone(context: Context) {
        // Besides clearing the restore flag and saving the done preference, this also sets
        // isClockWidgetReplaced, so both clock replacement paths skip afterwards.
        isBreenoUsCardFromBackupRestore = false
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_BREENO_US_CARD_ADDED, true)
        isClockWidgetReplaced = true
    }

    /**
     * Saved to preferences, after which isSimpleGuidCardAdded returns true at once.
     */
    @JvmStatic
    fun markAddSimpleGuidCardDone(context: Context) {
        LogUtils.d(TAG, "simple guid card mark to be added")
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_SIMPLE_GUID_CARD_ADDED, true)
    }

    @JvmStatic
    fun markAddWeatherStepCardDone(context: Context) {
        // The preference is saved and the restore flag cleared; shouldAddWeatherStepCard then acts
        // only during an OTA.
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_WEATHER_STEP_CARD_ADDED, true)
        isWeatherStepCardFromBackupRestore = false
    }

    /**
     * Resets the weather step card preload state after restore or ota; the card is never added.
     */
    @JvmStatic
    fun shouldAddWeatherStepCard(context: Context): Boolean {
        // The first call after a restore turns card preload off and clears the flag. A later call
        // repeats that work only while isOtaVersionUpdate is true.
        if (isWeatherStepCardFromBackupRestore || LauncherModeManager.isOtaVersionUpdate()) {
            CardPermissionManager.getInstance().setCardPreload(context, false)
            isWeatherStepCardFromBackupRestore = false
        }
        return false
    }

    /**
     * Check breeno us card add not support or not.
     */
    @JvmStatic
    fun shouldAddBreenoUsCard(context: Context): Boolean {

        // A disabled feature counts as done: markAddBreenoUsCardDone saves the preference and
        // marks the clock replaced, so later checks also stop early.
        if (AppFeatureUtils.isDisableOtaAddBreenoUsCard) {
            LogUtils.d(TAG, "restore & ota add breeno us card not support!")
            markAddBreenoUsCardDone(context)
            return false
        }

        val isAdded: Boolean = LauncherSharedPrefs.getBoolean(
            context,
            PREF_KEY_BREENO_US_CARD_ADDED,
            false
        )
        // Example: support on, preference false and restore flag true give true. Once
        // markAddBreenoUsCardDone saves the preference, the same call gives false, even during an
        // OTA.
        val shouldAdd = isSupportAddBreenoUsCard() && !isAdded && (isBreenoUsCardFromBackupRestore ||
                LauncherModeManager.isOtaVersionUpdate())
        if (!shouldAdd) {
            LogUtils.d(
                TAG,
                "restore & ota add breeno us card not support, because isAdded: $isAdded" +
                        ", isFromRestore: ${isBreenoUsCardFromBackupRestore}" +
                        ", isFromOta: ${LauncherModeManager.isOtaVersionUpdate()}" +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingContainerCardDisabled: ${AppFeatureUtils.isSeedlingContainerCardDisabled}" +
                        ", currentMode: ${LauncherModeManager.getInstance().curLauncherMode}"
            )
        }
        return shouldAdd
    }

    @JvmStatic
    fun shouldAddSimpleGuidCard(context: Context, launcherMode: OplusLauncherModel): Boolean {
        // All five must hold. Because && stops at the first false, isSimpleGuidCardAdded and the
        // simple mode helper run only when the earlier checks pass.
        val isShow = (
            FeatureOption.sIsSupportCard &&
            shouldAddSimpleGuidCardInLightOS() &&
            !isSimpleGuidCardAdded(context, launcherMode) &&
            LauncherModeManager.getInstance().isInSimpleMode() &&
            LauncherSimpleModeHelper.getInstance()
                .isSimpleModeGuidCardValid(context)
        )
        return isShow
    }

    private fun shouldAddSimpleGuidCardInLightOS(): Boolean {
        // Outside the lite card feature the card is allowed. With the feature on, it is allowed
        // only if SIMPLE_GUILD_CARD_TYPE is in the supported list.
        var shouldAdd = true
        if (LightOsCardFeatureUtil.isLiteCardFeatureEnabled()) {
            shouldAdd =
                LightOsCardFeatureUtil.mLightLowSystemSupportCardList.contains(SIMPLE_GUILD_CARD_TYPE)
        }
        return shouldAdd
    }

    @JvmStatic
    private fun shouldAddQuickFunctionCard(): Boolean {
        // Requires !isLightWeightOS, while shouldAddQuickFunctionWidget requires isLightWeightOS,
        // so the card gate and the widget gate are never true together.
        return !AppFeatureUtils.isDisableOtaAddQuickFunctionCard &&
        FeatureOption.sIsSupportCard &&
            !FeatureOption.isExp && !AppFeatureUtils.isLightWeightOS && !AppFeatureUtils.isFoldScreen() && !AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun shouldAddQuickFunctionWidget(): Boolean {
        // Besides requiring the light weight OS, this excludes isExp, fold screens and tablets,
        // and honours the widget disable switch.
        return !FeatureOption.isExp && !AppFeatureUtils.isDisableAddQuickFunctionWidget && !AppFeatureUtils.isFoldScreen() && !AppFeatureUtils.isTablet() && AppFeatureUtils.isLightWeightOS
    }

    @JvmStatic
    fun isSimpleGuidCardAdded(context: Context, launcherMode: OplusLauncherModel): Boolean {
        // The preference answers first. Failing that, a copy of the model's cards is searched for
        // SIMPLE_GUILD_CARD_TYPE. A match is not written back to preferences, and an exception
        // while copying leaves the result false.
        var isAdded: Boolean = LauncherSharedPrefs.getBoolean(
            context,
            PREF_KEY_SIMPLE_GUID_CARD_ADDED,
            false
        )
        if (isAdded) {
            return true
        }
        try {
            val cards = launcherMode.mBgDataModel.cards.toMutableList()
            cards.firstOrNull {
                it.mCardType == SIMPLE_GUILD_CARD_TYPE
            }?.let {
                LogUtils.d(TAG, "simple guid card has exist : $it")
                isAdded = true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to get cards copy: $e")
        }
        LogUtils.d(TAG, "simple guid card was added : $isAdded")
        return isAdded
    }

    @JvmStatic
    private fun shouldKeepNewCardForBackupAndRestore(): Boolean {
        // Gate for keeping the cards found in the new phone's database: it needs card support and
        // no tablet, and the switch must not be disabled.
        return !AppFeatureUtils.isDisableBRKeepNewCards && FeatureOption.sIsSupportCard && !AppFeatureUtils.isTablet()
    }

    @JvmStatic
    private fun isSupportAddBreenoUsCard(): Boolean {
        // All four must hold, so isExp alone turns it off.
        return !AppFeatureUtils.isDisableOtaAddBreenoUsCard &&
                FeatureOption.sIsSupportCard &&
                !AppFeatureUtils.isSeedlingContainerCardDisabled &&
                !FeatureOption.isExp
    }

    /**
     * mark add breeno us card done if pre installed has breeno us card.
     */
    @JvmStatic
    private fun markAddBreenoUsCardDoneWhenPreinstalled(context: Context) {
        // Acts only while the card is not yet marked done and the mode is not Simple. The database
        // check runs first, for the current mode and then the other non-Simple mode. Only if
        // neither has the card does the default layout check run, and then only for a mode whose
        // database is empty. Any hit calls markAddBreenoUsCardDone.
        val addDone: Boolean = LauncherSharedPrefs.getBoolean(
            context,
            PREF_KEY_BREENO_US_CARD_ADDED,
            false
        )
        if (!addDone) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            if (curMode != LauncherMode.Simple) {
                if (hasMarkAddBreenoUsCardDone(context, curMode, true)) {
                    return
                }
                hasMarkAddBreenoUsCardDone(context, curMode, false)
            }
        }
    }

    /**
     * Set here and cleared again by onRestoreDatabaseEnd.
     */
    @JvmStatic
    fun markAddQuickFunctionCardDone(context: Context) {
        LauncherSharedPrefs.putBoolean(
            context,
            PREF_KEY_QUICK_FUNCTION_CARD_ADDED,
            true
        )
    }

    /**
     * Set here and cleared again by onRestoreDatabaseEnd. getQuickFunctionWidgetForOta skips while
     * it is true.
     */
    @JvmStatic
    fun markAddQuickFunctionWidgetDone(context: Context) {
        LauncherSharedPrefs.putBoolean(
            context,
            PREF_KEY_QUICK_FUNCTION_WIDGET_ADDED,
            true
        )
    }

    /**
     * Fills standardAllCardDbData, drawerAllCardDbData, simpleAllCardDbData, simpleAllWidgetDbData
     * and hasBreenoUsCardInNewPhoneDbMap. onRestoreDatabaseEnd and getExtraAddItems later consume
     * these, so this must run first.
     */
    @JvmStatic
    fun onRestoreDatabaseStart(context: Context) {
        LogUtils.d(TAG, "onRestoreDatabaseStart begin!")
        // Any one of the three features is enough to collect card data for all three modes.
        if (isSupportAddBreenoUsCard() || shouldKeepNewCardForBackupAndRestore() || shouldAddQuickFunctionCard()) {
            generateBreenoUsCardDataForRestore(context)
        } else {
            LogUtils.d(
                TAG,
                "onRestoreDatabaseStart is not supportAddBreenoUsCard, " +
                        ", sIsSupportCard: ${FeatureOption.sIsSupportCard}" +
                        ", isSeedlingContainerCardDisabled: ${AppFeatureUtils.isSeedlingContainerCardDisabled}"
            )
        }

        if (shouldAddQuickFunctionWidget()) {
            generateQuickFuctionWidgetdDataForRestore(context)
        }
        LogUtils.d(TAG, "onRestoreDatabaseStart end!")
    }

    /**
     * Arms the restore flags, clears the three done preferences so the cards can be added again,
     * and resets isClockWidgetReplaced before the clock step.
     */
    @JvmStatic
    fun onRestoreDatabaseEnd(context: Context) {
        LogUtils.d(TAG, "onRestoreDatabaseEnd begin!")
        isWeatherStepCardFromBackupRestore = true
        isBreenoUsCardFromBackupRestore = true
        LauncherSharedPrefs.putBoolean(
            context,
            PREF_KEY_QUICK_FUNCTION_CARD_ADDED,
            false
        )
        LauncherSharedPrefs.putBoolean(
            context,
            PREF_KEY_QUICK_FUNCTION_WIDGET_ADDED,
            false
        )
        LauncherSharedPrefs.putBoolean(
            context,
            PREF_KEY_BREENO_US_CARD_ADDED,
            false
        )
        isClockWidgetReplaced = false

        // The clock step must run before addBreenoUsCardToDbWithoutRebind. That call ends with
        // markAddBreenoUsCardDone, which clears isBreenoUsCardFromBackupRestore and sets
        // isClockWidgetReplaced, and either change would stop the replacement.
        makeSpaceForBreenoUsCardFromClockInDb(
            context,
            isFromOta = false,
            doBothWhenOta = false
        )
        addBreenoUsCardToDbWithoutRebind(
            context,
            isFromOta = false,
            doBothWhenOta = false
        )
        // The card step and the widget step each write to Simple and to the non-current modes.
        // shouldAddQuickFunctionCard and shouldAddQuickFunctionWidget cannot both be true, so at
        // most one of the two steps acts.
        addQuickFunctionCardToDbWithoutRebind(
            context,
            isFromOta = false,
            doBothWhenOta = false
        )
        addQuickFunctionWidgetToDbWithoutRebind(
            context,
            isFromOta = false,
            doBothWhenOta = false
        )
        LogUtils.d(TAG, "onRestoreDatabaseEnd end!")
    }

    @JvmStatic
    fun onOtaPrepareStart(context: Context) {
        LogUtils.d(TAG, "onOtaPrepareStart!")
        // Marking done first when the card is already present makes shouldAddBreenoUsCard false,
        // so the clock step below then skips.
        markAddBreenoUsCardDoneWhenPreinstalled(context)
        // Only the current mode's clock changes here, because doBothWhenOta is false.
        makeSpaceForBreenoUsCardFromClockInDb(
            context,
            isFromOta = true,
            doBothWhenOta = false
        )
    }

    @JvmStatic
    fun onOtaPrepareEnd(context: Context, preferScreenIndexAndExtraIsEmptys: List<Pair<Int, Boolean>>) {
        LogUtils.d(TAG, "onOtaPrepareEnd!")
        // Each pair holds a screen index and a flag. The flag of the pair whose index equals the
        // preferred index decides. With no such pair, isEmpty stays true and nothing is added.
        // Example: for preferred index p and pairs (0, true) and (p, false), isEmpty becomes
        // false.
        var isEmpty = true
        if (preferScreenIndexAndExtraIsEmptys.isNotEmpty()) {
            val preferredScreenIndex = getBreenoUsCardPreferredScreenIndex()
            for (pair in preferScreenIndexAndExtraIsEmptys) {
                val first = pair.first
                if (first != null) {
                    if (preferredScreenIndex == first) {
                        isEmpty = pair.second
                        break
                    }
                }
            }
        }

        // The card then goes into the other non-Simple mode's database or default layout, not into
        // the current mode.
        if (!isEmpty) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            addBreenoUsCardToDbForOtaAnotherMode(context, curMode)
        }
    }

    /**
     * Returns (screen index, items) pairs for the loader to add to the current mode. Outside
     * Simple, the OTA card and the drained restore list are gathered. The items that
     * AddCardUtils.findOutBreenoUsAndDeleteBreenoUs returns from the restore list join the first
     * group, and the restore list itself forms the second. In Simple, the quick function card is
     * built unless the collected Simple rows already hold that card type.
     */
    @JvmStatic
    fun getExtraAddItems(context: Context): MutableList<Pair<Int, MutableList<ItemInfo>?>> {
        LogUtils.d(TAG, "onOtaPrepareEnd!")

        val itemInfoDbList: MutableList<Pair<Int, MutableList<ItemInfo>?>> = mutableListOf()
        val preferredScreenIndex = getBreenoUsCardPreferredScreenIndex()
        val breenoUsCardItems: MutableList<ItemInfo> = mutableListOf()
        val keepNewCardsItems: MutableList<ItemInfo> = mutableListOf()

        if (!LauncherModeManager.getInstance().isInSimpleMode()) {
            breenoUsCardItems.addAll(getBreenoUsCardItemForOta(context))
            val backupNewCardsItems = getCardListItemForBR(context)
            // The cast relies on getCardListItemForBR filling its list with card infos built by
            // buildCardInfoForRestore.
            breenoUsCardItems.addAll(
                AddCardUtils.findOutBreenoUsAndDeleteBreenoUs(
                    backupNewCardsItems as MutableList<LauncherCardInfo>
                )
            )
            keepNewCardsItems.addAll(backupNewCardsItems)

        } else {
            // quick function cards
            if (!hasQuickFunctionCard(simpleAllCardDbData, 201312)) {
                keepNewCardsItems.addAll(getQuickFunctionCardForOta(context))
            }
            LogUtils.d(TAG, "getExtraAddItems keepNewCardsList =$keepNewCardsItems")
        }

        if (breenoUsCardItems.isNotEmpty()) {
            LogUtils.d(TAG, "getExtraAddItems breenoUsCardList.size = ${breenoUsCardItems.size}")
            // Only one card goes to the preferred screen: with three items, subList(0, 1) keeps a
            // view of the first.
            itemInfoDbList.add(
                Pair(
                    preferredScreenIndex,
                    if (breenoUsCardItems.size > 1) breenoUsCardItems.subList(0, 1) else breenoUsCardItems
                )
            )
        }
        if (keepNewCardsItems.isNotEmpty()) {
            LogUtils.d(TAG, "getExtraAddItems keepNewCardsList.size = ${keepNewCardsItems.size}")
            // The kept cards are paired with -1 rather than with the preferred index.
            itemInfoDbList.add(
                Pair(
                    -1,
                    keepNewCardsItems
                )
            )
        }

        LogUtils.d(
            TAG,
            "getExtraAddItems targetMode: ${LauncherModeManager.getInstance().curLauncherMode}. itemInfoDbList = $itemInfoDbList"
        )

        return itemInfoDbList
    }

    /**
     * Launches in the background and returns at once. It does nothing when isLightOSDisableCard is
     * set.
     */
    @JvmStatic
    fun sendTurnOnWifiNotificationIfNeed() {
        if (AppFeatureUtils.isLightOSDisableCard){
            return
        }
        mTurnOnWifiNotificationIfNeedScope.launch {
            // Read on IO, because an empty set is refilled from preferences.
            val failedSetNotEmpty = withContext(Dispatchers.IO) {
                getFailedAddPlaceHolderCardSet().isNotEmpty()
            }
            val isCardConfigListInitFull = CardManager.getInstance().isCardConfigListInitFull()
            val launcher: Launcher? = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
            val isNetworkAvailable = AddCardUtils.isNetworkAvailable(launcher)
            val workSpace = launcher?.workspace
            val hiddenLauncherCards = workSpace?.hiddenLauncherCardInfos
            val mHiddenCardInfoListNotEmpty = (launcher != null
                    && workSpace != null
                    && hiddenLauncherCards != null
                    && hiddenLauncherCards.isNotEmpty())
            val log = buildString {
                append("sendTurnOnWifiNotificationIfNeed ")
                append("isNetworkAvailable:")
                append(isNetworkAvailable)
                append(", isCardConfigListInitFull:")
                append(isCardConfigListInitFull)
                append(", hiddenLauncherCardInfos.isNotEmpty:")
                append(mHiddenCardInfoListNotEmpty)
                append(", getFailedAddPlaceHolderCardSet().isNotEmpty():")
                append(failedSetNotEmpty)

            }
            FileLog.d(TAG, log)
            // The notification is shown on Main only when a Launcher exists, the network is down,
            // the card config is not fully loaded, and some cards are either hidden or failed as
            // placeholders.
            if (launcher != null && !isNetworkAvailable && !isCardConfigListInitFull && (mHiddenCardInfoListNotEmpty || failedSetNotEmpty)) {
                withContext(Dispatchers.Main) {
                    AddCardUtils.showTurnOnWifiNotification(launcher)
                }
            }
        }
    }

    /**
     * Drains the current mode's restore list: each row becomes a card info and the list is
     * cleared, so a second call returns nothing. Cards already in the current mode's database are
     * then removed as duplicates. In Simple mode neither branch runs and the result is empty.
     */
    @JvmStatic
    private fun getCardListItemForBR(context: Context): MutableList<ItemInfo> {
        val itemInfoDbList: MutableList<ItemInfo> = mutableListOf()
        if (isSupportAddBreenoUsCard() || shouldKeepNewCardForBackupAndRestore()) {
            if (standardAllCardDbData.isNotEmpty() || drawerAllCardDbData.isNotEmpty()) {
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                // cards already in the current mode's db, used to drop duplicates
                var addedCardListInRestoreHost: MutableList<LauncherCardInfo> =
                    mutableListOf()
                if (currentMode == LauncherMode.Standard && standardAllCardDbData.isNotEmpty()) {
                    LogUtils.d(
                        TAG,
                        "getCardListItemForBR currentMode = $currentMode, standardAllCardDbData.size = ${standardAllCardDbData.size}"
                    )
                    // Loaded before the new infos are built, so the duplicate check compares
                    // against the mode's database as it stands.
                    addedCardListInRestoreHost = AddCardUtils.loadCardItemsDb(context, currentMode)
                    standardAllCardDbData.forEach {
                        itemInfoDbList.add(
                            AddCardUtils.buildCardInfoForRestore(context, LauncherMode.Standard, it)
                        )
                    }
                    clearStandardAllCardDbData()
                } else if (currentMode == LauncherMode.Drawer && drawerAllCardDbData.isNotEmpty()) {
                    LogUtils.d(
                        TAG,
                        "getCardListItemForBR currentMode = $currentMode, drawerAllCardDbData.size = ${drawerAllCardDbData.size}"
                    )
                    addedCardListInRestoreHost = AddCardUtils.loadCardItemsDb(context, currentMode)
                    drawerAllCardDbData.forEach {
                        itemInfoDbList.add(
                            AddCardUtils.buildCardInfoForRestore(context, LauncherMode.Drawer, it)
                        )
                    }
                    clearDrawerAllCardDbData()
                }
                // The host list is the reference and itemInfoDbList is the list pruned. When no
                // branch ran, both lists are empty.
                AddCardUtils.removeDuplicateCards(
                    addedCardListInRestoreHost,
                    itemInfoDbList as MutableList<LauncherCardInfo>
                )
            }
        }

        return itemInfoDbList
    }

    @JvmStatic
    private fun getBreenoUsCardItemForOta(context: Context): MutableList<ItemInfo> {
        val itemInfoDbList: MutableList<ItemInfo> = mutableListOf()
        val applicationContext = context.applicationContext
        // Runs only when shouldAddBreenoUsCard holds and the mode is not Simple.
        if (shouldAddBreenoUsCard(applicationContext)) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            if (curMode != LauncherMode.Simple) {
                if (isOtaCanAddBreenoUsCard(applicationContext, curMode)) {
                    LogUtils.d(TAG, "$curMode getBreenoUsCardItem when ota!")
                    itemInfoDbList.add(AddCardUtils.buildBreenoUsCardInfoForOta(context, curMode))
                }
                LogUtils.d(TAG, "onOtaPrepareEnd mark add breenoUsCard done when ota!")
                // Marked done even when no card was built (outside an OTA, or when the database
                // already has one), so later calls build nothing.
                markAddBreenoUsCardDone(applicationContext)
            }
        }
        return itemInfoDbList
    }

    @JvmStatic
    private fun getQuickFunctionCardForOta(context: Context): MutableList<ItemInfo> {
        val itemInfoDbList: MutableList<ItemInfo> = mutableListOf()
        val applicationContext = context.applicationContext
        if ( shouldAddQuickFunctionCard() && !LauncherSharedPrefs.getBoolean(
                context,
                PREF_KEY_QUICK_FUNCTION_CARD_ADDED,
                false
            )) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            // Only in Simple mode; the done preference is then saved whether or not a card was
            // built.
            if (curMode == LauncherMode.Simple) {
                if (isOtaCanAddQuickFunctionCard(applicationContext, curMode)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$curMode getQuickFunctionCardForOta when ota!")
                    }
                    itemInfoDbList.add(AddCardUtils.buildQuickFunctionCardInfoForOta(context, curMode))
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onOtaPrepareEnd mark add QuickFunctionCard done when ota!")
                }
                markAddQuickFunctionCardDone(context)
            }else{
                LogUtils.d(TAG, "getQuickFunctionCardForOta mode = $curMode")
            }
        }
        return itemInfoDbList
    }

    @JvmStatic
    private fun getQuickFunctionWidgetForOta(context: Context): MutableList<ItemInfo> {
        val itemInfoDbList: MutableList<ItemInfo> = mutableListOf()
        val applicationContext = context.applicationContext
        // Same pattern as getQuickFunctionCardForOta, for the widget and its own preference.
        if (shouldAddQuickFunctionWidget() && !LauncherSharedPrefs.getBoolean(
                context,
                PREF_KEY_QUICK_FUNCTION_WIDGET_ADDED,
                false
            )) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            if (curMode == LauncherMode.Simple) {
                if (isOtaCanAddQuickFunctionWidget(applicationContext, curMode)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$curMode getQuickFunctionWidgetForOta when ota!")
                    }
                    itemInfoDbList.add(AddCardUtils.buildQuickFunctionWidgetInfoForOta(context, curMode))
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onOtaPrepareEnd mark add QuickFunctionWidget done when ota!")
                }
                markAddQuickFunctionWidgetDone(context)
            }else{
                LogUtils.d(TAG, "getQuickFunctionWidgetForOta mode = $curMode")
            }
        }
        return itemInfoDbList
    }

    @JvmStatic
    private fun addAllCardToDbForRestore(context: Context, targetMode: LauncherMode) {
        // Standard and Drawer: the collected rows become card infos, cards already in that mode's
        // database are removed, and the rest are written through
        // addBreenoUsCardForOtaAndRestoreTarget, which switches mode if needed. The lists are not
        // cleared here.
        if (targetMode == LauncherMode.Standard && standardAllCardDbData.isNotEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "$targetMode addBreenoUsCardToDbForRestore Standard when restore! size: ${standardAllCardDbData.size}"
                )
            }
            val itemInfoList: MutableList<LauncherCardInfo> = mutableListOf()
            standardAllCardDbData.forEach {
                itemInfoList.add(AddCardUtils.buildCardInfoForRestore(context, LauncherMode.Standard, it))
            }
            AddCardUtils.removeDuplicateCards(AddCardUtils.loadCardItemsDb(context, targetMode), itemInfoList)
            addBreenoUsCardForOtaAndRestoreTarget(context, LauncherMode.Standard, false, false, itemInfoList)
        } else if (targetMode == LauncherMode.Drawer && drawerAllCardDbData.isNotEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "$targetMode addBreenoUsCardToDbForRestore when Drawer restore! size: ${drawerAllCardDbData.size}"
                )
            }
            val itemInfoList: MutableList<LauncherCardInfo> = mutableListOf()
            drawerAllCardDbData.forEach {
                itemInfoList.add(AddCardUtils.buildCardInfoForRestore(context, LauncherMode.Drawer, it))
            }
            AddCardUtils.removeDuplicateCards(AddCardUtils.loadCardItemsDb(context, targetMode), itemInfoList)
            addBreenoUsCardForOtaAndRestoreTarget(context, LauncherMode.Drawer, false, false, itemInfoList)
        } else if (targetMode == LauncherMode.Simple) {
            // Simple: the quick function card and widget are built fresh, not taken from the
            // collected rows, and each is added only when the Simple database lacks it.
            val itemInfoList: MutableList<ItemInfo> = mutableListOf()
            val cardInfoListDb = AddCardUtils.loadCardItemsDb(context, targetMode)
            val widgetInfoList: MutableList<LauncherAppWidgetInfo> = mutableListOf()
            val widgetInfoListDb = AddCardUtils.loadWidgetItemsDb(context, targetMode)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "$targetMode addBreenoUsCardToDbForRestore when Simple restore! size: ${simpleAllCardDbData.size}" +
                            "  ,widgetinfolistdb $widgetInfoListDb"
                )
            }
            // Checked against the Simple database loaded just above.
            if (shouldAddQuickFunctionCard() && !hasDbQuickFunctionCard(cardInfoListDb, 201312)) {
                itemInfoList.add(AddCardUtils.buildQuickFunctionCardInfoForOta(context, LauncherMode.Simple))
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addAllCardToDbForRestore---itemInfoList:$itemInfoList")
            }
            addBreenoUsCardForOtaAndRestoreTarget(context, LauncherMode.Simple, false, false, itemInfoList)
            if (!hasDbQuickFunctionWidget(widgetInfoListDb, QUICK_FUNCTION_WIDGET_COMPONENT_NAME) &&
                shouldAddQuickFunctionWidget()
            ) {
                widgetInfoList.add(AddCardUtils.buildQuickFunctionWidgetInfoForOta(context, LauncherMode.Simple))
                addQuickWidgetRestoreTarget(context, LauncherMode.Simple, false, false, widgetInfoList)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "addQuickWidgetRestoreTarget---widgetinfolist:$widgetInfoList")
                }
            }
        }
    }

    @JvmStatic
    private fun addBreenoUsCardToDbForOtaAnotherMode(
        context: Context,
        currentMode: LauncherMode
    ) {
        // When getAnotherModesExceptSimple returns currentMode itself, there is no other mode to
        // fill.
        val anotherMode = AddCardUtils.getAnotherModesExceptSimple(currentMode)
        if (anotherMode != currentMode) {
            addBreenoUsCardToDbForOta(context, anotherMode)
        }
    }

    @JvmStatic
    private fun addBreenoUsCardToDbForOta(
        context: Context,
        targetMode: LauncherMode
    ) {
        val isTargetHasDataInDb = AddCardUtils.hasContentInTargetDb(context, targetMode)
        LogUtils.d(TAG, "addBreenoUsCardToDbForOta is $targetMode has table content: $isTargetHasDataInDb")
        // With isFromOta true the item list is not consulted, so passing null is enough.
        addBreenoUsCardForOtaAndRestoreTarget(context, targetMode, true, isTargetHasDataInDb, null)
    }

    @JvmStatic
    private fun addBreenoUsCardForOtaAndRestoreTarget(
        context: Context,
        targetMode: LauncherMode,
        isFromOta: Boolean,
        isTargetHasDataInDb: Boolean,
        extraItemInfoList: List<ItemInfo>?
    ) {
        // Failures are logged and not propagated, including those rethrown after restoreModeAfter
        // has restored the modes.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode addBreenoUsCardForOtaAndRestoreTarget start!")
                addBreenoUsCardForOtaAndRestore(
                    context,
                    targetMode,
                    isFromOta,
                    isTargetHasDataInDb,
                    extraItemInfoList
                )
                LogUtils.d(TAG, "$targetMode addBreenoUsCardForOtaAndRestoreTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                // Switches to targetMode so the nested add acts on that mode's data, then restores
                // the mode pair, also when the nested add throws.
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                restoreModeAfter(currentMode, lastMode) {
                    LogUtils.d(
                        TAG,
                        "$targetMode addBreenoUsCardForOtaAndRestoreTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                    )
                    addBreenoUsCardForOtaAndRestore(
                        context,
                        targetMode,
                        isFromOta,
                        isTargetHasDataInDb,
                        extraItemInfoList
                    )
                }
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode addBreenoUsCardForOtaAndRestoreTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardForOtaAndRestoreTarget failed e: ${e.message}")
        }
    }

    @JvmStatic
    private fun addQuickWidgetRestoreTarget(
        context: Context,
        targetMode: LauncherMode,
        isFromOta: Boolean,
        isTargetHasDataInDb: Boolean,
        extraItemInfoList: List<LauncherAppWidgetInfo>?
    ) {
        // Widget counterpart of addBreenoUsCardForOtaAndRestoreTarget, with the same mode
        // switching and the same logging of failures.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode addQuickWidgetRestoreTarget start!")
                addQuickWidgetForOtaAndRestore(
                    context,
                    targetMode,
                    isFromOta,
                    isTargetHasDataInDb,
                    extraItemInfoList
                )
                LogUtils.d(TAG, "$targetMode addQuickWidgetRestoreTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                LogUtils.d(
                    TAG,
                    "$targetMode addQuickWidgetRestoreTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                )
                restoreModeAfter(currentMode, lastMode) {
                    addQuickWidgetForOtaAndRestore(
                        context,
                        targetMode,
                        isFromOta,
                        isTargetHasDataInDb,
                        extraItemInfoList
                    )
                }
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode addQuickWidgetRestoreTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode addQuickWidgetRestoreTarget failed e: ${e.message}")
        }
    }

    @JvmStatic
    private fun addBreenoUsCardForOtaAndRestore(
        context: Context,
        targetMode: LauncherMode,
        isFromOta: Boolean,
        isTargetHasDataInDb: Boolean,
        extraItemInfoList: List<ItemInfo>?
    ) {
        // OTA builds its own card and takes the database or the default-layout path according to
        // isTargetHasDataInDb. Restore writes extraItemInfoList instead, and a null list writes
        // nothing.
        if (isFromOta) {
            if (isTargetHasDataInDb) {
                addBreenoUsCardToDb(context, targetMode)
            } else {
                addBreenoUsCardToXml(context, targetMode)
            }
        } else {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardForOtaAndRestore restoreExtraItemInfoList.size = ${extraItemInfoList?.size}")
            extraItemInfoList?.let {
                AddCardUtils.addBreenoUsCardToDbIfNeed(context, targetMode, it as MutableList<LauncherCardInfo>)
            }
        }
    }

    @JvmStatic
    private fun addQuickWidgetForOtaAndRestore(
        context: Context,
        targetMode: LauncherMode,
        isFromOta: Boolean,
        isTargetHasDataInDb: Boolean,
        extraItemInfoList: List<LauncherAppWidgetInfo>?
    ) {
        // Widget counterpart of addBreenoUsCardForOtaAndRestore, writing through
        // addQuickFunctionWidgetToDbIfNeed.
        if (isFromOta) {
            if (isTargetHasDataInDb) {
                addQuickWidgetToDb(context, targetMode)
            } else {
                addQuickWidgetToXml(context, targetMode)
            }
        } else {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardForOtaAndRestore restoreExtraItemInfoList.size = ${extraItemInfoList?.size}")
            extraItemInfoList?.let {
                AddCardUtils.addQuickFunctionWidgetToDbIfNeed(context, targetMode, it as MutableList<LauncherAppWidgetInfo>)
            }
        }
    }

    @JvmStatic
    private fun hasMarkAddBreenoUsCardDone(context: Context, curMode: LauncherMode, checkDb: Boolean): Boolean{
        // checkDb true asks the mode's database. False asks the default layout, and only for a
        // mode whose database is empty. Example: current Standard without the card, Drawer with
        // it, and checkDb true: the second check hits, the card is marked done and true is
        // returned.
        val isDbMarkAddDone = if (checkDb) {
            AddCardUtils.hasBreenoUsCardInDb(context, curMode)
        } else {
            !AddCardUtils.hasContentInTargetDb(context, curMode) &&
                    hasBreenoUsCardXmlDataTarget(context, curMode)
        }
        if (isDbMarkAddDone) {
            LogUtils.d(TAG, "markAddBreenoUsCardDoneWhenPreinstalled, has data in $curMode db: $checkDb")
            markAddBreenoUsCardDone(context)
            return true
        } else {
            val anotherMode = AddCardUtils.getAnotherModesExceptSimple(curMode)
            val isAnotherMarkAddDone = anotherMode != curMode &&
                    if (checkDb) {
                        AddCardUtils.hasBreenoUsCardInDb(context, anotherMode)
                    } else {
                        !AddCardUtils.hasContentInTargetDb(context, anotherMode)
                                && hasBreenoUsCardXmlDataTarget(context, anotherMode)
                    }
            if (isAnotherMarkAddDone) {
                LogUtils.d(TAG, "markAddBreenoUsCardDoneWhenPreinstalled, has data in $anotherMode db: $checkDb")
                markAddBreenoUsCardDone(context)
                return true
            }
        }
        return false
    }

    @JvmStatic
    private fun hasBreenoUsCardXmlDataTarget(context: Context, targetMode: LauncherMode): Boolean {
        // Starts false, so an exception, or a non-current target that hasBreenoUsCardXmlData
        // ignores, answers false. The lambda writes the captured variable.
        var hasBreenoUsCardXmlData = false
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode hasBreenoUsCardXmlDataTarget start!")
                hasBreenoUsCardXmlData = hasBreenoUsCardXmlData(context, targetMode)
                LogUtils.d(TAG, "$targetMode hasBreenoUsCardXmlDataTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                LogUtils.d(
                    TAG,
                    "$targetMode hasBreenoUsCardXmlDataTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                )
                restoreModeAfter(currentMode, lastMode) {
                    hasBreenoUsCardXmlData = hasBreenoUsCardXmlData(context, targetMode)
                }
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode hasBreenoUsCardXmlDataTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode hasBreenoUsCardXmlDataTarget failed e: ${e.message}")
        }
        return hasBreenoUsCardXmlData
    }

    @JvmStatic
    private fun hasBreenoUsCardXmlData(context: Context, targetMode: LauncherMode): Boolean {
        // Loads the default layout into the current mode's database, then answers from that
        // database.
        try {
            // just to judge the BreenoUsCard Xml Data in current mode
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode hasBreenoUsCardXmlData")
                return AddCardUtils.hasBreenoUsCardInDb(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode hasBreenoUsCardXmlData failed e: ${e.message}")
        }
        return false
    }

    @JvmStatic
    private fun addBreenoUsCardToDbWithoutRebind(
        context: Context,
        isFromOta: Boolean,
        doBothWhenOta: Boolean
    ) {
        // Restore can proceed on the keep-new-cards gate alone; OTA needs shouldAddBreenoUsCard.
        if (shouldAddBreenoUsCard(context) || (shouldKeepNewCardForBackupAndRestore() && !isFromOta)) {
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            if (isFromOta) {
                // OTA in Simple mode writes nothing and does not mark the card done.
                if (curMode != LauncherMode.Simple) {
                    addBreenoUsCardToDbForOta(context, curMode)
                    if (doBothWhenOta) {
                        addBreenoUsCardToDbForOtaAnotherMode(context, curMode)
                    }
                    LogUtils.d(TAG, "onOtaPrepareStart mark add breenoUsCard done when ota!")
                    markAddBreenoUsCardDone(context)
                }
            } else {
                // Restore writes only the modes other than the current one; the current mode's
                // rows are left for getCardListItemForBR, which getExtraAddItems calls. When
                // Simple is current, both Standard and Drawer are written.
                when (curMode) {
                    LauncherMode.Standard -> {
                        addAllCardToDbForRestore(context, LauncherMode.Drawer)
                    }

                    LauncherMode.Drawer -> {
                        addAllCardToDbForRestore(context, LauncherMode.Standard)
                    }

                    else -> {
                        addAllCardToDbForRestore(context, LauncherMode.Standard)
                        addAllCardToDbForRestore(context, LauncherMode.Drawer)
                    }
                }
                LogUtils.d(TAG, "onRestoreDatabaseEnd mark add breenoUsCard done when restore!")
                markAddBreenoUsCardDone(context)
            }
        }

    }

    @JvmStatic
    private fun addQuickFunctionCardToDbWithoutRebind(
        context: Context,
        isFromOta: Boolean,
        doBothWhenOta: Boolean
    ) {
        if (shouldAddQuickFunctionCard()) {
            // Simple is written first. Then the non-current Standard or Drawer lists are written
            // the same way as in the restore branch of addBreenoUsCardToDbWithoutRebind.
            addAllCardToDbForRestore(context, LauncherMode.Simple)
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            when (curMode) {
                LauncherMode.Standard -> {
                    addAllCardToDbForRestore(context, LauncherMode.Drawer)
                }

                LauncherMode.Drawer -> {
                    addAllCardToDbForRestore(context, LauncherMode.Standard)
                }

                else -> {
                    addAllCardToDbForRestore(context, LauncherMode.Standard)
                    addAllCardToDbForRestore(context, LauncherMode.Drawer)
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onRestoreDatabaseEnd mark add QuickFunctionCard done when restore!")
            }
            markAddQuickFunctionCardDone(context)
        }
    }

    @JvmStatic
    private fun addQuickFunctionWidgetToDbWithoutRebind(
        context: Context,
        isFromOta: Boolean,
        doBothWhenOta: Boolean
    ) {
        if (shouldAddQuickFunctionWidget()) {
            // Same steps as addQuickFunctionCardToDbWithoutRebind, under the widget gate, followed
            // by saving the widget preference.
            addAllCardToDbForRestore(context, LauncherMode.Simple)
            val curMode = LauncherModeManager.getInstance().curLauncherMode
            LogUtils.i(TAG, "addQuickFunctionWidgetToDbWithoutRebind,currentMode =$curMode")
            when (curMode) {
                LauncherMode.Standard -> {
                    addAllCardToDbForRestore(context, LauncherMode.Drawer)
                }

                LauncherMode.Drawer -> {
                    addAllCardToDbForRestore(context, LauncherMode.Standard)
                }

                else -> {
                    addAllCardToDbForRestore(context, LauncherMode.Standard)
                    addAllCardToDbForRestore(context, LauncherMode.Drawer)
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "addQuickFunctionWidgetToDbWithoutRebind mark add QuickFunctionCard done when restore!")
            }
            markAddQuickFunctionWidgetDone(context)
        }
    }

    @JvmStatic
    fun getBreenoUsCardPreferredScreenIndex(): Int {
        // Returns one of two fixed indexes, chosen by the clock switch. onOtaPrepareEnd and
        // getExtraAddItems both call this, so they agree on the screen.
        return if (AppFeatureUtils.isDisableReplaceClockForBreeno) -1 else -2
    }

    @JvmStatic
    private fun addQuickWidgetToDb(context: Context, targetMode: LauncherMode) {
        // The widget is built and written only during an OTA and only when the database lacks it.
        if (isOtaCanAddQuickFunctionWidget(context, targetMode)) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDb when ota!")
            val breenoUsCardItems: MutableList<LauncherAppWidgetInfo> = mutableListOf()
            breenoUsCardItems.add(AddCardUtils.buildQuickFunctionWidgetInfoForOta(context, targetMode))
            AddCardUtils.addQuickFunctionWidgetToDbIfNeed(context, targetMode, breenoUsCardItems)
        } else {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDb when ota failed, isOtaUpdate: ${LauncherModeManager.isOtaVersionUpdate()}")
        }
    }

    @JvmStatic
    private fun addQuickWidgetToXml(context: Context, targetMode: LauncherMode) {
        // Loads the default layout into the current mode's database, then takes the database path.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode addBreenoUsCardToXml")
                addQuickWidgetToDb(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToXml failed e: ${e.message}")
        }
    }

    @JvmStatic
    private fun addBreenoUsCardToDb(context: Context, targetMode: LauncherMode) {
        // Only during an OTA and only when the mode's database has no such card;
        // addBreenoUsCardToDbIfNeed then writes the single card.
        if (isOtaCanAddBreenoUsCard(context, targetMode)) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDb when ota!")
            val breenoUsCardItems: MutableList<LauncherCardInfo> = mutableListOf()
            breenoUsCardItems.add(AddCardUtils.buildBreenoUsCardInfoForOta(context, targetMode))
            AddCardUtils.addBreenoUsCardToDbIfNeed(context, targetMode, breenoUsCardItems)
        } else {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDb when ota failed, isOtaUpdate: ${LauncherModeManager.isOtaVersionUpdate()}")
        }
    }

    @JvmStatic
    private fun addBreenoUsCardToXml(context: Context, targetMode: LauncherMode) {
        try {
            // Like addQuickWidgetToXml: the default layout is loaded into the current mode's
            // database first, then addBreenoUsCardToDb runs on it.
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode addBreenoUsCardToXml")
                addBreenoUsCardToDb(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToXml failed e: ${e.message}")
        }
    }

    @JvmStatic
    private fun isOtaCanAddBreenoUsCard(context: Context, currentMode: LauncherMode): Boolean {
        // isOtaVersionUpdate is checked first, so the database is not queried outside an OTA.
        return LauncherModeManager.isOtaVersionUpdate() && !AddCardUtils.hasBreenoUsCardInDb(context, currentMode)
    }

    @JvmStatic
    private fun isOtaCanAddQuickFunctionCard(context: Context, currentMode: LauncherMode): Boolean {
        return LauncherModeManager.isOtaVersionUpdate() && !AddCardUtils.hasQuickFunctionCardInDb(context, currentMode)
    }

    @JvmStatic
    fun isOtaCanAddQuickFunctionWidget(context: Context, currentMode: LauncherMode): Boolean {
        return LauncherModeManager.isOtaVersionUpdate() && (!AddCardUtils.hasQuickFunctionWidgetDb(context, currentMode))
    }

    @JvmStatic
    private fun isRestoreCanAddBreenoUsCard(context: Context, currentMode: LauncherMode): Boolean{
        // A mode with no entry counts as false through == true. The entry is written by
        // generateBreenoUsCardDbDataForRestore.
        return isBreenoUsCardFromBackupRestore && !AddCardUtils.hasBreenoUsCardInDb(context, currentMode) && hasBreenoUsCardInNewPhoneDbMap[currentMode] == true
    }

    @JvmStatic
    fun isCardTypeInFailedAddPlaceHolderCardList(cardType: Int): Boolean {
        // May refill the set from preferences, as getFailedAddPlaceHolderCardSet does when the set
        // is empty.
        return getFailedAddPlaceHolderCardSet().contains(cardType)
    }

    @JvmStatic
    fun makeSpaceForBreenoUsCardFromClockInDb(
        context: Context,
        isFromOta: Boolean,
        doBothWhenOta: Boolean
    ) {
        // With the clock switch disabled, the clock is only marked replaced. Otherwise one attempt
        // is made while the card is wanted and the clock is not yet replaced. OTA changes the
        // current non-Simple mode, plus the other one when doBothWhenOta is set. Restore tries
        // Standard and Drawer. isClockWidgetReplaced is set afterwards even when no widget
        // matched.
        if (AppFeatureUtils.isDisableReplaceClockForBreeno) {
            if (isFromOta) {
                LogUtils.d(TAG, "onOtaPrepareStart mark replace clock done when ota, not support!")
            } else {
                LogUtils.d(TAG, "onRestoreDatabaseEnd mark replace clock done when restore, not support!")
            }
            isClockWidgetReplaced = true
        } else {
            if (shouldAddBreenoUsCard(context) && !isClockWidgetReplaced) {
                if (isFromOta) {
                    val curMode = LauncherModeManager.getInstance().curLauncherMode
                    if (curMode != LauncherMode.Simple) {
                        updateClockWidgetInDbForOta(context, curMode)
                        if (doBothWhenOta) {
                            val anotherMode = AddCardUtils.getAnotherModesExceptSimple(curMode)
                            if (anotherMode != curMode) {
                                updateClockWidgetInDbForOta(context, anotherMode)
                            }
                        }
                        LogUtils.d(TAG, "onOtaPrepareStart mark replace clock done when ota!")
                        isClockWidgetReplaced = true
                    }
                } else {
                    updateClockWidgetInDbForRestore(context, LauncherMode.Standard)
                    updateClockWidgetInDbForRestore(context, LauncherMode.Drawer)
                    LogUtils.d(TAG, "onRestoreDatabaseEnd mark replace clock done when restore!")
                    isClockWidgetReplaced = true
                }
            } else {
                LogUtils.d(
                    TAG,
                    "onRestoreDatabaseEnd replace clock failed when restore, isClockWidgetReplaced: $isClockWidgetReplaced"
                )
            }
        }
    }

    @JvmStatic
    private fun updateClockWidgetInDbForRestore(context: Context, targetMode: LauncherMode) {
        if (isRestoreCanAddBreenoUsCard(context, targetMode)) {
            val result = AddCardUtils.updateClockWidgetInDbIfNeed(
                context,
                CLOCK_VERTICAL_WIDGET_COMPONENT_NAME,
                3,
                CLOCK_SINGLE_WIDGET_COMPONENT_NAME,
                1,
                targetMode
            )
            // result.first tells whether a widget was changed. result.second is then passed to
            // LayoutRestoreGuardian together with the same old and new provider and span values.
            if (result.first) {
                LayoutRestoreGuardian.updateBackupDataReplacedClock(
                    result.second,
                    CLOCK_VERTICAL_WIDGET_COMPONENT_NAME,
                    3,
                    CLOCK_SINGLE_WIDGET_COMPONENT_NAME,
                    1,
                    targetMode
                )
            }
            LogUtils.d(TAG, "$targetMode replace clock for add breeno us card in db when restore, ${if (result.first) LOG_SUCCEED else LOG_FAILED}")
        } else {
            LogUtils.d(
                TAG,
                "$targetMode replace clock for add breeno us card in db when restore failed, " +
                        "isBreenoUsCardFromBackupRestore: $isBreenoUsCardFromBackupRestore, " +
                        "hasBreenoUsCardInNewPhoneDbMap: ${hasBreenoUsCardInNewPhoneDbMap[targetMode]}"
            )
        }
    }

    @JvmStatic
    private fun updateClockWidgetInDbForOta(context: Context, targetMode: LauncherMode) {
        val isTargetHasDataInDb = AddCardUtils.hasContentInTargetDb(context, targetMode)
        LogUtils.d(TAG, "updateClockWidgetInDbForOta is $targetMode has table content: $isTargetHasDataInDb")
        // An empty database takes the default layout path, which loads the layout and then runs
        // updateClockWidgetInDb on it.
        if (isTargetHasDataInDb) {
            updateClockWidgetInDb(context, targetMode)
        } else {
            updateClockWidgetInXmlTarget(context, targetMode)
        }
    }

    @JvmStatic
    private fun updateClockWidgetInDb(context: Context, targetMode: LauncherMode) {
        // Same update as the restore path, but gated by isOtaCanAddBreenoUsCard instead of the
        // restore check.
        if (isOtaCanAddBreenoUsCard(context, targetMode)) {
            val result = AddCardUtils.updateClockWidgetInDbIfNeed(
                context,
                CLOCK_VERTICAL_WIDGET_COMPONENT_NAME,
                3,
                CLOCK_SINGLE_WIDGET_COMPONENT_NAME,
                1,
                targetMode
            )
            if (result.first) {
                LayoutRestoreGuardian.updateBackupDataReplacedClock(
                    result.second,
                    CLOCK_VERTICAL_WIDGET_COMPONENT_NAME,
                    3,
                    CLOCK_SINGLE_WIDGET_COMPONENT_NAME,
                    1,
                    targetMode
                )
            }
            LogUtils.d(TAG, "$targetMode replace clock for add breeno us card in db when ota, ${if (result.first) LOG_SUCCEED else LOG_FAILED}")
        } else {
            LogUtils.d(TAG, "$targetMode replace clock for add breeno us card in db when ota failed, isOtaUpdate: ${LauncherModeManager.isOtaVersionUpdate()}")
        }
    }

    @JvmStatic
    fun makeSpaceForBreenoUsCardFromClockInWorkspace(
        context: Context,
        bgDataModel: BgDataModel
    ): ArrayList<LauncherAppWidgetInfo> {
        val result = ArrayList<LauncherAppWidgetInfo>()
        // In-memory counterpart of makeSpaceForBreenoUsCardFromClockInDb, working on the loaded
        // BgDataModel. It returns the changed widget, or an empty list. A non-Simple mode is
        // marked replaced once tried, even when nothing matched.
        if (AppFeatureUtils.isDisableReplaceClockForBreeno) {
            LogUtils.d(TAG, "onOtaPrepareEnd mark replace clock done when ota, not support!")
            isClockWidgetReplaced = true
        } else {
            if (shouldAddBreenoUsCard(context) && !isClockWidgetReplaced) {
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                if (curMode != LauncherMode.Simple) {
                    if (isOtaCanAddBreenoUsCard(context, curMode)) {
                        val info = updateClockWidgetInWorkspaceIfNeed(context, curMode, bgDataModel)
                        info?.let {
                            result.add(it)
                        }
                        LogUtils.d(TAG, "$curMode replace clock for add breeno us card in workspace done when ota, ${if (result.isNotEmpty()) LOG_SUCCEED else LOG_FAILED}")
                    }

                    LogUtils.d(TAG, "onOtaPrepareEnd mark replace clock done when ota!")
                    isClockWidgetReplaced = true
                }
            } else {
                LogUtils.d(TAG, "onOtaPrepareEnd replace clock failed when ota, isClockWidgetReplaced: $isClockWidgetReplaced")
            }
        }
        return result
    }

    @JvmStatic
    private fun updateClockWidgetInWorkspaceIfNeed(
        context: Context,
        targetMode: LauncherMode,
        bgDataModel: BgDataModel
    ): LauncherAppWidgetInfo? {
        // firstOrNull gives null when there are no screens, and then nothing matches.
        val workspaceScreens: IntArray = bgDataModel.mBgDataModelHelper.workspaceScreens
        val firstScreenId: Int? = workspaceScreens.toMutableList().firstOrNull()
        LogUtils.d(TAG, "$targetMode updateClockWidgetInWorkspaceIfNeed firstScreenId: $firstScreenId")
        var updateClockInfo: LauncherAppWidgetInfo? = null
        // Picks the topmost, then leftmost, matching clock. Example: clocks at (cellX 2, cellY 0)
        // and (cellX 0, cellY 1) pick the first, because cellY 0 is smaller. Two clocks at cellY 0
        // pick the one with the smaller cellX.
        bgDataModel.appWidgets.forEach {
            // desktop container
            if (it.container == -100) {
                if (firstScreenId != null && it.screenId == firstScreenId) {
                    // app widget item
                    if (it.itemType == 5) {
                        val componentName: ComponentName? = it.targetComponent
                        componentName?.let { component ->
                            val current = updateClockInfo
                            if (component.flattenToString() == CLOCK_VERTICAL_WIDGET_COMPONENT_NAME &&
                                it.spanY == 3 &&
                                (current == null || it.cellY < current.cellY ||
                                        (it.cellY == current.cellY && it.cellX < current.cellX))
                            ) {
                                updateClockInfo = it
                            }
                        }
                    }
                }
            }
        }

        updateClockInfo?.let {
            // The model object is changed before the database write. When the items table does not
            // exist, the write is skipped and the changed info is still returned.
            it.providerName = ComponentName.unflattenFromString(CLOCK_SINGLE_WIDGET_COMPONENT_NAME)
            it.spanY = 1
            val itemUri = LauncherModeManager.getItemContentUri(context, targetMode)
            if (OplusLauncherDbUtils.isTableExist(context, itemUri)) {
                val isUpdateClockInfoSuccess = AddCardUtils.updateClockInfoInDb(
                    context,
                    targetMode,
                    itemUri,
                    it.id,
                    it.providerName.flattenToString(),
                    it.spanY,
                    CLOCK_VERTICAL_WIDGET_COMPONENT_NAME,
                    it.spanX,
                    it.cellX,
                    it.cellY
                )
                // A failed write makes the method return null, so no widget is reported.
                if (!isUpdateClockInfoSuccess) {
                    updateClockInfo = null
                }
            }
        }
        return updateClockInfo
    }

    @JvmStatic
    private fun updateClockWidgetInXmlTarget(context: Context, targetMode: LauncherMode) {
        // Same mode switching as generateBreenoUsCardXmlDataTarget, around updateClockWidgetInXml.
        try {
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                LogUtils.d(TAG, "$targetMode updateClockWidgetInXmlTarget start!")
                updateClockWidgetInXml(context, targetMode)
                LogUtils.d(TAG, "$targetMode updateClockWidgetInXmlTarget end!")
            } else {
                var lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val currentMode = LauncherModeManager.getInstance().curLauncherMode
                LauncherModeManager.getInstance().setCurLauncherMode(targetMode, false, false)
                LogUtils.d(
                    TAG,
                    "$targetMode updateClockWidgetInXmlTarget start! lastLauncherMode = $lastMode, curLauncherMode = $currentMode"
                )
                restoreModeAfter(currentMode, lastMode) {
                    updateClockWidgetInXml(context, targetMode)
                }
                lastMode = LauncherModeManager.getInstance().lastLauncherMode
                val curMode = LauncherModeManager.getInstance().curLauncherMode
                LogUtils.d(
                    TAG,
                    "$targetMode updateClockWidgetInXmlTarget end! lastLauncherMode = $lastMode, curLauncherMode = $curMode"
                )
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode updateClockWidgetInXmlTarget failed e: ${e.message}")
        }
    }

    @JvmStatic
    private fun updateClockWidgetInXml(context: Context, targetMode: LauncherMode) {
        try {
            // just to update the clock widget Xml Data in current mode
            if (targetMode == LauncherModeManager.getInstance().curLauncherMode) {
                // Loads the default layout into the current mode's database, then applies the
                // database update to it.
                AddCardUtils.loadDefaultFavorites(context, targetMode)
                LogUtils.d(TAG, "$targetMode updateClockWidgetInXml")
                updateClockWidgetInDb(context, targetMode)
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "$targetMode updateClockWidgetInXml failed e: ${e.message}")
        }
    }

    @JvmStatic
    fun getWeatherStepCardResId(context: Context, db: SQLiteDatabase): Int {
        // Returns 0 when any card row exists. Otherwise the resource follows the column count: 5
        // and 4 each pick their own resource, and any other count, such as 6 or 3, picks the x3
        // one.
        return if (hasNoCardInWorkspace(db)) {
            when (LauncherAppState.getIDP(context).numColumns) {
                5 -> R.xml.cards_to_add_x5
                4 -> R.xml.cards_to_add_x4
                else -> R.xml.cards_to_add_x3
            }
        } else {
            0
        }
    }

    @JvmStatic
    private fun hasNoCardInWorkspace(db: SQLiteDatabase): Boolean {
        // Uses the current mode's table, not a mode passed in. The result is true when no row
        // matches the fixed itemType selection.
        val itemTableName = LauncherModeManager.getInstance().itemTableName
        val itemIds: IntArray = LauncherDbUtils.queryIntArray(
            false,
            db,
            itemTableName, /* table name */
            "appWidgetId", /* column */
            "itemType=100", /* selection */
            null /* selection args */,
            null /* order by */
        )
        return itemIds.isEmpty()
    }

    /**
     * Failed card types are saved in sp and loaded back into memory after a restart.
     */
    @JvmStatic
    fun getFailedAddPlaceHolderCardDistinctCardTypesFromSp(): HashSet<Int> {
        // A null or empty string gives an empty set, and items that do not parse are dropped.
        // Example: "12, x,40" gives {12, 40}.
        val enableOTAExcep: String? = LauncherSharedPrefs.getString(
            LauncherApplication.getAppContext(),
            PREF_KEY_FAILED_ADD_CARD_DISTINCT_CARD_TYPES, ""
        )
        return enableOTAExcep?.takeIf { it.isNotEmpty() }?.split(',')?.mapNotNull {
            it.trim().toIntOrNull()
        }?.toHashSet() ?: hashSetOf()
    }

    /**
     * Saves failed card types so they survive a restart.
     */
    @JvmStatic
    fun putFailedAddPlaceHolderCardDistinctCardTypesToSp(cardTypes:Set<Int>){
         // Order follows the set's iteration, and an empty set is saved as an empty string.
         LauncherSharedPrefs.putString(
             LauncherApplication.getAppContext(),
             PREF_KEY_FAILED_ADD_CARD_DISTINCT_CARD_TYPES, cardTypes.joinToString(",") { it.toString() }
         )
    }

    /**
     * Returns failedAddPlaceHolderCardSet, filling it from sp when empty.
     */
    @JvmStatic
    fun getFailedAddPlaceHolderCardSet(): MutableSet<Int> {
        // synchronizedSet uses itself as its lock, so this block also holds off its add calls. An
        // empty set is refilled with the saved types that CardManager still reports as
        // unavailable. If every saved type is now available, the set stays empty and the
        // preference is read again on the next call. The live set is returned, not a copy.
        synchronized(failedAddPlaceHolderCardSet) {
            if (failedAddPlaceHolderCardSet.isEmpty()) {
                val distinctSp: HashSet<Int> = getFailedAddPlaceHolderCardDistinctCardTypesFromSp()
                distinctSp
                    .filter {
                        // only card types that are not available yet
                        !CardManager.getInstance().isCardAvailable(it)
                    }.forEach {
                        addToFailedAddPlaceHolderCardSet(it)
                    }
            }
        }
        return failedAddPlaceHolderCardSet
    }

    @JvmStatic
    fun refreshFailedAddPlaceHolderCardSet() {
        // Monitors are reentrant, so the nested synchronized block in
        // getFailedAddPlaceHolderCardSet takes the same lock again without blocking.
        synchronized(failedAddPlaceHolderCardSet) {
            failedAddPlaceHolderCardSet.clear()
            getFailedAddPlaceHolderCardSet()
        }
    }

    @JvmStatic
    private fun hasQuickFunctionCard(
        allCardDbData: List<DatabaseItemInfo>,
        cardType: Int
    ): Boolean {
        // Linear scan that stops at the first match; an empty list gives false.
        allCardDbData.forEach {
            if(it.mCardType == cardType) return true
        }
        return false
    }

    @JvmStatic
    private fun hasDbQuickFunctionCard(allCardDbData: List<LauncherCardInfo>?, cardType: Int): Boolean {
        // A null list counts as having no such card.
        return allCardDbData?.any{
            it.mCardType == cardType
        } ?: false
    }

    @JvmStatic
    private fun hasDbQuickFunctionWidget(allWidgetDbData: List<LauncherAppWidgetInfo>?, providerclassname: String): Boolean {
        // A widget with a null providerName gives a null string and so never matches.
        return allWidgetDbData?.any{
            val providerName =  it.providerName?.flattenToString()
            if (providerName == providerclassname) {
                return@any true
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hasDbQuickFunctionWidget:    providerclassname !=providerName ")
            }
            return@any false;
        } ?: false
    }

    @JvmStatic
    private fun hasQuickFunctionWidget(
        allWidgetDbData: List<DatabaseItemInfo>,
        widgetProvider: String
    ): Boolean {
        // Rows with a null or empty provider are skipped.
        allWidgetDbData.forEach {
            var mAppWidgetProvider = it.mAppWidgetProvider
            if(mAppWidgetProvider.isNullOrEmpty()) return@forEach

            if(mAppWidgetProvider == widgetProvider){
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun buildSimpleGuidCardInfo(): MutableList<Pair<ItemInfo, Any>> {
        // Each call allocates a fresh card id from CardManager for a 2 by 2 card with the same
        // minimum span, and returns it as a one-item list.
        val extraAddItems = mutableListOf<Pair<ItemInfo, Any>>()
        val cardInfo = LauncherCardInfo()
        cardInfo.mCardType = SIMPLE_GUILD_CARD_TYPE
        cardInfo.mCardId = CardManager.getInstance().allocateCardId(cardInfo.mCardType)
        cardInfo.mProviderName = ComponentName.unflattenFromString(SIMPLE_GUILD_CARD_COMPONENT_NAME);
        cardInfo.setSpanXY(2, 2);
        cardInfo.minSpanX = 2
        cardInfo.minSpanY = 2
        extraAddItems.add(Pair(cardInfo, Any()))
        return extraAddItems
    }

    /**
     * clear the standard mode cards collected for restore.
     */
    @JvmStatic
    private fun clearStandardAllCardDbData() {
        standardAllCardDbData.clear()
    }

    @JvmStatic
    private fun clearDrawerAllCardDbData() {
        drawerAllCardDbData.clear()
    }

    @JvmStatic
    private fun clearSimpleAllCardDbData() {
        simpleAllCardDbData.clear()
    }

    @JvmStatic
    private fun clearSimpleAllWidgetDbData() {
        simpleAllWidgetDbData.clear()
    }

    /**
     * Clears both Simple lists and the lists of the modes that are not current. The current mode's
     * list is kept for getCardListItemForBR.
     */
    @JvmStatic
    fun clearStandardAOrDrawerAllCardDbData() {
        clearSimpleAllCardDbData()
        clearSimpleAllWidgetDbData()
        val curMode = LauncherModeManager.getInstance().curLauncherMode
        when (curMode) {
            LauncherMode.Standard -> {
                clearDrawerAllCardDbData()
            }

            LauncherMode.Drawer -> {
                clearStandardAllCardDbData()
            }

            else -> {
                clearDrawerAllCardDbData()
                clearStandardAllCardDbData()
            }
        }
    }

    /**
     * Returns the live map, so callers see later additions and clears.
     */
    @JvmStatic
    fun getFailedAddCardMap(): ConcurrentHashMap<LauncherMode, CopyOnWriteArrayList<LauncherCardInfo>> = failedAddCardMap

    @JvmStatic
    private fun addFailedCardToHiddenCardList(launcherMode: LauncherMode) {
        // Without an activity or a workspace nothing is moved, yet the mode's failed list is still
        // cleared at the end, so those cards are dropped.
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher != null && launcher.workspace != null) {
            val workspace = launcher.workspace
            val list_copy = workspace.hiddenLauncherCardInfos.get(launcherMode)
            FileLog.d(TAG, "addFailedCardToHiddenCardList: $launcherMode remove duplicate before size:" + list_copy?.size + ", List:" + list_copy)
            // Removes from the hidden list the cards that duplicate a failed one, then adds every
            // failed card, so each appears once.
            list_copy?.let { AddCardUtils.removeDuplicateCards(failedAddCardMap.get(launcherMode), it) }
            FileLog.d(TAG, "addFailedCardToHiddenCardList: $launcherMode remove duplicate after size:" + list_copy?.size + ", List:" + list_copy)
            failedAddCardMap.get(launcherMode)?.forEach {
                workspace.addCardInfoToHiddenLauncherCards(launcherMode, it)
            }
            val list_after = workspace.hiddenLauncherCardInfos.get(launcherMode)
            FileLog.d(TAG, "addFailedCardToHiddenCardList: $launcherMode add failedAdd after size:" + list_after?.size + ", List:" + list_after)
        }
        failedAddCardMap.get(launcherMode)?.clear()
    }

    @JvmStatic
    fun addFailedCardToHiddenCardListOtherMode() {
        val curMode = LauncherModeManager.getInstance().curLauncherMode
        // Handles every mode except the current one.
        LauncherMode.entries.forEach {
            if (it == curMode) return@forEach
            val list = failedAddCardMap.get(it)
            FileLog.d(TAG, "addFailedCardToHiddenCardListOtherMode: $it failedAddCardMap.size:" + list?.size + ", List=" + list)
            addFailedCardToHiddenCardList(it)
        }
    }

    @JvmStatic
    fun addFailedCardToHiddenCardListCurMode() {
        // Same as addFailedCardToHiddenCardListOtherMode, but for the current mode only.
        val curMode = LauncherModeManager.getInstance().curLauncherMode
        val list = failedAddCardMap.get(curMode)
        FileLog.d(TAG, "addFailedCardToHiddenCardListCurMode: $curMode failedAddCardMap.size:" + list?.size + ", List=" + list)
        addFailedCardToHiddenCardList(curMode)
    }

    @JvmStatic
    fun addToFailedAddCardMap(launcherMode: LauncherMode, cardInfo: LauncherCardInfo?) {
        // Null is ignored. Adding a card equal to one already in the mode's list leaves the list
        // unchanged, and the first card for a mode creates its list.
        if (cardInfo == null) return
        if (failedAddCardMap.get(launcherMode) != null) {
            failedAddCardMap.get(launcherMode)?.let { if (!it.contains(cardInfo)) it.add(cardInfo) }
        } else {
            val list = CopyOnWriteArrayList<LauncherCardInfo>()
            list.add(cardInfo)
            failedAddCardMap.put(launcherMode, list)
        }
    }

    @JvmStatic
    fun addToFailedAddPlaceHolderCardSet(cardType: Int?) {
        // Null is logged and ignored; otherwise the set absorbs duplicate types.
        if (cardType == null) {
            LogUtils.e(TAG, "addToFailedAddPlaceHolderCardSet: cardType is null, ignored. Caller should ensure LauncherCardInfo.mCardType is valid.")
            return
        }
        failedAddPlaceHolderCardSet.add(cardType)
    }

    @JvmStatic
    fun saveFailedAddPlaceHolderCardDistinctCardTypesToSp() {
        // Copies the set under its lock, so the saved string matches one consistent state.
        synchronized(failedAddPlaceHolderCardSet) {
            failedAddPlaceHolderCardSet.forEach {
                FileLog.d(TAG, "saveFailedAddCardDistinctCardTypesToSp distinctByCardType -- cardType:" + it)
            }
            putFailedAddPlaceHolderCardDistinctCardTypesToSp(failedAddPlaceHolderCardSet.toSet())
        }
    }

    /**
     * true if the card is not available but the card permission is allowed.
     */
    @JvmStatic
    private fun isUnavailableButHavePermissionCrad(cardType: Int, targetMode: LauncherMode): Boolean {
        // Example: an unavailable type with permission allowed gives true, and the callers'
        // removeAll drops that row. An available type, or permission not allowed, keeps it.
        val isCardAvailable = CardManager.getInstance().isCardAvailable(cardType)
        val isPermissionAllowed = CardPermissionManager.getInstance().isPermissionAllowed()
        LogUtils.d(
            TAG,
            "isUnavailableButHavePermissionCrad. targetMode = $targetMode. cardType = $cardType. isCardAvailable = $isCardAvailable. isPermissionAllowed = $isPermissionAllowed"
        )
        return !isCardAvailable && isPermissionAllowed
    }

}
