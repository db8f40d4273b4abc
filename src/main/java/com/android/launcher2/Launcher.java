package com.android.launcher2;

import android.app.Activity;
import android.os.Bundle;

/** The home activity of this package; the application knows it while it exists. */
public class Launcher extends Activity {

    private boolean mPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LauncherApplication) getApplication()).setLauncher(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherApplication app = (LauncherApplication) getApplication();
        if (app.getLauncher() == this) {
            app.setLauncher(null);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }
}
