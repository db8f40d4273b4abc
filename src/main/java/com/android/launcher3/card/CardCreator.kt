/*
 * Inflates launcher card views and binds them to a LauncherCardInfo. Every public entry point
 * first picks a layout: a group card with title, a titled card, or a recommendation child card
 * built in code. It then passes the view to the shared binder, which sets the tag, prepares group
 * child data, asks CardManager for a card model and attaches an engine. Group-card creation is
 * throttled through lastCreateGroupCardTime: a request that comes within 3000 ms of uptime after
 * the last accepted one returns null.
 */
package com.android.launcher3.card

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import com.android.common.LauncherApplication
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.groupcard.GroupCardCallback
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.dragndrop.DragCardInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.wrapper.os.Debug

import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.IGroupCardCallback

object CardCreator {

    private const val TAG = "CardCreator"
    /**
     * Minimum gap, in uptime milliseconds, between two accepted group-card creations; a request at
     * most this long after the last one is refused.
     */
    private const val CREATE_GROUPCARD_INTERVAL = 3000

    /**
     * Uptime of the last accepted group-card creation. The value 0 means none yet, which lets the
     * first request through whatever the interval.
     */
    var lastCreateGroupCardTime = 0L
        @JvmStatic set

    /**
     * Shared group-card callback, built from the first GroupCardView that gets bound and reused
     * for later group cards instead of being rebuilt.
     */
    @JvmStatic
    var callBack : GroupCardCallback? = null

