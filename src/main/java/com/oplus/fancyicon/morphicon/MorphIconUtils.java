/*
 * Supplies mask paths for morph icons and creates the icon drawable through reflection.
 * getMorphIconpath picks a built-in rounded-rectangle mask for span modes 0 to 2, or the config's
 * icon mask otherwise. It returns a MorphIconPath copy tagged with the reference size the path was
 * drawn at, which getPathBaseSize(Path) reads back. createMorphIcon resolves a static method in
 * another class once, calls it with the format's values, and copies the results left in a map into
 * the format's Runtime.
 */
package com.oplus.fancyicon.morphicon;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.PathParser;
import android.util.Size;

import com.oplus.fancyicon.AppsIconConfig;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;
import com.oplus.uxicon.helper.IconConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * MorphIcon utils
 */
public class MorphIconUtils {
    private static final String LOG_TAG = "MorphIcon_Utils";

    private static final int OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE = 288;
    private static final int OPLUS_MORPH_ICON_MASK_SIZE_SHORT_EDGE = 108;

    /**
     * 非跨格图标背板路径的参考尺寸
     */
    private static final int OPLUS_ADAPTIVE_MASK_SIZE = 150;

    /**
     * Path data parsed once in the static block; its coordinates span 0..108 by 0..288 with
     * 32-unit corner arcs, matching SPAN_1X2_MAK_PATH_BASE_SIZE.
     */
    private static final String SPAN_1X2_MASK_PATH = "M32,0L76,0A32,32 0,0 1,108 32L108,256A32,32 0,0 1,76"
            + " 288L32,288A32,32 0,0 1,0 256L0,32A32,32 0,0 1,32 0z";
    /**
     * Same shape turned sideways: 0..288 by 0..108, matching SPAN_2X1_MAK_PATH_BASE_SIZE.
     */
    private static final String SPAN_2X1_MASK_PATH = "M32,0L256,0A32,32 0,0 1,288 32L288,76A32,32 0,0 1,256"
            + " 108L32,108A32,32 0,0 1,0 76L0,32A32,32 0,0 1,32 0z";
    /**
     * Spans 0..288 on both axes with 40-unit corner arcs, matching SPAN_2X2_MAK_PATH_BASE_SIZE.
     */
    private static final String SPAN_2X2_MASK_PATH = "M40,0L248,0A40,40 0,0 1,288 40L288,248A40,40 0,0 1,248"
            + " 288L40,288A40,40 0,0 1,0 248L0,40A40,40 0,0 1,40 0z";

    public static final String DIALER_PREFIX = "dialer_";

    // 支持随圆形主题作出裁切的主题
    private static final List<Integer> SUPPORT_CLIP_PATH_THEMES = Arrays.asList(2, 6, 7, 3);

    /**
     * Reference sizes the span masks are drawn at, returned by getPathBaseSize(int) and stored in
     * each MorphIconPath.
     */
    private static final Size SPAN_1X2_MAK_PATH_BASE_SIZE = new Size(108, 288);
    private static final Size SPAN_2X1_MAK_PATH_BASE_SIZE = new Size(288, 108);
    private static final Size SPAN_2X2_MAK_PATH_BASE_SIZE = new Size(288, 288);
    private static final ComponentName CONTACTS_PEOPLE_COMPONENT =
            ComponentName.unflattenFromString("com.android.contacts/.PeopleActivityAlias");
    private static final ComponentName CONTACTS_DIALTACTS_COMPONENT =
            ComponentName.unflattenFromString("com.android.contacts/.DialtactsActivityAlias");

    /**
     * Keyed by span mode: 0 for 1x2, 1 for 2x1, 2 for 2x2. Its paths are shared, so they are
     * copied before being handed out.
     */
    private static final HashMap<Integer, Path> SPAN_MODE_MASK_PATH_MAP = new HashMap<>();
    /**
     * Must match the reflected method's parameters exactly in order and type, including the boxed
     * Float and Integer entries; any mismatch ends in NoSuchMethodException and a null icon.
     */
    private static final Class<?>[] CREATE_MORPH_ICON_PARAM_TYPES = new Class<?>[]{Context.class, ComponentName.class,
            int.class, int.class, IconConfig.class, boolean.class, boolean.class,
            long.class, Float.class, Float.class, Integer.class, Integer.class, HashMap.class};

    static {
        SPAN_MODE_MASK_PATH_MAP.put(0,
                PathParser.createPathFromPathData(SPAN_1X2_MASK_PATH));
        SPAN_MODE_MASK_PATH_MAP.put(1,
                PathParser.createPathFromPathData(SPAN_2X1_MASK_PATH));
        SPAN_MODE_MASK_PATH_MAP.put(2,
                PathParser.createPathFromPathData(SPAN_2X2_MASK_PATH));
    }

