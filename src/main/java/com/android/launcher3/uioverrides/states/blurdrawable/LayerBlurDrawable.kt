/*
 * Builds a two-layer background: a solid default layer sits under a blur layer, and on some
 * devices a glass frame layer sits on top. The two lower layers cross-fade: setBlurAlpha splits
 * one fraction into complementary blur and default parts, setAlpha sets an overall multiplier, and
 * updateLayerDrawableAlpha multiplies the two into 0–255 values for each layer. A spring animation
 * drives the blur fraction through the BLUR_ALPHA property. State changes, page scrolls and stack
 * opening choose their targets with getBlurAlphaByState, unless the skip or ignore flags are set.
 * The corner setters must set the corner type first, because refreshBlurDrawableParam then reads
 * mRadius, mOriginBounds and that corner type to push gradient stroke parameters into the blur
 * layer.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Debug
import android.util.FloatProperty

import com.android.common.config.FeatureOption
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.custom.OplusToolUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.views.AGSLGradientStrokeParam
import com.android.launcher.views.GradientStrokeShader
import com.android.launcher.views.toShortString
import com.android.launcher.views.TextureStrokeController
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.LauncherState
import com.android.launcher3.folder.big.BigFolderUtil
import com.android.launcher3.model.data.ItemInfo
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.posteffect.BlurDrawable
import com.oplus.posteffect.GradientStrokeCornerParams
import com.oplus.posteffect.GradientStrokeCornerType

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

/**
 * 图标模糊，通过渲染[BlurDrawable]实现
 */
