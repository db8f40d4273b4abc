/*
 * Tracks the status-bar capsule for the launcher. It keeps lists of auto, pinned, forbidden and
 * blacklisted entries, which onCapsuleChange refills from bundles sent by the system. It also
 * keeps a capsule animation state that updateAnimState moves between none, open and the two close
 * states. setTargetRectF works out where the capsule sits from resource sizes, status bar height,
 * rotation and screen-hole rectangles read at init, and leaves the result in mTargetCapsulePos.
 * getCapsuleBlurSpringAnim builds a spring whose value holder calls setCapsuleBlur on every step,
 * while pin and unpin requests reach the system through a content provider call whose result code
 * decides success.
 */
package com.android.launcher3.capsule

import android.app.OplusActivityTaskManager
import android.app.TaskInfo
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Debug
import android.os.RemoteException
import android.os.SystemProperties
import android.os.UserHandle
import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceControl

import androidx.annotation.IntDef
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation

import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.FloatWindowStateHelper
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.systemui.shared.system.CapsuleAnimationUtil

import java.lang.reflect.Method
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.annotation.AnnotationRetention

object CapsuleManager {

    private val TAG = "CapsuleManager"

    /**
     * Latest (blur radius, scale) pair applied by setCapsuleBlur; (-1, -1) means no capsule blur
     * spring is running, and the spring's end listener puts it back to that value.
     */
    var currentBlur: Pair<Float, Float> = Pair(-1f, -1f)
        private set
    /**
     * Start radius and scale for the blur spring, refreshed from CapsuleAnimationHelper on each
     * getCapsuleBlurSpringAnim call; a first value of zero or less means no spring is built.
     */
    private var mInitBlurValue = Pair(0f, 1f)
    /**
     * Target whose leashes the blur spring updates; it is set when the spring is built and cleared
     * when it ends, so setCapsuleBlur does nothing outside that window.
     */
    private var mCurrentCapsuleTarget: RemoteAnimationTargetCompat? = null
    private var mCapsuleSpringAnim: SpringAnimation? = null
    /**
     * Transaction used by every blur step; while it is null, value changes on the holder only
     * store the value.
     */
    private var mCapsuleSpringAnimTransaction: SurfaceTransaction? = null
    /**
     * Reflective handle to SurfaceControl.Transaction.setWarpEffect(SurfaceControl, boolean,
     * float[]); it stays null where the platform has no such method.
     */
    var setWarpEffectMethod: Method? = null

    /**
     * Capsule target rectangle in screen pixels, written in place by setTargetRectF; callers hold
     * this same instance, so its contents change on the next call.
     */
    val mTargetCapsulePos = RectF()

    /**
     * Java-facing getter; the property getter below is renamed so the two do not clash on the JVM.
     */
    @JvmStatic
    fun getCapsuleAnimState(): CAPSULE_STATE = capsuleAnimState

    /**
     * Volatile so a write is seen at once by readers on other threads; the setter is private and
     * only updateAnimState assigns it.
     */
    @Volatile
    @get:JvmName("capsuleAnimStateProp")
    var capsuleAnimState = CAPSULE_STATE.ANIM_NONE
        private set(value) {
            field = value
        }
    /**
     * True between setEarlyWakeupStart and setEarlyWakeupEnd, so each is issued once per spring
     * run rather than on every frame.
     */
    private var mCapsuleInEarlyWakeUp = false

    /**
     * Capsule window size from resources, filled by setTargetRectF at origin (0, 0); only its
     * width and height are used.
     */
    private val capsuleRect = Rect()
    /**
     * Screen-hole rectangles for the main and secondary displays, parsed once at init; an empty
     * rect means the property was missing or did not have four parts.
     */
    private var positionRect = RectF()
    private var positionSecondaryRect = RectF()
    /**
     * Smallest value step the blur spring treats as a visible change.
     */
    private const val MIN_VISIBLE_CHANGE = 0.001f
    const val ANIM_SIGN_NONE = 0
    const val ANIM_SIGN_START = 1
    const val ANIM_SIGN_END = 2

    /**
     * Changed only when a capsule bundle carries cardState; 1 means true and any other value means
     * false.
     */
    var isCardState = false

