/*
 * Bundles what createGroupCard receives: view info, config and callback, plus an optional filter
 * and child data list.
 */
package garsatia.app.groupcard

import garsatia.app.bean.CardViewInfo

data class GroupCardInfo(
    val cardViewInfo: CardViewInfo,
    val groupCardConfig: GroupCardConfig,
    val groupCardCallback: IGroupCardCallback,
    val filter: IGroupCardFilter?= null,
    val groupChildCardDataInfoList: List<GroupChildCardDataInfo>?= null
)
