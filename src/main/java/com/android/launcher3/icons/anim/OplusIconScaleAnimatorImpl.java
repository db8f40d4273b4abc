/*
 * Animates the scale, translation and, in the layered case, alpha of a BubbleTextView's icon, and
 * picks one of three ways to do it on each call. When the view has extended grids and a layer
 * drawable exists, springs in mTransAnimator drive a DrawableInDragIcon that stacks the current
 * icon under a transparent morph bitmap. If those springs are already running, a new request only
 * passes them new targets. Otherwise an OplusFastBitmapDrawable icon is animated through its own
 * scale and translation properties, and any other icon through this object's fields, which
 * drawCanvasScale applies to the canvas while mNeedCanvasAnimation is set. The static accessors
 * let the anonymous listeners read and write this shared state.
 */
package com.android.launcher3.icons.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.android.common.config.AnimationConstant;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.Launcher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DrawableInDragIcon;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.BitmapRenderer;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.FastBitmapUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.icons.OplusFastBitmapDrawable;

import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLogger;

class OplusIconScaleAnimatorImpl implements IIconScaleAnimator {

    private static final String TAG = "OplusBubbleTextScaleAnimatorImpl";
    // Alpha range used for the icon drawables.
    public static final int MAX_ALPHA = 255;
    public static final int MIN_ALPHA = 0;

    /**
     * Setting the scale invalidates the view, so the next draw runs drawCanvasScale with the new
     * value. The translation properties below only store their value, and that same draw picks it
     * up.
     */
    public static final Property<OplusIconScaleAnimatorImpl, Float> ICON_SCALEX =
        new Property<OplusIconScaleAnimatorImpl, Float>(Float.TYPE, "iconScale") {
            @Override
            public Float get(OplusIconScaleAnimatorImpl icon) {
                return icon.mIconScaleX;
            }

            @Override
            public void set(OplusIconScaleAnimatorImpl icon, Float v) {
                icon.mIconScaleX = v;
                icon.mBubbleTextView.invalidate();
            }
        };

    private static final Property<OplusIconScaleAnimatorImpl, Integer> ICON_TRANSLATION_X =
            new Property<OplusIconScaleAnimatorImpl, Integer>(Integer.TYPE, "iconTranslationX") {
        @Override
        public Integer get(OplusIconScaleAnimatorImpl icon) {
            return icon.mIconTransX;
        }

        @Override
        public void set(OplusIconScaleAnimatorImpl icon, Integer v) {
            icon.mIconTransX = v;
        }
    };

    private static final Property<OplusIconScaleAnimatorImpl, Integer> ICON_TRANSLATION_Y =
            new Property<OplusIconScaleAnimatorImpl, Integer>(Integer.TYPE, "iconTranslationX") {
        @Override
        public Integer get(OplusIconScaleAnimatorImpl icon) {
            return icon.mIconTransY;
        }

        @Override
        public void set(OplusIconScaleAnimatorImpl icon, Integer v) {
            icon.mIconTransY = v;
        }
    };

    private BubbleTextView mBubbleTextView;
    /**
     * Set only when createIconAnimation takes the field-based path; while it is true,
     * drawCanvasScale takes over drawing of the icon. It is cleared by resetIconImmediate and at
     * the end of a homing animation.
     */
    private boolean mNeedCanvasAnimation = false;
    private float mIconScaleX = 1.0f;
    private int mIconTransX = 0;
    private int mIconTransY = 0;
    /**
     * Scratch rect refilled from the view's icon bounds on every drawCanvasScale call.
     */
    private Rect mIconBounds = new Rect();
    /**
     * Property-based animator set currently playing, or null. playIconScaleAnimation cancels it
     * before building another, and its end listener clears it.
     */
    private AnimatorSet mIconAnimatorSet;

