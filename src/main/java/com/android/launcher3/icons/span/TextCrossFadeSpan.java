/*
 * Cross-fades a label's text when it changes, by acting as a ReplacementSpan that draws its own
 * text in place of the TextView's. getSize notices a new text, moves the old one into the previous
 * slot, sets a changed flag and returns a width clamped to the view's content width. draw then
 * rebuilds StaticLayouts for both texts from a snapshot of the TextView's layout settings, starts
 * the animator, and paints the previous layout before the current one, each at its own alpha. An
 * animator provider drives the two alpha values through IntProperty holders, invalidates the view
 * on each step and calls back listeners at the end. The span holds the TextView only weakly and
 * mostly falls back to doing nothing when the view is gone or has no layout.
 */
package com.android.launcher3.icons.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.IntProperty;
import android.widget.TextView;

import com.android.launcher.IHorizontalIcon;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.OplusBubbleTextView;
import com.oplus.basecommon.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws two text layouts (previous and current) to cross-fade icon label text.
 *
 * When the text changes, the previous text is kept so it can be faded out
 * while the current text fades in.
 **/
public class TextCrossFadeSpan extends ReplacementSpan {
    private static final String TAG = "TextCrossFadeSpan";
    /**
     * Alpha bounds on the 0–255 scale; the current text starts fully opaque and the previous one
     * fully transparent, so a fresh span shows only the current text.
     */
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;
    /**
     * Held weakly so the span does not keep the view alive; most readers fall back to a no-op or
     * the minimum width when get() returns null.
     */
    private final WeakReference<TextView> mTextViewRef;
    /**
     * Ignore the case that the width of specified span can't be smaller than this value
     * to avoid getting unexpected info from TextView/BubbleTextView,
     * so it won't affect the subsequent drawing process.
     */
    private static final int MIN_TEXT_CONTENT_WIDTH = 1;

    /**
     * Type checks are made once in the constructor, so later code can branch on them without
     * reaching through the weak reference.
     */
    private final boolean mIsBubbleTextView;
    private final boolean mIsOplusBubbleTextView;
    /**
     * Never null: the constructor substitutes a DefaultCrossFadeAnimatorProvider when none is
     * given.
     */
    private final ICrossFadeAnimatorProvider mAnimatorProvider;

    /**
     * Snapshot of the TextView settings that shape a layout, taken in from() and replayed in
     * apply(), so the span's own StaticLayout wraps and ellipsizes like the view's; isDifferent()
     * compares the snapshot against the live view to tell when it is stale.
     */
    public class TextLayoutParams {
        private int mTextViewContentWidth;
        private Layout.Alignment mAlignment;
        private float mLineSpacingExtra;
        private float mLineSpacingMultiplier;
        private boolean mIncludePad;
        private boolean mUseLineSpacingFromFallbacks;
        private int mEllipsizedWidth;
        private int mBreakStrategy;
        private int mHyphenationFrequency;
        private int mJustificationMode;
        private TextUtils.TruncateAt mEllipsize;
        private int mMaxLines;
        private TextDirectionHeuristic mTextDir;
        /**
         * Translation applied before this layout is drawn, or null when none is needed; set by
         * updateTextLayouts from calculateCanvasOffset.
         */
        private PointF mCanvasOffset;

        public static PointF getCanvasOffset(TextLayoutParams textLayoutParams) {
            return textLayoutParams.mCanvasOffset;
        }

        public static void setCanvasOffset(TextLayoutParams textLayoutParams, PointF pointF) {
            textLayoutParams.mCanvasOffset = pointF;
        }

        /**
         * Builds a fresh layout over the whole text with every captured setting; the width comes
         * from getTextViewContentWidth, which never returns less than MIN_TEXT_CONTENT_WIDTH, so
         * the builder never receives zero.
         */
        public Layout apply(TextPaint textPaint, String text) {
            return StaticLayout.Builder.obtain(text, 0, text.length(),  textPaint,
                    mTextViewContentWidth)
                    .setLineSpacing(mLineSpacingExtra, mLineSpacingMultiplier)
                    .setMaxLines(mMaxLines)
                    .setEllipsize(mEllipsize)
                    .setEllipsizedWidth(mEllipsizedWidth)
                    .setAlignment(mAlignment)
                    .setBreakStrategy(mBreakStrategy)
                    .setIncludePad(mIncludePad)
                    .setJustificationMode(mJustificationMode)
                    .setHyphenationFrequency(mHyphenationFrequency)
                    .setUseLineSpacingFromFallbacks(mUseLineSpacingFromFallbacks)
                    .setTextDirection(mTextDir)
                    .build();
        }

