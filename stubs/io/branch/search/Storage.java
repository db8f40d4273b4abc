// Stands in for the branch search SDK's storage (the SDK's core is not in the sources): the SDK's
// preferences, where uploads note what they sent.
package io.branch.search;

import android.content.Context;
import android.content.SharedPreferences;

public final class Storage {
    private static Storage sInstance;

    public final SharedPreferences preferences;

    private Storage(Context context) {
        preferences = context.getSharedPreferences("branch_search", Context.MODE_PRIVATE);
    }

    public static synchronized Storage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Storage(context.getApplicationContext());
        }
        return sInstance;
    }
}