    /**
     * 自动上胶囊的应用包名
     */
    val mAutoCapsulePkgs = ConcurrentLinkedQueue<Capsule>()

    /**
     * 固定到胶囊的 task id
     */
    val mPinCapsuleList = ConcurrentLinkedQueue<Capsule>()

    /**
     * 禁止上胶囊的应用包名
     */
    val mForbiddenPinList = ConcurrentLinkedQueue<Capsule>()

    /**
     * pin到胶囊功能黑名单APP列表
     */
    val mBlackPkgList = ConcurrentLinkedQueue<String>()

    /**
     * pin到胶囊功能黑名单Component列表
     */
    val mBlackComponentList = ConcurrentLinkedQueue<String>()

    private val bannerForbiddenObserver = CapsuleBannerNotificationForbiddenObserver()

    /**
     * Runs once on first access of the object. It reads the screen-hole rects first, then
     * registers the banner observer, looks up the warp method and hooks the merge callback.
     */
    init {
        initializePositionRects()
        registerBannerForbiddenObserver()
        initializeWarpEffectMethod()
        initCapsuleCallback()
    }

    /**
     * Landscape placement is used only for a rapid entry on a small landscape screen; every other
     * case, tablets in landscape included, uses the horizontally centred portrait layout.
     */
    private fun calculateAndSetTargetPosition(context: Launcher, top: Float, rotation: Int, fromRapid: Boolean, isSmallScreenLandscape: Boolean) {
        if (fromRapid && isSmallScreenLandscape) {
            setTargetPositionForLandscape(context, top, rotation)
        } else {
            setTargetPositionForPortrait(context, top)
        }
    }

    /**
     * Returns (hole centre y, hole bottom) scaled by the physical-to-display ratio, or null when
     * the ratio is -1 or no usable rect exists. A folded fold screen or an empty main rect falls
     * back to the secondary rect. Example: main rect top 20, bottom 60 and ratio 1.5 give (60,
     * 90).
     */
    private fun calculatePositionBottom(physicalPixelDisplaySizeRatio: Float): Pair<Float, Float>? {
        if (physicalPixelDisplaySizeRatio == -1f) {
            return null
        }
        if ((AppFeatureUtils.isFoldScreen() && !ScreenUtils.isFoldScreenExpanded()) || positionRect.isEmpty) {
            if (!positionSecondaryRect.isEmpty) {
                return Pair(
                    (positionSecondaryRect.top + positionSecondaryRect.bottom) / 2 * physicalPixelDisplaySizeRatio,
                    positionSecondaryRect.bottom * physicalPixelDisplaySizeRatio
                )
            }
        } else {
            return Pair(
                (positionRect.top + positionRect.bottom) / 2 * physicalPixelDisplaySizeRatio,
                positionRect.bottom * physicalPixelDisplaySizeRatio
            )
        }
        return null
    }

    /**
     * The capsule is centred on sreenholeCenter when shown by gravity, when the hole sits inside
     * the status bar, or for a rapid small-landscape entry. Otherwise its top sits half the
     * minimum capsule height above the status bar bottom. Example: centre 40 and capsule height 60
     * give 10; status bar 100 and minimum height 40 give 80.
     */
    private fun calculateTopPosition(context: Launcher, statusBarHeight: Int, sreenholeCenter: Float, gravityShow: Boolean, baseSreenholePosition: Boolean, fromRapid: Boolean, isSmallScreenLandscape: Boolean): Float {
        return if (gravityShow || baseSreenholePosition || (fromRapid && isSmallScreenLandscape)) {
            sreenholeCenter - capsuleRect.height() / 2f
        } else {
            statusBarHeight - ResourceUtils.getDimensionPx(context, R.dimen.systemui_capsule_height_min, densityDpi) / 2f
        }
    }

    /**
     * Read afresh on every access, so dimensions follow the current system density.
     */
    private val densityDpi: Int
        get() = DisplayDensityUtils.getSystemDpi()

    /**
     * A merge parameter update passes a null bundle, so an ANIM_OPEN state drops to ANIM_NONE and
     * other states are left alone.
     */
    private fun initCapsuleCallback() {
        CapsuleAnimationUtil.setCapsuleCallback(object : CapsuleAnimationUtil.CapsuleCallback {
            override fun mergeParamsUpdate() {
                updateAnimState(ANIM_SIGN_NONE, null)
            }

        })
    }

