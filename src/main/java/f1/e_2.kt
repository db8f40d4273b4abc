package f1

/** Glide's image view target: the result arrives through onResourceReady, shown by setResource. */
typealias e_2<Z> = com.bumptech.glide.request.target.ImageViewTarget<Z>
