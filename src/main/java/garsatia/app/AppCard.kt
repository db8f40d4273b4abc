/*
 * Adds only the size hooks to Card; the morph size list is nullable, so callers check for null.
 */
package garsatia.app

import android.os.Bundle
import android.view.View

/** A card drawn by its own app: it follows the host's size changes and may offer other sizes. */
interface AppCard : Card {
    fun onSizeChange(view: View, data: Bundle)
    fun getSupportedMorphSizeList(): List<Int>?
}
