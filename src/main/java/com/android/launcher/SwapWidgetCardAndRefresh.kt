/*
 * Moves the old widget down one row and gives it a height of two cells, then replaces it with a
 * type-82 card from the given provider. After 500 ms it reruns the reinstall callback with the
 * advice card found on the new widget's screen.
 */
package com.android.launcher

import com.android.launcher3.model.data.LauncherAppWidgetInfo
import kotlinx.coroutines.delay

private suspend fun swapWidgetCardAndRefresh(
    oldWidgetInfo: LauncherAppWidgetInfo,
    launcher: Launcher,
    newWidgetInfo: LauncherAppWidgetInfo
) {
    val cellH = 2
    oldWidgetInfo.cellY ++
    oldWidgetInfo.spanY = cellH
    AppAdviceCheck.replaceCard(
        launcher,
        oldWidgetInfo,
        82,
        "com.coloros.assistantscreen/com.oplus.assistantscreen.card.quickapp.provider.QuickAppWidgetProvider"
    )
    delay(500L)
    AppAdviceCheck.onReInstallCallback(
        AppAdviceCheck.getAdviceCardInfoFromScreen(AppAdviceCheck.mLauncher!!, newWidgetInfo.screenId)
    )
}
