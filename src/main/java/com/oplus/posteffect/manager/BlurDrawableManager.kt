/*
 * Keeps a per-process registry of blur drawables keyed by id and turns each add, update, pause,
 * resume and remove into a request object that is handed to a ServiceConnector for the remote blur
 * service. Results come back through BlurConnectionImpl binder callbacks, which parse a Bundle
 * into groups of drawable ids with one HardwareBuffer each, move onto the main thread, cache the
 * newest buffer for each distinct parameter array and give every drawable in the group its own
 * BlurImage. The drawable map, the buffer cache, the parameter reference counts and the pause and
 * preemptive flags are shared state guarded by dataLock, and BlurStateListener callbacks are made
 * only after that lock is released. When the connection comes up, the whole registry and both
 * flags are replayed as requests; when it goes down, cached buffers are closed and listeners are
 * told their resources were released.
 */
package com.oplus.posteffect.manager

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.hardware.HardwareBuffer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.SparseArray
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_270
import android.view.SurfaceControl

import com.oplus.blur.session.IBlurConnection
import com.oplus.blur.session.IBlurService
import com.oplus.posteffect.BlurParam
import com.oplus.posteffect.contract.*
import com.oplus.posteffect.image.BlurImage
import com.oplus.posteffect.image.BlurImageManager
import com.oplus.posteffect.image.BlurImageManagerImpl
import com.oplus.posteffect.util.Log
import com.oplus.posteffect.util.addDebugTrace
import com.oplus.posteffect.util.getMainThreadHandlerByOSDK
import com.oplus.posteffect.util.removeReturnOldByOSDK
import com.oplus.posteffect.util.UIFirstUtil
import com.oplus.wrapper.content.res.Configuration

import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide singleton; the private constructor forces creation through getInstance, which
 * passes the application context.
 */
