package garsatia.app

import android.graphics.Bitmap

/** A card run by the seedling engine; it can give a picture of its current view. */
interface SeedlingCard : Card {
    fun getViewScreenShot(): Bitmap?
}
