package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * Resolver for an app entity.
 *
 * @param name              Name resolver.
 * @param description       Optional description resolver.
 * @param primaryImage      Primary image resolver.
 * @param secondaryImage    Optional secondary image resolver.
 * @param extra             Optional extra resolver.
 */
@Serializable
internal data class AppEntityResolver(
    val name: StringResolver,
    val description: StringResolver? = null,
    val primaryImage: ImageResolver = ImageResolver.FromApp,
    val secondaryImage: ImageResolver? = null,
    val extra: ExtraResolver? = null
)
