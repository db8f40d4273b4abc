/*
 * Wraps one COUIButton and switches its size, padding and text size between a one-line state (1)
 * and a two-line state (2). Which settings apply depends on the button type fixed at construction
 * and on how wide the text measures. The constructor checks the button, registers this object as
 * its text and size listener, caps it at two lines, and builds the per-type processor list in
 * applyProcessors. Later text, size and configuration callbacks re-measure and call setState, or
 * rebuild the processors. release detaches both listeners, cancels the pending layout request and
 * drops the button reference.
 */
package com.garberex.appcompat.button;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.garberex.appcompat.button.listener.OnSizeChangeListener;
import com.garberex.appcompat.button.listener.OnTextChangeListener;
import com.garberex.appcompat.grid.COUIResponsiveUtils;
import com.garberex.appcompat.state.COUIViewStateController;
import com.garberex.appcompat.state.PaddingProcessor;
import com.garberex.appcompat.state.SizeProcessor;
import com.garberex.appcompat.state.TextSizeProcessor;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.garberex.appcompat.uiutil.UIUtil;
import com.support.button.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

/**
 * Acts as the button's text and size listener, so onTextChanged and onSizeChanged drive every
 * later state switch; the state machinery itself comes from the inherited controller.
 */
public class SingleButtonWrap extends COUIViewStateController implements OnTextChangeListener, OnSizeChangeListener {
    /**
     * Set in the constructor and nulled by release; the layout runnable and the posted lambda
     * check it for null because they can run after release.
     */
    public COUIButton button;
    // Line state last applied for the large button types (1 or 2).
    public int textMode;
    /**
     * Selects both the processor set in applyProcessors and the width rule in onTextChanged. Types
     * 0, 5 and 6 share one measuring path, and any value other than 0, 1, 2, 4, 5, 6 or 7 falls
     * into the weighted branch of applyProcessors.
     */
    public int buttonType;
    /**
     * Horizontal padding in pixels used only by the type-2 width test in updateDrawableRadius,
     * read once from a dimension resource in the constructor.
     */
    public int horizontalPadding;
    /**
     * One reusable instance, so onSizeChanged can cancel an already queued request with
     * removeCallbacks before posting again and keep at most one pending.
     */
    public final Runnable layoutRequester;


