/*
 * Lets a string resource name a replacement class for an implementation. getObject reads the name,
 * tries to build that class by reflection, and builds the requested class instead when the name is
 * empty or the build fails. newInstance prefers a constructor taking a Context and uses a
 * no-argument one only when none takes a Context.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * A class whose implementation a string resource may replace: the resource names the subclass to
 * create instead.
 */
public interface ResourceBasedOverride {

    class Overrides {
        private static final String TAG = "Overrides";

        /**
         * An instance of the class named by the string resource resId, or of cls when the
         * resource is empty or its class cannot be made. The class needs a constructor taking a
         * Context or none.
         */
        public static <T extends ResourceBasedOverride> T getObject(
                Class<T> cls, Context context, int resId) {
            String className = context.getString(resId);
            if (!TextUtils.isEmpty(className)) {
                try {
                    Class<?> overrideClass = Class.forName(className);
                    // cls.cast throws ClassCastException, a RuntimeException, when the named class
                    // is not a T. So a wrong name is logged and the default class is built
                    // instead.
                    return cls.cast(newInstance(overrideClass, context));
                } catch (ClassNotFoundException | RuntimeException e) {
                    Log.e(TAG, "Bad overriden class " + className, e);
                }
            }
            // Failure here is not caught, so a default class without a usable constructor throws a
            // RuntimeException to the caller.
            return cls.cast(newInstance(cls, context));
        }

        private static Object newInstance(Class<?> cls, Context context) {
            try {
                try {
                    // getDeclaredConstructor finds only constructors declared on the class itself.
                    // setAccessible is not called, so a constructor that cannot be accessed ends
                    // in IllegalAccessException, wrapped as a RuntimeException.
                    return cls.getDeclaredConstructor(Context.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    return cls.getDeclaredConstructor().newInstance();
                }
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
