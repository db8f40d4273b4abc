/*
 * Immutable value holding a notification's integer service id, with equality by value.
 */
package garsatia.app

data class NotificationConfig(val serviceId: Int)
