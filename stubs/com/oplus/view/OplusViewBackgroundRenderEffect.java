// Stand-in for the phone maker's framework helper that sets a render effect on what lies behind a
// view. Here it keeps the effect given for each view and answers it back.
package com.oplus.view;

import android.graphics.RenderEffect;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class OplusViewBackgroundRenderEffect {
    private static final Map<View, RenderEffect> sEffects = new WeakHashMap<>();

    public static void setBackgroundRenderEffect(RenderEffect effect, View view) {
        sEffects.put(view, effect);
    }

    public static RenderEffect getBackgroundRenderEffect(View view) {
        return sEffects.get(view);
    }
}
