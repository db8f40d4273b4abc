/*
 * Keeps one shared instance that forwards every GlobalSearchAdServerApi call to a delegate held in
 * an AtomicReference. Only bindServerIfNeed sets that delegate: it submits a task to
 * AdaptiveSmallExecutor, and that task calls the synchronized initDelegate. initDelegate resolves
 * the version through VersionRouter, builds the matching implementation, and asks
 * DelegateRouteTracker whether to move between the persistent and short-lived implementations.
 * Every other call reads whatever delegate is current, skips it with a warning when there is none,
 * and catches every Throwable, so failures are logged instead of thrown. The bind result reaches
 * the caller once, on the caller's looper when possible.
 */
package com.oplus.systemui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.oplus.common.log.SearchLog;
import com.oplus.systemui.bridge.GlobalSearchAdServerApi;
import com.oplus.systemui.bridge.persistent.PersistentGlobalSearchAdServer;
import com.oplus.systemui.bridge.route.DelegateRouteTracker;
import com.oplus.systemui.bridge.shortlived.ClientVersionRouter;
import com.oplus.systemui.bridge.shortlived.client.v1.ClientV1;
import com.oplus.systemui.connection.version.VersionRouter;
import com.oplus.systemui.log.SystemUiClientLog;
import com.oplus.systemui.parcel.SystemUiAdEntity;
import com.oplus.systemui.parcel.SystemUiAdList;
import com.oplus.systemui.util.AdaptiveSmallExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <strong>唯一</strong> 客户端入口：{@link GlobalSearchAdServerApi} 的静态代理实现。
 * 持有 {@link GlobalSearchAdServerApi} 引用；{@link #bindServerIfNeed} 先委托
 * {@link VersionRouter#resolveWithRetry(Context)} 解析版本，再选用
 * {@link ClientVersionRouter} 或 {@link PersistentGlobalSearchAdServer}。
 */
public final class GlobalSearchAdServer implements GlobalSearchAdServerApi {

    /**
     * Every log line from this class and its nested callback carries this tag; ROUTE_LOG is added
     * only to routing-decision messages so they can be filtered apart.
     */
    private static final String TAG = "launcher_sa_client.GlobalSearchAdServer";
    private static final String ROUTE_LOG = "[Route] ";

    /** 初始为 null；initDelegate 中赋值为 desiredType 对应的 impl。 */
    private final AtomicReference<GlobalSearchAdServerApi> mDelegate =
            new AtomicReference<>(null);

    /**
     * Created eagerly, and the constructor is private, so all callers share this one instance and
     * therefore one mDelegate.
     */
    private static final GlobalSearchAdServer sInstance = new GlobalSearchAdServer();

    /** 工厂：按 VersionType 实例化对应 impl，出错时回退到 P 侧单例。 */
    private static GlobalSearchAdServerApi createDelegate(
            Context context, VersionRouter.VersionType type) {
        // A null context cannot be handed to ClientVersionRouter, so the persistent singleton is
        // used no matter which type was resolved.
        if (context == null) {
            return PersistentGlobalSearchAdServer.getsInstance();
        }
        try {
            // A null type makes this enum switch throw NullPointerException, and the catch below
            // turns that into the persistent fallback.
            switch (type) {
                case SHORT_LIVED:
                    return ClientVersionRouter.router(
                            context, PersistentGlobalSearchAdServer.getsInstance());
                case PERSISTENT:
                default:
                    return PersistentGlobalSearchAdServer.getsInstance();
            }
        } catch (Throwable t) {
            // Failures inside ClientVersionRouter.router also end here, so a broken short-lived
            // path degrades to the persistent singleton instead of failing the bind.
            SystemUiClientLog.w(TAG, ROUTE_LOG + "createDelegate.err:" + t.getMessage(), t);
            return PersistentGlobalSearchAdServer.getsInstance();
        }
    }

    private GlobalSearchAdServer() { }

    public static GlobalSearchAdServer getsInstance() {
        return sInstance;
    }

    // ================================================================
    // Route helpers
    // ================================================================

    /** 判断 impl 是否为 S 侧（非 {@link PersistentGlobalSearchAdServer} 单例）。 */
    private static boolean isShortLivedDelegate(GlobalSearchAdServerApi api) {
        // Works by exclusion: any object that is not a PersistentGlobalSearchAdServer counts as
        // short-lived, including whatever ClientVersionRouter.router returns; null counts as not
        // short-lived.
        return api != null && !(api instanceof PersistentGlobalSearchAdServer);
    }

    /** 停用 P 侧常驻 delegate（切 S 前调用）。 */
    private static void deactivatePersistentDelegate(GlobalSearchAdServerApi api) {
        // An unbind failure is only logged, so an upgrade to the short-lived side goes ahead even
        // when the old persistent binding cannot be released.
        try {
            api.unbindServer();
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, ROUTE_LOG + "deactivatePersistentDelegate.err", t);
        }
    }

    private static String delegateImplName(GlobalSearchAdServerApi api) {
        return api != null ? api.getClass().getSimpleName() : "null";
    }

    /**
     * 初始化或重新绑定 delegate。
     *
     * <p>版本切换规则：</p>
     * <ul>
     *   <li>首次绑定：直接使用 desired 对应的 impl。</li>
     *   <li>S→P 降级：仅当 {@link DelegateRouteTracker#shouldAllowDowngradeToPersistent()}。</li>
     *   <li>P→S 升级：每次 desired=S 均允许，旧 P 会 {@link #deactivatePersistentDelegate}。</li>
     * </ul>
     */
    private synchronized GlobalSearchAdServerApi initDelegate(Context context) {
        // The application context is used so the delegate never keeps a narrower context alive;
        // with a null context, createDelegate falls back to the persistent singleton.
        Context appContext = context != null ? context.getApplicationContext() : null;
        VersionRouter.ResolveResult result;
        try {
            result = VersionRouter.resolveWithRetry(appContext);
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, ROUTE_LOG + "resolveWithRetry.err", t);
            // When resolution throws, it is treated as PERSISTENT after one attempt, so the
            // tracker and the logs below still record an evaluation.
            result = new VersionRouter.ResolveResult(VersionRouter.VersionType.PERSISTENT, 1);
        }
        // The tracker is told about every evaluation before any decision is made, including
        // evaluations that end unchanged or that have a downgrade suppressed.
        DelegateRouteTracker.onRouteEvaluation(result.versionType, result.attempts);
        GlobalSearchAdServerApi desired = createDelegate(appContext, result.versionType);
        GlobalSearchAdServerApi current = mDelegate.get();

        SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate bindSeq=" + DelegateRouteTracker.getBindSeq()
                + " desired=" + result.versionType
                + " resolveAttempts=" + result.attempts
                + " consecutivePersistent=" + DelegateRouteTracker.getConsecutivePersistent()
                + " currentImpl=" + delegateImplName(current)
                + " desiredImpl=" + delegateImplName(desired));

        // First binding: desired is adopted as is, with no deactivation step, because nothing is
        // bound yet.
        if (current == null) {
            mDelegate.set(desired);
            if (isShortLivedDelegate(desired)) {
                DelegateRouteTracker.onFirstShortLivedDelegate();
            }
            SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate done firstImpl="
                    + delegateImplName(desired) + " routePhase="
                    + DelegateRouteTracker.getRoutePhaseForReport());
            return desired;
        }
        // Identity check. Because the persistent side is a singleton, repeated PERSISTENT
        // resolutions land here; a short-lived delegate matches only if the router returns the
        // same object.
        if (current == desired) {
            SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate unchanged impl="
                    + delegateImplName(current) + " routePhase="
                    + DelegateRouteTracker.getRoutePhaseForReport());
            return current;
        }

        boolean currentIsShort = isShortLivedDelegate(current);
        boolean desiredIsShort = isShortLivedDelegate(desired);

        // Downgrade is gated. Example: current is short-lived, resolution returns PERSISTENT, and
        // the tracker refuses, so the short-lived delegate is kept, mDelegate is not touched, and
        // the newly built persistent delegate is not used.
        if (currentIsShort && !desiredIsShort) {
            if (!DelegateRouteTracker.shouldAllowDowngradeToPersistent()) {
                SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate downgrade suppressed consecutivePersistent="
                        + DelegateRouteTracker.getConsecutivePersistent());
                return current;
            }
            // ClientV1 is notified before mDelegate switches, while the short-lived delegate is
            // still the current one.
            ClientV1.onDelegateDeactivated();
            DelegateRouteTracker.onDowngradedToPersistent();
            SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate switch S→P");
        } else if (!currentIsShort && desiredIsShort) {
            // The persistent delegate is unbound before the short-lived one is installed, so both
            // sides are never left bound through this path.
            deactivatePersistentDelegate(current);
            DelegateRouteTracker.onUpgradedToShort();
            SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate switch P→S");
        }

        // Reached for an allowed S→P switch, for P→S, and for S→S with a different object; in the
        // last case the old delegate is replaced without deactivation or any tracker call.
        mDelegate.set(desired);
        SystemUiClientLog.d(TAG, ROUTE_LOG + "initDelegate done impl=" + delegateImplName(desired)
                + " routePhase=" + DelegateRouteTracker.getRoutePhaseForReport());
        return desired;
    }

    /**
     * GlobalSearch bindServerIfNeed 回调包装；仅首次回调生效，并经 Handler
     * post 到传入的 looper（若存在且不是当前线程的 looper）后调用 GS 回调。
     */
    public static final class BindServiceCallbackOnce implements BindServiceCallback {

        private final Looper looper;
        private final BindServiceCallback delegate;
        /**
         * bindServerIfNeed can report through this wrapper from several paths (the delegate, the
         * executor task's catch, the submit failure), so this flag lets only the first result
         * through.
         */
        private final AtomicBoolean callbackCalled = new AtomicBoolean(false);

        /**
         * Private, so instances are created only by bindServerIfNeed.
         */
        private BindServiceCallbackOnce(Looper looper, BindServiceCallback delegate) {
            this.looper = looper;
            this.delegate = delegate;
        }

        @Override
        public void onBindServiceCallback(boolean isSuccess) {
            // With no caller callback there is nothing to notify, and callbackCalled stays false.
            if (delegate == null) {
                return;
            }
            // compareAndSet picks exactly one winner, even across threads; every later result,
            // success or failure, is dropped. Example: the delegate reports false and then a catch
            // also reports false, and only the first reaches the caller.
            if (!callbackCalled.compareAndSet(false, true)) {
                return;
            }

            Runnable task = () -> notifyDelegate(isSuccess);
            // With no looper, or when already on that looper's thread, the callback runs
            // synchronously with no Handler hop.
            if (looper == null || Looper.myLooper() == looper) {
                task.run();
                return;
            }
            boolean aliveLooper = true;
            try {
                // A looper whose thread has died would never run a posted task, so in that case,
                // and when the check itself throws, the callback runs inline on the current
                // thread.
                aliveLooper = looper.getThread().isAlive();
            } catch (Throwable t) {
                SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.checkLooperThread.err", t);
                task.run();
                return;
            }
            if (!aliveLooper) {
                SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.looperThreadDead");
                task.run();
                return;
            }
            try {
                Handler handler = new Handler(looper);
                // Handler.post returns false when the queue will not accept the message, for
                // example when the looper is quitting; the task then runs inline so the caller
                // still hears the result.
                boolean posted = handler.post(task);
                if (!posted) {
                    SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.postFailed");
                    task.run();
                }
            } catch (Throwable t) {
                SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.post.err", t);
                task.run();
            }
        }

        @Override
        public String[] onNeedProhibitAppsToGs() {
            // Not covered by the once-only flag, so each call is forwarded. A missing callback
            // gives null, while a callback that throws gives an empty array.
            if (delegate == null) {
                return null;
            }
            try {
                return delegate.onNeedProhibitAppsToGs();
            } catch (Throwable t) {
                SystemUiClientLog.w(TAG, "onNeedProhibitAppsToGs.callback.err", t);
                return new String[0];
            }
        }

        /**
         * The caller's exceptions are swallowed so they cannot escape into the executor or Handler
         * thread that delivers the result.
         */
        private void notifyDelegate(boolean isSuccess) {
            try {
                delegate.onBindServiceCallback(isSuccess);
            } catch (Throwable t) {
                SystemUiClientLog.w(TAG, "bindServerIfNeed.callback.err", t);
            }
        }
    }

    /**
     * Walks every entity, so it runs only when logging is enabled; a null list or array logs
     * nothing, and null entries are skipped.
     */
    private static void logAdListResult(SystemUiAdList adList) {
        if (!SearchLog.isLoggable()) {
            return;
        }
        SystemUiAdEntity[] entityArray = adList != null ? adList.getEntityArray() : null;
        if (entityArray == null) {
            return;
        }
        for (SystemUiAdEntity entity : entityArray) {
            if (entity == null) {
                continue;
            }

            Intent intent = entity.getIntent();
            String dp = intent != null ? intent.getDataString() : null;
            SystemUiClientLog.d(TAG, "getAdList detail: pkg=" + entity.getPkgName() + "; dp=" + dp);
        }
    }

    @Override
    public void bindServerIfNeed(Context context, boolean isFirstTime,
                                 Looper looper, BindServiceCallback callback) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG, "bindServerIfNeed isFirstBind : " + isFirstTime
                    + ",callback : " + callback);
        }
        // The callback is wrapped before submission so every success and failure path below
        // reports through the same once-only, looper-aware guard.
        BindServiceCallback delegateCallback = new BindServiceCallbackOnce(looper, callback);
        try {
            // Routing and the real bind happen inside the executor task, so returning from this
            // method does not mean the server is bound; the result arrives only through the
            // callback.
            AdaptiveSmallExecutor.execute(() -> {
                try {
                    GlobalSearchAdServerApi delegate = initDelegate(context);
                    // Guards against a null delegate, which createDelegate can only produce
                    // through the ClientVersionRouter.router result.
                    if (delegate != null) {
                        delegate.bindServerIfNeed(context, isFirstTime, looper, delegateCallback);
                    } else {
                        SystemUiClientLog.e(TAG, "GlobalSearchAdServerApi delegate is null");
                        delegateCallback.onBindServiceCallback(false);
                    }
                } catch (Throwable t) {
                    SystemUiClientLog.w(TAG, "bindServerIfNeed.SingleThreadExecutor.execute.err", t);
                    delegateCallback.onBindServiceCallback(false);
                }
            });
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "bindServerIfNeed.err", t);
            // Reached when submitting to the executor itself throws; the failure still goes
            // through the wrapper, so it is delivered on the caller's looper when possible.
            delegateCallback.onBindServiceCallback(false);
        }
    }

    /**
     * 每日更新广告设置。
     * 静态代理仅委托执行，不内置更新策略。
     */
    @Override
    public void dailyUpdate(Map<String, String> adConfigsMap) {
        if (SearchLog.isLoggable()) {
            SystemUiClientLog.d(TAG, "updateSettings settings=" + adConfigsMap);
        }
        try {
            // Reads the current delegate without routing; an update sent before the first
            // bindServerIfNeed task has set a delegate is dropped, not queued.
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.dailyUpdate(adConfigsMap);
            } else {
                SystemUiClientLog.w(TAG, "updateSettings: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "updateSettings.err", t);
        }
    }

    @Override
    public SystemUiAdList getAdList() {
        SystemUiClientLog.d(TAG, "getAdList");
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                // The list is returned unchanged, null included; logAdListResult only reads it.
                SystemUiAdList adList = di.getAdList();
                logAdListResult(adList);
                return adList;
            }
            SystemUiClientLog.w(TAG, "getAdList: delegate==null, skip");
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "getAdList.err", t);
        }
        // Null both when no delegate is set and when the delegate throws, so the caller cannot
        // tell those cases apart.
        return null;
    }

    /** 透传事件回调：App 被点击。 */
    @Override
    public void onClick(String requestId, int position, String pkgName, boolean isClickDp) {
        SystemUiClientLog.d(TAG, "onClick requestId=" + requestId + " pos=" + position
                + " pkg=" + pkgName + " jumpDp=" + isClickDp);
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.onClick(requestId, position, pkgName, isClickDp);
            } else {
                SystemUiClientLog.w(TAG, "onClick: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "onClick.err", t);
        }
    }

    /** 透传事件回调：广告曝光结束。 */
    @Override
    public void onExposureEnd() {
        SystemUiClientLog.d(TAG, "onExposureEnd");
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.onExposureEnd();
            } else {
                SystemUiClientLog.w(TAG, "onExposureEnd: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "onExposureEnd.err", t);
        }
    }

    /** 透传事件回调：GlobalSearch 广告曝光开始。 */
    @Override
    public void onExposureStart(boolean isHome, String aid, String[] exposureIds) {
        SystemUiClientLog.d(TAG, "onExposureStart saOpened=" + isHome + " requestId=" + aid);
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.onExposureStart(isHome, aid, exposureIds);
            } else {
                SystemUiClientLog.w(TAG, "onExposureStart: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "onExposureStart.err", t);
        }
    }

    /** 透传事件回调：不推荐广告应用。 */
    @Override
    public void onProhibitRecommendApp(String requestId, int position, String pkgName) {
        SystemUiClientLog.d(TAG, "onProhibitRecommendApp requestId=" + requestId
                + " pos=" + position + " pkg=" + pkgName);
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.onProhibitRecommendApp(requestId, position, pkgName);
            } else {
                SystemUiClientLog.w(TAG, "onProhibitRecommendApp: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "onProhibitRecommendApp.err", t);
        }
    }

    /** 透传事件回调：移除广告 App 缓存。 */
    @Override
    public void onRemoveAdAppCache(String pkgName) {
        SystemUiClientLog.d(TAG, "onRemoveAdAppCache pkg=" + pkgName);
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                di.onRemoveAdAppCache(pkgName);
            } else {
                SystemUiClientLog.w(TAG, "onRemoveAdAppCache: delegate==null, skip");
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "onRemoveAdAppCache.err", t);
        }
    }

    @Override
    public String requestAdList(int width, int height) {
        // The log names width as col and height as row; both are passed to the delegate unchanged.
        SystemUiClientLog.d(TAG, "requestAdList col=" + width + " row=" + height);
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            if (di != null) {
                return di.requestAdList(width, height);
            }
            SystemUiClientLog.w(TAG, "requestAdList: delegate==null, skip");
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "requestAdList.err", t);
        }
        // Null when no delegate is set or the call failed, the same convention as getAdList.
        return null;
    }

    public void setDebug(boolean isDebug) {
        // Process-wide switch for the SearchLog.isLoggable checks that gate the detailed logs in
        // this class.
        SearchLog.setDebug(isDebug);
    }

    @Override
    public void unbindServer() {
        SystemUiClientLog.d(TAG, "unbindServer");
        try {
            GlobalSearchAdServerApi di = mDelegate.get();
            // mDelegate is left set after unbinding, so later calls still go to the same delegate,
            // and the next bindServerIfNeed re-evaluates the route starting from it.
            if (di != null) {
                di.unbindServer();
            }
        } catch (Throwable t) {
            SystemUiClientLog.w(TAG, "unbindServer.err", t);
        }
    }

    /**
     * GlobalSearchAdServer 绑定 callback 接口;用于在 {@link #bindServerIfNeed} 完成后回调绑定结果。
     */
    public interface BindServiceCallback {
        /**
         * 绑定广告服务回调。
         *
         * @param isSuccess 是否绑定成功，true-成功，false-失败
         */
        void onBindServiceCallback(boolean isSuccess);

        /**
         * GlobalSearch 获取需要禁止显示的应用包名。
         *
         * @return 包名数据
         */
        String[] onNeedProhibitAppsToGs();
    }
}
