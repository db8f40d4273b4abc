package com.android.common.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

/**
 * Wrappers that read Intent extras and log instead of throwing. A malformed or foreign extras
 * bundle can fail while unparcelling. Object getters return null on failure, and primitive getters
 * return the caller's default.
 */
class IntentUtils {
    companion object {
        private const val TAG = "IntentUtils"

        @JvmStatic
        fun getStringArrayListExtra(intent: Intent, key: String?): ArrayList<String>? {
            // The whole read sits inside runCatching, so any Throwable from unparcelling is logged
            // and becomes null instead of reaching the caller.
            return runCatching { intent.getStringArrayListExtra(key) }.onFailure { error ->
                Log.e(TAG, "getStringArrayListExtra: $error")
            }.getOrNull()
        }

        @JvmStatic
        fun getParcelableArrayListExtra(intent: Intent, key: String?): ArrayList<*>? {
            // The element type is erased to ArrayList<*>, so callers must check each element's
            // type themselves.
            return runCatching { intent.getParcelableArrayListExtra<Parcelable>(key) }.onFailure { error ->
                Log.e(TAG, "getBundleExtra: ${error.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getBundleExtra(intent: Intent, str: String?): Bundle? {
            return runCatching { intent.getBundleExtra(str) }.onFailure {
                Log.e(TAG, "getBundleExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getStringExtra(intent: Intent, str: String?): String? {
            return runCatching { intent.getStringExtra(str) }.onFailure {
                Log.e(TAG, "getStringExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getByteArrayExtra(intent: Intent, str: String?): ByteArray? {
            return runCatching { intent.getByteArrayExtra(str) }.onFailure {
                Log.e(TAG, "getByteArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getStringArrayExtra(intent: Intent, str: String?): Array<String>? {
            return runCatching { intent.getStringArrayExtra(str) }.onFailure {
                Log.e(TAG, "getStringArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getIntArrayExtra(intent: Intent, str: String?): IntArray? {
            return runCatching { intent.getIntArrayExtra(str) }.onFailure {
                Log.e(TAG, "getStringArrayExtra: ${it.message}")
            }.getOrNull()
        }

        @JvmStatic
        fun getIntExtra(intent: Intent, str: String?, i: Int): Int {
            // On failure the caller's default is returned, the same value the platform returns for
            // a missing key. Callers cannot tell a failed read from an absent extra.
            return runCatching { intent.getIntExtra(str, i) }.onFailure {
                Log.e(TAG, "getIntExtra: ${it.message}")
            }.getOrElse { i }
        }

        @JvmStatic
        fun getBooleanExtra(intent: Intent, str: String?, z: Boolean): Boolean {
            // Same rule as getIntExtra: on any failure, z is returned unchanged.
            return runCatching {
                intent.getBooleanExtra(str, z)
            }.onFailure {
                Log.e(TAG, "getBooleanExtra: ${it.message}")
            }.getOrElse { z }
        }

        @JvmStatic
        fun getLongExtra(intent: Intent, str: String?, j: Long): Long {
            // On failure j is returned, so a missing key and an unreadable extra look the same.
            return runCatching { intent.getLongExtra(str, j) }.onFailure {
                Log.e(TAG, "getLongExtra: ${it.message}")
            }.getOrElse { j }
        }

        @JvmStatic
        fun <T : Parcelable> getParcelableExtra(intent: Intent, str: String?): T? {
            // The unchecked cast to T cannot be verified at runtime because of erasure. A value of
            // the wrong type surfaces later, at the caller's use site.
            return runCatching { intent.getParcelableExtra<Parcelable>(str) as T? }.onFailure {
                Log.e(TAG, "getParcelableExtra: ${it.message}")
            }.getOrNull()
        }
    }
}
