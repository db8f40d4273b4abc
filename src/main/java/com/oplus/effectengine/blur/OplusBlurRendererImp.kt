/*
 * Blurs a source texture with a down-then-up ping-pong pass over a chain of up to four shrinking
 * framebuffers, then draws the result, or the unblurred source, through a display shader that
 * applies brightness, dither, mirrored scale and colour blending. Calls must run in order:
 * onSizeChange builds the framebuffer chain, prepare compiles the three programs and the shared
 * rect, setRenderTarget supplies the source, and then render runs. All settings are plain fields
 * read at draw time, so each setter takes effect on the next render.
 */
package com.oplus.effectengine.blur

import android.graphics.Color
import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.gl.framebuffer.FrameBuffer
import com.oplus.glcomponent.gl.objects.Rect
import com.oplus.glcomponent.gl.program.ShaderProgram
import com.oplus.glcomponent.gl.texture.Texture
import com.oplus.glcomponent.utils.Debugger

class OplusBlurRendererImp : OplusBlurRenderer {
    /**
     * Set by prepare only when all three programs compiled; render returns at once while it is
     * false, and release sets it back to false.
     */
    private var prepared = false
    private lateinit var rect: Rect
    private lateinit var blurUpProgram: ShaderProgram
    private lateinit var blurDownProgram: ShaderProgram
    private lateinit var displayProgram: ShaderProgram
    private var radius = 0f
    private var ditherMin = 0f
    private var ditherMax = 0f
    private var width = 0
    private var height = 0
    private var brightness = 1.0f
    private var mirroredScale = 1.0f
    private var blendMode = 0
    /**
     * Both blend colours start as transparent black, with all components 0, until setBlendMode is
     * called; their float components are passed straight to the display shader.
     */
    private var blendColor1: Color = Color.valueOf(0)
    private var blendColor2: Color = Color.valueOf(0)

    /**
     * Render reads this on the first down round and whenever the unblurred source is shown, so
     * setRenderTarget must be called before the first render.
     */
    private lateinit var originTexture: Texture

    // ping-pong
    private val blurIterationFbo: MutableList<FrameBuffer> = mutableListOf()


    override fun isPrepared(): Boolean {
        return prepared
    }

    override fun onSizeChange(width: Int, height: Int) {
        this.width = width
        this.height = height
        // ping-pong precreate
        for (fbo in blurIterationFbo) {
            fbo.dispose()
        }
        blurIterationFbo.clear()
        // Level i is each side shifted right by i, and the loop stops at the first level with a
        // side under 2; e.g. 3x100 keeps only 3x100, since level 1 would be 1x50, and a chain
        // shorter than two levels makes render skip both blur passes.
        for (i in 0 until 4) {
            val w = width shr i
            val h = height shr i
            if (w < 2 || h < 2) {
                break
            }
            blurIterationFbo.add(i, FrameBuffer(PixelFormat.RGBA_8888, w, h, false, false))
        }
        Debugger.d(TAG, "create ")
    }

    override fun prepare(format: Int): Boolean {
        blurDownProgram = ShaderProgram("blur_down_vertex_shader.glsl", "blur_down_fragment_shader.glsl")
        blurUpProgram = ShaderProgram("blur_up_vertex_shader.glsl", "blur_up_fragment_shader.glsl")
        displayProgram = ShaderProgram("display_vertex_shader.glsl", "display_fragment_shader.glsl")
        // A program value of -1 marks a failed build; if any one of the three fails, the renderer
        // stays unprepared and the rect is not created.
        prepared = blurDownProgram.program != -1 && displayProgram.program != -1 && blurUpProgram.program != -1
        if (prepared) {
            rect = Rect(width = 2.0f, height = 2.0f)
            // Attribute locations are taken from the down program only, yet this same rect is
            // drawn under all three programs.
            rect.bindAttribute(
                blurDownProgram.getAttributeLocation("a_position"),
                blurDownProgram.getAttributeLocation("a_texCoord")
            )
        }

        Debugger.d(TAG, "init blur render: $prepared")
        return prepared
    }

    override fun release() {
        // rect is a lateinit set only when prepare succeeded, so it is disposed only in that case.
        if (::rect.isInitialized) {
            rect.dispose()
        }
        for (fbo in blurIterationFbo) {
            fbo.dispose()
        }
        blurDownProgram.dispose()
        blurUpProgram.dispose()
        displayProgram.dispose()
        prepared = false
    }

    override fun setBlendMode(mode: Int, blendColor1: Color, blendColor2: Color) {
        this.blendMode = mode
        this.blendColor1 = blendColor1
        this.blendColor2 = blendColor2
    }

    override fun setMirroredScale(scale: Float) {
        mirroredScale = scale
    }

    override fun setParam(radius: Float, brightness: Float, ditherMin: Float, ditherMax: Float) {
        this.radius = radius
        this.brightness = brightness
        this.ditherMin = ditherMin
        this.ditherMax = ditherMax
    }

