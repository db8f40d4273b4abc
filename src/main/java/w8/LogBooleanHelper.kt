/*
 * Drives a GLSurfaceView: the GL thread calls the three overrides, other threads queue work in
 * pendingTasks, and each frame runs that work before clearing to transparent. The fields keep the
 * GL objects the view frees later.
 */
package w8

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView

import com.sdk.effectfundation.gl.texture.Texture

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renderer of the delete view: runs the tasks queued for the GL thread, then clears the surface to
 * transparent. The view releases the GL resources it holds when it leaves the window.
 */
class LogBooleanHelper(val context: Context) : GLSurfaceView.Renderer {

    /** A GL resource the view frees when it is detached. */
    interface GlResource {
        fun release()
    }

    /**
     * Set to true when the surface is created; nothing in this class sets it back.
     */
    @Volatile
    var isRunning = false
    var primaryRunnable: GlResource? = null
    var secondaryRunnable: GlResource? = null
    var entryRunnable: GlResource? = null
    var effectOperator: GlResource? = null
    var primaryTexture: Texture? = null
    var secondaryTexture: Texture? = null

    /** Work for the GL thread; callers add under the list's own lock. */
    val pendingTasks: MutableList<Runnable> = ArrayList()

    @Volatile
    var defaultBitmap: Bitmap? = null

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Android also calls this again after the GL context is recreated.
        isRunning = true
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Maps drawing to the whole surface each time its size changes.
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Copies and empties the queue under its lock, then runs the tasks outside the lock so
        // other threads are not held meanwhile; tasks queued during the run wait for the next
        // frame.
        val tasks = synchronized(pendingTasks) {
            ArrayList(pendingTasks).also { pendingTasks.clear() }
        }
        tasks.forEach { it.run() }
        // A zero alpha clears every pixel to fully transparent each frame, after the tasks have
        // run.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
