package garsatia.app.instant.internal

/** Whether an instant card is seen; INIT once the last change has been handed on. */
enum class VisibilityState { INIT, VISIBLE, INVISIBLE }
