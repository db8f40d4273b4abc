/*
 * Holds an immutable width and height pair for value-based comparison and hashing.
 */
package com.android.launcher3.viewcontainer

data class SizeKey(val width: Int, val height: Int)
