// Stands in for the branch search SDK's search provider (the SDK's core, with its search server
// and on-device index, is not in the sources). Searches answer through their callbacks with an
// error and no results; tracking sends nothing.
package io.branch.search;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import callbacks.SearchCallback2;
import callbacks.ZeroStateCallback;
import io.branch.search.ui.BranchEntity;
import sql.OnRawSQLUpdateCallback;

public class SearchProvider extends BranchSearch {
    private static final String NO_SERVICE = "Branch search service is not available";

    private static SearchProvider sInstance;

    private final Context mContext;
    private final BranchConfiguration mConfig;
    private BranchAnalytics mAnalytics;

    public SearchEventListener eventListener;
    public final ApiConfig apiConfig;
    public final Settings settings = new Settings();

    SearchProvider(Context context, BranchConfiguration config) {
        mContext = context.getApplicationContext();
        mConfig = config;
        apiConfig = new ApiConfig(Util.fetchBranchKey(mContext));
    }

    /** The SDK's key; the analytics server is not here, so there is no address to send to. */
    public static class ApiConfig {
        private final String mBranchKey;

        ApiConfig(String branchKey) {
            mBranchKey = branchKey;
        }

        public String getBranchKey() {
            return mBranchKey;
        }

        public String getAnalyticsUrl() {
            return null;
        }
    }

    /** How long and how many closed analytics windows are kept, and the user's privacy choice. */
    public class Settings {
        public long getStoreExpiry() {
            return 7L * 24 * 60 * 60 * 1000;
        }

        public int getStoreCapacity() {
            return 10;
        }

        public String getEnvironment() {
            return "production";
        }

        public PrivacySettings getPrivacySettings() {
            return new PrivacySettings();
        }
    }

    public static class PrivacySettings {
        public final TrackingLevel trackingLevel = new TrackingLevel();
    }

    /** Analytics are allowed while the user has opted in to tracking. */
    public static class TrackingLevel {
        public boolean allowsAnalytics(SearchProvider branch) {
            return branch.getTrackingStatus() == BranchConfiguration.BranchTrackingStatus.OPTED_IN;
        }
    }

    public void setAnalytics(BranchAnalytics analytics) {
        mAnalytics = analytics;
    }

    public BranchAnalytics getAnalytics() {
        return mAnalytics;
    }

    public BranchConfiguration getConfigManager() {
        return mConfig;
    }

    public static BranchSearch init(@NonNull Context context, @NonNull BranchConfiguration config)
            throws BranchException {
        SessionManager.init(context, config);
        sInstance = new SearchProvider(context, config);
        return sInstance;
    }

    public static BranchSearch getInstance() {
        return sInstance;
    }

    public static void optInToTracking() {
        if (sInstance != null) {
            sInstance.mConfig.setTrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_IN);
        }
    }

    public static void optOutOfTracking() {
        if (sInstance != null) {
            sInstance.mConfig.setTrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_OUT);
        }
    }

    public static boolean trackEvent(AnalyticsEvent event) {
        return SessionManager.trackEvent(event);
    }

    /** The service is part of the absent core: the callback is not answered. */
    public static void isServiceEnabled(Context context, IBranchServiceEnabledEvents callbacks) {
    }

    public static void isServiceEnabled(String appPackageName, IBranchServiceEnabledEvents callbacks) {
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void trackClick(BranchAutoSuggestion suggestion) {
    }

    @Override
    public void trackClick(BranchQueryHint suggestion) {
    }

    @Override
    public void trackImpressions(View view, BranchEntity entity) {
    }

    @Override
    public void trackImpressions(View view, AnalyticsEntity entity) {
    }

    @Override
    public Boolean trackAnalyticsEvent(AnalyticsEvent event) {
        return trackEvent(event);
    }

    @Override
    public BranchConfiguration.BranchTrackingStatus getTrackingStatus() {
        return mConfig.getTrackingStatus();
    }

    @Override
    public void setLocation(double latitude, double longitude) {
    }

    @Override
    public boolean queryHint(@NonNull IBranchQueryHintEvents options) {
        return false;
    }

    @Override
    public boolean queryHint(@NonNull BranchQueryHintRequest request,
            @NonNull IBranchQueryHintEvents options) {
        return false;
    }

    @Override
    public void localSearch(@NonNull BranchLocalSearchRequest request,
            @NonNull IBranchLocalSearchEvents callback) {
        callback.onBranchLocalSearchError(new BranchLocalError(NO_SERVICE));
    }

    @Override
    public void localZeroState(@NonNull BranchZeroStateRequest request,
            @NonNull IBranchZeroStateEvents callback) {
    }

    @Override
    public boolean remoteZeroState(@NonNull BranchZeroStateRequest request,
            @NonNull IBranchRemoteZeroStateEvents callback) {
        return false;
    }

    @Override
    public void compositeSearch(@NonNull BranchCompositeSearchRequest request,
            @NonNull SearchCallback2 callback) {
        callback.onSearchComplete(null, null, new BranchSearchError(NO_SERVICE));
    }

    @Override
    public boolean autoSuggest(@NonNull BranchAutoSuggestRequest request,
            @NonNull IBranchAutoSuggestEvents callback) {
        callback.onBranchAutoSuggestError(new BranchSearchError(NO_SERVICE));
        return false;
    }

    @Override
    public void notifyAppDataOverrideChanges() {
    }

    @Override
    public void optOutOfTracking(boolean clearData) {
        mConfig.setTrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_OUT);
    }

    @Override
    public void addOnRawSQLUpdateCallback(@NonNull OnRawSQLUpdateCallback onRawSQLUpdateCallback) {
    }

    @Override
    public void zeroState(@NonNull BranchZeroStateRequest request,
            @NonNull ZeroStateCallback callback) {
    }

    @Override
    public void compositeSearch(@NonNull BranchCompositeSearchRequest request,
            @NonNull IBranchExclusiveCompositeSearchEvents callback) {
    }

    @Override
    public void appStoreSearch(@NonNull BranchAppStoreRequest request,
            @NonNull SearchCallback2 callback) {
        callback.onSearchComplete(request.query, null, new BranchSearchError(NO_SERVICE));
    }

    @Override
    public void compositeSearch(@NonNull BranchCompositeSearchRequest request,
            @NonNull IBranchExclusiveCompositeSearchPlusAppStoreEvents callback) {
        callback.onAppStoreSearchComplete(null, new BranchSearchError(NO_SERVICE));
    }

    @Override
    public boolean query(@NonNull BranchSearchRequest request,
            @NonNull IBranchSearchEvents callback) {
        return false;
    }
}