    override fun setRenderTarget(originTexture: Texture) {
        this.originTexture = originTexture
    }


    override fun render(debug: Boolean) {
        if (!prepared) {
            return
        }
        Debugger.d(TAG, "render blur: $radius")


        // Level 0 is the first read buffer, so on the first down round the texel offset is
        // computed from full size while the source texture is the one bound.
        var readBufferObj = blurIterationFbo[0]
        // ping-pong blur
        if (blurIterationFbo.size >= 2) {
            if (radius > 0) {
                blurDownProgram.begin()
                blurDownProgram.setUniformi("u_texture_2D", 0)
                var firstRound = true
                var writeBufferObj: FrameBuffer
                // The down pass halves the size at each level, e.g. 1080x2400 gives 1080x2400,
                // 540x1200, 270x600 and 135x300. It walks every level that was created, and the up
                // pass then walks back down to 0, so the result ends up in full-size
                // level 0.
                for (i in 0 until blurIterationFbo.size) {
                    writeBufferObj = blurIterationFbo[i]
                    writeBufferObj.begin()
                    if (firstRound) {
                        originTexture.bind()
                        firstRound = false
                    } else {
                        readBufferObj.colorBufferTexture.bind()
                    }
                    // The offset is the radius measured in texels of the buffer being read; e.g.
                    // radius 2 over a 540-wide level gives about 0.0037 in x.
                    blurDownProgram.setUniformf(
                        "u_tex_offset",
                        radius / readBufferObj.width,
                        radius / readBufferObj.height
                    )
                    rect.draw()
                    writeBufferObj.end(0, 0, writeBufferObj.width, writeBufferObj.height)
                    readBufferObj = writeBufferObj
                }
                blurDownProgram.end()
                blurUpProgram.begin()
                // The up pass starts from the smallest level, left in readBufferObj by the down
                // pass, and writes each larger level in turn; with four levels it writes 2, then
                // 1, then 0.
                for (i in blurIterationFbo.size - 2 downTo 0) {
                    writeBufferObj = blurIterationFbo[i]
                    writeBufferObj.begin()
                    readBufferObj.colorBufferTexture.bind()
                    blurUpProgram.setUniformf(
                        "u_tex_offset",
                        radius / readBufferObj.width,
                        radius / readBufferObj.height
                    )
                    rect.draw()
                    writeBufferObj.end(0, 0, writeBufferObj.width, writeBufferObj.height)
                    readBufferObj = writeBufferObj
                }
                blurUpProgram.end()
            }
        }

        // display
        displayProgram.begin()
        displayProgram.setUniformi("u_texture_2D", 0)
        // Only the blurred path reads from a framebuffer, so only that path sets the y flip; debug
        // mode or a radius of 0 or less shows the source unchanged.
        if (radius > 0 && !debug) {
            readBufferObj.colorBufferTexture.apply {
                setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat) //set for mirror repeat
            }.bind()
            displayProgram.setUniformi("u_revert_y", 1)
        } else {
            originTexture.bind()
            displayProgram.setUniformi("u_revert_y", 0)
        }
        displayProgram.setUniformf("u_resolution", width.toFloat(), height.toFloat())
        displayProgram.setUniformf("u_brightness", brightness)
        displayProgram.setUniformf("u_ditherRange", ditherMin, ditherMax)
        displayProgram.setUniformf("u_mirroredScale", mirroredScale)
        displayProgram.setUniformi("u_blendMode", blendMode)
        displayProgram.setUniformf(
            "u_blend_color_1",
            blendColor1.red(),
            blendColor1.green(),
            blendColor1.blue(),
            blendColor1.alpha()
        )
        displayProgram.setUniformf(
            "u_blend_color_2",
            blendColor2.red(),
            blendColor2.green(),
            blendColor2.blue(),
            blendColor2.alpha()
        )
        // Blend colours are logged only when the blend mode is not 0; the shader receives the
        // colours in either case.
        if (blendMode != 0) {
            Debugger.d(
                TAG, "render: blendMode=" + blendMode + ", \n" +
                        " blendColor1=(" + blendColor1.alpha() + ", " + blendColor1.red() + ", " + blendColor1.green() + ", " + blendColor1.blue() + "),\n" +
                        " blendColor2=(" + blendColor2.alpha() + ", " + blendColor2.red() + ", " + blendColor2.green() + ", " + blendColor2.blue() + ")"
            )
        }
        rect.draw()
        displayProgram.end()
        // The let block runs only when checkGlError returns a non-null value, so nothing is logged
        // when no GL error is pending.
        Debugger.checkGlError()?.let {
            Debugger.e(TAG, "blur render error: $it")
        }
    }

    companion object {
        private const val TAG = "BlurUtil"
    }
}
