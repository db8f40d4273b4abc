/*
 * Blurs a source texture with a two-pass Gaussian blur on OpenGL and draws the result to whatever
 * target is currently bound. prepare() compiles the blur and display shader programs and builds
 * the quad. onSizeChange() allocates the two framebuffers. The setters store values that each draw
 * pass uploads as uniforms. render() runs a vertical pass from the source into smallFbo, then a
 * horizontal pass from smallFbo into bigFbo, then draws bigFbo through the display program.
 * setRenderTarget() must run before render(), and the blur passes run only once onSizeChange() has
 * created both framebuffers.
 */
package com.oplus.effectengine.blur

import android.graphics.Color
import android.util.Log

import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.gl.framebuffer.FrameBuffer
import com.oplus.glcomponent.gl.objects.Rect
import com.oplus.glcomponent.gl.program.ShaderProgram
import com.oplus.glcomponent.gl.texture.Texture
import com.oplus.glcomponent.utils.Debugger

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sqrt

/**
 * 高斯模糊的渲染器实现类。
 */
class OplusGaussianBlurRendererImpl : OplusGaussianBlurRenderer {

  companion object {
    private const val TAG = "OplusGaussianBlur"

    private const val NUMBER_3 = 3f
  }

  /**
   * True only after both programs compiled in prepare(). Cleared by release(). render() does
   * nothing while it is false.
   */
  private var prepared = false

  private var radius = 0

  private var brightness = 1f

  private var sumWeight = 0f

  private var ditherMin = 0f

  private var ditherMax = 0f

  /**
   * Read only in onSizeChange(), so changing it through setParam() affects the framebuffer size
   * only from the next size change.
   */
  private var enableZoomOptimization = false

  private var mirroredScale = 1f

  private var offsetX = 0

  private var offsetY = 0

  private var width = 0

  private var height = 0

  private var blendMode = 0

  private var blendColor1: Color = Color.valueOf(Color.TRANSPARENT)

  private var blendColor2: Color = Color.valueOf(Color.TRANSPARENT)

  private lateinit var rect: Rect

  private lateinit var originTexture: Texture

  private var smallFbo: FrameBuffer? = null

  private var bigFbo: FrameBuffer? = null

  private lateinit var blurProgram: ShaderProgram

  private lateinit var displayProgram: ShaderProgram

  /**
   * 计算高斯模糊的权重和。
   */
  private fun calculateBlurSumWeight(): Float {
    var sum = 0f
    if (radius < 1) {
      return sum
    }
    val sigma = (radius / NUMBER_3).toDouble()
    for (i in 0..radius) {
      // This is the normal density at distance i with sigma = radius / 3. For radius 3, sigma is
      // 1, giving 0.3989, 0.2420, 0.0540 and 0.0044.
      val value = (exp(-(i * i) / (2.0 * sigma * sigma)) * (1.0 / sqrt(2 * PI * sigma * sigma))).toFloat()
      sum += value
      // Each tap other than the centre is counted twice, once for each side. For radius 3 the sum
      // is 0.3989 + 2 × 0.3004 ≈ 0.9997.
      if (i != 0) {
        sum += value
      }
    }
    return sum
  }

  /**
   * 利用渲染管线渲染单次流程。
   */
  private fun drawTexture(
    program: ShaderProgram,
    texture: Texture,
    targetFbo: FrameBuffer?,
    isVertical: Boolean?
  ) {
    // Every pass uploads the full uniform set, so both programs see the latest setter values.
    program.begin()
    program.setUniformi("u_texture_2D", 0)
    program.setUniformi("blurRadius", radius)
    program.setUniformf("blurSumWeight", sumWeight)
    program.setUniformi("u_revert_y", 0)
    program.setUniformf("u_resolution", width.toFloat(), height.toFloat())
    program.setUniformf("u_brightness", brightness)
    program.setUniformf("u_ditherRange", ditherMin, ditherMax)
    program.setUniformf("u_mirroredScale", mirroredScale)
    program.setUniformi("u_blendMode", blendMode)
    program.setUniformf(
      "u_blend_color_1",
      blendColor1.red(),
      blendColor1.green(),
      blendColor1.blue(),
      blendColor1.alpha()
    )
    program.setUniformf(
      "u_blend_color_2",
      blendColor2.red(),
      blendColor2.green(),
      blendColor2.blue(),
      blendColor2.alpha()
    )
    if (blendMode != 0) {
      // This log fires on every draw pass while a blend mode is set, which is three times per
      // render().
      Debugger.d(
        TAG,
        "render: blendMode=$blendMode, " +
                "\n blendColor1=(${blendColor1.alpha()}, ${blendColor1.red()}, " +
                "${blendColor1.green()}, ${blendColor1.blue()})," +
                "\n blendColor2=(${blendColor2.alpha()}, ${blendColor2.red()}, " +
                "${blendColor2.green()}, ${blendColor2.blue()})"
      )
    }
    // 绘制
    if (targetFbo != null) {
      targetFbo.begin()
      texture.bind()
      // The offset is normalised to texture space. For example, offsetY = 2 with height = 1000
      // gives a step of 0.002. When isVertical is null, no blurOffset is set.
      if (isVertical == true) {
        smallFbo?.run {
          program.setUniformf("blurOffset", 0f, offsetY / height.toFloat())
        }
      } else if (isVertical == false) {
        smallFbo?.run {
          program.setUniformf("blurOffset", offsetX / width.toFloat(), 0f)
        }
      }
      rect.draw()
      targetFbo.end(0, 0, targetFbo.width, targetFbo.height)
    } else {
      // The display pass draws straight into whatever framebuffer is currently bound.
      texture.bind()
      rect.draw()
    }
    program.end()
  }

