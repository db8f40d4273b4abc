/*
 * Holds card settings that Gson reads from JSON: a host package and component name, the raw click
 * array and an event whitelist, all set only by reflection.
 */
package com.garsatia.server.content.upkmanage.entity

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

class CardConfig {
    var host: Host? = null
        private set
    /**
     * Gson fills this property from the JSON key "click".
     */
    @SerializedName("click")
    var clicks: JsonArray? = null
        private set
    var eventWhiteList: JsonArray? = null
        private set

    class Host {
        var packageName: String? = null
            private set
        var componentName: String? = null
            private set
    }
}
