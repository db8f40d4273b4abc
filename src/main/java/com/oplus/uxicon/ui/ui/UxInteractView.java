/*
 * Runs an icon customization panel: a horizontal theme list, seek bars for corner radius,
 * foreground size, icon size and app-name text size, shape pickers and several switches.
 * setIconConfig loads a copied icon config, works out which theme entry is selected and calls
 * updateView. On the first load updateView wires the listeners, then it syncs shape selection,
 * section visibility and seek bar positions. User input flows through onProgressChanged,
 * onStopTrackingTouch and the click handlers into mIconConfig and out to the config listeners, and
 * the icon size is saved to preferences for each theme. mLoadFirstly limits listener setup to one
 * pass, and most methods branch on the shared mCurrentThemePos.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.util.OplusContextUtil;
import com.oplus.uxicon.helper.IconResLoader;
import com.oplus.uxicon.helper.UXIconConfigUtils;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.UxInteractConfigBean;
import com.oplus.uxicon.ui.UxShapePathLoader;
import com.oplus.uxicon.ui.listener.IWallPaperChangeListener;
import com.oplus.uxicon.ui.listener.OnMoreClickListener;
import com.oplus.uxicon.ui.listener.UxIconConfigChangeListener;
import com.oplus.uxicon.ui.listener.UxThemeConfigChangedListener;
import com.oplus.uxicon.ui.util.DeviceFeatureUtil;
import com.oplus.uxicon.ui.util.RoundRectPathProvider;
import com.oplus.uxicon.ui.util.SettingsStateUtil;
import com.oplus.uxicon.ui.util.UxIconConfigResolver;
import com.oplus.uxicon.ui.util.UxIconLoaderUtil;
import com.oplus.uxicon.ui.util.UxPreferenceSingleton;
import com.oplus.uxicon.ui.util.UxScreenUtil;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Extends a base class whose fields this class reads and writes, such as the seek bars, theme
 * lists, mIconConfig, mCurrentThemePos and listeners; several methods here override methods of
 * that base.
 */
public class UxInteractView extends StatusBarShadowRunnable {

    private static final String TAG = "UxInteractView";

    /**
     * Boxed full alpha set on the previous font-size label before its fade runs, so the fade
     * always starts from fully opaque.
     */
    private static final Float OPAQUE_OPACITY = 1f;

    private RecyclerView mRecyclerTheme;
    private UxThemeRecyclerAdapter mAdapter;

    /**
     * Highest progress of the app-name text-size bar, giving five steps from 0 to 4, which match
     * the cases in updateFontSizeIndicator.
     */
    private final int mFontSizeRange = 4;
    /**
     * Foreground-size progress that counts as the default. It is also the percentage stored for
     * each radius step in mIconForegroundSizeSet, so picking a radius moves the foreground bar to
     * the top of its range.
     */
    private final int mDefaultFgProgress = 100;
    private int mStartRadius = UXIconConfigUtils.getMDefaultCorner();
    /**
     * Radius bar index treated as the default by the reset guide; initDefaultValues raises it to 2
     * when the device feature and its setting are both on.
     */
    private int mDefaultRadiusProgress = 0;
    /**
     * Icon-size progress treated as the default; initDefaultValues replaces this starting value
     * with one derived from the current style's default, minimum and maximum icon sizes.
     */
    private int mDefaultIconSizeProgress = 62;
    /**
     * Number of theme items ThemeItemDecoration fits across the visible width. initDefaultValues
     * sets it to 5 only for a landscape pad outside wallpaper-edit mode with icon-theme support,
     * and to 4 in every other case.
     */
    private int mMaxThemeRange = 4;
    /**
     * True until the first full view update finishes. While it is set, initSeekBar and
     * updateSeekBar register seek bar listeners and updateView wires the other listeners, so each
     * registration happens once.
     */
    private boolean mLoadFirstly = true;
    private WallpaperManager.OnColorsChangedListener mColorsListener;
    /**
     * While true, updateFontSizeIndicator copies the new label into the previous-label view and
     * starts no change animation.
     */
    private boolean mIsInitializing = false;

    /**
     * Each flag records that its seek bar sits at its default value, which decides how its reset
     * guide is shown; the first user change clears it.
     */
    private boolean mFgInDefault;
    private boolean mRadiusInDefault;
    private boolean mIconSizeInDefault;

    /**
     * Pixel range that the foreground seek bar maps onto; initSeekBarValues fills both ends from
     * the current style's minimum and maximum icon size.
     */
    private int mForegroundSizeStart = 0;
    private int mForegroundSizeEnd = 0;

    /**
     * Pixel range that the icon-size bar maps onto, filled the same way as the foreground range.
     */
    private int mIconSizeStart = 0;
    private int mIconSizeEnd = 0;
    /**
     * Wallpaper-edit mode flag; it changes layout dimensions, the theme adapter, switch colors and
     * the item spacing math.
     */
    private boolean mIsFromWallpapersEdit = false;
    /**
     * Shape fade-in animators that have been started; all of them are cancelled before a new
     * fade-in starts.
     */
    private HashSet<ValueAnimator> mShapeFadeInAnimSet = new HashSet<>();
    /**
     * Font-label animator sets; every set held here is cancelled before a new one is built.
     */
    private HashSet<AnimatorSet> mTextAnimSet = new HashSet<>();
    /**
     * Radius value for each radius bar step: index 0 is mStartRadius, then 292 and 75.
     * onProgressChanged reads it by progress, and computeRadiusSeekBarProgress maps a stored
     * radius back to the nearest index.
     */
    private ArrayList<Integer> mIconRadiusSet = new ArrayList<>();
    /**
     * Foreground size for each radius step, as a percentage of mForegroundSizeEnd; choosing that
     * step resets the foreground bar to it.
     */
    private ArrayList<Integer> mIconForegroundSizeSet = new ArrayList<>();
    /**
     * Whether the next font-size label update animates. The text-size bar's listener sets it, and
     * updateSeekBar clears it so that syncing from code shows the label without animation.
     */
    private boolean mIsPlayTextAnim = true;

    @Override
    public void findView() {
        super.findView();
        mRecyclerTheme = mRootView.findViewById(R.id.recycler_theme);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerTheme.setLayoutManager(layoutManager);
        // The adapter is built from the shared drawable and name lists and the current edit-mode
        // flag, and it reports theme selections back to this view as its listener.
        mAdapter = new UxThemeRecyclerAdapter(getContext(), mThemeDrawable, mThemeNames, mIsFromWallpapersEdit);
        mAdapter.setOnThemeSelectListener(this);
        mRecyclerTheme.addItemDecoration(new ThemeItemDecoration());
        // The adapter is attached through the view's message queue, so this happens after findView
        // returns rather than inside it.
        post(() -> mRecyclerTheme.setAdapter(mAdapter));
    }

    /**
     * Returns the preference key of the selected theme, under which the icon size is saved. An
     * out-of-range mCurrentThemePos is first reset to the rectangle theme's position, and the
     * config to theme 2. Positions in the common-style range are turned into list order through
     * mThemeStyleListPositionArray. For example, if that array held 2, 0, 1, position 0 would map
     * to index 1. A miss (-1) or any other out-of-range index falls back to key 0.
     */
    @Override
    public String getPreferenceThemeKey() {
        if ((mCurrentThemePos < 0) || (mCurrentThemePos >= mThemeKeys.size())) {
            Log.d(TAG, "Invalid index " + mCurrentThemePos + " for theme keys list of size " + mThemeKeys.size());
            mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
            mIconConfig.setTheme(2);
        }
        int index = mCurrentThemePos;
        if (index >= 0 && index < commonThemeCount) {
            index = mThemeStyleListPositionArray.indexOf(index);
        }
        if ((index < 0) || (index >= mThemeKeys.size())) {
            index = 0;
        }
        return mThemeKeys.get(index);
    }

