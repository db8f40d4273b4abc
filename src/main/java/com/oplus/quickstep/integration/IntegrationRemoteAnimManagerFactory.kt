/*
 * Supplier that returns a new IntegrationRemoteAnimManager each time it is invoked.
 */
package com.oplus.quickstep.integration

internal object IntegrationRemoteAnimManagerFactory : () -> IntegrationRemoteAnimManager {
    override fun invoke(): IntegrationRemoteAnimManager {
        return IntegrationRemoteAnimManager()
    }
}
