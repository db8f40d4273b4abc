/*
 * Builds the single page of a category folder's paged view. `arrangeChildren` drops the current
 * first page, creates a new page sized for the item count, and fills it with one `RecyclerView`
 * that shows every item through a `CategoryAdapter`. The view's cell span is the category grid's
 * column count by as many rows as the items need, capped at the grid's row count. `createExtWith`
 * must bind the host paged view first, because every method reads `mHostView`. After the list's
 * first layout, a one-shot listener nudges it one pixel down and back, then may start the folder's
 * category animation.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.common.config.ConfigLogUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.launcher.Launcher;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.allapps.CategoryPageItemAnimator;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.keyboard.FocusedItemDecorator;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.core.IExtCreator;

import java.util.List;

public class CategoryPagedViewExtImpV2 implements ICategoryPagedViewExt, IExtCreator<ICategoryPagedViewExt> {

    public static final String TAG = "CategoryPagedViewExtImpV2";
    /**
     * Host paged view, set only by `createExtWith`; it stays null until then, so `arrangeChildren`
     * must not run before binding.
     */
    private CategoryPagedView mHostView;

    private CategoryFolderRecyclerView setupCategoryFolderRecyclerView(List<ItemInfo> itemInfos, DeviceProfile grid, int itemCount) {
        // Inflated with a null parent, so no parent layout params are applied;
        // `CellLayoutLayoutParams` are set further down, before the view is added to a page.
        final CategoryFolderRecyclerView categoryRecyclerView = (CategoryFolderRecyclerView) LayoutInflater.from(mHostView.mFolder.getContext()).inflate(R.layout.category_expand_recycler_icon, null);
        final CategoryAdapter<ItemInfo> adapter = new CategoryAdapter<>(mHostView.mFolder.getContext(), itemInfos, grid.categoryFolder().getCategoryCellHeightPx());
        categoryRecyclerView.addHostView(mHostView);
        categoryRecyclerView.setLayoutManager(adapter.getLayoutManager());
        categoryRecyclerView.setAdapter(adapter);
        // Removes existing decorations from the highest index down, so each removal leaves the
        // lower indices valid; afterwards only the `CategoryRvDecoration` added below remains.
        int itemDecorationCount = categoryRecyclerView.getItemDecorationCount();
        for (int i = itemDecorationCount - 1; i >= 0; i--) {
            categoryRecyclerView.removeItemDecorationAt(i);
        }
        final FocusedItemDecorator decorator = new CategoryRvDecoration(
                categoryRecyclerView.getResources().getDimensionPixelSize(R.dimen.category_item_decoration_size),
                categoryRecyclerView, mHostView.mFolder.getContext());
        categoryRecyclerView.addItemDecoration(decorator);
        // Icon focus changes in the adapter are routed to the decorator's listener, which ties
        // focus drawing to the decoration.
        adapter.setIconFocusListener(decorator.getFocusListener());
        int maxCount = grid.categoryFolder().getCategoryColumn();
        int maxRow = grid.categoryFolder().getCategoryRow();

        int countX = maxCount;
        // Rows needed, by ceiling division: 10 items in 4 columns give (10 + 3) / 4 = 3 rows, and
        // 8 items give exactly 2. Zero items give 0 rows.
        int countY = (itemCount + maxCount - 1) / maxCount;
        // Caps the span at the grid's row count, so with `maxRow` 2 the 3 rows above become 2 and
        // the rest of the list is reached by scrolling.
        countY = countY < maxRow ? countY : maxRow;

        // The list occupies one cell block starting at cell (0, 0) and spanning `countX` by
        // `countY` cells.
        CellLayoutLayoutParams layoutParams = new CellLayoutLayoutParams(0, 0, countX, countY);
        categoryRecyclerView.setLayoutParams(layoutParams);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setItemAnimator(new CategoryPageItemAnimator());

        // 挪动 categoryRecyclerView 一个像素
        categoryRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the body runs only on the first global
                // layout.
                categoryRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The two scrolls cancel out, so the list ends at the same offset it started at.
                categoryRecyclerView.scrollBy(0, 1);
                categoryRecyclerView.scrollBy(0, -1);
                // The animation starts only when the folder content already has a page at index 0
                // and the animation config reports level A or A-plus.
                if (getHostView(CategoryPagedViewExtImpV2.this).mFolder.getContent().getPageAt(0) != null && LauncherAnimConfig.isLevelAOrAPlus()) {
                    getHostView(CategoryPagedViewExtImpV2.this).mFolder.startCategoryAnimation(true, false);
                }
            }
        });

        return categoryRecyclerView;
    }

    @Override
    public void arrangeChildren(List<ItemInfo> itemList) {
        // A null list is treated as zero items for the count, the log and the new page's size.
        int childCount = 0;
        if (itemList != null) {
            childCount = itemList.size();
        }
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logItemCount(childCount, "CategoryPagedViewExtImpV2 arrangeChildren  itemCount: ", TAG);
        }
        new CellLayout(mHostView.mFolder.getContext());
        // Removes only the child at index 0 before adding the new page.
        if (mHostView.getChildCount() != 0) {
            mHostView.removeView(mHostView.getChildAt(0));
        }
        // The new page is sized from the item count and is the page that receives the recycler
        // view below.
        final CellLayout layout = mHostView.createAndAddNewPage(childCount);
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(mHostView.mFolder.getContext());
        View categoryRecyclerView = setupCategoryFolderRecyclerView(itemList, idp.getDeviceProfile(mHostView.mFolder.getContext()), childCount);
        // Added with index -1 and the recycler's own id, using the layout params assigned during
        // setup.
        layout.addViewToCellLayout(categoryRecyclerView, -1, categoryRecyclerView.getId(), (CellLayoutLayoutParams) categoryRecyclerView.getLayoutParams(), true);
        // The organizer is given the folder's current info after the page is rebuilt.
        mHostView.mOrganizer.setFolderInfo(mHostView.mFolder.getInfo());
        mHostView.setEnableOverscroll(false);
        // The page indicator is hidden only when the folder's activity context is a `Launcher`;
        // other hosts keep it.
        if (mHostView.mFolder.mActivityContext instanceof Launcher) {
            mHostView.mPageIndicator.setVisibility(View.GONE);
        }
        UpArrowHelper.INSTANCE.onPageBeginTransitionForUpArrow();
        mHostView.mFolder.mFolderName.setGravity(Gravity.LEFT);
    }

    @Override
    public ICategoryPagedViewExt createExtWith(Object outer) {
        // Casting throws `ClassCastException` if `outer` is not a `CategoryPagedView`. Returning
        // `this` means the bound instance is the one used as the extension.
        mHostView = (CategoryPagedView) outer;
        return this;
    }


    /**
     * Static accessor used by the anonymous layout listener to reach the host through the outer
     * instance.
     */
    public static CategoryPagedView getHostView(CategoryPagedViewExtImpV2 impl) {
        return impl.mHostView;
    }
}
