package garsatia.app.groupcard.plugin.bean

/** The group card plugin's config under the name this package imports. */
typealias CardGroupConfigBean = com.oplus.garsatia.plugin.CardGroupConfigBean
