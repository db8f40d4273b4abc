/*
 * Parses a remote zero-state JSON response into app results, using a QueryHintBuilder tagged with
 * remote zero-state labels and the server's request_id. The result and the builder used to produce
 * it are returned together as a pair, and the private constructor keeps creation going through
 * createFromJson.
 */
package io.branch.search;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONObject;

import common.KeyValuePair;

@SuppressWarnings("WeakerAccess")
public final class BranchRemoteZeroStateResult extends BaseSearchResult<BranchAppResult> {

    @NonNull
    public static KeyValuePair<BranchRemoteZeroStateResult, QueryHintBuilder> createFromJson(@NonNull BranchZeroStateRequest request, @NonNull JSONObject json) {
        QueryHintBuilder builder = new QueryHintBuilder(
                request,
                "remote_zero_state",
                "remote_app",
                "remote_zero_state",
                json.optString("request_id")
        );
        List<BranchAppResult> results = BranchSearchResult.parseAppResults(
                builder, json
        );
        return new KeyValuePair<>(new BranchRemoteZeroStateResult(results, builder.requestId), builder);
    }

    private BranchRemoteZeroStateResult(@NonNull List<BranchAppResult> appResults, @NonNull String requestId) {
        super(requestId, appResults);
    }
}
