package com.android.launcher3.allapps;

import android.view.View;

/**
 * A {@link SearchUiManager} with additional methods for the search view,
 * the search line and the EditText's focused state.
 */
public interface OplusSearchUiManager extends SearchUiManager {
    /**
     * Set up the search line
     */
    void setSearchLine(View searchLine);

    /**
     * Update whether to display the selected icon state in search results
     * @param needShowIconSelected Whether to display
     * @param needBlurBackground Whether the background is blurred
     */
    void updateNeedShowIconSelected(boolean needShowIconSelected, boolean needBlurBackground);

    /**
     * Set the transparency of the search results column
     */
    void setSearchViewAnimateAlpha(float alpha);

    /**
     * Hides the keyboard and resets the search view.
     */
    void hideKeyboardAndResetSearchView();

    /**
     * Shows the soft keyboard.
     */
    void showKeyboard();

     /**
     * Is edittext focused?
     */
    boolean isSearchEditHasFocus();

    /**
     * Clear the focus of the EditText.
     */
    void clearSearchEditFocus();

    /**
     * Return the query of search request at previous query.
     */
    String getPreQuery();

    /**
     * Called when the all apps state transition starts.
     */
    void onAllAppsStateTransitionStart();

    /**
     * Set search query text.
     * @param queryOriginal search querys
     * @param charQuery change to be used search char
     */
    void setQuery(String queryOriginal, boolean charQuery);
}
