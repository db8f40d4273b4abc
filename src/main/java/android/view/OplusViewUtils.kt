/*
 * Reads and writes two private View fields through reflection, exposing a view's RenderNode and
 * its recreate-display-list flag. Each Field is looked up once, on first use, and made accessible
 * before any get or set.
 */
package android.view

import android.graphics.RenderNode
import java.lang.reflect.Field

object OplusViewUtils {
    /**
     * Kotlin lazy defers the lookup, so a missing field only throws on the first call that needs
     * it.
     */
    private val recreateFieldDelegate: Lazy<Field> = lazy {
        View::class.java.getDeclaredField("mRecreateDisplayList").apply {
            isAccessible = true
        }
    }

    private val renderNodeFieldDelegate: Lazy<Field> = lazy {
        View::class.java.getDeclaredField("mRenderNode").apply {
            isAccessible = true
        }
    }

    @JvmStatic
    @Throws(IllegalAccessException::class)
    fun getRecreateDisplayList(view: View): Boolean {
        return this.getRecreateField().get(view) as Boolean
    }

    private fun getRecreateField(): Field {
        return this.recreateFieldDelegate.value
    }

    @JvmStatic
    fun getRenderNode(view: View): RenderNode {
        return this.getRenderNodeField().get(view) as RenderNode
    }

    private fun getRenderNodeField(): Field {
        return this.renderNodeFieldDelegate.value
    }

    @JvmStatic
    fun setRecreateDisplayList(view: View, recreate: Boolean) {
        getRecreateField().set(view, recreate)
    }
}
