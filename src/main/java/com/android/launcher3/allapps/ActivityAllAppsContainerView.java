/*
 * All apps panel that builds its grid adapter and alphabetical app list for the base container and
 * wires the search bar after inflation. The search flags, tab flag and work profile flag passed to
 * the factories are ignored. It also keeps the latest content animation progress for each
 * direction and resets the search whenever the panel resets.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.RecyclerViewFastScroller;

/**
 * All apps panel of an activity (the launcher or the taskbar's all apps window), with its search
 * bar: the search container is found by id and set up as the panel's {@link SearchUiManager}.
 */
public class ActivityAllAppsContainerView<T extends Context & ActivityContext>
        extends BaseAllAppsContainerView<T> {

    protected View mSearchContainer;
    protected SearchUiManager mSearchUiManager;
    protected RecyclerViewFastScroller mTouchHandler;

    public ActivityAllAppsContainerView(Context context) {
        this(context, null);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchContainer = findViewById(R.id.search_container_all_apps);
        // When the view is missing or is not a SearchUiManager, mSearchUiManager stays null, so
        // getSearchUiManager can return null and reset checks for it.
        if (mSearchContainer instanceof SearchUiManager) {
            mSearchUiManager = (SearchUiManager) mSearchContainer;
            mSearchUiManager.initializeSearch(this);
        }
        // The hook runs after search setup, so subclasses already see mSearchUiManager.
        onFinishInflateInject();
    }

    /** Subclasses finish their own setup here, once the views are found. */
    public void onFinishInflateInject() {
    }

    /** The content shown by the colour filter, or null. */
    public View getColorFilterContentView() {
        return null;
    }

    public SearchUiManager getSearchUiManager() {
        return mSearchUiManager;
    }

    public View getSearchView() {
        return mSearchContainer;
    }

    @Override
    public BaseAllAppsAdapter<?> getAdapter(AlphabeticalAppsList<T> appsList,
            BaseAdapterProvider[] adapterProviders, boolean isSearch, boolean isSearchForAnimate) {
        // The same grid adapter is built whether or not isSearch or isSearchForAnimate is set.
        return new AllAppsGridAdapter<>(mActivityContext, getLayoutInflater(), appsList,
                adapterProviders);
    }

    @Override
    public AlphabeticalAppsList<?> getAppsList(Context context, AllAppsStore store,
            WorkAdapterProvider adapterProvider, boolean usingTabs, boolean hasWorkProfile) {
        // usingTabs and hasWorkProfile do not change the list that is built.
        return new AlphabeticalAppsList<>(context, store, adapterProvider);
    }

    /**
     * How far the panel's content got in the app open (true) or close (false) animation, so a
     * later animation in that direction resumes from there; cleared when the panel resets.
     */
    protected final java.util.Map<Boolean, Float> allAppsContentAnimProgress =
            new java.util.HashMap<>();

    public float getAllAppsContentAnimProgress(boolean isOpening) {
        Float progress = allAppsContentAnimProgress.get(isOpening);
        // A direction that was never recorded reads as 0, the start of that animation.
        return progress == null ? 0f : progress;
    }

    public void updateAllAppsContentAnimProgress(boolean isOpening, float progress) {
        allAppsContentAnimProgress.put(isOpening, progress);
    }

    /** Lays {@code v} out below the search bar, and below the tabs too when asked. */
    protected void layoutBelowSearchContainer(View v, boolean includeTabsMargin) {
        // Views whose parent is not a RelativeLayout keep their layout unchanged.
        if (!(v.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams)) {
            return;
        }
        android.widget.RelativeLayout.LayoutParams lp =
                (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.addRule(android.widget.RelativeLayout.BELOW, R.id.search_container_all_apps);
        // With tabs the top margin equals the pill height dimension; without tabs it is reset to
        // 0, which clears any earlier tab margin.
        lp.topMargin = includeTabsMargin
                ? getResources().getDimensionPixelSize(R.dimen.all_apps_header_pill_height) : 0;
        // Setting the params again applies the changed rule and margin to the view.
        v.setLayoutParams(lp);
    }

    @Override
    public void reset(boolean animate) {
        super.reset(animate);
        // Null when the search container was not a SearchUiManager.
        if (mSearchUiManager != null) {
            mSearchUiManager.resetSearch();
        }
    }
}
