/*
 * Creates views during layout inflation by loading each tag name as a class through a supplied
 * class loader and calling its (Context, AttributeSet) constructor reflectively. When that yields
 * no view, it falls back to a wrapped factory. Both Factory2 entry points run the same two steps,
 * and neither uses the parent argument. With no wrapped factory, an unresolved name returns null,
 * which lets LayoutInflater create the view by its own means.
 */
package com.oplus.smartsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;

public class InflaterFactory implements LayoutInflater.Factory2 {

    private LayoutInflater.Factory mBaseFactory;

    private ClassLoader mClassLoader;

    public InflaterFactory(LayoutInflater.Factory2 factory, ClassLoader classLoader) {
        // The loader is required because both create methods dereference it on every call, while
        // the wrapped factory may be null.
        if (classLoader == null) {
            throw new IllegalArgumentException("classLoader is null");
        }
        mBaseFactory = factory;
        mClassLoader = classLoader;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;

        // Any failure here is swallowed and leaves view null: a name the loader cannot resolve, a
        // class without that public constructor, a constructor that throws, or a loaded class that
        // is not a View.
        try {
            // 1. Try to construct the control through the constructor method.
            Class<?> clazz = mClassLoader.loadClass(name);
            Constructor<?> constructor =
                    clazz.getConstructor(new Class[] {Context.class, AttributeSet.class});
            view = (View) constructor
                           .newInstance(new Object[] {context, attrs});
        } catch (Exception e) {
            // Continue.
        }

        if (view == null) {
            // 2. Try factory to create the control.
            if (mBaseFactory != null) {
                // Only the three-argument Factory method is called, so the parent never reaches
                // the wrapped factory.
                view = mBaseFactory.onCreateView(name, context, attrs);
            }
        } else {
            return view;
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;

        try {
            // Same reflective attempt as the four-argument overload, with the same swallowed
            // failures.
            Class<?> clazz = mClassLoader.loadClass(name);
            Constructor<?> constructor =
                    clazz.getConstructor(new Class[]{Context.class, AttributeSet.class});
            view = (View) constructor
                    .newInstance(new Object[]{context, attrs});
        } catch (Exception e) {
            // Continue.
        }

        if (view == null) {
            // 2. Try factory to create the control.
            if (mBaseFactory != null) {
                view = mBaseFactory.onCreateView(name, context, attrs);
            }
        } else {
            return view;
        }
        return view;
    }
}
