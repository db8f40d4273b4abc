/*
 * Holds a fixed set of package names whose icons are excluded from click monitoring, plus a flag
 * read once from a system property. The set is built lazily on first lookup and keyed by package
 * name, so each check is one map lookup, and any package not listed is allowed. isPackageNameAllow
 * is the negation of isPackageNameIntercept, and BaseIconClickHandler uses it so that an icon
 * whose target package is listed here never counts as an effective click.
 */
package com.android.launcher.monitor.event.click.state

import android.os.SystemProperties

/**
 * 黑名单设计：负面清单
 *
 */
object PackageOTestFilterStrategy {
    // 包名黑名单
    private val blacklistMap by lazy {
        // associateWith maps each name to true; a name absent from the list looks up as null,
        // which is not equal to true.
        listOf(
            "com.oppo.qetest",
            "com.oppo.qemonitor",
            "com.oppo.autotest.otest.host",
            "com.oppo.autotest.otestmonitor",
            "com.android.systemui",
            "com.oppo.engineermode",
            "com.oppo.logkit",
            "com.oplus.logkit",
            "com.coloros.logkit",
            "com.collect.testcrashanr",
            "com.sohu.inputmethod.sogouoem",
            "com.baidu.input",
            "com.coloros.pictorial",
            "com.android.stk",
            "com.android.contacts",
            "com.oppo.autotest.agingcheck",
            "com.oppo.startlogkit",
            "com.oppo.sos",
            "com.coloros.systemclone",
            "com.coloros.securepay",
            "com.oplus.autotest.bspstabilitytest",
            "com.oplus.autotest.qetest",
            "com.oplus.autotest.qemonitor",
            "com.oppo.auxiliarytool",
            "com.oplus.autotest.monkey",
            "com.oneplus.brickmode",
            "com.oplus.autotest.cameraautotest",
            "com.oplus.autotest.bspautotest",
            "com.oplus.camera.test",
            "com.oplus.autotest.stabilityolt",
            "com.oplus.autotest.androidsmoketesting",
            "com.android.chrome",
            "com.booking",
            "in.amazon.mShop.android.shopping",
            "com.meesho.supply",
            "com.oplus.autotest.StabilityForegroundCase",
            "com.oplus.autotest.mmsmoketest",
            "com.katanlabs.worm.ioeatemall",
            "com.oplus.autotest.otest.phenix",
            "com.oppo.autotest.otest.phenix",
            "com.github.uiautomator",
            "com.github.uiautomator.test",
            "com.oplus.autotest.olib.uiautomator",
            "com.oplus.autotest.olib.uiautomator.test",
            "com.katanlabs.bubblepop",
            "com.fullmetalgamedev.coffeerun3d",
            "com.oppo.autotest.monitor",
            "com.android.mms"
        ).associateWith { true }
    }

    /**
     * Gives Java callers a static isUserMonkey() method that returns the lazy property below,
     * which is read once and then cached, so later changes to the system property are not seen.
     */
    @JvmStatic
    fun isUserMonkey(): Boolean = isUserMonkey

    /**
     * The getter is renamed so it does not clash on the JVM with the isUserMonkey() function
     * above.
     */
    @get:JvmName("isUserMonkeyProp")
    val isUserMonkey by lazy {
        // Falls back to false when the property is unset.
        SystemProperties.getBoolean("oplus.autotest.skipguide", false)
    }

    fun isPackageNameAllow(packageName: String) = !isPackageNameIntercept(packageName)

    /**
     * Matching is exact and case-sensitive: "com.android.chrome" is intercepted, but
     * "com.android.chrome.beta" is not.
     */
    fun isPackageNameIntercept(packageName: String) = blacklistMap[packageName] == true
}
