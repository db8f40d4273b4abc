/*
 * Keeps one lazily created, app-wide holder of the page-indicator hint texts and animation limits,
 * filled from two system settings that hold JSON. init must run first: it sets the context,
 * restores the persisted set of already shown texts, registers an observer and loads both
 * settings. After that, the observer reloads a setting whenever it changes. The scene-list setting
 * supplies the version, report data, animation limits and the rotating text list for the current
 * locale, and the config setting supplies the overall on/off switch. A version change clears the
 * shown-text set, which is stored in shared preferences as one comma-joined string.
 */
package com.android.launcher3.search

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.provider.Settings

import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 管理指示器区域 breeno 文本及动效配置
 * 从设定项读取配置
 */
class BreenoIndicatorConfigSettingManager private constructor() {

    /**
     * Null until init runs; both preference helpers skip their work while it is null.
     */
    private var mContext: Context? = null
    // 是否启用动效
    private var mEnableAnim = true
    // 每天可以播放的动效次数
    private var mAnimCountPerDay = 1
    // 已经显示过的文本集合
    private var mDisplayedTextSet: MutableSet<String> = HashSet()
    // 配置版本号
    private var mVersionCode: Int = 0
    // 需要轮试显示的文本
    private val mBreenoTextList = ArrayList<String>()
    // breeno 接入提示总开关
    private var mBreenoTotalSwitch = true
    // 设置变化监听器
    private var mSettingsObserver: ContentObserver? = null
    // 后台埋点上报数据
    private var mReportData: String? = null

    // 动效播放总次数，默认为0
    private var mAnimTotalCount = 0

    companion object {
        private const val TAG = "BreenoIndicatorConfigSettingManager"
        private const val SETTINGS_KEY_SCENE_LIST = "oplus.speechassist.language.scenelist"
        private const val SETTINGS_KEY_CONFIG = "oplus.speechassist.config"
        private const val PACKAGE_NAME_BREENO = "com.heytap.speechassist"
        private const val SERVICE_NAME_BREENO = "com.heytap.speechassist.agent.SpeechAssistAgentService"
        private const val ACTION_BIND_SERVICE = "heytap.speech.intent.action.BIND_SPEECH_ASSIST"
        private const val KEY_DISPLAYED_TEXT_SET = "displayed_text_set"


        /**
         * Volatile so that the unsynchronized first check in getInstance sees a fully published
         * instance created on another thread.
         */
        @Volatile
        private var sInstance: BreenoIndicatorConfigSettingManager? = null

        /**
         * Double-checked locking: the lock is taken only while no instance exists, and the second
         * check inside it stops two threads that both passed the first check from each creating
         * one.
         */
        @JvmStatic
        fun getInstance(): BreenoIndicatorConfigSettingManager {
            if (sInstance == null) {
                synchronized(BreenoIndicatorConfigSettingManager::class.java) {
                    if (sInstance == null) {
                        sInstance = BreenoIndicatorConfigSettingManager()
                    }
                }
            }
            return sInstance!!
        }
    }

    fun init() {
        mContext = LauncherApplication.getAppContext()
        // 初始化保存在SP里面的已显示文本集合
        mDisplayedTextSet = loadDisplayedTextSetFromSp()
        // 初始化保存版本号
        val settingsValue = Settings.Global.getString(mContext?.contentResolver, SETTINGS_KEY_SCENE_LIST)
        // The version is read here, before the loads below, so that updateVersionCode sees the
        // stored version as unchanged and keeps the set just restored from preferences; starting
        // from 0 would clear that set on every start whenever the setting carries a non-zero
        // version.
        settingsValue?.let {
            try {
                val jsonObject = JSONObject(settingsValue)
                val versionInfo = jsonObject.optJSONObject("versionInfo")
                mVersionCode = versionInfo?.optInt("versionCode", 0) ?: 0
            } catch (e: JSONException) {
                LogUtils.e(TAG, "Error parsing versionCode: $e")
            }
        }
        LogUtils.w(TAG, "init: mVersionCode = $mVersionCode, mDisplayedTextSet.size = ${mDisplayedTextSet.size}")
        // 注册监听
        registerSettingsObserver()
        // 初始化执行一次动画加载配置
        loadSceneListSettings()
        // 初始化 breeno 总开关
        loadConfigSettings()
        // 通知launcher，文本变化
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity
        // Pushes the freshly loaded text to a launcher that already exists; if no launcher
        // activity has been created yet, nothing is updated here.
        launcher?.let {
            val indicator = launcher.workspace?.pageIndicator as OplusPageIndicator?
            indicator?.updateBreenoText()
        }
    }

