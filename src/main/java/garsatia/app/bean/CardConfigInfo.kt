/*
 * Describes one card config in two layers: eight constructor values with defaults, and mutable
 * properties set after construction, normally by fromProto. As a data class, equals, hashCode,
 * toString and copy see only the constructor values. So two configs differing only in group,
 * preview or size limits compare equal, and copy leaves those properties at their defaults.
 */
package garsatia.app.bean

import garsatia.content.nano.CardConfigInfoListProto

/**
 * A card as the card service's configuration provider describes it. The provider's columns
 * packageName, name, desc and componentName arrive as appId, title, description and iconId.
 */
data class CardConfigInfo(
    val type: Int,
    val appId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val size: Int = 0,
    val iconId: String? = null,
    val category: Int = 0,
    val serviceId: String? = null
) {
    /**
     * These are computed aliases, not stored fields, so each always matches its constructor value.
     */
    val packageName: String? get() = appId
    val name: String? get() = title
    val desc: String? get() = description
    val componentName: String? get() = iconId
    /**
     * Each property starts at 0, false or null until assigned.
     */
    var groupId: Int = 0
    var groupTitle: String? = null
    var groupIcon: String? = null
    var preview: String? = null
    var orderInGroup: Int = 0
    var resizable: Boolean = false
    var operatingIcon: Int = 0
    var settingUrl: String? = null
    var displayArea: Int = 0
    var minWidth: Int = 0
    var minHeight: Int = 0
    var loadingIcon: String? = null
    var loadingBgIcon: String? = null
    var reservedFlag: Int = 0
    var defaultSubscribed: Boolean = false
    var instantCardUrl: String? = null
    var identification: String? = null
    var supportSuperChannel: Boolean = false

    /** The card's type, service and app, for the log. */
    fun toSimpleCardConfig(): String = "type=$type,serviceId=$serviceId,packageName=$packageName,category=$category"

    companion object {
        /**
         * Constructor arguments are positional, mapping packageName to appId, name to title, desc
         * to description and componentName to iconId. The remaining proto fields are copied one by
         * one in apply, so a field with no line here is not carried over.
         */
        fun fromProto(proto: CardConfigInfoListProto.CardConfigInfoProto): CardConfigInfo = CardConfigInfo(
            proto.type, proto.packageName, proto.name, proto.desc, proto.size, proto.componentName,
            proto.category, proto.serviceId
        ).apply {
            groupId = proto.groupId
            groupTitle = proto.groupTitle
            groupIcon = proto.groupIcon
            preview = proto.preview
            orderInGroup = proto.orderInGroup
            resizable = proto.resizable
            operatingIcon = proto.operatingIcon
            settingUrl = proto.settingUrl
            displayArea = proto.displayArea
            minWidth = proto.minWidth
            minHeight = proto.minHeight
            loadingIcon = proto.loadingIcon
            loadingBgIcon = proto.loadingBgIcon
            reservedFlag = proto.reservedFlag
            defaultSubscribed = proto.defaultSubscribed
            instantCardUrl = proto.instantCardUrl
            identification = proto.identification
            supportSuperChannel = proto.supportSuperChannel
        }
    }
}
