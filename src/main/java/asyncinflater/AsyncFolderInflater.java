package asyncinflater;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.basecommon.thread.Executors;

/**
 * Inflates a layout (without parent) off the main thread and hands the view to the callback on
 * the main thread. A background inflate that fails is done again on the main thread.
 */
public class AsyncFolderInflater {
    private static final String TAG = "AsyncFolderInflater";

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resId, ViewGroup parent);
    }

    private final LayoutInflater mInflater;

    public AsyncFolderInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void inflate(int resId, OnInflateFinishedListener callback) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            View view = null;
            try {
                view = mInflater.inflate(resId, null, false);
            } catch (RuntimeException e) {
                Log.w(TAG, "background inflate failed, retrying on the main thread", e);
            }
            final View inflated = view;
            Executors.MAIN_EXECUTOR.execute(() -> callback.onInflateFinished(
                    inflated != null ? inflated : mInflater.inflate(resId, null, false), resId, null));
        });
    }
}
