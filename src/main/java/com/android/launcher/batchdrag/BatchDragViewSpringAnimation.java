/*
 * Builds the spring animations that carry one batch-dragged view to its target rectangle after
 * release. They animate alpha, rotation, scale on both axes and translation on both axes, plus a
 * progress value that switches the drag count display and, in some cases, a shadow.
 * getBatchDragViewSpringAnimation is the entry point: it reads the view's current alpha, scale,
 * rotation and translation as start values, derives end values from the
 * SpringAnimationDragViewParam and its animation type, and asks one private builder per property
 * for a spring. Each builder wraps a FloatValueHolder whose setValue writes every frame value
 * straight onto the BatchDragView. Call setIsDisplay before the entry point, because that flag
 * changes the final alpha and whether the view shrinks toward its top-left corner.
 */
package com.android.launcher.batchdrag;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher.SpringForceFactory;
import com.android.launcher3.R;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.model.data.ItemInfo;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.uiutil.ShadowUtils;

import util.MathUtils2;

public class BatchDragViewSpringAnimation {

    /**
     * Animation types read from the param. TOGETHER offsets views by index and tilts them.
     * ICON_LET_GO reverses the shadow fade and fires the count callback on the first frame.
     * THUMBNAIL_BOX swaps in fixed drop-thumbnail responses and gets no shadow.
     */
    public static final int ANIMATION_TYPE_TOGETHER = 0;
    public static final int ANIMATION_TYPE_ICON_LET_GO = 1;
    public static final int ANIMATION_TYPE_ICON_LET_GO_THUMBNAIL_BOX = 2;

    // for recovery anim
    public static final float DROP_RESPONSE_VALUE = 0.35f;
    private static final float DROP_THUM_RESPONSE_VALUE = 0.30f;
    public static final float DROP_HOTSEAT_RESPONSE_VALUE = 0.4f;
    /**
     * Response for scale, and for both translations in place of the caller's damping ratio, when
     * the type is ICON_LET_GO_THUMBNAIL_BOX.
     */
    private static final float RESPONSE_SCALE_DROP_THUM = 0.30f;
    public static final int ICON_DISPLAY_COUNT_MAX = Integer.MAX_VALUE;

    private static final float RESPONSE_SCALE = 0.45f;
    /**
     * Alpha response used instead of the caller's damping ratio for ICON_LET_GO_THUMBNAIL_BOX.
     */
    private static final float RESPONSE_ALPHA_DROP_THUM = 0.15f;
    /**
     * Bounce passed to both translation springs; the tablet value is used when
     * AppFeatureUtils.isTablet() is true.
     */
    public static final float TRANSLATION_BOUNCE = 0.2f;
    public static final float TABLET_TRANSLATION_BOUNCE = 0.15f;
    private static final float MINIMUM_VISIBLE_CHANGE_ROTATE = 0.1f;

    /**
     * Pixel offsets for TOGETHER mode: the view at index 1 gets 0, while other indices get -3
     * vertically.
     */
    private static final int OFFSET_WHEN_FIRST = 0;
    private static final int OFFSET_WHEN_OTHER = -3;

    /**
     * Passed last, after the light Y, Z and R values, to the shadow call in
     * addBatchDragViewShadow.
     */
    public static final int ICON_SHADOW_BLUR_RADIUS = 10;
    public static final int ICON_SHADOW_LIGHT_Z = 300;
    public static final int ICON_SHADOW_LIGHT_Y = 20;
    public static final int ICON_SHADOW_LIGHT_R = 600;

    /**
     * Count badge parameters. When null, the shadow animation is still added.
     */
    private BatchDragCountRender.DrawParams mDragCountParams;
    private SpringAnimationDragViewParam mSpringAnimationDragViewParam;
    private BatchDragView mBatchDragView;
    private View mAnchorView;
    /**
     * Anchor scroll X at drag start. It is compared with the anchor's current scroll so the target
     * stays aligned after the anchor scrolls.
     */
    private int mAnchorViewInitialScrollX;

    /**
     * Last alpha handed to addBatchDragViewShadow. It starts at 0, so a first call with 0 returns
     * early, and repeated equal frames do not rebuild the outline.
     */
    private float mShadowAlpha = 0f;
    /**
     * Set through setIsDisplay. In TOGETHER mode, false makes the view fade to 0 and allows the
     * shrink toward the corner for multi-cell items.
     */
    private boolean mIsDisplayDragView = false;

