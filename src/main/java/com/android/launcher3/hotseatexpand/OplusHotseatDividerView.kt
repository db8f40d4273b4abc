package com.android.launcher3.hotseatexpand

/** The divider of the expanded dock: the same view the hotseat uses. */
typealias OplusHotseatDividerView = com.android.launcher3.hotseat.HotseatDividerView
