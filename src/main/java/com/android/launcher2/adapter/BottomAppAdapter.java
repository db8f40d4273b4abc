/*
 * Adapter that shows each app in a caller-supplied list as an icon only, and reports taps and long
 * presses by adapter position to optional listeners. The list is held by reference rather than
 * copied. updateList swaps it and rebinds every row. Listeners are read at bind time, so set them
 * before rows are bound or trigger a rebind afterwards.
 */
package com.android.launcher2.adapter;

import XTLibrary.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher2.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class BottomAppAdapter extends RecyclerView.Adapter<BottomAppAdapter.TwAddBottomAppHolder>
{
    private Context context;
    private OnBottomAppClickListener onBottomAppClickListener;
    private OnBottomAppLongClickListener onBottomAppLongClickListener;
    private static final String TAG = "BottomAppAdapter";
    /**
     * The initial empty list is replaced by the constructor argument. Later edits to the caller's
     * list need a notify call before they show.
     */
    private List<ApplicationInfo> mAddBottomAppsList=new  ArrayList<>();
    public BottomAppAdapter(Context context, List<ApplicationInfo> mSelectAppsList){
        this.context = context;
        this.mAddBottomAppsList = mSelectAppsList;
    }

    @Override
    public TwAddBottomAppHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Despite its name, the second parameter is the view type. Every row uses the same layout.
        return new TwAddBottomAppHolder(LayoutInflater.from(context).inflate(R.layout.item_add_bottom_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final TwAddBottomAppHolder twAddBottomAppHolder, final int position){
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mAddBottomAppsList.get(position).getIconBitmap());
        twAddBottomAppHolder.mAdd_Bottom_App.setImageDrawable(bitmapDrawable);
        // Listeners are attached only if set when the row binds. The captured position is the one
        // at bind time, so after an item moves without a rebind the callback reports the old
        // index.
        if (null!= onBottomAppClickListener){
            twAddBottomAppHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBottomAppClickListener.onBottomAppClick(position);
                }
            });
        }
        if (null!= onBottomAppLongClickListener){
            twAddBottomAppHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onBottomAppLongClickListener.onBottomAppLongClickListener(position);
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered for the same gesture.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; only NotSelectAppsAdapter guards against that.
        return mAddBottomAppsList.size();
    }

    public class TwAddBottomAppHolder extends RecyclerView.ViewHolder{
        private ImageView mAdd_Bottom_App;

        public TwAddBottomAppHolder(View itemView) {
            super(itemView);
            mAdd_Bottom_App = (ImageView)itemView.findViewById(R.id.item_add_select_app);
        }
    }

    public void setOnBottomAppClickListener(OnBottomAppClickListener onAddBottomAppClickListener) {
        this.onBottomAppClickListener = onAddBottomAppClickListener;
    }
    public void setOnBottomAppLongClickListener(OnBottomAppLongClickListener onAddBottomAppLongClickListener){
        this.onBottomAppLongClickListener = onAddBottomAppLongClickListener;
    }
    public interface OnBottomAppClickListener{
        void onBottomAppClick(int position);
    }

    public interface OnBottomAppLongClickListener{
        void onBottomAppLongClickListener(int position);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row
     * with fresh positions and the current listeners.
     */
    public void updateList(List<ApplicationInfo> mSelectAppsList) {
        this.mAddBottomAppsList = mSelectAppsList;
        notifyDataSetChanged();
    }
}