    /**
     * Throws IllegalArgumentException for a null button before any field of it is touched; the
     * type is stored as given without range checks.
     */
    public SingleButtonWrap(COUIButton button, int type) {
        this.textMode = 0;
        this.buttonType = 0;
        this.horizontalPadding = 0;
        this.layoutRequester = new Runnable() {
            @Override
            public final void run() {
                if (SingleButtonWrap.this.button != null) {
                    SingleButtonWrap.this.button.requestLayout();
                }
            }
        };
        // Checked after the runnable is created but before any call on the button.
        if (button == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + ": parameter is null!");
        }
        this.button = button;
        this.button.setDrawableRadius(-1);
        this.button.setIncludeFontPadding(false);
        this.buttonType = type;
        // Listeners are registered before applyProcessors, so any text or size callback the button
        // raises during the remaining setup already reaches this wrap.
        this.button.setOnSizeChangeListener(this);
        this.button.setOnTextChangeListener(this);
        this.button.setSingleLine(false);
        // Two lines is the most the state logic handles, since only states 1 and 2 have
        // processors.
        this.button.setMaxLines(2);
        Context context = this.button.getContext();
        // Must be read before updateDrawableRadius below, which uses it in the type-2 width test.
        this.horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.coui_small_single_btn_padding_horizontal);
        this.applyProcessors();
        this.updateDrawableRadius();
        // Small screens, excluding types 2 and 4, get the button's max-width limit; the same
        // decision is repeated on each configuration change.
        if (this.needsMaxWidthLimit()) {
            this.button.setNeedLimitMaxWidth(true);
        } else {
            this.button.setNeedLimitMaxWidth(false);
        }

    }

    /**
     * Converts density-independent pixels with the display metrics and rounds to the nearest
     * pixel; for example 12 dp at density 2.75 is 33 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Hands the pixel text size, the current font scale from the configuration and a maximum level
     * to COUIChangeTextUtil, which chooses the size to use; callers pass level 4 for most types
     * and 2 for type 2.
     */
    public static float getScaledTextSize(Context context, int textSize, int scaleMaxLevel) {
        float scale = context.getResources().getConfiguration().fontScale;
        return COUIChangeTextUtil.getSuitableTextSize(textSize, scale, scaleMaxLevel);
    }

    /**
     * Picks the line state from the measured text width. Types 0, 5 and 6 compare against the
     * larger button width minus both horizontal paddings and record the result in textMode. Type 1
     * compares against the medium width, and type 2 only schedules a radius update. Any other type
     * does nothing here.
     */
    @Override
    public final void onTextChanged(COUIButton button) {
        float textPixelCount = button.getPaint().measureText(button.getText().toString());
        if (this.buttonType != 0 && this.buttonType != 5 && this.buttonType != 6) {
            if (this.buttonType != 1) {
                if (this.buttonType == 2) {
                    // Type 2 defers the radius update with a post, so it runs after the current text
                    // change has finished, not inside the listener callback.
                    this.button.post(() -> {
                        if (this.button != null) {
                            this.updateDrawableRadius();
                        }
                    });
                }
            } else if (textPixelCount > button.getContext().getResources().getDimensionPixelSize(R.dimen.coui_medium_btn_width) - button.getContext().getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal) * 2) {
                this.setState(2);
            } else {
                this.setState(1);
            }
        } else {
            // Starts from the larger-button width; on a small screen the next lines widen it to
            // the measured width but no further than the single-larger width.
            int buttonWidth = button.getContext().getResources().getDimensionPixelSize(R.dimen.coui_larger_btn_width);
            if (COUIResponsiveUtils.isSmallScreen(button.getContext(), button.getContext().getResources().getDisplayMetrics().widthPixels)) {
                int singleLargerButtonWidth = button.getContext().getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_single_larger_btn_width);
                // Clamps the measured width between the two resources; with larger 280, measured
                // 320 and single-larger 300 the result is 300, and with measured 250 it stays 280.
                buttonWidth = Math.min(Math.max(buttonWidth, button.getMeasuredWidth()), singleLargerButtonWidth);
            }
            // Text wider than that width minus both paddings cannot fit on one line, so the
            // two-line state is chosen.
            if (textPixelCount > buttonWidth - button.getContext().getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal) * 2) {
                this.setState(2);
                this.textMode = 2;
            } else {
                this.setState(1);
                this.textMode = 1;
            }
        }

    }

    /**
     * Skipped when neither dimension changed. Otherwise it recomputes the type-2 radius, resets
     * the animation type for type 5, and on small screens either rebuilds the processors or
     * matches the state to the actual line count.
     */
    @Override
    public final void onSizeChanged(COUIButton button, int oldWidth, int oldHeight, int width, int height) {
        if (oldWidth != width || oldHeight != height) {
            this.updateDrawableRadius();
            if (this.buttonType == 5) {
                this.button.setAnimType(0);
            }
            if (this.needsMaxWidthLimit()) {
                int maxWidth = this.button.getContext().getResources()
                        .getDimensionPixelSize(com.support.appcompat.R.dimen.coui_single_larger_btn_width);
                // Once the button reaches the single-larger width, the controller state is dropped
                // and the processors are rebuilt with fresh widths. A layout request is then
                // posted rather than run, since this code is inside a size-change callback.
                if (this.button.getMeasuredWidth() >= maxWidth) {
                    super.release();
                    this.applyProcessors();
                    // Cancels a request still queued from an earlier size change, so repeated
                    // resizes leave only one pending.
                    this.button.removeCallbacks(this.layoutRequester);
                    this.button.post(this.layoutRequester);
                } else if (this.button.getLineCount() != this.textMode) {
                    this.setState(this.button.getLineCount());
                    this.textMode = this.button.getLineCount();
                }
            }

        }
    }

    /**
     * Calls the controller's release first, then, only if the button is still held, detaches both
     * listeners and cancels the queued layout request before dropping the reference; a second call
     * does only the inherited part.
     */
    @Override
    public final void release() {
        super.release();
        if (this.button != null) {
            this.button.setOnTextChangeListener(null);
            this.button.setOnSizeChangeListener(null);
            this.button.removeCallbacks(this.layoutRequester);
            this.button = null;
        }

    }

    /**
     * Returns the larger-button width in pixels. On a small screen with a button attached it uses
     * the single-larger width instead, or -1 when the window is narrower than the single-larger
     * window dimension. Types 0, 5, 6 and 7 pass this value to their size processors.
     */
    public final int getLargerButtonWidth(Context context) {
        int buttonMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.coui_larger_btn_width);
        if (COUIResponsiveUtils.isSmallScreen(context, context.getResources().getDisplayMetrics().widthPixels) && button != null) {
            buttonMaxWidth = context.getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_single_larger_btn_width);
            int minWindowWidth = context.getResources().getDimensionPixelSize(R.dimen.coui_single_larger_window_screen);
            if (UIUtil.getWindowWidth(context) < minWindowWidth) {
                buttonMaxWidth = -1;
            }
        }

        return buttonMaxWidth;
    }

    /**
     * Does nothing after release. Otherwise it builds size, padding and text-size processors for
     * states 1 and 2 according to buttonType and installs them with setProcessors. Type 6 gets
     * size processors only, and only the branch for types 4 and 7 selects state 1 itself.
     */
    public final void applyProcessors() {
        if (this.button != null) {
            // Types 0 and 5 take the final else branch below, which uses the same width for both
            // states plus padding and text size; type 6 is handled first with widths only.
            if (this.buttonType != 0 && this.buttonType != 5) {
                if (this.buttonType == 6) {
                    Context context = this.button.getContext();
                    ArrayList processors = new ArrayList<>();
                    // May be -1 on a narrow window, as returned by getLargerButtonWidth; both
                    // states use the same width so switching lines changes only height.
                    int targetWidth = this.getLargerButtonWidth(context);
                    SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                    singleLineSize.setHeight(-2);
                    singleLineSize.setWidth(targetWidth);
                    processors.add(singleLineSize.build());
                    SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                    doubleLineSize.setHeight(-2);
                    doubleLineSize.setWidth(targetWidth);
                    processors.add(doubleLineSize.build());
                    this.setProcessors(processors);
                } else if (this.buttonType == 1) {
                    Context context = this.button.getContext();
                    ArrayList processors = new ArrayList<>();
                    SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                    singleLineSize.setHeight(-2);
                    // Type 1 keeps the medium width in both states; state 1 uses 12 dp vertical
                    // padding and state 2 uses 6 dp, so the extra line mostly replaces padding.
                    singleLineSize.setWidth(context.getResources().getDimensionPixelSize(R.dimen.coui_medium_btn_width));
                    processors.add(singleLineSize.build());
                    PaddingProcessor.Builder singleLinePadding = new PaddingProcessor.Builder(1);
                    singleLinePadding.setPaddingTop(dpToPx(context, 12.0F));
                    singleLinePadding.setPaddingBottom(dpToPx(context, 12.0F));
                    singleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    singleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(singleLinePadding.build());
                    TextSizeProcessor.Builder singleLineTextSize = new TextSizeProcessor.Builder(1);
                    singleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                    singleLineTextSize.setScale(2.0F);
                    processors.add(singleLineTextSize.build());
                    SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                    doubleLineSize.setHeight(-2);
                    doubleLineSize.setWidth(context.getResources().getDimensionPixelSize(R.dimen.coui_medium_btn_width));
                    processors.add(doubleLineSize.build());
                    PaddingProcessor.Builder doubleLinePadding = new PaddingProcessor.Builder(2);
                    doubleLinePadding.setPaddingTop(dpToPx(context, 6.0F));
                    doubleLinePadding.setPaddingBottom(dpToPx(context, 6.0F));
                    doubleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    doubleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(doubleLinePadding.build());
                    TextSizeProcessor.Builder doubleLineTextSize = new TextSizeProcessor.Builder(2);
                    doubleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                    doubleLineTextSize.setScale(2.0F);
                    processors.add(doubleLineTextSize.build());
                    this.setProcessors(processors);
                } else if (this.buttonType == 2) {
                    Context context = this.button.getContext();
                    ArrayList processors = new ArrayList<>();
                    SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                    singleLineSize.setHeight(-2);
                    // Type 2 uses -2 for both width and height in both states; only the horizontal
                    // padding differs, with the single-button padding for one line and the
                    // small-button padding for two.
                    singleLineSize.setWidth(-2);
                    processors.add(singleLineSize.build());
                    PaddingProcessor.Builder singleLinePadding = new PaddingProcessor.Builder(1);
                    singleLinePadding.setPaddingTop(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_victical));
                    singleLinePadding.setPaddingBottom(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_victical));
                    singleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_small_single_btn_padding_horizontal));
                    singleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_small_single_btn_padding_horizontal));
                    processors.add(singleLinePadding.build());
                    TextSizeProcessor.Builder singleLineTextSize = new TextSizeProcessor.Builder(1);
                    // Type 2 scales its text with a maximum level of 2 instead of 4.
                    singleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_small_single_text_size), 2));
                    singleLineTextSize.setScale(2.0F);
                    processors.add(singleLineTextSize.build());
                    SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                    doubleLineSize.setHeight(-2);
                    doubleLineSize.setWidth(-2);
                    processors.add(doubleLineSize.build());
                    PaddingProcessor.Builder doubleLinePadding = new PaddingProcessor.Builder(2);
                    doubleLinePadding.setPaddingTop(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_victical));
                    doubleLinePadding.setPaddingBottom(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_victical));
                    doubleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_horizontal));
                    doubleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_small_btn_padding_horizontal));
                    processors.add(doubleLinePadding.build());
                    TextSizeProcessor.Builder doubleLineTextSize = new TextSizeProcessor.Builder(2);
                    doubleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_small_single_text_size), 2));
                    doubleLineTextSize.setScale(2.0F);
                    processors.add(doubleLineTextSize.build());
                    this.setProcessors(processors);
                } else if (this.buttonType != 4 && this.buttonType != 7) {
                    Context context = this.button.getContext();
                    ArrayList processors = new ArrayList<>();
                    SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                    singleLineSize.setHeight(context.getResources().getDimensionPixelSize(R.dimen.coui_medium_btn_height));
                    singleLineSize.setWidth(0);
                    // Key 2 of the builder's params map is written directly, as no setter is
                    // called for it here.
                    singleLineSize.params.put(2, 1.0F);
                    processors.add(singleLineSize.build());
                    PaddingProcessor.Builder singleLinePadding = new PaddingProcessor.Builder(1);
                    singleLinePadding.setPaddingTop(dpToPx(context, 11.0F));
                    singleLinePadding.setPaddingBottom(dpToPx(context, 11.0F));
                    singleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    singleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(singleLinePadding.build());
                    TextSizeProcessor.Builder singleLineTextSize = new TextSizeProcessor.Builder(1);
                    singleLineTextSize.setTextSize(16.0F);
                    singleLineTextSize.setScale(1.0F);
                    processors.add(singleLineTextSize.build());
                    SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                    doubleLineSize.setHeight(-2);
                    doubleLineSize.setWidth(0);
                    doubleLineSize.params.put(2, 1.0F);
                    processors.add(doubleLineSize.build());
                    PaddingProcessor.Builder doubleLinePadding = new PaddingProcessor.Builder(2);
                    doubleLinePadding.setPaddingTop(dpToPx(context, 6.0F));
                    doubleLinePadding.setPaddingBottom(dpToPx(context, 6.0F));
                    doubleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    doubleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(doubleLinePadding.build());
                    TextSizeProcessor.Builder doubleLineTextSize = new TextSizeProcessor.Builder(2);
                    doubleLineTextSize.setTextSize(16.0F);
                    doubleLineTextSize.setScale(1.0F);
                    processors.add(doubleLineTextSize.build());
                    this.setProcessors(processors);
                } else {
                    Context context = this.button.getContext();
                    ArrayList processors = new ArrayList<>();
                    // Type 4 starts at the medium width and type 7 at the larger width; on a small
                    // screen type 7 switches to getLargerButtonWidth and type 4 to -1.
                    int targetWidth = this.buttonType == 4 ? context.getResources().getDimensionPixelSize(R.dimen.coui_medium_btn_width) : context.getResources().getDimensionPixelSize(R.dimen.coui_larger_btn_width);
                    if (COUIResponsiveUtils.isSmallScreen(context, context.getResources().getDisplayMetrics().widthPixels)) {
                        targetWidth = this.buttonType == 7 ? this.getLargerButtonWidth(context) : -1;
                    }

                    SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                    singleLineSize.setHeight(-2);
                    singleLineSize.setWidth(targetWidth);
                    processors.add(singleLineSize.build());
                    PaddingProcessor.Builder singleLinePadding = new PaddingProcessor.Builder(1);
                    singleLinePadding.setPaddingTop(context.getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_btn_desc_padding_vertical));
                    singleLinePadding.setPaddingBottom(context.getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_btn_desc_padding_vertical));
                    singleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    singleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(singleLinePadding.build());
                    TextSizeProcessor.Builder singleLineTextSize = new TextSizeProcessor.Builder(1);
                    singleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                    singleLineTextSize.setScale(2.0F);
                    processors.add(singleLineTextSize.build());
                    SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                    doubleLineSize.setHeight(-2);
                    doubleLineSize.setWidth(targetWidth);
                    processors.add(doubleLineSize.build());
                    PaddingProcessor.Builder doubleLinePadding = new PaddingProcessor.Builder(2);
                    doubleLinePadding.setPaddingTop(context.getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_btn_desc_padding_vertical));
                    doubleLinePadding.setPaddingBottom(context.getResources().getDimensionPixelSize(com.support.appcompat.R.dimen.coui_btn_desc_padding_vertical));
                    doubleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    doubleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                    processors.add(doubleLinePadding.build());
                    TextSizeProcessor.Builder doubleLineTextSize = new TextSizeProcessor.Builder(2);
                    doubleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                    doubleLineTextSize.setScale(2.0F);
                    processors.add(doubleLineTextSize.build());
                    this.setProcessors(processors);
                    // This is the only branch that forces state 1 after installing processors; the
                    // other types get their state from the text, size and radius callbacks.
                    this.setState(1);
                }
            } else {
                Context context = this.button.getContext();
                ArrayList processors = new ArrayList<>();
                // Types 0 and 5 share one width for both states, so the line change only alters
                // padding, from 12 dp to 6 dp vertically.
                int targetWidth = this.getLargerButtonWidth(context);
                SizeProcessor.Builder singleLineSize = new SizeProcessor.Builder(1);
                singleLineSize.setHeight(-2);
                singleLineSize.setWidth(targetWidth);
                processors.add(singleLineSize.build());
                SizeProcessor.Builder doubleLineSize = new SizeProcessor.Builder(2);
                doubleLineSize.setHeight(-2);
                doubleLineSize.setWidth(targetWidth);
                processors.add(doubleLineSize.build());
                PaddingProcessor.Builder singleLinePadding = new PaddingProcessor.Builder(1);
                singleLinePadding.setPaddingTop(dpToPx(context, 12.0F));
                singleLinePadding.setPaddingBottom(dpToPx(context, 12.0F));
                singleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                singleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                processors.add(singleLinePadding.build());
                PaddingProcessor.Builder doubleLinePadding = new PaddingProcessor.Builder(2);
                doubleLinePadding.setPaddingTop(dpToPx(context, 6.0F));
                doubleLinePadding.setPaddingBottom(dpToPx(context, 6.0F));
                doubleLinePadding.setPaddingStart(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                doubleLinePadding.setPaddingEnd(context.getResources().getDimensionPixelSize(R.dimen.coui_btn_padding_horizontal));
                processors.add(doubleLinePadding.build());
                TextSizeProcessor.Builder singleLineTextSize = new TextSizeProcessor.Builder(1);
                singleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                singleLineTextSize.setScale(2.0F);
                processors.add(singleLineTextSize.build());
                TextSizeProcessor.Builder doubleLineTextSize = new TextSizeProcessor.Builder(2);
                doubleLineTextSize.setTextSize(getScaledTextSize(context, context.getResources().getDimensionPixelSize(R.dimen.coui_btn_group_text_size), 4));
                doubleLineTextSize.setScale(2.0F);
                processors.add(doubleLineTextSize.build());
                this.setProcessors(processors);
            }

            // Passes the current text back to the button so it goes through its text-setting path
            // again now that the new processors are installed.
            this.button.setText(this.button.getText());
        }
    }

    /**
     * True only while a button is attached, the type is neither 2 nor 4, and COUIResponsiveUtils
     * reports the current display width as small.
     */
    public final boolean needsMaxWidthLimit() {
        return this.button != null && this.buttonType != 2 && this.buttonType != 4 && COUIResponsiveUtils.isSmallScreen(this.button.getContext(), this.button.getContext().getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Only type 2 reacts. Text wider than the measured width minus twice horizontalPadding selects
     * state 2 with a 14 dp corner radius, otherwise state 1 with radius -1. Before the first
     * measure the width is 0 and the limit is negative, so state 2 is chosen until onSizeChanged
     * calls this again.
     */
    public final void updateDrawableRadius() {
        if (this.buttonType == 2) {
            String text;
            // A null text is measured as an empty string.
            if (this.button.getText() == null) {
                text = "";
            } else {
                text = this.button.getText().toString();
            }

            if (this.button.getPaint().measureText(text) > this.button.getMeasuredWidth() - horizontalPadding * 2) {
                this.setState(2);
                this.button.setDrawableRadius(dpToPx(this.button.getContext(), 14.0F));
            } else {
                this.setState(1);
                this.button.setDrawableRadius(-1);
            }

            // The state and radius change padding and size, so a new layout pass is requested.
            this.button.requestLayout();
        }

    }

    /**
     * Lets the controller handle the configuration first. The release-and-rebuild is posted, so it
     * runs after this callback returns and picks up the new resources. The max-width limit is
     * re-decided immediately for the new screen width.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        this.button.post(this::refreshAfterRelease);
        if (this.needsMaxWidthLimit()) {
            this.button.setNeedLimitMaxWidth(true);
        } else {
            this.button.setNeedLimitMaxWidth(false);
        }

    }

    // Releases only the controller's own state, keeping the button attached, then re-applies the processors.
    private void refreshAfterRelease() {
        super.release();
        this.applyProcessors();
    }

    /**
     * Source-only marker for int parameters and fields holding a button type; it declares no
     * constants, so the valid values are the ones the branches above test.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD})
    public @interface Type {
    }
}