        /**
         * Called from updateTextLayouts, which has already checked that the view has a layout, so
         * the branch below normally runs.
         */
        public void from(TextView textView) {
            mTextViewContentWidth = TextCrossFadeSpan.this.getTextViewContentWidth(textView);
            mLineSpacingExtra = textView.getLineSpacingExtra();
            mLineSpacingMultiplier = textView.getLineSpacingMultiplier();
            mMaxLines = textView.getMaxLines();
            mEllipsize = textView.getEllipsize();
            mBreakStrategy = textView.getBreakStrategy();
            mIncludePad = textView.getIncludeFontPadding();
            mJustificationMode = textView.getJustificationMode();
            mHyphenationFrequency = textView.getHyphenationFrequency();
            mUseLineSpacingFromFallbacks = textView.isFallbackLineSpacing();
            mTextDir = textView.getTextDirectionHeuristic();

            // Ellipsized width and alignment are read from the view's Layout rather than from the
            // TextView, so they keep their previous values (zero and null at first) when no layout
            // exists.
            Layout textLayout = textView.getLayout();
            if (textLayout != null) {
                mEllipsizedWidth = textLayout.getEllipsizedWidth();
                mAlignment = textLayout.getAlignment();
            }
        }

        /**
         * True when any captured setting differs from the live view or its layout; text direction
         * and canvas offset are not compared. Example: if the content width goes from 180 to 160
         * px, the first check alone makes the result true.
         */
        public boolean isDifferent(TextView textView, Layout textLayout) {
            return  mTextViewContentWidth !=
                    TextCrossFadeSpan.this.getTextViewContentWidth(textView)
                    || mLineSpacingExtra != textView.getLineSpacingExtra()
                    || mLineSpacingMultiplier != textView.getLineSpacingMultiplier()
                    || mMaxLines != textView.getMaxLines()
                    || mEllipsize != textView.getEllipsize()
                    || mEllipsizedWidth != textLayout.getEllipsizedWidth()
                    || mAlignment != textLayout.getAlignment()
                    || mBreakStrategy != textView.getBreakStrategy()
                    || mIncludePad != textView.getIncludeFontPadding()
                    || mJustificationMode != textView.getJustificationMode()
                    || mHyphenationFrequency != textView.getHyphenationFrequency()
                    || mUseLineSpacingFromFallbacks != textView.isFallbackLineSpacing();
        }
    }

    /**
     * One snapshot per layout, because the previous text's layout may have been built at an
     * earlier moment with different settings.
     */
    private final TextLayoutParams mCurTextLayoutParams = new TextLayoutParams();
    private final TextLayoutParams mPreTextLayoutParams = new TextLayoutParams();

    /**
     * Listeners told when an animation ends; each one can unsubscribe itself by returning false.
     */
    private final List<IAnimationListener> mAnimationListenerList = new ArrayList<>();

    /**
     * The last text seen by getSize and the one before it; mPreText stays null until the text
     * changes a second time.
     */
    private CharSequence mCurText;
    private CharSequence mPreText;

    /**
     * Layouts drawn for the two texts; null until updateTextLayouts builds them, which happens
     * from draw.
     */
    private Layout mCurTextLayout;
    private Layout mPreTextLayout;

    private int mCurTextAlpha = MAX_ALPHA;
    private int mPreTextAlpha = MIN_ALPHA;

    /**
     * Width reported by getSize; it is recomputed only on a text change or a pending forced update
     * and is otherwise reused.
     */
    private int mSpanAvailableWidth;
    /**
     * Set by getSize on a text change and cleared in draw once the animation has started, so it
     * marks a change not yet drawn; isRunning counts it as pending.
     */
    private boolean mTextChanged = false;
    /**
     * Set when setMeasuredTextViewWidth gets a new width; it makes getSize recompute the width and
     * draw rebuild both layouts, and draw clears it.
     */
    private boolean mForceUpdateSpanSize = false;

