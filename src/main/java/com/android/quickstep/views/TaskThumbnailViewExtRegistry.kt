/*
 * Registers one shared hook for ITaskThumbnailViewExt with the extension registry. registerObj
 * must run before the registry is asked for that interface, and every creator call then returns
 * the same object, which builds edge-clamped shaders.
 */
package com.android.quickstep.views

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.ExtRegistry
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Registers the thumbnail drawing hook: the thumbnail is drawn through a shader of its bitmap,
 * clamped at the edges.
 */
object TaskThumbnailViewExtRegistry {

    private class ClampShaderExt : ITaskThumbnailViewExt, IExtCreator<ITaskThumbnailViewExt> {
        /**
         * A null bitmap gives a null shader.
         */
        override fun getBitmapShader(bitmap: Bitmap?): BitmapShader? =
            bitmap?.let { BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }

        override fun createExtWith(base: Any?): ITaskThumbnailViewExt = this
    }

    @JvmStatic
    fun registerObj() {
        val ext = ClampShaderExt()
        ExtRegistry.registerObj(ITaskThumbnailViewExt::class.java, IExtCreatorObjGetter { ext })
    }
}
