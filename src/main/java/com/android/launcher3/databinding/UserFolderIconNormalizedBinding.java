/*
 * Gives typed access to the views of the user_folder_icon_normalized layout, whose root must be a
 * Folder: a FolderPagedView, a footer LinearLayout, a FolderNameEditText and a PageIndicatorDots.
 * Both inflate overloads end in bind, and bind can also wrap a root that was inflated elsewhere.
 * bind fetches the four children in a fixed order and builds the binding only once all are
 * non-null. Otherwise it throws a NullPointerException naming the first id whose lookup came back
 * null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderNameEditText;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.pageindicators.PageIndicatorDots;

import bindingutil.ViewFinder;

/**
 * A class representing a binding for the user folder icon.
 */
public final class UserFolderIconNormalizedBinding {
    private final Folder rootView;
    public final FolderPagedView folderContent;
    public final LinearLayout folderFooter;
    public final FolderNameEditText folderName;
    public final PageIndicatorDots folderPageIndicator;

    /**
     * Private, so every instance comes from bind after all four views were found non-null, which
     * means the public fields are never null.
     */
    private UserFolderIconNormalizedBinding(Folder rootView, FolderPagedView folderContent, LinearLayout folderFooter, FolderNameEditText folderName, PageIndicatorDots folderPageIndicator) {
        this.rootView = rootView;
        this.folderContent = folderContent;
        this.folderFooter = folderFooter;
        this.folderName = folderName;
        this.folderPageIndicator = folderPageIndicator;
    }

    public Folder getRootView() {
        return this.rootView;
    }

    public View getRoot() {
        return this.rootView;
    }

    public static UserFolderIconNormalizedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UserFolderIconNormalizedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so the inflater can still give the root
        // layout params for that parent, and attaching is done separately below. With
        // attachToParent true the parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.user_folder_icon_normalized, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UserFolderIconNormalizedBinding bind(View rootView) {
        // i always holds the id being checked, so the message below names the first failing
        // lookup. For example, if folder_content and folder_footer are found but folder_name is
        // null, i is R.id.folder_name when the throw runs.
        int i = R.id.folder_content;
        FolderPagedView folderContent = (FolderPagedView) ViewFinder.findChild(i, rootView);
        if (folderContent != null) {
            i = R.id.folder_footer;
            LinearLayout folderFooter = (LinearLayout) ViewFinder.findChild(i, rootView);
            if (folderFooter != null) {
                i = R.id.folder_name;
                FolderNameEditText folderName = (FolderNameEditText) ViewFinder.findChild(i, rootView);
                if (folderName != null) {
                    i = R.id.folder_page_indicator;
                    PageIndicatorDots folderPageIndicator = (PageIndicatorDots) ViewFinder.findChild(i, rootView);
                    if (folderPageIndicator != null) {
                        return new UserFolderIconNormalizedBinding((Folder) rootView, folderContent, folderFooter, folderName, folderPageIndicator);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
