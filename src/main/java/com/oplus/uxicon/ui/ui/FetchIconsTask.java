/*
 * Wraps one AsyncTask run. The constructor fixes the pack, the item list and the page position;
 * doInBackground loads icons from the start index through UxIconPackHelper; and onPostExecute
 * passes the map back with that position, so the callback can tell which page the icons belong to.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.oplus.uxicon.ui.util.IconPackDrawables.IconKey;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the next icons of one icon pack page off the main thread, from the index passed to
 * execute, and hands them with the page index to the callback.
 */
public class FetchIconsTask extends AsyncTask<Integer, Void, Map<IconKey, Drawable>> {

    /** Receives the loaded icons of a page on the main thread. */
    public interface FetchIconsCallback {
        void onIconsFetched(Map iconKeyDrawableMap, int position);
    }

    private final Context mContext;
    private final String mIconPackName;
    private final FetchIconsCallback mCallback;
    private final ArrayList<IconKey> mItems;
    private final int mPosition;

    public FetchIconsTask(Context context, String iconPackName, FetchIconsCallback callback,
            ArrayList<IconKey> items, int position) {
        // Only the application context is kept, so a long load does not hold on to an activity.
        mContext = context.getApplicationContext();
        mIconPackName = iconPackName;
        mCallback = callback;
        mItems = items;
        mPosition = position;
    }

    @Override
    protected Map<IconKey, Drawable> doInBackground(Integer... startIndex) {
        // No argument, or a null one, starts at index 0.
        int start = startIndex.length > 0 && startIndex[0] != null ? startIndex[0] : 0;
        return UxIconPackHelper.getIconPackAllIcons(mContext, mIconPackName, start, mItems);
    }

    @Override
    protected void onPostExecute(Map<IconKey, Drawable> icons) {
        // The callback is optional; without one the loaded icons are dropped.
        if (mCallback != null) {
            mCallback.onIconsFetched(icons, mPosition);
        }
    }
}
