// Stand-in for the system UI plugin interface ResourceProvider: reads resource values that a
// plugin may override at run time.
package com.android.systemui.plugins;

public interface ResourceProvider {
    int getInt(int resId);

    float getFloat(int resId);

    float getDimension(int resId);

    int getColor(int resId);
}
