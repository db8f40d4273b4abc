/*
 * Shows a taskbar education panel that slides up from below. The user pages through guide pages
 * using a button or indicator dots, and the panel slides back down when it closes. show() adds the
 * scrim and this view to the popup container, then runs animateOpen(). handleClose() reuses the
 * same mOpenCloseAnimator to move the content down before onCloseComplete(). onFinishInflate()
 * connects the pager, the button and the indicator; each page change then moves the indicator,
 * cross-fades the button label and plays that page's animation. While the view is attached, a
 * secure-settings flag stays at 1, and two view-root managers supply blurred backgrounds whose
 * colour follows the window manager's cross-window blur state.
 */
package com.android.launcher3.taskbar.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.viewpager2.widget.ViewPager2;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.Insettable;
import com.android.launcher3.R;
import com.android.launcher3.taskbar.StashedHandleViewGuidHelper;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.views.AbstractSlideInView;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.uiutil.ShadowUtils;
import com.garberex.appcompat.uiutil.UIUtil;
import com.oplus.anim.EffectiveCompositionFactory;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.graphics.OplusBlurParam;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.view.ViewRootManager;

import java.util.function.Consumer;

/**
 * Acts as its own click listener for the indicate button, and receives window insets through
 * setInsets.
 */
public class FirstTaskbarEduView extends AbstractSlideInView<OplusTaskbarGuideContext> implements Insettable, View.OnClickListener {
    private static final String TAG = "FirstTaskbarEduView";

    /**
     * Durations in milliseconds: the old label fades out over 140 and the new one fades in over
     * 270, so a full label swap takes 140 + 270 = 410 ms.
     */
    private static final int TEXT_FADE_IN_DURATION = 270;
    private static final int TEXT_FADE_OUT_DURATION = 140;

