/*
 * Draws a chip as one Drawable: a rounded background, a mask-effect layer and a stroke layer, an
 * optional leading icon, one line of text, an optional close icon that fades and scales in and
 * out, and an optional red dot. The constructor reads styled attributes into four colour sets
 * (unchecked or checked, each enabled or disabled) and a set of paddings and sizes. It then calls
 * calculateSize, which derives the chip width with and without the close icon and the text offsets
 * for each width. State changes flow through onStateChange into updateStateChange, which filters
 * the state, snaps or springs the current colours, and forwards state to the child drawables. A
 * weakly held delegate is told about font, text colour, text translation and size changes.
 */
package com.garberex.appcompat.chip;

import mathutil.InterpolatorChain;
import mathutil.GeometryUtils;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.BoringLayout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.log.COUILog;
import com.garberex.appcompat.reddot.COUIHintRedDotHelper;
import com.garberex.appcompat.roundRect.COUIShapePath;
import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.garberex.appcompat.state.COUIMaskEffectDrawable;
import com.garberex.appcompat.state.COUIStrokeDrawable;
import com.garberex.appcompat.state.StatefulDrawableListener;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;
import com.oplus.graphics.OplusPathAdapter;
import com.support.chip.R;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.recyclerview.widget.SpringForces;
import colorutil.MathUtils2;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Acts as the callback for its child drawables, so invalidation and scheduling requests from the
 * icons are re-issued under this drawable.
 */
