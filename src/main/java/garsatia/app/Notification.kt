/*
 * Service contract whose only own member registers a NotificationDataCallback.
 */
package garsatia.app

interface Notification : IGarsatiaService {
    fun setDataCallback(dataCallback: NotificationDataCallback)
}
