/*
 * The defaults make an invalid config. isValid treats null and empty strings alike and ignores
 * supportSuperChannel.
 */
package garsatia.decision

/**
 * The card config the decision hands down for one size of a service: which app serves the card
 * over the super channel. Valid when it names both the app and its component.
 */
data class DecisionCardConfig(
    val supportSuperChannel: Boolean = false,
    val componentName: String? = null,
    val packageName: String? = null
) {
    val isValid: Boolean get() = !componentName.isNullOrEmpty() && !packageName.isNullOrEmpty()
}
