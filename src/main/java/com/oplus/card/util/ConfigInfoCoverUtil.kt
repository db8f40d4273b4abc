/*
 * Turns card configuration values into display text and images. Values containing '@' are treated
 * as resource references into another app's package, opened through createPackageContext, while
 * plain values pass through unchanged. Any failure is logged and the original or a default value
 * is returned. Images load through Glide with RGB_565, no animation and no disk cache; the
 * placeholder overload adds its own options and then delegates to the base loadImage.
 */
package com.oplus.card.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.android.common.config.ErrorLogger2
import com.android.common.util.NullClientLogHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic
import logging.DebugLogHelper

object ConfigInfoCoverUtil {
    const val TAG = "ConfigInfoCoverUtil"
    const val RESOURCE_STRING = "string"
    const val DRAWABLE = "drawable"
    const val SPECIAL_SYMBOL = "@"
    private const val SEEDING = 100
    private const val CARD_RESOURCE_BASE = "com.oplus.garsatia.ums.statictis"
    private const val CARD_RESOURCE_URI = "content://$CARD_RESOURCE_BASE/card_resource"

    @JvmStatic
    fun loadImage(
        context: Context,
        url: String,
        targetView: ImageView,
        requestOpt: RequestOptions?,
    ) {
        // An empty url returns before Glide is touched, so the view keeps whatever it showed
        // before.
        if (url.length == 0) {
            Log.e(TAG, "loadIcon error url is empty")
            return
        }
        // Asks Glide to prefer RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
        val decodeFormat: DecodeFormat = DecodeFormat.PREFER_RGB_565
        Glide.with(context).load(url).listener(object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                error: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                DebugLogHelper.appendAndLog(
                    error?.message, TAG,
                    StringBuilder("load icon is ").append(model).append(", target = ").append(target)
                        .append(", and error e = ")
                )
                // Returning false leaves failure handling to Glide, which then shows any error
                // drawable from the options.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                // Returning false lets Glide put the drawable into the target as usual.
                return false
            }
        }).format(decodeFormat)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply {
                // Caller options, when given, are merged in last, just before the request is bound
                // to targetView.
                requestOpt?.let { baseRequestOptions ->
                    apply(baseRequestOptions)
                }
            }.into(targetView)
    }

    @JvmStatic
    fun getCardName(
        context: Context,
        name: String,
        packageName: String,
        serviceId: String,
        category: Int,
    ): String {
        // Only name and packageName take part in the lookup.
        return getCardNameDefault(context, name, packageName)
    }

    @JvmStatic
    private fun getCardNameDefault(
        context: Context,
        name: String,
        packageName: String,
    ): String {
        var result = name
        try {
            // The text left after removing every '@' must parse as an integer id, so '@123' looks
            // up string id 123 in packageName. A non-numeric value or a missing package throws, is
            // logged, and the raw name is returned.
            if (name.contains(SPECIAL_SYMBOL)) {
                context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY).let { other ->
                    val id = Integer.parseInt(name.replace(SPECIAL_SYMBOL, ""))
                    result = other.getString(id)
                }
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("getNameString error = ", e.message, TAG)
        }
        return result
    }

    @JvmStatic
    private fun getCardResourceForSeedingCard(
        context: Context,
        serviceId: String,
        target: String,
    ): String {
        var result = target
        try {
            LogUtils.usDebug(TAG, "get seeding card serviceId=$serviceId target=$target")
            // Asks the provider for serviceId's target resource; the first row's result column is
            // returned directly.
            val uriBuilder = Uri.parse("$CARD_RESOURCE_URI/$serviceId?targetResource=$target")
            context.contentResolver.acquireUnstableContentProviderClient(CARD_RESOURCE_BASE)?.query(uriBuilder, null, null, null, null)?.use { cursorInfo ->
                if (cursorInfo.moveToNext()) {
                    // Returning here skips the fallback log below, which runs only when there is
                    // no row, no provider or an error.
                    return cursorInfo.getString(cursorInfo.getColumnIndex("result"))
                }
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("getCardNameForSeedingCard error = ", e.message, TAG)
        }
        LogUtils.i("panta-sugg-", TAG, "getCardNameForSeedingCard error, return default value")
        return result
    }

    @JvmStatic
    fun getGroupTitle(
        context: Context,
        groupTitle: String,
        packageName: String,
        serviceId: String,
        category: Int,
    ): String {
        // Group titles resolve by resource name, unlike card names, which resolve by numeric id.
        return getGroupTitleDefault(groupTitle, context, packageName)
    }

    @JvmStatic
    private fun getGroupTitleDefault(
        groupTitle: String,
        context: Context,
        packageName: String,
    ): String {
        var result = groupTitle
        try {
            if (groupTitle.contains(SPECIAL_SYMBOL)) {
                val newContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                // For '@group_title' this looks up the string named group_title; an unknown name
                // gives id 0, whose getString throws and leaves the raw title.
                val id: Int = newContext.resources.getIdentifier(
                    groupTitle.replace(SPECIAL_SYMBOL, ""), RESOURCE_STRING, packageName
                )
                result = newContext.getString(id)
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("getAppName error = ", e.message, TAG)
        }
        return result
    }

    @JvmStatic
    fun loadImage(
        context: Context,
        url: String,
        targetView: ImageView,
        errorId: Int,
        placeHolderId: Int,
    ) {
        try {
            // Both drawables come from this app's resources; a bad id throws here, is logged, and
            // no load starts.
            val placeHolder = context.resources.getDrawable(placeHolderId, null)
            val normalDrawable = context.resources.getDrawable(errorId, null)
            val requestOptions = RequestOptions()
                .fitCenter()
                .placeholder(placeHolder)
                .error(normalDrawable)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // Delegates to the base loadImage, so its empty url check and Glide settings apply
            // too.
            loadImage(context, url, targetView, requestOptions)
        } catch (e: Exception) {
            NullClientLogHelper.logError("loadImage error , ", e.message, TAG)
        }
    }

    @JvmStatic
    fun buildResourceUri(packageName: String, icon: String): String {
        if (icon.startsWith(SPECIAL_SYMBOL)) {
            return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .encodedAuthority(packageName)
                .encodedPath(icon.replace(SPECIAL_SYMBOL, "")).toString()
        }
        return icon
    }

    /**
     * Returns a Drawable for an '@' name that resolves, and otherwise the name string itself, so
     * callers must check the type.
     */
    fun getDrawable(context: Context, name: String, packageName: String): Any? {
        try {
            if (name.contains(SPECIAL_SYMBOL)) {
                val newContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                val id: Int = newContext.resources.getIdentifier(name.replace(SPECIAL_SYMBOL, ""), DRAWABLE, packageName)
                return newContext.getDrawable(id)
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("getDrawable error = ", e.message, TAG)
        }
        return name
    }

    /**
     * Inflates the vector with the other package's resources and theme; gives null for names
     * without '@' or when the lookup throws.
     */
    fun getRemoteVectorDrawable(context: Context, name: String, packageName: String): VectorDrawableCompat? {
        var result: VectorDrawableCompat? = null
        try {
            if (name.contains(SPECIAL_SYMBOL)) {
                val newContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                val id: Int = newContext.resources.getIdentifier(name.replace(SPECIAL_SYMBOL, ""), DRAWABLE, packageName)
                result = VectorDrawableCompat.create(newContext.resources, id, newContext.theme)
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("getRemoteVectorDrawable error = ", e.message, TAG)
        }
        return result
    }
}
