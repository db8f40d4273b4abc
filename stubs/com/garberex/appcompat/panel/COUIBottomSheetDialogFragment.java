// Stand-in for the phone maker's UI widget library (not served): a dialog fragment that shows its
// main panel fragment in a bottom sheet dialog.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class COUIBottomSheetDialogFragment extends DialogFragment {
    private Fragment mMainPanelFragment;
    private boolean mShowInMaxHeight;

    public COUIBottomSheetDialogFragment() {
    }

    /** The fragment shown as the panel's content. */
    public void setMainPanelFragment(Fragment fragment) {
        mMainPanelFragment = fragment;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        mShowInMaxHeight = showInMaxHeight;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setIsShowInMaxHeight(showInMaxHeight);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext());
        dialog.setIsShowInMaxHeight(mShowInMaxHeight);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(View.generateViewId());
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMainPanelFragment != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), mMainPanelFragment).commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMainPanelFragment instanceof COUIPanelFragment) {
            ((COUIPanelFragment) mMainPanelFragment).onShow(false);
        }
    }
    /** The sheet's dialog, once created. */
    public COUIBottomSheetDialog getBottomSheetDialog() {
        return getDialog() instanceof COUIBottomSheetDialog ? (COUIBottomSheetDialog) getDialog() : null;
    }

    /** Shows fragment in place of the current panel; backToFirstPanel brings the first one back. */
    public void replacePanelFragment(Fragment fragment) {
        if (getView() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(getView().getId(), fragment).addToBackStack(null).commit();
        }
    }

    public void backToFirstPanel() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    /** Sets the height of the panel area in pixels. */
    public void setHeight(int height) {
        View view = getView();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }
}
