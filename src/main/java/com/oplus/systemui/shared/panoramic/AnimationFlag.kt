package com.oplus.systemui.shared.panoramic

/**
 * endTarget defaults to 0 when an entry passes no value, as SWIPE_TO_DRAG does.
 */
enum class AnimationFlag(val endTarget: Int = 0) {
    /**
     * Launch icon animation target to stand
     */
    ICON_LAUNCH_TO_STAND(PanoramicConstants.endTargetV3),

    /**
     * Launch icon to stand integration animation target to stand
     */
    ICON_LAUNCH_TO_STAND_INTEGRATION(PanoramicConstants.endTargetV3),

    /**
     * Launch full screen task view animation target to stand
     */
    TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND(PanoramicConstants.endTargetV3),

    /**
     * Launch task view animation target to stand
     */
    TASK_VIEW_LAUNCH_TO_STAND(3),

    /**
     * Reverse icon animation target to full screen
     */
    ICON_REVERSE_TO_APP(PanoramicConstants.endTargetV3),

    /**
     * ear call reverse to full screen
     */
    TILE_REVERSE_TO_FULL_SCREEN_APP(PanoramicConstants.endTargetV3),

    /**
     * Reverse animation target to full screen
     */
    TILE_REVERSE_TO_APP(3),

    /**
     * Reverse animation target to drawer
     */
    TILE_REVERSE_TO_EAR(1),

    /**
     * Parallel OPEN_TASK animation target to stand
     */
    PARALLEL_OPEN_TO_STAND(PanoramicConstants.endTargetV3),

    /**
     * Swipe up task view animation target to stand or drawer
     */
    SWIPE_TO_EAR(1),

    /**
     * Swipe tile view animation target to drawer
     */
    TILE_SWIPE_TO_EAR(1),

    /**
     * Swipe up task view animation target to gone
     */
    SWIPE_TO_GONE(6),

    /**
     * Swipe up task view animation target to tile or drawer
     */
    SWIPE_TO_TILE(2),

    /**
     * Swipe up task view animation target to mini
     */
    SWIPE_TO_MINI(4),

    /**
     * swipe up task view animation target to capsule/large medium small ear call
     */
    SWIPE_TO_CAPSULE(7),

    /**
     * Swipe up task view animation target to split window
     */
    SWIPE_TO_SPLIT_WINDOW(5),

    /**
     * swipe up task view animation target to drag
     */
    SWIPE_TO_DRAG(),

    /**
     * Resident remote to normal animation
     */
    RESIDENT_REMOTE_TO_NORMAL(PanoramicConstants.endTargetV3),

    /**
     * Resident remote to split animation
     */
    RESIDENT_REMOTE_TO_SPLIT(5),

    /**
     * Resident remote to full screen animation
     */
    RESIDENT_REMOTE_TO_FULL_SCREEN(5),

    /**
     * swipe up task view animation target to stand
     */
    SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_STAND(0),

    /**
     * swipe up task view animation target to drawer
     */
    SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_EAR(1)
}
