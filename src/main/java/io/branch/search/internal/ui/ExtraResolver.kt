/*
 * Sealed, serializable extra-resolution strategies with a single object, serialized under the tag
 * FromAppStoreLink.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Some extra information to resolve.
 */
@Serializable
internal sealed class ExtraResolver {
    @Serializable
    @SerialName("FromAppStoreLink")
    object FromAppStoreLink : ExtraResolver()
}
