package f1;

import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

import g1.b_2;

/**
 * The launcher's image view target: Glide's result arrives through
 * {@link #onResourceReady(Object, b_2)}, which subclasses override.
 */
public abstract class e_2<Z> extends ImageViewTarget<Z> {

    public e_2(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        onResourceReady(resource, (b_2<? super Z>) null);
    }

    /** Shows the resource through {@link #setResource(Object)}. */
    public void onResourceReady(Z resource, b_2<? super Z> transition) {
        setResource(resource);
    }
}
