/*
 * Runs scale-in animations for app icon badges and for standalone drawables, keeping the current
 * animators and target icon in one shared singleton state. A caller passes a view to
 * preStartBadgeAnim, which ends any previous animation and takes the icon's FastBitmapDrawable.
 * Then a badge that is itself a FastBitmapDrawable scales through its SCALE property, while any
 * other badge grows from the icon's bottom-right corner as each frame rewrites its bounds.
 * skipBadgeScaleAnim and updateNeedAnimState set a flag that the next preStartBadgeAnim call uses
 * up, skipping one animation. runDrawableAnim is separate and builds an unstored animator on each
 * call.
 */
package com.android.launcher3.icons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.View
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

/**
 * One process-wide instance, so only one badge animation of each kind can be tracked at a time.
 */
object IconBadgeScaleAnimHelper {
    private val TAG = "IconBadgeScaleAnimHelper"
    private val DEBUG = false

    private val BADGE_SCALE_ANIM_DURATION = 300L
    private val DEPTH = 5 // Number of callers included in debug logs
    private val BADGE_SCALE_CALCULATE = 2

    /**
     * Each animator field is set to null by its own end listener, so a non-null field means an
     * animator was built and has not yet ended.
     */
    private var mBadgeAnimForFBD: ObjectAnimator? = null
    private var mBadgeAnimForDrawable: ValueAnimator? = null
    /**
     * Read from animator listeners and the update callback, which resolve the badge through this
     * field on every frame rather than holding it themselves.
     */
    @Volatile
    private var mIconDrawable: FastBitmapDrawable? = null
    /**
     * Hash of the badge whose animation last started; a later preStartBadgeAnim for the same badge
     * returns early instead of restarting it.
     */
    var animatingBadge = -1
    /**
     * One-shot skip flag: when false, the next start call resets it to true and returns without
     * animating.
     */
    private var isNeedAnim = true
    private var iconSizeMax = 0
    /**
     * Final badge edge length in pixels for the non-FastBitmapDrawable path; 0 means no usable
     * size, and that path then refuses to start.
     */
    private var calculateIconSizeMax = 0
    const val ICON_RADIUS_GAP: Int = 10
    const val ICON_RADIUS_PLUS_GAP: Int = 16

    @JvmStatic
    private fun endBadgeFBDAnim() {
        if (mBadgeAnimForFBD != null && mBadgeAnimForFBD!!.isRunning()) {
            mBadgeAnimForFBD!!.end()
        }
    }

    @JvmStatic
    private fun endBadgeDrawableAnim() {
        if (mBadgeAnimForDrawable != null && mBadgeAnimForDrawable!!.isRunning()) {
            mBadgeAnimForDrawable!!.end()
        }
    }

    /**
     * Ends both animators so their end listeners run, then drops the icon reference so no later
     * frame touches a released drawable.
     */
    @JvmStatic
    fun onDestroy() {
        endBadgeFBDAnim()
        endBadgeDrawableAnim()

        mIconDrawable = null
    }

    /**
     * Maps value 0..1 linearly onto 0..calculateIconSizeMax and sizes the badge as a square with
     * that edge, anchored at the icon's bottom-right. For example, max 40, value 0.5 and icon
     * bounds ending at (100,100) give badge bounds (80,80,100,100).
     */
    private fun calculateBadgeBound(value: Float) {
        val progress = Utilities.mapBoundToRange(
            value,
            0f,
            1f,
            0f,
            calculateIconSizeMax.toFloat(),
            Interpolators.LINEAR
        ).toInt()

        val drawable = mIconDrawable
        if (drawable != null) {
            val bounds: Rect = drawable.getBounds()
            val badge = drawable.getBadge()

            if (badge != null) {
                val right: Int = bounds.right
                val bottom: Int = bounds.bottom
                badge.setBounds(right - progress, bottom - progress, right, bottom)
                // The badge is redrawn through the icon because it is drawn inside the icon
                // drawable.
                drawable.invalidateDrawable(badge)
            }
        }
    }

    /**
     * Like calculateBadgeBound, but sizes the drawable itself against the snapshot rect: with rect
     * (60,60,100,100) and value 0.25, progress is 10 and bounds become (90,90,100,100).
     */
    private fun setDrawableSize(
        drawable: Drawable,
        animatedValue: Float,
        rect: Rect
    ) {
        val progress = Utilities.mapBoundToRange(
            animatedValue,
            0f,
            1f,
            0f,
            rect.width().toFloat(),
            Interpolators.LINEAR
        ).toInt()

        val right = rect.right
        val bottom = rect.bottom
        drawable.setBounds(right - progress, bottom - progress, right, bottom)
        drawable.invalidateSelf()
    }

