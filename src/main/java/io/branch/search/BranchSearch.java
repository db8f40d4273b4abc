package io.branch.search;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.branch.search.ui.BranchEntity;
import sql.OnRawSQLUpdateCallback;
import callbacks.SearchCallback2;
import callbacks.ZeroStateCallback;

/**
 * Entry point of the Branch Search SDK.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class BranchSearch {

    /**
     * Public and mutable static, so a change applies to the whole process.
     */
    public static int maxEventTrackingQueueSize = 100;

    public static void enableDebugLogs(boolean enableDebugLogs) {
        // this method is a no-op.
    }

    /**
     * Static, so it can be called without an instance; both tracking switches only delegate to
     * SearchProvider.
     */
    public static void optInToTracking() {
        SearchProvider.optInToTracking();
    }

    public static void optOutOfTracking() {
        SearchProvider.optOutOfTracking();
    }

    /**
     * @deprecated Always returns false.
     */
    @Deprecated
    public static boolean isAnalyticsEnabled() {
        return false;
    }

    /**
     * @deprecated This method has no effect.
     */
    @Deprecated
    public static void disableAnalytics(boolean clearData) {
        // this is a no-op
    }

    /**
     * Static counterpart of trackAnalyticsEvent, which returns a boxed Boolean instead.
     */
    public static boolean trackEvent(@NonNull AnalyticsEvent myBranchEvent) {
        return SearchProvider.trackEvent(myBranchEvent);
    }

    /**
     * Always throws; the SDK must be initialized with a {@link BranchConfiguration}.
     *
     * @param context The {@link Context} to use.
     * @throws IllegalStateException always.
     * @deprecated Use {@link #init(Context, BranchConfiguration)} with a configuration whose tracking status is set.
     */
    @Deprecated
    public static BranchSearch init(@NonNull Context context) {
        // Always throws, whatever the context; callers must use the two-argument init.
        throw new IllegalStateException("Illegal initialization. Clients must set the tracking " +
                "status via branchConfig.trackingStatus(enum) prior to initializing the SDK with" +
                "said BranchConfiguration instance i.e. BranchSearch.init(context, branchConfig).");
    }

    /**
     * The only working entry point; a BranchException from SearchProvider reaches the caller
     * unchanged.
     */
    public static BranchSearch init(@NonNull Context context, @NonNull BranchConfiguration configuration) throws BranchException {
        return SearchProvider.init(context, configuration);
    }

    /**
     * This method provides access to a {@link BranchSearch} object that has already been initialized.
     *
     * @return The initialized {@link BranchSearch} object, or null.
     */
    @Nullable
    public static BranchSearch getInstance() {
        return SearchProvider.getInstance();
    }

    /**
     * Two overloads: one looks up by Context, the other by package name; both only delegate.
     */
    public static void isServiceEnabled(@NonNull Context context, @NonNull IBranchServiceEnabledEvents callbacks) {
        SearchProvider.isServiceEnabled(context, callbacks);
    }

    public static void isServiceEnabled(@NonNull String appPackageName, @NonNull IBranchServiceEnabledEvents callbacks) {
        SearchProvider.isServiceEnabled(appPackageName, callbacks);
    }

    // ----------------------------------------------
    // INSTANCE API
    // ----------------------------------------------

    public abstract void trackClick(BranchAutoSuggestion suggestion);

    /**
     * trackClick is overloaded on the suggestion type; the argument's static type picks the
     * method.
     */
    public abstract void trackClick(BranchQueryHint suggestion);

    /**
     * trackImpressions is likewise overloaded on the entity type.
     */
    public abstract void trackImpressions(View view, BranchEntity entity);

    public abstract void trackImpressions(View view, AnalyticsEntity entity);

    public abstract Boolean trackAnalyticsEvent(AnalyticsEvent event);

    /**
     * Used to retrieve the tracking status of the Branch SDK.
     *
     * @return the current {@link BranchConfiguration.BranchTrackingStatus}.
     */
    public abstract BranchConfiguration.BranchTrackingStatus getTrackingStatus();

    public abstract void setLocation(double latitude, double longitude);

    /**
     * Requests query hints.
     *
     * @param options   {@link IBranchQueryHintEvents}
     */
    public abstract boolean queryHint(@NonNull IBranchQueryHintEvents options);

    /**
     * Requests query hints for the given request.
     *
     * @param request  {@link BranchQueryHintRequest}
     * @param options {@link IBranchQueryHintEvents}
     */
    public abstract boolean queryHint(@NonNull BranchQueryHintRequest request, @NonNull IBranchQueryHintEvents options);

    /**
     * Executes a search against the local device.
     *
     * @param request  {@link BranchLocalSearchRequest}
     * @param callback {@link IBranchLocalSearchEvents}
     */
    public abstract void localSearch(@NonNull BranchLocalSearchRequest request, @NonNull IBranchLocalSearchEvents callback);

    /**
     * Executes a zero state query against the local device.
     *
     * @param request  {@link BranchZeroStateRequest}
     * @param callback {@link IBranchZeroStateEvents}
     */
    public abstract void localZeroState(@NonNull final BranchZeroStateRequest request, @NonNull IBranchZeroStateEvents callback);

    /**
     * Executes a zero state query against the remote server.
     *
     * @param request  {@link BranchZeroStateRequest}
     * @param callback {@link IBranchRemoteZeroStateEvents}
     */
    public abstract boolean remoteZeroState(@NonNull final BranchZeroStateRequest request, @NonNull IBranchRemoteZeroStateEvents callback);

    /**
     * Executes a composite search.
     */
    public abstract void compositeSearch(@NonNull BranchCompositeSearchRequest request, @NonNull SearchCallback2 callback);

    /**
     * AppDrawableCache is cleared through a static call, so this affects the whole process, not
     * just this instance.
     */
    public void clearLocalAppDrawableCache() {
        AppDrawableCache.clear();
    }

    /**
     * Requests auto suggestions and reports them through {@link IBranchAutoSuggestEvents}.
     *
     * @param request  {@link BranchAutoSuggestRequest} containing relevant search details
     * @param callback {@link IBranchAutoSuggestEvents} containing callback events
     */
    public abstract boolean autoSuggest(@NonNull BranchAutoSuggestRequest request, @NonNull IBranchAutoSuggestEvents callback);

    /**
     * Takes any Object and always returns false; the callback is never called. A
     * BranchAutoSuggestRequest argument selects the abstract overload instead.
     */
    @Deprecated
    public boolean autoSuggest(@NonNull BranchSearchRequest request, @NonNull Object callback) {
        // Unsupported method call.
        return false;
    }

    public abstract void notifyAppDataOverrideChanges();

    /**
     * @deprecated Unsupported; always returns false.
     */
    @Deprecated
    public boolean queryHint(@NonNull Object callback) {
        // Unsupported method call.
        return false;
    }

    /**
     * @deprecated Use {@link #optOutOfTracking()} instead.
     */
    @Deprecated
    public abstract void optOutOfTracking(boolean clearData);

    /**
     * Adds an {@link OnRawSQLUpdateCallback} to the {@link BranchSearch} instance.
     */
    public abstract void addOnRawSQLUpdateCallback(@NonNull OnRawSQLUpdateCallback onRawSQLUpdateCallback);

    /**
     * Queries the zero state contents, presenting the result through a {@link ZeroStateCallback}.
     */
    public abstract void zeroState(@NonNull BranchZeroStateRequest request, @NonNull ZeroStateCallback callback);

    /**
     * Overloads differ only by callback type; an argument statically typed as
     * IBranchExclusiveCompositeSearchPlusAppStoreEvents also fits this one, but Java picks the
     * more specific overload below.
     */
    public abstract void compositeSearch(@NonNull BranchCompositeSearchRequest request, @NonNull IBranchExclusiveCompositeSearchEvents callback);

    public abstract void appStoreSearch(@NonNull BranchAppStoreRequest request, @NonNull SearchCallback2 callback);

    /**
     * Chosen when the callback's static type is the combined interface, which extends both
     * composite and app store events.
     */
    public abstract void compositeSearch(@NonNull BranchCompositeSearchRequest request, @NonNull IBranchExclusiveCompositeSearchPlusAppStoreEvents callback);

    public abstract boolean query(@NonNull BranchSearchRequest request, @NonNull IBranchSearchEvents callback);
}
