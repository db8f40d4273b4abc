package garsatia.app.groupcard

/** What a group card shows: nothing yet, or the view saying it has no service to show. */
enum class GroupCardDisplayState { NOT_DISPLAYED, SHOW_NO_SERVICE_VIEW }
