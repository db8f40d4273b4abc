/*
 * Maps size codes 1 to 10 to display labels; any other code yields Unknown.
 */
package garsatia.annotaions

fun Int.toSizeString(): String = when (this) {
    1 -> "2x2"
    2 -> "2x4"
    3 -> "4x4"
    4 -> "Nx2"
    5 -> "1x2"
    6 -> "widget1x1"
    7 -> "sm"
    8 -> "md"
    9 -> "lg"
    10 -> "1x1"
    else -> "Unknown"
}
