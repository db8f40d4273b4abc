/*
 * Provides the icon drawn for a privacy app through one shared instance that keeps the application
 * context and loads the drawable from resources on every loadIcon call.
 */
package com.oplus.quickstep.privacy;

import android.app.AppGlobals;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.launcher3.R;

public class PrivacyIconCache {
    private final Context mContext;

    public static final class PrivacyIconCacheHolder {
        public static final PrivacyIconCache sInstance = new PrivacyIconCache();

        private PrivacyIconCacheHolder() {
        }
    }

    public static PrivacyIconCache getInstance() {
        return PrivacyIconCacheHolder.sInstance;
    }

    private PrivacyIconCache() {
        // The context comes from AppGlobals when the holder class is first initialised, so the
        // instance needs no caller-supplied context.
        mContext = AppGlobals.getInitialApplication().getApplicationContext();
    }

    public Drawable loadIcon() {
        // The instance keeps no drawable of its own; each call asks the resources again.
        return mContext.getDrawable(R.drawable.oplus_privacy_app_icon);
    }
}
