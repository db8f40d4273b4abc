/*
 * Keeps one process-wide list center for gadget configs, backed by GadgetDao. Callers register a
 * GadgetObserver, which is wrapped in an ObserverWrapper, stored in observerMap and handed to the
 * inherited register, so the same wrapper must be looked up again to unregister. Queries go
 * through the DAO and are then filtered by entrance groups, and a config-properties change
 * triggers queryAndNotify.
 */
package garsatia.content.gadget

import android.content.Context

import androidx.annotation.WorkerThread

import garsatia.app.bean.Entrance
import garsatia.content.GadgetConfig
import garsatia.content.GadgetObserver
import garsatia.content.ObserverWrapper
import garsatia.content.base.IServiceListCenter

import r7.CardSdkLog

internal object GadgetConfigCenter : IServiceListCenter<GadgetConfig>(GadgetDao()) {

    private const val TAG = "GadgetConfigCenter"

    /**
     * Maps each caller's observer to the wrapper passed to the base class, because unregister
     * needs that exact wrapper instance.
     */
    private val observerMap = mutableMapOf<GadgetObserver, ObserverWrapper<GadgetConfig>>()

    override fun getServiceIds(list: List<GadgetConfig>): List<String> {
        return list.map { it.serviceId }
    }

    @WorkerThread
    fun queryCurRecommendList(entranceType: Int): List<GadgetConfig> {
        // The DAO returns every config regardless of entrance, so this filter is what restricts
        // the result to the requested entrance.
        return getServiceDao().getCurrentList(setOf(entranceType)).filter {
            isSupportEntrance(it, entranceType)
        }
    }

    /**
     * Example: a config supporting only entrance 2, asked for entrance 1, is accepted; one
     * supporting only 16, asked for entrance 2, is not.
     */
    override fun isSupportEntrance(entity: GadgetConfig, entranceType: Int): Boolean {
        // 同组入口中任意一个支持即视为支持
        return when (entranceType) {
            1, 2 ->
                entity.isSupportEntrance(1) || entity.isSupportEntrance(
                    2
                )

            16, 64 ->
                entity.isSupportEntrance(16) || entity.isSupportEntrance(
                    64
                )

            else -> entity.isSupportEntrance(entranceType)
        }
    }

    /**
     * Accepts only size 6; the entrance is not consulted.
     */
    override fun isContainValidSize(entity: GadgetConfig, entrance: Entrance): Boolean {
        return entity.size == 6
    }

    private fun registerConfigProperties(context: Context) {
        ContextManager.register(context)

        ContextManager.registerConfigProperties(object :
            ContextManager.ConfigPropertiesObserver(
                1,
                2,
                ) {

            override fun onPropertiesChanged() {
                CardSdkLog.a.i(TAG, "onPropertiesChanged, config properties changed, queryAndNotify")
                queryAndNotify()
            }
        })
    }

    fun register(context: Context, entranceType: Int, observer: GadgetObserver) {
        val observerWrapper: ObserverWrapper<GadgetConfig> = object : ObserverWrapper<GadgetConfig> {
            override fun onListChanged(list: List<GadgetConfig>) {
                observer.onListChanged(list)
            }
        }
        observerMap[observer] = observerWrapper
        register(entranceType, observerWrapper)
        // 注册配置属性监听
        registerConfigProperties(context)
    }

    /**
     * ContextManager.unregister runs even when no wrapper is found, in which case only a warning
     * is logged.
     */
    fun unregister(context: Context, entranceType: Int, observer: GadgetObserver) {
        ContextManager.unregister(context)

        observerMap.remove(observer)?.let { observerWrapper ->
            unregister(entranceType, observerWrapper)
        } ?: CardSdkLog.a.w(
            TAG, "unregister failed, cannot find observerWrapper from observerMap, observer from entrance:$observer"
        )
    }

    override fun getLogTag(): String {
        return TAG
    }
}
