package com.oplus.glcomponent.gl.texture

import android.graphics.Bitmap
import android.opengl.GLES20.*
import android.opengl.GLUtils
import com.oplus.glcomponent.gl.texture.texturedata.BitmapTextureData
import com.oplus.glcomponent.gl.texture.texturedata.FileTextureData
import com.oplus.glcomponent.gl.texture.texturedata.TextureData
import com.oplus.glcomponent.utils.GLTool

/**
 * A Texture wraps a GL texture and provides methods to use, reload, and dispose of it.
 */
class Texture : GLTexture {
    private var mData: TextureData? = null

    @JvmOverloads
    constructor (filename: String, useMipMaps: Boolean = false) : this(TextureData.Factory.loadFromFile(filename, useMipMaps))

    /**
     * Creates a new Texture with the specified [TextureData]. The texture parameters will be set to
     * [TextureFilter.Nearest] and [TextureWrap.ClampToEdge].
     *
     * @param data the TextureData
     */
    constructor (data: TextureData?) : this(GL_TEXTURE_2D, GLTool.glGenTexture(), data)

    /**
     * Creates a new Texture with the provided glTarget and a newly generated texture handle.
     *
     * @param glTarget the OpenGL target
     * @param data the TextureData
     */
    constructor(glTarget: Int, data: TextureData?) : this(glTarget, GLTool.glGenTexture(), data)

    /**
     * Creates a new texture for the given target and handle and uses the [TextureData] to
     * load the texture data, also when the texture is reloaded. It is caller's
     * responsibility to handle OpenGL texture deletion via [dispose].
     *
     * @param glTarget the OpenGL target
     * @param glHandle the OpenGL texture handle
     * @param data the TextureData
     */
    constructor(glTarget: Int, glHandle: Int, data: TextureData?) : super(glTarget, glHandle) {
        load(data)
    }

    /**
     * Creates a new OpenGL texture and uploads the provided [Bitmap] to it. The filter
     * [TextureFilter.Nearest] and [TextureWrap.ClampToEdge] are used.
     *
     * @param bitmap the bitmap
     */
    constructor(bitmap: Bitmap) : this(BitmapTextureData(bitmap, false, false))

    /**
     * Creates a new OpenGL texture and uploads the provided [Bitmap] to it. The filter
     * [TextureFilter.Nearest] and [TextureWrap.ClampToEdge] are used.
     *
     * @param bitmap the bitmap
     * @param useMipMaps whether to use mip maps
     */
    constructor(bitmap: Bitmap, useMipMaps: Boolean) : this(BitmapTextureData(bitmap, useMipMaps, false))

    /**
     * Uploads the given [TextureData] to the OpenGL texture. The texture will be bound and the
     * current filter and wrap modes applied, then the texture is unbound.
     *
     * @param data the [TextureData].
     */
    private fun load(data: TextureData?) {
        mData = data
        // Preparing here makes the later prepare check in uploadImageData a no-op for this data.
        if (mData != null && !mData!!.isPrepared()) mData!!.prepare()

        bind()
        // Upload always uses GL_TEXTURE_2D even though bind used mTarget, so this assumes a 2D
        // target.
        uploadImageData(GL_TEXTURE_2D, mData)

        // force is true because the cached values already equal the fields, and without it a fresh
        // handle would never receive its parameters.
        unsafeSetFilter(mMinFilter, mMagFilter, true)
        unsafeSetWrap(mUWrap, mVWrap, true)

        // The texture is unbound afterwards so later GL calls do not modify it by accident.
        glBindTexture(mTarget, 0)
    }

    override fun getWidth(): Int {
        // With no data the size reports 0 rather than failing.
        if (mData == null) return 0
        else return mData!!.width
    }

    override fun getHeight(): Int {
        if (mData == null) return 0
        else return mData!!.height
    }

    override fun getDepth(): Int {
        return 0
    }

    override fun reload() {
        // After context loss the old handle is invalid, so a new name is generated instead of
        // deleting the old one; the same data is uploaded again.
        this.handle = GLTool.glGenTexture()
        load(mData)
    }

    /**
     * Draws the specified bitmap to the texture at the specified x and y offset. This will flush the
     * bitmap to the GPU. Use this method if you want to use a texture region to manipulate a subset of
     * a currently used texture.
     *
     * @param bitmap The source bitmap
     * @param x the x offset
     * @param y the y offset
     */
    fun draw(bitmap: Bitmap, x: Int, y: Int) {
        bind()
        // The texture stays bound after this call; x and y are the offset of the bitmap's top-left
        // corner in level 0.
        GLUtils.texSubImage2D(mTarget, 0, x, y, bitmap)
    }

    override fun dispose() {
        // The data is released before the GL texture; after this reload cannot restore the
        // contents.
        if (mData != null) mData!!.dispose()
        delete()
    }

    fun getTextureData(): TextureData? {
        return mData
    }

    override fun toString(): String {
        if (mData is FileTextureData) return mData.toString()
        return super.toString()
    }

    /**
     * For use with [GLTexture.setFilter].
     */
    enum class TextureFilter(
        /**
         * @return the OpenGL constant that this texture filter represents.
         */
        val gLEnum: Int) {
        Nearest(GL_NEAREST),
        Linear(GL_LINEAR),
        MipMap(GL_LINEAR_MIPMAP_LINEAR),
        MipMapNearestNearest(GL_NEAREST_MIPMAP_NEAREST),
        MipMapLinearNearest(GL_LINEAR_MIPMAP_NEAREST),
        MipMapNearestLinear(GL_NEAREST_MIPMAP_LINEAR),
        MipMapLinearLinear(GL_LINEAR_MIPMAP_LINEAR);

        /**
         * @return whether this texture filter is one of the MIPMAP filters
         */
        val isMipMap: Boolean
            get() = gLEnum != GL_NEAREST && gLEnum != GL_LINEAR
    }

    /**
     * For use with [GLTexture.unsafeSetWrap] and [GLTexture.setWrap].
     */
    enum class TextureWrap(
        /**
         * @return the OpenGL constant that this TextureWrap represents.
         */
        val gLEnum: Int) {
        MirroredRepeat(GL_MIRRORED_REPEAT), ClampToEdge(GL_CLAMP_TO_EDGE), Repeat(GL_REPEAT)
    }
}
