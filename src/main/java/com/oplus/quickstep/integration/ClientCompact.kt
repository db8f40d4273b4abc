/*
 * Groups a block-anim client binder, its request code and icon surface info into one value.
 */
package com.oplus.quickstep.integration

import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IconSurfaceInfo

data class ClientCompact(
    val client: IBlockAnimClient?,
    val reqCode: Int,
    val info: IconSurfaceInfo?
)
