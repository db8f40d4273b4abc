// Stands in for the branch search SDK's coroutine dispatchers (the SDK's core is not in the sources).
package io.branch.search;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class AppDispatchers {
    private static final CoroutineScope SCOPE = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));

    private AppDispatchers() {
    }

    public static CoroutineScope scope() {
        return SCOPE;
    }

    public static CoroutineDispatcher dispatcher() {
        return Dispatchers.getDefault();
    }
}
