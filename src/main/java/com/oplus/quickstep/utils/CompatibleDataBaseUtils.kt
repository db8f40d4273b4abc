/*
 * Reads app compatibility settings from a content provider and stores them in the static maps on
 * OplusTaskHeaderView. queryCompatibleDataBase runs only on fold-screen devices and hands the work
 * to the model executor. There the t_config table is queried twice: once for rows whose
 * use_function is compactwindow and once for magicwindow, both limited to installed rows.
 * Compact-window rows fill compatibleModeMap with CompatibleModeEnum values, and magic-window rows
 * fill parallelVersionMode with booleans.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.views.OplusTaskHeaderView
import org.json.JSONException
import org.json.JSONObject

class CompatibleDataBaseUtils {

    companion object {
        private const val TAG = "CompactWindowDaoUtils"
        private const val COMPACT_RATIO = "compact_ratio"
        private const val COMPATIBLE_RATIO_16_9 = "1.78"
        private const val COMPATIBLE_RATIO_4_3 = "1.33"
        const val AUTHORITY = "com.oplus.fantasywindow.fantasywindowprovider"
        const val URI_STRING = "content://$AUTHORITY/"
        private const val PACKAGE_NAME = "package_name"
        private const val CONFIG = "config"
        private const val STATUS = "status"
        const val FANTASY_OBSERVER_BINDER = "fantasy_observer_binder"
        const val METHOD_FANTASY_GET_OBSERVER = "method_fantasy_get_observer"
        /**
         * Set to true by queryCompatibleDataBase as soon as the background query is scheduled, not
         * when it finishes.
         */
        var showRecentToolTips = false
        /**
         * Both queries use this selection; each argument array fills its placeholders in order,
         * use_function first and then installed.
         */
        private val sqlQueryStatement = "use_function=? AND installed=?"
        private val selectArgsCompactWindow = arrayOf("compactwindow", "1")
        private val selectArgsMagicWindow = arrayOf("magicwindow", "1")
        /**
         * Columns read from every row; config is parsed only for compact-window rows whose status
         * is neither 0 nor 2.
         */
        private val projection = arrayOf(PACKAGE_NAME, CONFIG, STATUS)

        /**
         * Rows are written into the maps one by one, so a package that appears twice keeps the
         * value from the last row read.
         */
        private fun queryCompatibleDataBaseInternal(context: Context) {
            try {
                // Sort out the information of compact window and store it in compatibleModeMap
                val uri = Uri.parse(URI_STRING)
                    .buildUpon().appendPath("t_config").build()
                // get compact information
                LogUtils.d(TAG, "CompatibleMode")
                val cursorCompactWindow: Cursor? = context.contentResolver
                    .query(uri, projection, sqlQueryStatement, selectArgsCompactWindow, null)
                // use closes the cursor when the block ends, including when an exception escapes
                // it; a null cursor means no rows are read.
                cursorCompactWindow.use {
                    if (cursorCompactWindow != null) {
                        if (cursorCompactWindow.moveToFirst()) {
                            do {
                                val pkgName = cursorCompactWindow.getString(
                                    cursorCompactWindow.getColumnIndex(PACKAGE_NAME)
                                )
                                val sqlStatus = cursorCompactWindow.getInt(
                                    cursorCompactWindow.getColumnIndex(STATUS)
                                )
                                // Status 0 maps to full screen and status 2 to dismiss; any other
                                // status takes its mode from the ratio stored in the config JSON.
                                when (sqlStatus) {
                                    0 -> {
                                        OplusTaskHeaderView.compatibleModeMap[pkgName!!] =
                                            CompatibleModeEnum.CompatibleModeFullScreen.compatibleModeValue
                                        LogUtils.d(TAG, "< $pkgName , CompatibleModeFullScreen >")
                                    }

                                    2 -> {
                                        OplusTaskHeaderView.compatibleModeMap[pkgName!!] =
                                            CompatibleModeEnum.CompatibleModeDismiss.compatibleModeValue
                                        LogUtils.d(TAG, "< $pkgName , CompatibleModeDismiss >")
                                    }

                                    else -> {
                                        val configString = cursorCompactWindow.getString(
                                            cursorCompactWindow.getColumnIndex(CONFIG)
                                        )
                                        // The stored config uses carets in place of double quotes,
                                        // so they are swapped before parsing; e.g.
                                        // {^compact_ratio^:^1.78^} becomes
                                        // {"compact_ratio":"1.78"}, which maps to the sixteen-nine
                                        // value 2.
                                        val configJson = JSONObject(
                                            configString!!.replace("^", "\"")
                                        )
                                        // getString throws JSONException when compact_ratio is
                                        // absent, which ends the whole scan, including the
                                        // magic-window query that follows.
                                        val configRatio = configJson.getString(COMPACT_RATIO)
                                        when (configRatio) {
                                            COMPATIBLE_RATIO_16_9 -> {
                                                OplusTaskHeaderView.compatibleModeMap[pkgName!!] =
                                                    CompatibleModeEnum.CompatibleModeSixteenNine.compatibleModeValue
                                                LogUtils.d(TAG, "< $pkgName , CompatibleModeSixteenNine >")
                                            }

                                            COMPATIBLE_RATIO_4_3 -> {
                                                OplusTaskHeaderView.compatibleModeMap[pkgName!!] =
                                                    CompatibleModeEnum.CompatibleModeFourThree.compatibleModeValue
                                                LogUtils.d(TAG, "< $pkgName , CompatibleModeFourThree >")
                                            }

                                            else -> {
                                                // An unrecognised ratio string such as "2.0" falls
                                                // back to full screen.
                                                OplusTaskHeaderView.compatibleModeMap[pkgName!!] =
                                                    CompatibleModeEnum.CompatibleModeFullScreen.compatibleModeValue
                                                LogUtils.d(
                                                    TAG,
                                                    "get configRatio exception\uff0c " +
                                                            "init a default initial value  < $pkgName , CompatibleModeFullScreen >"
                                                )
                                            }
                                        }
                                    }
                                }
                            } while (cursorCompactWindow.moveToNext())
                        }
                    }
                }
                // get parallel version information
                LogUtils.d(TAG, "parallelVersionMode")
                val cursorMagicWindow: Cursor? = context.contentResolver
                    .query(uri, projection, sqlQueryStatement, selectArgsMagicWindow, null)
                cursorMagicWindow.use {
                    if (cursorMagicWindow != null) {
                        if (cursorMagicWindow.moveToFirst()) {
                            do {
                                val pkgName = cursorMagicWindow.getString(
                                    cursorMagicWindow.getColumnIndex(PACKAGE_NAME)
                                )
                                val sqlStatus = cursorMagicWindow.getInt(
                                    cursorMagicWindow.getColumnIndex(STATUS)
                                )
                                // status: 0 indicates that the current application is not in parallel
                                when (sqlStatus) {
                                    // Status 1 marks the package as parallel-enabled; a status
                                    // other than 0 or 1 leaves any existing entry for the package
                                    // unchanged.
                                    1 -> {
                                        OplusTaskHeaderView.parallelVersionMode[pkgName!!] = true
                                        LogUtils.d(TAG, "< $pkgName , parallelVersionModeEnable >")
                                    }

                                    0 -> {
                                        OplusTaskHeaderView.parallelVersionMode[pkgName!!] = false
                                        LogUtils.d(TAG, "< $pkgName , parallelVersionModeDisable >")
                                    }

                                    else -> {
                                    }
                                }
                            } while (cursorMagicWindow.moveToNext())
                        }
                    }
                }
            } catch (e: SQLiteException) {
                // Only these three exception types are caught and logged; entries stored in the
                // maps before the failure are kept.
                LogUtils.d(TAG, e.toString())
            } catch (e: JSONException) {
                LogUtils.d(TAG, e.toString())
            } catch (e: Resources.NotFoundException) {
                LogUtils.d(TAG, e.toString())
            }
        }

        fun queryCompatibleDataBase(context: Context) {
            // On devices that are not fold screens the query is skipped entirely, leaving both
            // maps and showRecentToolTips untouched.
            if (!AppFeatureUtils.isFoldScreen()) {
                LogUtils.d(TAG, "context is null or not FoldScreen")
                return
            }
            // The provider is read on the model executor, so the maps are filled asynchronously
            // after this call returns.
            OplusExecutors.MODEL_EXECUTOR.execute { queryCompatibleDataBaseInternal(context) }
            showRecentToolTips = true
        }
    }
}