    /**
     * Multipliers on the final scale: 0.3 when needScaleToCenter is true, otherwise 1.
     */
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_OVER_FIVE = 0.3f;
    /**
     * Index of the lead view in TOGETHER mode. It is also the span above which an item counts as
     * larger than one cell.
     */
    private static final int FIRST_INDEX = 1;

    /**
     * Stores references only. anchorView and dragCountParams may be null; both are checked where
     * they are used.
     */
    public BatchDragViewSpringAnimation(SpringAnimationDragViewParam springAnimationDragViewParam,
            BatchDragView batchDragView, View anchorView,
            int anchorViewInitialScrollX, BatchDragCountRender.DrawParams dragCountParams) {
        mSpringAnimationDragViewParam = springAnimationDragViewParam;
        mBatchDragView = batchDragView;
        mAnchorView = anchorView;
        mAnchorViewInitialScrollX = anchorViewInitialScrollX;

        mDragCountParams = dragCountParams;
    }

    /**
     * Alpha spring whose frames go to the view's alpha. The caller passes finalAlpha as from
     * (given to the force constructor), 0 as to (given to the bounciness setter) and the current
     * alpha as value (the start). The thumbnail box type ignores dampingRatio.
     */
    private COUISpringAnimation getAlphaCouiSpringAnimation(float from, float to,
            float value, float dampingRatio) {
        FloatValueHolder alphaProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                mBatchDragView.setAlpha(value);
            }
        };

        COUISpringForce spring = new COUISpringForce(from);
        spring.a(to); // Bounciness.
        spring.d(
                mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO_THUMBNAIL_BOX
                ? RESPONSE_ALPHA_DROP_THUM : dampingRatio); // Response.
        COUISpringAnimation alphaSpringAnim = new COUISpringAnimation(alphaProperty);
        alphaSpringAnim.k(0.00390625f);
        alphaSpringAnim.A = spring;
        alphaSpringAnim.value = value;
        alphaSpringAnim.startValueSet = true;
        return alphaSpringAnim;
    }

    /**
     * Translation X holder that follows workspace scrolling. It captures the workspace scroll X
     * when built and, while needFlowWorkSpaceScroll is true, subtracts how far the workspace has
     * scrolled since then. For example, with 100 captured, 160 now and a frame value of 500,
     * translationX becomes 440.
     */
    private FloatValueHolder getFloatValueHolder() {
        final int initialScrollX = mBatchDragView.getWorkspaceScrollX();
        FloatValueHolder virtualScrollXProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                float actualValue = value;
                if (mBatchDragView.needFlowWorkSpaceScroll()) {
                    actualValue = value - (mBatchDragView.getWorkspaceScrollX()
                            - initialScrollX);
                }
                mBatchDragView.setTranslationX(actualValue);
            }
        };
        return virtualScrollXProperty;
    }

    /**
     * Rotation spring that starts from the view's current rotation and receives final_position as
     * its second factory argument. In TOGETHER mode, every index except 0 passes a first factory
     * argument of -2 for odd indices and 2 for even ones, so index 3 gets -2 and index 2 gets 2.
     * Other types, and index 0, pass 0.
     */
    private COUISpringAnimation getRotateCouiSpringAnimation(
            SpringAnimationDragViewParam springParam, float final_position, float dampingRatio) {
        int index = springParam.index();
        boolean offset = index % 2 != 0;
        int initialIndex =
                springParam.animationType() != ANIMATION_TYPE_TOGETHER || index == 0 ? 0 :
                        offset ? -2 : 2;
        FloatValueHolder rotateProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                mBatchDragView.setRotation(value);
            }
        };

        COUISpringForce springForceLet = SpringForceFactory.createSpringForce(initialIndex,
                final_position, dampingRatio);
        COUISpringAnimation rotateSpringAnim = new COUISpringAnimation(rotateProperty);
        rotateSpringAnim.A = springForceLet;
        rotateSpringAnim.value = mBatchDragView.getRotation();
        rotateSpringAnim.startValueSet = true;
        rotateSpringAnim.k(MINIMUM_VISIBLE_CHANGE_ROTATE);
        return rotateSpringAnim;
    }

    /**
     * Scale X spring that starts from the view's current scale. The factory receives endScale,
     * initialIndex and a response of 0.45 for TOGETHER and ICON_LET_GO, or 0.30 otherwise.
     * endScale is finalScaleX times 0.3 when shrinking toward the corner, so 1.0 becomes 0.3.
     */
    private COUISpringAnimation getScaleXCouiSpringAnimation(SpringAnimationDragViewParam springParam,
            boolean needScaleToCenter, int width, int height, float initialIndex, float finalIndex) {
        FloatValueHolder scaleXProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                mBatchDragView.setScaleX(value);
            }
        };
        // The pivot is shared by X and Y scaling, so setting it here also covers the Y spring
        // built after this one.
        updatePivWhenNeed(needScaleToCenter, width, height);

        float endScale = springParam.finalScaleX() * (needScaleToCenter ? SCALE_OVER_FIVE : SCALE_NORMAL);
        final COUISpringForce springForceLet =
                (mSpringAnimationDragViewParam.animationType() ==
                        ANIMATION_TYPE_TOGETHER
                        || mSpringAnimationDragViewParam.animationType()
                        == ANIMATION_TYPE_ICON_LET_GO) ?
                        SpringForceFactory.createSpringForce(endScale, initialIndex, RESPONSE_SCALE) :
                        SpringForceFactory.createSpringForce(endScale, initialIndex, RESPONSE_SCALE_DROP_THUM);

        final COUISpringAnimation scaleXSpringAnim = new COUISpringAnimation(scaleXProperty);
        scaleXSpringAnim.k(0.002f);
        scaleXSpringAnim.A = springForceLet;
        scaleXSpringAnim.value = mBatchDragView.getScaleX();
        scaleXSpringAnim.startValueSet = true;
        return scaleXSpringAnim;
    }

    /**
     * Scale Y counterpart of the X builder. It sets no pivot and relies on
     * getScaleXCouiSpringAnimation having run first. The factory receives endScale, from and the
     * same type-dependent response.
     */
    private COUISpringAnimation getScaleYCouiSpringAnimation(SpringAnimationDragViewParam springParam,
            boolean needScaleToCenter, float from, float to) {
        FloatValueHolder scaleYProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                mBatchDragView.setScaleY(value);
            }
        };

        float endScale = springParam.finalScaleY() * (needScaleToCenter
            ? SCALE_OVER_FIVE : SCALE_NORMAL);

        final COUISpringForce springForceLet =
                (mSpringAnimationDragViewParam.animationType() ==
                        ANIMATION_TYPE_TOGETHER
                        || mSpringAnimationDragViewParam.animationType()
                        == ANIMATION_TYPE_ICON_LET_GO) ?
                        SpringForceFactory.createSpringForce(endScale, from, RESPONSE_SCALE) :
                        SpringForceFactory.createSpringForce(endScale, from, RESPONSE_SCALE_DROP_THUM);

        final COUISpringAnimation scaleYSpringAnim = new COUISpringAnimation(scaleYProperty);
        scaleYSpringAnim.k(0.002f);
        scaleYSpringAnim.A = springForceLet;
        scaleYSpringAnim.value = mBatchDragView.getScaleY();
        scaleYSpringAnim.startValueSet = true;
        return scaleYSpringAnim;
    }

    /**
     * Target alpha: TOGETHER gives finalAlpha only while the drag view is displayed and 0
     * otherwise; every other type gives finalAlpha.
     */
    private float getIconAlpha(SpringAnimationDragViewParam springAnimationDragViewParam) {
        return springAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER
        ? (mIsDisplayDragView ? springAnimationDragViewParam.finalAlpha() : 0) :
            springAnimationDragViewParam.finalAlpha();
    }

    /**
     * -3 in TOGETHER mode for any index other than 1, otherwise 0.
     */
    private int getOffsetY(SpringAnimationDragViewParam springAnimationDragViewParam) {
        int offsetY =
                springAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER
                        && springAnimationDragViewParam.index() != FIRST_INDEX
                        ? OFFSET_WHEN_OTHER : OFFSET_WHEN_FIRST;
        return offsetY;
    }

    /**
     * Horizontal offset in TOGETHER mode, two pixels per step away from index 1: index 1 gives 0,
     * index 4 gives 6 and index 0 gives -2. Other types give 0.
     */
    private int getOffsetX(SpringAnimationDragViewParam springAnimationDragViewParam) {
        int offsetX =
                springAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER ?
                        (springAnimationDragViewParam.index() - FIRST_INDEX) * 2 :
                        OFFSET_WHEN_FIRST;
        return offsetX;
    }

    /**
     * True only in TOGETHER mode, while the drag view is not displayed, for an item spanning more
     * than one cell in either direction, such as a 2x1 item.
     */
    private boolean needScaleToCenter(SpringAnimationDragViewParam springAnimationDragViewParam,
            int spanX, int spanY) {
        return springAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER
                && !mIsDisplayDragView && (spanX > FIRST_INDEX || spanY > FIRST_INDEX);
    }

    /**
     * Corner pivot for the shrink toward the target's origin; centre pivot otherwise.
     */
    private void updatePivWhenNeed(boolean needScaleToCenter, int width, int height) {
        if (needScaleToCenter) {
            mBatchDragView.setPivotX(0);
            mBatchDragView.setPivotY(0);
        } else {
            mBatchDragView.setPivotX(width / 2f);
            mBatchDragView.setPivotY(height / 2f);
        }
    }

    /**
     * Progress spring whose values only drive a one-shot callback. The first frame above
     * mNotifyValue calls applyCountState(adjustCountView), and mNotify stops later frames from
     * calling it again. Each call builds a new holder, so the flag belongs to one animation.
     */
    private COUISpringAnimation getProgressCouiSpringAnimation(
            final float from,
            final float start,
            final float end,
            final float mNotifyValue,
            final boolean adjustCountView,
            final float response) {
        final FloatValueHolder progressProperty = new FloatValueHolder() {
            private boolean mNotify = false;
            @Override
            public void setValue(float value) {
                super.setValue(value);
                if (!mNotify && value > mNotifyValue) {
                    mNotify = true;
                    mBatchDragView.applyCountState(adjustCountView);
                }
            }
        };
        // start, end and response go to the factory; from becomes the start value.
        final COUISpringForce progressSpringForce =
                SpringForceFactory.createSpringForce(start, end, response);
        final COUISpringAnimation progressSpringAnim = new COUISpringAnimation(progressProperty);
        progressSpringAnim.k(0.01f);
        progressSpringAnim.A = progressSpringForce;
        progressSpringAnim.value = from;
        progressSpringAnim.startValueSet = true;
        return progressSpringAnim;
    }

    /**
     * Shadow spring between 0 and 255. ICON_LET_GO starts at 255 with 0 given to the force
     * constructor; every other type starts at 0 with 255 given to it. Each frame goes to
     * addBatchDragViewShadow.
     */
    private COUISpringAnimation getShadowAlphaCouiSpringAnimation() {
        FloatValueHolder shadowAlphaProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                addBatchDragViewShadow(value);
            }
        };
        final COUISpringForce springForce =
                new COUISpringForce(
                        mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO ?
                                0 : 255);
        springForce.a(0f); // Bounciness.
        springForce.d(0.3f); // Response.
        final COUISpringAnimation shadowAlphaSpringAnim = new COUISpringAnimation(shadowAlphaProperty);
        shadowAlphaSpringAnim.A = springForce;
        shadowAlphaSpringAnim.value =
                (
                    mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO) ?
                        255 : 0;
        shadowAlphaSpringAnim.startValueSet = true;
        return shadowAlphaSpringAnim;
    }

    /**
     * Translation Y spring that starts at startValue. The factory gets value, bounce, and either
     * the caller's dampingRatio (TOGETHER and ICON_LET_GO) or RESPONSE_SCALE_DROP_THUM (thumbnail
     * box).
     */
    private COUISpringAnimation getTranslateYCouiSpringAnimation(float value, float bounce,
            float startValue, float dampingRatio) {
        FloatValueHolder translateYProperty = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                mBatchDragView.setTranslationY(value);
            }
        };
        final COUISpringForce springForce =
                mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER
                        || mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO
                        ? SpringForceFactory.createSpringForce(value, bounce, dampingRatio) :
                        SpringForceFactory.createSpringForce(value, bounce, RESPONSE_SCALE_DROP_THUM);
        final COUISpringAnimation translateYSpringAnim = new COUISpringAnimation(translateYProperty);
        translateYSpringAnim.k(1.0f);
        translateYSpringAnim.A = springForce;
        translateYSpringAnim.value = startValue;
        translateYSpringAnim.startValueSet = true;
        return translateYSpringAnim;
    }

    /**
     * Same as the Y builder, but it writes through getFloatValueHolder so the X position keeps
     * compensating for workspace scroll while it runs.
     */
    private COUISpringAnimation getTranslateXCouiSpringAnimation(float value, float bounce,
            float startValue, float dampingRatio) {
        FloatValueHolder virtualScrollXProperty = getFloatValueHolder();
        final COUISpringForce springForce =
                mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER
                        || mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO
                        ? SpringForceFactory.createSpringForce(value, bounce, dampingRatio) :
                            SpringForceFactory.createSpringForce(value, bounce, RESPONSE_SCALE_DROP_THUM);
        final COUISpringAnimation translateXSpringAnim =
                new COUISpringAnimation(virtualScrollXProperty);
        translateXSpringAnim.k(1.0f);
        translateXSpringAnim.A = springForce;
        translateXSpringAnim.value = startValue;
        translateXSpringAnim.startValueSet = true;
        return translateXSpringAnim;
    }

    /**
     * Rebuilds the rounded outline and shadow of the view for an alpha on the 0 to 255 scale used
     * by the shadow spring.
     */
    public void addBatchDragViewShadow(float alpha) {
        int cornerRadius = mBatchDragView.getResources().getDimensionPixelSize(
                R.dimen.batch_drag_view_shadow_radius);
        // Skips identical consecutive values, including 0 on the first call.
        if (alpha == mShadowAlpha) {
            return;
        }
        mShadowAlpha = alpha;
        float newAlpha = alpha;
        float shadowMaxAlpha = mBatchDragView.getResources().getColor(
                R.color.batch_drag_view_shadow_color);
        // Scales the spring alpha down: 255 gives 5, 100 gives 2, and anything below 50 gives 0.
        int shadowNewAlpha = (int) (newAlpha * 0.02);
        int shadowColor = MathUtils2.withAlpha((int) shadowMaxAlpha,
                shadowNewAlpha);
        // The outline reads width and height when it is queried, not now, so it follows later size
        // changes; only the corner radius is fixed here.
        mBatchDragView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view != null && outline != null) {
                    int left = 0;
                    int top = 0;
                    int right = mBatchDragView.getWidth();
                    int bottom = mBatchDragView.getHeight();
                    float radius = cornerRadius;
                    outline.setRoundRect(left, top, right, bottom, radius);
                }
            }
        });
        // The blur radius comes from the same dimension resource as the corner radius.
        int blurRadius = mBatchDragView.getResources().getDimensionPixelSize(
                R.dimen.batch_drag_view_shadow_radius);
        ShadowUtils.f(mBatchDragView, blurRadius, shadowColor,
                BatchDragViewSpringAnimation.ICON_SHADOW_LIGHT_Y,
                BatchDragViewSpringAnimation.ICON_SHADOW_LIGHT_Z,
                BatchDragViewSpringAnimation.ICON_SHADOW_LIGHT_R,
                BatchDragViewSpringAnimation.ICON_SHADOW_BLUR_RADIUS);
    }

    /**
     * Must be set before getBatchDragViewSpringAnimation, which reads the flag for the final alpha
     * and the shrink-to-corner decision.
     */
    public void setIsDisplay(boolean isDisplay) {
        mIsDisplayDragView = isDisplay;
    }

    /**
     * Assembles the recovery set. currentVelocity, when not null, must hold at least two entries,
     * X then Y, which become the starting translation velocities. dampingRatio feeds rotation and
     * progress, and also alpha and translation except for the thumbnail box type.
     */
    public ResizeSpringAnimationSet getBatchDragViewSpringAnimation(float[] currentVelocity,
            float dampingRatio) {
        final Rect to = mSpringAnimationDragViewParam.to();
        // The original view's tag must be an ItemInfo; its spans decide needScaleToCenter.
        ItemInfo item = (ItemInfo)mBatchDragView.getOriginalView().getTag();
        int spanX = item.getSpanX();
        int spanY = item.getSpanY();
        float initAlpha, finalAlpha, initScaleX, initScaleY,
                initialTranslateX, initialTranslateY, finalTranslateX, finalTranslateY;
        initAlpha = mBatchDragView.getAlpha();
        initScaleX = mBatchDragView.getScaleX();
        int width = mBatchDragView.getMeasuredWidth();
        int height = mBatchDragView.getMeasuredHeight();
        int offsetX = getOffsetX(mSpringAnimationDragViewParam);
        getOffsetY(mSpringAnimationDragViewParam);
        finalAlpha = getIconAlpha(mSpringAnimationDragViewParam);
        // Start scale is the current scale times the param factor, so 0.9 with a factor of 1.2
        // gives 1.08.
        initScaleX *= mSpringAnimationDragViewParam.initScaleX();
        // Both axes start from the view's current horizontal scale.
        initScaleY = mBatchDragView.getScaleX() * (mSpringAnimationDragViewParam.initScaleY());

        initialTranslateX = mBatchDragView.getTranslationX();
        initialTranslateY = mBatchDragView.getTranslationY();
        // Compensate for how far the anchor view has scrolled since the drag started
        final int stableCenterX = to.left - mBatchDragView.getScrollX()
                + (mAnchorView != null ? mAnchorViewInitialScrollX - mAnchorView.getScrollX() : 0)
                + offsetX;
        // For example, with to.left 200, no view scroll, the anchor scrolled from 0 to 1080, and
        // offsetX 2, the target is 200 - 1080 + 2 = -878.
        finalTranslateX = stableCenterX;
        finalTranslateY = to.top - mBatchDragView.getScrollY();

        boolean needScaleToCenter = needScaleToCenter(
                mSpringAnimationDragViewParam, spanX, spanY
        );

        // The force is built from finalAlpha with bounciness 0, and the spring starts at the
        // current alpha.
        COUISpringAnimation alphaSpringAnim = getAlphaCouiSpringAnimation(finalAlpha, 0,
                initAlpha, dampingRatio);

        // Rotation receives 0 as its second factory argument.
        COUISpringAnimation rotateSpringAnim = getRotateCouiSpringAnimation(
                mSpringAnimationDragViewParam, 0, dampingRatio);

        // Built before the Y spring because it sets the pivot that both axes use.
        COUISpringAnimation scaleXSpringAnim = getScaleXCouiSpringAnimation(
                mSpringAnimationDragViewParam, needScaleToCenter, width, height, 0, initScaleX
        );

        COUISpringAnimation scaleYSpringAnim = getScaleYCouiSpringAnimation(
                mSpringAnimationDragViewParam, needScaleToCenter, 0, initScaleY
        );

        float bounceValue = AppFeatureUtils.isTablet() ?
                TABLET_TRANSLATION_BOUNCE : TRANSLATION_BOUNCE;
        final COUISpringAnimation translateXSpringAnim = getTranslateXCouiSpringAnimation(
            finalTranslateX, bounceValue, initialTranslateX, dampingRatio
        );
        final COUISpringAnimation translateYSpringAnim = getTranslateYCouiSpringAnimation(
                finalTranslateY, bounceValue, initialTranslateY, dampingRatio
        );

        // The view receives the X animation directly, in addition to the set.
        mBatchDragView.setXAnimation(translateXSpringAnim);

        if (currentVelocity != null) {
            translateXSpringAnim.velocity = currentVelocity[0];
            translateYSpringAnim.velocity = currentVelocity[1];
        }
        ResizeSpringAnimationSet mSpringRecoverAnimationSet = new ResizeSpringAnimationSet();

        mSpringRecoverAnimationSet.addAnimationWithTag(alphaSpringAnim, "alphaSpringAnim");
        mSpringRecoverAnimationSet.addAnimationWithTag(scaleXSpringAnim, "scaleXSpringAnim");
        mSpringRecoverAnimationSet.addAnimationWithTag(scaleYSpringAnim, "scaleYSpringAnim");
        mSpringRecoverAnimationSet.addAnimationWithTag(translateXSpringAnim, "transXSpringAnim");
        mSpringRecoverAnimationSet.addAnimationWithTag(translateYSpringAnim, "transYSpringAnim");
        mSpringRecoverAnimationSet.addAnimationWithTag(rotateSpringAnim, "rotateSpringAnim");

        BatchDragCountRender.DrawParams dragCountParams = mDragCountParams;

        // Shadow only when the badge count is above 1 or no badge params exist, and never for the
        // thumbnail box type.
        if ((dragCountParams == null || dragCountParams.number > 1)
                && (mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO
                || mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_TOGETHER)) {
            COUISpringAnimation shadowAlphaSpringAnimation = getShadowAlphaCouiSpringAnimation();
            mSpringRecoverAnimationSet.addAnimationWithTag(shadowAlphaSpringAnimation,
                    "shadowAlphaSpringAnim");
        }

        // ICON_LET_GO fires applyCountState(false) on the first frame above 0; other types fire
        // applyCountState(true) once progress passes 0.8. Both start at 0 and pass 1, 0 and
        // dampingRatio to the factory.
        COUISpringAnimation progressSpringAnim =
                mSpringAnimationDragViewParam.animationType() == ANIMATION_TYPE_ICON_LET_GO ?
                        getProgressCouiSpringAnimation(0, 1, 0, 0, false, dampingRatio)
                        : getProgressCouiSpringAnimation(0, 1, 0, 0.8f,
                            true, dampingRatio);

        mSpringRecoverAnimationSet.addAnimationWithTag(progressSpringAnim, "progressSpringAnim");
        return mSpringRecoverAnimationSet;
    }
}
