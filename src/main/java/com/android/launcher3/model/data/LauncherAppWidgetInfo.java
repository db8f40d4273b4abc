/*
 * Models a widget that is placed or being restored in the launcher: its widget id, provider,
 * restore-status bits, run-time flags and card data. It is built either empty, to be filled later,
 * or from an id and provider, which also fixes its item type. onAddToDatabase writes the id and
 * provider next to the common columns. obtain and convertFromCard build new items by running a
 * constructor and then copyFrom, and set the widget fields after that.
 */
package com.android.launcher3.model.data;

import android.content.ComponentName;

/**
 * Represents a widget (either instantiated or about to be) in the Launcher.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    /** Restore flags, kept in {@link #restoreStatus}: none set means the widget is ready. */
    public static final int RESTORE_COMPLETED = 0;
    /** The widget id is not valid yet: a new one must be bound. */
    public static final int FLAG_ID_NOT_VALID = 1;
    /** The provider app is not installed (or not ready) yet. */
    public static final int FLAG_PROVIDER_NOT_READY = 2;
    /** The widget's view must still be made again. */
    public static final int FLAG_UI_NOT_READY = 4;
    /** The restore of the widget has started. */
    public static final int FLAG_RESTORE_STARTED = 8;
    /** A new widget id was allocated for the restored widget. */
    public static final int FLAG_ID_ALLOCATED = 16;

    /** Ids at or below this belong to the launcher's own (custom) widgets. */
    public static final int CUSTOM_WIDGET_ID = -100;

    /**
     * A bitmask of the FLAG_ constants above; for example 1 | 16 = 17 means the old id was not
     * valid and a new one was allocated. hasRestoreFlag and isWidgetIdAllocated read it.
     */
    public int restoreStatus = RESTORE_COMPLETED;

    /**
     * Identifier for this widget when talking with
     * {@link android.appwidget.AppWidgetManager} for updates.
     */
    public int appWidgetId = NO_ID;

    /**
     * Written to the database as a flattened string and returned by getTargetComponent.
     */
    public ComponentName providerName;

    /** Where the widget's view lies in the drag layer after it was placed ({x, y}), or null. */
    public int[] dropPos;

    /** The provider's info once known (null until the widget is bound or loaded). */
    public android.appwidget.AppWidgetProviderInfo providerInfo;

    /** The widget's minimum size in pixels, from its provider. */
    public int minWidth;
    public int minHeight;

    /** Run-time flag: the widget's user was locked when it was loaded. */
    public static final int RUNTIME_FLAG_USER_LOCKED = 1;

    /** Run-time state of the widget, as in ItemInfoWithIcon (bit 1: its user is locked). */
    public int runtimeStatusFlags;

    public boolean hasRuntimeFlag(int flag) {
        // True only when every bit of flag is set, so a multi-bit mask needs all of its bits.
        return (runtimeStatusFlags & flag) == flag;
    }

    /** Install progress of the provider app, 0 to 100, while the widget is restored. */
    public int installProgress = -1;

    /** The intent the row stores for the widget (a custom widget's target; null when none). */
    public android.content.Intent intent;

    @Override
    public android.content.Intent getIntent() {
        // Returns the stored field as it is, not anything built from the provider.
        return intent;
    }

    /** The options the widget is bound with (an intent of extras; null when none). */
    public android.content.Intent bindOptions;

    /** The kind of card the widget shows (0 for a plain widget). */
    public int mCardType;

    /** The package whose icon stands for the widget while it is not ready (null when none). */
    public String mIconRes;

    /** The provider app's item, for the title and icon of a widget still being restored. */
    public PackageItemInfo pendingItemInfo;

    /** The container the widget was dragged from (-1 when unknown). */
    public int sourceContainer = -1;

    /** Whether the widget's span is forced to align to the grid (set while it sits in a stack). */
    private boolean mIsForceAlignSpan;

    public void setIsForceAlignSpan(boolean forceAlign) {
        mIsForceAlignSpan = forceAlign;
    }

    public boolean isForceAlignSpan() {
        return mIsForceAlignSpan;
    }

    /** A widget whose id and provider are set later (from a row of the database). */
    public LauncherAppWidgetInfo() {
    }

    /** A widget of the provider, bound to the id: an app widget item. */
    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        // itemType is fixed to the app-widget type here; obtain, convertFromCard and the
        // four-argument constructor all start from this constructor.
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        this.itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }

    /** The provider's min resize width and height in pixels, or null without provider info. */
    public int[] getMinResize() {
        // Without provider info there are no resize limits to read, so the result is null.
        if (providerInfo == null) {
            return null;
        }
        // A new two-element array on each call: index 0 is the width, index 1 the height.
        return new int[] {providerInfo.minResizeWidth, providerInfo.minResizeHeight};
    }

    /** The widget's row also keeps its id and provider, which the loader binds it by. */
    @Override
    public void onAddToDatabase(com.android.launcher3.util.ContentWriter writer) {
        // The superclass writes the shared columns first; the two widget columns then chain on the
        // returned writer.
        super.onAddToDatabase(writer);
        // A null provider is written as a null value instead of calling flattenToString on it.
        writer.put(com.android.launcher3.LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId)
                .put(com.android.launcher3.LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                        providerName == null ? null : providerName.flattenToString());
    }

    /** A copy of the widget's fields (the host view is not copied). */
    @Override
    public LauncherAppWidgetInfo obtain() {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId, providerName);
        // copyFrom runs after the constructor, so any field it copies overrides what the
        // constructor set; the widget fields below are copied after it. dropPos is not copied, and
        // providerInfo, intent, bindOptions and pendingItemInfo are shared with the original.
        info.copyFrom(this);
        info.restoreStatus = restoreStatus;
        info.providerInfo = providerInfo;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.runtimeStatusFlags = runtimeStatusFlags;
        info.installProgress = installProgress;
        info.intent = intent;
        info.bindOptions = bindOptions;
        info.mCardType = mCardType;
        info.mIconRes = mIconRes;
        info.pendingItemInfo = pendingItemInfo;
        info.sourceContainer = sourceContainer;
        info.mIsForceAlignSpan = mIsForceAlignSpan;
        return info;
    }

    /**
     * A widget for an id already bound to a host view; the provider info is kept so callers can
     * read its sizes and profile.
     */
    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName,
            android.appwidget.AppWidgetProviderInfo providerInfo,
            android.appwidget.AppWidgetHostView hostView) {
        // Goes through the two-argument constructor, so the id, provider and item type are set the
        // same way.
        this(appWidgetId, providerName);
        this.providerInfo = providerInfo;
    }

    /**
     * The widget form of a card: the same place and size, the card's id as the widget id, its
     * provider and type; null for a null card.
     */
    public static LauncherAppWidgetInfo convertFromCard(
            com.android.launcher3.card.LauncherCardInfo card) {
        if (card == null) {
            return null;
        }
        // The card's id becomes the widget id, so isCustomWidget and the database row both use it.
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(card.mCardId, card.mProviderName);
        // Takes the card's shared item fields after construction; mCardType is then set from the
        // card.
        info.copyFrom(card);
        info.mCardType = card.mCardType;
        return info;
    }

    public boolean isCustomWidget() {
        // Any id at or below -100 counts as custom: -100 and -105 are custom, -99 is not.
        return appWidgetId <= CUSTOM_WIDGET_ID;
    }

    public boolean hasRestoreFlag(int flag) {
        return (restoreStatus & flag) == flag;
    }

    /** Whether the widget has an id from the widget service (a valid or newly allocated one). */
    public boolean isWidgetIdAllocated() {
        // restoreStatus 0 gives true because the id was never invalid, 1 gives false, and 17 gives
        // true because the allocated bit outweighs the invalid one.
        return (restoreStatus & FLAG_ID_NOT_VALID) == 0
                || (restoreStatus & FLAG_ID_ALLOCATED) == FLAG_ID_ALLOCATED;
    }

    @Override
    public ComponentName getTargetComponent() {
        // A widget item points at its provider, so the provider is its target component.
        return providerName;
    }
}
