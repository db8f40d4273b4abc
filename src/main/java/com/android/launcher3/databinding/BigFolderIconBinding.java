/*
 * Binds the big_folder_icon layout to typed fields. Its root must be a BigFolderIcon that holds a
 * COUIPageIndicator2 and an OplusBubbleTextView. Both inflate overloads inflate without attaching,
 * add the result to the parent if asked, and pass the root to bind. bind looks up each child by id
 * and either builds the binding or throws, naming the first id it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.folder.big.BigFolderIcon;
import com.garberex.appcompat.indicator.COUIPageIndicator2;

public final class BigFolderIconBinding implements ViewBinding {
    @NonNull
    private final BigFolderIcon rootView;

    @NonNull
    public final COUIPageIndicator2 folderIconIndicator;

    @NonNull
    public final OplusBubbleTextView folderIconName;

    private BigFolderIconBinding(@NonNull BigFolderIcon rootView,
            @NonNull COUIPageIndicator2 folderIconIndicator,
            @NonNull OplusBubbleTextView folderIconName) {
        this.rootView = rootView;
        this.folderIconIndicator = folderIconIndicator;
        this.folderIconName = folderIconName;
    }

    @Override
    @NonNull
    public BigFolderIcon getRoot() {
        return rootView;
    }

    @NonNull
    public static BigFolderIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BigFolderIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root rather than the parent. Adding
        // it afterwards needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.big_folder_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BigFolderIconBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id always holds the id being looked up, so a break leaves it on the missing view. For
        // example, if the indicator is found but folder_icon_name is not, the exception names
        // folder_icon_name.
        missingId: {
            id = R.id.folder_icon_indicator;
            COUIPageIndicator2 folderIconIndicator = ViewBindings.findChildViewById(rootView, id);
            if (folderIconIndicator == null) {
                break missingId;
            }

            id = R.id.folder_icon_name;
            OplusBubbleTextView folderIconName = ViewBindings.findChildViewById(rootView, id);
            if (folderIconName == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a BigFolderIcon.
            return new BigFolderIconBinding((BigFolderIcon) rootView, folderIconIndicator,
                    folderIconName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
