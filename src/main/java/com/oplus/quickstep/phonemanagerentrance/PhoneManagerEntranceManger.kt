/*
 * Decides whether the clean-storage button is shown and what tapping it opens. The state lives in
 * companion fields: a flag read from the Settings.Secure key display_phone_manager_entrance (on by
 * default), a flag for whether the cleaning app resolves, and an application context. getInstance
 * builds the single instance; its constructor stores the context, reads the setting and registers
 * an observer that rereads it on each change. needShowPhoneManagerEntranceAtLast combines these
 * flags with device checks, and updateCleanButton and the click listeners act on the result.
 */
package com.oplus.quickstep.phonemanagerentrance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.provider.Settings
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.VibrationUtils
import com.android.launcher3.BaseActivity
import com.android.quickstep.RecentsActivity
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.quickstep.views.OplusCleanStorageView

/**
 * 手机管家安全清理开关逻辑，单例
 */
class PhoneManagerEntranceManger(context: Context) {

    /**
     * The context is stored first because updatePhoneManagerSwitch and the observer both read the
     * companion mContext; the setting is read once before the observer is registered.
     */
    init {
        mContext = context.applicationContext
        updatePhoneManagerSwitch(mContext)
        LogUtils.d(TAG, "updatePhoneManagerSwitch  init  mNeedShowPhoneManagerSwitch")
        registerObserver()
    }

    fun needShowPhoneManagerSwitch(): Boolean {
        return mNeedShowPhoneManagerSwitch
    }

    private fun jumpToPhoneManager() {
        // Does nothing when neither cleaning activity resolves.
        val intent = createClearIntent(mContext) ?: return
        // Only a resumed activity counts; if it is a RecentsActivity, startHome runs before the
        // cleaning activity is started.
        val baseActivity: BaseActivity? = RecentsActivity.ACTIVITY_TRACKER.createdActivity?.takeIf { it.hasBeenResumed() }
        if (baseActivity is RecentsActivity) {
            val recentsActivity = RecentsActivity.ACTIVITY_TRACKER.createdActivity as RecentsActivity?
            recentsActivity?.startHome()
        }
        mContext?.startActivity(intent)
        mContext?.let { PhoneMangerEntranceStatisticsManager.getInstance().statsEventPhoneManagerEntranceClick() }
    }

    private fun registerObserver() {
        try {
            LogUtils.d(TAG, "updatePhoneManagerSwitch  registerObserver")
            // Registered for the current user only. A failure is just logged, and the cached flag
            // then changes only through explicit updatePhoneManagerSwitch calls.
            mContext?.contentResolver?.asyncRegisterContentObserverPurely(
                Settings.Secure.getUriFor(PHONE_MANAGER_ENTRANCE_KEY),
                false,
                mPhoneManagerSwitchObserver,
                UserHandle.myUserId()
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "registerObserver(), e=", e)
        }
    }

    /**
     * 获取手机管家清理开关
     */
    fun getPhoneManagerSwitch(): Int {
        // Maps the cached flag to 1 or 0.
        return if (mNeedShowPhoneManagerSwitch) 1 else 0
    }

    fun initPhoneManagerEntranceState() {
        // Rereads both the setting and whether the app exists, with no support check, unlike
        // updatePhoneManagerExistState.
        updatePhoneManagerSwitch(mContext?.applicationContext)
        isPhoneManagerExist = isExist(mContext)
    }

    /**
     * 恢复手机管家清理开关
     *
     */
    fun recoveryPhoneManagerSwitch(): Boolean {
        // Writes 1 to the setting; the cached flag changes only when the observer or
        // updatePhoneManagerSwitch reads the setting again.
        return savePhoneManagerSwitch(SWITCH_OPEN)
    }

    /**
     * 存储手机管家清理开关
     *
     */
    fun savePhoneManagerSwitch(isEnabled: Boolean): Boolean {
        // true writes SWITCH_OPEN (1), false writes 0; returns the result of putInt.
        return Settings.Secure.putInt(
            mContext?.contentResolver, PHONE_MANAGER_ENTRANCE_KEY,
            if (isEnabled) SWITCH_OPEN else 0
        )
    }

