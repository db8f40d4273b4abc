/*
 * Restricts Int parameters to four group priority tiers, T0 through T3, checked by lint only since
 * retention is SOURCE.
 */
package garsatia.annotaions

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    GroupPriority.T0,
    GroupPriority.T1,
    GroupPriority.T2,
    GroupPriority.T3
)
annotation class GroupPriority {
    companion object {
        const val T0 = 1
        const val T1 = 2
        const val T2 = 3
        const val T3 = 4

    }
}
