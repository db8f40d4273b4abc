package com.android.launcher3.anim.radius

/**
 * Scenes are grouped by whether the corner radius must be computed; entries before
 * ASSISTANT_SCREEN_CLOSING need no radius calculation, the rest do. Keep new entries in the
 * matching group.
 */
enum class AnimationSceneForRadius {
    // 不需要计算圆角的场景：
    WIDGET_OPEN,                    // 打开卡片放大
    BACK_GESTURE,                   // 向右返回手势进行中
    BACK_GESTURE_CANCEL,            // 向右返回手势取消
    BACK_RELEASE,                   // 向右返回手势释放，转到回弹或BACK_GESTURE_CANCEL
    ICON_LAYER,                     // iconlayer的各种场景
    RECT_TRANSFORM,                 // 普通的RectF的银杏叶动画
    SWIPE_TO_ASSISTANT_SCREEN_ICON, // 上滑到负一屏，图标移动
    SWIPE_TO_ASSISTANT_SCREEN_WINDOW, // 上滑到负一屏，窗口缩放
    SWIPE_TO_BRACKET_SPACE,         // 上滑到抽屉，图标移动+窗口缩放
    SWIPE_TO_SPLIT_SCREEN,          // 上滑到分屏大窗口，圆角保持静态
    SWIPE_TO_MINI_WINDOW,           // 上滑到小窗，保持圆角静态
    ICON_LAYER_SHOWED,              // iconlayer显示后的场景

    // 需要计算圆角的场景：
    ASSISTANT_SCREEN_CLOSING,       // 负一屏关闭动画，静态获取图标安全区
    SWIPE_TO_HOME,                  // 上滑到桌面，静态获取图标安全区
    SWIPE_TO_CLIENT_HOME,           // 上滑到客户桌面，静态获取图标安全区
    BREAK_APP_OPEN,                 // 碎屏打开，静态获取图标安全区
    INTEGRATION_OPEN,               // 多应用融合打开
    INTEGRATION_CLOSE,              // 多应用融合关闭
    ASSISTANT_SCREEN_SPRING_CLOSING,// 负一屏Spring关闭动画
    NORMAL_LAUNCH,                  // 普通场景的启动动画
    NORMAL_CLOSE                    // 普通场景的关闭动画
}
