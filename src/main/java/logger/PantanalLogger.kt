package logger

/** The card SDK log facade under the name this package imports. */
typealias PantanalLogger = logging.PantanalLogger
