/*
 * Base record for anything placed in the launcher: its database id, item type, container, screen,
 * grid cell and span, title and user. It also keeps the cell in the other screen orientation,
 * option bits and install state. copyFrom and the copy constructor duplicate the placement fields.
 * The setCellAndSpanAndAnother overloads fill placement from another item, a cursor row or backup
 * records, and all end in one six-value setter. onAddToDatabase and buildContentValues write those
 * fields back as database columns, and subclasses override getIntent, isDisabled and the database
 * hooks to add their own data.
 */
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo {

    /**
     * Marks an item not yet stored in the database; new items start with it as both id and
     * container.
     */
    public static final int NO_ID = -1;
    /** Type of a row kept in the database without an intent (e.g. a widget whose slot was taken over). */
    public static final int ITEM_TYPE_EMPTY_INTENT = 103;

    /**
     * The id in the settings database for this item
     */
    public int id = NO_ID;

    /**
     * One of {@link com.android.launcher3.LauncherSettings.Favorites#ITEM_TYPE_APPLICATION},
     * {@link com.android.launcher3.LauncherSettings.Favorites#ITEM_TYPE_SHORTCUT}, ...
     */
    public int itemType;

    /**
     * The id of the container that holds this item. For the desktop, this will be
     * {@link com.android.launcher3.LauncherSettings.Favorites#CONTAINER_DESKTOP}.
     */
    public int container = NO_ID;

    /**
     * Indicates the screen in which the shortcut appears if the container types is
     * {@link com.android.launcher3.LauncherSettings.Favorites#CONTAINER_DESKTOP}.
     */
    public int screenId = -1;

    /**
     * Indicates the X position of the associated cell.
     */
    public int cellX = -1;

    /**
     * Indicates the Y position of the associated cell.
     */
    public int cellY = -1;

    /**
     * Indicates the X cell span.
     */
    public int spanX = 1;

    /**
     * Indicates the Y cell span.
     */
    public int spanY = 1;

    /**
     * Indicates the minimum X cell span.
     */
    public int minSpanX = 1;

    /**
     * Indicates the minimum Y cell span.
     */
    public int minSpanY = 1;

    /**
     * Indicates the position in an ordered list.
     */
    public int rank = 0;

    /**
     * Title of the item
     */
    public CharSequence title;

    /**
     * Content description of the item.
     */
    public CharSequence contentDescription;

    /**
     * Set to the current process's user by the no-argument constructor.
     */
    public UserHandle user;

    /** Where the app stands in its install (downloading, upgrading, installed...). */
    public final com.android.launcher.download.InstallState mInstallState =
            new com.android.launcher.download.InstallState();

    /** The file of the icon an app store gave for an app it is installing (null when none). */
    public String mIconPath;

    /** The app store that installs (or installed) the app, when the launcher knows it. */
    public String mInstallSource;

    public ItemInfo() {
        // Items made here belong to the calling process's user until a loader sets another.
        user = Process.myUserHandle();
    }

    protected ItemInfo(ItemInfo info) {
        // Copies exactly what copyFrom copies; fields outside it keep their defaults.
        copyFrom(info);
    }

    /** Whether switching the layout shrank the item's span (to fit the new grid). */
    private boolean mSpanChangeWhenSwitchLayout;

    public boolean isSpanChangeWhenSwitchLayout() {
        return mSpanChangeWhenSwitchLayout;
    }

    public void setSpanChangeWhenSwitchLayout(boolean changed) {
        mSpanChangeWhenSwitchLayout = changed;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public void setSpanXY(int spanX, int spanY) {
        this.spanX = spanX;
        this.spanY = spanY;
    }

    public void setMinSpanXY(int minSpanX, int minSpanY) {
        this.minSpanX = minSpanX;
        this.minSpanY = minSpanY;
    }

    public void copyFrom(ItemInfo info) {
        // Copies placement, size, titles, user, options and both orientation cells. Intent, icon
        // path, install source, weight, color and the deleted mark are not copied. Title and user
        // references are shared, not duplicated.
        id = info.id;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        rank = info.rank;
        screenId = info.screenId;
        itemType = info.itemType;
        container = info.container;
        user = info.user;
        title = info.title;
        contentDescription = info.contentDescription;
        vCellX = info.vCellX;
        vCellY = info.vCellY;
        options = info.options;
        mHorizontalCellX = info.mHorizontalCellX;
        mHorizontalCellY = info.mHorizontalCellY;
        mVerticalCellX = info.mVerticalCellX;
        mVerticalCellY = info.mVerticalCellY;
        // The install state object is final, so its value and startup mark are copied into it
        // instead of replacing it.
        mInstallState.reset(info.mInstallState.value());
        mInstallState.setStartup(info.mInstallState.isStartup());
    }

    public Intent getIntent() {
        // Plain items have no intent, so their target component and target package are null too.
        return null;
    }

    /** Items without an intent of their own keep none. */
    public void setIntent(Intent intent) {
    }

    public ComponentName getTargetComponent() {
        // Derived from getIntent, so a subclass with an intent gets a component without overriding
        // this.
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }

    /**
     * Returns this item's package name.
     */
    /** A key of the item's package and item type, e.g. "com.example_0". */
    public String getPackageAndType() {
        // String concatenation turns a missing package into "null"; e.g. an item of type 1 with no
        // target gives "null_1".
        return getTargetPackage() + "_" + itemType;
    }

    /** Where the app shows in the app drawer (list, predictions, search...), null elsewhere. */
    private com.android.launcher.FancyIconKey.AppLocationType mAppLocationType;

    public com.android.launcher.FancyIconKey.AppLocationType getAppLocationType() {
        return mAppLocationType;
    }

    public void setAppLocationType(com.android.launcher.FancyIconKey.AppLocationType type) {
        mAppLocationType = type;
    }

    public String getTargetPackage() {
        ComponentName component = getTargetComponent();
        Intent intent = getIntent();
        // The component's package wins. An intent without a component falls back to its own
        // package, and with neither the result is null.
        return component != null ? component.getPackageName()
                : intent != null ? intent.getPackage() : null;
    }

    @Override
    public final String toString() {
        // Final, so subclasses extend the text by overriding dumpProperties instead.
        return getClass().getSimpleName() + "(" + dumpProperties() + ")";
    }

    public String dumpProperties() {
        return "id=" + id
                + " type=" + itemType
                + " container=" + container
                + " targetComponent=" + getTargetComponent()
                + " screen=" + screenId
                + " cell(" + cellX + "," + cellY + ")"
                + " span(" + spanX + "," + spanY + ")"
                + " minSpan(" + minSpanX + "," + minSpanY + ")"
                + " rank=" + rank
                + " user=" + user
                + " title=" + title;
    }

    // ----- Oplus additions: the cell in the other orientation, options, accessors -----

    /** Set on an item placed inside a container of shortcuts. */
    public static final int OPTION_LOCATED_IN_VIEW_CONTAINER = 1 << 6;

    /** The cell of the item in the other orientation of the grid (-1 when none). */
    public int vCellX = -1;
    /**
     * Set together with vCellX; -1 means unknown.
     */
    public int vCellY = -1;

    /** The item's cell on the landscape (horizontal) and portrait (vertical) grids, -1 when unknown. */
    private int mHorizontalCellX = -1;
    private int mHorizontalCellY = -1;
    private int mVerticalCellX = -1;
    private int mVerticalCellY = -1;

    /**
     * Bit flags such as OPTION_LOCATED_IN_VIEW_CONTAINER, tested with hasOption and changed with
     * setOption.
     */
    public int options;

    /** Alphabet bucket of the title when the item is sorted by name, -1 when unsorted. */
    public int alphabeticIndex = -1;

    /** How many shortcuts the item's long-press menu offers (set when the menu is made). */
    public int mAddShortcutCount;

    /** How much the item is used, as the desktop arrangement ranks items by it. */
    public double weight;

    /** The icon's dominant color, as the desktop arrangement by color samples it (null until then). */
    public com.android.launcher.togglebar.arrange.color.ColorInfo mColor;

    /** The cell and span the item had before its last move or resize. */
    public final com.android.launcher3.util.CellAndSpan lastCellAndSpan =
            new com.android.launcher3.util.CellAndSpan();

    /** Whether an item of this span takes more than one cell of an icon. */
    public static boolean hasExtendedGrids(int spanX, int spanY) {
        // E.g. 1x1 gives false, while 2x1 or 1x2 gives true.
        return spanX > 1 || spanY > 1;
    }

    public boolean hasExtendedGrids() {
        return hasExtendedGrids(spanX, spanY);
    }

    /** The category (a CategoryType alias) the app is filed under on the category page. */
    private String mCategoryType =
            com.android.launcher3.allapps.appcategory.CategoryType.TYPE_OTHER.getAliasName();

    public String getRealEnumCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(String categoryType) {
        mCategoryType = categoryType;
    }

    /** The place of the item's category in the category page order. */
    public int getEnumCategoryType() {
        // Maps the stored alias to its place through AppCategoryType; an item never given a
        // category uses TYPE_OTHER's alias.
        return com.android.launcher3.allapps.appcategory.AppCategoryType.getCategoryFolderOrder(
                mCategoryType);
    }

    /**
     * Whether a change of this item clears the rotation layout cache; callers turn it off around
     * writes that must keep the cache.
     */
    private boolean mClearItemInfoCache = true;

    public boolean isClearItemInfoCache() {
        return mClearItemInfoCache;
    }

    public void setClearItemInfoCache(boolean clear) {
        mClearItemInfoCache = clear;
    }

    /** Whether the item is big enough to be moved aside when the grid is squeezed. */
    public boolean isBigItemFroSqueeze() {
        // Any span larger than one cell counts, so this selects the same items hasExtendedGrids
        // does.
        return hasExtendedGrids();
    }

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public int getContainer() {
        return container;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setCellXY(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }

    public int getCellX() {
        return cellX;
    }

    public UserHandle getUser() {
        return user;
    }

    /** Sets the title; the description follows it unless one is given. */
    public void setTitle(CharSequence title, CharSequence contentDescription) {
        this.title = title;
        // E.g. setTitle("Mail", null) makes both the title and the description "Mail".
        this.contentDescription = contentDescription != null ? contentDescription : title;
    }


    /** Hotseat item kinds by item type, as HotseatItemUtils tells them apart. */
    /** Whether the item is a predicted app (in the prediction row or the hotseat's predictions). */
    public boolean isPredictedItem() {
        // Either prediction container counts.
        return container == com.android.launcher3.LauncherSettings.Favorites.CONTAINER_PREDICTION
                || container == com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT_PREDICTION;
    }

    public boolean isDividerItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isDividerItem(this);
    }

    public boolean isNormalItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isNormalItem(this);
    }

    public boolean isSubscribeItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeItem(this);
    }

    public boolean isSubscribeDividerItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeDividerItem(this);
    }

    public boolean isExpandItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isExpandItem(this);
    }

    public boolean isExpandDividerItem() {
        return com.android.launcher3.hotseat.HotseatItemUtils.isExpandDividerItem(this);
    }

    public int getCellY() {
        return cellY;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public int getMinSpanX() {
        return minSpanX;
    }

    public int getMinSpanY() {
        return minSpanY;
    }

    public int getRank() {
        return rank;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getAnotherCellX() {
        return vCellX;
    }

    public void setAnotherCellX(int anotherCellX) {
        vCellX = anotherCellX;
    }

    public void setAnotherCellY(int anotherCellY) {
        vCellY = anotherCellY;
    }

    /** The cell, the other orientation's cell and the span, for logs. */
    public String getCellAndSpan() {
        // E.g. cell (1,2), an unset other cell and a 2x2 span give "(1,2)/(-1,-1) 2x2".
        return "(" + cellX + "," + cellY + ")/(" + vCellX + "," + vCellY + ") " + spanX + "x"
                + spanY;
    }

    public int getAnotherCellY() {
        return vCellY;
    }

    /** Whether the user resized the item's view (its resize frame changed the span). */
    private boolean mIsItemViewResized;

    public boolean getIsItemViewResized() {
        return mIsItemViewResized;
    }

    public void setIsItemViewResized(boolean resized) {
        mIsItemViewResized = resized;
    }

    /** Whether the icon carries the archived badge: the app is archived. */
    public boolean getIsShowArchivedBadge() {
        return getIsArchived();
    }

    /** Whether the app was archived (its code removed, its icon and data kept). */
    public boolean getIsArchived() {
        return mInstallState.value() == 128;
    }

    /** Takes the cached icons of another item; an item without an icon has none to take. */
    public void copyIconCache(ItemInfoWithIcon from, boolean copyBitmap) {
    }

    /** A copy of the item's fields. */
    public ItemInfo obtain() {
        // Both copies go through the copy constructor, so they copy the same fields; subclasses
        // override these to copy their own data.
        return new ItemInfo(this);
    }

    /** A copy that shares what the item refers to (contents, intent...). */
    public ItemInfo makeShallowCopy() {
        return new ItemInfo(this);
    }

    public boolean hasGrid2x2() {
        // Exactly 2x2 here; FolderInfo replaces this with a test of at least two in each
        // direction.
        return spanX == 2 && spanY == 2;
    }

    public int getHorizontalCellX() {
        return mHorizontalCellX;
    }

    public int getHorizontalCellY() {
        return mHorizontalCellY;
    }

    public void setHorizontalCellX(int cellX) {
        mHorizontalCellX = cellX;
    }

    public void setHorizontalCellY(int cellY) {
        mHorizontalCellY = cellY;
    }

    public int getVerticalCellX() {
        return mVerticalCellX;
    }

    public int getVerticalCellY() {
        return mVerticalCellY;
    }

    public void setVerticalCellX(int cellX) {
        mVerticalCellX = cellX;
    }

    public void setVerticalCellY(int cellY) {
        mVerticalCellY = cellY;
    }

    public void setAnotherCellXY(int anotherCellX, int anotherCellY) {
        vCellX = anotherCellX;
        vCellY = anotherCellY;
    }

    public int getOptions() {
        return options;
    }

    public com.android.launcher3.util.CellAndSpan getLastCellAndSpan() {
        return lastCellAndSpan;
    }

    public boolean hasOption(int optionFlag) {
        // True when any bit of the given mask is set.
        return (options & optionFlag) != 0;
    }

    /**
     * Sets or clears the option, writing the item when a writer is given.
     */
    public void setOption(int option, boolean isEnabled,
            com.android.launcher3.model.ModelWriter writer) {
        // The old value is kept to tell whether anything changed.
        int oldOptions = options;
        if (isEnabled) {
            options |= option;
        } else {
            options &= ~option;
        }
        // The database is written only when the bits changed; e.g. setting a flag that is already
        // set writes nothing. A null writer changes memory only.
        if (writer != null && oldOptions != options) {
            writer.updateItemInDatabase(this);
        }
    }

    /** Whether the item cannot be opened (suspended, safe mode...); plain items never are. */
    public boolean isDisabled() {
        // Subclasses report their own disabled states.
        return false;
    }

    public void setCellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /** Takes the cell, span and other-orientation cell of {@code info}. */
    public void setCellAndSpanAndAnother(ItemInfo info) {
        // All the overloads below funnel into the six-value setter at the end.
        setCellAndSpanAndAnother(info.cellX, info.cellY, info.spanX, info.spanY, info.vCellX,
                info.vCellY);
    }

    /** Takes the cell and other-orientation cell of the item, with the given span. */
    public void setCellAndSpanAndAnother(ItemInfo info, int spanX, int spanY) {
        // The given span replaces the item's own, while the cells come from info.
        setCellAndSpanAndAnother(info.cellX, info.cellY, spanX, spanY, info.vCellX, info.vCellY);
    }

    /** Takes the cell, span and other-orientation cell of a row read from a launcher database. */
    public void setCellAndSpanAndAnother(
            com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo info) {
        // The span comes from the row's own span getters.
        setCellAndSpanAndAnother(info, info.getMSpanX(), info.getMSpanY());
    }

    /** Takes the cells of a database row, with the given span. */
    public void setCellAndSpanAndAnother(
            com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo info,
            int spanX, int spanY) {
        setCellAndSpanAndAnother(info.getMCellX(), info.getMCellY(), spanX, spanY,
                info.getMVCellX(), info.getMVCellY());
    }

    /** Takes the cell, span and other-orientation cell of a backed-up item. */
    public void setCellAndSpanAndAnother(
            com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo info) {
        setCellAndSpanAndAnother(info.getCellX(), info.getCellY(), info.getSpanX(),
                info.getSpanY(), info.getVCellX(), info.getVCellY());
    }

    public void setCellAndSpanAndAnother(int cellX, int cellY, int spanX, int spanY,
            int anotherCellX, int anotherCellY) {
        // Placement is set first, then the other-orientation cell.
        setCellAndSpan(cellX, cellY, spanX, spanY);
        vCellX = anotherCellX;
        vCellY = anotherCellY;
    }

    /** Reads the cell, span and other-orientation cell from the columns of the row. */
    public void setCellAndSpanAndAnother(android.database.Cursor c, int cellXIndex,
            int cellYIndex, int spanXIndex, int spanYIndex, int vCellXIndex, int vCellYIndex) {
        // A missing column index (negative) or a NULL value gives -1 for the other-orientation
        // cell, so tables without those columns still load.
        setCellAndSpanAndAnother(c.getInt(cellXIndex), c.getInt(cellYIndex),
                c.getInt(spanXIndex), c.getInt(spanYIndex),
                vCellXIndex < 0 || c.isNull(vCellXIndex) ? -1 : c.getInt(vCellXIndex),
                vCellYIndex < 0 || c.isNull(vCellYIndex) ? -1 : c.getInt(vCellYIndex));
    }

    /** Reads the cell, span and other-orientation cell from the row's columns, by name. */
    public void setCellAndSpanAndAnother(android.database.Cursor c) {
        // The main cell and span columns are required: getColumnIndexOrThrow throws
        // IllegalArgumentException when one is absent. getColumnIndex returns -1 for an absent
        // vCellX or vCellY, which the overload above turns into -1 cells.
        setCellAndSpanAndAnother(c, c.getColumnIndexOrThrow("cellX"),
                c.getColumnIndexOrThrow("cellY"), c.getColumnIndexOrThrow("spanX"),
                c.getColumnIndexOrThrow("spanY"), c.getColumnIndex("vCellX"),
                c.getColumnIndex("vCellY"));
    }

    /** The item was deleted from the model (references to it still held see that). */
    public boolean mDeleted;

    /** Takes the place and size of the same item changed in a multi-size container. */
    public void copyFromForItemChangeInWrapMultiSizeViewContainer(ItemInfo info) {
        // Only placement and options are taken; id, type, user and title stay as they were.
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        rank = info.rank;
        options = info.options;
        vCellX = info.vCellX;
        vCellY = info.vCellY;
    }

    /** Writes the place and size that such a change sets. */
    public void onItemChangeInWrapMultiSizeViewContainer(com.android.launcher3.util.ContentWriter writer) {
        // Writes the same columns onAddToDatabase writes, except itemType, so such a change moves
        // the row without retyping it.
        writer.put("container", container)
                .put("screen", screenId)
                .put("cellX", cellX)
                .put("cellY", cellY)
                .put("spanX", spanX)
                .put("spanY", spanY)
                .put("rank", rank)
                .put("options", options)
                .put("vCellX", vCellX)
                .put("vCellY", vCellY);
    }

    /** The item's database row (its id and what onAddToDatabase writes), for inserting it. */
    public android.content.ContentValues buildContentValues(android.content.Context context) {
        android.content.ContentValues values = new android.content.ContentValues();
        // The id is written too, so the row is inserted under the item's own id.
        values.put("_id", id);
        // ContentWriter fills this same values object, so whatever a subclass's onAddToDatabase
        // adds ends up in the returned values.
        onAddToDatabase(new com.android.launcher3.util.ContentWriter(values, context));
        return values;
    }

    /** Writes the fields of the item into the values of its database row. */
    public void onAddToDatabase(com.android.launcher3.util.ContentWriter writer) {
        // The column names match those the cursor overload of setCellAndSpanAndAnother reads back.
        // Subclasses call this first and add their own columns, as FolderInfo adds the title.
        writer.put("itemType", itemType)
                .put("container", container)
                .put("screen", screenId)
                .put("cellX", cellX)
                .put("cellY", cellY)
                .put("spanX", spanX)
                .put("spanY", spanY)
                .put("rank", rank)
                .put("options", options)
                .put("vCellX", vCellX)
                .put("vCellY", vCellY);
    }

    /** The item is placed without checking the cells it covers (they are known to be free). */
    public boolean mIsIgnoreCheckOccupied;

    /** The item stands in a stack of cards. */
    public boolean mIsStackItem;

    /** The item is kept in the database but hidden from the workspace (a protected app). */
    public boolean mIsHiddenWorkSpaceItem;

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    /** Sets the cell and the other-orientation cell at once. */
    public void setCellXYAndAnother(int cellX, int cellY, int anotherCellX, int anotherCellY) {
        setCellXY(cellX, cellY);
        // The main cell is set first, then the other-orientation cell.
        setAnotherCellXY(anotherCellX, anotherCellY);
    }

    /** Takes the cell and the other-orientation cell of {@code info}. */
    public void setCellXYAndAnother(ItemInfo info) {
        setCellXYAndAnother(info.cellX, info.cellY, info.vCellX, info.vCellY);
    }

    public int getHorCellX() {
        return getHorizontalCellX();
    }

    public int getHorCellY() {
        return getHorizontalCellY();
    }

    public int getVerCellX() {
        return getVerticalCellX();
    }

    public int getVerCellY() {
        return getVerticalCellY();
    }

    /**
     * The landscape-layout cell for the database: the current cell, or the other orientation's
     * cell while the screen is in the other orientation ({@code useAnother}).
     */
    public int getHorCellX(boolean useAnother) {
        // With useAnother the other-orientation cell is returned, otherwise the current cell; the
        // portrait variants below choose the same way.
        return useAnother ? vCellX : cellX;
    }

    public int getHorCellY(boolean useAnother) {
        return useAnother ? vCellY : cellY;
    }

    /** The portrait-layout cell for the database, in the same way. */
    public int getVerCellX(boolean useAnother) {
        return useAnother ? vCellX : cellX;
    }

    public int getVerCellY(boolean useAnother) {
        return useAnother ? vCellY : cellY;
    }

    /** The largest span the item may be resized to; plain items keep their span. */
    public int getMaxSpanX() {
        // Subclasses that can grow return a larger span.
        return spanX;
    }

    public int getMaxSpanY() {
        return spanY;
    }

    /** The id that identifies the item's view (its database id). */
    public int getViewId() {
        // An item not yet stored returns NO_ID.
        return id;
    }

    /** Whether the item spans two columns and one row. */
    public boolean hasGrid2x1() {
        return spanX == 2 && spanY == 1;
    }

    /** Whether the item spans one column and two rows. */
    public boolean hasGrid1x2() {
        return spanX == 1 && spanY == 2;
    }

    /** An app that the launcher put in place before it was installed (a promise icon). */
    public boolean isAutoInstallApp() {
        // Plain items never are; subclasses may answer otherwise.
        return false;
    }

    /** An auto-install app whose install has not happened yet: its icon shows grayed. */
    public boolean isGrayAutoInstallApp() {
        // Since isAutoInstallApp is false here, this is false unless a subclass overrides it.
        return isAutoInstallApp() && !mInstallState.isInstalled();
    }

    /** Whether the app is not installed (yet): its entry stands for an install to come. */
    public boolean isNonInstalledApp() {
        // Follows the install state alone, whatever the item type.
        return !mInstallState.isInstalled();
    }

    public boolean isNewInstallingOrUpgradingApp() {
        return mInstallState.isInstallingOrUpgradingApp();
    }

    public boolean isRecoverOrWaitingApp() {
        return mInstallState.isRecoveringOrWaitingApp();
    }
}