    // 监听设定项变化的方法
    private fun registerSettingsObserver() {
        // The observer is built only once; after unregisterSettingsObserver sets it back to null,
        // the next call builds a new one.
        if (mSettingsObserver == null) {
            mContext?.let { context ->
                val handler = Handler(context.mainLooper)
                // A handler on the main looper makes onChange, and every reload it triggers, run
                // on the main thread.
                mSettingsObserver = object : ContentObserver(handler) {
                    override fun onChange(selfChange: Boolean, uri: Uri?) {
                        super.onChange(selfChange, uri)
                        // One observer serves both URIs, so the URI decides which setting to
                        // reload; the scene list is in the global table and the config is in the
                        // system table, matching where each was registered.
                        if (uri == Settings.Global.getUriFor(SETTINGS_KEY_SCENE_LIST)) {
                            LogUtils.w(TAG, "observe settings change: $uri")
                            // 重新读取场景列表设定项，更新变量
                            loadSceneListSettings()
                        } else if (uri == Settings.System.getUriFor(SETTINGS_KEY_CONFIG)) {
                            LogUtils.w(TAG, "observe settings change: $uri")
                            // 重新读取总开关设定项，更新变量
                            loadConfigSettings()
                        }
                    }
                }
            }
        }

        mSettingsObserver?.let { observer ->
            LogUtils.w(TAG, "registerSettingsObserver")
            val resolver = mContext?.contentResolver
            resolver?.registerContentObserver(
                    Settings.Global.getUriFor(SETTINGS_KEY_SCENE_LIST),
                    false,
                    observer
            )
            resolver?.registerContentObserver(
                    Settings.System.getUriFor(SETTINGS_KEY_CONFIG),
                    false,
                    observer
            )
        }
    }

    fun unregisterSettingsObserver() {
        mSettingsObserver?.let {
            LogUtils.w(TAG, "unregisterSettingsObserver")
            mContext?.contentResolver?.unregisterContentObserver(it)
            mSettingsObserver = null
        }
    }


    // 读取SceneList设定项的方法
    private fun loadSceneListSettings() {
        val settingsValue = Settings.Global.getString(mContext?.contentResolver, SETTINGS_KEY_SCENE_LIST)
        // A missing setting resets the fields to their defaults, empties the text list and passes
        // version 0, which clears the shown-text set if the stored version was not already 0.
        if (settingsValue == null) {
            LogUtils.w(TAG, "loadSceneListSettings: settings not found: $SETTINGS_KEY_SCENE_LIST, reset local settings")
            mEnableAnim = true
            mAnimTotalCount = 0
            mAnimCountPerDay = 1
            mReportData = "emptyReportData"
            mBreenoTextList.clear()
            updateVersionCode(0)
            return
        }
        loadConfigList(settingsValue)
        loadBreenoText(settingsValue)
    }

    // 读取Config功能总开关设定项的方法
    private fun loadConfigSettings() {
        val settingsValue = Settings.System.getString(mContext?.contentResolver, SETTINGS_KEY_CONFIG)
        // The switch counts as on when the setting is missing, and also when its JSON cannot be
        // parsed or lacks the total_switch_status key.
        if (settingsValue == null) {
            mBreenoTotalSwitch = true
            LogUtils.w(TAG, "loadConfigSettings: mBreenoTotalSwitch = $mBreenoTotalSwitch, settings not found: $SETTINGS_KEY_CONFIG")
            return
        }
        try {
            val jsonObject = JSONObject(settingsValue)
            mBreenoTotalSwitch = jsonObject.getBoolean("total_switch_status")
            LogUtils.d(TAG, "loadConfigSettings: mBreenoTotalSwitch = $mBreenoTotalSwitch")

        } catch (e: JSONException) {
            mBreenoTotalSwitch = true
            LogUtils.w(TAG, "loadConfigSettings: mBreenoTotalSwitch = $mBreenoTotalSwitch, key not found: total_switch_status")
        }
    }

