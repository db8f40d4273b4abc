package com.android.launcher3.hotseatexpand

/** The configuration of the expanded dock: the same object the hotseat uses. */
typealias OplusHotseatExpandConfig = com.android.launcher3.hotseat.expand.ExpandConfig
