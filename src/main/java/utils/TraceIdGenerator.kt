package utils

/** The card SDK trace ids under the name this package imports. */
typealias TraceIdGenerator = trace.TraceIdGenerator
