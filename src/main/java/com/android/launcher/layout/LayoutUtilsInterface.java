package com.android.launcher.layout;

import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;

/**
 * This interface is used to define the layout arrangement related actions(Functions).
 */
public interface LayoutUtilsInterface {

    /**
     * Check the layout for the given CellLayout and apply necessary changes if needed.
     * @param cellLayout The CellLayout to be checked.
     * @param hasDrag Whether there is a drag event pending.
     */
    void checkLayoutForScreen(CellLayout cellLayout, boolean hasDrag);

    /**
     * Get the OplusAbstractViewCluster for the specified CellLayout and item.
     *
     * @param cellLayout The CellLayout where the item is located.
     * @param ignoreViews Views that should be ignored during operation.
     * @param itemConfig The configuration of the item.
     * @return The OplusAbstractViewCluster related to the operation.
     */
    OplusAbstractViewCluster getViewCluster(CellLayout cellLayout, ArrayList<View> ignoreViews,
                                            ItemConfiguration itemConfig, int[] dragCell,
                                            int[] dragSpan, int dragX, int dragY, boolean index, int[] horizontal);

    /**
     * Get the OplusAbstractViewCluster for the specified CellLayout and item.
     *
     * @param cellLayout The CellLayout where the item is located.
     * @param ignoreViews Views that should be ignored during operation.
     * @param itemConfig The configuration of the item.
     * @return The OplusAbstractViewCluster related to the operation.
     */
    OplusAbstractViewCluster getViewCluster(CellLayout cellLayout, ArrayList<View> ignoreViews,
                                            ItemConfiguration itemConfig, int[] initialXY,
                                            int[] range, int[] minSpans, int[] maxSpans);

    /**
     * Determine whether icons should be reordered when the target is not occupied.
     * @param cellLayout The CellLayout where the item is located.
     * @param dropCell The cell where the item is being dropped.
     * @param isVariableSizeView A flag indicating whether the view is variable-sized.
     * @param permutation The item info.
     * @return True if icons should be reordered when the target is not occupied, otherwise false.
     */
    boolean shallReorderWhenTargetNotOccupied(CellLayout cellLayout, int[] dropCell, boolean isVariableSizeView, ItemInfo permutation);

    /**
     * Find a free cell on a CellLayout for reordering items.
     * @param cellLayout The CellLayout where the items are located.
     * @return An array of 2 integers representing the cell's X and Y coordinates.
     */
    int[] findEmptyCellForReorder(CellLayout cellLayout, int[] ignoreViews, int initialX, int initialY, boolean adjustOccupied, ArrayList<View> result);


    /**
     * Finds vacant cells on the given CellLayout.
     * @param cellLayout The CellLayout to search.
     * @return True if suitable space was found, otherwise false.
     */
    boolean findEmptyCells(CellLayout cellLayout, int[] pos, int[] spanXY, int index, int[] out, int[] size);

    /**
     * Whether icons may be placed freely rather than packed together.
     */
    boolean orderIconsFree();

}
