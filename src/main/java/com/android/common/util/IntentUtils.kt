/*
 * Reads extras from an Intent through companion functions that each wrap one Intent getter in
 * runCatching. Any Throwable raised while reading is logged under TAG and never reaches the
 * caller. Object-typed getters turn a failure into null, the same value returned for an absent
 * key. Primitive getters fall back to the caller's defaultValue instead. No state is shared
 * between calls beyond the log tag, so the functions can be called in any order.
 */
package com.android.common.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

class IntentUtils {
    companion object {
        private const val TAG = "IntentUtils"

        @JvmStatic
        fun getStringArrayListExtra(intent: Intent, key: String?): ArrayList<String>? {
            // A failure and a missing key both yield null, so the failure shows only in the log.
            return runCatching { intent.getStringArrayListExtra(key) }.onFailure { error ->
                Log.e(TAG, "getStringArrayListExtra: $error")
            }.getOrNull()
        }

        @JvmStatic
        fun getParcelableArrayListExtra(intent: Intent, key: String?): ArrayList<*>? {
            // The list is read with Parcelable as its element type but returned as ArrayList<*>,
            // so callers cast the elements themselves.
            return runCatching { intent.getParcelableArrayListExtra<Parcelable>(key) }.onFailure { error ->
                Log.e(TAG, "getBundleExtra: ${error.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getBundleExtra(intent: Intent, key: String?): Bundle? {
            return runCatching { intent.getBundleExtra(key) }.onFailure {
                Log.e(TAG, "getBundleExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getStringExtra(intent: Intent, key: String?): String? {
            return runCatching { intent.getStringExtra(key) }.onFailure {
                Log.e(TAG, "getStringExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getByteArrayExtra(intent: Intent, key: String?): ByteArray? {
            return runCatching { intent.getByteArrayExtra(key) }.onFailure {
                Log.e(TAG, "getByteArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getStringArrayExtra(intent: Intent, key: String?): Array<String>? {
            return runCatching { intent.getStringArrayExtra(key) }.onFailure {
                Log.e(TAG, "getStringArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getIntArrayExtra(intent: Intent, key: String?): IntArray? {
            return runCatching { intent.getIntArrayExtra(key) }.onFailure {
                Log.e(TAG, "getStringArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getIntExtra(intent: Intent, key: String?, defaultValue: Int): Int {
            // For example, getIntExtra(intent, "k", -1) returns -1 both when "k" is absent and
            // when the read throws.
            return runCatching { intent.getIntExtra(key, defaultValue) }.onFailure {
                Log.e(TAG, "getIntExtra: ${it.message}")
            }.getOrElse { defaultValue }
        }

        @JvmStatic
        fun getBooleanExtra(intent: Intent, key: String?, defaultValue: Boolean): Boolean {
            // Same rule as getIntExtra: on any failure, defaultValue is returned unchanged.
            return runCatching {
                intent.getBooleanExtra(key, defaultValue)
            }.onFailure {
                Log.e(TAG, "getBooleanExtra: ${it.message}")
            }.getOrElse { defaultValue }
        }

        @JvmStatic
        fun getLongExtra(intent: Intent, key: String?, defaultValue: Long): Long {
            // On failure defaultValue is returned, so a missing key and an unreadable extra look the same.
            return runCatching { intent.getLongExtra(key, defaultValue) }.onFailure {
                Log.e(TAG, "getLongExtra: ${it.message}")
            }.getOrElse { defaultValue }
        }

        @JvmStatic
        fun <T : Parcelable> getParcelableExtra(intent: Intent, key: String?): T? {
            // T is erased at runtime, so this cast does not check the extra's class; a mismatch
            // would surface where the caller uses the result.
            return runCatching { intent.getParcelableExtra<Parcelable>(key) as T? }.onFailure {
                Log.e(TAG, "getParcelableExtra: ${it.message}")
            }.getOrNull()
        }
    }
}
