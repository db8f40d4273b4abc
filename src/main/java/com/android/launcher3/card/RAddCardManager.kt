package com.android.launcher3.card

/**
 * Singleton AddCardImpl that declares no members of its own.
 */
object RAddCardManager : AddCardImpl
