package g1

/** Glide's transition, applied when an image target receives its resource. */
typealias b_2<R> = com.bumptech.glide.request.transition.Transition<R>