    /**
     * Built by playIconScaleAnimation. Index 0 (LAYER_BOTTOM) holds the current icon and index 1
     * (LAYER_TOP) holds the morph bitmap, which starts at alpha 0. It stays null until the
     * extended-grid branch succeeds and keeps its last value after that.
     */
    private DrawableInDragIcon mLayerDrawable;
    /**
     * Icon in place when the layer drawable was built; it is put back on desktop items when a
     * homing spring animation ends.
     */
    private Drawable mIconDrawable;
    /**
     * Spring set shared across calls. While it runs, new requests only pass new targets to its
     * springs, and createIconTransferFolderAnimationSet adds springs only for tags the set lacks.
     */
    private ResizeSpringAnimationSet mTransAnimator = new ResizeSpringAnimationSet();
    private boolean mIsHoming = false;

    private static final int LAYER_BOTTOM = 0;
    private static final int LAYER_TOP = 1;

    public OplusIconScaleAnimatorImpl(BubbleTextView view) {
        mBubbleTextView = view;
    }

    /**
     * Builds a square whose side is the bounds width times the scale, centred on the icon bounds
     * and shifted by the translation; the bounds height is not used. Example: bounds 0..100 on
     * both axes, scale 0.8 and offset (10,0) give a half side of 40 and the rect (20,10,100,90).
     */
    private RectF getScaleIconBounds() {
        Rect bounds = new Rect();
        mBubbleTextView.getIconBounds(bounds);
        float scaledSize = (bounds.width() * mIconScaleX / 2);
        return new RectF(bounds.exactCenterX() - scaledSize + mIconTransX
                , bounds.exactCenterY() - scaledSize + mIconTransY,
                bounds.exactCenterX() + scaledSize + mIconTransX,
                bounds.exactCenterY() + scaledSize + mIconTransY);
    }

    /**
     * Draws the icon canvas scale.
     * */
    @Override
    public boolean drawCanvasScale(Canvas canvas) {
        // Returning false lets the caller draw normally when there is no canvas or the field-based
        // animation is not active.
        if (canvas != null && mNeedCanvasAnimation) {
            RectF scaledRect = getScaleIconBounds();
            // Draws the scaled icon.
            mBubbleTextView.getIconBounds(mIconBounds);
            int count = canvas.save();
            // The first pass draws the whole content translated and scaled about the icon centre,
            // but clipped to the scaled square so only the icon shows. The second pass draws the
            // same content unscaled everywhere outside the original icon bounds, such as the
            // label.
            canvas.clipRect(scaledRect);
            // The translation is applied before the scale, so the offset is not scaled; this
            // matches the unscaled offset added in getScaleIconBounds.
            canvas.translate(mIconTransX, mIconTransY);
            canvas.scale(mIconScaleX, mIconScaleX,
                    mIconBounds.centerX(), mIconBounds.centerY());
            mBubbleTextView.getWrapper().drawWithoutDot(canvas);
            canvas.restoreToCount(count);

            // Draws everything outside the original icon bounds.
            int count2 = canvas.save();
            canvas.clipOutRect(mIconBounds);
            mBubbleTextView.getWrapper().drawWithoutDot(canvas);
            canvas.restoreToCount(count2);

            return true;
        }

        return false;
    }

    /**
     * Static accessors used by the anonymous listeners below to reach this instance's fields.
     */
    public static BubbleTextView getBubbleTextView(OplusIconScaleAnimatorImpl icon) {
        return icon.mBubbleTextView;
    }

    public static float getIconScaleX(OplusIconScaleAnimatorImpl icon) {
        return icon.mIconScaleX;
    }

    public static Drawable getIconDrawable(OplusIconScaleAnimatorImpl icon) {
        return icon.mIconDrawable;
    }

    public static DrawableInDragIcon getLayerDrawable(OplusIconScaleAnimatorImpl icon) {
        return icon.mLayerDrawable;
    }

    public static int getIconTransX(OplusIconScaleAnimatorImpl icon) {
        return icon.mIconTransX;
    }

    public static int getIconTransY(OplusIconScaleAnimatorImpl icon) {
        return icon.mIconTransY;
    }

