/*
 * Adapts the seedling config center to IServiceDao for GadgetConfig, converting each
 * SeedlingConfig through toSeedlingSdkBean. Each of the three methods that touch the config center
 * first calls a_2.c.c(), then works on b3.a_2.e: reads take its repository list, registration
 * stores a converting callback in it and passes its repository and properties observer on through
 * h_2.b, and unregistration detaches component callbacks before passing the same pair to d.
 */
package garsatia.content.gadget

import a7.h_2
import a7.l0

import androidx.annotation.WorkerThread

import b3.c_2
import b3.d

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.a_2
import com.garsatia.server.content.upkmanage.config.SeedlingConfig
import com.garsatia.server.content.utils.o_2

import garsatia.content.GadgetConfig
import garsatia.content.base.IServiceDao

internal class GadgetDao : IServiceDao<GadgetConfig>() {

    companion object {

        private const val TAG = "ConfigDao"
    }

    override fun getLogTag(): String {
        return TAG
    }

    override fun getUtraceContext(): UTraceContext? {
        return null
    }

    /**
     * entranceType and recmdType are ignored; the callback is stored in configCenter.c, a single
     * slot, so a later registration replaces an earlier one.
     */
    override fun registerObserver(
        entranceType: Int,
        observer: (List<GadgetConfig>) -> Unit,
        recmdType: Int
    ) {
        a_2.c.c()
        // 配置列表变化时，转换成 GadgetConfig 后回调
        val configObserver: (List<SeedlingConfig>) -> Unit = { newList ->
            observer.invoke(newList.map { toSeedlingSdkBean(it) })
        }
        val configCenter = b3.a_2.e
        z2.UpkLog.e("ConfigCenter", "register Config")
        configCenter.c = configObserver
        val repository = configCenter.a
        val propertiesObserver = configCenter.d
        h_2.b(l0.a(o_2.a()), null, 0, c_2(propertiesObserver, repository, null), 3)
        h_2.b(configCenter, null, 0, b3.h_2(configCenter, null), 3)
    }

    /**
     * The observer and entranceType arguments are not used, so unregistering acts on the whole
     * config center rather than on one observer.
     */
    override fun unregisterObserver(observer: (List<GadgetConfig>) -> Unit, entranceType: Int) {
        val sdk = a_2.c
        sdk.c()
        val configCenter = b3.a_2.e
        // 仅在已注册时注销配置属性监听
        if (com.garsatia.server.content.upkmanage.config.ContextManager.a.compareAndSet(true, false)) {
            z2.UpkLog.logInfo("ConfigPropertiesManager", "unregister start, unregister all observers")
            sdk.a().unregisterComponentCallbacks(com.garsatia.server.content.upkmanage.config.ContextManager.d)
        } else {
            z2.UpkLog.logError("ConfigPropertiesManager", "unregister fail, since has not register, just ignore")
        }
        val repository = configCenter.a
        val propertiesObserver = configCenter.d
        h_2.b(l0.a(o_2.a()), null, 0, d(propertiesObserver, repository, null), 3)
    }

    /**
     * Both filters are ignored and the full repository list is returned;
     * GadgetConfigCenter.queryCurRecommendList applies entrance filtering afterwards.
     */
    @WorkerThread
    override fun getCurrentList(
        entranceType: Set<Int>,
        recmdType: Int
    ): List<GadgetConfig> {
        a_2.c.c()
        val configCenter = b3.a_2.e
        z2.UpkLog.e("ConfigCenter", "get config info")
        return configCenter.a.d().map {
            toSeedlingSdkBean(it)
        }
    }

    /**
     * Maps fields by position; the eighth constructor argument is not taken from the config.
     */
    private fun toSeedlingSdkBean(seedlingConfig: SeedlingConfig): GadgetConfig {
        return GadgetConfig(
            seedlingConfig.serviceId,
            seedlingConfig.name,
            seedlingConfig.des,
            seedlingConfig.previewImgUri,
            seedlingConfig.packageName,
            seedlingConfig.supportEntrance,
            seedlingConfig.size,
            "",
            seedlingConfig.extraData,
        )
    }
}
