/*
 * Buffers one MessageSet and, on invoke, forwards every send entry to sendMessage and then every
 * reply entry to replyMessage.
 */
package garsatia.app.instant.internal

internal class InstantCardMessageState(private val stateChange: IMessageHandler) :
    IInstantCardState<MessageSet> {

    interface IMessageHandler {
        fun sendMessage(code: Int, msg: String)
        fun replyMessage(code: Int, msg: String)
    }

    private var value: MessageSet? = null

    override fun updateValue(value: MessageSet) {
        // A new set replaces any set still waiting for invoke instead of merging with it.
        this.value = value
    }

    override fun invoke() {
        val value = this.value ?: return
        value.messageSend.forEach { (code, msg) ->
            stateChange.sendMessage(code, msg)
        }
        value.messageReply.forEach { (code, msg) ->
            stateChange.replyMessage(code, msg)
        }
        // Dropping the set after delivery keeps a second invoke from sending it again.
        this.value = null
    }

    override fun clear() {
        value = null
    }
}
