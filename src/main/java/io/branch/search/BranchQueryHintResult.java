/*
 * Turns a query-hint response JSON into a list of BranchQueryHint objects and carries that list,
 * with its request id, across Android Parcels. fromJson builds each hint, registers it with a
 * QueryHintBuilder and finishes the builder before wrapping the list. writeToParcel and CREATOR
 * must use the same field order.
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
 * The result returned when executing
 * a {@link BranchQueryHintRequest} with
 * {@link BranchSearch#queryHint(BranchQueryHintRequest, IBranchQueryHintEvents)}.
 */
public class BranchQueryHintResult implements Parcelable {

    @NonNull
    public static BranchQueryHintResult fromJson(@NonNull BranchQueryHintRequest request, @NonNull JSONObject json) {
        // The builder gets a freshly generated request id plus the server's request_id, which is
        // an empty string when absent; the result later takes whichever id the builder exposes as
        // requestId.
        QueryHintBuilder builder = new QueryHintBuilder(
                request, "hints", "hints",
                QueryHintBuilder.createRequestId(),
                json.optString("request_id")
        );

        ArrayList<BranchQueryHint> hints = new ArrayList<>();
        // A JSONException, such as an entry without an int result_id, ends the loop early: hints
        // parsed before it stay in both the builder and the list, and the remaining entries are
        // dropped.
        try {
            JSONArray array = json.optJSONArray("results");
            // A missing or non-array results key leaves the hint list empty.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String hint = object.getString("hint");
                    int resultId = object.getInt("result_id");
                    BranchQueryHint hintObject = new BranchQueryHint(builder.request, hint, builder.requestId, resultId, null);
                    builder.addHint(hintObject);
                    hints.add(hintObject);
                }
            }
        } catch (JSONException exc) {
            Logger.logException("BranchQueryHintResult.createFromJson", exc);
        }

        // finish runs even after a parse failure, because the exception is caught above, so the
        // builder is closed for every response.
        builder.finish();
        return new BranchQueryHintResult(hints, builder.requestId);
    }

    @NonNull
    public final List<BranchQueryHint> hints;
    public String requestId;

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    public BranchQueryHintResult(@NonNull List<BranchQueryHint> hints, String requestId) {
        this.hints = hints;
        this.requestId = requestId;
    }

    /**
     * Gets a list of query hint objects.
     *
     * @return The list of {@link BranchQueryHint} objects.
     */
    @NonNull
    public List<BranchQueryHint> getHints() {
        return hints;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: CREATOR reads the typed list first and then the string, so both sides
        // must change together.
        dest.writeTypedList(hints);
        dest.writeString(requestId);
    }

    public static final Creator<BranchQueryHintResult> CREATOR = new Creator<BranchQueryHintResult>() {
        @Override
        public BranchQueryHintResult createFromParcel(Parcel source) {
            List<BranchQueryHint> results = new ArrayList<>();
            source.readTypedList(results, BranchQueryHint.CREATOR);
            String requestId = source.readString();
            return new BranchQueryHintResult(results, requestId);
        }

        @Override
        public BranchQueryHintResult[] newArray(int size) {
            return new BranchQueryHintResult[size];
        }
    };
}
