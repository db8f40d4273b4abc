// Stands in for the car head unit's screen-fitting library: it finds the skin's layout strings
// by name once it is initialised with the screen.
package com.cyrolor;

import android.content.Context;

public class SysBaseInterface {

    private static final SysBaseInterface INSTANCE = new SysBaseInterface();

    private Context mContext;

    public static SysBaseInterface getInstance() {
        return INSTANCE;
    }

    public void InitResolution(Context context, int bgId, int fullScreen, int screenWidth, int screenHeight,
            int designWidth, int designHeight, int statusBarHeight, int visualMode, int orientation, int flag) {
        mContext = context.getApplicationContext();
    }

    /** The string resource of that name, or -1. */
    public int GetResourceId(String name) {
        if (mContext == null) {
            return -1;
        }
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return id == 0 ? -1 : id;
    }
}
