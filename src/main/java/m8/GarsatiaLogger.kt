package m8

/** The card SDK log facade under the name this package imports. */
typealias GarsatiaLogger = logging.PantanalLogger
