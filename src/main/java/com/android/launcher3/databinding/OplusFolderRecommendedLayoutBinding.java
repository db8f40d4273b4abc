/*
 * Binds the recommended-apps layout into a parent view group instead of keeping a root of its own.
 * The one inflate method requires a non-null parent and inflates the layout straight into it. It
 * then binds the parent, so all seven child lookups search the parent and getRoot returns the
 * parent. bind checks the footer title, nested container, footer, footer placeholder, failure
 * message, next button and recycler view in that order, and on the first miss it throws a
 * NullPointerException naming that resource. Fields are final and set only by the private
 * constructor.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.folder.recommend.view.RecommendContainer;
import com.android.launcher.folder.recommend.view.RecommendRecyclerNoPageView;
import com.android.launcher.views.NestedScrollingParentRelativeLayout;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class OplusFolderRecommendedLayoutBinding {
    /**
     * Typed as plain View because bind stores whatever view it is given without a cast; through
     * inflate this is the parent group.
     */
    private final View rootView;

    public final TextView footerTitle;

    public final NestedScrollingParentRelativeLayout nestedRecycleViewContainer;

    public final RecommendContainer recommendedFooter;

    public final View recommendedFooterPlaceHolder;

    /**
     * Text view for the load-failure message; it is looked up like the other children and shown or
     * hidden by the layout or by callers.
     */
    public final TextView recommendedLoadFailMsg;

    public final ImageView recommendedNext;

    public final RecommendRecyclerNoPageView recommendedRecyclerView;

    private OplusFolderRecommendedLayoutBinding(View rootView, TextView footerTitle,
            NestedScrollingParentRelativeLayout nestedRecycleViewContainer, RecommendContainer recommendedFooter,
            View recommendedFooterPlaceHolder, TextView recommendedLoadFailMsg,
            ImageView recommendedNext, RecommendRecyclerNoPageView recommendedRecyclerView) {
        this.rootView = rootView;
        this.footerTitle = footerTitle;
        this.nestedRecycleViewContainer = nestedRecycleViewContainer;
        this.recommendedFooter = recommendedFooter;
        this.recommendedFooterPlaceHolder = recommendedFooterPlaceHolder;
        this.recommendedLoadFailMsg = recommendedLoadFailMsg;
        this.recommendedNext = recommendedNext;
        this.recommendedRecyclerView = recommendedRecyclerView;
    }

    /**
     * Unlike the other bindings, this stores view itself as the root with no cast, so bind accepts
     * any view whose subtree has all seven IDs. id tracks the current lookup; if the recycler view
     * is the only one missing, id ends as R.id.recommended_recycler_view and the message names it.
     * A found view of the wrong class throws ClassCastException at its cast.
     */
    public static OplusFolderRecommendedLayoutBinding bind(View view) {
        int id = R.id.footer_title;
        TextView textView1 = (TextView) ViewBindings.findChildViewById(id, view);
        if (textView1 != null) {
            id = R.id.nested_recycle_view_container;
            NestedScrollingParentRelativeLayout relativeLayout = (NestedScrollingParentRelativeLayout) ViewBindings.findChildViewById(
                    id, view);
            if (relativeLayout != null) {
                id = R.id.recommended_footer;
                RecommendContainer rcFooter = (RecommendContainer) ViewBindings.findChildViewById(id, view);
                if (rcFooter != null) {
                    id = R.id.recommended_footer_place_holder;
                    View paceHold = ViewBindings.findChildViewById(id, view);
                    if (paceHold != null) {
                        id = R.id.recommended_load_fail_msg;
                        TextView failText = (TextView) ViewBindings.findChildViewById(id, view);
                        if (failText != null) {
                            id = R.id.recommended_next;
                            ImageView imgNext = (ImageView) ViewBindings.findChildViewById(id, view);
                            if (imgNext != null) {
                                id = R.id.recommended_recycler_view;
                                RecommendRecyclerNoPageView reView = (RecommendRecyclerNoPageView) ViewBindings.findChildViewById(
                                        id, view);
                                if (reView != null) {
                                    return new OplusFolderRecommendedLayoutBinding(view, textView1,
                                            relativeLayout, rcFooter, paceHold, failText, imgNext, reView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a null lookup; every success returns from inside the nesting.
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * There is no detached form. The two-argument LayoutInflater.inflate with a non-null root adds
     * the inflated content to that root, and binding the parent lets lookups find the new children
     * beneath it.
     */
    public static OplusFolderRecommendedLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            inflater.inflate(R.layout.oplus_folder_recommended_layout, parent);
            return bind(parent);
        }
        // A null parent is rejected here with the message "parent", before anything is inflated.
        NullPointerException nullPointerException = new NullPointerException("parent");
        throw nullPointerException;
    }
}