    public TextCrossFadeSpan(TextView textView) {
        this(textView, null);
    }

    /**
     * The provider builds its animator immediately and receives both alpha properties plus
     * callbacks to redraw and to notify listeners, so the span can animate from its first draw.
     */
    public TextCrossFadeSpan(TextView textView, ICrossFadeAnimatorProvider animatorProvider) {
        mTextViewRef = new WeakReference<>(textView);
        mIsBubbleTextView = textView instanceof BubbleTextView;
        mIsOplusBubbleTextView = textView instanceof OplusBubbleTextView;
        mAnimatorProvider = animatorProvider == null ?
                new DefaultCrossFadeAnimatorProvider() : animatorProvider;
        // The IntProperty fields below are initialised before this constructor body runs, because
        // field initialisers execute ahead of it, so the provider gets non-null holders.
        mAnimatorProvider.onCreateAnimator(this,  mFadeInTextAlphaHolder,
                mFadeOutTextAlphaHolder,
                this::invalidateView,
                this::notifyAnimationFinished);
    }

    /**
     * Lets an animator read and write mCurTextAlpha; a new value shows only on the next draw,
     * which is why the provider is also given invalidateView.
     */
    private final IntProperty<TextCrossFadeSpan> mFadeInTextAlphaHolder =
            new IntProperty<TextCrossFadeSpan>("FadeInTextAlphaHolder") {
                @Override
                public Integer get(TextCrossFadeSpan textCrossFadeSpan) {
                    return textCrossFadeSpan.mCurTextAlpha;
                }

                @Override
                public void setValue(TextCrossFadeSpan textCrossFadeSpan, int curTextAlpha) {
                    textCrossFadeSpan.mCurTextAlpha = curTextAlpha;
                }
            };

    /**
     * Same for mPreTextAlpha, the alpha of the text being faded out.
     */
    private final IntProperty<TextCrossFadeSpan> mFadeOutTextAlphaHolder =
            new IntProperty<TextCrossFadeSpan>("FadeOutTextAlphaHolder") {
                @Override
                public Integer get(TextCrossFadeSpan textCrossFadeSpan) {
                    return textCrossFadeSpan.mPreTextAlpha;
                }

                @Override
                public void setValue(TextCrossFadeSpan textCrossFadeSpan, int preTextAlpha) {
                    textCrossFadeSpan.mPreTextAlpha = preTextAlpha;
                }
            };

    /**
     * Returns an upward shift for multi-line text in an OplusBubbleTextView laid out horizontally,
     * otherwise null. The shift is half a line height per extra line: three lines of 40 px give
     * extraLines 2 and yOffset -2 * 20 = -40.
     */
    private PointF calculateCanvasOffset(Layout textLayout) {
        // single-line text drawing is related with textview settings
        // no need to correct canvas when single-line text
        final TextView textView = mTextViewRef.get();
        if (mIsOplusBubbleTextView) {
            final int extraLines = textLayout.getLineCount() - 1;
            if (extraLines > 0 && ((OplusBubbleTextView)textView).isLayoutHorizontal()) {
                final float yOffset = -extraLines * (textView.getLineHeight() / 2f);
                return new PointF(0, yOffset);
            }
        }
        return null;
    }

