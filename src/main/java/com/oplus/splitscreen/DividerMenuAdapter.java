/*
 * Supplies the divider menu's rows to the popup list, inflating one layout per row and binding its
 * icon and title from a PopupListItem. Vertical padding and minimum height depend on the row's
 * place in the list, so the first and last rows carry the list's outer padding. Disabled rows are
 * drawn at 0.3 alpha and reported as disabled to the list.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.garberex.appcompat.poplist.PopupListItem;

import java.util.List;

public class DividerMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<PopupListItem> mItemList;
    /**
     * Pixel sizes read once from popup list dimension resources in the constructor.
     */
    private int mPopupListItemMinHeight;
    private int mPopupListItemPaddingVertical;
    private int mPopupListPaddingVertical;

    public DividerMenuAdapter(Context context, List<PopupListItem> itemList) {
        this.mContext = context;
        this.mItemList = itemList;
        Resources resource = this.mContext.getResources();
        this.mPopupListPaddingVertical = resource.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_padding_vertical);
        this.mPopupListItemPaddingVertical = resource.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        this.mPopupListItemMinHeight = resource.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_min_height);
    }

    @Override
    public int getCount() {
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, the same positions DividerMenu's click handling maps to actions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its ViewHolder from the view tag, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.split_screen_divider_menu_item, parent, false);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.divider_menu_item_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.divider_menu_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Padding and height are set on every bind because a recycled row may have held another
        // position. A lone row carries list padding on both sides: with list padding 8 px, item
        // padding 12 px and item minimum 48 px it gets minimum height 64 and padding 20 above and
        // below. The first row adds list padding only on top, the last only at the bottom, and
        // middle rows get none.
        if (getCount() == 1) {
            int itemMinHeight = this.mPopupListItemMinHeight;
            convertView.setMinimumHeight(this.mPopupListPaddingVertical * 2 + itemMinHeight);
            int paddingVertical = this.mPopupListItemPaddingVertical + this.mPopupListPaddingVertical;
            convertView.setPadding(0, paddingVertical, 0, paddingVertical);
        } else if (position == 0) {
            convertView.setMinimumHeight(this.mPopupListItemMinHeight + this.mPopupListPaddingVertical);
            convertView.setPadding(0, this.mPopupListItemPaddingVertical + this.mPopupListPaddingVertical, 0, this.mPopupListItemPaddingVertical);
        } else if (position == getCount() - 1) {
            convertView.setMinimumHeight(this.mPopupListItemMinHeight + this.mPopupListPaddingVertical);
            convertView.setPadding(0, this.mPopupListItemPaddingVertical, 0, this.mPopupListItemPaddingVertical + this.mPopupListPaddingVertical);
        } else {
            convertView.setMinimumHeight(this.mPopupListItemMinHeight);
            convertView.setPadding(0, this.mPopupListItemPaddingVertical, 0, this.mPopupListItemPaddingVertical);
        }
        boolean enable = isEnabled(position);
        convertView.setEnabled(enable);
        // Passes the item's h field as the drawable id and its k field as the title text.
        setIcon(holder.mIcon, this.mItemList.get(position).h, enable);
        setTitle(holder.mTitle, this.mItemList.get(position).k, enable);
        return convertView;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public boolean isEnabled(int position) {
        // The item's o flag decides the state; a list does not deliver clicks for positions
        // reported as disabled.
        return this.mItemList.get(position).o;
    }

    /**
     * Loads the drawable on every bind and dims it for a disabled row, matching the title's alpha.
     */
    private void setIcon(ImageView imgIcon, int drawableId, boolean enable) {
        Drawable drawable = this.mContext.getResources().getDrawable(drawableId, null);
        imgIcon.setImageDrawable(drawable);
        imgIcon.setAlpha(enable ? 1.0f : 0.3f);
    }

    private void setTitle(TextView textView, String title, boolean enable) {
        textView.setEnabled(enable);
        textView.setText(title);
        textView.setAlpha(enable ? 1.0f : 0.3f);
    }

    public static class ViewHolder {
        ImageView mIcon;
        TextView mTitle;
    }
}
