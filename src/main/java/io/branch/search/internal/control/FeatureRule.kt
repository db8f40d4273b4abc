package io.branch.search.internal.control

import io.branch.search.BranchConfiguration
import io.branch.search.UserData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Rules that are evaluated against [UserData].
 */
@Serializable
internal sealed class FeatureRule {
    abstract fun matches(userData: UserData): Boolean

    /**
     * Matches if the tracking status of the user data equals [value].
     */
    @Serializable
    @SerialName("TrackingStatus")
    internal data class TrackingStatus(
        val value: BranchConfiguration.BranchTrackingStatus
    ) : FeatureRule() {

        override fun matches(userData: UserData): Boolean {
            return (userData.trackingStatus() == value)
        }
    }

    /**
     * Always matches if the value is true.
     */
    @Serializable
    @SerialName("Constant")
    internal data class Constant(val value: Boolean) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // The user data is ignored.
            return value
        }
    }

    /**
     * Matches if any of the [rules] match.
     */
    @Serializable
    @SerialName("OR")
    internal data class Or(val rules: List<FeatureRule>) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // An empty [rules] list never matches. Evaluation stops at the first rule that
            // matches, so later rules are not evaluated.
            return rules.any { it.matches(userData) }
        }
    }

    /**
     * Matches if all of the [rules] match.
     */
    @Serializable
    @SerialName("AND")
    internal data class And(val rules: List<FeatureRule>) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // An empty [rules] list always matches. Evaluation stops at the first rule that fails.
            return rules.all { it.matches(userData) }
        }
    }

    /**
     * Matches if [rule] doesn't match.
     */
    @Serializable
    @SerialName("NOT")
    internal data class Not(val rule: FeatureRule) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            return !rule.matches(userData)
        }
    }
}
