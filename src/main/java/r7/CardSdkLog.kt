package r7

/** The card SDK log facade under the name this package imports. */
typealias CardSdkLog = logging.PantanalLogger
