/*
 * Decides whether a special app should be added after an OTA update, and records when it has been.
 * A package qualifies if it is in a device-dependent special list and passes several feature and
 * version checks, or if it is the AI assistant package on an enabled build. It must also not be
 * recorded as added in shared preferences and must not already appear in the launcher's favorites
 * table. setSpecialAppAdded writes that preference, so later canAdded calls return false.
 */
package com.android.launcher3.model

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageCompatUtils
import com.android.launcher3.LauncherSettings
import com.oplus.basecommon.log.LogUtils
import java.net.URISyntaxException

class SpecialOtaAppUtils {
    companion object {
        private const val TAG = "SpecialOtaAppUtils"
        private const val PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX = "ota_need_special_app_added_"
        private const val AI_ASSISTANT_PACKAGE_NAME = "com.oplus.aiassistant"

        /**
         * Uses a SQL LIKE substring match to narrow the rows, then parses each intent and compares
         * the component package exactly, so a row for com.example.appx does not count for
         * com.example.app.
         */
        private fun inDatabase(context: Context, packageName: String): Boolean {
            val cursor =
                context.contentResolver.query(
                    LauncherSettings.Favorites.CONTENT_URI,
                    arrayOf("intent"),
                    "intent like ?",
                    arrayOf("%$packageName%"),
                    null,
                )
            var inDatabase = false
            if (cursor == null) {
                return inDatabase
            }
            if (cursor.moveToFirst()) {
                do {
                    val intentDesc = cursor.getString(0)
                    LogUtils.d(TAG, "intentDesc = $intentDesc")
                    // Rows whose intent fails to parse are logged and skipped, and the scan
                    // continues.
                    try {
                        if (!TextUtils.isEmpty(intentDesc)) {
                            val intent = Intent.parseUri(intentDesc, 0)
                            val pn = intent?.component?.packageName
                            if (TextUtils.equals(pn, packageName)) {
                                inDatabase = true
                                break
                            }
                        }
                    } catch (e: URISyntaxException) {
                        Log.e(TAG, "Error parsing Intent")
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            LogUtils.d(TAG, "$packageName is pom app, inDatabase = $inDatabase")
            return inDatabase
        }

        @JvmStatic
        private fun isSpecialAppAdded(context: Context, packageName: String): Boolean =
            LauncherSharedPrefs.getBoolean(context, PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX + packageName, false)

        /**
         * Built once on first use, so the market package name and the device check are read only
         * at that point; the five extra entries are added only on RLM devices.
         */
        private val specialApps by lazy {
            mutableListOf(
                    "com.orange.update"
                ).apply {
                    if (FeatureOption.isRLMDevice) {
                        add("com.heytap.browser")
                        add(PackageCompatUtils.getMarketPackage())
                        add("com.oplus.themestore")
                        add("com.heytap.themestore")
                        add("com.oplus.leftscreen")
                    }
                }
        }

        @JvmStatic
        fun canAddAIAssistant(packageName: String) =
            FeatureOption.isExp && TextUtils.equals(packageName, AI_ASSISTANT_PACKAGE_NAME) && AppFeatureUtils.isSpecialOtaAiAssistantEnabled()

        @JvmStatic
        fun canAdded(context: Context, packageName: String): Boolean {
            // The short-circuit order keeps the content-provider query last: it runs only when the
            // package qualifies and no preference is recorded.
            val canAdded =
                (((!FeatureOption.isOPDevice && !AppFeatureUtils.disablePomAPP && !VersionInfo.isSpainOrange() && !VersionInfo.isPolandOrange() && !VersionInfo.isFranceOrange() && isSpecialApp(packageName)) || canAddAIAssistant(packageName)) &&
                    !isSpecialAppAdded(context, packageName) &&
                    !inDatabase(context, packageName))
            if (canAdded) {
                LogUtils.d(TAG, "$packageName canAdded = $canAdded")
            }
            return canAdded
        }

        @JvmStatic
        fun isSpecialApp(pkg: String): Boolean = specialApps.contains(pkg)

        @JvmStatic
        fun setSpecialAppAdded(context: Context, packageName: String) {
            LogUtils.d(TAG, "setSpecialAppAdded $packageName ")
            // The key is the prefix plus the package name, giving one flag per package.
            LauncherSharedPrefs.putBoolean(context, PREF_KEY_OTA_SPECIAL_APP_ADDED_PREFIX + packageName, true)
        }
    }
}
