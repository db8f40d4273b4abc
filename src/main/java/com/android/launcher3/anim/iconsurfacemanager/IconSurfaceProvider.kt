/*
 * Hands out reusable icon SurfaceControl layers under a shared root: two pooled holders (alpha and
 * beta), one short-lived temp holder, and a state value that says which pooled holder the next
 * request should take. getSurfaceControl first reclaims holders kept past the time limit, then
 * picks or creates a holder from the state, recreates it when the size differs, fixes layer order
 * and makes sure its Surface can be drawn into. Callers give a layer back through
 * hideSurfaceControl, which frees a pooled slot or destroys the temp one, and can keep a layer
 * alive with reuseIconSurface. When reuse is off, every request builds a fresh, untracked holder,
 * and hide and reuse calls do nothing.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.PixelFormat
import android.os.Debug
import android.os.SystemClock
import android.os.SystemProperties
import android.os.Trace
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceSession
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SingletonHolder

/**
 * 管理 app icon SurfaceControl 的复用以及生命周期
 */
class IconSurfaceProvider {

    /**
     * Pooled holder recorded with z-order 0 at creation; it is taken on the first request, in
     * ALPHA_AVAILABLE, and when both pooled holders are busy and alpha has the older timestamp.
     */
    private var surfaceControlHolderAlpha: SurfaceControlHolder? = null
    private var surfaceControlHolderBeta: SurfaceControlHolder? = null
    /**
     * Exists only after a request came in while both pooled holders were in use; it is never
     * pooled and is destroyed on hide or once older than the time limit.
     */
    private var tempSurfaceControlHolder: SurfaceControlHolder? = null
    /**
     * Read once on first access and constant afterwards; 0 turns reuse off, and any other value,
     * including the default 1, keeps it on.
     */
    private val enable: Int by lazy {
        SystemProperties.getInt("persist.sys.oplus.iconsurface_reuse", 1)
    }

    /**
     * Changed by onAction, by prepareSurface when everything is free, and by getSurfaceControl,
     * which sets DISABLE; nothing moves it out of DISABLE, so a disabled provider stays disabled.
     */
    private var state: SurfaceProviderState = SurfaceProviderState.INIT

    companion object INSTANCE :
        SingletonHolder<IconSurfaceProvider>(::IconSurfaceProvider) {
        private const val TAG = "IconSurfaceProvider"
        private const val ICON_SURFACE_NAME = "iconViewSurface"
        /**
         * Keeps the temp layer above the pooled ones, which resetLayerOrderIfNeed sets to 0 and 1.
         */
        private const val TEMP_SURFACE_Z_ORDER = 2

        /**
         * 如果 Surface 被占用超过该 Max 值，则强制释放
         */
        private const val SURFACE_USED_MAX_TIME = 2000L
    }

