package r8

/** The card SDK log facade under the name this package imports. */
typealias Logger2 = logging.PantanalLogger
