/*
 * Overlays a sweeping highlight bitmap on the image this view draws, limited to the view's own
 * pixels. After the first global layout the view records its size, builds the paint and sets
 * mCanDraw. From then on, onDraw wraps the normal image drawing and the sweep in one offscreen
 * layer, so the SRC_ATOP paint shows the sweep only where the image already painted. The sweep's x
 * position is read from PullUpOperatorManager's shimmerValue on each draw, so callers must
 * invalidate the view to move it. The bitmap comes from setBitmap and is freed by destroy.
 */
package com.android.launcher3.pullup.shimmer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.android.launcher3.Utilities
import com.android.launcher3.pullup.PullUpOperatorManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import kotlin.math.max

class ShimmerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ImageView(context, attrs) {
    private var mShimmerPaint: Paint? = null
    private val mShimmerRect = Rect()
    private var mCanDraw = false
    private var mScanBitmap: Bitmap? = null
    private val mShaderMatrix = Matrix()

    //扫光bitmap从左侧完全移出到右侧完全移出所需的总平移距离
    private var mTotalTranslationX = 0f

    //扫光bitmap的缩放倍数
    private var mScaleThreshold = DEFAULT_SCALE_VIEW_THRESHOLD

    //是否已计算绘制参数
    private var mHadInitParams = false

    //扫光bitmap在y轴上的偏移，使其垂直居中
    private var mMatrixYTranslation = 0f

    //扫光起始位置位于view左侧之外的距离
    private var mStartLeft = 0f

    /**
     * The listener removes itself so it runs only once. Until it runs, mCanDraw is false and
     * onDraw draws only the image, with no layer.
     */
    init {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                getShimmerRect()
                init()
                mCanDraw = true
            }
        })
        //不允许强制反色
        isForceDarkAllowed = false
    }

    /**
     * 按当前扫光进度缩放并平移扫光bitmap后绘制
     */
    private fun drawShimmer(canvas: Canvas?) {
        mScanBitmap?.let {
            if (mShimmerPaint == null) {
                initPaint()
            }
            // These values are computed once per bitmap, because destroy clears the flag. Example:
            // for a view 100 px tall and a 50x200 bitmap, the scale is max(0.8, 130/200 = 0.65) =
            // 0.8, the y offset is (160 - 100) / 2 = 30, the start is 40, and the total is 80 plus
            // the view width.
            if (!mHadInitParams) {
                mScaleThreshold = max(
                    DEFAULT_SCALE_VIEW_MIN_THRESHOLD,
                    mShimmerRect.height() * DEFAULT_SCALE_VIEW_THRESHOLD / it.height
                )
                mMatrixYTranslation = (it.height * mScaleThreshold - mShimmerRect.height()) / 2f
                mStartLeft = it.width * mScaleThreshold
                mTotalTranslationX = 2 * mStartLeft + mShimmerRect.width()
                mHadInitParams = true
                LogUtils.d(TAG, "drawShimmer: width=${it.width},height=${it.height},shimmer rect=$mShimmerRect,$mScaleThreshold")
            }
            val movementEventPercent = Utilities.mapRange(
                PullUpOperatorManager.getInstance().shimmerValue,
                -mStartLeft,
                mTotalTranslationX
            )
            mShaderMatrix.run {
                // setScale resets the matrix, and postTranslate applies after scaling, so both
                // offsets are in view pixels. The negative y lifts the bitmap so its overflow is
                // split evenly above and below.
                setScale(mScaleThreshold, mScaleThreshold)
                postTranslate(movementEventPercent, -mMatrixYTranslation)
            }
            canvas?.drawBitmap(it, mShaderMatrix, mShimmerPaint)
        }
    }

    private fun getShimmerRect() {
        mShimmerRect.set(0, 0, width, height)
    }

    private fun init() {
        initPaint()
    }

    private fun initPaint() {
        mShimmerPaint = Paint().also {
            it.isAntiAlias = true
        }
        mShimmerPaint?.apply {
            isDither = true
            isFilterBitmap = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * 释放画笔并回收扫光bitmap
     */
    fun destroy() {
        // Clearing the paint and the flag makes drawShimmer rebuild both lazily for the next
        // bitmap. mCanDraw stays true, so layers are still saved, but no sweep is drawn until
        // setBitmap runs again.
        mShimmerPaint = null
        mHadInitParams = false
        BitmapUtils.recycleBitmap(mScanBitmap)
        mScanBitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        if (mCanDraw) {
            //新建图层，使SRC_ATOP只作用于view自身绘制的内容
            canvas.saveLayer(null, null)
        }
        super.onDraw(canvas)
        if (mCanDraw) {
            drawShimmer(canvas)
            //恢复图层
            canvas.restore()
        }
    }

    fun setBitmap(scanBitmap: Bitmap){
        // Only the first bitmap is kept until destroy(), and later calls are ignored.
        if(mScanBitmap == null){
            mScanBitmap = scanBitmap
        }
    }

    companion object {
        private const val TAG = "ShimmerImageView"
        private const val SHIMMER_DURATION = 1500L

        /**
         * 扫光bitmap高度相对view高度的放大倍数
         */
        private const val DEFAULT_SCALE_VIEW_THRESHOLD: Float = 1.3f

        /**
         * 扫光bitmap的最小缩放倍数
         */
        private const val DEFAULT_SCALE_VIEW_MIN_THRESHOLD: Float = 0.8f
    }

}
