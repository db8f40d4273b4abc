/*
 * Marks Int values as one of four recommendation kinds, from 1 to 4; the check exists only at
 * source level.
 */
package garsatia.annotaions

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(RecommendType.NORMAL, RecommendType.SYSTEM, RecommendType.DEFAULT, RecommendType.OPT_REC)
annotation class RecommendType {
    companion object {
        const val NORMAL = 1
        const val SYSTEM = 2
        const val DEFAULT = 3
        const val OPT_REC = 4
    }
}
