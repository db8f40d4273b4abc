/*
 * Bundles the animation values for one AnimationFlag. get constructs an instance, and its init
 * asks getAnimParams for an AbsPanoramaAnimParams, logs that set's class name, and copies each
 * property into a public field. As shown, getAnimParams returns CommonParam for every flag, so all
 * instances carry the same values.
 */
package com.oplus.quickstep.panorama

import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.AnimationFlag
import kotlin.jvm.JvmStatic

/**
 * Panorama animation parameters
 */
class PanoramaAnimParams private constructor(
      animSceneFlag: AnimationFlag
) {

  /**
   * These arrays are the same objects held by the source parameter set, so a write through any
   * instance would reach every other instance and CommonParam itself.
   */
  public val rectX: FloatArray
  public val rectY: FloatArray
  public val width: FloatArray
  public val radius: FloatArray
  public val alpha: FloatArray
  public val angle: FloatArray
  public val minVisibleChange: Float

  init {
    // Must run before the assignments below, because every val is read from this set; the log line
    // records which set was chosen.
    val params = getAnimParams(animSceneFlag)
    LogUtils.d(TAG, "animParams=${params.javaClass.simpleName}")

    // get parameters for normal
    this.rectX = params.RECT_X_PARAM
    this.rectY = params.RECT_Y_PARAM
    this.width = params.WIDTH_PARAM
    this.radius = params.RADIUS_PARAM
    this.alpha = params.ALPHA_PARAM
    // The angle field takes its value from ANGEL_PARAM.
    this.angle = params.ANGEL_PARAM
    minVisibleChange = params.MIN_VISIBLE_CHANGE_PARAM
  }

  companion object {

    const val EVENT_NOTIFY_SHOW_PANORAMIC_INDICATOR = 100

    /**
     * Progress threshold to determine whether to respond to drag
     */
    const val OPEN_ANIM_THRESHOLD_RESPOND_DRAG = 0.98f

    private const val TAG = "PanoramaAnimParams"

    /**
     * get PanoramaAnimParams
     *
     * @param animSceneFlag animation type
     */
    @JvmStatic
    public fun get(
      animSceneFlag: AnimationFlag
    ): PanoramaAnimParams {
      // Each call creates a new instance and writes one log line, but the arrays it holds are
      // shared.
      return PanoramaAnimParams(animSceneFlag)
    }

    @JvmStatic
    private fun getAnimParams(animSceneFlag: AnimationFlag): AbsPanoramaAnimParams {
      // Returns the one shared CommonParam object whatever flag is passed.
      return CommonParam
    }

    @JvmStatic
    private fun isToEarAnim(animSceneFlag: AnimationFlag): Boolean {
      return (animSceneFlag == AnimationFlag.SWIPE_TO_EAR
        || animSceneFlag == AnimationFlag.TILE_SWIPE_TO_EAR
        || animSceneFlag == AnimationFlag.TILE_REVERSE_TO_EAR
        || animSceneFlag == AnimationFlag.SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_EAR
        )
    }

    @JvmStatic
    private fun isToMiniAnim(animSceneFlag: AnimationFlag): Boolean {
      return (animSceneFlag == AnimationFlag.ICON_LAUNCH_TO_STAND
        || animSceneFlag == AnimationFlag.ICON_LAUNCH_TO_STAND_INTEGRATION
        || animSceneFlag == AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND
        || animSceneFlag == AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP
        || animSceneFlag == AnimationFlag.SWIPE_TO_SPLIT_WINDOW
        || animSceneFlag == AnimationFlag.RESIDENT_REMOTE_TO_FULL_SCREEN
        )
    }
  }
}
