// Stand-in for the phone maker's UI widget library (not served): a panel fragment of a bottom sheet
// with a drag bar, a toolbar and a content area that subclasses fill in initView.
package com.garberex.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private LinearLayout mDraggableLinearLayout;
    private View mDragView;
    private COUIToolbar mToolbar;
    private FrameLayout mContentView;
    private DialogInterface.OnKeyListener mDialogOnKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDraggableLinearLayout = new LinearLayout(inflater.getContext());
        mDraggableLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mDragView = new View(inflater.getContext());
        mToolbar = new COUIToolbar(inflater.getContext());
        mContentView = new FrameLayout(inflater.getContext());
        mDraggableLinearLayout.addView(mDragView);
        mDraggableLinearLayout.addView(mToolbar);
        mDraggableLinearLayout.addView(mContentView);
        initView(mDraggableLinearLayout);
        return mDraggableLinearLayout;
    }

    /** Called once the panel's views exist, before onViewCreated. */
    public void initView(View view) {
    }

    /** The panel was shown; isShowOnFirstPanel tells whether it came in by dragging. */
    public void onShow(Boolean isShowOnFirstPanel) {
        Fragment parent = getParentFragment();
        if (mDialogOnKeyListener != null && parent instanceof DialogFragment
                && ((DialogFragment) parent).getDialog() != null) {
            ((DialogFragment) parent).getDialog().setOnKeyListener(mDialogOnKeyListener);
        }
    }

    /** The panel was hidden; isHideByDrag tells whether it went out by dragging. */
    public void onHide(Boolean isHideByDrag) {
    }

    public View getDraggableLinearLayout() {
        return mDraggableLinearLayout;
    }

    public View getDragView() {
        return mDragView;
    }

    public COUIToolbar getToolbar() {
        return mToolbar;
    }

    public View getContentView() {
        return mContentView;
    }

    /** Key events of the sheet's dialog go to this listener while the panel shows. */
    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        mDialogOnKeyListener = listener;
    }
}
