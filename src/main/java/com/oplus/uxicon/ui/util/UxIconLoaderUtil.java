/*
 * Builds launcher icons in the configured shape or theme colours from installed activity and app
 * icons, and supplies the pixel helpers these rest on. A single shared instance holds two volatile
 * flags. The dark-mode flag, set through setEnableDarkMode or getStyledParkDrawable, decides the
 * plate colour of every later non-adaptive icon, so all callers of the instance share that choice.
 * Loading paths first resolve a drawable and then hand it either to toShape, which wraps it as a
 * UxCustomAdaptiveIconDrawable on a plate, or to handleIconThemeDrawable, which recolours it
 * through monochrome with the (background, foreground) pair from IconThemedUtil. Morph icons take
 * their own path through createCoverupBgDrawable and coverup.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.util.Pair;

import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.morphicon.IconFormat;
import com.oplus.uxicon.ui.morphicon.MorphIconInfo;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;

/** Shared helpers of the themed icon loader. */
public class UxIconLoaderUtil {
    /**
     * Created eagerly; every caller of getInstance shares this object and its two flags.
     */
    private static final UxIconLoaderUtil INSTANCE = new UxIconLoaderUtil();

    /** Icons are built for dark mode (dark plate behind plain icons). */
    private volatile boolean mEnableDarkMode;
    /** The icon being built is the dialer's. */
    private volatile boolean mDialerIcon;

    public static UxIconLoaderUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Only icons built afterwards see the change, because toShape reads the flag each time it
     * makes a plate.
     */
    public void setEnableDarkMode(boolean enableDarkMode) {
        mEnableDarkMode = enableDarkMode;
    }

    public void setDialerIcon(boolean dialerIcon) {
        mDialerIcon = dialerIcon;
    }

    /**
     * The (foreground, background) colours of a shortcut placeholder: the background is the
     * average colour of the drawable, the foreground white or black, whichever reads on it.
     */
    public Pair<Integer, Integer> getShortcutColor(Drawable background) {
        if (background == null) {
            return null;
        }
        // Drawing into a 1 by 1 bitmap squeezes the whole drawable into one pixel, and that pixel
        // is taken as its average colour.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A mutated copy takes the 1 by 1 bounds so the caller's drawable keeps its own. Without a
        // constant state the drawable itself is drawn and is left with those bounds.
        Drawable copy = background.getConstantState() != null
                ? background.getConstantState().newDrawable().mutate() : background;
        copy.setBounds(0, 0, 1, 1);
        copy.draw(new Canvas(pixel));
        int bg = pixel.getPixel(0, 0);
        pixel.recycle();
        // Luminance above one half picks black text. For example, pure red 0xFFFF0000 has a
        // luminance of about 0.21 and so gets white, while white itself gets black.
        int fg = Color.luminance(bg) > 0.5f ? Color.BLACK : Color.WHITE;
        return new Pair<>(fg, bg);
    }

    /** The drawable drawn in grey levels (saturation 0) into a new bitmap; null for null. */
    public Drawable grayScale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size, such as colour or unsized shape drawables, fall back
        // to their current bounds.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        // With no size at all the input comes back as it is, not in grey.
        if (width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The filter goes on a mutated copy so the original, and any drawable sharing its state,
        // keeps its colours. Without a constant state the original is mutated and filtered itself.
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to a luminance-weighted grey and keeps its alpha, so shapes
        // and shading survive for the tint applied later.
        matrix.setSaturation(0f);
        copy.setColorFilter(new ColorMatrixColorFilter(matrix));
        copy.setBounds(0, 0, width, height);
        copy.draw(new Canvas(bitmap));
        // The result is always a bitmap at the intrinsic or bounds size, and it no longer scales
        // the way a vector source would.
        return new android.graphics.drawable.BitmapDrawable(null, bitmap);
    }

    /**
     * A (grey) icon drawn in the custom icon theme: its shape in the theme's foreground colour.
     * The drawable itself is coloured and returned.
     */
    public Drawable handleCustomIconTheme(Context context, Drawable drawable, IconConfig iconConfig) {
        if (drawable == null || iconConfig == null) {
            return drawable;
        }
        // Index 1 of the (background, foreground) pair is the foreground colour.
        int fgColor = IconThemedUtil.getColors(context, iconConfig)[1];
        // SRC_IN at full alpha keeps only the icon's coverage and paints it in that colour, so its
        // own colours disappear. The drawable passed in is changed in place.
        drawableColorFilter(drawable, fgColor, 1f, BlendMode.SRC_IN);
        return drawable;
    }

