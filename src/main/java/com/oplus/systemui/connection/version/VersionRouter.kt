/*
 * Decides whether the short-lived service variant is present by resolving a content provider
 * authority, and reads that variant's version from the provider's meta-data. Decision and metadata
 * reads go through the package manager on every call, and the only cached value is the lazily
 * built clientVersion. resolveWithRetry repeats getVersionType with sleeps between attempts.
 * wrapper and unWrapper use the same literal Bundle keys, so a Bundle made by wrapper can be read
 * back by unWrapper into an equal HostAppInfo when its client version name is not blank.
 */
package com.oplus.systemui.connection.version

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.common.log.SearchLog
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object VersionRouter {

    private const val TAG = "launcher_sa_client.VersionRouter"

    /**
     * The presence of any provider under this authority is what marks the short-lived variant, and
     * both getVersionType and getServerShortLivedVersion resolve it.
     */
    private const val AUTHORITY_AD = "com.oplus.systemui.ad"

    /**
     * Read from the provider's meta-data, so both keys must be declared on the provider element,
     * and a missing name key makes getServerShortLivedVersion return null.
     */
    private const val META_KEY_SHORT_LIVED_VERSION_CODE =
        "com.oplus.systemui.ad.SHORT_LIVED_VERSION_CODE"

    private const val META_KEY_SHORT_LIVED_VERSION_NAME =
        "com.oplus.systemui.ad.SHORT_LIVED_VERSION_NAME"

    /**
     * With the defaults, resolveWithRetry makes at most 3 queries and sleeps at most twice,
     * blocking the calling thread for up to 1000 ms.
     */
    private const val RESOLVE_RETRY_MAX_ATTEMPTS = 3

    private const val RESOLVE_RETRY_DELAY_MS = 500L

    enum class VersionType { PERSISTENT, SHORT_LIVED }

    class ResolveResult(
        @JvmField val versionType: VersionType,
        @JvmField val attempts: Int
    )

    /**
     * This is the version the client reports, and wrapper falls back to it when no HostAppInfo is
     * given; it is built once on first access.
     */
    val clientVersion: ShortLiveVersion by lazy {
        ShortLiveVersion(201, "2.0.1")
    }

    /**
     * 判断当前版本的服务提供方类型。
     *
     * 判定规则（对外可观察语义）：
     * - 通过 [com.oplus.systemui.ad] 这个 authority 能 resolve 到一个 provider，则认为属于短节奏版本提供方；
     * - 否则认为属于常驻版本提供方。
     *
     * 该方法是无状态函数：不会缓存结果，每次调用都会重新查询一次。
     *
     * @param context 宿主上下文（可为 null，null 则默认退化到常驻）
     * @return [VersionType.PERSISTENT] 或 [VersionType.SHORT_LIVED]
     */
    @JvmStatic
    fun getVersionType(context: Context?): VersionType {
        // A null context and a context whose applicationContext is null both fall back to
        // PERSISTENT without querying the package manager.
        val applicationContext = context?.applicationContext
        if (applicationContext == null) {
            if (SearchLog.isLoggable()) {
                SearchLog.d(TAG, "[VersionRouter] getVersionType -> PERSISTENT reason=contextOrApplicationNull")
            }
            return VersionType.PERSISTENT
        }
        // Flags 0 skip meta-data because only existence matters here; any non-null ProviderInfo
        // counts as SHORT_LIVED, whichever package owns it.
        val info = applicationContext.packageManager.resolveContentProvider(AUTHORITY_AD, 0)
        val versionType = if (info != null) {
            if (SearchLog.isLoggable()) {
                SearchLog.d(
                    TAG,
                    "[VersionRouter] getVersionType -> SHORT_LIVED authority=$AUTHORITY_AD providerPkg=" +
                        info.packageName
                )
            }
            VersionType.SHORT_LIVED
        } else {
            if (SearchLog.isLoggable()) {
                SearchLog.d(TAG, "[VersionRouter] getVersionType -> PERSISTENT reason=noProviderForAuthority authority=$AUTHORITY_AD")
            }
            VersionType.PERSISTENT
        }
        return versionType
    }

    @JvmStatic
    fun getServerShortLivedVersion(context: Context?): ShortLiveVersion? {
        // 1) 短时版本 SystemUI 提供该 ContentProvider，并在 meta-data 中声明 versionCode/versionName。
        // 2) 常驻版本 SystemUI 不提供该 ContentProvider。
        val applicationContext = context?.applicationContext
        if (applicationContext == null) {
            if (SearchLog.isLoggable()) {
                SearchLog.d(
                        TAG,
                    "[VersionRouter] getServerShortLivedVersion -> null reason=contextOrApplicationNull"
                )
            }
            return null
        }
        // GET_META_DATA is required, because without it metaData comes back null and every call
        // would end in the metaDataNull branch.
        val info = applicationContext.packageManager
            .resolveContentProvider(AUTHORITY_AD, PackageManager.GET_META_DATA)
        if (info == null) {
            if (SearchLog.isLoggable()) {
                SearchLog.d(
                    TAG,
                    "[VersionRouter] getServerShortLivedVersion -> null reason=noProviderForAuthority authority=$AUTHORITY_AD"
                )
            }
            return null
        }
        val meta = info.metaData
        if (meta == null) {
            if (SearchLog.isLoggable()) {
                SearchLog.w(TAG, "[VersionRouter] getServerShortLivedVersion -> null reason=metaDataNull providerPkg=${info.packageName}")
            }
            return null
        }
        // The name, not the code, decides validity: a missing or non-int code key still yields 0,
        // so a result with versionCode 0 means the name was declared and the code was not.
        val code = meta.getInt(META_KEY_SHORT_LIVED_VERSION_CODE, 0)
        val name = meta.getString(META_KEY_SHORT_LIVED_VERSION_NAME)
        if (name == null) {
            if (SearchLog.isLoggable()) {
                SearchLog.w(
                    TAG,
                    "[VersionRouter] getServerShortLivedVersion -> null reason=metaKeyMissing key=" +
                        "$META_KEY_SHORT_LIVED_VERSION_NAME providerPkg=${info.packageName} " +
                        "shortLivedVersionCodeFromMeta=$code"
                )
            }
            return null
        }
        if (SearchLog.isLoggable()) {
            SearchLog.d(
                TAG,
                "[VersionRouter] getServerShortLivedVersion ok providerPkg=${info.packageName} " +
                    "shortLivedVersionCode=$code shortLivedVersionName=$name"
            )
        }
        return ShortLiveVersion(versionCode = code, versionName = name)
    }

    /**
     * 判断当前版本类型，带重试机制。
     *
     * [com.oplus.systemui.ad] provider 可能暂时无法解析，
     * 因此在较短超时内多次重试，直到 provider 可解析或用完尝试次数后判定为常驻版本。
     *
     * 该方法在常驻场景下也会执行至少 1 次同步查询。
     *
     * @param context 宿主上下文
     * @param maxAttempts 最大尝试次数（默认 [RESOLVE_RETRY_MAX_ATTEMPTS]，小于 1 时按 1 处理）
     * @param delayMs 每次尝试之间的延迟毫秒数（默认 [RESOLVE_RETRY_DELAY_MS]）
     * @return [ResolveResult] 包含判定结果与实际尝试次数
     */
    @JvmStatic
    @JvmOverloads
    fun resolveWithRetry(
        context: Context?,
        maxAttempts: Int = RESOLVE_RETRY_MAX_ATTEMPTS,
        delayMs: Long = RESOLVE_RETRY_DELAY_MS
    ): ResolveResult {
        // Values below 1 are raised to 1, so a maxAttempts of 0 or -2 still runs one query.
        val attempts = maxAttempts.coerceAtLeast(1)
        var lastType = VersionType.PERSISTENT
        // With the defaults, a provider that first resolves on the second query returns
        // ResolveResult(SHORT_LIVED, 2) after one 500 ms sleep.
        for (attempt in 0 until attempts) {
            lastType = getVersionType(context)
            if (lastType == VersionType.SHORT_LIVED) {
                return ResolveResult(lastType, attempt + 1)
            }
            // No sleep follows the last attempt, so n attempts cost n-1 delays.
            if (attempt < attempts - 1) {
                try {
                    Thread.sleep(delayMs)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag that sleep cleared, so code further up the stack
                    // can still see it, then stops retrying with the last result, which is
                    // PERSISTENT.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
        return ResolveResult(lastType, attempts)
    }

    /**
     * 中心化的透传解包：从 Bundle extras 中提取 [HostAppInfo]。
     *
     * 调用方仅需传入 extras，不必了解任何 Bundle 键名。
     *
     * @param extras 远端回传的透传 extras
     * @return 解包后的 [HostAppInfo]；无效时返回 null
     */
    fun unWrapper(extras: Bundle?): HostAppInfo? {
        // Unlike the other public functions, unWrapper and wrapper lack @JvmStatic, so Java
        // reaches them through VersionRouter.INSTANCE.
        if (extras == null) {
            SearchLog.w(TAG, "[VersionRouter] unWrapper skip. extras==null")
            return null
        }

        // Both client keys must be present; the containsKey check comes first because getInt alone
        // would silently return 0 for a missing code.
        if (!extras.containsKey("clientVersionCode")
            || !extras.containsKey("clientVersionName")
        ) {
            SearchLog.w(TAG, "[VersionRouter] unWrapper skip. missing version keys")
            return null
        }

        val clientVersionCode = extras.getInt("clientVersionCode")
        val clientVersionName = extras.getString("clientVersionName")
        if (clientVersionName == null) {
            SearchLog.w(TAG, "[VersionRouter] unWrapper skip. CLIENT_VERSION_NAME==null")
            return null
        }

        // An empty or whitespace-only name is rejected as well, so a Bundle from wrapper unpacks
        // only when its client version name has visible characters.
        if (clientVersionName.isBlank()) {
            SearchLog.w(TAG, "[VersionRouter] unWrapper skip. CLIENT_VERSION_NAME is blank")
            return null
        }

        // Host fields are optional: missing strings become empty and a missing code becomes 0, the
        // same values wrapper writes for a null HostAppInfo.
        return HostAppInfo(
            clientVersion = ShortLiveVersion(
                versionCode = clientVersionCode,
                versionName = clientVersionName
            ),
            hostPackageName = extras.getString("hostPackageName") ?: "",
            hostVersionCode = extras.getLong("hostVersionCode", 0L),
            hostVersionName = extras.getString("hostVersionName") ?: ""
        )
    }

    /**
     * 中心化的透传打包：将 [HostAppInfo] 写入 Bundle，返回可用于 extras 透传的 Bundle。
     *
     * clientVersionCode/Name 优先取 [hostAppInfo] 中的版本，缺省时以全局 [clientVersion] 兜底。
     * 同时保留调用方已有的其它 key。
     *
     * @param extras 原始透传 extras，允许为 null；为 null 时返回新 Bundle
     * @param hostAppInfo 需要写入的透传数据，为 null 时 client 版本取 [clientVersion]，宿主字段写入空值
     * @return 可直接透传的 Bundle
     */
    fun wrapper(extras: Bundle?, hostAppInfo: HostAppInfo?): Bundle =
        (if (extras != null) Bundle(extras) else Bundle()).apply {
            // Copying into a new Bundle leaves the caller's extras unmodified while keeping its
            // other keys, and the five keys written below overwrite any existing values.
            val fallbackClientVersion = clientVersion
            // For example, wrapper(null, null) writes clientVersionCode 201, clientVersionName
            // "2.0.1", empty host strings and host code 0, which unWrapper reads back as a
            // HostAppInfo with those values.
            val effectiveClientVersion = hostAppInfo?.clientVersion ?: fallbackClientVersion
            putInt("clientVersionCode", effectiveClientVersion.versionCode)
            putString("clientVersionName", effectiveClientVersion.versionName)

            putString("hostPackageName", hostAppInfo?.hostPackageName ?: "")
            putString("hostVersionName", hostAppInfo?.hostVersionName ?: "")
            putLong("hostVersionCode", hostAppInfo?.hostVersionCode ?: 0L)
        }
}
