/*
 * Holds the suggestions returned for an autosuggest request, together with their request id. It is
 * built from the response JSON through a query hint builder and can be passed around as a
 * Parcelable.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result object for a autosuggest request.
 *
 * <p>
 * The main use of the object is to fetch the list of suggestions via the getSuggestions method.
 */
public class BranchAutoSuggestResult implements Parcelable {

    public final List<BranchAutoSuggestion> suggestions;
    public final String requestId;

    public BranchAutoSuggestResult(@NonNull List<BranchAutoSuggestion> suggestions, @NonNull String requestId) {
        this.suggestions = suggestions;
        this.requestId = requestId;
    }

    public static final Creator<BranchAutoSuggestResult> CREATOR = new Creator<BranchAutoSuggestResult>() {
        @Override
        public BranchAutoSuggestResult createFromParcel(Parcel in) {
            final List<BranchAutoSuggestion> suggestions = new ArrayList<>();
            // Reads the suggestions first and then the request id. This must match the write order
            // in writeToParcel.
            in.readTypedList(suggestions, BranchAutoSuggestion.CREATOR);
            final String requestId = in.readString();
            return new BranchAutoSuggestResult(suggestions, requestId);
        }

        @Override
        public BranchAutoSuggestResult[] newArray(int size) {
            return new BranchAutoSuggestResult[size];
        }
    };

    @NonNull
    public static BranchAutoSuggestResult fromJson(@NonNull BranchAutoSuggestRequest request, @NonNull JSONObject suggestJson) {
        final String apiName = "autosuggest";
        // The API name is passed twice. The builder's session and request ids are used for every
        // suggestion, and its request id also becomes the result's id.
        final QueryHintBuilder auto = new QueryHintBuilder(request, apiName, apiName, suggestJson.optString("request_id"), QueryHintBuilder.defaultConfig());
        final List<BranchAutoSuggestion> suggestions = new ArrayList<>();
        JSONArray results = suggestJson.optJSONArray("results");
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                try {
                    JSONObject item = results.getJSONObject(i);
                    String suggestion = item.getString("suggestion");
                    // optInt gives 0 when result_id is absent. An item with no "suggestion" string
                    // throws, is logged and is skipped, while the remaining items are still
                    // parsed.
                    int offset = item.optInt("result_id");
                    BranchAutoSuggestion entity = new BranchAutoSuggestion(auto.sessionId, suggestion, auto.requestId, offset);
                    auto.add(entity);
                    suggestions.add(entity);
                } catch (JSONException e) {
                    Logger.error("BranchAutoSuggestResult.createFromJson", e);
                }
            }
        }
        // finish is called once after the loop, even when results is missing and no suggestions
        // were added.
        auto.finish();
        return new BranchAutoSuggestResult(suggestions, auto.requestId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public List<BranchAutoSuggestion> getSuggestions() {
        return this.suggestions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.suggestions);
        dest.writeString(this.requestId);
    }
}
