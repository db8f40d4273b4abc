/*
 * Manages the binding to the global-search ad service and answers lookups against the ad list held
 * by PredictedAppManager. bindGlobalServer binds only when the feature is supported, and its
 * callback runs on the model executor's looper. On success the callback records the result, clears
 * the first-bind flag and requests an ad list sized by the all-apps column count. While bound, the
 * service asks for package names taken from disabled predictions in PredictedDatabase. The
 * remaining helpers search the launcher's all-apps items, or the current ad entities, by package
 * name.
 */
package com.android.launcher.predictedapps

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.Launcher
import com.android.launcher3.model.data.AppInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.systemui.GlobalSearchAdServer
import com.oplus.systemui.parcel.SystemUiAdEntity
import com.oplus.systemui.parcel.SystemUiAdList

object PredictionAppsCommercialHelper
{
    const val TAG = "PredictionAppsCommercialHelper"
    const val ONCLICK = 2

    //不再显示
    const val NOLONGERRECOMMENDED = 1

    // Passed with the column count as the second argument of requestAdList.
    const val APPROW = 2

    //绑定商业化服务是否成功
    var mIsBindCommercialSuccess = false

    @JvmStatic
    fun bindGlobalServer(context: Context)
    {
        // 绑定全局搜索商业化服务
        if (AppFeatureUtils.isSupportGlobalSearchSuggestedApps())
        {
            // The first-bind flag comes from shared prefs and is cleared only after a successful
            // bind, so a failed first attempt still counts as the first one next time.
            GlobalSearchAdServer.getsInstance().bindServerIfNeed(
                context,
                LauncherSharedPrefs.isFirstExpSearchGlobalBind(context),
                OplusExecutors.MODEL_EXECUTOR.looper,
                object : GlobalSearchAdServer.BindServiceCallback
                {
                    override fun onBindServiceCallback(isSuccess: Boolean)
                    {

                        if (LogUtils.isLoggableDebug()) LogUtils.d(
                            TAG,
                            "mIsBindCommercialSuccess:$isSuccess"
                        )
                        // A failed bind sets the flag to false and does not request any ads.
                        mIsBindCommercialSuccess = isSuccess
                        //第一次调用全局搜索服务
                        if (isSuccess)
                        {
                            LauncherSharedPrefs.setFirstExpSearchGlobalBind(context, false)
                            globalSearchRequestAdList()
                        }
                    }

                    // Rebuilt from the database on each call, so it reflects the current disabled
                    // predictions.
                    override fun onNeedProhibitAppsToGs(): Array<String>
                    {
                        return getNoLongerRecommendedArray()
                    }
                }
            )
        }
    }


    @JvmStatic
    fun unbindGlobalServer()
    {
        //反绑定全局搜索商业化服务
        if (AppFeatureUtils.isSupportGlobalSearchSuggestedApps())
        {
            //全局搜索服务反绑定
            GlobalSearchAdServer.getsInstance().unbindServer()
        }
    }

    @JvmStatic
    fun globalSearchRequestAdList()
    {
        // If there is no created activity, device profile or all-apps profile, the column count is
        // null and no request is sent; only null is logged.
        val activity = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?

        //个性化数量
        val mCellCount: Int? = activity?.let { launcher ->
            launcher.deviceProfile?.let {deviceProfile ->
                deviceProfile.allapps()?.getNumAllAppsColumns(launcher)
            }
        }

        //全局搜索发起请求后发布数据
        val request = if (mCellCount != null) GlobalSearchAdServer.getsInstance().requestAdList(mCellCount, APPROW) else null
        if (LogUtils.isLoggableDebug())
            LogUtils.d(TAG, "request:$request")
    }

    //获取禁止的应用ComponentName的包名，并已数组形式返回
    fun getNoLongerRecommendedArray(): Array<String>
    {
        val list: MutableList<String> = ArrayList()
        // Disabled predictions are read in a single pass, and the cursor is closed afterwards. A
        // null cursor gives an empty array.
        val cursor: Cursor? = PredictedDatabase.getInstance().predictedInfoDao().getDisabledCursor()
        cursor?.also {
            if (it.moveToFirst())
            {
                do
                {
                    val info = PredictedInfo.fromCursor(it)
                    // Keeps the part before the slash: "com.example.app/.Main" becomes
                    // "com.example.app". Two disabled components from the same package add that
                    // package twice.
                    list.add(info.mComponent.substring(0, info.mComponent.indexOf("/")))
                }
                while (it.moveToNext())
            }
            it.close()
        }
        val stringArray: Array<String> = list.toTypedArray()
        if (LogUtils.isLoggableDebug())
        {
            LogUtils.d(TAG, "onNeedProhibitApps:" + stringArray.contentToString())
        }
        return stringArray
    }

    @JvmStatic
    val isBindCommercialSuccess: Boolean
        get() = mIsBindCommercialSuccess

    @JvmStatic
    fun findAppInfo(pks: String): AppInfo?
    {
        // Returns the first all-apps item that matches the package and is not archived. Returns
        // null when there is no launcher, no adapter items or no match.
        val activity = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
        activity?.let {launcher ->
            val adapterItems = launcher.appsView?.mainRecyclerView?.apps?.adapterItems
            if (adapterItems != null)
            {
                for (adapterItem in adapterItems)
                {
                    if (TextUtils.equals(pks, adapterItem.itemInfo?.componentName?.packageName) && adapterItem.itemInfo != null && !adapterItem.itemInfo.isArchived)
                    {
                        return adapterItem.itemInfo as AppInfo
                    }
                }
            }
        }
        return null
    }

    /**
     * 判断点击应用是否为推荐商业化应用
     *
     * @param pkg 应用包名
     * @return boolean
     */
    fun isClickCommercialApp(pkg: String): Boolean
    {
        // A linear scan of the current ad entities by package name that stops at the first match.
        var clickCommercialApp = false
        if (PredictedAppManager.getInstance().systemUiAdList != null)
        {
            val adList: List<SystemUiAdEntity> =
                PredictedAppManager.getInstance().systemUiAdList.entityArray.toList()
            for (entity in adList)
            {
                if (TextUtils.equals(pkg, entity.pkgName))
                {
                    clickCommercialApp = true
                    break
                }
            }
        }
        return clickCommercialApp
    }

    @JvmStatic
    fun getCommercialAppIntent(pks: String): Intent?
    {
        // Returns the intent of the first entity whose package matches. Returns null when the ad
        // list, its entity array or a match is missing.
        val adList: SystemUiAdList = PredictedAppManager.getInstance().systemUiAdList ?: return null
        val entityArray = adList.entityArray ?: return null
        for (entity in entityArray)
        {
            if (TextUtils.equals(pks, entity.pkgName))
            {
                return entity.intent
            }
        }
        return null
    }
    @JvmStatic
    fun isSupportGlobalSearchSuggestedApps(): Boolean
    {
        // Delegates to the same feature check that guards binding and unbinding.
        return AppFeatureUtils.isSupportGlobalSearchSuggestedApps()
    }
}
