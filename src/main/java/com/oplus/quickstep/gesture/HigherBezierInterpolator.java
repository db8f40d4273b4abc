/*
 * Evaluates an easing curve as a Bezier of any order, with end points fixed at (0,0) and (1,1) and
 * inner control points taken from the constructor. The constructor builds the X and Y point arrays
 * and the binomial weights from Pascal's triangle. getInterpolation steps the curve parameter t in
 * units of 1/4096 until the X polynomial reaches the input, then returns the Y polynomial at that
 * t. The step where the last search stopped is kept between calls.
 */
package com.oplus.quickstep.gesture;

import android.view.animation.Interpolator;

import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;

/**
 * n阶贝塞尔
 */
public class HigherBezierInterpolator implements Interpolator {
    /**
     * Number of parameter steps in the search, so t moves in increments of 1/4096.
     */
    private static final int ACCURACY = 4096;
    /**
     * Step index where the previous search stopped; the next search starts here, and an input of
     * exactly 0 or 1 resets it to 0.
     */
    private int mLastI = 0;

    /**
     * 控制点的X
     */
    private float[] mControlPointXs = null;

    /**
     * 控制点的Y
     */
    private float[] mControlPointYs = null;

    /**
     * n阶贝塞尔曲线 存放n阶项式系数的数组，即YangHui三角的第n+1行
     */
    private int[] mMultiples = null;
    private static final String TAG = "HigherBezierInterpolator";

    // n阶贝塞尔曲线   n>=1
    public HigherBezierInterpolator(float... points) {
        //如果是m个控制点，那么阶为m+1；
        if (points == null || points.length % 2 != 0) {
            // Null or odd-length input leaves every array null, and calculateCurveXY then returns
            // 0 for any t.
            return;
        }
        // Inner points plus the two fixed ends: {0.3, 0.7, 0.1, 0.9} gives order 4, with X = [0,
        // 0.3, 0.7, 1] and Y = [0, 0.1, 0.9, 1].
        int order = points.length / 2 + 2;

        //生成控制点的X值数组
        mControlPointXs = new float[order];
        mControlPointXs[0] = 0;
        mControlPointXs[mControlPointXs.length - 1] = 1;
        // The first half of points holds the inner X values, copied between the fixed ends.
        System.arraycopy(points, 0, mControlPointXs, 1,
                mControlPointXs.length - 2);

        //生成控制点的Y值数组
        mControlPointYs = new float[order];
        mControlPointYs[0] = 0;
        mControlPointYs[mControlPointYs.length - 1] = 1;
        // The second half holds the inner Y values in the same order.
        System.arraycopy(points, points.length / 2, mControlPointYs,
                1, mControlPointYs.length - 2);
        mMultiples = generateMultiples(order);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("mControlPointXs: ");
            sb.append(Arrays.toString(mControlPointXs));
            sb.append("; mControlPointYs: ");
            sb.append(Arrays.toString(mControlPointYs));
            sb.append("; mMultiples: ");
            sb.append(Arrays.toString(mMultiples));
            LogUtils.d(TAG, sb.toString());
        }
    }

    /**
     * 计算贝塞尔曲线的X或Y坐标
     *
     * @param proportion 坐标
     * @param piontAry   控制点的数组
     * @return 贝塞尔曲线的坐标值
     */
    private double calculateCurveXY(double proportion, float... piontAry) {
        double result = 0.0;
        if (mMultiples != null
                && piontAry != null
                && mMultiples.length == piontAry.length) {
            for (int i = 0; i < piontAry.length; i++) {
                // Bernstein term C(n,i)·t^i·(1−t)^(n−i)·P_i with n = length − 1; for order 4 at t
                // = 0.5 the weights are 1, 3, 3, 1, each times 0.125.
                result += Math.pow(proportion, i)
                        * mMultiples[i]
                        * Math.pow(1.0 - proportion, piontAry.length - 1 - i)
                        * piontAry[i];
            }
        }
        return result;
    }

    /**
     * order阶贝塞尔曲线 存放各阶多项式的系数 即YangHui三角
     */
    private int[] generateMultiples(int order) {
        int[] multiples;
        //关键计算法   杨辉三角
        int[][] YangHuis = generateYHTriangle(order);
        if (YangHuis == null) {
            return null;
        }
        if (YangHuis.length < order) {
            return null;
        }
        // The last row holds the binomial coefficients of degree order − 1, for example [1, 3, 3,
        // 1] for order 4.
        multiples = YangHuis[order - 1];
        if (multiples == null || multiples.length != order) {
            return null;
        }
        return multiples;
    }

    /**
     * 计算杨辉三角
     */
    private int[][] generateYHTriangle(int order) {
        int[][] result = null;
        if (order <= 0) {
            return null;
        }
        result = new int[order][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new int[i + 1];
            for (int j = 0; j < result[i].length; j++) {
                if (j == 0 || j == result[i].length - 1) {
                    result[i][j] = 1;
                } else {
                    // Each inner entry is the sum of the two entries above it, so row [1, 2, 1]
                    // yields [1, 3, 3, 1].
                    result[i][j] = result[i - 1][j] + result[i - 1][j - 1];
                }
            }
        }
        return result;
    }

    @Override
    public float getInterpolation(float input) {
        double inputProportion = input;
        // 由于x轴在0到1之间，所以输入参数只会在0到1之间
        if (inputProportion == 0.0) {
            mLastI = 0;
            return 0f;
        } else if (inputProportion == 1.0) {
            mLastI = 0;
            return 1f;
        }

        //计算t  如果已知t的物理意义，直接return计算的y即可
        double rateX = 0.0;
        double currentProportion = 0.0;
        // The search resumes from the previous stop, so inputs must rise between resets, because a
        // smaller input breaks at once at the remembered step. On the linear two-point curve,
        // input 0.5 stops at i = 2048, where t = 0.5.
        for (int i = mLastI; i < ACCURACY; i++) {// ACCURACY是精度
            currentProportion = 1.0 * i / ACCURACY;
            // 根据贝塞尔曲线函数计算对应的x
            // 也就是根据t的值算x
            rateX = calculateCurveXY(currentProportion, mControlPointXs);
            // 通过缓慢增加t的值,直到对应的x坐标不小于输入的inputProportion时,
            // 那么这个t就是要找的t，也就能找到y了
            if (rateX >= inputProportion) {
                mLastI = i;
                break;
            }
        }
        // 根据t算y
        float result = (float) calculateCurveXY(currentProportion, mControlPointYs);
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "input: " + input + "; proportion: " + currentProportion + "; x: " + rateX + "; y: " + result);
        }
        return result;
    }
}
