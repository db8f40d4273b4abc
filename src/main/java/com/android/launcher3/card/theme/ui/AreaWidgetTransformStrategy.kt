/*
 * Replaces a card or app widget on the launcher workspace with another card or widget, following a
 * JSON request, and reports the outcome through a content provider call.
 * replaceLauncherCardOrWidget parses the request and finds the source view, looking inside stack
 * groups at their visible item. It guards that view with a transforming_state tag and derives a
 * key for the target. selectStrategyAndStartTransform then picks a card or widget wrapper from the
 * "src#target" type pair, builds the target info and runs the transform. The completion callback
 * shows a toast on failure and sends the result on Dispatchers.IO through
 * transferReplaceResultToThemeStore; jumpToThemeStore separately opens the store activity.
 */
package com.android.launcher3.card.theme.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.annotation.WorkerThread
import androidx.fragment.app.ErrorAndDebugLog
import androidx.recyclerview.widget.TwoValueLineStarter
import androidx.transition.JoinLineAndLog
import com.android.common.config.ConfigLogUtils
import com.android.common.debug.DebugLog2
import com.android.common.util.CallerLogger
import com.android.common.util.ToastUtils
import com.android.launcher.backup.statistics.ResultLogger
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.theme.data.ActionResult
import com.android.launcher3.card.theme.data.ExtraDataForStartThemeStore
import com.android.launcher3.card.theme.data.ReplaceAction
import com.android.launcher3.card.theme.data.ResultCode
import com.android.launcher3.card.theme.data.TargetDescription
import com.android.launcher3.card.theme.data.TransFromRequest
import com.android.launcher3.card.theme.data.TransformResponse
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.view.StackGroupView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.manager.domain.CardManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds no per-request state of its own; the only shared state is the transforming_state tag kept
 * on the source view.
 */
class AreaWidgetTransformStrategy {
    companion object {
        private const val TAG = "AreaWidgetReplaceStrategy"
    }

    /**
     * Find the view in workspace that matches the source of the given replace actions.
     *
     * This code is basically to find view directly but has additional
     * support to loop into Stackview.
     */
    private fun findItemByReplaceActions (
        context: Context, replaceActions: List<ReplaceAction>
    ): View? {
        // Yields null when the context has no launcher or the launcher has no workspace.
        return com.android.launcher.Launcher.getLauncherOrNull(context)?.workspace?.run {
            // Set on each match, so a later matching description overwrites an earlier one;
            // callers pass exactly one action, so only one source is searched.
            var originItem: View? = null
            replaceActions.asSequence().map {
                it.src
            }.forEach {  description ->
                mapOverItems({ originInfo: ItemInfo, originItemView: View ->
                    val info = originInfo.let { it ->
                        val stackInfo = it as? StackInfo
                        // A stack group is compared by its visible item, so the card shown on top
                        // of a stack can be the one replaced.
                        stackInfo?.visibleItemInfoInGroup ?: it
                    }
                    val view = originItemView.let {
                        val stackView = it as? StackGroupView
                        // The matching view is the visible child view, not the stack container, so
                        // the transform acts on what the user sees.
                        stackView?.visibleItemViewInGroup ?: it
                    }
                    // A false result marks the item as no match; true is returned only after
                    // originItem has been set.
                    if (info.id != description.itemInfoId) {
                        return@mapOverItems false
                    }
                    // double check
                    when (description.type) {
                        "card" -> {
                            if (info is LauncherCardInfo) {
                                if (info.mCardType == description.cardType) {
                                    originItem = view
                                } else {
                                    return@mapOverItems false
                                }
                            } else {
                                return@mapOverItems false
                            }
                        }
                        "appwidget" -> {
                            if (info is LauncherAppWidgetInfo) {
                                val componentName = info.providerName
                                // The provider is compared as "package/class", e.g. package
                                // "com.a" and class "com.a.W" give "com.a/com.a.W", against
                                // description.providerName.
                                if (!TextUtils.equals(
                                        JoinLineAndLog.join(
                                            componentName.packageName, "/", componentName.className
                                        ), description.providerName
                                    )
                                ) return@mapOverItems false
                                originItem = view;
                            } else {
                                return@mapOverItems false
                            }
                        }
                        else -> return@mapOverItems false
                    }
                    return@mapOverItems true
                })
            }
            originItem
        }
    }