    /**
     * Returns null when there is no container, when a group card is asked for while
     * GroupCardView.attachedInstance is already set, or when neither flag is set; isGroupCard wins
     * over showCardName. The view is inflated without attaching it to the container, told to show
     * its default view except on a tablet in wide size, and then initialized.
     */
    fun inflateCardFromXml(
        container: ViewGroup?, showCardName: Boolean,
        isGroupCard: Boolean
    ): LauncherCardView?{

        if (container == null) {
            LogUtils.i(TAG, "inflateCardView: container = null")
            return null
        }
        if (isGroupCard && GroupCardView.attachedInstance != null){
            LogUtils.w(TAG, "already hasGroupCard " + GroupCardView.attachedInstance +
                    ", should not inflateCardFromXml caller:" + Debug.getCallers(15))
            return null
        }
        val context = container.context
        val showDefaultView = !ScreenUtils.isTabletInWideSize()
        LogUtils.i(TAG, "inflateCardView: showDefaultView = $showDefaultView, " +
                "showCardName = $showCardName, isGroupCard = $isGroupCard")

        val view = when {
            isGroupCard -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.oplus_group_card_with_title, container, false) as GroupCardView
            }
            showCardName -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.oplus_card_item_view_title, container, false) as TitleCardView
            }
            else -> {
                null
            }
        }
        view?.setIsShowDefaultView(showDefaultView)
        view?.initCardAfterInflate()
        return view
    }

    /**
     * Makes a card view for [container]: a recommendation child card (USCardView) when
     * [isUSChild], otherwise the same as inflateCardFromXml with a card name.
     */
    @JvmStatic
    fun inflateCardView(container: ViewGroup, isUSChild: Boolean, isGroupCard: Boolean): LauncherCardView? {
        if (!isUSChild) {
            return inflateCardFromXml(container, true, isGroupCard)
        }
        // The recommendation child card is built in code rather than from a layout, but it gets
        // the same default-view flag and post-inflate initialization as the layout path.
        val view = com.android.launcher3.card.uscard.USCardView(container.context)
        view.setIsShowDefaultView(!ScreenUtils.isTabletInWideSize())
        view.initCardAfterInflate()
        return view
    }

    /**
     * A non-empty newInnerCards JSON string is parsed directly as the child-card list and takes
     * priority. Otherwise each innerCards entry becomes a CardIdentity serialized to JSON with a
     * null second field, and a null innerCards gives a null list.
     */
    @JvmStatic
    private fun initCardViewWithInfo(
        cardView: LauncherCardView,
        cardInfo: LauncherCardInfo,
        dragCardInfo: DragCardInfo,
        isGroupCard: Boolean
    ): LauncherCardView? {
        if (!TextUtils.isEmpty(dragCardInfo.newInnerCards)) {
            val groupChildCardDataInfoList: List<GroupChildCardDataInfo>? = Gson().fromJson(
                dragCardInfo.newInnerCards,
                object : TypeToken<List<GroupChildCardDataInfo>>() {}.type
            )
            return inflateCardViewWithInfo(cardInfo, cardView, isGroupCard, groupChildCardDataInfoList)
        }

        val groupChildCardDataInfoList = dragCardInfo.innerCards?.map {
            val cardIdentity =
                CardIdentity(it.cardType, it.cardId, it.hostId, it.size)
            val identityJson = Gson().toJson(cardIdentity)
            GroupChildCardDataInfo(identityJson, null)
        }
        return inflateCardViewWithInfo(cardInfo, cardView, isGroupCard, groupChildCardDataInfoList)
    }

    /**
     * For group cards, the child data comes from FoldDeviceCardRecorder's cached group data and
     * the category is read from the card config, falling back to 2 when there is no config.
     * Non-group cards get no child data and keep their category.
     */
    @JvmStatic
    fun initCardViewWithInfo(
        cardView: LauncherCardView,
        item: LauncherCardInfo,
        isGroupCard: Boolean
    ): LauncherCardView? {
        val groupCardDataInfoList: List<GroupChildCardDataInfo>? = if (isGroupCard) {
            val foldDeviceCardRecorder = FoldDeviceCardRecorder
            Log.d(TAG, "inflateCardViewWithInfo: cachedData = ${foldDeviceCardRecorder.cachedGroupCardDataInfo}")
            foldDeviceCardRecorder.cachedGroupCardDataInfo
        } else {
            null
        }
        if (isGroupCard) {
            val cardConfig =
                CardManager.instance.cardConfigInfoManager.getCardConfig(item.mCardType)
            item.mCategory = cardConfig?.category ?: 2
        }
        return inflateCardViewWithInfo(item, cardView, isGroupCard, groupCardDataInfoList)
    }


    /**
     * Binds the view in a fixed order: tag, then group setup, then model creation, then engine,
     * model and title.
     */
    @JvmStatic
    private fun inflateCardViewWithInfo(
        cardInfo: LauncherCardInfo,
        cardView: LauncherCardView,
        isGroupCard: Boolean,
        groupChildCardDataInfoList: List<GroupChildCardDataInfo>? = null
    ): LauncherCardView? {

        var callbackInner: IGroupCardCallback? = null
        // Set before createCard, because the callback below finds the info again through
        // cardView.tag and copies flags into it.
        cardView.tag = cardInfo

        LogUtils.i(TAG, "inflateCardViewWithInfo: cardInfo = $cardInfo, " +
                "groupChildCardDataInfoList = $groupChildCardDataInfoList")

        var groupCardView: GroupCardView? = null
        if (cardView is GroupCardView) {
            groupCardView = cardView
        }
        if (groupCardView != null) {
            DisplayDensityUtils.fixDensityForContext(LauncherApplication.getAppContext())
            // Only created once, so later group cards reuse the callback tied to the first view
            // rather than their own.
            if (callBack == null) {
                callBack = GroupCardCallback(groupCardView)
            }
            groupCardView.initGroupCardInfo(cardInfo, groupChildCardDataInfoList, callBack)
            callbackInner = callBack?.innerCallback
            LogUtils.d(TAG,"inflateCardViewWithInfo: cardView = $cardView, innerCallback:$callbackInner")
        }

        // CardManager returns the model right away and later calls the lambda with a model and an
        // isUnused flag.
        val cardModel = CardManager.instance.createCard(
            cardInfo, LauncherApplication.getAppContext(), isGroupCard
        ) { cardModel, isUnused ->

            if (!cardView.isLauncherHost) {
                return@createCard
            }

            // Only group cards take the new model from the callback. Other cards keep the model
            // set below and pass the new one only to enableCacheView.
            if (isGroupCard) {
                cardView.setCardModel(cardModel)
            }

            // The safe casts leave the flags unchanged if the tag no longer holds a
            // LauncherCardInfo.
            cardModel.info?.let {
                (cardView.tag as? LauncherCardInfo)?.mIsNeedReCreate = it.mIsNeedReCreate
                (cardView.tag as? LauncherCardInfo)?.mIsCardSupportNoPadding =
                    it.mIsCardSupportNoPadding
                (cardView.tag as? LauncherCardInfo)?.mInstantEngineVersion =
                    it.mInstantEngineVersion
            }
            cardView.enableCacheView(cardModel, isUnused)
        }

        LogUtils.i(TAG, "CardCreator inflateCardViewWithInfo cardModel = " +
                "${cardModel.type},${cardModel.cardId},${cardModel.hostId}")

        // Group cards get no engine here. Other cards get the engine that EngineMannerFactory
        // picks from their category, which may be null.
        if (!isGroupCard) {
            cardView.setEngineManner(EngineMannerFactory.createEngineManner(
                cardView.context, cardInfo, SeedParams(cardInfo)
            ))
        }
        cardView.setCardModel(cardModel)
        cardView.setCardName(Utilities.trim(cardInfo.title))
        return cardView
    }

    /**
     * Builds a card from drop data, using the workspace's first child only as the inflation
     * parent. Any throwable is caught, logged with the raw newInnerCards string and turned into
     * null, so bad JSON gives no card instead of a crash.
     */
    @JvmStatic
    fun inflateCardViewWithInfo(
        cardInfo: LauncherCardInfo,
        workspace: OplusWorkspace,
        dragCardInfo: DragCardInfo
    ): LauncherCardView? {
        try {
            val isGroupCard = GroupCardUtil.isGroupCard(cardInfo)
            LogUtils.i(
                TAG, "inflateCardViewWithInfo: " +
                        "DEBUG_${cardInfo.mCardType}${cardInfo.mCardId}${cardInfo.mHostId}" +
                        " isGroupCard = $isGroupCard, cardInfo = $cardInfo, dragCardInfo = $dragCardInfo")
            if (isGroupCard) {
                // Example: last creation at 10000 ms and now at 12500 ms gives 2500, which is at
                // most 3000, so null is returned and the timestamp stays. At 13001 ms the card is
                // built and the timestamp moves to 13001.
                val currentTime = SystemClock.uptimeMillis()
                if (lastCreateGroupCardTime != 0L
                    && currentTime - lastCreateGroupCardTime <= CREATE_GROUPCARD_INTERVAL) {
                    LogUtils.i(TAG, "inflateCardViewWithInfo dragInfo, return because time intervel too short")
                    return null
                }
                // Stored before inflation, so a creation that fails afterwards still blocks group
                // cards for the next 3000 ms.
                lastCreateGroupCardTime = currentTime
                val container = workspace.getChildAt(0) as ViewGroup
                val cardView =
                    inflateCardFromXml(container, true, isGroupCard)
                        ?: return null
                return initCardViewWithInfo(cardView, cardInfo, dragCardInfo, isGroupCard)
            } else {
                val container = workspace.getChildAt(0) as ViewGroup
                val cardView =
                    inflateCardFromXml(container, true, isGroupCard)
                        ?: return null
                return initCardViewWithInfo(cardView, cardInfo, dragCardInfo, isGroupCard)
            }
        } catch (e: Throwable) {
            LogUtils.e("DragCardInfo", "inflateCardViewWithInfo occur exception, source: " +
                    dragCardInfo.newInnerCards)
        }
        return null
    }

    /**
     * 根据卡的info创建卡片视图
     */
    @JvmStatic
    fun inflateCardViewWithInfo(
        item: LauncherCardInfo, viewGroup: ViewGroup
    ): LauncherCardView? {
        val isGroupCard = GroupCardUtil.isGroupCard(item)
        LogUtils.i(TAG, "inflateCardViewWithInfo: " +
                "DEBUG_${item.mCardType}_${item.mCardId}_${item.mHostId}" +
                " isGroupCard = $isGroupCard, cardInfo = $item}")
        if (isGroupCard) {
            val currentTime = SystemClock.uptimeMillis()
            if (lastCreateGroupCardTime != 0L
                && currentTime - lastCreateGroupCardTime <= CREATE_GROUPCARD_INTERVAL) {
                LogUtils.i(TAG, "inflateCardViewWithInfo return because time intervel too short")
                return null
            }
            lastCreateGroupCardTime = currentTime
            val cardView = inflateCardFromXml(viewGroup, true, isGroupCard)
                ?: return null
            return initCardViewWithInfo(cardView, item, isGroupCard)
        } else {
            val cardView = inflateCardFromXml(viewGroup, true, isGroupCard)
                ?: return null
            return initCardViewWithInfo(cardView, item, isGroupCard)
        }
    }

}