public class COUIChipDrawable extends Drawable
        implements
            Drawable.Callback,
            TextDrawableHelper.TextDrawableDelegate,
            StatefulDrawableListener {

    /**
     * When true, the constructor creates debugPaint and draw adds outline and font-metric guide
     * lines.
     */
    public static final boolean DEBUG =
            COUILog.DEBUG || Log.isLoggable("COUIChipDrawable", Log.DEBUG);
    /**
     * Single-entry state array that the constructor uses as the starting state and as the first
     * value of currentState.
     */
    public static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };

    public final Context context;
    public final TextDrawableHelper textDrawableHelper;
    /**
     * Scratch metrics, refilled by calculateTextOrigin on every call and read again by the debug
     * guide lines in draw.
     */
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Baseline start point of the text, written by calculateTextOrigin and read by draw.
     */
    public final PointF textOrigin = new PointF();

    /**
     * Stays null unless the ellipsize attribute is 1, 2 or 3; with null, text wider than its
     * bounds is only clipped, not shortened.
     */
    public TextUtils.TruncateAt truncateAt;

    @Nullable
    public Paint debugPaint = null;

    @Nullable
    public CharSequence text;

    // Text analysis starts
    @Nullable
    public SpannableStringBuilder spannableText;

    /**
     * Taken from the attribute set's style attribute, with defStyleAttr as the fallback when that
     * is 0.
     */
    public int styleResId;
    //Text analysis ends

    // chip spec start
    public float minHeight;
    /**
     * -1 until calculateSize runs; width in pixels without the close icon, clamped to minWidth and
     * maxWidth.
     */
    public float chipWidth = -1f;
    /**
     * Width with the close icon space added; calculateSize uses it whenever closeIcon is non-null,
     * whether or not the icon is visible.
     */
    public float chipWidthWithCloseIcon = -1f;
    /**
     * Width actually drawn. -1 tells draw to pick chipWidth or chipWidthWithCloseIcon from
     * hasCloseIcon; the close icon animation writes values between the two.
     */
    public float currentWidth = -1f;
    public float chipStartPadding;
    public float chipEndPadding;
    public float chipCornerRadius;
    public float textStartPadding;
    public float textEndPadding;
    /**
     * Horizontal shift applied to the text in draw; set through setTextTranslationX so the
     * delegate hears about it.
     */
    public float textTranslationX = 0.0f;
    /**
     * Text start offset for chipWidth; it and the next three offsets are computed by calculateSize
     * and used by CloseIconAnimation to slide the text.
     */
    public float startOffset = -1f;
    public float endOffset = -1f;
    public float startOffsetRtl = -1f;
    public float endOffsetRtl = -1f;
    /**
     * Created on the first checked change that happens while enabled and visible; while null,
     * colours are switched without animation.
     */
    @Nullable public TintAnimation tintAnimation = null;
    /**
     * While null, draw uses progress 1 for the close icon, so it appears at full alpha and full
     * scale.
     */
    @Nullable public CloseIconAnimation closeIconAnimation = null;
    // chip spec end

    // chipIcon spec start
    @Nullable public Drawable chipIcon = new ColorDrawable(Color.GREEN);
    public float chipIconSize;
    public float chipIconEndPadding;
    public float chipIconStartPadding;
    // chipIcon spec end

    // closeIcon spec start
    @Nullable public Drawable closeIcon = new ColorDrawable(Color.BLACK);
    /**
     * Side length in pixels of the close icon's touch area; draw scales it to size the close icon
     * mask.
     */
    public final float closeIconTouchBoundsSize;
    public float closeIconSize;
    public float closeIconStartPadding;
    public float closeIconEndPadding;
    // closeIcon spec end

    @Nullable public TextAppearance textAppearance;
    @Nullable public TextAppearance checkedTextAppearance;

    public boolean checkable = false;
    public boolean checked = false;
    /**
     * Together with a non-null closeIcon, makes hasCloseIcon true.
     */
    public boolean closeIconVisible;
    /**
     * Set to true by the constructor. While true, draw renders the text and getTextWidth measures
     * this.text; while false and the delegate is a TextView, the TextView's text is measured
     * instead.
     */
    public boolean textDirty;
    public boolean chipIconApplyTint = false;
    public boolean chipIconVisible = true;
    /**
     * Result of calculateSize that getIntrinsicWidth returns; it includes the close icon space
     * only while the icon is visible or animating.
     */
    public int chipIntrinsicWidth = 0;
    public int minWidth = 0;
    /**
     * Integer.MAX_VALUE means no upper clamp on the computed widths.
     */
    public int maxWidth = Integer.MAX_VALUE;
    /**
     * 0 to 255; draw skips everything at 0 and uses a translucent layer below 255.
     */
    public int alpha = 255;

    /**
     * Upper bound on getTextWidth; the default Integer.MAX_VALUE means no cap.
     */
    public int chipTextMaxWidth;
    /**
     * Four background colours, one per pair of checked and enabled; currentBackgroundColor is
     * picked from them or blended by TintAnimation.
     */
    public int uncheckedBackgroundColor;
    public int checkedBackgroundColor;
    public int uncheckedDisabledBackgroundColor;
    public int checkedDisabledBackgroundColor;
    public int currentBackgroundColor;

    /**
     * Icon tints laid out the same way as the background colours; currentIconTint is applied only
     * when chipIconApplyTint is true.
     */
    public int uncheckedChipIconTint;
    public int checkedChipIconTint;
    public int uncheckedDisabledChipIconTint;
    public int checkedDisabledChipIconTint;
    public int currentIconTint;

    /**
     * Text colours laid out the same way; currentTextColor is pushed out through applyTextColor.
     */
    public int uncheckedTextColor;
    public int checkedTextColor;
    public int uncheckedDisabledTextColor;
    public int checkedDisabledTextColor;
    public int currentTextColor;

    /**
     * State passed to the close icon and used as lastState by onStateChange.
     */
    public int[] currentState;

    @Nullable
    public COUIHintRedDotHelper redDotHelper = null;
    public boolean redDotVisible;
    /**
     * Pixel offsets that place the red dot beside its anchor: horizontal from the anchor's end
     * edge, vertical from canvas y 0.
     */
    public final int redDotOffsetHorizontal;
    public final int redDotOffsetVertical;

    public final SmoothRoundCornerHelper smoothRoundCornerHelper;
    /**
     * Scratch rectangle reused in turn by each draw step: background, mask, icon, text, close
     * icon, red dot and debug outlines. Each step must set it before reading it.
     */
    public final RectF chipRect = new RectF();
    /**
     * Close icon mask rectangle in coordinates local to the close icon's translated canvas.
     */
    public final RectF closeIconRect = new RectF();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, giving smooth background edges.
     */
    public final Paint backgroundPaint = new Paint(1);
    /**
     * Shared path: draw rebuilds it for corner types 0 and 1, and the smooth corner helper hands
     * this same object to its path adapter.
     */
    public final Path path = new Path();

    //SmoothRoundChipDrawable
    @NonNull public final COUIMaskEffectDrawable chipMaskDrawable;
    @NonNull public final COUIStrokeDrawable strokeDrawable;
    //MaskEffectDrawable for closeIcon
    public final COUIMaskEffectDrawable closeIconMaskDrawable;

    /**
     * Weak, so this drawable does not keep its delegate alive; every notification is skipped once
     * the reference is cleared.
     */
    public WeakReference<COUIChipDrawableDelegate> delegateRef =
            new WeakReference<>(null);

    /**
     * The order matters. The text helper and state are set up first, then the child drawables,
     * then the attributes. onTextSizeChange runs last so calculateSize sees the close icon values.
     */
    public COUIChipDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        textDrawableHelper = new TextDrawableHelper(this);
        // Gives the text paint the screen density so text measurement matches the display.
        this.textDrawableHelper.getTextPaint().density = context.getResources()
                .getDisplayMetrics()
                .density;
        text = "";
        debugPaint = DEBUG ? new Paint(1) : null;
        if (debugPaint != null) {
            debugPaint.setStyle(Paint.Style.STROKE);
        }
        // currentState is still null here, so the arrays never match and currentState is always
        // set to ENABLED_STATE.
        if (!Arrays.equals(currentState, ENABLED_STATE)) {
            currentState = ENABLED_STATE;
            if (hasCloseIcon()) {
                updateStateChange(this.getState(), ENABLED_STATE);
            }
        }
        // Setting a new state reaches onStateChange and then updateStateChange before the mask and
        // stroke drawables below are assigned, which is why updateStateChange null-checks them.
        setState(ENABLED_STATE);
        smoothRoundCornerHelper = new SmoothRoundCornerHelper();
        // Marks the text as owned by this drawable, so draw renders it and getTextWidth measures
        // this.text.
        if (!textDirty) {
            textDirty = true;
            invalidateSelf();
        }
        //SmoothRoundChipDrawable related: start
        chipMaskDrawable = new COUIMaskEffectDrawable(context, 0);
        strokeDrawable = new COUIStrokeDrawable(context);
        // Registers this drawable as the state listener on the mask, stroke and close icon mask
        // drawables.
        chipMaskDrawable.stateListener = this;
        strokeDrawable.stateListener = this;
        closeIconMaskDrawable = new COUIMaskEffectDrawable(context, 1);
        closeIconMaskDrawable.stateListener = this;
        redDotOffsetHorizontal = context.getResources().getDimensionPixelOffset(R.dimen.coui_chip_red_dot_offset_horizontal);
        redDotOffsetVertical = context.getResources().getDimensionPixelOffset(R.dimen.coui_chip_red_dot_offset_vertical);
        //SmoothRoundChipDrawable related: end
        if (attrs != null) {
            this.styleResId = attrs.getStyleAttribute();
        }

        if (this.styleResId == 0) {
            this.styleResId = defStyleAttr;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.COUIChip, defStyleAttr, defStyleRes);
        // Turning checkable off also clears checked; the checked attribute read next then sets
        // checked directly.
        boolean isCheckable = array.getBoolean(R.styleable.COUIChip_android_checkable, false);
        if (this.checkable != isCheckable) {
            this.checkable = isCheckable;
            if (!isCheckable && this.checked) {
                this.checked = false;
            }
        }

        this.checked = array.getBoolean(R.styleable.COUIChip_android_checked, false);
        this.uncheckedBackgroundColor = array.getColor(R.styleable.COUIChip_uncheckedBackgroundColor, 0);
        this.checkedBackgroundColor = array.getColor(R.styleable.COUIChip_checkedBackgroundColor, 0);
        this.uncheckedDisabledBackgroundColor = array.getColor(R.styleable.COUIChip_uncheckedDisabledBackgroundColor, 0);
        this.checkedDisabledBackgroundColor = array.getColor(R.styleable.COUIChip_checkedDisabledBackgroundColor, 0);
        this.chipIconApplyTint = array.getBoolean(R.styleable.COUIChip_chipIconApplyTint, true);
        this.uncheckedChipIconTint = array.getColor(R.styleable.COUIChip_uncheckedChipIconTint, 0);
        this.checkedChipIconTint = array.getColor(R.styleable.COUIChip_checkedChipIconTint, 0);
        this.uncheckedDisabledChipIconTint = array.getColor(R.styleable.COUIChip_uncheckedDisabledChipIconTint, 0);
        this.checkedDisabledChipIconTint = array.getColor(R.styleable.COUIChip_checkedDisabledChipIconTint, 0);
        this.uncheckedTextColor = array.getColor(R.styleable.COUIChip_uncheckedTextColor, 0);
        this.checkedTextColor = array.getColor(R.styleable.COUIChip_checkedTextColor, 0);
        this.uncheckedDisabledTextColor = array.getColor(R.styleable.COUIChip_uncheckedDisabledTextColor, 0);
        this.checkedDisabledTextColor = array.getColor(R.styleable.COUIChip_checkedDisabledTextColor, 0);
        // Sizes fall back to 0 and the width limits fall back to no limit when the attributes are
        // absent.
        this.chipTextMaxWidth = array.getDimensionPixelSize(R.styleable.COUIChip_chipTextMaxWidth, Integer.MAX_VALUE);
        this.minHeight = array.getDimension(R.styleable.COUIChip_android_minHeight, 0);
        this.minWidth = array.getDimensionPixelSize(R.styleable.COUIChip_android_minWidth, 0);
        this.maxWidth = array.getDimensionPixelSize(R.styleable.COUIChip_android_maxWidth, Integer.MAX_VALUE);
        this.chipStartPadding = array.getDimension(R.styleable.COUIChip_chipStartPadding, 0);
        this.chipEndPadding = array.getDimension(R.styleable.COUIChip_chipEndPadding, 0);
        // -1 makes draw use half the chip's smaller side, giving a pill shape: a 120 by 32 chip
        // gets radius 16.
        this.chipCornerRadius = array.getDimension(R.styleable.COUIChip_chipCornerRadius, -1.0f);
        this.chipIcon = array.getDrawable(R.styleable.COUIChip_chipIcon);
        this.chipIconVisible = array.getBoolean(R.styleable.COUIChip_chipIconVisible, false);
        // -1 makes the icon bounds fall back to the drawable's intrinsic width and to the smaller
        // of its intrinsic height and minHeight.
        this.chipIconSize = array.getDimension(R.styleable.COUIChip_chipIconSize, -1.0f);
        this.chipIconStartPadding = array.getDimension(R.styleable.COUIChip_chipIconStartPadding, 0.0f);
        this.chipIconEndPadding = array.getDimension(R.styleable.COUIChip_chipIconEndPadding, 0.0f);
        // A missing text attribute becomes an empty string, so later code can call toString on
        // text.
        if ((text = array.getText(R.styleable.COUIChip_android_text)) == null) {
            text = "";
        }
        this.textStartPadding = array.getDimension(R.styleable.COUIChip_textStartPadding, 0.0f);
        this.textEndPadding = array.getDimension(R.styleable.COUIChip_textEndPadding, 0.0f);
        //textAppearance / checkedTextAppearance / textSize / ellipsize
        TextAppearance attribute =
                MaterialResources.getTextAppearance(context, array, R.styleable.COUIChip_android_textAppearance);
        // The paint takes the plain appearance unless the chip is both checkable and checked; both
        // appearances are kept for later switching in updateStateChange.
        if (!checkable || !checked) {
            textDrawableHelper.setTextAppearance(attribute, this.context);
        }
        this.textAppearance = attribute;
        TextAppearance attribute2 =
                MaterialResources.getTextAppearance(context, array, R.styleable.COUIChip_checkedTextAppearance);
        if (checkable && checked) {
            textDrawableHelper.setTextAppearance(attribute2, this.context);
        }
        this.checkedTextAppearance = attribute2;

        // The explicit textSize attribute wins, then the appearance's size, else 0. applyTextSize
        // pushes the size into both appearances and the paint and recomputes the chip size.
        applyTextSize(array.getDimension(R.styleable.COUIChip_android_textSize, textAppearance != null ? textAppearance.getTextSize() : 0));
        // 1, 2 and 3 map to start, middle and end truncation; any other value leaves truncateAt
        // null.
        int ellipsize = array.getInt(R.styleable.COUIChip_android_ellipsize, 0);
        switch (ellipsize) {
            case 1 -> truncateAt = TextUtils.TruncateAt.START;
            case 2 -> truncateAt = TextUtils.TruncateAt.MIDDLE;
            case 3 -> truncateAt = TextUtils.TruncateAt.END;
            default -> {
            }
        }
        this.closeIcon = array.getDrawable(R.styleable.COUIChip_closeIcon);
        this.closeIconVisible = array.getBoolean(R.styleable.COUIChip_closeIconVisible, false);
        this.closeIconSize = array.getDimension(R.styleable.COUIChip_closeIconSize, 0);
        this.closeIconStartPadding = array.getDimension(R.styleable.COUIChip_closeIconStartPadding, 0);
        this.closeIconEndPadding = array.getDimension(R.styleable.COUIChip_closeIconEndPadding, 0);
        this.closeIconTouchBoundsSize = array.getDimensionPixelSize(R.styleable.COUIChip_closeIconTouchBoundsSize, 0);
        // Recomputes the widths now that the close icon drawable, visibility and paddings are
        // known; the earlier call from applyTextSize ran before they were read.
        this.onTextSizeChange();
        //chip spec end

        array.recycle();
    }

    /**
     * Wires a child drawable to this one: callback, layout direction, level and visibility are
     * mirrored. The chip icon receives this drawable's state and the close icon receives
     * currentState. A null drawable is ignored.
     */
    public final void applyDrawableState(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.setCallback(this);
        drawable.setLayoutDirection(this.getLayoutDirection());
        drawable.setLevel(this.getLevel());
        boolean visible = isVisible();
        drawable.setVisible(visible, false);
        if (drawable == this.chipIcon && drawable.isStateful()) {
            drawable.setState(this.getState());
        }
        if (drawable == this.closeIcon && drawable.isStateful()) {
            drawable.setState(currentState);
        }
    }

    /**
     * Places the chip icon at the start edge, inset by chipIconStartPadding, and centres it
     * vertically. For example, LTR with left 0, padding 8 and size 16 gives left 8 and right 24;
     * RTL mirrors this from the right edge. Leaves the rect empty when there is no visible icon.
     */
    public final void calculateIconBounds(Rect convertRect, RectF iconBounds) {
        iconBounds.setEmpty();
        if (this.hasChipIcon()) {
            float endpadding = this.chipIconStartPadding;
            float size = this.chipIconSize;
            if (size <= 0.0f && this.chipIcon != null) {
                size = this.chipIcon.getIntrinsicWidth();
            }
            if (!isLayoutRtl()) {
                iconBounds.left = (convertRect.left + endpadding);
                iconBounds.right = (iconBounds.left + size);
            } else {
                iconBounds.right = (convertRect.right - endpadding);
                iconBounds.left = (iconBounds.right - size);
            }

            // With a non-positive chipIconSize, the height is the intrinsic height capped at
            // minHeight, so a tall drawable cannot exceed the chip.
            float iconHeight = this.chipIconSize;
            if (iconHeight <= 0.0f && this.chipIcon != null) {
                iconHeight = Math.min(this.chipIcon.getIntrinsicHeight(),
                        (int) this.minHeight);
            }
            iconBounds.top = (convertRect.exactCenterY() - (float) iconHeight / 2.0f);
            iconBounds.bottom = (iconBounds.top + iconHeight);
        }
    }

    /**
     * Horizontal space the icon takes from the start edge: start padding plus size plus end
     * padding, for example 4 + 16 + 4 = 24. Returns 0 when hasChipIcon is false.
     */
    public final float getChipIconSpace() {
        if (this.hasChipIcon()) {
            float startPadding = this.chipIconStartPadding;
            float size = this.chipIconSize <= 0.0f && this.chipIcon != null ? this.chipIcon.getIntrinsicWidth() : this.chipIconSize;
            return startPadding + size + this.chipIconEndPadding;
        } else {
            return 0.0f;
        }
    }

    /**
     * Places the close icon at the end edge, inset by closeIconEndPadding, as a closeIconSize
     * square centred vertically. It also computes bounds while the icon is animating out, so draw
     * can keep fading it after it is hidden.
     */
    public final void calculateCloseIconBounds(Rect convertRect, RectF closeIconBounds) {
        closeIconBounds.setEmpty();
        if (this.hasCloseIcon() || isCloseIconAnimating()) {
            float endpadding = this.closeIconEndPadding;
            if (!this.isLayoutRtl()) {
                closeIconBounds.right = (convertRect.right - endpadding);
                closeIconBounds.left = (closeIconBounds.right - this.closeIconSize);
            } else {
                closeIconBounds.left = (convertRect.left + endpadding);
                closeIconBounds.right = (closeIconBounds.left + this.closeIconSize);
            }

            closeIconBounds.top = (convertRect.exactCenterY() - (float)this.closeIconSize / 2.0f);
            closeIconBounds.bottom = closeIconBounds.top + this.closeIconSize;
        }
    }

    /**
     * Paints in layer order: background, mask effect and stroke, chip icon, text, close icon with
     * its mask, red dot, then debug outlines. An empty bounds or zero alpha draws nothing.
     */
    @Override
    public final void draw(@NonNull Canvas canvas) {
        Rect bounds = this.getBounds();
        if (!bounds.isEmpty()) {
            if (this.alpha != 0) {
                // A separate alpha layer is saved only below full opacity; the matching restore at
                // the end checks the same condition.
                int i = this.alpha < 255 ? CanvasCompat.saveLayerAlpha(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, this.alpha) : 0;
                // The width is chosen only while it is -1, so a width written by the running close
                // icon animation is kept.
                if(currentWidth == -1.0f){
                    currentWidth = hasCloseIcon() ? chipWidthWithCloseIcon : chipWidth;
                }
                // draw chip background color
                backgroundPaint.setColor(currentBackgroundColor);
                //保证width相同，见缝插针
                if(closeIcon != null) {
                    // With a close icon drawable present, the background is currentWidth wide and
                    // anchored at the start edge, so it grows or shrinks with the close icon
                    // animation instead of filling bounds.
                    if (!isLayoutRtl()) {
                        chipRect.set(bounds.left, bounds.top, bounds.left + currentWidth, bounds.bottom);
                    } else {
                        chipRect.set(bounds.right - currentWidth, bounds.top, bounds.right, bounds.bottom);
                    }
                } else {
                    chipRect.set(bounds);
                }
                // A negative configured radius means half the smaller side of the background rect.
                float chipCornerRadius = this.chipCornerRadius >= 0 ? this.chipCornerRadius :  Math.min(chipRect.width(), chipRect.height()) / 2.0f;
                // 0: shape path, 1: smooth path through the Oplus adapter, otherwise a plain round rect
                switch (smoothRoundCornerHelper.cornerType) {
                    // Builds a rounded-rect outline with COUIShapePath into the shared path and
                    // fills it with the background paint.
                    case 0 -> {
                        canvas.save();
                        path.reset();
                        COUIShapePath.buildRoundRectPath(chipRect, chipCornerRadius, path);
                        canvas.drawPath(path, backgroundPaint);
                        canvas.restore();
                    }
                    // The path adapter was built around this same path object, so path is reset
                    // first and then used as the clip for a solid colour fill.
                    case 1 -> {
                        canvas.save();
                        path.reset();
                        smoothRoundCornerHelper.pathAdapter.addSmoothRoundRect(chipRect.left, chipRect.top, chipRect.right, chipRect.bottom, chipCornerRadius, chipCornerRadius, Path.Direction.CCW);
                        canvas.clipPath(path);
                        canvas.drawColor(backgroundPaint.getColor());
                        canvas.restore();
                    }
                    default -> {
                        canvas.drawRoundRect(chipRect, chipCornerRadius, chipCornerRadius, backgroundPaint);
                    }
                }
                //SmoothRoundChipDrawable related: start
                // draw mask effect
                chipCornerRadius = this.chipCornerRadius >= 0 ? this.chipCornerRadius : Math.min(bounds.width(), bounds.height()) / 2.0f;
                if(closeIcon != null) {
                    if (!isLayoutRtl()) {
                        chipRect.set(bounds.left, bounds.top, bounds.left + currentWidth, bounds.bottom);
                    } else {
                        chipRect.set(bounds.right - currentWidth, bounds.top, bounds.right, bounds.bottom);
                    }
                } else {
                    chipRect.set(bounds);
                }

                chipMaskDrawable.setMaskRect(chipRect, chipCornerRadius, chipCornerRadius);
                // The stroke drawable receives the chipRect object itself; the later steps in draw
                // overwrite that same object.
                strokeDrawable.strokeRect = chipRect;
                strokeDrawable.cornerRadiusX = chipCornerRadius;
                strokeDrawable.cornerRadiusY = chipCornerRadius;

                // Mask and stroke are drawn after the background and before the icon and text, so
                // the content stays on top of the effects.
                chipMaskDrawable.draw(canvas);
                strokeDrawable.draw(canvas);
                //SmoothRoundChipDrawable related: end

                // draw chip icon
                if (this.hasChipIcon()) {
                    // The canvas is moved to the icon's top-left, so the icon's bounds start at
                    // 0,0; the translation is undone right after drawing.
                    this.calculateIconBounds(bounds, chipRect);
                    canvas.translate(chipRect.left, chipRect.top);
                    this.chipIcon.setBounds(0, 0, (int)chipRect.width(), (int)chipRect.height());
                    if (chipIconApplyTint) {
                        this.chipIcon.setTint(this.currentIconTint);
                    }
                    this.chipIcon.draw(canvas);
                    canvas.translate(-chipRect.left, -chipRect.top);
                }

                // draw chip text
                if (this.textDirty && this.text != null) {
                    // Text bounds must go into chipRect before calculateTextOrigin, because the
                    // origin's x is read from chipRect.
                    this.calculateTextBounds(bounds, chipRect);
                    Paint.Align textAlign = this.calculateTextOrigin(bounds, this.textOrigin);
                    TextDrawableHelper textDrawableHelper = this.textDrawableHelper;
                    // Lets the text paint pick colours for this drawable's current state from the
                    // active appearance.
                    if (textDrawableHelper.getTextAppearance() != null) {
                        textDrawableHelper.getTextPaint().drawableState = this.getState();
                        textDrawableHelper.updateTextPaintDrawState(context);
                    }
                    textDrawableHelper.getTextPaint().setTextAlign(textAlign);
                    // Widths are rounded before comparing, so 120.4 pixels of text in a 120-pixel
                    // rect counts as fitting and is not clipped.
                    boolean clip = Math.round(this.getTextWidth()) > Math.round(chipRect.width());
                    int saveCount = 0;
                    if (clip) {
                        saveCount = canvas.save();
                        canvas.clipRect(chipRect);
                    }

                    CharSequence charText =  this.text;
                    // Truncation runs only when clipping and truncateAt is set; otherwise
                    // overflowing text is simply cut by the clip.
                    if (clip && this.truncateAt != null) {
                        charText = TextUtils.ellipsize(charText, textDrawableHelper.getTextPaint(),
                                chipRect.width(), this.truncateAt);
                    }


                    // This translation is undone after drawing the text. When clip is true,
                    // restoreToCount reverts it; otherwise it is translated back explicitly.
                    canvas.translate(this.textTranslationX, 0.0f);
                    canvas.drawText(charText, 0, charText.length(), this.textOrigin.x, this.textOrigin.y, textDrawableHelper.getTextPaint());
                    if (clip) {
                        canvas.restoreToCount(saveCount);
                    } else {
                        canvas.translate(-this.textTranslationX, 0.0f);
                    }
                }

                // draw close icon
                if (hasCloseIcon() || isCloseIconAnimating()) {
                    // fade in/ fade out
                    float alpha = closeIconAnimation != null ? closeIconAnimation.getProgress() : 1.0f;
                   // scale in/ scale out
                    float scale = closeIconAnimation != null ? 0.3f + 0.7f * closeIconAnimation.getProgress() : 1.0f;
                    calculateCloseIconBounds(bounds, chipRect);

                    //保证width相同，见缝插针
                    float TranslateX;
                    if (!isLayoutRtl()) {
                        // Local x centre of the icon after translating to its rect. With a
                        // 16-pixel icon at left 100 and both widths 200, this is 108 - 100 + 100 -
                        // 100 = 8, the icon's middle. If currentWidth drops to 160, it becomes
                        // -12, shifting the icon 20 pixels toward the start with the shrinking
                        // background.
                        TranslateX =  chipRect.centerX() - chipWidthWithCloseIcon / 2 + currentWidth / 2 - chipRect.left;
                    } else {
                        // RTL version of the same centre: at full width it is also the icon's
                        // middle, and at currentWidth 160 of 200 it moves 20 pixels to the right,
                        // following the background anchored at the right edge.
                        TranslateX =  chipRect.centerX() - chipWidthWithCloseIcon / 2 + (chipWidthWithCloseIcon - currentWidth / 2) - chipRect.left;
                    }
                    // Top offset that keeps the scaled icon vertically centred: height 16 at scale
                    // 0.3 gives 5.6, truncated to 5.
                    float TranslateY = (int)((1 - scale) * chipRect.height() / 2);
                    canvas.translate(chipRect.left, chipRect.top);
                    closeIcon.setAlpha((int)(alpha * 255));
                    // The icon is scaled about TranslateX horizontally and starts at TranslateY,
                    // so it shrinks toward its centre.
                    closeIcon.setBounds((int)(TranslateX - chipRect.width() * scale / 2), (int)TranslateY, (int)(TranslateX + chipRect.width() * scale / 2), (int)(TranslateY + chipRect.height() * scale));
                    /*
                    In order to draw it in the right place & correctly draw animation
                    We need to update the mask to the same position as the shrink shape.
                     */
                    closeIconRect.set(InterpolatorChain.scaledStart(closeIconTouchBoundsSize, scale, 2.0f, TranslateX), chipRect.height() / 2 - closeIconTouchBoundsSize * scale / 2, TranslateX + closeIconTouchBoundsSize * scale / 2, GeometryUtils.scaledEnd(closeIconTouchBoundsSize, scale, 2.0f, chipRect.height() / 2));
                    // Corner radii of half the width and height make the mask an oval, a circle
                    // when the rect is square.
                    closeIconMaskDrawable.setMaskRect(closeIconRect, closeIconRect.width() / 2, closeIconRect.height() / 2);
                    // The mask goes under the icon so the press effect appears behind the cross.
                    closeIconMaskDrawable.draw(canvas);
                    closeIcon.draw(canvas);
                    canvas.translate(-chipRect.left, -chipRect.top);
                }

                // draw red dot
                if (redDotVisible && redDotHelper != null) {
                    redDotBounds:
                    if (redDotVisible) {
                        chipRect.setEmpty();
                        int redDotWidth = redDotHelper.dotSize;
                        int redDotHeight =  redDotHelper.dotSize;
                        // The dot is anchored to the text bounds when there is text, otherwise to
                        // the icon bounds.
                        if (!TextUtils.isEmpty(text)) {
                            this.calculateTextBounds(bounds, chipRect);
                        } else if (this.hasChipIcon()) {
                            this.calculateIconBounds(bounds, chipRect);
                        } else {
                            // nothing to anchor the dot to: it is drawn with empty bounds
                            break redDotBounds;
                        }

                        // In LTR the dot sits redDotOffsetHorizontal after the anchor's right
                        // edge; in RTL it sits the same distance before the anchor's left edge.
                        if (!isLayoutRtl()) {
                            chipRect.left = chipRect.right + redDotOffsetHorizontal;
                            chipRect.right = chipRect.left + redDotWidth;
                        } else {
                            chipRect.right = chipRect.left - redDotOffsetHorizontal;
                            chipRect.left = chipRect.right - redDotWidth;
                        }
                        // The vertical position is measured from canvas y 0, not from bounds.top.
                        chipRect.top = redDotOffsetVertical;
                        chipRect.bottom = chipRect.top + redDotHeight;
                    }
                    redDotHelper.drawRedDot(canvas, 1, 1, chipRect);
                }

                // Debug outlines: bounds, icon and close icon rects, the close icon touch area,
                // then font-metric lines and the vertical centre line around the text baseline.
                if (this.debugPaint != null) {
                    this.debugPaint.setColor(MathUtils2.setAlphaComponent(-16777216, 127));
                    canvas.drawRect(bounds, this.debugPaint);
                    if (this.hasChipIcon()) {
                        this.calculateIconBounds(bounds, chipRect);
                        canvas.drawRect(chipRect, this.debugPaint);
                    }

                    if (this.hasCloseIcon() || isCloseIconAnimating()) {
                        this.calculateCloseIconBounds(bounds, chipRect);
                        canvas.drawRect(chipRect, this.debugPaint);
                    }
                    this.debugPaint.setColor(MathUtils2.setAlphaComponent(-65536, 127));
                    this.calculateCloseIconTouchBounds(bounds, chipRect);
                    canvas.drawRect(chipRect, this.debugPaint);

                    if (this.text != null) {
                        this.calculateTextOrigin(bounds, this.textOrigin);
                        canvas.drawLine(bounds.left, this.textOrigin.y + this.fontMetrics.top,bounds.right, this.textOrigin.y +  this.fontMetrics.top,this.debugPaint);
                        canvas.drawLine(bounds.left, this.textOrigin.y + this.fontMetrics.ascent, bounds.right, this.textOrigin.y +  this.fontMetrics.ascent, this.debugPaint);
                        canvas.drawLine(bounds.left, this.textOrigin.y + this.fontMetrics.descent, bounds.right, this.textOrigin.y +  this.fontMetrics.descent, this.debugPaint);
                        canvas.drawLine(bounds.left, this.textOrigin.y + this.fontMetrics.bottom, bounds.right,this.textOrigin.y +  this.fontMetrics.bottom, this.debugPaint);
                        canvas.drawLine(bounds.left, this.textOrigin.y + this.fontMetrics.leading, bounds.right, this.textOrigin.y +  this.fontMetrics.leading, this.debugPaint);
                        debugPaint.setColor(MathUtils2.setAlphaComponent(-16777216, 127));
                        canvas.drawLine(bounds.left,bounds.exactCenterY(), bounds.right, bounds.exactCenterY(), debugPaint);
                    }
                }

                // Pops the alpha layer saved at the start, under the same alpha check.
                if (this.alpha < 255) {
                    canvas.restoreToCount(i);
                }
            }
        }
    }

    /**
     * Touch area at the end edge spanning the full chip height and as wide as getCloseIconSpace.
     * Unlike the drawing bounds, it stays empty while the icon is only animating out.
     */
    public final void calculateCloseIconTouchBounds(Rect convertRect, RectF closeIconTouchBounds) {
        closeIconTouchBounds.setEmpty();
        if (this.hasCloseIcon()) {
            float y = this.closeIconEndPadding + this.closeIconSize + this.closeIconStartPadding;
            if (!this.isLayoutRtl()) {
                closeIconTouchBounds.right = convertRect.right;
                closeIconTouchBounds.left = closeIconTouchBounds.right - y;
            } else {
                closeIconTouchBounds.left = convertRect.left;
                closeIconTouchBounds.right = closeIconTouchBounds.left + y;
            }
            closeIconTouchBounds.top = convertRect.top;
            closeIconTouchBounds.bottom = convertRect.bottom;
        }
    }

    /**
     * Ignores visibility; callers check hasCloseIcon or isCloseIconAnimating before using it.
     */
    public final float getCloseIconSpace() {
        return this.closeIconStartPadding + this.closeIconSize + this.closeIconEndPadding;
    }

    /**
     * Reserves the icon or start padding plus textStartPadding at the start, and the close icon
     * space or end padding plus textEndPadding at the end. Any spare room is split evenly to
     * centre the text. For example, width 200, 16 on each side and text 100 gives extra 34, so
     * left 50 and right 150. RTL swaps the two sides. The rect spans the full height.
     */
    public final void calculateTextBounds(Rect convertRect, RectF textBounds) {
        textBounds.setEmpty();
        if (this.text != null) {
            float textWidth = textDrawableHelper.getTextPaint().measureText(this.text.toString());
            float startSpace = (this.hasChipIcon() ? this.getChipIconSpace() : this.chipStartPadding) + this.textStartPadding;
            float endSpace = ((this.hasCloseIcon() || this.isCloseIconAnimating()) ? this.getCloseIconSpace() : this.chipEndPadding) + this.textEndPadding;
            // Centring is skipped for empty text or when the text does not fit, leaving the rect
            // as the inset area.
            if (!TextUtils.isEmpty(this.text.toString()) && (convertRect.width() - endSpace - startSpace > textWidth)) {
                float extraSpace = (convertRect.width() - endSpace - startSpace - textWidth) / 2;
                startSpace += extraSpace;
                endSpace += extraSpace;
            }

            if (!this.isLayoutRtl()) {
                textBounds.left = convertRect.left + startSpace;
                textBounds.right = convertRect.right - endSpace;
            } else {
                textBounds.left = convertRect.left + endSpace;
                textBounds.right = convertRect.right - startSpace;
            }
            textBounds.top = convertRect.top;
            textBounds.bottom = convertRect.bottom;
        }
    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void invalidateDrawable(@NonNull Drawable who) {
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    /**
     * Returns true unconditionally, so callers that check isStateful always push state changes
     * into this drawable.
     */
    @Override
    public final boolean isStateful() {
        return true;
    }

    /**
     * True while the close icon animation has any progress above 0, including while it fades out
     * after being hidden.
     */
    public final boolean isCloseIconAnimating() {
        return closeIconAnimation != null && closeIconAnimation.getProgress() > 0.0f;
    }

    /**
     * Returns the widest text line, capped at chipTextMaxWidth. While textDirty is false and the
     * delegate is a TextView, that view's text and paint are measured: single-line text uses
     * BoringLayout metrics, other text is laid out unbounded with StaticLayout. Otherwise
     * this.text is measured by the text helper.
     */
    public final float getTextWidth() {
        //Text analysis start
        COUIChipDrawableDelegate delegate = delegateRef.get();
        if (!textDirty && delegate instanceof TextView) {
            TextView t = (TextView) delegate;
            if (TextUtils.isEmpty(t.getText())) { return 0;}
            BoringLayout.Metrics bm = BoringLayout.isBoring(t.getText(), t.getPaint());
            float textWidth = 0.0f;
            if (bm != null) {
                textWidth = bm.width;
            } else if (t.getText() != null && !TextUtils.isEmpty(t.getText().toString())) {
                StaticLayout layout = StaticLayout.Builder.obtain(t.getText(), 0, t.getText().length(), t.getPaint(), Integer.MAX_VALUE).build();
                for (int i = 0; i < layout.getLineCount(); i++) {
                    float lineWidth = layout.getLineWidth(i);
                    if(lineWidth > textWidth) {
                        textWidth = lineWidth;
                    }
                }
            }
            // Empty TextView text already returned 0 above, so this cap applies only to measured
            // widths.
            return Math.min((float)textWidth, chipTextMaxWidth);
        }

        String CharText = this.text.toString();
        return Math.min(textDrawableHelper.getTextWidth(CharText), chipTextMaxWidth);
        //Text analysis end
    }


    /**
     * The x position comes from chipRect, which must already hold the text bounds: the left edge
     * with left alignment in LTR, the right edge with right alignment in RTL. The baseline centres
     * the ascent-to-descent span on the bounds: centre 16, ascent -11 and descent 3 give y = 16 +
     * 4 = 20. A null text gives origin 0,0 and left alignment.
     */
    public final Paint.Align calculateTextOrigin(Rect convertRect, PointF textOrigin) {
        textOrigin.set(0.0f, 0.0f);
        if (this.text != null) {
            Paint.Align align;
            boolean rtl = this.isLayoutRtl();
            if (!rtl) {
                textOrigin.x = convertRect.left + this.chipRect.left;
                align = Paint.Align.LEFT;
            } else {
                textOrigin.x = this.chipRect.right;
                align = Paint.Align.RIGHT;
            }
            float centerY = convertRect.centerY();
            Paint textPaint = this.textDrawableHelper.getTextPaint();
            textPaint.getFontMetrics(this.fontMetrics);
            textOrigin.y = centerY - (this.fontMetrics.descent + this.fontMetrics.ascent) / 2.0f;

            return align;
        } else {
            return Paint.Align.LEFT;
        }
    }

    public final boolean isLayoutRtl() {
        // 1 is the platform's right-to-left layout direction value.
        return this.getLayoutDirection() == 1;
    }

    @Override
    public final int getIntrinsicWidth() {
        // Widths are recomputed on every query, so changes to text, padding or close icon
        // visibility show up without a separate refresh.
        calculateSize();
        return chipIntrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        // The height is minHeight truncated to an int; the content does not affect it.
        return (int)this.minHeight;
    }


    @Override
    public final void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        // Scheduling requests from children are re-issued with this drawable as the owner.
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }

    }

    @Override
    public final void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }

    }

    @Override
    public final boolean onLayoutDirectionChanged(int layoutDirection) {
        // Children follow the new direction and a redraw happens only if something reported a
        // change; the method itself reports true unconditionally.
        boolean flag = super.onLayoutDirectionChanged(layoutDirection);
        if (this.hasChipIcon()) {
            flag |= this.chipIcon.setLayoutDirection(layoutDirection);
        }

        if (this.hasCloseIcon()) {
            flag |= this.closeIcon.setLayoutDirection(layoutDirection);
        }

        if (flag) {
            this.invalidateSelf();
        }
        return true;
    }

    @Override
    public final boolean onLevelChange(int level) {
        // Level changes reach the visible icons, and the result is true only if this drawable or a
        // child reported a change.
        boolean flag = super.onLevelChange(level);
        if (this.hasChipIcon()) {
            flag |= this.chipIcon.setLevel(level);
        }

        if (this.hasCloseIcon()) {
            flag |= this.closeIcon.setLevel(level);
        }

        if (flag) {
            this.invalidateSelf();
        }

        return flag;
    }

    @Override
    public final boolean onStateChange(int[] state) {
        // currentState is passed as the previous state that decides which focus and hover entries
        // are filtered.
        updateStateChange(state, currentState);
        return true;
    }

    @Override
    public final void onTextSizeChange() {
        refreshChipSize();
        this.invalidateSelf();
    }

    @Override
    public final void setAlpha(int alpha) {
        // Redraws only on a real change; draw applies the value through an alpha layer.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            this.invalidateSelf();
        }

    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public final int getOpacity() {
        return -3;
    }


    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        // Visibility is mirrored to the visible icons, and a redraw follows only when something
        // reported a change.
        boolean flag = super.setVisible(visible, restart);
        if (this.hasChipIcon()) {
            flag |= this.chipIcon.setVisible(visible, restart);
        }
        if (this.hasCloseIcon()) {
            flag |= this.closeIcon.setVisible(visible, restart);
        }
        if (flag) {
            this.invalidateSelf();
        }
        return flag;
    }

    /**
     * Works in four steps. It filters the new state, updates or animates the colours, pushes state
     * to the child drawables, and switches the text appearance when the checked flag flips. The
     * local named pressed is true when state_checked is present, and checked is updated only at
     * the very end, so every comparison here sees the previous value.
     */
    public final void updateStateChange(int[] state, int[] lastState) {
        //Ripple Controller START
        boolean contains1 = false;
        boolean contains2 = false;
        // Notes whether focused and hovered were in the previous state, stopping once both are
        // found.
        for (int enabledState : lastState) {
            if (contains1 && contains2) { break; }
            if (enabledState == android.R.attr.state_hovered) {
                contains2 = true;
            } else if (enabledState == android.R.attr.state_focused) {
                contains1 = true;
            }
        }

        boolean enabledState = false;
        // Copies the state but drops focused and hovered entries that were already present before.
        // For example, previous state {enabled, focused} and new {enabled, focused, checked} gives
        // {enabled, checked, 0}. The array keeps the input length, so dropped slots stay 0 at the
        // end.
        int newState[] = new int[state.length];
        boolean pressed = false;
        int currentIndex = 0;
        for (int currentState : state) {
            if (currentState == android.R.attr.state_checked) {
                pressed = true;
            } else if (currentState == android.R.attr.state_enabled) {
                enabledState = true;
            }

            if (contains1 && currentState == android.R.attr.state_focused) {
                continue;
            }

            if (contains2 && currentState == android.R.attr.state_hovered) {
                continue;
            }

            int indexTemp = currentIndex + 1;
            newState[currentIndex] = currentState;
            currentIndex = indexTemp;
        }
        //Ripple Controller END
        // Process checkedBackground colors for default state
        super.onStateChange(newState);
        // Enabled and visible: the first checked flip creates the tint animation, with its value
        // set to the end matching the new state. From then on each call springs the value to 0 for
        // unchecked or 10000 for checked, and the animation's setValue blends the colours. Without
        // an animation the colours switch at once.
        if (enabledState && this.isVisible()) {
            if (pressed != this.checked && tintAnimation == null) {
                this.tintAnimation = new TintAnimation();
                tintAnimation.setValue(pressed ? 10000.0F : 0.0F);
            }

            if (tintAnimation != null) {
                tintAnimation.springAnimation.animateToFinalPosition(!pressed ? 0.0F : 10000.0F);
            } else {
                this.currentBackgroundColor = pressed ? this.checkedBackgroundColor : this.uncheckedBackgroundColor;
                this.currentTextColor = pressed ? this.checkedTextColor : this.uncheckedTextColor;
                this.currentIconTint = pressed ? this.checkedChipIconTint : this.uncheckedChipIconTint;
                this.applyTextColor(this.currentTextColor);
            }
        } else {
            // Disabled or hidden: any running spring is cancelled and parked at the end for the
            // current checked state with zero velocity, and the colours are picked directly from
            // the enabled or disabled set.
            if (tintAnimation != null) {
                tintAnimation.springAnimation.cancel();
                tintAnimation.springAnimation.setStartValue(!pressed ? 0.0F : 10000.0F);
                tintAnimation.springAnimation.velocity = 0.0f;
            }

            if (enabledState) {
                this.currentBackgroundColor = pressed ? this.checkedBackgroundColor : this.uncheckedBackgroundColor;
                this.currentTextColor = pressed ? this.checkedTextColor : this.uncheckedTextColor;
                this.currentIconTint = pressed ? this.checkedChipIconTint : this.uncheckedChipIconTint;
            } else {
                this.currentBackgroundColor = pressed ? this.checkedDisabledBackgroundColor : this.uncheckedDisabledBackgroundColor;
                this.currentTextColor = pressed ? this.checkedDisabledTextColor : this.uncheckedDisabledTextColor;
                this.currentIconTint = pressed ? this.checkedDisabledChipIconTint : this.uncheckedDisabledChipIconTint;
            }

            this.applyTextColor(this.currentTextColor);
        }
        //SmoothRoundChipDrawable related START
        if (this.chipMaskDrawable != null) {
            this.chipMaskDrawable.setState(newState);
        }
        if (this.strokeDrawable != null) {
            this.strokeDrawable.setState(newState);
        }
        if (this.closeIconMaskDrawable != null) {
            this.closeIconMaskDrawable.setState(lastState);
        }
        //SmoothRoundChipDrawable related END
        if (this.chipIconVisible) {
            this.applyDrawableState(this.chipIcon);
        }

        if (this.closeIconVisible) {
            this.applyDrawableState(this.closeIcon);
        }

        //Text: styleID change
        if (pressed != this.checked) {
            Context context = this.context;
            TextDrawableHelper textDrawableHelper = this.textDrawableHelper;
            if (pressed && this.checkedTextAppearance != null && checkedTextAppearance != textDrawableHelper.getTextAppearance()) {
                textDrawableHelper.setTextAppearance(this.checkedTextAppearance, context);
                COUIChipDrawableDelegate delegate = delegateRef.get();
                if (delegate != null && textDrawableHelper.getTextAppearance() != null) {
                    delegate.onFontChanged(textDrawableHelper.getTextAppearance().getFont(this.context));
                }
            } else if (!pressed && textAppearance != textDrawableHelper.getTextAppearance()) {
                textDrawableHelper.setTextAppearance(this.textAppearance, context);
                COUIChipDrawableDelegate delegate = delegateRef.get();
                if (delegate != null && textDrawableHelper.getTextAppearance() != null) {
                    delegate.onFontChanged(textDrawableHelper.getTextAppearance().getFont(this.context));
                }
            }
        }
        checked = pressed;
    }

    /**
     * Updates the close icon mask: reset when no close icon is shown or animating,
     * otherwise show or hide the effect depending on the pressed state.
     */
    public final void updateCloseIconMaskState(boolean pressed) {
        boolean hasCloseIcon = hasCloseIcon();
        COUIMaskEffectDrawable closeIconMaskDrawable = this.closeIconMaskDrawable;
        if (!hasCloseIcon && !isCloseIconAnimating()) {
            if (!isCloseIconAnimating()) {
                closeIconMaskDrawable.reset();
            }
        } else if (pressed) {
            closeIconMaskDrawable.showEffect();
        } else {
            closeIconMaskDrawable.hideEffect();
        }
    }

    /**
     * Applies one size to both appearances and the paint, marks the cached text width stale, then
     * recomputes the chip size and redraws.
     */
    public final void applyTextSize(float textSize) {
        if (this.textAppearance != null) {
            this.textAppearance.setTextSize(textSize);
        }
        if (this.checkedTextAppearance != null) {
            this.checkedTextAppearance.setTextSize(textSize);
        }
        TextDrawableHelper textDrawableHelper = this.textDrawableHelper;
        textDrawableHelper.getTextPaint().setTextSize(textSize);
        textDrawableHelper.setTextWidthDirty(true);
        onTextSizeChange();
    }

    /**
     * True only when the icon is both marked visible and non-null; layout and drawing use this to
     * decide whether to reserve icon space.
     */
    public final boolean hasChipIcon() {
        return this.chipIconVisible && this.chipIcon != null;
    }

    public final boolean hasCloseIcon() {
        return this.closeIconVisible && this.closeIcon != null;
    }

    /**
     * Tells the delegate first, then, while textDirty is true, stores the colour in both
     * appearances so later appearance switches keep it, and redraws.
     */
    public final void applyTextColor(int textColor) {
        COUIChipDrawableDelegate delegate = delegateRef.get();
        if (delegate != null) {
            delegate.onTextColorChanged(textColor);
        }
        if (this.textDirty) {
            if (this.textAppearance != null) {
                this.textAppearance.setTextColor(ColorStateList.valueOf(textColor));
            }
            if (this.checkedTextAppearance != null) {
                this.checkedTextAppearance.setTextColor(ColorStateList.valueOf(textColor));
            }
        }
        invalidateSelf();
    }

    /**
     * Stores the shift that draw applies to the text and tells the delegate.
     */
    public final void setTextTranslationX(float translationX) {
        this.textTranslationX = translationX;
        COUIChipDrawableDelegate delegate = delegateRef.get();
        if (delegate != null) {
            delegate.onTranslationXChanged(translationX);
        }
    }

    /**
     * Recomputes the widths, and resets currentWidth to -1 unless the close icon spring is
     * running, so a live animation keeps its interpolated width. The delegate is then told the
     * size changed.
     */
    public final void refreshChipSize() {
        calculateSize();
        if (closeIconAnimation == null || !closeIconAnimation.springAnimation.running) {
            currentWidth = -1.0f;
        }
        COUIChipDrawableDelegate delegate = delegateRef.get();
        if (delegate != null) {
            delegate.onChipDrawableSizeChange();
        }
    }

    /**
     * Each width is the sum of start space, textStartPadding, text width, textEndPadding and end
     * space, rounded and clamped to minWidth and maxWidth. With 12 start padding, 4 and 4 text
     * paddings, 60 of text, 12 end padding and a close icon space of 28, chipWidth is 92 and
     * chipWidthWithCloseIcon is 108.
     */
    public final void calculateSize() {
        //Spec for whole chip(start/end padding calculated): chipWidth without close icon and chipWidthWithCloseIcon with it
        float minWidth = chipWidth = Math.min(Math.max(Math.round((hasChipIcon() ? getChipIconSpace() : chipStartPadding) + textStartPadding + getTextWidth() +  textEndPadding + chipEndPadding), this.minWidth), this.maxWidth);
        chipWidthWithCloseIcon = Math.min(Math.max(Math.round((hasChipIcon() ? getChipIconSpace() : chipStartPadding) + textStartPadding + getTextWidth() +  textEndPadding + (closeIcon != null ? getCloseIconSpace() : chipEndPadding)), this.minWidth), this.maxWidth);

        // The intrinsic width uses the close icon space only while the icon is visible or
        // animating.
        int maxWidth = chipIntrinsicWidth = Math.min(Math.max(Math.round((hasChipIcon() ? getChipIconSpace() : chipStartPadding) + textStartPadding + getTextWidth() +  textEndPadding + ((hasCloseIcon() || isCloseIconAnimating()) ? getCloseIconSpace() : chipEndPadding)), this.minWidth), this.maxWidth);

        //Spec for part(chipDrawable's center pos)
        float sS_next = this.getTextWidth();
        float sE_next = minWidth - (hasChipIcon() ? getChipIconSpace() : chipStartPadding) - textStartPadding - textEndPadding - chipEndPadding;
        float eS_next = chipWidthWithCloseIcon - (hasChipIcon() ? getChipIconSpace() : chipStartPadding) - textStartPadding - textEndPadding - (closeIcon != null ? getCloseIconSpace() : chipEndPadding);
        startOffset = (hasChipIcon() ? getChipIconSpace() : chipStartPadding) + textStartPadding + Math.max(sE_next - sS_next, 0) / 2;
        endOffset = (hasChipIcon() ? getChipIconSpace() : chipStartPadding) + textStartPadding + Math.max(eS_next - sS_next, 0) / 2;

        //rtl
        startOffsetRtl = Math.max(chipEndPadding, maxWidth - sS_next - startOffset);
        endOffsetRtl = Math.max(chipEndPadding, maxWidth - sS_next - endOffset);
    }

    /**
     * Animation Controller starts
     */
    //Tint Animation Controller START
    public final class TintAnimation extends ChipAnimation {
        public TintAnimation() {
            super("TintAnimation");
            final COUISpringForce scheduledForce =
                    SpringForces.withBounceAndResponse(0f,
                                    0.3f);
            springAnimation = new COUISpringAnimation(this, valueProperty);
            springAnimation.A = scheduledForce;
        }

        @Override
        public void setValue(float value) {
            this.value = value;
            ArgbEvaluator argbEvaluator = ChipAnimation.argbEvaluator;
            //Colors
            currentBackgroundColor = (Integer) argbEvaluator.evaluate(getProgress(), uncheckedBackgroundColor, checkedBackgroundColor);
            currentIconTint = (Integer) argbEvaluator.evaluate(getProgress(), uncheckedChipIconTint, checkedChipIconTint);
            currentTextColor = (Integer) argbEvaluator.evaluate(getProgress(), uncheckedTextColor, checkedTextColor);
            applyTextColor(currentTextColor);
            invalidateSelf();
        }
    }
    //Tint Animation Controller END

    //CloseIcon Animation Controller START
    public final class CloseIconAnimation extends ChipAnimation {
        public static final int initialValue = 0;

        public CloseIconAnimation() {
            super("CloseIconAnimation");
            final COUISpringForce scheduledForce =
                    SpringForces.withBounceAndResponse(0f,
                                    0.3f);
            springAnimation = new COUISpringAnimation(this, valueProperty);
            springAnimation.A = scheduledForce;
            springAnimation.addEndListener(new CloseIconAnimationListener(this));
        }

        @Override
        public void setValue(float value) {
            this.value = value;
            //update width
            currentWidth = chipWidth + (chipWidthWithCloseIcon - chipWidth) * getProgress();

            //update textTranslation
            if ((!isLayoutRtl() && startOffset != endOffset)) {
                // The shift is the offset difference at progress 0 and 0 at progress 1. With
                // offsets 30 and 22 it falls from 8 to 0; the difference is truncated to an int
                // first.
                setTextTranslationX((1 - getProgress()) * (int)(startOffset - endOffset));
            } else if (isLayoutRtl() && (startOffsetRtl != endOffsetRtl)) {
                setTextTranslationX((1 - getProgress()) * (int)(startOffsetRtl - endOffsetRtl));
            }

            // Once the value is back at 0, the widths and offsets are recomputed.
            if (value == initialValue) {
                refreshChipSize();
            }
            invalidateSelf();
        }

    }
    //CloseIcon Animation Controller END

    public abstract static class ChipAnimation {
        public COUISpringAnimation springAnimation;
        /**
         * One shared evaluator for all instances; it is used by TintAnimation to blend ARGB
         * colours.
         */
        public static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        public float value = 0.0f;
        public final FloatPropertyCompat<ChipAnimation> valueProperty;

        public ChipAnimation(String name) {
            // The property reads the raw value and writes through setValue, so subclass overrides
            // run on every animation frame.
            valueProperty = new FloatPropertyCompat<ChipAnimation>(name) {
                @Override
                public float getValue(ChipAnimation object) {
                    return object.value;
                }
                @Override
                public void setValue(ChipAnimation object, float value) {
                    object.setValue(value);
                }
            };
        }

        /**
         * Maps the value to 0 to 1: 2500 gives 0.25.
         */
        public final float getProgress() {
            return value / 10000;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
    /**
     * Animation Controller ends
     */

    public final class SmoothRoundCornerHelper {
        public final int cornerType;
        public OplusPathAdapter pathAdapter = null;

        public SmoothRoundCornerHelper() {
            cornerType = RoundCornerUtil.getCornerType();
            // Only type 1 creates a path adapter, and it is built on the outer path, which draw
            // resets before each use.
            if(cornerType == 1){
                pathAdapter = new OplusPathAdapter(path, cornerType);
            }
        }
    }

    /*
     * Receives chip change notifications: font, text translation, text color and size.
     */
    public interface COUIChipDrawableDelegate {
        /**
         * Receives the font of the newly applied appearance when the checked flag switches
         * appearances.
         */
        void onFontChanged(Typeface typeface);

        /**
         * Receives each text colour pushed out by applyTextColor, including every frame of the
         * tint animation.
         */
        void onTextColorChanged(int changeTextColor);

        /**
         * Receives each new text shift set through setTextTranslationX.
         */
        void onTranslationXChanged(float translationX);

        /**
         * Called after refreshChipSize recomputes the widths, so the host can update its layout.
         */
        void onChipDrawableSizeChange();
    }
}
