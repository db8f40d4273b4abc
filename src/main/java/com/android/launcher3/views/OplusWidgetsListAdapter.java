/*
 * Flattens the bound entries into one list of widget items in entry order; that list gives the row
 * count and the item for each position, while the entries are kept as given for getWidgets. Every
 * row inflates the same cell layout, gets the click and long-click listeners passed to the
 * constructor, and is filled through the cell's applyFromCellItem. setWidgets rebuilds both lists
 * and refreshes every row at once.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.widget.WidgetCell;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the widget picker's list: one row per widget of the bound entries (package by
 * package), shown in a widget cell whose clicks and long clicks go to the sheet.
 */
public class OplusWidgetsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final IconCache mIconCache;
    private final View.OnClickListener mIconClickListener;
    private final View.OnLongClickListener mIconLongClickListener;
    /**
     * The entries as bound; getWidgets returns this live list, not a copy, so callers see later
     * rebinds.
     */
    private final List<WidgetsListBaseEntry> mEntries = new ArrayList<>();
    /**
     * Rows in entry order: entries holding 2 and 3 widgets give 5 rows, and position 2 is the
     * first widget of the second entry; an entry with no widgets adds no row.
     */
    private final List<WidgetItem> mItems = new ArrayList<>();

    public OplusWidgetsListAdapter(Context context, LayoutInflater layoutInflater,
            IconCache iconCache, View.OnClickListener iconClickListener,
            View.OnLongClickListener iconLongClickListener, Object owner) {
        mContext = context;
        mLayoutInflater = layoutInflater;
        mIconCache = iconCache;
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
    }

    /** Binds the entries (their widgets become the rows). */
    public void setWidgets(List<? extends WidgetsListBaseEntry> entries) {
        mEntries.clear();
        mItems.clear();
        // A null list leaves the adapter empty instead of failing.
        if (entries != null) {
            mEntries.addAll(entries);
            for (WidgetsListBaseEntry entry : entries) {
                mItems.addAll(entry.mWidgets);
            }
        }
        // A whole-list refresh with no item diffing, so every visible row is bound again.
        notifyDataSetChanged();
    }

    public List<WidgetsListBaseEntry> getWidgets() {
        return mEntries;
    }

    /**
     * True when no entry held widgets, even if entries are bound.
     */
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WidgetCell cell = (WidgetCell) mLayoutInflater.inflate(R.layout.widget_cell_oplus, parent,
                false);
        cell.setOnClickListener(mIconClickListener);
        cell.setOnLongClickListener(mIconLongClickListener);
        // Full list width with a content-sized height, so each cell spans its row.
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A bare anonymous holder: the cell view is all a row needs.
        return new RecyclerView.ViewHolder(cell) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WidgetItem item = mItems.get(position);
        ((WidgetCell) holder.itemView).applyFromCellItem(item, 1f, null, null);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
