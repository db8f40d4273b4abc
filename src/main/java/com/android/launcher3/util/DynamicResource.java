/*
 * Hands out a ResourceProvider bound to a context, whose getters read float, dimension, integer
 * and color values from that context on every call, with nothing cached.
 */
package com.android.launcher3.util;

import android.content.Context;

/** Gives resource values; the base reads them from the app resources. */
public class DynamicResource {

    /** The resource provider of the context. */
    public static ResourceProvider provider(Context context) {
        // A new provider is made on each call, so two calls give distinct objects that read the
        // same context.
        return new ResourceProvider(context);
    }

    /** Reads values of the resources of a context. */
    public static class ResourceProvider implements com.android.systemui.plugins.ResourceProvider {

        /**
         * Kept for the provider's lifetime, so the provider holds on to this context.
         */
        private final Context mContext;

        ResourceProvider(Context context) {
            mContext = context;
        }

        public float getFloat(int resId) {
            return mContext.getResources().getFloat(resId);
        }

        public float getDimension(int resId) {
            return mContext.getResources().getDimension(resId);
        }

        public int getInt(int resId) {
            return mContext.getResources().getInteger(resId);
        }

        public int getColor(int resId) {
            // Unlike the other getters, this goes through the context rather than its Resources,
            // so theme-dependent colors resolve against the context's theme.
            return mContext.getColor(resId);
        }
    }
}
