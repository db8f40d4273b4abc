/*
 * A source-only annotation that restricts an int to the android.util.Log priority constants.
 */
package com.oplus.basecommon.log

import android.util.Log
import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
annotation class LogLevel
