/*
 * Holds what the launcher knows about one transition: where it starts, the client to notify, and
 * the client's request. Two predicates sort each transition into a client-driven animation or a
 * task view animation.
 */
package com.oplus.quickstep.integration

import android.view.View
import com.android.quickstep.views.TaskView
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.RequestResult

data class LocalTransInfo(
    // the starting location.
    val appIcon: View?,
    // client callback info, notify client how/when to finish.
    val client: IBlockAnimClient?,
    // request from client, required when appIcon == null.
    val clientReqInfo: RequestResult?,
    // anim started.
    var isStartAnim: Boolean = false,
) {
    fun isClientAppAnim(): Boolean {
        // All three conditions must hold. For example, with no icon, a client and a null request,
        // the result is false.
        return appIcon === null && client != null && clientReqInfo != null
    }

    fun isTaskViewAnim(): Boolean {
        return appIcon is TaskView
    }

    override fun toString(): String {
        // isStartAnim is left out of the printed form.
        return "LocalTransInfo(appIcon=$appIcon, client=$client, clientReqInfo=$clientReqInfo)"
    }
}
