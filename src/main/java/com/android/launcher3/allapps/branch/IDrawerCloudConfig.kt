/*
 * A lifecycle observer that must implement fetching the cloud configuration file for a context.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import com.android.launcher.ILauncherLifecycleObserver

interface IDrawerCloudConfig : ILauncherLifecycleObserver {

    /**
     * 拉取云端配置文件
     */
    fun fetchConfigFile(context: Context)
}
