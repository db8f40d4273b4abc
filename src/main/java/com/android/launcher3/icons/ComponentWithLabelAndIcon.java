/*
 * Describes a component by its name, user, label and full-size icon, and provides caching logic
 * that feeds these to the icon cache. The caching logic only delegates: component and user come
 * straight from the object, and the label is resolved through the stored context's package
 * manager. Icons are drawn at their own intrinsic size, not at a fixed icon size, and the flag
 * given at construction decides whether results also go to the memory cache.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/** A component with a label and an icon (widget providers, shortcut configs). */
public interface ComponentWithLabelAndIcon {

    ComponentName getComponent();

    UserHandle getUser();

    CharSequence getLabel(PackageManager pm);

    /** The component's icon at full size, null when it has none. */
    Drawable getFullResIcon(Context context);

    /** Caches the icons and labels of such components in the icon cache. */
    class ComponentWithIconCachingLogic extends BaseCachingLogic<ComponentWithLabelAndIcon> {
        private final Context mContext;
        private final boolean mAddToMemCache;

        public ComponentWithIconCachingLogic(Context context, boolean addToMemCache,
                boolean darkIconActive) {
            super(darkIconActive);
            mContext = context;
            mAddToMemCache = addToMemCache;
        }

        @Override
        public ComponentName getComponent(ComponentWithLabelAndIcon object) {
            return object.getComponent();
        }

        @Override
        public UserHandle getUser(ComponentWithLabelAndIcon object) {
            return object.getUser();
        }

        @Override
        public CharSequence getLabel(ComponentWithLabelAndIcon object) {
            // The label always uses the context stored at construction, not the context that
            // loadIcon receives.
            return object.getLabel(mContext.getPackageManager());
        }

        @Override
        public BitmapInfo loadIcon(Context context, ComponentWithLabelAndIcon object) {
            Drawable icon = object.getFullResIcon(context);
            // A drawable without an intrinsic size, such as a ColorDrawable reporting -1, would
            // give an invalid bitmap size, so it and a null icon both yield an info with a null
            // bitmap, which isNullOrLowRes reports as true.
            if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                return BitmapInfo.fromBitmap(null);
            }
            // Example: a 48x64 drawable becomes a 48x64 bitmap, not a square one.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return BitmapInfo.fromBitmap(bitmap);
        }

        @Override
        public boolean addToMemCache() {
            return mAddToMemCache;
        }
    }
}
