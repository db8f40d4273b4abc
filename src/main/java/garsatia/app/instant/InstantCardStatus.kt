package garsatia.app.instant

/**
 * 快应用卡片的加载状态信息
 */
data class InstantCardStatus(
    val uri: String,

    val status: Int
)
