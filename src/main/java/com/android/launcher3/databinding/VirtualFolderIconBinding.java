/*
 * Wraps the virtual_folder_icon layout, whose root is a FlexibleFolderIcon holding an
 * OplusBubbleTextView label. The inflate overloads inflate the layout and pass its root to bind.
 * bind finds the folder_icon_name child and returns the binding, or throws a NullPointerException
 * naming that id if the lookup gives null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.folder.FlexibleFolderIcon;

import bindingutil.ViewFinder;

public final class VirtualFolderIconBinding {
    private final FlexibleFolderIcon rootView;

    /**
     * Never null in a built binding, since bind throws before construction when the label is
     * missing.
     */
    public final OplusBubbleTextView folderIconName;

    private VirtualFolderIconBinding(FlexibleFolderIcon rootView,
            OplusBubbleTextView folderIconName) {
        this.rootView = rootView;
        this.folderIconName = folderIconName;
    }

    public FlexibleFolderIcon getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static VirtualFolderIconBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VirtualFolderIconBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.virtual_folder_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VirtualFolderIconBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.folder_icon_name;
            OplusBubbleTextView folderIconName = (OplusBubbleTextView) ViewFinder.findChild(id, rootView);
            if (folderIconName == null) {
                break missingId;
            }

            // Only reached after the label was found, and the root cast throws ClassCastException
            // if the root is not a FlexibleFolderIcon.
            return new VirtualFolderIconBinding((FlexibleFolderIcon) rootView, folderIconName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
