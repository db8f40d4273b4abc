/*
 * Tracks the minors-mode settings stored in Settings.Secure and tells interested code when they
 * change. A lazily built singleton reads most flags straight from the secure table on each call,
 * but keeps the password flag cached: it is computed once at construction and recomputed only by
 * SwitchObserver. Observer watches the enable key only while listeners are registered, and posts
 * each real change of value to every listener on the main executor. SwitchObserver must be
 * attached through registerMinorsStateListener for isNeedPwd to follow later changes, and it also
 * refreshes the browser feature flags whenever the enable key changes.
 */
package com.android.launcher

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.android.common.LauncherApplication
import com.oplus.basecommon.thread.Executors
import browser.BrowserFeatureFlags
import java.util.function.Consumer

/**
 * 未成年人模式状态的监听
 * 提供以下的变化树
 * mIsNeedPwd:表示是否需要密码。与密码模式卸载启停离散数据secure中的子开关是否为0来设定。
 * 前提：未成年模式已全局使能开启
 * mModeMinorsEnable:表示是否开启未成年人模式。与secure中的未成年人模式启停离散数据控制。
 */
class MinorsStateManager {
    companion object {
        private const val MINORS_MODE_KEY = "minors_mode"
        private const val MINORS_MODE_ENABLE_KEY = "minors_mode_enabled"
        private const val MINORS_MODE_ENABLE_MULTI_APP_KEY = "minors_mode_disable_multiapp"
        private const val MINORS_MODE_UNINSTALL_TYPE_KEY = "minors_mode_uninstall_type"

        val INSTANCE: MinorsStateManager by lazy {
            MinorsStateManager()
        }
    }

    private val mContext: Context
    /**
     * Starts as null so the first Observer callback always dispatches, whatever value it reads;
     * after that it holds the last value sent to listeners.
     */
    private var mModeMinorsEnable: Boolean? = null
    /**
     * Not refreshed by reads: it changes only in init and in SwitchObserver, so it can lag the
     * secure table until registerMinorsStateListener has been called.
     */
    private var mIsNeedPwd: Boolean = false
    private val mSupportMinorsModeUri = Settings.Secure.getUriFor(MINORS_MODE_KEY)!!
    private val mMinorsModeEnableUri = Settings.Secure.getUriFor(MINORS_MODE_ENABLE_KEY)!!
    private val mMinorsMultiEnableUri = Settings.Secure.getUriFor(MINORS_MODE_ENABLE_MULTI_APP_KEY)!!
    private val mMinorsModeUninstallTypeUri = Settings.Secure.getUriFor(MINORS_MODE_UNINSTALL_TYPE_KEY)
    private val mListeners = ArrayList<Consumer<Boolean>>()
    private val mContentObserver = Observer(Handler(Looper.getMainLooper()))
    private val mSwitchObserver = SwitchObserver(Handler(Looper.getMainLooper()))

    init {
        mContext = LauncherApplication.getAppContext().applicationContext
        // A password is needed only when both hold, the mode is enabled (value 1) and the
        // uninstall type is 0; for example, enabled with type 1 gives false.
        mIsNeedPwd = isMinorsModeEnable() && isPwdSwitchOn()
    }

    /**
     * 触发分发回调
     */
    @Suppress("SameParameterValue")
    private fun dispatchModeChange(minorEnable: Boolean) {
        if (mListeners.isEmpty())
            return
        // Loops over a copy, so listeners added or removed while tasks are being posted do not
        // disturb the loop; each listener gets its own main-thread task.
        val listeners = ArrayList(mListeners)
        for (listener in listeners)
            Executors.MAIN_EXECUTOR.execute { listener.accept(minorEnable) }
    }

    /**
     * 读取未成年卸载模式的子开关
     * @return true:子开关的值为0。false：子开关的值不为0（默认为1）。
     */
    private fun isPwdSwitchOn(): Boolean {
        // A missing key reads as 1, so with no uninstall type stored no password is required.
        val uninstallType = Settings.Secure.getInt(mContext.contentResolver, MINORS_MODE_UNINSTALL_TYPE_KEY, 1)
        return uninstallType == 0
    }

    /**
     * 判断未成年人模式是否开启
     * @return true:未成年人模式开关打开了。false：未成年人模式开关没打开。
     */
    fun isMinorsModeEnable(): Boolean {
        return Settings.Secure.getInt(mContext.contentResolver, MINORS_MODE_ENABLE_KEY, 0) == 1
    }

    /**
     * 读取未成年模式下的多开开关
     * @return true:开关的值为1。false：开关的值不为1。
     */
    fun isMinorsModeMultiEnable(): Boolean {
        return Settings.Secure.getInt(mContext.contentResolver, MINORS_MODE_ENABLE_MULTI_APP_KEY, 0) == 1
    }

    /**
     * 获取是否需要密码
     * @return true:需要密码。false:不需要密码。
     */
    fun isNeedPwd() = mIsNeedPwd

    /**
     * 获取是否支持未成年模式的总开关
     * @return true:支持。false:不支持。
     */
    fun isSupportMinorsMode(): Boolean {
        return Settings.Secure.getInt(mContext.contentResolver, MINORS_MODE_KEY, 0) == 1
    }

    /**
     * 注册监听器
     */
    @Suppress("unused")
    fun register(listener: Consumer<Boolean>) {
        // Adding the same listener twice has no effect, and the enable-key observer is registered
        // when a new listener is added.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
            if (mListeners.isNotEmpty())
                mContext.contentResolver.registerContentObserver(mMinorsModeEnableUri, false, mContentObserver)
        }
    }

    /**
     * SwitchObserver watches both the uninstall type and the enable key, since the password flag
     * depends on both values.
     */
    fun registerMinorsStateListener() {
        mContext.contentResolver.registerContentObserver(mMinorsModeUninstallTypeUri, false, mSwitchObserver)
        mContext.contentResolver.registerContentObserver(mMinorsModeEnableUri, false, mSwitchObserver)
    }

    /**
     * 卸载监听器
     */
    @Suppress("unused")
    fun unregister(listener: Consumer<Boolean>) {
        mListeners.remove(listener)
        // The enable-key observer is detached once the last listener is gone, so no reads or
        // dispatches happen with nobody listening.
        if (mListeners.isEmpty())
            mContext.contentResolver.unregisterContentObserver(mContentObserver)
    }

    fun unregisterMinorsStateListener() {
        mContext.contentResolver.unregisterContentObserver(mSwitchObserver)
    }

    //内部类：mMinorsModeEnableUri的观察者类
    inner class Observer(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val enable = isMinorsModeEnable()
            // Repeated notifications with an unchanged value are dropped; only a flip such as
            // false to true reaches the listeners.
            if (mModeMinorsEnable == null || mModeMinorsEnable != enable) {
                mModeMinorsEnable = enable
                dispatchModeChange(enable)
            }
        }
    }

    inner class SwitchObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            onChange(selfChange)
            mIsNeedPwd = isMinorsModeEnable() && isPwdSwitchOn()
            // Paths are compared to tell which watched key fired; a change to the uninstall type
            // alone only recomputes the password flag.
            if (uri != null && mMinorsModeEnableUri.path == uri.path) {
                BrowserFeatureFlags.refresh(mContext, true)
            }
        }
    }

}
