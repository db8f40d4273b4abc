package com.oplus.groupcard.plugin.utils

/** The card SDK log facade under the name this package imports. */
typealias GCPLog = logging.PantanalLogger
