package com.android.launcher3.folder.resizeanimaton;

import android.util.Pair;

import androidx.appcompat.view.menu.a_2;
import androidx.compose.runtime.j1_2;
import androidx.dynamicanimation.animation.h_2;
import androidx.recyclerview.widget.g_2;

import com.android.launcher.SpringForceFactory;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ResizeSpringAnimationHelper {
    private static final int MAX_ALPHA = 255;
    private static final String PREVIEW_ALPHA = "alpha";
    private static final String PREVIEW_SCALE = "scale";
    private static final String PREVIEW_SPRING = "PreviewSpring";
    private static final String PREVIEW_TRANSX = "transX";
    private static final String PREVIEW_TRANSY = "transY";
    private static final String TAG = "ResizeSpringAnimationHelper";

    /**
     * Reuses a running spring when one with the same index and property tag already exists,
     * retargeting it instead of stacking a second spring.
     */
    private static void animateProperty(ResizeSpringAnimationSet resizeSpringAnimationSet, ConcurrentHashMap<String, COUISpringAnimation> concurrentHashMap, int i, final String property, final PreviewItemDrawingParams startValue, final PreviewItemDrawingParams targetValue, float f, float f2, final IResizeSpringAnimListener iResizeSpringAnimListener) {
        // Tag looks like "PreviewSpring" + index + property and must match the tags built in
        // createSpringAnimation.
        String tag = j1_2.a(i, PREVIEW_SPRING, property);
        if (concurrentHashMap.containsKey(tag)) {
            resizeSpringAnimationSet.restartAnimToFinalPosition(concurrentHashMap.get(tag), getTargetValue(property, targetValue));
            return;
        }
        h_2 valueHolder = new h_2() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                // Writes into startValue itself, so the "from" params become the live drawn state.
                ResizeSpringAnimationHelper.applyPropertyValue(property, startValue, value);
                iResizeSpringAnimListener.updateOrAddCurrentPageParams(startValue);
            }
        };
        COUISpringForce force = g_2.a(f, f2);
        COUISpringAnimation cOUISpringAnimation = new COUISpringAnimation(valueHolder);
        cOUISpringAnimation.A = force;
        // Start comes from the current params, so an interrupted animation resumes from where it
        // stopped.
        cOUISpringAnimation.value = getStartValue(property, startValue);
        cOUISpringAnimation.startValueSet = true;
        cOUISpringAnimation.k(getMinimumVisibleChange(property));
        resizeSpringAnimationSet.addAnimToFinalPosition(cOUISpringAnimation, tag, getTargetValue(property, targetValue));
    }

    public static void applyPropertyValue(String str, PreviewItemDrawingParams previewItemDrawingParams, float f) {
        setFromValue(str, previewItemDrawingParams, f);
    }

    /**
     * With z2 true, existing springs are retargeted per property; otherwise four fresh springs per
     * item are registered and a listener is added. Nothing starts here.
     */
    public static void createSpringAnimation(final List<PreviewItemDrawingParams> list, final List<PreviewItemDrawingParams> list2, boolean z, ResizeSpringAnimationSet resizeSpringAnimationSet, float f, float f2, float f3, float f4, boolean z2, final PreviewSpringAnimType previewSpringAnimType, final IResizeSpringAnimListener iResizeSpringAnimListener, final FlexibleFolderIcon flexibleFolderIcon, boolean z3) {
        // A null set means there is nothing to animate into.
        if (resizeSpringAnimationSet == null) {
            return;
        }
        final Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> listPair = getListPair(list, list2, z, z3);
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(TAG, "createSpringAnimation: listPair=" + listPair);
        }
        final ConcurrentHashMap<String, COUISpringAnimation> animations = resizeSpringAnimationSet.getAnimations();
        if (z2) {
            doBlockSpringAnim(listPair, animations, resizeSpringAnimationSet, f, f2, iResizeSpringAnimListener);
        } else {
            for (int i = 0; i < listPair.first.size(); i++) {
                // Menu-driven resize overrides response per item, staggering the items, and fixes
                // damping at 0.25.
                if (flexibleFolderIcon != null && flexibleFolderIcon.isConvertUseAdjustResponse()) {
                    f2 = ResizeFolderByMenuAnimUtils.adjustIconSpringResponse(i, flexibleFolderIcon.isResizeByMenuAnimToSmall(), flexibleFolderIcon.getFolderInfo());
                    f = 0.25f;
                }
                final PreviewItemDrawingParams previewItemDrawingParams = listPair.first.get(i);
                PreviewItemDrawingParams previewItemDrawingParams2 = listPair.second.get(i);
                h_2 floatValueHolder2 = new h_2() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        previewItemDrawingParams.transX = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams((ArrayList) listPair.first);
                    }
                };
                h_2 floatValueHolder22 = new h_2() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        previewItemDrawingParams.transY = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams(listPair.first);
                    }
                };
                h_2 floatValueHolder23 = new h_2() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        previewItemDrawingParams.scale = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams((ArrayList) listPair.first);
                    }
                };
                h_2 floatValueHolder24 = new h_2() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        // Alpha is stored as an int, so fractional spring values are truncated.
                        previewItemDrawingParams.alpha = (int) value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams((ArrayList) listPair.first);
                    }
                };
                float startValue = getStartValue("transX", previewItemDrawingParams);
                float targetValue = getTargetValue("transX", previewItemDrawingParams2);
                float startValue2 = getStartValue("transY", previewItemDrawingParams);
                // Shifting to small subtracts the folder offset from the target, and growing adds
                // it to the start, so both ends are in the same frame.
                if (flexibleFolderIcon != null && flexibleFolderIcon.isConvertUseAdjustResponse()) {
                    if (flexibleFolderIcon.isResizeByMenuAnimToSmall()) {
                        startValue = getStartValue("transX", previewItemDrawingParams);
                        targetValue = getTargetValue("transX", previewItemDrawingParams2) - flexibleFolderIcon.getMFolderTransX();
                        startValue2 = getStartValue("transY", previewItemDrawingParams);
                    } else {
                        startValue = getStartValue("transX", previewItemDrawingParams) + flexibleFolderIcon.getMFolderTransX();
                        targetValue = getTargetValue("transX", previewItemDrawingParams2);
                        startValue2 = getStartValue("transY", previewItemDrawingParams) + flexibleFolderIcon.getMFolderTransY();
                    }
                }
                COUISpringForce transXForce = SpringForceFactory.createSpringForce(targetValue, f, f2);
                final COUISpringAnimation cOUISpringAnimation = new COUISpringAnimation(floatValueHolder2);
                cOUISpringAnimation.A = transXForce;
                cOUISpringAnimation.value = startValue;
                cOUISpringAnimation.startValueSet = true;
                cOUISpringAnimation.k(getMinimumVisibleChange("transX"));
                // Initial velocity is scaled down by 150; for example f3 = 300 gives 2.
                cOUISpringAnimation.velocity = f3 / 150.0f;
                COUISpringForce cOUISpringForce = new COUISpringForce(getTargetValue("transY", previewItemDrawingParams2));
                cOUISpringForce.a(f);
                cOUISpringForce.d(f2);
                final COUISpringAnimation cOUISpringAnimation2 = new COUISpringAnimation(floatValueHolder22);
                cOUISpringAnimation2.A = cOUISpringForce;
                cOUISpringAnimation2.value = startValue2;
                cOUISpringAnimation2.startValueSet = true;
                // Uses the transX threshold for transY, 0.1, which is the same as its own default.
                cOUISpringAnimation2.k(getMinimumVisibleChange("transX"));
                cOUISpringAnimation2.velocity = f4 / 150.0f;
                COUISpringForce cOUISpringForce2 = new COUISpringForce(getTargetValue("scale", previewItemDrawingParams2));
                cOUISpringForce2.a(f);
                cOUISpringForce2.d(f2);
                final COUISpringAnimation cOUISpringAnimation3 = new COUISpringAnimation(floatValueHolder23);
                cOUISpringAnimation3.A = cOUISpringForce2;
                cOUISpringAnimation3.value = getStartValue("scale", previewItemDrawingParams);
                cOUISpringAnimation3.startValueSet = true;
                cOUISpringAnimation3.k(getMinimumVisibleChange("scale"));
                COUISpringForce cOUISpringForce3 = new COUISpringForce(getTargetValue(PREVIEW_ALPHA, previewItemDrawingParams2));
                // Alpha gets zero damping, unlike the other properties, here and in
                // doBlockSpringAnim.
                cOUISpringForce3.a(0.0f);
                cOUISpringForce3.d(f2);
                COUISpringAnimation cOUISpringAnimation4 = new COUISpringAnimation(floatValueHolder24);
                cOUISpringAnimation4.A = cOUISpringForce3;
                cOUISpringAnimation4.value = getStartValue(PREVIEW_ALPHA, previewItemDrawingParams);
                cOUISpringAnimation4.startValueSet = true;
                cOUISpringAnimation4.k(getMinimumVisibleChange(PREVIEW_ALPHA));
                resizeSpringAnimationSet.addAnimationWithTag(cOUISpringAnimation, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "transX");
                resizeSpringAnimationSet.addAnimationWithTag(cOUISpringAnimation2, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "transY");
                resizeSpringAnimationSet.addAnimationWithTag(cOUISpringAnimation3, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "scale");
                resizeSpringAnimationSet.addAnimationWithTag(cOUISpringAnimation4, PREVIEW_SPRING + i + PREVIEW_ALPHA);
            }
            resizeSpringAnimationSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener() {
                @Override
                public void onAnimEnd(COUIDynamicAnimation cOUIDynamicAnimation, boolean z4, float f6, float f7) {
                    iResizeSpringAnimListener.onAnimEnd(previewSpringAnimType);
                    if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                        LogUtils.d(ResizeSpringAnimationHelper.TAG, "springAnimationSet onAnimEnd");
                    }
                }

                @Override
                public void onAnimStart() {
                    if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                        LogUtils.d(ResizeSpringAnimationHelper.TAG, "springAnimationSet onAnimStart");
                    }
                    iResizeSpringAnimListener.onAnimStart(previewSpringAnimType);
                }
            });
            return;
        }
    }

    /**
     * Pads the shorter list with its last element so both lists have the same length; for example
     * 3 from and 5 to repeats the third from item twice.
     */
    public static Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> generatePairs(List<PreviewItemDrawingParams> list, List<PreviewItemDrawingParams> list2, boolean z) {
        Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair = new Pair<>(new ArrayList<>(), new ArrayList<>());
        List<PreviewItemDrawingParams> newAllPreviewItemParams = newAllPreviewItemParams(list, z);
        List<PreviewItemDrawingParams> newAllPreviewItemParams2 = newAllPreviewItemParams(list2, z);
        int max = Math.max(newAllPreviewItemParams.size(), newAllPreviewItemParams2.size());
        // Assumed to take the last element; both lists must be non-empty, which getListPair
        // checks.
        PreviewItemDrawingParams lastFromParams = (PreviewItemDrawingParams) a_2.a(1, newAllPreviewItemParams);
        PreviewItemDrawingParams lastToParams = (PreviewItemDrawingParams) a_2.a(1, newAllPreviewItemParams2);
        for (int i = 0; i < max; i++) {
            PreviewItemDrawingParams previewItemDrawingParams = i < newAllPreviewItemParams.size() ? newAllPreviewItemParams.get(i) : lastFromParams;
            PreviewItemDrawingParams previewItemDrawingParams2 = i < newAllPreviewItemParams2.size() ? newAllPreviewItemParams2.get(i) : lastToParams;
            pair.first.add(previewItemDrawingParams);
            pair.second.add(previewItemDrawingParams2);
        }
        return pair;
    }

    /**
     * Returns empty lists when either input is null or empty. Otherwise items are paired by
     * position, and an index mismatch becomes an appear or vanish.
     */
    public static Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> getListPair(List<PreviewItemDrawingParams> list, List<PreviewItemDrawingParams> list2, boolean z, boolean z2) {
        Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair = new Pair<>(new ArrayList<>(), new ArrayList<>());
        if (list != null && list2 != null && !list.isEmpty() && !list2.isEmpty()) {
            Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> generatePairs = generatePairs(list, list2, z);
            if (!generatePairs.first.isEmpty() && !generatePairs.second.isEmpty() && generatePairs.first.size() == generatePairs.second.size()) {
                for (int i = 0; i < generatePairs.first.size(); i++) {
                    PreviewItemDrawingParams previewItemDrawingParams = generatePairs.first.get(i);
                    PreviewItemDrawingParams previewItemDrawingParams2 = generatePairs.second.get(i);
                    if (previewItemDrawingParams != null && previewItemDrawingParams2 != null) {
                        int i2 = previewItemDrawingParams.index;
                        int i3 = previewItemDrawingParams2.index;
                        // The target item is new at this slot: it starts at the source position
                        // with scale 0 and grows into place.
                        if (i2 < i3) {
                            PreviewItemDrawingParams copy = previewItemDrawingParams.copy();
                            PreviewItemDrawingParams copy2 = previewItemDrawingParams2.copy();
                            copy2.transX = copy.transX;
                            copy2.transY = copy.transY;
                            copy2.scale = 0.0f;
                            // z2 selects whether new or removed items also fade (alpha 0) or stay
                            // opaque (255).
                            copy2.alpha = z2 ? 0 : 255;
                            generatePairs.first.set(i, copy2);
                            generatePairs.second.set(i, previewItemDrawingParams2);
                        } else if (i2 > i3) {
                            PreviewItemDrawingParams copy3 = previewItemDrawingParams2.copy();
                            PreviewItemDrawingParams copy4 = previewItemDrawingParams.copy();
                            copy4.transX = copy3.transX;
                            copy4.transY = copy3.transY;
                            copy4.scale = 0.0f;
                            copy4.alpha = z2 ? 0 : 255;
                            generatePairs.first.set(i, previewItemDrawingParams);
                            generatePairs.second.set(i, copy4);
                        } else {
                            generatePairs.first.set(i, previewItemDrawingParams);
                            generatePairs.second.set(i, previewItemDrawingParams2);
                        }
                    } else {
                        return generatePairs;
                    }
                }
            }
            return generatePairs;
        }
        return pair;
    }

    private static float getMinimumVisibleChange(String str) {
        // Alpha threshold is 1/256 of a step, scale 0.002, everything else 0.1 px.
        return !str.equals(PREVIEW_ALPHA) ? !str.equals(PREVIEW_SCALE) ? 0.1f : 0.002f : 0.00390625f;
    }

    /**
     * Unknown property names yield 0 rather than failing.
     */
    private static float getStartValue(String str, PreviewItemDrawingParams previewItemDrawingParams) {
        float f;
        switch (str) {
            case PREVIEW_TRANSX:
                f = previewItemDrawingParams.transX;
                break;
            case PREVIEW_TRANSY:
                f = previewItemDrawingParams.transY;
                break;
            case PREVIEW_ALPHA:
                f = previewItemDrawingParams.alpha;
                break;
            case PREVIEW_SCALE:
                f = previewItemDrawingParams.scale;
                break;
            default:
                f = 0.0f;
                break;
        }
        return f;
    }

    private static float getTargetValue(String str, PreviewItemDrawingParams previewItemDrawingParams) {
        float f;
        switch (str) {
            case PREVIEW_TRANSX:
                f = previewItemDrawingParams.transX;
                break;
            case PREVIEW_TRANSY:
                f = previewItemDrawingParams.transY;
                break;
            case PREVIEW_ALPHA:
                f = previewItemDrawingParams.alpha;
                break;
            case PREVIEW_SCALE:
                f = previewItemDrawingParams.scale;
                break;
            default:
                f = 0.0f;
                break;
        }
        return f;
    }

    /**
     * When z is set, stacked drawables are flattened into their sub-items; everything is copied so
     * the inputs are never mutated.
     */
    public static List<PreviewItemDrawingParams> newAllPreviewItemParams(List<PreviewItemDrawingParams> list, boolean z) {
        ArrayList<PreviewItemDrawingParams> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final PreviewItemDrawingParams previewItemDrawingParams = list.get(i);
            if (previewItemDrawingParams.drawable instanceof StackedDrawable && z) {
                StackedDrawable stackedDrawable = (StackedDrawable) previewItemDrawingParams.drawable;
                // Split the stacked drawable into its items, mapped into the parent item's space
                stackedDrawable.getMPreviewItemsPram().getCurrentStackedParams().forEach(stackedParams -> {
                    PreviewItemDrawingParams copy = stackedParams.copy();
                    // Sub-item index is offset by the parent index; for example parent 2 with sub
                    // 1 gives 3.
                    copy.index += previewItemDrawingParams.index;
                    // Maps into parent space: parent scale 0.5, transX 10 and child transX 4 give
                    // 12.
                    copy.transX = (previewItemDrawingParams.scale * stackedParams.transX) + previewItemDrawingParams.transX;
                    copy.transY = (previewItemDrawingParams.scale * stackedParams.transY) + previewItemDrawingParams.transY;
                    copy.scale *= previewItemDrawingParams.scale;
                    // A sub-item without its own drawable draws the stack's holder drawable.
                    if (copy.drawable == null && (previewItemDrawingParams.drawable instanceof StackedDrawable)) {
                        copy.drawable = ((StackedDrawable) previewItemDrawingParams.drawable).getMHolderDrawable();
                    }
                    copy.mIsSplitStackedDrawable = true;
                    arrayList.add(copy);
                });
            } else {
                PreviewItemDrawingParams copy = previewItemDrawingParams.copy();
                copy.mIsSplitStackedDrawable = false;
                arrayList.add(copy);
            }
        }
        return arrayList;
    }

    /**
     * Ignores unknown property names; alpha is truncated to an int.
     */
    private static void setFromValue(String str, PreviewItemDrawingParams previewItemDrawingParams, float f) {
        switch (str) {
            case PREVIEW_TRANSX:
                previewItemDrawingParams.transX = f;
                break;
            case PREVIEW_TRANSY:
                previewItemDrawingParams.transY = f;
                break;
            case PREVIEW_ALPHA:
                previewItemDrawingParams.alpha = (int) f;
                break;
            case PREVIEW_SCALE:
                previewItemDrawingParams.scale = f;
                break;
            default:
                break;
        }
    }

    private static void doBlockSpringAnim(Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair, ConcurrentHashMap<String, COUISpringAnimation> concurrentHashMap, ResizeSpringAnimationSet resizeSpringAnimationSet, float f, float f2, IResizeSpringAnimListener iResizeSpringAnimListener) {
        for (int i = 0; i < pair.first.size(); i++) {
            PreviewItemDrawingParams previewItemDrawingParams = pair.first.get(i);
            PreviewItemDrawingParams previewItemDrawingParams2 = pair.second.get(i);
            animateProperty(resizeSpringAnimationSet, concurrentHashMap, i, PREVIEW_TRANSX, previewItemDrawingParams, previewItemDrawingParams2, f, f2, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, concurrentHashMap, i, PREVIEW_TRANSY, previewItemDrawingParams, previewItemDrawingParams2, f, f2, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, concurrentHashMap, i, PREVIEW_SCALE, previewItemDrawingParams, previewItemDrawingParams2, f, f2, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, concurrentHashMap, i, PREVIEW_ALPHA, previewItemDrawingParams, previewItemDrawingParams2, 0.0f, f2, iResizeSpringAnimListener);
        }
    }
}