    private fun initializePositionRects() {
        positionRect = parsePositionRectFromSystemProperty("ro.oplus.display.screenhole.positon")
        positionSecondaryRect = parsePositionRectFromSystemProperty("ro.oplus.display.secondary.screenhole.position")
        LogUtils.i(TAG, "positionRect: $positionRect, positionSecondaryRect: $positionSecondaryRect")
    }

    /**
     * Any failure, including a missing class or method, is only logged and leaves
     * setWarpEffectMethod null.
     */
    private fun initializeWarpEffectMethod() {
        try {
            setWarpEffectMethod = Class.forName("android.view.SurfaceControl\$Transaction").getDeclaredMethod(
                "setWarpEffect", SurfaceControl::class.java, java.lang.Boolean.TYPE, FloatArray::class.java
            )
            setWarpEffectMethod?.isAccessible = true
        } catch (th: Throwable) {
            LogUtils.e(TAG, "Failed get setWarpEffectMethod: ${th.message}")
        }
    }

    /**
     * True for a 90 or 270 degree rotation on a device that is neither a tablet nor an expanded
     * fold screen.
     */
    private fun isSmallScreenInLandscape(rotation: Int): Boolean {
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                !(ScreenUtils.isTablet() || ScreenUtils.isFoldScreenExpanded())
    }

    /**
     * 非 pin 列表内容：组件名或者包名#user_id
     * pin 列表内容：包名#task_id
     */
    fun parseCapsuleFromString(taskInStr: String, isPinPkgStr: Boolean): Capsule? {
        // Splits at the first '#' only. Pin strings need a numeric task id: "com.a#12" gives
        // Capsule(12, "com.a", current user), while "com.a#x" or "com.a" give null. Other strings
        // keep task id -1: "com.a/.Main#10" gives user 10, and a missing or non-numeric suffix
        // falls back to the current user. An empty part before '#' keeps the whole string as the
        // name.
        if (taskInStr.isEmpty()) return null
        val split = taskInStr.split("#", limit = 2)
        val activityTask = split[0]
        val taskIdOrUserIdStr = split.getOrNull(1)
        if (activityTask.isEmpty() || (isPinPkgStr && taskIdOrUserIdStr.isNullOrEmpty())) {
            return if (!isPinPkgStr) {
                Capsule(-1, taskInStr, UserHandle.myUserId())
            } else null
        }
        return if (isPinPkgStr) {
            taskIdOrUserIdStr?.toIntOrNull()?.let { Capsule(it, activityTask, UserHandle.myUserId()) }
        } else {
            Capsule(-1, activityTask, taskIdOrUserIdStr?.toIntOrNull() ?: UserHandle.myUserId())
        }
    }

    /**
     * 解析系统属性中的 RectF 数据
     */
    private fun parsePositionRectFromSystemProperty(propertyName: String): RectF {
        // Accepts ':' and ',' as separators and needs exactly four parts, read as left, top,
        // right, bottom; any other count yields an empty RectF.
        val positionArray = SystemProperties.get(propertyName)?.split(":", ",")
        return if (positionArray != null && positionArray.size == 4) {
            RectF(positionArray[0].toFloat(), positionArray[1].toFloat(), positionArray[2].toFloat(), positionArray[3].toFloat())
        } else {
            RectF()
        }
    }

    /**
     * 根据 Bundle 数据更新胶囊相关列表。
     */
    private fun processCapsuleChanges(bundle: Bundle) {
        // Each key is applied only if the bundle has it, so a partial update leaves the other
        // lists untouched. The pin list uses the task-id format, the next two use the component or
        // package format, and the blacklists store strings as given.
        updateListFromBundle(bundle, "packagename", mAutoCapsulePkgs) { parseCapsuleFromString(it, false) }
        updateListFromBundle(bundle, "pkgTaskList", mPinCapsuleList) { parseCapsuleFromString(it, true) }
        updateListFromBundle(bundle, "liveAlertPkgList", mForbiddenPinList) { parseCapsuleFromString(it, false) }
        updateListFromBundle(bundle, "pinBlackPkgs", mBlackPkgList) { it }
        updateListFromBundle(bundle, "pinBlackComponents", mBlackComponentList) { it }
    }

