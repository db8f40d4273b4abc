// Stands in for the seedling card SDK's options parsed from a card's data (outside code).
package com.oplus.seedling.sdk.seedling

/**
 * Mutable option holder whose every field has a default; shouldShow alone starts true.
 */
class NewSeedlingCardOptions(
    var isMilestone: Boolean = false,
    var grade: Int? = null,
    var shouldShow: Boolean = true,
    var isRequestShowPanel: Boolean = false,
    var notificationIdList: List<String>? = null,
    var showHostMap: Map<String, Boolean>? = null,
    var dataSourcePkgName: String? = null,
    var requestHideStatusBar: Boolean = false,
    var lockScreenShowHostMap: Map<String, Boolean>? = null,
    var cancelPanelActionConfig: String? = null,
    var panelActionConfigMap: Map<String, String>? = null,
    var controlAction: String? = null,
    var remindLevel: Int = 0,
    var shouldFocus: Boolean = false,
    var focusTimestamp: Long = 0L,
    var extensibleActionMap: Map<String, String>? = null,
)
