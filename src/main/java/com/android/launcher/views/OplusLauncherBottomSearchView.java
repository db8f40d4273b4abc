package com.android.launcher.views;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.VersionInfo;
import com.android.common.debug.LogUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.BottomSearchBoxManager;
import com.android.launcher.R;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.widget.OplusUserLockedAppWidgetHostView;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.DeferredAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.PendingAppWidgetHostView;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.statistics.LauncherStatistics;

public class OplusLauncherBottomSearchView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "OplusLauncherBottomSearchView";
    private Context mContext;
    private PopupWindow mRemovePopupWindow;
    private AppWidgetHostView mSearchBoxWidgetView;
    public int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public static final String REFRESH_LAYOUT_ACTION = "com.android.launcher.action.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION";
    public static final String SEARCH_APPWIDGET_ID = "search_appwidget_id";
    public static final String IS_SHOW_SEARCH_BOX = "is_show_search_box";
    public static final String IS_NEED_RESET_INDICATOR = "is_need_reset_indicator";
    private static final String GOOGLE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    private static final String GOOGLE_SEARCH_WIDGET_PROVIDER = GOOGLE_SEARCH_PACKAGE + ".SearchWidgetProvider";
    private static final String CHROME_SEARCH_PACKAGE = "com.android.chrome";
    private static final String CHROME_SEARCH_WIDGET_PROVIDER = "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider";
    private static final String SOURCE_KEY = "source";
    private static final String SOURCE_VALUE = "launcher_bottom_search";

    public OplusLauncherBottomSearchView(Context context) {
        this(context, null);
    }

    public OplusLauncherBottomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusLauncherBottomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Enlarges the widget size by the provider's padding and shifts it back
     * with negative start and top margins.
     */
    private FrameLayout.LayoutParams getSearchLayoutParams(int width, int height) {
        FrameLayout.LayoutParams lp;
        // Chrome's widget gets the padding once on each side: with padding 8, a 1000x100 request
        // becomes 1016x116 shifted by -8 start and -8 top.
        if (VersionInfo.isRussianVersion()) {
            int mPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_chrome_widget_padding);
            lp = new FrameLayout.LayoutParams(width + mPadding * 2, height + mPadding * 2);
            lp.setMarginStart(-mPadding);
            lp.topMargin = -mPadding;

        } else {
            // The Google widget gets double padding horizontally: with padding 8, 1000x100 becomes
            // 1032x116 shifted by -16 start and -8 top, keeping the visible box aligned.
            int mPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_google_widget_padding);
            lp = new FrameLayout.LayoutParams(width + mPadding * 4, height + mPadding * 2);
            lp.setMarginStart(-mPadding * 2);
            lp.topMargin = -mPadding;
        }
        return lp;
    }

    private void initView() {
        // When FeatureOption.isExp is set this view skips its own background, click handlers and
        // icon; the embedded widget handles interaction instead.
        if (FeatureOption.isExp) {
            return;
        }
        setOnLongClickListener(this);
        setBackground(mContext.getDrawable(R.drawable.bg_launcher_search_view));
        // Posted so the child icon is looked up after the layout children have been inflated and
        // attached.
        post(() -> {
            setSearchIconVisible();
        });
        setOnClickListener(this);
    }

    private boolean isCanBindSearchAppWidgetId(LauncherAppWidgetHost appwidgetHost,
                                               AppWidgetManager appWidgetManager,
                                               ComponentName component) {
        // Binding succeeds only if the launcher already holds bind permission; on failure the id
        // is released and the stored id reset to invalid, so the next inflate starts from a fresh
        // allocation instead of reusing a dead id.
        boolean isCanBind = appWidgetManager.bindAppWidgetIdIfAllowed(mAppWidgetId, component);
        if (isCanBind) {
            LauncherSharedPrefs.putInt(mContext, SEARCH_APPWIDGET_ID, mAppWidgetId);
        } else {
            appwidgetHost.deleteAppWidgetId(mAppWidgetId);
            LauncherSharedPrefs.putInt(mContext, SEARCH_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            mSearchBoxWidgetView = null;
            LogUtils.e(TAG, "fail to bind search box appWidgetId : " + component.toShortString());
        }
        return isCanBind;
    }

    /**
     * Shown by default only when FeatureOption.isExp is set and the bottom search box has not been
     * disabled.
     */
    public static boolean isDefaultShow() {
        if (FeatureOption.isExp) {
            return !BottomSearchBoxManager.isDisableBottomSearchBox(LauncherApplication.getAppContext());
        }
        return false;
    }

    private boolean isSearchBoxAppWidget(ComponentName component, AppWidgetProviderInfo providerInfo) {
        // Compared as flattened strings, so a null provider string on either side only matches
        // another null.
        return TextUtils.equals(providerInfo.provider.flattenToString(), component.flattenToString());
    }

    private void setSearchIconVisible() {
        ImageView ivSearchIcon = findViewById(R.id.iv_search_icon);
        ivSearchIcon.setVisibility(VISIBLE);
    }

    private void showRemovePopWindow(View anchor) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View pop = mInflater.inflate(R.layout.pop_remove_search_box, this, false);
        pop.setOnClickListener(this);
        // The window is created once and reused; a later call still inflates a new content view
        // but leaves the first one in the window.
        if (mRemovePopupWindow == null) {
            mRemovePopupWindow = new PopupWindow(pop);
        }
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.pop_remove_search_box_with);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.pop_remove_search_box_height);
        mRemovePopupWindow.setWidth(w);
        mRemovePopupWindow.setHeight(h);
        // Outside-touch and focus let a tap elsewhere or the back key dismiss the popup.
        mRemovePopupWindow.setOutsideTouchable(true);
        mRemovePopupWindow.setFocusable(true);
        int[] p = new int[2];     //anchor location on screen
        anchor.getLocationOnScreen(p);
        mRemovePopupWindow.setAnimationStyle(R.style.remove_pop_animation);
        // The popup is centred horizontally on the anchor and sits directly above it, its bottom
        // edge touching the anchor's top.
        int x = p[0] + anchor.getWidth() / 2 - w / 2;
        int y = p[1] - h;
        int showingGravity = Gravity.NO_GRAVITY;
        ActivityContext activityContext = ActivityContext.lookupContext(mContext);
        // In multi-window mode screen coordinates are unreliable, so the popup is anchored to the
        // bottom centre instead, offset by the search box margin that matches the navigation mode.
        if (activityContext.getDeviceProfile().config().isMultiWindowMode()) {
            showingGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            x = 0;
            if (DisplayController.getNavigationMode(getContext()) != DisplayController.NavigationMode.NO_BUTTON) {
                y = getResources().getDimensionPixelOffset(R.dimen.search_box_margin_bottom);
            } else {
                y = getResources().getDimensionPixelOffset(R.dimen.search_box_margin_bottom_no_navigation);
            }
        }
        LogUtils.d(TAG, "showRemovePopWindow(), mRemovePopupWindow window ready add.");
        mRemovePopupWindow.showAtLocation(anchor, showingGravity, x, y);
    }

    public void disMissRemovePopupWindow() {
        if (null != mRemovePopupWindow && mRemovePopupWindow.isShowing()) {
            mRemovePopupWindow.dismiss();
        }
    }

    /**
     * Removes the previous search box view and binds the search widget,
     * allocating a new widget id when the stored one is missing or unusable.
     */
    public void inflateAndBindSearchBox(boolean reInflate) {
        // An existing view is kept unless reInflate is set, so repeated calls are cheap;
        // removeView below runs with a null view on the first call.
        if (null != mSearchBoxWidgetView && !reInflate) return;
        removeView(mSearchBoxWidgetView);
        final LauncherAppWidgetHost appwidgetHost = Launcher.getLauncher(mContext).getAppWidgetHost();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        ComponentName searchBoxComponent;
        int widgetHeight;
        if (VersionInfo.isRussianVersion()) {
            searchBoxComponent = new ComponentName(CHROME_SEARCH_PACKAGE,
                    CHROME_SEARCH_WIDGET_PROVIDER);
            widgetHeight =
                    mContext.getResources().getDimensionPixelOffset(R.dimen.chrome_search_box_height);
        } else {
            searchBoxComponent = new ComponentName(GOOGLE_SEARCH_PACKAGE,
                    GOOGLE_SEARCH_WIDGET_PROVIDER);
            widgetHeight =
                    mContext.getResources().getDimensionPixelOffset(R.dimen.search_box_height);
        }
        try {
            mAppWidgetId = LauncherSharedPrefs.getInt(mContext, SEARCH_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // No stored id means nothing has been bound yet; a new id is allocated and must be
            // bound before provider info can be read for it.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                mAppWidgetId = appwidgetHost.allocateAppWidgetId();
                if (!isCanBindSearchAppWidgetId(appwidgetHost, appWidgetManager, searchBoxComponent)) {
                    return;
                }
            }
            WidgetManagerHelper appWidgetManagerHelper = new WidgetManagerHelper(mContext);
            LauncherAppWidgetProviderInfo appWidgetInfo = appWidgetManagerHelper.getLauncherAppWidgetInfo(mAppWidgetId);
            // A stored id can outlive its binding or point at another provider, so the id is
            // verified against the search component and replaced with a freshly allocated one when
            // it does not match.
            if (null == appWidgetInfo || !isSearchBoxAppWidget(searchBoxComponent, appWidgetInfo)) {
                mAppWidgetId = appwidgetHost.allocateAppWidgetId();
                if (!isCanBindSearchAppWidgetId(appwidgetHost, appWidgetManager, searchBoxComponent)) {
                    return;
                }
                appWidgetInfo = appWidgetManagerHelper.getLauncherAppWidgetInfo(mAppWidgetId);
            }
            mSearchBoxWidgetView = appwidgetHost.createView(
                    Launcher.getLauncher(mContext),
                    mAppWidgetId,
                    appWidgetInfo);
            if (mSearchBoxWidgetView instanceof CustomLauncherAppWidgetHostView) {
                ((CustomLauncherAppWidgetHostView) mSearchBoxWidgetView).setIsSearchBoxWidgetView(true);
            }
        } catch (Exception e) {
            mSearchBoxWidgetView = null;
            LogUtils.e(TAG, "fail to inflate and bind search box widget, we will handle it at onUserUnlocked again  : " + searchBoxComponent.toShortString());
            return;
        }
        // The left margin is doubled to cover both sides, so the widget spans the display width
        // minus symmetric margins.
        final int marginAndPadding = this.getResources().getDimensionPixelOffset(R.dimen.search_box_view_margin_left) * 2;
        int widgetWidth = this.getResources().getDisplayMetrics().widthPixels - marginAndPadding;
        LayoutParams layoutParams = getSearchLayoutParams(widgetWidth, widgetHeight);
        mSearchBoxWidgetView.setAlpha(0.85f);
        mSearchBoxWidgetView.setOnLongClickListener(this);
        // The tag carries the id and component so long-press and drag handling can identify this
        // widget like a workspace widget.
        mSearchBoxWidgetView.setTag(new LauncherAppWidgetInfo(mAppWidgetId, searchBoxComponent));
        // Min and max sizes are both the same pair, which pins the provider to a single fixed
        // size.
        mSearchBoxWidgetView.updateAppWidgetSize(null,
                widgetWidth,
                widgetHeight,
                widgetWidth,
                widgetHeight);
        addView(mSearchBoxWidgetView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.search_box_view) {
            Bundle appSearchData = new Bundle();
            appSearchData.putString(SOURCE_KEY, SOURCE_VALUE);
            // The empty initial query opens search blank; the bundle tags the request as coming
            // from the bottom search box.
            Launcher.getLauncher(getContext()).startSearch("", false, appSearchData,
                    true);
            LauncherStatistics.getInstance(mContext).statsClickBottomSearch();
        } else if (id == R.id.remove_search_box) {
            // While the launcher layout is locked, removal is refused and only a toast is shown.
            if (OplusLauncherDbUtils.checkLauncherLockedAndToast(mContext)) {
                return;
            }
            LauncherSettingsUtils lu = LauncherSettingsUtils.INSTANCE;
            // The setting is saved before the broadcast so receivers read the updated value.
            lu.setShowSearchBox(mContext, false);
            lu.sendShowSearchBoxBroadcast(mContext, false);
            if (mRemovePopupWindow != null && mRemovePopupWindow.isShowing()) {
                mRemovePopupWindow.dismiss();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showRemovePopWindow(v);
        // Consuming the long press stops it from also reaching the workspace long-press handling.
        return true;
    }

    /**
     * Placeholder views (deferred, user-locked or pending) are replaced with a real widget view; a
     * view that is already live is left as is.
     */
    public void reInflateIfNeed() {
        if (!FeatureOption.isExp) {
            return;
        }
        if (mSearchBoxWidgetView instanceof DeferredAppWidgetHostView) {
            inflateAndBindSearchBox(true);
        } else if (mSearchBoxWidgetView instanceof OplusUserLockedAppWidgetHostView) {
            inflateAndBindSearchBox(true);
        } else if (mSearchBoxWidgetView instanceof PendingAppWidgetHostView) {
            inflateAndBindSearchBox(true);
        }
    }

    public static void showSearchIcon(OplusLauncherBottomSearchView searchView) {
        searchView.setSearchIconVisible();
    }
}
