// Stand-in for the log helpers' text form of a value that may be null.
package textutil

fun String?.toLogString(): String = this ?: "null"
