/*
 * Callback invoked when the animation client or calling package changes.
 */
package com.oplus.quickstep.integration

import com.oplus.blocksdk.common.IBlockAnimClient

fun interface OnClientChangedListener {
    fun onClientChanged(client: IBlockAnimClient?, callingPackage: String?)
}
