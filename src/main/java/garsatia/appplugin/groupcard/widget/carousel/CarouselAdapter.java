/*
 * Keeps a carousel's item list and a current index for a RecyclerView adapter subclass; initItems
 * and updateCurrentPosition set the index, while getItem and getCurrentItem read through a bounds
 * check that answers null.
 */
package garsatia.appplugin.groupcard.widget.carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a carousel and the one it shows now. Subclasses make and bind the item views;
 * the carousel's layout calls {@link #updateItemViewContent} for each laid-out view and
 * {@link #onLayoutChildrenFinish} once it has laid them all out.
 */
public abstract class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when an item view of the carousel is bound at a position. */
    public interface IOnCarouselViewBindListener {
        void onBind(CarouselItemContainerView carouselView, int position);
    }

    protected final List<CarouselItem> mItemList = new ArrayList<>();
    private int mCurrentPosition;

    /** Replaces the items; focusIndex (when in range) becomes the current position. */
    public void initItems(List<CarouselItem> list, int focusIndex) {
        // The items are copied in, so later changes to the caller's list do not reach the adapter;
        // a null list leaves it empty, and the RecyclerView is not notified here.
        mItemList.clear();
        if (list != null) {
            mItemList.addAll(list);
        }
        // An in-range focus wins; otherwise the old index is kept if still valid, else clamped:
        // with 3 items, focus -1 and old index 7 give 2, and an empty list gives 0.
        if (focusIndex >= 0 && focusIndex < mItemList.size()) {
            mCurrentPosition = focusIndex;
        } else if (mCurrentPosition >= mItemList.size()) {
            mCurrentPosition = Math.max(0, mItemList.size() - 1);
        }
    }

    public List<CarouselItem> getItems() {
        // The live list, not a copy.
        return mItemList;
    }

    public CarouselItem getItem(int position) {
        return position >= 0 && position < mItemList.size() ? mItemList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void updateCurrentPosition(int position) {
        // No bounds check, so getCurrentItem can answer null after an out-of-range position.
        mCurrentPosition = position;
    }

    public CarouselItem getCurrentItem() {
        return getItem(mCurrentPosition);
    }

    /** The position after position, wrapping to 0 past the last item. */
    public int getNextPosition(int position) {
        int count = getItemCount();
        // Wraps at the end: with 3 items, 2 gives 0; an empty carousel always gives 0.
        return count == 0 ? 0 : (position + 1) % count;
    }

    /** Where the view that a new item lands on is bound: the item shown now. */
    public int getDestViewHolderPosition() {
        return mCurrentPosition;
    }

    /** Fills a laid-out item view with the content of the item at position. */
    public void updateItemViewContent(View itemView, int position) {
    }

    /** The carousel's layout has placed all its item views. */
    public void onLayoutChildrenFinish() {
    }
}
