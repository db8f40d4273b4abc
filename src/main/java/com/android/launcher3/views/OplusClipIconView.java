/*
 * Shows an app, folder or card icon in a clipped, outlined view that is moved and scaled toward a
 * target rectangle, building on ClipIconView. setIcon sorts the drawable into adaptive icon, card
 * or plain drawable. For adaptive icons it splits out background and foreground layers and sizes
 * them; it also lays out the view from the margin params and installs an outline provider that
 * reads mOutline. During the animation the update overloads run: the card overload moves and
 * scales the floating view, rewrites mOutline and mCardRadiusScale, then calls the other overload,
 * which resizes the layer bounds. draw paints the layers either under a canvas clip or, after
 * setClipPath matches a target path, through a rescaled path with bitmap shaders.
 */
package com.android.launcher3.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;

import com.android.common.util.IconUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.dragndrop.FolderAdaptiveIcon;
import com.android.launcher3.dragndrop.LauncherCardDrawable;
import com.android.launcher3.dragndrop.LauncherUSCardDrawable;
import com.android.launcher3.graphics.IconShape;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.graphics.OplusOutline;

import java.util.function.Supplier;

public class OplusClipIconView extends ClipIconView {
    private static final String TAG = "OplusClipIconView";
    private static final float DEFAULT_ICON_SIZE = 150.0F;
    private static final int ALPHA_MAX = 255;
    private static final PathInterpolator FOREGROUND_ANIMATION_PATH = new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F);
    private static final float NUM_1F = 1.0F;
    private static final float NUM_2F = 2.0F;
    /**
     * Looked up once from the view's context; its device profile supplies the icon size and
     * available width used in drawing and layout.
     */
    private final Launcher mLauncher;
    private boolean mForegroundIsTrans = false;
    /**
     * Cancelled and cleared by recycle.
     */
    private ValueAnimator mForegroundAnimator;
    /**
     * Set by setClipPath when the icon config reports the path as a target path; picks the
     * bitmap-shader branch of draw, and recycle resets it.
     */
    private boolean mDoAntiAlias;
    /**
     * Foreground scale taken from the latest icon load result and kept when update gets a null
     * result. Values above 1 enlarge the background bounds and the foreground size; values of 1 or
     * less leave them as they are.
     */
    private float mUXScale = 1.0F;
    /**
     * True for a LauncherCardDrawable, or for a LauncherUSCardDrawable whose card view is not an
     * AS card; sends update through the card positioning path and setIcon through the card
     * outline.
     */
    private boolean mIsCardDrawable = false;
    /**
     * Only changed on the adaptive branch of setIcon; while true, the normalization scale is not
     * applied to the drawable and reveal bounds.
     */
    private boolean mIsFolderIcon = false;
    /**
     * Scratch array reused by the card outline provider, so each outline pass does not allocate;
     * it is replaced only when the card's radius array has a different length.
     */
    private float[] mTmpRadiusArr = new float[8];
    /**
     * Set by the card update to minScale / maxScale, which lies in (0, 1]. Radii are multiplied by
     * it before the view is scaled by maxScale, so a 20 px radius with min 1.5 and max 3 becomes
     * 10 and then shows as 30.
     */
    private float mCardRadiusScale = 1.0F;

    public OplusClipIconView(Context context) {
        this(context, (AttributeSet) null);
    }

    public OplusClipIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resolves the Launcher here, so every later call can use its device profile.
     */
    public OplusClipIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mLauncher = Launcher.getLauncher(context);
    }

    /**
     * Renders the drawable into a new square ARGB_8888 bitmap with a side of size, using at least
     * 1 so createBitmap never gets zero or a negative size. A null drawable gives a transparent
     * bitmap, and the drawable is drawn at its current bounds, so anything outside 0..size is cut
     * off.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size > 0 ? size : 1, size > 0 ? size : 1, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        if (drawable != null) {
            drawable.draw(bitmapCanvas);
        }

        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Outer save, so the clipPath in the plain branch is undone when the final restore runs.
        int saveCount = canvas.save();
        if (this.mDoAntiAlias) {
            int iconSizePx = this.mLauncher.getDeviceProfile().icon().getIconSizePx();
            // Maps the clip path from the 150 px design size to the real icon size; for example,
            // 180 px gives a scale of 1.2.
            float scale = (float) iconSizePx / 150.0F;
            float iconSize = (float) this.mLauncher.getDeviceProfile().icon().getIconSizePx();
            // Centers the normalized shape: a 180 px icon with a normalization scale of 0.92 gives
            // an offset of 0.08 * 180 / 2 = 7.2 px.
            float offset = (1.0F - IconShape.getNormalizationScale()) * iconSize / 2.0F;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusClipIconView", "draw : iconSize = " + iconSizePx + " , scale = " + scale + " , offset = " + offset + " , iconSizePx = " + this.mLauncher.getDeviceProfile().icon().getIconSizePx());
            }

            // Scale the clip path from the default icon size to the current one
            Path path = new Path(this.mClipPath);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // postTranslate applies after the scale, so the offset is in target pixels and is not
            // scaled again.
            matrix.postTranslate(offset, offset);
            path.transform(matrix);
            // superDraw runs first, so both layers paint over whatever it draws.
            superDraw(canvas);
            if (this.mBackground != null) {
                // Fills the path with a shader made from the layer bitmap instead of clipping the
                // canvas, so the edge is smoothed by the shared anti-alias paint and draw filter.
                canvas.setDrawFilter(OplusFloatingIconView.ANTI_ALIAS_FILTER);
                // The shared paint's shader is replaced on every draw, and each layer gets a newly
                // allocated bitmap at icon size.
                OplusFloatingIconView.ANTI_ALIAS_PAINT.setShader(new BitmapShader(drawableToBitmap(this.mBackground, this.mLauncher.getDeviceProfile().icon().getIconSizePx()), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                canvas.drawPath(path, OplusFloatingIconView.ANTI_ALIAS_PAINT);
            }

            if (this.mForeground != null) {
                int fgSaveCount = canvas.save();
                OplusFloatingIconView.ANTI_ALIAS_PAINT.setShader(new BitmapShader(drawableToBitmap(this.mForeground, this.mLauncher.getDeviceProfile().icon().getIconSizePx()), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                canvas.drawPath(path, OplusFloatingIconView.ANTI_ALIAS_PAINT);
                canvas.restoreToCount(fgSaveCount);
            }
        } else {
            Path clipPath = this.mClipPath;
            // A null clip path leaves the canvas unclipped.
            if (clipPath != null) {
                canvas.clipPath(clipPath);
            }

            superDraw(canvas);
            if (this.mBackground != null) {
                this.mBackground.draw(canvas);
            }

            if (this.mForeground != null) {
                float transX = this.mFgTransX;
                float transY = this.mFgTransY;
                // The foreground is shifted by mFgTransX/mFgTransY inside its own save, so the
                // shift does not reach any drawing after it.
                int fgSaveCount = canvas.save();
                canvas.translate(transX, transY);
                this.mForeground.draw(canvas);
                canvas.restoreToCount(fgSaveCount);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean isTouchVisibleRegion(MotionEvent event) {
        // With adaptive animation, hit-testing uses the mOutline rectangle in view coordinates;
        // touch coordinates are cut to whole pixels.
        return this.mIsSupportAdaptiveAnimation ? this.mOutline.contains((int) event.getX(), (int) event.getY()) : super.isTouchVisibleRegion(event);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (this.mForegroundAnimator != null) {
            this.mForegroundAnimator.cancel();
        }

        this.mForegroundAnimator = null;
        // Cleared so a reused view does not keep the anti-alias mode picked for an earlier path.
        this.mDoAntiAlias = false;
    }

    @Override
    public void setClipPath(Path path) {
        // A null path leaves mDoAntiAlias as it was until recycle.
        if (path != null) {
            this.mDoAntiAlias = LauncherIconConfig.isTargetPath(path);
            if (LogUtils.isLoggableDebug()) {
                android.util.Log.d("OplusClipIconView", "setClipPath: mBackgroud: " + this.mBackground + ", mDoAntiAlias: " + this.mDoAntiAlias);
            }
        }

        super.setClipPath(path);
    }

    @Override
    public void setBackgroundDrawableBounds(float scale, boolean isLandscape) {
        // Only enlarges: scale 1.2 with mUXScale 1.1 becomes 1.32.
        if (this.mUXScale > 1.0F) {
            scale *= this.mUXScale;
        }

        // Starts again from mFinalDrawableBounds on every call, so repeated calls do not compound
        // the scale.
        sTmpRect.set(this.mFinalDrawableBounds);
        Utilities.scaleRectAboutCenter(sTmpRect, scale);
        // Background bounds are only set for adaptive icons, whose layers setIcon has already
        // assigned.
        if (this.mIsAdaptiveIcon) {
            this.mBackground.setBounds(sTmpRect);
        }

    }

    @Override
    public void setIcon(Drawable drawable, int iconFlags, ViewGroup.MarginLayoutParams lp, boolean isOpening, DeviceProfile dp) {
        this.mIsAdaptiveIcon = drawable instanceof AdaptiveIconDrawable;
        boolean isLauncherCard = drawable instanceof LauncherCardDrawable;
        boolean isCard;
        // && binds tighter than ||, so any LauncherCardDrawable counts as a card, while a
        // LauncherUSCardDrawable counts only when its card view is not an AS card.
        if (isLauncherCard || drawable instanceof LauncherUSCardDrawable && !GroupCardUtil.isLauncherASCard(((LauncherUSCardDrawable) drawable).getCardView())) {
            isCard = true;
        } else {
            isCard = false;
        }

        this.mIsCardDrawable = isCard;
        boolean isFolder = drawable instanceof FolderAdaptiveIcon;
        // Folder icons always get adaptive animation; other adaptive icons need the icon config
        // loaded and reporting animation support.
        this.mIsSupportAdaptiveAnimation = isFolder || this.mIsAdaptiveIcon && LauncherIconConfig.getInstance().isIconConfigLoaded() && LauncherIconConfig.getInstance().isAdaptiveIconAnimSupportted();
        LogUtils.d("OplusClipIconView", "setIcon: mIsAdaptiveIcon: " + this.mIsAdaptiveIcon + " (drawable): " + drawable);
        if (this.mIsAdaptiveIcon) {
            this.mIsFolderIcon = isFolder;
            AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) drawable;
            Drawable background = adaptiveIcon.getBackground();
            Drawable backgroundLayer = background;
            // Missing layers are replaced by transparent ColorDrawables, so the later setBounds,
            // setAlpha and draw calls need no null checks.
            if (background == null) {
                backgroundLayer = new ColorDrawable(0);
            }

            this.mBackground = backgroundLayer;
            Drawable foreground = adaptiveIcon.getForeground();
            Drawable foregroundLayer = foreground;
            if (foreground == null) {
                foregroundLayer = new ColorDrawable(0);
            } else {
                // mutate keeps the setAlpha and setBounds calls in update from changing state
                // shared with other copies of the drawable.
                foregroundLayer = foregroundLayer.mutate();
            }

            this.mForeground = foregroundLayer;
            int height = lp.height;
            int width = lp.width;
            // Final bounds are the layout size, shrunk about the center by the normalization scale
            // except for folders: 100x100 at 0.92 gives 4,4,96,96.
            this.mFinalDrawableBounds.set(0, 0, width, height);
            if (!this.mIsFolderIcon) {
                RectF scaledBounds = new RectF(this.mFinalDrawableBounds);
                Utilities.scaleRectFAboutCenter(scaledBounds, IconShape.getNormalizationScale());
                this.mFinalDrawableBounds.set((int) scaledBounds.left, (int) scaledBounds.top, (int) scaledBounds.right, (int) scaledBounds.bottom);
            }

            this.mForeground.setBounds(this.mFinalDrawableBounds);
            this.mBackground.setBounds(this.mFinalDrawableBounds);
            this.mStartRevealRect.set(0, 0, width, height);
            if (!this.mIsFolderIcon) {
                Utilities.scaleRectAboutCenter(this.mStartRevealRect, IconShape.getNormalizationScale());
            }

            float current;
            // Stretches the long axis to at least the short side times the aspect ratio; a
            // portrait 100x100 with ratio 2.0 becomes 100x200. The locals width and height keep
            // the original size.
            if (dp.config().isLandscape()) {
                current = (float) lp.width;
                float other = (float) lp.height;
                lp.width = (int) Math.max(current, other * dp.config().getAspectRatio());
            } else {
                current = (float) lp.height;
                float other = (float) lp.width;
                lp.height = (int) Math.max(current, other * dp.config().getAspectRatio());
            }

            // RTL mirrors the x position: left = available width - start margin - width.
            if (this.mIsRtl) {
                int left = this.mLauncher.getDeviceProfile().config().getAvailableWidthPx() - lp.getMarginStart() - lp.width;
                int top = lp.topMargin;
                layout(left, top, lp.width + left, top + lp.height);
            } else {
                int start = lp.getMarginStart();
                int top = lp.topMargin;
                layout(start, top, lp.getMarginStart() + lp.width, top + lp.height);
            }

            // Growth of the stretched params over the original size, 200 / 100 = 2 in the example
            // above. When opening, the scale is forced to 1 and the outline keeps the original
            // size; when closing, the outline covers the stretched size.
            float scale = Math.max((float) lp.height / (float) height, (float) lp.width / (float) width);
            if (isOpening) {
                this.mOutline.set(0, 0, width, height);
                scale = 1.0F;
            } else {
                this.mOutline.set(0, 0, lp.width, lp.height);
            }

            this.setBackgroundDrawableBounds(scale, dp.config().isLandscape());
            this.mEndRevealRect.set(0, 0, lp.width, lp.height);
            // The provider reads mOutline and mTaskCornerRadius each time the outline is rebuilt,
            // so later changes from update appear after invalidateOutline.
            this.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    (new OplusOutline(outline)).setSmoothRoundRect(OplusClipIconView.this.mOutline, OplusClipIconView.this.mTaskCornerRadius, OplusLauncherRadiusWeightHelper.getMCommonRadiusWeight());
                }
            });
            this.setClipToOutline(true);
            this.setForceDarkAllowed(false);
        } else {
            // Plain drawables become the view's background; only cards clip to an outline.
            setBackground(drawable);
            if (this.mIsCardDrawable) {
                this.mOutline.set(0, 0, lp.width, lp.height);
                // radiusArr is null only when the card drawable returns no radius array; the
                // provider then uses a single folder or card radius.
                final float[] radiusArr = drawable instanceof LauncherUSCardDrawable
                        ? ((LauncherUSCardDrawable) drawable).getClipIconRadius()
                        : isLauncherCard ? ((LauncherCardDrawable) drawable).getClipIconRadius() : null;

                this.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        float radius;
                        if (radiusArr == null) {
                            radius = IconUtils.getBigFolderOrCardRadius(OplusClipIconView.this.mContext, OplusClipIconView.this.mLauncher.getDeviceProfile().icon().getIconSizePx());
                            // The scaled fallback radius is cut to a whole number before being
                            // used.
                            float scaledRadius = (int) (OplusClipIconView.this.mCardRadiusScale * radius);
                            (new OplusOutline(outline)).setSmoothRoundRect(OplusClipIconView.this.mOutline, scaledRadius, OplusLauncherRadiusWeightHelper.getMCommonRadiusWeight());
                        } else {
                            if (OplusClipIconView.this.mTmpRadiusArr.length != radiusArr.length) {
                                OplusClipIconView.this.mTmpRadiusArr = new float[radiusArr.length];
                            }

                            // Copies each corner radius multiplied by mCardRadiusScale, leaving
                            // the card's own array untouched.
                            for (int index = 0; index < radiusArr.length; ++index) {
                                radius = OplusClipIconView.this.mCardRadiusScale * radiusArr[index];
                                OplusClipIconView.this.mTmpRadiusArr[index] = radius;
                            }

                            outline.setPath(LauncherCardUtil.getCardClipPath(OplusClipIconView.this.mTmpRadiusArr, OplusClipIconView.this.mOutline, OplusLauncherRadiusWeightHelper.getMCommonRadiusWeight()));
                        }

                    }
                });
                this.setClipToOutline(true);
                // Force dark is allowed only for card drawables.
                this.setForceDarkAllowed(true);
            } else {
                this.setClipToOutline(false);
                this.setForceDarkAllowed(false);
            }
        }

        this.invalidate();
        this.invalidateOutline();
    }

    @Override
    public void update(FloatingIconView.IconLoadResult result, RectF targetRect, float progress, float startProgress, float cornerRadius, int offset, boolean isOpening, float scale, float minSize, ViewGroup.MarginLayoutParams lp, DeviceProfile dp, Supplier<Boolean> flagSupplier, boolean useWidth) {
        float uxScale;
        if (result != null) {
            // Keeps the previous mUXScale when no load result is given.
            uxScale = result.uxForegroudScale;
        } else {
            uxScale = this.mUXScale;
        }

        this.mUXScale = uxScale;
        float rangeEnd;
        if (isOpening) {
            rangeEnd = 10.0F;
        } else {
            rangeEnd = 1.0F;
        }

        Utilities.boundToRange(Utilities.mapToRange(Math.max(startProgress, progress), startProgress, 1.0F, 0.0F, rangeEnd, Interpolators.LINEAR), 0.0F, 1.0F);
        // The corner radius is divided by the view's scale, so it appears at its intended size
        // after scaling: 40 px at scale 2 is stored as 20.
        this.mTaskCornerRadius = cornerRadius / scale;
        if (this.mIsSupportAdaptiveAnimation && this.mForeground != null) {
            this.mForeground.setAlpha(255);
            // Foreground side = config scale * icon size * UX scale, rounded up; for example, 0.7
            // * 150 * 1 = 105, which is then made 106.
            int foregroundSize = (int) Math.ceil((double) (LauncherIconConfig.getInstance().getForegroundScale() * (float) dp.icon().getIconSizePx() * this.mUXScale));
            // Round up to an even size so the foreground stays centered
            int evenSize;
            if (foregroundSize % 2 == 1) {
                evenSize = foregroundSize + 1;
            } else {
                evenSize = foregroundSize;
            }

            if (LogUtils.isLoggableDebug()) {
                android.util.Log.d("OplusClipIconView", "foregroundSize result:  scale is : " + LauncherIconConfig.getInstance().getForegroundScale() + " ,size is :  " + dp.icon().getIconSizePx() + " ,mUXScale is : " + this.mUXScale);
            }

            float center;
            if (useWidth) {
                // Integer division; the same center is used for x and y, so the foreground is a
                // square centered on (center, center).
                center = (float) (lp.width / 2);
            } else {
                center = (float) (lp.height / 2);
            }

            // With center 60 and size 106, the bounds are 7..113 on both axes.
            float halfSize = (float) evenSize / 2.0F;
            int start = (int) (center - halfSize);
            int end = (int) (center + halfSize);
            sTmpRect.set(start, start, end, end);
            this.mForeground.setBounds(sTmpRect);
            // The outline bottom becomes width times the target's aspect ratio, so a 100-wide view
            // heading to a 200x400 target gets an outline 200 tall.
            float aspectRatio = targetRect.height() / targetRect.width();
            Rect outline = this.mOutline;
            float width = (float) lp.width;
            outline.bottom = (int) (width * aspectRatio);
            // The background covers the same rectangle, enlarged about its center when mUXScale is
            // above 1.
            sTmpRect.set(0, 0, lp.width, (int) (width * aspectRatio));
            if (this.mUXScale > 1.0F) {
                android.util.Log.d("OplusClipIconView", "scale BackGround when mUXScale is :" + this.mUXScale);
                Utilities.scaleRectAboutCenter(sTmpRect, this.mUXScale);
            }

            LogUtils.i("OplusClipIconView", "update bounds:" + sTmpRect);
            this.mBackground.setBounds(sTmpRect);
        }

        this.invalidate();
        this.invalidateOutline();
    }

    @Override
    public void update(FloatingIconView.IconLoadResult result, RectF targetRect, float progress, float startProgress, float cornerRadius, int offset, boolean isOpening, View floatingView, DeviceProfile dp, Supplier<Boolean> flagSupplier, boolean useWidth) {
        // Cards are positioned and scaled here; other icons use the parent logic.
        if (this.mIsCardDrawable) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingView.getLayoutParams();
            ((OplusFloatingIconView) floatingView).getPosition();
            float centerOffsetX;
            int startOffset;
            if (this.mIsRtl) {
                centerOffsetX = targetRect.centerX() - (float) (lp.width / 2);
                startOffset = dp.config().getWidthPx() - lp.getMarginStart() - lp.width;
            } else {
                centerOffsetX = targetRect.centerX() - (float) lp.getMarginStart();
                startOffset = lp.width / 2;
            }

            // The translation moves the view's center onto the target center; in RTL the layout
            // left edge is widthPx - start margin - width.
            float translationX = centerOffsetX - (float) startOffset;
            float translationY = targetRect.centerY() - (float) lp.topMargin - (float) (lp.height / 2);
            floatingView.setTranslationX(translationX);
            floatingView.setTranslationY(translationY);
            float minSize = Math.min((float) lp.width, (float) lp.height);
            float scaleX = targetRect.width() / (float) lp.width;
            float scaleY = targetRect.height() / (float) lp.height;
            // For 100x100 params and a 300x150 target, scaleX is 3 and scaleY is 1.5, so maxScale
            // is 3 and minScale is 1.5; both are at least 1.
            float maxScale = Math.max(1.0F, Math.max(scaleX, scaleY));
            // A zero width or height makes the ratios NaN or infinite; the method then returns
            // with only the translation applied.
            if (Float.isNaN(maxScale) || Float.isInfinite(maxScale)) {
                return;
            }

            boolean scaledByHeight = Float.compare(maxScale, scaleY) == 0;
            float minScale = Math.max(1.0F, Math.min(scaleX, scaleY));
            // Clip the outline so the card keeps its aspect ratio while scaled
            if (scaledByHeight) {
                int halfWidth = lp.width / 2;
                // Example: scaleX is largest, so the other branch runs: halfClip = (int)(100 * 1.5
                // / 3) / 2 = 25, giving an outline of y 25..75 that becomes 300x150 once scaled by
                // 3.
                int halfClip = (int) (lp.width * minScale / maxScale) / 2;
                this.mOutline.set(halfWidth - halfClip, 0, lp.width / 2 + halfClip, lp.height);
            } else {
                int halfHeight = lp.height / 2;
                int halfClip = (int) (lp.height * minScale / maxScale) / 2;
                this.mOutline.set(0, halfHeight - halfClip, lp.width, lp.height / 2 + halfClip);
            }

            this.mCardRadiusScale = minScale / maxScale;
            // Passes maxScale, so the per-frame overload stores cornerRadius / maxScale.
            this.update(result, targetRect, progress, startProgress, cornerRadius, offset, isOpening, maxScale, minSize, lp, dp, flagSupplier, useWidth);
            // A center pivot keeps the view's center on the target center while it is scaled.
            floatingView.setPivotX((float) lp.width / 2.0F);
            floatingView.setPivotY((float) lp.height / 2.0F);
            floatingView.setScaleX(maxScale);
            floatingView.setScaleY(maxScale);
            floatingView.invalidate();
        } else {
            super.update(result, targetRect, progress, startProgress, cornerRadius, offset, isOpening, floatingView, dp, flagSupplier, useWidth);
        }

    }
}
