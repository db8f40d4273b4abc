package com.heytap.nearx.tangramconfig.datasource

import android.text.TextUtils

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.util.SPUtils

/**
 * The request interval parameters are six comma separated values, e.g. 1,1440,2880,10080,3,10.
 * The first parameter indicates whether the random time is available, with values 0 or 1.
 * The second and third parameters are the bounds of the random minimum interval
 * between two requests, and the unit is the minute.
 * The fourth parameter represents the maximum request interval, and the unit is the minute.
 * The fifth parameter is the upper bound of the random request delay once the
 * maximum request interval has passed, and the unit is the minute.
 * The sixth parameter is the upper bound of the random request delay within the
 * maximum request interval, and the unit is the minute.
 */
internal class DiscreteTimeManager(
    cloudConfigCtrl: TangramConfigCtrl
) {

    private val cloudcltrl = cloudConfigCtrl
    private val logger = cloudConfigCtrl.logger

    private var intervalTimeParams: IntervalTimeParams = IntervalTimeParams()

    private var intervalParamsKey: String = ""

    /**
     * Last Check Update Time.
     */
    private var lastCheckUpdateTime: Long = 0L

    companion object {
        private const val TAG_DELAY = "Delay"
        private const val discreteTimeParamsSize = 6
        private const val DEFAULT_INTERVAL_PARAMETER = "1,1440,2880,10080,3,10"
        private val BLANK_INTERVAL_PARAMETER_LIST = listOf<Long>(0, 0, 0, 0, 0, 0)

        private const val BLANK_INTERVAL_PARAMETER = "0,0,0,0,0,0"
    }


    /**
     * analyze intervalTime Params
     * @param timeParams String intervalTimeParams
     * @return List of the interval time params in milliseconds
     */
    private fun analyzeParams(timeParams: String): List<Long> {
        // The result always has at least five entries, because every failure path returns the
        // six-zero blank list. updateIntervalTimeParams depends on this when it reads indexes 0 to
        // 4.
        try {
            var params = timeParams.split(",")
            // fall back to the params saved locally when the given ones are malformed
            if (!verifyParamsFormat(timeParams)) {
                // Only the field count of the stored string is checked here. Its numbers are
                // parsed below.
                val spString = SPUtils.getSpString(intervalParamsKey)

                if (!TextUtils.isEmpty(spString)) {
                    if (spString != null && verifyParamsFormat(spString)) {
                        params = spString.split(",")
                    } else {
                        return BLANK_INTERVAL_PARAMETER_LIST
                    }
                } else {
                    return BLANK_INTERVAL_PARAMETER_LIST
                }

            }
            val muliti = 1000 * 60 // minutes -> ms
            // The six text fields map to five values: index 0 is the switch as given, index 1 is
            // the random minimum interval, and indexes 2 to 4 are fields 3 to 5 converted to
            // milliseconds. Any non-numeric field throws and the blank list is returned.
            val analyzeParams = LongArray(5) {
                when (it) {
                    0 -> params[0].toLong()
                    // Picks one value uniformly from the inclusive millisecond range [params[1],
                    // params[2]] minutes. With the default 1440 and 2880 it falls between one and
                    // two days. A fresh value is drawn every time the params are parsed. If
                    // params[2] is less than params[1], the range is empty, random() throws, and
                    // the blank list is returned.
                    1 -> (muliti * params[1].toLong()..muliti * params[2].toLong()).random()

                    2 -> muliti * params[3].toLong()
                    3 -> muliti * params[4].toLong()
                    4 -> muliti * params[5].toLong()
                    else -> 0
                }
            }
            return analyzeParams.toList()
        } catch (e: Exception) {
            logger.log(TAG_DELAY, "analyzeParams 服务端设置未配置离散参数或格式不正确", null)
            logger.logError(TAG_DELAY, "analyzeParams $e")
        }
        return BLANK_INTERVAL_PARAMETER_LIST
    }

    private fun updateIntervalTimeParams(timeParams: String) {
        var cloudDiscreteBusiness = IntervalTimeParams()
        val result = analyzeParams(timeParams)
        cloudDiscreteBusiness.decentralizedSwitch = result[0]
        cloudDiscreteBusiness.intervalRandom = result[1]
        cloudDiscreteBusiness.maxInterval = result[2]
        cloudDiscreteBusiness.discreteTime1 = result[3]
        cloudDiscreteBusiness.discreteTime2 = result[4]
        intervalTimeParams = cloudDiscreteBusiness
    }

    private fun updateLastCheckUpdateTime(lastCheckUpdateTime: Long) {
        this.lastCheckUpdateTime = lastCheckUpdateTime
    }

    fun clearDiscreteTimes() {
        val productKey = cloudcltrl.productId
        val absoluteTimeKey = "$productKey-ABSOLUTETIME"
        SPUtils.updateSpLong(absoluteTimeKey, 0)
    }

    /**
     * is request server random time
     */
    fun enableRandomTimeRequest(): Boolean {
        return intervalTimeParams.decentralizedSwitch == 1L
    }


    /**
     * get random request time
     */
    fun getDiscreteTime(): Long {

        // Once the stored counter reaches 3, this returns a fixed 1 ms with no random delay and
        // resets the counter to 0.
        if (weatherAtDiscreteTime()) {
            logger.log(TAG_DELAY, "不再请求延迟时间: 1 seconds", null)
            clearDiscreteTimes()
            return 1
        }

        // If lastCheckUpdateTime is 0, for example because nothing is stored yet, the elapsed time
        // is huge, so discreteTime1 is used.
        val random = if (System.currentTimeMillis() - lastCheckUpdateTime >= intervalTimeParams.maxInterval) {
            logger.log(
                TAG_DELAY,
                "离散时间1: ${intervalTimeParams.discreteTime1 / 1000}seconds",
                null
            )
            intervalTimeParams.discreteTime1
        } else {
            logger.log(
                TAG_DELAY,
                "离散时间2: ${intervalTimeParams.discreteTime2 / 1000}seconds",
                null
            )
            intervalTimeParams.discreteTime2
        }

        // The bound is inclusive. With the default 3-minute discreteTime1, the result is between 0
        // and 180000 ms. A negative bound gives an empty range, and random() throws.
        val timeMillis = (0L..random).random()

        logger.log(TAG_DELAY, "请求延迟时间: ${timeMillis / 1000}seconds", null)
        // Every non-shortcut call increases the stored counter. weatherAtDiscreteTime checks this
        // counter.
        updateDiscreteTimes()

        return timeMillis
    }

    fun initProductTimeParams(
        enableRandomTimeRequest: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String,
        defaultIntervalParams: String = DEFAULT_INTERVAL_PARAMETER
    ) {

        // The key is kept so that analyzeParams can fall back to the same stored value later.
        val intervalParameter = SPUtils.getSpString(intervalParamsKey)
        val lastCheckUpdateTime = SPUtils.getSpLong(lastCheckUpdateTimeKey)
        this.intervalParamsKey = intervalParamsKey
        updateLastCheckUpdateTime(lastCheckUpdateTime)

        // 远端未下发默认值
        val realDefaultParams =
            if (!TextUtils.isEmpty(defaultIntervalParams)) defaultIntervalParams.replace(
                " ",
                ""
            ) else DEFAULT_INTERVAL_PARAMETER

        if (TextUtils.isEmpty(intervalParameter)) {
            // 本地未保存配置
            // is request server random time
            if (enableRandomTimeRequest) {
                updateIntervalTimeParams(realDefaultParams)
            } else {
                // When random requests are disabled, every interval is zero and the switch is 0.
                // As a result, isAllowRequestWithLimit always passes and getDiscreteTime returns
                // 0, unless the stored counter has passed 2.
                updateIntervalTimeParams(BLANK_INTERVAL_PARAMETER)
            }
        } else {
            if (enableRandomTimeRequest) {
                // 本地保存
                logger.log(
                    TAG_DELAY,
                    "intervalParameter is $intervalParameter",
                    null
                )
                // If a local value exists, it is used even when the caller's default differs. The
                // default applies only when nothing is stored.
                intervalParameter?.replace(" ", "")?.let {
                    updateIntervalTimeParams(it)
                }
            } else {
                updateIntervalTimeParams(BLANK_INTERVAL_PARAMETER)
            }
        }
        logger.log(
            TAG_DELAY,
            "intervalParameter is $intervalTimeParams",
            null
        )
    }

    /**
     * is the request allowed
     */
    fun isAllowRequestWithLimit(): Boolean {
        val lastCheckUpdateTime = lastCheckUpdateTime
        val intervalRandom = intervalTimeParams.intervalRandom
        val limitOutSeconds =
            (System.currentTimeMillis() - lastCheckUpdateTime)
        // With a zero interval, from blank params, this is always true unless the clock has gone
        // backwards past the last check time.
        return if (limitOutSeconds >= intervalRandom) {
            true
        } else {
            logger.log(
                TAG_DELAY,
                "当前时间不满足请求必须间隔时间:${intervalRandom / 1000 / 60}minutes",
                null
            )
            false
        }
    }

    fun updateDiscreteTimes() {
        val productKey: String = cloudcltrl.productId
        val absoluteTimeKey = "$productKey-ABSOLUTETIME"
        // A missing key reads as whatever getSpLong returns by default. The count is stored per
        // product and shares its key with clearDiscreteTimes.
        val absoluteTime = SPUtils.getSpLong(absoluteTimeKey)
        SPUtils.updateSpLong(absoluteTimeKey, absoluteTime + 1)
    }

    /**
     * param partingProductMinutes is from server interval
     */
    fun updateIntervalTimeParamsWithSP(
        intervalParamsKey: String,
        partingProductMinutes: String
    ) {
        // Only a string that passes the field-count check gets here. It is persisted after spaces
        // are stripped, even if a field later fails to parse as a number. In that case, the
        // current params become blank, while the stored text stays invalid.
        if (!TextUtils.isEmpty(partingProductMinutes) && verifyParamsFormat(
                partingProductMinutes
            )
        ) {
            partingProductMinutes.replace(" ", "").let {
                updateIntervalTimeParams(it)
                SPUtils.updateSpString(intervalParamsKey, it)
            }
        }
    }

    fun updateLastCheckUpdateTimeWithSP(lastCheckUpdateTimeKey: String, lastCheckUpdateTime: Long) {
        updateLastCheckUpdateTime(lastCheckUpdateTime)
        SPUtils.updateSpLong(lastCheckUpdateTimeKey, lastCheckUpdateTime)
    }

    /**
     * verify params format
     */
    fun verifyParamsFormat(partingProductMinutes: String): Boolean {
        if (!TextUtils.isEmpty(partingProductMinutes)) {
            val split = partingProductMinutes.split(",")
            // Only the number of comma-separated fields is checked. Values and their order are
            // validated later by analyzeParams.
            return if (split.size != discreteTimeParamsSize) {
                logger.log(TAG_DELAY, "${partingProductMinutes}服务端设置未配置离散参数或格式不正确", null)
                false
            } else {
                true
            }
        }
        return false
    }


    /**
     * whether the stored discrete request count is above 2
     */
    fun weatherAtDiscreteTime(): Boolean {
        val productKey: String = cloudcltrl.productId
        val absoluteTimeKey = "$productKey-ABSOLUTETIME"
        val absoluteTime = SPUtils.getSpLong(absoluteTimeKey)
        // This is true from the third counted call onward, counting from 0: values 3 and above.
        return absoluteTime > 2
    }

}
