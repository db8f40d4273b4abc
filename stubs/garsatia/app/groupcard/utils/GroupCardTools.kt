// Stand-in for the group card SDK's tools (the first-commit GroupCardTools.kt stays excluded: it
// asks the card service's scene decision center, which is not reachable here). Without that
// service no entrance has scene ability.
package garsatia.app.groupcard.utils

import android.content.Context

object GroupCardTools {
    fun isSupportSceneAbility(context: Context?, entranceType: Int): Boolean = false
}