    /**
     * Ending an existing animator fires its end listener, which clears the field, so the null
     * check below builds a new animator aimed at this badge.
     */
    private fun startBadgeAnimForFBD(badge: FastBitmapDrawable) {
        if (mBadgeAnimForFBD != null) {
            mBadgeAnimForFBD!!.end()
        }
        if (mBadgeAnimForDrawable != null) {
            mBadgeAnimForDrawable!!.end()
        }
        if (mBadgeAnimForFBD == null) {
            mBadgeAnimForFBD = ObjectAnimator.ofFloat(badge, FastBitmapDrawable.SCALE, 0f, 1f)
            if (mBadgeAnimForFBD != null) {
                mBadgeAnimForFBD!!.duration = BADGE_SCALE_ANIM_DURATION
                mBadgeAnimForFBD!!.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
                mBadgeAnimForFBD!!.addListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        LogUtils.i(TAG, "FastBitmapDrawable badge onAnimationEnd " + (animation as ObjectAnimator).getAnimatedValue())
                        // Clearing the field here is what lets the next call create a fresh
                        // animator for a different badge.
                        mBadgeAnimForFBD = null
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        animatingBadge = badge.hashCode()
                        LogUtils.i(TAG, "FastBitmapDrawable badge  onAnimationStart " + (animation as ObjectAnimator).getAnimatedValue())
                    }
                })
            }
        }
        // isNeedAnim is checked again because skipBadgeScaleAnim may have changed it on the main
        // thread.
        if (mBadgeAnimForFBD != null) {
            if (!mBadgeAnimForFBD!!.isRunning() && isNeedAnim) {
                LogUtils.i(TAG, "mBadgeAnimForDrawable is start")
                mBadgeAnimForFBD!!.start()
            }
        }
    }

    /**
     * Grows a badge that is not a FastBitmapDrawable by rewriting its bounds each frame through
     * calculateBadgeBound, which reads mIconDrawable.
     */
    private fun startBadgeAnimForOtherDrawable() {
        if (!isNeedAnim) {
            isNeedAnim = true
            return
        }

        // With a size of 0 every frame would give empty bounds, so the badge stays as it is.
        if (calculateIconSizeMax == 0) {
            LogUtils.i(TAG, "startBadgeAnimForOtherDrawable calculateIconSizeMax = 0, do not start anim")
            return
        }

        if (mBadgeAnimForDrawable == null) {
            mBadgeAnimForDrawable = ValueAnimator.ofFloat(0f, 1f)
            if (mBadgeAnimForDrawable != null) {
                mBadgeAnimForDrawable!!.duration = BADGE_SCALE_ANIM_DURATION
                mBadgeAnimForDrawable!!.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
                // A null animated value counts as 0, which gives empty bounds for that frame.
                mBadgeAnimForDrawable!!.addUpdateListener { animation ->
                    calculateBadgeBound(animation.animatedValue as Float? ?: 0f)
                }
                mBadgeAnimForDrawable!!.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        val animatedValue = (animation as ValueAnimator).animatedValue
                        val toBound = mIconDrawable?.badge?.bounds?.toShortString()

                        val alpha = mIconDrawable?.badge?.alpha

                        LogUtils.i(TAG, "Other drawable badge onAnimationEnd $animatedValue" + ", badge.bound = $toBound" + ", badge.alpha = $alpha")
                        mBadgeAnimForDrawable = null
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)

                        // If the badge is already gone, -1 is stored so no badge hash matches.
                        animatingBadge = mIconDrawable?.badge?.hashCode() ?: -1

                        // A fully transparent badge is made opaque so the growth can be seen.
                        if (mIconDrawable?.badge?.alpha == 0)
                            mIconDrawable?.badge?.setAlpha(255)

                        LogUtils.i(TAG, "Other drawable badge onAnimationStart " + (animation as ValueAnimator).animatedValue)
                    }
                })
            }
        }

        if (mBadgeAnimForDrawable != null) {
            if (!mBadgeAnimForDrawable!!.isRunning() && isNeedAnim) {
                LogUtils.i(TAG, "mBadgeAnimForDrawable is start")
                mBadgeAnimForDrawable!!.start()
            }
        }
    }

    /**
     * Entry point: ends any previous badge animation, uses up a pending skip, resolves the icon
     * drawable from the supported view types and picks the animation path from the badge's type.
     * Other view types leave the icon null, so nothing animates.
     */
    fun preStartBadgeAnim(view: View) {
        if (mBadgeAnimForFBD != null) {
            mBadgeAnimForFBD?.end()
        }
        if (mBadgeAnimForDrawable != null) {
            mBadgeAnimForDrawable?.end()
        }
        // The skip is used up after the old animators have ended, so a skipped badge is left at
        // its final size.
        if (!isNeedAnim) {
            isNeedAnim = true
            return
        }

        var icon : Drawable? = null
        if (view is OplusBubbleTextView) {
            iconSizeMax = view.mIconSize
            icon = view.getIcon() as? FastBitmapDrawable
        } else if (view is BigFolderItemIcon) {
           val  drawable = view.getDrawableByIndex()
            iconSizeMax = view.bigFolderItemIconSize ?: 0
            icon = drawable as? FastBitmapDrawable
        }

        // The folder's parent icon is set as the drawable callback so that invalidations during
        // the animation reach a view that redraws it.
        if (icon is FastBitmapDrawable && view is BigFolderItemIcon) {
            (icon as Drawable).setCallback((view as BigFolderItemIcon).getParentFolderIcon())
        }
        mIconDrawable = icon as FastBitmapDrawable?

        val badge = mIconDrawable?.badge

        if (badge != null && animatingBadge == badge.hashCode()) {
            if (DEBUG || LogUtils.isLoggableInfo()) LogUtils.i(TAG, "badge is animating, do not start anim")
            return
        }

        // The badge's current width is the target size; without bounds the size comes from the
        // launcher icon configuration.
        calculateIconSizeMax = if (badge != null && badge.bounds != null) {
            badge.bounds.width()
        } else {
            LauncherIconConfig.getInstance().calculateIconSizeByUxDesign()
        }

        if (DEBUG || LogUtils.isLoggableInfo()) LogUtils.i(TAG, "mIconDrawable.bound:" + mIconDrawable?.bounds + " , badge = " + badge + ", badge.alpha = " + badge?.alpha + ", badge.bound = " + badge?.bounds + " , calculateIconSizeMax:" + calculateIconSizeMax)
        if (badge is FastBitmapDrawable) {
            startBadgeAnimForFBD(badge as FastBitmapDrawable)
        } else if (badge != null) {
            startBadgeAnimForOtherDrawable()
        } else {
            LogUtils.d(TAG, " badge is null ,do not start anim")
        }
    }

    /**
     * Posted to the main executor so that the flag write and the end() calls run on the thread
     * that drives the animators. Ending a running animation jumps the badge to full size rather
     * than leaving it partly scaled.
     */
    fun skipBadgeScaleAnim(needAnimation: Boolean) {
        Executors.MAIN_EXECUTOR.execute(Runnable {
            isNeedAnim = needAnimation

            if (mBadgeAnimForDrawable != null) {
                LogUtils.d(TAG, "drawable animation skip  : needAnim : $needAnimation")
                if (mBadgeAnimForDrawable!!.isRunning()) {
                    mBadgeAnimForDrawable!!.end()
                }
            }
            if (mBadgeAnimForFBD != null) {
                LogUtils.d(TAG, "fastbitmap drawable skip : needAnim : $needAnimation")
                if (mBadgeAnimForFBD!!.isRunning()) {
                    mBadgeAnimForFBD!!.end()
                }
            }
        })
    }

    /**
     * The float alpha is truncated, so 127.9 becomes 127. A null drawable or a missing badge is
     * ignored.
     */
    fun updateBadgeAlpha(badgeDrawable: FastBitmapDrawable?, drawableAlpha: Float) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateBadgeAlpha : alpha : $drawableAlpha Call : ${Debug.getCallers(DEPTH)}")
        }
        badgeDrawable?.let {
            it.badge?.alpha = drawableAlpha.toInt()
        }
    }

    /**
     * Unlike skipBadgeScaleAnim, this sets the flag directly on the caller's thread and does not
     * end running animators.
     */
    fun updateNeedAnimState(needAnimation: Boolean) {
        isNeedAnim = needAnimation
    }

    /**
     * Shows or hides a drawable by growing from, or shrinking to, its bottom-right corner. The
     * rect is a snapshot of the starting bounds, so the full size can be restored after the
     * drawable has been resized frame by frame.
     */
    fun runDrawableAnim(drawable: Drawable?, isShowDrawable: Boolean, view: View) {
        if (drawable == null) return

        LogUtils.d(TAG, "runDrawableAnim")
        val animator = if (isShowDrawable) ValueAnimator.ofFloat(0f, 1f)

        else ValueAnimator.ofFloat(1f, 0f)


        val rect = Rect(
            drawable.getBounds().left, drawable.getBounds().top,
            drawable.getBounds().right, drawable.getBounds().bottom
        )

        animator.duration = BADGE_SCALE_ANIM_DURATION
        animator.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                drawable.alpha = if (isShowDrawable) 255 else 0
                // A hidden drawable gets its full bounds back while staying transparent, so a
                // later show starts from the correct rect.
                if (!isShowDrawable) {
                    drawable.bounds = rect
                    drawable.alpha = 0
                }
                if (view is ShortcutContainer) {
                    view.setBadgeAnimating(false)
                }
                // Listeners are removed because the animator captures the drawable and view; it is
                // not reused.
                animator.removeAllUpdateListeners()
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if (isShowDrawable) {
                    val right = rect.right
                    val bottom = rect.bottom
                    // Shrinks to a 1-pixel square at the corner before the first frame, so the
                    // full-size image does not flash.
                    drawable.setBounds(right - 1, bottom - 1, right, bottom)
                    drawable.invalidateSelf()
                }

                drawable.alpha = 255

                if (view is ShortcutContainer) {
                    view.setBadgeAnimating(true)
                }
            }

            // Restores full bounds and the final alpha. Android calls onAnimationEnd after a
            // cancel, so the ShortcutContainer flag is still cleared there.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                drawable.bounds = rect
                drawable.invalidateSelf()
                drawable.alpha = if (isShowDrawable) 255 else 0

                animator.removeAllUpdateListeners()
            }
        })
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            setDrawableSize(drawable, animation.animatedValue as Float? ?: 0f, rect)
        })
        animator.start()
    }
}
