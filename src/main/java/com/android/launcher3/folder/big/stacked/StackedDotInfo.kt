/*
 * Shows the dot whenever a dot exists or a badge number can show.
 */
package com.android.launcher3.folder.big.stacked

import com.android.launcher3.dot.OplusFolderDotInfo

class StackedDotInfo : OplusFolderDotInfo() {

  override fun canShowDot(): Boolean {
    return hasDot() || canShowBadgeNumber()
  }
}
