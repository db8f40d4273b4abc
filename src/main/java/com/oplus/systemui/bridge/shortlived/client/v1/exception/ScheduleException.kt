/*
 * Exception that wraps a given throwable, passing it on as its cause.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.exception

class ScheduleException(case: Throwable) : Exception(case)
