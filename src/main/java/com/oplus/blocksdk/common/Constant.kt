/*
 * Holds shared keys, method names and integer codes that the SDK uses to tag clients, item types,
 * input sources and icon requests.
 */
package com.oplus.blocksdk.common

/**
 * blockSdk 常量类
 */
internal object Constant {

    /**
     * Client kind codes; 0 means local and both other values denote remote clients.
     */
    const val CLIENT_TYPE_LOCAL = 0
    const val CLIENT_TYPE_REMOTE = 1
    const val CLIENT_TYPE_REMOTE_PROVISIONAL = 2

    /**
     * String keys used to store and look up values by name, such as the server, launcher config
     * and flags for disabled cards or icons.
     */
    const val KEY_SERVER = "server"
    const val KEY_SUPPORT_PIXEL_EXTEND = "supportPixelExtend"
    const val KEY_LAUNCHER_CONFIG = "launcherConfig"
    const val KEY_CARD_DISABLE = "cardDisable"
    const val KEY_ICON_DISABLE = "iconDisable"
    const val KEY_ICON_STYLE = "iconStyle"
    const val KEY_CLIENT_LAUNCH_COOKIE = "client_launch_cookie"
    const val KEY_LAUNCHER_SUPPORT_START_APP_TO_TASK_VIEW =
        "com.android.launcher.support_client_start_app_to_task_view"
    const val KEY_LAUNCHER_PACKAGE_NAME = "com.android.launcher"
    const val KEY_SUPPORT_ANIM_BLOCK = "support_anim_block"
    const val KEY_INTEGRATION_LAUNCHER_VERSION = "integrationLauncherVersion"

    /**
     * 获取远端Server的方法名
     */
    const val METHOD_GET_SERVER = "getRemoteServer"

    /**
     * Item type codes; 0 is also the default itemType used by IconSurfaceInfo.
     */
    const val ITEM_TYPE_CARD = 0
    const val ITEM_TYPE_SHORTCUT = 1
    const val ITEM_TYPE_ICON = 2
    const val ITEM_TYPE_RING_ICON = 3

    const val INPUT_TYPE_LOCAL = 0
    const val INPUT_TYPE_REMOTE = 1

    /**
     * Method names passed under the CALL_METHOD_NAME key to choose which action a call performs.
     */
    const val CALL_METHOD_INPUT_ENABLE = "inputEnable"
    const val CALL_METHOD_INTERCEPT_BIG_CARD = "interceptBigCard"
    const val CALL_METHOD_NAME = "call_method_name"

    /**
     * Negative, so it cannot collide with a real non-negative card id.
     */
    const val DEFAULT_CARD_ID = -1

    /**
     * 默认置灰一像素验证的阈值
     */
    const val DEFAULT_ONE_PX_ALPHA_THRESHOLD = 0.98f

    /**
     * 请求隐藏icon
     */
    const val REQUEST_TYPE_HIDE_ICON = 0

    /**
     * 请求显示icon
     */
    const val REQUEST_TYPE_SHOW_ICON = 1
}
