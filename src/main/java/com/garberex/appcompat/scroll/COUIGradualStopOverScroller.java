/*
 * Makes a RecyclerView fling end with an item's center on the layout's visual center, instead of
 * wherever the plain spline distance would land. The constructor replaces both axis scrollers with
 * GradualStopReboundOverScroller instances that share one COUIGradualStopHelper, which supplies
 * the layout manager, orientation helper, item widths, item offsets and reversal state. Each axis
 * scroller fixes its spring constants. After the base adaptDistance computes
 * simulateSplineDistance, it measures the laid-out children and either springs back onto the
 * current center item or walks item by item to a snapped distance, which it hands to
 * setAdaptOffset.
 */
package com.garberex.appcompat.scroll;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.log.COUILog;

public class COUIGradualStopOverScroller extends SpringOverScroller {
    /**
     * True when COUILog.DEBUG is set or the "GradualStopOverScroller" tag is loggable at DEBUG,
     * and read on every adaptDistance call to gate its logging.
     */
    public static final boolean debug = COUILog.DEBUG || Log.isLoggable("GradualStopOverScroller", Log.DEBUG);
    public final COUIGradualStopHelper helper;

    public COUIGradualStopOverScroller(Context context, COUIGradualStopHelper helper) {
        super(context);
        this.helper = helper;
        // Both axes get their own instance, but they read the same helper, so layout queries
        // always reflect the current RecyclerView state rather than a snapshot.
        scrollerX = new GradualStopReboundOverScroller(helper);
        scrollerY = new GradualStopReboundOverScroller(helper);
    }

    /**
     * Spring settings are constants here: a tension of 5.0, a threshold of 0.05 and a friction
     * scale of 1 at any velocity.
     */
    public static class GradualStopReboundOverScroller extends ReboundOverScroller {
        public final double tension;
        public final double threshold;
        public final COUIGradualStopHelper helper;

        public GradualStopReboundOverScroller(COUIGradualStopHelper helper) {
            tension = 5.0;
            threshold = 0.05;
            this.helper = helper;
        }

        @Override
        public final double getThreshold() {
            return threshold;
        }

        @Override
        public final double getTension() {
            return tension;
        }

        @Override
        public final double getFrictionScale(float mCurrVelocity) {
            return 1;
        }

