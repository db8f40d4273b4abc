/*
 * Turns expand-area requests into hotseat expand entries for ExpandDataManager.
 * assembleHotseatExpandDataFromArgs parses a JSON argument from a calling package and records
 * per-source settings in maps held by ExpandDataManager and ExpandGuidHelper. It then branches on
 * the source: multi-recommend packages go to updateMultiRecommendState, and app-connect items are
 * built from an Intent taken out of the extras Bundle plus a bitmap. Bitmaps are decoded from a
 * content URI by decodeBitmapFromUri, passed through BitmapUtils.convertToThemeStyle, and then
 * either get a badge in their corner or are rescaled. A ShortcutInfo can also become a single
 * entry directly, and finished lists and maps are posted to DOCKER_TASK_EXECUTOR, so the caller
 * gets true before the update runs.
 */
package com.android.launcher3.hotseat.expand

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.RemoteException

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.CacheUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.ShortcutCachingLogic
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.quickstep.relay.RecentsRelayConfig
import com.oplus.quickstep.relay.data.RecentRelayModel

import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import libcore.io.IoUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import mathutil.AlphaRounder
import floatutil.FloatMath

object ExpandDataParser {
    /**
     * Keys of the incoming JSON argument. optDataArray and the click-intent lookup read through
     * these constants, while the other methods spell the same strings out directly.
     */
    private const val EXPAND_KEY_CLICK_INTENT_KEY: String = "click_intent_key"
    private const val EXPAND_KEY_DATA: String = "data"
    private const val EXPAND_KEY_EXTRA_DATA: String = "extra_data"
    private const val EXPAND_KEY_GUID_TIP_RES: String = "guid_tip_res"
    private const val EXPAND_KEY_ICON_URL: String = "icon_url"
    private const val EXPAND_KEY_PACKAGE: String = "package"
    private const val EXPAND_KEY_RECEIVE_CLICK_EVENT: String = "receive_click_event"
    private const val EXPAND_KEY_SOURCE: String = "source"
    private const val EXPAND_KEY_START_TYPE: String = "start_type"
    private const val EXPAND_KEY_SUB_ICON_URL: String = "sub_icon_url"
    /**
     * Has the same value as the literal cap on app-connect items in
     * assembleHotseatExpandDataFromArgs; any items beyond it are silently ignored.
     */
    const val EXPAND_MAX_DATA_SIZE: Int = 9

    const val TAG: String = "ExpandDataParser"

