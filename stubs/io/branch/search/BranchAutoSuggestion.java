// Stands in for the branch search SDK's auto-suggestion entity (the SDK's core is not in the sources).
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** One suggested query of an auto-suggest result; analytics track its impressions and clicks. */
public class BranchAutoSuggestion extends AnalyticsEntity implements Parcelable {
    /** The suggested query text. */
    public final String query;
    /** The suggestion's place in the result. */
    public final int offset;

    public BranchAutoSuggestion(String sessionId, String query, String requestId, int offset) {
        super(AUTOSUGGEST_API, requestId, offset);
        this.sessionId = sessionId;
        this.query = query;
        this.offset = offset;
    }

    protected BranchAutoSuggestion(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getQuery() {
        return query;
    }

    @Override
    public JSONObject getImpressionJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public JSONObject getClickJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public JSONObject getRemovalJson(String removedQuery) {
        return EntityJson.of(this, removedQuery);
    }

    @Override
    public JSONObject getParseJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public UnifiedEntity prepareUnifiedEntity() {
        return new UnifiedEntity();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(query);
        dest.writeString(requestId);
        dest.writeInt(offset);
    }

    public static final Creator<BranchAutoSuggestion> CREATOR = new Creator<BranchAutoSuggestion>() {
        @Override
        public BranchAutoSuggestion createFromParcel(Parcel in) {
            return new BranchAutoSuggestion(in);
        }

        @Override
        public BranchAutoSuggestion[] newArray(int size) {
            return new BranchAutoSuggestion[size];
        }
    };
}
