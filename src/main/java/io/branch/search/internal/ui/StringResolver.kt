/*
 * Three stateless singletons. The SerialName values fix the type names written by
 * kotlinx.serialization, so renaming an object leaves stored data readable.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Strategies for resolving a displayed string: the app's name, or the link's title or description.
 */
@Serializable
internal sealed class StringResolver {
    @Serializable
    @SerialName("AppName")
    object AppName : StringResolver()

    @Serializable
    @SerialName("LinkTitle")
    object LinkTitle : StringResolver()

    @Serializable
    @SerialName("LinkDescription")
    object LinkDescription : StringResolver()
}
