/*
 * Collects search analytics in memory (clicks, impressions, queued events and single or list
 * values keyed by name) and turns them into one JSON payload. The app's process lifecycle drives
 * it: coming to the foreground starts a new random window id. Going to the background uploads the
 * payload if there is anything to send, clears the maps and resets the window id. Disabling
 * analytics clears everything at once. close() saves the in-memory payload to analyticsStore, and
 * a later configuration sync reloads it and sends it. Four static lock objects guard the
 * read-modify-write updates of the shared maps.
 */
package io.branch.search;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.branch.search.internal.local.appUsage.AppUsageMonitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.KeyValuePair;

public class BranchAnalytics implements AnalyticsSink, LifecycleObserver, ConfigListener, IBranchClosableObject {

    public interface AnalyticsCallback {
        void onPayload(JSONObject data);
    }

    public static final Object lifecycleLock = new Object();
    public static final Object clickLock = new Object();
    public static final Object impressionLock = new Object();
    public static final Object queueLock = new Object();

    /**
     * Id of the current analytics window. A new one is created when the app comes to the
     * foreground and it is reset when the app goes to the background.
     */
    @NonNull
    public static String analyticsWindowId = "BRANCH_ANALYTICS_NO_VAL";

    /**
     * Clicks per API name. Kept apart from the other value maps so that click data can be
     * checked on its own.
     */
    public final ConcurrentHashMap<String, List<JSONObject>> clicks = new ConcurrentHashMap<>();

    /**
     * Each value is a set of impression JSON strings, so an identical impression recorded twice
     * for the same API name is kept only once.
     */
    public final ConcurrentHashMap<String, Set<String>> impressions = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<JSONObject>> queues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<String>> stringListValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<Long>> longListValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<Double>> doubleListValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<JSONArray>> jsonArrayListValues = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, JSONObject> jsonObjectValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> stringValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> longValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Double> doubleValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, JSONArray> jsonArrayValues = new ConcurrentHashMap<>();

    /**
     * Clicks and impressions are not in this array, so clearMaps never touches them and
     * flushAnalytics clears them separately. getAnalyticsData writes every map listed here with no
     * key suffix.
     */
    public final ConcurrentHashMap<String, ?>[] allValueMaps = new ConcurrentHashMap[] {
            queues, stringListValues, longListValues, doubleListValues, jsonArrayListValues, jsonObjectValues,
            stringValues, longValues, doubleValues, jsonArrayValues
    };

    /**
     * Counts background transitions in a row that had no clicks, impressions or queued events. It
     * is reported as empty_sessions and goes back to 0 once a session has data.
     */
    public int emptySessions = 0;
    public final Storage storage;
    public final ImpressionTracker impressionTracker;
    public final AnalyticsStore analyticsStore;
    @NonNull public final SearchProvider branch;
    public AtomicBoolean enabled = new AtomicBoolean(false);

    @Override
    public void onConfigurationSynced(BranchConfiguration remoteConfiguration) {
        try {
            // The key is stored before the enabled and upload checks, so it is updated even when
            // nothing is sent.
            storeKey(remoteConfiguration.getAnalyticsKey());

            // Send persisted analytics data only if enabled and uploads are allowed
            if (enabled.get() && branch.eventListener.isUploadAllowed()) {
                // Loads persisted data, limited by the configured expiry and capacity. It comes
                // back as a pair of window id and payload string, and the window id is sent along
                // with the payload.
                final KeyValuePair<String, String> validAnalyticsData = analyticsStore.load(branch.apiConfig.getBranchKey(),
                        branch.settings.getStoreExpiry(), branch.settings.getStoreCapacity());
                if (validAnalyticsData == null) return;
                final String validAnalyticsWindowId = validAnalyticsData.key;
                final String validAnalyticsPayload = validAnalyticsData.value;
                EventTracker.send(branch.apiConfig.getAnalyticsUrl(), validAnalyticsPayload, null, TrackingEventType.ANALYTICS, branch, validAnalyticsWindowId);
            }
        } catch (OutOfMemoryError e) {
            logError("BranchAnalytics.onConfigurationSynced", "Failed uploading persisted analytics data", e);
        }
    }

