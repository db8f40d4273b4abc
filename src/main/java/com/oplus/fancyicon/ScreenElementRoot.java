/*
 * Abstract root that turns an XML description into an element tree and drives it: it owns the
 * shared Variables store, the resource manager, the framerate manager and the renderer controller.
 * The expected order is construction, then loadElements(), then initRoot(). Loading builds the
 * RootDisplay, ElementGroup, binders, external commands and updaters. initRoot() starts every
 * manager and joins the render thread. After that, tick() runs every frame: binders, updaters,
 * extra tickers and elements are updated in that order, then the framerate manager is paused when
 * nothing animates. doRender() draws, pause and resume are forwarded to every manager, and
 * onRenderThreadStoped() releases them all.
 */
package com.oplus.fancyicon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.oplus.fancyicon.command.ExternalCommandManager;
import com.oplus.fancyicon.command.IntentCommand;
import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.content.res.loader.LifecycleResourceManager;
import com.oplus.fancyicon.content.res.loader.ResourceManager;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.data.binder.VariableBinder;
import com.oplus.fancyicon.data.binder.VariableBinderManager;
import com.oplus.fancyicon.data.updater.BatteryVariableUpdater;
import com.oplus.fancyicon.data.updater.DateTimeVariableUpdater;
import com.oplus.fancyicon.data.updater.VariableUpdaterManager;
import com.oplus.fancyicon.elements.ElementGroup;
import com.oplus.fancyicon.elements.FramerateController;
import com.oplus.fancyicon.elements.ITicker;
import com.oplus.fancyicon.elements.ScreenElement;
import com.oplus.fancyicon.elements.ScreenElementFactory;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.PackageParser;
import com.oplus.fancyicon.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 屏幕元素根对象
 *
 */
public abstract class ScreenElementRoot {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "ScreenElementRoot";

    /**
     * 参考透明度值
     */
    public static final int ALPHA_BASE = 255;
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 名称
     */
    private String mName;
    /**
     * 元素工厂
     */
    private ScreenElementFactory mFactory;
    /**
     * 元素组
     */
    protected ElementGroup mElementGroup;
    /**
     * 根渲染对象
     */
    protected BaseRendererController mController;

    /**
     * Handler bound to the main looper, created in init, so anything posted through it runs on the
     * UI thread.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 绑定器管理器
     */
    protected VariableBinderManager mVariableBinderManager;
    /**
     * 变量更新器管理器
     */
    protected VariableUpdaterManager mVariableUpdaterManager;
    /**
     * 外部命令管理器
     */
    private ExternalCommandManager mExternalCommandManager;
    /**
     * 变量存储器
     */
    private Variables mVariables;

    /**
     * 其他时间点观察者
     */
    private ArrayList<ITicker> mOtherTimeTickers = new ArrayList<>();
    /**
     * 资源管理器
     */
    private ResourceManager mResourceManager;
    /**
     * handler
     */
    private Handler mHandler;
    /**
     * 现在是否正在绘制
     */
    private boolean mRendering;
    /**
     * 根元素透明度
     */
    private int mRootAlpha = ALPHA_BASE;

    /**
     * 根元素的ColorFilter
     */
    private android.graphics.ColorFilter mRootColorFilter = null;
    /**
     * drawable的宽高缩放倍数
     */
    private float mDrawableScale = 1.0f;

    /**
     * Cleared on touch down and up in onTouch; tick() sets it again from the intercept_sys_touch
     * variable, true when that value is greater than 0.
     */
    private boolean mNeedDisallowInterceptTouchEvent;
    /**
     * Expression-visible variable named intercept_sys_touch; tick() reads it back to update the
     * flag above.
     */
    private IndexedNumberVariable mNeedDisallowInterceptTouchEventVar;

    /**
     * 包名简单解析对象
     */
    protected PackageParser mPackageParser;
    /**
     * Stored and returned as the same array reference; no copy is made here.
     */
    private int[] mThemeColors;

    /**
     * Holds framerate tokens and the battery frame-rate setup, decides battery category changes,
     * and is paused from tick() when no animation runs.
     */
    private FramerateManager mFramerateManager;

