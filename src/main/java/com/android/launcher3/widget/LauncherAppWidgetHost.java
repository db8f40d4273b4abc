/*
 * Extends the platform AppWidgetHost so every host view it creates is a
 * CustomLauncherAppWidgetHostView, recorded by widget id until that id is deleted or clearViews
 * runs. Provider changes fan out to registered listeners, remote views can be cached per widget
 * id, and a per-package map of update times is handed to callers to keep. startListening always
 * goes through doStartListening, which logs a failure instead of throwing and sets the listening
 * flag only on success.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AppWidgetHost of the launcher: keeps the host views it created by widget id, tells
 * listeners when the widget providers change and remembers whether it listens for updates.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    /**
     * The host id given to the platform; the widget ids it keeps for this host are tied to this
     * number.
     */
    public static final int APPWIDGET_HOST_ID = 1024;
    private static final String TAG = "LauncherAppWidgetHost";

    protected final Context mContext;
    /** The host views created by this host, by widget id. */
    protected final SparseArray<LauncherAppWidgetHostView> mViews = new SparseArray<>();
    /**
     * Each listener is held once; adding one already present does nothing.
     */
    private final ArrayList<ProviderChangedListener> mProviderChangeListeners = new ArrayList<>();
    /** Keeps remote views that arrived before the widget's view could show them. */
    public void putRemoteView(int appWidgetId, android.widget.RemoteViews views) {
        // Replaces any views already cached for that id; they stay until removeRemoteView, even
        // after deleteAppWidgetId.
        mCachedRemoteViews.put(appWidgetId, views);
    }

    /** The cached remote views of the widget, or null. */
    public android.widget.RemoteViews getRemoteView(int appWidgetId) {
        return mCachedRemoteViews.get(appWidgetId);
    }

    public void removeRemoteView(int appWidgetId) {
        mCachedRemoteViews.remove(appWidgetId);
    }

    /** When an update request was last sent to each widget package (uptime millis). */
    private final HashMap<String, Long> mSendUpdateWidgetPackageAndTime = new HashMap<>();
    private boolean mIsListening;
    private final SparseArray<android.widget.RemoteViews> mCachedRemoteViews = new SparseArray<>();

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
        mContext = context;
    }

    /** Told when the set of widget providers changes. */
    public interface ProviderChangedListener {
        void notifyWidgetProvidersChanged();
    }

    public void addProviderChangeListener(ProviderChangedListener listener) {
        if (!mProviderChangeListeners.contains(listener)) {
            mProviderChangeListeners.add(listener);
        }
    }

    public void removeProviderChangeListener(ProviderChangedListener listener) {
        mProviderChangeListeners.remove(listener);
    }

    @Override
    protected void onProvidersChanged() {
        // Iterates a copy, so a listener may add or remove listeners during its callback without
        // breaking the loop.
        for (ProviderChangedListener listener : new ArrayList<>(mProviderChangeListeners)) {
            listener.notifyWidgetProvidersChanged();
        }
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        LauncherAppWidgetHostView view = new CustomLauncherAppWidgetHostView(context);
        // A second view for the same id replaces the first in the map.
        mViews.put(appWidgetId, view);
        return view;
    }

    @Override
    public void deleteAppWidgetId(int appWidgetId) {
        super.deleteAppWidgetId(appWidgetId);
        mViews.remove(appWidgetId);
    }

    /** Forgets the host views (the workspace is rebound). */
    public void clearViews() {
        mViews.clear();
    }

    /** Starts listening for widget updates; a failure (user locked) leaves it not listening. */
    public void doStartListening() {
        try {
            super.startListening();
            // Set only after the platform call returns, so a RuntimeException leaves the flag as
            // it was.
            mIsListening = true;
        } catch (RuntimeException e) {
            Log.w(TAG, "startListening failed", e);
        }
    }

    @Override
    public void startListening() {
        doStartListening();
    }

    @Override
    public void stopListening() {
        super.stopListening();
        mIsListening = false;
    }

    public boolean isListening() {
        return mIsListening;
    }

    /** When an update request was last sent to each widget package; callers update it. */
    public HashMap<String, Long> getMsendUpdateWidgetPackageAndTime() {
        // The live map, not a copy, so one caller's writes are seen by every later caller.
        return mSendUpdateWidgetPackageAndTime;
    }
}
