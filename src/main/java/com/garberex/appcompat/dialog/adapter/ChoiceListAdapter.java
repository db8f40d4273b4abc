/*
 * Binds a choice list dialog's rows, each with a title, an optional summary, and either a custom
 * checkbox for multiple choice or a radio button for single choice, chosen once by useCheckBox.
 * The constructor copies the initial checked states into an array sized to the titles, and this
 * array and a parallel disabled array are the state every bind reads. Rows are inflated once, and
 * their child views are cached in a ViewHolder on the view's tag. Each bind then resets enabled
 * state, listeners, check state, texts and divider, because recycled rows keep the previous item's
 * settings. In multiple choice, clicking a row toggles its checkbox, and for the custom checkbox
 * it also records the new state in checkedStates.
 */
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.support.dialog.R;

/**
 * Adapter for single or multiple choice list items.
 */
public class ChoiceListAdapter extends BaseAdapter {

    public static final int DEFAULT_ZERO = 0;

    public final Context context;
    public final boolean useCheckBox;
    public final CharSequence[] titles;
    public final CharSequence[] summaries;
    public final int layoutId;
    /**
     * Copy of the checked flags, one per title; getView reads it and multiple-choice clicks update
     * it.
     */
    public final boolean[] checkedStates;
    /**
     * One flag per title, all false at construction. Callers set entries to disable rows, which
     * getView then shows as disabled and blocks from touch.
     */
    public final boolean[] disabledStates;

    public ChoiceListAdapter(Context context, int layoutId, CharSequence[] titles, CharSequence[] summaries, boolean[] checkedStates, boolean useCheckBox) {
        this.context = context;
        this.layoutId = layoutId;
        this.titles = titles;
        this.summaries = summaries;
        this.useCheckBox = useCheckBox;

        // titles must not be null here, as its length sizes both state arrays. The copy is
        // truncated or padded: with 3 titles and {true}, the result is {true, false, false}.
        this.checkedStates = new boolean[this.titles.length];
        if (checkedStates != null) {
            int length = checkedStates.length;
            for (int i = 0; i < length && i < this.checkedStates.length; i++) {
                this.checkedStates[i] = checkedStates[i];
            }
        }

        disabledStates = new boolean[this.titles.length];
    }


    @Override
    public final int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public final Object getItem(int position) {
        return titles == null ? null : titles[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        boolean isMultiChoice = useCheckBox;
        View view = convertView;

        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.iconView = (ImageView) view.findViewById(R.id.alertdialog_choice_icon);
            LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.text_layout);

            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            holder.summaryView = (TextView) view.findViewById(R.id.summary_text2);
            holder.dividerView = (ImageView) view.findViewById(R.id.item_divider);

            // In multiple-choice mode the layout must hold the checkbox, and otherwise the radio
            // button; only the view for the current mode is looked up.
            if (isMultiChoice) {
                holder.checkBox = (COUICheckBox) view.findViewById(R.id.checkbox);
            } else {
                FrameLayout radioLayout = (FrameLayout) view.findViewById(R.id.radio_layout);
                holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Disabled state is reapplied on every bind, so a recycled row does not keep another
        // item's state.
        boolean isItemDisabled = disabledStates[position];
        holder.titleView.setEnabled(!isItemDisabled);
        holder.summaryView.setEnabled(!isItemDisabled);
        if (isMultiChoice) {
            holder.checkBox.setEnabled(!isItemDisabled);
        } else {
            holder.radioButton.setEnabled(!isItemDisabled);
        }
        if (isItemDisabled) {
            // The listener consumes every touch, so a disabled row gets no click or press.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //do nothing, only cancel the touch event.
                    return true;
                }
            });
        } else {
            view.setOnTouchListener(null);
        }

        boolean[] checked = this.checkedStates;
        if (isMultiChoice) {
            // 2 = checked, 0 = unchecked
            int state = checked[position] ? 2 : 0;
            holder.checkBox.setState(state);
            // The listener is installed on each bind and captures position, so the row toggles the
            // item it currently shows. It finds the checkbox again from the clicked view rather
            // than through the holder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View checkBoxView = v.findViewById(R.id.checkbox);
                    if (checkBoxView instanceof COUICheckBox) {
                        COUICheckBox checkBox = ((COUICheckBox)checkBoxView);
                        if (checkBox.getState() == 2) {
                            checkBox.setState(0);
                            checkedStates[position] = false;
                        } else {
                            checkBox.setState(2);
                            checkedStates[position] = true;
                        }
                    }
                    else if(checkBoxView instanceof CheckBox){
                        CompoundButton checkBox = ((CheckBox)checkBoxView);
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        } else {
            // Single-choice rows only display the stored state; no click handling is set here.
            holder.radioButton.setChecked(checked[position]);
        }

        CharSequence title = titles == null ? null : titles[position];
        CharSequence summary = null;
        // summaries may be null or shorter than titles; a missing or empty summary hides the
        // summary view.
        if (summaries != null && position < summaries.length) {
            summary = summaries[position];
        }
        holder.titleView.setText(title);
        if (TextUtils.isEmpty(summary)) {
            holder.summaryView.setVisibility(View.GONE);
        } else {
            holder.summaryView.setVisibility(View.VISIBLE);
            holder.summaryView.setText(summary);
        }

        if (holder.dividerView != null) {
            // Hidden on the last row: with 4 items, rows 0 to 2 show a divider and row 3 does not.
            if (getCount() == 1 || position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        // The icon view is always hidden, so the layout must contain it.
        holder.iconView.setVisibility(View.GONE);

        return view;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView summaryView;
        public ImageView dividerView;
        public COUICheckBox checkBox;
        public RadioButton radioButton;
    }

    public interface MultiChoiceItemClickListener {
    }

    public interface MaxCheckedListener {
    }
}
