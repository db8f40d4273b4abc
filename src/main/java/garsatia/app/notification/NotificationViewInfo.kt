/*
 * Holds the data for a notification card view; entrance is mutable and defaults to the type-16
 * entrance.
 */
package garsatia.app.notification

import androidx.annotation.Keep
import garsatia.app.bean.Entrance

@Keep
data class NotificationViewInfo(
    val size: Int,
    val serviceId: String = "",
    val isRecommend: Boolean = false,
    val initData: String = "",
    var entrance: Entrance = Entrance.findByType(16),
)
