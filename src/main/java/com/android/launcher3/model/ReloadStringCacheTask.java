/*
 * Reloads the string cache through the model delegate under the dataModel lock, then binds a clone
 * to the callbacks, so the UI receives a snapshot that later reloads into dataModel.stringCache do
 * not change.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;

public class ReloadStringCacheTask extends BaseModelUpdateTask {

    private ModelDelegate mModelDelegate;

    /**
     * @param modelDelegate ModelDelegate used to load the string cache.
     */
    public ReloadStringCacheTask(ModelDelegate modelDelegate) {
        this.mModelDelegate = modelDelegate;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        synchronized (dataModel) {
            mModelDelegate.loadStringCache(dataModel.stringCache);

            StringCache stringCache = dataModel.stringCache.clone();
            scheduleCallbackTask(callbacks -> callbacks.bindStringCache(stringCache));
        }
    }
}
