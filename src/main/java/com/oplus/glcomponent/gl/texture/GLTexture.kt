package com.oplus.glcomponent.gl.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES20.*
import android.opengl.GLUtils
import com.oplus.glcomponent.gl.texture.Texture.TextureFilter
import com.oplus.glcomponent.gl.texture.Texture.TextureWrap
import com.oplus.glcomponent.gl.texture.texturedata.TextureData
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.utils.GLTool

abstract class GLTexture : Disposable {

    var handle : Int

    /**
     * The openGL texture target, e.g GL20.GL_TEXTURE_2D
     */
    val mTarget : Int
    /**
     * The current [TextureFilter] used for minification.
     */
    var mMinFilter = TextureFilter.Nearest
    /**
     * The current [TextureFilter] used for magnification.
     */
    var mMagFilter = TextureFilter.Nearest

    /**
     * The current [TextureWrap] used for the u coordinate;
     */
    var mUWrap = TextureWrap.ClampToEdge
    /**
     * The current [TextureWrap] used for the v coordinate.
     */
    var mVWrap = TextureWrap.ClampToEdge

    /**
     * A new GL texture name is generated here, so this object owns it and must delete it through
     * dispose.
     */
    constructor(target: Int) : this(target, GLTool.glGenTexture())

    /**
     * Constructs a texture by using the given OpenGL texture handle. This is used by subclasses.
     * @param target the Texture target (e.g. GL10.GL_TEXTURE_2D)
     * @param handle the OpenGL texture object handle
     */
    constructor(target: Int, handle: Int) {
        mTarget = target
        this.handle = handle
    }

    /**
     * Returns the width of the texture in pixels for level 0.
     * @return the width
     */
    abstract fun getWidth() : Int
    /**
     * Returns the height of the texture in pixels for level 0.
     * @return the height
     */
    abstract fun getHeight() : Int
    /**
     * Returns the depth of the texture in pixels for level 0.
     * @return the depth
     */
    abstract fun getDepth() : Int
    /**
     * Reload the texture to the GL. Use when the GL content was lost.
     */
    abstract fun reload()
    /**
     * Specifies how to map texture coordinates to pixels. Use linear filtering when the
     * texture is minified or magnified for smoother looking textures.
     * @param minFilter the filter used for minification
     * @param magFilter the filter used for magnification
     */
    fun setFilter(minFilter: TextureFilter, magFilter: TextureFilter) {
        mMinFilter = minFilter
        mMagFilter = magFilter
        // The texture must be bound because glTexParameteri acts on whatever is bound to mTarget;
        // this changes the active binding as a side effect.
        bind()
        glTexParameteri(mTarget, GL_TEXTURE_MIN_FILTER, minFilter.gLEnum)
        glTexParameteri(mTarget, GL_TEXTURE_MAG_FILTER, magFilter.gLEnum)
    }

    /**
     * Sets the [TextureWrap] for this texture on the u and v axis. Clamping to an edge avoids artifacts
     * when stretching the texture. Generally, [TextureWrap.Repeat] is used to generate repeating
     * patterns.
     * @param u the wrap mode in the u axis, i.e. when sampling x < 0 or x > 1
     * @param v the wrap mode in the v axis, i.e. when sampling y < 0 or y > 1
     */
    fun setWrap(u: TextureWrap, v: TextureWrap) {
        mUWrap = u
        mVWrap = v
        bind()
        glTexParameteri(mTarget, GL_TEXTURE_WRAP_S, u.gLEnum)
        glTexParameteri(mTarget, GL_TEXTURE_WRAP_T, v.gLEnum)
    }

    /**
     * Binds this texture. How to bind depends on the texture's target (e.g. GL_TEXTURE_2D or
     * GL_TEXTURE_CUBE_MAP).
     */
    fun bind() {
        glBindTexture(mTarget, handle)
    }

