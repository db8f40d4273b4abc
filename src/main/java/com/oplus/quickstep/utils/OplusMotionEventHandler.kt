/*
 * Tracks a touch gesture and fits the active finger's path with straight segments, then reports
 * the tilt angle of a fitted segment. receiveEvent routes each action to MotionEventInfo, which
 * keeps one SinglePointerInfo per pointer id and follows which pointer is active. Each
 * SinglePointerInfo extends its current segment while new points stay inside a band along it. When
 * a point leaves the band, it starts a new segment from the last end point. Data stays readable
 * after UP or CANCEL and is cleared only by the next ACTION_DOWN.
 */
package com.oplus.quickstep.utils

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.SparseArray
import android.view.MotionEvent
import androidx.core.util.keyIterator
import com.oplus.basecommon.log.LogUtils
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 记录 MotionEvent DOWN-MOVE-UP 手势数据，成功提取、计算得到手指移动轨迹的直线方程以及手指移动的倾斜角度
 *
 * @param accuracy 用于跟踪处理因运动事件忽略的间隔
 */
class OplusMotionEventHandler(accuracy: Float = APPROXIMATE_LINE_DEFAULT_ACCURACY) {

    /**
     * accuracy reaches every SinglePointerInfo, where it is both the minimum length of a new
     * segment and the half-width of the band around it.
     */
    private val record = MotionEventInfo(accuracy)

    /**
     * 拟合直线的起始坐标对集合
     *
     * 按照时间顺序排序，若存在多个拟合直线，则依次存入集合中
     */

    fun getApproximateLineStartEndXYs(): List<FloatArray> = record.pointerInfoArray.get(record.activePointerId)?.getApproximateLineStartEndXYs() ?: emptyList()
    /**
     * 拟合直线依次逆时针旋转，得到一条与 X 轴平行的直线的倾斜角度
     */
    @get:JvmName("approximateLineTiltAngleProp")
    val approximateLineTiltAngle: Double? get() = getApproximateLineTiltAngle()

    /**
     * Reads the active pointer's second fitted segment and returns null when fewer than two exist
     * or that entry lacks four values. The raw angle is negated and mapped into [0, 360): heading
     * right gives raw -90 and returns 90, heading left gives 90 and returns 270, heading down
     * returns 180, heading up returns 0. The property above takes another JVM getter name because
     * its default one would clash with this function.
     */
    fun getApproximateLineTiltAngle(): Double? {
        val xys = getApproximateLineStartEndXYs().takeIf { it.isNotEmpty() } ?: return null
        val startXYAndEndXY = xys.getOrNull(index = 1)?.takeIf { it.size == 4 } ?: return null
        return calculateTiltAngle(
            startXYAndEndXY[0].toDouble(),
            startXYAndEndXY[1].toDouble(),
            startXYAndEndXY[2].toDouble(),
            startXYAndEndXY[3].toDouble()
        ).let {
            val remainder = -it
            when {
                remainder < 0.0 -> 360 - it
                else -> remainder
            }
        }
    }

    /**
     * calculateTiltAngle passes the start-minus-end x difference as atan2's first argument and the
     * y difference as its second. With screen y growing downward, a segment heading up gives 0°,
     * right gives -90°, left 90° and down 180°.
     */
    companion object {

        private val TAG = OplusMotionEventHandler::class.simpleName.toString()

        /** 默认获取拟合的直线的精准度 (单位：像素) */
        private const val APPROXIMATE_LINE_DEFAULT_ACCURACY = 30f

        /** 检查非法值 */
        private const val INVALID_VALUE = -1f

        /** 计算直线的倾斜夹角 */
        @JvmStatic
        fun calculateTiltAngle(startX: Double, startY: Double, endX: Double, endY: Double): Double = atan2(startX - endX, startY - endY) * 180 / PI
    }

    /**
     * Entries are added on each down and removed only by reset, so lifted pointers keep their data
     * while moves skip ids absent from the event.
     */
    class MotionEventInfo(private val accuracy: Float) {

        /** 当前激活的手指标识码 (手指按下时，产生的唯一标识)*/
        var activePointerId: Int = -1
            private set

        /**
         * 记录所有激活手指的信息(捕获每个手指按下-移动-抬起的行为的自定义工具类)
         *
         * key: 手指标识码; value: 当前手指信息
         */
        val pointerInfoArray = SparseArray<SinglePointerInfo>()

        /** 重置当前操作事件 */
        fun reset() {
            activePointerId = -1
            pointerInfoArray.clear()
        }

