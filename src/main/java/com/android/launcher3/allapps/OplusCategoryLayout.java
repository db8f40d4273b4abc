/*
 * Sets up a list row after inflation: when the container's display type is not 0, clicks on the
 * container and on its title both go to the container's clickFolder, and the title may use two
 * lines. With display type 0, the title is limited to one line and no click listeners are set.
 * categoryType starts as the alias of the TYPE_OTHER category.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.allapps.appcategory.CategoryType;

public class OplusCategoryLayout extends LinearLayout {
    private View mIconContainer;

    public String categoryType = CategoryType.TYPE_OTHER.getAliasName();

    public OplusCategoryLayout(Context context) {
        this(context, (AttributeSet)null);
    }

    public OplusCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {

        super.onFinishInflate();
        this.mIconContainer = this.findViewById(R.id.category);
        // Nothing is wired unless the view with the category id is an OplusCategoryIconContainer.
        if (this.mIconContainer instanceof OplusCategoryIconContainer) {
            OplusCategoryIconContainer container = (OplusCategoryIconContainer) this.mIconContainer;
            BubbleTextView title = (BubbleTextView) this.findViewById(R.id.category_title);
            if (container.getDisplayType() != 0) {
                container.setOnClickListener(container::clickFolder);
                if (title != null) {
                    title.setMaxLines(2);
                    title.setOnClickListener(container::clickFolder);
                }
            } else if (title != null) {
                title.setMaxLines(1);
            }
        }

    }


}
