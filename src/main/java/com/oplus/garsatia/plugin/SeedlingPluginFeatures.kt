package com.oplus.garsatia.plugin

/**
 * Defined Features.
 *
 */
object SeedlingPluginFeatures {

    /**
     * sdk internal init callback feature
     */
    const val FEATURE_SDK_INTERNAL_INIT_CALLBACK = 0

    /**
     * init sdk with user context feature
     */
    const val FEATURE_INIT_SDK_WITH_USER_CONTEXT = 1

    /**
     * init plugin in child thread
     */
    const val FEATURE_PLUGIN_INIT_IN_CHILD_THREAD = 4

    /**
     * supporting plugin git commit hash exchange
     */
    const val FEATURE_PLUGIN_EXCHANGE_GIT_COMMIT_HASH = 2


    /**
     * supporting plugin notify gas blur changed
     */
    const val FEATURE_PLUGIN_SUPPORT_NOTIFY_GAS_BLUR = 3

    /**
     * for test
     */
    const val FEATURE_PLUGIN_FOR_TEST = 10000
}