    /**
     * Analytics will not upload if the tracking level does not allow it or if there is no data to
     * transmit.
     *
     * Any click or impression data, queued or listed event data, or stored single values
     * trigger an upload.
     *
     * @return True if analytics should be uploaded and false otherwise
     */
    @VisibleForTesting
    public boolean shouldUpload() {
        // Tracking level is checked first, so data that exists but is not allowed reports false.
        // flushAnalytics then keeps the event queues.
        if (!branch.settings.getPrivacySettings().trackingLevel.allowsAnalytics(branch)) return false;
        final boolean eventsListAreEmpty = this.stringListValues.isEmpty() && this.longListValues.isEmpty()
                && this.doubleListValues.isEmpty() && this.jsonArrayListValues.isEmpty();
        final boolean eventsQueueIsEmpty = SearchLogger.allQueuesEmpty(this.queues) && eventsListAreEmpty;
        // Upload is wanted if any group holds data. For example, one queued failure report with
        // every other map empty gives eventsAreEmpty false and a return of true.
        final boolean eventsAreEmpty = isClickDataEmpty() && eventsQueueIsEmpty && isEventDataEmpty();
        return !eventsAreEmpty;
    }

    public BranchAnalytics(@NonNull SearchProvider branch) {
        this.branch = branch;
        // Registers itself with the provider and creates the provider's event listener before
        // subscribing to configuration updates. onConfigurationSynced reads branch.eventListener,
        // so it must already exist.
        branch.setAnalytics(this);
        this.analyticsStore = new AnalyticsStore(branch.getContext());
        branch.eventListener = new SearchEventListener(branch);
        new AppUsageMonitor(branch);
        branch.getConfigManager().addListener(this);
        this.impressionTracker = new ImpressionTracker(branch);
        this.registerLifecycleObserver();
        this.storage = Storage.getInstance(branch.getContext());
    }

    public static SearchProvider getBranch(BranchAnalytics analytics) {
        return analytics.branch;
    }

    public static Object getLifecycleLock() {
        return lifecycleLock;
    }

    @NonNull
    public static String getAnalyticsWindowId() {
        return analyticsWindowId;
    }

    /**
     * Tracks an impression for an {@link AnalyticsEntity}.
     *
     * @param view the view
     * @param entity the entity
     */
    public void trackImpression(@NonNull View view, @NonNull AnalyticsEntity entity) {
        if (!enabled.get()) return;
        if (!entity.impressionable()) return;
        this.impressionTracker.track(view, entity);
    }

    /**
     * Records an impression for an {@link AnalyticsEntity} directly, without going through
     * the impression tracker.
     *
     * @param entity the entity to impress.
     */
    public void addImpression(@NonNull AnalyticsEntity entity) {
        // Unlike trackClick, this does not check enabled or go through impressionTracker. It
        // writes straight into the impressions map.
        JSONObject impression = entity.getImpressionJson();
        final String apiName = entity.getApiName();
        if (!TextUtils.isEmpty(apiName)) {
            // The get, create and put steps run under impressionLock, so two callers adding to the
            // same API name cannot each build a new set and overwrite one another.
            synchronized (impressionLock) {
                Set<String> entry = impressions.get(apiName);
                if (entry == null) {
                    entry = new HashSet<>();
                }
                entry.add(impression.toString());
                impressions.put(apiName, entry);
            }
        }
    }

    public void trackClick(@NonNull AnalyticsEntity entity, @NonNull String clickHandler) {
        trackClick(entity, clickHandler, null);
    }

