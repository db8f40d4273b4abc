/*
 * Maps an AppInfo to its target component; as a function object it can be passed wherever an
 * (AppInfo) -> ComponentName lambda is expected.
 */
package com.android.launcher3.folder.big

import android.content.ComponentName
import com.android.launcher3.model.data.AppInfo

internal object AppTargetComponent : (AppInfo) -> ComponentName {
    override fun invoke(info: AppInfo): ComponentName {
        return info.targetComponent
    }
}
