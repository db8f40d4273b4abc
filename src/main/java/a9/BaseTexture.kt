/*
 * Holds a GL texture name plus its min and mag filters and S and T wraps, all mutable and unset
 * until assigned.
 */
package a9

import com.sdk.effectfundation.gl.texture.Texture

/**
 * A GL texture's id and the filtering and wrapping last applied to it; 0 means no texture.
 */
abstract class BaseTexture {
    /**
     * GL never generates 0 as a texture name, so 0 marks no texture.
     */
    var textureId: Int = 0
    var minFilter: Texture.TextureFilter? = null
    var magFilter: Texture.TextureFilter? = null
    var wrapS: Texture.TextureWrap? = null
    var wrapT: Texture.TextureWrap? = null
}
