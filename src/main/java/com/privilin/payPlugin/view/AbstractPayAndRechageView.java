/*
 * Base view for pay and recharge screens that tracks one selected pay type among up to eight type
 * icons. bindViews stores the icons found in a layout, initSelection marks the first entry of a
 * pay type list as selected, and deselectOnClick clears the selection for the click ids it lists.
 * Subclasses say through hasFirstTypeIcon whether their layout has the first icon, and both
 * bindViews and deselectOnClick consult it. Icons only reset after bindViews has run on the same
 * layout.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.utils.PayType;

import java.util.List;

public abstract class AbstractPayAndRechageView extends BaseView {
    /**
     * Each icon field stays null until bindViews finds its id, and stays null if the layout lacks
     * that id; deselectOnClick skips null icons.
     */
    protected ImageView typeIconFirst;
    protected ImageView typeIconSecond;
    protected ImageView typeIconThird;
    protected ImageView typeIconFourth;
    protected ImageView typeIconFifth;
    protected ImageView typeIconSixth;
    protected ImageView typeIconSeventh;
    protected ImageView typeIconEighth;
    /**
     * Line id of the chosen pay type: the int default 0 until initSelection sets it, and -1 after
     * deselectOnClick.
     */
    protected int selectedLineId;

    public AbstractPayAndRechageView(ViewHost viewHost, Context context) {
        super(viewHost, context);
    }

    // Binds the pay type icons; the lookups of the click targets in between keep no result.
    protected final void bindViews(RelativeLayout relativeLayout) {
        View findViewById;
        // When the subclass reports no first icon, neither lookup runs and typeIconFirst stays
        // null.
        if (hasFirstTypeIcon()) {
            findViewById = relativeLayout.findViewById(1048580);
            // The null check keeps the field as it was when the id is absent; a view with that id
            // that is not an ImageView would throw ClassCastException.
            if (findViewById != null) {
                this.typeIconFirst = (ImageView) findViewById;
            }
            relativeLayout.findViewById(1048601);
        }
        findViewById = relativeLayout.findViewById(1048581);
        if (findViewById != null) {
            this.typeIconSecond = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048608);
        findViewById = relativeLayout.findViewById(1048582);
        if (findViewById != null) {
            this.typeIconThird = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048609);
        findViewById = relativeLayout.findViewById(1048583);
        if (findViewById != null) {
            this.typeIconFourth = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048610);
        findViewById = relativeLayout.findViewById(1048598);
        if (findViewById != null) {
            this.typeIconFifth = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048611);
        findViewById = relativeLayout.findViewById(2097174);
        if (findViewById != null) {
            this.typeIconSixth = (ImageView) findViewById;
        }
        relativeLayout.findViewById(2097187);
        findViewById = relativeLayout.findViewById(1048599);
        if (findViewById != null) {
            this.typeIconSeventh = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048612);
        findViewById = relativeLayout.findViewById(1048600);
        if (findViewById != null) {
            this.typeIconEighth = (ImageView) findViewById;
        }
        relativeLayout.findViewById(1048613);
    }

    protected final void initSelection(List list, RelativeLayout relativeLayout) {
        // A null or empty list yields no pay type, so nothing is marked and selectedLineId keeps
        // its value.
        PayType payType = (list == null || list.isEmpty()) ? null : (PayType) list.get(0);
        if (payType != null) {
            // Only the first entry counts. Its button is found by btnId in the given layout, not
            // through the bound fields, and the cast assumes that view exists and is an ImageView.
            this.selectedLineId = payType.getLineId();
            ((ImageView) relativeLayout.findViewById(payType.getBtnId())).setImageDrawable(ResourceHelper.getInstance(this.context).getDrawable("zh_pay_type_select.png"));
        }
    }

    protected abstract boolean hasFirstTypeIcon();

    /**
     * i is a clicked view id. Only the eight ids listed react, the same ids bindViews looks up
     * between the icons; any other id changes nothing.
     */
    protected final void deselectOnClick(int i) {
        if (i == 1048601 || i == 1048608 || i == 1048609 || i == 1048610 || i == 1048612 || i == 1048613 || i == 1048611 || i == 2097187) {
            ResourceHelper resources = ResourceHelper.getInstance(this.context);
            // -1 records that no pay type is chosen.
            this.selectedLineId = -1;
            // The first icon is reset only when the subclass reports it, even if the field was set
            // earlier.
            if (hasFirstTypeIcon() && this.typeIconFirst != null) {
                this.typeIconFirst.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconSecond != null) {
                this.typeIconSecond.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconThird != null) {
                this.typeIconThird.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconFourth != null) {
                this.typeIconFourth.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconFifth != null) {
                this.typeIconFifth.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconSixth != null) {
                this.typeIconSixth.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconSeventh != null) {
                this.typeIconSeventh.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
            if (this.typeIconEighth != null) {
                this.typeIconEighth.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
            }
        }
    }
}
