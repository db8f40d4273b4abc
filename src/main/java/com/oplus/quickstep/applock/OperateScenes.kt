package com.oplus.quickstep.applock

/**
 * Explain the identification of the lock/unlock scene.
 */
enum class OperateScenes {

    /**
     * UNSPECIFIED means the default-lock feature decides the lock state.
     */
    UNSPECIFIED,
    LOCK_BECAUSE_USER_OPERATE,
    UNLOCK_BECAUSE_USER_OPERATE,
    LOCK_BECAUSE_BACKUP_RESTORE,
    UNLOCK_BECAUSE_FORCE,
    UNLOCK_BECAUSE_FORBID

}
