/*
 * Falls back to tryAddCardOnLastScreen only when tryAdd2Plus2CardOnScreen reports failure.
 */
package com.android.launcher

private suspend fun tryAdd2Plus2CardOrLastScreen(launcher: Launcher) {
    val addOk: Boolean = AppAdviceCheck.tryAdd2Plus2CardOnScreen(launcher)
    if (!addOk) AppAdviceCheck.tryAddCardOnLastScreen(launcher)
}
