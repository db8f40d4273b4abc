// Stands in for the seedling card SDK's UI data of a card.
package com.oplus.seedling.sdk.seedling

/**
 * Defaulted card UI values; importance starts at -1, and body property data is skipped by equals
 * and copy.
 */
data class SeedlingUIData(
    val icon: String? = null,
    val title: String? = null,
    val des: String? = null,
    val isMilestone: Boolean = false,
    val importance: Int = -1,
    val shouldShow: Boolean = true,
    val isRequestShowPanel: Boolean = false,
    val notificationIdList: List<String>? = null,
    val showHostMap: Map<String, Boolean>? = null,
    val dataSourcePkgName: String? = null,
    val requestHideStatusBar: Boolean = false,
    val lockScreenShowHostMap: Map<String, Boolean>? = null,
    val cancelPanelActionConfig: String? = null,
    val panelActionConfigMap: Map<String, String>? = null,
    val controlAction: String? = null,
    var remindLevel: Int = 0,
    val shouldFocus: Boolean = false,
    val shouldFocusResetTimeStamp: Long = 0L,
    val extensibleActionMap: Map<String, String>? = null,
    val interactionData: String? = null,
    val voiceContent: String? = null,
    var category: String? = null,
    var rootNode: EngineTreeNodeData? = null,
    val rawDataMap: Map<String, Any?>? = null,
    val remoteViewUIData: Any? = null,
) {
    var data: ByteArray? = null
}
