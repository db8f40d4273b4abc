/*
 * Declares integer recommend-type constants in a source-retained annotation's companion; DEFAULT
 * is what the static SDK query below passes.
 */
package com.garsatia.server.content.sdk

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface IStaticSdk {

    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class RecommendType {
        @Keep
        companion object {
            const val NORMAL = 1
            const val SYSTEM = 2
            const val DEFAULT = 3
            const val OPT_REC = 4
        }
    }

}