    @JvmStatic
    fun assembleHotseatExpandShortcutcutDataFromArgs(
        launcher: Launcher?,
        packageName: String,
        targetShortcutInfo: ShortcutInfo?
    ): Boolean {
        // Both are needed: the launcher supplies the icon density and the application context, and
        // the shortcut supplies the package, intent, icon and labels.
        if (launcher == null || targetShortcutInfo == null) {
            LogUtils.w(
                "ExpandDataParser",
                "assembleHotseatExpandShortcutcutDataFromArgs: launcher or shortcutInfo is null"
            )
            return false
        }
        try {
            val packageList: ArrayList<String> = arrayListOf<String>()
            val extraDataMap: HashMap<String, ExpandDataManager.OplusHotseatExtraDataItem> =
                HashMap<String, ExpandDataManager.OplusHotseatExtraDataItem>()
            val extraDataItem: ExpandDataManager.OplusHotseatExtraDataItem =
                ExpandDataManager.OplusHotseatExtraDataItem()
            // Concatenating with an empty string gives callPackage a non-null String even if
            // getPackage returned null.
            extraDataItem.callPackage = "" + targetShortcutInfo.getPackage()
            extraDataItem.intent = ShortcutKey.makeIntent(targetShortcutInfo, true)
            // The icon is fetched at the device profile's fillResIconDpi. Without a drawable no
            // entry is built, and false tells the caller nothing was posted.
            val shortcutDrawable: Drawable? = ShortcutCachingLogic.getIcon(
                launcher,
                targetShortcutInfo,
                LauncherAppState.getIDP(launcher).fillResIconDpi
            )
            if (shortcutDrawable == null) {
                LogUtils.w("ExpandDataParser", "shortcutDrawable is null")
                return false
            }
            // The unthemed bitmap is kept separately, because file_type 3 and 4 below still need
            // it as oldBitmap even when the displayed bitmap is the single-color version.
            val rawBitmap: Bitmap? = BitmapUtils.drawable2Bitmap(shortcutDrawable)
            // The single-color file-manager icon is used only when themed icons are on and the
            // default theme is active. Otherwise the plain shortcut icon is shown.
            extraDataItem.bitmap =
                if (LauncherIconConfig.getInstance().isThemedIconEnabled() && OplusUIEngine.isDefaultTheme()) {
                    BitmapUtils.drawable2Bitmap(
                        FileManagerUtils.getInstance().fileManagerSingleColorIcon(
                            shortcutDrawable,
                            launcher.getApplicationContext()
                        )
                    )
                } else {
                    rawBitmap
                }
            // A missing extras Bundle or a missing file_type key both give 0, which takes neither
            // special branch below.
            val fileType: Int =
                targetShortcutInfo.getExtras()?.getInt("file_type", 0) ?: 0
            if (fileType == 3 || fileType == 4) {
                extraDataItem.oldBitmap = rawBitmap
                // The short label is preferred and the long label is the fallback. If both are
                // absent or empty, deviceName keeps whatever value OplusHotseatExtraDataItem
                // starts with.
                val deviceName: String =
                    targetShortcutInfo.getShortLabel()?.toString() ?: targetShortcutInfo.getLongLabel()
                        ?.toString() ?: ""
                if (deviceName.length > 0) {
                    extraDataItem.deviceName = deviceName
                }
            }
            // The compact name is built from packageName, which is passed in, not from the
            // shortcut's own package. It is both the map key and the list entry, which keeps the
            // two in step for updateDockerAppConnectData.
            val compactPackageName: String =
                ExpandUtils.getCompactPackageName(
                    packageName,
                    666,
                    fileType
                )
            extraDataMap.put(compactPackageName, extraDataItem)
            packageList.add(compactPackageName)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Hotseat_expand",
                    "ExpandDataParser",
                    "assembleHotseatExpandShortcutcutDataFromArgs : extraDataItem:" + extraDataItem + ", extraDataMap:" + extraDataMap + ", packageList:" + packageList
                )
            }
            // The update runs later on the docker executor. packageList and extraDataMap are new
            // for each call and are not touched after posting, so the executor thread is the only
            // user of them.
            OplusExecutors.DOCKER_TASK_EXECUTOR.post(Runnable {
                ExpandDataManager.updateDockerAppConnectData(packageList, extraDataMap)
            })
            if (LogUtils.isLoggableDebug()) {
                LogUtils.i("Hotseat_expand", "ExpandDataParser", "assemble extra data success")
            }
            return true
        } catch (e: JSONException) {
            LogUtils.e("ExpandDataParser", "error : $e")
            return false
        }
    }

    /**
     * Produces an icon with a badge. The main icon is loaded from iconUrlString, and subIconRes
     * names a drawable resource inside callingPackage; if either piece is missing or fails to
     * load, the result is null.
     */
    @JvmStatic
    fun createAppConnectBitmap(
        context: Context,
        callingPackage: String?,
        iconUrlString: String?,
        subIconRes: String?,
        iconSize: Int?
    ): Bitmap? {
        if (iconUrlString == null || subIconRes == null) {
            return null
        }
        var combinedIcon: Bitmap? = null
        try {
            val uri: Uri? = Uri.parse(iconUrlString)
            LogUtils.d("Hotseat_expand", "ExpandDataParser", "start createAppConnectBitmap,iconUri:$uri")
            // iconSize is passed through as the target for downsampling; null means the icon is
            // decoded at full size.
            val iconBitmap: Bitmap? = decodeBitmapFromUri(context, uri!!, iconSize)
            if (iconBitmap == null) {
                return null
            }
            // The bitmap is tagged with the current display density so that later scaling treats
            // its pixels as device pixels.
            iconBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi)
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "decodeBitmapFromUri success. iconBitmap=$iconBitmap"
            )
            // The badge is looked up by name in the caller's own resources. A null callingPackage
            // leaves packageContext null and therefore no badge, which ends in null. An unknown
            // package throws NameNotFoundException, which is caught below.
            val packageContext: Resources? =
                if (callingPackage != null) context.getPackageManager().getResourcesForApplication(callingPackage) else null
            val iconResId: Int? =
                packageContext?.getIdentifier(subIconRes, "drawable", callingPackage)
            val subIconBitmap: Bitmap? =
                if (iconResId != null) BitmapFactory.decodeResource(packageContext, iconResId) else null
            if (subIconBitmap == null) {
                return null
            }
            subIconBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi)
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "decode subIcon success. subIcon:$subIconBitmap"
            )
            combinedIcon = createCombinedIcon(context, iconBitmap, subIconBitmap, iconSize)
        } catch (e: IllegalArgumentException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: FileNotFoundException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: OutOfMemoryError) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: SecurityException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        }
        if (combinedIcon == null) {
            return null
        }
        return combinedIcon
    }

    /**
     * Draws subIcon scaled into a square of CacheUtils.badgeSize in the bottom-right corner of the
     * themed icon. For a 144x144 icon and a badgeSize of 48, the target is Rect(96, 96, 144, 144)
     * and the whole subIcon is stretched to fill it. The drawing happens in place on the bitmap
     * returned by convertToThemeStyle, and that same bitmap is the result.
     */
    @JvmStatic
    fun createCombinedIcon(
        context: Context,
        iconBitmap: Bitmap,
        subIcon: Bitmap,
        iconSize: Int?
    ): Bitmap? {
        val drawIcon: Bitmap? = BitmapUtils.convertToThemeStyle(
            context,
            iconBitmap,
            FeatureOption.isSupportIconStyle,
            OplusUIEngine.isDefaultTheme()
        )
        if (drawIcon == null) {
            return null
        }
        val drawCanvas: Canvas = Canvas(drawIcon)
        // The source rectangle covers all of subIcon, so a badge of any size is fitted to the
        // badge square without cropping.
        val desRect: Rect = Rect(
            0,
            0,
            subIcon.getWidth(),
            subIcon.getHeight()
        )
        val subIntent: Rect = Rect(
            drawIcon.getWidth() - CacheUtils.badgeSize,
            drawIcon.getHeight() - CacheUtils.badgeSize,
            drawIcon.getWidth(),
            drawIcon.getHeight()
        )
        LogUtils.d(
            "Hotseat_expand",
            "ExpandDataParser",
            "createCombinedIcon desRect:$subIntent"
        )
        drawCanvas.drawBitmap(subIcon, desRect, subIntent, null)
        drawCanvas.save()
        drawCanvas.restore()
        LogUtils.d(
            "Hotseat_expand",
            "ExpandDataParser",
            "createCombinedIcon success. newBitmap:$drawIcon"
        )
        return drawIcon
    }

    /**
     * Copies the four icon and click fields. org.json's optString gives an empty string for any
     * missing key, so these fields are never null here. callPackage, intent and bitmap are left
     * for the caller to fill in.
     */
    @JvmStatic
    fun createExtraDataItem(jsonItem: JSONObject): ExpandDataManager.OplusHotseatExtraDataItem {
        val result: ExpandDataManager.OplusHotseatExtraDataItem =
            ExpandDataManager.OplusHotseatExtraDataItem()
        result.iconUrl = jsonItem.optString("icon_url")
        result.subIconUrl = jsonItem.optString("sub_icon_url")
        result.clickIntentKey = jsonItem.optString("click_intent_key")
        result.startType = jsonItem.optString("start_type")
        return result
    }

    /**
     * Reads the image through an unstable provider client, so a provider that dies during the read
     * does not take this process down with it. The client is closed in finally on every path, and
     * the file descriptor is closed by use.
     */
    @JvmStatic
    fun decodeBitmapFromUri(
        context: Context,
        iconUri: Uri,
        iconSize: Int?
    ): Bitmap? {
        val client: ContentProviderClient? =
            context.getContentResolver().acquireUnstableContentProviderClient(iconUri)
        // The URI's authority has no reachable provider, so there is nothing to read.
        if (client == null) {
            LogUtils.w(
                "ExpandDataParser",
                "acquire unstable client failed for $iconUri"
            )
            return null
        }
        var bitmap: Bitmap? = null
        try {
            val pfd: ParcelFileDescriptor? =
                client.openFile(iconUri, "r")
            // A null descriptor skips decoding, and the method returns null.
            if (pfd != null) {
                bitmap = pfd.use({ samplePfd: ParcelFileDescriptor ->
                    if (iconSize == null) {
                        return@use BitmapFactory.decodeFileDescriptor(samplePfd.getFileDescriptor(), null, null)
                    }
                    // The first pass with inJustDecodeBounds only fills in outWidth and outHeight.
                    // The flag is then cleared so that the second pass decodes pixels at the
                    // chosen sample size.
                    val options: BitmapFactory.Options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFileDescriptor(
                        samplePfd.getFileDescriptor(),
                        null,
                        options
                    )
                    options.inJustDecodeBounds = false
                    // Scale down by the ratio between the source bounds and the requested icon size
                    val heightRatio = options.outHeight.toFloat() / (if (iconSize == 0) 1 else iconSize)
                    val widthRatio = options.outWidth.toFloat() / (if (iconSize == 0) 1 else iconSize)
                    // The two ratios are combined by FloatMath.selectRatio and then rounded by
                    // AlphaRounder.roundToInt. BitmapFactory treats a sample size of 1 or less as
                    // 1 and otherwise uses a power-of-two value based on it.
                    options.inSampleSize = AlphaRounder.roundToInt(
                        FloatMath.selectRatio(heightRatio, widthRatio)
                    )
                    return@use BitmapFactory.decodeFileDescriptor(
                        samplePfd.getFileDescriptor(),
                        null,
                        options
                    )
                })
            }
        } catch (e: FileNotFoundException) {
            LogUtils.w(
                "ExpandDataParser",
                "decodeBitmapFromUri Fail !!!, error:$e"
            )
            return null
        } catch (e2: RemoteException) {
            LogUtils.w(
                "ExpandDataParser",
                "decodeBitmapFromUri Fail !!!, error:$e2"
            )
            return null
        } finally {
            IoUtils.closeQuietly(client)
        }
        return bitmap
    }

    /**
     * Keeps the per-source registry of packages that want click feedback in step with the latest
     * argument. The package is registered only when receive_click_event is true; a false value or
     * a missing key removes any earlier entry for that source. getBoolean throws JSONException if
     * the value is not a boolean.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun handExpandItemClickReceiveConfig(
        source: Int,
        callingPackage: String,
        argObj: JSONObject
    ) {
        if (argObj.keySet().contains("receive_click_event")) {
            val needFeedback: Boolean = argObj.getBoolean("receive_click_event")
            if (needFeedback) {
                ExpandDataManager.needFeedbackClickEventSourcePackageMap.put(source, callingPackage)
                return
            }
            ExpandDataManager.needFeedbackClickEventSourcePackageMap.remove(source)
            return
        }
        ExpandDataManager.needFeedbackClickEventSourcePackageMap.remove(source)
        LogUtils.d(
            "Hotseat_expand",
            "ExpandDataParser",
            "has no receive_click_event key,source:$source"
        )
    }

    /**
     * Stores the guide-tip resource name for this source when the key holds a non-blank string. A
     * blank value or a missing key leaves any earlier entry in expandSourceTipResMap unchanged.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun handleGuidTipResConfig(source: Int, argObj: JSONObject) {
        if (argObj.keySet().contains("guid_tip_res")) {
            val key: String = argObj.getString("guid_tip_res")
            if (key.isBlank()) {
                LogUtils.d(
                    "Hotseat_expand",
                    "ExpandDataParser",
                    "METHOD_UPDATE_DOCKER_EXTRA_ITEM has no guid tip res"
                )
                return
            }
            ExpandGuidHelper.expandSourceTipResMap.put(source, key)
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "get guid tips:, key:$key"
            )
            return
        }
        LogUtils.d("Hotseat_expand", "ExpandDataParser", "has no guid tip res")
    }

    /**
     * Returns false when the feature is off, when a foldable screen is folded, or when there is no
     * data array. Otherwise it always returns true, even if no package passes the filter.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun handleMultiRecommendData(data: JSONObject, userId: Int): Boolean {
        if (!FeatureOption.sIsSupportDockerExpandShowMultiRecommendApp) {
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "not support docker expand show multi recommend app"
            )
            return false
        }
        if (ScreenUtils.isFoldScreenFolded()) {
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "screen folded no need show multi recommend app"
            )
            return false
        }
        val dataArray: JSONArray? = optDataArray(data)
        if (dataArray == null) {
            return false
        }
        val packageList: ArrayList<String> = arrayListOf<String>()
        val itemCount: Int = dataArray.length()
        // Each element must be an object with a package string; otherwise getJSONObject or
        // getString throws JSONException to the caller. Only packages accepted by
        // isAvailableAddToExpandPkg are kept, converted to compact names for userId.
        for (i: Int in 0..<itemCount) {
            val itemPkg: String = dataArray.getJSONObject(i).getString("package")
            if (ExpandUtils.isAvailableAddToExpandPkg(itemPkg)) {
                LogUtils.d(
                    "Hotseat_expand",
                    "ExpandDataParser",
                    "multi recommend add pkg:$itemPkg"
                )
                packageList.add(ExpandUtils.getCompactPackageName(itemPkg, userId))
            }
        }
        // This is called even with an empty list, so a request whose packages are all rejected
        // still replaces the previous multi-recommend state.
        ExpandDataManager.updateMultiRecommendState(packageList)
        return true
    }

    /**
     * Returns null when data is missing or is not a JSON array; each caller treats that as a
     * request that cannot be handled.
     */
    @JvmStatic
    fun optDataArray(arg: JSONObject): JSONArray? {
        return arg.optJSONArray(EXPAND_KEY_DATA)
    }

    /**
     * Entry point for a JSON request from callingPackage, with Intents carried in extras under the
     * keys named by each item. Any JSONException is logged and gives false.
     */
    @JvmStatic
    fun assembleHotseatExpandDataFromArgs(
        callingPackage: String,
        arg: String,
        extras: Bundle?
    ): Boolean {
        try {
            val context: Context = LauncherApplication.getAppContext()
            val argObj: JSONObject = JSONObject(arg)
            // A missing source gives 0, which falls through to the else branch. The source map and
            // both config handlers below have already run by then, so their updates stick even
            // though the result is false.
            val source: Int = argObj.optInt("source", 0)
            LogUtils.d("Hotseat_expand", "ExpandDataParser", "assembleExtraDataFromArgs source:$source")
            ExpandDataManager.expandSourceCallingPackageMap.put(source, callingPackage)
            handleGuidTipResConfig(source, argObj)
            handExpandItemClickReceiveConfig(source, callingPackage, argObj)
            val userId: Int = Process.myUserHandle().getIdentifier()
            when (source) {
                3 -> { // MULTI_RECOMMEND
                    // The Boolean from handleMultiRecommendData is not used; this branch always
                    // ends in true unless a JSONException is thrown.
                    handleMultiRecommendData(argObj, userId)
                }

                2 -> { // APP_CONNECT
                    // The relay model is updated before the feature check, so it still gets the
                    // data when the expand view does not support app connect.
                    if (RecentsRelayConfig.isEnabled()) {
                        RecentRelayModel.updateData(callingPackage, argObj, extras)
                    }
                    if (!FeatureOption.sIsSupportDockerExpandShowAppConnect) {
                        LogUtils.d(
                            "Hotseat_expand",
                            "ExpandDataParser",
                            "not support docker expand show app connect"
                        )
                        return false
                    }
                    LogUtils.d(
                        "Hotseat_expand",
                        "ExpandDataParser",
                        "assembleExtraDataFromArgs EXPAND_TYPE_APP_CONNECT"
                    )
                    val dataArray: JSONArray? = optDataArray(argObj)
                    if (dataArray == null) {
                        return false
                    }
                    val itemCount: Int = dataArray.length()
                    LogUtils.d(
                        "Hotseat_expand",
                        "ExpandDataParser",
                        "assembleExtraDataFromArgs dataArray:$dataArray, length:$itemCount"
                    )
                    val packageList: ArrayList<String> = arrayListOf<String>()
                    val extraDataMap: HashMap<String, ExpandDataManager.OplusHotseatExtraDataItem> =
                        HashMap<String, ExpandDataManager.OplusHotseatExtraDataItem>()
                    var i: Int = 0
                    // For example, a data array of 12 items only processes indices 0 to 8.
                    val itemCount2: Int = minOf(itemCount, 9)
                    // i advances only after an item succeeds. Any failing item returns false for
                    // the whole request, and nothing is posted.
                    while (i < itemCount2) {
                        val itemObj: JSONObject = dataArray.get(i) as JSONObject
                        val extraDataObj: JSONObject? = itemObj.optJSONObject("extra_data")
                        if (extraDataObj == null) {
                            return false
                        }
                        var intentKey: String = extraDataObj.getString(EXPAND_KEY_CLICK_INTENT_KEY) ?: ""
                        LogUtils.d(
                            "Hotseat_expand",
                            "ExpandDataParser",
                            "assembleExtraDataFromArgs found intent key:$intentKey"
                        )
                        // The key read from extra_data names a Parcelable in the extras Bundle. If
                        // there is no Bundle or no Intent under that key, the request fails.
                        val intent: Intent? = if (extras != null) extras.getParcelable(intentKey) else null
                        if (intent == null) {
                            return false
                        }
                        // The explicit package is preferred and the component's package is the
                        // fallback. A blank result is only logged, and processing goes on with it.
                        val pkgName: String = intent.getPackage()
                            ?: intent.getComponent()?.getPackageName() ?: ""
                        if (pkgName.isBlank()) {
                            LogUtils.d(
                                "Hotseat_expand",
                                "ExpandDataParser",
                                "assembleExtraDataFromArgs found intent package failed"
                            )
                        }
                        val item: ExpandDataManager.OplusHotseatExtraDataItem =
                            createExtraDataItem(extraDataObj)
                        item.callPackage = callingPackage
                        item.intent = intent
                        // The resolved package is written back into the Intent, which is the same
                        // object stored in item.intent.
                        intent.setPackage(pkgName)
                        LogUtils.d(
                            "Hotseat_expand",
                            "ExpandDataParser",
                            "assembleExtraDataFromArgs 2 found item:$item"
                        )
                        val iconUrl: String? = item.iconUrl
                        val subIconUrl: String? = item.subIconUrl
                        // The icon size comes from the current launcher's device profile if one
                        // exists. Without one, iconSize is null and the icon is decoded at full
                        // size.
                        val model: LauncherAppState? = LauncherAppState.getInstanceNoCreate()
                        val deviceProfile: DeviceProfile? =
                            model?.getModel()?.getLauncher()?.getDeviceProfile()
                        val iconSize: Int? = deviceProfile?.icon()?.iconSizePx
                        val bitmap: Bitmap? =
                            createAppConnectBitmap(context, callingPackage, iconUrl, subIconUrl, iconSize)
                        if (bitmap != null) {
                            item.bitmap = bitmap
                            // Items that resolve to the same compact name overwrite each other in
                            // the map, but each one is still added to the list.
                            val compactPackageName: String = ExpandUtils.getCompactPackageName(pkgName, userId)
                            extraDataMap.put(compactPackageName, item)
                            packageList.add(compactPackageName)
                            i++
                        } else {
                            return false
                        }
                    }
                    LogUtils.d(
                        "Hotseat_expand",
                        "ExpandDataParser",
                        "assembleExtraDataFromArgs 2 map:$extraDataMap"
                    )
                    LogUtils.d(
                        "Hotseat_expand",
                        "ExpandDataParser",
                        "assembleExtraDataFromArgs 2 list:$packageList"
                    )
                    // As in the shortcut path, the list and map built here are handed off to the
                    // docker executor and not used again on this thread.
                    OplusExecutors.DOCKER_TASK_EXECUTOR.post(Runnable {
                        ExpandDataManager.updateDockerAppConnectData(packageList, extraDataMap)
                    })
                }

                else -> return false
            }
            LogUtils.d("Hotseat_expand", "ExpandDataParser", "assemble extra data success")
            return true
        } catch (e: JSONException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return false
        }
    }

    /**
     * Variant without a badge. The icon is decoded with iconSize as the sampling target and
     * themed, then scaled to targetIconSize wide if its width differs. The new height keeps the
     * decoded bitmap's aspect ratio: a 200x100 decode with a target of 100 becomes 100x50, using
     * integer arithmetic. Failures give null, as in the badged variant.
     */
    fun createAppConnectBitmap(
        context: Context,
        iconUrlString: String?,
        targetIconSize: Int,
        iconSize: Int
    ): Bitmap? {
        if (iconUrlString == null) {
            return null
        }
        try {
            val uri: Uri? = Uri.parse(iconUrlString)
            LogUtils.d(
                "Hotseat_expand",
                "ExpandDataParser",
                "start createAppConnectBitmap,iconUri:$uri"
            )
            val iconBitmap: Bitmap = decodeBitmapFromUri(context, uri!!, iconSize) ?: return null
            iconBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi)
            val convertIconBitmap: Bitmap? = BitmapUtils.convertToThemeStyle(
                context,
                iconBitmap,
                FeatureOption.isSupportIconStyle,
                OplusUIEngine.isDefaultTheme()
            )
            var drawIcon: Bitmap? = convertIconBitmap ?: return null
            if (convertIconBitmap.getWidth() != targetIconSize) {
                drawIcon = Bitmap.createScaledBitmap(
                    convertIconBitmap,
                    targetIconSize,
                    iconBitmap.getHeight() * targetIconSize / iconBitmap.getWidth(),
                    true /*filter*/
                )
            }
            return drawIcon ?: return null
        } catch (e: IllegalArgumentException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: FileNotFoundException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: OutOfMemoryError) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        } catch (e: SecurityException) {
            LogUtils.e("ExpandDataParser", "e:$e")
            return null
        }
    }
}