    private fun loadConfigList(settingsValue: String) {
        try {
            val jsonObject = JSONObject(settingsValue)
            val reportData = jsonObject.optJSONObject("reportData")
            mReportData = reportData?.toString()

            val versionInfo = jsonObject.optJSONObject("versionInfo")
            val versionCode = versionInfo?.optInt("versionCode", 0) ?: 0
            // The version is updated before configList is read, so JSON without a configList still
            // clears the shown-text set on a version change.
            updateVersionCode(versionCode)

            val jsonArrayConfig = jsonObject.getJSONArray("configList")

            // The animation values go back to their defaults before the loop, so a key absent from
            // every entry ends at its default instead of keeping an older value.
            mEnableAnim = true
            mAnimTotalCount = 0
            mAnimCountPerDay = 1
            val configLength = jsonArrayConfig.length()
            // Entries are applied in order, so a later entry overrides an earlier one key by key:
            // animCountPerDay 2 in the first entry and 3 in the second leaves 3. enableAnim is
            // read as text, and only a case-insensitive "true" gives true.
            for (i in 0 until configLength) {
                val currentConfig = jsonArrayConfig.getJSONObject(i).getJSONObject("desktopEntranceTips")

                if (currentConfig.has("enableAnim")) {
                    mEnableAnim = currentConfig.getString("enableAnim").toBoolean()
                }

                if (currentConfig.has("animTotalCount")) {
                    mAnimTotalCount = currentConfig.getInt("animTotalCount")
                }

                if (currentConfig.has("animCountPerDay")) {
                    mAnimCountPerDay = currentConfig.getInt("animCountPerDay")
                }
            }
            LogUtils.d(TAG, "loadConfigList: mVersionCode = $mVersionCode, " +
                    "enableAnim = $mEnableAnim, " +
                    "animCountPerDay = $mAnimCountPerDay, " +
                    "animTotalCount = $mAnimTotalCount, " +
                    "mReportData = $mReportData")

        } catch (e: JSONException) {
            LogUtils.e(TAG, "Error parsing configList JSON data: $e")
        }
    }

    /**
     * Fills the rotating list with the contentList of the first languageList entry whose id equals
     * the current locale tag; if no entry matches, the list stays empty and getNextBreenoText
     * returns null.
     */
    private fun loadBreenoText(settingsValue: String) {
        try {
            val jsonObject = JSONObject(settingsValue)
            val jsonArrayLanguage = jsonObject.getJSONArray("languageList")
            // The list is cleared only after languageList has been found, so JSON without
            // languageList keeps the previous texts.
            mBreenoTextList.clear()
            val currentLanguage: String = getCurrentLanguage()
            var desktopEntranceTipsContentList: JSONArray
            val languageLength = jsonArrayLanguage.length()
            found@ for (i in 0 until languageLength) {
                val currentLanguageObject = jsonArrayLanguage.getJSONObject(i)
                if (currentLanguageObject.getString("id") == currentLanguage) {
                    desktopEntranceTipsContentList =
                        currentLanguageObject.getJSONObject("desktopEntranceTips")
                            .getJSONArray("contentList")
                    val length = desktopEntranceTipsContentList.length()
                    for (index in 0 until length) {
                        val addItem = desktopEntranceTipsContentList.getString(index)
                        mBreenoTextList.add(addItem)
                    }
                    break@found
                }
            }
            LogUtils.d(TAG, "loadBreenoText: currentLanguage: $currentLanguage, mBreenoTextList.size = ${mBreenoTextList.size}")
        } catch (e: JSONException) {
            LogUtils.e(TAG, "Error parsing languageList JSON data: $e")
        }
    }

