/*
 * Holds the current ConfigV1, null until set; volatile for cross-thread visibility.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.ctrl

import com.oplus.systemui.connection.protocol.business.v1.ConfigV1

object ClientBusinessConfig {
    @Volatile
    var config: ConfigV1? = null
}
