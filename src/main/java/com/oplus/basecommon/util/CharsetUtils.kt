/*
 * Holds Charset instances, each looked up by name once when the object first loads, for callers to
 * share.
 */
package com.oplus.basecommon.util

import java.nio.charset.Charset

object CharsetUtils{
    /**
     * Java sees this one as a plain static field.
     */
    @JvmField
    var CHARSET_UTF_8: Charset = Charset.forName("utf-8")
    val CHARSET_ISO_8859_1: Charset = Charset.forName("ISO-8859-1")
    val CHARSET_US_ASCII: Charset = Charset.forName("US-ASCII")
    val CHARSET_UTF_16: Charset = Charset.forName("UTF-16")
    val CHARSET_UTF_16BE: Charset = Charset.forName("UTF-16BE")
    val CHARSET_UTF_16LE: Charset = Charset.forName("UTF-16LE")
}
