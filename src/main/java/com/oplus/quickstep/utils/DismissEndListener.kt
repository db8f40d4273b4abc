package com.oplus.quickstep.utils

/** The end listener of a task dismissal in the grid layout; see DismissAnimationAsGridEndConsumer. */
typealias DismissEndListener = DismissAnimationAsGridEndConsumer
