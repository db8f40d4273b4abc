/*
 * Turns a JSON argument string and an optional Bundle sent by a calling package into hotseat
 * expand data kept in OplusHotseatExpandDataManager. assembleHotseatExpandDataFromArgs reads the
 * integer "source", records the caller and applies the guide-tip and click-feedback settings for
 * that source, then branches. Source 3 gathers allowed package names. Source 2 builds one item per
 * entry: it takes a click Intent from the Bundle and a composed badge bitmap made by
 * createAppConnectBitmap, decodeBitmapFromUri and createCombinedIcon. The manager and guide-helper
 * maps are written before the branch checks, so they change even when the call later returns
 * false.
 */
package com.android.launcher3.hotseatexpand

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.BitmapUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.hotseatexpand.OplusHotseatExpandDataManager.OplusHotseatExtraDataItem
import com.android.launcher3.icons.BaseIconFactory
import com.oplus.quickstep.relay.RecentsRelayConfig
import com.oplus.quickstep.relay.data.RecentRelayModel
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import kotlin.math.min
import kotlin.math.roundToInt
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object OplusHotseatExpandDataParser {

    const val TAG = "OplusHotseatExpandDataParser"
    private const val EXPAND_KEY_EXTRA_DATA = "extra_data"
    private const val EXPAND_KEY_ICON_URL = "icon_url"
    private const val EXPAND_KEY_SUB_ICON_URL = "sub_icon_url"
    private const val EXPAND_KEY_CLICK_INTENT_KEY = "click_intent_key"
    private const val EXPAND_KEY_START_TYPE = "start_type"
    private const val EXPAND_KEY_SOURCE = "source"
    private const val EXPAND_KEY_DATA = "data"
    private const val EXPAND_KEY_PACKAGE = "package"
    private const val EXPAND_KEY_GUID_TIP_RES = "guid_tip_res"
    private const val EXPAND_KEY_RECEIVE_CLICK_EVENT = "receive_click_event"
    /**
     * Caps how many entries the source 2 branch reads; the source 3 loop reads the whole array.
     */
    const val EXPAND_MAX_DATA_SIZE = 9

    @SuppressLint("LongLogTag")
    @JvmStatic
    fun assembleHotseatExpandDataFromArgs(callingPackage: String, arg: String, extra: Bundle?): Boolean {
        try {
            val context = LauncherApplication.getAppContext()
            val dataObj = JSONObject(arg)
            val source = dataObj.optInt(EXPAND_KEY_SOURCE, 0)
            LogUtils.d("Hotseat_expand", TAG, "assembleExtraDataFromArgs source:$source")
            // Stored before any validation, so a failing call still leaves the caller registered
            // for this source.
            OplusHotseatExpandDataManager.expandSourceCallingPackageMap[source] = callingPackage
            handleGuidTipResConfig(source, dataObj)
            handExpandItemClickReceiveConfig(source, callingPackage, dataObj)
            // Sources other than 2 and 3 fall to the else branch and return false, though the
            // per-source settings above are already applied.
            when (source) {
                3 -> {
                    if (!FeatureOption.sIsSupportDockerExpandShowMultiRecommendApp) {
                        LogUtils.d("Hotseat_expand", TAG,
                            "not support docker expand show multi recommend app")
                        return false
                    }

                    // A missing or non-array "data" value aborts the call; getJSONObject and
                    // getString below throw on malformed entries, which the outer catch turns into
                    // false.
                    val dataArray = optDataArray(dataObj) ?: return false
                    val pkgList = arrayListOf<String>()
                    val length = dataArray.length()
                    for (i in 0 until length) {
                        val pkg = dataArray.getJSONObject(i).getString(EXPAND_KEY_PACKAGE)
                        if (OplusHotseatExpandUtils.isAvailableAddToHotseatExpandPkg(pkg)) {
                            LogUtils.d("Hotseat_expand", TAG, "multi recommend add pkg:$pkg")
                            pkgList.add(pkg)
                        }
                    }
                    // Receives the filtered list, which may be empty if no package passed the
                    // check.
                    OplusHotseatExpandDataManager.updateMultiRecommendState(pkgList)
                }
                2 -> {
                    // The relay model update runs before the feature check, so it happens even
                    // when this branch then returns false.
                    if (RecentsRelayConfig.isEnabled()) {
                        RecentRelayModel.updateData(callingPackage, dataObj, extra)
                    }
                    if (!FeatureOption.sIsSupportDockerExpandShowAppConnect) {
                        LogUtils.d("Hotseat_expand", TAG, "not support docker expand show app connect")
                        return false
                    }
                    LogUtils.d("Hotseat_expand", TAG, "assembleExtraDataFromArgs EXPAND_TYPE_APP_CONNECT")
                    val dataArray = optDataArray(dataObj) ?: return false
                    LogUtils.d("Hotseat_expand", TAG,
                        "assembleExtraDataFromArgs dataArray:$dataArray, length:${dataArray.length()}")
                    val appConnectOrder = arrayListOf<String>()
                    val newAppConnectMap = HashMap<String, OplusHotseatExtraDataItem>()
                    // For example, 12 entries become 9 processed items; extra entries are ignored
                    // without error.
                    val length = min(EXPAND_MAX_DATA_SIZE, dataArray.length())
                    for (i in 0 until length) {
                        val jsonItem = dataArray[i] as JSONObject
                        // Any entry lacking an extra_data object fails the whole call, and items
                        // built for earlier entries are dropped because the manager is only
                        // updated after the loop.
                        val extraDataJsonObj = jsonItem.optJSONObject(EXPAND_KEY_EXTRA_DATA) ?: return false
                        // getString throws JSONException when the key is absent, which ends in the
                        // outer catch and a false result.
                        val clickIntentKey = extraDataJsonObj.getString(EXPAND_KEY_CLICK_INTENT_KEY) ?: ""
                        LogUtils.d("Hotseat_expand", TAG,
                            "assembleExtraDataFromArgs found intent key:$clickIntentKey")
                        // The intent key names a Parcelable in the Bundle; a null Bundle or
                        // missing entry aborts the whole update.
                        val clickIntent = extra?.getParcelable<Intent>(clickIntentKey) ?: return false
                        // Prefers the explicit package and otherwise uses the component's package;
                        // with neither, the item is keyed under an empty string.
                        val targetPackage =
                            clickIntent.`package` ?: (clickIntent.component?.packageName ?: "")
                        if (targetPackage.isBlank()) {
                            LogUtils.d("Hotseat_expand", TAG,
                                "assembleExtraDataFromArgs found intent package failed")
                        }
                        val item = createExtraDataItem(extraDataJsonObj)
                        item.intent = clickIntent
                        // item.intent holds the same Intent object, so this assignment also pins
                        // the stored intent to the resolved package.
                        clickIntent.`package` = targetPackage
                        LogUtils.d("Hotseat_expand", TAG,
                            "assembleExtraDataFromArgs 2 found item:$item")
                        val iconUrl = item.iconUrl
                        val subIconUrl = item.subIconUrl
                        // Null when launcher state, model, launcher or device profile is absent,
                        // in which case the icon is decoded at full size.
                        val gridLength = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile?.icon()?.iconSizePx
                        val bitmap = createAppConnectBitmap(context, callingPackage, iconUrl, subIconUrl, gridLength) ?: return false
                        item.bitmap = bitmap
                        // A repeated target package overwrites the earlier map entry, but the
                        // order list still gains another copy.
                        newAppConnectMap[targetPackage] = item
                        appConnectOrder.add(targetPackage)
                    }
                    LogUtils.d("Hotseat_expand", TAG, "assembleExtraDataFromArgs 2 map:$newAppConnectMap")
                    LogUtils.d("Hotseat_expand", TAG, "assembleExtraDataFromArgs 2 list:$appConnectOrder")
                    OplusHotseatExpandDataManager.updateDockerAppConnectData(appConnectOrder, newAppConnectMap)
                }
                else -> {
                   return false
                }
            }
        } catch (e: JSONException) {
            LogUtils.e(TAG, "e:$e")
            return false
        }
        LogUtils.d("Hotseat_expand", TAG, "assemble extra data success")

        return true
    }

    @JvmStatic
    fun optDataArray(arg: JSONObject): JSONArray? {
        // optJSONArray gives null both when "data" is absent and when it is not an array.
        return arg.optJSONArray(EXPAND_KEY_DATA)
    }

    @SuppressLint("LongLogTag", "MissingPermission")
    @JvmStatic
    fun createAppConnectBitmap(context: Context, callingPackage: String, iconUriStr: String?,
                                       subIconName: String?, iconSize: Int?): Bitmap?{
        // Both names are required; optString in createExtraDataItem yields an empty string rather
        // than null for missing keys, so this check only catches explicit nulls.
        if (iconUriStr == null || subIconName == null){
            return null
        }
        try {
            val iconUri = Uri.parse(iconUriStr)
            LogUtils.d("Hotseat_expand", TAG, "start createAppConnectBitmap,iconUri:$iconUri")
            val iconBitmap = decodeBitmapFromUri(context, iconUri, iconSize)
            if (iconBitmap == null){
                return null
            }
            // Both bitmaps are tagged with the screen density so they draw at matching scale on
            // the canvas.
            iconBitmap.density =context.resources.displayMetrics.densityDpi
            LogUtils.d("Hotseat_expand", TAG, "decodeBitmapFromUri success. iconBitmap=$iconBitmap")
            // The sub icon is looked up by name as a drawable inside the calling package's own
            // resources, not the launcher's.
            val callingResource = context.packageManager.getResourcesForApplication(callingPackage)
            val subIconRes = callingResource.getIdentifier(subIconName, "drawable", callingPackage)
            val subIcon = BitmapFactory.decodeResource(callingResource, subIconRes)
            if (subIcon == null){
                return null
            }
            subIcon.density = context.resources.displayMetrics.densityDpi

            LogUtils.d("Hotseat_expand", TAG, "decode subIcon success. subIcon:$subIcon")
            return createCombinedIcon(context, iconBitmap, subIcon)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "e:$e")
            return null
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "e:$e")
            return null
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "e:$e")
            return null
        } catch (e: OutOfMemoryError) {
            LogUtils.e(TAG, "e:$e")
            return null
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "e:$e")
            return null
        }
    }

    @SuppressLint("LongLogTag")
    @JvmStatic
    fun createCombinedIcon(context: Context, iconBitmap: Bitmap, subIcon: Bitmap): Bitmap? {
        // The drawing canvas wraps the themed copy, not iconBitmap, and a null themed result ends
        // composition.
        val newBitmap = BitmapUtils.convertToThemeStyle(context, iconBitmap)
        if (newBitmap == null) {
            return null
        }
        val canvas = Canvas(newBitmap)

        // 源图的区域
        val srcRect = Rect(0, 0, subIcon.width, subIcon.height)

        // 目标图的区域（右下角）
        val iconSize = BaseIconFactory.getBadgeSizeForIconSize(iconBitmap.width)
        // The badge square is sized from iconBitmap's width but anchored to newBitmap's
        // bottom-right corner; with a 144-pixel bitmap and badge size s it spans (144-s, 144-s) to
        // (144, 144).
        val desRect = Rect(
            newBitmap.width - iconSize,
            newBitmap.height - iconSize,
            newBitmap.width,
            newBitmap.height
        )
        LogUtils.d("Hotseat_expand", TAG, "createCombinedIcon desRect:$desRect")

        // 绘制 subIcon 到 newBitmap 的右下角
        canvas.drawBitmap(subIcon, srcRect, desRect, null)

        canvas.save()
        canvas.restore()
        LogUtils.d("Hotseat_expand", TAG, "createCombinedIcon success. newBitmap:$newBitmap")
        return newBitmap
    }

    @JvmStatic
    fun createExtraDataItem(jsonItem: JSONObject) : OplusHotseatExtraDataItem {
        // Missing keys become empty strings via optString, so the item fields are never null here.
        val item = OplusHotseatExtraDataItem()

        item.iconUrl = jsonItem.optString(EXPAND_KEY_ICON_URL)
        item.subIconUrl = jsonItem.optString(EXPAND_KEY_SUB_ICON_URL)
        item.clickIntentKey = jsonItem.optString(EXPAND_KEY_CLICK_INTENT_KEY)
        item.startType = jsonItem.optString(EXPAND_KEY_START_TYPE)
        return item
    }

    @SuppressLint("LongLogTag")
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun decodeBitmapFromUri(context: Context, iconUri: Uri, gridSize: Int?): Bitmap? {

        // Opened read-only and closed in the finally block, so the descriptor is released on every
        // path after the try starts.
        val parcelFileDescriptor = context.contentResolver.openFileDescriptor(iconUri, "r")

        val fileDescriptor : FileDescriptor = parcelFileDescriptor!!.fileDescriptor

        try {
            //根据当前平台配置的图标大小进行bitmap的采样
            if (gridSize == null) {
                // Without a target size the image is decoded once at its natural resolution.
                return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null)
            }
            //获取图片大小
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // This bounds-only pass fills outWidth and outHeight without allocating pixels; the
            // flag is then cleared so the second pass decodes for real.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            options.inJustDecodeBounds = false

            // A zero grid size divides by 1, making the ratio equal the pixel dimension, so a
            // 200-pixel side yields a ratio of 200.
            val heightRatio = options.outHeight.toFloat() / if (gridSize == 0) 1 else gridSize
            val widthRatio = options.outWidth.toFloat() / if (gridSize == 0) 1 else gridSize
            val minRatio = min(heightRatio, widthRatio)
            // The smaller side sets the sample size; for example, a 300x200 image with grid size
            // 144 gives ratios 2.08 and 1.39, which rounds to 1, so the image is not downsampled.
            options.inSampleSize = minRatio.roundToInt()


            // The same descriptor is read a second time for the full decode.
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
        } finally {
            parcelFileDescriptor.close()
        }
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun handExpandItemClickReceiveConfig(expandSource: Int, callingPackage: String, argObj: JSONObject) {
        // Only an explicit true registers the caller for click feedback; false or an absent key
        // clears any earlier registration for the source.
        if (argObj.keySet().contains(EXPAND_KEY_RECEIVE_CLICK_EVENT)) {
            // A non-boolean value throws JSONException, which propagates to
            // assembleHotseatExpandDataFromArgs and makes it return false.
            if (argObj.getBoolean(EXPAND_KEY_RECEIVE_CLICK_EVENT)) {
                OplusHotseatExpandDataManager.needFeedbackClickEventSourcePackageMap[expandSource] = callingPackage
            } else {
                OplusHotseatExpandDataManager.needFeedbackClickEventSourcePackageMap.remove(expandSource)
            }
        }else {
            OplusHotseatExpandDataManager.needFeedbackClickEventSourcePackageMap.remove(expandSource)
            LogUtils.d("Hotseat_expand", TAG, "has no $EXPAND_KEY_RECEIVE_CLICK_EVENT key,source:$expandSource")
        }
    }

    @SuppressLint("LongLogTag")
    @Throws(JSONException::class)
    @JvmStatic
    fun handleGuidTipResConfig(expandSource: Int, argObj: JSONObject) {
        val keySet = argObj.keySet()
        // A blank or absent value leaves any tip resource stored earlier for this source in place;
        // this method only adds or replaces it.
        if (keySet.contains(EXPAND_KEY_GUID_TIP_RES)) {
            // getString converts non-string values to their text and throws only if the key maps
            // to null.
            val guidTipRes = argObj.getString(EXPAND_KEY_GUID_TIP_RES)
            if (!guidTipRes.isBlank()) {
                OplusHotseatExpandGuidHelper.expandSourceTipResMap[expandSource] = guidTipRes
                LogUtils.d("Hotseat_expand", TAG,
                    "get guid tips:" + ", key:" + guidTipRes)
            } else {
                LogUtils.d("Hotseat_expand", TAG,
                    "METHOD_UPDATE_DOCKER_EXTRA_ITEM has no guid tip res")
            }
        } else {
            LogUtils.d("Hotseat_expand", TAG, "has no guid tip res")
        }
    }
}
