package garsatia.app

import android.view.View
import garsatia.app.instant.IInstantCardCallback

/** A card run by the instant (quick app) engine: it has an inner view and trades messages with the host. */
interface InstantCard : Card {
    fun registerCardMessageCallback(cb: IInstantCardCallback?)
    fun getInnerCardView(): View?
    fun sendMessage(code: Int, msg: String)
    fun replyMessage(code: Int, msg: String)
}
