/*
 * Describes a request to the card service as an action code, string params and two flags. The
 * companion holds the premade lifecycle actions, and the secondary constructor starts a map
 * holding only request_id. The helpers turn an action into a short log form or a tracking code,
 * both keyed on the life_circle param.
 */
package garsatia.app.manager.model

/**
 * One request to the card service: action 2 is a lifecycle step named by the "life_circle" param.
 * The params are mutable, since ids are added before the request is sent.
 */
data class CardAction(
    val action: Int,
    val param: MutableMap<String, String>? = null,
    val shouldForceFetch: Boolean = false,
    val shouldNotify: Boolean = false
) {
    /** A request of the given action with its own id; the caller adds the action's params. */
    constructor(action: Int, requestId: String, shouldForceFetch: Boolean, shouldNotify: Boolean) :
        this(action, mutableMapOf("request_id" to requestId), shouldForceFetch, shouldNotify)

    companion object {
        // Each call builds a new map, but each constant below is one shared instance, so a param
        // added to it is seen by every later user.
        private fun lifecycle(step: String) = CardAction(2, mutableMapOf("life_circle" to step))

        val ACTION_SUBSCRIBED = lifecycle("subscribed")
        val ACTION_CREATE = lifecycle("create")
        val ACTION_UPDATE_DATA = lifecycle("update_data")
        val ACTION_SHOW = lifecycle("show")
        val ACTION_HIDE = lifecycle("hide")
        val ACTION_UNSUBSCRIBED = lifecycle("unsubscribed")
        val ACTION_DESTROY = lifecycle("destroy")
        // Size changes and host changes have no tracking code and give 0, while create and
        // update_data share 300; getSimpleCardAction(ACTION_SHOW) gives "2:show".
        val ACTION_SIZE_CHANGE = lifecycle("size_change")
        val ACTION_HOST_CHANGE = lifecycle("host_change")
    }
}

/** A short form for logs, e.g. "2:create" for a lifecycle step, else the action number. */
fun getSimpleCardAction(action: CardAction): String =
    action.param?.get("life_circle")?.let { "${action.action}:$it" } ?: action.action.toString()

/** The tracked process code of a lifecycle step, 0 for a step that is not tracked. */
fun getLifecycleTrackProcessCode(action: CardAction): Int = when (action.param?.get("life_circle")) {
    "subscribed" -> 200
    "create", "update_data" -> 300
    "show" -> 600
    "hide" -> 700
    "unsubscribed" -> 900
    "destroy" -> 1000
    else -> 0
}
