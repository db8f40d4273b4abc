package garsatia.app.instant.internal

import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView

/** The scroll states of the list an instant card sits in (RecyclerView's). */
@IntDef(RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
annotation class ScrollState
