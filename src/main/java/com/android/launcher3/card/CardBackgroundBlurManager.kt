/*
 * Keeps blurred or plain backgrounds on launcher views, with a cache mapping each such view to its
 * blur properties, or to null when it got a plain GradientDrawable. Creation goes through
 * createBlurForView. A detached view waits for attach. During a core animation the view gets a
 * placeholder background and a queued runnable, which notifyAnimationEnd replays. Otherwise
 * createBackgroundImmediately picks the blur or default path by whether new blur is supported.
 * Wallpaper brightness and blur-enable changes walk the cache to retint or rebuild backgrounds,
 * while removeBlurView and onLauncherDestroy drop entries.
 */
package com.android.launcher3.card

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Debug
import android.view.View
import androidx.activity.ValueWarnLog
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.util.AnimationLogHelper
import com.android.common.util.DebugLogHelper
import com.android.common.util.LogFormatter2
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.folder.download.DumpHeaderPrinter
import com.android.launcher3.R
import com.android.launcher3.folder.big.BigFolderUtil
import com.android.launcher3.uioverrides.states.blurdrawable.GradientDrawableWrapper
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AvoidUpdateDuringAnimUtil
import java.io.PrintWriter
import java.lang.ref.WeakReference

class CardBackgroundBlurManager(private val mContext: Context) :
    AvoidUpdateDuringAnimUtil.AsyncTraceListener {

    /**
     * Every creation and update path reads the context through this reference and bails out,
     * returning false where it returns anything, once it is gone; onLauncherDestroy forces that by
     * clearing it.
     */
    private val mWeakContext = WeakReference(mContext)

    /**
     * Views whose backgrounds this class built; the value is the blur properties for a blurred
     * view and null for a view given a default GradientDrawable. Cached properties are recycled
     * before an entry is removed or rebuilt.
     */
    private val mBlurViewCache: HashMap<View, OplusBlurProperties?> =
        HashMap<View, OplusBlurProperties?>()

    /**
     * Blur creations deferred while a core animation runs; notifyAnimationEnd runs them in
     * insertion order and then empties the list.
     */
    private val mDelayCreateBlurRunnableList = ArrayList<Runnable>()

    /**
     * Drops cached entries that share the target's widget id tag, plus any tagged -1, recycling
     * their blur properties. For example, with a target tagged 42 and cached views tagged 42, -1
     * and 7, the first two are removed and the one tagged 7 stays. Cached views without the tag
     * are skipped, and a target without one removes nothing.
     */
    private fun clearBlurViewCacheForWidget(targetView: View?) {
        if (targetView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "clearBlurViewCacheForWidgetById" + " : targetView == null")
            }
            return
        }

        try {
            val targetWidgetId = targetView.getTag(R.id.key_widget_id)
            if (targetWidgetId == null) {
                return
            }
            val iterator: MutableIterator<MutableMap.MutableEntry<View, OplusBlurProperties?>> =
                mBlurViewCache.entries.iterator()
            while (iterator.hasNext()) {
                val entry: MutableMap.MutableEntry<View, OplusBlurProperties?> =
                    iterator.next()

                val view = entry.key ?: continue
                val cardWidgetId = view.getTag(R.id.key_widget_id) ?: continue

                if ((targetWidgetId == cardWidgetId) || (cardWidgetId == -1)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG,
                            "clearBlurViewCacheForWidgetById" + " : targetWidgetId = " + targetWidgetId + ", "
                                    + "curWidgetId = " + cardWidgetId
                        )
                    }

                    entry.value?.recycle()
                    // Removing through the iterator is what lets entries be deleted during the
                    // walk without a ConcurrentModificationException.
                    iterator.remove()
                }
            }
        } catch (e: Throwable) {
            // Any failure while pruning is only logged, so the caller goes on to build the new
            // background.
            ValueWarnLog.warn(
                "clearBlurViewCacheForWidgetById : error message = ",
                e.message,
                TAG
            )
        }
    }

    /**
     * Builds the background right away: blur when the device supports new blur, else the plain
     * default. Returns that path's result, or false without a context.
     */
    private fun createBackgroundImmediately(
        targetView: View,
        isClearBlurViewCacheForWidget: Boolean = false,
        type: Int
    ): Boolean {
        val context = mWeakContext.get()
        if (context == null) {
            LogUtils.e(TAG, "createBackgroundImmediately error: mContext is null !")
            return false
        }
        val isSupportBlur =
            OplusBlurProperties.isSupportNewBlur(context, true)
        BooleanInfoLogAndAppender.logInfo(
            TAG, StringBuilder("createBackgroundImmediately: isSupportBlur=").append(isSupportBlur)
                .append(", targetView=").append(targetView).append(", isClearBlurViewCacheForWidget = "),
            isClearBlurViewCacheForWidget
        )
        return if (isSupportBlur) {
            createBlurBackground(targetView, isClearBlurViewCacheForWidget, type)
        } else {
            createDefaultBackground(targetView, isClearBlurViewCacheForWidget)
        }
    }

    /**
     * Prepares blur properties for the view, then caches them and applies the blend parameters
     * and, if tagged, the corner radius. Returns false and leaves the cache untouched when
     * prepareBlur gives null.
     */
    private fun createBlurBackground(
        targetView: View,
        isClearBlurViewCacheForWidget: Boolean = false,
        type: Int
    ): Boolean {
        val context = mWeakContext.get()
        if (context == null) {
            LogUtils.e(TAG, "createBlurBackground error: mContext is null !")
            return false
        }
        // Only views recognised as widget blur targets are prepared with the cache enabled; all
        // others pass withoutCache as true.
        val withoutCache = !OplusAppWidgetUtils.isWidgetBlurTargetView(targetView)
        val blurProperties = OplusBlurProperties.prepareBlur(
            targetView, context, true,
            withoutCache, type
        )

        if (blurProperties != null) {
            // Pruning runs before the put, so the fresh entry for this view survives even when
            // pruning removes its old entry by matching widget id.
            if (isClearBlurViewCacheForWidget) {
                clearBlurViewCacheForWidget(targetView)
            }

            mBlurViewCache.put(targetView, blurProperties)

            val params: OplusBlurProperties.BlendColorParams =
                OplusBlurProperties.getBlurColorParams(context)
            blurProperties.setBlurParams(
                800,
                params.blendMode, params.blendColor,
                params.mixColor
            )

            // The radius tag must hold a Float, as CardBlurHandlerImpl stores it; any other type
            // would throw on this cast.
            val radius = targetView.getTag(R.id.key_blur_view_radius)
            if (radius != null) {
                blurProperties.setBlurCornerRadius((radius as Float), false, null)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Maps a layer blur type code to a readable name for dump output; codes outside 1 to 9 print
     * UNKNOWN.
     */
    private fun layerBlurTypeName(type: Int): String {
        when (type) {
            4 -> return "TYPE_DOCK"
            1 -> return "TYPE_BIG_FOLDER"
            2 -> return "TYPE_SMALL_FOLDER"
            5 -> return "TYPE_CARD"
            6 -> return "TYPE_GROUP_CARD"
            3 -> return "TYPE_PAGE_INDICATOR"
            7 -> return "TYPE_WIDGET"
            8 -> return "TYPE_STACK"
            9 -> return "TYPE_MIDDLE_FOLDER"
            else -> return "UNKNOWN"
        }
    }

    /**
     * Creation is deferred whenever a core launcher animation is in progress.
     */
    private fun shouldDelayCreateBlur(): Boolean {
        return AvoidUpdateDuringAnimUtil.isDuringCoreAnim()
    }

    /**
     * Refreshes every cached background after a wallpaper brightness change. Under new blur,
     * existing LayerBlurDrawable backgrounds only get new blend parameters and other backgrounds
     * are rebuilt as blur. Without it, plain GradientDrawables are recoloured and anything else is
     * rebuilt as a default background.
     */
    private fun updateAllBlurParams() {
        val context = mWeakContext.get()
        if (context == null) {
            LogUtils.e(TAG, "createDefaultBackground error: mContext is null !")
            return
        }
        val params: OplusBlurProperties.BlendColorParams =
            OplusBlurProperties.getBlurColorParams(context)
        val defaultBgColor = BigFolderUtil.getBigFolderDefaultBgColor(context)
        val isSupportNewBlur = OplusBlurProperties.isSupportNewBlur(context, true)
        LogFormatter2.logTagged(
            "updateAllBlurParams: size=", ", supportBlur=", TAG,
            mBlurViewCache.size, isSupportNewBlur
        )
        for (entry in mBlurViewCache.entries) {
            if (isSupportNewBlur) {
                if (entry.key.getBackground() is LayerBlurDrawable) {
                    val blurProperties = entry.value
                    blurProperties?.setBlurParams(
                        800,
                        params.blendMode, params.blendColor,
                        params.mixColor
                    )
                } else {
                    entry.key.setBackground(null)
                    val blurProperties = entry.value
                    blurProperties?.recycle()
                    // falls back to the card type
                    val type = blurProperties?.blurDrawable?.type ?: 5
                    // Passing false keeps the cache from being pruned while this loop walks it; a
                    // successful rebuild only replaces this view's value, so iteration can
                    // continue.
                    createBlurBackground(entry.key, false, type)
                }
            } else {
                if (entry.key.getBackground() is GradientDrawable) {
                    (entry.key.getBackground() as GradientDrawable).setColor(
                        defaultBgColor
                    )
                } else {
                    entry.key.setBackground(null)
                    val blurProperties = entry.value
                    blurProperties?.recycle()
                    // Again false, so the rebuild only overwrites this view's entry with null and
                    // never prunes during the loop.
                    createDefaultBackground(entry.key, false)
                }
            }
        }
    }

    /**
     * Entry point for creating a view's background. Returns true whenever the work is deferred
     * until attach or until the core animation ends, so a true result does not mean the blur was
     * built; only the immediate path reports its real outcome.
     */
    fun createBlurForView(
        targetView: View,
        extras: Map<String, Any?>? = null,
        type: Int
    ): Boolean {
        val context = mWeakContext.get()
        if (context == null) {
            LogUtils.e(TAG, "createBlurForView error: mContext is null !")
            return false
        }
        if (!targetView.isAttachedToWindow()) {
            if (targetView.isAttachedToWindow()) {
                createBlurForView(targetView, extras, type)
            } else {
                // The listener removes itself on the first attach and reruns this method, which
                // then takes the attached path.
                targetView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        targetView.removeOnAttachStateChangeListener(this)
                        createBlurForView(v, extras, type)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }
                })
            }
            return true
        }
        val shouldDelay = shouldDelayCreateBlur()
        if (!shouldDelay) {
            return createBackgroundImmediately(targetView, true, type)
        } else if (OplusBlurProperties.isSupportNewBlur(context, true)) {
            val callers = Debug.getCallers(DEBUG_DEPTH)
            LogUtils.w(
                TAG, ("launcher core anim is running, createBlur will be delay. "
                        + "\n targetView=" + targetView + ", extras=" + extras + ", callers=" + callers)
            )

            // While the blur is deferred, the view shows a card-type placeholder, filled with the
            // default blur background colour and rounded by the radius tag, so it is not left bare
            // until the real blur exists.
            val drawable =
                GradientDrawableWrapper()
            drawable.bindType(5)
            val baseDrawable = GradientDrawable()
            baseDrawable.setColor(
                LayerBlurDrawable.getDefaultBgColor(
                    context
                )
            )
            drawable.setBaseDrawable(baseDrawable)
            val radius = targetView.getTag(R.id.key_blur_view_radius)
            if (radius != null) {
                drawable.setCornerRadius(radius as Float)
            }
            targetView.setBackground(drawable)
            // The queued creation prunes by widget id like the immediate path, and registering as
            // listener is what makes notifyAnimationEnd replay it.
            mDelayCreateBlurRunnableList.add(Runnable { createBlurBackground(targetView, true, type) })
            AvoidUpdateDuringAnimUtil.registerAsyncTraceListener(this)
        } else {
            // Without new blur support the default background is built at once, even during the
            // animation, and nothing is queued.
            createDefaultBackground(targetView, true)
        }

        return true
    }

    /**
     * Gives the view a plain GradientDrawable in the big folder default colour and records it with
     * null properties, so later refreshes treat it as unblurred.
     */
    fun createDefaultBackground(
        targetView: View,
        isClearBlurViewCacheForWidget: Boolean = false
    ): Boolean {
        val context = mWeakContext.get()
        if (context == null) {
            LogUtils.e(TAG, "createDefaultBackground error: mContext is null !")
            return false
        }
        if (isClearBlurViewCacheForWidget) {
            clearBlurViewCacheForWidget(targetView)
        }
        this.mBlurViewCache.put(targetView, null)
        val gradientDrawable = GradientDrawable()

        val bigFolderDefaultBgColor = BigFolderUtil.getBigFolderDefaultBgColor(context)

        gradientDrawable.setColor(bigFolderDefaultBgColor)
        targetView.setBackground(gradientDrawable)

        return true
    }

    /**
     * Writes the cache and queue sizes. Then, for each cached view numbered from 1, it writes the
     * view's class with its identity hash in hex, its attach state, alpha, visibility and
     * background class, any LayerBlurDrawable details, and the type of its cached blur properties.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        DumpHeaderPrinter.printHeader(StringBuilder(prefix), "CardBackgroundBlurManager:", writer)
        writer.println(
            prefix + "\tmBlurViewCache.size=" + mBlurViewCache.size + ",mDelayCreateBlurRunnableList.size=" +
                    mDelayCreateBlurRunnableList.size
        )
        if (mBlurViewCache.isEmpty()) {
            return
        }
        var index = 0
        for (entry in mBlurViewCache.entries) {
            val view = entry.key
            val props = entry.value
            index++
            val id = Integer.toHexString(System.identityHashCode(view))
            writer.println(
                prefix + "\t[" + index + "] view=" + view.javaClass.name + "@0x" +
                        id
            )
            writer.println(
                (prefix + "\t    attached=" + view.isAttachedToWindow()
                        + ", alpha=" + view.getAlpha() + ", visibility=" + view.getVisibility()
                        + ", bg=" + view.getBackground()?.javaClass?.getSimpleName())
            )
            val bg = view.getBackground()
            if (bg is LayerBlurDrawable) {
                val layerDrawable = bg as LayerBlurDrawable
                writer.println(
                    (prefix + "\t    LayerBlurDrawable: type=" + layerBlurTypeName(layerDrawable.type) +
                            "(" + layerDrawable.type + "), " + layerDrawable.dump())
                )
            }
            if (props != null) {
                val blurDrawable = props.blurDrawable
                val hasLayerBlur = (blurDrawable != null)
                val layerTypeStr = if (blurDrawable != null) run {
                    val t = blurDrawable.type
                    "${layerBlurTypeName(t)}($t)"
                } else "null"
                writer.println(
                    AnimationLogHelper.joinLogParts(
                        prefix,
                        "\t    OplusBlurProperties: blurDrawable=",
                        if (hasLayerBlur) "LayerBlurDrawable" else null,
                        ", layerType=", layerTypeStr
                    )
                )
            } else {
                DebugLogHelper.printLine(prefix, "\t    OplusBlurProperties=null (e.g. default GradientDrawable only)", writer)
            }
        }
    }

    override fun notifyAnimationStart() {
    }

    /**
     * Unregisters first, then runs every queued creation and clears the queue, so a later deferral
     * registers afresh.
     */
    override fun notifyAnimationEnd() {
        LogUtils.d(TAG, "core animation is ended, start create blur.")
        AvoidUpdateDuringAnimUtil.unregisterAsyncTraceListener(this)

        for (runnable in mDelayCreateBlurRunnableList) {
            runnable.run()
        }
        mDelayCreateBlurRunnableList.clear()
    }

    /**
     * Rebuilds every cached background when blur is switched on or off.
     * createBackgroundImmediately rechecks support, so each view can move between blur and
     * default. The enable argument is only logged.
     */
    fun onBlurEnableStateChanged(enable: Boolean) {
        LogUtils.d(TAG, "onBlurEnableStateChanged enable=" + enable + ", cachedSize=" + mBlurViewCache.size + " ")

        for (entry in mBlurViewCache.entries) {
            entry.key.setBackground(null)
            val blurProperties = entry.value
            blurProperties?.recycle()
            // falls back to the card type
            val type = blurProperties?.blurDrawable?.type ?: 5
            // false avoids pruning the cache while it is being iterated.
            createBackgroundImmediately(entry.key, false, type)
        }
    }

    /**
     * After this the cleared weak context makes every creation path return false, and queued
     * creations are dropped without running.
     */
    fun onLauncherDestroy() {
        mBlurViewCache.clear()
        mDelayCreateBlurRunnableList.clear()
        mWeakContext.clear()
    }

    fun onWallpaperBrightnessChanged() {
        updateAllBlurParams()
    }

    /**
     * Clears the background, recycles any cached properties and forgets the view; always returns
     * true, even for a view that was never cached.
     */
    fun removeBlurView(targetView: View): Boolean {
        if (LogUtils.isLoggableInfo()) {
            val callers = Debug.getCallers(DEBUG_DEPTH)
            LogUtils.i(TAG, "removeBlurView: targetView=" + targetView + ", callers=" + callers)
        }
        targetView.setBackground(null)
        val blurProperties = mBlurViewCache.get(targetView)
        blurProperties?.recycle()

        mBlurViewCache.remove(targetView)
        return true
    }

    companion object {
        const val TAG = "CardBackgroundBlurManager"
        /**
         * Number of caller frames included in the debug logs of createBlurForView and
         * removeBlurView.
         */
        const val DEBUG_DEPTH = 10
    }
}
