package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an entity for which we measure analytics: impressions,
 * clicks and removals.
 *
 * Entities are identified on 3 levels:
 *
 * API LEVEL |      apiName     |
 * REQ LEVEL |     requestId    |
 * ITEM LEV  |     resultId     |
 */
public abstract class AnalyticsEntity {

    // API names.
    @NonNull public static final String REMOTE_SEARCH_API = "search";
    @NonNull public static final String LOCAL_SEARCH_API = "local_search";
    @NonNull public static final String LOCAL_HINTS_API = "local_hints";
    @NonNull public static final String REMOTE_HINTS_API = "hints";
    @NonNull public static final String APP_STORE_API = "app_store_api";
    @NonNull public static final String LOCAL_ZERO_STATE_API = "zero_state";
    @NonNull public static final String REMOTE_ZERO_STATE_API = "remote_zero_state";
    @NonNull public static final String AUTOSUGGEST_API = "autosuggest";

    @NonNull public static final String REMOTE_LINK = REMOTE_SEARCH_API;
    @NonNull public static final String LOCAL_SEARCH_LINK = LOCAL_SEARCH_API;
    @NonNull public static final String LOCAL_ZERO_STATE_LINK = LOCAL_ZERO_STATE_API;
    @NonNull public static final String REMOTE_ZERO_STATE_LINK = REMOTE_ZERO_STATE_API;
    @NonNull public static final String LOCAL_HINTS_RESULT = "local_hints";
    @NonNull public static final String REMOTE_HINTS_RESULT = "hints";
    @NonNull public static final String AUTOSUGGESTION = "autosuggest";

    /**
     * Some of these share a value ("app", "remote_app"), so such kinds cannot be told apart by the
     * string alone.
     */
    @NonNull public static final String REMOTE_LINK_GROUP = "remote_app";
    @NonNull public static final String LOCAL_ZERO_STATE_APP = "app";
    @NonNull public static final String REMOTE_ZERO_STATE_APP = "remote_app";
    @NonNull public static final String APP_STORE_APP = "app_store_app";

    @NonNull public static final String LOCAL_SEARCH_APP = "app";

    /**
     * The hash code of this instance's impression json, or 0 if it cannot be impressed.
     */
    public int getImpressionId() {
        // Equal impression JSON text gives an equal id, so any change in the JSON's content or key
        // order changes the id.
        return impressionable() ? getImpressionJson().toString().hashCode() : 0;
    }

    @NonNull public String apiName;
    @NonNull public String requestId;
    @NonNull public Integer resultId;
    @NonNull public String sessionId;

    @SuppressWarnings("WeakerAccess")
    public AnalyticsEntity(@NonNull String apiName, @NonNull String requestId,
                           @NonNull Integer resultId) {
        this.apiName = apiName;
        this.requestId = requestId;
        this.resultId = resultId;
        // Fixed at construction, so the entity keeps the analytics window it was created in.
        sessionId = BranchAnalytics.getAnalyticsWindowId();
    }

    /**
     * An entity can be impressed if it has an impression json.
     */
    public boolean impressionable() {
        // A null impression JSON marks the entity as not impressible. The JSON is built again on
        // each call.
        return getImpressionJson() != null;
    }

    /**
     * Returns apiName.requestId.resultId for this instance.
     */
    @NonNull public String getFullAnalyticsEntityName() {
        // For example, "search.abc.3".
        return apiName + "." + requestId + "." + resultId;
    }

    // Getters for this entity.
    @NonNull public String getApiName() {
        return apiName;
    }
    @NonNull public final String getRequestId() {
        return requestId;
    }
    @NonNull public final Integer getResultId() {
        return resultId;
    }
    @NonNull public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the impression json for this instance.
     */
    @NonNull public abstract JSONObject getImpressionJson();

    /**
     * Returns the click json for this instance.
     */
    @NonNull public abstract JSONObject getClickJson();

    /**
     * Returns the removal json for this instance.
     */
    @NonNull public abstract JSONObject getRemovalJson(
            @NonNull @SuppressWarnings("SameParameterValue") String query);

    /**
     * Returns the parse json for this instance.
     */
    @NonNull public abstract JSONObject getParseJson();

    /**
     * Should return a UnifiedEntity to be sent using analytics.
     */
    @NonNull public abstract UnifiedEntity prepareUnifiedEntity();

    /**
     * Starts an encounter for the given area.
     */
    @SuppressWarnings("WeakerAccess")
    public Encounter initEncounter(float relevancy) {
        // The relevancy is stored as the encounter's area.
        return new Encounter(relevancy);
    }

    // Wraps an area with the start time and the duration of its encounter.
    public static class Encounter {
        public final Long startTime;

        // The duration of the encounter, set once it is completed.
        public Long duration;
        public Float area;

        public Encounter(float area) {
            // Wall-clock millis. complete() must be given a time on the same clock: a start of
            // 1000 and now of 1250 give a duration of 250.
            startTime = System.currentTimeMillis();
            this.area = area;
        }

        public void complete(long now) {
            // A second completion is reported and keeps the first duration.
            if (isComplete()) {
                SearchLogger.report("encounter being completed again");
                return;
            }

            duration = now - startTime;
        }

        public boolean isComplete() {
            return duration != null;
        }

        public JSONObject toJson() {
            // Returns null before completion and also when building the JSON fails.
            if (!isComplete()) {
                SearchLogger.report("toJson called but isComplete = false");
                return null;
            }

            JSONObject json = null;
            try {
                json = new JSONObject()
                        .put("area", area)
                        .put("start_time", startTime)
                        .put("duration", duration);
            } catch (JSONException e) {
                Logger.logException("Encounter.toJson", e);
            }

            return json;
        }
    }
}
