package logging

/** The card SDK log facade under the name the instant card code imports. */
typealias Instant = PantanalLogger
