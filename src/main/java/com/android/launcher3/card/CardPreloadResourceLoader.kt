/*
 * Loads a launcher card's display name and cropped preview bitmap from the resources of the app
 * that provides the card, working off the main thread. loadAsync picks an intent action from the
 * card's config category and asks queryCardProviders for the enabled content providers of the
 * target package. For each provider, getMetaKeys lists the meta-data entries to read, and
 * parseCardProvider turns each entry into a (type, preview resource id, name resource id) triple.
 * The triple whose type matches the card supplies ids that are resolved in the target package, and
 * the name and the cropped preview are then handed to callbacks on the main thread.
 */
package com.android.launcher3.card

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.Xml
import androidx.lifecycle.coroutineScope
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.android.common.util.UserUtils
import com.oplus.card.manager.domain.CardManager
import java.util.function.Consumer
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class CardPreloadResourceLoader(private val context: Context) {
    companion object {
        const val TAG = "LauncherCard-CardPreloadResourceLoader"
        const val KEY_CARD_PROVIDER = "android.card.provider"
        const val KEY_CARD_PROVIDER_ARRAY = "android.card.provider.array"
        const val NODE_CARD_PROVIDER = "card-provider"
        const val ACTION_CARD_PROVIDER = "android.appcard.action.APPCARD_UPDATE"
        const val RPK_ACTION_CARD_PROVIDER = "garsatia.card.action.RPKCARD_UPDATE"
        const val ATTR_PRELOAD_IMAGE = "launcherPreloadImage"
        const val ATTR_PREVIEW_IMAGE = "previewImage"
        const val ATTR_NAME = "name"
        const val ATTR_TYPE = "type"
        const val ATTR_DESC = "desc"
        const val ATTR_PREFIX = "oplus_card_"
        const val SPECIAL_SYMBOL = "@"
    }

    private val packageManager by lazy { context.packageManager }
    /**
     * Inset in pixels that is cut from every side of the preview drawable, resolved on first use.
     */
    private val padding by lazy { context.resources.getDimensionPixelSize(R.dimen.card_preload_clip_radius) }

    /**
     * If the provider has no meta-data, the list is empty and the provider yields no triples. A
     * positive string-array resource id under the array key makes every array entry a meta-data
     * name to parse. Otherwise the single default key is used, and that includes the case where
     * getInt returns 0 because the key is absent.
     */
    private fun getMetaKeys(providerInfo: ProviderInfo): List<String> {
        val result = arrayListOf<String>()
        val metaData = providerInfo.metaData ?: return result
        val arrayKey = metaData.getInt(KEY_CARD_PROVIDER_ARRAY)
        if (arrayKey > 0) {
            val xmlArray = packageManager.getResourcesForApplication(providerInfo.packageName)
                .getStringArray(arrayKey)
            xmlArray.forEach { result.add(it) }
        } else {
            result.add(KEY_CARD_PROVIDER)
        }
        return result
    }

    /**
     * Returns null when there is no XML under metaKey or when the first element is not
     * card-provider. Only that first element's attributes are read.
     */
    private fun parseCardProvider(providerInfo: ProviderInfo, metaKey: String): Triple<Int, Int, Int>? {
        val parser = providerInfo.loadXmlMetaData(packageManager, metaKey) ?: run {
            return null
        }
        var type: Int
        // Skips to the first start tag. If END_DOCUMENT is reached first, parser.name is null and
        // the check below returns null.
        do {
            type = parser.next()
        } while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG)
        if (NODE_CARD_PROVIDER != parser.name) {
            return null
        }
        val attrs = Xml.asAttributeSet(parser)
        var cardType = -1
        var previewImage = -1
        var preloadImage = -1
        var name = -1
        attrs.run {
            for (i in 0 until attributeCount) {
                val attrName = attrs.getAttributeName(i)
                val attrValue = attrs.getAttributeValue(i)
                // Strips the prefix, so that "oplus_card_type" and "type" are handled alike. If
                // both appear, the later one wins.
                val attr = if (attrName.startsWith(ATTR_PREFIX)) {
                    attrName.substring(ATTR_PREFIX.length)
                } else attrName
                try {
                    when (attr) {
                        ATTR_TYPE -> cardType = attrValue.toInt()
                        // Resource references must be "@" plus a decimal id, for example "@123"
                        // gives 123. Values without "@" are ignored and leave the field at -1.
                        ATTR_PREVIEW_IMAGE -> if (attrValue.startsWith(SPECIAL_SYMBOL)) previewImage =
                                attrValue.substring(1).toInt()

                        ATTR_PRELOAD_IMAGE -> if (attrValue.startsWith(SPECIAL_SYMBOL)) preloadImage =
                                attrValue.substring(1).toInt()

                        ATTR_NAME -> if (attrValue.startsWith(SPECIAL_SYMBOL)) name =
                                attrValue.substring(1).toInt()
                    }
                } catch (e: NumberFormatException) {
                    // A malformed number skips only this attribute, and parsing of the remaining
                    // attributes continues.
                    LogUtils.w(TAG, "parseCardProvider: e = ${e.message}, index = $i, name = $attr")
                }
            }
        }
        // A positive preload image replaces the preview image. For example, preview "@5" with
        // preload "@7" gives 7, and with no preload it gives 5.
        previewImage = if (preloadImage > 0) preloadImage else previewImage
        return Triple(cardType, previewImage, name)
    }

    private fun queryCardProviders(
        intent: Intent,
    ): List<ProviderInfo> {
        // GET_META_DATA is needed so that providerInfo.metaData is filled for getMetaKeys.
        // Providers that are disabled are dropped.
        return packageManager.queryIntentContentProviders(
            intent,
            PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        ).map { it.providerInfo }.filterNotNull().filter { it.enabled }
    }

    /**
     * The job belongs to the launcher's lifecycle scope and loads on UI_HELPER_EXECUTOR. Callers
     * get the Job so they can cancel it.
     */
    fun loadAsync(
        launcher: Launcher,
        item: LauncherCardInfo,
        previewCallback: Consumer<Bitmap?>?,
        nameCallback: Consumer<CharSequence?>?,
        userUnlockCallback: Consumer<Int?>?,
    ): Job {
        val scope = launcher.lifecycle.coroutineScope
        val ioExecutor = OplusExecutors.UI_HELPER_EXECUTOR.asCoroutineDispatcher()
        val mainExecutor = Executors.MAIN_EXECUTOR.asCoroutineDispatcher()
        val job = scope.launch(ioExecutor) {
            var preview: Bitmap? = null
            var name: CharSequence? = null
            try {
                // An early return still runs the finally block, so the callbacks receive null name
                // and null preview.
                val targetPackage = item.targetPackage ?: return@launch
                // With a locked user and a callback present, the callback gets 0 and the finally
                // block still delivers nulls. Without a callback, loading goes on.
                if (!UserUtils.isUserUnlocked(launcher)) {
                    if (userUnlockCallback != null) {
                        LogUtils.d(TAG, "loadAsync, but ${launcher.user} is locked")
                        userUnlockCallback.accept(0)
                        return@launch
                    }
                }

                val cardConfig =
                    CardManager.getInstance().getCardConfigInfo(item.mCardType)
                val cardCategory = cardConfig?.category
                // Category 1 selects the RPK action. A null config or any other category uses the
                // app card action.
                val action: String = if (cardCategory == 1)
                    RPK_ACTION_CARD_PROVIDER
                else
                    ACTION_CARD_PROVIDER

                LogUtils.d("Card", TAG, "load preload resource for $targetPackage, action:$action")

                val intent = Intent(action).apply {
                    setPackage(targetPackage)
                }
                val infoList = queryCardProviders(intent)
                val dataList = infoList.flatMap { info ->
                    val metaKeys = getMetaKeys(info)
                    val triples = metaKeys.mapNotNull { metaKey ->
                        parseCardProvider(info, metaKey)
                    }
                    triples
                }
                // The first triple whose type matches, in provider and key order, wins. With no
                // match, name and preview stay null.
                val triple = dataList.find { triple -> triple.first == item.mCardType }
                triple?.run {
                    val resources = packageManager.getResourcesForApplication(targetPackage)
                    // A name id left at -1 throws NotFoundException here, before any preview is
                    // set, so both results arrive as null.
                    name = resources.getString(triple.third, null)
                    LogUtils.d(
                        "Card",
                        TAG,
                        "loadAsync name resId ${triple.third}, preview resId ${triple.second}, item:$item"
                    )
                    // A NotFoundException here keeps the name that was already loaded, while the
                    // preview stays null.
                    val drawable = resources.getDrawable(triple.second, null)
                    val originBitmap = BitmapUtils.drawable2Bitmap(drawable)
                    // The uncropped bitmap is stored first. If the crop throws
                    // IllegalArgumentException, the original is delivered instead.
                    preview = originBitmap
                    preview = originBitmap?.let {
                        // Cuts padding from each edge. For example, 100x100 with padding 8 gives
                        // 84x84 starting at (8,8). With padding 60, the width becomes -20 and the
                        // crop throws.
                        Bitmap.createBitmap(
                            originBitmap,
                            padding,
                            padding,
                            originBitmap.width - padding - padding,
                            originBitmap.height - padding - padding
                        )
                    }
                }
            } catch (e: Resources.NotFoundException) {
                // Only these exception types are logged and absorbed. Any other exception
                // propagates out of the coroutine.
                LogUtils.w(TAG, "preview resId not found")
            } catch (e: OutOfMemoryError) {
                LogUtils.w(TAG, "oom creating bitmap")
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.w(TAG, "package not found: ${e.message}")
            } catch (e: XmlPullParserException) {
                LogUtils.w(TAG, "parse card provider failed: ${e.message}")
            } catch (e: IOException) {
                LogUtils.w(TAG, "read card provider failed: ${e.message}")
            } catch (e: IllegalArgumentException) {
                LogUtils.w(TAG, "crop preview failed: ${e.message}")
            } finally {
                // Callbacks always run on the main thread, whatever the outcome of loading.
                withContext(mainExecutor) {
                    LogUtils.d("Card", TAG, "loadAsync preview bitmap $preview, name $name, item:$item")
                    // The name is delivered before the preview, and each callback is optional.
                    nameCallback?.accept(name)
                    previewCallback?.accept(preview)
                }
            }
        }
        return job
    }
}
