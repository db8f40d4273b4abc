/*
 * Makes one instance id that exists both as the framework type and as the launcher's own type,
 * holding the same integer.
 */
package com.android.quickstep.util

import android.util.Pair
import com.android.internal.logging.InstanceId
import com.android.internal.logging.InstanceIdSequence
import kotlin.jvm.JvmStatic

object LogUtils {

    /** The framework's InstanceId.INSTANCE_ID_MAX, which is package-private there. */
    private const val INSTANCE_ID_MAX = 1 shl 20

    @JvmStatic
    fun getShellShareableInstanceId(): Pair<InstanceId, com.android.launcher3.logging.InstanceId> {
        val packageManagerInstanceId: InstanceId =
            InstanceIdSequence(INSTANCE_ID_MAX).newInstanceId()
        // Copies the raw id so both halves of the Pair carry the same number, with the framework
        // id first.
        val instanceId = com.android.launcher3.logging.InstanceId(packageManagerInstanceId.id)
        return Pair.create(packageManagerInstanceId, instanceId)
    }

}
