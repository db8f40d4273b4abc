package io.branch.search.internal.control

import io.branch.search.FeatureFlagDefaults
import kotlinx.serialization.Serializable

/**
 * Feature configurations.
 */
@Serializable
internal data class AllFeatures(
    val remote_search: FeatureFlag = FeatureFlagDefaults.defaultFlag(),
    val app_store_search: FeatureFlag = FeatureFlagDefaults.defaultFlag(),
    val query_hint: FeatureFlag = FeatureFlagDefaults.defaultFlag(),
    val auto_suggest: FeatureFlag = FeatureFlagDefaults.defaultFlag(),
    val analytics: FeatureFlag = FeatureFlagDefaults.defaultFlag())
