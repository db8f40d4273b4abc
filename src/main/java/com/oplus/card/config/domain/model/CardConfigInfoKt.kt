/*
 * Maps a garsatia.app.bean.CardConfigInfo onto the domain CardConfigInfo, and JvmName fixes the
 * generated Java class name.
 */
@file:JvmName("CardConfigInfoKt")

package com.oplus.card.config.domain.model

/**
 * Each nullable text field becomes "" when null, so these domain text fields are never null. Other
 * fields copy across as they are, and defaultSubscribed lands in mDefaultSubscribed.
 */
fun garsatia.app.bean.CardConfigInfo.toCardConfigInfo(): CardConfigInfo = CardConfigInfo(
    type = type,
    groupId = groupId,
    groupTitle = groupTitle ?: "",
    groupIcon = groupIcon ?: "",
    name = name ?: "",
    desc = desc ?: "",
    preview = preview ?: "",
    size = size,
    orderInGroup = orderInGroup,
    packageName = packageName ?: "",
    componentName = componentName ?: "",
    category = category,
    resizable = resizable,
    operatingIcon = operatingIcon,
    settingUrl = settingUrl ?: "",
    displayArea = displayArea,
    minWidth = minWidth,
    minHeight = minHeight,
    loadingIcon = loadingIcon ?: "",
    loadingBgIcon = loadingBgIcon ?: "",
    reservedFlag = reservedFlag,
    mDefaultSubscribed = defaultSubscribed,
    serviceId = serviceId ?: "",
    instantCardUrl = instantCardUrl ?: "",
    identification = identification ?: "",
)
