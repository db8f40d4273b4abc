/*
 * Maps each RemoteScene to the integer enter state and target mode of its remote animation, and
 * groups the launch scenes through two predicates. Launch from home relies on whether panoramic V3
 * is supported.
 */
package com.oplus.systemui.shared.system

import android.os.Bundle

import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import kotlin.jvm.JvmStatic

object RemoteAnimSceneUtil {
    /**
     * @return 5 when panoramic V3 is supported, otherwise 3
     */
    @JvmStatic
    private fun getEnterStateV3(): Int {
        return if (PanoramicReflectUtil.supportPanoramicV3()) {
            5
        } else {
            3
        }
    }

    @JvmStatic
    fun getEnterStateByScene(scene: RemoteScene, launchExtras: Bundle?): Int {
        return when (scene) {
            RemoteScene.APP_LAUNCH_FROM_HOME, RemoteScene.APP_LAUNCH_FROM_HOME_INTEGRATION -> {
                getEnterStateV3()
            }
            RemoteScene.APP_LAUNCH_FROM_RECENT -> {
                // getInt returns the default when the key is missing, and the elvis operator
                // covers a null bundle, so both cases fall back to the same V3 value.
                launchExtras?.getInt(
                    "EXTRA_KEY_LAUNCH_REMOTE_FINISH_TYPE", getEnterStateV3()
                ) ?: getEnterStateV3()
            }
            RemoteScene.APP_EXIT_TO_HOME -> {
                1
            }
            RemoteScene.MENU_KEY_TO_RECENT -> {
                2
            }
            RemoteScene.UNKNOWN -> {
                0
            }
            RemoteScene.RESIDENT_REMOTE_TRANSITION -> {
                3
            }
        }
    }

    @JvmStatic
    fun getTargetModeByScene(scene: RemoteScene): Int {
        return when (scene) {
            RemoteScene.APP_LAUNCH_FROM_HOME,
            RemoteScene.APP_LAUNCH_FROM_HOME_INTEGRATION,
            RemoteScene.APP_LAUNCH_FROM_RECENT,
            RemoteScene.UNKNOWN,
            RemoteScene.RESIDENT_REMOTE_TRANSITION -> {
                0
            }
            RemoteScene.APP_EXIT_TO_HOME,
            RemoteScene.MENU_KEY_TO_RECENT -> {
                1
            }
        }
    }

    @JvmStatic
    fun isAppLaunchFromHomeAnim(scene: RemoteScene): Boolean {
        return (scene == RemoteScene.APP_LAUNCH_FROM_HOME ||
                scene == RemoteScene.APP_LAUNCH_FROM_HOME_INTEGRATION)
    }

    @JvmStatic
    fun isAppLaunchFromRecentAnim(scene: RemoteScene): Boolean {
        return (scene == RemoteScene.APP_LAUNCH_FROM_RECENT)
    }
}
