/*
 * Builds the spring animations that move a folder icon's preview items from one layout to another.
 * getListPair pairs start and target items, flattening stacked drawables when asked and padding
 * the shorter side, and turns items found on only one side into grow-from or shrink-to pairs.
 * createSpringAnimation then either retargets or creates one spring per item and property through
 * animateProperty (block mode), or registers four fresh springs per item plus a set-level
 * listener. Each spring writes its value back into a start item and reports it through
 * IResizeSpringAnimListener; starting them is left to ResizeSpringAnimationSet.
 */
package com.android.launcher3.folder.resizeanimaton;

import android.util.Pair;

import androidx.appcompat.view.menu.NullSafeListFromEnd;
import androidx.compose.runtime.PreviewSpringTags;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.SpringForces;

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
    /**
     * Property keys: each is a case in the getters and setter below and also the suffix of the
     * spring tags, so renaming one changes both.
     */
    private static final String PREVIEW_ALPHA = "alpha";
    private static final String PREVIEW_SCALE = "scale";
    private static final String PREVIEW_SPRING = "PreviewSpring";
    private static final String PREVIEW_TRANSX = "transX";
    private static final String PREVIEW_TRANSY = "transY";
    private static final String TAG = "ResizeSpringAnimationHelper";

    /**
     * Block-mode step for one property of item index: if a spring already exists under the tag
     * built from index, PREVIEW_SPRING and property, only its target changes, so repeated calls
     * for the same index keep that spring. Otherwise a new spring starts at the start item's value
     * and is stored, counted and given its target by addAnimToFinalPosition.
     */
    private static void animateProperty(ResizeSpringAnimationSet resizeSpringAnimationSet, ConcurrentHashMap<String, COUISpringAnimation> animations, int index, final String property, final PreviewItemDrawingParams startValue, final PreviewItemDrawingParams targetValue, float bounce, float response, final IResizeSpringAnimListener iResizeSpringAnimListener) {
        String tag = PreviewSpringTags.tagOf(index, PREVIEW_SPRING, property);
        if (animations.containsKey(tag)) {
            resizeSpringAnimationSet.restartAnimToFinalPosition(animations.get(tag), getTargetValue(property, targetValue));
            return;
        }
        // Each frame writes the value into startValue itself and reports just that item, unlike
        // the non-block holders, which report the whole list.
        FloatValueHolder valueHolder = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                ResizeSpringAnimationHelper.applyPropertyValue(property, startValue, value);
                iResizeSpringAnimListener.updateOrAddCurrentPageParams(startValue);
            }
        };
        // Force from SpringForces.withBounceAndResponse; the target is supplied later, through
        // addAnimToFinalPosition.
        COUISpringForce force = SpringForces.withBounceAndResponse(bounce, response);
        COUISpringAnimation animation = new COUISpringAnimation(valueHolder);
        animation.A = force;
        // Starts from the start item's current value for this property.
        animation.value = getStartValue(property, startValue);
        animation.startValueSet = true;
        // Threshold per property from getMinimumVisibleChange: 1/256 for alpha, 0.002 for scale,
        // 0.1 for translations.
        animation.k(getMinimumVisibleChange(property));
        resizeSpringAnimationSet.addAnimToFinalPosition(animation, tag, getTargetValue(property, targetValue));
    }

    /**
     * Public route to setFromValue, used by the block-mode holders to write a property by name.
     */
    public static void applyPropertyValue(String property, PreviewItemDrawingParams params, float value) {
        setFromValue(property, params, value);
    }

    /**
     * With isDoBlockAnim true, existing springs are retargeted per property; otherwise four fresh springs per
     * item are registered and a listener is added. Nothing starts here.
     */
    public static void createSpringAnimation(final List<PreviewItemDrawingParams> fromParams, final List<PreviewItemDrawingParams> toParams, boolean splitStacked, ResizeSpringAnimationSet resizeSpringAnimationSet, float bounce, float response, float velocityX, float velocityY, boolean isDoBlockAnim, final PreviewSpringAnimType previewSpringAnimType, final IResizeSpringAnimListener iResizeSpringAnimListener, final FlexibleFolderIcon flexibleFolderIcon, boolean fadeChangedItems) {
        // Without a set there is nowhere to register springs, so nothing is built and no listener
        // is called.
        if (resizeSpringAnimationSet == null) {
            return;
        }
        // listPair holds equal-length from and to lists; the from items are the ones the springs
        // mutate and report each frame.
        final Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> listPair = getListPair(fromParams, toParams, splitStacked, fadeChangedItems);
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(TAG, "createSpringAnimation: listPair=" + listPair);
        }
        final ConcurrentHashMap<String, COUISpringAnimation> animations = resizeSpringAnimationSet.getAnimations();
        // Block mode reuses springs already in the set's map and adds no set listener here, so
        // start and end callbacks rely on listeners registered earlier.
        if (isDoBlockAnim) {
            doBlockSpringAnim(listPair, animations, resizeSpringAnimationSet, bounce, response, iResizeSpringAnimListener);
        } else {
            // One group of four springs per paired item; i is both the list position and part of
            // the tag, e.g. "PreviewSpring2transX" for the third item.
            for (int i = 0; i < listPair.first.size(); i++) {
                // When the folder icon asks for adjusted responses, each item gets its own
                // response from ResizeFolderByMenuAnimUtils and bounce is fixed at 0.25; the
                // parameters are overwritten, so the caller's bounce and response are ignored for
                // every item in that case.
                if (flexibleFolderIcon != null && flexibleFolderIcon.isConvertUseAdjustResponse()) {
                    response = ResizeFolderByMenuAnimUtils.adjustIconSpringResponse(i, flexibleFolderIcon.isResizeByMenuAnimToSmall(), flexibleFolderIcon.getFolderInfo());
                    bounce = 0.25f;
                }
                final PreviewItemDrawingParams fromItem = listPair.first.get(i);
                PreviewItemDrawingParams toItem = listPair.second.get(i);
                // These holders write into fromItem and then push the entire from list, so the
                // listener always gets every item's latest params, not only the one that changed.
                FloatValueHolder transXHolder = new FloatValueHolder() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        fromItem.transX = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams(listPair.first);
                    }
                };
                FloatValueHolder transYHolder = new FloatValueHolder() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        fromItem.transY = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams(listPair.first);
                    }
                };
                FloatValueHolder scaleHolder = new FloatValueHolder() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        fromItem.scale = value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams(listPair.first);
                    }
                };
                FloatValueHolder alphaHolder = new FloatValueHolder() {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        // Alpha is an int, so fractional spring values are truncated on each
                        // frame.
                        fromItem.alpha = (int) value;
                        iResizeSpringAnimListener.updateAllCurrentPageParams(listPair.first);
                    }
                };
                // Defaults: start and target come straight from the paired items.
                float transXStart = getStartValue("transX", fromItem);
                float transXTarget = getTargetValue("transX", toItem);
                float transYStart = getStartValue("transY", fromItem);
                // With adjusted responses the folder's own translation is folded into the path:
                // shrinking subtracts mFolderTransX from the X target, growing adds mFolderTransX
                // and mFolderTransY to the starts. With mFolderTransX 20, from transX 10 and to
                // transX 50, shrinking runs 10 to 30 and growing runs 30 to 50.
                if (flexibleFolderIcon != null && flexibleFolderIcon.isConvertUseAdjustResponse()) {
                    if (flexibleFolderIcon.isResizeByMenuAnimToSmall()) {
                        transXStart = getStartValue("transX", fromItem);
                        transXTarget = getTargetValue("transX", toItem) - flexibleFolderIcon.getMFolderTransX();
                        transYStart = getStartValue("transY", fromItem);
                    } else {
                        transXStart = getStartValue("transX", fromItem) + flexibleFolderIcon.getMFolderTransX();
                        transXTarget = getTargetValue("transX", toItem);
                        transYStart = getStartValue("transY", fromItem) + flexibleFolderIcon.getMFolderTransY();
                    }
                }
                // Only the X force comes from SpringForceFactory with target, bounce and response;
                // the Y, scale and alpha forces are built directly and tuned through a and d.
                COUISpringForce transXForce = SpringForceFactory.createSpringForce(transXTarget, bounce, response);
                final COUISpringAnimation transXAnim = new COUISpringAnimation(transXHolder);
                transXAnim.A = transXForce;
                transXAnim.value = transXStart;
                transXAnim.startValueSet = true;
                transXAnim.k(getMinimumVisibleChange("transX"));
                // Initial velocity is scaled down by 150; for example velocityX = 300 gives 2.
                transXAnim.velocity = velocityX / 150.0f;
                COUISpringForce transYForce = new COUISpringForce(getTargetValue("transY", toItem));
                transYForce.a(bounce);
                transYForce.d(response);
                final COUISpringAnimation transYAnim = new COUISpringAnimation(transYHolder);
                transYAnim.A = transYForce;
                transYAnim.value = transYStart;
                transYAnim.startValueSet = true;
                transYAnim.k(getMinimumVisibleChange("transX"));
                transYAnim.velocity = velocityY / 150.0f;
                // Scale and alpha are given no start velocity here; only the two translation
                // springs take the caller's velocities.
                COUISpringForce scaleForce = new COUISpringForce(getTargetValue("scale", toItem));
                scaleForce.a(bounce);
                scaleForce.d(response);
                final COUISpringAnimation scaleAnim = new COUISpringAnimation(scaleHolder);
                scaleAnim.A = scaleForce;
                scaleAnim.value = getStartValue("scale", fromItem);
                scaleAnim.startValueSet = true;
                scaleAnim.k(getMinimumVisibleChange("scale"));
                COUISpringForce alphaForce = new COUISpringForce(getTargetValue(PREVIEW_ALPHA, toItem));
                // Alpha always uses bounce 0, whatever bounce was passed or forced above;
                // doBlockSpringAnim does the same.
                alphaForce.a(0.0f);
                alphaForce.d(response);
                COUISpringAnimation alphaAnim = new COUISpringAnimation(alphaHolder);
                alphaAnim.A = alphaForce;
                alphaAnim.value = getStartValue(PREVIEW_ALPHA, fromItem);
                alphaAnim.startValueSet = true;
                alphaAnim.k(getMinimumVisibleChange(PREVIEW_ALPHA));
                // A tag already in the set's map is replaced, and each add also registers an end
                // listener that counts down the set's running count.
                resizeSpringAnimationSet.addAnimationWithTag(transXAnim, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "transX");
                resizeSpringAnimationSet.addAnimationWithTag(transYAnim, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "transY");
                resizeSpringAnimationSet.addAnimationWithTag(scaleAnim, ResizeSpringAnimationHelper.PREVIEW_SPRING + i + "scale");
                resizeSpringAnimationSet.addAnimationWithTag(alphaAnim, PREVIEW_SPRING + i + PREVIEW_ALPHA);
            }
            // Forwards set-wide start and end to the caller with the animation type; the set drops
            // its listeners after all springs end, so each non-block call adds a fresh one.
            resizeSpringAnimationSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener() {
                @Override
                public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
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
     * Both lists are flattened, then the shorter is padded to the longer length with the entry
     * NullSafeListFromEnd.getFromEnd(1, ...) returns for it; e.g. 3 start items and 5 targets give
     * 5 pairs, the last two reusing that start entry. Inputs must be non-null, since
     * newAllPreviewItemParams reads their size.
     */
    public static Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> generatePairs(List<PreviewItemDrawingParams> fromParams, List<PreviewItemDrawingParams> toParams, boolean splitStacked) {
        Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair = new Pair<>(new ArrayList<>(), new ArrayList<>());
        List<PreviewItemDrawingParams> allFromParams = newAllPreviewItemParams(fromParams, splitStacked);
        List<PreviewItemDrawingParams> allToParams = newAllPreviewItemParams(toParams, splitStacked);
        int max = Math.max(allFromParams.size(), allToParams.size());
        PreviewItemDrawingParams lastFromParams = (PreviewItemDrawingParams) NullSafeListFromEnd.getFromEnd(1, allFromParams);
        PreviewItemDrawingParams lastToParams = (PreviewItemDrawingParams) NullSafeListFromEnd.getFromEnd(1, allToParams);
        for (int i = 0; i < max; i++) {
            PreviewItemDrawingParams fromItem = i < allFromParams.size() ? allFromParams.get(i) : lastFromParams;
            PreviewItemDrawingParams toItem = i < allToParams.size() ? allToParams.get(i) : lastToParams;
            pair.first.add(fromItem);
            pair.second.add(toItem);
        }
        return pair;
    }

    /**
     * Null or empty input on either side returns a fresh pair of empty lists, so no springs are
     * built; otherwise each pair is classified by comparing the items' index fields.
     */
    public static Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> getListPair(List<PreviewItemDrawingParams> fromParams, List<PreviewItemDrawingParams> toParams, boolean splitStacked, boolean fadeChangedItems) {
        Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair = new Pair<>(new ArrayList<>(), new ArrayList<>());
        if (fromParams != null && toParams != null && !fromParams.isEmpty() && !toParams.isEmpty()) {
            Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pairs = generatePairs(fromParams, toParams, splitStacked);
            if (!pairs.first.isEmpty() && !pairs.second.isEmpty() && pairs.first.size() == pairs.second.size()) {
                for (int i = 0; i < pairs.first.size(); i++) {
                    PreviewItemDrawingParams fromItem = pairs.first.get(i);
                    PreviewItemDrawingParams toItem = pairs.second.get(i);
                    // A null item stops the loop and returns the pairs as they stand, earlier
                    // entries already rewritten and later ones untouched.
                    if (fromItem != null && toItem != null) {
                        int fromIndex = fromItem.index;
                        int toIndex = toItem.index;
                        // Start index below target index means the target is new: it starts as a
                        // copy of the target placed at the start item's position with scale 0 and
                        // springs to the real target. E.g. a padded start at index 2 against
                        // target index 4 makes item 4 grow out of item 2's spot.
                        if (fromIndex < toIndex) {
                            PreviewItemDrawingParams fromCopy = fromItem.copy();
                            PreviewItemDrawingParams toCopy = toItem.copy();
                            toCopy.transX = fromCopy.transX;
                            toCopy.transY = fromCopy.transY;
                            toCopy.scale = 0.0f;
                            // fadeChangedItems selects whether new or removed items also fade (alpha 0) or stay
                            // opaque (255).
                            toCopy.alpha = fadeChangedItems ? 0 : 255;
                            pairs.first.set(i, toCopy);
                            pairs.second.set(i, toItem);
                        } else if (fromIndex > toIndex) {
                            PreviewItemDrawingParams toCopy = toItem.copy();
                            PreviewItemDrawingParams fromCopy = fromItem.copy();
                            fromCopy.transX = toCopy.transX;
                            fromCopy.transY = toCopy.transY;
                            fromCopy.scale = 0.0f;
                            fromCopy.alpha = fadeChangedItems ? 0 : 255;
                            pairs.first.set(i, fromItem);
                            pairs.second.set(i, fromCopy);
                        } else {
                            // Same index: the item simply moves between its two layouts.
                            pairs.first.set(i, fromItem);
                            pairs.second.set(i, toItem);
                        }
                    } else {
                        return pairs;
                    }
                }
            }
            return pairs;
        }
        return pair;
    }

    /**
     * Alpha gives 1/256, scale 0.002, and every other name, both translations included, 0.1; the
     * value is passed to the spring's k before it runs.
     */
    private static float getMinimumVisibleChange(String property) {
        return !property.equals(PREVIEW_ALPHA) ? !property.equals(PREVIEW_SCALE) ? 0.1f : 0.002f : 0.00390625f;
    }

    /**
     * Unknown names read as 0, and alpha is widened from int; getTargetValue reads the same fields
     * and differs only in being called with the target item.
     */
    private static float getStartValue(String property, PreviewItemDrawingParams params) {
        float value;
        switch (property) {
            case PREVIEW_TRANSX:
                value = params.transX;
                break;
            case PREVIEW_TRANSY:
                value = params.transY;
                break;
            case PREVIEW_ALPHA:
                value = params.alpha;
                break;
            case PREVIEW_SCALE:
                value = params.scale;
                break;
            default:
                value = 0.0f;
                break;
        }
        return value;
    }

    private static float getTargetValue(String property, PreviewItemDrawingParams params) {
        float value;
        switch (property) {
            case PREVIEW_TRANSX:
                value = params.transX;
                break;
            case PREVIEW_TRANSY:
                value = params.transY;
                break;
            case PREVIEW_ALPHA:
                value = params.alpha;
                break;
            case PREVIEW_SCALE:
                value = params.scale;
                break;
            default:
                value = 0.0f;
                break;
        }
        return value;
    }

    /**
     * When splitStacked is set, stacked drawables are flattened into their sub-items; everything is copied so
     * the inputs are never mutated.
     */
    public static List<PreviewItemDrawingParams> newAllPreviewItemParams(List<PreviewItemDrawingParams> params, boolean splitStacked) {
        // Each input item becomes either several flattened sub-items or one copy, and every result
        // is flagged through mIsSplitStackedDrawable accordingly.
        ArrayList<PreviewItemDrawingParams> result = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            final PreviewItemDrawingParams previewItemDrawingParams = params.get(i);
            if (previewItemDrawingParams.drawable instanceof StackedDrawable && splitStacked) {
                StackedDrawable stackedDrawable = (StackedDrawable) previewItemDrawingParams.drawable;
                // Split the stacked drawable into its items, mapped into the parent item's space
                stackedDrawable.getMPreviewItemsPram().getCurrentStackedParams().forEach(stackedParams -> {
                    PreviewItemDrawingParams copy = stackedParams.copy();
                    // The index is offset by the parent's index, and position and scale are scaled
                    // by the parent's scale then shifted: parent scale 0.5 and transX 40 with a
                    // sub-item at transX 20 and scale 0.8 give transX 50 and scale 0.4.
                    copy.index += previewItemDrawingParams.index;
                    copy.transX = (previewItemDrawingParams.scale * stackedParams.transX) + previewItemDrawingParams.transX;
                    copy.transY = (previewItemDrawingParams.scale * stackedParams.transY) + previewItemDrawingParams.transY;
                    copy.scale *= previewItemDrawingParams.scale;
                    // Sub-items without their own drawable fall back to the stack's holder
                    // drawable.
                    if (copy.drawable == null && (previewItemDrawingParams.drawable instanceof StackedDrawable)) {
                        copy.drawable = ((StackedDrawable) previewItemDrawingParams.drawable).getMHolderDrawable();
                    }
                    copy.mIsSplitStackedDrawable = true;
                    result.add(copy);
                });
            } else {
                PreviewItemDrawingParams copy = previewItemDrawingParams.copy();
                copy.mIsSplitStackedDrawable = false;
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * Write counterpart of getStartValue: unknown names are ignored and alpha is truncated to int,
     * e.g. 254.7 becomes 254.
     */
    private static void setFromValue(String property, PreviewItemDrawingParams params, float value) {
        switch (property) {
            case PREVIEW_TRANSX:
                params.transX = value;
                break;
            case PREVIEW_TRANSY:
                params.transY = value;
                break;
            case PREVIEW_ALPHA:
                params.alpha = (int) value;
                break;
            case PREVIEW_SCALE:
                params.scale = value;
                break;
            default:
                break;
        }
    }

    /**
     * Runs animateProperty for all four properties of each pair with tag index i, so calling again
     * with the same item count retargets the springs from the earlier call instead of adding new
     * ones; alpha gets bounce 0.
     */
    private static void doBlockSpringAnim(Pair<ArrayList<PreviewItemDrawingParams>, ArrayList<PreviewItemDrawingParams>> pair, ConcurrentHashMap<String, COUISpringAnimation> animations, ResizeSpringAnimationSet resizeSpringAnimationSet, float bounce, float response, IResizeSpringAnimListener iResizeSpringAnimListener) {
        for (int i = 0; i < pair.first.size(); i++) {
            PreviewItemDrawingParams fromItem = pair.first.get(i);
            PreviewItemDrawingParams toItem = pair.second.get(i);
            animateProperty(resizeSpringAnimationSet, animations, i, PREVIEW_TRANSX, fromItem, toItem, bounce, response, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, animations, i, PREVIEW_TRANSY, fromItem, toItem, bounce, response, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, animations, i, PREVIEW_SCALE, fromItem, toItem, bounce, response, iResizeSpringAnimListener);
            animateProperty(resizeSpringAnimationSet, animations, i, PREVIEW_ALPHA, fromItem, toItem, 0.0f, response, iResizeSpringAnimListener);
        }
    }
}
