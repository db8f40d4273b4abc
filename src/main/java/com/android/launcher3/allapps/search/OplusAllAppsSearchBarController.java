/*
 * Connects a search bar and its edit field to a search algorithm and to drawer statistics.
 * initialize stores the collaborators once, styles the bar when the container is the drawer
 * variant, and installs a text watcher that starts or cancels a search on each edit. The watcher
 * keeps mQuery, mPreQuery and mMaxQuery in step, so that clearing the text can report the last or
 * longest query. reset and clearResult undo a search by dropping results, emptying the field and
 * returning the bar to state 0. Most entry points check mHasInitialized, so calling them before a
 * successful initialize does nothing.
 */
package com.android.launcher3.allapps.search;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.GenericUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderNameEditText;
import com.android.launcher3.search.SearchAlgorithm;
import com.android.launcher3.search.SearchCallback;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.UiThreadHelper;
import com.android.launcher3.views.ActivityContext;
import com.android.statistics.DrawerStatisticsManager;
import com.garberex.appcompat.searchview.COUISearchBar;
import com.oplus.basecommon.log.LogUtils;

/**
 * Controls the search bar of the all apps view.
 */
@SuppressWarnings("rawtypes")
public class OplusAllAppsSearchBarController extends AllAppsSearchBarController {

    private static final String TAG = "ActivityAllAppsSearchBarController";

    /**
     * initialize treats a null bar as a failed setup and leaves mHasInitialized false.
     */
    private COUISearchBar mSearchViewAnimate;
    private EditText mSearchView;
    /**
     * Set only once initialize has received a non-null bar; methods that dereference mSearchView
     * or mSearchViewAnimate return early while it is false.
     */
    private boolean mHasInitialized = false;
    /**
     * True once initialize has seen the drawer container; reset then only clears focus rather than
     * hiding the keyboard.
     */
    private boolean mIsDrawer = false;

    /**
     * With a folder open in landscape multi-window mode the search is left as it is and only
     * logged. Emptying the text fires the watcher's empty-query branch, which reports statistics
     * and cancels the algorithm. The emptiness check avoids firing that branch twice, and mQuery
     * is nulled only after the watcher has set it to "".
     */
    private void clearResult() {
        if (!mHasInitialized) {
            return;
        }

        Folder folder = AbstractFloatingView.getOpenFolder(mLauncher);
        DeviceProfile profile = mLauncher.getDeviceProfile();
        if (folder != null && profile.config().isMultiWindowMode()
                && profile.config().isLandscape()) {
            LogUtils.d(TAG, "clearResult isFolderOpen");
        } else {
            unFocusSearchField();
            mCallback.clearSearchResult();
            if (!TextUtils.isEmpty(mSearchView.getText())) {
                mSearchView.setText("");
            }
            mQuery = null;
        }
    }

    /**
     * Null before the first edit and after clearResult; otherwise the trimmed text.
     */
    public String getQuery() {
        return mQuery;
    }

    /**
     * Leaves the base class's focusing unused, so this call never moves focus.
     */
    @Override
    public void focusSearchField() {

    }

    public COUISearchBar getSearchViewAnimate() {
        return mSearchViewAnimate;
    }

    /**
     * Acts only while the field holds focus; the keyboard is hidden asynchronously using the
     * field's window token.
     */
    public void hideKeyboard() {
        if (mSearchView != null && mSearchView.hasFocus()) {
            UiThreadHelper.hideKeyboardAsync((android.content.Context) mLauncher, mSearchView.getWindowToken());
        }
    }

    /** The search field's hint: export builds and domestic ones name the search differently. */
    private void initSearchHint(COUISearchBar searchBar) {
        searchBar.getSearchEditText().setHint(com.android.common.config.FeatureOption.isExp
                ? R.string.all_apps_search_bar_hint_exp
                : R.string.all_apps_search_bar_hint_domestic);
    }

