// Stands in for the trace context of the system trace SDK (outside code).
package com.oplus.utrace.sdk

/** The span a traced call belongs to. */
class UTraceContext
