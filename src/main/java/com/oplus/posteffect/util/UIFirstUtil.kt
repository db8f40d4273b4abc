/*
 * Turns the binder-thread UX flag on or off through OplusUIFirstManager, doing nothing unless
 * BlurDrawableManager.sEnableAsyncBinderUx is set.
 */
package com.oplus.posteffect.util

import com.oplus.posteffect.manager.BlurDrawableManager
import com.oplus.uifirst.OplusUIFirstManager

object UIFirstUtil {

    /**
     * Lazy, so the manager instance is fetched only on the first call that passes the enable
     * check.
     */
    private val uiFirstManager by lazy { OplusUIFirstManager.getInstance() }

    @JvmStatic
    fun setAsyncBinderUx(enable: Boolean) {
        if (!BlurDrawableManager.sEnableAsyncBinderUx) {
            return
        }
        uiFirstManager.setBinderThreadUxFlag(
            -1,
            if (enable) 1 else 0
        )
    }
}