    /**
     * A second call returns at once. The collaborators are stored before the null check on
     * searchViewAnimate, so a call with a null bar still replaces mCallback, mLauncher and
     * mSearchView but attaches no listeners. mSearchAlgorithm is assigned after the listeners are
     * added, which is safe because the watcher reads it only when the text later changes.
     */
    public final void initialize(final ActivityAllAppsContainerView<?> apps,
                                 SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> searchAlgorithm,
                                 EditText searchView,
                                 ActivityContext launcher,
                                 SearchCallback<BaseAllAppsAdapter.AdapterItem> callback,
                                 COUISearchBar searchViewAnimate) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("AllApps", TAG, "initialize");
        }

        if (mHasInitialized) {
            return;
        }

        mCallback = callback;
        mLauncher = launcher;
        mSearchViewAnimate = searchViewAnimate;
        mSearchView = searchView;
        if (mSearchViewAnimate == null) {
            return;
        } else {
            mHasInitialized = true;
        }

        if (apps instanceof OplusLauncherAllAppsContainerView) {
            //style the search bar for the drawer
            mSearchViewAnimate.getSearchEditText().setTextColor(R.color.drawer_search_input_hint_text_color);
            mSearchViewAnimate.setSearchViewIcon(apps.getResources().getDrawable(R.drawable.drawer_search_icon));
            int defaultSearchBg = apps.getResources().getColor(R.color.drawer_search_default_bg_color);
            int pressedSearchBg = apps.getResources().getColor(R.color.drawer_search_pressed_bg_color);
            // ColorStateList takes the first entry whose states match, so the pressed colour must
            // come first and the empty set acts as the fallback. With drawer blur supported, both
            // colours become transparent.
            int[][] stateList = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
            if (OplusBlurProperties.isSupportDrawerBlur()) {
                defaultSearchBg = Color.TRANSPARENT;
                pressedSearchBg = Color.TRANSPARENT;
            }
            int[] color = new int[]{pressedSearchBg, defaultSearchBg};
            ColorStateList searchColor = new ColorStateList(stateList, color);

            mSearchViewAnimate.setSearchBackgroundColor(searchColor);
            mSearchViewAnimate.setForceDarkAllowed(false);
            mSearchView.setForceDarkAllowed(false);
            mSearchView.setTextColor(apps.getResources().getColor(R.color.drawer_search_edit_color));
            mIsDrawer = true;
        }

        initSearchHint(mSearchViewAnimate);

        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so typing "  ab " searches for "ab".
                mQuery = GenericUtils.trim(s);
                // mMaxQuery follows the query only while it grows: typing a, ab, abc and then
                // deleting back to ab leaves it at "abc".
                if (mPreQuery == null || mQuery.length() > mPreQuery.length()) {
                    mMaxQuery = mQuery;
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("AllApps", TAG, "afterTextChanged mQuery = " + mQuery + " s= " + s);
                }
                // Status is reported before mPreQuery is overwritten, so it still holds the
                // previous text. mMaxQuery is then reset to "" for the next search.
                if (mQuery.isEmpty()) {
                    reportSearchStatusForController(OplusAllAppsSearchBarController.this, apps);
                    mSearchAlgorithm.cancel(true);
                    mCallback.clearSearchResult();
                    mMaxQuery = mQuery;
                } else {
                    // The earlier request is cancelled with false, unlike the true used when
                    // clearing, before a search for the new query starts.
                    mSearchAlgorithm.cancel(false);
                    mSearchAlgorithm.doSearch(mQuery, mCallback);
                }
                // Updated last so the next edit compares against this text.
                mPreQuery = mQuery;
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a search or go action that carries a key event, with text present, hides
                // the keyboard. Returning false leaves the default editor-action handling in
                // place.
                if (event != null && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO)) {
                    CharSequence queryText = v.getText();
                    if (!TextUtils.isEmpty(queryText)) {
                        hideKeyboard();
                    }
                }
                return false;
            }
        });

        mSearchAlgorithm = searchAlgorithm;
    }

    @Override
    public boolean isSearchFieldFocused() {
        // False before initialization, when mSearchView may still be null.
        if (!mHasInitialized) {
            return false;
        }
        return mSearchView.isFocused();
    }

    @Override
    public void reset() {
        // Runs before the initialization check; clearResult makes its own check.
        clearResult();
        if (!mHasInitialized) {
            return;
        }

        // Only a bar in state 1 is moved to state 0, at once or animated depending on the feature
        // flag, and then loses focus.
        if (mSearchViewAnimate.getSearchState() == 1) {
            if (AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate()) {
                mSearchViewAnimate.changeStateImmediately(0);
            } else {
                mSearchViewAnimate.changeStateWithAnimation(0);
            }
            mSearchViewAnimate.clearFocus();
        }
        // The drawer only drops focus from the field; other containers hide the keyboard instead.
        if (mIsDrawer) {
            if (mSearchView != null && mSearchView.hasFocus()) {
                mSearchView.clearFocus();
            }
        } else {
            hideKeyboard();
        }

    }

    public void resetSearchBarState() {
        if (!mHasInitialized) {
            return;
        }

        // The bar stays in state 1 while a query is present.
        if (TextUtils.isEmpty(mQuery) && mSearchViewAnimate.getSearchState() == 1) {
            if (AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate()) {
                mSearchViewAnimate.changeStateImmediately(0);
            } else {
                mSearchViewAnimate.changeStateWithAnimation(0);
            }
        }
    }

    /**
     * Only the drawer container reports. isCategoryUpdate is true when the holder's app list has a
     * filter. mPreQuery is reported when it is longer than one character; otherwise mMaxQuery is.
     * Deleting "abc" one character at a time reaches empty with mPreQuery "a", so "abc" is
     * reported. Clearing "abc" in one step reports mPreQuery "abc".
     */
    private void reportSearchStatus(ActivityAllAppsContainerView apps) {
        if (!(apps instanceof OplusLauncherAllAppsContainerView)) {
            return;
        }

        boolean isCategoryUpdate = false;
        if (apps.getSearchAdapterHolder() != null && apps.getSearchAdapterHolder().getAppsListInHolder() != null) {
            isCategoryUpdate = apps.getSearchAdapterHolder().getAppsListInHolder().hasFilter();
        }

        if (null != mPreQuery && mPreQuery.length() > 1) {
            DrawerStatisticsManager.getInstance().recordDrawerSearchStatus(mPreQuery, isCategoryUpdate, false);
        } else {
            DrawerStatisticsManager.getInstance().recordDrawerSearchStatus(mMaxQuery, isCategoryUpdate, false);
        }
    }

    /**
     * Set the focused to other view except IME.
     *
     */
    private void unFocusSearchField() {
        if (!mHasInitialized) {
            return;
        }
        // The next view below receives focus only in the all-apps state, and only when it is not a
        // smart view, a folder name field or a child of the all-apps recycler view; otherwise
        // focus is left unchanged.
        View nextView = mSearchView.focusSearch(View.FOCUS_DOWN);
        if (mLauncher instanceof Launcher
                && ((Launcher) mLauncher).isInState(LauncherState.ALL_APPS)
                && nextView != null
                && !LauncherCardUtil.isSmartView(nextView)
                && !(nextView instanceof FolderNameEditText)
                && !(nextView.getParent() instanceof OplusAllAppsRecyclerView)) {
            nextView.requestFocus();
        }
    }

    /**
     * Static entry point that the anonymous text watcher uses to reach the private reporter on
     * this controller.
     */
    public static void reportSearchStatusForController(OplusAllAppsSearchBarController controller, ActivityAllAppsContainerView apps) {
        controller.reportSearchStatus(apps);
    }
}
