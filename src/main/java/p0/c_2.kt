package p0

/** Glide's bitmap pool, handed to bitmap transformations. */
typealias c_2 = com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
