/*
 * Only forwards the bitmap to the launcher3 icons class, so code in the launcher2 package keeps
 * using this name.
 */
package com.android.launcher2;

import android.graphics.Bitmap;

/** A drawable of a bitmap drawn as it is: the later launcher's class of this name. */
public class FastBitmapDrawable extends com.android.launcher3.icons.FastBitmapDrawable {
    public FastBitmapDrawable(Bitmap b) {
        super(b);
    }
}
