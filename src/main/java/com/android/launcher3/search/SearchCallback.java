/*
 * Callback that receives typed search results for a query, or a clear.
 */
package com.android.launcher3.search;

import java.util.ArrayList;

public interface SearchCallback<T> extends OplusBaseSearchCallback {
    void onSearchResult(String query, ArrayList<T> list);

    void clearSearchResult();
}
