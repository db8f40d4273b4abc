package r7

/** The card SDK trace sections under the name this package imports. */
typealias TraceSection = trace.TraceUtil
