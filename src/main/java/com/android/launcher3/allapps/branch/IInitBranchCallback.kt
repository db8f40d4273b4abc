/*
 * A lifecycle observer that must implement initializing other SDKs; the context may be null.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import com.android.launcher.ILauncherLifecycleObserver

interface IInitBranchCallback : ILauncherLifecycleObserver {
    /* 初始化其它SDK
     *
     */
    fun initOtherSdks(context: Context?)
}
