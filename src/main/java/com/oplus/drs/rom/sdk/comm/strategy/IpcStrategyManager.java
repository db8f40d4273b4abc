/*
 * Coalesces upload triggers for cached records into delayed runs on one background HandlerThread,
 * and each run sends one batch of pending records over IPC. A run reads pending rows and keeps
 * those of a single appId. It packs them into a JSON array under a byte cap, marks them UPLOADING
 * and calls trackRaw; the callback maps per-record uuids back to row ids, deleting successes and
 * returning failures to PENDING. Shared atomic flags order the work: isScheduled limits queued
 * runs, isUploading admits one batch at a time until its callback or a 15-second watchdog clears
 * it, and isReleased stops new work after release. Server flow-control codes block an appId, and
 * IPC outcomes feed IpcFailoverManager's failure count.
 */
package com.oplus.drs.rom.sdk.comm.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.heytap.msp.okipc.exception.IPCServerExceptionType;
import com.oplus.drs.common.store.KvStore;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.rom.sdk.comm.ClientCallback;
import com.oplus.drs.rom.sdk.comm.DrsChannelManager;
import com.oplus.drs.rom.sdk.comm.DrsSdkCore;
import com.oplus.drs.rom.sdk.comm.cache.ClientDataCacheManager;
import com.oplus.drs.rom.sdk.comm.db.ClientDataEntity;
import com.oplus.drs.rom.sdk.comm.exception.ExceptionCollector;
import com.oplus.drs.rom.sdk.comm.ipc.IPCCallback;
import com.oplus.drs.rom.sdk.comm.ipc.IPCClientManager;
import com.oplus.drs.rom.sdk.comm.log.TrackLogger;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传策略管理器
 * <p>
 * 职责： 1. IPC上传调度管理 2. 触发时机控制（数据变化触发） 3. 上传频率控制（防抖机制） 4. 上传回调执行 5. 流控失败处理
 * <p>
 * 特性： - 采用数据变化触发，而非定时触发 - IPC上传频率由服务端通知控制（getIpcFreq），默认最快1次/秒 - 启动保护期：远端 DRS 模式下开机10分钟内暂不发送 -
 * 线程安全：应用HandlerThread确保线程安全
 */
public class IpcStrategyManager {
    private static final String TAG = "DRS_SDK_COMMON_UploadStrategyManager";

    // ===================== 配置与静态参数 =====================
    // IPC 最大大小（字节）：500 KB，仅用于日志输出
    private static final int MAX_IPC_SIZE = 500 * 1024; // 512000 bytes

    /**
     * IPC body 最大可拼装的字节数
     */
    private static final int MAX_IPC_BODY_BYTES = 300 * 1024; // 307200 bytes

    // 【配置】最轻量配置：仅保留一个控制项（默认最快1次/秒）
    // 注意：该值由 getIpcFreq() 异步更新；失败则维持默认值
    private volatile long ipcScheduleIntervalMs = 1000L;
    /**
     * Set only after getIpcFreq returns a usable value; while it stays false, every
     * scheduleIpcUpload call tries the fetch again.
     */
    private volatile boolean ipcFreqResolved = false;
    /**
     * Prevents overlapping getIpcFreq requests; it is cleared in every callback path and also when
     * the request call itself throws.
     */
    private final AtomicBoolean ipcFreqFetchInFlight = new AtomicBoolean(false);

    // 【启动保护】开机10分钟
    private static final long BOOT_PROTECTION_TIME = 10 * 60 * 1000L; // 10分钟

    /**
     * 【超时兜底】IPC单次调用的最大阻塞保护时间
     * 
     * 作用：防止一直收不到 onSuccess/onFail，导致上传流水线卡死。
     * 触发后会：重置上传状态并将本批数据重新标记为 PENDING 以便后续重试。
     */
    private static final long IPC_CALL_TIMEOUT_MS = 15 * 1000L; // 15秒

    // ===================== IPC 调度防抖相关 =====================
    // 默认 1 秒一次，可由 getIpcFreq() 返回值更新，最小 1 秒
    private static final long DEFAULT_IPC_SCHEDULE_INTERVAL_MS = 1000L;

    /**
     * True from the moment uploadRunnable is posted until that run returns, or until a callback or
     * timeout clears it; compareAndSet on it makes repeated triggers inside the delay collapse
     * into one queued run.
     */
    private final AtomicBoolean isScheduled = new AtomicBoolean(false);
    /**
     * True while one batch sits between markAsUploading and its IPC outcome; it outlives the
     * runnable, since it is cleared only in onSuccess, onFail, the timeout task or an early exit.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);

    /**
     * Set once by release and never reset; trigger, schedule, the upload run and the timeout task
     * all check it, so nothing new starts afterwards.
     */
    private final AtomicBoolean isReleased = new AtomicBoolean(false);

    /**
     * Incremented once per IPC call so a timeout task can tell whether the call it was created for
     * is still the latest one.
     */
    private final AtomicLong uploadToken = new AtomicLong(0);

    // ===================== 核心依赖注入项 =====================
    private final Context context;

    /**
     * May be null; it is the appId checked for flow control on trigger and the fallback for
     * records whose own appId is empty.
     */
    private final String appId;
    private final UploadConfig uploadConfig;
    /**
     * Source and sink of records: pending rows are read, marked UPLOADING, returned to PENDING or
     * deleted through it.
     */
    private final ClientDataCacheManager cacheManager;
    /**
     * Optional listener; every use is null-checked, and it receives a record count on success and
     * a status code on failure.
     */
    private final ClientCallback callback;
    private final ExceptionCollector exceptionCollector;

    private final TrackType trackType;
    /**
     * Holds which appIds are blocked after a 601/602 response; consulted on trigger and again
     * before each batch is sent.
     */
    private final FlowControlManager flowControlManager;

    // 线程相关
    private HandlerThread uploadThread;
    /**
     * Set in initUploadThread and nulled in release; every posting site checks it for null, so
     * posts after release do nothing.
     */
    private Handler uploadHandler;

