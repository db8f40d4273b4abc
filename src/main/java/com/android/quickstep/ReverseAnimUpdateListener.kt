package com.android.quickstep

/** The listener that follows a reversed open animation back into the app. */
typealias ReverseAnimUpdateListener = ReverseRecentAnimUpdateListener
