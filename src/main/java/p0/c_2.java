package p0;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/** The bitmap pool handed to bitmap transformations. */
public interface c_2 extends BitmapPool {
}
