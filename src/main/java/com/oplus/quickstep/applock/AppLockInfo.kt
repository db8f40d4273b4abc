/*
 * Keeps the lock state of one app key as two bit sets: features holds the forbid, allow-default,
 * virtual, super and experience-upgrade flags, and scenes holds the reason for the last lock or
 * unlock. isLock is derived from the scene and falls back to the allow-default flag when no scene
 * was chosen. The setters keep these bit sets consistent. Forbidding overwrites the scene. The
 * experience-upgrade flag is dropped whenever the app ends up not locked. Equality and hashing use
 * only the key.
 */
package com.oplus.quickstep.applock

import java.io.Serializable

data class AppLockInfo(
    val packageNameUserId: String
) : Serializable {

    /**
     * Bit set of the *_LOCK constants; only FORBID, ALLOW_DEFAULT, VIRTUAL and EXPERIENCE_UPGRADE
     * are written in this class, while ALLOW_SUPER is only read.
     */
    private var features = 0
    /**
     * Each assignment in this class writes exactly one *_SCENES bit, so a single reason is
     * recorded at a time.
     */
    private var scenes = 0

    /**
     * Every new instance, including those made by copy(), starts at UNSPECIFIED, so isLock follows
     * the allow-default flag until a scene is set.
     */
    init {
        scenes = setFlag(scenes, UNSPECIFIED_SCENES)
    }

    companion object {
        private const val FORBID_LOCK = 0x00000001
        private const val ALLOW_DEFAULT_LOCK = 0x00000002
        private const val ALLOW_SUPER_LOCK = 0x00000004
        private const val VIRTUAL_LOCK = 0x00000008
        private const val EXPERIENCE_UPGRADE_LOCK = 0x00000010

        private const val LOCK_BECAUSE_USER_OPERATE_SCENES = 0x00000002
        private const val UNLOCK_BECAUSE_USER_OPERATE_SCENES = 0x00000004
        private const val LOCK_BECAUSE_BACKUP_RESTORE_SCENES = 0x00000008
        private const val UNLOCK_BECAUSE_FORCE_SCENES = 0x00000010
        private const val UNLOCK_BECAUSE_FORBID_SCENES = 0x00000020
        private const val UNSPECIFIED_SCENES = 0x00000001

        private const val serialVersionUID = 1L
    }

    /**
     * The infix and binds tighter than !=, so this reads (flags and flag) != 0.
     */
    private fun checkFlag(flags: Int, flag: Int) = ((flags) and flag != 0)
    private fun setFlag(flags: Int, flag: Int) = (flags or flag)
    private fun clearFlag(flags: Int, flag: Int) = (flags and flag.inv())
    private fun setIsExistsFeature(isExists: Boolean, featureFlag: Int) {
        if (isExists == checkFlag(features, featureFlag)) return

        features = if (isExists) {
            setFlag(features, featureFlag)
        } else {
            clearFlag(features, featureFlag)
        }
    }

    /**
     * copy() carries only the constructor property and reruns init, which leaves features at 0 and
     * scenes at UNSPECIFIED. The apply block then copies both bit sets, so the result differs only
     * in its key.
     */
    fun deepCopy(packageNameUserId: String): AppLockInfo {
        return copy(packageNameUserId).apply {
            features = this@AppLockInfo.features
            scenes = this@AppLockInfo.scenes
        }
    }

    /**
     * Identity is the key alone: two infos with the same key but different flags are equal, and
     * hashCode agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppLockInfo) return false

        if (packageNameUserId != other.packageNameUserId) return false

        return true
    }

    override fun hashCode(): Int {
        return (packageNameUserId.hashCode())
    }

    var operateScenes: OperateScenes
        get() = when {
            checkFlag(scenes, LOCK_BECAUSE_USER_OPERATE_SCENES) -> OperateScenes.LOCK_BECAUSE_USER_OPERATE
            checkFlag(scenes, UNLOCK_BECAUSE_USER_OPERATE_SCENES) -> OperateScenes.UNLOCK_BECAUSE_USER_OPERATE
            checkFlag(scenes, LOCK_BECAUSE_BACKUP_RESTORE_SCENES) -> OperateScenes.LOCK_BECAUSE_BACKUP_RESTORE
            checkFlag(scenes, UNLOCK_BECAUSE_FORCE_SCENES) -> OperateScenes.UNLOCK_BECAUSE_FORCE
            checkFlag(scenes, UNLOCK_BECAUSE_FORBID_SCENES) -> OperateScenes.UNLOCK_BECAUSE_FORBID
            checkFlag(scenes, UNSPECIFIED_SCENES) -> OperateScenes.UNSPECIFIED
            else -> {
                OperateScenes.UNSPECIFIED
            }
        }
        set(value) {
            // A forbidden app cannot take the requested scene. For example, asking for
            // LOCK_BECAUSE_USER_OPERATE stores 0x20 instead, so isLock reads false.
            val inputSate = if (isForbidLock) {
                OperateScenes.UNLOCK_BECAUSE_FORBID
            } else {
                value
            }
            scenes = setFlag(
                0, when (inputSate) {
                    OperateScenes.UNSPECIFIED -> UNSPECIFIED_SCENES
                    OperateScenes.LOCK_BECAUSE_USER_OPERATE -> LOCK_BECAUSE_USER_OPERATE_SCENES
                    OperateScenes.UNLOCK_BECAUSE_USER_OPERATE -> UNLOCK_BECAUSE_USER_OPERATE_SCENES
                    OperateScenes.LOCK_BECAUSE_BACKUP_RESTORE -> LOCK_BECAUSE_BACKUP_RESTORE_SCENES
                    OperateScenes.UNLOCK_BECAUSE_FORCE -> UNLOCK_BECAUSE_FORCE_SCENES
                    OperateScenes.UNLOCK_BECAUSE_FORBID -> UNLOCK_BECAUSE_FORBID_SCENES
                }
            )
            // Keeps the rule that EXPERIENCE_UPGRADE_LOCK exists only on locked apps; the same
            // check ends each setter that can change isLock.
            if (checkFlag(features, EXPERIENCE_UPGRADE_LOCK) && !isLock){
                this.features = clearFlag(this.features,EXPERIENCE_UPGRADE_LOCK)
            }
        }

    /** Setter forms for callers that name the flags with their "is" prefix. */
    fun setIsAllowDefaultLock(value: Boolean) {
        isAllowDefaultLock = value
    }

    fun setIsForbidLock(value: Boolean) {
        isForbidLock = value
    }

    fun setIsVirtualLock(value: Boolean) {
        isVirtualLock = value
    }

    var isAllowDefaultLock: Boolean
        get() = checkFlag(features, ALLOW_DEFAULT_LOCK)
        set(value) {
            if (value == checkFlag(features, ALLOW_DEFAULT_LOCK)) return

            // Clearing allow-default while the scene is UNSPECIFIED turns isLock false, so the
            // check below also drops the experience-upgrade flag.
            features = if (value) {
                setFlag(features, ALLOW_DEFAULT_LOCK)
            } else {
                clearFlag(features, ALLOW_DEFAULT_LOCK)
            }
            if (checkFlag(features, EXPERIENCE_UPGRADE_LOCK) && !isLock){
                this.features = clearFlag(this.features,EXPERIENCE_UPGRADE_LOCK)
            }
        }

    var isForbidLock: Boolean
        get() = checkFlag(features, FORBID_LOCK)
        set(value) {
            if (value == checkFlag(features, FORBID_LOCK)) return

            // Forbidding records UNLOCK_BECAUSE_FORCE, and lifting the ban resets the scene to
            // UNSPECIFIED; either way the earlier scene is discarded.
            if (value) {
                features = setFlag(features, FORBID_LOCK)
                scenes = setFlag(0, UNLOCK_BECAUSE_FORCE_SCENES)
            } else {
                features = clearFlag(features, FORBID_LOCK)
                scenes = setFlag(0, UNSPECIFIED_SCENES)
            }
            if (checkFlag(features, EXPERIENCE_UPGRADE_LOCK) && !isLock) {
                features = clearFlag(features, EXPERIENCE_UPGRADE_LOCK)
            }
        }

    var isVirtualLock: Boolean
        get() = checkFlag(features, VIRTUAL_LOCK)
        set(value) {
            setIsExistsFeature(value, VIRTUAL_LOCK)
        }

    /**
     * Explicit lock scenes win, then unlock scenes. With UNSPECIFIED the allow-default flag
     * decides, for example scenes 0x1 with features 0x2 gives true.
     */
    val isLock: Boolean
        get() {
            return when {
                checkFlag(scenes, LOCK_BECAUSE_USER_OPERATE_SCENES) -> true
                checkFlag(scenes, LOCK_BECAUSE_BACKUP_RESTORE_SCENES) -> true

                checkFlag(scenes, UNLOCK_BECAUSE_USER_OPERATE_SCENES) -> false
                checkFlag(scenes, UNLOCK_BECAUSE_FORCE_SCENES) -> false
                checkFlag(scenes, UNLOCK_BECAUSE_FORBID_SCENES) -> false

                checkFlag(scenes, UNSPECIFIED_SCENES) -> checkFlag(features, ALLOW_DEFAULT_LOCK)

                else -> false
            }
        }

    fun setIsExperienceUpgradeLock(isExperienceUpgradeLock: Boolean) {
        if (isExperienceUpgradeLock == checkFlag(features,EXPERIENCE_UPGRADE_LOCK)) return

        this.features = when(isExperienceUpgradeLock) {
            // Setting the flag on an app that is not locked is ignored; clearing it always
            // applies.
            true -> if (isLock) setFlag(this.features,EXPERIENCE_UPGRADE_LOCK) else this.features
            false -> clearFlag(this.features,EXPERIENCE_UPGRADE_LOCK)
        }
    }

    /**
     * True only when no scene was chosen and none of the forbid, allow-default, super or
     * experience-upgrade bits is set. The virtual bit does not count, so features 0x8 with scenes
     * 0x1 is useless.
     */
    val isUseless: Boolean
        get() {
            if (scenes == 0 || checkFlag(scenes, UNSPECIFIED_SCENES)) {
                if (features == 0 || !(checkFlag(features, FORBID_LOCK) ||
                            checkFlag(features, ALLOW_DEFAULT_LOCK) ||
                            checkFlag(features, ALLOW_SUPER_LOCK) ||
                            checkFlag(features, EXPERIENCE_UPGRADE_LOCK)
                            )
                ) {
                    return true
                }
            }

            return false
        }

    override fun toString(): String {
        // Prints both bit sets as decimal ints, for example "key: [3 - 16]" for forbid plus
        // allow-default with UNLOCK_BECAUSE_FORCE.
        return "$packageNameUserId: [$features - $scenes]"
    }
}
