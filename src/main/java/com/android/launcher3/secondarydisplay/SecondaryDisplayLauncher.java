package com.android.launcher3.secondarydisplay;

import android.app.Activity;

/** Launcher activity of secondary displays. */
public class SecondaryDisplayLauncher extends Activity {
}
