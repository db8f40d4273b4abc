/*
 * Builds the group card plugin's file paths. Asset paths are fixed relative strings, while local
 * paths are worked out from the app's files directory on each call.
 */
package garsatia.app.groupcard.plugin

import android.content.Context

/** Where the group card plugin's files are: in the card service's assets and in this app's files. */
object Constants {
    object PluginFilePath {
        /**
         * One folder name serves both local folders; the cache folder is a sibling,
         * <filesDir>/card_group_plugin_cache, not a subfolder.
         */
        private const val FOLDER = "card_group_plugin"
        private const val APK = "GarsatiaCardGroupSdk.apk"

        /** In the card service's assets. */
        const val PATH_REMOTE_CONFIG_CARD_GROUP = "card_group_plugin_lite/config.json"
        const val PATH_REMOTE_SDK_LITE_CARD_GROUP = "card_group_plugin_lite/$APK"

        /** In this app's assets. */
        const val PATH_BUILT_IN_CONFIG_CARD_GROUP = "card_group_plugin_built_in/config.json"
        const val PATH_PLUGIN_BUILT_IN_CARD_GROUP = "card_group_plugin_built_in/$APK"

        fun getPathFolderSdkCardGroup(context: Context): String = "${context.filesDir.path}/$FOLDER"

        fun getPathFolderSdkCacheCardGroup(context: Context): String = "${context.filesDir.path}/${FOLDER}_cache"

        /**
         * The config and the apk sit inside the plugin folder, e.g.
         * <filesDir>/card_group_plugin/config.json.
         */
        fun getPathLocalConfigCardGroup(context: Context): String = "${getPathFolderSdkCardGroup(context)}/config.json"

        fun getPathPluginCardGroup(context: Context): String = "${getPathFolderSdkCardGroup(context)}/$APK"
    }
}
