/*
 * Holds a block animation client together with its registration details; dead and removed are
 * declared in the body, so equals, hashCode and copy leave them out.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import android.os.IBinder
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IConfigCallback

data class ClientWrapper(
    val client: IBlockAnimClient,
    val type: Int,
    val callingPackage: String,
    val deathRecipient: IBinder.DeathRecipient,
    val needReceiveInput: Boolean,
    val touchRegion: Rect? = null,
    val configCallback: IConfigCallback? = null,
) {
    var dead = false
    var removed = false
}
