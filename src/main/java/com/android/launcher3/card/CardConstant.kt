/*
 * Holds shared card constants, such as span widths, string keys and an error code, plus two
 * helpers that build a bracketed debug prefix from a card's type, id and host id; a null argument
 * prints as "null".
 */
package com.android.launcher3.card

import com.android.launcher3.stack.utils.StackUtils

object CardConstant {

    // 卡片默认转为1*2的
    const val CARD_RESIZE_FOR_2_COL = false

    // 卡片在launcher中占满一行的spanX
    const val SPAN_FOUR = 4

    // 卡片在launcher中最小的下标1*1
    const val SPAN_ONE = 1

    // 卡片在launcher中占半行的spanX
    const val SPAN_TWO = 2

    const val CARD_TYPE = "cardType"

    const val CARD_ID = "cardId"

    const val HOST_ID = "hostId"

    const val HOST_ID_LAUNCHER = 1

    const val DRAG_TO_LAUNCHER = "drag_to_launcher"

    // UPK 拷贝失败的错误码
    const val UPK_COPY_ERROR = 2001

    fun logCardTag(cardType : Int?, cardId : Int?, hostId : Int?) : String{
        return "[DEBUG_${cardType}&${cardId}&${hostId}], "
    }

    /**
     * Adds the dumpHash results of the bind object and the host view to the prefix, so type 5, id
     * 7 and host 1 give a prefix that starts with "[DEBUG_5&7&1&".
     */
    fun logCardTag(cardType : Int?, cardId : Int?, hostId : Int?, bindName : Any?, hostViewName : Any?) : String{
        val bindHash = StackUtils.Func.dumpHash(bindName)
        return "[DEBUG_${cardType}&${cardId}&${hostId}&${bindHash}&${StackUtils.Func.dumpHash(hostViewName)}], "
    }

}
