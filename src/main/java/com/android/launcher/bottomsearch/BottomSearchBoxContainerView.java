/*
 * Hosts one app widget as a full-size child. inflateAndBindSearchBox drops any previous widget
 * view, then reuses the widget id saved under KEY_SEARCH_APPWIDGET_ID if the system still maps it
 * to the requested provider. Otherwise it frees that id, allocates and binds a new one, and saves
 * it. The created host view is tagged with a LauncherAppWidgetInfo of the id and provider, which
 * getAppWidgetInfo reads back. Without a provider argument, the first installed provider accepted
 * by BottomSearchCommonUtils.isBottomSearchWidget is used.
 */
package com.android.launcher.bottomsearch;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.oplus.basecommon.log.LogUtils;

import java.util.List;

/**
 * The search box shown under the hotseat: a frame that holds the bound search widget. The widget
 * id is kept in the preferences so the same widget is bound again after a restart.
 */
public class BottomSearchBoxContainerView extends FrameLayout {

    private static final String TAG = "BottomSearchBoxContainerView";

    /**
     * Set only after a successful bind and cleared at the start of each new bind.
     */
    private View mSearchBoxWidgetView;

    public BottomSearchBoxContainerView(Context context) {
        this(context, null);
    }

    public BottomSearchBoxContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSearchBoxContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The bound search widget's view, null until one is bound. */
    public View getSearchBoxWidgetView() {
        return mSearchBoxWidgetView;
    }

    /** The item of the bound search widget, null until one is bound. */
    public LauncherAppWidgetInfo getAppWidgetInfo() {
        // Returns the tag set by inflateAndBindSearchBox; a view carrying any other tag gives
        // null.
        return mSearchBoxWidgetView != null && mSearchBoxWidgetView.getTag() instanceof LauncherAppWidgetInfo
                ? (LauncherAppWidgetInfo) mSearchBoxWidgetView.getTag() : null;
    }

    /** Binds the installed bottom search widget, see {@link #inflateAndBindSearchBox(Launcher, ComponentName)}. */
    public AppWidgetHostView inflateAndBindSearchBox(Launcher launcher) {
        // When no installed provider matches, the provider is null and the call returns null
        // without touching the current view.
        return inflateAndBindSearchBox(launcher, findSearchWidgetProvider(launcher));
    }

    /**
     * Binds the widget of {@code provider} (the stored widget id when it still shows that provider,
     * a new id otherwise) and puts its view in this frame.
     *
     * @return the widget's view, or null when the widget cannot be bound
     */
    public AppWidgetHostView inflateAndBindSearchBox(Launcher launcher, ComponentName provider) {
        if (launcher == null || provider == null) {
            LogUtils.w(TAG, "inflateAndBindSearchBox: no launcher or no provider " + provider);
            return null;
        }
        // The old view is removed before any binding, so if the new bind fails the frame holds no
        // widget and the field stays null.
        if (mSearchBoxWidgetView != null) {
            removeView(mSearchBoxWidgetView);
            mSearchBoxWidgetView = null;
        }
        LauncherAppWidgetHost host = launcher.getAppWidgetHost();
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        AppWidgetHostView hostView;
        int appWidgetId = BottomSearchCommonUtils.getAppWidgetId(launcher);
        try {
            // The default id is never looked up; it is handled like an id with no widget info.
            AppWidgetProviderInfo info = appWidgetId == BottomSearchCommonUtils.DEFAULT_SEARCH_WIDGET_ID
                    ? null : manager.getAppWidgetInfo(appWidgetId);
            // The saved id is reused only when its widget still has this exact provider. Otherwise
            // it is deleted, unless it is the default, and a fresh id is allocated and bound.
            if (info == null || !provider.equals(info.provider)) {
                if (appWidgetId != BottomSearchCommonUtils.DEFAULT_SEARCH_WIDGET_ID) {
                    host.deleteAppWidgetId(appWidgetId);
                }
                appWidgetId = host.allocateAppWidgetId();
                // On refusal the new id is deleted and the saved id reset to the default, so the
                // next call starts with a new allocation.
                if (!manager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
                    LogUtils.w(TAG, "inflateAndBindSearchBox: not allowed to bind " + provider);
                    host.deleteAppWidgetId(appWidgetId);
                    LauncherSharedPrefs.putInt(launcher,
                            BottomSearchCommonUtils.KEY_SEARCH_APPWIDGET_ID,
                            BottomSearchCommonUtils.DEFAULT_SEARCH_WIDGET_ID);
                    return null;
                }
                // Saved before createView, so if createView throws, the saved id still names this
                // bound widget and a later call reuses it while the provider matches.
                LauncherSharedPrefs.putInt(launcher,
                        BottomSearchCommonUtils.KEY_SEARCH_APPWIDGET_ID, appWidgetId);
                // Read again after binding, since the earlier info belonged to the old id or was
                // null.
                info = manager.getAppWidgetInfo(appWidgetId);
            }
            hostView = host.createView(launcher, appWidgetId, info);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "inflateAndBindSearchBox: cannot bind " + provider + ", " + e);
            return null;
        }
        // The search box flag is set only on the launcher's own host view subclass.
        if (hostView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) hostView).setIsSearchBoxWidgetView(true);
        }
        hostView.setTag(new LauncherAppWidgetInfo(appWidgetId, provider));
        mSearchBoxWidgetView = hostView;
        // MATCH_PARENT in both directions makes the widget fill this frame.
        addView(hostView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return hostView;
    }

    /** The installed provider of the bottom search widget, or null when there is none. */
    private static ComponentName findSearchWidgetProvider(Context context) {
        List<AppWidgetProviderInfo> providers =
                AppWidgetManager.getInstance(context).getInstalledProviders();
        if (providers != null) {
            // The first matching provider in the manager's list wins; a null list gives null.
            for (AppWidgetProviderInfo info : providers) {
                if (BottomSearchCommonUtils.isBottomSearchWidget(info)) {
                    return info.provider;
                }
            }
        }
        return null;
    }
}
