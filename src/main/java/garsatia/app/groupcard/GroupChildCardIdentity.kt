package garsatia.app.groupcard

import com.google.gson.Gson

/**
 * 子项card辨识.
 *
 * @property cardType 卡片类型
 * @property size 卡片大小
 */
internal data class GroupChildCardIdentity(
    val cardType: Int,
    val size: Int
) {
    override fun toString(): String {
        // Serializes the two fields as JSON, so log output reads like {"cardType":1,"size":2}.
        return Gson().toJson(this)
    }
}
