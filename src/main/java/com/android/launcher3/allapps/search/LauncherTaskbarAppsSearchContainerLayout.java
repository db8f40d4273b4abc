/*
 * Hosts the all-apps search bar for a launcher or taskbar context. On inflation it expands the
 * search bar from a view stub, then hands the bar's edit text and a new search algorithm to
 * OplusAllAppsSearchBarController once the apps container is known. Results come back through
 * SearchCallback and are pushed into the apps container, and app store updates re-run the current
 * search while the view is attached. Printable keys pressed while the field is unfocused are
 * buffered and move focus to the field. Spring animations hide or restore the bar and the color
 * filter row when icon selection mode changes.
 */
package com.android.launcher3.allapps.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.UxConfigUtils;
import com.android.launcher.Launcher;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Insettable;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.allapps.OplusSearchUiManager;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.search.SearchAlgorithm;
import com.android.launcher3.search.SearchCallback;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContext;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.HighlightStrokeSearchBgView;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.searchview.COUISearchBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The type parameter lets mActivityContext be used both as a Context and as an ActivityContext.
 * The class acts as search UI manager, as search callback and as app store listener at once, so a
 * single instance ties together the bar's views, the controller and the apps container.
 */
public class LauncherTaskbarAppsSearchContainerLayout<T extends Context & ActivityContext>
        extends FrameLayout implements OplusSearchUiManager, SearchCallback<BaseAllAppsAdapter.AdapterItem>, AllAppsStore.OnUpdateListener, Insettable {
    protected static final String TAG = "ActivityAppsSearchContainerLayout";
    /**
     * Shared empty list passed to setSearchResults when results are cleared, so that clearing
     * never allocates a new list.
     */
    private static final ArrayList<BaseAllAppsAdapter.AdapterItem> EMPTY_ALL_APPS_LIST = new ArrayList<>();
    protected final T mActivityContext;
    protected ResizeSpringAnimationSet mColorFilterCollapseAnimationSet;
    protected OplusColorFilterContainerView mColorFilterContainerView;
    protected ResizeSpringAnimationSet mColorFilterExpandAnimationSet;
    protected ResizeSpringAnimationSet mColorFilterReverseAnimationSet;
    /**
     * Color-filter layout state (widths, margins, running flags, the init flag) that this class
     * declares but only reads or writes elsewhere, apart from the margin set in the constructor
     * and the width set in setSearchViewWidth.
     */
    protected float mCurColorFilterTotalWidth;
    protected int mCurSearchBoxWidth;
    protected float mCurColorFilterMarginHorizontal;
    protected int mSearchBoxExpandedWidthInColorMode;
    protected int mSearchBoxCollapsedWidthInColorMode;
    /**
     * Starts at -1 in the constructor, not at the default 0.
     */
    protected int mSearchBoxOrginalWidthInColorMode;
    protected boolean mIsColorFilterExpandAnimRunning;
    protected boolean mIsColorFilterCollapseAnimRunning;
    protected boolean mHasInitColorFilter;
    /**
     * Query captured by resetSearch just before the controller resets, so that getPreQuery can
     * still report what was searched.
     */
    private String mPreQuery;
    /**
     * Holds characters typed while the search field has no focus. preDispatchKeyEvent fills it,
     * and clearSearchResult empties it and puts the cursor back at 0.
     */
    private final SpannableStringBuilder mSearchQueryBuilder;
    /**
     * Configuration seen last, used to diff against in onConfigurationChanged. It is first set in
     * onFinishInflate, so configuration changes are expected only after inflation.
     */
    private Configuration mOldConfig;
    private final OplusAllAppsSearchBarController mSearchBarController;
    /**
     * Translation Y the view had when constructed, before any layout. setInsets uses it as a lower
     * bound for the top margin.
     */
    private final float mFixedTranslationY;
    /**
     * Offset between the fixed translation and the top padding, subtracted from the top inset in
     * setInsets.
     */
    private final float mMarginTopAdjusting;
    protected ActivityAllAppsContainerView<?> mAppsView;
    protected HighlightStrokeSearchBgView mSearchBgViewAnimate;
    protected View mSearchParentAnimate;
    protected COUISearchBar mSearchViewAnimate;
    /**
     * Passed unchanged to every setSearchResults call, whether results are shown or cleared.
     */
    protected TranslateInsetsAnimationCallback mInsetsCallback;
    /**
     * When true, clearSearchResult defers the clear into mImeAnimationPendingRunnable instead of
     * applying it at once. onSearchResult resets it to false.
     */
    protected boolean mIsSearchViewInInsetsAnimating;
    protected float mSearchBoxWidthProgress;
    protected FloatValueHolder mSearchBoxWidthValueHolder;
    private View mSearchLine;
    protected COUISpringAnimation mSearchBoxWidthExpandAnimation;
    protected COUISpringAnimation mSearchBoxAlphaExpandAnimation;
    protected COUISpringAnimation mSearchBoxBlurBgExpandAnimation;
    protected COUISpringAnimation mSearchBoxWidthCollapseAnimation;
    protected COUISpringAnimation mSearchBoxAlphaCollapseAnimation;
    protected COUISpringAnimation mSearchBoxBlurBgCollapseAnimation;
    /**
     * Animations started by the latest updateNeedShowIconSelected run. clearDrawerSelectAnimations
     * empties the list before the next run fills it again.
     */
    private ArrayList<COUISpringAnimation> mAnimations;
    /**
     * Set from inflateSearchViewAnimate in onFinishInflate and updateQueryUi. Most methods that
     * touch the bar or controller check it first.
     */
    private boolean mHasInflateSearchView;
    protected boolean mHasEnableBlur;
    /**
     * Current blur radius written by mRenderProperty. It is the value a spring reads back as its
     * position.
     */
    private float mBlur;
    /**
     * Animatable property that stores the radius in mBlur and sets a render-effect blur with the
     * same X and Y radius on the target view. At zero or below it clears the effect.
     */
    private FloatPropertyCompat<View> mRenderProperty;
    /**
     * Blur progress last given to the search background view by mSearchBgBlurProperty.
     */
    float mSearchBgViewBlur;
    protected FloatPropertyCompat<View> mSearchBgBlurProperty;
    protected FloatPropertyCompat<View> mColorFilterAlphaProperty;
    protected FloatPropertyCompat<View> mColorFilterBlurProperty;
    protected FloatPropertyCompat<View> mColorFilterBgBlurProperty;
    /**
     * Clear of the search results saved by clearSearchResult while the insets animation runs.
     */
    protected Runnable mImeAnimationPendingRunnable;
    /**
     * One-shot task run and then nulled in the search bar's onAnimationEnd. onEnterSearchMode
     * stores a focus request here if the bar is mid-animation.
     */
    protected Runnable mSearchBarAnimationPendingRunnable;
    /**
     * True between the bar's onAnimationStart and onAnimationEnd. While it is true, touches on the
     * functional button are consumed.
     */
    protected boolean mIsSearchBarChangeAnimating;
    protected EditText mSearchView;
    protected int mSearchBgViewVerticalMargin;

    public LauncherTaskbarAppsSearchContainerLayout(Context context) {
        this(context, null);
    }

    public LauncherTaskbarAppsSearchContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherTaskbarAppsSearchContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mIsSearchViewInInsetsAnimating = false;
        this.mSearchBoxOrginalWidthInColorMode = -1;
        this.mIsColorFilterExpandAnimRunning = false;
        this.mIsColorFilterCollapseAnimRunning = false;
        this.mHasInitColorFilter = false;
        this.mPreQuery = null;
        this.mAnimations = new ArrayList<>();
        this.mHasEnableBlur = false;
        this.mBlur = 0.0f;
        // Blur for the whole search bar. It is used only when dynamic blur is available, to
        // animate the radius up to or down from 50 in updateNeedShowIconSelected.
        this.mRenderProperty = new FloatPropertyCompat<View>("render") {
            @Override
            public float getValue(View view) {
                return LauncherTaskbarAppsSearchContainerLayout.this.mBlur;
            }

            @Override
            public void setValue(View view, float blur) {
                LauncherTaskbarAppsSearchContainerLayout.this.mBlur = blur;
                if (view != null) {
                    // A positive radius applies a blur with DECAL tiling, and zero removes the
                    // effect so no blur pass stays on the view.
                    view.setRenderEffect(blur > 0.0f ? RenderEffect.createBlurEffect(LauncherTaskbarAppsSearchContainerLayout.this.mBlur, LauncherTaskbarAppsSearchContainerLayout.this.mBlur, Shader.TileMode.DECAL) : null);
                }
            }
        };
        this.mSearchBgViewBlur = 0.0f;
        // Blur progress of the search background. Its reads and writes go through
        // mSearchBgViewBlur, so a spring sees its own last value even when no view is given.
        this.mSearchBgBlurProperty = new FloatPropertyCompat<View>("searchEditViewBlur") {
            @Override
            public float getValue(View view) {
                return LauncherTaskbarAppsSearchContainerLayout.this.mSearchBgViewBlur;
            }

            @Override
            public void setValue(View view, float blur) {
                LauncherTaskbarAppsSearchContainerLayout.this.mSearchBgViewBlur = blur;
                if (view != null) {
                    OplusBlurProperties.setBlurProgress(view, blur);
                }
            }
        };
        // Ignores the view handed in by the spring and always targets the color filter container.
        // On level A or A+ builds it targets only the buttons view inside the container, otherwise
        // the whole container, so getter and setter must stay on the same branch.
        this.mColorFilterAlphaProperty = new FloatPropertyCompat<View>("colorFilterAlpha") {
            @Override
            public float getValue(View view) {
                if (LauncherAnimConfig.isLevelAOrAPlus()) {
                    return LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.getBtnsView().getAlpha();
                }
                return LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.getAlpha();
            }

            @Override
            public void setValue(View view, float value) {
                if (LauncherAnimConfig.isLevelAOrAPlus()) {
                    LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.getBtnsView().setAlpha(value);
                } else {
                    LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.setAlpha(value);
                }
            }
        };
        // Blur of the color filter container. The setter clamps to zero, so an undershooting
        // spring never passes a negative value on.
        this.mColorFilterBlurProperty = new FloatPropertyCompat<View>("colorFilterBlur") {
            @Override
            public float getValue(View view) {
                return LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.getColorFilterBlur();
            }

            @Override
            public void setValue(View view, float value) {
                LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.setColorFilterBlur(Math.max(value, 0.0f));
            }
        };
        // Background blur of the color filter container, clamped at zero in the same way as the
        // content blur above.
        this.mColorFilterBgBlurProperty = new FloatPropertyCompat<View>("colorFilterBgBlur") {
            @Override
            public float getValue(View view) {
                return LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.getColorFilterBgBlur();
            }

            @Override
            public void setValue(View view, float value) {
                LauncherTaskbarAppsSearchContainerLayout.this.mColorFilterContainerView.setColorFilterBgBlur(Math.max(value, 0.0f));
            }
        };
        this.mIsSearchBarChangeAnimating = false;
        this.mHasInflateSearchView = false;
        // Resolves the activity context from the given context. Every launcher-versus-taskbar
        // branch later tests this field with instanceof.
        this.mActivityContext = (T) ActivityContext.lookupContext(context);
        this.mSearchBarController = new OplusAllAppsSearchBarController();
        this.mSearchQueryBuilder = new SpannableStringBuilder();
        // Places a cursor at 0 in the empty buffer, so the text key listener in
        // preDispatchKeyEvent has a selection at which to insert.
        Selection.setSelection(this.mSearchQueryBuilder, 0);
        this.mCurColorFilterMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.color_filter_container_view_margin_horizontal_normal_screen);
        // Read in the constructor, so this captures any translation set from attributes during
        // construction, before insets or layout change the view.
        this.mFixedTranslationY = getTranslationY();
        // For example, a translation of 10 px with 4 px top padding gives 6 px, which setInsets
        // then subtracts from the top inset.
        this.mMarginTopAdjusting = this.mFixedTranslationY - getPaddingTop();
    }

    @Override
    public String getPreQuery() {
        return mPreQuery;
    }

    public void setupColorFilter() {
        LogUtils.d(TAG, "setupColorFilter()");
    }

    @Override
    public boolean isSearchEditHasFocus() {
        // False until inflateSearchView has assigned the edit text.
        View searchEdit = mSearchView;
        if (searchEdit != null) {
            return searchEdit.hasFocus();
        }
        return false;
    }

    /**
     * Takes the edit text out of the inflated search bar and keeps it as mSearchView. It makes
     * taps on the field route through onSearchBarClick and gives the clear button a label after
     * each edit. It requires mSearchViewAnimate to be set, which inflateSearchViewAnimate ensures
     * before calling it.
     */
    private void inflateSearchView() {
        EditText searchEdit = mSearchViewAnimate.getSearchEditText();
        mSearchView = searchEdit;
        searchEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mSearchView.setOnClickListener(v -> onSearchBarClick());
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is fetched after every text change rather than once, and is
                // labelled only when the bar provides one.
                View clearButton = mSearchViewAnimate.getQuickDeleteButton();
                if (clearButton != null) {
                    clearButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    clearButton.setContentDescription(mContext.getString(androidx.appcompat.R.string.abc_searchview_description_clear));
                }
            }
        });
    }

    /**
     * Sets up the sort button on the bar's outer primary button. With animation false (first
     * inflation) it goes straight to the taskbar check. With animation true (state transition) in
     * a Launcher context, it returns early when the button's presence already matches the profile
     * state: an unmanaged profile that already has a button, or a managed profile that has none.
     * Only an OplusTaskbarAllAppsContext installs the sort drawable and its description.
     */
    private void inflateSortOrMoreButton(boolean animation) {
        if (mActivityContext == null || mSearchViewAnimate == null) {
            return;
        }
        if (animation && (mActivityContext instanceof Launcher)) {
            if ((!ProvisionManager.getInstance().isProfileManage() && mSearchViewAnimate.getOuterPrimaryButton() != null) || (ProvisionManager.getInstance().isProfileManage() && mSearchViewAnimate.getOuterPrimaryButton() == null)) {
                LogUtils.i("AllApps", TAG, "do not inflate the search bar more button.");
                return;
            }
        }
        if (mActivityContext instanceof OplusTaskbarAllAppsContext) {
            Drawable sortDrawable = mContext.getDrawable(R.drawable.ic_all_apps_sort_type);
            mSearchViewAnimate.setOuterPrimaryButton(sortDrawable);
            mSearchViewAnimate.getOuterPrimaryButton().setContentDescription(mContext.getString(R.string.drawer_app_sort_sort));
        }
    }

    /**
     * Tints the ripple of the outer primary button to contrast with the wallpaper. The bright
     * color is used when the workspace wallpaper is bright, the dark color otherwise. It does
     * nothing unless the background is a LayerDrawable whose first layer is a RippleDrawable.
     */
    private void setMoreButtonBackground() {
        if (this.mSearchViewAnimate == null) {
            return;
        }
        View outerPrimaryButton = this.mSearchViewAnimate.getOuterPrimaryButton();
        if (outerPrimaryButton == null) {
            return;
        }
        Drawable background = outerPrimaryButton.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            if (layerDrawable.getDrawable(0) instanceof RippleDrawable) {
                int colorRes = WallpaperResolver.isWorkspaceWpBright() ? R.color.search_bar_primary_button_bright
                        : R.color.search_bar_primary_button_dark;
                ((RippleDrawable) layerDrawable.getDrawable(0)).setColor(ColorStateList.valueOf(mContext.getColor(colorRes)));
            }
        }
    }

    /**
     * Makes the functional button cancel search mode through onCancelButtonClick, and colors its
     * text with the theme's primary color attribute. The attribute lookup falls back to 0 when it
     * cannot resolve the color.
     */
    private void updateSearchCancelButton(Context context) {
        if (this.mSearchViewAnimate == null) {
            return;
        }
        TextView functionalButton = this.mSearchViewAnimate.getFunctionalButton();
        if (functionalButton == null) {
            return;
        }
        if (COUIThemeOverlay.d().f(context)) {
            COUIThemeOverlay.d().a(context);
        }
        functionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClick();
            }
        });
        functionalButton.setTextColor(COUIContextUtil.b(context, R.attr.couiColorPrimary, 0));
    }

    /**
     * Reapplies theme colors to the cancel button and the input field. It runs after every
     * inflation and again when a configuration change needs colors reloaded.
     */
    private void updateSearchLayoutColor() {
        // Prefer the launcher's context for theme colors, fall back to this view's own
        Context themeContext = TaskbarUtils.getOplusLauncher();
        if (themeContext == null) {
            themeContext = getContext();
        }
        updateSearchCancelButton(themeContext);
        updateSearchView(themeContext);
    }

    /**
     * Tints the cursor and all three selection handles with the same primary color, so editing
     * marks match the cancel button. The hint color is overridden only in the taskbar context.
     */
    private void updateSearchView(Context context) {
        if (this.mSearchView == null) {
            return;
        }
        if (this.mActivityContext instanceof OplusTaskbarAllAppsContext) {
            this.mSearchView.setHintTextColor(mContext.getColor(R.color.docker_all_app_search_input_hint_text_color));
        }
        int primaryColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
        this.mSearchView.getTextCursorDrawable().setTint(primaryColor);
        this.mSearchView.getTextSelectHandleLeft().setTint(primaryColor);
        this.mSearchView.getTextSelectHandleRight().setTint(primaryColor);
        this.mSearchView.getTextSelectHandle().setTint(primaryColor);
    }

    /**
     * Passes unit 0, which is TypedValue.COMPLEX_UNIT_PX, so the dimension resolved for the
     * current density and font scale is used as is. It is re-run when font scale or density
     * changes.
     */
    private void updateSearchViewTextSize() {
        if (this.mSearchView == null) {
            return;
        }
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.coui_search_view_input_text_size);
        this.mSearchView.setTextSize(0, textSize);
    }

    /**
     * State 1 is used for editing and 0 for normal. The animated switch is used only when
     * immediate keyboard display is off and the bar has a functional button; otherwise the state
     * changes at once.
     */
    public void changeStateToEdit() {
        if (!AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate() && this.mSearchViewAnimate.getFunctionalButton() != null) {
            this.mSearchViewAnimate.changeStateWithAnimation(1);
        } else {
            this.mSearchViewAnimate.changeStateImmediately(1);
        }
    }

    /**
     * Mirror of changeStateToEdit for state 0, under the same condition for animating.
     */
    public void changeStateToNormal() {
        if (!AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate() && this.mSearchViewAnimate.getFunctionalButton() != null) {
            this.mSearchViewAnimate.changeStateWithAnimation(0);
        } else {
            this.mSearchViewAnimate.changeStateImmediately(0);
        }
    }

    /**
     * Only animations whose running flag is set get the call. The list is emptied in every case,
     * so stale animations from the previous selection change are not started again.
     */
    public void clearDrawerSelectAnimations() {
        Iterator<COUISpringAnimation> iterator = this.mAnimations.iterator();
        while (iterator.hasNext()) {
            COUISpringAnimation animation = iterator.next();
            if (animation != null && animation.running) {
                animation.c();
            }
        }
        this.mAnimations.clear();
    }

    @Override
    public void showKeyboard() {
        // Does nothing before inflation. The focus request is skipped when the field already has
        // focus.
        if (this.mHasInflateSearchView && this.mSearchViewAnimate != null) {
            changeStateToEdit();
            if (!isSearchEditHasFocus()) {
                this.mSearchView.requestFocus();
            }
            LogUtils.d(TAG, "showKeyboard===");
        }
    }

    @Override
    public void updateQueryUi() {
        // Re-running inflation is cheap after the first time: the stub is expanded only while
        // mSearchViewAnimate is null.
        this.mHasInflateSearchView = inflateSearchViewAnimate();
        LogUtils.i("AllApps", TAG, "updateQueryUi: mHasInflateSearchView: " + this.mHasInflateSearchView);
        if (this.mHasInflateSearchView) {
            // Each initialization gets a fresh algorithm instance from getSearchAlgorithm.
            SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> searchAlgorithm = getSearchAlgorithm();
            this.mSearchBarController.initialize(this.mAppsView, searchAlgorithm, this.mSearchView, this.mActivityContext, this, this.mSearchViewAnimate);
        }
    }

    /**
     * The first call expands the stub and wires listeners, accessibility labels and the sort
     * button on the bar. Every call then re-binds the edit text and reapplies colors. It always
     * returns true, so callers' inflated flag becomes true once this has run.
     */
    public boolean inflateSearchViewAnimate() {
        if (this.mSearchViewAnimate == null) {
            this.mSearchViewAnimate = (COUISearchBar) ((ViewStub) findViewById(R.id.search_view_stub)).inflate().findViewById(R.id.search_box_input);
            this.mSearchBgViewAnimate = (HighlightStrokeSearchBgView) findViewById(R.id.drawer_search_container_bg);
            this.mSearchParentAnimate = findViewById(R.id.search_container_all_apps);
            // Search animate type 0 is set before any state change is requested on the bar.
            this.mSearchViewAnimate.setSearchAnimateType(0);
            inflateSortOrMoreButton(false);
            ImageView quickSearchButton = (ImageView) this.mSearchViewAnimate.findViewById(R.id.animated_search_icon);
            if (quickSearchButton != null) {
                quickSearchButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // The search icon's spoken description depends on whether FeatureOption.isExp is
                // set.
                quickSearchButton.setContentDescription(FeatureOption.isExp ? mContext.getString(R.string.all_apps_search_bar_hint_exp) : mContext.getString(R.string.all_apps_search_bar_hint_domestic));
                quickSearchButton.setOnClickListener(v -> onSearchBarClick());
            }
            // This click listener is later replaced by runSetQueryClick once setQuery runs.
            this.mSearchViewAnimate.setOnClickListener(this::runInflateSearchViewClick);
            this.mSearchViewAnimate.setOnAnimationListener(new COUISearchBar.OnAnimationListener() {
                @Override
                public void onAnimationEnd(int state) {
                    mIsSearchBarChangeAnimating = false;
                    // Accessibility is restored on the edit field at the end of each bar state
                    // animation.
                    mSearchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    if (mSearchBarAnimationPendingRunnable != null) {
                        mSearchBarAnimationPendingRunnable.run();
                        mSearchBarAnimationPendingRunnable = null;
                    }
                }

                @Override
                public void onAnimationStart(int state) {
                    mIsSearchBarChangeAnimating = true;
                }

                public void onUpdate(int state, ValueAnimator animator) {
                }
            });
            View functionalButton = this.mSearchViewAnimate.getFunctionalButton();
            if (functionalButton != null) {
                // Swallow touches on the cancel button while the bar is changing state
                functionalButton.setOnTouchListener((v, event) -> mIsSearchBarChangeAnimating);
                // The functional button's background is removed, so it shows only its text.
                functionalButton.setBackgroundDrawable(null);
            }
        }
        // Runs on every call, not just the first, so the text change listener and click listener
        // are attached again each time.
        inflateSearchView();
        updateSearchLayoutColor();
        return true;
    }

    /**
     * Marks the field focusable before requesting focus, so the request can take effect.
     */
    public void requestSearchEditFocus() {
        if (mSearchView != null) {
            mSearchView.setFocusable(true);
            mSearchView.requestFocus();
        }
    }

    @Override
    public void onAppsUpdated() {
        // Called by the apps store while this view is attached, so the shown results follow app
        // installs and removals.
        this.mSearchBarController.refreshSearchResult();
    }

    @Override
    public void initializeSearch(ActivityAllAppsContainerView<?> containerView) {
        this.mAppsView = containerView;
        if (this.mHasInflateSearchView) {
            SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> algorithm = getSearchAlgorithm();
            this.mSearchBarController.initialize(this.mAppsView, algorithm, this.mSearchView, this.mActivityContext, this, this.mSearchViewAnimate);
        }
    }

    /**
     * From normal state (0), switches to edit, focuses the bar and records a search button click
     * statistic. In any other state it only opens the soft input.
     */
    public void onSearchBarClick() {
        if (this.mSearchViewAnimate.getSearchState() == 0) {
            changeStateToEdit();
            this.mSearchViewAnimate.requestFocus();
            ButtonGesturesStatisticsManager.getInstance().statsEventClickAllAppOperate(ButtonGesturesStatisticsManager.DrawerOperate.SEARCH_BTN.ordinal());
            return;
        }
        this.mSearchViewAnimate.openSoftInput(true);
    }

    private void runInflateSearchViewClick(View v) {
        onSearchBarClick();
    }

    /**
     * Click handler used after setQuery. It only moves a normal bar into edit state, without
     * focusing or recording statistics. Unlike changeStateToEdit, it does not check for a
     * functional button.
     */
    private void runSetQueryClick(View v) {
        if (this.mSearchViewAnimate.getSearchState() == 0) {
            if (AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate()) {
                this.mSearchViewAnimate.changeStateImmediately(1);
            } else {
                this.mSearchViewAnimate.changeStateWithAnimation(1);
            }
        }
    }

    @Override
    public void resetSearch() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorAppsSearchContainerLayout#resetSearch");
        this.mPreQuery = getQuery();
        this.mSearchBarController.reset();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Returns a new algorithm on each call.
     */
    public SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> getSearchAlgorithm() {
        return new OplusDefaultAppSearchAlgorithm(this.mContext);
    }

    @Override
    public String getQuery() {
        return this.mSearchBarController.getQuery();
    }

    @Override
    public void onSearchResult(String query, ArrayList<BaseAllAppsAdapter.AdapterItem> apps) {
        // Drops results when the list is null or the controller's query is now empty, so a late
        // result cannot refill a list the user has already cleared.
        if (apps == null || TextUtils.isEmpty(getQuery())) {
            return;
        }
        // Any result delivery ends the deferred-clear mode used by clearSearchResult.
        this.mIsSearchViewInInsetsAnimating = false;
        this.mAppsView.setSearchResults(apps, query, this.mInsetsCallback);
        this.mAppsView.setLastSearchQuery(query);
    }

    @Override
    public void clearSearchResult() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearSearchResult animation = " + this.mIsSearchViewInInsetsAnimating);
        }
        if (this.mIsSearchViewInInsetsAnimating) {
            // Defer clearing until the IME insets animation is done
            this.mImeAnimationPendingRunnable = () -> this.mAppsView.setSearchResults(EMPTY_ALL_APPS_LIST, "", this.mInsetsCallback);
        } else {
            this.mAppsView.setSearchResults(EMPTY_ALL_APPS_LIST, "", this.mInsetsCallback);
        }
        this.mSearchQueryBuilder.clear();
        this.mSearchQueryBuilder.clearSpans();
        Selection.setSelection(this.mSearchQueryBuilder, 0);
        this.mAppsView.onClearSearchResult();
        closeTipsWindow();
    }

    public void closeTipsWindow() {
    }

    public EditText setTextSearchEnabled(boolean state) {
        return null;
    }

    @Override
    public void hideKeyboardAndResetSearchView() {
        this.mSearchBarController.resetSearchBarState();
        this.mSearchBarController.hideKeyboard();
    }

    @Override
    public ExtendedEditText getEditText() {
        return null;
    }

    /**
     * Lets a key typed with the field unfocused start a search.
     */
    @Override
    public void preDispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return;
        }
        // Route a printable key press into the search field when it isn't focused yet
        if (!this.mSearchBarController.isSearchFieldFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
            int unicodeChar = event.getUnicodeChar();
            // For example, typing "a" gives unicode 97, which passes these checks. The listener
            // appends it to the buffer, the buffer length becomes 1, and focus moves to the field.
            // A space or a key with no character (unicode 0) is ignored.
            if (unicodeChar > 0 && !Character.isWhitespace(unicodeChar) && !Character.isSpaceChar(unicodeChar)
                    && TextKeyListener.getInstance().onKeyDown(this, this.mSearchQueryBuilder, event.getKeyCode(), event)
                    && this.mSearchQueryBuilder.length() > 0) {
                this.mSearchBarController.focusSearchField();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ActivityContext) this.mActivityContext).getAppsView().getAppsStore().addUpdateListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((ActivityContext) this.mActivityContext).getAppsView().getAppsStore().removeUpdateListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (UxConfigUtils.isNeedReloadColor(this.mOldConfig.diff(newConfig))) {
            updateSearchLayoutColor();
        }
        if (DisplayUtils.isFontScaleOrDensityConfigDiff(newConfig, this.mOldConfig, true)) {
            updateSearchViewTextSize();
        }
        this.mOldConfig = new Configuration(newConfig);
    }

    @Override
    public void setQuery(String query, boolean searchDirectly) {
        if (this.mHasInflateSearchView && this.mSearchViewAnimate != null) {
            this.mSearchViewAnimate.setOnClickListener(this::runSetQueryClick);
            if (searchDirectly) {
                if (AppFeatureUtils.INSTANCE.isEnableShowKeyboardImmediate()) {
                    this.mSearchViewAnimate.changeStateImmediately(1);
                } else {
                    this.mSearchViewAnimate.changeStateWithAnimation(1);
                }
            }
        }
        TextView searchView = this.mSearchView;
        if (searchView != null && !TextUtils.isEmpty(query)) {
            searchView.setText(query);
        }
    }

    /**
     * If the bar is mid-animation, a second focus request is queued to run when the animation
     * ends, in case the immediate request is lost. The immediate path still runs, and a search
     * button click is recorded.
     */
    public void onEnterSearchMode() {
        if (this.mIsSearchBarChangeAnimating) {
            this.mSearchBarAnimationPendingRunnable = this::requestSearchEditFocus;
        }
        changeStateToEdit();
        this.mSearchViewAnimate.requestFocus();
        requestSearchEditFocus();
        ButtonGesturesStatisticsManager.getInstance().statsEventClickAllAppOperate(ButtonGesturesStatisticsManager.DrawerOperate.SEARCH_BTN.ordinal());
    }

    @Override
    public void clearSearchEditFocus() {
        if (this.mSearchView != null) {
            this.mSearchView.clearFocus();
        }
    }

    /**
     * Returns the bar to normal state and drops focus from both the bar and its edit field.
     */
    public void onCancelButtonClick() {
        changeStateToNormal();
        this.mSearchViewAnimate.clearFocus();
        clearSearchEditFocus();
    }

    @Override
    public void onAllAppsStateTransitionStart() {
        if (this.mSearchViewAnimate == null) {
            return;
        }
        setMoreButtonBackground();
        inflateSortOrMoreButton(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Inflation happens here, so the bar exists before initializeSearch, and the first
        // configuration is copied for later diffs.
        this.mHasInflateSearchView = inflateSearchViewAnimate();
        this.mOldConfig = new Configuration(this.mActivityContext.getResources().getConfiguration());
        LogUtils.i("AllApps", TAG, "onFinishInflate: mHasInflateSearchView: " + this.mHasInflateSearchView);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Center horizontally inside the parent's padded area
        View parent = (View) getParent();
        int parentWidth = parent.getWidth();
        int left = parent.getPaddingLeft();
        int parentAvailableWidth = (parentWidth - left) - parent.getPaddingRight();
        int width = r - l;
        int targetLeft = ((parentAvailableWidth - width) / 2) + left;
        setTranslationX(targetLeft - l);
    }

    @Override
    public void setInsets(Rect insets) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        mlp.topMargin = Math.round(Math.max(-this.mFixedTranslationY, insets.top - this.mMarginTopAdjusting));
        requestLayout();
    }

    public OplusAllAppsSearchBarController getSearchBarController() {
        return this.mSearchBarController;
    }

    @Override
    public void updateNeedShowIconSelected(boolean show, boolean changeBehavior) {
        if (this.mHasInflateSearchView && changeBehavior) {
            clearDrawerSelectAnimations();
            float fromAlpha = 1.0f;
            float fromScale = 1.0f;
            float fromBlur = 0.0f;
            if (show) {
                fromAlpha = 0.0f;
                fromScale = 0.8f;
                fromBlur = 50.0f;
            }
            OplusColorFilterContainerView oplusColorFilterContainerView = this.mColorFilterContainerView;
            boolean colorFilterEnable = oplusColorFilterContainerView != null && oplusColorFilterContainerView.getColorFilterEnabled();
            COUISpringAnimation searchViewSpringAnimator = createSearchViewSpringAnimator(this.mSearchViewAnimate, fromAlpha, COUIDynamicAnimation.z, this.mSearchViewAnimate.getAlpha());
            AbstractFloatingView open = CategoryFolder.getOpen((ActivityContext) this.mActivityContext);
            boolean folderIsOpen = open != null && open.mIsOpen;
            boolean levelAOrAPlus = LauncherAnimConfig.isLevelAOrAPlus();
            boolean animate = true;
            // The alpha spring (and background blur) animate only for show on a visible bar, or
            // for hide while no category folder is open. Hiding with a folder open, or showing on
            // a bar that is not visible, skips them.
            if ((folderIsOpen || show) && (!show || this.mSearchViewAnimate.getVisibility() != View.VISIBLE)) {
                animate = false;
            }
            // Background blur needs a level A+ build, the system material blur switch and the
            // animate case above.
            if (LauncherAnimConfig.isLevelAPlus() && animate && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                COUISpringAnimation searchViewBlurSpringAnimator = createSearchViewSpringAnimator(this.mSearchBgViewAnimate, fromAlpha, this.mSearchBgBlurProperty, this.mSearchViewAnimate.getAlpha());
                searchViewBlurSpringAnimator.m(show ? 1.0f : 0.0f);
                this.mAnimations.add(searchViewBlurSpringAnimator);
            }
            // On level A or A+ the scale applies to the search parent container, otherwise to the
            // bar itself. The property objects passed as u and v stay in the same X/Y pairing for
            // both branches.
            COUISpringAnimation scaleXAnimation = levelAOrAPlus ?
                    createSearchViewSpringAnimator(this.mSearchParentAnimate, fromScale, COUIDynamicAnimation.u, show ? 1.0f : 0.8f) :
                    createSearchViewSpringAnimator(this.mSearchViewAnimate, fromScale, COUIDynamicAnimation.u, show ? 1.0f : 0.8f);
            COUISpringAnimation scaleYAnimation = levelAOrAPlus ?
                    createSearchViewSpringAnimator(this.mSearchParentAnimate, fromScale, COUIDynamicAnimation.v, show ? 1.0f : 0.8f) :
                    createSearchViewSpringAnimator(this.mSearchViewAnimate, fromScale, COUIDynamicAnimation.v, show ? 1.0f : 0.8f);
            if (animate) {
                this.mAnimations.add(searchViewSpringAnimator);
            }
            this.mAnimations.add(scaleXAnimation);
            this.mAnimations.add(scaleYAnimation);
            // The render blur runs only where dynamic blur is available. It reuses
            // mRenderProperty, which stores its radius in mBlur.
            if (PlatformLevelUtils.isDynamicBlurAvailable(getContext())) {
                COUISpringAnimation blurAnimation = createSearchViewSpringAnimator(this.mSearchViewAnimate, fromBlur, this.mRenderProperty, show ? 0.0f : 50.0f);
                this.mAnimations.add(blurAnimation);
            }
            COUISpringAnimation colorFilterAlphaAnimation = null;
            if (colorFilterEnable) {
                // The alpha spring is built from the same view the alpha property reads (buttons
                // view or whole container), so its stored value matches the property's getter.
                float colorFilterAlphaValue = LauncherAnimConfig.isLevelAOrAPlus() ?
                        this.mColorFilterContainerView.getBtnsView().getAlpha() : this.mColorFilterContainerView.getAlpha();
                colorFilterAlphaAnimation = createSearchViewSpringAnimator(this.mColorFilterContainerView, fromAlpha,
                        this.mColorFilterAlphaProperty, colorFilterAlphaValue);
                this.mAnimations.add(colorFilterAlphaAnimation);
                if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                    COUISpringAnimation colorFilterBgBlurAnimation = createSearchViewSpringAnimator(this.mColorFilterContainerView, fromAlpha,
                            this.mColorFilterBgBlurProperty, colorFilterAlphaValue);
                    colorFilterBgBlurAnimation.m(show ? 1.0f : 0.0f);
                    this.mAnimations.add(colorFilterBgBlurAnimation);
                }
                // On builds below level A the color filter container gets its own scale springs,
                // since there the parent scale above does not include it.
                if (!LauncherAnimConfig.isLevelAOrAPlus()) {
                    COUISpringAnimation colorFilterScaleXAnimation = createSearchViewSpringAnimator(this.mColorFilterContainerView, fromScale, COUIDynamicAnimation.u, show ? 1.0f : 0.8f);
                    COUISpringAnimation colorFilterScaleYAnimation = createSearchViewSpringAnimator(this.mColorFilterContainerView, fromScale, COUIDynamicAnimation.v, show ? 1.0f : 0.8f);
                    this.mAnimations.add(colorFilterScaleXAnimation);
                    this.mAnimations.add(colorFilterScaleYAnimation);
                }
                if (PlatformLevelUtils.isDynamicBlurAvailable(getContext())) {
                    COUISpringAnimation colorFilterBlurAnimation = createSearchViewSpringAnimator(this.mColorFilterContainerView, fromBlur, this.mColorFilterBlurProperty, show ? 0.0f : 50.0f);
                    this.mAnimations.add(colorFilterBlurAnimation);
                }
            }
            // Hiding selection mode makes the views visible before the springs run. Showing
            // instead leaves them visible until their alpha springs end.
            if (!folderIsOpen && !show) {
                this.mSearchViewAnimate.setVisibility(View.VISIBLE);
                if (colorFilterEnable) {
                    this.mColorFilterContainerView.setVisibility(View.VISIBLE);
                }
            }
            // The end listener applies only when show is true. When selection is turned off, the
            // bar keeps the visibility set above.
            searchViewSpringAnimator.a((animation, canceled, value, velocity) -> {
                if (show) {
                    this.mSearchViewAnimate.setVisibility(View.INVISIBLE);
                }
            });
            if (colorFilterEnable && colorFilterAlphaAnimation != null) {
                colorFilterAlphaAnimation.a((animation, canceled, value, velocity) -> {
                    if (show) {
                        this.mColorFilterContainerView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Every spring collected in this run is started here, after all listeners are
            // attached.
            for (COUISpringAnimation animation : this.mAnimations) {
                if (animation != null) {
                    animation.v();
                }
            }
        }
    }

    /**
     * Builds a spring on the given view and property. The third argument goes to the constructor,
     * and the fourth is written into value with startValueSet marked and velocity zeroed. The
     * property passed as z and the three custom alpha and blur properties get a damping ratio of
     * 0.25, all others 0.4. That ratio is handed to the spring's force, together with a zero for
     * the force's other setting.
     */
    private COUISpringAnimation createSearchViewSpringAnimator(View view, float endValue, FloatPropertyCompat<View> property, float minVisibleChange) {
        float dampingRatio = 0.4f;
        if (property == COUIDynamicAnimation.z) {
            dampingRatio = 0.25f;
        }
        if (property == this.mColorFilterAlphaProperty) {
            dampingRatio = 0.25f;
        }
        if (property == this.mSearchBgBlurProperty) {
            dampingRatio = 0.25f;
        }
        if (property == this.mColorFilterBgBlurProperty) {
            dampingRatio = 0.25f;
        }
        COUISpringAnimation animator = new COUISpringAnimation(view, property, endValue);
        animator.value = minVisibleChange;
        animator.startValueSet = true;
        animator.velocity = 0.0f;
        animator.k(0.001f);
        COUISpringForce force = animator.A;
        force.a(0.0f);
        force.d(dampingRatio);
        return animator;
    }

    @Override
    public void setSearchLine(View searchLine) {
        this.mSearchLine = searchLine;
    }

    public void setSearchViewWidth(int width) {
        // Does nothing before inflation or when the width is unchanged, so repeated calls with the
        // same width cause no relayout.
        if (this.mHasInflateSearchView) {
            if (this.mCurSearchBoxWidth == width) {
                return;
            }
            LogUtils.d(TAG, "setSearchViewWidth(): " + width);
            this.mCurSearchBoxWidth = width;
            ViewGroup.LayoutParams layoutParams = this.mSearchViewAnimate.getLayoutParams();
            layoutParams.width = this.mCurSearchBoxWidth;
            this.mSearchViewAnimate.setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    @Override
    public void setSearchViewAnimateAlpha(float alpha) {
        if (this.mHasInflateSearchView) {
            this.mSearchViewAnimate.setAlpha(alpha);
        }
    }

    @Override
    public void exitSearchMode() {
    }
}
