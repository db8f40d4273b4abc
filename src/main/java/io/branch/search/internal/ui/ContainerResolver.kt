/*
 * Serializable container descriptions: kotlinx decodes each into one of three subclasses, chosen
 * by its serial name, and the two link kinds also implement ContainerEntities.
 */
package io.branch.search.internal.ui

import io.branch.search.ContainerEntities
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so the serializer knows every subclass without manual registration.
 */
@Serializable
internal sealed class ContainerResolver {

    /**
     * Every subclass defaults it to null, so input may omit it.
     */
    abstract val containerType: String?

    @Serializable
    @SerialName("AppsContainer")
    data class AppContainerResolver(
        val header: String?,
        val entities: AppEntityResolver,
        val maxApps: Int? = null,
        override val containerType: String? = null
    ) : ContainerResolver()

    /**
     * Unlike the flat variant, its header is a StringResolver rather than a plain string, and it
     * adds an optional primary image.
     */
    @Serializable
    @SerialName("LinksContainer")
    data class LinkContainerResolver(
        val header: StringResolver?,
        val primaryImage: ImageResolver?,
        override val entities: LinkEntityResolver,
        override val includeAppAtTop: AppEntityResolver? = null,
        override val containerType: String? = null
    ) : ContainerResolver(), ContainerEntities

    @Serializable
    @SerialName("FlatLinkContainer")
    data class FlatLinkContainerResolver(
        val header: String?,
        override val entities: LinkEntityResolver,
        override val includeAppAtTop: AppEntityResolver? = null,
        override val containerType: String? = null
    ) : ContainerResolver(), ContainerEntities

}
