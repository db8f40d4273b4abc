/*
 * Secondary display all apps container that swaps in the Oplus grid adapter and the Oplus
 * alphabetical apps list.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher;

public class OplusSecondaryLauncherAllAppsContainerView extends SecondaryLauncherAllAppsContainerView {

    public OplusSecondaryLauncherAllAppsContainerView(Context context) {
        this(context, null);
    }

    public OplusSecondaryLauncherAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusSecondaryLauncherAllAppsContainerView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    public BaseAllAppsAdapter getAdapter(AlphabeticalAppsList<SecondaryDisplayLauncher> apps,
            BaseAdapterProvider[] adapterProviders, boolean isSearchEnabled, boolean isWorkDisabled) {
        // The search-enabled and work-disabled flags are not passed on. The adapter is built from
        // the activity context, inflater, list and providers.
        return new OplusAllAppsGridAdapter<>(mActivityContext, getLayoutInflater(),
            apps, adapterProviders);
    }

    @Override
    public AlphabeticalAppsList getAppsList(Context context, AllAppsStore allAppsStore,
            WorkAdapterProvider adapterProvider, boolean ignoreNonAlphabeticalApps,
            boolean showAllAppsSuggestions) {

        // The suggestions and non-alphabetical flags are not forwarded, and the last argument is
        // the literal false.
        return new OplusAlphabeticalAppsList<>(context, allAppsStore,
            adapterProvider, false);
    }
}