class BlurDrawableManager private constructor(
    private val context: Context,
) {
    /**
     * Guards every map and both window flags below; helpers with the Locked suffix expect the
     * caller to already hold it.
     */
    private val dataLock = Any()
    /**
     * Registry of live drawables by id; it is iterated by index when building snapshots and replay
     * requests.
     */
    private val blurDrawableInfoMap = SparseArray<BlurDrawableInfo>()
    /**
     * Newest blurred buffer for each parameter content, so drawables with equal params share one
     * cached buffer and a newly added drawable can be shown at once. Each entry owns its
     * HardwareBuffer, and any entry that is replaced or dropped is closed.
     */
    private val bufferInfoMap = hashMapOf<FloatArrayWrapper, BlurBufferInfo>()
    /**
     * Number of registered drawables using each parameter content. Example: two drawables with
     * equal params give a count of 2; removing one leaves 1 and keeps the cached buffer; removing
     * the second drops the key and closes the buffer.
     */
    private val drawableParamsCountMap = hashMapOf<FloatArrayWrapper, Int>()

    /**
     * Serves as the connector's workThreadHandler and as the target of runInMainThread.
     */
    private val mainThreadHandler: Handler = context.getMainThreadHandlerByOSDK()
    private val blurConnection by lazy {
        BlurConnectionImpl()
    }
    private val blurImageManager: BlurImageManager by lazy {
        BlurImageManagerImpl()
    }
    /**
     * Created on first access; its state callbacks point back at onConnectionStateChanged and
     * onReconnect.
     */
    private val serviceConnector by lazy {
        ServiceConnector<IBlurService, IBlurConnection>(
            appContext = context,
            serviceIntent = Intent(BLUR_SERVICE_ACTION).apply { setPackage(BLUR_SERVICE_PKG) },
            connection = blurConnection,
            workThreadHandler = mainThreadHandler,
            binderAsInterface = IBlurService.Stub::asInterface,
            onConnectionStateChanged = ::onConnectionStateChanged,
            onReconnect = ::onReconnect
        )
    }

    /**
     * Written only in updateConnectionState while dataLock is held.
     */
    @Volatile
    private var connected = false
    /**
     * Copied into each AddBlurDrawable when it is built; later changes reach the service only
     * through UpdateBlurFrequency.
     */
    @Volatile
    private var windowBlurFrequency = 2
    /**
     * Window-wide state that outlives individual drawables; it is sent with the first drawable and
     * replayed on connect.
     */
    private var windowBlurPaused = false
    private var windowBlurPreemptive = false
    /**
     * Runnables run once and are cleared the first time connected turns true.
     */
    private val connectedListener by lazy {
        mutableListOf<Runnable>()
    }

    /**
     * set or get the preemptive state of window blur, default is false
     */
    var isPreemptive: Boolean
        get() = windowBlurPreemptive
        set(preemptive) = synchronized(dataLock) {
            // Only an actual change sends a request, so repeated sets with the same value send
            // nothing.
            if (windowBlurPreemptive != preemptive) {
                Log.d(TAG, "[setPreemptive] $preemptive")
                windowBlurPreemptive = preemptive
                serviceConnector.sendRequest(SetBlurPreemptive(preemptive))
            }
        }

    /**
     * set or get the blur frequency, default is 2
     */
    var blurFrequency: Int
        get() = windowBlurFrequency
        set(value) = synchronized(dataLock) {
            if (windowBlurFrequency != value) {
                Log.d(TAG, "[setBlurFrequency] $windowBlurFrequency -> $value")
                windowBlurFrequency = value
                serviceConnector.sendRequest(UpdateBlurFrequency(value))
            }
        }

    /**
     * Touching serviceConnector here forces its lazy construction.
     */
    fun init() {
        Log.d(TAG, "[init]")
        serviceConnector.init()
    }

    /**
     * Add a blur drawable to the blur service.
     *
     * @param blurSurfaceControl blur surface of the drawable
     * @param drawableId         unique id of the drawable
     * @param blurParam          blur param of the drawable
     * @param exclusive          whether the drawable is blurred exclusively
     * @param listener           listener of the blur state
     * @param enableBlurShader   whether to enable the blur shader
     */
    fun addBlurDrawable(
        blurSurfaceControl: SurfaceControl,
        drawableId: Int,
        blurParam: BlurParam,
        exclusive: Boolean,
        listener: BlurStateListener,
        enableBlurShader: Boolean = false
    ) {
        // Assigned inside the lock but used after it, so the cached-image callback runs without
        // dataLock held.
        val drawableInfo: BlurDrawableInfo
        val bufferInfo: BlurBufferInfo?
        val cachedImage: BlurImage?
        synchronized(dataLock) {
            // Only for the first registered drawable: short-circuiting means getLayerName runs
            // only while the map is empty, and a layer named NotificationShade refreshes debug
            // logging and re-reads the blend type setting.
            if (blurDrawableInfoMap.size() == 0 && getLayerName(blurSurfaceControl) == "NotificationShade") {
                Log.updateDebug()
                sBlendTypeValue = context.getBlendType()
            }

            // The wrapper compares by content, so cache and count lookups match equal parameter
            // values even when they come from different arrays.
            val params = FloatArrayWrapper(blurParam.toFloatArray(enableBlurShader))
            // A duplicate id becomes a parameter update; the listener and surface passed in this
            // call are ignored, and no cached image is delivered.
            if (blurDrawableInfoMap.get(drawableId) != null) {
                Log.w(TAG, "[addBlurDrawable] try to add a duplicate drawable=$drawableId")
                updateDrawableParams(drawableId, params, exclusive)
                return
            }

            // Evaluated before the new entry is inserted, so only the first drawable carries the
            // pause and preemptive state to the service; while other drawables exist these flags
            // are not re-sent here.
            val needPause = !hasBlurDrawableLocked() && windowBlurPaused
            val needPreemptive = !hasBlurDrawableLocked() && windowBlurPreemptive
            drawableInfo = BlurDrawableInfo(drawableId, params, exclusive, listener, blurSurfaceControl)
            blurDrawableInfoMap[drawableId] = drawableInfo
            // Counting the params keeps their cached buffer alive until the last drawable using
            // them is gone.
            accumulateParameterCountLocked(drawableInfo.blurParams)
            if (needPause || needPreemptive) {
                // The add request comes first in the batch, followed by PauseBlur and then
                // SetBlurPreemptive when needed.
                serviceConnector.sendRequests(
                    buildList {
                        add(createAddDrawableRequest(drawableInfo))
                        if (needPause) {
                            add(PauseBlur)
                        }
                        if (needPreemptive) {
                            add(SetBlurPreemptive(true))
                        }
                    }
                )
            } else {
                serviceConnector.sendRequest(createAddDrawableRequest(drawableInfo))
            }

            // If another drawable with equal params already got a buffer, an image of it is
            // fetched so this drawable can show blur before the service answers; a null image
            // means nothing is delivered.
            bufferInfo = bufferInfoMap[params]
            cachedImage = bufferInfo?.buffer?.let(blurImageManager::getImage)
            Log.d(TAG, "[addBlurDrawable] $drawableId needPause=$needPause needPreemptive=$needPreemptive hasCache=${cachedImage != null}")
        }
        if (bufferInfo != null && cachedImage != null) {
            drawableInfo.notifyBlurComplete(cachedImage, bufferInfo.rotation, bufferInfo.scale)
        }
    }

    /**
     * Counts are moved before the new values are applied, because updateParamsCountMapLocked reads
     * the old params from drawableInfo; applying first would decrement the new key instead. An
     * unknown id or unchanged values send nothing.
     */
    fun updateDrawableParams(drawableId: Int, blurParams: FloatArrayWrapper, exclusive: Boolean, isSyncBinder: Boolean = false) {
        synchronized(dataLock) {
            val drawableInfo = blurDrawableInfoMap.get(drawableId)
            if (drawableInfo != null) {
                val updateRequest = UpdateDrawableParams(drawableId, blurParams, exclusive, isSyncBinder)
                if (updateRequest.hasUpdate(drawableInfo)) {
                    updateParamsCountMapLocked(drawableInfo, blurParams)
                    updateRequest.applyUpdateParams(drawableInfo)
                    serviceConnector.sendRequest(updateRequest)
                } else {
                    Log.w(TAG, "[updateDrawableParams] ignore same params for drawable=${drawableInfo.drawableId}")
                }
            } else {
                Log.w(TAG, "[updateBlurParams] try to update a non-existent drawable=$drawableId")
            }
        }
    }

    /**
     * Ask the blur service to update its capture from the given surface
     */
    fun updateCapture(surfaceControl: SurfaceControl) {
        synchronized(dataLock) {
            // The request is refused while window blur is paused or the surface is invalid, and
            // nothing is kept to retry later.
            if (windowBlurPaused || !surfaceControl.isValid) {
                Log.e(TAG, "[updateCapture] failed to update capture, paused=$windowBlurPaused")
                return
            }
            Log.d(TAG, "[updateCapture] surfaceControl=$surfaceControl")
            serviceConnector.sendRequest(UpdateCapture(surfaceControl))
        }
    }

    /**
     * Forwards the new surface; its validity is checked again only when the request is processed.
     */
    fun resumeBlurDrawable(drawableId: Int, surfaceControl: SurfaceControl) = synchronized(dataLock) {
        val drawableInfo = blurDrawableInfoMap.get(drawableId)
        if (drawableInfo != null) {
            Log.w(TAG, "[resumeBlurDrawable] drawable=$drawableId")
            serviceConnector.sendRequest(ResumeBlurDrawable(drawableId, surfaceControl))
        } else {
            Log.w(TAG, "[resumeBlurDrawable] try to update a non-existent drawable=$drawableId")
        }
    }

    fun pauseBlurDrawable(drawableId: Int) = synchronized(dataLock) {
        val drawableInfo = blurDrawableInfoMap.get(drawableId)
        if (drawableInfo != null) {
            Log.w(TAG, "[pauseBlurDrawable] drawable=$drawableId")
            serviceConnector.sendRequest(PauseBlurDrawable(drawableId))
        } else {
            Log.w(TAG, "[pauseBlurDrawable] try to update a non-existent drawable=$drawableId")
        }
    }

    /**
     * The local entry and its parameter reference are dropped before the request is sent, so later
     * callbacks for this id find no entry.
     */
    fun removeBlurDrawable(drawableId: Int) = synchronized(dataLock) {
        val drawableInfo = removeBlurDrawableInfo(drawableId)
        if (drawableInfo != null) {
            serviceConnector.sendRequest(RemoveBlurDrawable(drawableId))
        } else {
            Log.w(TAG, "[removeBlurDrawable] try to remove a non-existent drawable=$drawableId")
        }
    }

    /**
     * Pause window blur
     */
    fun pauseWindowBlur() = synchronized(dataLock) {
        // setWindowBlurPaused reports only real changes, so repeated pause or resume calls send
        // nothing; the flag is kept even with no drawables registered.
        if (setWindowBlurPaused(true)) {
            Log.d(TAG, "[pauseWindowBlur]")
            serviceConnector.sendRequest(PauseBlur)
        } else {
            Log.w(TAG, "[pauseBlur] blur already paused")
        }
    }

    /**
     * Resume window blur
     */
    fun resumeWindowBlur() = synchronized(dataLock) {
        if (setWindowBlurPaused(false)) {
            Log.d(TAG, "[resumeWindowBlur]")
            serviceConnector.sendRequest(ResumeBlur)
        } else {
            Log.w(TAG, "[resumeBlur] resume without pausing")
        }
    }

    /**
     * Synchronous round trip that does not take dataLock. One radius is needed per input buffer:
     * for example, 3 buffers with 2 radii, or no buffers at all, return an empty list without
     * contacting the service.
     */
    fun blurBuffers(inputBuffers: List<HardwareBuffer>, radius: FloatArray): List<HardwareBuffer> {
        if (inputBuffers.isEmpty()) {
            Log.e(TAG, "[blurBuffers] empty input buffers")
            return emptyList()
        }
        if (inputBuffers.size != radius.size) {
            Log.e(TAG, "[blurBuffers] missing blur radius param")
            return emptyList()
        }
        return serviceConnector.sendBlockingRequest(BlurBuffers(inputBuffers, radius))
    }

    /**
     * Caller must hold dataLock; a non-null result is treated as the removed entry, and its
     * parameter reference is released.
     */
    private fun removeBlurDrawableInfo(drawableId: Int) = blurDrawableInfoMap.removeReturnOldByOSDK(drawableId).also { info ->
        Log.d(TAG, "[removeBlurDrawableInfo] $drawableId exist=${info != null} remain=${blurDrawableInfoMap.size()}")
        if (info != null) {
            decrementParamCountInMapLocked(info)
        }
    }

    /**
     * A missing key (count 0) changes nothing; a count of 1 removes the key and closes the cached
     * buffer, and higher counts just drop by one.
     */
    private fun decrementParamCountInMapLocked(drawableInfo: BlurDrawableInfo) {
        val params = drawableInfo.blurParams
        val referenceCount = drawableParamsCountMap.getOrDefault(params, 0)
        if (referenceCount > 1) {
            // decrease reference count
            drawableParamsCountMap[params] = referenceCount - 1
        } else if (referenceCount == 1) {
            // referenceCount is 1, remove from map
            drawableParamsCountMap.remove(params)
            // Closed before removal, so the buffer is not left open once no map refers to it.
            bufferInfoMap[params]?.release()
            bufferInfoMap.remove(params)
        }
    }

    private fun accumulateParameterCountLocked(params: FloatArrayWrapper?) {
        if (params != null) {
            // Inserts 1 for a new key, otherwise adds 1 to the existing count.
            drawableParamsCountMap.merge(params, 1) { old, _ -> old + 1 }
        }
    }

    /**
     * Must be called with the old info before its params are overwritten.
     */
    private fun updateParamsCountMapLocked(oldDrawableInfo: BlurDrawableInfo, newParams: FloatArrayWrapper) {
        decrementParamCountInMapLocked(oldDrawableInfo)
        accumulateParameterCountLocked(newParams)
    }

    /**
     * On connect, pending requests are sent before the flag and runnables change; on disconnect,
     * resources are released before connected turns false.
     */
    private fun onConnectionStateChanged(isConnected: Boolean) {
        Log.d(TAG, "[onConnectionStateChanged] isConnected=$isConnected")
        if (isConnected) {
            sendPendingRequest()
        } else {
            releaseBlurResources()
        }
        updateConnectionState(isConnected)
    }

    /**
     * Reports whether any drawable is registered; the connector receives this as its onReconnect
     * answer.
     */
    private fun onReconnect(): Boolean {
        return synchronized(dataLock) {
            hasBlurDrawableLocked()
        }
    }

    /**
     * Rebuilds the full request list under the lock so no add or remove can interleave with the
     * replay.
     */
    private fun sendPendingRequest() {
        synchronized(dataLock) {
            val request = getPendingRequestsLocked()
            if (request.isNotEmpty()) {
                serviceConnector.sendRequests(request)
            }
        }
    }

    /**
     * Snapshots are taken under the lock, while callbacks and closes run outside it. Drawables
     * stay registered and parameter counts are untouched; only cached buffers are dropped.
     */
    private fun releaseBlurResources() {
        val drawableInfoList: List<BlurDrawableInfo>
        val bufferInfoList: List<BlurBufferInfo>
        synchronized(dataLock) {
            drawableInfoList = getBlurDrawablesLocked()
            bufferInfoList = bufferInfoMap.values.toList()
            bufferInfoMap.clear()
        }

        drawableInfoList.forEach {
            it.notifyResourceReleased()
        }

        bufferInfoList.forEach {
            it.release()
        }
    }

    /**
     * The one-shot runnables run while dataLock is held.
     */
    private fun updateConnectionState(isConnected: Boolean) = synchronized(dataLock) {
        if (connected != isConnected) {
            connected = isConnected

            if (connected) {
                connectedListener.forEach {
                    it.run()
                }
                connectedListener.clear()
            }
        }
    }

    /**
     * Replaces the entry only when a different buffer object arrives (identity check) and closes
     * the old one; if the same buffer comes again, the new info object is discarded. The log fires
     * only when a new key was added.
     */
    private fun updateBlurBuffer(blurParams: FloatArrayWrapper, buffer: BlurBufferInfo) {
        val oldSize = bufferInfoMap.size
        if (bufferInfoMap[blurParams]?.buffer !== buffer.buffer) {
            bufferInfoMap[blurParams]?.release()
            bufferInfoMap[blurParams] = buffer
        }
        if (oldSize != bufferInfoMap.size) {
            Log.d(TAG, "[updateBlurBuffer] update buffer count: ${bufferInfoMap.size}")
        }
    }

    /**
     * Ids with no registered drawable are skipped; if none remain, nobody owns the buffer and it
     * is closed. Otherwise the buffer is cached under the first drawable's params, and one image
     * per drawable is requested from that same buffer.
     */
    private fun onBlurReady(drawableIds: List<Int>, buffer: HardwareBuffer, rotation: Int, scale: Float) {
        val drawableList: List<BlurDrawableInfo>
        val bitmaps: List<BlurImage>
        synchronized(dataLock) {
            drawableList = getBlurDrawablesLocked(drawableIds)
            if (drawableList.isNotEmpty()) {
                // cache the new buffer for these params
                updateBlurBuffer(
                    drawableList.first().blurParams,
                    BlurBufferInfo(buffer, rotation, scale)
                )
                bitmaps = List(drawableList.size) {
                    blurImageManager.requireImage(buffer)
                }
            } else {
                bitmaps = emptyList()
            }
        }
        // close the buffer if no drawable uses it
        if (drawableList.isEmpty()) {
            buffer.closeSafely()
        } else {
            addDebugTrace(8L, "onBlurReady: drawableIds=${drawableList.map(BlurDrawableInfo::drawableId).joinToString(",")}") {
                drawableList.forEachIndexed { index: Int, blurDrawableInfo: BlurDrawableInfo ->
                    blurDrawableInfo.notifyBlurComplete(bitmaps[index], rotation, scale)
                }
            }
        }
    }

    /**
     * Groups and buffers are paired by index; getBlurReadyBuffers appends to both lists together,
     * so their sizes match.
     */
    private fun onBlurReady(drawableIdGroups: List<List<Int>>, buffers: List<HardwareBuffer>, rotation: Int, scale: Float) {
        buffers.forEachIndexed { index, hardwareBuffer ->
            onBlurReady(drawableIdGroups[index], hardwareBuffer, rotation, scale)
        }
    }

    /**
     * A size of 0 or less leaves both lists empty. Entries with no ids or a null or closed buffer
     * are skipped, and an open buffer among them is closed, so the outputs stay index-aligned.
     */
    private fun getBlurReadyBuffers(
        result: Bundle,
        drawableIds: MutableList<List<Int>>,
        hardwareBuffers: MutableList<HardwareBuffer>
    ) {
        val bufferSize = result.getBlurReadyBufferSize()
        if (bufferSize <= 0) {
            Log.e(TAG, "[onBlurReady] illegal buffer size $bufferSize")
            return
        }
        repeat(bufferSize) { index ->
            val ids = result.getBlurReadyDrawables(index)
            val buffer = result.getBlurReadyBuffer(index)
            if (ids.isEmpty() || buffer == null || buffer.isClosed) {
                Log.e(TAG, "[onBlurReady] illegal param drawables=$ids buffer=$buffer")
                if (buffer != null && !buffer.isClosed) {
                    buffer.close()
                }
            } else {
                drawableIds += ids
                hardwareBuffers += buffer
            }
        }
    }

    /**
     * Fallback rotation from shape: a 2400x1080 buffer gives 1 (Surface.ROTATION_90), a 1080x2400
     * buffer gives 0, and a closed buffer gives 0.
     */
    private fun getRotationByBuffer(hardwareBuffer: HardwareBuffer) =
        if (hardwareBuffer.isClosed) 0 else if (hardwareBuffer.width > hardwareBuffer.height) 1 else 0

    private fun hasBlurDrawableLocked() = blurDrawableInfoMap.size() > 0

    /**
     * Returns a copy, so callers can iterate after releasing the lock.
     */
    private fun getBlurDrawablesLocked(): List<BlurDrawableInfo> = if (blurDrawableInfoMap.size() == 0) {
        emptyList()
    } else {
        List(blurDrawableInfoMap.size()) { blurDrawableInfoMap.valueAt(it) }
    }

    private fun getBlurDrawablesLocked(drawableIds: List<Int>): List<BlurDrawableInfo> = if (blurDrawableInfoMap.size() == 0) {
        emptyList()
    } else {
        drawableIds.mapNotNull {
            blurDrawableInfoMap[it]
        }
    }

    /**
     * Screen size defaults to a fresh lookup; the replay path passes one shared value for all
     * drawables.
     */
    private fun createAddDrawableRequest(drawableInfo: BlurDrawableInfo, screenSize: Rect = getScreenSize()) = AddBlurDrawable(
        drawableId = drawableInfo.drawableId,
        frequency = windowBlurFrequency,
        screenSize = screenSize,
        blurParams = drawableInfo.blurParams,
        isExclusive = drawableInfo.isExclusive,
        blurSurface = drawableInfo.blurSurface
    )

    /**
     * Returns an empty Rect when the configuration has no window bounds.
     */
    private fun getScreenSize(): Rect {
        val screenSize = Rect()
        val configuration = Configuration(context.resources.configuration)
            .windowConfiguration?.bounds
        if (configuration != null) {
            screenSize.set(configuration)
        }
        return screenSize
    }

    /**
     * An empty registry yields no requests even when paused or preemptive; otherwise all adds come
     * first, then PauseBlur, then SetBlurPreemptive(true).
     */
    private fun getPendingRequestsLocked(): List<BlurRequest> {
        if (blurDrawableInfoMap.size() == 0) {
            return emptyList()
        }
        val pendingRequests = mutableListOf<BlurRequest>()
        val screenSize = getScreenSize()
        repeat(blurDrawableInfoMap.size()) { index ->
            pendingRequests += createAddDrawableRequest(blurDrawableInfoMap.valueAt(index), screenSize)
        }
        if (windowBlurPaused) {
            pendingRequests += PauseBlur
        }
        if (windowBlurPreemptive) {
            pendingRequests += SetBlurPreemptive(true)
        }
        return pendingRequests
    }

    /**
     * Returns true only when the flag actually changed; the caller holds dataLock.
     */
    private fun setWindowBlurPaused(paused: Boolean): Boolean {
        var needUpdate = false
        if (paused != windowBlurPaused) {
            windowBlurPaused = paused
            needUpdate = true
        }
        return needUpdate
    }

    /**
     * Expects the surface's string to contain ")" at index 13 or later; otherwise subSequence
     * throws.
     */
    private fun getLayerName(surfaceControl: SurfaceControl): String {
        val layerName = surfaceControl.toString()
        // the layer name starts after the first 13 characters and ends before ")"
        return layerName.subSequence(13, layerName.indexOf(")")).toString()
    }

    /**
     * Accepts the four Surface rotation constants, 0 through 3.
     */
    private fun isBufferRotationValid(rotation: Int): Boolean {
        return rotation >= ROTATION_0 && rotation <= ROTATION_270
    }

    /**
     * Runs inline on the main looper; otherwise it posts, at the head of the queue when
     * jumpToFront is set.
     */
    private fun runInMainThread(jumpToFront: Boolean = false, block: () -> Unit) {
        if (mainThreadHandler.looper === Looper.myLooper()) {
            block()
        } else if (jumpToFront) {
            mainThreadHandler.postAtFrontOfQueue { block() }
        } else {
            mainThreadHandler.post { block() }
        }
    }

    companion object {
        private const val TAG = "BlurDrawableManager"

        private const val BLUR_SERVICE_ACTION = "com.oplus.BlurService"
        private const val BLUR_SERVICE_PKG = "com.oplus.blur"

        private const val SYSTEMUI_PKG = "com.android.systemui"
        private val ENABLE_ASYNC_BINDER_UX_PKG_LIST = arrayListOf(SYSTEMUI_PKG)
        var sEnableAsyncBinderUx = false
        const val NON_DRAWABLE_ID = -1

        private const val KEY_SETTING_SYSTEM_BLEND_TYPE = "PostEffect_blend_switch_type"
        var sBlendTypeValue: Int = -1

        @Volatile
        private var sInstance: BlurDrawableManager? = null

        /**
         * Double-checked locking on the volatile sInstance. sEnableAsyncBinderUx is recomputed on
         * every call from the caller's package, but the blend type is re-read only when the first
         * check finds no instance.
         */
        fun getInstance(context: Context): BlurDrawableManager {
            sEnableAsyncBinderUx = context.enableAsyncBinderUx()
            return sInstance ?: synchronized(this) {
                sBlendTypeValue = context.getBlendType()
                sInstance ?: BlurDrawableManager(
                    context.applicationContext
                ).also {
                    sInstance = it
                }
            }
        }

        /**
         * Returns -1 when the system setting is absent.
         */
        fun Context.getBlendType(): Int {
            return Settings.System.getInt(contentResolver, KEY_SETTING_SYSTEM_BLEND_TYPE, -1)
        }

        private fun HardwareBuffer.closeSafely() {
            try {
                close()
            } catch (e: Exception) {
                Log.e(TAG, "[closeSafely] close hardware buffer failed", e)
            }
        }

        /**
         * True only when the application package is in ENABLE_ASYNC_BINDER_UX_PKG_LIST.
         */
        private fun Context.enableAsyncBinderUx() = applicationContext.packageName in ENABLE_ASYNC_BINDER_UX_PKG_LIST
    }

    /**
     * Params and the exclusive flag are mutable and change through applyUpdateParams under
     * dataLock; each notify method forwards the drawable id to the listener.
     */
    class BlurDrawableInfo(
        val drawableId: Int,
        var blurParams: FloatArrayWrapper,
        var isExclusive: Boolean,
        val listener: BlurStateListener,
        val blurSurface: SurfaceControl

    ) {
        fun notifyBlurComplete(bitmap: BlurImage, bitmapRotation: Int, bitmapScale: Float) {
            listener.onBlurComplete(drawableId, bitmap, bitmapRotation, bitmapScale)
        }

        fun notifyResourceReleased() {
            listener.onBlurReleased(drawableId)
        }

        fun notifyDrawableRemoved() {
            listener.onBlurRemoved(drawableId)
        }
    }

    /**
     * Owns its buffer; release closes it through closeSafely, which logs failures instead of
     * throwing.
     */
    class BlurBufferInfo(
        val buffer: HardwareBuffer,
        val rotation: Int,
        val scale: Float,
    ) {
        fun release() {
            buffer.closeSafely()
        }
    }

    /**
     * Window-wide requests use NON_DRAWABLE_ID in place of a real drawable id.
     */
    abstract class BlurRequest(
        val drawableId: Int,
    ) : ServiceConnector.Request<IBlurService, IBlurConnection>

    class AddBlurDrawable(
        drawableId: Int,
        val frequency: Int,
        val screenSize: Rect,
        val blurParams: FloatArrayWrapper,
        val isExclusive: Boolean,
        val blurSurface: SurfaceControl
    ) : BlurRequest(drawableId) {
        /**
         * An invalid surface at processing time drops the request silently; async binder UX is
         * switched on only around the binder call.
         */
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            if (!blurSurface.isValid) {
                Log.e(TAG, "[addBlurDrawable] drawable=$drawableId with invalid layer")
                return
            }
            UIFirstUtil.setAsyncBinderUx(true)
            blurService.addBlurDrawable(drawableId, frequency, screenSize, blurParams.array, isExclusive, blurSurface, connection)
            UIFirstUtil.setAsyncBinderUx(false)
        }
    }

    object ResumeBlur : BlurRequest(NON_DRAWABLE_ID) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.resumeBlur(connection)
        }
    }

    object PauseBlur : BlurRequest(NON_DRAWABLE_ID) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.pauseBlur(connection)
        }
    }

    class PauseBlurDrawable(drawableId: Int) : BlurRequest(drawableId) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.pauseBlurDrawable(connection, drawableId)
        }
    }

    class ResumeBlurDrawable(
        drawableId: Int,
        var surfaceControl: SurfaceControl
    ) : BlurRequest(drawableId) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            if (!surfaceControl.isValid) {
                Log.e(TAG, "[resumeBlurDrawable] drawable=$drawableId with invalid layer")
                return
            }
            UIFirstUtil.setAsyncBinderUx(true)
            blurService.resumeBlurDrawable(connection, drawableId, surfaceControl)
            UIFirstUtil.setAsyncBinderUx(false)
        }
    }

    class UpdateCapture(
        val surfaceControl: SurfaceControl
    ) : BlurRequest(NON_DRAWABLE_ID) {

        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.updateCapture(connection, surfaceControl)
        }
    }

    class SetBlurPreemptive(
        val isPreemptive: Boolean
    ) : BlurRequest(NON_DRAWABLE_ID) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            if (isPreemptive) {
                UIFirstUtil.setAsyncBinderUx(true)
            }
            blurService.setBlurPreemptive(connection, isPreemptive)
        }
    }

    class RemoveBlurDrawable(
        drawableId: Int
    ) : BlurRequest(drawableId) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.removeBlurDrawable(connection, drawableId)
        }
    }

    class UpdateDrawableParams(
        drawableId: Int,
        val blurParams: FloatArrayWrapper,
        val isExclusive: Boolean,
        val isSyncBinder: Boolean = false
    ) : BlurRequest(drawableId) {
        /**
         * Params are compared by content through FloatArrayWrapper.equals.
         */
        fun hasUpdate(drawableInfo: BlurDrawableInfo) =
            blurParams != drawableInfo.blurParams || isExclusive != drawableInfo.isExclusive

        // safe in sync block
        fun applyUpdateParams(drawableInfo: BlurDrawableInfo) {
            // An info object with a different id is left unchanged.
            if (drawableId == drawableInfo.drawableId) {
                drawableInfo.blurParams = blurParams
                drawableInfo.isExclusive = isExclusive
            }
        }

        /**
         * isSyncBinder selects setBlurParamsSync instead of setBlurParams.
         */
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            if (isSyncBinder) {
                blurService.setBlurParamsSync(connection, drawableId, blurParams.array, isExclusive)
            } else {
                blurService.setBlurParams(connection, drawableId, blurParams.array, isExclusive)
            }
        }
    }

    class UpdateBlurFrequency(
        val blurFrequency: Int
    ) : BlurRequest(NON_DRAWABLE_ID) {
        override fun process(blurService: IBlurService, connection: IBlurConnection) {
            blurService.setBlurFrequency(connection, blurFrequency)
        }
    }

    class BlurBuffers(
        private val buffers: List<HardwareBuffer>,
        private val radius: FloatArray
    ) : ServiceConnector.BlockingRequest<IBlurService, List<HardwareBuffer>> {
        override fun defaultValue(): List<HardwareBuffer> {
            return emptyList()
        }

        /**
         * A null bundle, or any result code other than 1, yields an empty list.
         */
        override fun process(blurService: IBlurService): List<HardwareBuffer> {
            val requestBundle = Bundle()
            requestBundle.putBlurBufferRequests(buffers, radius)
            val result = blurService.blurBuffers(requestBundle) ?: return emptyList()
            val resultCode = result.getBlurBufferResultCode()
            val inputBuffers = if (resultCode == 1) {
                val blurredBuffers = result.getBlurBuffers()
                Log.d(TAG, "[BlurBuffers.process] blur successfully, input ${buffers.size} output ${blurredBuffers.size}")
                blurredBuffers
            } else {
                Log.e(TAG, "[BlurBuffers.process] code $resultCode")
                emptyList()
            }
            return inputBuffers
        }
    }

    inner class BlurConnectionImpl : IBlurConnection.Stub() {
        /**
         * Counts results posted but not yet run. Example: the first result moves it from 0 to 1
         * and jumps the queue; a second arriving before that runs moves it from 1 to 2 and is
         * posted normally, keeping its order.
         */
        private val pendingBundleCounter = AtomicInteger()

        override fun onBlurReady(result: Bundle?) {
            result ?: return

            val drawableIds = mutableListOf<List<Int>>()
            val hardwareBuffers = mutableListOf<HardwareBuffer>()
            getBlurReadyBuffers(result, drawableIds, hardwareBuffers)
            if (hardwareBuffers.isEmpty()) {
                return
            }

            // An out-of-range rotation falls back to the shape of the first buffer.
            var rotation = result.getBlurReadyBufferRotation()
            if (!isBufferRotationValid(rotation)) {
                Log.e(TAG, "[onBlurReady] illegal rotation $rotation, get rotation by buffer")
                rotation = getRotationByBuffer(hardwareBuffers[0])
            }
            val scale = result.getBlurReadyBufferScale()
            runInMainThread(jumpToFront = pendingBundleCounter.incrementAndGet() == 1) {
                pendingBundleCounter.decrementAndGet()
                onBlurReady(drawableIds, hardwareBuffers, rotation, scale)
            }
        }

        /**
         * Null entries are skipped and the rest are cast to Int; removals happen under the lock,
         * and listeners are notified after it.
         */
        override fun onDrawableRemoved(drawableIds: MutableList<Any?>?) {
            drawableIds ?: return
            runInMainThread {
                synchronized(dataLock) {
                    drawableIds.mapNotNull {
                        it?.let { id -> removeBlurDrawableInfo(id as Int) }
                    }
                }.forEach {
                    it.notifyDrawableRemoved()
                }
            }
        }

        /**
         * The drawable stays registered but its parameter reference is dropped, closing the cached
         * buffer if it was the last user.
         */
        override fun onDrawableResourcesReleased(drawableIds: MutableList<Any?>?) {
            drawableIds ?: return
            runInMainThread {
                synchronized(dataLock) {
                    drawableIds.mapNotNull {
                        if (it == null) {
                            null
                        } else {
                            blurDrawableInfoMap.get(it as Int)?.also(::decrementParamCountInMapLocked)
                        }
                    }
                }.forEach {
                    it.notifyResourceReleased()
                }
            }
        }

        /**
         * Entries that are not Int are dropped; nothing happens without at least one id and a
         * buffer, and rotation comes from the buffer shape.
         */
        override fun onBlurComplete(drawableIds: MutableList<Any?>?, hardwareBuffer: HardwareBuffer?) {
            Log.w(TAG, "[onBlurComplete] calling from old version service")
            val validIds = drawableIds?.mapNotNull {
                it as? Int
            } ?: return
            if (validIds.isNotEmpty() && hardwareBuffer != null) {
                val rotation = getRotationByBuffer(hardwareBuffer)
                runInMainThread(jumpToFront = true) {
                    // buffers from the old version service use a fixed scale
                    onBlurReady(validIds, hardwareBuffer, rotation, 0.25f)
                }
            }
        }
    }

    /**
     * Gives FloatArray content equality and hashing so it can serve as a HashMap key; the array
     * must not be mutated while used as a key.
     */
    class FloatArrayWrapper(
        val array: FloatArray
    ) {
        override fun equals(other: Any?): Boolean {
            return other is FloatArrayWrapper && array.contentEquals(other.array)
        }

        override fun hashCode(): Int {
            return array.contentHashCode()
        }
    }
}
