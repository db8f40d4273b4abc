/*
 * Holds the SDK's remotely supplied settings in one kotlinx-serializable data class whose JSON
 * keys are fixed by @SerialName. Every property has a Kotlin default, so decoding JSON that lacks
 * a key falls back to that default. The defaults for usage event types and the three UI skeletons
 * are private top-level values below the class, referenced from its constructor defaults, so every
 * instance decoded without those keys shares the same list and skeleton objects. toJson turns an
 * instance back into JSON and can optionally leave out properties that still hold their defaults.
 */
package io.branch.search

import android.app.usage.UsageEvents
import io.branch.search.internal.control.AllFeatures
import io.branch.search.internal.ui.AdLogic
import io.branch.search.internal.ui.AppEntityResolver
import io.branch.search.internal.ui.ContainerResolver
import io.branch.search.internal.ui.ExtraResolver
import io.branch.search.internal.ui.ImageResolver
import io.branch.search.internal.ui.LinkEntityResolver
import io.branch.search.internal.ui.StringResolver
import io.branch.search.internal.ui.UISkeletonResolver
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * remote_latency_threshold and max_url_impression_tracking_pos default to null rather than a
 * number, so readers must handle their absence. sdk_device_id is a fresh random UUID for each
 * instance built without that key, so two configurations decoded from JSON lacking it get
 * different ids. identity_cookies and app_store_query_param_bindings get a new mutable map per
 * instance. The bindings map user_query to itself and map branch_key, user_locale and country to
 * the string forms of config and context fields. payload_upload_max_bytes is 4 * 1024 * 1024 =
 * 4,194,304 bytes. toJson builds a new Json instance on every call.
 */
@Serializable
internal data class KBranchRemoteConfiguration(
    @SerialName("enc_key") val enc_key: String = "ENC_KEY_PLACEHOLDER",
    @SerialName("enc_key_id") val enc_key_id: String = "ENC_KEY_ID_PLACEHOLDER",
    @SerialName("network_data_retention_window") val network_data_retention_window: Int = 40,
    @SerialName("analytics_records_limit") val analytics_records_limit: Int = 1000,
    @SerialName("fallback_latency_threshold") val fallback_latency_threshold: Int = 150,
    @SerialName("remote_latency_threshold") val remote_latency_threshold: Int? = null,
    @SerialName("ads_zero_state_threshold") val ads_zero_state_threshold: Int = 100,
    @SerialName("ping_job_cap") val ping_job_cap: Int = 30,
    @SerialName("sdk_device_id") val sdk_device_id: String = UUID.randomUUID().toString(),
    @SerialName("identity_cookies") val identity_cookies: MutableMap<String, String> = HashMap(),
    @SerialName("network_capping_rules") val network_capping_rules: List<KNetworkUsageCappingRule> = DefaultNetworkCappingRules,
    @SerialName("app_usage_event_types") val app_usage_event_types: List<Int> = DefaultAppUsageEventTypes,
    @SerialName("sqlite_max_cache_size") val sqlite_max_cache_size: Int = 25,
    @SerialName("payload_upload_max_count") val payload_upload_max_count: Int = 100,
    @SerialName("payload_upload_max_bytes") val payload_upload_max_bytes: Long = 4L * 1024 * 1024, // 4 MB
    @SerialName("max_payloads_to_store_on_disk") val max_payloads_to_store_on_disk: Int = 100,
    @SerialName("enable_crash_reporting") val enable_crash_reporting: Boolean = true,
    @SerialName("enable_crash_filtering") val enable_crash_filtering: Boolean = true,
    @SerialName("crash_filtering_regex") val crash_filtering_regex: String = "(?s).*(\\sio\\.branch\\.search).*",
    @SerialName("search_skeleton") val search_skeleton: UISkeletonResolver = DefaultSearchSkeleton,
    @SerialName("zero_state_skeleton") val zero_state_skeleton: UISkeletonResolver = DefaultZeroStateSkeleton,
    @SerialName("app_store_skeleton") val app_store_skeleton: UISkeletonResolver = DefaultAppStoreSkeleton,
    @SerialName("app_store_query_param_bindings") val app_store_query_param_bindings: MutableMap<String, String> = mutableMapOf(
        "user_query" to "user_query",
        "branch_key" to BranchConfiguration.ConfigField.BranchKey.toString(),
        "user_locale" to SearchContext.ContextField.Locale.toString(),
        "country" to BranchConfiguration.ConfigField.Country.toString()
    ),
    @SerialName("app_store_use_api") val app_store_use_api: Boolean = true,
    @SerialName("error_ping_param_rule") val error_ping_param_rule: List<String> = emptyList(),
    @SerialName("max_url_impression_tracking_pos") val max_url_impression_tracking_pos: Int? = null,
    @SerialName("all_features") val allFeatures: AllFeatures = AllFeatures()
) {

    // Encoding configurations

    fun toJson(encodeDefaults: Boolean): String =
        Json { this.encodeDefaults = encodeDefaults }.encodeToString(KBranchRemoteConfiguration.serializer(), this)
}

