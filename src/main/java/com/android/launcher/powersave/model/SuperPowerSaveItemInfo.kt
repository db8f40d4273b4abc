/*
 * Extends AppInfo with a selection flag and an integer viewType, and every constructor forwards
 * its arguments unchanged to the matching AppInfo constructor.
 */
package com.android.launcher.powersave.model

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import com.android.launcher3.model.data.AppInfo

class SuperPowerSaveItemInfo : AppInfo
{
    companion object
    {
        private const val TAG = "SuperPowerSaveItemInfo "
    }

    var isSelected = false

    constructor() : super()
    // Only the AppInfo part is copied from the source; isSelected and viewType start again at
    // false and 0.
    constructor(superPowerSaveItemInfo: SuperPowerSaveItemInfo) : super(superPowerSaveItemInfo)

    constructor(context: Context?, info: LauncherActivityInfo?, user: UserHandle?) : super(context, info, user)
    constructor(info: LauncherActivityInfo?, user: UserHandle?, quietModeEnabled: Boolean) : super(info, user, quietModeEnabled)
    constructor(info: AppInfo?) : super(info)

    var viewType: Int = 0
}