    /**
     * Set only through setClockTime; both stay null until then.
     */
    private Double mHour12;
    private Double mMinute;
    /**
     * Updated by tick() even after the render thread has stopped.
     */
    private long mCurrentTickTime;

    /**
     * Created only in loadElements(Element); getScale, getScreenWidth, doRender and onTouch
     * dereference it, so they need a completed load first.
     */
    private RootDisplay mRootDisplay;

    private static Context sEngineContext;

    /**
     * Set true by onRenderThreadStoped and false by initRoot; while true, doRender, tick and
     * onTouch return early.
     */
    private boolean mRenderThreadStoped;

    /**
     * Touch positions published as expression variables, in descaled units (see onTouch).
     */
    private IndexedNumberVariable mTouchX;
    private IndexedNumberVariable mTouchY;
    private IndexedNumberVariable mTouchBeginX;
    private IndexedNumberVariable mTouchBeginY;
    private IndexedNumberVariable mTouchBeginTime;
    /**
     * Filled by setCacheDirectory during init.
     */
    private String mCacheDirectory = null;

    /**
     * 构造器
     *
     * @param context 上下文对象
     * @param name    名称
     */
    public ScreenElementRoot(Context context, String name) {
        // Assigned before createResourceLoader runs, so getName() already works inside the
        // subclass override.
        mName = name;
        // 创建指定加载器
        ResourceLoader loader = createResourceLoader(name);
        init(context, loader);
    }

    private void init(Context context, ResourceLoader loader) {
        mCacheDirectory = setCacheDirectory(context);
        mContext = context;
        // getVariables() creates the store lazily, and createResourceLoader may already have
        // called it, so an existing store is kept rather than replaced.
        if (mVariables == null) {
            mVariables = new Variables();
        }
        // The loader is given the locale of the current configuration, so localized resources
        // match the device language at construction time.
        loader.setLocal(mContext.getResources().getConfiguration().locale);
        // 资源管理器
        mResourceManager = new LifecycleResourceManager(loader, 1000 * 60 * 60L, 1000 * 60 * 60L);

        // Handler for the main (UI) thread, regardless of which thread constructs the root.
        mHandler = new Handler(Looper.getMainLooper());
        // 元素工厂
        mFactory = createScreenElementFactory();
        // 时间线控制器
        mFramerateManager = new FramerateManager();
        // Must come after mFramerateManager is created, because the RendererController is built
        // with it.
        initRendererController();

        // 变量更新器管理器
        mVariableUpdaterManager = new VariableUpdaterManager(this);
        // touch事件定义变量赋值
        mTouchX = new IndexedNumberVariable("touch_x", mVariables);
        mTouchY = new IndexedNumberVariable("touch_y", mVariables);
        mTouchBeginX = new IndexedNumberVariable("touch_begin_x", mVariables);
        mTouchBeginY = new IndexedNumberVariable("touch_begin_y", mVariables);
        mTouchBeginTime = new IndexedNumberVariable("touch_begin_time", mVariables);
        // Read back at the end of every tick to decide whether system touch interception should be
        // blocked.
        mNeedDisallowInterceptTouchEventVar = new IndexedNumberVariable("intercept_sys_touch", mVariables);
    }

    /**
     * Uses the cache directory, or the files directory when getCacheDir() returns null. It also
     * writes the field, so the return value and mCacheDirectory always agree.
     */
    public String setCacheDirectory(Context context) {
        File cache = context.getCacheDir();
        if (cache != null) {
            mCacheDirectory = cache.getAbsolutePath();
        } else {
            mCacheDirectory = context.getFilesDir().getAbsolutePath();
        }
        return mCacheDirectory;
    }

    public abstract ResourceLoader createResourceLoader(String name);

    /**
     * With this constructor mName stays null until setName is called, and createResourceLoader is
     * not used.
     */
    public ScreenElementRoot(Context context, ResourceLoader loader) {
        init(context, loader);
    }

    public abstract ScreenElementFactory createScreenElementFactory();

