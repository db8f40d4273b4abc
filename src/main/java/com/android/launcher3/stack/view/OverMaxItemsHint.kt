/*
 * Shows fullHintText as a single toast. When stack debug logging is on, it also logs the dragged
 * item; otherwise the item is unused.
 */
package com.android.launcher3.stack.view

import com.android.common.util.NullClientLogHelper
import com.android.common.util.ToastUtils
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.config.LogUtilsConfig

/**
 * 当堆叠视图中的项目数量超过最大限制时，显示提示信息。
 *
 * 无返回值。
 */
internal fun StackGroupView.showOverMaxItemsHint(dragInfo: ItemInfo) {
    ToastUtils.toastSingle(context, fullHintText)
    if (LogUtilsConfig.DEBUG_STACK) NullClientLogHelper.log(
        "performOverMaxItemsHint : dragInfo = ",
        dragInfo,
        "STACK-StackGroupView"
    )
}
