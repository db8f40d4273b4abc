/*
 * Wraps reads and writes of the Android Settings tables and the registering of content observers,
 * and keeps a static list of holders for observers that must be registered again when the user
 * changes. registerForUserSwitch unregisters the observer, fires it once, registers it, then
 * records a MultiUserContentHolder; unregister drops the observer and its holder. The three holder
 * lists share sLock. While sTraversing is true, new holders and removals are parked in the pending
 * lists instead of touching HOLDERS_REGISTERED. Overloads without a user id pass
 * UserHandle.USER_CURRENT.
 */
package com.oplus.quickstep.common

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.RemoteException
import android.os.UserHandle
import android.os.UserManager
import android.provider.Settings
import android.util.Log
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely

class MultiUserContentHelper {
    companion object {
        private const val TAG = "MultiUserContentHelper"

        /**
         * Guards all three holder lists, and every check of sTraversing made while a holder is
         * added or removed.
         */
        private val sLock = Object()
        /**
         * Holders from registerForUserSwitch calls made while sTraversing is true, kept apart so
         * HOLDERS_REGISTERED is not changed under an iteration.
         */
        private val HOLDERS_PENDING_ADD = ArrayList<MultiUserContentHolder>()
        /**
         * Holders that unregister matched while sTraversing was true; unregister leaves them in
         * HOLDERS_REGISTERED.
         */
        private val HOLDERS_PENDING_DELETE = ArrayList<MultiUserContentHolder>()
        /**
         * Because each registerForUserSwitch call runs unregister first, this holds at most one
         * holder per observer instance while not traversing.
         */
        private val HOLDERS_REGISTERED = ArrayList<MultiUserContentHolder>()

        @Volatile
        private var sTraversing = false

        /**
         * Check if current user is unlocked.
         *
         * @param context
         * @return
         */
        @JvmStatic
        fun isCurrentUserUnlocked(context: Context): Boolean {
            // Uses the foreground user from ActivityManager, not the user this process runs as,
            // then asks UserManager whether that user is unlocked.
            val userId = getCurrentUserId(context)
            return UserManager.get(context).isUserUnlocked(userId)
        }

        @JvmStatic
        fun getCurrentUserId(context: Context): Int {
            return try {
                // This is a binder call to the system service. A RemoteException is turned into a
                // runtime exception by rethrowFromSystemServer, so callers see no checked
                // exception.
                val amInstance = ActivityManager.getService()
                amInstance.getCurrentUser().id
            } catch (e: RemoteException) {
                throw e.rethrowFromSystemServer()
            }
        }

        /**
         * Get context with userId as current user.
         *
         * @param context
         * @return
         */
        @JvmStatic
        fun getCurrentUserContext(context: Context): Context? {
            // If the given context already belongs to the foreground user, it is returned as is.
            // Otherwise a context for the same package is built as that user.
            val userId = getCurrentUserId(context)
            var currentUserContext: Context?
            if (context.userId == userId) { // check if we current work on current user
                // we are running as current user, no need to re-get
                currentUserContext = context!!
            } else {
                // we are currently not on current user, need to re-get a context for current user
                try {
                    val packageName = context.packageName
                    currentUserContext = context.createPackageContextAsUser(
                        packageName, 0, UserHandle.of(userId)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // Null means the package could not be found for the foreground user, so
                    // callers must handle a missing context.
                    currentUserContext = null
                }
            }
            return currentUserContext
        }

        @JvmStatic
        fun register(
            context: Context,
            uri: Uri,
            notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            // Any Throwable is logged at debug level and swallowed, so a failed registration
            // leaves the observer unregistered without telling the caller.
            try {
                context.contentResolver.asyncRegisterContentObserverPurely(
                    uri,
                    notifyForDescendants, observer
                )
            } catch (e: Throwable) {
                Log.d(TAG, "register exception: ${e.message}")
            }
        }

        /**
         * 注册监听
         *
         * @param context              context
         * @param uri                  要检测的uri
         * @param notifyForDescendants 通知包括所有的后代
         * @param observer             要通知的observer,为了最大化避免泄漏，每个注册者需持有一个observer对象，
         * 在注销时需保持同一个对象实例调用接口进行注销，避免重复注册
         */
        @JvmStatic
        fun registerForUserSwitch(
            context: Context,
            uri: Uri,
            notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            // Clears any earlier registration and holder for this same observer instance, so
            // repeated calls do not stack duplicates.
            unregister(context, observer)
            // Fires once with selfChange false so the observer loads the current value before any
            // real change arrives.
            observer.onChange(false) // intend to trigger update initialize
            // No user id is given here, and none is stored on the holder, so onUserSwitch
            // registers it again the same way.
            register(context, uri, notifyForDescendants, observer)
            val holder =
                MultiUserContentHolder(context, observer, uri, notifyForDescendants)
            // While the list is being iterated the holder waits in the pending list; otherwise it
            // joins HOLDERS_REGISTERED at once.
            synchronized(sLock) {
                if (sTraversing) {
                    HOLDERS_PENDING_ADD.add(holder)
                } else {
                    HOLDERS_REGISTERED.add(holder)
                }
            }
        }

        @JvmStatic
        fun registerForUserSwitch(
            context: Context,
            uri: Uri,
            notifyForDescendants: Boolean,
            observer: ContentObserver,
            userId: Int
        ) {
            // Same order as the overload above, but the registration targets userId.
            unregister(context, observer)
            observer.onChange(false) // intend to trigger update initialize
            register(context, uri, notifyForDescendants, observer, userId)
            val holder =
                MultiUserContentHolder(context, observer, uri, notifyForDescendants)
            // Stores userId so the holder registers again for that user, not for the resolver's
            // default.
            holder.setUserId(userId)
            synchronized(sLock) {
                if (sTraversing) {
                    HOLDERS_PENDING_ADD.add(holder)
                } else {
                    HOLDERS_REGISTERED.add(holder)
                }
            }
        }

        @JvmStatic
        fun registerAsGlobal(
            context: Context,
            key: String,
            notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            // No holder is recorded here, so this observer is not handled on user switch; the same
            // holds for the Secure and System variants.
            register(context, getGlobalUri(key), notifyForDescendants, observer)
        }

        @JvmStatic
        fun registerAsSecure(
            context: Context,
            key: String,
            notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            register(context, getSecureUri(key), notifyForDescendants, observer)
        }

        @JvmStatic
        fun registerAsSystem(
            context: Context,
            key: String,
            notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            register(context, getSystemUri(key), notifyForDescendants, observer)
        }

        /**
         * 反注册监听
         *
         * @param context              context
         * @param observer             要通知的observer,为了最大化避免泄漏，每个注册者需持有一个observer对象，
         * 在注销时需保持同一个对象实例调用接口进行注销
         */
        @JvmStatic
        fun unregister(context: Context, observer: ContentObserver) {
            // The resolver is asked to unregister before the holder lookup, so this happens even
            // when no holder matches.
            context.contentResolver.asyncUnregisterObserverPurely(observer)
            synchronized(sLock) {
                for (holder in HOLDERS_REGISTERED) {
                    // Matching is by observer identity, so a different instance that is equal to
                    // the observer does not match.
                    if (holder.isTarget(observer)) {
                        if (sTraversing) {
                            HOLDERS_PENDING_DELETE.add(holder)
                        } else {
                            HOLDERS_REGISTERED.remove(holder)
                        }
                        // Returning right after the removal stops iterating a list that was just
                        // changed, which would otherwise throw ConcurrentModificationException.
                        // Only the first matching holder is handled.
                        return
                    }
                }
            }
        }

        @JvmStatic
        fun getGlobalIntValue(context: Context, key: String, default: Int): Int {
            // Global settings are shared by all users, so the Global helpers take no user id.
            return Settings.Global.getInt(context.contentResolver, key, default)
        }

        @JvmStatic
        fun getGlobalStringValue(context: Context, key: String): String? {
            return Settings.Global.getString(context.contentResolver, key)
        }

        @JvmStatic
        fun getGlobalUri(key: String): Uri {
            return Settings.Global.getUriFor(key)
        }

        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, default: Int): Int {
            // USER_CURRENT makes the settings provider use the foreground user at call time.
            return getSecureIntValue(context, key, default, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSecureIntValue(
            context: Context, key: String, default: Int,
            userId: Int
        ): Int {
            return Settings.Secure.getIntForUser(
                context.contentResolver, key,
                default, userId
            )
        }

        @JvmStatic
        fun getSecureIntValueByUser(context: Context, key: String, default: Int): Int {
            // Reads for the user the context's resolver belongs to, which can differ from the
            // foreground user that getSecureIntValue uses.
            return Settings.Secure.getInt(context.contentResolver, key, default)
        }

        @JvmStatic
        fun getSecureStringValue(context: Context, key: String): String? {
            return getSecureStringValue(context, key, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSecureStringValue(context: Context, key: String, userId: Int): String? {
            return Settings.Secure.getStringForUser(context.contentResolver, key, userId)
        }

        @JvmStatic
        fun getSecureUri(key: String): Uri {
            return Settings.Secure.getUriFor(key)
        }

        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, default: Int): Int {
            return getSystemIntValue(context, key, default, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSystemIntValue(
            context: Context,
            key: String,
            default: Int,
            userId: Int
        ): Int {
            return Settings.System.getIntForUser(context.contentResolver, key, default, userId)
        }

        @JvmStatic
        fun getSystemStringValue(context: Context, key: String): String? {
            return getSystemStringValue(context, key, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun getSystemStringValue(context: Context, key: String, userId: Int): String? {
            return Settings.System.getStringForUser(context.contentResolver, key, userId)
        }

        @JvmStatic
        fun getSystemUri(key: String): Uri {
            return Settings.System.getUriFor(key)
        }

        @JvmStatic
        fun setGlobalIntValue(context: Context, key: String, value: Int) {
            // The setters ignore the Boolean that put returns, so a failed write is not reported
            // to the caller.
            Settings.Global.putInt(context.contentResolver, key, value)
        }

        @JvmStatic
        fun setGlobalStringValue(context: Context, key: String, value: String) {
            Settings.Global.putString(context.contentResolver, key, value)
        }

        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int) {
            setSecureIntValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int, userId: Int) {
            Settings.Secure.putIntForUser(context.contentResolver, key, value, userId)
        }

        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String) {
            setSecureStringValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSecureStringValue(
            context: Context,
            key: String,
            value: String,
            userId: Int
        ) {
            Settings.Secure.putStringForUser(context.contentResolver, key, value, userId)
        }

        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int) {
            setSystemIntValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int, userId: Int) {
            Settings.System.putIntForUser(context.contentResolver, key, value, userId)
        }

        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String) {
            setSystemStringValue(context, key, value, UserHandle.USER_CURRENT)
        }

        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String, userId: Int) {
            Settings.System.putStringForUser(context.contentResolver, key, value, userId)
        }

        /**
         * Register content observer to given user.
         */
        @JvmStatic
        fun register(
            context: Context,
            uri: Uri,
            notifyForDescendants: Boolean,
            observer: ContentObserver,
            userId: Int,
            onRegisted: (() -> Unit)? = null,
        ) {
            // onRegisted is handed on to the async helper and may be null. If the call throws, it
            // is only logged, as in the other overload.
            try {
                context.contentResolver.asyncRegisterContentObserverPurely(
                    uri,
                    notifyForDescendants, observer, userId, onRegisted,
                )
            } catch (e: Throwable) {
                Log.d(TAG, "register exception: ${e.message}")
            }
        }
    }
}
