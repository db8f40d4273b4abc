package com.android.launcher3.dragndrop

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 组内子卡片拖拽信息
 * @param cardIdentity   card identity
 * @param uiData         card ui data
 */
@Parcelize
data class GroupChildCardDragInfo(
    val cardIdentity: String,
    val uiData: String
    ) : Parcelable