// Defaults

private val DefaultNetworkCappingRules = listOf(
    KNetworkUsageCappingRule.create(1, 1_000_000L, "ALL_LOCAL", "ALL_CELLULAR"),
    KNetworkUsageCappingRule.create(7, 2_500_000L, "ALL_LOCAL", "ALL_CELLULAR"),
    KNetworkUsageCappingRule.create(1, 10_000_000L, "ALL_LOCAL|ANALYTICS", null),
    KNetworkUsageCappingRule.create(1, 100_000L, "ANALYTICS", "ALL_CELLULAR")
)

/**
 * Search results use two identically built link containers with the app name as header and footer
 * and the app's image as header image and link domain image. They differ only in sectionId,
 * local_search versus remote_search. Ads use a static link entity with the same title, description
 * and image resolvers as the container entities.
 */
private val DefaultSearchSkeleton = UISkeletonResolver.Default(
    containerResolvers = listOf(
        ContainerResolver.LinkContainerResolver(
            header = StringResolver.AppName,
            headerImage = ImageResolver.FromApp,
            entity = LinkEntityResolver(
                title = StringResolver.LinkTitle,
                description = StringResolver.LinkDescription,
                image = ImageResolver.FromLink,
                domainImage = ImageResolver.FromApp,
            ),
            footer = AppEntityResolver(
                title = StringResolver.AppName,
            ),
            sectionId = "local_search"
        ),
        ContainerResolver.LinkContainerResolver(
            header = StringResolver.AppName,
            headerImage = ImageResolver.FromApp,
            entity = LinkEntityResolver(
                title = StringResolver.LinkTitle,
                description = StringResolver.LinkDescription,
                image = ImageResolver.FromLink,
                domainImage = ImageResolver.FromApp,
            ),
            footer = AppEntityResolver(
                title = StringResolver.AppName,
            ),
            sectionId = "remote_search"
        ),
    ),
    adLogic = AdLogic.Static(
        entity = LinkEntityResolver(
            title = StringResolver.LinkTitle,
            description = StringResolver.LinkDescription,
            image = ImageResolver.FromLink,
            domainImage = ImageResolver.FromApp,
        )
    )
)

/**
 * Zero state starts with a suggested_app container whose entity shows the app name and the app
 * image, with its other slots passed positionally as null. The flat link container that follows
 * takes its main image from the app and its domain image from the link, the reverse of the search
 * and app store skeletons, and it has no footer.
 */
private val DefaultZeroStateSkeleton = UISkeletonResolver.Default(
    containerResolvers = listOf(
        ContainerResolver.AppContainerResolver(
            null,
            AppEntityResolver(
                StringResolver.AppName,
                null,
                ImageResolver.FromApp,
                null,
            ),
            null,
            "suggested_app"
        ),
        ContainerResolver.FlatLinkContainerResolver(
            null,
            entity = LinkEntityResolver(
                title = StringResolver.LinkTitle,
                description = StringResolver.LinkDescription,
                image = ImageResolver.FromApp,
                domainImage = ImageResolver.FromLink,
            ),
            footer = null,
            sectionId = "zero_state"
        ),
    ),
    adLogic = AdLogic.Static(
        entity = LinkEntityResolver(
            title = StringResolver.LinkTitle,
            description = StringResolver.LinkDescription,
            image = ImageResolver.FromLink,
            domainImage = ImageResolver.FromApp,
        )
    )
)

/**
 * App store results come from one flat link container, section app_store_search, whose entities
 * also carry an action link resolved from the app store link. The ad entity has no actionLink, so
 * ads here use only the shared title, description and image resolvers.
 */
private val DefaultAppStoreSkeleton = UISkeletonResolver.Default(
    containerResolvers = listOf(
        ContainerResolver.FlatLinkContainerResolver(
            null,
            entity = LinkEntityResolver(
                title = StringResolver.LinkTitle,
                description = StringResolver.LinkDescription,
                image = ImageResolver.FromLink,
                domainImage = ImageResolver.FromApp,
                actionLink = ExtraResolver.FromAppStoreLink
            ),
            footer = AppEntityResolver(StringResolver.AppName),
            sectionId = "app_store_search"
        )
    ),
    adLogic = AdLogic.Static(
        entity = LinkEntityResolver(
            title = StringResolver.LinkTitle,
            description = StringResolver.LinkDescription,
            image = ImageResolver.FromLink,
            domainImage = ImageResolver.FromApp,
        )
    )
)

/**
 * Only the activity-resumed event type is listed by default. The list holds raw int constants from
 * Android's UsageEvents.Event, so remote JSON changes it by supplying plain integers.
 */
private val DefaultAppUsageEventTypes: List<Int> = listOf(UsageEvents.Event.ACTIVITY_RESUMED)
