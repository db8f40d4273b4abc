/*
 * Sealed, serializable ad-placement strategies, each holding a LinkEntityResolver, with the
 * SerialName values as the type tags in serialized form.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defines how an ad is placed.
 */
@Serializable
internal sealed class AdLogic {
    abstract val resolver: LinkEntityResolver

    /**
     * Equality is by value within one subclass: Static compares only resolver, DingBasedOnOrganic
     * also compares toRank, and instances of different subclasses are never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AdLogic) return false
        if (this is Static && other is Static) {
            return this.resolver == other.resolver
        }
        if (this is DingBasedOnOrganic && other is DingBasedOnOrganic) {
            return this.resolver == other.resolver && this.toRank == other.toRank
        }
        return false
    }

    /**
     * Statically places the ad.
     */
    @Serializable
    @SerialName("Static")
    class Static(override val resolver: LinkEntityResolver) : AdLogic()

    /**
     * Place ad based on organic rank.
     */
    @Serializable
    @SerialName("DingBasedOnOrganic")
    class DingBasedOnOrganic(
        val toRank: Int = 1000,
        override val resolver: LinkEntityResolver
    ) : AdLogic()
}