    /**
     * 加载变量更新器 如果描述文件未定义，就添加默认的配置
     *
     * @param rootElement 根元素
     */
    private void loadUserDefineVariableUpdater(Element rootElement) {
        // 添加由描述文件定义的变量更新器管理器 如果有定义的话
        String useVariableUpdater = rootElement.getAttribute("useVariableUpdater");
        // DOM getAttribute returns an empty string for a missing attribute. Missing or empty
        // therefore both fall back to the default date/time and battery updaters; otherwise only
        // the updaters named in the attribute are added.
        if (TextUtils.isEmpty(useVariableUpdater)) {
            addDefaultVariableUpdater();
        } else {
            mVariableUpdaterManager.addFromTag(useVariableUpdater);
        }
    }

    /**
     * 创建变量更新器 添加默认时间更新器和默认电池更新器
     */
    public void addDefaultVariableUpdater() {
        // Exactly two default updaters are added: date/time first, then battery.
        mVariableUpdaterManager.add(new DateTimeVariableUpdater(this));
        mVariableUpdaterManager.add(new BatteryVariableUpdater(this));
    }

    /**
     * 增加时间线
     *
     * @param framerateController 可用于控制时间线的对象
     */
    public void addFramerateController(FramerateController framerateController) {
        mFramerateManager.addFramerateController(framerateController);
    }

    /**
     * 添加{@link IntentCommand}到{@link PackageParser}
     *
     * @param intentCommand IntentCommand
     */
    public void addIntentCommand(IntentCommand intentCommand) {
        // The parser is created on first use, so it stays null until an IntentCommand is added.
        if (mPackageParser == null) {
            mPackageParser = new PackageParser();
        }
        mPackageParser.addIntentCommand(intentCommand);
    }

    /**
     * 添加其他观察者，该观察者能监听处理时间改变
     *
     * @param ticker 被监听者
     */
    public void addOtherTimeTicker(ITicker ticker) {
        // Registered tickers receive every tick() and are also checked by hasAnimationRunning.
        mOtherTimeTickers.add(ticker);
    }

    /**
     * 添加渲染对象
     *
     * @param renderable 需要绘制对象
     */
    public void addRenderable(IRenderable renderable) {
        // Does nothing once onRenderThreadStoped has cleared the controller.
        if (mController != null) {
            mController.addRenderable(renderable);
        }
    }

    /**
     * 外部命令回调
     *
     * @param name 命令名称
     */
    public void command(String name) {
        // Exceptions thrown by a command are logged and swallowed, so a failing external command
        // never reaches the caller.
        if (mExternalCommandManager != null) {
            try {
                mExternalCommandManager.command(name);
            } catch (Exception e) {
                LogUtil.e(TAG, "command error: " + e.getMessage());
            }
        }
    }

    /**
     * 创建时间线令牌
     *
     * @param ownerTag 所属的对象的名称，方便在查询时间线使用情况时查询对比
     * @return 时间线令牌
     */
    public FramerateTokenList.FramerateToken createFramerateToken(String ownerTag) {
        return mFramerateManager.createFramerateToken(ownerTag);
    }

    /**
     * 根据缩放比例将对应大小除以缩放比例
     *
     * @param sz 对应大小
     * @return 除之后大小
     */
    public float descale(float sz) {
        // Converts a screen size into description units by dividing by the RootDisplay scale; with
        // scale 2, a size of 100 becomes 50.
        return sz / getScale();
    }

