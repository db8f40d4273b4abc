/*
 * Wraps the inflated taskbar guide page layout and gives callers typed references to its root and
 * four required children: a button, a bottom-sheet container, a ViewPager2 for the pages and a
 * page indicator. Both inflate overloads lead into bind, and bind can also take a view that is
 * already inflated. bind looks up each child by id under the root in a fixed order. It builds the
 * holder only when all four are found, and otherwise throws with the first missing id. All
 * references are final, so a holder is fixed once built.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.guide.FirstTaskbarEduView;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.indicator.COUIPageIndicator;

import viewutil.ViewFinder;

public final class TaskbarGuidePageLayoutBinding {
    @NonNull
    private final FirstTaskbarEduView rootView;

    @NonNull
    public final COUIButton indicateButton;

    @NonNull
    public final ConstraintLayout taskbarBottomSheetCv;

    @NonNull
    public final ViewPager2 taskbarGuideContentContainer;

    @NonNull
    public final COUIPageIndicator taskbarGuideContentIndicator;

    /**
     * Private, so instances come only from bind, which has already checked that every child
     * argument is non-null.
     */
    private TaskbarGuidePageLayoutBinding(@NonNull FirstTaskbarEduView rootView, @NonNull COUIButton indicateButton, @NonNull ConstraintLayout taskbarBottomSheetCv, @NonNull ViewPager2 taskbarGuideContentContainer, @NonNull COUIPageIndicator taskbarGuideContentIndicator) {
        this.rootView = rootView;
        this.indicateButton = indicateButton;
        this.taskbarBottomSheetCv = taskbarBottomSheetCv;
        this.taskbarGuideContentContainer = taskbarGuideContentContainer;
        this.taskbarGuideContentIndicator = taskbarGuideContentIndicator;
    }

    @NonNull
    public FirstTaskbarEduView getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarGuidePageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarGuidePageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root.
        // Attachment is handled below with false here, so bind gets the inflated root itself and
        // not the parent that an attaching inflate returns.
        View root = inflater.inflate(R.layout.taskbar_guide_page_layout, parent, false);
        // With attachToParent true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarGuidePageLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Example: if the button is found but the bottom sheet is not, id still holds
        // R.id.taskbar_bottom_sheet_cv when the block exits, and the last two lookups are skipped.
        missingId: {
            id = R.id.indicate_button;
            COUIButton indicateButton = (COUIButton) ViewFinder.findChildViewById(id, rootView);
            if (indicateButton == null) {
                break missingId;
            }

            id = R.id.taskbar_bottom_sheet_cv;
            ConstraintLayout taskbarBottomSheetCv = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
            if (taskbarBottomSheetCv == null) {
                break missingId;
            }

            id = R.id.taskbar_guide_content_container;
            ViewPager2 taskbarGuideContentContainer = (ViewPager2) ViewFinder.findChildViewById(id, rootView);
            if (taskbarGuideContentContainer == null) {
                break missingId;
            }

            id = R.id.taskbar_guide_content_indicator;
            COUIPageIndicator taskbarGuideContentIndicator = (COUIPageIndicator) ViewFinder.findChildViewById(id, rootView);
            if (taskbarGuideContentIndicator == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds. A root of another type fails with
            // ClassCastException, not the missing-id error.
            return new TaskbarGuidePageLayoutBinding((FirstTaskbarEduView) rootView, indicateButton, taskbarBottomSheetCv, taskbarGuideContentContainer, taskbarGuideContentIndicator);
        }
        // getResourceName turns the saved int id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