    /**
     * Maps a pixel value to seek bar progress linearly over start..end and clamps it to 0..max.
     * Example: start 100, end 200, value 150 and max 100 give (150 - 100) / 100 * 100 = 50, and
     * the content description becomes "50%". A value below start or above end lands on 0 or max.
     * The bar's listener is registered only during the first load.
     */
    public void initSeekBar(int start, int end, int value, COUISeekBar iconSizeseek) {
        int result = (int) ((value * 1.0f - start) / (end - start) * iconSizeseek.getMax());
        if (result < 0) {
            result = 0;
        }
        if (result > iconSizeseek.getMax()) {
            result = iconSizeseek.getMax();
        }
        iconSizeseek.setProgress(result);
        iconSizeseek.setContentDescription((iconSizeseek.getProgress() * 100) / iconSizeseek.getMax() + "%");
        if (mLoadFirstly) {
            iconSizeseek.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Rebuilds the three radius steps and their foreground percentages and reads both pixel ranges
     * from the current style. The lists are cleared first, so repeated calls from the constructor
     * and setIconConfig keep exactly three entries.
     */
    @Override
    public void initSeekBarValues() {

        mIconRadiusSet.clear();
        mIconRadiusSet.add(mStartRadius);
        mIconRadiusSet.add(292);
        mIconRadiusSet.add(75);

        mIconForegroundSizeSet.clear();
        mIconForegroundSizeSet.add(mDefaultFgProgress);
        mIconForegroundSizeSet.add(mDefaultFgProgress);
        mIconForegroundSizeSet.add(mDefaultFgProgress);

        mForegroundSizeStart = UxScreenUtil.sMinIconSizeInCurrentStyle.getValue();
        mForegroundSizeEnd = UxScreenUtil.sMaxIconSizeInCurrentStyle.getValue();

        mIconSizeStart = UxScreenUtil.sMinIconSizeInCurrentStyle.getValue();
        mIconSizeEnd = UxScreenUtil.sMaxIconSizeInCurrentStyle.getValue();
        Log.e(TAG, "initSeekBarValues mIconSizeEnd:" + mIconSizeEnd + " --- mIconSizeStart:" +
                mIconSizeStart);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Applies a seek bar move to the config. The bars are matched by identity one after another,
     * and at the end the whole config goes to mIconConfigListener unless a theme change is in
     * progress.
     */
    @Override
    public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
        // Without icon-theme support only the themed icon size matters. Progress is read as a
        // percentage, so 40 over a 100..200 range gives 140. The size goes to the theme config
        // listener, and the method returns before mIconConfig is touched.
        if (!mIsSupportUxIcon && seekBar == mIconSizeBar) {
            float percentage = (seekBar.getProgress() * 1.0f) / 100;
            int iconSize = (int) (percentage * (mIconSizeEnd - mIconSizeStart) + mIconSizeStart);
            mThemedIconSize = iconSize;
            mThemeConfigChangedListener.onThemeConfigChanged(iconSize, mFontSize);
            if (mIconSizeInDefault) {
                mIconSizeInDefault = false;
                updateTextViewGuide(mTvIconSize, mBgReset, false);
            }
            Log.e("toggle on progress changed", "size " + iconSize);
            return;
        }
        if (seekBar == mRadiusSeekBar) {
            // Radius progress is an index into mIconRadiusSet; updateSeekBar sets the bar's max to
            // the list size minus one, so the index stays within its three entries.
            int corner = mIconRadiusSet.get(progress);
            mIconConfig.setIconRadius(corner);
            // Every step's percentage is 100, so foregroundSize equals mForegroundSizeEnd and
            // initSeekBar moves the foreground bar to its maximum.
            int foregroundSize = (mForegroundSizeEnd * mIconForegroundSizeSet.get(progress)) / 100;
            initSeekBar(mForegroundSizeStart, mForegroundSizeEnd, foregroundSize, mForegroundSeekBar);
            // The square shape's mask depends on the radius bits. When bits 8 to 11 equal 0x100
            // the default mask is used; for example 292 is 0x124 and takes this branch. Otherwise
            // only the low byte is kept: 75 or more gives a 150 by 150 rounded rectangle whose
            // radius is half its side, and smaller values load the mask for that radius.
            if ((corner & 0xf00) == 256) {
                mCustomSquareShape.setMask(UxShapePathLoader.getDefaultMaskPath(getContext().getResources()));
            } else {
                corner = corner & 0x000000ff;
                if (corner >= 75) {
                    Path squarePath = new Path(RoundRectPathProvider.getInstance()
                            .getRoundRectPath(0,
                                    0,
                                    150.0f,
                                    150.0f,
                                    75.0f));
                    mCustomSquareShape.setMask(squarePath);
                } else {
                    mCustomSquareShape.setMask(UxShapePathLoader.getMaskPath(getContext().getResources(), corner));
                }
            }
            if (mRadiusInDefault) {
                mRadiusInDefault = false;
                updateTextViewGuide(mTvRadius, mRadiusReset, false);
            }
        }

        if (seekBar == mForegroundSeekBar) {
            // Maps progress linearly onto the foreground pixel range, adding 0.5 before the int
            // cast so the result rounds to nearest. Example: range 100..200 at progress 37 of 100
            // gives 137.5, stored as 137.
            int foregroundSize =
                    (int)(
                            mForegroundSizeStart
                                    + (mForegroundSizeEnd - mForegroundSizeStart)
                                    * progress
                                    * 1.0f
                                    / seekBar.getMax()
                                    + 0.5);  // + 0.5 for rounding

            mIconConfig.setForegroundSize(foregroundSize);
            if (mFgInDefault) {
                mFgInDefault = false;
                updateTextViewGuide(mTvFgSize, mFgReset, false);
            }
        }

        if (seekBar == mIconSizeBar) {
            // Same rounding for the icon-size bar; for example, range 100..200 at progress 62 of
            // 100 gives 162.
            int iconSize =
                    (int)(
                            mIconSizeStart
                                    + (mIconSizeEnd - mIconSizeStart) * progress * 1.0f / seekBar.getMax() + 0.5);  // + 0.5 for rounding
            mIconConfig.setIconSize(iconSize);
            if (mIconSizeInDefault) {
                mIconSizeInDefault = false;
                updateTextViewGuide(mTvIconSize, mBgReset, false);
            }
        }

        // No listener call is made while mIsThemeChange is set, so bar updates made during a theme
        // switch are not reported from here.
        if (!mIsThemeChange) {
            mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
        }
    }

    /**
     * A drag counts as tracked only when it starts on the bar's default value. In that case the
     * bar's guide leaves its default state and its flag is cleared. A drag that starts anywhere
     * else leaves mIsTrackingSeekbar false.
     */
    @Override
    public void onStartTrackingTouch(COUISeekBar seekBar) {
        mIsTrackingSeekbar = true;
        if (seekBar == mRadiusSeekBar && getRadiusSeekBarProgress() == mDefaultRadiusProgress) {
            updateTextViewGuide(mTvRadius, mRadiusReset, false);
            mRadiusInDefault = false;
        } else if (seekBar == mForegroundSeekBar && mForegroundSeekBar.getProgress() == mDefaultFgProgress) {
            updateTextViewGuide(mTvFgSize, mFgReset, false);
            mFgInDefault = false;
        } else if (seekBar == mIconSizeBar && mIconSizeBar.getProgress() == mDefaultIconSizeProgress) {
            updateTextViewGuide(mTvIconSize, mBgReset, false);
            mIconSizeInDefault = false;
        } else {
            mIsTrackingSeekbar = false;
        }

    }

    /**
     * On release, a bar that ends on its default value gets its flag and default guide back. The
     * icon-size bar also saves the config's icon size under the current theme key on every
     * release. The theme key is resolved first, which can reset an invalid mCurrentThemePos. Each
     * bar then gets a percentage description, announced when accessibility is on; for example,
     * radius progress 1 of max 2 gives "50%" by integer division.
     */
    @Override
    public void onStopTrackingTouch(COUISeekBar seekBar) {

        String KeyTheme = getPreferenceThemeKey();

        mIsTrackingSeekbar = false;
        if (seekBar == mRadiusSeekBar && getRadiusSeekBarProgress() == mDefaultRadiusProgress) {
            mRadiusInDefault = true;
            updateTextViewGuide(mTvRadius, mRadiusReset, true);
        } else if (seekBar == mForegroundSeekBar && mForegroundSeekBar.getProgress() == mDefaultFgProgress) {
            mFgInDefault = true;
            updateTextViewGuide(mTvFgSize, mFgReset, true);
        } else if (seekBar == mIconSizeBar) {
            if (mIconSizeBar.getProgress() == mDefaultIconSizeProgress) {
                mIconSizeInDefault = true;
                updateTextViewGuide(mTvIconSize, mBgReset, true);
            }
            UxPreferenceSingleton.getInstance(getContext()).saveIconSize(KeyTheme, mIconConfig.getIconSize());
        }

        String contentDes = (seekBar.getProgress() * 100) / seekBar.getMax() + "%";
        seekBar.setContentDescription(contentDes);
        announceForAccessibility(seekBar, contentDes);
    }

    @Override
    public void setBackground(Drawable drawable) {
        findViewById(R.id.panel_background).setBackground(drawable);
    }

    /**
     * Sends a TYPE_ANNOUNCEMENT event that carries the text and has the view as its source;
     * nothing is sent when the accessibility manager reports it is disabled.
     */
    private void announceForAccessibility(View view, String announceText) {
        final AccessibilityManager mAccessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (mAccessibilityManager.isEnabled()) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setContentDescription(announceText);
            event.setSource(view);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void setRadiusSeekBarProgress(int progress) {
        mRadiusSeekBar.setProgress(progress);
    }

    private int getRadiusSeekBarProgress() {
        return mRadiusSeekBar.getProgress();
    }

    /**
     * Radius value for a bar index; the index must lie within mIconRadiusSet, which holds three
     * entries.
     */
    private int getRadiusSeekBarValue(int indexProgress) {
        return mIconRadiusSet.get(indexProgress);
    }

    public void updateFollowWallpaper() {
    }

    /**
     * Finds the index of the radius step closest to the given radius; the strict less-than keeps
     * the earlier index on ties. Example: for steps 10, 292, 75 and radius 80 the distances are
     * 70, 212 and 5, so the result is index 2. An empty list returns 0.
     */
    private int computeRadiusSeekBarProgress(int mIconRadius) {
        int mProgress = 0;
        int defaultDiff = Integer.MAX_VALUE;
        int temp = 0;
        for (int i = 0; i < mIconRadiusSet.size(); i++) {
            temp = Math.abs(mIconRadius - mIconRadiusSet.get(i));
            if (temp < defaultDiff) {
                mProgress = i;
                defaultDiff = temp;
            }
        }
        return mProgress;
    }

    /**
     * Loads a config bean into the panel and ignores a bean without an icon config. Otherwise it
     * refreshes defaults, rebuilds the optional more entry, copies the config and works out the
     * selected theme position. It then sets up the mono-color row and runs updateView before
     * clearing mLoadFirstly. mAdapter must already exist, so findView has to run first.
     */
    @Override
    public void setIconConfig(UxInteractConfigBean uxConfigBean) {
        if (uxConfigBean.getmIconConfig() == null) {
            return;
        }
        super.setIconConfig(uxConfigBean);
        int theme = uxConfigBean.getmIconConfig().getTheme();

        // Show the icon shape layout once a non-default shape is used with the custom or rectangle theme
        if (!Boolean.TRUE.equals(UxPreferenceSingleton.getInstance(getContext()).getIsShowIconShapeLayout())) {
            // This block runs only while the stored flag is not already true, so it never turns
            // the flag off once it is set.
            if (uxConfigBean.getmIconConfig().getIconShape() != 0
                    && (theme == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfig()
                    || theme == UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfig())) {
                UxPreferenceSingleton.getInstance(getContext()).saveIsShowIconShapeLayout(true);
            } else {
                UxPreferenceSingleton.getInstance(getContext()).saveIsShowIconShapeLayout(false);
            }
        }


        initDefaultValues();
        initSeekBarValues();

        mIsSupportUxIcon = uxConfigBean.isSupportUxIcon();
        Log.e("initThemeConfig", "setIconConfig isSupportUxIcon: " + uxConfigBean.isSupportUxIcon());
        Log.e("initThemeConfig", "setIconConfig isSupportMono: " + uxConfigBean.getMonoIconColorHelper().isSupportMono());
        // The more entry is removed and then added back only when a more-click listener is set, so
        // repeated loads never stack duplicate entries.
        removeUxMoreIcon();
        mThemedIconSize = uxConfigBean.getThemedIconSize();
        if (null != mOnMoreClickListener) {
            isIntentExist = true;
        }
        Log.d(TAG, "isIntentExist : " + isIntentExist + "  mOnMoreClickListener : " + mOnMoreClickListener);
        if (isIntentExist) {
            addUxMoreIcon();
        }
        mAdapter.setShowMore(isIntentExist);

        // From here on, edits go to the object returned by copy(), not to the bean's own config.
        mIconConfig = uxConfigBean.getmIconConfig().copy();

        // Theme 5 with icon-theme support selects an icon pack. A missing or empty pack name, or a
        // name absent from mThemeKeys, falls back to theme 2 and the rectangle position; otherwise
        // the position is the pack's key index.
        if (mIconConfig.getTheme() == 5
                && uxConfigBean.isSupportUxIcon()) {
            if (uxConfigBean.getIconPackName() == null || uxConfigBean.getIconPackName().equals("")) {
                mIconConfig.setTheme(2);
                mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                mIconPack = null;
            } else {
                mCurrentThemePos = mThemeKeys.indexOf(uxConfigBean.getIconPackName());
                mIconPack = uxConfigBean.getIconPackName();
                if (mCurrentThemePos < 0) {
                    mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                    mIconConfig.setTheme(2);
                }
            }
        } else {
            // Other themes map to their place in the common-style array, and the custom style
            // without its icon theme enabled is redirected to the rectangle style. Without
            // icon-theme support, the selection becomes the last adapter item, which is the more
            // entry when it exists, or -1 for no selection.
            mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getItemIndexInCommonStyleConfigArray(mIconConfig.getTheme());
            if((mCurrentThemePos >= 0) && (mCurrentThemePos < commonThemeCount)
                    && (mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos()) && !mIconConfig.isIconThemeEnable()) {
                mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfig());
            }
            mIconPack = null;
            if (!uxConfigBean.isSupportUxIcon() && isIntentExist) {
                mCurrentThemePos = mAdapter.getItemCount() - 1;
            } else if (!uxConfigBean.isSupportUxIcon()) {
                mCurrentThemePos = -1;
            }
        }
        // Common-style positions are turned into adapter order through
        // mThemeStyleListPositionArray, while pack positions and -1 pass through unchanged. An
        // index above 3 makes the list scroll to the selection.
        int index = (mCurrentThemePos < 0 || mCurrentThemePos >= commonThemeCount)
                ? mCurrentThemePos : mThemeStyleListPositionArray.indexOf(mCurrentThemePos);
        mAdapter.setThemePos(index);
        // With art-plus on and no stored permission, both the no-alert flag and the has-permission
        // flag are written as true.
        if (mIconConfig.getArtPlusOn() == 1
                && !UxPreferenceSingleton.getInstance(getContext()).getBoolean("key_has_permission")) {
            UxPreferenceSingleton.getInstance(getContext()).putBoolean("key_not_alert", true);
            UxPreferenceSingleton.getInstance(getContext()).putBoolean("key_has_permission", true);
        }
        if (index > 3) {
            mRecyclerTheme.scrollToPosition(index);
        }
        mLocalSpecialSwitch.d(mIconConfig.isLocalSpecial(), false);

        Log.d(TAG, "mCurrentThemePos " + mCurrentThemePos + "mIconConfig.isMonoFollowWallpaper() =" + mIconConfig.isMonoFollowWallpaper());
        // Outside the custom style, a config that does not already follow the wallpaper takes the
        // stored preference. That value only holds when the mono helper reports support; otherwise
        // the else branch below forces it false and hides the color picker.
        if ((mCurrentThemePos != UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos() && !mIconConfig.isMonoFollowWallpaper())) {
            mIconConfig.setMonoFollowWallpaper(UxPreferenceSingleton.getInstance(getContext()).isMonoFollowWallpaper());
        }

        if (mIconConfig.isMonoFollowWallpaper() && uxConfigBean.getMonoIconColorHelper().isSupportMono()) {
            selectStyle.setText(getContext().getString(R.string.ux_icon_follow_wallpaper));
            mColorSelectView.setVisibility(VISIBLE);
            mIconConfig.setMonoFollowWallpaper(true);
        } else {
            selectStyle.setText(getContext().getString(R.string.ux_icon_theme_tv_new));
            mIconConfig.setMonoFollowWallpaper(false);
            mColorSelectView.setVisibility(GONE);
        }

        setSelectClick(uxConfigBean.getMonoIconColorHelper());

        Log.d(TAG, "uxConfigBean.getMonoIconColorHelper().isSupportMono()" + uxConfigBean.getMonoIconColorHelper().isSupportMono());

        // updateView runs while mLoadFirstly may still be true, so the first-load listener setup
        // happens there; clearing the flag afterwards makes later loads skip it.
        updateView();
        disableEvents();
        mLoadFirstly = false;

        // A device without icon-theme support that has the more entry reports the system theme to
        // the listener, which is checked for null here.
        if (!uxConfigBean.isSupportUxIcon() && isIntentExist) {
            if (null != mIconConfigListener) {
                mIconConfigListener.onSystemThemeChange(mIconConfig, mIconPack);
            }
        }
    }

    /**
     * Handles taps on the three reset guides. Each guide acts only when its bar is away from the
     * default: it moves the bar back, marks it as default and shows the default guide. The
     * icon-size reset also saves the config's icon size under the current theme key; the
     * foreground reset saves nothing.
     */
    private void onTextGuideClick(@NonNull View view) {
        if (view == mRadiusReset && getRadiusSeekBarProgress() != mDefaultRadiusProgress) {
            COUISpringAnimation pressAnim = mRadiusSeekBar.f1;
            if (pressAnim.j) {
                pressAnim.r();
            }
            mRadiusSeekBar.M();
            setRadiusSeekBarProgress(mDefaultRadiusProgress);
            mRadiusInDefault = true;
            updateTextViewGuide(mTvRadius, mRadiusReset, true);
        } else if (view == mFgReset && mForegroundSeekBar.getProgress() != mDefaultFgProgress) {
            mForegroundSeekBar.setProgress(mDefaultFgProgress);
            mFgInDefault = true;
            updateTextViewGuide(mTvFgSize, mFgReset, true);
        } else if (view == mBgReset && mIconSizeBar.getProgress() != mDefaultIconSizeProgress) {
            COUISpringAnimation pressAnim = mIconSizeBar.f1;
            if (pressAnim.j) {
                pressAnim.r();
            }
            mIconSizeBar.M();
            mIconSizeBar.setProgress(mDefaultIconSizeProgress);
            mIconSizeInDefault = true;
            updateTextViewGuide(mTvIconSize, mBgReset, true);
            UxPreferenceSingleton.getInstance(getContext()).saveIconSize(getPreferenceThemeKey(), mIconConfig.getIconSize());
        }
    }

    /**
     * The switch is made non-clickable in setViewListener, so taps on the whole row toggle it
     * here; the checked state is copied into the config and the config is reported.
     */
    private void onLocalSpecialClick(View v) {
        mLocalSpecialSwitch.setTactileFeedbackEnabled(true);
        mLocalSpecialSwitch.toggle();
        mIconConfig.setLocalSpecial(mLocalSpecialSwitch.isChecked());
        mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
    }

    private void setTextViewGuideListener(TextView reset) {
        reset.setOnClickListener(this::onTextGuideClick);
    }

    /**
     * Wiring done from updateView on the first load. Shape taps go to this view, the three reset
     * guides go to onTextGuideClick, and the text-size bar gets its own listener. The text-size
     * bar's range is 0 to mFontSizeRange and it starts at mFontSize.
     */
    public void setViewListener() {
        initArtSwitch();
        // Without icon-theme support the shape picker is hidden.
        if (!mIsSupportUxIcon) {
            hideShapeViews();
        }

        mCustomSquareShape.setOnClickListener(this);
        mCustomOctagonShape.setOnClickListener(this);
        mCustomLeafShape.setOnClickListener(this);
        mCustomStickerShape.setOnClickListener(this);
        mCustomPeculiarShape.setOnClickListener(this);

        mAppNameSectionBar.setMax(mFontSizeRange);
        mAppNameSectionBar.setProgress(mFontSize);
        setTextViewGuideListener(mRadiusReset);
        setTextViewGuideListener(mFgReset);
        setTextViewGuideListener(mBgReset);

        mAppNameSectionBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                // Moves of the text-size bar always animate the label, and the new label text is
                // announced.
                mIsPlayTextAnim = true;
                onFontSizeChange(progress);
                seekBar.setContentDescription(mTvFontSize.getText());
                announceForAccessibility(seekBar, mTvFontSize.getText().toString());
            }
        });

