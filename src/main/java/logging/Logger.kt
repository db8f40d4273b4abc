package logging

/** The card SDK log facade under the name this package imports. */
typealias Logger = logging.PantanalLogger
