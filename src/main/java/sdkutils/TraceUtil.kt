package sdkutils

/** The card SDK trace sections under the name this package imports. */
typealias TraceUtil = trace.TraceUtil