    public static void setIconScaleX(OplusIconScaleAnimatorImpl icon, float scale) {
        icon.mIconScaleX = scale;
    }

    public static void setIconTransX(OplusIconScaleAnimatorImpl icon, int transX) {
        icon.mIconTransX = transX;
    }

    public static void setIconTransY(OplusIconScaleAnimatorImpl icon, int transY) {
        icon.mIconTransY = transY;
    }

    public static void clearIconAnimatorSet(OplusIconScaleAnimatorImpl icon) {
        icon.mIconAnimatorSet = null;
    }

    public static void disableCanvasAnimation(OplusIconScaleAnimatorImpl icon) {
        icon.mNeedCanvasAnimation = false;
    }

    public static boolean isHoming(OplusIconScaleAnimatorImpl icon) {
        return icon.mIsHoming;
    }

    @Override
    public ResizeSpringAnimationSet getTransAnimator() {
        return mTransAnimator;
    }

    /**
     * play icon animation.
     */
    @Override
    public void playIconScaleAnimation(IconAnimationParams animParams, boolean isHoming) {
        // Recorded before any early return, so isHoming reflects the latest request even when no
        // animation starts.
        mIsHoming = isHoming;
        // Only one property-based set runs at a time: the previous one is cancelled before its
        // replacement is built.
        if (mIconAnimatorSet != null) {
            if (mIconAnimatorSet.isRunning()) {
                mIconAnimatorSet.cancel();
            }
            mIconAnimatorSet = null;
        }

        // The layer drawable is rebuilt only for a non-homing request on an extended-grid view
        // with idle springs. During homing, or while springs still run, createIconAnimation reuses
        // the existing mLayerDrawable.
        if (mBubbleTextView.mInfo != null && !isHoming && mBubbleTextView.hasExtendedGrids()
            && !mTransAnimator.isRunning()) {
            mIconDrawable = mBubbleTextView.getIcon();
            FastBitmapDrawable drawable;
            Drawable fancyIcon;
            BitmapInfo bitmapInfo = null;
            if (mBubbleTextView.mInfo.mIsFancyIcon) {
                bitmapInfo = mBubbleTextView.mInfo.loadFromMorphIconCache(1, 1);
                fancyIcon = mBubbleTextView.mInfo.loadFromFancyMorphIconCache(1, 1);
                // With neither a fancy icon nor a cached morph bitmap, the method returns without
                // starting any animation or notifying the drag controller.
                if (fancyIcon == null && bitmapInfo == null) {
                    return;
                }
                // The icon is rendered from the fancy drawable when one exists; otherwise the
                // cached morph bitmap is used.
                if (fancyIcon != null) {
                    final Drawable fFancyIcon = fancyIcon;
                    Launcher launcher =
                            (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                    // Falls back to 0 when the launcher, its device profile or its icon spec is
                    // not available.
                    float iconSize = launcher != null ?
                            (launcher.getDeviceProfile() != null ?
                                    (launcher.getDeviceProfile().icon() != null ?
                                    launcher.getDeviceProfile().icon().getIconSizePx() : 0) : 0) : 0;
                    int size = (int) iconSize;
                    final float fIconSize = 0 + iconSize;
                    Bitmap bitmap = BitmapRenderer.createHardwareBitmap(size, size, (Canvas canvas) -> {
                        int fSize = (int) fIconSize;
                        fFancyIcon.setBounds(0, 0, fSize, fSize);
                        fFancyIcon.draw(canvas);
                    });

                    Bitmap fBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                    drawable = new FastBitmapDrawable(fBitmap);
                } else {
                    drawable = bitmapInfo.newIcon(mBubbleTextView.getContext(), 0);
                }

                // The bottom layer is rebuilt from the view's current icon and given that icon's
                // bounds; the fancy drawable is used only for the top layer.
                Drawable morphIcon = FastBitmapUtils.newFastIconFromFancyDrawable(mBubbleTextView.getIcon());
                morphIcon.setBounds(mIconDrawable.getBounds());
                fancyIcon = morphIcon;
            } else {
                bitmapInfo = mBubbleTextView.mInfo.loadFromMorphIconCache(1, 1);
                if (bitmapInfo == null) {
                    return;
                }
                drawable = bitmapInfo.newIcon(mBubbleTextView.getContext(), 0);

                // Apps under limited start-up keep the limited colour filter on the top layer.
                if (mBubbleTextView.mInfo.mLimitedStart) {
                    drawable.setColorFilter(AppLimitedStartUpManager.LimitedDrawable.sLimitColorFilter);
                }
                fancyIcon = mBubbleTextView.getIcon();
            }

            // The top layer starts fully transparent, and the alpha spring built from
            // animParams.mAlpha drives it from there.
            drawable.setAlpha(MIN_ALPHA);
            mLayerDrawable = new DrawableInDragIcon(fancyIcon, drawable);
            mLayerDrawable.setPaddingMode(1);
        }

        // In the spring path, createIconAnimation starts the springs itself and returns an empty
        // set; the listener and start below apply to whatever set it returns.
        mIconAnimatorSet = createIconAnimation(animParams);
        mIconAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                DebugLogger.logWithFlag(TAG, new StringBuilder("playIconScaleAnimation end, isHoming:"),
                        isHoming);
                clearIconAnimatorSet(OplusIconScaleAnimatorImpl.this);
                // After a non-homing animation, canvas drawing stays enabled so the icon keeps its
                // scaled state; only homing hands drawing back to the view.
                if (isHoming) {
                    disableCanvasAnimation(OplusIconScaleAnimatorImpl.this);
                }
            }
        });
        mIconAnimatorSet.start();

        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && launcher.getDragController() != null) {
            // Passes true for a forward request and false for homing.
            launcher.getDragController().animScaleIn(!isHoming);
        }
    }

    /**
     * Reset icon's animation and its animation property.
     *
     * @deprecated This method to be discard
     */
    @Deprecated
    public void resetIconImmediate() {
        if (mIconAnimatorSet != null) {
            if (mIconAnimatorSet.isRunning()) {
                mIconAnimatorSet.cancel();
            }
            mIconAnimatorSet = null;
        }
        // Puts the drawable's properties and this object's fields back to identity (scale 1,
        // offset 0) and turns off canvas drawing, whichever path was used.
        Drawable icon = mBubbleTextView.getIcon();
        if (icon instanceof OplusFastBitmapDrawable) {
            OplusFastBitmapDrawable fastbitmap = (OplusFastBitmapDrawable) icon;
            FastBitmapDrawable.SCALE.set(fastbitmap, Float.valueOf(1.0f));
            FastBitmapDrawable.TRANS_X.set(fastbitmap, 0.0f);
            FastBitmapDrawable.TRANS_Y.set(fastbitmap, 0.0f);
        }
        mIconScaleX = 1.0f;
        mIconTransX = 0;
        mIconTransY = 0;
        mNeedCanvasAnimation = false;
    }

    private AnimatorSet createIconAnimation(IconAnimationParams animParams) {
        AnimatorSet animatorSet = new AnimatorSet();
        Drawable drawable = mBubbleTextView.getIcon();
        // The spring path needs an existing layer drawable. An extended-grid view without one
        // falls through to the property animators below.
        if (mBubbleTextView.hasExtendedGrids()) {
            if (mLayerDrawable != null) {
                // While the springs run, each tagged spring that exists is passed the new value
                // from animParams. The set returned is empty, so nothing restarts.
                if (mTransAnimator.isRunning()) {
                    ConcurrentHashMap<String, COUISpringAnimation> animations =
                        mTransAnimator.getAnimations();
                    if (animations.containsKey("alpha")) {
                        animations.get("alpha").p(
                                animParams.mAlpha);
                    }

                    if (animations.containsKey("scaleXSpring")) {
                        animations.get("scaleXSpring").p(
                                animParams.mScaleX);
                    }

                    if (animations.containsKey("scaleYSpring")) {
                        animations.get("scaleYSpring").p(
                                animParams.mScaleY);
                    }

                    if (animations.containsKey("transXSpring")) {
                        animations.get("transXSpring").p(
                                animParams.mTransX);
                    }

                    if (animations.containsKey("transYSpring")) {
                        animations.get("transYSpring").p(
                                animParams.mTransY);
                    }

                    return animatorSet;
                }

                // Assumes the view's tag is an ItemInfo. Outside the desktop, the view shows the
                // bottom layer at once, with the layer bounds and full alpha, and its bitmap is
                // replaced from the 1x1 morph cache when one is cached.
                if (((ItemInfo) mBubbleTextView.getTag()).container
                        != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    BitmapInfo b = mBubbleTextView.mInfo.loadFromMorphIconCache(1, 1);
                    if (b != null) {
                        mBubbleTextView.mInfo.bitmap = b;
                    }
                    mBubbleTextView.setIcon(mLayerDrawable.getDrawable(0));
                    mBubbleTextView.getIcon().setBounds(mLayerDrawable.getBounds());
                    mBubbleTextView.getIcon().setAlpha(MAX_ALPHA);
                }


                // onAnimStart swaps the layer drawable into the view. onAnimEnd, for a homing
                // animation on the desktop, reloads the bitmap for the item's span and restores
                // the saved icon; in every case it then fits the current icon to the layer bounds
                // at full alpha.
                mTransAnimator.addAnimListener(new ResizeSpringAnimationSet.AnimListener() {
                    @Override
                    public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value,
                                          float velocity) {
                        if (((ItemInfo) getBubbleTextView(OplusIconScaleAnimatorImpl.this).getTag())
                                .container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                            && isHoming(OplusIconScaleAnimatorImpl.this)) {
                            BitmapInfo b = getBubbleTextView(OplusIconScaleAnimatorImpl.this).mInfo
                                .loadFromMorphIconCache(
                                    getBubbleTextView(OplusIconScaleAnimatorImpl.this).mInfo.getSpanX(),
                                    getBubbleTextView(OplusIconScaleAnimatorImpl.this).mInfo.getSpanY());
                            if (b != null) {
                                getBubbleTextView(OplusIconScaleAnimatorImpl.this).mInfo.bitmap = b;
                            }
                            getBubbleTextView(OplusIconScaleAnimatorImpl.this)
                                .setIcon(getIconDrawable(OplusIconScaleAnimatorImpl.this));
                        }

                        getBubbleTextView(OplusIconScaleAnimatorImpl.this).getIcon().setBounds(getLayerDrawable(
                                OplusIconScaleAnimatorImpl.this).getBounds());
                        getBubbleTextView(OplusIconScaleAnimatorImpl.this).getIcon().setAlpha(
                                MAX_ALPHA);
                    }

                    @Override
                    public void onAnimStart() {
                        ResizeSpringAnimationSet.AnimListener.super.onAnimStart();
                        getBubbleTextView(OplusIconScaleAnimatorImpl.this).setIcon(
                                getLayerDrawable(OplusIconScaleAnimatorImpl.this));
                    }
                });

                // Creates any missing springs for the targets before the set is started.
                createIconTransferFolderAnimationSet(animParams.mTransX, animParams.mTransY,
                        animParams.mAlpha, animParams.mScaleX, animParams.mScaleY);
                mTransAnimator.startAnimations();

                return animatorSet;
            }
        }

        // The view is set as the drawable's callback so the drawable's invalidations reach it
        // while its properties change; the callback is removed when the set ends.
        if (drawable instanceof OplusFastBitmapDrawable) {
            final OplusFastBitmapDrawable fbIcon = (OplusFastBitmapDrawable) drawable;
            fbIcon.setCallback(mBubbleTextView);
            // A single-value ofFloat starts from the property's current value, so a second call
            // continues from wherever the icon is. Example: a current scale of 1.0 and mScaleX 0.8
            // animate 1.0 to 0.8 over 300 ms.
            Animator scaleAnim = ObjectAnimator.ofFloat(fbIcon, FastBitmapDrawable.SCALE,
                    animParams.mScaleX);
            if (animParams.mNeedTransAnimation) {
                Animator transAnim = ObjectAnimator.ofFloat(fbIcon, FastBitmapDrawable.TRANS_X,
                        animParams.mTransX);
                Animator transAnim2 = ObjectAnimator.ofFloat(fbIcon, FastBitmapDrawable.TRANS_Y,
                        animParams.mTransY);
                animatorSet.playTogether(transAnim, transAnim2);
            }

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fbIcon.setCallback(null);
                }
            });

            // play adds the scale animator with no ordering, so it starts together with the
            // translations.
            animatorSet.play(scaleAnim);
        } else {
            // For any other drawable this object's fields are animated, and the flag set below
            // switches drawing to drawCanvasScale.
            Animator scaleAnim = ObjectAnimator.ofFloat(this, ICON_SCALEX, animParams.mScaleX);
            if (animParams.mNeedTransAnimation) {
                Animator transAnim = ObjectAnimator.ofInt(this,
                        ICON_TRANSLATION_X, animParams.mTransX);
                Animator transAnim2 = ObjectAnimator.ofInt(this,
                        ICON_TRANSLATION_Y, animParams.mTransY);
                animatorSet.playTogether(transAnim, transAnim2);
            }

            animatorSet.play(scaleAnim);
            mNeedCanvasAnimation = true;
        }

        // The duration and interpolator apply only to the property paths, because the spring path
        // returns before reaching them.
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(AnimationConstant.CREATE_FOLDER_PREVIEW);
        return animatorSet;
    }

    /**
     * Builds five tagged springs on mLayerDrawable: alpha through the big-icon fade, scale X and Y
     * on LAYER_TOP, and translation X and Y. A tag that is already present keeps its spring, so
     * repeated calls neither duplicate nor replace springs. With no layer drawable, the method
     * only logs.
     */
    public void createIconTransferFolderAnimationSet(float transX, float transY, float alpha,
                                                     float scaleX, float scaleY) {
        if (mLayerDrawable == null) {
            LogUtils.i(TAG, "createIconTransferFolderAnimationSet return, mLayerDrawable is null");
            return;
        }
        ConcurrentHashMap<String, COUISpringAnimation> animations =
            mTransAnimator.getAnimations();
        if (!animations.containsKey("alpha")) {
            COUISpringAnimation springAnimation = mLayerDrawable.getBigIconFadeAnim(alpha);
            mTransAnimator.addAnimationWithTag(springAnimation,
                    "alpha");
        }

        if (!animations.containsKey("scaleXSpring")) {
            COUISpringAnimation scaleXAnimation =
                    mLayerDrawable.createScaleXAnimation(LAYER_TOP, scaleX);
            mTransAnimator.addAnimationWithTag(scaleXAnimation,
                    "scaleXSpring");
        }

        if (!animations.containsKey("scaleYSpring")) {
            COUISpringAnimation scaleYAnimation =
                    mLayerDrawable.createScaleYAnimation(LAYER_TOP, scaleY);
            mTransAnimator.addAnimationWithTag(scaleYAnimation,
                    "scaleYSpring");
        }

        if (!animations.containsKey("transXSpring")) {
            COUISpringAnimation transXAnimation =
                    mLayerDrawable.createTransXSpringAnimation(transX);
            mTransAnimator.addAnimationWithTag(transXAnimation,
                    "transXSpring");
        }

        if (!animations.containsKey("transYSpring")) {
            COUISpringAnimation transYAnimation =
                    mLayerDrawable.createTransYSpringAnimation(transY);
            mTransAnimator.addAnimationWithTag(transYAnimation,
                    "transYSpring");
        }
    }
}
