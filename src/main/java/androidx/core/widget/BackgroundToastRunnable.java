/*
 * Carries a toast and an id; run shows the toast through SplitToggleHelper only when the id is 8
 * and does nothing for any other id.
 */
package androidx.core.widget;

import android.widget.Toast;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to the shell's background executor; id 8 shows the
 * toast.
 */
public class BackgroundToastRunnable implements Runnable {
    private final Toast mToast;
    private final int mId;

    public BackgroundToastRunnable(Toast toast, int id) {
        mToast = toast;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 8) {
            SplitToggleHelper.runShowBackgroundToast(mToast);
        }
    }
}