    private fun registerBannerForbiddenObserver() {
        // Registered for the current user only.
        bannerForbiddenObserver.register(LauncherApplication.getAppContext(), UserHandle.myUserId(), false)
    }

    private fun setCapsuleBlur(progress: Float, t: SurfaceTransaction) {
        // Does nothing unless a spring target is set. The task leash is reset to blur 0 and scale
        // 1 under the surface release lock, and the target leash gets the computed blur through
        // updateSurfaceAsync; both are written into transaction t.
        val target = mCurrentCapsuleTarget ?: return
        // Blur and scale are interpolated from mInitBlurValue by spring progress, running from 0
        // at the start to 1 at the end.
        currentBlur = CapsuleAnimationHelper.calContentRadiusAndScale(progress, mInitBlurValue.first, mInitBlurValue.second)
        val blur = currentBlur.first
        val scale = currentBlur.second
        val leash = mCurrentCapsuleTarget?.leash
        LogUtils.d(TAG, "setCapsuleTransform: progress=$progress, blur=$blur, scale=$scale , target=$leash")
        synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
            target.taskLeash?.let {
                CapsuleAnimationHelper.setBackgroundMirrorBlur(t.transaction, it, 0f, 1.0f)
            }
        }
        target.updateSurfaceAsync {
            target.leash?.let { targetLeash ->
                CapsuleAnimationHelper.setBackgroundMirrorBlur(t.transaction, targetLeash, currentBlur.first, currentBlur.second)
            }
        }
        // Early wakeup is requested once progress is strictly inside (0, 1) and released at either
        // end point; the flag limits each call to one per run.
        val inProgress = progress > 0 && progress < 1
        if (inProgress && !mCapsuleInEarlyWakeUp) {
            t.transaction.setEarlyWakeupStart()
            mCapsuleInEarlyWakeUp = true
        } else if (!inProgress && mCapsuleInEarlyWakeUp) {
            t.transaction.setEarlyWakeupEnd()
            mCapsuleInEarlyWakeUp = false
        }
        // Each step stamps the vsync id and applies at once, so every spring frame is its own
        // transaction apply.
        t.setVsyncId()
        t.transaction.apply()
    }

    /**
     * Lays the capsule on its side, with width and height swapped and the capsule centred in the
     * screen height; ROTATION_90 measures from the right edge, otherwise from the left. Example:
     * widthPx 2400, heightPx 1080, a 200 by 60 capsule, top 30 and ROTATION_90 give (2310, 440,
     * 2370, 640).
     */
    private fun setTargetPositionForLandscape(context: Launcher, top: Float, rotation: Int) {
        val config = context.deviceProfile.config()
        val heightPx = config.heightPx
        val top2 = (heightPx - capsuleRect.width()) / 2f
        if (rotation == Surface.ROTATION_90) {
            mTargetCapsulePos.set(
                config.widthPx - top - capsuleRect.height(), top2,
                config.widthPx - top, capsuleRect.width() + top2
            )
        } else {
            mTargetCapsulePos.set(
                top, top2,
                top + capsuleRect.height(), top2 + capsuleRect.width()
            )
        }
    }

    /**
     * Centres the capsule horizontally. Example: widthPx 1080, a 200 by 60 capsule and top 10 give
     * (440, 10, 640, 70).
     */
    private fun setTargetPositionForPortrait(context: Launcher, top: Float) {
        val widthPx = context.deviceProfile.config().widthPx
        val left2 = (widthPx - capsuleRect.width()) / 2f
        mTargetCapsulePos.set(
            left2, top,
            capsuleRect.width() + left2, capsuleRect.height() + top
        )
    }

    private fun updateCardState(bundle: Bundle) {
        if (bundle.containsKey("cardState")) {
            isCardState = bundle.getInt("cardState", 0) == 1
        }
    }

    /**
     * Clears and refills targetList only when the key exists. A present key with no list leaves it
     * empty, and items the transform maps to null are dropped.
     */
    private fun <T> updateListFromBundle(bundle: Bundle, key: String, targetList: ConcurrentLinkedQueue<T>, transform: (String) -> T?) {
        if (bundle.containsKey(key)) {
            val pinPkg = bundle.getParcelableArrayList(key, String::class.java)
            targetList.clear()
            pinPkg?.forEach { item ->
                transform(item)?.let { targetList.add(it) }
            }
        }
    }

    /**
     * If the spring is running, cancelling triggers its end listener, which clears the target, the
     * transaction and currentBlur.
     */
    fun cancelCapsuleAsyncSpringAnim() {
        mCapsuleSpringAnim?.cancel()
    }

    /**
     * Returns null when the initial blur radius is not positive. Otherwise it cancels any running
     * spring, points the target and a fresh transaction at the new run, and builds a 0 to 1 spring
     * on the shared value holder. Stiffness and damping come from the background blur parameters
     * for the animator set's type, and the spring is returned unstarted.
     */
    fun getCapsuleBlurSpringAnim(target: RemoteAnimationTargetCompat?, animatorSet: MultiAnimatorSet): SpringAnimation? {
        mInitBlurValue = CapsuleAnimationHelper.getInitContentStartRadiusAndScale()
        if (mInitBlurValue.first <= 0f) {
            LogUtils.d(TAG, "getCapsuleSpringAnim null mInitBlurValue:${mInitBlurValue.first}"
                    + " getCapsuleMergeAnimParam:${CapsuleAnimationUtil.getCapsuleMergeAnimParam() ?: "null"}"
            )
            return null
        }
        LogUtils.d(TAG, "getCapsuleSpringAnim  mInitBlurValue:$mInitBlurValue mCurrentBlurValue:$currentBlur")

        if (mCapsuleSpringAnim?.isRunning == true) {
            mCapsuleSpringAnim?.cancel()
        }
        // Target and transaction are set before the holder is reset to 0, so that reset already
        // blurs the new target at progress 0.
        mCurrentCapsuleTarget = target
        mCapsuleSpringAnimTransaction = SurfaceTransaction()
        val capsuleSpringAnim = SpringAnimation(mCapsuleFloatValueHolder, 1f)
        mCapsuleFloatValueHolder.value = 0f
        val blurAnimParam = AnimParamProvider.getBackgroundBlurAnimParam(animatorSet.getAnimType())
        capsuleSpringAnim.spring.setStiffness(AbsAnimation.getScaledStiffness(blurAnimParam.blur[0]))
        capsuleSpringAnim.spring.setDampingRatio(blurAnimParam.blur[1])
        capsuleSpringAnim.setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        // Runs on end or cancel and returns every shared field to its idle value, so later holder
        // updates no longer touch surfaces.
        capsuleSpringAnim.addEndListener { _, canceled, value, _ ->
            LogUtils.d(TAG, "Capsule spring animation end. value=$value, canceled=$canceled")
            mCurrentCapsuleTarget = null
            mCapsuleSpringAnim = null
            currentBlur = Pair(-1f, -1f)
            mCapsuleSpringAnimTransaction = null
        }
        mCapsuleSpringAnim = capsuleSpringAnim
        return capsuleSpringAnim
    }

    /**
     * Overriding setValue makes each spring step, and any direct assignment, call setCapsuleBlur
     * while a spring transaction exists.
     */
    private val mCapsuleFloatValueHolder = object : FloatValueHolder(0f) {
        override fun setValue(value: Float) {
            super.setValue(value)
            mCapsuleSpringAnimTransaction?.let { setCapsuleBlur(value, it) }
        }
    }

    fun isPinCapsuleEmpty() = mPinCapsuleList.isEmpty()

    fun isTaskPinInCapsule(taskId: Int): Boolean {
        // Matches on task id alone and ignores package and user.
        return mPinCapsuleList.firstOrNull { it.taskId == taskId } != null
    }

    /**
     * Accepts a recents Task or a framework TaskInfo and refuses any other type. For TaskInfo the
     * package comes from the base intent's component, falling back to the base activity. An empty
     * package is refused before the checks below, which is why the later non-null assertion holds.
     */
    fun isTaskSupportPin(task: Any): Boolean {
        val pkgName: String?
        val baseIntent: Intent?
        val keyInfo: FloatWindowStateHelper.KeyInfo
        when (task) {
            is Task -> {
                if (TextUtils.isEmpty(task.getPackageName())) return false
                pkgName = task.getPackageName()
                baseIntent = task.key?.baseIntent
                keyInfo = FloatWindowStateHelper.getKeyInfo(task)
            }

            is TaskInfo -> {
                pkgName = task.baseIntent.component?.packageName ?: task.baseActivity?.packageName
                if (TextUtils.isEmpty(pkgName)) return false
                baseIntent = task.baseIntent
                keyInfo = FloatWindowStateHelper.getKeyInfo(task)
            }

            else -> {
                LogUtils.w(TAG, "isTaskSupportPin: unsupported type ${task.javaClass.simpleName}")
                return false
            }
        }
        return isTaskSupportPin(pkgName!!, baseIntent, keyInfo)
    }

    /**
     * Refuses, in order: no base intent, a base intent flagged to stay out of recents, an embedded
     * split task, a task in floating state, and a package or short component name on either
     * blacklist.
     */
    private fun isTaskSupportPin(pkgName: String, baseIntent: Intent?, keyInfo: FloatWindowStateHelper.KeyInfo): Boolean {
        if (baseIntent == null) {
            LogUtils.i(TAG, "isTaskSupportPin, baseIntent is null, return false")
            return false
        }
        // Masks the flags and compares the result with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, so only
        // that bit decides.
        val excludeFromRecents = baseIntent.flags and 0x800000 == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        if (excludeFromRecents) {
            LogUtils.i(TAG, "isTaskSupportPin, exclude from recent, baseIntent=$baseIntent, return false")
            return false
        }
        if (PocketStudioLocal.hasEmbeddedTask(baseIntent)) {
            LogUtils.i(TAG, "isTaskSupportPin, split task, baseIntent=$baseIntent, return false")
            return false
        }
        if (FloatWindowStateHelper.isInFloatState(keyInfo)) {
            LogUtils.i(TAG, "isTaskSupportPin, is float task, keyInfo=$keyInfo, return false")
            return false
        }
        if (!mBlackPkgList.contains(pkgName) && !mBlackComponentList.contains(baseIntent.component?.flattenToShortString())) {
            return true
        }
        LogUtils.i(TAG, "isTaskSupportPin, is in black list, keyInfo=$keyInfo, baseIntent=$baseIntent, return false")
        return false
    }

    fun notifyShowStatusBar() {
        // The system call runs on the background executor, so the caller never waits; remote or
        // missing-method failures are only logged.
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            try {
                OplusActivityTaskManager.getInstance().pauseInRecentsAnim(-1000)
                LogUtils.i(TAG, "notifyShowStatusBar")
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "${e.message}")
            } catch (e: NoSuchMethodException) {
                LogUtils.e(TAG, "${e.message}")
            }
        }
    }

    /**
     * A null bundle is ignored. Card state, anim state and lists are updated in that order, and
     * any throwable skips the remaining steps and is only logged.
     */
    fun onCapsuleChange(bundle: Bundle?) {
        if (bundle == null) {
            LogUtils.w(TAG, "onCapsuleChange: bundle is null, return")
            return
        }
        try {
            updateCardState(bundle)
            updateAnimState(ANIM_SIGN_NONE, bundle)
            processCapsuleChanges(bundle)
            LogUtils.i(TAG, "onCapsuleChange: " +
                    "keySet= ${bundle.keySet()}, " +
                    "tmpPkgs = $mAutoCapsulePkgs, " +
                    "cardState = $isCardState, pinPkgs = $mPinCapsuleList, " +
                    "forbiddenList = $mForbiddenPinList, " +
                    "blackPkgs = $mBlackPkgList, " +
                    "blackComponents = $mBlackComponentList")
        } catch (th: Throwable) {
            LogUtils.e(TAG, "onCapsuleChange error. ${th.message}")
        }
    }

    /**
     * 通知系统层pin到胶囊
     */
    fun pinToCapsule(param: CapsuleAnimationController.PinCapsuleParam, entranceType: Int, isLandscape: Boolean): Boolean {
        // Sends package, user, task, base intent, uid, pid, entry type and orientation (1 for
        // landscape, 0 for portrait), then returns whether the system reported success.
        LogUtils.d(TAG, "pinToCapsule " + param.packageName + "isLandscape " + isLandscape)
        val printBundle = Bundle().apply {
            putString("packageName", param.packageName)
            putInt("userId", param.userId)
            putInt("taskId", param.taskId)
            putParcelable("baseIntent", param.baseIntent)
            putInt("uid", param.uid)
            putInt("pid", param.pid)
            putInt("from", entranceType)
            putInt("orientation", if (isLandscape) 1 else 0)
        }
        return callCapsuleApi("oplus_pin_task", printBundle)
    }

    /**
     * 通知系统层解除胶囊方法
     */
    fun unpinCapsule(taskId: Int, entranceType: Int, isLandscape: Boolean): Boolean {
        // Releasing a pin needs only the task id, entry type and orientation.
        LogUtils.d(TAG, "unpinCapsule " + taskId + " isLandscape " + isLandscape)
        val cancelBundle = Bundle().apply {
            putInt("taskId", taskId)
            putInt("from", entranceType)
            putInt("orientation", if (isLandscape) 1 else 0)
        }
        return callCapsuleApi("oplus_cancel_pin", cancelBundle)
    }

    /**
     * 更新胶囊动画状态
     */
    fun updateAnimState(sign: Int, bundle: Bundle? = null) {
        // ANIM_SIGN_NONE follows the bundle's running-state flag: start gives ANIM_OPEN, end
        // clears only ANIM_OPEN, and with no flag an ANIM_OPEN state is cleared. ANIM_SIGN_START
        // picks ANIM_MERGE_CLOSE or ANIM_CLOSE depending on whether a merge animation is active.
        // ANIM_SIGN_END clears the merge parameters and returns to ANIM_NONE, and other sign
        // values change nothing.
        when (sign) {
            ANIM_SIGN_NONE -> {
                if (bundle?.containsKey("ANIM_RUNNING_STATE") == true) {
                    val bundleSign = bundle.getInt("ANIM_RUNNING_STATE", ANIM_SIGN_NONE)
                    when (bundleSign) {
                        ANIM_SIGN_START -> {
                            capsuleAnimState = CAPSULE_STATE.ANIM_OPEN
                        }
                        ANIM_SIGN_END -> {
                            if (capsuleAnimState == CAPSULE_STATE.ANIM_OPEN) {
                                capsuleAnimState = CAPSULE_STATE.ANIM_NONE
                            }
                        }
                    }
                    LogUtils.i(TAG, "updateAnimState bundleSign:$bundleSign")
                } else if (capsuleAnimState == CAPSULE_STATE.ANIM_OPEN) {
                    capsuleAnimState = CAPSULE_STATE.ANIM_NONE
                }
            }
            ANIM_SIGN_START -> {
                capsuleAnimState = if (CapsuleAnimationUtil.isCapsuleMergeAnim()) CAPSULE_STATE.ANIM_MERGE_CLOSE
                else CAPSULE_STATE.ANIM_CLOSE
            }
            ANIM_SIGN_END -> {
                CapsuleAnimationUtil.clearCapsuleMergeAnimParam()
                capsuleAnimState = CAPSULE_STATE.ANIM_NONE
            }
        }
        // Logs the three nearest callers to show which path changed the state.
        LogUtils.d(TAG, "updateAnimState sign:$sign mCapsuleAnimState:${capsuleAnimState} ${Debug.getCallers(3)}")
    }

    /**
     * 通过 ContentProvider 调用胶囊相关接口
     */
    private fun callCapsuleApi(apiMethod: String, extra: Bundle): Boolean {
        // Any throwable from the provider call is logged and treated as a null result.
        val result: Bundle? = try {
            val contentResolver = LauncherApplication.getAppContext().contentResolver
            contentResolver.call(Uri.parse("content://com.oplus.card.server.systemui.provider/"), apiMethod, null, extra)
        } catch (throwable: Throwable) {
            LogUtils.e(TAG, "callCapsuleApi $apiMethod failed  msg:${throwable.message}")
            null
        }
        // Only a resultCode of -1 counts as success; a missing key reads as 0 and a null result as
        // -999, and both fail.
        val resultCode = if (result != null) result.getInt("resultCode", 0) else -999
        if (resultCode != -1) {
            LogUtils.e(TAG, "callCapsuleApi $apiMethod failed, result err. $resultCode")
            return false
        }
        return true
    }

    /**
     * Fills capsuleRect from resources and starts from a hole centre at half the status bar height
     * with gravity placement. On a non-tablet at ROTATION_0, a known screen hole replaces that
     * centre. The top from calculateTopPosition then goes to the portrait or landscape placement.
     */
    fun setTargetRectF(context: Launcher, fromRapid: Boolean) {
        capsuleRect.set(0, 0,
            ResourceUtils.getDimensionPx(context, R.dimen.window_width_capsule, densityDpi),
            ResourceUtils.getDimensionPx(context, R.dimen.window_height_capsule, densityDpi))
        val statusBarHeight = ScreenInfo.getStatusBarHeight(context)
        val rotation = DisplayController.INSTANCE.get(context).info.rotation
        val isSmallScreenLandscape = isSmallScreenInLandscape(rotation)
        var (sreenholeCenter, gravityShow, baseSreenholePosition) = Triple(
            statusBarHeight.toFloat() / 2f, true, false
        )
        // 只有非平板且竖屏时才需要计算挖孔位置
        if (!ScreenUtils.isTablet() && context.display.rotation == Surface.ROTATION_0) {
            val physicalPixelDisplaySizeRatio = DisplayController.INSTANCE.get(context).info.physicalPixelDisplayRatio
            val positionBottom = calculatePositionBottom(physicalPixelDisplaySizeRatio)
            if (positionBottom != null) {
                sreenholeCenter = positionBottom.first
                // A hole whose bottom lies above the status bar bottom centres the capsule on the
                // hole; otherwise the capsule is placed against the status bar. Example: a status
                // bar of 100 with hole bottom 90 gives true, and hole bottom 120 gives false.
                baseSreenholePosition = positionBottom.second < statusBarHeight.toFloat()
                gravityShow = false
            }
            LogUtils.d(TAG, "setTargetRectF: physicalPixelDisplaySizeRatio=$physicalPixelDisplaySizeRatio")
        }
        calculateAndSetTargetPosition(
            context, calculateTopPosition(context, statusBarHeight, sreenholeCenter, gravityShow, baseSreenholePosition, fromRapid, isSmallScreenLandscape),
            rotation, fromRapid, isSmallScreenLandscape
        )
        LogUtils.d(TAG, "setTargetRectF: sTargetCapsulePos=$mTargetCapsulePos, density=$densityDpi, status=" +
                "$statusBarHeight rotation=${context.display.rotation}, sreenholeCenter=$sreenholeCenter, " +
                "gravityShow=$gravityShow, baseSreenholePosition=$baseSreenholePosition, position=$positionRect" +
                ", positionSecondary=$positionSecondaryRect")
    }

    /**
     * 胶囊条目：task id、包名与用户 id
     */
    data class Capsule(val taskId: Int, val packageName: String, val userId: Int)

    /**
     * States set by updateAnimState: ANIM_OPEN between a system start and end signal, and
     * ANIM_MERGE_CLOSE or ANIM_CLOSE during a close signalled by the launcher.
     */
    enum class CAPSULE_STATE {
        ANIM_NONE,
        ANIM_OPEN,
        ANIM_MERGE_CLOSE,
        ANIM_CLOSE;

        /**
         * Both checks read the shared capsuleAnimState rather than the constant they are called
         * on, so every constant gives the same answer.
         */
        fun isBreakMergeState() = CapsuleAnimationUtil.isCapsuleMergeAnim() || capsuleAnimState == ANIM_OPEN
        fun isCloseState() = capsuleAnimState == ANIM_MERGE_CLOSE || capsuleAnimState == ANIM_CLOSE
    }

    /**
     * Source-only marker listing the sign values that updateAnimState accepts.
     */
    @IntDef(ANIM_SIGN_NONE, ANIM_SIGN_START, ANIM_SIGN_END)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AnimSign
}
