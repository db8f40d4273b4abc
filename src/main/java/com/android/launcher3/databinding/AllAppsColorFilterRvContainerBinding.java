/*
 * Binds the color-filter page layout. inflate builds the view tree from the layout resource,
 * optionally attaches it, and passes the root to bind. bind looks up the recycler view and the
 * title text view, and fails fast with the resource name of the first id not found. The root is
 * cast once and stored twice, as the private root and as appsListViewColorFilterFrame, so both
 * refer to the same page object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPage;

import bindings.ViewFinder;

public final class AllAppsColorFilterRvContainerBinding {
   public final OplusAllAppsRecyclerView appsListViewColorFilter;
   public final OplusColorFilterPage appsListViewColorFilterFrame;
   public final TextView titleColorFilter;
   private final OplusColorFilterPage rootView;

   private AllAppsColorFilterRvContainerBinding(OplusColorFilterPage rootView, OplusAllAppsRecyclerView appsListViewColorFilter, OplusColorFilterPage appsListViewColorFilterFrame, TextView titleColorFilter) {
      this.rootView = rootView;
      this.appsListViewColorFilter = appsListViewColorFilter;
      this.appsListViewColorFilterFrame = appsListViewColorFilterFrame;
      this.titleColorFilter = titleColorFilter;
   }

   public static AllAppsColorFilterRvContainerBinding bind(View rootView) {
      // id holds the last looked-up view, so the error names the missing one
      int id = R.id.apps_list_view_color_filter;
      OplusAllAppsRecyclerView oplusAllAppsRecyclerView = (OplusAllAppsRecyclerView) ViewFinder.findById(id, rootView);
      if (oplusAllAppsRecyclerView != null) {
         // The root is cast rather than looked up, so a root of another type throws
         // ClassCastException here. appsListViewColorFilterFrame and getRoot then return this same
         // object.
         OplusColorFilterPage oplusColorFilterPage = (OplusColorFilterPage) rootView;
         id = R.id.title_color_filter;
         TextView textView = (TextView) ViewFinder.findById(id, rootView);
         if (textView != null) {
            return new AllAppsColorFilterRvContainerBinding(oplusColorFilterPage, oplusAllAppsRecyclerView, oplusColorFilterPage, textView);
         }
      }
      // Reached only when a lookup returned null, so id names the failed view; a missing title,
      // for example, puts the name of title_color_filter in the message. getResourceName itself
      // throws Resources.NotFoundException for an id the resources do not know.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static AllAppsColorFilterRvContainerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static AllAppsColorFilterRvContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToParent false still lets the parent supply layout params for the
      // root. The addView below does the attaching, so bind always receives the inflated root
      // rather than the parent.
      View root = inflater.inflate(R.layout.all_apps_color_filter_rv_container, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   public OplusColorFilterPage getRoot() {
      return this.rootView;
   }
}
