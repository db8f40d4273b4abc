// Stand-in for the phone maker's UI widget library (not served): follows the dark mode and gives the
// background colour views should use, telling observers when it changes. Here the colour is black in
// dark mode and white otherwise.
package com.garberex.appcompat.darkmode;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class COUIDarkModeHelper {
    /** Told when the dark mode background colour changes. */
    public abstract static class COUIDarkColorObserver {
        public abstract void onBackgroundChange();
    }

    private static final COUIDarkModeHelper sInstance = new COUIDarkModeHelper();

    /** Observers of the background colour. */
    public final List<COUIDarkColorObserver> b = new CopyOnWriteArrayList<>();

    private boolean mNight;
    private boolean mRegistered;

    /** The helper. */
    public static COUIDarkModeHelper c() {
        return sInstance;
    }

    /** Starts following the dark mode of the application. */
    public void a(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        mNight = isNight(app.getResources().getConfiguration());
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                boolean night = isNight(newConfig);
                if (night != mNight) {
                    mNight = night;
                    for (COUIDarkColorObserver observer : b) {
                        observer.onBackgroundChange();
                    }
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /** The background colour for the current mode. */
    public int b() {
        return mNight ? Color.BLACK : Color.WHITE;
    }

    private static boolean isNight(Configuration config) {
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
