/*
 * Gives static access to global, secure and system settings by delegating each read and write to
 * MultiUserContentHelper, plus an abstract checkValidity hook for subclasses. Secure and system
 * overloads without a userId pass UserHandle.USER_CURRENT, while global calls carry no user. The
 * JvmStatic and JvmField annotations let Java callers use these as static members of the class.
 */
package com.oplus.quickstep.common

import android.content.Context
import android.os.UserHandle
import com.oplus.basecommon.log.LogUtils

abstract class AbsSettingsValueProxy {
    abstract fun checkValidity(context: Context)

    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own tag, unlike the
     * fixed companion TAG.
     */
    val TAG: String = javaClass.simpleName

    companion object {
        /**
         * Fixed tag used by the companion's static methods, such as the log in
         * getSecureIntValueByUser.
         */
        @JvmField
        val TAG: String = "AbsSettingsValueProxy"

        @JvmField
        val INVALID_SETTINGS_VALUE: Int = -1


        /**
         * BracketModeHelper reads the fold angle through this with a default of 0.
         */
        @JvmStatic
        fun getGlobalIntValue(context: Context, key: String, defaultValue: Int): Int {
            return MultiUserContentHelper.getGlobalIntValue(context, key, defaultValue)
        }

        /**
         * The default applies only when the helper returns null, unlike the int getters, which
         * pass the default down to the helper.
         */
        @JvmStatic
        fun getGlobalStringValue(context: Context, key: String, defaultValue: String): String {
            return MultiUserContentHelper.getGlobalStringValue(context, key) ?: defaultValue
        }

        /**
         * Same as the four-argument overload below with userId set to USER_CURRENT.
         */
        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defaultValue: Int): Int {
            return MultiUserContentHelper.getSecureIntValue(
                    context, key, defaultValue, UserHandle.USER_CURRENT)
        }

        /**
         * Unlike getSecureIntValue, no user id is passed here, and the result is logged with the
         * key and default.
         */
        @JvmStatic
        fun getSecureIntValueByUser(context: Context, key: String, defaultValue: Int): Int {
            val value = MultiUserContentHelper.getSecureIntValueByUser(context, key, defaultValue)
            LogUtils.d(TAG, "getSecureIntValueByUser: key: $key, defaultValue: $defaultValue, value: $value")
            return value
        }

        /**
         * Returns null rather than a default when the helper yields null.
         */
        @JvmStatic
        fun getSecureStringValue(context: Context, key: String): String? {
            return MultiUserContentHelper.getSecureStringValue(context, key, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defaultValue: Int): Int {
            return MultiUserContentHelper.getSystemIntValue(context, key, defaultValue, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSystemStringValue(context: Context, key: String): String? {
            return MultiUserContentHelper.getSystemStringValue(context, key, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setGlobalIntValue(context: Context, key: String, value: Int) {
            MultiUserContentHelper.setGlobalIntValue(context, key, value)
        }

        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int) {
            MultiUserContentHelper.setSecureIntValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String) {
            MultiUserContentHelper.setSecureStringValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int) {
            MultiUserContentHelper.setSystemIntValue(context, key, value, UserHandle.USER_CURRENT)
        }

        /**
         * Unlike setSystemIntValue, this overload passes no user id to the helper; the
         * four-argument form below takes one.
         */
        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String) {
            MultiUserContentHelper.setSystemStringValue(context, key, value)
        }

        /**
         * Explicit-user overloads: the user id goes to the helper unchanged.
         */
        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defaultValue: Int, userId: Int): Int {
            return MultiUserContentHelper.getSecureIntValue(context, key, defaultValue, userId)
        }

        @JvmStatic
        fun getSecureStringValue(context: Context, key: String, userId: Int): String? {
            return MultiUserContentHelper.getSecureStringValue(context, key, userId)
        }

        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defaultValue: Int, userId: Int): Int {
            return MultiUserContentHelper.getSystemIntValue(context, key, defaultValue, userId)
        }

        @JvmStatic
        fun getSystemStringValue(context: Context, key: String, userId: Int): String? {
            return MultiUserContentHelper.getSystemStringValue(context, key, userId)
        }

        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int, userId: Int) {
            MultiUserContentHelper.setSecureIntValue(context, key, value, userId)
        }

        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String, userId: Int) {
            MultiUserContentHelper.setSecureStringValue(context, key, value, userId)
        }

        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int, userId: Int) {
            MultiUserContentHelper.setSystemIntValue(context, key, value, userId)
        }

        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String, userId: Int) {
            MultiUserContentHelper.setSystemStringValue(context, key, value, userId)
        }

    }
}
