/*
 * Acts as the process-wide entry point for seed cards: it holds the application context, a status
 * monitor and a lazily built rule source. initExtraDataRuleSourceAsync marks that a seed or group
 * card exists. Once the user is unlocked, it fetches rules on the thread pool and then registers
 * for changes, only once until release clears the flags. onUserUnlock retries a start that was
 * blocked by a locked user. The object also queues seedling engine callbacks until the seedling
 * SDK yields a manager, and forwards the last recommended services to the universal service card.
 */
package com.android.launcher3.card.seed

import android.app.Application
import android.content.Context
import android.os.Debug
import android.util.Log
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.android.common.util.UserUtils

object SeedCardClient {

    private const val TAG = "SeedCardClient"
    private const val US_TAG = "panta-sugg-SeedCardClient"

    const val SUPPORT_LOAD_TIMEOUT = true
    /**
     * Null until setup is called. Every path that needs a context returns quietly while it is
     * null.
     */
    var context: Context? = null
    fun setup(app: Application) {
        context = app.applicationContext
    }

    val seedStatusMonitor: SeedStatusMonitor by lazy(LazyThreadSafetyMode.NONE) {
        SeedStatusMonitor()
    }
    /**
     * With PUBLICATION, concurrent first accesses may each construct an instance, but only one is
     * kept and returned to all callers.
     */
    val extraDataRuleSource: ExtraDataRuleSource by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ExtraDataRuleSource(context)
    }

    fun initExtraDataRuleSourceAsync() {
        // Returns early only when both card kinds are disabled. If either is enabled,
        // initialization continues.
        if (AppFeatureUtils.isSeedlingCardDisabled && AppFeatureUtils.isSeedlingContainerCardDisabled) {
            return
        }
        when (seedStatusMonitor.hasSeedOrGroupCard) {
            true -> {}
            else -> LogUtils.d(TAG, "initExtraDataRuleSourceAsync, set has us card.")
        }
        // Set before the unlock check, so onUserUnlock can still finish the start after a
        // locked-user attempt.
        seedStatusMonitor.hasSeedOrGroupCard = true
        when (seedStatusMonitor.hasInit) {
            true -> {}
            else -> {
                when (val context = context) {
                    null -> {}
                    else -> {
                        when (UserUtils.isUserUnlocked(context)) {
                            true -> {
                                // Set before submitting, so a second call arriving before the task
                                // runs does not queue another fetch and registration.
                                seedStatusMonitor.hasInit = true
                                if (LogUtils.isLoggableDebug()) {
                                    val msg = "initExtraDataRuleSourceAsync, callers: ${Debug.getCallers(2)}"
                                    Log.d(US_TAG, msg)
                                }
                                Executors.THREAD_POOL_EXECUTOR.submit(Runnable {
                                    LogUtils.usDebug(TAG, "initExtraDataRuleSourceAsync ing...")
                                    // Fetching before registering loads the current data first.
                                    // Later changes then arrive through the observer.
                                    extraDataRuleSource.fetchAnalogousCards()
                                    extraDataRuleSource.registerObserver()
                                })
                            }
                            else -> {
                                // hasInit stays false here, which lets the next call after unlock
                                // proceed.
                                LogUtils.usDebug("SeedCardClient", "initExtraDataRuleSourceAsync, ${context.user} has NOT unlock.")
                            }
                        }
                    }
                }
            }
        }
    }

    fun onUserUnlock() {
        when (seedStatusMonitor.hasSeedOrGroupCard) {
            // Retries only if some card was flagged earlier, so unlocking alone never starts the
            // rule source.
            true -> initExtraDataRuleSourceAsync()
            else -> {}
        }
    }

    fun release() {
        Log.d(US_TAG, "release.")
        when (seedStatusMonitor.hasInit) {
            // Unregisters only if initialization registered the observer. Both flags are then
            // cleared, so the next call starts from scratch.
            true -> extraDataRuleSource.unregisterObserver()
            else -> {}
        }
        seedStatusMonitor.hasSeedOrGroupCard = false
        seedStatusMonitor.hasInit = false
    }

    /** Seed card engines waiting for the seedling SDK to be ready. */
    private val pendingEngineCallbacks = java.util.concurrent.CopyOnWriteArrayList<SeedCardEngine.InitSuccessCallback>()

    /** The launcher's seedling manager; null until the seedling SDK has been initialized. */
    fun seedingManager(): com.oplus.seedling.sdk.manager.ISeedlingManager? =
        com.oplus.seedling.sdk.SeedlingSdk.gainSeedlingManager(garsatia.app.bean.Entrance.LAUNCHER.entranceType)

    /**
     * Hands the seedling manager to [callback] at once when it exists; otherwise queues the
     * callback and initializes the seedling SDK, which runs the queue once it succeeds.
     */
    fun addEngineCallback(callback: SeedCardEngine.InitSuccessCallback) {
        seedingManager()?.let {
            // Fast path: the callback gets an existing manager at once and is never queued.
            callback.onSuccess(it)
            return
        }
        // Queued before init so the success handler can drain it. Without a context the callback
        // just stays queued until a later call can start the SDK.
        pendingEngineCallbacks.add(callback)
        val context = context ?: return
        com.oplus.seedling.sdk.SeedlingSdk.init(context, com.oplus.seedling.sdk.entity.EngineType.STANDARD,
            object : com.oplus.seedling.sdk.callback.InitCallback {
                override fun onSuccess() {
                    // If no manager exists even after success, the queue is kept for a later init.
                    val manager = seedingManager() ?: return
                    // Iterates a snapshot and removes each callback before calling it. Callbacks
                    // added during the drain stay queued, and a drained one is not called again by
                    // a later drain.
                    for (pending in pendingEngineCallbacks.toList()) {
                        pendingEngineCallbacks.remove(pending)
                        pending.onSuccess(manager)
                    }
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    // Queued callbacks are left in place, so a later addEngineCallback starts
                    // another init attempt for them.
                    LogUtils.w(TAG, "seedling sdk init failed: $errorCode, $errorMsg")
                }
            })
    }

    /** The services last recommended for the universal service card; null until one arrives. */
    @Volatile
    var recommendList: List<garsatia.decision.ServiceInfo>? = null

    /**
     * Resolves the last recommended services against the given page (or the card's own page when
     * null) and hands the result to the universal service card.
     */
    fun useRecommendList(cellLayout: com.android.launcher3.CellLayout?) {
        // Passes a mutable copy, or null when nothing has been recommended, so the shared volatile
        // list itself is never handed out.
        val result = SeedContentPolicy().resolveServiceInfo(recommendList?.toMutableList(), cellLayout)
        com.android.launcher3.card.uscard.USCardManager.onRecommendListChange(result)
    }
}
