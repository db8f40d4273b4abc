/*
 * Gives typed access to the paged widget picker: primary and work widget lists, a recommendation
 * table, a search area, personal and work tab buttons with their strip, a title and the pager.
 * inflate does not create a separate root. It adds the layout's views directly into the supplied
 * parent and then binds that parent, so the parent becomes the root. bind checks ten ids in a
 * fixed order and fails on the first one it cannot find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.widget.picker.SearchAndRecommendationsView;
import com.android.launcher3.widget.picker.WidgetsRecommendationTableLayout;
import com.android.launcher3.widget.picker.WidgetsRecyclerView;
import com.android.launcher3.workprofile.PersonalWorkPagedView;
import com.android.launcher3.workprofile.PersonalWorkSlidingTabStrip;

import viewbinding.ViewBindings;

/**
 * 小部件模块左右滑动布局的Bindings封装类
 */
public final class WidgetsFullSheetPagedViewBinding {
    /**
     * Holds the parent passed to inflate or the view passed to bind, not one of the looked-up
     * children.
     */
    private final View rootView;

    // 主小部件列表
    public final WidgetsRecyclerView primaryWidgetsListView;
    // 推荐小部件表格
    public final WidgetsRecommendationTableLayout recommendedWidgetTable;
    // 搜索与推荐容器
    public final SearchAndRecommendationsView searchAndRecommendationsContainer;
    // 搜索框容器
    public final FrameLayout searchBarContainer;
    // tab-个人
    public final Button tabPersonal;
    // tab-工作
    public final Button tabWork;
    // tab 容器
    public final PersonalWorkSlidingTabStrip tabs;
    // 大标题
    public final TextView title;
    // 左右滑动ViewPager
    public final PersonalWorkPagedView widgetsViewPager;
    // work 模式下的小部件列表
    public final WidgetsRecyclerView workWidgetsListView;

    /**
     * Only bind calls this, once all ten views are found, so every public field is non-null.
     */
    private WidgetsFullSheetPagedViewBinding(View rootView,
            WidgetsRecyclerView primaryWidgetsListView,
            WidgetsRecommendationTableLayout recommendedWidgetTable,
            SearchAndRecommendationsView searchAndRecommendationsContainer,
            FrameLayout searchBarContainer, Button tabPersonal, Button tabWork,
            PersonalWorkSlidingTabStrip tabs, TextView title,
            PersonalWorkPagedView widgetsViewPager, WidgetsRecyclerView workWidgetsListView) {
        this.rootView = rootView;
        this.primaryWidgetsListView = primaryWidgetsListView;
        this.recommendedWidgetTable = recommendedWidgetTable;
        this.searchAndRecommendationsContainer = searchAndRecommendationsContainer;
        this.searchBarContainer = searchBarContainer;
        this.tabPersonal = tabPersonal;
        this.tabWork = tabWork;
        this.tabs = tabs;
        this.title = title;
        this.widgetsViewPager = widgetsViewPager;
        this.workWidgetsListView = workWidgetsListView;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * A null parent is rejected before any inflation, since parent is both where the views are
     * attached and the view that gets bound.
     */
    public static WidgetsFullSheetPagedViewBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches to the given root, so the layout's views end up inside
        // parent and the returned view is not needed.
        inflater.inflate(R.layout.widgets_full_sheet_paged_view, parent);
        // Binding parent makes it the view that getRoot returns.
        return bind(parent);
    }

    /**
     * Accepts any view that contains all ten ids. When several are missing, the order of the
     * checks decides which id the error names.
     */
    public static WidgetsFullSheetPagedViewBinding bind(View rootView) {
        int id;
        // Each failed check breaks out of this block to the throw, with id still holding the id
        // just searched.
        missingId:
        {
            id = R.id.primary_widgets_list_view;
            WidgetsRecyclerView primaryWidgetsListView =
                    (WidgetsRecyclerView) ViewBindings.findChildViewById(id, rootView);
            if (primaryWidgetsListView == null) {
                break missingId;
            }

            id = R.id.recommended_widget_table;
            WidgetsRecommendationTableLayout recommendedWidgetTable =
                    (WidgetsRecommendationTableLayout) ViewBindings.findChildViewById(id, rootView);
            if (recommendedWidgetTable == null) {
                break missingId;
            }

            id = R.id.search_and_recommendations_container;
            SearchAndRecommendationsView searchAndRecommendationsContainer =
                    (SearchAndRecommendationsView) ViewBindings.findChildViewById(id, rootView);
            if (searchAndRecommendationsContainer == null) {
                break missingId;
            }

            id = R.id.search_bar_container;
            FrameLayout searchBarContainer = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
            if (searchBarContainer == null) {
                break missingId;
            }

            id = R.id.tab_personal;
            Button tabPersonal = (Button) ViewBindings.findChildViewById(id, rootView);
            if (tabPersonal == null) {
                break missingId;
            }

            id = R.id.tab_work;
            Button tabWork = (Button) ViewBindings.findChildViewById(id, rootView);
            if (tabWork == null) {
                break missingId;
            }

            // The strip is checked after both tab buttons, so a layout missing both the strip and
            // the work button reports tab_work.
            id = R.id.tabs;
            PersonalWorkSlidingTabStrip tabs = (PersonalWorkSlidingTabStrip) ViewBindings.findChildViewById(id, rootView);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(id, rootView);
            if (title == null) {
                break missingId;
            }

            id = R.id.widgets_view_pager;
            PersonalWorkPagedView widgetsViewPager = (PersonalWorkPagedView) ViewBindings.findChildViewById(id, rootView);
            if (widgetsViewPager == null) {
                break missingId;
            }

            // The work list is required like every other view; a layout without it cannot be
            // bound.
            id = R.id.work_widgets_list_view;
            WidgetsRecyclerView workWidgetsListView = (WidgetsRecyclerView) ViewBindings.findChildViewById(id, rootView);
            if (workWidgetsListView == null) {
                break missingId;
            }

            return new WidgetsFullSheetPagedViewBinding(rootView, primaryWidgetsListView,
                    recommendedWidgetTable, searchAndRecommendationsContainer, searchBarContainer,
                    tabPersonal, tabWork, tabs, title, widgetsViewPager, workWidgetsListView);
        }
        // Reached only through a break. The message carries the full resource name of the missing
        // id.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
