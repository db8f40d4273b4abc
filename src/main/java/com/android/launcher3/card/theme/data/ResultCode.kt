/*
 * Sealed result of a card or widget replacement. SUCCESS carries the new item's ids, provider name
 * and theme info. The three failure types set the ids to 0 and the provider name to an empty
 * string, and each has its own default code.
 */
package com.android.launcher3.card.theme.data

sealed class ResultCode(
    val originItemInfoId: Int,
    val targetItemInfoId: Int,
    val targetItemId: Int,
    val targetProviderName: String,
    val reason: String,
    val code: Int, // 0 for success, other for fail
    val themeInfo: String?,
    val cardName: String,
    val oldCardName: String
) {
    class SUCCESS(
        originItemInfoId: Int,
        targetItemInfoId: Int,
        targetItemId: Int,
        targetProviderName: String,
        reason: String,
        themeInfo: String?,
        cardName: String,
        oldCardName: String,
        code: Int = 0
    ) : ResultCode(
        originItemInfoId,
        targetItemInfoId,
        targetItemId,
        targetProviderName,
        reason,
        code,
        themeInfo,
        cardName,
        oldCardName
    )

    /**
     * The failure codes default to -1, -2 and -3 in declaration order, but callers may pass
     * another code, so the subclass, not the number alone, shows the kind of failure.
     */
    class InvalidSize(
        reason: String,
        cardName: String,
        oldCardName: String,
        code: Int = -1
    ) : ResultCode(0, 0, 0, "", reason, code, "", cardName, oldCardName)

    /**
     * This is the only failure type that keeps the caller's themeInfo; the other failure types
     * pass an empty string.
     */
    class CardCreatedFail(
        reason: String,
        themeInfo: String,
        cardName: String,
        oldCardName: String,
        code: Int = -2
    ) : ResultCode(0, 0, 0, "", reason, code, themeInfo, cardName, oldCardName)

    class WidgetCreatedFail(
        reason: String,
        cardName: String = "",
        oldCardName: String = "",
        code: Int = -3
    ) : ResultCode(0, 0, 0, "", reason, code, "", cardName, oldCardName)
}
