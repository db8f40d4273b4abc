/*
 * Base for variable updaters that react to one notification type through the NotifierManager
 * returned by getInstance. init acquires the type's notifier and onRenderThreadStoped releases it,
 * while pause and resume pass this listener with the type. Subclasses supply onNotify, and tick
 * does nothing by default.
 */
package com.oplus.fancyicon.data.updater;

import android.content.Context;
import android.content.Intent;

import com.oplus.fancyicon.NotifierManager;

public abstract class NotifierVariableUpdater implements NotifierManager.OnNotifyListener {
    protected NotifierManager mNotifierManager;
    private String mType;

    @Override
    public abstract void onNotify(Context context, Intent intent, Object data);

    public void tick(long currentTime) {
    }

    public NotifierVariableUpdater(String type, Context context) {
        this.mType = type;
        this.mNotifierManager = NotifierManager.getInstance(context);
    }

    public void init() {
        this.mNotifierManager.acquireNotifier(this.mType);
    }

    public void onRenderThreadStoped() {
        this.mNotifierManager.releaseNotifier(this.mType);
    }

    public void pause() {
        this.mNotifierManager.pause(this.mType, this);
    }

    public void resume() {
        this.mNotifierManager.resume(this.mType, this);
    }
}
