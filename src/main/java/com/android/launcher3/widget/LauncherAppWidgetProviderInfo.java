/*
 * Holds a widget provider's info as the launcher uses it: the platform provider fields plus the
 * widget's spans on the grid, counted in cells, and a flag that an ext implementation sets through
 * the wrapper from getWrapper. fromProviderInfo turns any platform info into this type by copying
 * it through a parcel, and returns the object itself when it already is one.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

/**
 * A widget provider's info with the span it takes on the launcher grid.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    /**
     * Spans count grid cells. WidgetManagerHelper.fromProviderInfo fills spanX, spanY, minSpanX
     * and minSpanY, and any span that nothing sets stays 0.
     */
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;
    public int maxSpanX;
    public int maxSpanY;
    /** Whether the provider's 2x3 or 3x2 span was turned into 2x2. */
    public boolean mIs23to22;

    /** Whether the provider's minimum size fits the grid (set by the ext implementation). */
    private boolean mIsMinSizeFulfilled;
    /**
     * Created once per info. Its single method writes mIsMinSizeFulfilled, which
     * isMinSizeFulfilled reads back; the flag stays false until that method runs.
     */
    private final ILauncherAppWidgetProviderInfoWrapper mWrapper =
            isMinSizeFulfilled -> mIsMinSizeFulfilled = isMinSizeFulfilled;

    /** The widget's label in the current locale. */
    public String getLabel(android.content.pm.PackageManager packageManager) {
        return loadLabel(packageManager);
    }

    public LauncherAppWidgetProviderInfo() {
    }

    public LauncherAppWidgetProviderInfo(android.os.Parcel in) {
        super(in);
    }

    /** The launcher's form of a provider's info (the same object when it already is one). */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(android.content.Context context,
            AppWidgetProviderInfo info) {
        if (info instanceof LauncherAppWidgetProviderInfo) {
            return (LauncherAppWidgetProviderInfo) info;
        }
        // The copy goes through a parcel. The info writes itself, then the position goes back to 0
        // so the constructor reads from the start. The parcel is recycled only after the new
        // object has read it. The constructor reads only what the platform class wrote, so the
        // span fields keep their default 0.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LauncherAppWidgetProviderInfo result = new LauncherAppWidgetProviderInfo(parcel);
        parcel.recycle();
        return result;
    }

    public ComponentName getComponent() {
        return provider;
    }

    /** How the ext implementation reports back to this info. */
    public ILauncherAppWidgetProviderInfoWrapper getWrapper() {
        return mWrapper;
    }

    public boolean isMinSizeFulfilled() {
        return mIsMinSizeFulfilled;
    }
}
