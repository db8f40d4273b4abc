// Stands in for the log levels of the cloud-config SDK's common library (outside code).
package com.heytap.common

/** From the most to the least verbose; a logger prints a level at or after its own. */
enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR }
