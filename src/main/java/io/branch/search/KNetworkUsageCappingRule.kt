/*
 * Builds network usage capping rules and tests requests against them. Each rule is a byte limit
 * over a number of days, for a set of channels and connection types. create expands group names
 * through the two group maps and turns each list into a pipe-delimited string with pipes at both
 * ends, or null for "all". matchesRule looks for a request value wrapped in pipes, so a list built
 * without create lacks the end pipes and can miss matches.
 */
package io.branch.search

import android.text.TextUtils
import kotlinx.serialization.Serializable

/**
 * Uses the following format:
 *
 *          | chan1 | chan2 | chan3 |
 *
 * Channels can refer raw [TrackingEventType], groups from [localChannelGroups] or be empty, which indicates "all" channels.
 *
 *          | wifi  | wifi:metered  | cellular  | ...
 *
 * Connection types can be raw values, groups from [connectionTypeGroups] or be empty, which indicates "all" connection types.
 */
@Serializable
internal data class KNetworkUsageCappingRule(
    val days: Int,
    val byte_limit: Long,
    val channels: String?,
    val connection_types: String?
) {
    companion object {
        private val localChannelGroups = mapOf(
            "LOCAL_IMAGES" to joinWithPipes(
                TrackingEventType.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_SEARCH_LINK_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD),
            "ADS_IMAGES" to joinWithPipes(
                TrackingEventType.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD),
            "ALL_LOCAL" to joinWithPipes(
                TrackingEventType.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_SEARCH_LINK_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD,
                TrackingEventType.LOCAL_CONTENT))

        private val connectionTypeGroups = mapOf(
            "ALL_WIFI" to joinWithPipes("wifi", "wifi:metered"),
            "ALL_CELLULAR" to joinWithPipes("cellular", "cellular:metered"),
            "ALL_METERED" to joinWithPipes("wifi:metered", "cellular:metered"),
            "ALL_NONMETERED" to joinWithPipes("wifi", "cellular"))

        /**
         * Each value goes in through its toString, so enum entries become their names.
         */
        private fun joinWithPipes(vararg os: Any?) = os.joinToString("|")

        /**
         * Example: "ALL_WIFI|cellular" becomes "|wifi|wifi:metered|cellular|". Groups expand one
         * level only: a group value is inserted as is, not looked up again.
         */
        private fun resolveChannels(channelGroups: Map<String, String>, channels: String?): String? {
            // empty string means EVERYTHING, so here we replace with null:
            if (TextUtils.isEmpty(channels)) return null
            return StringBuilder().apply {
                for (channel in channels!!.split("|").toTypedArray()) {
                    // Empty segments such as the middle of "a||b" are skipped, so stray pipes add
                    // no entries.
                    if (!TextUtils.isEmpty(channel)) {
                        append("|")
                        append(if (channelGroups.containsKey(channel)) channelGroups[channel] else channel)
                    }
                }
                // The closing pipe puts every entry between two pipes. If no entries were added
                // the result is just "|", and takeIf turns it into null, meaning all.
                append("|")
            }.toString().takeIf { it != "|" }
        }

        /**
         * Channel and connection type must both match. A null rule list or "||" matches
         * everything, and a null request connection type matches any connection rule. Wrapping the
         * value in pipes stops partial matches, so "wifi" does not match inside "|wifi:metered|".
         */
        @JvmStatic fun matchesRule(requestChannel: String, requestConnectionType: String?, rule: KNetworkUsageCappingRule): Boolean {
            val otherChannelsRule = rule.channels
            val otherConnectionsRule = rule.connection_types
            val matchesAllChannels = otherChannelsRule == null || otherChannelsRule == "||"
            val matchesRequestChannel = otherChannelsRule != null && otherChannelsRule.contains("|$requestChannel|")
            val actuallyMatchesChannels = matchesAllChannels || matchesRequestChannel
            val matchesAllOtherConnections = otherConnectionsRule == null || otherConnectionsRule == "||"
            val matchesRequestConnectionType = otherConnectionsRule != null && otherConnectionsRule.contains("|$requestConnectionType|")
            val actuallyMatchesConnections = requestConnectionType == null || matchesAllOtherConnections || matchesRequestConnectionType
            return actuallyMatchesChannels && actuallyMatchesConnections
        }

        fun create(days: Int, byteLimit: Long, channels: String?, connectionTypes: String?) = KNetworkUsageCappingRule(
            days,
            byteLimit,
            resolveChannels(localChannelGroups, channels),
            resolveChannels(connectionTypeGroups, connectionTypes))
    }
}
