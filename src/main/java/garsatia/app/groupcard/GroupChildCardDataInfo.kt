package garsatia.app.groupcard

/** A child card of a group card: its identity (CardIdentity JSON) and its last UI data, if any. */
data class GroupChildCardDataInfo(
    val cardIdentity: String,
    val uiData: String?
)