        /**
         * 事件按下事件
         *
         * @param isFirstUpdate true 表示第一根手指按下
         */
        fun updateActionDown(isFirstUpdate: Boolean, event: MotionEvent) {
            // The first finger is index 0 and becomes active; later fingers use actionIndex. Each
            // gets a fresh SinglePointerInfo, replacing data left under a reused id.
            val pointerIndex = if (isFirstUpdate) 0 else event.actionIndex
            if (pointerIndex == -1) {
                LogUtils.w(OplusMotionEventHandler.TAG, "MotionEventInfo-updateActionDown fail, pointerIndex == -1")
                return
            }
            val pointerId = event.run { getPointerId(pointerIndex) }
            pointerInfoArray.put(
                pointerId,
                SinglePointerInfo(accuracy).apply {
                    updateActionDown(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex)
                    )
                }
            )
            if (isFirstUpdate) {
                activePointerId = pointerId
            }
        }

        /** 事件移动事件 */
        fun updateActionMove(event: MotionEvent) {
            pointerInfoArray.keyIterator().forEach { pointerId ->
                val pointerIndex = event.findPointerIndex(pointerId).takeIf { it != -1 } ?: return@forEach
                pointerInfoArray.get(pointerId)?.updateActionMove(
                    event.getX(pointerIndex),
                    event.getY(pointerIndex)
                )
            }
        }

