package garsatia.app.bean

/** What a gadget or notification card hands its host when its data changes. */
data class ResultData(
    val icon: String? = null,
    val title: String? = null,
    val content: String? = null,
    val isMilestone: Boolean = false,
    val importance: Int = -1,
    val shouldShow: Boolean = true
)
