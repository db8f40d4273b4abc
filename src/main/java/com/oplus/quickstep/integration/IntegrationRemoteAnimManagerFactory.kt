package com.oplus.quickstep.integration

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument factory that builds a new IntegrationRemoteAnimManager each time it is invoked,
 * usable wherever a Function0 is expected.
 */
internal object IntegrationRemoteAnimManagerFactory : FunctionReferenceImpl(0, IntegrationRemoteAnimManager::class.java, "<init>", "<init>()V", 0), Function0<IntegrationRemoteAnimManager> {
    override fun invoke(): IntegrationRemoteAnimManager {
        return IntegrationRemoteAnimManager()
    }
}
