/*
 * Keeps one process-wide binding to an app-store service that answers recommendation and
 * statistics requests for launcher folders. Public entry points post work onto a handler given
 * through setHandler, and the private Impl methods run there: each builds a request with the
 * CallMarket helper and sends it to the bound IApiEngine. The ServiceConnection callbacks store or
 * clear that engine, add or remove this instance in MarketServiceManager, and send status messages
 * to the same handler. JSON results pushed by the service come back through mMarketCallback into
 * CallMarket. setHandler must be called before the posting methods do anything, and destroy tears
 * down the binding, thread and singleton so the next getInstance builds a fresh one.
 */
package com.android.launcher.folder.recommend.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.util.PackageCompatUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.folder.download.MarketServiceManager;
import com.android.launcher.folder.recommend.DestroyCallback;
import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.folder.recommend.bean.AppStatBean;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.market.aidl.IApiEngine;
import com.oplus.market.aidl.IApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RequestMarketManager implements MarketServiceManager.IMarketServiceClient {
    private static final String MARKET_RECOMMEND_SERVICE_ACTION =
            "com.oplus.market.action.EXTERNAL_API_SERVICE";
    private static final String TAG = "RequestMarketManager";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile RequestMarketManager sInstance;

    /**
     * Binder proxy for the service. A non-null value is what isBinding, startMarketService and
     * every request method treat as connected.
     */
    private IApiEngine mMarketService;
    private Intent mMarketServiceIntent;
    /**
     * Set only by onBindingDied and cleared on the next successful connection. Callers read it
     * through isServiceDied.
     */
    private boolean mServiceDied;
    /**
     * True from a bindService call that did not throw until unbindService. This lets unbind still
     * run when the bind went through but onServiceConnected has not arrived yet.
     */
    private boolean mServiceBound;
    /**
     * Null until setHandler and again after destroy; while null, every posting method returns
     * without doing anything.
     */
    private FooterController.H mWorkHandler;
    /**
     * Created only when a market package is found, so each use checks it for null.
     */
    private CallMarket mCallMarket;
    private HandlerThread mHandlerThread;
    private Context mContext;
    private List<DestroyCallback> mCallbackList = new ArrayList<>();
    /**
     * Read and written only through the synchronized getter and setter. The auto-unbind timer
     * resets it to false.
     */
    private boolean mCallbackRegistered = false;

    /**
     * Passed with the register request so the service can push results back. It runs on a binder
     * thread and hands the JSON string to CallMarket; parse errors are printed and the result is
     * dropped.
     */
    private final IApiResponse mMarketCallback = new IApiResponse.Stub() {
        @Override
        public void onResponse(String resultJson) throws RemoteException {
            try {
                if (RequestMarketManager.this.mCallMarket != null) {
                    RequestMarketManager.this.mCallMarket.onRemoteResponse(resultJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onBindingDied(ComponentName name) {
            LogUtils.d(TAG, "onBindingDied. name = " + name);
            RequestMarketManager.this.mMarketService = null;
            MarketServiceManager.getInstance().removeServiceClient(sInstance);
            // Stays true until onServiceConnected, so isServiceDied reports the dead binding in
            // the meantime.
            RequestMarketManager.this.mServiceDied = true;
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(1726);
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected: ");
            // Wraps the raw binder in the IApiEngine proxy; from here on the request methods stop
            // returning early.
            RequestMarketManager.this.mMarketService = IApiEngine.Stub.asInterface(service);
            MarketServiceManager.getInstance().addServiceClient(sInstance);
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(1722);
            }
            RequestMarketManager.this.mServiceDied = false;
        }

        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected. name = " + name);
            RequestMarketManager.this.mMarketService = null;
            MarketServiceManager.getInstance().removeServiceClient(sInstance);
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(1730);
            }
        }
    };

    /**
     * Runs on the main thread two minutes after the last registerUnbindCallback unless it is
     * removed first. It clears the registered flag and drops the binding.
     */
    private Runnable mAutoUnbindService = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "mAutoUnbindService Runnable is running.");
            setCallbackRegisterFailed();
        }
    };

    /**
     * Without a market package, this disables the app-store preference and leaves the intent,
     * thread and CallMarket null. After that, startMarketServiceImpl only logs and the request
     * methods send nothing.
     */
    private RequestMarketManager(Context context) {
        mContext = context;
        String packageName = getMarketPkgName();
        if (TextUtils.isEmpty(packageName)) {
            SwitchManageHelper.getInstance(context).setAppStorePreEnable(false);
        } else {
            mMarketServiceIntent = new Intent();
            mMarketServiceIntent.setPackage(packageName);
            mMarketServiceIntent.setAction(MARKET_RECOMMEND_SERVICE_ACTION);
            // getHandlerThread exposes this thread and destroy quits it.
            mHandlerThread = new HandlerThread("recommendApp");
            mHandlerThread.start();
            mCallMarket = new CallMarketImpl();
        }
    }

    /**
     * Double-checked locking on the class. Only the application context is kept, so the singleton
     * never holds the caller's context.
     */
    public static RequestMarketManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestMarketManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestMarketManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static String getMarketPkgName() {
        return PackageCompatUtils.getMarketPackage();
    }

    public static boolean isInstance() {
        return sInstance != null;
    }

    /**
     * Uses contains first, so registering the same callback twice still gives one onDestroy call.
     */
    public void addCallback(DestroyCallback destroyCallback) {
        if(!mCallbackList.contains(destroyCallback)) {
            mCallbackList.add(destroyCallback);
        }
    }

    public void cancelLoadRecommendData() {
        // Resets the request timestamp kept by the market calls.
        if (mCallMarket != null) {
            mCallMarket.setCurrentTimeStamp(-1L);
        }
    }

    public void clearCallBack() {
        synchronized (RequestMarketManager.class) {
            mCallbackList.clear();
        }
    }

    /**
     * Unbinding and removing the timer come before mContext is nulled, because both need the
     * context. Pending handler work is dropped before the callbacks are told, so no queued request
     * runs after teardown.
     */
    public void destroy() {
        synchronized (RequestMarketManager.class) {
            unbindService();
            removeUnbindCallback();
            mContext = null;
            if (mWorkHandler != null) {
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler = null;
            }

            if (!mCallbackList.isEmpty()) {
                for (DestroyCallback destroyCallback : mCallbackList) {
                    destroyCallback.onDestroy();
                }

            }
            mCallbackList.clear();
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        }
        // Runs outside the lock and clears sInstance, so a later getInstance constructs a new
        // manager, with a new thread, instead of reusing this dead one.
        shutdown();
    }

    public void doRecommendAppsStat(Pair<Integer, DataBean> pair) {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.post(() -> doRecommendAppsStatImpl(pair));
    }

    public CallMarket getCallMarket() {
        return mCallMarket;
    }

    public synchronized boolean getCallbackRegistered() {
        return mCallbackRegistered;
    }

    public HandlerThread getHandlerThread() {
        return mHandlerThread;
    }

    public IApiEngine getMarketService() {
        return mMarketService;
    }

    @Override
    public boolean isBinding() {
        // Tests the proxy, not mServiceBound, so a bind still in progress counts as not connected.
        return mMarketService != null;
    }

    public boolean isServiceDied() {
        return mServiceDied;
    }

    public void loadRecommendDataList() {
        if (mWorkHandler == null) {
            return;
        }
        // The work runs on the handler's thread. If no proxy exists by then, it only logs.
        mWorkHandler.post(() -> loadRecommendDataListImpl());
    }

    public void notifyLauncherFolderHide(int visibleTop, int visibleBottom, int visibleLeft, int visibleRight) {
        if (mWorkHandler == null) {
            return;
        }
        // Like the other notifications, this sends nothing when disconnected, and remote failures
        // are printed and ignored.
        mWorkHandler.post(() -> {
            if(mMarketService != null && mCallMarket != null){
                try {
                    mMarketService.request(mCallMarket.getNotifyFolderHideUri(visibleTop, visibleBottom, visibleLeft, visibleRight), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyUploadAppsExposure(List<AppStatBean> list) {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.post(() -> notifyUploadAppsExposureImpl(list));
    }

    public void registerCallback() {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.post(() -> registerCallbackImpl());
    }

    /**
     * Restarts the two-minute (1000 * 60 * 2 = 120000 ms) auto-unbind timer on the main thread.
     */
    public void registerUnbindCallback() {
        LogUtils.d(TAG, "registerUnbindCallback");
        if(mContext != null) {
            Handler handler = mContext.getMainThreadHandler();
            // Removing before posting keeps at most one pending run, so each call pushes the
            // deadline back a full two minutes.
            if (handler.hasCallbacks(mAutoUnbindService)) {
                handler.removeCallbacks(mAutoUnbindService);
            }

            handler.postDelayed(mAutoUnbindService, 1000L * 60 * 2);
        } else {
            LogUtils.d(TAG, "registerUnbindCallback, mContext is null");
        }
    }

    public void removeUnbindCallback() {
        LogUtils.d(TAG, "removeUnbindCallbacks");
        if(mContext != null) {
            Handler handler = mContext.getMainThreadHandler();
            if (handler.hasCallbacks(mAutoUnbindService)) {
                handler.removeCallbacks(mAutoUnbindService);
            }
        } else {
            LogUtils.d(TAG, "removeUnbindCallbacks, mContext is null");
        }

    }

    /**
     * Used by the timer. It can also be called directly when registration with the service fails.
     */
    public void setCallbackRegisterFailed() {
        LogUtils.d(TAG, "setCallbackRegisterFailed:");
        setCallbackRegistered(false);
        unbindService();
    }

    public synchronized void setCallbackRegistered(boolean registered) {
        mCallbackRegistered = registered;
    }

    public void setHandler(FooterController.H h) {
        mWorkHandler = h;
    }

    /**
     * Returns true once a bind is posted and false when already connected or no handler is set.
     * True does not mean the bind succeeded.
     */
    public boolean startMarketService() {
        if (mMarketService != null || mWorkHandler == null) {
            return false;
        }
        LogUtils.d(TAG, "startMarketService:");
        mWorkHandler.post(() -> startMarketServiceImpl());
        return true;
    }

    @Override
    public void unbindService() {
        // Shares the instance lock with the bind block in startMarketServiceImpl, so a bind and an
        // unbind cannot interleave.
        synchronized (this) {
            if (mMarketService != null || mServiceBound) {
                mServiceBound = false;
                try {
                    // Android's unbindService throws IllegalArgumentException for a connection it
                    // does not know; that is caught and logged, and the state below is reset
                    // anyway.
                    mContext.unbindService(mConnection);
                } catch (Exception e) {
                    LogUtils.e(TAG, "unBindService: unbind unsuccessful because: " + e);
                }
                mMarketService = null;
                MarketServiceManager.getInstance().removeServiceClient(sInstance);
            } else {
                LogUtils.d(TAG, "mMarketService is null, unnecessary to unbind.");
            }
        }
    }

    private static void shutdown() {
        sInstance = null;
    }

    private void doRecommendAppsStatImpl(Pair<Integer, DataBean> pair) {
        // Checked on the handler thread rather than when posting, because the connection can
        // change between post and run.
        if (mMarketService == null) {
            return;
        }

        try {
            if(mCallMarket != null) {
                mMarketService.request(mCallMarket.getClickAppsStatUri(pair), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyUploadAppsExposureImpl(List<AppStatBean> list) {
        if (mMarketService == null) {
            return;
        }
        try {
            if(mCallMarket != null) {
                mMarketService.request(mCallMarket.getAppsExposureArg(list), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecommendDataListImpl() {
        if (mMarketService != null) {
            // A proxy can outlive its remote process before any disconnect callback arrives, so
            // liveness is checked before sending.
            if (mMarketService.asBinder().isBinderAlive()) {
                try {
                    LogUtils.d(TAG, "loadRecommendDataListImpl");
                    if(mCallMarket != null) {
                        // Passes no callback; results are expected through whatever
                        // registerCallbackImpl set up.
                        mMarketService.request(mCallMarket.getRecommendDataUri(), null);
                    }
                    return;
                } catch (RemoteException | JSONException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            // Dead binder: the stale binding is dropped and a fresh bind is started. This request
            // is not resent here.
            unbindService();
            startMarketServiceImpl();
            return;
        }
        LogUtils.i(TAG, "getRecommendDataList called, but mMarketService is null");
    }

    private void registerCallbackImpl() {
        // Local copy so that a disconnect clearing the field during the call cannot cause a null
        // dereference here.
        IApiEngine service = mMarketService;
        if (service == null) {
            return;
        }
        try {
            LogUtils.d(TAG, "registerCallbackImpl: ");
            if(mCallMarket != null) {
                // Hands over mMarketCallback so that later JSON pushes reach
                // CallMarket.onRemoteResponse.
                service.request(mCallMarket.getRegisterCallbackUri(), mMarketCallback);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "registerCallback exception -- ", e);
        }
    }

    private void startMarketServiceImpl() {
        if (mMarketServiceIntent == null) {
            LogUtils.i(TAG, "Not found market package.");
            return;
        }
        // The resolved intent only checks that a matching service exists; the bind below still
        // uses the package-scoped intent.
        Intent intent = PackageUtils.getExplicitIntent(mContext, mMarketServiceIntent);
        if (intent == null) {
            LogUtils.i(TAG, "startMarketServiceImpl not found MarketServiceIntent.");
            // No matching service means the store cannot serve recommendations, so the preference
            // is turned off just as in the constructor.
            SwitchManageHelper.getInstance(mContext).setAppStorePreEnable(false);
        } else {
            synchronized (this) {
                // Skips the bind when a proxy already exists. mServiceBound is set only if
                // bindService did not throw, so unbindService is not called for a bind that never
                // happened.
                if (mMarketService == null) {
                    try {
                        mContext.bindService(mMarketServiceIntent, mConnection, 33);
                        mServiceBound = true;
                    } catch (Exception e) {
                        LogUtils.w(TAG, "startMarketServiceImpl e:", e);
                    }
                }
            }
        }
    }
}
