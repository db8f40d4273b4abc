/*
 * Posts the inflation to the main thread's queue, so the listener runs later on the main thread,
 * even when inflate is called from that thread. The listener gets null as the parent.
 */
package asyncinflater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates a folder layout later on the main thread and hands the view to a callback. */
public class AsyncFolderInflater {

    /** Gets the inflated view, the layout it came from and its parent (none here). */
    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resId, ViewGroup parent);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncFolderInflater(Context context) {
        mContext = context;
    }

    public void inflate(int resId, OnInflateFinishedListener callback) {
        // With no parent, the layout params declared on the root in XML are not applied until the
        // view is added to a parent.
        mHandler.post(() -> callback.onInflateFinished(
                LayoutInflater.from(mContext).inflate(resId, null), resId, null));
    }
}
