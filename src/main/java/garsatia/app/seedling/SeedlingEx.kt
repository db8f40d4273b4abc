/*
 * Extension functions that convert values between this app's types and the seedling SDK's types,
 * one in each direction.
 */
package garsatia.app.seedling

import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.seedling.SeedlingUIData

import garsatia.app.bean.ResultData

/**
 * 引擎类型,将业务方通过api传入的枚举类型转换为sdk所使用的类型
 */
fun SeedingEngineType.convert(): EngineType {
    // Only Standard maps to STANDARD; every other SeedingEngineType value falls through to LITE.
    return if (this == SeedingEngineType.Standard) EngineType.STANDARD else EngineType.LITE
}

/**
 * ui 层数据 -> 业务方数据
 */
fun SeedlingUIData.toResultData(): ResultData {
    // des becomes content; fields such as interactionData and rootNode are not carried over.
    return ResultData(
        icon = icon,
        title = title,
        content = des,
        isMilestone = isMilestone,
        importance = importance,
        shouldShow = shouldShow
    )
}
