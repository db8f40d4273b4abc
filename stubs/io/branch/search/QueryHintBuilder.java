// Stands in for the branch search SDK's hint result builder (the SDK's core is not in the sources).
package io.branch.search;

import java.util.ArrayList;
import java.util.List;

/** Collects the entities of one hint or suggestion response under its session and request ids. */
final class QueryHintBuilder {
    static final class Config {
    }

    final Object request;
    final String apiName;
    final String resultName;
    final String sessionId;
    final String requestId;
    final Config config;
    final List<Object> entities = new ArrayList<>();
    boolean finished;

    QueryHintBuilder(Object request, String apiName, String resultName, String requestId,
            Config config) {
        this.request = request;
        this.apiName = apiName;
        this.resultName = resultName;
        this.sessionId = BranchAnalytics.getAnalyticsWindowId();
        this.requestId = requestId;
        this.config = config;
    }

    static Config defaultConfig() {
        return new Config();
    }

    void add(Object entity) {
        entities.add(entity);
    }

    void finish() {
        finished = true;
    }
}
