package com.android.launcher3.card.theme.ui

import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.theme.data.ResultCode
import com.android.launcher3.card.theme.data.TargetDescription
import com.android.launcher3.model.data.ItemInfo

/** Turns an area widget (card or app widget) into another kind of area widget. */
abstract class AreaWidgetTransformBaseWrapper {

    abstract suspend fun invokeTransformAction(
        originView: IAreaWidget,
        targetInfo: ItemInfo,
        needAnim: Boolean,
        targetDescription: TargetDescription,
        onFinished: (suspend (ResultCode) -> Unit)?
    )
}
