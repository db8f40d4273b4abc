/*
 * Maps launcher card records and card config records onto the category and view descriptors that
 * the card framework consumes. Both category mappings read the same numeric code table and fall
 * back to UNKNOWN. toCardViewInfo looks up the card's config in CardManager and may append seed
 * data from a selected service to the instant URL. It then sizes theme cards, lets
 * LauncherCardUtil append card info to the URL, and packs everything into a CardViewInfo tagged
 * with the LAUNCHER entrance.
 */
package com.oplus.card.garsatia.application

import android.net.Uri
import android.os.Bundle

import com.android.common.config.ConfigLogger
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.launcher3.card.CardBlurHandlerImpl
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance

/**
 * @description type of [CardCategory]
 */
fun LauncherCardInfo.toCardCategory(): CardCategory {
    // Any code other than 1, 2 or 100, including an unset default, becomes UNKNOWN.
    return when (mCategory) {
        1 -> CardCategory.INSTANT
        2 -> CardCategory.APP
        100 -> CardCategory.SEEDLING
        else -> CardCategory.UNKNOWN
    }
}

/**
 * This uses the same code table as the LauncherCardInfo version; toCardViewInfo prefers this one
 * and only uses the card's own mCategory when no config exists.
 */
fun CardConfigInfo.toCardCategory(): CardCategory {
    return when (category) {
        1 -> CardCategory.INSTANT
        2 -> CardCategory.APP
        100 -> CardCategory.SEEDLING
        else -> CardCategory.UNKNOWN
    }
}

/**
 * @description translate [LauncherCardInfo] into [CardViewInfo]
 */
fun LauncherCardInfo.toCardViewInfo(
    selectedInfo: SelectedServiceInfo? = null,
    cardBlurHandlerImpl: CardBlurHandlerImpl? = null
): CardViewInfo {
    // This is null when CardManager has no config for mCardType; the URL then starts null and the
    // seed step leaves it null.
    val cardConfigInfo: CardConfigInfo? = CardManager.getInstance().getCardConfigInfo(mCardType)
    var instantCardUrl = cardConfigInfo?.instantCardUrl
    selectedInfo?.let {
        val seedParams = SeedParams(it)
        try {
            // Seed data is parsed as a JSON object; malformed JSON throws and is caught below,
            // leaving the URL unchanged.
            if (seedParams.initData != null) {
                val jsonObject: JsonObject = Gson().fromJson(seedParams.initData, JsonObject::class.java)
                jsonObject.get("data")?.let { data ->
                    val separator = if (instantCardUrl?.contains("?") == true) "&" else "?"
                    instantCardUrl = instantCardUrl?.let { url ->
                        url + separator + "from=launcher&contextParam=" + Uri.encode(data.asString)
                    }
                }
                // The URL is written to the config returned for mCardType whenever seed data
                // exists, even if "data" was absent and the URL is still the plain config value.
                val seedCardConfig = CardManager.getInstance().getCardConfigInfo(mCardType)
                seedCardConfig?.apply {
                    this.instantCardUrlContextParam = instantCardUrl
                }
            }
        } catch (e: Throwable) {
            // A failure while parsing or appending is only logged, and conversion continues with
            // the URL built so far.
            CallerLogUtils.logThrowable("seedParams append error. ", "LauncherCardInfo", e)
        }
    }

    // The card's minimum size is the default; only theme cards on tablets replace it.
    var cardWidth = minWidth
    var cardHeight = minHeight
    val extras = Bundle()
    // card_size is computed for every card but only stored in extras for theme cards.
    val card_size = ThemeCardUtils.changeCardSizeToString(spanX, spanY)
    //按行列数计算卡片宽高
    val withAndHeight = GroupCardUtil.calculateWidthAndHeight(spanX, spanY)
    val event_card_width = withAndHeight[0]
    val event_card_height = withAndHeight[1]
    // For non-theme cards, extras stays empty.
    if (isThemeCard) {
        //平板上计算出的宽高均大于0时才使用计算值，否则使用minWidth/minHeight
        if (AppFeatureUtils.isTablet() && event_card_width > 0 && event_card_height > 0) {
            cardWidth = event_card_width
            cardHeight = event_card_height
        }
        extras.putInt("card_width", cardWidth)
        extras.putInt("card_height", cardHeight)
        extras.putString("card_size", card_size)
        extras.putString("card_id", createCardName())
    }
    // The span-based size is logged for every card, theme or not.
    ConfigLogger.logSize(
        event_card_width,
        event_card_height,
        "toCardViewInfo,width=",
        ",height=",
        "LauncherCardInfo"
    )
    // This runs after the seed step, so seed parameters precede the appended card info; a null
    // result becomes an empty URL below.
    instantCardUrl = LauncherCardUtil.withAppendCardInfo(instantCardUrl, mCardType, mCardId,
        mOldWidgetCode, mOldCardInfo, this)
    // width and height carry the span-based values, not cardWidth/cardHeight, so on phones they
    // can differ from the theme extras. The category comes from a fresh config lookup, falling
    // back to mCategory.
    return CardViewInfo(
        Entrance.LAUNCHER,
        mCardType,
        mCardId,
        mHostId,
        CardManager.getInstance().getCardConfigInfo(mCardType)?.toCardCategory() ?: toCardCategory(),
        LauncherCardUtil.getSizeBySpan(spanX, spanY),
        url = instantCardUrl ?: "",
        width = event_card_width,
        height = event_card_height,
        serviceId = mServiceId ?: "",
        isFromUS = isLauncherUSContainer(),
        isDragFromAssistant = mDragFromAssistant,
        instantExtrasGarsatia = extras,
        instantCardBlurHandler = cardBlurHandlerImpl
    )
}
