package com.oplus.quickstep.integration

/**
 * Lifecycle of a client icon surface, from NOT_INIT through fetching to ACTIVE, or ERROR.
 */
enum class ClientIconState {
    /**
     * The initial state/reset state.
     */
    NOT_INIT,

    PRELOADING,

    /**
     * The icon surface has been fetched from the client/remote.
     */
    FETCHED,

    ACTIVE,

    ERROR
}
