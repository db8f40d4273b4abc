/*
 * Backs a grid RecyclerView for one category. Positions 0 to size-1 are icons, and one extra last
 * position is a full-width footer whose height is set from outside. The adapter builds and owns
 * its grid layout manager, with the column count taken from the device profile, and uses it to
 * find the visible icons when changing their selection. The items are copied at construction, so
 * later changes to the caller's list do not show.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an opened category folder of all apps: one icon per app of the category on a grid,
 * then a footer row whose height keeps the last row clear of the panel's bottom.
 */
public class CategoryAdapter<T extends ItemInfo> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ICON = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final Context mContext;
    private final List<T> mItems;
    private final int mCellHeight;
    private final CategoryGridLayoutManager mLayoutManager;
    private View.OnFocusChangeListener mIconFocusListener;
    private int mFooterHeight;

    public CategoryAdapter(Context context, List<T> items, int cellHeight) {
        mContext = context;
        mItems = new ArrayList<>(items);
        mCellHeight = cellHeight;
        ActivityContext activity = ActivityContext.lookupContext(context);
        // Clamped to at least 1 because a grid layout manager rejects a span count below 1, so a
        // profile that reports 0 columns still gets a one-column grid.
        int columns = Math.max(1, activity.getDeviceProfile().categoryFolder().getCategoryColumn());
        mLayoutManager = new CategoryGridLayoutManager(context, columns);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans every column so it sits on its own row. For example, with 4
                // columns and 6 apps the icons fill rows of 4 and 2, and the footer at position 6
                // takes a full third row.
                return getItemViewType(position) == VIEW_TYPE_FOOTER ? columns : 1;
            }
        });
    }

    public CategoryGridLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setIconFocusListener(View.OnFocusChangeListener listener) {
        mIconFocusListener = listener;
    }

    /** The number of apps, without the footer. */
    public int getItemRealCount() {
        return mItems.size();
    }

    public void updateFooterHeight(int footerHeight) {
        if (mFooterHeight != footerHeight) {
            mFooterHeight = footerHeight;
            // The footer's adapter position equals the app count, so only that row is rebound with
            // the new height; an unchanged height skips the rebind.
            notifyItemChanged(mItems.size());
        }
    }

    /** Selects or unselects every app icon; {@code animate} plays the change. */
    public void changeSelectOnAllItems(boolean selected, boolean animate) {
        for (int i = 0; i < mItems.size(); i++) {
            // Only icons that are laid out have views. Off-screen positions give null, fail the
            // instanceof check, and are not changed here.
            View view = mLayoutManager.findViewByPosition(i);
            if (view instanceof ISelectable) {
                ((ISelectable<?>) view).applySelectedState(selected, 0, animate);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the apps, for the trailing footer, so an empty category still has a single
        // footer row.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? VIEW_TYPE_ICON : VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_ICON) {
            view = LayoutInflater.from(mContext).inflate(R.layout.all_apps_icon, parent, false);
            // The focus listener is read when a holder is created, so setIconFocusListener has to
            // come before views are made; a later call reaches only new holders.
            view.setOnFocusChangeListener(mIconFocusListener);
            ActivityContext activity = ActivityContext.lookupContext(mContext);
            view.setOnClickListener(activity.getItemOnClickListener());
            view.setOnLongClickListener(activity.getAllAppsItemLongClickListener());
        } else {
            view = new View(mContext);
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) {
                // A newly created footer view may have no layout params yet, so match-parent
                // params are made here; the height is set again just below either way.
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight);
            }
            lp.height = mFooterHeight;
            holder.itemView.setLayoutParams(lp);
            return;
        }
        T item = mItems.get(position);
        BubbleTextView icon = (BubbleTextView) holder.itemView;
        if (item instanceof AppInfo) {
            icon.applyFromApplicationInfo((AppInfo) item);
        } else if (item instanceof WorkspaceItemInfo) {
            icon.applyFromWorkspaceItem((WorkspaceItemInfo) item, false, false);
        }
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        // The cell height replaces the inflated height only when it is positive, so 0 keeps the
        // layout's own height.
        if (lp != null && mCellHeight > 0) {
            lp.height = mCellHeight;
        }
    }
}
