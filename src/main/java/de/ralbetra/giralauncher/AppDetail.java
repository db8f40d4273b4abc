/*
 * Plain data holder grouping an app's label, icon and name in package-visible fields.
 */
package de.ralbetra.giralauncher;

import android.graphics.drawable.Drawable;

public class AppDetail {
    CharSequence label;
    Drawable     icon;
    CharSequence name;
}
