/*
 * Settings preference row that lets the user choose between the Standard and Drawer launcher
 * modes, each shown with a looping preview animation, a label and a radio button. onBindViewHolder
 * looks up the views, passes taps on either mode layout to the registered OnModeClickListener, and
 * calls bindView. bindView sizes and loads the previews the first time they are laid out, starts
 * playback and marks the mode stored by setData. Fold-state callbacks run bindView again once the
 * views exist, and destroy cancels the animations and removes the callback that the constructor
 * registered. Preloaded compositions are used only when caching is switched on through
 * setNeedCacheLottieComposition; otherwise the raw animation resources are set directly.
 */
package com.android.launcher.settings;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.window.embedding.SplitController;

import com.android.common.config.BooleanValueLogger;
import com.android.common.config.FeatureOption;
import com.android.common.config.IntValueLogger;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.R;
import com.android.launcher3.allapps.LauncherModePreloader;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.anim.EffectiveAnimationComposition;
import com.oplus.anim.EffectiveAnimationResult;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.anim.EffectiveCompositionFactory;
import com.oplus.basecommon.log.LogUtils;

import messageformat.MessageFormatter;

public class LauncherModelIntroductionPreference extends Preference implements OplusFoldStateHelper.OnFoldStateChangeCallback {
    /**
     * Value 0 is used as the default passed to the color lookup and also as the argument to
     * setVisibility, where 0 is View.VISIBLE.
     */
    private static final int ANIMATION_RECT_DEFAULT = 0;
    private static final String TAG = "LauncherModelIntroductionPreference";
    private final Context mContext;
    private View mDrawerLayout;
    private RadioButton mDrawerRadioButton;
    /**
     * Set by a tap on either mode layout and cleared at the end of bindView; while it is set,
     * bindView skips every animation setup block and only replays the previews and refreshes the
     * selection.
     */
    private boolean mIsFromModeChange;
    /**
     * Mode marked as selected, stored by setData and applied at the end of each bindView.
     */
    private LauncherMode mLauncherMode;
    private EffectiveAnimationView mLauncherModeAnimationView;
    /**
     * Drawer preview for a five-column drawer, used only when drawer column switching is
     * supported.
     */
    private EffectiveAnimationView mLauncherModeAnimationView5Columns;
    private TextView mLauncherModeDrawer;
    private TextView mLauncherModeStandard;
    private EffectiveAnimationView mLauncherStandardModeAnimationView;
    private OnModeClickListener mModeClickListener;
    /**
     * Read at bind time by setCacheComposition and later by shouldApplyComposition, so it has to
     * be set before onBindViewHolder to have any effect.
     */
    private boolean mNeedCacheLottieComposition;
    /**
     * Color for the selected mode's label, resolved once in the constructor.
     */
    private int mSelectColor;
    private LinearLayout mStandardLayout;
    private RadioButton mStandardRadioButton;

    /**
     * Receives the mode from a tap on either layout; this class ignores the boolean it returns.
     */
    public interface OnModeClickListener {
        boolean onModeClickListener(LauncherMode launchermode);
    }