    /**
     * The open curve starts fast and eases into its resting place. The close curve, also returned
     * by getIdleInterpolator, starts slowly and accelerates away.
     */
    private static final Interpolator OPEN_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.1f, 1f);
    private static final Interpolator CLOSE_INTERPOLATOR = new PathInterpolator(0.3f,0f, 1f, 1f);

    /**
     * Millisecond durations for the slide-in and for an idle slide-out. A close that happens
     * during a swipe keeps whatever duration the animator already has and uses mScrollInterpolator
     * instead.
     */
    private static final int DEFAULT_OPEN_DURATION = 432;
    private static final int DEFAULT_CLOSE_DURATION = 333;

    /**
     * Holds the last insets given to setInsets; only the bottom inset is applied, as padding on
     * mContent.
     */
    private final Rect mInsets = new Rect();

    private TaskbarGuidePagerAdapter mGuidePagerAdapter;
    private WindowManager mWindowManager;
    private int mRadius;
    /**
     * Created lazily in setUseBackgroundBlur and removed from mWindowManager on detach; the
     * removal works only because the same instance that was added is kept here.
     */
    private Consumer<Boolean> mCrossWindowBlurEnabledListener;
    /**
     * Both managers are created against this view on each attach, before setUseBackgroundBlur
     * reads their blur drawables.
     */
    private ViewRootManager mViewRootMainManger;
    private ViewRootManager mViewRootSubManger;
    private Drawable mBackgroundBlurMainDrawable;
    private Drawable mBackgroundBlurSubDrawable;
    private ViewPager2 mGuideContent;
    private COUIButton mIndicateButton;
    private COUIPageIndicator mPageIndicator;
    private View mSubContent;
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;

    public FirstTaskbarEduView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstTaskbarEduView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Corner radius in pixels, shared by both blurred backgrounds.
        mRadius = getResources().getDimensionPixelSize(R.dimen.coui_round_corner_xl);
    }

    /**
     * Attaches the view to the popup container and animates it open.
     */
    public void show() {
        // Attaches before animating, so the content being animated is already in the container's
        // hierarchy.
        attachToContainer();
        animateOpen();
    }

    @Override
    public void handleClose(boolean animate) {
        // Closing a view that is not open does nothing, so repeated close calls have no effect.
        if (!mIsOpen) {
            return;
        }
        // Without animation, stops any open or close already running, snaps to the closed shift
        // and finishes at once.
        if (!animate) {
            mOpenCloseAnimator.cancel();
            setTranslationShift(TRANSLATION_SHIFT_CLOSED, true);
            onCloseComplete();
            return;
        }

        // Moves the content down from its resting place by half of the display height plus the
        // panel height. For example, a 2000 px display and a 600 px panel give (2000 + 600) / 2 =
        // 1300 px, the same distance animateOpen starts from.
        int height = mContext.getSystemService(WindowManager.class).getDefaultDisplay().getHeight();
        int mTaskbarGuidePanelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.taskbar_guide_panel_height);
        mOpenCloseAnimator.setValues(PropertyValuesHolder.ofFloat(TRANSLATION_Y,
                        0, (height + mTaskbarGuidePanelHeight) / 2f),
                PropertyValuesHolder.ofFloat(TRANSLATION_SHIFT,
                        TRANSLATION_SHIFT_CLOSED));
        // The listener removes itself so it runs once; if it stayed on the shared animator, a
        // later open would also call onCloseComplete when it ended.
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mOpenCloseAnimator.removeListener(this);
                onCloseComplete();
            }
        });
        // When no swipe is in progress, uses the fixed 333 ms and the close curve; otherwise
        // mScrollInterpolator is used and the current duration is left as it is.
        if (mSwipeDetector.isIdleState()) {
            mOpenCloseAnimator.setDuration(DEFAULT_CLOSE_DURATION)
                .setInterpolator(getIdleInterpolator());
        } else {
            mOpenCloseAnimator.setInterpolator(mScrollInterpolator);
        }
        mOpenCloseAnimator.start();
    }

    /**
     * Unlike the one-argument override, also moves mContent by shift times getShiftRange(). Scrim
     * alpha is 1 minus the shift, so a shift of 0.25 gives an alpha of 0.75.
     */
    public void setTranslationShift(float shift, boolean shouldInvalidate) {
        mTranslationShift = shift;
        mContent.setTranslationY(shift * getShiftRange());
        if (mColorScrim != null) {
            mColorScrim.setAlpha(1 - mTranslationShift);
        }
    }

    /**
     * The animator's TRANSLATION_SHIFT values land here, so only the scrim fades; vertical
     * movement during animations comes from the TRANSLATION_Y values animated alongside them.
     */
    @Override
    public void setTranslationShift(float shift) {
        mTranslationShift = shift;
        if (mColorScrim != null) {
            mColorScrim.setAlpha(1 - mTranslationShift);
        }
    }

    @Override
    public void onCloseComplete() {
        super.onCloseComplete();
        // Clears the animation composition cache for this context once the panel has finished
        // closing.
        EffectiveCompositionFactory.clearCache(mContext);
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        // Keeps the existing start, top and end padding and replaces only the bottom, so the
        // content clears the bottom inset.
        mContent.setPadding(mContent.getPaddingStart(), mContent.getPaddingTop(),
                mContent.getPaddingEnd(), insets.bottom);
    }

    @Override
    public boolean isOfType(int type) {
        // Matches any type mask with bit 0x10000 set, so callers that query several types at once
        // still find this view.
        return (type & 0x10000) != 0;
    }

    @Override
    public int getScrimColor(Context context) {
        return context.getResources().getColor(R.color.taskbar_guide_scrim);
    }

    @Override
    public Interpolator getIdleInterpolator() {
        return CLOSE_INTERPOLATOR;
    }

    @Override
    public void attachToContainer() {
        // Puts the scrim at index 0 and this view at index 1 so the scrim draws beneath the panel.
        // Without a scrim, the view is still inserted at index 1, which needs the container to
        // hold at least one child already.
        if (mColorScrim != null) {
            getPopupContainer().addView(mColorScrim, 0);
        }
        getPopupContainer().addView(this, 1);
    }

    @Override
    public Pair<View, String> getAccessibilityTarget() {
        // Reports mContent with an opened or closed announcement, chosen from mIsOpen at the time
        // of the call.
        return Pair.create(mContent, mIsOpen ? getContext().getString(R.string.taskbar_edu_opened) :
                getContext().getString(R.string.taskbar_edu_closed));
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // Passes every touch to the swipe detector and always reports it as consumed.
        mSwipeDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Marks in secure settings that the education panel is showing; onDetachedFromWindow
        // writes 0 back.
        Settings.Secure.putInt(mContext.getContentResolver(), "launcher_taskbar_education_showing", 1);
        // The managers must exist before setUseBackgroundBlur runs, because it reads their
        // drawables straight away.
        mViewRootMainManger = new ViewRootManager(this);
        mViewRootSubManger = new ViewRootManager(this);
        setUseBackgroundBlur();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gesture navigation counts only when a taskbar activity context is present.
        boolean isGestureNavMode = TaskbarUtils.getTaskbarActivityContext() != null
                && TaskbarUtils.getTaskbarActivityContext().isGestureNav();
        // On tablets in gesture mode, with the taskbar stashed and stashed only manually, hands
        // over to the stashed-handle guide once this panel is gone.
        if (AppFeatureUtils.isTablet()
                && TaskbarStateUtils.isTaskbarStashed()
                && isGestureNavMode
                && TaskbarUtils.isTaskbarHideOnlyByManualStashed()) {
            StashedHandleViewGuidHelper.showStashedHandleViewGuideIfNecessary(TaskbarUtils.getTaskbarActivityContext()
                    .getTaskbarView());
        }
        Settings.Secure.putInt(mContext.getContentResolver(), "launcher_taskbar_education_showing", 0);
        // Removes the same listener instance that setUseBackgroundBlur added, then clears it so
        // the next attach creates and registers a new one.
        if (mWindowManager != null) {
            mWindowManager.removeCrossWindowBlurEnabledListener(mCrossWindowBlurEnabledListener);
            mCrossWindowBlurEnabledListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Advances one page, or closes with animation from the last page. With 3 pages, item 2
        // gives 2 + 1 = 3, which is not below 3, so the panel closes.
        int currentItem = mGuideContent.getCurrentItem();
        if (currentItem + 1 < mGuidePagerAdapter.getItemCount()) {
            mGuideContent.setCurrentItem(currentItem + 1);
        } else {
            close(true);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mGuidePagerAdapter = new TaskbarGuidePagerAdapter();
        mGuideContent = findViewById(R.id.taskbar_guide_content_container);
        mGuideContent.setFocusable(true);
        // mContent is the sheet that the animations move, that setInsets pads and that receives
        // the main blurred background.
        mContent = findViewById(R.id.taskbar_bottom_sheet_cv);
        mSubContent = findViewById(R.id.taskbar_bottom_sheet_cv);
        mIndicateButton = findViewById(R.id.indicate_button);
        // Resolves the button's primary text colour from the launcher context when there is one,
        // falling back to this view's own context.
        final Context oplusLauncher = TaskbarUtils.getOplusLauncher();
        final Context context = oplusLauncher == null ?
                getContext() : oplusLauncher;
        final int mIndicateButtonTextColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
        mIndicateButton.setTextColor(mIndicateButtonTextColor);
        mIndicateButton.setOnClickListener(this);
        mPageIndicator = findViewById(R.id.taskbar_guide_content_indicator);
        // A single page still gets one dot, but the indicator is hidden; otherwise there is one
        // dot per page.
        if (mGuidePagerAdapter.getItemCount() <= 1) {
            mPageIndicator.setDotsCount(1);
            mPageIndicator.setVisibility(INVISIBLE);
        } else {
            mPageIndicator.setDotsCount(mGuidePagerAdapter.getItemCount());
        }
        // The callbacks are registered after the adapter is set, and only if the pager and
        // indicator were found above.
        mGuideContent.setAdapter(mGuidePagerAdapter);
        setGuidePagerCall();
    }

    /**
     * Builds a fade-in animator for the new label, which runs alpha 0 to 255 over the captured
     * RGB. It swaps the label only when the last page is selected (to beginText), or on another
     * page when the button's current text is beginText (to nextStepText). Halfway through the 270
     * ms fade-in, alpha is about 127.
     */
    private void buttonTextAnimation(int position) {
        CharSequence nextStepText = getResources().getText(R.string.next_step);
        CharSequence beginText = getResources().getText(R.string.begin_experience);
        // The colour is captured once, so both fades keep the same RGB and only the alpha changes
        // on each frame.
        final int mIndicateButtonTextColor = mIndicateButton.getTextColors().getDefaultColor();
        ValueAnimator animNext = ValueAnimator.ofInt(0, 255);
        animNext.setDuration(TEXT_FADE_IN_DURATION);
        animNext.setInterpolator(new LinearInterpolator());
        animNext.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                int valueAlpha = 0;
                if (value != null) {
                    valueAlpha = ((Integer) value.getAnimatedValue()).intValue();
                }
                mIndicateButton.setTextColor(Color.argb(valueAlpha,
                        Color.red(mIndicateButtonTextColor),
                        Color.green(mIndicateButtonTextColor),
                        Color.blue(mIndicateButtonTextColor)));
            }
        });
        ValueAnimator animPre = ValueAnimator.ofInt(255, 0);
        animPre.setDuration(TEXT_FADE_OUT_DURATION);
        animPre.setInterpolator(new LinearInterpolator());
        if (mGuidePagerAdapter != null && position == mGuidePagerAdapter.getItemCount() - 1) {
            textFadeInAndOut(animNext, animPre, beginText, mIndicateButtonTextColor);
        } else if (mIndicateButton.getText() == beginText) {
            textFadeInAndOut(animNext, animPre, nextStepText, mIndicateButtonTextColor);
        }
    }

    private void setGuideItemInternal(int position) {
        // Serves as the indicator's dot-click handler; setting the current item goes through the
        // same onPageSelected path as a swipe.
        mGuideContent.setCurrentItem(position);
    }

    private void animateOpen() {
        // Ignores the call while the panel is already open or while the shared animator is
        // running.
        if (mIsOpen || mOpenCloseAnimator.isRunning()) {
            return;
        }
        // Set before the animation starts, so handleClose can act even while the panel is still
        // opening.
        mIsOpen = true;

        int height = mContext.getSystemService(WindowManager.class).getDefaultDisplay().getHeight();
        int mTaskbarGuidePanelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.taskbar_guide_panel_height);
        // Starts from the same offset that handleClose ends at, (display height + panel height) /
        // 2, and moves to 0.
        float startTranslationY = (height + mTaskbarGuidePanelHeight) / 2f;
        mOpenCloseAnimator.setValues(PropertyValuesHolder.ofFloat(TRANSLATION_Y,
                        startTranslationY, 0),
                PropertyValuesHolder.ofFloat(TRANSLATION_SHIFT, TRANSLATION_SHIFT_OPENED));

        mOpenCloseAnimator.setInterpolator(OPEN_INTERPOLATOR);
        // The content becomes visible only when the animation starts; the start and end bracket an
        // async trace section.
        mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_GUIDE_OPEN_OR_CLOSE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mContent.setVisibility(VISIBLE);
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_GUIDE_OPEN_OR_CLOSE);
            }
        });

        mOpenCloseAnimator.setDuration(DEFAULT_OPEN_DURATION).start();
    }

    /**
     * Returns without blur when the first platform check fails. Otherwise, it registers the
     * cross-window blur listener and gives both view-root managers the same blur material, blur
     * radius and corner radius.
     */
    public void setUseBackgroundBlur() {
        if (!ShadowUtils.a()) {
            LogUtils.e(TAG, "setUseBackgroundBlur can only be used on versions above OS15");
            return;
        }
        // The listener and the window manager are created once and reused on later attaches.
        if (mCrossWindowBlurEnabledListener == null) {
            mCrossWindowBlurEnabledListener = this::applyBackgroundBlurInternal;
        }
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Reads the drawables from the managers created in onAttachedToWindow, so the view must
        // have been attached before this method is called.
        mBackgroundBlurMainDrawable = mViewRootMainManger.getBackgroundBlurDrawable();
        mBackgroundBlurSubDrawable = mViewRootSubManger.getBackgroundBlurDrawable();
        mWindowManager.addCrossWindowBlurEnabledListener(mCrossWindowBlurEnabledListener);

        OplusBlurParam mOplusBlurParam = new OplusBlurParam();
        mOplusBlurParam.setBlurType(2);
        int blurType = !COUIDarkModeUtil.a(getContext()) ? 3 : 2;
        float[] newBlend;
        float[] newMix;
        // Uses the dark blend and mix colours when either check on mContext is true, and the light
        // pair otherwise.
        if (COUIContextUtil.i(mContext) || COUIDarkModeUtil.a(mContext)) {
            newBlend = UIUtil.a(COUIContextUtil.g(com.support.appcompat.R.color.coui_popup_list_blend_blur_dark, getContext()));
            newMix = UIUtil.a(COUIContextUtil.g(com.support.appcompat.R.color.coui_popup_list_mix_blur_dark, getContext()));
        } else {
            float[] oldBlend = UIUtil.a(COUIContextUtil.g(com.support.appcompat.R.color.coui_popup_list_blend_blur_light, getContext()));
            float[] oldMix = UIUtil.a(COUIContextUtil.g(com.support.appcompat.R.color.coui_popup_list_mix_blur_light, getContext()));

            newBlend = oldBlend;
            newMix = oldMix;
            // 非夜间模式
        }
        mOplusBlurParam.setMaterialParams(blurType, newBlend, newMix);

        // The blur radius comes from a dimension resource and is shared by both managers.
        int blurRadius = getContext().getResources().getDimensionPixelSize(R.dimen.coui_list_dialog_background_blur_radius);

        mViewRootMainManger.setBlurParams(mOplusBlurParam);
        mViewRootMainManger.setBlurRadius(blurRadius);
        mViewRootMainManger.setCornerRadius(mRadius);
        // A background is replaced only when its manager supplied a drawable; otherwise the
        // layout's existing background stays.
        if (mBackgroundBlurMainDrawable != null) {
            mContent.setBackground(mBackgroundBlurMainDrawable);
        }

        mViewRootSubManger.setBlurParams(mOplusBlurParam);
        mViewRootSubManger.setBlurRadius(blurRadius);
        mViewRootSubManger.setCornerRadius(mRadius);
        if (mBackgroundBlurSubDrawable != null) {
            mSubContent.setBackground(mBackgroundBlurSubDrawable);
        }
    }

    /**
     * Runs through the cross-window blur listener. It tints both managers with the above-blur
     * colour when blur is enabled and with the no-blur colour otherwise, then invalidates both
     * views so the new colour is drawn.
     */
    private void applyBackgroundBlurInternal(Boolean isCrossWindowBlurEnabled) {
        int highBlurColor = getContext().getColor(R.color.coui_list_dialog_background_color_above_blur);
        int unblurColor = getContext().getColor(R.color.coui_list_dialog_background_color_no_blur);
        mViewRootMainManger.setColor(isCrossWindowBlurEnabled ? highBlurColor : unblurColor);
        mViewRootSubManger.setColor(isCrossWindowBlurEnabled ? highBlurColor : unblurColor);
        mContent.invalidate();
        mSubContent.invalidate();
    }

    /**
     * Connects pager scrolling to the indicator; page selection to the label fade, the dot update
     * and the page animation; and dot clicks back to the pager.
     */
    private void setGuidePagerCall() {
        if (mPageIndicator != null && mGuideContent != null) {
            mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    mPageIndicator.getClass();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    mPageIndicator.b(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    FirstTaskbarEduView.this.buttonTextAnimation(position);
                    mPageIndicator.a(position);
                    // The bounds and null checks let pages without a guide image view skip the
                    // animation.
                    if (mGuidePagerAdapter != null && position < mGuidePagerAdapter.getGuidImageView().length)
                        if (mGuidePagerAdapter.getGuidImageView()[position] != null) {
                            mGuidePagerAdapter.getGuidImageView()[position].playAnimation();
                            mGuidePagerAdapter.getGuidImageView()[position].playAnimation();
                        }
                }
            };
            mGuideContent.registerOnPageChangeCallback(mOnPageChangeCallback);
            mPageIndicator.setOnDotClickListener(this::setGuideItemInternal);
        }
    }

    /**
     * Fades the current label out with animPre, sets finalText when that ends, then starts
     * animNext to fade it back in. Both animators are built new for each call, so listeners never
     * build up on them. Halfway through the 140 ms fade-out, alpha is about 127.
     */
    private void textFadeInAndOut(ValueAnimator animNext, ValueAnimator animPre,
                                  CharSequence finalText, int finalTextColor) {
        animPre.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIndicateButton.setText(finalText);
                animNext.start();
            }
        });

        animPre.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                int valueAlpha = 0;
                if (null != value) {
                    valueAlpha = (int)value.getAnimatedValue();
                }
                mIndicateButton.setTextColor(Color.argb(valueAlpha,
                        Color.red(finalTextColor),
                        Color.green(finalTextColor),
                        Color.blue(finalTextColor)));
            }
        });
        animPre.start();
    }
}
