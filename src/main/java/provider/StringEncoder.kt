package provider

/** Other apps' meta-data under the name this package imports. */
typealias StringEncoder = util.StringEncoder
