/*
 * Callback contract reporting plugin initialisation success, or failure with code and message.
 */
package garsatia.app.groupcard

interface GroupCardPluginInitCallback {
    fun onSuccess()

    fun onFailed(errorCode: Int, errorMsg: String)
}