        @Override
        public final void adaptDistance(int start, int initialVelocity) {
            // The base call must run first because everything below reads the
            // simulateSplineDistance it leaves behind; a zero distance skips all snapping.
            super.adaptDistance(start, initialVelocity);

            if (simulateSplineDistance != 0) {
                float centerToEdg = 0;
                RecyclerView.LayoutManager layoutManager = helper.getLayoutManager();
                if (layoutManager != null) {
                    int childCount = layoutManager.getChildCount();
                    if (childCount != 0) {
                        OrientationHelper orientationHelper = helper.getOrientationHelper(layoutManager);
                        float layoutStart = orientationHelper.getStartAfterPadding();
                        // The visual center is the padded start plus half the usable space. For
                        // example, start 0 and total space 1080 give 540.
                        float center = layoutStart + (orientationHelper.getTotalSpace() / 2f);
                        boolean foundCenter = false;
                        for (int i = 0; i < childCount; i++) {
                            View child = layoutManager.getChildAt(i);
                            if (child == null) continue;
                            int left = orientationHelper.getDecoratedStart(child);
                            int right = orientationHelper.getDecoratedEnd(child);
                            // The first child whose decorated span contains the center wins, so a
                            // center lying exactly on a shared boundary picks the earlier child in
                            // layout order.
                            if (center >= left && center <= right) {
                                // 视觉中心项，找出视觉中心到边界的距离
                                if (initialVelocity > 0) {
                                    centerToEdg = right - center;
                                } else if (initialVelocity < 0) {
                                    centerToEdg = left - center;
                                } else {
                                    float l2c = left - center;
                                    float r2c = right - center;
                                    // With no velocity, the nearer edge is chosen and kept signed.
                                    // For example, left - center = -30 and right - center = 90
                                    // give -30.
                                    centerToEdg = Math.abs(l2c) > Math.abs(r2c) ? r2c : l2c;
                                }
                                foundCenter = true;
                                break;
                            }
                        }
                        // When no child spans the center, centerToEdg stays 0, so the spring-back
                        // shortcut below is skipped and the item walk runs instead.
                        if (!foundCenter && COUIGradualStopHelper.DEBUG) {
                            Log.d("COUIGradualStopHelper", "getCenterToEdgeOffsetInVelocityDirection has no center item");
                        }
                    }
                }
                if (debug) Log.d("GradualStopOverScroller", this + "[ simulateSplineDistance = " + simulateSplineDistance + " edgeDistance = " + centerToEdg + " ]");

                float offset = 0;
                // The fling would stop inside the current center item: for example, a spline
                // distance of 80 against an edge distance of 120. Instead of snapping forward, the
                // adapt offset is cleared and the scroller springs back from 0 with both bounds
                // set to the helper's child center difference.
                if (centerToEdg != 0 && !(Math.abs(simulateSplineDistance) > Math.abs(centerToEdg))) {
                    setAdaptOffset(0);
                    // The float difference is truncated toward zero by the int cast, so the spring
                    // target is off by up to a pixel.
                    int childCenterToEdg = (int) helper.getChildCenterDiff();
                    if (debug) Log.d("GradualStopOverScroller", this + " childCenterDiff " + childCenterToEdg + " ]");
                    springBack(0, childCenterToEdg, childCenterToEdg, true);
                    return;
                }

                /*
                 * 找出中心项，中心项子项在 spline 未改变情况下最终的位移，如果最终位移和滑动完成 spline 位移比较
                 */
                RecyclerView.LayoutManager layoutManager1 = helper.getLayoutManager();
                // Labelled so that the edge cases inside can jump straight to the final
                // setAdaptOffset step with an offset already chosen.
                adaptOffset:
                if (layoutManager1 != null) {
                    int childCount = layoutManager1.getChildCount();
                    int itemCount = layoutManager1.getItemCount();
                    if (childCount != 0 && itemCount != 0) {
                        RecyclerView.LayoutManager layoutManager2 = helper.getLayoutManager();
                        OrientationHelper orientationHelper = helper.getOrientationHelper(layoutManager2);
                        float layoutStart = orientationHelper.getStartAfterPadding();
                        float center = layoutStart + (orientationHelper.getTotalSpace() / 2f);
                        // 子项移动方向
                        final boolean toNext = helper.isReversed(helper.target) ? initialVelocity < 0 : initialVelocity > 0;
                        final int childCount1 = layoutManager2.getChildCount();
                        final int itemCount1 = layoutManager2.getItemCount();

                        RecyclerView.LayoutManager layoutManager22 = helper.getLayoutManager();
                        int childCount2 = layoutManager22.getChildCount();
                        OrientationHelper helper2 = helper.getOrientationHelper(layoutManager22);
                        float layoutStart2 = helper2.getStartAfterPadding();
                        float center2 = layoutStart2 + (helper2.getTotalSpace() / 2f);

                        View centerChild = null;
                        for (int j1 = 0; j1 < childCount2; j1++) {
                            View view = layoutManager22.getChildAt(j1);
                            if (view == null) {
                                continue;
                            }
                            int i1 = helper2.getDecoratedStart(view);
                            int i = helper2.getDecoratedEnd(view);
                            if (center2 >= i1 && center2 <= i) {
                                centerChild = view;
                                break;
                            }
                        }
                        // 中心项未知或者是超出范围
                        final int centerItemAdapterPos = (centerChild != null) ? layoutManager2.getPosition(centerChild) : -1;

                        int startPosition = 0;
                        float d2スタート = 0;

                        if (centerChild != null && centerItemAdapterPos != -1) {
                            startPosition = toNext ? centerItemAdapterPos + 1 : centerItemAdapterPos - 1;
                            // The center item is the first or last one in the fling direction, so
                            // there is nothing further to snap to.
                            if (startPosition < 0 || startPosition >= itemCount1) {
                                // 无后一项
                                float offsetTmp = helper.getChildCenter(centerChild);
                                offsetTmp = offsetTmp - center;
                                // The products' sign test keeps only a center item lying ahead in
                                // the fling direction. Its center is used only if it is farther
                                // than the spline would carry; otherwise the spline distance is
                                // kept unchanged.
                                if (initialVelocity * offsetTmp > 0 && Math.abs(offsetTmp) > Math.abs(simulateSplineDistance)) {
                                    // 速度方向与中心项子项偏移一致（子项相对于中心位置在滑动方向一致），且偏移量大于 Spline 位移距离
                                    offset = offsetTmp;
                                } else {
                                    offset = simulateSplineDistance;
                                }
                                break adaptOffset;
                            }
                            RecyclerView.LayoutManager layoutManagerTmp = helper.getLayoutManager();
                            if (layoutManagerTmp == null) {
                                d2スタート = 0;
                            } else {
                                OrientationHelper helperTmp = helper.getOrientationHelper(layoutManagerTmp);
                                int layoutEndTmp = helperTmp.getDecoratedEnd(centerChild);
                                int layoutStartTmp = helperTmp.getDecoratedStart(centerChild);
                                final int projectionTmp = helper.getItemOffset(startPosition);
                                int nextItemWidthTmp = helper.getItemWidth(startPosition);
                                int scrollDirectionSignTmp = toNext ? 1 : -1;
                                if (helper.isReversed(helper.target)) {
                                    scrollDirectionSignTmp = toNext ? -1 : 1;
                                }
                                // Estimates the distance from the center child's leading edge to
                                // the next item's center, with the next item's offset shifting the
                                // half-width. For example, sign 1, width 200, offset 0 and
                                // center-child end 600 give 100 + 600 = 700, and against center
                                // 540 the distance is 160.
                                d2スタート = scrollDirectionSignTmp * (scrollDirectionSignTmp * projectionTmp + nextItemWidthTmp) / 2f;
                                int centerOffsetTmp = (scrollDirectionSignTmp != 1) ? layoutStartTmp : layoutEndTmp;
                                d2スタート = centerOffsetTmp + d2スタート;
                            }
                            d2スタート = Math.abs(d2スタート - center);
                        }
                        // 位移为 0 时，找出速度方向上与视觉中心偏移最小的子项
                        if (d2スタート == 0) {
                            float offsetMin = Float.MAX_VALUE;
                            for (int j = 0; j < childCount1; j++) {
                                View view = layoutManager2.getChildAt(j);
                                if (view == null) continue;
                                float offset2Center = helper.getChildCenter(view);
                                offset2Center = offset2Center - center;
                                // Keeps the child that is ahead in the velocity direction with the
                                // smallest gap to center, and restarts the walk from its adapter
                                // position.
                                if (initialVelocity * offset2Center > 0 && Math.abs(offset2Center) < Math.abs(offsetMin)) {
                                    d2スタート = Math.abs(offset2Center);
                                    startPosition = layoutManager2.getPosition(view);
                                    offsetMin = offset2Center;
                                }
                            }
                        }

                        final float displacement = d2スタート;
                        if (COUIGradualStopHelper.DEBUG) {
                            Log.d("COUIGradualStopHelper", "initialVelocity:" + initialVelocity + " distance:" + simulateSplineDistance + " centerAdapterPosition:" + centerItemAdapterPos + " startPos:" + startPosition + " displacement:" + displacement + " itemCount:" + itemCount1);
                        }
                        int j3 = Math.abs(simulateSplineDistance);
                        int startSign = toNext ? 1 : -1;
                        int scrollDirectionSign = helper.isReversed(helper.target) ? (toNext ? -1 : 1) : startSign;
                        float d2スタートTmp = displacement;
                        final int sign = scrollDirectionSign;
                        int nextPosTmp = startPosition;
                        int loopL = 0;
                        // Each pass adds one item: half of the current item, adjusted by its
                        // offset, then half of the next one. For example, starting at 160 with
                        // 200-wide items and zero offsets, this gives 360, then 560. The loop
                        // stops at the first total that reaches the absolute spline distance, here
                        // 500, so the fling ends on that item's center.
                        while (d2スタートTmp < j3 && nextPosTmp >= 0 && nextPosTmp < itemCount1) {
                            int projectionTmp = helper.getItemOffset(nextPosTmp);
                            float halfStepTmp = (helper.getItemWidth(nextPosTmp) - sign * projectionTmp) / 2f + d2スタートTmp;
                            if (COUIGradualStopHelper.DEBUG) {
                                Log.d("COUIGradualStopHelper", "displacement:" + halfStepTmp + " nextPos:" + nextPosTmp + " offset:" + projectionTmp);
                            }
                            nextPosTmp = toNext ? (nextPosTmp + 1) : (nextPosTmp - 1);
                            loopL += 1;
                            // 最多遍历 1000 项
                            if (nextPosTmp >= 0 && nextPosTmp < itemCount1 && loopL <= 1000) {
                                int nextItemWidthTmp = helper.getItemWidth(nextPosTmp);
                                // A negative width marks an item that cannot be measured, so the
                                // walk gives up instead of guessing its size.
                                if (nextItemWidthTmp != -1 && nextItemWidthTmp >= 0) {
                                    int nextProjectionTmp = helper.getItemOffset(nextPosTmp);
                                    d2スタートTmp = (sign * nextProjectionTmp + helper.getItemWidth(nextPosTmp)) / 2f + halfStepTmp;
                                    if (COUIGradualStopHelper.DEBUG) {
                                        Log.d("COUIGradualStopHelper", "displacement:" + d2スタートTmp + " nextPos:" + nextPosTmp + " offset:" + nextProjectionTmp + " nextItemWidth:" + nextItemWidthTmp);
                                    }
                                    continue;
                                }
                            }
                            // 后一项无效或超出遍历上限，直接使用 spline 位移距离
                            offset = simulateSplineDistance;
                            break adaptOffset;
                        }
                        // The walk worked in absolute distances; the direction sign, flipped for
                        // reversed layouts, restores the scroll direction.
                        offset = scrollDirectionSign * d2スタートTmp;
                    }
                }
                if (debug) Log.d("GradualStopOverScroller", this + "[ adaptDistance = " + offset + " ]");
                // An offset of 0 arises when there is no layout manager, no children or no items,
                // and then setAdaptOffset is not called.
                if (offset != 0) {
                    setAdaptOffset(offset);
                }
            }
        }

    }
}
