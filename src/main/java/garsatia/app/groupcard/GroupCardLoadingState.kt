package garsatia.app.groupcard

/** How far a group card's loading has come. */
enum class GroupCardLoadingState { STATE_NONE, STATE_LOAD_SUCCESS }
