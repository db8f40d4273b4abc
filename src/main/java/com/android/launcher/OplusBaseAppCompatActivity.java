/*
 * Base activity for settings and guide screens. It lays its content out under the system bars,
 * runs COUIThemeOverlay.d().a before content is set, and can drop the closing animation when
 * finish is called.
 */
package com.android.launcher;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.theme.COUIThemeOverlay;

/**
 * Base of the launcher's settings and guide screens: the UI library theme overlays are applied
 * to the content, and the window draws behind the system bars.
 */
public class OplusBaseAppCompatActivity extends AppCompatActivity {
    /**
     * On by default, so the normal closing transition plays unless a screen turns it off.
     */
    private boolean mRootViewBackAnimEnabled = true;

    /** Whether leaving the screen plays the window's back animation; off, it closes at once. */
    public void enableRootViewBackAnim(boolean enable) {
        mRootViewBackAnimEnabled = enable;
    }

    @Override
    public void finish() {
        super.finish();
        if (!mRootViewBackAnimEnabled) {
            // Passing 0, 0 right after finish replaces the pending exit transition with none, so
            // the window disappears without animating.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN keeps insets stable while the content
        // extends under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The call comes before super.setContentView in both overloads, so it always runs before
        // the content is set.
        COUIThemeOverlay.d().a(this);
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        COUIThemeOverlay.d().a(this);
        super.setContentView(view);
    }
}