    /**
     * 工作线程任务：
     * - 触发一次 IPC 上传流程（由调度/triggerUpload 入队）
     * - finally 中释放 schedule 标记（真正的“上传中”由 isUploading 控制）
     */
    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are logged and swallowed so the looper thread keeps running; the finally
            // clears isScheduled as soon as executeIpcUpload returns, which for a sent batch is
            // before its asynchronous IPC result arrives.
            try {
                executeIpcUpload();
            } catch (Exception e) {
                TrackLogger.e(TAG, "IPC upload exception", e);
            } finally {
                // 释放调度标记，允许下一次 trigger/schedule
                isScheduled.set(false);
            }
        }
    };

    // ===================== 构造方法 =====================
    public IpcStrategyManager(Context context, String appId,
            UploadConfig uploadConfig,
            ClientDataCacheManager cacheManager,
            ClientCallback callback,
            TrackType trackType) {
        // Context, uploadConfig and cacheManager are required and fail fast; appId and callback
        // may be null. The upload thread starts here, so uploadHandler exists before any trigger,
        // and the first ipcFreq fetch is attempted.
        if (context == null) {
            TrackLogger.e(TAG, "Context cannot be null");
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (uploadConfig == null) {
            TrackLogger.e(TAG, "UploadConfig cannot be null");
            throw new IllegalArgumentException("UploadConfig cannot be null");
        }
        if (cacheManager == null) {
            TrackLogger.e(TAG, "ClientDataCacheManager cannot be null");
            throw new IllegalArgumentException("ClientDataCacheManager cannot be null");
        }

        // The application context is kept rather than the caller's, so a shorter-lived component
        // is not held alive by this manager.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.uploadConfig = uploadConfig;
        this.cacheManager = cacheManager;
        this.callback = callback;

        // trackType 为空时默认 OBUS
        this.trackType = (trackType != null) ? trackType : TrackType.OBUS;

        this.exceptionCollector = ExceptionCollector.getInstance();
        this.flowControlManager = new FlowControlManager(this.context);

        // 初始化上传线程
        initUploadThread();
    }

    // ===================== 触发机制：数据变化触发 =====================
    /**
     * 【触发入口】
     * 数据写入缓存后调用，触发上传流程入队
     * <p>
     * ⚠️ 线程安全/时序：
     * - 真正的上传在 uploadThread 上执行（见 executeIpcUpload）
     */
    public void triggerUpload() {
        // 检查appId是否处于流控状态
        if (flowControlManager.isFlowControlActive(appId)) {
            // Flow control is checked before the CTA, release and pending-count checks, so a
            // blocked appId is refused without touching the cache.
            TrackLogger.w(TAG, "appId=%s is under flow control (triggered date: %s), " +
                    "skip upload until next day", appId, flowControlManager.getFlowControlDate(appId));
            return;
        }

        /**
         * 策略：
         * - OBUS + Remote IPC 模式：
         * 1) 未启用 force standalone：CTA 不允许 → 不上传（sdk 侧先把关）
         * 2) 已启用 force standalone：不检查 CTA，允许走 IPC
         */
        boolean shouldCheckCta = (trackType == TrackType.OBUS
                && DrsChannelManager.isConnectRemoteDrs()
                && !IpcFailoverManager.isForceStandaloneActive(context, trackType));

        // Only OBUS in remote-DRS mode without force standalone consults isEnableNetRequest; DCS,
        // a local channel or an active force-standalone window skip this gate.
        if (shouldCheckCta) {
            boolean allowed = DrsSdkCore.isEnableNetRequest();
            if (!allowed) {
                TrackLogger.w(TAG, "OBUS Remote IPC mode: CTA not allow, skip upload");
                return;
            }
        }

        if (isReleased.get()) {
            TrackLogger.w(TAG, "UploadStrategyManager already released, ignore trigger");
            return;
        }

        // An empty cache ends here so no run is queued for nothing; any non-zero count goes on to
        // scheduleIpcUpload, which still skips if a run is already queued.
        int pendingCount = cacheManager.getPendingCount();
        if (pendingCount == 0) {
            TrackLogger.d(TAG, "No pending data, skip trigger");
            return;
        }

        TrackLogger.d(TAG, "Upload triggered, pending count: %s, trackType: %s, shouldCheckCta: %s", pendingCount, trackType, shouldCheckCta);
        scheduleIpcUpload();
    }

    /**
     * 调度 IPC 上传（防抖/频控）
     * <p>
     * - 若处于开机保护期且远端 DRS 模式：延迟到保护时间到期后再调度
     * - 使用 ipcScheduleIntervalMs 作为最小调度间隔（默认 1000ms）
     */
    private void scheduleIpcUpload() {
        // Calls that arrive while a run is queued are dropped rather than re-posted, so bursts
        // coalesce: with the 1000 ms default, triggers at 0, 200 and 700 ms yield one run about
        // 1000 ms after the first.
        if (isReleased.get()) {
            return;
        }

        // 兜底：尝试刷新一次 ipcFreq（只在未成功获取时发起一次）
        refreshIpcScheduleIntervalFromIpc();
        // Boot protection applies only when connected to remote DRS; otherwise the normal interval
        // is used at once.
        boolean isConnectRemoteDrs = DrsChannelManager.isConnectRemoteDrs();
        // 【检查启动保护期】
        if (isConnectRemoteDrs && isInBootProtectionPeriod()) {
            // 计算保护期剩余时间
            long protectionRemaining = BOOT_PROTECTION_TIME - (System.currentTimeMillis() - getLastBootTimestampMs());
            // Example: a computed boot four minutes ago gives 600000 - 240000 = 360000 ms, so the
            // single run is posted 360 s later instead of after the usual interval.
            TrackLogger.i(TAG, "In boot protection period, schedule delayed by %s seconds. lastBootTime: %s",
                    protectionRemaining / 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getLastBootTimestampMs())));

            // This path shares the isScheduled flag with the normal one, so a protection-period
            // post also blocks further posts until that delayed run finishes.
            if (uploadHandler != null && isScheduled.compareAndSet(false, true)) {
                uploadHandler.postDelayed(uploadRunnable, protectionRemaining);
            }
            return;
        }

        if (uploadHandler != null && isScheduled.compareAndSet(false, true)) {
            // A non-positive interval falls back to the 1000 ms default; the refresh path only
            // ever stores values of at least 1000 ms.
            long delay = (ipcScheduleIntervalMs > 0) ? ipcScheduleIntervalMs : DEFAULT_IPC_SCHEDULE_INTERVAL_MS;
            uploadHandler.postDelayed(uploadRunnable, delay);
            TrackLogger.d(TAG, "IPC upload scheduled in %s ms", delay);
        } else {
            TrackLogger.d(TAG, "IPC upload already scheduled, skip");
        }

    }

    /**
     * SystemClock.uptimeMillis does not advance during deep sleep, so the result is wall-clock now
     * minus non-sleeping time since boot, and it moves with any change to the wall clock.
     */
    private long getLastBootTimestampMs() {
        try {
            // 计算公式：当前时间 - 运行时长 = 上次开机时间
            return System.currentTimeMillis() - SystemClock.uptimeMillis();
        } catch (Exception e) {
            TrackLogger.e(TAG, "Failed to compute last boot timestamp", e);
            return 0L;
        }
    }

    private boolean isInBootProtectionPeriod() {
        long lastBootTime = getLastBootTimestampMs();
        // A non-positive value, from the catch branch or a wall clock earlier than the uptime,
        // disables protection instead of delaying uploads.
        if (lastBootTime <= 0)
            return false;

        long timeSinceBoot = System.currentTimeMillis() - lastBootTime;
        // The comparison is strict, so protection ends at exactly 600000 ms after the computed
        // boot time.
        boolean isProtected = timeSinceBoot < BOOT_PROTECTION_TIME;

        if (isProtected) {
            long remainingTime = (BOOT_PROTECTION_TIME - timeSinceBoot) / 1000;
            TrackLogger.d(TAG, "Still in boot protection period, remaining: %s seconds", remainingTime);
        }
        return isProtected;
    }

    // ===================== 核心：IPC 批量上传（分批 drain） =====================
    /**
     * IPC 实际上传执行点
     * <p>
     * 核心逻辑：
     * - 从缓存读取 PENDING 数据（分批 drain）
     * - 序列化为 JSON 数组，组装为 IPC 批量上传请求
     * - 上传成功 → 删除缓存
     * - 上传失败 → 标记回 PENDING，触发回退逻辑
     * <p>
     * IPC 协议说明：
     * - 由于 IPC 上传不再绑定 appId，批量内事件可能来自不同 appId
     * - 本方法每次只发送同一个 appId 的数据，其余留待下一轮
     */
    private void executeIpcUpload() {
        // Runs only on uploadThread through uploadRunnable. Two DCS force-old-channel gates come
        // first, then isUploading admits one batch; every early return after that point clears
        // isUploading itself, while a sent batch leaves it set for the callback or the watchdog.
        if (isReleased.get()) {
            return;
        }

        // DCS 强制旧通道窗口：跳过 IPC
        if (trackType == TrackType.DCS && IpcFailoverManager.isForceDcsOldChannelActive(context)) {
            TrackLogger.w(TAG, "DCS force old channel active, skip IPC upload");

            // 兜底：窗口即将到期时，补发一次 IPC 重试
            if (uploadHandler != null) {
                // Example: 30000 ms left in the window posts a retry at 31000 ms, just after it
                // ends; windows with 60 s or more left, or already over, post nothing and wait for
                // a later trigger.
                long remain = getRemainingForceWindowMs();
                if (remain > 0 && remain < 60 * 1000L) {
                    // This post bypasses isScheduled, so it can coexist with a run queued by
                    // scheduleIpcUpload; both run in turn on the same thread, and the isUploading
                    // check keeps them from sending at once.
                    uploadHandler.postDelayed(uploadRunnable, remain + 1000);
                    TrackLogger.i(TAG, "Schedule IPC retry in %s ms (near window end)", remain + 1000);
                }
            }
            return;
        }

        // 非阻塞互斥：保证同一时间只有一个线程执行上传流水线
        if (!isUploading.compareAndSet(false, true)) {
            TrackLogger.d(TAG, "IPC upload already in progress, skip");
            return;
        }

        List<Long> uploadingIds = null;
        try {
            // DCS 用户选择：强制走旧通道（OBUS）时，不允许新 SDK 走 IPC

            // 获取实际的追踪类型（支持动态修改）
            TrackType currentTrackType = this.trackType;
            // When present, the app config's track type replaces the constructor value for this
            // gate only; any error while reading it keeps the constructor value, and later
            // failover calls still use the field.
            try {
                if (DrsSdkCore.getAppConfig() != null && DrsSdkCore.getAppConfig().getTrackType() != null) {
                    currentTrackType = DrsSdkCore.getAppConfig().getTrackType();
                }
            } catch (Throwable ignored) {
            }

            // Unlike the first gate, the retry here is posted at remaining + 1000 ms for any
            // positive remaining time, however long.
            if (currentTrackType == TrackType.DCS && DrsChannelManager.isForceDcsOldChannelActive()) {
                long remaining = DrsChannelManager.getForceDcsOldRemainingMs();
                TrackLogger.e(TAG, "DCS forced-old-channel active, skip IPC upload. remainingMs=%s", remaining);
                isUploading.set(false);

                long nextDelay = remaining;
                if (nextDelay > 0 && uploadHandler != null && !isReleased.get()) {
                    uploadHandler.postDelayed(uploadRunnable, nextDelay + 1000);
                }
                return;
            }


            // 计算当前Pending数量（用于日志/剩余数量估算）
            int pendingCnt;
            // Counted before the read and across all appIds, so remainingApprox below is an
            // estimate that can include rows of other appIds or rows skipped for size.
            pendingCnt = cacheManager.getPendingCount();

            // 读取一批待上传数据（交由 buildIpcBatchByBodySize 精确控制最终 body 大小）
            int limit = (uploadConfig != null) ? uploadConfig.getBatchSize() : 100;
            // uploadConfig was checked non-null in the constructor, so the read limit comes from
            // getBatchSize; the byte cap is applied afterwards.
            List<ClientDataEntity> pending = (cacheManager.readPendingData(limit));

            if (pending == null || pending.isEmpty()) {
                TrackLogger.d(TAG, "No pending data to upload");
                isUploading.set(false);
                return;
            }

            // =========================
            // 按 appId 筛选上传（IPC 不再绑定 appId）
            // =========================
            final String targetAppId = chooseBatchAppId(pending, appId);
            // The first record with a non-empty appId decides the target; if that appId is
            // blocked, the run ends with rows untouched and no reschedule, so progress waits for
            // the next trigger.
            if (flowControlManager.isFlowControlActive(targetAppId)) {
                TrackLogger.w(TAG, "appId=%s is under flow control, skip upload until next day", targetAppId);
                isUploading.set(false);
                return;
            }
            // Example: manager appId A and pending appIds [B, empty, A, B] give target B; the
            // empty one counts as A and is left out, so the first and fourth rows remain.
            List<ClientDataEntity> groupEntities = filterByAppId(pending, targetAppId, appId);

            // 构建一个裁剪后的最终"要发送"的批：
            // - body <= 300KB（纯 data 拼装，不计入 uuid）
            final Batch batch = buildIpcBatchByBodySize(groupEntities, MAX_IPC_BODY_BYTES);
            // Rows with no data, or too large on their own, are absent from fixed, so in this run
            // they are neither marked nor sent.
            final List<ClientDataEntity> fixed = batch.entities; // 被发送(或尝试发送)的数据
            final byte[] trackBodyBytes = batch.bodyBytes;
            final Map<String, Long> uuidToIdMap = batch.uuidToIdMap;

            // Reached when every candidate was empty or alone exceeded the 300 KB cap; those rows
            // keep their current state.
            if (fixed.isEmpty()) {
                TrackLogger.w(TAG, "No data fits in IPC body limit, skip");
                isUploading.set(false);
                return;
            }

            // remainingApprox 基于“真实将发送条数”估算
            final int remainingApprox = Math.max(0, pendingCnt - fixed.size());

            // Example: 250 pending before and 80 sent give remainingApprox 170, which makes
            // onSuccess schedule another round unless flow control was hit.
            TrackLogger.i(TAG, "Sending %s records, ipcBodyBytes=%s (limit=%s), pendingBefore=%s, remaining(approx)=%s, targetAppId=%s",
                    fixed.size(), (trackBodyBytes == null ? 0 : trackBodyBytes.length), MAX_IPC_BODY_BYTES, pendingCnt, remainingApprox, targetAppId);

            // 失败/回退使用的 ID 列表
            final List<Long> ids = new ArrayList<>();
            // Null entries are skipped here too; these ids are the full set that the callbacks
            // later settle.
            for (ClientDataEntity e : fixed) {
                if (e != null)
                    ids.add(e.getId());
            }
            if (ids.isEmpty()) {
                TrackLogger.e(TAG, "No valid IDs");
                isUploading.set(false);
                return;
            }

            // 乐观状态：先打 UPLOADING 标记，防止重复上传
            cacheManager.markAsUploading(ids);
            // Kept so the outer catch can return these rows to PENDING if anything after
            // markAsUploading throws before the callback takes over.
            uploadingIds = ids;

            // ====== Timeout watchdog（超时兜底） ======
            final long token = uploadToken.incrementAndGet();
            // 当 IPC 一直无回调时，在超时后释放 UPLOADING 状态
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Example: a call with token 5 hangs; 15 s later this runs, finds isUploading
                    // true and the token still 5, and requeues the rows. If a later call had
                    // already raised the token to 6, this stale task does nothing.
                    if (isReleased.get())
                        return;
                    // 仅当仍在上传中且 token 未变化时才判定为“同一次调用超时”
                    if (!isUploading.get())
                        return;
                    if (uploadToken.get() != token)
                        return;

                    TrackLogger.e(TAG, "IPC call timeout, force release and retry. token=%s, ids=%s, bodyBytes=%s",
                            token, ids.size(), (trackBodyBytes == null ? 0 : trackBodyBytes.length));

                    try {
                        // 回到待上传，交给下一次 trigger/schedule 重试
                        cacheManager.markAsPending(ids);

                        // 记录一次 IPC 失败
                        IpcFailoverManager.onIpcCallFailed(IpcStrategyManager.this.context,
                                IpcStrategyManager.this.trackType,
                                "IPC call timeout");

                    } catch (Throwable ignored) {
                    }

                    // Releases the pipeline before rescheduling; clearing isScheduled first lets
                    // the compareAndSet in scheduleIpcUpload succeed, so a retry run is posted
                    // after the usual interval.
                    isUploading.set(false);
                    // 兜底：立即再调度一次，确保即使服务端不回调也会继续推进
                    isScheduled.compareAndSet(true, false);
                    scheduleIpcUpload();
                }
            };

            // uploadHandler != null 时才调度兜底任务
            if (uploadHandler != null) {
                // Posted before trackRaw so the watchdog exists even if a callback arrives at
                // once; both callbacks remove it first thing.
                uploadHandler.postDelayed(timeoutTask, IPC_CALL_TIMEOUT_MS);
            }

            // 调用 IPC 接口上报埋点数据
            IPCClientManager.getInstance().trackRaw(
                    trackBodyBytes,
                    new IPCCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // 取消超时兜底
                            if (uploadHandler != null) {
                                uploadHandler.removeCallbacks(timeoutTask);
                            }

                            // 是否触发流控
                            boolean flowControlTriggered = false;

                            try {
                                // -------------------------------
                                // 解析统计结果（id 为埋点 data 顶层 uuid）
                                // {
                                // "success": [{"id": "uuid1"}, {"id": "uuid2"}],
                                // "fails": [
                                // {"id": "uuid3", "code": 601, "msg": "xxx"}
                                // ]
                                // }
                                // -------------------------------
                                if (result != null && !result.isEmpty()) {
                                    TrackLogger.i(TAG, "on ipc success, %s", result);
                                    // A result that is not a JSON object throws into the catch
                                    // below, which treats the whole batch as delivered.
                                    JSONObject root = new JSONObject(result);

                                    JSONArray successArr = root.optJSONArray("success");
                                    JSONArray failArr = root.optJSONArray("fails");

                                    // Step 1: 拆分数据 - 将业务唯一标识映射到数据库标识
                                    // ----------------------------

                                    // successIds 用于移除所有成功上报的数据
                                    List<Long> successIds = new ArrayList<>();

                                    // failedIdsByCode：按错误码分类存储失败的数据，用于后续流控处理
                                    Map<Integer, List<Long>> failedIdsByCode = new HashMap<>();

                                    TrackLogger.i(TAG, "map: %s", uuidToIdMap);
                                    // success -> id（业务id）集合
                                    if (successArr != null) {
                                        for (int i = 0; i < successArr.length(); i++) {
                                            JSONObject successObj = successArr.optJSONObject(i);
                                            if (successObj == null)
                                                continue;
                                            // Entries with no id, or with a uuid absent from this
                                            // batch's map, are ignored; rows they would have
                                            // matched then fall into totals as missing.
                                            String uuid = successObj.optString("id", null);
                                            if (uuid == null || uuid.isEmpty())
                                                continue;
                                            // 【关键】从 uuid 映射回数据库的唯一标识 id
                                            Long dbId = uuidToIdMap.get(uuid);
                                            if (dbId == null) {
                                                continue;
                                            }
                                            successIds.add(dbId);
                                        }
                                    }

                                    TrackLogger.i(TAG, "successArr: %s", successArr);

                                    TrackLogger.i(TAG, "successIds: %s", successIds);

                                    // fails -> 按 code 分组 id（业务id）集合
                                    if (failArr != null) {
                                        for (int i = 0; i < failArr.length(); i++) {
                                            JSONObject failObj = failArr.optJSONObject(i);
                                            if (failObj == null)
                                                continue;
                                            String uuid = failObj.optString("id", null);
                                            // A fail entry with no code counts as 3, the same code
                                            // used below for rows that get no result at all.
                                            int code = failObj.optInt("code", 3);
                                            failObj.optString("msg", "");
                                            if (uuid == null || uuid.isEmpty())
                                                continue;
                                            // 同样进行 uuid -> db id 映射
                                            Long dbId = uuidToIdMap.get(uuid);
                                            if (dbId == null)
                                                continue;
                                            // Groups row ids by failure code so each code is
                                            // handled and reported once per response.
                                            List<Long> list = failedIdsByCode.get(code);
                                            if (list == null) {
                                                list = new ArrayList<>();
                                                failedIdsByCode.put(code, list);
                                            }
                                            list.add(dbId);
                                        }
                                    }

                                    TrackLogger.i(TAG, "fail groups: %s", failedIdsByCode);

                                    // totals -> 未返回结果的 id
                                    List<Long> totals = new ArrayList<>(ids);
                                    // Example: ids [10, 11, 12], success maps to 10 and fails give
                                    // code 601 for 11, so totals is [12]. Row 10 is deleted, 11
                                    // returns to PENDING and blocks the appId, 12 is reported with
                                    // code 3, and flow control then stops further scheduling.
                                    totals.removeAll(successIds);
                                    for (List<Long> l : failedIdsByCode.values()) {
                                        totals.removeAll(l);
                                    }

                                    TrackLogger.i(TAG, "totals: %s", totals);

                                    // Step 2: 处理成功项 - 从本地数据库删除
                                    TrackLogger.i(TAG, "remainingIds: %s", totals);

                                    // Only rows the server confirmed are deleted;
                                    // handleUploadSuccess reports the count of confirmed rows, not
                                    // the batch size.
                                    if (!successIds.isEmpty()) {
                                        handleUploadSuccess(successIds, successIds.size());
                                    }

                                    // Step 4: 处理失败项 - 按错误码分类处理
                                    // 根据不同的错误码有不同的处理策略
                                    boolean hasFail = false;
                                    for (Map.Entry<Integer, List<Long>> entry : failedIdsByCode.entrySet()) {
                                        int code = entry.getKey();
                                        List<Long> failIds = entry.getValue();
                                        if (failIds == null || failIds.isEmpty())
                                            continue;

                                        // 检查是否是服务端流控状态码（601/602）
                                        // 这两个错误码表示当前 appId 被流控，应该停止调度
                                        if (isServerFlowControlCode(code)) {
                                            // 601/602 rows go back to PENDING without a failure
                                            // callback, and the appId that was sent is blocked;
                                            // flowControlTriggered then suppresses the next-round
                                            // schedule below.
                                            flowControlTriggered = true;

                                            // 流控数据保留 PENDING，下次任意点位重试（但必须遵守 appId 流控阻断）
                                            cacheManager.markAsPending(failIds);

                                            // 标记流控状态，阻止该 appId 上传直到第二天
                                            flowControlManager.markFlowControlTriggered(targetAppId);

                                            TrackLogger.w(TAG, "IPC flow-control blocked: code=%s, count=%s, keep pending, " +
                                                    "appId=%s blocked until next day", code, failIds.size(), targetAppId);
                                            continue;
                                        }

                                        // 其它错误码：保留 PENDING 并回调错误码
                                        String errMsg = "IPC track partial failed, code=" + code;

                                        // Each other code gives one callback with that code for
                                        // its group, so a mixed response can notify the callback
                                        // several times.
                                        handleUploadFailure(failIds, failIds.size(), code, errMsg);
                                        hasFail = true;
                                    }

                                    // Step 5: 处理未返回的条目（认为失败，code=3）
                                    // 有些情况下服务端可能不返回某些条目的结果，
                                    // 为了数据完整性，将这些未返回的条目也计为失败
                                    if (!totals.isEmpty()) {
                                        // Rows with no entry in either array are returned to
                                        // PENDING and reported as one more failure group with code
                                        // 3.
                                        handleUploadFailure(
                                                totals,
                                                totals.size(),
                                                3,
                                                "IPC track result missing for some ids");

                                        // Failover counting comes next: a response with no fails
                                        // and nothing missing resets the count, while one whose
                                        // only fails are 601/602 with nothing missing leaves
                                        // hasFail false and changes neither count.
                                        hasFail = true;
                                    }

                                    // Step 6: 检查是否有部分失败
                                    // 如果是部分失败（fails 非空或有遗漏），记录 IPC 故障
                                    if ((failArr == null || failArr.length() == 0) && totals.isEmpty()) {
                                        // 全量成功：复位 IPC 异常次数（容灾逻辑复位当前 trackType 异常次数）
                                        IpcFailoverManager.onIpcCallSuccess(IpcStrategyManager.this.trackType);
                                    } else if (hasFail) {
                                        // 部分失败：记录一次 IPC 失败（计数累积）
                                        recordIpcFailure("IPC track partial failure");
                                    }

                                } else {
                                    /*
                                     * 【旧版本兼容】
                                     * 若 IPC 返回空结果，视为全成功。
                                     */
                                    handleUploadSuccess(ids, fixed.size());
                                    // 全量成功：复位 IPC 异常次数
                                    IpcFailoverManager.onIpcCallSuccess(IpcStrategyManager.this.trackType);
                                }

                            } catch (Exception e) {
                                // On a parse error every sent row is treated as delivered: all ids
                                // are deleted and the failover count reset, even if part of the
                                // result had already been applied above.
                                TrackLogger.e(TAG, "Parse IPC track result failed, fallback to SUCCESS. raw=%s", e, result);
                                // 解析失败：视为成功，并复位计数
                                handleUploadSuccess(ids, fixed.size());
                                // 全量成功：复位 IPC 异常次数
                                IpcFailoverManager.onIpcCallSuccess(IpcStrategyManager.this.trackType);
                            }

                            // 无论成功还是否，都释放调度标记，允许下一轮
                            isScheduled.compareAndSet(true, false);

                            // 如果未触发流控且数据还有剩余，继续调度下一轮
                            if (!flowControlTriggered && remainingApprox > 0) {
                                // Follow-up rounds are scheduled only here and in onFail; a
                                // flow-control hit or an estimated remainder of zero ends the
                                // chain until the next triggerUpload.
                                TrackLogger.i(TAG, "Still has %s records remaining, schedule next IPC", remainingApprox);
                                scheduleIpcUpload();
                            } else if (flowControlTriggered) {
                                // isUploading is cleared after scheduling, but the next run is
                                // delayed by at least the interval, so it normally finds the flag
                                // already cleared.
                                TrackLogger.w(TAG, "Flow control triggered, stop scheduling IPC " +
                                        "until next day for appId=%s", targetAppId);
                            }

                            // 释放上传中标记
                            isUploading.set(false);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Throwable t) {
                            // 取消超时兜底
                            if (uploadHandler != null) {
                                uploadHandler.removeCallbacks(timeoutTask);
                            }

                            // The whole batch returns to PENDING with the server's code passed
                            // through unchanged, the failover count rises once, and a new round is
                            // scheduled whatever the remaining count.
                            TrackLogger.e(TAG,
                                    "IPC track failed, code=%s, msg=%s", t, errorCode, errorMsg);

                            // IPC 失败：数据回到待上传（不删除）
                            int maped = mapIpcErrorCode(errorCode);
                            handleUploadFailure(
                                    ids,
                                    fixed.size(),
                                    maped,
                                    "IPC track failed: code=" + errorCode + ", msg=" + errorMsg);

                            // IPC 失败：记录一次 IPC 失败
                            recordIpcFailure("IPC track failed: code=" + errorCode + ", msg=" + errorMsg);

                            // 释放调度标记，允许重试
                            isScheduled.compareAndSet(true, false);

                            // 失败后继续调度下一轮
                            TrackLogger.i(TAG, "schedule next ipc try due to last ipc failed.");
                            scheduleIpcUpload();

                            // 释放上传中标记
                            isUploading.set(false);
                        }
                    }
            );
        } catch (Exception e) {
            // Covers failures between the read and the hand-off to trackRaw: rows already marked
            // UPLOADING go back to PENDING, both flags are released and the callback gets code 3;
            // no new round is scheduled here.
            TrackLogger.e(TAG, "IPC upload exception", e);

            // 强制释放状态，允许后续重试
            try {
                if (uploadingIds != null) {
                    cacheManager.markAsPending(uploadingIds);
                }
                isUploading.set(false);
                isScheduled.compareAndSet(true, false);
            } catch (Throwable ignored) {
            }

            if (callback != null) {
                callback.onUploadFailed(3, "IPC upload exception: " + e.getMessage());
            }
        }
    }

    /**
     * Linear scan of the enum; returns the first constant whose status code equals code, or null
     * when none matches.
     */
    private IPCServerExceptionType resolveServerExceptionType(int code) {
        // 直接用 code 匹配服务端异常枚举
        for (IPCServerExceptionType t : IPCServerExceptionType.values()) {
            if (t.getStatusCode() == code) {
                return t;
            }
        }
        return null;
    }

    // IPC 错误码到内部统一码的映射（当前原样返回）
    private int mapIpcErrorCode(int raw) {
        return raw;
    }

    /**
     * Uses the constructor trackType, not the app-config value read in executeIpcUpload.
     */
    private void recordIpcFailure(String reason) {
        IpcFailoverManager.onIpcCallFailed(context, trackType, reason);
    }

    // ===================== 成功/失败回调处理 =====================
    /**
     * IPC 上传成功：
     * - 先删除本地缓存（只删当前 element）
     * - 再触发业务回调，通知 UI / 上层逻辑
     */
    private void handleUploadSuccess(List<Long> ids, int dataCount) {
        // Null or empty ids end here without touching the cache or the callback.
        if (ids == null || ids.isEmpty()) {
            TrackLogger.e(TAG, "handleUploadSuccess: IDs list is null or empty");
            return;
        }

        // 核心：删除已上传的数据
        int deletedCount = cacheManager.deleteUploadedData(ids);

        // The callback fires only when at least one row was deleted, and it reports dataCount
        // rather than deletedCount, so the two differ when some rows were already gone.
        if (deletedCount > 0) {
            if (callback != null) {
                callback.onUploadSuccess(dataCount);
            }
        }

        TrackLogger.i(TAG, "IPC upload successful, deleted %s records", deletedCount);
    }

    /**
     * IPC 上传失败：
     * - 标记为 PENDING（回到待上传，等待下次重试）
     * - 回调错误码给上层
     */
    private void handleUploadFailure(List<Long> ids, int dataCount, int statusCode, String message) {
        // 核心：重置数据状态为PENDING，不删除数据
        cacheManager.markAsPending(ids);

        // Unlike the success path, the failure callback fires even for an empty ids list, and
        // markAsPending receives the list as given.
        if (callback != null) {
            callback.onUploadFailed(statusCode, message);
        }

        TrackLogger.w(TAG, "IPC upload failed: %s, count=%s (kept pending, no delete)", message, dataCount);
    }

    /**
     * 是否是服务端流控（601/602）。
     */
    private boolean isServerFlowControlCode(int code) {
        // Only these two codes count as flow control; every other fail code goes through
        // handleUploadFailure.
        return code == 601 || code == 602;
    }

    /**
     * 按 body 大小拼装（不包含 uuid），用于控制单次 IPC Track 包大小不超过上限。
     */
    public static final class Batch {
        /**
         * Rows chosen in order, the exact UTF-8 body that is sent, and the uuid to row-id map used
         * to read the result; bodyBytes is null when entities is empty.
         */
        final List<ClientDataEntity> entities;
        final byte[] bodyBytes;
        final Map<String, Long> uuidToIdMap;

        public Batch(List<ClientDataEntity> entities, byte[] bodyBytes, Map<String, Long> uuidToIdMap) {
            this.entities = entities;
            this.bodyBytes = bodyBytes;
            this.uuidToIdMap = uuidToIdMap;
        }
    }

    private Batch buildIpcBatchByBodySize(List<ClientDataEntity> pending, int maxBodyBytes) {
        // Greedy fill in list order. Example with the 307200 cap: rows of 1000 and 500 bytes give
        // 2 + 1000 = 1002, then 1002 + 501 = 1503 with the comma. The first row that would
        // overflow a non-empty batch stops the loop, so smaller rows after it wait for a later
        // run.
        List<ClientDataEntity> selected = new ArrayList<>();
        // Counts the brackets; '[' ',' ']' are one UTF-8 byte each, so the final body length
        // equals this running total.
        int bodyBytes = 2; // []
        Map<String, Long> uuidMap = new HashMap<>();

        for (ClientDataEntity entity : pending) {
            if (entity == null)
                continue;

            String data = entity.getData();
            if (data == null || data.isEmpty())
                continue;

            int contentBytes = data.getBytes(StandardCharsets.UTF_8).length;
            int addBytes = contentBytes + (selected.isEmpty() ? 0 : 1); // comma

            if (!selected.isEmpty() && bodyBytes + addBytes > maxBodyBytes)
                break;
            // A row larger than 307198 bytes on its own is skipped and the loop goes on, so it
            // cannot hold back the rows behind it; it stays unsent.
            if (selected.isEmpty() && bodyBytes + addBytes > maxBodyBytes) {
                TrackLogger.w(TAG, "single event too large for ipc body, skip. id=%s, bytes=%s, limit=%s", entity.getId(), contentBytes, maxBodyBytes);
                continue;
            }

            selected.add(entity);
            bodyBytes += addBytes;

            // 映射 uuid -> dbId（用于解析 success/fails）
            String uuid = extractTopLevelUuid(data);
            // Rows without a top-level uuid are still sent, but no result entry maps back to them,
            // so after a non-empty result that parses they land in the missing group and return to
            // PENDING.
            if (uuid == null || uuid.isEmpty()) {
                TrackLogger.w(TAG, "skip uuid mapping: top-level uuid missing, dbId=%s", entity.getId());
            } else {
                // On a duplicate uuid the later row takes the map entry, so the earlier row can
                // only be reported as missing.
                Long old = uuidMap.put(uuid, entity.getId());
                if (old != null && old.longValue() != entity.getId()) {
                    TrackLogger.w(TAG, "duplicate top-level uuid detected, uuid=%s, oldDbId=%s, newDbId=%s", uuid, old, entity.getId());
                }
            }
        }

        if (selected.isEmpty()) {
            return new Batch(selected, null, uuidMap);
        }

        StringBuilder sb = new StringBuilder(bodyBytes + 16);
        sb.append('[');
        for (int i = 0; i < selected.size(); i++) {
            if (i > 0)
                sb.append(',');
            sb.append(selected.get(i).getData());
        }
        sb.append(']');

        byte[] trackBody = sb.toString().getBytes(StandardCharsets.UTF_8);
        return new Batch(selected, trackBody, uuidMap);
    }

    private static String extractTopLevelUuid(String data) {
        // Parses the whole record as a JSON object; input that is not an object, or a missing or
        // empty uuid, yields null.
        if (TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject obj = new JSONObject(data);
            String uuid = obj.optString("uuid", null);
            return TextUtils.isEmpty(uuid) ? null : uuid;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String chooseBatchAppId(List<ClientDataEntity> pending, String fallback) {
        // Scans in list order for the first non-empty appId; an empty list or one with no appId
        // returns the fallback, which may itself be null.
        if (pending == null || pending.isEmpty()) {
            return fallback;
        }
        for (ClientDataEntity e : pending) {
            if (e == null)
                continue;
            String appId = e.getAppId();
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            }
        }
        return fallback;
    }

    private static List<ClientDataEntity> filterByAppId(List<ClientDataEntity> pending, String targetAppId, String fallback) {
        if (pending == null || pending.isEmpty()) {
            return pending;
        }
        String target = !TextUtils.isEmpty(targetAppId) ? targetAppId : fallback;
        // With both target and fallback empty there is no filtering, and the whole pending list
        // goes on to the byte cap, mixing appIds.
        if (TextUtils.isEmpty(target)) {
            return pending;
        }

        List<ClientDataEntity> filtered = new ArrayList<>(pending.size());
        for (ClientDataEntity e : pending) {
            if (e == null)
                continue;
            String appId = e.getAppId();
            // Rows without an appId count as belonging to this manager's appId.
            if (TextUtils.isEmpty(appId)) {
                appId = fallback;
            }
            if (TextUtils.equals(target, appId)) {
                filtered.add(e);
            }
        }
        return filtered;
    }

    // ===================== 线程初始化 =====================
    private void initUploadThread() {
        // 上传线程：HandlerThread
        uploadThread = new HandlerThread("UploadThread");
        // The thread must be started before its looper is requested; getLooper waits until the
        // looper is ready.
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
        TrackLogger.i(TAG, "UploadThread started, IPC interval: %s ms (default=%s ms), max size: %s bytes",
                ipcScheduleIntervalMs, DEFAULT_IPC_SCHEDULE_INTERVAL_MS, MAX_IPC_SIZE);

        // 尝试从 IPC 获取最新上报频率（仅获取不到时才会兜底使用默认值）
        refreshIpcScheduleIntervalFromIpc();
    }

    /**
     * 从 IPC 获取最新上报频率（ipcFreq，单位：秒）。
     * <p>
     * - 成功：更新 ipcScheduleIntervalMs（毫秒），并标记 ipcFreqResolved=true
     * - 失败/不可用：保持默认值（1000ms）
     * - 失败的任何异常都不应影响 SDK 初始化
     */
    private void refreshIpcScheduleIntervalFromIpc() {
        // Example: ipcFreq 5 becomes 5000 ms, stored and marked resolved. Null, zero or negative
        // values keep the 1000 ms default and leave resolved false, so the next scheduleIpcUpload
        // asks again.
        if (ipcFreqResolved) {
            return;
        }
        // Without the DRS package no request is made and resolved stays false, so this check
        // repeats on each schedule.
        if (!DrsChannelManager.isDrsInstalled()) {
            TrackLogger.i(TAG, "refreshIpcScheduleIntervalFromIpc: DRS apk not installed, skip IPC call");
            return;
        }
        if (!ipcFreqFetchInFlight.compareAndSet(false, true)) {
            return;
        }

        try {
            IPCClientManager.getInstance().getIpcFreq(new IPCCallback<Integer>() {
                @Override
                public void onSuccess(Integer ipcFreq) {
                    try {
                        if (ipcFreq == null || ipcFreq <= 0) {
                            TrackLogger.w(TAG, "getIpcFreq onSuccess but ipcFreq invalid: %s, keep intervalMs=%s", ipcFreq, ipcScheduleIntervalMs);
                            return;
                        }

                        // The long cast keeps large second counts from overflowing int
                        // multiplication; any ipcFreq of 1 or more gives at least 1000 ms.
                        long ms = (long) ipcFreq * 1000L;
                        if (ms < DEFAULT_IPC_SCHEDULE_INTERVAL_MS) {
                            // 最小不可小于默认 1 秒
                            TrackLogger.w(TAG, "getIpcFreq overflow/invalid, ipcFreq=%s, keep intervalMs=%s", ipcFreq, ipcScheduleIntervalMs);
                            return;
                        }

                        ipcScheduleIntervalMs = ms;
                        ipcFreqResolved = true;
                        TrackLogger.i(TAG, "IPC schedule interval updated by ipcFreq=%ss -> intervalMs=%s", ipcFreq, ipcScheduleIntervalMs);
                    } finally {
                        // In finally so the in-flight flag clears on every return path of
                        // onSuccess, including both early rejections.
                        ipcFreqFetchInFlight.set(false);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg, Throwable t) {
                    TrackLogger.e(TAG, "getIpcFreq failed, code=%s, msg=%s", t, errorCode, errorMsg);
                    ipcFreqFetchInFlight.set(false);
                }
            });
        } catch (Throwable t) {
            TrackLogger.e(TAG, "refreshIpcScheduleIntervalFromIpc: exception", t);
            // If getIpcFreq throws synchronously, no callback will clear the flag, so it is
            // cleared here to allow the next attempt.
            ipcFreqFetchInFlight.set(false);
        }
    }

    // ===================== 资源释放 =====================
    /**
     * 释放逻辑：
     * - 清除调度任务
     * - 停止并清理上传线程
     * 并利用 isReleased 防止重复释放导致重复 join/异常。
     */
    public void release() {
        // The compareAndSet makes release run once; later calls return at once instead of quitting
        // and joining the thread again.
        if (!isReleased.compareAndSet(false, true)) {
            return;
        }
        TrackLogger.i(TAG, "Releasing UploadStrategyManager resources");

        // 清除调度任务，避免释放后仍有人触发
        if (uploadHandler != null) {
            // Only uploadRunnable is removed explicitly; other delayed tasks, such as the
            // watchdog, are dropped when the looper quits, and any that still run see isReleased
            // and return.
            uploadHandler.removeCallbacks(uploadRunnable);
            uploadHandler = null;
        }

        // 停止上传线程，防止资源泄露
        if (uploadThread != null) {
            // quitSafely delivers messages that are already due and discards later ones; join then
            // waits at most one second for the thread to end.
            uploadThread.quitSafely();
            try {
                uploadThread.join(1000);
            } catch (InterruptedException e) {
                TrackLogger.e(TAG, "UploadThread join interrupted", e);
            }
            uploadThread = null;
        }

        TrackLogger.i(TAG, "UploadStrategyManager released");
    }

    // 读取 DCS 强制旧通道窗口的剩余时长（毫秒），已过期或出错返回 0
    private long getRemainingForceWindowMs() {
        try {
            // Example: a stored deadline of now + 45000 returns 45000; a missing key reads 0 and,
            // like any past time, returns 0.
            long until = KvStore.get(context, "drs_sdk_storage").getLong("ipc_force_dcs_old_until_ms", 0L);
            long now = System.currentTimeMillis();
            return (until > now) ? (until - now) : 0L;
        } catch (Throwable e) {
            TrackLogger.e(TAG, "getRemainingForceWindowMs error", e);
            return 0L;
        }
    }
}