    /**
     * Draws one layout at the given alpha, scaled by the host's text alpha for a BubbleTextView
     * and by the paint's incoming alpha otherwise. Example: alpha 128 with global alpha 255 gives
     * 128; with global alpha 51 it gives 128 * 0.2 = 25.6, rounded to 26 when set on the paint.
     */
    private void drawTextLayout(Canvas canvas, Layout textLayout,
                                TextLayoutParams params, CharSequence text,
                                int alpha, float bubbleTextAlphaFactor, int globalTextAlpha) {
        float alphaFactor = mIsBubbleTextView ?
                alpha * bubbleTextAlphaFactor : alpha * (globalTextAlpha / 255f);
        // When the BubbleTextView has its draw-text node enabled, the animated alpha is ignored:
        // the previous layout is hidden and the current one is drawn fully opaque.
        if (mTextViewRef.get() instanceof BubbleTextView
                && ((BubbleTextView) mTextViewRef.get()).getMultiNodeEnable(
                        BubbleTextView.MULTI_NODE_TYPE.DRAW_TEXT_NODE)) {
            alphaFactor = textLayout == mPreTextLayout ? MIN_ALPHA : MAX_ALPHA;
        }
        // A text without a layout gets both layouts built here; the textLayout parameter still
        // holds the old null, so the new layout is drawn from the next draw on.
        if (text != null && textLayout == null) {
            updateTextLayouts();
        }
        // A zero or negative factor skips drawing entirely, and with it the canvas translation.
        if (textLayout != null && alphaFactor > MIN_ALPHA) {
            // if canvas offset is needed,it means animation may be in progress.
            // otherwise it can save the matrix operations
            final PointF canvasOffset = TextLayoutParams.getCanvasOffset(params);
            if (canvasOffset != null) {
                canvas.translate(canvasOffset.x, canvasOffset.y);
            }

            int originShadowColor = 0;
            final TextPaint paint = textLayout.getPaint();
            paint.setAlpha(Math.round(alphaFactor));
            // The shadow fades with the text, scaled by the raw animated alpha rather than the
            // combined factor. Example: shadow alpha 128 (128/255 ≈ 0.502) with alpha 200 gives
            // (int) 100.39 = 100.
            if (paint.hasShadowLayer()) {
                originShadowColor = paint.getShadowLayerColor();
                // Multiple alpha by text alpha
                float shadowAlpha = Color.alpha(originShadowColor) / 255f;
                int multiplyAlpha = (int) (shadowAlpha * alpha);
                final int newShadowColor = Color.argb(multiplyAlpha,
                        Color.red(originShadowColor),
                        Color.green(originShadowColor),
                        Color.blue(originShadowColor));
                paint.setShadowLayer(paint.getShadowLayerRadius(),
                        paint.getShadowLayerDx(),
                        paint.getShadowLayerDy(), newShadowColor);
            }
            textLayout.draw(canvas);
            // The original shadow colour is put back so the next layout drawn with this paint
            // starts from it rather than from the faded one.
            if (paint.hasShadowLayer()) {
                paint.setShadowLayer(paint.getShadowLayerRadius(),
                        paint.getShadowLayerDx(),
                        paint.getShadowLayerDy(), originShadowColor);
            }
        }
    }

    /**
     * Reads the host's text alpha through BubbleTextView.TEXT_ALPHA_PROPERTY; returns 1.0 when the
     * host is not a BubbleTextView or is gone.
     */
    private float getBubbleTextAlphaFactor() {
        if (mIsBubbleTextView && mTextViewRef.get() != null) {
            return BubbleTextView.TEXT_ALPHA_PROPERTY.get((BubbleTextView) mTextViewRef.get());
        } else {
            return 1.0f;
        }
    }

    /**
     * Width the host is expected to have after layout, set by setMeasuredTextViewWidth; when
     * positive it is used in place of the view's current width.
     */
    private int mOplusMeasuredTextViewWidth;

