// Stand-in for the phone maker's effect engine: the listener an effect hands its rendered bitmap to.
package com.oplus.effectengine;

import android.graphics.Bitmap;

public interface EffectResultCallback {
    void onEffectDone(Bitmap result);
}