    public LauncherModelIntroductionPreference(Context context) {
        this(context, null);
    }

    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Registers this preference for fold-state changes; destroy is the matching call that removes
     * it, so whoever owns the preference must call destroy when it is discarded.
     */
    public LauncherModelIntroductionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mIsFromModeChange = false;
        this.mNeedCacheLottieComposition = false;
        this.mContext = context;
        this.mSelectColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, ANIMATION_RECT_DEFAULT);
        setLayoutResource(R.layout.launcher_mode_introduction_layout);
        OplusFoldStateHelper helper = OplusFoldStateHelper.getInstance();
        if (helper != null) {
            helper.addCallBack(this);
        }
        LogUtils.d(TAG, " addCallBack ");
    }

    /**
     * Plays exactly one of the two drawer previews: columns == 4 selects the four-column view and
     * any other value selects the five-column one. For example, columns 5 plays and shows
     * mLauncherModeAnimationView5Columns, while the four-column view is cancelled and set
     * INVISIBLE, which keeps its layout space. Views that are still null are skipped.
     */
    public void changeDrawerModeAnimationWithColumns(int columns) {
        if (columns == 4) {
            EffectiveAnimationView fourColumnsView = this.mLauncherModeAnimationView;
            if (fourColumnsView != null) {
                fourColumnsView.playAnimation();
                this.mLauncherModeAnimationView.setVisibility(ANIMATION_RECT_DEFAULT);
            }
            EffectiveAnimationView fiveColumnsView = this.mLauncherModeAnimationView5Columns;
            if (fiveColumnsView != null) {
                fiveColumnsView.cancelAnimation();
                this.mLauncherModeAnimationView5Columns.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        EffectiveAnimationView fiveColumnsView = this.mLauncherModeAnimationView5Columns;
        if (fiveColumnsView != null) {
            fiveColumnsView.playAnimation();
            this.mLauncherModeAnimationView5Columns.setVisibility(ANIMATION_RECT_DEFAULT);
        }
        EffectiveAnimationView fourColumnsView = this.mLauncherModeAnimationView;
        if (fourColumnsView != null) {
            fourColumnsView.cancelAnimation();
            this.mLauncherModeAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFoldStateChange(boolean isFold) {
        if (!(this.mLauncherModeAnimationView == null || this.mLauncherStandardModeAnimationView == null)) {
            bindView();
        }
        LogUtils.d(TAG, MessageFormatter.newBuilder("onFoldStateChange isFold:", " mLauncherModeAnimationView:", isFold).append(this.mLauncherModeAnimationView).toString());
    }

    /**
     * Only stores the mode; the screen reflects it on the next bindView, not immediately.
     */
    public void setData(LauncherMode mode) {
        this.mLauncherMode = mode;
    }

    /**
     * Colors the chosen mode's label with mSelectColor, sets the other label to
     * mode_common_description, and checks only the matching radio button. All of these views come
     * from onBindViewHolder, so this must not run before binding. Modes other than Standard and
     * Drawer change nothing.
     */
    public void changeLauncherModeStatus(LauncherMode mode) {
        switch (mode) {
            case Standard:
                this.mLauncherModeStandard.setTextColor(this.mSelectColor);
                this.mLauncherModeDrawer.setTextColor(getContext().getColor(R.color.mode_common_description));
                this.mStandardRadioButton.setChecked(true);
                this.mDrawerRadioButton.setChecked(false);
                return;
            case Drawer:
                this.mLauncherModeDrawer.setTextColor(this.mSelectColor);
                this.mLauncherModeStandard.setTextColor(getContext().getColor(R.color.mode_common_description));
                this.mDrawerRadioButton.setChecked(true);
                this.mStandardRadioButton.setChecked(false);
                return;
            default:
                return;
        }
    }

    public void setmModeClickListener(OnModeClickListener onModeClickListener) {
        this.mModeClickListener = onModeClickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (holder == null) {
            LogUtils.d(TAG, "onBindViewHolder, holder == null, return");
            return;
        }
        super.onBindViewHolder(holder);
        this.mLauncherModeAnimationView = (EffectiveAnimationView) holder.findViewById(R.id.launcher_mode_guide_animation);
        // The caching flag is copied to each view here, so a later change to
        // mNeedCacheLottieComposition reaches views only on the next bind.
        this.mLauncherModeAnimationView.setCacheComposition(this.mNeedCacheLottieComposition);
        this.mLauncherModeAnimationView5Columns = (EffectiveAnimationView) holder.findViewById(R.id.launcher_mode_guide_animation_5Columns);
        this.mLauncherModeAnimationView5Columns.setCacheComposition(this.mNeedCacheLottieComposition);
        this.mStandardLayout = (LinearLayout) holder.findViewById(R.id.standard_mode_layout);
        this.mDrawerLayout = holder.findViewById(R.id.drawer_mode_layout);
        this.mLauncherStandardModeAnimationView = (EffectiveAnimationView) holder.findViewById(R.id.launcher_standard_mode_guide_animation);
        this.mLauncherStandardModeAnimationView.setCacheComposition(this.mNeedCacheLottieComposition);
        this.mLauncherModeStandard = (TextView) holder.findViewById(R.id.launcher_mode_standard);
        this.mLauncherModeDrawer = (TextView) holder.findViewById(R.id.launcher_mode_drawer);
        this.mStandardRadioButton = (RadioButton) holder.findViewById(R.id.checkbox_standard);
        this.mDrawerRadioButton = (RadioButton) holder.findViewById(R.id.checkbox_drawer);
        // Taps do not check the radio buttons themselves. They set mIsFromModeChange, so the next
        // bindView does not rebuild the animations, and they hand the mode to mModeClickListener,
        // which must be set before the user can tap.
        this.mStandardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherModelIntroductionPreference.this.mIsFromModeChange = true;
                LauncherModelIntroductionPreference.this.mModeClickListener.onModeClickListener(LauncherMode.Standard);
            }
        });
        this.mDrawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherModelIntroductionPreference.this.mIsFromModeChange = true;
                LauncherModelIntroductionPreference.this.mModeClickListener.onModeClickListener(LauncherMode.Drawer);
            }
        });
        bindView();
    }

    /**
     * Sets up the three previews in turn, then starts playback and applies the selected mode. Each
     * view is set up only if it is bound, its right edge is still 0 (not yet laid out) and the
     * bind did not come from a mode tap. For example, after a tap on the drawer layout
     * mIsFromModeChange is true, so all three setup blocks are skipped, the flag is cleared, and
     * only playback and selection run.
     */
    private void bindView() {
        boolean useEmbeddedRes = false;
        // Embedded resources are considered only on an expanded fold screen; that check casts the
        // context to Activity, so in that state the preference must be attached to an Activity
        // context.
        if (ScreenUtils.isFoldScreenExpanded()) {
            useEmbeddedRes = SplitController.Companion.getInstance().isActivityEmbedded((Activity) getContext());
        }
        LogUtils.d(TAG, MessageFormatter.newBuilder(" useEmbeddedRes ", "isFromModeChange", useEmbeddedRes).append(this.mIsFromModeChange).toString());
        int heightRes;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " bindView. mLauncherModeAnimationView.getRight() = " + (this.mLauncherModeAnimationView != null ? Integer.valueOf(this.mLauncherModeAnimationView.getRight()) : null));
        }
        if (!(this.mLauncherModeAnimationView == null || this.mLauncherModeAnimationView.getRight() != 0 || this.mIsFromModeChange)) {
            // The height comes from the embedded or regular dimen, matching the animation resource
            // chosen below for the same case.
            if (useEmbeddedRes) {
                heightRes = R.dimen.launcher_model_anim_height_embedded;
            } else {
                heightRes = R.dimen.launcher_model_anim_height;
            }
            ViewGroup.LayoutParams localLayoutParams = this.mLauncherModeAnimationView.getLayoutParams();
            if (LogUtils.isLoggableDebug()) {
                IntValueLogger.log(heightRes, " bindView. heightRes = ", TAG);
            }
            localLayoutParams.height = getContext().getResources().getDimensionPixelSize(heightRes);
            this.mLauncherModeAnimationView.setLayoutParams(localLayoutParams);
            // Tries a preloaded composition first; if that is not allowed or fails to load, falls
            // back to the raw resource for the embedded or regular case. The embedded case always
            // takes the fallback, because shouldApplyComposition rejects it.
            if (!applyDrawerComposition(this.mLauncherModeAnimationView, useEmbeddedRes)) {
                this.mLauncherModeAnimationView.setAnimation(useEmbeddedRes ? R.raw.launcher_mode_preview_anim_embedded : R.raw.launcher_mode_preview_anim);
            }
            // Repeat settings are set after either load path, so they apply to whichever one ran.
            this.mLauncherModeAnimationView.setRepeatMode(1);
            this.mLauncherModeAnimationView.setRepeatCount(-1);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " bindView. mLauncherModeAnimationView.width = " + this.mLauncherModeAnimationView.getLayoutParams().width + ". mLauncherModeAnimationView.height = " + this.mLauncherModeAnimationView.getLayoutParams().height + ". mLauncherModeAnimationView.getScale() = " + this.mLauncherModeAnimationView.getScaleX());
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " bindView. mLauncherStandardModeAnimationView.getRight() = " + (this.mLauncherStandardModeAnimationView != null ? Integer.valueOf(this.mLauncherStandardModeAnimationView.getRight()) : null));
        }
        if (!(this.mLauncherStandardModeAnimationView == null || this.mLauncherStandardModeAnimationView.getRight() != 0 || this.mIsFromModeChange)) {
            if (useEmbeddedRes) {
                heightRes = R.dimen.launcher_model_anim_height_embedded;
            } else {
                heightRes = R.dimen.launcher_model_anim_height;
            }
            // This cast requires the standard preview's parent to be a LinearLayout; the drawer
            // preview above uses plain ViewGroup params.
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) this.mLauncherStandardModeAnimationView.getLayoutParams();
            if (LogUtils.isLoggableDebug()) {
                IntValueLogger.log(heightRes, " bindView. heightRes = ", TAG);
            }
            layoutParams.height = getContext().getResources().getDimensionPixelSize(heightRes);
            this.mLauncherStandardModeAnimationView.setLayoutParams(layoutParams);
            if (!applyStandardComposition(this.mLauncherStandardModeAnimationView, useEmbeddedRes)) {
                this.mLauncherStandardModeAnimationView.setAnimation(useEmbeddedRes ? R.raw.launcher_standard_mode_preview_anim_embedded : R.raw.launcher_standard_mode_preview_anim);
            }
            this.mLauncherStandardModeAnimationView.setRepeatMode(1);
            this.mLauncherStandardModeAnimationView.setRepeatCount(-1);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " bindView. mLauncherStandardModeAnimationView.width = " + this.mLauncherStandardModeAnimationView.getLayoutParams().width + ". mLauncherStandardModeAnimationView.height = " + this.mLauncherStandardModeAnimationView.getLayoutParams().height + ". mLauncherStandardModeAnimationView.getScale() = " + this.mLauncherStandardModeAnimationView.getScaleX());
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " bindView. mLauncherModeAnimationView5Columns.getRight() = " + (this.mLauncherModeAnimationView5Columns != null ? Integer.valueOf(this.mLauncherModeAnimationView5Columns.getRight()) : null));
        }
        // The five-column preview is set up only when column switching is supported; its height
        // stays as in the layout, and its fallback resource has no embedded variant.
        if (FeatureOption.isDrawerSupportColumnSwitch() && !(this.mLauncherModeAnimationView5Columns == null || this.mLauncherModeAnimationView5Columns.getRight() != 0 || this.mIsFromModeChange)) {
            if (!applyDrawerFiveColumnsComposition(this.mLauncherModeAnimationView5Columns, useEmbeddedRes)) {
                this.mLauncherModeAnimationView5Columns.setAnimation(R.raw.launcher_mode_preview_anim_5columns);
            }
            this.mLauncherModeAnimationView5Columns.setRepeatMode(1);
            this.mLauncherModeAnimationView5Columns.setRepeatCount(-1);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " bindView. mLauncherModeAnimationView5Columns.width = " + this.mLauncherModeAnimationView5Columns.getLayoutParams().width + ". mLauncherModeAnimationView5Columns.height = " + this.mLauncherModeAnimationView5Columns.getLayoutParams().height + ". mLauncherModeAnimationView5Columns.getScaleX() = " + this.mLauncherModeAnimationView5Columns.getScaleX());
            }
        }
        // Cleared here so that the next bind, whether from a fold change or a fresh bind, can set
        // up unlaid views again.
        this.mIsFromModeChange = false;
        // With column switching, the stored drawer column count decides which drawer preview
        // plays. Without it, the four-column view plays and the five-column view is set GONE, so
        // it takes no space.
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            changeDrawerModeAnimationWithColumns(LauncherSettingsUtils.getDrawerColumnsFromPrefs(getContext()));
        } else {
            if (this.mLauncherModeAnimationView != null) {
                this.mLauncherModeAnimationView.playAnimation();
            }
            if (this.mLauncherModeAnimationView5Columns != null) {
                this.mLauncherModeAnimationView5Columns.setVisibility(View.GONE);
            }
        }
        if (this.mLauncherStandardModeAnimationView != null) {
            this.mLauncherStandardModeAnimationView.playAnimation();
        }
        // Selection is applied last, from the mode stored by setData.
        changeLauncherModeStatus(this.mLauncherMode);
    }

    /**
     * Stops all three animations and removes the fold callback added in the constructor, so the
     * helper no longer holds this preference. The bound views stay assigned.
     */
    public void destroy() {
        if (this.mLauncherModeAnimationView != null) {
            this.mLauncherModeAnimationView.cancelAnimation();
        }
        if (this.mLauncherModeAnimationView5Columns != null) {
            this.mLauncherModeAnimationView5Columns.cancelAnimation();
        }
        if (this.mLauncherStandardModeAnimationView != null) {
            this.mLauncherStandardModeAnimationView.cancelAnimation();
        }
        OplusFoldStateHelper helper = OplusFoldStateHelper.getInstance();
        if (helper != null) {
            helper.removeCallback(this);
        }
        LogUtils.d(TAG, " removeCallback ");
    }

    /**
     * Parses the raw resource synchronously on the calling thread. A null result, or any exception
     * (which is logged), gives null, and applyComposition then falls back.
     */
    private EffectiveAnimationComposition loadComposition(int resId) {
        EffectiveAnimationResult<EffectiveAnimationComposition> result;
        try {
            result = EffectiveCompositionFactory.fromRawResSync(getContext(), resId);
            if (result != null) {
                return result.getValue();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadComposition error, resId = " + resId, e);
        }
        return null;
    }

    /**
     * All four conditions must hold: caching is on, LauncherModePreloader has finished, there is a
     * view to set, and the case is not embedded, since only non-embedded resource ids are passed
     * to applyComposition.
     */
    private boolean shouldApplyComposition(EffectiveAnimationView animationView, boolean useEmbeddedRes) {
        return this.mNeedCacheLottieComposition && LauncherModePreloader.isPreloadCompleted() && animationView != null && !useEmbeddedRes;
    }

    /**
     * Returns true only when a composition was actually set on the view; false tells bindView to
     * call setAnimation with a raw resource instead.
     */
    private boolean applyComposition(EffectiveAnimationView animationView, boolean useEmbeddedRes, int resId) {
        if (!shouldApplyComposition(animationView, useEmbeddedRes)) {
            return false;
        }
        EffectiveAnimationComposition composition = loadComposition(resId);
        if (composition == null) {
            return false;
        }
        animationView.setComposition(composition);
        return true;
    }

    /**
     * Each wrapper fixes the non-embedded raw resource for one of the three previews.
     */
    private boolean applyDrawerComposition(EffectiveAnimationView animationView, boolean useEmbeddedRes) {
        return applyComposition(animationView, useEmbeddedRes, R.raw.launcher_mode_preview_anim);
    }

    private boolean applyDrawerFiveColumnsComposition(EffectiveAnimationView animationView, boolean useEmbeddedRes) {
        return applyComposition(animationView, useEmbeddedRes, R.raw.launcher_mode_preview_anim_5columns);
    }

    private boolean applyStandardComposition(EffectiveAnimationView animationView, boolean useEmbeddedRes) {
        return applyComposition(animationView, useEmbeddedRes, R.raw.launcher_standard_mode_preview_anim);
    }

    /**
     * Must be called before onBindViewHolder; the value is read there and in bindView and is not
     * pushed to views that are already bound.
     */
    public void setNeedCacheLottieComposition(boolean needCacheLottieComposition) {
        this.mNeedCacheLottieComposition = needCacheLottieComposition;
        if (LogUtils.isLoggableDebug()) {
            BooleanValueLogger.log("setNeedCacheLottieComposition ", TAG, needCacheLottieComposition);
        }
    }
}