        mLocalSpecialSwitch.setClickable(false);
        mLocalSpecialView.setOnClickListener(this::onLocalSpecialClick);
    }

    /**
     * Edit Wallpaper flag.
     */
    public void setIsFromWallpapersEdit(boolean isFromWallpapersEdit) {
        // Recomputes defaults for the new mode, then picks normal or edit-mode dimensions.
        // Horizontal padding and the bars' side margins are written in both modes, while top
        // margins are written only in edit mode.
        synchronized (this) {
            mIsFromWallpapersEdit = isFromWallpapersEdit;
            initDefaultValues();
            LinearLayout panelLayout = (LinearLayout) mRootView.findViewById(R.id.panel_layout);
            LinearLayout.LayoutParams panelLayoutParams = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
            LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams) mScrollLayout.getLayoutParams();

            LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) mRootView.findViewById(R.id.scroll_view_divider_line).getLayoutParams();
            LinearLayout.LayoutParams dividerLayoutParams2 = (LinearLayout.LayoutParams) mRootView.findViewById(R.id.icon_size_divider).getLayoutParams();

            LinearLayout.LayoutParams radiusLayoutParams = (LinearLayout.LayoutParams) mLayoutRadius.getLayoutParams();
            LinearLayout.LayoutParams iconSizeLayoutParams = (LinearLayout.LayoutParams) mLayoutIconSize.getLayoutParams();

            View radiusPanelTitleLayout = mRootView.findViewById(R.id.radius_panel_title_layout);
            LinearLayout.LayoutParams radiusPanelTitleLayoutParams = (LinearLayout.LayoutParams) radiusPanelTitleLayout.getLayoutParams();

            LinearLayout.LayoutParams layoutDarkParams = (LinearLayout.LayoutParams) mLayoutDarkView.getLayoutParams();
            LinearLayout.LayoutParams artLayoutParams = (LinearLayout.LayoutParams) mArtLayout.getLayoutParams();
            LinearLayout.LayoutParams nameSpaceLayoutParams = (LinearLayout.LayoutParams) mNameSpace.getLayoutParams();
            View iconSizePanelTitleLayout = mRootView.findViewById(R.id.icon_size_panel_title_layout);
            LinearLayout.LayoutParams iconSizePanelTitleLayoutParams = (LinearLayout.LayoutParams) iconSizePanelTitleLayout.getLayoutParams();

            View colorSelectView = mRootView.findViewById(R.id.color_pop);
            View line = mRootView.findViewById(R.id.color_select_line);
            LinearLayout.LayoutParams colorSelectLayoutParams = (LinearLayout.LayoutParams) colorSelectView.getLayoutParams();

            LinearLayout.LayoutParams radiusSeekBarLayoutParams = (LinearLayout.LayoutParams) mRadiusSeekBar.getLayoutParams();
            LinearLayout.LayoutParams iconSizeBarParams = (LinearLayout.LayoutParams) mIconSizeBar.getLayoutParams();
            LinearLayout.LayoutParams colorView = (LinearLayout.LayoutParams) mColorSelectView.getLayoutParams();
            LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
            LinearLayout.LayoutParams customShapeLayoutParams = (LinearLayout.LayoutParams) mLayoutCustomShape.getLayoutParams();
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) mAppNameSectionBar.getLayoutParams();
            LinearLayout.LayoutParams fgLayoutParams = (LinearLayout.LayoutParams) mForegroundSeekBar.getLayoutParams();
            RecyclerView styleRecycler = (RecyclerView) mRootView.findViewById(R.id.color_select_view);

            View layoutDarkLinearLayout = mRootView.findViewById(R.id.dark_layout1);
            View artLayoutLinearLayout = mRootView.findViewById(R.id.art_layout1);
            View iconShapeLayout = mRootView.findViewById(R.id.layout_custom_shape_container);
            View iconShapeText = mRootView.findViewById(R.id.shape_label);
            View foregroundSizeLayout = mRootView.findViewById(R.id.foreground_size_panel_relat);
            View appNameLayout = mRootView.findViewById(R.id.name_size_panel_relat);
            View LocalSpecialLayout = mRootView.findViewById(R.id.is_show_local_special_lin);

            int layoutMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal);
            int dividerHorizontal = getResources().getDimensionPixelSize(R.dimen.ux_panel_divider_margin_horizontal);
            int layoutDividerPadding = getResources().getDimensionPixelSize(R.dimen.ux_panel_icon_style_margin_bottom);
            int marginTop = getResources().getDimensionPixelOffset(R.dimen.panel_margin_top);
            int radiusAndIconMarginTop = getResources().getDimensionPixelOffset(R.dimen.ux_linear_layout_margin_top);
            int margin = getResources().getDimensionPixelSize(R.dimen.ux_linear_layout_margin_horizontal);
            int radiusAndSizeSeekBarMarginTop = getResources().getDimensionPixelSize(R.dimen.ux_seekbar_layout_seekbars_margin_top);

            int styleLayoutMarginTop = getResources().getDimensionPixelSize(R.dimen.momo_color_view_margin_start);
            int styleLayoutMarginBottom = getResources().getDimensionPixelSize(R.dimen.momo_color_view_margin_end);
            int lineMarginBottom = getResources().getDimensionPixelSize(R.dimen.momo_color_line_margin_end);

            // Edit mode swaps in the edit-mode versions of seven of the dimensions; the three
            // color-picker dimensions keep their normal values.
            if (mIsFromWallpapersEdit) {
                layoutMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal_in_edit_mode);
                dividerHorizontal = getResources().getDimensionPixelSize(R.dimen.ux_panel_divider_margin_horizontal_in_edit_mode);
                layoutDividerPadding = getResources().getDimensionPixelSize(R.dimen.ux_panel_icon_style_margin_bottom_in_edit_mode);

                marginTop = getResources().getDimensionPixelOffset(R.dimen.panel_margin_top_in_edit_mode);
                radiusAndIconMarginTop = getResources().getDimensionPixelOffset(R.dimen.ux_linear_layout_margin_top_in_edit_mode);
                margin = getResources().getDimensionPixelSize(R.dimen.ux_linear_layout_margin_horizontal_in_edit_mode);
                radiusAndSizeSeekBarMarginTop = getResources().getDimensionPixelSize(R.dimen.ux_seekbar_layout_seekbars_margin_top_in_edit_mode);
            }
            artLayoutLinearLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            layoutDarkLinearLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            colorSelectView.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            styleRecycler.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            iconShapeLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            iconSizePanelTitleLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            radiusPanelTitleLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            foregroundSizeLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            appNameLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            iconShapeText.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);
            LocalSpecialLayout.setPadding(layoutMarginHorizontal, 0, layoutMarginHorizontal, 0);

            iconSizeBarParams.leftMargin = layoutMarginHorizontal;
            iconSizeBarParams.rightMargin = layoutMarginHorizontal;

            radiusSeekBarLayoutParams.leftMargin = layoutMarginHorizontal;
            radiusSeekBarLayoutParams.rightMargin = layoutMarginHorizontal;

            textLayoutParams.leftMargin = layoutMarginHorizontal;
            textLayoutParams.rightMargin = layoutMarginHorizontal;

            fgLayoutParams.leftMargin = layoutMarginHorizontal;
            fgLayoutParams.rightMargin = layoutMarginHorizontal;

            lineLayoutParams.leftMargin = layoutMarginHorizontal;
            lineLayoutParams.rightMargin = layoutMarginHorizontal;

            if (mIsFromWallpapersEdit) {
                panelLayoutParams.topMargin = marginTop;
                radiusLayoutParams.topMargin = radiusAndIconMarginTop;
                iconSizeLayoutParams.topMargin = radiusAndIconMarginTop;

                iconSizeBarParams.topMargin = radiusAndSizeSeekBarMarginTop;
                radiusSeekBarLayoutParams.topMargin = radiusAndSizeSeekBarMarginTop;
            }
            // Fading edges on the theme list are turned off in edit mode.
            mRecyclerTheme.setHorizontalFadingEdgeEnabled(!mIsFromWallpapersEdit);
            // The height change is posted because it reads the measured heights of the radius and
            // icon-size sections, which need a completed layout.
            post(() -> applyEditModeLayout(isFromWallpapersEdit));
        }
    }

    /**
     * In edit mode the scroll view is sized to hold just the icon-size and radius sections plus
     * 6dp and two top margins, and this view's own height changes by the same difference. Example:
     * sections of 120 and 130 px, 6dp as 18 px and a 24 px margin give 316; from a 400 px scroll
     * view the offset is -84. Otherwise the height is -1, which is MATCH_PARENT.
     */
    private void applyEditModeLayout(boolean isEdit) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        int scrollViewHeight = -1;
        if (isEdit) {
            int spacerHeight = mLayoutIconSize.getHeight() + mLayoutRadius.getHeight();
            spacerHeight += DensityUtil.dpToPx(6.0f, getContext().getResources());
            scrollViewHeight = spacerHeight + 2 * getResources().getDimensionPixelSize(R.dimen.ux_linear_layout_margin_top);
            int offset = scrollViewHeight - mScrollView.getHeight();
            getLayoutParams().height += offset;
        }
        lp.height = scrollViewHeight;
        mScrollView.requestLayout();
        requestLayout();
    }

    public void setIconConfigChangeListener(UxIconConfigChangeListener iconConfigChangeListener) {
        mIconConfigListener = iconConfigChangeListener;
    }

    /**
     * Controls whether updateFontSizeIndicator treats label updates as initial, meaning no label
     * animation is played.
     */
    public void setIsInitializing(boolean isInitializing) {
        mIsInitializing = isInitializing;
    }

    public void setThemeConfigChangedListener(UxThemeConfigChangedListener themeConfigChangedListener) {
        mThemeConfigChangedListener = themeConfigChangedListener;
    }

    public void setWallpaperChangeListener(IWallPaperChangeListener wallpaperChangeListener) {
        mWallpaperChangeListener = wallpaperChangeListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }


    /**
     * Shows the label for text-size progress 0 to 4 and keeps the old label in mPreTvFontSize so
     * that it can fade out; any other progress leaves the label text unchanged. During
     * initialization both labels show the new text and no animation starts. When mIsPlayTextAnim
     * is false, the new label simply replaces the old one.
     */
    @Override
    public void updateFontSizeIndicator(int progress) {
        mPreTvFontSize.setText(mTvFontSize.getText());
        switch (progress) {
            case 0:
                mTvFontSize.setText(R.string.ux_font_size_small);
                break;
            case 1:
                mTvFontSize.setText(R.string.font_size_default);
                break;
            case 2:
                mTvFontSize.setText(R.string.ux_font_size_middle);
                break;
            case 3:
                mTvFontSize.setText(R.string.font_size_big);
                break;
            case 4:
                mTvFontSize.setText(R.string.font_size_large);
                break;
            default:
        }
        if (mIsInitializing) {
            mPreTvFontSize.setText(mTvFontSize.getText());
        }
        if (mIsPlayTextAnim) {
            mTvFontSize.setVisibility(View.GONE);
            mPreTvFontSize.setVisibility(View.VISIBLE);
            mPreTvFontSize.setAlpha(OPAQUE_OPACITY);
            if (!mIsInitializing) {
                changeTextAnim();
            }
        } else {
            mPreTvFontSize.setVisibility(View.GONE);
            mTvFontSize.setVisibility(View.VISIBLE);
        }
        mAppNameSectionBar.setContentDescription(mTvFontSize.getText().toString());
    }

    /**
     * Plays the text animation for a font size change: the old indicator text
     * disappears, then the new one appears.
     */
    private void changeTextAnim() {
        // Each call cancels every earlier set before building a new one, then plays the old
        // label's disappear animator followed by the new label's appear animator. The set is kept
        // so it can be cancelled later, and it is not started while a theme change is in progress.
        AnimatorSet animatorSet = new AnimatorSet();
        for (AnimatorSet set : mTextAnimSet) {
            set.cancel();
        }

        ValueAnimator textAddAnim = textAppearAnimator(mTvFontSize);
        ValueAnimator textDelAnim = textDisappearAnimator(mPreTvFontSize);

        animatorSet.playSequentially(textDelAnim, textAddAnim);
        mTextAnimSet.add(animatorSet);

        if (!mIsThemeChange) {
            animatorSet.start();
        }
    }

    /**
     * Cancels every fade-in animator recorded so far, so that only the newly selected shape fades
     * in.
     */
    private void cancelRunningAnim(){
        for (ValueAnimator animator : mShapeFadeInAnimSet) {
            animator.cancel();
        }
    }

    /**
     * Moves the selected state to the shape that matches mIconConfig's shape index 0 to 4, the
     * same mapping updateIconShape writes. The old shape is deselected and faded out after earlier
     * disappear animations are cancelled, and the new one is selected and faded in. An unknown
     * index keeps the previous view, which is then selected again.
     */
    @Override
    public void updateCurrentSelectedView() {
        ValueAnimator fadeInAnim = null;
        if (mCurrentSelectShape != null) {
            mCurrentSelectShape.setSelected(false);
            ValueAnimator fadeOutAnim = null;
            if (mCurrentSelectShape instanceof UxSquareShapeView) {
                fadeOutAnim = ((UxSquareShapeView) mCurrentSelectShape).getFadeOutAnim();
            } else if (mCurrentSelectShape instanceof UxShapeView) {
                fadeOutAnim = ((UxShapeView) mCurrentSelectShape).getFadeOutAnim();
            }
            cancelRunningDisappearAnim();
            if (fadeOutAnim != null) {
                fadeOutAnim.start();
                mShapeFadeOutAnimSet.add(fadeOutAnim);
            }
        }
        switch (mIconConfig.getIconShape()) {
            case 0:
                mCurrentSelectShape = mCustomSquareShape;
                // The square is invalidated so that it redraws with the mask the radius code set
                // last.
                mCurrentSelectShape.invalidate();
                break;
            case 1:
                mCurrentSelectShape = mCustomOctagonShape;
                break;
            case 2:
                mCurrentSelectShape = mCustomLeafShape;
                break;
            case 3:
                mCurrentSelectShape = mCustomStickerShape;
                break;
            case 4:
                mCurrentSelectShape = mCustomPeculiarShape;
                break;
            default:
        }
        if (mCurrentSelectShape != null) {
            mCurrentSelectShape.setSelected(true);
            if (mCurrentSelectShape instanceof UxSquareShapeView) {
                fadeInAnim = ((UxSquareShapeView) mCurrentSelectShape).getFadeInAnim();
            } else if (mCurrentSelectShape instanceof UxShapeView) {
                fadeInAnim = ((UxShapeView) mCurrentSelectShape).getFadeInAnim();
            }

            if (fadeInAnim != null) {
                cancelRunningAnim();
                fadeInAnim.start();
            }
            mShapeFadeInAnimSet.add(fadeInAnim);
        }
    }


    /**
     * Reapplies colors to labels, dividers, seek bars, switches and shape views from resources and
     * the primary theme color, and refreshes the more-entry icon. If themeStyle differs from the
     * config's theme, mIconConfig is switched to that style. Views and callbacks are refreshed
     * only when the resolved position actually changes.
     */
    public void updateOpreationView(Integer themeStyle) {
        Context context = getContext();
        Resources resources = context.getResources();
        mTitle.setTextColor(resources.getColor(com.support.appcompat.R.color.coui_color_label_primary));
        mTvIconSizeLabel.setTextColor(resources.getColor(R.color.ux_txt_black));
        mTvRadiusSizeLabel.setTextColor(resources.getColor(R.color.ux_txt_black));
        mMonoTitle.setTextColor(resources.getColor(R.color.ux_txt_black));
        mDarkText.setTextColor(resources.getColor(R.color.ux_txt_black));
        mTvARTLabel.setTextColor(resources.getColor(R.color.ux_txt_black));
        mTvShapeLabel.setTextColor(resources.getColor(R.color.ux_txt_black));
        mTvAppNameSizeLabel.setTextColor(resources.getColor(R.color.ux_txt_black));
        mTvARTDesLabel.setTextColor(resources.getColor(R.color.ux_text_black_alpha_55));
        mTvFontSize.setTextColor(resources.getColor(R.color.ux_text_black_alpha_55));
        mTvRadius.setTextColor(resources.getColor(R.color.ux_text_black_alpha_55));
        selectStyle.setTextColor(resources.getColor(R.color.ux_text_black_alpha_55));
        mTvIconSize.setTextColor(resources.getColor(R.color.ux_text_black_alpha_55));

        mPreferenceImageView.setImageResource(R.drawable.coui_pop_up_next);


        View line1 = mRootView.findViewById(R.id.scroll_view_divider_line);
        View line3 = mRootView.findViewById(R.id.icon_size_divider);
        View line8 = mRootView.findViewById(R.id.dark_line);
        line1.setBackgroundColor(resources.getColor(R.color.ux_oplus_preference_divider));
        line3.setBackgroundColor(resources.getColor(R.color.ux_oplus_preference_divider));
        line8.setBackgroundColor(resources.getColor(R.color.ux_oplus_preference_divider));

        mIconSizeBar.setSeekBarBackgroundColor(ColorStateList.valueOf(resources.getColor(com.support.appcompat.R.color.coui_color_container12)));
        mRadiusSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(resources.getColor(com.support.appcompat.R.color.coui_color_container12)));
        mForegroundSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(resources.getColor(com.support.appcompat.R.color.coui_color_container12)));
        mAppNameSectionBar.setSeekBarBackgroundColor(ColorStateList.valueOf(resources.getColor(com.support.appcompat.R.color.coui_color_container12)));
        // Alpha-reduced primary color for disabled bars and guides; for example, full alpha 255
        // times 0.3 gives 76.
        int themeColor = OplusContextUtil.getAttrColor(context, com.support.appcompat.R.attr.couiColorPrimary);
        int alphaColor = getSpecifiedTransparencyColor(themeColor, 0.3f);
        int[] colors = {
                alphaColor, themeColor
        };
        // Disabled state uses the translucent primary color, all other states the primary color
        int[][] states = {
                {
                        -android.R.attr.state_enabled
                }, {

        }
        };
        // A ColorStateList uses the first row whose states match, so the empty row applies only
        // when the view is enabled.
        ColorStateList scrollBarColor = new ColorStateList(states, colors);
        mIconSizeBar.setProgressColor(scrollBarColor);
        mRadiusSeekBar.setProgressColor(scrollBarColor);

        mForegroundSeekBar.setProgressColor(scrollBarColor);
        mAppNameSectionBar.setProgressColor(scrollBarColor);


        mBgReset.setTextColor(scrollBarColor);
        mRadiusReset.setTextColor(scrollBarColor);
        mFgReset.setTextColor(scrollBarColor);

        RelativeLayout.LayoutParams darkSwitchParams = (RelativeLayout.LayoutParams) mDarkSwitch.getLayoutParams();
        darkSwitchParams.width = getResources().getDimensionPixelSize(R.dimen.coui_switch_width);
        darkSwitchParams.height = getResources().getDimensionPixelSize(R.dimen.coui_switch_height);
        mDarkSwitch.setLayoutParams(darkSwitchParams);

        RelativeLayout.LayoutParams artSwitchParams = (RelativeLayout.LayoutParams) mArtSwitch.getLayoutParams();
        artSwitchParams.width = getResources().getDimensionPixelSize(R.dimen.coui_switch_width);
        artSwitchParams.height = getResources().getDimensionPixelSize(R.dimen.coui_switch_height);
        mArtSwitch.setLayoutParams(artSwitchParams);

        mDarkSwitch.setBarCheckedColor(themeColor);
        mArtSwitch.setBarCheckedColor(themeColor);
        if (mIsFromWallpapersEdit) {
            mDarkSwitch.setBarUnCheckedColor(resources.getColor(R.color.dark_switch_color));
            mArtSwitch.setBarUnCheckedColor(resources.getColor(R.color.dark_switch_color));
        } else {
            mDarkSwitch.setBarUnCheckedColor(resources.getColor(com.support.appcompat.R.color.switch_unchecked_bar_color));
            mArtSwitch.setBarUnCheckedColor(resources.getColor(com.support.appcompat.R.color.switch_unchecked_bar_color));
        }

        mDarkSwitch.refreshDrawableState();
        mArtSwitch.refreshDrawableState();
        mDarkSwitch.invalidate();
        mArtSwitch.invalidate();


        int normalColor = resources.getColor(R.color.ux_oplus_custom_shape_normal, context.getTheme());
        mCustomSquareShape.setForegroundTint(normalColor);
        mCustomOctagonShape.setForegroundTint(normalColor);
        mCustomLeafShape.setForegroundTint(normalColor);
        mCustomStickerShape.setForegroundTint(normalColor);
        mCustomPeculiarShape.setForegroundTint(normalColor);

        // Unselected shapes get the focus color with its alpha byte cleared by the 0x00ffffff
        // mask, which makes it fully transparent; the selected shape gets the full color below.
        int focusColor = COUIContextUtil.b(getContext(), com.support.appcompat.R.attr.couiColorPrimary, 0);
        mCustomSquareShape.setFocusTint(focusColor & 0x00ffffff);
        mCustomOctagonShape.setFocusTint(focusColor & 0x00ffffff);
        mCustomLeafShape.setFocusTint(focusColor & 0x00ffffff);
        mCustomStickerShape.setFocusTint(focusColor & 0x00ffffff);
        mCustomPeculiarShape.setFocusTint(focusColor & 0x00ffffff);

        if (mCurrentSelectShape instanceof UxShapeView) {
            ((UxShapeView) mCurrentSelectShape).setFocusTint(focusColor);
        }
        if (mCurrentSelectShape instanceof UxSquareShapeView) {
            ((UxSquareShapeView) mCurrentSelectShape).setFocusTint(focusColor);
        }

        // The more entry's drawable is rebuilt at its current position so that it uses the current
        // resources.
        int pos = mThemeKeys.indexOf("more_icon_themes");
        if (pos >= 0) {
            mThemeDrawable.set(pos,
                    UxIconLoaderUtil.getMaskThemeDrawable(resources,
                            context.getDrawable(R.drawable.ux_more_theme),
                            30,
                            150));
        }

        if (mIconConfig == null) {
            return;
        }
        int newPos = mCurrentThemePos;
        if ((themeStyle != null) && (mIconConfig.getTheme() != themeStyle)) {
            // Style codes 1, 2, 3, 4, 6 and 7 each map to a resolver position and config and turn
            // on icon-theme support; any other code, including 5, changes nothing.
            switch (themeStyle) {
                case 1:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getMaterialThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getMaterialThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                case 2:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                case 3:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                case 4:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getPebbleThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getPebbleThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                case 6:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getDaylightThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getDaylightThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                case 7:
                    newPos = UxIconConfigResolver.getInstance(getContext()).getNightShadowThemeConfigPos();
                    mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getNightShadowThemeConfig());
                    mIsSupportUxIcon = true;
                    break;
                default:
                    break;
            }
        }

        String iconThemePackName = null;
        // When no style is given, an icon pack theme stores its key so it can be found again after
        // loadIconPackTheme, and a non-pack position equal to the common-style count becomes -1.
        if (themeStyle == null) {
            if (mIconConfig.getTheme() == 5) {
                iconThemePackName = mThemeKeys.get(newPos);
            } else if (UxIconConfigResolver.getInstance(getContext())
                    .getCommonStyleCount() == newPos) {
                newPos = -1;
            }
        }
        loadIconPackTheme();
        // The stored pack is looked up by name in the key list as it stands after that call. If
        // the name is absent, the config falls back to the rectangle style with no pack.
        if (iconThemePackName != null) {
            if (mThemeKeys.contains(iconThemePackName)) {
                newPos = mThemeKeys.indexOf(iconThemePackName);
            } else {
                newPos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfig());
                mIconPack = null;
            }
        }
        // A -1 position with no style given selects the last key.
        if ((newPos == -1) && (themeStyle == null)) {
            newPos = mThemeKeys.size() - 1;
        }
        int index = (newPos < 0 || newPos >= commonThemeCount)
                ? newPos : mThemeStyleListPositionArray.indexOf(newPos);

        // Only a changed position reloads stored settings, updates the views, notifies the
        // listener and scrolls the list; the adapter's selection is set in every case.
        if (mCurrentThemePos != newPos) {
            mCurrentThemePos = newPos;
            updateConfigFromPreference();
            updateView();
            mIconConfigListener.onSystemThemeChange(mIconConfig,mIconPack );
            mRecyclerTheme.scrollToPosition(index);
        }
        mAdapter.setThemePos(index);
    }

    /**
     * Syncs every bar with mIconConfig. The radius bar gets one step for each entry in
     * mIconRadiusSet and is set to the step nearest the stored radius. On the first load, a stored
     * radius that does not exactly match a step is replaced with the step value and reported, and
     * the radius listener is registered.
     */
    public void updateSeekBar() {
        mRadiusSeekBar.setMax(mIconRadiusSet.size() - 1);
        setRadiusSeekBarProgress(computeRadiusSeekBarProgress(mIconConfig.getIconRadius()));
        if (mLoadFirstly) {
            if (getRadiusSeekBarValue(getRadiusSeekBarProgress()) != mIconConfig.getIconRadius()) {
                mIconConfig.setIconRadius(getRadiusSeekBarValue(getRadiusSeekBarProgress()));
                mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
            }



            mRadiusSeekBar.setOnSeekBarChangeListener(this);
        }

        // A disabled radius bar treats step 0 as the default for the guide, whatever
        // mDefaultRadiusProgress holds.
        int defaultRadiusProgress = mRadiusSeekBar.isEnabled() ?
                mDefaultRadiusProgress : 0;
        mRadiusInDefault = (getRadiusSeekBarProgress() == defaultRadiusProgress);
        updateTextViewGuide(mTvRadius, mRadiusReset, mRadiusInDefault);

        // The mask and the foreground bar are refreshed on the first load and for the custom and
        // rectangle styles, using the same radius bit test as onProgressChanged.
        if (mLoadFirstly ||
                mIconConfig.getTheme() == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfig()
                || mIconConfig.getTheme() == UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfig()) {
            int corner = mIconConfig.getIconRadius();
            if ((corner & 0xf00) == 256) {
                mCustomSquareShape.setMask(UxShapePathLoader.getDefaultMaskPath(getContext().getResources()));
            } else {
                corner = corner & 0x000000ff;
                if (corner >= 75) {
                    Path squarePath = new Path(RoundRectPathProvider.getInstance()
                            .getRoundRectPath(0,
                                    0,
                                    150.0f,
                                    150.0f,
                                    75.0f));
                    mCustomSquareShape.setMask(squarePath);
                } else {
                    mCustomSquareShape.setMask(UxShapePathLoader.getMaskPath(getContext().getResources(), corner));
                }
            }
            initSeekBar(mForegroundSizeStart, mForegroundSizeEnd, mIconConfig.getForegroundSize(), mForegroundSeekBar);
            mFgInDefault = (mForegroundSeekBar.getProgress() == mDefaultFgProgress);
            updateTextViewGuide(mTvFgSize, mFgReset, mFgInDefault);
        }

        // Without icon-theme support the icon-size bar shows the themed icon size instead of the
        // config's.
        if (!mIsSupportUxIcon) {
            initSeekBar(mIconSizeStart, mIconSizeEnd, mThemedIconSize, mIconSizeBar);
        } else {
            initSeekBar(mIconSizeStart, mIconSizeEnd, mIconConfig.getIconSize(), mIconSizeBar);
        }

        // Icon size counts as default when it is within one progress step, since both values come
        // from truncating int casts; for example, a default of 62 with the bar at 61 still counts.
        mIconSizeInDefault = (Math.abs(mIconSizeBar.getProgress() - mDefaultIconSizeProgress) <= 1);
        updateTextViewGuide(mTvIconSize, mBgReset, mIconSizeInDefault);

        mAppNameSectionBar.setProgress(mFontSize);
        // Clearing mIsPlayTextAnim makes this sync show the label without the change animation.
        mIsPlayTextAnim = false;
        updateFontSizeIndicator(mFontSize);

        mLocalSpecialSwitch.d(mIconConfig.isLocalSpecial(), false);
    }

    /**
     * Refreshes shape selection, visibility and bars for the current state; on the first load it
     * also sets the square mask and wires listeners through setViewListener. The art switch state
     * is synced outside the custom style, and the dark-mode switch state only for the rectangle
     * style.
     */
    @Override
    public void updateView() {
        if (mLoadFirstly) {
            // The key used is the one at the list index where 5 appears in
            // mThemeStyleListPositionArray; getRadiusSize reads the stored radius for that key.
            int uxCorner = UxPreferenceSingleton.getInstance(getContext())
                    .getRadiusSize(mThemeKeys.get(mThemeStyleListPositionArray.indexOf(5)));
            if ((uxCorner & 0xf00) == 256) {
                mCustomSquareShape.setMask(UxShapePathLoader.getDefaultMaskPath(getContext().getResources()));
            } else {
                uxCorner = uxCorner & 0x000000ff;
                if (uxCorner >= 75) {
                    Path squarePath = new Path(RoundRectPathProvider.getInstance().getRoundRectPath(0, 0,
                            150.0f,
                            150.0f,
                            75.0f));
                    mCustomSquareShape.setMask(squarePath);
                } else {
                    mCustomSquareShape.setMask(UxShapePathLoader.getMaskPath(getContext().getResources(), uxCorner));
                }
            }
            setViewListener();
        }
        updateCurrentSelectedView();
        updateViewVisible();
        updateSeekBar();
        if (mCurrentThemePos != UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos()) {
            mArtSwitch.d(mIconConfig.getArtPlusOn() == 1, false);
        }
        if (mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos()){
            mDarkSwitch.d(mIconConfig.getDarkModeIcon() == 1, false);
        }
        if (mLoadFirstly) {
            mLoadFirstly = false;
        }
    }

    /**
     * Shows or hides panel sections according to the selected position. The local special row
     * shows only at position 0 when the feature is present. In the common-style range, the custom
     * style shows the monochrome section and hides the dark and art rows, the rectangle style
     * shows the dark row, and the material and pebble styles disable the radius bar. Custom and
     * rectangle enable the radius bar only for shape 0 and show the shape picker only when the
     * stored flag is true.
     */
    public void updateViewVisible() {
        mLocalSpecialView.setVisibility((mCurrentThemePos == 0 && IconResLoader.hasIDSpecialSupportFeature(getContext()))?VISIBLE:GONE);
        if (mCurrentThemePos >= 0 && mCurrentThemePos < commonThemeCount) {
            if (mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos()) {
                mLayoutDarkView.setVisibility(GONE);
                mArtLayout.setVisibility(GONE);
                mLayoutMonochromeShape.setVisibility(VISIBLE);
                if (mIconConfig.getIconShape() == 0) {
                    mRadiusSeekBar.setEnabled(true);
                    mRadiusReset.setEnabled(true);
                } else {
                    mRadiusSeekBar.setEnabled(false);
                    mRadiusReset.setEnabled(false);
                }
                if (Boolean.TRUE.equals(UxPreferenceSingleton.getInstance(getContext()).getIsShowIconShapeLayout())) {
                    mLayoutCustomShape.setVisibility(VISIBLE);
                } else {
                    mLayoutCustomShape.setVisibility(GONE);
                }
                mLayoutForegroundSize.setVisibility(GONE);
            } else {
                mLayoutCustomShape.setVisibility(GONE);
                mLayoutMonochromeShape.setVisibility(GONE);
                mLayoutForegroundSize.setVisibility(GONE);
                mLayoutDarkView.setVisibility(GONE);
                if (mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos()) {
                    mLayoutDarkView.setVisibility(VISIBLE);
                    if (mIconConfig.getIconShape() == 0) {
                        mRadiusSeekBar.setEnabled(true);
                        mRadiusReset.setEnabled(true);
                    } else {
                        mRadiusSeekBar.setEnabled(false);
                        mRadiusReset.setEnabled(false);
                    }
                }else if(mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getMaterialThemeConfigPos()
                        || mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getPebbleThemeConfigPos())
                {
                    mRadiusSeekBar.setEnabled(false);
                    mRadiusReset.setEnabled(false);
                }else {
                    mRadiusSeekBar.setEnabled(true);
                    mRadiusReset.setEnabled(true);
                }
                mArtLayout.setVisibility(VISIBLE);
                mArtSwitch.setEnabled(true);
                mArtLayout.setClickable(true);
                if ((mCurrentThemePos == UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos()) && Boolean.TRUE.equals(UxPreferenceSingleton.getInstance(getContext()).getIsShowIconShapeLayout())) {
                    mLayoutCustomShape.setVisibility(VISIBLE);
                } else {
                    mLayoutCustomShape.setVisibility(GONE);
                }
            }
        } else if (mCurrentThemePos >= commonThemeCount) {
            mArtLayout.setVisibility(GONE);
            mLayoutCustomShape.setVisibility(GONE);
            mLayoutMonochromeShape.setVisibility(GONE);
            mLayoutForegroundSize.setVisibility(GONE);
            mLayoutDarkView.setVisibility(GONE);
            mRadiusSeekBar.setEnabled(false);
            mRadiusReset.setEnabled(false);
        }
    }

    /**
     * Writes shape index 0 to 4 for the tapped shape view, the reverse of the mapping in
     * updateCurrentSelectedView; any other view leaves the shape unchanged.
     */
    @Override
    public void updateIconShape(View currentView) {
        if (currentView == mCustomSquareShape) {
            mIconConfig.setIconShape(0);
        }
        if (currentView == mCustomOctagonShape) {
            mIconConfig.setIconShape(1);
        }
        if (currentView == mCustomLeafShape) {
            mIconConfig.setIconShape(2);
        }
        if (currentView == mCustomStickerShape) {
            mIconConfig.setIconShape(3);
        }
        if (currentView == mCustomPeculiarShape) {
            mIconConfig.setIconShape(4);
        }
    }

    /**
     * Without icon-theme support, the art, foreground-size and local special rows are hidden
     * through the base helper.
     */
    private void disableEvents() {
        if (!mIsSupportUxIcon) {
            hideViewForThirdTheme(mArtLayout);
            hideViewForThirdTheme(mLayoutForegroundSize);
            hideViewForThirdTheme(mLocalSpecialView);
        }
    }

    private void hideShapeViews() {
        hideViewForThirdTheme(mLayoutCustomShape);
    }

    private void disableShapeViews() {
        disableViewEvent(mCustomSquareShape);
        disableViewEvent(mCustomOctagonShape);
        disableViewEvent(mCustomLeafShape);
        disableViewEvent(mCustomStickerShape);
        disableViewEvent(mCustomPeculiarShape);
        disableViewEvent(mLocalSpecialView);
    }


    /**
     * Scales only the alpha channel by the factor and keeps red, green and blue. Example: alpha
     * 255 with factor 0.3 gives 76.5, truncated to 76; alpha 128 gives 38.
     */
    private int getSpecifiedTransparencyColor(int baseColor, float factor) {
        int alpha = (int) (((Color.alpha(baseColor)) / 255f) * factor * 255);
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Appends the more entry to the name, drawable and key lists together so that all three stay
     * index-aligned, and removeUxMoreIcon removes it from the same index in each. Because it is
     * appended last, it is the final entry that setIconConfig selects by item count.
     */
    private void addUxMoreIcon() {
        if (isIntentExist) {
            mThemeNames.add(getContext().getString(R.string.ux_icon_more));
            Context context = getContext();
            Resources resources = getResources();
            mThemeDrawable.add(
                    UxIconLoaderUtil.getMaskThemeDrawable(resources,
                            context.getDrawable(R.drawable.ux_more_theme),
                            30,
                            150));


            mThemeKeys.add("more_icon_themes");
        }
    }

    private void removeUxMoreIcon() {
        if (mThemeKeys.contains("more_icon_themes")) {
            int pos = mThemeKeys.indexOf("more_icon_themes");
            mThemeNames.remove(pos);
            mThemeDrawable.remove(pos);
            mThemeKeys.remove(pos);
        }
    }

    /**
     * Sets mMaxThemeRange, the default icon-size progress and, when the feature applies, the
     * default radius step.
     */
    private void initDefaultValues() {
        if (mIsFromWallpapersEdit) {
            if (!mIsSupportUxIcon) {
                mMaxThemeRange = 4;
            } else if (UxScreenUtil.isPadDevices()) {
                mMaxThemeRange = 4;
            } else if (UxScreenUtil.isFoldDevicesExcludeDragon()) {
                mMaxThemeRange = 4;
            } else {
                mMaxThemeRange = 4;
            }
        } else {
            if (!mIsSupportUxIcon) {
                mMaxThemeRange = 4;
            } else if (UxScreenUtil.isPadDevices() && UxScreenUtil.isLandscape(getContext())) {
                mMaxThemeRange = 5;
            } else if (UxScreenUtil.isPadDevices()) {
                mMaxThemeRange = 4;
            } else if (UxScreenUtil.isFoldDevicesExcludeDragon()) {
                mMaxThemeRange = 4;
            } else {
                mMaxThemeRange = 4;
            }
        }
        // The default icon-size progress is the default size's position in the min..max range as a
        // truncated percentage; for example, min 100, max 200 and default 162 give 62.
        mDefaultIconSizeProgress = (int) (((UxScreenUtil.sDefaultIconSizeInCurrentStyle.getValue() - UxScreenUtil.sMinIconSizeInCurrentStyle.getValue() * 1.0f) /
                (UxScreenUtil.sMaxIconSizeInCurrentStyle.getValue() - UxScreenUtil.sMinIconSizeInCurrentStyle.getValue())) * 100);
        // With the device feature supported and its setting enabled, the default radius step
        // becomes the third entry; otherwise the earlier value stays.
        if (DeviceFeatureUtil.isFeatureSupported() && SettingsStateUtil.isEnabled(getContext())) {
            mDefaultRadiusProgress = 2;
        }
    }

    /**
     * Spaces theme items so that mMaxThemeRange of them fill the panel width. Inner items get
     * equal left and right gaps, while the first and last items get a fixed edge offset on their
     * outer side, mirrored in right-to-left layouts.
     */
    public class ThemeItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int index = parent.getChildAdapterPosition(view);
            // A view without an adapter position gets no offsets.
            if (index < 0) {
                return;
            }
            int itemWidth = view.getLayoutParams().width;
            int itemIconSize = getResources().getDimensionPixelSize(R.dimen.theme_bg_size);
            int recyclerViewWidth = parent.getMeasuredWidth();
            int panelMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal) - DensityUtil.dpToPx(2.0f, getResources());
            int usableAreaWidth = recyclerViewWidth - 2 * (mIsFromWallpapersEdit ? getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal_in_edit_mode) - DensityUtil.dpToPx(2.0f, getResources()) : panelMarginHorizontal);
            int total = Math.min(mThemeDrawable.size(), mThemeNames.size());
            int remain = Math.min(total, mMaxThemeRange);
            // Example in normal mode: width 1000, margin minus 2dp equal to 40, item width 200 and
            // icon 160 give an offset of 40 - 20 = 20. With 6 items and a range of 4, avg = (1000
            // - 20 - 200 * 4.5) / 4 / 2 = 10, so each item gets 10 on each side.
            int offset = (recyclerViewWidth - usableAreaWidth) / 2 - (itemWidth - itemIconSize) / 2;
            // Edit mode reserves 1.4 item widths of slack instead of 0.5, and when every item
            // fits, the space is shared among one fewer gap.
            int avg = (recyclerViewWidth - offset - (int) ((itemWidth * (remain + (mIsFromWallpapersEdit ? 1.4 : 0.5)))))
                    / ((total > remain) ? remain : remain - 1) / 2;
            // Negative gaps are clamped to zero.
            outRect.left = outRect.right = Math.max(0, avg);
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                if (index == 0) {
                    outRect.right = offset;
                } else if (index == total - 1) {
                    outRect.left = offset;
                }
            } else {
                if (index == 0) {
                    outRect.left = offset;
                } else if (index == total - 1) {
                    outRect.right = offset;
                }
            }
        }
    }

    public UxInteractView(Context context) {
        this(context, null);
    }

    public UxInteractView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxInteractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        COUIThemeOverlay.d().a(context);
        // Defaults and seek bar ranges are computed during construction, so they exist before
        // setIconConfig runs.
        initDefaultValues();
        initSeekBarValues();
    }

}
