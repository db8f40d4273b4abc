/*
 * Holds a non-null title text and summary text as a data class pair.
 */
package com.garberex.appcompat.statement

data class PrivacyItem(val titleText: String, val summaryText: String)
