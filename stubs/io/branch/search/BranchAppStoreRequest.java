// Stands in for the branch search SDK's app store request (the SDK's core is not in the sources).
package io.branch.search;

import androidx.annotation.NonNull;

public class BranchAppStoreRequest {
    @NonNull
    public final String query;

    public BranchAppStoreRequest(@NonNull String query) {
        this.query = query;
    }

    @NonNull
    public static BranchAppStoreRequest create(@NonNull String query) {
        return new BranchAppStoreRequest(query);
    }
}