    /**
     * 设置安全清理按钮点击监听
     * @param cleanStorageView
     */
    fun setCleanStorageButtonClickListen(cleanStorageView: OplusCleanStorageView) {
        // A tap and a long press both open the cleaning app; a long press also vibrates and
        // returns true, which consumes the event.
        cleanStorageView.let {
            it.setOnClickListener {
                LogUtils.d(TAG, "----- onClick enter phone manager")
                jumpToPhoneManager()
            }
            it.setOnLongClickListener {
                jumpToPhoneManager()
                VibrationUtils.vibrate(cleanStorageView.context, 1)
                true
            }
        }
    }

    fun updateCleanButton(cleanMemory: View) {
        cleanMemory.apply {
            // Alpha and clickability follow visibility, so the hidden button also ignores taps.
            if (needShowPhoneManagerEntranceAtLast()) {
                LogUtils.d(TAG, "----- mCleanMemory.setVisibility(VISIBLE)")
                visibility = View.VISIBLE
                alpha = CLEAN_BUTTON_VISIBLE_ALPHA
                isClickable = true
                isLongClickable = true
            } else {
                LogUtils.d(TAG, "----- mCleanMemory.setVisibility(GONE)")
                visibility = View.GONE
                alpha = CLEAN_BUTTON_GONE_ALPHA
                isClickable = false
                isLongClickable = false
            }
        }
    }

    /**
     * 存储手机管家清理开关  code = 0/1
     *
     */
    fun savePhoneManagerSwitch(code: Int): Boolean {
        // Writes the code unchanged; only 1 reads back as on, so a code of 2 turns the switch off.
        return Settings.Secure.putInt(mContext?.contentResolver, PHONE_MANAGER_ENTRANCE_KEY, code)
    }