    /**
     * Runs only when the indicator uses this entry and the config setting does not exist yet; in
     * that case it binds to the external service named by the constants.
     */
    fun syncBreenoServiceSwitchNeeded(context: Context) {
        if (!IndicatorEntry.isUsingBreenoEntry()) {
            return
        }
        val settingsValue = Settings.System.getString(context.contentResolver, SETTINGS_KEY_CONFIG)
        settingsValue?.let {
            LogUtils.w(TAG, "syncBreenoServiceSwitchNeeded: $SETTINGS_KEY_CONFIG already exist, return")
            return
        }
        LogUtils.d(TAG, "syncBreenoServiceSwitchNeeded")
        val intent = Intent().apply {
            component = ComponentName(PACKAGE_NAME_BREENO, SERVICE_NAME_BREENO)
            action = ACTION_BIND_SERVICE
            putExtra("caller_package", context.packageName)
            putExtra("startTime", SystemClock.elapsedRealtime())
        }

        try {
            // BIND_AUTO_CREATE starts the service if needed, and unbinding as soon as it connects
            // keeps the binding only long enough for that start; a failed bind is caught and
            // logged.
            context.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    LogUtils.d(TAG, "Service connected, Breeno will reset switch settings")
                    context.unbindService(this)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    LogUtils.d(TAG, "Service disconnected")
                }
            }, Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Service bind exception: $e")
        }
    }

    /**
     * Rotates the list: the head is returned and moved to the tail, so [A, B, C] yields A and
     * becomes [B, C, A], and repeated calls cycle through every text.
     */
    fun getNextBreenoText(): String? {
        if (mBreenoTextList.isEmpty()) {
            return null
        } else {
            val outputString = mBreenoTextList[0]
            LogUtils.d(TAG, "getNextBreenoText: $outputString")
            val removedItem = mBreenoTextList.removeAt(0)
            mBreenoTextList.add(removedItem)
            return outputString
        }
    }

    /**
     * Builds a tag such as zh-CN from the locale's language and country, the form compared against
     * each languageList id.
     */
    private fun getCurrentLanguage(): String {
        return java.lang.String.join(
            "-", mContext?.resources?.configuration?.locale?.language,
            mContext?.resources?.configuration?.locale?.country
        )
    }

    fun isEnableAnim(): Boolean {
        return mEnableAnim
    }

    fun getAnimCountPerDay(): Int {
        return mAnimCountPerDay
    }

    fun getAnimTotalCount(): Int {
        return mAnimTotalCount
    }

    fun isBreenoTotalSwitchOn(): Boolean {
        return mBreenoTotalSwitch
    }

    fun getDisplayedTextSet(): Set<String> {
        return mDisplayedTextSet
    }

    fun getReportData(): String? {
        return mReportData
    }

    /**
     * Any change of version, up or down, empties the shown-text set and persists the empty set; an
     * equal version leaves the set alone.
     */
    fun updateVersionCode(newCode: Int) {
        if (mVersionCode != newCode) {
            LogUtils.d(TAG, "updateVersionCode: $mVersionCode -> $newCode, " +
                    "clear mDisplayedTextSet")
            mVersionCode = newCode
            mDisplayedTextSet.clear()
            saveDisplayedTextSetToSp(mDisplayedTextSet)
        }
    }

    /**
     * Null or empty text is ignored; any other text is added, with duplicates having no effect,
     * and the whole set is written back.
     */
    fun updateDisplayedTextSet(text: String?) {
        if (!text.isNullOrEmpty()) {
            mDisplayedTextSet.add(text)
            LogUtils.d(TAG, "updateDisplayedTextSet: mDisplayedTextSet.size = ${mDisplayedTextSet.size}")
            saveDisplayedTextSetToSp(mDisplayedTextSet)
        }
    }

    /**
     * Reverses saveDisplayedTextSetToSp: a stored "a,b" gives the set {a, b}, while a missing or
     * empty value, or no context, gives an empty set.
     */
    private fun loadDisplayedTextSetFromSp(): MutableSet<String> {
        val savedString = mContext?.let { ctx ->
            LauncherSharedPrefs.getString(ctx, KEY_DISPLAYED_TEXT_SET, "")
        }

        if (savedString.isNullOrEmpty()) {
            return HashSet()
        }

        return savedString.split(",").toHashSet()
    }

    /**
     * Writes the set as one string, joining the items with commas in the set's iteration order.
     */
    private fun saveDisplayedTextSetToSp(displayedTextSet: Set<String>?) {
        if (displayedTextSet == null) return

        val builder = StringBuilder()
        for (item in displayedTextSet) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(item)
        }
        mContext?.let { ctx ->
            LauncherSharedPrefs.putString(ctx, KEY_DISPLAYED_TEXT_SET, builder.toString())
        }
    }
}
