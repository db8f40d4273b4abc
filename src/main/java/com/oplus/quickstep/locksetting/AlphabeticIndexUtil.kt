/*
 * Builds one immutable ICU alphabetic index from the context's first locale when constructed. Each
 * name is then mapped to the label of its bucket, or to an empty string when no bucket comes back.
 */
package com.oplus.quickstep.locksetting

import android.content.Context
import android.icu.text.AlphabeticIndex

/**
 * Gives the index letter (section) of an app name, for the locale of the context.
 */
class AlphabeticIndexUtil(context: Context) {

    private val index: AlphabeticIndex.ImmutableIndex<Any> =
        AlphabeticIndex<Any>(context.resources.configuration.locales[0]).buildImmutableIndex()

    /** The section label the name sorts under, e.g. "A" for "Apple". */
    fun computeSectionName(name: CharSequence): String {
        val bucket = index.getBucket(index.getBucketIndex(name))
        return bucket?.label ?: ""
    }
}
