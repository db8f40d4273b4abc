// Stands in for the branch search SDK's search callback (the SDK's core is not in the sources).
package callbacks;

import io.branch.search.BranchError;
import x2.d_2;

public interface SearchCallback2 {
    /** Called once per search with the result, or with the error that ended it. */
    void onSearchComplete(String query, d_2 result, BranchError error);
}
