/*
 * Process-wide launcher model holding the application context and a map of registered
 * LauncherModelView objects keyed by a caller-chosen tag. getInstance builds the single instance
 * lazily with double-checked locking, and onCreate must run before mContext is set. Views are
 * added and removed by tag; both destroy hooks have empty bodies.
 */
package com.pelvivel.xtlibrary.twproject.launcher.model;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LauncherModel<P extends BasePresenter> extends BaseModel {
    private static final String TAG = "LauncherModel";

    private Context mContext;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile LauncherModel launcherModel = null;

    private LauncherModel() {
    }

    public static LauncherModel getInstance() {
        if (launcherModel == null) {
            synchronized (LauncherModel.class) {
                if (launcherModel == null) {
                    launcherModel = new LauncherModel();
                }
            }

        }
        return launcherModel;
    }

    /**
     * ConcurrentHashMap allows registering and removing from different threads; reusing a tag
     * replaces the earlier view.
     */
    private Map<String,LauncherModelView> modelViewMap = new ConcurrentHashMap<>();

    public void onCreate(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addLauncherModelView(String tag, LauncherModelView launcherModelView) {
        modelViewMap.put(tag,launcherModelView);
    }

    public void removeLauncherModeView(String tag) {
        modelViewMap.remove(tag);
    }

    public void removeAllLauncherModeView() {
        modelViewMap.clear();
    }

    public void onDestroyActivity() {

    }

    public void onServiceDestroy() {

    }
}