    private fun createSurfaceControl(
        session: SurfaceSession,
        width: Int,
        height: Int,
        rootSc: SurfaceControl
    ): SurfaceControl {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createSurfaceControl called: ${Debug.getCallers(10)}")
        }
        // Builds a transparent buffer layer of the requested size as a child of rootSc; no layer
        // order is set here.
        return SurfaceControl.Builder(session)
            .setName(ICON_SURFACE_NAME)
            .setParent(rootSc)
            .setFormat(PixelFormat.TRANSPARENT)
            .setBufferSize(width, height)
            .setCallsite("IconSurfaceProvider#createSurfaceControl")
            .build()
    }

    /**
     * 创建新的 surface control holder
     */
    private fun createSurfaceControlHolder(
        session: SurfaceSession,
        width: Int,
        height: Int,
        rootSc: SurfaceControl,
        isAlpha: Boolean,
        isTemp: Boolean = false
    ): SurfaceControlHolder {
        val sc = createSurfaceControl(session, width, height, rootSc)
        val surface = Surface()
        // Worked values: temp gets 2, alpha 0 and beta 1, so temp starts above both pooled layers.
        val zOrder = when {
            isTemp -> TEMP_SURFACE_Z_ORDER
            isAlpha -> 0
            else -> 1
        }
        // Only the temp layer has its order applied at once; a pooled holder's recorded zOrder
        // reaches the compositor only when resetLayerOrderIfNeed swaps the two.
        if (isTemp) {
            // temp surface 创建后立即设置层级
            val transaction = SurfaceControl.Transaction()
            transaction.setLayer(sc, zOrder)
            transaction.apply()
            transaction.close()
        }
        // Points the producer Surface at the new layer, so drawing into holder.surface fills this
        // SurfaceControl's buffer.
        surface.copyFrom(sc)
        LogUtils.d(TAG, "createSurfaceControlHolder called, $sc, $surface")
        // Every new holder starts marked as used.
        return SurfaceControlHolder(sc, surface, true, zOrder)
    }

    /**
     * 确保 holder 的 Surface 可用于绘制，失效时从 SurfaceControl 重新创建
     */
    private fun ensureProducerSurfaceForDraw(holder: SurfaceControlHolder?): Boolean {
        // Returns true when the holder's Surface can be drawn into, rebuilding it from the
        // SurfaceControl when it was released, as hideSurfaceControl does for pooled holders.
        if (holder == null) {
            LogUtils.e(TAG, "ensureProducerSurfaceForDraw: holder is null")
            return false
        }
        val sc = holder.sc
        val oldSurface = holder.surface
        val oldSurfaceHash = System.identityHashCode(oldSurface)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "ensureProducerSurfaceForDraw: enter scValid=${sc.isValid} oldSurfaceValid=${oldSurface.isValid} " +
                    "oldSurface@${oldSurfaceHash} sc=$sc oldSurface=$oldSurface")
        }

        // 必须有效的 SC 才能 Surface(sc)
        if (!sc.isValid) {
            LogUtils.e(
                TAG,
                "ensureProducerSurfaceForDraw: SurfaceControl invalid, sc=$sc oldSurface@$oldSurfaceHash ",
            )
            return false
        }

        // A still-valid Surface is kept as is, so a holder returned twice in a row skips the
        // rebuild.
        if (oldSurface.isValid) {
            return true
        }

        // Any exception while building the new Surface is logged and turned into false; in that
        // case holder.surface still refers to the released old Surface.
        return runCatching {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "reCreateSurface")
            try {
                // A failing release of the old Surface is only logged, so the rebuild still goes
                // ahead.
                runCatching { oldSurface.release() }.onFailure { e ->
                    LogUtils.w(TAG, "ensureProducerSurfaceForDraw: oldSurface.release(): ${e.message}", e)
                }

                val newSurface = Surface(sc)
                holder.surface = newSurface
                val newHash = System.identityHashCode(newSurface)
                val newValid = newSurface.isValid

                LogUtils.i(
                    TAG,
                    "ensureProducerSurfaceForDraw: rebind OK newSurface@$newHash newValid=$newValid sc=$sc (was invalid oldSurface@$oldSurfaceHash).",
                )
                if (!newValid) {
                    LogUtils.e(
                        TAG,
                        "ensureProducerSurfaceForDraw: new Surface is invalid immediately after Surface(SurfaceControl). sc=$sc",
                    )
                }
                true
            } finally {
                // The trace section is closed in finally, so an exception from Surface(sc) cannot
                // leave it open.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }.onFailure {
            LogUtils.e(
                TAG,
                "ensureProducerSurfaceForDraw: Surface(SurfaceControl) failed: ${it.message}" +
                        " scValid=${sc.isValid} oldSurface@$oldSurfaceHash. callers: ${Debug.getCallers(10)}",
                it,
            )
        }.getOrDefault(false)
    }

    /**
     * Tells whether the temp layer was stamped later than the other pooled holder, picking which
     * layer the chosen one must be ordered against. Example: isAlpha true, beta stamped at 1000
     * and temp at 1500, so it returns true and alpha is ordered against temp.
     */
    private fun isLastSurfaceUsedTemp(isAlpha: Boolean): Boolean {
        val oldTime = if (isAlpha) surfaceControlHolderBeta?.lastUsedTimeStamp else surfaceControlHolderAlpha?.lastUsedTimeStamp
        val lastTime = tempSurfaceControlHolder?.lastUsedTimeStamp
        return oldTime != null && lastTime != null && lastTime > oldTime
    }

    /**
     * Recomputes state after a holder is taken or released by looking at the other pooled holder's
     * isUsed. Example: USE_ALPHA while beta is in use gives ALL_USED, and USE_ALPHA while beta is
     * free gives BETA_AVAILABLE.
     */
    private fun onAction(action: SurfaceProviderAction) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onAction before: $action, $state, $surfaceControlHolderAlpha ," +
                        "$surfaceControlHolderBeta"
            )
        }
        when (action) {
            SurfaceProviderAction.USE_ALPHA -> {
                state = if (surfaceControlHolderBeta?.isUsed == true) {
                    SurfaceProviderState.ALL_USED
                } else {
                    SurfaceProviderState.BETA_AVAILABLE
                }
            }

            SurfaceProviderAction.USE_BETA -> {
                state = if (surfaceControlHolderAlpha?.isUsed == true) {
                    SurfaceProviderState.ALL_USED
                } else {
                    SurfaceProviderState.ALPHA_AVAILABLE
                }
            }

            // Releasing alpha makes alpha available, or makes all available when beta is not in
            // use or does not exist.
            SurfaceProviderAction.RELEASE_ALPHA -> {
                state = SurfaceProviderState.ALPHA_AVAILABLE
                if (!(surfaceControlHolderBeta?.isUsed == true)) {
                    state = SurfaceProviderState.ALL_AVAILABLE
                }
            }

            else -> {
                // Reached for RELEASE_BETA and any other action; it mirrors the alpha branch.
                state = SurfaceProviderState.BETA_AVAILABLE
                if (!(surfaceControlHolderAlpha?.isUsed == true)) {
                    state = SurfaceProviderState.ALL_AVAILABLE
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onAction after: $action, $state, $surfaceControlHolderAlpha ," +
                        "$surfaceControlHolderBeta"
            )
        }
    }

    /**
     * Runs before every request so that stale holders count as free.
     */
    private fun prepareSurface(width: Int, height: Int) {
        val curTime = SystemClock.uptimeMillis()
        // A pooled holder kept longer than 2000 ms is detached, hidden and then marked free
        // through hideSurfaceControl. Example: now 5000, stamp 2500, and 2500 > 2000, so it is
        // reclaimed.
        if (surfaceControlHolderAlpha?.isUsed == true) {
            val oldTime = surfaceControlHolderAlpha?.lastUsedTimeStamp
            if (oldTime != null && curTime - oldTime > SURFACE_USED_MAX_TIME) {
                LogUtils.w(TAG, "prepareSurface resetAlpha as used too long")
                resetSurfaceControl(surfaceControlHolderAlpha?.sc)
                hideSurfaceControl(surfaceControlHolderAlpha?.sc)
            }
        }
        if (surfaceControlHolderBeta?.isUsed == true) {
            val oldTime = surfaceControlHolderBeta?.lastUsedTimeStamp
            if (oldTime != null && curTime - oldTime > SURFACE_USED_MAX_TIME) {
                LogUtils.w(TAG, "prepareSurface resetBeta as used too long")
                resetSurfaceControl(surfaceControlHolderBeta?.sc)
                hideSurfaceControl(surfaceControlHolderBeta?.sc)
            }
        }
        // The temp holder is checked whatever its isUsed flag and is destroyed outright rather
        // than freed.
        if (tempSurfaceControlHolder != null) {
            val oldTime = tempSurfaceControlHolder?.lastUsedTimeStamp
            if (oldTime != null && curTime - oldTime > SURFACE_USED_MAX_TIME) {
                LogUtils.w(TAG, "prepareSurface temp as used too long")
                releaseSurfaceControl(tempSurfaceControlHolder?.sc)
                tempSurfaceControlHolder = null
            }
        }
        if (state == SurfaceProviderState.ALL_AVAILABLE) {
            // 所有的 surface 都是可用的情况下, beta 尺寸匹配时优先使用 beta, 否则使用 alpha
            if (surfaceControlHolderBeta?.sc?.width != width || surfaceControlHolderBeta?.sc?.height != height) {
                state = SurfaceProviderState.ALPHA_AVAILABLE
            } else {
                state = SurfaceProviderState.BETA_AVAILABLE
            }
        }
    }

    /**
     * 获取可用的 icon surface control
     */
    fun getSurfaceControl(
        session: SurfaceSession,
        width: Int,
        height: Int,
        rootSc: SurfaceControl
    ): SurfaceControlHolder {
        // Reclaiming expired holders first can move state out of ALL_USED before the branch below
        // reads it.
        prepareSurface(width, height)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "getSurfaceControl: $state, $surfaceControlHolderAlpha, " +
                        "$surfaceControlHolderBeta, $tempSurfaceControlHolder"
            )
        }

        // DISABLE set here is never cleared, because enable cannot change after its first read.
        if (enable == 0) {
            state = SurfaceProviderState.DISABLE
        }
        val holder = when (state) {
            SurfaceProviderState.DISABLE -> {
                // 功能禁用，创建新的
                createSurfaceControlHolder(session, width, height, rootSc, true)
            }

            // First request: alpha is created directly, stamped and marked taken, so state becomes
            // BETA_AVAILABLE.
            SurfaceProviderState.INIT -> {
                // 未初始化，创建第一个，
                createSurfaceControlHolder(session, width, height, rootSc, true).apply {
                    surfaceControlHolderAlpha = this
                    lastUsedTimeStamp = SystemClock.uptimeMillis()
                    onAction(SurfaceProviderAction.USE_ALPHA)
                }
            }

            SurfaceProviderState.ALPHA_AVAILABLE -> {
                // 仅 ALPHA 可用，获取
                getSurfaceControlHolder(session, width, height, rootSc, true).apply {
                    onAction(SurfaceProviderAction.USE_ALPHA)
                }
            }

            SurfaceProviderState.BETA_AVAILABLE -> {
                getSurfaceControlHolder(session, width, height, rootSc, false).apply {
                    onAction(SurfaceProviderAction.USE_BETA)
                }
            }

            else -> {
                // 全部占用时，没有 temp 则创建一个 temp，否则取最早使用的 alpha 或 beta
                if (tempSurfaceControlHolder == null) {
                    // The temp holder is created without changing state, so the next request made
                    // while all are in use takes the older pooled holder.
                    createSurfaceControlHolder(session, width, height, rootSc, true, true).apply {
                        tempSurfaceControlHolder = this
                        lastUsedTimeStamp = SystemClock.uptimeMillis()
                    }
                } else {
                    // Picks the pooled holder stamped earlier; a tie picks beta, and a missing
                    // holder picks alpha. Example: alpha stamped at 100 and beta at 200 gives
                    // alpha.
                    val useAlpha =
                        if (surfaceControlHolderAlpha != null && surfaceControlHolderBeta != null) {
                            surfaceControlHolderAlpha!!.lastUsedTimeStamp <
                                    surfaceControlHolderBeta!!.lastUsedTimeStamp
                        } else {
                            true
                        }
                    val action =
                        if (useAlpha) SurfaceProviderAction.USE_ALPHA else SurfaceProviderAction.USE_BETA
                    // The older pooled holder is handed out again even though its previous user
                    // has not hidden it.
                    getSurfaceControlHolder(
                        session,
                        width,
                        height,
                        rootSc,
                        useAlpha,
                        isLastSurfaceUsedTemp(useAlpha)
                    ).apply {
                        onAction(action)
                    }
                }
            }
        }
        // A failure here is only logged; the holder is still returned.
        if (!ensureProducerSurfaceForDraw(holder)) {
            LogUtils.e(
                TAG,
                "getSurfaceControl: ensureProducerSurfaceForDraw failed, " +
                    "w=$width h=$height rootSc=$rootSc holder=$holder",
            )
        }
        return holder
    }

    fun hideSurfaceControl(sc: SurfaceControl?) {
        if (enable == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "return as icon surface reuse disable")
            }
            return
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "hideSurfaceControl: $sc, callers: ${Debug.getCallers(10)}")
        }
        //只隐藏可回收的surface，释放掉多余的surface
        if (sc == null) {
            return
        }

        // Matching uses isSameSurface, so a different SurfaceControl object for the same layer
        // still matches.
        if (surfaceControlHolderAlpha?.sc?.let {
                sc.isSameSurface(it)
            } == true) {
            // The pooled Surface is released but its SurfaceControl is kept for reuse;
            // ensureProducerSurfaceForDraw rebuilds the Surface the next time the holder is handed
            // out.
            releaseSurfaceWhenHidden(surfaceControlHolderAlpha?.surface)
            surfaceControlHolderAlpha?.isUsed = false
            // A stamp of -1 marks the slot free, and onAction then recomputes state.
            surfaceControlHolderAlpha?.lastUsedTimeStamp = -1
            onAction(SurfaceProviderAction.RELEASE_ALPHA)
        }

        if (surfaceControlHolderBeta?.sc?.let {
                sc.isSameSurface(it)
            } == true) {
            releaseSurfaceWhenHidden(surfaceControlHolderBeta?.surface)
            surfaceControlHolderBeta?.isUsed = false
            surfaceControlHolderBeta?.lastUsedTimeStamp = -1
            onAction(SurfaceProviderAction.RELEASE_BETA)
        }

        // A matching temp layer is fully destroyed and the slot cleared, so the next all-used
        // request creates a new one.
        tempSurfaceControlHolder?.sc?.let {
            if (sc.isSameSurface(it)) {
                releaseSurfaceWhenHidden(tempSurfaceControlHolder?.surface)
                releaseSurfaceControl(it)
                tempSurfaceControlHolder = null
            }
        }
    }

    fun isIconSurfaceReuseEnable(): Boolean {
        return enable != 0
    }

    /**
     * 刷新surface的使用时间
     */
    fun reuseIconSurface(sc: SurfaceControl?) {
        // Only refreshes the timestamp of a matching holder still marked used, which keeps
        // prepareSurface from reclaiming a layer that is still shown.
        if (enable == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "return as icon surface reuse disable")
            }
            return
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reuseIconSurface: $sc, callers: ${Debug.getCallers(10)}")
        }
        //只重置使用时间
        if (sc == null) {
            return
        }
        val curTime = SystemClock.uptimeMillis()
        if (surfaceControlHolderAlpha?.sc?.let {
                surfaceControlHolderAlpha?.isUsed == true && sc.isSameSurface(it)
            } == true) {
            surfaceControlHolderAlpha?.lastUsedTimeStamp = curTime
        }

        if (surfaceControlHolderBeta?.sc?.let {
                surfaceControlHolderBeta?.isUsed == true && sc.isSameSurface(it)
            } == true) {
            surfaceControlHolderBeta?.lastUsedTimeStamp = curTime
        }

        if (tempSurfaceControlHolder?.sc?.let {
                tempSurfaceControlHolder?.isUsed == true && sc.isSameSurface(it)
            } == true) {
            tempSurfaceControlHolder?.lastUsedTimeStamp = curTime
        }
    }

    /**
     * Release errors are logged and swallowed so that hiding continues with the state update.
     */
    private fun releaseSurfaceWhenHidden(surface: Surface?) {
        if (surface == null) {
            return
        }
        runCatching {
            surface.release()
        }.onFailure {
            LogUtils.e(TAG, "releaseSurfaceWhenHidden: release failed: ${it.message}", it)
        }
    }

    /**
     * 调整Layer顺序
     */
    private fun resetLayerOrderIfNeed(
        targetHolder: SurfaceControlHolder?,
        alternativeHolder: SurfaceControlHolder?
    ) {
        // Does nothing when either holder is missing.
        val alternativeOrder = alternativeHolder?.zOrder ?: return
        val targetOrder = targetHolder?.zOrder ?: return
        // Puts the target above the other layer, with target 1 and alternative 0. Example: target
        // alpha at 0 and alternative beta at 1 are swapped; against temp at 2, the temp layer is
        // moved down to 0.
        if (alternativeOrder >= targetOrder) {
            val transaction = SurfaceControl.Transaction()
            transaction.setLayer(targetHolder.sc, 1)
            transaction.setLayer(alternativeHolder.sc, 0)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "resetLayerOrderIfNeed called apply here, " +
                            "$alternativeOrder, $targetOrder, $targetHolder, $alternativeHolder"
                )
            }
            transaction.apply()
            // The recorded orders are updated to match, so the next comparison sees the applied
            // layers.
            targetHolder.zOrder = 1
            alternativeHolder.zOrder = 0
            transaction.close()
        }
    }

    /**
     * 移除并销毁SurfaceControl
     */
    fun releaseSurfaceControl(surface: SurfaceControl?) {
        // A null or already invalid control is ignored, so releasing twice does nothing.
        if (surface == null || !surface.isValid) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(TAG, "releaseIconSurface called: $surface, callers: ${Debug.getCallers(10)}")
        }
        synchronized(surface) {
            val transaction = SurfaceControl.Transaction()
            // The layer is detached, hidden and removed in one transaction before the Java-side
            // control is released.
            transaction.reparent(surface, null)
                .hide(surface)
                .remove(surface)
                .apply()
            transaction.close()
            surface.release()
        }
    }

    /**
     * 隐藏并移除SurfaceControl的父层
     */
    fun resetSurfaceControl(surface: SurfaceControl?) {
        // Like releaseSurfaceControl, but the control stays alive, detached from its parent and
        // hidden.
        if (surface == null || !surface.isValid) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(TAG, "resetSurfaceControl called: $surface, callers: ${Debug.getCallers(10)}")
        }
        synchronized(surface) {
            val transaction = SurfaceControl.Transaction()
            transaction.reparent(surface, null)
                .hide(surface)
                .apply()
            transaction.close()
        }
    }

    private fun getSurfaceControlHolder(
        session: SurfaceSession,
        width: Int,
        height: Int,
        rootSc: SurfaceControl,
        isAlpha: Boolean,
        isAllUsed: Boolean = false
    ): SurfaceControlHolder {
        var holder =
            if (isAlpha) surfaceControlHolderAlpha else surfaceControlHolderBeta
        // The layer to order against is temp when the caller says temp was used last, otherwise
        // the other pooled holder.
        val otherHolder =
            if (isAllUsed) tempSurfaceControlHolder else if (isAlpha) surfaceControlHolderBeta else surfaceControlHolderAlpha
        // The same size reuses the existing holder and marks it used; any other size, or no
        // holder, goes to the else branch.
        if (holder?.sc?.width == width && holder.sc?.height == height) {
            holder.isUsed = true
        } else {
            // 释放老的 surface control
            if (holder != null) {
                // A holder of the wrong size loses its layer before a replacement is created in
                // the same slot.
                releaseSurfaceControl(holder.sc)
            }
            val sc = createSurfaceControlHolder(session, width, height, rootSc, isAlpha)
            if (isAlpha) {
                holder = sc
                surfaceControlHolderAlpha = holder
            } else {
                holder = sc
                surfaceControlHolderBeta = holder
            }
        }
        resetLayerOrderIfNeed(holder, otherHolder)
        LogUtils.d(
            TAG,
            "getSurfaceControlHolder called, $holder, $otherHolder"
        )
        // Refreshing the stamp here starts the 2000 ms window that prepareSurface checks.
        holder?.apply {
            lastUsedTimeStamp = SystemClock.uptimeMillis()
        }
        // The holder is non-null here, since both branches leave one in place.
        return holder!!
    }
}
