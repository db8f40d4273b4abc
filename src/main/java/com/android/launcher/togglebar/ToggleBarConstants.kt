/*
 * Holds shared string keys, a default text size position and numeric constants for the toggle bar
 * code, with no state or behavior.
 */
package com.android.launcher.togglebar

/**
 * 常量
 * */
object ToggleBarConstants {

  const val LAUNCHER_SIMPLE_MODE_BUBBLETEXT_FONT_SIZE_KEY = "launcher_simple_mode_bubbletext_font_size_key"
  /**
  应用大小默认值
   */
  const val DEFALUT_FONT_TEXT_SIZE_POS = "2"

  /*
   * 旧Launcher 系统字体大小
   */
  const val LAST_LAUNCHER_SYSTEM_FONT_SCALE = "last_launcher_system_font_scale"

  /*
  * 旧简单模式 Launcher 系统字体大小
   */
  const val LAST_LAUNCHER_SIMPLE_SYSTEM_FONT_SCALE = "last_launcher_simple_system_font_scale"

  /**
   * Unlike the simple-mode key above, this value has no "_key" suffix.
   */
  const val LAUNCHER_BUBBLETEXT_FONT_SIZE_KEY = "launcher_bubbletext_font_size"

  /**
   * A Float, unlike the other constants, which are strings or a Long.
   */
  const val REFERENCE_DENSITY_2K = 4.0f

  /** 卡片中心状态延迟200ms生效 */
  const val DELAYED_CHANGE_OF_CARD_CENTER_STATE = 200L
}
