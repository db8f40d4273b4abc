package com.oplus.quickstep.utils

/** Applies the animated translation Y of the app-to-overview animation to the recents view. */
typealias TransYAnimParam = TransYApplicator
