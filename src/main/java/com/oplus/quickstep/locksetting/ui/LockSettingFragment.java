/*
 * Builds a settings screen listing installed apps as switches, split into a locked and an unlocked
 * category, along with switches for the memory info and phone manager entrance, a recent-style
 * layout preference and a power-save notice. The fragment is the view side of LockSettingContract:
 * onCreate finds the preferences inflated by onCreatePreferences and creates the presenter,
 * onCreateView prepares the list and loading view, and onResume asks the presenter to refresh. The
 * presenter then drives the screen through initPreferences, the show methods and the update switch
 * methods. Icons load lazily: initPreferences requests the first few, and each bound row loads its
 * own icon and preloads one further down. Switch changes go through onPreferenceChange to the
 * presenter.
 */
package com.oplus.quickstep.locksetting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher.settings.BaseSettingsFragment;
import com.android.launcher3.R;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig;
import com.oplus.quickstep.locksetting.contract.AppEntry;
import com.oplus.quickstep.locksetting.contract.LockSettingContract;
import com.oplus.quickstep.locksetting.contract.LockSettingPresenter;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;

import java.util.ArrayList;

// 应用加锁设置主界面-UI
public class LockSettingFragment extends BaseSettingsFragment implements LockSettingContract.View,
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "LockSettingFragment";
    /**
     * NUM_3 and NUM_2 are the two values of mPreferenceTitleCount; NUM_2 is also the title's line
     * limit and the rows-per-screen multiplier in onBindViewHolder.
     */
    private static final int NUM_3 = 3;
    private static final int NUM_2 = 2;
    private static final float RATIO_OF_HORIZONTAL_PADDING_TO_HEIGHT = 0.21428572F;
    /**
     * On tablets, onCreate copies this into the static sInitLoadIconCount, so it applies to every
     * later instance in the process.
     */
    private static final int INIT_LOAD_ICOM_COUNT_TABLET = 20;
    // 初始加载图标的应用个数
    private static int sInitLoadIconCount = 15;
    /**
     * Keys of preferences in R.xml.app_lock_setting that onCreate looks up.
     */
    private static final String CATEGORY_LOCKED_APPS_KEY = "category_locked_apps";
    private static final String CATEGORY_UNLOCK_APPS_KEY = "category_unlock_apps";
    private static final String CATEGORY_BOTTOM_DIVIDER_KEY = "category_bottom_divider";
    private static final String PREFERENCE_POWER_SAVE_MODE_NOTICE = "preference_power_save_mode_notice";
    private static final String CATEGORY_POWER_SAVE_MODE_NOTICE_KEY = "category_power_save_mode_notice";
    /**
     * The memory info and phone manager entrance keys also route changes in onPreferenceChange.
     */
    public static final String MEMORY_INFO_KEY = "display_memory_information_recent_task";
    public static final String PHONE_MANAGER_ENTRANCE_KEY = "display_phone_manager_entrance";
    public static final String CATEGORY_RECENT_STYLE_LAYOUT_KEY = "key_recent_style_select";
    public static final String CATEGORY_RECENT_STYLE_TITLE_KEY = "title_recent_layout_fold";
    public static final String CATEGORY_DISPLAY_INFORMATION_KEY = "category_display_information_recent_task";

    /**
     * Both app categories are hidden in onCreate and are shown only when the presenter calls
     * showLockedCategory or showUnLockedCategory.
     */
    protected PreferenceCategory mLockedCategory = null;
    protected PreferenceCategory mUnLockedCategory = null;
    private COUIPreferenceCategory mDisplayInformationCategory = null;
    protected PreferenceCategory mBottomDivider = null;
    private COUIPreferenceCategory mPowerSaveModeNoticeCategory;
    private RecentStyleLayoutPreference mRecentStyleLayout;
    private COUIPreferenceCategory mRecentStyleTitle;

    // 未加锁应用分组、已加锁应用分组是否展示标志位
    private boolean mUnLockedCategoryVisible;
    private boolean mLockedCategoryVisible;
    /**
     * Set by enterPowerSaveMode; while it is true, initPreferences does not build the fast
     * scroller's alphabetical index.
     */
    private boolean mIsPowerSavingModleOn;

    private int mPreferenceTitleCount = NUM_2;
    /**
     * A blank placeholder icon made in onCreateView, so rows whose icon has not loaded still
     * reserve icon space.
     */
    private Drawable mTransparentDrawable = null;
    private Drawable mSuperLockTagDrawable = null;
    /**
     * Captured in onCreateView; until then createNewSwitchPreference returns null.
     */
    private Context mContext;
    private LockSettingContract.Presenter mPresenter;
    private COUISwitchPreference mDisplayMemoryInforSwitch = null;
    private COUISwitchPreference mDisplayPhoneManagerEntranceSwitch = null;
    /**
     * Starts as true because onCreateView makes the loading view visible; showLoadingView compares
     * against it so it does not set the same visibility again.
     */
    private boolean mLoadingViewVisible = true;
    private LinearLayout mLoadingView;
    private RecyclerView mRecyclerView;
    private COUIAppListFastScroller mScroller;
    /**
     * Set by initPreferences; each bound row scans it by key to find its own index for preloading.
     */
    private ArrayList<AppEntry> packageEntries = null;

    /**
     * Returns a new spring animation attached to the given view, whose spring force has a final
     * position of 1. Each call creates a fresh force and animation, so rows animating at the same
     * time share no state.
     */
    private COUISpringAnimation generateFadeInAnimation(View view) {
        final COUISpringForce coui = new COUISpringForce();
        coui.d(0.25F);
        coui.finalPosition = 1F;
        final COUISpringAnimation coui2 = new COUISpringAnimation(view,
                COUIDynamicAnimation.z);
        coui2.m(0F);
        coui2.A = coui;
        return coui2;
    }

    /**
     * Creates an anonymous switch preference whose binding restyles the title, computes the
     * presenter's maximum show count once, and loads icons for this row and for one row further
     * ahead.
     */
    private COUISwitchPreference generateSwitchPreference() {
        return new COUISwitchPreference(mContext) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                // A null holder returns before super is called, so nothing is bound.
                if (holder == null) {
                    return;
                }
                super.onBindViewHolder(holder);
                // app应用标题设置View
                View preferenceView = holder.findViewById(
                        android.R.id.title);
                // If the title is not a TextView or has no layout params, the method returns
                // early, which also skips all icon loading for this bind.
                if (!(preferenceView instanceof TextView)) {
                    return;
                }
                ViewGroup.LayoutParams layoutPara =
                        preferenceView.getLayoutParams();
                if (layoutPara == null) {
                    return;
                }
                TextView title = (TextView) preferenceView;
                // The title is limited to two lines, ellipsized at the end and widened to the
                // parent's width.
                title.setMaxLines(NUM_2);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setEllipsize(TextUtils.TruncateAt.END);
                // 标题View宽度设置为匹配父View
                layoutPara.width =
                        LinearLayout.LayoutParams.MATCH_PARENT;

                title.setLayoutParams(layoutPara);
                // 取消TextView的CompoundDrawable的Padding属性，使其不占位
                title.setCompoundDrawablePadding(0);
                // Passing null for every slot clears any compound drawable the row already had;
                // with padding 0, nothing reserves space beside the title.
                Drawable end = null;
                // 清除标题的CompoundDrawable
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        end, null);

                if (mPresenter == null) {
                    return;
                }
                // Computed only while the count is 0 and the row has been measured: rows per
                // screen is ceil(screenHeight / rowHeight), doubled. For example, a 2400 px screen
                // with 160 px rows gives 15 rows and a count of 30.
                if (mPresenter.getMaxShowCount() == 0 && holder.itemView.getHeight() != 0) {
                    int rowCount = (int) Math.ceil(
                            (double) TaskbarUtils.getScreenHeight(getContext())
                                    / holder.itemView.getHeight());
                    mPresenter.setMaxShowCount(NUM_2 * rowCount);
                }

                // Linear search by key for this row's index in packageEntries; it stays -1 if the
                // key is absent, and then preloading is skipped.
                int currentPosition = -1;
                for (int i = 0; i < packageEntries.size(); i++) {
                    if (TextUtils.equals(getKey(), packageEntries.get(i).mPreference.getKey())) {
                        currentPosition = i;
                        break;
                    }
                }
                // The preload distance is half the maximum show count, or sInitLoadIconCount while
                // the count is unknown. With a count of 30, binding row 10 requests the icon of
                // row 25.
                int preloadInterval = -1;
                if (mPresenter.getMaxShowCount() == 0) {
                    preloadInterval = sInitLoadIconCount;
                } else {
                    preloadInterval = mPresenter.getMaxShowCount() / 2;
                }

                // Preloading happens only when the target index lies inside the list.
                if (currentPosition > -1 &&
                        currentPosition + preloadInterval < packageEntries.size()) {
                    COUISwitchPreference preloadPreference =
                            packageEntries.get(currentPosition + preloadInterval).mPreference;
                    if (preloadPreference != null && !mPresenter.isIconLoaded(preloadPreference)) {
                        mPresenter.loadIcon(preloadPreference.getKey(),
                                (icon) -> {
                                    // The presenter is checked again in the callback, and the icon
                                    // is set only if it still reports this preference as not
                                    // loaded.
                                    if (!mPresenter.isIconLoaded(preloadPreference)) {
                                        preloadPreference.setIcon(icon);
                                    }
                                });
                    }
                }
                // The row's own icon is set from the callback together with a spring animation on
                // its ImageView; if the holder has no icon view, the icon is not set.
                if (!mPresenter.isIconLoaded(this)) {
                    mPresenter.loadIcon(getKey(), (icon) -> {
                        ImageView imageView = (ImageView) holder.findViewById(android.R.id.icon);
                        if (imageView != null && !mPresenter.isIconLoaded(this)) {
                            this.setIcon(icon);
                            COUISpringAnimation oKAnimation = generateFadeInAnimation(imageView);
                            oKAnimation.v();
                        }
                    });
                }

            }
        };
    }

    /**
     * Produces an empty ALPHA_8 bitmap sized to the list icon dimension, which is truncated to
     * whole pixels, and wraps it as a drawable.
     */
    private Drawable generateTransparentDrawable(Context context) {
        int iconSize =
                (int) context.getResources().getDimension(R.dimen.app_icon_size_in_list);
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ALPHA_8);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        return bitmapDrawable;
    }

    /**
     * Builds an alphabetical section index from the entries and attaches it to a fast scroller,
     * which is created once and reused on later calls. It does nothing unless the fragment is
     * attached.
     */
    private void setAppsList(ArrayList<AppEntry> packageEntries) {
        if (isAdded()) {
            mRecyclerView.setForceDarkAllowed(false);
            AlphabeticalAppsList alphabeticalAppsList = new AlphabeticalAppsList(mContext);
            alphabeticalAppsList.setAppEntries(packageEntries);
            alphabeticalAppsList.createSectionInfo();
            if (mScroller == null) {
                mScroller = new COUIAppListFastScroller(mRecyclerView, mContext);
            }
            mScroller.setAlphabeticalAppsList(alphabeticalAppsList);
            mScroller.setNeedShowMessage(true);
        }
    }

    /**
     * Static, so the change is shared by all instances.
     */
    private static void setInitLoadIconCount() {
        sInitLoadIconCount = INIT_LOAD_ICOM_COUNT_TABLET;
    }

    /**
     * Returns null when no context is set yet; initPreferences logs this case and skips the entry.
     * The placeholder icon is applied only while the presenter reports the icon as not loaded. The
     * key identifies the app in onPreferenceChange.
     */
    @Override
    public COUISwitchPreference createNewSwitchPreference(String key, // switch key 值
                                                          CharSequence title) { // switch 标题
        if (mContext == null) {
            LogUtils.d(TAG, "createNewSwitchPreference -- mContext is null!");
            return null;
        }
        COUISwitchPreference coui = generateSwitchPreference();

        coui.setBorderRectRadius(0);
        coui.setTitle(title);
        if (mPresenter != null && !mPresenter.isIconLoaded(coui)) {
            coui.setIcon(mTransparentDrawable);
        }
        coui.setKey(key); // 设置preference Key 值
        coui.setPersistent(true);
        coui.setOnPreferenceChangeListener(this);
        return coui;
    }

    @Override
    public void updatePreferenceTitleCount(boolean canShowMore) {
        // true selects 3 and false selects 2.
        mPreferenceTitleCount = canShowMore ? NUM_3 : NUM_2;
    }

    /**
     * Shows or hides the notice category to match the mode and records the mode for
     * initPreferences. The notice animation starts only when the mode is being entered.
     */
    @Override
    public void enterPowerSaveMode(boolean isInPowerSavingModel) {
        LogUtils.d(TAG, "enterPowerSaveMode isInPowerSavingModel : " + isInPowerSavingModel);

        mIsPowerSavingModleOn = isInPowerSavingModel;
        if (mPowerSaveModeNoticeCategory != null) {
            mPowerSaveModeNoticeCategory.setVisible(isInPowerSavingModel);
        }
        if (isInPowerSavingModel && mPowerSaveModeNoticeCategory != null) {
            NoticePreference noticePreference =
                    (NoticePreference) mPowerSaveModeNoticeCategory
                            .findPreference(PREFERENCE_POWER_SAVE_MODE_NOTICE);
            if (noticePreference != null) {
                noticePreference.setDrawableAnimation(true);
                noticePreference.playAnimation();
            }
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public String getTitle() {
        return getString(R.string.oplus_lock_setting_title);
    }

    /**
     * Re-registers every entry with the presenter in list order. A preference is created and added
     * to a category, chosen from its lock state at that moment, only on first sight. An existing
     * preference stays in its current category, and only its order and checked state are
     * refreshed. Null entries are skipped, but their index is still consumed, which leaves a gap
     * in the order values.
     */
    @Override
    public void initPreferences(ArrayList<AppEntry> packageEntries) {
        this.packageEntries = packageEntries;
        // clear preference list in presenter
        mPresenter.clearPackageEntry();
        // 初始化所有 packageEntries
        int size = packageEntries.size();
        for (int i = 0; i < size; i++) {
            AppEntry item = packageEntries.get(i);
            if (item == null) {
                LogUtils.d(TAG, "initPreference, packageEntry is null.");
                continue;
            }
            if (item.mPreference == null) {
                // 创建新的preference
                item.mPreference =
                        createNewSwitchPreference(item.mPkgFormatStr, item.mTitle);
                if (item.mPreference == null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("initPreference -- create NULL ");
                    stringBuilder.append("Preference for package: ");
                    stringBuilder.append(item.mPkgFormatStr);
                    LogUtils.d(TAG, stringBuilder.toString());
                    continue;
                }
                // 加入到相应组内
                if (!item.isLocked()) {
                    if (mUnLockedCategory != null) {
                        mUnLockedCategory.addPreference(item.mPreference);
                    }
                } else {
                    if (mLockedCategory != null) {
                        mLockedCategory.addPreference(item.mPreference);
                    }
                }
            }
            // The order is the list index, so rows follow packageEntries; the checked state
            // mirrors isLocked on every call.
            item.mPreference.setOrder(i);
            item.mPreference.setChecked(item.isLocked());
            mPresenter.addPackageEntry(item);
            if (!mPresenter.isIconLoaded(item.mPreference)) {
                // Only the first sInitLoadIconCount rows load icons eagerly, for example 15 on
                // phones or 20 on tablets; the rest load when bound or preloaded.
                if (i < sInitLoadIconCount) {
                    mPresenter.loadIcon(item.mPreference.getKey(),
                            icon -> item.mPreference.setIcon(icon));
                }
            }
        }
        // 设置快速滚动条的字母索引列表
        if (!mIsPowerSavingModleOn) {
            setAppsList(packageEntries);
        }
    }

    /**
     * Relies on super.onCreate having inflated the preference screen, which every lookup below
     * uses. It also creates the presenter, which onCreateView and onResume call later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置保持preference顺序
        getPreferenceScreen().setOrderingAsAdded(true);

        mRecentStyleTitle = (COUIPreferenceCategory) findPreference(
                CATEGORY_RECENT_STYLE_TITLE_KEY);
        // When stack layout is unsupported, the title and layout preference are removed. The
        // layout field is set to null so that onDestroy does not unregister an observer that was
        // never registered.
        if (mRecentStyleTitle != null) {
            boolean isStackSupport = OplusStackRecentsConfig.isStackSupported();
            if (!isStackSupport) {
                mRecentStyleTitle.setVisible(false);
                getPreferenceScreen().removePreference(mRecentStyleTitle);
            }
            if (AppFeatureUtils.isFoldScreen()) {
                mRecentStyleTitle.setTitle(R.string.oplus_recent_layout_setting_fold_title);
            }
        }
        mRecentStyleLayout = (RecentStyleLayoutPreference) findPreference(
                CATEGORY_RECENT_STYLE_LAYOUT_KEY);
        if (mRecentStyleLayout != null) {
            boolean isStackSupport = OplusStackRecentsConfig.isStackSupported();
            if (!isStackSupport) {
                mRecentStyleLayout.setVisible(false);
                getPreferenceScreen().removePreference(mRecentStyleLayout);
                mRecentStyleLayout = null;
            } else {
                mRecentStyleLayout.setVisible(true);
                // This registration is paired with unregisterContentObserver in onDestroy.
                mRecentStyleLayout.registerContentObserver();
            }
        }
        mLockedCategory = (PreferenceCategory) findPreference(CATEGORY_LOCKED_APPS_KEY);
        if (mLockedCategory != null) {
            mLockedCategory.setVisible(false);
        }
        mUnLockedCategory = (PreferenceCategory) findPreference(CATEGORY_UNLOCK_APPS_KEY);
        if (mUnLockedCategory != null) {
            mUnLockedCategory.setVisible(false);
        }
        mBottomDivider = (PreferenceCategory) findPreference(CATEGORY_BOTTOM_DIVIDER_KEY);
        if (mBottomDivider != null) {
            mBottomDivider.setVisible(false);
        }
        mPowerSaveModeNoticeCategory = (COUIPreferenceCategory) findPreference(
                CATEGORY_POWER_SAVE_MODE_NOTICE_KEY);
        if (mPowerSaveModeNoticeCategory != null) {
            mPowerSaveModeNoticeCategory.setVisible(false);
        }
        mDisplayMemoryInforSwitch = (COUISwitchPreference) findPreference(
                MEMORY_INFO_KEY);
        if (mDisplayMemoryInforSwitch != null) {
            mDisplayMemoryInforSwitch.setOnPreferenceChangeListener(this);
        }
        mDisplayInformationCategory = (COUIPreferenceCategory) findPreference(
                CATEGORY_DISPLAY_INFORMATION_KEY);
        // The presenter must exist before onCreateView, which calls setMemoryInfoSwitch on it.
        mPresenter = new LockSettingPresenter(this);
        // 未加锁应用分组、已加锁应用分组初始均未展示
        mUnLockedCategoryVisible = false;
        mLockedCategoryVisible = false;
        mDisplayPhoneManagerEntranceSwitch = (COUISwitchPreference) findPreference(
                PHONE_MANAGER_ENTRANCE_KEY);
        // The switch is hidden when it should not be shown; when it is shown but the entrance is
        // unsupported, no change listener is attached here.
        if (mDisplayPhoneManagerEntranceSwitch != null) {
            PhoneManagerEntranceManger.Companion companion =
                    PhoneManagerEntranceManger.Companion;
            if (!companion.shouldShowPhoneManagerCleanSwitch()) {
                mDisplayPhoneManagerEntranceSwitch.setVisible(false);
            } else if (companion.supportPhoneManagerEntrance()) {
                mDisplayPhoneManagerEntranceSwitch.setOnPreferenceChangeListener(this);
            }
        }
        if (AppFeatureUtils.isTablet()) {
            setInitLoadIconCount();
        }
    }

    /**
     * 加载Preference
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        LogUtils.d(TAG, "onCreatePreferences");
        addPreferencesFromResource(R.xml.app_lock_setting);
    }

    /**
     * Shows the loading view, matching the initial mLoadingViewVisible. If the context is missing,
     * it returns null before the placeholder icon and the memory switch setup run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading_layout);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mRecyclerView = getListView();
        mRecyclerView.setVerticalScrollBarEnabled(false);
        // 不消费列表的触摸事件
        mRecyclerView.setOnTouchListener((v, event) -> false);
        mContext = getContext();
        if (mContext == null) {
            return null;
        }
        mTransparentDrawable = generateTransparentDrawable(mContext);
        mPresenter.setMemoryInfoSwitch();
        boolean flag = MemoryInfoManager.getInstance(mContext).isAllowMemoryInfoDisplay();
        // When memory info may not be displayed, its switch is hidden, and the whole display
        // information category is removed if the phone manager switch is hidden too.
        if (!flag) {
            if (mDisplayMemoryInforSwitch != null) {
                mDisplayMemoryInforSwitch.setVisible(false);
                if (!mDisplayMemoryInforSwitch.isVisible()
                        && !mDisplayPhoneManagerEntranceSwitch.isVisible()) {
                    getPreferenceScreen().removePreference(mDisplayInformationCategory);
                }
            }
        }
        if (mLoadingView != null && OplusStackRecentsConfig.isStackSupported()) {
            boolean supportPhoneManagerEntrance =
                    PhoneManagerEntranceManger.Companion.supportPhoneManagerEntrance();
            int paddingTop = mContext.getResources().getDimensionPixelSize(
                    R.dimen.oplus_setting_recent_loading_view_padding_top_default);
            // Exactly one of memory info or phone manager entrance available selects the extra
            // padding, both select the all padding, and neither keeps the default.
            if ((flag && !supportPhoneManagerEntrance) || (!flag && supportPhoneManagerEntrance)) {
                paddingTop = mContext.getResources().getDimensionPixelSize(
                        R.dimen.oplus_setting_recent_loading_view_padding_top_extra);
            } else if (flag && supportPhoneManagerEntrance) {
                paddingTop = mContext.getResources().getDimensionPixelSize(
                        R.dimen.oplus_setting_recent_loading_view_padding_top_all);
            }
            mLoadingView.setPadding(mLoadingView.getPaddingLeft(), paddingTop,
                    mLoadingView.getPaddingRight(), mLoadingView.getPaddingBottom());
        }
        return view;
    }

    /**
     * Tears down the presenter, clears the notice preference's navigation listener and unregisters
     * the layout observer if one was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();

        if (mPowerSaveModeNoticeCategory != null) {
            NoticePreference noticePreference =
                    (NoticePreference) mPowerSaveModeNoticeCategory.findPreference(
                            PREFERENCE_POWER_SAVE_MODE_NOTICE);
            if (noticePreference != null) {
                noticePreference.getPreferenceManager().setOnNavigateToScreenListener(null);
            }
        }
        if (mRecentStyleLayout != null) {
            mRecentStyleLayout.unregisterContentObserver();
        }
    }

    /**
     * Returning false rejects the change, so the switch keeps its state. Non-boolean values are
     * rejected; otherwise the presenter's result decides the outcome. Keys other than the two info
     * switches are treated as app keys.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            return false;
        }
        String key = preference.getKey();
        if (!(newValue instanceof Boolean)) {
            return false;
        }
        boolean switchState = ((Boolean) newValue).booleanValue();
        if (MEMORY_INFO_KEY.equals(key)) {
            return mPresenter.saveMemoryInfoSwitch(switchState);
        } else if (PHONE_MANAGER_ENTRANCE_KEY.equals(key)) {
            return mPresenter.savePhoneManagerEntranceSwitch(switchState);
        } else {
            // 保存应用开关状态, 更新应用 packageEntries
            return mPresenter.updateEntry(key, switchState);
        }
    }

    /**
     * Runs on every resume, so switch states and the app list pick up changes made while the
     * screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.setMemoryInfoSwitch();
        mPresenter.setPhoneManagerEntranceSwitch();
        // 更新应用锁列表 packageEntries
        mPresenter.updateInterestedApps();
    }

    /**
     * Tries the locked category first and the unlocked one only if that removal fails; with no
     * locked category, nothing is removed.
     */
    @Override
    public void removePreference(COUISwitchPreference preference) {
        if (mLockedCategory != null) {
            if (!mLockedCategory.removePreference(preference) && mUnLockedCategory != null) {
                mUnLockedCategory.removePreference(preference);
            }
        }
    }

    @Override
    public void showBottomDivider(boolean visible) {
        if (mBottomDivider != null) {
            mBottomDivider.setVisible(visible);
        }
    }

    @Override
    public void showLoadingView(boolean visible) {
        // A change of state sets mLoadingView's visibility without a null check, so it expects
        // onCreateView to have found the loading layout.
        if (mLoadingViewVisible != visible) {
            mLoadingViewVisible = visible;
            mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLockedCategory(boolean visible) {
        // The cached flag starts false, matching the hidden state from onCreate, and repeated
        // calls with the same value do nothing.
        if (mLockedCategoryVisible != visible) {
            mLockedCategoryVisible = visible;
            if (mLockedCategory != null) {
                mLockedCategory.setVisible(visible);
            }
        }
    }

    @Override
    public void showUnLockedCategory(boolean visible) {
        if (mUnLockedCategoryVisible != visible) {
            mUnLockedCategoryVisible = visible;
            if (mUnLockedCategory != null) {
                mUnLockedCategory.setVisible(visible);
            }
        }
    }

    @Override
    public void updateMemoryInfoSwitch(boolean switchState) {
        // setChecked called from code does not invoke the change listener, so presenter updates do
        // not loop back through onPreferenceChange.
        if (null != mDisplayMemoryInforSwitch) {
            mDisplayMemoryInforSwitch.setChecked(switchState);
        }
    }

    @Override
    public void updatePhoneManagerEntranceSwitch(boolean switchState) {
        if (null != mDisplayPhoneManagerEntranceSwitch) {
            mDisplayPhoneManagerEntranceSwitch.setChecked(switchState);
        }
    }
}
