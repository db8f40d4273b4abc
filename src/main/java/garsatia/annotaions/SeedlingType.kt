/*
 * Limits an annotated Int to LIVE (1) or IMMEDIATE (2), enforced by lint only.
 */
package garsatia.annotaions

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(SeedlingType.LIVE, SeedlingType.IMMEDIATE)
annotation class SeedlingType {
    companion object {
        const val LIVE = 1
        const val IMMEDIATE = 2
    }
}
