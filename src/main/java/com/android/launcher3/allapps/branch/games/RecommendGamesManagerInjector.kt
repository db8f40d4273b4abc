/*
 * Decides whether the recommended-games feature may run and installs its implementation.
 * featureSupport checks device flags and requires exactly five configured URLs and five titles.
 * init puts RecommendGamesImpl into RecommendGamesManager as its proxy and then starts the rus
 * refresh. updateRecommendRus reads an XML setting from a content provider on a background
 * executor and stores the result in an atomic flag that rusSupport reads. If the query fails or
 * finds no XML, the flag keeps its previous value.
 */
package com.android.launcher3.allapps.branch.games

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.util.Executors
import com.android.launcher3.util.IOUtils
import java.io.StringReader
import java.util.concurrent.atomic.AtomicBoolean
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object RecommendGamesManagerInjector : IInitManager {
    private const val TAG = "RecommendGamesManagerInjector"
    private const val TURKEY_ID = "TR"
    private const val RUSSIAN_ID = "RU"
    private const val GAME_LIST_SIZE = 5
    private const val TAG_RECOMMEND_SWITCH = "oplus_recommend_switch"
    /**
     * Written on the background executor and read from other threads, so it is atomic. It starts
     * true, which leaves the feature enabled until the config disables it.
     */
    private var rusSupport = AtomicBoolean(true)

    override fun featureSupport(): Boolean {
        // Each stage is checked only if the previous one passed, so a tablet returns false without
        // looking at the game lists.
        var support = FeatureOption.isRLMDevice && FeatureOption.isExp
        if (support) {
            support = !AppFeatureUtils.isTablet &&
                    !BranchManager.featureSupport()
            if (support) {
                // Both lists must be non-empty and have exactly GAME_LIST_SIZE entries. For
                // example, five URLs with four titles gives false.
                support = !AppFeatureUtils
                    .recommendGamesUrl
                    .isNullOrEmpty() &&
                        !AppFeatureUtils.recommendGamesTitles
                            .isNullOrEmpty() &&
                        AppFeatureUtils.recommendGamesUrl
                            .size ==
                        GAME_LIST_SIZE &&
                        AppFeatureUtils.recommendGamesTitles
                            .size ==
                        GAME_LIST_SIZE
            }
        }
        return support
    }

    override fun init(context: Context) {
        // Without this assignment, the UI hooks on RecommendGamesManager stay no-ops.
        RecommendGamesManager.recommendGamesProxy = RecommendGamesImpl()
        updateRecommendRus(context)

        // Builds for that customizer also force the drawer input-method switch preference to
        // false.
        if (VersionInfo.isVodafoneCustomizer()) {
            LauncherSharedPrefs.putBooleanCommit(
                context,
                "show_inputmethod_in_drawer_switch", false
            )
        }
    }

    override fun rusSupport(): Boolean {
        return rusSupport.get()
    }

    override fun updateRecommendRus(context: Context) {
        Executors.UI_HELPER_EXECUTOR.execute {
            val cr = context.contentResolver
            val projection = arrayOf("version", "xml")
            // Only rows with this filter name match, and the code reads only the first one.
            val selection = "filtername='app_launcher_recommend_games_enabled_config'"
            var cursor: Cursor? = null
            try {
                val uri =
                    Uri.parse("content://com.nearme.romupdate.provider.db/update_list")
                cursor = cr.query(uri, projection, selection, null, null)
                var switchValue = ""
                var value = ""
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the column index is logged here; the version value itself is never
                    // read.
                    val versionIndex = cursor.getColumnIndex("version")
                    value = cursor.getString(cursor.getColumnIndex("xml"))
                    LogUtils.d(
                        TAG,
                        StringBuilder().append("updateRecommendRus versionIndex = ")
                            .append(versionIndex).toString()
                    )
                }
                // If the XML is blank or no row was found, rusSupport keeps its current value.
                if (value.isNotBlank()) {
                    val factory = XmlPullParserFactory.newInstance()
                    val parser = factory.newPullParser()
                    parser.setInput(StringReader(value))
                    // nextTag moves to the root start tag. The loop then scans for the first
                    // TAG_RECOMMEND_SWITCH element.
                    parser.nextTag()
                    var eventType = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG &&
                            TAG_RECOMMEND_SWITCH == parser.name
                        ) {
                            // Takes that element's text, and the break ignores any later matches.
                            switchValue = parser.nextText()
                            break
                        }
                        eventType = parser.next()
                    }
                    // Any value other than empty or "1", such as "0" or "true", turns the feature
                    // off.
                    LogUtils.d(TAG, "value $switchValue")
                    // Missing switch value counts as enabled
                    rusSupport.set(switchValue.isEmpty() || switchValue == "1")
                }
            } catch (e: Exception) {
                // Query or parse failures are only logged, so the flag stays as it was.
                LogUtils.w(TAG, StringBuilder().append("updateRecommendRus, Exception = ").append(e)
                    .toString())
            } finally {
                // Runs on every path, and the cursor may still be null if the query threw.
                IOUtils.closeSilently(cursor)
            }
        }
    }
}