    /**
     * Builds the "package;component" key info of the widget configured for the given card type.
     */
    private fun getWidgetKeyInfo(cardType: String?): String? {
        val configInfo = CardManager.getInstance().run {
            getCardConfigInfo(cardType?.toIntOrNull() ?: 0)
        }
        return configInfo?.run {
            JoinLineAndLog.join(packageName, ";", componentName)
        }
    }
    /**
     * Runs the lookup on the model executor. The origin view's tag must be an ItemInfo, or the
     * cast throws. hasProviderName selects the lookup by provider name; otherwise the key is
     * passed to the widget-id lookup.
     */
    private suspend fun prepareWidgetInfoWithInvalidLocation(
        hasProviderName: Boolean,
        keyInfo: String,
        originView: View
    ): LauncherAppWidgetInfo? {
        return withContext(OplusExecutors.MODEL_EXECUTOR.asCoroutineDispatcher()) {
            val tag: Any? = originView.tag
            tag as ItemInfo
            val context = originView.context
            if(hasProviderName) {
                ThemeCardUtils.getAppWidgetInfoByProviderName(keyInfo, tag, context)
            } else {
                ThemeCardUtils.getAppWidgetInfoByWidgetId(keyInfo, tag, context)
            }
        }
    }

    /**
     * Makes a blocking provider call, so both callers wrap it in withContext(Dispatchers.IO).
     */
    @WorkerThread
    internal fun transferReplaceResultToThemeStore(
        requestId: Int,
        actionResult: ActionResult,
        context: Context,
        cardName: String,
        originItemId: Int,
        themeInfo: String?,
        oldCardName: String,
        result: Int,
        targetItemId: Int
    ) {
        try {
            // With HTML escaping disabled, characters such as '<', '>' and '=' in the payload stay
            // literal in the JSON instead of becoming unicode escapes.
            val gson = GsonBuilder().disableHtmlEscaping().create()
            val args = gson.toJson(TransformResponse(requestId, listOf(actionResult)))
            com.oplus.basecommon.log.LogUtils.d(
                TAG,
                "transferReplaceResultToThemeStore arg:$args"
            )

            val extras = Bundle()
            com.oplus.basecommon.log.LogUtils.d(TAG, "transferReplaceResultToThemeStore: cardName=$cardName")
            extras.putString("cardName", cardName)
            extras.putInt("oldItemInfoId", originItemId)
            // forThemeInfo is added only when non-null; the not-found path passes "", so the key
            // is present but empty.
            themeInfo?.let {
                extras.putString("forThemeInfo", themeInfo)
            }
            extras.putString("oldCardName", oldCardName)
            extras.putInt("itemInfoId", targetItemId)
            extras.putInt("result", result)

            Log.d(TAG,"transferReplaceResultToThemeStore: bundle=${extras}")
            val resolver = context.contentResolver
            // The "partner_theme" authority is tried first and "partner_theme.basic" only when the
            // first cannot be acquired. If neither is available, nothing is sent and nothing is
            // logged. use closes the client after the call.
            var client = resolver.acquireUnstableContentProviderClient("partner_theme")
            if (client != null) {
                client.use { cli ->
                    com.oplus.basecommon.log.LogUtils.d(TAG, "transferReplaceResultToThemeStore authority: partner_theme")
                    cli.call("onCardSwitchResult", args, extras)
                }
            } else {
                client = resolver.acquireUnstableContentProviderClient("partner_theme.basic")
                if (client != null) {
                    client.use { cli ->
                        com.oplus.basecommon.log.LogUtils.d(TAG, "transferReplaceResultToThemeStore authority: partner_theme.basic")
                        cli.call("onCardSwitchResult", args, extras)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorAndDebugLog.logError("transferReplaceResultToThemeStore:", TAG, e)
        }
    }

    /**
     * The extra travels as a JSON string. FLAG_ACTIVITY_NEW_TASK allows starting from a
     * non-activity context.
     */
    fun jumpToThemeStore(
        context: Context,
        extra : ExtraDataForStartThemeStore
    ) {
        val intent = Intent("com.oplus.themestore.action.widgetcard_switch").run {
            putExtra("extra_data_for_start_theme_store", Gson().toJson(extra))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val runCatching = runCatching {
            intent.setPackage("com.heytap.themestore")
            com.oplus.basecommon.log.LogUtils.d(TAG, "jumpToThemeStore, extra: $extra")
            context.startActivity(intent)
        }
        // Any failure of the first start, such as no activity in that package, triggers one retry
        // with the second package. A second failure is only logged.
        runCatching.onFailure {
            runCatching {
                intent.setPackage("com.oplus.themestore")
                com.oplus.basecommon.log.LogUtils.d(TAG, "jumpToThemeStore, extra: $extra")
                context.startActivity(intent)
            }.onFailure {
                DebugLog2.log("jumpToThemeStore failed, e: ", TAG, it)
            }
        }
    }

    /**
     * Returns null when no config exists for cardType. initSpans runs before the info is built
     * from the config, and the theme flag is only ever set to true here, never cleared.
     */
    fun prepareCardInfoWithInvalidLocation(cardType: Int): LauncherCardInfo? {
        ConfigLogUtils.log(cardType, "tryAddCardByStore, cardType = ", TAG)
        val configInfo = CardManager.getInstance().getCardConfigInfo(cardType)
        if (configInfo == null) {
            ConfigLogUtils.log(cardType, "tryAddCardByStore failed, cardType = ", TAG)
            return null
        }
        configInfo.initSpans()
        return LauncherCardInfo.newFromCardConfigInfo(configInfo).apply {
            if (configInfo.isThemeCard) {
                isThemeCard = true
            }
        }
    }

    private suspend fun selectStrategyAndStartTransform(
        hasProviderName: Boolean,
        originView: IAreaWidget,
        srcType: String,
        targetDescription: TargetDescription,
        keyInfo: String,
        onFinished: (suspend (ResultCode) -> Unit)?
    ) {
        // Both types are lowercased before joining, e.g. src "Card" and target "AppWidget" give
        // "card#appwidget", which selects the widget wrapper.
        val src = srcType.lowercase(Locale.getDefault())
        val target = targetDescription.type.lowercase(Locale.getDefault())
        val key = JoinLineAndLog.join(src, "#", target)
        var targetInfo: ItemInfo? = null
        val strategy: AreaWidgetTransformBaseWrapper? = when(key) {
            "card#card", "appwidget#card" -> {
                // keyInfo must parse as an Int, or toInt throws. That exception reaches the catch
                // in replaceLauncherCardOrWidget, and no result is reported. A missing config
                // leaves targetInfo null.
                prepareCardInfoWithInvalidLocation(keyInfo.toInt())?.let { info: LauncherCardInfo ->
                    targetInfo = info
                    // Editable only when the request sends exactly 1; any other value, including
                    // 0, makes the card non-editable.
                    info.isEditable = (targetDescription.editable == 1)
                    info.title = targetDescription.title
                }
                TransformToCardWrapper()
            }
            "card#appwidget", "appwidget#appwidget" -> {
                // The cast requires the IAreaWidget to be a View; replaceLauncherCardOrWidget only
                // passes views that it has checked are IAreaWidget.
                targetInfo = prepareWidgetInfoWithInvalidLocation(hasProviderName, keyInfo, originView as View)
                TransformToWidgetWrapper()
            }
            else -> {
                null
            }
        }
        // When either the strategy or the target info is missing, onFinished still receives
        // WidgetCreatedFail, so the caller can report the failure.
        if(strategy != null && targetInfo != null) {
            strategy.invokeTransformAction(originView, targetInfo as ItemInfo, true, targetDescription, onFinished)
        } else {
            onFinished?.invoke(ResultCode.WidgetCreatedFail("can not find transform strategy or targetInfo, $strategy, $targetInfo"))
        }
    }

    /**
     * Transforms one source item per call and reports the result through the onFinished callback.
     */
    suspend fun replaceLauncherCardOrWidget(
        arg: String?,
        context: Context
    ) {
        var request: TransFromRequest? = null
        var originView: View? = null
        try {
            val gson = Gson()
            request = gson.fromJson<TransFromRequest>(arg, TransFromRequest::class.java)
            val replaceActions = request.replaceActions
            // Exactly one action is accepted. Zero or several actions return without a toast or a
            // provider report.
            if (replaceActions.size != 1) {
                com.oplus.basecommon.log.LogUtils.d(
                    TAG,
                    "replaceLauncherCardOrWidget, multi request actions is not support"
                )
                return
            }
            originView = findItemByReplaceActions(context, replaceActions)
            com.oplus.basecommon.log.LogUtils.d(
                TAG,
                "replaceLauncherCardOrWidget originView: $originView request: $request"
            )
            // When no source view is found, the failure is reported with empty card names, origin
            // id 0 and target id -1.
            if (originView == null) {
                val resultCode =
                    ResultCode.WidgetCreatedFail("replaceLauncherCardOrWidget failed for originView is null")
                com.oplus.basecommon.log.LogUtils.d(
                    TAG,
                    resultCode.reason
                )
                ToastUtils.toastSingle(context, R.string.area_widget_replace_failed)
                withContext(Dispatchers.IO) {
                    transferReplaceResultToThemeStore(
                        requestId = request.requestId,
                        ActionResult(resultCode.code),
                        context,
                        "",
                        0,
                        "",
                        "",
                        resultCode.code,
                        -1
                    )
                }
                return
            }
            // A true tag means a transform of this view is still in progress, so a repeated
            // request for the same source is dropped without a report.
            val xTag = originView.getTag(R.id.transforming_state)
            if (xTag != null && xTag is Boolean) {
                val isTransforming = xTag
                if (isTransforming) {
                    com.oplus.basecommon.log.LogUtils.d(
                        TAG,
                        "replaceLauncherCardOrWidget Repeat for same src"
                    )
                    return
                }
            }
            originView.setTag(R.id.transforming_state, true)
            if (originView is IAreaWidget) {
                val replaceAction = replaceActions[0]
                val target = replaceAction.target
                var hasProviderName = false
                // For an appwidget target, the request's providerName is used when present and
                // sets hasProviderName. Otherwise the "package;component" key is derived from
                // cardType. A card target uses cardType as is.
                val targetKeyInfo: String? = if (target.type == "appwidget") {
                    target.providerName?.let {
                        hasProviderName = true
                        return@let it
                    }?.let {
                        it
                    } ?: getWidgetKeyInfo(target.cardType)
                } else if (target.type == "card") {
                    target.cardType
                } else {
                    null
                }
                // A null key, from an unknown target type or a missing config, starts no transform
                // and sends no report; the tag is still reset in finally.
                if(targetKeyInfo != null) {
                    com.oplus.basecommon.log.LogUtils.d(TAG, "replaceLauncherCardOrWidget replace src: ${originView}, keyinfo: $targetKeyInfo")
                    selectStrategyAndStartTransform(hasProviderName, originView, replaceAction.src.type, target, targetKeyInfo) { code ->
                        CallerLogger.log(
                            code.reason,
                            TAG,
                            TwoValueLineStarter.startLine(
                                request.requestId,
                                code.code,
                                "replaceLauncherCardOrWidget replace request ",
                                " result: ",
                                ", reason: "
                            )
                        )
                        // A toast appears only on failure, but the result goes to the provider for
                        // every code.
                        if(code !is ResultCode.SUCCESS) {
                            ToastUtils.toastSingle(context, R.string.area_widget_replace_failed)
                        }
                        withContext(Dispatchers.IO) {
                            transferReplaceResultToThemeStore(
                                requestId = request.requestId,
                                actionResult = ActionResult(code.code,code.targetItemId, code.targetProviderName),
                                context = context,
                                cardName = code.cardName,
                                originItemId = code.originItemInfoId,
                                themeInfo = code.themeInfo,
                                oldCardName = code.oldCardName,
                                result = code.code,
                                targetItemId = code.targetItemInfoId
                            )
                        }
                    }
                }
            }
            // save the caller view set transform false later
            delay(700)
        } catch (e: Exception) {
            // Parse errors and any other exception are only logged. No result reaches the provider
            // on this path.
            com.oplus.basecommon.log.LogUtils.d(TAG, "replaceLauncherCardOrWidget request Parse failed: $e")
        } finally {
            // request is still null if parsing failed, so the logged id can be null.
            ResultLogger.log(request?.requestId, "replaceLauncherCardOrWidget finally: ", TAG)
            // On the normal path this reset runs after the 700 ms delay. Early returns and
            // exceptions skip the delay and reset the tag at once.
            originView?.setTag(R.id.transforming_state, false)
        }
    }
}
