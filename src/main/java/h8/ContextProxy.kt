package h8

/** The card SDK context holder under the name this package imports. */
typealias ContextProxy = p7.ContextProxy
