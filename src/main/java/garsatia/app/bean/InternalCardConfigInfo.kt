/*
 * Mirrors the provider's JSON fields with defaults, so absent keys stay zero, false or null, and
 * converts them to CardConfigInfo.
 */
package garsatia.app.bean

/** A card config as the card service's configuration provider writes it in JSON. */
data class InternalCardConfigInfo(
    val type: Int = 0,
    val serviceId: String? = null,
    val packageName: String? = null,
    val name: String? = null,
    val desc: String? = null,
    val size: Int = 0,
    val componentName: String? = null,
    val category: Int = 0,
    val instantCardUrl: String? = null,
    val supportSuperChannel: Boolean = false
) {
    companion object {
        fun toCardConfigInfo(info: InternalCardConfigInfo): CardConfigInfo = with(info) {
            // serviceId goes last in the constructor's order, and the instant URL and the super
            // channel flag are set on the result afterwards.
            CardConfigInfo(type, packageName, name, desc, size, componentName, category, serviceId).also {
                it.instantCardUrl = instantCardUrl
                it.supportSuperChannel = supportSuperChannel
            }
        }
    }
}
