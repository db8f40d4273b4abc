/*
 * Lambda that builds a new ClientIconSurfaceHelper on each invocation.
 */
package com.oplus.quickstep.integration

import kotlin.jvm.internal.Lambda

internal object ClientIconHelperFactory : Lambda<ClientIconSurfaceHelper>(0), Function0<ClientIconSurfaceHelper> {
    override fun invoke(): ClientIconSurfaceHelper {
        return ClientIconSurfaceHelper()
    }
}
