/*
 * Builds one batched protobuf check-update request for a single product from device match
 * conditions and ID provider values, then sends it gzip-compressed and URL-safe Base64 encoded as
 * a form field and decodes the gzipped protobuf reply. requestUpdateConfig assembles the request
 * and sets pkgName before calling sendCheckUpdateRequest, which reads pkgName for its header and
 * kit check. A failed response not flagged as an exception stores a randomized expiry time in
 * shared preferences. shouldBlockRequest checks that time before each send and skips requests
 * until it passes. A success or exception-flagged response clears it.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.mspsdk.core.MspKitInfo
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.IIdProvider
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CommonSystemCondition
import com.heytap.nearx.tangramconfig.bean.SystemCondition
import com.heytap.nearx.tangramconfig.bean.gzip
import com.heytap.nearx.tangramconfig.bean.unGzip
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.nearx.tangramconfig.strategy.StrategyHelper
import com.heytap.nearx.tangramconfig.util.Base64
import com.heytap.nearx.tangramconfig.util.KitSPUtils
import com.heytap.nearx.tangramconfig.util.printDesensitize
import com.heytap.nearx.tangramconfig.util.printHostDesensitize
import log.StatusBarBitmapLogRunnable
import java.util.Random
import java.util.UUID

internal class CheckUpdateRequestV5(
    private val client: ICloudHttpClient,
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val matchConditions: MatchConditions
) {
    val logger: StatusBarBitmapLogRunnable = controller.logger
    val provider: IIdProvider? = controller.idProvider
    /**
     * Stays empty until requestUpdateConfig copies package_name from matchConditions;
     * sendCheckUpdateRequest then uses it for the X-PkgName header and the kit package comparison.
     */
    var pkgName = ""

    // 异常缓存时间的key
    private val errorCacheTimeKey = "error_cache_time"
    // 异常缓存错误码的key
    private val errorCacheCodeKey = "error_cache_code"
    // 异常缓存描述的key
    private val errorCacheMessageKey = "error_cache_message"

    /**
     * Built from productId so that each product passes its own interval key to
     * discreteTimeManager.
     */
    private val INTERVAL_PARAMS = "$productId-intervalParameter"

    // 异常缓存逻辑
    private fun cacheErrorInfo(code: Int, message: String?) {
        val currentTime = System.currentTimeMillis()
        // 从缓存中获取策略
        val defaultBackoffTime = 120L
        // A missing, empty or unparsable "strategy" JSON, or one whose backoff is null, falls back
        // to 120; the value is added to a millisecond timestamp, so it is treated as milliseconds.
        val backoffTime: Long = KitSPUtils.getSpString("strategy")
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                try {
                    StrategyHelper.convJsonToStrategy(it).backoff ?: defaultBackoffTime
                } catch (e: Exception) {
                    defaultBackoffTime
                }
            } ?: defaultBackoffTime
        
        // 在 [0, 退避时间] 内随机取屏蔽时长
        val randomBackoffTime = Random().nextInt((backoffTime + 1).toInt())
        print("cacheErrorInfo: randomBackoffTime $randomBackoffTime backoffTime $backoffTime")
        // With backoff 120, nextInt(121) yields 0..120, so requests stay blocked for at most 120
        // ms after now; a result of 0 stores the current time, which shouldBlockRequest treats as
        // already expired.
        val expireTime = currentTime + randomBackoffTime
        
        // 缓存异常信息
        KitSPUtils.updateSpLong(errorCacheTimeKey, expireTime)
        KitSPUtils.updateSpString(errorCacheCodeKey, code.toString())
        KitSPUtils.updateSpString(errorCacheMessageKey, message ?: "Unknown error")
        print("cacheErrorInfo: 缓存异常信息 - 当前时间: $currentTime, 到期时间: $expireTime, 最大屏蔽时长: ${backoffTime}ms, 随机屏蔽时长: ${randomBackoffTime}ms, 错误码: $code, 错误信息: $message")
    }

    private fun checkResponse(result: IResponse) {
        try {
            // Only responses that are neither successful nor flagged as exceptions start a block;
            // every other outcome wipes any stored block.
            if (!result.isSuccess && !result.isException) {
                cacheErrorInfo(result.code, result.message)
            } else {
                clearErrorCache()
            }
        } catch (t: Throwable) {
            // Preference errors are logged and swallowed so the caller still decodes the response.
            error(t)
        }
    }

    // 清除错误缓存
    private fun clearErrorCache() {
        // Writing 0 fails shouldBlockRequest's expireTime > 0 test, so the next request is
        // allowed.
        KitSPUtils.updateSpLong(errorCacheTimeKey, 0L)
        KitSPUtils.updateSpString(errorCacheCodeKey, "")
        KitSPUtils.updateSpString(errorCacheMessageKey, "")
        print("clearErrorCache: 清除异常缓存")
    }

    private fun error(msg: Any?, tag: String = "Request") {
        logger.error(tag, msg.toString())
    }

    private fun print(msg: Any?, tag: String = "Request") {
        logger.info(tag, msg.toString())
    }

    /**
     * Returns null when blocked, offline, on a non-success or empty-body response, or when
     * anything throws; otherwise returns the decoded batch response whatever its error_code.
     */
    private fun sendCheckUpdateRequest(context: Context, url:String,  body :BatchCheckUpdateConfigRequest): BatchCheckUpdateConfigResponse? {
        // 检查是否需要屏蔽请求
        if (shouldBlockRequest()) {
            print("sendCheckUpdateRequest: 请求被异常缓存屏蔽，跳过本次请求")
            return null
        }
        if (!DeviceInfo(context).isConnectNet()) {
            print("sendCheckUpdateRequest: 当前网络不可用")
            return null
        }
        var batchResponse: BatchCheckUpdateConfigResponse? = null
        print("sendCheckUpdateRequest url : ${toUrl(url, body).printHostDesensitize()}")

        // 添加自定义扩展：kit包名包含当前包名时带上kit版本
        val kitPkg = MspKitInfo.getInstance(controller.context).kitPackageName
        // The kitversion query is added only when the kit package name is non-empty and contains
        // pkgName, compared case-sensitively.
        val checkUpdateUrl = if (!TextUtils.isEmpty(kitPkg) && kitPkg.contains(pkgName, false)) {
            "?kitversion=" + MspKitInfo.getInstance(controller.context).kitVersion
        } else {
            ""
        }
        
        print("sendCheckUpdateRequest extUrl : $checkUpdateUrl")
        // The "body" parameter value is the whole string from toBody, which already contains its
        // own body= and sdkVersion parts.
        val checkUpdateRequest = IRequest.Builder().url(url + checkUpdateUrl)
            .addParams("body", toBody(body))
            .addHeader(HEADER_KEY, pkgName)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Content-Encoding", "gzip")
            .setTimeOut(10 * 1000, 10 * 1000, -1)
            .build()
        try {
            val response = client.sendRequest(checkUpdateRequest)
            print("sendCheckUpdateRequest batchResponse isSuccess : ${response.isSuccess}")
            // Runs before decoding, so the error cache reflects the HTTP result even if unGzip or
            // decode later throws.
            checkResponse(response)
            if (response.isSuccess && response.body() != null) {
                batchResponse =
                    BatchCheckUpdateConfigResponse.ADAPTER.decode(unGzip((response.body()!!)))
                print("url: ${checkUpdateRequest.url.printHostDesensitize()} \n request: ${body.printDesensitize()} \n response: $batchResponse")
                // 如果error_code为200，则认为成功
                if (batchResponse?.error_code != null && batchResponse?.error_code == 200) {
                    if (batchResponse?.product?.size?: 0 > 0) {
                        print("batchResponse : ${batchResponse?.printHostDesensitize()}")
                        print("batchResponse productList : ${batchResponse?.product?.printHostDesensitize()}")
                        updateSpTimeParams(response)
                        val responses: CheckUpdateConfigResponse = batchResponse!!.product[0]
                    }
                }
                return batchResponse
            } else {
                error("url: ${checkUpdateRequest.url.printHostDesensitize()} , request: ${body.printDesensitize()} \n error response: code[${response.code}], reason: ${response.message}, \n header[${response.header}],\n body:[${response.body()?.let { String(it) }}] ")
            }
        } catch (e: Throwable) {
            error("url: ${checkUpdateRequest.url.printHostDesensitize()} , request: ${body.printDesensitize()} \n error :$e  ")
        }
        return null
    }

    // 检查是否应该屏蔽请求
    private fun shouldBlockRequest(): Boolean {
        // A default of 0 means no block has been recorded.
        val expireTime = KitSPUtils.getSpLong(errorCacheTimeKey, 0L)
        val currentTime = System.currentTimeMillis()
        
        print("shouldBlockRequest: expireTime $expireTime currentTime $currentTime")
        if (expireTime > 0L) {
            // Once the expiry has passed, the cache is cleared right here, so later calls skip
            // this branch until a new failure is cached.
            if (currentTime < expireTime) {
                val errorCode = KitSPUtils.getSpString(errorCacheCodeKey) ?: "unknown"
                val errorMessage = KitSPUtils.getSpString(errorCacheMessageKey) ?: "unknown"
                val remainingTime = expireTime - currentTime
                print("shouldBlockRequest: 异常缓存未过期，屏蔽请求。错误码: $errorCode, 错误信息: $errorMessage, 剩余屏蔽时间: ${remainingTime}ms")
                return true
            } else {
                // 异常缓存已过期，清除缓存
                clearErrorCache()
                print("shouldBlockRequest: 异常缓存已过期，清除缓存并允许请求")
            }
        }
        
        return false
    }

    /**
     * Encoding runs protobuf, then gzip, then URL-safe Base64, with a fixed sdkVersion appended.
     */
    private fun toBody(requestV4: BatchCheckUpdateConfigRequest): String {
        val bodyStrBase64 = Base64.getUrlEncoder().encodeToString(gzip(BatchCheckUpdateConfigRequest.ADAPTER.encode(requestV4)))
        return "body=$bodyStrBase64&sdkVersion=1216"
    }

    /**
     * Only used for logging; it repeats the same encoding as toBody behind a host label.
     */
    private fun toUrl(url:String, requestV4: BatchCheckUpdateConfigRequest): String {
       return "host : $url\nbody : ${Base64.getUrlEncoder().encodeToString(gzip(BatchCheckUpdateConfigRequest.ADAPTER.encode(requestV4)))}&sdkVersion=1216"
    }

    private fun updateSpTimeParams(response: IResponse) {
        // A missing header gives null, and toString turns that into the string "null" before it is
        // passed on.
        val partingProductMinutes = response.header["parting-product-minutes"].toString()
        logger.log("partingProductMinutes", "partingProductMinutes is $partingProductMinutes", null)
        controller.discreteTimeManager.updateIntervalTimeParamsWithSP(INTERVAL_PARAMS, partingProductMinutes)
    }

    /**
     * Returns the result of sendCheckUpdateRequest, so it yields null under the same conditions.
     */
    fun requestUpdateConfig(context: Context, checkUpdateUrl:String, items: List<CheckUpdateConfigItem?>, min: Int): BatchCheckUpdateConfigResponse? {
        val requestList = arrayListOf<CheckUpdateConfigRequest>()
        val builder = CheckUpdateConfigRequest.Builder()
        print("++ matchConditions : ${matchConditions.printDesensitize()}")
        pkgName = matchConditions.package_name

        val systemCondition = SystemCondition.Builder()
            .adg_model(matchConditions.adg)// 虚拟专区id
            .build_number(matchConditions.build_number)// android build号
            .channel_id(matchConditions.channel_id)// 渠道id
            .package_name(matchConditions.package_name)// apk包名
            .preview(matchConditions.preview)// 内外部用户标识
            .region_code(matchConditions.regionCode)// 销售地区编码
            .version_code(matchConditions.version_code)// 应用版本号
            .platform_os_version(matchConditions.platform_os_version)// 手机当前Os版本
            .platform_android_version(matchConditions.platform_android_version)
            .version_name(matchConditions.versionName)
            .resolution_width(matchConditions.resolution_width)
            .resolution_height(matchConditions.resolution_height)
            .imei(provider?.imei)
            .build()
        val commonSystemCondition = CommonSystemCondition.Builder()
            .duid(provider?.duid)//duid
            .ouid(provider?.ouid)//ouid
            .guid(provider?.guid)//guid
            .model(matchConditions.model)// 手机型号
            .platform_brand(matchConditions.platform_brand)// 手机品牌
            .android_version(Build.VERSION.RELEASE)
            .os_version(controller.getOSVersion())
            .build()
        print("++ SystemCondition : ${systemCondition.printDesensitize()}")
        val configCodes: MutableList<CheckUpdateConfigItem> = mutableListOf()
        var bProductVersionZero = false
        // Null items are skipped. Each other item is copied with config_code and config_version,
        // and with version only when it is non-null.
        for (updateConfigItem in items) {
            if (updateConfigItem == null) {
                continue
            }
            val itemBuilder = CheckUpdateConfigItem.Builder()
                .config_code(updateConfigItem.config_code)
            updateConfigItem.version?.run(itemBuilder::version)
            itemBuilder.config_version(updateConfigItem.config_version)
            configCodes.add(itemBuilder.build())
            // Both versions equal to Int.MIN_VALUE marks a config never fetched; one such item
            // forces product_version to 0 below.
            if (updateConfigItem.config_version == Int.MIN_VALUE && updateConfigItem.version == Int.MIN_VALUE && !bProductVersionZero) {
                print("++ batchRequestV2 : 说明存在未拉取过的配置,重置请求产品版本")
                bProductVersionZero = true
            }
        }
        builder.item(configCodes)
        builder.system_condition(systemCondition)
        builder.product_id(productId)
        builder.req_id(UUID.randomUUID().toString())
        // Custom parameters from matchConditions.map travel with the product request.
        builder.custom_params.putAll(matchConditions.map)
        // Uses the second value of the controller's product version pair, or 0 when there is none.
        controller.productVersion()?.run { builder.product_version(this.second) } ?: builder.product_version(0)
        // Overrides any stored product version after the loop found an unfetched config.
        if (bProductVersionZero) {
            builder.product_version(0)
        }
        // The batch always carries exactly one product request plus the shared common system
        // condition.
        requestList.add(builder.build())
        val requestBuilder = BatchCheckUpdateConfigRequest.Builder()
        requestBuilder.product.addAll(requestList)
        requestBuilder.common_system_condition(commonSystemCondition)
        print("++ batchRequestV2 : ${requestBuilder.build().printDesensitize()}")
        return sendCheckUpdateRequest(context, checkUpdateUrl, requestBuilder.build())
    }

    companion object{
        private const val HEADER_KEY = "X-PkgName"
    }

}