    companion object {
        @Volatile
        var sInstance: PhoneManagerEntranceManger? = null

        @SuppressLint("StaticFieldLeak")
        private val sLock = Any()

        private const val ACTION_EXT = "com.oppo.cleandroid.ui.ClearMainActivity"
        private const val ACTION_ONE_PLUS = "oplus.intent.action.CLEAR_MAIN_ACTIVITY"
        private const val CLEAN_BUTTON_GONE_ALPHA = 0f
        private const val CLEAN_BUTTON_VISIBLE_ALPHA = 1f
        private const val PACKAGE_NAME = "com.coloros.phonemanager"
        private const val PACKAGE_NAME_EXA = "com.oplus.phonemanager"
        const val SWITCH_OPEN = 1
        const val PHONE_MANAGER_ENTRANCE_KEY = "display_phone_manager_entrance"
        const val TAG = "PhoneManagerEntranceManger"

        // oldPlatform = 0,middlePlatform = 1,lowPlatform = 2,highPlatform = 3,superPlatform = 4
        private val isOldLevelMiddleOrLow = run {
            !PlatformLevelUtils.isAnimationLevelValid() &&
                    (PlatformLevelUtils.isMiddleLevelAnimation(LauncherApplication.getAppContext()) ||
                            PlatformLevelUtils.isLowLevelAnimation(LauncherApplication.getAppContext()))
        }

        /**
         * 开关状态标记，true代表打开，反之关闭
         */
        private var mNeedShowPhoneManagerSwitch = true

        /**
         * 手机管家应用是否存在
         */
        private var isPhoneManagerExist = true

        @SuppressLint("StaticFieldLeak")
        private var mContext: Context? = null

        /**
         * 安全清理开关的观察者
         */
        private val mPhoneManagerSwitchObserver = object : ContentObserver(
            Handler(Looper.getMainLooper())
        ) {
            // Runs on the main looper and rereads the setting through the stored context.
            override fun onChange(selfChange: Boolean) {
                LogUtils.d(TAG, "mPhoneManagerSwitchObserver onChange b:$selfChange")
                updatePhoneManagerSwitch(mContext)
            }
        }

        fun isExist(context: Context?): Boolean {
            return createClearIntent(context) != null
        }

        /**
         * Tries the PACKAGE_NAME_EXA intent with ACTION_ONE_PLUS first, then ACTION_EXT in
         * PACKAGE_NAME, and returns the first one for which at least one activity resolves, with
         * fixed launch flags added. A null context gives a null list for both intents, so the
         * result is null.
         */
        private fun createClearIntent(context: Context?): Intent? {
            val intentArrayList: MutableList<Intent> = ArrayList()
            val intentExt = Intent().apply {
                setPackage(PACKAGE_NAME_EXA)
                action = ACTION_ONE_PLUS
            }
            intentArrayList.add(intentExt)
            val intentOnePlus = Intent(ACTION_EXT).apply {
                setPackage(PACKAGE_NAME)
            }
            intentArrayList.add(intentOnePlus)
            val intentItr = intentArrayList.iterator()
            while (intentItr.hasNext()) {
                // An exception while querying one intent is caught, and the loop moves on to the
                // next intent.
                kotlin.runCatching {
                    val intent = intentItr.next()
                    val infoList = context?.packageManager?.queryIntentActivities(intent, 0)
                    if (!infoList.isNullOrEmpty()) {
                        intent.addFlags(807436288)
                        LogUtils.d(TAG, "createClearIntent intent: $intent")
                        // runCatching is inline, so this return leaves createClearIntent directly.
                        return intent
                    }
                }
            }
            LogUtils.d(TAG, "createClearIntent intent is null")
            return null
        }

        /**
         * Double-checked locking on sLock; once an instance exists, the context passed to later
         * calls is ignored.
         */
        fun getInstance(context: Context): PhoneManagerEntranceManger {
            if (sInstance == null) {
                synchronized(sLock) {
                    if (sInstance == null) {
                        sInstance = PhoneManagerEntranceManger(context)
                    }
                }
            }
            return sInstance!!
        }

        /**
         * 判断是否需要展示安全清理开关
         * @return true 需要展示，false不展示
         */
        fun needShowPhoneManagerEntranceAtLast(): Boolean {
            LogUtils.d(
                "",
                TAG,
                " needShowPhoneManagerEntranceAtLast,AppFeatureUtils.isPhoneManagerEntranceSupport:" + supportPhoneManagerEntrance() + " ," +
                        "mNeedShowPhoneManagerSwitch:" + mNeedShowPhoneManagerSwitch + " ,isPhoneManagerExist: $isPhoneManagerExist"
            )
            // Example: supported, switch on and app missing gives false; all three must hold.
            return supportPhoneManagerEntrance() && (mNeedShowPhoneManagerSwitch && isPhoneManagerExist)
        }

        /**
         * 是否支持内存清理按钮展示
         * @return true
         */
        fun shouldShowPhoneManagerCleanSwitch(): Boolean {
            // Same as the check above but ignores the user's switch.
            return supportPhoneManagerEntrance() && isPhoneManagerExist
        }

        /**
         * 手机管家入口功能是否支持
         */
        fun supportPhoneManagerEntrance(): Boolean {
            // All of these must hold: the feature flag, an animation level of 3 or 4 or the old
            // middle/low case, FeatureOption.isExp, and a device that is neither a tablet nor a
            // foldable.
            return AppFeatureUtils.isPhoneManagerEntranceSupport() &&
                    (PlatformLevelUtils.isAnimationLevel(3) || PlatformLevelUtils.isAnimationLevel(4) ||
                            isOldLevelMiddleOrLow) && FeatureOption.isExp && !AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()
        }

        /**
         * 更新是否存在手机管家信息
         */
        fun updatePhoneManagerExistState() {
            // On unsupported devices isPhoneManagerExist keeps its previous value.
            if (supportPhoneManagerEntrance()) {
                isPhoneManagerExist = isExist(mContext)
                LogUtils.d(TAG, "updatePhoneManagerExistState isPhoneManagerExist:$isPhoneManagerExist")
            }
        }

        fun updatePhoneManagerSwitch(context: Context?) {
            kotlin.runCatching {
                // Replaces the stored context; passing null clears it, and the flag then keeps its
                // last value.
                mContext = context?.applicationContext
                if (mContext != null) {
                    // A missing setting reads as SWITCH_OPEN, so the switch is on by default.
                    mNeedShowPhoneManagerSwitch = Settings.Secure.getInt(
                        mContext?.contentResolver, PHONE_MANAGER_ENTRANCE_KEY,
                        SWITCH_OPEN
                    ) == 1
                    LogUtils.d(TAG, "updatePhoneManagerSwitch mNeedShowPhoneManagerSwitch = $mNeedShowPhoneManagerSwitch")
                }
            }.onFailure {
                // On failure the error is logged and the flag keeps its previous value.
                LogUtils.e(TAG, "updatePhoneManagerSwitch(), e=", it)
            }
        }
    }
}