class LayerBlurDrawable(context: Context,val type:Int,private val mBlurDrawable: BlurDrawable,
                             private val mDefaultDrawable:GradientDrawableWrapper= createDefaultDrawable(context, type),
                             var mNeedAlphaFadeIn:Boolean = false)
    :LayerDrawable(arrayOf(mDefaultDrawable,mBlurDrawable)){

    /**
     * Values for the constructor's type argument; they choose the default layer's shape, the
     * corner style and whether debug logging happens.
     */
    companion object {
        private const val TAG = "LayerBlurDrawable"

        const val TYPE_BIG_FOLDER = 1
        const val TYPE_SMALL_FOLDER = 2
        const val TYPE_PAGE_INDICATOR = 3
        const val TYPE_DOCK = 4
        const val TYPE_CARD = 5
        const val TYPE_GROUP_CARD = 6
        const val TYPE_WIDGET = 7

        // 堆叠卡片Type
        const val TYPE_STACK = 8

        const val TYPE_MIDDLE_FOLDER = 9
        /**
         * Default spring stiffness; the damping ratio of 1 used with it makes the fade settle
         * without overshoot.
         */
        const val ANIM_STIFFNESS = 300f
        private const val ALPHA_MAX = 255
        /**
         * The animated value is a fraction in 0..1, so a step of 0.01 is about 2.55 on the 0–255
         * layer alpha scale.
         */
        private const val MIN_VISIBLE_CHANGE = 0.01f

        /**
         * Lets the spring animation read mBlurAlpha and write through setBlurAlpha, so every frame
         * updates both the blur and default layer alphas.
         */
        private val BLUR_ALPHA = object  : FloatProperty<LayerBlurDrawable>("blur_alpha"){
            override fun get(layerDrawable: LayerBlurDrawable): Float {
               return layerDrawable.mBlurAlpha
            }

            override fun setValue(layerDrawable: LayerBlurDrawable, value: Float) {
                layerDrawable.setBlurAlpha(value)
            }

        }

        /**
         * Big and middle folders load a shaped resource and call mutate() so that color and alpha
         * changes do not leak into other users of that resource; other types get a plain
         * GradientDrawable. Every branch starts at alpha 0, and the wrapper records the type for
         * corner handling.
         */
        private fun createDefaultDrawable(context: Context,type:Int):GradientDrawableWrapper{
            val defaultDrawable:GradientDrawable
             if(type == TYPE_BIG_FOLDER){
                 val drawable = context.resources.getDrawable(com.android.launcher3.R.drawable.smooth_default_big_drawable).mutate()
                 defaultDrawable = drawable as GradientDrawable
                 defaultDrawable.setColor(getDefaultBgColor(context))
                 defaultDrawable.alpha = 0
             }else if(type == TYPE_MIDDLE_FOLDER){
                 val drawable = context.resources.getDrawable(com.android.launcher3.R.drawable.without_smooth_default_big_drawable).mutate()
                 defaultDrawable = drawable as GradientDrawable
                 defaultDrawable.setColor(getDefaultBgColor(context))
                 defaultDrawable.alpha = 0
             }else{
                 defaultDrawable = GradientDrawable()
                 defaultDrawable.setColor(getDefaultBgColor(context))
                 defaultDrawable.alpha = 0
             }
            return GradientDrawableWrapper().apply {
                setBaseDrawable(defaultDrawable)
                bindType(type)
            }
        }

        @JvmStatic
        fun getDefaultBgColor(context: Context):Int{
            return if(WallpaperResolver.isWorkspaceWpBright()){
                context.getColor(com.android.launcher3.R.color.oplus_default_bg_extreme)
            }else{
                context.getColor(com.android.launcher3.R.color.oplus_default_bg)
            }
        }

        @JvmStatic
        fun getBlurAlphaByState(state: LauncherState):Float{
            return if(state != LauncherState.NORMAL && (state == LauncherState.SPRING_LOADED
                    ||state == LauncherState.PAGE_PREVIEW || state == LauncherState.TOGGLE_BAR))
                0f
            else
                1f

        }
    }

    /**
     * Held weakly so the drawable does not keep the context alive; copies and color updates
     * quietly do nothing once it is cleared.
     */
    private val mWeakLauncher = WeakReference(context)
    private val mAGSLGradientStrokeParam: AGSLGradientStrokeParam
    /**
     * Last bounds applied through the four-int setBounds; used to detect changes and as the stroke
     * size in refreshBlurDrawableParam.
     */
    private val mOriginBounds = Rect()


    /**
     * 叠加的玻璃边框图层，仅在RLM设备上创建
     */
    private var mGlassFrameDrawable: GradientDrawable? =null

    /**
     * 模糊部分透明度，和[mDefaultAlpha] 互斥
     */
    var mBlurAlpha = 0f


    /**
     * 默认部分Drawable透明度
     */
    private var mDefaultAlpha = 0f


    /**
     * 整体透明度，包括[mBlurAlpha]和[mDefaultAlpha]
     */
    private var mWholeAlpha = 0f

    /**
     * When true, startBlurFadeAnimForStateChange leaves the blur alpha unchanged.
     */
    private var mSkipFadeBlurAnimaWhenStateTransition = false

    /**
     * Created on first use; the initial final position of 0 is replaced by animateToFinalPosition
     * on every start.
     */
    private val mBlurFadeAnim:SpringAnimation by lazy{
        val spring = SpringForce(0f)
            .setStiffness(ANIM_STIFFNESS)
            .setDampingRatio(1f)
        val anim = SpringAnimation(this@LayerBlurDrawable, BLUR_ALPHA)
        anim.apply {
            setSpring(spring)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
        anim
    }

    /**
     * 当前蒙层的圆角
     */
    var mRadius :Float = 0f

    /**
     * Gates the texture stroke per instance, together with the global switch checked in
     * refreshBlurDrawableParam.
     */
    private var mTempShowTextureStroke = true

    /**
     * 页面滚动时是否忽略模糊动画
     */
    private var mIgnorePageScrollBlurAnim = false
    /**
     * Lazily built by getCopyDrawable and then reused on every later call.
     */
    private var mCopyDrawable: LayerBlurDrawable? = null
    private val mGradientStrokeCornerParams: GradientStrokeCornerParams
    var isBreenoBlurAnimRunning = false

    /**
     * Latch so the all-transparent message logs once per run of zero alphas and re-arms when
     * either layer becomes visible again.
     */
    private var mLoggedFolderBlurZeroSession = false

    /**
     * Checks only the three folder types, using the same truncation as updateLayerDrawableAlpha.
     * Example: whole 0.5 and blur 0.001 give a blur value of 0.1275, truncated to 0, and a default
     * value of 0.999*0.5*255 ≈ 127, so nothing is logged and the latch resets.
     */
    private fun logIfFolderBlurFullyTransparentIfChanged(source: String) {
        if (!LogUtils.isLoggableInfo()) {
            return
        }
        val layerType = type
        if (layerType != TYPE_BIG_FOLDER && layerType != TYPE_MIDDLE_FOLDER
            && layerType != TYPE_SMALL_FOLDER) {
            return
        }
        val maxAlpha = ALPHA_MAX.toFloat()
        val effectiveDefaultA = (mDefaultAlpha * mWholeAlpha * maxAlpha).toInt()
        val effectiveBlurA = (mBlurAlpha * mWholeAlpha * maxAlpha).toInt()
        if (effectiveBlurA == 0 && effectiveDefaultA == 0) {
            if (mLoggedFolderBlurZeroSession) {
                return
            }
            mLoggedFolderBlurZeroSession = true
            LogUtils.i(TAG, "folder blur alpha all 0 from=" + source + " type=" + layerType + " blurAlpha=" + mBlurAlpha + " wholeAlpha=" + mWholeAlpha)
        } else {
            mLoggedFolderBlurZeroSession = false
        }
    }

    /**
     * Child layers are resized and stroke parameters recomputed only when the bounds differ from
     * mOriginBounds, so repeated calls with the same bounds skip that work; the glass frame is
     * resized on every call.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)

        if(mOriginBounds.left!=left ||mOriginBounds.top!=top || mOriginBounds.right!=right ||mOriginBounds.bottom!=bottom){
            mOriginBounds.set(left, top, right, bottom)
            mDefaultDrawable.setBounds(left, top, right, bottom)
            mBlurDrawable.setBounds(left, top, right, bottom)
            refreshBlurDrawableParam()
        }
        mGlassFrameDrawable?.setBounds(left, top, right, bottom)

    }

    /**
     * Pushes the rect straight to each layer without updating mOriginBounds or refreshing the
     * stroke parameters here.
     */
    override fun setBounds(rect: Rect) {
        super.setBounds(rect)
        mDefaultDrawable.setBounds(rect)
        mBlurDrawable.setBounds(rect)
        mGlassFrameDrawable?.setBounds(rect)
    }

    /**
     * The glass frame is added after the default and blur layers, so it draws above them.
     */
    init {
        if(FeatureOption.isRLMDevice)
        {
            mGlassFrameDrawable =  OplusToolUtils.getGlassBgDrawable(context, type,true)
            if (mGlassFrameDrawable!=null) {
                addLayer(mGlassFrameDrawable!!)
            }
        }



        // All fractions start at 1; setBlurAlpha below then splits the blur and default parts.
        mBlurAlpha = 1f
        mDefaultAlpha = 1f
        mWholeAlpha = 1f

        // The target blur alpha comes from the launcher's current state, and falls back to 1 when
        // the context yields no launcher or state.
        val toAlpha =mWeakLauncher.get()?.let {
            Launcher.getLauncher(it)?.stateManager?.state?.let { state->getBlurAlphaByState(state)
            }
        }?:1f
        // For fade-in, the blur starts at 0 so the default layer is fully shown, then springs
        // toward the target.
        if(mNeedAlphaFadeIn){
            setBlurAlpha(0f)
            LogUtils.d(TAG,"init startBlurFadeInAnim: toAlpha=$toAlpha")
            startBlurFadeAnim(toAlpha)
        }else{
            setBlurAlpha(toAlpha)
        }

        if(LogUtils.isLoggableDebug() && (type == TYPE_MIDDLE_FOLDER ||type ==TYPE_BIG_FOLDER ||type ==TYPE_CARD  ) ){
            LogUtils.d(TAG,"init: new drawable->${this.toShortString()}")
        }

        // Assigned after the alpha calls above, which do not read it; refreshBlurDrawableParam
        // does read it, so it must not run before this point.
        mAGSLGradientStrokeParam = AGSLGradientStrokeParam.defaultStrokeParam("BlurDrawable#${type}")
        // Starts with radius 0 and weight 1; refreshBlurDrawableParam overwrites both on the
        // bezier path.
        mGradientStrokeCornerParams = GradientStrokeCornerParams(GradientStrokeCornerType.CONIC, 0.0f, 1f)
    }

    /**
     * The new instance gets a copied blur layer but a freshly created default layer, so a color
     * set by setSameDefaultColorAsFolder is not carried over. It receives the radius (never on the
     * hotseat path), the blur alpha, the stroke flag and the skip flag. The whole alpha is not
     * copied. The result is null once the context is gone.
     */
    fun copy(isFolder:Boolean,itemInfo:ItemInfo): LayerBlurDrawable? {
        val launcher = mWeakLauncher.get()

        val layerBlurDrawable = launcher?.let {
            LayerBlurDrawable(it, type, mBlurDrawable.copy(it))
        }
        layerBlurDrawable?.apply {
            setCornerRadius(this@LayerBlurDrawable.mRadius, isFolder,itemInfo,false)
            setBlurAlpha(this@LayerBlurDrawable.mBlurAlpha)
            this.setTempShowOrHideTextureStroke(this@LayerBlurDrawable.mTempShowTextureStroke)
            setSkipFadeBlurAnimaWhenStateTransition(this@LayerBlurDrawable.mSkipFadeBlurAnimaWhenStateTransition)
            if(LogUtils.isLoggableDebug() && (this.type == LayerBlurDrawable.TYPE_MIDDLE_FOLDER || type ==TYPE_BIG_FOLDER ||type ==TYPE_CARD) ){
                LogUtils.d(TAG,"copy: copy from->${this@LayerBlurDrawable.toShortString()}, new->${this.toShortString()}")
            }
        }


        return layerBlurDrawable
    }


    /**
     * Converts 0–255 to a fraction, e.g. 128 → 0.502. The glass frame receives the raw value
     * directly.
     */
    override fun setAlpha(alpha: Int) {
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha / 255f, mWholeAlpha)) {
            LogUtils.i(TAG, "setAlpha: ${(mWholeAlpha * 255)} --> $alpha; type=$type, caller = ${Debug.getCallers(10)}")
        }
        mWholeAlpha = alpha.toFloat()/ ALPHA_MAX
        updateLayerDrawableAlpha()
        mGlassFrameDrawable?.alpha = alpha
        logIfFolderBlurFullyTransparentIfChanged("setAlpha")
    }


    /**
     * The default layer always gets the complement: 0.3 gives a default fraction of 0.7, which
     * with a whole alpha of 1 yields layer alphas 76 and 178 after truncation.
     */
    fun setBlurAlpha(alpha:Float){
        mBlurAlpha = alpha
        mDefaultAlpha = 1f - alpha
        updateLayerDrawableAlpha()
        logIfFolderBlurFullyTransparentIfChanged("setBlurAlpha")
    }

    fun startBlurFadeAnim(finalPosition:Float){
        startBlurFadeAnim(finalPosition, ANIM_STIFFNESS, 1f)
    }

    /**
     * Any running fade is cancelled first, so a new target replaces the old one. If the current
     * value already equals the target exactly, the method returns after that cancel and leaves the
     * value where it stopped.
     */
    private fun startBlurFadeAnim(finalPosition:Float, stiffness:Float= ANIM_STIFFNESS, dampingRatio:Float= 1f){
        if(mBlurFadeAnim.isRunning){
            mBlurFadeAnim.cancel()
        }
        if(mBlurAlpha == finalPosition){
            return
        }
        mBlurFadeAnim.spring.stiffness = stiffness
        mBlurFadeAnim.spring.dampingRatio = dampingRatio
        mBlurFadeAnim.animateToFinalPosition(finalPosition)
    }

    /**
     * toInt truncates, so a product such as 254.9 becomes 254.
     */
    private fun updateLayerDrawableAlpha(){
        mBlurDrawable.alpha = (mBlurAlpha*mWholeAlpha* ALPHA_MAX).toInt()
        mDefaultDrawable.alpha = (mDefaultAlpha*mWholeAlpha* ALPHA_MAX).toInt()
    }

    @JvmOverloads
    fun setCornerRadius(radius:Float, isFolder:Boolean,itemInfo:ItemInfo?,isHotseat:Boolean=false){

            mRadius = radius
            if(isFolder){
                setFolderCornerRadius(radius,itemInfo)
            } else if (isHotseat) {
                setHotseatCornerRadius(radius,false)
            } else if(type ==TYPE_PAGE_INDICATOR ||type == TYPE_DOCK){
                mBlurDrawable.setCornerRadius(radius)
                mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.FULL
                mDefaultDrawable.setConerWeight(1f)
            }else if(type ==TYPE_CARD || type == TYPE_GROUP_CARD){
                mBlurDrawable.setSmoothCorner(radius,1.1f)
                mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.BEZIER
                mDefaultDrawable.setConerWeight(1.1f)
            }else{
                mBlurDrawable.setCornerRadius(radius)
            }
            refreshBlurDrawableParam()
            mDefaultDrawable.cornerRadius = radius
            mGlassFrameDrawable?.cornerRadius = radius

    }
    /**
     * For extended-grid items, round icons smaller than 2x2 get plain rounded corners; everything
     * else gets smooth corners with weight 1.1. Other items follow the global icon shape, using
     * the configured weight when it is not round.
     */
    private fun setFolderCornerRadius(radius:Float,itemInfo:ItemInfo?){
        mGlassFrameDrawable?.cornerRadius = radius

        if(itemInfo !=null &&itemInfo.hasExtendedGrids()){
            if(IconUtils.isIconRadiusRound()&&IconUtils.isSmallerThan2X2(itemInfo.spanX,itemInfo.spanY)){
                mBlurDrawable.setCornerRadius(radius)
                mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.FULL
                mDefaultDrawable.setConerWeight(1f)
            }else{
                mBlurDrawable.setSmoothCorner(radius,1.1f)
                mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.BEZIER
                mDefaultDrawable.setConerWeight(1.1f)
            }
        }else if(IconUtils.isIconRadiusRound()){
            mBlurDrawable.setCornerRadius(radius)
            mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.FULL
            mDefaultDrawable.setConerWeight(1f)
        }else{
           mBlurDrawable.setSmoothCorner(radius,LauncherIconConfig.getInstance().settingWeight)
            mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.BEZIER
            mDefaultDrawable.setConerWeight(LauncherIconConfig.getInstance().settingWeight)
        }
    }

    /**
     * setCornerRadius passes false here, so the hotseat path uses plain rounded corners with
     * weight 1.
     */
    private fun setHotseatCornerRadius(radius:Float,smooth:Boolean){
        if(smooth){
            mBlurDrawable.setSmoothCorner(radius,LauncherIconConfig.getInstance().settingWeight)
            mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.BEZIER
            mDefaultDrawable.setConerWeight(LauncherIconConfig.getInstance().settingWeight)
        }else{
            mBlurDrawable.setCornerRadius(radius)
            mDefaultDrawable.cornerType = GradientStrokeShader.CornerType.FULL
            mDefaultDrawable.setConerWeight(1f)
        }
    }


    /**
     * Hides the blur so that only the default layer, recolored to the folder background, shows;
     * restoreDefaultColor undoes both changes.
     */
    fun setSameDefaultColorAsFolder(){
        setBlurAlpha(0f)
        mWeakLauncher.get()?.apply {
            mDefaultDrawable.setColor(BigFolderUtil.getBigFolderDefaultBgColor(this@apply))
        }
    }

    fun restoreDefaultColor(){
        mWeakLauncher.get()?.apply {
            mDefaultDrawable.setColor(getDefaultBgColor(this@apply))
        }
        setBlurAlpha(1f)
    }

    /**
     * Recolors only; the blur alpha is left unchanged, for example after a wallpaper brightness
     * change.
     */
    fun updateDefaultDrawableColor(){
        mWeakLauncher.get()?.apply {
            mDefaultDrawable.setColor(getDefaultBgColor(this@apply))
        }
    }


    /**
     * The copy keeps only the type and a copied blur layer, with radius 0 and a state-based alpha.
     * If the context is gone it stays null, and the next call tries again.
     */
    fun getCopyDrawable(): LayerBlurDrawable? {
        if (mCopyDrawable == null) {
            val launcher = mWeakLauncher.get()
            mCopyDrawable = launcher?.let { LayerBlurDrawable(launcher, type, mBlurDrawable.copy(launcher)) }
            if(LogUtils.isLoggableDebug() && (type == TYPE_MIDDLE_FOLDER ||type == TYPE_BIG_FOLDER ||type ==TYPE_CARD) ){
                LogUtils.d(TAG,"getCopyDrawable: copy from->${this.toShortString()}, new->${mCopyDrawable?.let { it.toShortString() }}")
            }
        }

        return mCopyDrawable
    }

    fun getBlurDrawable() = mBlurDrawable


    /**
     * Stroke parameters are pushed only when both the global switch and the per-instance flag are
     * on. A radius of 0 leaves the previous parameters in place. Bezier corners send the radius
     * and weight as corner parameters, while other corner types fall back to a plain radius.
     * Turning the stroke off clears the line parameters.
     */
    fun refreshBlurDrawableParam() {
        if (TextureStrokeController.isTextureStrokeOpen() && mTempShowTextureStroke) {
            if (mRadius != 0F) {
                mAGSLGradientStrokeParam.setCorner(mRadius)
                mAGSLGradientStrokeParam.updateParam(mOriginBounds.width(), mOriginBounds.height(),mRadius)
                mBlurDrawable.gradientStrokeLineParams = mAGSLGradientStrokeParam.gradientStrokeParams
                if (mDefaultDrawable.cornerType == GradientStrokeShader.CornerType.BEZIER  ) {
                    mGradientStrokeCornerParams.radius = mRadius
                    mGradientStrokeCornerParams.weight = mDefaultDrawable.getConerWeight()
                    mBlurDrawable.gradientStrokeCornerParams = mGradientStrokeCornerParams
                } else {
                    mBlurDrawable.setCornerRadius(mRadius)
                }
            }
        } else {
            mBlurDrawable.gradientStrokeLineParams = null
        }
    }

    fun getGlassDrawable(): GradientDrawable?{
        return mGlassFrameDrawable
    }

    /**
     * Returns early when nothing changes, which avoids a needless refresh and log line.
     */
    fun setTempShowOrHideTextureStroke(toShow:Boolean){
        if(mTempShowTextureStroke == toShow){
            return
        }
        mTempShowTextureStroke = toShow
        refreshBlurDrawableParam()
        if(LogUtils.isLoggableDebug() && (type == TYPE_MIDDLE_FOLDER ||type ==TYPE_BIG_FOLDER ||type ==TYPE_CARD) ){
            LogUtils.d(TAG, "setTempShowOrHideTextureStroke: draw texture->$toShow, this->${this.toShortString()}, caller->${Debug.getCallers(3)}")
        }
    }

    fun setSkipFadeBlurAnimaWhenStateTransition(toSkip:Boolean){
        if(LogUtils.isLoggableDebug() && mSkipFadeBlurAnimaWhenStateTransition != toSkip ){
            LogUtils.d(TAG,"setSkipFadeBlurAnimaWhenStateTransition : mSkipFadeBlurAnimaWhenStateTransition = $mSkipFadeBlurAnimaWhenStateTransition ===> $toSkip" +
                    "type = $type, caller = ${Debug.getCallers(10)}")
        }
        mSkipFadeBlurAnimaWhenStateTransition = toSkip
    }
    fun setIgnorePageScrollBlurAnim(ignore:Boolean){
        if(LogUtils.isLoggableDebug() && mIgnorePageScrollBlurAnim != ignore) {
            LogUtils.d(
                TAG,
                "setIgnorePageScrollBlurAnim : mIgnorePageScrollBlurAnim = $mIgnorePageScrollBlurAnim ===>" +" $ignore, " +
                        "caller = ${Debug.getCallers(10)}"
            )
        }
        mIgnorePageScrollBlurAnim = ignore
    }

    fun getSkipFadeBlurAnimaWhenStateTransition() = mSkipFadeBlurAnimaWhenStateTransition

    /**
     * Page-scroll fades are dropped entirely while mIgnorePageScrollBlurAnim is set.
     */
    fun startBlurFadeAnimForPageScroll(toAlpha:Float, stiffness:Float= ANIM_STIFFNESS, dampingRatio:Float= 1f){
        if(mIgnorePageScrollBlurAnim){
            return
        }
        startBlurFadeAnim(toAlpha,stiffness,dampingRatio)
    }

    /**
     * Opening fades the blur out to 0; closing returns it to the value for the given state.
     */
    fun startBlurFadeAnimForStackOpen(open:Boolean, state: LauncherState){
        startBlurFadeAnim(if(open) 0f else getBlurAlphaByState(state ))
    }

    /**
     * A null target state fades the blur back to fully visible (1).
     */
    fun startBlurFadeAnimForStateChange(toState:LauncherState?){
        if(mSkipFadeBlurAnimaWhenStateTransition || isBreenoBlurAnimRunning){
            LogUtils.d(TAG,"startBlurFadeAnimForStateChange: Skip Fade Blur Anima: toState=$toState, type=$type")
            return
        }
        startBlurFadeAnim(if (toState != null) getBlurAlphaByState(toState) else 1f)
    }

    /**
     * Reports the stored fractions next to the actual 0–255 values on each layer, so a mismatch
     * between them shows up in one line.
     */
    fun toFolderDumpSummary(): String {
        val layerT = type
        val layerBlurDp = mBlurDrawable.alpha
        val layerDefDp  = mDefaultDrawable.alpha
        val layerDrawA  = alpha
        val boundsStr   = bounds
        val strokeOn    = mTempShowTextureStroke
        val visible     = isVisible
        return "LayerBlurDrawable[type=$layerT,blurA=$mBlurAlpha,defA=$mDefaultAlpha,wholeA=$mWholeAlpha,layerBlurPx=$layerBlurDp,layerDefPx=$layerDefDp,drawableAlpha=$layerDrawA,bounds=$boundsStr,tempStroke=$strokeOn,isVisible=$visible]"
    }

    fun dump():String{
        return "this: ${this.toShortString()},mBlurDrawable:${mBlurDrawable.toShortString()},mDefaultDrawable:${mDefaultDrawable.toShortString()}, mBlurAlpha=$mBlurAlpha, mDefaultAlpha=${mDefaultAlpha}," +
                "mWholeAlpha=${mWholeAlpha}, drawableAlpha=${alpha}, mOriginBounds=${mOriginBounds}"
    }


}
