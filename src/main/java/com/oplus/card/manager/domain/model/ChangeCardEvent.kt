/*
 * Immutable event describing a card added to or removed from a location; action takes EVENT
 * values, location and position take LOCATION and POSITION values, and they default to assistant
 * and tail.
 */
package com.oplus.card.manager.domain.model

data class ChangeCardEvent(
    //2 remove, ；1 add,
    val action: Int,
    val type: Int,
    val cardId: Int = -1,
    val location: Int = LOCATION.ASSISTANT,
    val position: Int = POSITION.TAIL,
    //插入后的position, 如果非index get 出来的值为null 也需要给出默认值
    val index: Int = 0,
) {
    /**
     * With source-only retention, these annotation classes just group the integer constants and
     * leave nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class EVENT {
        companion object {
            const val ADD = 1
            const val REMOVE = 2
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class LOCATION {
        companion object {
            const val ASSISTANT = 1
            const val LAUNCHER = 2
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class POSITION {
        companion object {
            const val HEAD = 1
            const val TAIL = 2
            const val AUTO_FIT = 3
            const val EXACT = 4
        }
    }

}