    /**
     * 跨格图标返回对应跨格模式的背板路径，否则使用 config 提供的图标背板路径。
     *
     * @param context    Context
     * @param formatInfo formatInfo
     * @param config     AppsIconConfig
     * @return Mask path
     */
    public static Path getMorphIconpath(Context context, FancyIconFormat formatInfo, AppsIconConfig config) {
        Path morphIconpath = null;

        Utils.isDefaultThemeIcon();
        // -1 means the format has no span mode, which selects the config mask below.
        int spanMode = FancyIconFormat.getSpanMode(formatInfo);

        if (spanMode != -1) {
            // A span mode outside 0..2 finds no entry, so the method returns null.
            morphIconpath = SPAN_MODE_MASK_PATH_MAP.get(spanMode);
        } else {
            morphIconpath = config.getIconMask(context);
        }

        if (morphIconpath != null) {
            // The copy keeps callers from altering the shared map entry or the config's mask.
            MorphIconPath newMorphIconPath = new MorphIconPath(morphIconpath);
            if (spanMode != -1) {
                newMorphIconPath.mBaseSize = getPathBaseSize(spanMode);
            } else {
                // Non-span masks are always treated as drawn at 150x150, whatever their actual
                // bounds.
                newMorphIconPath.mBaseSize = new Size(OPLUS_ADAPTIVE_MASK_SIZE, OPLUS_ADAPTIVE_MASK_SIZE);
            }
            return newMorphIconPath;
        }

        return null;
    }

    public static Size getPathBaseSize(int spanMode) {
        Size size;
        // Only 0 and 1 have their own sizes; -1 and every other value get the 2x2 size, 288x288.
        switch (spanMode) {
            case 0:
                size = SPAN_1X2_MAK_PATH_BASE_SIZE;
                break;
            case 1:
                size = SPAN_2X1_MAK_PATH_BASE_SIZE;
                break;
            default:
                size = SPAN_2X2_MAK_PATH_BASE_SIZE;
                break;
        }
        return size;
    }

    /**
     * is Contacts Dialtacts activity
     *
     * @param activity name
     * @return is Contacts Dialtacts activity
     */
    public static boolean isDialtacts(ComponentName activity) {
        return CONTACTS_DIALTACTS_COMPONENT.equals(activity);
    }

    /**
     * Resolved on the first successful call and reused afterwards; if a lookup throws, the field
     * stays null and the next call tries again.
     */
    private static Class sReflectEntryClass = null;
    private static Method sCreateMorphIconMethod = null;

    private static final String MORPHICON_REFLECT_ENTRY =
            "com.oplus.uxicon.ui.morphicon.ReflectEntry";

    /**
     * createMorphIcon
     *
     * @param context       context
     * @param componentName componentName
     * @param iconConfig    IconConfig
     * @param format        FancyIconFormat
     * @return MorphIcon
     */
    public static Drawable createMorphIcon(Context context, ComponentName componentName,
                                           IconConfig iconConfig, FancyIconFormat format) {
        try {
            if (sReflectEntryClass == null) {
                sReflectEntryClass = context.getClassLoader().loadClass(MORPHICON_REFLECT_ENTRY);
            }
            if (sCreateMorphIconMethod == null && sReflectEntryClass != null) {
                sCreateMorphIconMethod = sReflectEntryClass.getDeclaredMethod(
                        "createMorphIcon", CREATE_MORPH_ICON_PARAM_TYPES);
                // 调用前设置可访问，避免每次调用进行访问检查
                sCreateMorphIconMethod.setAccessible(true);
            }

            if (sCreateMorphIconMethod == null) {
                return null;
            }

            // Out-parameter that the reflected method fills with runtime results, read back by the
            // keys below.
            HashMap<String, Object> runtimes = new HashMap<>();

            Drawable drawable;
            // A null receiver means the target is a static method. Exceptions thrown inside it
            // arrive wrapped in InvocationTargetException.
            drawable = (Drawable) sCreateMorphIconMethod.invoke(null, context, componentName,
                    format.getSpanX(), format.getSpanY(), iconConfig, format.getIsThemedMonoIcon(),
                    format.getRequestUpdateFromRemote(), format.getIconDownloadTimeout(),
                    format.getRoundRectRadius(), format.getSmoothWeight(),
                    format.getIconWidth(), format.getIconHeight(), runtimes);

            // 将运行时结果缓存到format
            FancyIconFormat.Runtime runtime = format.getRuntime();
            // A missing key yields null. A value of another type throws ClassCastException, and
            // the catch then returns null even though a drawable was created.
            runtime.mMaskPath = (Path) runtimes.get("runtime_mask_path");
            runtime.mDrawingRect = (Rect) runtimes.get("runtime_drawing_rect");
            Object tempIsDownloading = runtimes.get("runtime_icon_downloading");
            // An absent or non-Boolean value counts as not downloading.
            runtime.mIsDownloading = ((tempIsDownloading instanceof Boolean)) && (Boolean) tempIsDownloading;

            return drawable;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                 | ClassNotFoundException | ClassCastException | NullPointerException e) {
            // Each listed failure, including a NullPointerException from a null format or runtime,
            // is logged and yields a null drawable.
            LogUtil.e(LOG_TAG, "Failed to createMorphIcon from uxicons! " + e);
            return null;
        }
    }

    /**
     * 若 path 为 MorphIconPath，返回其参考尺寸
     *
     * @param path Path
     * @return size or null
     */
    public static Size getPathBaseSize(Path path) {
        // Only paths built by getMorphIconpath carry a size; any other Path, or null, gives null.
        if (path instanceof MorphIconPath) {
            return ((MorphIconPath) path).mBaseSize;
        }
        return null;
    }

    /**
     * MorphIcon 路径，包含图标文件缩放参考尺寸，对于 path 实现了包裹
     */
    public static class MorphIconPath extends Path {
        /**
         * Set by getMorphIconpath right after construction; it stays null for instances built any
         * other way.
         */
        public Size mBaseSize = null;

        public MorphIconPath(Path path) {
            super(path);
        }
    }
}
