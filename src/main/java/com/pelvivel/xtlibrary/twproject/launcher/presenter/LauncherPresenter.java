/*
 * Launcher presenter that also acts as a LauncherModelView, registering itself in LauncherModel's
 * tag map on resume and removing itself on pause or when its fragment, activity or service is
 * destroyed. The constructor calls onCreate, which passes the context to mModel, so mModel must
 * already be set by the BasePresenter constructor. Resume and pause reach the model through
 * LauncherModel.getInstance(), while the destroy methods use mModel.
 */
package com.pelvivel.xtlibrary.twproject.launcher.presenter;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.launcher.model.LauncherModel;
import com.pelvivel.xtlibrary.twproject.launcher.model.LauncherModelView;
import com.pelvivel.xtlibrary.twproject.launcher.view.LauncherView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;

public class LauncherPresenter extends BasePresenter<LauncherView, LauncherModel> implements LauncherModelView {
    private static final String TAG = "LauncherPresenter";
    private Context mContext;

    public LauncherPresenter(Context context) {
        super(context);
        mContext=context;
        onCreate();

    }
    private void onCreate()
    {
        mModel.onCreate(mContext);
    }

    @Override
    public LauncherModel getModel() {
        return null;
    }

    public void onResume(String tag) {
        LauncherModel.getInstance().addLauncherModelView(tag,this);

    }

    public void onPause(String tag) {
        LauncherModel.getInstance().removeLauncherModeView(tag);
    }

    public void onFragmentDestroy(String tag) {
        mModel.removeLauncherModeView(tag);
    }

    /**
     * The view is removed from the map before the model's activity hook runs.
     */
    public void onActivityDestroy(String tag) {
        mModel.removeLauncherModeView(tag);
        mModel.onDestroyActivity();
    }

    public void onServiceDestroy(String tag) {
        mModel.removeLauncherModeView(tag);
        mModel.onServiceDestroy();
    }
}
