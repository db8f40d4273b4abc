package garsatia.app.groupcard.plugin.bean

/**
 * A page a card may open: url "nativeapp://<action>" names the action, params go to it as its
 * data, className (optional) picks the activity of packageName.
 */
data class SeedlingActivityInfo(
    val url: String,
    val params: String?,
    val className: String?,
    val packageName: String?
)