    /**
     * Binds this texture to the given texture unit. How to bind depends on the texture's target
     * (e.g. [GLES20.GL_TEXTURE_2D] or [GLES20.GL_TEXTURE_CUBE_MAP]).
     *
     * @param unit the texture unit. Note: This is not the
     * binding point set via [ShaderProgram.setUniformi].
     */
    fun bind(unit: Int) {
        // unit is relative to GL_TEXTURE0, so unit 2 selects GL_TEXTURE2.
        glActiveTexture(GL_TEXTURE0 + unit)
        glBindTexture(mTarget, handle)
    }

    fun delete() {
        // Handle 0 marks an already deleted texture, so repeated calls delete only once.
        if (handle != 0) {
            GLTool.glDeleteTexture(handle)
            handle = 0
        }
    }

    override fun dispose() {
        delete()
    }

    /** Assumes the texture is bound; skips values that are already set  */
    fun unsafeSetWrap(u: TextureWrap?, v: TextureWrap?) {
        unsafeSetWrap(u, v, false)
    }

    /** Assumes the texture is bound; skips values that are already set  */
    fun unsafeSetFilter(minFilter: TextureFilter?, magFilter: TextureFilter?) {
        unsafeSetFilter(minFilter, magFilter, false)
    }

    /** Assumes the texture is bound; skips values that are already set unless force is true */
    fun unsafeSetWrap(u: TextureWrap?, v: TextureWrap?, force: Boolean) {
        // Comparison is by identity, which is exact for enum constants; a null argument leaves
        // that axis unchanged.
        if (u != null && (force || mUWrap !== u)) {
            glTexParameteri(mTarget, GL_TEXTURE_WRAP_S, u.gLEnum)
            mUWrap = u
        }
        if (v != null && (force || mVWrap !== v)) {
            glTexParameteri(mTarget, GL_TEXTURE_WRAP_T, v.gLEnum)
            mVWrap = v
        }
    }

    /** Assumes the texture is bound; skips values that are already set unless force is true */
    fun unsafeSetFilter(minFilter: TextureFilter?, magFilter: TextureFilter?, force: Boolean) {
        // The cached filter is updated only after the GL call, so without force a value already
        // recorded is never re-sent, even if GL state was lost.
        if (minFilter != null && (force || mMinFilter !== minFilter)) {
            glTexParameteri(mTarget, GL_TEXTURE_MIN_FILTER, minFilter.gLEnum)
            mMinFilter = minFilter
        }
        if (magFilter != null && (force || mMagFilter !== magFilter)) {
            glTexParameteri(mTarget, GL_TEXTURE_MAG_FILTER, magFilter.gLEnum)
            mMagFilter = magFilter
        }
    }

    fun getMinFilter() : TextureFilter {
        return mMinFilter
    }

    fun getMagFilter() : TextureFilter {
        return mMagFilter
    }

    fun getUWrap() : TextureWrap {
        return mUWrap
    }

    fun getVWrap() : TextureWrap {
        return mVWrap
    }

    companion object {
        /**
         * Uploads the given [TextureData] to the currently bound texture object.
         *
         * @param target the target for the uploading
         * @param data the [TextureData].
         */
        @JvmStatic
        fun uploadImageData(target: Int, data: TextureData?) {
            uploadImageData(target, data, 0)
        }

        private fun uploadImageData(target: Int, data: TextureData?, miplevel: Int) {
            if (data == null) return
            // Data is prepared lazily so callers may pass unprepared data; custom data uploads
            // itself and skips the bitmap path.
            if (!data.isPrepared()) data.prepare()

            if (data.getType() === TextureData.TextureDataType.CUSTOM) {
                data.consumeCustomData(target)
                return
            }

            val pixmap: Bitmap? = data.consumeBitmap()
            val disposePixmap = data.disposeBitmap()
            // Alignment 1 lets rows of any byte width upload without padding assumptions.
            glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
            GLUtils.texImage2D(target, miplevel, pixmap, 0)
            if (data.useMipMaps()) {
                // Mipmaps are generated for GL_TEXTURE_2D regardless of target, after level 0 has
                // been uploaded.
                glGenerateMipmap(GL_TEXTURE_2D)
            }
            // The bitmap is recycled only after upload and only when the data says it owns it.
            if (disposePixmap && pixmap != null) {
                pixmap.recycle()
            }
        }
    }
}
