/*
 * DataCallback with its service type fixed to Notification, so received data arrives paired with
 * its Notification.
 */
package garsatia.app

interface NotificationDataCallback : DataCallback<Notification>
