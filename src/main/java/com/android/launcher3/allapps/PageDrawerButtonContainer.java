/*
 * Holds the drawer page's remove and folder-form buttons, inflated into this horizontal container.
 * reInflateView clears the children, inflates the button layout, binds both buttons and sizes and
 * colors their text. It leaves both buttons disabled, and setupViews just calls it.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.android.launcher.pagepreview.AbstractPagePreviewButtonContainer;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;

/**
 * Button container of the drawer page with the remove and folder-form buttons.
 */
public class PageDrawerButtonContainer extends AbstractPagePreviewButtonContainer {
    protected static final String TAG = "PageDrawerButtonContainer";
    /**
     * A character count compared with the label lengths, not a text size.
     */
    public static final int MAX_TEXT_SIZE = 18;

    protected PressFeedbackButton mRemoveBtn;
    protected PressFeedbackButton mFolderFormBtn;

    public PageDrawerButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageDrawerButtonContainer(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onButtonLayoutInflateFinished() {
        mRemoveBtn = findViewById(R.id.btn_remove);
        mFolderFormBtn = findViewById(R.id.btn_form_folder);
        // Must run after both findViewById calls, since updateRemoveBtnText uses both buttons.
        updateRemoveBtnText();

        // buttons start disabled
        mRemoveBtn.setEnabled(false);
        mFolderFormBtn.setEnabled(false);
    }

    @Override
    public void reInflateView() {
        // Clearing the children first keeps repeated calls from stacking duplicate buttons.
        removeAllViewsInLayout();
        mLayoutInflater.inflate(R.layout.page_drawer_button, this);
        onButtonLayoutInflateFinished();
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setupViews() {
        reInflateView();
    }

    /**
     * If either button label has at least MAX_TEXT_SIZE characters, sets both buttons'
     * text size to MIN_TEXT_SIZE and allows two lines.
     */
    public void updateRemoveBtnText() {
        // getDimension yields pixels, so the value is applied with COMPLEX_UNIT_PX to avoid
        // scaling it again.
        float MIN_TEXT_SIZE = getResources().getDimension(R.dimen.drawer_button_min_text_size);
        String uninstallString = getResources().getString(R.string.uninstall_action);
        String appString = getResources().getString(R.string.drawer_add_app_to_launcher);
        // Example: a 20-character uninstall label shrinks both buttons even if the other label is
        // short. A pair of 17-character labels is left unchanged.
        if (uninstallString.length() >= MAX_TEXT_SIZE
                || appString.length() >= MAX_TEXT_SIZE) {
            mRemoveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MIN_TEXT_SIZE);
            mRemoveBtn.setMaxLines(2);
            mFolderFormBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MIN_TEXT_SIZE);
            mFolderFormBtn.setMaxLines(2);
        }
        if (OplusBlurProperties.isSupportDrawerBlur()) {
            // With drawer blur, the disabled and drawable colors of both buttons use one
            // transparent color.
            int drawableAndDisableColor = getResources().getColor(R.color.guide_bg_color_transparent);
            mRemoveBtn.setDisableColor(drawableAndDisableColor);
            mRemoveBtn.setDrawableColor(drawableAndDisableColor);
            mFolderFormBtn.setDisableColor(drawableAndDisableColor);
            mFolderFormBtn.setDrawableColor(drawableAndDisableColor);
        }
        // Both labels come from the same string resources whose lengths were checked above.
        mRemoveBtn.setText(R.string.uninstall_action);
        mFolderFormBtn.setText(R.string.drawer_add_app_to_launcher);
    }
}
