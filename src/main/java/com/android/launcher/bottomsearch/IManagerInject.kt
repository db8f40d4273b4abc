/*
 * Declares a kept interface whose init hook does nothing by default.
 */
package com.android.launcher.bottomsearch

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IManagerInject {

    fun init(context: Context, lastVersion: String){

    }
}
