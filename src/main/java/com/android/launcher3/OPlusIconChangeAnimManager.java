/*
 * Animates the swap of a BubbleTextView's icon and label when either changes.
 * startIconChangeAnimIfNeeded is the entry point: it consumes the view's one-shot
 * mIsNeedIconChangeAnim flag, filters by the view's mDisplay and mViewType, and routes to one of
 * three spring paths depending on whether the new and old icons are plain FastBitmapDrawables or
 * StackedDrawables. The plain path crossfades the old and new icons inside a two-layer drawable.
 * The stacked paths animate the StackedDrawable's own alpha and scale, and also its sub layer when
 * the old content must stay visible. The Property objects at the top expose drawable fields such
 * as mScale, mSubScale and mSubLayerAlpha to the animation classes, while label changes go through
 * changeTextWithFade and changeTextHighlightContent.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.FloatProperty;
import android.util.Property;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.launcher3.drawable.OplusLayerDrawable;
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.data.AppInfo;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;

import java.util.ArrayList;
import java.util.List;

public class OPlusIconChangeAnimManager {
    private static final String TAG = "OPlusIconChangeAnimManager";
    /**
     * The BOUNCE_* values are passed to each spring force's a(...) and the RESPONSE_* values to
     * its d(...). Alpha limits follow the Drawable range of 0 to 255, and scale limits are
     * fractions of full size.
     */
    private static final float BOUNCE_ALPHA = 0.0f;

    private static final float BOUNCE_SCALE = 0.35f;
    private static final float BOUNCE_SCALE_HIDE_STACKED = 0.0f;
    private static final int LAYER_BOTTOM = 0;
    private static final int LAYER_TOP = 1;
    private static final float MAX_ALPHA_FLOAT = 255.0f;
    private static final int MAX_ALPHA = 255;
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_VISIBLE_CHANGE_SCALE_STACKED = 0.001f;
    private static final float MIN_ALPHA_FLOAT = 0.0f;
    private static final int MIN_ALPHA = 0;
    private static final float MIN_SCALE_LAYER_BOTTOM = 0.0f;
    private static final float MIN_SCALE_LAYER_TOP = 0.5f;
    private static final float MIN_SCALE_LAYER_BOTTOM_STACKED = 0.5f;
    private static final float RESPONSE_ALPHA_HIDE = 0.2f;
    private static final float RESPONSE_ALPHA_SHOW = 0.3f;
    private static final float RESPONSE_SCALE = 0.4f;
    private static final long FADE_DURATION = 130L;
    /**
     * Drives the sub layer inversely to the animated value while pinning the main alpha at 255. A
     * value of 0 gives sub-layer alpha 255, and 200 gives 55. Math.abs folds values above 255
     * back, so 300 gives 45.
     */
    public static final Property<FastBitmapDrawable, Integer> ALPHA_SUB_LAYER =
            new Property<FastBitmapDrawable, Integer>(
                    int.class, "alpha_sub_layer") {
                @Override
                public Integer get(FastBitmapDrawable d) {
                    return d.getAlpha();
                }

                @Override
                public void set(FastBitmapDrawable d, Integer value) {
                    d.setAlpha(255);
                    d.setSubLayerAlpha(Math.abs(MAX_ALPHA - value));
                    d.invalidateSelf();
                }
            };

    /**
     * Unlike ALPHA_SUB_LAYER, writes the value straight to the sub layer and leaves the main alpha
     * untouched.
     */
    public static final Property<FastBitmapDrawable, Integer> ALPHA_ONLY_SUB_LAYER =
            new Property<FastBitmapDrawable, Integer>(
                    int.class, "alpha_only_sub_layer") {
                @Override
                public Integer get(FastBitmapDrawable d) {
                    return d.mSubLayerAlpha;
                }

                @Override
                public void set(FastBitmapDrawable d, Integer value) {
                    d.setSubLayerAlpha(value);
                    d.invalidateSelf();
                }
            };

    /**
     * Writes mSubScale directly. The invalidateSelf call, as in the other setters, asks for a
     * redraw with the new value.
     */
    public static final Property<FastBitmapDrawable, Float> SCALE_ONLY_SUB_LAYER =
            new Property<FastBitmapDrawable, Float>(
                    float.class, "scale_only_sub_layer") {
                @Override
                public Float get(FastBitmapDrawable d) {
                    return d.mSubScale;
                }
                @Override
                public void set(FastBitmapDrawable d, Float value) {
                    d.mSubScale = value;
                    d.invalidateSelf();
                }
            };

    public static final FloatProperty<FastBitmapDrawable> SCALE =
            new FloatProperty<FastBitmapDrawable>("scale") {
                @Override
                public Float get(FastBitmapDrawable d) {
                    return d.mScale;
                }

                @Override
                public void setValue(FastBitmapDrawable d, float v) {
                    d.mScale = v;
                    d.invalidateSelf();
                }
            };

    /**
     * Reads and writes the scale of the top layer, index 1, which holds the incoming icon in
     * handleFastIconChange. When that layer is not a FastBitmapDrawable, the getter reports 1.0
     * and the setter changes nothing.
     */
    private static final FloatProperty<LayerDrawable> LAYER_SCALE =
            new FloatProperty<LayerDrawable>("layer_scale") {
                @Override
                public Float get(LayerDrawable d) {
                    Drawable layerDrawable = d.getDrawable(LAYER_TOP);
                    if (layerDrawable instanceof FastBitmapDrawable) {
                        return ((FastBitmapDrawable) layerDrawable).mScale;
                    }

                    return 1.0f;
                }

                @Override
                public void setValue(LayerDrawable d, float v) {
                    scaleLayerDrawable(d, LAYER_TOP, v);
                }
            };

    /**
     * Same as LAYER_SCALE but for the bottom layer at index 0, which holds the outgoing icon.
     */
    private static final FloatProperty<LayerDrawable> LAYER_SCALE_SUB =
            new FloatProperty<LayerDrawable>("layer_scale_sub") {
                @Override
                public Float get(LayerDrawable d) {
                    Drawable layerDrawable = d.getDrawable(LAYER_BOTTOM);
                    if (layerDrawable instanceof FastBitmapDrawable) {
                        return ((FastBitmapDrawable) layerDrawable).mScale;
                    }
                    return 1.0f;
                }

                @Override
                public void setValue(LayerDrawable d, float v) {
                    scaleLayerDrawable(d, LAYER_BOTTOM, v);
                }
            };

    public static final Property<FastBitmapDrawable, Integer> ALPHA =
            new Property<FastBitmapDrawable, Integer>(
                    int.class, "alpha") {
                @Override
                public Integer get(FastBitmapDrawable d) {
                    return d.getAlpha();
                }

                @Override
                public void set(FastBitmapDrawable d, Integer value) {
                    d.setAlpha(value);
                    d.invalidateSelf();
                }
            };

    private static final Property<Drawable, Integer> LAYER_ALPHA =
            new Property<Drawable, Integer>(
                    int.class, "icon_alpha_sub_layer") {
                @Override
                public Integer get(Drawable drawable) {
                    return drawable.getAlpha();
                }

                @Override
                public void set(Drawable drawable, Integer alpha) {
                    drawable.setAlpha(alpha);
                    drawable.invalidateSelf();
                }
            };

    /**
     * Alpha property in the form the springs take: the spring works in floats and the setter
     * truncates with an int cast, so 127.9 is applied as 127.
     */
    private static final FloatPropertyCompat<FastBitmapDrawable> ALPHA_SPRING =
            new FloatPropertyCompat<FastBitmapDrawable>("alpha_spring") {
                @Override
                public float getValue(FastBitmapDrawable drawable) {
                    return drawable.getAlpha();
                }

                @Override
                public void setValue(FastBitmapDrawable drawable, float value) {
                    drawable.setAlpha((int) value);
                    drawable.invalidateSelf();
                }
            };

    private static final FloatPropertyCompat<FastBitmapDrawable> SCALE_SPRING =
            new FloatPropertyCompat<FastBitmapDrawable>("scale_spring") {
                @Override
                public float getValue(FastBitmapDrawable drawable) {
                    return drawable.mScale;
                }

                @Override
                public void setValue(FastBitmapDrawable drawable, float value) {
                    drawable.mScale = value;
                    drawable.invalidateSelf();
                }
            };

    /**
     * Sub-layer alpha for springs. As in ALPHA_SPRING, the float is truncated to an int before
     * setSubLayerAlpha.
     */
    private static final FloatPropertyCompat<FastBitmapDrawable> ALPHA_ONLY_SUB_LAYER_SPRING =
            new FloatPropertyCompat<FastBitmapDrawable>("alpha_only_sub_layer_spring") {
                @Override
                public float getValue(FastBitmapDrawable drawable) {
                    return drawable.mSubLayerAlpha;
                }

                @Override
                public void setValue(FastBitmapDrawable drawable, float value) {
                    drawable.setSubLayerAlpha((int) value);
                    drawable.invalidateSelf();
                }
            };

    private static final FloatPropertyCompat<FastBitmapDrawable> SCALE_ONLY_SUB_LAYER_SPRING =
            new FloatPropertyCompat<FastBitmapDrawable>("scale_only_sub_layer_spring") {
                @Override
                public float getValue(FastBitmapDrawable drawable) {
                    return drawable.mSubScale;
                }

                @Override
                public void setValue(FastBitmapDrawable drawable, float value) {
                    drawable.mSubScale = value;
                    drawable.invalidateSelf();
                }
            };

    /**
     * The view whose icon and label this manager swaps, set once in the constructor.
     * startIconChangeAnimIfNeeded, changeTextWithFade and onDestroy return early if it is null.
     */
    private BubbleTextView mBubbleTextView;

    /**
     * Holds the springs of the plain-icon crossfade only; the stacked paths create their springs
     * without recording them here. It is null until the first crossfade, and is nulled again by
     * onDestroy and by the next start.
     */
    private ArrayList<COUISpringAnimation> mAnimSet;

    /**
     * The last text fade sequence, kept so that a new call or onDestroy can stop one that is still
     * running.
     */
    private AnimatorSet mTextFadeAnimatorSet;

    public OPlusIconChangeAnimManager(BubbleTextView view) {
        mBubbleTextView = view;
    }

    /**
     * Stacks the old icon at index 0 and the new one at index 1 of a layer drawable that becomes
     * the view's icon. Four springs are then built, each toward the target given to its
     * constructor: new alpha toward 255, new scale toward 1.0, old alpha toward 0 and old scale
     * toward 0.0.
     */
    private void handleFastIconChange(FastBitmapDrawable drawable,
            FastBitmapDrawable oldDrawable, int display) {
        final OplusLayerDrawable layerDrawable = new OplusLayerDrawable(new Drawable[] {
                oldDrawable, drawable
        });
        // The new icon starts invisible and the old one fully opaque, so the first frame of the
        // layer drawable shows only the icon that was already on screen.
        drawable.setAlpha(0);
        oldDrawable.setAlpha(255);
        mBubbleTextView.setIcon(layerDrawable);

        mAnimSet = new ArrayList<>();
        final COUISpringAnimation animAlpha = new COUISpringAnimation(drawable, ALPHA_SPRING,
                (float) (MAX_ALPHA));
        animAlpha.m(0.0f);
        COUISpringForce forceAlpha = animAlpha.A;
        forceAlpha.a(BOUNCE_ALPHA);
        forceAlpha.d(RESPONSE_ALPHA_SHOW);
        animAlpha.k(0.00390625f);
        // Besides forcing full alpha, this lambda is the only caller of
        // handleFastIconChangeAnimEnd, so the final icon is installed only through the new icon's
        // alpha spring.
        animAlpha.a((animation, canceled, value, velocity) -> {
            drawable.setAlpha(MAX_ALPHA);
            handleFastIconChangeAnimEnd(layerDrawable);
        });
        mAnimSet.add(animAlpha);

        final COUISpringAnimation animScale = new COUISpringAnimation(drawable, SCALE_SPRING,
                MAX_SCALE);
        animScale.m(MIN_SCALE_LAYER_TOP);
        COUISpringForce forceScale = animScale.A;
        forceScale.a(BOUNCE_SCALE);
        forceScale.d(RESPONSE_SCALE);
        animScale.k(0.002f);
        animScale.a((animation, canceled, value, velocity) -> {
            drawable.mScale = MAX_SCALE;
        });
        mAnimSet.add(animScale);

        final COUISpringAnimation animOldAlpha = new COUISpringAnimation(oldDrawable, ALPHA_SPRING,
                MIN_ALPHA_FLOAT);
        animOldAlpha.m(MAX_ALPHA_FLOAT);
        COUISpringForce forceOldAlpha = animOldAlpha.A;
        forceOldAlpha.a(BOUNCE_ALPHA);
        forceOldAlpha.d(RESPONSE_ALPHA_HIDE);
        animOldAlpha.k(0.00390625f);
        animOldAlpha.a((animation, canceled, value, velocity) -> {
            oldDrawable.setAlpha(MIN_ALPHA);
        });
        mAnimSet.add(animOldAlpha);

        final COUISpringAnimation animOldScale = new COUISpringAnimation(oldDrawable, SCALE_SPRING,
                MIN_SCALE_LAYER_BOTTOM);
        animOldScale.m(MAX_SCALE);
        COUISpringForce forceOldScale = animOldScale.A;
        forceOldScale.a(BOUNCE_SCALE);
        forceOldScale.d(RESPONSE_SCALE);
        animOldScale.k(0.002f);
        animOldScale.a((animation, canceled, value, velocity) -> {
            oldDrawable.mScale = MIN_SCALE_LAYER_BOTTOM;
        });
        mAnimSet.add(animOldScale);
        // All four springs are in mAnimSet before this loop, so isIconChangeAnimRunning can report
        // any of them as running.
        for (COUISpringAnimation anim : mAnimSet) {
            anim.v();
        }
        // Only display 1 requests the label fade here; display 11 gets the icon crossfade without
        // it.
        if (display == 1) {
            mBubbleTextView.setIsNeedTextChangeAnim(true);
        }
    }

    /**
     * Replaces the temporary layer drawable with a final icon. A saved fancy drawable wins when
     * the tag is an AppInfo marked mIsFancyIcon: its root is set back to full alpha, re-rendered
     * and installed directly, skipping applyFromApplicationInfo. Otherwise the top layer is reset
     * to 255 and the view rebuilds its icon from the AppInfo tag. A tag of any other type leaves
     * the layer drawable in place.
     */
    private void handleFastIconChangeAnimEnd(OplusLayerDrawable layeredText) {
        FancyDrawable recordFancyDrawable = mBubbleTextView.originFancyDrawable;
        // The field is cleared before the check, so the saved fancy drawable is consumed once even
        // when it ends up not applied.
        mBubbleTextView.originFancyDrawable = null;
        if (recordFancyDrawable != null) {
            Object info = mBubbleTextView.getTag();
            if (info instanceof AppInfo && ((AppInfo) info).mIsFancyIcon) {
                recordFancyDrawable.getController().getRoot().setRootAlpha(MAX_ALPHA);
                recordFancyDrawable.getController().getRoot().requestRender();
                mBubbleTextView.applyCompoundDrawables(recordFancyDrawable);
                mBubbleTextView.mIcon = recordFancyDrawable;
                return;
            }
        }
        if (layeredText != null) {
            Drawable layerDrawable = layeredText.getDrawable(LAYER_TOP);
            if (layerDrawable != null) {
                layerDrawable.setAlpha(MAX_ALPHA);
            }
        }
        Object info = mBubbleTextView.getTag();
        if (info instanceof AppInfo) {
            mBubbleTextView.applyFromApplicationInfo((AppInfo) info);
        }
    }

    /**
     * Handles a plain icon turning into a two-item stack; any other item count leaves the drawable
     * untouched and unanimated. The first item is kept still and only the second is flagged to
     * animate. The whole drawable is set to scale 0.5 and alpha 0 and springs toward 1.0 and 255,
     * with the sub layer off.
     */
    private void handleOneToStackedChange(StackedDrawable stackedDrawable) {
        BFPreviewItemDrawingParams previewItemsPram = stackedDrawable.getMPreviewItemsPram();
        if (previewItemsPram.getCurrentStackedParams().size() != 2) {
            return;
        }
        stackedDrawable.setMUseSublayer(false);
        previewItemsPram.getCurrentStackedParams().get(0)
                .needIconChangeAnim = false;
        previewItemsPram.getCurrentStackedParams().get(1)
                .needIconChangeAnim = true;
        stackedDrawable.mScale = MIN_SCALE_LAYER_BOTTOM_STACKED;
        stackedDrawable.setAlpha(MIN_ALPHA);
        final COUISpringAnimation animAlpha = new COUISpringAnimation(stackedDrawable,
                ALPHA_SPRING, (float) (MAX_ALPHA));
        animAlpha.m(MIN_ALPHA_FLOAT);
        COUISpringForce forceAlpha = animAlpha.A;
        forceAlpha.a(BOUNCE_ALPHA);
        forceAlpha.d(RESPONSE_ALPHA_SHOW);
        animAlpha.k(0.00390625f);
        animAlpha.a((animation, canceled, value, velocity) -> {
            stackedDrawable.setAlpha(MAX_ALPHA);
        });

        final COUISpringAnimation animScale = new COUISpringAnimation(stackedDrawable, SCALE_SPRING,
                MAX_SCALE);
        animScale.m(MIN_SCALE_LAYER_BOTTOM_STACKED);
        COUISpringForce forceScale = animScale.A;
        forceScale.a(BOUNCE_SCALE);
        forceScale.d(RESPONSE_SCALE);
        animScale.k(0.002f);
        animScale.a((animation, canceled, value, velocity) -> {
            stackedDrawable.mScale = MAX_SCALE;
        });
        stackedDrawable.onDropWithStackAnimation();
        animAlpha.v();
        animScale.v();


    }

    /**
     * Compares the item counts of the old and new stacks. If the count grew from one item, only
     * onDropWithStackAnimation is called. If it grew from two or more, the newest item is flagged
     * and the whole drawable is set to alpha 0 and scale 0.5 before springing toward 255 and 1.0.
     * An equal or smaller count uses the sub-layer crossfade. Example: 2 to 3 flags index 2; 1 to
     * 2 only calls onDropWithStackAnimation; 3 to 3 or 3 to 2 goes to
     * handleStackedIconChangeReplace.
     */
    private void handleStackedIconChange(StackedDrawable stackedDrawable,
            StackedDrawable stackedDrawableOld) {
        // Recorded before branching, so the new drawable holds the old preview parameters on every
        // path below.
        stackedDrawable.setMLastPreviewItemsPram(stackedDrawableOld.getMPreviewItemsPram());
        BFPreviewItemDrawingParams previewItemsPram = stackedDrawable.getMPreviewItemsPram();
        BFPreviewItemDrawingParams oldParam = stackedDrawableOld.getMPreviewItemsPram();
        final int newCount, oldCount;
        newCount = previewItemsPram.getCurrentStackedParams().size();
        oldCount = oldParam.getCurrentStackedParams().size();
        if (oldCount < newCount) {
            // count change
            stackedDrawable.setMUseSublayer(false);
            if (oldCount == 1) {
                stackedDrawable.onDropWithStackAnimation();
            } else {
                previewItemsPram.getCurrentStackedParams().get(newCount - 1)
                        .needIconChangeAnim = true;
                stackedDrawable.mScale = MIN_SCALE_LAYER_BOTTOM_STACKED;
                stackedDrawable.setAlpha(MIN_ALPHA);
                final COUISpringAnimation animAlpha = new COUISpringAnimation(stackedDrawable,
                        ALPHA_SPRING, (float) (MAX_ALPHA));
                animAlpha.m(MIN_ALPHA_FLOAT);
                COUISpringForce forceAlpha = animAlpha.A;
                forceAlpha.a(BOUNCE_ALPHA);
                forceAlpha.d(RESPONSE_ALPHA_SHOW);
                animAlpha.k(0.00390625f);
                animAlpha.a((animation, canceled, value, velocity) -> {
                    stackedDrawable.setAlpha(MAX_ALPHA);
                });

                final COUISpringAnimation animScale = new COUISpringAnimation(stackedDrawable,
                        SCALE_SPRING, MAX_SCALE);
                animScale.m(MIN_SCALE_LAYER_BOTTOM_STACKED);
                COUISpringForce forceScale = animScale.A;
                forceScale.a(BOUNCE_SCALE);
                forceScale.d(RESPONSE_SCALE);
                animScale.k(0.002f);
                animScale.a((animation, canceled, value, velocity) -> {
                    stackedDrawable.mScale = MAX_SCALE;
                });
                animAlpha.v();
                animScale.v();
            }
        } else {
            // just replace, use sublayer
            handleStackedIconChangeReplace(stackedDrawable, newCount);
        }
    }

    /**
     * The sub layer holds the old content at full alpha and scale 1.0, while the main layer fades
     * in from half scale. The sub layer then fades to 0 and shrinks to 0.5. newCount is the new item
     * count, passed on so the icon can be re-applied at the end.
     */
    private void handleStackedIconChangeReplace(StackedDrawable stackedDrawable, int newCount) {
        stackedDrawable.setMUseSublayer(true);
        stackedDrawable.mSubScale = MAX_SCALE;
        stackedDrawable.mSubLayerAlpha = MAX_ALPHA;

        stackedDrawable.mScale = MIN_SCALE_LAYER_BOTTOM_STACKED;
        stackedDrawable.setAlpha(MIN_ALPHA);
        final COUISpringAnimation animAlpha = new COUISpringAnimation(stackedDrawable, ALPHA_SPRING,
                (float) MAX_ALPHA);
        animAlpha.m(MIN_ALPHA_FLOAT);
        COUISpringForce forceAlpha = animAlpha.A;
        forceAlpha.a(BOUNCE_ALPHA);
        forceAlpha.d(RESPONSE_ALPHA_SHOW);
        animAlpha.k(0.00390625f);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, stackedDrawable.hashCode() + ":handleStackedIconChangeReplace alpha start");
        }
        // Only this main-alpha lambda switches the sub layer off and calls reApplyInfoIfNeeded.
        // The sub-layer lambdas just write their final values of alpha 0 and scale 0.5.
        animAlpha.a((animation, canceled, value, velocity) -> {
            stackedDrawable.setAlpha(MAX_ALPHA);
            stackedDrawable.mSubLayerAlpha = MIN_ALPHA;
            stackedDrawable.setMUseSublayer(false);
            reApplyInfoIfNeeded(newCount);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, stackedDrawable.hashCode() + ":handleStackedIconChangeReplace alpha end");
            }
        });

        final COUISpringAnimation animScale = new COUISpringAnimation(stackedDrawable,
                SCALE_SPRING, MAX_SCALE);
        animScale.m(MIN_SCALE_LAYER_BOTTOM_STACKED);
        COUISpringForce forceScale = animScale.A;
        forceScale.a(BOUNCE_SCALE);
        forceScale.d(RESPONSE_SCALE);
        animScale.k(0.001f);
        animScale.a((animation, canceled, value, velocity) -> stackedDrawable.mScale = MAX_SCALE);

        final COUISpringAnimation animSubAlpha = new COUISpringAnimation(stackedDrawable,
                ALPHA_ONLY_SUB_LAYER_SPRING, MIN_ALPHA_FLOAT);
        animSubAlpha.m(MAX_ALPHA_FLOAT);
        COUISpringForce forceOldAlpha = animSubAlpha.A;
        forceOldAlpha.a(BOUNCE_ALPHA);
        forceOldAlpha.d(RESPONSE_ALPHA_HIDE);
        animSubAlpha.k(0.00390625f);
        animSubAlpha.a((animation, canceled, value, velocity) ->
                clearSubLayerAlpha(stackedDrawable, animation, canceled, value, velocity));

        final COUISpringAnimation animSubScale = new COUISpringAnimation(stackedDrawable,
                SCALE_ONLY_SUB_LAYER_SPRING, MIN_SCALE_LAYER_BOTTOM_STACKED);
        animSubScale.m(MAX_SCALE);
        COUISpringForce forceOldScale = animSubScale.A;
        // Gets BOUNCE_SCALE_HIDE_STACKED (0) where every other scale spring in this class gets
        // BOUNCE_SCALE (0.35).
        forceOldScale.a(BOUNCE_SCALE_HIDE_STACKED);
        forceOldScale.d(RESPONSE_SCALE);
        animSubScale.k(0.001f);
        animSubScale.a((animation, canceled, value, velocity) ->
                setHalfSubScale(stackedDrawable, animation, canceled, value, velocity));
        animAlpha.v();
        animScale.v();
        animSubAlpha.v();
        animSubScale.v();
    }

    /**
     * Takes the same parameters as the spring lambdas, ignores all but the drawable, and leaves
     * the sub layer at scale 0.5.
     */
    private static void setHalfSubScale(StackedDrawable stackedDrawable,
            COUIDynamicAnimation animation,
            boolean canceled, float value, float velocity) {
        stackedDrawable.mSubScale = MIN_SCALE_LAYER_BOTTOM_STACKED;
    }

    /**
     * Takes the same parameters as the spring lambdas, ignores all but the drawable, and leaves
     * the sub-layer alpha at 0.
     */
    private static void clearSubLayerAlpha(StackedDrawable stackedDrawable,
            COUIDynamicAnimation animation,
            boolean canceled, float value, float velocity) {
        stackedDrawable.mSubLayerAlpha = MIN_ALPHA;
    }

    /**
     * Tolerates null and acts only on springs whose running flag is set. onDestroy passes every
     * spring in mAnimSet through it.
     */
    private static void cancelIfRunning(COUISpringAnimation anim) {
        if (anim != null && anim.running) {
            anim.c();
        }
    }

    /**
     * Same check as cancelIfRunning, applied when a new icon change clears the previous set.
     */
    private static void cancelIfRunningAtStart(COUISpringAnimation anim) {
        if (anim != null && anim.running) {
            anim.c();
        }
    }

    /**
     * Only a single-item result is rebuilt from the AppInfo tag; larger stacks keep the
     * StackedDrawable that was just animated.
     */
    private void reApplyInfoIfNeeded(int newCount) {
        if (newCount == 1) {
            Object info = mBubbleTextView.getTag();
            if (info instanceof AppInfo) {
                mBubbleTextView.applyFromApplicationInfo((AppInfo) info);
            }
        }
    }

    /**
     * Sets mScale on one layer and invalidates it. A layer that is not a FastBitmapDrawable is
     * left unchanged. LAYER_SCALE and LAYER_SCALE_SUB both route through here.
     */
    public static void scaleLayerDrawable(LayerDrawable d, int layer, float scale) {
        Drawable layerDrawable = d.getDrawable(layer);
        if (layerDrawable instanceof FastBitmapDrawable) {
            ((FastBitmapDrawable) layerDrawable).mScale = scale;
            layerDrawable.invalidateSelf();
        }
    }

    /**
     * Bolds the first case-insensitive match of each key in the text and gives it the search
     * background color. Empty text, or a null or empty key list, sets the text unchanged. Example:
     * "Camera" with keys "cam" and "era" marks 0 to 3 and 3 to 6. A key with no match adds
     * nothing, and only the first occurrence of a key is marked.
     */
    public void changeTextHighlightContent(List<String> data, CharSequence text) {
        String txt = text.toString();
        if (TextUtils.isEmpty(txt)) {
            mBubbleTextView.setText(text);
            return;
        }
        // The lower-cased copy is used only for matching; spString keeps the original casing for
        // display.
        txt = txt.toLowerCase();
        if (data == null || data.isEmpty()) {
            mBubbleTextView.setText(text);
            return;
        }
        SpannableString spString = new SpannableString(text.toString());
        int color = mBubbleTextView.getResources().getColor(
                R.color.drawer_search_default_bg_color);
        for (String key : data) {
            int index = txt.indexOf(key.toLowerCase());
            if (index >= 0) {
                spString.setSpan(new BackgroundColorSpan(color), index, index + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spString.setSpan(new StyleSpan(Typeface.BOLD), index, index + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mBubbleTextView.setText(spString);
    }

    /**
     * Fades the label out over 130 ms, sets the new text when that fade ends, then fades back in
     * over 130 ms, 260 ms in all, with the move-ease interpolator set on the sequence. It runs
     * only while the view's mIsNeedTextChangeAnim is true, and it clears that flag on start, end
     * and cancel, so one request gives one fade.
     */
    public void changeTextWithFade(CharSequence text) {
        if (mBubbleTextView == null || !mBubbleTextView.mIsNeedTextChangeAnim) {
            return;
        }
        // Cancelling the earlier sequence runs its cancel listener, which writes that call's text
        // and restores full alpha before the new sequence begins.
        if (mTextFadeAnimatorSet != null && mTextFadeAnimatorSet.isRunning()) {
            mTextFadeAnimatorSet.cancel();
        }

        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setDuration(FADE_DURATION);
        fadeOutAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            mBubbleTextView.setTextAlpha(alpha);
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBubbleTextView.setText(text);
            }
        });

        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setDuration(FADE_DURATION);
        fadeInAnimator.addUpdateListener(animation -> {
            float Alpha = (float) animation.getAnimatedValue();
            mBubbleTextView.setTextAlpha(Alpha);
        });

        mTextFadeAnimatorSet = new AnimatorSet();
        mTextFadeAnimatorSet.playSequentially(fadeOutAnimator, fadeInAnimator);
        mTextFadeAnimatorSet.setInterpolator(new COUIMoveEaseInterpolator());
        mTextFadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mBubbleTextView.mIsNeedTextChangeAnim = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBubbleTextView.mIsNeedTextChangeAnim = false;
            }

            // A cancelled sequence may stop before the fade-out listener has set the text, so the
            // text and full alpha are applied here. This keeps the label from being left stale or
            // half transparent.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mBubbleTextView.setText(text);
                mBubbleTextView.setTextAlpha(1.0f);
                mBubbleTextView.mIsNeedTextChangeAnim = false;
            }
        });
        mTextFadeAnimatorSet.start();
    }

    /**
     * Looks only at the crossfade springs in mAnimSet. A stacked change alone never puts springs
     * there, so it yields false.
     */
    public boolean isIconChangeAnimRunning () {
        if (mAnimSet != null && !mAnimSet.isEmpty()) {
            for (COUISpringAnimation anim : mAnimSet) {
                if (anim.running) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears both request flags so no later call starts an animation, and stops a running text
     * fade. Every tracked spring goes through cancelIfRunning before the list is dropped. A text
     * set that has already finished is kept rather than nulled.
     */
    public void onDestroy() {
        if (mBubbleTextView == null) return;
        mBubbleTextView.setIsNeedIconChangeAnim(false);
        mBubbleTextView.setIsNeedTextChangeAnim(false);
        if (mTextFadeAnimatorSet != null && mTextFadeAnimatorSet.isRunning()) {
            mTextFadeAnimatorSet.cancel();
            mTextFadeAnimatorSet = null;
        }
        if (mAnimSet != null) {
            mAnimSet.forEach(OPlusIconChangeAnimManager::cancelIfRunning);
            mAnimSet.clear();
            mAnimSet = null;
        }
    }

    /**
     * Runs at most once per request, because the flag is cleared before any filtering and a
     * rejected icon still consumes it. It proceeds only for display 11, or for display 1 with view
     * type 256 or 2, and only when newIcon is a FastBitmapDrawable. Example: display 1 with view
     * type 2 goes on, display 1 with view type 3 returns, and display 11 goes on with any view
     * type.
     */
    public void startIconChangeAnimIfNeeded(Drawable newIcon) {
        if (mBubbleTextView == null) return;
        if(!mBubbleTextView.mIsNeedIconChangeAnim){
            if(LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "don`t need icon change anim for " + this + " with bubbleTextView " +
                        mBubbleTextView);
            }
            return;
        }
        mBubbleTextView.setIsNeedIconChangeAnim(false);
        final int display = mBubbleTextView.mDisplay;
        final int viewTpe = mBubbleTextView.mViewType;
        boolean isApp = display == 1
                && (viewTpe == 256 || viewTpe == 2);
        if ((display != 11 && !isApp) || newIcon == null
                || !(newIcon instanceof FastBitmapDrawable)) {
            return;
        }
        FastBitmapDrawable drawable = (FastBitmapDrawable) newIcon;
        // Springs left from a previous crossfade go through cancelIfRunningAtStart and are
        // dropped, so two crossfades never share mAnimSet.
        if (mAnimSet != null) {
            mAnimSet.forEach(OPlusIconChangeAnimManager::cancelIfRunningAtStart);
            mAnimSet.clear();
            mAnimSet = null;
        }
        Drawable oldIcon = mBubbleTextView.getIcon();
        // A non-stacked new icon over any FastBitmapDrawable crossfades, and a StackedDrawable
        // counts as one. A stacked new icon over a stacked one uses handleStackedIconChange, and
        // over any other non-null icon uses handleOneToStackedChange. A null old icon, or a
        // non-stacked new icon over another drawable type, gets no animation.
        boolean isStackedDrawable = drawable instanceof StackedDrawable;
        if (!isStackedDrawable && oldIcon != null && oldIcon instanceof FastBitmapDrawable) {
            final FastBitmapDrawable oldDrawable = (FastBitmapDrawable) oldIcon;
            handleFastIconChange(drawable, oldDrawable, display);
        } else if (isStackedDrawable) {
            final StackedDrawable stackedDrawable = (StackedDrawable) drawable;
            if (oldIcon != null) {
                if (oldIcon instanceof StackedDrawable){
                    final StackedDrawable stackedDrawableOld = (StackedDrawable) oldIcon;
                    handleStackedIconChange(stackedDrawable, stackedDrawableOld);
                } else {
                    handleOneToStackedChange(stackedDrawable);
                }
            }
        }
    }
}
