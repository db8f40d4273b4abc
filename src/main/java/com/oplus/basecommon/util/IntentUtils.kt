/*
 * Wraps each typed Intent extra getter so that any Throwable raised while reading extras is logged
 * and replaced by the caller's default or by null, instead of propagating. Every method has the
 * same shape: it calls the matching Intent getter inside try, and on failure it logs under TAG and
 * returns the fallback. The catch covers Throwable rather than only Exception, so errors thrown
 * while the extras Bundle is unparcelled are absorbed too. All helpers sit in a companion object
 * with @JvmStatic, so Java callers can write IntentUtils.getStringExtra(...) without an instance.
 */
package com.oplus.basecommon.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import com.android.common.util.NullClientLogHelper

class IntentUtils {

    companion object {

        private const val TAG = "IntentUtils"

        @JvmStatic
        fun getBooleanExtra(intent: Intent, name: String?, defaultValue: Boolean): Boolean {
            // A result equal to defaultValue can mean the key was absent, the key held a
            // non-boolean value, or the read threw, and callers cannot tell these cases apart.
            return try {
                intent.getBooleanExtra(name, defaultValue)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getBooleanExtra: ", throwable.message, TAG)
                defaultValue
            }
        }

        @JvmStatic
        fun getBundleExtra(intent: Intent, name: String?): Bundle? {
            return try {
                // A null result can mean there is no Bundle under name or that the read failed,
                // because both paths return null.
                intent.getBundleExtra(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getBundleExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun getByteArrayExtra(intent: Intent, name: String?): ByteArray? {
            return try {
                intent.getByteArrayExtra(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getByteArrayExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun getIntArrayExtra(intent: Intent, name: String?): IntArray? {
            return try {
                intent.getIntArrayExtra(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getStringArrayExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun getIntExtra(intent: Intent, name: String?, defaultValue: Int): Int {
            return try {
                intent.getIntExtra(name, defaultValue)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getIntExtra: ", throwable.message, TAG)
                defaultValue
            }
        }

        @JvmStatic
        fun getLongExtra(intent: Intent, name: String?, value: Long): Long {
            return try {
                // value serves as the default: it is returned both when the key is missing and
                // when the read throws.
                intent.getLongExtra(name, value)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getLongExtra: ", throwable.message, TAG)
                value
            }
        }

        @JvmStatic
        fun getParcelableArrayListExtra(intent: Intent, name: String?): ArrayList<*>? {
            return try {
                // Elements are read as Parcelable, but the return type is a star-projected
                // ArrayList, so callers must cast the elements themselves.
                intent.getParcelableArrayListExtra<Parcelable>(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getBundleExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun <T : Parcelable> getParcelableExtra(intent: Intent, name: String?): T? {
            return try {
                intent.getParcelableExtra<T>(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getParcelableExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun getStringArrayExtra(intent: Intent, name: String?): Array<String>? {
            return try {
                intent.getStringArrayExtra(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getStringArrayExtra: ", throwable.message, TAG)
                null
            }
        }

        @JvmStatic
        fun getStringArrayListExtra(intent: Intent, name: String?): ArrayList<String?>? {
            return try {
                intent.getStringArrayListExtra(name)
            } catch (throwable: Throwable) {
                // Unlike the other helpers, this one logs through android.util.Log at error level
                // with the throwable's full toString, which includes its class name, rather than
                // only its message.
                Log.e(TAG, "getStringArrayListExtra: $throwable")
                null
            }
        }

        @JvmStatic
        fun getStringExtra(intent: Intent, name: String?): String? {
            return try {
                intent.getStringExtra(name)
            } catch (throwable: Throwable) {
                NullClientLogHelper.log("getStringExtra: ", throwable.message, TAG)
                null
            }
        }
    }
}
