/*
 * Lists the two causes a lock upgrade can be marked with: OTA or data restore.
 */
package com.oplus.quickstep.applock

enum class LockUpgradeReason() {
    OTA_UPGRADE,
    DATA_RESTORE_UPGRADE
}
