// Stand-in for the phone maker's UI widget library (not served): a popup window listing entries, with an
// optional sub menu list. The app may override the library layout "coui_popup_list_window_layout"
// (a rounded frame holding the list "coui_popup_list_view"); when present it is used for the sub menu.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUIPopupListWindow extends PopupWindow {
    private final Context mContext;
    private final COUIPopupMenuRootView mRootView;
    private final ListView mMainListView;
    private final ListView mSubMenuListView;
    private final ItemAdapter mMainAdapter;
    private final ItemAdapter mSubAdapter;
    private List<PopupListItem> mItemList = new ArrayList<>();
    /** Item click listener of the main list (short name kept by callers). */
    public AdapterView.OnItemClickListener m;
    private AdapterView.OnItemClickListener mSubMenuClickListener;
    private boolean mDismissTouchOutside = true;
    private boolean mUseBackgroundBlur;

    public COUIPopupListWindow(Context context) {
        super(context);
        mContext = context;
        mRootView = new COUIPopupMenuRootView(context);

        mMainListView = new COUITouchListView(context);
        mMainAdapter = new ItemAdapter();
        mMainListView.setAdapter(mMainAdapter);
        RoundFrameLayout mainFrame = new RoundFrameLayout(context);
        mainFrame.addView(mMainListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.addView(mainFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSubMenuListView = inflateSubMenuListView(context);
        mSubAdapter = new ItemAdapter();
        mSubMenuListView.setAdapter(mSubAdapter);
        View subFrame = (View) mSubMenuListView.getParent();
        subFrame.setVisibility(View.GONE);
        mRootView.addView(subFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMainListView.setOnItemClickListener((parent, view, position, id) -> {
            PopupListItem item = position < mItemList.size() ? mItemList.get(position) : null;
            if (item != null && item.subMenu != null && !item.subMenu.isEmpty()) {
                mSubAdapter.setItems(item.subMenu);
                subFrame.setVisibility(View.VISIBLE);
            }
            if (m != null) {
                m.onItemClick(parent, view, position, id);
            }
        });
        mSubMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mSubMenuClickListener != null) {
                mSubMenuClickListener.onItemClick(parent, view, position, id);
            }
        });

        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchInterceptor((v, event) -> !mDismissTouchOutside
                && event.getAction() == MotionEvent.ACTION_OUTSIDE);
    }

    private static ListView inflateSubMenuListView(Context context) {
        int layout = context.getResources().getIdentifier("coui_popup_list_window_layout",
                "layout", context.getPackageName());
        int listId = context.getResources().getIdentifier("coui_popup_list_view", "id",
                context.getPackageName());
        if (layout != 0 && listId != 0) {
            View root = LayoutInflater.from(context).inflate(layout, null, false);
            View list = root.findViewById(listId);
            if (list instanceof ListView) {
                return (ListView) list;
            }
        }
        RoundFrameLayout frame = new RoundFrameLayout(context);
        ListView list = new COUITouchListView(context);
        frame.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    public ListView getMainMenuListView() {
        return mMainListView;
    }

    public ListView getSubMenuListView() {
        return mSubMenuListView;
    }

    public List<PopupListItem> getItemList() {
        return mItemList;
    }

    public void setItemList(List<PopupListItem> itemList) {
        mItemList = itemList != null ? itemList : new ArrayList<>();
        mMainAdapter.setItems(mItemList);
    }

    /** Same as {@link #setItemList}. */
    public void c(List<PopupListItem> itemList) {
        setItemList(itemList);
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return m;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        m = listener;
    }

    public void setSubMenuClickListener(AdapterView.OnItemClickListener listener) {
        mSubMenuClickListener = listener;
    }

    /** Whether a touch outside the window dismisses it. */
    public void setDismissTouchOutside(boolean dismiss) {
        mDismissTouchOutside = dismiss;
        setOutsideTouchable(dismiss);
    }

    /** Same as {@link #setDismissTouchOutside}. */
    public void a(boolean dismiss) {
        setDismissTouchOutside(dismiss);
    }

    public void setUseBackgroundBlur(boolean useBlur) {
        mUseBackgroundBlur = useBlur;
    }

    public boolean isUseBackgroundBlur() {
        return mUseBackgroundBlur;
    }

    /** The width the menu window takes. */
    public void setMenuWidth(int width) {
        setWidth(width);
    }

    /**
     * Whether the menu is shown for something that is not an application (then it sits in an
     * overlay window) and, if so, whether that window goes above system alerts too.
     */
    public void setNonApplicationType(boolean nonApplication, boolean aboveSystemAlerts) {
        if (nonApplication) {
            setWindowLayoutType(aboveSystemAlerts
                    ? android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            setWindowLayoutType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        }
    }

    /** Shows the list below the anchor, aligned to its end. */
    public void show(View anchor) {
        if (anchor == null || isShowing()) {
            return;
        }
        mMainAdapter.notifyDataSetChanged();
        ((View) mSubMenuListView.getParent()).setVisibility(View.GONE);
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    /** Same as {@link #show(View)}; the flag changes nothing here. */
    public void show(View anchor, boolean flag) {
        show(anchor);
    }

    /** Same as {@link #show}. */
    public void d(View anchor) {
        show(anchor);
    }

    /** Dismisses without any exit animation. */
    public void forceDismiss() {
        setAnimationStyle(0);
        super.dismiss();
    }

    /** Dismisses through the plain popup window path, skipping overrides. */
    public void superDismiss() {
        super.dismiss();
    }

    private final class ItemAdapter extends BaseAdapter {
        private List<PopupListItem> mItems = new ArrayList<>();

        void setItems(List<PopupListItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public PopupListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(mContext);
            PopupListItem item = mItems.get(position);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    mContext.getResources().getDisplayMetrics());
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setText(item.k);
            view.setEnabled(item.enabled);
            view.setSelected(item.checked);
            ColorStateList color = item.l;
            if (color != null) {
                view.setTextColor(color);
            }
            if (item.i != null) {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.i, null,
                        item.showStateIcon && item.checked ? item.stateIcon : null, null);
            } else if (item.h != 0) {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.h, 0, 0, 0);
            } else {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        item.showStateIcon && item.checked ? item.stateIcon : null, null);
            }
            return view;
        }
    }
}
