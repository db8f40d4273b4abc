/*
 * Wraps a pin shortcut request so it can be handled like a shortcut configuration activity. The
 * component pairs the shortcut's package with a fixed class string, and the user comes from the
 * shortcut. The stored context builds the workspace item and loads the icon through LauncherApps.
 * The drag preview bitmap is kept in a public field.
 */
package com.android.launcher3.dragndrop;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.PinItemRequest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.pm.ShortcutConfigActivityInfo;

/** Extension of ShortcutConfigActivityInfo to be used in the confirmation prompt for pin item request. */
public class PinShortcutRequestActivityInfo extends ShortcutConfigActivityInfo {

    private final PinItemRequest mRequest;
    private final Context mContext;
    public Bitmap dragPreviewBitmap;
    private final boolean mFromFileManager;

    public PinShortcutRequestActivityInfo(PinItemRequest request, Context context,
            Bitmap dragPreviewBitmap, boolean fromFileManager) {
        // Request and shortcut info must be non-null, since both are read before any field is set.
        super(new android.content.ComponentName(request.getShortcutInfo().getPackage(), "pinned-shortcut"),
                request.getShortcutInfo().getUserHandle());
        mRequest = request;
        mContext = context;
        this.dragPreviewBitmap = dragPreviewBitmap;
        mFromFileManager = fromFileManager;
    }

    /** The home screen item for the pinned shortcut. */
    public com.android.launcher3.model.data.WorkspaceItemInfo createWorkspaceItemInfo() {
        // Each call builds a new item from the request's shortcut info.
        return new com.android.launcher3.model.data.WorkspaceItemInfo(mRequest.getShortcutInfo(), mContext);
    }

    /** The pinned shortcut's own icon, drawn at the screen's density. */
    @Override
    public Drawable getFullResIcon(IconCache cache) {
        LauncherApps launcherApps = mContext.getSystemService(LauncherApps.class);
        // The icon is loaded at the display's density, and is null when the LauncherApps service
        // is unavailable.
        return launcherApps == null ? null : launcherApps.getShortcutIconDrawable(
                mRequest.getShortcutInfo(), mContext.getResources().getDisplayMetrics().densityDpi);
    }
}
