package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * LinkEntityResolver is used by the SDK as an object that knows how to display a link/entity.
 */
@Serializable
internal data class LinkEntityResolver(
    val name: StringResolver,
    val description: StringResolver?,
    val primaryImage: ImageResolver = ImageResolver.FromLink,
    val secondaryImage: ImageResolver? = null,
    val extra: ExtraResolver? = null
)
