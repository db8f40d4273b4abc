package utils

/** The card SDK's string encoding under the name this package imports. */
typealias StringEncoder = o8.StringEncoder
