// Stand-in for the phone maker's UI widget library (not served): a preference that picks one
// entry from a menu, here the androidx list preference showing the pick ("assignment").
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.poplist.COUIClickSelectMenu;
import com.garberex.appcompat.poplist.PopupListItem;

import java.util.ArrayList;
import java.util.List;

public class COUIMenuPreference extends ListPreference {
    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The picked value shown at the end of the row. */
    public void setAssignment(CharSequence assignment) {
        mAssignment = assignment;
        setSummary(assignment);
    }

    private CharSequence mAssignment;
    private Object mDefaultValue;
    private final List<PopupListItem> mPopupItems = new ArrayList<>();
    /** The menu shown for picking, null until the row is first clicked. */
    public COUIClickSelectMenu i;
    private View mRowView;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mRowView = holder.itemView;
    }

    /** Shows the menu rows below the row; the value of a picked row becomes the value. */
    @Override
    protected void onClick() {
        if (i == null) {
            i = new COUIClickSelectMenu(getContext());
            i.a.setOnItemClickListener((parent, view, position, id) -> {
                CharSequence[] values = getEntryValues();
                if (values != null && position < values.length) {
                    String value = values[position].toString();
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                }
                i.a.dismiss();
            });
        }
        i.a.setItemList(mPopupItems);
        i.a.show(mRowView);
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        mDefaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /** The index of the entry shown with this title, -1 when there is none. */
    public int b(String title) {
        CharSequence[] entries = getEntries();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null && entries[i].toString().equals(title)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The entries shown in the menu. */
    public void d(CharSequence[] entries) {
        setEntries(entries);
    }

    /** The values of the entries. */
    public void e(CharSequence[] entryValues) {
        setEntryValues(entryValues);
    }

    /** The menu rows, one per entry. */
    public void f(List<PopupListItem> items) {
        mPopupItems.clear();
        if (items != null) {
            mPopupItems.addAll(items);
        }
    }

    /** Picks the entry with this value. */
    public void g(String value) {
        setValue(value);
    }
}
