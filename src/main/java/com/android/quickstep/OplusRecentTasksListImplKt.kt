package com.android.quickstep

fun <T> ArrayList<T>.customToString(): String {
    return buildString {
        forEachIndexed { index, element ->
            append(element)
            // start a new line after every 10 elements
            if ((index + 1) % 10 == 0) {
                appendLine()
            }
        }
    }
}