    /**
     * Returns the width available to text, never less than MIN_TEXT_CONTENT_WIDTH. Example: a 200
     * px view with 10 px start and end padding gives 180; a horizontal OplusBubbleTextView also
     * subtracts its compound paddings, e.g. 180 - 60 - 10 = 110.
     */
    private int getTextViewContentWidth(TextView textView) {
        if (textView == null) {
            LogUtils.e(TAG, "[getTextViewContentWidth] TextView is null");
            return MIN_TEXT_CONTENT_WIDTH;
        }

        int tvW = mOplusMeasuredTextViewWidth > 0 ?
                mOplusMeasuredTextViewWidth : textView.getWidth();
        int tvContentWidth;
        if (tvW > 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "[getTextViewContentWidth]" + "tvW=" + tvW);
            }
            tvContentWidth = tvW - textView.getPaddingStart() - textView.getPaddingEnd();
            if (textView instanceof OplusBubbleTextView
                    && ((OplusBubbleTextView) textView).isLayoutHorizontal()) {
                tvContentWidth = tvContentWidth
                        - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
            }
        } else {
            LogUtils.e(TAG, "[getTextViewContentWidth] width is 0");
            tvContentWidth = 0;
        }

        final int result;
        // When a measured width is set, tvW already used it, so this branch retries it without the
        // compound paddings and takes the minimum if the result is still not positive.
        if (tvContentWidth <= 0) {
            if (mOplusMeasuredTextViewWidth > 0) {
                // use the measured width
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "[getTextViewContentWidth]"
                            + "View not attached,use oMeasuredWidth=" + mOplusMeasuredTextViewWidth);
                }
                int tvContentWidthG = mOplusMeasuredTextViewWidth
                        - textView.getPaddingStart() - textView.getPaddingEnd();
                result = tvContentWidthG > 0 ? tvContentWidthG : MIN_TEXT_CONTENT_WIDTH;
            } else {
                result = MIN_TEXT_CONTENT_WIDTH;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "[getTextViewContentWidth]use minimum width.");
                }
            }
        } else {
            result = tvContentWidth;
        }
        return result;
    }

    /**
     * Redraw callback handed to the animator provider; it does nothing once the view is gone.
     */
    private void invalidateView() {
        if (mTextViewRef.get() != null) {
            mTextViewRef.get().invalidate();
        }
    }

    /**
     * Called by the provider when an animation ends. Removals are collected in a second list
     * because removing from mAnimationListenerList while iterating it would throw
     * ConcurrentModificationException.
     */
    private void notifyAnimationFinished() {
        final List<IAnimationListener> toBeRemoved = new ArrayList<>(mAnimationListenerList.size());
        for (IAnimationListener listener : mAnimationListenerList) {
            if (!listener.onAnimationFinished(mCurText)) {
                // unsubscribe animation if needed(e.g. tvRef is gc)
                toBeRemoved.add(listener);
            }
        }

        mAnimationListenerList.removeAll(toBeRemoved);
    }

    /**
     * Decides whether draw must rebuild layouts. The result is false when the view or its layout
     * is missing, since nothing could be built, and true when a text has no layout yet.
     */
    private boolean shouldUpdateTextLayout() {
        final TextView textView = mTextViewRef.get();
        if (textView == null) {
            LogUtils.e(TAG, "[shouldUpdateTextLayout]" + "textview is null");
            return false;
        }

        final Layout textLayout = textView.getLayout();
        if (textLayout == null) {
            // textview is not displayed or invisible
            LogUtils.e(TAG, "[shouldUpdateTextLayout]" + "text layout is null");
            return false;
        }

        if ((mCurText != null && mCurTextLayout == null)
                || (mPreText != null && mPreTextLayout == null)) {
            // text change first or layout class is gc,should update layout
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, String.format("[shouldUpdateTextLayout]"
                                + "layout empty.LayoutCur=%s,LayoutPre=%s,CurText=%s,PreText=%s",
                        mCurTextLayout, mPreTextLayout, mCurText, mPreText));
            }
            return true;
        }

        // A slot counts as up to date when its snapshot still matches the view and its layout
        // holds that slot's text. Layouts are rebuilt only when both slots are stale. Example:
        // after B changes to C, the current layout holds B and the previous layout holds A, so
        // both are stale and the result is true.
        final boolean curChange = !mCurTextLayoutParams.isDifferent(textView, textLayout)
                & (mCurTextLayout != null
                    && TextUtils.equals(mCurText, mCurTextLayout.getText()));
        final boolean preChange = !mPreTextLayoutParams.isDifferent(textView, textLayout)
                & (mPreTextLayout != null
                    && TextUtils.equals(mPreText, mPreTextLayout.getText()));
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "[shouldUpdateTextLayout]curChange=" + !curChange
                    + ",preChange=" + !preChange);
        }

        // likely that current text is changed
        return !(curChange || preChange);
    }

    /**
     * Rebuilds the layout, snapshot and canvas offset for each non-null text; if the view or its
     * layout is missing it returns without touching the existing layouts.
     */
    private void updateTextLayouts() {
        final TextView textView = mTextViewRef.get();
        if (textView == null) {
            LogUtils.e(TAG, "[updateTextLayouts]" + "textview is null");
            return;
        }

        final Layout textLayout = textView.getLayout();
        if (textLayout == null) {
            // textview is not displayed or invisible
            LogUtils.e(TAG, "[updateTextLayouts]text layout is null");
            return;
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, String.format("[updateTextLayouts]CurText=%s,PreText=%s",
                    mCurText, mPreText));
        }

        if (mCurText != null) {
            mCurTextLayoutParams.from(textView);
            mCurTextLayout = mCurTextLayoutParams.apply(textView.getPaint(),
                    mCurText.toString());
            TextLayoutParams.setCanvasOffset(mCurTextLayoutParams,
                    calculateCanvasOffset(mCurTextLayout));
        }

        if (mPreText != null) {
            mPreTextLayoutParams.from(textView);
            mPreTextLayout = mPreTextLayoutParams.apply(textView.getPaint(),
                    mPreText.toString());
            TextLayoutParams.setCanvasOffset(mPreTextLayoutParams,
                    calculateCanvasOffset(mPreTextLayout));
        }
    }

    /**
     * Duplicates are allowed, and a listener added twice is called twice for each finish.
     */
    public void addAnimationListener(IAnimationListener listener) {
        mAnimationListenerList.add(listener);
    }

    public void removeAnimationListener(IAnimationListener listener) {
        mAnimationListenerList.remove(listener);
    }

    /**
     * The argument is the current text at the moment the animation ends.
     */
    public interface IAnimationListener {
        /**
         * @return return true if still listen
         */
        boolean onAnimationFinished(CharSequence charSequence);
    }

    /**
     * Owns the alpha animation. The span calls onCreateAnimator once from its constructor and
     * start on each drawn text change. It calls end when there is no previous text to fade, and
     * isRunning and isStarted from its own isRunning().
     */
    public interface ICrossFadeAnimatorProvider {
        /**
         * invoked when construct TextCrossFadeSpan.
         */
        void onCreateAnimator(TextCrossFadeSpan textCrossFadeSpan,
                              IntProperty<TextCrossFadeSpan> fadeInHolder,
                              IntProperty<TextCrossFadeSpan> fadeOutHolder,
                              Runnable invalidateRunnable,
                              Runnable notifyRunnable);
        /**
         * start animation
         */
        void start();

        /**
         * end animation
         */
        void end();

        boolean isRunning();

        /**
         * Defaults to isRunning, so a provider without a separate started state reports the same
         * value for both.
         */
        default boolean isStarted() {
            return isRunning();
        }
    }

    /**
     * Text changes are detected here, in the sizing pass, and acted on later in draw.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Empty text or a null paint reserves no width and leaves the stored texts and flags
        // untouched.
        if (TextUtils.isEmpty(text)) {
            if (LogUtils.isLoggableDebug()) {   // ignore the un-expected input
                LogUtils.e(TAG, "[getSize] text is empty!");
            }
            return 0;
        } else if (paint == null) {
            if (LogUtils.isLoggableDebug()) {   // ignore the un-expected input
                LogUtils.e(TAG, "[getSize] paint is null!");
            }
            return 0;
        }

        // Example: with mCurText "A", a call with "B" makes mPreText "A" and mCurText "B"; a
        // second call with "B" changes nothing.
        if (!TextUtils.equals(text, mCurText)) {
            // text change, save current & pre text for animation
            mPreText = mCurText;
            mCurText = text;
            mTextChanged = true;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, String.format("[getSize]text changed,CurText=%s,PreText=%s",
                        mCurText, mPreText));
            }
        }

        // The width is the smaller of the content width and the measured text width, so long text
        // is limited to the view. Example: content 180 and text 240 give 180, while text 120 gives
        // 120. When the content width is at the minimum, the measured width is used alone.
        if (mTextChanged || mForceUpdateSpanSize) {
            final int tvContentWidth = getTextViewContentWidth(mTextViewRef.get());
            if (tvContentWidth > MIN_TEXT_CONTENT_WIDTH) {
                final int textMeasuredWidth = (int) paint.measureText(text, start, end);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, String.format("[getSize]SpanAvailableWidth=%d,"
                                    + "TextContentWidth=%d,textMeasuredWidth=%d",
                            mSpanAvailableWidth, tvContentWidth, textMeasuredWidth));
                }
                // measure it by using the smaller one
                mSpanAvailableWidth = Math.min(tvContentWidth, textMeasuredWidth);
            } else {
                // just measure text
                mSpanAvailableWidth = (int) paint.measureText(text, start, end);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, String.format("[getSize]measure text only,"
                            + "SpanAvailableWidth=%d", mSpanAvailableWidth));
                }
            }
        }

        // Copies the paint's font metrics so the line is as tall as unreplaced text in the same
        // paint would make it.
        final Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
        if (fm != null) {
            fm.top = paintMetrics.top;
            fm.ascent = paintMetrics.ascent;
            fm.descent = paintMetrics.descent;
            fm.bottom = paintMetrics.bottom;
            fm.leading = paintMetrics.leading;
        }

        return mSpanAvailableWidth;
    }

    /**
     * Layouts are rebuilt before the animation starts, so its first frame already has both texts
     * to draw.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A forced update always rebuilds; a text change rebuilds only if shouldUpdateTextLayout
        // agrees. The force flag is cleared even when updateTextLayouts returns early.
        if (mForceUpdateSpanSize || (mTextChanged && shouldUpdateTextLayout())) {
            // update force
            mForceUpdateSpanSize = false;
            // update layout params when text changed
            updateTextLayouts();
        }

        // The flag is cleared before start, so isRunning stops counting the change as pending once
        // the provider has it.
        if (mTextChanged) {
            // text changed, start animation if needed
            mTextChanged = false;
            mAnimatorProvider.start();
            if (TextUtils.isEmpty(mPreText)) {
                // animation not valid because has nothing to fade out,use curText.
                mAnimatorProvider.end();
            }
        }

        // The incoming paint alpha is kept here and written back at the end, so the paint leaves
        // draw with the alpha it came with.
        final int globalAlpha = paint.getAlpha();
        final float bubbleTextAlphaFactor = getBubbleTextAlphaFactor();
        // draw preText first, then curText
        canvas.save();
        drawTextLayout(canvas, mPreTextLayout, mPreTextLayoutParams, mPreText,
                mPreTextAlpha, bubbleTextAlphaFactor, globalAlpha);
        canvas.restore();
        canvas.save();
        drawTextLayout(canvas, mCurTextLayout, mCurTextLayoutParams, mCurText,
                mCurTextAlpha, bubbleTextAlphaFactor, globalAlpha);
        paint.setAlpha(globalAlpha);
        canvas.restore();
    }

    /**
     * A change that draw has not handled yet also counts, because the animation only starts on the
     * next draw.
     */
    public boolean isRunning() {
        // return true if animation is running or waiting to start
        return mAnimatorProvider.isRunning() || mAnimatorProvider.isStarted() || mTextChanged;
    }

    /**
     * Set the TextView width to use when the view's own width is not yet known.
     *
     * @param tv Target TextView
     * @param width The possible TextView width after layout.
     */
    public void setMeasuredTextViewWidth(BubbleTextView tv, int width) {

        // The stored value is the raw width; this content width feeds only the log line. A
        // horizontal layout also subtracts the icon size and the drawable padding.
        int tvContentWidth = 0;
        if (tv != null) {
            tvContentWidth = ((IHorizontalIcon)tv).isLayoutHorizontal()
                    ? width - tv.getPaddingStart() - tv.getPaddingEnd()
                        - tv.getCompoundDrawablePadding() - tv.mIconSize
                    : width - tv.getPaddingStart() - tv.getPaddingEnd();
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "[setMeasuredTextViewWidth]" + "width=" + tvContentWidth);
        }

        // Only a new width forces a rebuild. Example: 200 followed by 200 sets nothing, while 200
        // followed by 180 makes getSize and draw recompute.
        if (mOplusMeasuredTextViewWidth != width) {
            // update force
            mForceUpdateSpanSize = true;
        }
        mOplusMeasuredTextViewWidth = width;
    }
}