        /** 抬起事件
         *
         * @param isLastOneUpdate true 表示最后一根手指抬起
         */
        fun updateActionUp(isLastOneUpdate: Boolean, event: MotionEvent) {
            // On the last UP nothing changes, so the active pointer's segments stay readable. When
            // the active pointer lifts among others, activity moves to index 1 if it was at index
            // 0, otherwise to index 0, which is always a different pointer still in the event.
            val pointerIndex = if (isLastOneUpdate) 0 else event.actionIndex
            if (pointerIndex == -1) {
                LogUtils.w(OplusMotionEventHandler.TAG, "MotionEventInfo-updateActionUp fail, pointerIndex == -1")
                return
            }
            val pointerId = event.run { getPointerId(pointerIndex) }
            if(isLastOneUpdate.not() && pointerId == activePointerId){
                //无论抬起的手指对应索引如何，都更新ActivePointerId到其他按下的手指id上
                activePointerId = event.getPointerId(if (pointerIndex == 0) 1 else 0)
            }
        }
    }

    /** 提取、计算每个手指的触点数据 */
    class SinglePointerInfo(

        private val accuracy: Float
    ) {

        /**
         * 拟合直线的起始坐标对集合
         *
         * 按照时间顺序排序，若存在多个拟合直线，则依次存入集合中
         */
        private val approximateLineStartEndXYs = ArrayList<FloatArray>()

        /** 拟合直线起点坐标 */
        private val approximateLineStartXY = PointF(INVALID_VALUE, INVALID_VALUE)

        /** 拟合直线终点坐标 */
        private val approximateLineEndXY = PointF(INVALID_VALUE, INVALID_VALUE)

        /**
         * 特殊区域范围
         *
         * 在拟合直线起始坐标加减 [accuracy] 范围像素内
         */
        private var area = RectF()

        /** 拟合直线的倾斜角度 */
        private var angle: Double = 0.0

        /** 旋转的矩阵 */
        private val matrix = Matrix()

        /** 特殊区域范围内的新坐标点 */
        private val newXYAfterRotate = floatArrayOf(0f, 0f)

        /** 直线终点经过旋转后的点坐标  */
        private val endXYAfterRotate = floatArrayOf(0f, 0f)

        /**
         * Returns the live list, so holders see segments that later moves add or extend.
         */
        fun getApproximateLineStartEndXYs(): ArrayList<FloatArray> {
            return approximateLineStartEndXYs
        }

        /**
         * 更新 DOWN 事件触发的拟合直线相关参数
         *
         * @param x 触点横坐标
         * @param y 触点纵坐标
         */
        fun updateActionDown(x: Float, y: Float) {
            // Start equal to end means no open segment, which updateActionMove detects through
            // PointF equality.
            approximateLineStartXY.set(x, y)
            approximateLineEndXY.set(x, y)
        }

        /**
         * 更新 MOVE 事件触发的拟合直线相关参数
         *
         * @param x 触点横坐标
         * @param y 触点纵坐标
         */
        fun updateActionMove(x: Float, y: Float) {
            // Example with accuracy 30 after a down at (100, 500): a move to (110, 490) is about
            // 14 px away and is ignored. A move to (100, 460) is 40 px away, so the segment [100,
            // 500, 100, 460] is appended with angle 0.
            if (approximateLineStartXY == approximateLineEndXY) {
                if (sqrt(
                        (abs(x - approximateLineStartXY.x).pow(2) +
                            abs(y - approximateLineStartXY.y).pow(2)).toDouble()
                    ).toFloat() < accuracy
                ) {
                    // 移动距离小于精度，暂不生成拟合直线
                    return
                }
                approximateLineEndXY.set(x, y)
                approximateLineStartEndXYs.add(
                    floatArrayOf(
                        approximateLineStartXY.x,
                        approximateLineStartXY.y,
                        approximateLineEndXY.x,
                        approximateLineEndXY.y
                    )
                )
                updateAreaAndAngle()
                return
            }

            // Rotating by angle around the start turns the segment's direction to straight up
            // (negative y), so the checks below reduce to a box test and a y comparison.
            matrix.reset()
            // 按照拟合直线起点坐标做顺时针旋转
            matrix.setRotate(angle.toFloat(), approximateLineStartXY.x, approximateLineStartXY.y)
            newXYAfterRotate[0] = x
            newXYAfterRotate[1] = y
            matrix.mapPoints(newXYAfterRotate)
            // area spans accuracy pixels each side of the start's x and runs from y 0 to the
            // start's y, so a rotated point must lie beside the segment and not below its start.
            if (area.contains(newXYAfterRotate[0], newXYAfterRotate[1])) {
                // 与直线终点经过同样旋转后的点坐标比较
                endXYAfterRotate[0] = approximateLineEndXY.x
                endXYAfterRotate[1] = approximateLineEndXY.y
                matrix.mapPoints(endXYAfterRotate)
                // A smaller or equal rotated y means the point is at least as far along as the
                // current end. Continuing the example, (105, 440) stays in place under angle 0 and
                // 440 <= 460, so the end and the last stored segment become (105, 440) and the
                // angle becomes about 355°.
                if (newXYAfterRotate[1] <= endXYAfterRotate[1]) {
                    approximateLineEndXY.set(x, y)
                    approximateLineStartEndXYs.takeIf {
                        it.isNotEmpty()
                    }?.lastOrNull()
                        ?.takeIf { it.size == 4 }
                        ?.also {
                            it[2] = approximateLineEndXY.x
                            it[3] = approximateLineEndXY.y
                        }
                    updateAreaAndAngle()
                    return
                }
            }
            // 拟合直线终点与起始点重叠，重新刷新拟合线参数，并重新接收此次操作信息
            approximateLineStartXY.set(approximateLineEndXY)
            // Leaving the band or moving backwards closes the segment, and its end becomes the new
            // start. The recursive call then takes the first branch, so the point waits for the
            // accuracy distance or opens a new segment chained to the previous one.
            area.set(0f, 0f, 0f, 0f)
            angle = 0.0
            updateActionMove(x, y)
        }

        /** 根据新拟合直线，更新拟合直线参数 */
        private fun updateAreaAndAngle() {
            // Negative angles are shifted by 360 so the rotation uses [0, 360), and the band is
            // rebuilt around the current start on every update.
            angle =
                calculateTiltAngle(
                        approximateLineStartXY.x.toDouble(),
                        approximateLineStartXY.y.toDouble(),
                        approximateLineEndXY.x.toDouble(),
                        approximateLineEndXY.y.toDouble()
                    )
                    .let { if (it < 0f) it + 360 else it }
            area.set(
                approximateLineStartXY.x - accuracy,
                0f,
                approximateLineStartXY.x + accuracy,
                approximateLineStartXY.y
            )
        }
    }

    /**
     * 直接传入需处理的事件体，动作 [MotionEvent.ACTION_DOWN], [MotionEvent.ACTION_MOVE], [MotionEvent.ACTION_POINTER_DOWN]
     * 和 [MotionEvent.ACTION_POINTER_UP] 由单独方法处理
     *
     * @param event 待处理事件体
     */
    fun receiveEvent(event: MotionEvent) {
        // Any exception is logged and swallowed, so a malformed event never reaches the caller.
        runCatching {
            when (event.actionMasked) {
                // 此事件只触发一次，一般情况下的第一根手指按下事件(非第一根手指按下，表现为 ACTION_POINTER_DOWN)
                MotionEvent.ACTION_DOWN -> {
                    // Resetting first keeps a new gesture from mixing with the previous gesture's
                    // segments.
                    record.reset()
                    record.updateActionDown(true, event)
                }
                // 事件移动
                MotionEvent.ACTION_MOVE -> record.updateActionMove(event)
                // 其他手指按下事件
                MotionEvent.ACTION_POINTER_DOWN -> record.updateActionDown(false, event)
                // 其他手指抬起事件
                MotionEvent.ACTION_POINTER_UP -> record.updateActionUp(false, event)
                // 最后一根手指抬起事件
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> record.updateActionUp(true, event)
            }
        }.onFailure { e ->
            LogUtils.e(TAG, "receiveEvent fail", e)
        }
    }
}
