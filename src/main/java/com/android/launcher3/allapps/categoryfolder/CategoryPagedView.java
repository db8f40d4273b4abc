/*
 * Holds the category folder's content as a single cell-layout page at index 0. Arranging the items
 * is handed to an extension object that ExtLoader creates with this view as its base. bindItems
 * first clears any earlier binding, so each bind starts with no pages. unbindItems sets every cell
 * view back to VISIBLE, empties each page and returns it to the activity's view cache. While the
 * folder animates closed, every touch is intercepted and consumed so that children receive none,
 * and setFolder must have run with a non-null folder before touches arrive.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.ClipPathView;
import com.oplus.basecommon.util.ViewCache;
import com.oplus.ext.core.ExtLoader;

import java.util.HashMap;
import java.util.List;

public class CategoryPagedView extends FolderPagedView implements ClipPathView {
    public static final String TAG = "CategoryPagedView";

    public HashMap<ItemInfo, View> mBubbleTextViewCache = new HashMap<>();
    public Boolean mRefreshBubbleTextViewCache = Boolean.FALSE;
    public ICategoryPagedViewExt sOPlusFolderPagedViewExtV2 =
            ExtLoader.type(ICategoryPagedViewExt.class).base(this).create();

    /**
     * True between bindItems and unbindItems; it decides whether a new bind must first clear the
     * old pages.
     */
    private boolean mViewsBound = false;

    protected CategoryFolder mFolder;
    protected final ActivityContext mActivityContext;
    protected final ViewCache mViewCache;

    public CategoryPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivityContext = ActivityContext.lookupContext(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        final ActivityContext activityContext = ActivityContext.lookupContext(context);
        mViewCache = activityContext.getViewCache();
    }

    @Override
    public void bindItems(List<ItemInfo> items) {
        if (mViewsBound) {
            unbindItems();
        }
        sOPlusFolderPagedViewExtV2.arrangeChildren(items);
        mRefreshBubbleTextViewCache = Boolean.FALSE;
        mViewsBound = true;
    }

    public CellLayout createAndAddNewPage(int appCount) {
        DeviceProfile grid = ((InvariantDeviceProfile) InvariantDeviceProfile.INSTANCE.get(getContext())).getDeviceProfile(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        CellLayout newlyCategoryPage = (CellLayout) inflater.inflate(R.layout.category_cell_layout_view, this, false);

        // Pages get no spacing, and cells use the category folder's own width and height.
        setPageSpacing(0);
        newlyCategoryPage.setCellDimensions(grid.categoryFolder().getCategoryCellWidthPx(), grid.categoryFolder().getCategoryCellHeightPx());
        // Touches from extra pointers are not split off to other cells.
        newlyCategoryPage.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        newlyCategoryPage.setInvertIfRtl(true);
        int maxAppCountPerPageX = grid.categoryFolder().getCategoryColumn();
        int maxAppCountPerPageY = grid.categoryFolder().getCategoryRow();

        // Rows are the app count divided by the columns, rounded up and capped at the maximum row
        // count. For example, with 4 columns and 5 rows, 10 apps give (10 + 3) / 4 = 3 rows, and
        // 30 apps give 8, which is capped to 5.
        int neededPageNum = (appCount + maxAppCountPerPageX - 1) / maxAppCountPerPageX;
        int usePageNum = neededPageNum > maxAppCountPerPageY ? maxAppCountPerPageY : neededPageNum;
        newlyCategoryPage.setGridSize(maxAppCountPerPageX, usePageNum);
        newlyCategoryPage.setPadding(0, 0, 0, 0);

        // The page is inserted at index 0, which is where getCurrentCellLayout and getDesiredWidth
        // read it.
        addView(newlyCategoryPage, 0, generateDefaultLayoutParams());
        return newlyCategoryPage;
    }

    @Override
    public CellLayout getCurrentCellLayout() {
        return getPageAt(0);
    }

    @Override
    public int getDesiredWidth() {
        return ((CellLayout) getChildAt(0)).getDesiredWidth();
    }

    public CategoryFolder getFolder() {
        return mFolder;
    }

    /**
     * Intercepting while the folder is closing sends the gesture to onTouchEvent below, which
     * consumes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isClosing = mFolder.isAnimateClosing();
        if (isClosing) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isClosing = mFolder.isAnimateClosing();
        if (isClosing) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setFolder(Folder folder) {
        mFolder = (CategoryFolder) folder;
        if (folder != null) {
            // The page indicator is looked up inside the folder's view and is cleared when the
            // folder is null.
            mPageIndicator = folder.findViewById(R.id.folder_page_indicator);
        } else {
            mPageIndicator = null;
        }
        initParentViews(folder);
    }

    @Override
    public void unbindItems() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CellLayout layout = (CellLayout) getChildAt(i);
            ViewGroup parent = layout.getShortcutsAndWidgets();
            for (int j = parent.getChildCount() - 1; j >= 0; j--) {
                View view = parent.getChildAt(j);
                // Each cell is set back to VISIBLE before removal, so none stays hidden after it
                // leaves the page.
                view.setVisibility(VISIBLE);
            }
            layout.removeAllViews();
            // Emptied pages go to the view cache under the category cell layout id.
            mViewCache.recycleView(R.layout.category_cell_layout_view, layout);
        }
        removeAllViews();
        mViewsBound = false;
    }
}
