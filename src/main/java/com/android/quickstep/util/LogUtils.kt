package com.android.quickstep.util

import android.util.Pair
import com.android.internal.logging.InstanceId
import com.android.internal.logging.InstanceIdSequence
import kotlin.jvm.JvmStatic

object LogUtils {

    @JvmStatic
    fun getShellShareableInstanceId(): Pair<InstanceId, com.android.launcher3.logging.InstanceId> {
        val packageManagerInstanceId: InstanceId =
            InstanceIdSequence(InstanceId.INSTANCE_ID_MAX).newInstanceId()
        val instanceId = com.android.launcher3.logging.InstanceId(packageManagerInstanceId.id)
        return Pair.create(packageManagerInstanceId, instanceId)
    }

}
