/*
 * Holds the variable binders added to it, in the order they were added. It passes each life-cycle
 * call (init, tick, pause, resume, render thread stop) to every binder in that order. findBinder
 * lets other code look up a binder by name.
 */
package com.oplus.fancyicon.data.binder;

import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * The variable binders declared under a manifest's VariableBinders element, driven through the
 * root's life cycle. Binder kinds the engine has no class for are skipped.
 */
public class VariableBinderManager {
    private final ScreenElementRoot mRoot;
    private final ArrayList<VariableBinder> mBinders = new ArrayList<>();

    public VariableBinderManager(Element element, ScreenElementRoot root) {
        mRoot = root;
    }

    public void add(VariableBinder binder) {
        mBinders.add(binder);
    }

    /**
     * Linear search that returns the first binder with that name, or null when none matches;
     * TextUtils.equals also matches a null name to a binder whose name is null.
     */
    public VariableBinder findBinder(String name) {
        for (VariableBinder binder : mBinders) {
            if (TextUtils.equals(name, binder.getName())) {
                return binder;
            }
        }
        return null;
    }

    public void init() {
        for (VariableBinder binder : mBinders) {
            binder.init();
        }
    }

    public void tick() {
        for (VariableBinder binder : mBinders) {
            binder.tick();
        }
    }

    public void pause() {
        for (VariableBinder binder : mBinders) {
            binder.pause();
        }
    }

    public void resume() {
        for (VariableBinder binder : mBinders) {
            binder.resume();
        }
    }

    public void onRenderThreadStoped() {
        for (VariableBinder binder : mBinders) {
            binder.onRenderThreadStoped();
        }
    }
}
