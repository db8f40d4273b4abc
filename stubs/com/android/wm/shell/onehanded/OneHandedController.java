// Stand-in for the window manager shell's com.android.wm.shell.onehanded.OneHandedController
// (system UI): keeps whether one-handed mode is enabled and whether it is on.
package com.android.wm.shell.onehanded;

public class OneHandedController {
    private boolean mEnabled;
    private boolean mInOneHanded;

    private final OneHanded mImpl = new OneHanded() {
        @Override
        public boolean isOneHandedEnabled() {
            return mEnabled;
        }

        @Override
        public void startOneHanded() {
            // Only sets the flag here; the shell controller also shrinks the display with an
            // animation.
            if (mEnabled) {
                mInOneHanded = true;
            }
        }

        @Override
        public void stopOneHanded() {
            mInOneHanded = false;
        }
    };

    public OneHanded asOneHanded() {
        return mImpl;
    }

    public void setOneHandedEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            mInOneHanded = false;
        }
    }

    public boolean isInOneHanded() {
        return mInOneHanded;
    }
}
