/*
 * Renders one entry of the dynamic settings menu as a title, an icon and a click action.
 * onFinishInflate binds the child views, so applyInfo sets the title and icon only after
 * inflation; before that the null-safe calls skip them. The icon comes from a content URI in the
 * bean and is decoded down to the deep-shortcut icon size. A click starts either the bean's link,
 * pinned to the browser package, or the default browser setting intent.
 */
package com.android.launcher3.bottomsearch

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.DynamicMenuBean
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

import java.io.FileDescriptor

import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

class SettingsShortcutView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    companion object {
        private const val TAG = "SettingsShortcutView"
        private const val KEY_LAUNCH_FROM_DOCK = "launch_from_dock"
    }

    private var titleTV: TextView? = null
    private var iconIV: ImageView? = null

    fun applyInfo(bean: DynamicMenuBean) {
        titleTV?.run {
            text = bean.title
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        iconIV?.run {
            // An empty icon string falls back to the built-in settings icon. Otherwise the URI is
            // opened read-only, use closes the descriptor after decoding, and any failure is only
            // logged, leaving the image unchanged.
            if (TextUtils.isEmpty(bean.icon)) {
                setImageResource(R.drawable.ic_bottom_search_widget_setting)
            } else {
                val iconRes = Uri.parse(bean.icon)
                try {
                    val pfd = mContext.contentResolver.openFileDescriptor(iconRes, "r")
                    pfd?.use {
                        val fd = pfd.fileDescriptor
                        setImageBitmap(decodeFixedBitmap(fd, mContext.resources))
                    }
                } catch (e: Exception) {
                    LogUtils.d(TAG, "e: ${e.message}")
                }
            }
        }
        setOnClickListener {
            // A non-empty link is parsed as an intent URI and restricted to the browser package;
            // an empty link uses the widget setting intent with openSource "bottomWidget".
            val intent = if (!TextUtils.isEmpty(bean.link)) {
                try {
                    Intent.parseUri(bean.link, Intent.URI_INTENT_SCHEME).apply {
                        setPackage("com.heytap.browser")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "parseUri failed: ${e.message}")
                    null
                }
            } else {
                BottomSearchManager.getBrowserSettingIntent(false, mContext)
            }
            intent?.run {
                // Marks the launch as coming from the dock; a link that fails to parse leaves no
                // intent and ends in the toast below.
                putExtra(KEY_LAUNCH_FROM_DOCK, true)
            }
            try {
                mContext.startActivity(intent)
            } catch (tr: Throwable) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                LogUtils.e(TAG, "startActivitySafely:Unable to launch. ActivityNotFoundException intent= $intent")
            }
        }
    }

    @Throws(OutOfMemoryError::class)
    fun decodeFixedBitmap(fd: FileDescriptor?, resources: Resources): Bitmap {
        val width = resources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size)
        val height = resources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size)

        val opts = BitmapFactory.Options().apply {
            // The first pass reads only the image bounds, so the sample size can be chosen before
            // any pixels are allocated.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFileDescriptor(fd, null, opts)
        opts.inJustDecodeBounds = false

        // Takes the larger of the height and width ratios, dividing by 1 when a dimension resolves
        // to 0. For a 400×300 image and a 100 px target that is max(4.0, 3.0), so inSampleSize is
        // 4. BitmapFactory treats a result below 1 as no subsampling.
        var sampleSize = (opts.outHeight / if (height == 0) 1f else height.toFloat())
        sampleSize = sampleSize.coerceAtLeast(opts.outWidth / if (width == 0) 1f else width.toFloat())

        opts.inSampleSize = sampleSize.roundToInt()

        return BitmapFactory.decodeFileDescriptor(fd, null, opts)
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        titleTV = findViewById(R.id.title_tv)
        iconIV = findViewById(R.id.icon_iv)
    }

}
