/*
 * Gives typed access to the single-list widget picker: one widget list, the recommendation table,
 * the search and recommendation area, the search bar container and the title. It follows the same
 * pattern as the paged picker binding. inflate adds the layout's views into a required parent and
 * binds that parent, and bind checks five ids in order before building the object. These five
 * views are looked up under the same ids as in the paged binding, which also has tab and pager
 * fields.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.widget.picker.SearchAndRecommendationsView;
import com.android.launcher3.widget.picker.WidgetsRecommendationTableLayout;
import com.android.launcher3.widget.picker.WidgetsRecyclerView;

import viewbinding.ViewBindings;

/**
 * 小部件模块上下滑动布局的Bindings封装类
 */
public final class WidgetsFullSheetRecyclerviewBinding {
    /**
     * The parent given to inflate or the view given to bind.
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
    // 大标题
    public final TextView title;

    private WidgetsFullSheetRecyclerviewBinding(View rootView,
            WidgetsRecyclerView primaryWidgetsListView,
            WidgetsRecommendationTableLayout recommendedWidgetTable,
            SearchAndRecommendationsView searchAndRecommendationsContainer,
            FrameLayout searchBarContainer, TextView title) {
        this.rootView = rootView;
        this.primaryWidgetsListView = primaryWidgetsListView;
        this.recommendedWidgetTable = recommendedWidgetTable;
        this.searchAndRecommendationsContainer = searchAndRecommendationsContainer;
        this.searchBarContainer = searchBarContainer;
        this.title = title;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetsFullSheetRecyclerviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // A null parent is refused before inflation, since parent is both the attach target and
        // the view that is bound.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // Attaches the inflated views to parent. The returned view is ignored because parent is
        // what gets bound.
        inflater.inflate(R.layout.widgets_full_sheet_recyclerview, parent);
        return bind(parent);
    }

    public static WidgetsFullSheetRecyclerviewBinding bind(View rootView) {
        int id;
        // Breaking out leaves id at the value that failed. For example, it is
        // R.id.search_bar_container when the list, table and search area were found but the bar
        // container was not.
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

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(id, rootView);
            if (title == null) {
                break missingId;
            }

            // All five lookups succeeded, so every field of the new binding is non-null.
            return new WidgetsFullSheetRecyclerviewBinding(rootView, primaryWidgetsListView,
                    recommendedWidgetTable, searchAndRecommendationsContainer, searchBarContainer,
                    title);
        }
        // Only reachable through a break from the block above.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
