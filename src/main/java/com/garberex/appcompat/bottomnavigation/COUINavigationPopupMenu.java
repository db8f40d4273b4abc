/*
 * Gathers the callbacks of a navigation popup menu in one class: it listens for popup dismissal,
 * list item clicks, key presses, global layout and view layout changes, and its inner MenuAdapter
 * supplies the list rows. The dismiss, layout-change and global-layout callbacks have empty
 * bodies.
 */
package com.garberex.appcompat.bottomnavigation;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.support.bottomnavigation.R;

public class COUINavigationPopupMenu implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnLayoutChangeListener {

    public class MenuAdapter extends BaseAdapter {
        @Override // android.widget.Adapter
        public final long getItemId(int position) {
            // Each row's id equals its position, e.g. row 2 has id 2.
            return (long) position;
        }

        @Override // android.widget.Adapter
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                throw null;
            }
            // The first row, position 0, gets the top-row selector drawable as its background.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.coui_popup_list_top_selector);
                throw null;
            }
            throw null;
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public final int getCount() {
            throw null;
        }

        @Override // android.widget.Adapter
        public final Object getItem(int position) {
            throw null;
        }
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        throw null;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the MENU key is handled; any other key or action returns false,
        // leaving the event to other listeners.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            throw null;
        }
        return false;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
    }
}