    /**
     * Tracks an click for an {@link AnalyticsEntity}.
     *
     * The accumulated Clicks/Impressions are uploaded when the app goes to the background.
     *
     * @param entity the entity
     */
    public void trackClick(@NonNull AnalyticsEntity entity, @NonNull String clickHandler, @Nullable JSONObject extras) {
        if (!enabled.get()) return;
        final JSONObject click = entity.getClickJson();
        if (click == null) return;
        // The handler name is always added. Extras are only added when given, and for dynamic
        // extras only after their id has been hashed.
        SearchLogger.putSafely("trackClick", click, "handler", clickHandler);
        try {
            if (extras != null) {
                if (extras.optBoolean("isDynamic", false)) {
                    // Dynamic extras are copied without nulls and their id is replaced by its
                    // SHA-256 hex. If there is no id, getString throws, the error is logged and
                    // the click is stored without extras.
                    extras = Util.copyWithoutNulls(extras);
                    extras.put("id", Util.sha256Hex(extras.getString("id")));
                }
                SearchLogger.putSafely("trackClick", click, "extras", extras);
            }
        } catch (JSONException e) {
            logError("BranchAnalytics.trackClick", e);
        }
        final String BUID = entity.getApiName();
        // Clicks whose entity has an empty API name are dropped. Otherwise they are appended to
        // that name's list under clickLock, using the same get, create and put pattern as
        // impressions.
        if (!TextUtils.isEmpty(BUID)) {
            synchronized(clickLock) {
                List<JSONObject> entry = clicks.get(BUID);
                if (entry == null) {
                    entry = new LinkedList<>();
                }
                entry.add(click);
                clicks.put(BUID, entry);
            }
        }
    }

    /**
     * Logs a click on an autosuggestion.
     * @param item the item chosen from a list.
     */
    public void trackAutoSuggestClick(@NonNull BranchAutoSuggestion item) {
        trackClick(item, "auto_suggestion_click");
    }

    /**
     * Tracks a click on a hint.
     * @param item the item chosen from the hint list.
     */
    public void trackHintClick(@NonNull BranchQueryHint item) {
        trackClick(item, "hint_click");
    }

    public void setEnabled(Boolean enabled) {
        this.enabled.set(enabled);

        // Turning analytics off flushes with reset, which clears every map, including the event
        // queues.
        if (!this.enabled.get()) flushAnalytics(true);
    }

    public void clearSession(@NonNull String dsWindowId) {
        analyticsStore.clear(dsWindowId);
    }

    public void logFailure(@NonNull String source, @Nullable String message) {
        logFailure(source, message, new HashMap<>());
    }

    @Override
    public void logError(@NonNull String source, @Nullable String key, @NonNull Throwable t) {
        // Joins the key with the exception's class name and message. In Java a null key shows up
        // as the text "null".
        key = key + " " + t.getClass().getSimpleName() + ": " + t.getMessage();
        logFailure(source, key);
    }

    public void logError(@NonNull String source, @Nullable String key, @NonNull Throwable t, @Nullable Map<String, String> extras) {
        key = key + " " + t.getClass().getSimpleName() + ": " + t.getMessage();
        logFailure(source, key, extras);
    }

    public void logFailure(@NonNull String source, @Nullable String message, @Nullable Map<String, String> extras) {
        final JSONObject report = new JSONObject();
        try {
            report.putOpt("source", source);
            report.putOpt("message", message);
            report.put("timestamp", System.currentTimeMillis());
            if (extras != null && !extras.isEmpty()) {
                report.putOpt("extras", new JSONObject(extras));
            }
        } catch (JSONException e) {
            SearchLogger.log(e.getMessage());
        }
        // Failures go into the "failures" event queue, so nothing is recorded while analytics is
        // disabled.
        storeEvent("failures", report, false);
    }

    // Simplified versions of above if you don't need custom keys.
    public void logError(@NonNull String source, @NonNull Throwable t) {
        logFailure(source, t.getClass().getSimpleName() + ": " + t.getMessage());
    }

