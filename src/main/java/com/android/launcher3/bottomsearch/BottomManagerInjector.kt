package com.android.launcher3.bottomsearch

import com.android.launcher.bottomsearch.IManagerInject

/**
 * 底部栏部署
 */

object BottomManagerInjector : IManagerInject {}
