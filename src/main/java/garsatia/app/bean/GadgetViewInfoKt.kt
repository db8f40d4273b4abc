/*
 * Extension builder that returns a new GadgetViewInfo with size -1, the given entrance and
 * defaults for everything else.
 */
@file:JvmName("GadgetViewInfoKt")

package garsatia.app.bean

fun GadgetViewInfo.generateDefaultCardViewInfo(
    entrance: Entrance,
    cardType: Int
): GadgetViewInfo {
    return GadgetViewInfo(size = -1, entrance = entrance)
}