  override fun isPrepared(): Boolean {
    return prepared
  }

  override fun onSizeChange(width: Int, height: Int) {
    this.width = width
    this.height = height
    // The old buffers are disposed before they are replaced, so repeated size changes do not keep
    // stale framebuffers.
    smallFbo?.dispose()
    smallFbo = FrameBuffer(
      PixelFormat.RGBA_8888,
      if (enableZoomOptimization) (width shr 1) else width,
      if (enableZoomOptimization) (height shr 1) else height,
      false
    )
    bigFbo?.dispose()
    bigFbo = FrameBuffer(PixelFormat.RGBA_8888, width, height, false)
  }

  override fun prepare(format: Int): Boolean {
    blurProgram =
      ShaderProgram(
        "gaussian_blur_vertex_shader.glsl",
        "gaussian_blur_fragment_shader.glsl"
      )
    displayProgram =
      ShaderProgram(
        "display_vertex_shader.glsl",
        "display_fragment_shader.glsl"
      )
    // A program value of -1 is treated as a failed compile.
    prepared = blurProgram.program != -1 && displayProgram.program != -1
    if (prepared) {
      rect = Rect(width = 2f, height = 2f)
      // Attribute locations come from blurProgram, and the same rect is drawn with both programs.
      rect.bindAttribute(
        blurProgram.getAttributeLocation("a_position"),
        blurProgram.getAttributeLocation("a_texCoord")
      )
    }
    Log.d(TAG, "init blur render: $prepared")
    return prepared
  }

  override fun release() {
    // rect is only initialised when prepare() succeeded, so it is disposed only in that case.
    if (::rect.isInitialized) {
      rect.dispose()
    }
    smallFbo?.dispose()
    bigFbo?.dispose()
    blurProgram.dispose()
    displayProgram.dispose()
    // After release, render() stays a no-op until prepare() succeeds again.
    prepared = false
  }

  override fun render(debug: Boolean) {
    if (!prepared) {
      return
    }
    // If the radius or size is zero, both blur passes are skipped and the source texture is
    // displayed unblurred.
    val vaild = radius > 0 && width > 0 && height > 0

    // These local copies let the nullable framebuffers be smart-cast and stay fixed for the rest
    // of this frame.
    val blurProgram = blurProgram
    val smallFbo = smallFbo
    val bigFbo = bigFbo

    if (vaild && smallFbo != null && bigFbo != null) {
      drawTexture(blurProgram, originTexture, smallFbo, true)
      drawTexture(blurProgram, smallFbo.colorBufferTexture, bigFbo, false)
    }

    val displayTexture = if (vaild && bigFbo != null) {
      bigFbo.colorBufferTexture
    } else {
      originTexture
    }
    // 超出范围的纹理坐标按镜像重复采样
    displayTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat)
    // isVertical is false here, but targetFbo is null, so no blurOffset is set for the display
    // pass.
    drawTexture(displayProgram, displayTexture, null, false)
  }

  override fun setBlendMode(mode: Int, blendColor1: Color, blendColor2: Color) {
    this.blendMode = mode
    this.blendColor1 = blendColor1
    this.blendColor2 = blendColor2
  }

  override fun setMirroredScale(scale: Float) {
    this.mirroredScale = scale
  }

  override fun setParam(
    radius: Int,
    offsetX: Int,
    offsetY: Int,
    enableZoomOptimization: Boolean
  ) {
    // Brightness 1 and a zero dither range are passed as neutral defaults to the full overload.
    setParam(
      radius = radius,
      offsetX = offsetX,
      offsetY = offsetY,
      enableZoomOptimization = enableZoomOptimization,
      brightness = 1f,
      ditherMin = 0f,
      ditherMax = 0f
    )
  }

  override fun setRenderTarget(originTexture: Texture) {
    this.originTexture = originTexture
  }

  override fun setParam(
    radius: Int,
    offsetX: Int,
    offsetY: Int,
    enableZoomOptimization: Boolean,
    brightness: Float,
    ditherMin: Float,
    ditherMax: Float
  ) {
    this.radius = radius
    this.offsetX = offsetX
    this.offsetY = offsetY
    this.enableZoomOptimization = enableZoomOptimization
    this.brightness = brightness
    this.ditherMin = ditherMin
    this.ditherMax = ditherMax
    // The weight sum depends only on radius, so it is recomputed here rather than on every frame.
    this.sumWeight = calculateBlurSumWeight()
    Log.d(
      TAG,
      "setParam: radius=$radius, offset=($offsetX*$offsetY), " +
              "enableZoomOptimization=$enableZoomOptimization, sumWeight = $sumWeight, " +
              "brightness=$brightness, dither=($ditherMin-$ditherMax)"
    )
  }

}
