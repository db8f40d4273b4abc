package garsatia.app.bean

import com.oplus.channel.server.IServerBusiness
import garsatia.app.manager.ServiceManagerProxy
import org.json.JSONObject

/** What a card's super channel observe needs: the card, its proxy, params and the channel server. */
class SuperChannelInfo(
    val cardViewInfo: CardViewInfo,
    val proxy: ServiceManagerProxy,
    val jsonObject: JSONObject?,
    val serverBusiness: IServerBusiness?
)
