/*
 * Describes one card being dragged across processes: which card it is, its host, size, touch
 * point, padding and where the drag started. It travels between processes as Gson JSON. toString
 * produces that JSON and convertDragInfo parses it back. The nested annotation classes only group
 * the integer constants that these Int fields use.
 */
package com.android.launcher3.dragndrop

import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils

/**
 * 描述：跨进程拖拽的拖拽数据
 */
class DragCardInfo(
    val cardType: Int, // 卡片类型
    val cardId: Int, // 卡片 id
    val hostId: Int = HOST.LAUNCHER, // 宿主
    val cardWidth: Int, // 卡片宽度
    val cardHeight: Int, // 卡片高度
    val touchPointX: Float, // 拖拽点击位置 x
    val touchPointY: Float, // 拖拽点击位置 y
    val paddingLeft: Int = 0, // view  padding left
    val paddingTop: Int = 0, // view padding top
    val source: Int = SOURCE.LAUNCHER,
    val innerCards: List<CardIdentity>? = null,
    val newInnerCards: String,
    val fromLauncherSource: Int
) {
    /**
     * Use this constructor for drags that carry no inner cards. It passes null for innerCards and
     * an empty newInnerCards. Unlike the primary constructor, it gives hostId and source no
     * defaults, so callers must supply them.
     */
    constructor(
        cardType: Int,
        cardId: Int,
        hostId: Int,
        cardWidth: Int,
        cardHeight: Int,
        touchPointX: Float,
        touchPointY: Float,
        paddingLeft: Int = 0,
        paddingTop: Int = 0,
        source: Int,
        fromLauncherSource: Int
    ) : this(
        cardType, cardId, hostId, cardWidth, cardHeight, touchPointX, touchPointY, paddingLeft, paddingTop, source,
        null, "", fromLauncherSource
    )

    companion object {
        const val TAG = "DragCardInfo"
        const val CARD_MIME_TYPE="card/*"
        const val DRAG_CONFIG_KEY = "drag_config"
        const val DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE = "disable_sidebar_file_transfer_receive"
        // The whole input string is logged before parsing. Any Gson exception is swallowed and
        // reported, so a null result means the string could not be read as this class.
        fun convertDragInfo(s: String): DragCardInfo? {
            LogUtils.i(TAG, "convertDragInfo,s: $s")
            return kotlin.runCatching {
                Gson().fromJson(s, DragCardInfo::class.java)
            }.onFailure {
                LogUtils.e(TAG, "convertToDragCardInfo occur exception, source: $s")
            }.getOrNull()
        }
    }
    override fun toString(): String {
        return Gson().toJson(this)
    }


    /**
     * The annotation is kept only at source level and serves as a marker. The values stored in the
     * fields are plain Ints.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SOURCE {
        companion object {
            const val STORE = 1
            const val LAUNCHER = 2
            const val ASSISTANT = 3
        }
    }
    /**
     * HOST numbering is separate from SOURCE: LAUNCHER is 1 here but 2 in SOURCE. Always check a
     * field against its own group's constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class HOST {
        companion object {
            const val ASSISTANT = 0
            const val LAUNCHER = 1
        }
    }
    @Retention(AnnotationRetention.SOURCE)
    annotation class LAUNCHERSOURCE{
        companion object {
            const val DESKTOP = 0
            const val PENDINGCARD = 1
        }
    }
}
