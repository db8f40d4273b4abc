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
)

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
