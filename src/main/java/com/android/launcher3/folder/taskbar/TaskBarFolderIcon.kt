/*
 * Folder icon view for the taskbar, set up in one of two modes: transient taskbar or pinned
 * taskbar. fromXml inflates the view and fills in its info, preview grid, background and layout
 * rule, then creates and binds the TaskBarFolder it opens. init picks the mode, and that choice
 * decides which preview background and layout rule fromXml builds and whether a cover drawable
 * exists. While the folder opens or closes, animateBackground either fades the cover drawable
 * (transient) or flips the opening-background flag (pinned). onMeasure reapplies the padding
 * stored by setInitPadding.
 */
package com.android.launcher3.folder.taskbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.android.common.util.FolderNameHelper
import com.android.launcher.Launcher
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.icontype.FolderIconTypes
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarDragController
import com.android.launcher3.util.DisplayController
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import kotlin.jvm.JvmStatic

/**
 * Folder icon shown in the taskbar, for both the transient and the pinned taskbar.
 */
class TaskBarFolderIcon : FlexibleFolderIcon {
    companion object {

        private const val TAG = "TaskBarFolderIcon"

        @JvmStatic
        fun fromXml(
            resId: Int,
            launcher: Launcher,
            group: ViewGroup?,
            folderInfo: FolderInfo,
            taskBarActivity: TaskbarActivityContext
        ): TaskBarFolderIcon {
            // The folder counts as a system folder only when its title contains a non-breaking
            // space. A null title yields false.
            folderInfo.isSysFolder = folderInfo.title?.toString()?.contains("\u00a0") ?: false
            val folderName = FolderNameHelper.getDisplayName(taskBarActivity, folderInfo.title)
            val activity = taskBarActivity.deviceProfile
            // On a transient taskbar the view is inflated with the launcher as context, otherwise
            // with the taskbar activity context.
            val activityContext = if (DisplayController.isTransientTaskbar(launcher)) {
                launcher
            } else {
                taskBarActivity
            }
            val icon: TaskBarFolderIcon = LayoutInflater.from(activityContext).inflate(
                resId,
                group,
                false
            ) as TaskBarFolderIcon
            icon.tag = folderInfo
            icon.mInfo = folderInfo
            icon.clipToPadding = false
            icon.setForceDarkAllowed(false)
            icon.mFolderName = icon.findViewById<OplusBubbleTextView>(R.id.folder_icon_name)
            icon.mFolderName.text = folderName
            icon.mFolderName.compoundDrawablePadding = 0
            // The name label is filled in and used for the content description but kept GONE, so
            // the icon shows no text.
            icon.mFolderName.visibility = View.GONE
            icon.setLauncher(launcher)
            icon.mActivity = taskBarActivity
            icon.mDotRenderer = activity.icon().mDotRendererTaskbar
            icon.contentDescription =
                taskBarActivity.getString(R.string.folder_name_format, folderName)
            icon.mPreviewVerifier = icon.mFolderGridOrganizerFactory.createFolderGrid(
                activity.config().inv,
                folderInfo
            )
            // mIsTaskbarTransient is the value set by init(), so the preview background and the
            // layout rule use the same mode as the rest of the icon.
            icon.mBackground = icon.mPreviewBackgroundFactory.createPreviewBackground(
                if (icon.mIsTaskbarTransient) {
                    FolderIconTypes.TRANSIENT_TASKBAR
                } else {
                    FolderIconTypes.PINNED_TASKBAR
                }
            )
            icon.mPreviewLayoutRule = icon.mFolderIconLayoutRuleFactory.createFolderIconLayoutRule(
                icon.mIsTaskbarTransient,
                folderInfo
            )
            icon.updatePreviewItems(false)

            val context: Context = taskBarActivity.dragLayer.context
            // The folder is inflated with the drag layer's context and wired to the taskbar drag
            // controller before bind, so drags out of it go through the taskbar.
            val folder = TaskBarFolder.fromXml(context, launcher)
            val dragController: TaskbarDragController = taskBarActivity.dragController
            folder.setDragController(dragController)
            folder.setFolderIcon(icon)
            folder.bind(folderInfo)
            icon.folder = folder
            icon.setAccessibilityDelegate(launcher.accessibilityDelegate)
            icon.applyDotState()
            icon.setOnFocusChangeListener(launcher.mFocusHandler)

            // Listen right away, then follow window attach and detach
            folderInfo.addListener(icon)
            // The icon is registered as a listener straight away so it hears item changes before
            // it is attached. After that, registration follows window attach and detach, so a
            // detached icon gets no updates.
            icon.viewTreeObserver.addOnWindowAttachListener(object :
                ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    folderInfo.addListener(icon)
                }

                override fun onWindowDetached() {
                    folderInfo.removeListener(icon)
                }
            })
            return icon
        }
    }

    private var mIsTaskbarTransient = false
    private var mCoverDrawable: Drawable? = null
    private val mInitPadding: Rect = Rect()
    private var mCoverAnimator: ValueAnimator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Chooses the bright or dark cover variant from the current wallpaper brightness and makes
     * sure the background view exists before handing it the drawable.
     */
    private fun setCoverDrawable() {
        mCoverDrawable = if (WallpaperResolver.isWorkspaceWpBright()) {
            context.getDrawable(R.drawable.ic_taskbar_arrow_bright_wallpaper_default)
        } else {
            context.getDrawable(R.drawable.ic_taskbar_arrow_dark_wallpaper_default)
        }
        mBackground?.initBgViewIfNeed(context, this)
        mBackground?.mBgView?.setCoverDrawable(mCoverDrawable)
    }

    /**
     * On a pinned taskbar this only sets needDrawOpeningBg on a TaskBarFolderIconBackground. On a
     * transient taskbar it fades the cover drawable's alpha, and does nothing if no cover drawable
     * was set.
     */
    fun animateBackground(isOpening: Boolean) {
        if (!mIsTaskbarTransient) {
            (previewBackground as? TaskBarFolderIconBackground)?.apply {
                needDrawOpeningBg = isOpening
            }
        } else {
            val coverDrawable = mCoverDrawable ?: return
            // Cancelling fires the old animator's end listener, which clears mCoverAnimator and
            // sets cover drawing to its own direction. The new animator's start listener then sets
            // cover drawing again.
            mCoverAnimator?.cancel()
            val animator = if (isOpening) {
                ValueAnimator.ofInt(0, 255).apply { duration = 500 }
            } else {
                // Closing fades from the current alpha, so a close that interrupts an open at
                // alpha 128 runs 128 to 0 in 450 ms, whereas opening always runs 0 to 255 in 500
                // ms.
                ValueAnimator.ofInt(coverDrawable.alpha, 0).apply { duration = 450 }
            }
            animator.interpolator = COUIMoveEaseInterpolator()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mBackground?.mBgView?.setDrawCoverDrawable(true)
                    mCoverAnimator = animator
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The cover stays drawn only after an opening fade. A finished close hides it.
                override fun onAnimationEnd(animation: Animator) {
                    mCoverAnimator = null
                    mBackground?.mBgView?.setDrawCoverDrawable(isOpening)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // Each frame writes the animated alpha into the shared drawable and invalidates the
            // background view so it redraws.
            animator.addUpdateListener {
                val progressValue = it.animatedValue as Int
                coverDrawable.alpha = progressValue
                mBackground?.mBgView?.invalidate()
            }
            animator.start()
        }
    }

    override fun dontShowDotInfo(): Boolean {
        return false
    }

    /**
     * The bounds are the measured box minus padding, e.g. width 100 with left and right padding of
     * 8 gives left 8 and right 92.
     */
    override fun getGroupViewBounds(outBounds: Rect) {
        outBounds.apply {
            left = paddingLeft
            right = measuredWidth - paddingRight
            top = paddingTop
            bottom = measuredHeight - paddingBottom
        }
    }

    /**
     * Decides transient or pinned mode from the display state. Only transient mode gets a cover
     * drawable, and only pinned mode swaps in TaskBarPreviewItemManager.
     */
    override fun init() {
        mIsTaskbarTransient = DisplayController.isTransientTaskbar(context)
        if (mIsTaskbarTransient) {
            init(FolderIconTypes.TRANSIENT_TASKBAR)
            setCoverDrawable()
        } else {
            init(FolderIconTypes.PINNED_TASKBAR)
            mPreviewItemManager = TaskBarPreviewItemManager(this)
        }
    }

    /**
     * The currentPage argument is ignored. The preview manager rebuilds its current page itself.
     */
    override fun onFolderClose(currentPage: Int) {
        mPreviewItemManager.recreateCurrentPage()
    }

    /**
     * For taskbar icon types the preview items are refreshed without animation before the
     * superclass handles the change.
     */
    override fun onItemsChanged(animate: Boolean) {
        if (folderIconType.isTaskbarFolderIcon()) {
            previewItemManager.updatePreviewItems(false)
        }
        super.onItemsChanged(animate)
    }

    /**
     * Padding is overwritten after every measure with the values from setInitPadding, all zero
     * until that is called, so other setPadding calls do not last past the next measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setPadding(mInitPadding.left, mInitPadding.top, mInitPadding.right, mInitPadding.bottom)
    }

    /**
     * Turns off cover drawing and restores the background view drawable's alpha to 255, undoing a
     * partly finished fade.
     */
    fun resetBgViewAlpha() {
        mBackground?.mBgView?.let { view ->
            view.setDrawCoverDrawable(false)
            view.drawable?.alpha = 255
            view.invalidate()
        }
    }

    fun setInitPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mInitPadding.set(left, top, right, bottom)
    }

    fun setLauncher(launcher: Launcher?) {
        mLauncher = launcher
    }
}
