// Stand-in for the phone maker's UI widget library (not served): a bottom sheet showing a titled
// single-choice list.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class COUIListBottomSheetDialog {
    /** The sheet that shows the list. */
    public COUIBottomSheetDialog a;

    /** Dismisses the sheet. */
    public void a() {
        if (a != null) {
            a.dismiss();
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mListener;
        /** The dialog last built. */
        public COUIListBottomSheetDialog e;
        /** The title shown above the list. */
        public CharSequence g;

        public Builder(Context context) {
            mContext = context;
        }

        /** The choices from an array resource, the checked one and the listener told of a choice. */
        public Builder b(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            mCheckedItem = checkedItem;
            mListener = listener;
            return this;
        }

        /** Builds the dialog. */
        public COUIListBottomSheetDialog a() {
            COUIListBottomSheetDialog dialog = new COUIListBottomSheetDialog();
            COUIBottomSheetDialog sheet = new COUIBottomSheetDialog(mContext);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            if (g != null) {
                TextView title = new TextView(mContext);
                title.setText(g);
                content.addView(title);
            }
            ListView list = new ListView(mContext);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_single_choice,
                    mItems != null ? mItems : new CharSequence[0]));
            if (mCheckedItem >= 0) {
                list.setItemChecked(mCheckedItem, true);
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (mListener != null) {
                    mListener.onClick(sheet, position);
                }
            });
            content.addView(list);
            sheet.setContentView(content);
            dialog.a = sheet;
            e = dialog;
            return dialog;
        }
    }
}
