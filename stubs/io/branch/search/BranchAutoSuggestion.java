// Stands in for the branch search SDK's auto-suggestion entity (the SDK's core is not in the sources).
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

/** One suggested query of an auto-suggest result. */
public class BranchAutoSuggestion implements Parcelable {
    public final String sessionId;
    /** The suggested query text. */
    public final String query;
    public final String requestId;
    /** The suggestion's place in the result. */
    public final int offset;

    public BranchAutoSuggestion(String sessionId, String query, String requestId, int offset) {
        this.sessionId = sessionId;
        this.query = query;
        this.requestId = requestId;
        this.offset = offset;
    }

    protected BranchAutoSuggestion(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getQuery() {
        return query;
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
