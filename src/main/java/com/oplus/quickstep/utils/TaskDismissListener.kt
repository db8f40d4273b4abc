package com.oplus.quickstep.utils

/** The listener of this name the recents view animations add; see TaskDismissAnimatorListener. */
typealias TaskDismissListener = TaskDismissAnimatorListener
