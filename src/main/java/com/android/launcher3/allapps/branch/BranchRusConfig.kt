/*
 * Holds mutable settings (ad counts, ad position lists, a string value, three on/off switches and
 * a delay), each starting at a built-in default that callers can overwrite. The companion pairs
 * public string key names with private default values, and toString renders every field on one
 * line.
 */
package com.android.launcher3.allapps.branch

class BranchRusConfig {

    /**
     * Starts at 2, while mLinkAdCount below starts at 1.
     */
    var mAppAdCount: Int = DEFAULT_SUGGESTED_APP_AD_COUNT

    var mLinkAdCount: Int = DEFAULT_SUGGESTED_LINK_AD_COUNT

    /**
     * Default is the list [4, 3], in that order.
     */
    var mAppPosition: MutableList<Int> = mutableListOf(
        AD_POSITION_4,
        AD_POSITION_3
    )

    /**
     * Each link list starts with one entry: [1] here and [3] in mLinkPosition4.
     */
    var mLinkPosition2: MutableList<Int> = mutableListOf(
        AD_POSITION_1
    )

    var mLinkPosition4: MutableList<Int> = mutableListOf(
        AD_POSITION_3
    )

    // 默认为""
    var value: String = ""

    // 搜索通知开关
    var mSearchNotificationEnable: Boolean = true

    // 红点开关
    var mRedDotEnable: Boolean = true

    /**
     * Starts at 0, with no default constant behind it, unlike the counts.
     */
    var mDeviceProtectDelayTime : Long = 0L

    // 悬浮球开关
    var mBubbleEnable: Boolean = true

    /**
     * Boolean and Long fields appear in quotes, while Int and list fields do not.
     */
    override fun toString(): String {
        return "BranchRusConfig(" +
                "mAppAdCount=$mAppAdCount, " +
                "mLinkAdCount=$mLinkAdCount, " +
                "mAppPosition=$mAppPosition, " +
                "mLinkPosition2=$mLinkPosition2, " +
                "mLinkPosition4=$mLinkPosition4, " +
                "value='$value', " +
                "mSearchNotificationEnable='$mSearchNotificationEnable', " +
                "mRedDotEnable='$mRedDotEnable', " +
                "mBubbleEnable='$mBubbleEnable', " +
                "mDeviceProtectDelayTime='$mDeviceProtectDelayTime')"
    }

    companion object {
        /**
         * One public key name per field except value, nine in all, and their spellings differ from
         * the field names.
         */
        const val TAG_SUGGESTED_APP_AD_COUNT = "suggested_app_ad_count"
        const val TAG_SUGGESTED_LINK_AD_COUNT = "suggested_link_ad_count"
        const val TAG_SUGGESTED_APP_AD_POSITION = "suggested_app_ad_position"
        const val TAG_SUGGESTED_LINK_AD_POSITION_2 = "suggested_link_ad_position_2"
        const val TAG_SUGGESTED_LINK_AD_POSITION_4 = "suggested_link_ad_position_4"
        const val TAG_SEARCH_NOTIFICATION_ENABLED = "search_notification_enabled"
        const val TAG_RED_DOT_ENABLED = "red_dot_enabled"
        const val TAG_BUBBLE_ENABLED = "tag_bubble_enabled"
         const val TAG_DEVICE_PROTECT_DELAY_TIME = "tag_device_protect_delay_time"

        private const val DEFAULT_SUGGESTED_APP_AD_COUNT = 2
        private const val DEFAULT_SUGGESTED_LINK_AD_COUNT = 1

        private const val AD_POSITION_1 = 1
        private const val AD_POSITION_3 = 3
        private const val AD_POSITION_4 = 4
    }
}
