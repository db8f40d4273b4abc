package garsatia.app.groupcard

/** The state a group card reports for one of its children. */
enum class GroupChildCardState
