/*
 * Binds dialog list rows that show a title with an optional summary, an optional title color per
 * row, and a divider. There is no constructor, so callers fill the public fields, and context must
 * be set before the list asks for views. Each new row is inflated from a fixed layout, with its
 * children cached in a ViewHolder on the tag. Every bind resets summary visibility, vertical
 * padding and divider, because recycled rows keep the last item's settings.
 */
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.dialog.R;

/**
 * Adapter for [title + summary] items.
 *
 */
public class SummaryAdapter extends BaseAdapter {

    public CharSequence[] titles;
    public CharSequence[] summaries;
    /**
     * Optional color per title; an entry is applied only to a position inside the array.
     */
    public int[] textColors;

    public static final int itemLayoutId = R.layout.coui_alert_dialog_summary_item;
    public Context context;

    /**
     * Add extra bottom padding to the last row and extra top padding to the first row.
     */
    public boolean lastItemExtraPadding;
    public boolean firstItemExtraPadding;

    @Override
    public final int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final Object getItem(final int position) {
        return titles == null ? null : titles[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(
            final int position,
            final View convertView,
            final ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
                holder.titleView = (TextView)view.findViewById(android.R.id.text1);
                holder.summaryView = (TextView)view.findViewById(R.id.summary_text2);
                holder.dividerView = (ImageView)view.findViewById(R.id.item_divider);
                holder.mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        final CharSequence title = titles == null ? null : titles[position];
        // summaries may be null or shorter than titles; such rows, like rows with empty summaries,
        // hide the summary view.
        final CharSequence summary = summaries == null || position >= summaries.length ? null :
                summaries[position];

        holder.titleView.setText(title);
        if (TextUtils.isEmpty(summary)) {
            holder.summaryView.setVisibility(View.GONE);
        } else {
            holder.summaryView.setVisibility(View.VISIBLE);
            holder.summaryView.setText(summary);
        }

        LinearLayout mainLayout = holder.mainLayout;
        int buttonPaddingBottomExtraNew = context.getResources().getDimensionPixelSize(R.dimen.coui_bottom_alert_dialog_vertical_button_padding_bottom_extra_new);
        int buttonPaddingVerticalNew = context.getResources().getDimensionPixelSize(R.dimen.coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        // Horizontal padding is read back from the row itself, so the layout's own left and right
        // padding are kept while only top and bottom are replaced.
        int paddingLeft = mainLayout.getPaddingLeft();
        int paddingRight = mainLayout.getPaddingRight();
        // The last-row check wins: a single row with both flags set gets only the extra bottom
        // padding, so its top is the vertical padding and its bottom is vertical plus extra.
        if (position == getCount() - 1 && lastItemExtraPadding) {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew, paddingRight, buttonPaddingBottomExtraNew + buttonPaddingVerticalNew);
        } else if (position == 0 && firstItemExtraPadding) {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew + buttonPaddingBottomExtraNew, paddingRight, buttonPaddingVerticalNew);
        } else {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew, paddingRight, buttonPaddingVerticalNew);
        }

        if (textColors != null) {
            if (position >= 0 && position < textColors.length) {
                holder.titleView.setTextColor(textColors[position]);
            }
        }

        if (holder.dividerView != null) {
            // With 2 items, row 0 shows the divider and row 1, the last, hides it.
            if (getCount() <= 1 || position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        // Asks for a new layout pass after the padding and visibility changes above.
        view.requestLayout();
        return view;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public ImageView dividerView;
        public LinearLayout mainLayout;
    }
}
