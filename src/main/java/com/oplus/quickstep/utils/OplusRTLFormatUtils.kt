/*
 * Wraps non-empty text in Unicode first-strong and pop directional isolate marks so its direction
 * resolves apart from surrounding text; null or empty gives "".
 */
package com.oplus.quickstep.utils

object OplusRTLFormatUtils {
    private const val FIRST_STRONG_ISOLATE = "\u2068"
    private const val RIGHT_TO_LEFT_MARK = "\u200f"
    private const val POP_DIRECTIONAL_ISOLATE = "\u2069"

    @JvmStatic
    fun isolateSentence(sentences: String?): String {
        return if (!sentences.isNullOrEmpty()) {
            FIRST_STRONG_ISOLATE +
            sentences +
            POP_DIRECTIONAL_ISOLATE
        } else {
            ""
        }
    }
}
