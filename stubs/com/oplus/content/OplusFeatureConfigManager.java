// Stand-in for the phone maker's feature configuration service: a feature is present when the
// package manager reports it as a system feature; action observers are kept and told of changes.
package com.oplus.content;

import android.app.ActivityThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusFeatureConfigManager implements IOplusFeatureConfigManager {
    private static final OplusFeatureConfigManager sInstance = new OplusFeatureConfigManager();
    private final List<OnFeatureActionObserver> mObservers = new CopyOnWriteArrayList<>();

    public interface OnFeatureActionObserver {
        void onFeaturesActionUpdate(String action, String actionValue, IOplusFeatureConfigManager.FeatureID id);
    }

    public static OplusFeatureConfigManager getInstance() {
        return sInstance;
    }

    @Override
    public boolean hasFeature(String name) {
        return ActivityThread.currentApplication().getPackageManager().hasSystemFeature(name);
    }

    public boolean registerFeatureActionObserver(OnFeatureActionObserver observer) {
        return mObservers.add(observer);
    }

    public boolean unregisterFeatureActionObserver(OnFeatureActionObserver observer) {
        return mObservers.remove(observer);
    }

    public void notifyFeatureAction(String action, String actionValue, IOplusFeatureConfigManager.FeatureID id) {
        for (OnFeatureActionObserver observer : mObservers) {
            observer.onFeaturesActionUpdate(action, actionValue, id);
        }
    }
}
