package com.android.launcher3.allapps;

import android.view.KeyEvent;

import com.android.launcher3.ExtendedEditText;

/**
 * Interface to manage the UI for search view
 */
public interface SearchUiManager {

    /**
     * Initialize search and attach it as required
     */
    void initializeSearch(ActivityAllAppsContainerView<?> container);

    /**
     * Resets search view and clears focus
     */
    void resetSearch();

    /**
     * Called when search results recycler view is scrolled.
     */
    default void onSearchRecyclerViewScroll() { }

    /**
     * Called when a search recycler view is clicked.
     */
    default void onSearchRecyclerViewClick() { }

    /**
     * Returns the {@link ExtendedEditText} associated with this UI
     */
    ExtendedEditText getEditText();

    /**
     * Forwards Ime keyevent.
     * @param event is keyevent.
     */
    default void preDispatchKeyEvent(KeyEvent event) { }

    /**
     * Return current search keyword.
     */
    default String getQuery() {
        // Default has no keyword, so callers get an empty string rather than null.
        return "";
    }

    /**
     * Update Search View Container.
     */
    default void updateQueryUi() { }

    /**
     * Return true when search view is in editing state.
     */
    default boolean isInEditState() {
        return false;
    }

    /**
     * Whether the hide keyboard animation is running.
     */
    default boolean isHideImeAnimationRunning() {
        return false;
    }

    default boolean getBackgroundVisibility(){
        return false;
    }
}
