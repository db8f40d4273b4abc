/*
 * Supplies the rows of a plain text list dialog from an array of item texts, with an optional text
 * appearance per item. Each new row view is inflated once, and its child views are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups. Every bind then resets
 * the text, appearance, divider and padding, because a recycled row still carries the previous
 * item's settings. The two public padding flags are read on each bind, so a change shows only on
 * rows bound after it.
 */
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.dialog.R;

public class COUIListDialogAdapter extends BaseAdapter {

    public final Context context;
    public final CharSequence[] items;
    public final int[] itemTextAppearances;
    /**
     * Layout inflated for every new row; it must contain text1 and main_layout, whose padding is
     * set on each bind.
     */
    public final int itemLayoutId;

    /**
     * When set, the first row gets extra top padding and the last row extra bottom padding; both
     * flags start off.
     */
    public boolean firstItemExtraPadding = false;
    public boolean lastItemExtraPadding = false;

    public COUIListDialogAdapter(Context context, CharSequence[] items, int[] itemTextAppearances) {
        itemLayoutId = R.layout.coui_list_dialog_item;
        this.context = context;
        this.items = items;
        this.itemTextAppearances = itemTextAppearances;
    }


    @Override
    public final int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public final Object getItem(int position) {
        // position must lie within the items array, since it is not bounds-checked here.
        return items == null ? null : items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.dividerView = (ImageView) convertView.findViewById(R.id.item_divider);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CharSequence item = items == null ? null : items[position];

        holder.textView.setText(item);
        // When given, the appearance array needs an entry for each position. An entry of zero or
        // below falls back to the default item style, so a recycled row is reset either way.
        if (itemTextAppearances != null) {
            int textAppearance = itemTextAppearances[position];
            if (textAppearance > 0) {
                holder.textView.setTextAppearance(context, textAppearance);
            } else {
                holder.textView.setTextAppearance(context, R.style.DefaultDialogItemTextStyle);
            }
        }

        if (holder.dividerView != null) {
            // The divider separates rows, so it is hidden on the last row: with 3 items, rows 0
            // and 1 show it and row 2 hides it, and a single row never shows it.
            if (getCount() <= 1 || position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        View mainLayout = convertView.findViewById(R.id.main_layout);
        int buttonPaddingBottomExtraNew = context.getResources().getDimensionPixelSize(R.dimen.coui_bottom_alert_dialog_vertical_button_padding_bottom_extra_new);
        int buttonPaddingVerticalNew = context.getResources().getDimensionPixelSize(R.dimen.coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_list_item_padding_left);
        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_list_item_padding_right);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_list_item_min_height);

        // The last-row check comes first, so with one item and both flags set, row 0 only gets the
        // extra bottom padding.
        if (position == getCount() - 1 && lastItemExtraPadding) {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew, paddingRight, paddingBottom + buttonPaddingBottomExtraNew);
        } else if (position == 0 && firstItemExtraPadding) {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew + buttonPaddingBottomExtraNew, paddingRight, paddingBottom);
        } else {
            mainLayout.setPadding(paddingLeft, buttonPaddingVerticalNew, paddingRight, paddingBottom);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
        public ImageView dividerView;
    }
}
