/*
 * Builds one-line debug strings from a ServiceInfo: a compact list of supported card sizes keyed
 * by service id, and a long key=value dump of its fields.
 */
package garsatia.content

import com.garsatia.server.content.recommendlist.ServiceInfo

import garsatia.annotaions.toSizeString

import r7.e

/**
 * Produces serviceId followed by bracketed size entries, each written as the raw size, a dash, its
 * size string and a comma, so the last entry keeps a trailing comma; for example id "w1" with
 * sizes [2, 4] gives "w1[2-…,4-…,]" before the result goes through e.d.
 */
internal fun ServiceInfo.getCardSizeListDesc(): String {
    return e.d(with(StringBuilder(this.serviceId)) {
        append('[')
        // this@getCardSizeListDesc is needed because inside with() the receiver this is the
        // StringBuilder, not the ServiceInfo.
        this@getCardSizeListDesc.supportCardSizes.forEach {
            append(it, "-", it.toSizeString(), ",")
        }
        append(']')
    }.toString())
}

internal fun ServiceInfo.infoMsg(): String = buildString {
    append("serviceId=", this@infoMsg.serviceId, ",")
    append("serviceType=", this@infoMsg.serviceType, ",")
    append("supportCardSizes=", this@infoMsg.supportCardSizes, ",")
    append("score=", this@infoMsg.score, ",")
    append("supportEntrance=", this@infoMsg.supportEntrance, ",")
    append("timeStamp=", this@infoMsg.timeStamp, ",")
    append("versionCode=", this@infoMsg.versionCode, ",")
    append("subdomain=", this@infoMsg.subdomain, ",")
    append("isParamsSendToSeedling=", this@infoMsg.isParamsSendToSeedling, ",")
    append("cannotReduceRecommend=", this@infoMsg.cannotReduceRecommend, ",")
    append("forceRebuild=", this@infoMsg.forceRebuild, ",")
    append("serviceCategory=", this@infoMsg.serviceCategory, ",")
    append("channelType=", this@infoMsg.channelType, ",")
    append("needToWaitCardData = ", this@infoMsg.needToWaitCardData, ",")
    append("sizeToCardType = ", this@infoMsg.sizeToCardType, ",")
    append("intentCategory=", this@infoMsg.intentCategory, ",")
    append("isGuaranteedCard=", this@infoMsg.isGuaranteedCard, ",")
    append("seedlingType=", this@infoMsg.seedlingType, ",")
    append("useTemplate=", this@infoMsg.useTemplate, ",")
    append("hostPackage=", this@infoMsg.hostPackage, ",")
    append("seedlingCardOptions=", this@infoMsg.seedlingCardOptions, ",")
    append("instanceId=", this@infoMsg.instanceId, ",")
    append("intentId=", this@infoMsg.intentId, ",")
    append("policy=", this@infoMsg.policy, ",")
    // Only the length of initData is logged, and a null initData appends the text null instead of
    // failing.
    append("initDataSize=", this@infoMsg.initData?.length, ",")
    append("serviceInstanceId=", this@infoMsg.serviceInstanceId, ",")
    append("needToWaitCardData=", this@infoMsg.needToWaitCardData, ",")
}
