/*
 * Sealed, serializable image-resolution strategies made of two singleton objects, serialized under
 * the tags FromApp and FromLink.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Strategies for resolving an image.
 */
@Serializable
internal sealed class ImageResolver {
    @Serializable
    @SerialName("FromApp")
    object FromApp : ImageResolver()

    @Serializable
    @SerialName("FromLink")
    object FromLink : ImageResolver()
}
