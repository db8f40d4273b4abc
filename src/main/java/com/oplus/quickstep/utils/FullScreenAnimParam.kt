package com.oplus.quickstep.utils

/** Applies the animated full-screen progress of the app-to-overview animation to the recents view. */
typealias FullScreenAnimParam = FullScreenProgressApplicator
