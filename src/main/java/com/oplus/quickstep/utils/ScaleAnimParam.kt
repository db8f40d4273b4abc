package com.oplus.quickstep.utils

/** Applies the animated scale of the app-to-overview animation to the recents view. */
typealias ScaleAnimParam = ScaleApplicator
