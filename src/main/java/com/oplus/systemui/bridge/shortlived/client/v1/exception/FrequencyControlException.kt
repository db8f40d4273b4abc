/*
 * Thrown when an interval or count limit rejects a call.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.exception

class FrequencyControlException(msg: String) : Exception(msg)
