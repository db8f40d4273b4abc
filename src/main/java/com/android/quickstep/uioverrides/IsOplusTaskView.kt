/*
 * Function object that is true only for an OplusTaskViewImpl; null gives false.
 */
package com.android.quickstep.uioverrides

import com.android.quickstep.views.OplusTaskViewImpl

object IsOplusTaskView : (Any?) -> Boolean {
    override fun invoke(any: Any?): Boolean {
        return (any is OplusTaskViewImpl)
    }
}