    /** Colours the drawable with the colour at the given alpha (0..1), blended by the mode. */
    public void drawableColorFilter(Drawable drawable, int color, float alpha, BlendMode mode) {
        if (drawable == null) {
            return;
        }
        // The requested alpha is clamped to 0..1 and scales the colour's own alpha. For example,
        // colour alpha 200 at 0.5 gives round(100.0) = 100, and an alpha of 1.5 counts as 1.
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        drawable.setColorFilter(new BlendModeColorFilter(
                Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)), mode));
    }

    /** The drawable as a bitmap (its own for a BitmapDrawable); null when it has no size. */
    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap, not a copy, so writing to or recycling the
        // result also changes that drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The old bounds are saved and restored after drawing, so the drawable's layout in its
        // owner stays as it was.
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(old);
        return bitmap;
    }

    /** The narrowest fully transparent border of the drawable's bitmap, over all four sides, in bitmap pixels. */
    public int getMinTransparentMargin(Drawable drawable) {
        // A BitmapDrawable is scanned at its bitmap's pixel size and other drawables at their
        // intrinsic or bounds size. When there is no bitmap the margin is 0.
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bounding box starts inverted, with left at width and right at -1, so the first
        // visible pixel sets all four edges.
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        // Every pixel is read one by one, so the cost grows with width times height.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // A right edge still at -1 means no pixel had any alpha, so an empty image reports 0.
        if (right < 0) {
            return 0;
        }
        // Each side's empty rows or columns are counted from the box. For a 100 by 100 image
        // visible over x 10..89 and y 5..94, the margins are 10, 5, 10 and 5, so the result is 5.
        return Math.min(Math.min(left, top), Math.min(width - 1 - right, height - 1 - bottom));
    }

    /** The activity's own icon; the backup bitmap when the activity has none to give. */
    public Drawable getActivityIcon(Context context, ComponentName componentName, Bitmap backup) {
        // RuntimeException is caught as well, so any failed lookup falls back to the backup
        // bitmap, or to null when there is none.
        try {
            return context.getPackageManager().getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return backup == null ? null : new BitmapDrawable(context.getResources(), backup);
        }
    }

    /**
     * The background that covers a large (spanned) icon: the icon's size in the configured corner
     * radius, filled with the average colour of the foreground.
     */
    public Drawable createCoverupBgDrawable(IconFormat iconFormat, IconConfig iconConfig, Drawable foreground,
            Context context) {
        // A null foreground gives null colours here, so the background is null as well.
        Pair<Integer, Integer> colors = getShortcutColor(foreground);
        if (colors == null || iconFormat == null) {
            return null;
        }
        GradientDrawable background = new GradientDrawable();
        // colors.second is the averaged colour; the black-or-white first value is not needed for a
        // background.
        background.setColor(colors.second);
        if (iconConfig != null) {
            // The config's radius is in dp and is turned into pixels with the display density.
            // Without a config the corners stay square.
            background.setCornerRadius(IconConfigParser.getPxFromIconConfigDp(
                    context.getResources().getDisplayMetrics().density, iconConfig.getIconRadius()));
        }
        // The full icon size covers every cell of a spanned format and becomes the intrinsic size
        // that the layer drawable uses.
        background.setSize(iconFormat.getIconWidth(), iconFormat.getIconHeight());
        return background;
    }

    /** The drawable has a transparent border of at least one pixel. */
    public boolean hasTransparentPixels(Drawable drawable) {
        return getMinTransparentMargin(drawable) > 0;
    }

    /**
     * The drawable's transparent borders (both sides together) reach the tolerated size, so it
     * already looks inset; packageName only names the icon in the log.
     */
    public boolean hasTransparentPixels(Drawable drawable, String packageName, int maxTransparentSize) {
        // Twice the narrowest margin is compared with the limit. Margin 6 meets a limit of 12 and
        // margin 5 does not, while a limit of 0 or less is always met.
        int margin = getMinTransparentMargin(drawable);
        android.util.Log.d("UxIconLoaderUtil", "hasTransparentPixels " + packageName + " margin " + margin);
        return margin * 2 >= maxTransparentSize;
    }

    /** An icon pack's icon in the icon shape. */
    public UxCustomAdaptiveIconDrawable handleDrawableFromPack(IconConfig iconConfig, Drawable icon, Context context) {
        return toShape(icon);
    }

    /** An icon in the shape with the default radius (useDefaultMask) or the configured one. */
    public UxCustomAdaptiveIconDrawable handleIconForDefaultRadius(IconConfig iconConfig, Drawable icon, Context context,
            boolean useDefaultMask) {
        return toShape(icon);
    }

    /** A third-party theme's icon in the icon shape. */
    public UxCustomAdaptiveIconDrawable handleThirdPartyIcon(IconConfig iconConfig, Drawable icon, Context context) {
        return toShape(icon);
    }

    /** An icon decoded from a file in the icon shape. */
    public UxCustomAdaptiveIconDrawable handleFileIcon(IconConfig iconConfig, Drawable icon, Context context) {
        return toShape(icon);
    }

    /**
     * Adaptive icons keep their layers; any other icon sits inset on a plate, dark in dark mode,
     * so that the shape's mask does not cut it.
     */
    private UxCustomAdaptiveIconDrawable toShape(Drawable icon) {
        if (icon == null) {
            return null;
        }
        // An adaptive icon is split into its background and foreground layers, which already carry
        // the system's inset, so it gets no plate and no extra inset. A monochrome layer is not
        // carried over.
        if (icon instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable) icon;
            return new UxCustomAdaptiveIconDrawable(adaptive.getBackground(), adaptive.getForeground());
        }
        // The plate colour follows the shared dark-mode flag as it stands at the moment of the
        // call.
        Drawable plate = new ColorDrawable(mEnableDarkMode ? Color.BLACK : Color.WHITE);
        // The adaptive extra inset fraction on each side shrinks the icon into the central area
        // that the mask leaves whole.
        return new UxCustomAdaptiveIconDrawable(plate,
                new InsetDrawable(icon, AdaptiveIconDrawable.getExtraInsetFraction()));
    }

    /** The icon as the configured style draws it: themed (theme 3) or in the default shape. */
    public Drawable loadUxIcon(IconConfig iconConfig, Context context, LauncherActivityInfo info) {
        // Only theme 3 takes the themed path, with its colours computed from the config on each
        // call. Any other theme, or a missing config, falls back to the shaped icon.
        if (iconConfig != null && iconConfig.getTheme() == 3) {
            // A density of 0 asks LauncherActivityInfo for its icon at the default density.
            return handleIconThemeDrawable(context, info.getIcon(0), iconConfig,
                    IconThemedUtil.getColors(context, iconConfig));
        }
        return getDefaultThemeIcon(iconConfig, context, info);
    }

    public Drawable getDefaultThemeIcon(IconConfig iconConfig, Context context, LauncherActivityInfo info) {
        // The launcher's icon goes through toShape, so the dark-mode flag sets its plate.
        return toShape(info.getIcon(0));
    }

    /** The themed icon of an activity or application in the colours of the current config. */
    public Drawable getIconThemeDrawable(Context context, PackageItemInfo info) {
        // loadIcon gives the item's icon or a default one, and themed reads the current config
        // from the resources' configuration.
        return themed(context, info.loadIcon(context.getPackageManager()));
    }

    /** The themed icon of the component named "package/class"; the item's own icon without one. */
    public Drawable getIconThemeDrawable(Context context, PackageItemInfo info, IconConfig iconConfig,
            String componentName) {
        // unflattenFromString needs the "package/class" form; anything else gives null, and the
        // item's own icon is used instead.
        ComponentName cn = componentName == null ? null : ComponentName.unflattenFromString(componentName);
        // No backup bitmap is given, so a failed lookup yields null rather than a fallback
        // drawable.
        Drawable icon = cn == null ? null : getActivityIcon(context, cn, null);
        return themed(context, icon != null ? icon : info.loadIcon(context.getPackageManager()));
    }

    public Drawable getIconThemeDrawableWithComponent(Context context, ComponentName componentName, String packageName) {
        // The component's icon is tried first. The app icon is tried only when that fails and a
        // package name is given.
        Drawable icon = componentName == null ? null : getActivityIcon(context, componentName, null);
        if (icon == null && packageName != null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed ends the load with null rather than a themed
                // fallback.
                return null;
            }
        }
        // When neither icon is found, themed receives null and monochrome returns null.
        return themed(context, icon);
    }

    /** The device's own special style of an icon; without a special set the themed icon stays. */
    public Drawable getLocalSpecialDrawable(Context context, IconConfig iconConfig, Drawable normalThemeIcon) {
        return normalThemeIcon;
    }

    /** The styled icon of the component named "package/class"; flag only names the caller. */
    public Drawable getStyledParkDrawable(IconConfig iconConfig, String packageNameAndClassName, Context context,
            String flag, Boolean enableNightMode) {
        // This writes the shared dark-mode flag, so icons built later by any caller use the same
        // plate. A null night mode counts as off.
        mEnableDarkMode = Boolean.TRUE.equals(enableNightMode);
        return getStyledNormalThemeDrawable(iconConfig, context, packageNameAndClassName, false);
    }

    public Drawable getStyledNormalThemeDrawable(IconConfig iconConfig, Context context, String packageNameAndClassName,
            Boolean enableSensitiveRefinement) {
        // The result is null when the name is missing, not in "package/class" form, or names an
        // activity that cannot be found.
        ComponentName cn = packageNameAndClassName == null ? null
                : ComponentName.unflattenFromString(packageNameAndClassName);
        Drawable icon = cn == null ? null : getActivityIcon(context, cn, null);
        if (icon == null) {
            return null;
        }
        // Same theme 3 split as in loadUxIcon, applied here to the looked-up activity icon.
        if (iconConfig != null && iconConfig.getTheme() == 3) {
            return handleIconThemeDrawable(context, icon, iconConfig, IconThemedUtil.getColors(context, iconConfig));
        }
        return toShape(icon);
    }

    public Drawable getDialerStyledNormalThemeDrawable(IconConfig iconConfig, Context context,
            String packageNameAndClassName, Boolean enableSensitiveRefinement) {
        // Sets the shared dialer flag, then builds the icon exactly as
        // getStyledNormalThemeDrawable does.
        mDialerIcon = true;
        return getStyledNormalThemeDrawable(iconConfig, context, packageNameAndClassName, enableSensitiveRefinement);
    }

    /** A mono icon in the given (background, foreground) colours. */
    public Drawable handleIconMonoDrawable(Context context, Drawable icon, IconConfig iconConfig, int[] colors) {
        return handleIconThemeDrawable(context, icon, iconConfig, colors);
    }

    /**
     * A themed icon: its monochrome layer (or its grey levels) in colours[1] on colours[0], inset
     * like an adaptive foreground.
     */
    public Drawable handleIconThemeDrawable(Context context, Drawable icon, IconConfig iconConfig, int[] colors) {
        // A null icon or a colour array shorter than two gives null here instead of throwing.
        Drawable mono = monochrome(icon, colors);
        // Adaptive sources pass through without an inset, since their layers already include the
        // outer margin. Other icons are inset so the mask does not clip them.
        return mono == null ? null : new UxCustomAdaptiveIconDrawable(new ColorDrawable(colors[0]),
                icon instanceof AdaptiveIconDrawable ? mono
                        : new InsetDrawable(mono, AdaptiveIconDrawable.getExtraInsetFraction()));
    }

    /** A themed icon whose foreground fills the whole shape. */
    public Drawable handleIconThemeDrawableWithMaxIcon(Context context, Drawable icon, IconConfig iconConfig,
            int[] colors) {
        Drawable mono = monochrome(icon, colors);
        // Unlike handleIconThemeDrawable, no inset is added for any source, so the foreground
        // spans the whole plate.
        return mono == null ? null : new UxCustomAdaptiveIconDrawable(new ColorDrawable(colors[0]), mono);
    }

    private Drawable monochrome(Drawable icon, int[] colors) {
        if (icon == null || colors == null || colors.length < 2) {
            return null;
        }
        // An adaptive icon's own monochrome layer is preferred; icons without one are turned grey
        // instead.
        Drawable mono = icon instanceof AdaptiveIconDrawable
                ? ((AdaptiveIconDrawable) icon).getMonochrome() : null;
        boolean grey = mono == null;
        if (grey) {
            // For an adaptive icon only the foreground is greyed, so its background colour does
            // not darken the result.
            Drawable source = icon instanceof AdaptiveIconDrawable
                    && ((AdaptiveIconDrawable) icon).getForeground() != null
                    ? ((AdaptiveIconDrawable) icon).getForeground() : icon;
            mono = grayScale(source);
        }
        // Mutating before tinting keeps the tint off drawables that share state with the source.
        mono = mono.mutate();
        // With the default SRC_IN mode, a monochrome layer becomes a flat silhouette in
        // colours[1].
        mono.setTint(colors[1]);
        if (grey) {
            // MODULATE multiplies the grey levels by the tint, so shading survives. A white pixel
            // takes the full colour, a mid grey of 0x80 about half its brightness, and black stays
            // black.
            mono.setTintBlendMode(BlendMode.MODULATE);
        }
        return mono;
    }

    private Drawable themed(Context context, Drawable icon) {
        // The config is parsed afresh from the resources' current configuration on every call, so
        // a theme change takes effect on the next load.
        IconConfig config = IconConfigParser.parserConfig(context.getResources(),
                com.android.common.util.ConfigurationWrapper.getUxIconConfig(context.getResources().getConfiguration()));
        return handleIconThemeDrawable(context, icon, config, IconThemedUtil.getColors(context, config));
    }

    /** The loader keeps nothing between loads, so there is nothing to release. */
    public void releaseRelatedRes() {
    }

    /**
     * The morph icon of a component: its activity icon centred, one cell large, on the cover-up
     * background of the whole (spanned) format.
     */
    public Drawable loadMorphUxIcon(Context context, MorphIconInfo info) {
        IconFormat format = info.getIconFormat();
        if (format == null || info.getComponentName() == null) {
            return null;
        }
        // The format's backup bitmap stands in when the activity's icon cannot be loaded.
        Drawable fg = getActivityIcon(context, info.getComponentName(), format.getBackupFgBitmap());
        // The background colour is averaged from this foreground, so both layers come from the
        // same drawable.
        Drawable bg = createCoverupBgDrawable(format, info.getIconConfig(), fg, context);
        if (fg == null || bg == null) {
            return null;
        }
        return coverup(format, bg, fg);
    }

    /** The cover-up icon alone, taken when the morph icon does not come in time. */
    public Drawable createMorphCoverup(Context context, MorphIconInfo info) {
        // Same steps and result as loadMorphUxIcon; each call returns a new layer drawable.
        IconFormat format = info.getIconFormat();
        if (format == null || info.getComponentName() == null) {
            return null;
        }
        Drawable fg = getActivityIcon(context, info.getComponentName(), format.getBackupFgBitmap());
        Drawable bg = createCoverupBgDrawable(format, info.getIconConfig(), fg, context);
        return fg == null || bg == null ? null : coverup(format, bg, fg);
    }

    private Drawable coverup(IconFormat format, Drawable bg, Drawable fg) {
        // Layer 0 is the background at its own size. Layer 1, the foreground, is sized to one cell
        // and centred.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{bg, fg});
        // Integer division on each axis gives one cell, and taking the smaller side keeps it
        // square. For example, a 400 by 200 icon spanning 2 by 1 gives min(200, 200) = 200. Spans
        // below 1 count as 1, so there is no division by zero.
        int cell = Math.min(format.getIconWidth() / Math.max(format.getSpanX(), 1),
                format.getIconHeight() / Math.max(format.getSpanY(), 1));
        layers.setLayerGravity(1, Gravity.CENTER);
        layers.setLayerSize(1, cell, cell);
        return layers;
    }

    /** The two colours (background, foreground) of the custom icon theme. */
    public int[] getCustomThemeColor(Context context, IconConfig iconConfig) {
        // Delegates to IconThemedUtil, so the order matches what handleIconThemeDrawable expects.
        return IconThemedUtil.getColors(context, iconConfig);
    }
}
