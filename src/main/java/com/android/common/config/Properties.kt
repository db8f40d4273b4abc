/*
 * Collects the key strings for system properties and settings, plus the values that some keys are
 * compared against. All of them are compile-time constants, so the strings are inlined wherever
 * they are used.
 */
package com.android.common.config

/**
 * 系统属性KEY常量
 */
object Properties {
    /**
     * Android keys that start with ro. are read-only once set at boot, persist. keys keep their
     * value across reboots, and debug. keys can be changed at runtime, for example with adb
     * setprop.
     */
    const val SYSTEM_PROPERTIES_IS_DAILY_OTA: String = "ro.oplus.dailyota"

    /**
     * 动画等级
     */
    const val SYSTEM_PROPERTIES_ANIMATION_LEVEL: String = "persist.sys.oplus.anim_level"

    /**
     * 主题版本．
     */
    const val SYSTEM_PROPERTIES_THEME_VERSION: String = "ro.oplus.theme.version"
    const val SYSTEM_PROPERTIES_THEMEFLAG: String = "persist.sys.themeflag"

    const val OPLUS_AUTOTEST_SKIPGUIDE: String = "oplus.autotest.skipguide"

    /**
     * These three debug. keys override the workspace and folder page limits and the background
     * drawing, and can be set without rebuilding.
     */
    const val PROP_DEBUG_WORKSPACE_MAX_PAGES: String = "debug.launcher.workspace.max.pages"
    const val PROP_DEBUG_FOLDER_MAX_PAGES: String = "debug.launcher.folder.max.pages"
    const val PROP_DEBUG_DRAW_BACKGROUND: String = "debug.launcher.draw.background"

    /**
     * Standard Android encryption state key; KEY_CRYPTO_TYPE below is its companion.
     */
    const val KEY_CRYPTO_STATE: String = "ro.crypto.state"

    /**
     * Engineering image type; "factory" means factory mode.
     */
    const val FACTORY_KEY_MODE_PROPERTY: String = "ro.oplus.image.my_engineering.type"
    const val FACTORY_VALUE_MODE_PROPERTY: String = "factory"

    /**
     * COTA image verify state, sys.cotaimg.verify == false/true
     */
    const val COTA_PROPERTY: String = "sys.cotaimg.verify"

    /**
     * System recovery update state
     */
    const val PROP_KEY_SOTA_STATE: String = "persist.sys.sota.state"
    /**
     * Value of PROP_KEY_SOTA_STATE that marks the update as active. Matching uses the exact
     * capitalized string.
     */
    const val PROP_VALUE_SOTA_ACTIVE: String = "Active"

    /*
     * Negative screen override speed.
     */
    const val PROP_NEGATIVE_OVERRIDE_SPEED: String = "ro.config.negativescreen.override_speed"

    // oplus_opta and oplus_optb property key
    const val SSV_OPERATOR_PROPERTY: String = "persist.sys.oplus_opta"
    const val SSV_REGION_PROPERTY: String = "persist.sys.oplus_optb"

    /**
     * no navigation bar property key
     */
    const val KEY_HIDE_NAVBAR: String = "nav_bar_immersive"
    const val PROP_ASSERT_PANIC: String = "persist.sys.assert.panic"

    // device is encrypt
    const val KEY_CRYPTO_TYPE: String = "ro.crypto.type"

    const val PROPERTY_KEY_SUPPORT_GOOGLE_RSA3: String = "ro.oplus.rsa3.support"
    /**
     * Expected value of PROPERTY_KEY_SUPPORT_GOOGLE_RSA3. Properties are strings, so callers
     * compare against the text "true" rather than parsing a boolean.
     */
    const val PROPERTY_VALUE_IS_GOOGLE_RSA3: String = "true"


    /**
     * get google client id
     */
    const val PROPERTY_KEY_GOOGLE_CLIENT_ID_BASE_MS: String =
        "ro.com.google.clientidbase.ms"
    /**
     * Value that the PROPERTY_KEY_GOOGLE_CLIENT_ID_BASE_MS property is compared against.
     */
    const val PROPERTY_VALUE_GOOGLE_RSA: String = "android-oplus-rev1"
}
