/*
 * Makes one Path and passes it to an OplusPath; both are vals, so neither field is ever replaced.
 */
package garsatia.appplugin.groupcard.widget

import android.graphics.Path
import com.oplus.graphics.OplusPath

/** The clip path of a [ClipOutlineBackgroundView]; smoothPath adds smooth round rects to the same path. */
class ClipOutlineProvider {
    val path = Path()
    val smoothPath = OplusPath(path)
}
