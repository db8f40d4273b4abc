package v0

/** Glide's bitmap transformation: transform maps a bitmap, updateDiskCacheKey names it in the disk cache key. */
typealias f_2 = com.bumptech.glide.load.resource.bitmap.BitmapTransformation
