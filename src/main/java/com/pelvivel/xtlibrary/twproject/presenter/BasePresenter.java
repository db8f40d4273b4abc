/*
 * Base for presenters that own a model and work with a view they attach and detach. Only a weak
 * reference to the view is kept, so a finished view can be collected.
 */
package com.pelvivel.xtlibrary.twproject.presenter;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import java.lang.ref.WeakReference;

/**
 * Presenter base: holds the context, the model the subclass gives in getModel(), and the attached
 * view, weakly so a gone view is never kept.
 */
public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {
    protected Context mContext;
    protected M mModel;
    private WeakReference<V> mViewRef;

    public BasePresenter(Context context) {
        mContext = context;
        // getModel runs inside this constructor, before the subclass's own field initialisers, so
        // it must not rely on subclass fields.
        mModel = getModel();
    }

    public abstract M getModel();

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    /**
     * Clearing and nulling the reference makes get return null until the next attachView.
     */
    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * The attached view, null when none is attached or it is gone.
     */
    public V get() {
        return mViewRef == null ? null : mViewRef.get();
    }
}
