package logging

/** The card SDK log facade under the name this file's callers import. */
typealias Log = PantanalLogger
