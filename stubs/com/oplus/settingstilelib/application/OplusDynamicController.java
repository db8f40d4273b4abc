// Stand-in for the phone maker's settings tile library (not served): describes one entry (tile) an app
// adds to the system settings: its key, order and title, the intent it opens and its dynamic icon.
package com.oplus.settingstilelib.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class OplusDynamicController {
    /** Position and title of the tile. */
    public static class MetaData {
        private int mOrder;
        private String mTitle;

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }

    private final Context mContext;

    public OplusDynamicController(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Key identifying the tile. */
    public abstract String getItemKey();

    public abstract MetaData getMetaData();

    /** Intent started when the tile is clicked. */
    public Intent getTargetIntent() {
        return null;
    }

    /** Icon of the tile (an image resource id under a settings key), null for none. */
    public Bundle getDynamicImage() {
        return null;
    }
}
