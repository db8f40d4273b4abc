/*
 * Holds the asset manager and resources given to init, and reads whole text files or decodes
 * bitmaps from them; init must come before any read.
 */
package com.oplus.glcomponent.utils

import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Reads the shaders and images of the effects from the app's assets and raw resources. */
object FileUtil {

    /**
     * Null until init; every reader uses !!, so a read before init throws NullPointerException.
     */
    private var assets: AssetManager? = null
    private var resources: Resources? = null

    fun init(assets: AssetManager, resources: Resources) {
        this.assets = assets
        this.resources = resources
    }

    /**
     * The stream is closed by use; BitmapFactory gives null for data it cannot decode.
     */
    fun internalBitmap(path: String): Bitmap? =
        assets!!.open(path).use { BitmapFactory.decodeStream(it) }

    fun internalText(path: String): String =
        assets!!.open(path).bufferedReader().use { it.readText() }

    fun rawText(resId: Int): String =
        resources!!.openRawResource(resId).bufferedReader().use { it.readText() }
}
