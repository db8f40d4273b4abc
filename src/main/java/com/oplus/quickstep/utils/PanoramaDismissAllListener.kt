package com.oplus.quickstep.utils

/** The listener of this name the recents view animations add; see PanoramaDismissAnimatorListener. */
typealias PanoramaDismissAllListener = PanoramaDismissAnimatorListener
