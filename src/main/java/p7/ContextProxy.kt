package p7

import android.content.Context
import com.oplus.channel.server.IUserContext

/**
 * The context the card SDK works in; userContext, when the host runs for another user, is what
 * the server channel is opened with.
 */
class ContextProxy(val context: Context, val userContext: IUserContext? = null)
