// Stands in for the branch search SDK's scheduled query (the SDK's core is not in the sources): the
// remote search service is outside, so a scheduled query fetches nothing.
package io.branch.search;

public final class ScheduledQuery {
    private ScheduledQuery() {
    }

    public static void execute(SessionManager sessionManager) {
        sessionManager.log("ScheduledQuery.execute", "no remote search service");
    }
}
