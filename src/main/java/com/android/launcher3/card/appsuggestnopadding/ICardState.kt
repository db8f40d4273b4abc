/*
 * Contract every card display state implements: its state type, plus enter, exit, reapply and init
 * hooks that take a plain View.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.view.View

interface ICardState {

    fun getStateType(): CardDisplayState

    fun onEnter(cardView: View)

    fun onExit(cardView: View)

    fun applyState(cardView: View)

    fun onInit(cardView: View)
}
