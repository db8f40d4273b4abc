/*
 * Keeps four static lookup tables that map an extension interface to a way of getting its creator,
 * and resolves them in `getExt`. Object getters, which return ready `IExtCreator` instances, are
 * consulted before creator classes, which are instantiated reflectively. Within each kind, an
 * entry registered for the exact base class wins over the base-less default. `registerObj` and
 * `registerExt` fill the tables, and `init` adds creator classes read from the `ext_api_override`
 * string array. `init` first checks that each one implements `IExtCreator` for the named
 * interface. A later registration for the same key replaces the earlier one.
 */
package com.oplus.ext.registry;

import android.content.Context;
import android.content.res.Resources;
import android.util.ArrayMap;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.core.ExtLoader;
import com.oplus.ext.core.IExtCreator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ExtRegistry {
    private static final String TAG = "ExtRegistry";
    /**
     * Base-less creator classes by interface, filled by `registerExt` and by resource overrides.
     */
    private static final Map<Class<?>, Class<?>> EXT_CLASS_CREATORS = new ArrayMap<>();
    /**
     * Per-base creator classes: one `MultiCreator` per interface, keyed inside by exact base
     * class.
     */
    private static final Map<Class<?>, MultiCreator> BASE_CLASS_EXT_MAP = new ArrayMap<>();
    /**
     * Base-less getters; they are checked before any creator class, so an override here only takes
     * effect when no getter exists or its getter returns null.
     */
    private static final ConcurrentMap<Class<?>, IExtCreatorObjGetter<?>> EXT_OBJ_GETTERS = new ConcurrentHashMap<>();
    /**
     * Per-base getters, the first table `getExt` consults when a base is given.
     */
    private static final Map<Class<?>, MultiObjCreator> BASE_CLASS_EXT_OBJ_MAP = new ArrayMap<>();


    private static void applyOverride(Map<Class<?>, Class<?>> extClassCreatorMap) {
        // Replaces base-less creator classes for the same interface; per-base creators are
        // untouched and still win when the base matches.
        extClassCreatorMap.forEach(EXT_CLASS_CREATORS::put);
    }

    private static <T> IExtCreator<T> createExtObj(Class<T> extClass, Class<?> base) {
        // Matching uses the exact base class; no superclass of it is tried.
        MultiObjCreator multiObjCreator = BASE_CLASS_EXT_OBJ_MAP.get(extClass);
        IExtCreator<T> extCreator = null;
        if (multiObjCreator != null && base != null) {
            extCreator = multiObjCreator.getObject(base);
            if (extCreator != null && LogUtils.isLoggableDebug()) {
                ExtLoader.log(TAG, "create from multi obj creator base:%s, creator:%s", base, extCreator);
            }
        }

        if (extCreator == null) {
            IExtCreatorObjGetter<T> getter = (IExtCreatorObjGetter<T>) EXT_OBJ_GETTERS.get(extClass);
            if (getter != null) {
                // `get` may return null, in which case `getExt` moves on to the creator-class
                // tables.
                extCreator = getter.get();
                if (LogUtils.isLoggableDebug()) {
                    ExtLoader.log(TAG, "create from obj creator:%s", extCreator);
                }
            }
        }
        return extCreator;
    }

    private static String[] fetchOverrideList(Context context) {
        Resources resources = context.getResources();
        return resources.getStringArray(R.array.ext_api_override);
    }


    public static <T> IExtCreator<T> getExt(Class<T> extClass) {
        return getExt(extClass, null);
    }

    public static void init(Context context, ClassLoader classLoader) {
        String[] overrideList = fetchOverrideList(context);
        Map<Class<?>, Class<?>> extClassCreatorMap =  null;
        // A null or empty override array leaves every table as it was.
        if (overrideList != null && overrideList.length > 0) {
            extClassCreatorMap = parseOverrideList(classLoader, overrideList);
        }
        if (extClassCreatorMap != null) {
            applyOverride(extClassCreatorMap);
        }
    }

    private static Map<Class<?>, Class<?>> parseOverrideList(ClassLoader classLoader, String[] overrideList) {
        Map<Class<?>, Class<?>> extClassCreatorMap = null;
        for (String override : overrideList) {
            // "a/b" gives the pair, "a/b/c" uses only the first two parts, and "a" or "a/"
            // (trailing empty part dropped) has one part and is skipped.
            String [] classNames = override.split("/");
            if (classNames.length < 2) {
                ExtLoader.log(TAG, "format error![%s]", override);
                continue;
            }

            String extClassName = classNames[0];
            String extCreatorClassName = classNames[1];

            // Any exception for an item is caught here, so one bad entry does not stop the rest.
            try {
                Class<?> extClazz = classLoader.loadClass(extClassName);
                Class<?> creatorClazz = classLoader.loadClass(extCreatorClassName);

                if (validateOverrideItem(extClazz, creatorClazz, classNames)) {
                    // Created lazily, so `init` receives null and skips `applyOverride` when no
                    // item passes.
                    if (extClassCreatorMap == null) extClassCreatorMap = new ArrayMap<>();
                    extClassCreatorMap.put(extClazz, creatorClazz);
                }
            } catch (Exception e) {
                ExtLoader.log("failed to parse override item[%s/%s]:", classNames[0], classNames[1]);
            }
        }
        return extClassCreatorMap;
    }

    public static <T, C extends IExtCreator<T>> void registerExt(Class<T> extClass, Class<C> creatorClass) {
        registerExt(extClass, null, creatorClass);
    }

    public static <T> void registerObj(Class<T> extClass, IExtCreatorObjGetter<T> getter) {
        registerObj(extClass, null, getter);
    }

    /**
     * Tries, in order, the per-base getter, the base-less getter, the per-base creator class and
     * the base-less creator class, and returns the first hit. With a null base both per-base steps
     * are skipped.
     */
    public static <T> IExtCreator<T> getExt(Class<T> extClass, Class<?> base) {
        if (extClass == null) {
            return null;
        }

        // A getter-supplied creator returns at once, so no creator class is instantiated for that
        // call.
        IExtCreator<T> extCreator = createExtObj(extClass, base);
        if (extCreator != null) {
            if (LogUtils.isLoggableDebug()) {
                ExtLoader.log(TAG, "create extObj ext:%s,obj:%s", extClass, extCreator);
            }
            return extCreator;
        }

        MultiCreator multiCreator = BASE_CLASS_EXT_MAP.get(extClass);
        Class<?> creatorClass = null;
        if (multiCreator != null && base != null) {
            creatorClass = multiCreator.getCreator(base);
            if (creatorClass != null && LogUtils.isLoggableDebug()) {
                ExtLoader.log(TAG, "create from multi creator base:%s, creator:%s", base, creatorClass);
            }
        }

        if (creatorClass == null) {
            creatorClass = EXT_CLASS_CREATORS.get(extClass);
            if (creatorClass != null && LogUtils.isLoggableDebug()) {
                ExtLoader.log(TAG, "create from creator:%s", creatorClass);
            }
        }

        // Nothing registered for this interface: callers get null, and `ExtLoader` may fall back
        // to a dummy.
        if (creatorClass == null) return null;

        try {
            // Builds a new creator on every call, which needs an accessible no-argument
            // constructor on a concrete class; failures are logged and give null.
            return (IExtCreator<T>) creatorClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
            LogUtils.e(TAG, "failed to create instance for:" + creatorClass);
            return null;
        }
    }

    public static <T, C extends IExtCreator<T>> void registerExt(Class<T> extClass, Class<?> base,
                                                                 Class<C> creatorClass) {
        // A null interface or creator class is ignored without logging.
        if (creatorClass == null || extClass == null) return;
        // A base routes the entry to the per-base table, creating its `MultiCreator` on first use;
        // the same interface and base again replaces the class.
        if (base != null) {
            MultiCreator multiCreator = BASE_CLASS_EXT_MAP.get(extClass);
            if (multiCreator != null) {
                multiCreator.putClass(base, creatorClass);
            }else {
                BASE_CLASS_EXT_MAP.put(extClass, new MultiCreator(base, creatorClass));
            }
        }else {
            EXT_CLASS_CREATORS.put(extClass, creatorClass);
        }
    }

    public static <T> void registerObj(Class<T> extClass, Class<?> base,
                                       IExtCreatorObjGetter<T> creator) {
        if (creator == null || extClass == null) return;
        // Mirrors `registerExt` for getters: per-base entries go into a `MultiObjCreator` made on
        // first use, others replace the base-less getter.
        if (base != null) {
            MultiObjCreator existedObjCreator = BASE_CLASS_EXT_OBJ_MAP.get(extClass);
            if (existedObjCreator != null) {
                existedObjCreator.putGetter(base, creator);
            }else {
                BASE_CLASS_EXT_OBJ_MAP.put(extClass, new MultiObjCreator(base, creator));
            }
        }else {
            EXT_OBJ_GETTERS.put(extClass, creator);
        }
    }

    /**
     * Walks `creatorClass` and then each superclass, looking only at interfaces each one declares
     * directly, for `IExtCreator` whose type argument has `apiIFClass`'s name. For example, a
     * creator declaring `implements IExtCreator<IFolderExt>` passes for `IFolderExt`, including
     * via a parent class; a raw `IExtCreator` never passes.
     */
    private static boolean validateOverrideItem(Class<?> apiIFClass, Class<?> creatorClass, String[] classNames) {
        boolean passed = false;
        Class<?> currentClass = creatorClass;
        while (true) {
            // The loop ends after `Object`, whose superclass is null, when nothing matched.
            if (currentClass == null) break;

            for (Type type: currentClass.getGenericInterfaces()) {
                if (!(type instanceof ParameterizedType)) continue;

                ParameterizedType parameterizedType = (ParameterizedType) type;
                // Compared by name, not identity; every other interface is skipped.
                if (!parameterizedType.getRawType().getTypeName().contentEquals(IExtCreator.class.getName())) {
                    continue;
                }

                Class<?> actualTypeClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                if (actualTypeClass.getName().contentEquals(apiIFClass.getName())) {
                    ExtLoader.log(TAG, "parse ext override item:[%s/%s]", classNames[0], classNames[1]);
                    passed = true;
                    break;
                } else {
                    ExtLoader.log("interface type param error! [%s/%s]", classNames[0], classNames[1]);
                }
            }
            if (passed) break;
            currentClass = currentClass.getSuperclass();
        }
        return passed;
    }
}
