/*
 * Carries the GL internal format that FrameBuffer.build passes to glRenderbufferStorage.
 */
package com.oplus.glcomponent.gl.framebuffer

class FrameBufferRenderBufferAttachmentSpec(var internalFormat: Int)