    public void doRender(android.graphics.Canvas canvas) {
        // Returns without calling renderDone, so the controller is not notified for frames skipped
        // after a stop.
        if (mRenderThreadStoped) {
            LogUtil.i(TAG, "doRender mRenderThreadStoped " + mRenderThreadStoped + " name = " + mName);
            return;
        }
        // Stays true for the whole draw, so isRendering() reports an in-progress frame.
        mRendering = true;
        try {
            // -1 means no matrix scale is applied. Otherwise the canvas is scaled uniformly; 0.5,
            // for example, draws everything at half size.
            if (mRootDisplay.mMatrixScale != -1.0f) {
                canvas.scale(mRootDisplay.mMatrixScale, mRootDisplay.mMatrixScale);
            }

            if (mElementGroup != null) {
                mElementGroup.doRender(canvas);
            } else {
                LogUtil.w(TAG, "doRender mElementGroup null, name = " + mName);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } catch (OutOfMemoryError ome) {
            LogUtil.e(TAG, ome.toString());
        }
        mRendering = false;
        renderDone();
    }

    /**
     * 其他结束动作，包括元素组和外部命令
     */
    public void endOther() {
        // Ends the element group first, then the external commands; either one is skipped when it
        // is null.
        if (mElementGroup != null) {
            mElementGroup.end();
        }
        if (mExternalCommandManager != null) {
            mExternalCommandManager.end();
        }
    }

    /**
     * Returns null until loadElements has created the binder manager.
     */
    public VariableBinder findBinder(String symbol) {
        if (mVariableBinderManager != null) {
            return mVariableBinderManager.findBinder(symbol);
        }
        return null;
    }

    public ScreenElement findElement(String name) {
        if (mElementGroup == null) {
            return null;
        }
        return mElementGroup.findElement(name);
    }

    public String getCacheDirectory() {
        return mCacheDirectory;
    }

    /**
     * 获取上下文对象
     *
     * @return 上下文对象
     */
    public Context getContext() {
        return mContext;
    }

    public long getCurrentTickTime() {
        return mCurrentTickTime;
    }

    /**
     * @return 对所有元素管理的数组
     */
    public ArrayList<ScreenElement> getElements() {
        // Returns null, not an empty list, before elements are loaded.
        if (mElementGroup == null) {
            return null;
        }
        return mElementGroup.getElements();
    }

    public Double getHour12() {
        return mHour12;
    }

    /**
     * 获取matrix缩放尺寸
     */
    public float getMatrixScale() {
        return mRootDisplay.getMatrixScale();
    }

    public Double getMinute() {
        return mMinute;
    }

    /**
     * @return 名称，可用于模板对象名称获取，或者调试输出
     */
    public String getName() {
        return mName;
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    public int getRootAlpha() {
        return mRootAlpha;
    }

    public android.graphics.ColorFilter getRootColorFilter() {
        return mRootColorFilter;
    }

    public float getScale() {
        return mRootDisplay.getScale();
    }

    public ScreenElementFactory getScreenElementFactory() {
        return mFactory;
    }

    /**
     * 获取屏幕高度
     *
     * @return 高度
     */
    public int getScreenHeight() {
        return mRootDisplay.getScreenHeight();
    }

    /**
     * 获取屏幕宽度
     *
     * @return 宽度
     */
    public int getScreenWidth() {
        return mRootDisplay.getScreenWidth();
    }

    /**
     * 获取建议最小高度
     *
     * @return 建议最小高度
     */
    public int getSuggestedMinimumHeight() {
        // The RootDisplay height truncated to int, so a height of 99.7 gives 99.
        return (int) mRootDisplay.getHeight();
    }

    /**
     * 获取建议最小宽度
     *
     * @return 建议最小宽度
     */
    public int getSuggestedMinimumWidth() {
        return (int) mRootDisplay.getWidth();
    }

    public int getTargetDensity() {
        return mRootDisplay.getTargetDensity();
    }

    public int[] getThemeColors() {
        return mThemeColors;
    }

    /**
     * Lazily creates the store, so callers never get null even before init finishes.
     */
    public Variables getVariables() {
        if (mVariables == null) {
            mVariables = new Variables();
        }
        return mVariables;
    }

    /**
     * Returns false before loading even if extra tickers are animating. After loading it returns
     * true if any extra ticker animates, and otherwise defers to the element group.
     */
    public boolean hasAnimationRunning() {
        if (mElementGroup == null) {
            return false;
        }
        for (ITicker ticker : mOtherTimeTickers) {
            if (ticker.hasAnimationRunning()) {
                return true;
            }
        }
        return mElementGroup.hasAnimationRunning();
    }

    /**
     * Creates the controller only when none exists, so repeated calls keep the same instance.
     */
    public void initRendererController() {
        LogUtil.i(TAG, "initRendererController, mController=" + mController);
        if (mController == null) {
            // 初始化渲染对象
            mController = new RendererController(mFramerateManager,this);
        }
    }

    /**
     * 初始化包括元素组的根，包括开启各管理器
     */
    public void initRoot() {
        // Cleared first so that the tick at the end of this method actually runs.
        mRenderThreadStoped = false;
        mFramerateManager.setFramerateChangeListener(mController);
        // Selects the Normal battery category at start; onRefreshBatteryInfo only acts if the
        // framerate manager reports a change is needed.
        onRefreshBatteryInfo("Normal", false);
        if (mVariableUpdaterManager != null) {
            mVariableUpdaterManager.init();
        }
        if (mVariableBinderManager != null) {
            mVariableBinderManager.init();
        }
        if (mExternalCommandManager != null) {
            mExternalCommandManager.init();
        }
        if (mElementGroup != null) {
            mElementGroup.init();
        }
        // onRenderThreadStoped nulls mController, so initRendererController must run before
        // initRoot is called again after a stop.
        mController.addSelfToThread();
        // Ticks once immediately, so variables and elements have values before the first frame is
        // drawn.
        tick(SystemClock.elapsedRealtime());
    }

    /**
     * With no controller, everything is reported as paused.
     */
    public boolean isAllRenderablePaused() {
        if (mController != null) {
            return mController.isAllRenderablePaused();
        } else {
            return true;
        }
    }

    public boolean isRendering() {
        return mRendering;
    }

    public boolean isThreadPaused() {
        if (mController != null) {
            return mController.isPaused();
        } else {
            return true;
        }
    }

    public boolean isThreadStoped() {
        return mRenderThreadStoped;
    }

    /**
     * Forwards straight to the subclass's onCommand with the same arguments.
     */
    public void issueExternCommand(String command, Double value, String param) {
        onCommand(command, value, param);
    }

    public abstract void onCommand(String command, Double value, String param);

    /**
     * 通过获取ResourceLoader得到元素描述文件根元素对象，以此作为加载参数的真正加载
     *
     * @return true if the loading is success
     */
    public boolean loadElements() {
        // onRenderThreadStoped nulls mResourceManager, so this must not run after a stop. A null
        // manifest returns false and leaves every manager unbuilt.
        Element rootElement = mResourceManager.getManifestRoot(getContext());
        if (rootElement == null) {
            LogUtil.e(TAG, "rootElement is null error");
            return false;
        }
        loadElements(rootElement);
        return true;
    }

    /**
     * 是否需要屏蔽手势穿透的功能
     */
    public boolean needDisallowInterceptTouchEvent() {
        return mNeedDisallowInterceptTouchEvent;
    }

    /**
     * 告知暂停
     */
    public void onPause() {
        pauseOther();
    }

    /**
     * 电池状态变化的回调，切换显示对应的电池分类
     */
    public void onRefreshBatteryInfo(String groupName, boolean forceUpdate) {
        // Needs a loaded element group, and acts only when the framerate manager says the battery
        // category has to change.
        if (mElementGroup == null) {
            return;
        }
        if (!mFramerateManager.needChangeBatteryCategory(groupName)) {
            return;
        }
        // All four known categories are hidden before the requested one is shown. A groupName
        // among the four ends up as the only one visible; any other name hides all four and shows
        // that one.
        requestRender();
        mElementGroup.showCategory("BatteryFull", false);
        mElementGroup.showCategory("Charging", false);
        mElementGroup.showCategory("BatteryLow", false);
        mElementGroup.showCategory("Normal", false);
        mElementGroup.showCategory(groupName, true);
    }

    /**
     * 渲染线程停止后，释放各管理器
     */
    public synchronized void onRenderThreadStoped() {
        // Synchronized together with this flag check, so concurrent or repeated calls release the
        // managers only once.
        if (mRenderThreadStoped) {
            return;
        }
        try {
            // Cleared first, so requestRender, renderDone and addRenderable turn into no-ops
            // during and after teardown.
            mController = null;
            if (mElementGroup != null) {
                mElementGroup.onRenderThreadStoped();
            }
            if (mVariableBinderManager != null) {
                mVariableBinderManager.onRenderThreadStoped();
            }
            if (mExternalCommandManager != null) {
                mExternalCommandManager.onRenderThreadStoped();
            }
            if (mVariableUpdaterManager != null) {
                mVariableUpdaterManager.onRenderThreadStoped();
            }
            if (mResourceManager != null) {
                mResourceManager.onRenderThreadStoped(false);
                mResourceManager = null;
            }
            // Set only when every release succeeds; after an exception the flag stays false, and a
            // later call will run the teardown again.
            mRenderThreadStoped = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "onRenderThreadStoped error: " + e.getMessage());
        }
    }


    /**
     * 告知恢复
     */
    public void onResume() {
        resumeOther();
        // Ticks right after resuming, so values are current before the next frame instead of
        // waiting for the controller.
        tick(SystemClock.elapsedRealtime());
    }

    public boolean onTouch(MotionEvent event) {
        // Events are dropped while stopped or before elements load; false tells the caller the
        // event was not consumed.
        if (mRenderThreadStoped || mElementGroup == null) {
            if (event != null && MotionEvent.ACTION_UP == event.getAction()) {
                LogUtil.d(TAG, "onTouch is up mRenderThreadStoped = " + mRenderThreadStoped + "mElementGroup = " + mElementGroup);
            }
            return false;
        }

        // Maps view coordinates back into description units: first divide by the matrix scale,
        // then by the root scale. With getX 300, matrix scale 1.5 and scale 2, x becomes 300 / 1.5
        // / 2 = 100.
        float x = descale(event.getX() / mRootDisplay.mMatrixScale);
        float y = descale(event.getY() / mRootDisplay.mMatrixScale);
        //用于给表达式变量
        mTouchX.set(x);
        mTouchY.set(y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                mTouchBeginX.set(x);
                mTouchBeginY.set(y);
                // 赋值时间变量
                mTouchBeginTime.set(System.currentTimeMillis());
                // Each gesture starts with interception allowed; a later tick may set the flag
                // again from intercept_sys_touch.
                mNeedDisallowInterceptTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mNeedDisallowInterceptTouchEvent = false;
                break;
            default:
                break;
        }
        // A render is requested after every handled event, whether or not the element group
        // consumed it.
        boolean ret = mElementGroup.onTouch(event);
        requestRender();
        return ret;
    }

    /**
     * 暂停管理
     */
    public void pauseOther() {
        // Pauses the element group first and the resource manager last; any null manager is
        // skipped.
        if (mElementGroup != null) {
            mElementGroup.pause();
        }
        if (mVariableBinderManager != null) {
            mVariableBinderManager.pause();
        }
        if (mExternalCommandManager != null) {
            mExternalCommandManager.pause();
        }
        if (mVariableUpdaterManager != null) {
            mVariableUpdaterManager.pause();
        }
        if (mResourceManager != null) {
            mResourceManager.pause();
        }
    }

    /**
     * 删除前置观察者
     *
     * @param ticker 前置观察者
     */
    public void removePreTicker(ITicker ticker) {
        // Stops the ticker from receiving tick() calls and from counting in hasAnimationRunning.
        mOtherTimeTickers.remove(ticker);
    }

    /**
     * 渲染结束后回调
     */
    public void renderDone() {
        if (mController != null) {
            mController.renderDone();
        }
    }

    /**
     * 请求进行渲染
     */
    public void requestRender() {
        if (mController != null) {
            mController.requestRender();
        }
    }

    /**
     * 进行恢复操作，各管理器恢复
     */
    public void resumeOther() {
        if (mVariableBinderManager != null) {
            mVariableBinderManager.resume();
        }
        if (mExternalCommandManager != null) {
            mExternalCommandManager.resume();
        }
        if (mVariableUpdaterManager != null) {
            mVariableUpdaterManager.resume();
        }
        if (mResourceManager != null) {
            mResourceManager.resume();
        }
        if (mElementGroup != null) {
            mElementGroup.resume();
        }
    }

    public void saveVar(String varName, Double value) {
    }


    public void saveVar(String varName, String value) {
    }

    /**
     * Stored as given, nulls included, and returned by getHour12 and getMinute.
     */
    public void setClockTime(Double hour12, Double minute) {
        mHour12 = hour12;
        mMinute = minute;
    }

    public void setFontScale(float fontscale) {
        if (mElementGroup != null) {
            mElementGroup.setForegroundScale(fontscale);
        }
    }

    /**
     * A value of 0 is replaced with 1.0, so the stored scale is never zero.
     */
    public void setMatrixScaleDrawable(float matrixScaleDrawable) {
        mDrawableScale = matrixScaleDrawable;
        if (matrixScaleDrawable == 0) {
            mDrawableScale = 1.0f;
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRootAlpha(int rootAlpha) {
        mRootAlpha = rootAlpha;
    }

    public void setRootColorFilter(android.graphics.ColorFilter filter) {
        mRootColorFilter = filter;
    }

    public void setThemeColors(int[] colors) {
        mThemeColors = colors;
    }

    /**
     * A null intent is ignored; any other intent is started with the root's context.
     */
    public void startActivity(Intent intent) {
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    public void tick(long tickTime) {
        // The time is recorded before the stop check, so getCurrentTickTime advances even after a
        // stop.
        mCurrentTickTime = tickTime;
        if (mRenderThreadStoped) {
            return;
        }
        // Binders and updaters run before the extra tickers and the elements, so the elements see
        // this tick's variable values.
        if (mVariableBinderManager != null) {
            mVariableBinderManager.tick();
        }
        if (mVariableUpdaterManager != null) {
            mVariableUpdaterManager.tick(tickTime);
        }
        for (ITicker ticker : mOtherTimeTickers) {
            ticker.tick(tickTime);
        }
        if (mElementGroup != null) {
            mElementGroup.callTick(tickTime);
        }

        // Read after the elements have ticked, so expression changes from this tick are picked up;
        // a null value keeps the previous flag.
        Double flag = mNeedDisallowInterceptTouchEventVar.get();
        if (flag != null) {
            mNeedDisallowInterceptTouchEvent = flag > 0;
        }

        // Paused when nothing animates and resumed as soon as something does, which ties frame
        // production to active animation.
        mFramerateManager.pause(!hasAnimationRunning());
    }

    /**
     * <p>
     * Loader the plugin screen elements.
     * </p>
     *
     * @param rootElement The XML root element of the elements node.
     */
    public void loadElements(Element rootElement) {
        // 加载由xml定义的电池帧率配置
        mFramerateManager.loadBatteryFrameRate(rootElement);
        // Created before the ElementGroup, so scale and screen size are available while elements
        // are built.
        mRootDisplay = new RootDisplay(rootElement,this);
        // A ScreenElementLoadException is only logged. Managers not yet built stay as they were,
        // and loading continues with the updaters and language below.
        try {
            // 创建元素组
            mElementGroup = new ElementGroup(rootElement, this);
            // 加载由xml定义的变量绑定管理器
            Element variableBinders = Utils.getChild(rootElement, "VariableBinders");
            // Built even when the VariableBinders child is absent (variableBinders null), whereas
            // ExternalCommandManager is built only when its child exists.
            mVariableBinderManager = new VariableBinderManager(variableBinders, this);


            Element externalCommands = Utils.getChild(rootElement, "ExternalCommands");
            if (externalCommands != null) {
                mExternalCommandManager = new ExternalCommandManager(externalCommands, this);
            }

        } catch (ScreenElementLoadException e) {
            LogUtil.e(TAG, e.toString());
        }
        // 加载变量更新器
        loadUserDefineVariableUpdater(rootElement);
        // 设置语言
        mResourceManager.loadLanguage(mVariables);
    }
}