    public void logError(@NonNull String source, @NonNull Throwable t, @Nullable Map<String, String> extras) {
        logFailure(source, t.getClass().getSimpleName() + ": " + t.getMessage(), extras);
    }

    /**
     * Logs a message that is produced by the given function.
     * @param key the string key for the log source.
     * @param lambda the function that produces the message.
     */
    public void logLazy(@NonNull String key, @NonNull Function0<String> lambda) {
        this.analyticsStore.logLazy(key, branch.settings.getEnvironment(), lambda);
    }

    //region AnalyticsSink

    @Override
    public void storeEvent(@NonNull String key, @NonNull JSONObject event, boolean replace) {
        if (!enabled.get()) return;
        // With replace set, only the latest event per key is kept, in jsonObjectValues. Otherwise
        // events are appended to that key's queue in arrival order, under queueLock.
        if (replace) {
            jsonObjectValues.put(key, event);
        } else {
            synchronized (queueLock) {
                ConcurrentLinkedQueue<JSONObject> queue = this.queues.get(key);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                }
                queue.add(event);
                this.queues.put(key, queue);
            }
        }
    }

    //endregion

    //region internal tracking methods

    /**
     * Clears the collected clicks, impressions and values. The event queues are kept when
     * there is nothing to upload and no reset was requested.
     */
    public void flushAnalytics(boolean reset) {
        // Queues are cleared only if there was something to upload or a reset was asked for. For
        // example, with tracking not allowed and reset false, shouldUpload is false, so leaveQueue
        // is true and the queued events survive.
        final boolean nukeAllData = shouldUpload() || reset;
        impressions.clear();
        clicks.clear();
        this.clearMaps(!nukeAllData);

        // The tracker is reset after the maps are cleared, so pending impressions do not carry
        // over into the next window.
        impressionTracker.reset();
    }

    public boolean handleEvent(@NonNull AnalyticsEvent event) {
        this.storeEvent(event.eventName, event.getProperties(), false);
        return true;
    }

    /**
     * Determines if the click tracking is enabled.
     * @return True/false
     */
    public Boolean getEnabled() {
        return this.enabled.get();
    }

    public final void storeKey(@NonNull String analyticsKey) {
        KeyStore.getInstance().setKey(analyticsKey);
    }

    /**
     * @param leaveQueue - Keep the event queues
     */
    public final void clearMaps(boolean leaveQueue) {
        for (ConcurrentHashMap<String, ?> map : this.allValueMaps) {
            if (leaveQueue) {
                // The queues map is compared by reference and skipped; every other value map is
                // cleared.
                if (map != this.queues) {
                    map.clear();
                }
                continue;
            }
            map.clear();
        }
    }

    /**
     * Builds a JSON object from the collected analytics data.
     *
     * @return the analytics data object
     */
    @NonNull public JSONObject getAnalyticsData() {
        final JSONObject params = new JSONObject();
        try {
            params.putOpt("timestamp", System.currentTimeMillis());
            params.putOpt("branch_key", branch.apiConfig.getBranchKey());
            params.putOpt("analytics_window_id", analyticsWindowId);
            params.putOpt("empty_sessions", emptySessions);
            params.putOpt("prev_analytics_window_id", analyticsStore.getPreviousWindowId());

            // Value maps use no key suffix, clicks use "_clicks" and impressions use
            // "_impressions". Impressions pass through impressionTracker.collect before they are
            // written.
            SearchLogger.appendMaps(params, this.allValueMaps, "");
            SearchLogger.appendMaps(params, new ConcurrentHashMap[]{clicks}, "_clicks");
            SearchLogger.appendMaps(params, new ConcurrentHashMap[]{impressionTracker.collect(impressions)}, "_impressions");
        } catch (JSONException e) {
            // If anything fails with a JSONException, a failure entry is added and whatever fields
            // were already written are still returned.
            PayloadHelper.addFailure(params, "BranchAnalytics.getAnalyticsData", "analytics payload loading failed: " + e.getMessage(), Collections.emptyMap());
        }
        return params;
    }

    /**
     * Stores the analytics data held in memory and unregisters the lifecycle observer.
     */
    @Override
    public void close() {
        if (analyticsStore != null && branch.settings != null) {
            final JSONObject data = getAnalyticsData();

            PayloadHelper.prepare(branch, data);
            // If the app is in the background, the window id is still the placeholder. A fresh
            // UUID is then used so the saved data gets its own key.
            if (BranchAnalytics.analyticsWindowId.equals("BRANCH_ANALYTICS_NO_VAL")) {
                BranchAnalytics.analyticsWindowId = UUID.randomUUID().toString();
            }
            analyticsStore.save(BranchAnalytics.analyticsWindowId, data.toString(), branch.settings.getEnvironment());
        }
        unregisterLifecycleObserver();
    }

    public final boolean isClickDataEmpty() {
        return clicks.isEmpty() && impressions.isEmpty();
    }

    public final boolean isEventDataEmpty() {
        return jsonObjectValues.isEmpty() && stringValues.isEmpty() && longValues.isEmpty()
                && doubleValues.isEmpty() && jsonArrayValues.isEmpty();
    }

    public final void registerLifecycleObserver() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lifecycleLock) {
                    // Removing before adding means repeated registration leaves only one observer.
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(BranchAnalytics.this);
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(BranchAnalytics.this);
                }
            }
        });
    }

    public final void unregisterLifecycleObserver() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lifecycleLock) {
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(BranchAnalytics.this);
                }
            }
        });
    }

    public final boolean isSessionEmpty() {
        return isClickDataEmpty() && SearchLogger.noQueuedEvents(this.queues);
    }

    //endregion
    //region Lifecycle

    /**
     * Uploads the collected analytics data if there is any, then clears it and resets the
     * analytics window id.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        SearchLogger.log("Moving to background");


        if (!enabled.get()) {
            flushAnalytics(true);
        } else {
            if (this.shouldUpload()) {
                // Flushes the impression tracker before the payload is built, so impressions it is
                // still holding are included.
                impressionTracker.flush();
                // The current window id is saved for the callback, because the static field is set
                // back to the placeholder at the end of this method.
                final String windowId = analyticsWindowId;


                PayloadHelper.upload(getAnalyticsData(), new AnalyticsCallback() {
                    @Override
                    public void onPayload(JSONObject analyticsPayload) {
                        // The payload is not sent when the configuration identifier equals this
                        // fixed marker string.
                        if (getBranch(BranchAnalytics.this).getConfigManager().getIdentifier().equals(
                                "GLOBAL_GARBAGE_STRING_VAL")) {
                            return;
                        }
                        if (SearchLogger.debug) {
                            analyticsPayload.toString();
                        }
                        EventTracker.send(getBranch(BranchAnalytics.this).apiConfig.getAnalyticsUrl(), analyticsPayload.toString(), null,
                                TrackingEventType.ANALYTICS, getBranch(BranchAnalytics.this),
                                windowId);
                    }
                }, this.branch, new RequestTimeout(TrackingEventType.DEFAULT_TIMEOUT.longValue()), storage);
                // The window is marked as uploaded once the upload has been handed over, before
                // the maps are cleared.
                analyticsStore.markUploaded(analyticsWindowId);
            }
            // Counted before the flush so it reflects this session's data. For example, with no
            // clicks, impressions or queued events, 2 becomes 3; any data sets it back to 0.
            emptySessions = isSessionEmpty() ? emptySessions + 1 : 0;
            // After an upload, shouldUpload is still true because nothing has been cleared yet, so
            // this clears the queues as well.
            flushAnalytics(false);
        }
        branch.eventListener.onBackground();
        analyticsWindowId = "BRANCH_ANALYTICS_NO_VAL";
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        SearchLogger.log("Returning to foreground");
        analyticsWindowId = UUID.randomUUID().toString();
    }

    //endregion
}
